package edu.sc.geography.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;

import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class MapTest {

	/** three 10 x 10 squares side by side, the map 330 x 130 pixels */
	private Map map() {
		Shape[] squares = new Shape[3];
		for (int i = 0; i < 3; i++)
			squares[i] = new Rectangle2D.Double(i * 10, 0, 10, 10);
		Map map = new Map();
		map.setSize(330, 130);
		map.addDataLayer(squares, 5);
		map.transformShapes();
		return map;
	}

	@Test
	public void worldIsFittedToThePanelWithYUp() {
		Map map = map();
		// the extent 30 x 10 with 5% of 30 around it is 33 x 13: 10 pixels per unit, centred at (165, 65)
		assertEquals(10, map.getCurrentScale(), 1e-9);
		Rectangle2D first = map.getLayer(0).getShapes()[0].getBounds2D();
		assertEquals(new Rectangle2D.Double(15, 15, 100, 100), first);
		// y up: the world origin is at the lower left, (30, 10) at the upper right
		AffineTransform toScreen = map.getLayer(0).transform;
		assertEquals(new Point2D.Double(15, 115), toScreen.transform(new Point2D.Double(0, 0), null));
		assertEquals(new Point2D.Double(315, 15), toScreen.transform(new Point2D.Double(30, 10), null));
	}

	@Test
	public void rectangleAndClickSelectTheShapesAndTellTheListeners() {
		Map map = map();
		map.setSelectionLayer(0);
		final int[][] told = new int[1][];
		map.addSelectionListener(new SelectionListener() {
			public void selectionChanged(SelectionEvent e) {
				told[0] = e.getSelection();
			}
		});
		// drag from inside the first square into the second
		mouse(map, MouseEvent.MOUSE_PRESSED, 50, 50, 1);
		mouse(map, MouseEvent.MOUSE_DRAGGED, 150, 60, 1);
		mouse(map, MouseEvent.MOUSE_RELEASED, 150, 60, 1);
		assertArrayEquals(new int[] { 0, 1 }, map.getSelection()[0]);
		assertArrayEquals(new int[] { 0, 1 }, told[0]);
		// a click on the third square selects it alone
		mouse(map, MouseEvent.MOUSE_PRESSED, 250, 50, 1);
		mouse(map, MouseEvent.MOUSE_RELEASED, 250, 50, 1);
		assertArrayEquals(new int[] { 2 }, map.getSelection()[0]);
		map.clearselectionAction();
		assertEquals(null, map.getSelection()[0]);
		assertEquals(0, told[0].length);
	}

	private static void mouse(Map map, int id, int x, int y, int clicks) {
		map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y,
				clicks, false, MouseEvent.BUTTON1));
	}
}
