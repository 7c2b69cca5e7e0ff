package edu.sc.geography.map;

import edu.psu.geovista.io.geog.ShapeFile;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.shp.ShapefileReader;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Shapes of shapefiles as java.awt shapes, and geometry on them: centroids, queen contiguity,
 * population neighbourhoods. Shapefile errors come out as UncheckedIOException.
 */
public class MapUtil {

	/** Shapes nearer than this fraction of the extent diagonal touch (shared borders may be simplified). */
	private static final double TOUCH = 5e-5;

	/** The shapes of the records of a shapefile (polygons, lines or points), in file order. */
	public static Shape[] createPolygons(String fileName) {
		Geometry[] g = readGeometries(fileName);
		Shape[] shapes = new Shape[g.length];
		for (int i = 0; i < g.length; i++)
			shapes[i] = toShape(g[i]);
		return shapes;
	}

	/**
	 * A small circle around each point of a point shapefile, so points can be used as areas; the
	 * circles are a hundredth of the extent of the points across.
	 */
	public static Shape[] createPolygonsFromPoints(String fileName) {
		Geometry[] g = readGeometries(fileName);
		Envelope env = new Envelope();
		for (Geometry p : g)
			env.expandToInclude(p.getCoordinate());
		double r = Math.max(env.getWidth(), env.getHeight()) / 200;
		if (r == 0)
			r = 1;
		Shape[] shapes = new Shape[g.length];
		for (int i = 0; i < g.length; i++) {
			Coordinate c = g[i].getCoordinate();
			shapes[i] = SymbolLayer.circle(c.x, c.y, r);
		}
		return shapes;
	}

