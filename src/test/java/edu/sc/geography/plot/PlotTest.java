/*
 * Checks Plot's draggable threshold line. A plot of four rows starts at threshold 7, the line is
 * dragged across the 400-pixel-wide component, and the listener and getThreshold must report the
 * first-column value of the row at that end: 9 at the right edge and 2 at the left.
 */
package edu.sc.geography.plot;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class PlotTest {

	/** dragging the line to an end reports the threshold of the row at that end */
	@Test
	public void dragReportsThresholdOfNearestRow() {
		// columns: # of regions, modularity
		float[][] data = { { 5, 0.4f }, { 2, 0.1f }, { 9, 0.3f }, { 7, 0.5f } };
		Plot plot = new Plot(data, new String[] { "# of Regions", "Modularity" }, 0, 0, 1, 7);
		plot.setSize(400, 300);
		// A one-element array lets the lambda store the threshold it hears.
		final float[] heard = { Float.NaN };
		plot.addPlotListener(e -> heard[0] = e.getThreshold());
		assertEquals(7f, plot.getThreshold(), 0f);

		drag(plot, 200, 399);
		assertEquals(9f, heard[0], 0f);
		drag(plot, 399, 0);
		assertEquals(2f, heard[0], 0f);
		assertEquals(2f, plot.getThreshold(), 0f);
	}

	private static void drag(Plot plot, int fromX, int toX) {
		long t = System.currentTimeMillis();
		// Press, drag and release are dispatched straight to the plot at height 150, the middle of
		// the 300-pixel height.
		plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, t, 0, fromX, 150, 1, false));
		plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_DRAGGED, t, 0, toX, 150, 0, false));
		plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, t, 0, toX, 150, 1, false));
	}
}
