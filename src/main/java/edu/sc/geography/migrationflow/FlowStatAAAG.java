/*
 * Reads an origin–destination migration table of observed and expected flows into shared static
 * matrices, scores each ordered pair by the log ratio of observed to expected flow, and runs a
 * flow-level local Moran test on those scores, keeping only high-high pairs under a
 * Bonferroni-style cutoff and writing their scaled p-values to CSV. run picks the input files and
 * the unit count n from a scale switch, allocates flow and expectedFlow at size n, and only then
 * calls readdata and formatVISdata. Other static helpers read centroids or graph distances, build
 * a neighbour-aggregated net-flow measure and draw a flow map in a Swing window. All state lives
 * in static fields that each call overwrites.
 */
package edu.sc.geography.migrationflow;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.ArrayOrder;
import edu.sc.geography.regionalization.WeightedRandomGenerator;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.util.SystemOutput;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Area;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JFrame;

public class FlowStatAAAG {

	private static int n = 3075;
	private static int y = 1;
	private static int[][] data = null;
	private static double[][] expectedFlow = null;
	private static int[][] flow = null;
	private static int[] inflow = null;
	private static int[] outflow = null;
	private static double[][] centroid = null;
	private static int[][] distance = null;
	private static int[][] graphdistance = null;
	private static double totalflow = 0;
	private static int[][] neighbors = null;
	private static ArrayList<Integer> searchCircles = new ArrayList<Integer>();
	private static int searchRadius = 100000;
	private static int numberofcircles = 100;
	
	private static double[][] LGLR = null;
	private static int[] randomCount = null;

	private static WeightedRandomGenerator x;
	private static WeightedRandomGenerator oRandom;
	private static WeightedRandomGenerator dRandom;
	private static WeightedRandomGenerator yRandom;
	private static int[] weight = null;

	private static double[] randomLGLR = null;

	private static Random rand = new Random();

	private static int popThreshold = 500000;

	private static int scanunitCount;

	private static String flowfilename;
	private static String shapefilename;
	private static String contiguityfile;
	private static String centroidfilename;
	private static String graphdistfilename;
	private static int[] state;
	
	private static double measurethreshold = 0;
	
	/**
	 * Column headers are "ID" followed by 1..m and row names are 0..rows-1, so a 358x358 matrix
	 * gets 359 column names; results[0] is read for the width, so an empty array throws.
	 */
	protected static void saveResults(float[][] results, String filename){
		String[] colnames = new String[results[0].length + 1];
		String[] rownames = new String[results.length];
		colnames[0] = "ID";
		for (int i=1;i<colnames.length ;i++ ) {
			colnames[i] = Integer.toString(i)+"";
		}
		for (int i=0;i<rownames.length ;i++ ) {
			rownames[i] = Integer.toString(i)+"";
		}

		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
	}

	/**
	 * Column 0 holds the origin id, column 1 the destination id, and obsidx and expidx name the
	 * observed and expected columns. The ids index the matrices directly, so they must lie in
	 * 0..n-1. A duplicated pair overwrites its cell, but totalflow adds both rows, and totalflow
	 * is never reset between calls.
	 */
	private static void readdata(String flowfilename, int obsidx, int expidx) {

		ReadCSVFile csv = null;
		csv = new ReadCSVFile(flowfilename, true);

		SystemOutput.println(csv.rowCount + " rows and " + csv.colCount + " columns");
		
		for (int i = 0; i < csv.rowCount; i++) {
			int to = Integer.valueOf(csv.values[i][0]);
			int td = Integer.valueOf(csv.values[i][1]);

			int tobsflow = Integer.valueOf(csv.values[i][obsidx]);
			double texpflow = Double.valueOf(csv.values[i][expidx]);

			flow[to][td] = tobsflow;
			expectedFlow[to][td] = texpflow;

			totalflow += tobsflow;

		}

		// Dropping the parsed strings lets them be garbage collected before the n×n work that
		// follows.
		csv.values = null;
		csv = null;

		System.out.print("Total #flow is ");
		System.out.print(totalflow);
		System.out.print(".\n\n");

	}

