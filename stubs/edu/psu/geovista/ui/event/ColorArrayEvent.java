// Stand-in for GeoVISTA's ColorArrayEvent: one colour per observation, as set by a component.
package edu.psu.geovista.ui.event;

import java.awt.Color;
import java.util.EventObject;

public class ColorArrayEvent extends EventObject {
	private Color[] colors;

	public ColorArrayEvent(Object source, Color[] colors) {
		super(source);
		this.colors = colors;
	}

	public Color[] getColors() {
		return colors;
	}
}
