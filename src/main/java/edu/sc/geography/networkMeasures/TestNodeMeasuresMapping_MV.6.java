package edu.sc.geography.networkMeasures;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.migrationAnalysis.ProcessMultivariateFlow;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import java.awt.Shape;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Random;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

/**
 * Manages multivariate map, SOM and parallel-coordinates views for flow,
 * unit and region levels.
 */
public class TestNodeMeasuresMapping_MV extends JFrame implements ListSelectionListener, Runnable {

	public RegionExplorer_MV flowMapControl = new RegionExplorer_MV();
	public Map map ;
	
	/**
	 * Layer indices into every three-element per-layer array below, so the three constants must
	 * stay 0, 1 and 2.
	 */
	public static int FLOWLAYER=0;
	public static int UNITLAYER=1;
	public static int REGLAYER=2;
	private CoordinationManagerGUI[] cms = {new CoordinationManagerGUI(), new CoordinationManagerGUI(),
			new CoordinationManagerGUI()};
	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[3];
	private SomVis[] somvises = {new SomVis(), new SomVis(), new SomVis()};
	private HDClusterViewer_New[] pcps = {new HDClusterViewer_New(), new HDClusterViewer_New(),
			new HDClusterViewer_New()};
	private ClassificationUI[] uvclassifications = {new ClassificationUI(), new ClassificationUI(),
			new ClassificationUI()};
	private DataPreprocessing[] selVariableses = {new DataPreprocessing(), new DataPreprocessing(),
			new DataPreprocessing()};
	private MeasureTable[] measureTables = {new MeasureTable(this, TestNodeMeasuresMapping_MV.FLOWLAYER),
			new MeasureTable(this, TestNodeMeasuresMapping_MV.UNITLAYER),
			new MeasureTable(this, TestNodeMeasuresMapping_MV.REGLAYER)};
	
	//unit shapes config
	private DbaseFileReader dBaseReader = null;
	private DbaseFileHeader dBaseHeader = null;
	private ShpFiles shpFiles = null;
	private Shape[] shps = null;
	private int[][] regResults = null; 
	//attribute names of the unit shapes, from either shape file or outside file
	private String[] nonGraphtAttNames = null;
	
