package edu.sc.geography.map.event;

import java.util.EventListener;

/**
 * Receives LayerEvents (a layer was added, replaced, filled, outlined ...).
 */
public interface LayerListener extends EventListener {

	public void layerChanged(LayerEvent e);
}
