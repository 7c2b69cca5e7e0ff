/*
 * Converts AWT shapes to JTS geometries and writes them through GeoTools as .shp and .shx, and
 * writes a dBASE III table as .dbf byte by byte. writeShapes flattens each shape into coordinate
 * lists (parts), builds one geometry per shape of the requested type (toGeometry), then passes the
 * array to writeGeoms. writeDbfData stands alone: it first infers each column's type, width and
 * decimals from every row, then fills one buffer sized in advance with the header, field
 * descriptors and fixed-width records.
 */
package edu.sc.geography.map.data;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileWriter;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Writes shapefiles: the shapes (.shp and .shx) and the attribute table (.dbf, dBASE III) under
 * one base name (the file name without extension). Write errors come out as
 * UncheckedIOException.
 */
public class ShapefileDataReader {

	private static final GeometryFactory FACTORY = new GeometryFactory();

	/**
	 * Writes the shapes as records of the type: polygons (rings inside an odd number of others are
	 * holes), lines (one per subpath) or points (the first point).
	 */
	public static void writeShapes(Shape[] shapes, String fileName, ShapeType type) {
		Geometry[] g = new Geometry[shapes.length];
		for (int i = 0; i < shapes.length; i++)
			g[i] = toGeometry(shapes[i], type);
		writeGeoms(g, fileName, type);
	}

