package edu.sc.geography.migrationAnalysis;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.util.ColorSetting;
import edu.sc.geography.util.DualListBox;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SystemOutput;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

public class FamilyTreeInteractionAnalysis_MV
        extends JFrame
        implements ListSelectionListener, Runnable {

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
    private File fileShpCSV = null;
    private File fileShpDbf = null;

    private DbaseFileReader dBaseReader = null;
    private DbaseFileHeader dBaseHeader = null;
    private ShpFiles shpFiles = null;

    private DefaultListModel listModel = new DefaultListModel();
    private JButton removeFileButton = new JButton("Remove File");
    private Shape[] shps = null;
    private int[][] regResults = null;

    private JDialog levelChooser;
    private DualListBox dual;
    private HashMap<String, Integer> attNameToIndex;
    public Integer[] selectedLevelIndex;
    public String[] selectedLevelNames;

    private JFileChooser fileChooser = new JFileChooser();
    private JTextField shapeText = new JTextField();

    private JTextField familytreeText = new JTextField();

    private JTextField regText = new JTextField();


    /**
     * Default region file name. It is replaced by the user's choice in loadRegfile.
     */
    String regName = folderName + "alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";

    private boolean projectLoaded = false;

    private ReadCSVFile shpCSV;
    private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String, Integer>();
    private int idCol = 0;

    String[] attNames = null;
    int idxPOP = -1;
    int idxArea = -1;

    String selectedAreaStr;
    String selectedPopStr;
    String fileShpCSVName;
    protected void loadShapefile() {
        MyFileFilter filter = new MyFileFilter(new String[]{"shp"});
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Open Shape File (.shp)");
        int fopen = fileChooser.showOpenDialog(this);

        if (fopen == JFileChooser.APPROVE_OPTION) {

            fileShp = fileChooser.getSelectedFile();

            // Derives the sibling attribute file by cutting the last three characters and
            // appending "csv", so "/d/counties.shp" becomes "/d/counties.csv". This assumes a
            // three-letter extension.
            String fileShpCSVName = fileShp.getAbsolutePath().substring(0, fileShp.getAbsolutePath().length() - 3) + "csv";
            fileShpCSV = new File(fileShpCSVName);

            // A CSV next to the shapefile takes priority over the DBF. A null fileShpCSV is what
            // tells loadData to read attributes from fileShpDbf instead.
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

    protected void loadRegfile() {
        MyFileFilter filter = new MyFileFilter(new String[]{"rgn", "csv"});

        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Open Region File (.rgn or .csv)");

        int fopen = fileChooser.showOpenDialog(this);

        if (fopen == JFileChooser.APPROVE_OPTION) {
            fileReg = fileChooser.getSelectedFile();
            regfilename = fileChooser.getSelectedFile().getName();
            regText.setText(regfilename);
            // regName becomes just the chosen file name, without its folder.
            regName = regfilename;
            regfilepath = fileChooser.getSelectedFile().getParent();
        }


    }//end loadRegfile()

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

    protected void loadMultivariateFlowFiles() {

        MyFileFilter filter = new MyFileFilter(new String[]{"mvr", "csv"});

        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Open Multivariate File (.mvr or .csv)");

        int fopen = fileChooser.showOpenDialog(this);

        if (fopen == JFileChooser.APPROVE_OPTION) {
            flowMultiVfilename = fileChooser.getSelectedFile().getName();

            flowMultiVfilepath = fileChooser.getSelectedFile().getParent();
            // Duplicates are detected by file name only, so files with the same name in different
            // folders count as the same entry.
            if (listModel.contains(flowMultiVfilename)) {
                JOptionPane.showMessageDialog(null, "Selected file is already in the list!");
                return;
            }
            listModel.addElement(flowMultiVfilename);
            removeFileButton.setEnabled(true);

        } else {
            // Declining the dialog is allowed. The analysis then uses flow volume alone.
            JOptionPane.showMessageDialog(null, "No multivariate data selected. This analysis is based on flow volume only.");
        }

    }//end loadMultivariateFlowFiles()


    /**
     * Builds shapes, the ID-to-shape index, family tree data and regResults from the chosen files.
     * Returns false on an unsupported shape type, a record-count mismatch, or a null ID hash. It
     * expects loadShapefile to have set fileShpCSV or fileShpDbf.
     */
    private boolean loadData(File fileFamilytree, File fileReg, File fileShp) {
        //load the spatial objects, their attribute data, family tree, and regions.

        int shpCount = 0;
        SystemOutput.println("SHAPES: " + fileShp.getName());
        try {

            ShapeFile shpF = new ShapeFile(fileShp.getAbsolutePath());
            int type = shpF.getFileHeader().getShapeType();

            // Shapefile type codes: 5 is polygon and 1 is point. Every other type is rejected.
            if (type == 5) {//polygon shape file

                // If simplification throws, the unsimplified polygons are used instead, so a shape
                // array is still produced.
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
                // Attribute record i describes shape i, so both counts must be equal for the ID
                // hash to index shapes correctly.
                if (shpCount != rCnt) {
                    JOptionPane.showMessageDialog(null, "The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
                    SystemOutput.error("The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
                    return false;
                }

                int numOfFields = dBaseHeader.getNumFields();
                attNames = new String[numOfFields];
                for (int i = 0; i < attNames.length; i++) {
                    attNames[i] = dBaseHeader.getFieldName(i);
                }

                // Everything below reads the ID field through idCol, so idCol must hold the chosen
                // column once this returns.
                this.loadIDSetDialog(0);

                unitShapeIDHash = new Hashtable<String, Integer>(shpCount, 0.75f);

                // v[k] is the ID of record k, which is also shape k, because records are read in
                // file order.
                String[] v = new String[rCnt];
                int recordNum = 0;
                // readField returns an Object, so each branch casts by the field's declared class
                // and turns the value into text for the hash keys. A Double ID of 1001 becomes the
                // key "1001.0". For an unlisted class, v stays all null.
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


                // A null result means the IDs could not be hashed, and loading stops.
                unitShapeIDHash = makeShpIdHash(v, "SHAPE FILE", true);
                if (unitShapeIDHash == null) {
                    return false;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {//shape attributes load from shapefile's csv file
            SystemOutput.println("Shape attributes(Population): " + fileShpCSV.getName());

            shpCSV = new ReadCSVFile(fileShpCSV, true);

            // As with the DBF path, one CSV row is required per shape.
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

            String[][] v = shpCSV.values;
            unitShapeIDHash = new Hashtable<String, Integer>(shpCount, 0.75f);
            // Only the single chosen ID column is used to build the key.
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
            // Attribute names from a saved project are matched case-insensitively, and the first
            // match wins. With no match, idxArea and idxPOP keep their previous values, initially
            // -1.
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
            // Without a region file, each unit gets shpCount columns that are all 0 except the
            // last, which is its own index. For shpCount 3 the rows are [0,0,0], [0,0,1], [0,0,2].
            // The level dialog is skipped.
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
        // Column 0 of the region file holds the location ID, and each further column is one
        // regionalization level.
        int setCnt = regCSV.colCount - 1;

        int[] columns = new int[1];
        String temp = fileReg.getName();
        // Strips a four-character suffix such as ".rgn" or ".csv", so "regions.rgn" gives
        // "regions". getName holds no separator, so the start index is 0.
        String ff = temp.substring(temp.lastIndexOf(File.separator) + 1, temp.length() - 4);
        // columns is {0}, so the region file's IDs are taken from its first column.
        checkMatch(unitShapeIDHash, regCSV.values, regCSV.rowCount, columns, "SHAPE File", ff + " (Region File)", true);

        JFrame frame = (JFrame) SwingUtilities.getRoot(this);
        // The dialog is modal. setVisible(true) below blocks until OK or Cancel hides it, so
        // selectedLevelIndex is read only after the user has chosen.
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
            // Level names map to their column in the region file, offset by one for the ID column.
            // The second column therefore maps to index 1.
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
                // Pressing OK with nothing selected leaves selectedLevelIndex as it was, so it
                // stays null if never set.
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
                // Cancel forces the single-level fallback below.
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
        levelChooser.setVisible(true);

        /**
         * prepare the region data
         */
        if (selectedLevelIndex == null) {//no region selected
            // With no levels chosen, each unit forms its own region, using its shape index as the
            // region number.
            regResults = new int[shpCount][1];
            for (int i = 0; i < shpCount; i++) {
                regResults[i][0] = i;
            }

        } else {
            int selectedCnt = selectedLevelIndex.length;
            regResults = new int[shpCount][selectedCnt];
            // Rows whose ID matches no shape are skipped. Shapes with no row, and cells that fail
            // to parse as integers, keep 0 for that level.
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

}
