package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel that derives net, efficiency or modularity flows from the class flows
 * and shows them in an ArrowGraphCanvas.
 */
public class ArrowGraphHierarchy extends JPanel {

	private static final long serialVersionUID = 7609544704494378828L;

	public boolean debug = false;

	public String colName;
	// aspatial variables

	/**
	 * This stores the arrow graph canvas.
	 */
	protected ArrowGraphCanvas canvas;

	// flow data---- these values are all derived once the class gets the class
	// flows.
	/**
	 * Stores the flow values.
	 */
	private float[][] classFlows; // ij = sum(i, j)
	/**
	 * For each pair at most one direction is non-zero; the diagonal is always 0.
	 */
	private float[][] netClassFlows; // ij = sum(i, j)- sum (j, i)
	// Aspatial flows data
	public double[] classHierarchyAttribute;

	private int[] unitCounts;
	private Color[] unitColors;
	private double[] classBreaks;

	/**
	 * Same selected currently as single selected pair. But used for future
	 * development of multiple pair selection.
	 */
	private int[][] selectedClassPairs;

	private int selectedClass;

	public boolean drawNetFlows = true;

	/**
	 * Read only when a constructor computes the derived flows; changing it later does not
	 * recompute them.
	 */
	public int flowType = NET_FLOWS;

	public static final int NET_FLOWS = 0;
	public static final int EFFICIENCY_FLOWS = 1;
	public static final int MODULARITY_FLOWS = 2;

	/**
	 * Registered change listeners.
	 */
	private transient Vector changeListeners;

	// /////////////////////////////////////////////////////////////
	/**
	 * Constructor using Aspatial data
	 */
	public ArrowGraphHierarchy(int[] unitcounts, Color[] unitcolors,
			double[] classbreaks, float[][] classflows, double[] classAttribute,
			int selectedClass, boolean drawNetFlows, int flowtype) {


		unitCounts = unitcounts;
		unitColors = unitcolors;
		classBreaks = classbreaks;
		this.drawNetFlows = drawNetFlows;
		flowType = flowtype;
		setClassHierarchyAttribute(classAttribute);
		classFlows = classflows;
		// flowType and classFlows must be set before this call, since it branches on flowType and
		// sizes its result from classFlows.
		calculateNetClassFlows();

		this.selectedClass = selectedClass;

		canvas = new ArrowGraphCanvas(this);
		// Must come after the canvas is created, since it registers a listener on it.
		setConnections();
		setLayout(new BorderLayout());
		add(canvas, BorderLayout.CENTER);
		validate();

	}

	/**
	 * Constructor without an aspatial attribute.
	 */
	public ArrowGraphHierarchy(int[] unitcounts, Color[] unitcolors,
			double[] classbreaks, float[][] classflows, int selectedClass,
			boolean drawNetFlows, int flowtype) {

		// This constructor leaves classHierarchyAttribute null, so getTotalAttribute throws until
		// setClassHierarchyAttribute is called.
		unitCounts = unitcounts;
		unitColors = unitcolors;
		classBreaks = classbreaks;
		this.drawNetFlows = drawNetFlows;
		flowType = flowtype;

		classFlows = classflows;
		calculateNetClassFlows();

		this.selectedClass = selectedClass;

		canvas = new ArrowGraphCanvas(this);
		setConnections();
		setLayout(new BorderLayout());
		add(canvas, BorderLayout.CENTER);
		validate();

	}

	/**
	 * Any flowType other than the three constants leaves every cell 0. Each unordered pair is
	 * visited once, and the diagonal is skipped.
	 */
	private void calculateNetClassFlows() {
		netClassFlows = new float[classFlows.length][classFlows.length];
		if (flowType == NET_FLOWS) {
			float netFlow = 0;

			for (int i = 0; i < classFlows.length; i++) {
				for (int j = i; j < classFlows.length; j++) {

					if (i != j) {

						// Example: 30 from i to j and 12 back store 18 at [i][j] and 0 at [j][i].
						netFlow = classFlows[i][j] - classFlows[j][i];

						if (netFlow > 0) {
							netClassFlows[i][j] = netFlow;
							netClassFlows[j][i] = 0;
						} else if (netFlow < 0) { // if flow is less than 0
							netClassFlows[i][j] = 0;
							netClassFlows[j][i] = -netFlow;
						} else {
							netClassFlows[i][j] = 0;
							netClassFlows[j][i] = 0;
						}
					}
				}
			}
		} else if (flowType == EFFICIENCY_FLOWS) {

			float netFlow = 0;
			float total_exchange = 0;
			float efficiency = 0;

			for (int i = 0; i < classFlows.length; i++) {
				for (int j = i; j < classFlows.length; j++) {

					if (i != j) {
						netFlow = classFlows[i][j] - classFlows[j][i];
						total_exchange = classFlows[i][j] + classFlows[j][i];
						// Net flow as a percentage of the two-way exchange. Example: 30 and 12
						// give 100 * 18 / 42, about 42.9. With both flows 0 the division yields
						// NaN, but netFlow is then 0, so the last branch stores 0.
						efficiency = 100 * netFlow / total_exchange;

						if (netFlow > 0) {
							netClassFlows[i][j] = efficiency;
							netClassFlows[j][i] = 0;
						} else if (netFlow < 0) { // if flow is less than 0
							netClassFlows[i][j] = 0;
							// efficiency is negative here, so negating it stores a positive
							// percentage.
							netClassFlows[j][i] = -efficiency;
						} else {
							netClassFlows[i][j] = 0;
							netClassFlows[j][i] = 0;
						}
					}
				}
			}
		} /// MODULARITY NETCLASSFLOWS
		else if (flowType == MODULARITY_FLOWS) {

			float netFlow = 0;
			float total_exchange = 0;
			float efficiency = 0;

			float netModFlowIJ = 0;
			float netModFlowJI = 0;

			for (int i = 0; i < classFlows.length; i++) {
				for (int j = i; j < classFlows.length; j++) {

					if (i != j) {

						netModFlowIJ = classFlows[i][j] - classFlows[j][i];
						// This is always the negative of netModFlowIJ, so the branches below store
						// the same values as NET_FLOWS.
						netModFlowJI = classFlows[j][i] - classFlows[i][j];

						if (netModFlowIJ > netModFlowJI) {
							netClassFlows[i][j] = netModFlowIJ;
							netClassFlows[j][i] = 0;

						} else if (netModFlowIJ < netModFlowJI) {
							netClassFlows[j][i] = netModFlowJI;
							netClassFlows[i][j] = 0;
						} else {
							netClassFlows[j][i] = 0;
							netClassFlows[i][j] = 0;
						}
					}
				}
			}
		}
	}

