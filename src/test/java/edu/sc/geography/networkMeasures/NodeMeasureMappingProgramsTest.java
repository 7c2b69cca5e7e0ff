/*
 * Loads two node-measure frames through their modal load dialog from the test thread and checks
 * what the load produced. open runs the frame constructor on its own thread and polls the showing
 * dialogs every 100 ms. It clicks each Open button in turn, answers the file chooser that follows,
 * and then presses "Load Selected Files". A message pane shown during loading is thrown as an
 * AssertionError with its text, which assertMessage relies on. After loading, private fields are
 * read by reflection through get to check per-unit values and that a SOM selection reaches the map
 * and the PCP.
 */
package edu.sc.geography.networkMeasures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Map;
import edu.sc.geography.mvflowmapping.LoadDialogDriver;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two node-measure mapping frames, built as their mains do and loaded through their "Node
 * Measures" dialog with the four-unit data of LoadDialogDriver (IDs 1..4, POP 1000..8000, flow
 * 10 i + j from i to j): one instance per unit, measures per unit, map/SOM/PCP linked.
 */
public class NodeMeasureMappingProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void dispose() {
		// Every window is disposed, so the next test's polling sees only its own dialogs.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void netMigrationAndEntropiesPerUnit() throws Exception {
		// Writes the units shapefile and the flow and region files into the temporary folder,
		// where open picks them by name.
		LoadDialogDriver.writeData(tmp.getRoot());
		// the frame saves its measures to C:/temp/measureresults2000.csv in the working folder
		File out = new File("C:/temp"), csv = new File(out, "measureresults2000.csv");
		// made is true only if this test created the folder, so a folder that already existed and
		// its contents are left alone.
		boolean made = !out.isDirectory() && out.mkdirs();
		try {
			// open returns only after the constructor, and with it the load, has finished.
			final TestNodeMeasuresMapping f = open(new Callable<TestNodeMeasuresMapping>() {
				public TestNodeMeasuresMapping call() {
					TestNodeMeasuresMapping f = new TestNodeMeasuresMapping();
					f.setSize(1180, 910);
					f.setVisible(true);
					return f;
				}
			}, "units.shp", "flows.csv");
			DataSetByInstances data = get(f, "data");
			assertEquals(4, data.getInstSize());
			assertEquals("NetMig", data.getAttNames()[0]);
			// unit 1: inflow 21 + 31 + 41, outflow 12 + 13 + 14, per 1000 of its 1000 people
			assertEquals(54, data.getInstance(0).getOriginalElementValue(0), 1e-3);
			// One header line plus one line per unit.
			assertEquals(5, java.nio.file.Files.readAllLines(csv.toPath()).size());
			assertSomLinksMapAndPcp(f, new int[] { 0, 2 });
		} finally {
			// The file goes first, then its folder, then that folder's parent, since a folder can
			// only be deleted once it is empty.
			if (made) {
				csv.delete();
				out.delete();
				out.getParentFile().delete();
			}
		}
	}

	@Test
	public void entropyVariantsPerUnit() throws Exception {
		LoadDialogDriver.writeData(tmp.getRoot());
		TestSmoothedEntropyMeasureMapping f = open(new Callable<TestSmoothedEntropyMeasureMapping>() {
			public TestSmoothedEntropyMeasureMapping call() {
				TestSmoothedEntropyMeasureMapping f = new TestSmoothedEntropyMeasureMapping();
				f.setSize(1180, 910);
				f.setVisible(true);
				return f;
			}
		}, "units.shp", "flows.csv", "regions.csv");
		DataSetByInstances data = get(f, "data");
		assertEquals(4, data.getInstSize());
		assertEquals(27, data.getAttNames().length);
		// unit 1 exchanges 33, 44 and 55 with the others: entropy normalised by ln 3
		double h = 0;
		// Worked through: p = 0.25, 0.333 and 0.417 give -sum p ln p of about 1.078, and dividing
		// by ln 3 of about 1.099 gives about 0.981.
		for (double p : new double[] { 33 / 132., 44 / 132., 55 / 132. })
			h -= p * Math.log(p) / Math.log(3);
		assertEquals(h, data.getInstance(0).getOriginalElementValue(0), 1e-5);
		assertSomLinksMapAndPcp(f, new int[] { 0, 25, 26 });
	}

	/** Load with a file field never chosen shows the dialog's own message */
	@Test
	public void loadAsksForTheFileNotChosen() throws Exception {
		LoadDialogDriver.writeData(tmp.getRoot());
		// Only the shapefile is chosen, so after one Open the driver presses Load and the frame's
		// message pane becomes the expected AssertionError.
		assertMessage("Please choose a flows file!", TestNodeMeasuresMapping::new, "units.shp");
		assertMessage("Please choose a region file!", TestSmoothedEntropyMeasureMapping::new, "units.shp", "flows.csv");
	}

	private <T> void assertMessage(String message, Callable<T> make, String... files) throws Exception {
		// The AssertionError thrown by fail is also caught, but its message differs, so the
		// assertEquals below still fails the test.
		try {
			open(make, files);
			fail("loaded without " + message);
		} catch (AssertionError e) {
			assertEquals(message, e.getMessage());
		}
		// Leftover dialogs from the failed load are disposed before the next call.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** trains the SOM on the variables, then a selection on the SOM reaches the map and the PCP */
	private static void assertSomLinksMapAndPcp(final JFrame f, final int[] vars) throws Exception {
		// invokeAndWait runs both calls on the event thread and returns only when they are done,
		// so the checks below see the SOM already trained.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((DataPreprocessing) get(f, "selVariables")).subspaceChanged(vars);
				((DataInstancesToDataEntries) get(f, "instancesToEntries")).weightsSet();
			}
		});
		assertTrue(((Object[]) get(get(f, "pcp"), "cells")).length > 0);
		SomVis som = get(f, "somvis");
		// The event, selecting instance 2 with the SOM as its source, is passed by hand to each
		// listener the SOM has registered.
		SelectionEvent e = new SelectionEvent(som, new int[] { 2 });
		for (SelectionListener l : som.getListeners(SelectionListener.class))
			l.selectionChanged(e);
		Map map = ((RegionExplorer) get(f, "measureMapControl")).getMap();
		assertEquals(4, map.getLayer(0).getShapes().length);
		assertArrayEquals(new int[] { 2 }, map.getSelection()[0]);
		// The PCP's selected flags must mark the same instance 2.
		assertTrue(((boolean[]) get(get(f, "pcp"), "selected"))[2]);
	}

	/**
	 * Runs make (which shows the modal dialog) on its own thread, opens the files with the
	 * dialog's Open buttons and their file chooser, presses "Load Selected Files" and returns the
	 * frame once make is done.
	 */
	private <T> T open(Callable<T> make, String... files) throws Exception {
		// A FutureTask lets the loop poll isDone, and get later returns the frame or rethrows what
		// the constructor threw.
		FutureTask<T> task = new FutureTask<T>(make);
		new Thread(task).start();
		int opened = 0;
		boolean choosing = false, loading = false;
		long end = System.currentTimeMillis() + 60000;
		while (!task.isDone()) {
			// The load must finish within 60 seconds.
			assertTrue("the data were not loaded", System.currentTimeMillis() < end);
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				final List<Component> c = LoadDialogDriver.components(w, new ArrayList<Component>());
				JOptionPane pane = LoadDialogDriver.find(w, JOptionPane.class, null);
				if (pane != null)
					throw new AssertionError(pane.getMessage());
				// The chooser is answered only after an Open click; opened was already incremented
				// then, so the file is files[opened - 1].
				for (final Component k : c)
					if (k instanceof JFileChooser && choosing) {
						final File file = new File(tmp.getRoot(), files[opened - 1]);
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								((JFileChooser) k).setSelectedFile(file);
								((JFileChooser) k).approveSelection();
							}
						});
						choosing = false;
					}
				// Only the "Node Measures" dialog is driven, and not while a chooser is pending or
				// after Load was pressed.
				if (!"Node Measures".equals(((JDialog) w).getTitle()) || choosing || loading)
					continue;
				String label = opened < files.length ? "Open" : "Load Selected Files";
				int n = 0;
				for (final Component k : c)
					if (k instanceof AbstractButton && label.equals(((AbstractButton) k).getText())
							&& (label.startsWith("L") || n++ == opened)) {
						// invokeLater is used because a click that opens a modal chooser would
						// keep invokeAndWait from returning.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								((AbstractButton) k).doClick();
							}
						});
						break;
					}
				// The state moves on after each pass over the dialog: a pending chooser after
				// Open, or loading after Load.
				if (opened < files.length) {
					opened++;
					choosing = true;
				} else
					loading = true;
			}
		}
		return task.get();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}
}
