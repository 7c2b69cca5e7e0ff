package edu.sc.geography.dimension.hypertree;

import java.util.EventObject;

/**
 * Tells that a subspace (a set of chosen variables) was built or selected; the source holds it.
 */
public class SubspaceChooserEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SubspaceChooserEvent(Object source) {
		super(source);
	}
}
