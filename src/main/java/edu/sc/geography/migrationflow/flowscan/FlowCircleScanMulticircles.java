/*
 * Searches a migration flow matrix for origin–destination pairs where the total flow between a
 * circle of units around the origin and a circle around the destination is higher than expected,
 * and scores each pair with a likelihood ratio from FlowLikelihood.calGLLR. run loads flows,
 * population, contiguity and centroids into static fields, builds neighbor sets at five radius
 * multiples, computes expected flows, and runs the circle scan for all 25 origin/destination
 * radius pairs. The results are merged into one TreeMap keyed by ratio and handed to drawflowmap.
 * drawflowmap keeps non-overlapping pairs, starting from the highest ratio, and writes them to a
 * CSV table. readdata must run before expectedflow and circlescan, because both read the static
 * flow, inflow, outflow, totalflow and averageflow it fills.
 */
package edu.sc.geography.migrationflow.flowscan;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FlowCircleScanMulticircles {
	/**
	 * Observed flow, n by n, where flow[o][d] is the movement from unit o to unit d; readdata
	 * leaves the diagonal at zero.
	 */
	static double[][] flow;
	static double[][] centroid;
	/**
	 * Sum of all off-diagonal flows. readdata adds to it and never resets it, so a second call
	 * counts everything again.
	 */
	static double totalflow;
	static double[] inflow;
	static double[] outflow;
	static boolean debug = false;
	static String shapefilename=null;
	static int doubleconnectedcount = 0;
	static double doubleconnectedtime = 0;	
	final static double coupling_mu=1d;
	/**
	 * Added as level*colnum*colnum in convertmatrixidtolongid; it stays 0 in the shown code, so
	 * long ids carry no level.
	 */
	static int neilevel = 0;
	/**
	 * Minimum cell flow a pair must exceed to be scanned; readdata sets it to the ceiling of the
	 * mean cell value.
	 */
	static double averageflow = 1;
	
	private static void run() throws IOException{
		boolean data2000 = true;
		// 0 = state level; 1 = county level;
		int scale = 1;
		// Column of the population CSV to read; popage is offset by two, so popidx 2 prints
		// "total". The 2009 branch later switches popidx to 0 after this line has already printed.
		int popidx = 2;
		String[] popage = new String[]{"total","under18","18_24","25_44","45_64","beyond65","under14","15_19","20_24","25_29","30_44","45_59","beyond60","05_14"};
		System.out.println("Age group:\t"+popage[popidx-2]);

		int n=0;
		String contiguityfile=null;
		String centroidfilename = null;
		String graphdistfilename=null;
		String flowfilename=null;
		String popfilename=null;
		
		if(scale ==0){
			n=49;
			shapefilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp.ctg";
			centroidfilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state_centroid.csv";
			graphdistfilename = "C:/_DATA/migration_census_2000/STATE/graphdistance.csv";
			if(data2000)
				flowfilename = "C:/_DATA/migration_census_2000/STATE/census_migration_state_yhat.csv";
			else
				flowfilename = "C:/_DATA/migration_census_2009/STATE/census_migration_state_yhat.csv";
		}
		else if(scale==1){
			if(data2000){
				shapefilename = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp";
				centroidfilename = "C:/_DATA/migration_census_2000/census_county_centroid.csv";
				contiguityfile = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp.ctg";
				n=3075;
				popfilename = "C:/_DATA/migration_census_2000/cnty/census2000_pop_age.csv";
				flowfilename = "C:/_DATA/migration_census_2000/census_county_migration_format.csv";
				popidx = 2;
			}
			else{
				shapefilename = "C:/_DATA/migration_census_2009/census2010_counties_projected_simplified100m.shp";
				centroidfilename = "C:/_DATA/migration_census_2009/census_county_centroid.csv";
				contiguityfile = "C:/_DATA/migration_census_2009/census2010_counties_projected_simplified100m.ctg";
				n=3109;
				popfilename = "C:/_DATA/migration_census_2009/census2010_cnty_pop.csv";
				flowfilename = "C:/_DATA/migration_ACS_2006_2010/Age/ACS2006_2010_age_above65.csv";
				popidx = 0;
			}
		}
		System.out.println(flowfilename);
		
		flow = new double[n][n];
		
		inflow = new double[n];
		outflow = new double[n];
		
		if(flowfilename!=null){
			// Column 2 of each flow row holds the count; columns 0 and 1 are the origin and
			// destination indices.
			readdata(flowfilename,2);
		}else
			System.err.println("Filepath of flow data is null!");
		
		double[] pop = new double[n];
		double totalpop=0d;
		ReadCSVFile csv = null;
		
		csv = new ReadCSVFile(popfilename, true);
		// Row i of the population file is taken as unit i, so the file must list units in the same
		// index order as the flow and contiguity files.
		for(int i=0;i<csv.rowCount;i++){
			pop[i]=Double.valueOf(csv.values[i][popidx]);
			totalpop+=pop[i];
			if(i<5)
				System.out.println(pop[i]);
		}
		csv.values=null;
		csv=null;
		
		HashSet<Integer>[] contiguity = null;
	
		
		if(contiguityfile!=null){
			contiguity = loadContiguity(contiguityfile,n);
			// loadContiguity returns null on any read or parse error, and the run stops here.
			if(contiguity==null)
				return;
			
			if(centroidfilename!=null){
				
				csv=null;
				csv = new ReadCSVFile(centroidfilename,true);
				// The centroid array takes its size from the file, not from n; ScanUtil receives
				// it to measure distances between units.
				centroid = new double[csv.rowCount][csv.colCount];
				for(int i=0;i<csv.colCount;i++){
					for(int j=0; j<csv.rowCount;j++){
						centroid[j][i]=Double.valueOf(csv.values[j][i]);
					}
				}
				csv.values=null;
				csv=null;
			}else{
				System.err.println("Filepath of centroids is null!");
				return;
			}
		}else{
			System.err.println("Filepath of ctg is null!");
			return;
		}
		
		HashSet<Integer>[] neighbor_1m=null, neighbor_2m=null,neighbor_3m=null,neighbor_4m=null,neighbor_5m=null;
		// Base distance, in the centroids' coordinate units; the five neighbor levels use 1 to 5
		// times this value.
		double d = 1000000d;
		neighbor_1m = new HashSet[contiguity.length];
		neighbor_2m = new HashSet[contiguity.length];
		neighbor_3m = new HashSet[contiguity.length];
		neighbor_4m = new HashSet[contiguity.length];
		neighbor_5m = new HashSet[contiguity.length];
	
		// neighbor sets of all five radii, indexed by level*n+id
		HashSet<Integer>[] multi_neighbors = new HashSet[contiguity.length*5];
		for(int i=0;i<contiguity.length;i++){
			// Each result is copied into a new HashSet, so every level owns its own set.
			neighbor_1m[i]= new HashSet(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 1*d, centroid));
			neighbor_2m[i] = new HashSet(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 2*d, centroid));
			neighbor_3m[i]= new HashSet(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 3*d, centroid));
			neighbor_4m[i] = new HashSet(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 4*d, centroid));
			neighbor_5m[i]= new HashSet(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 5*d, centroid));
			
			// Level k (zero-based) for unit i sits at index k*n+i. For example, with n=3075, level
			// 2 of unit 10 is index 6160. drawflowmap looks sets up with this same layout, using
			// the zero-based levels that circlescan stores.
			multi_neighbors[i]=neighbor_1m[i];
			multi_neighbors[i+1*contiguity.length]=neighbor_2m[i];
			multi_neighbors[i+2*contiguity.length]=neighbor_3m[i];
			multi_neighbors[i+3*contiguity.length]=neighbor_4m[i];
			multi_neighbors[i+4*contiguity.length]=neighbor_5m[i];
		}
		
		
		
		
		
		double startTime = (double)System.currentTimeMillis();	
		
		// Double.MIN_VALUE is the smallest positive double and serves as a "no threshold" marker;
		// circlescan turns it into 0 so that any positive ratio is kept.
		double maxRndMaxllr=Double.MIN_VALUE;

		// Entries are keyed by ratio, so a later scan that produces exactly the same ratio
		// replaces an earlier entry.
		TreeMap<Double, int[]> multi_maxflows = new TreeMap<Double, int[]>(); 
		
		
		double[][] expflow = FlowCircleScanMulticircles.expectedflow(flow, inflow, outflow, totalflow);
		
		// Arguments are the origin neighbor sets, the destination neighbor sets, then their
		// 1-based levels; circlescan converts the levels to zero-based.
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_1m, neighbor_1m, 1,1, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_1m, neighbor_2m, 1,2, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_1m, neighbor_3m, 1,3, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_1m, neighbor_4m, 1,4, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_1m, neighbor_5m, 1,5, maxRndMaxllr));
		
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_2m, neighbor_1m, 2,1, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_2m, neighbor_2m, 2,2, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_2m, neighbor_3m, 2,3, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_2m, neighbor_4m, 2,4, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_2m, neighbor_5m, 2,5, maxRndMaxllr));
		
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_3m, neighbor_1m, 3,1, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_3m, neighbor_2m, 3,2, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_3m, neighbor_3m, 3,3, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_3m, neighbor_4m, 3,4, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_3m, neighbor_5m, 3,5, maxRndMaxllr));
		
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_4m, neighbor_1m, 4,1, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_4m, neighbor_2m, 4,2, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_4m, neighbor_3m, 4,3, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_4m, neighbor_4m, 4,4, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_4m, neighbor_5m, 4,5, maxRndMaxllr));
		
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_5m, neighbor_1m, 5,1, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_5m, neighbor_2m, 5,2, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_5m, neighbor_3m, 5,3, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_5m, neighbor_4m, 5,4, maxRndMaxllr));
		multi_maxflows.putAll(circlescan(flow,expflow,contiguity,totalflow,neighbor_5m, neighbor_5m, 5,5, maxRndMaxllr));
		
		
		System.out.println("Lenght of multi_maxflows:\t"+multi_maxflows.size());
		
		drawflowmap(multi_maxflows, multi_neighbors, maxRndMaxllr);
		return;
	}

	/**
	 * Builds an independence model: ef[o][d] = outf[o]*inf[d]*tf/(tf² − Σ inf[i]*outf[i]). The
	 * subtraction takes out the self-flow mass that readdata excludes. Example: tf=100 and Σ=1000
	 * give a ratio of 100/9000; with outf[0]=40 and inf[1]=30, ef[0][1] = 1200*0.0111 ≈ 13.3.
	 */
	protected static double[][] expectedflow(double[][] f, double[] inf, double[] outf, double tf){
		
		double[][] ef = new double[f.length][f.length];
		
		double adjtotalflow = tf*tf;
		
		for(int i=0;i<inf.length;i++){
			adjtotalflow-=inf[i]*outf[i];
		}
		double expratio=tf/adjtotalflow;
		
		for(int o=0;o<f.length;o++){
			for(int d=0;d<f[o].length;d++){
				ef[o][d]=outf[o]*inf[d]*expratio;
			}
		}
	
		
		return ef;
	}
	
	
	public static void main(String args[]) throws IOException{
		
		run();
	}
	
	
	protected static void drawflowmap(TreeMap<Double, int[]> maxflows,
			HashSet<Integer>[] neighbor, double maxRndMaxllr) throws IOException{
		MapUtil.createPolygons(shapefilename);
		
		int i=0;
		int drawsize =1000;
		if(maxflows.size()<drawsize)
			drawsize= maxflows.size();
		
		TreeMap<Double, int[]> cleanedMaxflows = new TreeMap<Double, int[]>();
		
		// double check that they should have no overlap
		double mindrawflowllr = maxflows.lastKey()/10d;
		if(maxRndMaxllr >0d)
			mindrawflowllr = maxRndMaxllr;
		
		// colnum is n here and must equal the contiguity.length that run used to lay out the
		// neighbor array.
		int colnum = flow.length;
		// Walks from the highest ratio down. Because keys fall in this order, the first key that
		// is not positive ends the loop, and every key after it is also not positive.
		for(Map.Entry<Double, int[]> entry : maxflows.descendingMap().entrySet()){
			
			if(entry.getKey()>0){
				
				int[] value = entry.getValue();
				
				int toid = value[0];
				int tdid = value[1];
				int tolevel = value[2];
				int tdlevel = value[3];
				
				boolean drawflag=true;
				
				// The first entry is always kept. Each later entry is tested against every pair
				// kept so far and dropped if ScanUtil.circleoverlap reports an overlap with any of
				// them.
				if(i!=0){
					for(Iterator<Map.Entry<Double, int[]>> iter=cleanedMaxflows.entrySet().iterator();iter.hasNext();){
						Map.Entry<Double, int[]> entry2 = (Map.Entry<Double, int[]>)iter.next();
						value = entry2.getValue();
						int ttoid = value[0];
						int ttdid = value[1];
						int ttolevel = value[2];
						int ttdlevel = value[3];
						
						// Each pair's two circles are looked up at index level*colnum+id, using
						// the zero-based levels stored in the value array.
						if(ScanUtil.circleoverlap(neighbor[tolevel*colnum+toid], neighbor[tdlevel*colnum+tdid],
								neighbor[ttolevel*colnum+ttoid], neighbor[ttdlevel*colnum+ttdid])	){
							
							drawflag = false;
							break;
						}
					}
				}
				
				if(drawflag){
					cleanedMaxflows.put(entry.getKey(), entry.getValue());
					System.out.println("#"+i+"\t"+toid+"\t"+tdid+"\t"+tolevel+"\t"+tdlevel+"\t"+entry.getKey());
					// i counts only the kept pairs, so the printed #i is the pair's rank among the
					// pairs that will be written out.
					i++;
				}
			}
			else
				break;
			
		}
		
		
		
		// for saving flow table for further analysis
		float[][] outputflowtable = new float[cleanedMaxflows.size()][5];
		float[][] weightf = new float[flow.length][flow.length];
		i=0;
		// Rows are written in descending ratio order. The columns are origin, destination, ratio,
		// origin level and destination level, with both levels zero-based.
		for(Map.Entry<Double, int[]> entry: cleanedMaxflows.descendingMap().entrySet()){
			int[] value = entry.getValue();
			int toid = value[0];
			int tdid = value[1];
			
			int tolevel = value[2];
			int tdlevel = value[3];
			
			// The stored Double key is unboxed and then narrowed to float.
			weightf[toid][tdid] = (float) (double) entry.getKey();
			outputflowtable[i][0] = toid;
			outputflowtable[i][1] = tdid;
			outputflowtable[i][3] = tolevel;
			outputflowtable[i][4] = tdlevel;
			outputflowtable[i][2] = (float) (double) entry.getKey();
			
			i++;
		}
		String filenameFlowtable = "C:/_DATA/migration_census_2000/cnty/sig_flowtable_above65_all5t5m_allflows";
		ScanUtil.saveCSVResult(outputflowtable, filenameFlowtable);
		
		return;
		
	}
	
	
	/**
	 * Each row holds origin index, destination index and count. Integer.valueOf throws on
	 * non-integer text, and indices outside 0..n-1 throw when the arrays are indexed.
	 */
	private static void readdata(String flowfilename, int obsidx){
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(flowfilename,true);
		System.out.println(csv.rowCount+" rows and "+csv.colCount+" columns");
		for(int i=0;i<csv.rowCount;i++){
			
			int to = Integer.valueOf(csv.values[i][0]);
			int td = Integer.valueOf(csv.values[i][1]);
			int tobsflow =  Integer.valueOf(csv.values[i][obsidx]);
			
			// Self-flows are skipped, so they add to neither the matrix nor any of the totals.
			if(to!=td){
				flow[to][td]=tobsflow;
				inflow[td]+=tobsflow;
				outflow[to]+=tobsflow;
				totalflow+=tobsflow;
			}
		}
		
		csv.values=null;
		csv=null;
		// Mean flow per cell over all n² cells, rounded up. Example: a total of 1,000,000 over
		// 3075² cells gives about 0.106, which rounds up to 1.
		averageflow = Math.ceil(totalflow/(flow.length*flow.length));
		System.out.print("Total #flow is ");
		System.out.print(totalflow);
		System.out.print("\tAvg #flow is ");
		System.out.print(averageflow);
		System.out.print(".\n\n");
	}


	
	/**
	 * Builds undirected adjacency: each row adds the edge in both directions, self-pairs are
	 * dropped, and duplicate rows are absorbed by the sets.
	 */
	protected static HashSet<Integer>[] loadContiguity(String filename, int n){
		HashSet<Integer>[] contiguity = new HashSet[n];
		
		try {
			ReadCSVFile cfg = new ReadCSVFile(filename,true);
			
			// Rows per unit; the initial set capacity is three times this value, to limit
			// rehashing.
			float avgDegree=(float)cfg.rowCount/contiguity.length;
			System.out.println("Contiuty Matrix avgDree = "+avgDegree);
			int hashtableCapacity = (int)(avgDegree*3f);
		
			for(int i=0; i<contiguity.length; i++){
				contiguity[i]= new HashSet(hashtableCapacity);
				
			}
			for(int i=0;i<cfg.rowCount;i++){
				int o = Integer.valueOf(cfg.values[i][0]);
				int d = Integer.valueOf(cfg.values[i][1]);
				if(o!=d){
					contiguity[o].add(d);
					contiguity[d].add(o);
				}
			}
			
			cfg.values=null;
			cfg=null;
			return contiguity;
		} catch (Exception e1) {
			System.err.println("Failed to load contiguity from "+filename);
			e1.printStackTrace();
			return null;
		}
	}
	/**
	 * Packs a pair into one int as o*colnum+d, plus a level block. Example: o=2, d=5, colnum=10
	 * gives 25. The value overflows int once neilevel*colnum² passes Integer.MAX_VALUE.
	 */
	protected static int convertmatrixidtolongid(int o, int d, int colnum){
		return o*colnum+d+neilevel*colnum*colnum;
	}
	
	/**
	 * Inverse of convertmatrixidtolongid: 25 with colnum 10 gives level 0, remainder 25, and
	 * returns {2, 5, 0}.
	 */
	protected static int[] convertlongidtomatrixid(int i, int colnum){
		int l = i/(colnum*colnum);
		int r = i%(colnum*colnum);
		return new int[]{r/colnum,r%colnum,l};
	}
	
	/**
	 * Flow scan that aggregates flows between the neighbor circles of each origin and destination.
	 * 
	 * @return likelihood ratios above maxRndLLR, mapped to the long id of the origin-destination pair
	 * @throws IOException 
	 */
	protected static TreeMap<Double, Integer> circlescan(double[][] curFlow, double[][] curExpFlow, HashSet<Integer>[] contiguity,
			double totalflow, HashSet<Integer>[] neighbor, double maxRndLLR) throws IOException{

		// Turns the "no threshold" marker from run into 0, so every positive ratio is kept.
		if(maxRndLLR==Double.MIN_VALUE)
			maxRndLLR=0d;
		
		int colnum = curFlow[0].length;
		
		TreeMap<Double,Integer> maxflows = new TreeMap<Double, Integer>();
		int count=0;
		// The smallest power of ten with more digits than n; n=3075 gives log10≈3.49, then 4, then
		// 10^4. It paces the debug timing output.
		int printstep = (int)Math.pow(10,(int)(Math.log10(curFlow.length)+1));
		
		long time = System.currentTimeMillis();
		for(int oid=0;oid<curFlow.length;oid++){
			for(int did=0; did<curFlow[oid].length;did++){
				
				// The cheap numeric tests run first, so the set overlap test runs only for
				// distinct pairs whose flow is above both the average cell flow and the expected
				// flow.
				if(oid!=did
						&&curFlow[oid][did]>averageflow
						&&curFlow[oid][did]>curExpFlow[oid][did]
						&&!ScanUtil.circleoverlap(neighbor[oid],neighbor[did])){
					
					Iterator<Integer> iterO = neighbor[oid].iterator();
					double flowvalue=0.0d;
					double texp = 0.0d;
					
					// Adds observed and expected flow over every origin-circle ×
					// destination-circle cell, so each candidate costs |O|·|D| lookups.
					while(iterO.hasNext()){
						int toid = iterO.next();
						Iterator<Integer> iterD = neighbor[did].iterator();
						while(iterD.hasNext()){
							int tdid = iterD.next();
							flowvalue += curFlow[toid][tdid];
							texp +=curExpFlow[toid][tdid];
						}
					}
					
					double tm = FlowLikelihood.calGLLR(flowvalue, texp, totalflow);
					if(tm>maxRndLLR){						
						int curlongid = convertmatrixidtolongid(oid, did, colnum);
						// A pair whose ratio equals an earlier pair's ratio replaces that pair in
						// the map.
						maxflows.put(tm, curlongid);
					}
					
					count++;
					
					if(debug){
						if(count%printstep==0){
							System.out.println("\t"+(count/printstep)+"'s "+printstep+" iterations - Time used (seconds): "+(double)(System.currentTimeMillis()-time)/1000d);
							time = System.currentTimeMillis();
						}
					}
					
				}
			}		
		}
		return maxflows;
	}
	protected static TreeMap<Double, int[]> circlescan(double[][] curFlow, double[][] curExpFlow, HashSet<Integer>[] contiguity,
			double totalflow, HashSet<Integer>[] oriNei, HashSet<Integer>[] dstNei, 
			int onei_level, int dnei_level, double maxRndLLR) throws IOException{

		if(maxRndLLR==Double.MIN_VALUE)
			maxRndLLR=0d;
		
		int colnum = curFlow[0].length;
		
		TreeMap<Double,int[]> maxflows = new TreeMap<Double,int[]>();
		int count=0;
		int printstep = (int)Math.pow(10,(int)(Math.log10(curFlow.length)+1));
		
		// levels are stored zero-based
		onei_level = onei_level-1;
		dnei_level = dnei_level-1;
		
		
		long time = System.currentTimeMillis();
		for(int oid=0;oid<curFlow.length;oid++){
			for(int did=0; did<curFlow[oid].length;did++){
				
				// Uses the same filters as the single-level scan, but the origin circle comes from
				// oriNei and the destination circle from dstNei, which can be at different radii.
				if(oid!=did
						&&curFlow[oid][did]>averageflow
						&&curFlow[oid][did]>curExpFlow[oid][did]
						&&!ScanUtil.circleoverlap(oriNei[oid],dstNei[did])){
					
					Iterator<Integer> iterO = oriNei[oid].iterator();
					double flowvalue=0.0d;
					double texp = 0.0d;
					
					while(iterO.hasNext()){
						int toid = iterO.next();
						Iterator<Integer> iterD = dstNei[did].iterator();
						while(iterD.hasNext()){
							int tdid = iterD.next();
							flowvalue += curFlow[toid][tdid];
							texp +=curExpFlow[toid][tdid];
						}
					}
					
					double tm = FlowLikelihood.calGLLR(flowvalue, texp, totalflow);
					
					// Keeps the pair, its levels and its ratio only when the ratio beats the
					// threshold. Equal ratios overwrite each other, as in the TreeMap in run.
					if(tm>maxRndLLR){						
						int[] out = new int[4];
						out[0]=oid;
						out[1]=did;
						out[2]=onei_level;
						out[3]=dnei_level;
						maxflows.put(tm, out);
					}
					
				}
			}		
		}
		return maxflows;
	}

}
