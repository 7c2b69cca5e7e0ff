/*
 * Shows a hierarchical regionalization and the flows between its regions on one Map held in this
 * Swing panel: a unit polygon layer, a region polygon layer for the current level, and flow-line
 * and node symbol layers built by FlowMapConfigurer. A setData call must come first: it stores the
 * inputs, builds the unit layer, merges unit shapes into region shapes for every level, picks the
 * last level and builds the region, flow and node layers. Changes of level, threshold, measure or
 * line type all run addRegionLayers again, which recomputes region colours and centroids and gets
 * fresh flow and node layers from the configurer. Each layer is added once and then replaced under
 * the same stored id. Mouse handlers select flows that touch a double-clicked node or region, set
 * tooltips, and outline the region under the pointer.
 */
package edu.sc.geography.mvflowmapping;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.sc.geography.map.GeneralLayer;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.LayerPolygon;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.SymbolLayer;
import edu.sc.geography.map.SymbolLine;
import edu.sc.geography.map.SymbolLineAndNodes;
import edu.sc.geography.map.SymbolNode;
import edu.sc.geography.map.classification.ClassificationUtil;
import edu.sc.geography.map.event.LayerEvent;
import edu.sc.geography.map.event.LayerListener;
import edu.sc.geography.plot.PlotEvent;
import edu.sc.geography.plot.PlotListener;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.somregion.RegionExplorer_MV;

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
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Listens to its own map for mouse events, to plot events for level changes and to layer events
 * for fill toggles; it also passes its own layer events on to the listeners registered with
 * addLayerListener.
 */
public class FlowMap extends JPanel implements MouseListener, MouseMotionListener, PlotListener, LayerListener {

	private static final long serialVersionUID = 4222533132982503426L;
	// Data
	// unitShapes, unitArea, unitPopulation: represent the original input dataset,
	// their order is also the same
	// unitDensity: the data object in the input order, representing population
	// density
	// unitDensityBreaks: the breaks used to generate unit-level classification
	// regDensity: used for region-level classification; calculated using
	// unitDensity
	private Shape[] unitShapes;
	/**
	 * unitDensity is only recomputed when wArea and wPop are both true; otherwise it keeps its
	 * value from an earlier build, or stays null.
	 */
	private float[] unitArea, unitPopulation, unitDensity;
	private double[][] unitCentroids; // the centroid coordinates for all units, used for finding the centroids of a
										// region
	private double[] unitDensityBreaks;
	/**
	 * Indexed [level][region] as built by prepareRegionShapes; its length is the bound that every
	 * level setter checks.
	 */
	private Area[][] regionShapes;// the first-level stands for the hierarchial level
	private int currentLevel;
	/**
	 * Region id of each unit at currentLevel, copied from column currentLevel of
	 * originalRegionalizationResult; the array is allocated on first use and then reused.
	 */
	private int[] currentRegionIDs;// updated for the current level
	// plotData, built by getPlotData() for the current level;
	// The order of data objects are based on the input order,
	// so no need to put the data returned from the cluster plot into order.
	private float[][] plotData;
	private float[][] regionFlowsMeasure;// region flows with measure values
	// the density value for each regionl; it will be used for generating
	// classification, if applicable
	private float[] regDensity;
	// and the breaks: the breaks generated when classifying regions based on their
	// density values
	private double[] regDensityBreaks;
	// the threshold to be used to draw the flow; the flows with net volume smaller
	// than this value will not be drawn
	private float flowThreshold = Float.NaN,
			flowThresholds[];
	private float[][] flowTable;
	/**
	 * One row per unit and one column per level; cell [i][level] is the region id of unit i at
	 * that level.
	 */
	private int[][] originalRegionalizationResult; // the raw querying data
	private MeasureSI measure;
	private ExpectationSI ex;
	// the lower layers: unit layer and region layer
	// in charge of drawing unit and regions
	private Map map;
	private LayerPolygon unitLayer, regLayer;
	private FlowMapConfigurer flowmapConfig;
	/**
	 * -1 means the layer has not been added yet. The first build adds the layer and stores the id
	 * the map returns. Later builds replace the layer under that same id, so names, visibility and
	 * the map's selection roles stay tied to it.
	 */
	private int unitLayerID = -1, regionLayerID = -1, nodeLayerID = -1, flowLayerID = -1;
	/**
	 * Density colouring of units and regions happens only when both flags are true; otherwise
	 * every polygon gets the first green colour and fill is turned off.
	 */
	private boolean wArea = true, wPop = true;// wArea: with area ; wPop: with population
	/**
	 * unitFill and regFill are updated by layerChanged, so a rebuilt layer keeps the fill state
	 * the user last chose.
	 */
	private boolean regFill = true, unitFill = true, flowsAndNodesSameLayer = false;
	boolean enableToolTip = false;
	// shape file name, used as the name of the unit layer
	private String shapeFileName;
	/**
	 * Index into RegionExplorer_MV.styleInLayer for the flow layer style; a negative value skips
	 * setting the style.
	 */
	private int lineType = 1;
	private String shpNames[] = null;
	private BasicStroke stroke = new BasicStroke(2.0f);
	/**
	 * Reassigned on every mouseMoved from the map's current Graphics.
	 */
	private Graphics2D g2d;
	public boolean flowLayerVisible = true, nodeLayerVisible = true;
	private Color unitFillClr = Color.gray, regFillClr = Color.gray.darker(), flowFillClr = Color.gray,
			nodeFillClr = Color.gray.darker();
	private Color unitBoundaryClr = Color.DARK_GRAY, regBoundaryClr = Color.gray.darker(), flowBoundaryClr = Color.gray,
			nodeBoundaryClr = Color.gray.darker();
	/**
	 * Kept so that a rebuild can apply them again; addUnitLayers and addRegionLayers read the unit
	 * and region arrays.
	 */
	private int unitBoundarySizes[] = null, regBoundarySizes[] = null, flowBoundarySizes[] = null,
			nodeBoundarySizes[] = null;
	/**
	 * These four values are copied onto each newly built flow layer in addRegionLayers and onto
	 * the live layer by their setters.
	 */
	private int orgTransparency = 180, desTransparency = 180;
	private float orgLocPer = 0.0f, desLocPer = 0.1f;
	/**
	 * Copy-on-write list: add and remove swap in a modified clone, so fireLayerEvent can loop over
	 * the reference it read without locking.
	 */
	private transient Vector layerEventListeners;

