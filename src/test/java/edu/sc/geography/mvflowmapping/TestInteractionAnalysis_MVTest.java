package edu.sc.geography.mvflowmapping;

import static org.junit.Assert.assertEquals;

import edu.sc.geography.data.DataSetByInstances;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
		TestInteractionAnalysis_MV frame = LoadDialogDriver.open(new Callable<TestInteractionAnalysis_MV>() {
			public TestInteractionAnalysis_MV call() {
				return new TestInteractionAnalysis_MV();
			}
		}, project, "trajectories.csv", messages);
		try {
			assertEquals("[]", messages.toString());
			// the map shows the last level of regions.csv: {1,2} {3} {4}
			float[][] regionFlows = frame.flowMapControl.getFlowMap().getRegionFlowMatrix();
			assertEquals(3, regionFlows.length);
			assertEquals(LoadDialogDriver.flow(1, 3) + LoadDialogDriver.flow(2, 3), regionFlows[0][1], 1e-3);
			DataSetByInstances flows = frame.getMvDataInstanceses(TestInteractionAnalysis_MV.FLOWLAYER);
			assertEquals(3 * 2, flows.getInstSize());
			LoadDialogDriver.assertFlowsCarryVariables(flows);
			assertEquals(4, frame.getMvDataInstanceses(TestInteractionAnalysis_MV.UNITLAYER).getInstSize());
			assertEquals(3, frame.getMvDataInstanceses(TestInteractionAnalysis_MV.REGLAYER).getInstSize());
			assertEquals(2, ((MeasureTable) frame.table(TestInteractionAnalysis_MV.TRAJECTORY)).fullDataTable.getRowCount());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void opensRegionsWithTwoFirstLevelRegions() throws Exception {
		TestInteractionAnalysis_MV frame = LoadDialogDriver.openTwoRegionFirstLevel(tmp.getRoot(),
				TestInteractionAnalysis_MV::new);
		assertEquals(4, frame.getMvDataInstanceses(TestInteractionAnalysis_MV.REGLAYER).getInstSize());
		frame.dispose();
	}

	@Test
	public void matrixAndTableMainsShowTheLoadedData() throws Exception {
		LoadDialogDriver.assertMainsShowTheLoadedData(LoadDialogDriver.writeData(tmp.getRoot()),
				OrderedMeasureMatrix.class, () -> OrderedMeasureMatrix.main(null), () -> MeasureTable.main(null));
	}
}
