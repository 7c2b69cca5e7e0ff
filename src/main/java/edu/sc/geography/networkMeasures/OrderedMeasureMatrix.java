package edu.sc.geography.networkMeasures;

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
import edu.sc.geography.map.classification.ClassificationUtil;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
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
 * The matrix showing the ordered measure values among regions at the selected level in a regionalization tree
 */
public class OrderedMeasureMatrix extends javax.swing.JPanel implements Matrix, SelectionListener, IndicationListener, ColorArrayListener {

	/**
	 * The options for ordering, either optimal or seperate
	 */
	private javax.swing.JComboBox orderOptions;
	
	private String[] orderMethods = {"Optimal", "Seperate"};
	/**
	 * The panel showing the actual grouped matrix
	 */
	private MatrixPanel groupedMatrix;
	/**
	 * The matrix cells to be shown in the matrix
	 */
	private MatrixCellLight[][] cells;
	/**
	 * Indicates whether to show the labels
	 */
	private boolean showLabel = false;
	/**
	 * The number of rows in the matrix
	 */
	private int rownum ;
	/**
	 * The number of columns in the matrix
	 */
	private int colnum;
	/**
	 * The label indicating the level to be displayed in the matrix
	 */
	private JLabel levelLabel = new JLabel("High level region number:");
	/**
	 * The options for selecting different levels in the regionalization tree
	 */
	public JComboBox levelOptions ;
	/**
	 * The different levels for selection
	 */
	private String[] levelNames ;
	/**
	 * The current level to be shown in the matrix
	 */
	private int currentLevel ;
	/**
	 * Indicates if the change of the level is through the combo box or not
	 */
	private boolean selfCalling = false ;
	/**
	 * The currently selected index from the combo box
	 */
	private int idx ;
	/**
	 * The check box for indicating whether the visualization should show spatial constraint
	 */
	private JCheckBox spatialBox ;
	/**
	 * The check box for indicating whether to use the varying size feature or not
	 */
	private JCheckBox varyingSizeBox ;
	/**
	 * The back button to go back to the last selection
	 */
	private JButton backButton ;
	/**
	 * Selection history
	 */
	private Stack selectionHistory = new Stack() ;
	/**
	 * The latest selection event
	 */
	private SelectionEvent lastSelectionEvent;
	/**
	 * Indicates whether the selection event is for a new selection or not
	 */
	private boolean isNewSelection = true ;
	/**
	 *The number format 
	 */
	private DecimalFormat df = new DecimalFormat("0.##");
	
	/**
	 * The row variables
	 */
	private Variable[] rowvars;
	/**
	 * The column variables
	 */
	private Variable[] colvars;
	/**
	 * The grouped row variables
	 */
	GroupedVariables rowVariables; 
	/**
	 * The grouped column variables
	 */
	GroupedVariables colVariables;
	/**
	 * The selected variable names
	 */
	private String[] selectedVarNames ;
	/**
	 * The data matrix to be shown on the matrix visualization
	 */
	private double[][][] datamatrix ;
	/**
	 * Indicates whether to show the varying cell height or not
	 */
	private boolean varyingCellSize; 
	/**
	 * Indicates whether to use the log transformation or not to show the data values
	 */
	private boolean logtransformation ;
	/**
	 * The cells that are selectable in the matrix
	 */
	private int[][] selectableCells = null ;
	/**
	 * The index in the input matrix where this ordering is based on
	 */
	private int indexOffset = 0 ;
	/**
	 * The parent (caller) for this panel
	 */
	private TestNodeMeasuresMapping_MV callerMV ;
	/**
	 * The control for the whole flow data exploration visualization
	 */
	private RegionExplorer_MV re;
	
	/**
	 * The mapping from matrix cell index to vector shape index
	 */
	private HashMap<Integer, Integer> idxToShape = new HashMap<Integer, Integer>();
	
	/**
	 * The constructor that accepts the parent (caller) of this panel
	 */
	public OrderedMeasureMatrix(TestNodeMeasuresMapping_MV caller) {
		// The caller must provide map and flowMapControl before any data or selection method is
		// used.
		this.callerMV = caller ;
	}
	
