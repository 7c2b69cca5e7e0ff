package edu.sc.geography.trajectoryAnalysis;

import static edu.sc.geography.trajectoryAnalysis.JobsInFolder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DBSCAN flow plot: DBSCAN_flow_separateOD draws the first 7 flows of a CSV and saves the window. Needs a display. */
public class DbscanFlowPlotJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** dark grey pixels in the saved picture, on the left and on the right half */
	private static int[] grey(BufferedImage img) {
		int[] n = new int[2];
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++) {
				int rgb = img.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
				if (r > 40 && r < 100 && Math.abs(r - g) < 12 && Math.abs(r - b) < 12)
					n[x < img.getWidth() / 2 ? 0 : 1]++;
			}
		return n;
	}

	/** six thick flows on the left and a thin one across are drawn; the thick rows after them (right half) are not */
	@Test
	public void plotsTheFirstSevenFlowsIntoAJpeg() throws Exception {
		File dir = tmp.getRoot();
		String[] rows = new String[11];
		rows[0] = "x1,y1,x2,y2,volume";
		for (int i = 1; i < 11; i++)
			rows[i] = i < 7 ? "0," + i * 10 + ",20," + i * 10 + ",80" : i == 7 ? "0,0,70,70,10" : "60,0,60,70,80";
		csv(dir, "C:/Users/analyst/Downloads/smoothed__flows_200.csv", rows);
		run(dir, DBSCAN_flow_separateOD.class, true);

		BufferedImage img = ImageIO.read(new File(dir, "C:/Users/analyst/Downloads/smoothed__flows_200_results_2.jpeg"));
		assertEquals(600, img.getWidth());
		int[] n = grey(img);
		assertTrue(n[0] + " " + n[1], n[0] > 4000 && n[1] < n[0] / 4);
	}
}
