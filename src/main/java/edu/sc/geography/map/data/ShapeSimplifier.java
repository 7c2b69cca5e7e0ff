package edu.sc.geography.map.data;

import edu.sc.geography.map.MapUtil;

import java.awt.Shape;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.shp.ShapefileReader;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

/**
 * Reads the polygons of a shapefile with fewer vertices: each is simplified (keeping its
 * topology) by a distance of 2e-5 of the diagonal of the extent, so that MapUtil still finds
 * simplified neighbours touching.
 */
public class ShapeSimplifier {

	private static final double TOLERANCE = 2e-5;

	public static Shape[] simplify(String fileName) {
		List<Geometry> geoms = new ArrayList<Geometry>();
		Envelope env = new Envelope();
		try {
			ShapefileReader r = new ShapefileReader(new ShpFiles(fileName), false, false);
			try {
				while (r.hasNext()) {
					Geometry g = r.nextRecord().shape();
					geoms.add(g);
					if (g != null)
						env.expandToInclude(g.getEnvelopeInternal());
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		double tolerance = TOLERANCE * Math.hypot(env.getWidth(), env.getHeight());
		Shape[] shapes = new Shape[geoms.size()];
		for (int i = 0; i < shapes.length; i++) {
			Geometry g = geoms.get(i);
			shapes[i] = MapUtil.toShape(g == null ? null : TopologyPreservingSimplifier.simplify(g, tolerance));
		}
		return shapes;
	}
}
