/*
 * Runs a Swing desktop that loads spatial units, the flows between them, an optional region
 * partition and optional multivariate flow files, then shows them for three layers (flows, units,
 * regions) as a flow map plus SOM, parallel-coordinate, table and matrix views. The constructor
 * opens a modal file dialog. loadFile checks the chosen paths, and loadData reads the shapes, the
 * attribute table, the unit ID hash, the flow matrix and the partition. A background thread in
 * run() then counts regions per level, hands everything to RegionExplorer_MV, recreates every
 * per-layer component and builds the window through initGUI and setConnections. Nearly all
 * per-layer state sits in three-element arrays indexed by FLOWLAYER, UNITLAYER and REGLAYER, and
 * the listeners wired in setConnections rebuild a layer's data set whenever the explorer changes
 * its measure, data or region level. A layer with one selected variable is classified into colour
 * classes; a layer with several trains a SOM.
 */
package edu.sc.geography.networkMeasures;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.findDataFolder;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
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
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import edu.sc.geography.data.DataEvent;
import edu.sc.geography.data.DataListener;
import edu.sc.geography.dimension.MatrixEvent;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.dimension.hypertree.SubspaceChooserEvent;
import edu.sc.geography.dimension.hypertree.SubspaceChooserListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.ActionListener;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.migrationAnalysis.ProcessMultivariateFlow;
import edu.sc.geography.util.MathUtil;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Random;
import edu.sc.geography.map.MapUtil;
import java.util.ArrayList;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.ListSelectionModel;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.util.SystemOutput;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements ListSelectionListener so valueChanged can enable or disable the remove button of the
 * multivariate file list, and Runnable so run() can do the heavy part of a load on thread t while
 * a progress dialog is shown.
 */
