/*
 * Loads a shape file with its CSV or dBase attributes, a family-tree CSV of people's successive
 * locations and an optional region file, and turns them into four data sets: unit flows, region
 * flows, units and regions. Each set gets SOM, parallel-coordinate, classification and table
 * views. The modal file dialog's Load button reaches loadFile, which checks the files, runs
 * loadData and the weight dialog, may save a project and starts the loader thread. run() counts
 * regions, feeds the map controller, recreates every per-layer component, builds frames and
 * listeners, then hides the dialog so the blocked caller continues. Most state sits in arrays
 * indexed by the layer constants.
 */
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
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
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
import edu.sc.geography.data.InstanceData;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Random;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.networkMeasures.NodeMeasureSI;
import edu.sc.geography.networkMeasures.NodeMeasureSI_GiniIndex;
import edu.sc.geography.util.MathUtil;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.util.ColorSetting;
import edu.sc.geography.util.SystemOutput;
import java.util.Date;
import javax.swing.SwingUtilities;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.swing.event.ListSelectionEvent;

public class FamilyTreeInteractionAnalysis_MV extends JFrame implements
		ListSelectionListener, Runnable {
	// current configuration
	
	static int DEFAULTCLASSES = 9;

	/**
	 * Set false by the constructor. When true, run() skips counting distinct region IDs and fills
	 * only the last entry of regNum, with the number of levels.
	 */
	public boolean unitAsRegions;

	/**
	 * Action shared by setWtButton and cancelWtButton through wtAction. Only an event whose source
	 * is setWtButton does anything; an event from any other source leaves the weight dialog open
	 * and the weights untouched.
	 */
	public class WeigtingAction extends AbstractAction {
		public WeigtingAction(String text, ImageIcon icon, String desc,
				Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		public void actionPerformed(ActionEvent e) {

			if (e.getSource() == setWtButton) {
				// Hiding the modal dialog first lets the loadWtSetDialog call in loadFile return.
				// setWeightsAndFocus then reads the columns chosen through idxArea and idxPOP into
				// weights before the loader thread needs them.
				attDialog.setVisible(false);
				setWeightsAndFocus();
			}
		}
	}

	/**
	 * Map controller that receives the regions, moves, shapes and weights in run(). loadFile
	 * replaces it with a new instance on reconfiguration, so references taken from the old one,
	 * such as unitLayer and regLayer, must be fetched again.
	 */
	public TrjRegionExplorer familyTreeMapControl = new TrjRegionExplorer();
	public Map map;
	OrderedMeasureMatrix measureMatrix;

	/**
	 * Layer indices into every per-layer array below. The SOM, PCP, control and table panes add
	 * their tabs in this same order, so a tab index equals a layer constant. TRAJECTORY is used
	 * only by measureTables, the one array with five entries.
	 */
	public static int UNITFLOWLAYER = 0;
	public static int REGFLOWLAYER = 1;
	public static int UNITLAYER = 2;
	public static int REGLAYER = 3;
	public static int TRAJECTORY = 4;
	/**
	 * The four data layers. Each value equals its position, so fTypes[i] and i are the same index
	 * in the loops of run() and prepareGuiUV.
	 */
	static int[] fTypes = { UNITFLOWLAYER, REGFLOWLAYER, UNITLAYER, REGLAYER };
	/**
	 * One row per move kept by processFamilyTreeData. Column 0 is the origin shape index, column 1
	 * the destination shape index and column 2 the count, always 1. setUnitFlowLevelMVdata
	 * searches these rows by origin and destination.
	 */
	public int[][] flowData; // [0] = origin exclusive; [1] = origin inclusive
	/**
	 * One row per person. Entry 0 holds the relation column value and entry 1 the family column
	 * value. Entries from 2 on hold, in order, the flowData row numbers of that person's kept
	 * moves; unused entries stay "-1".
	 */
	public String[][] indFlowIDs; // [0] = origin exclusive; [1] = origin
									// inclusive

	Thread t = new Thread(this);

	/**
	 * Non-modal progress dialog. loadFile builds it just before starting the loader thread, and
	 * the end of run() hides it.
	 */
	protected JDialog progressDlg;
	protected JProgressBar progressBar = new JProgressBar(0, 100);
	protected JLabel progressLabel = new JLabel();
	/**
	 * Set true only at the end of run(). The constructor and reloadDataDialog read it after the
	 * modal file dialog closes, to decide whether to show the analysis views, and then reset it to
	 * false.
	 */
	boolean fileloaded = false;

	/**
	 * One coordination manager per layer. run() replaces these instances. setConnections adds the
	 * layer's table, SOM view and PCP as beans, and adds the map only for the two flow layers.
	 */
	private CoordinationManagerGUI[] cms = { new CoordinationManagerGUI(),
			new CoordinationManagerGUI(), new CoordinationManagerGUI(),
			new CoordinationManagerGUI() };
	/**
	 * The data set currently fed to each layer's views. It is built by the set*MVdata methods,
	 * setUnitAndRegLevelShpAttribuates and addNetworkMeasureAtUnitAndRegLayer, after run() has
	 * cleared all four entries.
	 */
	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[4];
	/**
	 * Per-layer converters that receive normalizers, weights and the selected dimensions and hand
	 * out SOM entries and data cells. Their change events call variableWeightsConfigured through
	 * the listeners in setConnections.
	 */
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
	 * Five tables: the four layers plus TRAJECTORY. Field initialization passes this before the
	 * constructor body runs. run() builds new tables once the data sets exist.
	 */
	public FamilyTreeMeasureTable[] measureTables = {
			new FamilyTreeMeasureTable(this, UNITFLOWLAYER),
			new FamilyTreeMeasureTable(this, REGFLOWLAYER),
			new FamilyTreeMeasureTable(this, UNITLAYER),
			new FamilyTreeMeasureTable(this, REGLAYER),
			new FamilyTreeMeasureTable(this, TRAJECTORY) };
    /**
     * Filled by initGUI with the map controller's per-layer message panes, so the panels created
     * here are only placeholders until then.
     */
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

	/**
	 * Per-layer tab content. initGUI stacks three panels into each one: the map configuration
	 * pane, the variable chooser and the SOM configuration.
	 */
	private JPanel[] controlPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()) };
	/**
	 * This array and clrsUV, methodSelection, submitButton and resetButton
	 * hold three entries. Index 3 is out of range for them, unlike the four-entry arrays.
	 */
	private JPanel[] brksOfClassesPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };

    // indexed by layer: REGFLOWLAYER, UNITLAYER, REGLAYER
    private JPanel[] clrsOfClassesPanels = new JPanel[]{new JPanel(new FlowLayout()),
            new JPanel(new FlowLayout()),
            new JPanel(new FlowLayout()),
            new JPanel(new FlowLayout())};
	// end

	private JTabbedPane somTabbedPane;

	/**
	 * The SOM, PCP, control and table panes are kept on the same tab. The change listeners in
	 * initGUI copy the selected index from one pane to the others.
	 */
	private JTabbedPane pcpTabbedPane;

	private JTabbedPane controlTabbedPane;

	private JTabbedPane tableTabbedPane;

    private JTabbedPane brksOfClassesTabbedPane;

    private JTabbedPane clrsOfClassesTabbedPane;

    private JDesktopPane desktop; // manages sub windows in main window

	/**
	 * One action behind okButton, cancelButton and exitButton. LoadAction.actionPerformed tells
	 * them apart by the event source, and loadDataDialog gives each button its own text.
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
	/**
	 * After loadFile these hold full paths. loadShapefile, loadFamilytreefile and loadRegfile
	 * store only the bare name here and the folder in the matching *filepath field, which loadFile
	 * joins back together.
	 */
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
	/**
	 * The three *InPRJ fields are full paths. loadProjectFile builds them from the project folder,
	 * and saveProjectFile sets them to the saved files. loadFile compares the chosen files with
	 * them to detect a changed project.
	 */
	private String familytreeFileNameInPRJ = null;
	private String regFileNameInPRJ = null;
	private String[] multiFnamesInPRJ = null;

	// to decide whether the launched file had changed, i.e. if projectfile will
	// be saved after
	private boolean projectFileHasChanged = false;
	// already have projectfile if true
	private boolean reconfigure = false;

	/**
	 * False until a SOM finishes or the map controller reports changed data. While it is false,
	 * updateFlowLayerMV still rebuilds the region flow data set but keeps the SOM and PCP frames
	 * hidden. startInteractionAnalysis_MV sets it back to false.
	 */
	private boolean MVDisplayed;

	/**
	 * Set by the first setConnections call, so the window-closing listener is added once. main
	 * reads it to choose between leaving closing to that listener and exiting directly.
	 */
	private boolean closeListenerAdded = false;

	private static final long serialVersionUID = 1200842283484994337L;

	// number of spatial objects which are caused by unavoidable and unknown
	// reasons to be not aggregatable
	private static final int nOfUnAggregatableVsinSHP = 0;

	/**
	 * AREA and POP are row indices into weights; WTCNT is its number of rows.
	 */
	public static int AREA = 0;
	public static int POP = 1;
	public static int WTCNT = 2;

	/**
	 * One shape per spatial object, in file order. Its length is the unit count that the attribute
	 * tables, regResults and the ID hash must match.
	 */
	private Shape[] shps = null;
	/**
	 * regResults[unit][level] is the region ID of a unit at each chosen level, built by loadData.
	 * The last column is the finest level, whose region count run() passes on as the region count.
	 */
	private int[][] regResults = null;
	private float[][] flowMatrix = null;

	/**
	 * weights[AREA] and weights[POP] hold one value per unit, with 1.0 where no usable field was
	 * chosen. setWeightsAndFocus fills them, and run() hands them to the map controller.
	 */
	protected float[][] weights = null;
	/**
	 * One row per move, aligned with flowData. Column 0 is 1, column 1 is the end value of the
	 * earlier record and column 2 is the start value of the later one.
	 */
	protected float[][] unitFlowTable = null;
	/**
	 * Aggregated flow variables from the map controller. Row origin + regionCount * destination
	 * belongs to one region pair; pairs whose row would lie beyond the table are skipped.
	 */
	protected float[][] mvFlowAggreTable = null;
	protected float[][] ttAggreTable = null;
	protected float[][] unitAttTable = null;
	private String[] flwVarnames = null;// Variable names in flowMatrix
	private String[] nonGraphtAttNames = null;

	/**
	 * Variable names per layer. The initializer stores the references flwVarnames and
	 * nonGraphtAttNames held at that moment, both null. Later assignments to those fields do not
	 * reach this array, so each entry is set directly.
	 */
	private String[][] varNames = { flwVarnames, flwVarnames,
			nonGraphtAttNames, nonGraphtAttNames };
	// row: variables, col: (min, mean, max), layers: layers
	private float[][][] regMetadata = null;

	/**
	 * Numeric attributes per unit, with rows in shape order. They are read from the CSV, or from
	 * the Double, Integer and Long fields of the dBase file.
	 */
	private float[][] unitNonGraphAttTable = null;
	/**
	 * regNonGraphAttTableFull[level] holds region attributes, one table per chosen region level
	 * when aggregation ran, or the unit table alone otherwise. The Curr field is the table for the
	 * level in use.
	 */
	private float[][] regNonGraphAttTableFullCurr = null;
	private float[][][] regNonGraphAttTableFull = null;

	/**
	 * Number of distinct region IDs per level, counted in run(). With no region file, every level
	 * but the last counts 1 and the last counts the units.
	 */
	public int[] regNum;

	private JDialog levelChooser;
	@SuppressWarnings("rawtypes")
	private DualListBox dual;
	/**
	 * Maps a level name from the region file header to its column index. Indexes start at 1
	 * because column 0 holds the location ID.
	 */
	private HashMap<String, Integer> attNameToIndex;
	/**
	 * Region-file column indices picked in the level chooser, or null after Cancel. An OK with
	 * nothing chosen leaves the previous value in place.
	 */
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
	 * Univariate flag per layer. As with varNames, the initializer copies the four booleans'
	 * values, so all later reads and writes go to this array alone.
	 */
	private boolean[] univariates = { univariateUnitFlw, univariateRegFlw,
			univariateUnit, univariateReg };

	/**
	 * True while the loaded files are not a saved project, and loadFile then offers to save one.
	 * It becomes false after loadProjectFile or after saving a new file set, and true again when
	 * the user declines to save.
	 */
	private boolean processOriginalMV = true;

	public static String defaultProjectName = "cvstampusc";
	/**
	 * May be null, in which case the file chooser keeps its default folder. The default paths
	 * below are built from it as text either way.
	 */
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
	 * Same reference capture as varNames: every entry starts null. variableWeightsConfigured
	 * writes here, while the PCP listeners read selectedUnitFlwVarNames and selectedFlwVarNames;
	 * only the latter is updated, by updateFlowLayerMV.
	 */
	private String[][] selectedVarNames = { selectedUnitFlwVarNames,
			selectedFlwVarNames, selectedIUnitVarNames, selectedRegVarNames };
	/**
	 * Selected variable indices per layer. A one-element array or two equal entries mark a
	 * univariate choice; for example, {5, 5} selects variable 5 alone.
	 */
	private int[][] selVarIndex = new int[4][];

	// used for flowMatrix of migration
	String regName = folderName + "alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";

	/**
	 * loadDataDialog leaves the project text field empty while this still equals the default built
	 * from folderName.
	 */
	private String projectfilename = folderName + "test.pro";// default pre-load
																// project

	private String projectfilepath = folderName;// default pre-load project
												// path
	private String loadedProject = "";
	/**
	 * Set by loadProjectFile. loadFile then builds the three paths from the project folder, and
	 * loadData looks up the project's area and population field names.
	 */
	private boolean projectLoaded = false;

	private ReadCSVFile shpCSV;
	public ReadCSVFile trjCSV;
	/**
	 * Maps a unit ID string, as read from the chosen ID column, to its shape index. makeShpIdHash
	 * builds it, and it is used to place family-tree locations, region-file rows and multivariate
	 * flow rows.
	 */
	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String, Integer>();
	/**
	 * ID strings in the order of their shape indexes. Every makeShpIdHash call rebuilds it, even a
	 * call that returns null.
	 */
	public String[] shapeNames = null;
	/**
	 * Attribute column holding the unit IDs. The ID dialog sets it, and resetIdDialog resets it to
	 * -1.
	 */
	private int idCol = 0;

	JComboBox popComboBox;
	JComboBox areaComboBox;
	JComboBox focusComboBox;
	JComboBox idComboBox;
	JDialog attDialog = new JDialog(this,
			"Identify Fields for Your Spatial Objects (optional)", true);
	JDialog idDialog = new JDialog(this,
			"Identify IDs for Your Spatial Objects", true);

	/**
	 * Names of every attribute field, numeric or not. idxPOP and idxArea index this array, with -1
	 * meaning no field chosen.
	 */
	String[] attNames = null;
	String[] pop_area = new String[2];
	String[] attNumNames;
	String[] attStrNames;
	int countStrFields;
	int countNumFields;
	int idxPOP = -1;
	int idxArea = -1;
	/**
	 * Set by setWeightsAndFocus. setInitialUV needs both flags to preselect population with the
	 * area normalizer on the unit and region layers.
	 */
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
	 * Starting entry of tunesUV per layer: red-blue for both flow layers, green for unit and
	 * region. run() turns it into a tune code through uvClors.
	 */
	private int[] uvClorsIndx = { 0, 0, 2, 2 };
	/**
	 * Current class breaks per layer. Classification results and manual submits replace them, and
	 * they also fill the break text fields.
	 */
	double[][] breaksO = new double[4][DEFAULTCLASSES];
	JTextField[][] breaksTextField = new JTextField[4][DEFAULTCLASSES];
	JTextField[] nOfClassesTextField = new JTextField[4];
	JLabel[][] breaksJLabel = new JLabel[4][DEFAULTCLASSES];

	/**
	 * Method code per entry of methods. Entry 0, Manual, is never passed on, because reclassifyUV
	 * sends manual breaks through the arbitrary-breaks call instead.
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
    /**
     * wt_AllVar and nmlzer_AllVar are built from these eight fields, which hold null, so each
     * layer starts with null weights and normalizers. setInitialUV, the set*MVdata methods and the
     * listeners then set each layer's entry directly, with weights defaulting to 1 and normalizers
     * to 0.
     */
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


	/**
	 * Builds the window and blocks in the modal file dialog. The dialog closes when run() hides it
	 * after a completed load, or when Cancel or Exit closes it. Only a completed load, seen
	 * through fileloaded, shows the analysis views.
	 */
	public FamilyTreeInteractionAnalysis_MV() {
		unitAsRegions = false;

		if (cvsdatafolder != null) {
			fileChooser.setCurrentDirectory(new java.io.File(cvsdatafolder));
		}

		// load the input files
		loadDataDialog();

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
		// Resetting the flag keeps updateFlowLayerMV from showing SOM and PCP results until a SOM
		// run or a controller data change sets it again.
		this.setMVDisplayed(false);
		this.getControlFrame().pack();
		this.getControlFrame().validate();
		this.getControlFrame().setVisible(true);
		this.getDataFrame().pack();
		this.getDataFrame().validate();
		// The table frame is packed and laid out now but hidden, although initGUI created it
		// visible.
		this.getDataFrame().setVisible(false);
		familyTreeMapControl.updateInfo(true, true, true);
	}

	/**
	 * Offers to save the current file names as a project and returns true only when a file was
	 * written. The question differs for a changed project and for a new file set. When neither
	 * applies, no dialog appears and processOriginalMV is set back to true.
	 */
	private boolean saveProjectFile(String shapefilename,
			String familytreefilename, String regfilename) {

		boolean result = false;
		int choice = -1;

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
				// Any extension is replaced by .pro, and a name without one gets it appended:
				// "run.csv" becomes "run.pro", and "run" also becomes "run.pro".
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

				// Rows 0 to 4 hold the shape, family-tree and region names, then the area and
				// population field names, which stay null when no field was chosen.
				// loadProjectFile reads these five values back from the second column of the same
				// rows.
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
				// the saved files are the project's files from now on (loadFile compares with them)
				shapeFileNameInPRJ = this.shapefilename;
				familytreeFileNameInPRJ = this.familytreefilename;
				regFileNameInPRJ = this.regfilename;

				// Saving a changed project leaves the flag true. Saving a new file set makes it
				// false, so the next loadFile treats these files as a loaded project and compares
				// against them.
				if (projectFileHasChanged)
					processOriginalMV = true;
				else
					processOriginalMV = false;

				result = true;

			} else {
				// Cancelling the save dialog asks the yes/no question again from the start. The
				// inner call's result is not returned, so this call itself returns false.
				this.saveProjectFile(shapefilename, familytreefilename,
						regfilename);
			}

		} else {
			// Declining leaves the files unsaved, so the next load asks again.
			processOriginalMV = true;
		}
		return result;
	}

	/**
	 * Builds the desktop and its internal frames from the per-layer components that run() has just
	 * recreated. It must follow that reset, because it adds those exact instances to panels, tabs
	 * and frames.
	 */
	private void initGUI() {
			setTitle("Flow Map with Regionalization and Clustering");

			final FamilyTreeInteractionAnalysis_MVMenu menu = new FamilyTreeInteractionAnalysis_MVMenu(this);
			setJMenuBar(menu.getMenuBar());
		JMenuBar iconBar = menu.getIconMenuBar();
		// The icon bar goes north in the content pane, above the scrolling desktop that holds
		// every internal frame.
		iconBar.setBounds(5, 2, 500, 15);

		desktop = new JDesktopPane();
		
			desktop.setBackground(new Color(204, 204, 204));

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p
				.add(iconBar, java.awt.BorderLayout.NORTH);
		p.add(new JScrollPane(desktop));
		setContentPane(p);
		
/////////map configuration panel

		setConfigurePanel(familyTreeMapControl.getUnitFlwControlMsgPane(),UNITFLOWLAYER);
		setConfigurePanel(familyTreeMapControl.getRegFlwControlMsgPane(),REGFLOWLAYER);
		setConfigurePanel(familyTreeMapControl.getUnitControlMsgPane(), UNITLAYER);
		setConfigurePanel(familyTreeMapControl.getRegControlMsgPane(), REGLAYER);


		getConfigurePanel(UNITFLOWLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(REGFLOWLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(REGLAYER).setPreferredSize(new Dimension(330, 200));

		// Each layer's control tab stacks three panels in a flow layout: the map controller's
		// configuration pane, then the variable chooser in a titled border, then the SOM
		// configuration.
		controlPanels[UNITFLOWLAYER].add(getConfigurePanel(UNITFLOWLAYER));
		controlPanels[REGFLOWLAYER].add(getConfigurePanel(REGFLOWLAYER));
		controlPanels[UNITLAYER].add(getConfigurePanel(UNITLAYER));
		controlPanels[REGLAYER].add(getConfigurePanel(REGLAYER));
/////////data analysis panel
		//////insert the selectVariables into the panel
		
		getMvConfigurePanel(UNITFLOWLAYER).add(selVariableses[UNITFLOWLAYER]);
		
		getMvConfigurePanel(UNITFLOWLAYER).setPreferredSize(new Dimension(340, 240));
		Border b = BorderFactory.createTitledBorder("Multivariate Flow");
		getMvConfigurePanel(UNITFLOWLAYER).setBorder(b);
		controlPanels[UNITFLOWLAYER].add(getMvConfigurePanel(UNITFLOWLAYER));

		////////////////
				getMvConfigurePanel(REGFLOWLAYER).add(selVariableses[REGFLOWLAYER]);

				getMvConfigurePanel(REGFLOWLAYER).setPreferredSize(new Dimension(340, 240));
				b = BorderFactory.createTitledBorder("Multivariate Flow");
				getMvConfigurePanel(REGFLOWLAYER).setBorder(b);
				controlPanels[REGFLOWLAYER].add(getMvConfigurePanel(REGFLOWLAYER));
				//////////unit
				getMvConfigurePanel(UNITLAYER).add(selVariableses[UNITLAYER]);

				getMvConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(340, 280));
				b = BorderFactory.createTitledBorder("Multivariate Unit");
				getMvConfigurePanel(UNITLAYER).setBorder(b);
				controlPanels[UNITLAYER].add(getMvConfigurePanel(UNITLAYER));

				////////////////region
				getMvConfigurePanel(REGLAYER).add(selVariableses[REGLAYER]);

				getMvConfigurePanel(REGLAYER).setPreferredSize(new Dimension(340, 280));
				b = BorderFactory.createTitledBorder("Multivariate Region");
				getMvConfigurePanel(REGLAYER).setBorder(b);
				controlPanels[REGLAYER].add(getMvConfigurePanel(REGLAYER));
		


////////SOM panel

		b = BorderFactory.createTitledBorder("SOM Configuration(Unit Flow)");
		getSOMConfigurePanel(UNITFLOWLAYER).add (somumats[UNITFLOWLAYER]);
		getSOMConfigurePanel(UNITFLOWLAYER).setBorder(b);
		getSOMConfigurePanel(UNITFLOWLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[UNITFLOWLAYER].add(getSOMConfigurePanel(UNITFLOWLAYER));
		
		///

		b = BorderFactory.createTitledBorder("SOM Configuration(Region Flow)");
		getSOMConfigurePanel(REGFLOWLAYER).add ( somumats[REGFLOWLAYER]);
		
		getSOMConfigurePanel(REGFLOWLAYER).setBorder(b);
		getSOMConfigurePanel(REGFLOWLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[REGFLOWLAYER].add(getSOMConfigurePanel(REGFLOWLAYER));

		/////

		b = BorderFactory.createTitledBorder("SOM Configuration(Unit)");
		getSOMConfigurePanel(UNITLAYER).add ( somumats[UNITLAYER]);

		getSOMConfigurePanel(UNITLAYER).setBorder(b);
		getSOMConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[UNITLAYER].add(getSOMConfigurePanel(UNITLAYER));
		
		///

		b = BorderFactory.createTitledBorder("SOM Configuration(Region)");
		getSOMConfigurePanel(REGLAYER).add ( somumats[REGLAYER]);

		getSOMConfigurePanel(REGLAYER).setBorder(b);
		getSOMConfigurePanel(REGLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[REGLAYER].add(getSOMConfigurePanel(REGLAYER));

	

		///////////////////////////////////////
		//////////////Control frame 
		setControlFrame(new JInternalFrame("Map Configurations", true, false, true, true));


		// The JInternalFrame arguments make each frame resizable, maximizable and iconifiable but
		// not closable. Each setter replaces the frame created at field initialization, so the
		// getters return these new frames.
		getControlFrame().setPreferredSize(new Dimension(340, 550));
		
		controlTabbedPane = new JTabbedPane();
		controlTabbedPane.add("Unit Flow", controlPanels[UNITFLOWLAYER]);
		controlTabbedPane.add("Region Flow", controlPanels[REGFLOWLAYER]);
		controlTabbedPane.add("Unit", controlPanels[UNITLAYER]);
		controlTabbedPane.add("Region", controlPanels[REGLAYER]);
		getControlFrame().setContentPane(controlTabbedPane);
		getControlFrame().setBounds(3, 2, 345, 555);

		getControlFrame().setVisible(false);
		desktop.add(getControlFrame());
		/////////control frame
		///////////////////////////////////
		/////////////som frame
		//som panel
		
		
		somvises[UNITFLOWLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[REGFLOWLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[UNITLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[REGLAYER].setPreferredSize(new Dimension(240, 240));
		
		
		setSomFrame(new JInternalFrame("SOM", true, false, true, true));

		somTabbedPane = new JTabbedPane();
		somTabbedPane.addTab("Unit Flow", somvises[UNITFLOWLAYER]);
		somTabbedPane.addTab("Region Flow", somvises[REGFLOWLAYER]);
		somTabbedPane.addTab("Unit", somvises[UNITLAYER]);
		somTabbedPane.addTab("Region", somvises[REGLAYER]);
		JScrollPane pcpScrollPane = new JScrollPane(somTabbedPane);
		getSomFrame().setContentPane(pcpScrollPane);
		getSomFrame().setBounds(5, 505, 280, 285);
		getSomFrame().setVisible(false);
		desktop.add(getSomFrame());

		/////////////////////////////
		/////////////////////map frame
		setMapFrame(new JInternalFrame("Flowmap+", true, false, true, true));

		JScrollPane scrollPane = new JScrollPane(familyTreeMapControl.getFlowMap());
		
		getMapFrame().setContentPane(scrollPane);
		getMapFrame().setBounds(345, 2, 815, 565);

		getMapFrame().setVisible(false);
		desktop.add(getMapFrame());
		//////////////////////////////
		///////pcp frame
		setPcpFrame(new JInternalFrame("PCP", true, false, true, true));

		pcpTabbedPane = new JTabbedPane();
		pcpTabbedPane.addTab("Unit Flow", pcps[UNITFLOWLAYER]);
		pcpTabbedPane.addTab("Region Flow", pcps[REGFLOWLAYER]);
		pcpTabbedPane.addTab("Unit", pcps[UNITLAYER]);
		pcpTabbedPane.addTab("Region", pcps[REGLAYER]);
		JScrollPane scrollPanePcp = new JScrollPane(pcpTabbedPane);
		
		scrollPane.setPreferredSize(new Dimension(860, 300));
		getPcpFrame().setContentPane(scrollPanePcp);
		getPcpFrame().setBounds(305, 565, 865, 305);

		getPcpFrame().setVisible(false);
		desktop.add(getPcpFrame());
		
		controlTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		// Selecting a control tab moves the PCP, SOM and table panes to the same index. It also
		// points map selection at the unit flow layer for tab 0 and at the region flow layer for
		// any other tab. A pane already on that index fires no change, so the panes settle without
		// looping.
		controlTabbedPane.addChangeListener(new ChangeListener() {
			// This method is called whenever the selected tab changes
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				// Get current tab
				int sel = pane.getSelectedIndex();
				pcpTabbedPane.setSelectedIndex(sel);
				somTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				if (sel==0){map.setSelectionLayer(familyTreeMapControl.familyTreeMap.unitFlowLayerID);}
				else
				{map.setSelectionLayer(familyTreeMapControl.familyTreeMap.regFlowLayerID);}
				
			}
		});
		
		somTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		// The SOM pane's listener does not set the map selection layer itself. Moving the control
		// pane fires the control listener, which does.
		somTabbedPane.addChangeListener(new ChangeListener() {
			// This method is called whenever the selected tab changes
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				// Get current tab
				int sel = pane.getSelectedIndex();
				
				pcpTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
				
			}
		});
		
		pcpTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		pcpTabbedPane.addChangeListener(new ChangeListener() {
			// This method is called whenever the selected tab changes
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				// Get current tab
				int sel = pane.getSelectedIndex();
				somTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
				if (sel==0){map.setSelectionLayer(familyTreeMapControl.familyTreeMap.unitFlowLayerID);}
				else
				{map.setSelectionLayer(familyTreeMapControl.familyTreeMap.regFlowLayerID);}
				
			}
		});
		/////table frame
		tableFrame = new JInternalFrame("Table", true, false, true, true);
		tableTabbedPane = new JTabbedPane();
		tableTabbedPane.addTab("Unit Flow", measureTables[UNITFLOWLAYER]);
		tableTabbedPane.addTab("Region Flow", measureTables[REGFLOWLAYER]);
		tableTabbedPane.addTab("Unit", measureTables[UNITLAYER]);
		tableTabbedPane.addTab("Region", measureTables[REGLAYER]);
		// The table pane has no change listener, so choosing its tabs, including the extra
		// Trajectory tab, does not move the other panes.
		tableTabbedPane.addTab("Trajectory", measureTables[TRAJECTORY]);
		
		
		JScrollPane scrollPaneTable = new JScrollPane(tableTabbedPane);
		scrollPaneTable.setPreferredSize(new Dimension(900, 590));
		tableFrame.setContentPane(scrollPaneTable);
		
		tableFrame.setBounds(300, 250, 900, 570);
		tableFrame.setVisible(true);
		desktop.add(tableFrame);
		
		
		
	}

	
	/**
	 * Asks for confirmation. On yes the JVM terminates inside the call, so the method returns only
	 * when the user declines, and then always with false.
	 */
	public boolean closeProject() {
		int r = JOptionPane.showConfirmDialog(this, 
				"Are you sure you want to close the project?", "Confirmation", 
				JOptionPane.YES_NO_OPTION);
		if(r != JOptionPane.YES_OPTION) return false;
		
		System.out.println("Program terminated. ");
		System.exit(0);
		return false;
	}

	/**
	 * Wires each layer's components to one another and to the map controller. Call it once per set
	 * of components, after initGUI: every call adds further listeners and beans to the same
	 * instances.
	 */
	private void setConnections() {

        // Choosing variables in a layer's chooser makes variableSelected store the selection and
        // show that layer's weight and normalizer panel.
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
        
        // A change in a layer's weights or normalizers reruns that layer's analysis through
        // variableWeightsConfigured. For the two flow layers, the map is first told that the
        // layer's colors changed.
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


		// After a univariate classification, the PCP shows the class cells. For attribute names it
		// uses the entries' names, falling back to the stored selection names and then to a
		// two-name placeholder.
		uvclassifications[UNITFLOWLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				map.setColorChangedLayer(familyTreeMapControl.familyTreeMap.unitFlowLayerID);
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

		// When a layer's SOM finishes, its U-matrix goes to that layer's SOM view, the SOM frame
		// appears and MVDisplayed becomes true.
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

		// The SOM view passes its dense cells to the PCP. A null or empty cell array leaves the
		// PCP cells as they were, although the attribute names have already been replaced.
		somvises[UNITFLOWLAYER].addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				pcps[UNITFLOWLAYER].setAttributeNames(somvises[UNITFLOWLAYER].getAttNames());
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

		// Unit-layer links: PCP colors and selections, SOM selections and table selections all
		// reach the map's unit layer, and the PCP and SOM view select in each other.
		// refreshConnectionUnitlayer redoes the map links when the controller hands out a new
		// layer object.
		unitLayer = familyTreeMapControl.getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);		
		pcps[UNITLAYER].addSelectionListener(somvises[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(pcps[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(unitLayer);
		measureTables[UNITLAYER].addSelectionListener(unitLayer);

		// Region-layer links mirror the unit links: PCP colors and selections, SOM selections and
		// table selections reach the map's region layer. The SOM view also selects in the PCP.
		regLayer = familyTreeMapControl.getRegionLayer();
	
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);		
		somvises[REGLAYER].addSelectionListener(pcps[REGLAYER]);
		somvises[REGLAYER].addSelectionListener(regLayer);
		measureTables[REGLAYER].addSelectionListener(regLayer);

		// When the map controller changes, the region flow data set is rebuilt for the current
		// region pairs and measure, and then the region flow table refreshes.
		familyTreeMapControl.addChangeListener(new ChangeListener(){
        	public void stateChanged(ChangeEvent e) {
	        	
	        	updateFlowLayerMV(
	        			familyTreeMapControl.getOrgDestPair(), 
	        			familyTreeMapControl.familyTreeMap.getRegionMeasureMatrix(),
	        			familyTreeMapControl.curMeasureName);
	        	measureTables[REGFLOWLAYER].setDataValues();
        }});
		
        // A data change also marks the multivariate display as shown. This lets updateFlowLayerMV
        // go on to reapply the selection and weights instead of hiding the SOM and PCP frames.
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


			// On a new region level, the region attributes and network measures are rebuilt first.
			// A stored region selection is then reapplied with its weights; otherwise the region
			// table is only refreshed.
			public void matrixDataChanged(MatrixEvent e) {
	        	updateRegionAttributes(familyTreeMapControl.getCurrentLevel());
	        	if(selVarIndex[REGLAYER] != null) {
	        		selVariableses[REGLAYER].subspaceChanged(selVarIndex[REGLAYER]);
	        		getInstancesToEntries(REGLAYER).weightsSet(nmlzer_AllVar[REGLAYER], wt_AllVar[REGLAYER], selVarIndex[REGLAYER]);
	        	}
	        	else
		        	measureTables[REGLAYER].setDataValues();

	        	if(noFlwMVdata) {
		        	measureTables[REGFLOWLAYER].setDataValues();
	        		return;
	        	}
	        	// Region results, aggregated flow data and flow variable names are reread because
	        	// the controller is now on another level.
	        	regResults = familyTreeMapControl.getCurRegResults();
	    		mvFlowAggreTable = familyTreeMapControl.getMVAggreFlowData();
	    		// varNames[REGFLOWLAYER] is reset to the controller's names before
	    		// setRegFlowLevelMVdata appends the measure name. Without the reset, each level
	    		// change would add one more name.
	    		varNames[REGFLOWLAYER] = flwVarnames = familyTreeMapControl.getVarNames();
	    		int regionCount = familyTreeMapControl.getCurRegionCount();
	    		boolean varOK =  setRegFlowLevelMVdata(
	    				regionCount, 
	    				familyTreeMapControl.getOrgDestPair(), 
	    				mvFlowAggreTable,
	    				familyTreeMapControl.familyTreeMap.getRegionMeasureMatrix(),
	    				familyTreeMapControl.curMeasureName
	    				);		
	        	if(varOK) {
	        		if(selVarIndex[REGFLOWLAYER] != null) {
	        			selVariableses[REGFLOWLAYER].subspaceChanged(selVarIndex[REGFLOWLAYER]);
	        			getInstancesToEntriesFlw().weightsSet(nmlzer_AllVar[REGFLOWLAYER], wt_AllVar[REGFLOWLAYER], selVarIndex[REGFLOWLAYER]);
	        		}
	        	}

			}
        });
        
        if (!closeListenerAdded) {
        closeListenerAdded = true;
        this.addWindowListener(new WindowAdapter() {
		     	public void windowClosing(WindowEvent e) {
    				if(closeProject()) {
    					System.out.println("Program terminated. ");
    					System.exit(0);
    				}
		     	}
		});
        }

        // The flow methods later remove the previous map bean and add the controller's current map
        // in the same way, keeping one map per flow manager.
        map = familyTreeMapControl.getMap();
        // The unit flow and region flow managers include the map. The unit and region layer
        // managers coordinate only the table, SOM view and PCP.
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

	/*
	 * refresh unit layer
	 */
	public void refreshConnectionUnitlayer() {
		// remove connection
		pcps[UNITLAYER].removeColorArrayListener(unitLayer);
		// Detaching must use the old unitLayer before the field is overwritten. Afterwards that
		// object is no longer reachable, and it would keep receiving colors and selections.
		pcps[UNITLAYER].removeSelectionListener(unitLayer);
		somvises[UNITLAYER].removeSelectionListener(unitLayer);
		measureTables[UNITLAYER].removeSelectionListener(unitLayer);

		// add connection
		unitLayer = familyTreeMapControl.getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);
		somvises[UNITLAYER].addSelectionListener(unitLayer);
		measureTables[UNITLAYER].addSelectionListener(unitLayer);
	}

	/**
	 * Region-layer counterpart of refreshConnectionUnitlayer. Listeners are taken off the stored
	 * regLayer first, then attached to the controller's current region layer.
	 */
	public void refreshConnectionReglayer() {
		// remove connection
		pcps[REGLAYER].removeColorArrayListener(regLayer);
		pcps[REGLAYER].removeSelectionListener(regLayer);
		somvises[REGLAYER].removeSelectionListener(regLayer);
		measureTables[REGLAYER].removeSelectionListener(regLayer);

		// add connection
		regLayer = familyTreeMapControl.getRegionLayer();
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);
		somvises[REGLAYER].addSelectionListener(regLayer);
		measureTables[REGLAYER].addSelectionListener(regLayer);
	}

	// Sets the initially selected variable, its normalizer and its weight for the given layer level
	private void setInitialUV(int layerLevel) {
		// The entries' current normalizers and weights are the base; the layer-specific defaults
		// below overwrite single entries of them.
		nmlzer_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllNorVarIdx();
		wt_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllWt();

		// A fresh {0, 0} selection. The unit flow layer has no branch below, so variable 0,
		// unitFlow, is chosen alone. The unit and region branches return early when area or
		// population is missing, leaving this selection stored but not applied.
		selVarIndex[layerLevel] = new int[2];

		if (layerLevel == REGFLOWLAYER) {
			cms[layerLevel].removeBean(map);
			map = familyTreeMapControl.getMap();
			cms[layerLevel].addBean(map);

			// The region flow measure is the last name, appended by setRegFlowLevelMVdata. It is
			// selected alone with normalizer 0 and weight 1.
			selVarIndex[layerLevel][0] = nmlzer_AllVar[layerLevel].length - 1;

			nmlzer_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 0;

			wt_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 1;

		} else if (layerLevel == UNITLAYER) {
			if (!hasArea || !hasPop) {
				return;
			}
			// idxPOP and idxArea count every field, the layer's variables only the numeric ones
			int pop = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxPOP]);
			int area = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxArea]);
			selVarIndex[layerLevel][0] = pop;

			// Stores the area index plus one, e.g. area 2 gives 3.
			nmlzer_AllVar[layerLevel][pop] = area + 1;

			wt_AllVar[layerLevel][pop] = 1;

		} else if (layerLevel == REGLAYER) {
			if (!hasArea || !hasPop) {
				return;
			}
			int pop = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxPOP]);
			int area = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxArea]);
			selVarIndex[layerLevel][0] = (pop - 0);

			nmlzer_AllVar[layerLevel][pop - 0] = area + 1 - 0;

			wt_AllVar[layerLevel][pop - 0] = 1;

		}
		// Equal entries make the selection univariate; population at position 4 gives {4, 4}.
		// subspaceChanged updates the chooser, and weightsSet pushes normalizers, weights and the
		// selection into the layer's entries.
		selVarIndex[layerLevel][1] = selVarIndex[layerLevel][0];
		selVariableses[layerLevel].subspaceChanged(selVarIndex[layerLevel]);
		getInstancesToEntries(layerLevel).weightsSet(nmlzer_AllVar[layerLevel], wt_AllVar[layerLevel],
				selVarIndex[layerLevel]);
	}

	/**
	 * Builds a breaks panel per layer with thirteen rows of two cells: colors, method, class
	 * count, nine break rows, and Submit and Reset. It then wires the method, submit and reset
	 * controls of the region flow, unit and region layers and places the panels in the hidden UV
	 * breaks frame.
	 */
	private void prepareGuiUV() {
		for (int i = 0; i < fTypes.length; i++) {
			// 1st row: color tuning
			this.brksOfClassesPanels[fTypes[i]] = new JPanel(
					new GridLayout(13, 2));

			brksOfClassesPanels[fTypes[i]].add(new JLabel("Colors: "));
			brksOfClassesPanels[fTypes[i]].add(clrsUV[fTypes[i]]);
			clrsUV[fTypes[i]].setSelectedIndex(uvClorsIndx[fTypes[i]]);

			// 2nd row: method selection
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Method: "));
			brksOfClassesPanels[fTypes[i]]
					.add(methodSelection[fTypes[i]]);
			// Index 2 is Quantile in methods, matching the classification code that run() gives
			// every layer's classification.
			this.methodSelection[fTypes[i]].setSelectedIndex(2);// default method

			// 3rd row: number of classes
			this.brksOfClassesPanels[fTypes[i]].add(new JLabel(
					"Classes#(<=9): "));
			this.nOfClassesTextField[fTypes[i]] = new JTextField();
			if (breaksO != null) {
				this.nOfClassesTextField[fTypes[i]].setText(Integer
						.toString(breaksO[fTypes[i]].length));
			}
			this.brksOfClassesPanels[fTypes[i]]
					.add(this.nOfClassesTextField[fTypes[i]]);

			// Following rows: classification results
			for (int j = 0; j < this.breaksJLabel[0].length; j++) {
				// Show the number of breaks for class classification
				this.breaksJLabel[fTypes[i]][j] = new JLabel(
						new StringBuilder(" Break ").append(j + 1).append(":")
								.toString());
				this.brksOfClassesPanels[fTypes[i]]
						.add(this.breaksJLabel[fTypes[i]][j]);

				// Show break value for class classification, initially
				// uneditable result, editable when manual method is selected
				this.breaksTextField[fTypes[i]][j] = new JTextField();
				this.breaksTextField[fTypes[i]][j]
						.setForeground(new Color(129, 15, 124));
				this.breaksTextField[fTypes[i]][j].setFont(new Font("Dialog",
						Font.PLAIN, 12));
				// Break fields start read-only. The method listeners unlock them only while
				// Manual, index 0, is selected.
				this.breaksTextField[fTypes[i]][j].setEditable(false);
				if (breaksO != null) {
					if (j < breaksO[fTypes[i]].length) {
						this.breaksTextField[fTypes[i]][j].setText(Double
								.toString(breaksO[fTypes[i]][j]));
					}
				}
				this.brksOfClassesPanels[fTypes[i]]
						.add(this.breaksTextField[i][j]);
			}

			// Add submit button
			this.brksOfClassesPanels[fTypes[i]].add(this.submitButton[fTypes[i]]);
			// Add reset button
			this.brksOfClassesPanels[fTypes[i]].add(this.resetButton[fTypes[i]]);
		}

		// Action for break selection
		this.methodSelection[REGFLOWLAYER].addActionListener(new ActionListener() {
			// Manual makes all nine break fields editable. Any other method locks them, since
			// those breaks then come from the classification.
			public void actionPerformed(ActionEvent e) {

				int regIdx = methodSelection[REGFLOWLAYER].getSelectedIndex();
				if (regIdx == 0) {
					for (int j = 0; j < breaksTextField[REGFLOWLAYER].length; j++) {
						breaksTextField[REGFLOWLAYER][j].setEditable(true);
					}
				} else {
					for (int j = 0; j < breaksTextField[REGFLOWLAYER].length; j++) {
						breaksTextField[REGFLOWLAYER][j].setEditable(false);
					}
				}

			}

		});

		// Action for break selection
		this.methodSelection[UNITLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int regIdx = methodSelection[UNITLAYER].getSelectedIndex();
				if (regIdx == 0) {
					for (int j = 0; j < breaksTextField[UNITLAYER].length; j++) {
						breaksTextField[UNITLAYER][j].setEditable(true);
					}
				} else {
					for (int j = 0; j < breaksTextField[UNITLAYER].length; j++) {
						breaksTextField[UNITLAYER][j].setEditable(false);
					}
				}
			}

		});

		// Action for break selection
		this.methodSelection[REGLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int regIdx = methodSelection[REGLAYER].getSelectedIndex();
				if (regIdx == 0) {
					for (int j = 0; j < breaksTextField[REGLAYER].length; j++) {
						breaksTextField[REGLAYER][j].setEditable(true);
					}
				} else {
					for (int j = 0; j < breaksTextField[REGLAYER].length; j++) {
						breaksTextField[REGLAYER][j].setEditable(false);
					}
				}
			}

		});

		// Action for button submit
		this.submitButton[REGFLOWLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int m = methodSelection[REGFLOWLAYER].getSelectedIndex();
				final int c = clrsUV[REGFLOWLAYER].getSelectedIndex();
				// The class count comes from the text field. For Manual, that many break fields
				// are read, capped at nine, and a blank field cancels the submit with a warning.
				int n = Integer.valueOf(nOfClassesTextField[REGFLOWLAYER].getText());

				if (m == 0) // manual cutoffs
				{
					breaksO[REGFLOWLAYER] = new double[n]; // define class size of manual
																		// cutoffs

					n = breaksO[REGFLOWLAYER].length < DEFAULTCLASSES ? breaksO[REGFLOWLAYER].length
							: DEFAULTCLASSES; // Make sure the number is at most
																			// DEFAULTCLASSES.
					for (int j = 0; j < n; j++) {
						if (breaksTextField[REGFLOWLAYER][j].getText().isEmpty()) {
							breaksO[REGFLOWLAYER] = null;
							break;
						}
						breaksO[REGFLOWLAYER][j] = Double
								.valueOf(breaksTextField[REGFLOWLAYER][j].getText());
					}

					if (breaksO[REGFLOWLAYER] != null) {
						reclassifyUV(REGFLOWLAYER, c, m, breaksO[REGFLOWLAYER].length,
								breaksO[REGFLOWLAYER]);
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										"Warning: NO manual breaks or automatic classfication is specified.");
					}
				} else {
					reclassifyUV(REGFLOWLAYER, c, m, n, null);
				}

			}

		});

		// Action for button reset
		this.resetButton[REGFLOWLAYER].addActionListener(new ActionListener() {
			// Reset writes "0" into every break field of the layer; it does not reclassify.
			public void actionPerformed(ActionEvent e) {

				for (int j = 0; j < breaksTextField[REGFLOWLAYER].length; j++) {
					breaksTextField[REGFLOWLAYER][j].setText("0");
				}

			}

		});

		// Action for button submit
		this.submitButton[UNITLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int m = methodSelection[UNITLAYER].getSelectedIndex();
				int c = clrsUV[UNITLAYER].getSelectedIndex();
				int n = Integer.valueOf(nOfClassesTextField[UNITLAYER].getText());

				if (m == 0) // manual cutoffs
				{
					breaksO[UNITLAYER] = new double[n]; // define class size of manual
																		// cutoffs
					n = breaksO[UNITLAYER].length < DEFAULTCLASSES ? breaksO[UNITLAYER].length
							: DEFAULTCLASSES; // Make sure the number is at most
																	// DEFAULTCLASSES.
					for (int j = 0; j < n; j++) {
						if (breaksTextField[UNITLAYER][j].getText().isEmpty()) {
							breaksO[UNITLAYER] = null;
							break;
						}
						breaksO[UNITLAYER][j] = Double
								.valueOf(breaksTextField[UNITLAYER][j].getText());
					}

					if (breaksO[UNITLAYER] != null) {
						reclassifyUV(UNITLAYER, c, m, breaksO[UNITLAYER].length,
								breaksO[UNITLAYER]);
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										"Warning: NO manual breaks or automatic classfication is specified.");
					}
				} else {
					reclassifyUV(UNITLAYER, c, m, n, null);
				}
			}

		});

		// Action for button reset
		this.resetButton[UNITLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (int j = 0; j < breaksTextField[UNITLAYER].length; j++) {
					breaksTextField[UNITLAYER][j].setText("0");
				}

			}

		});

		// Action for button submit
		this.submitButton[REGLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int m = methodSelection[REGLAYER].getSelectedIndex();
				int c = clrsUV[REGLAYER].getSelectedIndex();
				int n = Integer.valueOf(nOfClassesTextField[REGLAYER].getText());
				if (m == 0) // manual cutoffs
				{
					breaksO[REGLAYER] = new double[n]; // define class size of manual
																		// cutoffs
					n = breaksO[REGLAYER].length < DEFAULTCLASSES ? breaksO[REGLAYER].length
							: DEFAULTCLASSES; // Make sure the number is at most
																	// DEFAULTCLASSES.
					for (int j = 0; j < n; j++) {
						if (breaksTextField[REGLAYER][j].getText().isEmpty()) {
							breaksO[REGLAYER] = null;
							break;
						}
						breaksO[REGLAYER][j] = Double
								.valueOf(breaksTextField[REGLAYER][j].getText());
					}

					if (breaksO[REGLAYER] != null) {
						reclassifyUV(REGLAYER, c, m, breaksO[REGLAYER].length,
								breaksO[REGLAYER]);
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										"Warning: NO manual breaks or automatic classfication is specified.");
					}
				} else {
					reclassifyUV(REGLAYER, c, m, n, null);
				}
			}

		});

		// Action for button reset
		this.resetButton[REGLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (int j = 0; j < breaksTextField[REGLAYER].length; j++) {
					breaksTextField[REGLAYER][j].setText("0");
				}

			}

		});

		this.brksOfClassesTabbedPane = new JTabbedPane();
		this.brksOfClassesTabbedPane.setFont(new Font("Dialog", Font.BOLD,
				12));
		this.brksOfClassesTabbedPane.add("Flow",
				brksOfClassesPanels[REGFLOWLAYER]);
		this.brksOfClassesTabbedPane.add("Unit",
				brksOfClassesPanels[UNITLAYER]);
		this.brksOfClassesTabbedPane.add("Region",
				brksOfClassesPanels[REGLAYER]);

		// The selected tab index is used directly as an index into univariates. When that flag is
		// off, the listener warns and jumps to the first index whose flag is on, or stays put when
		// none is.
		this.brksOfClassesTabbedPane
				.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent evt) {
						JTabbedPane pane = (JTabbedPane) evt.getSource();
						int sel = pane.getSelectedIndex();
						if (univariates[sel] == false) {
							JOptionPane
									.showMessageDialog(
											null,
											"Warning: Univeraity analysis is not available for this feature. Try other layers");
							for (int i = 0; i < univariates.length; i++) {
								if (univariates[i] == true) {
									((JTabbedPane) evt.getSource())
											.setSelectedIndex(i);
									return;
								}
							}
						}
					}
				});

		// Panels of layers without a univariate selection are hidden.
		for (int i = 0; i < fTypes.length; i++) {
			if (univariates[fTypes[i]]) {
				this.brksOfClassesPanels[fTypes[i]].setVisible(true);
			} else {
				this.brksOfClassesPanels[fTypes[i]].setVisible(false);
			}
		}
		
		this.uvBrksFrame = new JInternalFrame("UV breaks", true, false, true,
				true);
		JScrollPane scrollPane = new JScrollPane(this.brksOfClassesTabbedPane);
		scrollPane.setPreferredSize(new Dimension(190, 400));
		this.getBreaksUVFrame().setContentPane(scrollPane);
		this.getBreaksUVFrame().setBounds(400, 80, 195, 405);
		this.getBreaksUVFrame().setVisible(false);//invisible initially
		desktop.add(this.getBreaksUVFrame());
	}

	/**
	 * Sets the unit shape and attribute data for unit-level and the aggregated values (if any) for region-level.
	 * Call this function after the regions have been identified and the unit-shapes have been loaded.
	 */
	private void setUnitAndRegLevelShpAttribuates(int[] regNum2) {		

		// Load the attributes (shpCSV overrides shpFiles)
		if (shpCSV == null) {
			// Read shape file attributes
			try {
				// Load dBase file
		    	dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
		    	// The first pass only counts Double, Integer and Long fields to size the table.
		    	// Fields of other types are left out of the numeric attributes.
		    	dBaseHeader = dBaseReader.getHeader();
		    	int numOfRecords = dBaseHeader.getNumRecords();
		    	int numOfFields = dBaseHeader.getNumFields();
		    	
		    	// Count for the numeric fields
		    	int countNumFields = 0;
		    	for (int i = 0; i < numOfFields; i++) {
		    		if (dBaseHeader.getFieldClass(i).equals(Double.class) ||
		    			dBaseHeader.getFieldClass(i).equals(Integer.class) ||
		    			dBaseHeader.getFieldClass(i).equals(Long.class))
		    			countNumFields++;
		    	}
		    	
		    	// Create numeric (numerical) data matrix
		    	float[][] attNumData = new float[numOfRecords][countNumFields];
		    	attNumNames = new String[countNumFields]; 
		    	
		    	// Each numeric field is then read in its own pass: the reader is reopened, every
		    	// record is read, and recordNum is reset after the field. Column countNum
		    	// therefore fills rows 0 to numOfRecords - 1.
		    	dBaseReader.close();
		    	// Read numeric field names and data
		    	int countNum = 0;
		    	int recordNum = 0;
		    	for (int i = 0; i < numOfFields; i++) {

		    		if (dBaseHeader.getFieldClass(i).equals(Double.class)) {
		    			attNumNames[countNum] = dBaseHeader.getFieldName(i);
		    			dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
		    			while(dBaseReader.hasNext()) {
		    				dBaseReader.read();
		    				attNumData[recordNum][countNum] =  ((Double) dBaseReader.readField(i)).floatValue();
		    				recordNum++;
		    			}
		    			dBaseReader.close();
		    			countNum++;
		    		} else if (dBaseHeader.getFieldClass(i).equals(Integer.class)) {
		    			attNumNames[countNum] = dBaseHeader.getFieldName(i);
		    			dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
		    			while(dBaseReader.hasNext()) {
		    				dBaseReader.read();
		    				attNumData[recordNum][countNum] =  ((Integer) dBaseReader.readField(i)).floatValue();
		    				recordNum++;
		    			}
		    			dBaseReader.close();
		    			countNum++;
		    		} else if (dBaseHeader.getFieldClass(i).equals(Long.class)) {
		    			attNumNames[countNum] = dBaseHeader.getFieldName(i);
		    			dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
		    			while(dBaseReader.hasNext()) {
		    				dBaseReader.read();
		    				attNumData[recordNum][countNum] =  ((Long) dBaseReader.readField(i)).floatValue();
		    				recordNum++;
		    			}
		    			dBaseReader.close();
		    			countNum++;
		    		}

		    		recordNum = 0;
		    	}
		    	
		    	// Set the data
		    	unitNonGraphAttTable = attNumData;
		    	nonGraphtAttNames = attNumNames;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		else {
			// Read CSV file for aspatial attributes
			shpCSV.readNumeric();
			// The CSV path takes the numeric columns found by readNumeric, names and values
			// together.
			unitNonGraphAttTable = shpCSV.valuesNumeric;
			nonGraphtAttNames = shpCSV.colNameNumeric;
		}

		if (unitNonGraphAttTable.length != shps.length)
			System.out.println("The shapes are the attribute file have differet sizes");

		// Retrieve the numeric (i.e. continuous variables) attributes of units
		regNonGraphAttTableFullCurr = unitNonGraphAttTable;
		// Default: a single level whose table is the unit table itself, which stays in use when
		// units act as regions.
		regNonGraphAttTableFull = new float[1][unitNonGraphAttTable.length][unitNonGraphAttTable[0].length];
		regNonGraphAttTableFull[0] = unitNonGraphAttTable;
		
		// Aggregate the non-graphic attributes if the units are different from regions
		if (regResults[0].length != shps.length) {
			// regResults has one column per unit only when no region file was given, so a
			// different width means chosen region levels; two chosen levels give two columns, for
			// example. Their attributes are aggregated per level by ProcessMultivariateFlow, and
			// the last level becomes current.
			regNonGraphAttTableFull = null;

			// Load the CSV file (overriding SHP file attributes)
			if (shpCSV == null) 
				regNonGraphAttTableFull = ProcessMultivariateFlow.aggregateMVdataAtRegions(
						null, shpFiles, true, regResults, regNum2, getUnitShapeIDHash(), idCol);
			else
				regNonGraphAttTableFull = ProcessMultivariateFlow.aggregateMVdataAtRegions(
						fileShpCSVName, null, true, regResults, regNum2, getUnitShapeIDHash(), idCol);

			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];
			// The map frame is emptied here and refilled with the controller's flow map at the end
			// of the method.
			familyTreeMapControl.setVisible(false);
			getMapFrame().setVisible(false);
			getMapFrame().getContentPane().removeAll();
		}


		// For Unit layer Set initial data
		somvises[UNITLAYER].setVisible(false);
		pcps[UNITLAYER].setVisible(false);
		InstanceData[] dataitems = new InstanceData[unitNonGraphAttTable.length];
		// Each instance gets random x and y values and its row number as ID; only the attribute
		// values carry data.
		Random rand = new Random();
		for(int i = 0; i < unitNonGraphAttTable.length; i++) {
			// Get the values
			DataElement[] elements = new DataElement[unitNonGraphAttTable[0].length];
			for(int v = 0; v < unitNonGraphAttTable[0].length; v++) {
				elements[v] = new DataElement(Double.valueOf(unitNonGraphAttTable[i][v]));			
			}
			dataitems[i] = new InstanceData(elements,rand.nextDouble(),rand.nextDouble(), i); 
		}
		varNames[UNITLAYER] = new String[unitNonGraphAttTable[0].length];
		// varNames[UNITLAYER] takes the numeric names. The region layer below copies them, so both
		// layers list the same variables in the same order.
		System.arraycopy(nonGraphtAttNames, 0, varNames[UNITLAYER], 0, nonGraphtAttNames.length);
		mvDataInstanceses[UNITLAYER] = new DataSetByInstances(dataitems, varNames[UNITLAYER]);
		getInstancesToEntries(UNITLAYER).setDataInstances(mvDataInstanceses[UNITLAYER]);
		selVariableses[UNITLAYER].setData(mvDataInstanceses[UNITLAYER]);
		getMvConfigurePanel(UNITLAYER).setVisible(true);
		somvises[UNITLAYER].setVisible(true);
		pcps[UNITLAYER].setVisible(true);

		somvises[REGLAYER].setVisible(false);
		pcps[REGLAYER].setVisible(false);
		// For region layer
		// Set initial data
		dataitems = new InstanceData[regNonGraphAttTableFullCurr.length];
		// Region instances come from the current region table, one per region, each with as many
		// values as the unit table has columns.
		rand = new Random();
		for(int i = 0; i < regNonGraphAttTableFullCurr.length; i++) {
			// Get the values
			int numOfAttributes = unitNonGraphAttTable[0].length - 0; // Only the continuous values (i.e. floats and integers)
			DataElement[] elements = new DataElement[numOfAttributes];
			for(int v = 0; v < elements.length; v++) {
				elements[v] = new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v+0]));			
			}
			dataitems[i] = new InstanceData(elements,rand.nextDouble(),rand.nextDouble(),i); 
		}
		varNames[REGLAYER] = new String[varNames[UNITLAYER].length - 0];
		System.arraycopy(varNames[UNITLAYER], 0, varNames[REGLAYER], 0, varNames[REGLAYER].length);
		mvDataInstanceses[REGLAYER] = new DataSetByInstances(dataitems, varNames[REGLAYER]);
		getInstancesToEntries(REGLAYER).setDataInstances(mvDataInstanceses[REGLAYER]);
		selVariableses[REGLAYER].setData(mvDataInstanceses[REGLAYER]);
		getMvConfigurePanel(REGLAYER).setVisible(true);		
		
		//Map region
		getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
		getMapFrame().setVisible(true);

		somvises[REGLAYER].setVisible(true);
		pcps[REGLAYER].setVisible(true);
	}

	/**
	 * Sets the variable names of the multivariate flows and thus, de facto, sets the multivariate flows.
	 * Call this function after the regions have been identified (i.e. setUnitAndRegLevelShpAttribuates
	 * has been executed.)
	 */
	private boolean setUnitFlowLevelMVdata(int regCount, int[][] orgDestPair, float[][] valueTable, float[][] meaMatrix, String meaName) {
		
		// Needs the pairs, at least one of the value table and the measure matrix, and a measure
		// name when no multivariate flow data exists. Otherwise it warns and returns false without
		// touching the layer.
		if ( ( (noFlwMVdata && meaName == null) ||
			   valueTable == null && meaMatrix == null) ||
				orgDestPair == null ) {
			JOptionPane.showMessageDialog(null,
					"The variable list of flows cannot be set due to the absence of data.");
			return false;
		}

		// CoordinationManagerGUI	
		cms[UNITFLOWLAYER].removeBean(map);      
		map = familyTreeMapControl.getMap();
		cms[UNITFLOWLAYER].addBean(map);


		//Map region
		familyTreeMapControl.setVisible(false);
		this.getMapFrame().setVisible(false);
		this.getMapFrame().getContentPane().removeAll();

		
		somvises[UNITFLOWLAYER].setVisible(false);
		pcps[UNITFLOWLAYER].setVisible(false);


		// set variable names
		varNames[UNITFLOWLAYER] = new String[]{"unitFlow", "startDate", "endDate"};
	
		// if there are non-graphical attributes
		if (varNames[UNITFLOWLAYER] != null) {

			// The three fixed names gain one slot, which receives meaName. This gives unitFlow,
			// startDate, endDate and the measure, and every instance has this many elements.
			String[] temp = varNames[UNITFLOWLAYER];
			varNames[UNITFLOWLAYER] = new String[temp.length + 1];
			System.arraycopy(temp, 0, varNames[UNITFLOWLAYER], 0, temp.length);
		}
		else
			varNames[UNITFLOWLAYER] = new String[1];
		
		
		// append the main variable of flow
		varNames[UNITFLOWLAYER][varNames[UNITFLOWLAYER].length - 1] = meaName;

		// generate the Input set
		if (orgDestPair != null) {
			// One instance per pair, so the unit flow data lists each unit pair once however many
			// moves it has.
			int pairCnt = orgDestPair.length;

			// Size the instances to the number of origin-destination pairs
			InstanceData[] dataitems = new InstanceData[pairCnt];
			Random rand = new Random();
			
			// build a mv data entry of a flow using migration volume
			int j = 0;
			for (int i = 0; i < pairCnt; i++) {

				// The last element holds the measure taken from meaMatrix at
				// [origin][destination]. The others come from the valueTable row of the first
				// move (flowData row) with that origin and destination, so each row needs at
				// least names - 1 columns; the first, unitFlow, is summed over the pair's moves.
				DataElement[] elements = new DataElement[varNames[UNITFLOWLAYER].length];
				int row = 0;
				// Searches for the pair's first move from row 0 with no bound, so each pair must
				// have at least one row in flowData.
				while (flowData[row][0] != orgDestPair[i][0] || flowData[row][1] != orgDestPair[i][1])
					row++;
				
				// Set the non-graphic data of the flow
				for(int v = 0; v < elements.length - 1; v++)
					elements[v] = new DataElement(Double.valueOf(valueTable[row][v]));
				// unitFlow counts the pair's moves because column 0 of unitFlowTable is always 1.
				// A pair found in rows 10, 42 and 55 gets 3, while startDate and endDate come from
				// row 10 alone.
				float unitFlow = 0;
				for (int r = row; r < flowData.length; r++)
					if (flowData[r][0] == orgDestPair[i][0] && flowData[r][1] == orgDestPair[i][1])
						unitFlow += valueTable[r][0];
				elements[0] = new DataElement(Double.valueOf(unitFlow));
				
				// Get the matrix data
				elements[elements.length - 1] = new DataElement(Double.valueOf(meaMatrix[orgDestPair[i][0]][orgDestPair[i][1]]));

				// Set the item
				dataitems[j] = new InstanceData(elements,rand.nextDouble(),rand.nextDouble(),j); 
				j++;
			}

			// keep the previous normalizer settings
			int[] cpy = nmlzer_AllVar[UNITFLOWLAYER];

			// Reset to no normalization for all entries
			nmlzer_AllVar[UNITFLOWLAYER] = new int[varNames[UNITFLOWLAYER].length];
			// Old normalizers and weights are copied over the defaults of 0 and 1, for as many
			// entries as the new name list has, so earlier user settings survive a rebuild.
			Arrays.fill(nmlzer_AllVar[UNITFLOWLAYER], 0);
			// Not overrun the default case
			if (cpy != null) 
				System.arraycopy(cpy, 0, nmlzer_AllVar[UNITFLOWLAYER], 0, varNames[UNITFLOWLAYER].length);


			// set the initial weights
			float[] cp = wt_AllVar[UNITFLOWLAYER];
			wt_AllVar[UNITFLOWLAYER] = new float[varNames[UNITFLOWLAYER].length];
			
			Arrays.fill(wt_AllVar[UNITFLOWLAYER], (float) 1.0);
			if (cp != null)
				System.arraycopy(cp, 0, wt_AllVar[UNITFLOWLAYER], 0, varNames[UNITFLOWLAYER].length);
			
			mvDataInstanceses[UNITFLOWLAYER] = new DataSetByInstances(dataitems, varNames[UNITFLOWLAYER]);
			// Normalizers and weights are handed to the entries before setDataInstances, the same
			// order every rebuild in this class uses.
			getInstancesToEntries(UNITFLOWLAYER).presetNrmlzerAndWts(nmlzer_AllVar[UNITFLOWLAYER], wt_AllVar[UNITFLOWLAYER]);
			getInstancesToEntries(UNITFLOWLAYER).setDataInstances(mvDataInstanceses[UNITFLOWLAYER]);
			selVariableses[UNITFLOWLAYER].setData(mvDataInstanceses[UNITFLOWLAYER]);
			getMvConfigurePanel(UNITFLOWLAYER).setVisible(true);
			getMvConfigurePanel(UNITFLOWLAYER).repaint();

			// show the flow map again
			this.getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
			this.getMapFrame().setVisible(true);

			somvises[UNITFLOWLAYER].setVisible(true);
			pcps[UNITFLOWLAYER].setVisible(true);

			return true;
		}

		// if no mv flows can be produced
		getMvConfigurePanel(REGFLOWLAYER).setVisible(false);
		// show the flow map again
		this.getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
		this.getMapFrame().setVisible(true);

		return false;
	}

	/**
	 * Sets the variable names of the multivariate flows and thus, de facto, sets the multivariate flows.
	 * Call this function after the regions have been identified (i.e. setUnitAndRegLevelShpAttribuates
	 * has been executed.)
	 */
	private boolean setRegFlowLevelMVdata(int regCount, int[][] orgDestPair, float[][] valueTable, float[][] meaMatrix, String meaName) {
		
		if ( ( (noFlwMVdata && meaName == null) ||
			   valueTable == null && meaMatrix == null) ||
				orgDestPair == null ) {
			JOptionPane.showMessageDialog(null,
					"The variable list of flows cannot be set due to the absence of data.");
			return false;
		}

			// CoordinationManagerGUI	
			cms[REGFLOWLAYER].removeBean(map);      
			map = familyTreeMapControl.getMap();
			cms[REGFLOWLAYER].addBean(map);

			
			//Map region
			familyTreeMapControl.setVisible(false);
			this.getMapFrame().setVisible(false);
			this.getMapFrame().getContentPane().removeAll();
			
			somvises[REGFLOWLAYER].setVisible(false);
			pcps[REGFLOWLAYER].setVisible(false);
	
			// append the main variable of flow
			if (varNames[REGFLOWLAYER] != null) {

				// Appends meaName to whatever names are stored. Callers therefore reset
				// varNames[REGFLOWLAYER] to the controller's names first, as run() and the matrix
				// listener do.
				String[] temp = varNames[REGFLOWLAYER];
				varNames[REGFLOWLAYER] = new String[temp.length + 1];
				System.arraycopy(temp, 0, varNames[REGFLOWLAYER], 0, temp.length);
			}
			else
				varNames[REGFLOWLAYER] = new String[1];
			
			varNames[REGFLOWLAYER][varNames[REGFLOWLAYER].length - 1] = meaName;


		// generate the Input set
		if (orgDestPair != null) {
			int pairCnt = orgDestPair.length;

			// count the pairs that have rows in the value table
			int cnt = 0;
			for (int i = 0; i < pairCnt; i++) {
				// The pair's row in the aggregated table is origin + regCount * destination. With
				// 5 regions, pair (2, 3) gives row 17, which counts only if the table has more
				// than 17 rows.
				int idx = orgDestPair[i][0] + regCount*orgDestPair[i][1];
				if (idx < valueTable.length)
					cnt++;
			}
			// With no usable flow, the user is told, the layer's data is left unchanged and the
			// flow map is shown again.
			if (cnt==0){
				JOptionPane.showMessageDialog(null,
						"NO flows exist. Mutivaraite/univariate analyses cannot proceed.");
				this.getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
				this.getMapFrame().setVisible(true);
				return false;
			}
			InstanceData[] dataitems = new InstanceData[cnt];
			Random rand = new Random();
			
			int j = 0;
			for (int i = 0; i < pairCnt; i++) {
				int idx = orgDestPair[i][0] + regCount*orgDestPair[i][1];
				if (idx < valueTable.length){

					// The first names.length - 1 values come from the pair's table row, and the
					// last from the measure matrix at [origin][destination].
					DataElement[] elements = new DataElement[varNames[REGFLOWLAYER].length];
					
					// Set the non-graphic data of the flow
					for(int v = 0; v < elements.length - 1; v++)
						elements[v] = new DataElement(Double.valueOf(valueTable[idx][v]));
					
					// Get the matrix data
					elements[elements.length - 1] = new DataElement(Double.valueOf(meaMatrix[orgDestPair[i][0]][orgDestPair[i][1]]));
	
					// Set the item
					dataitems[j] = new InstanceData(elements,rand.nextDouble(),rand.nextDouble(),j);
					j++;
				}
			}

			// keep the previous normalizer settings
			int[] cpy = nmlzer_AllVar[REGFLOWLAYER];

			// Reset to no normalization for all entries
			nmlzer_AllVar[REGFLOWLAYER] = new int[varNames[REGFLOWLAYER].length];
			Arrays.fill(nmlzer_AllVar[REGFLOWLAYER], 0);
			// Not overrun the default case
			if (cpy != null) 
				System.arraycopy(cpy, 0, nmlzer_AllVar[REGFLOWLAYER], 0, varNames[REGFLOWLAYER].length);


			// set the initial weights
			float[] cp = wt_AllVar[REGFLOWLAYER];
			wt_AllVar[REGFLOWLAYER] = new float[varNames[REGFLOWLAYER].length];
			
			Arrays.fill(wt_AllVar[REGFLOWLAYER], (float)1.0);
			if (cp != null)
				System.arraycopy(cp, 0, wt_AllVar[REGFLOWLAYER], 0, varNames[REGFLOWLAYER].length);
			
			mvDataInstanceses[REGFLOWLAYER] = new DataSetByInstances(dataitems, varNames[REGFLOWLAYER]);
			getInstancesToEntries(REGFLOWLAYER).presetNrmlzerAndWts(nmlzer_AllVar[REGFLOWLAYER], wt_AllVar[REGFLOWLAYER]);
			getInstancesToEntries(REGFLOWLAYER).setDataInstances(mvDataInstanceses[REGFLOWLAYER]);
			selVariableses[REGFLOWLAYER].setData(mvDataInstanceses[REGFLOWLAYER]);
			getMvConfigurePanel(REGFLOWLAYER).setVisible(true);
			getMvConfigurePanel(REGFLOWLAYER).repaint();

			// show the flow map again
			this.getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
			this.getMapFrame().setVisible(true);

			somvises[REGFLOWLAYER].setVisible(true);
			pcps[REGFLOWLAYER].setVisible(true);

			return true;
		}

		// if no mv flows can be produced
		getMvConfigurePanel(REGFLOWLAYER).setVisible(false);
		// show the flow map again
		this.getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
		this.getMapFrame().setVisible(true);

		return false;
	}
		
	/**
	 * Stores the chooser's selection for a layer, sets the layer's univariate flag, hands the
	 * selection to the entries and shows their weight panel in place of the SOM panel. When
	 * nothing is chosen, it returns false and the null or empty selection stays stored.
	 */
	private boolean variableSelected(int level) {
		
		selVarIndex[level] = selVariableses[level].getSelectedVariableIdx();
		if (selVarIndex[level]==null || 
				selVarIndex[level].length <= 0)
			return false;
		// one variable, or the same variable selected twice, means a univariate analysis
		if (selVarIndex[level].length == 1
				|| (selVarIndex[level].length == 2 && selVarIndex[level][0] == selVarIndex[level][1])) 
			univariates[level] = true;
		else
			univariates[level] = false;
		
		getInstancesToEntries(level).presetNrmlzerAndWts(nmlzer_AllVar[level], wt_AllVar[level]);
		getInstancesToEntries(level).setSelectedDimensions(selVarIndex[level]);
	 	// The entries panel joins the configure panel only here; run() removes any such panel when
	 	// a load finishes.
	 	getMvConfigurePanel(level).add(getInstancesToEntries(level));
		// also remove the SOM from the configure panel
		getSOMConfigurePanel(level).remove(getSomumat(level));
		getSOMConfigurePanel(level).setVisible(false);
	 	getMvConfigurePanel(level).validate();
	 	// The new selection has not been analysed yet; variableWeightsConfigured sets this back to
	 	// true.
	 	mvTrained[level] = false;
	 	
	 	return true;
	}
	
	/**
	 * Runs a layer's analysis after its weights or normalizers change. A univariate selection is
	 * classified into at most nine classes, while anything else is trained as a SOM. Both paths
	 * end with the SOM and PCP frames shown.
	 */
	private void variableWeightsConfigured(int layerLevel) {
		nmlzer_AllVar[layerLevel]=getInstancesToEntries(layerLevel).getAllNorVarIdx();
		wt_AllVar[layerLevel]=getInstancesToEntries(layerLevel).getAllWt();
		selectedVarNames[layerLevel]=getInstancesToEntries(layerLevel).getAttNames();
		if(layerLevel==REGFLOWLAYER){
			cms[layerLevel].removeBean(map);
			map = familyTreeMapControl.getMap();
			cms[layerLevel].addBean(map);
		}

		measureTables[layerLevel].setDataValues();
		univariates[layerLevel] = getInstancesToEntries(layerLevel).getUnivariate();

		if (univariates[layerLevel]) {
			// Only element 0 of each data cell is classified. Its min, max, mean and standard
			// deviation travel along with the cells.
			int n = getInstancesToEntries(layerLevel).getDataCells().length;
			int classes = n<DEFAULTCLASSES?n:DEFAULTCLASSES;
			BasicInstance[] tempCells = getInstancesToEntries(layerLevel).getDataCells();
			double[] data = new double[n];
			for (int k = 0; k < tempCells.length; k++) {
				data [k] = tempCells[k].getElement(0);
			}
			double min = MathUtil.getMin(data);
			double max = MathUtil.getMax(data);
			double mean = MathUtil.getMean(data);
			double dev = MathUtil.getStdDev(data);
			double[] stats_={min,max,mean,dev};
			// Fewer than two cells, or a spread below 1e-5, cannot be classified. The warning
			// replaces the classification, and the break fields then show whatever breaks the
			// classification still holds.
			if (classes<2 ||  Math.abs(min-max)<1e-5) 
				JOptionPane.showMessageDialog(null,"The chosen variables has only one value." );
			else {

				uvclassifications[layerLevel].setData(tempCells,0,classes,true,stats_);				
			}
			breaksO[layerLevel] = uvclassifications[layerLevel].getOriginalBreaks();
			if (breaksO!=null && breaksTextField [layerLevel]!=null){
				for (int j=0; j<breaksTextField [layerLevel].length; j++) {
					if (breaksTextField [layerLevel][j]!=null && j<breaksO[layerLevel].length)
						breaksTextField [layerLevel][j].setText(Double.toString(breaksO[layerLevel][j]));
				}
			}

			getSOMConfigurePanel(layerLevel).setVisible(false);
			somvises[layerLevel].setVisible(false);
			getSomFrame().pack();
			getSomFrame().validate();
			getSomFrame().show();

		} else {	
			// The SOM gets the entries' matrix, and the SOM view gets the attribute names and
			// cells, before training starts. Removing and then re-adding the U-matrix panel keeps
			// a single copy in the configure panel.
			getSomumat(layerLevel).setInputData(getInstancesToEntries(layerLevel).getMtEntries());
			somvises[layerLevel].setAttNames(getInstancesToEntries(layerLevel).getAttNames());
			somvises[layerLevel].setDataCells(getInstancesToEntries(layerLevel).getDataCells());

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
		mvTrained[layerLevel]=true;
		getPcpFrame().setVisible(true);
	}

	/**
	 * Rebuilds the region flow data set for the current pairs and measure. Once multivariate
	 * results are on screen, it also reapplies the selection and weights. Unlike
	 * setRegFlowLevelMVdata it keeps the stored names and only renames the last one to mName, so
	 * the name count stays the same.
	 */
	private boolean updateFlowLayerMV(int[][] orgDestPair, float[][] measMatrix, String mName){
		if(noFlwMVdata && measureMatrix==null)
			return false;
		cms[REGFLOWLAYER].removeBean(map);
		map = familyTreeMapControl.getMap();
		cms[REGFLOWLAYER].addBean(map);
		mvFlowAggreTable = familyTreeMapControl.getMVAggreFlowData();

		boolean mvdisplayed = isMVDisplayed();	
		int regionCount = familyTreeMapControl.getCurRegionCount();

		if(orgDestPair!=null){
			int pairCnt = orgDestPair.length;
			int cnt = 0;

			if(noFlwMVdata){
				getMvConfigurePanel(REGFLOWLAYER).remove(getInstancesToEntriesFlw());
				getMvConfigurePanel(REGFLOWLAYER).setVisible(false);
				getMvConfigurePanel(REGFLOWLAYER).validate();
				getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
				getMapFrame().setVisible(true);
				return false;
			}
			for (int i=0; i<pairCnt; i++){
				// Same row rule as setRegFlowLevelMVdata: origin + regionCount * destination,
				// counted only when the aggregated table has that row.
				int idx = orgDestPair[i][0]+regionCount*orgDestPair[i][1];
				if (idx < mvFlowAggreTable.length)
					cnt++;
			}
			if (cnt ==0) {
				getMvConfigurePanel(REGFLOWLAYER).remove(getInstancesToEntriesFlw());
				getMvConfigurePanel(REGFLOWLAYER).setVisible(false);
				getMvConfigurePanel(REGFLOWLAYER).validate();
				getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
				getMapFrame().setVisible(true);
				return false;
			}
			getMvConfigurePanel(REGFLOWLAYER).setVisible(true);
			InstanceData[] dataitems = new InstanceData[cnt];
			Random rand = new Random();
			DataElement[] de = null;
			int j= 0;
			int idx;
			
			// Measure values are looked up through the controller's current pairs at the same
			// position i, so the pairs passed in are expected to be those same pairs.
			int[][] pairs=familyTreeMapControl.getOrgDestPair();
			for(int i = 0; i<pairCnt; i++){
				idx = orgDestPair[i][0]+regionCount*orgDestPair[i][1];
				
				if (idx < mvFlowAggreTable.length){					
					de = new DataElement[varNames[REGFLOWLAYER].length];
					for(int v = 0; v<de.length-1; v++){				
						de[v] = new DataElement(Double.valueOf(mvFlowAggreTable[idx][v]));					
					}
					de[varNames[REGFLOWLAYER].length-1]= new DataElement(Double.valueOf(measMatrix[pairs[i][0]][pairs[i][1]]));				
					dataitems[j] = new InstanceData(de, rand.nextDouble(), rand.nextDouble(),j);	
					j++;
				}									
			}

			varNames[REGFLOWLAYER][varNames[REGFLOWLAYER].length-1]=mName;			
			mvDataInstanceses[REGFLOWLAYER] = new DataSetByInstances(dataitems,varNames[REGFLOWLAYER]);					
						
			getInstancesToEntriesFlw().presetNrmlzerAndWts(nmlzer_AllVar[REGFLOWLAYER], wt_AllVar[REGFLOWLAYER]);
			getInstancesToEntriesFlw().setDataInstances(mvDataInstanceses[REGFLOWLAYER]);			
			selVariableses[REGFLOWLAYER].setData(mvDataInstanceses[REGFLOWLAYER]);
		
			// Before any SOM result or data change has marked the display, the data is updated but
			// the SOM and PCP frames stay hidden and the call reports false.
			if (!mvdisplayed) {				
				
				getSOMConfigurePanel(REGFLOWLAYER).remove(somumats[REGFLOWLAYER]);
				getSOMConfigurePanel(REGFLOWLAYER).setVisible(false);
				getSomFrame().setVisible(false);
				getPcpFrame().setVisible(false);

				getControlFrame().pack();
				getControlFrame().validate();

				getControlFrame().setVisible(true);
				getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
				getMapFrame().setVisible(true);
				return false;	
			}
			// Without a stored selection, the measure, which is the last variable, is selected
			// alone and the layer is marked univariate.
			if (selVarIndex[REGFLOWLAYER]==null){
				selVarIndex[REGFLOWLAYER]= new int [2];
				selVarIndex[REGFLOWLAYER][0] = varNames[REGFLOWLAYER].length-1;
				selVarIndex[REGFLOWLAYER][1] = selVarIndex[REGFLOWLAYER][0];
				univariates[REGFLOWLAYER]=true;
			}

			getInstancesToEntriesFlw().weightsSet(nmlzer_AllVar[REGFLOWLAYER], wt_AllVar[REGFLOWLAYER], selVarIndex[REGFLOWLAYER]);
			selectedFlwVarNames=getInstancesToEntriesFlw().getAttNames();
			getMvConfigurePanel(REGFLOWLAYER).validate();
			getMvConfigurePanel(REGFLOWLAYER).repaint();
			getMvConfigurePanel(REGFLOWLAYER).setVisible(true);
		}
			
		getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
		getMapFrame().setVisible(true);
		return true;
	}

	/**
	 * Adds network measures of selected multivariate flow variables as extra columns of the unit
	 * or region layer. vSels picks variables across the files in multiFNames, and mSels picks the
	 * measures. With initialize set, names, normalizers (0) and weights (1) are created for the
	 * new columns; otherwise varNames must already list them.
	 */
	public void addNetworkMeasureAtUnitAndRegLayer(int layerLev, int[] vSels, int[] mSels, int curRegLevel, boolean initialize){
		if(layerLev!=UNITLAYER&&layerLev!=REGLAYER||mSels==null)
			return;
		
		mvForMeasureSels[layerLev]=vSels;
		graphMeasureSels[layerLev]=mSels;	
		// Region ID of each unit at the chosen level. On the region layer these IDs are used
		// directly as node indexes, so they must lie between 0 and regNum[curRegLevel] - 1.
		int[] curRegIDs = new int[shps.length];
		for(int j = 0; j<shps.length; j++){
			curRegIDs[j]=regResults[j][curRegLevel];
		}
		
		//load mvdata//////////////////////////////////////// starts
		ReadCSVFile[] csvF= new ReadCSVFile[multiFNames.length];
			
		int[][] idxOfVinFile=new int[multiFNames.length][vSels.length];
		int[][] selIdxinFile=new int[multiFNames.length][vSels.length];
		for(int i = 0; i<idxOfVinFile.length; i++){
			Arrays.fill(idxOfVinFile[i],-1);
			Arrays.fill(selIdxinFile[i],-1);
		}
		int[] idxCntOfVinFile = new int[multiFNames.length];
		int[] mvFileOfVs = new int[vSels.length];
		Arrays.fill(mvFileOfVs,-1);
		// Cumulative variable counts per file, for example {4, 9}. Variable 6 is not below 4 but
		// is below 9, so it lies in file 1 at column 6 - 4 = 2.
		int[] vCommulativeCnt = familyTreeMapControl.getCommuVCntInMVfiles();
		// map each selected variable to its file and to its column index within that file
		for(int i = 0; i<vSels.length; i++){
			int v =vSels[i];
			for(int j = 0; j< vCommulativeCnt.length; j++){
				if(v<vCommulativeCnt[j]){
					mvFileOfVs[i] = j;
					idxOfVinFile[j][idxCntOfVinFile[j]]=(j>0?(v-vCommulativeCnt[j-1]):v);					
					selIdxinFile[j][idxCntOfVinFile[j]++]=i;					
					break;
				}
			}
			
				
		}
		// Each file that holds a selected variable is read once, however many of its variables are
		// selected.
		boolean[] readed = new boolean[multiFNames.length];
		Arrays.fill(readed,false);
		for(int i = 0; i<vSels.length; i++){
			if(!readed[mvFileOfVs[i]]){
				csvF[mvFileOfVs[i]]=new ReadCSVFile(multiFNames[mvFileOfVs[i]], true);
				csvF[mvFileOfVs[i]].readNumeric();
				readed[mvFileOfVs[i]]=true;
			}
		}
		
		
		// Row i*mSels.length+m holds measure m of selection i, one value per node. With two
		// measures, selection 1 and measure 0 land in row 2. On the region layer the nodes are
		// the regions of curRegLevel, and unit flows are summed by region.
		int nodeCnt = layerLev==UNITLAYER?shps.length:regNum[curRegLevel];
		float[][] measures = new float[vSels.length*mSels.length][];
		float [][][] mvFlowMatrix=null;
		for (int i=0; i<multiFNames.length; i++)
		if(readed[i]){
			mvFlowMatrix = new float[idxCntOfVinFile[i]][nodeCnt][nodeCnt];
			
			for (int j=0; j<csvF[i].rowCount; j++) {
				// Columns 0 and 1 are the origin and destination IDs, cast to int and looked up as
				// text, so they must be whole numbers matching the hash keys. Variable columns
				// start at 2, hence the +2 below.
				Integer o = unitShapeIDHash.get(Integer.toString((int)csvF[i].valuesNumeric[j][0]));
				Integer d = unitShapeIDHash.get(Integer.toString((int)csvF[i].valuesNumeric[j][1]));
				if (o == null || d == null) // rows whose origin or destination is unknown are skipped
					continue;
				if(layerLev==REGLAYER){
					o = curRegIDs[o];
					d = curRegIDs[d];
				}
				
				// Self-flows (within a region, on the region layer) are zeroed. Rows of the same
				// origin and destination pair add up.
				for(int k = 0; k<idxCntOfVinFile[i]; k++)
					mvFlowMatrix[k][o.intValue()][d.intValue()] += (o.intValue()==d.intValue()? 0.0f:(csvF[i].valuesNumeric[j][idxOfVinFile[i][k]+2]));
			}			
			
			for(int k=0; k<idxCntOfVinFile[i]; k++	){
				// One flow matrix per selected variable of the file. The measures computed on that
				// matrix fill the rows belonging to its selection.
				NodeMeasureSI graphMeasures = new NodeMeasureSI_GiniIndex(mvFlowMatrix[k]);
				
				for(int m = 0; m<mSels.length; m++){
					if(mSels[m]==TrjRegionExplorer.INFLOW)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getInflow();
					else if(mSels[m]==TrjRegionExplorer.OUTFLOW)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getOutflow();
					else if(mSels[m]==TrjRegionExplorer.GROSSFLOW)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getStrength();
					else if(mSels[m]==TrjRegionExplorer.NETFLOW)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getNetflow();
					else if(mSels[m]==TrjRegionExplorer.GROSSDEGREE)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getDegree();
					else if(mSels[m]==TrjRegionExplorer.INDEGREE)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getInDegree();
					else if(mSels[m]==TrjRegionExplorer.OUTDEGREE)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getOutDegree();
					else if(mSels[m]==TrjRegionExplorer.INGINI){
						NodeMeasureSI_GiniIndex gini = (NodeMeasureSI_GiniIndex)graphMeasures;
						measures[selIdxinFile[i][k]*mSels.length+m]=gini.calculateInGiniIndex();
					}
					else if(mSels[m]==TrjRegionExplorer.OUTGINI){
						NodeMeasureSI_GiniIndex gini = (NodeMeasureSI_GiniIndex)graphMeasures;
						measures[selIdxinFile[i][k]*mSels.length+m]=gini.calculateOutGiniIndex();
					}
				}
			}
			
		}	
		
		//load mvdata//////////////////////////////////////// ends		
		
		
		InstanceData[] dataitems = null;
					
		if(layerLev==UNITLAYER)
			dataitems=new InstanceData[shps.length];		
		else
			dataitems=new InstanceData[regNum[curRegLevel]];
			
		// Each instance holds the layer's numeric attributes followed by one value per measure
		// row. For example, 10 attributes and 2 selections with 3 measures each give 16 values.
		int nonGraphCnt = layerLev==UNITLAYER?nonGraphtAttNames.length:nonGraphtAttNames.length-0;
		Random rand = new Random();
	
		for(int i = 0; i<dataitems.length; i++){
			DataElement[] de = new DataElement[nonGraphCnt+measures.length];			
			for(int v = 0; v < nonGraphCnt; v++){				
				if(layerLev==UNITLAYER)
					de[v]= new DataElement(Double.valueOf(unitNonGraphAttTable[i][v]));
				else 
					de[v]= new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v+0]));
			}
			for(int z = nonGraphCnt; z<de.length; z++){
				de[z]=new DataElement((Double.valueOf((double)measures[z-nonGraphCnt][i])));
			}
			dataitems[i] = new InstanceData(de, rand.nextDouble(), rand.nextDouble(),i);
		}
		
		if(initialize){
			String[] copy = new String[nonGraphCnt];
			System.arraycopy(varNames[layerLev], 0, copy, 0, nonGraphCnt);
			varNames[layerLev]=new String[nonGraphCnt+measures.length];
			System.arraycopy(copy, 0, varNames[layerLev], 0, copy.length);
			
			int curIndex = copy.length;
			for(int v = 0; v<vSels.length; v++){
				for(int m = 0; m<mSels.length; m++){
					// New names read "variable: measure", in the same order as the measure rows.
					varNames[layerLev][curIndex++]=new StringBuilder(String.valueOf(familyTreeMapControl.getVarNames()[vSels[v]])).append(": ").append(familyTreeMapControl.graphAttrbuteNames[mSels[m]]).toString();
				}
			}
			
			int [] cpy = getInstancesToEntries(layerLev).getAllNorVarIdx();
			nmlzer_AllVar[layerLev]=new int[copy.length+measures.length];
			System.arraycopy(cpy, 0, nmlzer_AllVar[layerLev], 0, nonGraphCnt);
			for(int v=copy.length; v< nmlzer_AllVar[layerLev].length; v++)
			nmlzer_AllVar[layerLev][v]=0;
			
			float[] cp = getInstancesToEntries(layerLev).getAllWt();
			wt_AllVar[layerLev]=new float[copy.length+measures.length];
			System.arraycopy(cp, 0, wt_AllVar[layerLev], 0, nonGraphCnt);
			for(int v=copy.length; v< wt_AllVar[layerLev].length; v++)
			wt_AllVar[layerLev][v]=1.0f;
		}
		mvDataInstanceses[layerLev] = new DataSetByInstances(dataitems,varNames[layerLev]);		
		
		
		getInstancesToEntries(layerLev).presetNrmlzerAndWts(nmlzer_AllVar[layerLev], wt_AllVar[layerLev]);
		getInstancesToEntries(layerLev).setDataInstances(mvDataInstanceses[layerLev]);		
		selVariableses[layerLev].setData(mvDataInstanceses[layerLev]);		
		getMvConfigurePanel(layerLev).setVisible(true);
		getMvConfigurePanel(layerLev).repaint();
		measureTables[layerLev].setDataValues();
		
	}


    // update region attributes when certain operation is operated by user
    private void updateRegionAttributes(int curRegLevel) {
        getMapFrame().setVisible(false);

        // add attributes to regions
        if (regResults[0].length != shps.length) {
            // With aggregated levels, the table of curRegLevel is used. With units as regions, the
            // single stored table is used.
            regNonGraphAttTableFullCurr = regNonGraphAttTableFull[curRegLevel];
        } else {
            regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];
        }
        // Recomputes the region network measures for this level. It does nothing until measures
        // have been chosen, because graphMeasureSels starts null after each load.
        addNetworkMeasureAtUnitAndRegLayer(REGLAYER, mvForMeasureSels[REGLAYER], graphMeasureSels[REGLAYER], curRegLevel, false);

        InstanceData[] dataitems;  //variables at region level

        int regCnt = regNonGraphAttTableFullCurr.length;
        dataitems = new InstanceData[regCnt];
        Random rand = new Random();
        // Non-graph columns take the new level's values. The columns after them are copied by row
        // from the current region data set, so its row count must match the new region count.
        for (int i = 0; i < regCnt; i++) {
            DataElement[] elements = new DataElement[mvDataInstanceses[REGLAYER].getAttNames().length];
            for (int v = 0; v < nonGraphtAttNames.length - 0; v++) {
                elements[v] = (new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v + 0]))); // non-graph attributes
            }
            for (int v = nonGraphtAttNames.length - 0; v < elements.length; v++) {
                elements[v] = (new DataElement(Double.valueOf(mvDataInstanceses[REGLAYER].getInstance(i).getOriginalElementValue(v))));
            }
            dataitems[i] = new InstanceData(elements, rand.nextDouble(),
                    rand.nextDouble(), i); //get random x, y
        }
        mvDataInstanceses[REGLAYER] = new DataSetByInstances(dataitems, mvDataInstanceses[REGLAYER].getAttNames());
        getInstancesToEntries(REGLAYER).presetNrmlzerAndWts(nmlzer_AllVar[REGLAYER], wt_AllVar[REGLAYER]);   //need to preset normalization.
        getInstancesToEntries(REGLAYER).setDataInstances(mvDataInstanceses[REGLAYER]);
        selVariableses[REGLAYER].setData(mvDataInstanceses[REGLAYER]);
    }

    /**
     * Lays out the file dialog as a grid of project, shape, family-tree and region rows, each with
     * a label, text field and Open button, and puts Load, Exit and Cancel below. Cancel stays
     * disabled for the first load. The dialog is modal, so the call returns only after it is
     * hidden.
     */
    private void loadDataDialog() {
        filePanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // initialize
        c.weightx = 0.1;  //row 0-3
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(10, 0, 0, 0);
        c.fill = GridBagConstraints.NONE;
        filePanel.add(projectLabel, c);

        //add project file input
        String defaultpro = folderName + "test.pro";
        if (projectfilename.compareTo(defaultpro) != 0)
            projectText.setText(projectfilename);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.8;
        c.fill = GridBagConstraints.HORIZONTAL;
        filePanel.add(projectText, c);
        //add project file button
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        // The Open buttons only fill text fields and remember folders; nothing is read until Load.
        projectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadProjectFile();
            }
        });
        filePanel.add(projectButton, c);

        c.weightx = 0.1;  //row 0-3
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(10, 0, 0, 0);
        c.fill = GridBagConstraints.NONE;
        filePanel.add(shapeLabel, c);
        //add shape file input
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0.8;
        c.fill = GridBagConstraints.HORIZONTAL;
        filePanel.add(shapeText, c);
        //add button
        shapeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadShapefile();
            }
        });
        c.gridx = 2;
        c.gridy = 1;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        filePanel.add(shapeButton, c);

        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.NONE;
        filePanel.add(familytreeLabel, c);
        //add family tree file input
        c.gridx = 1;
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        filePanel.add(familytreeText, c);
        //add button
        familytreeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadFamilytreefile();
            }
        });
        c.gridx = 2;
        c.gridy = 2;
        c.fill = GridBagConstraints.NONE;
        filePanel.add(familytreeButton, c);

        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(10, 0, 0, 0);
        c.fill = GridBagConstraints.NONE;
        filePanel.add(regLabel, c);

        c.gridx = 1;
        c.gridy = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        filePanel.add(regText, c);
        //add button
        regButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadRegfile();
            }
        });
        c.gridx = 2;
        c.gridy = 3;
        c.fill = GridBagConstraints.NONE;
        filePanel.add(regButton, c);

        fileControlPanel.setLayout(new GridBagLayout());
        // initialize
        c.gridx = 0;
        c.gridy = 0;
        c.ipadx = 55;
        c.weightx = 0.8;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(10, 0, 10, 0);
        c.fill = GridBagConstraints.NONE;
        okButton.setText("Load Selected Files");
        fileControlPanel.add(okButton, c);

        c.gridx = 1;
        c.gridy = 0;
        c.ipadx = 40;
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 30, 10, 0);
        exitButton.setText("Exit");
        fileControlPanel.add(exitButton, c);

        c.gridx = 2;
        c.gridy = 0;
        c.ipadx = 15;
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 0, 10, 0);
        cancelButton.setText("Cancel");
        cancelButton.setEnabled(false);
        fileControlPanel.add(cancelButton, c);

        fileDialog.setLayout(new BorderLayout());
        fileDialog.add(filePanel, BorderLayout.CENTER);
        fileDialog.add(fileControlPanel, BorderLayout.SOUTH);
        fileDialog.setBounds(300, 300, 800, 300);
        fileDialog.setVisible(true);
    }

    /**
     * Reopens the file dialog for a new load, showing the current files without their folders. It
     * needs a previous load, because it cuts those names from the stored full paths.
     */
    protected void reloadDataDialog() {
        fileDialog.setTitle("Reconfigure Files");
        cancelButton.setEnabled(true);
        shapeText.setText(shapefilename.substring(shapefilename.lastIndexOf(File.separator) + 1, shapefilename.length()));
        familytreeText.setText(familytreefilename.substring(familytreefilename.lastIndexOf(File.separator) + 1, familytreefilename.length()));
        regText.setText(regfilename.substring(regfilename.lastIndexOf(File.separator) + 1, regfilename.length()));
        // Marks the load as a reconfiguration. loadFile then clears the old data before loading,
        // and LoadAction's Exit only closes the dialog when the user declines to quit.
        reconfigure = true;
        fileDialog.setVisible(true);
        // The load thread hides the dialog when it is done, so the views are shown here, as the
        // constructor does after the first load.
        if (fileloaded) {
            fileloaded = false;
            startInteractionAnalysis_MV();
            validate();
        }
    }

    // validate the selected files and start loading data
    private void loadFile() {
        // For a project, the names are joined to the project folder first. Any of the three not
        // found there falls back to the folder from its own Open dialog. With project folder p and
        // text a.shp, p/a.shp is tried first.
        if (projectLoaded) {
            shapefilename = projectfilepath + File.separator + shapeText.getText();
            familytreefilename = projectfilepath + File.separator + familytreeText.getText();
            regfilename = projectfilepath + File.separator + regText.getText();
        }

        if ((!projectLoaded) || (projectLoaded && (!(new File(shapefilename)).isFile())))
            shapefilename = shapefilepath + File.separator + shapeText.getText();

        if ((!projectLoaded) || (projectLoaded && (!(new File(familytreefilename)).isFile())))
            familytreefilename = familytreefilepath + File.separator + familytreeText.getText();

        if ((!projectLoaded) || (projectLoaded && (!(new File(regfilename)).isFile())))
            regfilename = regfilepath + File.separator + regText.getText();

        fileShp = new File(shapefilename);
        if (!fileShp.isFile()) {
            JOptionPane.showMessageDialog(null, "Please choose a shape file!");
            return;
        }
        // Sibling attribute files are found by replacing the last three characters of the shape
        // path: c.shp gives c.csv, which is tried first, and then c.dbf. One of them must exist.
        fileShpCSVName = shapefilename.substring(0, shapefilename.length() - 3) + "csv";
        fileShpCSV = new File(fileShpCSVName);
        if (!fileShpCSV.isFile()) {
            fileShpCSV = null;
            fileShpDbf = new File(shapefilename.substring(0, shapefilename.length() - 3) + "dbf");
            if (!fileShpDbf.isFile()) {
                JOptionPane.showMessageDialog(null, "Shape file does not have a csv or dbf file! ");
                return;
            }
        }
        fileFamilytree = new File(familytreefilename);
        if (!fileFamilytree.isFile()) {
            JOptionPane.showMessageDialog(null, "Please choose a flows file! ");
            return;
        }

        fileReg = new File(regfilename);
        // A missing region file is allowed; loadData then treats each unit as its own region.
        if (!fileReg.isFile())
            fileReg = null;

        // processOriginalMV is false only after loadProjectFile or a project save, which both set
        // the three *InPRJ names, so these comparisons never see a null.
        if (!processOriginalMV) {
            projectFileHasChanged = false;
            if ((shapefilename.compareTo(shapeFileNameInPRJ) != 0) ||
                    (familytreefilename.compareTo(familytreeFileNameInPRJ) != 0) ||
                    (regfilename.compareTo(regFileNameInPRJ) != 0)) {
                projectFileHasChanged = true;
            }
        }

        // no need to reload data if nothing has changed.
        if (!projectFileHasChanged && !processOriginalMV && reconfigure && loadedProject.compareTo(projectfilename) == 0) {
            // Reached only when the active project is reconfigured with the same three files. The
            // old data stays in use and nothing is reloaded.
            JOptionPane.showMessageDialog(null, "Nothing has changed in the configuration!");
            return;
        }
        // Only a load that goes ahead clears the previous load's data and dialogs, so the views
        // keep working when the checks above stop it.
        if (reconfigure) {
            familyTreeMapControl = new TrjRegionExplorer();
            shps = null;
            regResults = null;
            flowData = null;
            flowMatrix = null;
            weights = null;
            mvFlowAggreTable = null;
            regMetadata = null;
            resetWeightDialog();
            resetIdDialog();
        }

        //to load data
        boolean success = false;
        System.out.println("loading data ....");
        // loadData shows the ID dialog, and for a region file the level dialog, and fills shps,
        // unitShapeIDHash, flowData and regResults. On false the file dialog stays open for
        // another try.
        success = loadData(fileFamilytree, fileReg, fileShp);
        if (!success) {
            return;
        }

        // The multivariate flow file list is fixed to one file in the data folder's familytree
        // directory, and multivariate flow data is marked as present.
        multiFNames = new String[1];
        noFlwMVdata = false;
        multiFNames[0] = findDataFolder.find() + "familytree/uniqueNy_multiVar.csv";
        // Modal: returns after Done, when setWeightsAndFocus has filled weights, which run()
        // passes to the map controller.
        loadWtSetDialog(idxArea, idxPOP);

        boolean projectSaved = false;
        if (projectFileHasChanged || processOriginalMV) {  // a new project, overwrite the old one;
            // The text fields' contents go into the project file; these are bare names when set
            // through the Open buttons. loadProjectFile joins them to the project's folder again.
            projectSaved = saveProjectFile(shapeText.getText(), familytreeText.getText(), regText.getText());
        }
        if (projectSaved || (!processOriginalMV)) {
            loadedProject = projectfilename;  // project file becomes active.
        }

        // The loader thread object is replaced at the end of each run, so it is alive only while a
        // load is still in progress.
        if (t.isAlive()) {
            JOptionPane.showMessageDialog(null, "One thread is running. Please wait.");
            return;
        }

        // The progress dialog is not modal, so this method returns right after starting run() on
        // the loader thread.
        progressDlg = new JDialog(this, "Loading data...");
        progressBar.setIndeterminate(true);
        progressDlg.setLayout(new FlowLayout());
        progressDlg.add(progressLabel);
        progressDlg.add(progressBar);
        progressDlg.setBounds(300, 300, 400, 60);
        progressDlg.setAlwaysOnTop(true);
        progressDlg.setVisible(true);

        t.start();
    }

    protected void loadProjectFile() {
        MyFileFilter filter = new MyFileFilter(new String[]{"pro"});
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Open Project File (.pro)");
        int fopen = fileChooser.showOpenDialog(this);
        if (fopen == JFileChooser.APPROVE_OPTION) {
            fileProject = fileChooser.getSelectedFile();
            projectfilename = fileChooser.getSelectedFile().getAbsolutePath();
            projectfilepath = fileChooser.getSelectedFile().getParent(); // get project folder
            String separator = File.separator;
            projectText.setText(projectfilename);

            // The project CSV is read with a header. Rows 0 to 4 of its second column give the
            // shape, family-tree and region names and the area and population field names.
            ReadCSVFile projectCSV = new ReadCSVFile(fileProject, true);
            int rCnt = projectCSV.rowCount;

            shapeText.setText(String.valueOf(projectCSV.values[0][1]));   // get shape file name
            shapeFileNameInPRJ = projectfilepath + separator + String.valueOf(projectCSV.values[0][1]);

            familytreeText.setText(String.valueOf(projectCSV.values[1][1]));  // get flow file name
            familytreeFileNameInPRJ = projectfilepath + separator + String.valueOf(projectCSV.values[1][1]);

            regText.setText(String.valueOf(projectCSV.values[2][1]));         // get region file name
            regFileNameInPRJ = projectfilepath + separator + String.valueOf(projectCSV.values[2][1]);

            selectedAreaStr = projectCSV.values[3][1];     // get area weight
            selectedPopStr = projectCSV.values[4][1];    // get population weight

            regName = String.valueOf(projectCSV.values[2][1]);

            // Marks the files as a loaded project. loadFile then builds their paths from the
            // project folder and compares them with the project's names.
            processOriginalMV = false;
            projectLoaded = true;
        }
    }

    /*
    * featureLevel: 1 for flow; 2 for unit; 3 for region.
    * int clr: 0 for REDBLUE, where color is not important for MV anylysis
    * int method: 0 for user defined breaks, otherwise an index into classificationUV.
    * int nOfClasses: no of classes
    * double break[]: user specified break values for user defined method.
    * */
    private void reclassifyUV(int featureLevel, int clr, int method, int nOfClasses, double[] brks) {
        // clr indexes uvClors; 2 selects the GREEN tune, for example.
        uvclassifications[featureLevel].setTune(uvClors[clr]);

        int classes = nOfClasses;

        int n = getInstancesToEntries(featureLevel).getDataCells().length;
        // The class count is capped at the number of cells: 4 cells and 6 requested classes give
        // 4.
        classes = (n < nOfClasses) ? n : nOfClasses;

        BasicInstance[] tempCells = getInstancesToEntries(featureLevel).getDataCells();
        double data[] = new double[n];
        for (int k = 0; k < tempCells.length; k++) {
            data[k] = tempCells[k].getElement(0);
        }

        double min = MathUtil.getMin(data);
        double max = MathUtil.getMax(data);
        double mean = MathUtil.getMean(data);
        double dev = MathUtil.getStdDev(data);
        double[] stats_ = {min, max, mean, dev};

        if ((classes < 2) || Math.abs(min - max) < 1.0E-5) {
            JOptionPane.showMessageDialog(null, "The chosen variables has only one value.");
            return;
        }

        if (method != 0) {    // not UD mode
            uvclassifications[featureLevel].setClassificationMethod(classificationUV[method]);
            uvclassifications[featureLevel].setData(tempCells, 0, classes,
                    true, stats_);
        } else {
            // Manual breaks need at least as many cells as requested classes; otherwise the
            // warning names the largest count the data allows.
            if (brks == null || classes != nOfClasses) {
                JOptionPane.showMessageDialog(null, "The data allows at most " + n + " breaks"); //quit if breaks incorrect
                return;
            }

            // The top break becomes Double.MAX_VALUE so the last class has no upper limit; breaks
            // {10, 20, 30} become {10, 20, MAX_VALUE}.
            brks[brks.length - 1] = Double.MAX_VALUE;

            uvclassifications[featureLevel].setDataAndArbitraryBreaksOnOriginal(tempCells, 0,
                    true, stats_, brks);
        }

        breaksO[featureLevel] = uvclassifications[featureLevel].getOriginalBreaks();
        if (breaksO != null && breaksTextField[featureLevel] != null) {
            for (int j = 0; j < breaksTextField[featureLevel].length; j++) {
                if (breaksTextField[featureLevel][j] != null && j < breaksO[featureLevel].length) {
                    breaksTextField[featureLevel][j].setText(Double.toString(breaksO[featureLevel][j]));
                }
            }
        }

        getSOMConfigurePanel(featureLevel).setVisible(false);
        somvises[featureLevel].setVisible(false);
        getSomFrame().pack();
        getSomFrame().validate();
        getSomFrame().show();
    }

    public void setClrsForUV() {
        clrsOfClassesTabbedPane = new JTabbedPane();
        clrsOfClassesTabbedPane.add("Flow", clrsOfClassesPanels[REGFLOWLAYER]);
        clrsOfClassesTabbedPane.add("Unit", clrsOfClassesPanels[UNITLAYER]);
        clrsOfClassesTabbedPane.add("Region", clrsOfClassesPanels[REGLAYER]);
    }
    /**
     * Accepts a .shp only when a .csv or .dbf with the same base name sits beside it, and stores
     * the bare name and folder for loadFile.
     */
    protected void loadShapefile() {
        MyFileFilter filter = new MyFileFilter(new String[]{"shp"});
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Open Shape File (.shp)");
        int fopen = fileChooser.showOpenDialog(this);

        if (fopen == JFileChooser.APPROVE_OPTION) {

            fileShp = fileChooser.getSelectedFile();

            // This CSV name is a local variable; loadFile derives the field of the same name again
            // from the full path.
            String fileShpCSVName = fileShp.getAbsolutePath().substring(0, fileShp.getAbsolutePath().length() - 3) + "csv";
            fileShpCSV = new File(fileShpCSVName);

            if (!fileShpCSV.isFile()) {
                fileShpCSV = null;
                fileShpDbf = new File(fileShp.getAbsolutePath().substring(0, fileShp.getAbsolutePath().length() - 3) + "dbf");
                if (!fileShpDbf.isFile()) {
                    JOptionPane.showMessageDialog(null, "Shape file does not have a csv or dbf file! \n"
                            + "Make sure the shape file and its csv or dbf file exist and are in the same directory.");
                    shapeText.setText("");
                    return;
                }
            }


            shapefilename = fileChooser.getSelectedFile().getName();
            shapeText.setText(shapefilename);
            shapefilepath = fileChooser.getSelectedFile().getParent();

        }

    }//end loadShapefile()

    /**
     * Stores the chosen .rgn or .csv region file, its bare name and its folder; regName also takes
     * the bare name.
     */
    protected void loadRegfile() {
        MyFileFilter filter = new MyFileFilter(new String[]{"rgn", "csv"});

        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Open Region File (.rgn or .csv)");

        int fopen = fileChooser.showOpenDialog(this);

        if (fopen == JFileChooser.APPROVE_OPTION) {
            fileReg = fileChooser.getSelectedFile();
            regfilename = fileChooser.getSelectedFile().getName();
            regText.setText(regfilename);
            regName = regfilename;
            regfilepath = fileChooser.getSelectedFile().getParent();
        }


    }//end loadRegfile()

    /**
     * Stores the chosen family-tree CSV, its bare name and its folder for loadFile to join.
     */
    protected void loadFamilytreefile() {

        MyFileFilter filter = new MyFileFilter(new String[]{"csv"});

        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Open Family Tree File (.csv)");

        int fopen = fileChooser.showOpenDialog(this);

        if (fopen == JFileChooser.APPROVE_OPTION) {
            fileFamilytree = fileChooser.getSelectedFile();
            familytreefilename = fileChooser.getSelectedFile().getName();
            familytreeText.setText(familytreefilename);
            familytreefilepath = fileChooser.getSelectedFile().getParent();
        }


    }//end loadFamilytreefile()

    /**
     * Adds a chosen .mvr or .csv file's name to the list and refuses a name already listed. Only
     * the last folder is kept, in flowMultiVfilepath, so files from different folders are compared
     * by name alone.
     */
    protected void loadMultivariateFlowFiles() {

        MyFileFilter filter = new MyFileFilter(new String[]{"mvr", "csv"});

        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Open Multivariate File (.mvr or .csv)");

        int fopen = fileChooser.showOpenDialog(this);

        if (fopen == JFileChooser.APPROVE_OPTION) {
            flowMultiVfilename = fileChooser.getSelectedFile().getName();

            flowMultiVfilepath = fileChooser.getSelectedFile().getParent();
            if (listModel.contains(flowMultiVfilename)) {
                JOptionPane.showMessageDialog(null, "Selected file is already in the list!");
                return;
            }
            listModel.addElement(flowMultiVfilename);
            removeFileButton.setEnabled(true);

        } else {
            JOptionPane.showMessageDialog(null, "No multivariate data selected. This analysis is based on flow volume only.");
        }

    }//end loadMultivariateFlowFiles()


    /**
     * Builds shapes, the ID-to-shape index, family tree data and regResults from the chosen files.
     * Returns false on an unreadable or unsupported shape file, a record-count mismatch, a dbf
     * read error, or a null ID hash. It
     * expects loadShapefile to have set fileShpCSV or fileShpDbf.
     */
    private boolean loadData(File fileFamilytree, File fileReg, File fileShp) {
        //load the spatial objects, their attribute data, family tree, and regions.

        int shpCount = 0;
        SystemOutput.println("SHAPES: " + fileShp.getName());
        try {

            // The shape header type decides how shapes are built. Polygons are simplified, falling
            // back to unsimplified polygons if simplification throws.
            ShapeFile shpF = new ShapeFile(fileShp.getAbsolutePath());
            int type = shpF.getFileHeader().getShapeType();

            if (type == 5) {//polygon shape file

                try {
                    shps = ShapeSimplifier.simplify(fileShp.getAbsolutePath());
                } catch (Exception e) {
                    shps = MapUtil.createPolygons(fileShp.getAbsolutePath());
                }
                shpCount = shps.length;
            } else if (type == 1) {//point shapefile
                shps = MapUtil.createPolygonsFromPoints(fileShp.getAbsolutePath());
                shpCount = shps.length;

            } else {//unknown shape type
                JOptionPane.showMessageDialog(null, "Shape file is not polygon or Point type!");
                SystemOutput.error("shape file is not polygon or Point type. ");
                return false;
            }
            SystemOutput.println("   " + shps.length + " shapes (spatial objects).");
        } catch (Exception ee) {
            ee.printStackTrace();
            return false;
        }

        //load shape attributes, if available
        if (fileShpCSV == null) {//shape attributes load from dbf
            shpCSV = null;

            SystemOutput.println("Shape attributes(Population): " + fileShpDbf.getName());
            try {
                shpFiles = new ShpFiles(fileShpDbf.getAbsolutePath());
                dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
                dBaseHeader = dBaseReader.getHeader();
                int rCnt = dBaseHeader.getNumRecords();
                // The attribute table must have one record per shape, because records and shapes
                // are matched by position.
                if (shpCount != rCnt) {
                    JOptionPane.showMessageDialog(null, "The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
                    SystemOutput.error("The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
                    dBaseReader.close();
                    return false;
                }

                int numOfFields = dBaseHeader.getNumFields();
                attNames = new String[numOfFields];
                for (int i = 0; i < attNames.length; i++) {
                    attNames[i] = dBaseHeader.getFieldName(i);
                }

                // Modal ID dialog: returns once Done sets idCol, before the IDs are read from that
                // column.
                this.loadIDSetDialog(0);

                unitShapeIDHash = new Hashtable<String, Integer>(shpCount, 0.75f);

                String[] v = new String[rCnt];
                int recordNum = 0;
                // Each ID becomes text according to its field type; a Double 12 becomes "12.0".
                // Family-tree and flow lookups use integer text such as "12", so they only match
                // keys in that form.
                if (dBaseHeader.getFieldClass(idCol).equals(String.class)) {
                    while (dBaseReader.hasNext()) {
                        dBaseReader.read();
                        v[recordNum] = (String) dBaseReader.readField(idCol);
                        recordNum++;
                    }
                } else if (dBaseHeader.getFieldClass(idCol).equals(Double.class)) {
                    while (dBaseReader.hasNext()) {
                        dBaseReader.read();
                        v[recordNum] = ((Double) dBaseReader.readField(idCol)) + "";
                        recordNum++;
                    }
                } else if (dBaseHeader.getFieldClass(idCol).equals(Integer.class)) {
                    while (dBaseReader.hasNext()) {
                        dBaseReader.read();
                        v[recordNum] = ((Integer) dBaseReader.readField(idCol)) + "";
                        recordNum++;
                    }
                } else if (dBaseHeader.getFieldClass(idCol).equals(Boolean.class)) {
                    while (dBaseReader.hasNext()) {
                        dBaseReader.read();
                        v[recordNum] = ((Boolean) dBaseReader.readField(idCol)) + "";
                        recordNum++;
                    }
                } else if (dBaseHeader.getFieldClass(idCol).equals(Date.class)) {
                    while (dBaseReader.hasNext()) {
                        dBaseReader.read();
                        v[recordNum] = ((Date) dBaseReader.readField(idCol)) + "";
                        recordNum++;
                    }
                } else if (dBaseHeader.getFieldClass(idCol).equals(Long.class)) {
                    while (dBaseReader.hasNext()) {
                        dBaseReader.read();
                        v[recordNum] = ((Long) dBaseReader.readField(idCol)) + "";
                        recordNum++;
                    }
                } else {
                    System.out.print("unknown type in dbf, class = " + dBaseHeader.getFieldClass(idCol).getName());
                }
                dBaseReader.close();


                unitShapeIDHash = makeShpIdHash(v, "SHAPE FILE", true);
                if (unitShapeIDHash == null) {
                    return false;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        } else {//shape attributes load from shapefile's csv file
            SystemOutput.println("Shape attributes(Population): " + fileShpCSV.getName());

            shpCSV = new ReadCSVFile(fileShpCSV, true);

            int rCnt = shpCSV.rowCount;
            if (shpCount != rCnt) {
                JOptionPane.showMessageDialog(null, "The SHAPE CSV file does not contain the same number of spatial objects as the SHAPE!");
                SystemOutput.error("The SHAPE CSV file does not contain the same number of spatial objects as the SHAPE!");
                return false;
            }

            //choose the ID column
            DataSetByInstances data = shpCSV.getDataSetByInstances();
            attNames = data.getAttNames();
            loadIDSetDialog(0);

            // The CSV path uses the raw text of the ID column as keys.
            String[][] v = shpCSV.values;
            unitShapeIDHash = new Hashtable<String, Integer>(shpCount, 0.75f);
            int[] columns = {idCol};


            unitShapeIDHash = makeShpIdHash(v, shpCSV.rowCount, columns, "SHAPE FILE", true);
            if (unitShapeIDHash == null) {
                return false;
            }
        }


        /**
         * for a loaded project, find the indexes of the selected area and population attributes
         */

        if (projectLoaded) {
            // A loaded project names its area and population fields. They are matched to attNames
            // ignoring case, and an unknown name leaves the index unchanged.
            for (int i = 0; i < attNames.length; i++) {
                if (selectedAreaStr != null && selectedAreaStr.equalsIgnoreCase(attNames[i])) {
                    idxArea = i;
                    break;
                }
            }

            for (int i = 0; i < attNames.length; i++) {
                if (selectedPopStr != null && selectedPopStr.equalsIgnoreCase(attNames[i])) {
                    idxPOP = i;
                    break;
                }
            }

        }

        /**
         * read family tree file
         */
        SystemOutput.println("Family tree: " + fileFamilytree.getName());
        processFamilyTreeData(fileFamilytree);


        /**
         * read regions
         */
        if (fileReg == null) {//no region file
            // No region file: each unit's row is zero except in the last column, which holds the
            // unit itself. Three units give {0,0,0}, {0,0,1} and {0,0,2}, so run() counts 1 region
            // at every level but the last.
            regResults = new int[shpCount][shpCount];
            for (int i = 0; i < shpCount; i++) {
                for (int j = 0; j < shpCount - 1; j++) {
                    regResults[i][j] = 0;
                }
                regResults[i][shpCount - 1] = i;
            }
            return true;
        }

        SystemOutput.println("REGIONS: " + fileReg.getName());
        ReadCSVFile regCSV = new ReadCSVFile(fileReg, true);
        int locCnt = regCSV.rowCount;
        // Column 0 holds location IDs, and every further column holds one regionalization level.
        int setCnt = regCSV.colCount - 1;

        int[] columns = new int[1];
        String temp = fileReg.getName();
        // Base name without folder and without a four-character extension, used only in the
        // warnings.
        String ff = temp.substring(temp.lastIndexOf(File.separator) + 1, temp.length() - 4);
        // Compares column 0 of the region file with the shape IDs and prints and shows any
        // mismatches; the load continues either way.
        checkMatch(unitShapeIDHash, regCSV.values, regCSV.rowCount, columns, "SHAPE File", ff + " (Region File)", true);

        JFrame frame = (JFrame) SwingUtilities.getRoot(this);
        levelChooser = new JDialog(frame, "Choose levels", true);
        levelChooser.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weighty = 0.1;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        JLabel warningLabel = new JLabel("<html><b>Warning</b>: it takes a long time to extract the <br> "
                + "shapes for all the levels of regionalization.<br> "
                + "Please only choose the levels you need:" + "</html>");
        levelChooser.add(warningLabel, c);
        dual = new DualListBox(false);


        dual.setListBackground(ColorSetting.background);
        dual.setListForeground(ColorSetting.labelcolor);

        dual.setDestinationChoicesTitle("Selected levels ");
        dual.setSourceChoicesTitle("Available levels");

        String[] levelOption = new String[setCnt];
        attNameToIndex = new HashMap<String, Integer>(setCnt);
        for (int i = 0; i < setCnt; i++) {
            levelOption[i] = regCSV.colName[i + 1];
            attNameToIndex.put(levelOption[i], i + 1);
        }

        dual.addSourceElements(levelOption);
        c.weighty = 1.0;
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        levelChooser.add(dual, c);

        JPanel levelControlPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                Object[] selectedElements = dual.getSelectedElements();
                if (selectedElements.length != 0) {
                    selectedLevelIndex = new Integer[selectedElements.length];
                    selectedLevelNames = new String[selectedElements.length];
                    for (int i = 0; i < selectedLevelIndex.length; i++) {
                        selectedLevelNames[i] = (String) selectedElements[i];
                        selectedLevelIndex[i] = attNameToIndex.get(selectedLevelNames[i]);
                    }

                }

                levelChooser.setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectedLevelIndex = null;
                levelChooser.setVisible(false);
            }
        });

        levelControlPanel.add(okButton);
        levelControlPanel.add(cancelButton);
        c.weighty = 0.1;
        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        levelChooser.add(levelControlPanel, c);

        levelChooser.setBounds(300, 300, 320, 400);
        levelChooser.setResizable(false);
        // Modal: the OK and Cancel handlers set selectedLevelIndex before hiding the dialog, so it
        // is final once this call returns.
        levelChooser.setVisible(true);

        /**
         * prepare the region data
         */
        if (selectedLevelIndex == null) {//no region selected
            regResults = new int[shpCount][1];
            for (int i = 0; i < shpCount; i++) {
                regResults[i][0] = i;
            }

        } else {
            int selectedCnt = selectedLevelIndex.length;
            regResults = new int[shpCount][selectedCnt];
            // Rows are placed by the unit's shape index. Units absent from the region file, and
            // values that fail to parse, keep region 0 at every level.
            for (int i = 0; i < locCnt; i++) {
                String loc = regCSV.values[i][0];
                Integer iId = unitShapeIDHash.get(loc);
                if (iId != null) {
                    for (int j = 0; j < selectedCnt; j++) {
                        try {
                            regResults[iId][j] = Integer.parseInt(regCSV.values[i][selectedLevelIndex[j]]);
                        } catch (Exception ee) {
                            SystemOutput.println("row=" + i + ", col=" + selectedLevelIndex[j] + ", value=" + regCSV.values[i][selectedLevelIndex[j]]);
                            ee.printStackTrace();
                        }
                    }
                }
            }
        }

        return true;

    }//end loadData()


	/**
	 * Turns the family-tree CSV into moves between units. Rows are read as runs of equal person
	 * IDs in column 1. Two consecutive rows in one run form a move when both rows' location IDs
	 * are in the kept set. A first pass counts moves, people and the longest run; the second fills
	 * flowData, unitFlowTable and indFlowIDs.
	 */
	public void processFamilyTreeData(File fileFamTree)
	{
		ReadCSVFile csv = new ReadCSVFile(fileFamTree,true);
		
		
		// now we filter ny records within ny state
		String folder = findDataFolder.find()+"familytree/";
		// The first column of this fixed CSV lists the location IDs to keep.
		ReadCSVFile uniqueNyCSV = new ReadCSVFile(folder+"uniqueNyEn.csv",true);
		LinkedHashSet<Integer> nyIDSet = new LinkedHashSet<Integer>();
		for(int i=0;i<uniqueNyCSV.rowCount;i++)
			nyIDSet.add(Integer.valueOf(uniqueNyCSV.values[i][0]));
		
		//============compute flow table========================
		ReadCSVFile orgLocIDCSV = new ReadCSVFile(folder+"AllFAMFlows_0831_orgToLocID.csv",true);
		int []orgToLocID = new int[orgLocIDCSV.rowCount]; 
		for(int i=0;i<orgToLocID.length;i++)
			orgToLocID[i] = Integer.parseInt(orgLocIDCSV.values[i][0]);
		
		int locCnt = csv.rowCount;
		
		
		// get the columns for data values
		int inIDCol = 1, relCol=2,famCol=9, startCol = 5,endCol=6;
		
		
		// One person at A, B and C, all kept, gives moves A to B and B to C. A new ID starts a new
		// person, and since curInID starts at -1 the first row always does.
		int curInID = -1, moveCnt=0,inCnt=0, tempInMoveCnt = 0,maxInMoveCnt=0;
		for (int i = 0; i<locCnt; i++)
		{
			int tempInID = Integer.parseInt(csv.values[i][inIDCol]);
			
			if(tempInID==curInID)
			{
				//same ID, now check shpID
				int preLocId = orgToLocID[i-1];
				int curLocID = orgToLocID[i];
				if(nyIDSet.contains(preLocId)&&nyIDSet.contains(curLocID))
				{
					moveCnt++;
					tempInMoveCnt++;
				}
				
			}
			else
			{
				//different ID
				inCnt++;
				if(tempInMoveCnt>maxInMoveCnt)maxInMoveCnt=tempInMoveCnt;
				tempInMoveCnt=0;
			}
			curInID=tempInID;
		}
		
		flowData = new int[moveCnt][3];
		unitFlowTable = new float[moveCnt][3];
		String [] colNames =  { "OID","DID", "StartDate", "EndDate", "Count", "FAM" };
		String [][] multiVarData = new String[moveCnt][colNames.length];

		// now go to the second pass and assign values
		curInID=-1; moveCnt=0;
		int []inIDs= new int[inCnt];
		int []inMoveCnt= new int[inCnt];
		// Two leading entries per person, plus room for the longest counted run of kept moves.
		indFlowIDs = new String[inCnt][maxInMoveCnt+2];
		
		for (int i = 0; i<inCnt; i++)
			Arrays.fill(indFlowIDs[i], "-1");
		
		
		inCnt=-1;
		for (int i = 0; i<locCnt; i++)
		{
			int tempInID = Integer.parseInt(csv.values[i][inIDCol]);
			
			if(tempInID==curInID)
			{
				//same ID, now check shpID
				int preLocId = orgToLocID[i-1];
				int curLocID = orgToLocID[i];
				if(nyIDSet.contains(preLocId)&&nyIDSet.contains(curLocID))
				{
					// Location IDs are looked up as integer text, so every kept location must be a
					// key of the shape ID hash.
					flowData[moveCnt][0] = unitShapeIDHash.get(""+preLocId).intValue();
					flowData[moveCnt][1] = unitShapeIDHash.get(""+curLocID).intValue();
					flowData[moveCnt][2] = 1;
					
					unitFlowTable[moveCnt][0] = 1;
					// Column 1 takes the end value of the earlier row and column 2 the start value
					// of the later row, both parsed as floats.
					unitFlowTable[moveCnt][1] = Float.parseFloat(csv.values[i-1][endCol]);
					unitFlowTable[moveCnt][2] = Float.parseFloat(csv.values[i][startCol]);
					
					multiVarData[moveCnt][0] = ""+preLocId;
					multiVarData[moveCnt][1] = ""+curLocID;
					multiVarData[moveCnt][2] = csv.values[i-1][endCol];
					multiVarData[moveCnt][3] = csv.values[i][startCol];
					multiVarData[moveCnt][4] = "1";
					multiVarData[moveCnt][5] = csv.values[i][famCol];
					
					indFlowIDs[inCnt][inMoveCnt[inCnt]+2] = ""+moveCnt;
					inMoveCnt[inCnt]++;
					moveCnt++;
				}
				
			}
			else
			{
				//different ID
				inCnt++;
				indFlowIDs[inCnt][0] = csv.values[i][relCol];
				indFlowIDs[inCnt][1] = csv.values[i][famCol];
				inIDs[inCnt] = tempInID;
			}
			curInID=tempInID;
		}
	
	}

	
	
	
	public Hashtable<String, Integer> getUnitShapeIDHash()
	{
		return unitShapeIDHash;
	}
	
	/**
	 * Checks the given columns of s against the shape IDs in h. r[1] counts file values missing
	 * from h, and r[0] counts IDs of h never seen, worked out on a clone so h is unchanged. With
	 * print set, unseen IDs produce a dialog; missing values always produce one.
	 */
	private int[] checkMatch(Hashtable<String, Integer> h, String[][] s, int rCnt, int [] cols, String refName, String fName, boolean print)
	{
		int[] r = new int[2];
		Hashtable<String, Integer> h_c = (Hashtable<String, Integer>) h.clone();
		for (int i = 0; i<rCnt; i++)
		{
			for (int j = 0; j<cols.length; j++)
			{
				String o_Id = s[i][cols[j]];

				Integer iId_o = (Integer) h.get(o_Id);
				if (iId_o == null)
				{
					System.out.println("Row (" + i + ")" + o_Id + " in " + fName + " does not exist in the " + refName);
					r[1]++;
				}
				else
				{
					h_c.remove(o_Id);
				}
			}
			
		}

		r[0] = h_c.size();
		if (r[0] > 0)
		{
			Set<String> v = h_c.keySet();
			Iterator<String> it = v.iterator();
			String ids = " ";
			int cnt = 0;
			while (it.hasNext())
			{
				String id = it.next();
				cnt++;
				// cnt is 1 for the first ID, so at most four IDs reach the warning text.
				if (cnt < 5) 
					ids = ids + id + ",";

				System.out.println("ID: " + id + " in " + refName + " does not exist in " + fName);
			}
			
			if (print) 
			{
				String w = "Warning:" + r[0] + " IDs in " + refName + " do(es) not exist in " + fName 
						+ " , including: " + ids;
				JOptionPane.showMessageDialog(this, w);
			}
		}
		
		if (r[1] > 0) 
		{
			String w = "Warning: One or more IDs in " + fName + " do(es) not exist in " + refName + " .";
			JOptionPane.showMessageDialog(this, w);
		}
		
		return r;
	}
	
	/**
	 * Builds the ID-to-index hash from the given columns of the first r rows. Each new value gets
	 * the next index in order of first appearance, so with one column and no duplicates the index
	 * equals the row number. Returns null on any duplicate or when nothing is found, and rebuilds
	 * shapeNames in every case.
	 */
	private Hashtable<String, Integer> makeShpIdHash(String[][] v, int r, int []cols, String name, boolean print)
	{
		int cnt = 0, duplicates = 0;
		String[] tempS = new String[r];
		Hashtable<String, Integer> h = new Hashtable<String, Integer>();
		for (int i = 0; i<r; i++)
		{
			for(int k=0;k<cols.length;k++)
			{
		
				if (h.containsKey(v[i][cols[k]]))
				{
					duplicates++;
					if (print) System.out.println("Duplicate IDs in: " + name + v[i][cols[k]]);
				}
				else 
				{
					h.put(v[i][cols[k]], cnt);
					tempS[cnt] = v[i][cols[k]];
					cnt++;
				}
			}
		}
		
		shapeNames = new String[cnt];
		System.arraycopy(tempS, 0, shapeNames, 0, cnt);
		

		if (duplicates > 0)
		{
			if (print) 
			{
				String m = " Error: " + name + " contains " + duplicates + "duplicated IDs.";
				JOptionPane.showMessageDialog(this, m);
			}
			return null;
		}
		else if (h.size() == 0)
		{
			if (print) 
			{
				String m = " Error: " + name + " contains " + "NO valid IDs.";
				JOptionPane.showMessageDialog(this, m);
			}
			
			return null;
		}
		else return h;
	}


	/**
	 * One-column form of the method above, for IDs already read into an array, with the same
	 * numbering and the same null results.
	 */
	private Hashtable<String, Integer> makeShpIdHash(String[] v, String name, boolean print)
	{
		int cnt = 0, duplicates = 0;
		String[] tempS = new String[v.length];
		Hashtable<String, Integer> h = new Hashtable<String, Integer>();
		for (int i = 0; i<v.length; i++)
		{
			if (h.containsKey(v[i]))
			{
				duplicates++;
				if (print) System.out.println("Duplicate IDs in: " + name + v[i]);
			}
			else 
			{
				h.put(v[i], cnt);
				tempS[cnt] = v[i];
				cnt++;
			}
		}
		
		shapeNames = new String[cnt];
		System.arraycopy(tempS, 0, shapeNames, 0, cnt);

		if (duplicates > 0)
		{
			if (print) 
			{
				String m = " Error: " + name + " contains " + duplicates + "duplicated IDs.";
				JOptionPane.showMessageDialog(this, m);
			}
			return null;
		}
		else if (h.size() == 0)
		{
			if (print) 
			{
				String m = " Error: " + name + " contains " + "NO valid IDs.";
				JOptionPane.showMessageDialog(this, m);
			}
			
			return null;
		}
		else return h;
	}
	
	
	/**
	 * Fills weights[AREA] and weights[POP] from the fields chosen in the weight dialog, using 1.0
	 * for every unit when no usable field was chosen. hasArea and hasPop record which fields were
	 * found.
	 */
	private void setWeightsAndFocus ()
	{
		if (shpCSV != null)
		{
			int locCnt = shpCSV.rowCount;
			
			weights = new float[WTCNT][locCnt];
			
			if (idxArea != -1)
			{
				for (int i = 0; i<locCnt; i++)
					weights[AREA][i] = Float.parseFloat(shpCSV.values[i][idxArea]);
				hasArea = true;
			}
			else
			{
				for (int i = 0; i<locCnt; i++)
					weights[AREA][i] = (float) 1.0;
				hasArea = false;
			}
				
			if (idxPOP != -1)
			{
				// Population values are truncated to whole numbers, so "12.7" becomes 12.0, while
				// area values keep their fractions.
				for (int i = 0; i<locCnt; i++)
					weights[POP][i] = (int) Float.parseFloat(shpCSV.values[i][idxPOP]);
				hasPop = true;
			}
			else
			{
				for (int i = 0; i<locCnt; i++)
					weights[POP][i] = (float) 1.0;
				hasPop = false;
			}
		}
		else
		{
			try
			{
				// dBase path: only Double, Integer and Long fields are read. Any other type falls
				// back to 1.0 and clears the matching flag.
				dBaseReader = new DbaseFileReader( shpFiles, true, Charset.forName("ISO-8859-1") );
				dBaseHeader = dBaseReader.getHeader();
				int locCnt = dBaseHeader.getNumRecords();

				weights = new float[WTCNT][locCnt];

				int recordNum = 0;
				if (idxArea != -1)
				{	
					hasArea = true;
					recordNum = 0;
					if (dBaseHeader.getFieldClass(idxArea).equals(Double.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[AREA][recordNum] = ((Double) dBaseReader.readField( idxArea )).floatValue();
							recordNum++;
						}	
					}
					else if (dBaseHeader.getFieldClass(idxArea).equals(Integer.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[AREA][recordNum] = ((Integer) dBaseReader.readField( idxArea )).floatValue();
							recordNum++;
						}	
					}
					else if (dBaseHeader.getFieldClass(idxArea).equals(Long.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[AREA][recordNum] = ((Long) dBaseReader.readField( idxArea )).floatValue();
							recordNum++;
						}	
					}
					else
					{
						for (int i = 0; i<locCnt; i++)
							weights[AREA][i] = (float) 1.0;
						hasArea = false;
					}
				}
				else 
				{
					for (int i = 0; i<locCnt; i++)
						weights[AREA][i] = (float) 1.0;
					hasArea = false;
				}
				
				
				// Reading the area consumed the records, so the reader is reopened before the
				// population field is read.
				dBaseReader.close();
				dBaseReader = new DbaseFileReader( shpFiles, true, Charset.forName("ISO-8859-1") );
				dBaseHeader = dBaseReader.getHeader();
				
				if (idxPOP != -1)
				{
					hasPop = true;
					recordNum = 0;
					if (dBaseHeader.getFieldClass(idxPOP).equals(Double.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[POP][recordNum] = ((Double) dBaseReader.readField( idxPOP )).floatValue();
							recordNum++;
						}	
					}
					else if (dBaseHeader.getFieldClass(idxPOP).equals(Integer.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[POP][recordNum] = ((Integer) dBaseReader.readField( idxPOP )).floatValue();
							recordNum++;
						}	
					}
					else if (dBaseHeader.getFieldClass(idxPOP).equals(Long.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[POP][recordNum] = ((Long) dBaseReader.readField( idxPOP )).floatValue();
							recordNum++;
						}	
					}
					else
					{
						for (int i = 0; i<locCnt; i++)
							weights[POP][i] = (float) 1.0;
						hasPop = false;
					}
				}
				else
				{
					for (int i = 0; i<locCnt; i++)
						weights[POP][i] = (float) 1.0;
					hasPop = false;
				}
				dBaseReader.close();
				
			}		

			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}
	/**
	 * Shows the modal area and population dialog with each combo preselected from the given index.
	 * Entry 0 means no field, and entry i + 1 stands for attNames[i], so an index of -1 preselects
	 * entry 0. Each selection updates idxArea or idxPOP at once, and the call returns after Done.
	 */
	private void loadWtSetDialog(int initialAreaIdx, int initialPopIdx)
	{
		// Add existing fields
		String[] attListArea = new String[attNames.length+1];
		attListArea[0] = "No Area"; 
		System.arraycopy(attNames, 0, attListArea, 1, attNames.length);
		areaComboBox = new JComboBox(attListArea);
		areaComboBox.setSelectedIndex(initialAreaIdx + 1);
		areaComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (areaComboBox.getSelectedIndex() < 0)
					return;
		
				if (areaComboBox.getSelectedIndex() == 0)
				{
					idxArea = -1; // No Area field was selected.
				}
				else
					idxArea = areaComboBox.getSelectedIndex() - 1;
			}
		});



		String[] attListPop = new String[attNames.length+1];
		attListPop[0] = "No Population";
		System.arraycopy(attNames, 0, attListPop, 1, attNames.length);
		popComboBox = new JComboBox(attListPop);
		popComboBox.setSelectedIndex(initialPopIdx + 1);
		popComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (popComboBox.getSelectedIndex() < 0)
					return;
				if (popComboBox.getSelectedIndex() == 0)
				{
					idxPOP = -1;

				}
				else
					idxPOP = popComboBox.getSelectedIndex()-1;


			}
		});

		// The drop-downs show at most five rows before scrolling.
		if (attListArea.length <= 5) 
		{
			areaComboBox.setMaximumRowCount(attListArea.length);
			popComboBox.setMaximumRowCount(attListPop.length);
		}
		else
		{
			areaComboBox.setMaximumRowCount(5);
			popComboBox.setMaximumRowCount(5);
		}

		setWtButton.setText(" Done! ");
		JPanel attPanel = new JPanel();
		attPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();	
		c.gridx = 0; c.gridy = 0; 
		c.insets = new Insets(10, 20, 5, 20); c.weightx = 0.25; c.weighty = 0.2;  c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.LINE_START;
		JLabel area = new JLabel("Select a Field as the AREA:     "); area.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		attPanel.add(area, c);
		c.gridy = 1; c.gridheight = 5; c.weightx = 0.25; c.weighty = 0.2;  c.fill = GridBagConstraints.BOTH; 
		c.insets = new Insets(0, 20, 0, 10);
		attPanel.add(areaComboBox, c);
		
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 0; c.weightx = 0.25; c.weighty = 0.2; 
		c.insets = new Insets(10, 10, 5, 10);
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.LINE_START;
		JLabel pop = new JLabel("Select a Field as the POPULATION: "); pop.setFont(new Font("Tahoma", Font.PLAIN, 11));
		attPanel.add(pop, c);
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 1; c.gridheight = 5; c.weightx = 0.25; c.weighty = 0.2;  c.fill = GridBagConstraints.BOTH; 
		c.insets = new Insets(0, 10, 0, 20);
		attPanel.add(popComboBox, c);
		
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 10; c.ipadx = 100; c.weighty = 0.2;  c.weightx = 0.5;
		c.gridwidth = 2; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE; c.insets = new Insets(10, 0, 5, 10); 
		attPanel.add(setWtButton, c);

		attDialog.setLayout(new BorderLayout());
		attDialog.add(attPanel, BorderLayout.CENTER);

		if (fileDialog != null && fileDialog.isVisible())
			attDialog.setBounds(fileDialog.getX()+450 , fileDialog.getY()+200, 400, 120);

		attDialog.setVisible(true);
	}

	/**
	 * Shows the modal ID dialog with initialIdx preselected. Choosing an entry sets idCol at once,
	 * and Done sets it again by name, or to 0 when nothing is chosen, then hides the dialog so
	 * loadData can read that column.
	 */
	private void loadIDSetDialog(int initialIdx) {
		String[] attListID = null;

		attListID = new String[attNames.length];
		System.arraycopy(attNames, 0, attListID, 0, attNames.length);

		idComboBox = new JComboBox(attListID);

		idComboBox.setSelectedIndex(initialIdx);

		idComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (idComboBox.getSelectedIndex() < 0)
					return;
				idCol = idComboBox.getSelectedIndex();
			}
		});
		if (attListID.length <= 5)
			idComboBox.setMaximumRowCount(attListID.length);
		else
			idComboBox.setMaximumRowCount(5);

		setIDButton.setText(" Done! ");

		setIDButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (idComboBox.getSelectedIndex() >= 0) {
					String selectedID = (String) idComboBox.getSelectedItem();
					for (int i = 0; i < attNames.length; i++) {
						if (selectedID != null)
							if (selectedID.equals(attNames[i])) {
								idCol = i;
								break;
							}
					}

				} else {
					idCol = 0; // use RowID instead
				}
				idDialog.setVisible(false);
			}
		});
		// =============GUI elements===================
		JPanel attPanel = new JPanel();
		attPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 20, 5, 20);
		c.weightx = 0.25;
		c.weighty = 0.2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		JLabel area = new JLabel("Select a Field as the ID:     ");
		area.setFont(new Font("Tahoma", Font.PLAIN, 11));
		attPanel.add(area, c);
		c.gridy = 1;
		c.gridheight = 5;
		c.weightx = 0.25;
		c.weighty = 0.2;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 20, 0, 10);
		attPanel.add(idComboBox, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 10;
		c.ipadx = 100;
		c.weighty = 0.2;
		c.weightx = 0.5;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 0, 5, 10);
		attPanel.add(setIDButton, c);

		idDialog.setLayout(new BorderLayout());
		idDialog.add(attPanel, BorderLayout.CENTER);
		if (fileDialog != null && fileDialog.isVisible())
			idDialog.setBounds(fileDialog.getX() + 450, fileDialog.getY() + 200, 400, 120);
		idDialog.setVisible(true);
	}

	/**
	 * Enables Remove File only while a list entry is selected, and ignores events sent while the
	 * selection is still adjusting.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting() == false) {

			if (multiFNamesList.getSelectedIndex() == -1) {
				// No file is selected
				removeFileButton.setEnabled(false);

			} else {
				// A file is selected, enable the remove button.
				removeFileButton.setEnabled(true);

			}
		}
	}

	/**
	 * The constructor returns only after the file dialog closes. A completed load has added the
	 * confirming close listener, so the frame then ignores the close button and leaves closing to
	 * it; otherwise closing exits.
	 */
	public static void main(final String[] args) {
		final FamilyTreeInteractionAnalysis_MV test = new FamilyTreeInteractionAnalysis_MV();
		test.setDefaultCloseOperation(test.closeListenerAdded ? JFrame.DO_NOTHING_ON_CLOSE : JFrame.EXIT_ON_CLOSE);
		test.setSize(1180, 910);
		test.invalidate();
		test.setVisible(true);

	}

	/**
	 * Returns the region flow layer's entries, not the unit flow layer's.
	 */
	public DataInstancesToDataEntries getInstancesToEntriesFlw() {
		return instancesToEntrieses[REGFLOWLAYER];
	}

	public DataInstancesToDataEntries getInstancesToEntries(int level) {
		return instancesToEntrieses[level];
	}

	public void setMvConfigurePanel(JPanel p, int indx) {
		mvConfigurePanels[indx] = p;
	}

	public JPanel getMvConfigurePanel(int indx) {
		return mvConfigurePanels[indx];
	}

	public void setFlwSOMConfigurePanel(JPanel sOMConfigurePanel, int l) {
		somConfigurePanels[l] = sOMConfigurePanel;
	}

	public JPanel getSOMConfigurePanel(int l) {
		return somConfigurePanels[l];
	}

	public void setSomumat(SomUmat somumat, int indx) {
		somumats[indx] = somumat;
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
		return matrixFrame;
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
	 * Returns the univariate flag of the region flow layer only.
	 */
	public boolean getUnivariate() {
		return univariates[REGFLOWLAYER];
	}

	/** Gets the name of the shape file */
	public String getShapeFileName() {
		// Drops the folder and a four-character extension, so "data/counties.shp" gives
		// "counties".
		return shapefilename.substring(shapefilename.lastIndexOf(File.separator) + 1, shapefilename.length() - 4);
	}

	public boolean isMVDisplayed() {
		return MVDisplayed;
	}

	public void setMVDisplayed(boolean mVDisplayed) {
		MVDisplayed = mVDisplayed;
	}

	/** Allows a shape file to be loaded */
	public class LoadAction extends AbstractAction {

		/**
		 * The Constructor
		 * 
		 * @param text
		 *            The menu or button text
		 * @param icon
		 *            The icon
		 * @param desc
		 *            The Short Description
		 * @param mnemonic
		 *            The Mnemonic
		 */
		public LoadAction(final String text, final ImageIcon icon, final String desc, final Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		/**
		 * Loads the files, closes the file dialog or exits, depending on the button
		 */
		public void actionPerformed(final ActionEvent e) {
			if (e.getSource() == okButton) {
				// On reconfigure, loadFile clears the previous load's data and dialogs once its
				// checks pass. resetIdDialog also sets idCol to -1.
				loadFile();
				// loadFile only starts the loader thread, so fileloaded is usually still false
				// here. After a reconfiguration the views are then shown by reloadDataDialog once
				// run() hides the dialog; on the first load the constructor shows them.
				if (reconfigure) {
					if (!fileloaded) // open multi file dialog File Cancel hit
						return;
					startInteractionAnalysis_MV();
					validate();
				}
			} else if (e.getSource() == cancelButton) { //close file dialog only
				fileDialog.setVisible(false);
			} else if (e.getSource() == exitButton) { //close the program
				// closeProject exits on yes and returns false on no. A declined first load ends
				// here, while a declined reconfiguration just closes the dialog and keeps the
				// current project.
				if (!closeProject() && reconfigure == false)
					return;
				if (reconfigure == false) {
					System.out.println("Program terminated. ");
					System.exit(0);
				} else {
					fileDialog.setVisible(false);
				}
			}
		}
	}

	/**
	 * Gives a reconfiguration a fresh weight dialog, combos and indexes. attNames stays cleared
	 * until loadData reads the new fields.
	 */
	private void resetWeightDialog() {
		pop_area = new String[2];
		areaComboBox = new JComboBox();
		popComboBox = new JComboBox();
		attDialog = new JDialog(this, "Identify Population and Area Attributes (Optional)", true);
		idxPOP = -1;// att_col idx for pop att
		idxArea = -1;// att_col idx for area att
		attNames = null;

	}

	/**
	 * Gives a reconfiguration a fresh ID dialog. idCol stays -1 until the ID dialog sets a column.
	 */
	private void resetIdDialog() {
		idDialog = new JDialog(this, "Identify IDs for Your Spatial Objects", true);

		idCol = -1;

		attNames = null;
	}

	public void SetPCPColors(int target, Color[] clrs) {

	}

	/**
	 * Loader thread body, started by loadFile after loadData and the weight dialog. It counts
	 * regions, passes the data to the map controller, recreates and fills every per-layer
	 * component and builds the GUI around them. Finally it hides the progress and file dialogs,
	 * which lets the waiting constructor or reloadDataDialog continue.
	 */
	public void run() { // a separate thread
		regNum = new int[regResults[0].length];

		// count the distinct region IDs at each level
		if (!unitAsRegions) {
			// regNum[j] is the number of distinct IDs in column j; a column {0, 0, 1, 2} gives 3.
			for (int j = 0; j < regResults[0].length; j++) {
				@SuppressWarnings("unchecked")
				Hashtable<Integer, Integer> regIDHash = new Hashtable(regResults.length, (float) 0.75);
				int order = 0;
				for (int i = 0; i < regResults.length; i++) {
					if (regIDHash.containsKey(regResults[i][j])) {
					} else {
						regIDHash.put(new Integer((int) regResults[i][j]), new Integer(order++));
					}
				}
				regNum[j] = regIDHash.size();
			}
		} else {
			regNum[regNum.length - 1] = regNum.length;
		}


		
		// The controller receives regions, counts, moves, shapes and weights. The flow pairs,
		// measure matrices and aggregated data used below are read back from it.
		familyTreeMapControl.setData(regResults, regNum, flowData, shps, weights, null, this);
		familyTreeMapControl.setDefaultMVDataPaths(multiFNames);

		if (noFlwMVdata == false) {
			familyTreeMapControl.automaticMVDataload(regNum);
			mvFlowAggreTable = familyTreeMapControl.getMVAggreFlowData();
			flwVarnames = familyTreeMapControl.getVarNames();
			varNames[REGFLOWLAYER] = familyTreeMapControl.getVarNames();
		}

		// **********Setting default Values for cms, uvClssfi, pcps, mvData,
		// somumats, somvises, and measureSels (attNames)**********
		for (int i = 0; i < fTypes.length; i++) {
			// Every per-layer component is created anew, so nothing from a previous load stays
			// attached. initGUI and setConnections below wire these new instances.
			cms[i] = new CoordinationManagerGUI();
			mvDataInstanceses[i] = null; // will be set later
			instancesToEntrieses[i] = new DataInstancesToDataEntries();
			instancesToEntrieses[i].enableAggregate(true);
			somumats[i] = new SomUmat();
			somvises[i] = new SomVis();
			pcps[i] = new HDClusterViewer_New();
			selVariableses[i] = new DataPreprocessing();
			graphMeasureSels[i] = null;
			uvclassifications[i] = new ClassificationUI();
			// The same code that classificationUV pairs with Quantile, the method preselected in
			// the method combos.
			uvclassifications[i].setClassificationMethod(22222);
			uvclassifications[i].setTune(uvClors[uvClorsIndx[i]]);
			configurePanels[i] = new JPanel(new GridLayout());
			mvConfigurePanels[i] = new JPanel(new GridLayout(1, 1));
			somConfigurePanels[i] = new JPanel(new GridLayout(1, 2));
			controlPanels[i] = new JPanel(new FlowLayout());

		}

		// Rebuilding from the named fields, which hold null, clears all weights and normalizers,
		// so the set*MVdata calls below start from defaults of 0 and 1.
		wt_AllVar = new float[][] { wt_unitFlwVar, wt_FlwVar, wt_UnitVar, wt_RegVar };
		nmlzer_AllVar = new int[][] { nmlzer_unitFlwVar, nmlzer_FlwVar, nmlzer_UnitVar, nmlzer_RegVar };

		// ********************Setting Flow-Level MultiVariate Data*****************
		setUnitFlowLevelMVdata(regNum[regResults[0].length - 1], familyTreeMapControl.getUnitOrgDestPair(), unitFlowTable, familyTreeMapControl.familyTreeMap.getUnitMeasureMatrix(), familyTreeMapControl.curMeasureName);
		setRegFlowLevelMVdata(regNum[regResults[0].length - 1], familyTreeMapControl.getOrgDestPair(), mvFlowAggreTable, familyTreeMapControl.familyTreeMap.getRegionMeasureMatrix(), familyTreeMapControl.curMeasureName);

		// Builds the unit and region attribute data sets from the attribute file; shps and
		// regResults must already be set.
		setUnitAndRegLevelShpAttribuates(regNum);

		// ** ** ** Construct measuretables at all layers

		for (int i = 0; i < fTypes.length; i++) {
			measureTables[fTypes[i]] = new FamilyTreeMeasureTable(this, fTypes[i]);
			measureTables[fTypes[i]].setDataValues();
		}

		measureTables[TRAJECTORY] = new FamilyTreeMeasureTable(this, TRAJECTORY);
		measureTables[TRAJECTORY].setDataValues();

		initGUI();
		setConnections();
		// ** ** ** Remove the data entries from the MV configure panels at all layers
		for (int i = 0; i < fTypes.length; i++) {
			// No entries panel stays in a configure panel until variableSelected adds one for a
			// chosen selection.
			getMvConfigurePanel(fTypes[i]).remove(getInstancesToEntries(fTypes[i]));

		}

		// ** ** ** Initialize panels at all layers
		for (int i = 0; i < fTypes.length; i++) {
			getSOMConfigurePanel(fTypes[i]).remove(getSomumat(fTypes[i]));
			getSOMConfigurePanel(fTypes[i]).setVisible(false);

			if (noFlwMVdata == false) {
				getMvConfigurePanel(fTypes[i]).setVisible(true);

				// Applies the default univariate selection per layer: the measure for region
				// flows, unitFlow for unit flows, and population with the area normalizer for
				// units and regions when both fields exist.
				setInitialUV(fTypes[i]);
			} else {
				getMvConfigurePanel(fTypes[i]).setVisible(false);

			}
		}

		progressBar.setIndeterminate(false);
		progressBar.setValue(100);
		progressDlg.setVisible(false);

		fileloaded = true;
		// Hiding the modal file dialog ends the wait in the constructor or in reloadDataDialog.
		fileDialog.setVisible(false);
		// A fresh thread object for the next load, since a Thread can only be started once.
		t = new Thread(this);
	}

}
