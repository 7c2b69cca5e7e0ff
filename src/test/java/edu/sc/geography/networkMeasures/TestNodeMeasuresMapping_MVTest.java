/*
 * Loads the multivariate explorer through LoadDialogDriver.open with the project that
 * LoadDialogDriver writes, collecting the dialog's messages in messages. Tests then check the
 * layers and variable names, the instance counts per layer, node measures added on the event
 * thread at region and unit level, and a PCP selection reaching the map. Further tests cover the
 * matrix level box, the table's Back history, the matrix and table mains, a project with two
 * first-level regions, and a reconfigure that stops. Private fields such as pcps and measureTables
 * are read by reflection through the shared get.
 */
package edu.sc.geography.networkMeasures;

import static edu.sc.geography.networkMeasures.NodeMeasureMappingProgramsTest.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static edu.sc.geography.mvflowmapping.LoadDialogDriver.find;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.mvflowmapping.LoadDialogDriver;
import edu.sc.geography.vis.hd.HDClusterViewer_New;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The multivariate flow and node-measure explorer loaded through its own dialog (project of
 * LoadDialogDriver: units 1..4, regions {1,2}{3}{4} at the last level, YOUNG = 10 i + j - 5):
 * layers and views hold the data, node measures at region level, and a selection on the unit PCP
 * reaches the map; the matrix and table harness mains show the loaded data.
 */
