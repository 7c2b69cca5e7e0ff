package edu.sc.geography.migrationflow;

import edu.psu.geovista.io.geog.ShapeFile;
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

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * All state is static and filled by run() in a fixed order: distances, which set n; then the flow
 * arrays; then the data; then neighbors and circles; then expected flows; then the generators.
 * Each step reads fields written by the step before it.
 */
public class migrationflowstat {

	/**
	 * This class mines migration flow patterns between groups of spatial units.
	 */
	    
    private static  int n=3075;	//number of counties in continental U.S.
	private static  int y=1;	//total count of years
   
	private static int[][] data;
	private static double[][][] expectedFlow;	//expected flow between each pair of counties in each year 
	private static int[][][] flow;               		//A Matrix to store flows
	private static int[] inflow;                		//An array to store total inflow counts
	private static int[] outflow;               		//An array to store total outflow counts
	private static int[] unitPop = null;
	private static int[] scanPop = null;

	/**
	 * Sized from y when the class loads, so y must already hold the year count at that point.
	 */
	private static int[] flowYear = new int[y];     //flow with different k years
	private static double[][] centroid;
	private static int[][] distance;

	private static double totalflow=0.0;     //all flows between all regions

	private static int[][] neighbors;

	private static ArrayList<Integer> searchCircles = new ArrayList<Integer>();

	private static int searchRadius = 100000;
	private static int numberofcircles=100;

	private static double[][] LGLR;

	private static int[] randomCount;
	private static WeightedRandomGenerator x;
	private static WeightedRandomGenerator oRandom;
	private static WeightedRandomGenerator dRandom;
	private static WeightedRandomGenerator yRandom;
	private static int[] weight;

	private static double[] randomLGLR;

	private static Random rand = new Random();

	private static int popThreshold = 500000;
    
	private static int scanunitCount;
	
	private static String flowfilename;
	private static String centroidfilename;
	private static String scanunitfilename;
	private static String scanunishapefilename;
	private static String contiguityfilename;
	private static int[] state;

	private static double measurethreshold=0.0;
	
	public static void testApacheReg(){
		ReadCSVFile csv = null;

		String filename = "C:/_DATA/migration_census_2000/gravity_model_data.csv";
		csv = new ReadCSVFile(filename, true);
		double[][] xArray = new double[csv.rowCount][csv.colCount-1];
		double[] yArray =  new double[csv.rowCount];

		double actsum=0.0;
		double expsum=0.0;
		for (int i = 0; i < csv.rowCount; i = i + 1){
			for(int j=0;j<csv.colCount-1;j++) {
				// Every input value must be positive, because the model is fitted on logarithms
				// and log(0) is negative infinity.
				xArray[i][j] = Math.log(Double.valueOf(csv.values[i][j]));
			}
			double temp = Double.valueOf(csv.values[i][csv.colCount-1]);
			yArray[i] = Math.log(temp);
			actsum+=temp;

		}
		csv.values=null;
		csv=null;	//release the memory acquired

		System.out.println("Regression Started!");

		OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
		ols.newSampleData(yArray, xArray);

		
		double[] expectedValue= new double[xArray.length];
		// coef[0] is the intercept, which OLSMultipleLinearRegression fits by default. coef[j]
		// pairs with column j−1 of xArray.
		double[] coef=ols.estimateRegressionParameters();
		for(int i=0;i<xArray.length;i++){
			expectedValue[i] = coef[0];
			for(int j=1;j<coef.length;j++){
				expectedValue[i]+=coef[j]*xArray[i][j-1];
			}
			// Predictions are transformed back from the log scale before summing.
			expectedValue[i]=Math.exp(expectedValue[i]);
			expsum+=expectedValue[i];

		}
		System.out.println("Sum of Y: ");
		System.out.println(actsum);
		System.out.println("Sum of Y-hat: ");
		System.out.println(expsum);

		// Rescaling makes the predictions add up to the observed total. For example, an observed
		// sum of 1000 and a predicted sum of 800 give a scale of 1.25.
		double scale = actsum/expsum;
		expsum=0.0;
		for(int i=0;i<xArray.length;i++){

			expectedValue[i]*=scale;
			expsum+=expectedValue[i];
		}
		System.out.println("Sum of Y-hat After scaling: ");
		System.out.println(expsum);

		System.out.println("Cooefficence:");
		for(int i=0;i<coef.length;i++){

			System.out.println(coef[i]);
		}
	}


