package edu.sc.geography.dimension;

import javax.swing.JCheckBox;

/**
 * A check box standing for one variable of a matrix view.
 */
public class ObjectCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;
}
