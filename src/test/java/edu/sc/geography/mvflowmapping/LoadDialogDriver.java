package edu.sc.geography.mvflowmapping;

import edu.sc.geography.data.DataSetByInstances;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Assert;
import org.geotools.data.shapefile.shp.ShapefileWriter;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Test helper for the frames built on InteractionAnalysisFrame: writes a small data set (four
 * unit squares in a 2x2 grid, IDs 1..4) and loads it through a frame's own load dialog, by way of
 * a project file, answering the dialogs as a user would.
 */
public class LoadDialogDriver {

	/** flow from unit i to unit j (IDs 1..4), i != j */
	public static int flow(int i, int j) {
		return 10 * i + j;
	}

	/**
	 * Writes units.shp/.shx, units.csv (ID, POP, AREA, INCOME), flows.csv, mv.csv (ID_o, ID_d,
	 * YOUNG, OLD), regions.csv (levels {1,2}{3,4} and {1,2}{3}{4}), trajectories.csv and
	 * project.pro; returns the project file.
	 */
	public static File writeData(File dir) throws Exception {
		GeometryFactory gf = new GeometryFactory();
		Geometry[] squares = new Geometry[4];
		for (int k = 0; k < 4; k++) {
			double x = k % 2, y = k / 2;
			squares[k] = gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(x, y),
					new Coordinate(x, y + 1), new Coordinate(x + 1, y + 1), new Coordinate(x + 1, y),
					new Coordinate(x, y) }), null);
		}
		new ShapefileWriter(new RandomAccessFile(new File(dir, "units.shp"), "rw").getChannel(),
				new RandomAccessFile(new File(dir, "units.shx"), "rw").getChannel())
				.write(gf.createGeometryCollection(squares), ShapeType.POLYGON);

		write(dir, "units.csv", "ID,POP,AREA,INCOME", "1,1000,1,30", "2,2000,1,40", "3,4000,2,50", "4,8000,2,60");
		List<String> flows = new ArrayList<String>(), mv = new ArrayList<String>();
		flows.add("ID_o,ID_d,VOL");
		mv.add("ID_o,ID_d,YOUNG,OLD");
		for (int i = 1; i <= 4; i++)
			for (int j = 1; j <= 4; j++)
				if (i != j) {
					flows.add(i + "," + j + "," + flow(i, j));
					mv.add(i + "," + j + "," + (flow(i, j) - 5) + ",5");
				}
		write(dir, "flows.csv", flows.toArray(new String[0]));
		write(dir, "mv.csv", mv.toArray(new String[0]));
		write(dir, "regions.csv", "ID,L1,L2", "1,0,0", "2,0,0", "3,1,1", "4,1,2");
		// two people, each with the (table) IDs of the flows they made
		write(dir, "trajectories.csv", "ID,Family,F1,F2", "1,7,0,3", "2,7,1,2");
		write(dir, "project.pro", ",Files,Multivariate Files", "0,units.shp,mv.csv", "1,flows.csv,null",
				"2,regions.csv,null", "3,AREA,null", "4,POP,null");
		return new File(dir, "project.pro");
	}

	/**
	 * Writes the data of writeData, but with regions.csv of a first level of two regions, {1,2,4}
	 * and {3}, then one region per unit, and opens it as open does (no trajectory file).
	 */
	public static <T> T openTwoRegionFirstLevel(File dir, Callable<T> make) throws Exception {
		File project = writeData(dir);
		write(dir, "regions.csv", "ID,L1,L2", "1,0,0", "2,0,1", "3,1,3", "4,0,2");
		return open(make, project, null, new ArrayList<String>());
	}

	/**
	 * Writes the data of writeData, but units.csv has a text field, NAME, before POP, and mv.csv a
	 * row from unit 9, which the shape file lacks; returns the project file.
	 */
	public static File writeDataWithTextFieldAndUnknownUnit(File dir) throws Exception {
		File project = writeData(dir);
		write(dir, "units.csv", "ID,NAME,POP,AREA,INCOME", "1,a,1000,1,30", "2,b,2000,1,40", "3,c,4000,2,50",
				"4,d,8000,2,60");
		File mv = new File(dir, "mv.csv");
		Files.write(mv.toPath(), (new String(Files.readAllBytes(mv.toPath())) + "9,1,100,5\n").getBytes());
		return project;
	}

	/**
	 * Runs reload (a frame's reloadDataDialog) on its own thread, enters a missing flow file in the
	 * dialog, presses "Load Selected Files", answers the message, presses Cancel and returns the
	 * messages once reload ends.
	 */
	public static List<String> reconfigureWithMissingFlowFile(Runnable reload) throws Exception {
		Thread t = new Thread(reload);
		t.start();
		List<String> messages = new ArrayList<String>();
		boolean loadClicked = false;
		while (t.isAlive()) {
			Thread.sleep(200);
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				JDialog d = (JDialog) w;
				JOptionPane pane = find(d, JOptionPane.class, null);
				if (pane != null) {
					messages.add(String.valueOf(pane.getMessage()));
					SwingUtilities.invokeAndWait(find(d, JButton.class, null)::doClick);
				} else if (d.getTitle().equals("Reconfigure Files") && !loadClicked) {
					find(d, JTextField.class, "flows.csv").setText("missing.csv");
					click(find(d, JButton.class, "Load Selected Files"));
					loadClicked = true;
				} else if (d.getTitle().equals("Reconfigure Files") && !messages.isEmpty())
					SwingUtilities.invokeAndWait(find(d, JButton.class, "Cancel")::doClick);
			}
		}
		return messages;
	}

	private static void write(File dir, String name, String... lines) throws Exception {
		PrintWriter w = new PrintWriter(new FileOutputStream(new File(dir, name)));
		for (String l : lines)
			w.println(l);
		w.close();
	}

	/**
	 * Runs make (a frame constructor, which shows the modal load dialog) on its own thread, opens
	 * the project in the dialog, enters the trajectory file name (when not null), presses "Load
	 * Selected Files" and "Done!" in the ID and field dialogs, and returns the frame once loaded.
	 * The text of any message box is added to messages and the box closed.
	 */
	public static <T> T open(Callable<T> make, final File project, final String trajectory,
			List<String> messages) throws Exception {
		FutureTask<T> task = new FutureTask<T>(make);
		new Thread(task).start();
		boolean openClicked = false, loadClicked = false;
		long end = System.currentTimeMillis() + 120000;
		while (!task.isDone()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the data were not loaded; messages: " + messages);
			Thread.sleep(200);
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				JDialog d = (JDialog) w;
				final JFileChooser fc = find(d, JFileChooser.class, null);
				JOptionPane pane = find(d, JOptionPane.class, null);
				if (fc != null) {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							fc.setSelectedFile(project);
							fc.approveSelection();
						}
					});
				} else if (pane != null) {
					messages.add(String.valueOf(pane.getMessage()));
					click(find(d, JButton.class, null));
				} else if (d.getTitle().startsWith("Identify")) {
					click(find(d, JButton.class, " Done! "));
				} else if (d.getTitle().startsWith("Launch")) {
					if (!openClicked) {
						click(find(d, JButton.class, "Open")); // the project's
						openClicked = true;
					} else if (!loadClicked && find(d, JTextField.class, "units.shp") != null) {
						if (trajectory != null) {
							// the field after the trajectory label
							JLabel l = find(d, JLabel.class, "Trajectory file (Optional):");
							Container p = l.getParent();
							for (int k = 0; k < p.getComponentCount() - 1; k++)
								if (p.getComponent(k) == l)
									((JTextField) p.getComponent(k + 1)).setText(trajectory);
						}
						click(find(d, JButton.class, "Load Selected Files"));
						loadClicked = true;
					}
				}
			}
		}
		return task.get();
	}

	/**
	 * Runs each main (a harness that loads the project through the program's dialog and shows a
	 * matrix or a table in a frame of its own) and checks that the frames then showing hold a
	 * matrix of the type with cells and a table with rows. All windows are then closed.
	 */
	public static void assertMainsShowTheLoadedData(File project, Class<?> matrixType, final Runnable... mains)
			throws Exception {
		for (final Runnable main : mains)
			open(new Callable<Object>() {
				public Object call() {
					main.run();
					return null;
				}
			}, project, null, new ArrayList<String>());
		List<Component> shown = new ArrayList<Component>();
		for (Frame w : Frame.getFrames())
			if (w.isShowing())
				components(w, shown);
		boolean matrix = false, table = false;
		for (Component c : shown) {
			matrix |= matrixType.isInstance(c) && ((Container) c).getComponentCount() > 0;
			table |= c instanceof JTable && ((JTable) c).getRowCount() > 0;
		}
		for (Window w : Window.getWindows())
			w.dispose();
		Assert.assertTrue(matrix && table);
	}

	/** Adds every component below c, depth first, to all and returns it. */
	public static List<Component> components(Container c, List<Component> all) {
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container)
				components((Container) k, all);
		}
		return all;
	}

	/**
	 * Each flow instance carries the aggregated variables of its region pair: the VOL of the flow
	 * file equals the flow measure (original flow), the last column.
	 */
	public static void assertFlowsCarryVariables(DataSetByInstances flows) {
		List<String> names = Arrays.asList(flows.getAttNames());
		for (int i = 0; i < flows.getInstSize(); i++)
			Assert.assertEquals(flows.getInstance(i).getOriginalElementValue(names.size() - 1),
					flows.getInstance(i).getOriginalElementValue(names.indexOf("VOL")), 1e-3);
	}

	private static void click(final JButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** The first component of the type (with this text, or first item, when text is not null) under c. */
	@SuppressWarnings("unchecked")
	public static <C> C find(Container c, Class<C> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null
					|| (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
					|| (k instanceof JLabel && text.equals(((JLabel) k).getText()))
					|| (k instanceof JTextField && text.equals(((JTextField) k).getText()))
					|| (k instanceof JComboBox && text.equals(((JComboBox<?>) k).getItemAt(0)))))
				return (C) k;
			if (k instanceof Container) {
				C f = find((Container) k, type, text);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
