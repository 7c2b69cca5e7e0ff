package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * This class represents a Kriskogram of migration flows. A Kriskogram is a
 * graph-theoretic representation of flows over a hierarchy. A graph
 * structure is populated using an array of class flows (flows between classes
 * of node attributes). The array ordering is preserved and is considered as the
 * hierarchy of the class.
 * </p>
 */

public class KriskogramHierarchy extends JPanel{

	private static final long serialVersionUID = 7609544704494378828L;
	public boolean debug = false;
	public String colName;
	protected KriskogramCanvas canvas;
	
	
	private float[][] classFlows;	
	private float[][] netClassFlows;	
	public double[] classHierarchyAttribute;
	
	private int[] unitCounts;
	private Color[] unitColors;
	private double[] classBreaks;
	private int[][] selectedClassPairs;
	private int selectedClass;

	public boolean drawNetFlows = true;
	public int flowType = NET_FLOWS;
	public static final int NET_FLOWS = 0;
	public static final int EFFICIENCY_FLOWS = 1;
	public static final int MODULARITY_FLOWS = 2;
	
	
	// user interaction
	private JPanel optionsPane = new JPanel(new GridLayout(2, 2));
	Label lbl1 = new Label("Layout");
	Label lbl2 = new Label("Line Type");

	String[] des = {"Horizontal","Vertical"};
	String[] lineT = {"Arc","Beizer"};
	
	private JComboBox cb_layout = new JComboBox(des);
	private JComboBox cb_lineType = new JComboBox(lineT);
	
	public int lineType = 0;
	public int layout = 0;
	
	public static int HORIZONTAL = 0;
	public static int VERTICAL = 1;
	
	public static int ARC = 100;
	public static int BEIZER = 101;
	
	/**
	 * Creates a new kriskogram of the given array of class flows.
	 * 
	 * @param classflows
	 *            A <tt>float[][]</tt> object of the migration flows between each
	 *            class.
	 * @param classAttribute
	 *            The class hierarchy attribute.
	 * @param selectedClass
	 *            The class in focus.
	 */
	public KriskogramHierarchy(int[] unitcounts, Color[] unitcolors,
			double[] classbreaks, float[][] classflows, double[] classAttribute,
			int selectedClass,boolean drawNetFlows, int flowtype) {

		// save the normal data
		this.unitCounts = unitcounts;
		this.unitColors = unitcolors;
		this.classBreaks = classbreaks;
		this.drawNetFlows = drawNetFlows;
		this.flowType = flowtype;
		
		// save the class hierarchy attribute
		this.setClassHierarchyAttribute(classAttribute);
		this.classFlows = classflows;
		// Must follow the classFlows and flowType assignments above, since the calculation reads
		// both.
		calculateNetClassFlows();
		
		this.selectedClass = selectedClass;

		// The canvas gets this panel only after all data fields are set. setConnections needs the
		// canvas to exist.
		canvas = new KriskogramCanvas(this);
		setConnections();
		setLayout(new BorderLayout());

		init();
		
		
		add(optionsPane,BorderLayout.PAGE_START);
		add(canvas, BorderLayout.CENTER);
		validate();
	}
	
	/**
	 * Creates a new kriskogram of the given array of class flows without a
	 * class hierarchy attribute.
	 * 
	 * @param classflows
	 *            A <tt>float[][]</tt> object of the migration flows between each
	 *            class.
	 * @param selectedClass
	 *            The class in focus.
	 */
	public KriskogramHierarchy(int[] unitcounts, Color[] unitcolors,
			double[] classbreaks, float[][] classflows,
			int selectedClass,boolean drawNetFlows, int flowtype) {

		// save the normal data
		this.unitCounts = unitcounts;
		this.unitColors = unitcolors;
		this.classBreaks = classbreaks;
		this.drawNetFlows = drawNetFlows;
		this.flowType = flowtype;
		
		// classHierarchyAttribute stays null here, so getMaxAttribute and getTotalAttribute need
		// setClassHierarchyAttribute to be called first.
		this.classFlows = classflows;
		calculateNetClassFlows();
		
		this.selectedClass = selectedClass;

		canvas = new KriskogramCanvas(this);
		setConnections();
		setLayout(new BorderLayout());

		init();
				
		add(optionsPane,BorderLayout.PAGE_START);
		add(canvas, BorderLayout.CENTER);
		validate();
	}	

	
	
