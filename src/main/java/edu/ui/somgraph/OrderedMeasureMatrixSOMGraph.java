/*
 * Shows an ordered matrix of flow measures between row and column variables as a Swing panel of
 * cells, and keeps it in step with the flow map of the calling analysis window. setData builds the
 * cells from a three-dimensional data array and adds the level combo, checkboxes and Back button;
 * updateData and updateOrdering later change the variable order while reusing those cells.
 * Selections and indications are translated between cell (row, column) positions and shape indices
 * of the map's selection layer through that layer's id pairs. Map events mark cells, while
 * updateMatrix and updateIndication turn cell states into events for registered listeners. New
 * selections push the previous one onto a history stack that the Back button pops and replays.
 */
package edu.ui.somgraph;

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
 * Passed as the owning Matrix to every MatrixCellLight it creates, and listens to the map for
 * selection, indication and colour-array events.
 */
public class OrderedMeasureMatrixSOMGraph extends JPanel implements Matrix, SelectionListener, IndicationListener, ColorArrayListener{

	private javax.swing.JComboBox orderOptions;
	private String[] orderMethods = {"Optimal", "Seperate"};
	private MatrixPanel groupedMatrix;
	private MatrixCellLight[][] cells; //all cells
	private boolean showLabel = false;
	private int rownum, colnum;
	private JLabel levelLabel = new JLabel("High level region number:");
	public javax.swing.JComboBox levelOptions;
	private String[] levelNames;
	private int currentLevel;
	private boolean selfCalling=false;		// flag for whether fire actionlistener of levelOptions
	/**
	 * Index last chosen in levelOptions, kept across rebuilds so setData can restore it onto the
	 * new combo.
	 */
	private int idx;
	private JCheckBox spatialBox;
	private JCheckBox varyingSizeBox;
	private JButton backButton;
	/**
	 * Holds earlier SelectionEvents; lastSelectionEvent is the current one and is pushed here only
	 * when a newer selection replaces it.
	 */
	private Stack selectionHistory = new Stack();
	private SelectionEvent lastSelectionEvent;
	private boolean isNewSelection = true;
	private DecimalFormat df = new DecimalFormat("0.##");

	private Variable[] rowvars;
	private Variable[] colvars;
	GroupedVariables rowVariables, colVariables;			// first class nodes
	private String [] selectedVarNames;
	private double[][][] datamatrix;
	private boolean varyingCellSize;
	private boolean logtransformation;
	/**
	 * Each entry is a {row id, column id} pair; stays null until setSelectableCells runs, and
	 * updateMatrix then finds no selectable cells.
	 */
	private  int[][] selectableCells = null;  //	all rowColumn ids used by cells in the matrix.

	private int indexOffset = 0;
	private TestInteractionAnalysis_SOMGraph callerMV;
	private RegionExplorer_MV_SOMGraph regionExplorer;
	private HashMap<Integer, Integer> idxToShape = new HashMap<Integer, Integer>(); // index of row * colnum + column ==> shape index

	/**
	 * Listener support for selection
	 */
	private transient Vector	selectionListeners;

	/**
	 * Listener support for indication
	 */
	private transient Vector	indicationListeners;

	public OrderedMeasureMatrixSOMGraph(TestInteractionAnalysis_SOMGraph caller){
		callerMV = caller;
	}
	
