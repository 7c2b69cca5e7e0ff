package edu.sc.geography.mvflowmapping;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.DataEvent;
import edu.sc.geography.data.DataListener;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.dimension.MatrixEvent;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.dimension.hypertree.SubspaceChooserEvent;
import edu.sc.geography.dimension.hypertree.SubspaceChooserListener;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.migrationAnalysis.ProcessMultivariateFlow;
import edu.sc.geography.networkMeasures.NodeMeasureSI;
import edu.sc.geography.networkMeasures.NodeMeasureSI_GiniIndex;
import edu.sc.geography.somregion.RegionExplorer_MV;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SystemOutput;
import edu.sc.geography.util.findDataFolder;
import edu.sc.geography.vis.hd.HDClusterViewer_New;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

/**
 * Main frame shared by the multivariate flow-mapping programs (TestInteractionAnalysis_MV,
 * edu.ui.somgraph.TestInteractionAnalysis_SOMGraph and
 * migrationAnalysis.ArrowGraph.TestArrowGraph_MV), built as networkMeasures.TestNodeMeasuresMapping_MV
 * is: the load dialog (project, shapefile with its .csv or .dbf attributes, flows, regions,
 * multivariate flow files), the ID and weight dialogs, and a desktop of views (configuration, flow
 * map, SOM, PCP, matrix, table) for the flow, unit and region layers, linked through
 * CoordinationManagerGUI. Each program holds its own explorer, measure matrix and tables and lets
 * this class reach them through the abstract methods at the end.
 */
