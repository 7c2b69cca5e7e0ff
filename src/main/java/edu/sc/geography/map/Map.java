package edu.sc.geography.map;

import edu.psu.geovista.ui.event.ColorArrayEvent;
import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.IndicationEvent;
import edu.psu.geovista.ui.event.IndicationListener;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.map.event.LayerEvent;
import edu.sc.geography.map.event.LayerListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The map component: numbered layers (ids in the order they are added) drawn one over the other,
 * the world extent shown fitted to the panel with y up. The mouse works the current tool (select
 * by click or rectangle, shift adds; zoom in by click or rectangle; zoom out; pan by dragging);
 * the right button opens a menu to show, fill, outline or remove each layer. The map keeps a
 * selection per layer and shows an indication (the observation under the mouse) on one layer;
 * it sends selections and indications made on it to its SelectionListeners and
 * IndicationListeners, takes theirs on its selection and indication layer, and takes
 * ColorArrayEvents as the colours of its colour-changed layer. Layer menu changes go to its
 * layer control listeners as LayerEvents, and it follows theirs.
 */
public class Map extends JPanel implements LayerListener, SelectionListener, IndicationListener, ColorArrayListener {

	private static final long serialVersionUID = 1L;
	private static final int PAN = 0, ZOOMIN = 1, ZOOMOUT = 2, SELECT = 3;
	/** the symbol kinds of increase/decrease/originalSymboleSize: flow lines and nodes */
	private static final int FLOWS = 0, NODES = 1;
	/** the panel size assumed while the map is not laid out */
	private static final int DEFAULT_SIZE = 500;

	/** the layers by id; a removed layer leaves null */
	public Layer[] allLayers = new Layer[0];
	/** the selection on each layer by id; null when nothing is selected */
	public int[][] selection = new int[0][];
	private int selectionLayer = -1, indicationLayer = -1, colorChangedLayer = -1;
	private int indication = -1;
	private boolean indicationEnabled = true;
	/** the world rectangle shown */
	private Rectangle2D view;
	private boolean autoFullExtent = true, transBack = false;
	private int mode = SELECT;
	private Point dragStart, dragEnd;
	private Vector<SelectionListener> selectionListeners = new Vector<SelectionListener>();
	private Vector<IndicationListener> indicationListeners = new Vector<IndicationListener>();
	private Vector<LayerListener> layerControlListeners = new Vector<LayerListener>();
	/** menu items switched off: layer id + ":" + 5555 (fill) or 6666 (boundary) */
	private Set<String> disabledItems = new HashSet<String>();

