package edu.sc.geography.trajectoryAnalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.trajectoryAnalysis.TrajectoryPartition.TrajectoryPartiction;

import java.util.List;
import java.util.Random;

import org.junit.Test;

import com.vividsolutions.jts.geom.Geometry;

/** SNN regions of trajectory points (TrajectoryPartiction): Thiessen cells clipped, clustered, unioned. */
public class SnnRegionJobsTest extends BatchJobSupport {

	@Test
	public void regionsTileTheBoundary() throws Exception {
		String dir = "c:\\_WORK\\guolab\\data\\Animal\\";
		box(dir + "sbound", 0, 0, 10000, 8000);
		// 12 trajectories of 20 fixes around 4 dens; pid, tid, x, y, month, day, year, -, time
		StringBuilder csv = new StringBuilder("pid,tid,x,y,month,day,year,note,time\n");
		Random rnd = new Random(5);
		double[][] dens = { { 2000, 2000 }, { 7000, 2500 }, { 4500, 6000 }, { 8000, 6500 } };
		for (int i = 0; i < 240; i++) {
			double[] c = dens[(i / 20 + i / 5) % 4];
			csv.append(String.format("%d,%d,%.1f,%.1f,6,%d,1995,x,%d:%02d:00%n", i, i / 20,
					Math.min(9950, Math.max(50, c[0] + 500 * rnd.nextGaussian())),
					Math.min(7950, Math.max(50, c[1] + 500 * rnd.nextGaussian())), 1 + i % 28, i % 24, i % 60));
		}
		write(dir + "June95_trajID_reorder.csv", csv.toString());
		run(TrajectoryPartiction.class);

		String out = dir + "clusters_June95_trajID_reorder_50_30";
		List<String> ids = lines(out + ".csv");
		Geometry[] regions = new ShapeFile(file(out + ".shp").getPath()).getGeometries();
		assertTrue(regions.length > 1);
		assertEquals(regions.length + 1, ids.size());
		double area = 0;
		for (int i = 0; i < regions.length; i++) {
			assertEquals(String.valueOf(i), ids.get(i + 1));
			area += regions[i].getArea();
		}
		// the clipped cells of all points, each in one region, cover the boundary once
		assertEquals(10000 * 8000, area, 1);
	}
}
