/*
 * Shows a hierarchical regionalization of areal units on a Swing map: a unit polygon layer shaded
 * by population density, region polygons at the current level, and symbol layers for unit flows,
 * region flows and region nodes that a FamilyTreeMapConfigurer produces. setData stores the unit
 * shapes, areas, populations, flows and the per-level region assignment, builds the unit layer,
 * computes region shapes for every level, selects the last level and then builds the region and
 * flow layers. prepareRegionShapes must run before setHierarchicalLevel and addRegionLayers,
 * because both read regionShapes. Level changes, threshold changes and line-type changes rebuild
 * or restyle layers. Layer ids start at -1 and, once assigned, are reused through replaceLayer.
 * Mouse handlers select the flows touching a clicked node or region, set tooltips and outline the
 * region under the cursor.
 */
package edu.sc.geography.migrationAnalysis;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.sc.geography.map.GeneralLayer;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.LayerPolygon;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.SymbolLayer;
import edu.sc.geography.map.SymbolLine;
import edu.sc.geography.map.SymbolLineAndNodes;
import edu.sc.geography.map.classification.ClassificationUtil;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.map.event.LayerEvent;
import edu.sc.geography.map.event.LayerListener;
import edu.sc.geography.mvflowmapping.FlowMapConfigurer;
import edu.sc.geography.plot.PlotEvent;
import edu.sc.geography.plot.PlotListener;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.somregion.TrjRegionExplorer;
import edu.sc.geography.util.findDataFolder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * FamilyTreeMap class in migration analysis package
 */
