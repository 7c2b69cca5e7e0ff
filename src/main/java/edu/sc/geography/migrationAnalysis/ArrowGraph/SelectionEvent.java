/*
 * Carries a selection's links and node from a source to SelectionListener implementations; both
 * fields are transient, so serialization skips them.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
	private transient int[][] selectedLinks = null;
	private transient int selectedNode = -1;

	public SelectionEvent(Object source, int[][] selectedLinks, int selectedNode) {
		super(source);
		this.selectedLinks = selectedLinks;
		this.selectedNode = selectedNode;
	}

	public int[][] getSelectedLinks() {
		return selectedLinks;
	}

	public int getSelectedNode() {
		return selectedNode;
	}
}
