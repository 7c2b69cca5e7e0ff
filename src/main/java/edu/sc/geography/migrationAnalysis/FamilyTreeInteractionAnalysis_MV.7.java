package edu.sc.geography.migrationAnalysis;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.mvflowmapping.OrderedMeasureMatrix;
import edu.sc.geography.networkMeasures.NodeMeasureSI;
import edu.sc.geography.networkMeasures.NodeMeasureSI_GiniIndex;
import edu.sc.geography.somregion.TrjRegionExplorer;
import edu.sc.geography.util.MathUtil;
import java.awt.Shape;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

/**
 * Frame linking the flow map to per-layer multivariate and SOM views; every per-layer array here
 * has four entries, indexed by the layer constants.
 */
public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener, Runnable{

	//variables related to flow data

	public TrjRegionExplorer familyTreeMapControl = new TrjRegionExplorer();
	
	public Map map;

	OrderedMeasureMatrix measureMatrix;
	
	/**
	 * Layer indices into cms, somumats, somvises, varNames and the other four-entry arrays; the
	 * arrays have four slots, so values must stay within 0..3.
	 */
	public static int REGFLOWLAYER = 1;
	public static int UNITLAYER = 2;
	public static int REGLAYER = 3;

	//coordination managers
	
	private CoordinationManagerGUI[] cms = {new CoordinationManagerGUI(), new CoordinationManagerGUI(), new CoordinationManagerGUI(), new CoordinationManagerGUI()};
	
	//data and SOMs

	//mvflow/unit/region
	private DataSetByInstances[] mvDataInstanceses =new DataSetByInstances[4];
	private SomUmat []somumats = {new SomUmat(), new SomUmat(), new SomUmat(), new SomUmat()};
	private SomVis[] somvises = {new SomVis(), new SomVis(), new SomVis(), new SomVis()};
	private ClassificationUI[] uvclassifications = {new ClassificationUI(), new ClassificationUI(),new ClassificationUI(),new ClassificationUI()};
	private DataPreprocessing[] selVariableses = {new DataPreprocessing(),new DataPreprocessing(),new DataPreprocessing(),new DataPreprocessing()};

	//region

	private Shape[] shps=null;
	private int[][] regResults = null;


	//Display & data preparation
	
	protected float[][] mvFlowAggreTable = null;

	private String[] nonGraphtAttNames=null;
	/**
	 * Field initializers copy references in textual order: nonGraphtAttNames is still null here,
	 * so entries 2 and 3 start null, and entries 0 and 1 share one array, so writing into
	 * varNames[REGFLOWLAYER] also changes entry 0.
	 */
	private String[][] varNames={flwVarnames, flwVarnames, nonGraphtAttNames, nonGraphtAttNames};

	private float[][] unitNonGraphAttTable = null;
	private float[][] regNonGraphAttTableFullCurr = null;
	public int[] regNum;
	/**
	 * Holds the boolean values at construction time; later changes to the named fields do not
	 * reach this array, or the other way round.
	 */
	private boolean[] univariates = {univariateUnitFlw, univariateRegFlw, univariateUnit, univariateReg};

	private String[] multiFNames = null;

	private String[] selectedFlwVarNames = null;
	/**
	 * Holds the array references at construction time; later reassigning selectedFlwVarNames does
	 * not update this entry.
	 */
	private String[][] selectedVarNames = {selectedUnitFlwVarNames, selectedFlwVarNames, selectedIUnitVarNames, selectedRegVarNames};
	
	private int[][] selVarIndex = new int[4][];
	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<>();

	public boolean noFlwMVdata = false;
	
	private boolean[] mvTrained = new boolean[4];
	int[][] mvForMeasureSels = new int[4][];
	int[][] graphMeasureSels = new int[4][];
	
	double[][] breaksO;
	JTextField[][] breaksTextField;
	
	private float[][] wt_AllVar;
	private int[][] nmlzer_AllVar;

	
	static int DEFAULTCLASSES=9;
	
	/**
	 * Pulls normalizers, weights and names from the layer's entry panel, then either classifies a
	 * single variable or trains a SOM. nmlzer_AllVar, wt_AllVar and breaksO must already hold a
	 * row for layerLevel.
	 */
	private void variableWeightsConfigured(int layerLevel) {
		nmlzer_AllVar[layerLevel]=getInstancesToEntries(layerLevel).getAllNorVarIdx();
		wt_AllVar[layerLevel]=getInstancesToEntries(layerLevel).getAllWt();
		selectedVarNames[layerLevel]=getInstancesToEntries(layerLevel).getAttNames();
		if(layerLevel==REGFLOWLAYER){
			// The old map is unregistered before the current one is added, so the coordination
			// manager keeps only the current map.
			cms[layerLevel].removeBean(map);
			map = familyTreeMapControl.getMap();
			cms[layerLevel].addBean(map);
		}

		measureTables[layerLevel].setDataValues();
		univariates[layerLevel] = getInstancesToEntries(layerLevel).getUnivariate();

		if (univariates[layerLevel]) {
			int n = getInstancesToEntries(layerLevel).getDataCells().length;
			// At most DEFAULTCLASSES classes: 5 cells give 5 classes, 40 cells give 9.
			int classes = n<DEFAULTCLASSES?n:DEFAULTCLASSES;
			BasicInstance[] tempCells = getInstancesToEntries(layerLevel).getDataCells();
			double[] data = new double[n];
			for (int k = 0; k < tempCells.length; k++) {
				data [k] = tempCells[k].getElement(0);
			}
			double min = MathUtil.getMin(data);
			double max = MathUtil.getMax(data);
			double mean = MathUtil.getMean(data);
			double dev = MathUtil.getStdDev(data);
			double[] stats_={min,max,mean,dev};
			// Fewer than two classes, or a range under 1e-5, cannot be classified; setData is
			// skipped, but the breaks below are still read from the classifier's existing state.
			if (classes<2 ||  Math.abs(min-max)<1e-5) 
				JOptionPane.showMessageDialog(null,"The chosen variables has only one value." );
			else {

				uvclassifications[layerLevel].setData(tempCells,0,classes,true,stats_);				
			}
			breaksO[layerLevel] = uvclassifications[layerLevel].getOriginalBreaks();
			if (breaksO!=null && breaksTextField [layerLevel]!=null){
				for (int j=0; j<breaksTextField [layerLevel].length; j++) {
					// Only as many fields as there are breaks are written; extra fields keep their
					// old text.
					if (breaksTextField [layerLevel][j]!=null && j<breaksO[layerLevel].length)
						breaksTextField [layerLevel][j].setText(Double.toString(breaksO[layerLevel][j]));
				}
			}

			getSOMConfigurePanel(layerLevel).setVisible(false);
			somvises[layerLevel].setVisible(false);
			getSomFrame().pack();
			getSomFrame().validate();
			getSomFrame().show();

		} else {	
			getSomumat(layerLevel).setInputData(getInstancesToEntries(layerLevel).getMtEntries());
			somvises[layerLevel].setAttNames(getInstancesToEntries(layerLevel).getAttNames());
			somvises[layerLevel].setDataCells(getInstancesToEntries(layerLevel).getDataCells());

			getSOMConfigurePanel(layerLevel).remove(getSomumat(layerLevel));
			getSOMConfigurePanel(layerLevel).add(getSomumat(layerLevel));

			getSOMConfigurePanel(layerLevel).setVisible(true);		
			getSOMConfigurePanel(layerLevel).validate();
			// Training starts only after setInputData has supplied the entries above.
			getSomumat(layerLevel).startTraining();
			getSOMConfigurePanel(layerLevel).setVisible(true);
			somvises[layerLevel].setVisible(true);
			getSomFrame().pack();
			getSomFrame().validate();
			getSomFrame().show();
		}
		// Marked trained in both branches, including the univariate one where no SOM runs.
		mvTrained[layerLevel]=true;
		getPcpFrame().setVisible(true);
	}

	/**
	 * Returns true only when orgDestPair is null or the flow multivariate view was rebuilt while
	 * displayed; every early exit still shows the flow map.
	 */
	private boolean updateFlowLayerMV(int[][] orgDestPair, float[][] measMatrix, String mName){
		if(noFlwMVdata && measureMatrix==null)
			return false;
		cms[REGFLOWLAYER].removeBean(map);
		map = familyTreeMapControl.getMap();
		cms[REGFLOWLAYER].addBean(map);
		mvFlowAggreTable = familyTreeMapControl.getMVAggreFlowData();

		boolean mvdisplayed = isMVDisplayed();	
		int regionCount = familyTreeMapControl.getCurRegionCount();

		if(orgDestPair!=null){
			int pairCnt = orgDestPair.length;
			int cnt = 0;

			if(noFlwMVdata){
				getMvConfigurePanel(REGFLOWLAYER).remove(getInstancesToEntriesFlw());
				getMvConfigurePanel(REGFLOWLAYER).setVisible(false);
				getMvConfigurePanel(REGFLOWLAYER).validate();
				getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
				getMapFrame().setVisible(true);
				return false;
			}
			for (int i=0; i<pairCnt; i++){
				// Pair index is origin + regionCount*destination: with 5 regions, origin 2 and
				// destination 3 give 17. Pairs past the aggregated table are dropped, and this
				// first pass sizes dataitems.
				int idx = orgDestPair[i][0]+regionCount*orgDestPair[i][1];
				if (idx < mvFlowAggreTable.length)
					cnt++;
			}
			if (cnt ==0) {
				getMvConfigurePanel(REGFLOWLAYER).remove(getInstancesToEntriesFlw());
				getMvConfigurePanel(REGFLOWLAYER).setVisible(false);
				getMvConfigurePanel(REGFLOWLAYER).validate();
				getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
				getMapFrame().setVisible(true);
				return false;
			}
			getMvConfigurePanel(REGFLOWLAYER).setVisible(true);
			InstanceData[] dataitems = new InstanceData[cnt];
			Random rand = new Random();
			DataElement[] de = null;
			int j= 0;
			int idx;
			
			// The measure value is looked up through the control's own pair list at the same i, so
			// it must be in the same order as orgDestPair and at least as long.
			int[][] pairs=familyTreeMapControl.getOrgDestPair();
			for(int i = 0; i<pairCnt; i++){
				idx = orgDestPair[i][0]+regionCount*orgDestPair[i][1];
				
				if (idx < mvFlowAggreTable.length){					
					// The last variable slot is reserved for the network measure; the others come
					// from the aggregated flow row.
					de = new DataElement[varNames[REGFLOWLAYER].length];
					for(int v = 0; v<de.length-1; v++){				
						de[v] = new DataElement(Double.valueOf(mvFlowAggreTable[idx][v]));					
					}
					de[varNames[REGFLOWLAYER].length-1]= new DataElement(Double.valueOf(measMatrix[pairs[i][0]][pairs[i][1]]));				
					// j, not i, becomes the id, so ids run 0..cnt-1 with no gaps for dropped
					// pairs.
					dataitems[j] = new InstanceData(de, rand.nextDouble(), rand.nextDouble(),j);	
					j++;
				}									
			}

			// Renames the measure column in place, which also renames it in the shared array at
			// entry 0.
			varNames[REGFLOWLAYER][varNames[REGFLOWLAYER].length-1]=mName;			
			mvDataInstanceses[REGFLOWLAYER] = new DataSetByInstances(dataitems,varNames[REGFLOWLAYER]);					
						
			getInstancesToEntriesFlw().presetNrmlzerAndWts(nmlzer_AllVar[REGFLOWLAYER], wt_AllVar[REGFLOWLAYER]);
			getInstancesToEntriesFlw().setDataInstances(mvDataInstanceses[REGFLOWLAYER]);			
			selVariableses[REGFLOWLAYER].setData(mvDataInstanceses[REGFLOWLAYER]);
		
			// With the view hidden, the data is still prepared, but the SOM and PCP frames are
			// hidden and false is returned.
			if (!mvdisplayed) {				
				
				getSOMConfigurePanel(REGFLOWLAYER).remove(somumats[REGFLOWLAYER]);
				getSOMConfigurePanel(REGFLOWLAYER).setVisible(false);
				getSomFrame().setVisible(false);
				getPcpFrame().setVisible(false);

				getControlFrame().pack();
				getControlFrame().validate();

				getControlFrame().setVisible(true);
				getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
				getMapFrame().setVisible(true);
				return false;	
			}
			// Default selection is the measure column alone, given as a [last, last] range, which
			// forces univariate mode.
			if (selVarIndex[REGFLOWLAYER]==null){
				selVarIndex[REGFLOWLAYER]= new int [2];
				selVarIndex[REGFLOWLAYER][0] = varNames[REGFLOWLAYER].length-1;
				selVarIndex[REGFLOWLAYER][1] = selVarIndex[REGFLOWLAYER][0];
				univariates[REGFLOWLAYER]=true;
			}

			getInstancesToEntriesFlw().weightsSet(nmlzer_AllVar[REGFLOWLAYER], wt_AllVar[REGFLOWLAYER], selVarIndex[REGFLOWLAYER]);
			selectedFlwVarNames=getInstancesToEntriesFlw().getAttNames();
			getMvConfigurePanel(REGFLOWLAYER).validate();
			getMvConfigurePanel(REGFLOWLAYER).repaint();
			getMvConfigurePanel(REGFLOWLAYER).setVisible(true);
		}
			
		getMapFrame().setContentPane(new JScrollPane(familyTreeMapControl.getFlowMap()));
		getMapFrame().setVisible(true);
		return true;
	}

	/**
	 * Only the unit and region layers are handled, and nothing happens when mSels is null. Each
	 * row holds the non-graph attributes followed by one column per selected variable and measure
	 * pair.
	 */
	public void addNetworkMeasureAtUnitAndRegLayer(int layerLev, int[] vSels, int[] mSels, int curRegLevel, boolean initialize){
		if(layerLev!=UNITLAYER&&layerLev!=REGLAYER||mSels==null)
			return;
		
		mvForMeasureSels[layerLev]=vSels;
		graphMeasureSels[layerLev]=mSels;	
		int[] curRegIDs = new int[shps.length];
		for(int j = 0; j<shps.length; j++){
			curRegIDs[j]=regResults[j][curRegLevel];
		}
		
		//load mvdata//////////////////////////////////////// starts
		ReadCSVFile[] csvF= new ReadCSVFile[multiFNames.length];
			
		int[][] idxOfVinFile=new int[multiFNames.length][vSels.length];
		int[][] selIdxinFile=new int[multiFNames.length][vSels.length];
		for(int i = 0; i<idxOfVinFile.length; i++){
			Arrays.fill(idxOfVinFile[i],-1);
			Arrays.fill(selIdxinFile[i],-1);
		}
		int[] idxCntOfVinFile = new int[multiFNames.length];
		int[] mvFileOfVs = new int[vSels.length];
		Arrays.fill(mvFileOfVs,-1);
		// Variable v belongs to the first file whose cumulative count exceeds it, and its column
		// is v minus the previous count: counts {3,7} and v=5 give file 1, column 2. Every
		// selected v must be below the last count, or mvFileOfVs stays -1.
		int[] vCommulativeCnt = familyTreeMapControl.getCommuVCntInMVfiles();
		// map each selected variable to its file and to its column index within that file
		for(int i = 0; i<vSels.length; i++){
			int v =vSels[i];
			for(int j = 0; j< vCommulativeCnt.length; j++){
				if(v<vCommulativeCnt[j]){
					mvFileOfVs[i] = j;
					idxOfVinFile[j][idxCntOfVinFile[j]]=(j>0?(v-vCommulativeCnt[j-1]):v);					
					selIdxinFile[j][idxCntOfVinFile[j]++]=i;					
					break;
				}
			}
			
				
		}
		boolean[] readed = new boolean[multiFNames.length];
		Arrays.fill(readed,false);
		// Each file is read once, however many selected variables it holds.
		for(int i = 0; i<vSels.length; i++){
			if(!readed[mvFileOfVs[i]]){
				csvF[mvFileOfVs[i]]=new ReadCSVFile(multiFNames[mvFileOfVs[i]], true);
				csvF[mvFileOfVs[i]].readNumeric();
				readed[mvFileOfVs[i]]=true;
			}
		}
		
		
		// Row i*mSels.length+m holds measure m of selection i, one value per node. With two
		// measures, selection 1 and measure 0 land in row 2.
		float[][] measures = new float[vSels.length*mSels.length][];
		float [][][] mvFlowMatrix=null;
		for (int i=0; i<multiFNames.length; i++)
		if(readed[i]){
			mvFlowMatrix = new float[idxCntOfVinFile[i]][shps.length][shps.length];
			
			for (int j=0; j<csvF[i].rowCount; j++) {
				// Columns 0 and 1 are origin and destination ids mapped through unitShapeIDHash;
				// an unknown id yields null and fails on unboxing. Variable values start at column
				// 2.
				Integer o = unitShapeIDHash.get(Integer.toString((int)csvF[i].valuesNumeric[j][0]));
				Integer d = unitShapeIDHash.get(Integer.toString((int)csvF[i].valuesNumeric[j][1]));
				
				// Self-flows are zeroed. A repeated origin and destination pair keeps the value
				// from its last row.
				for(int k = 0; k<idxCntOfVinFile[i]; k++)
					mvFlowMatrix[k][o.intValue()][d.intValue()] = (o.intValue()==d.intValue()? 0.0f:(csvF[i].valuesNumeric[j][idxOfVinFile[i][k]+2]));
			}			
			
			for(int k=0; k<idxCntOfVinFile[i]; k++	){
				// Built as the Gini subclass so the INGINI and OUTGINI branches can cast it.
				NodeMeasureSI graphMeasures = new NodeMeasureSI_GiniIndex(mvFlowMatrix[k]);
				
				for(int m = 0; m<mSels.length; m++){
					if(mSels[m]==TrjRegionExplorer.INFLOW)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getInflow();
					else if(mSels[m]==TrjRegionExplorer.OUTFLOW)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getOutflow();
					else if(mSels[m]==TrjRegionExplorer.GROSSFLOW)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getStrength();
					else if(mSels[m]==TrjRegionExplorer.NETFLOW)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getNetflow();
					else if(mSels[m]==TrjRegionExplorer.GROSSDEGREE)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getDegree();
					else if(mSels[m]==TrjRegionExplorer.INDEGREE)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getInDegree();
					else if(mSels[m]==TrjRegionExplorer.OUTDEGREE)
						measures[selIdxinFile[i][k]*mSels.length+m]=graphMeasures.getOutDegree();
					else if(mSels[m]==TrjRegionExplorer.INGINI){
						NodeMeasureSI_GiniIndex gini = (NodeMeasureSI_GiniIndex)graphMeasures;
						measures[selIdxinFile[i][k]*mSels.length+m]=gini.calculateInGiniIndex();
					}
					else if(mSels[m]==TrjRegionExplorer.OUTGINI){
						NodeMeasureSI_GiniIndex gini = (NodeMeasureSI_GiniIndex)graphMeasures;
						measures[selIdxinFile[i][k]*mSels.length+m]=gini.calculateOutGiniIndex();
					}
				}
			}
			
		}	
		
		//load mvdata//////////////////////////////////////// ends		
		
		
		InstanceData[] dataitems = null;
					
		// Region rows use the first regNum[curRegLevel] node values of each measure row.
		if(layerLev==UNITLAYER)
			dataitems=new InstanceData[shps.length];		
		else
			dataitems=new InstanceData[regNum[curRegLevel]];
			
		int nonGraphCnt = layerLev==UNITLAYER?nonGraphtAttNames.length:nonGraphtAttNames.length-0;
		Random rand = new Random();
	
		for(int i = 0; i<dataitems.length; i++){
			DataElement[] de = new DataElement[nonGraphCnt+measures.length];			
			for(int v = 0; v < nonGraphCnt; v++){				
				if(layerLev==UNITLAYER)
					de[v]= new DataElement(Double.valueOf(unitNonGraphAttTable[i][v]));
				else 
					de[v]= new DataElement(Double.valueOf(regNonGraphAttTableFullCurr[i][v+0]));
			}
			for(int z = nonGraphCnt; z<de.length; z++){
				de[z]=new DataElement((Double.valueOf((double)measures[z-nonGraphCnt][i])));
			}
			dataitems[i] = new InstanceData(de, rand.nextDouble(), rand.nextDouble(),i);
		}
		
		// Keeps the first nonGraphCnt names and appends "variable: measure" in the same
		// variable-major order as measures. New columns get normalizer 0 and weight 1.0. Without
		// initialize, varNames must already match that length.
		if(initialize){
			String[] copy = new String[nonGraphCnt];
			System.arraycopy(varNames[layerLev], 0, copy, 0, nonGraphCnt);
			varNames[layerLev]=new String[nonGraphCnt+measures.length];
			System.arraycopy(copy, 0, varNames[layerLev], 0, copy.length);
			
			int curIndex = copy.length;
			for(int v = 0; v<vSels.length; v++){
				for(int m = 0; m<mSels.length; m++){
					varNames[layerLev][curIndex++]=new StringBuilder(String.valueOf(familyTreeMapControl.getVarNames()[vSels[v]])).append(": ").append(familyTreeMapControl.graphAttrbuteNames[mSels[m]]).toString();
				}
			}
			
			int [] cpy = getInstancesToEntries(layerLev).getAllNorVarIdx();
			nmlzer_AllVar[layerLev]=new int[copy.length+measures.length];
			System.arraycopy(cpy, 0, nmlzer_AllVar[layerLev], 0, nonGraphCnt);
			for(int v=copy.length; v< nmlzer_AllVar[layerLev].length; v++)
			nmlzer_AllVar[layerLev][v]=0;
			
			float[] cp = getInstancesToEntries(layerLev).getAllWt();
			wt_AllVar[layerLev]=new float[copy.length+measures.length];
			System.arraycopy(cp, 0, wt_AllVar[layerLev], 0, nonGraphCnt);
			for(int v=copy.length; v< wt_AllVar[layerLev].length; v++)
			wt_AllVar[layerLev][v]=1.0f;
		}
		mvDataInstanceses[layerLev] = new DataSetByInstances(dataitems,varNames[layerLev]);		
		
		
		getInstancesToEntries(layerLev).presetNrmlzerAndWts(nmlzer_AllVar[layerLev], wt_AllVar[layerLev]);
		getInstancesToEntries(layerLev).setDataInstances(mvDataInstanceses[layerLev]);		
		selVariableses[layerLev].setData(mvDataInstanceses[layerLev]);		
		getMvConfigurePanel(layerLev).setVisible(true);
		getMvConfigurePanel(layerLev).repaint();
		measureTables[layerLev].setDataValues();
		
	}

		
}
