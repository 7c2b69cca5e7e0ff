/*
 * Reads unit populations, then observed and expected origin–destination flows from CSV files, and
 * scores flows between groups of units ("circles"). The code shares static arrays, so the order of
 * calls matters: run fills unitPop, allocates flow and expFlow before processFlowData writes into
 * them, and builds circles with geneCircles before calLGLR reads them. For each ordered pair of
 * distinct circles, calLGLR sums the member flows, scores pairs whose observed flow exceeds the
 * expected flow, and prints every pair. It keeps scores above a threshold in a matrix that
 * flowmapVIS draws as a flow map in a Swing window.
 */
package edu.sc.geography.migrationflow;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.migrationflow.flowscan.FlowLikelihood;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.util.SystemOutput;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Area;
import java.io.IOException;

import javax.swing.JFrame;

public class FlowStat {
	//input 
	private static String scanunitfilename;	
	/**
	 * Shapefile read by flowmapVIS; run sets it only when scanunit is 2.
	 */
	private static String scanunishapefilename;
	/**
	 * Summed by processFlowData and never reset, so a second call would add onto the first total.
	 */
	private static int totalFlow = 0;
	/**
	 * Indexed [origin][destination]; allocated n by n in run before the flow file is read.
	 */
	private static double[][] expFlow;
	private static int[][] flow;
	private static int[] unitPop;
	
	/**
	 * One row per unit, each holding the indices of the circles that contain that unit.
	 */
	private static int[][] unitCircleIdx;
	/**
	 * One array of member unit indices per circle, the inverse of unitCircleIdx.
	 */
	private static int[][] circles;

	//Display a map
	private static void flowmapVIS(float[][] weightf) throws IOException{
		// Polygon i is drawn for matrix index i, so the shapefile order must match the unit ids in
		// the flow file.
		Shape[] shapes = MapUtil.createPolygons(scanunishapefilename);
		Area[] areas = new Area[shapes.length];
		for(int i=0;i<shapes.length;i++){
			areas[i]=new Area(shapes[i]);
		}
		
		int size = areas.length;
		float[] unitAreas = new float[size];
		float[] unitPopulation = new float[size];
	    
	    // Setting every area and population to 1 stops the map from weighting units by size.
	    for(int a=0; a<size; ++a){
				unitAreas[a]=1;
				unitPopulation[a]=1;
			}
	    
	    // each unit forms its own region
	    int[][] regionalization = new int[size][2];
	    for(int i = 0; i< size; i++){
	    	regionalization[i][0] = i;
	    	regionalization[i][1] = i;
	    }
	    
		//Initial spatial interaction data
		
		ExpectationSI expectation = new ExpectationSI_RAW();
		expectation.setFlowData(weightf, unitPopulation);
		
		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);
		
		FlowMap flowmap = new FlowMap(expectation,measure);
		flowmap.setAreaPop(false, false);
		flowmap.setData(areas, unitAreas, unitPopulation, weightf, regionalization, expectation, measure);
		flowmap.setLineType(1);
		
