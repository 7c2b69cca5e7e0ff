package edu.sc.geography.map;

import java.awt.Shape;

/**
 * A layer of polygons (type 5): filled in the observation colours and outlined.
 */
public class LayerPolygon extends Layer {

	public LayerPolygon(Shape[] shapes, int type) {
		super(shapes, type);
	}
}
