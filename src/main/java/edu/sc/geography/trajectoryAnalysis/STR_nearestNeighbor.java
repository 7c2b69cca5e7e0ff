package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;
import com.vividsolutions.jts.index.strtree.STRtree;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import edu.sc.geography.data.ReadCSVFile;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class STR_nearestNeighbor {

	/**
	 * Returns the ids of the k points nearest (x, y), closest first. Tree items must be integer
	 * ids indexing all_points. The tree must hold at least 2k items, since the first window loop
	 * only ends once its count reaches 2k.
	 */
	public static ArrayList<Integer> findNearestKNeigbor(STRtree str, int k,
			double x, double y, Point[] all_points) {
		ArrayList points = new ArrayList();

		// boundary area
		double boundary_area = ((Envelope) str.getRoot().getBounds()).getArea();

		// initial search radius
		int num = str.size();
		// Half-side of a square expected to hold a few times k points: area 100, 50 points and k 5
		// give r ≈ 3.16, a window of area 40 holding about 20 points.
		double r = Math.sqrt(boundary_area / num * k);

		List pointids;
		double sx;
		double sy;
		double distance;
		double[][] id_distance;
		int index;
		int time = 1; // number of knn search

		// do query k-th nearest neighbor
		index = 0;
		id_distance = new double[k][2];
		while (index < k) {
			// Doubled before the first query, so the first pass aims for 2k to 4k candidates and
			// each later pass for twice as many, capped at the tree size. Once a pass already held
			// every point, r grows by sqrt(2) so the circle covers that whole square.
			if (time * k > num) {
				r = r * Math.sqrt(2);
			}
			time *= 2;
			index = 0;

			pointids = str.query(new Envelope(x - r, x + r, y - r, y + r));
			int n = pointids.size();
			// Grow by 2 when short and shrink by 0.6 when over, until the count falls in
			// [min(time*k, num), 2*time*k].
			while (n < Math.min(time * k, num) || n > 2 * time * k) {
				if (n < Math.min(time * k, num)) {
					r = r * 2;
				} else if (n > 2 * time * k) {
					r = r * 0.6;
				}
				pointids = str.query(new Envelope(x - r, x + r, y - r, y + r));
				n = pointids.size();
			}

			// all neigbors within r
			distance = 0.0;
			// Sized for every candidate, but only points inside the circle are kept. The circle
			// covers about 79% of the square, so index can stay below k and force another pass.
			id_distance = new double[pointids.size()][2];
			for (int i = 0; i < pointids.size(); i++) {
				int pid = Integer.valueOf(pointids.get(i).toString());

				sx = all_points[pid].getX();
				sy = all_points[pid].getY();
				distance = Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y));
				if (distance <= r) {
					id_distance[index][0] = pid;
					id_distance[index][1] = distance;
					index++;
				}
			} // end of all neighbors

		} // end k-th

		// Keeps only the rows filled before index.
		double[][] id_distance_k = new double[index][2];
		for (int i = 0; i < index; i++) {
			id_distance_k[i] = id_distance[i];
		}

		// sort k-neighbors
		for (int i = 0; i < id_distance_k.length; i++) {
			for (int j = i + 1; j < id_distance_k.length; j++) {
				if (id_distance_k[j][1] < id_distance_k[i][1]) {
					double[] temp = id_distance_k[j];
					id_distance_k[j] = id_distance_k[i];
					id_distance_k[i] = temp;
				}
			}
		}

		// The outer loop only exits with index >= k, so these k rows exist.
		for (int i = 0; i < k; i++) {
			points.add((int) id_distance_k[i][0]);
		}

		return points;
	}

	/**
	 * Divides the count in a square of half-width bandwidth by bandwidth squared, a quarter of
	 * that square's area: 10 points with bandwidth 2 give 2.5. A zero bandwidth gives Infinity
	 * (true), or NaN (false) when the count is 0.
	 */
	public static boolean isPointDensityGreaterThres(STRtree sindex, double x,
			double y, double point_density_bandwidth, double threshold) {
		int n = sindex.query(
				new Envelope(x - point_density_bandwidth, x
						+ point_density_bandwidth, y - point_density_bandwidth,
						y + point_density_bandwidth)).size();
		if (n / (point_density_bandwidth * point_density_bandwidth) > threshold)
			return true;
		else
			return false;
	}

	/**
	 * return nearest points within r
	 * 
	 * @param str
	 *            : sdindex for input points
	 * @param r
	 *            : search radius
	 * @param x
	 *            : x of location
	 * @param y
	 *            : y
	 * @return list of point ids within r
	 */
	public static ArrayList<Integer> findNearestInRadius(STRtree str, double r,
			double x, double y, Point[] all_points) {
		ArrayList points = new ArrayList();

		List pointids;
		double sx;
		double sy;
		double distance;

		// all neigbors within r
		pointids = str.query(new Envelope(x - r, x + r, y - r, y + r));
		// The envelope query returns the square around (x, y). The distance test keeps only points
		// on or inside the circle.
		for (int i = 0; i < pointids.size(); i++) {
			int pid = Integer.valueOf(pointids.get(i).toString());

			sx = all_points[pid].getX();
			sy = all_points[pid].getY();
			distance = Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y));
			if (distance <= r) {
				points.add(pid);
			}
		}

		return points;
	}

	public static void main(String args[]) {

		String strPtsFilePath = "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);

		// create point flors and point list
		int rows = csvReader.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];
		// Each row yields two points: the origin (columns 3, 4) at id 2i and the destination
		// (columns 0, 1) at 2i+1.
		Point[] pointlist = new Point[rows * 2];

		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		for (int i = 0; i < csvReader.rowCount; i++) {

			// parse date
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;
			try {
				// A failed parse is only printed, and the row is still loaded.
				date = (Date) formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			}

			double dX, dY, oX, oY;
			dX = Double.valueOf(csvReader.values[i][0]);
			dY = Double.valueOf(csvReader.values[i][1]);

			oX = Double.valueOf(csvReader.values[i][3]);
			oY = Double.valueOf(csvReader.values[i][4]);

			pointlist[2 * i] = new Point(2 * i, oX, oY);
			pointlist[2 * i + 1] = new Point(2 * i + 1, dX, dY);
		}

		// build index
		System.out.println("build index");
		STRtree sindex = new STRtree();

		double x = 0, y = 0;
		for (int i = 0; i < pointlist.length; i++) {
			int id = (int) pointlist[i].getId();
			x = pointlist[i].getX();
			y = pointlist[i].getY();

			// Zero-size envelope, so each point is stored as a degenerate box keyed by its id.
			Envelope itemEnv = new Envelope(x, x, y, y);

			sindex.insert(itemEnv, id);
		}

		// input to dt
		DelaunayTriangulationBuilder dt = new DelaunayTriangulationBuilder();
		Geometry[] sites = new Geometry[pointlist.length];
		GeometryFactory gf = new GeometryFactory();
		for (int i = 0; i < pointlist.length; i++) {

			Coordinate[] coordinates = new Coordinate[1];
			coordinates[0] = new Coordinate(pointlist[i].getX(),
					pointlist[i].getY());
			CoordinateSequence cs = new PackedCoordinateSequence.Double(
					coordinates, 2);
			com.vividsolutions.jts.geom.Point p = new com.vividsolutions.jts.geom.Point(cs, gf);
			sites[i] = p;
		}
		GeometryCollection gc = new GeometryCollection(sites, gf);
		dt.setSites(gc);
		MultiLineString ms = (MultiLineString) dt.getEdges(gf);
		System.out.println(ms.getNumGeometries());
		for (int i = 0; i < ms.getNumGeometries(); i++) {
			LineString g = (LineString) (Object) ms.getGeometryN(i);
			g.getStartPoint().getX();

			// Edge endpoints are mapped back to ids by a point query. With duplicate coordinates
			// several ids match, and get(0) takes whichever the tree returns first. Output is the
			// edge count, then one "startId,endId" line per edge.
			List list = sindex.query(new Envelope(g.getStartPoint().getX(), g
					.getStartPoint().getX(), g.getStartPoint().getY(), g
					.getStartPoint().getY()));
			System.out.print(list.get(0) + ",");

			List list2 = sindex.query(new Envelope(g.getEndPoint().getX(), g
					.getEndPoint().getX(), g.getEndPoint().getY(), g
					.getEndPoint().getY()));
			System.out.println(list2.get(0));
		}

	}

	/**
	 * Sorts rows in place, ascending by column 1, and returns the same array.
	 */
	public static double[][] sort(double[][] num) {

		for (int i = 0; i < num.length; i++) {
			for (int j = i + 1; j < num.length; j++) {
				if (num[j][1] < num[i][1]) {
					double[] temp = num[j];
					num[j] = num[i];
					num[i] = temp;
				}
			}
		}

		return num;
	}

	public static ArrayList findNearestKNeigborByBandwidth(Point point, Point[] points, double d,
			STRtree sindex) {
		return null;
	}
}