	// when creating flow map
	public FlowMap(ExpectationSI expectation, MeasureSI ms) {
		// The configurer keeps a reference back to this panel; updateMeasure replaces it.
		flowmapConfig = new FlowMapConfigurer(this);
		map = new Map();
		map.setBackground(Color.black);
		measure = ms;
		ex = expectation;
		// inner component
		setLayout(new GridLayout(1, 1));
		add(map);
		flowLayerID = -1;
		// listeners
		map.addMouseListener(this);
		map.addMouseMotionListener(this);
	}

	/**
	 * Order matters: the expectation and measure get their data first, prepareRegionShapes must
	 * run before setHierarchicalLevel (which reads regionShapes.length), and addRegionLayers needs
	 * unitCentroids and currentRegionIDs from the two calls before it.
	 */
	public void setData(Shape[] shps, float[] unitAreas, float[] unitPopulation, float[][] flows, int[][] regResult) {
		unitShapes = shps;
		this.unitPopulation = unitPopulation;
		this.unitArea = unitAreas;
		flowTable = flows;
		originalRegionalizationResult = regResult;
		// The expectation gets shapes, flows and population before measure.setData(ex) binds the
		// measure to it.
		ex.setUnitShapes(shps);
		ex.setFlowData(flowTable, unitPopulation);
		measure.setData(ex);
		addUnitLayers();
		prepareRegionShapes();
		// update the hierarchical level to the highest one
		setHierarchicalLevel(regionShapes.length - 1);
		addRegionLayers();
	}

	/**
	 * Same build sequence, but the given expectation and measure are used as they are; nothing
	 * here passes shapes or flows to them.
	 */
	public void setData(Shape[] shps, float[] unitAreas, float[] unitPopulation, float[][] flows, int[][] regResult,
			ExpectationSI e, MeasureSI ms) {
		unitShapes = shps;
		this.unitPopulation = unitPopulation;
		this.unitArea = unitAreas;
		flowTable = flows;
		originalRegionalizationResult = regResult;
		ex = e;
		measure = ms;
		addUnitLayers();
		prepareRegionShapes();
		// update the hierarchical level to the highest one
		setHierarchicalLevel(regionShapes.length - 1);
		addRegionLayers();
	}

	/**
	 * Same as the overload above, and it also stores shpNames before addUnitLayers so the unit
	 * layer gets those names.
	 */
	public void setData(Shape[] shps, float[] unitAreas, float[] unitPopulation, String shpNames[], float[][] flows,
			int[][] regResult, ExpectationSI e, MeasureSI ms) {
		unitShapes = shps;
		this.unitPopulation = unitPopulation;
		this.unitArea = unitAreas;
		flowTable = flows;
		originalRegionalizationResult = regResult;
		this.shpNames = shpNames;
		ex = e;
		measure = ms;
		addUnitLayers();
		prepareRegionShapes();
		// update the hierarchical level to the highest one
		setHierarchicalLevel(regionShapes.length - 1);
		addRegionLayers();
	}

	/**
	 * A new configurer drops the previous flow matrices and layers. When expectation is null, both
	 * ex and measure are kept and ms is ignored. The layers are then rebuilt with a NaN threshold.
	 */
	public void updateMeasure(ExpectationSI expectation, MeasureSI ms) {
		flowmapConfig = new FlowMapConfigurer(this);
		if (expectation != null) {
			this.ex = expectation;
			this.measure = ms;
		}
		addRegionLayers();
	}

	/**
	 * Built for the current level on each call: one row per positive between-region measure t,
	 * holding the links drawn at threshold t, their flow, t, and that flow as a percentage of all
	 * between-region flow.
	 */
	public float[][] getPlotData() {
		// Both matrices come from the configurer's last setData call; the loop indexes them as
		// square matrices of the same size.
		float[][] m = flowmapConfig.getFlowMeausreMatrix(), f = flowmapConfig.getRegionFlowMatrix();
		Vector<float[]> pairs = new Vector<float[]>();
		float total = 0, links = 0, flow = 0;
		for (int i = 0; i < m.length; i++)
			for (int j = 0; j < m.length; j++)
				if (i != j) {
					total += f[i][j];
					if (m[i][j] > 0)
						pairs.add(new float[] { m[i][j], f[i][j] });
				}
		// Sorts by measure, largest first, so each row's counts cover every link whose measure is
		// at least that row's measure.
		pairs.sort((a, b) -> Float.compare(b[0], a[0]));
		plotData = new float[pairs.size()][];
		for (int r = 0; r < plotData.length; r++) {
			flow += pairs.get(r)[1];
			// Row layout: [links, cumulative flow, measure, percent]. Example: measures 5,3,3 with
			// flows 10,4,6 and a total of 40 give [1,10,5,25], [2,14,3,35], [3,20,3,50]. After the
			// tie pass below, the second row becomes [3,20,3,50]. A total of zero gives a percent
			// of 0.
			plotData[r] = new float[] { ++links, flow, pairs.get(r)[0], total > 0 ? flow / total * 100 : 0 };
		}
		// equal measures share the counts of the last of them
		for (int r = plotData.length - 2; r >= 0; r--)
			if (plotData[r][2] == plotData[r + 1][2])
				plotData[r] = new float[] { plotData[r + 1][0], plotData[r + 1][1], plotData[r][2], plotData[r + 1][3] };
		return plotData;
	}

	/**
	 * Returns the origin/destination list that matches the current layer arrangement, because
	 * selection indices refer to the shapes of the layer in the flow slot.
	 */
	public int[][] getOrgDestPairs() {
		if (flowsAndNodesSameLayer == false)
			return flowmapConfig.getFlowOrgDest();
		else
			return flowmapConfig.getFlowOrgDestWithInternals();
	}

