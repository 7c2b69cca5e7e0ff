package edu.sc.geography.dimension.hypertree;

import java.util.EventListener;

/**
 * Hears a subspace chooser: subspaceConstructed when its variables are (re)built from new data,
 * subspaceSelected when a set of variables is chosen.
 */
public interface SubspaceChooserListener extends EventListener {

	void subspaceConstructed(SubspaceChooserEvent e);

	void subspaceSelected(SubspaceChooserEvent e);
}
