/*
 * Listener interface that is called with a PlotEvent carrying the threshold a plot was set to.
 */
package edu.sc.geography.plot;

import java.util.EventListener;

/**
 * Hears PlotEvents.
 */
public interface PlotListener extends EventListener {

	/**
	 * The threshold is read from the event with getThreshold.
	 */
	void plotChanged(PlotEvent e);
}