	//stores attribute names no matter from shape file or outside file	
	private String[][] varNames = {flwVarnames, nonGraphtAttNames, nonGraphtAttNames};
	//stores attributes for unit shapes, from either shape file, or outside attribute file
	private float[][] unitNonGraphAttTable = null;
	//stores attributes for the current region level
	private float[][] regNonGraphAttTableFullCurr = null;
	//stores region level attributes
	private float[][][] regNonGraphAttTableFull = null;
	/**
	 * The array holds copies of the three flags taken at construction; later writes go only to the
	 * array, never to the named fields.
	 */
	private boolean[] univariates = {univariateFlw, univariateUnit, univariateReg};
	/**
	 * Elements are replaced by the layer index later, so the named fields keep their initial
	 * references.
	 */
	private String[][] selectedVarNames = {selectedFlwVarNames, selectedIUnitVarNames, selectedRegVarNames};
	//stores the selected variable indices at flow, unit and region levels
	private int[][] selVarIndex = new int[3][];
	private ReadCSVFile shpCSV;
	private int idCol = 0;
	String[] attNumNames;
	int countNumFields;
	public boolean noFlwMVdata = false;
	String fileShpCSVName;
	private boolean[] mvTrained = new boolean[3];	
	double[][] breaksO;
	JTextField[][] breaksTextField;
	//stores global settings for both graph and flow attributes
	//weights
	private float[][] wt_AllVar;
	//normalization
	private  int[][] nmlzer_AllVar;
	/**
	 * shps != null 
		@param regNum2 is regions at the second level
	 */
	private void setUnitAndRegLevelShpAttribuates(
			int[] regNum2) {
		
		if (shpCSV == null) {
			try {
				dBaseReader = new DbaseFileReader(shpFiles, true,
						Charset.forName("ISO-8859-1"));
				dBaseHeader = dBaseReader.getHeader();
				int numOfRecords = dBaseHeader.getNumRecords();
				int numOfFields = dBaseHeader.getNumFields();
				// This local shadows the field of the same name, so the field is not updated here.
				int countNumFields = 0;
				
				// First pass only counts Double, Integer and Long fields, so that the table is
				// sized before any values are read; other field types are skipped.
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

				for (int i = 0; i < numOfFields; i++) {

					if (dBaseHeader.getFieldClass(i).equals(Double.class)) {
						attNumNames[countNum] = dBaseHeader.getFieldName(i);
						// The reader is reopened for each numeric field, so every column is a full
						// pass over all records and recordNum is reset after each field.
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

					recordNum = 0;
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

		// A size mismatch is only printed; processing continues with both arrays as they are.
		if (unitNonGraphAttTable.length != shps.length) {
			System.out
					.println("The shapes are the attribute file have differet sizes");
		}
		//use user provid attributes as current data
		regNonGraphAttTableFullCurr = unitNonGraphAttTable;
		// Needs at least one unit record. The row arrays allocated here are replaced on the next
		// line by the unit table itself, so level 0 shares rows with unitNonGraphAttTable.
		regNonGraphAttTableFull = new float[1][unitNonGraphAttTable.length][unitNonGraphAttTable[0].length];
		regNonGraphAttTableFull[0] = unitNonGraphAttTable;

		// When the first row of regResults has no entry per shape, attributes are aggregated to
		// regions; otherwise the region level reuses the unit table.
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
			// The last aggregated level becomes the current region table.
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];

			// The map views are hidden and emptied here; the map content pane is set again near
			// the end of the method.
			flowMapControl.setVisible(false);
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
			for (int v = 0; v < (unitNonGraphAttTable[0].length ); v++) {
				elements[v] = new DataElement(Double.valueOf(unitNonGraphAttTable[i][v]));
			}
			// Each instance gets two values from an unseeded Random, so they differ between runs,
			// and its row index as id.
			dataitems[i] = new InstanceData(elements, rand.nextDouble(), rand
					.nextDouble(), i);
		}
		// Sized by column count, but filled from the name array; names beyond the column count
		// would overflow, and missing names leave null entries.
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

		dataitems = new InstanceData[regNonGraphAttTableFullCurr.length];
		rand = new Random();
		for (int i = 0; i < regNonGraphAttTableFullCurr.length; i++) {
			// Region rows are read with the unit column count, so every region row needs at least
			// that many columns.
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
	
	private boolean setFlowLevelMVdata(int regCount, int[][] orgDestPair, float[][] valueTable, float[][] meaMatrix, String meaName) {
		
		if ((noFlwMVdata && meaName == null)
				|| (valueTable == null && meaMatrix == null)
				|| orgDestPair == null) {
			JOptionPane
					.showMessageDialog(
							null,
							"The variable list of flows cannot be set due to the absence of data.");
			return false;
		}
		cms[FLOWLAYER].removeBean(map);
		map = flowMapControl.getMap();
		cms[FLOWLAYER].addBean(map);
		flowMapControl.setVisible(false);
		getMapFrame().setVisible(false);
		getMapFrame().getContentPane().removeAll();
		
		somvises[FLOWLAYER].setVisible(false);
		pcps[FLOWLAYER].setVisible(false);

		if (varNames[FLOWLAYER] != null) {
			String[] temp = varNames[FLOWLAYER];
			varNames[FLOWLAYER] = new String[temp.length + 1];
			
			System.arraycopy(temp, 0, varNames[FLOWLAYER], 0, temp.length);
		} else {
			varNames[FLOWLAYER] = new String[1];
		}

		// Every call adds one column named after the measure to the flow variable list.
		varNames[FLOWLAYER][varNames[FLOWLAYER].length - 1] = meaName;

		if (orgDestPair != null) {
			int pairCnt = orgDestPair.length;
			int cnt = 0;
			for (int i = 0; i < pairCnt; i++) {
				// The flow value table is flattened with the origin varying fastest, e.g. regCount
				// 10, origin 3, destination 2 gives row 3 + 10 * 2 = 23.
				int idx = orgDestPair[i][0] + regCount * orgDestPair[i][1];
				//only pairs indexed inside the value table are counted
				if (idx < valueTable.length) {
					cnt++;
				}
			}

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
					// One slot more than the flow value columns, since the measure name was
					// appended last, so each used valueTable row needs at least length - 1
					// columns.
					DataElement[] elements = new DataElement[varNames[FLOWLAYER].length];
					for (int v = 0; v < elements.length - 1; v++) {
						elements[v] = new DataElement(Double.valueOf(
								valueTable[idx][v]));
					}

					// The measure matrix is read as [origin][destination], not through the
					// flattened index.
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
			// With 3 earlier columns and 4 now, entries 0 to 2 are copied and entry 3 keeps
			// normalizer 0 and weight 1.0f.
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
		getSOMConfigurePanel(level).remove(getSomumat(level));
		getSOMConfigurePanel(level).setVisible(false);

		getMvConfigurePanel(level).validate();
		// Marks the earlier training as out of date until variableWeightsConfigured runs for this
		// level.
		mvTrained[level] = false;

		return true;

	}

	// ===================================
	static int DEFAULTCLASSES = 9;
	public boolean unitAsRegions;
	/**
	 * @param layerLevel: layer level
	 */
	private void variableWeightsConfigured(int layerLevel) {
	
		nmlzer_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllNorVarIdx();
		wt_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllWt();
		
		selectedVarNames[layerLevel] = getInstancesToEntries(layerLevel).getAttNames();
		
		// Only the flow layer rebinds the map to the coordinator before the measure table is
		// refreshed.
		if (layerLevel == TestNodeMeasuresMapping_MV.FLOWLAYER) {
			cms[layerLevel].removeBean(map);
			map = flowMapControl.getMap();
			cms[layerLevel].addBean(map);
		}
		
		measureTables[layerLevel].setDataValues();
		
		// Check Univariate or Multivariate
		univariates[layerLevel] = getInstancesToEntries(layerLevel).getUnivariate();

		if (univariates[layerLevel]) {
			int n = getInstancesToEntries(layerLevel).getDataCells().length;
			// At most 9 classes, e.g. 5 data cells give 5 classes.
			int classes = (n < DEFAULTCLASSES) ? n : DEFAULTCLASSES;
			// Fill the data array from the data cells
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
			double[] stats_ = new double[]{min,max,mean,dev};
			// With fewer than 2 cells or a range under 0.00001, only a message is shown and no
			// classification data is set; breaks are still read below.
			if (classes < 2 ||Math.abs(min-max)<0.00001 )
				JOptionPane.showMessageDialog(null, "The chosen variables has only one value.");
			else
				uvclassifications[layerLevel].setData(tempCells, 0, classes, true, stats_);
			
			//get breaks and put into textfield
			breaksO[layerLevel] = uvclassifications[layerLevel].getOriginalBreaks();			
			if (breaksO != null && breaksTextField[layerLevel] != null) {
				for (int j = 0; j < breaksTextField[layerLevel].length; j++) {
					// Text fields beyond the number of breaks keep their old text.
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
			getSomumat(layerLevel).setInputData(getInstancesToEntries(layerLevel).getMtEntries());
			somvises[layerLevel].setAttNames(getInstancesToEntries(layerLevel).getAttNames());
			
			somvises[layerLevel].setDataCells(getInstancesToEntries(layerLevel).getDataCells());			
			
			// Removing before adding keeps the SOM view in the panel only once.
			getSOMConfigurePanel(layerLevel).remove(getSomumat(layerLevel));
			getSOMConfigurePanel(layerLevel).add(getSomumat(layerLevel));
			getSOMConfigurePanel(layerLevel).setVisible(true);
			getSOMConfigurePanel(layerLevel).validate();
			// Training starts only after the view has been added and the panel validated.
			getSomumat(layerLevel).startTraining();
			
			getSOMConfigurePanel(layerLevel).setVisible(true);
			somvises[layerLevel].setVisible(true);
			getSomFrame().pack();
			getSomFrame().validate();
			getSomFrame().show();
		}

		// Set for both the univariate and the SOM path.
		mvTrained[layerLevel] = true;
		getPcpFrame().setVisible(true);

	}
}
