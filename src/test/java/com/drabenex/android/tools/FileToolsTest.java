/*
 * Writes bytes to temporary files and checks the charset name that FileTools.detectEncoding
 * returns. Text with or without a UTF-8 byte order mark is reported as UTF-8. Latin-1 text and
 * plain ASCII are reported as ISO-8859-1.
 */
package com.drabenex.android.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {

	private static final String CSV = "Hélène;Müller\nJosé;Bérénice\nFrançois;Lévêque\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each part is appended in turn, so a byte order mark and the text end up in one file.
	 */
	private String detect(byte[]... parts) throws Exception {
		File file = folder.newFile();
		for (byte[] part : parts) {
			Files.write(file.toPath(), part, StandardOpenOption.APPEND);
		}
		return FileTools.detectEncoding(file.getPath());
	}

	@Test
	public void tellsUtf8WithAndWithoutByteOrderMarkFromLatin1() throws Exception {
		byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
		assertEquals("UTF-8", detect(bom, CSV.getBytes(StandardCharsets.UTF_8)));
		assertEquals("UTF-8", detect(CSV.getBytes(StandardCharsets.UTF_8)));

		// The callers read the file with the returned name: it must give back the accented letters.
		byte[] latin1 = CSV.getBytes(StandardCharsets.ISO_8859_1);
		// Decoding the Latin-1 bytes with the returned name must give back the CSV unchanged.
		assertEquals(CSV, new String(latin1, Charset.forName(detect(latin1))));
	}

	@Test
	public void plainAsciiFallsBackToLatin1() throws Exception {
		// The bytes are plain ASCII with no accented letter, and the expected name is ISO-8859-1.
		assertEquals("ISO-8859-1", detect("Martin;Paul\n".getBytes(StandardCharsets.US_ASCII)));
	}
}
