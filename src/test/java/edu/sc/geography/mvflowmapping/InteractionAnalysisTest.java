package edu.sc.geography.mvflowmapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static edu.sc.geography.mvflowmapping.LoadDialogDriver.find;

import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.plot.Plot;

import java.awt.Frame;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The regionalization viewer starts as its main does, loads the five files of the data folder,
 * and its map then holds the units, regions and region flows of the last level; the region
 * buttons and both plots change what the map shows.
 */
public class InteractionAnalysisTest {

	// MouseEvent's static setup takes the toolkit lock, which the X event thread holds when the
	// pointer enters a new window while it waits for that same setup: done here, before any window
	static {
		MouseEvent.getMouseModifiersText(0);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 4 x 4 grid of units; levels of 2, 4 and 8 regions
	static int flow(int i, int j) {
		return i == j ? 0 : 10 + (i * 7 + j * 3) % 50;
	}

	static int region(int unit, int level) {
		int col = unit % 4, row = unit / 4;
		return level == 0 ? col / 2 : level == 1 ? col / 2 + 2 * (row / 2) : col + 4 * (row / 2);
	}

	@Test
	public void showsRegionalizationAndPlotsDriveTheMap() throws Exception {
		writeData(tmp.newFolder("migrationdata"));
		String old = System.getProperty("datafolder");
		System.setProperty("datafolder", tmp.getRoot().getPath());
		JFrame view = null;
		try {
			new InteractionAnalysis();
			for (Frame f : Frame.getFrames())
				if ("Regionalization Results".equals(f.getTitle()) && f.isVisible())
					view = (JFrame) f;
			FlowMap map = find(view, FlowMap.class, null);
			assertEquals(16, map.getUnitLayer().shapes.length);
			assertEquals(8, map.getRegionLayer().shapes.length);
			float[][] rf = map.getRegionFlowMatrix();
			int expected = 0;
			for (int i = 0; i < 16; i++)
				for (int j = 0; j < 16; j++)
					if (region(i, 2) == 1 && region(j, 2) == 6)
						expected += flow(i, j);
			assertEquals(expected, rf[1][6], 1e-3);

			// the threshold plot holds one row per positive measure; the picked one filters the flows
			JDialog thDialog = dialog(view, "Set Threshold");
			Plot plot = find(thDialog, Plot.class, null);
			press(plot, 200);
			float[][] rows = map.getPlotData();
			assertTrue(rows.length > 0);
			boolean isMeasure = false;
			for (float[] r : rows)
				isMeasure |= r[2] == plot.getThreshold();
			assertTrue(isMeasure);
			find(thDialog, AbstractButton.class, "set external flow threshold").doClick();
			assertEquals(plot.getThreshold(), map.getFlowThreshold(), 0f);

			find(view, AbstractButton.class, "Decrease regions").doClick();
			assertEquals(4, map.getRegionLayer().shapes.length);

			// the modularity plot: its left end is the first level (2 regions)
			JDialog modDialog = dialog(view, "Set Modularity  /  # of Regions");
			press(find(modDialog, Plot.class, null), 0);
			assertEquals(0, map.getCurrentLevel());
			assertEquals(2, map.getRegionFlowMatrix().length);
		} finally {
			if (old == null)
				System.clearProperty("datafolder");
			else
				System.setProperty("datafolder", old);
			if (view != null)
				view.dispose();
		}
	}

	private static void press(Plot plot, int x) {
		plot.setSize(400, 300);
		plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, 0, 0, x, 150, 1, false));
	}

	private static JDialog dialog(Window owner, String title) {
		for (Window w : owner.getOwnedWindows())
			if (w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		throw new AssertionError("no dialog " + title);
	}

	private static void writeData(File d) throws Exception {
		Shape[] s = new Shape[16];
		for (int i = 0; i < 16; i++)
			s[i] = new Rectangle2D.Double(i % 4, i / 4, 1, 1);
		ShapefileDataReader.writeShapes(s, d + "/continental_cnty_simplified", ShapeType.POLYGON);
		PrintWriter pop = new PrintWriter(d + "/continental_cnty_Population.csv");
		PrintWriter flows = new PrintWriter(d + "/continental_cnty_Migrationflows.csv");
		pop.println("ID,POP,AREA,c3,c4,c5,OUTFLOW,OUTLINK,INFLOW,INLINK,FLOW,LINK");
		flows.println("ID,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16");
		for (int i = 0; i < 16; i++) {
			pop.println(i + "," + (1000 + 300 * i) + "," + (1 + i % 3) + ",0,0,0,1,1,1,1,2,2");
			flows.print(i);
			for (int j = 0; j < 16; j++)
				flows.print("," + flow(i, j));
			flows.println();
		}
		pop.close();
		flows.close();
		PrintWriter reg = new PrintWriter(d + "/alk_3pnt5M_Modularity_FT_Rook_popex1995.csv");
		reg.println("ID,L0,L1,L2");
		for (int i = 0; i < 16; i++)
			reg.println(i + "," + region(i, 0) + "," + region(i, 1) + "," + region(i, 2));
		reg.close();
		// level, modularity, regions; the first row is skipped and values are read plus one
		PrintWriter meta = new PrintWriter(d + "/alk_3pnt5M_Modularity_FT_Rook_popex1995_metadata.csv");
		meta.println("LEVEL,MODULARITY,REGIONS\n-1,0,16\n0,0.2,2\n1,0.3,4\n2,0.25,8");
		meta.close();
	}
}
