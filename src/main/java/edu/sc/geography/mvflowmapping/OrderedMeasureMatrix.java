/*
 * Shows flow measures between row and column variables as a grid of cells in a Swing panel, and
 * keeps that grid in step with the flow map's selection layer, whose ID pairs tie each flow shape
 * to one cell. setData builds the cells, the matrix panel and the control row. updateData and
 * updateOrdering then work on those same objects, so setData must run first. Selections made in
 * the grid leave through updateMatrix as shape indices, while incoming selection, indication and
 * color events are mapped back to cells through the same ID pairs. Past selections are kept on a
 * stack that the Back button replays.
 */
package edu.sc.geography.mvflowmapping;

import edu.psu.geovista.ui.event.ColorArrayEvent;
import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.IndicationEvent;
import edu.psu.geovista.ui.event.IndicationListener;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.dimension.GroupedVariables;
import edu.sc.geography.dimension.Matrix;
import edu.sc.geography.dimension.MatrixCellLight;
import edu.sc.geography.dimension.ObjectCheckBox;
import edu.sc.geography.dimension.Variable;
import edu.sc.geography.map.Legend;
import edu.sc.geography.map.SymbolLine;
import edu.sc.geography.map.SymbolLineAndNodes;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
import edu.sc.geography.somregion.RegionExplorer_MV;
import edu.sc.geography.util.ColorSetting;
import edu.sc.geography.util.Stack;
import edu.sc.geography.vis.spatial.interaction.MatrixPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Every cell is built with a reference to this panel, which also listens for selection, indication
 * and color-array events coming from other views.
 */
public class OrderedMeasureMatrix extends JPanel implements Matrix, SelectionListener, IndicationListener, ColorArrayListener {

	private JComboBox orderOptions;
	private String[] orderMethods = {"Optimal", "Seperate"};
	private MatrixPanel groupedMatrix;
	/**
	 * Indexed by variable ID, not by display position: cells[row variable ID][column variable ID].
	 * Reordering the variables therefore never moves a cell in this array, and every ID must lie
	 * below rownum or colnum.
	 */
	private MatrixCellLight[][] cells;
	private boolean showLabel = false;
	private int rownum;
	private int colnum;
	
	private JLabel levelLabel = new JLabel("High level region number:");
	public JComboBox levelOptions;
	private String[] levelNames;
	private int currentLevel;
	/**
	 * Set by the level combo box just before it calls re.updateOrderedIDs; while it is true,
	 * setData skips restoring idx, and setData always resets it to false.
	 */
	private boolean selfCalling = false;
	/**
	 * Index of the last level chosen in the combo box, kept across setData calls and reset to 0
	 * when it is not below the number of levels now offered.
	 */
	private int idx;
	
	private JCheckBox spatialBox;
	private JCheckBox varyingSizeBox;
	private JButton backButton;
	
	/**
	 * Earlier selection events, newest on top, popped by the Back button; emptied at the end of
	 * every setData and updateData.
	 */
	private Stack selectionHistory = new Stack();
	/**
	 * The selection now shown; it goes onto the history only when the next selection replaces it.
	 */
	private SelectionEvent lastSelectionEvent;
	/**
	 * False only while the Back button replays a popped event, so that replay is not pushed
	 * straight back onto the history.
	 */
	private boolean isNewSelection = true;
	private DecimalFormat df = new DecimalFormat("0.##");
	
	private Variable[] rowvars;
	private Variable[] colvars;
	GroupedVariables rowVariables;
	GroupedVariables colVariables;
	private String[] selectedVarNames;
	private double[][][] datamatrix;
	private boolean varyingCellSize;
	private boolean logtransformation;
	/**
	 * Row and column pairs that updateMatrix may report; while null, updateMatrix fires an empty
	 * selection.
	 */
	private int[][] selectableCells = null;
	private int indexOffset = 0;
	
	private TestInteractionAnalysis_MV callerMV;
	private RegionExplorer_MV re;
	// maps a cell key (row * colnum + col) to the index of the flow shape in the selection layer
	private HashMap<Integer, Integer> idxToShape = new HashMap<Integer, Integer>();
	
