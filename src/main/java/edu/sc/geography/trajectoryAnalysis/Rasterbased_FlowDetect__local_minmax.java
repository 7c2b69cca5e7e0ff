/*
 * Finds strong origin–destination flow clusters in trip data using sample points on a regular
 * raster. main loads a boundary shapefile and a CSV of trips, keeps flows that pass the boundary
 * check, and indexes their endpoints in an STRtree. It keeps raster cell centres whose point
 * density passes a threshold and gives each one a circle whose radius adapts to the local density.
 * Each endpoint records which circles claim it, and every flow then adds Gaussian-weighted
 * products into a sample-by-sample matrix. The circles are written as a polygon shapefile by
 * writeClusterCircleoutline, and the matrix is written as a CSV.
 */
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

/**
 * Create raster point samples and raster-based circle area to identify flow
 * 
 */
public class Rasterbased_FlowDetect__local_minmax {

	public static void main(String[] args) {

		int sample_num = 1000; // approximate number of raster cells over the data extent
		double r = 0.01;
		int k = 5000; // minimum points in each circle area

		double point_density_bandwidth = 0.01;
		double point_density_threshold = 1000000; //for cab distribution

		double minimum_radius = 0.01; // minimum circle area radius
		double maximum_radius = 0.05; // maximum circle area radius

		ShapeFile shp = null;
		// read boundary shapefile
		String boundaryshape = "C:\\temp\\shenzhen_boundary.shp";
		// If the shapefile cannot be opened, a dialog is shown and the run continues, because the
		// polygons used later are read separately from the same path by MapUtil.
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane
					.showMessageDialog(null, "Cannot open the shape file: "
							+ boundaryshape);
			e1.printStackTrace();
		}
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);

		// read flow file
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);

		int rows = csvReader.rowCount; // number of csv rows

		PointFlow[] flowlist = new PointFlow[rows];
		// A point's id equals its index here: the origin of row i is at 2i and its destination at
		// 2i+1, so ids taken from the index can address pointlist and centroids directly.
		Point[] pointlist = new Point[rows * 2];

		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");

		// Columns 0 and 1 hold the destination x and y, column 2 holds the time and columns 3 and
		// 4 hold the origin x and y. If the time fails to parse, date stays null and the flow is
		// still built.
		for (int i = 0; i < csvReader.rowCount; i++) {
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;
			try {
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			}

			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][3]);
			double oY = Double.valueOf(csvReader.values[i][4]);

			pointlist[2 * i] = new Point(2 * i, oX, oY);
			pointlist[2 * i + 1] = new Point(2 * i + 1, dX, dY);

			flowlist[i] = new PointFlow(i, pointlist[2 * i],
					pointlist[2 * i + 1], 1, date);
		}
		csvReader = null;

		if (pointlist == null || flowlist == null)
			System.out.println("data load failed");

		// data cleanning: remove flows with startpoints and endpoints outside of
		// boundary
		System.out.println("check outside points");
		ArrayList<PointFlow> checkedflow = DataCheck.CrossBorderCheck(
				flowlist, shapes);

		// Only endpoints of flows that pass the border check are indexed, but they keep their
		// original ids into pointlist.
		Point[] point_boundary = new Point[checkedflow.size() * 2];
		for (int i = 0; i < checkedflow.size(); i++) {
			point_boundary[2 * i] = checkedflow.get(i).getStartpoint();
			point_boundary[2 * i + 1] = checkedflow.get(i).getEndpoint();
		}
		System.out.println(checkedflow.size());

		// build strtree index for points
		System.out.println("build index");
		STRtree sindex = new STRtree();
		double x = 0;
		double y = 0;

		for (int i = 0; i < point_boundary.length; i++) {
			int id = point_boundary[i].getId();
			x = point_boundary[i].getX();
			y = point_boundary[i].getY();
			Envelope itemEnv = new Envelope(x, x, y, y);
			// Each point is stored as a zero-size envelope with its id as the item, so index
			// queries return point ids rather than Point objects.
			sindex.insert(itemEnv, id);
		}
		sindex.build();

		// build raster sample points (about sample_num cells), keeping only
		// those in dense areas
		Envelope boundary = (Envelope) sindex.getRoot().getBounds();
		double areas = boundary.getArea();
		// Each cell is a square with 1/sample_num of the bounding-box area. For example, with a
		// 1.0 by 0.5 extent, the cell area is 0.0005, the side is about 0.02236 and the first
		// centre sits about 0.01118 inside minx and miny.
		double pix_areas = areas / (sample_num);
		double pix_radius = Math.sqrt(pix_areas);
		double half_pix_radius = 0.5 * pix_radius;

		ArrayList<Point> sample_points = new ArrayList<Point>();

		double minx = boundary.getMinX();
		double miny = boundary.getMinY();
		double maxx = boundary.getMaxX();
		double maxy = boundary.getMaxY();
		int sampleid = 0;
		for (double sy = miny + half_pix_radius; sy < maxy; sy = sy
				+ pix_radius) {
			for (double sx = minx + half_pix_radius; sx < maxx; sx = sx
					+ pix_radius) {
				// Only centres above the density threshold become samples, and sampleid increases
				// only when one is added, so a sample's id matches its index in sample_points.
				if (STR_nearestNeighbor.isPointDensityGreaterThres(sindex, sx,
						sy, point_density_bandwidth, point_density_threshold)) {
					Point sample = new Point(sampleid, sx, sy);
					sample_points.add(sample);
					sampleid++;
				}
			}
		}

		// for each flow, find the closest circle areas to the origin and
		// destination, and increase flow strength for these areas

		Set[] centroids = new Set[pointlist.length]; // point id:centroid id
		// Every point, whether indexed or not, gets an empty set of claiming sample indices, so
		// later lookups by id never hit null.
		for (int i = 0; i < pointlist.length; i++) {
			centroids[i] = new HashSet();
		}

		double[] start_bandwith = new double[sample_points.size()];

		for (int i = 0; i < sample_points.size(); i++) {
			double sx = sample_points.get(i).getX();
			double sy = sample_points.get(i).getY();

			double cx = 0;
			double cy = 0;
			// find all points within minimum_radius distance
			ArrayList nearestfix = STR_nearestNeighbor.findNearestInRadius(
					sindex, minimum_radius, sx, sy, pointlist);
			// There are three cases. If more than k points lie within minimum_radius, the radius
			// is minimum_radius and all of those points are claimed. Otherwise the distance to the
			// k-th nearest point is the radius, if it is under maximum_radius. Failing that, the
			// radius is capped at maximum_radius and only the k nearest points within it are
			// claimed.
			if (nearestfix.size() > k) {
				start_bandwith[i] = minimum_radius;
				for (int j = 0; j < nearestfix.size(); j++) {
					int pid = Integer.valueOf(nearestfix.get(j).toString());
					centroids[pid].add(i);
				}

			} else {
				// find k nearest points
				ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigbor(
						sindex, k, sx, sy, pointlist);
				// Reading index k-1 requires the k-nearest query to return at least k ids.
				int kid = Integer.valueOf(nearestk.get(k - 1).toString());
				cx = pointlist[kid].getX();
				cy = pointlist[kid].getY();
				double bandwi = Math.sqrt((sx - cx) * (sx - cx) + (sy - cy)
						* (sy - cy));
				if (bandwi < maximum_radius) {
					start_bandwith[i] = bandwi;
					for (int j = 0; j < nearestk.size(); j++) {
						int pid = Integer.valueOf(nearestk.get(j).toString());
						centroids[pid].add(i);
					}

				} else {
					// bandwidth is the maximum radius
					start_bandwith[i] = maximum_radius;
					for (int j = 0; j < nearestk.size(); j++) {
						int pid = Integer.valueOf(nearestk.get(j).toString());
						// calculate the distance of each point in point list to
						// the centroid
						cx = pointlist[pid].getX();
						cy = pointlist[pid].getY();
						double distance_1 = Math.sqrt((sx - cx) * (sx - cx)
								+ (sy - cy) * (sy - cy));
						if (distance_1 <= maximum_radius) {
							centroids[pid].add(i);
						}
					}
				}
			}
		}

		// find the strongest flow cluster origins/destinations, by calculating
		// the flow
		// weight
		double[][] weight = new double[sample_points.size()][sample_points
				.size()];
		for (int i = 0; i < sample_points.size(); i++) {
			for (int j = 0; j < sample_points.size(); j++) {
				weight[i][j] = 0;
			}
		}
		// check all the flows and accumulate the weight for each flow points
		for (int i = 0; i < flowlist.length; i++) {
			Point start = flowlist[i].getStartpoint();
			double fsx = start.getX();
			double fsy = start.getY();
			Point end = flowlist[i].getEndpoint();
			double fex = end.getX();
			double fey = end.getY();
			Set startcent = centroids[start.getId()];
			Set endcent = centroids[end.getId()];
			for (Iterator<Integer> iterator1 = startcent.iterator(); iterator1.hasNext();) {
				int ecid = (int) iterator1.next();
				double ox = sample_points.get(ecid).getX();
				double oy = sample_points.get(ecid).getY();
				double r1 = start_bandwith[ecid];
				Iterator<Integer> iterator2 = endcent.iterator();
				while (iterator2.hasNext()) {
					int scid = (int) iterator2.next();
					double dx = sample_points.get(scid).getX();
					double dy = sample_points.get(scid).getY();
					double r2 = start_bandwith[scid];

					// Gaussian weights of the flow's origin and destination
					double distance1 = Math
							.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy)
									* (oy - fsy));
					double distance2 = Math
							.sqrt((dx - fex) * (dx - fex) + (dy - fey)
									* (dy - fey));
					// Each endpoint's weight is a Gaussian of its distance from the circle centre,
					// scaled by that circle's radius: a distance of 0 gives 1 and a distance equal
					// to the radius gives e^-0.5, about 0.607, so such a pair adds about 0.607.
					double weight1 = Math.exp((-0.5)
							* Math.pow(distance1 / r1, 2));
					double weight2 = Math.exp((-0.5)
							* Math.pow(distance2 / r2, 2));
					// Rows are indexed by the sample claiming the origin and columns by the sample
					// claiming the destination, so the matrix is directional.
					weight[ecid][scid] += weight1 * weight2; // accumulate weight

				}
			}
		}

		// write outputs
		String clusterfilename = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\clusters_circle_bandwithlocal_raster_minmax_"
				+ k + "_" + sample_num;
		// Circle outlines and sizes come from start_bandwith, aligned by sample index with
		// sample_points.
		writeClusterCircleoutline(sample_points, start_bandwith, clusterfilename);
		String flow_value_file = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\clusters_circle_bandwithlocal_raster_minmax_"
				+ k + "_" + sample_num + ".csv";
		ReadCSVFile.writeToCSV(null, null, weight, flow_value_file);
		System.out.println(flow_value_file + "flow_value file done");

	}

	/**
	 * Draws each sample's circle as four cubic Bézier quarter arcs and saves them as polygons with
	 * one clusterid attribute per shape. pointclusters and bandwith must be the same length and
	 * index-aligned.
	 */
	static void writeClusterCircleoutline(ArrayList<Point> pointclusters,
			double[] bandwith, String clusterfilename) {

		GeneralPath[] areas = new GeneralPath[pointclusters.size()];

		double x = 0;
		double y = 0;
		// This is the usual quarter-circle control-point factor 4(√2−1)/3: control points placed
		// R·kappa along the tangents keep each arc close to a true circle.
		double kappa = 0.5522847498;
		double R = 0;
		int size = 0;
		for (int i = 0; i < pointclusters.size(); i++) {
			x = 0;
			y = 0;
			size = 0;
			x = pointclusters.get(i).getX();
			y = pointclusters.get(i).getY();
			R = bandwith[i];

			areas[i] = new GeneralPath();
			// The path starts at the bottom point and passes through the right, top and left
			// points before returning, so the shape closes exactly.
			areas[i].moveTo(x, y - R);
			areas[i].curveTo(x + R * kappa, y - R, x + R, y - R * kappa, x + R,
					y);
			areas[i].curveTo(x + R, y + R * kappa, x + R * kappa, y + R, x,
					y + R);
			areas[i].curveTo(x - R * kappa, y + R, x - R, y + R * kappa, x - R,
					y);
			areas[i].curveTo(x - R, y - R * kappa, x - R * kappa, y - R, x,
					y - R);
			areas[i].closePath();
		}
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";

		Object[][] records = new Object[pointclusters.size()][1];
		for (int i = 0; i < pointclusters.size(); i++) {
			// Record i must describe areas[i], because the shapefile and the DBF table are matched
			// by position.
			records[i][0] = pointclusters.get(i).getClusterid();
		}

		ShapefileDataReader.writeShapes(areas, clusterfilename,
				ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, clusterfilename);
		System.out.println("clusteroutline file done " + clusterfilename);

	}

	/**
	 * Orders rows in place by ascending column 1 with an O(n²) exchange sort that swaps row
	 * references. For example, rows with column 1 values 3, 1, 2 end up as 1, 2, 3.
	 */
	public static void sort(double[][] num) { // sort rows by the value in column 1
		double[] temp = null;
		for (int i = 0; i < num.length; i++) {
			for (int j = i + 1; j < num.length; j++) {
				if (num[j][1] < num[i][1]) {
					temp = num[j];
					num[j] = num[i];
					num[i] = temp;
				}
			}
		}
	}
}
