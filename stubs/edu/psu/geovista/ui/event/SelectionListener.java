// Stand-in for GeoVISTA's SelectionListener: receives SelectionEvents.
package edu.psu.geovista.ui.event;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
	void selectionChanged(SelectionEvent e);
}