public class FamilyTreeMap extends JPanel implements MouseListener,
		MouseMotionListener, PlotListener, LayerListener {

	private static final long serialVersionUID = 4222533132982503426L;

	/**
	 * One shape per unit; a unit's index here is its id in every other per-unit array and in the
	 * flow and regionalization tables.
	 */
	private Shape[] unitShapes;
	/**
	 * unitDensity is population divided by area, and addUnitLayers only fills it when both area
	 * and population weighting are on.
	 */
	private float[] unitArea, unitPopulation, unitDensity;
	/**
	 * Filled by prepareRegionShapes: row i holds unit i's centroid x at index 0 and y at index 1.
	 */
	private double[][] unitCentroids; // will be used to draw region flows

	/**
	 * Class breaks for unitDensity; setFillColor(int) reuses them to restore the density colours.
	 */
	private double[] unitDensityBreaks;
	/**
	 * Indexed [level][region]: one Area per region for each column of the regionalization result.
	 */
	private Area[][] regionShapes;
	/**
	 * currentLevel selects a column of originalRegionalizationResult, and currentRegionIDs[i] is
	 * unit i's region at that level. unitRegIDs maps each unit to itself, so unit flows are
	 * handled as one-unit regions.
	 */
	private int currentLevel, currentRegionIDs[], unitRegIDs[];

	private float[][] plotData; // flow data

	private float[][] regionFlowsMeasure;

	/**
	 * Density of each region at the current level, rebuilt by addRegionLayers and reused by
	 * setFillColor(int).
	 */
	private float[] regDensity;
	private double[] regDensityBreaks;
	/**
	 * Filled together by RegUtil.parseRegionResult: unit ids grouped by region, with regIdx[r] up
	 * to regIdx[r+1] marking the positions that hold region r's units.
	 */
	private int[] dataIDsOrderredByRegions, regIdx ;
	
	/**
	 * NaN until the configurer returns a threshold. NaN also fails every comparison, which matters
	 * for the tooltip test in mouseClicked.
	 */
	private float regFlowThreshold = Float.NaN; // only draw flows above this
												// threshold
	private float unitFlowThreshold = Float.NaN; // only draw unit flows above this
	// threshold

	private float[] flowThresholds;
	/**
	 * Rows of origin unit, destination unit and flow count.
	 */
	private int[][] flowData;
	/**
	 * Square unit-by-unit matrix; only the first setData overload builds it.
	 */
	private float[][] flowMatrix;
	/**
	 * Indexed [unit][level]; each entry is the region id of that unit at that level, counted from
	 * 0.
	 */
	private int[][] originalRegionalizationResult;
	private MeasureSI measure;
	private ExpectationSI ex;

	private Map map;
	private LayerPolygon unitLayer, regLayer;
	private SymbolLayer unitNodeLayer;
			
	private FamilyTreeMapConfigurer familyTreeMapConfig;


	/**
	 * -1 means the layer has not been added to the map yet. Each id is set by the first add and
	 * kept for later replaceLayer calls.
	 */
	private int unitLayerID = -1, regionLayerID = -1, nodeLayerID = -1, unitNodeLayerID = -1;
	public int unitFlowLayerID = -1, regFlowLayerID = -1;
	
	/**
	 * wArea and wPop together switch density shading on. unitFill and regFill are switched by
	 * layerChanged events and also gate the fill.
	 */
	private boolean wArea = true, wPop = true, regFill = true, unitFill = true;
	/**
	 * When true, region flows and region nodes are drawn by one combined symbol layer stored under
	 * regFlowLayerID.
	 */
	private boolean flowsAndNodesSameLayer = false;
	boolean enableToolTip = false;

	
	private String shapeFileName;
	
	/**
	 * Both line types index TrjRegionExplorer.styleInLayer; negative values skip setting a style.
	 */
	private int lineType = TrjRegionExplorer.DIRECTIONALCURVED;
	private int unitLineType = TrjRegionExplorer.DIRECTIONALCURVED;
	private String[] shpNames = null;

	private BasicStroke stroke = new BasicStroke(2);
	private Graphics2D g2d;

	public boolean unitFlowLayerVisible = true, regFlowLayerVisible = true,
			nodeLayerVisible = true;
	
	/**
	 * Fill colours set through setFillColor(int, Color), one per target layer.
	 */
	private Color unitFillClr = Color.gray, regFillClr = Color.gray.darker(), 
			unitFlowFillClr = Color.gray, regFlowFillClr = Color.gray,
			nodeFillClr = Color.gray.darker();

	/**
	 * Boundary colours. The unit and region values are reapplied every time those layers are
	 * rebuilt.
	 */
	private Color unitBoundaryClr = Color.DARK_GRAY, regBoundaryClr = Color.gray.darker(), unitFlowBoundaryClr = Color.gray,
			regFlowBoundaryClr = Color.gray, nodeBoundaryClr = Color.gray.darker();

	
	/**
	 * Boundary sizes per target. The unit and region arrays are reapplied when those layers are
	 * rebuilt; null leaves the layer defaults.
	 */
	private int[] unitBoundarySizes = null, regBoundarySizes = null, 
			unitFlowBoundarySizes = null, regFlowBoundarySizes = null, nodeBoundarySizes = null;
	
	/** The layer Event Listeners */
	private transient Vector layerEventListeners;	
	
	/**
	 * Constructor.
	 * 
	 * @param expectation
	 *            ExpectationSI
	 * @param measure
	 *            MeasureSI Measure
	 */
	public FamilyTreeMap(ExpectationSI expectation, MeasureSI measure) {

		// The configurer receives this panel and supplies every flow and node symbol layer and
		// their origin-destination tables.
		familyTreeMapConfig = new FamilyTreeMapConfigurer(this);

		map = new Map();
		map.setAutoFullExtent(false);
		map.setBackground(Color.black);
		this.measure = measure;
		this.ex = expectation;
		// A 1x1 grid makes the map fill the whole panel.
		setLayout(new GridLayout(1, 1));
		add(map);
		regFlowLayerID = -1;

		// Listening on the map rather than on the panel gives event coordinates in the map
		// component's space, which the hit tests below rely on.
		map.addMouseListener(this);
		map.addMouseMotionListener(this);
	}

	/**
	 * Set data for the map.
	 * 
	 * @param shps
	 *            Shape[] shapes of units
	 * @param unitAreas
	 *            float[] areas of units
	 * @param unitPopulation
	 *            float[] population
	 * @param flows
	 *            int[][] origins, destinations and flowdata
	 * @param regResult
	 *            int[][] regionalization results from the SOMRegionalizer
	 */
	public void setData(Shape[] shps, float[] unitAreas, float[] unitPopulation,
 			int[][] flows, int[][] regResult) {

		this.unitShapes = shps;
		this.unitPopulation = unitPopulation;
		this.unitArea = unitAreas;
		this.flowData = flows;
		this.originalRegionalizationResult = regResult;

		// expectation has to be -population and -fliwmatrix
		int locCnt = shps.length;
		// Matrix sized by unit count. Each flow row writes one cell, so a repeated
		// origin-destination pair keeps its last count: rows {0,2,5} and {0,2,7} leave
		// flowMatrix[0][2] = 7. Unit ids in flows must be below shps.length.
		this.flowMatrix = new float[locCnt][locCnt];

		for (int i = 0; i < flows.length; i++) {
			this.flowMatrix[flows[i][0]][flows[i][1]] = flows[i][2];
		}

		// The expectation is given the shapes and the flow matrix before measure.setData(ex), so
		// the measure is built on the new data.
		ex.setUnitShapes(shps);
		ex.setFlowData(this.flowMatrix, this.unitPopulation);
		measure.setData(ex);

		// Order matters: prepareRegionShapes computes unitCentroids and regionShapes,
		// setHierarchicalLevel reads regionShapes, and addRegionLayers reads both of them plus
		// currentRegionIDs.
		addUnitLayers();
		prepareRegionShapes();
		// Starts at the last column of the regionalization result.
		setHierarchicalLevel(this.regionShapes.length - 1);

		this.addRegionLayers();

	}
	/**
	 * Set data for the map.
	 * 
	 * @param shps
	 *            Shape[] shapes of units
	 * @param unitAreas
	 *            float[] areas of units
	 * @param unitPopulation
	 *            float[] population
	 * @param flows
	 *            int[][] origins, destinations and flowdata
	 * @param regResult
	 *            int[][] regionalization results from the SOMRegionalizer
	 * @param e
	 *            ExpectationSI
	 * @param ms
	 *            MeasureSI
	 */
	public void setData(Shape[] shps, float[] unitAreas, float[] unitPopulation,
			int[][] flows, int[][] regResult, ExpectationSI e,
			MeasureSI ms) {

		this.unitShapes = shps;
		this.unitPopulation = unitPopulation;
		this.unitArea = unitAreas;
		this.flowData = flows;
		this.originalRegionalizationResult = regResult;

		// expectation has to be -population and -fliwmatrix

		this.ex = e;
		// This overload neither rebuilds flowMatrix nor passes data to e or ms; they are used as
		// given.
		this.measure = ms;

		// Adds a background outline layer from the data folder. Any exception while reading or
		// adding it is ignored, and the map is then built without it.
		File fileBackShp = new File(findDataFolder.find()+"/familytree/NYNE_states.shp");		
		try { 
			new ShapeFile(fileBackShp.getAbsolutePath());
			// The parameter shps is reused for the background shapes. The unit shapes were already
			// stored in unitShapes, and later steps read that field.
			shps = ShapeSimplifier.simplify(fileBackShp.getAbsolutePath());
			Layer backlayer = map.addDataLayer(shps, 5);
			backlayer.setDefaultLineWidth(2);
		} catch (Exception ex) {
		}
		

		addUnitLayers();
		prepareRegionShapes();
		setHierarchicalLevel(this.regionShapes.length - 1);

		this.addRegionLayers();
	}
	/**
	 * set data for Family tree map
	 * @param shps
	 * @param unitAreas
	 * @param unitPopulation
	 * @param unitShpNames
	 * @param flows
	 * @param regResult
	 * @param e
	 * @param ms
	 */
	public void setData(Shape[] shps, float[] unitAreas, float[] unitPopulation,
			String[] unitShpNames, int[][] flows, int[][] regResult, ExpectationSI e,
			MeasureSI ms) {

		this.unitShapes = shps;
		this.unitPopulation = unitPopulation;
		this.unitArea = unitAreas;
		this.flowData = flows;
		this.originalRegionalizationResult = regResult;
		// Names handed to the unit layer through setShpNames in addUnitLayers.
		this.shpNames = unitShpNames;

		// expectation has to be -population and -fliwmatrix

		this.ex = e;
		this.measure = ms;

		File fileBackShp = new File(findDataFolder.find()+"/familytree/NYNE_states.shp");
		File fileBackShpWEL = new File(findDataFolder.find()+"/familytree/uniqueWEL_NYNE_prj.shp");

		try { 
			new ShapeFile(fileBackShp.getAbsolutePath());
			shps = ShapeSimplifier.simplify(fileBackShp.getAbsolutePath());
			Layer backlayer = map.addDataLayer(shps, 5);
			// The background is drawn only as grey outlines, without fill, so the unit and region
			// layers stay visible beneath it.
			backlayer.setDrawBoundary(true);
			backlayer.setDrawColor(Color.GRAY);
			backlayer.setDefaultLineWidth(1.5f);
			backlayer.setFill(false);
		} catch (Exception ex) {
		}
		

		addUnitLayers();
		prepareRegionShapes();
		setHierarchicalLevel(this.regionShapes.length - 1);

		this.addRegionLayers();
		
	}

	/**
	 * Replaces the configurer, then rebuilds the region and flow layers with a NaN threshold. If
	 * expectation is null, the old expectation and measure are both kept and the measure argument
	 * is ignored.
	 */
	public void updateMeasure(ExpectationSI expectation, MeasureSI measure) {

		familyTreeMapConfig = new FamilyTreeMapConfigurer(this);

		if (expectation != null) {
			this.ex = expectation;
			this.measure = measure;
		}
		addRegionLayers();
	}

	/**
	 * Return flow data
	 * 
	 * @return float[][] flow data
	 */
	public float[][] getPlotData() {

		return plotData;
	}

	/**
	 * Return pairs of origins, destination and flow data
	 * 
	 * @return int[][] origins, destinations and flow data
	 */
	public int[][] getUnitOrgDestPairs() {
		return familyTreeMapConfig.getUnitFlowOrgDest();
	}
	
	/**
	 * Return pairs of origins, destination and flow data
	 * 
	 * @return int[][] origins, destinations and flow data
	 */
	public int[][] getOrgDestPairs() {
		// In combined mode the pairs include the configurer's internal flows, matching the
		// combined layer's shapes.
		if (!flowsAndNodesSameLayer)
			return familyTreeMapConfig.getFlowOrgDest();
		else
			return familyTreeMapConfig.getFlowOrgDestWithInternals();
	}

	/**
	 * Set the level of the hierarchical regionalization
	 * 
	 * @param level
	 *            int level of regionalization
	 */
	public void setHierarchicalLevel(int level) {
		// Only values above the range are clamped: with 4 levels, a request for 7 becomes 3.
		if (level >= this.regionShapes.length)
			level = this.regionShapes.length - 1;
		this.currentLevel = level;
		// Allocated once with one slot per unit and overwritten on each level change.
		if (this.currentRegionIDs == null) {
			this.currentRegionIDs = new int[unitShapes.length];
		}

		for (int i = 0; i < unitShapes.length; i++) {

			this.currentRegionIDs[i] = this.originalRegionalizationResult[i][level];
		}

	}

	/**
	 * Builds or rebuilds the unit polygon layer and colours each unit by its density class.
	 */
	private void addUnitLayers() {
		// On first creation the boundary setting comes from TrjRegionExplorer.showUnitBoundary.
		// Later rebuilds carry over the boundary and fill flags of the layer being replaced.
		if (this.unitLayer == null) {
			this.unitLayer = new LayerPolygon(unitShapes, 5);
			this.unitLayer.setDrawBoundary(TrjRegionExplorer.showUnitBoundary);
		
		} else {
			boolean b = unitLayer.isDrawBoundary();
			boolean f = unitLayer.isFill();
			this.unitLayer = new LayerPolygon(unitShapes, 5);
			this.unitLayer.setDrawBoundary(b);
			this.unitLayer.setFill(f);
		}
		this.unitLayer.setDrawColor(unitBoundaryClr);
		this.unitLayer.setShpNames(this.shpNames);
		if (unitBoundarySizes != null) {
			this.unitLayer.setObservationSizes(unitBoundarySizes);
		}
		Color[] unitColors = new Color[unitShapes.length];

		// Density shading needs both weights. Float division gives Infinity for a zero area, or
		// NaN when population is also zero.
		if (wArea && wPop) {

			unitDensity = new float[unitPopulation.length];
			for (int i = 0; i < unitDensity.length; i++) {
				unitDensity[i] = unitPopulation[i] / unitArea[i];
			}
			// There are as many classes as green colours, so each class index picks exactly one
			// colour.
			unitDensityBreaks = ClassificationUtil.getBreaks(unitDensity, 22222,
					FlowMapConfigurer.getColorGreen().length);
			int[] unitClasses = ClassificationUtil.getDataClasses(unitDensity,
					unitDensityBreaks);
			for (int i = 0; i < unitColors.length; i++) {
				unitColors[i] = FlowMapConfigurer.getColorGreen()[unitClasses[i]];
			}
		} else {
			// Without density weighting, every unit gets the first green colour.
			Color c = FlowMapConfigurer.getColorGreen()[0];
			for (int i = 0; i < unitColors.length; i++) {
				unitColors[i] = c;
			}
		}

		// The first call adds the layer and records its id. Later calls replace it in place, so
		// the id other code holds stays valid.
		if (unitLayerID < 0) {
			unitLayerID = map.addLayer(unitLayer).getId();
		} else {
			map.replaceLayer(unitLayer, unitLayerID);
		}
		map.setLayerName(shapeFileName, unitLayerID);
		map.setRemovable(unitLayerID, false);
		map.setLayerColors(unitColors, unitLayerID);
		// Fill requires density weighting and must not have been switched off by a layerChanged
		// event.
		map.getLayer(unitLayerID).setFill(wArea && wPop && unitFill);

		// Registered layer listeners are told about the new unit layer.
		LayerEvent e = new LayerEvent(unitLayer, 5555);
		fireLayerEvent(e);

	}

	/**
	 * Rebuilds with a NaN threshold, which leaves the choice of threshold to the configurer.
	 */
	private void addRegionLayers() {
		addRegionLayers(Float.NaN);
	}

	/**
	 * Rebuilds the region polygons, their density colours, the unit flow layer, the unit node
	 * layer, the region flow layer and the region node layer, in that order, for the current
	 * level.
	 */
	private void addRegionLayers(float th) {

		Shape[] currentRegions = this.regionShapes[this.currentLevel];

		// As with units, a rebuild keeps the previous boundary and fill flags.
		if (regLayer == null) {
			this.regLayer = new LayerPolygon(currentRegions, 5);
		} else {
			boolean b = regLayer.isDrawBoundary();
			boolean f = regLayer.isFill();
			this.regLayer = new LayerPolygon(currentRegions, 5);
			this.regLayer.setDrawBoundary(b);
			this.regLayer.setFill(f);
		}

		this.regLayer.setDrawColor(regBoundaryClr);
		
		this.regLayer.setDefaultLineWidth(2f);
		this.regLayer.setFillClrTransparency(160);
		
		// When the stored size array does not match the level, it is resized to currentLevel + 1
		// entries, all set to its first value: {3,3,3} at level 4 becomes {3,3,3,3,3}.
		if (regBoundarySizes != null) {
			if (regBoundarySizes.length - 1 != this.currentLevel) {
				int temp = regBoundarySizes[0];
				regBoundarySizes = new int[this.currentLevel + 1];
				Arrays.fill(regBoundarySizes, temp);
			}
			this.regLayer.setObservationSizes(regBoundarySizes);
		}
		
		// Groups the unit ids by region for the current level. Both results are kept in fields
		// because updateRegFlowLayer reads them for the region centroids.
		dataIDsOrderredByRegions = new int[this.currentRegionIDs.length];

		regIdx = RegUtil.parseRegionResult(currentRegionIDs, dataIDsOrderredByRegions);
		// regIdx has one more entry than there are regions. With regIdx {0,2,3}, k is 2: region 0
		// uses positions 0 to 1 and region 1 uses position 2.
		int k = regIdx.length - 1;

		// Region labels are simply their indices, "0" to "k-1".
		String[] regName = new String[k];
		for (int r = 0; r < k; r++) {
			regName[r] = (new Integer(r)).toString();
		}
		this.regLayer.setShpNames(regName);

		float[] regPopulation = new float[k];
		regDensity = new float[k];
		Color[] regcolors = new Color[regDensity.length];

		float[] regArea = new float[k];

		// Population and area are summed over each region's units, and density is their ratio.
		// Units with populations 100 and 300 and areas 2 and 2 give a density of 400 / 4 = 100.
		if (wArea && wPop) {
			int dataid = -1;
			for (int r = 0; r < k; r++) {
				// for each region
				for (int i = regIdx[r]; i < regIdx[r + 1]; i++) {
					dataid = dataIDsOrderredByRegions[i];
					regPopulation[r] += unitPopulation[dataid];
					regArea[r] += unitArea[dataid];
				}
				regDensity[r] = regPopulation[r] / regArea[r];
			}
			regDensityBreaks = ClassificationUtil.getBreaks(regDensity, 22222,
					FlowMapConfigurer.getColorGreen().length);
			int[] regClasses = ClassificationUtil.getDataClasses(regDensity,
					regDensityBreaks);
			for (int i = 0; i < regcolors.length; i++) {
				regcolors[i] = FlowMapConfigurer.getColorGreen()[regClasses[i]];

			}
		} else {
			Color c = FlowMapConfigurer.getColorGreen()[0];
			for (int i = 0; i < regcolors.length; i++) {
				regcolors[i] = c;

			}
		}
		if (regionLayerID < 0) {
			regionLayerID = map.addLayer(regLayer).getId();
		} else {
			map.replaceLayer(regLayer, regionLayerID);
		}

		LayerEvent e = new LayerEvent(regLayer, 5555);
		fireLayerEvent(e);

		map.setLabelColor(Color.blue, regionLayerID);
		map.setLayerName("Region Layer", regionLayerID);
		map.setRemovable(regionLayerID, false);
		map.setLayerColors(regcolors, regionLayerID);
		// The selection is cleared because region indices can mean different regions after a
		// rebuild.
		map.setSelectedObservationsInt(null);
		map.getLayer(regionLayerID).setFill(wArea && wPop && this.regFill);
		
		// The unit flow layer is built before the unit node layer so it can be registered as that
		// node layer's listener.
		SymbolLayer unitFlowLayer = updateUnitFlowLayer(th);

		unitNodeLayer = familyTreeMapConfig.getUnitNodeSymbolLayer();
		// In combined mode the node layer gets no flow listener.
		if (!flowsAndNodesSameLayer)
			unitNodeLayer.addSymbolLayerListener(unitFlowLayer);
		if (unitNodeLayerID < 0) {
			unitNodeLayerID = map.addSymbolLayer(unitNodeLayer).getId();
		} else {
			// The replacement node layer takes over the boundary and fill flags of the one already
			// on the map.
			boolean b = map.getLayer(unitNodeLayerID).isDrawBoundary();
			boolean f = map.getLayer(unitNodeLayerID).isFill();
			unitNodeLayer.setDrawBoundary(b);
			unitNodeLayer.setFill(f);
			map.replaceSymbolLayer(unitNodeLayer, unitNodeLayerID);
		}

		// Built after the unit flow layer, so the region flow layer ends up as the map's
		// indication, colour-changed and selection layer.
		SymbolLayer regFlowLayer = updateRegFlowLayer(th);

		SymbolLayer nodeLayer = familyTreeMapConfig.getRegNodeSymbolLayer();
		
		if (!flowsAndNodesSameLayer)
			nodeLayer.addSymbolLayerListener(regFlowLayer);
		if (nodeLayerID < 0) {
			nodeLayerID = map.addSymbolLayer(nodeLayer).getId();
		} else {
			boolean b = map.getLayer(nodeLayerID).isDrawBoundary();
			boolean f = map.getLayer(nodeLayerID).isFill();
			nodeLayer.setDrawBoundary(b);
			nodeLayer.setFill(f);
			map.replaceSymbolLayer(nodeLayer, nodeLayerID);
		}
		map.setLayerName("Node Layer", nodeLayerID);
		map.setRemovable(nodeLayerID, false);
		map.setVisibleLayer(nodeLayerID, nodeLayerVisible);
			
		map.repaint();
		
	}

	/**
	 * Builds the unit-level flow layer from the measure. The region layer must already be on the
	 * map, because it is read through regionLayerID.
	 */
	private SymbolLayer updateUnitFlowLayer(float th) {
		// The configurer receives the inverse of the current map scale.
		double s = 1 / map.getCurrentScale();
		// Identity mapping: with 3 units this is {0,1,2}, so every unit acts as its own region.
		this.unitRegIDs = new int[this.currentRegionIDs.length];
		for(int i = 0 ; i< this.unitRegIDs.length ; i++)
			this.unitRegIDs[i] = i;

		// Whatever threshold the configurer returns replaces unitFlowThreshold, even when th was
		// NaN.
		unitFlowThreshold = familyTreeMapConfig.setUnitData(measure, unitRegIDs, th, unitLineType,
				unitCentroids, s, ((Layer) map.allLayers[regionLayerID]));
		
		SymbolLayer unitFlowLayer = familyTreeMapConfig.getUnitFlowSymbolLayer();
		unitFlowLayer.setFillClrTransparency(180);

		if (!flowsAndNodesSameLayer) {
			if (unitLineType >= 0)
				unitFlowLayer.setStyle(TrjRegionExplorer.styleInLayer[unitLineType]);

			if (unitFlowLayer != null) {
				if (unitFlowLayerID < 0) {
					unitFlowLayerID = this.map.addSymbolLayer(unitFlowLayer)
							.getId();
				} else {
					boolean b = map.getLayer(unitFlowLayerID).isDrawBoundary();
					boolean f = map.getLayer(unitFlowLayerID).isFill();					
					unitFlowLayer.setDrawBoundary(b);
					unitFlowLayer.setFill(f);
					this.map.replaceSymbolLayer(unitFlowLayer, unitFlowLayerID);
				}
				map.setLayerName("Unit Flow Layer", unitFlowLayerID);
				this.map.setRemovable(unitFlowLayerID, false);
				// These roles pass to the region flow layer right after, when addRegionLayers
				// calls updateRegFlowLayer.
				this.map.setIndicationLayer(unitFlowLayerID);
				this.map.setColorChangedLayer(unitFlowLayerID);
				this.map.setSelectionLayer(unitFlowLayerID);
				map.setVisibleLayer(unitFlowLayerID, this.unitFlowLayerVisible);
			} else if (unitFlowLayerID >= 0) {
				this.map.setVisibleLayer(unitFlowLayerID, false);

			}
		}
		return unitFlowLayer;
	}

	/**
	 * Builds the region flow layer, or the combined flow-and-node layer, for the current level and
	 * stores it under regFlowLayerID.
	 */
	private SymbolLayer updateRegFlowLayer(float th) {
		// Region flow endpoints are population-weighted centroids of each region's units. They
		// depend on dataIDsOrderredByRegions and regIdx as last set by addRegionLayers.
		double[][] regXY = MapUtil.getPopWeightedRegionCentroids(unitCentroids,
				ex.getPopulation(), dataIDsOrderredByRegions, regIdx);
		double s = 1 / map.getCurrentScale();
		// The threshold the configurer returns overwrites regFlowThreshold.
		this.regFlowThreshold = familyTreeMapConfig.setRegData(measure, currentRegionIDs, th,
				this.lineType, regXY, s, (Layer) map.allLayers[regionLayerID]);
		
		SymbolLayer regFlowLayer = familyTreeMapConfig.getRegFlowSymbolLayer();
		SymbolLayer flowAndNodesLayer = familyTreeMapConfig.getFlowAndNodeymbolLayer();
		regFlowLayer.setFillClrTransparency(180);
			
		// Separate mode uses the plain flow layer; combined mode puts the flow-and-node layer in
		// the same slot.
		if (!flowsAndNodesSameLayer) {
			if (this.lineType >= 0)
					regFlowLayer.setStyle(TrjRegionExplorer.styleInLayer[this.lineType]);

			if (regFlowLayer != null) {
				if (regFlowLayerID < 0) {
					regFlowLayerID = this.map.addSymbolLayer(regFlowLayer).getId();
				} else {
					boolean b = map.getLayer(regFlowLayerID).isDrawBoundary();
					boolean f = map.getLayer(regFlowLayerID).isFill();				
					regFlowLayer.setDrawBoundary(b);
					regFlowLayer.setFill(f);
					this.map.replaceSymbolLayer(regFlowLayer, regFlowLayerID);
				}
				
				map.setLayerName("Flow Layer", regFlowLayerID);
				this.map.setRemovable(regFlowLayerID, false);
				this.map.setIndicationLayer(regFlowLayerID);
				this.map.setColorChangedLayer(regFlowLayerID);
				this.map.setSelectionLayer(regFlowLayerID);
				map.setVisibleLayer(regFlowLayerID, this.regFlowLayerVisible);
			} else if (regFlowLayerID >= 0) {
				this.map.setVisibleLayer(regFlowLayerID, false);
			}
		} else {
			if (this.lineType >= 0)
				flowAndNodesLayer.setStyle(TrjRegionExplorer.styleInLayer[this.lineType]);

			if (flowAndNodesLayer != null) {
				if (regFlowLayerID < 0) {
					regFlowLayerID = this.map.addSymbolLayer(flowAndNodesLayer).getId();
				} else {
					boolean b = map.getLayer(regFlowLayerID).isDrawBoundary();
					boolean f = map.getLayer(regFlowLayerID).isFill();					
					flowAndNodesLayer.setDrawBoundary(b);
					flowAndNodesLayer.setFill(f);
					this.map.replaceSymbolLayer(flowAndNodesLayer, regFlowLayerID);
				}
				map.setLayerName("Flow Layer", regFlowLayerID);
				this.map.setRemovable(regFlowLayerID, false);
				this.map.setIndicationLayer(regFlowLayerID);
				this.map.setColorChangedLayer(regFlowLayerID);
				this.map.setSelectionLayer(regFlowLayerID);
				map.setVisibleLayer(regFlowLayerID, this.regFlowLayerVisible);
			} else if (regFlowLayerID >= 0) {
				this.map.setVisibleLayer(regFlowLayerID, false);
			}		
			
		}
		// The separate flow layer is returned even in combined mode. addRegionLayers only attaches
		// it as a node listener when the layers are separate.
		return regFlowLayer;
	}

	/**
	 * Removes a layer listener.
	 * 
	 * @param l
	 *            listener to remove
	 */
	public synchronized void removeLayerListener(LayerListener l) {
		// Copy-on-write: the vector is cloned, changed and swapped in, so a dispatch already
		// iterating the old vector is not disturbed.
		if (layerEventListeners != null && layerEventListeners.contains(l)) {
			Vector v = (Vector) layerEventListeners.clone();
			v.removeElement(l);
			layerEventListeners = v;
		}
	}

	/**
	 * Adds a layer listener.
	 * 
	 * @param l
	 *            listener to add
	 */
	public synchronized void addLayerListener(LayerListener l) {
		// Adding a listener that is already present changes nothing.
		Vector v = layerEventListeners == null ? new Vector(2)
				: (Vector) layerEventListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			layerEventListeners = v;
		}
	}

	/**
	 * Dispatches on the vector current at call time, in the order listeners were added.
	 */
	private void fireLayerEvent(LayerEvent e) {
		if (layerEventListeners != null) {
			Vector listeners = layerEventListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((LayerListener) listeners.elementAt(i)).layerChanged(e);
			}
		}
	}

	/**
	 * Puts the combined flow-and-node layer into the region flow slot and hides the separate node
	 * layer. It does not change flowsAndNodesSameLayer and does not make the layer the indication
	 * layer.
	 */
	public void addFlow_NodesLayer() {
		SymbolLayer flowAndNodesLayer = familyTreeMapConfig.getFlowAndNodeymbolLayer();
		if (this.lineType >= 0)
				flowAndNodesLayer.setStyle(TrjRegionExplorer.styleInLayer[this.lineType]);

		if (flowAndNodesLayer != null) {
			if (regFlowLayerID < 0) {
				regFlowLayerID = this.map.addSymbolLayer(flowAndNodesLayer).getId();
			} else {
				this.map.replaceSymbolLayer(flowAndNodesLayer, regFlowLayerID);
			}
			map.setLayerName("Flow and Nodes Layer", regFlowLayerID);
			this.map.setRemovable(regFlowLayerID, false);
			this.map.setColorChangedLayer(regFlowLayerID);
			this.map.setSelectionLayer(regFlowLayerID);
		} else if (regFlowLayerID >= 0) {
			this.map.setVisibleLayer(regFlowLayerID, false);
		}
		if(nodeLayerID >=0)
			this.map.setVisibleLayer(nodeLayerID, false);

	}

	/**
	 * Undoes addFlow_NodesLayer: the plain flow layer goes back into the region flow slot and the
	 * node layer is re-added. Both are made visible.
	 */
	public void removeFlow_NodesLayer() {
		SymbolLayer flowLayer = familyTreeMapConfig.getRegFlowSymbolLayer();
		if (this.lineType >= 0)
				flowLayer.setStyle(TrjRegionExplorer.styleInLayer[this.lineType]);

		if (flowLayer != null) {
			if (regFlowLayerID < 0) {
				regFlowLayerID = this.map.addSymbolLayer(flowLayer).getId();
			} else {
				this.map.replaceSymbolLayer(flowLayer, regFlowLayerID);
			}
			map.setLayerName("Flow Layer", regFlowLayerID);
			this.map.setRemovable(regFlowLayerID, false);
			this.map.setIndicationLayer(regFlowLayerID);
			this.map.setColorChangedLayer(regFlowLayerID);
			this.map.setSelectionLayer(regFlowLayerID);
			this.map.setVisibleLayer(regFlowLayerID, true);
		} else if (regFlowLayerID >= 0) {
			this.map.setVisibleLayer(regFlowLayerID, true);
		}
		
		SymbolLayer nodeLayer = familyTreeMapConfig.getRegNodeSymbolLayer();
		if (nodeLayerID < 0) {
			nodeLayerID = this.map.addSymbolLayer(nodeLayer).getId();
		} else {
			this.map.replaceSymbolLayer(nodeLayer, nodeLayerID);
		}
		map.setLayerName("Flow Node Layer", nodeLayerID);
		this.map.setRemovable(nodeLayerID, false);
		if(nodeLayerID >=0)
			this.map.setVisibleLayer(nodeLayerID, true);
	}
	public void lowerLevel() {
		// Moves one level toward the last column and rebuilds with the current region flow
		// threshold. At the last level nothing happens.
		if (currentLevel < this.regionShapes.length - 1) {
			currentLevel++;
			setHierarchicalLevel(currentLevel);
			this.addRegionLayers(regFlowThreshold);
		}
	}

	public void higherLevel() {
		// Moves one level toward column 0; at level 0 nothing happens.
		if (currentLevel > 0) {
			currentLevel--;
			setHierarchicalLevel(currentLevel);
			this.addRegionLayers(regFlowThreshold);
		}

	}

	public int getCurrentLevel() {
		return this.currentLevel;
	}

	/**
	 * Changes visibility and repaints at once.
	 */
	public void setVisibleLayer(int layer_id, boolean isVisible) {
		map.setVisibleLayer(layer_id, isVisible);
		map.repaint();
	}

	public int getUnitLayerId() {
		return this.unitLayerID;
	}

	public int getRegFlowLayerId() {
		return this.regFlowLayerID;
	}

	public int getUnitFlowLayerId() {
		return this.unitFlowLayerID;
	}
	
	public int getNodeLayerId() {
		return this.nodeLayerID;
	}

	public int getRegionLayerId() {
		return this.regionLayerID;
	}

	/**
	 * set the type of unit flow line based on the params of TrjRegionExplorer
	 * 
	 * @param lineT
	 */
	public boolean setUnitLineType(int lineT) {
		// differLayer is true only when the new and old types fall on opposite sides of
		// directional versus undirectional. UNDIRECTIONALSTRAIGHT to DIRECTIONALCURVED gives true;
		// DIRECTIONALSTRAIGHT to DIRECTIONALCURVED gives false.
		boolean differLayer1 = (lineT == TrjRegionExplorer.DIRECTIONALSTRAIGHT
				|| lineT == TrjRegionExplorer.DIRECTIONALCURVED);
		differLayer1 = differLayer1
				&& (unitLineType == TrjRegionExplorer.UNDIRECTIONALSTRAIGHT || unitLineType == TrjRegionExplorer.UNDIRECTIONALCURVED);

		boolean differLayer2 = (unitLineType == TrjRegionExplorer.DIRECTIONALSTRAIGHT || unitLineType == TrjRegionExplorer.DIRECTIONALCURVED);
		differLayer2 = differLayer2
				&& (lineT == TrjRegionExplorer.UNDIRECTIONALSTRAIGHT || lineT == TrjRegionExplorer.UNDIRECTIONALCURVED);

		boolean differLayer = differLayer1 || differLayer2;

		unitLineType = lineT;
		// The layer is hidden while being restyled and then restored to unitFlowLayerVisible.
		map.setVisibleLayer(unitFlowLayerID, false);

		SymbolLayer flowSymbol;
		if (!flowsAndNodesSameLayer) {
			if (differLayer) {
				// Only a cross-group switch rebuilds every layer through addRegionLayers;
				// otherwise the existing layer is only restyled.
				addRegionLayers(unitFlowThreshold);
			}
			// The cast expects a SymbolLine in separate mode and a SymbolLineAndNodes in combined
			// mode.
			flowSymbol = (SymbolLine) (Object) map.getLayer(unitFlowLayerID);
		} else {
			flowSymbol = (SymbolLineAndNodes) (Object) map.getLayer(unitFlowLayerID);
		}
		
		flowSymbol.setStyle(TrjRegionExplorer.styleInLayer[unitLineType]);

		map.setVisibleLayer(unitFlowLayerID, this.unitFlowLayerVisible);
		
		flowSymbol.setDefaultLineWidth(1);
		flowSymbol.setFillColor(null);	
		// Grey at alpha 100 out of 255, one pixel wide, without fill.
		flowSymbol.setDrawColor(new Color(Color.gray.getRed(),Color.gray.getGreen(), Color.gray.getBlue(),100));
		
		// Shapes are re-transformed before repainting so the new style is drawn at the current
		// view.
		map.transformShapes();
		map.repaint();

		// The caller learns whether the layers were rebuilt.
		return differLayer;
	}
	
	/**
	 * set the type of flow line based on the params of TrjRegionExplorer
	 * 
	 * @param lineT
	 */
	public boolean setLineType(int lineT) {
		// Same grouping test as setUnitLineType, applied to the region flow line type.
		boolean differLayer1 = (lineT == TrjRegionExplorer.DIRECTIONALSTRAIGHT
				|| lineT == TrjRegionExplorer.DIRECTIONALCURVED);
		differLayer1 = differLayer1
				&& (this.lineType == TrjRegionExplorer.UNDIRECTIONALSTRAIGHT || this.lineType == TrjRegionExplorer.UNDIRECTIONALCURVED);

		boolean differLayer2 = (this.lineType == TrjRegionExplorer.DIRECTIONALSTRAIGHT || this.lineType == TrjRegionExplorer.DIRECTIONALCURVED);
		differLayer2 = differLayer2
				&& (lineT == TrjRegionExplorer.UNDIRECTIONALSTRAIGHT || lineT == TrjRegionExplorer.UNDIRECTIONALCURVED);

		boolean differLayer = differLayer1 || differLayer2;

		this.lineType = lineT;
		map.setVisibleLayer(regFlowLayerID, false);

		SymbolLayer flowSymbol;
		if (!flowsAndNodesSameLayer) {
			if (differLayer) {
				addRegionLayers(regFlowThreshold);
			}
			flowSymbol = (SymbolLine) (Object) map.getLayer(regFlowLayerID);
		} else {
			flowSymbol = (SymbolLineAndNodes) (Object) map.getLayer(regFlowLayerID);
		}
		
		flowSymbol.setStyle(TrjRegionExplorer.styleInLayer[this.lineType]);

		map.setVisibleLayer(regFlowLayerID, this.regFlowLayerVisible);
		
		flowSymbol.setDefaultLineWidth(1);
		flowSymbol.setFillColor(null);	
		flowSymbol.setDrawColor(new Color(Color.gray.getRed(),Color.gray.getGreen(), Color.gray.getBlue(),100));
		
		map.transformShapes();
		map.repaint();

		return differLayer;
	}

	/**
	 * Also forces the unit layer visible, whatever its state before.
	 */
	public void setUnitBoundaryVisibibility(boolean b) {
		int layerUnitid = getUnitLayerId();
		map.getLayer(layerUnitid).setDrawBoundary(b);
		map.setVisibleLayer(layerUnitid, true);
	}

	public void setRegionBoundaryVisibibility(boolean b) {
		int layerRegid = getRegionLayerId();
		map.getLayer(layerRegid).setDrawBoundary(b);
		map.setVisibleLayer(layerRegid, true);
	}
	

	/**
	 * target is one of the TrjRegionExplorer constants. Nothing happens if the target is unknown
	 * or its layer was never added.
	 */
	public void setBoundaryColor(int target, Color c) {
		if (target == TrjRegionExplorer.UNIT && getUnitLayerId() >= 0) {
			unitBoundaryClr = c;
			((LayerPolygon) getUnitLayer()).setDrawColor(c);
			map.repaint();

		} else if (target == TrjRegionExplorer.REGION && getRegionLayerId() >= 0) {
			regBoundaryClr = c;
			((LayerPolygon) getRegionLayer()).setDrawColor(c);
			map.repaint();

		} else if (target == TrjRegionExplorer.NODE && getNodeLayerId() >= 0) {
			nodeBoundaryClr = c;
			getNodeLayer().setDrawColor(c);
			map.repaint();

		} else if (target == TrjRegionExplorer.UNITFLOW && getUnitFlowLayerId() >= 0) {
			unitFlowBoundaryClr = c;
			getUnitFlowLayer().setDrawColor(c);
			map.repaint();

		} else if (target == TrjRegionExplorer.REGFLOW && getRegFlowLayerId() >= 0) {
			regFlowBoundaryClr = c;
			getRegFlowLayer().setDrawColor(c);
			map.repaint();

		}

	}

	/**
	 * The unit and region arrays are stored and reapplied on rebuild; addRegionLayers resizes the
	 * region array to the current level.
	 */
	public void setBoundarySizes(int target, int[] sizes) {
		if (target == TrjRegionExplorer.UNIT && getUnitLayerId() >= 0) {
			unitBoundarySizes = sizes;
			((LayerPolygon) getUnitLayer()).setObservationSizes(sizes);
			map.repaint();

		} else if (target == TrjRegionExplorer.REGION && getRegionLayerId() >= 0) {
			regBoundarySizes = sizes;
			((LayerPolygon) getRegionLayer()).setObservationSizes(sizes);
			map.repaint();

		} else if (target == TrjRegionExplorer.NODE && getNodeLayerId() >= 0) {
			nodeBoundarySizes = sizes;
			getNodeLayer().setObservationSizes(sizes);
			map.repaint();

		} else if (target == TrjRegionExplorer.UNITFLOW && getUnitFlowLayerId() >= 0) {
			unitFlowBoundarySizes = sizes;
			getUnitFlowLayer().setObservationSizes(sizes);
			map.repaint();

		} else if (target == TrjRegionExplorer.REGFLOW && getRegFlowLayerId() >= 0) {
			regFlowBoundarySizes = sizes;
			getRegFlowLayer().setObservationSizes(sizes);
			map.repaint();

		}
	}

	/**
	 * Returns a uniform colour array sized to the target layer's observations. For unit and region
	 * the array is only returned, not applied. The node target is applied through the map, and the
	 * flow targets are set on the layer directly. Returns null for an unknown target or a layer
	 * not yet added.
	 */
	public Color[] setFillColor(int target, Color c) {
		Color[] clrs = null;
		if (target == TrjRegionExplorer.UNIT && getUnitLayerId() >= 0) {
			unitFillClr = c;
			clrs = new Color[((LayerPolygon) getUnitLayer())
					.getObservationColors().length];
			Arrays.fill(clrs, unitFillClr);
		} else if (target == TrjRegionExplorer.REGION && getRegionLayerId() >= 0) {
			regFillClr = c;
			clrs = new Color[((LayerPolygon) getRegionLayer())
					.getObservationColors().length];
			Arrays.fill(clrs, regFillClr);
		} else if (target == TrjRegionExplorer.NODE && getNodeLayerId() >= 0) {
			nodeFillClr = c;
			clrs = new Color[((SymbolLayer) getNodeLayer()).getObservationColors().length];
			Arrays.fill(clrs, nodeFillClr);
			map.setLayerColors(clrs,getNodeLayerId());

			map.repaint();
		} else if (target == TrjRegionExplorer.UNITFLOW && getUnitFlowLayerId() >= 0) {
			unitFlowFillClr = c;
			clrs = new Color[((SymbolLayer) getUnitFlowLayer()).getObservationColors().length];
			Arrays.fill(clrs, unitFlowFillClr);
			((SymbolLayer) getUnitFlowLayer()).setObservationColors(clrs);

		} else if (target == TrjRegionExplorer.REGFLOW && getRegFlowLayerId() >= 0) {
			regFlowFillClr = c;
			clrs = new Color[((SymbolLayer) getRegFlowLayer()).getObservationColors().length];
			Arrays.fill(clrs, regFlowFillClr);
			((SymbolLayer) getRegFlowLayer()).setObservationColors(clrs);

		} else
			return null;

		return clrs;
	}
	/**
	 * Restores the classed colours. The unit and region cases rely on densities and breaks from a
	 * build with both weights on. The node case returns null. The flow cases need SymbolLine
	 * layers.
	 */
	public Color[] setFillColor(int target) {
		Color[] clrs = null;
		if (target == TrjRegionExplorer.UNIT && getUnitLayerId() >= 0) {
			int[] unitClasses = ClassificationUtil.getDataClasses(unitDensity,
					unitDensityBreaks);
			clrs = new Color[unitShapes.length];
			for (int i = 0; i < clrs.length; i++) {
				clrs[i] = FlowMapConfigurer.getColorGreen()[unitClasses[i]];
			}
			return clrs ;
		} else if (target == TrjRegionExplorer.REGION && getRegionLayerId() >= 0) {
			int[] regClasses = ClassificationUtil.getDataClasses(regDensity,
					regDensityBreaks);
			clrs = new Color[regClasses.length];
			for (int i = 0; i < clrs.length; i++) {
				clrs[i] = FlowMapConfigurer.getColorGreen()[regClasses[i]];
			}
			return clrs ;
		} else if (target == TrjRegionExplorer.NODE && getNodeLayerId() >= 0) {
			return clrs;
		} else if (target == TrjRegionExplorer.UNITFLOW && getUnitFlowLayerId() >= 0) {
			clrs = ((SymbolLine) getUnitFlowLayer()).resetObservationColors();
		} else if (target == TrjRegionExplorer.REGFLOW && getRegFlowLayerId() >= 0) {
			clrs = ((SymbolLine) getRegFlowLayer()).resetObservationColors();
		} else
			return null;

		return clrs;
	}
	
	public void setFlowsVisibility(boolean b) {
		int layerFlowid = getRegFlowLayerId();
		setVisibleLayer(layerFlowid, b);
	}

	public void setIndicationLayer(int id) {
		map.setIndicationLayer(id);
	}

	public void setNodesVisibility(boolean b) {
		int layerNodeid = getNodeLayerId();
		setVisibleLayer(layerNodeid, b);
	}

	/**
	 * Only the region flow layer is rebuilt, and the configurer's returned threshold replaces th.
	 */
	public void setRegFlowFilterThreshold(float th) {
		this.regFlowThreshold = th;
		updateRegFlowLayer(this.regFlowThreshold);
	}
	
	public void setUnitFlowFilterThreshold(float th) {
		this.unitFlowThreshold = th;
		updateUnitFlowLayer(this.unitFlowThreshold);
	}
	
	/**
	 * Turning density fill on or off also forces the unit layer visible.
	 */
	public void setUnitDensityVisibibility(boolean b) {
		int layerUnitid = getUnitLayerId();
		map.getLayer(layerUnitid).setFill(b);
		map.setVisibleLayer(layerUnitid, true);
	}

	public void setRegDensityVisibibility(boolean b) {
		int layerRegid = getRegionLayerId();
		map.getLayer(layerRegid).setFill(b);
		map.setVisibleLayer(layerRegid, true);
	}
	
	/**
	 * Computes unit centroids and, for every level, one polygon per region made from the centroids
	 * of its units.
	 */
	private void prepareRegionShapes() {

		int n = unitShapes.length;

		Area[] shapesAsArea = new Area[n];
		// Units are wrapped as Areas so MapUtil.getCentroids can compute their centroids.
		for (int i = 0; i < n; i++) {
			shapesAsArea[i] = new Area(unitShapes[i]);
		}

		unitCentroids = MapUtil.getCentroids(shapesAsArea);
		// The region count per level is the largest id plus one, so ids must start at 0: a column
		// {0,2,1,2} gives 3 regions.
		int [] regNum = new int[originalRegionalizationResult[0].length];
		
		for(int j = 0; j < originalRegionalizationResult[0].length; j++) {
			int maxID = 0;
			for(int i = 0; i < originalRegionalizationResult.length; i++) {
				if((originalRegionalizationResult[i][j] > maxID)) {
					maxID = originalRegionalizationResult[i][j];
				}				
			}
			regNum[j] = maxID + 1;	
		}
		
		regionShapes = new Area[regNum.length][];
		AlphaShape alphaShp = new AlphaShape();
		for (int r = 0; r < regNum.length; r++) {
			int[] column = new int[n];
			for (int i = 0; i < n; i++) {
				column[i] = originalRegionalizationResult[i][r];
			}
			// Counting sort of unit ids by region: count, allocate, reset the counts, then fill.
			// For column {1,0,1} the counts are {1,2}, giving regIDs[0] = {1} and regIDs[1] =
			// {0,2}.
			int[] regIdCnt = new int[regNum[r]];
			for (int i = 0; i < column.length; i++)
				regIdCnt[column[i]]++;

			// for storing the unit ids of each region
			int[][] regIDs = new int[regNum[r]][];
			for (int i = 0; i < regNum[r]; i++) {
				regIDs[i] = new int[regIdCnt[i]];
			}
			// The counts are reused as fill cursors and end equal to the region sizes again, which
			// the point loop below depends on.
			Arrays.fill(regIdCnt, 0);

			for (int i = 0; i < column.length; i++) {
				regIDs[column[i]][regIdCnt[column[i]]] = i;
				regIdCnt[column[i]]++;
			}
			// Each region's points are rows of unit id, x and y; colNames only fixes the row width
			// of 3.
			double[][][] regPoints = new double[regNum[r]][][];
			regionShapes[r] = new Area[regNum[r]];
			String[] colNames = { "ID", "x", "y" };

			for (int i = 0; i < regNum[r]; i++) {
				{
					regPoints[i] = new double[regIdCnt[i]][colNames.length];

					for (int j = 0; j < regIdCnt[i]; j++) {
						regPoints[i][j][0] = regIDs[i][j];
						regPoints[i][j][1] = unitCentroids[regIDs[i][j]][0];
						regPoints[i][j][2] = unitCentroids[regIDs[i][j]][1];
					}
					// The region shape is the Area of the AlphaShape generator's output for that
					// region's centroid points.
					regionShapes[r][i] = new Area(
							alphaShp.AlphaShapeGenerator(regPoints[i]));
				}
			}
			System.out.println("test");
		}

	}
	
	/**
	 * Return unit flow threshold, values higher than threshold are visualized.
	 * 
	 * @return flow threshold
	 */
	public float getUnitFlowThreshold() {
		return unitFlowThreshold;
	}
	/**
	 * Return flow threshold, values higher than threshold are visualized.
	 * 
	 * @return flow threshold
	 */
	public float getFlowThreshold() {
		return regFlowThreshold;
	}
	
	/**
	 * Returns unit Flow Layer
	 * 
	 * @return SymbolLayer
	 */
	public SymbolLayer getUnitFlowLayer() {
		if (this.unitFlowLayerID != -1) {
			return (SymbolLayer) (Object) map.getLayer(this.unitFlowLayerID);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns region Flow Layer
	 * 
	 * @return SymbolLayer
	 */
	public SymbolLayer getRegFlowLayer() {
		if (this.regFlowLayerID != -1) {
			return (SymbolLayer) (Object) map.getLayer(this.regFlowLayerID);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns node Layer
	 * 
	 * @return SymbolLayer
	 */
	public SymbolLayer getNodeLayer() {
		if (this.nodeLayerID != -1) {
			return (SymbolLayer) (Object) map.getLayer(this.nodeLayerID);
		} else {
			return null;
		}
	}
	/**
	 * Returns unit Layer
	 * 
	 * @return Layer
	 */
	public Layer getUnitLayer() {
		if (this.unitLayerID != -1) {
			return (Layer) map.getLayer(this.unitLayerID);
		} else {
			return null;
		}
	}
	/**
	 * Returns region Layer
	 * 
	 * @return Layer
	 */
	public Layer getRegionLayer() {
		if (this.regionLayerID != -1) {
			return (Layer) map.getLayer(this.regionLayerID);
		} else {
			return null;
		}
	}
	
	public Map getMap() {
		return this.map;
	}

	public void setLevel(int n) {
		if (n >= 0 && n < this.regionShapes.length) {
			this.currentLevel = n;
			setHierarchicalLevel(currentLevel);
			this.addRegionLayers(regFlowThreshold);
		}
	}
	
	/**
	 * Handles a double-click selection of flows, then a node tooltip, then a flow-line tooltip. A
	 * tooltip that is set ends the method.
	 */
	public void mouseClicked(MouseEvent e) {
		int xPos = e.getX();
		int yPos = e.getY();
		
		// Selection needs a double click, a visible region flow layer and existing
		// origin-destination pairs.
		if (e.getClickCount() == 2 && (regFlowLayerID >= 0) && map.getLayer(regFlowLayerID).visible && getOrgDestPairs()!= null) {
			int[]flowSelected = null;
			int[][] pair = getOrgDestPairs();
			if(nodeLayerID >= 0) {
				GeneralLayer layer = map.getLayer(nodeLayerID);
				if ((layer != null) && layer.visible) {
					int[] selection = layer.findPointSelection(e.getX(),
							e.getY(), null, 11111);
					if(selection != null) {
						// Node indices are translated to region ids through the configurer's node
						// id list.
						int ind = this.familyTreeMapConfig.getNodeIds()[selection[0]];
						if ((layer.shapes != null)
								&& (ind < layer.shapes.length)) {
							int [] tempSelected = new int[pair.length];
							int count = 0;
							// Selects every flow with this region at either end: with pairs
							// {{0,1},{2,0},{1,2}} and region 0, flowSelected is {0,1}.
							for(int j=0;j<pair.length;j++) {
								if(pair[j][0] == ind||pair[j][1] == ind) {
									tempSelected[count++]=j;
								}
							}
							flowSelected = new int[count];
							System.arraycopy(tempSelected, 0, flowSelected, 0, count);
						}
					}

				}
			}
			// The region polygons are tried only when no node was hit. There the hit index is used
			// directly as the region id.
			if(flowSelected==null && regionLayerID >= 0) {
				GeneralLayer layer = map.getLayer(regionLayerID);
				if ((layer != null) && layer.visible) {
					int[] selection = layer.findPointSelection(e.getX(),
							e.getY(), null, 11111);
					if(selection != null) {
						int ind = selection[0];
						if ((layer.shapes != null)
								&& (ind < layer.shapes.length)) {
							int [] tempSelected = new int[pair.length];
							int count = 0;
							for(int j=0;j<pair.length;j++) {
								if(pair[j][0] == ind||pair[j][1] == ind) {
									tempSelected[count++]=j;
								}
							}
							flowSelected = new int[count];
							System.arraycopy(tempSelected, 0, flowSelected, 0, count);
						}
					}

				}
			}
			
			// The selection, or null when nothing was hit, is set on the map and announced by the
			// flow layer, whichever of its two types it has.
			map.setSelectedObservationsInt(flowSelected);

			Object o = (map.getLayer(regFlowLayerID));
			if (o instanceof SymbolLine) {
				SymbolLine flowLayer = (SymbolLine) o;
				SelectionEvent sel = new SelectionEvent(flowLayer,
						flowSelected, null, null);
				flowLayer.fireSelectionChanged(sel);
			} else if (o instanceof SymbolLineAndNodes) {
				SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) o;
				SelectionEvent sel = new SelectionEvent(flowLayer,
						flowSelected, null, null);
				flowLayer.fireSelectionChanged(sel);
			}
		}
 
		// A node under the cursor sets a tooltip with the region's unit count, population,
		// internal flow and measure, but only when enableToolTip is true.
		if (nodeLayerID != -1 && map.getLayer(nodeLayerID).visible) {

			int reg = -1;
			Shape[] nodes = map.allLayers[nodeLayerID].shapes;

			if (nodes != null)
				for (int i = 0; i < nodes.length; i++) {
					if (nodes[i].contains(xPos, yPos)) {
						reg = familyTreeMapConfig.getNodeIds()[i];
						break;
					}
				}

			if (reg != -1 && enableToolTip) {
				int[] regionDataIDs = new int[originalRegionalizationResult.length];
				// region ids
				// dataids
				// dataids located in regions
				int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);
				// A local regIdx shadows the field. It is rebuilt here from currentRegionIDs, and
				// region reg spans regIdx[reg] up to regIdx[reg + 1].
				int[] regions = new int[regIdx[reg + 1] - regIdx[reg]];
				System.arraycopy(regionDataIDs, regIdx[reg], regions, 0, regions.length);
				int cnt = regions.length;
				int pop = (int) ex.getRegionPopulation(regions, 0,
						cnt);
				int flow = (int) ex.getWithinRegionFlow(regions, 0,
						cnt);
				int measureReg = (int) measure.calculateWithinRegionMeasure(regions, 0, cnt);
				
				String measureInfo = "<br><b> Flow Measure: </b>"
					+  measureReg;
				
				String popInfo = "<br><b>Region: </b>" + cnt + " units, pop: "
						+ pop;
				String flowInfo = "<br><b>Flow (within): </b> " + flow;
				String allInfo = "<html><b>" + measureInfo + popInfo + flowInfo + "</html>";
				this.map.setToolTipText(allInfo);
				return;
			}
		}

		// The first flow line containing the cursor supplies its two regions from the configurer's
		// separate-mode origin-destination table.
		if (regFlowLayerID != -1 && enableToolTip) {

			Shape[] visibleFlowLines = map.allLayers[regFlowLayerID].shapes;
			int regA = -1;
			int regB = -1;
			for (int i = 0; i < visibleFlowLines.length; i++) {
				if (visibleFlowLines[i].contains(xPos, yPos)) {
					regA = this.familyTreeMapConfig.getFlowOrgDest()[i][0];
					regB = this.familyTreeMapConfig.getFlowOrgDest()[i][1];
					break;
				}

			}

			if (regA != -1 && regB != -1) {
				int[] regionDataIDs = new int[originalRegionalizationResult.length];
				// region ids
				// dataids
				// dataids located in regions
				int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);
				int[] cnt = new int[2];
				int[][] regions = new int[2][];
				regions[0] = new int[regIdx[regA + 1] - regIdx[regA]];
				regions[1] = new int[regIdx[regB + 1] - regIdx[regB]];
				System.arraycopy(regionDataIDs, regIdx[regA], regions[0], 0,
						regions[0].length);
				System.arraycopy(regionDataIDs, regIdx[regB], regions[1], 0,
						regions[1].length);

				cnt[0] = regions[0].length;
				cnt[1] = regions[1].length;

				double popA = ex.getRegionPopulation(regions[0],
						0, cnt[0]);
				double popB = ex.getRegionPopulation(regions[1],
						0, cnt[1]);
				double flowAB = ex.getBetweenRegionFlow(
						regions[0], 0, cnt[0], regions[1], 0, cnt[1]);
				double flowBA = ex.getBetweenRegionFlow(
						regions[1], 0, cnt[1], regions[0], 0, cnt[0]);

				double measureAB = measure.calculateBetweenRegionMeasure(regions[0], 0, cnt[0],regions[1], 0, cnt[1]);
				double measureBA = measure.calculateBetweenRegionMeasure(regions[1], 0, cnt[1],regions[0], 0, cnt[0]);
					
				String measureInfo = "Mapped: </b>" 
					+ measure.toString() 
					+ "<br><b> value(flowAB): </b>"
					+  (int)measureAB
					+ "<b> value(flowBA): </b>"
					+ (int)measureBA;
				
				String popInfo = "<br><b>Region A: </b>" + cnt[0]
						+ " units, pop: " + (int)popA + "<br><b>"
						+ "Region B: </b>" + cnt[1] + " units, pop: "
						+ (int)popB;
				String flowInfo = "<br><b>Flow A-B: </b> " + (int)flowAB + "<b>"
						+ " Flow B-A: </b> " + (int)flowBA;

				// The tooltip is only set when either direction reaches regFlowThreshold. With the
				// threshold still NaN both comparisons are false and no tooltip is set, but the
				// method still returns.
				if (flowAB >= regFlowThreshold || flowBA >= regFlowThreshold) {
					String allInfo = "<html><b>" + measureInfo + popInfo + flowInfo + "</html>";
					this.map.setToolTipText(allInfo);
				}
				
				return;
			}
		}
		return;
	}

	public float[][] getUnitMeasureMatrix() {
		return this.familyTreeMapConfig.getUnitMeausreMatrix();
	}
	
	public float[][] getRegionMeasureMatrix() {
		return this.familyTreeMapConfig.getRegionFlowMeausreMatrix();
	}
	
	public float[][] getUnitFlowMatrix() {
		return this.familyTreeMapConfig.getUnitFlowMatrix();
	}
	
	public float[][] getRegionFlowMatrix() {
		return this.familyTreeMapConfig.getRegionFlowMatrix();
	}
	
	public int[] getShownNodeIds() {
		return this.familyTreeMapConfig.getNodeIds();
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {
		
		boolean showMenu = e.isPopupTrigger();
		
	}

	public static void main(String[] args) {

	}

	/**
	 * Sets the regionalization level from the threshold of the plot event.
	 */
	public void plotChanged(PlotEvent e) {
		// Plot thresholds count levels from 1, and the cast truncates: 3.7 becomes level 2. Levels
		// out of range are ignored by setLevel.
		this.setLevel((int) (e.getThreshold() - 1));
	}

	public void setUnitShapeFileName(String s) {
		shapeFileName = s;
	}

	/**
	 * Only stores the flags. The region layers read them on their next rebuild, and the unit layer
	 * reads them when setData calls addUnitLayers.
	 */
	public void setAreaPop(boolean a, boolean p) {
		wArea = a;
		wPop = p;
	}

	public void layerChanged(LayerEvent e) {
		int type = e.getType();
		GeneralLayer layer = e.getLayer();
		// Event type 55550 sets the fill flag of the named unit or region layer to true, and 55551
		// sets it to false. Other types and layers are ignored. The flags apply on the next
		// rebuild.
		if (type == 55550) {
			
			if (layer.getId() == unitLayerID) 
				unitFill = true;
			else if (layer.getId() == regionLayerID) 
				regFill = true;
			
		} else if (type == 55551) {
			
			if (layer.getId() == unitLayerID) 
				unitFill = false;
			else if (layer.getId() == regionLayerID) 
				regFill = false;
			
		}

	}

	public void flowsAndNodesSameLayer(boolean b){
		// Only stores the mode; it takes effect when layers are next rebuilt or restyled.
		flowsAndNodesSameLayer = b;
	}

	
	
	/**
	 * @return the lineType
	 */
	public int getLinetype() {
		return lineType;
	}

	public void mouseDragged(MouseEvent arg0) {
		
	}

	/**
	 * Index of the region outline last drawn in cyan by mouseMoved, kept between calls so it can
	 * be redrawn in its normal colour; -1 before the first highlight.
	 */
	int ind_f=-1;

	/**
	 * Draws the hover highlight straight onto the map's Graphics, outside normal painting.
	 */
	public void mouseMoved(MouseEvent e) {
		Graphics g = map.getGraphics();
		g2d = (Graphics2D) g;
		g2d.setColor(Color.cyan);
		g2d.setStroke(stroke);

		boolean b1, b2;
		int sID = map.getSelectionLayerID();
		// The highlight runs unless the region flow layer is the selection layer and holds a
		// selection, so it stays off while flows are selected.
		b1 = sID == regFlowLayerID ? false : true;
		b2 = (sID == regFlowLayerID) && (map.selection[sID] == null);
		boolean b = b1 || b2;
		if (b) {
			if (regionLayerID >= 0) {
				GeneralLayer layer = map.getLayer(regionLayerID);
				if ((layer != null)) {
					int[] selection = layer.findPointSelection(e.getX(),
							e.getY(), null, 11111);
					if (selection != null) {
						if ((layer.shapes != null)
								&& layer.visible) {
							
							// restore the previously highlighted region outline
							if(ind_f != -1 && ind_f < layer.shapes.length){
								
								// The previously highlighted outline is redrawn in the layer's
								// draw colour before the new one is drawn in cyan.
								Shape shp = layer.shapes[ind_f];
								g2d.setColor(layer.getDrawColor());
								g2d.draw(shp);

							}
							ind_f = selection[0];
							Shape shp = layer.shapes[ind_f];
							g2d.setColor(Color.cyan);
							g2d.draw(shp);

							
						} 
					}
				}
			}
		}
		// The Graphics obtained from getGraphics is disposed after each move.
		g.dispose();

	}
}
