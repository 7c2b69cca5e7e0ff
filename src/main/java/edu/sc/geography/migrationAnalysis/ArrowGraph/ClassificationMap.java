/*
 * Shows a Swing panel holding a map with a unit polygon layer coloured by class, a region outline
 * layer made by merging units that share a region id, and symbol layers for flows and their nodes.
 * setData stores the shapes, classes and region ids, then builds the unit layer, the region shapes
 * and the region layer in that order. The region step computes region flows through the measure
 * and places nodes at population-weighted region centroids, while drawFlows draws flows from a
 * unit-level matrix at unit centroids. Layer ids start at -1, so the first build adds a layer and
 * later builds replace it under the same id. Clicking a node or flow line sets an HTML tooltip
 * with the populations, flows and measure values of the regions hit.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.map.GeneralLayer;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.LayerPolygon;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.SymbolLayer;
import edu.sc.geography.map.SymbolLine;
import edu.sc.geography.map.event.LayerEvent;
import edu.sc.geography.map.event.LayerListener;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.somregion.RegionExplorer_MV;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;

import javax.swing.JPanel;

public class ClassificationMap extends JPanel implements MouseListener, LayerListener{

	/**
	 * Purpose: show the map with
	 * 1.unit layer
	 * 2.region layer
	 * 3.flow layer 
	 */
	private static final long serialVersionUID = -2228797861928915955L;
	/**
	 * Unit polygons; index i here matches index i in unitClasses, unitColors and currentRegionIDs.
	 */
	private Shape[] unitShapes;
	/**
	 * Class index per unit; it indexes the palette from getColor, so it must lie below that
	 * palette's length (six when numberOfClasses is outside 4..9).
	 */
	private int[] unitClasses;
	private Color[] unitColors;
	private int numberOfClasses;
	/**
	 * Palettes run from light to dark and all use alpha 180, so layers underneath show through the
	 * fills.
	 */
	private static Color[] colorPurple = {new Color(242,240,247,180),
		new Color(218,218,235,180),		new Color(188,189,220,180), 
		new Color(158,154,200,180), 	new Color(117,107,177,180), 
		new Color(84, 39, 143,180)};

	private static Color[] colorOrange4 = {new Color(255,255,212,180), new Color(254,217,142,180),
		new Color(254,153,41,180), new Color(204,76,2,180) };
	private static Color[] colorOrange5 = {new Color(255,255,212,180), new Color(254,217,142,180),
		new Color(254,153,41,180), new Color(217,95,14,180), new Color(153,52,4,180) };
	private static Color[] colorOrange6 = {new Color(255,255,212,180), new Color(254,227,145,180),
		new Color(254,196,79,180), new Color(254,153,41,180), new Color(217,95,14,180), 
		new Color(153,52,4,180)};
	private static Color[] colorOrange7 = {new Color(255,255,212,180),new Color(254,227,145,180),
		new Color(254,196,79,180), new Color(254,153,41,180),new Color(236,112,20,180),  
		new Color(204,76,2,180), new Color(140,45,4,180)};
	private static Color[] colorOrange8 = {new Color(255,255,229,180),new Color(255,247,188,180),
		new Color(254,227,145,180), new Color(254,196,79,180), new Color(254,153,41,180),  
		new Color(236,112,20,180), new Color(204,76,2,180), new Color(140,45,4,180)};
	private static Color[] colorOrange9 = {new Color(255,255,229,180),new Color(255,247,188,180),
		new Color(254,227,145,180), new Color(254,196,79,180), new Color(254,153,41,180),  
		new Color(236,112,20,180), new Color(204,76,2,180), new Color(153,52,4,180), new Color(102,37,6,180) };
	
	private static Color[] colorGrey4 = {new Color(247,247,247,180),
		new Color(204,204,204,180),   
		new Color(150,150,150,180), new Color(82,82,82,180)};
	private static Color[] colorGrey5 = {new Color(247,247,247,180),
		new Color(204,204,204,180),   
		new Color(150,150,150,180), new Color(99,99,99,180), new Color(37,37,37,180)};
	private static Color[] colorGrey6 = {new Color(247,247,247,180),new Color(217,217,217,180),
		new Color(189,189,189,180),   
		new Color(150,150,150,180), new Color(99,99,99,180), new Color(37,37,37,180)};
	private static Color[] colorGrey7 = {new Color(247,247,247,180),new Color(217,217,217,180),
		new Color(189,189,189,180),   
		new Color(150,150,150,180), new Color(115,115,115,180), new Color(82,82,82,180), new Color(37,37,37,180)};
	private static Color[] colorGrey8 = {new Color(255,255,255,180),new Color(240,240,240,180),
		new Color(217,217,217,180), new Color(189,189,189,180),   
		new Color(150,150,150,180), new Color(115,115,115,180), new Color(82,82,82,180), new Color(37,37,37,180)};
	private static Color[] colorGrey9 = {new Color(255,255,255,180), new Color(240,240,240,180),
		new Color(217,217,217,180), new Color(189,189,189,180),   
		new Color(150,150,150,180), new Color(115,115,115,180), new Color(82,82,82,180), new Color(37,37,37,180),
		new Color(0,0,0,180)};
	
	private static Color[] colorGreen4 = {new Color(237,248,251,180),new Color(178,226,226,180),
		new Color(102,194,164,180),  new Color(35,139,69,180)};
	private static Color[] colorGreen5 = {new Color(237,248,251,180),new Color(178,226,226,180),
		new Color(102,194,164,180), new Color(44,162,95,180), new Color(0,109,44,180)};
	private static Color[] colorGreen6 = {new Color(237,248,251,180),new Color(204,236,230,180),
		new Color(153,216,201,180), new Color(102,194,164,180), new Color(44,162,95,180), 
		new Color(0,109,44,180)};
	private static Color[] colorGreen7 = {new Color(237,248,251,180),new Color(204,236,230,180),
		new Color(153,216,201,180), new Color(102,194,164,180), new Color(65,174,118,180), 
		new Color(35,139,69,180), new Color(0,88,36,180),};
	private static Color[] colorGreen8 = {new Color(247,252,253,180),new Color(229,245,249,180),
		new Color(204,236,230,180), new Color(153,216,201,180), new Color(102,194,164,180), 
		new Color(65,174,118,180), new Color(35,139,69,180), new Color(0,88,36,180),};
	private static Color[] colorGreen9 = {new Color(247,252,253,180),new Color(229,245,249,180),
		new Color(204,236,230,180), new Color(153,216,201,180), new Color(102,194,164,180), 
		new Color(65,174,118,180), new Color(35,139,69,180), new Color(0,109,44,180), new Color(0,68,27,180),};

	
	/**
	 * These values match the case labels 0, 1 and 2 in getColor.
	 */
	private static int COLORGREY = 0;
	private static int COLORORANGE=1;
	private static int COLORGREEN=2;
	private int classColor=COLORGREEN;
	
	private FlowMapConfigurer flowmapConfig;
	private Map map;
	private LayerPolygon unitLayer;
	private LayerPolygon regLayer;
	/**
	 * -1 means the layer has not been added yet; once set, an id is reused so rebuilds replace the
	 * layer in place instead of stacking new ones.
	 */
	private int unitLayerID=-1,nodeLayerID=-1, flowLayerID=-1,regionLayerID=-1;
	/**
	 * Both flags start true and are not changed here, so the unit fill follows unitFill alone.
	 */
	private boolean wArea=true, wPop=true;
	/**
	 * Updated by layerChanged and read when the unit layer is rebuilt, so a rebuilt layer keeps
	 * the fill state the user chose.
	 */
	private boolean unitFill = true;
	private float[][] flowMatrix;
	/**
	 * Holds the threshold last returned by FlowMapConfigurer.setFlows or passed to drawFlows;
	 * tooltips for flow lines compare against it.
	 */
	private float flowThreshold;
	private int[][] flowDirection;
	private static boolean DOWNFLOW=false;
	private static boolean UPFLOW=true;
	String[] lineTypes = {"Straight Line", "Curve Line"}; 
	private int lineType;
	boolean enableToolTip=true;
   
    private String shapeFileName;
    
    private double[][] unitCentroids;
    /**
     * One column per level, one row per unit; setData fills only column 0, so currentLevel stays
     * 0.
     */
    private int[][] regionalizationResult;
	/**
	 * Region outlines per level, produced by RegUtil.extractShapesFaster from the unit areas and
	 * regionalizationResult.
	 */
	private Area[][] regionShapes;
	private int currentLevel;
	private int[] currentRegionIDs;
	private float[][] plotData;     
    private float[][] regionFlowsMeasure;

	private MeasureSI measure;
	private ExpectationSI ex;
	
    /**
     * Fixed to false here, so addRegionLayers always takes the path with separate flow and node
     * layers.
     */
    private boolean flowsAndNodesSameLayter=false;
	
	/**
	 * The map fills the whole panel through a 1×1 grid. Clicks are heard on the map itself, not on
	 * this panel, so mouseClicked gets coordinates in map space.
	 */
	public ClassificationMap(ExpectationSI expectation, MeasureSI ms) {
		super();
		flowmapConfig = new FlowMapConfigurer();
		map = new Map();
		map.setBackground(Color.black);
		setLayout(new GridLayout(1, 1));
		add(map);

		flowLayerID=-1;
		measure=ms;
		ex=expectation;
		map.addMouseListener(this);
	}
	/**
	 * regResult must have one region id per unit. The order of the three calls matters:
	 * prepareRegionShapes fills regionShapes and unitCentroids, and addRegionLayers reads both.
	 */
	public void setData(Shape[] shps, int[] unitclasses, int numberofclasses, int[] regResult) {
		unitShapes = shps;
		unitClasses = unitclasses;
		numberOfClasses = numberofclasses;
		currentRegionIDs = regResult;
		setClassColor(COLORGREEN);		
		// Wraps the flat region ids as an n×1 matrix, the shape extractShapesFaster expects. For
		// example, {0,0,1} becomes {{0},{0},{1}}.
		regionalizationResult=new int[regResult.length][1];
		for(int i=0; i<regResult.length; i++)
			regionalizationResult[i][0]=regResult[i];
		addUnitLayers();
		prepareRegionShapes(); 
		addRegionLayers();
	}
	private void addUnitLayers() {
		// On a rebuild, the old layer's boundary and fill flags are copied to the new layer so
		// user toggles survive new data.
		if(unitLayer == null){
			unitLayer = new LayerPolygon(unitShapes, 5);      
			unitLayer.setDrawBoundary(ArrowGraphExplorer.showUnitBoundary);
		}else {
			boolean b = unitLayer.isDrawBoundary(), f = unitLayer.isFill();
			unitLayer = new LayerPolygon(unitShapes, 5); 
			unitLayer.setDrawBoundary(b);
			unitLayer.setFill(f);
		}
		unitLayer.setDrawColor(Color.gray);
		unitColors = new Color[unitShapes.length];
		// Each unit's colour is looked up by its class. With 5 classes and class 3, the colour is
		// the fourth entry of the 5-colour palette.
		for (int i=0; i<unitColors.length; i++)
			unitColors[i] = getColor(numberOfClasses)[unitClasses[i]];
		if(unitLayerID<0)
			unitLayerID = map.addLayer(unitLayer).getId();    
		else map.replaceLayer(unitLayer, unitLayerID);
		map.setLayerName(shapeFileName, unitLayerID);
		map.setRemovable(unitLayerID, false);  
		map.setLayerColors(unitColors, unitLayerID);  
		// The fill is on only while wArea, wPop and unitFill are all true.
		map.getLayer(unitLayerID).setFill(wArea&&wPop&&unitFill);
		
	}
	private void addFlowLayers() {
		// Symbols are sized by the inverse of the current zoom scale, so they keep a steady screen
		// size.
		double s = 1/map.getCurrentScale();
		// Flow endpoints are unit centroids, so flowMatrix must be indexed by unit in the same
		// order as unitShapes.
		double[][] regXY = MapUtil.getPolygonCentroids(unitShapes);				
		flowmapConfig.configureNodesAndFlowsLayers(flowMatrix, regXY, s, (Layer)(map.allLayers[unitLayerID]), flowThreshold,flowDirection);
		SymbolLayer flowLayer = flowmapConfig.getFlowSymbolLayer();
		if(lineType>0 && flowLayer != null) flowLayer.setStyle(RegionExplorer_MV.styleInLayer[lineType]);
		if (flowLayer != null){
			if(flowLayerID<0)
				flowLayerID = map.addSymbolLayer(flowLayer).getId();
			else  map.replaceSymbolLayer(flowLayer, flowLayerID);
			map.setLayerName("Flow Layer", flowLayerID);
			map.setRemovable(flowLayerID, false);
			map.setIndicationLayer(flowLayerID);
			map.setColorChangedLayer(flowLayerID);
			map.setSelectionLayer(flowLayerID);
		} else if (flowLayerID >= 0)
			map.setVisibleLayer(flowLayerID, false); //in case of zero flows
		SymbolLayer nodeLayer = flowmapConfig.getNodeymbolLayer();
		// Linking the two layers in both directions lets a selection in either layer reach the
		// other.
		if (flowLayer != null) {
			nodeLayer.addSymbolLayerListener(flowLayer);
			flowLayer.addSymbolLayerListener(nodeLayer);
		}
		if(nodeLayerID<0)
			nodeLayerID = map.addSymbolLayer(nodeLayer).getId();
		else  map.replaceSymbolLayer(nodeLayer, nodeLayerID);
		map.setLayerName("Flow Node Layer", nodeLayerID);
		map.setRemovable(nodeLayerID, false);
		map.repaint();
	}
	private void addRegionLayers(){	
				// Uses the outlines for the current level; with setData this is always level 0.
				Shape[] currentRegions =(Shape [])regionShapes[currentLevel];
				if(regLayer==null){
					regLayer= new LayerPolygon(currentRegions, 5);      		
					
				}
				else {
					// Carries the boundary and fill flags of the previous region layer over to the
					// replacement.
					boolean b = regLayer.isDrawBoundary(), f = regLayer.isFill();
					regLayer= new LayerPolygon(currentRegions, 5);
					regLayer.setDrawBoundary(b);
					regLayer.setFill(f);
				}
				regLayer.setDrawColor(Color.gray.darker());
				regLayer.setDefaultLineWidth(2);		
				// The code treats regIdx as offsets: units of region r sit in
				// dataIDsOrderredByRegions from regIdx[r] up to regIdx[r+1]. So k =
				// regIdx.length-1 regions; for example, regIdx {0,3,5} gives 2 regions, with
				// region 1 holding positions 3 and 4.
				int[] dataIDsOrderredByRegions = new int[currentRegionIDs.length];
				int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, dataIDsOrderredByRegions);
				int k=regIdx.length-1;
				String[] regName=new String[k];
				for(int r=0; r<k; r++)
					regName[r] = (new Integer(r)).toString();
				regLayer.setShpNames(regName);
				float[] regPopulation=new float[k],regDensity=new float[k],regArea=new float[k];
				Color[] regcolors=new Color[regDensity.length];

				if(regionLayerID<0)
					regionLayerID=map.addLayer(regLayer).getId();
				else  
					map.replaceLayer(regLayer, regionLayerID);
				map.setLayerName("Region Layer", regionLayerID);
				map.setRemovable(regionLayerID, false);
				
				map.setLayerColors(regcolors, regionLayerID);
				map.setSelectedObservationsInt(null);
				// The region layer shows outlines only, so the unit colours underneath stay
				// visible.
				map.getLayer(regionLayerID).setFill(false);
				// Node positions are unit centroids weighted by unit population within each
				// region.
				double [][] regXY =MapUtil.getPopWeightedRegionCentroids(unitCentroids, ex.getPopulation(), dataIDsOrderredByRegions, regIdx);
				// setFlows may return a different threshold; it is stored so the tooltip filter in
				// mouseClicked uses the same value.
				flowThreshold=flowmapConfig.setFlows(regXY, measure, currentRegionIDs, flowThreshold);
				double s = 1/map.getCurrentScale();
				flowmapConfig.configureNodesAndFlowsLayers(regXY, s, (Layer)(map.allLayers[regionLayerID]), flowThreshold);
				SymbolLayer flowLayer = flowmapConfig.getFlowSymbolLayer();

				SymbolLayer flowAndNodesLayer = flowmapConfig.getFlowAndNodeymbolLayer();
				if(!flowsAndNodesSameLayter){
					if(lineType>0 && flowLayer != null) flowLayer.setStyle(RegionExplorer_MV.styleInLayer[lineType]);
					if (flowLayer != null){
						if(flowLayerID<0){
							flowLayerID = map.addSymbolLayer(flowLayer).getId();
						}
						else{
							// When replacing, the new flow layer takes the boundary and fill flags
							// of the layer now on the map at flowLayerID.
							boolean b = (map.getLayer(flowLayerID)).isDrawBoundary(), f = map.getLayer(flowLayerID).isFill();
							flowLayer.setDrawBoundary(b);
							flowLayer.setFill(f);
							map.replaceSymbolLayer(flowLayer, flowLayerID);
						}
						map.setLayerName("Flow Layer", flowLayerID);
						map.setRemovable(flowLayerID, false);
						map.setIndicationLayer(flowLayerID);
						map.setColorChangedLayer(flowLayerID);
						map.setSelectionLayer(flowLayerID);
					} 
					else if (flowLayerID >= 0)
						map.setVisibleLayer(flowLayerID, false); //in case of zero flows
				}
				else{
					// In this branch, lineType goes straight to setStyle, not through
					// RegionExplorer_MV.styleInLayer.
					if(lineType>0 && flowAndNodesLayer != null) flowAndNodesLayer.setStyle(lineType);
					if (flowAndNodesLayer != null){
						if(flowLayerID<0){
							flowLayerID = map.addSymbolLayer(flowAndNodesLayer).getId();
						}
						else{
							boolean b = (map.getLayer(flowLayerID)).isDrawBoundary(), f = map.getLayer(flowLayerID).isFill();
							flowAndNodesLayer.setDrawBoundary(b);
							flowAndNodesLayer.setFill(f);
							map.replaceSymbolLayer(flowAndNodesLayer, flowLayerID);
						}
						map.setLayerName("Flow Layer", flowLayerID);
						map.setRemovable(flowLayerID, false);
						map.setIndicationLayer(flowLayerID);
						map.setColorChangedLayer(flowLayerID);
						map.setSelectionLayer(flowLayerID);
					} 
					else if (flowLayerID >= 0)
						map.setVisibleLayer(flowLayerID, false); //in case of zero flows
				}

				SymbolLayer nodeLayer = flowmapConfig.getNodeymbolLayer();
				// The link here runs from the node layer to the flow layer only, unlike in
				// addFlowLayers, where it runs both ways.
				if(!flowsAndNodesSameLayter) nodeLayer.addSymbolLayerListener(flowLayer); 

				
				if(nodeLayerID<0){
					nodeLayerID=map.addSymbolLayer(nodeLayer).getId();
				}
				else{
					boolean b = (map.getLayer(nodeLayerID)).isDrawBoundary(), f = map.getLayer(nodeLayerID).isFill();
					nodeLayer.setDrawBoundary(b);
					nodeLayer.setFill(f);
					map.replaceSymbolLayer(nodeLayer, nodeLayerID);
				}
				map.setLayerName( "Flow Node Layer", nodeLayerID);
				map.setRemovable(nodeLayerID, false);	
				
				map.repaint();
	}
	/**
	 * Units are turned into Area objects once, and both the centroids and the region outlines come
	 * from these areas.
	 */
	private void prepareRegionShapes() {
		int n= unitShapes.length;
		Area[] shapesAsArea = new Area[n];
		for(int i=0;i<n;i++)
			shapesAsArea[i] = new Area(unitShapes[i]);
		
		unitCentroids = MapUtil.getCentroids(shapesAsArea);
		regionShapes = RegUtil.extractShapesFaster(shapesAsArea, regionalizationResult, null);
	}
	
	/**
	 * Requires a flow layer that is already on the map and is a SymbolLine, and a lineType that is
	 * a valid index into RegionExplorer_MV.styleInLayer.
	 */
	public void setLineType(int lineType_){
		lineType=lineType_;
		// The layer is hidden while its style changes, then shown again. Its boundary is turned
		// off, and it is drawn as 1-pixel unfilled gray lines at alpha 100.
		map.setVisibleLayer(flowLayerID, false);
		SymbolLine flowSymbol =(SymbolLine)map.getLayer(flowLayerID);
		flowSymbol.setStyle(RegionExplorer_MV.styleInLayer[lineType]);
		map.setVisibleLayer(flowLayerID,true);
		map.setLayerBoundaryVisible(false,flowLayerID);
		flowSymbol.setDefaultLineWidth(1);
	    flowSymbol.setFillColor(null);
	    flowSymbol.setDrawColor((new Color(Color.gray.getRed(),Color.gray.getGreen(),Color.gray.getBlue(),100)));
	    // Shapes are transformed again so the new line style is in screen coordinates before the
	    // repaint.
	    map.transformShapes();
		map.repaint();
	}
	public int getFlowLayerId(){
		return flowLayerID;
	}
	private Color[] getColorPurple() {
		return colorPurple;
	}
	public static  Color[] getColorGreen(int numberOFClasses) {
		switch(numberOFClasses){
			case 4: return colorGreen4;
			case 5: return colorGreen5;
			case 6: return colorGreen6;
			case 7: return colorGreen7;
			case 8: return colorGreen8;
			case 9: return colorGreen9;
			default: return colorGreen6;	
		}
	}
	/**
	 * Picks a palette by classColor and numberOFClasses; it returns null when classColor is not 0,
	 * 1 or 2.
	 */
	public   Color[] getColor(int numberOFClasses) {
		
			Color[] colors = null;
			switch(getClassColor()){
				case 0: colors = getColorGrey(numberOFClasses);
				case 1: colors = getColorOrange(numberOFClasses);
				case 2: colors = getColorGreen(numberOFClasses);
			}
			return colors;
	}
	private void setClassColor(int classcolor){
		classColor = classcolor;
	}
	private int getClassColor(){
		return classColor;
	}
	public static  Color[] getColorGrey(int numberOFClasses) {
		switch(numberOFClasses){
			case 4: return colorGrey4;
			case 5: return colorGrey5;
			case 6: return colorGrey6;
			case 7: return colorGrey7;
			case 8: return colorGrey8;
			case 9: return colorGrey9;
			default: return colorGrey6;	
		}
	}
	public static  Color[] getColorOrange(int numberOFClasses) {
		switch(numberOFClasses){
			case 4: return colorOrange4;
			case 5: return colorOrange5;
			case 6: return colorOrange6;
			case 7: return colorOrange7;
			case 8: return colorOrange8;
			case 9: return colorOrange9;
			default: return colorOrange6;	
		}
	}
	/**
	 * A new configurer is made on each call, so node ids and flow origin/destination pairs read
	 * later by mouseClicked come from this drawing.
	 */
	public void drawFlows(float[][] flows, float flowthreshold, int[][] flowDirection) {
		flowMatrix = flows;
		flowThreshold = flowthreshold;
		this.flowDirection = flowDirection;
		flowmapConfig = new FlowMapConfigurer();
		addFlowLayers();
	}
	
	public Color[] getUnitColors() {
		return unitColors;
	}
	public void setVisibleLayer(int layer_id, boolean isVisible){ 
		map.setVisibleLayer(layer_id, isVisible);
		map.repaint();
	}
	public int getUnitId() {
		return unitLayerID;
	}
	// show or hide the boundaries of the unit layer
	public void setUnitBoundaryVisibibility(boolean b) {
		int layerUnitid = getUnitId();  
		map.getLayer(layerUnitid).setDrawBoundary(b);
		map.setVisibleLayer(layerUnitid, true);
	}
	public void setIndicationLayer(int id) {
		map.setIndicationLayer(id);
	}
	// to remove the fill color in the unit layer. so primary color displayed.
	public void setUnitDensityVisibibility(boolean b) {
		int layerUnitid = getUnitId();  
		map.getLayer(layerUnitid).setFill(b);
		map.setVisibleLayer(layerUnitid, true);
	} 
	/**
	 * Returns null until addUnitLayers has run.
	 */
	public Layer getUnitLayer() {
		if(unitLayerID != -1)
			return (Layer) map.getLayer(unitLayerID);
		else
			return null;
	}
	public SymbolLayer getFlowLayer() {
		if(flowLayerID !=-1 )
			return (SymbolLayer)map.getLayer(flowLayerID);
		else
			return null;
	}
	public SymbolLayer getNodeLayer() {
		if(nodeLayerID !=-1)
			return (SymbolLayer)map.getLayer(nodeLayerID);
		else
			return null;
	}	
	public Map getMap() {
		return map;
	}
	/**
	 * Nodes are checked before flow lines, so a click on a node that overlaps a line reports the
	 * node. Within each layer, the first shape in array order that contains the point wins.
	 */
	public void mouseClicked(MouseEvent e) {
		int xPos = e.getX(), yPos = e.getY(); 
		if(flowLayerID == -1 && nodeLayerID ==-1) return;
		if( (nodeLayerID!=-1) && map.getLayer(nodeLayerID).visible){
			int reg=-1;
			Shape[] nodes = map.allLayers[nodeLayerID].shapes;
			if(nodes!=null)
				for(int i=0; i<nodes.length; i++)
					if(nodes[i].contains(xPos,yPos)){
						// The symbol index is mapped back to a region id through the configurer's
						// node ids.
						reg=flowmapConfig.getNodeymbolLayer().getNodeIds()[i];
						break;
					}
			// regIdx is read with the same offset rule as in addRegionLayers. For example, with
			// regIdx {0,3,5} and reg 1, regions gets 2 unit ids copied from positions 3 and 4.
			if(reg!=-1 && enableToolTip) {
				int[] regionDataIDs = new int[regionalizationResult.length];
				int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);
				int[] regions = new int[regIdx[reg+1]-regIdx[reg]];
				System.arraycopy(regionDataIDs, regIdx[reg], regions, 0, regions.length);
				int cnt = regions.length;
				int pop=(int) ex.getRegionPopulation(regions,0,cnt);  
				int flow=(int) ex.getWithinRegionFlow(regions,0,cnt);
				// Population, flow and measure values are cut to int before they are shown.
				int measureReg = (int) measure.calculateWithinRegionMeasure(regions,0,cnt);
				String measureInfo = "Mapped: </b>"+measure.toString()+"<br><b> Value: </b>"+(measureReg);
				String popInfo = "<br><b>Region: </b>"+cnt+" units, pop: "+pop;
				String flowInfo ="<br><b>Flow (within): </b> "+flow;
				String allInfo = "<html><b>"+measureInfo+popInfo+flowInfo+"</html>";
				map.setToolTipText(allInfo);
				// Returning here skips the flow-line check once a node tooltip is set.
				return;
			}
		}
		if(flowLayerID!= -1 && enableToolTip){
			Shape visibleFlowLines[]=map.allLayers[flowLayerID].shapes;
			double popInd, popOut, flow, flowR;
			int cntInd, cntOut, regInd=-1, regOut=-1;
for(int i=0;i<visibleFlowLines.length; i++)
	if(visibleFlowLines[i].contains(xPos,yPos)){
		// Column 0 of getFlowOrgDest is taken as region A and column 1 as region B.
		regInd=flowmapConfig.getFlowOrgDest()[i][0];
		regOut=flowmapConfig.getFlowOrgDest()[i][1];
		break;
	}
if(regInd!=-1 &&regOut!=-1){
	int[] regionDataIDs = new int[regionalizationResult.length];
	int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);
	int[][] regions = new int[2][];
// Each region's unit ids are copied out with the same offset rule used for nodes.
regions[0]= new int[regIdx[regInd+1]-regIdx[regInd]]; 
regions[1]= new int[regIdx[regOut+1]-regIdx[regOut]];
System.arraycopy(regionDataIDs, regIdx[regInd], regions[0], 0, regions[0].length);
System.arraycopy(regionDataIDs, regIdx[regOut], regions[1], 0, regions[1].length);

cntInd = regions[0].length; cntOut= regions[1].length;
popInd=ex.getRegionPopulation(regions[0],0,cntInd);  
popOut=ex.getRegionPopulation(regions[1],0,cntOut);  
// Flow and measure are computed both ways: A to B first, then B to A with the argument order
// swapped.
flow=ex.getBetweenRegionFlow(regions[0],0,cntInd,regions[1],0,cntOut);
flowR=ex.getBetweenRegionFlow(regions[1],0,cntOut,regions[0],0,cntInd);

double measureFlow = measure.calculateBetweenRegionMeasure(regions[0],0,cntInd,regions[1],0,cntOut);
double measureFlowR = measure.calculateBetweenRegionMeasure(regions[1],0,cntOut,regions[0],0,cntInd);
String measureInfo = "Mapped: </b>"+measure.toString()+"<br><b> value(flowAB): </b>"+(int)(measureFlow)+"<b> value(flowBA): </b>"+(int)measureFlowR;
String popInfo = "<br><b>Region A: </b>"+cntInd+" units, pop: "+(int)popInd+"<br><b>"+"Region B: </b>"+cntOut+" units, pop: "+ (int)popOut;
String flowInfo ="<br><b>Flow A-B: </b> "+(int) flow+"<b>"+" Flow B-A: </b> "+(int)flowR;
// The tooltip changes only if at least one direction meets flowThreshold; otherwise the earlier
// tooltip text stays.
if(flow >=flowThreshold ||flowR >=flowThreshold){
	String allInfo = "<html><b>"+measureInfo+popInfo+flowInfo+"</html>";
	map.setToolTipText(allInfo);
}
	return;
		}

		}
	}
	@Override
	public void mouseEntered(MouseEvent e) {	}
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {
	     if (e.isPopupTrigger()){
	     }
	}      
     	public static void main(String[] args){
     	}
		public void setUnitShapeFileName(String s) {
			shapeFileName = s;
		}
		@Override
		public void layerChanged(LayerEvent e) {
			int type = e.getType();
			GeneralLayer layer = e.getLayer();
			// Event type 55550 on the unit layer sets unitFill to true, and 55551 sets it to
			// false; addUnitLayers reads the flag on the next rebuild.
			if (type == 55550) {
				if (layer.getId() == unitLayerID) {
					unitFill = true;
				}
			} else if (type == 55551) {
				if (layer.getId() == unitLayerID) {
					unitFill = false;
				}
			}
		}
     	
}
