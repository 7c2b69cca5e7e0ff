package edu.sc.geography.trajectoryAnalysis;

import static edu.sc.geography.trajectoryAnalysis.JobsInFolder.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/** density probes: Density_Measure, KNearestNeighbor */
public class DensityProbeJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the outline is the convex hull of the trip ends with more than 100 ends within 0.001 */
	@Test
	public void densityMeasureOutlinesTheDenseEnds() throws Exception {
		File dir = tmp.getRoot();
		String[] rows = new String[71];
		rows[0] = "dx,dy,time,ox,oy";
		for (int i = 1; i < 61; i++) // 120 ends on the corners of a 0.0005 square
			rows[i] = i % 2 == 0 ? od(114.0, 22.5, 114.0005, 22.5005) : od(114.0005, 22.5, 114.0, 22.5005);
		for (int i = 61; i < 71; i++) // sparse trips
			rows[i] = od(113.9 + i * 0.01, 22.6, 114.2, 22.4 + i * 0.001);
		csv(dir, "C:\\Users\\researcher\\workspace\\projectlab\\data\\SZ_Taxi\\data_sta0.csv", rows);
		run(dir, Density_Measure.class, false);

		Geometry[] g = shapes(dir, "C:\\Users\\researcher\\workspace\\projectlab\\data\\SZ_Taxi\\flow_detect\\outline_cut_0.001_100");
		assertEquals(1, g.length);
		assertEquals(new Envelope(114.0, 114.0005, 22.5, 22.5005), g[0].getEnvelopeInternal());
		assertEquals(2.5e-7, g[0].getArea(), 1e-12);
	}

	/** the window around the last end grows until it holds 10000 to 20000 ends */
	@Test
	public void kNearestNeighborFindsAWindowOfTenToTwentyThousandEnds() throws Exception {
		File dir = tmp.getRoot();
		String[] rows = new String[11001];
		rows[0] = "x1,y1,time,x2,y2";
		for (int i = 1; i < rows.length; i++) { // 10000 ends far away, 8000 at 0.5, 4000 at the last end
			double d = i <= 5000 ? 50 : i <= 9000 ? 0.5 : 0;
			rows[i] = (114 + d) + ",22.5," + "08:00:00," + (114 + d) + ",22.5";
		}
		csv(dir, "C:\\Users\\user01\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv", rows);
		String out = run(dir, KNearestNeighbor.class, false);
		List<String> l = lines(out, "");
		assertEquals(Arrays.asList("114.0 22.5", "12000"), l.subList(l.size() - 2, l.size()));
	}
}
