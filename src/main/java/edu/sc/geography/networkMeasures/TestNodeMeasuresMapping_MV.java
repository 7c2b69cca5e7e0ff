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

public class TestNodeMeasuresMapping_MV extends JFrame implements
		ListSelectionListener, Runnable {

	static int DEFAULTCLASSES = 9;

	public boolean unitAsRegions;

	public RegionExplorer_MV flowMapControl = new RegionExplorer_MV();
	public Map map;
	/**
	 * This receives this frame while fields declared further down are still at their defaults and
	 * before the constructor body has run.
	 */
	public OrderedMeasureMatrix measureMatrix = new OrderedMeasureMatrix(this);
	/**
	 * These are the row indices used by every three-element per-layer array in this class: flow,
	 * unit, then region.
	 */
	public static int FLOWLAYER = 0, UNITLAYER = 1, REGLAYER = 2;
	static int[] fTypes = { FLOWLAYER, UNITLAYER, REGLAYER };

	/**
	 * The thread is only created here. Nothing in this code starts it.
	 */
	Thread t = new Thread(this);

	protected JDialog progressDlg;
	protected JProgressBar progressBar = new JProgressBar(0, 100);
	protected JLabel progressLabel = new JLabel();
	boolean fileloaded = false;// after project loaded
	// coordination manager
	private CoordinationManagerGUI[] cms = { new CoordinationManagerGUI(),
			new CoordinationManagerGUI(), new CoordinationManagerGUI() };

	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[3];

	private DataInstancesToDataEntries[] instancesToEntrieses = {
			new DataInstancesToDataEntries(), new DataInstancesToDataEntries(),
			new DataInstancesToDataEntries() };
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
	 * Each table gets this frame plus its layer index. This runs before the later fields and the
	 * constructor body are initialized.
	 */
	private edu.sc.geography.networkMeasures.MeasureTable[] measureTables = {
			new MeasureTable(this, FLOWLAYER),
			new MeasureTable(this, UNITLAYER),
			new MeasureTable(this, REGLAYER)};

	private JPanel[] configurePanels = { new JPanel(new GridLayout()),
			new JPanel(new GridLayout()), new JPanel(new GridLayout()) };

	private JPanel[] mvConfigurePanels = { new JPanel(new GridLayout(1, 1)),
			new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1)) };

	private JPanel[] somConfigurePanels = { new JPanel(new GridLayout(1, 2)),
			new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2)) };

	public JInternalFrame controlFrame = new JInternalFrame();
	public JInternalFrame somFrame = new JInternalFrame();
	public JInternalFrame mapFrame = new JInternalFrame();
	public JInternalFrame pcpFrame = new JInternalFrame();
	public JInternalFrame matrixFrame = new JInternalFrame();
	public JInternalFrame tableFrame = new JInternalFrame();
	public JInternalFrame uvBrksFrame = new JInternalFrame();
	public JInternalFrame uvClrsFrame = new JInternalFrame();

	private JPanel[] controlPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };
	private JPanel[] brksOfClassesPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };
	private JPanel[] clrsOfClassesPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };

	private JTabbedPane somTabbedPane;
	private JTabbedPane pcpTabbedPane;
	private JTabbedPane controlTabbedPane;
	private JTabbedPane tableTabbedPane;
	private JTabbedPane brksOfClassesTabbedPane;
	private JTabbedPane clrsOfClassesTabbedPane;
	private JDesktopPane desktop;

	protected Action loadAction = new LoadAction("Load project", null,
			"Load project files", new Integer(KeyEvent.VK_L));

	// File Chooser and file names
	private JButton shapeButton = new JButton("Open");
	private JButton flowButton = new JButton("Open");
	private JButton regButton = new JButton("Open");
	private JButton addFileButton = new JButton("Add File");
	/**
	 * The three buttons share one action, so LoadAction must tell them apart by event source.
	 */
	private JButton okButton = new JButton(loadAction);
	private JButton cancelButton = new JButton(loadAction);
	private JButton exitButton = new JButton(loadAction);
	private JButton projectButton = new JButton("Open");

	private String shapefilename = null;
	private String flowfilename = null;
	private String regfilename = null;
	private String flowMultiVfilename = null;
	private String flowMultiVfilepath = null;
	private String shapefilepath = null;
	private String flowfilepath = null;
	private String regfilepath = null;
	private File fileFlow = null;
	private File fileReg = null;
	private File fileShp = null;
	private File fileProject = null;
	private File fileShpCSV = null;
	private File fileShpDbf = null;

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
	private boolean reconfigure = false;// true once project is changed.
	private boolean MVDisplayed;
	private static final long serialVersionUID = 1200842283484994337L;
	private static final int nOfUnAggregatableVsinSHP = 0;

	// These are for area (unit) and outflow area (region)
	public static int AREA = 0;
	// These are for outflow area (region)
	public static int POP = 1;
	public static int WTCNT = 2;

	private Shape[] shps = null;
	private int[][] regResults = null;
	private float[][] flowTable = null;
	protected float[][] weights = null;

	protected float[][] mvFlowAggreTable = null;// orginal flow by region, with
												// separate flows
	protected float[][] ttAggreTable = null;
	protected float[][] unitAttTable = null;

	private String[] flwVarnames = null;
	private String[] nonGraphtAttNames = null;
	/**
	 * The entries hold the field values at initialization time, which are all null. Assigning
	 * flwVarnames or nonGraphtAttNames later does not change this array, so it must be refilled
	 * directly.
	 */
	private String[][] varNames = { flwVarnames, nonGraphtAttNames,
			nonGraphtAttNames };
	private float[][][] regMetadata = null;
	private float[][] unitNonGraphAttTable = null;

	private float[][] regNonGraphAttTableFullCurr = null;
	private float[][][] regNonGraphAttTableFull = null;

	public int[] regNum;

	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * The dialog is modal, so making it visible blocks the caller until it is hidden.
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

	private boolean univariateFlw = false;
	private boolean univariateUnit = false;
	private boolean univariateReg = false;
	/**
	 * The entries are copies of the three booleans, all false here. Later assignments to
	 * univariateFlw, univariateUnit or univariateReg do not reach this array.
	 */
	private boolean[] univariates = { univariateFlw, univariateUnit,
			univariateReg };

	public static String defaultProjectName = "cvstampusc";
	/**
	 * If find returns null, the string concatenation below produces paths beginning with "null".
	 * The constructor sets the chooser directory only when this value is non-null.
	 */
	String cvsdatafolder = findDataFolder.find(defaultProjectName);
	String folderName = cvsdatafolder + "migrationdata/TransformedToList/";
	String aggregatedMVPath = folderName
			+ "multivariate_migration_aggregated_percentage_all.csv";

	private String[] multiFNames = null;

	private String[] selectedFlwVarNames = null;
	private String[] selectedIUnitVarNames = null;
	private String[] selectedRegVarNames = null;
	/**
	 * The entries are copies of the three field values, all null at initialization. Reassigning a
	 * selected*VarNames field does not update this array.
	 */
	private String[][] selectedVarNames = { selectedFlwVarNames,
			selectedIUnitVarNames, selectedRegVarNames };

	private int[][] selVarIndex = new int[3][];

	String regName = folderName + "alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";

	private String projectfilename = folderName + "test.pro";

	private String projectfilepath = folderName;

	private String loadedProject = "";

	private boolean processOriginalMV = true;

	private boolean projectLoaded = false;

	private ReadCSVFile shpCSV;

	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String, Integer>();

	public String[] shapeNames = null;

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

	protected Action wtAction = new WeigtingAction("Set Weights", null,
			"Set Population and Area Fields", new Integer(KeyEvent.VK_W));
	/**
	 * The set and cancel buttons share this action. Only a click from setWtButton hides the dialog
	 * and applies the weights.
	 */
	JButton setWtButton = new JButton(wtAction);
	JButton cancelWtButton = new JButton(wtAction);
	JButton setIDButton = new JButton();

	// UMAT map variables
	Layer unitLayer;
	Layer regLayer;

	private boolean[] mvTrained = new boolean[3];

	int[][] mvForMeasureSels = new int[3][];
	int[][] graphMeasureSels = new int[3][];

	// Univariate Classification
	private int[] uvClors = new int[] { ClassificationUI.GREEN,
			ClassificationUI.RED, ClassificationUI.REDBLUE,
			ClassificationUI.BLUE };

	String[] tunesUV = new String[] { "Red-blue", "Red", "Green", "Blue" };
	JComboBox[] clrsUV = { new JComboBox(tunesUV), new JComboBox(tunesUV),
			new JComboBox(tunesUV) };// default = red/blue

	private int[] uvClorsIndx = { 0, 2, 2 };

	// record old values,
	double[][] breaksO = new double[3][DEFAULTCLASSES]; // 3 rows, one col per class
	JTextField[][] breaksTextField = new JTextField[3][DEFAULTCLASSES];
	JTextField[] nOfClassesTextField = new JTextField[3];
	JLabel[][] breaksJLabel = new JLabel[3][DEFAULTCLASSES];

	int[] classificationUV = new int[] { -1, 11111, 22222, 3333, 4444 };

	String[] methods = { "Manual", "Natural Breaks", "Quantile",
			"Equal Break", "Equal Class" };
	JComboBox[] methodSelection = { new JComboBox(methods),
			new JComboBox(methods), new JComboBox(methods) };
	JButton[] submitButton = { new JButton("Submit"), new JButton("Submit"),
			new JButton("Submit") };
	JButton[] resetButton = { new JButton("Reset"), new JButton("Reset"),
			new JButton("Reset") };

	private ShapeFile shpF;

	// Field weights and normalizers
	private float[] wt_FlwVar;
	private float[] wt_UnitVar;
	private float[] wt_RegVar;
	private int[] nmlzer_FlwVar;
	private int[] nmlzer_UnitVar;
	private int[] nmlzer_RegVar;
	/**
	 * This holds the three weight fields as they are now, all null. Arrays assigned to wt_FlwVar
	 * and the others afterwards must also be stored here.
	 */
	private float[][] wt_AllVar = new float[][] { wt_FlwVar, wt_UnitVar,
			wt_RegVar };
	/**
	 * This holds the three normalizer fields as they are now, all null. It is not linked to later
	 * assignments of nmlzer_FlwVar and the others.
	 */
	private int[][] nmlzer_AllVar = new int[][] { nmlzer_FlwVar,
			nmlzer_UnitVar, nmlzer_RegVar };

	/*
	 * Constructor
	 */
	public TestNodeMeasuresMapping_MV() {
		if (cvsdatafolder != null)
			fileChooser.setCurrentDirectory(new File(cvsdatafolder));

		// Interaction analysis starts only if loading leaves fileloaded set to true.
		loadDataDialog();

		if (fileloaded) {
			// The flag is cleared so that any later load has to set it again before analysis
			// restarts.
			fileloaded = false;// for later use
			startInteractionAnalysis_MV();
		}

	}

	// start ineraction analysis, initialize control window,
	// bring up spatial frame.
	public void startInteractionAnalysis_MV() {

		// Only the map and control views start visible. The SOM and PCP frames stay hidden until
		// multivariate display is turned on.
		getMapFrame().setVisible(true);
		getSomFrame().setVisible(false);
		getPcpFrame().setVisible(false);
		this.setMVDisplayed(false);
		// Each frame is packed before it is shown so its size comes from its contents.
		getControlFrame().pack();
		getControlFrame().validate();
		getControlFrame().setVisible(true);
		getDataFrame().pack();
		getDataFrame().validate();
		getDataFrame().setVisible(false);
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

		boolean result = false;
		int answer = -1;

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
				// Any extension is replaced with .pro, for example "/data/study.txt" becomes
				// "/data/study.pro", and "/data/study" becomes "/data/study.pro".
				int idx = filename.lastIndexOf('.');

				if (idx == -1) {
					filename += ".pro";
				} else {
					filename = filename.substring(0, idx) + ".pro";
				}

				// Write data into project file

				String[] colnames = new String[3];
				// The row labels are always "0" to "9", whatever the number of rows in
				// projectFiles.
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

				String[][] projectFiles = new String[length][2];

				projectFiles[0][0] = shapefilename;
				projectFiles[1][0] = flowfilename;
				projectFiles[2][0] = regfilename;
				// The literal "null" is written when the area or population field was not chosen.
				projectFiles[3][0] = "null";
				projectFiles[4][0] = "null";

				if (idxArea >= 0) {
					projectFiles[3][0] = attNames[idxArea];
				}
				if (idxPOP >= 0) {
					projectFiles[4][0] = attNames[idxPOP];
				}

				// Column 1 lists the multivariate file names without their directories, padded
				// with "null". If multiFNames is null, column 1 keeps Java nulls.
				if (multiFNames != null)// multiple files
				{
					// Fill the multivariate column with "null" first

					for (int j = 0; j < projectFiles.length; j++) {
						projectFiles[j][1] = "null";
					}

					for (int i = 0; i < multiFNames.length; i++) {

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

				// After a save, processOriginalMV is true only if the project had changed.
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
			// Events from any other source, including cancelWtButton, do nothing here.
			if (e.getSource() == setWtButton) {
				attDialog.setVisible(false);
				setWeightsAndFocus();

			}

		}
	}
}
