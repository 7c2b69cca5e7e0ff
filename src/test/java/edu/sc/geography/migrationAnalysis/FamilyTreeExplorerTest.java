package edu.sc.geography.migrationAnalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static edu.sc.geography.mvflowmapping.LoadDialogDriver.find;

import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.somregion.TrjRegionExplorer;

import java.awt.Frame;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The family-tree explorer built as its main does, loaded through its launch dialog (project file,
 * ID, levels and weights dialogs answered as a user would) from 12 generated units, 2 region
 * levels and 5 persons' residence histories.
 */
public class FamilyTreeExplorerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File pro;
	private boolean openClicked, loadClicked;

	@Test
	public void loadsFilesIntoLinkedViews() throws Exception {
		File dir = tmp.getRoot();
		writeData(dir);
		System.setProperty("datafolder", new File(dir, "data").getPath() + File.separator);
		try {
			final FamilyTreeInteractionAnalysis_MV[] f = new FamilyTreeInteractionAnalysis_MV[1];
			load(() -> f[0] = new FamilyTreeInteractionAnalysis_MV());
			final FamilyTreeInteractionAnalysis_MV app = f[0];
			assertNotNull("the explorer did not finish loading", app);
			SwingUtilities.invokeAndWait(() -> {
				app.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				app.setSize(1180, 910);
				app.setVisible(true);
				// map: 12 units; 6 moves inside the state (none to or from 9999), on 5 distinct unit pairs
				assertEquals(12, app.familyTreeMapControl.getUnitLayer().shapes.length);
				assertEquals(6, app.flowData.length);
				assertEquals(5, app.familyTreeMapControl.familyTreeMap.getUnitFlowLayer().shapes.length);
				// tables: one row per unit flow, unit, region of the finest level and person
				assertEquals(5, rows(app, FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER).getRowCount());
				assertEquals(12, rows(app, FamilyTreeInteractionAnalysis_MV.UNITLAYER).getRowCount());
				assertEquals(4, rows(app, FamilyTreeInteractionAnalysis_MV.REGLAYER).getRowCount());
				assertEquals(5, rows(app, FamilyTreeInteractionAnalysis_MV.TRAJECTORY).getRowCount());
				// measures: a region's POP is the sum of its units' (quadrant 0: units 0, 1, 4, 5)
				JTable reg = rows(app, FamilyTreeInteractionAnalysis_MV.REGLAYER);
				assertEquals(pop(0) + pop(1) + pop(4) + pop(5), ((Number) reg.getValueAt(0, 3)).floatValue(), 1e-3);
				// the unit layer starts with POP per AREA
				DataInstancesToDataEntries unit = app.getInstancesToEntries(FamilyTreeInteractionAnalysis_MV.UNITLAYER);
				int p0 = unit.getSelectedDimensions()[0];
				assertEquals("POP/AREA", unit.allOrigAttNames[p0] + "/" + unit.allOrigAttNames[unit.getAllNorVarIdx()[p0] - 1]);
				// Get Measure on the Region tab, Moves In-flow: quadrant 0 gets all Moves into its units
				// (the row from 9999 is left out)
				app.addNetworkMeasureAtUnitAndRegLayer(FamilyTreeInteractionAnalysis_MV.REGLAYER, new int[] { 0 },
						new int[] { TrjRegionExplorer.INFLOW }, app.familyTreeMapControl.getCurrentLevel(), true);
				int in = 0;
				for (int i = 0; i < 12; i++)
					for (int j = 0; j < 12; j++)
						in += quadrant(i) != 0 && quadrant(j) == 0 ? 1 + (i * 3 + j) % 4 : 0;
				DataSetByInstances regs = app.getMvDataInstanceses(FamilyTreeInteractionAnalysis_MV.REGLAYER);
				assertEquals(in, regs.getInstance(0).getOriginalElementValue(regs.getAttNames().length - 1), 1e-3);
				// Unit Flow rows carry the dates of their own move (the second moves leave 1002 and 1008)
				// and count the pair's moves (two persons moved 1001 -> 1002)
				int[][] pairs = app.familyTreeMapControl.getUnitOrgDestPair();
				DataSetByInstances unitFlows = app.getMvDataInstanceses(FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER);
				for (int p = 0; p < pairs.length; p++) {
					assertEquals(pairs[p][0] % 6 == 1 ? 1818 : 1808, unitFlows.getInstance(p).getOriginalElementValue(1), 0);
					assertEquals(pairs[p][0] == 0 && pairs[p][1] == 1 ? 2 : 1, unitFlows.getInstance(p).getOriginalElementValue(0), 0);
				}
				// selection: units submitted in the table are selected on the map's unit layer
				FamilyTreeMeasureTable units = app.measureTables[FamilyTreeInteractionAnalysis_MV.UNITLAYER];
				units.fullDataTable.setRowSelectionInterval(2, 3);
				find(units, AbstractButton.class, "Submit selection").doClick();
				assertArrayEquals(new int[] { 2, 3 }, app.map.selection[app.familyTreeMapControl.getUnitLayer().getId()]);
				// the selected-units table keeps its own header, not the statistics table's "Stat"
				assertEquals("ID", units.subDataTable.getColumnName(0));
				// two persons moved 1001 -> 1002: two moves; the measure box shows the measure in use
				assertEquals(2, app.familyTreeMapControl.expectations[0].getActualFlows()[0][1], 0);
				assertEquals(app.familyTreeMapControl.curMeasureName, find(app, JComboBox.class, app.familyTreeMapControl.measureTypes[0]).getSelectedItem());
			});
			// with the region-flow threshold above every measure, no region flow is drawn at 2 regions:
			// the user is told, and the flow map shows again
			SwingUtilities.invokeLater(() -> {
				app.familyTreeMapControl.familyTreeMap.setRegFlowFilterThreshold(1);
				find(app, JComboBox.class, app.familyTreeMapControl.reg[0]).setSelectedIndex(0);
			});
			JOptionPane told = null;
			for (int i = 0; i < 100 && told == null; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					told = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class, null) : told;
			assertEquals("NO flows exist. Mutivaraite/univariate analyses cannot proceed.", told.getMessage());
			SwingUtilities.invokeAndWait(this::answerDialogs);
			SwingUtilities.invokeAndWait(() -> {
				assertTrue(app.getMapFrame().isVisible());
				app.dispose();
			});
			// the table main shows the unit flows of the data it loads
			load(() -> FamilyTreeMeasureTable.main(null));
			FamilyTreeMeasureTable shown = null;
			for (Frame w : Frame.getFrames())
				if (w.isShowing() && w instanceof JFrame
						&& ((JFrame) w).getContentPane().getComponent(0) instanceof FamilyTreeMeasureTable)
					shown = (FamilyTreeMeasureTable) ((JFrame) w).getContentPane().getComponent(0);
			assertEquals(5, shown.fullDataTable.getRowCount());
			SwingUtilities.getWindowAncestor(shown).dispose();
		} finally {
			System.clearProperty("datafolder");
		}
	}

	/** a region's outline, as the map draws it, on unit centres in degrees: 7 x 7, 0.25 apart */
	@Test(timeout = 20000)
	public void regionOutlineOnDegreesHoldsEveryUnitCentre() {
		double[][] p = new double[49][];
		for (int i = 0; i < 49; i++)
			p[i] = new double[] { i, (x(i % 7, i / 7) - 500000) / 40000, (y(i % 7, i / 7) - 4600000) / 40000 };
		GeneralPath outline = new AlphaShape().AlphaShapeGenerator(p);
		for (double[] c : p)
			assertTrue("unit " + (int) c[0] + " outside the outline", outline.intersects(c[1] - 1e-4, c[2] - 1e-4, 2e-4, 2e-4));
	}

	/** Runs make on its own thread until it returns, answering the load dialogs. */
	private void load(Runnable make) throws InterruptedException {
		openClicked = loadClicked = false;
		Thread main = new Thread(make);
		main.start();
		for (int i = 0; i < 600 && main.isAlive(); i++) {
			// only once the constructor waits in the modal dialog, whose event pump then runs
			if (main.getState() == Thread.State.WAITING)
				SwingUtilities.invokeLater(this::answerDialogs);
			Thread.sleep(100);
		}
	}

	/** Answers whatever dialog is showing: project chooser, launch dialog, ID/weights, levels, messages. */
	private void answerDialogs() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing())
				continue;
			JDialog d = (JDialog) w;
			JOptionPane pane = find(d, JOptionPane.class, null);
			JFileChooser chooser = find(d, JFileChooser.class, null);
			if (pane != null) {
				pane.setValue(JOptionPane.NO_OPTION); // "No" to saving a project, OK to notes
			} else if (chooser != null) {
				chooser.setSelectedFile(pro);
				chooser.approveSelection();
			} else if (d.getTitle().startsWith("Launch") && !openClicked) {
				openClicked = true;
				find(d, AbstractButton.class, "Open").doClick(); // the project file's Open
			} else if (d.getTitle().startsWith("Launch") && !loadClicked && find(d, JTextField.class, null).getText().length() > 0) {
				loadClicked = true;
				find(d, AbstractButton.class, "Load Selected Files").doClick();
			} else if (d.getTitle().startsWith("Identify")) {
				find(d, AbstractButton.class, " Done! ").doClick();
			} else if (d.getTitle().equals("Choose levels")) {
				JList<?> source = find(d, JList.class, null);
				source.setSelectionInterval(0, source.getModel().getSize() - 1);
				find(d, AbstractButton.class, "Add >>").doClick();
				find(d, AbstractButton.class, "OK").doClick();
			}
		}
	}

	private static JTable rows(FamilyTreeInteractionAnalysis_MV app, int layer) {
		return app.measureTables[layer].fullDataTable;
	}

	private static int quadrant(int i) {
		return i % 4 / 2 * 2 + (i / 4 < 2 ? 0 : 1);
	}

	private static int pop(int i) {
		return 1000 + 137 * i % 900;
	}

	/** corners of a jittered 10 km grid, so that no region's unit centres are co-circular */
	private static double x(int c, int r) {
		return 500000 + 10000 * c + ((c * 7 + r * 3) % 5 - 2) * 1200;
	}

	private static double y(int c, int r) {
		return 4600000 + 10000 * r + ((c * 3 + r * 5) % 7 - 3) * 900;
	}

	/** 4 x 3 units 1001..1012, regions West/East and quadrants, 5 persons, the fixed NY files */
	private void writeData(File dir) throws Exception {
		Shape[] s = new Shape[12];
		for (int i = 0; i < 12; i++) {
			int c = i % 4, r = i / 4;
			Path2D.Double q = new Path2D.Double();
			q.moveTo(x(c, r), y(c, r));
			q.lineTo(x(c, r + 1), y(c, r + 1));
			q.lineTo(x(c + 1, r + 1), y(c + 1, r + 1));
			q.lineTo(x(c + 1, r), y(c + 1, r));
			q.closePath();
			s[i] = q;
		}
		ShapefileDataReader.writeShapes(s, new File(dir, "units").getPath(), ShapeType.POLYGON);
		File data = new File(dir, "data/familytree");
		data.mkdirs();
		PrintWriter u = new PrintWriter(new File(dir, "units.csv"));
		PrintWriter g = new PrintWriter(new File(dir, "regions.csv"));
		PrintWriter ny = new PrintWriter(new File(data, "uniqueNyEn.csv"));
		PrintWriter mv = new PrintWriter(new File(data, "uniqueNy_multiVar.csv"));
		u.println("ID,NAME,AREA,POP,INCOME");
		g.println("ID,West_East,Quadrants");
		ny.println("LocID,X,Y");
		mv.println("OID,DID,Moves,Kin");
		for (int i = 0; i < 12; i++) {
			int c = i % 4, r = i / 4;
			u.println((1001 + i) + ",u" + i + "," + (100 + i % 5) + "," + pop(i) + "," + (30 + 7 * i % 11));
			g.println((1001 + i) + "," + c / 2 + "," + quadrant(i));
			ny.println((1001 + i) + "," + (x(c, r) + 5000) + "," + (y(c, r) + 5000));
			for (int j = 0; j < 12; j++) // not all region pairs have multivariate flows
				if (quadrant(i) != quadrant(j))
					mv.println((1001 + i) + "," + (1001 + j) + "," + (1 + (i * 3 + j) % 4) + "," + (i + 2 * j) % 3);
		}
		mv.println("9999,1001,1,0");
		u.close();
		g.close();
		ny.close();
		mv.close();
		// places lived in by each person, in order; 9999 lies outside the state
		int[][] lives = { { 1009, 1012 }, { 1001, 1002, 1006 }, { 1003, 9999, 1004 }, { 1005, 1008, 1005 }, { 1001, 1002 } };
		PrintWriter ft = new PrintWriter(new File(dir, "famtree.csv"));
		PrintWriter loc = new PrintWriter(new File(data, "AllFAMFlows_0831_orgToLocID.csv"));
		ft.println("Row,PersonID,Relation,Name,Place,Start,End,X,Y,Family");
		loc.println("LocID");
		for (int p = 0, row = 0; p < lives.length; p++)
			for (int k = 0; k < lives[p].length; k++, row++) {
				ft.println(row + "," + (500 + p) + ",child,P" + p + ",pl," + (1800 + 10 * k) + "," + (1808 + 10 * k) + ",0,0," + (70 + p / 2));
				loc.println(lives[p][k]);
			}
		ft.close();
		loc.close();
		pro = new File(dir, "fam.pro");
		PrintWriter pw = new PrintWriter(pro);
		pw.println(",Files");
		pw.println("0,units.shp,");
		pw.println("1,famtree.csv,");
		pw.println("2,regions.csv,");
		pw.println("3,AREA,");
		pw.println("4,POP,");
		pw.close();
	}
}