public class TestNodeMeasuresMapping_MVTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Receives the messages the driver collects while loading.
	 */
	private final List<String> messages = new ArrayList<String>();

	@After
	public void dispose() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void explorerViewsAndRegionMeasures() throws Exception {
		File project = LoadDialogDriver.writeData(tmp.getRoot());
		final TestNodeMeasuresMapping_MV f = LoadDialogDriver.open(new Callable<TestNodeMeasuresMapping_MV>() {
			public TestNodeMeasuresMapping_MV call() {
				TestNodeMeasuresMapping_MV f = new TestNodeMeasuresMapping_MV();
				f.setSize(1180, 910);
				f.setVisible(true);
				return f;
			}
		}, project, null, messages);
		final RegionExplorer_MV re = f.flowMapControl;
		assertTrue(re.getUnitLayer() != null && re.getRegionLayer() != null && re.getFlowLayer() != null);
		assertEquals(Arrays.asList("YOUNG", "OLD", "VOL"), Arrays.asList(re.getVarNames()));
		assertEquals(4, f.getMvDataInstanceses(TestNodeMeasuresMapping_MV.UNITLAYER).getInstSize());
		// Four units and three regions at the last level: {1,2}, {3} and {4}.
		assertEquals(3, f.getMvDataInstanceses(TestNodeMeasuresMapping_MV.REGLAYER).getInstSize());
		assertTrue(f.getDataFrame().isVisible());

		// "Get Measure" on the Region tab with YOUNG, In-flow and NetMigRate
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Arguments: layer, variable indices {0} (YOUNG), measure codes, current level,
				// true. The two measures are appended as the last two attributes, In-flow at n - 2
				// and NetMigRate at n - 1.
				f.addNetworkMeasureAtUnitAndRegLayer(TestNodeMeasuresMapping_MV.REGLAYER, new int[] { 0 },
						new int[] { RegionExplorer_MV.INFLOW, RegionExplorer_MV.NETMIGRATE }, re.getCurrentLevel(), true);
			}
		});
		DataSetByInstances reg = f.getMvDataInstanceses(TestNodeMeasuresMapping_MV.REGLAYER);
		int n = reg.getAttNames().length;
		assertEquals("YOUNG: NetMigRate", reg.getAttNames()[n - 1]);
		// region {1,2}: YOUNG in 26 + 27 + 36 + 37, out 8 + 9 + 18 + 19, per 1000 of 3000 people
		assertEquals(126, reg.getInstance(0).getOriginalElementValue(n - 2), 1e-3);
		// Out-flow is 8 + 9 + 18 + 19 = 54, so (126 - 54) / 3000 * 1000 = 24.
		assertEquals(24, reg.getInstance(0).getOriginalElementValue(n - 1), 1e-3);

		// pcps holds one PCP per layer, indexed by the layer constant.
		HDClusterViewer_New unitPcp = ((HDClusterViewer_New[]) get(f, "pcps"))[TestNodeMeasuresMapping_MV.UNITLAYER];
		SelectionEvent e = new SelectionEvent(unitPcp, new int[] { 1, 3 });
		for (SelectionListener l : unitPcp.getListeners(SelectionListener.class))
			l.selectionChanged(e);
		// The map's selection is read at the index of its unit layer.
		assertArrayEquals(new int[] { 1, 3 }, re.getMap().getSelection()[re.flowMap.getUnitLayerId()]);
	}

	@Test
	public void matrixKeepsTheLevelChosenInItsLevelBox() throws Exception {
		final TestNodeMeasuresMapping_MV f = load();
		// the box is rebuilt with the regrouped matrix: it shows the chosen level, not the first
		SwingUtilities.invokeAndWait(() -> f.measureMatrix.levelOptions.setSelectedIndex(1));
		assertEquals(1, f.measureMatrix.levelOptions.getSelectedIndex());
	}

	@Test
	public void tableBackRestoresTheSelectionBeforeANewOne() throws Exception {
		final TestNodeMeasuresMapping_MV f = load();
		final MeasureTable units = ((MeasureTable[]) get(f, "measureTables"))[TestNodeMeasuresMapping_MV.UNITLAYER];
		// units 0, 1, 2 submitted, Back (to 1), unit 3 submitted, Back: unit 1 again, not 0
		SwingUtilities.invokeAndWait(() -> {
			// -1 stands for a Back press; any other value submits that row.
			for (int row : new int[] { 0, 1, 2, -1, 3, -1 })
				if (row < 0) {
					find(units, AbstractButton.class, "Back").doClick();
				} else {
					units.fullDataTable.setRowSelectionInterval(row, row);
					find(units, AbstractButton.class, "Submit selection").doClick();
				}
		});
		assertArrayEquals(new int[] { 1 }, units.fullDataTable.getSelectedRows());
	}

	/** the explorer loaded through its dialog, as in explorerViewsAndRegionMeasures */
	private TestNodeMeasuresMapping_MV load() throws Exception {
		return LoadDialogDriver.open(() -> {
			TestNodeMeasuresMapping_MV f = new TestNodeMeasuresMapping_MV();
			f.setSize(1180, 910);
			f.setVisible(true);
			return f;
		}, LoadDialogDriver.writeData(tmp.getRoot()), null, messages);
	}

	@Test
	public void matrixAndTableMainsShowTheLoadedData() throws Exception {
		File project = LoadDialogDriver.writeData(tmp.getRoot());
		// The harness mains are given to the driver, which checks that they show the data of the
		// project written here.
		LoadDialogDriver.assertMainsShowTheLoadedData(project, OrderedMeasureMatrix.class,
				() -> OrderedMeasureMatrix.main(null), () -> MeasureTable.main(null));
	}

	@Test
	public void loadsRegionsWithTwoFirstLevelRegions() throws Exception {
		TestNodeMeasuresMapping_MV frame = LoadDialogDriver.openTwoRegionFirstLevel(tmp.getRoot(),
				TestNodeMeasuresMapping_MV::new);
		// The two first-level regions give four instances on the region layer.
		assertEquals(4, frame.getMvDataInstanceses(TestNodeMeasuresMapping_MV.REGLAYER).getInstSize());
		frame.dispose();
	}

	@Test
	public void loadsUnitsWithATextFieldAndKeepsTheAnalysisWhenAReconfigureStops() throws Exception {
		final TestNodeMeasuresMapping_MV f = LoadDialogDriver.open(TestNodeMeasuresMapping_MV::new,
				LoadDialogDriver.writeDataWithTextFieldAndUnknownUnit(tmp.getRoot()), null, messages);
		// the unit layer starts with POP per AREA
		DataInstancesToDataEntries unit = f.getInstancesToEntries(TestNodeMeasuresMapping_MV.UNITLAYER);
		int pop = unit.getSelectedDimensions()[0];
		// The normalizing attribute is read at getAllNorVarIdx()[pop] - 1 of allOrigAttNames.
		assertEquals("POP/AREA", unit.allOrigAttNames[pop] + "/" + unit.allOrigAttNames[unit.getAllNorVarIdx()[pop] - 1]);
		// YOUNG In-flow of unit 1 leaves out the row from unit 9
		SwingUtilities.invokeAndWait(() -> f.addNetworkMeasureAtUnitAndRegLayer(TestNodeMeasuresMapping_MV.UNITLAYER,
				new int[] { 0 }, new int[] { RegionExplorer_MV.INFLOW }, f.flowMapControl.getCurrentLevel(), true));
		DataSetByInstances u = f.getMvDataInstanceses(TestNodeMeasuresMapping_MV.UNITLAYER);
		// 16 + 26 + 36 = 78; the flow row from unit 9 is not counted.
		assertEquals(16 + 26 + 36, u.getInstance(0).getOriginalElementValue(u.getAttNames().length - 1), 1e-3);

		RegionExplorer_MV explorer = f.flowMapControl;
		assertEquals("[Please choose a flows file! ]",
				LoadDialogDriver.reconfigureWithMissingFlowFile(f::reloadDataDialog).toString());
		// After the reconfigure stops, the frame still holds the same explorer.
		assertSame(explorer, f.flowMapControl);
	}
}