	public static void writeGeoms(Geometry[] geoms, String fileName, ShapeType type) {
		try (FileOutputStream shp = new FileOutputStream(fileName + ".shp");
				FileOutputStream shx = new FileOutputStream(fileName + ".shx")) {
			// Every geometry goes into one collection, and each member becomes one record, so
			// shape i is record i.
			new ShapefileWriter(shp.getChannel(), shx.getChannel()).write(FACTORY.createGeometryCollection(geoms), type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The subpaths of the shape (curves flattened) as closed or open coordinate lists. */
	private static List<Coordinate[]> parts(Shape s) {
		List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
		List<Coordinate> part = new ArrayList<Coordinate>();
		double[] c = new double[6];
		// Flatness is 1/10000 of the larger bounding side, so a shape 500 units wide gives 0.05;
		// the 1e-9 keeps it above zero for a point or a zero-size shape.
		PathIterator it = s.getPathIterator(null, 1e-9 + Math.max(s.getBounds2D().getWidth(), s.getBounds2D().getHeight()) / 1e4);
		for (; !it.isDone(); it.next()) {
			int t = it.currentSegment(c);
			// A MOVETO or CLOSE ends the current part; CLOSE repeats the first point so the part
			// comes out closed, and adds no point of its own.
			if ((t == PathIterator.SEG_MOVETO || t == PathIterator.SEG_CLOSE) && part.size() > 0) {
				if (t == PathIterator.SEG_CLOSE)
					part.add(part.get(0));
				parts.add(part.toArray(new Coordinate[part.size()]));
				part.clear();
			}
			if (t != PathIterator.SEG_CLOSE)
				part.add(new Coordinate(c[0], c[1]));
		}
		// A last part with no CLOSE is kept open.
		if (part.size() > 0)
			parts.add(part.toArray(new Coordinate[part.size()]));
		return parts;
	}

	private static Geometry toGeometry(Shape s, ShapeType type) {
		List<Coordinate[]> parts = parts(s);
		if (type == ShapeType.POINT)
			return parts.isEmpty() ? FACTORY.createPoint((Coordinate) null) : FACTORY.createPoint(parts.get(0)[0]);
		if (type == ShapeType.ARC) {
			List<LineString> lines = new ArrayList<LineString>();
			for (Coordinate[] p : parts)
				if (p.length > 1)
					lines.add(FACTORY.createLineString(p));
			return FACTORY.createMultiLineString(lines.toArray(new LineString[lines.size()]));
		}
		List<Coordinate[]> rings = new ArrayList<Coordinate[]>();
		for (Coordinate[] p : parts) {
			// Open parts are closed by appending a copy of their first point.
			if (!p[0].equals2D(p[p.length - 1])) {
				p = Arrays.copyOf(p, p.length + 1);
				p[p.length - 1] = new Coordinate(p[0]);
			}
			// A, B closed gives A, B, A (3 points) and becomes A, B, B, A, reaching the four
			// points a ring needs.
			if (p.length == 3) // a closed two-point path: keep it as a flat ring
				p = new Coordinate[] { p[0], p[1], p[1], p[2] };
			// Anything shorter, such as a single point closed to two, is dropped.
			if (p.length >= 4)
				rings.add(p);
		}
		// a ring inside an odd number of others is a hole of the smallest ring around it
		List<Coordinate[]> shells = new ArrayList<Coordinate[]>();
		List<List<LinearRing>> holes = new ArrayList<List<LinearRing>>();
		// depth[i] counts the other rings that contain ring i's first vertex. Example: an outer
		// ring, a lake in it and an island in the lake get depths 0, 1 and 2, so the island
		// becomes a shell again.
		int[] depth = new int[rings.size()];
		for (int i = 0; i < rings.size(); i++)
			for (int j = 0; j < rings.size(); j++)
				if (j != i && CGAlgorithms.isPointInRing(rings.get(i)[0], rings.get(j)))
					depth[i]++;
		for (int i = 0; i < rings.size(); i++)
			if (depth[i] % 2 == 0) {
				shells.add(rings.get(i));
				holes.add(new ArrayList<LinearRing>());
			}
		for (int i = 0; i < rings.size(); i++) {
			if (depth[i] % 2 == 0)
				continue;
			// The hole goes to the containing shell with the smallest absolute area.
			int best = -1;
			for (int j = 0; j < shells.size(); j++)
				if (CGAlgorithms.isPointInRing(rings.get(i)[0], shells.get(j)) && (best < 0
						|| Math.abs(CGAlgorithms.signedArea(shells.get(j))) < Math.abs(CGAlgorithms.signedArea(shells.get(best)))))
					best = j;
			holes.get(best).add(FACTORY.createLinearRing(rings.get(i)));
		}
		Polygon[] polys = new Polygon[shells.size()];
		for (int i = 0; i < polys.length; i++)
			polys[i] = FACTORY.createPolygon(FACTORY.createLinearRing(shells.get(i)),
					holes.get(i).toArray(new LinearRing[holes.get(i).size()]));
		return FACTORY.createMultiPolygon(polys);
	}

	/**
	 * Writes the records (one row per shape, one column per field name) as fileName.dbf. A column
	 * of Booleans becomes a logical field, of whole numbers an integer field, of other numbers a
	 * decimal field, else a text field; null values are left blank. Names are cut to 10 characters.
	 */
	public static void writeDbfData(String[] fieldNames, Object[][] records, String fileName) {
		int nf = fieldNames.length, nr = records.length;
		char[] types = new char[nf];
		int[] lengths = new int[nf], decimals = new int[nf];
		String[][] text = new String[nr][nf];
		for (int f = 0; f < nf; f++) {
			// Each flag stays true only while every non-null value of the column fits it.
			boolean seen = false, bool = true, number = true, whole = true;
			for (Object[] r : records) {
				Object v = r[f];
				if (v == null)
					continue;
				seen = true;
				bool &= v instanceof Boolean;
				number &= v instanceof Number;
				whole &= v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
				if (v instanceof Double || v instanceof Float)
					decimals[f] = Math.max(decimals[f], Math.min(15, new BigDecimal(v.toString()).stripTrailingZeros().scale()));
			}
			// An all-null column, or one mixing Booleans, numbers or text, becomes a text field.
			types[f] = !seen ? 'C' : bool ? 'L' : number ? 'N' : 'C';
			if (types[f] == 'N' && !whole)
				decimals[f] = Math.max(1, decimals[f]);
			lengths[f] = 1;
			for (int r = 0; r < nr; r++) {
				Object v = records[r][f];
				String s = "";
				if (v instanceof Boolean)
					s = ((Boolean) v) ? "T" : "F";
				else if (types[f] == 'N' && v != null && !(v instanceof Double && ((Double) v).isInfinite())
						&& !(v instanceof Float && ((Float) v).isInfinite()) && !v.toString().equals("NaN"))
					s = decimals[f] == 0 ? v.toString() : new BigDecimal(v.toString()).setScale(decimals[f], RoundingMode.HALF_UP).toPlainString();
				else if (types[f] == 'C' && v != null)
					s = v.toString();
				text[r][f] = s;
				// A column is as wide as its longest UTF-8 value, at least 1 and at most 254
				// bytes.
				lengths[f] = Math.min(254, Math.max(lengths[f], s.getBytes(StandardCharsets.UTF_8).length));
			}
		}
		// The extra byte per record is the deletion flag written below.
		int recordLength = 1;
		for (int l : lengths)
			recordLength += l;
		// A 32-byte file header, 32 bytes per field descriptor and one 0x0D terminator.
		int headerLength = 32 + 32 * nf + 1;
		// One more byte holds the 0x1A end-of-file marker.
		ByteBuffer b = ByteBuffer.allocate(headerLength + nr * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
		Calendar now = Calendar.getInstance();
		// Version byte 3, then the date of writing as years since 1900, month and day.
		b.put((byte) 3).put((byte) (now.get(Calendar.YEAR) - 1900)).put((byte) (now.get(Calendar.MONTH) + 1))
				.put((byte) now.get(Calendar.DAY_OF_MONTH));
		b.putInt(nr).putShort((short) headerLength).putShort((short) recordLength);
		b.position(32);
		for (int f = 0; f < nf; f++) {
			byte[] name = fieldNames[f].getBytes(StandardCharsets.US_ASCII);
			// The name is cut to 10 bytes and zero-padded to 11.
			b.put(Arrays.copyOf(name, 11), 0, Math.min(10, name.length)).put(new byte[11 - Math.min(10, name.length)]);
			// Type, 4 reserved bytes, length, decimal count and 14 reserved bytes complete the
			// 32-byte descriptor.
			b.put((byte) types[f]).put(new byte[4]).put((byte) lengths[f]).put((byte) decimals[f]).put(new byte[14]);
		}
		b.put((byte) 0x0D);
		for (int r = 0; r < nr; r++) {
			// A space marks the record as not deleted.
			b.put((byte) ' ');
			for (int f = 0; f < nf; f++) {
				byte[] v = text[r][f].getBytes(StandardCharsets.UTF_8);
				v = Arrays.copyOf(v, Math.min(v.length, lengths[f]));
				byte[] pad = new byte[lengths[f] - v.length];
				Arrays.fill(pad, (byte) ' ');
				// Text is left-aligned and other fields right-aligned; a value longer than its
				// column is cut at the byte width.
				if (types[f] == 'C')
					b.put(v).put(pad);
				else
					b.put(pad).put(v);
			}
		}
		b.put((byte) 0x1A);
		try (OutputStream out = new FileOutputStream(fileName + ".dbf")) {
			out.write(b.array());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
