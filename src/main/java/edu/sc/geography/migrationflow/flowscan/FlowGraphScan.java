/*
 * Finds clusters of migration flows: groups of adjacent origin units that send more flow than
 * expected to groups of adjacent destination units. run loads the flow table into the static
 * matrices, then the population, contiguity, centroid and graph-distance files, and hands them to
 * graphbasedscan. graphbasedscan seeds at each above-expected origin→destination pair and adds one
 * adjacent unit at a time while FlowLikelihood.calGLLR keeps rising. drawflowmap drops tunnels
 * that overlap ones already kept and draws the rest. readdata must run before the scan, because
 * flow, inflow, outflow and totalflow are filled only there, and distance and graphdist must be
 * set before graphbasedscan reads them.
 */
package edu.sc.geography.migrationflow.flowscan;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.regionalization.WeightedRandomGenerator;

import java.awt.Shape;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

public class FlowGraphScan {
	/**
	 * flow[origin][destination]: observed flow between two units
	 */
	static double[][] flow;
	/**
	 * coordinates of the unit centroids, one row per unit
	 */
	static double[][] centroid;

	/**
	 * Sum of every non-self flow added by readdata. It is static and only ever incremented, so
	 * calling readdata twice would add the second table on top of the first.
	 */
	static double totalflow;
	/**
	 * total flow arriving at each unit
	 */
	static double[] inflow;
	/**
	 * total flow leaving each unit
	 */
	static double[] outflow;

	/**
	 * When true, graphbasedscan prints elapsed time after every printstep seeds.
	 */
	static boolean debug = true;
	/**
	 * Set by run for the chosen scale and read later by drawflowmap to build the polygons.
	 */
	static String shapefilename = null;
	/**
	 * Count of doubleconnected calls and the total milliseconds spent in them; both only grow.
	 */
	static int doubleconnectedcount = 0;
	static double doubleconnectedtime = 0;

	/**
	 * distance comes from ScanUtil.calDistance over the centroids; graphdist is read from a CSV,
	 * indexed [unit][unit]. graphbasedscan and datareduction read both without checking that they
	 * are set.
	 */
	static int[][] distance;
	static int[][] graphdist;

	final static double coupling_mu = 1;
	/**
	 * maxoverlap is the shared-unit fraction above which drawflowmap treats two tunnels as
	 * overlapping. maxpoppct times the total population gives the size cap on either side of a
	 * tunnel.
	 */
	static double maxoverlap;
	static double maxpoppct;
	
