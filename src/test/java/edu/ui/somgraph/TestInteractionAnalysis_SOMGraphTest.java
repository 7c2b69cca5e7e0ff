/*
 * The tests drive the SOM-graph program through LoadDialogDriver: they write a sample project,
 * open the frame by answering its load dialog, and check what the loaded data gives in the flow
 * map and in the flow, unit and region data. A third test runs the matrix and table mains on the
 * same sample data.
 */
package edu.ui.somgraph;

import static org.junit.Assert.assertEquals;

import edu.sc.geography.mvflowmapping.LoadDialogDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SOM-graph flow program starts, loads a project through its load dialog, and its explorer,
 * flow and unit data then hold the regions, flows and variables of the data.
 */
public class TestInteractionAnalysis_SOMGraphTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsProjectIntoLinkedViews() throws Exception {
		File project = LoadDialogDriver.writeData(tmp.getRoot());
		// Collects the messages shown while loading; an empty list means the load finished without
		// one.
		List<String> messages = new ArrayList<String>();
		TestInteractionAnalysis_SOMGraph frame = LoadDialogDriver.open(new Callable<TestInteractionAnalysis_SOMGraph>() {
			public TestInteractionAnalysis_SOMGraph call() {
				return new TestInteractionAnalysis_SOMGraph();
			}
		}, project, null, messages);
		// The finally block disposes of the frame even when an assertion fails, so the window does
		// not stay open into later tests.
		try {
			assertEquals("[]", messages.toString());
			// the last level of regions.csv: {1,2} {3} {4}
			float[][] regionFlows = frame.flowMapControl.getFlowMap().getRegionFlowMatrix();
			// Region 0 holds units 1 and 2 and region 2 holds unit 4, so their region flow is the
			// sum of the two unit flows, compared within float tolerance.
			assertEquals(LoadDialogDriver.flow(1, 4) + LoadDialogDriver.flow(2, 4), regionFlows[0][2], 1e-3);
			assertEquals(3 * 2, frame.getMvDataInstanceses(TestInteractionAnalysis_SOMGraph.FLOWLAYER).getInstSize());
			LoadDialogDriver.assertFlowsCarryVariables(frame.getMvDataInstanceses(TestInteractionAnalysis_SOMGraph.FLOWLAYER));
			assertEquals(4, frame.getMvDataInstanceses(TestInteractionAnalysis_SOMGraph.UNITLAYER).getInstSize());
			// The frame and the flow map control must use the same map object.
			assertEquals(frame.flowMapControl.getMap(), frame.map);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void opensRegionsWithTwoFirstLevelRegions() throws Exception {
		// The driver writes data whose first level has two regions and opens the frame on it.
		TestInteractionAnalysis_SOMGraph frame = LoadDialogDriver.openTwoRegionFirstLevel(tmp.getRoot(),
				TestInteractionAnalysis_SOMGraph::new);
		assertEquals(4, frame.getMvDataInstanceses(TestInteractionAnalysis_SOMGraph.REGLAYER).getInstSize());
		frame.dispose();
	}

	@Test
	public void matrixAndTableMainsShowTheLoadedData() throws Exception {
		LoadDialogDriver.assertMainsShowTheLoadedData(LoadDialogDriver.writeData(tmp.getRoot()),
				OrderedMeasureMatrixSOMGraph.class, () -> OrderedMeasureMatrixSOMGraph.main(null),
				() -> MeasureTableSOMGraph.main(null));
	}
}
