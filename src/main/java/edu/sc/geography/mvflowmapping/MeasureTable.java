/*
 * Shows one layer's records (flows, units, regions or trajectories, chosen by the layer index) in
 * a sortable Swing table with a five-row statistics table beneath it, and mirrors the current row
 * selection into a second table, with its own statistics, on the right. setDataValues pulls the
 * layer's data from the caller, builds the core arrays, appends weighted or transformed attributes
 * as starred columns, and calls createTable, which rebuilds the left half. showSelection then
 * rebuilds the right half from the rows selected in the full table. Selections arrive from the
 * Submit button or from other panels through selectionChanged, are kept on a history stack for the
 * Back button, and are broadcast to registered listeners. Color events recolor the full table's
 * rows through a custom renderer keyed on model rows. For the flow, unit and region layers the
 * first column holds an Integer equal to the row's index in the data, and selection, history and
 * coloring all look rows up through it.
 */
package edu.sc.geography.mvflowmapping;

import edu.psu.geovista.ui.event.ColorArrayEvent;
import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.IndicationEvent;
import edu.psu.geovista.ui.event.IndicationListener;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
import edu.sc.geography.somregion.RegionExplorer_MV;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.Stack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Listens for selection, indication and color-array events from linked views, and keeps its own
 * listener lists so its selections can be broadcast back to them.
 */
public class MeasureTable extends JPanel implements SelectionListener, IndicationListener, ColorArrayListener{

    private DecimalFormat df = new DecimalFormat("0.##");

    private RegionExplorer_MV re;
    /**
     * Earlier selection events, most recent on top; Back pops from here.
     */
    private Stack selectionHistory = new Stack();
    /**
     * The selection shown now; it is pushed onto the history only when a newer selection replaces
     * it.
     */
    private SelectionEvent lastSelectionEvent;
    /**
     * False only while Back replays a popped event, so that the replay is not itself recorded in
     * the history.
     */
    private boolean isNewSelection = true;

    private TestInteractionAnalysis_MV callerMV;
    JComboBox dataSelectionCombo;
    JComboBox selectionModeCombo;

    JScrollPane fullTableScrollPane;
    JScrollPane statTableScrollPane;
    JScrollPane subTableScrollPane;
    JScrollPane subStatTableScrollPane;

    JPanel fullTablePane = new JPanel();
    JPanel subTablePane = new JPanel();
    JPanel statLabelPane = new JPanel();
    JPanel subStatLabelPane = new JPanel();
    JPanel fullStatP = new JPanel();
    JPanel subStatP = new JPanel();

    JPanel leftPanel = new JPanel();
    JPanel rightPanel = new JPanel();

    JTable fullDataTable = new JTable();
    JTable subDataTable = new JTable();
    JTable fullStatT = new JTable();
    JTable subStatT = new JTable();
    JTable queryTable = new JTable();

    JLabel subDataLabel;

    JButton selectButton;
    JButton backButton;

    /**
     * Layer being shown, compared against the caller's layer constants; showSelection also uses it
     * as an index into tableTypes, so it must be below three there.
     */
    int tableIdx = -1;
    /**
     * Picks one of the three Swing selection modes in selModeValue; index 0 allows multiple
     * intervals, and the mode is applied to each newly built table.
     */
    int selModeIdx = 0;
    int[] selModeValue = {DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
                          DefaultListSelectionModel.SINGLE_INTERVAL_SELECTION,
                          DefaultListSelectionModel.SINGLE_SELECTION};

    /**
     * The Core arrays hold the layer's own columns as set by setDataValues; the unsuffixed arrays
     * are what the tables show and may extend the core with appended starred columns. dataValues
     * keeps a float per cell for statistics, while fullDataObj holds the objects displayed.
     */
    float[][] dataValuesCore = null;
    float[][] dataValues = null;
    String[] tableTypes = {"flows", "units", "regions"};

    String [] colNamesCore = null;
    String [] colNames = null;
    /**
     * Copy of colNames with the first header replaced by Stat, shared by both statistics tables.
     */
    String [] statColNames;

    Object[][] fullDataObjCore = null;
    Object[][] fullDataObj = null;
    Object[][] subDataObj;
    Object[][] fullStatObj = null;
    Object[][] subStatObj = null;

    /**
     * Row order of both statistics tables; the static ints below index these rows.
     */
    String[] statNames = {"Min", "Max", "Sum", "Mean", "Std.D"};
    static int min = 0;
    static int max = 1;
    static int sum = 2;
    static int mean = 3;
    static int stdv = 4;

    /**
     * Marks the columns that get statistics; identifier and label columns are false and show N/A
     * in every statistic row.
     */
    boolean[] numericCore = null;
    boolean[] numeric = null;

    /**
     * Set once a selection has been shown, so reloading the data redraws the right-hand selection
     * panel too.
     */
    boolean selShowed = false;

    /**
     * Copy-on-write lists: add and remove install a new Vector instead of editing the current one,
     * so a fire loop already under way keeps iterating the old list if listeners change during
     * dispatch.
     */
    private transient Vector selectionListeners;
    private transient Vector indicationListeners;

