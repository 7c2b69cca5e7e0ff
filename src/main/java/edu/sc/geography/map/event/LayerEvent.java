package edu.sc.geography.map.event;

import edu.sc.geography.map.Layer;

import java.util.EventObject;

/**
 * A change of one map layer. The type codes the callers use: 5555 layer added or replaced,
 * 55550/55551 fill on/off, 66660/66661 boundary on/off.
 */
public class LayerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Layer layer;
	private int type;

	public LayerEvent(Layer layer, int type) {
		super(layer);
		this.layer = layer;
		this.type = type;
	}

	public Layer getLayer() {
		return layer;
	}

	public int getType() {
		return type;
	}
}
