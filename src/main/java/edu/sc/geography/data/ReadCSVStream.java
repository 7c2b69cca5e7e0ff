package edu.sc.geography.data;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a CSV file with a header one row at a time, for files too large to hold in memory.
 * Cells follow the ReadCSVFile rules (trimmed, empty = null, quotes allowed).
 */
public class ReadCSVStream {

	public String[] colNames;
	public int colCount;
	private BufferedReader in;

	public ReadCSVStream(String fileName) {
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8));
			String line = nextLine();
			colNames = line == null ? new String[0] : ReadCSVFile.splitLine(line);
			colCount = colNames.length;
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + fileName, e);
		}
	}

	private String nextLine() throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("\uFEFF"))
				line = line.substring(1);
			if (line.trim().length() > 0)
				return line;
		}
		return null;
	}

	/**
	 * Fills row (colCount cells; missing ones null) with the next data row. Returns false when a
	 * row was read and true at the end of the file.
	 */
	public boolean getNextRow(String[] row) {
		try {
			String line = nextLine();
			if (line == null)
				return true;
			String[] cells = ReadCSVFile.splitLine(line);
			for (int i = 0; i < row.length; i++)
				row[i] = i < cells.length ? cells[i] : null;
			return false;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void close() {
		try {
			in.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
