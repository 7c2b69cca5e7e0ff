// Stand-in for GeoVISTA's ColorArrayListener: receives ColorArrayEvents.
package edu.psu.geovista.ui.event;

import java.util.EventListener;

public interface ColorArrayListener extends EventListener {
	void colorArrayChanged(ColorArrayEvent e);
}
