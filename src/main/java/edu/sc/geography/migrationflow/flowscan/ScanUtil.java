/*
 * Static helpers for a flow scan over numbered spatial units. They show unit maps and flow maps in
 * Swing windows, and grow neighbourhoods outward from a unit until a population limit is passed.
 * Other helpers compute pairwise centroid distances, write arrays to CSV, and test whether the
 * origin and destination sets of two clusters overlap. buildVoronoiIndexJTS builds the point
 * adjacency map that SearchNearestNeighborID walks. The two-argument contiguityItem supplies the
 * neighbour lists that both population-constrained growers read.
 */
package edu.sc.geography.migrationflow.flowscan;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.trajectoryAnalysis.Point;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Area;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JFrame;

import org.geotools.geometry.jts.JTSFactoryFinder;

public class ScanUtil {

	/**
	 * Colours are indexed by unit id, so every id in origins, destinations, oid and did must be
	 * below shapes.length. Destinations are painted after origins, so a unit in both sets shows
	 * red. The seed origin (green) and seed destination (yellow) override both sets. Units in
	 * neither set keep a null colour entry.
	 */
	public static void drawFlowTunnel(Shape[] shapes, int oid, int did,
			HashSet<Integer> origins, HashSet<Integer> destinations,
			String title) {
		JFrame f = new JFrame();
		Map map = new Map();
		map.removeAllLayers();
		Layer player = map.addDataLayer(shapes, 5);
		Color[] colors = new Color[shapes.length];
		Color o = new Color(69, 117, 180);
		Iterator<Integer> iterator = origins.iterator();
		while (iterator.hasNext()) {
			int k = iterator.next();
			colors[k] = o;
		}
		Color d = new Color(215, 48, 39);
		iterator = destinations.iterator();
		while (iterator.hasNext()) {
			int k = iterator.next();
			colors[k] = d;
		}
		colors[oid] = new Color(40, 210, 88);// green
		colors[did] = Color.yellow;
		map.setLayerColors(colors, player.getId());
		map.setLabelVisible(true, player.getId());
		f.setSize(400, 300);
		f.add(map);
		f.setTitle(title);
		f.setVisible(true);
	}

