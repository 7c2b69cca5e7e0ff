/*
 * Renders a flow matrix between ordered classes as a Swing arrow graph. Each class is a horizontal
 * line, stacked by index with higher indexes higher up, and each flow between two classes is a
 * vertical arrow in its own column: upward flows sit left of a gray divider and downward flows sit
 * right of it. Every paint rebuilds the layout in a fixed order: configureLayout derives the link
 * lists and column spacing, drawHierarchyLines places the class lines and their clickable
 * swatches, and drawFlows draws the arrows while recording each arrow's screen position and class
 * pair under a running link id. Mouse moves hit-test those recorded positions to highlight one
 * arrow, a release turns the highlighted arrow into a selection, and a press on a swatch picks a
 * class. Each resulting SelectionEvent goes to listeners held in a copy-on-write Vector, and the
 * mouse handlers read arrays that exist only after the first paint.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.util.ColorSetting;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SystemOutput;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

public class ArrowGraphCanvas extends JPanel implements MouseListener,
																								MouseMotionListener,
																								KeyListener,
																								SelectionListener
{
	private static final long serialVersionUID = 6006359868484412121L;

	public boolean debug =false;
	
	/**
	 * xMax starts at the most negative int value as a float; these axis bounds and names are read
	 * only by drawLabels and the zoom methods.
	 */
	float xMax =  -2147483648f,xMin=0;
	float yMax,yMin; 							
	String xName,yName;
		
	// Model coordinates' implementation
    private float width, height; // Model coordinate system
    private float xratio,yratio; // Ratio x and y
    private int left_margin=20,right_margin=20, // Canvas dimension on monitor
					      top_margin=30,bottom_margin=20;
    /**
     * Plot-box edges in screen pixels, recomputed from the panel size on each paint; top_y and
     * bottom_y bound the class lines, and left_x is where column stepping starts.
     */
    private int left_x,bottom_y,top_y,right_x;
    
    ///////////////////////////////////////////////////////////////////////////////
    private ArrowGraphHierarchy arrowHead;  	
    public boolean efficiency;
    
	/**
	 * Indexed [from][to]; a positive entry is what makes a link between two classes exist.
	 */
	private float flows[][]; //the class flows
    /**
     * For class i, the lower-index classes j that share a link with i: up entries mean j flows to
     * i, down entries mean i flows to j. Only indexes below the level count get lists.
     */
    private ArrayList<Integer>[] upLinkPairs;		//upward links' class pairs
    private ArrayList<Integer>[] downLinkPairs; //downward links' class pairs
    
    /**
     * Row k holds the from and to class of the arrow with link id k, in the order drawFlows
     * counted it.
     */
    private int[][] links; //for retrieving a flow link's id
    private int numberOfLinks;
    private int totalUpLinks;
    private int totalDownLinks;
    private int[] selectedLinkIndexes;
    /**
     * Horizontal pixel gap between adjacent arrow columns, equal to width divided by the link
     * count plus two.
     */
    private int betweenLinkSpace;
    /**
     * Screen x of the divider between up and down columns; arrows step outward from here.
     */
    private int mx;
    /**
     * Vertical pixel distance between class lines, set by drawHierarchyLines and read by the arrow
     * width cap.
     */
    private int shifty;
    
    /**
     * Within-class flow per class, mapped onto the thickness of that class's line.
     */
    private double[] withinClassFlows;
    
    
    // Normalize linewidth
    private float maxlinewidth = 12.5f, maxFlowValue,minFlowValue;
    private float minlinewidth = 0.5f; 
    //Normalize arrow width
    private float maxarrowwidth, minarrowwidth=5.0f;
    
    /**
     * Legend samples; multiplied by 100 they give stroke widths and percentage labels of about 1,
     * 2, 5, 10 and 25.
     */
    private float[] flowWidthClasses = 
    	{0.01f, 0.02f, 0.05f, 0.10f, 0.25f	};
    
    private float[] breaks;
    
    private int[][] selectedLinkPairs;
    private int selectionCount;
    
    /**
     * Link id of the arrow under the cursor, or -1. drawFlows highlights it and copies its class
     * pair into indicatedFlow for the value label.
     */
    private int indication = -1;
    private int[] indicatedFlow= new int[2];
    
