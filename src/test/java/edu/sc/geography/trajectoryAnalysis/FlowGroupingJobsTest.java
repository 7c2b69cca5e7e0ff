package edu.sc.geography.trajectoryAnalysis;

import static edu.sc.geography.trajectoryAnalysis.JobsInFolder.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.sc.geography.data.ReadCSVFile;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/**
 * flow generalisation (FlowGrouping, Flow_Grouping2) and flow export (Flow_Grouping_pre,
 * FlowAggregate_somvis); flow files hold id, x1, y1, x2, y2, value
 */
public class FlowGroupingJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DETECT = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\";

	private double[][] read(File dir, String name, boolean header) {
		ReadCSVFile csv = new ReadCSVFile(new File(dir, name).getPath(), header);
		double[][] v = new double[csv.rowCount][csv.colCount];
		for (int i = 0; i < v.length; i++)
			for (int j = 0; j < v[i].length; j++)
				v[i][j] = Double.parseDouble(csv.values[i][j]);
		return v;
	}

	/** column n holds the labels after merges 1..n: the weaker flow of the closest pair and its members take the stronger's id */
	@Test
	public void flowGroupingMergesTheClosestFlowsOneByOne() throws Exception {
		File dir = tmp.getRoot();
		csv(dir, DETECT + "flowfile_5.0.csv", "id,x1,y1,x2,y2,value", "0,0,0,10,0,1", "1,0,0,10,1,5", "2,3,0,10,0,2",
				"3,20,20,30,30,9");
		run(dir, FlowGrouping.class, false);

		double[][] labels = read(dir, DETECT + "flow_distance_clustering.csv", false);
		// distances 0-1: 1, 1-2: 4, 1-3: far; merges 0 into 1, 2 into 1, then 1 into 3
		assertArrayEquals(new double[] { 0, 1, 1, 3 }, labels[0], 0);
		assertArrayEquals(new double[] { 1, 1, 1, 3 }, labels[1], 0);
		assertArrayEquals(new double[] { 2, 2, 1, 3 }, labels[2], 0);
		assertArrayEquals(new double[] { 3, 3, 3, 3 }, labels[3], 0);
	}

	/** among neighbouring flows of one start whose ends are < 0.05 apart the weaker goes, in every start group */
	@Test
	public void flowGrouping2DropsTheWeakerOfNearlyEqualFlows() throws Exception {
		File dir = tmp.getRoot();
		csv(dir, DETECT + "flowfile_1.0.csv", "0,0,0,5,5,3", "1,0,0,5,5.03,7", "2,0,0,5,6,1", "3,1,1,4,4,2",
				"4,1,1,4,4.01,1");
		run(dir, Flow_Grouping2.class, false);

		double[][] kept = read(dir, DETECT + "flow_distance_clustering_0.05.csv", false);
		assertEquals(3, kept.length);
		assertArrayEquals(new double[] { 1, 0, 0, 5, 5.03, 7 }, kept[0], 0);
		assertArrayEquals(new double[] { 2, 0, 0, 5, 6, 1 }, kept[1], 0);
		assertArrayEquals(new double[] { 3, 1, 1, 4, 4, 2 }, kept[2], 0);
	}

	/** slope, intercept and angle per flow, and one line per flow */
	@Test
	public void flowGroupingPreWritesLineParameters() throws Exception {
		File dir = tmp.getRoot();
		csv(dir, DETECT + "flowfile_1.0.csv", "0,0,0,2,1,4", "1,1,2,3,0,2");
		run(dir, Flow_Grouping_pre.class, false);

		double[][] f = read(dir, DETECT + "flow_grouping.csv", true);
		assertArrayEquals(new double[] { 0, 0, 0, 2, 1, 4, 0.5, 0, Math.atan(0.5) }, f[0], 1e-12);
		assertArrayEquals(new double[] { 1, 1, 2, 3, 0, 2, -1, 3, -Math.PI / 4 }, f[1], 1e-12);
		Geometry[] lines = shapes(dir, DETECT + "flow_grouping");
		assertEquals(2, lines.length);
		assertEquals(new Coordinate(3, 0), lines[1].getCoordinates()[1]);
	}

	/** each flow as a closed two-point shape with its row as id; value rows use the ids 2i and 2i+1 */
	@Test
	public void somvisExportWritesShapesAndValues() throws Exception {
		File dir = tmp.getRoot();
		String path = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\";
		csv(dir, path + "flowfile_5.csv", "id,x1,y1,x2,y2,value", "7,114.5,22.25,114.75,22.5,3",
				"8,114,22.5,114.25,22.75,6");
		run(dir, FlowAggregate_somvis.class, false);

		double[][] v = read(dir, path + "flow_grouping_value.csv", true);
		assertArrayEquals(new double[] { 0, 1, 3 }, v[0], 0);
		assertArrayEquals(new double[] { 2, 3, 6 }, v[1], 0);
		assertArrayEquals(new double[] { 1 }, read(dir, path + "flow_grouping.csv", true)[1], 0);
		Geometry[] g = shapes(dir, path + "flow_grouping");
		assertEquals(2, g.length);
		assertEquals(new Envelope(114.5, 114.75, 22.25, 22.5), g[0].getEnvelopeInternal());
		assertEquals(1, ((Number) dbf(dir, path + "flow_grouping")[1][0]).intValue());
	}
}
