package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.data.DataListener;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.map.Layer;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.mvflowmapping.InteractionAnalysisFrame;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_NET;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_FE;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

/**
 * Multivariate arrow-graph program: loads the shapes, their attribute .csv (all numeric, the
 * second column the population), the flows and the multivariate flow files as TestArrowGraph
 * does, through the load dialog of the multivariate flow frames (InteractionAnalysisFrame). The
 * ArrowGraphExplorer_MV classifies the units by an attribute; the classes are the regions of the
 * flow map, the measure matrix and the tables, and the classification map shows them over the
 * regions of the region file.
 */
@SuppressWarnings("serial")
public class TestArrowGraph_MV extends InteractionAnalysisFrame {

	public ArrowGraphExplorer_MV flowMapControl = new ArrowGraphExplorer_MV();
	public OrderedMeasureMatrix measureMatrix = new OrderedMeasureMatrix(this);
	private MeasureTable[] measureTables = { new MeasureTable(this, FLOWLAYER),
			new MeasureTable(this, UNITLAYER), new MeasureTable(this, REGLAYER) };

	// the regions of the region file (last level), shown under the classes
	private int[] regionalization;
	private JInternalFrame classMapFrame;

	/**
	 * Opens the load dialog; the program starts once the files are loaded.
	 */
	public TestArrowGraph_MV() {
		super(false);
		openProject();
	}

	protected void setExplorerData() {
		regionalization = new int[shps.length];
		for (int i = 0; i < shps.length; i++)
			regionalization[i] = regResults[i][regResults[0].length - 1];

		// every column of the shape .csv, indexed [attribute][unit]
		String[] attNames = shpCSV.getDataSetByInstances().getAttNames();
		float[][] attributes = new float[attNames.length][shpCSV.rowCount];
		for (int i = 0; i < shpCSV.rowCount; i++)
			for (int j = 0; j < attNames.length; j++)
				attributes[j][i] = Float.parseFloat(shpCSV.values[i][j]);

		flowMapControl.setData(flowTable, shps, attributes, attNames, this);
		showClassFlows();
		if (!noFlwMVdata)
			flowMapControl.setDefaultMVDataPaths(multiFNames);
	}

	/**
	 * Builds the flow map between the classes the explorer made, as somregion.RegionExplorer_MV
	 * builds its own, and takes the classes as the regions.
	 */
	private void showClassFlows() {
		int[][] classes = flowMapControl.getCurRegResults();
		// the original flows, as RegionExplorer_MV shows them first
		ExpectationSI ex = new ExpectationSI_RAW();
		MeasureSI ms = new MeasureSI_RAW();
		ex.setUnitShapes(shps);
		ex.setFlowData(flowTable, weights[POP]);
		ms.setData(ex);

		FlowMap flowMap = new FlowMap(ex, ms);
		flowMapControl.flowMap = flowMap;
		flowMapControl.curMeasureName = "Original Flow";
		flowMap.addLayerListener(flowMapControl);
		flowMapControl.addLayerControlListener(flowMap);
		flowMapControl.addLayerControlListener(flowMap.getMap());
		flowMap.getMap().addLayerControlListener(flowMapControl);
		flowMap.setUnitShapeFileName(getShapeFileName());
		flowMap.setAreaPop(hasArea, hasPop);
		flowMap.setData(shps, weights[AREA], weights[POP], shapeNames, flowTable, classes, ex, ms);

		regResults = classes;
		regNum = new int[] { flowMapControl.getCurRegionCount() };
		// the level names the matrix lists, as RegionExplorer_MV names them
		flowMapControl.reg = new String[] { regNum[0] + " regs" };
		// the measure matrix of the classes, with the measure of the flow map
		flowMapControl.updateOrderedIDs(0, false);
	}

	/**
	 * After a new classification the flow map, the multivariate flows, the unit and region data
	 * and the classification map are made again.
	 */
	protected void explorerChanged() {
		if (regResults == flowMapControl.getCurRegResults())
			return;
		showClassFlows();
		if (!noFlwMVdata)
			flowMapControl.setDefaultMVDataPaths(multiFNames);
		regionsChanged();
		showClassificationMap();
	}

	/**
	 * The classification map of TestArrowGraph: the units coloured by class, over the regions.
	 */
	protected void addViews() {
		classMapFrame = new JInternalFrame("Classification Map", true, false, true, true);
		classMapFrame.setBounds(720, 570, 450, 330);
		desktop.add(classMapFrame);
		showClassificationMap();
	}

	private void showClassificationMap() {
		ExpectationSI ex = new ExpectationSI_NET();
		MeasureSI ms = new MeasureSI_FE();
		ex.setUnitShapes(shps);
		ex.setFlowData(flowTable, weights[POP]);
		ms.setData(ex);
		ClassificationMap classMap = new ClassificationMap(ex, ms);
		classMap.setUnitShapeFileName(getShapeFileName());
		classMap.setData(shps, flowMapControl.getClassifiedData(),
				Integer.valueOf(flowMapControl.getSelectedNumberOfClasses()), regionalization);
		classMapFrame.setContentPane(new JScrollPane(classMap));
		classMapFrame.validate();
		classMapFrame.setVisible(true);
	}

	protected void newExplorer() {
		flowMapControl = new ArrowGraphExplorer_MV();
	}

	protected FlowMap explorerFlowMap() {
		return flowMapControl.getFlowMap();
	}

	protected JPanel explorerPane(int layer) {
		if (layer == FLOWLAYER)
			return flowMapControl.getFlwControlMsgPane();
		return layer == UNITLAYER ? flowMapControl.getUnitControlMsgPane()
				: flowMapControl.getRegControlMsgPane();
	}

	protected void addExplorerListeners(ChangeListener measureChange, DataListener dataChange,
			MatrixListener levelChange) {
		flowMapControl.addChangeListener(measureChange);
		flowMapControl.addDataListener(dataChange);
		flowMapControl.addMatrixListener(levelChange);
	}

	// the flows the map shows, in the order of its flow layer
	protected int[][] explorerOrgDestPair() {
		return flowMapControl.getFlowMap().getOrgDestPairs();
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

	protected JComponent matrix() {
		return measureMatrix;
	}

	protected void newTable(int layer) {
		measureTables[layer] = new MeasureTable(this, layer);
	}

	protected JComponent table(int layer) {
		return measureTables[layer];
	}

	protected void setTableData(int layer) {
		measureTables[layer].setDataValues();
	}

	protected void linkTable(int layer, Layer l, boolean add) {
		if (add)
			measureTables[layer].addSelectionListener(l);
		else
			measureTables[layer].removeSelectionListener(l);
	}

	// no menu
	protected JMenuBar installMenu() {
		setJMenuBar(null);
		return null;
	}

	public static void main(String[] args) {
		TestArrowGraph_MV test = new TestArrowGraph_MV();
		test.setDefaultCloseOperation(test.closeListenerAdded ? JFrame.DO_NOTHING_ON_CLOSE : JFrame.EXIT_ON_CLOSE);
		test.setSize(1180, 910);
		test.setVisible(true);
	}
}