public class TestNodeMeasuresMapping_MV extends JFrame implements
		ListSelectionListener, Runnable {

	/**
	 * Upper bound on the number of univariate classes, the number of break fields per layer and
	 * the starting length of each breaksO row.
	 */
	static int DEFAULTCLASSES = 9;

	/**
	 * Read in run(): when true, region ids are not counted and only the last entry of regNum is
	 * filled, with the number of levels.
	 */
	public boolean unitAsRegions;

	/**
	 * Central flow map explorer. loadFile replaces it with a fresh instance when a reconfigured
	 * load starts, and nearly every listener reads pairs, measures, variable names and the current
	 * region level from it.
	 */
	public RegionExplorer_MV flowMapControl = new RegionExplorer_MV();
	public Map map;
	public OrderedMeasureMatrix measureMatrix = new OrderedMeasureMatrix(this);
	/**
	 * These index every three-element per-layer array in this class and match the tab order Flow,
	 * Unit, Region of each tabbed pane, so a selected tab index can be used directly as a layer
	 * index.
	 */
	public static int FLOWLAYER = 0, UNITLAYER = 1, REGLAYER = 2;
	/**
	 * Each entry equals its position, so fTypes[i] and i pick the same layer in the loops below.
	 */
	static int[] fTypes = { FLOWLAYER, UNITLAYER, REGLAYER };

	/**
	 * A Thread can be started only once, so loadFile and the end of run() replace it; loadFile
	 * uses isAlive() on it to refuse a second load while one is running.
	 */
	Thread t = new Thread(this);

	/**
	 * Non-modal dialog created anew by each loadFile call and hidden by run() once the load has
	 * finished.
	 */
	protected JDialog progressDlg;
	protected JProgressBar progressBar = new JProgressBar(0, 100);
	protected JLabel progressLabel = new JLabel();
	/**
	 * Written on the load thread at the end of run() and read by the code waiting on the modal
	 * file dialog, hence volatile. It is reset to false before each analysis start so that it can
	 * signal the next load.
	 */
	volatile boolean fileloaded = false;// after project loaded
	/**
	 * Keeps setConnections from adding a second window-closing listener when a reload runs it
	 * again; main also reads it to choose the frame's default close operation.
	 */
	private boolean closeListenerAdded = false;
	// coordination manager
	private CoordinationManagerGUI[] cms = { new CoordinationManagerGUI(),
			new CoordinationManagerGUI(), new CoordinationManagerGUI() };

	/**
	 * Per-layer data set built from attribute tables, aggregated flows and graph measures. Each
	 * rebuild replaces the entry and then pushes it into the matching converter and variable
	 * chooser.
	 */
	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[3];

	/**
	 * Per-layer converters from data instances to SOM entries. They carry the normalizer and
	 * weight settings and the selected dimensions, and they report back whether the current
	 * selection is univariate.
	 */
	private DataInstancesToDataEntries[] instancesToEntrieses = {
			new DataInstancesToDataEntries(), new DataInstancesToDataEntries(),
			new DataInstancesToDataEntries() };
	/**
	 * Per-layer SOM builders, with SOM views, parallel-coordinate viewers, classifiers and
	 * variable choosers below. run() recreates each of them on every load, so code that kept an
	 * earlier instance loses contact with the window.
	 */
	private SomUmat[] somumats = { new SomUmat(), new SomUmat(), new SomUmat() };
	private SomVis[] somvises = { new SomVis(), new SomVis(), new SomVis() };
	private HDClusterViewer_New[] pcps = { new HDClusterViewer_New(),
			new HDClusterViewer_New(), new HDClusterViewer_New() };
	private ClassificationUI[] uvclassifications = { new ClassificationUI(),
			new ClassificationUI(), new ClassificationUI() };
	private edu.sc.geography.dimension.DataPreprocessing[] selVariableses = {
			new edu.sc.geography.dimension.DataPreprocessing(),
			new edu.sc.geography.dimension.DataPreprocessing(),
			new edu.sc.geography.dimension.DataPreprocessing() };
	/**
	 * Each table is bound to this frame and one layer; run() creates new ones after the layer data
	 * sets have been set.
	 */
	private edu.sc.geography.networkMeasures.MeasureTable[] measureTables = {
			new MeasureTable(this, FLOWLAYER),
			new MeasureTable(this, UNITLAYER),
			new MeasureTable(this, REGLAYER)};

	/**
	 * Placeholder slots for the explorer's control panes; initGUI replaces them with the panes
	 * taken from flowMapControl.
	 */
	private JPanel[] configurePanels = { new JPanel(new GridLayout()),
			new JPanel(new GridLayout()), new JPanel(new GridLayout()) };

	/**
	 * Hold a layer's variable chooser and, after a selection is made, the weight converter.
	 */
	private JPanel[] mvConfigurePanels = { new JPanel(new GridLayout(1, 1)),
			new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1)) };

	/**
	 * Hold a layer's SOM builder, shown only while a multivariate selection is trained.
	 */
	private JPanel[] somConfigurePanels = { new JPanel(new GridLayout(1, 2)),
			new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2)) };

	/**
	 * initGUI replaces the control, SOM, map, PCP, matrix and table frames with new titled frames,
	 * and prepareGuiUV replaces the break frame, so these initial instances are placeholders.
	 */
	public JInternalFrame controlFrame = new JInternalFrame();
	public JInternalFrame somFrame = new JInternalFrame();
	public JInternalFrame mapFrame = new JInternalFrame();
	public JInternalFrame pcpFrame = new JInternalFrame();
	public JInternalFrame matrixFrame = new JInternalFrame();
	public JInternalFrame tableFrame = new JInternalFrame();
	public JInternalFrame uvBrksFrame = new JInternalFrame();
	public JInternalFrame uvClrsFrame = new JInternalFrame();

	/**
	 * Tab contents of the control frame: the explorer pane, variable chooser panel and SOM panel
	 * of one layer each.
	 */
	private JPanel[] controlPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };
	/**
	 * prepareGuiUV replaces these with 13-row grid panels.
	 */
	private JPanel[] brksOfClassesPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };
	private JPanel[] clrsOfClassesPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };

	/**
	 * The SOM, PCP, control and table panes are kept on the same tab by the listeners added in
	 * initGUI.
	 */
	private JTabbedPane somTabbedPane;
	private JTabbedPane pcpTabbedPane;
	private JTabbedPane controlTabbedPane;
	private JTabbedPane tableTabbedPane;
	private JTabbedPane brksOfClassesTabbedPane;
	private JTabbedPane clrsOfClassesTabbedPane;
	private JDesktopPane desktop;

	/**
	 * One action instance serves the OK, cancel and exit buttons. LoadAction.actionPerformed tells
	 * them apart by event source, and loadDataDialog overwrites the text the action gives each
	 * button.
	 */
	protected Action loadAction = new LoadAction("Load project", null,
			"Load project files", new Integer(KeyEvent.VK_L));

	// File Chooser and file names
	private JButton shapeButton = new JButton("Open");
	private JButton flowButton = new JButton("Open");
	private JButton regButton = new JButton("Open");
	private JButton addFileButton = new JButton("Add File");
	private JButton okButton = new JButton(loadAction);
	private JButton cancelButton = new JButton(loadAction);
	private JButton exitButton = new JButton(loadAction);
	private JButton projectButton = new JButton("Open");

	/**
	 * Holds the bare file name after a chooser pick and a full path once loadFile has run;
	 * reloadDataDialog and getShapeFileName cut the directory off again.
	 */
	private String shapefilename = null;
	private String flowfilename = null;
	private String regfilename = null;
	private String flowMultiVfilename = null;
	/**
	 * One folder serves all multivariate files. It is overwritten by each added file, and loadFile
	 * resolves every listed name against it when the project folder does not hold that file.
	 */
	private String flowMultiVfilepath = null;
	private String shapefilepath = null;
	private String flowfilepath = null;
	private String regfilepath = null;
	private File fileFlow = null;
	private File fileReg = null;
	private File fileShp = null;
	private File fileProject = null;
	/**
	 * Null when the attribute table comes from the dbf file; loadData chooses its reader from
	 * this.
	 */
	private File fileShpCSV = null;
	private File fileShpDbf = null;

	/**
	 * Reader over the dbf attribute table. Every pass opens a new reader because each scan runs to
	 * the last record.
	 */
	private DbaseFileReader dBaseReader = null;
	private DbaseFileHeader dBaseHeader = null;
	private ShpFiles shpFiles = null;

	// Multivariate panel
	private DefaultListModel listModel = new DefaultListModel();
	private JList multiFNamesList = new JList(listModel);
	private JScrollPane listScrollPane = new JScrollPane(multiFNamesList);
	private JButton removeFileButton = new JButton("Remove File");

	// Project configuration
	private String shapeFileNameInPRJ = null;
	private String flowFileNameInPRJ = null;
	private String regFileNameInPRJ = null;
	private String[] multiFnamesInPRJ = null;
	private boolean projectFileHasChanged = false;
	/**
	 * Set by reloadDataDialog. It makes loadFile discard the old explorer and results, and it lets
	 * the exit button just hide the dialog.
	 */
	private boolean reconfigure = false;// true once project is changed.
	/**
	 * Becomes true once a SOM is built or the explorer reports new data. Until then
	 * updateFlowLayerMV rebuilds the flow data but keeps the SOM and PCP hidden and applies no
	 * weights.
	 */
	private boolean MVDisplayed;
	private static final long serialVersionUID = 1200842283484994337L;
	private static final int nOfUnAggregatableVsinSHP = 0;

	// These are for area (unit) and outflow area (region)
	public static int AREA = 0;
	// These are for outflow area (region)
	public static int POP = 1;
	public static int WTCNT = 2;

	/**
	 * One shape per spatial unit, in the row order of the attribute file. The values of
	 * unitShapeIDHash index this array, flowTable and regResults.
	 */
	private Shape[] shps = null;
	/**
	 * Region id of each unit, one column per partition level. Without a region file, loadData
	 * builds a square table whose last column is the unit's own index.
	 */
	private int[][] regResults = null;
	/**
	 * Unit-to-unit volumes, indexed [origin][destination]; pairs absent from the flow file and
	 * self-flows stay 0.
	 */
	private float[][] flowTable = null;
	/**
	 * Indexed [WTCNT][unit] and filled by setWeightsAndFocus from the chosen area and population
	 * fields.
	 */
	protected float[][] weights = null;

	/**
	 * Rows are addressed as origin + regionCount × destination and hold one column per
	 * multivariate flow variable. The table may be shorter than regionCount squared, so callers
	 * skip pairs indexed past its end.
	 */
	protected float[][] mvFlowAggreTable = null;// orginal flow by region, with
												// separate flows
	protected float[][] ttAggreTable = null;
	protected float[][] unitAttTable = null;

	private String[] flwVarnames = null;
	private String[] nonGraphtAttNames = null;
	/**
	 * The array initializer copies the current null references, so later assignments to
	 * flwVarnames or nonGraphtAttNames do not reach varNames; code that changes a layer's names
	 * sets varNames[layer] itself.
	 */
	private String[][] varNames = { flwVarnames, nonGraphtAttNames,
			nonGraphtAttNames };
	private float[][][] regMetadata = null;
	/**
	 * Numeric attribute columns of each unit, taken from the dbf or csv attribute table; their
	 * names are in nonGraphtAttNames.
	 */
	private float[][] unitNonGraphAttTable = null;

	/**
	 * Attribute table of the current region level. regNonGraphAttTableFull holds one such table
	 * per level, or only the unit table when every unit is its own region.
	 */
	private float[][] regNonGraphAttTableFullCurr = null;
	private float[][][] regNonGraphAttTableFull = null;

	/**
	 * Number of distinct region ids in each column of regResults, filled by run(); the last entry
	 * serves as the region count of the flow layer.
	 */
	public int[] regNum;

	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * Modal, so making it visible blocks the caller until run(), the cancel button or the exit
	 * button hides it.
	 */
	private JDialog fileDialog = new JDialog(this,
			"Launch Flow Map with Regionalization and Clustering", true);
	// Widgets in popup dialog window
	private JPanel filePanel = new JPanel();
	private JPanel fileControlPanel = new JPanel();
	private JLabel shapeLabel = new JLabel("Shape file:");
	private JLabel flowLabel = new JLabel("Flows file:");
	private JLabel regLabel = new JLabel("Region file:");
	private JLabel multiLabel = new JLabel("Multivariate files (Optional):");
	private JLabel projectLabel = new JLabel("Project file (Optional):");
	
	private JTextField shapeText = new JTextField();
	private JTextField flowText = new JTextField();
	private JTextField regText = new JTextField();
	private JTextField projectText = new JTextField();

	/**
	 * Only the array entries are used afterwards; the three booleans above are copied in once and
	 * are not linked to it.
	 */
	private boolean univariateFlw = false;
	private boolean univariateUnit = false;
	private boolean univariateReg = false;
	private boolean[] univariates = { univariateFlw, univariateUnit,
			univariateReg };

	public static String defaultProjectName = "cvstampusc";
	String cvsdatafolder = findDataFolder.find(defaultProjectName);
	String folderName = cvsdatafolder + "migrationdata/TransformedToList/";
	String aggregatedMVPath = folderName
			+ "multivariate_migration_aggregated_percentage_all.csv";

	private String[] multiFNames = null;

	private String[] selectedFlwVarNames = null;
	private String[] selectedIUnitVarNames = null;
	private String[] selectedRegVarNames = null;
	/**
	 * Same copy-at-initialization behaviour as varNames. variableWeightsConfigured replaces
	 * entries. The unit and region PCP listeners read this array, while the flow listener reads
	 * selectedFlwVarNames, which updateFlowLayerMV sets.
	 */
	private String[][] selectedVarNames = { selectedFlwVarNames,
			selectedIUnitVarNames, selectedRegVarNames };

	/**
	 * Selected variable indexes per layer, null until a choice is made; a single variable is
	 * stored as a pair of equal indexes.
	 */
	private int[][] selVarIndex = new int[3][];

	String regName = folderName + "alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";

	/**
	 * loadDataDialog leaves the project field empty while the name still equals this default.
	 */
	private String projectfilename = folderName + "test.pro";

	private String projectfilepath = folderName;

	/**
	 * Project path of the last load that came from a project; loadFile uses it together with
	 * reconfigure to detect a reload of an unchanged project.
	 */
	private String loadedProject = "";

	/**
	 * Becomes false when a project is loaded; only then does loadFile compare the chosen files
	 * with the project's files.
	 */
	private boolean processOriginalMV = true;

	/**
	 * When true, loadFile first resolves every file name against the project's folder.
	 */
	private boolean projectLoaded = false;

	/**
	 * Null when attributes come from the dbf file. The attribute reader, setWeightsAndFocus and
	 * the region aggregation all branch on it.
	 */
	private ReadCSVFile shpCSV;

	/**
	 * Maps a unit ID text to its row in the attribute file, which is also its index into shps.
	 * Flow, region and multivariate rows are mapped through it, and rows with unknown IDs are
	 * skipped.
	 */
	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String, Integer>();

	/**
	 * ID texts in first-seen order, so shapeNames[k] is the key whose hash value is k.
	 */
	public String[] shapeNames = null;

	/**
	 * Attribute column that holds unit IDs, chosen in the ID dialog; it stays 0 unless the user
	 * changes it.
	 */
	private int idCol = 0;

	// Attributes Dialog
	JComboBox popComboBox;
	JComboBox areaComboBox;
	JComboBox focusComboBox;
	JComboBox idComboBox;

	JDialog attDialog = new JDialog(this,
			"Identify Fields for Your Spatial Objects (optional)", true);
	JDialog idDialog = new JDialog(this,
			"Identify IDs for Your Spatial Objects", true);

	// Variables for setting population and area for spatial objects
	String[] attNames = null;
	String[] pop_area = new String[2];
	String[] attNumNames;
	String[] attStrNames;
	int countStrFields;
	int countNumFields;
	int idxPOP = -1;
	int idxArea = -1;
	public boolean hasArea = true; // default = true
	public boolean hasPop = true; // default = true
	public boolean noFlwMVdata = false; // true when there is no flow MV data
	String selectedAreaStr;
	String selectedPopStr;
	String fileShpCSVName;

	/**
	 * Shared by setWtButton and cancelWtButton; only setWtButton does anything in WeigtingAction.
	 */
	protected Action wtAction = new WeigtingAction("Set Weights", null,
			"Set Population and Area Fields", new Integer(KeyEvent.VK_W));
	JButton setWtButton = new JButton(wtAction);
	JButton cancelWtButton = new JButton(wtAction);
	JButton setIDButton = new JButton();

	// UMAT map variables
	Layer unitLayer;
	Layer regLayer;

	/**
	 * Set false by a new variable selection and true once weights have been applied.
	 */
	private boolean[] mvTrained = new boolean[3];

	/**
	 * Last variable and measure selections passed to addNetworkMeasureAtUnitAndRegLayer for each
	 * layer; updateRegionAttributes reuses the region entries when the level changes.
	 */
	int[][] mvForMeasureSels = new int[3][];
	int[][] graphMeasureSels = new int[3][];

	// Univariate Classification
	private int[] uvClors = new int[] { ClassificationUI.GREEN,
			ClassificationUI.RED, ClassificationUI.REDBLUE,
			ClassificationUI.BLUE };

	String[] tunesUV = new String[] { "Red-blue", "Red", "Green", "Blue" };
	JComboBox[] clrsUV = { new JComboBox(tunesUV), new JComboBox(tunesUV),
			new JComboBox(tunesUV) };// default = red/blue

	/**
	 * Starting colour combo index per layer; run() also sets each classifier's tune from it.
	 */
	private int[] uvClorsIndx = { 0, 2, 2 };

	// record old values,
	double[][] breaksO = new double[3][DEFAULTCLASSES]; // 3 rows, one col per class
	/**
	 * Nine per layer, created in prepareGuiUV and null before it; the code that writes breaks into
	 * them checks for null.
	 */
	JTextField[][] breaksTextField = new JTextField[3][DEFAULTCLASSES];
	JTextField[] nOfClassesTextField = new JTextField[3];
	JLabel[][] breaksJLabel = new JLabel[3][DEFAULTCLASSES];

	/**
	 * Classifier codes indexed by the method combo. Index 0 is manual and is never passed on.
	 * Index 2 is the code run() sets on each classifier, which matches the default selection of
	 * index 2 in prepareGuiUV.
	 */
	int[] classificationUV = new int[] { -1, 11111, 22222, 3333, 4444 };

	String[] methods = { "Manual", "Natural Breaks", "Quantile",
			"Equal Break", "Equal Class" };
	JComboBox[] methodSelection = { new JComboBox(methods),
			new JComboBox(methods), new JComboBox(methods) };
	JButton[] submitButton = { new JButton("Submit"), new JButton("Submit"),
			new JButton("Submit") };
	JButton[] resetButton = { new JButton("Reset"), new JButton("Reset"),
			new JButton("Reset") };

	/**
	 * Read in loadData and reused to build population-based neighbourhoods for the smoothed
	 * measures.
	 */
	private ShapeFile shpF;

	// Field weights and normalizers
	private float[] wt_FlwVar;
	private float[] wt_UnitVar;
	private float[] wt_RegVar;
	private int[] nmlzer_FlwVar;
	private int[] nmlzer_UnitVar;
	private int[] nmlzer_RegVar;
	/**
	 * Normalizers and weights per layer and per variable. A normalizer of 0 means none, and k+1
	 * means normalized by variable k (see setInitialUV); weights default to 1. Rows start null
	 * because the fields above are not assigned anywhere in this class.
	 */
	private float[][] wt_AllVar = new float[][] { wt_FlwVar, wt_UnitVar,
			wt_RegVar };
	private int[][] nmlzer_AllVar = new int[][] { nmlzer_FlwVar,
			nmlzer_UnitVar, nmlzer_RegVar };

	/*
	 * Constructor
	 */
	public TestNodeMeasuresMapping_MV() {
		// Only when the data folder was found; otherwise the chooser keeps its default directory.
		if (cvsdatafolder != null)
			fileChooser.setCurrentDirectory(new File(cvsdatafolder));

		// Blocks here: the file dialog is modal and is hidden either by run() after a successful
		// load or by the cancel or exit buttons.
		loadDataDialog();

		// True only if run() finished. When the dialog was closed any other way, the constructor
		// returns without showing the analysis views.
		if (fileloaded) {
			fileloaded = false;// for later use
			startInteractionAnalysis_MV();
		}

	}

	// start ineraction analysis, initialize control window,
	// bring up spatial frame.
	public void startInteractionAnalysis_MV() {

		// The map, control and table views start visible. The SOM and PCP frames stay hidden until
		// multivariate display is turned on.
		getMapFrame().setVisible(true);
		getSomFrame().setVisible(false);
		getPcpFrame().setVisible(false);
		this.setMVDisplayed(false);
		getControlFrame().pack();
		getControlFrame().validate();
		getControlFrame().setVisible(true);
		getDataFrame().pack();
		getDataFrame().validate();
		getDataFrame().setVisible(true);
		flowMapControl.updateInfo(true, true, true);
	}

	/**
	 * Save a project if the user selects different and new files for their
	 * analysis.
	 * 
	 * @return true if a project file was written
	 */
	private boolean saveProjectFile(String shapefilename,
			String flowfilename, String regfilename, String[] multiFNames) {

		// False unless a project file is written below.
		boolean result = false;
		int answer = -1;

		// One prompt appears when the file set differs from a loaded project, another when no
		// project was loaded. Otherwise answer stays -1 and only processOriginalMV is set.
		if (projectFileHasChanged) {// If project file has changed, save it
			answer = JOptionPane.showConfirmDialog(this,
					"Would you like to save the changes in a project file?",
					"Project File", JOptionPane.YES_NO_OPTION);

		} else if (processOriginalMV) {

			answer = JOptionPane
					.showConfirmDialog(
							this,
							"Would you like to save the set of files as a project file? \n(Project files store the loaded file configuration.)                              ",
							"Project File", JOptionPane.YES_NO_OPTION);
		}

		if (answer == JOptionPane.YES_OPTION) {

			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Save project file (.pro)");
			MyFileFilter projectFilter = new MyFileFilter("pro",
					"project file as .pro");
			chooser.setFileFilter(projectFilter);
			int returnVal = chooser.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Get the selected file
				File file = chooser.getSelectedFile();
				String filename = file.getAbsolutePath();
				// Forces the .pro extension: "mine" becomes "mine.pro" and "mine.txt" becomes
				// "mine.pro".
				int idx = filename.lastIndexOf('.');

				if (idx == -1) {
					filename += ".pro";
				} else {
					filename = filename.substring(0, idx) + ".pro";
				}

				// Write data into project file

				String[] colnames = new String[3];
				// Ten row labels "0" to "9" regardless of the number of data rows; colnames[0]
				// stays null.
				String[] rownames = new String[10];

				colnames[1] = "Files";
				colnames[2] = "Multivariate Files";
				// Format data and row names
				for (int i = 0; i < rownames.length; i++) {
					rownames[i] = new Integer(i).toString();
				}

				// Assign file information into a 2-d String Array.
				int length = 5;

				if (multiFNames != null) {

					if (multiFNames.length > length) {
						length = multiFNames.length;
					}
				}

				// Column 0 holds the shape, flow and region names followed by the area and
				// population field names; column 1 holds multivariate file names. loadProjectFile
				// reads them back from columns 1 and 2 of the CSV.
				String[][] projectFiles = new String[length][2];

				projectFiles[0][0] = shapefilename;
				projectFiles[1][0] = flowfilename;
				projectFiles[2][0] = regfilename;
				// The literal text "null" marks a missing field; loadProjectFile drops "null"
				// entries from the multivariate column.
				projectFiles[3][0] = "null";
				projectFiles[4][0] = "null";

				if (idxArea >= 0) {
					projectFiles[3][0] = attNames[idxArea];
				}
				if (idxPOP >= 0) {
					projectFiles[4][0] = attNames[idxPOP];
				}

				if (multiFNames != null)// multiple files
				{
					// Fill the multivariate column with "null" first

					for (int j = 0; j < projectFiles.length; j++) {
						projectFiles[j][1] = "null";
					}

					for (int i = 0; i < multiFNames.length; i++) {

						// Only the file name is stored; loadProjectFile joins it with the
						// project's folder.
						projectFiles[i][1] = multiFNames[i]
								.substring(multiFNames[i]
										.lastIndexOf(File.separator) + 1);
					}
				}

				System.out.println("saving project ....");
				ReadCSVFile.writeToCSV(colnames, rownames, projectFiles,
						filename);

				// Assign project file name and path to global variables
				this.projectfilename = filename;

				if (projectFileHasChanged) {
					this.processOriginalMV = true;
				} else {
					this.processOriginalMV = false;
				}

				result = true;
				return result;
			} else {
				// The save dialog was cancelled after choosing to save: ask
				// again.
				saveProjectFile(shapefilename, flowfilename, regfilename,
						multiFNames);
			}

		} else {

			this.processOriginalMV = true;
		}

		return result;
	}

	/**
	 * The area and population dialog is modal. A click on setWtButton hides it and reads the
	 * weight columns within the same event, so the code blocked in loadWtSetDialog resumes only
	 * after weights exist.
	 */
	public class WeigtingAction extends AbstractAction
	// indicates that this class implements actions
	{
		public WeigtingAction(String text, ImageIcon icon, String desc,
				Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == setWtButton) {
				attDialog.setVisible(false);
				setWeightsAndFocus();

			}

		}
	}




	/**
	 * Builds the desktop and all internal frames around the per-layer components. run() calls it
	 * after recreating those components and before setConnections, so calling it earlier would put
	 * views that run() later replaces into the frames.
	 */
	private void initGUI() {
		setTitle("Flow Map with Regionalization and Clustering");
		desktop = new JDesktopPane();
		desktop.setBackground(new Color(204, 204, 204));

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JScrollPane(desktop));
		setContentPane(p);
		
		// setup the flowmap explorer configure panel
		setConfigurePanel(flowMapControl.getFlwControlMsgPane(), FLOWLAYER);
		setConfigurePanel(flowMapControl.getUnitControlMsgPane(), UNITLAYER);
		setConfigurePanel(flowMapControl.getRegControlMsgPane(), REGLAYER);
		getConfigurePanel(FLOWLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(REGLAYER).setPreferredSize(new Dimension(330, 200));

		//put the flowmap explorer panel into control tab panel
		controlPanels[FLOWLAYER].add(getConfigurePanel(FLOWLAYER));
		controlPanels[UNITLAYER].add(getConfigurePanel(UNITLAYER));
		controlPanels[REGLAYER].add(getConfigurePanel(REGLAYER));

		// setup multivariate configuration panel
		getMvConfigurePanel(FLOWLAYER).add(selVariableses[FLOWLAYER]);
		getMvConfigurePanel(FLOWLAYER).setPreferredSize(new Dimension(340, 240));
		Border b = BorderFactory.createTitledBorder("Multivariate Flow");
		getMvConfigurePanel(FLOWLAYER).setBorder(b);
		controlPanels[FLOWLAYER].add(getMvConfigurePanel(FLOWLAYER));

		getMvConfigurePanel(UNITLAYER).add(selVariableses[UNITLAYER]);
		getMvConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(340, 280));
		b = BorderFactory.createTitledBorder("Multivariate Unit");
		getMvConfigurePanel(UNITLAYER).setBorder(b);
		controlPanels[UNITLAYER].add(getMvConfigurePanel(UNITLAYER));

		getMvConfigurePanel(REGLAYER).add(selVariableses[REGLAYER]);
		getMvConfigurePanel(REGLAYER).setPreferredSize(new Dimension(340, 280));
		b = BorderFactory.createTitledBorder("Multivariate Region");
		getMvConfigurePanel(REGLAYER).setBorder(b);
		controlPanels[REGLAYER].add(getMvConfigurePanel(REGLAYER));

		//put the SOM configure panel into Tab for FLOW
		b = BorderFactory.createTitledBorder("SOM Configuration(Flow)");
		getSOMConfigurePanel(FLOWLAYER).add(somumats[FLOWLAYER]);
		getSOMConfigurePanel(FLOWLAYER).setBorder(b);
		getSOMConfigurePanel(FLOWLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[FLOWLAYER].add(getSOMConfigurePanel(FLOWLAYER));
		//put the SOM configure panel into Tab for UNIT
		b = BorderFactory.createTitledBorder("SOM Configuration(Unit)");
		getSOMConfigurePanel(UNITLAYER).add(somumats[UNITLAYER]);
		getSOMConfigurePanel(UNITLAYER).setBorder(b);
		getSOMConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[UNITLAYER].add(getSOMConfigurePanel(UNITLAYER));
		//put the SOM configure panel into Tab for REGION
		b = BorderFactory.createTitledBorder("SOM Configuration(Region)");
		getSOMConfigurePanel(REGLAYER).add(somumats[REGLAYER]);
		getSOMConfigurePanel(REGLAYER).setBorder(b);
		getSOMConfigurePanel(REGLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[REGLAYER].add(getSOMConfigurePanel(REGLAYER));

		//set up control frame
		setControlFrame(new JInternalFrame("Map Configurations", true,
				false, true, true));

		getControlFrame().setPreferredSize(new Dimension(340, 550));
		controlTabbedPane = new JTabbedPane();
		controlTabbedPane.add("Flow", controlPanels[FLOWLAYER]);
		controlTabbedPane.add("Unit", controlPanels[UNITLAYER]);
		controlTabbedPane.add("Region", controlPanels[REGLAYER]);
		getControlFrame().setContentPane(controlTabbedPane);
		getControlFrame().setBounds(3, 2, 345, 555);
		// Hidden until startInteractionAnalysis_MV shows it.
		getControlFrame().setVisible(false);
		desktop.add(getControlFrame());

		// setup the SOM viewer
		somvises[FLOWLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[UNITLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[REGLAYER].setPreferredSize(new Dimension(240, 240));


		//setup the SOM frame
		setSomFrame(new JInternalFrame("SOM", true, false, true,
				true));
		somTabbedPane = new JTabbedPane();
		somTabbedPane.addTab("Flow", somvises[FLOWLAYER]);
		somTabbedPane.addTab("Unit", somvises[UNITLAYER]);
		somTabbedPane.addTab("Region", somvises[REGLAYER]);
		JScrollPane scrollPane = new JScrollPane(somTabbedPane);
		getSomFrame().setContentPane(scrollPane);
		getSomFrame().setBounds(5, 505, 280, 285);
		getSomFrame().setVisible(false);
		desktop.add(getSomFrame());

	
		//setup the map frame
		setMapFrame(new JInternalFrame("Flowmap+", true, false, true, true));
		scrollPane = new JScrollPane(flowMapControl.getFlowMap());
		getMapFrame().setContentPane(scrollPane);
		getMapFrame().setBounds(345, 2, 815, 565);
		getMapFrame().setVisible(false);
		desktop.add(getMapFrame());

		// setup the PCP viewer
		setPcpFrame(new JInternalFrame("PCP", true, false, true, true));
		pcpTabbedPane = new JTabbedPane();
		pcpTabbedPane.addTab("Flow", pcps[FLOWLAYER]);
		pcpTabbedPane.addTab("Unit", pcps[UNITLAYER]);
		pcpTabbedPane.addTab("Region", pcps[REGLAYER]);

		JScrollPane scrollPanePcp = new JScrollPane(pcpTabbedPane);
		scrollPane.setPreferredSize(new Dimension(860, 300));
		getPcpFrame().setContentPane(scrollPanePcp);
		getPcpFrame().setBounds(305, 565, 865, 305);
		getPcpFrame().setVisible(false);
		desktop.add(getPcpFrame());


		// keep the selected tab in step across the tabbed panes
		controlTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		controlTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				int sel = pane.getSelectedIndex();
				pcpTabbedPane.setSelectedIndex(sel);
				somTabbedPane.setSelectedIndex(sel);
				// tableTabbedPane is created further down, which is fine because this listener
				// only runs on tab changes after initGUI has returned.
				tableTabbedPane.setSelectedIndex(sel);
			}
		});

		somTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		somTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				int sel = pane.getSelectedIndex();
				pcpTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
			}
		});

		pcpTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		pcpTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				int sel = pane.getSelectedIndex();
				somTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
			}
		});

		// Shown right away, unlike the SOM and PCP frames.
		matrixFrame = new JInternalFrame("FlowMatrix", true, false, true, true);
		scrollPane = new JScrollPane(measureMatrix);
		scrollPane.setPreferredSize(new Dimension(700, 700));
		matrixFrame.add(scrollPane);
		matrixFrame.setBounds(15, 610, 700, 700);
		matrixFrame.setVisible(true);
		desktop.add(matrixFrame);

		tableFrame = new JInternalFrame("Table", true, false, true, true);
		tableTabbedPane = new JTabbedPane();
		tableTabbedPane.addTab("Flow", measureTables[FLOWLAYER]);
		tableTabbedPane.addTab("Unit", measureTables[UNITLAYER]);
		tableTabbedPane.addTab("Region", measureTables[REGLAYER]);
		JScrollPane scrollPaneTable = new JScrollPane(tableTabbedPane);
		scrollPaneTable.setPreferredSize(new Dimension(900, 590));
		tableFrame.setContentPane(scrollPaneTable);
		tableFrame.setBounds(300, 250, 900, 570);
		tableFrame.setVisible(true);
		desktop.add(tableFrame);
	}

	/**
	 * Asks for confirmation. On yes the process exits inside this call, so a caller only ever
	 * receives false.
	 */
	public boolean closeProject() {
		int ok = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to close the project?", "Confirmation",
				JOptionPane.YES_NO_OPTION);
		if (ok != JOptionPane.YES_OPTION) {
			return false;
		} else {
			System.out.println("Program terminated. ");
			System.exit(0);
		}
		return false;
	}
	
	/**
	 * Add all listeners for pcp and som
	 */
	private void setConnections() {

		// pcp variable selection listeners
		selVariableses[FLOWLAYER]
				.addSubspaceChooserListener(new SubspaceChooserListener() {

					// Construction of a subspace needs no action here.
					public void subspaceConstructed(SubspaceChooserEvent e) {
					}

					// A new subspace choice stores the indexes and shows the weight panel of this
					// layer.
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
					// Fires when the converter's normalizers or weights change; reads them back
					// and rebuilds the layer's classification or SOM.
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

			// Axis names for the PCP come from the converter, else from the last names recorded
			// for the flow layer, else from a placeholder pair. The classifier's cells then
			// replace the PCP data and the PCP frame is shown.
			public void stateChanged(ChangeEvent e) {
				if(getInstancesToEntriesFlw().getAttNames() == null){
					if(selectedFlwVarNames == null){
						pcps[FLOWLAYER].setAttributeNames(new String[] { "Flow Measure","Flow Measure" });
					}else{
						pcps[FLOWLAYER].setAttributeNames(selectedFlwVarNames);
					}
				}else{
					pcps[FLOWLAYER].setAttributeNames(getInstancesToEntriesFlw().getAttNames());
				}
				pcps[FLOWLAYER].setCells(uvclassifications[FLOWLAYER].getClassCells());
				getPcpFrame().setVisible(true);
			}

		});
		uvclassifications[UNITLAYER].addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {

				// Same scheme as the flow layer, except that the fallback comes from
				// selectedVarNames, which variableWeightsConfigured sets.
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

			// Once a SOM is ready, its view gets the map and MVDisplayed turns on, which lets
			// updateFlowLayerMV go on to apply weights instead of hiding the SOM and PCP.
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
				pcps[FLOWLAYER].setAttributeNames(somvises[FLOWLAYER]
						.getAttNames());
				
				// Names are set before these checks, so with no dense cells the PCP keeps its old
				// cells under the new names.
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
		
		// Unit views drive the unit map layer's colours and selections; the layer is cached for
		// refreshConnectionUnitlayer.
		unitLayer = flowMapControl.getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(somvises[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(pcps[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(unitLayer);

		// selection listener between the measure table and the unit layer
		measureTables[UNITLAYER].addSelectionListener(unitLayer);
		
		// The region wiring mirrors the unit wiring except that the PCP does not send selections
		// to the region SOM view.
		regLayer = flowMapControl.getRegionLayer();
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);
		somvises[REGLAYER].addSelectionListener(pcps[REGLAYER]);
		somvises[REGLAYER].addSelectionListener(regLayer);
		
		// selection listener between the measure table and the region layer
		measureTables[REGLAYER].addSelectionListener(regLayer);
		
		// A change in the explorer rebuilds the flow data with the current measure and refreshes
		// the flow table.
		flowMapControl.addChangeListener(new ChangeListener() {

			public void stateChanged(final ChangeEvent e) {
				updateFlowLayerMV(flowMapControl.getOrgDestPair(),flowMapControl.flowMap
								.getMeasureMatrix(),flowMapControl.curMeasureName);
				
				measureTables[FLOWLAYER].setDataValues();
			}

			
		});

		
		// New explorer data turns on multivariate display before the rebuild, so updateFlowLayerMV
		// applies weights instead of hiding the views; the region table is refreshed as well.
		flowMapControl.addDataListener(new DataListener() {

			public void DataChangedEvent(DataEvent e) {
				setMVDisplayed(true);
				updateFlowLayerMV(flowMapControl.getOrgDestPair(),flowMapControl.flowMap
						.getMeasureMatrix(),flowMapControl.curMeasureName);
				
				measureTables[FLOWLAYER].setDataValues();
				// refresh the region table whenever the input data changes
				measureTables[REGLAYER].setDataValues();
			}

			public void DataReadyEvent(DataEvent e) {
			}
		});

		
		
		// Runs when the explorer's matrix changes, for example on a new region level. The region
		// layer is rebuilt first, then the flow layer, unless no multivariate flow files were
		// loaded.
		flowMapControl.addMatrixListener(new MatrixListener() {
			
			public void matrixDataChanged(MatrixEvent e) {
				// refresh the region attributes first
				updateRegionAttributes(flowMapControl.getCurrentLevel());
				
				// Reapplies the earlier region selection and settings to the new data; without a
				// selection only the table is refreshed.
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
				
				// Resetting the names from the explorer first means setFlowLevelMVdata appends
				// exactly one measure column rather than one more per event.
				varNames[FLOWLAYER] = flwVarnames;
				
				int regionCount = flowMapControl.getCurRegionCount();
				boolean varOK = setFlowLevelMVdata(regionCount,
						flowMapControl.getOrgDestPair(), mvFlowAggreTable,
						flowMapControl.flowMap.getMeasureMatrix(), flowMapControl.curMeasureName);

				
				// Only a successful rebuild with an earlier selection reapplies that selection.
				if(varOK&&(selVarIndex[FLOWLAYER]!=null)){
					selVariableses[FLOWLAYER].subspaceChanged(selVarIndex[FLOWLAYER]);
					getInstancesToEntriesFlw().weightsSet(
							nmlzer_AllVar[FLOWLAYER],
							wt_AllVar[FLOWLAYER],
							selVarIndex[FLOWLAYER]);
				}
				
			}
		
		});
		if (!closeListenerAdded) {
		closeListenerAdded = true;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (closeProject()) {
					System.out.println("Program terminated. ");
					System.exit(0);
				}
			}
		});
		}

		
		// map is the explorer's current map; later code removes it from the flow manager and adds
		// the newest one whenever it may have changed.
		map = flowMapControl.getMap();

		// set up coordination manager
		cms[FLOWLAYER].addBean(measureTables[FLOWLAYER]);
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

	/**
	 * Moves the unit listeners from the cached layer to the explorer's current one. Removal has to
	 * use the old reference, which is why unitLayer is reassigned only between the removals and
	 * the additions.
	 */
	public void refreshConnectionUnitlayer() {
		pcps[UNITLAYER].removeColorArrayListener(unitLayer);
		pcps[UNITLAYER].removeSelectionListener(unitLayer);
		somvises[UNITLAYER].removeSelectionListener(unitLayer);
		measureTables[UNITLAYER].removeSelectionListener(unitLayer);
		unitLayer = flowMapControl.getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);
		somvises[UNITLAYER].addSelectionListener(unitLayer);
		measureTables[UNITLAYER].addSelectionListener(unitLayer);
	}

	/**
	 * Same move for the region layer. The region SOM view's listener to the PCP is left in place.
	 */
	public void refreshConnectionReglayer() {
		pcps[REGLAYER].removeColorArrayListener(regLayer);
		pcps[REGLAYER].removeSelectionListener(regLayer);
		somvises[REGLAYER].removeSelectionListener(regLayer);
		measureTables[REGLAYER].removeSelectionListener(regLayer);
		regLayer = flowMapControl.getRegionLayer();
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);
		somvises[REGLAYER].addSelectionListener(regLayer);
		measureTables[REGLAYER].addSelectionListener(regLayer);
	}

	/**
	 * Starts a layer with one variable and pushes it to the chooser and the converter: the last
	 * column (the graph measure) on the flow layer, and the population field normalized by the
	 * area field on the unit and region layers. Unit and region return early without both fields,
	 * leaving selVarIndex at {0, 0} and applying nothing.
	 */
	private void setInitialUV(int layerLevel) {
		nmlzer_AllVar[layerLevel] = this.getInstancesToEntries(layerLevel)
				.getAllNorVarIdx();

		wt_AllVar[layerLevel] = this.getInstancesToEntries(layerLevel)
				.getAllWt();

		// Two slots; both end up holding the same index.
		selVarIndex[layerLevel] = new int[2];

		if (layerLevel == FLOWLAYER) {
			// use the flow map as the user view

			cms[layerLevel].removeBean(map);
			map = flowMapControl.getMap();
			cms[layerLevel].addBean(map);

			// select the last variable, unnormalized, with full weight
			selVarIndex[layerLevel][0] = nmlzer_AllVar[layerLevel].length - 1;
			nmlzer_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 0;
			wt_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 1;
		} else if (layerLevel == UNITLAYER) {
			if (!hasArea || !hasPop)
				return;
			// idxPOP and idxArea count every field, the layer's variables only the numeric ones
			int pop = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxPOP]);
			// Example: with attNames [ID, NAME, POP, AREA] and only POP and AREA numeric, idxPOP 2
			// and idxArea 3 become pop 0 and area 1 here.
			int area = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxArea]);
			selVarIndex[layerLevel][0] = pop;
			// 0 means unnormalized, so a variable index is stored shifted by one; with area 3
			// this stores 4.
			nmlzer_AllVar[layerLevel][pop] = area + 1; // area
			wt_AllVar[layerLevel][pop] = 1.0f;
		} else if (layerLevel == REGLAYER) {
			if (!hasArea || !hasPop)
				return;
			int pop = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxPOP]);
			int area = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxArea]);
			// Region variables are a copy of the unit names, so the same lookup applies.
			selVarIndex[layerLevel][0] = pop - 0;
			nmlzer_AllVar[layerLevel][pop - 0] = area + 1 - 0;// area
			wt_AllVar[layerLevel][pop - 0] = 1.0f;
		}
		// the selected index is copied to both slots
		selVarIndex[layerLevel][1] = selVarIndex[layerLevel][0];
		// The chooser learns the selection before the converter receives the settings.
		selVariableses[layerLevel].subspaceChanged(selVarIndex[layerLevel]);
		getInstancesToEntries(layerLevel).weightsSet(nmlzer_AllVar[layerLevel],
				wt_AllVar[layerLevel], selVarIndex[layerLevel]);
	}
	/**
	 * Builds the univariate break panel of each layer with its method, submit and reset listeners,
	 * then puts the panels into a hidden "UV breaks" frame whose tab listener refuses layers that
	 * are not univariate.
	 */
	private void prepareGuiUV() {
		for(int i=0; i<fTypes.length;i++){
			// Thirteen rows: colours, method, class count, nine breaks, and the submit and reset
			// row.
			brksOfClassesPanels[fTypes[i]] = new JPanel(new GridLayout(13, 2));
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Colors: "));
			brksOfClassesPanels[fTypes[i]].add(clrsUV[fTypes[i]]);
			clrsUV[fTypes[i]].setSelectedIndex(uvClorsIndx[fTypes[i]]);
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Method: "));
			
			brksOfClassesPanels[fTypes[i]].add(methodSelection[fTypes[i]]);
			// Index 2 is "Quantile".
			methodSelection[fTypes[i]].setSelectedIndex(2);
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Classes#(<=9): "));
			
			nOfClassesTextField[fTypes[i]] = 
					new JTextField();
			if(breaksO!=null){
				// Shows the current number of breaks, which is nine until a classification has
				// run.
				nOfClassesTextField[fTypes[i]].setText(Integer.toString(breaksO[fTypes[i]].length));
			}		
			brksOfClassesPanels[fTypes[i]].add(nOfClassesTextField[fTypes[i]]);
			for(int j=0; j<breaksJLabel[0].length; j++){
				
				breaksJLabel [fTypes[i]][j] = new JLabel(" Break "+(j+1)+":");
				
				brksOfClassesPanels[fTypes[i]].add(breaksJLabel[fTypes[i]][j]);
				breaksTextField [fTypes[i]][j] = new JTextField();
				breaksTextField [fTypes[i]][j].setForeground(new Color(129, 15, 124));
				breaksTextField [fTypes[i]][j].setFont(new Font("Dialog", Font.PLAIN, 12));
				// Read-only unless the manual method is chosen.
				breaksTextField [fTypes[i]][j].setEditable(false);	
				if(breaksO!=null && j<breaksO[fTypes[i]].length){
					
					breaksTextField [fTypes[i]][j].setText(Double.toString(breaksO[fTypes[i]][j]));
				}
				// fTypes[i] equals i, so this adds the field just built.
				brksOfClassesPanels[fTypes[i]].add(breaksTextField[i][j]);
			}
			brksOfClassesPanels[fTypes[i]].add(submitButton[fTypes[i]]);
			brksOfClassesPanels[fTypes[i]].add(resetButton[fTypes[i]]);

			}
		// The manual method (index 0) unlocks this layer's break fields; any other method locks
		// them again.
		methodSelection[FLOWLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int regIdx=methodSelection[FLOWLAYER].getSelectedIndex();
				if(regIdx==0){
					for(int j=0; j<breaksTextField[FLOWLAYER].length; j++){
						breaksTextField [FLOWLAYER][j].setEditable(true);
					}
				}else{
					for(int j=0; j<breaksTextField[FLOWLAYER].length; j++){
						breaksTextField [FLOWLAYER][j].setEditable(false);
					}
				}	
			}
		});
		methodSelection[UNITLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int regIdx=methodSelection[UNITLAYER].getSelectedIndex();
				if(regIdx==0){
					for(int j=0; j<breaksTextField[UNITLAYER].length; j++){
						breaksTextField [UNITLAYER][j].setEditable(true);
					}
				}else{
					for(int j=0; j<breaksTextField[UNITLAYER].length; j++){
						breaksTextField [UNITLAYER][j].setEditable(false);
					}
				}	
			}
		});
		methodSelection[REGLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int regIdx=methodSelection[REGLAYER].getSelectedIndex();
				if(regIdx==0){
					for(int j=0; j<breaksTextField[REGLAYER].length; j++){
						breaksTextField [REGLAYER][j].setEditable(true);
					}
				}else{
					for(int j=0; j<breaksTextField[REGLAYER].length; j++){
						breaksTextField [REGLAYER][j].setEditable(false);
					}
				}	
			}
		});
		
		//===FLOWlAYER
		submitButton[FLOWLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int m=methodSelection[FLOWLAYER].getSelectedIndex();
				int c=clrsUV[FLOWLAYER].getSelectedIndex();
				int n= Integer.valueOf(nOfClassesTextField 
						[FLOWLAYER].getText());
				if (m==0){ // manual input
					// Manual: an array of the typed size is filled from at most nine fields. With
					// 5 typed, fields 1 to 5 are read; with 12, the last three entries stay 0. An
					// empty field among those read drops the whole array.
					breaksO[FLOWLAYER]=new double[n];
					n=breaksO[FLOWLAYER].length<DEFAULTCLASSES? breaksO[FLOWLAYER].length:DEFAULTCLASSES;	
					for(int j=0; j<n; j++){
						if(breaksTextField[FLOWLAYER] [j].getText().isEmpty()){
							
							breaksO[FLOWLAYER]=null;
							break;
						}
						breaksO[FLOWLAYER][j]=Double.valueOf(breaksTextField
							[FLOWLAYER] [j].getText());		 
					}
					if(breaksO[FLOWLAYER]!=null){
						// The class count passed is the array length, which reclassifyUV compares
						// with the number of data cells.
						reclassifyUV(FLOWLAYER, c, m,breaksO[FLOWLAYER].length,breaksO[FLOWLAYER]);
					}else{
						JOptionPane.showMessageDialog(null, "Warning: NO manual breaks or "+
								"automatic classfication is specified.");
					}
				}else{
				
					// Automatic methods get the typed count and no breaks.
					reclassifyUV(FLOWLAYER, c, m,n,null);}
			}
		});
		// Writes "0" into every break field of the layer.
		resetButton[FLOWLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(int j=0; j<breaksTextField[FLOWLAYER].length; j++){
					breaksTextField[FLOWLAYER][j].setText("0");
				}
			}
		});
		//===UNITlAYER
		submitButton[UNITLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int m=methodSelection[UNITLAYER].getSelectedIndex();
				int c=clrsUV[UNITLAYER].getSelectedIndex();
				int n= Integer.valueOf(nOfClassesTextField 
						[UNITLAYER].getText());
				if (m==0){ // manual input
					// Same manual handling as the flow tab, for the unit layer.
					breaksO[UNITLAYER]=new double[n];
					n=breaksO[UNITLAYER].length<DEFAULTCLASSES? breaksO[UNITLAYER].length:DEFAULTCLASSES;	
					for(int j=0; j<n; j++){
						if(breaksTextField[UNITLAYER] [j].getText().isEmpty()){
							
							breaksO[UNITLAYER]=null;
							break;
						}
						breaksO[UNITLAYER][j]=Double.valueOf(breaksTextField
							[UNITLAYER] [j].getText());		 
					}
					if(breaksO[UNITLAYER]!=null){
						reclassifyUV(UNITLAYER, c, m,breaksO[UNITLAYER].length,breaksO[UNITLAYER]);
					}else{
						JOptionPane.showMessageDialog(null, "Warning: NO manual breaks or "+
								"automatic classfication is specified.");
					}
				}else{
				
					reclassifyUV(UNITLAYER, c, m,n,null);}
			}
		});
		resetButton[UNITLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(int j=0; j<breaksTextField[UNITLAYER].length; j++){
					breaksTextField[UNITLAYER][j].setText("0");
				}
			}
		});
		//===REGIONLAYER
		submitButton[REGLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int m=methodSelection[REGLAYER].getSelectedIndex();
				int c=clrsUV[REGLAYER].getSelectedIndex();
				int n= Integer.valueOf(nOfClassesTextField 
						[REGLAYER].getText());
				if (m==0){ // manual input
					// Same manual handling as the flow tab, for the region layer.
					breaksO[REGLAYER]=new double[n];
					n=breaksO[REGLAYER].length<DEFAULTCLASSES? breaksO[REGLAYER].length:DEFAULTCLASSES;	
					for(int j=0; j<n; j++){
						if(breaksTextField[REGLAYER] [j].getText().isEmpty()){
							
							breaksO[REGLAYER]=null;
							break;
						}
						breaksO[REGLAYER][j]=Double.valueOf(breaksTextField
							[REGLAYER] [j].getText());		 
					}
					if(breaksO[REGLAYER]!=null){
						reclassifyUV(REGLAYER, c, m,breaksO[REGLAYER].length,breaksO[REGLAYER]);
					}else{
						JOptionPane.showMessageDialog(null, "Warning: NO manual breaks or "+
								"automatic classfication is specified.");
					}
				}else{
				
					reclassifyUV(REGLAYER, c, m,n,null);}
			}
		});
		resetButton[REGLAYER].addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				for(int j=0; j<breaksTextField[REGLAYER].length; j++){
					breaksTextField[REGLAYER][j].setText("0");
				}
			}
		});
	
		brksOfClassesTabbedPane = new JTabbedPane();
		brksOfClassesTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		brksOfClassesTabbedPane.add("Flow", brksOfClassesPanels[FLOWLAYER]);
		brksOfClassesTabbedPane.add("Unit", brksOfClassesPanels[UNITLAYER]);
		brksOfClassesTabbedPane.add("Region", brksOfClassesPanels[REGLAYER]);
		// Refuses tabs of layers that are not univariate: after a warning it jumps to the first
		// univariate layer, and when there is none the refused tab stays selected. The jump fires
		// this listener again, but on a univariate tab, so it stops there.
		brksOfClassesTabbedPane.addChangeListener(new ChangeListener() {
				  // This method is called whenever the selected tab changes
				  public void stateChanged(ChangeEvent evt) {
					JTabbedPane pane = (JTabbedPane)evt.getSource();
					  // Get current tab
					  int sel = pane.getSelectedIndex();
					  if(!univariates[sel]){
						  JOptionPane.showMessageDialog(null, "Warning: Univeraity analysis is not available for this feature. Try other layers");
						  for(int i=0; i<univariates.length; i++){
							  if(univariates[i]){
								  (  (JTabbedPane)evt.getSource()  ).setSelectedIndex(i);
								  return;
							  }
						  }
					  }
				  }
			  });
		
		
		// Panels of layers without a single selected variable are hidden.
		for(int i=0; i<fTypes.length;i++){
			if(univariates[fTypes[i]]){
				brksOfClassesPanels[fTypes[i]].setVisible(true);
			}else
				brksOfClassesPanels[fTypes[i]].setVisible(false);		
			
		}
		uvBrksFrame = new JInternalFrame( "UV breaks", true,  false, true,true);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(190, 400));
		scrollPane.setViewportView(brksOfClassesTabbedPane);  		 
		this.getBreaksUVFrame().setContentPane(scrollPane) ;
		this.getBreaksUVFrame().setBounds(400,80,195,405);
		this.getBreaksUVFrame().setVisible(false);
		desktop.add(this.getBreaksUVFrame());
	}
	/**
	 * shps != null 
		@param regNum2 is regions at the second level
	 */
	private void setUnitAndRegLevelShpAttribuates(
			int[] regNum2) {
		
		// Without a csv attribute file the numeric columns are read from the dbf file; with one,
		// ReadCSVFile separates out the numeric columns itself.
		if (shpCSV == null) {
			try {
				dBaseReader = new DbaseFileReader(shpFiles, true,
						Charset.forName("ISO-8859-1"));
				dBaseHeader = dBaseReader.getHeader();
				int numOfRecords = dBaseHeader.getNumRecords();
				int numOfFields = dBaseHeader.getNumFields();
				// Local count; the field with the same name is not touched.
				int countNumFields = 0;
				
				// A field counts as numeric when its class is Double, Integer or Long; text and
				// other fields are left out.
				for (int i = 0; i < numOfFields; i++) {
					if (dBaseHeader.getFieldClass(i).equals(Double.class)
							|| dBaseHeader.getFieldClass(i).equals(Integer.class)
							|| dBaseHeader.getFieldClass(i).equals(Long.class)) {

						countNumFields++;

					}
				}
				float[][] attNumData = new float[numOfRecords][countNumFields];
				attNumNames = new String[countNumFields];
				int countNum = 0;
				int recordNum = 0;

				// Example: fields NAME (text), POP (Integer), AREA (Double) give attNumNames [POP,
				// AREA], with column 0 filled from field 1 and column 1 from field 2.
				for (int i = 0; i < numOfFields; i++) {

					if (dBaseHeader.getFieldClass(i).equals(Double.class)) {
						attNumNames[countNum] = dBaseHeader.getFieldName(i);
						// A fresh reader is opened for each numeric field because a full scan
						// leaves the reader at the end of the file.
						dBaseReader.close();
						dBaseReader = new DbaseFileReader(shpFiles, true,
								Charset.forName("ISO-8859-1"));
						while (dBaseReader.hasNext()) {
							dBaseReader.read();
							attNumData[recordNum][countNum] = ((Double) dBaseReader
									.readField(i)).floatValue();
							recordNum++;
						}
						countNum++;
					} else if (dBaseHeader.getFieldClass(i).equals(Integer.class)) {
						attNumNames[countNum] = dBaseHeader.getFieldName(i);
						dBaseReader.close();
						dBaseReader = new DbaseFileReader(shpFiles, true,
								Charset.forName("ISO-8859-1"));
						while (dBaseReader.hasNext()) {
							dBaseReader.read();
							attNumData[recordNum][countNum] = ((Integer) dBaseReader
									.readField(i)).floatValue();
							recordNum++;
						}
						countNum++;
					}else if (dBaseHeader.getFieldClass(i).equals(Long.class)) {
						attNumNames[countNum] = dBaseHeader.getFieldName(i);
						dBaseReader.close();
						dBaseReader = new DbaseFileReader(shpFiles, true,
								Charset.forName("ISO-8859-1"));
						while (dBaseReader.hasNext()) {
							dBaseReader.read();
							attNumData[recordNum][countNum] = ((Long) dBaseReader
									.readField(i)).floatValue();
							recordNum++;
						}
						countNum++;
					}					

					// The row counter restarts for the next field.
					recordNum = 0;
				}
				dBaseReader.close();
				unitNonGraphAttTable = attNumData;
				nonGraphtAttNames = attNumNames;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			// Read from shape attribute CSV file
			shpCSV.readNumeric();
			unitNonGraphAttTable = shpCSV.valuesNumeric;

			nonGraphtAttNames = shpCSV.colNameNumeric;
		}

		// Only reported; the loops below index rows by the attribute table's own length.
		if (unitNonGraphAttTable.length != shps.length) {
			System.out
					.println("The shapes are the attribute file have differet sizes");
		}
		//use user provid attributes as current data
		regNonGraphAttTableFullCurr = unitNonGraphAttTable;
		// One level holding the unit table, used as is when each unit is its own region.
		regNonGraphAttTableFull = new float[1][unitNonGraphAttTable.length][unitNonGraphAttTable[0].length];
		regNonGraphAttTableFull[0] = unitNonGraphAttTable;

		// loadData makes regResults square when no region file exists, so a column count that
		// differs from the unit count means a real partition. Each level then gets its own table,
		// aggregated from unit attributes through unitShapeIDHash and idCol.
		if(regResults[0].length != shps.length){
			regNonGraphAttTableFull=null;
			if (shpCSV == null)
				regNonGraphAttTableFull = ProcessMultivariateFlow
						.aggregateMVdataAtRegions(null, shpFiles, true, regResults, regNum2,
								getUnitShapeIDHash(), idCol);
			else
				regNonGraphAttTableFull = ProcessMultivariateFlow
						.aggregateMVdataAtRegions(fileShpCSVName, null, true, regResults, regNum2,
								getUnitShapeIDHash(), idCol);	
			// The last level becomes current until the explorer reports another one.
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];

			// The map is taken down during the rebuild and put back at the end.
			flowMapControl.setVisible(false);
			getMapFrame().setVisible(false);
			getMapFrame().getContentPane().removeAll();
		}
		
		// Unit Layer
		
		somvises[UNITLAYER].setVisible(false);
		pcps[UNITLAYER].setVisible(false);

		// Each unit becomes an instance holding all numeric columns, two random numbers and its
		// row index.
		InstanceData[] dataitems = new InstanceData[unitNonGraphAttTable.length];
		Random rand = new Random();
		for (int i = 0; i < unitNonGraphAttTable.length; i++) {
			DataElement[] elements = new DataElement[unitNonGraphAttTable[0].length];
			for (int v = 0; v < (unitNonGraphAttTable[0].length ); v++) {
				elements[v] = new DataElement(Double.valueOf(unitNonGraphAttTable[i][v]));
			}
			dataitems[i] = new InstanceData(elements, rand.nextDouble(), rand
					.nextDouble(), i);
		}
		// The unit variable names are the numeric column names.
		varNames[UNITLAYER] = new String[unitNonGraphAttTable[0].length];
		System.arraycopy(nonGraphtAttNames, 0, varNames[UNITLAYER], 0,
				nonGraphtAttNames.length);

		mvDataInstanceses[UNITLAYER] = new DataSetByInstances(dataitems,
				varNames[UNITLAYER]);
		getInstancesToEntries(UNITLAYER).setDataInstances(mvDataInstanceses[UNITLAYER]);

		selVariableses[UNITLAYER].setData(mvDataInstanceses[UNITLAYER]);

		getMvConfigurePanel(UNITLAYER).setVisible(true);

		somvises[UNITLAYER].setVisible(true);
		pcps[UNITLAYER].setVisible(true);

		// Region Layer
		
		somvises[REGLAYER].setVisible(false);
		pcps[REGLAYER].setVisible(false);

		// Region instances come from the current level's table and use the unit column count,
		// since aggregation keeps the same fields.
		dataitems = new InstanceData[regNonGraphAttTableFullCurr.length];
		rand = new Random();
		for (int i = 0; i < regNonGraphAttTableFullCurr.length; i++) {
			DataElement[] elements = new DataElement[unitNonGraphAttTable[0].length -  0];
			for (int v = 0; v < elements.length; v++) {
				elements[v] = new DataElement(Double.valueOf(
						regNonGraphAttTableFullCurr[i][v + 0]));
			}
			dataitems[i] = new InstanceData(elements, rand.nextDouble(), rand
					.nextDouble(), i);
		}
		varNames[REGLAYER] = new String[varNames[UNITLAYER].length  - 0];
		System.arraycopy(varNames[UNITLAYER], 0, varNames[REGLAYER], 0,
				varNames[REGLAYER].length);

		mvDataInstanceses[REGLAYER] = new DataSetByInstances(dataitems,
				varNames[REGLAYER]);
		getInstancesToEntries(REGLAYER).setDataInstances(mvDataInstanceses[REGLAYER]);

		selVariableses[REGLAYER].setData(mvDataInstanceses[REGLAYER]);

		getMvConfigurePanel(REGLAYER).setVisible(true);

		// Map Layer
		
		getMapFrame().setContentPane(new JScrollPane(flowMapControl.getFlowMap()));
		getMapFrame().setVisible(true);
		
		somvises[REGLAYER].setVisible(true);
		pcps[REGLAYER].setVisible(true);

	}
	
	/**
	 * Builds the flow layer data set with one instance per origin-destination pair whose row lies
	 * inside the aggregated table. Its columns are that table's variables with the current graph
	 * measure appended last. Each call adds a name slot to varNames[FLOWLAYER]. Returns false with
	 * a message when there is no data or no pair.
	 */
	private boolean setFlowLevelMVdata(int regCount, int[][] orgDestPair, float[][] valueTable, float[][] meaMatrix, String meaName) {
		
		// Stops when a layer without multivariate flows has no measure to add, when there is
		// neither table nor matrix, or when there are no pairs.
		if ((noFlwMVdata && meaName == null)
				|| (valueTable == null && meaMatrix == null)
				|| orgDestPair == null) {
			JOptionPane
					.showMessageDialog(
							null,
							"The variable list of flows cannot be set due to the absence of data.");
			return false;
		}
		// The explorer may hand out a new map, so the flow manager drops the old one first.
		cms[FLOWLAYER].removeBean(map);
		map = flowMapControl.getMap();
		cms[FLOWLAYER].addBean(map);
		// The map frame is hidden during the rebuild and shown again before true is returned.
		flowMapControl.setVisible(false);
		getMapFrame().setVisible(false);
		getMapFrame().getContentPane().removeAll();
		
		somvises[FLOWLAYER].setVisible(false);
		pcps[FLOWLAYER].setVisible(false);

		// Adds one slot for the measure: [A, B] becomes [A, B, meaName]. Callers reset
		// varNames[FLOWLAYER] first so that the slots do not pile up.
		if (varNames[FLOWLAYER] != null) {
			String[] temp = varNames[FLOWLAYER];
			varNames[FLOWLAYER] = new String[temp.length + 1];
			
			System.arraycopy(temp, 0, varNames[FLOWLAYER], 0, temp.length);
		} else {
			varNames[FLOWLAYER] = new String[1];
		}

		varNames[FLOWLAYER][varNames[FLOWLAYER].length - 1] = meaName;

		if (orgDestPair != null) {
			int pairCnt = orgDestPair.length;
			int cnt = 0;
			for (int i = 0; i < pairCnt; i++) {
				// Example: with 10 regions, origin 3 and destination 2 give row 23.
				int idx = orgDestPair[i][0] + regCount * orgDestPair[i][1];
				//only pairs indexed inside the value table are counted
				if (idx < valueTable.length) {
					cnt++;
				}
			}

			// No pair lies inside the table, so no data set is built.
			if (cnt == 0) {
				JOptionPane
						.showMessageDialog(
								null,
								"NO flows exist. Mutivaraite/univariate analyses cannot proceed.");
				return false;
			}
			InstanceData[] dataitems = new InstanceData[cnt];
			Random rand = new Random();
			int j = 0;
			for (int i = 0; i < pairCnt; i++) {
				int idx = orgDestPair[i][0] + regCount * orgDestPair[i][1];
				//idx > valueTable.length may happen, 
				//when the valueTable is filled only to the nonzero entry index
				if (idx < valueTable.length ) {
					DataElement[] elements = new DataElement[varNames[FLOWLAYER].length];
					// Every column except the last comes from the aggregated table row.
					for (int v = 0; v < elements.length - 1; v++) {
						elements[v] = new DataElement(Double.valueOf(
								valueTable[idx][v]));
					}

					// The last column is the graph measure at [origin][destination] of the
					// explorer's matrix.
					elements[elements.length - 1] = new DataElement(
							Double.valueOf(meaMatrix[orgDestPair[i][0]][orgDestPair[i][1]]));

					dataitems[j] = new InstanceData(elements, rand.nextDouble(),
							rand.nextDouble(), j);
					j++;
				}
			}

			//set the user selected norm and weight to the current table			
			//the new measure column gets the default settings
			int[] cpy = nmlzer_AllVar[FLOWLAYER];
			// Example: three earlier settings and four columns now keep the first three settings
			// and give the measure column normalizer 0 and weight 1.
			nmlzer_AllVar[FLOWLAYER] = new int[varNames[FLOWLAYER].length];
			java.util.Arrays.fill(nmlzer_AllVar[FLOWLAYER], 0);
			if (cpy != null)
				System.arraycopy(cpy, 0, nmlzer_AllVar[FLOWLAYER], 0,
						Math.min(cpy.length, varNames[FLOWLAYER].length));

			float[] cp = wt_AllVar[FLOWLAYER];
			wt_AllVar[FLOWLAYER] = new float[varNames[FLOWLAYER].length];
			java.util.Arrays.fill(wt_AllVar[FLOWLAYER], 1.0f);
			if (cp != null)
				System.arraycopy(cp, 0, wt_AllVar[FLOWLAYER], 0,
						Math.min(cp.length, varNames[FLOWLAYER].length));

			mvDataInstanceses[FLOWLAYER] = new DataSetByInstances(dataitems,
					varNames[FLOWLAYER]);
			// Settings go in before the data so that the converter builds its entries with them.
			getInstancesToEntries(FLOWLAYER).presetNrmlzerAndWts(nmlzer_AllVar[FLOWLAYER], wt_AllVar[FLOWLAYER]);
			getInstancesToEntries(FLOWLAYER).setDataInstances(mvDataInstanceses[FLOWLAYER]);

			selVariableses[FLOWLAYER].setData(mvDataInstanceses[FLOWLAYER]);

			getMvConfigurePanel(FLOWLAYER).setVisible(true);
			getMvConfigurePanel(FLOWLAYER).repaint();
			getMapFrame().setContentPane( new JScrollPane(flowMapControl.getFlowMap()));
			getMapFrame().setVisible(true);
			somvises[FLOWLAYER].setVisible(true);
			pcps[FLOWLAYER].setVisible(true);
			return true;
		}

		getMvConfigurePanel(FLOWLAYER).setVisible(false);
		getMapFrame().setContentPane(new JScrollPane(flowMapControl.getFlowMap()));
		getMapFrame().setVisible(true);

		return false;
	}
	/**
	 * 
	 * @param level: layerLevel
	 * @return true if variable selected, false otherwise
	 */
	private boolean variableSelected(int level) {

		// Reads the chooser's selection; null or empty means there is nothing to apply and false
		// is returned.
		selVarIndex[level] = selVariableses[level].getSelectedVariableIdx();
		if (selVarIndex[level] == null || selVarIndex[level].length <= 0) {
			return false;
		}

		// Variables selected for univariate analysis
		if (selVarIndex[level].length == 1
				|| (selVarIndex[level].length == 2 && selVarIndex[level][0] == selVarIndex[level][1]))
			univariates[level] = true;
		else
			univariates[level] = false;

		// The converter gets the layer's settings and the chosen dimensions and then appears in
		// the layer's panel. The SOM panel stays hidden until the weights are confirmed.
		getInstancesToEntries(level).presetNrmlzerAndWts(nmlzer_AllVar[level], wt_AllVar[level]);
		getInstancesToEntries(level).setSelectedDimensions(selVarIndex[level]);

		getMvConfigurePanel(level).add(getInstancesToEntries(level));
		getSOMConfigurePanel(level).remove(getSomumat(level));
		getSOMConfigurePanel(level).setVisible(false);

		getMvConfigurePanel(level).validate();
		// The layer needs a new SOM or classification before its views match the selection again.
		mvTrained[level] = false;

		return true;

	}
	/**
	 * @param layerLevel: layer level
	 */
	private void variableWeightsConfigured(int layerLevel) {
	
		// Reads back what the user set, so later rebuilds of this layer reuse it.
		nmlzer_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllNorVarIdx();
		wt_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllWt();
		
		selectedVarNames[layerLevel] = getInstancesToEntries(layerLevel).getAttNames();
		
		// On the flow layer the manager is given the explorer's current map.
		if (layerLevel == TestNodeMeasuresMapping_MV.FLOWLAYER) {
			cms[layerLevel].removeBean(map);
			map = flowMapControl.getMap();
			cms[layerLevel].addBean(map);
		}
		
		measureTables[layerLevel].setDataValues();
		
		// Check Univariate or Multivariate
		univariates[layerLevel] = getInstancesToEntries(layerLevel).getUnivariate();

		// One variable: it is classified into colour classes instead of training a SOM.
		if (univariates[layerLevel]) {
			int n = getInstancesToEntries(layerLevel).getDataCells().length;
			// Example: 4 cells give 4 classes and 120 cells give 9.
			int classes = (n < DEFAULTCLASSES) ? n : DEFAULTCLASSES;
			// Fill the data array from the data cells
			BasicInstance[] tempCells = getInstancesToEntries(layerLevel).getDataCells();
			double[] data = new double[n];
			for (int k = 0; k < tempCells.length; k++) {
				// Element 0 of each cell is the single selected variable.
				data[k] = tempCells[k].getElement(0);
			}
			
			double min = MathUtil.getMin(data);
			double max = MathUtil.getMax(data);
			double mean = MathUtil.getMean(data);
			double dev = MathUtil.getStdDev(data);
			double[] stats_ = new double[]{min,max,mean,dev};
			// Needs at least two classes and a value spread of at least 0.00001; otherwise only a
			// message is shown and the classifier keeps its previous data.
			if (classes < 2 ||Math.abs(min-max)<0.00001 )
				JOptionPane.showMessageDialog(null, "The chosen variables has only one value.");
			else
				uvclassifications[layerLevel].setData(tempCells, 0, classes, true, stats_);
			
			//get breaks and put into textfield
			breaksO[layerLevel] = uvclassifications[layerLevel].getOriginalBreaks();			
			// Copies the new breaks into as many fields as exist.
			if (breaksO != null && breaksTextField[layerLevel] != null) {
				for (int j = 0; j < breaksTextField[layerLevel].length; j++) {
					if (breaksTextField[layerLevel][j] != null && j < breaksO[layerLevel].length) {
						breaksTextField[layerLevel][j].setText(Double
								.toString(breaksO[layerLevel][j]));
					}
				}
			}
			//---------------------------------
			getSOMConfigurePanel(layerLevel).setVisible(false);
			somvises[layerLevel].setVisible(false);
			getSomFrame().pack();
			getSomFrame().validate();
			getSomFrame().show();
		} else {
			// Several variables: the SOM builder gets the converter's entries, and the view gets
			// the names and cells, before training starts.
			getSomumat(layerLevel).setInputData(getInstancesToEntries(layerLevel).getMtEntries());
			somvises[layerLevel].setAttNames(getInstancesToEntries(layerLevel).getAttNames());
			
			somvises[layerLevel].setDataCells(getInstancesToEntries(layerLevel).getDataCells());			
			
			// Removing first keeps the builder from appearing twice in the panel.
			getSOMConfigurePanel(layerLevel).remove(getSomumat(layerLevel));
			getSOMConfigurePanel(layerLevel).add(getSomumat(layerLevel));
			getSOMConfigurePanel(layerLevel).setVisible(true);
			getSOMConfigurePanel(layerLevel).validate();
			getSomumat(layerLevel).startTraining();
			
			getSOMConfigurePanel(layerLevel).setVisible(true);
			somvises[layerLevel].setVisible(true);
			getSomFrame().pack();
			getSomFrame().validate();
			getSomFrame().show();
		}

		// Marks the layer trained and shows the PCP frame in both branches.
		mvTrained[layerLevel] = true;
		getPcpFrame().setVisible(true);

	}
	/**
	 * Rebuilds the flow data from the current pairs after a measure or data change. Unlike
	 * setFlowLevelMVdata, it overwrites the last name slot instead of appending one. It returns
	 * false without multivariate files, without pairs inside the table, or while multivariate
	 * display is still off, in which case it refreshes the data but hides the SOM and PCP.
	 */
	private boolean updateFlowLayerMV(int[][] orgDestPair, float[][] measMatrix,
			String mName) {

		if (noFlwMVdata) {
			if (measureMatrix == null)
				return false;
		}


		cms[FLOWLAYER].removeBean(map);

		map = flowMapControl.getMap();
		cms[FLOWLAYER].addBean(map);
		
		// Read again because the region level may have changed the table's layout.
		mvFlowAggreTable = flowMapControl.getMVAggreFlowData();

		// Read once, so the branch below uses the display state at call time.
		boolean mvdisplayed = isMVDisplayed();

		int regionCount = flowMapControl.getCurRegionCount();
		
		
		int idx, pairCnt;
		int cnt = 0;

		
		if (orgDestPair != null) {
            int i;
			pairCnt = orgDestPair.length;

			int[][] pairs;

			// Without multivariate flow files the weight panel is removed and hidden, and only the
			// map is refreshed.
			if (noFlwMVdata) {
				
				getMvConfigurePanel(FLOWLAYER)
						.remove(getInstancesToEntriesFlw());
				getMvConfigurePanel(FLOWLAYER).setVisible(false);

				getMvConfigurePanel(FLOWLAYER).validate();



				getMapFrame().setContentPane(
						new JScrollPane(flowMapControl.getFlowMap()));

				getMapFrame().setVisible(true);
				
				return false;

			}

			// Counts pairs whose row lies inside the aggregated table, as in setFlowLevelMVdata.
			for (i = 0; i < pairCnt; ++i) {
				idx = orgDestPair[i][0] + regionCount * orgDestPair[i][1];
				if (idx < mvFlowAggreTable.length) {

					cnt++;
				}

			}

			// No usable pair: the weight panel is hidden and only the map is refreshed.
			if (cnt == 0) {
				
				getMvConfigurePanel(FLOWLAYER)
						.remove(getInstancesToEntriesFlw());
				getMvConfigurePanel(FLOWLAYER).setVisible(false);

				getMvConfigurePanel(FLOWLAYER).validate();



				getMapFrame().setContentPane(
						new JScrollPane(flowMapControl.getFlowMap()));

				getMapFrame().setVisible(true);
				
				
				return false;

			}
			getMvConfigurePanel(FLOWLAYER).setVisible(true);
			DataElement[] elements;

			InstanceData[] dataitems = null;
			dataitems = new InstanceData[cnt];

			Random rand = new Random();

			int v, j;
			j = 0;
			// Both listeners pass getOrgDestPair() as orgDestPair, so pairs and orgDestPair hold
			// the same rows.
			pairs = flowMapControl.getOrgDestPair();

			for (i = 0; i < pairCnt; ++i) {
				idx = orgDestPair[i][0] + regionCount * orgDestPair[i][1];
				if (idx < mvFlowAggreTable.length) {

					elements = new DataElement[varNames[FLOWLAYER].length];

					// use the aggregated multivariate table:
					for (v = 0; v < elements.length - 1; ++v)
						elements[v] = new DataElement
								(Double.valueOf(mvFlowAggreTable[idx][v]));

					// use the graph measure:
					elements[varNames[FLOWLAYER].length - 1] = new DataElement
							(Double.valueOf(measMatrix[pairs[i][0]][pairs[i][1]]));
					dataitems[j] = new InstanceData(elements, rand
									.nextDouble(), rand.nextDouble(), j);
					j++;
				}
			}

			// The measure name replaces the last slot, which must already exist from
			// setFlowLevelMVdata.
			varNames[FLOWLAYER][varNames[FLOWLAYER].length - 1] = mName;
			mvDataInstanceses[FLOWLAYER] = new DataSetByInstances(dataitems,
					varNames[FLOWLAYER]);

			getInstancesToEntriesFlw().presetNrmlzerAndWts(
					nmlzer_AllVar[FLOWLAYER], wt_AllVar[FLOWLAYER]);
			getInstancesToEntriesFlw().setDataInstances(
					mvDataInstanceses[FLOWLAYER]);
			selVariableses[FLOWLAYER].setData(mvDataInstanceses[FLOWLAYER]);

			// select components in the user interface:
			if (!mvdisplayed) {

				
				// Before any multivariate display the data is updated, but the SOM and PCP stay
				// hidden and no weights are applied.
				getSOMConfigurePanel(FLOWLAYER).remove(
						somumats[FLOWLAYER]);
				getSOMConfigurePanel(FLOWLAYER).setVisible(false);

				getSomFrame().setVisible(false);

				getPcpFrame().setVisible(false);

				getControlFrame().pack();
				getControlFrame().validate();

				getControlFrame().setVisible(true);
				
				getMapFrame().setContentPane(
						new JScrollPane(flowMapControl.getFlowMap()));

				getMapFrame().setVisible(true);
				
				return false;

			} else if (selVarIndex[FLOWLAYER] == null) {
				// On first display with no selection, the measure column alone, stored as a pair
				// of equal indexes, makes the layer univariate.
				selVarIndex[FLOWLAYER] = new int[2];

				selVarIndex[FLOWLAYER][0] = varNames[FLOWLAYER].length - 1;
				selVarIndex[FLOWLAYER][1] = selVarIndex[FLOWLAYER][0];

				univariates[FLOWLAYER] = true;

			}
			
			
			// Applies the stored settings and selection to the new data.
			getInstancesToEntriesFlw().weightsSet(nmlzer_AllVar[FLOWLAYER],
						wt_AllVar[FLOWLAYER],selVarIndex[FLOWLAYER]);

			// These names feed the PCP label fallback in the flow classifier listener.
			selectedFlwVarNames = getInstancesToEntriesFlw().getAttNames();

			getMvConfigurePanel(FLOWLAYER).validate();
			getMvConfigurePanel(FLOWLAYER).repaint();
			getMvConfigurePanel(FLOWLAYER).setVisible(true);

		}

		
		getMapFrame().setContentPane(
				new JScrollPane(flowMapControl.getFlowMap()));

		getMapFrame().setVisible(true);

		return true;
	}

	
	
	/**
	 * Computes graph measures for each node from each selected multivariate flow variable, on the
	 * unit or the region layer, and appends them as columns after the non-graph attributes. The
	 * column for selection position p and measure position m is p × mSels.length + m. With
	 * initialize it rebuilds names and settings; without it the existing names are kept, as
	 * updateRegionAttributes does on a level change.
	 */
	public void addNetworkMeasureAtUnitAndRegLayer(int layerLev, int[] vSels,
			int[] mSels, int curRegLevel, boolean initialize) {

		// Only the unit and region layers take measures, and without chosen measures nothing
		// changes.
		if (((layerLev != UNITLAYER) && (layerLev != REGLAYER))
				|| (mSels == null))
			return;

		
		// Stored so that updateRegionAttributes can repeat the same selection on another level.
		mvForMeasureSels[layerLev] = vSels;
		graphMeasureSels[layerLev] = mSels;
		
		
		// first prepare graph for each variable
		
		// region id of each unit at the current region level
		int[] curRegIDs = null;
		// Column curRegLevel of regResults gives each unit's region id, used to fold unit flows
		// into region flows.
		curRegIDs = new int[shps.length];
		for (int j = 0; j < shps.length; j++)
			curRegIDs[j] = regResults[j][curRegLevel];
		

		ReadCSVFile[] csvF = new ReadCSVFile[multiFNames.length];

		// For each file: the local column of each selected variable and its position in vSels,
		// with -1 for unused slots; idxCntOfVinFile counts the used slots.
		int[][] idxOfVinFile = new int[multiFNames.length][vSels.length];
		int[][] selIdxinFile = new int[multiFNames.length][vSels.length];

		for (int i = 0; i < idxOfVinFile.length; ++i) {
			Arrays.fill(idxOfVinFile[i], -1);
			Arrays.fill(selIdxinFile[i], -1);
		}
		
		
		// number of selected variables in each mv file
		int[] idxCntOfVinFile = new int[multiFNames.length];

		int[] mvFileOfVs = new int[vSels.length];
		Arrays.fill(mvFileOfVs, -1);
		
		
		// Example with cumulative counts [3, 7]: variable 5 is not below 3 but is below 7, so it
		// is in file 1 at local index 5 − 3 = 2; variable 1 is in file 0 at index 1.
		int[] vCommulativeCnt = flowMapControl.getCommuVCntInMVfiles();		
		
		for (int i = 0; i < vSels.length; ++i) {
			int v = vSels[i];
			for (int j = 0; j < vCommulativeCnt.length; ++j) {
				if (v < vCommulativeCnt[j]) {
					mvFileOfVs[i] = j;
					idxOfVinFile[j][idxCntOfVinFile[j]] = (j > 0) ? (v - vCommulativeCnt[j - 1])
							: v;
					// Keeps the output order of vSels even though variables are processed file by
					// file.
					selIdxinFile[j][idxCntOfVinFile[j]] = i;

					++idxCntOfVinFile[j];
					break;
				}

			}

		}

		// Each file needed by a selection is read once.
		boolean[] readed = new boolean[multiFNames.length];
		Arrays.fill(readed, false);
		for (int i = 0; i < vSels.length; ++i) 
			if(!readed[mvFileOfVs[i]]){
				csvF[mvFileOfVs[i]] = new ReadCSVFile(multiFNames[mvFileOfVs[i]],
						true);
				csvF[mvFileOfVs[i]].readNumeric();
				readed[mvFileOfVs[i]] =true;
			}
	

		NodeMeasureSI_MigrationRate_Smoothed graphMeasures = null;
        int nonGraphCnt;

		float[][][] mvFlowMatrix = null;
		
		// Unit populations; on the region layer they are replaced by region sums.
		float[] pop = weights[POP];
		
		// Neighbourhoods built from the shapefile and the unit populations, used by the smoothed
		// measures.
		ArrayList<Object> neighborhood1m = MapUtil
				.determineNeighborhoodBasedOnPopulation(shpF,
						pop, 1e6);
		// On the region layer the nodes are the regions at curRegLevel: unit flows and
		// populations are summed by region, and a region is not smoothed over neighbours.
		int nodeCnt = shps.length;
		// Example: units 0 and 1 in region 0 with populations 100 and 50 give pop[0] = 150.
		if (layerLev == REGLAYER) {
			nodeCnt = regNum[curRegLevel];
			pop = new float[nodeCnt];
			for (int j = 0; j < shps.length; j++)
				pop[curRegIDs[j]] += weights[POP][j];
			ArrayList[] noNeighbours = new ArrayList[nodeCnt];
			// Every slot refers to one shared empty list.
			Arrays.fill(noNeighbours, new ArrayList<Integer>());
			neighborhood1m = new ArrayList<Object>(Arrays.asList(noNeighbours, new double[nodeCnt],
					new float[nodeCnt], new float[nodeCnt][nodeCnt]));
		}
		
		// One row per variable and measure pair, filled in file order but placed by selection
		// order.
		float[][] measures = new float[vSels.length * mSels.length][];
		
		int v, m, i;
		for (i = 0; i < multiFNames.length; ++i) {
			
			if (readed[i]==false)
				continue;

			// One square matrix per selected variable of this file, sized by the node count.
			mvFlowMatrix = new float[idxCntOfVinFile[i]][nodeCnt][nodeCnt];

			Integer o;
			Integer d;
			for (int j = 0; j < csvF[i].rowCount; ++j) {
	
				// Rows whose origin or destination code is not a key of unitShapeIDHash are skipped.
				o = unitShapeIDHash
						.get(csvF[i].values[j][0]);
				d =  unitShapeIDHash
						.get(csvF[i].values[j][1]);
				if (o == null || d == null)
					continue;
				// On the region layer both ends are mapped to their region, so flows within a
				// region land on the diagonal and are set to 0.
				if (layerLev == REGLAYER) {
					o = curRegIDs[o];
					d = curRegIDs[d];
				}
				
				for(int k = 0;k<idxCntOfVinFile[i];++k){
				// Flows from a node to itself are set to 0.
				mvFlowMatrix[k][o][d] += 
					(o.intValue() == d.intValue())?0:csvF[i].valuesNumeric[j][idxOfVinFile[i][k] + 2];
				// +2 skips the origin and destination columns
				}
				
			}

				// For each requested measure a measure object is built from the variable's matrix
				// and the node populations.
				for (int k = 0; k < idxCntOfVinFile[i]; ++k){
				for (m = 0; m < mSels.length; ++m) {

					graphMeasures = new NodeMeasureSI_MigrationRate_Smoothed(
							mvFlowMatrix[k],pop);

					if (mSels[m] == RegionExplorer_MV.INFLOW) {
						// Example: selection position 1 and measure position 2 with three measures
						// go to row 5.
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getInflow();
					} else if (mSels[m] == RegionExplorer_MV.OUTFLOW) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getOutflow();
					} else if (mSels[m] == RegionExplorer_MV.GROSSFLOW) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getStrength();
					} else if (mSels[m] == RegionExplorer_MV.NETFLOW) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getNetflow();
					} else if (mSels[m] == RegionExplorer_MV.GROSSDEGREE) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getDegree();
					} else if (mSels[m] == RegionExplorer_MV.INDEGREE) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getInDegree();
					} else if (mSels[m] == RegionExplorer_MV.OUTDEGREE) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getOutDegree();
					} else if (mSels[m] == RegionExplorer_MV.NETMIGRATE) {
						NodeMeasureSI_MigrationRate_Smoothed netMig = (NodeMeasureSI_MigrationRate_Smoothed) graphMeasures;
						measures[selIdxinFile[i][k] * mSels.length + m] = netMig
								.getMigrationRate(NodeMeasureSI_MigrationRate_Smoothed.NETMIGRATIONRATE);
					} else if (mSels[m] == RegionExplorer_MV.SM_INCV_SM1MGAUSSIAN
							|| mSels[m] == RegionExplorer_MV.SM_OUTCV_1MGAUSSIAN) {
						measures[selIdxinFile[i][k] * mSels.length + m] = new NodeMeasureSI_CoefficientVariation_Smoothed(
								mvFlowMatrix[k]).smoothCoefficientVariation(
								mSels[m] == RegionExplorer_MV.SM_INCV_SM1MGAUSSIAN ? NodeMeasureSI_CoefficientVariation_Smoothed.INFLOW_CV
										: NodeMeasureSI_CoefficientVariation_Smoothed.OUTFLOW_CV, true, neighborhood1m,
								NodeMeasureSI_CoefficientVariation_Smoothed.GAUSSIAN, true);
					}else if (mSels[m] == RegionExplorer_MV.NETMIGSMOOTHED1MGAUSSIAN) {
						NodeMeasureSI_MigrationRate_Smoothed netMigSmoothed = (NodeMeasureSI_MigrationRate_Smoothed) graphMeasures;
						measures[selIdxinFile[i][k] * mSels.length + m] = netMigSmoothed
								.smoothMigrationRate(NodeMeasureSI_MigrationRate_Smoothed.NETMIGRATIONRATE,neighborhood1m,NodeMeasureSI_MigrationRate_Smoothed.GAUSSIAN);
					}else if (mSels[m] == RegionExplorer_MV.NETMIGSMOOTHED1M) {
						NodeMeasureSI_MigrationRate_Smoothed netMigSmoothed = (NodeMeasureSI_MigrationRate_Smoothed) graphMeasures;
						measures[selIdxinFile[i][k] * mSels.length + m] = netMigSmoothed
								.smoothMigrationRate(NodeMeasureSI_MigrationRate_Smoothed.NETMIGRATIONRATE,neighborhood1m,NodeMeasureSI_MigrationRate_Smoothed.UNIFORM);
					}

				}
				
				}
		}

		InstanceData[] dataitems = null;

		dataitems = (layerLev == UNITLAYER) ? new InstanceData[shps.length]
				: new InstanceData[regNum[curRegLevel]];
		DataElement[] elements;
		// Non-graph columns come first, then every measure row.
		nonGraphCnt = nonGraphtAttNames.length;
		
		Random rand = new Random();
		for (i = 0; i < dataitems.length; ++i) {
			elements = new DataElement[nonGraphCnt + measures.length];

			for (v = 0; v < nonGraphCnt; ++v) {
				if (layerLev == UNITLAYER)
					elements[v] = new DataElement
							(Double.valueOf(unitNonGraphAttTable[i][v]));
				else
					elements[v] = new DataElement
							(Double.valueOf(regNonGraphAttTableFullCurr[i][v]));
			}

			// Measure row z − nonGraphCnt gives node i's value.
			for (int z = nonGraphCnt; z < elements.length; ++z) {
				elements[z] = new DataElement(Double.valueOf(measures[z - nonGraphCnt][i]));
			}
			dataitems[i] = new InstanceData(elements, rand.nextDouble(), rand
					.nextDouble(), i);

		}

		// Only a fresh selection rebuilds names and settings; otherwise the earlier ones are kept,
		// which assumes the same selection as the last call.
		if (initialize) {
			String[] copy = new String[nonGraphCnt];
			// Keeps only the attribute names, dropping measure names from an earlier call.
			System.arraycopy(varNames[layerLev], 0, copy, 0, nonGraphCnt);
			varNames[layerLev] = new String[nonGraphCnt
					+ measures.length];
			System.arraycopy(copy, 0, varNames[layerLev], 0, copy.length);

			int curIndex = copy.length;
			for (v = 0; v < vSels.length; ++v)
				for (m = 0; m < mSels.length; ++m)
					varNames[layerLev][curIndex++] = flowMapControl
							.getVarNames()[vSels[v]] + ": "
							+ flowMapControl.graphAttrbuteNames[mSels[m]];

			int[] cpy = getInstancesToEntries(layerLev)
					.getAllNorVarIdx();
			nmlzer_AllVar[layerLev] = new int[copy.length + measures.length];
			// Attribute settings are kept, and new measure columns get normalizer 0 and weight 1.
			System.arraycopy(cpy, 0, nmlzer_AllVar[layerLev], 0, nonGraphCnt);
			for (v = copy.length; v < nmlzer_AllVar[layerLev].length; ++v)
				nmlzer_AllVar[layerLev][v] = 0;

			float[] cp = getInstancesToEntries(layerLev).getAllWt();

			wt_AllVar[layerLev] = new float[copy.length + measures.length];
			System.arraycopy(cp, 0, wt_AllVar[layerLev], 0, nonGraphCnt);
			for (v = copy.length; v < wt_AllVar[layerLev].length; ++v)
				wt_AllVar[layerLev][v] = 1f;
		}

		mvDataInstanceses[layerLev] = new DataSetByInstances(dataitems,
				varNames[layerLev]);

		getInstancesToEntries(layerLev).presetNrmlzerAndWts(
				nmlzer_AllVar[layerLev], wt_AllVar[layerLev]);
		getInstancesToEntries(layerLev).setDataInstances(
				mvDataInstanceses[layerLev]);
		selVariableses[layerLev].setData(mvDataInstanceses[layerLev]);

		getMvConfigurePanel(layerLev).setVisible(true);
		getMvConfigurePanel(layerLev).repaint();

		// The table is refreshed after the converter and chooser have the new data.
		measureTables[layerLev].setDataValues();
		

	}

	
	/**
	 * Called on a region level change: it selects that level's attribute table, recomputes the
	 * stored measures for the level, and rebuilds the region data set from both with the kept
	 * names and settings.
	 */
	private void updateRegionAttributes(int curRegLevel){


		getMapFrame().setVisible(false);

		
		// add graph measures to the initial variables of regions
		if (regResults[0].length != shps.length)
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[curRegLevel];
		else
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];

		// Recomputes the region measures for the new level from the stored selections, which does
		// nothing if no measures were ever chosen.
		addNetworkMeasureAtUnitAndRegLayer(REGLAYER, mvForMeasureSels[REGLAYER],
				graphMeasureSels[REGLAYER], curRegLevel, false);
	
		// One instance per region of the current level.
		int regCnt = regNonGraphAttTableFullCurr.length;
		InstanceData[] dataitems = new InstanceData[regCnt];
		Random rand = new Random();
		
		int v;
		for (int i = 0; i < regCnt; ++i) {
			// The column count comes from the data set built by the measure step.
			DataElement[] elements = new DataElement[mvDataInstanceses[REGLAYER].getAttNames().length];
			for (v = 0; v < nonGraphtAttNames.length; ++v)
				elements[v] = new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v]));
			// Measure columns are read back from that data set, behind the attribute columns taken
			// from the level's table.
			for (v = nonGraphtAttNames.length; v < elements.length; ++v) {
				elements[v] = new DataElement(Double.valueOf(mvDataInstanceses
							[REGLAYER].getInstance(i).getOriginalElementValue(v)));
			}

			dataitems[i] = new InstanceData(elements, rand.nextDouble(), 
					rand.nextDouble(), i);
		}
			
		// The existing names are kept, so the layer's normalizer and weight arrays still line up.
		mvDataInstanceses[REGLAYER] = new DataSetByInstances(dataitems,
				mvDataInstanceses[REGLAYER].getAttNames());

		getInstancesToEntries(REGLAYER).presetNrmlzerAndWts(
				nmlzer_AllVar[REGLAYER], wt_AllVar[REGLAYER]);
		getInstancesToEntries(REGLAYER).setDataInstances(
				mvDataInstanceses[REGLAYER]);
		selVariableses[REGLAYER].setData(mvDataInstanceses[REGLAYER]);

	}
	
	/**
	 * Lays out the file dialog (project in row 0, shape in 1, flow in 2, region in 4, multivariate
	 * list in 6) and shows it. The dialog is modal, so this returns only after it has been hidden.
	 */
	private void loadDataDialog(){
		
		filePanel.setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		//project file name
		c.weightx=0.1;
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(projectLabel,c);
			// The project field stays empty while the project name still equals the default.
			String defaultpro=folderName+"test.pro";
			if(projectfilename.compareTo(defaultpro)!=0){
				projectText.setText(projectfilename);
			}
		c.gridx=1;
		c.gridy=0;
		c.weightx=0.8;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(projectText,c);
		c.gridx=2;
		c.gridy=0;
		c.weightx=0.1;
		c.fill=GridBagConstraints.NONE;
		projectButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						loadProjectFile();
						
					}
				}
		);
		filePanel.add(projectButton,c);
		
		//shapefile name
		c.weightx=0.1;
		c.gridx=0;
		c.gridy=1;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(shapeLabel,c);
		c.gridx=1;
		c.gridy=1;
		c.weightx=0.8;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(shapeText,c);
		shapeButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						loadShapefile();
						
					}
				}
		);
		c.gridx=2;
		c.gridy=1;
		c.weightx=0.1;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(shapeButton,c);
		
		
		//flowfile name
		c.gridx=0;
		c.gridy=2;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(flowLabel,c);
		c.gridx=1;
		c.gridy=2;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(flowText,c);
		flowButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						loadFlowfile();
						
					}
				}
		);
		c.gridx=2;
		c.gridy=2;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(flowButton,c);
		
		//regionfile name
		c.gridx=0;
		c.gridy=4;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(regLabel,c);
		c.gridx=1;
		c.gridy=4;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(regText,c);
		regButton.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						loadRegfile();
					}
				}
		);
		c.gridx=2;
		c.gridy=4;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(regButton,c);
		
		//Multivariate file name
		c.gridx=0;
		c.gridy=6;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(multiLabel,c);
		  
        //Create the list of flow names with MV files.
        multiFNamesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        multiFNamesList.setSelectedIndex(0);
        // valueChanged enables the remove button only while an item is selected.
        multiFNamesList.addListSelectionListener(this);
        multiFNamesList.setVisibleRowCount(5);
        c.gridx=1;
        c.gridy=6;
        c.weighty=0.5;
        c.fill=GridBagConstraints.BOTH;
		filePanel.add(listScrollPane,c);
        //Create the flow file add button
		addFileButton.addActionListener( 
			new ActionListener(){
				public void actionPerformed(ActionEvent e){	
					loadMultivariateFlowFiles();
				}
			}
		);
		c.gridx=2;
		c.gridy=6;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(addFileButton,c);
		//Create the remove file button
		removeFileButton.setActionCommand("Remove");
		//Disable the remove button before files are selected.
		removeFileButton.setEnabled(false);
		//Add listener to the remove button.
		removeFileButton.addActionListener(new RemoveListener());
		c.gridx=3;
		c.gridy=6;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(removeFileButton,c);
		
		
		fileControlPanel.setLayout(new GridBagLayout());
		
		//Create the OK button
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx=55;
		c.weightx = 0.8;
		c.anchor=GridBagConstraints.LINE_END;
		c.insets=new Insets(10,0,10,0);
		c.fill=GridBagConstraints.NONE;
		okButton.setText("Load Selected Files");
		fileControlPanel.add(okButton,c);
		
		//Create the Exit button
		c.gridx = 1;
		c.gridy = 0;
		c.ipadx=40;
		c.weightx = 0.1;
		c.anchor=GridBagConstraints.CENTER;
		c.fill=GridBagConstraints.NONE;
		c.insets=new Insets(10,30,10,0);
		exitButton.setText("Exit");
		fileControlPanel.add(exitButton,c);
		
		//Create the Cancel button
		c.gridx = 2;
		c.gridy = 0;
		c.ipadx=15;
		c.weightx = 0.1;
		c.anchor=GridBagConstraints.CENTER;
		c.fill=GridBagConstraints.NONE;
		c.insets=new Insets(10,0,10,0);
		cancelButton.setText("Cancel");
		// Disabled on the first load, when there is nothing to return to; reloadDataDialog enables
		// it.
		cancelButton.setEnabled(false);
		fileControlPanel.add(cancelButton,c);
		//Add the panels to the dialog
		fileDialog.setLayout(new BorderLayout());
		fileDialog.add(filePanel,BorderLayout.CENTER);
		fileDialog.add(fileControlPanel,BorderLayout.SOUTH);
		fileDialog.setBounds(300,300,800,300);
		// Blocks here until run(), cancel or exit hides the dialog.
		fileDialog.setVisible(true);
  }
		
  /**
   * Reopens the file dialog for a reconfigure. It needs the full paths that an earlier load stored
   * and shows only their file names.
   */
  protected void reloadDataDialog(){
	  fileDialog.setTitle("Reconfigure Files");
	  cancelButton.setEnabled(true);
	  shapeText.setText(shapefilename.substring(shapefilename.lastIndexOf(File.separator)+1,shapefilename.length()));
	  flowText.setText(flowfilename.substring(flowfilename.lastIndexOf(File.separator)+1,flowfilename.length()));
	  regText.setText(regfilename.substring(regfilename.lastIndexOf(File.separator)+1,regfilename.length()));	
	  // loadFile checks this to reset the previous run and to detect an unchanged project.
	  reconfigure=true;
	  fileDialog.setVisible(true);  
	  // The dialog is modal, so this runs once it is hidden, after a successful load has finished.
	  if (fileloaded) {
		  fileloaded = false;
		  startInteractionAnalysis_MV();
		  validate();
	  }
  }
	
  //Load file data
  private void loadFile() {
	  // With a project, names are first resolved against the project's folder.
	  if(projectLoaded==true){
		  shapefilename=projectfilepath+File.separator+shapeText.getText().toString();
		  flowfilename=projectfilepath+File.separator+flowText.getText().toString();
		  regfilename=projectfilepath+File.separator+regText.getText().toString();
	  }
	  // Example: with project folder D and text "units.shp", D/units.shp is tried first; if that
	  // is not a file, the shape chooser's folder is used instead. Without a project only the
	  // chooser folders are used.
	  if(projectLoaded==false||(projectLoaded==true&&new File(shapefilename).isFile()==false))
	      shapefilename=shapefilepath+File.separator+shapeText.getText().toString();
	  if(projectLoaded==false||(projectLoaded==true&&new File(flowfilename).isFile()==false))  
	      flowfilename=flowfilepath+File.separator+flowText.getText().toString();
	  if(projectLoaded==false||(projectLoaded==true&&new File(regfilename).isFile()==false)) 
	      regfilename=regfilepath+File.separator+regText.getText().toString();
	  
      fileShp=new File(shapefilename);
      if (fileShp.isFile()==false){
    	  JOptionPane.showMessageDialog(null, "Please choose a shape file!");
    	  return;
      }
	  // Example: "units.shp" gives "units.csv", which is tried before "units.dbf".
	  fileShpCSVName = shapefilename.substring(0,shapefilename.length()-3);
	  fileShpCSVName=fileShpCSVName+"csv";
	  fileShpCSV = new File(fileShpCSVName);
	  if (fileShpCSV.isFile()==false){
		  fileShpCSV=null;
		  String fileShpDbfName= shapefilename.substring(0,shapefilename.length()-3);
		  fileShpDbfName=fileShpDbfName+"dbf";		  
		  fileShpDbf = new File(fileShpDbfName);
		  if (fileShpDbf.isFile()==false){
			  JOptionPane.showMessageDialog(null, "Shape file does not have a csv or dbf file! ");
	    	  return;	  
		  }
	  }      
      fileFlow=new File(flowfilename);
      if (fileFlow.isFile()==false){
    	  JOptionPane.showMessageDialog(null, "Please choose a flows file! ");
    	  return;
      }
      
      //region file is optional
      fileReg=new File(regfilename);
      // Without a region file, loadData makes each unit its own region.
      if (fileReg.isFile()==false){
    	  fileReg=null;
      }

	  // Always allocated, and empty when no multivariate files are listed.
	  multiFNames = new String[listModel.size()];
      if(listModel.size()!=0){
    	  noFlwMVdata=false;
	      for(int i=0;i<listModel.size();i++){
	    	  if(projectLoaded==true)
	    		  multiFNames[i]=projectfilepath+File.separator+(String)listModel.elementAt(i);
	    	  if(projectLoaded==false||(projectLoaded==true&&new File(multiFNames[i]).isFile()==false)) 
	    		  multiFNames[i]=flowMultiVfilepath+File.separator+(String)listModel.elementAt(i);  
	          File fileMV=new File(multiFNames[i]);
	          if (fileMV.isFile()==false){
	        	  JOptionPane.showMessageDialog(null, "Please choose a multivariate file! ");
	        	  return;
	          }
	      }
      }else
    	  noFlwMVdata=true;   	      
      // Only a project load is compared with the project's own file set.
      if(processOriginalMV==false){
          projectFileHasChanged=false;
          if(shapefilename.compareTo(shapeFileNameInPRJ)==0&&flowfilename.compareTo(flowFileNameInPRJ)==0&&regfilename.compareTo(regFileNameInPRJ)==0){
        	  if(multiFNames.length==multiFnamesInPRJ.length){
  	  	  	      for(int i=0;i<multiFNames.length;i++){
  	  	            if(multiFNames[i].compareTo(multiFnamesInPRJ[i])!=0){
  	  	         	   projectFileHasChanged=true;
  	  	         	   break;
  	  	            }
  	  	          }    	  
        	  }else{
        		  projectFileHasChanged=true;
        	  }
       	    }else{
       	       projectFileHasChanged=true;
       	    }
      }
      // Reloading the same project with the same files stops here.
      if(projectFileHasChanged==false&&processOriginalMV==false&&reconfigure==true&&loadedProject.compareTo(projectfilename)==0){
          JOptionPane.showMessageDialog(null, "Nothing has changed in the configuration!");
          return;
      }
      // On a reconfigure the results of the previous run are dropped only once the checks above
      // pass, so run() builds everything from the new file and a stopped load keeps the old views.
      if(reconfigure){
          //reset run() related states
          flowMapControl =  new RegionExplorer_MV(); 
          shps = null;
          regResults = null;
          flowTable = null;
          weights = null;
          mvFlowAggreTable = null;
          regMetadata = null;
          // Clears the chosen area and population so that the weight dialog starts fresh.
          resetWeightDialog();
      }
      boolean success = false;
      System.out.println("loading data ....");
      // On failure the file dialog stays open so the user can correct the choice.
      success = loadData(fileFlow,fileReg,fileShp);
      if (!success) return;
        
	  // Modal; preselects the area and population found in a project, or the "No ..." items when
	  // there are none.
	  loadWtSetDialog(idxArea,idxPOP);
      
      boolean projectSaved=false;
      if(projectSaved==true||(projectSaved==false&&processOriginalMV==false)) 
    	  loadedProject=projectfilename;
	  
	  // Refuses a second load while the previous thread is still running.
	  if(t.isAlive()){
  		  JOptionPane.showMessageDialog(null, "One thread is running. Please wait.");
  		  return;
  	  }
	  // Non-modal, so loadFile returns while the thread works; run() hides it at the end.
	  progressDlg = new JDialog(this,"Loading data...");
      progressBar.setIndeterminate(true);
 	  progressDlg.setLayout(new FlowLayout());
      progressDlg.add(progressLabel);
      progressDlg.add(progressBar);
      progressDlg.setBounds(300,300,400,60);
      progressDlg.setAlwaysOnTop(true);
      progressDlg.setVisible(true);
      //a thread can only be started once, so use a fresh one for each load
      t = new Thread(this);
 	  t.start();
      
  }

  /**
   * Removes the selected name and selects a neighbour so that the remove button keeps a target.
   */
  class RemoveListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
      //Get the currently selected index. When multiple
      //selections are allowed, use getSelectedIndices().
      	int index = multiFNamesList.getSelectedIndex();
          listModel.remove(index);

          int size = listModel.getSize();

          if (size == 0) { //List is empty, disable the remove button.
              removeFileButton.setEnabled(false);
              addFileButton.setEnabled(true);

          } else { 
        //Select an index.
          if (index == listModel.getSize()) //removed the item at the end of the list
              index--; //Adjust the index.
           // Example: removing index 2 of three items leaves two, so index 1 is selected.
           multiFNamesList.setSelectedIndex(index);
           multiFNamesList.ensureIndexIsVisible(index);
       }
      }
  }

  /**
   * Reads a project CSV: rows 0 to 4 of column 1 hold the shape, flow and region names and the
   * area and population field names, and column 2 holds multivariate names. It fills the dialog
   * and records full paths for change detection.
   */
  protected void loadProjectFile() {
    MyFileFilter filter = new MyFileFilter(new String[]{"pro"});
    fileChooser.setFileFilter(filter);
	fileChooser.setDialogTitle("Open Project File (.pro)");
	int fopen = fileChooser.showOpenDialog(this);
    if(fopen==JFileChooser.APPROVE_OPTION){
        fileProject=fileChooser.getSelectedFile();
        projectfilename=fileChooser.getSelectedFile().getAbsolutePath();
        projectfilepath=fileChooser.getSelectedFile().getParent();
        String separator=File.separator;
    	  projectText.setText(projectfilename);
    	  
    	  // The first row of the file is treated as a header.
    	  ReadCSVFile projectCSV=new ReadCSVFile(fileProject, true);
    	  int rCnt=projectCSV.rowCount;
    	  shapeText.setText(String.valueOf(projectCSV.values[0][1]));
    	  shapeFileNameInPRJ=projectfilepath+separator+String.valueOf(projectCSV.values[0][1]);
    	  flowText.setText(String.valueOf(projectCSV.values[1][1]));
    	  flowFileNameInPRJ=projectfilepath+separator+String.valueOf(projectCSV.values[1][1]);
    	  regText.setText(String.valueOf(projectCSV.values[2][1]));
    	  regFileNameInPRJ=projectfilepath+separator+String.valueOf(projectCSV.values[2][1]);
    	  // Field names are kept as text; loadData turns them into indexes once attNames is known.
    	  selectedAreaStr=projectCSV.values[3][1];
    	  selectedPopStr=projectCSV.values[4][1];
          regName=String.valueOf(projectCSV.values[2][1]);
          
          listModel.removeAllElements();
          // Replaces the list with the project's multivariate names, skipping "null" entries.
          for(int i=0;i<rCnt;i++){
        	 if(projectCSV.values[i][2].compareTo("null")!=0)
                 listModel.addElement(projectCSV.values[i][2]); 	  
          }

	      multiFnamesInPRJ = new String [listModel.getSize()];
	      if(listModel.getSize()!=0){
			  for(int i=0;i<listModel.getSize();i++){
				  multiFnamesInPRJ[i]=projectfilepath+separator+(String)listModel.elementAt(i);   
			  }
	      }

	      // The flow file joins the list too when it has at least three columns.
	      addFlowFileIntoMVList(flowFileNameInPRJ);
	      processOriginalMV=false;
	      projectLoaded=true;
    }
  }
  
  //Add flow file into multivariate file list when it has at least three columns
  protected void addFlowFileIntoMVList(String fName){
	  // Only the column count is needed here.
	  ReadCSVFile flowCSV=new ReadCSVFile(fName, true,false);
      int cCnt=flowCSV.colCount;
      // Two columns hold only origin and destination, so such a file has no flow variable to add.
      if(cCnt<3)
    	  return;
	  String flowName_s=fName.substring(fName.lastIndexOf(File.separator)+1,fName.length());
	  boolean b=false;
	  // A case-insensitive name match counts as already listed.
	  for(int i=0;i<listModel.getSize();i++){
  	     if((((String) listModel.getElementAt(i))).equalsIgnoreCase(flowName_s)){
  	    	b=true;
  	    	break;
  	     }
	  }						
      if(b==false){
          listModel.add(listModel.getSize(), flowName_s);
          // Stores the folder with its trailing separator.
          flowMultiVfilepath=fName.substring(0,fName.lastIndexOf(File.separator) + 1);
      }

  }

   /**
    * Applies a colour scheme, a method and a class count, or manual breaks, to one layer's single
    * variable, then copies the resulting breaks into the text fields and hides the SOM. The class
    * count is capped by the number of data cells, and manual breaks need that cap not to bite.
    */
   private void reclassifyUV(int featureLevel,int clr, int method,int nOfClasses,double[] brks){
	   
	   // The colour combo index selects an entry of uvClors.
	   uvclassifications[featureLevel].setTune(uvClors[clr]);
	   int classes=nOfClasses;
	   int n = getInstancesToEntries(featureLevel).getDataCells().length;
	   // Example: 9 requested classes with 6 cells give 6 classes.
	   if (n<nOfClasses) {
		   classes=n;
	   }else{
		   classes=nOfClasses;
	   }
	   BasicInstance[] tempCells = getInstancesToEntries(featureLevel).getDataCells();
	   double[] data=new double[n];
	   for (int k=0; k<tempCells.length; k++){
		   data[k] = tempCells[k].getElement(0);
	   }
	   double min= MathUtil.getMin(data);
	   double max= MathUtil.getMax(data);
	   double mean= MathUtil.getMean(data);
	   double dev= MathUtil.getStdDev(data);
	   double[] stats_={min, max, mean, dev};
	   // Needs at least two classes and values that are not all equal.
	   if (classes <2 || Math.abs(min-max)<0.00001){
		   JOptionPane.showMessageDialog(null,"The chosen variables has only one value.");
  	     	return;  	
	   }else{
		if(method!=0){
	   			// The method combo index is translated into a classifier code.
	   			uvclassifications[featureLevel].setClassificationMethod(classificationUV[method]);
	   			uvclassifications[featureLevel].setData(tempCells,0,classes,true,stats_);
	   	}else{
	   		if(brks!=null && classes==nOfClasses ){
	   			// The last break becomes Double.MAX_VALUE so the top class holds everything above
	   			// the previous break: [10, 20, 30] becomes [10, 20, MAX]. The caller's array is
	   			// changed in place.
	   			brks[brks.length-1]=Double.MAX_VALUE;
	   			uvclassifications[featureLevel].setDataAndArbitraryBreaksOnOriginal(tempCells,0,true,stats_,brks);	   			
	   		}else{
	   			JOptionPane.showMessageDialog(null,"The data allows at most "+n+" breaks");
	   			return;
	   		}	   		
	   	}	   
		  // The classifier's breaks become the layer's current breaks.
		  breaksO[featureLevel]=uvclassifications[featureLevel].getOriginalBreaks();
		   if (breaksO!=null && breaksTextField[featureLevel]!=null){
		    		for(int j=0;j<breaksTextField[featureLevel].length; j++){
		    			if (breaksTextField[featureLevel][j]!=null && j< breaksO[featureLevel].length){
		        				breaksTextField[featureLevel][j].setText(Double.toString(breaksO[featureLevel][j]));
		    			}
		    		}
		    	}
		    	
	    		// A univariate layer has no SOM to show.
	    		getSOMConfigurePanel(featureLevel).setVisible(false);
	    		somvises[featureLevel].setVisible(false);
	    		getSomFrame().pack();
		    	getSomFrame().validate();
		    	getSomFrame().show();
	   }

  }
   
   
   /**
    * Builds a tabbed pane from the colour panels; this method does not attach it to a frame.
    */
   public void setClrsForUV(){
	   clrsOfClassesTabbedPane = new JTabbedPane();
       clrsOfClassesTabbedPane.add("Flow", clrsOfClassesPanels[FLOWLAYER]);
       clrsOfClassesTabbedPane.add("Unit", clrsOfClassesPanels[UNITLAYER]);
       clrsOfClassesTabbedPane.add("Region", clrsOfClassesPanels[REGLAYER]);   
   }

   protected void loadShapefile() {
      //ignore all files but SHP
     
      MyFileFilter filter = new MyFileFilter(new String[]{"shp"});
      fileChooser.setFileFilter(filter);
      fileChooser.setDialogTitle("Open Shape File (.shp)");
      
      

      int fopen = fileChooser.showOpenDialog(this);
      if (fopen == JFileChooser.APPROVE_OPTION) {
    	  fileShp = fileChooser.getSelectedFile();
    	 
    	  // Local name; loadFile computes the field of the same name again from the final path.
    	  String fileShpCSVName =fileShp.getAbsolutePath().substring(0,fileShp.getAbsolutePath().length()-3)+"csv";//read shape attributes wich may be given in an .csv file or .dbf file
    	  fileShpCSV= new File (fileShpCSVName);
    	  
    	  if(!fileShpCSV.isFile() ){//check if shape attribute file exists
    		  fileShpCSV=null;
    		  fileShpDbf=new File (fileShp.getAbsolutePath().substring(0,fileShp.getAbsolutePath().length()-3)+"dbf");
    		  if(!fileShpDbf.isFile()){//if dbf File also not exist
    		    JOptionPane.showMessageDialog(null,"Shape file does not have a csv or dbf file! \nMake sure the shape file and its csv or dbf file exist and are in the same directory.");
    		    	shapeText.setText("");
    			return;
    		  }    		
    	  }
    	  // Only the name is shown; the folder is kept separately for loadFile.
    	  shapefilename = fileChooser.getSelectedFile().getName();
    	  
	      shapeText.setText(shapefilename);
         shapefilepath = fileChooser.getSelectedFile().getParent();
         
	   } else {
		   return;
	   }     
   }
   
   protected void loadFlowfile() {
      //ignore all files but FLW and CSV
      MyFileFilter filter = new MyFileFilter(new String[]{"flw","csv"});
      fileChooser.setFileFilter(filter);
      fileChooser.setDialogTitle("Open Flow File (.flw or .csv)");
      int fopen = fileChooser.showOpenDialog(this);
      if (fopen == JFileChooser.APPROVE_OPTION) {
    	  fileFlow = fileChooser.getSelectedFile();
      	 flowfilename = fileChooser.getSelectedFile().getName();
     	  
         flowText.setText(flowfilename);
         flowfilepath = fileChooser.getSelectedFile().getParent();
         
         // The chosen flow file is also offered as a multivariate file when it has three or more
         // columns.
         this.addFlowFileIntoMVList(fileFlow.getAbsolutePath());
		} else {
			return;
		}
     
   }
      
   protected void loadRegfile() {
      //ignore all files but RGN and CSV
      MyFileFilter filter = new MyFileFilter(new String[]{"rgn","csv"});
      fileChooser.setFileFilter(filter);
      fileChooser.setDialogTitle("Open Region File (.rgn or .csv)");
      int fopen = fileChooser.showOpenDialog(this);
      if (fopen == JFileChooser.APPROVE_OPTION) {
    	  fileReg = fileChooser.getSelectedFile();
    	  regfilename = fileChooser.getSelectedFile().getName();
     	  regText.setText(regfilename);
         // The chosen region file name also becomes regName.
         regName=regfilename;
         regfilepath = fileChooser.getSelectedFile().getParent();
		} else {
			return;
		}     
   }
   
   protected void loadMultivariateFlowFiles() {
      //ignore all files but MVR (multi-variate flow file) and CSV
      MyFileFilter filter = new MyFileFilter(new String[]{"mvr","csv"});
      fileChooser.setFileFilter(filter);
      fileChooser.setDialogTitle("Open Multivariate File (.mvr or .csv)");
      int fopen = fileChooser.showOpenDialog(this);
      if (fopen == JFileChooser.APPROVE_OPTION) {
      	flowMultiVfilename = fileChooser.getSelectedFile().getName();
        // Each added file overwrites the single folder used to resolve every listed name.
        flowMultiVfilepath = fileChooser.getSelectedFile().getParent();
        // Names only are compared, so two files with equal names from different folders cannot
        // both be added.
        if (listModel.contains(flowMultiVfilename)) {
        	JOptionPane.showMessageDialog(null, "Selected file is already in the list!");
          return;
        }
        listModel.addElement(flowMultiVfilename);
        removeFileButton.setEnabled(true);    
		} else {
            // Cancelling only warns; the flow volume alone is then analysed.
            JOptionPane.showMessageDialog(null, "No multivariate data selected. This analysis is based on flow volume only.");
			return;
		}     
   }

   /**
    * Reads the shapefile, then the attribute table with the unit ID hash, then the flow file into
    * flowTable and the region file into regResults, and finally checks the multivariate files'
    * IDs. It returns false on an unsupported shape type, a record count mismatch, duplicate or
    * missing IDs, or too few flow columns. ID mismatches only produce warnings.
    */
   private boolean loadData(File fileFlow,File fileReg,File fileShp){
	      int shpCount = 0;
		  SystemOutput.println("SHAPES: "+fileShp.getName());
	      try{   
	         shpF = new ShapeFile(fileShp.getAbsolutePath());
	         int type = shpF.getFileHeader().getShapeType();
	         // Type codes from the shapefile header.
	         if (type==5){//polygon shapefile, simplify it; fall back to plain polygons on failure
	        	 try{
	        	 shps = ShapeSimplifier.simplify(fileShp.getAbsolutePath());
	            }catch(Exception e){
	              shps=MapUtil.createPolygons(fileShp.getAbsolutePath());               
	            }       
	             shpCount = shps.length;
	         }else if(type==1){//point shapefile
	            shps=MapUtil.createPolygonsFromPoints(fileShp.getAbsolutePath()); 
	            shpCount = shps.length; 	   
	         }else{
	               JOptionPane.showMessageDialog(null, "Shape file is not polygon or Point type!");
	               SystemOutput.error("shape file is not polygon or Point type. ");
	               return false;
	         }                   
	        
	         SystemOutput.println("   "+shps.length+" shapes (spatial objects).");
	      }catch(Exception ee){
	         ee.printStackTrace();         
	      }
	     
	      //read shape attribute info 
	      	if(fileShpCSV==null){//if file is shape dbf
			    	 shpCSV = null; 
			    	 SystemOutput.println("Shape attributes(Population): "+fileShpDbf.getName());
			    	 try{//read the .dbf file and check if consistant with shape file
			    		  shpFiles= new ShpFiles(fileShpDbf.getAbsolutePath());
			    		  dBaseReader = new DbaseFileReader(shpFiles,true,Charset.forName("ISO-8859-1"));
			    		  dBaseHeader = dBaseReader.getHeader();
			    	      int rCnt = dBaseHeader.getNumRecords();//num shapes
   
			    	      // Every shape needs exactly one attribute record.
			    	      if (  shpCount != rCnt ){
			               JOptionPane.showMessageDialog(null, "The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
			               SystemOutput.error("The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
			               dBaseReader.close();
			               return false;
			    	      }
 
			    	      int numOfFields= dBaseHeader.getNumFields();
			    	      attNames=new String[numOfFields];
			    	      for(int i=0; i<attNames.length; i++){//field names of dbf file for the shape file
			    	    	   attNames[i]=  dBaseHeader.getFieldName(i);
			    	      }
						  // Modal; sets idCol before the IDs are read.
						  this.loadIDSetDialog(0);
						  unitShapeIDHash = new Hashtable<String,Integer>(shpCount, 0.75f);
						  String[] v=new String[rCnt];
						  int recordNum=0;
						  // The ID column is turned into text according to its field class, so
						  // numeric IDs are keyed by their printed form.
						  if (dBaseHeader.getFieldClass(idCol).equals(String.class)){
					            while(dBaseReader.hasNext()){
					            	   dBaseReader.read();
					            	   v[recordNum++] =(String)dBaseReader.readField(idCol); // read the ID column of this row
					               }
						  }		
						else if (dBaseHeader.getFieldClass(idCol).equals(Double.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Double)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else if (dBaseHeader.getFieldClass(idCol).equals(Integer.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Integer)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else if (dBaseHeader.getFieldClass(idCol).equals(Boolean.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Boolean)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else if (dBaseHeader.getFieldClass(idCol).equals(Date.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Date)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else if (dBaseHeader.getFieldClass(idCol).equals(Long.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Long)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else{
							System.out.print("unknown type in dbf, class = "+dBaseHeader.getFieldClass(idCol).getName());
						}

						dBaseReader.close();
						// Duplicate IDs or no IDs at all stop the load.
						unitShapeIDHash = makeShpIdHash(v,"SHAPE FILE",true);
						if(unitShapeIDHash==null){
							return false;
						}
			    	 }catch(IOException e){
			    		 e.printStackTrace();
			    		 if(dBaseReader!=null)
			    			 dBaseReader.close();
			    	 }    	 
		      }else{
		    	 SystemOutput.println("Shape attributes(Population): "+fileShpCSV.getName());
		         shpCSV = new ReadCSVFile(fileShpCSV,true);
		         int rCnt = shpCSV.rowCount;//num shapes
		         if (shpCount != rCnt){
		            JOptionPane.showMessageDialog(null, "The SHAPE CSV file does not contain the same number of spatial objects as the SHAPE!");
		            SystemOutput.error("The SHAPE CSV file does not contain the same number of spatial objects as the SHAPE!");
		            return false;
		         }
		         // Field names come from the CSV's data set.
		         DataSetByInstances data= shpCSV.getDataSetByInstances();
		         attNames=data.getAttNames();
		         //ask user to select ID attribute
		         this.loadIDSetDialog(0);
		         
		         String[][] v = shpCSV.values;
		         unitShapeIDHash = new Hashtable<String,Integer>(shpCount, 0.75f);
		         int[] columns = {idCol};
		         // Same hash rule, over the chosen ID column of the CSV values.
		         unitShapeIDHash = makeShpIdHash(v,shpCSV.rowCount,columns ,"SHAPE FILE",true);
		 		 if(unitShapeIDHash==null){
			            return false;
		 		 }
		      }
	      
		   
		   //set selected index of Area and Population
			if(projectLoaded){
			    				
				// Turns the field names stored in the project into indexes, ignoring case; a name
				// that is not found leaves the index unchanged.
				for (int i=0; i<attNames.length; i++){
					if (selectedAreaStr!=null && selectedAreaStr.equalsIgnoreCase(attNames[i])){
						idxArea=i;
						break;
					}
				}
				for (int i=0; i<attNames.length; i++){
					if (selectedPopStr!=null && selectedPopStr.equalsIgnoreCase(attNames[i])){
						idxPOP=i;
						break;
					}
				}
						
			}
	      
//load flow File
		  SystemOutput.println("FLOWS: "+fileFlow.getName());
	      // At least origin, destination and one volume column are needed.
	      ReadCSVFile flowCSV = new ReadCSVFile(fileFlow,true);
	      flowCSV.readNumeric();
	      int cCnt = flowCSV.colCount;
	      if(cCnt<3){
	        SystemOutput.error("The flow file does not contain the minimum (3) fields: the origin Id, the destination Id and the flow volulme. The program is terminated. ");
	        return false;
	      }
	    	 flowTable = new   float[shpCount][shpCount];
	    	  for (int i=0; i<shpCount;  i++){
		    	 Arrays.fill(flowTable[i], 0);	    		 
		      }
	    	  
			      int rCnt = flowCSV.rowCount;//num flows
			      int flowCount = 0;
			      int commonIds=0;
			      String[][] flowValues = flowCSV.values;//[rCnt][cCnt];
			      
			      String temp=fileFlow.getName();
				  // Drops the last four characters: "flows.csv" becomes "flows" for messages.
				  String ff=temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4);  	
				  int[] is = {0, 1};
				  int[] columns =  is;
				  Hashtable<String, Integer> commonIDs=new Hashtable<String, Integer>();
			      // Only warnings; the returned counts are not used.
			      checkMatch(unitShapeIDHash,flowValues,flowCSV.rowCount,columns,"SHAPE File",ff+" (Flow File)",true);				  
				 
			    	for(int i=0;i<rCnt; i++){
				    	  String o_Id=flowValues[i][0];
				    	  String d_Id=flowValues[i][1];
					      Integer iId_o = unitShapeIDHash.get(o_Id) ;
					      Integer iId_d = unitShapeIDHash.get(d_Id) ;
					     // Rows naming an unknown unit are skipped.
					     if (iId_o!=null && iId_d!=null) {//Not common IDs between flow file and shape file is not considered 
						      commonIDs.put(o_Id, commonIds++);
						      commonIDs.put(d_Id, commonIds++);
						      // An empty volume counts as 0.
						      if(flowValues[i][2]==null){//flow volume entry is null, e.g, from a CSV file
						    	  flowTable[iId_o][iId_d] = 0;//change it to zero 
						      }else{
						    	  flowTable[iId_o][iId_d] = Float.parseFloat(flowValues[i][2]);
						      }
						      // Self-flows are kept at 0.
						      if (iId_o==iId_d){
						    	  flowTable[iId_o][iId_d] = 0; 
						      }
						      flowCount++;
					      } 
				      }  
					System.out.println(flowCount+"  flows were read from the flow file. ");
			      
		      
			      //read region file (if not available, just assume that each unit is a region and create a dummy regions matrix)
			      if (fileReg==null) {//region information are not available, assume that each unit is a region
			          // A unit-as-region partition is refused at 1000 units or more, and above
			          // 90000 flows a speed warning is shown.
			          if(shpCount>=1000){
			            JOptionPane.showMessageDialog(null, "The data size is too large to run the flow map on a partition taking an unit as a region.");
			            return false;
			          }else{
			           if(flowCount>90000){
			             JOptionPane.showMessageDialog(null, "A region partition will be generated taking an unit as a region. The flow file is large and the speed may be slow!");
			             SystemOutput.println("A region partition will be generated taking an unit as a region. The flow file is large (>90000) and the speed may be slow!");                           
			           }else{
			        		JOptionPane.showMessageDialog(null, "A region partition will be generated taking each unit as a region.");
			               SystemOutput.println("A region partition will be generated. The flow file has a size <=90000.");                           
			           }
			         
			           // One level per unit, all zeros except the last column, which holds the
			           // unit's own index: with three units, rows [0,0,0], [0,0,1], [0,0,2].
			           regResults = new int[shpCount][shpCount];
			           for(int i=0; i<shpCount; i++){
			             for (int j=0; j<shpCount-1; j++){
			                   regResults[i][j] = 0; 
			             }
			             regResults[i][shpCount-1] = i;
			           }
			          }
			       }else{	//region information is given
			    	    SystemOutput.println("REGIONS: "+fileReg.getName());
			            ReadCSVFile regCSV = new ReadCSVFile(fileReg,true);
			            int locCnt = regCSV.rowCount;//number units
			            // Column 0 holds the unit ID and each further column one partition level.
			            int setCnt = regCSV.colCount-1;//the first column contais the unit Id. Each other column indicates the region that all units belong to in this partition (a vector)
			            
	                     //check to see if all IDs in the region csv exists in the ID (No.) field of the shape attribute file (csv)
	                     columns = new int[]{0};//ID column for regionfile
	                     temp=fileReg.getName();
	   				     ff=temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4);  	
	  					 checkMatch(unitShapeIDHash,regCSV.values,regCSV.rowCount,columns,"SHAPE File",ff+" (Region File)",true);				  
						 
	                      //read the data from regCSV into an array (regResults)
			            regResults = new int[shpCount][setCnt];
			            for(int i=0; i<locCnt; i++){
			              String loc =regCSV.values[i][0];
			              Integer iId = unitShapeIDHash.get(loc);
			              if (iId!=null) {
			                for (int j=0; j<setCnt; j++){
			                	try{
			                  // An unparsable value is logged and stays 0.
			                  regResults[iId][j] = Integer.parseInt( regCSV.values[i][j+1]);
			                	} catch(Exception ee) {
			                		SystemOutput.println("row="+i+", col="+(j+1)+", value="+regCSV.values[i][j+1]+","+regCSV.values[i][j]);
			                		ee.printStackTrace();
			                	}
			                }
			              } 
			            }           
			        }
	   
	   	//check  multivariable file(s)	     
	    for(int i=0; i<multiFNames.length; i++){//make sure IDS consistant between shape attribute file and all flow files	     
	     ReadCSVFile mfCSV = new ReadCSVFile(multiFNames[i],true);
	     if(!multiFNames[i].equalsIgnoreCase(fileFlow.getAbsolutePath())){//the selected flow file has already been read to see consistency of the IDS, only check the multivariate flow files now
	    	  int[] is2 = {0, 1};
	    	  columns =  is2;
			  temp=multiFNames[i];
			  ff=temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4);
	    	  checkMatch(unitShapeIDHash,mfCSV.values,mfCSV.rowCount,columns,"SHAPE File",ff+"(Multivariate Flow File)",true);
	    }  
	}
	  return true; 
	                 

   }

    public Hashtable<String, Integer> getUnitShapeIDHash() {
        return unitShapeIDHash;
    }


    /**
     * Compares IDs in the given columns of s with the reference hash and returns {reference IDs
     * never seen in the file, file cells not in the reference}. Missing IDs are printed, and up to
     * four of them are named in a dialog when print is set; any unknown file ID triggers a second
     * dialog.
     */
    private int[] checkMatch(Hashtable<String, Integer> h, String[][] s, int rCnt, int[] cols, String refName,
                             String fName, boolean print) {

        int[] r = new int[2];
        // A copy is struck through as IDs are seen, so what remains is the reference IDs the file
        // never mentions.
        Hashtable<String, Integer> h_c = (Hashtable<String, Integer>) h.clone();
        for (int i = 0; i < rCnt; i++)
            for (int j = 0; j < cols.length; j++) {
                String o_Id = s[i][cols[j]];
                Integer iId_o = h.get(o_Id);
                if (iId_o == null) {
                    System.out.println("Row (" + i + ")" + o_Id + " in " + fName + " does not exist in the " + refName);
                    r[1]++;
                } else h_c.remove(o_Id);
            }
        r[0] = h_c.size();
        if (r[0] > 0) {
            Set<String> v = h_c.keySet();
            Iterator<String> it = v.iterator();
            String ids = " ";
            String id;
            int cnt = 0;
            while (it.hasNext()) {
                id = it.next();
                // Only the first four missing IDs go into the message; all of them are printed.
                if (++cnt < 5) ids += id + ",";
                System.out.println("ID: " + id + " in " + refName + " does not exist in " + fName);
            }
            if (print) {

                String w = "Warning:" + r[0] + " IDs in " + refName + " do(es) not exist in " + fName + " , including: " + ids;
                JOptionPane.showMessageDialog(this, w);
            }
        }
        if (r[1] > 0) {
            String w = "Warning: One or more IDs in " + fName + " do(es) not exist in " + refName + " .";
            JOptionPane.showMessageDialog(this, w);
        }
        return r;
    }

    /**
     * Keys each unique ID from the given columns to its first-seen index and fills shapeNames in
     * that order. Any duplicate, or no ID at all, returns null; shapeNames is set either way.
     */
    private Hashtable<String, Integer> makeShpIdHash(String[][] v, int r, int[] cols, String name, boolean print) {
        //Store the V's IDs into an hashtable
        int cnt = 0;
        int duplicates = 0;
        // Large enough even if every cell is unique.
        String[] tempS = new String[r * cols.length];
        Hashtable<String, Integer> h = new Hashtable<String, Integer>();
        for (int i = 0; i < r; i++) {
            for (int k = 0; k < cols.length; k++) {
                if (h.containsKey(v[i][cols[k]])) {
                    duplicates++;
                    if (print)
                        System.out.println("Duplicate IDs in: " + name + v[i][cols[k]]);
                } else {
                    h.put(v[i][cols[k]], cnt);
                    tempS[cnt] = v[i][cols[k]];
                    cnt++;
                }
            }
        }
        shapeNames = new String[cnt];
        System.arraycopy(tempS, 0, shapeNames, 0, cnt);
        if (duplicates > 0) {
            if (print) {
                String m = " Error: " + name + " contains " + duplicates +
                        "duplicated IDs.";
                JOptionPane.showMessageDialog(this, m);
            }
            return null;
        }

        if (h.size() == 0) {
            if (print) {
                String m = " Error: " + name + " contains " +
                        "NO valid IDs.";
                JOptionPane.showMessageDialog(this, m);
            }
            return null;
        }
        return h;

    }

    /**
     * Same rule over a flat array. Since duplicates make it return null, a returned hash maps each
     * ID to its row.
     */
    private Hashtable<String, Integer> makeShpIdHash(String[] v, String name, boolean print) {
        //Store the V's IDs into an hashtable
        int cnt = 0;
        int duplicates = 0;
        String[] tempS = new String[v.length];
        Hashtable<String, Integer> h = new Hashtable<String, Integer>();
        for (int i = 0; i < v.length; i++) {
            if (h.containsKey(v[i])) {
                duplicates++;
                if (print)
                    System.out.println("Duplicate IDs in: " + name + v[i]);
            } else {
                h.put(v[i], cnt);
                tempS[cnt] = v[i];
                cnt++;
            }
        }

        shapeNames = new String[cnt];
        System.arraycopy(tempS, 0, shapeNames, 0, cnt);
        if (duplicates > 0) {
            if (print) {
                String m = " Error: " + name + " contains " + duplicates +
                        "duplicated IDs.";
                JOptionPane.showMessageDialog(this, m);
            }
            return null;
        }

        if (h.size() == 0) {
            if (print) {
                String m = " Error: " + name + " contains " +
                        "NO valid IDs.";
                JOptionPane.showMessageDialog(this, m);
            }
            return null;
        }
        return h;

    }

    /**
     * Fills the AREA and POP rows of weights from the chosen fields. A missing or non-numeric
     * field gives a row of 1s and clears hasArea or hasPop. With a CSV table the values are parsed
     * as text; with a dbf table each field is scanned by a fresh reader.
     */
    private void setWeightsAndFocus() {
        if (shpCSV != null) {
            int locCnt = shpCSV.rowCount;

            weights = new float[WTCNT][locCnt];
            if (idxArea != -1) {
                for (int i = 0; i < locCnt; i++)
                    weights[AREA][i] = Float.parseFloat(shpCSV.values[i][idxArea]);
                hasArea = true;
            } else {
                for (int i = 0; i < locCnt; i++)
                    weights[AREA][i] = 1.0f;
                hasArea = false;
            }

            if (idxPOP != -1) {
                for (int i = 0; i < locCnt; i++)
                    weights[POP][i] = (int) Float.parseFloat(shpCSV.values[i][idxPOP]);
                hasPop = true;
            } else {
                for (int i = 0; i < locCnt; i++)
                    weights[POP][i] = 1.0f;
                hasPop = false;
            }

        } else {
            try {
                dBaseReader =
                        new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
                dBaseHeader = dBaseReader.getHeader();
                int locCnt = dBaseHeader.getNumRecords();
                weights = new float[WTCNT][locCnt];
                if (idxArea != -1) {
                    hasArea = true;
                    int recordNum = 0;
                    // Field classes other than Double, Integer and Long count as no area.
                    if (dBaseHeader.getFieldClass(idxArea).equals(Double.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[AREA][recordNum] = ((Double) dBaseReader.readField(idxArea)).floatValue();
                            recordNum++;
                        }
                    } else if (dBaseHeader.getFieldClass(idxArea).equals(Integer.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[AREA][recordNum] = ((Integer) dBaseReader.readField(idxArea)).floatValue();
                            recordNum++;
                        }

                    } else if (dBaseHeader.getFieldClass(idxArea).equals(Long.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[AREA][recordNum] = ((Long) dBaseReader.readField(idxArea)).floatValue();
                            recordNum++;
                        }

                    } else {
                        for (int i = 0; i < locCnt; i++)
                            weights[AREA][i] = 1.0f;
                        hasArea = false;
                    }

                } else {
                    for (int i = 0; i < locCnt; i++)
                        weights[AREA][i] = 1.0f;
                    hasArea = false;
                }
                dBaseReader.close();

                // A fresh reader starts the population scan at the first record.
                dBaseReader =
                        new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
                dBaseHeader = dBaseReader.getHeader();
                if (idxPOP != -1) {
                    hasPop = true;
                    int recordNum = 0;
                    if (dBaseHeader.getFieldClass(idxPOP).equals(Double.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[POP][recordNum] = ((Double) dBaseReader.readField(idxPOP)).floatValue();
                            recordNum++;
                        }
                    } else if (dBaseHeader.getFieldClass(idxPOP).equals(Integer.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[POP][recordNum] = ((Integer) dBaseReader.readField(idxPOP)).floatValue();
                            recordNum++;
                        }

                    } else if (dBaseHeader.getFieldClass(idxPOP).equals(Long.class)) {
                        while (dBaseReader.hasNext()) {
                            dBaseReader.read();
                            weights[POP][recordNum] = ((Long) dBaseReader.readField(idxPOP)).floatValue();
                            recordNum++;
                        }

                    } else {
                        for (int i = 0; i < locCnt; i++)
                            weights[POP][i] = 1.0f;
                        hasPop = false;
                    }

                } else {
                    for (int i = 0; i < locCnt; i++)
                        weights[POP][i] = 1.0f;
                    hasPop = false;
                }
                dBaseReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Lists the "No ..." item followed by every attribute name for area and for population, so the
     * combo index is the field index plus one, then shows the modal dialog until WeigtingAction
     * hides it. Each call adds a new panel to attDialog, which resetWeightDialog replaces on
     * reconfigure.
     */
    private void loadWtSetDialog(final int initialAreaIdx, final int initialPopIdx) {
        String[] attListArea = new String[attNames.length + 1];
        attListArea[0] = "No Area";   // no area weight default
        System.arraycopy(attNames, 0, attListArea, 1, attNames.length);
        areaComboBox = new JComboBox(attListArea);
        // Example: index −1 selects item 0 ("No Area"). The preselection happens before the
        // listener is attached, so the indexes keep their values until the user picks.
        areaComboBox.setSelectedIndex(initialAreaIdx + 1);
        areaComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (areaComboBox.getSelectedIndex() < 0) return;
                if (areaComboBox.getSelectedIndex() == 0) {
                    idxArea = -1;
                } else idxArea = areaComboBox.getSelectedIndex() - 1;
            }
        });
        String[] attListPop = new String[attNames.length + 1];
        attListPop[0] = "No Population";     // no pop weight default which means pop = 1
        System.arraycopy(attNames, 0, attListPop, 1, attNames.length);
        popComboBox = new JComboBox(attListPop);
        popComboBox.setSelectedIndex(initialPopIdx + 1);
        popComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (popComboBox.getSelectedIndex() < 0) return;
                if (popComboBox.getSelectedIndex() == 0) {
                    idxPOP = -1;
                } else idxPOP = popComboBox.getSelectedIndex() - 1;
            }
        });
        // At most five visible rows per combo.
        if (attListArea.length <= 5) {
            areaComboBox.setMaximumRowCount(attListArea.length);
            popComboBox.setMaximumRowCount(attListPop.length);
        } else {
            areaComboBox.setMaximumRowCount(5);
            popComboBox.setMaximumRowCount(5);
        }
        setWtButton.setText(" Done! ");

        JPanel attPanel = new JPanel();
        attPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(10, 20, 5, 20);
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        JLabel area = new JLabel("Select a Field as the AREA:     ");
        area.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
        attPanel.add(area, c);
        c.gridy = 1;
        c.gridheight = 5;
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 20, 0, 10);
        attPanel.add(areaComboBox, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.insets = new Insets(10, 10, 5, 10);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        JLabel pop = new JLabel("Select a Field as the POPULATION: ");
        pop.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
        attPanel.add(pop, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 5;
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 10, 0, 20);
        attPanel.add(popComboBox, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 10;
        c.ipadx = 100;
        c.weighty = 0.20;
        c.weightx = 0.50;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 0, 5, 10);
        attPanel.add(setWtButton, c);
        attDialog.setLayout(new BorderLayout());
        attDialog.add(attPanel, BorderLayout.CENTER);
        // Placed relative to the file dialog only while that dialog is shown.
        if (fileDialog != null && fileDialog.isVisible()) {
            attDialog.setBounds(fileDialog.getX() + 450, fileDialog.getY() + 200, 400, 120);
        }
        attDialog.setVisible(true);
    }

    /**
     * Lets the user pick the ID column from all attribute names and blocks on the modal ID dialog
     * until the Done button hides it.
     */
    private void loadIDSetDialog(final int initialIdx) {

        String[] attListID = null;
        attListID = new String[attNames.length];
        System.arraycopy(attNames, 0, attListID, 0, attNames.length);

        idComboBox = new JComboBox(attListID);
        // Selected before the listener is attached, so idCol changes only when the user picks.
        idComboBox.setSelectedIndex(initialIdx);
        idComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (idComboBox.getSelectedIndex() < 0) return;
                idCol = idComboBox.getSelectedIndex();
                return;
            }
        });

        if (attListID.length <= 5) {
            idComboBox.setMaximumRowCount(attListID.length);
        } else {
            idComboBox.setMaximumRowCount(5);
        }

        setIDButton.setText(" Done! ");
        // Each call adds one more listener to the shared button; all of them set idCol from the
        // selected name.
        setIDButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (idComboBox.getSelectedIndex() >= 0) {
                    String selectedID = (String) idComboBox.getSelectedItem();
                    for (int i = 0; i < attNames.length; i++) {
                        if (selectedID != null && selectedID.equals(attNames[i])) {
                            idCol = i;
                            break;
                        }
                    }
                } else {             // use ID-- the first columm as default
                    idCol = 0;
                }
                idDialog.setVisible(false);
            }
        });

        JPanel attPanel = new JPanel();
        attPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(10, 20, 5, 20);
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        JLabel area = new JLabel("Select a Field as the ID:     ");
        area.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
        attPanel.add(area, c);
        c.gridy = 1;
        c.gridheight = 5;
        c.weightx = 0.25;
        c.weighty = 0.20;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 20, 0, 10);
        attPanel.add(idComboBox, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 10;
        c.ipadx = 100;
        c.weighty = 0.20;
        c.weightx = 0.50;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 0, 5, 10);
        attPanel.add(setIDButton, c);
        idDialog.setLayout(new BorderLayout());
        idDialog.add(attPanel, BorderLayout.CENTER);
        if (fileDialog != null && fileDialog.isVisible()) {
            idDialog.setBounds(fileDialog.getX() + 450, fileDialog.getY() + 200, 400, 120);
        }
        idDialog.setVisible(true);
    }
    /*Listen for select/unselect actions */

    public void valueChanged(ListSelectionEvent e) {

        // Acts only on the final event of a selection change.
        if (e.getValueIsAdjusting() == false) {
            if (multiFNamesList.getSelectedIndex() == -1) {
                removeFileButton.setEnabled(false);
            } else {
                removeFileButton.setEnabled(true);
            }
        }
    }

    /**
     * The constructor returns only after the load dialog closes, having run the whole load when it
     * succeeded.
     */
    public static void main(String[] args) {
        TestNodeMeasuresMapping_MV test = new TestNodeMeasuresMapping_MV();
        // After a load, setConnections has added the closing listener, so the frame leaves closing
        // to it; without a load, closing the window exits.
        test.setDefaultCloseOperation(test.closeListenerAdded ? JFrame.DO_NOTHING_ON_CLOSE : JFrame.EXIT_ON_CLOSE);
        test.setSize(1180, 910);
        test.invalidate();
        test.setVisible(true);

    }

    public DataInstancesToDataEntries getInstancesToEntriesFlw() {
        return instancesToEntrieses[FLOWLAYER];
    }

    public DataInstancesToDataEntries getInstancesToEntries(int level) {
        return instancesToEntrieses[level];
    }

    public void setMvConfigurePanel(JPanel p, int indx) {
        this.mvConfigurePanels[indx] = p;
    }

    public JPanel getMvConfigurePanel(int indx) {
        return this.mvConfigurePanels[indx];
    }

    public void setFlwSOMConfigurePanel(JPanel sOMConfigurePanel, int level) {
        somConfigurePanels[level] = sOMConfigurePanel;
    }

    public JPanel getSOMConfigurePanel(int level) {
        return somConfigurePanels[level];
    }

    public void setSomumat(SomUmat somumat, int indx) {
        this.somumats[indx] = somumat;
    }

    public SomUmat getSomumat(int indx) {
        return somumats[indx];
    }
	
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

	/**
	 * Reports only the flow layer's state.
	 */
	public boolean getUnivariate() {
		return univariates[FLOWLAYER];
	}
	/**
	 * Drops the folder and a four-character extension: a path ending in "units.shp" gives "units".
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
	/**
	 * Action shared by the OK, cancel and exit buttons of the file dialog.
	 */
	public class LoadAction extends AbstractAction {
		public LoadAction(String text, ImageIcon icon, String desc, Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}
		public void actionPerformed(ActionEvent e) {
			// OK starts the load; cancel only hides the dialog.
			if (e.getSource() == okButton) {
				loadFile();
			}else if (e.getSource() == cancelButton)
				fileDialog.setVisible(false);
		    else if (e.getSource() == exitButton) {
		    	// A confirmed close exits inside closeProject. A declined one keeps the dialog
		    	// open on the first load but hides it during a reconfigure, which keeps the
		    	// current analysis.
		    	if (!closeProject() && !reconfigure) return;
		    	if (!reconfigure){
		    		 System.out.println("Program terminated. " );
		    		 System.exit(0);
		    	}else
		    		fileDialog.setVisible(false);
			}
	    }
	}

	/**
	 * New combos and a new dialog let loadWtSetDialog start from empty content; the indexes go
	 * back to "no field".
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
	public void SetPCPColors(int target, Color[] clrs) {
		// not functional now
	}
    //extract unique region ID
	// extract region id for each row
	@Override
	public	void run() {
		// One region count per level. Example: a column [4, 4, 7, 2] has 3 distinct ids.
		regNum = new int[regResults[0].length];
		if(!unitAsRegions){
			for (int j = 0; j < regResults[0].length; j++){
				// The stored order is not used; only the number of distinct ids counts.
				Hashtable<Integer, Integer> regIDHash = new Hashtable<Integer, Integer>(regResults.length, 0.75f);
				int order = 0;
				for (int i = 0; i < regResults.length; i++) {
					if (!regIDHash.containsKey(regResults[i][j]))
						regIDHash.put(new Integer(regResults[i][j]), order++);
				}
				regNum[j] = regIDHash.size();
			}
		}else{
			// Example: with 5 levels only regNum[4] is set, to 5.
			regNum[regNum.length-1] = regNum.length;
		}
			// The explorer gets the partition, counts, flows, shapes and weights before any
			// multivariate data.
			flowMapControl.setData(regResults, regNum , flowTable, shps, weights, null , this);
			//set flow MV data;
			flowMapControl.setDefaultMVDataPaths(multiFNames);
			// Aggregated multivariate flows and their names are loaded for the region counts only
			// when multivariate files were listed.
			if(!noFlwMVdata){
				flowMapControl.automaticMVDataload(regNum);
				mvFlowAggreTable = flowMapControl.getMVAggreFlowData();
				flwVarnames = flowMapControl.getVarNames();
				varNames[FLOWLAYER] = flowMapControl.getVarNames();				
			}
			//Set up all MV configuration panels and analytics
			
			for (int i = 0; i < fTypes.length; i++) {
				//initialization
				cms[i] =  new CoordinationManagerGUI();				
				// Fresh components for every layer, so a reload keeps no views or listeners from
				// the previous run; initGUI and setConnections use these new instances.
				mvDataInstanceses[i] = null;				
				instancesToEntrieses[i] =new DataInstancesToDataEntries();
				// Lets the converter aggregate its entries.
				instancesToEntrieses[i].enableAggregate(true);				
				somumats[i] = new SomUmat();
				somvises[i] = new SomVis();
				pcps[i] = new HDClusterViewer_New();
				selVariableses[i] = new DataPreprocessing(); 
				graphMeasureSels[i] = null;
				uvclassifications[i] =  new ClassificationUI();	
				// The same code as classificationUV[2], matching the method combo's default
				// selection.
				uvclassifications[i].setClassificationMethod(22222);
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
			// Builds the unit and region data sets from the attribute table, aggregating by level
			// when a region file exists.
			setUnitAndRegLevelShpAttribuates(regNum);
			// Tables are created after every layer's data set has been set.
			for (int i = 0; i < fTypes.length; i++) {
				measureTables[fTypes[i]] = new MeasureTable(this, fTypes[i]);
				measureTables[fTypes[i]].setDataValues();
			}
			// The window is built from the new components, and only then are listeners wired
			// between them.
			initGUI();
			setConnections();
			// Converters stay out of the panels until variableSelected adds one for a chosen
			// subspace.
			for(int i = 0; i<fTypes.length; i++){
				getMvConfigurePanel(fTypes[i]).remove(getInstancesToEntries(fTypes[i]));
			}
			// The flow panel visibility set here is overridden by the loop below, which shows
			// every layer's panel.
			if(!noFlwMVdata){
				getMvConfigurePanel(FLOWLAYER).validate();
				getMvConfigurePanel(FLOWLAYER).setVisible(true);
			}else
				getMvConfigurePanel(FLOWLAYER).setVisible(false);
			
			for (int i = 0; i < fTypes.length; i++) {
				getMvConfigurePanel(fTypes[i]).setVisible(true);
				getSOMConfigurePanel(fTypes[i]).remove(getSomumat(fTypes[i]));
				getSOMConfigurePanel(fTypes[i]).setVisible(false);
				// Each layer starts with its default single variable.
				setInitialUV(fTypes[i]);
			}
			
			progressBar.setIndeterminate(false);
			progressBar.setValue(100);
			progressDlg.setVisible(false);
			// The code waiting on the file dialog checks this flag before starting the analysis.
			fileloaded = true;
			// Hiding the modal dialog releases the constructor or reloadDataDialog, which then
			// reads fileloaded.
			fileDialog.setVisible(false);
			// Ready for the next load, since a thread cannot be started twice.
			t =   new Thread(this);
		}
}
