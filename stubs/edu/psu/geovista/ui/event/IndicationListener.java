// Stand-in for GeoVISTA's IndicationListener: receives IndicationEvents.
package edu.psu.geovista.ui.event;

import java.util.EventListener;

public interface IndicationListener extends EventListener {
	void indicationChanged(IndicationEvent e);
}