	private static void run() throws IOException {
		/**
		 * flowBasedClusterMethod: 1 Early-stop 2 Double-Connection-Technique
		 */
		int strategyIdx = 2;
		// Indexed with strategyIdx - 1, so strategyIdx 2 selects the second label; graphbasedscan
		// takes the same number through its switch.
		String[] strategy = new String[] { "Early-stop", "Double-constrained" };
		boolean smoothflow = false;
		/**
		 * maxoverlap: a flow is usually one of the k-nearest neighbors of another 
		 * flow, which leads to many redundant flows that significantly 
		 * overlap with each other. maxoverlap is used to control the inter-overlap 
		 * of the flows in a final results.
		 */
		maxoverlap = 0;
		// With 0.25, an origin set or destination set may not grow past a quarter of totalpop.
		maxpoppct = 0.25;
		System.out.println("Merge Strategy\tSmooth\tMaxOverlap\tMaxPopPct");
		System.out.println(strategy[strategyIdx - 1] + "\t" + smoothflow + "\t"
				+ maxoverlap + "\t" + maxpoppct);
		/**
		 * true - loading 2000 census data 
		 * false - loading 2009 census data 
		 */
		boolean data2000 = true;
		/**
		 * scale is 0-49 for state, 1-3075 for county, 2-358 for metropolitan
		 */
		int scale = 1;
		// popidx is a column index into the population CSV. The label lookup subtracts 2, so
		// column 2 prints as "total".
		int popidx = 2;
		String[] popage = new String[] { "total", "under18", "18_24",
				"25_44", "45_64", "beyond65", "under14", "15_19", "20_24",
				"25_29", "30_44", "45_59", "beyond60", "05_14" };
		System.out.println("Age group:\t" + popage[popidx - 2]);
		int n = 0;
		String contiguityfile = null;
		String centroidfilename = null;
		String graphdistfilename = null;
		String flowfilename = null;
		String popfilename = null;
		// Each scale fixes the unit count n and the input files. Unit ids in every file must lie
		// in 0..n-1, because all arrays below are sized n.
		if (scale == 0) {
			n = 49;
			shapefilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp.ctg";
			centroidfilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state_centroid.csv";
			graphdistfilename = "C:/_DATA/migration_census_2000/STATE/graphdistance.csv";
			if (data2000)
				flowfilename = "C:/_DATA/migration_census_2000/STATE/census_migration_state_yhat.csv";
			else
				// data2009
				flowfilename = "C:/_DATA/migration_census_2009/STATE/census_migration_state_yhat.csv";

		} else if (scale == 1) {
			shapefilename = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp.ctg";
			centroidfilename = "C:/_DATA/migration_census_2000/census_county_centroid.csv";
			graphdistfilename = "C:/_DATA/migration_census_2000/cnty_graphdistance.csv";
			if (data2000) {
				n = 3075;
				popfilename = "C:/_DATA/migration_census_2000/cnty/census2000_pop_age.csv";
				flowfilename = "C:/_DATA/migration_census_2000/cnty_yhat.csv";
				popidx = 2;
			}
		} else if (scale == 2) {
			shapefilename = "C:/_DATA/migration_census_2000/metropolitan/metro_cnty_2003.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/metropolitan/metro_cnty_2003_5nearest_nei.ctg";
			centroidfilename = "C:/_DATA/migration_census_2000/metropolitan/metro_cnty_2003_centroid.csv";
			if (data2000) {
				n = 358;
				flowfilename = "C:/_DATA/migration_census_2000/metropolitan/migration_metro_cd_yhat.csv";
				popfilename = "C:/_DATA/migration_census_2000/metropolitan/pop.csv";
			}
		}
		
		System.out.println(flowfilename);
		// These arrays must exist before readdata, which writes into them by unit id.
		flow = new double[n][n];
		inflow = new double[n];
		outflow = new double[n];
		if (flowfilename != null) {
			readdata(flowfilename, 2);
		} else {
			System.err.println("Filepath of flow data is null!");
		}

		// One population value per row of the population file, taken from column popidx. A file
		// with more than n rows would index past the end of pop.
		double[] pop = new double[n];
		double totalpop = 0;
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(popfilename, true);
		for (int i = 0; i < csv.rowCount; i++) {
			pop[i] = Double.valueOf(csv.values[i][popidx]);
			totalpop += pop[i];

			if (i < 5) {
				System.out.println(pop[i]);
			}
		}
		csv.values = null;
		csv = null;

		// Each required input is checked in turn, contiguity then centroids then graph distances.
		// A missing one prints a message and ends run before any scan.
		HashSet<Integer>[] contiguity = null;
		if (contiguityfile != null) {
			contiguity = loadContiguity(contiguityfile, n);
			if (contiguity == null) {
				System.err.println("Contiguity file could not be loaded!");
				return;
			}
			if (centroidfilename != null) {
				csv = null;
				csv = new ReadCSVFile(centroidfilename, true);

				// Sized from the CSV, one row per unit and one column per coordinate. The outer
				// loop runs over columns, but each value still lands in centroid[row][col].
				centroid = new double[csv.rowCount][csv.colCount];
				for (int i = 0; i < csv.colCount; i++) {
					for (int j = 0; j < csv.rowCount; j++) {
						centroid[j][i] = Double.valueOf(csv.values[j][i]);
					}
				}
				csv.values = null;
				csv = null;
				distance = ScanUtil.calDistance(centroid);
				if(graphdistfilename != null){
					csv = new ReadCSVFile(graphdistfilename, true);
					// Filled the same way as centroid, but parsed as integers, so a decimal value
					// in the file throws NumberFormatException.
					graphdist=new int[csv.rowCount][csv.colCount];
					for (int i = 0; i < csv.colCount; i++) {
						for (int j = 0; j < csv.rowCount; j++) {
							graphdist[j][i] = Integer.valueOf(csv.values[j][i]);
						}
					}
					csv.values = null;
					csv = null;
					
					long time = System.currentTimeMillis();
					System.out.println("Random Data - ");
					int k = 0;
					// Population is truncated to int to serve as sampling weights. The same
					// weights drive both origin and destination draws, so large units are drawn
					// more often at each end.
					int[] weights = new int[pop.length];
					for (int i = 0; i < weights.length; i++) {
						weights[i] = (int) pop[i];
					}
					WeightedRandomGenerator oRandom = new WeightedRandomGenerator(
							weights);
					WeightedRandomGenerator dRandom = new WeightedRandomGenerator(
							weights);
					int repeat = 0;
					double[] smoothedPop = null;
					int[][] neighbor = new int[n][];
					double smoothedTotalflow = 0;
					for (int i = 0; i < repeat; i++) {
						time = System.currentTimeMillis();
						double[][] rndFlow = new double[flow.length][flow.length];
						double[] rndInflow = new double[flow.length];
						double[] rndOutflow = new double[flow.length];
						k = 0;
						// Draws origin and destination pairs and rejects self-pairs, so the random
						// matrix ends up with exactly totalflow unit flows spread by population
						// weight (totalflow rounded up when it is fractional).
						while (k < totalflow) {
							int oid = oRandom.getNext();
							int did = dRandom.getNext();
							if (oid != did) {
								rndFlow[oid][did]++;
								k++;
							}
						}

						// statistics
						int zerocell = 0;
						// Rebuilds the random inflow and outflow totals from the drawn matrix and
						// counts the cells that received no flow.
						for (int oid = 0; oid < flow.length; oid++) {
							for (int did = 0; did < flow[oid].length; did++) {
								if (rndFlow[oid][did] > 0) {
									rndInflow[did] += rndFlow[oid][did];
									rndOutflow[oid] += rndFlow[oid][did];
								} else
									zerocell++;
							}
						}
						System.out
								.println("Random data generation - Time used (seconds): "
										+ (System.currentTimeMillis() - time)
										/ 1000.0d);
						System.out.println("		Generat Random Data: "
								+ zerocell + " (out of " + flow.length
								* flow.length + ") cells are zero.");
						if (smoothflow) {
							double[][] smoothedFlow = new double[rndFlow.length][rndFlow.length];
							for (int oid = 0; oid < pop.length; oid++) {
								for (int did = 0; did < pop.length; did++) {
									if (oid != did) {
										for (int kkk = 0; kkk < neighbor[oid].length; kkk++) {
											int ttoid = neighbor[oid][kkk];
											for (int ppp = 0; ppp < neighbor[did].length; ppp++) {
												int ttdid = neighbor[did][ppp];
												smoothedFlow[oid][did] += rndFlow[ttoid][ttdid];
											}
										}
									}
								}
							}
							graphbasedscan(smoothedFlow, contiguity, smoothedPop, smoothedPop, totalflow, totalpop, strategyIdx);
						} else
							graphbasedscan(rndFlow, contiguity, pop, pop, totalflow, totalpop, strategyIdx);
					}

					System.out.println("Real Data - ");
					if (smoothflow) {
						double[][] smoothedFlow = new double[flow.length][flow.length];
						for (int oid = 0; oid < pop.length; oid++) {
							for (int did = 0; did < pop.length; did++) {
								if (oid != did) {
									for (int kkk = 0; kkk < neighbor[oid].length; kkk++) {
										int ttoid = neighbor[oid][kkk];
										for (int ppp = 0; ppp < neighbor[did].length; ppp++) {
											int ttdid = neighbor[did][ppp];
											smoothedFlow[oid][did] += flow[ttoid][ttdid];
										}
									}
									smoothedFlow[oid][did] = smoothedFlow[oid][did] 
											* pop[oid] * pop[did]
											/ (smoothedPop[oid] * smoothedPop[did]);
									smoothedTotalflow += smoothedFlow[oid][did];
								}
							}
						}
						time = System.currentTimeMillis();
						graphbasedscan(smoothedFlow, contiguity, pop, pop, smoothedTotalflow, totalpop, strategyIdx);
						return;
					}
					// The real scan passes inflow and outflow where the random scan passes pop, so
					// here the maxpoppct cap is applied to flow totals.
					TreeSet<FlowTunnel> maxFT = graphbasedscan(flow, contiguity,
							inflow, outflow, totalflow, totalpop, strategyIdx);
					
					// graphbasedscan returns null when no tunnel grew beyond its seed, when the
					// strategy is unknown or when a measure became infinite, so nothing is drawn
					// in those cases.
					if (maxFT != null)
						drawflowmap(maxFT, -1);
					return;

				} else {
					System.err.println("Filepath of graphdist is null!");
					return;
				}

			} else {
				System.err.println("Filepath of centroids is null!");
				return;
			}
		} else {
			System.err.println("Filepath of ctg is null!");
			return;
		}
	}
	public static void main(String[] args) throws IOException {
		run();
	}

	
	/**
	 * Greedily picks non-overlapping tunnels for the map. maxRndMaxllr, when positive, replaces
	 * the default cut of one tenth of the measure of maxflows.last().
	 */
	protected static void drawflowmap(TreeSet<FlowTunnel> maxflows, double maxRndMaxllr) throws IOException{

		Shape[] shapes = MapUtil.createPolygons(shapefilename);
		int i = 0;
		int drawsize = 1000;
		// drawsize is capped at the set size, but the loops below do not read it.
		if (maxflows.size() < drawsize)
			drawsize = maxflows.size();
		TreeSet<FlowTunnel> cleanedMaxflows = new TreeSet<FlowTunnel>();
		double mindrawflowllr = maxflows.last().getMeasure() / 10.0d;
		if (maxRndMaxllr > 0)
			mindrawflowllr = maxRndMaxllr;

		// Walks from the last element downward and stops at the first tunnel whose measure is not
		// above the cut.
		Iterator<FlowTunnel> iterFt = maxflows.descendingIterator();
		FlowTunnel ft;
		while (iterFt.hasNext()) {
			ft = iterFt.next();
			if (ft.getMeasure() > mindrawflowllr) {
				boolean drawflag = true;
				/**
				 * Initialized cleanedMaxflows Check overlap from cleanedMaxflows
				 * load in not-overlapped instances
				 */
				if (i != 0 && ftoverlap(cleanedMaxflows, ft, maxoverlap))
					drawflag = false;

				if (drawflag) {
					cleanedMaxflows.add(ft);
					System.out.println("#" + i + "\t" + ft.getOid() + "\t"
							+ ft.getDid() + "\t" + ft.getMeasure());
					i++;
				}
			} else {
				break;
			}

		}

		// Each kept tunnel is drawn at its seed cell only. For example, a tunnel seeded at origin
		// 4 and destination 9 with measure 37.5 sets weightf[4][9] = 37.5f, and every other cell
		// stays 0.
		float[][] weightf = new float[flow.length][flow.length];
		iterFt = cleanedMaxflows.descendingIterator();
		while (iterFt.hasNext()) {
			ft = iterFt.next();
			weightf[ft.getOid()][ft.getDid()] = (float) ft.getMeasure();
		}

		ScanUtil.drawFlowmapVIS(weightf, shapes);
	}
	
	
	/**
	 * Reports how many pairs have a rate flow / (outflow × inflow) above the baseline totalflow /
	 * totalpop², first on the raw flows and then after contiguity smoothing. It only prints and
	 * changes no state.
	 */
	public static void testdata(double[][] curFlow, HashSet<Integer>[] contiguity, double[] curInflow,
			double[] curOutflow, double totalflow, double totalpop,
			int strategyIdx){
		double average = totalflow / (totalpop * totalpop);
		int count = 0;
		System.out.println("average rate is\t"+(float)average);
		for (int oid = 0; oid < curFlow.length; oid++) {
			for (int did = 0; did < curFlow[oid].length; did++) {

				double fvalue = curFlow[oid][did];
				// If a unit's outflow or inflow is 0, temprate becomes Infinity (or NaN for a zero
				// flow). Such a pair counts only when the flow itself is positive, because of the
				// fvalue > 0 test.
				double temprate = fvalue / (curOutflow[oid] * curInflow[did]);
				if (fvalue > 0 && oid != did && temprate > average) {
					count ++;

				}
			}
		}
		System.out.println(count + " iterations");
		double[][] smoothedFlow = new double[curFlow.length][curFlow.length];
		double[] smoothedInflow = new double[curInflow.length];
		double[] smoothedOutflow = new double[curOutflow.length];
		// The smoothed flow for oid→did is the sum of flows between every neighbour of oid and
		// every neighbour of did. Contiguity never holds a unit itself, so the seed cell itself is
		// left out; for example, 3 origin neighbours and 4 destination neighbours add 12 cells.
		for (int oid = 0; oid < curFlow.length; oid++) {
			for (int did = 0; did < curFlow[oid].length; did++) {
				if (oid != did) {
					Iterator<Integer> iter = contiguity[oid].iterator();
					while (iter.hasNext()) {
						int ttoid = iter.next();
						Iterator<Integer> iter2 = contiguity[did].iterator();
						while (iter2.hasNext()) {
							int ttdid = iter2.next();
							smoothedFlow[oid][did] += curFlow[ttoid][ttdid];
						}
					}
				}
			}
		}

		// Unlike the smoothed flow, the smoothed totals include the unit's own inflow and outflow
		// plus those of its neighbours.
		for (int oid = 0; oid < contiguity.length; oid++) {
			smoothedInflow[oid] = curInflow[oid];
			smoothedOutflow[oid] = curOutflow[oid];
			Iterator<Integer> iter = contiguity[oid].iterator();
			while (iter.hasNext()) {
				int ttoid = iter.next();
				smoothedInflow[oid] += curInflow[ttoid];
				smoothedOutflow[oid] += curOutflow[ttoid];
			}
		}
		count = 0;
		for (int oid = 0; oid < smoothedFlow.length; oid++) {
			for (int did = 0; did < smoothedFlow[oid].length; did++) {

				double fvalue = smoothedFlow[oid][did];
				double temprate = fvalue
						/ (smoothedOutflow[oid] * smoothedInflow[did]);
				if (fvalue > 0 && oid != did && temprate > average) {
					count++;
				}
			}
		}
		System.out.println(count + " iterations");
	}
	