	private void init(){
		this.cb_layout.setForeground(new Color(0,104,55));
		this.cb_layout.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				// Stores the combo index (0 Horizontal, 1 Vertical), not a named constant.
				layout = cb.getSelectedIndex();
				repaint();
			}	
		});
		this.cb_layout.setSelectedIndex(0);
		this.cb_layout.setMaximumSize(this.getPreferredSize());
		
		this.cb_lineType.setForeground(new Color(0,104,55));
		this.cb_lineType.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				// Stores the combo index (0 Arc, 1 Beizer), not the ARC or BEIZER values.
				lineType = cb.getSelectedIndex();
				repaint();
			}	
		});
		this.cb_lineType.setSelectedIndex(0);
		
		optionsPane.add(lbl1);
		optionsPane.add(lbl2);
		optionsPane.add(cb_layout);
		optionsPane.add(cb_lineType);
		
	}
	
	/**
	 * Fills netClassFlows from classFlows according to flowType, so classFlows and flowType must
	 * be set first. An unmatched flowType leaves every cell 0, and the diagonal is never written,
	 * so within-class flows are 0 here.
	 */
	private void calculateNetClassFlows(){
		this.netClassFlows = new float[this.classFlows.length][this.classFlows.length];

		if(flowType == NET_FLOWS){
			float netFlow = 0;
			for(int i = 0; i < this.classFlows.length; i++){
				// j starts at i, so each unordered pair is visited once and both of its cells are
				// written together.
				for(int j = i; j < this.classFlows.length; j++){
					if(i!=j){
						// Using net flows
						netFlow = this.classFlows[i][j] - this.classFlows[j][i];
						if(netFlow > 0){
							netClassFlows[i][j] = netFlow;
							netClassFlows[j][i] = 0;
						}else if (netFlow < 0){
							netClassFlows[i][j] = 0;
							netClassFlows[j][i] = -1.0f*netFlow;
						}else{
							netClassFlows[i][j] = 0;
							netClassFlows[j][i] = 0;
						}	
					}
				}
			}	
		}else if(flowType == EFFICIENCY_FLOWS){
			float netFlow = 0.0f;
			float total_exchange = 0.0f;
			float efficiency = 0.0f;
			for(int i = 0; i < this.classFlows.length; i++){
				for(int j = i; j < this.classFlows.length; j++){
					if(i!=j){
						netFlow = this.classFlows[i][j] - this.classFlows[j][i];
						total_exchange = this.classFlows[i][j] + this.classFlows[j][i];
						// With 30 and 10 this is 100*20/40 = 50. When both flows are 0 this is
						// NaN, but netFlow is then 0, so the else branch stores 0 instead.
						efficiency = (100 * netFlow) / total_exchange;
					
						if(netFlow > 0){
							netClassFlows[i][j] = efficiency;
							netClassFlows[j][i] = 0;
						}else if (netFlow < 0){
							netClassFlows[i][j] = 0;
							netClassFlows[j][i] = -1.0f*efficiency;
						}else{
							netClassFlows[i][j] = 0;
							netClassFlows[j][i] = 0;
						}	
					}
				}
			}				
		}else if(flowType == MODULARITY_FLOWS){	
			float netFlow = 0.0f;
			float total_exchange = 0.0f;
			float efficiency = 0.0f;
			float netModFlowIJ = 0.0f;
			float netModFlowJI = 0.0f;
			
			for(int i = 0; i < this.classFlows.length; i++){
				for(int j = i; j < this.classFlows.length; j++){
					if(i!=j){
						netModFlowIJ = this.classFlows[i][j] - this.classFlows[j][i];
						// netModFlowJI is always the negation of netModFlowIJ, so the larger of
						// the two is the positive net flow. With 30 and 10, [i][j] becomes 20.
						netModFlowJI = this.classFlows[j][i] - this.classFlows[i][j];
					
						if(netModFlowIJ > netModFlowJI){
							netClassFlows[i][j] = netModFlowIJ;
							netClassFlows[j][i] = 0;
						}else if (netModFlowIJ < netModFlowJI){
							netClassFlows[j][i] = netModFlowJI;
							netClassFlows[i][j] = 0;
						}else{
							netClassFlows[j][i] = 0;
							netClassFlows[i][j] = 0;
						}	
					}
				}
			}				
			
		}
	}
	

	public double[] getWithinClassFlows(){
		double[] withinClassFlows = new double[classFlows.length];

		for (int i = 0; i < classFlows.length; i++) {
			// Taken from the raw flows because the net matrix diagonal is always 0.
			withinClassFlows[i] = classFlows[i][i];			
		}
		
		return withinClassFlows;
	}
	
	public float[][] getNetClassFlows(){
		return this.netClassFlows;
	}
	
	public void setConnections() {

		canvas.addSelectionListener(new SelectionListener() {
			public void selectionChanged(SelectionEvent event) {
				// A null link array keeps the previous pair selection, while the selected node is
				// always replaced.
				if (event.getSelectedLinks() != null) {
					selectedClassPairs = event.getSelectedLinks();
				}

				selectedClass = event.getSelectedNode();
				// The event source is this panel.
				fireStateChanged(new ChangeEvent(KriskogramHierarchy.this));
			}

		});
	}

	public int getSelectedClass(){
		return this.selectedClass;
	}
	
	public int[][] getSelectedClassPairs(){
		return this.selectedClassPairs;
	}
	
	public int getUnitCounts(int index) {
		return unitCounts[index];
	}

	public Color getUnitColors(int index) {
		return unitColors[index];
	}

	public double getClassBreak(int index) {
		return classBreaks[index];
	}
	
	public double[] getClassBreaks(){
		return this.classBreaks;
	}
	
	public double getMaxAttribute(){
		double max = MathUtil.getMax(this.getClassHierarchyAttribute());
		return max;
	}
	
	/**
	 * Accumulates in float, so large double attributes lose precision.
	 */
	public float getTotalAttribute(){
		float tot = 0.0f;	
		for (int i = 0; i < getClassHierarchyAttribute().length; i++) {
			tot += getClassHierarchyAttribute()[i];
		}
		return tot;
	}
	
	// ************************************************************************
	// Swing listener handling	
	/** Listeners notified when the selection in this panel changes. */
	private transient Vector changeListeners;

	/**
	 * Removes a ChangeListener from this panel.  ChangeListeners
	 * indicate when the selection has changed.  This method
	 * is synchronized to be thread safe.  It can be safely called
	 * from other threads while another thread is notifying listeners.
	 */
	public synchronized void removeChangeListener(ChangeListener l) {
		if (changeListeners == null || !changeListeners.contains(l)) {
			return;
		}
		// Copy-on-write: a new Vector replaces the old one, so a notification already iterating
		// keeps its own snapshot.
		Vector v = (Vector) changeListeners.clone();
		v.removeElement(l);
		changeListeners = v;
	}

	/**
	 * Adds a ChangeListener to this panel.  ChangeListeners
	 * indicate when the selection has changed.  This method
	 * is synchronized to be thread safe.  It can be safely called
	 * from other threads while another thread is notifying listeners.
	 */
	public synchronized void addChangeListener(ChangeListener l) {
		// Adding the same listener twice has no effect.
		Vector v = changeListeners == null ? new Vector(2) : (Vector) changeListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			changeListeners = v;
		}
	}

	/**
	 * Notifies all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireStateChanged(ChangeEvent e) {
		// Reads the reference once. Listeners added or removed during notification take effect on
		// the next call.
		Vector listeners = changeListeners;
		if (listeners == null) {
			return;
		}
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			((ChangeListener) listeners.elementAt(i)).stateChanged(e);
		}
	}
	
	public static void main(String[] args) {
	}

	public float[][] getClassflows() {
		// Returns the internal array, not a copy. Which matrix is returned depends on drawNetFlows
		// at call time.
		if(this.drawNetFlows){
			return netClassFlows;
		}else{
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