	/**
	 * Must run before updateData, updateMatrix and the event handlers, because it creates the
	 * cells and the control widgets they use. datamatrix is indexed [row id][column id][measure],
	 * and every cell's measure axis is expected to have selectedVarNames.length entries.
	 */
	public void setData(GroupedVariables rowVariables,
            GroupedVariables colVariables, String[] selectedVarNames,
            double[][][] datamatrix,
            boolean varyingCellSize, boolean logtransformation,  int currentlevel){
			// Clearing first lets repeated calls replace the previous matrix and control bar
			// instead of stacking new components on top.
			this.removeAll();

			// build UI components.
			this.setBackground(new Color(150, 255, 255));

			this.rowVariables = rowVariables;
			this.colVariables = colVariables;
			this.selectedVarNames = selectedVarNames;
			this.datamatrix = datamatrix;
			this.varyingCellSize = varyingCellSize;
			this.logtransformation = logtransformation;

			//get all variables from current group structure.
			this.currentLevel = currentlevel;
			// getAllVariables fills the array from offset 0 in the group structure's order, which
			// is the order the matrix shows.
			rowvars = new Variable[this.rowVariables.getNumberOfVariables()];
			this.rowVariables.getAllVariables(rowvars, 0);
			colvars = new Variable[this.colVariables.getNumberOfVariables()];
			this.colVariables.getAllVariables(colvars,0);
			rownum = rowvars.length;
			colnum = colvars.length;

			ObjectCheckBox[] checkboxes = new ObjectCheckBox[rownum + colnum];
			cells = new MatrixCellLight[rownum][colnum];

			// Per-measure range of absolute values over every row/column pair, diagonal included;
			// for a measure with values -4, 1 and 3 this gives min 1 and max 4.
			double[] lb_min = new double[selectedVarNames.length]; // lowerbound min
			double[] lb_max = new double[selectedVarNames.length]; // lowerbound max
			for (int i = 0; i < selectedVarNames.length; i++){
				lb_min[i]= Double.MAX_VALUE;
				lb_max[i]= Double.MIN_VALUE;
			}
			for (int i = 0; i < selectedVarNames.length; i++){
				for(int r=0; r<rownum; r++){
					int row = rowvars[r].getId();
					for(int c=0; c<colnum; c++){
						int col = colvars[c].getId();
						// Absolute value makes negative measures count by magnitude, so -4 sets a
						// larger maximum than 3.
						double lbv = Math.abs(datamatrix[row][col][i]);
						if (lb_min[i] > lbv) lb_min[i] = lbv;
						if (lb_max[i] < lbv) lb_max[i] = lbv;
					}
				}
			}
			Font defaultFont = new Font("Dialog", Font.BOLD, 12);

			Color[] colors = Legend.getColorOrange(9);

			// off-diagonal values of the first measure
			double[] tempValues = new double[rownum * colnum - rownum];
			int count = 0;
			for(int r=0; r<rownum; r++){
				int row = rowvars[r].getId();
				for(int c=0; c<colnum; c++){
					int col = colvars[c].getId();
					if (row != col){
						tempValues[count] = datamatrix[row][col][0];
						count++;
					}
				}
			}

			Color cellcolor = null;
			// Cells are indexed by variable id, not by position in the ordering, so a reorder
			// needs no new cells; ids must lie in 0..rownum-1 and 0..colnum-1. Diagonal cells,
			// where a variable meets itself, are drawn gray.
			for(int r=0; r<rownum; r++){
				int row = rowvars[r].getId();
				for(int c=0; c<colnum; c++){
					int col = colvars[c].getId();
					try{
						if (row == col)
							cellcolor = Color.gray;
						else cellcolor = Color.blue;
						cells[row][col] = new MatrixCellLight(this, datamatrix[row][col], cellcolor, col, row);
						// The same lb_max array instance is given to every cell, so all cells
						// share one per-measure maximum.
						cells[row][col].setMaxvalue(lb_max);
					} catch(Exception ex){
						System.out.println("row="+row+"\t col="+col+"\tvalue="+datamatrix[row][col][0]+"\tlb_max="+lb_max[0]+"\tr= "+ r+"\tc= "+ c+"\t");
						ex.printStackTrace();
					}
					// Registering the cell with both its row and its column variable lets a
					// selection on either variable reach it.
					rowvars[r].addVariableSelectionListener(
							cells[row][col]);
					colvars[c].addVariableSelectionListener(
							cells[row][col]);
				}
			}

			groupedMatrix = new MatrixPanel(colVariables, rowVariables,
					this.selectedVarNames, cells, 0, showLabel,
					varyingCellSize, logtransformation); // default showY label is false
			this.setLayout(new BorderLayout());
			// Ten pixels per variable: 30 row variables and 20 column variables give a preferred
			// size of 300 wide by 200 high.
			this.setPreferredSize(new Dimension(10*rownum,10*colnum));

			JPanel panel = new JPanel(new GridLayout(1, 1));
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.add(groupedMatrix);

			this.add(panel, "Center");

			regionExplorer = callerMV.flowMapControl;
			// One name per level from 0 through currentlevel, taken from the region explorer, so
			// currentlevel 2 yields three entries.
			levelNames = new String[currentlevel+1];
			for(int i=0; i<currentlevel+1; i++){
				levelNames[i] = 	regionExplorer.reg[i];
			}
			levelOptions = new javax.swing.JComboBox(levelNames);
			// The stored index is applied before the action listener is attached, so restoring it
			// does not trigger another reordering. If the new list is too short for idx, both fall
			// back to the first level.
			if (!selfCalling){
				  if (idx < currentlevel+1)
					  levelOptions.setSelectedIndex(idx);
				  else {
					  levelOptions.setSelectedIndex(0);
					  idx = 0;
				  }
			}
			selfCalling = false;

			// Records the chosen level and raises selfCalling before asking the region explorer to
			// recompute the ordering for its current measure.
			levelOptions.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					idx = ((JComboBox)e.getSource()).getSelectedIndex();
					selfCalling = true;
					regionExplorer.updateOrderedIDs(regionExplorer.curMeasureIdx, true);
				}
			});

			spatialBox = new JCheckBox("Spatial constraint");
			spatialBox.setSelected(false);
			spatialBox.setVisible(false);	// seem to be used as hierarchical spatial constraint...
			// Toggles the region explorer's spatial-constraint flag and recomputes the ordering;
			// the box itself is hidden.
			spatialBox.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					regionExplorer.withSpatialConstraint = ((JCheckBox)e.getSource()).isSelected();
					regionExplorer.updateOrderedIDs(regionExplorer.curMeasureIdx, true);
				}
			});

			varyingSizeBox = new JCheckBox("Varying size");

			// Only the existing matrix panel is switched and redrawn; no data or ordering is
			// rebuilt.
			varyingSizeBox.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					boolean b = ((JCheckBox)e.getSource()).isSelected();
					groupedMatrix.setVaryingSize(b);
					groupedMatrix.repaint();
					}
			});
			
			backButton = new JButton("Back");
			backButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// An empty history shows a message instead of restoring anything.
					if (selectionHistory.hasMoreObjects()){
						SelectionEvent se = (SelectionEvent)selectionHistory.popOut();
						// Listeners receive the restored selection first; the local cells are
						// updated after.
						fireSelectionChanged(se);

						// The restored selection is applied with isNewSelection off so it is not
						// pushed back onto the history. It becomes the last event, so the next
						// selection pushes it.
						isNewSelection = false;
						selectionChanged(se);
						isNewSelection = true;
						lastSelectionEvent = se;

					}
					else
						JOptionPane.showMessageDialog(callerMV, "No more selection history");
				}
			});

			panel = new JPanel();
			panel.add(levelLabel);
			panel.add(levelOptions);
			panel.add(spatialBox);
			panel.add(varyingSizeBox);
			panel.add(backButton);

			this.add(panel, "South");

			revalidate();
			repaint();

			// The history is reset with each rebuild, so Back cannot restore selections made
			// before it.
			selectionHistory.clear();
			lastSelectionEvent = null;
	}

	/**
	 * Changes only the row and column variable groups; cells, measure names, the log setting and
	 * the control widgets all come from the last setData call.
	 */
	public void updateData(GroupedVariables rowVariables,
            GroupedVariables colVariables){

			this.removeAll();

			// build UI components.
			this.setBackground(new Color(150, 255, 255));

			this.rowVariables = rowVariables;
			this.colVariables = colVariables;
			rowvars = new Variable[this.rowVariables.getNumberOfVariables()];
			this.rowVariables.getAllVariables(rowvars, 0);
			colvars = new Variable[this.colVariables.getNumberOfVariables()];
			this.colVariables.getAllVariables(colvars,0);
			rownum = rowvars.length;
			colnum = colvars.length;

			for(int r=0; r<rownum; r++){
				int row = rowvars[r].getId();
				for(int c=0; c<colnum; c++){
					int col = colvars[c].getId();
					// The new variable objects need the existing cells registered as listeners;
					// without this, variable selections would not reach the cells.
					rowvars[r].addVariableSelectionListener(
							cells[row][col]);
					colvars[c].addVariableSelectionListener(
							cells[row][col]);
				}
			}
			// Reading the checkbox keeps the user's varying-size choice across the rebuild.
			varyingCellSize = varyingSizeBox.isSelected();
			groupedMatrix = new MatrixPanel(colVariables, rowVariables,
					this.selectedVarNames, cells, 0, showLabel,
				varyingCellSize, logtransformation); // default showY label is false
			this.setLayout(new BorderLayout());
			this.setPreferredSize(new Dimension(10*rownum,10*colnum));
			JPanel panel = new JPanel(new GridLayout(1, 1));
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.add(groupedMatrix);

			this.add(panel, "Center");

			// The combo box is reused rather than recreated, so its selection and listener stay in
			// place.
			selfCalling = false;

			panel = new JPanel();
			panel.add(levelLabel);
			panel.add(levelOptions);
			panel.add(spatialBox);
			panel.add(varyingSizeBox);
			panel.add(backButton);

			this.add(panel, "South");

			revalidate();
			repaint();

			selectionHistory.clear();
			lastSelectionEvent = null;
	}

	/**
	 * An idx of 0 takes the grouped row and column orderings from the region explorer; any other
	 * value takes the separate orderings for the flow map's current level. The variables are
	 * written into the existing groups, and the matrix panel then redraws in the new order.
	 */
	protected void updateOrdering(int idx){
		regionExplorer = callerMV.flowMapControl;
		int level = regionExplorer.getFlowMap().getCurrentLevel();
		if (idx == 0) {
			this.rowVariables.setVariables(regionExplorer.grouppedRowVars.getVariables());
        this.colVariables.setVariables(regionExplorer.grouppedColVars.getVariables());
		}
		else {
			this.rowVariables.setVariables(regionExplorer.separateRowVars[level].getVariables());
        this.colVariables.setVariables(regionExplorer.separateColVars[level].getVariables());

		}
		this.groupedMatrix.updateOrdering();
	}

  /**
   * Notifies any registered listeners of a change in selection.
   */
  public void updateMatrix(){

	  // Here the selection layer is cast directly to SymbolLine.
	  SymbolLine flowLayer = (SymbolLine) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
	  int [][]idPairs = flowLayer.getIDPair();
	  if (idPairs == null) return;	// no selection
	      idxToShape.clear();
    // Keys encode a cell as row * colnum + column: with colnum 5, the pair (2, 3) becomes 13 and
    // maps to its shape index i. If a pair appears twice, the later index wins.
    for (int i=0; i< idPairs.length; i++){
  	  idxToShape.put(idPairs[i][0]*colnum + idPairs[i][1], i);
    }
    // Two passes over the selectable cells: the first counts selected cells that have a shape so
    // the array can be sized, and the second fills it with their shape indices.
    int count=0;
    for(int i =0; selectableCells != null && i<selectableCells.length; i ++){
        if (cells[selectableCells[i][0]][selectableCells[i][1]].isSelected() &&
      	  idxToShape.containsKey(selectableCells[i][0]*colnum + selectableCells[i][1]) )
      	  count++;
    }
    int[] selection = new int[count];
    count = 0;
    for(int i =0; selectableCells != null && i<selectableCells.length; i ++){
        if (cells[selectableCells[i][0]][selectableCells[i][1]].isSelected() &&
      	  idxToShape.containsKey(selectableCells[i][0]*colnum + selectableCells[i][1]) ){
      	  selection[count] = idxToShape.get(selectableCells[i][0]*colnum + selectableCells[i][1]);
      		count++;
      	  }
    }

    repaint();
    // Listeners receive shape indices, not cell positions. The previous selection is then pushed
    // to the history and a new event with the same selection becomes the current one.
    fireSelectionChanged(new SelectionEvent(OrderedMeasureMatrixSOMGraph.this, selection));
    if (lastSelectionEvent != null){
  		this.selectionHistory.pushIn(lastSelectionEvent);
  	}
  	lastSelectionEvent = new SelectionEvent(OrderedMeasureMatrixSOMGraph.this, selection);
  }

  /**
   *  Handle colour array event.
   */
  public void colorArrayChanged(ColorArrayEvent e){
     // A null or empty colour array leaves the cells as they are.
     if (e.getColors()==null||(e.getColors()).length == 0) return;
	  	Color[] cs = e.getColors();

		int height = cells.length;
		int width = cells[0].length;

		// Every cell is first set to the disabled colour, so only cells that match an id pair of
		// the selection layer get a real colour.
		for(int i=0; i< cells.length; i++)
				for (int k=0; k<cells[0].length; k++){
					cells[i][k].setColor(ColorSetting.disabled);
				}

		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
		if(o instanceof SymbolLine){
			SymbolLine flowLayer = (SymbolLine) o;
	    // cs[i] colours the cell of the layer's i-th id pair, so the colour array is expected to
	    // follow the layer's shape order.
	    for (int i=0; i<cs.length; i++){
	  	  int row = flowLayer.getIDPair()[i][0];
	  	  int col = flowLayer.getIDPair()[i][1];
	  	  cells[row][col].setColor(cs[i]);
		}
		}else if(o instanceof SymbolLineAndNodes){
			SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) o;
	    for (int i=0; i<cs.length; i++){
	  	  int row = flowLayer.getIDPair()[i][0];
	  	  int col = flowLayer.getIDPair()[i][1];
	  	  cells[row][col].setColor(cs[i]);
		}
		}


		repaint();
  }

	/**
	 * Copies each row/column pair into a fresh array, so later edits to the caller's array do not
	 * change which cells can be selected.
	 */
	public void setSelectableCells(int[][] densecellsRowCol, int indexOffSet){
		//indexOffSet records the index offset between the layer id pair array to the reorder var array.
		indexOffset = indexOffSet;
		selectableCells = new int[densecellsRowCol.length][2];
		for (int i=0; i < selectableCells.length; i++){
			selectableCells[i][0] = densecellsRowCol[i][0];
			selectableCells[i][1] = densecellsRowCol[i][1];
		}
	}

	private int[][] getSelectedCells(){
		return selectableCells;

	}
  /**
   * Removes a listener.
   */
  public synchronized void removeSelectionListener(
      SelectionListener l) {
        // Removal is copy-on-write: a clone without the listener replaces the vector, so a
        // notification already running keeps its own snapshot.
        if (selectionListeners == null ||
            !selectionListeners.contains(l)) {
            return;
        }
        Vector v = (Vector) selectionListeners.clone();
        v.removeElement(l);
        selectionListeners = v;
    }

  /**
   * Add a listener.
   */
  public synchronized void addSelectionListener(
      SelectionListener l) {
        // Adds on a clone, and only when the listener is not already present, so each listener is
        // notified once.
        Vector v = selectionListeners == null ?
                        new Vector(2) : (Vector) selectionListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            selectionListeners = v;
        }
    }

  /**
   * Notify all listeners that a selection event has occurred.
   */
  protected void fireSelectionChanged(SelectionEvent e) {
    /* if current set of listeners is non-null,
     * invoke their selectionChanged methods
     */
    if (selectionListeners != null) {
        // Iterates the current vector reference; add and remove swap in new vectors instead of
        // changing this one.
        Vector listeners = selectionListeners;
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            ((SelectionListener)listeners.elementAt(i)).
                selectionChanged(e);
        }
    }

  }


  /**
   * Register a listener for IndicationEvents
   *
   * @param l    a listener for IndicationEvents
   */
  public synchronized void addIndicationListener(IndicationListener l) {
    Vector v = indicationListeners == null ? new Vector(2)
            : (Vector) indicationListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      indicationListeners = v;
    }
  }


  /**
   * Remove an indication listener
   *
   * @param l     a listener for IndicationEvents
   */
  public synchronized void removeIndicationListener(IndicationListener l) {
    if (indicationListeners != null
            && indicationListeners.contains(l)) {
      Vector v = (Vector) indicationListeners.clone();
      v.removeElement(l);
      indicationListeners = v;
    }
  }


  /**
   * Notify all listeners that an indication event has occurred.
   *
   * @param e    the event which has occurred.
   */
  protected void fireIndicationChanged(IndicationEvent e) {
    if (indicationListeners != null) {
      Vector listeners = indicationListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((IndicationListener) listeners.elementAt(i))
                .indicationChanged(e);
      }
    }
  }

  /**
   * Handle selection change event from the map
   */

  public void selectionChanged(SelectionEvent e) {
	//sometimes there is no selection.
	int[] sel = e.getSelection();

	// All cells are cleared first, so the event replaces the previous selection instead of adding
	// to it.
	for(int i=0; i< cells.length; i++)
			for (int k=0; k<cells[0].length; k++){
				cells[i][k].setSelected(false);
			}

    Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
    if(o instanceof SymbolLine){
    	SymbolLine flowLayer = (SymbolLine) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
      // Selection values are shape indices in the layer; each is looked up through the id pairs to
      // find its cell.
      for (int i=0; i<sel.length; i++){
    	  int row = flowLayer.getIDPair()[sel[i]][0];
    	  int col = flowLayer.getIDPair()[sel[i]][1];

    	  cells[row][col].setSelected(true);
    }
    }else if(o instanceof SymbolLineAndNodes){
    	SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());

      for (int i=0; i<sel.length; i++){
    	  int row = flowLayer.getIDPair()[sel[i]][0];
    	  int col = flowLayer.getIDPair()[sel[i]][1];

    	  cells[row][col].setSelected(true);
    }
    }


    repaint();

    //record last selection to a stack
    if(isNewSelection){
  		if (lastSelectionEvent != null){
  			selectionHistory.pushIn(lastSelectionEvent);
  	}
  	lastSelectionEvent = e;
  	}
  }

  /** Handle indication change event from the map
   */
  public void indicationChanged(IndicationEvent e) {
    int ind = e.getIndication();

    for(int i=0; i< cells.length; i++)
				for (int k=0; k<cells[0].length; k++){
					cells[i][k].setIndicated(false);
				}
    // -1 means nothing is indicated: the cleared cells are redrawn and no layer lookup happens.
    if (ind == -1) {
      repaint();
    	return;
    }

    Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
    if(o instanceof SymbolLine){
    	SymbolLine flowLayer = (SymbolLine) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
    	// The indication is a shape index; its id pair gives the cell to highlight.
    	int row = flowLayer.getIDPair()[ind][0];
    	int col = flowLayer.getIDPair()[ind][1];
    	cells[row][col].setIndicated(true);
    }else if(o instanceof SymbolLineAndNodes){
    	SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());

    	int row = flowLayer.getIDPair()[ind][0];
	    int col = flowLayer.getIDPair()[ind][1];
    	cells[row][col].setIndicated(true);
	}

    repaint();
  }
  /**
   * Shows the matrix of the data loaded through the program's dialog.
   */
  public static void main(String[] args){
	  MeasureSI_MODULARITY measure = new MeasureSI_MODULARITY();
		ExpectationSI_FLOW si = new ExpectationSI_FLOW();
		TestInteractionAnalysis_SOMGraph callerMV = new TestInteractionAnalysis_SOMGraph();
	  // Uses the matrix held by the new analysis window and shows it alone in a 500 by 500 frame.
	  OrderedMeasureMatrixSOMGraph omm = callerMV.measureMatrix; // the matrix of the loaded data
	  JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		frame.add(omm, "Center");
		frame.setBounds(0,0,500,500);
		frame.setVisible(true);
  }

