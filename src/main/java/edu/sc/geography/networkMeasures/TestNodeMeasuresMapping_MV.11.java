package edu.sc.geography.networkMeasures;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ListSelectionListener;

public class TestNodeMeasuresMapping_MV extends JFrame implements ListSelectionListener, Runnable {
	// many objects that are provided
	// by RegionExplorer class need configured at the application level (as done
	// in this class).
	public RegionExplorer_MV flowMapControl = new RegionExplorer_MV();
	public static int FLOWLAYER = 0;// area of analysis = flow
	/**
	 * The layer constants are used as indices into the three-element per-layer arrays, so each
	 * must lie in 0..2. FLOWLAYER is declared above so its value is already set when this array is
	 * built.
	 */
	static int[] fTypes = { FLOWLAYER, UNITLAYER, REGLAYER };
	Thread t = new Thread(this);
	protected JDialog progressDlg;
	protected JProgressBar progressBar = new JProgressBar(0, 100);
	boolean fileloaded = false;
	private CoordinationManagerGUI[] cms = { new CoordinationManagerGUI(), new CoordinationManagerGUI(),
			new CoordinationManagerGUI() };

	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[fTypes.length];	
	private DataInstancesToDataEntries[] instancesToEntrieses = { new DataInstancesToDataEntries(),
			new DataInstancesToDataEntries(), new DataInstancesToDataEntries() };
	private SomUmat[] somumats = { new SomUmat(), new SomUmat(), new SomUmat() };
	private SomVis[] somvises = { new SomVis(), new SomVis(), new SomVis() };
	private HDClusterViewer_New[] pcps = { new HDClusterViewer_New(), new HDClusterViewer_New(),
			new HDClusterViewer_New() };
	private ClassificationUI[] uvclassifications = { new ClassificationUI(), new ClassificationUI(),
			new ClassificationUI() };
	private DataPreprocessing[] selVariableses = { new DataPreprocessing(), new DataPreprocessing(),
			new DataPreprocessing() };
	private MeasureTable[] measureTables = { new MeasureTable(this, FLOWLAYER),
			new MeasureTable(this, UNITLAYER),
			new MeasureTable(this, REGLAYER) };
	private JPanel[] configurePanels = { new JPanel(new GridLayout()), new JPanel(new GridLayout()),
			new JPanel(new GridLayout()) };
	private JPanel[] mvConfigurePanels = { new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1)),
			new JPanel(new GridLayout(1, 1)) };
	private JPanel[] somConfigurePanels = { new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2)),
			new JPanel(new GridLayout(1, 2)) };
	public JInternalFrame controlFrame = new JInternalFrame();
	public JInternalFrame somFrame = new JInternalFrame();
	public JInternalFrame mapFrame = new JInternalFrame();
	public JInternalFrame pcpFrame = new JInternalFrame();
	public JInternalFrame matrixFrame = new JInternalFrame();
	public JInternalFrame tableFrame = new JInternalFrame();
	public JInternalFrame uvBrksFrame = new JInternalFrame();
	public JInternalFrame uvClrsFrame = new JInternalFrame();
	private JPanel[] controlPanels = { new JPanel(new FlowLayout()), new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()) };
	/**
	 * All three buttons share loadAction, so actionPerformed tells them apart by event source.
	 */
	private JButton okButton = new JButton(loadAction);
	private JButton cancelButton = new JButton(loadAction);
	private JButton exitButton = new JButton(loadAction);
	private String shapefilename = null;
	private boolean reconfigure = false;
	private boolean MVDisplayed;
	private Shape[] shps = null;
	private int[][] regResults = null;
	private float[][] flowTable = null;
	protected float[][] weights = null;
	protected float[][] mvFlowAggreTable = null;
	private String[] flwVarnames = null;
	private String[][] varNames = { flwVarnames, nonGraphtAttNames, nonGraphtAttNames };
	private float[][][] regMetadata = null;
	public int[] regNum;
	private JDialog fileDialog = new JDialog(this, "Launch Flow Map with Regionalization and Clustering", true);
	private boolean univariateFlw = false;
	private String[] multiFNames = null;
	JComboBox popComboBox;
	JComboBox areaComboBox;
	JDialog attDialog = new JDialog(this, "Identify Fields for Your Spatial Objects (optional)", true);
	String[] attNames = null;
	String[] pop_area = new String[2];
	/**
	 * -1 means no field has been chosen yet.
	 */
	int idxPOP = -1;
	int idxArea = -1;
	public boolean noFlwMVdata = false;
	/**
	 * setWtButton is told apart in WeigtingAction by event source.
	 */
	JButton setWtButton = new JButton(wtAction);
	int[][] graphMeasureSels = new int[3][];
	private int[] uvClors = { ClassificationUI.GREEN, ClassificationUI.RED, ClassificationUI.REDBLUE,
			ClassificationUI.BLUE };
	private int[] uvClorsIndx;
	private float[] wt_FlwVar;
	private float[] wt_UnitVar;
	private float[] wt_RegVar;
	private int[] nmlzer_FlwVar;
	private int[] nmlzer_UnitVar;
	private int[] nmlzer_RegVar;
	private float[][] wt_AllVar;
	private int[][] nmlzer_AllVar;
	public boolean unitAsRegions;
	
	public void setConfigurePanel(JPanel P, int l) {
		configurePanels[l] = P;
	}

	public JPanel getConfigurePanel(int l) {
		return configurePanels[l];
	}

	public void setMapFrame(JInternalFrame mapFrame) {
		this.mapFrame = mapFrame;
	}

	public JInternalFrame getMapFrame() {
		return mapFrame;
	}

	public JInternalFrame getMatrixFrame() {
		return this.matrixFrame;
	}

	public void setSomFrame(JInternalFrame somFrame) {
		this.somFrame = somFrame;
	}

	public JInternalFrame getSomFrame() {
		return somFrame;
	}

	public void setPcpFrame(JInternalFrame pcpFrame) {
		this.pcpFrame = pcpFrame;
	}

	public JInternalFrame getPcpFrame() {
		return pcpFrame;
	}

	public void setDataFrame(JInternalFrame DataFrame) {
		this.tableFrame = DataFrame;
	}

	public JInternalFrame getDataFrame() {
		return tableFrame;
	}

	public void setControlFrame(JInternalFrame controlFrame) {
		this.controlFrame = controlFrame;
	}

	public JInternalFrame getControlFrame() {
		return controlFrame;
	}

	public JInternalFrame getBreaksUVFrame() {
		return uvBrksFrame;
	}
	public JInternalFrame getColorsUVFrame() {
		return uvClrsFrame;
	}

	public DataSetByInstances getMvDataInstanceses(int level) {
		return mvDataInstanceses[level];
	}

	public boolean getUnivariate() {
		return univariateFlw;
	}
	/**
	 * Drops the directory and the last four characters, so "/data/counties.shp" gives "counties".
	 * shapefilename must be set before this is called.
	 */
	public String getShapeFileName() {
		return shapefilename.substring(
				shapefilename.lastIndexOf(File.separator) + 1,
				shapefilename.length() - 4);

	}
	public boolean isMVDisplayed() {
		return MVDisplayed;
	}

	public void setMVDisplayed(boolean mVDisplayed) {
		MVDisplayed = mVDisplayed;
	}
	public class LoadAction extends AbstractAction {
		public LoadAction(String text, ImageIcon icon, String desc, Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == okButton) {
				// On a reconfigure the results of the previous run are dropped before loading, so
				// run() builds everything from the new file.
				if(reconfigure){
					//reset run() related states
					flowMapControl =  new RegionExplorer_MV(); 
					shps = null;
					regResults = null;
					flowTable = null;
					weights = null;
					mvFlowAggreTable = null;
					regMetadata = null;
					resetWeightDialog();
		        }
				loadFile();
				if (reconfigure) {
					// If loading failed, stop here and leave the current analysis as it is.
					if(!fileloaded) return;
                    startInteractionAnalysis_MV();
					validate();
				}
			}else if (e.getSource() == cancelButton)
				fileDialog.setVisible(false);
		    else if (e.getSource() == exitButton) {
		    	closeProject();
		    	// On the first launch there is nothing to go back to, so exit ends the JVM; during
		    	// a reconfigure it only closes the dialog.
		    	if (!reconfigure){
		    		 System.out.println("Program terminated. " );
		    		 System.exit(0);
		    	}else
		    		fileDialog.setVisible(false);
			}
	    }
	}

	/**
	 * Puts the attribute dialog back to its first-load state so choices made for the previous file
	 * are not carried over.
	 */
	private void resetWeightDialog(){
		//reset weight dialog related items
		pop_area = new String[2];
		areaComboBox = new JComboBox();
		popComboBox = new JComboBox();
		attDialog = new JDialog(this, "Identify Population and Area Attributes (Optional)", true);
		idxPOP = -1;
		idxArea = -1;
		attNames = null;
		
	}
	public class WeigtingAction extends AbstractAction {
		public WeigtingAction(String text, ImageIcon icon, String desc, Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == setWtButton){ 
				// The dialog is hidden before the weights are applied.
				attDialog.setVisible(false);
			    setWeightsAndFocus();
			}
		}
			
	}
	public void SetPCPColors(int target, Color[] clrs) {
		// not functional now
	}
    //extract unique region ID
	// extract region id for each row
	@Override
	public	void run() {
		// One count per column of regResults, where each column is a level and each row a unit.
		// For example, a column holding 5, 5, 7, 9 gives regNum[j] = 3, the number of distinct
		// region IDs at that level.
		regNum = new int[regResults[0].length];
		if(!unitAsRegions){
			for (int j = 0; j < regResults[0].length; j++){
				Hashtable<Integer, Integer> regIDHash = new Hashtable<Integer, Integer>(regResults.length, 0.75f);
				int order = 0;
				for (int i = 0; i < regResults.length; i++) {
					if (!regIDHash.containsKey(regResults[i][j]))
						regIDHash.put(new Integer(regResults[i][j]), order++);
				}
				regNum[j] = regIDHash.size();
			}
		}else{
			regNum[regNum.length-1] = regNum.length;
		}
			// regResults must have at least one row and one column here, since its first row sets
			// the number of levels.
			flowMapControl.setData(regResults, regNum , flowTable, shps, weights, null , this);
			//set flow MV data;
			flowMapControl.setDefaultMVDataPaths(multiFNames);
			if(!noFlwMVdata){
				flowMapControl.automaticMVDataload(regNum);
				mvFlowAggreTable = flowMapControl.getMVAggreFlowData();
				flwVarnames = flowMapControl.getVarNames();
				// varNames took the value flwVarnames had when the field was built, so assigning
				// flwVarnames does not reach it; the flow entry has to be set directly.
				varNames[FLOWLAYER] = flowMapControl.getVarNames();				
			}
			//Set up all MV configuration panels and analytics
			
			for (int i = 0; i < fTypes.length; i++) {
				//initialization
				cms[i] =  new CoordinationManagerGUI();				
				mvDataInstanceses[i] = null;				
				instancesToEntrieses[i] =new DataInstancesToDataEntries();
				instancesToEntrieses[i].enableAggregate(true);				
				somumats[i] = new SomUmat();
				somvises[i] = new SomVis();
				pcps[i] = new HDClusterViewer_New();
				selVariableses[i] = new DataPreprocessing(); 
				graphMeasureSels[i] = null;
				uvclassifications[i] =  new ClassificationUI();	
				uvclassifications[i].setClassificationMethod(22222);
				// uvClorsIndx must hold one entry per layer, each in 0..3, to pick from uvClors.
				uvclassifications[i].setTune(uvClors[uvClorsIndx[i]]);
				configurePanels[i] = new JPanel(new GridLayout());
				mvConfigurePanels[i] = new JPanel(new GridLayout(1, 1));
				somConfigurePanels[i] = new JPanel(new GridLayout(1, 2));
				controlPanels[i] =  new JPanel(new FlowLayout());
			}	
			
			// per-layer weights and normalizers
			wt_AllVar =new float[][]{wt_FlwVar, wt_UnitVar, wt_RegVar};
			nmlzer_AllVar = new int[][]{nmlzer_FlwVar, nmlzer_UnitVar, nmlzer_RegVar};
			// the last level of regNum holds the number of regions
			setFlowLevelMVdata(regNum[regResults[0].length - 1], flowMapControl.getOrgDestPair(), mvFlowAggreTable, flowMapControl.flowMap.getMeasureMatrix(), flowMapControl.curMeasureName);
			setUnitAndRegLevelShpAttribuates(regNum);
			for (int i = 0; i < fTypes.length; i++) {
				// The tables are built only after the layer data above is set, so setDataValues
				// sees the current values.
				measureTables[fTypes[i]] = new MeasureTable(this, fTypes[i]);
				measureTables[fTypes[i]].setDataValues();
			}
			initGUI();
			setConnections();
			for(int i = 0; i<fTypes.length; i++){
				getMvConfigurePanel(fTypes[i]).remove(getInstancesToEntries(fTypes[i]));
			}
			if(!noFlwMVdata){
				getMvConfigurePanel(FLOWLAYER).validate();
				getMvConfigurePanel(FLOWLAYER).setVisible(true);
			}else
				getMvConfigurePanel(FLOWLAYER).setVisible(false);
			
			for (int i = 0; i < fTypes.length; i++) {
				getMvConfigurePanel(fTypes[i]).setVisible(true);
				getSOMConfigurePanel(fTypes[i]).remove(getSomumat(fTypes[i]));
				getSOMConfigurePanel(fTypes[i]).setVisible(false);
				setInitialUV(fTypes[i]);
			}
			
			progressBar.setIndeterminate(false);
			progressBar.setValue(100);
			progressDlg.setVisible(false);
			// loadFile's caller checks this flag before starting the analysis.
			fileloaded = true;
			fileDialog.setVisible(false);
			// A Thread can be started only once, so a fresh one is made here for the next load to
			// start.
			t =   new Thread(this);
		}
        			
}