	/**
	 * Set the data matrix into this panel
	 * @param rowVariables
	 * @param colVariables
	 * @param selectedVarNames
	 * @param datamatrix
	 * @param varyingCellSize
	 * @param logTrans
	 * @param level The current level in the matrix
	 */
	public void setData( GroupedVariables rowVariables, GroupedVariables colVariables, String[] selectedVarNames, double[][][] datamatrix, boolean varyingCellSize, boolean logTrans, int level) {
		
		removeAll(); 
		this.setBackground(new Color(150,255,255)) ;
		this.rowVariables = rowVariables ;
		this.colVariables = colVariables ;
		this.selectedVarNames = selectedVarNames ;
		this.datamatrix = datamatrix; 
		this.varyingCellSize = varyingCellSize;
		this.logtransformation = logTrans ;
		this.currentLevel = level;
		
		rowvars = new Variable[rowVariables.getNumberOfVariables()] ;
		rowVariables.getAllVariables(rowvars, 0);
		colvars = new Variable[colVariables.getNumberOfVariables()] ;
		colVariables.getAllVariables(colvars, 0) ;
		
		rownum = rowvars.length; 
		colnum = colvars.length;
		
		ObjectCheckBox checkboxes[] = new ObjectCheckBox[rownum + colnum];
		
		cells = new MatrixCellLight[rownum][colnum];
		
		
		double[] lb_min = new double[selectedVarNames.length] ;
		double[] lb_max = new double[selectedVarNames.length] ;
		for ( int i = 0 ; i < selectedVarNames.length ; i ++) {
			lb_min[i] = Double.MAX_VALUE ;
			lb_max[i] = -Double.MAX_VALUE ;
		}
		int row, col;
		double lbv  ;
		for ( int i = 0 ; i < selectedVarNames.length ; i ++) {
			for ( int r=0; r < rownum; r++) {
				row = rowvars[r].getId();
				for (int c=0; c < colnum; c++) {
	        		col = colvars[c].getId();
	        		lbv = datamatrix[row][col][i] ;
	        		if ( lb_min[i] > lbv) lb_min[i] = lbv ;
	        		if ( lb_max[i] < lbv) lb_max[i] = lbv ;
	        	}
			}
		}
		
		// the font for the label
		Font msgFont = new Font("Dialog", Font.BOLD, 12);
		
		// get the colors for variable selection
		Color[] colors = Legend.getColorOrange(9) ;
		
		// the off-diagonal values used for the classification
		int dim = rownum * colnum - rownum ;
		// One slot per off-diagonal cell, for example 20 values for a 5 x 5 matrix. This assumes
		// each row id equals exactly one column id; otherwise count runs past dim or leaves zeros
		// at the end.
		double[] tempValues = new double[dim] ;
		int count = 0 ;
		for ( int r=0; r < rownum; r++) {
			row = rowvars[r].getId();
			for (int c=0; c < colnum; c++) {
        		col = colvars[c].getId();
        		if ( row == col) continue ;
        		tempValues[count ++] = datamatrix[row][col][0] ;
        	}
		}
		
		Color cellcolor = null ;
		// Nine classes, one for each of the nine orange colors above. Only the first layer of each
		// cell value (index 0) is classified.
		double[] classBreaks = ClassificationUtil.getBreaks(tempValues, 11111, 9) ;
		for ( int r=0; r < rownum; r++) {
			row = rowvars[r].getId();
			for (int c=0; c < colnum; c++) {
        		col = colvars[c].getId();
        		try {
        		if ( row != col) {
        			for ( int i = 0 ; i < classBreaks.length ; i ++) {
        				if ( datamatrix[row][col][0] < classBreaks[i]) {
        					cellcolor = colors[i] ; break ;
        				}
        			}
        		}
        		else cellcolor = Color.gray ;
        		// Cells are indexed by variable id, not by the loop positions r and c. Row ids
        		// must lie in 0..rownum-1 and column ids in 0..colnum-1.
        		cells[row][col] = new MatrixCellLight( this, datamatrix[row][col], cellcolor, col, row) ;
        		cells[row][col].setMaxvalue( lb_max) ;
        		} catch ( Exception ee) {
        			System.out.println( "row=" + row + "\t col=" + col + "\tvalue=" + datamatrix[row][col][0] + "\tlb_max=" + lb_max[0] +"\tr= " + r + "\tc= " + c + "\t") ;
        			ee.printStackTrace() ;
        		}
        		// Each cell listens to both its row and its column variable, so selecting either
        		// variable reaches it.
        		this.rowvars[r].addVariableSelectionListener(cells[row][col]);
        		this.colvars[c].addVariableSelectionListener(cells[row][col]);
        	}
		}
		
		// create the matrix panel
		groupedMatrix = new MatrixPanel(colVariables, rowVariables, selectedVarNames, cells, 0, showLabel, varyingCellSize, logTrans);
		
		setLayout(new BorderLayout()) ;
		
		int len = 10 ;
		// 10 pixels per row and per column, for example 300 x 300 for 30 regions.
		this.setPreferredSize(new Dimension(len*rownum, len*colnum)) ;
		
		
		JPanel panel = new JPanel( new GridLayout(1,1));
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.add(groupedMatrix);
		add(panel, BorderLayout.CENTER ) ;
		
		// Taken from the caller on every call, so the caller's flowMapControl must be set before
		// setData.
		re = callerMV.flowMapControl;

		// The combo box that lets user select from the different levels in the regionalization tree
		levelNames =  new String[level+1] ;
		// re.reg must hold at least level + 1 names; the list runs from index 0 to level.
		for ( int i = 0 ; i < level + 1 ; i ++) {
			levelNames[i] = re.reg[i] ;
		}
		levelOptions = new JComboBox( levelNames) ;
		
		// When the rebuild did not start from the level combo box, the earlier choice is kept if
		// it still exists in the new list; otherwise the first level is used.
		if ( !selfCalling) {
			
			if ( idx < level + 1) {
				// The saved choice is applied before the action listener is attached below, so
				// restoring it does not fire the listener and start another call to
				// re.updateOrderedIDs.
				levelOptions.setSelectedIndex(idx);
			}
			else {
				levelOptions.setSelectedIndex(0);
				idx = 0 ;
			}
		}
		else if ( idx < level + 1) {
			levelOptions.setSelectedIndex(idx);
		}
		// Reset so that the flag applies only to the rebuild immediately following a combo box
		// change.
		selfCalling = false ;
		
		levelOptions.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				idx = ((JComboBox)e.getSource()).getSelectedIndex();
				// Read by the next setData or updateData to tell that this change came from the
				// combo box.
				selfCalling = true;
				
				re.updateOrderedIDs(re.curMeasureIdx, true) ;
			}
		});
		
		// cerate the spatial constraint box
		spatialBox = new JCheckBox("Spatial constraint") ;
		// Starts selected; each change writes the flag into the controller and asks it to reorder
		// with the current measure.
		spatialBox.setSelected(true) ;
		spatialBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				re.withSpatialConstraint = ((JCheckBox)e.getSource()).isSelected();
				
				re.updateOrderedIDs(re.curMeasureIdx, true) ;
				
			}
		});
		
		varyingSizeBox = new JCheckBox("Varying size") ;
		varyingSizeBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
			
				boolean b = ((JCheckBox)e.getSource()).isSelected();
				groupedMatrix.setVaryingSize(b);
				groupedMatrix.repaint() ;
				
			}
		}) ;
		
		backButton = new JButton("Back") ;
		backButton.addActionListener( new ActionListener() { 
			public void actionPerformed(ActionEvent evt) {
				if ( selectionHistory.hasMoreObjects()  ) {
					// The popped event is sent to the other views, then applied here with
					// isNewSelection false so selectionChanged does not push it back into the
					// history.
					SelectionEvent se = (SelectionEvent) selectionHistory.popOut() ;
					fireSelectionChanged( se) ;
					isNewSelection = false ;
					selectionChanged(se) ;
					isNewSelection = true ;
					// The restored selection becomes the last event, so the next new selection
					// pushes it onto the history.
					lastSelectionEvent = se ;
				}
				else {
					JOptionPane.showMessageDialog( callerMV, "No more selection history") ;
				}
				
			}} ) ;
		
		panel = new JPanel() ;
		panel.add(this.levelLabel) ;
		panel.add(this.levelOptions) ;
		panel.add(this.spatialBox) ;
		panel.add(this.varyingSizeBox) ;
		panel.add(this.backButton) ;
		add( panel, BorderLayout.SOUTH) ;
		
		revalidate() ;
		repaint() ;
		
		// Entries in the history refer to the layout before this rebuild, so they are dropped.
		selectionHistory.clear() ;
		lastSelectionEvent = null ;
		
	}
	
	/**
	 * Update the ordered variables in this matrix when the level in the tree changes
	 * @param rowVariables
	 * @param colVariables
	 */
	public void updateData( GroupedVariables rowVariables, GroupedVariables colVariables) {
		
		// Reuses the cells, datamatrix, selectedVarNames, currentLevel and controls created by
		// setData, so setData must have run first. Cell colors and selection state carry over.
		removeAll(); 
		this.setBackground(new Color(150,255,255)) ;
		this.rowVariables = rowVariables ;
		this.colVariables = colVariables ;
		
		rowvars = new Variable[rowVariables.getNumberOfVariables()] ;
		rowVariables.getAllVariables(rowvars, 0);
		colvars = new Variable[colVariables.getNumberOfVariables()] ;
		colVariables.getAllVariables(colvars, 0) ;
		
		rownum = rowvars.length; 
		colnum = colvars.length;
		
		int row, col ;
		for ( int r=0; r < rownum; r++) {
			row = rowvars[r].getId();
			for (int c=0; c < colnum; c++) {
        		col = colvars[c].getId();
        		this.rowvars[r].addVariableSelectionListener(cells[row][col]);
        		this.colvars[c].addVariableSelectionListener(cells[row][col]);
        	}
		}

		// Read from the check box so the user's varying-size choice survives the rebuild.
		varyingCellSize = varyingSizeBox.isSelected() ;
		
		// create the matrix panel
		groupedMatrix = new MatrixPanel( colVariables, rowVariables, selectedVarNames, cells, 0, showLabel, varyingCellSize, logtransformation);
		
		setLayout(new BorderLayout()) ;
		
		int len = 10 ;
		this.setPreferredSize(new Dimension(len*rownum, len*colnum)) ;
		
		
		JPanel panel = new JPanel( new GridLayout(1,1));
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.add(groupedMatrix);
		add(panel, BorderLayout.CENTER ) ;
		
		re = callerMV.flowMapControl;

		// The combo box that lets user select from the different levels in the regionalization tree
		levelNames =  new String[currentLevel+1] ;
		for ( int i = 0 ; i < currentLevel + 1 ; i ++) {
			levelNames[i] = re.reg[i] ;
		}
		levelOptions = new JComboBox( levelNames) ;
		
		if ( !selfCalling) {
			
			if ( idx < currentLevel + 1) {
				levelOptions.setSelectedIndex(idx);
			}
			else {
				levelOptions.setSelectedIndex(0);
				idx = 0 ;
			}
		}
		else if ( idx < currentLevel + 1) {
			levelOptions.setSelectedIndex(idx);
		}
		selfCalling = false ;
		
		levelOptions.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				idx = ((JComboBox)e.getSource()).getSelectedIndex();
				selfCalling = true;
				
				re.updateOrderedIDs(re.curMeasureIdx, true) ;
			}
		});
		
		
		// Only the level combo box is new; the spatial, varying-size and back controls keep their
		// state and listeners from setData.
		panel = new JPanel() ;
		panel.add(this.levelLabel) ;
		panel.add(this.levelOptions) ;
		panel.add(this.spatialBox) ;
		panel.add(this.varyingSizeBox) ;
		panel.add(this.backButton) ;
		add( panel, BorderLayout.SOUTH) ;
		
		revalidate() ;
		repaint() ;
		
		selectionHistory.clear() ;
		lastSelectionEvent = null ;
		
	}
	
	
	
	
	
	
	/**
	 * A helper function to call when the ordering is changed because of change in level selection
	 * @param idx
	 */
	protected void updateOrdering( int idx) {
		re = callerMV.flowMapControl;
		int level = re.getFlowMap().getCurrentLevel() ;
		// Index 0 (the first order method) uses the grouped ordering. Any other index uses the
		// separate ordering stored for the flow map's current level.
		if (  idx == 0 ) {
			// The existing GroupedVariables objects are filled in place rather than replaced, so
			// the matrix panel built from them picks up the new order.
			this.rowVariables.setVariables(re.grouppedRowVars.getVariables()) ;
	        this.colVariables.setVariables(re.grouppedColVars.getVariables()) ;
		}
		else {
			this.rowVariables.setVariables(re.separateRowVars[level].getVariables()) ;
	        this.colVariables.setVariables(re.separateColVars[level].getVariables()) ;
		}
		
		groupedMatrix.updateOrdering() ;
		
	}
	
	
	/**
	 * Update the matrix visualization with the selection in the map view
	 */
	public void updateMatrix() {
		
		// Assumes the selection layer is a SymbolLine; any other layer type fails this cast.
		SymbolLine flowLayer = (SymbolLine) (Object) callerMV.map.getLayer( callerMV.map.getSelectionLayerID()) ;
		int[][] idPairs = flowLayer.getIDPair() ;
		if ( idPairs == null) return ;
		idxToShape.clear() ;
		for (int i = 0; i < idPairs.length ; i ++) {
			// Cell key = row id * colnum + col id. For example, with colnum 10, pair (3,7) gives
			// 37. Keys stay unique only while col ids are below colnum. For duplicate pairs, the
			// last shape index wins.
			idxToShape.put( idPairs[i][0] * colnum + idPairs[i][1], i) ;
		}
	
		
		// count the selected cells among the "selectable cells" that have a shape
		int count = 0 ;
		// Two passes: the first counts matches so the selection array can be sized exactly, the
		// second fills it. Selected cells without a shape are skipped. With no selectable cells
		// set, an empty selection is sent.
		for (int i = 0; selectableCells != null && i < selectableCells.length; i ++) {
			if ( cells[selectableCells[i][0]][selectableCells[i][1]].isSelected() && idxToShape.containsKey(selectableCells[i][0] * colnum + selectableCells[i][1]))
				count++ ;
		}
		// now put the data into the selection array
		int[] selection = new int[count] ;
		count =0 ;
		for (int i = 0; selectableCells != null && i < selectableCells.length; i ++) {
			if ( cells[selectableCells[i][0]][selectableCells[i][1]].isSelected() && idxToShape.containsKey(selectableCells[i][0] * colnum + selectableCells[i][1]))
				selection[count++] = idxToShape.get(selectableCells[i][0] * colnum + selectableCells[i][1]) ;
		}
		
		repaint() ;
		
		// The event is sent to the other views first; then the previous event goes onto the
		// history and the new one becomes the latest.
		fireSelectionChanged(new SelectionEvent(this, selection));
		if ( lastSelectionEvent != null) selectionHistory.pushIn(lastSelectionEvent) ;
	    lastSelectionEvent = new SelectionEvent(this, selection); 
		
	}
	
	
	/**
	 * Dynamically change the visualization colors based on the input from the user
	 */
	public void colorArrayChanged(ColorArrayEvent e) {
		
		// A null or empty color array leaves the current cell colors unchanged.
		if (e.getColors() == null || e.getColors().length == 0) return; 
		
		Color[] cs = e.getColors();
		
		// first reset everything to disabled color
		int height = cells.length ;
		// Assumes the matrix has at least one row.
		int width = cells[0].length ;
		for (int i = 0 ; i < cells.length ; i ++) {
			for (int k = 0 ; k < cells[0].length ; k++) {
				this.cells[i][k].setColor( ColorSetting.disabled) ;
			}
		}
		
		int row, col ;
		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID()) ;
		if ( o instanceof SymbolLine) {
			SymbolLine flowLayer = (SymbolLine) o ;
			
			// now assign the colors to the matrix cells
			for (int i = 0 ; i < cs.length ; i ++) {
				row = flowLayer.getIDPair()[i][0] ;
				col = flowLayer.getIDPair()[i][1] ;
				this.cells[row][col].setColor(cs[i]) ;
			}
		}
		
		else if ( o instanceof SymbolLineAndNodes) {
			SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) o ;
			
			// now assign the colors to the matrix cells
			for (int i = 0 ; i < cs.length ; i ++) {
				row = flowLayer.getIDPair()[i][0] ;
				col = flowLayer.getIDPair()[i][1] ;
				this.cells[row][col].setColor(cs[i]) ;
			}
		}
		repaint() ;
		
	}
	
	/**
	 * Set the cells that are selectable in the matrix
	 * 
	 * @param densecellsRowCol
	 * @param indexOffSet
	 */
	public void setSelectableCells( int[][] densecellsRowCol, int indexOffSet) {
		this.indexOffset = indexOffSet ;
		// Copied, so later changes to the caller's array do not affect the selectable cells.
		this.selectableCells = new int[densecellsRowCol.length][2] ;
		for ( int i = 0 ; i < selectableCells.length ; i ++) {
			selectableCells[i][0] = densecellsRowCol[i][0] ;
			selectableCells[i][1] = densecellsRowCol[i][1] ;
		}
	}
	/**
	 * Get the selectable cells
	 * @return
	 */
	private int[][] getSelectedCells() {
		return this.selectableCells ;
	}
	/**
	 * The registered selection listeners
	 */
	private transient Vector selectionListeners;
	/**
	 * Removes a selection listener
	 */
	synchronized public void removeSelectionListener(SelectionListener l) {
		if (selectionListeners == null || !selectionListeners.contains(l)) {
			return;
		}
		// Copy on write: a new Vector replaces the old one, so a dispatch already in progress
		// keeps iterating over its own unchanged snapshot.
		Vector v = (Vector) selectionListeners.clone();
		v.removeElement(l);
		selectionListeners = v;
	}

	/**
	 * Adds a selection listener
	 */
	synchronized public void addSelectionListener(SelectionListener l) {
		Vector v = (selectionListeners == null) ? new Vector(2)
				: (Vector) selectionListeners.clone();
		// A listener already registered is not added twice.
		if (!v.contains(l)) {
			v.addElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * Fires a selection event to all listeners registered in the
	 * selectionListeners - an instance of Vector
	 */

	protected void fireSelectionChanged(SelectionEvent e) {
		
		if (selectionListeners != null) {
			// The reference is read once; listeners added or removed during dispatch do not change
			// this loop.
			Vector listeners = selectionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SelectionListener) listeners.elementAt(i)).selectionChanged(e);
			}
		}
	}

	/**
	 * The registered indication listeners
	 */
	private transient Vector indicationListeners;
	/**
	 * Adds an indication listener
	 */
	synchronized public void addIndicationListener(IndicationListener l) {
		Vector v = (indicationListeners == null) ? new Vector(2)
				: (Vector) indicationListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			indicationListeners = v;
		}
	}

	/**
	 * Removes an indication listener
	 */
	synchronized public void removeIndicationListener(IndicationListener l) {
		if (indicationListeners == null || !indicationListeners.contains(l)) {
			return;
		}
		Vector v = (Vector) indicationListeners.clone();
		v.removeElement(l);
		indicationListeners = v;
	}

	/**
	 * Fires an indication event to all listeners registered in the
	 * indicationListeners - an instance of Vector
	 */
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
	 * Handles the event from othe classes in which the variables are selected in other views like map view. This triggers the changes in the matrix visualization
	 */
	public void selectionChanged(SelectionEvent e) {
		// The selection holds shape indices into the layer's ID pairs, not cell keys. For layer
		// types other than the two below, all cells only end up deselected.
		int[] sel = e.getSelection();
		// first reset the selection
		for ( int i = 0 ; i < cells.length ; i ++) {
			for ( int k = 0 ; k < cells[0].length ; k ++) {
				this.cells[i][k].setSelected( false) ;
			}
		}
		
		int row, col ;
		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID()) ;
		if ( o instanceof SymbolLine) {
			// get the ID paris
			SymbolLine flowLayer = (SymbolLine) (Object) callerMV.map.getLayer(callerMV.map.getSelectionLayerID()) ;
			
			// now assign the select to the matrix cells
			for ( int i = 0 ; i < sel.length ; i ++) {
				row = flowLayer.getIDPair()[sel[i]][0] ;
				col = flowLayer.getIDPair()[sel[i]][1] ;
				cells[row][col].setSelected(true);
			}
		}
		
		else if ( o instanceof SymbolLineAndNodes) {
			// get the ID paris
			SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) (Object) callerMV.map.getLayer( callerMV.map.getSelectionLayerID()) ;
			
			// now assign the select to the matrix cells
			for ( int i = 0 ; i < sel.length ; i ++) {
				row = flowLayer.getIDPair()[sel[i]][0] ;
				col = flowLayer.getIDPair()[sel[i]][1] ;
				cells[row][col].setSelected(true);
			}
		}
		
		repaint() ;
		// Now add the event into the histories
		if ( this.isNewSelection) {
			if ( lastSelectionEvent != null) selectionHistory.pushIn(lastSelectionEvent) ;
		    lastSelectionEvent = e;  
		}
		
		
	}
	
	/**
	 * Shows the indicated cells when they are indicated at other views
	 */
	public void indicationChanged( IndicationEvent e) {
		int ind = e.getIndication() ;
		// first reset the indication
		for ( int i = 0 ; i < cells.length ; i ++) {
			for ( int k = 0 ; k < cells[0].length ; k ++) {
				this.cells[i][k].setIndicated( false) ;
			}
		}
		// -1 means no indication: every cell is cleared and nothing is marked.
		if ( ind == -1) {
			repaint() ;
			return ;
		}
		
		int row, col ;
		Object o  = callerMV.map.getLayer( callerMV.map.getSelectionLayerID()) ;
		if ( o instanceof SymbolLine) {
			// get the ID paris
			SymbolLine flowLayer = (SymbolLine) (Object) callerMV.map.getLayer( callerMV.map.getSelectionLayerID()) ;
			
			// now assign the select to the matrix cells
			row = flowLayer.getIDPair()[ind][0] ;
			col = flowLayer.getIDPair()[ind][1] ;
			cells[row][col].setIndicated(true);
		}
	
		else if ( o instanceof SymbolLineAndNodes) {
			// get the ID paris
			SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) (Object) callerMV.map.getLayer( callerMV.map.getSelectionLayerID()) ;
			
			// now assign the select to the matrix cells
			row = flowLayer.getIDPair()[ind][0] ;
			col = flowLayer.getIDPair()[ind][1] ;
			cells[row][col].setIndicated(true);
		}
		
		repaint() ;
	}

	/*
	 * For testing
	 */
	public static void main( String[] args) {
		new MeasureSI_MODULARITY() ;
		new ExpectationSI_FLOW() ;
		TestNodeMeasuresMapping_MV callerMV = new TestNodeMeasuresMapping_MV() ;
		OrderedMeasureMatrix omm = callerMV.measureMatrix ; // the matrix of the loaded data
		javax.swing.JFrame f = new JFrame() ;
		f.setLayout(new BorderLayout()) ;
		f.add(omm, BorderLayout.CENTER) ;
		f.setBounds(0,0,500,500) ;
		f.setVisible(true) ;
	}
	
	/**
	 * Update the indication by using the vector idx in the map view
	 * @param indication
	 */
	public void updateIndication( int indication) {
		SymbolLine flowLayer = (SymbolLine) (Object) callerMV.map.getLayer( callerMV.map.getSelectionLayerID()) ;
		int[][] idPairs = flowLayer.getIDPair() ;
		if ( idPairs == null) return ;
		
		for ( int i = 0 ; i < cells.length ; i ++) {
			for ( int k = 0 ; k < cells[0].length ; k ++) {
				this.cells[i][k].setIndicated( false) ;
			}
		}
		
		// -1 clears the indication here and is passed on so the other views clear theirs too.
		if ( indication == -1) {
			repaint() ;
			this.fireIndicationChanged(new IndicationEvent(this, indication)) ;
			return ;
		}
		
		idxToShape.clear() ;
		for (int i = 0; i < idPairs.length ; i ++) {
			idxToShape.put( idPairs[i][0] * colnum + idPairs[i][1], i) ;
		}
		
		int row, col ;
		
		// Here the indication is a cell key (row * colnum + col), not a shape index as in
		// indicationChanged. It is turned back into a shape index before firing. For example, with
		// colnum 10, key 37 gives row 3 and col 7. A key with no shape in the layer only clears
		// the indication and fires nothing.
		if ( idxToShape.containsKey(indication)) {
			
			row = indication / colnum ;
			col = indication % colnum ;
			
			// now mark the indicated matrix cell
			cells[row][col].setIndicated(true);
			
			repaint() ;
			
			// then fire the indication change listener
			this.fireIndicationChanged(new IndicationEvent(this, idxToShape.get(indication))) ;
		}
		
	}
	
	
	
	
}
