/*
 * Writes small CSV texts into a temporary folder and checks how ReadCSVFile parses them. The cases
 * are with and without a header, quoted commas, empty cells, the choice of numeric columns, and
 * tables round-tripped through writeToCSV. Each test builds its own file, so the tests share no
 * state.
 */
package edu.sc.geography.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reading rules the jobs rest on: header or not, empty cells, numeric columns, and tables
 * written by writeToCSV read back the way the callers index them.
 */
public class ReadCSVFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void headerLineIsNotARow() throws Exception {
		// The quoted field holds a comma and must stay one cell. The last row ends in two empty
		// cells.
		File f = file("id,name,pop\n1,\"Aiken, SC\",10\n2,,\n");
		ReadCSVFile h = new ReadCSVFile(f, true);
		assertEquals(2, h.rowCount);
		assertEquals(3, h.colCount);
		assertArrayEquals(new String[] { "id", "name", "pop" }, h.colName);
		assertEquals("Aiken, SC", h.values[0][1]);
		assertNull(h.values[1][2]); // empty cell

		// Read without a header, the header line counts as a data row, giving 3 rows with "id" in
		// cell 0.
		ReadCSVFile n = new ReadCSVFile(f.getPath(), false);
		assertEquals(3, n.rowCount);
		assertEquals("id", n.values[0][0]);
	}

	@Test
	public void readNumericKeepsNumberColumns() throws Exception {
		ReadCSVFile csv = new ReadCSVFile(file("o,d,v1,v2\nA,B,3,0.5\nC,D,,2\n"), true);
		csv.readNumeric();
		// The expected codes are 2 for the text columns o and d, and 0 and 1 for v1 and v2. Only
		// v1 and v2 reach the numeric name and value arrays.
		assertArrayEquals(new int[] { 2, 2, 0, 1 }, csv.types);
		assertArrayEquals(new String[] { "v1", "v2" }, csv.colNameNumeric);
		assertEquals(3f, csv.valuesNumeric[0][0], 0f);
		// The empty v1 cell of the second row is read as 0.
		assertEquals(0f, csv.valuesNumeric[1][0], 0f);
		assertEquals(2f, csv.valuesNumeric[1][1], 0f);
	}

	@Test
	public void writtenTableReadsBack() throws Exception {
		String path = new File(tmp.getRoot(), "flows.csv").getPath();
		ReadCSVFile.writeToCSV(new String[] { "o", "d", "flow" }, null, new double[][] { { 1, 2, 8 }, { 2, 1, 0.25 } }, path);
		ReadCSVFile csv = new ReadCSVFile(path, true);
		assertEquals(2, csv.rowCount);
		assertEquals(1, (int) Double.parseDouble(csv.values[0][0]));
		assertEquals(0.25, Double.valueOf(csv.values[1][2]), 0);

		// with row names the name is cell 0, so data column j is read at j+1 (project files)
		String pro = new File(tmp.getRoot(), "p.pro").getPath();
		ReadCSVFile.writeToCSV(new String[] { null, "Files" }, new String[] { "0", "1" },
				new String[][] { { "a.shp", null }, { "b.csv", null } }, pro);
		ReadCSVFile p = new ReadCSVFile(new File(pro), true);
		assertEquals(2, p.rowCount);
		assertEquals("a.shp", p.values[0][1]);
		assertEquals("b.csv", p.values[1][1]);
	}
}
