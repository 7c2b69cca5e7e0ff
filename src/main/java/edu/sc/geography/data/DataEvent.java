package edu.sc.geography.data;

import java.util.EventObject;

/**
 * Tells DataListeners that the data of the source has changed.
 */
public class DataEvent extends EventObject {

	public DataEvent(Object source) {
		super(source);
	}
}
