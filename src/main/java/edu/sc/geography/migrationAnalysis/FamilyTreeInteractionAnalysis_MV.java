package edu.sc.geography.migrationAnalysis;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.mvflowmapping.OrderedMeasureMatrix;
import edu.sc.geography.somregion.TrjRegionExplorer;
import edu.sc.geography.util.DualListBox;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.findDataFolder;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

public class FamilyTreeInteractionAnalysis_MV extends JFrame implements
		ListSelectionListener, Runnable {
	// current configuration
	
	static int DEFAULTCLASSES = 9;

	public boolean unitAsRegions;

	public class WeigtingAction extends AbstractAction {
		public WeigtingAction(String text, ImageIcon icon, String desc,
				Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		public void actionPerformed(ActionEvent e) {

			// setWtButton and cancelWtButton share this action. Only an event from setWtButton
			// hides the dialog and applies the weights, so a click on cancelWtButton does nothing
			// in this handler.
			if (e.getSource() == setWtButton) {
				// attDialog is modal. Hiding it first returns control to whoever opened it before
				// the weights are applied.
				attDialog.setVisible(false);
				setWeightsAndFocus();
			}
		}
	}

	public TrjRegionExplorer familyTreeMapControl = new TrjRegionExplorer();
	public Map map;
	OrderedMeasureMatrix measureMatrix;

	public static int UNITFLOWLAYER = 0;
	public static int REGFLOWLAYER = 1;
	public static int UNITLAYER = 2;
	public static int REGLAYER = 3;
	public static int TRAJECTORY = 4;
	/**
	 * This lists only the four layer types. TRAJECTORY is left out, so loops over fTypes never
	 * reach index 4.
	 */
	static int[] fTypes = { UNITFLOWLAYER, REGFLOWLAYER, UNITLAYER, REGLAYER };
	public int[][] flowData; // [0] = origin exclusive; [1] = origin inclusive
	public String[][] indFlowIDs; // [0] = origin exclusive; [1] = origin
									// inclusive

	Thread t = new Thread(this);

	protected JDialog progressDlg;
	protected JProgressBar progressBar = new JProgressBar(0, 100);
	protected JLabel progressLabel = new JLabel();
	boolean fileloaded = false;

	/**
	 * These per-layer arrays have four entries each and are indexed by UNITFLOWLAYER,
	 * REGFLOWLAYER, UNITLAYER and REGLAYER (0 to 3).
	 */
	private CoordinationManagerGUI[] cms = { new CoordinationManagerGUI(),
			new CoordinationManagerGUI(), new CoordinationManagerGUI(),
			new CoordinationManagerGUI() };
	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[4];
	private DataInstancesToDataEntries[] instancesToEntrieses = {
			new DataInstancesToDataEntries(),
			new DataInstancesToDataEntries(),
			new DataInstancesToDataEntries(),
			new DataInstancesToDataEntries() };
	private SomUmat[] somumats = { new SomUmat(), new SomUmat(),
			new SomUmat(), new SomUmat() };
	private SomVis[] somvises = { new SomVis(), new SomVis(),
			new SomVis(), new SomVis() };
	private HDClusterViewer_New[] pcps = { new HDClusterViewer_New(),
			new HDClusterViewer_New(), new HDClusterViewer_New(),
			new HDClusterViewer_New() };
	private ClassificationUI[] uvclassifications = { new ClassificationUI(),
			new ClassificationUI(), new ClassificationUI(),
			new ClassificationUI() };
	private DataPreprocessing[] selVariableses = { new DataPreprocessing(),
			new DataPreprocessing(), new DataPreprocessing(),
			new DataPreprocessing() };
	/**
	 * This has five entries, one per constant from UNITFLOWLAYER to TRAJECTORY. The other
	 * per-layer arrays have four entries and stop at REGLAYER.
	 */
	public FamilyTreeMeasureTable[] measureTables = {
			new FamilyTreeMeasureTable(this, UNITFLOWLAYER),
			new FamilyTreeMeasureTable(this, REGFLOWLAYER),
			new FamilyTreeMeasureTable(this, UNITLAYER),
			new FamilyTreeMeasureTable(this, REGLAYER),
			new FamilyTreeMeasureTable(this, TRAJECTORY) };
    private JPanel[] configurePanels = {
			new JPanel(new GridLayout()), new JPanel(new GridLayout()),
			new JPanel(new GridLayout()), new JPanel(new GridLayout()) };
	private JPanel[] mvConfigurePanels = { new JPanel(new GridLayout(1, 1)),
			new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1)),
			new JPanel(new GridLayout(1, 1)) };
	private JPanel[] somConfigurePanels = { new JPanel(new GridLayout(1, 2)),
			new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2)),
			new JPanel(new GridLayout(1, 2)) };
	public JInternalFrame controlFrame = new JInternalFrame();
	public JInternalFrame somFrame = new JInternalFrame();
	public JInternalFrame mapFrame = new JInternalFrame();
	public JInternalFrame pcpFrame = new JInternalFrame();
	public JInternalFrame matrixFrame = new JInternalFrame();
	public JInternalFrame tableFrame = new JInternalFrame();
	public JInternalFrame uvBrksFrame = new JInternalFrame();
	public JInternalFrame uvClrsFrame = new JInternalFrame();

	private JPanel[] controlPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()) };
	/**
	 * This array and clrsOfClassesPanels, clrsUV, methodSelection, submitButton and resetButton
	 * hold three entries. Index 3 is out of range for them, unlike the four-entry arrays.
	 */
	private JPanel[] brksOfClassesPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };
	private JPanel[] clrsOfClassesPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };
	// end

	private JTabbedPane somTabbedPane;

	private JTabbedPane pcpTabbedPane;

	private JTabbedPane controlTabbedPane;

	private JTabbedPane tableTabbedPane;

    private JTabbedPane brksOfClassesTabbedPane;

    private JTabbedPane clrsOfClassesTabbedPane;

    private JDesktopPane desktop; // manages sub windows in main window

	/**
	 * okButton, cancelButton and exitButton all share this action, so its handler has to tell them
	 * apart by event source.
	 */
	protected Action loadAction = new LoadAction("Load project", null,
			"Load project files", new Integer(KeyEvent.VK_L));

	private JButton shapeButton = new JButton("Open");
	private JButton familytreeButton = new JButton("Open");
	private JButton regButton = new JButton("Open");
	private JButton addFileButton = new JButton("Add File");
	private JButton okButton = new JButton(loadAction);
	private JButton cancelButton = new JButton(loadAction);
	private JButton exitButton = new JButton(loadAction);
	// if project file is available
	private JButton projectButton = new JButton("Open");
	private String shapefilename = null;
	private String familytreefilename = null;
	private String regfilename = null;
	private String flowMultiVfilename = null;
	private String flowMultiVfilepath = null;
	private String shapefilepath = null;
	private String familytreefilepath = null;
	private String regfilepath = null;
	private File fileFamilytree = null;
	private File fileReg = null;
	private File fileShp = null;
	private File fileProject = null;
	private File fileShpCSV = null;
	private File fileShpDbf = null;
	private DbaseFileReader dBaseReader = null;
	private DbaseFileHeader dBaseHeader = null;
	private ShpFiles shpFiles = null;
	private DefaultListModel listModel = new DefaultListModel();
	private JList multiFNamesList = new JList(listModel);
	private JScrollPane listScrollPane = new JScrollPane(multiFNamesList);
	private JButton removeFileButton = new JButton("Remove File");

	// if project file is available
	private String shapeFileNameInPRJ = null;
	private String familytreeFileNameInPRJ = null;
	private String regFileNameInPRJ = null;
	private String[] multiFnamesInPRJ = null;

	// to decide whether the launched file had changed, i.e. if projectfile will
	// be saved after
	private boolean projectFileHasChanged = false;
	// already have projectfile if true
	private boolean reconfigure = false;

	private boolean MVDisplayed;

	private static final long serialVersionUID = 1200842283484994337L;

	// number of spatial objects which are caused by unavoidable and unknown
	// reasons to be not aggregatable
	private static final int nOfUnAggregatableVsinSHP = 0;

	public static int AREA = 0;
	public static int POP = 1;
	public static int WTCNT = 2;

	private Shape[] shps = null;
	private int[][] regResults = null;
	private float[][] flowMatrix = null;

	protected float[][] weights = null;
	protected float[][] unitFlowTable = null;
	protected float[][] mvFlowAggreTable = null;
	protected float[][] ttAggreTable = null;
	protected float[][] unitAttTable = null;
	private String[] flwVarnames = null;// Variable names in flowMatrix
	private String[] nonGraphtAttNames = null;

	/**
	 * Field initializers run in textual order, so these rows hold whatever flwVarnames and
	 * nonGraphtAttNames refer to at this point, which is null. Assigning those fields later does
	 * not change this array.
	 */
	private String[][] varNames = { flwVarnames, flwVarnames,
			nonGraphtAttNames, nonGraphtAttNames };
	// row: variables, col: (min, mean, max), layers: layers
	private float[][][] regMetadata = null;

	private float[][] unitNonGraphAttTable = null;
	private float[][] regNonGraphAttTableFullCurr = null;
	private float[][][] regNonGraphAttTableFull = null;

	public int[] regNum;

	private JDialog levelChooser;
	@SuppressWarnings("rawtypes")
	private DualListBox dual;
	private HashMap<String, Integer> attNameToIndex;
	public Integer[] selectedLevelIndex;
	public String[] selectedLevelNames;

	private JFileChooser fileChooser = new JFileChooser();
	private JDialog fileDialog = new JDialog(this,
			"Launch Flow Map with Regionalization and Clustering", true);

	private JPanel filePanel = new JPanel();
	private JPanel fileControlPanel = new JPanel();
	private JLabel shapeLabel = new JLabel("Shape file:");
	private JLabel familytreeLabel = new JLabel("Family tree file:");
	private JLabel regLabel = new JLabel("Region file (Optional):");
	private JLabel projectLabel = new JLabel("Project file (Optional):");
	private JTextField shapeText = new JTextField();
	private JTextField familytreeText = new JTextField();
	private JTextField regText = new JTextField();
	private JTextField projectText = new JTextField();

	private boolean univariateUnitFlw = false;
	private boolean univariateRegFlw = false;
	private boolean univariateUnit = false;
	private boolean univariateReg = false;
	/**
	 * Java copies boolean values into the array, so changing univariateUnitFlw and the others
	 * afterwards does not update univariates.
	 */
	private boolean[] univariates = { univariateUnitFlw, univariateRegFlw,
			univariateUnit, univariateReg };

	private boolean processOriginalMV = true;

	public static String defaultProjectName = "cvstampusc";
	String cvsdatafolder = findDataFolder.find(defaultProjectName);
	String folderName = cvsdatafolder + "migrationdata/TransformedToList/";
	String aggregatedMVPath = folderName
			+ "multivariate_migration_aggregated_percentage_all.csv";
	private String[] multiFNames = null;
	private String[] selectedUnitFlwVarNames = null;
	private String[] selectedFlwVarNames = null;
	private String[] selectedIUnitVarNames = null;
	private String[] selectedRegVarNames = null;
	/**
	 * The rows copy the current (null) values of the four selected*VarNames fields. Reassigning
	 * one of those fields leaves this row unchanged.
	 */
	private String[][] selectedVarNames = { selectedUnitFlwVarNames,
			selectedFlwVarNames, selectedIUnitVarNames, selectedRegVarNames };
	private int[][] selVarIndex = new int[4][];

	// used for flowMatrix of migration
	String regName = folderName + "alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";

	private String projectfilename = folderName + "test.pro";// default pre-load
																// project

	private String projectfilepath = folderName;// default pre-load project
												// path
	private String loadedProject = "";
	private boolean projectLoaded = false;

	private ReadCSVFile shpCSV;
	public ReadCSVFile trjCSV;
	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String, Integer>();
	public String[] shapeNames = null;
	private int idCol = 0;

	JComboBox popComboBox;
	JComboBox areaComboBox;
	JComboBox focusComboBox;
	JComboBox idComboBox;
	JDialog attDialog = new JDialog(this,
			"Identify Fields for Your Spatial Objects (optional)", true);
	JDialog idDialog = new JDialog(this,
			"Identify IDs for Your Spatial Objects", true);

	String[] attNames = null;
	String[] pop_area = new String[2];
	String[] attNumNames;
	String[] attStrNames;
	int countStrFields;
	int countNumFields;
	int idxPOP = -1;
	int idxArea = -1;
	public boolean hasArea = false;
	public boolean hasPop = false;
	public boolean noFlwMVdata = false;

	String selectedAreaStr;
	String selectedPopStr;
	String fileShpCSVName;

	protected Action wtAction = new WeigtingAction("Set Weights", null,
			"Set Population and Area Fields", new Integer(KeyEvent.VK_W));
	JButton setWtButton = new JButton(wtAction);
	JButton cancelWtButton = new JButton(wtAction);
	JButton setIDButton = new JButton();

	Layer unitLayer;
	Layer regLayer;

	private boolean[] mvTrained = new boolean[4];
	int[][] mvForMeasureSels = new int[4][];
	int[][] graphMeasureSels = new int[4][];

	// color schemes for the univariate classification
	private int[] uvClors = { ClassificationUI.REDBLUE, ClassificationUI.RED,
			ClassificationUI.GREEN, ClassificationUI.BLUE };
	String[] tunesUV = new String[] { "Red-blue", "Red", "Green", "Blue" };
	JComboBox[] clrsUV = { new JComboBox(tunesUV), new JComboBox(tunesUV),
			new JComboBox(tunesUV) };
	/**
	 * One index per layer into tunesUV and uvClors. The two flow layers start with "Red-blue" and
	 * the two unit and region layers with "Green".
	 */
	private int[] uvClorsIndx = { 0, 0, 2, 2 };
	/**
	 * These arrays are sized from DEFAULTCLASSES when the frame is built. Since DEFAULTCLASSES is
	 * not final, changing it later does not resize them.
	 */
	double[][] breaksO = new double[4][DEFAULTCLASSES];
	JTextField[][] breaksTextField = new JTextField[4][DEFAULTCLASSES];
	JTextField[] nOfClassesTextField = new JTextField[4];
	JLabel[][] breaksJLabel = new JLabel[4][DEFAULTCLASSES];

	/**
	 * Index-aligned with methods: entry i is the code for methods[i], with "Manual" at -1.
	 */
	int[] classificationUV = { -1, 11111, 22222, 3333, 4444 };
	String[] methods = { "Manual", "Natural Breaks", "Quantile", "Equal Break",
			"Equal Class" };
	JComboBox[] methodSelection = { new JComboBox(methods),
			new JComboBox(methods), new JComboBox(methods) };
	JButton[] submitButton = { new JButton("Submit"), new JButton("Submit"),
			new JButton("Submit") };
	JButton[] resetButton = { new JButton("Reset"), new JButton("Reset"),
			new JButton("Reset") };

	// weight of each measure variables
    private float[] wt_unitFlwVar;
    private float[] wt_FlwVar;
    private float[] wt_UnitVar;
    private float[] wt_RegVar;
    // normalizer for each measure variable
    private int[] nmlzer_unitFlwVar; // 0, local, global
    private int[] nmlzer_FlwVar; // 0, local, global
    private int[] nmlzer_UnitVar; // 0, local, global
    private int[] nmlzer_RegVar; // 0, local, global
	// weight of each measure variables
    private float[][] wt_AllVar =  { (wt_unitFlwVar), (wt_FlwVar),(wt_UnitVar), (wt_RegVar) };
	// normalizer for each measure variable
    private int[][] nmlzer_AllVar =  { (nmlzer_unitFlwVar), (nmlzer_FlwVar),(nmlzer_UnitVar), (nmlzer_RegVar) };


	public FamilyTreeInteractionAnalysis_MV() {
		unitAsRegions = false;

		// When the data folder is not found, the chooser keeps its default directory.
		if (cvsdatafolder != null) {
			fileChooser.setCurrentDirectory(new java.io.File(cvsdatafolder));
		}

		// load the input files
		loadDataDialog();

		// fileloaded must be true once loadDataDialog returns, or no analysis window is started.
		// It is cleared so that a later load has to set it again.
		if (fileloaded) {// after loaded input files from dialog or project
			fileloaded = false;

			this.startInteractionAnalysis_MV();
		}
		
	}

	/**
	 * Shows the map and control frames, hides the others and updates the map
	 * controller.
	 */
	public void startInteractionAnalysis_MV() {
		this.getMapFrame().setVisible(true);
		this.getSomFrame().setVisible(false);//
		this.getPcpFrame().setVisible(false);//
		// The SOM and PCP frames are hidden just above, so the flag is cleared to match.
		this.setMVDisplayed(false);
		this.getControlFrame().pack();
		this.getControlFrame().validate();
		this.getControlFrame().setVisible(true);
		this.getDataFrame().pack();
		this.getDataFrame().validate();
		this.getDataFrame().setVisible(false);
		familyTreeMapControl.updateInfo(true, true, true);
	}

	private boolean saveProjectFile(String shapefilename,
			String familytreefilename, String regfilename) {

		boolean result = false;
		int choice = -1;

		// If neither flag is set, no prompt is shown. choice stays -1, the else branch runs and
		// processOriginalMV becomes true.
		if (projectFileHasChanged)
		{
			choice = JOptionPane
					.showConfirmDialog(
							this,
							"Would you like to save the changes in a project file?",
							"Project File", JOptionPane.YES_NO_OPTION);
		} else if (processOriginalMV) {

			choice = JOptionPane
					.showConfirmDialog(
							this,
							"Would you like to save the set of files as a project file? \n(Project files store the loaded file configuration.)                              ",
							"Project File", JOptionPane.YES_NO_OPTION);
		}

		if (choice == JOptionPane.YES_OPTION) {

			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Save project file (.pro)");
			MyFileFilter projectFilter = new MyFileFilter("pro",
					"project file as .pro");
			chooser.setFileFilter(projectFilter);

			int returnVal = chooser.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {

				File file = chooser.getSelectedFile();
				String filename = file.getAbsolutePath();
				// Any extension is replaced by ".pro" and a bare name gets one added. For example,
				// "setup.csv" becomes "setup.pro" and "setup" becomes "setup.pro".
				int idx = filename.lastIndexOf('.');
				if (idx == -1)
					filename = filename + ".pro";
				else
					filename = filename.substring(0, idx) + ".pro";

				// store the project file
				String[] colnames = new String[2];
				String[] rownames = new String[10];

				colnames[1] = "Files";

				for (int i = 0; i < rownames.length; i++) {
					rownames[i] = "" + i;
				}

				// Column 0 of rows 0 to 4 holds the shape, family tree and region file names, then
				// the area and population field names. Column 1 is never filled. Rows 3 and 4 stay
				// null when no field was chosen (index -1).
				String[][] projectFiles = new String[5][2];

				projectFiles[0][0] = shapefilename;
				projectFiles[1][0] = familytreefilename;
				projectFiles[2][0] = regfilename;

				if (idxArea >= 0)
					projectFiles[3][0] = attNames[idxArea];
				if (idxPOP >= 0)
					projectFiles[4][0] = attNames[idxPOP];

				System.out.println("saving project ....");
				ReadCSVFile.writeToCSV(colnames, rownames, projectFiles,
						filename);

				projectfilename = filename;

				// After a successful save, processOriginalMV ends up equal to
				// projectFileHasChanged.
				if (projectFileHasChanged)
					processOriginalMV = true;
				else
					processOriginalMV = false;

				result = true;

			} else {
				// Cancelling the save chooser runs the whole method again, starting from the
				// confirm prompt. The user leaves only by saving or by answering No. The result of
				// this inner call is not passed on.
				this.saveProjectFile(shapefilename, familytreefilename,
						regfilename);
			}

		} else {
			processOriginalMV = true;
		}
		return result;
	}

}
