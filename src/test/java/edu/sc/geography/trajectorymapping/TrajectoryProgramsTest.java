package edu.sc.geography.trajectorymapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static edu.sc.geography.mvflowmapping.LoadDialogDriver.find;

import java.awt.Frame;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileWriter;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.HD.BasicCell;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.GeneralLayer;

/**
 * The two trajectory programs load their files from the data folder: TrajectoryVisualization maps
 * the animal trajectories over their regions and a SOM node clicked selects its trajectories on
 * the map; testTrajectoryMap maps the trucks of trjReg.csv, steps through the region levels and
 * takes a new regionalization.
 */
public class TrajectoryProgramsTest {

	// MouseEvent's static setup takes the toolkit lock, which the X event thread holds when the
	// pointer enters a new window while it waits for that same setup: done here, before any window
	static {
		MouseEvent.getMouseModifiersText(0);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeAll() {
		System.clearProperty("datafolder");
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void trajectoryVisualizationLinksSomAndMap() throws Exception {
		File dir = tmp.newFolder("starkey", "data");
		squares(new File(dir, "regions_clip_Dissolve.shp"), 115, 25, 1);
		PrintWriter pts = new PrintWriter(new File(dir, "point_reg.csv"));
		PrintWriter flows = new PrintWriter(new File(dir, "June17_July13_obs_order_fullorderC_ flowlist_2875centroids.csv"));
		PrintWriter att = new PrintWriter(new File(dir, "ref_to_reg_10regs.csv"));
		pts.println("ID,PtID,X,Y,Year,Julian,Month,Day,Hour,Minute,CentroidID,RegionID");
		flows.println("O,D,FLOW");
		att.println("TrjID,RegID,Count");
		// trajectory t, June 18 .. July 13: one point a day in its own cell, region t % 10 then (t + 1) % 10
		for (int t = 1; t <= 88; t++) {
			for (int d = 0; d < 26; d++) {
				int c = t * 26 + d;
				pts.println(t + "," + c + "," + (c % 115 + 0.5) + "," + (c / 115 + 0.5) + ",1994,0," + (d < 13 ? 6 : 7)
						+ "," + (d < 13 ? 18 + d : d - 12) + ",12,0," + c + "," + (t + d / 13) % 10);
				if (d > 0)
					flows.println((c - 1) + "," + c + ",1");
			}
			att.println(t + "," + t % 10 + ",13");
			att.println(t + "," + (t + 1) % 10 + ",13");
		}
		pts.close();
		flows.close();
		att.close();
		System.setProperty("datafolder", tmp.getRoot().getPath());

		TrajectoryVisualization tv = new TrajectoryVisualization();
		tv.setSize(1180, 910);
		tv.setVisible(true);
		TrajectoryMap m = tv.trjMap;
		assertEquals(2875, m.getMap().getLayer(m.getUnitBoundId()).shapes.length);
		assertEquals(10, m.getMap().getLayer(m.getRegionBoundId()).shapes.length);
		assertEquals(88, m.getFlowLayer().shapes.length);

		SwingUtilities.invokeAndWait(() -> {
			find(tv, DataPreprocessing.class, null).subspaceChanged(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
			find(tv, DataInstancesToDataEntries.class, null).weightsSet();
		});
		SomVis somvis = find(tv, SomVis.class, null);
		BasicCell[] cells = somvis.getDenseSOMCellsAsBasicCells();
		int n = 0;
		for (BasicCell c : cells)
			n += c.getCountOfInstances();
		assertEquals(88, n);

		JPanel viewer = somvis.getSomViewer();
		int node = cells[0].getId(), size = Math.min(viewer.getWidth(), viewer.getHeight()) / 10;
		SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_CLICKED, 0, 0,
				node % 10 * size + size / 2, node / 10 * size + size / 2, 1, false)));
		int[] expected = cells[0].getInstanceIndice().clone();
		Arrays.sort(expected);
		assertArrayEquals(expected, m.getMap().selection[m.getFlowLayerId()]);
	}

