package edu.sc.geography.util;

import java.awt.Color;

/**
 * Shared colours of the views.
 */
public class ColorSetting {

	/** background of canvases and lists */
	public static Color background = Color.white;
	/** text and labels drawn on the background */
	public static Color labelcolor = Color.black;
	/** items that are not selected or have no value */
	public static Color disabled = new Color(210, 210, 210);
}
