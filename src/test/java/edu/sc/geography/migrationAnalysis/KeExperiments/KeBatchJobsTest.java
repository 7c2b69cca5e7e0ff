/*
 * Runs two conversion jobs on small CSV files written to a temporary folder and compares the lines
 * they write. DataFileTransformer is driven through its static path fields and main.
 * FormatCensusMigrationMVdata is built as a window and given the paths its "Open" choosers would
 * set. It is then started by clicking its "Start" button on the event thread. The window tests are
 * skipped without a display, and they dispose both windows in finally before reading the outputs.
 */
package edu.sc.geography.migrationAnalysis.KeExperiments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Commuting matrix to flow list, and the census nativity and nativity-poverty tables converted from
 * the "Loading Files" dialog (needs a display).
 */
public class KeBatchJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	private List<String> lines(String path) throws Exception {
		return Files.readAllLines(new File(path).toPath());
	}

	@Test
	public void commutingMatrixBecomesFlowList() throws Exception {
		DataFileTransformer.shapeF = write("cnty.csv", "FIPS,NAME\n45001,a\n45003,b\n");
		// The expected lines read the two columns as 45001 and 45003, in the shape file's order.
		// Row 45001 sends 12 to 45003 and row 45003 sends 4 to 45001. The zero and the blank cell
		// give no line, leaving exactly two rows.
		DataFileTransformer.flowF = write("commute.csv", "ID,a,b\n45001,0,12\n45003,4,\n");
		DataFileTransformer.flowF_list = tmp.getRoot() + "/list.csv";
		DataFileTransformer.main(null);
		assertEquals(List.of("45001,45003,12", "45003,45001,4"), lines(DataFileTransformer.flowF_list));
	}

	/**
	 * Depth-first search of the component tree for a button whose text equals text. It returns
	 * null when none matches, and doClick on that null then fails the test.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container && button((Container) k, text) != null)
				return button((Container) k, text);
		}
		return null;
	}

	@Test
	public void nativityRowsBecomeOneRowPerPair() throws Exception {
		// The constructor opens a dialog, which needs a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		FormatCensusMigrationMVdata f = new FormatCensusMigrationMVdata();
		try {
			assertTrue(f.fileDialog.isVisible());
			assertEquals("Loading Files", f.fileDialog.getTitle());
			// what the two "Open" choosers set
			f.shpPath = write("shapes.csv", "FIPS,NAME\n45001,a\n45003,b\n45005,c\n");
			StringBuilder mv = new StringBuilder();
			for (int c = 1; c <= 15; c++)
				mv.append("45001,45003," + c + "," + 10 * c + "\n");
			// Pair 45001,45003 gets nativity codes 1 to 15, each with value 10 times the code.
			// 99999 is not among the shapes, and 45005 to 45001 fills only codes 1, 3 and 9.
			mv.append("45001,99999,1,5\n45005,45001,1,7\n45005,45001,3,4\n45005,45001,9,2\n");
			f.mvPath = write("mv.csv", mv.toString());
			f.mvList_nav = tmp.getRoot() + "/nav15.csv";
			f.mvList_shrt = tmp.getRoot() + "/nav3.csv";
			// invokeAndWait returns only after the click handler has run, so mvPath can be
			// replaced safely for the next run.
			SwingUtilities.invokeAndWait(() -> button(f.fileDialog.getContentPane(), "Start").doClick());
			// nativity-poverty: one slot per (nativity, poverty) pair, in the header's order
			f.mvPath = write("pov.csv", "45001,45003,1,1,10\n45001,45003,1,2,11\n45001,45003,1,3,12\n"
					+ "45001,45003,2,1,13\n45001,45003,2,2,14\n45001,45003,2,3,15\n");
			f.mvList_nav_pov = tmp.getRoot() + "/pov6.csv";
			SwingUtilities.invokeAndWait(() -> {
				// Selecting the mode and clicking share one event-thread task, so the click sees
				// the new mode.
				f.mvModeBox.setSelectedIndex(FormatCensusMigrationMVdata.NAT_POVERTY);
				button(f.fileDialog.getContentPane(), "Start").doClick();
			});
		} finally {
			f.fileDialog.dispose();
			f.dispose();
		}
		List<String> nav = lines(f.mvList_nav);
		// A header plus one row per pair; the 99999 row yields none.
		assertEquals(3, nav.size());
		assertEquals("45001,45003,10,20,30,40,50,60,70,80,90,100,110,120,130,140,150", nav.get(1));
		assertEquals("45005,45001,7,0,4,0,0,0,0,0,2,0,0,0,0,0,0", nav.get(2));
		// The short table keeps code 1 and sums codes 2 to 8 and codes 9 to 15: 20+30+...+80 = 350
		// and 90+...+150 = 840. For 45005, code 3 adds 4 to the middle sum and code 9 adds 2 to
		// the last.
		assertEquals(List.of("to,from,Foreign-born,FrgnCtzn,FrgnNonCtzn", "45001,45003,10,350,840", "45005,45001,7,4,2"),
				lines(f.mvList_shrt));
		// Values 10 to 15 land in input order, so slot (1,1) comes first and (2,3) last.
		assertEquals("45001,45003,10,11,12,13,14,15", lines(f.mvList_nav_pov).get(1));
	}

	@Test
	public void nativityFileMayStartWithAPairOutsideTheShapes() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		FormatCensusMigrationMVdata f = new FormatCensusMigrationMVdata();
		try {
			f.shpPath = write("shapes.csv", "FIPS,NAME\n45001,a\n45003,b\n45005,c\n");
			f.mvPath = write("mv.csv", "45001,99999,1,5\n45001,45003,1,10\n45001,45003,2,20\n45005,45001,9,2\n");
			f.mvList_nav = tmp.getRoot() + "/nav15.csv";
			f.mvList_shrt = tmp.getRoot() + "/nav3.csv";
			SwingUtilities.invokeAndWait(() -> button(f.fileDialog.getContentPane(), "Start").doClick());
		} finally {
			f.fileDialog.dispose();
			f.dispose();
		}
		List<String> nav = lines(f.mvList_nav);
		// A leading row outside the shapes still leaves 45001,45003 with codes 1 and 2, and
		// 45005,45001 with 2 at slot 9.
		assertEquals(List.of("45001,45003,10,20,0,0,0,0,0,0,0,0,0,0,0,0,0", "45005,45001,0,0,0,0,0,0,0,0,2,0,0,0,0,0,0"),
				nav.subList(1, nav.size()));
	}
}
