/*
 * Runs two focus-flow jobs on synthetic taxi trips in a temporary folder and checks the shapefiles
 * they write. Both tests first write a rectangular boundary shapefile where the jobs read it.
 * Contourmap's grid samples must carry the Gaussian-weighted count of trips starting near them
 * into the focus. Draw_Focus_Flow must export, as two-point lines, only the trips that start near
 * the airport and stay inside the boundary.
 */
package edu.sc.geography.trajectoryAnalysis;

import static edu.sc.geography.trajectoryAnalysis.JobsInFolder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.File;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

/** flows to and from a focus point: Contourmap, Draw_Focus_Flow */
public class FocusFlowJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The boundary spans 113.75 to 114.65 by 22.45 to 22.85, which holds every trip end of both
	 * tests except the one at 114.9.
	 */
	private File boundary() throws Exception {
		File dir = tmp.getRoot();
		ShapefileDataReader.writeShapes(new Shape[] { new Rectangle2D.Double(113.75, 22.45, 0.9, 0.4) },
				new File(dir, "C:\\temp\\shenzhen_boundary").getPath(), ShapeType.POLYGON);
		return dir;
	}

	/** each grid sample holds the Gaussian-weighted flow from it into the focus */
	@Test
	public void contourmapScoresFlowFromEachSampleIntoTheFocus() throws Exception {
		File dir = boundary();
		double ax = 114.05, ay = 22.55, fx = 114.113875, fy = 22.534464;
		String[] rows = new String[123];
		rows[0] = "dx,dy,time,ox,oy";
		for (int i = 1; i < 121; i++)
			rows[i] = od(ax, ay, fx, fy); // 120 trips from A into the focus
		rows[121] = od(113.8, 22.46, 114.6, 22.84); // two sparse trips set a wide sampling extent
		rows[122] = od(114.6, 22.84, 113.8, 22.46);
		csv(dir, "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv", rows);
		run(dir, Contourmap.class, false);

		String base = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\contour\\tourmap_trainstation_end_0.01";
		Geometry[] samples = shapes(dir, base);
		Object[][] values = dbf(dir, base);
		assertEquals(samples.length, values.length);
		int near = 0;
		for (int i = 0; i < samples.length; i++) {
			Coordinate s = samples[i].getCoordinate();
			// A sample scores only if A lies in its 0.01 window; a sample 0.01 east of A then
			// expects 120 exp(-0.5), about 72.8.
			boolean inWindow = Math.abs(s.x - ax) <= 0.01 && Math.abs(s.y - ay) <= 0.01;
			double d2 = (s.x - ax) * (s.x - ax) + (s.y - ay) * (s.y - ay);
			double expected = inWindow ? 120 * Math.exp(-0.5 * d2 / 1e-4) : 0;
			assertEquals(i, ((Number) values[i][0]).intValue());
			assertEquals(expected, ((Number) values[i][1]).doubleValue(), 1e-9 * 120);
			near += inWindow ? 1 : 0;
		}
		// Some samples fall inside the window and some outside, so both the weighted case and the
		// zero case are checked.
		assertTrue(near > 0 && near < samples.length);
	}

	/** the flows starting within 0.01 of the airport, both ends inside the boundary, become lines */
	@Test
	public void drawFocusFlowExportsTheFlowsLeavingTheAirport() throws Exception {
		File dir = boundary();
		// The assertions below keep only the second and third trips: their starts are within 0.01
		// in x of 113.8178 and their end x values sum to 114.05 + 114.2. The fourth ends outside
		// the boundary at 114.9, and the fifth starts at 113.85.
		csv(dir, "C:\\Users\\researcher\\workspace\\projectlab\\data\\SZ_Taxi\\data_sta0.csv", "dx,dy,time,ox,oy",
				od(114.0, 22.5, 114.1, 22.6), od(113.82, 22.65, 114.05, 22.55), od(113.81, 22.64, 114.2, 22.7),
				od(113.82, 22.65, 114.9, 22.6), od(113.85, 22.65, 114.05, 22.55));
		run(dir, Draw_Focus_Flow.class, false);

		String base = "C:\\Users\\researcher\\workspace\\projectlab\\data\\SZ_Taxi\\flow_detect\\contour\\flow_start_airport0.01";
		Geometry[] lines = shapes(dir, base);
		assertEquals(2, lines.length);
		assertEquals(2, dbf(dir, base).length);
		double sumX = 0;
		for (Geometry l : lines) {
			Coordinate[] c = l.getCoordinates();
			assertEquals(2, c.length);
			assertEquals(113.8178, c[0].x, 0.01);
			sumX += c[1].x;
		}
		assertEquals(114.05 + 114.2, sumX, 1e-9);
		// The second record holds 1 in its second column, its position when the kept lines are
		// counted from 0.
		assertEquals(1, ((Number) dbf(dir, base)[1][1]).intValue());
	}
}
