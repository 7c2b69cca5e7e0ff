package edu.sc.geography.trajectoryAnalysis;

import static edu.sc.geography.trajectoryAnalysis.JobsInFolder.*;
import static org.junit.Assert.assertEquals;

import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * k-means flow maps (FlowAggregate, FlowAggregate_w, FlowAggregate_w_max) and flow maps of a flow
 * file (Flow_Show, ShowFlow_File): the flows each window's FlowMap holds. Needs a display.
 */
public class FlowAggregateJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DETECT = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\";

	/**
	 * 1000 flows on a 0.5 grid, value 1, except that the first (1.19) has a twin with value 1.21: with
	 * k = 1000 the twins share a cluster, every other flow is a cluster of its own
	 */
	private String twinValue(String file, Class<?> job) throws Exception {
		File dir = tmp.getRoot();
		String[] rows = new String[1002];
		rows[0] = "id,x1,y1,x2,y2,value";
		for (int i = 0; i < 1001; i++) {
			double x = 113 + (i % 1000 % 40) * 0.5, y = 22 + (i % 1000 / 40) * 0.5;
			rows[i + 1] = (i + 1) + "," + x + "," + y + "," + (x + 0.2) + "," + (y + 0.1) + ","
					+ (i == 0 ? 1.19 : i == 1000 ? 1.21 : 1);
		}
		csv(dir, DETECT + file, rows);
		String out = run(dir, job, true);
		assertEquals(Arrays.asList("2000"), lines(out, "units "));
		List<String> flows = lines(out, "flow ");
		assertEquals(1000, flows.size());
		List<String> other = new ArrayList<String>();
		for (String f : flows) {
			String[] v = f.split(" "); // each cluster is a flow from its origin circle 2c to its destination 2c+1
			assertEquals(Integer.parseInt(v[0]) + 1, Integer.parseInt(v[1]));
			if (!v[2].equals("1.0"))
				other.add(v[2]);
		}
		assertEquals(1, other.size());
		return other.get(0);
	}

	@Test
	public void flowAggregateDrawsTheClusterMeans() throws Exception {
		assertEquals("1.2", twinValue("flowfile_5.csv", FlowAggregate.class));
	}

	@Test
	public void flowAggregateWDrawsTheMeanValueOfEachCluster() throws Exception {
		assertEquals("1.2", twinValue("flowfile_w.csv", FlowAggregate_w.class));
	}

	@Test
	public void flowAggregateWMaxDrawsTheLargestFlowOfEachCluster() throws Exception {
		assertEquals("1.21", twinValue("flowfile_1.0.csv", FlowAggregate_w_max.class));
	}

	/** the cluster polygons with the cluster-to-cluster matrix */
	@Test
	public void flowShowMapsTheMatrixBetweenThePolygons() throws Exception {
		File dir = tmp.getRoot();
		String path = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\";
		Shape[] circles = { new Ellipse2D.Double(114, 22.5, 0.04, 0.04), new Ellipse2D.Double(114.2, 22.55, 0.04, 0.04),
				new Ellipse2D.Double(114.1, 22.7, 0.04, 0.04) };
		ShapefileDataReader.writeShapes(circles, new File(dir, path + "clusters_circle_minmax_99_400_3000_0.0025").getPath(),
				ShapeType.POLYGON);
		csv(dir, path + "flow_value_minmax_99_400_3000_0.0025.csv", "0,5,1", "2,0,0", "0,4,0");
		String out = run(dir, Flow_Show.class, true);
		assertEquals(Arrays.asList("3"), lines(out, "units "));
		assertEquals(Arrays.asList("0 1 5.0", "0 2 1.0", "1 0 2.0", "2 1 4.0"), lines(out, "flow "));
	}

	/** each row of the flow file is a flow between its own two circles */
	@Test
	public void showFlowFileMapsEachRowAsAFlow() throws Exception {
		File dir = tmp.getRoot();
		csv(dir, "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\flow_detect\\flowfile_0.01_1.0_40222.csv",
				"id,x1,y1,x2,y2,value", "0,114.0,22.5,114.2,22.6,3", "1,114.2,22.6,114.0,22.5,7.5",
				"2,114.1,22.7,114.0,22.5,1");
		String out = run(dir, ShowFlow_File.class, true);
		assertEquals(Arrays.asList("6"), lines(out, "units "));
		assertEquals(Arrays.asList("0 1 3.0", "2 3 7.5", "4 5 1.0"), lines(out, "flow "));
	}
}