	private static Geometry[] readGeometries(String fileName) {
		try {
			ShapefileReader r = new ShapefileReader(new ShpFiles(fileName), false, false);
			try {
				List<Geometry> g = new ArrayList<Geometry>();
				while (r.hasNext())
					g.add(r.nextRecord().shape());
				return g.toArray(new Geometry[g.size()]);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A JTS geometry as a path: polygon rings (even-odd, so holes stay open), lines, and points as
	 * a lone moveTo. Null gives an empty path.
	 */
	public static Shape toShape(Geometry g) {
		GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		if (g == null)
			return p;
		for (int i = 0; i < g.getNumGeometries(); i++) {
			Geometry part = g.getGeometryN(i);
			if (part instanceof Polygon) {
				Polygon poly = (Polygon) part;
				addPath(p, poly.getExteriorRing().getCoordinates(), true);
				for (int h = 0; h < poly.getNumInteriorRing(); h++)
					addPath(p, poly.getInteriorRingN(h).getCoordinates(), true);
			} else if (part instanceof Point) {
				p.moveTo(((Point) part).getX(), ((Point) part).getY());
			} else {
				addPath(p, part.getCoordinates(), false);
			}
		}
		return p;
	}

	private static void addPath(GeneralPath p, Coordinate[] c, boolean close) {
		if (c.length == 0)
			return;
		p.moveTo(c[0].x, c[0].y);
		for (int i = 1; i < c.length; i++)
			p.lineTo(c[i].x, c[i].y);
		if (close)
			p.closePath();
	}

	/** The centroid of each area, [area][x, y]. */
	public static double[][] getCentroids(Area[] areas) {
		double[][] c = new double[areas.length][];
		for (int i = 0; i < areas.length; i++)
			c[i] = centroid(areas[i]);
		return c;
	}

	/** The centroid of each polygon, [polygon][x, y]. */
	public static double[][] getPolygonCentroids(Shape[] shapes) {
		double[][] c = new double[shapes.length][];
		for (int i = 0; i < shapes.length; i++)
			c[i] = centroid(new Area(shapes[i]));
		return c;
	}

	/** The centroid of each record of the shapefile, [record][x, y] (NaN for a null shape). */
	public static double[][] getCentroids(ShapeFile shapefile) {
		Geometry[] g = shapefile.getGeometries();
		double[][] c = new double[g.length][];
		for (int i = 0; i < g.length; i++) {
			if (g[i] == null) {
				c[i] = new double[] { Double.NaN, Double.NaN };
				continue;
			}
			Point p = g[i].getCentroid();
			c[i] = new double[] { p.getX(), p.getY() };
		}
		return c;
	}

	/**
	 * The area-weighted centroid of the rings of the area (holes, running the other way, count
	 * negative); the centre of the bounds when the area has none.
	 */
	private static double[] centroid(Area a) {
		double area = 0, cx = 0, cy = 0;
		double[] s = new double[6];
		double x0 = 0, y0 = 0, px = 0, py = 0;
		// sums taken relative to a corner of the bounds, so that small shapes far from the origin keep their precision
		Rectangle2D b = a.getBounds2D();
		double ox = b.getMinX(), oy = b.getMinY();
		for (PathIterator it = a.getPathIterator(null, 1e-9 + b.getWidth() / 1e4); !it.isDone(); it.next()) {
			int t = it.currentSegment(s);
			if (t == PathIterator.SEG_MOVETO) {
				x0 = px = s[0] - ox;
				y0 = py = s[1] - oy;
				continue;
			}
			double x = t == PathIterator.SEG_CLOSE ? x0 : s[0] - ox, y = t == PathIterator.SEG_CLOSE ? y0 : s[1] - oy;
			double cross = px * y - x * py;
			area += cross;
			cx += (px + x) * cross;
			cy += (py + y) * cross;
			px = x;
			py = y;
		}
		if (area == 0)
			return new double[] { b.getCenterX(), b.getCenterY() };
		return new double[] { ox + cx / (3 * area), oy + cy / (3 * area) };
	}

	/**
	 * The centroid of each region weighted by the population of its units. Region r holds the
	 * units ids[regIdx[r]] .. ids[regIdx[r + 1] - 1]; a region without population gets the mean
	 * of its unit centroids.
	 */
	public static double[][] getPopWeightedRegionCentroids(double[][] unitCentroids, float[] population, int[] ids,
			int[] regIdx) {
		double[][] c = new double[regIdx.length - 1][2];
		for (int r = 0; r < c.length; r++) {
			double w = 0, x = 0, y = 0;
			for (int i = regIdx[r]; i < regIdx[r + 1]; i++) {
				double p = population[ids[i]];
				w += p;
				x += p * unitCentroids[ids[i]][0];
				y += p * unitCentroids[ids[i]][1];
			}
			if (w <= 0) {
				w = regIdx[r + 1] - regIdx[r];
				x = y = 0;
				for (int i = regIdx[r]; i < regIdx[r + 1]; i++) {
					x += unitCentroids[ids[i]][0];
					y += unitCentroids[ids[i]][1];
				}
			}
			c[r][0] = x / w;
			c[r][1] = y / w;
		}
		return c;
	}

	/**
	 * The centres of the circles of radius r through points a and b: two, one when a and b are
	 * 2r apart, null when they are farther apart (or the same point).
	 */
	public static double[][] getCentriodsGivenTwoPointsRadius(double r, double[] a, double[] b) {
		double dx = b[0] - a[0], dy = b[1] - a[1], d = Math.hypot(dx, dy);
		if (d == 0 || d > 2 * r)
			return null;
		double mx = (a[0] + b[0]) / 2, my = (a[1] + b[1]) / 2;
		double h = Math.sqrt(r * r - d * d / 4);
		if (h == 0)
			return new double[][] { { mx, my } };
		double nx = -dy / d * h, ny = dx / d * h;
		return new double[][] { { mx + nx, my + ny }, { mx - nx, my - ny } };
	}

	/**
	 * Queen contiguity: true where two shapes touch, at an edge or only at a corner (nearer than
	 * a small fraction of the extent, so borders simplified apart still meet).
	 */
	public static boolean[][] createContiguityMatrixQueen(Shape[] shapes) {
		int n = shapes.length;
		GeometryFactory f = new GeometryFactory();
		Geometry[] borders = new Geometry[n];
		Envelope all = new Envelope();
		for (int i = 0; i < n; i++) {
			List<LineString> lines = new ArrayList<LineString>();
			List<Coordinate> ring = new ArrayList<Coordinate>();
			double[] s = new double[6];
			Rectangle2D bounds = shapes[i].getBounds2D();
			for (PathIterator it = shapes[i].getPathIterator(null, 1e-9 + bounds.getWidth() / 1e4); ; it.next()) {
				int t = it.isDone() ? PathIterator.SEG_MOVETO : it.currentSegment(s);
				if (t == PathIterator.SEG_MOVETO || t == PathIterator.SEG_CLOSE) {
					if (t == PathIterator.SEG_CLOSE && ring.size() > 0)
						ring.add(ring.get(0));
					if (ring.size() > 1)
						lines.add(f.createLineString(ring.toArray(new Coordinate[ring.size()])));
					ring.clear();
				}
				if (it.isDone())
					break;
				if (t != PathIterator.SEG_CLOSE)
					ring.add(new Coordinate(s[0], s[1]));
			}
			borders[i] = f.createMultiLineString(lines.toArray(new LineString[lines.size()]));
			all.expandToInclude(borders[i].getEnvelopeInternal());
		}
		double eps = TOUCH * Math.hypot(all.getWidth(), all.getHeight());
		boolean[][] c = new boolean[n][n];
		for (int i = 0; i < n; i++) {
			Envelope e = new Envelope(borders[i].getEnvelopeInternal());
			e.expandBy(eps);
			for (int j = i + 1; j < n; j++)
				if (e.intersects(borders[j].getEnvelopeInternal()) && borders[i].isWithinDistance(borders[j], eps))
					c[i][j] = c[j][i] = true;
		}
		return c;
	}

	/**
	 * A neighbourhood of each unit holding about the given population: the nearest units (by
	 * centroid) are added until the unit and its neighbours reach it. Like the flow
	 * neighbourhoods of NodeMeasureSI, the result holds [0] the neighbours of each unit
	 * (ArrayList of Integer), [1] the population of each neighbourhood (double[]), [2] the
	 * bandwidth of each unit (distance of the farthest neighbour + 10, 0 without neighbours;
	 * float[]) and [3] the distances between the units (float[][]), in thousands of map units.
	 */
	public static ArrayList<Object> determineNeighborhoodBasedOnPopulation(ShapeFile shapefile, float[] population,
			double threshold) {
		double[][] c = getCentroids(shapefile);
		int n = c.length;
		float[][] distances = new float[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				distances[i][j] = (float) (Math.hypot(c[i][0] - c[j][0], c[i][1] - c[j][1]) / 1000);
		ArrayList[] neighbours = new ArrayList[n];
		double[] popInKernel = new double[n];
		float[] bandwidth = new float[n];
		for (int i = 0; i < n; i++) {
			final float[] d = distances[i];
			Integer[] order = new Integer[n - 1];
			for (int j = 0, k = 0; j < n; j++)
				if (j != i)
					order[k++] = j;
			Arrays.sort(order, (a, b) -> Float.compare(d[a], d[b]));
			ArrayList<Integer> list = new ArrayList<Integer>();
			double pop = population[i];
			for (int k = 0; k < order.length && pop < threshold; k++) {
				list.add(order[k]);
				pop += population[order[k]];
				bandwidth[i] = d[order[k]] + 10;
			}
			neighbours[i] = list;
			popInKernel[i] = pop;
		}
		ArrayList<Object> result = new ArrayList<Object>();
		result.add(neighbours);
		result.add(popInKernel);
		result.add(bandwidth);
		result.add(distances);
		return result;
	}
}
