/*
 * Receivers of a DataEvent implement this single callback.
 */
package edu.sc.geography.data;

import java.util.EventListener;

/**
 * Listener for DataEvents.
 */
public interface DataListener extends EventListener {

	/**
	 * e.getSource() gives the object whose data changed.
	 */
	public void DataChangedEvent(DataEvent e);
}
