// Stand-in for GeoVISTA's SelectionEvent: the observations a component has selected.
package edu.psu.geovista.ui.event;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
	private int[] selection;

	/**
	 * @param selection indices of the selected observations
	 */
	public SelectionEvent(Object source, int[] selection) {
		super(source);
		this.selection = selection;
	}

	/** The last two arguments are not kept; every caller passes null for both. */
	public SelectionEvent(Object source, int[] selection, Object unused1, Object unused2) {
		this(source, selection);
	}

	public int[] getSelection() {
		return selection;
	}
}
