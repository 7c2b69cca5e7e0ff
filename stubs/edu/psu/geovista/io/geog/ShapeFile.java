// Stand-in for GeoVISTA's ShapeFile: an ESRI shapefile read by path, with its header and its geometries.
package edu.psu.geovista.io.geog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.shp.ShapefileReader;

import com.vividsolutions.jts.geom.Geometry;

public class ShapeFile {
	/** The main file header. */
	public static class FileHeader {
		private int shapeType;

		FileHeader(int shapeType) {
			this.shapeType = shapeType;
		}

		/** ESRI shape type code: 1 point, 3 polyline, 5 polygon, 8 multipoint (+10 Z, +20 M). */
		public int getShapeType() {
			return shapeType;
		}
	}

	private FileHeader header;
	private Geometry[] geometries;

	/**
	 * Reads the .shp file at path (throws if it cannot be read).
	 */
	public ShapeFile(String path) throws IOException {
		ShpFiles files = new ShpFiles(path);
		byte[] b = new byte[100];
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(files.get("shp")));
		try {
			in.readFully(b);
		} finally {
			in.close();
		}
		header = new FileHeader((b[32] & 0xFF) | (b[33] & 0xFF) << 8 | (b[34] & 0xFF) << 16 | (b[35] & 0xFF) << 24);
		ShapefileReader r = new ShapefileReader(files, false, false);
		List<Geometry> shapes = new ArrayList<Geometry>();
		while (r.hasNext())
			shapes.add(r.nextRecord().shape());
		r.close();
		geometries = shapes.toArray(new Geometry[0]);
	}

	public FileHeader getFileHeader() {
		return header;
	}

	/**
	 * The geometries of the records in file order (see ShapefileReader: Point, MultiPoint,
	 * MultiLineString or MultiPolygon; null for a null shape). Used by map.MapUtil.
	 */
	public Geometry[] getGeometries() {
		return geometries;
	}
}