	/**
	 * Each off-diagonal score is ln(obs) − ln(exp); for example, observed 20 and expected 10 give
	 * ln 2 ≈ 0.693. A pair with no observed flow is marked positive infinity, and the diagonal
	 * stays 0.
	 */
	private static void formatVISdata(int[][] tObsFlow, double[][] tExpFlow) throws IOException {

		float[][] measureResults = new float[tObsFlow.length][tObsFlow[0].length];

		measurethreshold = 1;

		int count = 0;
		int tempCount = 0;
		for (int oc=0;oc<tObsFlow.length;oc++) {

			for (int dc=0;dc<tObsFlow[oc].length;dc++) {

				if(oc == dc)
					continue;

				double curFlow = tObsFlow[oc][dc];
				double curExpFlow = tExpFlow[oc][dc];

				double curNetExpFlow = tExpFlow[oc][dc] - tExpFlow[dc][oc];

				double temp = 0;

				if(curFlow > 0){

					// An expected value of 0 with positive observed flow also yields positive
					// infinity here.
					temp = Math.log(tObsFlow[oc][dc]) - Math.log(tExpFlow[oc][dc]);
					// count is the number of pairs with positive observed flow and serves as the
					// number of tests for the cutoff below.
					count += 1;
				}else{
					temp = Double.POSITIVE_INFINITY;
				}

				measureResults[oc][dc] = (float)temp;

			}
		}

		int distThreshold = 0;

		FlowLocalMorani lmi = new FlowLocalMorani(measureResults, contiguityfile);

		// Only this second instance, built with the extra 0 argument, supplies the I, p and
		// quadrant values used below.
		lmi = new FlowLocalMorani(measureResults, contiguityfile,0);
		float[][] morani = lmi.getIvalues();
		float[][] pvalue = lmi.getPvalues();
		int[][] qvalue = lmi.getQvalues();

		tempCount = count;
		count = 0;
		for (int m=0;m<morani.length;m++ ) {
			for (int n=0;n<morani[m].length;n++ ) {

				// The cutoff is 0.05 divided by the number of tested pairs; with 1000 tests it is
				// 0.00005. If count is 0 the cutoff is positive infinity, so no p-value exceeds
				// it.
				if(pvalue[m][n] > 0.05/tempCount){
					morani[m][n] = 0;
					measureResults[m][n] = 1;
				}else{
					// Pairs in quadrant 1 are the ones reported as high-high (HH) below. Every
					// other pair gets I = 0 and a stored value of 1, the same as a non-significant
					// pair.
					if(qvalue[m][n]==1){
						morani[m][n] = Math.abs(morani[m][n]);
						// The stored value is p divided by the test count, so p = 0.00001 with
						// 1000 tests becomes 1e-8.
						measureResults[m][n] = pvalue[m][n]/tempCount;
						count++;
					}else{
						morani[m][n] = 0;
						measureResults[m][n] = 1;
					}

				}

			}

		}

		System.out.print("Count of flow with significant HH p-value: ");
		System.out.println(count);

		saveResults(measureResults, "C:/_DATA/migration_census_2000/metropolitan/templocalmoranipvalue.csv");

	}

	/**
	 * Replaces n with the file's row count. The matrix is filled as [row][column], so the
	 * column-outer loop order does not change the result.
	 */
	private static void readGraphDistance(String graphdistfilename) {
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(graphdistfilename, true);
		n = csv.rowCount;
		graphdistance = new int[csv.rowCount][csv.colCount];
		for (int i = 0; i < csv.colCount; i++) {
			for (int j = 0; j < csv.rowCount; j++) {
				graphdistance[j][i] = Integer.valueOf(csv.values[j][i]);
			}
		}

		csv.values = null;
		csv = null;

	}