	public double[] getWithinClassFlows() {
		double[] withinClassFlows = new double[classFlows.length];
		for (int i = 0; i < classFlows.length; i++) {

			// Takes the diagonal of the raw class flows, since the net matrix diagonal is always
			// 0.
			withinClassFlows[i] = classFlows[i][i];
		}
		return withinClassFlows;
	}

	/**
	 * returns calculated net classFlows.
	 */
	public float[][] getNetClassFlows() {
		// Returns the internal array, so a caller's changes show up in this object.
		return netClassFlows;
	}

	/**
	 * Listens to selections on the canvas and forwards them as change events.
	 */
	public void setConnections() {
		canvas.addSelectionListener(new SelectionListener() {
			@Override
			public void selectionChanged(SelectionEvent event) {
				// A selection without links keeps the previous pairs, while the node is always
				// replaced.
				if (event.getSelectedLinks() != null) {
					selectedClassPairs = event.getSelectedLinks();
				}
				selectedClass = event.getSelectedNode();
				fireStateChanged(new ChangeEvent(ArrowGraphHierarchy.this));
			}
		});
	}

	/**
	 * Returns the selected node in the graph.
	 */
	public int getSelectedClass() {
		return selectedClass;
	}

	/**
	 * A collection of selected pairs.
	 */
	public int[][] getSelectedClassPairs() {

		return selectedClassPairs;
	}

	// /////////////////////////////////// methods for class

	/**
	 * returns unit counts.
	 */
	public int getUnitCounts(int index) {
		return unitCounts[index];
	}

	/**
	 * returns the unit color at the given index.
	 */
	public Color getUnitColors(int index) {
		return unitColors[index];
	}

	/**
	 * returns class break
	 */
	public double getClassBreak(int index) {
		return classBreaks[index];
	}

	public double[] getClassBreaks() {
		return classBreaks;
	}

	/**
	 * returns the max specified attribute value.
	 */
	public double getMaxAttribute() {
		double max = MathUtil.getMax(getClassHierarchyAttribute());
		return max;
	}

	/**
	 * returns the total specified attribute value.
	 */
	public float getTotalAttribute() {
		float tot = 0;
		for (int i = 0; i < getClassHierarchyAttribute().length; i++) {
			tot += getClassHierarchyAttribute()[i];
		}
		return tot;
	}

	/**
	 * remove listener
	 */
	synchronized public void removeChangeListener(ChangeListener l) {
		if (changeListeners != null && changeListeners.contains(l)) {
			Vector v = (Vector) changeListeners.clone();
			v.removeElement(l);
			changeListeners = v;
		}
	}

	/**
	 * add listener
	 */
	synchronized public void addChangeListener(ChangeListener l) {
		// Copy on write: add and remove replace the vector instead of changing it, so a fire in
		// progress keeps its old list. Duplicates are ignored.
		Vector v = changeListeners == null ? new Vector(2)
				: (Vector) changeListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			changeListeners = v;
		}
	}

	/**
	 * Fire a state changed event
	 */
	protected void fireStateChanged(ChangeEvent e) {

		Vector listeners;

		if (changeListeners != null) {
			// Reading the field once gives a snapshot that later add or remove calls do not alter.
			listeners = changeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((ChangeListener) listeners.elementAt(i)).stateChanged(e);
			}
		}
	}

	/**
	 * Tester method for the class.
	 */
	public static void main(String[] args) {
		TestArrowGraph.main(args);
	}

	/**
	 * returns the net flows if drawNetFlows is set, otherwise the class flows.
	 */

	public float[][] getClassflows() {
		// drawNetFlows is checked on every call, so flipping it switches between net and raw flows
		// right away.
		if (drawNetFlows) {
			return netClassFlows;
		} else {
			return classFlows;
		}

	}

	public void setClassHierarchyAttribute(double[] classHierarchyAttribute) {
		this.classHierarchyAttribute = classHierarchyAttribute;
	}

	public double[] getClassHierarchyAttribute() {
		return classHierarchyAttribute;
	}

}