@SuppressWarnings("serial")
public abstract class InteractionAnalysisFrame extends JFrame implements
		ListSelectionListener, Runnable {

	static int DEFAULTCLASSES = 9;

	/**
	 * Row indices of every per-layer array: flow, unit, then region. TRAJECTORY only names a
	 * fourth table.
	 */
	public static int FLOWLAYER = 0, UNITLAYER = 1, REGLAYER = 2, TRAJECTORY = 3;
	static int[] fTypes = { FLOWLAYER, UNITLAYER, REGLAYER };

	// rows of weights: area and population of each unit
	public static int AREA = 0, POP = 1, WTCNT = 2;

	static int ANIMATIONSTEPS = 10;

	public Map map;
	public boolean unitAsRegions;
	public boolean hasArea = true; // default = true
	public boolean hasPop = true; // default = true
	public boolean noFlwMVdata = false; // true when there is no flow MV data
	// the IDs of the units, in shape order
	public String[] shapeNames = null;
	// trajectory table: col 0 ID, col 1 family, the others the IDs of the flows passed
	public ReadCSVFile trjCSV;

	// whether the program offers the trajectory file and table
	private boolean withTrajectory;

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
	private DataPreprocessing[] selVariableses = { new DataPreprocessing(),
			new DataPreprocessing(), new DataPreprocessing() };

	private JPanel[] configurePanels = { new JPanel(new GridLayout()),
			new JPanel(new GridLayout()), new JPanel(new GridLayout()) };
	private JPanel[] mvConfigurePanels = { new JPanel(new GridLayout(1, 1)),
			new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1)) };
	private JPanel[] somConfigurePanels = { new JPanel(new GridLayout(1, 2)),
			new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2)) };
	private JPanel[] controlPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };

	private JInternalFrame controlFrame = new JInternalFrame();
	private JInternalFrame somFrame = new JInternalFrame();
	private JInternalFrame mapFrame = new JInternalFrame();
	private JInternalFrame pcpFrame = new JInternalFrame();
	private JInternalFrame matrixFrame = new JInternalFrame();
	private JInternalFrame tableFrame = new JInternalFrame();

	private JTabbedPane somTabbedPane;
	private JTabbedPane pcpTabbedPane;
	private JTabbedPane controlTabbedPane;
	private JTabbedPane tableTabbedPane;
	protected JDesktopPane desktop;

	protected Action loadAction = new LoadAction("Load project", null,
			"Load project files", new Integer(KeyEvent.VK_L));

	// File Chooser and file names
	private JButton shapeButton = new JButton("Open");
	private JButton flowButton = new JButton("Open");
	private JButton regButton = new JButton("Open");
	private JButton trjButton = new JButton("Open");
	private JButton addFileButton = new JButton("Add File");
	// The three buttons share one action, which tells them apart by event source.
	private JButton okButton = new JButton(loadAction);
	private JButton cancelButton = new JButton(loadAction);
	private JButton exitButton = new JButton(loadAction);
	private JButton projectButton = new JButton("Open");

	private String shapefilename = null;
	private String flowfilename = null;
	private String regfilename = null;
	private String trjfilename = null;
	private String flowMultiVfilename = null;
	private String flowMultiVfilepath = null;
	private String shapefilepath = null;
	private String flowfilepath = null;
	private String regfilepath = null;
	private String trjfilepath = null;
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

	protected Shape[] shps = null;
	protected int[][] regResults = null;
	protected float[][] flowTable = null;
	protected float[][] weights = null;
	protected int[] regNum;

	protected float[][] mvFlowAggreTable = null;// orginal flow by region, with separate flows

	private String[] flwVarnames = null;
	private String[] nonGraphtAttNames = null;
	// variable names of the flow, unit and region layers
	private String[][] varNames = new String[3][];
	private float[][] unitNonGraphAttTable = null;
	private float[][] regNonGraphAttTableFullCurr = null;
	private float[][][] regNonGraphAttTableFull = null;

	private JFileChooser fileChooser = new JFileChooser();
	// Modal, so making it visible blocks the caller until it is hidden.
	private JDialog fileDialog = new JDialog(this,
			"Launch Flow Map with Regionalization and Clustering", true);
	// Widgets in popup dialog window
	private JPanel filePanel = new JPanel();
	private JPanel fileControlPanel = new JPanel();
	private JLabel shapeLabel = new JLabel("Shape file:");
	private JLabel flowLabel = new JLabel("Flows file:");
	private JLabel regLabel = new JLabel("Region file:");
	private JLabel trjLabel = new JLabel("Trajectory file (Optional):");
	private JLabel multiLabel = new JLabel("Multivariate files (Optional):");
	private JLabel projectLabel = new JLabel("Project file (Optional):");

	private JTextField shapeText = new JTextField();
	private JTextField flowText = new JTextField();
	private JTextField regText = new JTextField();
	private JTextField trjText = new JTextField();
	private JTextField projectText = new JTextField();

	private boolean[] univariates = new boolean[3];
	protected boolean closeListenerAdded = false;

	public static String defaultProjectName = "cvstampusc";
	// If find returns null, the paths below begin with "null".
	String cvsdatafolder = findDataFolder.find(defaultProjectName);
	String folderName = cvsdatafolder + "migrationdata/TransformedToList/";

	protected String[] multiFNames = null;

	private String[] selectedFlwVarNames = null;
	private String[][] selectedVarNames = new String[3][];
	private int[][] selVarIndex = new int[3][];

	private String projectfilename = folderName + "test.pro";
	private String projectfilepath = folderName;
	private String loadedProject = "";
	private boolean processOriginalMV = true;
	private boolean projectLoaded = false;

	protected ReadCSVFile shpCSV;
	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String, Integer>();
	private int idCol = 0;

	// Attributes Dialog
	JComboBox popComboBox;
	JComboBox areaComboBox;
	JComboBox idComboBox;

	JDialog attDialog = new JDialog(this,
			"Identify Fields for Your Spatial Objects (optional)", true);
	JDialog idDialog = new JDialog(this,
			"Identify IDs for Your Spatial Objects", true);

	// Variables for setting population and area for spatial objects
	String[] attNames = null;
	String[] attNumNames;
	int idxPOP = -1;
	int idxArea = -1;
	String selectedAreaStr;
	String selectedPopStr;
	String fileShpCSVName;

	protected Action wtAction = new WeigtingAction("Set Weights", null,
			"Set Population and Area Fields", new Integer(KeyEvent.VK_W));
	// Only a click from setWtButton hides the dialog and applies the weights.
	JButton setWtButton = new JButton(wtAction);
	JButton setIDButton = new JButton();

	Layer unitLayer;
	Layer regLayer;

	int[][] mvForMeasureSels = new int[3][];
	int[][] graphMeasureSels = new int[3][];

	// Univariate Classification
	private int[] uvClors = new int[] { ClassificationUI.GREEN,
			ClassificationUI.RED, ClassificationUI.REDBLUE,
			ClassificationUI.BLUE };
	private int[] uvClorsIndx = { 0, 2, 2 };

	private ShapeFile shpF;

	// Field weights and normalizers of the flow, unit and region variables
	private float[][] wt_AllVar = new float[3][];
	private int[][] nmlzer_AllVar = new int[3][];

	/**
	 * Nothing is loaded here: a program builds its own explorer, matrix and tables first and
	 * then calls openProject.
	 */
	protected InteractionAnalysisFrame(boolean withTrajectory) {
		this.withTrajectory = withTrajectory;
	}

	/**
	 * Shows the modal load dialog; once the files are loaded, the analysis starts.
	 */
	protected void openProject() {
		if (cvsdatafolder != null)
			fileChooser.setCurrentDirectory(new File(cvsdatafolder));

		loadDataDialog();

		if (fileloaded) {
			fileloaded = false;// for later use
			startInteractionAnalysis_MV();
		}
	}

	// start ineraction analysis, initialize control window,
	// bring up spatial frame.
	private void startInteractionAnalysis_MV() {
		getMapFrame().setVisible(true);
		getSomFrame().setVisible(false);
		getPcpFrame().setVisible(false);
		setMVDisplayed(false);
		getControlFrame().pack();
		getControlFrame().validate();
		getControlFrame().setVisible(true);
		getDataFrame().pack();
		getDataFrame().validate();
		getDataFrame().setVisible(false);
		updateExplorerInfo();
	}

	public class WeigtingAction extends AbstractAction {
		public WeigtingAction(String text, ImageIcon icon, String desc,
				Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == setWtButton) {
				attDialog.setVisible(false);
				setWeightsAndFocus();
			}
		}
	}

	/**
	 * Builds the desktop and its internal frames: menu and icon bar, configuration, SOM, map,
	 * PCP, matrix and table.
	 */
	private void initGUI() {
		setTitle("Flow Map with Regionalization and Clustering");
		desktop = new JDesktopPane();
		desktop.setBackground(new Color(204, 204, 204));

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		JMenuBar iconBar = installMenu();
		if (iconBar != null) {
			iconBar.setBounds(5, 2, 500, 15);
			p.add(iconBar, BorderLayout.NORTH);
		}
		p.add(new JScrollPane(desktop));
		setContentPane(p);

		// setup the flowmap explorer configure panel
		for (int i = 0; i < fTypes.length; i++) {
			configurePanels[i] = explorerPane(i);
			configurePanels[i].setPreferredSize(new Dimension(330, 200));
			controlPanels[i].add(configurePanels[i]);
		}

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

		// SOM configuration panels
		String[] somTitles = { "SOM Configuration(Flow)",
				"SOM Configuration(Unit)", "SOM Configuration(Region)" };
		for (int i = 0; i < fTypes.length; i++) {
			getSOMConfigurePanel(i).add(somumats[i]);
			getSOMConfigurePanel(i).setBorder(BorderFactory.createTitledBorder(somTitles[i]));
			getSOMConfigurePanel(i).setPreferredSize(new Dimension(340, 50));
			controlPanels[i].add(getSOMConfigurePanel(i));
		}

		// set up control frame
		controlFrame = new JInternalFrame("Map Configurations", true, false, true, true);
		controlFrame.setPreferredSize(new Dimension(340, 550));
		controlTabbedPane = new JTabbedPane();
		// Tabs go in layer order in all tabbed panes, so a tab index equals the layer constant.
		controlTabbedPane.add("Flow", controlPanels[FLOWLAYER]);
		controlTabbedPane.add("Unit", controlPanels[UNITLAYER]);
		controlTabbedPane.add("Region", controlPanels[REGLAYER]);
		controlFrame.setContentPane(controlTabbedPane);
		controlFrame.setBounds(3, 2, 345, 555);
		controlFrame.setVisible(false);
		desktop.add(controlFrame);

		// setup the SOM viewer
		for (int i = 0; i < fTypes.length; i++)
			somvises[i].setPreferredSize(new Dimension(240, 240));
		somFrame = new JInternalFrame("SOM", true, false, true, true);
		somTabbedPane = new JTabbedPane();
		somTabbedPane.addTab("Flow", somvises[FLOWLAYER]);
		somTabbedPane.addTab("Unit", somvises[UNITLAYER]);
		somTabbedPane.addTab("Region", somvises[REGLAYER]);
		somFrame.setContentPane(new JScrollPane(somTabbedPane));
		somFrame.setBounds(5, 505, 280, 285);
		somFrame.setVisible(false);
		desktop.add(somFrame);

		// setup the map frame
		mapFrame = new JInternalFrame("Flowmap+", true, false, true, true);
		JScrollPane scrollPane = new JScrollPane(explorerFlowMap());
		mapFrame.setContentPane(scrollPane);
		mapFrame.setBounds(345, 2, 815, 565);
		mapFrame.setVisible(false);
		desktop.add(mapFrame);

		// setup the PCP viewer
		pcpFrame = new JInternalFrame("PCP", true, false, true, true);
		pcpTabbedPane = new JTabbedPane();
		pcpTabbedPane.addTab("Flow", pcps[FLOWLAYER]);
		pcpTabbedPane.addTab("Unit", pcps[UNITLAYER]);
		pcpTabbedPane.addTab("Region", pcps[REGLAYER]);
		JScrollPane scrollPanePcp = new JScrollPane(pcpTabbedPane);
		scrollPane.setPreferredSize(new Dimension(860, 300));
		pcpFrame.setContentPane(scrollPanePcp);
		pcpFrame.setBounds(305, 565, 865, 305);
		pcpFrame.setVisible(false);
		desktop.add(pcpFrame);

		// keep the selected tab in step across the tabbed panes; the listeners are added once
		// every pane has its tabs
		controlTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		controlTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				int sel = ((JTabbedPane) evt.getSource()).getSelectedIndex();
				pcpTabbedPane.setSelectedIndex(sel);
				somTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
			}
		});
		somTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		somTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				int sel = ((JTabbedPane) evt.getSource()).getSelectedIndex();
				pcpTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
			}
		});
		pcpTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		pcpTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				int sel = ((JTabbedPane) evt.getSource()).getSelectedIndex();
				somTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
			}
		});

		// resizable, maximizable and iconifiable but not closable
		matrixFrame = new JInternalFrame("FlowMatrix", true, false, true, true);
		scrollPane = new JScrollPane(matrix());
		scrollPane.setPreferredSize(new Dimension(700, 700));
		matrixFrame.add(scrollPane);
		matrixFrame.setBounds(15, 610, 700, 700);
		matrixFrame.setVisible(true);
		desktop.add(matrixFrame);

		tableFrame = new JInternalFrame("Table", true, false, true, true);
		tableTabbedPane = new JTabbedPane();
		tableTabbedPane.addTab("Flow", table(FLOWLAYER));
		tableTabbedPane.addTab("Unit", table(UNITLAYER));
		tableTabbedPane.addTab("Region", table(REGLAYER));
		// The trajectory tab comes last and moves no other pane.
		if (trjCSV != null)
			tableTabbedPane.addTab("Trajectory", table(TRAJECTORY));
		JScrollPane scrollPaneTable = new JScrollPane(tableTabbedPane);
		scrollPaneTable.setPreferredSize(new Dimension(900, 590));
		tableFrame.setContentPane(scrollPaneTable);
		tableFrame.setBounds(300, 250, 900, 570);
		tableFrame.setVisible(true);
		desktop.add(tableFrame);

		addViews();
	}

	/**
	 * Asks for confirmation; a Yes ends the program, so only false is ever returned.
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
		for (int i = 0; i < fTypes.length; i++) {
			final int level = i;
			selVariableses[level].addSubspaceChooserListener(new SubspaceChooserListener() {
				public void subspaceConstructed(SubspaceChooserEvent e) {
				}

				public void subspaceSelected(SubspaceChooserEvent e) {
					variableSelected(level);
				}
			});
			// variable weight listeners
			getInstancesToEntries(level).addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					variableWeightsConfigured(level);
				}
			});
		}

		// classification listeners: names from the weight entries, then from the selected
		// names, and last a placeholder
		uvclassifications[FLOWLAYER].addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (getInstancesToEntries(FLOWLAYER).getAttNames() == null) {
					if (selectedFlwVarNames == null) {
						pcps[FLOWLAYER].setAttributeNames(new String[] { "Flow Measure", "Flow Measure" });
					} else {
						pcps[FLOWLAYER].setAttributeNames(selectedFlwVarNames);
					}
				} else {
					pcps[FLOWLAYER].setAttributeNames(getInstancesToEntries(FLOWLAYER).getAttNames());
				}
				pcps[FLOWLAYER].setCells(uvclassifications[FLOWLAYER].getClassCells());
				getPcpFrame().setVisible(true);
			}
		});
		for (int i = UNITLAYER; i <= REGLAYER; i++) {
			final int level = i;
			uvclassifications[level].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (getInstancesToEntries(level).getAttNames() == null) {
						if (selectedVarNames[level] == null) {
							pcps[level].setAttributeNames(new String[] { "Population Density", "Population Density" });
						} else {
							pcps[level].setAttributeNames(selectedVarNames[level]);
						}
					} else {
						pcps[level].setAttributeNames(getInstancesToEntries(level).getAttNames());
					}
					pcps[level].setCells(uvclassifications[level].getClassCells());
					getPcpFrame().setVisible(true);
				}
			});
		}

		// som listeners
		for (int i = 0; i < fTypes.length; i++) {
			final int level = i;
			somumats[level].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					getSomFrame().setVisible(true);
					somvises[level].setSomUmat(somumats[level].getThis());
					setMVDisplayed(true);
				}
			});
			somvises[level].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The names are updated even when there are no dense cells; the cells only
					// when there are some.
					pcps[level].setAttributeNames(somvises[level].getAttNames());
					if (somvises[level].getDenseSOMCellsAsBasicCells() == null)
						return;
					if (somvises[level].getDenseSOMCellsAsBasicCells().length == 0)
						return;
					pcps[level].setCells(somvises[level].getDenseSOMCellsAsBasicCells());
					pcps[level].setVisible(true);
				}
			});
		}

		unitLayer = explorerFlowMap().getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(somvises[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(pcps[UNITLAYER]);
		somvises[UNITLAYER].addSelectionListener(unitLayer);
		// selection listener between the measure table and the unit layer
		linkTable(UNITLAYER, unitLayer, true);

		regLayer = explorerFlowMap().getRegionLayer();
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);
		somvises[REGLAYER].addSelectionListener(pcps[REGLAYER]);
		somvises[REGLAYER].addSelectionListener(regLayer);
		linkTable(REGLAYER, regLayer, true);

		ChangeListener measureChange = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				explorerChanged();
				updateFlowLayerMV(explorerOrgDestPair(), explorerFlowMap().getMeasureMatrix(),
						explorerMeasureName());
				setTableData(FLOWLAYER);
			}
		};

		DataListener dataChange = new DataListener() {
			public void DataChangedEvent(DataEvent e) {
				// Only the flow and region tables are refreshed here.
				setMVDisplayed(true);
				updateFlowLayerMV(explorerOrgDestPair(), explorerFlowMap().getMeasureMatrix(),
						explorerMeasureName());
				setTableData(FLOWLAYER);
				setTableData(REGLAYER);
			}

			public void DataReadyEvent(DataEvent e) {
			}
		};

		MatrixListener levelChange = new MatrixListener() {
			public void matrixDataChanged(MatrixEvent e) {
				// refresh the region attributes first
				updateRegionAttributes(explorerCurrentLevel());

				// A stored selection is reapplied with its normalizers and weights.
				if (selVarIndex[REGLAYER] != null) {
					selVariableses[REGLAYER].subspaceChanged(selVarIndex[REGLAYER]);
					getInstancesToEntries(REGLAYER).weightsSet(nmlzer_AllVar[REGLAYER],
							wt_AllVar[REGLAYER], selVarIndex[REGLAYER]);
				} else {
					setTableData(REGLAYER);
				}

				// without flow data only the region attributes are needed
				if (noFlwMVdata) {
					setTableData(FLOWLAYER);
					return;
				}

				// the rest updates the flow attributes
				regResults = explorerRegResults();
				mvFlowAggreTable = explorerMVAggreFlowData();
				flwVarnames = explorerVarNames();
				varNames[FLOWLAYER] = flwVarnames;

				boolean varOK = setFlowLevelMVdata(explorerRegionCount(),
						explorerOrgDestPair(), mvFlowAggreTable,
						explorerFlowMap().getMeasureMatrix(), explorerMeasureName());

				if (varOK && (selVarIndex[FLOWLAYER] != null)) {
					selVariableses[FLOWLAYER].subspaceChanged(selVarIndex[FLOWLAYER]);
					getInstancesToEntries(FLOWLAYER).weightsSet(nmlzer_AllVar[FLOWLAYER],
							wt_AllVar[FLOWLAYER], selVarIndex[FLOWLAYER]);
				}
			}
		};
		addExplorerListeners(measureChange, dataChange, levelChange);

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

		map = explorerFlowMap().getMap();

		// set up coordination manager: only the flow manager also links the matrix and the map
		cms[FLOWLAYER].addBean(table(FLOWLAYER));
		cms[FLOWLAYER].addBean(matrix());
		cms[FLOWLAYER].addBean(somvises[FLOWLAYER]);
		cms[FLOWLAYER].addBean(pcps[FLOWLAYER]);
		cms[FLOWLAYER].addBean(map);
		cms[UNITLAYER].addBean(somvises[UNITLAYER]);
		cms[UNITLAYER].addBean(pcps[UNITLAYER]);
		cms[UNITLAYER].addBean(table(UNITLAYER));
		cms[REGLAYER].addBean(somvises[REGLAYER]);
		cms[REGLAYER].addBean(pcps[REGLAYER]);
		cms[REGLAYER].addBean(table(REGLAYER));
	}

	/**
	 * Listeners are removed while unitLayer still refers to the old layer, so the replaced layer
	 * stops receiving color and selection events.
	 */
	public void refreshConnectionUnitlayer() {
		pcps[UNITLAYER].removeColorArrayListener(unitLayer);
		pcps[UNITLAYER].removeSelectionListener(unitLayer);
		somvises[UNITLAYER].removeSelectionListener(unitLayer);
		linkTable(UNITLAYER, unitLayer, false);
		unitLayer = explorerFlowMap().getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);
		somvises[UNITLAYER].addSelectionListener(unitLayer);
		linkTable(UNITLAYER, unitLayer, true);
	}

	public void refreshConnectionReglayer() {
		pcps[REGLAYER].removeColorArrayListener(regLayer);
		pcps[REGLAYER].removeSelectionListener(regLayer);
		somvises[REGLAYER].removeSelectionListener(regLayer);
		linkTable(REGLAYER, regLayer, false);
		regLayer = explorerFlowMap().getRegionLayer();
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);
		somvises[REGLAYER].addSelectionListener(regLayer);
		linkTable(REGLAYER, regLayer, true);
	}

	/**
	 * Starts each layer with one variable selected: the last flow variable (the graph measure),
	 * and for units and regions the population normalized by the area when both are known.
	 */
	private void setInitialUV(int layerLevel) {
		nmlzer_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllNorVarIdx();
		wt_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllWt();

		selVarIndex[layerLevel] = new int[2];

		if (layerLevel == FLOWLAYER) {
			// use the flow map as the user view
			cms[layerLevel].removeBean(map);
			map = explorerFlowMap().getMap();
			cms[layerLevel].addBean(map);

			// select the last variable, unnormalized, with full weight
			selVarIndex[layerLevel][0] = nmlzer_AllVar[layerLevel].length - 1;
			nmlzer_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 0;
			wt_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 1;
		} else {
			if (!hasArea || !hasPop)
				return;
			// idxPOP and idxArea count every field, the layer's variables only the numeric ones
			int pop = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxPOP]);
			selVarIndex[layerLevel][0] = pop;
			// 0 means unnormalized, so a variable index is stored shifted by one
			nmlzer_AllVar[layerLevel][pop] = Arrays.asList(nonGraphtAttNames).indexOf(attNames[idxArea]) + 1; // area
			wt_AllVar[layerLevel][pop] = 1.0f;
		}
		// the selected index is copied to both slots
		selVarIndex[layerLevel][1] = selVarIndex[layerLevel][0];
		selVariableses[layerLevel].subspaceChanged(selVarIndex[layerLevel]);
		getInstancesToEntries(layerLevel).weightsSet(nmlzer_AllVar[layerLevel],
				wt_AllVar[layerLevel], selVarIndex[layerLevel]);
	}

	/**
	 * Reads the unit attributes (from the shape .csv, or the numeric fields of the .dbf) and
	 * aggregates them to the regions of every level; both become the data of the unit and region
	 * layers.
	 * 
	 * @param regNum2 the number of regions at each level
	 */
	private void setUnitAndRegLevelShpAttribuates(int[] regNum2) {

		if (shpCSV == null) {
			try {
				dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
				dBaseHeader = dBaseReader.getHeader();
				int numOfRecords = dBaseHeader.getNumRecords();
				int numOfFields = dBaseHeader.getNumFields();
				int countNumFields = 0;
				// only Double, Integer and Long fields are numeric attributes
				for (int i = 0; i < numOfFields; i++) {
					if (dBaseHeader.getFieldClass(i).equals(Double.class)
							|| dBaseHeader.getFieldClass(i).equals(Integer.class)
							|| dBaseHeader.getFieldClass(i).equals(Long.class)) {
						countNumFields++;
					}
				}
				float[][] attNumData = new float[numOfRecords][countNumFields];
				attNumNames = new String[countNumFields];
				dBaseReader.close();
				int countNum = 0;
				for (int i = 0; i < numOfFields; i++) {
					Class<?> c = dBaseHeader.getFieldClass(i);
					if (!c.equals(Double.class) && !c.equals(Integer.class) && !c.equals(Long.class))
						continue;
					attNumNames[countNum] = dBaseHeader.getFieldName(i);
					// one full pass over the records for each numeric field
					dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
					int recordNum = 0;
					while (dBaseReader.hasNext()) {
						dBaseReader.read();
						attNumData[recordNum][countNum] = ((Number) dBaseReader.readField(i)).floatValue();
						recordNum++;
					}
					dBaseReader.close();
					countNum++;
				}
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

		if (unitNonGraphAttTable.length != shps.length) {
			System.out.println("The shapes are the attribute file have differet sizes");
		}
		// use user provid attributes as current data
		regNonGraphAttTableFullCurr = unitNonGraphAttTable;
		regNonGraphAttTableFull = new float[][][] { unitNonGraphAttTable };

		// Without one column per unit (each unit its own region), attributes are aggregated to
		// the regions of every level.
		if (regResults[0].length != shps.length) {
			if (shpCSV == null)
				regNonGraphAttTableFull = ProcessMultivariateFlow.aggregateMVdataAtRegions(null,
						shpFiles, true, regResults, regNum2, getUnitShapeIDHash(), idCol);
			else
				regNonGraphAttTableFull = ProcessMultivariateFlow.aggregateMVdataAtRegions(
						fileShpCSVName, null, true, regResults, regNum2, getUnitShapeIDHash(), idCol);
			// The last aggregated level becomes the current region table.
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];

			getMapFrame().setVisible(false);
			getMapFrame().getContentPane().removeAll();
		}

		// Unit Layer
		somvises[UNITLAYER].setVisible(false);
		pcps[UNITLAYER].setVisible(false);

		InstanceData[] dataitems = new InstanceData[unitNonGraphAttTable.length];
		Random rand = new Random();
		for (int i = 0; i < unitNonGraphAttTable.length; i++) {
			DataElement[] elements = new DataElement[unitNonGraphAttTable[0].length];
			for (int v = 0; v < elements.length; v++) {
				elements[v] = new DataElement(Double.valueOf(unitNonGraphAttTable[i][v]));
			}
			dataitems[i] = new InstanceData(elements, rand.nextDouble(), rand.nextDouble(), i);
		}
		varNames[UNITLAYER] = new String[unitNonGraphAttTable[0].length];
		System.arraycopy(nonGraphtAttNames, 0, varNames[UNITLAYER], 0, nonGraphtAttNames.length);

		mvDataInstanceses[UNITLAYER] = new DataSetByInstances(dataitems, varNames[UNITLAYER]);
		getInstancesToEntries(UNITLAYER).setDataInstances(mvDataInstanceses[UNITLAYER]);
		selVariableses[UNITLAYER].setData(mvDataInstanceses[UNITLAYER]);
		getMvConfigurePanel(UNITLAYER).setVisible(true);
		somvises[UNITLAYER].setVisible(true);
		pcps[UNITLAYER].setVisible(true);

		// Region Layer: region rows are read with the unit column count
		somvises[REGLAYER].setVisible(false);
		pcps[REGLAYER].setVisible(false);

		dataitems = new InstanceData[regNonGraphAttTableFullCurr.length];
		for (int i = 0; i < regNonGraphAttTableFullCurr.length; i++) {
			DataElement[] elements = new DataElement[unitNonGraphAttTable[0].length];
			for (int v = 0; v < elements.length; v++) {
				elements[v] = new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v]));
			}
			dataitems[i] = new InstanceData(elements, rand.nextDouble(), rand.nextDouble(), i);
		}
		varNames[REGLAYER] = varNames[UNITLAYER].clone();

		mvDataInstanceses[REGLAYER] = new DataSetByInstances(dataitems, varNames[REGLAYER]);
		getInstancesToEntries(REGLAYER).setDataInstances(mvDataInstanceses[REGLAYER]);
		selVariableses[REGLAYER].setData(mvDataInstanceses[REGLAYER]);
		getMvConfigurePanel(REGLAYER).setVisible(true);

		// Map Layer
		getMapFrame().setContentPane(new JScrollPane(explorerFlowMap()));
		getMapFrame().setVisible(true);

		somvises[REGLAYER].setVisible(true);
		pcps[REGLAYER].setVisible(true);
	}

	/**
	 * Builds the unit and region data and tables anew, after the regions (regResults, regNum)
	 * changed.
	 */
	protected void regionsChanged() {
		setUnitAndRegLevelShpAttribuates(regNum);
		setTableData(UNITLAYER);
		setTableData(REGLAYER);
	}

	/**
	 * Builds the flow layer data: one instance per shown region pair, with the aggregated
	 * multivariate flow values and, last, the current flow measure.
	 */
	private boolean setFlowLevelMVdata(int regCount, int[][] orgDestPair, float[][] valueTable,
			float[][] meaMatrix, String meaName) {

		if ((noFlwMVdata && meaName == null)
				|| (valueTable == null && meaMatrix == null)
				|| orgDestPair == null) {
			JOptionPane.showMessageDialog(null,
					"The variable list of flows cannot be set due to the absence of data.");
			return false;
		}
		cms[FLOWLAYER].removeBean(map);
		map = explorerFlowMap().getMap();
		cms[FLOWLAYER].addBean(map);
		getMapFrame().setVisible(false);
		getMapFrame().getContentPane().removeAll();

		somvises[FLOWLAYER].setVisible(false);
		pcps[FLOWLAYER].setVisible(false);

		// one more column, named after the measure
		if (varNames[FLOWLAYER] != null) {
			String[] temp = varNames[FLOWLAYER];
			varNames[FLOWLAYER] = new String[temp.length + 1];
			System.arraycopy(temp, 0, varNames[FLOWLAYER], 0, temp.length);
		} else {
			varNames[FLOWLAYER] = new String[1];
		}
		varNames[FLOWLAYER][varNames[FLOWLAYER].length - 1] = meaName;

		int pairCnt = orgDestPair.length;
		int cnt = 0;
		for (int i = 0; i < pairCnt; i++) {
			int idx = flowRow(orgDestPair[i][0], orgDestPair[i][1], regCount);
			if (valueTable == null || (idx >= 0 && idx < valueTable.length)) {
				cnt++;
			}
		}
		if (cnt == 0) {
			JOptionPane.showMessageDialog(null,
					"NO flows exist. Mutivaraite/univariate analyses cannot proceed.");
			return false;
		}
		InstanceData[] dataitems = new InstanceData[cnt];
		Random rand = new Random();
		int j = 0;
		for (int i = 0; i < pairCnt; i++) {
			int idx = flowRow(orgDestPair[i][0], orgDestPair[i][1], regCount);
			if (valueTable == null || (idx >= 0 && idx < valueTable.length)) {
				DataElement[] elements = new DataElement[varNames[FLOWLAYER].length];
				for (int v = 0; v < elements.length - 1; v++) {
					elements[v] = new DataElement(Double.valueOf(valueTable[idx][v]));
				}
				// the measure matrix is read as [origin][destination]
				elements[elements.length - 1] = new DataElement(
						Double.valueOf(meaMatrix[orgDestPair[i][0]][orgDestPair[i][1]]));
				dataitems[j] = new InstanceData(elements, rand.nextDouble(), rand.nextDouble(), j);
				j++;
			}
		}

		// the user's normalizers and weights are kept; the new measure column gets 0 and 1
		int[] cpy = nmlzer_AllVar[FLOWLAYER];
		nmlzer_AllVar[FLOWLAYER] = new int[varNames[FLOWLAYER].length];
		if (cpy != null)
			System.arraycopy(cpy, 0, nmlzer_AllVar[FLOWLAYER], 0,
					Math.min(cpy.length, varNames[FLOWLAYER].length));
		float[] cp = wt_AllVar[FLOWLAYER];
		wt_AllVar[FLOWLAYER] = new float[varNames[FLOWLAYER].length];
		Arrays.fill(wt_AllVar[FLOWLAYER], 1.0f);
		if (cp != null)
			System.arraycopy(cp, 0, wt_AllVar[FLOWLAYER], 0,
					Math.min(cp.length, varNames[FLOWLAYER].length));

		mvDataInstanceses[FLOWLAYER] = new DataSetByInstances(dataitems, varNames[FLOWLAYER]);
		getInstancesToEntries(FLOWLAYER).presetNrmlzerAndWts(nmlzer_AllVar[FLOWLAYER], wt_AllVar[FLOWLAYER]);
		getInstancesToEntries(FLOWLAYER).setDataInstances(mvDataInstanceses[FLOWLAYER]);
		selVariableses[FLOWLAYER].setData(mvDataInstanceses[FLOWLAYER]);

		getMvConfigurePanel(FLOWLAYER).setVisible(true);
		getMvConfigurePanel(FLOWLAYER).repaint();
		getMapFrame().setContentPane(new JScrollPane(explorerFlowMap()));
		getMapFrame().setVisible(true);
		somvises[FLOWLAYER].setVisible(true);
		pcps[FLOWLAYER].setVisible(true);
		return true;
	}

	/**
	 * @return true if variables were selected
	 */
	private boolean variableSelected(int level) {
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

		getInstancesToEntries(level).presetNrmlzerAndWts(nmlzer_AllVar[level], wt_AllVar[level]);
		getInstancesToEntries(level).setSelectedDimensions(selVarIndex[level]);

		getMvConfigurePanel(level).add(getInstancesToEntries(level));
		// The SOM view is taken out here and added again when weights are configured.
		getSOMConfigurePanel(level).remove(somumats[level]);
		getSOMConfigurePanel(level).setVisible(false);
		getMvConfigurePanel(level).validate();
		return true;
	}

	/**
	 * One selected variable is classified (ClassificationUI, shown in the PCP); more are
	 * trained as a SOM.
	 */
	private void variableWeightsConfigured(int layerLevel) {
		nmlzer_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllNorVarIdx();
		wt_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllWt();
		selectedVarNames[layerLevel] = getInstancesToEntries(layerLevel).getAttNames();

		if (layerLevel == FLOWLAYER) {
			cms[layerLevel].removeBean(map);
			map = explorerFlowMap().getMap();
			cms[layerLevel].addBean(map);
		}

		setTableData(layerLevel);

		// Check Univariate or Multivariate
		univariates[layerLevel] = getInstancesToEntries(layerLevel).getUnivariate();

		if (univariates[layerLevel]) {
			int n = getInstancesToEntries(layerLevel).getDataCells().length;
			int classes = (n < DEFAULTCLASSES) ? n : DEFAULTCLASSES;
			BasicInstance[] tempCells = getInstancesToEntries(layerLevel).getDataCells();
			double[] data = new double[n];
			for (int k = 0; k < tempCells.length; k++) {
				// Only the first element of each cell is classified.
				data[k] = tempCells[k].getElement(0);
			}
			double min = MathUtil.getMin(data);
			double max = MathUtil.getMax(data);
			double mean = MathUtil.getMean(data);
			double dev = MathUtil.getStdDev(data);
			double[] stats_ = new double[] { min, max, mean, dev };
			if (classes < 2 || Math.abs(min - max) < 0.00001)
				JOptionPane.showMessageDialog(null, "The chosen variables has only one value.");
			else
				uvclassifications[layerLevel].setData(tempCells, 0, classes, true, stats_);

			getSOMConfigurePanel(layerLevel).setVisible(false);
			somvises[layerLevel].setVisible(false);
		} else {
			somumats[layerLevel].setInputData(getInstancesToEntries(layerLevel).getMtEntries());
			somvises[layerLevel].setAttNames(getInstancesToEntries(layerLevel).getAttNames());
			somvises[layerLevel].setDataCells(getInstancesToEntries(layerLevel).getDataCells());

			// Removing before adding keeps the SOM view in the panel only once.
			getSOMConfigurePanel(layerLevel).remove(somumats[layerLevel]);
			getSOMConfigurePanel(layerLevel).add(somumats[layerLevel]);
			getSOMConfigurePanel(layerLevel).setVisible(true);
			getSOMConfigurePanel(layerLevel).validate();
			somumats[layerLevel].startTraining();

			somvises[layerLevel].setVisible(true);
		}
		getSomFrame().pack();
		getSomFrame().validate();
		getSomFrame().setVisible(true);
		getPcpFrame().setVisible(true);
	}

	/**
	 * Rebuilds the flow layer data after the measure or the shown flows changed: the aggregated
	 * multivariate values of each shown pair plus the graph measure (last column).
	 */
	private boolean updateFlowLayerMV(int[][] orgDestPair, float[][] measMatrix, String mName) {

		cms[FLOWLAYER].removeBean(map);
		map = explorerFlowMap().getMap();
		cms[FLOWLAYER].addBean(map);

		mvFlowAggreTable = explorerMVAggreFlowData();
		boolean mvdisplayed = isMVDisplayed();
		int regionCount = explorerRegionCount();

		if (orgDestPair != null) {
			int pairCnt = orgDestPair.length;
			int cnt = 0;
			if (!noFlwMVdata) {
				for (int i = 0; i < pairCnt; ++i) {
					int idx = flowRow(orgDestPair[i][0], orgDestPair[i][1], regionCount);
					if (idx >= 0 && idx < mvFlowAggreTable.length)
						cnt++;
				}
			}
			// Without flow multivariate data (or no pair in the table) only the flow map is shown.
			if (cnt == 0) {
				getMvConfigurePanel(FLOWLAYER).remove(getInstancesToEntries(FLOWLAYER));
				getMvConfigurePanel(FLOWLAYER).setVisible(false);
				getMvConfigurePanel(FLOWLAYER).validate();
				getMapFrame().setContentPane(new JScrollPane(explorerFlowMap()));
				getMapFrame().setVisible(true);
				return false;
			}
			getMvConfigurePanel(FLOWLAYER).setVisible(true);

			InstanceData[] dataitems = new InstanceData[cnt];
			Random rand = new Random();
			int j = 0;
			for (int i = 0; i < pairCnt; ++i) {
				int idx = flowRow(orgDestPair[i][0], orgDestPair[i][1], regionCount);
				if (idx >= 0 && idx < mvFlowAggreTable.length) {
					// the last slot is the graph measure, the others the aggregated table
					DataElement[] elements = new DataElement[varNames[FLOWLAYER].length];
					for (int v = 0; v < elements.length - 1; ++v)
						elements[v] = new DataElement(Double.valueOf(mvFlowAggreTable[idx][v]));
					elements[elements.length - 1] = new DataElement(
							Double.valueOf(measMatrix[orgDestPair[i][0]][orgDestPair[i][1]]));
					dataitems[j] = new InstanceData(elements, rand.nextDouble(), rand.nextDouble(), j);
					j++;
				}
			}

			varNames[FLOWLAYER][varNames[FLOWLAYER].length - 1] = mName;
			mvDataInstanceses[FLOWLAYER] = new DataSetByInstances(dataitems, varNames[FLOWLAYER]);

			getInstancesToEntries(FLOWLAYER).presetNrmlzerAndWts(nmlzer_AllVar[FLOWLAYER], wt_AllVar[FLOWLAYER]);
			getInstancesToEntries(FLOWLAYER).setDataInstances(mvDataInstanceses[FLOWLAYER]);
			selVariableses[FLOWLAYER].setData(mvDataInstanceses[FLOWLAYER]);

			if (!mvdisplayed) {
				getSOMConfigurePanel(FLOWLAYER).remove(somumats[FLOWLAYER]);
				getSOMConfigurePanel(FLOWLAYER).setVisible(false);
				getSomFrame().setVisible(false);
				getPcpFrame().setVisible(false);
				getControlFrame().pack();
				getControlFrame().validate();
				getControlFrame().setVisible(true);
				getMapFrame().setContentPane(new JScrollPane(explorerFlowMap()));
				getMapFrame().setVisible(true);
				return false;
			} else if (selVarIndex[FLOWLAYER] == null) {
				// With no prior selection the graph measure (the last variable) is selected.
				selVarIndex[FLOWLAYER] = new int[2];
				selVarIndex[FLOWLAYER][0] = varNames[FLOWLAYER].length - 1;
				selVarIndex[FLOWLAYER][1] = selVarIndex[FLOWLAYER][0];
				univariates[FLOWLAYER] = true;
			}

			getInstancesToEntries(FLOWLAYER).weightsSet(nmlzer_AllVar[FLOWLAYER],
					wt_AllVar[FLOWLAYER], selVarIndex[FLOWLAYER]);
			selectedFlwVarNames = getInstancesToEntries(FLOWLAYER).getAttNames();

			getMvConfigurePanel(FLOWLAYER).validate();
			getMvConfigurePanel(FLOWLAYER).repaint();
			getMvConfigurePanel(FLOWLAYER).setVisible(true);
		}

		getMapFrame().setContentPane(new JScrollPane(explorerFlowMap()));
		getMapFrame().setVisible(true);
		return true;
	}

	/**
	 * Forgets the variables selected at a layer, before its variable list is rebuilt with new
	 * node measures.
	 */
	public void clearSelectedDimensions(int layer) {
		selVarIndex[layer] = null;
		selectedVarNames[layer] = null;
		univariates[layer] = false;
	}

	/**
	 * Adds node measures to the unit or region layer: for each selected multivariate flow
	 * variable (vSels, numbered over all multivariate files) and each selected measure (mSels:
	 * the explorer's INFLOW .. GROSSDEGREE, INGINI, OUTGINI), one column of the layer's data,
	 * after its attributes.
	 */
	public void addNetworkMeasureAtUnitAndRegLayer(int layerLev, int[] vSels, int[] mSels,
			int curRegLevel, boolean initialize) {
		if (layerLev != UNITLAYER && layerLev != REGLAYER || mSels == null)
			return;

		mvForMeasureSels[layerLev] = vSels;
		graphMeasureSels[layerLev] = mSels;

		// load mv data
		ReadCSVFile[] csvF = new ReadCSVFile[multiFNames.length];
		int[][] idxOfVinFile = new int[multiFNames.length][vSels.length];
		int[][] selIdxinFile = new int[multiFNames.length][vSels.length];
		for (int i = 0; i < idxOfVinFile.length; i++) {
			Arrays.fill(idxOfVinFile[i], -1);
			Arrays.fill(selIdxinFile[i], -1);
		}
		int[] idxCntOfVinFile = new int[multiFNames.length];
		int[] mvFileOfVs = new int[vSels.length];
		Arrays.fill(mvFileOfVs, -1);
		// Variable v belongs to the first file whose cumulative count exceeds it, at column v
		// minus the previous count.
		int[] vCommulativeCnt = explorerVarCounts();
		for (int i = 0; i < vSels.length; i++) {
			int v = vSels[i];
			for (int j = 0; j < vCommulativeCnt.length; j++) {
				if (v < vCommulativeCnt[j]) {
					mvFileOfVs[i] = j;
					idxOfVinFile[j][idxCntOfVinFile[j]] = (j > 0 ? (v - vCommulativeCnt[j - 1]) : v);
					selIdxinFile[j][idxCntOfVinFile[j]++] = i;
					break;
				}
			}
		}
		boolean[] readed = new boolean[multiFNames.length];
		// Each file is read once, however many selected variables it holds.
		for (int i = 0; i < vSels.length; i++) {
			if (!readed[mvFileOfVs[i]]) {
				csvF[mvFileOfVs[i]] = new ReadCSVFile(multiFNames[mvFileOfVs[i]], true);
				csvF[mvFileOfVs[i]].readNumeric();
				readed[mvFileOfVs[i]] = true;
			}
		}

		// Row i*mSels.length+m holds measure m of selection i, one value per node: a unit, or on
		// the region layer a region of curRegLevel, whose unit flows are summed.
		int nodeCnt = (layerLev == UNITLAYER) ? shps.length : regNum[curRegLevel];
		float[][] measures = new float[vSels.length * mSels.length][];
		for (int i = 0; i < multiFNames.length; i++) {
			if (!readed[i])
				continue;
			float[][][] mvFlowMatrix = new float[idxCntOfVinFile[i]][nodeCnt][nodeCnt];
			for (int j = 0; j < csvF[i].rowCount; j++) {
				// columns 0 and 1 are origin and destination ids, the variables follow
				Integer o = unitShapeIDHash.get(Integer.toString((int) csvF[i].valuesNumeric[j][0]));
				Integer d = unitShapeIDHash.get(Integer.toString((int) csvF[i].valuesNumeric[j][1]));
				if (o == null || d == null) // rows whose origin or destination is unknown are skipped
					continue;
				if (layerLev == REGLAYER) {
					o = regResults[o][curRegLevel];
					d = regResults[d][curRegLevel];
				}
				// self-flows (within a region, on the region layer) are zeroed
				for (int k = 0; k < idxCntOfVinFile[i]; k++)
					mvFlowMatrix[k][o.intValue()][d.intValue()] += (o.intValue() == d.intValue() ? 0.0f
							: csvF[i].valuesNumeric[j][idxOfVinFile[i][k] + 2]);
			}

			for (int k = 0; k < idxCntOfVinFile[i]; k++) {
				NodeMeasureSI graphMeasures = new NodeMeasureSI_GiniIndex(mvFlowMatrix[k]);
				int row = selIdxinFile[i][k] * mSels.length;
				for (int m = 0; m < mSels.length; m++) {
					if (mSels[m] == RegionExplorer_MV.INFLOW)
						measures[row + m] = graphMeasures.getInflow();
					else if (mSels[m] == RegionExplorer_MV.OUTFLOW)
						measures[row + m] = graphMeasures.getOutflow();
					else if (mSels[m] == RegionExplorer_MV.GROSSFLOW)
						measures[row + m] = graphMeasures.getStrength();
					else if (mSels[m] == RegionExplorer_MV.NETFLOW)
						measures[row + m] = graphMeasures.getNetflow();
					else if (mSels[m] == RegionExplorer_MV.GROSSDEGREE)
						measures[row + m] = graphMeasures.getDegree();
					else if (mSels[m] == RegionExplorer_MV.INDEGREE)
						measures[row + m] = graphMeasures.getInDegree();
					else if (mSels[m] == RegionExplorer_MV.OUTDEGREE)
						measures[row + m] = graphMeasures.getOutDegree();
					else if (mSels[m] == RegionExplorer_MV.INGINI)
						measures[row + m] = ((NodeMeasureSI_GiniIndex) graphMeasures).calculateInGiniIndex();
					else if (mSels[m] == RegionExplorer_MV.OUTGINI)
						measures[row + m] = ((NodeMeasureSI_GiniIndex) graphMeasures).calculateOutGiniIndex();
				}
			}
		}

		InstanceData[] dataitems = (layerLev == UNITLAYER) ? new InstanceData[shps.length]
				: new InstanceData[regNum[curRegLevel]];
		int nonGraphCnt = nonGraphtAttNames.length;
		Random rand = new Random();
		for (int i = 0; i < dataitems.length; i++) {
			DataElement[] de = new DataElement[nonGraphCnt + measures.length];
			for (int v = 0; v < nonGraphCnt; v++) {
				if (layerLev == UNITLAYER)
					de[v] = new DataElement(Double.valueOf(unitNonGraphAttTable[i][v]));
				else
					de[v] = new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v]));
			}
			for (int z = nonGraphCnt; z < de.length; z++) {
				de[z] = new DataElement(Double.valueOf(measures[z - nonGraphCnt][i]));
			}
			dataitems[i] = new InstanceData(de, rand.nextDouble(), rand.nextDouble(), i);
		}

		// The attribute names are kept and "variable: measure" appended in the order of
		// measures; new columns get normalizer 0 and weight 1. Without initialize the earlier
		// names, normalizers and weights are reused.
		if (initialize) {
			String[] copy = new String[nonGraphCnt];
			System.arraycopy(varNames[layerLev], 0, copy, 0, nonGraphCnt);
			varNames[layerLev] = new String[nonGraphCnt + measures.length];
			System.arraycopy(copy, 0, varNames[layerLev], 0, copy.length);
			int curIndex = copy.length;
			for (int v = 0; v < vSels.length; v++)
				for (int m = 0; m < mSels.length; m++)
					varNames[layerLev][curIndex++] = explorerVarNames()[vSels[v]] + ": "
							+ explorerMeasureNames()[mSels[m]];

			int[] cpy = getInstancesToEntries(layerLev).getAllNorVarIdx();
			nmlzer_AllVar[layerLev] = new int[copy.length + measures.length];
			System.arraycopy(cpy, 0, nmlzer_AllVar[layerLev], 0, nonGraphCnt);

			float[] cp = getInstancesToEntries(layerLev).getAllWt();
			wt_AllVar[layerLev] = new float[copy.length + measures.length];
			System.arraycopy(cp, 0, wt_AllVar[layerLev], 0, nonGraphCnt);
			for (int v = copy.length; v < wt_AllVar[layerLev].length; v++)
				wt_AllVar[layerLev][v] = 1.0f;
		}
		mvDataInstanceses[layerLev] = new DataSetByInstances(dataitems, varNames[layerLev]);

		getInstancesToEntries(layerLev).presetNrmlzerAndWts(nmlzer_AllVar[layerLev], wt_AllVar[layerLev]);
		getInstancesToEntries(layerLev).setDataInstances(mvDataInstanceses[layerLev]);
		selVariableses[layerLev].setData(mvDataInstanceses[layerLev]);
		getMvConfigurePanel(layerLev).setVisible(true);
		getMvConfigurePanel(layerLev).repaint();
		setTableData(layerLev);
	}

	/**
	 * Switches the region data to the attributes of the regions at curRegLevel, with the node
	 * measures chosen before recomputed for them.
	 */
	private void updateRegionAttributes(int curRegLevel) {
		getMapFrame().setVisible(false);

		if (regResults[0].length != shps.length)
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[curRegLevel];
		else
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];

		addNetworkMeasureAtUnitAndRegLayer(REGLAYER, mvForMeasureSels[REGLAYER],
				graphMeasureSels[REGLAYER], curRegLevel, false);

		int regCnt = regNonGraphAttTableFullCurr.length;
		String[] names = mvDataInstanceses[REGLAYER].getAttNames();
		InstanceData[] dataitems = new InstanceData[regCnt];
		Random rand = new Random();
		for (int i = 0; i < regCnt; ++i) {
			// attributes from the current table, measures from the instances just built
			DataElement[] elements = new DataElement[names.length];
			for (int v = 0; v < nonGraphtAttNames.length; ++v)
				elements[v] = new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v]));
			for (int v = nonGraphtAttNames.length; v < elements.length; ++v)
				elements[v] = new DataElement(Double.valueOf(mvDataInstanceses[REGLAYER]
						.getInstance(i).getOriginalElementValue(v)));
			dataitems[i] = new InstanceData(elements, rand.nextDouble(), rand.nextDouble(), i);
		}
		mvDataInstanceses[REGLAYER] = new DataSetByInstances(dataitems, names);

		getInstancesToEntries(REGLAYER).presetNrmlzerAndWts(nmlzer_AllVar[REGLAYER], wt_AllVar[REGLAYER]);
		getInstancesToEntries(REGLAYER).setDataInstances(mvDataInstanceses[REGLAYER]);
		selVariableses[REGLAYER].setData(mvDataInstanceses[REGLAYER]);
	}

	// Builds and shows the modal file dialog. setVisible(true) blocks until the dialog is hidden.
	private void loadDataDialog() {

		filePanel.setLayout(new GridBagLayout());
		// One constraints object is reused for every cell.
		GridBagConstraints c = new GridBagConstraints();
		// project file name
		c.weightx = 0.1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		filePanel.add(projectLabel, c);
		String defaultpro = folderName + "test.pro";
		if (projectfilename.compareTo(defaultpro) != 0) {
			projectText.setText(projectfilename);
		}
		c.gridx = 1;
		c.weightx = 0.8;
		c.fill = GridBagConstraints.HORIZONTAL;
		filePanel.add(projectText, c);
		c.gridx = 2;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		projectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadProjectFile();
			}
		});
		filePanel.add(projectButton, c);

		// shapefile name
		c.gridx = 0;
		c.gridy = 1;
		filePanel.add(shapeLabel, c);
		c.gridx = 1;
		c.weightx = 0.8;
		c.fill = GridBagConstraints.HORIZONTAL;
		filePanel.add(shapeText, c);
		shapeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadShapefile();
			}
		});
		c.gridx = 2;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		filePanel.add(shapeButton, c);

		// flowfile name
		c.gridx = 0;
		c.gridy = 2;
		filePanel.add(flowLabel, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		filePanel.add(flowText, c);
		flowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadFlowfile();
			}
		});
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		filePanel.add(flowButton, c);

		// regionfile name
		c.gridx = 0;
		c.gridy = 4;
		filePanel.add(regLabel, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		filePanel.add(regText, c);
		regButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadRegfile();
			}
		});
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		filePanel.add(regButton, c);

		// trajectory file name
		if (withTrajectory) {
			c.gridx = 0;
			c.gridy = 5;
			filePanel.add(trjLabel, c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			filePanel.add(trjText, c);
			trjButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					loadTrjfile();
				}
			});
			c.gridx = 2;
			c.fill = GridBagConstraints.NONE;
			filePanel.add(trjButton, c);
		}

		// Multivariate file name
		c.gridx = 0;
		c.gridy = 6;
		filePanel.add(multiLabel, c);
		// Create the list of flow names with MV files.
		multiFNamesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		multiFNamesList.setSelectedIndex(0);
		multiFNamesList.addListSelectionListener(this);
		multiFNamesList.setVisibleRowCount(5);
		c.gridx = 1;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		filePanel.add(listScrollPane, c);
		addFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadMultivariateFlowFiles();
			}
		});
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		filePanel.add(addFileButton, c);
		// The remove button stays disabled until a file is selected.
		removeFileButton.setActionCommand("Remove");
		removeFileButton.setEnabled(false);
		removeFileButton.addActionListener(new RemoveListener());
		c.gridx = 3;
		filePanel.add(removeFileButton, c);

		fileControlPanel.setLayout(new GridBagLayout());

		// Create the OK button
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 55;
		c.weightx = 0.8;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(10, 0, 10, 0);
		c.fill = GridBagConstraints.NONE;
		okButton.setText("Load Selected Files");
		fileControlPanel.add(okButton, c);

		// Create the Exit button
		c.gridx = 1;
		c.ipadx = 40;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 30, 10, 0);
		exitButton.setText("Exit");
		fileControlPanel.add(exitButton, c);

		// Create the Cancel button, enabled only when reconfiguring
		c.gridx = 2;
		c.ipadx = 15;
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
	 * Shows the load dialog again with the current files by bare name, with Cancel enabled.
	 */
	public void reloadDataDialog() {
		fileDialog.setTitle("Reconfigure Files");
		cancelButton.setEnabled(true);
		shapeText.setText(shapefilename.substring(shapefilename.lastIndexOf(File.separator) + 1));
		flowText.setText(flowfilename.substring(flowfilename.lastIndexOf(File.separator) + 1));
		regText.setText(regfilename.substring(regfilename.lastIndexOf(File.separator) + 1));
		// Marks the next load as a reconfiguration, so an unchanged project can be skipped.
		reconfigure = true;
		fileDialog.setVisible(true);
		// The loading thread hides the dialog once done; a failed or cancelled load leaves the
		// current analysis as it is.
		if (fileloaded) {
			fileloaded = false;
			startInteractionAnalysis_MV();
			validate();
		}
	}

	// Load file data
	private void loadFile() {
		// With a project loaded, the names in the text fields are first resolved against the
		// project's folder, else against the folder last used in the file chooser.
		if (projectLoaded == true) {
			shapefilename = projectfilepath + File.separator + shapeText.getText();
			flowfilename = projectfilepath + File.separator + flowText.getText();
			regfilename = projectfilepath + File.separator + regText.getText();
			trjfilename = projectfilepath + File.separator + trjText.getText();
		}
		if (projectLoaded == false || new File(shapefilename).isFile() == false)
			shapefilename = shapefilepath + File.separator + shapeText.getText();
		if (projectLoaded == false || new File(flowfilename).isFile() == false)
			flowfilename = flowfilepath + File.separator + flowText.getText();
		if (projectLoaded == false || new File(regfilename).isFile() == false)
			regfilename = regfilepath + File.separator + regText.getText();
		if (projectLoaded == false || new File(trjfilename).isFile() == false)
			trjfilename = trjfilepath + File.separator + trjText.getText();

		fileShp = new File(shapefilename);
		if (fileShp.isFile() == false) {
			JOptionPane.showMessageDialog(null, "Please choose a shape file!");
			return;
		}
		// The attributes are in a .csv beside the shape file, else in its .dbf.
		fileShpCSVName = shapefilename.substring(0, shapefilename.length() - 3) + "csv";
		fileShpCSV = new File(fileShpCSVName);
		if (fileShpCSV.isFile() == false) {
			fileShpCSV = null;
			fileShpDbf = new File(shapefilename.substring(0, shapefilename.length() - 3) + "dbf");
			if (fileShpDbf.isFile() == false) {
				JOptionPane.showMessageDialog(null, "Shape file does not have a csv or dbf file! ");
				return;
			}
		}
		fileFlow = new File(flowfilename);
		if (fileFlow.isFile() == false) {
			JOptionPane.showMessageDialog(null, "Please choose a flows file! ");
			return;
		}

		// region file is optional
		fileReg = new File(regfilename);
		if (fileReg.isFile() == false) {
			fileReg = null;
		}

		// trajectory file is optional
		File fileTrj = null;
		if (withTrajectory && trjText.getText().length() > 0) {
			fileTrj = new File(trjfilename);
			if (fileTrj.isFile() == false) {
				JOptionPane.showMessageDialog(null, "Please choose a trajectory file! ");
				return;
			}
		}

		multiFNames = new String[listModel.size()];
		if (listModel.size() != 0) {
			noFlwMVdata = false;
			for (int i = 0; i < listModel.size(); i++) {
				// looked up in the project folder first, then where the files were chosen
				if (projectLoaded == true)
					multiFNames[i] = projectfilepath + File.separator + (String) listModel.elementAt(i);
				if (projectLoaded == false || new File(multiFNames[i]).isFile() == false)
					multiFNames[i] = flowMultiVfilepath + File.separator + (String) listModel.elementAt(i);
				File fileMV = new File(multiFNames[i]);
				if (fileMV.isFile() == false) {
					JOptionPane.showMessageDialog(null, "Please choose a multivariate file! ");
					return;
				}
			}
		} else
			noFlwMVdata = true;
		// After a project file was read, any difference in a path, in the number of
		// multivariate files or in their order marks the project as changed.
		if (processOriginalMV == false) {
			projectFileHasChanged = false;
			if (shapefilename.compareTo(shapeFileNameInPRJ) == 0
					&& flowfilename.compareTo(flowFileNameInPRJ) == 0
					&& regfilename.compareTo(regFileNameInPRJ) == 0) {
				if (multiFNames.length == multiFnamesInPRJ.length) {
					for (int i = 0; i < multiFNames.length; i++) {
						if (multiFNames[i].compareTo(multiFnamesInPRJ[i]) != 0) {
							projectFileHasChanged = true;
							break;
						}
					}
				} else {
					projectFileHasChanged = true;
				}
			} else {
				projectFileHasChanged = true;
			}
		}
		// A reload is refused only when reconfiguring the project last loaded with identical
		// files.
		if (projectFileHasChanged == false && processOriginalMV == false && reconfigure == true
				&& loadedProject.compareTo(projectfilename) == 0) {
			JOptionPane.showMessageDialog(null, "Nothing has changed in the configuration!");
			return;
		}
		// On a reconfigure the results of the previous run are dropped only once the checks above
		// pass, so the current analysis stays as it was when they stop the load.
		if (reconfigure) {
			newExplorer();
			shps = null;
			regResults = null;
			flowTable = null;
			weights = null;
			mvFlowAggreTable = null;
			resetWeightDialog();
		}
		System.out.println("loading data ....");
		boolean success = loadData(fileFlow, fileReg, fileShp);
		if (!success)
			return;
		trjCSV = (fileTrj == null) ? null : new ReadCSVFile(fileTrj, true);

		loadWtSetDialog(idxArea, idxPOP);

		if (processOriginalMV == false)
			loadedProject = projectfilename;

		// Only one loading thread may run at a time.
		if (t.isAlive()) {
			JOptionPane.showMessageDialog(null, "One thread is running. Please wait.");
			return;
		}
		progressDlg = new JDialog(this, "Loading data...");
		progressBar.setIndeterminate(true);
		progressDlg.setLayout(new FlowLayout());
		progressDlg.add(progressLabel);
		progressDlg.add(progressBar);
		progressDlg.setBounds(300, 300, 400, 60);
		progressDlg.setAlwaysOnTop(true);
		progressDlg.setVisible(true);
		// a thread can only be started once, so use a fresh one for each load
		t = new Thread(this);
		t.start();
	}

	// Removes the selected multivariate name and keeps a valid selection.
	class RemoveListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int index = multiFNamesList.getSelectedIndex();
			listModel.remove(index);
			int size = listModel.getSize();
			if (size == 0) { // List is empty, disable the remove button.
				removeFileButton.setEnabled(false);
				addFileButton.setEnabled(true);
			} else {
				if (index == listModel.getSize()) // removed the item at the end of the list
					index--;
				multiFNamesList.setSelectedIndex(index);
				multiFNamesList.ensureIndexIsVisible(index);
			}
		}
	}

	/**
	 * Reads a project file (.pro, a CSV): column 1 of rows 0 to 4 holds the shape, flow and
	 * region file names and the area and population field names; column 2 of every row a
	 * multivariate file name or "null". File names are relative to the project's folder.
	 */
	protected void loadProjectFile() {
		MyFileFilter filter = new MyFileFilter(new String[] { "pro" });
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Open Project File (.pro)");
		int fopen = fileChooser.showOpenDialog(this);
		if (fopen == JFileChooser.APPROVE_OPTION) {
			fileProject = fileChooser.getSelectedFile();
			projectfilename = fileProject.getAbsolutePath();
			projectfilepath = fileProject.getParent();
			String separator = File.separator;
			projectText.setText(projectfilename);

			ReadCSVFile projectCSV = new ReadCSVFile(fileProject, true);
			int rCnt = projectCSV.rowCount;
			shapeText.setText(String.valueOf(projectCSV.values[0][1]));
			shapeFileNameInPRJ = projectfilepath + separator + String.valueOf(projectCSV.values[0][1]);
			flowText.setText(String.valueOf(projectCSV.values[1][1]));
			flowFileNameInPRJ = projectfilepath + separator + String.valueOf(projectCSV.values[1][1]);
			regText.setText(String.valueOf(projectCSV.values[2][1]));
			regFileNameInPRJ = projectfilepath + separator + String.valueOf(projectCSV.values[2][1]);
			selectedAreaStr = projectCSV.values[3][1];
			selectedPopStr = projectCSV.values[4][1];

			// The list is rebuilt from the project.
			listModel.removeAllElements();
			for (int i = 0; i < rCnt; i++) {
				if (projectCSV.values[i][2].compareTo("null") != 0)
					listModel.addElement(projectCSV.values[i][2]);
			}
			multiFnamesInPRJ = new String[listModel.getSize()];
			for (int i = 0; i < listModel.getSize(); i++) {
				multiFnamesInPRJ[i] = projectfilepath + separator + (String) listModel.elementAt(i);
			}

			addFlowFileIntoMVList(flowFileNameInPRJ);
			processOriginalMV = false;
			projectLoaded = true;
		}
	}

	// Add flow file into multivariate file list when it has at least three columns
	protected void addFlowFileIntoMVList(String fName) {
		ReadCSVFile flowCSV = new ReadCSVFile(fName, true, false);
		int cCnt = flowCSV.colCount;
		if (cCnt < 3)
			return;
		String flowName_s = fName.substring(fName.lastIndexOf(File.separator) + 1);
		boolean b = false;
		for (int i = 0; i < listModel.getSize(); i++) {
			if (((String) listModel.getElementAt(i)).equalsIgnoreCase(flowName_s)) {
				b = true;
				break;
			}
		}
		if (b == false) {
			listModel.add(listModel.getSize(), flowName_s);
			flowMultiVfilepath = fName.substring(0, fName.lastIndexOf(File.separator) + 1);
		}
	}

	protected void loadShapefile() {
		MyFileFilter filter = new MyFileFilter(new String[] { "shp" });
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Open Shape File (.shp)");
		int fopen = fileChooser.showOpenDialog(this);
		if (fopen == JFileChooser.APPROVE_OPTION) {
			fileShp = fileChooser.getSelectedFile();
			String path = fileShp.getAbsolutePath();
			// shape attributes are given in a .csv or a .dbf file beside the shape file
			fileShpCSV = new File(path.substring(0, path.length() - 3) + "csv");
			if (!fileShpCSV.isFile()) {
				fileShpCSV = null;
				fileShpDbf = new File(path.substring(0, path.length() - 3) + "dbf");
				if (!fileShpDbf.isFile()) {
					JOptionPane.showMessageDialog(null, "Shape file does not have a csv or dbf file! \nMake sure the shape file and its csv or dbf file exist and are in the same directory.");
					shapeText.setText("");
					return;
				}
			}
			shapefilename = fileShp.getName();
			shapeText.setText(shapefilename);
			shapefilepath = fileShp.getParent();
		}
	}

	protected void loadFlowfile() {
		MyFileFilter filter = new MyFileFilter(new String[] { "flw", "csv" });
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Open Flow File (.flw or .csv)");
		int fopen = fileChooser.showOpenDialog(this);
		if (fopen == JFileChooser.APPROVE_OPTION) {
			fileFlow = fileChooser.getSelectedFile();
			flowfilename = fileFlow.getName();
			flowText.setText(flowfilename);
			flowfilepath = fileFlow.getParent();
			// The main flow file is also added to the multivariate list.
			addFlowFileIntoMVList(fileFlow.getAbsolutePath());
		}
	}

	protected void loadRegfile() {
		MyFileFilter filter = new MyFileFilter(new String[] { "rgn", "csv" });
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Open Region File (.rgn or .csv)");
		int fopen = fileChooser.showOpenDialog(this);
		if (fopen == JFileChooser.APPROVE_OPTION) {
			fileReg = fileChooser.getSelectedFile();
			regfilename = fileReg.getName();
			regText.setText(regfilename);
			regfilepath = fileReg.getParent();
		}
	}

	protected void loadTrjfile() {
		MyFileFilter filter = new MyFileFilter(new String[] { "csv" });
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Open Trajectory File (.csv)");
		int fopen = fileChooser.showOpenDialog(this);
		if (fopen == JFileChooser.APPROVE_OPTION) {
			trjfilename = fileChooser.getSelectedFile().getName();
			trjText.setText(trjfilename);
			trjfilepath = fileChooser.getSelectedFile().getParent();
		}
	}

	protected void loadMultivariateFlowFiles() {
		MyFileFilter filter = new MyFileFilter(new String[] { "mvr", "csv" });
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
	}

	/**
	 * Reads the shapes, their IDs, the flows and the regions, and checks the IDs of the
	 * multivariate files. Shape index i, attribute row i, and flowTable and regResults row i all
	 * refer to the same unit. Returns false when the inputs are rejected.
	 */
	private boolean loadData(File fileFlow, File fileReg, File fileShp) {
		int shpCount = 0;
		SystemOutput.println("SHAPES: " + fileShp.getName());
		try {
			shpF = new ShapeFile(fileShp.getAbsolutePath());
			int type = shpF.getFileHeader().getShapeType();
			if (type == 5) {// polygon shapefile, simplify it; fall back to plain polygons on failure
				try {
					shps = ShapeSimplifier.simplify(fileShp.getAbsolutePath());
				} catch (Exception e) {
					shps = MapUtil.createPolygons(fileShp.getAbsolutePath());
				}
				shpCount = shps.length;
			} else if (type == 1) {// point shapefile
				shps = MapUtil.createPolygonsFromPoints(fileShp.getAbsolutePath());
				shpCount = shps.length;
			} else {
				JOptionPane.showMessageDialog(null, "Shape file is not polygon or Point type!");
				SystemOutput.error("shape file is not polygon or Point type. ");
				return false;
			}
			SystemOutput.println("   " + shps.length + " shapes (spatial objects).");
		} catch (Exception ee) {
			ee.printStackTrace();
			return false;
		}

		// read shape attribute info
		if (fileShpCSV == null) {// if file is shape dbf
			shpCSV = null;
			SystemOutput.println("Shape attributes(Population): " + fileShpDbf.getName());
			try {
				shpFiles = new ShpFiles(fileShpDbf.getAbsolutePath());
				dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
				dBaseHeader = dBaseReader.getHeader();
				int rCnt = dBaseHeader.getNumRecords();
				if (shpCount != rCnt) {
					JOptionPane.showMessageDialog(null, "The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
					SystemOutput.error("The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
					dBaseReader.close();
					return false;
				}
				attNames = new String[dBaseHeader.getNumFields()];
				for (int i = 0; i < attNames.length; i++) {
					attNames[i] = dBaseHeader.getFieldName(i);
				}
				loadIDSetDialog(0);
				// The IDs become strings to be matched against the flow and region files.
				String[] v = new String[rCnt];
				int recordNum = 0;
				Class<?> idClass = dBaseHeader.getFieldClass(idCol);
				if (idClass.equals(String.class) || idClass.equals(Double.class)
						|| idClass.equals(Integer.class) || idClass.equals(Boolean.class)
						|| idClass.equals(Date.class) || idClass.equals(Long.class)) {
					while (dBaseReader.hasNext()) {
						dBaseReader.read();
						v[recordNum++] = "" + dBaseReader.readField(idCol);
					}
				} else {
					System.out.print("unknown type in dbf, class = " + idClass.getName());
				}
				dBaseReader.close();
				// A null hash signals a failed ID check, and the load stops.
				unitShapeIDHash = makeShpIdHash(v, "SHAPE FILE", true);
				if (unitShapeIDHash == null) {
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			SystemOutput.println("Shape attributes(Population): " + fileShpCSV.getName());
			shpCSV = new ReadCSVFile(fileShpCSV, true);
			int rCnt = shpCSV.rowCount;
			if (shpCount != rCnt) {
				JOptionPane.showMessageDialog(null, "The SHAPE CSV file does not contain the same number of spatial objects as the SHAPE!");
				SystemOutput.error("The SHAPE CSV file does not contain the same number of spatial objects as the SHAPE!");
				return false;
			}
			attNames = shpCSV.getDataSetByInstances().getAttNames();
			// ask user to select ID attribute
			loadIDSetDialog(0);
			unitShapeIDHash = makeShpIdHash(shpCSV.values, shpCSV.rowCount, new int[] { idCol }, "SHAPE FILE", true);
			if (unitShapeIDHash == null) {
				return false;
			}
		}

		// A restored project names the area and population fields.
		if (projectLoaded) {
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

		// load flow File
		SystemOutput.println("FLOWS: " + fileFlow.getName());
		ReadCSVFile flowCSV = new ReadCSVFile(fileFlow, true);
		flowCSV.readNumeric();
		// Columns 0, 1 and 2 must be origin ID, destination ID and volume.
		if (flowCSV.colCount < 3) {
			SystemOutput.error("The flow file does not contain the minimum (3) fields: the origin Id, the destination Id and the flow volulme. The program is terminated. ");
			return false;
		}
		// indexed by shape index, not by the IDs themselves
		flowTable = new float[shpCount][shpCount];
		int rCnt = flowCSV.rowCount;
		int flowCount = 0;
		String[][] flowValues = flowCSV.values;
		String temp = fileFlow.getName();
		String ff = temp.substring(temp.lastIndexOf(File.separator) + 1, temp.length() - 4);
		checkMatch(unitShapeIDHash, flowValues, rCnt, new int[] { 0, 1 }, "SHAPE File", ff + " (Flow File)", true);
		for (int i = 0; i < rCnt; i++) {
			Integer iId_o = unitShapeIDHash.get(flowValues[i][0]);
			Integer iId_d = unitShapeIDHash.get(flowValues[i][1]);
			// Rows whose origin or destination is unknown are skipped.
			if (iId_o != null && iId_d != null) {
				if (flowValues[i][2] == null) {// flow volume entry is null, e.g, from a CSV file
					flowTable[iId_o][iId_d] = 0;
				} else {
					flowTable[iId_o][iId_d] = Float.parseFloat(flowValues[i][2]);
				}
				// Flows from a unit to itself are always stored as 0.
				if (iId_o.intValue() == iId_d.intValue()) {
					flowTable[iId_o][iId_d] = 0;
				}
				flowCount++;
			}
		}
		System.out.println(flowCount + "  flows were read from the flow file. ");

		// read region file (if not available, each unit is a region)
		if (fileReg == null) {
			if (shpCount >= 1000) {
				JOptionPane.showMessageDialog(null, "The data size is too large to run the flow map on a partition taking an unit as a region.");
				return false;
			} else {
				if (flowCount > 90000) {
					JOptionPane.showMessageDialog(null, "A region partition will be generated taking an unit as a region. The flow file is large and the speed may be slow!");
					SystemOutput.println("A region partition will be generated taking an unit as a region. The flow file is large (>90000) and the speed may be slow!");
				} else {
					JOptionPane.showMessageDialog(null, "A region partition will be generated taking each unit as a region.");
					SystemOutput.println("A region partition will be generated. The flow file has a size <=90000.");
				}
				// Only the last partition column carries information: unit i goes to region i.
				regResults = new int[shpCount][shpCount];
				for (int i = 0; i < shpCount; i++) {
					regResults[i][shpCount - 1] = i;
				}
			}
		} else {// region information is given
			SystemOutput.println("REGIONS: " + fileReg.getName());
			ReadCSVFile regCSV = new ReadCSVFile(fileReg, true);
			int locCnt = regCSV.rowCount;
			// the first column is the unit ID, each other column a partition
			int setCnt = regCSV.colCount - 1;
			temp = fileReg.getName();
			ff = temp.substring(temp.lastIndexOf(File.separator) + 1, temp.length() - 4);
			checkMatch(unitShapeIDHash, regCSV.values, locCnt, new int[] { 0 }, "SHAPE File", ff + " (Region File)", true);
			regResults = new int[shpCount][setCnt];
			for (int i = 0; i < locCnt; i++) {
				Integer iId = unitShapeIDHash.get(regCSV.values[i][0]);
				if (iId != null) {
					for (int j = 0; j < setCnt; j++) {
						try {
							regResults[iId][j] = Integer.parseInt(regCSV.values[i][j + 1]);
						} catch (Exception ee) {
							SystemOutput.println("row=" + i + ", col=" + (j + 1) + ", value=" + regCSV.values[i][j + 1] + "," + regCSV.values[i][j]);
							ee.printStackTrace();
						}
					}
				}
			}
		}

		// make sure IDs are consistent between the shape attributes and all multivariate files
		for (int i = 0; i < multiFNames.length; i++) {
			if (!multiFNames[i].equalsIgnoreCase(fileFlow.getAbsolutePath())) {
				ReadCSVFile mfCSV = new ReadCSVFile(multiFNames[i], true);
				temp = multiFNames[i];
				ff = temp.substring(temp.lastIndexOf(File.separator) + 1, temp.length() - 4);
				checkMatch(unitShapeIDHash, mfCSV.values, mfCSV.rowCount, new int[] { 0, 1 }, "SHAPE File", ff + "(Multivariate Flow File)", true);
			}
		}
		return true;
	}

	public Hashtable<String, Integer> getUnitShapeIDHash() {
		return unitShapeIDHash;
	}

	/**
	 * Compares the IDs in the given columns of the first rCnt rows of s against the reference
	 * table h, warning about IDs missing on either side. Returns {reference IDs never found in s,
	 * cells of s not present in h}.
	 */
	@SuppressWarnings("unchecked")
	private int[] checkMatch(Hashtable<String, Integer> h, String[][] s, int rCnt, int[] cols,
			String refName, String fName, boolean print) {
		int[] r = new int[2];
		Hashtable<String, Integer> h_c = (Hashtable<String, Integer>) h.clone();
		for (int i = 0; i < rCnt; i++)
			for (int j = 0; j < cols.length; j++) {
				String o_Id = s[i][cols[j]];
				if (o_Id == null || h.get(o_Id) == null) {
					System.out.println("Row (" + i + ")" + o_Id + " in " + fName + " does not exist in the " + refName);
					r[1]++;
				} else
					h_c.remove(o_Id);
			}
		r[0] = h_c.size();
		if (r[0] > 0) {
			Set<String> v = h_c.keySet();
			Iterator<String> it = v.iterator();
			String ids = " ";
			int cnt = 0;
			while (it.hasNext()) {
				String id = it.next();
				// only the first four leftover IDs go into the dialog text
				if (++cnt < 5)
					ids += id + ",";
				System.out.println("ID: " + id + " in " + refName + " does not exist in " + fName);
			}
			if (print) {
				JOptionPane.showMessageDialog(this, "Warning:" + r[0] + " IDs in " + refName
						+ " do(es) not exist in " + fName + " , including: " + ids);
			}
		}
		if (r[1] > 0) {
			JOptionPane.showMessageDialog(this, "Warning: One or more IDs in " + fName
					+ " do(es) not exist in " + refName + " .");
		}
		return r;
	}

	/**
	 * Maps each distinct ID found in the given columns to its first-seen position, counting from
	 * 0, and keeps the IDs in shapeNames. Returns null on duplicates or when there is no ID.
	 */
	private Hashtable<String, Integer> makeShpIdHash(String[][] v, int r, int[] cols, String name,
			boolean print) {
		String[] ids = new String[r * cols.length];
		int n = 0;
		for (int i = 0; i < r; i++)
			for (int k = 0; k < cols.length; k++)
				ids[n++] = v[i][cols[k]];
		return makeShpIdHash(ids, name, print);
	}

	private Hashtable<String, Integer> makeShpIdHash(String[] v, String name, boolean print) {
		// Store the V's IDs into an hashtable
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
				JOptionPane.showMessageDialog(this, " Error: " + name + " contains " + duplicates + "duplicated IDs.");
			}
			return null;
		}
		if (h.size() == 0) {
			if (print) {
				JOptionPane.showMessageDialog(this, " Error: " + name + " contains NO valid IDs.");
			}
			return null;
		}
		return h;
	}

	/**
	 * Fills weights[AREA] and weights[POP] with one value per unit, from the chosen fields of
	 * the .csv or the .dbf. A field not chosen (or not numeric in the .dbf) gives 1.0 for every
	 * unit and clears hasArea or hasPop.
	 */
	private void setWeightsAndFocus() {
		if (shpCSV != null) {
			int locCnt = shpCSV.rowCount;
			weights = new float[WTCNT][locCnt];
			hasArea = idxArea != -1;
			hasPop = idxPOP != -1;
			for (int i = 0; i < locCnt; i++) {
				weights[AREA][i] = hasArea ? Float.parseFloat(shpCSV.values[i][idxArea]) : 1.0f;
				weights[POP][i] = hasPop ? (int) Float.parseFloat(shpCSV.values[i][idxPOP]) : 1.0f;
			}
		} else {
			try {
				dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
				int locCnt = dBaseReader.getHeader().getNumRecords();
				dBaseReader.close();
				weights = new float[WTCNT][locCnt];
				hasArea = readDbfWeights(idxArea, weights[AREA]);
				hasPop = readDbfWeights(idxPOP, weights[POP]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one numeric .dbf field into w; when idx is -1 or the field is not Double, Integer or
	 * Long, w is all 1.0 and false is returned.
	 */
	private boolean readDbfWeights(int idx, float[] w) throws IOException {
		dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
		dBaseHeader = dBaseReader.getHeader();
		boolean numeric = idx != -1 && (dBaseHeader.getFieldClass(idx).equals(Double.class)
				|| dBaseHeader.getFieldClass(idx).equals(Integer.class)
				|| dBaseHeader.getFieldClass(idx).equals(Long.class));
		if (numeric) {
			int recordNum = 0;
			while (dBaseReader.hasNext()) {
				dBaseReader.read();
				w[recordNum++] = ((Number) dBaseReader.readField(idx)).floatValue();
			}
		} else {
			Arrays.fill(w, 1.0f);
		}
		dBaseReader.close();
		return numeric;
	}

	/**
	 * Builds and shows the modal area/population picker. Entry 0 of each list means "none", so
	 * field i appears at entry i+1.
	 */
	private void loadWtSetDialog(final int initialAreaIdx, final int initialPopIdx) {
		String[] attListArea = new String[attNames.length + 1];
		attListArea[0] = "No Area"; // no area weight default
		System.arraycopy(attNames, 0, attListArea, 1, attNames.length);
		areaComboBox = new JComboBox(attListArea);
		areaComboBox.setSelectedIndex(initialAreaIdx + 1);
		areaComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (areaComboBox.getSelectedIndex() < 0)
					return;
				idxArea = areaComboBox.getSelectedIndex() - 1;
			}
		});
		String[] attListPop = new String[attNames.length + 1];
		attListPop[0] = "No Population"; // no pop weight default which means pop = 1
		System.arraycopy(attNames, 0, attListPop, 1, attNames.length);
		popComboBox = new JComboBox(attListPop);
		popComboBox.setSelectedIndex(initialPopIdx + 1);
		popComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (popComboBox.getSelectedIndex() < 0)
					return;
				idxPOP = popComboBox.getSelectedIndex() - 1;
			}
		});
		int rows = Math.min(attListArea.length, 5);
		areaComboBox.setMaximumRowCount(rows);
		popComboBox.setMaximumRowCount(rows);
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
		area.setFont(new Font("Tahoma", Font.PLAIN, 11));
		attPanel.add(area, c);
		c.gridy = 1;
		c.gridheight = 5;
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
		pop.setFont(new Font("Tahoma", Font.PLAIN, 11));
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
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 0, 5, 10);
		attPanel.add(setWtButton, c);
		attDialog.setLayout(new BorderLayout());
		attDialog.add(attPanel, BorderLayout.CENTER);
		attDialog.setBounds(fileDialog.getX() + 450, fileDialog.getY() + 200, 400, 120);
		attDialog.setVisible(true);
	}

	/**
	 * Modal ID-field picker; the list index is the field index.
	 */
	private void loadIDSetDialog(final int initialIdx) {
		idComboBox = new JComboBox(attNames.clone());
		idComboBox.setSelectedIndex(initialIdx);
		idComboBox.setMaximumRowCount(Math.min(attNames.length, 5));

		setIDButton.setText(" Done! ");
		for (ActionListener l : setIDButton.getActionListeners())
			setIDButton.removeActionListener(l);
		setIDButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// the field is resolved by name, the first of equal names wins; ID -- the first
				// column -- by default
				idCol = 0;
				String selectedID = (String) idComboBox.getSelectedItem();
				for (int i = 0; i < attNames.length; i++) {
					if (selectedID != null && selectedID.equals(attNames[i])) {
						idCol = i;
						break;
					}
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
		area.setFont(new Font("Tahoma", Font.PLAIN, 11));
		attPanel.add(area, c);
		c.gridy = 1;
		c.gridheight = 5;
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
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 0, 5, 10);
		attPanel.add(setIDButton, c);
		idDialog.getContentPane().removeAll();
		idDialog.setLayout(new BorderLayout());
		idDialog.add(attPanel, BorderLayout.CENTER);
		idDialog.setBounds(fileDialog.getX() + 450, fileDialog.getY() + 200, 400, 120);
		idDialog.setVisible(true);
	}

	/* Listen for select/unselect actions */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting() == false) {
			removeFileButton.setEnabled(multiFNamesList.getSelectedIndex() != -1);
		}
	}

	/**
	 * level must be 0 to 2.
	 */
	public DataInstancesToDataEntries getInstancesToEntries(int level) {
		return instancesToEntrieses[level];
	}

	public DataSetByInstances getMvDataInstanceses(int level) {
		return mvDataInstanceses[level];
	}

	private JPanel getMvConfigurePanel(int indx) {
		return mvConfigurePanels[indx];
	}

	private JPanel getSOMConfigurePanel(int level) {
		return somConfigurePanels[level];
	}

	public JInternalFrame getMapFrame() {
		return mapFrame;
	}

	public JInternalFrame getMatrixFrame() {
		return matrixFrame;
	}

	public JInternalFrame getSomFrame() {
		return somFrame;
	}

	public JInternalFrame getPcpFrame() {
		return pcpFrame;
	}

	public JInternalFrame getDataFrame() {
		return tableFrame;
	}

	public JInternalFrame getControlFrame() {
		return controlFrame;
	}

	public boolean getUnivariate() {
		return univariates[FLOWLAYER];
	}

	/**
	 * Drops the directory and the last four characters, so "/data/counties.shp" gives "counties".
	 */
	public String getShapeFileName() {
		return shapefilename.substring(shapefilename.lastIndexOf(File.separator) + 1,
				shapefilename.length() - 4);
	}

	private boolean isMVDisplayed() {
		return MVDisplayed;
	}

	private void setMVDisplayed(boolean mVDisplayed) {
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
				loadFile();
			} else if (e.getSource() == cancelButton)
				fileDialog.setVisible(false);
			else if (e.getSource() == exitButton) {
				if (!closeProject() && !reconfigure)
					return;
				// On the first launch there is nothing to go back to.
				if (!reconfigure) {
					System.out.println("Program terminated. ");
					System.exit(0);
				} else
					fileDialog.setVisible(false);
			}
		}
	}

	/**
	 * Puts the attribute dialog back to its first-load state.
	 */
	private void resetWeightDialog() {
		areaComboBox = new JComboBox();
		popComboBox = new JComboBox();
		attDialog = new JDialog(this, "Identify Population and Area Attributes (Optional)", true);
		idxPOP = -1;
		idxArea = -1;
		attNames = null;
	}

	public void SetPCPColors(int target, Color[] clrs) {
		// not functional now, as in the sibling frames
	}

	/**
	 * Loads the data into the explorer and builds the layer data, tables, views and links; runs
	 * on its own thread while the progress dialog shows.
	 */
	public void run() {
		// number of distinct region IDs at each level (column of regResults)
		regNum = new int[regResults[0].length];
		if (!unitAsRegions) {
			for (int j = 0; j < regResults[0].length; j++) {
				Hashtable<Integer, Integer> regIDHash = new Hashtable<Integer, Integer>(regResults.length, 0.75f);
				int order = 0;
				for (int i = 0; i < regResults.length; i++) {
					if (!regIDHash.containsKey(regResults[i][j]))
						regIDHash.put(regResults[i][j], order++);
				}
				regNum[j] = regIDHash.size();
			}
		} else {
			regNum[regNum.length - 1] = regNum.length;
		}
		setExplorerData();
		if (!noFlwMVdata) {
			mvFlowAggreTable = explorerMVAggreFlowData();
			flwVarnames = explorerVarNames();
			varNames[FLOWLAYER] = flwVarnames;
		}

		// Set up all MV configuration panels and analytics
		for (int i = 0; i < fTypes.length; i++) {
			cms[i] = new CoordinationManagerGUI();
			mvDataInstanceses[i] = null;
			instancesToEntrieses[i] = new DataInstancesToDataEntries();
			instancesToEntrieses[i].enableAggregate(true);
			somumats[i] = new SomUmat();
			somvises[i] = new SomVis();
			pcps[i] = new HDClusterViewer_New();
			selVariableses[i] = new DataPreprocessing();
			graphMeasureSels[i] = null;
			uvclassifications[i] = new ClassificationUI();
			uvclassifications[i].setClassificationMethod(22222);
			uvclassifications[i].setTune(uvClors[uvClorsIndx[i]]);
			configurePanels[i] = new JPanel(new GridLayout());
			mvConfigurePanels[i] = new JPanel(new GridLayout(1, 1));
			somConfigurePanels[i] = new JPanel(new GridLayout(1, 2));
			controlPanels[i] = new JPanel(new FlowLayout());
		}
		wt_AllVar = new float[3][];
		nmlzer_AllVar = new int[3][];

		// the last level of regNum holds the number of regions
		setFlowLevelMVdata(regNum[regResults[0].length - 1], explorerOrgDestPair(), mvFlowAggreTable,
				explorerFlowMap().getMeasureMatrix(), explorerMeasureName());
		setUnitAndRegLevelShpAttribuates(regNum);
		// The tables are built once the layer data is set.
		for (int i = 0; i < fTypes.length; i++) {
			newTable(i);
			setTableData(i);
		}
		if (trjCSV != null) {
			newTable(TRAJECTORY);
			setTableData(TRAJECTORY);
		}
		initGUI();
		setConnections();
		for (int i = 0; i < fTypes.length; i++) {
			getMvConfigurePanel(i).remove(getInstancesToEntries(i));
		}
		if (!noFlwMVdata) {
			getMvConfigurePanel(FLOWLAYER).validate();
			getMvConfigurePanel(FLOWLAYER).setVisible(true);
		} else
			getMvConfigurePanel(FLOWLAYER).setVisible(false);

		for (int i = 0; i < fTypes.length; i++) {
			getMvConfigurePanel(i).setVisible(true);
			getSOMConfigurePanel(i).remove(somumats[i]);
			getSOMConfigurePanel(i).setVisible(false);
			setInitialUV(i);
		}

		progressBar.setIndeterminate(false);
		progressBar.setValue(100);
		progressDlg.setVisible(false);
		// loadFile's caller checks this flag before starting the analysis.
		fileloaded = true;
		fileDialog.setVisible(false);
		t = new Thread(this);
	}

	/**
	 * Writes the map, as drawn now, to a PNG file chosen by the user.
	 */
	public void exportMap() {
		Map m = explorerFlowMap().getMap();
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Export map (.png)");
		chooser.setFileFilter(new MyFileFilter("png", "map image as .png"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		String filename = chooser.getSelectedFile().getAbsolutePath();
		if (!filename.toLowerCase().endsWith(".png"))
			filename += ".png";
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		m.paint(g);
		g.dispose();
		try {
			ImageIO.write(img, "png", new File(filename));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "The map could not be written: " + e.getMessage());
		}
	}

	/**
	 * Shows the flows one after the other: the flow threshold steps down from the largest
	 * measure between regions to the threshold in use, so the flows appear from the strongest to
	 * the weakest, and the map ends as it was.
	 */
	public void animateFlow() {
		final FlowMap fm = explorerFlowMap();
		final float end = fm.getFlowThreshold();
		float[][] ms = fm.getMeasureMatrix();
		float max = end;
		for (int i = 0; i < ms.length; i++)
			for (int j = 0; j < ms[i].length; j++)
				if (i != j && ms[i][j] > max)
					max = ms[i][j];
		final float start = max;
		final float step = (start - end) / ANIMATIONSTEPS;
		fm.setFlowFilterThreshold(start);
		new Timer(500, new ActionListener() {
			int n = 1;

			public void actionPerformed(ActionEvent e) {
				if (n < ANIMATIONSTEPS) {
					fm.setFlowFilterThreshold(start - step * n++);
				} else {
					fm.setFlowFilterThreshold(end);
					((Timer) e.getSource()).stop();
				}
				fm.getMap().repaint();
			}
		}).start();
	}

	/**
	 * Puts the default colours back: the population-density classes on the unit and region
	 * layers (when area and population are known) and the measure colours on the flows.
	 */
	public void reloadColorScheme() {
		FlowMap fm = explorerFlowMap();
		Map m = fm.getMap();
		if (hasArea && hasPop) {
			m.setLayerColors(fm.setFillColor(RegionExplorer_MV.UNIT), fm.getUnitLayerId());
			m.setLayerColors(fm.setFillColor(RegionExplorer_MV.REGION), fm.getRegionLayerId());
		}
		fm.setFillColor(RegionExplorer_MV.FLOW);
		m.repaint();
	}

	/*
	 * What each program provides: its explorer, measure matrix, tables and menu.
	 */

	/** Hands the loaded data to the explorer and loads the multivariate flow files into it. */
	protected abstract void setExplorerData();

	/** Replaces the explorer with a new one, before a reload. */
	protected abstract void newExplorer();

	/** The explorer's flow map. */
	protected abstract FlowMap explorerFlowMap();

	/** The explorer's control pane of a layer (flow, unit, region). */
	protected abstract JPanel explorerPane(int layer);

	protected abstract void addExplorerListeners(ChangeListener measureChange,
			DataListener dataChange, MatrixListener levelChange);

	protected abstract int[][] explorerOrgDestPair();

	protected abstract String explorerMeasureName();

	protected abstract int explorerCurrentLevel();

	protected abstract int[][] explorerRegResults();

	protected abstract int explorerRegionCount();

	protected abstract float[][] explorerMVAggreFlowData();

	protected abstract String[] explorerVarNames();

	/** Cumulative number of variables in the multivariate files. */
	protected abstract int[] explorerVarCounts();

	/** Names of the node measures, by measure code. */
	protected abstract String[] explorerMeasureNames();

	protected abstract void updateExplorerInfo();

	/**
	 * The row of the flow from region o to region d in the explorer's aggregated multivariate
	 * table, or -1; here the table is flattened with the origin varying fastest.
	 */
	protected int flowRow(int o, int d, int regCount) {
		return o + regCount * d;
	}

	/** Called when the explorer's measure or flows change, before the flow data is rebuilt. */
	protected void explorerChanged() {
	}

	/** The measure matrix view. */
	protected abstract JComponent matrix();

	/** Makes the table of a layer (FLOWLAYER .. TRAJECTORY) anew. */
	protected abstract void newTable(int layer);

	protected abstract JComponent table(int layer);

	protected abstract void setTableData(int layer);

	/** Adds (or removes) l as selection listener of the table of a layer. */
	protected abstract void linkTable(int layer, Layer l, boolean add);

	/** Sets the menu bar; returns the icon bar, or null. */
	protected abstract JMenuBar installMenu();

	/** Adds the program's own frames to the desktop. */
	protected void addViews() {
	}
}
