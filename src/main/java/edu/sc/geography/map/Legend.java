package edu.sc.geography.map;

import java.awt.Color;

/**
 * Colour ramps for map legends: n colours going evenly through the given anchor colours.
 */
public class Legend {

	private static final Color[] ORANGE = { new Color(255, 245, 235), new Color(253, 174, 107),
			new Color(241, 105, 19), new Color(127, 39, 4) };

	/** n oranges, light to dark */
	public static Color[] getColorOrange(int n) {
		return getColors(ORANGE, n);
	}

	/** n colours going evenly from the first anchor to the last */
	public static Color[] getColors(Color[] anchors, int n) {
		Color[] c = new Color[n];
		for (int i = 0; i < n; i++) {
			double t = (n == 1 ? 1 : (double) i / (n - 1)) * (anchors.length - 1);
			int a = Math.min((int) t, anchors.length - 2);
			double f = t - a;
			Color c0 = anchors[a], c1 = anchors[a + 1];
			c[i] = new Color((int) Math.round(c0.getRed() + (c1.getRed() - c0.getRed()) * f),
					(int) Math.round(c0.getGreen() + (c1.getGreen() - c0.getGreen()) * f),
					(int) Math.round(c0.getBlue() + (c1.getBlue() - c0.getBlue()) * f));
		}
		return c;
	}
}
