package edu.sc.geography.networkMeasures;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.MapUtil;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

// Updates the flow, unit and region layers with network measures and their
// attribute data.
public class TestNodeMeasuresMapping_MV extends JFrame implements
ListSelectionListener, Runnable

{
	public RegionExplorer_MV flowMapControl = new RegionExplorer_MV();

	public Map map;
	public OrderedMeasureMatrix measureMatrix = new OrderedMeasureMatrix(this);
	public static int FLOWLAYER = 0;
	public static int UNITLAYER = 1;
	public static int REGLAYER = 2;
	private CoordinationManagerGUI[] cms = {new CoordinationManagerGUI(),
			new CoordinationManagerGUI(), new CoordinationManagerGUI()};

	private DataSetByInstances[] mvDataInstanceses = new DataSetByInstances[3];
	private SomUmat[] somumats = {new SomUmat(), new SomUmat(), new SomUmat()};

	private DataPreprocessing[] selVariableses = {new DataPreprocessing(),
			new DataPreprocessing(), new DataPreprocessing()};
	private MeasureTable[] measureTables = {
			new MeasureTable(this, FLOWLAYER), new MeasureTable(this, UNITLAYER),
			new MeasureTable(this, REGLAYER)};
	
	
	public static int POP = 1;
	private Shape[] shps = null;

	private int[][] regResults = null;
	protected float[][] weights = null;

	protected float[][] mvFlowAggreTable = null;
	private String[] nonGraphtAttNames = null;
	/**
	 * Entries 1 and 2 take nonGraphtAttNames while it is still null, and later assignments to that
	 * field do not change these slots.
	 */
	private String[][] varNames = {flwVarnames, nonGraphtAttNames,
			nonGraphtAttNames};
	private float[][] unitNonGraphAttTable = null;
	private float[][] regNonGraphAttTableFullCurr = null;
	private float[][][] regNonGraphAttTableFull = null;
	
	public int[] regNum;

	
	/**
	 * Copies the three flags' values; writes to univariates do not change the flags themselves.
	 */
	private boolean[] univariates = {univariateFlw, univariateUnit, univariateReg};
	private String[] multiFNames = null;
    private String[] selectedFlwVarNames = null;

	private int[][] selVarIndex = new int[3][];
	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<>();

	public boolean noFlwMVdata = false;
    int[][] mvForMeasureSels = new int[3][];
    int[][] graphMeasureSels = new int[3][];

	private ShapeFile shpF;



	
	
	private float[][] wt_AllVar; // weights of all variables, per layer
	private int[][] nmlzer_AllVar;// normalizers of all variables, per layer
	private boolean updateFlowLayerMV(int[][] orgDestPair, float[][] measMatrix,
			String mName) {

		if (noFlwMVdata) {
			if (measureMatrix == null)
				return false;
		}


		cms[FLOWLAYER].removeBean(map);

		map = flowMapControl.getMap();
		cms[FLOWLAYER].addBean(map);
		
		mvFlowAggreTable = flowMapControl.getMVAggreFlowData();

		boolean mvdisplayed = isMVDisplayed();

		int regionCount = flowMapControl.getCurRegionCount();
		
		
		int idx, pairCnt;
		int cnt = 0;

		
		if (orgDestPair != null) {
            int i;
			pairCnt = orgDestPair.length;

			int[][] pairs;

			// Without flow multivariate data, the configure panel is hidden, only the flow map is
			// shown, and false is returned.
			if (noFlwMVdata) {
				
				getMvConfigurePanel(FLOWLAYER)
						.remove(getInstancesToEntriesFlw());
				getMvConfigurePanel(FLOWLAYER).setVisible(false);

				getMvConfigurePanel(FLOWLAYER).validate();



				getMapFrame().setContentPane(
						new JScrollPane(flowMapControl.getFlowMap()));

				getMapFrame().setVisible(true);
				
				return false;

			}

			for (i = 0; i < pairCnt; ++i) {
				// Flat index into the aggregated flow table, origin plus regionCount times
				// destination. With 5 regions, origin 2 and destination 3 give 2 + 5 * 3 = 17.
				// Pairs whose index falls past the table are skipped.
				idx = orgDestPair[i][0] + regionCount * orgDestPair[i][1];
				if (idx < mvFlowAggreTable.length) {

					cnt++;
				}

			}

			// No pair fits the aggregated table, so the same plain flow-map fallback applies.
			if (cnt == 0) {
				
				getMvConfigurePanel(FLOWLAYER)
						.remove(getInstancesToEntriesFlw());
				getMvConfigurePanel(FLOWLAYER).setVisible(false);

				getMvConfigurePanel(FLOWLAYER).validate();



				getMapFrame().setContentPane(
						new JScrollPane(flowMapControl.getFlowMap()));

				getMapFrame().setVisible(true);
				
				
				return false;

			}
			getMvConfigurePanel(FLOWLAYER).setVisible(true);
			DataElement[] elements;

			InstanceData[] dataitems = null;
			dataitems = new InstanceData[cnt];

			Random rand = new Random();

			int v, j;
			j = 0;
			pairs = flowMapControl.getOrgDestPair();

			// This pass must use the same filter as the counting loop above, so that j fills
			// exactly cnt slots of dataitems.
			for (i = 0; i < pairCnt; ++i) {
				idx = orgDestPair[i][0] + regionCount * orgDestPair[i][1];
				if (idx < mvFlowAggreTable.length) {

					// The last slot is reserved for the graph measure; the others come from the
					// aggregated multivariate table.
					elements = new DataElement[varNames[FLOWLAYER].length];

					// use the aggregated multivariate table:
					for (v = 0; v < elements.length - 1; ++v)
						elements[v] = new DataElement
								(Double.valueOf(mvFlowAggreTable[idx][v]));

					// use the graph measure:
					elements[varNames[FLOWLAYER].length - 1] = new DataElement
							(Double.valueOf(measMatrix[pairs[i][0]][pairs[i][1]]));
					dataitems[j] = new InstanceData(elements, rand
									.nextDouble(), rand.nextDouble(), j);
					j++;
				}
			}

			// The last variable name is replaced so the measure column carries mName.
			varNames[FLOWLAYER][varNames[FLOWLAYER].length - 1] = mName;
			mvDataInstanceses[FLOWLAYER] = new DataSetByInstances(dataitems,
					varNames[FLOWLAYER]);

			// Normalizers and weights are preset before the data instances are set; the unit and
			// region layers keep the same order.
			getInstancesToEntriesFlw().presetNrmlzerAndWts(
					nmlzer_AllVar[FLOWLAYER], wt_AllVar[FLOWLAYER]);
			getInstancesToEntriesFlw().setDataInstances(
					mvDataInstanceses[FLOWLAYER]);
			selVariableses[FLOWLAYER].setData(mvDataInstanceses[FLOWLAYER]);

			// select components in the user interface:
			if (!mvdisplayed) {

				
				getSOMConfigurePanel(FLOWLAYER).remove(
						somumats[FLOWLAYER]);
				getSOMConfigurePanel(FLOWLAYER).setVisible(false);

				getSomFrame().setVisible(false);

				getPcpFrame().setVisible(false);

				getControlFrame().pack();
				getControlFrame().validate();

				getControlFrame().setVisible(true);
				
				getMapFrame().setContentPane(
						new JScrollPane(flowMapControl.getFlowMap()));

				getMapFrame().setVisible(true);
				
				return false;

			} else if (selVarIndex[FLOWLAYER] == null) {
				// With no prior selection, the graph measure (the last variable) is selected as
				// both indices and the layer is treated as univariate.
				selVarIndex[FLOWLAYER] = new int[2];

				selVarIndex[FLOWLAYER][0] = varNames[FLOWLAYER].length - 1;
				selVarIndex[FLOWLAYER][1] = selVarIndex[FLOWLAYER][0];

				univariates[FLOWLAYER] = true;

			}
			
			
			getInstancesToEntriesFlw().weightsSet(nmlzer_AllVar[FLOWLAYER],
						wt_AllVar[FLOWLAYER],selVarIndex[FLOWLAYER]);

			selectedFlwVarNames = getInstancesToEntriesFlw().getAttNames();

			getMvConfigurePanel(FLOWLAYER).validate();
			getMvConfigurePanel(FLOWLAYER).repaint();
			getMvConfigurePanel(FLOWLAYER).setVisible(true);

		}

		
		getMapFrame().setContentPane(
				new JScrollPane(flowMapControl.getFlowMap()));

		getMapFrame().setVisible(true);

		return true;
	}

	
	
	public void addNetworkMeasureAtUnitAndRegLayer(int layerLev, int[] vSels,
			int[] mSels, int curRegLevel, boolean initialize) {

		// Only the unit and region layers are handled here; the flow layer goes through
		// updateFlowLayerMV.
		if (((layerLev != UNITLAYER) && (layerLev != REGLAYER))
				|| (mSels == null))
			return;

		
		mvForMeasureSels[layerLev] = vSels;
		graphMeasureSels[layerLev] = mSels;
		
		
		// first prepare graph for each variable
		
		// region id of each unit at the current region level
		int[] curRegIDs = null;
		curRegIDs = new int[shps.length];
		for (int j = 0; j < shps.length; j++)
			curRegIDs[j] = regResults[j][curRegLevel];
		

		ReadCSVFile[] csvF = new ReadCSVFile[multiFNames.length];

		int[][] idxOfVinFile = new int[multiFNames.length][vSels.length];
		int[][] selIdxinFile = new int[multiFNames.length][vSels.length];

		for (int i = 0; i < idxOfVinFile.length; ++i) {
			Arrays.fill(idxOfVinFile[i], -1);
			Arrays.fill(selIdxinFile[i], -1);
		}
		
		
		// number of selected variables in each mv file
		int[] idxCntOfVinFile = new int[multiFNames.length];

		int[] mvFileOfVs = new int[vSels.length];
		Arrays.fill(mvFileOfVs, -1);
		
		
		// Cumulative variable counts per file: variable v belongs to the first file j with v <
		// count[j], at local column v - count[j-1]. With counts {4, 10}, v = 6 falls in file 1 at
		// column 2, which is CSV column 4 after the two id columns.
		int[] vCommulativeCnt = flowMapControl.getCommuVCntInMVfiles();		
		
		for (int i = 0; i < vSels.length; ++i) {
			int v = vSels[i];
			for (int j = 0; j < vCommulativeCnt.length; ++j) {
				if (v < vCommulativeCnt[j]) {
					mvFileOfVs[i] = j;
					idxOfVinFile[j][idxCntOfVinFile[j]] = (j > 0) ? (v - vCommulativeCnt[j - 1])
							: v;
					// Remembers the position in vSels, so measures keep the selection order rather
					// than the file order.
					selIdxinFile[j][idxCntOfVinFile[j]] = i;

					++idxCntOfVinFile[j];
					break;
				}

			}

		}

		boolean[] readed = new boolean[multiFNames.length];
		Arrays.fill(readed, false);
		// Each file is read once, and only if it holds a selected variable. Every vSels entry must
		// be below the last cumulative count; otherwise its file stays -1 and indexing readed
		// throws.
		for (int i = 0; i < vSels.length; ++i) 
			if(!readed[mvFileOfVs[i]]){
				csvF[mvFileOfVs[i]] = new ReadCSVFile(multiFNames[mvFileOfVs[i]],
						true);
				csvF[mvFileOfVs[i]].readNumeric();
				readed[mvFileOfVs[i]] =true;
			}
	

		NodeMeasureSI_MigrationRate_Smoothed graphMeasures = null;
        int nonGraphCnt;

		float[][][] mvFlowMatrix = null;
		
		// The POP row of weights serves as the population for the measures and for the
		// neighbourhoods.
		float[] pop = weights[POP];
		
		// Neighbourhoods of about one million people are built once and shared by all smoothed
		// measures.
		ArrayList<Object> neighborhood1m = MapUtil
				.determineNeighborhoodBasedOnPopulation(shpF,
						pop, 1e6);
		
		// One row per (variable, measure), at selection position * mSels.length + m. With 3
		// measures, variable 1 and measure 2 go to row 5. The names built under initialize use the
		// same variable-major order and must stay aligned.
		float[][] measures = new float[vSels.length * mSels.length][];
		
		int v, m, i;
		for (i = 0; i < multiFNames.length; ++i) {
			
			if (readed[i]==false)
				continue;

			mvFlowMatrix = new float[idxCntOfVinFile[i]][shps.length][shps.length];

			Integer o;
			Integer d;
			for (int j = 0; j < csvF[i].rowCount; ++j) {
	
				// Every origin and destination code must be a key of unitShapeIDHash; a missing
				// code yields null, and unboxing it throws.
				o = unitShapeIDHash
						.get(Integer.toString((int) csvF[i].valuesNumeric[j][0]));
				d =  unitShapeIDHash
						.get(Integer.toString((int) csvF[i].valuesNumeric[j][1]));
				
				for(int k = 0;k<idxCntOfVinFile[i];++k){
				// Flows from a unit to itself are set to 0.
				mvFlowMatrix[k][o][d] = 
					(o.intValue() == d.intValue())?0:csvF[i].valuesNumeric[j][idxOfVinFile[i][k] + 2];
				// +2 skips the origin and destination columns
				}
				
			}

				for (int k = 0; k < idxCntOfVinFile[i]; ++k){
				for (m = 0; m < mSels.length; ++m) {

					graphMeasures = new NodeMeasureSI_MigrationRate_Smoothed(
							mvFlowMatrix[k],pop);

					if (mSels[m] == RegionExplorer_MV.INFLOW) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getInflow();
					} else if (mSels[m] == RegionExplorer_MV.OUTFLOW) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getOutflow();
					} else if (mSels[m] == RegionExplorer_MV.GROSSFLOW) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getStrength();
					} else if (mSels[m] == RegionExplorer_MV.NETFLOW) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getNetflow();
					} else if (mSels[m] == RegionExplorer_MV.GROSSDEGREE) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getDegree();
					} else if (mSels[m] == RegionExplorer_MV.INDEGREE) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getInDegree();
					} else if (mSels[m] == RegionExplorer_MV.OUTDEGREE) {
						measures[selIdxinFile[i][k] * mSels.length + m] = graphMeasures
								.getOutDegree();
					} else if (mSels[m] == RegionExplorer_MV.NETMIGRATE) {
						NodeMeasureSI_MigrationRate_Smoothed netMig = (NodeMeasureSI_MigrationRate_Smoothed) graphMeasures;
						measures[selIdxinFile[i][k] * mSels.length + m] = netMig
								.getMigrationRate(RegionExplorer_MV.NETMIGRATE);
					}else if (mSels[m] == RegionExplorer_MV.NETMIGSMOOTHED1MGAUSSIAN) {
						NodeMeasureSI_MigrationRate_Smoothed netMigSmoothed = (NodeMeasureSI_MigrationRate_Smoothed) graphMeasures;
						measures[selIdxinFile[i][k] * mSels.length + m] = netMigSmoothed
								.smoothMigrationRate(1,neighborhood1m,3);
					}else if (mSels[m] == RegionExplorer_MV.NETMIGSMOOTHED1M) {
						NodeMeasureSI_MigrationRate_Smoothed netMigSmoothed = (NodeMeasureSI_MigrationRate_Smoothed) graphMeasures;
						measures[selIdxinFile[i][k] * mSels.length + m] = netMigSmoothed
								.smoothMigrationRate(1,neighborhood1m,0);
					}

				}
				
				}
		}

		InstanceData[] dataitems = null;

		// The unit layer has one instance per shape; the region layer has one per region at
		// curRegLevel.
		dataitems = (layerLev == UNITLAYER) ? new InstanceData[shps.length]
				: new InstanceData[regNum[curRegLevel]];
		DataElement[] elements;
		nonGraphCnt = nonGraphtAttNames.length;
		
		Random rand = new Random();
		for (i = 0; i < dataitems.length; ++i) {
			// Non-graph attributes come first, followed by one element per measure row.
			elements = new DataElement[nonGraphCnt + measures.length];

			for (v = 0; v < nonGraphCnt; ++v) {
				if (layerLev == UNITLAYER)
					elements[v] = new DataElement
							(Double.valueOf(unitNonGraphAttTable[i][v]));
				else
					elements[v] = new DataElement
							(Double.valueOf(regNonGraphAttTableFullCurr[i][v]));
			}

			for (int z = nonGraphCnt; z < elements.length; ++z) {
				elements[z] = new DataElement(Double.valueOf(measures[z - nonGraphCnt][i]));
			}
			dataitems[i] = new InstanceData(elements, rand.nextDouble(), rand
					.nextDouble(), i);

		}

		// New measure columns get normalizer 0 and weight 1, while the first nonGraphCnt entries
		// are copied from the current settings. When initialize is false, the earlier names,
		// normalizers and weights are reused and must already have nonGraphCnt + measures.length
		// entries.
		if (initialize) {
			String[] copy = new String[nonGraphCnt];
			System.arraycopy(varNames[layerLev], 0, copy, 0, nonGraphCnt);
			varNames[layerLev] = new String[nonGraphCnt
					+ measures.length];
			System.arraycopy(copy, 0, varNames[layerLev], 0, copy.length);

			int curIndex = copy.length;
			for (v = 0; v < vSels.length; ++v)
				for (m = 0; m < mSels.length; ++m)
					varNames[layerLev][curIndex++] = flowMapControl
							.getVarNames()[vSels[v]] + ": "
							+ flowMapControl.graphAttrbuteNames[mSels[m]];

			int[] cpy = getInstancesToEntries(layerLev)
					.getAllNorVarIdx();
			nmlzer_AllVar[layerLev] = new int[copy.length + measures.length];
			System.arraycopy(cpy, 0, nmlzer_AllVar[layerLev], 0, nonGraphCnt);
			for (v = copy.length; v < nmlzer_AllVar[layerLev].length; ++v)
				nmlzer_AllVar[layerLev][v] = 0;

			float[] cp = getInstancesToEntries(layerLev).getAllWt();

			wt_AllVar[layerLev] = new float[copy.length + measures.length];
			System.arraycopy(cp, 0, wt_AllVar[layerLev], 0, nonGraphCnt);
			for (v = copy.length; v < wt_AllVar[layerLev].length; ++v)
				wt_AllVar[layerLev][v] = 1f;
		}

		mvDataInstanceses[layerLev] = new DataSetByInstances(dataitems,
				varNames[layerLev]);

		getInstancesToEntries(layerLev).presetNrmlzerAndWts(
				nmlzer_AllVar[layerLev], wt_AllVar[layerLev]);
		getInstancesToEntries(layerLev).setDataInstances(
				mvDataInstanceses[layerLev]);
		selVariableses[layerLev].setData(mvDataInstanceses[layerLev]);

		getMvConfigurePanel(layerLev).setVisible(true);
		getMvConfigurePanel(layerLev).repaint();

		measureTables[layerLev].setDataValues();
		

	}

	
	private void updateRegionAttributes(int curRegLevel){


		getMapFrame().setVisible(false);

		
		// add graph measures to the initial variables of regions
		if (regResults[0].length != shps.length)
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[curRegLevel];
		else
			regNonGraphAttTableFullCurr = regNonGraphAttTableFull[regNonGraphAttTableFull.length - 1];

		// Recomputes the region measures with the stored selections. initialize is false, so
		// names, normalizers and weights are kept.
		addNetworkMeasureAtUnitAndRegLayer(REGLAYER, mvForMeasureSels[REGLAYER],
				graphMeasureSels[REGLAYER], curRegLevel, false);
	
		int regCnt = regNonGraphAttTableFullCurr.length;
		InstanceData[] dataitems = new InstanceData[regCnt];
		Random rand = new Random();
		
		int v;
		for (int i = 0; i < regCnt; ++i) {
			// Non-graph attributes come from the current table, and graph measures are copied from
			// the instances just built by the call above.
			DataElement[] elements = new DataElement[mvDataInstanceses[REGLAYER].getAttNames().length];
			for (v = 0; v < nonGraphtAttNames.length; ++v)
				elements[v] = new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v]));
			for (v = nonGraphtAttNames.length; v < elements.length; ++v) {
				elements[v] = new DataElement(Double.valueOf(mvDataInstanceses
							[REGLAYER].getInstance(i).getOriginalElementValue(v)));
			}

			dataitems[i] = new InstanceData(elements, rand.nextDouble(), 
					rand.nextDouble(), i);
		}
			
		mvDataInstanceses[REGLAYER] = new DataSetByInstances(dataitems,
				mvDataInstanceses[REGLAYER].getAttNames());

		getInstancesToEntries(REGLAYER).presetNrmlzerAndWts(
				nmlzer_AllVar[REGLAYER], wt_AllVar[REGLAYER]);
		getInstancesToEntries(REGLAYER).setDataInstances(
				mvDataInstanceses[REGLAYER]);
		selVariableses[REGLAYER].setData(mvDataInstanceses[REGLAYER]);

	}

}