	/**
	 * For every ordered pair of distinct search-circle centres, flows are summed over every
	 * origin-neighbour × destination-neighbour combination from layer 0, and the score is (net
	 * observed − net expected) / gross expected. For example, net observed 30, net expected 10 and
	 * expected 40 give 0.5, which is not above the 0.5 threshold and so is not stored. Results are
	 * indexed by position in searchCircles, so scanunitCount must be at least its size, and
	 * neighbors must already be filled.
	 */
	private static void calLGLR_2d(int[][][] tempflowCounty, double[][][] tempExpectedFlow) throws IOException {

		int tempCount = 0;

		double[] tempK = {2};

		float[][] measureResults = new float[scanunitCount][scanunitCount];

		measurethreshold = 0.5;

		for (int p=0;p < tempK.length;p++ ) {

			for (int oc=0;oc<searchCircles.size();oc++) {

				int curOCircle = searchCircles.get(oc).intValue();

				for (int dc=0;dc<searchCircles.size();dc++) {

					int curDCircle = searchCircles.get(dc).intValue();

					if(curOCircle == curDCircle)
						continue;

					double curFlow = 0;
					double curExpFlow = 0;

					double curNetFlow = 0;
					double curNetExpFlow = 0;

					//using neighbors
					for (int oNei=0;oNei<neighbors[curOCircle].length;oNei++) {

						int curONeighbor = neighbors[curOCircle][oNei];

						for (int dNei=0;dNei<neighbors[curDCircle].length;dNei++) {
							int curDNeighbor = neighbors[curDCircle][dNei];

							curFlow += tempflowCounty[curONeighbor][curDNeighbor][0];
							curExpFlow += tempExpectedFlow[curONeighbor][curDNeighbor][0];

							//consider net flow between origin and destination
							curNetFlow += tempflowCounty[curONeighbor][curDNeighbor][0] - tempflowCounty[curDNeighbor][curONeighbor][0];
							curNetExpFlow += tempExpectedFlow[curONeighbor][curDNeighbor][0] - tempExpectedFlow[curDNeighbor][curONeighbor][0];
						}

					}

					double temp = 0;

					// A zero expected total gives a score of 0 instead of dividing by zero.
					if(curExpFlow > 0){
						temp = (curNetFlow - curNetExpFlow)/curExpFlow;
					}else{
						temp = 0;
					}

					if(temp > measurethreshold){
						measureResults[oc][dc] = (float)temp;
					}

					// This counts every ordered pair evaluated, whether or not its score passed
					// the threshold.
					tempCount ++;
				}
			}
		}

		System.out.println("#LGLR > 0: ");
		System.out.println(tempCount);

		System.out.println("\n");

		flowmapVIS(measureResults);

	}

	/**
	 * Columns 0 and 1 are taken as x and y, and n is replaced with the row count. Distances are
	 * symmetric Euclidean values truncated to int, so centroids (0,0) and (3,4) give 5, a distance
	 * of 2.9 becomes 2, and the diagonal stays 0.
	 */
	private static void calDistance(String centroidfilename) {
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(centroidfilename, true);
		n = csv.rowCount;
		centroid = new double[csv.rowCount][csv.colCount];
		for (int i = 0; i < csv.colCount; i++) {
			for (int j = 0; j < csv.rowCount; j++) {
				centroid[j][i] = Double.valueOf(csv.values[j][i]);
			}
		}
		csv.values = null;
		csv = null;

		System.out.println(centroid[0][0]);
		System.out.println(centroid[0][1]);

		distance = new int[centroid.length][centroid.length];
		double temp = 0;

		for (int i = 0; i < centroid.length; i++) {
			for (int j = i + 1; j < centroid.length; j++) {
				temp = Math.sqrt( (centroid[i][0] - centroid[j][0])
						* (centroid[i][0] - centroid[j][0]) + (centroid[i][1] - centroid[j][1])
								* (centroid[i][1] - centroid[j][1]) );
				distance[i][j] = (int)temp;
				distance[j][i] = (int)temp;
			}
		}

	}

	/**
	 * Returns the original positions of the values in the order set by ArrayOrder's comparison,
	 * with each id being the value's index in testArray.
	 */
	private static int[] arrayIndices(int[] testArray) {

		ArrayOrder[] ao =  new ArrayOrder[testArray.length];
		for (int i = 0; i < testArray.length; i++) {
			ao[i] = new ArrayOrder(i, testArray[i]);
		}

		Arrays.sort(ao);

		int[] indice = new int[ao.length];
		for (int i = 0; i < testArray.length; i++) {
			indice[i] = ao[i].id;
		}

		return indice;
	}

	/**
	 * Each polygon becomes its own region with area and population 1, and weightf is passed
	 * unchanged as the flow matrix. Its size must therefore match the number of shapes in the
	 * file.
	 */
	private static void flowmapVIS(float[][] weightf) throws IOException{

		Shape[] shapes = MapUtil.createPolygons(shapefilename);

    	// Convert shapes into areas
    	Area[] areas = new Area[shapes.length];
    	for (int i = 0; i < shapes.length; i++) {
    	    areas[i] = new Area(shapes[i]);
    	}

    	int size = areas.length;
    	float[] unitAreas = new float[size];
    	float[] unitPopulation = new float[size];
    	// Both columns hold the unit's own index, so each region is a single unit.
    	int[][] regionalization = new int[size][2]; // start with one unit per region

    	for (int index = 0; index < size; index++) {
    	    unitAreas[index] = 1;
    	    unitPopulation[index] = 1;
    	    regionalization[index][0] = index;
    	    regionalization[index][1] = index;
    	}
		ExpectationSI expectation = new ExpectationSI_RAW();
		expectation.setFlowData(weightf, unitPopulation);

		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);

    	FlowMap flowMap = new FlowMap(expectation, measure);
    	flowMap.setAreaPop(false, false);

    	flowMap.setData(areas, unitAreas, unitPopulation, weightf, regionalization, expectation, measure);