	private static void readexpected(String expectedcsv,double[][][] tempExpectedFlow, int mdlidx){
	    ReadCSVFile csv = null;
	    csv = new ReadCSVFile(expectedcsv, true);

	    // An out-of-range model index returns without writing anything, leaving tempExpectedFlow
	    // unchanged.
	    if(mdlidx>=csv.colCount){
	    	SystemOutput.println("Incorrect model index!"+mdlidx);
	    	return;
	    }
		SystemOutput.println(csv.rowCount + " rows and " + csv.colCount
				+ " columns");
		for (int i = 0; i < csv.rowCount; i = i + 1) {

			int oid = Integer.valueOf(csv.values[i][0]);
			int did = Integer.valueOf(csv.values[i][1]);

			// Columns 0 and 1 are origin and destination ids and must be below the array's first
			// two sizes. Only time slot 0 is filled.
			tempExpectedFlow[oid][did][0]= Double.valueOf(csv.values[i][mdlidx]);
		}
	    csv.values=null;
	    csv=null;	//release the memory acquired
	}

	/**
	 *
	 * This function is designed to save analysis results stored in a 2d array into a csv file
	 *
	 * @param results results to be saved
	 * @param filename file path to be written
	 */
	protected static void saveResults(double[][] results, String filename){
		// results must have at least one row, because its column count comes from results[0].
		// Column headers run from 1 and row names from 0.
		String[] colnames = new String[results[0].length+1];
		String[] rownames = new String[results.length];

		colnames[0]="ID";
		for(int i=1;i<colnames.length;i++){
			colnames[i]=Integer.toString(i);
		}
		for(int i=0;i<rownames.length;i++){
			rownames[i]=Integer.toString(i);
		}

		ReadCSVFile.writeToCSV(colnames, rownames, results,filename);
	}

	private static void processData() {
		/*
		 * This function is designed to read the input data file, which is the migration records from/to
		 * different counties.
		 *
		 * */
	    ReadCSVFile csv = null;
	    csv = new ReadCSVFile(flowfilename, true);
		SystemOutput.println(csv.rowCount + " rows and " + csv.colCount
				+ " columns");
		data = new int[csv.rowCount][csv.colCount];
		for (int i = 0; i < csv.rowCount; i = i + 1) {
			for (int j = 0; j < csv.colCount; j++) {
				data[i][j] = Integer.valueOf(csv.values[i][j]);
			}
			
			// Input rows are origin id, destination id and count. Ids must be below n, and all
			// counts go into time slot 0.
			flow[data[i][0]][data[i][1]][0]=data[i][2];
			totalflow+=data[i][2];

		}
	    csv.values=null;
	    csv=null;	//release the memory acquired


		System.out.print("Total #flow is ");
		System.out.print(totalflow);
		System.out.print(".\n\n");
		//Set inflow and outflow

		for (int o = 0; o < flow.length; o++){
			for (int d = 0; d < flow[0].length; d++){
				for (int t = 0; t < flow[0][0].length; t++){
					outflow[o] += flow[o][d][t];
					inflow[d] += flow[o][d][t];
					flowYear[t] += flow[o][d][t];
				}
			}
		}

	}

	private static float[][] calLGLR_2d(int[][][] tempflowCounty, double[][][] tempExpectedFlow) throws IOException{
		/**
		 * This function calculates the measure (observed minus expected flow) of pair-wise scan units
		 * @param tempflowCounty is the original data matrix
		 * @param tempExpectedFlow is the expected flow matrix
		 *
		 * @return the calculated measures
		 *
		 */
		double temp = 0.0;
		int tempCount =0;
		float[][] measureResults = new float[scanunitCount][scanunitCount];

		System.out.println("======================================");
		System.out.println("Distance, OID, DID, Flow, ExpectedFlow, Measure");

		// This overrides the field's starting value of 0.0 on every call. Only measures above 0.5
		// are written; all others stay 0.
		measurethreshold=0.5;

		// oc and dc are positions in searchCircles and index measureResults, so searchCircles must
		// not have more than scanunitCount entries.
		for (int oc = 0; oc < searchCircles.size(); oc++) {
			int curOCircle = searchCircles.get(oc);

			for (int dc = 0; dc < searchCircles.size(); dc++) {
				
				int curDCircle = searchCircles.get(dc);

				// Pairs that share a center are skipped, so the diagonal of measureResults stays
				// 0.
				if (curOCircle != curDCircle) {	//have different neighbors

					double curFlow = 0.0;
					double curExpFlow = 0.0;
					double curNetFlow = 0.0;
					double curNetExpFlow = 0.0;

					for (int oNei=0;oNei<neighbors[curOCircle].length;oNei++){
						int curONeighbor = neighbors[curOCircle][oNei];
						for (int dNei=0;dNei<neighbors[curDCircle].length;dNei++){
							int curDNeighbor = neighbors[curDCircle][dNei];

							//Accumulate the counts
							curFlow+=tempflowCounty[curONeighbor][curDNeighbor][0];
							curExpFlow+=tempExpectedFlow[curONeighbor][curDNeighbor][0];
							curNetFlow+=tempflowCounty[curONeighbor][curDNeighbor][0]-tempflowCounty[curDNeighbor][curONeighbor][0];
							curNetExpFlow+=tempExpectedFlow[curONeighbor][curDNeighbor][0]-tempExpectedFlow[curDNeighbor][curONeighbor][0];
						}
					}


					// Initialize with Flow-pattern Mining method
					temp = 0.0;

					// The measure is the observed flow minus the expected flow, summed over all
					// neighbor pairs of the two circles. It is taken only when the observed flow
					// is positive and above the expected flow. For example, 12 observed against
					// 10.7 expected gives 1.3.
					if(curFlow>0 && curFlow>curExpFlow) {
						temp = curFlow-curExpFlow;

						if(temp>measurethreshold) {
							measureResults[oc][dc]=(float)temp;
						}
						if (Double.isInfinite(temp)) {
							System.out.print("Error, ");
							System.out.print(curFlow);
							System.out.print(", ");
							System.out.println(curExpFlow);
						}
					}

					if(temp>measurethreshold) {
						measureResults[oc][dc]=(float)temp;
					}

					// Write out data and measure
					System.out.print(distance[curOCircle][curDCircle]);
					System.out.print(", ");
					System.out.print(oc);
					System.out.print(", ");
					System.out.print(dc);
					System.out.print(", ");
					System.out.print(curFlow);
					System.out.print(", ");
					System.out.print(curExpFlow);
					System.out.print(", ");
					System.out.println(temp);
					// This counts every pair of distinct circles, whatever its measure.
					tempCount++; 
				}
			}
		}
		System.out.println("#LGLR > 0: ");
		System.out.println(tempCount);
		System.out.println("\n");
		return measureResults;
	}

