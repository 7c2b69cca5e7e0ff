/*
 * Callback that receives FlowTypeChangeEvent through stateChanged.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import java.util.EventListener;

public  interface FlowTypeChangeListener extends EventListener {
	       public void stateChanged(FlowTypeChangeEvent e);
	}