	public static void drawFlowmapVIS(float[][] weightf, Shape[] shapes)
			throws IOException {

		Area[] areas = new Area[shapes.length];
		for (int i = 0; i < shapes.length; i++)
			areas[i] = new Area(shapes[i]);
		/** attribute of a geographical unit */
		float[] unitAreas;
		float[] unitPopulation;

		/** region sets in a area */
		int[][] regionalization;

		unitAreas = new float[areas.length];
		unitPopulation = new float[areas.length];
		regionalization = new int[areas.length][2];
		// Every unit gets area 1 and population 1, and a regionalization row that points to
		// itself, so each unit is its own region and the map shows raw flows between single units.
		for (int index = 0; index < areas.length; index++) {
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
		flowMap.setData(areas, unitAreas, unitPopulation, weightf,
				regionalization, expectation, measure);
		flowMap.setLineType(1);
		JFrame frame = new JFrame("Map");
		frame.getContentPane().add(flowMap);
		frame.setSize(new Dimension(800, 800));
		frame.setVisible(true);
	}

	/**
	 * 
	 * return the array which is UNsorted
	 * 
	 * @param ID
	 * @param contiguityH
	 * @param pop
	 * @return
	 */
	public static int[] contiguityItem(int ID, HashSet[] contiguityH,
			double[] pop, double popConstraint, double[][] centroids) {
		// Greedy growth from ID. Each step adds the unvisited neighbours of the newest unit to
		// searchList, which is never cleared, so the frontier covers all units taken so far. It
		// then takes the frontier unit nearest to ID's centroid. The result lists units in the
		// order taken. Example: pop[ID]=3, limit 10. A first pick with pop 4 gives 7, which is at
		// most 10, so the loop goes on. A second pick with pop 5 gives 12, and the loop stops with
		// three ids.
		int[] contiguityItem = null;
		double[] curCentroid = centroids[ID];
		double tempSum = pop[ID];
		int curID = ID;
		HashSet<Integer> contiguityList = new HashSet<Integer>();
		HashSet<Integer> searchList = new HashSet<Integer>();
		ArrayList<Integer> outputlist = new ArrayList<Integer>();
		contiguityList.add(curID);
		outputlist.add(curID);

		double tempMinPop = -1;
		double tempMinDist = Double.MAX_VALUE;
		double tempDist = -1;
		int tempMinID = -1;
		int tempID = -1;
		// Stops once the sum exceeds popConstraint, so the last unit added takes the total
		// over the limit, or once no unvisited neighbour remains. A start unit already over it
		// yields just [ID].
		while (tempSum <= popConstraint) {
			tempMinDist = Double.MAX_VALUE;
			// Index 0 of this array is curID itself, which is already in contiguityList, so it is
			// filtered out below.
			int[] tempContiguityItem = ScanUtil.contiguityItem(curID,
					(HashSet) contiguityH[curID]);
			for (int i = 0; i < tempContiguityItem.length; i++) {
				if (!contiguityList.contains(tempContiguityItem[i]))
					searchList.add(tempContiguityItem[i]);
			}
			if (searchList.isEmpty())
				break;
			Iterator iterator = searchList.iterator();
			while (iterator.hasNext()) {
				tempID = (Integer) iterator.next();
				// Distance is always taken to the start unit's centroid, not to curID's, so the
				// region grows roughly as a disc around ID.
				tempDist = Math.sqrt((centroids[tempID][0] - curCentroid[0])
						* (centroids[tempID][0] - curCentroid[0])
						+ (centroids[tempID][1] - curCentroid[1])
						* (centroids[tempID][1] - curCentroid[1]));
				if (tempDist < tempMinDist) {
					tempMinDist = tempDist;
					tempMinID = tempID;
					tempMinPop = pop[tempMinID];
				}
			}
			tempSum += tempMinPop;
			contiguityList.add(tempMinID);
			outputlist.add(tempMinID);
			// Removing the chosen unit keeps it from being picked again; contiguityList would not
			// stop that, because searchList is not rechecked against it.
			searchList.remove(tempMinID);
			curID = tempMinID;
		}

		contiguityItem = new int[outputlist.size()];
		for (int p = 0; p < outputlist.size(); p++) {
			contiguityItem[p] = outputlist.get(p);
		}
		return contiguityItem;
	}

	/**
	 * Same growth rule as the five-argument contiguityItem, but returns the members as a set,
	 * which loses the order they were taken in.
	 */
	public static HashSet<Integer> contiguityItemReturnHashSet(int ID,
			HashSet[] contiguityH, double[] pop, double popConstraint,
			double[][] centroids) {
		double[] curCentroid = centroids[ID];
		double tempSum = pop[ID];
		int curID = ID;
		HashSet<Integer> contiguityList = new HashSet<Integer>();
		HashSet<Integer> searchList = new HashSet<Integer>();
		contiguityList.add(curID);
		double tempMinPop = -1;
		double tempMinDist = Double.MAX_VALUE;
		double tempDist = -1;
		int tempMinID = -1;
		int tempID = -1;
		while (tempSum <= popConstraint) {
			tempMinDist = Double.MAX_VALUE;
			int[] tempContiguityItem = ScanUtil.contiguityItem(curID,
					(HashSet) contiguityH[curID]);
			for (int i = 0; i < tempContiguityItem.length; i++) {
				if (!contiguityList.contains(tempContiguityItem[i]))
					searchList.add(tempContiguityItem[i]);
			}
			if (searchList.isEmpty())
				break;
			Iterator iterator = searchList.iterator();
			while (iterator.hasNext()) {
				tempID = (Integer) iterator.next();
				tempDist = Math.sqrt((centroids[tempID][0] - curCentroid[0])
						* (centroids[tempID][0] - curCentroid[0])
						+ (centroids[tempID][1] - curCentroid[1])
						* (centroids[tempID][1] - curCentroid[1]));
				if (tempDist < tempMinDist) {
					tempMinDist = tempDist;
					tempMinID = tempID;
					tempMinPop = pop[tempMinID];
				}
			}
			tempSum += tempMinPop;
			contiguityList.add(tempMinID);
			searchList.remove(tempMinID);
			curID = tempMinID;
		}
		return contiguityList;
	}

	/**
	 * Puts ID at index 0 and the neighbours after it in the set's iteration order. The length is
	 * always the neighbour count plus one.
	 */
	public static int[] contiguityItem(int ID, HashSet<Integer> contiguityH) {
		int[] contiguityItem = new int[contiguityH.size() + 1];
		contiguityItem[0] = ID;
		int i = 1;
		Iterator<Integer> iterator = contiguityH.iterator();
		while (iterator.hasNext()) {
			contiguityItem[i] = iterator.next();
			i++;
		}
		return contiguityItem;
	}

	/**
	 * @param centroid
	 * @return distance
	 */
	public static int[][] calDistance(double[][] centroid) {
		System.out.println(centroid[0][0]);
		System.out.println(centroid[0][1]);
		int[][] distance = new int[centroid.length][centroid.length];
		double temp = 0;
		for (int i = 0; i < centroid.length; i++) {
			for (int j = i + 1; j < centroid.length; j++) {
				temp = Math.sqrt((centroid[i][0] - centroid[j][0])
						* (centroid[i][0] - centroid[j][0])
						+ (centroid[i][1] - centroid[j][1])
						* (centroid[i][1] - centroid[j][1]));
				distance[i][j] = (int) temp;
				distance[j][i] = (int) temp;
			}
		}
		return distance;
	}

	/**
	 * Writes one value per row, with row names 0..n-1. Any extension is replaced by .csv, so
	 * "out.txt" becomes "out.csv" and "out" becomes "out.csv".
	 */
	public static void saveOneColumnResult(double[] results, String filename) {
		String[] colnames = { "ObjectID", "value" };
		String[] rownames = new String[results.length];
		for (int i = 0; i < rownames.length; i++)
			rownames[i] = i + "";
		double[][] outputresult = new double[results.length][1];
		for (int i = 0; i < outputresult.length; i++) {
			outputresult[i][0] = results[i];
		}
		int idx = filename.lastIndexOf('.');
		if (idx == -1)
			filename = filename + ".csv";
		else
			filename = filename.substring(0, idx) + ".csv";
		ReadCSVFile.writeToCSV(colnames, rownames, outputresult, filename);
	}
	public static void saveCSVResult(float[][] results, String filename) {
		// The column count comes from row 0, so results must not be empty. Columns are named
		// ObjectID, then 1..m.
		String[] colnames = new String[results[0].length + 1];
		String[] rownames = new String[results.length];
		colnames[0] = "ObjectID";
		for (int i = 1; i < colnames.length; i++)
			colnames[i] = i + "";
		for (int i = 0; i < rownames.length; i++)
			rownames[i] = i + "";
		int idx = filename.lastIndexOf('.');
		if (idx == -1)
			filename = filename + ".csv";
		else
			filename = filename.substring(0, idx) + ".csv";
		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
	}
		
		/**
		 * Double version of the float saveCSVResult, with the same naming and extension rules.
		 */
		public static void saveCSVResult(double[][] results, String filename) {
		String[] colnames = new String[results[0].length + 1];
		String[] rownames = new String[results.length];
		colnames[0] = "ObjectID";
		for (int i = 1; i < colnames.length; i++)
			colnames[i] = i + "";
		for (int i = 0; i < rownames.length; i++)
			rownames[i] = i + "";
		int idx = filename.lastIndexOf('.');
		if (idx == -1)
			filename = filename + ".csv";
		else
			filename = filename.substring(0, idx) + ".csv";
		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
	}

	/**
	 * True as soon as one element of seta is in setb; an empty seta gives false.
	 */
	public static boolean circleoverlap(HashSet<Integer> seta,
			HashSet<Integer> setb) {
		Iterator<Integer> iter = seta.iterator();
		while (iter.hasNext()) {
			if (setb.contains(iter.next()))
				return true;
		}
		return false;
	}

	/**
	 * Two clusters overlap only if they share at least one origin id and at least one destination
	 * id.
	 */
	public static boolean circleoverlap(HashSet<Integer> orgA,
			HashSet<Integer> dstA, HashSet<Integer> orgB, HashSet<Integer> dstB) {
		if (!circleoverlap(orgA, orgB))
			return false;
		if (!circleoverlap(dstA, dstB))
			return false;
		return true;
	}

	/**
	 * Overlap is measured against B's set size, so swapping A and B can change the answer.
	 * Example: orgA={1,2,3}, orgB={2,3,4,5} share 2, and 2/4=0.5 passes thldp=0.4. Destinations
	 * are then tested the same way. If B's set is empty, 0.0/0 is NaN, the comparison fails, and
	 * the method returns false.
	 */
	public static boolean circleoverlap(HashSet<Integer> orgA,
			HashSet<Integer> dstA, HashSet<Integer> orgB, HashSet<Integer> dstB,
			double thldp) {
		boolean oriOverlap = false;
		boolean dstOverlap = false;
		HashSet<Integer> sa = new HashSet<Integer>(orgA);
		HashSet<Integer> sb = new HashSet<Integer>(orgB);
		sa.retainAll(sb);
		if (sa.size() * 1.0 / sb.size() > thldp) {
			oriOverlap = true;
			sa = new HashSet<Integer>(dstA);
			sb = new HashSet<Integer>(dstB);
			sa.retainAll(sb);
			if (sa.size() * 1.0 / sb.size() > thldp)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Each point's array index is stored as the z coordinate, so Delaunay edge endpoints can be
	 * mapped back to the input points. Each edge adds each endpoint to the other's neighbour list.
	 * The map is keyed by Point objects, so lookups depend on Point's equals and hashCode.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static java.util.Map<Point, ArrayList<Point>> buildVoronoiIndexJTS(
			Point[] points) {
		Geometry[] sites = new Geometry[points.length];
		GeometryFactory gf = new GeometryFactory();
		for (int i = 0; i < points.length; i++) {
			Coordinate[] coordinates = new Coordinate[1];
			Point pt = (Point) points[i];
			coordinates[0] = new Coordinate(pt.getX(), pt.getY(), i);
			CoordinateSequence cs = new PackedCoordinateSequence.Double(
					coordinates, 3);
			com.vividsolutions.jts.geom.Point p = new com.vividsolutions.jts.geom.Point(
					cs, gf);
			p.setSRID(1000);
			sites[i] = p;
		}
		GeometryCollection gc = new GeometryCollection(sites, gf);
		JTSFactoryFinder.getGeometryFactory(null);
		DelaunayTriangulationBuilder dtb = new DelaunayTriangulationBuilder();
		dtb.setSites(gc);
		MultiLineString ms = (MultiLineString) dtb.getEdges(gf);

		HashMap<Point, ArrayList<Point>> multiMap = new HashMap<Point, ArrayList<Point>>();

		// get each voronoi point index and put it into the suitable input part
		for (int i = 0; i < ms.getNumGeometries(); i++) {
			LineString g = (LineString) ms.getGeometryN(i);
			com.vividsolutions.jts.geom.Point spt = g.getStartPoint();
			com.vividsolutions.jts.geom.Point ept = g.getEndPoint();
			// z holds the array index i set when the site was built.
			int sid = (int) spt.getCoordinate().z;
			int eid = (int) ept.getCoordinate().z;
			Point pointa = points[sid];
			Point pointb = points[eid];
			ArrayList conti_points = multiMap.get(pointa);
			if (conti_points == null) {
				conti_points = new ArrayList<Point>();
				conti_points.add(pointb);
			} else {
				conti_points.add(pointb);
			}
			multiMap.put(pointa, conti_points);

			conti_points = multiMap.get(pointb);
			if (conti_points == null) {
				conti_points = new ArrayList<Point>();
				conti_points.add(pointa);
			} else {
				conti_points.add(pointa);
			}
			multiMap.put(pointb, conti_points);
		}

		return multiMap;
	}

	/**
	 * Best-first walk over the adjacency map, starting at points[idx] and always taking next the
	 * queued point nearest the focus. flags marks points already queued, using focusID as the
	 * marker, so one array can be reused across focus points without clearing. Every flagged id
	 * must be below flags.length. Each point taken adds its own id and the ids of the points it
	 * represents.
	 */
	public static HashSet<Integer> SearchNearestNeighborID(int idx,
			Point[] points, int kNeighbors, double minDist, double maxDist,
			java.util.Map<Point, ArrayList<Point>> multimap, int[] flags,
			double[] maxDistNei) {
		Point point = points[idx];
		int focusID = point.getId();
		flags[focusID] = focusID;
		double x = point.getX(), y = point.getY();
		HashSet<Integer> nearestpoints = new HashSet<Integer>();
		ArrayList<Point> nearest_candidate = new ArrayList<Point>();
		ArrayList<Point> contigutiy_points = null;
		{
			int weight = point.getWeight();
			int countTemp = 0;
			double dist = 0;

			// A point is taken while it lies within maxDist and either the summed weight stays
			// below kNeighbors or it lies within minDist. Example: k=5 and weight 2 each. The
			// focus goes in (0+2<5, count 2), then the next point (2+2<5, count 4). The third
			// point is refused (4+2=6) unless it lies within minDist.
			while (dist < maxDist && (countTemp + weight < kNeighbors || dist < minDist)) {

				countTemp+=weight;	

				nearestpoints.add(point.getId());
				if (point.getRepresentedPoints() != null) {
					ArrayList<Point> reps = point.getRepresentedPoints();
					for (int i = 0; i < reps.size(); i++) {
						nearestpoints.add(reps.get(i).getId());
					}
				}
				
				contigutiy_points = multimap.get(point);
				for (int i = 0; i < contigutiy_points.size(); i++) {
					Point cand = contigutiy_points.get(i);
					if (flags[cand.getId()] != focusID) {
						flags[cand.getId()] = focusID;

						// Insertion into a list kept sorted by distance to the focus. The
						// comparison is strict, so a tie goes after the entries already there.
						if (nearest_candidate.size() != 0) {

							// keep the candidate list sorted by distance to the focus point
							double distance = Math.sqrt((cand.getX() - x)
									* (cand.getX() - x) + (cand.getY() - y)
									* (cand.getY() - y));
							int size = nearest_candidate.size();
							for (int j = 0; j < size; j++) {
								double distance1 = Math
										.sqrt((nearest_candidate.get(j).getX() - x)
												* (nearest_candidate.get(j)
														.getX() - x)
												+ (nearest_candidate.get(j)
														.getY() - y)
												* (nearest_candidate.get(j)
														.getY() - y));
								if (distance < distance1) {
									nearest_candidate.add(j, cand);
									break;
								}
								if (j == size - 1) {
									nearest_candidate.add(cand);
									break;
								}
							}
						} else {
							nearest_candidate.add(cand);
						}
					}
				}

				if (nearest_candidate.isEmpty())
					break;
				// The nearest candidate becomes the next point. Its distance and weight are
				// checked by the loop condition before it is added.
				point = nearest_candidate.get(0);
				weight = point.getWeight();
				nearest_candidate.remove(0);
				
				dist = Math.sqrt((point.getX() - x) * (point.getX() - x)
						+ (point.getY() - y) * (point.getY() - y));
			}
			// Records the distance of the first point not taken (the candidate that ended the
			// loop), not the farthest point included. If no candidate remains, it is the last
			// point taken.
			maxDistNei[idx] = Math.sqrt((point.getX() - x) * (point.getX() - x)
					+ (point.getY() - y) * (point.getY() - y));
			// The set is empty only if the loop never ran, for example when maxDist is 0 or less;
			// then the focus is returned alone.
			if (nearestpoints.size() == 0) {
				nearestpoints.add(focusID);
			}

		}

		return nearestpoints;
	}

}
