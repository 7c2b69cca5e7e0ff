package edu.sc.geography.data;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;

/**
 * A ReadCSVFile whose table comes from a string holding the CSV text instead of a file.
 */
public class ReadCSVString extends ReadCSVFile {

	public ReadCSVString(String csvText, boolean hasHeader) {
		try {
			read(new StringReader(csvText), hasHeader, true);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
