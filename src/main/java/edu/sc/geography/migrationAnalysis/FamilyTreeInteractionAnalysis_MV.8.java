package edu.sc.geography.migrationAnalysis;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.findDataFolder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener, Runnable {
    /**
     * Layer numbers used as indices into the four-slot per-layer arrays below, and into the
     * per-layer rows of mvForMeasureSels, graphMeasureSels, breaksO and breaksTextField; they must
     * stay within 0 to 3.
     */
    public static int REGFLOWLAYER = 1;
    public static int UNITLAYER = 2;
    public static int REGLAYER = 3;

    /**
     * Created once, with this frame as its Runnable; loadFile starts it after the data is loaded.
     */
    Thread t = new Thread(this);
    protected JDialog progressDlg;
    /**
     * A progress bar displayed while loading data.
     */
    protected JProgressBar progressBar = new JProgressBar(0, 100);

    /**
     * A label that displays a message identifying the current data loading activity.
     */
    protected JLabel progressLabel = new JLabel();

    /**
     * Four slots so the layer constants 1 to 3 can index these arrays directly.
     */
    private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[4];
    private SomVis[] somvises = new SomVis[]{new SomVis(), new SomVis(), new SomVis(), new SomVis()};
    private ClassificationUI[] uvclassifications = new ClassificationUI[]{new ClassificationUI(),
            new ClassificationUI(), new ClassificationUI(), new ClassificationUI()};  // unit variable classification
    private DataPreprocessing[] selVariableses = new DataPreprocessing[]{new DataPreprocessing(),
            new DataPreprocessing(),
            new DataPreprocessing(),
            new DataPreprocessing()};  // variable selection for map

    // indexed by layer: REGFLOWLAYER, UNITLAYER, REGLAYER
    private JPanel[] clrsOfClassesPanels = new JPanel[]{new JPanel(new FlowLayout()),
            new JPanel(new FlowLayout()),
            new JPanel(new FlowLayout()),
            new JPanel(new FlowLayout())};
    private JTabbedPane clrsOfClassesTabbedPane;

    //data loading dialog
    private JButton shapeButton = new JButton("Open");
    private JButton familytreeButton = new JButton("Open");
    private JButton regButton = new JButton("Open");
    private JButton okButton = new JButton(loadAction);
    private JButton cancelButton = new JButton(loadAction);
    private JButton exitButton = new JButton(loadAction);
    private JButton projectButton = new JButton("Open");

    private String shapefilename = null;
    private String familytreefilename = null;
    private String regfilename = null;
    private String shapefilepath = null;
    private String familytreefilepath = null;
    private String regfilepath = null;
    private File fileFamilytree = null;
    private File fileReg = null;
    private File fileShp = null;

    private File fileProject = null;
    private File fileShpCSV = null;
    private File fileShpDbf = null;
    private String shapeFileNameInPRJ = null;
    private String familytreeFileNameInPRJ = null;
    private String regFileNameInPRJ = null;
    private boolean projectFileHasChanged = false;

    /**
     * Set by reloadDataDialog; loadFile may skip a reload only when this is true.
     */
    private boolean reconfigure = false;
    private Shape[] shps = null;
    private int[][] regResults = null;
    private String[] nonGraphtAttNames = null;          // non-graph attribute names
    private float[][] regNonGraphAttTableFullCurr = null;         //region variables table for currently used regions
    private float[][][] regNonGraphAttTableFull = null;         //region variables table for all levels of regions
    private JFileChooser fileChooser = new JFileChooser();
    private JDialog fileDialog = new JDialog(this, "Launch Flow Map with Regionalization and Clustering", true);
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

    String folderName = cvsdatafolder + "migrationdata/TransformedToList/";
    private String[] multiFNames = null;

    String regName = folderName + "alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";

    private String projectfilename = folderName + "test.pro";
    private String projectfilepath = folderName;
    private String loadedProject = "";  // name of the currently loaded project file
    /**
     * True until a project file is opened; it marks a fresh configuration that must be saved as a
     * project.
     */
    private boolean processOriginalMV = true;
    private boolean projectLoaded = false;

    int idxPOP = -1;
    int idxArea = -1;

    public boolean noFlwMVdata = false;
    String selectedAreaStr;
    String selectedPopStr;
    String fileShpCSVName;
    int[][] mvForMeasureSels = new int[4][];
    int[][] graphMeasureSels = new int[4][];

    /**
     * Indexed by the clr argument of reclassifyUV: 0 REDBLUE, 1 RED, 2 GREEN, 3 BLUE.
     */
    private int[] uvClors = new int[]{ClassificationUI.REDBLUE,  // not important for mv
            ClassificationUI.RED,
            ClassificationUI.GREEN,
            ClassificationUI.BLUE};

    double[][] breaksO;
    JTextField[][] breaksTextField;
    int[] classificationUV;                    //the UV classification method

    private float[][] wt_AllVar;
    private int[][] nmlzer_AllVar;


    // update region attributes when certain operation is operated by user
    private void updateRegionAttributes(int curRegLevel) {
        getMapFrame().setVisible(false);

        // add attributes to regions
        if (regResults[0].length != shps.length) {
            regNonGraphAttTableFullCurr = regNonGraphAttTableFull[curRegLevel];
        } else {
            regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];
        }
        // Runs before the rows are rebuilt. The loop below copies graph-measure columns from the
        // current mvDataInstanceses[REGLAYER], which must hold at least regCnt instances.
        addNetworkMeasureAtUnitAndRegLayer(REGLAYER, mvForMeasureSels[REGLAYER], graphMeasureSels[REGLAYER], curRegLevel, false);

        InstanceData[] dataitems;  //variables at region level

        int regCnt = regNonGraphAttTableFullCurr.length;
        dataitems = new InstanceData[regCnt];
        Random rand = new Random();
        // Each row puts the non-graph attributes first, then copies the remaining columns from
        // instance i of the old dataset by the same column index.
        for (int i = 0; i < regCnt; i++) {
            DataElement[] elements = new DataElement[mvDataInstanceses[REGLAYER].getAttNames().length];
            for (int v = 0; v < nonGraphtAttNames.length - 0; v++) {
                elements[v] = (new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v + 0]))); // non-graph attributes
            }
            for (int v = nonGraphtAttNames.length - 0; v < elements.length; v++) {
                elements[v] = (new DataElement(Double.valueOf(mvDataInstanceses[REGLAYER].getInstance(i).getOriginalElementValue(v))));
            }
            // Regions have no layout position here, so x and y are drawn from an unseeded Random
            // in [0, 1) and change on every call.
            dataitems[i] = new InstanceData(elements, rand.nextDouble(),
                    rand.nextDouble(), i); //get random x, y
        }
        mvDataInstanceses[REGLAYER] = new DataSetByInstances(dataitems, mvDataInstanceses[REGLAYER].getAttNames());
        // Normalizers and weights must be preset before setDataInstances; the attribute names are
        // kept from the dataset being replaced.
        getInstancesToEntries(REGLAYER).presetNrmlzerAndWts(nmlzer_AllVar[REGLAYER], wt_AllVar[REGLAYER]);   //need to preset normalization.
        getInstancesToEntries(REGLAYER).setDataInstances(mvDataInstanceses[REGLAYER]);
        selVariableses[REGLAYER].setData(mvDataInstanceses[REGLAYER]);
    }

    private void loadDataDialog() {
        filePanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell, so any field not reset keeps the value
        // from the previous add.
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
        // The project field is prefilled only when a project other than the default test.pro was
        // chosen.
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
        // Cancel stays disabled on first load; reloadDataDialog enables it.
        cancelButton.setEnabled(false);
        fileControlPanel.add(cancelButton, c);

        fileDialog.setLayout(new BorderLayout());
        fileDialog.add(filePanel, BorderLayout.CENTER);
        fileDialog.add(fileControlPanel, BorderLayout.SOUTH);
        // Modal dialog: this call blocks until the dialog is hidden.
        fileDialog.setBounds(300, 300, 800, 300);
        fileDialog.setVisible(true);
    }

    protected void reloadDataDialog() {
        fileDialog.setTitle("Reconfigure Files");
        cancelButton.setEnabled(true);
        // Shows only the last path component; loadFile rebuilds the full path from the stored
        // folder. It needs a completed load so that all three names are set.
        shapeText.setText(shapefilename.substring(shapefilename.lastIndexOf(File.separator) + 1, shapefilename.length()));
        familytreeText.setText(familytreefilename.substring(familytreefilename.lastIndexOf(File.separator) + 1, familytreefilename.length()));
        regText.setText(regfilename.substring(regfilename.lastIndexOf(File.separator) + 1, regfilename.length()));
        reconfigure = true;
        // fileDialog is modal, so this call blocks until the dialog is hidden.
        fileDialog.setVisible(true);
    }

    // validate the selected files and start loading data
    private void loadFile() {
        // With a project loaded, each name is first resolved against the project folder. If that
        // file is missing, the checks below fall back to the folder last picked in the chooser for
        // that kind. Without a project the chooser folder is always used.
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
        // Swaps the last three characters for "csv", so a three-letter extension is assumed:
        // "data/a.shp" becomes "data/a.csv". A csv attribute table wins over a dbf; fileShpCSV
        // stays null when the dbf is the one used.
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
        if (!fileReg.isFile())
            fileReg = null;

        // processOriginalMV is false only after loadProjectFile, which also sets the three *InPRJ
        // names, so these comparisons never see a null.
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
            JOptionPane.showMessageDialog(null, "Nothing has changed in the configuration!");
            return;
        }

        //to load data
        boolean success = false;
        System.out.println("loading data ....");
        // Data is loaded on this thread before any worker starts; on failure nothing is saved and
        // no worker starts.
        success = loadData(fileFamilytree, fileReg, fileShp);
        if (!success) {
            return;
        }

        multiFNames = new String[1];
        noFlwMVdata = false;
        // The multivariate file path is fixed and does not depend on the selected files.
        multiFNames[0] = findDataFolder.find() + "familytree/uniqueNy_multiVar.csv";
        loadWtSetDialog(idxArea, idxPOP);

        boolean projectSaved = false;
        // Saved for a fresh configuration or when the files differ from the project. The names are
        // stored as typed, relative to their folder.
        if (projectFileHasChanged || processOriginalMV) {  // a new project, overwrite the old one;
            projectSaved = saveProjectFile(shapeText.getText(), familytreeText.getText(), regText.getText());
        }
        // Once a project file was opened, it becomes the loaded project even when it is not
        // re-saved.
        if (projectSaved || (!processOriginalMV)) {
            loadedProject = projectfilename;  // project file becomes active.
        }

        // This check comes after loadData and the project save, so both still happen while a
        // worker is running; only the thread start is skipped.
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

            // Project layout, value in column 1: row 0 shape file, row 1 family tree file, row 2
            // region file (all relative to the project folder), row 3 area weight, row 4
            // population weight.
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

            // regName keeps only the bare region file name, without the folder.
            regName = String.valueOf(projectCSV.values[2][1]);

            // From here on, loadFile resolves names against the project folder and compares them
            // with the names stored in the project.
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
        uvclassifications[featureLevel].setTune(uvClors[clr]);

        int classes = nOfClasses;

        // The class count is capped at the number of cells: 3 cells with 5 classes requested gives
        // 3.
        int n = getInstancesToEntries(featureLevel).getDataCells().length;
        classes = (n < nOfClasses) ? n : nOfClasses;

        BasicInstance[] tempCells = getInstancesToEntries(featureLevel).getDataCells();
        double data[] = new double[n];
        for (int k = 0; k < tempCells.length; k++) {
            // Only element 0 of each cell is classified.
            data[k] = tempCells[k].getElement(0);
        }

        double min = MathUtil.getMin(data);
        double max = MathUtil.getMax(data);
        double mean = MathUtil.getMean(data);
        double dev = MathUtil.getStdDev(data);
        double[] stats_ = {min, max, mean, dev};

        // Aborts with fewer than two classes or when max and min differ by less than 1.0E-5.
        if ((classes < 2) || Math.abs(min - max) < 1.0E-5) {
            JOptionPane.showMessageDialog(null, "The chosen variables has only one value.");
            return;
        }

        if (method != 0) {    // not UD mode
            uvclassifications[featureLevel].setClassificationMethod(classificationUV[method]);
            uvclassifications[featureLevel].setData(tempCells, 0, classes,
                    true, stats_);
        } else {
            // User-defined breaks are rejected when the class count had to be capped, and when no
            // breaks were given.
            if (brks == null || classes != nOfClasses) {
                JOptionPane.showMessageDialog(null, "The data allows at most " + n + " breaks"); //quit if breaks incorrect
                return;
            }

            // Overwrites the caller's last break with Double.MAX_VALUE so the largest values
            // always fall in the last class.
            brks[brks.length - 1] = Double.MAX_VALUE;

            uvclassifications[featureLevel].setDataAndArbitraryBreaksOnOriginal(tempCells, 0,
                    true, stats_, brks);
        }

        breaksO[featureLevel] = uvclassifications[featureLevel].getOriginalBreaks();
        if (breaksO != null && breaksTextField[featureLevel] != null) {
            // Fills only as many text fields as there are breaks.
            for (int j = 0; j < breaksTextField[featureLevel].length; j++) {
                if (breaksTextField[featureLevel][j] != null && j < breaksO[featureLevel].length) {
                    breaksTextField[featureLevel][j].setText(Double.toString(breaksO[featureLevel][j]));
                }
            }
        }

        // Hides this layer's SOM configuration panel and SOM view, then re-lays out and shows the
        // SOM frame.
        getSOMConfigurePanel(featureLevel).setVisible(false);
        somvises[featureLevel].setVisible(false);
        getSomFrame().pack();
        getSomFrame().validate();
        getSomFrame().show();
    }

    public void setClrsForUV() {
        // A new tabbed pane is built on each call. The tabs reuse the per-layer panels in layer
        // order: flow, unit, region.
        clrsOfClassesTabbedPane = new JTabbedPane();
        clrsOfClassesTabbedPane.add("Flow", clrsOfClassesPanels[REGFLOWLAYER]);
        clrsOfClassesTabbedPane.add("Unit", clrsOfClassesPanels[UNITLAYER]);
        clrsOfClassesTabbedPane.add("Region", clrsOfClassesPanels[REGLAYER]);
    }
}