	private static void calLGLRforRandomData(int[][][] tempflowCounty, double[][][] tempExpectedFlow){
		/**
		 * This function is called to calculate LGLR for multiple replications (randomization) and record max LGLR
		 * within different windows.
		 * @param tempflowCounty is the flow data after randomization
		 * @param tempExpectedFlow is the expected flow
		 *
		 *
		 * */
		double temp = 0.0;

		double curFlow, curExpFlow;

		double  tempMax[];

		double tempMaxExpFlow = 0.0;
		int tempMaxFlow = 0;

		int tempMaxOC=0;
		int tempMaxDC=0;
		int tempMaxT=0;

		// These are distance bands in multiples of searchRadius. tempMax[k] keeps the largest
		// statistic among pairs whose centers are farther apart than tempK[k]·searchRadius; for
		// k=0 that is more than 200000. Both arrays must keep the same length, which matches the
		// 17 header columns printed in geneRandomData.
		double[] tempK = {2,3,4,5,6,7,8,9,10,12,14,16,18,20,25,30,35};

		tempMax = new double[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

		for (int oc = 0; oc < searchCircles.size(); oc++) {
			int curOCircle = searchCircles.get(oc);

			for (int dc = 0; dc < searchCircles.size(); dc++) {
				int curDCircle = searchCircles.get(dc);

				if (curOCircle != curDCircle) {	//have different neighbors

					for (int t = 0; t <y; t++) {  // y (number of years) is equal to 1 here

						curFlow = 0.0;
						curExpFlow = 0.0;

						//Retrieve data from neighbors
						for (int oNei=0;oNei<neighbors[curOCircle].length;oNei++){
							int curONeighbor = neighbors[curOCircle][oNei];
							for (int dNei=0;dNei<neighbors[curDCircle].length;dNei++){
								int curDNeighbor = neighbors[curDCircle][dNei];

								for (int k = 0; k<3 && t+k<y; k++) { //"3" is the time window size
									curFlow+=tempflowCounty[curONeighbor][curDNeighbor][t+k];
									curExpFlow+=tempExpectedFlow[curONeighbor][curDNeighbor][t+k];
								}
							}
						}

						// Conduct log-likelihood ratio test
						temp = curFlow*(Math.log(curFlow)-Math.log(curExpFlow))+(totalflow-curFlow)*(Math.log(totalflow-curFlow)-Math.log(totalflow-curExpFlow)); 

						if (Double.isInfinite(temp)) {
							System.out.println(curFlow);
							System.out.println(curExpFlow);
							System.out.println("Error");
						}


						for (int k = 0; k < tempMax.length; k++) {
							if((distance[curOCircle][curDCircle]>tempK[k]*searchRadius) && (temp>tempMax[k])){  // Current measure is the maximum beyond this distance

								tempMax[k] = temp;

								tempMaxFlow = (int) curFlow;
								tempMaxExpFlow = curExpFlow;
								tempMaxOC=curOCircle;
								tempMaxDC=curDCircle;
								tempMaxT=t;
							}

						}


					}
				}
			}
		}
			
		for (int k = 0; k < tempMax.length-1; k++) {
			System.out.print(tempMax[k]);
			System.out.print(", ");
		}
		System.out.println(tempMax[tempMax.length-1]);

	}

	private static void calDistance() {
		/*
		 * This function is designed to calculate the distance between pairs of regions using
		 * the geometric centers of regions.
		 * */
	    ReadCSVFile csv = null;
	    csv = new ReadCSVFile(centroidfilename, true);
	    // n is reset from the row count here, and the later flow arrays depend on it.
	    n=csv.rowCount;
	    centroid = new double[csv.rowCount][csv.colCount];
	    for (int i = 0; i < csv.colCount; i++) {	//need the transpose of csv matrix
	        for (int j = 0; j < csv.rowCount; j++) {
	        	centroid[j][i]=Double.valueOf(csv.values[j][i]);
	        }
	    }
	    csv.values=null;
	    csv=null;	//release the memory acquired
	    System.out.println(centroid[0][0]);
	    System.out.println(centroid[0][1]);
        distance = new int[centroid.length][centroid.length];
        double temp = 0.0;
        for (int i = 0; i < centroid.length; i++) {
            for (int j = i+1; j < centroid.length; j++) {
                // Euclidean distance between centroid columns 0 and 1, truncated to int. Its units
                // are those of the centroid coordinates, which searchRadius is compared against.
                // The diagonal stays 0.
                temp = Math.sqrt((centroid[i][0]-centroid[j][0])*(centroid[i][0]-centroid[j][0])+(centroid[i][1]-centroid[j][1])*(centroid[i][1]-centroid[j][1]));
                distance[i][j] = (int)temp;
                distance[j][i] = (int)temp;
            }
        }
	}

	private static void readgraphdistancefile(String graphdistfilename) {
		/*
		 * This function is designed to read the input graph distance matrix.
		 *
		 * */
	    ReadCSVFile csv = null;
	    csv = new ReadCSVFile(graphdistfilename, true);

	    // The file must be square. n follows its row count.
	    n=csv.rowCount;
	    distance = new int[csv.rowCount][csv.colCount];
		int temp=0;

		for (int i = 0; i < csv.rowCount; i = i + 1) {
			for (int j = 0; j < csv.colCount; j++) {
			    distance[i][j]=Integer.valueOf(csv.values[i][j]);

			}
		}
	    csv.values=null;
	    csv=null;	//release the memory acquired

	}

	private static void geneStateCircles() {

		/*
		 * This function is designed to generate a set of search circles using states.
		 * */
		
	    searchCircles.clear();

		// The representative of group i is the first unit, in file order, whose state value equals
		// i. A group with no units adds no circle, so the list can be shorter than scanunitCount.
		// The list is ordered by group id.
		for(int i=0;i<scanunitCount;i++){
			for(int j=0;j<state.length;j++){
				if(state[j]==i) {
					searchCircles.add(j);
					break;
				}
			}

		}


		System.out.println("info of search circles");
	    System.out.println(searchCircles.size());    	

	    for(int i=0;i<searchCircles.size();i++){
	    	System.out.print(searchCircles.get(i));
	    	System.out.print(", ");
	    }

	    System.out.print("\n\n");

	}

	private static void geneCircles() {

		/*
		 * This function is designed to generate a set of temporal-spatial search circles.
		 *
		 * */
		
	    searchCircles.clear();	    

	    int tempFailed=0;

	    
	    // Rejection sampling: a drawn unit becomes a center only if it is at least searchRadius
	    // from every center already chosen. A repeated draw is always rejected, because its
	    // distance to itself is 0. The loop has no limit, so it never ends if numberofcircles
	    // centers that far apart cannot be found. oRandom must be built before this is called.
	    while(searchCircles.size()<numberofcircles){
	    	int tempR = oRandom.getNext();
	    	
	    	boolean bAdd = true;//Becomes false once distance to another existed center is less than search radius

	    	for (int p = 0; p < searchCircles.size(); p++) {
				int temp_value = (int) searchCircles.get(p);
				if (distance[tempR][temp_value] < searchRadius) {
					bAdd = false;
				}
	    	}

    		if(bAdd){	//Add points with no close neighbors
    			searchCircles.add(tempR);
    		}
	    	

	    }
	    

	    System.out.println("info of search circles");
	    System.out.println(searchCircles.size());    	

	    for(int i=0;i<searchCircles.size();i++){
	    	System.out.print(searchCircles.get(i));
	    	System.out.print(", ");
	    }

	    System.out.print("\n\n");

	}

    private static int[][] getneighorsSTATE(int numUnit){
    	/**
    	 * The main function for defining the neighbors in state level.
    	 *
    	 * @param numUnit is the total number of spatial units
    	 *
    	 * @return a 2-d array which stores the spatial unit id in a state
    	 */

		int[][] nei=new int[numUnit][];


	    ReadCSVFile csv = null;

		csv = new ReadCSVFile(scanunitfilename, true);
	    

	    state = new int[csv.rowCount];	    
	    for(int i=0;i<csv.rowCount;i++){
			// Column index 4 holds the group id of each unit. The file must have at least numUnit
			// rows.
			state[i]=Integer.valueOf(csv.values[i][4]);	//State information at column 5
	    }

	    csv.values=null;
	    csv=null;	//release the memory acquired

		
		//Count the cnty in each state
		ArrayList[] countystate = new ArrayList[scanunitCount];

		for(int i=0;i<countystate.length;i++) {
			countystate[i] = new ArrayList();
		}

		for(int i=0;i<state.length;i++){
			// State values must lie in [0, scanunitCount). Values outside that range are reported
			// and left out of every group list.
			if(state[i]<scanunitCount) {
				countystate[state[i]].add(i);
			}
			else{
				System.out.println("Error!!");
				System.out.println("More than #scanunitCount found in data!!");
			}
		}

		int k=0;
		for(int i=0;i<numUnit;i++){

			// The neighbors of a unit are every unit with the same state value, including the unit
			// itself, in file order. All units in one state therefore get lists with the same
			// content.
			nei[i] = new int[countystate[state[i]].size()];

			for(int p=0;p<countystate[state[i]].size();p++){

				nei[i][p] = (int) countystate[state[i]].get(p);
			}


		}
    	
		return nei;
    }
    
    private static int[][] getneighors(int[][] d, double s){
		//the function to create neighbor cnty list for each cnty by calculating county population
		/*
			d is the distance matrix
			s is the filter distance
		*/
		int[][] nei=new int[d.length][];

		int[] tempD=new  int[d.length];

		int tempSum=0;
		
		String filename = "C:/_DATA/migration_census_2000/census_county_pop_state.csv";		
	    ReadCSVFile csv = null;
	    csv = new ReadCSVFile(filename, true);

	    int pop[] = new int[csv.rowCount];
	    for(int i=0;i<csv.rowCount;i++){
	    	pop[i]=Integer.valueOf(csv.values[i][3]);	//Population information at column 4
	    }
	    csv.values=null;
	    csv=null;	//release the memory acquired


		ArrayList<Integer> tempList = new ArrayList<Integer>();

		int k=0;
		for(int i=0;i<d.length;i++){
			tempList.clear();
			for(int j=0;j<d[i].length;j++) {
				tempD[j]=d[i][j];
			}
			// Unit ids in the order Arrays.sort puts their ArrayOrder entries. This ordering comes
			// from ArrayOrder's comparison.
			int tempIndex[] = arrayIndices(tempD);

			tempSum=0;

			// Take the nearest units until their population reaches the threshold
			for(int j=0;tempSum<popThreshold && j<d[i].length;j++){
				k=tempIndex[j];
				tempSum+=pop[k];
				
				tempList.add(k);
			}				

			nei[i] = new int[tempList.size()];

			for(int p=0;p<tempList.size();p++){

				nei[i][p] = tempList.get(p);
			}


		}
    	
    	return nei;
    }

	private static void printNeighbors(int[][] dis, int[][] nei){
		/**
		 * The function prints out a matrix for  neighboring relationship. Each row contains a spatial unit
		 * and all its neighbors.
		 *
		 * @param dis distance matrix
		 * @param nei neighbor matrix
		 *
		 *
		 */

		System.out.println("=========================================");
		System.out.println("          Info of Neighbors");
		System.out.println("=========================================");

		System.out.println("id, distance");

		int tempn = 0;

		for(int i=0;i<nei.length;i++){



			System.out.print(i);
			System.out.print(", ");

			System.out.print(", [");
			

			for(int j=0;j<nei[i].length;j++){
				System.out.print(nei[i][j]);
				System.out.print(",");

			}
			System.out.println("], ");
				

		}
		

	}
    
    private static int[] arrayIndices(int[] testArray) {
		ArrayOrder ao[] = new ArrayOrder[testArray.length];
		for (int i = 0; i < testArray.length; i++) {
			ao[i] = new ArrayOrder(i, testArray[i]);
		}
		Arrays.sort(ao);
		int indice[] = new int[ao.length];

		for (int i = 0; i < testArray.length; i++) {
			indice[i] = ao[i].id;
		}
		return indice;
    }
    
    private static void geneRandomData(){
		/*
			Randomizes the flow data by swapping destinations and then years between
			pairs of flows, keeping the row and column sums.
		*/

		int k;
		int rep;

		int repTime = 99;
		int oa, ob, da, db, ya, yb;


		// The cast binds before the division, so totalflow is truncated to int and then divided by
		// 10. For example, 50,000 total moves give 5,000 swaps per pass.
		int switchCount=(int)totalflow/10;

		randomLGLR = new double[repTime];

	    System.out.println("======================================");
	    System.out.println("2R,3R,4R,5R,6R,7R,8R,9R,10R,12R,14R,16R,18R,20R,25R,30R,35R");


		// flow is changed in place and never restored, so each replication starts from the
		// previous replication's shuffled table and the observed counts are lost. Each replication
		// also draws a new set of circles.
		for(rep=0;rep<repTime;rep++){
			
			//Calculate LGLR with different search circles

			geneCircles();

			//Randomization begins here

			k=0;		

			//Swap the destinations
			
			while(k<switchCount){				
				oa = oRandom.getNext();
				ob = oRandom.getNext();

				da = dRandom.getNext();
				db = dRandom.getNext();

				ya = yRandom.getNext();
				yb = yRandom.getNext();				
				
				// A swap happens only when both source cells are positive, so no count goes below
				// zero. Failed draws are retried, so the loop runs until switchCount swaps succeed
				// and does not end if no positive cell is ever drawn.
				if((flow[oa][da][ya]>0)&&(flow[ob][db][yb]>0)){
					//Exchange destinations

					flow[oa][db][ya]++;
					flow[ob][da][yb]++;

					flow[oa][da][ya]--;
					flow[ob][db][yb]--;
					k++;						
				}			
			}			
			
			//Swap the years

			k=0;			
			while(k<switchCount){	
				
				oa = oRandom.getNext();
				ob = oRandom.getNext();

				da = dRandom.getNext();
				db = dRandom.getNext();

				ya = yRandom.getNext();
				yb = yRandom.getNext();				
				
				if((flow[oa][da][ya]>0)&&(flow[ob][db][yb]>0)){
					//Exchange years

					flow[oa][da][yb]++;
					flow[ob][db][ya]++;

					flow[oa][da][ya]--;
					flow[ob][db][yb]--;
					k++;					
				}			
			}

			calLGLRforRandomData(flow,expectedFlow);
		}

	    System.out.println("======================================");
		
	}

	private static void testRandomData(int[][][] tempflowCounty, double[][][] tempExpectedFlow){

		double temp, mean, variance, stddev, max, min, size;
		temp=0;
		mean=0;
		max=0;
		min=10000000;
		variance=0;
		// size is the number of cells, and mean and variance divide by it, so the variance is the
		// population form.
		size = tempExpectedFlow.length*tempExpectedFlow[0].length*tempExpectedFlow[0][0].length;
		
	    System.out.println("======================================");		

		for (int i = 0; i < tempExpectedFlow.length; i++) {  //rows
			for (int j = 0; j < tempExpectedFlow[0].length; j++) {  //columns
				for (int t = 0; t < tempExpectedFlow[0][0].length; t++) {  // time					
					double residual = tempflowCounty[i][j][t]-tempExpectedFlow[i][j][t];
					temp += residual;
					
					if(residual>max) max=residual;
					if(residual<min) min=residual;					
					
				}
			}
		}

		mean = temp/size;

		temp=0;

		for (int i = 0; i < tempExpectedFlow.length; i++) {  //rows
			for (int j = 0; j < tempExpectedFlow[0].length; j++) {  //columns
				for (int t = 0; t < tempExpectedFlow[0][0].length; t++) {  // time					

					temp += (tempflowCounty[i][j][t]-tempExpectedFlow[i][j][t]-mean)*(tempflowCounty[i][j][t]-tempExpectedFlow[i][j][t]-mean);
					
				}	
			}
		}		

		variance = temp/size;

		stddev = Math.sqrt(variance);


		System.out.print("Mean is ");
		System.out.println(mean);

		System.out.print("Variance is ");
		System.out.println(variance);

		System.out.print("Standard deviation is ");
		System.out.println(stddev);

		System.out.print("Maximum is ");
		System.out.println(max);

		System.out.print("Minimum is ");
		System.out.println(min);

	    System.out.println("======================================");


	}
    
    private static void verifyExpectation(double[][][] tempExpectedFlow){
		
		double tempTotalExpFlow = 0.0;
		
		for (int i = 0; i < tempExpectedFlow.length; i++) {  //rows
			for (int j = 0; j < tempExpectedFlow[0].length; j++) {  //columns
				for (int t = 0; t < tempExpectedFlow[0][0].length; t++) {  // time					
					// This total is printed next to totalflow so the two can be compared. A
					// rescaled model should give matching sums.
					tempTotalExpFlow+=tempExpectedFlow[i][j][t];
				}	
			}		
		}
										
	    
	    System.out.println("======================================");
	    System.out.println("   Verification of Expectation Data");
	    System.out.println("======================================");

	    System.out.print("Total Actual Flow Amount is ");
	    System.out.println(totalflow);

	    System.out.print("Total Expected Flow Amount is ");
	    System.out.println(tempTotalExpFlow);

	    System.out.println("  ");

	    System.out.println("======================================");
	
	}

	private static void flowmapVIS(float[][] weightf) throws IOException {


        Shape[] shapes;
        ShapeFile SF = new ShapeFile(scanunishapefilename);
        shapes = MapUtil.createPolygons(scanunishapefilename);

        Area[] areas = new Area[shapes.length];
        for (int i = 0; i < shapes.length; i++) {
            areas[i] = new Area(shapes[i]);
        }
        int size = areas.length;
        float[] unitAreas = new float[size];

        float[] unitPopulation = new float[size];
        int[][] regionalization = new int[size][2];

        for (int index = 0; index < size; index++) {
        	// Every unit gets an area and population of 1, and each unit is its own region.
        	// weightf must be square, with one row per shape.
        	unitAreas[index] = (float) 1;
        	unitPopulation[index]=(float) 1;
            regionalization[index][0] = index;
            regionalization[index][1] = index;
        }

		ExpectationSI expectation = new ExpectationSI_RAW();
		expectation.setFlowData(weightf, unitPopulation);
		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);

        FlowMap flowMap = new FlowMap(expectation,measure);
        flowMap.setAreaPop(false, false);
        flowMap.setData(areas, unitAreas, unitPopulation, weightf, regionalization, expectation,measure);
        flowMap.setLineType(1);

        JFrame frame = new JFrame("Map");
        frame.getContentPane().add(flowMap);

        frame.setSize(new Dimension(800, 800));
        frame.setVisible(true);
		
	}
	