    /**
     * The layer decides which data setDataValues loads; the buttons are created here but only
     * placed on screen by createTable.
     */
    public MeasureTable(TestInteractionAnalysis_MV caller, int layer) {
        this.callerMV = caller;
        this.tableIdx = layer;
        initGui();
    }

    //--Creates the selection submit and back buttons.
    protected void initGui() {
        selectButton = new JButton("Submit selection");
        selectButton.setForeground(new Color(0, 104, 55));
        // Reads the ID in column 0 of each selected view row rather than the view index, so the
        // selection stays correct when the table is sorted. The selection is applied locally
        // first, which records the history, and then sent to the other views.
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] selRows = fullDataTable.getSelectedRows();
                int[] selection = new int[selRows.length];
                for (int i = 0; i < selRows.length; i++) {
                    Object idx = fullDataTable.getValueAt(selRows[i],0);
                    selection[i] = (Integer) idx;
                }
                selectionChanged(new SelectionEvent(this, selection));
                fireSelectionChanged(new SelectionEvent(this, selection));
                showSelection();
            }
        });

        backButton = new JButton("Back");
        backButton.setForeground(new Color(0, 104, 55));
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A popped event is sent to the listeners first, then the local table reselects it
                // with isNewSelection off so nothing is pushed, and the flag is restored right
                // after.
                if (selectionHistory.hasMoreObjects()){
                    SelectionEvent se = (SelectionEvent)selectionHistory.popOut();
                    fireSelectionChanged(se);
                    isNewSelection = false;
                    selectionChanged(se);
                    showSelection();
                    isNewSelection = true;
                    // The restored event becomes the current one, so the next new selection pushes
                    // it. Back itself pushes nothing, so each press walks one step further back and
                    // never bounces to the selection just left.
                    lastSelectionEvent = se;

                } else {
                    // With an empty stack only a dialog is shown over the caller and the selection
                    // stays as it is.
                    JOptionPane.showMessageDialog(callerMV, "No more selection history");
                }
            }
        });
    }

    /**
     * Fills the core arrays from the caller according to the layer, points the displayed arrays at
     * them, appends changed weighted attributes for layers below three and rebuilds the full
     * table; if a selection was shown before, it is shown again against the new data.
     */
    public void setDataValues(HashMap<Integer,Integer> pairToIdx){
        // Flow layer: one row per origin-destination pair from getOrgDestPair, with ID, origin and
        // destination columns followed either by the flow attribute values or by the flow and
        // measure values read from the region matrices.
        if (tableIdx == TestInteractionAnalysis_MV.FLOWLAYER){
            float[][] flwMatrix = callerMV.flowMapControl.flowMap.getRegionFlowMatrix();
            int[][] flowIDs = callerMV.flowMapControl.getOrgDestPair();

            // Without a flow matrix or pairs the core arrays are cleared and the method returns
            // before createTable, so the table built earlier stays on screen.
            if (flwMatrix == null || flwMatrix.length == 0 || flowIDs == null) {
                fullDataObjCore = null;
                colNamesCore = null;
                return;
            } else {
                float[][] measureMatrix = null;
                DataSetByInstances dataInstances = null;
                // When the caller reports no flow attributes, or returns no instances, the measure
                // matrix and the two fixed value columns are used; otherwise the attribute names
                // follow the three leading columns.
                if (callerMV.noFlwMVdata){
                    measureMatrix = null;
                } else {
                    dataInstances = callerMV.getMvDataInstanceses(tableIdx);
                }

                if (dataInstances == null){
                    measureMatrix = callerMV.flowMapControl.flowMap.getMeasureMatrix();
                    colNamesCore = new String[]{"ID", "Origin", "Destination", "Orginal Flow", "Meausure"};
                } else {
                    String[] part1 = {"ID", "Origin", "Destination"};
                    String[] part2 = dataInstances.getAttNames();
                    colNamesCore = new String[part1.length+part2.length];
                    System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
                    System.arraycopy(part2, 0, colNamesCore, part1.length, part2.length);
                }

                fullDataObjCore = new Object[flowIDs.length][colNamesCore.length];
                dataValuesCore = new float[flowIDs.length][colNamesCore.length];

                numericCore = new boolean[colNamesCore.length];
                Arrays.fill(numericCore, true);

                // ID, origin and destination are labels, so statistics are skipped for them.
                numericCore[2] = numericCore[1] = numericCore[0] = false;
                for (int i = 0; i < fullDataObjCore.length; i++) {
                    // The float copy also stores the ID and the numeric origin and destination, so
                    // every row of dataValuesCore has the same layout as fullDataObjCore.
                    dataValuesCore[i][0] = new Integer(i).floatValue();
                    fullDataObjCore[i][0] = new Integer(i);

                    dataValuesCore[i][1] = (float)flowIDs[i][0];
                    // Origins and destinations are shown in parentheses, e.g. origin 12 displays
                    // as (12), while the float copy keeps 12.
                    fullDataObjCore[i][1] = new String("("+flowIDs[i][0]+")");

                    dataValuesCore[i][2] = (float)flowIDs[i][1];
                    fullDataObjCore[i][2] = new String("("+flowIDs[i][1]+")");

                    // A null measureMatrix here means attribute data was found, so instance i
                    // fills column v from its attribute v-3; instance order has to match the pair
                    // order of flowIDs.
                    if (measureMatrix == null){
                        for (int v = 3; v < colNamesCore.length; v++) {
                            dataValuesCore[i][v] = Double.valueOf(dataInstances.getInstance(i).getOriginalElementValue(v-3)).floatValue();
                            fullDataObjCore[i][v] = dataValuesCore[i][v];
                        }
                    } else{
                        // Flow and measure are looked up by origin row and destination column,
                        // e.g. the pair (4, 7) reads flwMatrix[4][7] and measureMatrix[4][7].
                        dataValuesCore[i][3] = flwMatrix[flowIDs[i][0]][flowIDs[i][1]];
                        fullDataObjCore[i][3] = dataValuesCore[i][3];
                        dataValuesCore[i][4] = measureMatrix[flowIDs[i][0]][flowIDs[i][1]];
                        fullDataObjCore[i][4] = dataValuesCore[i][4];
                    }
                }
            }
        } else if (tableIdx == TestInteractionAnalysis_MV.TRAJECTORY){
            // Trajectory layer: one row per CSV row; the first two columns are shown as read and
            // the rest are named FlowID1, FlowID2 and so on, e.g. a five-column file gives ID,
            // Family, FlowID1, FlowID2 and FlowID3.
            ReadCSVFile trjcsv = callerMV.trjCSV;
            int colCnt = trjcsv.colCount;
            int rowCnt = trjcsv.rowCount;
            String[] part1 = {"ID", "Family"};
            String[] part2 = new String[colCnt-2];
            for (int i = 0; i < part2.length; i++) {
                part2[i] = "FlowID"+(i+1);
            }
            colNamesCore = new String[part1.length+part2.length];
            System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
            System.arraycopy(part2, 0, colNamesCore, part1.length, part2.length);

            fullDataObjCore = new Object[rowCnt][colNamesCore.length];
            dataValuesCore = new float[rowCnt][colNamesCore.length];

            numericCore = new boolean[colNamesCore.length];
            Arrays.fill(numericCore, true);
            numericCore[0] = numericCore[1] = false;

            for (int i = 0; i < fullDataObjCore.length; i++) {
                fullDataObjCore[i][0] = trjcsv.values[i][0];
                fullDataObjCore[i][1] = trjcsv.values[i][1];
                for (int v = 2; v < colNamesCore.length; v++) {
                    // Each flow reference is converted to an integer and stored as the float
                    // value; the displayed object is the result of that assignment, so it is a
                    // boxed Float.
                    fullDataObjCore[i][v] = (dataValuesCore[i][v] = Integer.valueOf(trjcsv.values[i][v]).intValue());
                }
            }
        } else {
            // Unit and region layers: an ID column plus one column per attribute of the layer's
            // instances; with no instances the method returns without touching the table.
            DataSetByInstances dataInstances = callerMV.getMvDataInstanceses(tableIdx);
            if (dataInstances == null) return;

            String[] part1 = {"ID"};
            if (tableIdx == TestInteractionAnalysis_MV.REGLAYER) part1 = new String[]{"Region ID"};
            String[] part2 = dataInstances.getAttNames();
            colNamesCore = new String[part1.length + part2.length];
            System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
            System.arraycopy(part2, 0, colNamesCore, part1.length, part2.length);

            fullDataObjCore = new Object[dataInstances.getInstSize()][colNamesCore.length];
            dataValuesCore = new float[dataInstances.getInstSize()][colNamesCore.length];

            numericCore = new boolean[colNamesCore.length];
            Arrays.fill(numericCore, true);
            numericCore[0] = false;
            // For units the first attribute column is also left out of the statistics.
            if (tableIdx == TestInteractionAnalysis_MV.UNITLAYER && numericCore.length > 1) numericCore[1] = false;

            for (int i = 0; i < fullDataObjCore.length; i++) {
                fullDataObjCore[i][0] = new Integer(i);
                for (int v = 1; v < colNamesCore.length; v++) {
                    // Attribute v-1 of instance i fills column v, shifted by one for the leading
                    // ID.
                    dataValuesCore[i][v] = Double.valueOf(dataInstances.getInstance(i).getOriginalElementValue(v-1)).floatValue();
                    fullDataObjCore[i][v] = dataValuesCore[i][v];
                }
            }
        }

        // The displayed arrays start as the core arrays themselves; appendWtedVariables replaces
        // them with longer arrays when it runs.
        this.colNames = colNamesCore;
        this.fullDataObj = fullDataObjCore;
        this.dataValues = dataValuesCore;
        this.numeric = numericCore;

        //--Adding appended variable columns

        if (this.tableIdx < 3){
            String[] names = callerMV.getInstancesToEntries(this.tableIdx).getAttNames();

            if (names != null) {
                int[] index = callerMV.getInstancesToEntries(this.tableIdx).getSelectedDimensions();
                boolean[] changed = new boolean[names.length];
                for (int i = 0; i < names.length; i++) {
                    changed[i] = true;
                    float wt =  callerMV.getInstancesToEntries(this.tableIdx).getAllWt()[index[i]];
                    int nor = callerMV.getInstancesToEntries(this.tableIdx).getAllNorVarIdx()[index[i]];
                    // An attribute counts as unchanged only when its normalization index is 0 and
                    // its weight is exactly 1; e.g. a weight of 2 or a normalization index of 1
                    // makes it a starred column.
                    if ((nor == 0) && (wt == 1)) {
                        changed[i] = false;
                    }
                }

                float[][] values = callerMV.getInstancesToEntries(this.tableIdx).getValues_unstandardized();
                //--if origin and destination are the same, pick the first attribute
                if (names.length == 2 && names[0] != null && names[1] != null && (names[0].compareTo(names[1]) == 0)){
                    String n = names[0];
                    names = new String[1];
                    names[0] = n;
                    // Only the first value column is kept, and the changed flag of the first
                    // attribute goes with it.
                    float[][] v = new float[values.length][1];
                    for (int i = 0; i < values.length; i++) {
                        v[i][0] = values[i][0];
                    }

                    values = v;

                    boolean temp = changed[0];
                    changed = new boolean[1];
                    changed[0] = temp;

                }

                appendWtedVariables(names, values ,changed);
            }
        }

        createTable();

        if(selShowed) {
            showSelection();
        }
    }

    /**
     * Builds new displayed arrays that copy every core column and then add one column per changed
     * attribute, named with a trailing asterisk. originalValues is indexed by row and attribute
     * and needs as many rows as the core data. E.g. three core columns and changed = {true, false,
     * true} give five columns, with attributes 0 and 2 at indices 3 and 4.
     */
    private void appendWtedVariables(String[] attNames, float[][] originalValues, boolean[] changed) {
        //--This method add new weighted variables as well as transformed ones

        if (attNames == null || originalValues == null) return;

        int changedAtt = 0;
        for (int i = 0; i < changed.length; i++) {
            if (changed[i]){
                changedAtt++;
            }
        }

        String[] colNamesNew = new String[colNamesCore.length+ changedAtt];
        boolean[] numericNew = new boolean[numericCore.length + changedAtt];
        float[][] dataValuesNew = new float[dataValuesCore.length][colNamesCore.length + changedAtt];
        Object[][] fullDataObjNew = new Object[dataValuesCore.length][colNamesCore.length + changedAtt];

        System.arraycopy(colNamesCore, 0, colNamesNew, 0, colNamesCore.length);
        if (changedAtt > 0){
            int attIdx = colNamesCore.length;
            // i minus the core length is the attribute position; attIdx advances only for changed
            // attributes, so the new columns are packed with no gaps.
            for (int i = colNamesCore.length; i < colNamesCore.length + changed.length; i++) {
                if (changed[i-colNamesCore.length])  colNamesNew[attIdx++] = attNames[i- colNamesCore.length]+"*";
            }
        }

        // Appended columns count as numeric; the copy then restores the flags of the core columns.
        Arrays.fill(numericNew, true);
        System.arraycopy(numericCore, 0, numericNew, 0, numericCore.length);

        for (int i = 0; i < dataValuesNew.length; i++) {
            System.arraycopy(dataValuesCore[i], 0, dataValuesNew[i], 0, colNamesCore.length);
            System.arraycopy(fullDataObjCore[i], 0, fullDataObjNew[i], 0, colNamesCore.length);

            int attIdx = colNamesCore.length;
            if (changedAtt > 0){
                for (int j = colNamesCore.length; j < colNamesCore.length + changed.length; j++) {
                    if (changed[j-colNamesCore.length]) {
                        dataValuesNew[i][attIdx] = originalValues[i][j-colNamesCore.length];
                        fullDataObjNew[i][attIdx] = new Float(dataValuesNew[i][attIdx]);
                        attIdx++;
                    }
                }
            }
        }

        // With no changed attributes the new arrays are plain copies of the core ones.
        this.colNames = colNamesNew;
        this.numeric = numericNew;
        this.dataValues = dataValuesNew;
        this.fullDataObj = fullDataObjNew;
    }

    /**
     * Replaces the whole panel: builds a new sortable full table with its statistics table below
     * it in the left half, and puts an empty placeholder in the right half until a selection is
     * shown. A new JTable is created each time, so colors set by an earlier colorArrayChanged do
     * not carry over.
     */
    private void createTable() {
        // With no data the current table is hidden and nothing else is rebuilt.
        if (fullDataObj == null || colNames == null){
            fullDataTable.setVisible(false);
            return;
        } else {
            MyTableModel fullTableModel = new MyTableModel(fullDataObj, colNames);
            fullDataTable = new JTable(fullTableModel);
            fullDataTable.setAutoCreateRowSorter(true);
            fullDataTable.setSelectionMode(selModeValue[selModeIdx]);
            fullDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
            setTableColumnWidth(fullDataTable, this.tableIdx,false);

            JPanel tableConfigPane = new JPanel(new FlowLayout());
            tableConfigPane.add(selectButton);
            tableConfigPane.add(backButton);
            tableConfigPane.setPreferredSize(new Dimension(400, 30));

            fullTableScrollPane = new JScrollPane(fullDataTable);
            fullTableScrollPane.setPreferredSize(new Dimension(400, 350));

            fullTablePane = new JPanel(new BorderLayout());
            fullTablePane.add(tableConfigPane, BorderLayout.PAGE_START);
            fullTablePane.add(fullTableScrollPane, BorderLayout.CENTER);
            fullDataTable.setVisible(true);

            // fullDataT is the data transposed without the ID column, so fullDataT[v-1] holds all
            // of column v; e.g. 10 rows and 5 columns give a 4 by 10 array. Reading dataValues[0]
            // needs at least one row.
            float[][] fullDataT = new float[dataValues[0].length-1][dataValues.length]; //Transposed
            fullStatObj = new Object[5][colNames.length]; //Five statistics
            // Clears the selection statistics so they match the new columns.
            subStatObj = new Object[5][colNames.length]; //Five statistics

            statColNames = colNames.clone();
            statColNames[0] = "Stat";

            for (int i = 0; i < fullDataT.length; i++) {
                for (int j = 0; j < fullDataT[0].length; j++) {
                     fullDataT[i][j] = dataValues[j][i+1] ; //skipping the id column
                }
            }

            // Column 0 is skipped because it carries the statistic names set below.
            for (int v = 1; v < fullStatObj[0].length; v++) {
                if (numeric[v]){
                    fullStatObj[min][v] = MathUtil.getMin(fullDataT[v-1]);
                    fullStatObj[max][v] = MathUtil.getMax(fullDataT[v-1]);
                    fullStatObj[sum][v] = MathUtil.getSum(fullDataT[v-1]);
                    fullStatObj[mean][v] = MathUtil.getMean(fullDataT[v-1]);
                    fullStatObj[stdv][v] = MathUtil.getStdDev(fullDataT[v-1]);
                } else{
                    fullStatObj[min][v] = "N/A";
                    fullStatObj[max][v] = "N/A";
                    fullStatObj[sum][v] = "N/A";
                    fullStatObj[mean][v] = "N/A";
                    fullStatObj[stdv][v] = "N/A";
                }
            }

            for (int i = 0; i < fullStatObj.length; i++) {
                fullStatObj[i][0] = statNames[i];
            }

            MyTableModel tableModelStat = new MyTableModel(fullStatObj, statColNames);
            fullStatT = new JTable(tableModelStat);
            fullStatT.setAutoCreateRowSorter(true);
            fullStatT.setSelectionMode(selModeValue[selModeIdx]);
            fullStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));
            setTableColumnWidth(fullStatT,this.tableIdx, true);

            // create new statLabelPane every time creating a new table
            statLabelPane = new JPanel(new GridLayout(1, 2));
            statLabelPane.setPreferredSize(new Dimension(400, 30));
            JLabel statLabel = new JLabel("Statistics of attributes:");
            statLabel.setForeground(new Color(0, 104, 55));
            statLabelPane.add(statLabel);
            statLabelPane.add(new JLabel());

            statTableScrollPane = new JScrollPane(fullStatT);

            fullStatP = new JPanel(new BorderLayout());
            fullStatP.add(statLabelPane, BorderLayout.NORTH);
            fullStatP.add(statTableScrollPane, BorderLayout.CENTER);

            fullTablePane.add(fullStatP, BorderLayout.SOUTH);
            fullStatT.setVisible(true);

            // Kept in a field because showSelection re-adds it beside the new right panel.
            leftPanel = new JPanel();//to promote the left side panel
            leftPanel.add(fullTablePane, BorderLayout.CENTER);

            // removeAll drops the earlier tables and selection panel before the two-cell grid is
            // filled again.
            removeAll();
            setLayout(new GridLayout(1,2));
            add(leftPanel);

            validate();
            repaint();

            // Empty placeholder that holds the right grid cell until showSelection fills it.
            JPanel tP = new JPanel();
            tP.setPreferredSize(new Dimension(400, 500));
            add(tP);
            validate();
            repaint();
        }
    }

    /**
     * Repeats the steps of createTable, building the full table and its statistics over the
     * current displayed arrays.
     */
    private void createTrajectoryTable() {
        if (fullDataObj == null || colNames == null){
            fullDataTable.setVisible(false);
            return;
        } else {
            MyTableModel fullTableModel = new MyTableModel(fullDataObj, colNames);
            fullDataTable = new JTable(fullTableModel);
            fullDataTable.setAutoCreateRowSorter(true);
            fullDataTable.setSelectionMode(selModeValue[selModeIdx]);
            fullDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
            setTableColumnWidth(fullDataTable, this.tableIdx,false);

            JPanel tableConfigPane = new JPanel(new FlowLayout());
            tableConfigPane.add(selectButton);
            tableConfigPane.add(backButton);
            tableConfigPane.setPreferredSize(new Dimension(400, 30));

            fullTableScrollPane = new JScrollPane(fullDataTable);
            fullTableScrollPane.setPreferredSize(new Dimension(400, 350));

            fullTablePane = new JPanel(new BorderLayout());
            fullTablePane.add(tableConfigPane, BorderLayout.PAGE_START);
            fullTablePane.add(fullTableScrollPane, BorderLayout.CENTER);
            fullDataTable.setVisible(true);

            float[][] fullDataT = new float[dataValues[0].length-1][dataValues.length]; //Transposed
            fullStatObj = new Object[5][colNames.length]; //Five statistics
            subStatObj = new Object[5][colNames.length]; //Five statistics

            statColNames = colNames.clone();
            statColNames[0] = "Stat";

            for (int i = 0; i < fullDataT.length; i++) {
                for (int j = 0; j < fullDataT[0].length; j++) {
                     fullDataT[i][j] = dataValues[j][i+1] ; //skipping the id column
                }
            }

            for (int v = 1; v < fullStatObj[0].length; v++) {
                if (numeric[v]){
                    fullStatObj[min][v] = MathUtil.getMin(fullDataT[v-1]);
                    fullStatObj[max][v] = MathUtil.getMax(fullDataT[v-1]);
                    fullStatObj[sum][v] = MathUtil.getSum(fullDataT[v-1]);
                    fullStatObj[mean][v] = MathUtil.getMean(fullDataT[v-1]);
                    fullStatObj[stdv][v] = MathUtil.getStdDev(fullDataT[v-1]);
                } else{
                    fullStatObj[min][v] = "N/A";
                    fullStatObj[max][v] = "N/A";
                    fullStatObj[sum][v] = "N/A";
                    fullStatObj[mean][v] = "N/A";
                    fullStatObj[stdv][v] = "N/A";
                }
            }

            for (int i = 0; i < fullStatObj.length; i++) {
                fullStatObj[i][0] = statNames[i];
            }

            MyTableModel tableModelStat = new MyTableModel(fullStatObj, statColNames);
            fullStatT = new JTable(tableModelStat);
            fullStatT.setAutoCreateRowSorter(true);
            fullStatT.setSelectionMode(selModeValue[selModeIdx]);
            fullStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));
            setTableColumnWidth(fullStatT,this.tableIdx, true);

            // create new statLabelPane every time creating a new table
            statLabelPane = new JPanel(new GridLayout(1, 2));
            statLabelPane.setPreferredSize(new Dimension(400, 30));
            JLabel statLabel = new JLabel("Statistics of attributes:");
            statLabel.setForeground(new Color(0, 104, 55));
            statLabelPane.add(statLabel);
            statLabelPane.add(new JLabel());

            statTableScrollPane = new JScrollPane(fullStatT);

            fullStatP = new JPanel(new BorderLayout());
            fullStatP.add(statLabelPane, BorderLayout.NORTH);
            fullStatP.add(statTableScrollPane, BorderLayout.CENTER);

            fullTablePane.add(fullStatP, BorderLayout.SOUTH);
            fullStatT.setVisible(true);

            leftPanel = new JPanel();//to promote the left side panel
            leftPanel.add(fullTablePane, BorderLayout.CENTER);

            removeAll();
            setLayout(new GridLayout(1,2));
            add(leftPanel);

            validate();
            repaint();

            JPanel tP = new JPanel();
            tP.setPreferredSize(new Dimension(400, 500));
            add(tP);
            validate();
            repaint();
        }
    }

    /**
     * Builds the right-hand panel from the rows selected in the full table: a sortable copy of
     * those rows plus their five statistics. Rows are read from both fullDataObj and dataValues by
     * the ID in column 0, so that ID must equal the row's index in the data.
     */
    public void showSelection(){
        if (fullDataObj == null) return;
        else {
            if (fullDataTable== null || fullDataTable.getSelectedRows() == null) return;
        }

        selShowed = true;

        int[] sel = fullDataTable.getSelectedRows();

        subDataObj = new Object[sel.length][colNames.length];
        // Transposed selection without the ID column, e.g. three selected rows of a six-column
        // table give a 5 by 3 array.
        float[][] subDataT = new float[colNames.length-1][subDataObj.length];

        for (int i = 0; i < sel.length; i++) {
            // the first column holds the row ID, which stays valid when the table is sorted
            int index =  (Integer)fullDataTable.getValueAt(sel[i], 0);
            Integer id = (Integer)fullDataObj[index][0];

            subDataObj[i][0] = id;
            for (int v = 1; v < colNames.length; v++) {
                subDataObj[i][v] = fullDataObj[index][v];
                subDataT[v-1][i] = dataValues[index][v];
            }
        }

        MyTableModel tableModel = new MyTableModel(subDataObj, colNames);
        subDataTable = new JTable(tableModel);
        subDataTable.setAutoCreateRowSorter(true);
        subDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
        setTableColumnWidth(subDataTable, this.tableIdx, false);


        subDataLabel = new JLabel();
        // The label names the layer through tableTypes, e.g. Selected flows (n=3):.
        subDataLabel.setText("Selected "+ this.tableTypes[this.tableIdx] +" (n="+sel.length +"):");
        subDataLabel.setPreferredSize(new Dimension(400, 30));
        subDataLabel.setForeground(new Color(0, 104, 55));

        subTableScrollPane = new JScrollPane(subDataTable);
        subTableScrollPane.setPreferredSize(new Dimension(400, 350));

        subTablePane = new JPanel(new BorderLayout());
        subTablePane.add(subDataLabel, BorderLayout.PAGE_START);
        subTablePane.add(subTableScrollPane, BorderLayout.CENTER);

        subStatObj = new Object[5][colNames.length]; //Five statistics

        for (int v = 1; v < subStatObj[0].length; v++) {
            if (numeric[v]){
                subStatObj[min][v] = MathUtil.getMin(subDataT[v-1]);
                subStatObj[max][v] = MathUtil.getMax(subDataT[v-1]);
                subStatObj[sum][v] = MathUtil.getSum(subDataT[v-1]);
                subStatObj[mean][v] = MathUtil.getMean(subDataT[v-1]);
                subStatObj[stdv][v] = MathUtil.getStdDev(subDataT[v-1]);
            } else{
                subStatObj[min][v] = "N/A";
                subStatObj[max][v] = "N/A";
                subStatObj[sum][v] = "N/A";
                subStatObj[mean][v] = "N/A";
                subStatObj[stdv][v] = "N/A";
            }
        }

        for (int i = 0; i < subStatObj.length; i++) {
            subStatObj[i][0] = statNames[i];
        }

        MyTableModel tableModelStat = new MyTableModel(subStatObj, statColNames);
        subStatT = new JTable(tableModelStat);
        // The selection statistics table is not sortable, so its five rows keep their fixed order.
        subStatT.setAutoCreateRowSorter(false);
        subStatT.setSelectionMode(selModeValue[selModeIdx]);
        subStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));
        setTableColumnWidth(subStatT, this.tableIdx, true);

        // create new statLabelPane every time creating a new table

        subStatLabelPane = new JPanel(new GridLayout(1, 2));
        subStatLabelPane.setPreferredSize(new Dimension(400, 30));
        JLabel subStatLabel = new JLabel("Statistics of selected "+ this.tableTypes[this.tableIdx] +" :");
        subStatLabel.setForeground(new Color(0, 104, 55));
        subStatLabelPane.add(subStatLabel);
        subStatLabelPane.add(new JLabel());

        subStatTableScrollPane = new JScrollPane(subStatT);

        subStatP = new JPanel(new BorderLayout());
        subStatP.add(subStatLabelPane, BorderLayout.PAGE_START);
        subStatP.add(subStatTableScrollPane, BorderLayout.CENTER);

        subStatT.setVisible(true);

        subTablePane.add(subStatP, BorderLayout.SOUTH);
        rightPanel = new JPanel();
        rightPanel.add(subTablePane, BorderLayout.CENTER);

        // The left panel from createTable is re-added first so it keeps the left grid cell, and
        // the new selection panel takes the place of the placeholder.
        removeAll();
        add(leftPanel);
        add(rightPanel);

        validate();
        repaint();
    }

    /**
     * Right-aligns and narrows the leading identifier columns, three for the flow layer and one
     * otherwise, with a wider first column in statistics tables for the statistic names. Up to
     * seven columns fit the viewport with the last one taking spare width; beyond that columns
     * keep their widths and the table scrolls sideways.
     */
    private void setTableColumnWidth(JTable t, int idx, boolean stats) {
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        TableColumn column = null;
        if (idx == TestInteractionAnalysis_MV.FLOWLAYER) {
            for (int x = 0; x < 3; x++) {
                column = t.getColumnModel().getColumn(x);
                column.setCellRenderer(rightRenderer);
                column.setPreferredWidth(25);
                if (x==0 && stats) column.setPreferredWidth(40);
            }
        } else {
            column = t.getColumnModel().getColumn(0);
            column.setCellRenderer(rightRenderer);
            column.setPreferredWidth(25);
            if (stats)  column.setPreferredWidth(40);
        }

        if (t.getColumnCount() <= 7) {
            t.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        } else {
            t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        t.setFillsViewportHeight(true);
    }

    /*
    Following methods is for responding to change on other related panels
     */


    public void selectionChanged(SelectionEvent e) {
        // Applies a selection of row IDs from any source: each ID is matched against column 0 of
        // every view row, so any sort order works and IDs with no row are ignored. The matching
        // costs selected IDs times rows.
        int[] sel = e.getSelection();

        // An empty selection changes nothing, including the history.
        if (sel.length == 0) return;

        fullDataTable.clearSelection();
        for(int i=0; i<sel.length; i++)
        {
            for(int j=0; j<fullDataTable.getRowCount(); j++)
            {
                Object idx = fullDataTable.getValueAt(j,0);
                int temp = ((Integer)idx).intValue();
                if(sel[i]==temp){
                    fullDataTable.addRowSelectionInterval(j,j);
                }
            }
        }

        subStatP = new JPanel();
        repaint();


        // Only new selections are recorded: the event being replaced is pushed and this one
        // becomes current, e.g. selecting A then B leaves A on the stack and B current, so Back
        // returns to A.
        if(isNewSelection){
            if(lastSelectionEvent!=null)
                selectionHistory.pushIn(lastSelectionEvent);
            lastSelectionEvent = e;
        }

        showSelection(); // to show selection from other ListeneSelectionTable.
    }

    public void colorArrayChanged(ColorArrayEvent e) {
        // Expects one color per core row and ignores empty arrays, arrays of any other length, or
        // a table with no data.
        if (e.getColors() == null || e.getColors().length == 0 || fullDataObjCore == null
                || e.getColors().length != fullDataObjCore.length)
            return;

        Color[] clrs = e.getColors();
        Color[] clrs_ = new Color[clrs.length];

        // The colors are stored by model row through the ID column; the renderer maps each view row
        // to its model row, so sorting keeps them in place.
        for (int r = 0; r < fullDataTable.getRowCount(); r++) {
            int f = (Integer) fullDataTable.getValueAt(r,0);
            clrs_[fullDataTable.convertRowIndexToModel(r)] = clrs[f];
        }
        // A fresh renderer is set as the default and on every column, which also replaces the
        // right-aligned renderers of the ID columns.
        MyTableCellRenderer render = new MyTableCellRenderer();
        render.setCellColorByRow(fullDataObj[0].length, (Color[]) clrs_);
        try {
            fullDataTable.setDefaultRenderer(Class.forName("java.lang.Object"), render);
            for (int i = 0; i < fullDataObj[0].length; i++) {
                TableColumn column = fullDataTable.getColumnModel().getColumn(i);
                column.setCellRenderer(render);
            }
        } catch (ClassNotFoundException ex) {
        }
        fullDataTable.repaint();

    }

    public synchronized void removeSelectionListener(SelectionListener l) {
        if (selectionListeners != null && selectionListeners.contains(l)) {
            Vector v = (Vector) selectionListeners.clone();
            v.removeElement(l);
            selectionListeners = v;
        }
    }

    /**
     * Duplicates are ignored; the list is created on first use with room for two.
     */
    public synchronized void addSelectionListener(SelectionListener l) {

        Vector v = selectionListeners == null ? new Vector(2) : (Vector) selectionListeners
                .clone();
        if (!v.contains(l)) {
            v.addElement(l);
            selectionListeners = v;
        }
    }

    /**
     * Notifies listeners in registration order on the calling thread; the field is read once, so
     * the count and the Vector come from the same list even if listeners change meanwhile.
     */
    protected void fireSelectionChanged(SelectionEvent e) {
        if (selectionListeners != null) {
            Vector listeners = selectionListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                SelectionListener sl = (SelectionListener) listeners
                        .elementAt(i);
                sl.selectionChanged(e);
            }
        }
    }

    public synchronized void addIndicationListener(IndicationListener l) {
        Vector v = indicationListeners == null ? new Vector(2)
                : (Vector) indicationListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            indicationListeners = v;

        }
    }

    public synchronized void removeIndicationListener(IndicationListener l) {
        if (indicationListeners != null && indicationListeners.contains(l)) {
            Vector v = (Vector) indicationListeners.clone();
            v.removeElement(l);
            indicationListeners = v;
        }
    }

    /**
     * Same dispatch as for selections, for indication events.
     */
    protected void fireIndicationChanged(IndicationEvent e) {
        if (indicationListeners != null) {
            Vector listeners = indicationListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                IndicationListener sl = (IndicationListener) listeners
                        .elementAt(i);
                sl.indicationChanged(e);
            }
        }
    }

    /***
     * Indication changed.
     */
    public void indicationChanged(IndicationEvent e) {
        e.getIndication();

    }


    //--Inner classes
    class MyTableModel extends AbstractTableModel {

        private String[] columnNames = null;
        private Object[][] data = null;

        public MyTableModel(Object[][] dataItems, String[] colnames) {
            data = dataItems;
            columnNames = colnames;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        /**
         * The column class comes from the value in row 0, so numeric columns sort by value instead
         * of by text; it needs at least one row and a non-null cell in row 0.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
        }
    }

    /**
     * Colors only the text of each cell, one color per model row across all columns; cells with no
     * color get white text.
     */
    class MyTableCellRenderer extends DefaultTableCellRenderer {

        Color[][] cellColors = null;

        public MyTableCellRenderer() {
            super();
        }

        public void setCellColorByRow(int nCols, Color[] rowClr) {
            // Copies each row's color into every one of its nCols columns.
            cellColors = new Color[rowClr.length][nCols];
            for (int i = 0; i < rowClr.length; i++) {
                for (int j = 0; j < nCols; j++) {
                    cellColors[i][j] = rowClr[i];
                }
            }
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);

            //set user defined color
            int m = table.convertRowIndexToModel(row);
            if (cellColors[m][column] != null) {
                cell.setForeground(cellColors[m][column]);
            } else {
                cell.setForeground(Color.white);
            }

            return cell;
        }

    }

    /**
     * Standalone launch: creates the two regionalization objects and a caller, loads the flow
     * layer and shows the table in a 500 by 500 frame.
     */
    public static void main(String[] args){
        new MeasureSI_MODULARITY();
        new ExpectationSI_FLOW();

        TestInteractionAnalysis_MV callerMV = new TestInteractionAnalysis_MV();

        MeasureTable omm = new MeasureTable(callerMV, TestInteractionAnalysis_MV.FLOWLAYER);
        omm.setDataValues(callerMV.flowMapControl.getPairToIdx());

        JFrame f = new JFrame();
        f.setLayout(new BorderLayout());
        f.add(omm, BorderLayout.CENTER);

        f.setBounds(0,0,500,500);
        f.setVisible(true);
    }
}
