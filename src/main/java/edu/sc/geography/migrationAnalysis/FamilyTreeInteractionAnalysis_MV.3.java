package edu.sc.geography.migrationAnalysis;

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
import edu.sc.geography.somregion.TrjRegionExplorer;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * Frame that links four layers to the family-tree map. Each layer has its own variable chooser,
 * SOM, U-matrix, parallel-coordinate viewer, classification and coordination manager.
 */
public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener, Runnable {
    public TrjRegionExplorer familyTreeMapControl = new TrjRegionExplorer();
    public Map map;
	/**
	 * These indices select a layer's slot in every per-layer array below, so each array must hold
	 * exactly four entries in this order.
	 */
	public static int UNITFLOWLAYER = 0, REGFLOWLAYER = 1, UNITLAYER = 2, REGLAYER = 3;
	private CoordinationManagerGUI[] cms = new CoordinationManagerGUI[]{new CoordinationManagerGUI(), new CoordinationManagerGUI(), new CoordinationManagerGUI(), new CoordinationManagerGUI() };
	private SomUmat[] somumats = new SomUmat[]{ new SomUmat(), new SomUmat(), new SomUmat(), new SomUmat() };
	private SomVis[] somvises = new SomVis[]{ new SomVis(), new SomVis(), new SomVis(), new SomVis() };
	private HDClusterViewer_New[] pcps = new HDClusterViewer_New[]{ new HDClusterViewer_New(), new HDClusterViewer_New(), new HDClusterViewer_New(), new HDClusterViewer_New() };
	private ClassificationUI[] uvclassifications = new ClassificationUI[]{new ClassificationUI(), new ClassificationUI(), new ClassificationUI(), new ClassificationUI()};
    private DataPreprocessing[] selVariableses = new DataPreprocessing[]{ new DataPreprocessing(), new DataPreprocessing(), new DataPreprocessing(), new DataPreprocessing()};
    private int[][] regResults = null;
    protected float[][] mvFlowAggreTable = null;
    private String[] flwVarnames = null;
	/**
	 * Array entries copy the reference each field holds when the object is built. Assigning a new
	 * array to the field later does not change this table.
	 */
	private String[][] varNames = new String[][]{flwVarnames, flwVarnames,  nonGraphtAttNames, nonGraphtAttNames};
	private String[] selectedUnitFlwVarNames = null;
	private String[] selectedFlwVarNames = null;
	/**
	 * Entries hold whatever arrays these fields reference at construction. Reassigning a field
	 * afterwards does not update this table.
	 */
	private String[][] selectedVarNames = new String[][]{selectedUnitFlwVarNames, selectedFlwVarNames, selectedIUnitVarNames, selectedRegVarNames};
    private int[][] selVarIndex = new int[4][];
    public boolean noFlwMVdata = false;
    Layer unitLayer, regLayer;
    private float[][] wt_AllVar;
    private int[][] nmlzer_AllVar;

	/**
	 * Wires every per-layer component to its neighbours and to the map control. The anonymous
	 * listeners read fields such as map when an event fires, so those fields must be set before
	 * any event arrives.
	 */
	private void setConnections() {

        selVariableses[UNITFLOWLAYER].addSubspaceChooserListener(new SubspaceChooserListener() {

			public void subspaceConstructed(SubspaceChooserEvent e) {
			}

			public void subspaceSelected(SubspaceChooserEvent e) {
				variableSelected(UNITFLOWLAYER);
			}
        });
        
        selVariableses[REGFLOWLAYER].addSubspaceChooserListener(new SubspaceChooserListener() {

			public void subspaceConstructed(SubspaceChooserEvent e) {
			}

			public void subspaceSelected(SubspaceChooserEvent e) {
				variableSelected(REGFLOWLAYER);
			}
        });
        
        selVariableses[UNITLAYER].addSubspaceChooserListener(new SubspaceChooserListener() {

			public void subspaceConstructed(SubspaceChooserEvent e) {
			}

			public void subspaceSelected(SubspaceChooserEvent e) {
				variableSelected(UNITLAYER);
			}
        });
        
        selVariableses[REGLAYER].addSubspaceChooserListener(new SubspaceChooserListener() {

			public void subspaceConstructed(SubspaceChooserEvent e) {
			}

			public void subspaceSelected(SubspaceChooserEvent e) {
				variableSelected(REGLAYER);
			}
        });
        
        // For the two flow layers, the map layer is flagged for recolouring before the weights are
        // applied. The unit and region layers skip the flag.
        getInstancesToEntries(UNITFLOWLAYER).addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				map.setColorChangedLayer(familyTreeMapControl.familyTreeMap.unitFlowLayerID);
				variableWeightsConfigured(UNITFLOWLAYER);

			}
        });
        
        getInstancesToEntries(REGFLOWLAYER).addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				map.setColorChangedLayer(familyTreeMapControl.familyTreeMap.regFlowLayerID);
				variableWeightsConfigured(REGFLOWLAYER);
			}
        });

        getInstancesToEntries(UNITLAYER).addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				variableWeightsConfigured(UNITLAYER);
			}
        });
        
        getInstancesToEntries(REGLAYER).addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				variableWeightsConfigured(REGLAYER);
			}
        });


		uvclassifications[UNITFLOWLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				map.setColorChangedLayer(familyTreeMapControl.familyTreeMap.unitFlowLayerID);
				// Attribute names come from the weighted entries if available, then from the
				// selected variable names, and otherwise from a placeholder label repeated twice.
				if(getInstancesToEntries(UNITFLOWLAYER).getAttNames() == null) {
					if(selectedUnitFlwVarNames == null)
						pcps[UNITFLOWLAYER].setAttributeNames(new String[]{"Flow Measure", "Flow Measure"});
					else
						pcps[UNITFLOWLAYER].setAttributeNames(selectedUnitFlwVarNames);
				} else
					pcps[UNITFLOWLAYER].setAttributeNames(getInstancesToEntries(UNITFLOWLAYER).getAttNames());
				pcps[UNITFLOWLAYER].setCells(uvclassifications[UNITFLOWLAYER].getClassCells());
				getPcpFrame().setVisible(true);
			}
		});
		
		uvclassifications[REGFLOWLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				map.setColorChangedLayer(familyTreeMapControl.familyTreeMap.regFlowLayerID);
				// The region-flow layer reads its names from getInstancesToEntriesFlw(). That is
				// the same object the matrix listener applies weights to.
				if(getInstancesToEntriesFlw().getAttNames() == null) {
					if(selectedFlwVarNames == null)
						pcps[REGFLOWLAYER].setAttributeNames(new String[]{"Flow Measure", "Flow Measure"});
					else
						pcps[REGFLOWLAYER].setAttributeNames(selectedFlwVarNames);
				} else
					pcps[REGFLOWLAYER].setAttributeNames(getInstancesToEntriesFlw().getAttNames());
				pcps[REGFLOWLAYER].setCells(uvclassifications[REGFLOWLAYER].getClassCells());
				getPcpFrame().setVisible(true);
			}
		});

	
		uvclassifications[UNITLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if(getInstancesToEntries(UNITLAYER).getAttNames() == null) {
					if(selectedVarNames[UNITLAYER] == null)
						pcps[UNITLAYER].setAttributeNames(new String[]{"Population Density", "Population Density"});
					else
						pcps[UNITLAYER].setAttributeNames(selectedVarNames[UNITLAYER]);
				} else
					pcps[UNITLAYER].setAttributeNames(getInstancesToEntries(UNITLAYER).getAttNames());
				pcps[UNITLAYER].setCells(uvclassifications[UNITLAYER].getClassCells());
				getPcpFrame().setVisible(true);
			}
		});
		
		uvclassifications[REGLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if(getInstancesToEntries(REGLAYER).getAttNames() == null) {
					if(selectedVarNames[REGLAYER] == null)
						pcps[REGLAYER].setAttributeNames(new String[]{"Population Density", "Population Density"});
					else
						pcps[REGLAYER].setAttributeNames(selectedVarNames[REGLAYER]);
				} else
					pcps[REGLAYER].setAttributeNames(getInstancesToEntries(REGLAYER).getAttNames());
				pcps[REGLAYER].setCells(uvclassifications[REGLAYER].getClassCells());
				getPcpFrame().setVisible(true);
			}
		});

		// When a U-matrix changes, the SOM frame is shown first. The matching SomVis then receives
		// the new U-matrix.
		somumats[UNITFLOWLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				getSomFrame().setVisible(true);
				somvises[UNITFLOWLAYER].setSomUmat(somumats[UNITFLOWLAYER].getThis());
				setMVDisplayed(true);
				}
			});
	
		
		somumats[REGFLOWLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				getSomFrame().setVisible(true);
				somvises[REGFLOWLAYER].setSomUmat(somumats[REGFLOWLAYER].getThis());
				setMVDisplayed(true);
				}
			});
	
		somumats[UNITLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				getSomFrame().setVisible(true);
				somvises[UNITLAYER].setSomUmat(somumats[UNITLAYER].getThis());
				setMVDisplayed(true);
				}
			});
	
		somumats[REGLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				getSomFrame().setVisible(true);
				somvises[REGLAYER].setSomUmat(somumats[REGLAYER].getThis());
				setMVDisplayed(true);
				}
			});

		somvises[UNITFLOWLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				pcps[UNITFLOWLAYER].setAttributeNames(somvises[UNITFLOWLAYER].getAttNames());
				// Attribute names are updated even when there are no dense cells. The cells and
				// visibility change only for a non-empty result.
				if(somvises[UNITFLOWLAYER].getDenseSOMCellsAsBasicCells() == null)
					return;
				if(somvises[UNITFLOWLAYER].getDenseSOMCellsAsBasicCells().length == 0)
					return;
				pcps[UNITFLOWLAYER].setCells(somvises[UNITFLOWLAYER].getDenseSOMCellsAsBasicCells()); 
				pcps[UNITFLOWLAYER].setVisible(true);
				}
			});
	
		somvises[REGFLOWLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				pcps[REGFLOWLAYER].setAttributeNames(somvises[REGFLOWLAYER].getAttNames());
				if(somvises[REGFLOWLAYER].getDenseSOMCellsAsBasicCells() == null)
					return;
				if(somvises[REGFLOWLAYER].getDenseSOMCellsAsBasicCells().length == 0)
					return;
				pcps[REGFLOWLAYER].setCells(somvises[REGFLOWLAYER].getDenseSOMCellsAsBasicCells()); 
				pcps[REGFLOWLAYER].setVisible(true);
				}
			});
	
		somvises[UNITLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				pcps[UNITLAYER].setAttributeNames(somvises[UNITLAYER].getAttNames());
				if(somvises[UNITLAYER].getDenseSOMCellsAsBasicCells() == null)
					return;
				if(somvises[UNITLAYER].getDenseSOMCellsAsBasicCells().length == 0)
					return;
				pcps[UNITLAYER].setCells(somvises[UNITLAYER].getDenseSOMCellsAsBasicCells()); 
				pcps[UNITLAYER].setVisible(true);
				}
			});
	
		somvises[REGLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				pcps[REGLAYER].setAttributeNames(somvises[REGLAYER].getAttNames());
				if(somvises[REGLAYER].getDenseSOMCellsAsBasicCells() == null)
					return;
				if(somvises[REGLAYER].getDenseSOMCellsAsBasicCells().length == 0)
					return;
				pcps[REGLAYER].setCells(somvises[REGLAYER].getDenseSOMCellsAsBasicCells()); 
				pcps[REGLAYER].setVisible(true);
				}
			});

		// The unit PCP and SOM view select in each other. In the region layer, only the SOM view
		// forwards selections to the PCP.
		unitLayer = familyTreeMapControl.getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);		
		pcps[UNITLAYER].addSelectionListener(somvises[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(pcps[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(unitLayer);
		measureTables[UNITLAYER].addSelectionListener(unitLayer);

		regLayer = familyTreeMapControl.getRegionLayer();
	
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);		
		somvises[REGLAYER].addSelectionListener(pcps[REGLAYER]);
		somvises[REGLAYER].addSelectionListener(regLayer);
		measureTables[REGLAYER].addSelectionListener(regLayer);

		// The flow data is rebuilt from the current origin-destination pair before the region-flow
		// table refreshes, so the table shows the new values.
		familyTreeMapControl.addChangeListener(new ChangeListener(){
        	public void stateChanged(ChangeEvent e) {
	        	
	        	updateFlowLayerMV(
	        			familyTreeMapControl.getOrgDestPair(), 
	        			familyTreeMapControl.familyTreeMap.getRegionMeasureMatrix(),
	        			familyTreeMapControl.curMeasureName);
	        	measureTables[REGFLOWLAYER].setDataValues();
        }});
		
        // Unlike a plain change event, a data change also marks the multivariate view as shown and
        // refreshes the region table.
        familyTreeMapControl.addDataListener(new DataListener(){
			public void DataChangedEvent(DataEvent e) {
	        	setMVDisplayed(true);
	        	updateFlowLayerMV(
	        			familyTreeMapControl.getOrgDestPair(), 
	        			familyTreeMapControl.familyTreeMap.getRegionMeasureMatrix(),
	        			familyTreeMapControl.curMeasureName);
	        	measureTables[REGFLOWLAYER].setDataValues();
	        	measureTables[REGLAYER].setDataValues();
	        
			}

			public void DataReadyEvent(DataEvent e) {
				
			}
        
        });
        
        familyTreeMapControl.addMatrixListener(new MatrixListener() {


			// Region attributes are rebuilt for the current level first, so the stored subspace
			// and weights are reapplied to fresh data. With no stored subspace, only the table is
			// refreshed.
			public void matrixDataChanged(MatrixEvent e) {
	        	updateRegionAttributes(familyTreeMapControl.getCurrentLevel());
	        	if(selVarIndex[REGLAYER] != null) {
	        		selVariableses[REGLAYER].subspaceChanged(selVarIndex[REGLAYER]);
	        		// The weight and normaliser arrays are read without a null check. They must be
	        		// filled for any layer whose selVarIndex is set.
	        		getInstancesToEntries(REGLAYER).weightsSet(nmlzer_AllVar[REGLAYER], wt_AllVar[REGLAYER], selVarIndex[REGLAYER]);
	        	}
	        	else
		        	measureTables[REGLAYER].setDataValues();

	        	// Without multivariate flow data, only the flow table refreshes. The cached region
	        	// results and aggregate table are left as they were.
	        	if(noFlwMVdata) {
		        	measureTables[REGFLOWLAYER].setDataValues();
	        		return;
	        	}
	        	regResults = familyTreeMapControl.getCurRegResults();
	    		mvFlowAggreTable = familyTreeMapControl.getMVAggreFlowData();
	    		// The chained assignment makes the table entry and the field refer to the same new
	    		// array.
	    		varNames[REGFLOWLAYER] = flwVarnames = familyTreeMapControl.getVarNames();
	    		int regionCount = familyTreeMapControl.getCurRegionCount();
	    		boolean varOK =  setRegFlowLevelMVdata(
	    				regionCount, 
	    				familyTreeMapControl.getOrgDestPair(), 
	    				mvFlowAggreTable,
	    				familyTreeMapControl.familyTreeMap.getRegionMeasureMatrix(),
	    				familyTreeMapControl.curMeasureName
	    				);		
	        	// A stored flow subspace is reapplied only when setRegFlowLevelMVdata reports that
	        	// the variables are usable.
	        	if(varOK) {
	        		if(selVarIndex[REGFLOWLAYER] != null) {
	        			selVariableses[REGFLOWLAYER].subspaceChanged(selVarIndex[REGFLOWLAYER]);
	        			getInstancesToEntriesFlw().weightsSet(nmlzer_AllVar[REGFLOWLAYER], wt_AllVar[REGFLOWLAYER], selVarIndex[REGFLOWLAYER]);
	        		}
	        	}

			}
        });
        
        this.addWindowListener(new WindowAdapter() {
		     	public void windowClosing(WindowEvent e) {
    				// The process exits only when closeProject() returns true. Otherwise the
    				// window stays open.
    				if(closeProject()) {
    					System.out.println("Program terminated. ");
    					System.exit(0);
    				}
		     	}
		});

        // The map is assigned here, after the listeners that use it are registered. Events that
        // fire before this line would find it null.
        map = familyTreeMapControl.getMap();
        // Only the two flow coordination managers include the map bean. The unit and region
        // managers link only their table, SOM view and PCP.
        cms[UNITFLOWLAYER].addBean(measureTables[UNITFLOWLAYER]);
        cms[UNITFLOWLAYER].addBean(somvises[UNITFLOWLAYER]);
        cms[UNITFLOWLAYER].addBean(pcps[UNITFLOWLAYER]);
        cms[UNITFLOWLAYER].addBean(map);
        cms[REGFLOWLAYER].addBean(measureTables[REGFLOWLAYER]);
        cms[REGFLOWLAYER].addBean(somvises[REGFLOWLAYER]);
        cms[REGFLOWLAYER].addBean(pcps[REGFLOWLAYER]);
        cms[REGFLOWLAYER].addBean(map);
        cms[UNITLAYER].addBean(somvises[UNITLAYER]);
        cms[UNITLAYER].addBean(pcps[UNITLAYER]);
        cms[UNITLAYER].addBean(measureTables[UNITLAYER]);
        cms[REGLAYER].addBean(somvises[REGLAYER]);
        cms[REGLAYER].addBean(pcps[REGLAYER]);
        cms[REGLAYER].addBean(measureTables[REGLAYER]);
	}
}
