/*
 * Scans a migration flow matrix for pairs of areas whose surrounding neighbourhoods exchange more
 * migrants than an independence model predicts, then draws the strongest pairs that do not
 * overlap. run allocates the shared static flow, inflow and outflow arrays, fills them and
 * totalflow through readdata, loads contiguity, population and centroids, and builds one
 * neighbourhood set per area. It can score shuffled copies of the matrix to set a threshold.
 * expectedflow supplies the baseline, circlescan scores candidate pairs into a TreeMap keyed by
 * likelihood ratio, and drawflowmap filters and renders that map, so run's call order matters.
 */
package edu.sc.geography.migrationflow.flowscan;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.regionalization.WeightedRandomGenerator;

import java.awt.Shape;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FlowCircleScan
{

	/**
	 * flow is indexed [origin][destination]; centroid holds one CSV row per area, with columns in
	 * file order.
	 */
	static double[][] flow, centroid;
	/**
	 * Running sum of every off-diagonal flow read; readdata never resets it, so a second read adds
	 * onto the first.
	 */
	static double totalflow;
	static double[] inflow, outflow;
	static boolean debug = false;
	static String shapefilename = null;
	static int doubleconnectedcount =0;
	static double doubleconnectedtime =0;
	final static double coupling_mu = 1.0;	
	static double circlesize;

	public FlowCircleScan()
	{
	}
	
	private static void run() throws IOException
	{
		//Read in flow-related files
		circlesize = 1e6;
		// Integer division, so 1e6 prints as 1; sizes under one million print as 0.
		System.out.println("Circle size: "+(int)circlesize/1000000+"m");
		boolean data2000 = true;//use Census 2000 data, otherwise 2009/2010 data
		int scale = 1;// 0 = states , 1 = counties
		int popidx = 2;
		String[] popage ={"total","under18","18_24","25_44","45_64","beyond65", "under14","15_19","20_24","25_29","30_44","45_59","beyond60","05_14"};
		// popidx is 2 at this point, so this prints the first label, "total"; later branches
		// change popidx only for the population column.
		System.out.println("Age group:\t"+popage[popidx-2]);
		int n =0;
		String contiguityfile = null;
		String centroidfilename = null;
		String graphdistfilename = null;
		String flowfilename = null;
		String popfilename = null;
		if (scale==0) 
		{
			n = 49;
			shapefilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp.ctg"; 
			centroidfilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state_centroid.csv";
			graphdistfilename = "C:/_DATA/migration_census_2000/STATE/graphdistance.csv";
			if (data2000) flowfilename = "C:/_DATA/migration_census_2000/STATE/census_migration_state_yhat.csv";
			else flowfilename =  "C:/_DATA/migration_census_2009/STATE/census_migration_state_yhat.csv";
			 
		}
		else if (scale ==1)
		{
			if (data2000){
				shapefilename = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp";
				centroidfilename = "C:/_DATA/migration_census_2000/census_county_centroid.csv";
				contiguityfile = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp.ctg";
				 n = 3075;
				popfilename = "C:/_DATA/migration_census_2000/cnty/census2000_pop_age.csv";
				flowfilename ="C:/_DATA/migration_census_2000/Age/formatflow_age25_29.csv";
				popidx = 2;
			}
			else 
			{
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
		//re-allocate space
		flow = new double[n][n];
		inflow = new double[n];
		outflow = new double[n];
		
		if (flowfilename != null) readdata(flowfilename, 2);
		else System.err.println("Filepath of flow data is null!");
		//read in other data
		double[] pop = new double[n];
		double totalpop =0;
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(popfilename, true);
		// Row i of the population file becomes area id i, so its rows must follow the same id
		// order as the flow and contiguity files.
		for (int i=0;i<csv.rowCount;i++) { pop[i]=Double.valueOf(csv.values[i][popidx]); totalpop+=pop[i];if (i<5) System.out.println(pop[i]);}
		csv.values=null;csv= null;
		
		HashSet<Integer>[] contiguity = null;
		if (contiguityfile != null) 
		{
			contiguity = loadContiguity(contiguityfile,n);
			// loadContiguity returns null on any read failure, and the scan cannot run without it.
			if (contiguity == null)
				return;
			if (centroidfilename != null)
			{
				csv = null;csv = new ReadCSVFile(centroidfilename, true);
				centroid = new double[csv.rowCount][csv.colCount];
				// Fills column by column, but each value lands at its own row and column, so the
				// result matches the file layout.
				for (int i= 0;i<csv.colCount;i++) for (int j=0;j<csv.rowCount;j++) {centroid[j][i] = Double.valueOf(csv.values[j][i]);}
				csv.values = null; csv = null;
			}
			else { System.err.println("Filepath of centroids is null!"); return; }
		}
		else { System.err.println("Filepath of ctg is null!"); return; }
		
		HashSet<Integer>[] neighbor = new HashSet[contiguity.length];
		// Each area gets its own neighbourhood set built from contiguity, population, circle size
		// and centroids; circlescan and drawflowmap read these sets, not contiguity.
		for (int i=0;i<contiguity.length;i++) neighbor[i] = new HashSet<Integer>(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, circlesize,centroid));
		
		long time = System.currentTimeMillis();
		System.out.println("Random Data - ");
		// With repeat at 0 the random loop is skipped and rndMaxllrs is empty.
		int repeat =0;
		double[] rndMaxllrs = new double[repeat];
		// Double.MIN_VALUE is the smallest positive double, not the most negative, so any positive
		// ratio beats it; circlescan treats this exact value as 0.
		double maxRndMaxllr = Double.MIN_VALUE;
		for (int i=0;i<repeat;i++)
		{
			time = System.currentTimeMillis();
			// Passing 0 makes the shuffle recount the total itself. It books each card's origin
			// once and only hands destinations between cards, so row and column totals of the
			// integer counts carry over and the original inflow, outflow and totalflow still fit
			// the shuffled matrix.
			double[][] rndFlow = FisherYatesShuffle.naiveshuffleflow(flow,0);
			System.out.print(i);System.out.print("\t"+(System.currentTimeMillis()-time)/1000.0);
			time = System.currentTimeMillis();
			double[][] expflow = expectedflow(rndFlow,inflow,outflow,totalflow);
			TreeMap<Double,Integer> maxflows = circlescan(rndFlow,expflow,contiguity,totalflow,neighbor,0);
			System.out.print("\t"+(System.currentTimeMillis()-time)/1000.0);
			// lastKey throws NoSuchElementException if no pair passed the threshold.
			rndMaxllrs[i] = maxflows.lastKey();if (rndMaxllrs[i]>maxRndMaxllr) maxRndMaxllr = rndMaxllrs[i];
			System.out.print("\t"+rndMaxllrs[i]+"\n");
		}
		
		String exportpath = "C:/_DATA/migration_ACS_2006_2010/Age/rndmaxllr_"+popage[5]+"_pop"+(int)circlesize/1000000+"m";
		for (int i=0;i<repeat;i++) System.out.println(i+"\t"+rndMaxllrs[i]);

		System.out.println("Real Data - ");
		time = System.currentTimeMillis();
		double[][] expflow = expectedflow(flow,inflow,outflow,totalflow);
		TreeMap<Double,Integer> maxflows = circlescan(flow,expflow,contiguity,totalflow,neighbor,maxRndMaxllr);
		System.out.println("Real_data\t"+maxflows.lastKey());
		System.out.println("Scan - Time used (seconds): "+(System.currentTimeMillis()-time)/1000.0);
		
		
		// Without random runs a fixed ratio of 120 becomes the drawing cutoff.
		if (repeat<1) maxRndMaxllr = 120;
		drawflowmap(maxflows,neighbor,maxRndMaxllr);
	}
	
	protected static double[][] expectedflow(double[][] f, double[] inf, double[] outf, double tf)
	{
		double[][] ef = new double[f.length][f.length];
		// Independence baseline: for outflow 100, inflow 50 and total 1000 the expected cell is
		// 100*50/1000 = 5. A zero total gives infinity or NaN rather than an exception.
		for (int o=0;o<f.length;o++) for (int d=0;d<f[o].length;d++)	ef[o][d] = outf[o]*inf[d]/tf;		
		return ef;
	}
	
	protected static void randomizeData(WeightedRandomGenerator oRandom,WeightedRandomGenerator dRandom) 
	{
		double[][] rndFlow = new double[flow.length][flow.length];
		//randomize data
		int k=0;
		// k counts only accepted draws, so equal origin and destination draws are repeated until
		// totalflow off-diagonal units have been placed.
		while (k<totalflow)
		{
			int oid = oRandom.getNext();
			int did = dRandom.getNext();
			if (oid!=did)
			{
				rndFlow[oid][did]+=1;
				k++;
			}
		}
	}	

	public static void main(String[] args) throws IOException
	{
		run();
	}
	
	
	protected static void drawflowmap(TreeMap<Double,Integer> maxflows,HashSet<Integer>[] neighbor, double maxRndMaxllr) throws IOException
	{
		Shape[] shapes = MapUtil.createPolygons(shapefilename);
		int drawsize = 1000;
		int i =0;
		if (maxflows.size() < drawsize) drawsize = maxflows.size();

		TreeMap<Double,Integer> cleanedMaxflows = new TreeMap<Double, Integer>();

		// Default cutoff is a tenth of the best ratio, so 500 gives 50; any positive maxRndMaxllr
		// replaces it.
		double mindrawflowllr = maxflows.lastKey()/10;
		if (maxRndMaxllr >0) mindrawflowllr = maxRndMaxllr;
		int colnum = flow.length;
		// Walks ratios from highest down, so the first entry at or below the cutoff ends the loop
		// via break.
		for (Map.Entry<Double, Integer> entry: maxflows.descendingMap().entrySet())
		{
			if (entry.getKey() > mindrawflowllr)
			{
				int curlongid = entry.getValue();
				int[] ids = convertlongidtomatrixid(curlongid,colnum);
				//cleaning
				int toid = ids[0];
				int tdid = ids[1];
				{
					//compare with all the existing flows that have been already drawn on the map
					boolean drawflag = true;
					// The first kept pair has nothing to compare against; each later one is
					// dropped if its two neighbourhoods overlap those of any pair already kept.
					if (i!=0)
					for (Map.Entry<Double, Integer> cleanentry: cleanedMaxflows.entrySet())
					{
						int curcleaningid = cleanentry.getValue();
						int[] cleanids = convertlongidtomatrixid(curcleaningid,colnum);
						int ttoid = cleanids[0];
						int ttdid = cleanids[1];	
							//overlap neighborhood
						if (ScanUtil.circleoverlap(neighbor[toid], neighbor[tdid],neighbor[ttoid], neighbor[ttdid]))
						{
							drawflag = false;
							break;
						}
					}
					if (drawflag)
					{
					//for later clean comparison
					cleanedMaxflows.put(entry.getKey(), entry.getValue());
					System.out.println("#"+i+"\t"+toid +"\t"+ tdid+"\t" +entry.getKey());
					i++;
					}
				}
			}
			else break;
		}
		// Second pass walks the kept pairs in ascending ratio order, so table rows run from
		// weakest to strongest.
		i=0;float[][] outputflowtable = new float[cleanedMaxflows.size()][3];
		float[][] weightf = new float[flow.length][flow.length];
		for (Map.Entry<Double, Integer> entry: cleanedMaxflows.entrySet())
		{
			int curlongid = entry.getValue();
			int[] ids = convertlongidtomatrixid(curlongid,colnum);
			int toid = ids[0];
			int tdid = ids[1];
			
			// weightf carries each kept pair's ratio and stays 0 elsewhere; drawFlowmapVIS
			// receives only this matrix and the shapes.
			weightf[toid][tdid] = (float) entry.getKey().doubleValue();
			
			outputflowtable[i][0] = ids[0];
			outputflowtable[i][1] = ids[1];
			outputflowtable[i][2] = (float) entry.getKey().doubleValue();
			i++;
		}
		
		String exportpath = "C:/_DATA/migration_ACS_2006_2010/Age/sig_flowtable_above65_"+(int)circlesize/1000000+"m";
		ScanUtil.drawFlowmapVIS(weightf,shapes);
	}
	
	public static void testdata(double[][] curFlow,HashSet<Integer>[] contiguity,double[] curInflow, double[] curOutflow, double totalflow, double totalpop,int strategyIdx){
		// Baseline rate per pair of persons: total flow over the squared total population.
		double average = totalflow/(totalpop*totalpop);
		int count = 0;
		System.out.println("average rate is\t"+(float)average);
		for (int oid=0;oid<curFlow.length;oid++) 
			for (int did=0;did<curFlow[oid].length;did++)
			{
				double fvalue = curFlow[oid][did];
				// Rate normalises the cell by its row and column totals; a zero product gives
				// infinity or NaN, and NaN never counts.
				double temprate = fvalue/(curOutflow[oid]*curInflow[did]);
				if (fvalue>0 && oid!=did && temprate > average) {count++;}
			}
		System.out.println(count+" iterations");
		//generate smoothed flow data
		double[][] smoothedFlow = new double[curFlow.length][curFlow.length];
		double[] smoothedInflow = new double[curInflow.length];double[] smoothedOutflow = new double[curOutflow.length];
		for (int oid=0;oid<curFlow.length;oid++) 
			for (int did=0;did<curFlow[oid].length;did++)
				if (oid!=did)
				{
					Iterator<Integer> iter = contiguity[oid].iterator();
					while (iter.hasNext())
					{
						int ttoid = iter.next();
						Iterator<Integer> iter2 = contiguity[did].iterator();
						while (iter2.hasNext())
						{
							int ttdid = iter2.next();
							// loadContiguity drops self-pairs, so the smoothed cell sums flows
							// only between the neighbours of oid and of did, not the cell itself.
							smoothedFlow[oid][did] = smoothedFlow[oid][did]+curFlow[ttoid][ttdid];
						}
					}
				}
		for (int oid=0;oid<contiguity.length;oid++) 
		{
			// Unlike the smoothed flow, smoothed in- and outflow include the area's own total plus
			// those of its neighbours.
			smoothedInflow[oid] = curInflow[oid];smoothedOutflow[oid] = curOutflow[oid];
			Iterator<Integer> iter = contiguity[oid].iterator();
			while (iter.hasNext())
			{
				int ttoid = iter.next();
				smoothedInflow[oid] += curInflow[ttoid];
				smoothedOutflow[oid] += curOutflow[ttoid];
			}
		}count=0;
		for (int oid=0;oid<smoothedFlow.length;oid++) 
			for (int did=0;did<smoothedFlow[oid].length;did++)
			{
				double fvalue = smoothedFlow[oid][did];
				double temprate = fvalue/(smoothedOutflow[oid]*smoothedInflow[did]);
				if (fvalue>0 && oid!=did && temprate > average) { count++;}
			}
		System.out.println(count+" iterations");
	}
	
	private static void readdata(String flowfilename, int obsidx)
	{
		//read flow file
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(flowfilename, true);
		System.out.println(csv.rowCount+" rows and "+csv.colCount+ " columns");
		
		for (int i=0;i<csv.rowCount;i++)
		{
			int to = Integer.valueOf(csv.values[i][0]);
			int td = Integer.valueOf(csv.values[i][1]);
			// Ids and counts are parsed as int, so each id must lie below the n used to allocate
			// the arrays, and a decimal count throws NumberFormatException.
			int tobsflow = Integer.valueOf(csv.values[i][obsidx]);
			// Diagonal rows are skipped, so staying within an area never enters flow or any total.
			if (to!=td)
			{
				flow[to][td] = tobsflow;
				inflow[td] = inflow[td] + tobsflow;
				outflow[to] = outflow[to] + tobsflow;
				totalflow = totalflow + tobsflow;
			}
		}
		
		csv.values= null;csv= null;
		System.out.print("Total #flow is ");System.out.print(totalflow);System.out.print(".\n\n");
	}
	
	protected static HashSet<Integer>[] loadContiguity(String filename,int n)
	{
		HashSet<Integer>[] contiguity = new HashSet[n];
		try 
		{
			ReadCSVFile cfg = new ReadCSVFile(filename,true);			
			float avgDegree = (float)cfg.rowCount/contiguity.length;
			System.out.println("Contiuty Matrix avgDree = "+avgDegree);
			// Sizes each set at three times the average degree; for example 18450 rows over 3075
			// areas gives 6 and a capacity of 18.
			int hashtableCapacity = (int)(avgDegree*3);
			for (int i=0;i<contiguity.length;i++) contiguity[i]= new HashSet<Integer>(hashtableCapacity);
			for (int i=0;i<cfg.rowCount;i++)
			{
				int o = Integer.valueOf(cfg.values[i][0]);
				int d = Integer.valueOf(cfg.values[i][1]);
				if ( o != d)
				{
					// Each row is stored both ways, so the sets come out symmetric even if the
					// file lists a pair once.
					contiguity[o].add(d);
					contiguity[d].add(o);
				}
			}

			cfg.values=null;cfg = null;			
		} 
		catch (Exception e1)
		{
			// Any read or parse failure is reported and returns null instead of throwing.
			e1.printStackTrace();
			contiguity = null;
		}
		return contiguity;
	}
	
	protected static int convertmatrixidtolongid(int o, int d, int colnum)
	{
		// Packs a cell into one int in row-major order: with colnum 3075, (2, 5) becomes 2*3075+5
		// = 6155.
		return o*colnum+d;
	}
	
	protected static int[] convertlongidtomatrixid(int i, int colnum)
	{
		// Inverse of the packing above: 6155/3075 = 2 and 6155%3075 = 5.
		return new int[] {i/colnum, i%colnum};
	}
	
	protected static TreeMap<Double,Integer> circlescan(double[][] curFlow, double[][] curExpFlow, HashSet<Integer>[] contiguity, double totalflow, HashSet<Integer>[] neighbor,
			double maxRndLLR) throws IOException
	{
		// Maps run's "no random runs" marker to 0, so then every positive ratio is kept.
		if (maxRndLLR == Double.MIN_VALUE) maxRndLLR = 0;
		int colnum = curFlow[0].length;
		//initialize Maximum flow
		TreeMap<Double,Integer> maxflows = new TreeMap<Double, Integer>();
		int count = 0;
		// Ten to the power of the digit count of n: for 3075, log10 is about 3.49, giving 4 digits
		// and a step of 10000.
		int printstep = (int)Math.pow(10, ((int)(Math.log10(curFlow.length)+1))); //10^(digits of n)
		long time = System.currentTimeMillis();
		for (int oid=0;oid<curFlow.length;oid++) 
		{
			
			for (int did=0;did<curFlow[oid].length;did++)
			{
				// Candidates must be off-diagonal, carry more than one migrant, exceed their
				// expected value, and have neighbourhood sets for which circleoverlap returns
				// false.
				if (
						(oid!=did)&&(curFlow[oid][did]>1)
						&&(curFlow[oid][did]>curExpFlow[oid][did])
						&&(!ScanUtil.circleoverlap(neighbor[oid], neighbor[did]))//remove the circles that intersect the same flow
						)		
				{
					//sum observed and expected flows between the two circles
					Iterator<Integer> iterO = neighbor[oid].iterator();
					double flowvalue = 0;
					double texp = 0;
					while (iterO.hasNext())
					{
						int toid = iterO.next();
						Iterator<Integer> iterD = neighbor[did].iterator();						
						while (iterD.hasNext())
						{
							int tdid = iterD.next();
							flowvalue+=curFlow[toid][tdid];
							texp +=curExpFlow[toid][tdid];
						}
					}		
					
					double tm = 0;
					{
						{
						// The ratio uses sums over every origin-neighbour by destination-neighbour
						// cell, not just the single pair's own cell.
						tm = FlowLikelihood.calGLLR(flowvalue, texp, totalflow);	
						
					
						if (tm > maxRndLLR)//keep only flows above the critical value
						{
							int curlongid = convertmatrixidtolongid(oid,did,colnum);
							{							
							// Keys are ratios, so a later pair with exactly the same ratio
							// replaces the earlier one in the map.
							maxflows.put(tm, curlongid);
							}
						}
						}
					}
				// Counts candidate pairs only, so the progress print spaces out by candidates, not
				// by all pairs.
				count++;
				if (debug)
				if (count%printstep == 0) {System.out.println("\t"+ (count/printstep) +"\'s "+printstep+" iterations - Time used (seconds): "+(System.currentTimeMillis()-time)/1000.0);time = System.currentTimeMillis();}
				}
			}
			
		}	
		return maxflows;
	}
	
}
