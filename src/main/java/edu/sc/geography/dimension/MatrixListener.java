/*
 * Callback type through which a matrix view learns that its data was replaced.
 */
package edu.sc.geography.dimension;

import java.util.EventListener;

/**
 * Hears MatrixEvents.
 */
public interface MatrixListener extends EventListener {

	/**
	 * The event's source carries the new data to read.
	 */
	void matrixDataChanged(MatrixEvent e);
}
