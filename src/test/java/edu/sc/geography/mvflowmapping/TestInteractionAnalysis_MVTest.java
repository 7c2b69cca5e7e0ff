/*
 * Each test writes a small project into a fresh temporary folder with LoadDialogDriver, which
 * builds the frame on another thread and answers its load dialogs, then checks what the loaded
 * frame holds. The checks cover the region flow matrix, the sizes of the unit, region and flow
 * layers, measures computed into new columns, and the trajectory table. Whole values are worked
 * from flow(i, j) = 10i + j over units 1..4.
 */
package edu.sc.geography.mvflowmapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.somregion.RegionExplorer_MV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The multivariate flow-mapping program starts, loads a project through its load dialog, and its
 * views then hold the regions, flows and variables of the data.
 */
public class TestInteractionAnalysis_MVTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsProjectIntoLinkedViews() throws Exception {
		File project = LoadDialogDriver.writeData(tmp.getRoot());
		List<String> messages = new ArrayList<String>();
		// The constructor shows a modal load dialog, so open runs it off this thread and answers
		// the dialogs until it returns.
		TestInteractionAnalysis_MV frame = LoadDialogDriver.open(new Callable<TestInteractionAnalysis_MV>() {
			public TestInteractionAnalysis_MV call() {
				return new TestInteractionAnalysis_MV();
			}
		}, project, "trajectories.csv", messages);
		try {
			// An empty list means that no message box came up while loading.
			assertEquals("[]", messages.toString());
			// the map shows the last level of regions.csv: {1,2} {3} {4}
			float[][] regionFlows = frame.flowMapControl.getFlowMap().getRegionFlowMatrix();
			assertEquals(3, regionFlows.length);
			assertEquals(LoadDialogDriver.flow(1, 3) + LoadDialogDriver.flow(2, 3), regionFlows[0][1], 1e-3);
			DataSetByInstances flows = frame.getMvDataInstanceses(TestInteractionAnalysis_MV.FLOWLAYER);
			// Three regions give 3 × 2 ordered pairs of distinct regions, one flow instance each.
			assertEquals(3 * 2, flows.getInstSize());
			LoadDialogDriver.assertFlowsCarryVariables(flows);
			assertEquals(4, frame.getMvDataInstanceses(TestInteractionAnalysis_MV.UNITLAYER).getInstSize());
			assertEquals(3, frame.getMvDataInstanceses(TestInteractionAnalysis_MV.REGLAYER).getInstSize());
			// Get Measure on the Region tab, YOUNG (flow - 5) In-flow: region {1,2} gets 26 + 27 + 36 + 37
			SwingUtilities.invokeAndWait(() -> frame.addNetworkMeasureAtUnitAndRegLayer(TestInteractionAnalysis_MV.REGLAYER,
					new int[] { 0 }, new int[] { RegionExplorer_MV.INFLOW }, frame.flowMapControl.getCurrentLevel(), true));
			DataSetByInstances reg = frame.getMvDataInstanceses(TestInteractionAnalysis_MV.REGLAYER);
			// The new measure is appended as the last attribute.
			assertEquals(126, reg.getInstance(0).getOriginalElementValue(reg.getAttNames().length - 1), 1e-3);
			// trajectories.csv holds two people, so two rows.
			assertEquals(2, ((MeasureTable) frame.table(TestInteractionAnalysis_MV.TRAJECTORY)).fullDataTable.getRowCount());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void opensRegionsWithTwoFirstLevelRegions() throws Exception {
		TestInteractionAnalysis_MV frame = LoadDialogDriver.openTwoRegionFirstLevel(tmp.getRoot(),
				TestInteractionAnalysis_MV::new);
		// In the last level of this regions.csv, units 1, 2, 3 and 4 go to regions 0, 1, 3 and 2,
		// so there are four regions.
		assertEquals(4, frame.getMvDataInstanceses(TestInteractionAnalysis_MV.REGLAYER).getInstSize());
		frame.dispose();
	}

	@Test
	public void matrixAndTableMainsShowTheLoadedData() throws Exception {
		// Each main loads the same project through its own dialog; the check then wants an
		// OrderedMeasureMatrix with cells and a table with rows among the frames showing.
		LoadDialogDriver.assertMainsShowTheLoadedData(LoadDialogDriver.writeData(tmp.getRoot()),
				OrderedMeasureMatrix.class, () -> OrderedMeasureMatrix.main(null), () -> MeasureTable.main(null));
	}

	@Test
	public void loadsUnitsWithATextFieldAndFlowsOfAnUnknownUnit() throws Exception {
		TestInteractionAnalysis_MV frame = LoadDialogDriver.open(TestInteractionAnalysis_MV::new,
				LoadDialogDriver.writeDataWithTextFieldAndUnknownUnit(tmp.getRoot()), null, new ArrayList<String>());
		try {
			// the unit layer starts with POP per AREA
			DataInstancesToDataEntries unit = frame.getInstancesToEntries(TestInteractionAnalysis_MV.UNITLAYER);
			int pop = unit.getSelectedDimensions()[0];
			assertEquals("POP", unit.allOrigAttNames[pop]);
			// The normalizer index, less one, is the attribute index that should name AREA.
			assertEquals("AREA", unit.allOrigAttNames[unit.getAllNorVarIdx()[pop] - 1]);
			// YOUNG In-flow of unit 1 leaves out the row from unit 9
			SwingUtilities.invokeAndWait(() -> frame.addNetworkMeasureAtUnitAndRegLayer(TestInteractionAnalysis_MV.UNITLAYER,
					new int[] { 0 }, new int[] { RegionExplorer_MV.INFLOW }, frame.flowMapControl.getCurrentLevel(), true));
			DataSetByInstances u = frame.getMvDataInstanceses(TestInteractionAnalysis_MV.UNITLAYER);
			// YOUNG into unit 1 comes from units 2, 3 and 4: 21−5, 31−5 and 41−5. The 100 from
			// unit 9 is not counted.
			assertEquals(16 + 26 + 36, u.getInstance(0).getOriginalElementValue(u.getAttNames().length - 1), 1e-3);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void aReconfigureStoppedByAMissingFileKeepsTheAnalysis() throws Exception {
		TestInteractionAnalysis_MV frame = LoadDialogDriver.open(TestInteractionAnalysis_MV::new,
				LoadDialogDriver.writeData(tmp.getRoot()), null, new ArrayList<String>());
		RegionExplorer_MV explorer = frame.flowMapControl;
		// Renaming flows.csv to a missing file yields exactly this one message before Cancel
		// closes the dialog.
		assertEquals("[Please choose a flows file! ]",
				LoadDialogDriver.reconfigureWithMissingFlowFile(frame::reloadDataDialog).toString());
		// Cancelling keeps the same explorer and its three-region matrix.
		assertSame(explorer, frame.flowMapControl);
		assertEquals(3, frame.flowMapControl.getFlowMap().getRegionFlowMatrix().length);
		frame.dispose();
	}
}
