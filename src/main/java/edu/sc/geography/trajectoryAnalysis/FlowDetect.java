package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.shp.ShapeType;

/*
 * 1. read trajectory data
 * 2. Clustering of trajectory start and end points
 * 3. form flow relationship table, each row is a kind of flow relationship, including start point cluster, 
 * end point cluster and flow value, the strengh of flow is measured by the product of gaussian distribution
 * of starting point and ending point.
 */
public class FlowDetect {

	/**
	 * Pipeline: load trips as origin/destination point pairs, SNN-cluster the endpoints, give each
	 * cluster a Max-min KNN bandwidth, then accumulate a cluster-to-cluster flow weight matrix and
	 * write strong flows to CSV.
	 */
	public static void main(String[] args) {
		// number of nearest neighbors for Max-min KNN
		int k = 3000;
		// find threshold for circle radius
		double r = 0.01;

		// used in SNN clustering
		int nearestk = 99;
		int thres = 400;
		// minimum circle size(circle radius)
		double minimum_radius = 0.0025;
		// maximum circle size for Max-min KNN
		double maximum_radius = 0.0025;
		// show threshold for flow,only flow>show_threshold will be shown
		double show_threshold = 0.1;

		// for original clusters outline
		double point_density_bandwidth = 0.01;
		double point_density_threshold = 1000000;

		// read shape file
		ShapeFile shp = null;
		String boundaryshape = "C:\\temp\\shenzhen_boundary.shp";
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}
		// shape file of shenzhen
		Shape shapes[] = MapUtil.createPolygons(boundaryshape);
		// read csv data
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		// initial pointlist
		int rows = csvReader.rowCount;
		PointFlow flowlist[] = new PointFlow[rows];
		// The origin of trip i sits at index 2i and its destination at 2i+1. Columns 3,4 hold the
		// origin, columns 0,1 the destination and column 2 the time.
		Point pointlist[] = new Point[rows * 2];
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");

