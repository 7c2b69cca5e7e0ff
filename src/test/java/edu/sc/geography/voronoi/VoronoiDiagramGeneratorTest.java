/*
 * Small sets of sites are passed to VoronoiDiagramGenerator, and the resulting edges are checked
 * by the pair of sites each edge bisects. The tests also check each site's neighbour list and its
 * ordered list of cell vertices.
 */
package edu.sc.geography.voronoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

public class VoronoiDiagramGeneratorTest {

	/**
	 * Turns each edge into a "min-max" id string, so the order of A and B does not matter and
	 * repeated edges for one pair count once.
	 */
	private static HashSet<String> pairs(GraphEdge[] edges) {
		HashSet<String> s = new HashSet<String>();
		for (GraphEdge e : edges) {
			int a = Math.min(e.bisectPointA.getId(), e.bisectPointB.getId());
			int b = Math.max(e.bisectPointA.getId(), e.bisectPointB.getId());
			s.add(a + "-" + b);
		}
		return s;
	}

	/** Corners 0..3 of a square: only the sides are Voronoi edges, not the diagonals. */
	@Test
	public void squareSharesEdgesAlongSidesOnly() {
		Site[] sites = { new Site(0, 0, 0), new Site(10, 0, 1), new Site(10, 10, 2), new Site(0, 10, 3) };
		VoronoiDiagramGenerator vdg = new VoronoiDiagramGenerator();
		vdg.setPoints(sites);
		GraphEdge[] edges = vdg.getAllVoronoiEdges();
		assertEquals(4, edges.length);
		HashSet<String> p = pairs(edges);
		assertTrue(p.contains("0-1") && p.contains("1-2") && p.contains("2-3") && p.contains("0-3"));
		// Corner 0 borders only corners 1 and 3; diagonal corners meet at the square's centre
		// point, not along an edge.
		assertEquals(2, sites[0].neighSites.size());
	}

	/** With a centre site, the centre borders every corner and its cell is the diamond around it. */
	@Test
	public void centreBordersAllCorners() {
		Site[] sites = { new Site(0, 0, 0, 100), new Site(10, 0, 1, 101), new Site(10, 10, 2, 102),
				new Site(0, 10, 3, 103), new Site(5, 5, 4, 104) };
		VoronoiDiagramGenerator vdg = new VoronoiDiagramGenerator();
		vdg.setPoints(sites);
		// orderVP is called here because orderedVPAL is read further down.
		vdg.orderVP(sites);
		GraphEdge[] edges = vdg.getAllVoronoiEdges();
		// The four centre-to-corner edges plus four side edges: for example, the 0-1 bisector x =
		// 5 still separates corners 0 and 1 below the diamond vertex (5, 0).
		assertEquals(8, edges.length);
		HashSet<String> p = pairs(edges);
		for (int i = 0; i < 4; i++)
			assertTrue(p.contains(i + "-4"));
		assertTrue(!p.contains("0-2") && !p.contains("1-3"));
		assertEquals(4, sites[4].neighSites.size());
		assertEquals(3, sites[0].neighSites.size());

		assertEquals(4, sites[4].orderedVPAL.size());
		// Each diamond vertex is at L1 distance 5 from (5, 5); for example, (5, 0) gives 0 + 5 =
		// 5.
		for (VoronorPoint v : sites[4].orderedVPAL)
			assertEquals(5.0, Math.abs(v.getX() - 5) + Math.abs(v.getY() - 5), 1e-9);
		// every corner cell holds its corner
		for (int i = 0; i < 4; i++) {
			java.awt.geom.Path2D.Double cell = new java.awt.geom.Path2D.Double();
			VoronorPoint v0 = sites[i].orderedVPAL.get(0);
			cell.moveTo(v0.getX(), v0.getY());
			for (VoronorPoint v : sites[i].orderedVPAL)
				cell.lineTo(v.getX(), v.getY());
			cell.closePath();
			// The site falls inside the path only if orderedVPAL lists the vertices in ring order.
			assertTrue(cell.contains(sites[i].getX(), sites[i].getY()));
		}
	}
}
