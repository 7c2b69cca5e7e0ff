/*
 * Loads the combined fixation table, groups its points into trajectories by trip id, and clusters
 * the points. Points go through DataCheck.duplicateCheck, get a small x offset by list position,
 * are passed to ThiessenFactory.getThiessenPolygon, and are then clustered by SNNCluster with k =
 * 10 and threshold 2. The main method writes a CSV of cluster ids and a polygon shapefile whose
 * shapes are the union of each cluster's point areas. Two further helpers turn trajectories into
 * cluster-to-cluster flow counts, one from consecutive points and one from every pair of points in
 * a trip.
 */
package edu.sc.geography.trajectoryAnalysis.TrajectoryPartition;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointCluster;
import edu.sc.geography.trajectoryAnalysis.ThiessenFactory;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SNNCluster;

import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.geotools.data.shapefile.shp.ShapeType;

public class EyemovementPartition {
	public static void main(String[] args){

		// Read point data
		String strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\eyemovement_trajectory.csv";
		File ptsFile = new File(strPtsFilePath);

		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);		
		int rows = csvReader.rowCount;
		Point[] pointlist = new Point[rows]; //[pid, orgX, orgY, tid]
		// Seeding from the first row's tid needs at least one data row, or values[0] fails; the
		// loop then raises it to the largest tid.
		int testtid = Integer.valueOf(csvReader.values[0][1]); // initial value for the largest tid
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int pid = Integer.valueOf(csvReader.values[i][0]);
			int tid = Integer.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][2]);
			double oY = Double.valueOf(csvReader.values[i][3]);
			// Only pid, tid, x and y are read; the other columns of the table are ignored here.
			pointlist[i] = new edu.sc.geography.trajectoryAnalysis.Point(pid, oX, oY, tid);
			if (tid>testtid)
				testtid = tid; // keep the largest trajectory id
		}
		
		// get the trajectories from points
		// get id of each trajectory
		ArrayList<Trajectory> tralist = new ArrayList<Trajectory>();

		// Creates testtid + 1 trajectories so that list index equals trip id; with tids 1 to 3
		// that is four entries, and entry 0 stays empty. A negative tid would make get(trid) below
		// throw.
		for (int i = 0; i<=testtid; i++){
			ArrayList<Point> points = new ArrayList<Point>();
			Trajectory t = new Trajectory(i, points);
			tralist.add(t);
		}	
		for (int i=0; i<pointlist.length; i++){
			Point p = pointlist[i];
			int trid  = p.getTraid();
			// getPointlist returns the list the trajectory holds, so adding to it fills the
			// trajectory in place; points keep file order within each trip.
			tralist.get(trid).getPointlist().add(p);
		}

		//free the memory
		csvReader = null;
		if (pointlist == null){
			System.out.println("data load failed");
		}

		//	2. Check position not duplicate
		System.out.println("check duplicate points");
		ThiessenFactory tf;
		int num = pointlist.length;
		// Clustering and the outline step work on checkedpoints, not on pointlist.
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(pointlist);
		System.out.println(checkedpoints.size());
		for(int i = 0; i < checkedpoints.size(); i ++){
			// The offset grows with list position: i = 250 adds 0.0025 to x and i = 100000 adds
			// 1.0, so on large inputs later points shift noticeably in the data's units.
			double set = checkedpoints.get(i).getX() + (double)i/100000;
			checkedpoints.get(i).setX(set);
		}
		tf = new ThiessenFactory();
		// The return value is not kept; later steps only read the points in checkedpoints.
		tf.getThiessenPolygon(checkedpoints);

		//		 3.SNN Clustering
		int nearestk = 10;
		int thres = 2;
		SNNCluster snn = new SNNCluster();
		// nearestk and thres are also built into the output file names, so runs with other
		// settings write to separate files.
		ArrayList<PointCluster> pointclusters = snn.SNNClustering(checkedpoints, nearestk, thres);
		System.out.println(pointclusters.size());
		if (pointclusters == null)
			System.out.println("clustering failed");

		//		 4.	Write clusters (id for each cluster)			
		String clustercsvfilename = "C:\\temp\\eyemovement\\clusters_outline_eyemovement_"+nearestk+"_"+ thres +".csv";
		writeClusterCSV(pointclusters,clustercsvfilename);

		//		 5. Flow file name
		String flowfilename = "C:\\temp\\eyemovement\\flowfile_eyemovement_"+nearestk+"_"+ thres +".csv";

		//		 6. Write cluster outline in a shapefile as detected polygons
		String clusterfilename = "C:\\temp\\eyemovement\\clusters_outline_eyemovement_"+nearestk+"_"+ thres;
		// The base name has no extension; writeShapes and writeDbfData both receive the same name.
		writeClusteroutline(pointclusters, clusterfilename);
	}
	
	
	/**
	 * Writes one row per cluster in list order, holding only its id; three clusters with ids 0, 1,
	 * 2 give three data rows.
	 */
	static void writeClusterCSV(ArrayList<PointCluster> pointclusters, String filename){
		int[][] data = new int[pointclusters.size()][1];
		for (int i = 0; i< pointclusters.size(); i++){
			data[i][0] = pointclusters.get(i).getClusterid();
		}
		ReadCSVFile.writeToCSV(new String[] { "Clusterid"}, null, data, filename);
		System.out.println("clustercsv file done " + filename);
	}	

	// write cluster flow file for duplicate points
	static void writeClusterFlowFile2(ArrayList<PointCluster> pointclusters, HashMap<Point, Point> duplicate, ArrayList<Trajectory> tralist, String flowfilename) {
		// Counts moves between consecutive points of each trajectory. A trip whose points fall in
		// clusters 0, 2, 2 adds one to [0][2] and one to [2][2], so stays inside a cluster count
		// too. Cluster ids index the matrix directly and must lie in 0 to size - 1. A point with
		// cluster id -1 takes the id of the point it maps to in duplicate.
		int[][] flowmatrix = new int[pointclusters.size()][pointclusters.size()];
		for(int i = 0; i < flowmatrix.length; i++){
			for (int j =0; j< flowmatrix.length; j++){
				flowmatrix[i][j] = 0;
			}
		}
		// update flow matrix
		for (int i = 0; i < tralist.size(); i++){
			ArrayList<Point> points = tralist.get(i).getPointlist();
			// Stopping at size - 1 pairs each point with its successor; trips with fewer than two
			// points add nothing.
			for (int j=0; j<points.size()-1; j++){
				int startcluster = points.get(j).getClusterid();
				if( startcluster == -1){
					startcluster = duplicate.get(points.get(j)).getClusterid();
				}
				int endcluster = points.get(j+1).getClusterid();
				if(endcluster == -1){
					endcluster = duplicate.get(points.get(j+1)).getClusterid();
				}
				flowmatrix[startcluster][endcluster]++;
			}
		}
		// get the non-zero values
		int count = 0;
		for(int i = 0; i < flowmatrix.length; i++){
			for (int j =0; j< flowmatrix.length; j++){
				if (flowmatrix[i][j] != 0)
					count++;
			}
		}
		// Sized by the first pass, so the second pass fills it exactly; rows come out ordered by
		// from-cluster, then to-cluster.
		int[][] flowset = new int[count][3];
		int index = 0;
		for(int i = 0; i < flowmatrix.length; i++){
			for (int j =0; j< flowmatrix.length; j++){
				if (flowmatrix[i][j] > 0){
					flowset[index][0] = i;
					flowset[index][1] = j;
					flowset[index][2] = flowmatrix[i][j];
					index++;
				}
			}
		}
		
		
//		from, to, weight
		ReadCSVFile.writeToCSV(new String[] { "id1", "id2", "flow"}, null, flowset, flowfilename);
		System.out.println(flowfilename + "flow file done");
	}
	
	// generate area for each cluster id
	static void writeClusteroutline(ArrayList<PointCluster> pointclusters, String filename){
		// Each cluster's outline is the union of its points' areas, made by adding every later
		// point's area to the first one; a cluster with no points leaves its entry null.
		Area[] areas = new Area[pointclusters.size()];
		for(int i=0; i<pointclusters.size(); i++){

			for (int j = 0; j< pointclusters.get(i).getDatas().size(); j++){
				if (j == 0)
					areas[i] = ((Point) pointclusters.get(i).getDatas().get(j)).getArea(); // use the area of the first point
				else{
					areas[i].add(((Point) pointclusters.get(i).getDatas().get(j)).getArea());
				}
			}			
		}
		// write areas		
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";
		// Record i carries the id of cluster i, matching areas[i], so shape and attribute rows
		// line up by index.
		Object[][] records = new Object[pointclusters.size()][1];
		for (int i = 0; i< pointclusters.size(); i++){
			records[i][0] = pointclusters.get(i).getClusterid();
		}
		ShapefileDataReader.writeShapes(areas, filename, ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, filename);
		System.out.println("clusteroutline file done " + filename);
	}
	
	static void writeClusterFlowFile(ArrayList<PointCluster> pointclusters, HashMap<Point, Point> duplicate, ArrayList<Trajectory> tralist, String flowfilename) {
		// Unlike writeClusterFlowFile2, this counts every ordered pair of different positions
		// within a trip, not just neighbours: clusters 0, 1, 1 give [0][1] = 2, [1][0] = 2 and
		// [1][1] = 2. A trip of n points adds n(n - 1) counts, so work grows quadratically with
		// trip length.
		int[][] flowmatrix = new int[pointclusters.size()][pointclusters.size()];
		for(int i = 0; i < flowmatrix.length; i++){
			for (int j =0; j< flowmatrix.length; j++){
				flowmatrix[i][j] = 0;
			}
		}
		// update flow matrix
		for (int i = 0; i < tralist.size(); i++){
			ArrayList<Point> points = tralist.get(i).getPointlist();
			for (int j=0; j<points.size(); j++){
				int startcluster = points.get(j).getClusterid();
				while(startcluster == -1){
					startcluster = duplicate.get(points.get(j)).getClusterid();
				}
				for (int k = 0; k<points.size(); k++){
					if (j != k){
						int endcluster = points.get(k).getClusterid();
						while(endcluster == -1){
							endcluster = duplicate.get(points.get(k)).getClusterid();
						}
						flowmatrix[startcluster][endcluster]++; // add to the matrix
					}
				}
			}
		}
		
		// get the non-zero values
		int count = 0;
		for(int i = 0; i < flowmatrix.length; i++){
			for (int j =0; j< flowmatrix.length; j++){
				if (flowmatrix[i][j] != 0)
					count++;
			}
		}
		int[][] flowset = new int[count][3];
		int index = 0;
		for(int i = 0; i < flowmatrix.length; i++){
			for (int j =0; j< flowmatrix.length; j++){
				if (flowmatrix[i][j] > 0){
					flowset[index][0] = i;
					flowset[index][1] = j;
					flowset[index][2] = flowmatrix[i][j];
					index++;
				}
			}
		}
		
		
//		from, to, weight
		ReadCSVFile.writeToCSV(new String[] { "id1", "id2", "flow"}, null, flowset, flowfilename);
		System.out.println(flowfilename + "flow file done");
	}
	

}
