/*
 * Runs two batch programs through their main methods, with inputs placed in a temporary folder.
 * DataFileTransformer is driven by its static path fields. SimpleRegionalization reads from the
 * folder in the datafolder property and prints its result. The property is cleared after each
 * test.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Commuting matrix to flow list, and the simple regionalization of same-class contiguous units.
 */
public class ArrowGraphBatchJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearDataFolder() {
		System.clearProperty("datafolder");
	}

	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void commutingMatrixBecomesFlowList() throws Exception {
		DataFileTransformer.shapeF = write("cnty.csv", "FIPS,NAME\n45001,a\n45003,b\n37001,c\n");
		DataFileTransformer.flowF = write("commute.csv", "ID,a,b,c\n45001,0,12,3\n45003,4,,0\n37001,,5,0\n");
		DataFileTransformer.flowF_list = tmp.getRoot() + "/list.csv";
		DataFileTransformer.main(null);
		// Zero and empty cells give no line, so of row 45001 only 12 to 45003 and 3 to 37001
		// remain. Four flows are left in all, in row order.
		assertEquals(List.of("45001,45003,12", "45001,37001,3", "45003,45001,4", "37001,45003,5"),
				Files.readAllLines(new File(DataFileTransformer.flowF_list).toPath()));
	}

	@Test
	public void contiguousUnitsOfOneClassFormRegions() throws Exception {
		// 4 x 3 grid: class 1 in the west half, 2 in the east half, 3 in the north-east corner
		File folder = new File(tmp.getRoot(), "data/migrationdata/TransformedToList");
		folder.mkdirs();
		Shape[] cells = new Shape[12];
		StringBuilder csv = new StringBuilder("ID,NAME,POP,AREA,CLASS\n");
		int[] classes = { 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 3 };
		for (int i = 0; i < 12; i++) {
			cells[i] = new Rectangle2D.Double(1000 * (i % 4), 1000 * (i / 4), 1000, 1000);
			csv.append(i + ",u,100,1.0," + classes[i] + "\n");
		}
		// The shapefile and the csv share this base name, backslash included.
		String base = folder + "/\\classification";
		ShapefileDataReader.writeShapes(cells, base, ShapeType.POLYGON);
		write("data/migrationdata/TransformedToList/\\classification.csv", csv.toString());
		System.setProperty("datafolder", tmp.getRoot() + "/data");

		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to capture the printed result. It is restored in
		// finally even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			SimpleRegionalization.main(null);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString().replace("\r", "");
		assertTrue(out, out.contains("12 shapes"));
		// one line per unit: csv id, region
		assertTrue(out, out.endsWith("\n0,0\n1,0\n2,6\n3,6\n4,0\n5,0\n6,6\n7,6\n8,0\n9,0\n10,6\n11,11\n"));
		// 3 x 3 grid 1 1 2 / 2 1 2 / 2 2 2, queen contiguity: the class-2 units are joined into one region
		boolean[][] queen = new boolean[9][9];
		for (int i = 0; i < 81; i++)
			queen[i / 9][i % 9] = Math.abs(i / 9 / 3 - i % 9 / 3) <= 1 && Math.abs(i / 9 % 3 - i % 9 % 3) <= 1;
		int[] regions = SimpleRegionalization.regionalize(new int[] { 1, 1, 2, 2, 1, 2, 2, 2, 2 }, queen);
		assertEquals(2, java.util.Arrays.stream(regions).distinct().count());
	}
}
