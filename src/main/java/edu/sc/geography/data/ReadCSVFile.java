package edu.sc.geography.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads a comma separated table into memory and writes tables as CSV.
 * values[r][c] holds the text of data row r (the header line is not a row), column c; cells are
 * trimmed, an empty cell is null, and double quotes may enclose a cell holding commas. With a
 * header colCount is the number of header names, otherwise the widest row; every row has colCount
 * cells (missing ones null, extra ones dropped).
 */
public class ReadCSVFile {

	public String[][] values;
	public int rowCount;
	public int colCount;
	/** header names; null when the file has no header */
	public String[] colName;

	/** set by readNumeric(): per column 0 = integer, 1 = real number, 2 = text */
	public int[] types;
	/** set by readNumeric(): the integer and real columns only, in file order; empty cells are 0 */
	public float[][] valuesNumeric;
	public String[] colNameNumeric;

	public ReadCSVFile(File file, boolean hasHeader) {
		this(file.getPath(), hasHeader);
	}

	public ReadCSVFile(String fileName, boolean hasHeader) {
		this(fileName, hasHeader, true);
	}

	/**
	 * With readRows false only the header (or, without a header, the first row) is read, so that
	 * colName and colCount are known; rowCount is then 0.
	 */
	public ReadCSVFile(String fileName, boolean hasHeader, boolean readRows) {
		try (Reader in = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
			read(in, hasHeader, readRows);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + fileName, e);
		}
	}

	/** for subclasses that read the table from another source */
	protected ReadCSVFile() {
	}

	protected void read(Reader reader, boolean hasHeader, boolean readRows) throws IOException {
		BufferedReader in = new BufferedReader(reader);
		ArrayList<String[]> rows = new ArrayList<String[]>();
		String line;
		boolean first = true;
		colCount = 0;
		while ((line = in.readLine()) != null) {
			if (first && line.startsWith("\uFEFF"))
				line = line.substring(1);
			if (line.trim().length() == 0)
				continue;
			String[] cells = splitLine(line);
			if (first && hasHeader) {
				colName = cells;
				colCount = cells.length;
			} else {
				rows.add(cells);
				if (!hasHeader && cells.length > colCount)
					colCount = cells.length;
			}
			first = false;
			if (!readRows && (hasHeader || rows.size() > 0))
				break;
		}
		if (!readRows)
			rows.clear();
		rowCount = rows.size();
		values = new String[rowCount][];
		for (int i = 0; i < rowCount; i++) {
			String[] r = rows.get(i);
			if (r.length != colCount) {
				String[] full = new String[colCount];
				System.arraycopy(r, 0, full, 0, Math.min(r.length, colCount));
				r = full;
			}
			values[i] = r;
		}
	}

	/** splits one line at commas outside double quotes; cells are trimmed and empty ones null */
	static String[] splitLine(String line) {
		ArrayList<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else
					quoted = !quoted;
			} else if (c == ',' && !quoted) {
				cells.add(cellText(cell));
				cell.setLength(0);
			} else
				cell.append(c);
		}
		cells.add(cellText(cell));
		return cells.toArray(new String[cells.size()]);
	}

	private static String cellText(StringBuilder cell) {
		String s = cell.toString().trim();
		return s.length() == 0 ? null : s;
	}

	/**
	 * Sets types, and copies the integer and real columns into valuesNumeric / colNameNumeric.
	 * A column is integer when every non-empty cell is an integer, real when every non-empty cell
	 * is a number, and text otherwise.
	 */
	public void readNumeric() {
		types = new int[colCount];
		int numCnt = 0;
		for (int c = 0; c < colCount; c++) {
			for (int r = 0; r < rowCount && types[c] < 2; r++) {
				String s = values[r][c];
				if (s == null)
					continue;
				if (types[c] == 0 && !isInteger(s))
					types[c] = 1;
				if (types[c] == 1 && !isNumber(s))
					types[c] = 2;
			}
			if (types[c] != 2)
				numCnt++;
		}
		valuesNumeric = new float[rowCount][numCnt];
		colNameNumeric = colName == null ? null : new String[numCnt];
		int k = 0;
		for (int c = 0; c < colCount; c++) {
			if (types[c] == 2)
				continue;
			if (colNameNumeric != null)
				colNameNumeric[k] = colName[c];
			for (int r = 0; r < rowCount; r++)
				valuesNumeric[r][k] = values[r][c] == null ? 0f : (float) parse(values[r][c]);
			k++;
		}
	}

	private static boolean isInteger(String s) {
		int i = (s.charAt(0) == '-' || s.charAt(0) == '+') ? 1 : 0;
		if (i == s.length())
			return false;
		for (; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** the number in s, or NaN when s is not a number */
	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * All columns as instances: attribute names are colName, instance i is row i (id i, location
	 * 0,0); an empty cell is 0 and a text cell NaN.
	 */
	public DataSetByInstances getDataSetByInstances() {
		InstanceData[] items = new InstanceData[rowCount];
		for (int r = 0; r < rowCount; r++) {
			DataElement[] elements = new DataElement[colCount];
			for (int c = 0; c < colCount; c++)
				elements[c] = new DataElement(Double.valueOf(values[r][c] == null ? 0 : parse(values[r][c])));
			items[r] = new InstanceData(elements, 0, 0, r);
		}
		String[] names = colName;
		if (names == null) {
			names = new String[colCount];
			for (int c = 0; c < colCount; c++)
				names[c] = "col" + c;
		}
		return new DataSetByInstances(items, names);
	}

	/*
	 * Writing. header (may be null) is written as the first line as given; with rowNames (may be
	 * null) every line starts with rowNames[i], so header[0] then names that column. Null cells are
	 * written empty; cells holding a comma or quote are quoted.
	 */

	public static void writeToCSV(String[] header, String[] rowNames, double[][] data, String path) {
		write(header, rowNames, toText(data), path);
	}

	public static void writeToCSV(String[] header, String[] rowNames, float[][] data, String path) {
		write(header, rowNames, toText(data), path);
	}

	public static void writeToCSV(String[] header, String[] rowNames, int[][] data, String path) {
		write(header, rowNames, toText(data), path);
	}

	public static void writeToCSV(String[] header, String[] rowNames, Object[][] data, String path) {
		write(header, rowNames, toText(data), path);
	}

	/** the cells of a table of any element type as text, null cells staying null */
	private static String[][] toText(Object[] data) {
		String[][] s = new String[data.length][];
		for (int i = 0; i < data.length; i++) {
			s[i] = new String[Array.getLength(data[i])];
			for (int j = 0; j < s[i].length; j++) {
				Object cell = Array.get(data[i], j);
				s[i][j] = cell == null ? null : cell.toString();
			}
		}
		return s;
	}

	private static void write(String[] header, String[] rowNames, String[][] data, String path) {
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
			if (header != null)
				writeLine(out, false, null, header);
			for (int i = 0; i < data.length; i++)
				writeLine(out, rowNames != null, rowNames == null ? null : rowNames[i], data[i]);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot write " + path, e);
		}
	}

	private static void writeLine(BufferedWriter out, boolean hasRowName, String first, String[] cells) throws IOException {
		StringBuilder line = new StringBuilder();
		if (hasRowName)
			line.append(csvCell(first)).append(',');
		for (int j = 0; j < cells.length; j++) {
			if (j > 0)
				line.append(',');
			line.append(csvCell(cells[j]));
		}
		out.write(line.toString());
		out.newLine();
	}

	private static String csvCell(String s) {
		if (s == null)
			return "";
		if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0)
			return "\"" + s.replace("\"", "\"\"") + "\"";
		return s;
	}
}
