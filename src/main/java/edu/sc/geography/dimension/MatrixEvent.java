package edu.sc.geography.dimension;

import java.util.EventObject;

/**
 * Tells that the data behind a matrix view changed; the source holds the new data.
 */
public class MatrixEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MatrixEvent(Object source) {
		super(source);
	}
}