    private static void run() throws IOException {
        
        /*
        Parameter Setting
        int irsORcensus=0 , irsData
        int irsORcensus=1 , censusData
        int irsORcensus=2, censusAggregated data
        int irsORcensus=3, census redcap 100 regionalized data
        int irsORcensus=4, census state data

        int scanunit=0	Using a fixed distance to get neighbors as scan units
        int scanunit=1	Using states as scan units
        int scanunit=2	Using redcap as scan units
        int scanunit=3	Using states as scan units with state data
        */
        int irsORcensus=4;
        int scanunit=3;

		boolean graphdist=false;	//Use shortest path as a distance for the neighbor calculation
		boolean readpredicted=true;	//Tag to indicate whether load predicted values


        if(irsORcensus==0){
    		flowfilename="C:/_DATA/migration89_08/COUNTY Migration/clean/test/inflow_true_continental_id_allyear.csv";
    		centroidfilename="C:/_DATA/migration89_08/COUNTY Migration/clean/test/county_centroid_continental_id.csv";
        }
        else if(irsORcensus==1){
            //Census Data
    		flowfilename="C:/_DATA/migration_census_2000/census_county_migration_format.csv";
    		centroidfilename="C:/_DATA/migration_census_2000/census_county_centroid.csv";
        }
        else if(irsORcensus==2){
            //Census Agrregated data
    		flowfilename="C:/_DATA/migration_census_2000/Aggregation/census_county_migration_aggregation.csv";
    		centroidfilename="C:/_DATA/migration_census_2000/Aggregation/cnty_aggr_min_100k_centroid.csv";
        }
        else if(irsORcensus==3){
            //Census redcap 100 regionalized data
    		flowfilename="C:/_DATA/migration_census_2000/REDCAPLUS_100Region/census_migration_100regs.csv";
    		centroidfilename="C:/_DATA/migration_census_2000/REDCAPLUS_100Region/redcaplus_100_centroid.csv";
        }
        else if(irsORcensus==4){
            //Census state data
    		flowfilename="C:/_DATA/migration_census_2000/STATE/census_migration_state.csv";
    		centroidfilename="C:/_DATA/migration_census_2000/STATE/continental_cnty_state_centroid.csv";
        }

        //distance matrix
        if(graphdist){
        	//use shortes graph path distance as neighborhood

        	readgraphdistancefile("C:/_DATA/migration_census_2000/STATE/graphdistance.csv");
        }
        else{
        	calDistance();
        }
        
        // These arrays are sized by n, so they must be allocated after calDistance or
        // readgraphdistancefile, which reset n to the row count of the file they read. Allocating
        // them earlier would use the field's starting value of 3075.
        expectedFlow = new double[n][n][y];
        flow = new int[n][n][y];
        inflow = new int[n];
        outflow = new int[n];

        processData();
        
        if(scanunit==0){
        	numberofcircles=200;
        	neighbors = getneighors(distance,searchRadius);
        	geneCircles();
        }
        else if(scanunit==1){
        	scanunitCount=49;	//number of states in the continental U.S.
        	
        	if(irsORcensus==0){
        		//IRS
        		scanunitfilename="C:/_DATA/migration89_08/COUNTY Migration/clean/test/US_census_pop_2011_county_id_state.csv";

        	}
        	else if(irsORcensus==1){
            	//Census Data
    			scanunitfilename="C:/_DATA/migration_census_2000/census_county_pop_state.csv";

            	}
        	else if(irsORcensus==2){
	            //Census Agrregated data
    			scanunitfilename="C:/_DATA/migration_census_2000/Aggregation/cnty_aggr_min_100k_stateid.csv";
            }

        	
            neighbors = getneighorsSTATE(n);
        	geneStateCircles();
        }
        else if(scanunit==2){
        	//Use redcap 100units as the spatial units

        	scanunitCount=100;	//number of redcap regions
        	
        	if(irsORcensus==1){
	            //Census Data
    			scanunitfilename="C:/_DATA/migration_census_2000/REDCAPLUS_100Region/100reg_regid.csv";
                scanunishapefilename = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/cnty_redcaplus_100regs.shp";
            }
        	else if(irsORcensus==3){

            	scanunishapefilename="C:/_DATA/migration_census_2000/REDCAPLUS_100Region/cnty_redcaplus_100regs.shp";
            	scanunitfilename="C:/_DATA/migration_census_2000/REDCAPLUS_100Region/100reg_tempid.csv";
            	contiguityfilename="C:/_DATA/migration_census_2000/REDCAPLUS_100Region/cnty_redcaplus_100regs.shp.ctg";

            	String popfilename="C:/_DATA/migration_census_2000/REDCAPLUS_100Region/census_migration_100regs_pop.csv";

		        ReadCSVFile csv = null;
		        csv = new ReadCSVFile(popfilename, true);
			    unitPop=new int[csv.rowCount];	//used for a rates spatial scan
			    // The population file must have exactly n rows. Otherwise run returns before
			    // neighbors or circles are built.
			    if(csv.rowCount!=n){
			    	System.out.println("Incorrect count in pop file!");
			    	return;
			    }
			    for(int i=0;i<csv.rowCount;i++){
			    	unitPop[i]=Integer.valueOf(csv.values[i][0]);	//Population information at column 1
			    }
		    
			    csv.values=null;
			    csv=null;	//release the memory acquired

            }

            neighbors = getneighorsSTATE(n);
        	geneStateCircles();
        }
        else if(scanunit==3){
        	//Use states as the spatial units

        	scanunitCount=49;	//number of states in the continental U.S.
        	
        	if(irsORcensus==1){
    			System.out.println("Incorrect para in scanunit or irsORcensus!");
                return;
            }
        	else if(irsORcensus==4){

            	scanunishapefilename="C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp";
            	scanunitfilename="C:/_DATA/migration_census_2000/STATE/STATE_tempid.csv";
            	contiguityfilename="C:/_DATA/migration_census_2000/STATE/continental_cnty_state.shp.ctg";

            	String popfilename="C:/_DATA/migration_census_2000/STATE/census_migration_state_pop2000.csv";

		        ReadCSVFile csv = null;
		        csv = new ReadCSVFile(popfilename, true);
			    unitPop=new int[csv.rowCount];	//used for a rates spatial scan
			    if(csv.rowCount!=n){
			    	System.out.println("Incorrect count in pop file!");
			    	return;
			    }
			    for(int i=0;i<csv.rowCount;i++){
			    	unitPop[i]=Integer.valueOf(csv.values[i][0]);	//Population information at column 1
			    }

			    csv.values=null;
			    csv=null;	//release the memory acquired
			}
			
            neighbors = getneighorsSTATE(n);
        	geneStateCircles();
        }
		// Column 7 of the predicted file is used as the expected flow. If the file has fewer
		// columns, readexpected prints a message and leaves expectedFlow at zero.
		if(readpredicted){
			String expectedcsv = "C:/_DATA/migration_census_2000/STATE/census_migration_state_predicted.csv";
			readexpected(expectedcsv,expectedFlow,7);
		}
        // The weights come from the totals filled by processData, so these generators must be
        // built after it runs.
        oRandom = new WeightedRandomGenerator(inflow);
        dRandom = new WeightedRandomGenerator(outflow);
        yRandom = new WeightedRandomGenerator(flowYear);
        
		calLGLR_2d(flow,expectedFlow);

		System.out.println("Done!");


    }
    
    public static void main(String[] args) throws IOException {

       run();
    }
}
