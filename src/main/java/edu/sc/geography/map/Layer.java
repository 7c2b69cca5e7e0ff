package edu.sc.geography.map;

import edu.psu.geovista.ui.event.ColorArrayEvent;
import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;

import java.awt.Shape;

/**
 * A layer of shapes on a Map (points, lines or polygons). Other views can select and colour its
 * observations directly, as it hears their SelectionEvents and ColorArrayEvents.
 */
public class Layer extends GeneralLayer implements SelectionListener, ColorArrayListener {

	/** the map the layer is on; set by the map */
	Map map;

	public Layer(Shape[] shapes, int type) {
		super(shapes, type);
	}

	public void setVisible(boolean b) {
		visible = b;
		if (map != null)
			map.repaint();
	}

	/** The observations another view selected become the selection of this layer on its map. */
	public void selectionChanged(SelectionEvent e) {
		if (map != null && id >= 0 && id < map.allLayers.length && map.allLayers[id] == this) {
			map.selection[id] = Map.noneIfEmpty(e.getSelection());
			map.repaint();
		}
	}

	public void colorArrayChanged(ColorArrayEvent e) {
		setObservationColors(e.getColors());
		if (map != null)
			map.repaint();
	}

	/** Passes a selection made on this layer to the views that listen to its map. */
	public void fireSelectionChanged(SelectionEvent e) {
		if (map != null)
			map.fireSelectionChanged(e);
	}
}