		for (int i = 0; i < csvReader.rowCount; i++) {
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;
			try {
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			} // String -> Date
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][3]);
			double oY = Double.valueOf(csvReader.values[i][4]);

			// Each id equals its array index; centroids[] is looked up by id, which depends on
			// this.
			pointlist[2 * i] = new Point(2 * i, oX, oY);
			pointlist[2 * i + 1] = new Point(2 * i + 1, dX, dY);

			flowlist[i] = new PointFlow(i, pointlist[2 * i],
					pointlist[2 * i + 1], 1, date);
		}
		csvReader = null;
		// check data loading
		if (pointlist == null || flowlist == null)
			System.out.println("data load failed");

		// check outside
		System.out.println("check outside points");
		// Only clustering uses the checked flows; the index and the weight loop below use every
		// loaded point and flow.
		ArrayList<PointFlow> checkedflow = DataCheck.CrossBorderCheck(flowlist,
				shapes);

		Point[] point_boundary = new Point[checkedflow.size() * 2];
		for (int i = 0; i < checkedflow.size(); i++) {
			point_boundary[2 * i] = checkedflow.get(i).getStartpoint();
			point_boundary[2 * i + 1] = checkedflow.get(i).getEndpoint();

		}// get original points

		System.out.println(checkedflow.size());

		System.out.println("check duplicate points");
		int num = pointlist.length;// key notice: start point and end point in
									// two point
		// list, no relationship between each
		// other and no chronological order
		ArrayList<Point> checkedpoints = DataCheck
				.duplicateCheck(point_boundary);
		System.out.println(checkedpoints.size());

		// SNNCluster: clustering starts
		// pointclusters represent clusters first
		SNNCluster snn = new SNNCluster();
		ArrayList<PointCluster> pointclusters = snn.SNNClustering(
				checkedpoints, nearestk, thres);
		System.out.println(pointclusters.size());
		if (pointclusters == null)
			System.out.println("clustering failed");

		// Max-min KNN starts
		// 2-D index
		System.out.println("build index");
		// Each item is a point envelope carrying its id. build() must precede any query, and no
		// inserts are possible afterwards.
		STRtree sindex = new STRtree();
		double x = 0;
		double y = 0;
		for (int i = 0; i < pointlist.length; i++) {
			int id = pointlist[i].getId();
			x = pointlist[i].getX();
			y = pointlist[i].getY();
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);
		}
		sindex.build();

		// find reference centroids
		double[] bandwith = new double[pointclusters.size()];
		int[][] neighbors = new int[pointclusters.size()][k];
		// centroids[pid] holds the indices of the clusters whose neighbourhood contains point pid;
		// as a set, it holds each cluster at most once.
		Set<Integer>[] centroids = new Set[pointlist.length];
		for (int i = 0; i < pointlist.length; i++) {
			centroids[i] = new HashSet<Integer>();
		}
		for (int i = 0; i < pointclusters.size(); i++) {
			double sx = pointclusters.get(i).getX();
			double sy = pointclusters.get(i).getY();
			// initial circle

			ArrayList nearestfix = STR_nearestNeighbor.findNearestInRadius(
					sindex, minimum_radius, sx, sy, pointlist);
			// A dense cluster keeps the minimum radius and claims everything inside it. Otherwise
			// the bandwidth is the distance to the k-th neighbour, capped at maximum_radius. With
			// both radii at 0.0025, the bandwidth never exceeds 0.0025.
			if (nearestfix.size() > k) {
				bandwith[i] = minimum_radius;
				for (int j = 0; j < nearestfix.size(); j++) {
					// Neighbour lists hold ids as objects, so each id is parsed back through
					// toString.
					int pid = Integer.valueOf(nearestfix.get(j).toString());
					centroids[pid].add(i);
				}

			} else {
				// find the distance to dignostic points
				// 1. find the knearest neighbor for k points
				ArrayList nearestkpoints = STR_nearestNeighbor
						.findNearestKNeigbor(sindex, k, sx, sy, pointlist);
				// 2. calculte distance
				int kid = Integer.valueOf(nearestkpoints.get(k - 1).toString());
				double cx = pointlist[kid].getX();
				double cy = pointlist[kid].getY();
				double bandwi = Math
						.sqrt((sx - cx) * (sx - cx) + (sy - cy) * (sy - cy));
				// FixedRatio_Max-Min_KNN:
				if (bandwi < maximum_radius) {
					bandwith[i] = bandwi;
					for (int j = 0; j < nearestkpoints.size(); j++) {
						int pid = Integer.valueOf(nearestkpoints.get(j)
								.toString());
						centroids[pid].add(i);
					}
				} else {
					bandwith[i] = maximum_radius;
					for (int j = 0; j < nearestkpoints.size(); j++) {
						int pid = Integer.valueOf(nearestkpoints.get(j)
								.toString());

						cx = pointlist[pid].getX();
						cy = pointlist[pid].getY();
						double distance = Math.sqrt((sx - cx) * (sx - cx)
								+ (sy - cy) * (sy - cy));
						if(distance<=maximum_radius)
						{
							centroids[pid].add(i);
						}
					}
				}

			}

		}

		// build flow weight table for start-end pair
		double[][] weight = new double[pointclusters.size()][pointclusters
				.size()];
		for (int i = 0; i < pointclusters.size(); i++) {
			for (int j = 0; j < pointclusters.size(); j++) {
				// initialize to 0
				weight[i][j] = 0.0;
			}
		}

		// Every cluster near a trip's start is paired with every cluster near its end, and the two
		// kernel values are multiplied.
		for (int i = 0; i < flowlist.length; i++) {
			Point start = flowlist[i].getStartpoint();
			double sx = start.getX();
			double sy = start.getY();
			Point end = flowlist[i].getEndpoint();
			double ex = end.getX();
			double ey = end.getY();
			Set<Integer> startcent = centroids[start.getId()];
			Set<Integer> endcent = centroids[end.getId()];
			Iterator<Integer> iterator1 = startcent.iterator();
			while (iterator1.hasNext()) {

				// ecid indexes the start cluster (the row of weight); scid indexes the end cluster
				// (the column).
				int ecid = iterator1.next();
				double ox = pointclusters.get(ecid).getX();
				double oy = pointclusters.get(ecid).getY();
				double r1 = bandwith[ecid];
				// pair this start centroid with every end centroid
				Iterator<Integer> iterator2 = endcent.iterator();
				while (iterator2.hasNext()) {
					int scid = iterator2.next();
					double dx = pointclusters.get(scid).getX();
					double dy = pointclusters.get(scid).getY();
					double r2 = bandwith[scid];
					// compute Squared bandwith distance
					double distance1 = Math.sqrt((ox - sx) * (ox - sx)
							+ (oy - sy) * (oy - sy));
					double distance2 = Math.sqrt((dx - ex) * (dx - ex)
							+ (dy - ey) * (dy - ey));
					// Gaussian function with gaussian bandwith kernal
					double weight1 = Math.exp(-0.5 * Math.pow(distance1 / r1,
							2));
					double weight2 = Math.exp(-0.5 * Math.pow(distance2 / r2,
							2));
					// The factor is 1e6/k². With k=3000 it is 1/9, so a trip lying exactly on both
					// centroids adds about 0.111, just above show_threshold 0.1.
					weight[ecid][scid] += weight1 * weight2 / (k * k) * 1000
							* 1000;
				}
			}
		}

		String clusterfilename = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\flow_detect\\clusters_circle_minmax_"
				+ nearestk
				+ "_"
				+ thres
				+ "_"
				+ k
				+ "_"
				+ minimum_radius;
		writeClusterCircleoutline(pointclusters, bandwith, clusterfilename);

		String flow_value_file = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\flow_detect\\flow_value_minmax_"
				+ nearestk
				+ "_"
				+ thres
				+ "_"
				+ k
				+ "_"
				+ minimum_radius + ".csv";
		ReadCSVFile.writeToCSV(null, null, weight, flow_value_file);
		System.out.println(flow_value_file + " continuity file done");
		// write flow relation out in csv files for ArcGIS display
		String flowfile = "C:\\Users\\analyst\\workspace\\project\\data"
				+ "\\SZ_Taxi\\flow_detect\\flowfile_" + minimum_radius + "_"
				+ show_threshold + ".csv";
		writeStrongFLowCSV(pointclusters, weight, show_threshold, flowfile);
		System.out.println(flowfile + " flowfile file done");

	}

	/**
	 * In-place exchange sort, ascending by column 1, O(n²). Every row needs at least two columns.
	 */
	public static void sort(double[][] num) {
		for (int i = 0; i < num.length; i++) {
			for (int j = i + 1; j < num.length; j++) {
				if (num[j][1] < num[i][1]) {
					double[] temp = num[j];
					num[j] = num[i];
					num[i] = temp;
				}
			}
		}
	}

	// write circle show center point of each cluster with cluster id as shape
	// file
	// with clusters as polygon
	static void writeClusterCircleoutline(ArrayList<PointCluster> pointclusters,
			double[] bandwith, String clusterfilename) {
		// get original polygons for each cluster with circle representation
		// initialize areas which include all cluster shapes
		GeneralPath[] areas = new GeneralPath[pointclusters.size()];

		double x = 0;
		double y = 0;
		// Four cubic Bézier quarter arcs with this control-point ratio approximate a circle of
		// radius R.
		double kappa = 0.5522847498;
		double R = 0;
		int size = 0;
		// The centre is the weight-averaged position of the cluster's points; a cluster whose
		// weights sum to zero gets a NaN centre.
		for (int i = 0; i < pointclusters.size(); i++) {
			x = 0;
			y = 0;
			size = 0;
			for (int j = 0; j < pointclusters.get(i).getDatas().size(); j++) {
				x += ((Point) pointclusters.get(i).getDatas().get(j)).getX()
						* ((Point) pointclusters.get(i).getDatas().get(j)).getWeight();
				y += ((Point) pointclusters.get(i).getDatas().get(j)).getY()
						* ((Point) pointclusters.get(i).getDatas().get(j)).getWeight();
				size += ((Point) pointclusters.get(i).getDatas().get(j)).getWeight();
			}
			x = x / size;
			y = y / size;
			System.out.println(x);
			System.out.println(y);
			// circle area as cluster area
			R = bandwith[i];
			areas[i] = new GeneralPath();
			areas[i].moveTo(x, (y - R));
			areas[i].curveTo((x + R * kappa), (y - R), (x + R), (y - R * kappa),
					(x + R), y);
			areas[i].curveTo((x + R), (y + R * kappa), (x + R * kappa),
					(y + R), x, (y + R));
			areas[i].curveTo((x - R * kappa), (y + R), (x - R),
					(y + R * kappa), (x - R), y);
			areas[i].curveTo((x - R), (y - R * kappa), (x - R * kappa),
					(y - R), x, (y - R));
			areas[i].closePath();
		}

		// get title name
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";

		// get cluster id
		Object[][] records = new Object[pointclusters.size()][1];
		for (int i = 0; i < pointclusters.size(); i++) {
			records[i][0] = pointclusters.get(i).getClusterid();
		}

		// write shape files
		ShapefileDataReader.writeShapes(areas, clusterfilename,
				ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, clusterfilename);
		System.out.println("clusteroutline file done " + clusterfilename);
	}

	// write flow continuity relation
	static void writeStrongFLowCSV(ArrayList<PointCluster> pointclusters,
			double[][] weight, double threshold, String filename) {
		// First pass counts matches to size the array exactly; both passes must use the same test.
		// The diagonal is excluded, so flows inside one cluster are not written.
		int index = 0;
		for (int i = 0; i < weight.length; i++) {
			for (int j = 0; j < weight[0].length; j++) {
				if (weight[i][j] > threshold && i != j)
					index++;
			}
		}
		// Columns: start x, start y, end x, end y, weight.
		double[][] flows = new double[index][5];
		index = 0;
		for (int i = 0; i < weight.length; i++) {
			for (int j = 0; j < weight[0].length; j++) {
				if (weight[i][j] > threshold && i != j) {
					flows[index][0] = pointclusters.get(i).getX();
					flows[index][1] = pointclusters.get(i).getY();
					flows[index][2] = pointclusters.get(j).getX();
					flows[index][3] = pointclusters.get(j).getY();
					flows[index][4] = weight[i][j];
					index += 1;
				}
			}
		}
		ReadCSVFile.writeToCSV(null, null, flows, filename);
	}

}
