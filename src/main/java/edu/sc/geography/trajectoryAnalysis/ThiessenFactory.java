/*
 * Builds Voronoi (Thiessen) cells around a list of points with VoronoiDiagramGenerator and
 * attaches each cell to a point, either as a java.awt Area or as a JTS Polygon, depending on the
 * builder called. The two cut methods clip those stored cells against an outline, so the builder
 * that stores the matching type has to run first. Both builders follow the same steps: make sites,
 * generate and order the Voronoi vertices, sort the sites, then trace each site's ordered vertices
 * into a closed shape.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import edu.sc.geography.voronoi.Site;
import edu.sc.geography.voronoi.VoronoiDiagramGenerator;
import edu.sc.geography.voronoi.VoronorPoint;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;

public class ThiessenFactory {

	/** create Thiessen polygon
	 * @param checkedpoints */
	public void getThiessenPolygon(ArrayList<Point> checkedpoints) {

		// input the sites to the voronoi diagram
		Site[] sites = new Site[checkedpoints.size()];
		for (int i = 0; i < checkedpoints.size(); i++) {
			double x = checkedpoints.get(i).getX();
			double y = checkedpoints.get(i).getY();
			int id = (int) checkedpoints.get(i).getId();
			// Each site gets the point's coordinates, its list position i and the point's id.
			sites[i] = new Site(x, y, i, id);
		}
		VoronoiDiagramGenerator vdg = new VoronoiDiagramGenerator();
		vdg.setPoints(sites);
		// Each site's orderedVPAL, read in the loop below, is taken only after setPoints and
		// orderVP have run.
		vdg.orderVP(sites);

		// reset the VP generation flag of all sites
		int count = sites.length;
		for (int i = 0; i < count; i++) {
			sites[i].generate_VP = false;
		}

		// sort by ID for display
		Arrays.sort(sites);

		// for all edges in vdg
		GeneralPath[] thiepoly = new GeneralPath[count];

		Area area = null;
		Area[] areas = new Area[count];
		for (int i = 0; i < count; i++) {
			// output faces
			thiepoly[i] = new GeneralPath();
			Object[] vps = sites[i].orderedVPAL.toArray();
			// A site with no ordered vertices makes vps[0] throw ArrayIndexOutOfBoundsException.
			thiepoly[i].moveTo(((VoronorPoint) vps[0]).getX(),
					((VoronorPoint) vps[0]).getY());

			for (int j = 1; j < vps.length; j++) {
				thiepoly[i].lineTo(((VoronorPoint) vps[j]).getX(),
						((VoronorPoint) vps[j]).getY());
			}
			// closePath joins the last vertex back to the first one.
			thiepoly[i].closePath();

			// set the area of thiessen polygon to point
			Point point = (Point) checkedpoints.get(i);
			area = new Area(thiepoly[i]);
			// The cell is stored on the point; the local areas array is not returned.
			point.setArea(area);
			areas[i] = area;
		}
	}

	/**
	 * create Thiessen polygons
	 * 
	 * @param checkedpoints
	 */
	public void getThiessenPolygon_Polygon(ArrayList<Point> checkedpoints) {

		// input the sites to the voronoi diagram
		Site[] sites = new Site[checkedpoints.size()];
		for (int i = 0; i < checkedpoints.size(); i++) {
			double x = checkedpoints.get(i).getX();
			double y = checkedpoints.get(i).getY();
			int id = (int) checkedpoints.get(i).getId();
			sites[i] = new Site(x, y, i, id);
		}
		VoronoiDiagramGenerator vdg = new VoronoiDiagramGenerator();
		vdg.setPoints(sites);
		vdg.orderVP(sites);

		// reset the VP generation flag of all sites
		int count = sites.length;
		for (int i = 0; i < count; i++) {
			sites[i].generate_VP = false;
		}

		// sort by ID for display
		Arrays.sort(sites);

		GeometryFactory factory = new GeometryFactory();

		for (int i = 0; i < count; i++) {
			Object[] vps = sites[i].orderedVPAL.toArray();

			// closed ring of the voronoi vertices
			Coordinate[] coordinates = new Coordinate[vps.length + 1];
			for (int j = 0; j < vps.length; j++) {
				coordinates[j] = new Coordinate(((VoronorPoint) vps[j]).getX(),
						((VoronorPoint) vps[j]).getY());
			}
			coordinates[vps.length] = new Coordinate(
					((VoronorPoint) vps[0]).getX(),
					((VoronorPoint) vps[0]).getY());
			CoordinateArraySequence points = new CoordinateArraySequence(
					coordinates);
			
			LinearRing lr = new LinearRing(points, factory);
			// Passing null for the holes makes a polygon with no interior rings.
			Polygon polygon = new Polygon(lr, null, factory);

			// set the area of thiessen polygon to point
			Point point = checkedpoints.get(i);
			point.setPolgon(polygon);
		}
	}

	public void cutThiesssenPolygon(ArrayList<Point> checkedpoints,
			Area outline) {
		for (int i = 0; i < checkedpoints.size(); i++) {
			Area area = checkedpoints.get(i).getArea();
			// Area.intersect changes the Area it is called on rather than returning a new one.
			area.intersect(outline);

			checkedpoints.get(i).getArea().intersect(outline);
		}
	}

	public void cutThiesssenPolygon(ArrayList<Point> checkedpoints,
			Geometry outline) {
		for (int i = 0; i < checkedpoints.size(); i++) {
			Polygon area = checkedpoints.get(i).getPolgon();
			// JTS intersection returns a new Geometry, which is then stored back on the point; a
			// result that is not a Polygon, such as a MultiPolygon, throws ClassCastException at
			// this cast.
			area = (Polygon) (Object) area.intersection(outline);

			checkedpoints.get(i).setPolgon(area);
		}
	}

	public static void main(String args[]) {

		Point p1 = new Point(0, 100, 100);
		Point p2 = new Point(1, 100, 150);
		Point p3 = new Point(2, 150, 100);
		Point p4 = new Point(3, 150, 150);

		Point p5 = new Point(4, 105, 200);
		Point p6 = new Point(5, 206, 200);
		Point p7 = new Point(6, 307, 200);
		Point p8 = new Point(7, 408, 100);

		Point p9 = new Point(8, 109, 300);
		Point p10 = new Point(9, 210, 300);

		ArrayList<Point> points = new ArrayList<Point>();
		// Ten test points with ids 0 to 9; the list starts with id 7 and then holds ids 0 to 6, 8
		// and 9.
		points.add(p8);
		points.add(p1);
		points.add(p2);
		points.add(p3);
		points.add(p4);
		points.add(p5);
		points.add(p6);
		points.add(p7);
		points.add(p9);
		points.add(p10);

		ThiessenFactory tf = new ThiessenFactory();
		// Builds and stores the Area cells only; nothing is printed or drawn.
		tf.getThiessenPolygon(points);

	}
}
