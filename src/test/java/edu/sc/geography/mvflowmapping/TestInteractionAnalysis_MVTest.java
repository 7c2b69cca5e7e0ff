package edu.sc.geography.mvflowmapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The multivariate flow-mapping program starts, loads a project through its load dialog, and
 * its views then hold the regions, flows and variables of the data.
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
		}, project, messages);
		try {
			assertEquals("[]", messages.toString());
			// the last level of regions.csv: {1,2} {3} {4}
			float[][] regionFlows = frame.flowMapControl.getFlowMap().getRegionFlowMatrix();
			assertEquals(3, regionFlows.length);
			int f = LoadDialogDriver.flow(1, 3) + LoadDialogDriver.flow(2, 3);
			assertEquals(f, regionFlows[0][1], 1e-3);
			// the unit layer holds the attributes of the units, the flow layer the variables
			assertEquals(4, frame.getMvDataInstanceses(TestInteractionAnalysis_MV.UNITLAYER).getInstSize());
			assertEquals(3, frame.getMvDataInstanceses(TestInteractionAnalysis_MV.REGLAYER).getInstSize());
			List<String> flowVars = Arrays.asList(frame.getMvDataInstanceses(TestInteractionAnalysis_MV.FLOWLAYER).getAttNames());
			assertTrue(flowVars.toString(), flowVars.contains("YOUNG") && flowVars.contains("VOL"));
			assertEquals(4, ((MeasureTable) frame.table(TestInteractionAnalysis_MV.UNITLAYER)).fullDataTable.getRowCount());
			assertTrue(frame.getMapFrame().isVisible());
			assertEquals(frame.flowMapControl.getMap(), frame.map);
		} finally {
			frame.dispose();
		}
	}
}
