// Stand-in for GeoVISTA's CoordinationManagerGUI: links beans so that the selection, indication and
// colour-array events one fires reach the others that listen for them.
package edu.psu.geovista.app.coordinator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.IndicationListener;
import edu.psu.geovista.ui.event.SelectionListener;

public class CoordinationManagerGUI {
	private static final Class<?>[] LISTENER_TYPES = { SelectionListener.class, IndicationListener.class,
			ColorArrayListener.class };

	private List<Object> beans = new ArrayList<Object>();

	/** Registers the bean with every added bean, both ways, for each kind of event one fires and the other hears. */
	public void addBean(Object bean) {
		if (beans.contains(bean))
			return;
		for (Object other : beans) {
			link(other, bean, "add");
			link(bean, other, "add");
		}
		beans.add(bean);
	}

	/** Undoes what addBean did. */
	public void removeBean(Object bean) {
		if (!beans.remove(bean))
			return;
		for (Object other : beans) {
			link(other, bean, "remove");
			link(bean, other, "remove");
		}
	}

	/** Calls source.addXxxListener(listener) (or remove...) for each Xxx listener type listener implements. */
	private static void link(Object source, Object listener, String verb) {
		for (Class<?> type : LISTENER_TYPES) {
			if (!type.isInstance(listener))
				continue;
			Method m;
			try {
				m = source.getClass().getMethod(verb + type.getSimpleName(), type);
			} catch (NoSuchMethodException e) {
				continue; // source does not fire this kind of event
			}
			try {
				m.setAccessible(true);
				m.invoke(source, listener);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
