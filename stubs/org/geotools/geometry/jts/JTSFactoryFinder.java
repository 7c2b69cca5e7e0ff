// Stand-in for GeoTools' JTSFactoryFinder: hands out a JTS GeometryFactory.
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

public class JTSFactoryFinder {
	/** @param hints ignored (callers pass null) */
	public static GeometryFactory getGeometryFactory(Object hints) {
		return new GeometryFactory();
	}
}