/**
 Process an indication given as row * colnum + column.
 */
	public void updateIndication(int indication) {
		SymbolLine flowLayer = (SymbolLine) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());;
		int [][]idPairs = (int [][]) flowLayer.getIDPair();
		// A layer without id pairs has nothing to match, so the cells and listeners are left
		// unchanged.
		if (idPairs == null) return;	// no selection
		for(int i=0; i< cells.length; i++)
				for (int k=0; k<cells[0].length; k++){ 
					cells[i][k].setIndicated(false);
				}
		// -1 clears the highlight and is passed to listeners unchanged.
		if (indication == -1) {
			repaint();
			fireIndicationChanged(new IndicationEvent(this, indication));
			return;
		}		
			  // The key map is rebuilt from the layer's id pairs on each call, using the same row
			  // * colnum + column keys as updateMatrix.
			  idxToShape.clear();
				for (int i=0; i< idPairs.length; i++){
			  	  idxToShape.put(idPairs[i][0]*colnum + idPairs[i][1], i);
				}
				if(idxToShape.containsKey(indication)){
					// Decoding reverses the key: with colnum 5, indication 13 gives row 2 and
					// column 3. Keys with no shape in the layer highlight nothing and fire
					// nothing.
					int row = indication / colnum;
					int col = indication % colnum;
					cells[row][col].setIndicated(true);
					
					repaint();
					// idxToShape.get(indication) gets the shape index of the indication
					fireIndicationChanged(new IndicationEvent(this, idxToShape.get(indication)));
				}
	}
}