// Information of the each drawn link	
    private int[] screenArrowX;
    /**
     * Together with screenArrowX, these hold per link id the arrow column, its two end y values
     * and its truncated line width as last drawn; doIndication hit-tests against them.
     */
    private int[] screenArrowY1;
    private int[] screenArrowY2;
    private int[] screenArrowWidth;
    
    private int ind;
    private int prev_indication = -1;
    private boolean mouseDragged = false;
    private int mouseDraggedX = -1;
    private int mouseDraggedY = -1;
    private int mouseDraggedPreX = -1;
    private int mouseDraggedPreY = -1;
    
    int preSelection= -1;
    int currentSelection = -2;
 
    //mouse events
    private int mousePressedX = 0;
    private int mousePressedY = 0;
    
    private int mouseReleasedX = 0;
    private int mouseReleasedY = 0;
    
    /**
     * Swatch bounds per class from the last paint, hit-tested by mousePressed.
     */
    ClassRectangle[] classRectangles; 
    
    /**
     * Class picked by clicking its swatch, or -1; arrows that do not touch it are drawn gray.
     */
    private int selectedclass = -1;
     
    /* Construct the canvas
     */
    public ArrowGraphCanvas(ArrowGraphHierarchy arrowhead) 
    {	
    		if (debug) System.out.println("Construct ArrowheadCanvas...");   
    		
    		// The min and max flow used for scaling lines and arrows are computed only here, not
    		// on each paint.
    		arrowHead = arrowhead;
    			flows = arrowHead.getClassflows();  
    			withinClassFlows = arrowHead.getWithinClassFlows();
    			maxFlowValue = MathUtil.getMax(flows);
    			minFlowValue = MathUtil.getMin(flows);
    			
    			selectedclass = arrowhead.getSelectedClass();
			
   		  setBackground(Color.white);
  		  
      	setForeground(Color.black);	
      	
      	addMouseListener(this);
      	addMouseMotionListener(this);
      	addKeyListener(this);
      	
      	// Overrides the white background set just above.
      	setBackground(ColorSetting.background);
      	// No layout manager; everything is painted directly.
      	setLayout(null);
      	
      	repaint();      	
  }

		/**
		 * Halves yMax and recomputes the model height before repainting; zoomOut doubles it
		 * instead.
		 */
		protected void zoomIn()
    {
    	setYMax(yMax/2.0f);
    	repaint();
    }
    
    protected void zoomOut()
    {
    	setYMax(yMax*2.0f);
    	repaint();
    }
    
    private void setYMax(float ymax)
    {
 			yMax = ymax;
 			height = yMax-yMin;
    }
    
    // Transfer model coordinate system to canvas monitor
    public void paintComponent(Graphics g) 
    {
    	// A non-opaque panel only gets the default painting; everything below runs for opaque
    	// panels.
    	if (!isOpaque()) { 
      	super.paintComponent(g); 
      	return; 
      }
     
    	Graphics2D g2d=(Graphics2D)g;
      Dimension size = getSize();
      float w = (float) size.getWidth();
      float h = (float) size.getHeight();
      
      xratio = (w-6-left_margin-right_margin)/width;
      yratio = (h-6-top_margin-bottom_margin)/height;
      
      // Plot box from the panel size: 800 by 600 gives left_x 20, right_x 776, top_y 30 and
      // bottom_y 550, so width 756 and height 520.
      left_x = left_margin;
      bottom_y = (int)(h-30-bottom_margin);
      right_x = (int)(w-4-right_margin);
      top_y = top_margin;
      width = right_x - left_x;
      height = bottom_y - top_y;
      
      // Draw background 		
			int intValue = Integer.parseInt( "9DA8DD", 16 );
			Color aColor = new Color( intValue );	
			// Vertical gradient from white at the top to the parsed color at the panel's bottom
			// edge.
			GradientPaint gp = new GradientPaint(0f, 0f, Color.WHITE, 0f, h, aColor);
			g2d.setPaint(gp);
			g2d.fillRect(0,0,(int)w,(int)h);
			
		  // Turning opacity off for the super call keeps the UI delegate from filling the
		  // background over the gradient; it is then restored so the check above passes on the
		  // next paint.
		  setOpaque(false);
			super.paintComponent(g);
		  setOpaque(true);
					
			// Order matters: configureLayout sets the link counts and column gap the divider
			// needs, drawHierarchyLines sets the shifty field that drawArrow's width cap reads,
			// and drawFlows fills indicatedFlow for the label below.
			configureLayout(arrowHead.drawNetFlows);
		
			drawUpDownSeparationLine(g);
		   
		   // Range labels are drawn only when class breaks exist.
		   if (arrowHead.getClassBreaks()!=null) drawHierarchyLines(g, true);
		   else
			   drawHierarchyLines(g, false);
		   drawFlows(g);
		   
			g2d.setColor(Color.white);
			// Draw the label of the indicated flow
			Font f2;
			f2 = new Font("Verdana", Font.BOLD,20);
			g2d.setFont(f2);		
		
			if (indication != -1)
				g2d.drawString("FLOW VALUE: "+flows[indicatedFlow[0]][indicatedFlow[1]] +" Link ID: "+indication,left_x+5,bottom_y+30);
    }

    private int getNumberOfLinks()
    {
    	return numberOfLinks;
    }

    /**
     * Draws the x axis name and the min and max values around the plot box in the label color,
     * then restores the previous color.
     */
    private void drawLabels(Graphics g)
    {
    	Color temp = g.getColor();   	
    	g.setPaintMode();    	
    	 
    	g.setColor(ColorSetting.labelcolor);
    		Font f = new Font("Verdana", Font.BOLD,12);
    		g.setFont(f);    
    		    	
    		g.drawString(xName,(left_x+right_x)/2, bottom_y + bottom_margin/3);
    		
    		// Draw labels
    		f = new Font("Verdana", Font.ITALIC,11);
    		g.setFont(f);    		
    		g.drawString(String.valueOf(xMax), right_x-7, bottom_y + bottom_margin/3);    	
    		g.drawString(String.valueOf(yMax), 1, top_y -15);
    		g.drawString(String.valueOf(xMin), left_x+1, bottom_y + bottom_margin/3);    	
    		g.drawString(String.valueOf(yMin), 1, bottom_y);	
    	
    	g.setColor(temp);    	
    }
    
     // Draw the two baselines using green color
    private void drawBaseline(Graphics g,double xratio, double yratio)
    {
    		Color temp = g.getColor();    	
    	  g.setColor(Color.green);
    	 
    	  g.drawLine(left_x,bottom_y,right_x,bottom_y);
    	  g.drawLine(left_x,top_y,right_x,top_y);
    	
    	g.setColor(temp);
    }
    
   // Draw the left sideline using black color
    private void drawSidelines(Graphics g,double xratio, double yratio)
    {
    	Color temp = g.getColor();    	
    	g.setColor(Color.black);
    	g.drawLine(left_x,bottom_y,left_x,top_y);
    	g.setColor(temp);
    }
    

    // Draw the line separating two ways
    private void  drawUpDownSeparationLine(Graphics g)
    {
    	  Graphics2D g2 = (Graphics2D) g;
    	  // mx = left_x + gap × (up links + 1), which leaves one spare column before the up
    	  // arrows; a gap of 63 with 4 up links puts it at 335.
    	  mx = left_x+ betweenLinkSpace*(totalUpLinks+1);
     	  g2.setColor(Color.gray);
     	  g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
     	  g2.drawLine(mx,bottom_y,mx,top_y);
    }
    
    //request the links and order them
    private  void configureLayout(boolean drawnetflows)
    {	
    		
    		int numberOfLevels = arrowHead.getClassHierarchyAttribute().length;    		
    		int n = numberOfLevels;
    	
    		//establish the up- and down-links	    
	    	upLinkPairs = new  ArrayList [flows.length];
	    	// Both arrays are sized by the flow matrix, but only the first numberOfLevels entries
	    	// get lists; the counting loop below skips the null rest.
	    	downLinkPairs = new ArrayList [flows.length];
	    	totalUpLinks = 0;
	    	totalDownLinks = 0;
	   
    	if (drawnetflows)    	
    	{ 
	    	// n starts at the level count and drops by one each pass, so class i only looks at j
	    	// up to i. With i != j, each unordered pair is examined once under its higher index;
	    	// with 3 levels the pairs are (2,0), (2,1) and (1,0).
	    	for (int i = numberOfLevels-1; i >=0; i--)
	    	{				
	    			upLinkPairs[i]=new ArrayList<Integer>();
    				downLinkPairs[i]=new ArrayList<Integer>();		    				
    		   	for (int j = 0; j < n; j++)
    		   	{    			
    		   		if (i!=j)
    		   		{  
    		   			int f = i, t = j;
    		   			// Net mode keeps one arrow per pair: downward if flows[i][j] is positive,
    		   			// otherwise upward if flows[j][i] is.
    		   			if (flows[f][t]>0) downLinkPairs[f].add(t);
    		   			else
    		   				if (flows[t][f]>0) upLinkPairs[f].add(t);
    		   		}
    		   	}				
    		   	n--;
	    	}
    	}
    	else
    	{
    		for (int i = numberOfLevels-1; i >=0; i--)
	    	{				
	    			upLinkPairs[i]=new ArrayList<Integer>();
    				downLinkPairs[i]=new ArrayList<Integer>();		    				
    		   	for (int j = 0; j < n; j++)
    		   	{    			
    		   		if (i!=j)
    		   		{  
    		   			int f = i, t = j;		    				
    		   			// Gross mode tests both directions independently, so one pair can yield
    		   			// two arrows.
    		   			if (flows[f][t]>0) downLinkPairs[f].add(t);
    		   			if (flows[t][f]>0) upLinkPairs[f].add(t);
    		   		}
    		   	}				
    		   	n--;
	    	}
    	}
    	
    	// the following provides the required number of links
    	for (int i = 0; i<flows.length;i++)
    	{
    		if (upLinkPairs[i]!=null)
    			totalUpLinks +=upLinkPairs[i].size();
    		if (downLinkPairs[i]!=null)
    			totalDownLinks +=downLinkPairs[i].size();
    	}    
    	// This count fixes the size of the per-link arrays that drawFlows allocates.
    	numberOfLinks = totalUpLinks+totalDownLinks;	    			
    	setBetweenLinkSpace();
    }


    private void setBetweenLinkSpace()
    {
    	// Integer pixel gap that leaves two spare columns; width 756 with 10 links gives 63.
    	betweenLinkSpace = (int)(width/(getNumberOfLinks()+2));
    }
  
    //for normalised weights
    private float getFlowLineWeight(double flow)
    {
    	float lineWeight;
    	// Net mode scales linearly between min and max, so min 0, max 100 and flow 50 give 6.25.
    	// The other mode shifts by |min| and divides by max alone.
    	if (arrowHead.drawNetFlows)
    	lineWeight = (float)((flow-minFlowValue)/(maxFlowValue-minFlowValue)*maxlinewidth);
    	else
    	lineWeight = (float)((flow+Math.abs(minFlowValue))/maxFlowValue*maxlinewidth);
    		
    	return lineWeight;
    }
    
    private float getArrowWeight(double flow)
    {
    	// Twice the normalized flow times the max line width, floored at minarrowwidth. With min 0
    	// and max 100, flow 50 gives 12.5 and flow 10 gives 2.5, raised to 5; drawArrow may still
    	// shrink the result to half the class gap.
    	float arrowWeight = (float)(2 * ((flow-minFlowValue)/(maxFlowValue-minFlowValue)) * maxlinewidth);
    	
    	if (arrowWeight<minarrowwidth)
    		arrowWeight = minarrowwidth;
    	return arrowWeight;
    }
    
    /**
     * Copies the class pair of the given link id into a fresh two-element array.
     */
    private int[] getLinkPair(int index)
    {
    	 int [] links = new int[2];
    	 
    	 links[0] = this.links[index][0];
    	 links[1] = this.links[index][1];
    	 
    	 return links;
    }
    
    private void drawLegend(Graphics g)
    {
    	Graphics2D g2 = (Graphics2D) g;
		
		 Color current = g.getColor(); 
		 g.setColor(Color.black);
		    		
    	 int numberOfLevels = arrowHead.getClassHierarchyAttribute().length;
    	 int shifty = (int)(height/(numberOfLevels-1));
    	 int x1=0,x2=0,y1 = top_y, y2 = top_y + shifty;

    	 // Starts at left_x when up links outnumber down links, otherwise at right_x, then moves
    	 // one column left per sample.
    	 if (totalUpLinks>totalDownLinks)
    	 {
	    	 x1 = left_x;
	    	 x2 = x1+betweenLinkSpace*flowWidthClasses.length;
    	 }
    	 else
    	 {
    		 x1 = right_x;
    		 x2 = x1-betweenLinkSpace*flowWidthClasses.length;
    	 }
    	 g2.setColor(Color.black);
    	 g2.setStroke (new BasicStroke(1.0f, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
    	 g2.drawLine(x1,y1,x2,y1);
    	 g2.drawLine(x1,y2,x2,y2);
    	 
    	 float arrowWeight = 0;
    	 int changeYOfString = 12;
    	 int yString = y2 + changeYOfString;
    	 
    	 for (int i =0; i < flowWidthClasses.length; i ++)
    	 {   
    			g2.setColor(Color.red);		     
    			g2.setStroke (new BasicStroke(flowWidthClasses[i]*100, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
    	        // Each sample passes its percentage as a flow value, and the resulting arrow
    	        // weight is capped at 10.
    	        arrowWeight = getArrowWeight(flowWidthClasses[i]*100);
    	        
    	        if (arrowWeight>10)
    	        	arrowWeight = 10;
    	        drawArrow(g2,x1,y1,x1,y2,arrowWeight);
    	        g2.drawString(Float.toString(flowWidthClasses[i]*100)+"%", x1-10,yString);
    	        // Labels alternate below and above the samples so neighboring labels do not
    	        // overlap.
    	        if (yString == y2 + changeYOfString) yString = y1-changeYOfString;
    	        else yString = y2 + changeYOfString;
    	        x1-=betweenLinkSpace;	
    	 }
    }
    
    private void drawHierarchyLines(Graphics g, boolean withWeights)
    {
    	Graphics2D g2 = (Graphics2D) g;
		 double hierarchylineweight = 0, max, min;	

		 Color current = g.getColor();    		
		 g.setColor(Color.black);
		 Font f1 = new Font("Verdana", Font.PLAIN,9);
 		 g2.setFont(f1);
		    		
    	 int numberOfLevels = arrowHead.getClassHierarchyAttribute().length;
    	 // shifty = height / (levels − 1); a height of 520 over 5 levels gives 130.
    	 shifty = (int)(height/(numberOfLevels-1));
    	 // Both ends start at the divider and move outward cumulatively from the top class down.
    	 // Each class line therefore reaches the outermost up and down columns used so far,
    	 // matching the columns drawFlows hands out in the same order.
    	 int x1 = mx, x2 = mx, y1 = top_y, y2 = y1;
    	 classRectangles = new ClassRectangle[numberOfLevels];
    	   	 
    	 for (int i = numberOfLevels-1; i >=0; i--)
    	 {					   	
    		 //the hierarchy lines
    		 x1 -= betweenLinkSpace*upLinkPairs[i].size();
    		 x2 += betweenLinkSpace*downLinkPairs[i].size();
    		 
    		 	max = MathUtil.getMax(withinClassFlows);
    		 	min = MathUtil.getMin(withinClassFlows);
    		 	
    		 	// Normalized within-class flow, bucketed into stroke widths; 0.55 falls in the
    		 	// >0.5 step and draws 10 pixels wide.
    		 	hierarchylineweight = (float)((withinClassFlows[i]-min)/(max-min));
    		 	    
			if (hierarchylineweight>0.8) hierarchylineweight = 14;
			else if (hierarchylineweight > 0.6) hierarchylineweight = 12;
			else if (hierarchylineweight > 0.5) hierarchylineweight = 10;
			else if (hierarchylineweight > 0.3) hierarchylineweight = 6;
			else if (hierarchylineweight>0.2) hierarchylineweight = (double)4;
			else if (hierarchylineweight>0.1) hierarchylineweight = (double)2;
			else hierarchylineweight = 1;

		    
			// Classes with no units get a zero-width stroke instead of the bucketed width.
			if(arrowHead.getUnitCounts(i)==0)
			{
				hierarchylineweight = 0;
    		   	g2.setStroke(new BasicStroke((float)hierarchylineweight, 1, 1,0));
			}
			else
				g2.setStroke(new BasicStroke((float)hierarchylineweight, 1, 1));
			
			g2.drawLine(x1,y1,x2,y2);
			
			//draw the labels
			 g2.setColor(Color.black);
  		   f1 = new Font("Verdana", Font.PLAIN,9);
  		   g2.setFont(f1);			   
  		   
  		   // The unit count is drawn just past the right end of the class line.
  		   g2.drawString(Integer.toString(arrowHead.getUnitCounts(i)), x2+5, y1);
  		   
  		   if (withWeights)
  		   {
  			   String s;
  			   // The top class shows "> " the break below it, class 0 shows "<= " the first break,
  			   // and the others show the range between breaks i-1 and i.
  			   if (i == numberOfLevels-1)
  				   s = " > " + Double.toString(MathUtil.roundDouble(arrowHead.getClassBreak(i-1),2));
  			   else if (i== 0)
  				 s= " <= "+ Double.toString(MathUtil.roundDouble(arrowHead.getClassBreak(i),2));
  			   else
  				 s= (String.valueOf(MathUtil.roundDouble(arrowHead.getClassBreak(i-1),2))+" - "+String.valueOf(MathUtil.roundDouble(arrowHead.getClassBreak(i),2)));
  			   g2.drawString(s, x1-45, y1-10);
  		   }
  		   			
  		   		 f1 = new Font("Verdana", Font.PLAIN,9);
 		 			g2.setFont(f1);
    		   
    		   // draw the rectange
    		   if (selectedclass == i)
    		   {
    		   	g2.setColor(Color.CYAN);    		 	
    		   	g2.setStroke(new BasicStroke(4f, 2, 2));
    		   }
    		   else
    		   {
    		   	g2.setColor(Color.gray);    		   	
    		   	g2.setStroke(new BasicStroke(2f, 2, 2));
    		   }    		   
    		  
    		  //X Y W H
    		  g2.drawRect(x1-20,y1-5, 15,10);
    		  
				g2.setColor(arrowHead.getUnitColors(i));		   
    		  g2.fillRect(x1-20, y1-5,15,10);
    		  
    		  //set the clas-rectangles
    		  classRectangles[i] = new ClassRectangle();
    		  // The stored bounds match the 15 by 10 swatch just filled, centered vertically on
    		  // the class line.
    		  classRectangles[i].setX1(x1-20);
    		  classRectangles[i].setX2(x1-5);
    		  classRectangles[i].setY1(y1-5);
    		  classRectangles[i].setY2(y1+5);
    		  
    		  // Classes are visited from the top, so y grows by shifty as i falls.
    		  y1+=shifty;
    		  y2 = y1;
    	}
    }
    	  
    
  	private void drawFlows(Graphics g)
  	{
    		Graphics2D g2 = (Graphics2D) g;
   
 		  // The arrays are rebuilt on each paint, so link ids refer only to the latest layout.
 		  screenArrowX = new int[numberOfLinks];
    	  screenArrowY1 = new int[numberOfLinks];
    	  screenArrowY2 = new int[numberOfLinks];
    	  screenArrowWidth = new int[numberOfLinks];
    	  
   		  links = new int[numberOfLinks][2];
   		  int cnt = 0;
    		
    		
    		int numberOfLevels = arrowHead.getClassHierarchyAttribute().length;
    		// Up arrows step left from mx and down arrows step right from mx, each continuing
    		// across all classes, so every link gets its own column.
    		int x1 = mx, y1=0, y2 = 0, x1down = mx, y1down =0,y2down = 0;
    	  // Local value shadowing the field, computed with the same formula as in
    	  // drawHierarchyLines.
    	  int shifty = (int) (height / (numberOfLevels - 1));     		  
			  float flowLineWeight =0, arrowWeight =0;
			  
    	  int from, to;
    	  
    		// Link ids (cnt) run from the top class down, with up links before down links within a
    		// class and each list read from its end.
    		for (int i = numberOfLevels-1; i >=0; i--)
    		{					   	
    				y2 = bottom_y - i * shifty;
    				
        		 if (upLinkPairs[i].size()>0)
        		 {    			
        			 for (int j = upLinkPairs[i].size()-1; j >=0; j--)
    		    	 {	    		 		 
	    				// An up arrow runs from the lower source class j at y1 to this class i at
	    				// y2, and its value is flows[j][i].
	    				y1 = bottom_y - (upLinkPairs[i].get(j)) * shifty;			    				
	    				x1 -= betweenLinkSpace;	    				

	    				  flowLineWeight = getFlowLineWeight(flows[upLinkPairs[i].get(j)][i]);
	    				  //arrow width should be related to flow rather than linewidth
	    				  arrowWeight = getArrowWeight(flows[upLinkPairs[i].get(j)][i]);
	    					
	      			screenArrowX[cnt] = x1;
	    				screenArrowY1[cnt] = y1;
	    				screenArrowY2[cnt] = y2;
	    				screenArrowWidth[cnt] =(int)flowLineWeight;

	    				from = upLinkPairs[i].get(j); 
	    				to = i;	    				
	    				links[cnt][0] = from;
	    				links[cnt][1] = to;
	    				
	    				// The hovered arrow is drawn cyan and half again as wide.
	    				if (indication == cnt)
	    				{
	    					//for retrieving the flow value and for drawing label
	    					indicatedFlow[0] = from; 
	    					indicatedFlow[1] = to;

					   	g2.setColor(Color.CYAN);
	    					g2.setStroke(new BasicStroke((float) (flowLineWeight + flowLineWeight * 0.5), 1, 1));

	    				}
						   else
	    				{
	    					// While a class is selected, arrows that do not touch it are gray;
	    					// otherwise up arrows are red and down arrows blue.
	    					if (selectedclass != -1 && selectedclass != from && selectedclass !=to)
	    					{
	    						g2.setColor(Color.GRAY);
		    					g2.setStroke(new BasicStroke(flowLineWeight,1,1));
	    					}
	    					else
	    					{
	    						   // the positive flow
	    							Color ctrlColor = new Color(203,24,29);
		    						g2.setColor(ctrlColor);	    						
	    							g2.setStroke(new BasicStroke(flowLineWeight,1,1));
	    					}
	    				}

	    				drawArrow(g2,x1,y1,x1,y2,arrowWeight);	    					    				
	    				cnt++;	    				
    		     }
    	    }	    			
    				
			    
			    ///////for down flows
			    
			    
			    y1down = bottom_y - i * shifty;
			    
			    if (downLinkPairs[i].size()>0)
			    {
    				for (int j = downLinkPairs[i].size()-1; j >=0; j--)
    		    {    					    			
    					// A down arrow runs from this class down to the lower target j, and its
    					// value is flows[i][j].
    					y2down = bottom_y - (downLinkPairs[i].get(j)) * shifty;			    				
    					x1down += betweenLinkSpace;

    				// values from up to down
    				 flowLineWeight = getFlowLineWeight(flows[i][downLinkPairs[i].get(j)]);
    				 arrowWeight = getArrowWeight(flows[i][downLinkPairs[i].get(j)]);
    					
    					screenArrowX[cnt] = x1down;
    					screenArrowY1[cnt] = y1down;
    					screenArrowY2[cnt] = y2down;
    					screenArrowWidth[cnt] =(int)flowLineWeight;

    					from = i; 
	    				to = downLinkPairs[i].get(j);
    					links[cnt][0] = from;
    					links[cnt][1] = to;
    					    					
    					if (indication == cnt)
    					{
    						//for retrieving the flow value and for drawing label
    						indicatedFlow[0] = from; 
    		    			indicatedFlow[1] = to;
    	
    		    			g2.setColor(Color.CYAN);
    		    			g2.setStroke(new BasicStroke((float) (flowLineWeight + flowLineWeight * 0.5), 1, 1));
    					}
    					else
    					{
    						if (selectedclass != -1 && selectedclass != from && selectedclass !=to)
	    					{
	    						g2.setColor(Color.GRAY);
	    						g2.setStroke(new BasicStroke(flowLineWeight,1,1));
	    					}
	    					else
	    					{	
    							Color ctrlColor2 = new Color(5,112,176);
			    					g2.setColor(ctrlColor2);	    			
		    					g2.setStroke(new BasicStroke(flowLineWeight,1,1));
	    					}            					
    					}
    					
    					drawArrow(g2,x1down,y1down,x1down,y2down,arrowWeight);	    					    				
    					
    					cnt++;
    		    }
    	    }
    		}    		
    		
    	}
    		
  	
  	private int getMaximumArrowWidth()
  	{
  		// Half the class gap using integer division; shifty 130 allows at most 65.
  		maxarrowwidth = shifty/2;
   return (int)maxarrowwidth;
  	}
   
   private void drawArrow(Graphics2D g, 
   					  int x, int y, int xx, int yy,/*Line head end point*/
   					  float width)
   { 
   	if (width > getMaximumArrowWidth())
   		width = getMaximumArrowWidth();
   	
   	float arrowWidth = width;
     // Head half-angle in radians; tan(0.423) is about 0.45.
     float theta      = 0.423f;
   	
    int[] xPoints = new int[3];
    int[] yPoints = new int[3];
    float[] vecLine    = new float[2];
    float[] vecLeft    = new float[2];
    float   fLength;
    float   th, ta;
    float   baseX, baseY;

    // The tip sits at (xx,yy); the line vector points from tail to tip, and vecLeft is that vector
    // turned a quarter turn.
    xPoints[0]  = xx;
    yPoints[0]  = yy;

    // build the line vector
    vecLine[0] = (float) xPoints[0] - x;
    vecLine[1] = (float) yPoints[0] - y;

    // build the arrow base vector - normal to the line
    vecLeft[0] = -vecLine[1];
    vecLeft[1] = vecLine[0];

    // setup length parameters
    fLength = (float) Math.sqrt(vecLine[0] * vecLine[0] + vecLine[1] * vecLine[1]);
    // Dividing by the line length turns these factors into pixels. The side points sit width/2
    // either side of the axis, and the base sits width/tan(theta) back from the tip, about 2.2
    // times the width, so width 10 gives a head about 22 pixels long.
    th      = arrowWidth / (2.0f * fLength);
    ta      = arrowWidth / (2.0f * ((float) Math.tan(theta) / 2.0f) * fLength);

    // find the base of the arrow
    baseX = (xPoints[0] - ta * vecLine[0]);
    baseY = (yPoints[0] - ta * vecLine[1]);

    // build the points on the sides of the arrow
    xPoints[1] = (int) (baseX + th * vecLeft[0]);
    yPoints[1] = (int) (baseY + th * vecLeft[1]);
    xPoints[2] = (int) (baseX - th * vecLeft[0]);
    yPoints[2] = (int) (baseY - th * vecLeft[1]);
    
    // The shaft ends at the head base, and the filled triangle supplies the rest up to the tip.
    g.drawLine(x,y,(int)baseX, (int)baseY);
    g.fillPolygon(xPoints, yPoints, 3);
   } 
   
   private void doIndication(int x, int y)
   {
   	// The horizontal tolerance starts at a third of the column gap.
   	int indicationwidth = betweenLinkSpace/3;
   	
   	indication = -1;
		 for (int i = 0; i< screenArrowX.length; i++)
		 {
		  	// The tolerance is never reset inside the loop, so each arrow is tested with the
		  	// widest line width seen up to that point.
		  	if (indicationwidth < screenArrowWidth[i])
		  		indicationwidth = screenArrowWidth[i];

		  	if (screenArrowX[i]+indicationwidth >= x 
		   			&& screenArrowX[i] - indicationwidth <=x)
		    {		    	
		    	// The vertical test accepts the span between the two ends plus 5 pixels either
		    	// way, whichever end is higher on screen.
		    	if (screenArrowY1[i]>screenArrowY2[i])
		    	{		    			
		    		if (screenArrowY1[i]+5>=y 
		    				&& screenArrowY2[i]-5 <= y)
		    		{
       		indication = i;
       		break;
		    		}
		    	}
		    	else
		    	{
		    		if (screenArrowY2[i]+5>=y 
		    				&& screenArrowY1[i]-5 <= y)
		    		{
				  		indication = i;
				  		break;
		    		}
		    	}
		  }
		}
		// Repaints on every mouse move so the highlight and value label follow the cursor.
		repaint();
   }
   
   /**
    * Selects the links whose x position lies between x1 and x2
    * and fires a selection event.
    */ 
   private void doSelection(int x1, int y1, int x2, int y2)
   {
   	// Walks column positions from left_x one gap at a time and treats the i-th column as link id
   	// i.
   	int n = getNumberOfLinks();
   	
   	selectionCount = 0;
   	int[][] selectedLinkPairs_ = new int[n][2];
   	int[] selectedLinkIndexes_ = new int[n];
   	int linkx = left_x, linkId = -1, from=0, to = 1;
   	
   	for (int i = 0; i< n; i++)
   	{
  			linkx += betweenLinkSpace;

  			// The column that lands on mx is the divider, and i-- keeps that step from using up a
  			// link id.
  			if (linkx!=mx)
  			{ 
				
  				// Matches columns strictly between x1 and x2, in either order.
  				if( (x1>linkx && x2<linkx) ||
  						(x1<linkx && x2>linkx))
			 {
  				linkId = i;
  				
  				selectedLinkPairs_[selectionCount][from] = getLinkPair(linkId)[from];
  				selectedLinkPairs_[selectionCount][to] = getLinkPair(linkId)[to];
  				selectedLinkIndexes_[selectionCount] = linkId;

  				selectionCount++;	  				
			}
  		}
  		else
  			i--; 		
   	}

   	// linkId stays -1 only when no column fell in range; that clears the selection, but the event
   	// still fires with nulls.
   	if (linkId!=-1)
   	{   	
   		selectedLinkPairs = new int[selectionCount][2];
   		selectedLinkIndexes = new int[selectionCount];
		
   		for (int i = 0; i < selectionCount; i++)
   		{
   			selectedLinkPairs[i][from] = selectedLinkPairs_[i][from];
   			selectedLinkPairs[i][to] = selectedLinkPairs_[i][to];
   			selectedLinkIndexes[i] = selectedLinkIndexes_[i];
   		}   		
    }
   	else
   	{
   		SystemOutput.println("no link selected!");
   		selectedLinkIndexes = null;
   		selectedLinkPairs = null;
   	}
   	
   	// fire the event
		SelectionEvent se = new SelectionEvent(this, selectedLinkPairs, selectedclass);
			 fireSelectionChanged(se);
   } 
   
	/**
	 * Uses the hovered link. With none, it clears the stored selection and fires nothing.
	 */
	private void doSingleSelection()
   {   	   
   	if (indication == -1)
   	{
   		SystemOutput.println("no link selected!");
   		selectedLinkIndexes = null;
   		selectedLinkPairs = null;
   	}
   	else
   	{
   		selectedLinkPairs = new int[1][2];
   		selectedLinkPairs[0][0] = getLinkPair(indication)[0];
   		selectedLinkPairs[0][1] = getLinkPair(indication)[1];  
       
		   SelectionEvent se = new SelectionEvent(this, selectedLinkPairs, selectedclass);
		  
		   fireSelectionChanged(se);
   	}  	  	
	}
   
   
   
   public void	mouseClicked(MouseEvent e){};			  

	 /**
	  * Checks swatches from the highest class down, and a press outside all of them clears the
	  * class selection. The event carries whatever link pairs were last selected.
	  */
	 public void	mousePressed(MouseEvent e) 
	 {		 		 
	 		 mousePressedX = e.getX();
	 		 mousePressedY = e.getY();
	 		 
	 		 //if the class is clicked, fire the selection event
			 boolean selected = false;
	 		 for (int i = classRectangles.length-1; i >=0; i--)
	 		 {
	 			if (mousePressedX >=classRectangles[i].x1 && mousePressedX<=classRectangles[i].x2)
	 			if (mousePressedY >=classRectangles[i].y1 && mousePressedY<=classRectangles[i].y2)
	 			{
	 					selectedclass = i;
	 					selected = true;
	 					break;
	 			}
	 		 }	
	 		 if (selected==false)
	 			selectedclass = -1;
	 		 
	 		 SelectionEvent se = new SelectionEvent(this, selectedLinkPairs, selectedclass);
	 		 
	 		 fireSelectionChanged(se);
	   };	    
	    
    public void	mouseEntered(MouseEvent e){};

    public void	mouseExited(MouseEvent e){};
    	    
    public void mouseMoved(MouseEvent e)
    {			
    		doIndication(e.getX(),e.getY());			
    };
      
    public void keyTyped(KeyEvent e){};
      
    public void keyReleased(KeyEvent e){};

    //*****************EVENTS***********************************************//

    public void mouseReleased(MouseEvent e) 
    {
    	  // A press-release pair first updates the class in mousePressed, then this call fires the
    	  // hovered link together with that class.
    	  doSingleSelection();
    	
    	repaint();
    };
      
    public void mouseDragged(MouseEvent e)
    {	
    };

    public void keyPressed(KeyEvent e){};
    //*****************EVENTS***********************************************//
    
    
    public synchronized void addSelectionListener(SelectionListener l) {	
    	// Copy-on-write: a new Vector replaces the old one, so a fire loop already running keeps
    	// iterating its own unchanged list. Adding a listener that is already registered changes
    	// nothing.
    	Vector v = (selectionListeners == null) ? new Vector(2) : 
    		                                      (Vector) selectionListeners.clone();
    	if (!v.contains(l)) {	
    		v.addElement(l);	
    		selectionListeners = v;	
    	}}    
    
    public synchronized void removeSelectionListener(SelectionListener l) {	
    	if (selectionListeners != null && selectionListeners.contains(l)) {	
    		Vector v = (Vector) selectionListeners.clone();	
    		v.removeElement(l);	
    		selectionListeners = v;	
    	}
    }
    
    
    
    
    /**
     * Reads the field once, so listeners added or removed during delivery take effect from the
     * next fire.
     */
    protected void fireSelectionChanged(SelectionEvent e) {
      if (selectionListeners != null) 
      {
   		Vector listeners = selectionListeners;
   		int count = listeners.size();
   		for (int i = 0; i < count; i++) 
   		{
   			((SelectionListener) listeners.elementAt(i)).selectionChanged(e);  			
   		}
      }
    }    
    
    /**
     * Events from other sources are ignored.
     */
    public void selectionChanged(SelectionEvent e) 
    {    		
    }

    /**
     * Null until the first listener is added.
     */
    private transient Vector selectionListeners;
    
    /**
     * Swatch bounds in screen pixels; mousePressed tests them inclusively on both ends.
     */
    private class ClassRectangle
    {
    	private int x1, x2, y1, y2;

		public int getX1() {
			return x1;
		}

		public void setX1(int x1) {
			this.x1 = x1;
		}

		public int getX2() {
			return x2;
		}

		public void setX2(int x2) {
			this.x2 = x2;
		}

		public int getY1() {
			return y1;
		}

		public void setY1(int y1) {
			this.y1 = y1;
		}

		public int getY2() {
			return y2;
		}

		public void setY2(int y2) {
			this.y2 = y2;
		}
    	
    }
}
