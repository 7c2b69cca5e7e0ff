/*
 * Fills in the explorer hooks of InteractionAnalysisFrame so that its shared load dialog and views
 * work with a RegionExplorer_MV_SOMGraph. Loaded data reaches the explorer through
 * setExplorerData, and the frame then reads the explorer's flow map, panes, measures, levels and
 * region pairs back through the explorer* methods. Tables, the matrix and the menu are built here
 * and linked to the map layers that the frame passes in.
 */
package edu.ui.somgraph;

import edu.sc.geography.data.DataListener;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.map.Layer;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.mvflowmapping.InteractionAnalysisFrame;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * The multivariate flow-mapping program of mvflowmapping.TestInteractionAnalysis_MV (same load
 * dialog and linked views, from their shared InteractionAnalysisFrame) with this package's
 * explorer (RegionExplorer_MV_SOMGraph), measure matrix, tables and menu.
 */
@SuppressWarnings("serial")
public class TestInteractionAnalysis_SOMGraph extends InteractionAnalysisFrame {

	/**
	 * newExplorer replaces this instance, and every hook reads the field when it is called, so
	 * after a replacement they all follow the new explorer.
	 */
	public RegionExplorer_MV_SOMGraph flowMapControl = new RegionExplorer_MV_SOMGraph();
	public OrderedMeasureMatrixSOMGraph measureMatrix = new OrderedMeasureMatrixSOMGraph(this);
	/**
	 * newTable, table, setTableData and linkTable index this array by the layer value they
	 * receive, so each layer constant must be a valid index whose slot holds the table built for
	 * that layer.
	 */
	private MeasureTableSOMGraph[] measureTables = { new MeasureTableSOMGraph(this, FLOWLAYER),
			new MeasureTableSOMGraph(this, UNITLAYER), new MeasureTableSOMGraph(this, REGLAYER),
			new MeasureTableSOMGraph(this, TRAJECTORY) };

	/**
	 * Opens the load dialog; the program starts once the files are loaded.
	 */
	public TestInteractionAnalysis_SOMGraph() {
		super(true);
		// Field initialisers have run by now, because they run once super returns, so hooks
		// triggered by loading find the explorer, matrix and tables already in place.
		openProject();
	}

	protected void setExplorerData() {
		flowMapControl.setData(regResults, regNum, flowTable, shps, weights, null, this);
		// the measure matrix of the regions, as networkMeasures.RegionExplorer_MV fills it on setData
		flowMapControl.updateOrderedIDs(flowMapControl.curMeasureIdx, false);
		// set flow MV data
		flowMapControl.setDefaultMVDataPaths(multiFNames);
		// The default MV file paths are set in either case, but the data is loaded from them only
		// when noFlwMVdata is false.
		if (!noFlwMVdata)
			flowMapControl.automaticMVDataload(regNum);
	}

	protected void newExplorer() {
		flowMapControl = new RegionExplorer_MV_SOMGraph();
	}

	protected FlowMap explorerFlowMap() {
		return flowMapControl.getFlowMap();
	}

	protected JPanel explorerPane(int layer) {
		if (layer == FLOWLAYER)
			return flowMapControl.getFlwControlMsgPane();
		// Any layer value other than FLOWLAYER and UNITLAYER falls through to the region pane.
		return layer == UNITLAYER ? flowMapControl.getUnitControlMsgPane()
				: flowMapControl.getRegControlMsgPane();
	}

	protected void addExplorerListeners(ChangeListener measureChange, DataListener dataChange,
			MatrixListener levelChange) {
		flowMapControl.addChangeListener(measureChange);
		flowMapControl.addDataListener(dataChange);
		flowMapControl.addMatrixListener(levelChange);
	}

	protected int[][] explorerOrgDestPair() {
		return flowMapControl.getOrgDestPair();
	}

	protected String explorerMeasureName() {
		return flowMapControl.curMeasureName;
	}

	protected int explorerCurrentLevel() {
		return flowMapControl.getCurrentLevel();
	}

	protected int[][] explorerRegResults() {
		return flowMapControl.getCurRegResults();
	}

	protected int explorerRegionCount() {
		return flowMapControl.getCurRegionCount();
	}

	protected float[][] explorerMVAggreFlowData() {
		return flowMapControl.getMVAggreFlowData();
	}

	protected String[] explorerVarNames() {
		return flowMapControl.getVarNames();
	}

	protected int[] explorerVarCounts() {
		return flowMapControl.getCommuVCntInMVfiles();
	}

	protected String[] explorerMeasureNames() {
		return flowMapControl.graphAttrbuteNames;
	}

	protected void updateExplorerInfo() {
		flowMapControl.updateInfo(true, true, true);
	}

	// the explorer keeps the row of each region pair (origin + regCount * destination)
	protected int flowRow(int o, int d, int regCount) {
		// For example, o = 2, d = 3 and regCount = 10 give the key 32; a pair the explorer does
		// not know returns -1.
		Integer row = flowMapControl.getPairToIdx().get(o + regCount * d);
		return row == null ? -1 : row;
	}

	protected JComponent matrix() {
		return measureMatrix;
	}

	protected void newTable(int layer) {
		measureTables[layer] = new MeasureTableSOMGraph(this, layer);
	}

	protected JComponent table(int layer) {
		return measureTables[layer];
	}

	protected void setTableData(int layer) {
		measureTables[layer].setDataValues(flowMapControl.getPairToIdx());
	}

	protected void linkTable(int layer, Layer l, boolean add) {
		if (add)
			measureTables[layer].addSelectionListener(l);
		else
			measureTables[layer].removeSelectionListener(l);
	}

	protected JMenuBar installMenu() {
		TestInteractionAnalysis_MVMenuSOMGraph menu = new TestInteractionAnalysis_MVMenuSOMGraph(this);
		// The full menu bar goes on this frame, and only the icon bar is returned to the caller.
		setJMenuBar(menu.getMenuBar());
		return menu.getIconMenuBar();
	}

	public static void main(String[] args) {
		TestInteractionAnalysis_SOMGraph test = new TestInteractionAnalysis_SOMGraph();
		// When a close listener was added, closing the window is left to that listener instead of
		// ending the program.
		test.setDefaultCloseOperation(test.closeListenerAdded ? JFrame.DO_NOTHING_ON_CLOSE : JFrame.EXIT_ON_CLOSE);
		test.setSize(1180, 910);
		test.invalidate();
		test.setVisible(true);
	}
}
