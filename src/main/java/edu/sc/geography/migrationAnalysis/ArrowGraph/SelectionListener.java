/*
 * Callback interface notified with a SelectionEvent when a selection changes.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

public interface SelectionListener {
	public void selectionChanged(SelectionEvent e);
}
