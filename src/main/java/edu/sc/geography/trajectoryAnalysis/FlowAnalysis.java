package edu.sc.geography.trajectoryAnalysis;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.Area;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.shp.ShapeType;

/*
 * take SNN clustering methods to get the cluster for origin of each trajectory
 */
public class FlowAnalysis {

	/**
	 * Pipeline for trip start points: load them from CSV, drop duplicates, build Thiessen polygons
	 * clipped to the boundary, run SNN clustering, then write each cluster's outline as a
	 * shapefile.
	 */
	public static void main(String[] args) {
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
		// Only shapes[0], the first boundary polygon, is later used to clip the Thiessen polygons.
		Shape shapes[] = MapUtil.createPolygons(boundaryshape);
		// read csv data
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		// initial pointlist
		int rows = csvReader.rowCount;
		Point pointlist[] = new Point[rows];
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");

		for (int i = 0; i < csvReader.rowCount; i++) {
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;
			try {
				// If parsing fails, the message is printed and the point is still created, with a
				// null date.
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			} // String -> Date
			// Column 0 is X, column 1 is Y and column 2 is time; a non-numeric coordinate throws
			// NumberFormatException and stops the run.
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			pointlist[i] = new Point(i, dX, dY, date);
		}
		csvReader = null;
		// check data loading
		if (pointlist == null)
			System.out.println("data load failed");

		System.out.println("check duplicate points");
		// Data checking, duplication check
		int num = pointlist.length;
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(pointlist);
		System.out.println(checkedpoints.size());

		ThiessenFactory tf = new ThiessenFactory();
		// generate Thiessen Polygon and its areas
		tf.getThiessenPolygon(checkedpoints);

		// cut the Thiessen polygon with boundary
		Area outline = new Area(shapes[0]);
		// Must follow getThiessenPolygon, which creates the polygons being clipped here.
		tf.cutThiesssenPolygon(checkedpoints, outline);

		// SNNCluster: clustering starts
		int nearestk = 1000;
		int thres = 2000;
		SNNCluster snn = new SNNCluster();
		ArrayList<PointCluster> pointclusters = snn.SNNClustering(
				checkedpoints, nearestk, thres);
		System.out.println(pointclusters.size());
		if (pointclusters == null)
			System.out.println("clustering failed");

		// write clusters out as shape file, for ArcGIS display

		String clusterfilename = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\clusterfile\\clusters_Startpoint_"
				+ nearestk + "_" + thres;
		// The output name carries both SNN parameters, e.g. clusters_Startpoint_1000_2000.
		writeClusteroutline(pointclusters, clusterfilename);

	}

	// write center point of each cluster with cluster id as shape file
	// with clusters as polygon
	@SuppressWarnings("deprecation")
	static void writeClusteroutline(ArrayList<PointCluster> pointclusters,
			String filename) {
		// get polygons for each cluster(s)
		Area[] areas = new Area[pointclusters.size()];
		// A cluster's outline is the union of its points' Thiessen areas; a cluster with no points
		// leaves areas[i] null.
		for (int i = 0; i < pointclusters.size(); i++) {
			for (int j = 0; j < pointclusters.get(i).getDatas().size(); j++) {
				if (j == 0) {
					areas[i] = ((Point) pointclusters.get(i).getDatas().get(j)).getArea();
				} else {
					areas[i].add(((Point) pointclusters.get(i).getDatas().get(j))
							.getArea());
				}
			}
		}
		// get title name
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";

		// get cluster id
		Object[][] records = new Object[pointclusters.size()][1];
		for (int i = 0; i < pointclusters.size(); i++) {
			records[i][0] = pointclusters.get(i).getClusterid();
		}

		// Shapes and dbf rows share one base name and one order, so record i holds the cluster id
		// of shape i.
		ShapefileDataReader.writeShapes(areas, filename, ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, filename);
		System.out.println("clusteroutline file done " + filename);
	}
}
