// Stand-in for GeoVISTA's IndicationEvent: the one observation a component points at (e.g. under the mouse).
package edu.psu.geovista.ui.event;

import java.util.EventObject;

public class IndicationEvent extends EventObject {
	private int indication;

	public IndicationEvent(Object source, int indication) {
		super(source);
		this.indication = indication;
	}

	public int getIndication() {
		return indication;
	}
}
