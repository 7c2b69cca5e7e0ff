/*
 * Builds a spreadsheet-style view of one layer of the family-tree analysis (unit flows, region
 * flows, units, regions or trajectories) and keeps it in step with selections made elsewhere.
 * setDataValues pulls the layer's records from the caller into the core arrays, appends any
 * weighted or normalized attributes, and calls createTable, which lays out the full table with a
 * statistics table below it. Selections arrive through the submit button or selectionChanged and
 * are turned into a second table of the chosen rows, with their own statistics, by showSelection.
 * Past selection events are kept on a stack so the Back button can restore them. Colour events
 * recolour the text of the full table's rows.
 */
package edu.sc.geography.migrationAnalysis;

import edu.psu.geovista.ui.event.ColorArrayEvent;
import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.IndicationEvent;
import edu.psu.geovista.ui.event.IndicationListener;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.DataSetByInstances;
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class FamilyTreeMeasureTable extends JPanel  implements 
SelectionListener, IndicationListener, ColorArrayListener{

	private DecimalFormat df = new DecimalFormat("0.##");

	private RegionExplorer_MV re;
    
	/**
	 * Holds earlier SelectionEvents; selectionChanged pushes the previous event here and the Back
	 * button pops from it.
	 */
	private Stack selectionHistory = new Stack();
	private SelectionEvent lastSelectionEvent;
	
	/**
	 * When false, selectionChanged applies an event without recording it in the history; the Back
	 * button clears it only while replaying a popped event.
	 */
	private boolean isNewSelection = true;
	
	private FamilyTreeInteractionAnalysis_MV callerMV;
	JComboBox dataSelectionCombo;
	JComboBox selectionModeCombo;

	JScrollPane fullTableScrollPane; //spread sheet scroll pane
	JScrollPane statTableScrollPane; //statistics scroll pane
	JScrollPane subTableScrollPane; //spread sheet scroll pane
	JScrollPane subStatTableScrollPane; //statistics scroll pane
	
	JPanel fullTablePane = new JPanel();
	JPanel subTablePane = new JPanel();
	JPanel statLabelPane = new JPanel(); //to label statistics tables
	JPanel subStatLabelPane = new JPanel(); //to label statistics tables
	JPanel fullStatP = new JPanel();
	JPanel subStatP = new JPanel();
	JPanel leftPanel = new JPanel();
	JPanel rightPanel = new JPanel();
	
	JTable fullDataTable = new JTable();
	JTable subDataTable = new JTable();
	JTable fullStatT = new JTable(); //statistics table
    JTable subStatT = new JTable(); //statistics table
    JTable queryTable = new JTable(); //query table
    
	JLabel subDataLabel;
    JButton selectButton;
    JButton backButton;

    /**
     * Set once by the constructor; it picks the branch that setDataValues takes, the label text
     * and the column-width rules.
     */
    int tableIdx = -1; //0: unit flows, 1: region flows, 2: units, 3: regions, 4: trajectories
    int selModeIdx = 0; //index into selModeValue
    /**
     * selModeIdx indexes this array, so it must stay within 0 to 2; the default 0 lets the user
     * pick several row ranges at once.
     */
    int selModeValue[]  = { ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, // 0
            ListSelectionModel.SINGLE_INTERVAL_SELECTION, // 1
            ListSelectionModel.SINGLE_SELECTION }; // 2
      
    /**
     * One row per record and one float per column, so statistics can be computed; Origin and
     * Destination keep their numeric IDs here even though the object table shows them as text.
     */
    float[][] dataValuesCore = null; //contain only original values
	float[][] dataValues = null; //displayed values, including appended variables
	//unitFlows(0),regionFlows(1),units(2),regions(3),trajectories(4)
	String[] tableTypes = {"unitFlows","regionFlows","units","regions","trajectories"};
	String[] colNamesCore = null;//variable names for the measures (no wts and fd multiplier)
	String[] colNames = null;// column names 
	String[] statColNames;// column names of the statistics table
	
	/**
	 * Column 0 of each row holds an Integer equal to the row's own index; every lookup from a
	 * (possibly sorted) view row back to the data reads that value.
	 */
	Object[][] fullDataObjCore = null; // the table to show entire data set without stats or wts or fd
	Object[][] fullDataObj = null; // the table to show entire data set
	Object[][] subDataObj;  // the table to show selected data set
	Object[][] fullStatObj = null; //full data set statistics
	Object[][] subStatObj; //selected data set statistics
	String[] statNames = {"Min", "Max", "Sum", "Mean", "Std.D"};						// 5
		
	/**
	 * Row indexes into the statistics arrays, in the same order as statNames.
	 */
	static int min = 0;
	static int max = 1;
	static int sum = 2;
	static int mean = 3;
	static int stdv = 4;
	
	
	// true if this var is numeric => allow stats
	//false if not numeric => disallow stats
	boolean[] numericCore = null; //before wt and mv mutiplication
	/**
	 * Parallel to colNames; columns marked false get "N/A" instead of statistics.
	 */
	boolean[] numeric = null; //after, these are actual to be displayed
	
	/**
	 * Set by the first showSelection, so that rebuilding the data later also rebuilds the
	 * selection panel.
	 */
	boolean selShowed = false;
	
	//listeners
	private transient Vector selectionListeners;
	/**
	 * Both listener lists are replaced by a fresh copy on each add or remove, so the fire methods
	 * can walk the current Vector without holding the lock.
	 */
	private transient Vector indicationListeners;
	
	/**
	 * Construct for the given layer
	 */
	public FamilyTreeMeasureTable(FamilyTreeInteractionAnalysis_MV caller, int layer) {
		
		// Only the buttons are made here; nothing is shown until setDataValues builds the data and
		// the tables.
		callerMV = caller;
		tableIdx = layer;
		
		initGui();
	
	}
	
	protected void initGui() {
			
		selectButton = new JButton("Submit selection");
		selectButton.setForeground(new Color(0, 104, 55)); //green
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// These are view indexes, which differ from model indexes once the table is
				// sorted, so each record ID is read from column 0 instead.
				int[] selRows = fullDataTable.getSelectedRows();
				
				int[] selection = new int[selRows.length];
		   		int[] flowSelection = {-1};
		   		
		   		for(int i = 0; i < selRows.length; i++) {
		   			Object idx = fullDataTable.getValueAt(selRows[i], 0);
		   			selection[i] = ((Integer)idx).intValue();
		   			
		   		}
		   		
		   		// The map's selection layer is set to match this table before the events go out,
		   		// and it is set back to the region flow layer at the end of the handler.
		   		if(tableIdx == FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER) {
		   			
		   			callerMV.map.setSelectionLayer(callerMV.familyTreeMapControl.familyTreeMap.unitFlowLayerID);
		   			
		   		} else if (tableIdx == FamilyTreeInteractionAnalysis_MV.REGFLOWLAYER) {
		   			
		   			callerMV.map.setSelectionLayer(callerMV.familyTreeMapControl.familyTreeMap.regFlowLayerID);
		   			
		   		} else if (tableIdx == FamilyTreeInteractionAnalysis_MV.TRAJECTORY) {
		
		   			callerMV.map.setSelectionLayer(callerMV.familyTreeMapControl.familyTreeMap.unitFlowLayerID);
		   	   		
		   	   		// First pass counts the path segments to size the array, second pass fills it.
		   	   		// Segment IDs start at column 3 and -1 marks an empty slot, so a row with 12,
		   	   		// 7, -1 there yields flows 12 and 7.
		   	   		int flowSelCnt = 0;
		   	   		
		   	   		for(int i = 0; i < selection.length; i++) {
		   			
		   	   			//column index 3 is where first segment id is... 
		   	   			for(int j = 3; j < dataValuesCore[i].length; j ++) {
		   	   				if(dataValuesCore[selection[i]][j] > -1) flowSelCnt++;
		   	   			}
		   	   			
		   	   		}
		   	   		
		   	   		flowSelection = new int[flowSelCnt];
		   	   		
		   	   		flowSelCnt = 0;
		   	   		
		   	   		for(int i = 0; i < selection.length; i++) {
		   	   			
		   	   			//column idx 3 is where first segment id is... 
		   	   			for(int j = 3; j < dataValuesCore[i].length; j ++) {
		   	   			
		   	   				if(dataValuesCore[selection[i]][j] > -1) {
		
		   	   					flowSelection[flowSelCnt] = (int)dataValuesCore[selection[i]][j];
		   	   					flowSelCnt++;
		   	   				
		   	   				}
		   	   			      			
		   	   			}
		   	   			
		   	   		}
		   	   		
		   			
		   		}
		   		
		   		// Selects the rows here and records the event in the history, then shows the
		   		// subset.
		   		selectionChanged(new SelectionEvent(this, selection));   
		   		 
		   		// A trajectory selection is passed on to the unit flow table as the flow IDs of
		   		// its segments; only that table's listeners are notified, not this table's.
		   		if(tableIdx == FamilyTreeInteractionAnalysis_MV.TRAJECTORY) {

		   			callerMV.measureTables[FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER]
		   			            .selectionChanged(new SelectionEvent(callerMV.measureTables[FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER], flowSelection));
		   			callerMV.measureTables[FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER]
		   			            .fireSelectionChanged(new SelectionEvent(callerMV.measureTables[FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER], flowSelection));
		   			callerMV.measureTables[FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER].showSelection();
		   			
		   		} else {
		   			
		   			fireSelectionChanged(new SelectionEvent(this, selection));
		   			
		   		}
		   		
		   		showSelection();
		   		
		   		callerMV.map.setSelectionLayer(callerMV.familyTreeMapControl.familyTreeMap.regFlowLayerID);
			}
		});
		
		backButton = new JButton("Back");
		backButton.setForeground(new Color(0, 104, 55)); //green
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					
				// Replaying a popped event with isNewSelection off stops selectionChanged from
				// pushing it straight back onto the stack.
				if (selectionHistory.hasMoreObjects()) {
					
					SelectionEvent se = (SelectionEvent) selectionHistory.popOut();
					fireSelectionChanged(se);
					isNewSelection = false;
					selectionChanged(se);
					showSelection();
					isNewSelection = true;
					// The restored event becomes the current one, so the next new selection pushes
					// it onto the history.
					lastSelectionEvent = se;
				
				} else {
					
					JOptionPane.showMessageDialog(callerMV, "No more selection history");
				}
	
			}
		});
		
	}
	
	/**
	 * Builds the table data for the current layer from the caller's
	 * data, appends weighted variables and recreates the tables.
	 *
	 */
	public void setDataValues() {
				
		// Each flow row comes from one origin and destination pair, and that pair indexes the flow
		// matrix and the measure matrix directly.
		if(this.tableIdx == FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER) {
			
			float[][] flwMatrix = callerMV.familyTreeMapControl.familyTreeMap.getUnitFlowMatrix();
			
			int[][] flowIDs = callerMV.familyTreeMapControl.getUnitOrgDestPair();
			
			// Returns without calling createTable, so whatever tables were already on screen stay
			// as they are.
			if(flwMatrix == null || flwMatrix.length == 0 || flowIDs == null) {
				fullDataObjCore = null;
				colNamesCore = null;
				return;
			}
			
			//MEASUREMENT
			float[][] measureMatrix = null;
			DataSetByInstances dataInstances = null;
			
			// With no multivariate flow data the table falls back to the map's measure matrix and
			// five fixed columns; otherwise the columns are ID, Origin, Destination and then the
			// dataset's attributes.
			if(callerMV.noFlwMVdata) {
				
				measureMatrix = null;
				
			} else {
				
				//as as many instances as all flows (might by large... hope not)
				dataInstances = callerMV.getMvDataInstanceses(tableIdx);
			}
			
			if(dataInstances == null) {
			
				measureMatrix = callerMV.familyTreeMapControl.familyTreeMap.getUnitMeasureMatrix();
				
				//column names
				colNamesCore = new String[5];
				colNamesCore[0] = "ID";
				colNamesCore[1] = "Origin";
				colNamesCore[2] = "Destination";
				colNamesCore[3] = "Volume";
				colNamesCore[4] = "Meausure";
			
			} else {
				
				String[] part1 = {"ID", "Origin", "Destination"};
				String[] part2 = dataInstances.getAttNames();	
				
				colNamesCore = new String[part1.length + part2.length];
				
				System.arraycopy(part1, 0, colNamesCore, 0, (part1.length));
				System.arraycopy(part2, 0, colNamesCore, part1.length, (part2.length));			
				
				part1 = null;
				part2 = null;
			
			}
			
			fullDataObjCore = new Object[flowIDs.length][colNamesCore.length];
			dataValuesCore = new float[flowIDs.length][colNamesCore.length];
			
			numericCore = new boolean[colNamesCore.length];
			
			//assume all are numeric except IDs
			Arrays.fill(numericCore, true);
			
			// The ID, Origin and Destination columns are identifiers, so no statistics are
			// computed for them.
			numericCore[0] = false;
			numericCore[1] = false;
			numericCore[2] = false;
		
			for(int i = 0; i < fullDataObjCore.length; i++) {
				
				// Both copies of column 0 hold the row index, which serves as the record's ID in
				// every later lookup.
				dataValuesCore[i][0] = new Integer(i).intValue();
				fullDataObjCore[i][0] = new Integer(i);
				
				dataValuesCore[i][1] = flowIDs[i][0];
				fullDataObjCore[i][1] = new String("(" + flowIDs[i][0] + ")");
				
				dataValuesCore[i][2] = flowIDs[i][1];
				fullDataObjCore[i][2] = new String("(" + flowIDs[i][1] + ")");
				
				// measureMatrix is null only when the attribute dataset is in use, so attribute v
				// is read from position v - 3 of instance i; this relies on the dataset's
				// instances being in the same order as flowIDs.
				if(measureMatrix == null) {
					
					// no flow measure data
					for(int v = 3; v < this.colNamesCore.length; v++) {
						
						fullDataObjCore[i][v] = 
							dataValuesCore[i][v] =
							(new Float(Double.valueOf(dataInstances.getInstance(i).
									getOriginalElementValue(v - 3)).doubleValue()));						
						
					}
					
				} else {
				
					// Volume and measure are both read at [origin][destination], for example flow
					// 0 with pair (4, 9) reads flwMatrix[4][9] and measureMatrix[4][9].
					fullDataObjCore[i][3] = dataValuesCore[i][3] = (new Float(flwMatrix[flowIDs[i][0]][flowIDs[i][1]]));
					fullDataObjCore[i][4] = dataValuesCore[i][4] = (new Float(measureMatrix[flowIDs[i][0]][flowIDs[i][1]]));
				
				}
			}
		
		} else if(this.tableIdx == FamilyTreeInteractionAnalysis_MV.REGFLOWLAYER) {
			
			// Same build as the unit flow branch, using the region flow matrix, the region measure
			// matrix and the region origin-destination pairs.
			float[][] flwMatrix = callerMV.familyTreeMapControl.familyTreeMap.getRegionFlowMatrix();
			
			int[][] flowIDs = callerMV.familyTreeMapControl.getOrgDestPair();
			
			if(flwMatrix == null || flwMatrix.length == 0 || flowIDs == null) {
				fullDataObjCore = null;
				colNamesCore = null;
				return;
			}
			
			//MEASUREMENT
			float[][] measureMatrix = null;
			DataSetByInstances dataInstances = null;
			
			if(callerMV.noFlwMVdata) {
				
				measureMatrix = null;
				
			} else {
				
				//as as many instances as all flows (might by large... hope not)
				dataInstances = callerMV.getMvDataInstanceses(tableIdx);
			}
			
			if(dataInstances == null) {
			
				measureMatrix = callerMV.familyTreeMapControl.familyTreeMap.getRegionMeasureMatrix();
				
				//column names
				colNamesCore = new String[5];
				colNamesCore[0] = "ID";
				colNamesCore[1] = "Origin";
				colNamesCore[2] = "Destination";
				colNamesCore[3] = "Volume";
				colNamesCore[4] = "Meausure";
			
			} else {
				
				String[] part1 = {"ID", "Origin", "Destination"};
				String[] part2 = dataInstances.getAttNames();	
				
				colNamesCore = new String[part1.length + part2.length];
				
				System.arraycopy(part1, 0, colNamesCore, 0, (part1.length));
				System.arraycopy(part2, 0, colNamesCore, part1.length, (part2.length));			
				
				part1 = null;
				part2 = null;
			
			}
			
			fullDataObjCore = new Object[flowIDs.length][colNamesCore.length];
			dataValuesCore = new float[flowIDs.length][colNamesCore.length];
			
			numericCore = new boolean[colNamesCore.length];
			
			//assume all are numeric except IDs
			Arrays.fill(numericCore, true);
			
			numericCore[0] = false;
			numericCore[1] = false;
			numericCore[2] = false;
		
			for(int i = 0; i < fullDataObjCore.length; i++) {
				
				dataValuesCore[i][0] = new Integer(i).intValue();
				fullDataObjCore[i][0] = new Integer(i);
				
				dataValuesCore[i][1] = flowIDs[i][0];
				fullDataObjCore[i][1] = new String("(" + flowIDs[i][0] + ")");
				
				dataValuesCore[i][2] = flowIDs[i][1];
				fullDataObjCore[i][2] = new String("(" + flowIDs[i][1] + ")");
				
				if(measureMatrix == null) {
					
					// no flow measure data
					for(int v = 3; v < this.colNamesCore.length; v++) {
						
						fullDataObjCore[i][v] = 
							dataValuesCore[i][v] =
							(new Float(Double.valueOf(dataInstances.getInstance(i).
									getOriginalElementValue(v - 3)).doubleValue()));						
						
					}
					
				} else {
				
					fullDataObjCore[i][3] = dataValuesCore[i][3] = (new Float(flwMatrix[flowIDs[i][0]][flowIDs[i][1]]));
					fullDataObjCore[i][4] = dataValuesCore[i][4] = (new Float(measureMatrix[flowIDs[i][0]][flowIDs[i][1]]));
				
				}
			}
		
		} else if (this.tableIdx == FamilyTreeInteractionAnalysis_MV.TRAJECTORY) {
			
			/**
			 * use indFlowIDs, which has path segment ids
			 * in columns idx >= 2
			 *
			 */
			
			int colCnt = callerMV.indFlowIDs[0].length;
			// Each row of indFlowIDs holds REL and Family in its first two entries and segment
			// flow IDs after that; a row of length 5 gives three FlowID columns and six columns in
			// total.
			int rowCnt = callerMV.indFlowIDs.length;
			
			//column names
			String[] part1 = {"ID", "REL", "Family"};
			// colCnt is read from row 0, so every row of indFlowIDs is taken to have the same
			// length.
			String[] part2 = new String[colCnt - 2];
		
			for(int i = 0; i < part2.length; i++) {
				part2[i] = "FlowID" + (i + 1);
				
			}	
		
			colNamesCore = new String[part1.length + part2.length];
		
			System.arraycopy(part1, 0, colNamesCore, 0, (part1.length));
			System.arraycopy(part2, 0, colNamesCore, part1.length, (part2.length));			
		
			part1 = null;
			part2 = null;
			
			fullDataObjCore = new Object[rowCnt][colNamesCore.length];
		
			dataValuesCore = new float[rowCnt][colNamesCore.length];
		
			numericCore = new boolean[colNamesCore.length];
		
			//assume all are numeric except IDs
			Arrays.fill(numericCore, true);
		
			numericCore[0] = false;
			numericCore[1] = false;
			numericCore[2] = false;
		
			//cols 1 and 2 are REL and family, the rest are flow ids of the path segments
			for(int i = 0; i < fullDataObjCore.length; i++) {
			
				dataValuesCore[i][0] = new Integer(i).intValue();
				fullDataObjCore[i][0] = new Integer(i);
			
				// REL and Family are stored only as objects; their dataValuesCore entries stay 0
				// and their columns are marked non-numeric.
				fullDataObjCore[i][1] = callerMV.indFlowIDs[i][0];
			
				fullDataObjCore[i][2] = callerMV.indFlowIDs[i][1];
							
				for(int v = 3; v < this.colNamesCore.length; v++) {
				
					// Table column v takes indFlowIDs column v - 1, because the table has the
					// added ID column ahead of REL and Family.
					fullDataObjCore[i][v] = 
						dataValuesCore[i][v] =
						Integer.valueOf(callerMV.indFlowIDs[i][v - 1]).intValue();						
				
				}//for(int v 		
			
			}//for(int i  	
		
		} else {
		
			// Units and regions get one row per dataset instance, with ID first and then each
			// attribute read from position v - 1.
			DataSetByInstances dataInstances = callerMV.getMvDataInstanceses(tableIdx);
		
			//set column names
			String[] part1 = {"ID"};
			
			//regions
			if(tableIdx == FamilyTreeInteractionAnalysis_MV.REGLAYER)
				part1 = new String[] {"Region ID"};
		
			String[] part2 = dataInstances.getAttNames();		
		
			colNamesCore = new String[part1.length + part2.length];
		
			System.arraycopy(part1, 0, colNamesCore, 0, (part1.length));
			System.arraycopy(part2, 0, colNamesCore, part1.length, (part2.length));		
		
			part1 = null;
			part2 = null;
	
			fullDataObjCore = new Object[dataInstances.getInstSize()][colNamesCore.length];
			dataValuesCore = new float[dataInstances.getInstSize()][colNamesCore.length];
		
			//set data values
			numericCore = new boolean[colNamesCore.length];
		
			//assume all are numeric except ID
			Arrays.fill(numericCore, true);
		
			// For the unit layer the first attribute is also excluded from statistics, along with
			// the ID.
			numericCore[0] = false;
		
			//unit
			if(tableIdx == FamilyTreeInteractionAnalysis_MV.UNITLAYER)
				numericCore[1] = false;
			
			for(int i = 0; i < fullDataObjCore.length; i++) {
			
				fullDataObjCore[i][0] = new Integer(i);
			
				// Here column 0 of dataValuesCore is left at 0 and only the object table carries
				// the index.
				for(int v = 1; v < this.colNamesCore.length; v++) {
				
					fullDataObjCore[i][v] = 
						dataValuesCore[i][v] =
						(new Float(Double.valueOf(dataInstances.getInstance(i).
								getOriginalElementValue(v - 1)).doubleValue()));
				
				}
			}
		
		}
	
		//assign to regular core
		colNames = colNamesCore;// column names         
		// The display arrays first point at the core ones; appendWtedVariables may then swap in
		// widened copies built from the core, so calling setDataValues again never stacks appended
		// columns.
		fullDataObj = fullDataObjCore; // the table to show entire data set
		dataValues = dataValuesCore;
		numeric = numericCore;
	
		//update for standardized vs. original values
		if (tableIdx < 4) {
	        	
			// Only table indexes below 4 get the weighted or normalized attributes appended; the
			// trajectory build has none.
			String[] names = callerMV.getInstancesToEntries(tableIdx).getAttNames();
	        	
			if(names != null) {
				
				int[] index = callerMV.getInstancesToEntries(tableIdx).getSelectedDimensions();
	
				boolean[] changed = new boolean[names.length];
		    	
				for (int i = 0; i < names.length; i++){
	
					changed[i]=true;
		
					// Weights and normalization flags are looked up through the selected-dimension
					// index, so names[i] is matched to dimension index[i].
					float wt = callerMV.getInstancesToEntries(tableIdx).getAllWt()[index[i]];
					int nor = callerMV.getInstancesToEntries(tableIdx).getAllNorVarIdx()[index[i]];
		    		
					//attributes without weight and normalization are not appended
					if (nor == 0 && wt == 1.0){
		    			   			
						// An attribute with weight 1.0 and normalization code 0 is the same as the
						// original and gets no extra column.
						changed[i]=false;
		    			
					}
		    		
				}//for(i 
	
				float[][] values = callerMV.getInstancesToEntries(tableIdx).getValues_unstandardized();
	
				/* the following is to remove duplicating in case the same table is used twice */
				if(names.length == 2 && names[0] != null && 
						names[1] != null && names[0].compareTo(names[1]) == 0){
	
					//just use names[0]
					String n = names[0];
					// When the same attribute name shows up twice, only the first name and the
					// first value column are kept, so one column is appended instead of two.
					names = new String[1];
					names[0]=n;
	
					float[][] v = new float[values.length][1];
	
					for (int i = 0; i < values.length; i++)
						v[i][0] = values[i][0];
	
					values = v;
	
					boolean temp = changed[0];
					changed = new boolean[1];
					changed[0] = temp;
	
				}
	
				appendWtedVariables(names, values, changed);
			
			}//if(names
		
		}//if(tableIdx        

		createTable();
	
		if(selShowed) showSelection();
	
	}
	
	//add weighted or FD variables to fullDataT
	//changed is to identify modified cols
	private void appendWtedVariables(String[] attNames, float[][] originalValues, boolean[] changed) {
        
		// With no names or values the display arrays stay as the core arrays set by setDataValues.
		if (attNames == null || originalValues == null) return;
        
		String[] colNamesNew;// column names
	
		int changedAtt = 0;//number of changed variables to add
	
		// Example: changed = {true, false, true} on a five-column core gives two new columns at
		// indexes 5 and 6.
		for(int i = 0; i < changed.length; i++) if(changed[i]) changedAtt++;
	
		//only append changed ones (modified due to wt or fd
		colNamesNew = new String[colNamesCore.length + changedAtt];
		boolean[] numericNew = new boolean[numericCore.length + changedAtt];
	
		// Rows follow dataValuesCore, so originalValues must have at least as many rows, in the
		// same record order.
		float[][] dataValuesNew = new float[dataValuesCore.length][colNamesCore.length  + changedAtt];
		Object[][] fullDataObjNew = new Object[dataValuesCore.length][colNamesCore.length + changedAtt];
	
		System.arraycopy(colNamesCore, 0, colNamesNew, 0, (colNamesCore.length));
	
		//modify as necessary & add
		if (changedAtt > 0) {
			int attIdx = colNamesCore.length;
		
			// i runs over the would-be positions of every attribute after the core columns; attIdx
			// moves only for changed ones, so in the example above attribute 0 goes to column 5 as
			// name + "*" and attribute 2 to column 6.
			for (int i = colNamesCore.length; i < colNamesCore.length + changed.length; i++){
				if (changed[i - colNamesCore.length])
					colNamesNew[attIdx++] = attNames[i - colNamesCore.length] + "*";
			}
		}//if(changedAtt 

		// Filling with true before copying the core flags marks every appended column as numeric.
		Arrays.fill(numericNew, true);
		System.arraycopy(numericCore, 0, numericNew, 0, numericCore.length);
		
		for(int i = 0; i < dataValuesNew.length; i++) {

			//copy and leave for changed
			System.arraycopy(dataValuesCore[i], 0, dataValuesNew[i], 0, colNamesCore.length);
			System.arraycopy(fullDataObjCore[i], 0, fullDataObjNew[i], 0, colNamesCore.length);
		
			int attIdx = colNamesCore.length;
		
			if(changedAtt > 0) {
	
				// Uses the same offsets as the column names, so the value in column 6 comes from
				// originalValues[i][2] in that example.
				for (int j = colNamesCore.length; j < colNamesCore.length + changed.length; j++) {
			
					if (changed[j - colNamesCore.length]) {
				
						dataValuesNew[i][attIdx] = originalValues[i][j - colNamesCore.length];
					
						fullDataObjNew[i][attIdx] = new Float(dataValuesNew[i][attIdx]);
		    					
						attIdx++;
			
					}
				
				}	
		
			}

		}
	
		// All four display arrays are swapped together, so column names, numeric flags and both
		// data tables keep the same width.
		colNames = colNamesNew;// column names
		numeric = numericNew;    
		dataValues = dataValuesNew;
		fullDataObj = fullDataObjNew;

	}

	/**
	 * Instantiate the data table, with values
	 * showing allowable variables only
	 *
	 */
	private void createTable() {		
		
		// With no data the old table is hidden and the rest of the panel is left alone.
		if(fullDataObj == null || colNames == null) {

			fullDataTable.setVisible(false);

			return;
			
		}
		
		// A new JTable is made each time, so any earlier row selection and sort order on the full
		// table are dropped.
		MyTableModel fullTableModel = new MyTableModel(fullDataObj, colNames);

	       fullDataTable = new JTable(fullTableModel);
	       // Clicking a header sorts the view only; the model order, and so the row index in
	       // column 0, stays unchanged.
	       fullDataTable.setAutoCreateRowSorter(true);
	  		
	       fullDataTable.setSelectionMode(selModeValue[selModeIdx]);
	       fullDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));//height is to show statistics along with big table next to helpful guide
		       
	       setTableColumnWidth(fullDataTable, this.tableIdx, false);

		//selection buttons
		JPanel tableConfigPane = new JPanel(new FlowLayout());
		tableConfigPane.add(selectButton);
		tableConfigPane.add(backButton);
	    tableConfigPane.setPreferredSize(new Dimension(400, 30));
	        	        
	    fullTableScrollPane = new JScrollPane(fullDataTable);//show column names
	    fullTableScrollPane.setPreferredSize(new Dimension(400, 350));//height is to show statistics along with big table next to helpful guide
	        	    
	    fullTablePane = new JPanel(new BorderLayout());
	    fullTablePane.add(tableConfigPane, BorderLayout.PAGE_START);//PAGE_START
	    fullTablePane.add(fullTableScrollPane, BorderLayout.CENTER);

	    fullDataTable.setVisible(true);
	            
	    /**
	     * statistics
	     *
	     */
	    
		float[][] fullDataT = new float[dataValues[0].length - 1][dataValues.length];
		fullStatObj = new Object[5][colNames.length];
		subStatObj = new Object[5][colNames.length];
		
		// The statistics header is a copy so that renaming column 0 to "Stat" leaves the data
		// table's "ID" header untouched.
		statColNames = colNames.clone();
		statColNames[0] = "Stat";
		
		//construct numeric matrix
		for(int i = 0; i < fullDataT.length; i++)
			for(int j = 0; j < fullDataT[0].length; j++)
				fullDataT[i][j] = dataValues[j][i + 1];
		
		//assign values
		for(int v = 1; v < fullStatObj[0].length; v++) {
			
			// fullDataT holds the columns of dataValues without column 0, so fullDataT[v - 1] is
			// column v; with 3 rows and 4 columns it is 3 arrays of 3 values.
			if(numeric[v]) {
						
				fullStatObj[min][v] = MathUtil.getMin(fullDataT[v - 1]);
				fullStatObj[max][v] = MathUtil.getMax(fullDataT[v - 1]);
				fullStatObj[sum][v] = MathUtil.getSum(fullDataT[v - 1]);
				fullStatObj[mean][v] = MathUtil.getMean(fullDataT[v - 1]);
				fullStatObj[stdv][v] = MathUtil.getStdDev(fullDataT[v - 1]);
				
			} else {
			
				fullStatObj[min][v] = "N/A";
				fullStatObj[max][v] = "N/A";
				fullStatObj[sum][v] = "N/A";
				fullStatObj[mean][v] = "N/A";
				fullStatObj[stdv][v] = "N/A";
			
			}
		
		}
		
		// Column 0 of the statistics table holds the label of each row, in the order of the min to
		// stdv indexes.
		for(int i = 0; i < fullStatObj.length; i++) {
			
			fullStatObj[i][0] = statNames[i];//stat names
			
		}
			
		MyTableModel tableModelStat = new MyTableModel(fullStatObj, statColNames);
					
		fullStatT = new JTable(tableModelStat);
	    fullStatT.setAutoCreateRowSorter(true);
	    		
	    fullStatT.setSelectionMode(selModeValue[selModeIdx]);
	    fullStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));
	    
	    setTableColumnWidth(fullStatT, this.tableIdx, true);
			    
	    //label of statistics Table
	    statLabelPane = new JPanel(new GridLayout(1, 2));
	    statLabelPane.setPreferredSize(new Dimension(400, 30));
	    JLabel statLabel = new JLabel("Statistics of attributes:");
	    statLabel.setForeground(new Color(0, 104, 55)); //green
	    statLabelPane.add(statLabel);
	    statLabelPane.add(new JLabel());//place filler
			    
	    statTableScrollPane = new JScrollPane(fullStatT);
	    fullStatP = new JPanel(new BorderLayout());
	    fullStatP.add(statLabelPane, BorderLayout.NORTH);
	    fullStatP.add(statTableScrollPane, BorderLayout.CENTER);
			    
	    fullTablePane.add(fullStatP, BorderLayout.SOUTH);

	    fullStatT.setVisible(true);
	            
	    leftPanel = new JPanel();
	    leftPanel.add(fullTablePane, BorderLayout.CENTER);

	    // The panel becomes two equal cells: the full table on the left and a blank placeholder on
	    // the right until showSelection swaps in the selected subset.
	    removeAll();
	            	            
	    setLayout(new GridLayout(1, 2));
	    add(leftPanel);
	            
	    validate();
	    repaint();
	    
	    JPanel tP = new JPanel();
	    tP.setPreferredSize(new Dimension(400, 500));
	    add(tP);

        validate();
        repaint();
            
	}

	/**
	 * Instantiate the data table, with values
	 * showing allowable variables only
	 *
	 */
	private void createTrajectoryTable() {	
	
		if(fullDataObj == null || colNames == null) {

			fullDataTable.setVisible(false);

			return;
			
		}
	
		// Lays out the full table, its statistics and the placeholder cell the same way as
		// createTable does.
		MyTableModel fullTableModel = new MyTableModel(fullDataObj, colNames);

       fullDataTable = new JTable(fullTableModel);
       fullDataTable.setAutoCreateRowSorter(true);
  		
       fullDataTable.setSelectionMode(selModeValue[selModeIdx]);
       fullDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));//height is to show statistics along with big table next to helpful guide
	       
       setTableColumnWidth(fullDataTable, this.tableIdx, false);

	//selection buttons
	JPanel tableConfigPane = new JPanel(new FlowLayout());
	tableConfigPane.add(selectButton);
	tableConfigPane.add(backButton);
    tableConfigPane.setPreferredSize(new Dimension(400, 30));
        	        
    fullTableScrollPane = new JScrollPane(fullDataTable);//show column names
    fullTableScrollPane.setPreferredSize(new Dimension(400, 350));//height is to show statistics along with big table next to helpful guide
        	    
    fullTablePane = new JPanel(new BorderLayout());
    fullTablePane.add(tableConfigPane, BorderLayout.PAGE_START);//PAGE_START
    fullTablePane.add(fullTableScrollPane, BorderLayout.CENTER);

    fullDataTable.setVisible(true);
            
    /**
     * statistics
     *
     */
    
	float[][] fullDataT = new float[dataValues[0].length - 1][dataValues.length];
	fullStatObj = new Object[5][colNames.length];
	subStatObj = new Object[5][colNames.length];
	
	statColNames = colNames;
	statColNames[0] = "Stat";
	
	//construct numeric matrix
	for(int i = 0; i < fullDataT.length; i++)
		for(int j = 0; j < fullDataT[0].length; j++)
			fullDataT[i][j] = dataValues[j][i + 1];
	
	//assign values
	for(int v = 1; v < fullStatObj[0].length; v++) {
		
		if(numeric[v]) {
					
			fullStatObj[min][v] = MathUtil.getMin(fullDataT[v - 1]);
			fullStatObj[max][v] = MathUtil.getMax(fullDataT[v - 1]);
			fullStatObj[sum][v] = MathUtil.getSum(fullDataT[v - 1]);
			fullStatObj[mean][v] = MathUtil.getMean(fullDataT[v - 1]);
			fullStatObj[stdv][v] = MathUtil.getStdDev(fullDataT[v - 1]);
			
		} else {
		
			fullStatObj[min][v] = "N/A";
			fullStatObj[max][v] = "N/A";
			fullStatObj[sum][v] = "N/A";
			fullStatObj[mean][v] = "N/A";
			fullStatObj[stdv][v] = "N/A";
		
		}
	
	}
	
	for(int i = 0; i < fullStatObj.length; i++) {
		
		fullStatObj[i][0] = statNames[i];//stat names
		
	}
		
	MyTableModel tableModelStat = new MyTableModel(fullStatObj, statColNames);
				
	fullStatT = new JTable(tableModelStat);
    fullStatT.setAutoCreateRowSorter(true);
    		
    fullStatT.setSelectionMode(selModeValue[selModeIdx]);
    fullStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));
    
    setTableColumnWidth(fullStatT, this.tableIdx, true);
		    
    //label of statistics Table
    statLabelPane = new JPanel(new GridLayout(1, 2));
    statLabelPane.setPreferredSize(new Dimension(400, 30));
    JLabel statLabel = new JLabel("Statistics of attributes:");
    statLabel.setForeground(new Color(0, 104, 55)); //green
    statLabelPane.add(statLabel);
    statLabelPane.add(new JLabel());//place filler
		    
    statTableScrollPane = new JScrollPane(fullStatT);
    fullStatP = new JPanel(new BorderLayout());
    fullStatP.add(statLabelPane, BorderLayout.NORTH);
    fullStatP.add(statTableScrollPane, BorderLayout.CENTER);
		    
    fullTablePane.add(fullStatP, BorderLayout.SOUTH);

    fullStatT.setVisible(true);
            
    leftPanel = new JPanel();
    leftPanel.add(fullTablePane, BorderLayout.CENTER);

    removeAll();
            	            
    setLayout(new GridLayout(1, 2));
    add(leftPanel);
            
    validate();
    repaint();
    
    JPanel tP = new JPanel();
    tP.setPreferredSize(new Dimension(400, 500));
    add(tP);

    validate();
    repaint();
        
}

	/**
	 * Takes the rows currently selected in the full table, copies them into a subset table with
	 * its own statistics, and rebuilds the right half of the panel.
	 */
	public void showSelection() {
		    
		if(fullDataObj == null || fullDataTable == null) return;
		
		if(fullDataTable.getSelectedRows() == null) return;
		
		selShowed = true;
	            
		int[] sel = fullDataTable.getSelectedRows();
	            	            	          
	    subDataObj = new Object[sel.length][colNames.length];
	            
	    float[][] subDataT = new float[colNames.length - 1][subDataObj.length];//no ID entries for stat
	            	                                   
	    for (int i = 0; i < sel.length; i++) {
	                	
			// Column 0 of a view row holds the record ID, and that ID is also the row's index in
			// fullDataObj and dataValues, so sorting does not affect which record is copied.
			int index = ((Integer)fullDataTable.getValueAt(sel[i], 0));
			
			Integer id = (Integer) fullDataObj[index][0];
	            	          	
	        subDataObj[i][0] = id;
	          
	        for(int v = 1; v < this.colNames.length; v++) {
	            
	        	subDataObj[i][v] = fullDataObj[index][v];
	    
	        	// Fills the subset's column-major matrix the same way as in createTable, so
	        	// subDataT[v - 1] holds the selected values of column v.
	        	subDataT[v - 1][i] = dataValues[index][v];
	        	
	        }
	            	
	    }//for(int i 
	            
	    //create labeld table            
	    MyTableModel tableModel = new MyTableModel(subDataObj,colNames);
	    subDataTable = new JTable(tableModel);
	    subDataTable.setAutoCreateRowSorter(true);
	    subDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));//height is to show statistics next to helpful guide
	            	    
	    setTableColumnWidth(subDataTable, this.tableIdx, false);
	    
	    //label selected Table
	    subDataLabel = new JLabel();
	    subDataLabel.setText("Selected " + this.tableTypes[this.tableIdx] + " (n=" + sel.length + "):");
	    subDataLabel.setPreferredSize(new Dimension(400, 30));
	    subDataLabel.setForeground(new Color(0, 104, 55)); //green
	    	    
	    subTableScrollPane = new JScrollPane(subDataTable);
	    subTableScrollPane.setPreferredSize(new Dimension(400, 350));//height is to show statistics next to helpful guide
	    	    
	    subTablePane = new JPanel(new BorderLayout());
	    subTablePane.add(subDataLabel, BorderLayout.PAGE_START);
	    subTablePane.add(subTableScrollPane, BorderLayout.CENTER);
	            
	    // Statistics are computed only over the selected rows; non-numeric columns show "N/A", as
	    // in the full statistics.
	    subStatObj = new Object[5][colNames.length];
		//assign values
		for(int v = 1; v < subStatObj[0].length; v++) {
			
			if(numeric[v]) {
						
				subStatObj[min][v] = MathUtil.getMin(subDataT[v - 1]);
				subStatObj[max][v] = MathUtil.getMax(subDataT[v - 1]);
				subStatObj[sum][v] = MathUtil.getSum(subDataT[v - 1]);
				subStatObj[mean][v] = MathUtil.getMean(subDataT[v - 1]);
				subStatObj[stdv][v] = MathUtil.getStdDev(subDataT[v - 1]);
				
			} else {
			
				subStatObj[min][v] = "N/A";
				subStatObj[max][v] = "N/A";
				subStatObj[sum][v] = "N/A";
				subStatObj[mean][v] = "N/A";
				subStatObj[stdv][v] = "N/A";
			
			}
		
		}
		
		for(int i = 0; i < subStatObj.length; i++) {
			
			subStatObj[i][0] = statNames[i];//stat names
			
		}
	            
	    MyTableModel tableModelStat = new MyTableModel(subStatObj, this.statColNames);
	            
	    subStatT = new JTable(tableModelStat);
	    
	    // Sorting is turned off so the statistics rows stay in the order of their labels.
	    subStatT.setAutoCreateRowSorter(false);
	                        
	    subStatT.setSelectionMode(selModeValue[this.selModeIdx]);
	    subStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));//height is to show statistics next to helpful guide
	    
	    setTableColumnWidth(subStatT, this.tableIdx, true);
	            
	    //label of statistics Table
	    subStatLabelPane = new JPanel(new GridLayout(1, 2));
	    subStatLabelPane.setPreferredSize(new Dimension(400, 30));
	    JLabel subStatLabel = new JLabel("Statistics of selected " + this.tableTypes[this.tableIdx] + " :");
	    subStatLabel.setForeground(new Color(0, 104, 55)); //green
	    subStatLabelPane.add(subStatLabel);
	    subStatLabelPane.add(new JLabel());//place filler
	            
	    subStatTableScrollPane = new JScrollPane(subStatT);
	    subStatP = new JPanel(new BorderLayout());
	    subStatP.add(subStatLabelPane, BorderLayout.PAGE_START);
	    subStatP.add(subStatTableScrollPane, BorderLayout.CENTER);
	            
	    subStatT.setVisible(true);
	    
	    subTablePane.add(subStatP, BorderLayout.SOUTH);
	            
	    rightPanel = new JPanel();
	            
	    rightPanel.add(subTablePane, BorderLayout.CENTER);
	            
	    // Relies on the two-cell GridLayout set by createTable; leftPanel goes in again first so
	    // the full table keeps the left cell.
	    removeAll();
	            
	    add(leftPanel);
	    add(rightPanel);
	            
	    validate();     
	    repaint();  
		
	}

	/**
	 * Right-aligns the identifier columns, narrows them, and widens the first column of statistics
	 * tables so the "Stat" labels fit.
	 */
	private void setTableColumnWidth(JTable t, int idx, boolean stats) {
		
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		
		//renderer
    	TableColumn column = null;
    
    	// Region flow tables treat ID, Origin and Destination as identifier columns; every other
    	// layer treats only column 0 that way.
    	if(idx == FamilyTreeInteractionAnalysis_MV.REGFLOWLAYER) {
    		
    		for (int x = 0; x < 3; x++) {
    			column = t.getColumnModel().getColumn(x);
    			column.setCellRenderer(rightRenderer);
    			column.setPreferredWidth(25);
    			if(x == 0 && stats) column.setPreferredWidth(40);
    		}
    		
    	} else {
    		
    		column = t.getColumnModel().getColumn(0);
    		column.setCellRenderer(rightRenderer);
    		column.setPreferredWidth(25);
    		if(stats) column.setPreferredWidth(40);
    		
    	}
    	
        //set table rendering
    	if(t.getColumnCount() <= 7) {
    		// Tables with more than seven columns stop auto-resizing and scroll sideways instead
    		// of squeezing every column.
    		t.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    	} else {
    		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	}
    	
        t.setFillsViewportHeight(true);
        
	}
	
	public void selectionChanged(SelectionEvent e){
		  	    
		int[] sel = e.getSelection();
		   
		// An empty selection is ignored and leaves the current highlight in place, so it is never
		// recorded in the history.
		if(sel.length == 0) return;
	
		fullDataTable.clearSelection();
		
		for (int i = 0; i < sel.length; i++){
		    
			// Each incoming ID is matched against the ID column of every view row, so the
			// highlight is correct under any sort order; the cost is selection size times row
			// count.
			for(int j = 0; j < fullDataTable.getRowCount(); j++) {
				
				Object idx = fullDataTable.getValueAt(j, 0);
				int temp = ((Integer)idx).intValue();
	    		
				if(sel[i] == temp) {
					
					fullDataTable.addRowSelectionInterval(j, j);
					
				}
				
			}
		    		
		}

		subStatP = new JPanel();
		
		repaint();
	    		    	    	
		// The event on screen moves onto the stack only when a new one arrives, so the stack never
		// holds the current event.
		if (isNewSelection) {
			
			if (lastSelectionEvent != null)
				selectionHistory.pushIn(lastSelectionEvent);
	    	
			lastSelectionEvent = e;
	    	
		}

		showSelection();	
		
	}
	
	/**
	   * This is required ColorArrayListener method, which receives ColorArrayEvents.
	   */
	  public void colorArrayChanged(ColorArrayEvent e) {
	    
		// Colours are used only when there is one per core record, because each colour is picked
		// by the record ID.
		if(e.getColors() == null || e.getColors().length == 0 || fullDataObjCore == null
				|| e.getColors().length != fullDataObjCore.length) return;
		  
		Color[] clrs = e.getColors();
		Color[] clrs_ = new Color[clrs.length];
		
		// Moves each colour from its record ID to that record's model row, the row number the
		// renderer looks up after converting from the view index.
		for (int r = 0; r < fullDataTable.getRowCount(); r++) {
			
			 int f = ((Integer)fullDataTable.getValueAt(r, 0));
			 
			 clrs_[fullDataTable.convertRowIndexToModel(r)] = clrs[f];
		 }
		  
		MyTableCellRenderer render= new MyTableCellRenderer();
		
		// Every column of a row gets that row's colour, so the whole row's text is drawn in it.
		render.setCellColorByRow(this.fullDataObj[0].length, clrs_);
		
		try {
			
			// The renderer is set both as the Object default and on each column, because columns
			// typed as Integer or Float would otherwise use their own default renderers.
			fullDataTable.setDefaultRenderer(Class.forName("java.lang.Object"), render);	
			
			for(int i = 0; i < fullDataObj[0].length; i++){
		   		TableColumn column = fullDataTable.getColumnModel().getColumn(i);
		   		column.setCellRenderer(render);
		   	}
		 
		} catch (ClassNotFoundException ex) {
			
		}
		 
		fullDataTable.repaint();
		  
	  }
	
	public synchronized void removeSelectionListener(SelectionListener l) {
		
		if (selectionListeners != null && selectionListeners.contains(l)) {
		    
			// Copy-on-write: a fire already iterating the old Vector is not affected by this
			// removal.
			Vector v = (Vector) selectionListeners.clone();
			v.removeElement(l);
			selectionListeners = v;
		
		}
		
	}
	
	public synchronized void addSelectionListener(SelectionListener l) {
		
		// Duplicates are ignored; the copy is kept only when a listener is actually added.
		Vector v = (selectionListeners == null) ? new Vector(2) : (Vector) selectionListeners.clone();
		
		if (!v.contains(l)) {
		    
			v.addElement(l);
			selectionListeners = v;
		
		}
		
	}

	protected void fireSelectionChanged(SelectionEvent e) {
		
		if (selectionListeners != null) {
	    
			// Takes a reference to the current Vector once, so listeners added or removed during
			// delivery apply to the next event only.
			Vector listeners = selectionListeners;
			int count = listeners.size();
		    
			for (int i = 0; i < count; i++)
				((SelectionListener) listeners.elementAt(i)).selectionChanged(e);
		
		}
		
	}
	
	public synchronized void addIndicationListener(IndicationListener l) {
	    	    
		Vector v = (indicationListeners == null) ? new Vector(2) : (Vector) indicationListeners.clone();
	    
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
	  
	protected void fireIndicationChanged(IndicationEvent e) {
	    
		if (indicationListeners != null) {
	      
			Vector listeners = indicationListeners;
			int count = listeners.size();
			
			for (int i = 0; i < count; i++)
				((IndicationListener) listeners.elementAt(i)).indicationChanged(e);
		
		}
		
	}
	
	public void indicationChanged(IndicationEvent e) {
	    
	      e.getIndication();
	    
	}//indicationChanged
	 
	/**
	 * TableModel
	 *
	 */
	class MyTableModel extends AbstractTableModel {

		/**
		 * Wraps the caller's arrays directly, so the table shows the same Object arrays the panel
		 * builds and changes to them appear in the table.
		 */
		private String[] columnNames = null;
		private Object[][] data = null;

		public MyTableModel(Object[][] dataItems, String[] colnames) {           	    
			    	    	    	    	    	    	        	    	        
	    	    data = dataItems;
		    columnNames = colnames;
	            	            
		}

	    	//methods of AbstractTableModel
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
	     * The type of a column is taken from its value in row 0, which governs sorting and
	     * rendering; an empty array would have no row to read.
	     */
	    public Class getColumnClass(int c) {

	        	return getValueAt(0, c).getClass();
	    }

	    /**
	     * AbstractTableModel reports every cell as not editable, so this is reached only when
	     * called directly, and it writes into the shared array.
	     */
	    public void setValueAt(Object value, int row, int col) {

	    	data[row][col] = value;

	    }
	        
	}
	 
	class MyTableCellRenderer extends DefaultTableCellRenderer {
		
		  Color[][] cellColors = null;
		 
		public MyTableCellRenderer(){}
		
	  /**
	   * Simply set the entire row to single color
	   */
	  public void setCellColorByRow(int nCols, Color[] rowClr){
		  
		  // One colour per model row, repeated across nCols columns.
		  cellColors = new Color[rowClr.length][nCols];
		  
		  for(int i = 0; i < rowClr.length; i++)
			  for(int j = 0; j < nCols; j++)
				  cellColors[i][j] = rowClr[i];
		  
	  }
	 
	 public Component getTableCellRendererComponent(JTable table, Object value,
	                                                boolean isSelected, boolean hasFocus, int row, int column) {
	     Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    
	     // Colours are indexed by model row, so the view row is converted first to keep colours on
	     // the right records after sorting; rows without a colour are drawn with white text.
	     int m = table.convertRowIndexToModel(row);
	     if(cellColors[m][column] != null)
	    	 cell.setForeground(cellColors[m][column]);
	     else cell.setForeground(Color.white);
	    		    
	     return cell;
	 }
	}//class MyTableCellRenderer 
		
	/**
	 * Opens a frame around the unit flow table of the data loaded through the program's dialog.
	 */
	public static void main(String[] args) {
		
		// Both objects are created and then dropped before the caller is built.
		new MeasureSI_MODULARITY();
		
		new ExpectationSI_FLOW();
		
		FamilyTreeInteractionAnalysis_MV callerMV = new FamilyTreeInteractionAnalysis_MV();
		
		FamilyTreeMeasureTable omm = new FamilyTreeMeasureTable(callerMV,
				FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER);
		// setDataValues must come before the frame is shown, since the constructor alone adds no
		// tables.
		omm.setDataValues();
				
		JFrame f = new JFrame();
		
		f.setLayout(new BorderLayout());
		
		f.add(omm, BorderLayout.CENTER);
		
		f.setBounds(0, 0, 500, 500);
		
		f.setVisible(true);
		
	}//main
	
}
