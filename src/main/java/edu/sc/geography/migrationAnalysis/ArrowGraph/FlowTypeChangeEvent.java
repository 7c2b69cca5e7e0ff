/*
 * An event carrying only its source, passed to FlowTypeChangeListener when the flow type changes.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import java.util.EventObject;

public  class FlowTypeChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FlowTypeChangeEvent(Object source) {
		super(source);
	}


}
