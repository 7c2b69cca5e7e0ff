// Stand-in for GeoTools' ShapefileReader: reads the records of an ESRI .shp file as JTS geometries.
package org.geotools.data.shapefile.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.shapefile.ShpFiles;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Points give Point, multipoints MultiPoint, polylines MultiLineString and polygons MultiPolygon
 * (clockwise rings are shells, counter-clockwise rings holes of the smallest shell around them).
 * Z and M types are read as their x,y part; null shapes give null.
 */
public class ShapefileReader {
	/** One record of the file. */
	public static class Record {
		private Geometry shape;

		Record(Geometry shape) {
			this.shape = shape;
		}

		public Geometry shape() {
			return shape;
		}
	}

	private ByteBuffer buf;
	private int pos = 100;
	private int end;
	private GeometryFactory factory = new GeometryFactory();

	public ShapefileReader(ShpFiles files, boolean strict, boolean useMemoryMapped) throws IOException {
		String path = files.get("shp");
		FileChannel ch = FileChannel.open(Paths.get(path));
		buf = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
		ch.close();
		if (buf.limit() < 100 || buf.getInt(0) != 9994)
			throw new IOException("Not a shapefile: " + path);
		end = Math.min(buf.getInt(24) * 2, buf.limit());
	}

	public boolean hasNext() {
		return pos + 8 <= end;
	}

	public Record nextRecord() throws IOException {
		buf.order(ByteOrder.BIG_ENDIAN);
		int start = pos + 8;
		pos = start + buf.getInt(pos + 4) * 2;
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return new Record(readShape(start));
	}

	public void close() {
		buf = null;
	}

	private Geometry readShape(int p) throws IOException {
		int type = buf.getInt(p);
		switch (type) {
		case 0:
			return null;
		case 1: case 11: case 21:
			return factory.createPoint(new Coordinate(buf.getDouble(p + 4), buf.getDouble(p + 12)));
		case 8: case 18: case 28:
			return factory.createMultiPoint(coordinates(p + 40, 0, buf.getInt(p + 36)));
		case 3: case 13: case 23: {
			Coordinate[][] parts = parts(p);
			LineString[] lines = new LineString[parts.length];
			for (int i = 0; i < parts.length; i++)
				lines[i] = factory.createLineString(parts[i]);
			return factory.createMultiLineString(lines);
		}
		case 5: case 15: case 25:
			return polygons(parts(p));
		default:
			throw new IOException("Unsupported shape type " + type);
		}
	}

	/** The point lists of the parts of a polyline or polygon record starting at p. */
	private Coordinate[][] parts(int p) {
		int numParts = buf.getInt(p + 36);
		int numPoints = buf.getInt(p + 40);
		int points = p + 44 + 4 * numParts;
		Coordinate[][] parts = new Coordinate[numParts][];
		for (int i = 0; i < numParts; i++) {
			int from = buf.getInt(p + 44 + 4 * i);
			int to = (i + 1 < numParts) ? buf.getInt(p + 48 + 4 * i) : numPoints;
			parts[i] = coordinates(points, from, to);
		}
		return parts;
	}

	private Coordinate[] coordinates(int points, int from, int to) {
		Coordinate[] c = new Coordinate[to - from];
		for (int i = from; i < to; i++)
			c[i - from] = new Coordinate(buf.getDouble(points + 16 * i), buf.getDouble(points + 16 * i + 8));
		return c;
	}

	private Geometry polygons(Coordinate[][] rings) {
		List<Coordinate[]> shells = new ArrayList<Coordinate[]>();
		List<Coordinate[]> holes = new ArrayList<Coordinate[]>();
		for (int i = 0; i < rings.length; i++) {
			Coordinate[] r = closed(rings[i]);
			// JTS gives a positive signed area for clockwise rings
			if (CGAlgorithms.signedArea(r) >= 0)
				shells.add(r);
			else
				holes.add(r);
		}
		List<List<LinearRing>> shellHoles = new ArrayList<List<LinearRing>>();
		for (int i = 0; i < shells.size(); i++)
			shellHoles.add(new ArrayList<LinearRing>());
		for (Coordinate[] h : holes) {
			int best = -1;
			double bestArea = 0;
			for (int i = 0; i < shells.size(); i++) {
				Coordinate[] s = shells.get(i);
				double area = CGAlgorithms.signedArea(s);
				if (CGAlgorithms.isPointInRing(h[0], s) && (best < 0 || area < bestArea)) {
					best = i;
					bestArea = area;
				}
			}
			if (best >= 0) {
				shellHoles.get(best).add(factory.createLinearRing(h));
			} else {
				// a hole outside every shell is taken as a shell of its own
				shells.add(h);
				shellHoles.add(new ArrayList<LinearRing>());
			}
		}
		Polygon[] polys = new Polygon[shells.size()];
		for (int i = 0; i < polys.length; i++)
			polys[i] = factory.createPolygon(factory.createLinearRing(shells.get(i)),
					shellHoles.get(i).toArray(new LinearRing[0]));
		return factory.createMultiPolygon(polys);
	}

	/** The ring closed and, if degenerate, padded to the four points a JTS ring needs. */
	private static Coordinate[] closed(Coordinate[] r) {
		List<Coordinate> c = new ArrayList<Coordinate>();
		for (Coordinate x : r)
			c.add(x);
		if (c.size() > 0 && !c.get(0).equals2D(c.get(c.size() - 1)))
			c.add(new Coordinate(c.get(0)));
		while (c.size() > 0 && c.size() < 4)
			c.add(new Coordinate(c.get(c.size() - 1)));
		return c.toArray(new Coordinate[0]);
	}
}