	public OrderedMeasureMatrix(TestInteractionAnalysis_MV f) {
		callerMV = f;
	}
	
	/**
	 * Rebuilds the whole panel from datamatrix[row ID][column ID][measure], whose third dimension
	 * holds one value per entry of selectedVarNames, then builds the controls and clears the
	 * history.
	 */
	public void setData(GroupedVariables rowVariables, GroupedVariables colVariables, String[] selectedVarNames,
			double[][][] datamatrix, boolean varyingCellSize, 
			boolean logtransformation, int currentlevel) {
		
		removeAll();
		setBackground(new Color(150, 255, 255));

		this.rowVariables = rowVariables;
		this.colVariables = colVariables;
		this.selectedVarNames = selectedVarNames;
		this.datamatrix = datamatrix;
		this.varyingCellSize = varyingCellSize;
		this.logtransformation = logtransformation;
		this.currentLevel = currentlevel;
		
		rowvars = new Variable[rowVariables.getNumberOfVariables()];
		rowVariables.getAllVariables(rowvars, 0);
		colvars = new Variable[colVariables.getNumberOfVariables()];
		colVariables.getAllVariables(colvars, 0);

		rownum = rowvars.length;
		colnum = colvars.length;
		
		ObjectCheckBox[] checkboxes = new ObjectCheckBox[rownum + colnum];
		cells = new MatrixCellLight[rownum][colnum];
		
		// Per measure, the smallest and largest absolute value over all shown cells; lb_max goes
		// to every cell through setMaxvalue. Values -5, 3 and 2 for measure 0 give lb_max[0] = 5.
		double[] lb_min = new double[selectedVarNames.length];
		double[] lb_max = new double[selectedVarNames.length];
		for (int i = 0; i < selectedVarNames.length; i++) {
			lb_min[i] = Double.MAX_VALUE;
			lb_max[i] = Double.MIN_VALUE;
		}
		for (int i = 0; i < selectedVarNames.length; i++) {
			for (int r = 0; r < rownum; r++) {
				int row = rowvars[r].getId();
				for (int c = 0; c < colnum; c++) {
					int col = colvars[c].getId();
					double lbv = Math.abs(datamatrix[row][col][i]);
					if (lb_min[i] > lbv) lb_min[i] = lbv;
					if (lb_max[i] < lbv) lb_max[i] = lbv;
				}
			}
		}	
		
		Font smallfont = new Font("Dialog", Font.BOLD, 12);
		Color[] colors = Legend.getColorOrange(9);

		double[] tempValues = new double[rownum*colnum - rownum];

		int count = 0;
		
		for (int r = 0; r < rownum; r++) {
			int row = rowvars[r].getId();
			for (int c = 0; c < colnum; c++) {
				int col = colvars[c].getId();
				if (row != col) {
					tempValues[count] = datamatrix[row][col][0];
					count++;
				}
			}
		}
	
		Color cellcolor = null;
		
		for (int r = 0; r < rownum; r++) {
			int row = rowvars[r].getId();
			for (int c = 0; c < colnum; c++) {
				int col = colvars[c].getId();
				// A failure while building one cell prints its indices and values, and the loop
				// carries on with the next cell.
				try {
					// Diagonal cells, where a variable meets itself, are gray and all others blue.
					if (row == col) cellcolor = Color.gray;
					else cellcolor = Color.blue;
					cells[row][col] = new MatrixCellLight(this, datamatrix[row][col], cellcolor, col, row);
					cells[row][col].setMaxvalue(lb_max);
				}
				catch(Exception ee) {
					System.out.println("row="+row+"\t col="+col+"\tvalue="+datamatrix[row][col][0]+"\tlb_max="+lb_max[0]+"\tr= "+r+"\tc= "+c+"\t");
					ee.printStackTrace();
				}

				// Each cell listens to both its row and its column variable, so a selection event
				// from one variable reaches every cell in that row or column.
				rowvars[r].addVariableSelectionListener(cells[row][col]);
				colvars[c].addVariableSelectionListener(cells[row][col]);

			}
		}
		groupedMatrix = new MatrixPanel(colVariables, rowVariables, selectedVarNames, cells, 0, showLabel, varyingCellSize, logtransformation);

		setLayout(new BorderLayout());
		// Width follows the row count and height the column count, at 10 pixels each: 30 rows and
		// 20 columns ask for 300 by 200.
		setPreferredSize(new Dimension(10 * rownum, 10 * colnum));
		JPanel panel = new JPanel(new GridLayout(1, 1));
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.add(groupedMatrix);
		
		add(panel, BorderLayout.CENTER);
		
		re = callerMV.flowMapControl;
		
		// One name per level from 0 to currentLevel, taken from re.reg; currentLevel 2 gives three
		// names.
		levelNames = new String[currentLevel+1];
		for (int i = 0; i < currentLevel+1; i++) {
				levelNames[i] = re.reg[i];
			}
		levelOptions = new JComboBox(levelNames);
		// The remembered index is applied before the action listener is attached, so this
		// selection does not trigger another updateOrderedIDs call.
		if (selfCalling == false) {
			if (idx < currentLevel+1) levelOptions.setSelectedIndex(idx);
			else {
				levelOptions.setSelectedIndex(0);
				idx = 0;
			}
		}
		selfCalling = false;
		
		// Picking a level stores its index and asks the region explorer to recompute the ordering
		// for its current measure; selfCalling makes the next setData skip restoring idx.
		levelOptions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				idx = ((JComboBox)e.getSource()).getSelectedIndex();
				selfCalling = true;
				
				re.updateOrderedIDs(re.curMeasureIdx, true);
				
			}
		});
		
		spatialBox = new JCheckBox("Spatial constraint");
		spatialBox.setSelected(false);
		// The box starts hidden; when toggled, it sets re.withSpatialConstraint and recomputes the
		// ordering.
		spatialBox.setVisible(false);
		spatialBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				re.withSpatialConstraint = ((JCheckBox)e.getSource()).isSelected();
				re.updateOrderedIDs(re.curMeasureIdx, true);
			}
		});
		
		varyingSizeBox = new JCheckBox("Varying size");
		// Toggling changes only the matrix panel; updateData reads this box again, so a rebuilt
		// panel keeps the setting.
		varyingSizeBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox)e.getSource()).isSelected();
				groupedMatrix.setVaryingSize(b);
				groupedMatrix.repaint();
			}
		});
		
		backButton = new JButton("Back");
		backButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Listeners are told first, then this panel shows the event with isNewSelection
				// false. The popped event is therefore not pushed back, and it becomes the current
				// selection.
				if (selectionHistory.hasMoreObjects()) {
					SelectionEvent se = (SelectionEvent) selectionHistory.popOut();
					fireSelectionChanged(se);
					isNewSelection = false;
					selectionChanged(se);
					isNewSelection = true;
					// The restored selection becomes the last event, so the next new selection
					// pushes it onto the history.
					lastSelectionEvent = se;
				}
				else {
					JOptionPane.showMessageDialog(callerMV, "No more selection history");
				}
			}
			
		});
		
		panel = new JPanel();
		panel.add(levelLabel);
		panel.add(levelOptions);
		panel.add(spatialBox);
		panel.add(varyingSizeBox);
		panel.add(backButton);
		add(panel, BorderLayout.SOUTH);

		revalidate();
		repaint();
		
		// The history is emptied after every rebuild, so Back cannot step past it.
		selectionHistory.clear();
		lastSelectionEvent = null;
	}
	

	
	/**
	 * Rebuilds the matrix panel for a new row and column order. It reuses the cells, combo box,
	 * check boxes and Back button from setData, so setData must have run first. Each cell, found
	 * by its variables' IDs, is registered with the new variable objects, and the varying-size
	 * setting comes from its check box.
	 */
	public void updateData(GroupedVariables rowVariables, GroupedVariables colVariables) {
		removeAll();
		setBackground(new Color(150, 255, 255));
		
		this.rowVariables = rowVariables;
		this.colVariables = colVariables;
		
		rowvars = new Variable[rowVariables.getNumberOfVariables()];
		rowVariables.getAllVariables(rowvars, 0);
		colvars = new Variable[colVariables.getNumberOfVariables()];
		colVariables.getAllVariables(colvars, 0);

		rownum = rowvars.length;
		colnum = colvars.length;
		
		for (int r = 0; r < rownum; r++) {
			int row = rowvars[r].getId();
			for (int c = 0; c < colnum; c++) {
				int col = colvars[c].getId();
				rowvars[r].addVariableSelectionListener(cells[row][col]);
				colvars[c].addVariableSelectionListener(cells[row][col]);
			}
		}
		
		varyingCellSize = varyingSizeBox.isSelected();
		
		groupedMatrix = new MatrixPanel(colVariables, rowVariables, selectedVarNames, cells, 0, showLabel, varyingCellSize, logtransformation);
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(10 * rownum, 10 * colnum));
		JPanel panel = new JPanel(new GridLayout(1, 1));
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.add(groupedMatrix);
		add(panel, BorderLayout.CENTER);
		
		selfCalling = false;

		panel = new JPanel();
		panel.add(levelLabel);
		panel.add(levelOptions);
		panel.add(spatialBox);
		panel.add(varyingSizeBox);
		panel.add(backButton);
		add(panel, BorderLayout.SOUTH);
		
		revalidate();
		repaint();
		
		selectionHistory.clear();
		lastSelectionEvent = null;
	}
	
	/**
	 * Index 0 takes the grouped ordering from the region explorer; any other index takes the
	 * separate ordering stored for the flow map's current level. The parameter shadows the idx
	 * field, which stays unchanged.
	 */
	protected void updateOrdering(int idx) {
		
		re = callerMV.flowMapControl;
		int level = re.getFlowMap().getCurrentLevel();
		
		if (idx == 0) {
			rowVariables.setVariables(re.grouppedRowVars.getVariables());
			colVariables.setVariables(re.grouppedColVars.getVariables());
		}
		else {
			rowVariables.setVariables(re.separateRowVars[level].getVariables());
			colVariables.setVariables(re.separateColVars[level].getVariables());
		}

		// The variable lists were replaced inside the same rowVariables and colVariables objects
		// the matrix panel was built with, so the panel only needs to reorder.
		groupedMatrix.updateOrdering();
	}

	/**
	 * Turns the selected cells among the selectable ones into shape indices of the selection
	 * layer, which it treats as a SymbolLine. It fires them as a SelectionEvent and records the
	 * previous event. With no ID pairs it returns before firing.
	 */
	public void updateMatrix() {
		SymbolLine flowLayer = (SymbolLine) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
		int[][] idPairs = flowLayer.getIDPair();
		if (idPairs == null) return; 

		// The key is row * colnum + col: with colnum 10, the pair (3, 7) maps to 37. A later pair
		// with the same key overwrites the earlier shape index.
		idxToShape.clear();
		for (int i = 0; i < idPairs.length; i++) {
			idxToShape.put(idPairs[i][0]*colnum + idPairs[i][1], i);
		}
		
		// Two passes apply the same test, the first to size the array and the second to fill it.
		// If (3,7) and (2,5) are both selected and only (3,7) has a shape, number 4, the result is
		// [4].
		int count = 0;
		for (int i = 0; selectableCells != null && i < selectableCells.length; i++) {
			if (cells[selectableCells[i][0]][selectableCells[i][1]].isSelected() && idxToShape.containsKey(selectableCells[i][0]*colnum+selectableCells[i][1])) count++;
		}
		int[] selection = new int[count];
		count = 0;
		for (int i = 0; selectableCells != null && i < selectableCells.length; i++) {
			if (cells[selectableCells[i][0]][selectableCells[i][1]].isSelected() && idxToShape.containsKey(selectableCells[i][0]*colnum+selectableCells[i][1])) {
				selection[count] = idxToShape.get(selectableCells[i][0]*colnum+selectableCells[i][1]);
				count++;
			}
		}
		
		repaint();
		this.fireSelectionChanged(new SelectionEvent(this, selection));
		// This push happens whatever isNewSelection holds.
		if (lastSelectionEvent != null) selectionHistory.pushIn(lastSelectionEvent);
		lastSelectionEvent = new SelectionEvent(this, selection);
	}
	/**
	 * Color i belongs to the shape at ID pair i. Every cell is first set to the disabled color, so
	 * cells without a shape keep it. A null or empty array changes nothing, and a layer of another
	 * type leaves all cells disabled.
	 */
	@Override
	public void colorArrayChanged(ColorArrayEvent e) {
		if (e.getColors() == null || e.getColors().length == 0) return; 
		Color[] cs = e.getColors();
		int height = cells.length;
		int width = cells[0].length;
		
		for (int i = 0; i < cells.length; i++) {
			for (int k = 0; k < cells[0].length; k++) {
				cells[i][k].setColor(ColorSetting.disabled);
			}
		}
		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
		if (o instanceof SymbolLine) {
			SymbolLine flowLayer = (SymbolLine) o;
			for (int i = 0; i < cs.length; i++) {
				int row = flowLayer.getIDPair()[i][0];
				int col = flowLayer.getIDPair()[i][1];
				cells[row][col].setColor(cs[i]);
			}
		}
		else if (o instanceof SymbolLineAndNodes) {
			SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) o;
			for (int i = 0; i < cs.length; i++) {
				int row = flowLayer.getIDPair()[i][0];
				int col = flowLayer.getIDPair()[i][1];
				cells[row][col].setColor(cs[i]);
			}
		}
		repaint();
	}

	/**
	 * Copies the row and column of each pair, so later changes to the caller's array do not reach
	 * this panel; indexOffSet is only stored.
	 */
	public void setSelectableCells(int[][] densecellsRowCol, int indexOffSet) {
		indexOffset = indexOffSet;
		selectableCells = new int[densecellsRowCol.length][2];
		for (int i = 0; i < selectableCells.length; i++) {
			selectableCells[i][0] = densecellsRowCol[i][0];
			selectableCells[i][1] = densecellsRowCol[i][1];
		}
	}
	/**
	 * Returns the selectable-cell array itself, not a copy and not just the selected cells.
	 */
	private int[][] getSelectedCells() {
		return selectableCells;
	}
	
	/**
	 * Copy-on-write: add and remove swap in a changed clone, so a dispatch loop keeps its own
	 * fixed vector. Adding a listener twice has no effect.
	 */
	transient private Vector selectionListeners;
	public synchronized void removeSelectionListener(SelectionListener l) {
		if (selectionListeners != null && selectionListeners.contains(l)) {
			Vector v = (Vector) selectionListeners.clone();
			v.removeElement(l);
			selectionListeners = v;
		}
	}
	public synchronized void addSelectionListener(SelectionListener l) {
		Vector v = selectionListeners == null ? new Vector(2) : (Vector) selectionListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			selectionListeners = v;
		}
	}
	/**
	 * The vector reference is read once, so listeners added or removed during the loop take effect
	 * from the next event.
	 */
	protected void fireSelectionChanged(SelectionEvent e) {
		if (selectionListeners != null) {
			Vector listeners = selectionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SelectionListener) listeners.elementAt(i)).selectionChanged(e);
			}
		}
	}
	
	/**
	 * Same copy-on-write scheme as the selection listeners.
	 */
	transient private Vector indicationListeners;
	public synchronized void addIndicationListener(IndicationListener l) {
		Vector v = indicationListeners == null ? new Vector(2) : (Vector) indicationListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			indicationListeners = v;
		}
	}
	public synchronized void removeIndicationListener(IndicationListener l) {
		if (indicationListeners != null && indicationListeners.contains(l)) {
			Vector v = (Vector) indicationListeners.clone();
			v.removeElement(l);
			indicationListeners = v;
		}
	}
	protected void fireIndicationChanged(IndicationEvent e) {
		if (indicationListeners != null) {
			Vector listeners = indicationListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((IndicationListener) listeners.elementAt(i)).indicationChanged(e);
			}
		}
	}

	/**
	 * The event holds shape indices of the selection layer. After all cells are cleared, each
	 * index is mapped through the layer's ID pairs to the cell it marks. With a layer of another
	 * type, the grid ends with nothing selected.
	 */
	public void selectionChanged(SelectionEvent e) {
		int[] sel = e.getSelection();
		
		for (int i = 0; i < cells.length; i++) {
			for (int k = 0; k < cells[0].length; k++) {
				cells[i][k].setSelected(false);
			}
		}
		
		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
		
		if(o instanceof SymbolLine) {
			SymbolLine flowLayer = (SymbolLine) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
			for (int i = 0; i < sel.length; i++) {
				int row = flowLayer.getIDPair()[sel[i]][0];
				int col = flowLayer.getIDPair()[sel[i]][1];
				cells[row][col].setSelected(true);
			}
		}
		else if (o instanceof SymbolLineAndNodes) {
			SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
			for (int i = 0; i < sel.length; i++) {
				int row = flowLayer.getIDPair()[sel[i]][0];
				int col = flowLayer.getIDPair()[sel[i]][1];
				cells[row][col].setSelected(true);
			}
		}
		
		repaint();
		
		// Only new selections are recorded; the Back button clears isNewSelection while it
		// replays.
		if (isNewSelection) {
		if (lastSelectionEvent != null) selectionHistory.pushIn(lastSelectionEvent);
		lastSelectionEvent = e;
		}
	}

	/**
	 * -1 means no indication, so all cells are cleared and none is marked. Any other value is a
	 * shape index, mapped to its cell like a selection.
	 */
	public void indicationChanged(IndicationEvent e) {
		int ind = e.getIndication();
		
		for (int i = 0; i < cells.length; i++) {
			for (int k = 0; k < cells[0].length; k++) {
				cells[i][k].setIndicated(false);
			}
		}
		
		if (ind == -1) {
			repaint();
			return;
		}
		
		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
			if(o instanceof SymbolLine) {
				SymbolLine flowLayer = (SymbolLine) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
				int row = flowLayer.getIDPair()[ind][0];
				int col = flowLayer.getIDPair()[ind][1];
				cells[row][col].setIndicated(true);
			}
			else if (o instanceof SymbolLineAndNodes) {
				SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
				int row = flowLayer.getIDPair()[ind][0];
				int col = flowLayer.getIDPair()[ind][1];
				cells[row][col].setIndicated(true);
			}
			repaint();
	}
	
	/**
	 * Opens the matrix of the data loaded through the program's dialog.
	 */
	public static void main(String[] args) {
		// The two objects are created only for what their constructors do; no reference is kept.
		new MeasureSI_MODULARITY();
		new ExpectationSI_FLOW();
		TestInteractionAnalysis_MV callerMV = new TestInteractionAnalysis_MV();
		// The panel shown is the one held by the new TestInteractionAnalysis_MV, not a new
		// instance.
		OrderedMeasureMatrix omm = callerMV.measureMatrix; // the matrix of the loaded data
		JFrame f = new JFrame();
		f.setLayout(new BorderLayout());
		f.add(omm, BorderLayout.CENTER);
		f.setBounds(0, 0, 500, 500);
		f.setVisible(true);
	}

	/**
	 * Takes a cell key row * colnum + col, not a shape index, marks that cell and fires the
	 * matching shape index. With colnum 10, key 37 marks row 3, column 7, and if pair (3,7) is
	 * shape 4 it fires 4. -1 clears all cells and is passed on as -1. A key with no shape only
	 * clears the cells and fires nothing.
	 */
	public void updateIndication(int indication) {
		SymbolLine flowLayer = (SymbolLine) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
		int[][] idPairs = flowLayer.getIDPair();
		// When the layer has no ID pairs, the method returns before touching any cell.
		if (idPairs == null) return; 
		for (int i = 0; i < cells.length; i++) {
			for (int k = 0; k < cells[0].length; k++) {
				cells[i][k].setIndicated(false);
			}
		}
		if (indication == -1) {
			repaint();
			this.fireIndicationChanged(new IndicationEvent(this, indication));
			return;
		}
		
		idxToShape.clear();
		for (int i = 0; i < idPairs.length; i++) {
			idxToShape.put(idPairs[i][0]*colnum + idPairs[i][1], i);
		}
		
		if (idxToShape.containsKey(indication)) {
			int row = indication/colnum;
			int col = indication%colnum;
			cells[row][col].setIndicated(true);
			repaint();
			this.fireIndicationChanged(new IndicationEvent(this, idxToShape.get(indication)));
		}
	}
}
