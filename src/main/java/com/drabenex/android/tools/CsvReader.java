package com.drabenex.android.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple CSV reader using ',' as separator and '"' as quote character.
 * Quoted cells may span several lines.
 */
public final class CsvReader 
{
	public final BufferedReader reader;
	private final int skipLines;
	private boolean headerSkipped;

	private final char separator;
	private final char quote;

	public boolean hasMore = true;

	/**
	 * Creates a reader with comma separator, double-quote quoting and no skipped lines.
	 * 
	 * @param argReader
	 *            source of the CSV data.
	 */
	public CsvReader(Reader argReader) {
		this.reader = new BufferedReader(argReader);
		this.separator = ',';
		this.quote = '"';
		this.skipLines = 0;
	}

	/**
	 * Skips the header lines once, before the first read. After the source ends, hasMore stays
	 * false and every later call returns null.
	 */
	public String readLine() throws IOException {
		if (!headerSkipped) {
			for (int i = 0; i < skipLines; i++) {
				reader.readLine();
			}
			headerSkipped = true;
		}
		String line = reader.readLine();
		if (line == null){
			hasMore = false;
		}

		if (!hasMore)
			return null;

		return line;
	}

	/**
	 * Splits one CSV record into cells. While a quote is open, further lines are read and joined
	 * with a newline, so one call may consume several lines. Returns null for null input.
	 */
	public String[] parseLine(String sArg) throws IOException {

		if (sArg == null)
			return null;

		List<String> cells = new ArrayList<String>();
		StringBuffer substring = new StringBuffer();      

		boolean insideQuote = false;
		String line = sArg;
		do {
			if (insideQuote) {
				substring.append("\n"); // continuing a multi-line field
				line = readLine();
				// End of input inside an open quote ends the record with the text gathered so far.
				if (line == null){
					break;
				}
			}

			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == quote) {
					// Inside quotes, a doubled quote stands for one literal quote character and
					// both are consumed.
					if(insideQuote && line.length() > (i + 1) && line.charAt(i+1) == quote){
						substring.append(line.charAt(i+1));
						i++;
					}
					else{
						if (insideQuote) {
							insideQuote = false;
						} else {
							insideQuote = true;
						}
						// A quote is kept as text only when it sits past index 2 and has no
						// separator on either side, so quotes wrapping a cell are dropped.
						if (i > 2              //avoids including the leading quote
								&& line.charAt(i-1) != separator
								&& line.length()> (i+1) 
								&& line.charAt(i+1) != separator) {
							substring.append(c);
						}
					}
				}
				else if (c == separator && !insideQuote) {
					cells.add(substring.toString());
					substring = new StringBuffer();
				} else {
					substring.append(c);
				}
			}
		} while (insideQuote);
		cells.add(substring.toString());
		return cells.toArray(new String[cells.size()]);
	}
}
