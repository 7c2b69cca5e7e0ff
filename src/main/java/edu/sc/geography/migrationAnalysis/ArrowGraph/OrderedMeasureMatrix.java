/*
 * Draws a row-by-column matrix of cells for flow data, colors each off-diagonal cell by classing
 * the first measure into nine orange classes, and keeps that matrix in step with a flow layer on
 * the caller's map. A cell is linked to a map shape through the layer's ID pair table, where shape
 * i joins row pair[i][0] to column pair[i][1]. Selections and indications from the map become cell
 * flags, and cell selections become shape indices fired to listeners. setData builds the cells and
 * the control bar and must run before updateData, which only rewires the same cells to a reordered
 * variable set. Each selection shown is pushed onto a history stack that the Back button replays.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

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
import java.util.Arrays;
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

public class OrderedMeasureMatrix  extends javax.swing.JPanel implements Matrix, SelectionListener, IndicationListener, ColorArrayListener
{

	private JComboBox orderOptions;
	private String[] orderMethods = {"Optimal", "Seperate"};
    private MatrixPanel groupedMatrix;
    /**
     * Cells are addressed by variable id, not by position in the current ordering, so a reorder
     * through updateData keeps every cell and only changes where it is drawn.
     */
    private MatrixCellLight[][] cells;

    
	private boolean showLabel=false;
	/**
	 * Counts of the row and column variables; colnum is also the multiplier in the cell keys
	 * row*colnum+col used by updateMatrix and updateIndication.
	 */
	private int rownum, colnum;
	
	private JLabel levelLabel = new JLabel("High level region number:");
	public JComboBox levelOptions;
	private String[] levelNames; 
	private int currentLevel;
	private boolean selfCalling=false;
	/**
	 * Level index kept across rebuilds of the control bar; a rebuild falls back to 0 when it is
	 * not below the number of levels offered.
	 */
	private int idx;
	private JCheckBox spatialBox, varyingSizeBox;
	private JButton backButton;
    /**
     * Earlier SelectionEvents, most recent on top, for the Back button; emptied at the end of
     * setData and updateData.
     */
    private Stack selectionHistory = new Stack();
    /**
     * The selection currently shown; it goes onto the history only when a newer selection replaces
     * it.
     */
    private SelectionEvent lastSelectionEvent;
    /**
     * False only while Back replays an event, so selectionChanged does not push the replayed
     * selection onto the history again.
     */
    private boolean isNewSelection=true;
    private DecimalFormat df = new DecimalFormat("0.##");
    private Variable[] rowvars, colvars;
    GroupedVariables rowVariables, colVariables;
    
    private String[] selectedVarNames;
    private double[][][] datamatrix;
	private boolean varyingCellSize;
	private boolean logtransformation;
    
	/**
	 * Row id and column id pairs that updateMatrix may report; while null, updateMatrix fires an
	 * empty selection.
	 */
	private int[][] selectableCells=null;
	
	private int indexOffset=0;
	
	/**
	 * Supplies the map, whose selection layer holds the ID pairs, and the flow map control read on
	 * every rebuild.
	 */
	private TestArrowGraph_MV callerMV;
	
	private ArrowGraphExplorer_MV re;
	

	
	public OrderedMeasureMatrix(TestArrowGraph_MV caller){
		super();
		callerMV=caller;
        
		
	}
	
	
	/**
	 * Rebuilds the whole panel: per-measure maxima, cell colors, the MatrixPanel and the control
	 * bar. datamatrix is indexed [row id][column id][measure], and the same ids index cells, so
	 * each id must be below the matching variable count.
	 */
	public void setData(GroupedVariables rowVariables, GroupedVariables colVariables, String[] selectedVarNames, double[][][] datamatrix, boolean varyingCellSize, boolean logtransformation, int currentlevel){
		this.removeAll();
		setBackground (new Color (150,255, 255));
		
		this.rowVariables=rowVariables;
		this.colVariables=colVariables;
		this.selectedVarNames=selectedVarNames;
		this.datamatrix=datamatrix;
		this.varyingCellSize=varyingCellSize;
		this.logtransformation=logtransformation;
		this.currentLevel=currentlevel;
		

		rowvars = new Variable[rowVariables.getNumberOfVariables()];
		rowVariables.getAllVariables(rowvars, 0);
    	
        colvars = new Variable[colVariables.getNumberOfVariables()];
        colVariables.getAllVariables(colvars, 0);
        
        rownum = rowvars.length;
        colnum = colvars.length;

        
        
        ObjectCheckBox[] checkboxes = new ObjectCheckBox[rownum+colnum];
        
        
        cells = new MatrixCellLight[rownum][colnum];
  	  
        double[] lb_min_a = new double[selectedVarNames.length];//one range per selected variable
        double[] lb_max_a = new double[selectedVarNames.length];
        for(int i=0;i<selectedVarNames.length;i++){
      	  lb_min_a[i]=Double.MAX_VALUE;
      	  lb_max_a[i]=-Double.MAX_VALUE;
        }
        // Each measure keeps its own range, scanned only over the variables being shown; lb_max_a
        // is then handed to every cell through setMaxvalue.
        for(int i=0;i<selectedVarNames.length;i++){
	        for (int r=0; r<rownum; r++){
	        	int row = rowvars[r].getId();
	        	for(int c=0; c<colnum; c++){
	        		
	        		int col = colvars[c].getId();
	  	        	
	  	        	double lbv=datamatrix[row][col][i];
	  	        	if (lb_min_a[i]>lbv)
	  	        		lb_min_a[i]=lbv;
	  	        	if (lb_max_a[i]<lbv)
	  	        		lb_max_a[i]=lbv;
	        	}
	        }     	
        }
        
        
        Color cellcolor;
  	   
        Font font1 = new Font("Dialog", Font.BOLD, 12);
        Color[] colors = Legend.getColorOrange(9);
        // Sized for every cell and trimmed to the off-diagonal count. Only diagonal (row==col)
        // cells are left out of the classification.
        double[] tempValues = new double[rownum*colnum];
		int count=0;
		for (int r=0; r<rownum; r++){
        	int row = rowvars[r].getId();
        	for(int c=0; c<colnum; c++){
        		int col = colvars[c].getId();
        		
        		if (row!=col){
        			tempValues[count]=datamatrix[row][col][0];
        			count++;
        		}
	        }
        }
        cellcolor=null;
		double[] classBreaks = ClassificationUtil.getBreaks(Arrays.copyOf(tempValues, count), 11111, 9);
		for (int r=0; r<rownum; r++){
        	int row = rowvars[r].getId();
        	for(int c=0; c<colnum; c++){
        		
        		int col = colvars[c].getId();
	        	
        		// A failure while building one cell is printed with its ids, positions and value
        		// rather than stopping the build.
        		try{
		        	if (row!=col){
		        		// A cell takes the color of the first break its measure-0 value falls
		        		// below; with breaks 2, 5, 9 a value of 4 passes 2 and stops at 5, giving
		        		// colors[1].
		        		for(int i=0; i<classBreaks.length; i++){
		        			if (datamatrix[row][col][0]<classBreaks[i]){
		        				cellcolor=colors[i];
		        				break;
		        			}
		        		}
			    	}else
			    		cellcolor= Color.gray;
	               
	               cells[row][col]=new MatrixCellLight(this, datamatrix[row][col], cellcolor, col, row);
	               cells[row][col].setMaxvalue(lb_max_a);
	               
	        	}catch(Exception ee){
	        		System.out.println("row="+row+"\t col="+col+"\tvalue="+datamatrix[row][col][0]+"\tlb_max="+lb_max_a[0]+"\tr= "+r+"\tc= "+c+"\t");
	        		ee.printStackTrace();
	        	}
	        	// Registers the cell as a listener on both its row and its column variable.
	        	rowvars[r].addVariableSelectionListener(cells[row][col]);
	            colvars[c].addVariableSelectionListener(cells[row][col]);
	        }
       }
        
        // The panel reads its order from the grouped variable objects, which updateOrdering later
        // changes in place.
        groupedMatrix = new MatrixPanel(colVariables,rowVariables,selectedVarNames, cells,0,showLabel,varyingCellSize, logtransformation); 
       
        setLayout(new BorderLayout());

        // Preferred size grows by ten pixels per row variable and per column variable.
        setPreferredSize(new Dimension(10*rownum,10*colnum));
        
        JPanel panel = new JPanel(new GridLayout(1,1));
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(groupedMatrix);
        this.add(panel,BorderLayout.CENTER);

        
        // The level names come from the flow map control, whose reg array must hold at least
        // currentLevel+1 entries.
        re = callerMV.flowMapControl;
        
        levelNames = new String[currentLevel+1];
        for (int i=0; i<currentLevel+1; i++){
        	levelNames[i]=re.reg[i];
        }
        // The selection is set before the listener is attached, so restoring idx here does not
        // itself call updateOrderedIDs.
        levelOptions = new JComboBox(levelNames);
        
        if (!selfCalling){
        	if (idx<(currentLevel+1))
        		levelOptions.setSelectedIndex(idx);
        	else{
        		levelOptions.setSelectedIndex(0);
        		idx=0;
        	}
        } else if (idx<(currentLevel+1))
        	levelOptions.setSelectedIndex(idx);
        // selfCalling is set by the level listener just before re.updateOrderedIDs, and for the
        // one rebuild that follows the chosen index is shown without the fallback to 0.
        selfCalling=false;
        
        // Choosing a level stores its index and sets selfCalling before asking the flow map
        // control to recompute the ordering for its current measure.
        levelOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OrderedMeasureMatrix.this.idx=((JComboBox) e.getSource()).getSelectedIndex();
                selfCalling=true;
                
            	re.updateOrderedIDs(re.curMeasureIdx,true);
            }
        });
        
        spatialBox = new JCheckBox("Spatial constraint");
        spatialBox.setSelected(true);
        // Toggling the constraint changes a flag on the flow map control and recomputes the
        // ordering, unlike Varying size, which only redraws this matrix.
        spatialBox.addActionListener(
            	new ActionListener() {
    	        	public void actionPerformed(ActionEvent e) {
    	        		re.withSpatialConstraint=((JCheckBox) e.getSource()).isSelected();
    	        		re.updateOrderedIDs(re.curMeasureIdx, true);
    	        	}
    	      });
        varyingSizeBox=new JCheckBox("Varying size");
        varyingSizeBox.addActionListener(
        	new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		boolean b=((JCheckBox) e.getSource()).isSelected();
	        		groupedMatrix.setVaryingSize(b);
	        		groupedMatrix.repaint();
	        	}
	        });
        
        backButton=new JButton("Back");
        // Back sends the popped event to listeners and then to this panel's own selectionChanged,
        // so the map and the matrix both return to the earlier state.
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (selectionHistory.hasMoreObjects()){
            		SelectionEvent se = (SelectionEvent) selectionHistory.popOut();
            		
	    	  			fireSelectionChanged(se);
	    	  			
	    	  			isNewSelection=false;//do not push this selection into history any more
	    	  			OrderedMeasureMatrix.this.selectionChanged(se);
	    	  			isNewSelection=true;
	    	  			
	    	  			// The restored selection becomes the last event, so the next selection
	    	  			// pushes it onto the history.
	    	  			lastSelectionEvent=se;
            	}else
            		JOptionPane.showMessageDialog(callerMV, "No more selection history");
            }
        });
          
        
        panel = new JPanel();
        panel.add(levelLabel);
        panel.add(levelOptions);
        panel.add(spatialBox);
        panel.add(varyingSizeBox);
        panel.add(backButton);
        this.add(panel,BorderLayout.SOUTH);
        
       
        this.revalidate();
        this.repaint();
        
        // A rebuild starts with an empty history and no current selection, so the first selection
        // after it pushes nothing.
        selectionHistory.clear();
        lastSelectionEvent=null;
        
	}
	
	/**
	 * Lays the existing cells out again for a new row and column variable set, keeping data,
	 * colors and check boxes from setData. It must follow setData, which creates cells,
	 * spatialBox, varyingSizeBox and backButton.
	 */
	public void updateData(GroupedVariables rowVariables,GroupedVariables colVariables){
		
		this.removeAll();
		setBackground (new Color (150,255, 255));
		
		this.rowVariables=rowVariables;
		this.colVariables=colVariables;
		
		rowvars = new Variable[rowVariables.getNumberOfVariables()];
		rowVariables.getAllVariables(rowvars, 0);
		
        colvars = new Variable[colVariables.getNumberOfVariables()];
        colVariables.getAllVariables(colvars, 0);
        rownum = rowvars.length;
        colnum = colvars.length;
	

        // The new Variable objects need the reused cells registered again as listeners.
        for (int r=0; r<rownum; r++){
        	int row = rowvars[r].getId();
        	for(int c=0; c<colnum; c++){
        		int col = colvars[c].getId();
        		rowvars[r].addVariableSelectionListener(cells[row][col]);
	            colvars[c].addVariableSelectionListener(cells[row][col]);
        	}
        }
        
        // The new panel takes the current Varying size box state instead of the value passed to
        // setData.
        varyingCellSize=varyingSizeBox.isSelected();
        groupedMatrix = new MatrixPanel(colVariables,rowVariables,selectedVarNames, cells,0,showLabel,varyingCellSize, logtransformation);
   
        setLayout(new BorderLayout());

        setPreferredSize(new Dimension(10*rownum,10*colnum));
        
        JPanel panel = new JPanel(new GridLayout(1,1));
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(groupedMatrix);
        this.add(panel,BorderLayout.CENTER);

        re = callerMV.flowMapControl;
        
        levelNames = new String[currentLevel+1];
        for (int i=0; i<currentLevel+1; i++){
        	levelNames[i]=re.reg[i];
        }
        levelOptions = new JComboBox(levelNames);
        
        if (!selfCalling){
	        if (idx<(currentLevel+1))
	        	levelOptions.setSelectedIndex(idx);
	    	else{
	    		levelOptions.setSelectedIndex(0);
	    		idx=0;
	    	}
        } else if (idx<(currentLevel+1))
        	levelOptions.setSelectedIndex(idx);
        selfCalling=false;
        
        levelOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OrderedMeasureMatrix.this.idx=((JComboBox) e.getSource()).getSelectedIndex();
                selfCalling=true;
                
            	re.updateOrderedIDs(re.curMeasureIdx,true);
            }
        });
          
        
        panel = new JPanel();
        panel.add(levelLabel);
        panel.add(levelOptions);
        panel.add(spatialBox);
        panel.add(varyingSizeBox);
        panel.add(backButton);
        this.add(panel,BorderLayout.SOUTH);
        
       
        this.revalidate();
        this.repaint();
        
        selectionHistory.clear();
        lastSelectionEvent=null;
        
	}
	
	/**
	 * Index 0 takes the grouped variable order from the flow map control; any other index takes
	 * the separate order stored for the map's current level. The parameter hides the idx field.
	 * The variables go into the existing GroupedVariables objects, so groupedMatrix picks up the
	 * new order without a rebuild.
	 */
	protected void updateOrdering(int idx){
		re=callerMV.flowMapControl;
		int level=re.getFlowMap().getCurrentLevel();
		
		
		if (idx==0){
			rowVariables.setVariables(re.grouppedRowVars.getVariables());
			colVariables.setVariables(re.grouppedColVars.getVariables());
		}
		else
		{
			rowVariables.setVariables(re.separateRowVars[level].getVariables());
			colVariables.setVariables(re.separateColVars[level].getVariables());
		}
		
		groupedMatrix.updateOrdering();
	}
	
	
	/**
	 * Turns selected cells back into map shape indices. Each ID pair is keyed as row*colnum+col,
	 * so with colnum 50, a shape joining row 3 to column 7 is stored under 157. Only selectable
	 * cells that are selected and have a shape count: a first pass sizes the array, a second fills
	 * it.
	 */
	public void updateMatrix(){
        SymbolLine flowLayer =(SymbolLine)(Object) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
        int[][] idPairs = flowLayer.getIDPair();
        if (idPairs==null)
        	return;
        
        idxToShape.clear();
        for (int i=0;i<idPairs.length;i++){
			idxToShape.put(idPairs[i][0]*colnum+idPairs[i][1], i);
		}
        
        int count=0;
        for (int i=0; selectableCells!=null&&i<selectableCells.length;i++){
			if (cells[selectableCells[i][0]][selectableCells[i][1]].isSelected()&&idxToShape.containsKey(selectableCells[i][0]*colnum+selectableCells[i][1]))
				count++;
		}
        
		int[] selection= new int[count];
		count=0;
		for (int i=0; selectableCells!=null&&i<selectableCells.length;i++){
			if (cells[selectableCells[i][0]][selectableCells[i][1]].isSelected()&&idxToShape.containsKey(selectableCells[i][0]*colnum+selectableCells[i][1])){
				selection[count]=idxToShape.get(selectableCells[i][0]*colnum+selectableCells[i][1]);
				count++;
			}
			
		}
		repaint();
		fireSelectionChanged(new SelectionEvent(this,selection));
		// The selection that was current before this one becomes a Back step.
		if (lastSelectionEvent!=null)
			selectionHistory.pushIn(lastSelectionEvent);
		lastSelectionEvent=new SelectionEvent(this,selection);
	}
	
	/**
	 * Colors arrive one per shape in layer order, so cs must not be longer than the ID pair table.
	 * A null or empty array changes nothing; otherwise every cell is first set to the disabled
	 * color, so cells without a shape stay disabled.
	 */
	public void colorArrayChanged(ColorArrayEvent e) {
		if (e.getColors() == null || e.getColors().length == 0 ) {
			return;
		}

		Color[] cs = e.getColors();
		
		int height=cells.length, width=cells[0].length;
		
		for (int i=0; i<cells.length; i++)
	    	for (int k=0; k<cells[0].length; k++){
	    			cells[i][k].setColor(ColorSetting.disabled);
	    	}
		
		// ID pairs are read only from SymbolLine and SymbolLineAndNodes layers; with any other
		// layer every cell stays disabled.
		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
		if (o instanceof SymbolLine){
			SymbolLine flowLayer = (SymbolLine)o;

			for(int i=0; i<cs.length; i++){
				int row=flowLayer.getIDPair()[i][0];
				int col=flowLayer.getIDPair()[i][1];
			
				cells[row][col].setColor(cs[i]);
			}
		}
		else if (o instanceof SymbolLineAndNodes){
			SymbolLineAndNodes flowLayer = (SymbolLineAndNodes)o;

			for(int i=0; i<cs.length; i++){
				int row=flowLayer.getIDPair()[i][0];
				int col=flowLayer.getIDPair()[i][1];
			
				cells[row][col].setColor(cs[i]);
			}
		}
		
		repaint();
	}

	/**
	 * Copies each row and column id out of the given pairs, so later changes to the caller's array
	 * are not seen here.
	 */
	public void setSelectableCells(int[][] densecellsRowCol, int indexOffSet) {
		indexOffset = indexOffSet;
		selectableCells=new int[densecellsRowCol.length][2];
		for (int i=0; i<selectableCells.length; i++){
			selectableCells[i][0]=densecellsRowCol[i][0];
			selectableCells[i][1]=densecellsRowCol[i][1];
		}
	}
	private int[][] getSelectedCells(){
		return selectableCells;
	}
	
	/**
	 * Copy-on-write list: add and remove replace the Vector with a changed clone, so a fire loop
	 * keeps its snapshot even if a listener registers or unregisters during the call. Adding a
	 * listener twice has no effect.
	 */
	private transient Vector selectionListeners;

	    
    public synchronized void removeSelectionListener(SelectionListener l) {
        if (selectionListeners != null && selectionListeners.contains(l)) {
            Vector v = (Vector) selectionListeners.clone();
            v.removeElement(l);
            selectionListeners = v;
        }
    }

    public synchronized void addSelectionListener(SelectionListener l) {
        Vector v = selectionListeners == null ? new Vector(2) : (Vector) selectionListeners
                .clone();
        if (!v.contains(l)) {
            v.addElement(l);
            selectionListeners = v;
        }
    }
    
    protected void fireSelectionChanged(SelectionEvent e) {
        if (selectionListeners != null) {
            Vector listeners = selectionListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++)
                ((SelectionListener) listeners.elementAt(i))
                        .selectionChanged(e);
        }
    }
    
    /**
     * Kept copy-on-write in the same way as selectionListeners.
     */
    private transient Vector indicationListeners;

	public synchronized void addIndicationListener(IndicationListener l) {
        Vector v = indicationListeners == null ? new Vector(2)
                : (Vector) indicationListeners.clone();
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
            for (int i = 0; i < count; i++)
                ((IndicationListener) listeners.elementAt(i))
                        .indicationChanged(e);
        }

    }//end fire indication changed

    
	/**
	 * The event lists shape indices, each mapped through the layer's ID pairs to a cell. All cells
	 * are cleared first, so the new selection replaces the old one rather than adding to it. With
	 * isNewSelection true, the previously current event is pushed onto the history.
	 */
	public void selectionChanged(SelectionEvent e) {
		int[] sel = e.getSelection();

		for (int i=0; i<cells.length; i++)
	    	for (int k=0; k<cells[0].length; k++)
	    			cells[i][k].setSelected(false);

		
		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
		if (o instanceof SymbolLine){
			SymbolLine flowLayer =(SymbolLine)(Object) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());

			for (int i=0; i<sel.length; i++){
				int row = flowLayer.getIDPair()[sel[i]][0];
				int col = flowLayer.getIDPair()[sel[i]][1];
				cells[row][col].setSelected(true);
			}
		}
		else if (o instanceof SymbolLineAndNodes){
			SymbolLineAndNodes flowLayer =(SymbolLineAndNodes)(Object) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());

			for (int i=0; i<sel.length; i++){
				int row = flowLayer.getIDPair()[sel[i]][0];
				int col = flowLayer.getIDPair()[sel[i]][1];
				cells[row][col].setSelected(true);
			}
		}
		
		repaint();
		
		
		if (isNewSelection){
			if(lastSelectionEvent!=null)
				selectionHistory.pushIn(lastSelectionEvent);
			lastSelectionEvent=e;
		}
		
	}

	/**
	 * The indication is a shape index; -1 clears every cell's indicated flag and does nothing
	 * more.
	 */
	public void indicationChanged(IndicationEvent e) {
		int ind = e.getIndication();
		
		for (int i=0; i<cells.length; i++)
	    	for (int k=0; k<cells[0].length; k++)
	    			cells[i][k].setIndicated(false);
		
		if (ind==-1){
			repaint();
			return;
		}
		Object o = callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
		if (o instanceof SymbolLine){
			SymbolLine flowLayer =(SymbolLine)(Object) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());

			int row = flowLayer.getIDPair()[ind][0];
			int col = flowLayer.getIDPair()[ind][1];

			cells[row][col].setIndicated(true);
		}
		else if (o instanceof SymbolLineAndNodes){
			SymbolLineAndNodes flowLayer =(SymbolLineAndNodes)(Object) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());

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
		MeasureSI_MODULARITY mm = new MeasureSI_MODULARITY();
		ExpectationSI_FLOW mf = new ExpectationSI_FLOW();
		// The frame shows the caller's measureMatrix at 500 by 500 pixels.
		TestArrowGraph_MV callerMV = new TestArrowGraph_MV();
		OrderedMeasureMatrix omm = callerMV.measureMatrix; // the matrix of the loaded data
		JFrame f = new JFrame();
		f.setLayout(new BorderLayout());
		f.add(omm, BorderLayout.CENTER);
		f.setBounds(0,0,500,500);
		f.setVisible(true);
		
	}
	// maps a cell key (row*colnum+col) to the index of its shape in the flow layer
	private HashMap<Integer, Integer> idxToShape = new HashMap<Integer, Integer>();
	/**
	 * Unlike indicationChanged, takes a cell key row*colnum+col rather than a shape index. With
	 * colnum 50, key 157 gives row 3 and column 7, and listeners get the index of the shape stored
	 * under 157. A key with no shape clears every flag but neither repaints nor fires; -1 clears,
	 * repaints and fires -1.
	 */
	public void updateIndication(int indication) {
		SymbolLine flowLayer =(SymbolLine)(Object) callerMV.map.getLayer(callerMV.map.getSelectionLayerID());
        int[][] idPairs = flowLayer.getIDPair();
        if (idPairs==null)
        	return;
        
        for (int i=0; i<cells.length; i++)
	    	for (int k=0; k<cells[0].length; k++)
	    			cells[i][k].setIndicated(false);
		
		if (indication==-1){
			repaint();
			fireIndicationChanged(new IndicationEvent(this,indication));
			return;
		}
        
        // The key map is rebuilt on each call so it follows the layer's current ID pairs.
        idxToShape.clear();
        for (int i=0;i<idPairs.length;i++){
			idxToShape.put(idPairs[i][0]*colnum+idPairs[i][1], i);
		}
        
        if (idxToShape.containsKey(indication)){
			int row = indication/colnum;
			int col = indication%colnum;
			cells[row][col].setIndicated(true);
			repaint();
			fireIndicationChanged(new IndicationEvent(this,idxToShape.get(indication)));
		}
		
	}
}
