package edu.sc.geography.migrationAnalysis;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Map;
import edu.sc.geography.somregion.TrjRegionExplorer;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import java.awt.Shape;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Random;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener, Runnable {

	public TrjRegionExplorer familyTreeMapControl = new TrjRegionExplorer();
	
	public Map map;

	// Variables for multiple fields
	public static int UNITFLOWLAYER = 0;
	public static int REGFLOWLAYER = 1;
	public static int UNITLAYER = 2;
	public static int REGLAYER = 3;
	/**
	 * Every per-layer array has four entries and is indexed by the layer constants 0 to 3. A new
	 * layer needs a slot in each of them.
	 */
	private CoordinationManagerGUI[] cms = {new CoordinationManagerGUI(),
		                                    new CoordinationManagerGUI(),
		                                    new CoordinationManagerGUI(),
		                                    new CoordinationManagerGUI()};
	/**
	 * Each slot stays null until the setter for that layer has run.
	 */
	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[4];
	private SomVis[] somvises = {new SomVis(), new SomVis(), new SomVis(), new SomVis()};
	
	private HDClusterViewer_New[] pcps =	{new HDClusterViewer_New(),
			                                 new HDClusterViewer_New(),
			                                 new HDClusterViewer_New(),
			                                 new HDClusterViewer_New()};
			
	private DataPreprocessing[] selVariableses = {new DataPreprocessing(),
                                                   new DataPreprocessing(),
                                                   new DataPreprocessing(),
                                                   new DataPreprocessing()};
	
	// dBase reader of the shape attributes
	private DbaseFileReader dBaseReader = null;
	private DbaseFileHeader dBaseHeader = null;

	//	 SHP files
	private ShpFiles shpFiles = null;
	private Shape[] shps = null;
	
	// region results of the units
	private int[][] regResults = null;

	// names of non-graphic attributes of the shapes
	private String[] nonGraphtAttNames = null;

	// set the variable names of the four layers
	private String[][] varNames = {flwVarnames, flwVarnames, nonGraphtAttNames, nonGraphtAttNames};
	
	// non-graphic data of all the shapes
	private float[][] unitNonGraphAttTable = null;
	// non-graphic data of aggregated regions
	private float[][] regNonGraphAttTableFullCurr = null;
	/**
	 * The last table is the one used as the current region table. Without aggregation it holds
	 * only the unit table.
	 */
	private float[][][] regNonGraphAttTableFull = null;
	// indicating a univariate analysis
	private boolean[] univariates = {univariateUnitFlw, univariateRegFlw, univariateUnit, univariateReg};
	// the selected variables
	private int[][] selVarIndex = new int[4][];
	// Read numeric non-geo attributes from CSV
	private ReadCSVFile shpCSV;
	// Column that has IDs of units to connect to no-graphic data
	private int idCol = 0;
	// The attribute names of the numeric fields
	String[] attNumNames;
	// The number of numeric data fields
	int countNumFields;
	// Indicates that no multivariate data of flows exist
	public boolean noFlwMVdata = false;
	// If the units are treated as regions, this parameter is true
	public boolean unitAsRegions;
	// The filename of the CSV file containing the non-graphic attributes of units
	String fileShpCSVName;

	/**
	 * One flag per layer, reset to false whenever the variable selection of that layer changes.
	 */
	private boolean[] mvTrained = new boolean[4];

	/**
	 * Weights and normalizer codes are stored per layer, with one entry per variable of that
	 * layer. They are kept and carried over when a layer's variable list is rebuilt.
	 */
	private float[][] wt_AllVar;
	private int[][] nmlzer_AllVar;

	
	static int DEFAULTCLASSES = 9;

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
		    	dBaseHeader = dBaseReader.getHeader();
		    	int numOfRecords = dBaseHeader.getNumRecords();
		    	int numOfFields = dBaseHeader.getNumFields();
		    	
		    	// Count for the numeric fields
		    	int countNumFields = 0;
		    	// This count must accept exactly the same field classes as the reading loop below,
		    	// or the number of columns in attNumData will not match countNum.
		    	for (int i = 0; i < numOfFields; i++) {
		    		if (dBaseHeader.getFieldClass(i).equals(Double.class) ||
		    			dBaseHeader.getFieldClass(i).equals(Integer.class) ||
		    			dBaseHeader.getFieldClass(i).equals(Long.class))
		    			countNumFields++;
		    	}
		    	
		    	// Create numeric (numerical) data matrix
		    	float[][] attNumData = new float[numOfRecords][countNumFields];
		    	attNumNames = new String[countNumFields]; 
		    	
		    	// Read numeric field names and data
		    	int countNum = 0;
		    	int recordNum = 0;
		    	for (int i = 0; i < numOfFields; i++) {

		    		if (dBaseHeader.getFieldClass(i).equals(Double.class)) {
		    			attNumNames[countNum] = dBaseHeader.getFieldName(i);
		    			// A fresh reader is opened for each numeric field so that every column is
		    			// read from the first record; the table is filled one column at a time,
		    			// not one row at a time.
		    			dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
		    			while(dBaseReader.hasNext()) {
		    				dBaseReader.read();
		    				attNumData[recordNum][countNum] =  ((Double) dBaseReader.readField(i)).floatValue();
		    				recordNum++;
		    			}
		    			countNum++;
		    		} else if (dBaseHeader.getFieldClass(i).equals(Integer.class)) {
		    			attNumNames[countNum] = dBaseHeader.getFieldName(i);
		    			dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
		    			while(dBaseReader.hasNext()) {
		    				dBaseReader.read();
		    				attNumData[recordNum][countNum] =  ((Integer) dBaseReader.readField(i)).floatValue();
		    				recordNum++;
		    			}
		    			countNum++;
		    		} else if (dBaseHeader.getFieldClass(i).equals(Long.class)) {
		    			attNumNames[countNum] = dBaseHeader.getFieldName(i);
		    			dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1"));
		    			while(dBaseReader.hasNext()) {
		    				dBaseReader.read();
		    				attNumData[recordNum][countNum] =  ((Long) dBaseReader.readField(i)).floatValue();
		    				recordNum++;
		    			}
		    			countNum++;
		    		}

		    		// The row counter restarts for every field, numeric or not, so each column
		    		// starts again at record 0.
		    		recordNum = 0;
		    	}
		    	
		    	// Set the data
		    	unitNonGraphAttTable = attNumData;
		    	nonGraphtAttNames = attNumNames;
				
			} catch (IOException e) {
				// On a read error the attribute tables keep their earlier values and the method
				// continues below.
				e.printStackTrace();
			}
		}

		else {
			// Read CSV file for aspatial attributes
			shpCSV.readNumeric();
			unitNonGraphAttTable = shpCSV.valuesNumeric;
			nonGraphtAttNames = shpCSV.colNameNumeric;
		}

		// A size mismatch is only reported; processing carries on with both sizes as they are.
		if (unitNonGraphAttTable.length != shps.length)
			System.out.println("The shapes are the attribute file have differet sizes");

		// Retrieve the numeric (i.e. continuous variables) attributes of units
		regNonGraphAttTableFullCurr = unitNonGraphAttTable;
		// Row 0 fixes the number of columns for every unit, so the attribute table needs at least
		// one row. Until aggregation happens, the unit table is the only level.
		regNonGraphAttTableFull = new float[1][unitNonGraphAttTable.length][unitNonGraphAttTable[0].length];
		regNonGraphAttTableFull[0] = unitNonGraphAttTable;
		
		// Aggregate the non-graphic attributes if the units are different from regions
		if (regResults[0].length != shps.length) {
			// This branch runs when the first region result does not have one entry per shape. The
			// aggregated tables then replace the unit table at region level.
			regNonGraphAttTableFull = null;

			// Load the CSV file (overriding SHP file attributes)
			if (shpCSV == null) 
				regNonGraphAttTableFull = ProcessMultivariateFlow.aggregateMVdataAtRegions(
						null, shpFiles, true, regResults, regNum2, getUnitShapeIDHash(), idCol);
			else
				regNonGraphAttTableFull = ProcessMultivariateFlow.aggregateMVdataAtRegions(
						fileShpCSVName, null, true, regResults, regNum2, getUnitShapeIDHash(), idCol);

			// The last aggregated table becomes the current region table used for the region
			// layer.
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];
			familyTreeMapControl.setVisible(false);
			getMapFrame().setVisible(false);
			getMapFrame().getContentPane().removeAll();
		}


		// For Unit layer Set initial data
		somvises[UNITLAYER].setVisible(false);
		pcps[UNITLAYER].setVisible(false);
		InstanceData[] dataitems = new InstanceData[unitNonGraphAttTable.length];
		Random rand = new Random();
		for(int i = 0; i < unitNonGraphAttTable.length; i++) {
			// Get the values
			DataElement[] elements = new DataElement[unitNonGraphAttTable[0].length];
			for(int v = 0; v < unitNonGraphAttTable[0].length; v++) {
				elements[v] = new DataElement(Double.valueOf(unitNonGraphAttTable[i][v]));			
			}
			// Each instance gets two random values in [0, 1) and its row index as id.
			dataitems[i] = new InstanceData(elements,rand.nextDouble(),rand.nextDouble(), i); 
		}
		varNames[UNITLAYER] = new String[unitNonGraphAttTable[0].length];
		// The names are copied into an array sized by the data width; there must not be more names
		// than data columns.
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
		// The region layer reuses the unit variable names in the same order.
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
		
		// && binds tighter than ||. The call is refused when orgDestPair is null, when both
		// valueTable and meaMatrix are null, or when there is no flow data and no meaName either.
		if ( ( (noFlwMVdata && meaName == null) ||
			   valueTable == null && meaMatrix == null) ||
				orgDestPair == null ) {
			JOptionPane.showMessageDialog(null,
					"The variable list of flows cannot be set due to the absence of data.");
			return false;
		}

		// CoordinationManagerGUI	
		cms[UNITFLOWLAYER].removeBean(map);      
		// The old map bean is removed before the new one is added, so the coordination manager for
		// this layer tracks only the current map.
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

			// The three fixed flow names get one extra slot for meaName, which gives four names,
			// e.g. unitFlow, startDate, endDate and then meaName.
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
			int pairCnt = orgDestPair.length;

			// Size the instances to the number of origin-destination pairs
			InstanceData[] dataitems = new InstanceData[pairCnt];
			Random rand = new Random();
			
			// build a mv data entry of a flow using migration volume
			int j = 0;
			for (int i = 0; i < pairCnt; i++) {

				// The last element holds the measure taken from meaMatrix at
				// [origin][destination]. The others come from valueTable row i, so each row needs
				// at least names - 1 columns.
				DataElement[] elements = new DataElement[varNames[UNITFLOWLAYER].length];
				
				// Set the non-graphic data of the flow
				for(int v = 0; v < elements.length - 1; v++)
					elements[v] = new DataElement(Double.valueOf(valueTable[i][v]));
				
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
			// Code 0 is the default for every variable. Earlier settings, when there are any, then
			// replace the defaults entry by entry across the whole new list.
			Arrays.fill(nmlzer_AllVar[UNITFLOWLAYER], 0);
			// Not overrun the default case
			if (cpy != null) 
				System.arraycopy(cpy, 0, nmlzer_AllVar[UNITFLOWLAYER], 0, varNames[UNITFLOWLAYER].length);


			// set the initial weights
			float[] cp = wt_AllVar[UNITFLOWLAYER];
			wt_AllVar[UNITFLOWLAYER] = new float[varNames[UNITFLOWLAYER].length];
			
			// Every variable starts with weight 1.0 unless earlier weights are copied over it.
			Arrays.fill(wt_AllVar[UNITFLOWLAYER], (float) 1.0);
			if (cp != null)
				System.arraycopy(cp, 0, wt_AllVar[UNITFLOWLAYER], 0, varNames[UNITFLOWLAYER].length);
			
			mvDataInstanceses[UNITFLOWLAYER] = new DataSetByInstances(dataitems, varNames[UNITFLOWLAYER]);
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

				// Every call adds one slot to the existing region-flow names for meaName. When
				// there are no names yet, meaName is the only variable.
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
				// Flow rows are found by flattening origin and destination column-major, origin +
				// regCount * destination; with regCount 5, origin 2 and destination 3, the row is
				// 2 + 15 = 17. Pairs whose index reaches past the end of valueTable are skipped.
				int idx = orgDestPair[i][0] + regCount*orgDestPair[i][1];
				if (idx < valueTable.length)
					cnt++;
			}
			// With no usable flow, the user is told and the layer's data is left unchanged.
			if (cnt==0){
				JOptionPane.showMessageDialog(null,
						"NO flows exist. Mutivaraite/univariate analyses cannot proceed.");
				return false;
			}
			InstanceData[] dataitems = new InstanceData[cnt];
			Random rand = new Random();
			
			// j counts only the kept pairs, so dataitems is filled without gaps and instance ids
			// run from 0 to cnt - 1 rather than following the pair index.
			int j = 0;
			for (int i = 0; i < pairCnt; i++) {
				int idx = orgDestPair[i][0] + regCount*orgDestPair[i][1];
				if (idx < valueTable.length){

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
		
	private boolean variableSelected(int level) {
		
		selVarIndex[level] = selVariableses[level].getSelectedVariableIdx();
		// With no selection, the method returns false and changes nothing except the stored
		// selection.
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
	 	getMvConfigurePanel(level).add(getInstancesToEntries(level));
		// also remove the SOM from the configure panel
		getSOMConfigurePanel(level).remove(getSomumat(level));
		getSOMConfigurePanel(level).setVisible(false);
	 	getMvConfigurePanel(level).validate();
	 	mvTrained[level] = false;
	 	
	 	return true;
	}
	
}
