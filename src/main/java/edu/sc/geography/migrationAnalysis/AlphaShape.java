/*
 * Traces an outline around a point set with an alpha-shape style test. Each input row is [id, x,
 * y], and every row becomes a Voronoi site. Each Voronoi edge pairs the two sites it bisects. The
 * radius is half the longest such pair distance. A pair is kept when one of the circles of that
 * radius through both sites holds none of their neighbours. Kept pairs become directed graph
 * edges, oriented by the side their empty circle lies on, and the longest chain followed through
 * those edges becomes the closed GeneralPath returned.
 */
package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.map.MapUtil;
import edu.sc.geography.voronoi.GraphEdge;
import edu.sc.geography.voronoi.Site;
import edu.sc.geography.voronoi.VoronoiDiagramGenerator;
import edu.sc.geography.voronoi.VoronorPoint;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.jgrapht.alg.cycle.CycleDetector;
import org.jgrapht.graph.DefaultDirectedGraph;

public class AlphaShape {
	public GeneralPath AlphaShapeGenerator(double[][] point) {
		if (point.length < 3) // fewer than three points enclose no area
			return new GeneralPath();
		// generate Voronoi Polygons
		Site[] points = new Site[point.length];
		for (int i = 0; i < point.length; i++) {
			// Column 0 is the caller's id, kept as orginID for printing and chain checks, while
			// the loop index is the site's position in this run; columns 1 and 2 are x and y.
			int orignalid = (int) point[i][0];
			points[i] = new Site(point[i][1], point[i][2], i, orignalid);
		}

		VoronoiDiagramGenerator vdg = new VoronoiDiagramGenerator();
		vdg.setPoints(points);
		vdg.orderVP(points);
		int count = points.length;
		for (int i = 0; i < count; i++) {
			points[i].generate_VP = false;
		}

		Arrays.sort(points);

		GeneralPath[] thiepoly = new GeneralPath[count];
		for (int i = 0; i < count; i++) {
			thiepoly[i] = new GeneralPath();
			// Each cell polygon joins the site's ordered Voronoi vertices in order and closes
			// them; reading vps[0] needs every site to have at least one vertex.
			Object[] vps = points[i].orderedVPAL.toArray();
			thiepoly[i].moveTo(((VoronorPoint) vps[0]).getX(), ((VoronorPoint) vps[0]).getY());

			for (int j = 1; j < vps.length; j++) {
				thiepoly[i].lineTo(((VoronorPoint) vps[j]).getX(), ((VoronorPoint) vps[j]).getY());

			}
			thiepoly[i].closePath();
		}

		GraphEdge[] edges = vdg.getAllVoronoiEdges();

		double maxLength = 0;

		// Longest distance between the two sites of any Voronoi edge; sites (0,0) and (3,4) give
		// 5, so r would be 2.5 and that pair just fits on a circle's diameter.
		for (int i = 0; i < edges.length; i++) {

			Site A = edges[i].bisectPointA;
			Site B = edges[i].bisectPointB;

			double distance = Math.sqrt((double) (A.getX() - B.getX()) * (double) (A.getX() - B.getX())
					+ (double) (A.getY() - B.getY()) * (double) (A.getY() - B.getY()));
			if (distance > maxLength) {
				maxLength = distance;
			}

		}

		double r = 0.5 * maxLength;
		System.out.println("radius:" + r);
		// Each kept pair adds one directed edge; addVertex ignores a site already in the graph, so
		// a site shared by several pairs appears once.
		DefaultDirectedGraph<Site, GraphEdge> g = new DefaultDirectedGraph(GraphEdge.class);
		double[] pointA = new double[2];
		double[] pointB = new double[2];
		double[][] centroids = new double[2][2];
		ArrayList<Site> neighborsA = new ArrayList<Site>();
		ArrayList<Site> neighborsB = new ArrayList<Site>();
		for (int i = 0; i < edges.length; i++) {

			Site A = edges[i].bisectPointA;
			Site B = edges[i].bisectPointB;
			if (A.orginID == 875 && B.orginID == 857) {
				System.out.print("");
			}
			if (A.orginID == 857 && B.orginID == 875) {
				System.out.print("");
			}
			if (A.orginID == 857 && B.orginID == 1017) {
				System.out.print("");
			}
			if (A.orginID == 1017 && B.orginID == 857) {
				System.out.print("");
			}
			if (A.orginID == 1017 && B.orginID == 875) {
				System.out.print("");
			}
			if (A.orginID == 875 && B.orginID == 1017) {
				System.out.print("");
			}
			if (A.orginID == 742 && B.orginID == 1515) {
				System.out.print("");
			}
			if (B.orginID == 742 && A.orginID == 1515) {
				System.out.print("");
			}
			if (B.orginID == 742 && A.orginID == 978) {
				System.out.print("");
			}

			if (B.orginID == 1579 && A.orginID == 1017) {
				System.out.print("");
			}

			if (B.orginID == 1579 && A.orginID == 818) {
				System.out.print("");
			}
			if (B.orginID == 818 && A.orginID == 1579) {
				System.out.print("");
			}

			double ax = A.getX();
			double ay = A.getY();
			double bx = B.getX();
			double by = B.getY();
			neighborsA = A.neighSites;
			neighborsB = B.neighSites;

			pointA[0] = ax;
			pointA[1] = ay;

			pointB[0] = bx;
			pointB[1] = by;

			boolean b = false;

			// The result may be null, hold two centres or hold one; a null result is only
			// reported, and only the two-centre case can add a graph edge.
			centroids = MapUtil.getCentriodsGivenTwoPointsRadius(r, pointA, pointB);

			if (centroids == null) {
				System.out.println("too small radium at edge i=" + i);
			}

			else {
				if (centroids.length == 2) {
					b = false;
					// The second centre is tested only when the first circle holds a neighbour;
					// cx, cy follow whichever circle was tested last, so a false result always
					// refers to the circle at (cx, cy).
					b = this.calculatePointsinCircle(A, B, neighborsA, neighborsB, centroids[0], r);
					double cx = centroids[0][0];
					double cy = centroids[0][1];
					if (b == true) {
						b = this.calculatePointsinCircle(A, B, neighborsA, neighborsB, centroids[1], r);
						cx = centroids[1][0];
						cy = centroids[1][1];
					}
					if (b == false) {
						// The sign of (C − A) × (B − A) tells which side of line A→B the empty
						// circle's centre lies on, and the edge direction is chosen so the centre
						// sits on the same side for every kept pair. A=(0,0), B=(2,0), C=(1,1)
						// gives 1·0 − 1·2 = −2, so the edge runs A to B.
						double cross_product = (double) (cx - ax) * (by - ay) - (double) (cy - ay) * (bx - ax);
						if (cross_product < 0) {

							g.addVertex(A);
							g.addVertex(B);
							g.addEdge(A, B);

							System.out.println(A.orginID + " to " + B.orginID);
						} else {
							g.addVertex(A);
							g.addVertex(B);
							g.addEdge(B, A);
							System.out.println(B.orginID + " to " + A.orginID);
						}

					}
				} else {
					if (centroids.length == 1) {
						b = false;
						b = this.calculatePointsinCircle(A, B, neighborsA, neighborsB, centroids[0], r);

					}

				}

			}

		}

		CycleDetector<Site, GraphEdge> cd = new CycleDetector(g);
		Set<Site> graphs = cd.findCycles();
		System.out.print(graphs.size());

		GeneralPath alphaShape = new GeneralPath();
		graphs.iterator();

		// Each source maps to one target, so when a site has several outgoing edges only the one
		// iterated last is kept.
		HashMap<Site, Site> orgToDes = new HashMap<Site, Site>();
		for (GraphEdge edge : g.edgeSet()) {
			orgToDes.put(g.getEdgeSource(edge), g.getEdgeTarget(edge));
		}
		Set<Site> sites = orgToDes.keySet();
		ArrayList<Site> sitelist = new ArrayList<Site>();
		int maxCnt = 0;
		for (Site site : sites) {
			ArrayList<Site> tempsitelist = new ArrayList<Site>();
			tempsitelist.add(site);
			Site tempSite = orgToDes.get(site);
			Site orgSite = tempSite;
			// The walk stops at a site with no outgoing edge, on returning to the first successor,
			// or on meeting a site already listed after position 0. For the cycle S→T1→T2→S
			// started at S, the list becomes S, T1, T2, S.
			while (orgToDes.containsKey(tempSite)) {
				tempsitelist.add(tempSite);
				tempSite = orgToDes.get(tempSite);
				if (tempSite.orginID == orgSite.orginID || tempsitelist.indexOf(tempSite) > 0) {
					break;
				}

			}
			// Only a strictly longer chain replaces the best one, so among equal lengths the first
			// iterated wins.
			if (tempsitelist.size() > maxCnt) {
				maxCnt = tempsitelist.size();
				sitelist = tempsitelist;
			}

		}

		// If no edge was added, sitelist is empty and the path stays empty.
		if (sitelist.isEmpty())
			return alphaShape;
		Site tempSite = sitelist.get(0);
		alphaShape.moveTo(tempSite.getX(), tempSite.getY());
		for (int i = 1; i < maxCnt; i++) {
			tempSite = sitelist.get(i);
			alphaShape.lineTo(tempSite.getX(), tempSite.getY());
		}
		alphaShape.closePath();

		return alphaShape;

	}

