package edu.sc.geography.networkMeasures;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataEvent;
import edu.sc.geography.data.DataListener;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.dimension.MatrixEvent;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.dimension.hypertree.SubspaceChooserEvent;
import edu.sc.geography.dimension.hypertree.SubspaceChooserListener;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * Node measures mapping window that connects the flow, unit and region layers
 * with their classifications, SOM views and parallel coordinate plots.
 */
@SuppressWarnings("serial")
public class TestNodeMeasuresMapping_MV extends JFrame implements
		ListSelectionListener, Runnable {


	
	public RegionExplorer_MV flowMapControl = new RegionExplorer_MV();
	
	public Map map = null;

	public OrderedMeasureMatrix measureMatrix = new OrderedMeasureMatrix(this);
	
	
	// indices for the layer arrays
	public static int FLOWLAYER = 0;
	public static int UNITLAYER = 1;
	public static int REGLAYER = 2;
	
	/**
	 * Each per-layer array holds exactly three entries, in the order FLOWLAYER, UNITLAYER,
	 * REGLAYER. Those index constants must stay 0, 1 and 2.
	 */
	private CoordinationManagerGUI[] cms = { new CoordinationManagerGUI(),
			new CoordinationManagerGUI(), new CoordinationManagerGUI() };

	private SomUmat[] somumats = { new SomUmat(), new SomUmat(), new SomUmat() };

	private SomVis[] somvises = { new SomVis(), new SomVis(), new SomVis() };

	private HDClusterViewer_New[] pcps = { new HDClusterViewer_New(),
			new HDClusterViewer_New(), new HDClusterViewer_New() };

	private ClassificationUI[] uvclassifications = { new ClassificationUI(),
			new ClassificationUI(), new ClassificationUI() };

	private DataPreprocessing[] selVariableses = { new DataPreprocessing(),
			new DataPreprocessing(), new DataPreprocessing() };

	/**
	 * Each table is bound to its layer index when the frame is built. The static index fields are
	 * already set by then.
	 */
	private MeasureTable[] measureTables = { new MeasureTable(this, FLOWLAYER),
			new MeasureTable(this, UNITLAYER), new MeasureTable(this, REGLAYER) };
	
	// region hierarchy results of the current level
	private int[][] regResults = null;
	
	// multivariate attribute table of the selected region hierarchy level
	protected float[][] mvFlowAggreTable = null;
	
	private String [] flwVarnames = null;
	
	private String[] selectedFlwVarNames = null;
	
	/**
	 * The array stores the field values as they are at construction, so a later assignment to
	 * flwVarnames does not reach varNames[FLOWLAYER]; that slot has to be set directly, as
	 * matrixDataChanged does.
	 */
	private String [][] varNames = {flwVarnames, nonGraphtAttNames, nonGraphtAttNames}; 
	/**
	 * The array keeps the values the fields held at construction. Reassigning selectedFlwVarNames
	 * leaves selectedVarNames[FLOWLAYER] unchanged, which is why the flow classification listener
	 * reads selectedFlwVarNames directly.
	 */
	private String [][] selectedVarNames = {selectedFlwVarNames,selectedIUnitVarNames,selectedRegVarNames};

	Layer unitLayer;
	Layer regLayer;
	
	/**
	 * A null row means no variable subset has been chosen for that layer. matrixDataChanged then
	 * refreshes the table instead of reapplying a selection.
	 */
	private int [][] selVarIndex = new int [3][];
	
	/**
	 * matrixDataChanged reads this together with nmlzer_AllVar whenever selVarIndex[layer] is
	 * non-null, so both must be filled for that layer by then.
	 */
	private float [][] wt_AllVar;
	
	private int [][] nmlzer_AllVar;
	
	// if there is no flow data, it is ignored
	public boolean noFlwMVdata = false;
	
	/**
	 * Add all listeners for pcp and som
	 */
	private void setConnections() {

		// pcp variable selection listeners
		selVariableses[FLOWLAYER]
				.addSubspaceChooserListener(new SubspaceChooserListener() {

					// Only a completed selection triggers an update; building a subspace does not.
					public void subspaceConstructed(SubspaceChooserEvent e) {
					}

					public void subspaceSelected(SubspaceChooserEvent e) {
						variableSelected(FLOWLAYER);

					}
				});
		selVariableses[UNITLAYER]
				.addSubspaceChooserListener(new SubspaceChooserListener() {

					public void subspaceConstructed(SubspaceChooserEvent e) {
					}

					public void subspaceSelected(SubspaceChooserEvent e) {
						variableSelected(UNITLAYER);

					}
				});
		selVariableses[REGLAYER]
				.addSubspaceChooserListener(new SubspaceChooserListener() {
					
					public void subspaceConstructed(SubspaceChooserEvent e) {
					}

					public void subspaceSelected(SubspaceChooserEvent e) {
						variableSelected(REGLAYER);

					}
				});
		// variable weight listeners
		getInstancesToEntries(FLOWLAYER).addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						variableWeightsConfigured(FLOWLAYER);
					}

				});
		getInstancesToEntries(UNITLAYER).addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						variableWeightsConfigured(UNITLAYER);
					}

				});
		getInstancesToEntries(REGLAYER).addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						variableWeightsConfigured(REGLAYER);
					}

				});
		// classification listeners
		uvclassifications[FLOWLAYER].addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Attribute names come from the weight entries first, then from the selected
				// names, and last from a placeholder made of two copies of one name.
				if(getInstancesToEntriesFlw().getAttNames() == null){
					if(selectedFlwVarNames == null){
						pcps[FLOWLAYER].setAttributeNames(new String[] { "Flow Measure","Flow Measure" });
					}else{
						pcps[FLOWLAYER].setAttributeNames(selectedFlwVarNames);
					}
				}else{
					pcps[FLOWLAYER].setAttributeNames(getInstancesToEntriesFlw().getAttNames());
				}
				// The names are set before the cells, so the plot gets the new names before the
				// class cells arrive.
				pcps[FLOWLAYER].setCells(uvclassifications[FLOWLAYER].getClassCells());
				getPcpFrame().setVisible(true);
			}

		});
		uvclassifications[UNITLAYER].addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {

				if(getInstancesToEntries(UNITLAYER).getAttNames() == null){
					if(selectedVarNames[UNITLAYER] == null){
						pcps[UNITLAYER].setAttributeNames(new String[] { "Population Density","Population Density" });
					}else{
						pcps[UNITLAYER].setAttributeNames(selectedVarNames[UNITLAYER]);
					}
				}else{
					pcps[UNITLAYER]
							.setAttributeNames(getInstancesToEntries(UNITLAYER)
									.getAttNames());
				}
				pcps[UNITLAYER].setCells(uvclassifications[UNITLAYER]
						.getClassCells());
				getPcpFrame().setVisible(true);
			}

		});
		uvclassifications[REGLAYER].addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {

				if(getInstancesToEntries(REGLAYER).getAttNames() == null){
					if(selectedVarNames[REGLAYER] == null){
						pcps[REGLAYER].setAttributeNames(new String[] { "Population Density","Population Density" });
					}else{
						pcps[REGLAYER].setAttributeNames(selectedVarNames[REGLAYER]);
					}
				}else{
					pcps[REGLAYER]
							.setAttributeNames(getInstancesToEntries(REGLAYER)
									.getAttNames());
				}
				pcps[REGLAYER].setCells(uvclassifications[REGLAYER]
						.getClassCells());
				getPcpFrame().setVisible(true);
			}

		});
		// som listeners
		somumats[FLOWLAYER].addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {

				getSomFrame().setVisible(true);
				somvises[FLOWLAYER].setSomUmat(somumats[FLOWLAYER].getThis());
				setMVDisplayed(true);

			}
		});
		
		
		somumats[UNITLAYER].addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {

				getSomFrame().setVisible(true);
				somvises[UNITLAYER].setSomUmat(somumats[UNITLAYER].getThis());
				setMVDisplayed(true);
			}
		});
		somumats[REGLAYER].addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {

				getSomFrame().setVisible(true);
				somvises[REGLAYER].setSomUmat(somumats[REGLAYER].getThis());
				setMVDisplayed(true);
			}
		});
		somvises[FLOWLAYER].addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The names are updated even when there are no dense cells. The cells are replaced
				// only when the array is non-null and non-empty; otherwise the plot keeps its
				// previous cells.
				pcps[FLOWLAYER].setAttributeNames(somvises[FLOWLAYER]
						.getAttNames());
				
				if (somvises[FLOWLAYER].getDenseSOMCellsAsBasicCells() == null)
					return;
				if (somvises[FLOWLAYER].getDenseSOMCellsAsBasicCells().length == 0)
					return;
				pcps[FLOWLAYER].setCells(somvises[FLOWLAYER]
						.getDenseSOMCellsAsBasicCells());

				pcps[FLOWLAYER].setVisible(true);
			}

		});
		somvises[UNITLAYER].addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				pcps[UNITLAYER].setAttributeNames(somvises[UNITLAYER]
						.getAttNames());
				if (somvises[UNITLAYER].getDenseSOMCellsAsBasicCells() == null)
					return;
				if (somvises[UNITLAYER].getDenseSOMCellsAsBasicCells().length == 0)
					return;
				pcps[UNITLAYER].setCells(somvises[UNITLAYER]
						.getDenseSOMCellsAsBasicCells());
				pcps[UNITLAYER].setVisible(true);
			}

		});
		somvises[REGLAYER].addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				pcps[REGLAYER].setAttributeNames(somvises[REGLAYER]
						.getAttNames());
				if (somvises[REGLAYER].getDenseSOMCellsAsBasicCells() == null)
					return;
				if (somvises[REGLAYER].getDenseSOMCellsAsBasicCells().length == 0)
					return;
				pcps[REGLAYER].setCells(somvises[REGLAYER]
						.getDenseSOMCellsAsBasicCells());
				pcps[REGLAYER].setVisible(true);
			}

		});
		
		// unitLayer and regLayer stay null until this method runs.
		unitLayer = flowMapControl.getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);
		// Plot, SOM and unit layer share selections in both directions between plot and SOM.
		pcps[UNITLAYER].addSelectionListener(somvises[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(pcps[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(unitLayer);

		// selection listener between the measure table and the unit layer
		measureTables[UNITLAYER].addSelectionListener(unitLayer);
		
		regLayer = flowMapControl.getRegionLayer();
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);
		somvises[REGLAYER].addSelectionListener(pcps[REGLAYER]);
		somvises[REGLAYER].addSelectionListener(regLayer);
		
		// selection listener between the measure table and the region layer
		measureTables[REGLAYER].addSelectionListener(regLayer);
		
		flowMapControl.addChangeListener(new ChangeListener() {

			public void stateChanged(final ChangeEvent e) {
				updateFlowLayerMV(flowMapControl.getOrgDestPair(),flowMapControl.flowMap
								.getMeasureMatrix(),flowMapControl.curMeasureName);
				
				measureTables[FLOWLAYER].setDataValues();
			}

			
		});

		
		flowMapControl.addDataListener(new DataListener() {

			public void DataChangedEvent(DataEvent e) {
				// Only the flow and region tables are refreshed here; the unit table is not.
				setMVDisplayed(true);
				updateFlowLayerMV(flowMapControl.getOrgDestPair(),flowMapControl.flowMap
						.getMeasureMatrix(),flowMapControl.curMeasureName);
				
				measureTables[FLOWLAYER].setDataValues();
				// refresh the region table whenever the input data changes
				measureTables[REGLAYER].setDataValues();
			}

			// Only DataChangedEvent is handled; the ready event does nothing.
			public void DataReadyEvent(DataEvent e) {
			}
		});

		
		
		flowMapControl.addMatrixListener(new MatrixListener() {
			
			public void matrixDataChanged(MatrixEvent e) {
				// refresh the region attributes first
				updateRegionAttributes(flowMapControl.getCurrentLevel());
				
				// A stored selection is reapplied with its normalizers and weights so the region
				// views keep the chosen variables across level changes.
				if(selVarIndex[REGLAYER] != null){
					selVariableses[REGLAYER].subspaceChanged(selVarIndex[REGLAYER]);
					getInstancesToEntries(REGLAYER).weightsSet(
							nmlzer_AllVar[REGLAYER],
							wt_AllVar[REGLAYER],
							
							selVarIndex[REGLAYER]);
				}else{
					measureTables[REGLAYER].setDataValues();
				}
				
				// without flow data only the region attributes are needed
				if(noFlwMVdata){
					measureTables[FLOWLAYER].setDataValues();
					return;
				}
				
				// the rest updates the flow attributes
				regResults = flowMapControl.getCurRegResults();

				mvFlowAggreTable = flowMapControl.getMVAggreFlowData();
				
				
				flwVarnames = flowMapControl.getVarNames();
				
				// flwVarnames was just replaced, and varNames does not follow that field on its
				// own.
				varNames[FLOWLAYER] = flwVarnames;
				
				int regionCount = flowMapControl.getCurRegionCount();
				// The stored flow selection is reapplied only when this returns true and a
				// selection already exists.
				boolean varOK = setFlowLevelMVdata(regionCount,
						flowMapControl.getOrgDestPair(), mvFlowAggreTable,
						flowMapControl.flowMap.getMeasureMatrix(), flowMapControl.curMeasureName);

				
				if(varOK&&(selVarIndex[FLOWLAYER]!=null)){
					selVariableses[FLOWLAYER].subspaceChanged(selVarIndex[FLOWLAYER]);
					getInstancesToEntriesFlw().weightsSet(
							nmlzer_AllVar[FLOWLAYER],
							wt_AllVar[FLOWLAYER],
							selVarIndex[FLOWLAYER]);
				}
				
			}
		
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The program exits only when closeProject returns true.
				if (closeProject()) {
					System.out.println("Program terminated. ");
					System.exit(0);
				}
			}
		});

		
		// The map must be fetched before it is added to the flow coordination manager below.
		map = flowMapControl.getMap();

		// set up coordination manager
		cms[FLOWLAYER].addBean(measureTables[FLOWLAYER]);
		// Only the flow manager also coordinates the measure matrix and the map. The unit and
		// region managers link just their own SOM, plot and table.
		cms[FLOWLAYER].addBean(measureMatrix);
		cms[FLOWLAYER].addBean(somvises[FLOWLAYER]);
		cms[FLOWLAYER].addBean(pcps[FLOWLAYER]);
		cms[FLOWLAYER].addBean(map);
		cms[UNITLAYER].addBean(somvises[UNITLAYER]);
		cms[UNITLAYER].addBean(pcps[UNITLAYER]);
		cms[UNITLAYER].addBean(measureTables[UNITLAYER]);
		cms[REGLAYER].addBean(somvises[REGLAYER]);
		cms[REGLAYER].addBean(pcps[REGLAYER]);
		cms[REGLAYER].addBean(measureTables[REGLAYER]);
	}

}
