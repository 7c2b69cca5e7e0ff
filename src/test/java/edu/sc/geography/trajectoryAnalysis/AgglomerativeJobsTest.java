package edu.sc.geography.trajectoryAnalysis;

import static edu.sc.geography.trajectoryAnalysis.JobsInFolder.*;
import static org.junit.Assert.assertEquals;

import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.File;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Geometry;

/**
 * agglomerative region merging: AgglomerativeClustering, Agglomerative_Max_in_out. Six unit
 * squares in two rows of three (0 1 2 below 3 4 5); contiguity pairs as given.
 */
public class AgglomerativeJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** columns 7, 11, ..., 27 hold in-out[r] * (1..6), 8, 12, ..., 28 in+out[r] * (1..6), column 4 total[r] */
	private File regions(String user, int[] inOut, int[] inPlusOut, int[] total, String ctg) throws Exception {
		File dir = tmp.getRoot();
		String base = "C:\\Users\\" + user + "\\work\\datareducing\\somvis_data\\clusters49_100";
		Shape[] squares = new Shape[6];
		String[] rows = new String[7];
		rows[0] = "h0";
		for (int c = 1; c < 29; c++)
			rows[0] += ",h" + c;
		for (int r = 0; r < 6; r++) {
			squares[r] = new Rectangle2D.Double(r % 3, r / 3, 1, 1);
			rows[r + 1] = "" + r;
			for (int c = 1; c < 29; c++)
				rows[r + 1] += "," + (c == 4 ? total[r] : c >= 7 && c % 4 == 3 ? inOut[r] * (c - 3) / 4
						: c >= 8 && c % 4 == 0 ? inPlusOut[r] * (c / 4 - 1) : 0);
		}
		ShapefileDataReader.writeShapes(squares, new File(dir, base).getPath(), ShapeType.POLYGON);
		csv(dir, base + ".csv", rows);
		csv(dir, base + ".ctg", ("from,to " + ctg).split(" "));
		return dir;
	}

	/**
	 * ratios 0.75 0.75 9 0.125 0.111 1: the pairs 0-1 and 3-4 seed two clusters, 0-3 merges them, 5
	 * then 2 join: one region of all six
	 */
	@Test
	public void agglomerativeClusteringGrowsRegionsOfSimilarRatios() throws Exception {
		File dir = regions("someuser", new int[] { 3, 3, 9, 1, 1, 6 }, new int[] { 4, 4, 1, 8, 9, 6 },
				new int[] { 1, 1, 1, 1, 1, 1 }, "0,1 1,2 3,4 4,5 0,3 1,4 2,5");
		run(dir, AgglomerativeClustering.class, false);

		Geometry[] g = shapes(dir, "C:\\Users\\someuser\\work\\datareducing\\timesimilarityregions_15");
		assertEquals(1, g.length);
		assertEquals(6, g[0].getArea(), 1e-9);
	}

	/**
	 * weight 2 dot(a, b) / (total[a] + total[b]): 182 / 2 for the square 0 1 3 4, 182 / 1001 for 2-5,
	 * so the square's clusters are made (and merged) first and it is written first
	 */
	@Test
	public void maxInOutMergesFromTheLargestWeight() throws Exception {
		File dir = regions("user", new int[] { 1, 1, 1, 1, 1, 1 }, new int[] { 1, 1, 1, 1, 1, 1 },
				new int[] { 1, 1, 1, 1, 1, 1000 }, "0,1 3,4 0,3 2,5");
		run(dir, Agglomerative_Max_in_out.class, false);

		Geometry[] g = shapes(dir, "C:\\Users\\user\\work\\datareducing\\max_regions_divide_total_10");
		assertEquals(2, g.length);
		assertEquals(4, g[0].getArea(), 1e-9);
		assertEquals(2, g[1].getArea(), 1e-9);
	}
}