    	flowMap.setLineType(1);

    	JFrame frame = new JFrame("Map");
    	frame.getContentPane().add(flowMap);
    	frame.setSize(new Dimension(800, 800));
    	frame.setVisible(true);
	}

	/**
	 * With scale fixed at 5 and data2000 true, the metropolitan branch runs and n becomes 358. A
	 * branch that leaves n or flowfilename unset keeps the earlier values: n starts at 3075 and
	 * flowfilename at null.
	 */
	private static void run() throws IOException{

		boolean data2000 = true;

		int scale = 5;

		if(scale == 0){
			n = 49;
			shapefilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp.ctg";
			centroidfilename = "C:/_DATA/migration_census_2000/STATE/continental_cnty_state_centroid.csv";
			graphdistfilename = "C:/_DATA/migration_census_2000/STATE/graphdistance.csv";

			if(data2000){
				flowfilename = "C:/_DATA/migration_census_2000/STATE/census_migration_state_yhat.csv";
			}else{
				flowfilename = "C:/_DATA/migration_census_2009/STATE/census_migration_state_yhat.csv";
			}
		}else if(scale == 1){
			if(data2000){
				n = 3075;
				shapefilename = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp";
				flowfilename = "C:/_DATA/migration_census_2000/million_pop/equalpop/migration_millionequalpop_yhat.csv";
				contiguityfile = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp.ctg";
				centroidfilename = "C:/_DATA/migration_census_2000/census_county_centroid.csv";
				graphdistfilename = "C:/_DATA/migration_census_2000/cnty_graphdistance.csv";

			}else{
				n = 3109;
				shapefilename = "C:/_DATA/migration_census_2009/census2010_counties_projected_simplified100m.shp";
				flowfilename = "";
				contiguityfile = "";
				centroidfilename = "";
			}
		}else if(scale == 2){
			n = 100;
			shapefilename = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/cnty_redcaplus_100regs.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/cnty_redcaplus_100regs.shp.ctg";
			centroidfilename = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/redcaplus_100_centroid.csv";
			graphdistfilename = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/100regs_graphdistance.csv";

			if(data2000){
				flowfilename = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/100regs_flowmapdata_poisson_westeastbetween.csv";
			}else{
				flowfilename = "C:/_DATA/migration_census_2009/REDCAPLUS_100Region/100regs_flowmapdata_poisson_westeastbetween.csv";
			}

		}else if(scale == 3){

			if(data2000){
				n = 25;
				shapefilename = "C:/_DATA/migration_census_2000/REDCAPLUS_25Region/cnty_redcaplus_25regs.shp";
				flowfilename = "C:/_DATA/migration_census_2000/REDCAPLUS_25Region/migration_25regs_yhat.csv";
				contiguityfile = "C:/_DATA/migration_census_2000/REDCAPLUS_25Region/cnty_redcaplus_25regs.shp.ctg";
				centroidfilename = "C:/_DATA/migration_census_2000/REDCAPLUS_25Region/cnty_25regs_centroid.csv";
				graphdistfilename = "C:/_DATA/migration_census_2000/REDCAPLUS_25Region/25regs_graphdistance.csv";
			}

		}else if(scale == 4){
			shapefilename = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/continental_cnty_simplified.shp.ctg";
			centroidfilename = "C:/_DATA/migration_census_2000/census_county_centroid.csv";
			graphdistfilename = "C:/_DATA/migration_census_2000/cnty_graphdistance.csv";

			if(data2000){
				n = 3075;
				flowfilename = "C:/_DATA/migration_census_2000/cnty_yhat.csv";
			}

		}else if(scale == 5){
			shapefilename = "C:/_DATA/migration_census_2000/metropolitan/metro_cnty_2003.shp";
			contiguityfile = "C:/_DATA/migration_census_2000/metropolitan/metro_cnty_2003_5nearest_nei.ctg";

			if(data2000){
				n = 358;
				flowfilename = "C:/_DATA/migration_census_2000/metropolitan/migration_metro_cd_yhat.csv";
			}
		}

		// The matrices must be sized after n is chosen and before readdata writes into them.
		expectedFlow = new double[n][n];
		flow = new int[n][n];
		// Observed counts are read from column 2 and expected values from column 7.
		int expidx = 7;


		readdata(flowfilename, 2, expidx);

		formatVISdata(flow, expectedFlow);

		System.out.println("Done!");
	}

	/**
	 * Command-line arguments are ignored; all settings are fixed inside run.
	 */
	public static void main(String[] args) throws IOException {

		run();

	}

}