	/**
	 * Levels past the last one are clamped to it. No lower bound is applied here, so callers must
	 * pass level >= 0. Only the region ids change; callers rebuild the layers afterwards.
	 */
	public void setHierarchicalLevel(int level) {
		if (level >= regionShapes.length) {
			level = regionShapes.length - 1;
		}
		currentLevel = level;
		if (currentRegionIDs == null)
			currentRegionIDs = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++) {
			currentRegionIDs[i] = originalRegionalizationResult[i][level];
		}
	}

	/**
	 * A rebuild keeps the boundary and fill flags of the layer it replaces; the first build takes
	 * its boundary setting from RegionExplorer_MV.showUnitBoundary.
	 */
	private void addUnitLayers() {
		if (unitLayer == null) {
			unitLayer = new LayerPolygon(unitShapes, 5);
			unitLayer.setDrawBoundary(RegionExplorer_MV.showUnitBoundary);
		} else {
			boolean b = unitLayer.isDrawBoundary();
			boolean f = unitLayer.isFill();
			unitLayer = new LayerPolygon(unitShapes, 5);
			unitLayer.setDrawBoundary(b);
			unitLayer.setFill(f);
		}
		unitLayer.setDrawColor(unitBoundaryClr);
		unitLayer.setShpNames(shpNames);
		if (unitBoundarySizes != null)
			unitLayer.setObservationSizes(unitBoundarySizes);
		Color[] unitColors = new Color[unitShapes.length];
		// classify units
		if (wArea && wPop) {
			// Density is population over area, for example 1200 / 4 = 300. A zero area gives an
			// infinite or NaN float instead of an exception.
			unitDensity = new float[unitPopulation.length];
			for (int i = 0; i < unitDensity.length; i++) {
				unitDensity[i] = unitPopulation[i] / unitArea[i];
			}
			// The number of classes equals the length of the green palette, so each class index
			// from getDataClasses can index that palette directly.
			unitDensityBreaks = ClassificationUtil.getBreaks(unitDensity,
					22222,
					FlowMapConfigurer.getColorGreen().length);
			int[] unitClasses = ClassificationUtil.getDataClasses(unitDensity,
					unitDensityBreaks);

			for (int i = 0; i < unitColors.length; i++) {
				unitColors[i] = FlowMapConfigurer.getColorGreen()[unitClasses[i]];
			}
		} else {
			Color c = FlowMapConfigurer.getColorGreen()[0];
			for (int i = 0; i < unitColors.length; i++) {
				unitColors[i] = c;
			}
		}
		// Added once; later calls replace the layer under the same id.
		if (unitLayerID < 0) {
			unitLayerID = map.addLayer(unitLayer).getId();
		} else {
			map.replaceLayer(unitLayer, unitLayerID);
		}

		map.setLayerName(shapeFileName, unitLayerID);
		map.setRemovable(unitLayerID, false);
		map.setLayerColors(unitColors, unitLayerID);
		// Fill stays on only if densities were computed and the user has not switched fill off.
		map.getLayer(unitLayerID).setFill(wArea && wPop && unitFill);

		// Tells registered listeners that the unit layer object has been replaced.
		LayerEvent e = new LayerEvent(unitLayer, 5555);
		fireLayerEvent(e);

	}

	/**
	 * The NaN threshold is handed to the configurer, and its returned value becomes flowThreshold.
	 */
	private void addRegionLayers() {
		addRegionLayers(Float.NaN);
	}

	/**
	 * The new layer is not tracked by any of the id fields; callers can read its id from the
	 * returned layer.
	 */
	public Layer addDataLayer(Shape[] layershapes, int type) {

		Layer layer = (Layer) map.createLayer(layershapes, type);
		layer = map.addLayer(layer);

		return layer;
	}

	private void addRegionLayers(float aThreshold) {
		// Builds everything for currentLevel, so setHierarchicalLevel must have run for the wanted
		// level first.
		Shape[] currentRegions = regionShapes[currentLevel];
		if (regLayer == null)
			regLayer = new LayerPolygon(currentRegions, 5);
		else {
			boolean b = regLayer.isDrawBoundary();
			boolean f = regLayer.isFill();
			regLayer = new LayerPolygon(currentRegions, 5);
			regLayer.setDrawBoundary(b);
			regLayer.setFill(f);

		}

		regLayer.setDrawColor(regBoundaryClr);
		regLayer.setDefaultLineWidth(2.0f);
		regLayer.setFillClrTransparency(160);

		// If the stored array length is not currentLevel + 1, it is rebuilt at that length and
		// filled with its first value; for example {3,3} at level 3 becomes {3,3,3,3}.
		if (regBoundarySizes != null) {
			if (regBoundarySizes.length - 1 != currentLevel) {
				int temp = regBoundarySizes[0];
				regBoundarySizes = new int[currentLevel + 1];
				Arrays.fill(regBoundarySizes, temp);
			}
			regLayer.setObservationSizes(regBoundarySizes);
		}

		int[] dataIDsOrderredByRegions = new int[currentRegionIDs.length];
		// dataIDsOrderredByRegions gets the unit ids grouped by region, and the returned offsets
		// have k + 1 entries: region r owns the slots from regIdx[r] up to regIdx[r+1]. For
		// example, {0,1,3} means region 0 has one unit and region 1 has two.
		int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, dataIDsOrderredByRegions);
		int k = regIdx.length - 1;
		// get names for regions
		String[] regName = new String[k];
		for (int r = 0; r < k; r++) {
			// Region names are their index numbers as strings.
			regName[r] = new Integer(r).toString();
		}
		// TODO: currently the names are numbers; with input region names, switch to actual names
		regLayer.setShpNames(regName);
		float[] regPopulation = new float[k];
		regDensity = new float[k];
		Color[] regcolors = new Color[regDensity.length];

		float[] regArea = new float[k];
		if (wArea && wPop) { // need to classify
			int dataid = -1;
			for (int r = 0; r < k; r++) {
				// calculate the unit data for each region
				for (int i = regIdx[r]; i < regIdx[r + 1]; i++) {
					dataid = dataIDsOrderredByRegions[i];
					// for raw values
					regPopulation[r] += unitPopulation[dataid];
					regArea[r] += unitArea[dataid];
				}
				// Region density uses summed population over summed area, not the mean of unit
				// densities: units 100/2 and 300/6 give 400/8 = 50.
				regDensity[r] = regPopulation[r] / regArea[r];
			}
			// classify the region based on the density value: the centroid will use this
			// value
			regDensityBreaks = ClassificationUtil.getBreaks(regDensity, 22222,
					FlowMapConfigurer.getColorGreen().length);
			int[] regClasses = ClassificationUtil.getDataClasses(regDensity, regDensityBreaks);
			for (int i = 0; i < regcolors.length; i++) {
				regcolors[i] = FlowMapConfigurer.getColorGreen()[regClasses[i]];
			}
		} else {
			// no need to classify
			Color c = FlowMapConfigurer.getColorGreen()[0];
			for (int i = 0; i < regcolors.length; i++) {
				regcolors[i] = c;
			}
		}

		// the region layer
		if (regionLayerID < 0)
			regionLayerID = map.addLayer(regLayer).getId();
		else
			map.replaceLayer(regLayer, regionLayerID);
		LayerEvent e = new LayerEvent(regLayer, 5555);
		fireLayerEvent(e);
		map.setLabelColor(Color.blue, regionLayerID);
		map.setLayerName("Region Layer", regionLayerID);
		map.setRemovable(regionLayerID, false);
		map.setLayerColors(regcolors, regionLayerID);
		// clear any current selection
		map.setSelectedObservationsInt(null);
		map.getLayer(regionLayerID).setFill(wArea && wPop && regFill);
		// Node positions are population-weighted centroids of each region's units, grouped by the
		// same regIdx offsets.
		double[][] regXY = MapUtil.getPopWeightedRegionCentroids(unitCentroids, ex.getPopulation(),
				dataIDsOrderredByRegions, regIdx);
		// draw flow layer, scaled relative to the current map scale
		double s = 1.0 / map.getCurrentScale();
		// The configurer builds the region flow and measure matrices plus the node and flow
		// layers. The threshold it returns is stored, so later level changes pass the same value
		// back in.
		flowThreshold = flowmapConfig.setData(measure, currentRegionIDs, aThreshold, lineType, regXY, s,
				(Layer) map.getAllLayers()[regionLayerID]);
		SymbolNode nodeLayer = flowmapConfig.getNodeymbolLayer();
		SymbolLine flowLayer = flowmapConfig.getFlowSymbolLayer();
		SymbolLayer flowAndNodesLayer = flowmapConfig.getFlowAndNodeymbolLayer();
		// The freshly built layer starts with configurer defaults, so the stored transparency and
		// location settings are copied onto it.
		flowLayer.setFillClrTransparency(180);

		flowLayer.setOrgTransparency(orgTransparency);
		flowLayer.setDesTransparency(desTransparency);
		flowLayer.setOrgLocPer(orgLocPer);
		flowLayer.setDesLocPer(desLocPer);

		// With separate layers the flow slot holds a SymbolLine; otherwise it holds the combined
		// flow-and-node layer.
		if (flowsAndNodesSameLayer == false) {
			if (lineType >= 0)
				flowLayer.setStyle(RegionExplorer_MV.styleInLayer[lineType]);
			if (flowLayer != null) {
				if (flowLayerID < 0)
					flowLayerID = map.addSymbolLayer(flowLayer).getId();
				else {
					// Boundary and fill settings carry over from the layer being replaced.
					boolean b = map.getLayer(flowLayerID).isDrawBoundary();
					boolean f = map.getLayer(flowLayerID).isFill();
					flowLayer.setDrawBoundary(b);
					flowLayer.setFill(f);
					map.replaceSymbolLayer(flowLayer, flowLayerID);

				}
				map.setLayerName("Flow Layer", flowLayerID);
				map.setRemovable(flowLayerID, false);
				// After replacement the map's indication, colour-change and selection roles point
				// at the flow slot again.
				map.setIndicationLayer(flowLayerID);
				map.setColorChangedLayer(flowLayerID);
				map.setSelectionLayer(flowLayerID);
				map.setVisibleLayer(flowLayerID, flowLayerVisible);

			} else {
				if (flowLayerID >= 0) {
					map.setVisibleLayer(flowLayerID, false);
				}
			}
		} else {// flows and nodes in the same layer
			if (lineType >= 0)
				flowAndNodesLayer.setStyle(RegionExplorer_MV.styleInLayer[lineType]);
			if (flowAndNodesLayer != null) {
				if (flowLayerID < 0)
					flowLayerID = map.addSymbolLayer(flowAndNodesLayer).getId();
				else {
					boolean b = map.getLayer(flowLayerID).isDrawBoundary();
					boolean f = map.getLayer(flowLayerID).isFill();
					flowAndNodesLayer.setDrawBoundary(b);
					flowAndNodesLayer.setFill(f);
					map.replaceSymbolLayer(flowAndNodesLayer, flowLayerID);
				}

				map.setLayerName("Flow Layer", flowLayerID);
				map.setRemovable(flowLayerID, false);
				map.setIndicationLayer(flowLayerID);
				map.setColorChangedLayer(flowLayerID);
				map.setSelectionLayer(flowLayerID);
				map.setVisibleLayer(flowLayerID, flowLayerVisible);

			} else {
				if (flowLayerID >= 0) {
					map.setVisibleLayer(flowLayerID, false);
				}
			}
		}

		// With separate layers, the node layer notifies the flow layer as a symbol-layer listener.
		if (flowsAndNodesSameLayer == false) {
			nodeLayer.addSymbolLayerListener(flowLayer);
		}

		// The node layer is always added or replaced, even in the combined arrangement.
		if (nodeLayerID < 0)
			nodeLayerID = map.addSymbolLayer(nodeLayer).getId();
		else {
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
	 * Removes a layer listener from the listener list.
	 */
	public synchronized void removeLayerListener(LayerListener l) {
		// Works on a clone and swaps the reference, so a dispatch already running keeps its old
		// list.
		if (layerEventListeners != null && layerEventListeners.contains(l)) {
			Vector v = (Vector) layerEventListeners.clone();
			v.removeElement(l);
			layerEventListeners = v;
		}
	}

	/**
	 * Adds a layer listener. The listener will be notified of layer events.
	 */
	public synchronized void addLayerListener(LayerListener l) {
		// Adding a listener that is already present changes nothing.
		Vector v = layerEventListeners == null ? new Vector(2) : (Vector) layerEventListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			layerEventListeners = v;
		}
	}

	/**
	 * Fires a event to all registered listeners.
	 */
	private void fireLayerEvent(LayerEvent e) {
		// The field is read once into a local variable, so listeners added or removed during
		// dispatch do not affect this loop.
		if (layerEventListeners != null) {
			Vector listeners = layerEventListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((LayerListener) listeners.elementAt(i)).layerChanged(e);
			}
		}

	}

	/**
	 * Puts the configurer's combined layer into the flow slot and hides the node layer. It does
	 * not change the flowsAndNodesSameLayer flag or repaint; callers handle both.
	 */
	public void addFlow_NodesLayer() {

		SymbolLayer flowAndNodesLayer = flowmapConfig.getFlowAndNodeymbolLayer();

		if (lineType >= 0)
			flowAndNodesLayer.setStyle(RegionExplorer_MV.styleInLayer[lineType]);
		if (flowAndNodesLayer != null) {
			if (flowLayerID < 0)
				flowLayerID = map.addSymbolLayer(flowAndNodesLayer).getId();
			else
				map.replaceSymbolLayer(flowAndNodesLayer, flowLayerID);
			map.setLayerName("Flow and Nodes Layer", flowLayerID);
			map.setRemovable(flowLayerID, false);
			map.setColorChangedLayer(flowLayerID);
			map.setSelectionLayer(flowLayerID);

		} else {
			// flowLayer = null
			if (flowLayerID >= 0) {
				map.setVisibleLayer(flowLayerID, false);
			}
		}

		if (nodeLayerID >= 0)
			map.setVisibleLayer(nodeLayerID, false);

	}

	/**
	 * Reverses addFlow_NodesLayer: the separate flow layer goes back into the flow slot, and both
	 * the flow and node layers are made visible.
	 */
	public void removeFlow_NodesLayer() {

		SymbolLayer flowLayer = flowmapConfig.getFlowSymbolLayer();

		if (lineType >= 0)
			flowLayer.setStyle(RegionExplorer_MV.styleInLayer[lineType]);
		if (flowLayer != null) {
			if (flowLayerID < 0)
				flowLayerID = map.addSymbolLayer(flowLayer).getId();
			else
				map.replaceSymbolLayer(flowLayer, flowLayerID);
			map.setLayerName("Flow Layer", flowLayerID);
			map.setRemovable(flowLayerID, false);
			map.setIndicationLayer(flowLayerID);
			map.setColorChangedLayer(flowLayerID);
			map.setSelectionLayer(flowLayerID);
			map.setVisibleLayer(flowLayerID, true);
		} else {
			// flowLayer = null
			if (flowLayerID >= 0) {
				map.setVisibleLayer(flowLayerID, true);
			}
		}

		SymbolLayer nodeLayer = flowmapConfig.getNodeymbolLayer();
		if (nodeLayerID < 0)
			nodeLayerID = map.addSymbolLayer(nodeLayer).getId();
		else
			map.replaceSymbolLayer(nodeLayer, nodeLayerID);

		map.setLayerName("Flow Node Layer", nodeLayerID);
		map.setRemovable(nodeLayerID, false);

		if (nodeLayerID >= 0)
			map.setVisibleLayer(nodeLayerID, true);
	}

	/**
	 * Moves one level up the index and rebuilds with the current threshold; at the last index
	 * nothing happens.
	 */
	public void lowerLevel() {
		if (currentLevel < regionShapes.length - 1) {
			currentLevel++;
			setHierarchicalLevel(currentLevel);
			this.addRegionLayers(flowThreshold);
		}
	}

	/**
	 * Moves one level down the index toward 0 and rebuilds with the current threshold; at 0
	 * nothing happens.
	 */
	public void higherLevel() {
		if (currentLevel > 0) {
			currentLevel--;
			setHierarchicalLevel(currentLevel);
			this.addRegionLayers(flowThreshold);
		}
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setVisibleLayer(int layer_id, boolean isVisible) {
		map.setVisibleLayer(layer_id, isVisible);
		map.repaint();
	}

	public int getUnitLayerId() {
		return this.unitLayerID;
	}

	public int getFlowLayerId() {
		return this.flowLayerID;
	}

	public int getNodeLayerId() {
		return this.nodeLayerID;
	}

	public int getRegionLayerId() {
		return this.regionLayerID;
	}

	/**
	 * The flow layer is hidden while it is restyled. With separate layers the whole set is rebuilt
	 * first so the new lineType reaches the fresh layer. The cast then matches the class in the
	 * flow slot. The return value is true in every case.
	 */
	public boolean setLineType(int lineT) {
		boolean differLayer;// two cases: change to "LINE" in a different layer or just change type
		differLayer = (true);
		// reset lineType;
		lineType = lineT;
		map.setVisibleLayer(flowLayerID, false);
		SymbolLayer flowSymbol;

		if (flowsAndNodesSameLayer == false) {
			this.addRegionLayers(flowThreshold);
			flowSymbol = (SymbolLine) map.getLayer(flowLayerID);
		} else
			flowSymbol = (SymbolLineAndNodes) map.getLayer(flowLayerID);

		flowSymbol.setStyle(RegionExplorer_MV.styleInLayer[lineType]);
		map.setVisibleLayer(flowLayerID, flowLayerVisible);
		// These overrides replace the colours and width set during the rebuild with a 1-pixel gray
		// line at alpha 100 and no fill.
		flowSymbol.setDefaultLineWidth(1.f);
		flowSymbol.setFillColor(null);
		flowSymbol.setDrawColor(new Color(Color.gray.getRed(), Color.gray.getGreen(),
				Color.gray.getBlue(), 100));
		map.transformShapes();
		map.repaint();
		return (differLayer); // return whether the change is in the same layer
	}

	/**
	 * Toggles boundary drawing and also forces the unit layer to be visible.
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
	 * target is matched against the RegionExplorer_MV constants, and the call is ignored until
	 * that layer exists. Only the unit and region colours are read again on rebuild.
	 */
	public void setBoundaryColor(int target, Color c) {
		if (RegionExplorer_MV.UNIT == target && getUnitLayerId() >= 0) {
			unitBoundaryClr = c;
			((LayerPolygon) getUnitLayer()).setDrawColor(c);
			map.repaint();
		} else if (RegionExplorer_MV.REGION == target && getRegionLayerId() >= 0) {
			regBoundaryClr = c;
			((LayerPolygon) getRegionLayer()).setDrawColor(c);
			map.repaint();
		} else if (RegionExplorer_MV.NODE == target && getNodeLayerId() >= 0) {
			nodeBoundaryClr = c;
			((SymbolLayer) getNodeLayer()).setDrawColor(c);
			map.repaint();
		} else if (RegionExplorer_MV.FLOW == target && getFlowLayerId() >= 0) {
			flowBoundaryClr = c;
			((SymbolLayer) getFlowLayer()).setDrawColor(c);
			map.repaint();
		}
	}

	/**
	 * Same matching as setBoundaryColor; the stored unit and region arrays are applied again when
	 * those layers are rebuilt.
	 */
	public void setBoundarySizes(int target, int[] sizes) {
		if (RegionExplorer_MV.UNIT == target && getUnitLayerId() >= 0) {
			unitBoundarySizes = sizes;
			((LayerPolygon) getUnitLayer()).setObservationSizes(sizes);
			map.repaint();
		} else if (RegionExplorer_MV.REGION == target && getRegionLayerId() >= 0) {
			regBoundarySizes = sizes;
			((LayerPolygon) getRegionLayer()).setObservationSizes(sizes);
			map.repaint();
		} else if (RegionExplorer_MV.NODE == target && getNodeLayerId() >= 0) {
			nodeBoundarySizes = sizes;
			((SymbolLayer) getNodeLayer()).setObservationSizes(sizes);
			map.repaint();
		} else if (RegionExplorer_MV.FLOW == target && getFlowLayerId() >= 0) {
			flowBoundarySizes = sizes;
			((SymbolLayer) getFlowLayer()).setObservationSizes(sizes);
			map.repaint();
		}
	}

	// the Color.values () returned are dependent on the transparency value set
	// (setFillClrTransparency)
	public Color[] setFillColor(int target, Color c) {
		Color[] clrs = null;
		if (RegionExplorer_MV.UNIT == target && getUnitLayerId() >= 0) {
			unitFillClr = c;
			clrs = new Color[((LayerPolygon) getUnitLayer()).getObservationColors().length];
			Arrays.fill(clrs, unitFillClr);
		} else if (RegionExplorer_MV.REGION == target && getRegionLayerId() >= 0) {
			regFillClr = c;
			clrs = new Color[((LayerPolygon) getRegionLayer()).getObservationColors().length];
			Arrays.fill(clrs, regFillClr);
		} else if (RegionExplorer_MV.NODE == target && getNodeLayerId() >= 0) {
			nodeFillClr = c;
			clrs = new Color[((SymbolLayer) getNodeLayer()).getObservationColors().length];
			Arrays.fill(clrs, nodeFillClr);
			map.setLayerColors(clrs, this.getNodeLayerId());
			map.repaint();
		} else if (RegionExplorer_MV.FLOW == target && getFlowLayerId() >= 0) {
			flowFillClr = c;
			clrs = new Color[((SymbolLayer) getFlowLayer()).getObservationColors().length];
			Arrays.fill(clrs, flowFillClr);
			((SymbolLayer) getFlowLayer()).setObservationColors(clrs);
		} else
			return null;
		return clrs;
	}

	// the Color.values () returned are dependent on the transparency value set
	// (setFillClrTransparency)
	public Color[] setFillColor(int target) {
		Color[] clrs = null;
		if (RegionExplorer_MV.UNIT == target && getUnitLayerId() >= 0) {
			int[] unitClasses = ClassificationUtil.getDataClasses(unitDensity,
					unitDensityBreaks);
			clrs = new Color[unitShapes.length];

			for (int i = 0; i < clrs.length; i++) {
				clrs[i] = FlowMapConfigurer.getColorGreen()[unitClasses[i]];
			}
		} else if (RegionExplorer_MV.REGION == target && getRegionLayerId() >= 0) {
			int[] regClasses = ClassificationUtil.getDataClasses(regDensity, regDensityBreaks);
			clrs = new Color[regClasses.length];

			for (int i = 0; i < clrs.length; i++) {
				clrs[i] = FlowMapConfigurer.getColorGreen()[regClasses[i]];
			}
		} else if (RegionExplorer_MV.NODE == target && getNodeLayerId() >= 0) {
			// node colors are not reset; null is returned

		} else if (RegionExplorer_MV.FLOW == target && getFlowLayerId() >= 0) {
			clrs = getFlowLayer().resetObservationColors();
		} else
			return null;
		return clrs;
	}

	public void setFlowsVisibility(boolean b) {
		int layerFlowid = getFlowLayerId();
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
	 * Rebuilds with th, after which flowThreshold holds whatever value the configurer returns.
	 */
	public void setFlowFilterThreshold(float th) {
		flowThreshold = th;
		addRegionLayers(flowThreshold);

	}

	/**
	 * Toggles density fill and forces the unit layer to be visible.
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
	 * Each unit shape becomes an Area so that shapes can be merged. Centroids are taken per unit,
	 * and the regionalization result then groups the areas into region shapes for every level.
	 */
	private void prepareRegionShapes() {
		int n = unitShapes.length;
		Area[] shapesAsArea = new Area[n];
		for (int i = 0; i < n; i++)
			shapesAsArea[i] = new Area(unitShapes[i]);

		// get the centroid for each unit
		unitCentroids = MapUtil.getCentroids(shapesAsArea);
		// hierarchical structure: regionShapes [levels][shapes]
		regionShapes = RegUtil.extractShapesFaster(shapesAsArea, originalRegionalizationResult, null);
	}

	public float getFlowThreshold() {
		return flowThreshold;
	}

	/**
	 * Returns null until the first flow layer has been added.
	 */
	public SymbolLine getFlowLayer() {
		if (flowLayerID != -1)
			return (SymbolLine) map.getLayer(flowLayerID);
		else
			return null;
	}

	public SymbolNode getNodeLayer() {
		if (nodeLayerID != -1)
			return (SymbolNode) map.getLayer(nodeLayerID);
		else
			return null;
	}

	public Layer getUnitLayer() {
		if (unitLayerID != -1)
			return (Layer) map.getLayer(unitLayerID);
		else
			return null;
	}

	public Layer getRegionLayer() {
		if (regionLayerID != -1)
			return (Layer) map.getLayer(regionLayerID);
		else
			return null;
	}

	public Map getMap() {
		return map;
	}

	/**
	 * Unlike setHierarchicalLevel, values outside 0 to the last index are ignored instead of
	 * clamped.
	 */
	public void setLevel(int n) {
		if (n >= 0 && n < regionShapes.length) {
			currentLevel = n;
			setHierarchicalLevel(currentLevel);
			addRegionLayers(flowThreshold);
		}
	}

	/**
	 * A double click selects flows; any click may then set a tooltip, with a node under the
	 * pointer taking priority over a flow line.
	 */
	public void mouseClicked(MouseEvent e) {

		int xPos = e.getX();
		int yPos = e.getY();
		if (e.getClickCount() == 2) {
			if (flowLayerID >= 0 && map.getLayer(flowLayerID).visible == true && this.getOrgDestPairs() != null) {
				int[] flowSelected = null;
				int[][] pair = this.getOrgDestPairs();
				if (nodeLayerID >= 0) {
					GeneralLayer layer = (GeneralLayer) map.getLayer(nodeLayerID);
					if (layer != null && layer.visible == true) {
						// The index in the node layer is mapped through getNodeIds to a region id
						// before it is compared with the origin/destination pairs.
						int[] selection = layer.findPointSelection(e.getX(), e.getY(), null, 11111); // get selection
																										// of mouse
						if (selection != null) {
							int ind = this.flowmapConfig.getNodeIds()[selection[0]];
							if (layer.getShapes() != null && ind < layer.getShapes().length) {
								int[] tempSelected = new int[pair.length];
								int count = 0;

								// Collects every flow whose origin or destination is the region;
								// for pairs {{0,1},{2,0},{1,2}} and region 0 the result is {0,1}.
								// The exact-size copy follows.
								for (int j = 0; j < pair.length; j++) {
									if (pair[j][0] == ind || pair[j][1] == ind) {
										tempSelected[count++] = j;
									}
								}
								flowSelected = new int[count];
								System.arraycopy(tempSelected, 0, flowSelected, 0, count);

							}
						}
					}
				}
				// Falls back to the region layer, where the selection index already is the region
				// id.
				if (flowSelected == null && regionLayerID >= 0) {
					GeneralLayer layer = (GeneralLayer) map.getLayer(regionLayerID);
					if (layer != null && layer.visible == true) {
						int[] selection = layer.findPointSelection(e.getX(), e.getY(), null, 11111);
						if (selection != null) {
							int ind = selection[0];
							if (layer.getShapes() != null && ind < layer.getShapes().length) {
								int[] tempSelected = new int[pair.length];
								int count = 0;

								for (int j = 0; j < pair.length; j++) {
									if (pair[j][0] == ind || pair[j][1] == ind) {
										tempSelected[count++] = j;
									}
								}
								flowSelected = new int[count];
								System.arraycopy(tempSelected, 0, flowSelected, 0, count);
							}
						}
					}
				}

				// When nothing was hit, flowSelected is null and the selection is cleared.
				map.setSelectedObservationsInt(flowSelected);

				// The selection event is fired by whichever layer class currently occupies the
				// flow slot.
				Object o = map.getLayer(flowLayerID);
				if (o instanceof SymbolLine) {
					SymbolLine flowLayer = (SymbolLine) o;
					SelectionEvent sel = new SelectionEvent(flowLayer, flowSelected, null, null);
					flowLayer.fireSelectionChanged(sel);
				}

				else if (o instanceof SymbolLineAndNodes) {
					SymbolLineAndNodes flowLayer = (SymbolLineAndNodes) o;
					SelectionEvent sel = new SelectionEvent(flowLayer, flowSelected, null, null);
					flowLayer.fireSelectionChanged(sel);
				}
			}
		}

		if (nodeLayerID != -1) {
			if (map.getLayer(nodeLayerID).visible == true) {
				// search the node layer for the region under the mouse
				int reg = -1;
				// Containment is tested in map pixel coordinates against the node shapes, and the
				// matching index is mapped to a region id.
				Object all = (map.getAllLayers())[nodeLayerID].getShapes();
				if (all != null) {
					Shape[] nodes = (Shape[]) all;
					for (int i = 0; i < nodes.length; i++)
					{
						if (nodes[i].contains(xPos, yPos)) {
							reg = this.flowmapConfig.getNodeIds()[i];
							break;
						}
					}
				}

				if (reg != -1) {
					// add a tooltip for it
					if (enableToolTip == false)
						return;
					// collect the region's
					// - population (sum)
					// - flow (diagonal value: all within flow)
					// - measure (diagonal value: all within value)
					// 1. get the membership array of the current region
					int[] regionDataIDs = new int[originalRegionalizationResult.length];
					// Region reg's units are copied out of the grouped id array using its offsets,
					// as in addRegionLayers.
					int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);
					int[] regions = new int[regIdx[reg + 1] - regIdx[reg]];
					System.arraycopy(regionDataIDs, regIdx[reg], regions, 0, regions.length);

					// 2. calculate pop, flow, measure
					int cnt = regions.length;
					// Values are truncated to int for display.
					int pop = (int) ex.getRegionPopulation(regions, 0, cnt);
					int flow = (int) ex.getWithinRegionFlow(regions, 0, cnt);
					int measureReg = (int) measure.calculateWithinRegionMeasure(regions, 0, cnt);

					// 3. compose the tooltip
					String measureInfo = "<br><b> Flow Measure: </b>" + measureReg;

					String popInfo = "<br><b>Region: </b>" + cnt + " units, pop: " + pop;
					String flowInfo = "<br><b>Flow (within): </b> " + flow;
					String allInfo = "<html><b>" + measureInfo + popInfo + flowInfo + "</html>";
					map.setToolTipText(allInfo);
					return;
				}
			}

		}
		if (flowLayerID != -1 && enableToolTip == true) {
			// search for flow from a (orgReg) to b (order)
			Shape[] visibleFlowLines = (Shape[]) (map.getAllLayers())[flowLayerID].getShapes();
			int regA = -1, regB = -1;
			for (int i = 0; i < visibleFlowLines.length; i++) {

				if (visibleFlowLines[i].contains(xPos, yPos)) {
					// remember the reg a, reg b that the flow covers
					regA = this.flowmapConfig.getFlowOrgDest()[i][0];
					regB = this.flowmapConfig.getFlowOrgDest()[i][1];
					break;
				}

			}
			if (regA != -1 && regB != -1) {
				// calculate flow measures and corresponding ranks
				int[] regionDataIDs = new int[this.originalRegionalizationResult.length];
				int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);
				int[][] regions = new int[2][];
				regions[0] = new int[regIdx[regA + 1] - regIdx[regA]];
				regions[1] = new int[regIdx[regB + 1] - regIdx[regB]];

				for (int k = 0; k < 2; k++) {
					if (k == 0) {
						System.arraycopy(regionDataIDs, regIdx[regA], regions[k], 0, regions[k].length);
					} else
						System.arraycopy(regionDataIDs, regIdx[regB], regions[k], 0, regions[k].length);
				}
				// 2. calculate pop, flow, measure
				int cntA = regions[0].length;
				int cntB = regions[1].length;
				double popA = ex.getRegionPopulation(regions[0], 0, cntA);
				double popB = ex.getRegionPopulation(regions[1], 0, cntB);
				double flowAB = ex.getBetweenRegionFlow(regions[0], 0, cntA, regions[1], 0, cntB);// how many peeps to go a - b
				double flowBA = ex.getBetweenRegionFlow(regions[1], 0, cntB, regions[0], 0, cntA);// how many peeps to go b - a
				double measureAB = measure.calculateBetweenRegionMeasure(regions[0], 0, cntA, regions[1], 0, cntB);
				double measureBA = measure.calculateBetweenRegionMeasure(regions[1], 0, cntB, regions[0], 0, cntA);
				// compose the tooltip
				String measureInfo = "Mapped: </b>" + measure.toString() + "<br><b> value(flowAB): </b>"
						+ (int) measureAB + "<b> value(flowBA): </b>" + (int) measureBA;
				String popInfo = "<br><b>Region A: </b>" + cntA + " units, pop: " + (int) popA
						+ "<br><b>" + "Region B: </b>" + cntB + " units, pop: " + (int) popB;
				String flowInfo = "<br><b>Flow A-B: </b> " + (int) flowAB + "<b>" + " Flow B-A: </b> " + (int) flowBA;
				// Comparisons with a NaN threshold are false, so a tooltip is only set once the
				// threshold is a number and at least one direction reaches it.
				if (flowAB >= flowThreshold || flowBA >= flowThreshold) {// if the flow is big enough to be seen
					String allInfo = "<html><b>" + measureInfo + popInfo + flowInfo + "</html>";
					map.setToolTipText(allInfo);
				}

				return;
			}
		}
	}

	public float[][] getMeasureMatrix() {
		return (this.flowmapConfig.getFlowMeausreMatrix());
	}

	public float[][] getRegionFlowMatrix() {
		return this.flowmapConfig.getRegionFlowMatrix();
	}

	// return the region ids and indirectly the node positions shown on the map
	public int[] getShownNodeIds() {
		return this.flowmapConfig.getNodeIds();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		// Is this a popup trigger?
		e.isPopupTrigger();
	}

	public static void main(String[] args) {
	}

	// plotListener interface
	public void plotChanged(PlotEvent e) {
		// The threshold is truncated after subtracting 1: 3.0 gives level 2 and 2.7 gives level 1.
		// Out-of-range results are ignored by setLevel.
		setLevel((int) (e.getThreshold() - 1));// threshold - 1 = level
	}

	public void setUnitShapeFileName(String s) {
		shapeFileName = s;
	}

	/**
	 * Takes effect at the next rebuild only; no layer is changed here.
	 */
	public void setAreaPop(boolean a, boolean p) {
		wArea = a;
		wPop = p;
	}

	// listen to
	// LAYER_FILL = 55550;
	// LAYER_NOFILL = 55551;
	public void layerChanged(LayerEvent e) {
		int type = e.getType();
		GeneralLayer layer = e.getLayer();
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

	/**
	 * Only sets the flag; it affects the next addRegionLayers or getOrgDestPairs call.
	 */
	public void flowsAndNodesSameLayer(boolean b) {
		flowsAndNodesSameLayer = b;
	}

	public int getLinetype() {
		return lineType;
	}

	public void mouseDragged(MouseEvent arg0) {
	}

	/**
	 * Index of the region currently outlined in cyan, or -1 if none; it persists between moves so
	 * the old outline can be redrawn.
	 */
	int ind_f = -1;

	/**
	 * Draws directly on the map's Graphics outside paint, so any repaint removes the outline. It
	 * acts only when the flow layer is not the selection layer, or when it has no selection.
	 */
	public void mouseMoved(MouseEvent e) {
		Graphics g = map.getGraphics();
		g2d = (Graphics2D) g;
		g2d.setColor(Color.cyan);
		g2d.setStroke(stroke);

		int sID = this.map.getSelectionLayerID();
		boolean b1 = (sID != this.flowLayerID), b2 = (sID == this.flowLayerID) && (map.getSelection()[sID] == null);
		boolean b = b1 || b2;
		// search for units in the region layer

		if (b && regionLayerID >= 0) {
			GeneralLayer layer = (GeneralLayer) map.getLayer(regionLayerID);
			if (layer != null) {
				int[] selection = layer.findPointSelection(e.getX(), e.getY(), null, 11111);
				if (selection != null && layer.getShapes() != null && layer.visible) {
					// Redraws the previous region in the layer's draw colour to cover the cyan
					// outline before the new one is drawn.
					if (ind_f != -1 && ind_f < layer.getShapes().length) {// reset the old selection to original color
						Shape shp = layer.getShapes()[ind_f];
						g2d.setColor(((GeneralLayer) layer).getDrawColor());
						g2d.draw(shp);
					}

					ind_f = selection[0];// new selection
					// set selection to highlighted color
					Shape shp = layer.getShapes()[ind_f];
					g2d.setColor(Color.cyan);
					g2d.draw(shp);

				}
			}

		}
		// The Graphics obtained from getGraphics is disposed here after drawing.
		g.dispose();

	}

	/**
	 * Stored for later rebuilds and applied to the live flow layer, so it must be called after the
	 * flow layer exists; the three setters below follow the same rule.
	 */
	public void setOrgTransparency(int orgTrans) {
		orgTransparency = orgTrans;
		this.getFlowLayer().setOrgTransparency(orgTrans);
	}

	public void setDesTransparency(int desTrans) {
		desTransparency = desTrans;
		this.getFlowLayer().setDesTransparency(desTrans);
	}

	public void setOrgLocPer(float orgLocPer) {
		this.orgLocPer = orgLocPer;
		this.getFlowLayer().setOrgLocPer(orgLocPer);
	}

	public void setDesLocPer(float desLocPer) {
		this.desLocPer = desLocPer;
		this.getFlowLayer().setDesLocPer(desLocPer);
	}

}