	@Test
	public void testTrajectoryMapStepsThroughLevels() throws Exception {
		File dir = trucks(TRUCKS);
		Frame f = showTestTrajectoryMap();
		TrajectoryMap m = find(f, TrajectoryMap.class, null);
		assertEquals(2, m.getCurrentLevel());
		assertEquals(4, m.getMap().getLayer(m.getRegionBoundId()).shapes.length);
		assertEquals(3, m.getFlowLayer().shapes.length);
		List<Rectangle2D> fine = bounds(m);
		final Frame frame = f;
		SwingUtilities.invokeAndWait(() -> {
			find(frame, AbstractButton.class, "Decrease regions").doClick();
			find(frame, AbstractButton.class, "Unit Boundary").doClick();
		});
		assertEquals(1, m.getCurrentLevel());
		assertEquals(3, m.getMap().getLayer(m.getRegionBoundId()).shapes.length);
		assertEquals(3, m.getFlowLayer().shapes.length);

		// new regionalization: levels 1 and 2 only, level 2 with other ids; the curves stay as they were
		File other = new File(dir, "new.csv");
		Files.write(other.toPath(), "ID,A,B\n0,0,3\n1,0,2\n2,1,1\n3,2,0\n".getBytes());
		SwingUtilities.invokeLater(() -> find(frame, AbstractButton.class, "new regionalization").doClick());
		// the chooser is answered once, on the event thread, which this thread never waits for
		boolean chosen = false;
		TrajectoryMap now = m;
		for (long end = System.currentTimeMillis() + 30000; now == m || now == null; now = find(frame,
				TrajectoryMap.class, null)) {
			assertTrue("no new map", System.currentTimeMillis() < end);
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				JFileChooser c = find(w, JFileChooser.class, null);
				if (c != null && w.isShowing() && !chosen) {
					chosen = true;
					SwingUtilities.invokeLater(() -> {
						c.setSelectedFile(other);
						c.approveSelection();
					});
				}
			}
		}
		assertEquals(fine, bounds(now));
	}

	@Test
	public void testTrajectoryMapDrawsTrajectoryWithOnlyShortStretches() throws Exception {
		// a fourth truck goes back and forth 22 times between units 0 and 1 (regions 0 and 1 at
		// the start level), two points in each: every stretch is under 5% of its length
		int[] zigzag = new int[44];
		for (int k = 0; k < zigzag.length; k++)
			zigzag[k] = k / 2 % 2 + 1 + k % 2 * 4;
		int[][] paths = Arrays.copyOf(TRUCKS, TRUCKS.length + 1);
		paths[TRUCKS.length] = zigzag;
		trucks(paths);
		Frame f = showTestTrajectoryMap();
		TrajectoryMap m = find(f, TrajectoryMap.class, null);
		assertEquals(2, m.getCurrentLevel());
		assertEquals(paths.length, m.getFlowLayer().shapes.length);
	}

	/** Starts testTrajectoryMap and returns its "Regionalization Results" frame. */
	private static Frame showTestTrajectoryMap() throws Exception {
		SwingUtilities.invokeAndWait(testTrajectoryMap::new);
		Frame f = null;
		for (Frame w : Frame.getFrames())
			if ("Regionalization Results".equals(w.getTitle()) && w.isShowing())
				f = w;
		return f;
	}

	/** the centroid paths of the trucks of testTrajectoryMap */
	private static final int[][] TRUCKS = { { 0, 1, 2, 3, 7, 11, 15, 14 }, { 12, 13, 14, 15, 11, 10, 9, 8 },
			{ 0, 4, 8, 12, 13, 9, 5, 1 } };

	/**
	 * Writes the trajectory folder of testTrajectoryMap (4 x 4 centroids in 4 aggregated units,
	 * regions at 2, 3 and 4 regions, the trucks along the paths of centroids, their flow matrix),
	 * sets the data folder and runs transformTrajectory; returns the folder.
	 */
	private File trucks(int[][] paths) throws Exception {
		File dir = tmp.newFolder("trajectory");
		squares(new File(dir, "Trucks_pts_centroids_ThiessenPolyAggregated.shp"), 2, 2, 10);
		PrintWriter cen = new PrintWriter(new File(dir, "Trucks_pts_java_centroids_aggregated.csv"));
		cen.println("CenID,X,Y,AgrID,Count");
		for (int c = 0; c < 16; c++)
			cen.println(c + "," + (c % 4 * 5 + 2.5) + "," + (c / 4 * 5 + 2.5) + "," + (c / 8 * 2 + c % 4 / 2) + ",1");
		cen.close();
		PrintWriter reg = new PrintWriter(new File(dir, "Trucks_pts_centroids_fullordW1h_alk_TABU_truehk_10.csv"));
		reg.println("ID,R2,R3,R4\n0,0,0,0\n1,0,0,1\n2,1,1,2\n3,1,2,3");
		reg.close();
		int[][] flows = new int[4][4];
		PrintWriter trj = new PrintWriter(new File(dir, "Trucks_pts_java_interpolated_trajectories.csv"));
		trj.println("TrjID,CenID,X,Y,Time");
		for (int t = 0; t < paths.length; t++)
			for (int k = 0; k < paths[t].length; k++) {
				int c = paths[t][k];
				trj.println((t + 1) + "," + c + "," + (c % 4 * 5 + 2) + "," + (c / 4 * 5 + 3) + "," + k);
				if (k > 0)
					flows[paths[t][k - 1] / 8 * 2 + paths[t][k - 1] % 4 / 2][c / 8 * 2 + c % 4 / 2]++;
			}
		trj.close();
		PrintWriter fm = new PrintWriter(new File(dir, "Trucks_pts_java_fullorderW_flowmatrix.csv"));
		fm.println("ID,0,1,2,3");
		for (int i = 0; i < 4; i++)
			fm.println(i + "," + flows[i][0] + "," + flows[i][1] + "," + flows[i][2] + "," + flows[i][3]);
		fm.close();
		System.setProperty("datafolder", tmp.getRoot().getPath());
		transformTrajectory.main(null);
		return dir;
	}

	/** the world bounds of the flow curves */
	private static List<Rectangle2D> bounds(TrajectoryMap m) throws Exception {
		Field world = GeneralLayer.class.getDeclaredField("originalShapes");
		world.setAccessible(true);
		List<Rectangle2D> b = new ArrayList<Rectangle2D>();
		for (Shape s : (Shape[]) world.get(m.getFlowLayer()))
			b.add(s.getBounds2D());
		return b;
	}

	/** cols x rows squares of the given size, row by row from the origin */
	private static void squares(File shp, int cols, int rows, double size) throws Exception {
		GeometryFactory gf = new GeometryFactory();
		Geometry[] g = new Geometry[cols * rows];
		for (int i = 0; i < g.length; i++) {
			double x = i % cols * size, y = i / cols * size;
			g[i] = gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(x, y),
					new Coordinate(x, y + size), new Coordinate(x + size, y + size), new Coordinate(x + size, y),
					new Coordinate(x, y) }), null);
		}
		String p = shp.getPath();
		new ShapefileWriter(new RandomAccessFile(p, "rw").getChannel(),
				new RandomAccessFile(p.replace(".shp", ".shx"), "rw").getChannel())
				.write(gf.createGeometryCollection(g), ShapeType.POLYGON);
	}
}
