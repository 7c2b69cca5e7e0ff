/*
 * Tests Select_inside_boundary: each test writes a rectangular boundary and a taxi CSV whose rows
 * are destination first, runs the job, then compares downtownflow.csv. Only trips with both ends
 * inside the box are kept, written origin first, with the time in 12-hour form plus the locale's
 * AM/PM marker.
 */
package edu.sc.geography.trajectoryAnalysis;

import static org.junit.Assert.assertEquals;

import java.text.DateFormatSymbols;
import java.util.Arrays;

import org.junit.Test;

/** The OD filter inside a boundary (Select_inside_boundary, through DataCheck.CrossBorderCheck). */
public class ODFilterJobsTest extends BatchJobSupport {

	@Test
	public void keepsFlowsWithBothEndsInsideOriginFirst() throws Exception {
		box("C:\\_papers\\flow_detect\\shenzhen_downtown", 114.0, 22.5, 114.2, 22.6);
		// dest x, dest y, time, origin x, origin y
		write("C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv", "dx,dy,time,ox,oy\n"
				+ "114.15,22.52,14:05:09,114.05,22.55\n" // inside
				+ "114.30,22.52,09:00:00,114.05,22.55\n" // destination outside
				+ "114.01,22.51,07:30:00,114.10,22.58\n" // inside
				+ "114.15,22.52,10:00:00,113.90,22.55\n"); // origin outside
		run(Select_inside_boundary.class);
		// Index 0 of getAmPmStrings is the AM marker and index 1 is PM.
		String[] ampm = DateFormatSymbols.getInstance().getAmPmStrings();
		// Only rows 1 and 3 survive. Row 1's 14:05:09 becomes 02:05:09 PM, and 114.10 comes back
		// as 114.1.
		assertEquals(Arrays.asList("x1,y1,x2,y2,date", "114.05,22.55,114.15,22.52,02:05:09 " + ampm[1],
				"114.1,22.58,114.01,22.51,07:30:00 " + ampm[0]),
				lines("C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv"));
	}

	@Test
	public void writesANoonTimeAsPm() throws Exception {
		box("C:\\_papers\\flow_detect\\shenzhen_downtown", 114.0, 22.5, 114.2, 22.6);
		write("C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv", "dx,dy,time,ox,oy\n"
				+ "114.15,22.52,12:30:00,114.05,22.55\n");
		run(Select_inside_boundary.class);
		// 12:30:00 keeps its hour of 12 in 12-hour form but takes the PM marker, not AM.
		String pm = DateFormatSymbols.getInstance().getAmPmStrings()[1];
		assertEquals(Arrays.asList("x1,y1,x2,y2,date", "114.05,22.55,114.15,22.52,12:30:00 " + pm),
				lines("C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv"));
	}
}