	public Map() {
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
					return;
				}
				if (SwingUtilities.isLeftMouseButton(e)) {
					dragStart = e.getPoint();
					dragEnd = null;
				}
			}

			public void mouseDragged(MouseEvent e) {
				if (dragStart == null)
					return;
				if (mode == PAN) {
					Point last = dragEnd == null ? dragStart : dragEnd;
					pan(e.getX() - last.x, e.getY() - last.y);
				}
				dragEnd = e.getPoint();
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
					return;
				}
				if (dragStart == null)
					return;
				Rectangle r = dragEnd == null ? null : band();
				boolean click = r == null || (r.width < 3 && r.height < 3);
				if (mode == SELECT && click && e.getClickCount() < 2)
					selectAt(e.getX(), e.getY(), e.isShiftDown());
				else if (mode == SELECT && !click)
					selectIn(r, e.isShiftDown());
				else if (mode == ZOOMIN && click)
					zoom(2, e.getPoint());
				else if (mode == ZOOMIN)
					zoomTo(r);
				else if (mode == ZOOMOUT)
					zoom(0.5, e.getPoint());
				dragStart = dragEnd = null;
				repaint();
			}

			public void mouseMoved(MouseEvent e) {
				indicate(e.getX(), e.getY());
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	// ---------------------------------------------------------------- layers

	/** A layer of the shapes: a LayerPolygon for type 5, else a Layer. */
	public Layer createLayer(Shape[] shapes, int type) {
		return type == GeneralLayer.POLYGON ? new LayerPolygon(shapes, type) : new Layer(shapes, type);
	}

	public Layer addDataLayer(Shape[] shapes, int type) {
		return addLayer(createLayer(shapes, type));
	}

	/** Adds the layer on top of the others; its id is the number of layers added before. */
	public Layer addLayer(Layer l) {
		int id = allLayers.length;
		allLayers = Arrays.copyOf(allLayers, id + 1);
		selection = Arrays.copyOf(selection, id + 1);
		if (l.name == null)
			l.name = "Layer " + id;
		put(l, id);
		return l;
	}

	public SymbolLayer addSymbolLayer(SymbolLayer l) {
		addLayer(l);
		return l;
	}

	/** Puts the layer in place of layer id, with its name, visibility and removability; clears its selection. */
	public void replaceLayer(Layer l, int id) {
		Layer old = allLayers[id];
		if (old != null) {
			l.name = old.name;
			l.visible = old.visible;
			l.removable = old.removable;
		}
		selection[id] = null;
		if (id == indicationLayer)
			indication = -1;
		put(l, id);
	}

	public void replaceLayer(Shape[] shapes, int type, int id) {
		replaceLayer(createLayer(shapes, type), id);
	}

	public void replaceSymbolLayer(SymbolLayer l, int id) {
		replaceLayer(l, id);
	}

	private void put(Layer l, int id) {
		l.id = id;
		l.map = this;
		allLayers[id] = l;
		if (autoFullExtent || view == null)
			view = fullExtent();
		transformShapes();
		repaint();
	}

	public void removeAllLayers() {
		allLayers = new Layer[0];
		selection = new int[0][];
		view = null;
		indication = -1;
		repaint();
	}

	private void removeLayer(int id) {
		allLayers[id] = null;
		selection[id] = null;
		repaint();
	}

	public Layer getLayer(int id) {
		return allLayers[id];
	}

	public Layer[] getAllLayers() {
		return allLayers;
	}

	public void setLayerName(String name, int id) {
		allLayers[id].name = name;
	}

	public void setRemovable(int id, boolean b) {
		allLayers[id].removable = b;
	}

	public void setVisibleLayer(int id, boolean b) {
		allLayers[id].visible = b;
		repaint();
	}

	public void setLayerColors(Color[] colors, int id) {
		allLayers[id].setObservationColors(colors);
		repaint();
	}

	public Color[] getLayerColors(int id) {
		return allLayers[id].getObservationColors();
	}

	public void setLabelColor(Color c, int id) {
		allLayers[id].labelColor = c;
		repaint();
	}

	public void setLabelVisible(boolean b, int id) {
		allLayers[id].labelVisible = b;
		repaint();
	}

	public void setLayerBoundaryVisible(boolean b, int id) {
		allLayers[id].setDrawBoundary(b);
		repaint();
	}

	/** Whether adding or replacing a layer shows all layers again (else only the first layer does). */
	public void setAutoFullExtent(boolean b) {
		autoFullExtent = b;
	}

	/** A transparent background (for export) instead of the background colour. */
	public void setTransBack(boolean b) {
		transBack = b;
		setOpaque(!b);
		repaint();
	}

	// ---------------------------------------------------------------- scaling and drawing

	/** Pixels per world unit. */
	public double getCurrentScale() {
		if (view == null)
			return 1;
		return Math.min(width() / view.getWidth(), height() / view.getHeight());
	}

	private int width() {
		return getWidth() > 0 ? getWidth() : DEFAULT_SIZE;
	}

	private int height() {
		return getHeight() > 0 ? getHeight() : DEFAULT_SIZE;
	}

	/** World to screen: the centre of the view to the centre of the panel, y up. */
	private AffineTransform worldToScreen() {
		if (view == null)
			return null;
		double s = getCurrentScale();
		AffineTransform at = new AffineTransform();
		at.translate(width() / 2.0, height() / 2.0);
		at.scale(s, -s);
		at.translate(-view.getCenterX(), -view.getCenterY());
		return at;
	}

	/** The bounds of all layers with a margin of 5%; null when there are no shapes. */
	private Rectangle2D fullExtent() {
		Rectangle2D r = null;
		for (Layer l : allLayers) {
			Rectangle2D b = l == null ? null : l.getBounds();
			if (b == null)
				continue;
			if (r == null)
				r = b;
			else
				r.add(b);
		}
		if (r == null)
			return null;
		double d = Math.max(r.getWidth(), r.getHeight());
		double m = (d == 0 ? 1 : d) * 0.05;
		return new Rectangle2D.Double(r.getX() - m, r.getY() - m, r.getWidth() + 2 * m, r.getHeight() + 2 * m);
	}

	/** Makes the screen shapes of all layers for the current view and panel size. */
	public void transformShapes() {
		AffineTransform at = worldToScreen();
		if (at == null)
			return;
		for (Layer l : allLayers)
			if (l != null)
				l.transform(at);
	}

	protected void paintComponent(Graphics g) {
		if (!transBack) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		AffineTransform at = worldToScreen();
		if (at == null)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < allLayers.length; i++) {
			Layer l = allLayers[i];
			if (l == null)
				continue;
			if (l.transform == null || !l.transform.equals(at))
				l.transform(at);
			if (l.visible)
				l.paint(g2, selection[i], i == indicationLayer ? indication : -1);
		}
		if (dragStart != null && dragEnd != null && (mode == SELECT || mode == ZOOMIN)) {
			g2.setColor(Color.gray);
			g2.draw(band());
		}
		g2.dispose();
	}

	private Rectangle band() {
		return new Rectangle(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y, dragEnd.y),
				Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd.y - dragStart.y));
	}

	private Point2D toWorld(Point2D p) {
		try {
			return worldToScreen().inverseTransform(p, null);
		} catch (NoninvertibleTransformException e) {
			return p;
		}
	}

	// ---------------------------------------------------------------- tools

	public void panAction() {
		mode = PAN;
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	public void zoominAction() {
		mode = ZOOMIN;
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void zoomoutAction() {
		mode = ZOOMOUT;
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void selectAction() {
		mode = SELECT;
		setCursor(Cursor.getDefaultCursor());
	}

	public void fullExtentAction() {
		view = fullExtent();
		transformShapes();
		repaint();
	}

	/** Shows factor times more detail, centred on the screen point p. */
	private void zoom(double factor, Point p) {
		if (view == null)
			return;
		Point2D c = toWorld(p);
		double w = view.getWidth() / factor, h = view.getHeight() / factor;
		view = new Rectangle2D.Double(c.getX() - w / 2, c.getY() - h / 2, w, h);
		transformShapes();
	}

	/** Shows the world under the screen rectangle r. */
	private void zoomTo(Rectangle r) {
		if (view == null)
			return;
		Point2D a = toWorld(new Point(r.x, r.y)), b = toWorld(new Point(r.x + r.width, r.y + r.height));
		Rectangle2D v = new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), 0, 0);
		v.add(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
		if (v.getWidth() > 0 && v.getHeight() > 0)
			view = v;
		transformShapes();
	}

	/** Moves the map dx, dy pixels. */
	private void pan(int dx, int dy) {
		if (view == null)
			return;
		double s = getCurrentScale();
		view = new Rectangle2D.Double(view.getX() - dx / s, view.getY() + dy / s, view.getWidth(), view.getHeight());
		transformShapes();
	}

	public void mapbackgroundAction() {
		Color c = JColorChooser.showDialog(this, "Background Color", getBackground());
		if (c != null) {
			setBackground(c);
			repaint();
		}
	}

	/** The symbols of kind 0 (flow lines) or 1 (nodes) a quarter larger. */
	public void increaseSymboleSize(int kind) {
		resizeSymbols(kind, 1.25f);
	}

	public void decreaseSymboleSize(int kind) {
		resizeSymbols(kind, 0.8f);
	}

	public void originalSymboleSize(int kind) {
		resizeSymbols(kind, 0);
	}

	private void resizeSymbols(int kind, float factor) {
		for (Layer l : allLayers)
			if ((kind == FLOWS && (l instanceof SymbolLine || l instanceof SymbolLineAndNodes))
					|| (kind == NODES && l instanceof SymbolNode))
				((SymbolLayer) l).resize(factor);
		transformShapes();
		repaint();
	}

	// ---------------------------------------------------------------- selection and indication

	/** The layer selections apply to: the selection layer, else the top visible layer. */
	private Layer selectionTarget() {
		if (selectionLayer >= 0 && selectionLayer < allLayers.length && allLayers[selectionLayer] != null)
			return allLayers[selectionLayer];
		for (int i = allLayers.length - 1; i >= 0; i--)
			if (allLayers[i] != null && allLayers[i].visible)
				return allLayers[i];
		return null;
	}

	private void selectAt(int x, int y, boolean add) {
		Layer l = selectionTarget();
		if (l != null)
			select(l.id, l.findPointSelection(x, y, selection[l.id],
					add ? GeneralLayer.SELECTION_ADD : GeneralLayer.SELECTION_NEW));
	}

	private void selectIn(Rectangle r, boolean add) {
		Layer l = selectionTarget();
		if (l == null)
			return;
		int[] sel = l.findRectSelection(r);
		if (add && selection[l.id] != null)
			sel = GeneralLayer.merge(selection[l.id], sel);
		select(l.id, sel);
	}

	/** A selection made on the map: kept, shown and sent to the listeners. */
	private void select(int id, int[] sel) {
		selection[id] = noneIfEmpty(sel);
		repaint();
		fireSelectionChanged(new SelectionEvent(this, sel == null ? new int[0] : sel));
	}

	static int[] noneIfEmpty(int[] sel) {
		return (sel == null || sel.length == 0) ? null : sel;
	}

	public void clearselectionAction() {
		Layer l = selectionTarget();
		if (l != null)
			select(l.id, null);
	}

	public void setSelectionLayer(int id) {
		selectionLayer = id;
	}

	public int getSelectionLayerID() {
		return selectionLayer;
	}

	public int[][] getSelection() {
		return selection;
	}

	/** Selects the observations on the selection layer without telling the listeners. */
	public void setSelectedObservationsInt(int[] sel) {
		Layer l = selectionTarget();
		if (l != null)
			selection[l.id] = noneIfEmpty(sel);
		repaint();
	}

	public void selectionChanged(SelectionEvent e) {
		if (e.getSource() != this)
			setSelectedObservationsInt(e.getSelection());
	}

	public void setIndicationLayer(int id) {
		indicationLayer = id;
		indication = -1;
	}

	public void setIndicationEnabled(boolean b) {
		indicationEnabled = b;
		if (!b) {
			indication = -1;
			repaint();
		}
	}

	/** Indicates the observation of the indication layer under the screen point, if it changed. */
	private void indicate(int x, int y) {
		if (!indicationEnabled || indicationLayer < 0 || indicationLayer >= allLayers.length)
			return;
		Layer l = allLayers[indicationLayer];
		if (l == null || !l.visible)
			return;
		int[] hit = l.findPointSelection(x, y, null, GeneralLayer.SELECTION_NEW);
		int i = hit == null ? -1 : hit[0];
		if (i == indication)
			return;
		indication = i;
		repaint();
		IndicationEvent e = new IndicationEvent(this, i);
		for (IndicationListener il : new ArrayList<IndicationListener>(indicationListeners))
			il.indicationChanged(e);
	}

	public void indicationChanged(IndicationEvent e) {
		if (e.getSource() != this && indicationEnabled) {
			indication = e.getIndication();
			repaint();
		}
	}

	public void setColorChangedLayer(int id) {
		colorChangedLayer = id;
	}

	public void colorArrayChanged(ColorArrayEvent e) {
		Layer l = colorChangedLayer >= 0 && colorChangedLayer < allLayers.length && allLayers[colorChangedLayer] != null
				? allLayers[colorChangedLayer] : selectionTarget();
		if (l != null)
			setLayerColors(e.getColors(), l.id);
	}

	public void addSelectionListener(SelectionListener l) {
		if (!selectionListeners.contains(l))
			selectionListeners.addElement(l);
	}

	public void removeSelectionListener(SelectionListener l) {
		selectionListeners.removeElement(l);
	}

	void fireSelectionChanged(SelectionEvent e) {
		for (SelectionListener l : new ArrayList<SelectionListener>(selectionListeners))
			l.selectionChanged(e);
	}

	public void addIndicationListener(IndicationListener l) {
		if (!indicationListeners.contains(l))
			indicationListeners.addElement(l);
	}

	public void removeIndicationListener(IndicationListener l) {
		indicationListeners.removeElement(l);
	}

	// ---------------------------------------------------------------- layer menu and events

	/** Listeners told of the fill and boundary changes made in the layer menu. */
	public void addLayerControlListener(LayerListener l) {
		if (!layerControlListeners.contains(l))
			layerControlListeners.addElement(l);
	}

	private void fireLayerChanged(LayerEvent e) {
		for (LayerListener l : new ArrayList<LayerListener>(layerControlListeners))
			l.layerChanged(e);
	}

	/** Follows a layer control: 55550/55551 fill on/off, 66660/66661 boundary on/off. */
	public void layerChanged(LayerEvent e) {
		Layer l = e.getLayer();
		switch (e.getType()) {
		case 55550:
		case 55551:
			l.setFill(e.getType() == 55550);
			break;
		case 66660:
		case 66661:
			l.setDrawBoundary(e.getType() == 66660);
			break;
		default:
			return;
		}
		repaint();
	}

	/** Switches the menu item of the event's layer and type (fill 5555x, boundary 6666x) on or off. */
	public void enablePopMenuItems(LayerEvent e, boolean b) {
		String key = e.getLayer().getId() + ":" + e.getType() / 10;
		if (b)
			disabledItems.remove(key);
		else
			disabledItems.add(key);
	}

	private void showPopup(MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();
		for (int i = allLayers.length - 1; i >= 0; i--) {
			final Layer l = allLayers[i];
			if (l == null)
				continue;
			JMenu m = new JMenu(l.name == null ? "Layer " + i : l.name);
			m.add(check("Visible", l.visible, true, b -> l.visible = b));
			m.add(check("Fill", l.fill, !disabledItems.contains(i + ":5555"), b -> {
				l.setFill(b);
				fireLayerChanged(new LayerEvent(l, b ? 55550 : 55551));
			}));
			m.add(check("Boundary", l.drawBoundary, !disabledItems.contains(i + ":6666"), b -> {
				l.setDrawBoundary(b);
				fireLayerChanged(new LayerEvent(l, b ? 66660 : 66661));
			}));
			JMenuItem remove = new JMenuItem("Remove");
			remove.setEnabled(l.removable);
			remove.addActionListener(a -> removeLayer(l.id));
			m.add(remove);
			popup.add(m);
		}
		popup.show(this, e.getX(), e.getY());
	}

	private JCheckBoxMenuItem check(String text, boolean state, boolean enabled, Consumer<Boolean> action) {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, state);
		item.setEnabled(enabled);
		item.addActionListener(a -> {
			action.accept(item.isSelected());
			repaint();
		});
		return item;
	}
}
