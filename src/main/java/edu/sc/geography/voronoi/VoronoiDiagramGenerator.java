package edu.sc.geography.voronoi;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.Triangle;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;
import com.vividsolutions.jts.triangulate.VoronoiDiagramBuilder;
import com.vividsolutions.jts.triangulate.quadedge.QuadEdge;
import com.vividsolutions.jts.triangulate.quadedge.QuadEdgeSubdivision;
import com.vividsolutions.jts.triangulate.quadedge.Vertex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Voronoi diagram of a set of sites, worked out from the JTS Delaunay triangulation. Two sites
 * share a Voronoi edge when their cells meet along a boundary of positive length. Cells are
 * clipped to the sites' envelope grown on every side by its larger extent.
 */
public class VoronoiDiagramGenerator {
	private VoronoiDiagramBuilder builder;
	private HashMap<Coordinate, Site> siteAt;
	private GraphEdge[] edges;
	private Envelope siteEnv;

	public void setPoints(Site[] sites) {
		setPoints(sites, true);
	}

	/**
	 * Builds the diagram and its edges. With neighbours true, every site also gets the sites it
	 * shares an edge with in neighSites. Of several sites at one place only the first takes part
	 * in the edges.
	 */
	public void setPoints(Site[] sites, boolean neighbours) {
		siteAt = new HashMap<Coordinate, Site>(sites.length * 2);
		ArrayList<Coordinate> coords = new ArrayList<Coordinate>(sites.length);
		for (int i = 0; i < sites.length; i++) {
			Coordinate c = new Coordinate(sites[i].getX(), sites[i].getY());
			if (!siteAt.containsKey(c)) {
				siteAt.put(c, sites[i]);
				coords.add(c);
			}
		}
		siteEnv = DelaunayTriangulationBuilder.envelope(coords);
		builder = new VoronoiDiagramBuilder();
		builder.setSites(coords);
		QuadEdgeSubdivision subdiv = builder.getSubdivision();

		ArrayList<GraphEdge> list = new ArrayList<GraphEdge>();
		for (Object o : subdiv.getPrimaryEdges(false)) {
			QuadEdge e = (QuadEdge) o;
			Vertex left = e.lNext().dest();
			Vertex right = e.sym().lNext().dest();
			// On the hull the Voronoi edge is a ray. Inside, it joins the centres of the circles
			// through the two triangles beside the Delaunay edge, and has no length when the four
			// points lie on one circle (the diagonal of a square).
			if (!subdiv.isFrameVertex(left) && !subdiv.isFrameVertex(right)) {
				Coordinate c1 = Triangle.circumcentre(e.orig().getCoordinate(), e.dest().getCoordinate(),
						left.getCoordinate());
				Coordinate c2 = Triangle.circumcentre(e.dest().getCoordinate(), e.orig().getCoordinate(),
						right.getCoordinate());
				if (c1.distance(c2) <= 1e-8 * e.getLength())
					continue;
			}
			GraphEdge ge = new GraphEdge();
			ge.bisectPointA = siteAt.get(e.orig().getCoordinate());
			ge.bisectPointB = siteAt.get(e.dest().getCoordinate());
			if (neighbours) {
				ge.bisectPointA.neighSites.add(ge.bisectPointB);
				ge.bisectPointB.neighSites.add(ge.bisectPointA);
			}
			list.add(ge);
		}
		edges = list.toArray(new GraphEdge[list.size()]);
	}

	/**
	 * Fills orderedVPAL of each site with the vertices of its cell, in ring order without the
	 * closing repeat, and sets generate_VP. Sites at one place get the same cell.
	 */
	public void orderVP(Site[] sites) {
		GeometryFactory gf = new GeometryFactory();
		Envelope clipEnv = new Envelope(siteEnv);
		clipEnv.expandBy(Math.max(clipEnv.getWidth(), clipEnv.getHeight()));
		Geometry clip = gf.toGeometry(clipEnv);
		HashMap<Object, Polygon> cellAt = new HashMap<Object, Polygon>();
		for (Object o : builder.getSubdivision().getVoronoiCellPolygons(gf)) {
			Polygon cell = (Polygon) o;
			// circumcentres of nearly co-circular sites are rounding twins of one vertex: drop them before clipping
			Coordinate[] ring = cell.getExteriorRing().getCoordinates();
			ArrayList<Coordinate> kept = new ArrayList<Coordinate>(ring.length);
			double tol = 1e-9 * Math.max(cell.getEnvelopeInternal().getWidth(), cell.getEnvelopeInternal().getHeight());
			for (int j = 0; j < ring.length - 1; j++)
				if (j == 0 || Math.min(ring[j].distance(kept.get(kept.size() - 1)), ring[j].distance(ring[0])) > tol)
					kept.add(ring[j]);
			kept.add(kept.get(0));
			Geometry g = gf.createPolygon(gf.createLinearRing(kept.toArray(new Coordinate[kept.size()])), null);
			if (!clipEnv.contains(g.getEnvelopeInternal()))
				g = clip.intersection(g);
			cellAt.put(cell.getUserData(), (Polygon) g);
		}
		for (int i = 0; i < sites.length; i++) {
			Polygon cell = cellAt.get(new Coordinate(sites[i].getX(), sites[i].getY()));
			Coordinate[] ring = cell.getExteriorRing().getCoordinates();
			sites[i].orderedVPAL = new ArrayList<VoronorPoint>(ring.length);
			for (int j = 0; j < ring.length - 1; j++)
				sites[i].orderedVPAL.add(new VoronorPoint(ring[j].x, ring[j].y));
			sites[i].generate_VP = true;
		}
	}

	/**
	 * One edge per pair of sites that share a Voronoi edge.
	 */
	public GraphEdge[] getAllVoronoiEdges() {
		return edges;
	}
}