	/**
	 * Each CSV row is origin id, destination id, then the observed count at column obsidx. Rows
	 * with equal ids are skipped, and every other row adds to the flow cell, both marginal totals
	 * and totalflow.
	 */
	private static void readdata(String flowfilename, int obsidx) {
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(flowfilename, true);
		System.out.println(csv.rowCount + " rows and " + csv.colCount + " columns");
		for (int i = 0; i < csv.rowCount; i++) {
			int to = Integer.valueOf(csv.values[i][0]);
			int td = Integer.valueOf(csv.values[i][1]);
			// The count is parsed as an integer, so a decimal value in the file throws
			// NumberFormatException.
			int tobsflow = Integer.valueOf(csv.values[i][obsidx]);
			if (to != td) {
				flow[to][td] = tobsflow;
				inflow[td] += tobsflow;
				outflow[to] += tobsflow;
				totalflow += tobsflow;
			}
		}
		csv.values = null;
		csv = null;
		System.out.print("Total #flow is ");
		System.out.print(totalflow);
		System.out.print(".\n\n");
	}

	/**
	 * Builds an undirected adjacency list: each CSV row o,d adds d to o's set and o to d's set,
	 * and self-pairs are ignored. Any exception while reading returns null, which run checks.
	 */
	protected static HashSet<Integer>[] loadContiguity(String filename,
			int n) {
		HashSet<Integer>[] contiguity = new HashSet[n];
		try {
			ReadCSVFile cfg = new ReadCSVFile(filename, true);
			float avgDegree = (float) cfg.rowCount / contiguity.length;
			System.out.println("Contiuty Matrix avgDree = " + avgDegree);
			// The average degree is counted from file rows, one per listed pair. For example, 9000
			// rows over 3075 units gives about 2.93, and the initial set capacity is 8.
			int hashtableCapacity = (int) (avgDegree * 3) ;

			for (int i = 0; i < contiguity.length; i++) {
				contiguity[i] = new HashSet<Integer>(hashtableCapacity);
			}
			for (int i = 0; i < cfg.rowCount; i++) {
				int o = Integer.valueOf(cfg.values[i][0]);
				int d = Integer.valueOf(cfg.values[i][1]);
				if (o != d) {
					contiguity[o].add(d);
					contiguity[d].add(o);
				}
			}
			cfg.values = null;
			cfg = null;
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		return contiguity;
	}

	/**
	 * Returns true once at least two members of nei are in s. It stops at the second match, so the
	 * cost depends on where the matches fall in the iteration order, and it adds its elapsed time
	 * to the static counters on both exits.
	 */
	private static boolean doubleconnected(int k, HashSet<Integer> nei,
			HashSet<Integer> s) {
		long time = System.currentTimeMillis();
		doubleconnectedcount++;
		Iterator<Integer> i = nei.iterator();
		int connected = 0;
		int id = -1;
		while (i.hasNext()) {
			id = i.next();
			if (s.contains(id))
				if (++connected > 1) {
					doubleconnectedtime += System.currentTimeMillis() - time;
					return true;
				}
		}
		doubleconnectedtime += System.currentTimeMillis() - time;
		return false;
	}

	/**
	 * Row-major packing of a matrix cell into one int. For example, o 2, d 5 and colnum 10 give
	 * 25, and convertlongidtomatrixid(25, 10) returns {2, 5}. o × colnum + d can overflow int for
	 * very large matrices.
	 */
	protected static int convertmatrixidtolongid(int o, int d, int colnum) {
		return (o * colnum + d);
	}

	protected static int[] convertlongidtomatrixid(int i, int colnum) {
		return new int[] { i / colnum, i % colnum };
	}

	/**
	 * Gives 1 for equal inputs and falls toward 0 as they differ; for example, f1 3 and f2 1 give
	 * exp(-2), about 0.135.
	 */
	protected static double coupling(double f1, double f2) {
		return Math.exp(-1 * Math.abs(f1 - f2));
	}

	protected static void datareduction(double[][] curFlow,
			HashSet<Integer>[] contiguity, double[] curInflow,
			double[] curOutflow, double totalflow, double totalpop) {
		Hashtable<Integer, HashSet<Integer>> reducedflow = new Hashtable<Integer, HashSet<Integer>>();
		int colnum = curFlow[0].length;
		// The baseline rate is flow per product of populations; each pair's rate divides its flow
		// by outflow × inflow instead.
		double avgrage = totalflow / (totalpop * totalpop);
		for (int oid = 0; oid < curFlow.length; oid++) {
			for (int did = 0; did < curFlow[oid].length; did++) {
				double fvalue = curFlow[oid][did];
				double currate = fvalue / (curOutflow[oid] * curInflow[did]);
				// The pairs kept are those with positive flow, graph distance above 2 and a rate
				// above the baseline. Each is keyed by its packed cell id with an empty neighbour
				// set.
				if (fvalue > 0 && oid != did && graphdist[oid][did] > 2
						&& currate > avgrage) {
					int curlongid = convertmatrixidtolongid(oid, did, colnum);
					reducedflow.put(curlongid, new HashSet<Integer>());
				}
			}
		}
		for (Integer key : reducedflow.keySet()) {
			int[] tempid = convertlongidtomatrixid(key, colnum);
			int oid = tempid[0];
			int did = tempid[1];
			Iterator<Integer> iter = contiguity[oid].iterator();
			int ttdid=0;
			while (iter.hasNext()) {
				ttdid = iter.next();
			}
		}
	}

	/**
	 * Origin and Destination neighbors do not include the already combined
	 * neighbors Multiple sub-procedures : 1. find the max positive O->D flow as
	 * the seed 2. update its O and D neighbors 3. add the neighbor with max
	 * measure 4. check whether max measure increase more than current, if yes,
	 * continue; if NO, goto 5 5. find another seed (should we check the
	 * distance and search the whole or just their neighbors) return to 1.
	 * 
	 * @param curFlow
	 * @param contiguity
	 * @param curInflow
	 * @param curOutflow
	 * @param totalflow
	 */
	protected static TreeSet<FlowTunnel> graphbasedscan(
			double[][] curFlow, HashSet<Integer>[] contiguity,
			double[] curInflow, double[] curOutflow, double totalflow, double totalpop,
			int strategyIdx) {
		FlowTunnel maxFT = null;
		// The population cap applies to the summed population of each side separately; curOriPop
		// and curDstPop are compared with it.
		double thldpop = totalpop*maxpoppct;
		long time = System.currentTimeMillis();
		int count = 0;
		// Progress is printed every power of ten above the unit count. For 3075 units, log10 is
		// about 3.49, which truncates to 3, plus 1 gives 10^4 = 10000 seeds; for 358 units it
		// gives 1000.
		int printstep = (int) Math.pow(10, (int) (Math.log10(curFlow.length) + 1));
		double fvalue = -1;

		TreeSet<FlowTunnel> maxFtTree = new TreeSet<FlowTunnel>();
		int maxftsave = 1000;

		int distThreshold = 0;
		int gdThld=0; //graphdistance threshold
		int gdThldOrg=0; //graphdistance threshold for origin based on each neighbor 
		int gdThldDst=0; //graphdistance threshold for destination based on each neighbor 
		long updateneighbortime = 0;
		long addnewneighbortime = 0;
		for (int oid = 0; oid < curFlow.length; oid++) {
			for (int did = 0; did < curFlow[oid].length; did++) {

				fvalue = curFlow[oid][did];
				// This is the flow expected if origins and destinations were independent. For
				// example, outflow 100, inflow 200 and totalflow 10000 give 2, so the pair seeds
				// only if its flow is above 2.
				double exp = curOutflow[oid] * curInflow[did] / totalflow;
				// A seed must also be more than 2 graph steps apart and farther than
				// distThreshold. Because of this, origin and destination regions start well
				// separated.
				if (fvalue > 0 && oid != did && graphdist[oid][did] > 2
						&& distance[oid][did] > distThreshold && fvalue > exp) {
					// The graph-distance limits bound growth. A new origin must be closer to oid
					// than gdThldOrg, and a new destination closer to did than gdThldDst; both
					// start at one less than the seed's own graph distance.
					gdThld = graphdist[oid][did];
					gdThldOrg = graphdist[oid][did]-1;
					gdThldDst = graphdist[oid][did]-1;
					double tm = FlowLikelihood.calGLLR(curOutflow[oid],
							curInflow[did], fvalue, totalflow);
					FlowTunnel ft = new FlowTunnel(oid, did, curOutflow[oid],
							curInflow[did], fvalue, tm);
					TreeSet<FlowNeighbor> neiflow = new TreeSet<FlowNeighbor>();
					HashSet<Integer> oriNei = new HashSet<Integer>();
					HashSet<Integer> dstNei = new HashSet<Integer>();

					// The first candidates are the seed's direct neighbours. Each is scored as if
					// its whole outflow (or inflow) and its flow to the seed destination (or from
					// the seed origin) were merged into the seed.
					Iterator<Integer> iterator = contiguity[oid].iterator();
					while (iterator.hasNext()) {
						int k = iterator.next();
						if (k != oid && k != did) {
							tm = FlowLikelihood.calGLLR(curOutflow[oid]
									+ curOutflow[k], curInflow[did],
									curFlow[oid][did] + curFlow[k][did],
									totalflow);
							neiflow.add(new FlowNeighbor(true, k, curOutflow[k],
									curFlow[k][did], tm));
							oriNei.add(k);
						}
					}
					iterator = contiguity[did].iterator();
					while (iterator.hasNext()) {
						int k = iterator.next();
						if (k != oid && k != did) {
							tm = FlowLikelihood.calGLLR(curOutflow[oid],
									curInflow[did] + curInflow[k], curFlow[oid][did]
											+ curFlow[oid][k], totalflow);
							neiflow.add(new FlowNeighbor(false, k, curInflow[k],
									curFlow[oid][k], tm));
							dstNei.add(k);
						}
					}
					HashSet<Integer> oriIDs = new HashSet<Integer>(
							ft.getOriIds());
					HashSet<Integer> dstIDs = new HashSet<Integer>(ft
							.getDstIds());
					int ttoid=0, ttdid=0;
					// Greedy growth: the last candidate in the sorted set is accepted only if its
					// measure beats the tunnel's current measure. Otherwise the tunnel is final.
					while (neiflow.size() > 0) {
						FlowNeighbor maxFN = (FlowNeighbor) neiflow.last();
						if (maxFN.getmeausre() > ft.getMeasure()) {
							ft.addID(maxFN);
							neiflow.remove(maxFN);
							// These totals are read after addID, so they already include the unit
							// just accepted.
							double curOriPop = ft.getOriPop();
							double curDstPop = ft.getDstPop();
							double curF = ft.getFlow();
							HashSet<FlowNeighbor> fnlist = new HashSet<FlowNeighbor>();
							// update neighbors
							if (maxFN.isOrigin()) {
								ttoid = maxFN.getid();
								oriIDs.add(ttoid);
								oriNei.remove(ttoid);
								//remove some redundant destination flows
								int tempthld = gdThld-graphdist[oid][ttoid];	
								if(tempthld<gdThldDst)
									gdThldDst=tempthld;
								long time1 = System.currentTimeMillis();
								// Every remaining candidate is taken out through the iterator and
								// collected in fnlist, then put back with addAll after the pass.
								// No element's fields change while it sits in the sorted set.
								for (Iterator<FlowNeighbor> iterFN = neiflow
										.iterator(); iterFN.hasNext(); ) {
									FlowNeighbor tempFN = iterFN.next();
									ttdid = tempFN.getid();
									if (tempFN.isOrigin()) {
										double tempop = curOriPop
												+ tempFN.getpop();
										// An origin candidate that would push the origin
										// population over the cap is dropped for good and also
										// leaves oriNei.
										if (tempop > thldpop) {
											iterFN.remove();
											oriNei.remove(ttdid);
										} else {
											tempFN.setmeausre(FlowLikelihood.calGLLR(tempop,
													curDstPop, curF + tempFN.getflow(),
													totalflow));
											fnlist.add(tempFN);
											iterFN.remove();
										}
									} else {
										// A unit just added as an origin cannot also be a
										// destination, so its destination candidate is discarded.
										if (ttdid == ttoid) {
											iterFN.remove();
											dstNei.remove(ttdid);
											continue;
										}
										// Every remaining candidate is re-scored with the new
										// totals; its flow gains the flow from the new origin.
										double tempop = curDstPop
												+ tempFN.getpop();
										double tempflow = tempFN.getflow()
												+ curFlow[ttoid][ttdid];
										tm = FlowLikelihood.calGLLR(curOriPop,
												tempop, curF + tempflow,
												totalflow);
										tempFN.setflow(tempflow);
										tempFN.setmeausre(tm);
										fnlist.add(tempFN);
										iterFN.remove();
									}
								}//end for
								neiflow.addAll(fnlist);
								updateneighbortime +=System.currentTimeMillis()
										- time1;
								time1 = System.currentTimeMillis();
								iterator = contiguity[ttoid].iterator();
								// New candidates come from the new origin's neighbours, excluding
								// units already candidates or members on either side. They must
								// also be within the origin graph limit and keep the origin
								// population under the cap.
								switch (strategyIdx) {
								case 1: // Early Stop
									while (iterator.hasNext()) {
										int k = iterator.next();
										if (k != oid
												&& !oriNei.contains(k)
												&& !oriIDs.contains(k)
												&& !dstIDs.contains(k)
												&& graphdist[k][oid]<gdThldOrg
												&& curOriPop + curOutflow[k] < thldpop) {
											double tempflow = 0.0;
											Iterator<Integer> iterator2 = dstIDs.iterator();
											while (iterator2.hasNext()) {
												ttdid = iterator2.next();
												tempflow += curFlow[k][ttdid];
											}
											tm = FlowLikelihood.calGLLR(curOriPop
													+ curOutflow[k], curDstPop,
													curF + tempflow, totalflow);
											neiflow.add(new FlowNeighbor(true,
													k, curOutflow[k], tempflow,
													tm));
											oriNei.add(k);
										}
									}
									break;
								case 2: // Check Double Connection
									while (iterator.hasNext()) {
										int k = iterator.next();
										if (k != oid
												&& !oriNei.contains(k)
												&& !oriIDs.contains(k)
												&& !dstIDs.contains(k)
												&& graphdist[k][oid]<gdThldOrg
												&& curOriPop + curOutflow[k] < thldpop
												&& doubleconnected(k,
														contiguity[k], oriIDs)) {
											// The candidate's flow is its total flow to every
											// destination already in the tunnel.
											double tempflow = 0.0;
											Iterator<Integer> iterator2 = dstIDs.iterator();
											while (iterator2.hasNext()) {
												ttdid = iterator2.next();
												tempflow += curFlow[k][ttdid];
											}
											tm = FlowLikelihood.calGLLR(curOriPop
													+ curOutflow[k], curDstPop,
													curF + tempflow, totalflow);
											neiflow.add(new FlowNeighbor(true,
													k, curOutflow[k], tempflow,
													tm));
											oriNei.add(k);
										}
									}
									break;
								default:
									System.err
											.println("strategyIdx is unaccepctable!");
									return null;
								}// end switch
								addnewneighbortime +=System.currentTimeMillis()
										- time1;
							}// end update origin
							else {
								ttdid = maxFN.getid();
								dstIDs.add(ttdid);
								dstNei.remove(ttdid);
								//remove some redundant origin flows
								int tempthld = gdThld-graphdist[did][ttdid];	
								if(tempthld<gdThldOrg)
									gdThldOrg = tempthld;
								long time1 = System.currentTimeMillis();
								for (Iterator<FlowNeighbor> iterFN = neiflow
										.iterator(); iterFN.hasNext(); ) {
									FlowNeighbor tempFN = iterFN.next();
									if (tempFN.isOrigin()) {
										ttoid = tempFN.getid();
										// A unit just added as a destination cannot also be an
										// origin, so its origin candidate is discarded.
										if (ttoid == ttdid) {
											iterFN.remove();
											oriNei.remove(ttoid);
											continue;
										}
										double tempop = curOriPop + tempFN.getpop();
										// The origin candidate's flow gains what it sends to the
										// new destination, since the tunnel now covers one more
										// destination.
										double tempflow = tempFN.getflow()
												+ curFlow[ttoid][ttdid];
										tm = FlowLikelihood.calGLLR(tempop,
												curDstPop, curF + tempflow,
												totalflow);
										tempFN.setflow(tempflow);
										tempFN.setmeausre(tm);
										iterFN.remove();
										fnlist.add(tempFN);
									} else {
										double tempop = curDstPop + tempFN.getpop();
										if (tempop > thldpop) {
											iterFN.remove();
											dstNei.remove(tempFN.getid());
										} else {
											tempFN.setmeausre(FlowLikelihood.calGLLR(curOriPop,
													tempop, curF + tempFN.getflow(),
													totalflow));
											fnlist.add(tempFN);
											iterFN.remove();
										}
									}
								}//end for
								neiflow.addAll(fnlist);
								updateneighbortime +=System.currentTimeMillis()
										- time1;

								time1 = System.currentTimeMillis();
								// Destination candidates are drawn from the new destination's
								// neighbours under the same exclusions, the destination graph
								// limit and the destination population cap.
								iterator = contiguity[ttdid].iterator();
								switch (strategyIdx) {
								case 1: // Early Stop
									while (iterator.hasNext()) {
										int k = iterator.next();
										if (k != did
												&& !dstNei.contains(k)
												&& !oriIDs.contains(k)
												&& !dstIDs.contains(k)
												&& graphdist[k][did] < gdThldDst
												&& curDstPop + curInflow[k] < thldpop) {
											double tempflow = 0.0;
											Iterator<Integer> iterator2 = oriIDs
													.iterator();
											while (iterator2.hasNext()) {
												ttoid = iterator2.next();
												tempflow += curFlow[ttoid][k];
											}
											tm = FlowLikelihood.calGLLR(curOriPop,
													curDstPop + curInflow[k],
													curF + tempflow, totalflow);
											neiflow.add(new FlowNeighbor(false,
													k, curInflow[k], tempflow,
													tm));
											dstNei.add(k);
										}
									}
									break;
								case 2: // Check Double Connection
									while (iterator.hasNext()) {
										int k = iterator.next();
										if (k != did
												&& !dstNei.contains(k)
												&& !oriIDs.contains(k)
												&& !dstIDs.contains(k)
												&& graphdist[k][did] < gdThldDst
												&& curDstPop + curInflow[k] < thldpop
												&& doubleconnected(k,
														contiguity[k], dstIDs)) {
											double tempflow = 0.0;
											Iterator<Integer> iterator2 = oriIDs
													.iterator();
											while (iterator2.hasNext()) {
												ttoid = iterator2.next();
												tempflow += curFlow[ttoid][k];
											}
											tm = FlowLikelihood.calGLLR(curOriPop,
													curDstPop + curInflow[k],
													curF + tempflow, totalflow);
											neiflow.add(new FlowNeighbor(false,
													k, curInflow[k], tempflow,
													tm));
											dstNei.add(k);
										}
									}
									break;
								default:
									System.err
											.println("strategyIdx is unaccepctable!");
									return null;
								}//end switch
								addnewneighbortime +=System.currentTimeMillis()
										- time1;
							}
							// An infinite measure aborts the whole scan and discards all tunnels
							// found so far, not just this seed.
							if (Double.isInfinite(ft.getMeasure())) {
								System.err.println("Measure value is INFINITY! \t"
										+ ft.toString());
								return null;
							}
						} else
							break;
					}// end while
					// Tunnels that never grew beyond the single seed pair are not kept.
					if(ft.getOriIds().size() > 1 || ft.getDstIds().size() > 1)
						maxFtTree.add(ft);

					count++;
					if (debug)
						if (count % printstep == 0) {
							System.out.println("	" + (count / printstep)
									+ "'s " + printstep
									+ " iterations - Time used (seconds): "
									+ (System.currentTimeMillis() - time) / 1000.0d);
							time = System.currentTimeMillis();
						}
				}// end if
			}
		}
		// An empty result is returned as null rather than an empty set.
		if(maxFtTree.size()==0){
			System.out.println("None flow cluster exists!!!");
			return null;
		}

		return maxFtTree;
	}

	private static boolean ftoverlap(TreeSet<FlowTunnel> fttree, FlowTunnel ft){
		Iterator<FlowTunnel> iterFt = fttree.iterator();
		while (iterFt.hasNext()) {
			if (ftoverlap(iterFt.next(), ft))
				return true;
		}
		return false;
	}

	/**
	 * True if ft overlaps any tunnel in the set by more than thldp on both sides; it stops at the
	 * first match.
	 */
	private static boolean ftoverlap(TreeSet<FlowTunnel> fttree, FlowTunnel ft, double thldp){
		Iterator<FlowTunnel> iterFt = fttree.iterator();
		while (iterFt.hasNext()) {
			if (ftoverlap(iterFt.next(), ft, thldp))
				return true;
		}
		return false;
	}
	
	/**
	 * Counts as overlap only when the two tunnels share at least one origin unit and also at least
	 * one destination unit.
	 */
	private static boolean ftoverlap(FlowTunnel fta, FlowTunnel ftb){
		boolean oriOverlap = false;
		boolean dstOverlap = false;
		HashSet<Integer> sa = fta.getOriIds();
		HashSet<Integer> sb = ftb.getOriIds();
		Iterator<Integer> iter = sa.iterator();
		while (iter.hasNext()) {
			if (sb.contains(iter.next())) {
				oriOverlap = true;
				break;
			}
		}
		sa = fta.getDstIds();
		sb = ftb.getDstIds();
		iter = sa.iterator();
		while (iter.hasNext()) {
			if (sb.contains(iter.next())) {
				dstOverlap = true;
				break;
			}
		}
		if (oriOverlap && dstOverlap)
			return true;
		else
			return false;
	}

	private static boolean ftoverlap(FlowTunnel fta, FlowTunnel ftb,
			double thldp) {
		boolean oriOverlap = false;
		boolean dstOverlap = false;
		// The shared count is divided by the size of ftb's set, so the test is not symmetric. For
		// example, 1 shared origin out of ftb's 4 gives 0.25, which exceeds a threshold of 0 but
		// not 0.25.
		HashSet<Integer> sa = new HashSet<Integer>(fta.getOriIds());
		HashSet<Integer> sb = new HashSet<Integer>(ftb.getOriIds());
		sa.retainAll(sb);
		if (sa.size() * 1.0 / sb.size() > thldp)
			oriOverlap = true;
		sa = new HashSet<Integer>(fta.getDstIds());
		sb = new HashSet<Integer>(ftb.getDstIds());
		sa.retainAll(sb);
		if (sa.size() * 1.0 / sb.size() > thldp)
			dstOverlap = true;
		if (oriOverlap && dstOverlap)
			return true;
		else
			return false;
	}
	/**
	 * True as soon as any element of seta is also in setb.
	 */
	private static boolean circleoverlap(HashSet<Integer> seta,
			HashSet<Integer> setb) {
		HashSet<Integer> sa = new HashSet<Integer>(seta);
		HashSet<Integer> sb = new HashSet<Integer>(setb);
		Iterator<Integer> iter = sa.iterator();
		while (iter.hasNext()) {
			int nextid = iter.next();
			if (sb.contains(nextid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same ratio test as the tunnel version, with the shared count measured against orgB and dstB.
	 * Both sides must exceed thldp.
	 */
	private static boolean circleoverlap(HashSet<Integer> orgA,
				HashSet<Integer> dstA, HashSet<Integer> orgB,
				HashSet<Integer> dstB, double thldp) {
		boolean oriOverlap = false;
		boolean dstOverlap = false;
		HashSet<Integer> sa = new HashSet<Integer>(orgA);
		HashSet<Integer> sb = new HashSet<Integer>(orgB);
		sa.retainAll(sb);
		if (sa.size() * 1.0 / sb.size() > thldp)
			oriOverlap = true;
		sa = new HashSet<Integer>(dstA);
		sb = new HashSet<Integer>(dstB);
		sa.retainAll(sb);
		if (sa.size() * 1.0 / sb.size() > thldp)
			dstOverlap = true;
		if (oriOverlap && dstOverlap)
			return true;
		else
			return false;
	}
}