		JFrame frame = new JFrame("Map");
		frame.getContentPane().add(flowmap);
		frame.setSize(new Dimension(800,800));
		frame.setVisible(true);
		
	}
	
	private static void processFlowData(String flowfilename){
		//Read in flows
		ReadCSVFile csv = null;
		csv = (new ReadCSVFile((flowfilename), true));
		SystemOutput.println(csv.rowCount+" rows and "+csv.colCount+" columns");
		
		for(int i=0;i<csv.rowCount;i++){
			//o->d flow
			int oid = Integer.valueOf(csv.values[i][0]);
			int did = Integer.valueOf(csv.values[i][1]);
			int obs = Integer.valueOf(csv.values[i][2]);
			double exp = Double.valueOf(csv.values[i][3]);		
			flow[oid][did] = obs;
			expFlow[oid][did]=exp;
			totalFlow+=obs;
		}
		csv.values = null;
		csv = null;
		System.out.print("Total #flow is ");
		System.out.print(totalFlow);
		System.out.print(".\n\n");
	
	}
	
	private static void geneCircles(String unitCircleIdxFilename, int numCircles){
		circles = new int[numCircles][];
		int[] temp = new int[numCircles];	
		// Without a circle file, unit i is the only member of circle i.
		if(unitCircleIdxFilename == null){
			// without a circle file, each unit is a circle of its own
			unitCircleIdx = new int[numCircles][1];			
			for(int i=0;i<unitCircleIdx.length;i++){
				unitCircleIdx[i][0]=i;
			}
			
			for(int i=0;i<circles.length;i++){
				circles[i] = new int[1];
				circles[i][0] = i;
			}


			return;
		}
		
		//Read in circle data
		ReadCSVFile csv = null;
		csv = (new ReadCSVFile((unitCircleIdxFilename), true));
		unitCircleIdx = new int[csv.rowCount][csv.colCount];
		for(int i=0;i<csv.rowCount;i++){
			for(int j=0;j<csv.colCount;j++){
				unitCircleIdx[i][j] = Integer.valueOf(csv.values[i][j]);
				// Counts how many units each circle holds, which sizes the arrays allocated below.
				temp[unitCircleIdx[i][j]]++;
			}
		}
		//Released resources
		csv.values = null;
		csv = null;
		
		for(int i=0;i<numCircles;i++){
			circles[i] = new int[temp[i]];
		}
		// The counts are reset and reused as fill positions; for example, if units 0 and 1 both
		// list circle 2, circles[2] becomes {0, 1}.
		temp = new int[numCircles];
		for(int i=0;i<unitCircleIdx.length;i++){
			for(int j=0;j<unitCircleIdx[0].length;j++){
				int tidx = unitCircleIdx[i][j];
				circles[tidx][temp[tidx]] = i;
				temp[tidx]++;
			}
		}
				
	}
	
	private static float[][] calLGLR(int[][] tFlow, double[][] tExpFlow, double tTotalFlow, int[] tPop,  double tTotalPop) throws IOException{

		int tempCount = 0;
		float[][] measureResults = new float[circles.length][circles.length];
		System.out.println("======================================");
		System.out.println("Distance, OID, DID, Flow, ExpectedFlow, Measure");
		double measurethreshold = 100000;
	    for(int oc=0;oc<circles.length;oc++){
	    	int[] curOCircle = circles[oc];
		    for(int dc=0;dc<circles.length;dc++){
		    	int[] curDCircle = circles[dc];
		    	// Compares array references, so only a circle paired with itself is skipped.
		    	if(curOCircle!=curDCircle){
		    		double curFlow = 0;	
		    		double curExpFlow =0;
		    		double curNetFlow =0;
		    		double curNetExpFlow =0;
		    		double curOPop =0;
		    		double curDPop =0;

					for(int oNei=0;oNei<curOCircle.length;oNei++){
						int curONeighbor = curOCircle[oNei];
						curOPop+=tPop[curONeighbor];
						for(int dNei=0;dNei<curDCircle.length;dNei++){
							int curDNeighbor = curDCircle[dNei];
							// Sums every origin-member to destination-member cell; for origin
							// {0,1} and destination {2}, curFlow = flow[0][2] + flow[1][2].
							curFlow +=tFlow[curONeighbor][curDNeighbor];
							curExpFlow+=tExpFlow[curONeighbor][curDNeighbor];
							curDPop+=tPop[curDNeighbor];
							curNetFlow += tFlow[curONeighbor][curDNeighbor]-tFlow[curDNeighbor][curONeighbor];
							curNetExpFlow +=tExpFlow[curONeighbor][curDNeighbor]-tExpFlow[curDNeighbor][curONeighbor];
						}
					}
			    	
					double temp = 0;
					// Pairs with no flow, or with flow no greater than expected, keep a score of
					// 0.
					if(curFlow >0 && curFlow>curExpFlow){
						// Poisson log likelihood ratio of observed to expected flow, as the flow scans compute it
						temp = FlowLikelihood.calGLLR(curFlow, curExpFlow, tTotalFlow);
					}
					// Only scores above 100000 reach the matrix passed to the map; all other cells
					// stay 0, so weaker pairs are not drawn.
					if(temp > measurethreshold) {
						measureResults[oc][dc] = (float) temp;
					}
					
					System.out.print(oc);
					System.out.print(", ");
					System.out.print(dc);
					System.out.print(", ");
					System.out.print(curFlow);
					System.out.print(", ");
					System.out.print(curExpFlow);
					System.out.print(", ");
					System.out.println(temp);
		    
					tempCount++;
		    	}
		    }
	    }
	    System.out.println("#LGLR > 0: ");
	    System.out.println(tempCount);
	    System.out.println("\n");
	    // Opens the map window before returning the matrix.
	    flowmapVIS(measureResults);
	    return measureResults;

	}

	private static void run() throws IOException{

		// Value 2 selects the region shapefile and one circle per unit.
		int scanunit = 2;
		String popfilename = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/100reg_attri.csv";
		ReadCSVFile csv = null;
		csv = (new ReadCSVFile((popfilename), true));
		int n = csv.rowCount;
		int totalPop = 0;
		unitPop = new int[n];
		if(csv.rowCount!=n){
			System.out.println("Incorrect count in pop file!");
			return;
		}
		for(int i=0;i<csv.rowCount;i++){
			// Population is taken from the fifth column of each row.
			unitPop[i] = Integer.valueOf(csv.values[i][4]);
			totalPop +=unitPop[i];
		}
		//Released resources
		csv.values = null;
		csv = null;
		
		String flowfilename = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/100regs_flowmapdata_poisson.csv";
		expFlow = new double[n][n];
		flow = new int[n][n];
		processFlowData(flowfilename);
		if (scanunit == 2) {
			scanunishapefilename = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/cnty_redcaplus_100regs.shp";
			// A null file makes geneCircles build n single-unit circles.
			geneCircles(null, n);
        }
		
		//Processing
		calLGLR(flow, expFlow, totalFlow, unitPop, totalPop);
		System.out.println("Done!");
	}

	public static void main(String[] args) throws IOException {
		run();

	}	
}
