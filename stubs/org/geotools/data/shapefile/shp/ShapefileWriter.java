// Stand-in for GeoTools' ShapefileWriter: writes JTS geometries as an ESRI .shp file and its .shx index.
package org.geotools.data.shapefile.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.Polygon;

public class ShapefileWriter {
	private FileChannel shp;
	private FileChannel shx;

	public ShapefileWriter(FileChannel shp, FileChannel shx) {
		this.shp = shp;
		this.shx = shx;
	}

	/**
	 * Writes each member of geoms as one record of the given type (POINT: a Point; ARC: a LineString
	 * or MultiLineString; POLYGON: a Polygon or MultiPolygon, shells written clockwise and holes
	 * counter-clockwise; an empty member gives a null shape), then closes both channels.
	 */
	public void write(GeometryCollection geoms, ShapeType type) throws IOException {
		int n = geoms.getNumGeometries();
		ByteBuffer[] records = new ByteBuffer[n];
		Envelope box = new Envelope();
		int length = 100;
		for (int i = 0; i < n; i++) {
			Geometry g = geoms.getGeometryN(i);
			records[i] = content(g, type);
			box.expandToInclude(g.getEnvelopeInternal());
			length += 8 + records[i].capacity();
		}
		ByteBuffer main = header(length, type, box);
		ByteBuffer index = header(100 + 8 * n, type, box);
		int offset = 100;
		for (int i = 0; i < n; i++) {
			int words = records[i].capacity() / 2;
			main.putInt(i + 1).putInt(words).put(records[i].array());
			index.putInt(offset / 2).putInt(words);
			offset += 8 + records[i].capacity();
		}
		writeFully(shp, main);
		writeFully(shx, index);
		shp.close();
		shx.close();
	}

	/** A big-endian buffer of the given total file length holding the 100-byte file header. */
	private static ByteBuffer header(int length, ShapeType type, Envelope box) {
		ByteBuffer b = ByteBuffer.allocate(length);
		b.putInt(9994).position(24);
		b.putInt(length / 2);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(1000).putInt(type.id);
		if (box.isNull())
			b.putDouble(0).putDouble(0).putDouble(0).putDouble(0);
		else
			b.putDouble(box.getMinX()).putDouble(box.getMinY()).putDouble(box.getMaxX()).putDouble(box.getMaxY());
		b.position(100);
		return b.order(ByteOrder.BIG_ENDIAN);
	}

	/** The little-endian content of one record. */
	private static ByteBuffer content(Geometry g, ShapeType type) {
		if (g.isEmpty())
			return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0);
		if (type == ShapeType.POINT) {
			Coordinate c = g.getCoordinate();
			return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(type.id).putDouble(c.x).putDouble(c.y);
		}
		List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
		for (int i = 0; i < g.getNumGeometries(); i++) {
			Geometry part = g.getGeometryN(i);
			if (type == ShapeType.POLYGON) {
				Polygon p = (Polygon) part;
				parts.add(oriented(p.getExteriorRing().getCoordinates(), true));
				for (int j = 0; j < p.getNumInteriorRing(); j++)
					parts.add(oriented(p.getInteriorRingN(j).getCoordinates(), false));
			} else {
				parts.add(part.getCoordinates());
			}
		}
		int numPoints = 0;
		for (Coordinate[] c : parts)
			numPoints += c.length;
		ByteBuffer b = ByteBuffer.allocate(44 + 4 * parts.size() + 16 * numPoints).order(ByteOrder.LITTLE_ENDIAN);
		Envelope e = g.getEnvelopeInternal();
		b.putInt(type.id).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
		b.putInt(parts.size()).putInt(numPoints);
		int start = 0;
		for (Coordinate[] c : parts) {
			b.putInt(start);
			start += c.length;
		}
		for (Coordinate[] c : parts)
			for (Coordinate x : c)
				b.putDouble(x.x).putDouble(x.y);
		return b;
	}

	/** The ring turned clockwise (or counter-clockwise); JTS gives clockwise rings a positive signed area. */
	private static Coordinate[] oriented(Coordinate[] ring, boolean clockwise) {
		if ((CGAlgorithms.signedArea(ring) < 0) != clockwise)
			return ring;
		Coordinate[] r = new Coordinate[ring.length];
		for (int i = 0; i < ring.length; i++)
			r[i] = ring[ring.length - 1 - i];
		return r;
	}

	private static void writeFully(FileChannel ch, ByteBuffer b) throws IOException {
		b.flip();
		while (b.hasRemaining())
			ch.write(b);
	}
}
