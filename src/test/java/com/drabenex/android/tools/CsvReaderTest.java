/*
 * Feeds CsvReader three comma-separated records through a StringReader. It checks that parseLine
 * splits each line from readLine, keeping commas inside quotes, turning doubled quotes into one
 * quote, and joining a quoted cell across a line break.
 */
package com.drabenex.android.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

public class CsvReaderTest {

	@Test
	public void parsesQuotedCellsDoubledQuotesAndCellsOverTwoLines() throws Exception {
		CsvReader reader = new CsvReader(new StringReader(
				"Durand,\"Marie, Anne\",F\n"
				+ "Martin,\"say \"\"hi\"\"\",M\n"
				+ "Petit,\"first\nsecond\",F\n"));
		assertArrayEquals(new String[] {"Durand", "Marie, Anne", "F"}, reader.parseLine(reader.readLine()));
		assertArrayEquals(new String[] {"Martin", "say \"hi\"", "M"}, reader.parseLine(reader.readLine()));
		// readLine returns the quoted two-line cell as one line, and the newline stays inside the
		// cell.
		assertArrayEquals(new String[] {"Petit", "first\nsecond", "F"}, reader.parseLine(reader.readLine()));
		// After the last record, parsing what readLine returns gives null.
		assertNull(reader.parseLine(reader.readLine()));
	}
}