	private boolean calculatePointsinCircle(Site orgA, Site orgB, ArrayList<Site> neighborsA, ArrayList<Site> neighborsB,
			double[] centroid, double radius) {

		// Only the two sites' neighbour lists are searched, not every input point; the other site
		// of the pair is skipped by orginID because the circle passes through it.
		for (int i = 0; i < neighborsA.size(); i++) {
			Site A = neighborsA.get(i);
			if (A.orginID != orgB.orginID) {
				double x = A.getX();
				double y = A.getY();

				double rx = centroid[0];
				double ry = centroid[1];

				double distance = (double) (rx - x) * (rx - x) + (ry - y) * (ry - y);

				// Points exactly on the rim are treated as outside. With radius 5 the limit is 25,
				// so a point at squared distance 25 does not count.
				if (distance < radius * radius) {
					return true;
				}

			}

		}

		for (int i = 0; i < neighborsB.size(); i++) {
			Site A = neighborsB.get(i);
			if (A.orginID != orgA.orginID) {
				double x = A.getX();
				double y = A.getY();

				double rx = centroid[0];
				double ry = centroid[1];

				double distance = (double) (rx - x) * (rx - x) + (ry - y) * (ry - y);

				if (distance < radius * radius) {
					return true;
				}

			}

		}

		return false;

	}

}
