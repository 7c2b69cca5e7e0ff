package edu.sc.geography.migrationAnalysis.ArrowGraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.mvflowmapping.LoadDialogDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The multivariate arrow-graph program starts, loads a project through its load dialog, and the
 * classes of INCOME (the fourth column of units.csv) become the regions of its flow map, flow
 * data, measure matrix and tables.
 */
public class TestArrowGraph_MVTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void classesBecomeTheRegionsOfTheViews() throws Exception {
		File project = LoadDialogDriver.writeData(tmp.getRoot());
		List<String> messages = new ArrayList<String>();
		TestArrowGraph_MV frame = LoadDialogDriver.open(new Callable<TestArrowGraph_MV>() {
			public TestArrowGraph_MV call() {
				return new TestArrowGraph_MV();
			}
		}, project, null, messages);
		try {
			assertEquals("[]", messages.toString());
			// four distinct incomes, at most six classes: one class per unit, in income order
			int[] classes = frame.flowMapControl.getClassifiedData();
			assertTrue(classes[0] < classes[1] && classes[1] < classes[2] && classes[2] < classes[3]);
			float[][] classFlows = frame.flowMapControl.getFlowMap().getRegionFlowMatrix();
			assertEquals(LoadDialogDriver.flow(2, 3), classFlows[classes[1]][classes[2]], 1e-3);
			assertEquals(4 * 3, frame.getMvDataInstanceses(TestArrowGraph_MV.FLOWLAYER).getInstSize());
			LoadDialogDriver.assertFlowsCarryVariables(frame.getMvDataInstanceses(TestArrowGraph_MV.FLOWLAYER));
			assertEquals(4, frame.getMvDataInstanceses(TestArrowGraph_MV.REGLAYER).getInstSize());
			assertEquals(frame.flowMapControl.getMap(), frame.map);
			// the region tab's variable list holds the variables: YOUNG, OLD (mv.csv) and VOL
			javax.swing.JList<?> varList = LoadDialogDriver.find(frame.flowMapControl.getRegControlMsgPane(),
					javax.swing.JList.class, null);
			assertEquals(3, varList.getModel().getSize());
			assertEquals("OLD", varList.getModel().getElementAt(1));
			// Get Measure of the region layer adds a node measure of the first variable to its data
			int vars = frame.getMvDataInstanceses(TestArrowGraph_MV.REGLAYER).getAttNames().length;
			javax.swing.SwingUtilities.invokeAndWait(() -> frame.addNetworkMeasureAtUnitAndRegLayer(
					TestArrowGraph_MV.REGLAYER, new int[] { 0 }, new int[] { 0 }, 0, true));
			assertEquals(vars + 1, frame.getMvDataInstanceses(TestArrowGraph_MV.REGLAYER).getAttNames().length);
			// one press of the unit tab's Get Measure classifies once
			int[] changes = new int[1];
			frame.flowMapControl.addChangeListener(e -> changes[0]++);
			javax.swing.SwingUtilities.invokeAndWait(() -> LoadDialogDriver.find(frame.flowMapControl.getUnitControlMsgPane(),
					javax.swing.JButton.class, "Get Measure").doClick());
			assertEquals(1, changes[0]);
			// choosing POP in the class attribute box gives each unit its own POP
			javax.swing.SwingUtilities.invokeAndWait(() -> LoadDialogDriver.find(frame.flowMapControl.getUnitControlMsgPane(),
					javax.swing.JComboBox.class, "ID").setSelectedIndex(1));
			assertArrayEquals(new double[] { 1000, 2000, 4000, 8000 }, frame.flowMapControl.hierarchyAttribute, 0);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void matrixAndTableMainsShowTheLoadedData() throws Exception {
		LoadDialogDriver.assertMainsShowTheLoadedData(LoadDialogDriver.writeData(tmp.getRoot()),
				OrderedMeasureMatrix.class, () -> OrderedMeasureMatrix.main(null), () -> MeasureTable.main(null));
	}
}
