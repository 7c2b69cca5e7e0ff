package edu.sc.geography.migrationAnalysis.ArrowGraph;

import static org.junit.Assert.assertEquals;

import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.mvflowmapping.LoadDialogDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The arrow-graph program starts from its main in a folder holding its inputs and its views then
 * hold the 16 units in their classes; the multivariate graphs follow a new classification and a
 * class picked in the arrow graph, the Kriskogram or one of them. The program reads fixed file
 * names from the working folder, so it runs in a second JVM started in a temporary folder.
 */
public class ArrowGraphProgramTest {

	// the folder the program writes before each file name, which on Linux is part of the name
	static final String P = "E:\\labgeosocial\\data\\migration2000\\\\";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsAndLinksViews() throws Exception {
		writeData(tmp.getRoot());
		File log = new File(tmp.getRoot(), "out.txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ArrowGraphProgramTest.class.getName())
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
		boolean done = p.waitFor(100, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertEquals(new String(Files.readAllBytes(log.toPath())), 0, done ? p.exitValue() : -1);
	}

	/** Custom Classification chosen, its file chooser cancelled, then Classify: the 6 classes stay */
	@Test
	public void cancelledCustomClassificationKeepsClasses() throws Exception {
		writeData(tmp.getRoot());
		File log = new File(tmp.getRoot(), "out.txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ArrowGraphProgramTest.class.getName(), "cancel")
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
		boolean done = p.waitFor(100, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertEquals(new String(Files.readAllBytes(log.toPath())), 0, done ? p.exitValue() : -1);
	}

	/** In the second JVM: the program as its main starts it, then the checks; exits 1 on failure. */
	public static void main(String[] args) throws Exception {
		int status = 1;
		try {
			TestArrowGraph.main(args);
			SwingUtilities.invokeAndWait(args.length > 0 ? ArrowGraphProgramTest::cancelCustom : ArrowGraphProgramTest::check);
			status = 0;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(status);
	}

	private static void check() {
		TestArrowGraph f = null;
		for (Frame fr : Frame.getFrames())
			if (fr instanceof TestArrowGraph)
				f = (TestArrowGraph) fr;
		ClassificationMap map = (ClassificationMap) ((JScrollPane) f.getMapFrame().getContentPane()).getViewport().getView();
		assertEquals(16, map.getUnitLayer().shapes.length);
		// natural breaks of INCOME into 6 classes: every unit in one class of the arrow graph
		int units = 0;
		for (int i = 0; i < 6; i++)
			units += f.testarrow.getUnitCounts(i);
		assertEquals(16, units);
		assertEquals(6, f.testKriskogram.getClassflows().length);

		// two variables chosen in "Multivariate Flows" give two graphs
		find(f, AbstractButton.class, "Analyze Multivariate Flows").doClick();
		find(f.getMvConfigurePanel(), DataPreprocessing.class, null).subspaceChanged(new int[] { 0, 2 });
		f.getInstancesToEntries().weightsSet();
		assertEquals(2, f.testMVarrow.length);

		// classify into 4 classes: all graphs follow
		find(f, JComboBox.class, "9").setSelectedIndex(0);
		find(f, AbstractButton.class, "Classify").doClick();
		assertEquals(4, f.testarrow.getClassflows().length);
		assertEquals(4, f.testKriskogram.getClassflows().length);
		assertEquals(4, f.testMVarrow[1].getClassflows().length);

		// a class picked in the arrow graph, then in the Kriskogram, is marked in the multivariate graphs
		ArrowGraphCanvas arrows = find(f.testarrow, ArrowGraphCanvas.class, null);
		arrows.fireSelectionChanged(new SelectionEvent(arrows, null, 2));
		assertEquals(2, f.testMVarrow[0].getSelectedClass());
		KriskogramCanvas kris = find(f.testKriskogram, KriskogramCanvas.class, null);
		kris.fireSelectionChanged(new SelectionEvent(kris, null, 1));
		assertEquals(1, f.testMVarrow[1].getSelectedClass());
		// a class picked in one multivariate graph is marked in the arrow graph and the other one
		ArrowGraphCanvas mvArrows = find(f.testMVarrow[0], ArrowGraphCanvas.class, null);
		mvArrows.fireSelectionChanged(new SelectionEvent(mvArrows, null, 3));
		assertEquals(3, f.testarrow.getSelectedClass());
		assertEquals(3, f.testMVarrow[1].getSelectedClass());
	}

	private static void cancelCustom() {
		TestArrowGraph f = null;
		for (Frame fr : Frame.getFrames())
			if (fr instanceof TestArrowGraph)
				f = (TestArrowGraph) fr;
		// the chooser is modal: a timer on the event thread cancels it once it shows
		Timer cancel = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JFileChooser.class, null) != null)
					find((JDialog) w, JFileChooser.class, null).cancelSelection();
		});
		cancel.start();
		LoadDialogDriver.find(f, JComboBox.class, "Natural Breaks").setSelectedIndex(4);
		cancel.stop();
		find(f, AbstractButton.class, "Classify").doClick();
		int units = 0;
		for (int i = 0; i < 6; i++)
			units += f.testarrow.getUnitCounts(i);
		assertEquals(16, units);
		assertEquals(6, f.testarrow.getClassflows().length);
		assertEquals(6, f.testKriskogram.getClassflows().length);
	}

	/** the first component of the type in the container; for buttons with the text, for combos with the item */
	private static <T> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null
					|| k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
					|| k instanceof JComboBox && ((JComboBox) k).getItemCount() > 5 && text.equals(((JComboBox) k).getItemAt(5))))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private static void writeData(File d) throws Exception {
		Shape[] s = new Shape[16];
		for (int i = 0; i < 16; i++)
			s[i] = new Rectangle2D.Double(i % 4, i / 4, 1, 1);
		ShapefileDataReader.writeShapes(s, d + "/" + P + "continental_cnty_simplified", ShapeType.POLYGON);
		PrintWriter att = new PrintWriter(d + "/" + P + "continental_cnty_simplified.csv");
		PrintWriter flows = new PrintWriter(d + "/" + P + "continental_cnty_Migrationflows_list.csv");
		PrintWriter mv = new PrintWriter(d + "/" + P + "continental_cnty_Migrationflows_MVage17_combined.csv");
		PrintWriter reg = new PrintWriter(d + "/" + P + "blondel_alk_he_100.csv");
		att.println("ID,POP,AREA,INCOME");
		flows.println("orig,dest,flow");
		mv.println("orig,dest,young,adult,old");
		reg.println("ID,REGION");
		for (int i = 1; i <= 16; i++) {
			att.println(i + "," + (1000 + 300 * i) + "," + (1 + i % 3) + "," + (20000 + (i * 7919) % 40000));
			reg.println(i + "," + ((i - 1) % 4 / 2 + 2 * ((i - 1) / 8)));
			for (int j = 1; j <= 16; j++)
				if (i != j) {
					int v = 10 + (i * 7 + j * 3) % 50;
					flows.println(i + "," + j + "," + v);
					mv.println(i + "," + j + "," + v / 4 + "," + v / 2 + "," + (v - v / 4 - v / 2));
				}
		}
		att.close();
		flows.close();
		mv.close();
		reg.close();
	}
}
