package edu.sc.geography.plot;

import java.util.EventObject;

/**
 * Tells the threshold a plot was set to.
 */
public class PlotEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private float threshold;

	public PlotEvent(Object source, float threshold) {
		super(source);
		this.threshold = threshold;
	}

	public float getThreshold() {
		return threshold;
	}
}
