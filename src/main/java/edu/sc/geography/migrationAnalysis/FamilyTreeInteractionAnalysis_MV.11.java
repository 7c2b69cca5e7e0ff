package edu.sc.geography.migrationAnalysis;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.somregion.TrjRegionExplorer;
import edu.sc.geography.vis.hd.HDClusterViewer_New;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main window of the analysis. The heavy data setup runs in run() on a separate thread, while the
 * dialogs collect the file, ID and weighting choices.
 */
public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener, Runnable {
	
	public TrjRegionExplorer familyTreeMapControl =  new TrjRegionExplorer();
	
	public static int REGFLOWLAYER = 1;
	
	public static int TRAJECTORY = 4;
	/**
	 * Layer constants in the order used by the per-layer loops in run(). Their values index every
	 * four-slot array below.
	 */
	static int[] fTypes = new int[] { UNITFLOWLAYER, REGFLOWLAYER, UNITLAYER, REGLAYER };
	
	public int[][] flowData;

	/**
	 * Replaced at the end of run() because a finished thread cannot be restarted.
	 */
	Thread t = new Thread(this);
	protected JDialog progressDlg;
	protected JProgressBar progressBar = new JProgressBar(0, 100);

	boolean fileloaded = false;

	/**
	 * Each array holds one entry per layer and is indexed by the layer constants.
	 */
	private CoordinationManagerGUI[] cms = new CoordinationManagerGUI[] { new CoordinationManagerGUI(), new CoordinationManagerGUI(), new CoordinationManagerGUI(), new CoordinationManagerGUI() };

	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[4];

	private DataInstancesToDataEntries[] instancesToEntrieses = new DataInstancesToDataEntries[] { new DataInstancesToDataEntries(), new DataInstancesToDataEntries(), new DataInstancesToDataEntries(), new DataInstancesToDataEntries() };

	private SomUmat[] somumats = new SomUmat[] { new SomUmat(), new SomUmat(), new SomUmat(), new SomUmat() };

	private SomVis[] somvises = new SomVis[] { new SomVis(), new SomVis(), new SomVis(), new SomVis() };

	private HDClusterViewer_New[] pcps = new HDClusterViewer_New[] { new HDClusterViewer_New(), new HDClusterViewer_New(), new HDClusterViewer_New(), new HDClusterViewer_New() };

	private ClassificationUI[] uvclassifications = new ClassificationUI[] { new ClassificationUI(), new ClassificationUI(), new ClassificationUI(), new ClassificationUI() };

	private DataPreprocessing[] selVariableses = new DataPreprocessing[] { new DataPreprocessing(), new DataPreprocessing(), new DataPreprocessing(), new DataPreprocessing() };

	private JPanel[] configurePanels = new JPanel[] { new JPanel(new GridLayout()), new JPanel(new GridLayout()), new JPanel(new GridLayout()), new JPanel(new GridLayout()) };

	private JPanel[] mvConfigurePanels = new JPanel[] { new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1)), new JPanel(new GridLayout(1, 1)) };

	private JPanel[] somConfigurePanels = new JPanel[] { new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2)), new JPanel(new GridLayout(1, 2)) };

	public JInternalFrame controlFrame = new JInternalFrame();

	public JInternalFrame somFrame = new JInternalFrame();

	public JInternalFrame mapFrame = new JInternalFrame();

	public JInternalFrame pcpFrame = new JInternalFrame();

	public JInternalFrame matrixFrame = new JInternalFrame();

	public JInternalFrame tableFrame = new JInternalFrame();

	public JInternalFrame uvBrksFrame = new JInternalFrame();

	public JInternalFrame uvClrsFrame = new JInternalFrame();

	private JPanel[] controlPanels = new JPanel[] { new JPanel(new FlowLayout()), new JPanel(new FlowLayout()), new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };

	private JButton okButton = new JButton(loadAction);
	private JButton cancelButton = new JButton(loadAction);
	private JButton exitButton = new JButton(loadAction);

	private String shapefilename = null;

	private JList multiFNamesList = new JList<>(listModel);

	private JButton removeFileButton = new JButton("Remove File");

	private boolean reconfigure = false;

	private Shape[] shps = null;
	private int[][] regResults = null;
	private float[][] flowMatrix = null;
	protected float[][] weights = null;
	protected float[][] unitFlowTable = null;
	protected float[][] mvFlowAggreTable = null;
	private String[] flwVarnames = null;
	/**
	 * Built from flwVarnames while it is still null. Later changes to flwVarnames must be written
	 * into this array explicitly.
	 */
	private String[][] varNames = { flwVarnames, flwVarnames, nonGraphtAttNames, nonGraphtAttNames };
	private float[][][] regMetadata = null;
	public int[] regNum;

	private JDialog fileDialog = new JDialog(this, "Launch Flow Map with Regionalization and Clustering", true);

	/**
	 * The combo box lists a copy of attNames. idCol follows the selection immediately and is
	 * settled again when Done is pressed.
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
		// The popup shows at most five rows; a shorter list shows exactly its own length.
		if (attListID.length <= 5)
			idComboBox.setMaximumRowCount(attListID.length);
		else
			idComboBox.setMaximumRowCount(5);

		setIDButton.setText(" Done! ");

		setIDButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (idComboBox.getSelectedIndex() >= 0) {
					String selectedID = (String) idComboBox.getSelectedItem();
					// Maps the selected text back to its index in attNames. If two names are the
					// same, the first match wins.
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
		// When the file dialog is showing, the ID dialog is placed 450 px right of it and 200 px
		// below it. Otherwise the dialog keeps its default bounds.
		if (fileDialog != null && fileDialog.isVisible())
			idDialog.setBounds(fileDialog.getX() + 450, fileDialog.getY() + 200, 400, 120);
		// idDialog is modal, so this call blocks until Done hides it.
		idDialog.setVisible(true);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events fired while the selection is still being adjusted are ignored.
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

	public static void main(final String[] args) {
		final FamilyTreeInteractionAnalysis_MV test = new FamilyTreeInteractionAnalysis_MV();
		test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		test.setSize(1180, 910);
		test.invalidate();
		test.setVisible(true);

	}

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

	public boolean getUnivariate() {
		return univariateRegFlw;
	}

	/** Gets the name of the shape file */
	public String getShapeFileName() {
		// Strips the directory and the last four characters. For example, "dir/b.shp" gives "b".
		// shapefilename must be non-null and end in a four-character extension.
		return shapefilename.substring(shapefilename.lastIndexOf(File.separator) + 1, shapefilename.length() - 4);
	}

	private boolean MVDisplayed;

	public boolean isMVDisplayed() {
		return MVDisplayed;
	}

	public void setMVDisplayed(boolean mVDisplayed) {
		MVDisplayed = mVDisplayed;
	}
	private boolean univariateRegFlw = false;

	private String[] multiFNames = null;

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
				// On reconfigure, the previous load's data and dialogs are cleared before loadFile
				// runs. resetIdDialog also sets idCol to -1.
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

				loadFile();
				if (reconfigure) {
					// fileloaded is only set to true at the end of run().
					if (!fileloaded) // open multi file dialog File Cancel hit
						return;
					startInteractionAnalysis_MV();
					validate();
				}
			} else if (e.getSource() == cancelButton) { //close file dialog only
				fileDialog.setVisible(false);
			} else if (e.getSource() == exitButton) { //close the program
				closeProject();
				// Exit ends the process only on first launch. During a reconfigure it just closes
				// the file dialog.
				if (reconfigure == false) {
					System.out.println("Program terminated. ");
					System.exit(0);
				} else {
					fileDialog.setVisible(false);
				}
			}
		}
	}

	private int idCol = 0;
	JComboBox popComboBox;
	JComboBox areaComboBox;

	JComboBox idComboBox;
	JDialog attDialog = new JDialog(this, "Identify Fields for Your Spatial Objects (optional)", true);
	JDialog idDialog = new JDialog(this, "Identify IDs for Your Spatial Objects", true);
	String[] attNames = null;
	String[] pop_area = new String[2];

	int idxPOP = -1;// att_col idx for pop att
	int idxArea = -1;// att_col idx for area att

	public boolean noFlwMVdata = false;

	JButton setWtButton = new JButton(wtAction);
	JButton setIDButton = new JButton();

	/**
	 * Restores the weighting dialog to its unset state. Index -1 means no population or area
	 * column has been chosen.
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

	private void resetIdDialog() {
		idDialog = new JDialog(this, "Identify IDs for Your Spatial Objects", true);

		idCol = -1;

		attNames = null;
	}

	public class WeigtingAction extends AbstractAction {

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
		public WeigtingAction(final String text, final ImageIcon icon, final String desc, final Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		/** Hides the attribute dialog and applies the weights */
		public void actionPerformed(final ActionEvent e) {

			if (e.getSource() == setWtButton) {

				attDialog.setVisible(false);
				setWeightsAndFocus();

			}

		}
	}

	public void SetPCPColors(int target, Color[] clrs) {

	}

	public void run() { // a separate thread
		// The rows of regResults are indexed by i and its columns by j, so regNum gets one entry
		// per column. regResults needs at least one row here, or regResults[0] throws.
		regNum = new int[regResults[0].length];

		// count the distinct region IDs at each level
		if (!unitAsRegions) {
			for (int j = 0; j < regResults[0].length; j++) {
				@SuppressWarnings("unchecked")
				Hashtable<Integer, Integer> regIDHash = new Hashtable(regResults.length, (float) 0.75);
				int order = 0;
				for (int i = 0; i < regResults.length; i++) {
					// The map serves only to count distinct IDs, and the order values it stores
					// are never read. For example, a column holding 3, 3, 7, 1 gives regNum[j] =
					// 3.
					if (regIDHash.containsKey(regResults[i][j])) {
					} else {
						regIDHash.put(new Integer((int) regResults[i][j]), new Integer(order++));
					}
				}
				regNum[j] = regIDHash.size();
			}
		} else {
			// In this branch only the last entry is set, to the column count of regResults; the
			// other entries keep Java's default of 0.
			regNum[regNum.length - 1] = regNum.length;
		}


		
		// regNum has to be filled before this call, because it is passed here and to
		// automaticMVDataload below.
		familyTreeMapControl.setData(regResults, regNum, flowData, shps, weights, null, this);
		familyTreeMapControl.setDefaultMVDataPaths(multiFNames);

		// When this is skipped, mvFlowAggreTable keeps its previous value (null after a
		// reconfigure), and that value is what setRegFlowLevelMVdata receives below.
		if (noFlwMVdata == false) {
			familyTreeMapControl.automaticMVDataload(regNum);
			mvFlowAggreTable = familyTreeMapControl.getMVAggreFlowData();
			flwVarnames = familyTreeMapControl.getVarNames();
			// varNames captured the value of flwVarnames when the field was initialised, so
			// reassigning flwVarnames does not reach it and the slot has to be set directly.
			varNames[REGFLOWLAYER] = familyTreeMapControl.getVarNames();
		}

		// **********Setting default Values for cms, uvClssfi, pcps, mvData,
		// somumats, somvises, and measureSels (attNames)**********
		for (int i = 0; i < fTypes.length; i++) {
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
			uvclassifications[i].setClassificationMethod(22222);
			uvclassifications[i].setTune(uvClors[uvClorsIndx[i]]);
			configurePanels[i] = new JPanel(new GridLayout());
			mvConfigurePanels[i] = new JPanel(new GridLayout(1, 1));
			somConfigurePanels[i] = new JPanel(new GridLayout(1, 2));
			controlPanels[i] = new JPanel(new FlowLayout());

		}

		// These entries follow the same order as fTypes: unit flow, regional flow, unit, region.
		wt_AllVar = new float[][] { wt_unitFlwVar, wt_FlwVar, wt_UnitVar, wt_RegVar };
		nmlzer_AllVar = new int[][] { nmlzer_unitFlwVar, nmlzer_FlwVar, nmlzer_UnitVar, nmlzer_RegVar };

		// ********************Setting Flow-Level MultiVariate Data*****************
		setUnitFlowLevelMVdata(regNum[regResults[0].length - 1], familyTreeMapControl.getUnitOrgDestPair(), unitFlowTable, familyTreeMapControl.familyTreeMap.getUnitMeasureMatrix(), familyTreeMapControl.curMeasureName);
		setRegFlowLevelMVdata(regNum[regResults[0].length - 1], familyTreeMapControl.getOrgDestPair(), mvFlowAggreTable, familyTreeMapControl.familyTreeMap.getRegionMeasureMatrix(), familyTreeMapControl.curMeasureName);

		setUnitAndRegLevelShpAttribuates(regNum);

		// ** ** ** Construct measuretables at all layers

		for (int i = 0; i < fTypes.length; i++) {
			// measureTables is indexed by the layer constant, not by loop position. TRAJECTORY is
			// 4, so the array needs at least five slots.
			measureTables[fTypes[i]] = new FamilyTreeMeasureTable(this, fTypes[i]);
			measureTables[fTypes[i]].setDataValues();
		}

		measureTables[TRAJECTORY] = new FamilyTreeMeasureTable(this, TRAJECTORY);
		measureTables[TRAJECTORY].setDataValues();

		// The removal loops below run after initGUI and setConnections so they act on the panels
		// these calls have just filled.
		initGUI();
		setConnections();
		// ** ** ** Remove the data entries from the MV configure panels at all layers
		for (int i = 0; i < fTypes.length; i++) {
			getMvConfigurePanel(fTypes[i]).remove(getInstancesToEntries(fTypes[i]));

		}

		// ** ** ** Initialize panels at all layers
		for (int i = 0; i < fTypes.length; i++) {
			getSOMConfigurePanel(fTypes[i]).remove(getSomumat(fTypes[i]));
			getSOMConfigurePanel(fTypes[i]).setVisible(false);

			if (noFlwMVdata == false) {
				getMvConfigurePanel(fTypes[i]).setVisible(true);

				setInitialUV(fTypes[i]);
			} else {
				getMvConfigurePanel(fTypes[i]).setVisible(false);

			}
		}

		progressBar.setIndeterminate(false);
		progressBar.setValue(100);
		progressDlg.setVisible(false);

		// LoadAction reads fileloaded after loadFile returns and stops the reconfigure when it is
		// still false.
		fileloaded = true;
		fileDialog.setVisible(false);
		// A Thread can only be started once, so a fresh one is prepared for the next load.
		t = new Thread(this);
	}
}
