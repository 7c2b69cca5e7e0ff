/*
 * Builds a null distribution for a migration flow-cluster scan. It loads a county
 * origin-destination flow matrix, population, contiguity and centroids. ScanUtil then builds
 * neighborhood sets around each unit with population arguments 1E06 to 5E06. For each of 460
 * replicates it shuffles the flows, computes expected flows and records the highest calGLLR score
 * for each of the 25 pairings of origin and destination set sizes. Totals, margins, averageflow
 * and the shapefile path are static fields that readdata and run must fill before the scans or
 * drawflowmap read them.
 */
package edu.sc.geography.migrationflow.flowscan;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;

import java.awt.Shape;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FlowCircleScanMulticirclesRnd {
	static double[][] flow; // [o][d]
	static double[][] centroid;

	
	/**
	 * Sum of all off-diagonal flows; readdata adds to it without resetting, so the flow file must
	 * be read only once per run.
	 */
	static double totalflow;
	/**
	 * Column sums (inflow[d]) and row sums (outflow[o]) of the off-diagonal flows, filled by
	 * readdata and reused unchanged as the margins for every shuffled replicate.
	 */
	static double[] inflow;
	static double[] outflow;
	static boolean debug = false;
	/**
	 * Set by run and read by drawflowmap, so drawflowmap depends on run's path setup having
	 * happened first.
	 */
	static String shapefilename = null;
	static int doubleconnectedcount = 0;
	static double doubleconnectedtime = 0.0;
	final static double coupling_mu = 1; 
	/**
	 * Level folded into long ids by convertmatrixidtolongid; while it is 0 a long id is just
	 * o*colnum+d.
	 */
	static int neilevel = 0;
	/**
	 * Replaced by readdata with ceil(total / n²), and both scans skip cells not above it; with
	 * 10,000,000 moves over 3075 units (n² = 9,455,625) it becomes 2.
	 */
	static double averageflow = 1.0; 

	private static void run() throws IOException{
		// scale picks state (0) or county (1) inputs and data2000 picks the year within each;
		// scale 1 with data2000 true uses the 2000 county files and n = 3075.
		boolean data2000 = true;
		int scale = 1;
		
		
		// popidx is the population CSV column; the label printed below uses popage[popidx-2]
		// before the scale branch may change popidx.
		int popidx = 2;
		String[] popage = {"total", "under18", "18_24", "25_44", "45_64", "beyond65", "under14", "15_19",
				"20_24", "25_29",	"30_44","45_59","beyond60","05_14"};
		System.out.println("Age group:\t" + popage[popidx-2]);
		
		
		// input
		int n = 0;
		String contiguityfile = null;
		String centroidfilename = null;
		String graphdistfilename = null;
		String flowfilename = null;
		String popfilename = null;

		
		if(scale == 0){			
			n = 49;
			shapefilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp.ctg";
			centroidfilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state_centroid.csv";
			graphdistfilename = "C:/_DATA/migration_census_2000/STATE/graphdistance.csv";

			if(data2000)
				flowfilename = "C:/_DATA/migration_census_2000/STATE/census_migration_state_yhat.csv";
			else{
				flowfilename = "C:/_DATA/migration_census_2009/STATE/census_migration_state_yhat.csv";
			}
		}

			
		else if(scale == 1){
			if(data2000){
				shapefilename = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp";
				centroidfilename = "C:/_DATA/migration_census_2000/census_county_centroid.csv";
				contiguityfile = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp.ctg";
				n = 3075;
				popfilename = "C:/_DATA/migration_census_2000/cnty/census2000_pop_age.csv";
				flowfilename = "C:/_DATA/migration_census_2000/census_county_migration_format.csv";
				popidx = 2;
			}
			else{
				shapefilename = "C:/_DATA/migration_census_2009/census2010_counties_projected_simplified100m.shp";
				centroidfilename = "C:/_DATA/migration_census_2009/census_county_centroid.csv";
				contiguityfile = "C:/_DATA/migration_census_2009/census2010_counties_projected_simplified100m.ctg";
				n = 3109;
				popfilename = "C:/_DATA/migration_census_2009/census2010_cnty_pop.csv";
				flowfilename = "C:/_DATA/migration_ACS_2006_2010/Age/ACS2006_2010_age_above65.csv";
				popidx = 0;
			}
		}
		
		System.out.println(flowfilename);
		
		// Sized to n before readdata fills them by the file's unit ids, so every id in the flow
		// file must lie in 0..n-1.
		flow = new double[n][n];
		inflow = new double[n];
		outflow = new double[n];
		if(flowfilename!= null)
			readdata(flowfilename, 2);
		else{
			System.err.println("Filepath of flow data is null!");
		}
		double[] pop = new double[n];
		double totalpop = 0;
		
		ReadCSVFile csv = null; 
		// Row i of the population file is taken as unit i, so the file must not have more than n
		// rows.
		csv = new ReadCSVFile(popfilename, true);
		for(int i=0; i<csv.rowCount; i++){
			pop[i] = Double.valueOf(csv.values[i][popidx]);
			totalpop += pop[i];
			if(i < 5)
				System.out.println(pop[i]);
		}
		csv.values = null;
		csv = null;
		
		
		HashSet<Integer>[] contiguity = null;
	
		if (contiguityfile != null)
			contiguity = loadContiguity(contiguityfile, n);
		else{
			System.err.println("Filepath of ctg is null!");
			return;
		}
		if(contiguity == null){
			System.err.println("Contiguity file could not be read: " + contiguityfile);
			return;
		}
		
		if(centroidfilename!=null){
			csv = null;
			csv = new ReadCSVFile(centroidfilename, true);
			// Keeps the CSV's row-by-column layout, one row per unit, which the neighborhood
			// builder reads together with contiguity and population.
			centroid = new double[csv.rowCount][csv.colCount];
			for(int i=0; i<csv.colCount; i++)
				for(int j=0; j<csv.rowCount; j++)
					centroid[j][i] = Double.valueOf(csv.values[j][i]);
			csv.values = null;
			csv = null;
		}
		else{
			System.err.println("Filepath of centroids is null!");
			return;
		}
	
		// Neighborhood sets for every unit at the five population arguments, computed once and
		// shared by all replicates and all 25 scans.
		HashSet<Integer>[] neighbor_1m = new HashSet[contiguity.length];
		HashSet<Integer>[] neighbor_2m = new HashSet[contiguity.length];
		HashSet<Integer>[] neighbor_3m = new HashSet[contiguity.length];
		HashSet<Integer>[] neighbor_4m = new HashSet[contiguity.length];
		HashSet<Integer>[] neighbor_5m = new HashSet[contiguity.length];
		
		for(int i=0; i<contiguity.length; i++){
			neighbor_1m[i] = new HashSet<Integer>(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 1E06, centroid));
			neighbor_2m[i] = new HashSet<Integer>(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 2E06, centroid));
			neighbor_3m[i] = new HashSet<Integer>(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 3E06, centroid));
			neighbor_4m[i] = new HashSet<Integer>(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 4E06, centroid));
			neighbor_5m[i] = new HashSet<Integer>(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 5E06, centroid));
		}
		
	  long time = System.currentTimeMillis();
	  
	  System.out.println("Random Data - ");
	  
	  // Number of random replicates; each yields one row of 25 scan maxima.
	  int repeat = 460;
	  
	  double[][] rndMaxllrs = new double[repeat][2];
	  double[][] tempmaxm = new double[repeat][25];
	  

	  System.out.print("id\tmaxglr\tmaxmillionid");
	  for(int k=0; k<tempmaxm[0].length; k++)
		  System.out.print("\tmax_" + k);
	  System.out.print("\tshuffletime\truntime\n");
	  
	  for(int i=0; i<repeat; i++){
		  // Timer restarts per replicate, so the printed runtime covers the shuffle plus all 25
		  // scans.
		  time = System.currentTimeMillis();
		  double[][] rndFlow = FisherYatesShuffle.naiveshuffleflow(flow, (int)totalflow);
		  double shuffletime = (System.currentTimeMillis() - time) / 1000.0;
		  
		  
		  // expectedflow uses rndFlow only for its size; margins and total are the observed ones,
		  // so every replicate is scored against the same expected matrix.
		  double[][] expflow = expectedflow(rndFlow, inflow, outflow, totalflow);
		  

		  
		  // Column k pairs origin size index k/5 with destination size index k%5, where 0..4 stand
		  // for the 1E06..5E06 sets; e.g. column 7 is origin 2E06 with destination 3E06.
		  tempmaxm[i][0] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_1m, neighbor_1m);
		  tempmaxm[i][1] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_1m, neighbor_2m);
		  tempmaxm[i][2] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_1m, neighbor_3m);
		  tempmaxm[i][3] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_1m, neighbor_4m);
		  tempmaxm[i][4] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_1m, neighbor_5m);
		  tempmaxm[i][5] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_2m, neighbor_1m);
		  
		  tempmaxm[i][6] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_2m, neighbor_2m);
		  tempmaxm[i][7] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_2m, neighbor_3m);
		  tempmaxm[i][8] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_2m, neighbor_4m);
		  tempmaxm[i][9] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_2m, neighbor_5m);

		  
		  tempmaxm[i][10] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_3m, neighbor_1m);
		  tempmaxm[i][11] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_3m, neighbor_2m);
		  tempmaxm[i][12] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_3m, neighbor_3m);
		  tempmaxm[i][13] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_3m, neighbor_4m);
		  tempmaxm[i][14] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_3m, neighbor_5m);
		  
		  tempmaxm[i][15] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_4m, neighbor_1m);
		  tempmaxm[i][16] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_4m, neighbor_2m);
		  tempmaxm[i][17] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_4m, neighbor_3m);
		  tempmaxm[i][18] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_4m, neighbor_4m);
		  tempmaxm[i][19] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_4m, neighbor_5m);
		  
		  tempmaxm[i][20] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_5m, neighbor_1m);
		  tempmaxm[i][21] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_5m, neighbor_2m);
		  tempmaxm[i][22] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_5m, neighbor_3m);
		  tempmaxm[i][23] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_5m, neighbor_4m);
		  tempmaxm[i][24] = circlescanRND(rndFlow, expflow, contiguity, totalflow, neighbor_5m, neighbor_5m);



			 
		  // The scans never return below 0, so an all-zero replicate leaves column 1 at 0,
		  // meaning no combination won.
		  rndMaxllrs[i][0] = 0;
		  // Column 1 stores k+1, so a win by column 0 is reported as 1 and 0 stays free for no
		  // winner.
		  for(int k=0; k<tempmaxm[i].length; k++){
			  if(tempmaxm[i][k] > rndMaxllrs[i][0]){
				  rndMaxllrs[i][0] = tempmaxm[i][k];
				  rndMaxllrs[i][1] = k+1;
			  }
		  }
		  
		  System.out.print(i + "\t" + rndMaxllrs[i][0] + "\t" + rndMaxllrs[i][1]);
		  for(int k=0; k<tempmaxm[i].length; k++)
			  System.out.print("\t" + tempmaxm[i][k]);
		  System.out.print("\t" + shuffletime + "\t" + (System.currentTimeMillis() - time) / 1000.0 + "\n");
	}
	  

	  String filenameRndMaxLLR = "C:/_DATA/migration_census_2000/cnty/rndmaxllr_allage_pop_5m_5m_1";

	  
	  // Only the 460×25 matrix of per-pairing maxima is saved; the per-replicate maxima in
	  // rndMaxllrs are printed only.
	  ScanUtil.saveCSVResult(tempmaxm, filenameRndMaxLLR);
	
		
	}
	
	/**
	 * Expected flow under independent origin and destination, scaled so the off-diagonal cells sum
	 * to tf: products outf[o]*inf[d] over all o≠d add to tf² minus the diagonal products. With
	 * outf = {3,1}, inf = {1,3}, tf = 4: adj = 16 − 6 = 10, ratio 0.4, ef[0][1] = 3.6, ef[1][0] =
	 * 0.4, totalling 4. Diagonal cells are filled too but fall outside that sum; f supplies only
	 * the dimensions.
	 */
	protected static double[][] expectedflow(double[][] f, double[] inf, double[] outf, double tf){
		double[][] ef = new double[f.length][f.length];
		double adjtotalflow = tf * tf;
		for(int i=0; i<inf.length; i++){
			adjtotalflow -= inf[i] * outf[i];
		}
		double expratio = tf / adjtotalflow;
		for(int o=0; o<f.length; o++)
			for(int d=0; d<f[o].length; d++)
				ef[o][d] = outf[o] * inf[d] * expratio;
		return ef;
	}
	
	public static void main(String[] args) throws IOException{
			run();
	}
	
	/**
	 * Picks non-overlapping flow clusters for a map: maxflows maps score to long id, and neighbor
	 * is indexed level*colnum+unit, the same layout the long ids use. Being a TreeMap, it keeps
	 * only one id per distinct score.
	 */
	protected static void drawflowmap(TreeMap<Double, Integer> maxflows, HashSet<Integer>[] neighbor, double maxRndMaxllr) throws IOException{			
		Shape[] shapes = MapUtil.createPolygons(shapefilename);

		int i=0;
		
		int drawsize = 1000;
		if(maxflows.size() < drawsize)
			drawsize = maxflows.size();
		
		TreeMap<Double, Integer> cleanedMaxflows = new TreeMap<Double, Integer>();
		// lastKey is the highest score, so by default only clusters above a tenth of the best are
		// drawn; a positive maxRndMaxllr replaces that cutoff.
		double mindrawflowllr = maxflows.lastKey()/10.0;
		if(maxRndMaxllr > 0)
			mindrawflowllr = maxRndMaxllr;
		int toid, tdid, tlevel;
		int[] ids;
		int curlongid;
		int colnum = flow.length;
		// Walking from the highest score down, the loop stops at the first score not above the
		// cutoff; a cluster is kept only if circleoverlap finds no overlap with any kept cluster's
		// origin and destination sets, so higher scores win conflicts.
		for(Map.Entry<Double,Integer> entry: maxflows.descendingMap().entrySet()){
			if(entry.getKey() > mindrawflowllr){
				curlongid = entry.getValue();
				ids = convertlongidtomatrixid(curlongid, colnum);
				toid = ids[0];
				tdid = ids[1];
				tlevel = ids[2];
				boolean drawflag = true;
				if( i != 0){
					for(Map.Entry<Double,Integer> entry2 : cleanedMaxflows.entrySet()){
						ids = convertlongidtomatrixid(entry2.getValue(), colnum);
						int ttoid = ids[0];
						int ttdid = ids[1];
						int ttlevel = ids[2];
						if(ScanUtil.circleoverlap(neighbor[tlevel*colnum+toid],neighbor[tlevel*colnum+tdid], 
								neighbor[ttlevel*colnum+ttoid],neighbor[ttlevel*colnum+ttdid]) ){
							drawflag = false;
							break;
						}
					}
				}
				if(drawflag){
					cleanedMaxflows.put(entry.getKey(),entry.getValue());
					System.out.println("#"+i+"\t"+ toid +"\t"+ tdid +"\t"+entry.getKey() );
					i++;
				}
				else
					continue;
			}
			else
				break;
		}
		float[][] outputflowtable = new float[cleanedMaxflows.size()][4];
		float[][] weightf = new float[flow.length][flow.length];
		
		i=0;
		for(Map.Entry<Double,Integer> entry: cleanedMaxflows.entrySet()){
			curlongid = entry.getValue();
			ids = convertlongidtomatrixid(curlongid, colnum);
			toid = ids[0];
			tdid = ids[1];
			tlevel = ids[2];
			// weightf holds the score at each kept origin-destination cell and zero elsewhere, and
			// is what drawFlowmapVIS draws over the polygons.
			weightf[toid][tdid] = (float)entry.getKey().doubleValue();
			outputflowtable[i][0] = ids[0];
			outputflowtable[i][1] = ids[1];
			outputflowtable[i][3] = ids[2];
			outputflowtable[i][2] = (float)entry.getKey().doubleValue();
			i++;
		}

		ScanUtil.drawFlowmapVIS(weightf, shapes);
	}
	
	
	/**
	 * Rows are origin id, destination id and an integer count in column obsidx, with ids 0-based
	 * below n. Self-flows enter neither matrix nor margins; a repeated origin-destination row
	 * overwrites the matrix cell but still adds to the margins and total.
	 */
	private static void readdata(String flowfilename, int obsidx){
		ReadCSVFile csv = null; 
		csv = new ReadCSVFile(flowfilename, true);
		System.out.println(csv.rowCount + " rows and " + csv.colCount + " columns");
		

		
		for(int i=0; i<csv.rowCount; i++){
			int to = Integer.valueOf(csv.values[i][0]);
			int td = Integer.valueOf(csv.values[i][1]);
			int tobsflow = Integer.valueOf(csv.values[i][obsidx]);
			if(to != td){
				flow[to][td] = tobsflow;
				inflow[td]+=tobsflow; 
				outflow[to]+=tobsflow; 
				totalflow += tobsflow;
			}
		}
		csv.values = null;
		csv = null;
		
		averageflow = Math.ceil(totalflow / (flow.length * flow.length));
		  
	
		System.out.print("Total #flow is ");
		System.out.print(totalflow);
		System.out.print("\tAvg #flow is ");
		System.out.print(averageflow);
		System.out.print(".\n\n");
	}
	

	/**
	 * Stores each listed pair in both directions, so the result is symmetric even if the file
	 * lists a pair once; self-links are dropped and repeats collapse in the sets. Any exception,
	 * such as an id outside 0..n-1, is printed and becomes a null return, which run checks.
	 * Initial capacity is three times rows/n, e.g. 18,000 rows over 3075 units gives 17.
	 */
	protected static HashSet<Integer>[] loadContiguity(String filename, int n){
		HashSet<Integer>[] contiguity = new HashSet[n];
		try{
			ReadCSVFile cfg = new ReadCSVFile(filename, true);
			float avgDegree = (float)cfg.rowCount / contiguity.length;
			System.out.println("Contiuty Matrix avgDree = " + avgDegree);
			int hashtableCapacity = (int) (avgDegree * 3);
			for (int i = 0; i < contiguity.length; i++) {
				contiguity[i] = new HashSet(hashtableCapacity);
			}
			for(int i=0; i<cfg.rowCount; i++){
				int o = Integer.valueOf(cfg.values[i][0]);
				int d = Integer.valueOf(cfg.values[i][1]);
				if(o!=d){
					contiguity[o].add(d);
					contiguity[d].add(o);
				}
			}
			cfg.values = null;
			cfg = null;
		}
		catch(Exception e1){
			e1.printStackTrace();
			return null;
		}
		return contiguity;
	}
	
	/**
	 * Packs level*colnum² + o*colnum + d: with colnum 3075, level 1, o = 2, d = 5 this gives
	 * 9,455,625 + 6,150 + 5 = 9,461,780. It fits an int only while (level+1)*colnum² stays within
	 * 2³¹, i.e. at most 227 levels for 3075 units.
	 */
	protected static int convertmatrixidtolongid(int o, int d, int colnum){
		return o*colnum+d + neilevel*colnum*colnum;
	}
	
	// returns {origin, destination, neighbor level}
	protected static int[] convertlongidtomatrixid(int i, int colnum){
		// Inverts the packing: 9,461,780 / 9,455,625 gives level 1, and the remainder 6,155 gives
		// origin 6,155 / 3075 = 2 and destination 6,155 % 3075 = 5.
		int l = i/(colnum*colnum);
		int r = i%(colnum*colnum);
		return new int[]{r/colnum, r%colnum, l};
	}


	/**
	 * Single-size variant: the same neighbor sets serve as both the origin and the destination
	 * circles.
	 */
	protected static double circlescanRND(double[][] curFlow, double[][] curExpFlow, HashSet<Integer>[] contiguity, double totalflow, HashSet<Integer>[] neighbor) throws IOException{
		double maxm = 0;
		for(int oid=0; oid<curFlow.length; oid++){
			for(int did=0; did<curFlow[oid].length; did++){
				// A cell is tried as a cluster centre only when its flow exceeds averageflow and
				// the expected flow rounded up; expected 3.2 becomes 4, so the cell needs more
				// than 4.
				if(oid!=did && curFlow[oid][did]>averageflow && curFlow[oid][did] > Math.ceil(curExpFlow[oid][did])){
					if( !ScanUtil.circleoverlap(neighbor[oid], neighbor[did]) ){
						// Observed and expected flow are summed over every origin-set member to
						// every destination-set member, so the circle pair is scored as one
						// aggregate flow.
						Iterator<Integer> iterO = neighbor[oid].iterator();
						double flowvalue = 0.0;
						double texp = 0.0;
						while(iterO.hasNext()){
							int toid = iterO.next();
							Iterator<Integer> iterD = neighbor[did].iterator();
							while(iterD.hasNext()){
								int tdid = iterD.next();
								flowvalue += curFlow[toid][tdid];
								texp += curExpFlow[toid][tdid];
							}
						}
			
						double tm = FlowLikelihood.calGLLR(flowvalue, texp, totalflow);

						if(tm > maxm)
							maxm = tm;
					}

				}
			}
		}

		// maxm starts at 0, so the result is never negative and is 0 when no cell qualifies or no
		// score is above 0.
		return maxm;
	}


	/**
	 * Scans every origin-destination cell using separate sets for origin and destination circles
	 * and returns the highest calGLLR score; run calls it for each of the 25 size pairings per
	 * replicate.
	 */
	protected static double circlescanRND(double[][] curFlow, double[][] curExpFlow, HashSet<Integer>[] contiguity, double totalflow, HashSet<Integer>[] oriNei, HashSet<Integer>[] dstNei) throws IOException{
		double maxm = 0;

		for(int oid=0; oid<curFlow.length; oid++){
			for(int did=0; did<curFlow[oid].length; did++){
				// Same centre filter as the single-size scan: the flow must exceed both
				// averageflow and the ceiling of its expected flow.
				if(oid!=did && curFlow[oid][did]>averageflow && curFlow[oid][did] > Math.ceil(curExpFlow[oid][did])){
					if( !ScanUtil.circleoverlap(oriNei[oid], dstNei[did]) ){
						Iterator<Integer> iterO = oriNei[oid].iterator();
						double flowvalue = 0.0;
						double texp = 0.0;
						while(iterO.hasNext()){
							int toid = iterO.next();
							Iterator<Integer> iterD = dstNei[did].iterator();
							while(iterD.hasNext()){
								int tdid = iterD.next();
								flowvalue += curFlow[toid][tdid];
								texp += curExpFlow[toid][tdid];
							}
						}
			
						double tm = FlowLikelihood.calGLLR(flowvalue, texp, totalflow);

						// Only the maximum survives; the circle pair that produced it is not
						// recorded.
						if(tm > maxm)
							maxm = tm;
					}

				}
			}
		}

		return maxm;
	}
}
