// Stand-in for GeoTools' ShapeType: the ESRI shape types the writer supports.
package org.geotools.data.shapefile.shp;

public class ShapeType {
	public static final ShapeType POINT = new ShapeType(1);
	/** polyline */
	public static final ShapeType ARC = new ShapeType(3);
	public static final ShapeType POLYGON = new ShapeType(5);

	/** ESRI shape type code */
	public final int id;

	private ShapeType(int id) {
		this.id = id;
	}
}
