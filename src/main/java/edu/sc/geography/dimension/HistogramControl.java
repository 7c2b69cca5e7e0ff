package edu.sc.geography.dimension;

import javax.swing.JPanel;

/**
 * Panel meant to show the density of a column; the explorers create it empty.
 */
public class HistogramControl extends JPanel {

	private static final long serialVersionUID = 1L;

	public HistogramControl() {
		super();
	}
}
