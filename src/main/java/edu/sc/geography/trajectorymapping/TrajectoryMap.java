/*
 * Shows a hierarchical regionalization as a Swing map panel with layers for units, regions, flows
 * between regions and flow nodes, plus threshold data for a companion plot. setData must run
 * first: it builds region shapes for every level, selects the last level and creates the layers.
 * Level changes (lowerLevel, higherLevel, setLevel, plotChanged) and measure changes recompute the
 * current region IDs, rebuild the region, flow and node layers through TrajectoryMapConfigurer,
 * then rebuild plotData. Layer IDs are kept in fields so that later rebuilds replace map layers
 * instead of adding new ones. Mouse clicks on a node or flow line can set an HTML tooltip with
 * population, flow and measure values.
 */
package edu.sc.geography.trajectorymapping;

import edu.sc.geography.map.Layer;
import edu.sc.geography.map.LayerPolygon;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.classification.ClassificationUtil;
import edu.sc.geography.plot.PlotEvent;
import edu.sc.geography.plot.PlotListener;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.util.MathUtil;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.util.Arrays;

import javax.swing.JPanel;

public class TrajectoryMap extends JPanel implements MouseListener, PlotListener
 {
	private static final long serialVersionUID = 4222533132982503426L;

	/**
	 * Each unit's geometry as passed to setData, and the node shapes last returned by the
	 * configurer.
	 */
	private Shape[] unitShapes, flowNodes;
	/**
	 * unitPopulation gets one entry per unit, each set to 1 in setData, and is passed to the
	 * expectation as the population.
	 */
	private float[] unitArea, unitPopulation, unitDensity;
	/**
	 * Unit centroids taken from the unit areas; these feed the population-weighted region
	 * centroids used to place flows.
	 */
	private double[][] unitCentroids;
	private double[] unitDensityBreaks;
 
	/**
	 * Region geometry indexed as [level][region]; its length gives the number of hierarchical
	 * levels.
	 */
	private Area[][] regionShapes;
	/**
	 * One array of flow shapes per flow layer; the index matches visibleFlowLayer and flowLayerID.
	 */
	private Shape[][] flowLines;

	/** current hierarchical level **/
	private int currentLevel;
	/** Current region IDs **/
	private int[] currentRegionIDs;

	/**
	 * Rows of [number of links, flow, threshold, percentage of flow], rebuilt by setPlotData.
	 */
	private float[][] plotData;
	private float[][] regionFlowsMeasure;
	/**
	 * NaN until the configurer returns a threshold from setFlows; while it is NaN the flow tooltip
	 * test in mouseClicked is always false.
	 */
	private float flowThreshold=Float.NaN;

	private float[][] flowMatrix;
	// regionalization result
	private int[][] originalRegionalizationResult;
	private MeasureSI measure;

	private ExpectationSI ex;

	private Map map;
	private LayerPolygon lpcUnit;
	private LayerPolygon lpcReg;
	private TrajectoryMapConfigurer trjmapConfig;

	// ids for layers;
	private int unitLayerID = -1;
	private int regionLayerID = -1;
	private int nodeLayerID = -1;
	/**
	 * A value of -1 means the flow layer for that line type has not been added to the map yet.
	 */
	private int[] flowLayerID = new int[2];
	/**
	 * Index into flowLayerID of the flow layer currently shown; 0 is straight lines and 1 is
	 * curved lines, matching lineTypes.
	 */
	private int visibleFlowLayer = 0;
	private boolean flowLayerVisibitily=true;
	private boolean nodeLayerVisibility=true;
	
	private long start, stop, elapsed;
	private double seconds;

	String[] lineTypes = {"Straight Line", "Curve Line"};
	/**
	 * Both tooltips in mouseClicked are built only when this is true.
	 */
	boolean enableToolTip = false;

	private float[][] trjData;

	/**
	 * Adds the map as the panel's only child, marks both flow layers as not yet created, and
	 * listens for clicks on the map rather than on the panel.
	 */
	public TrajectoryMap(ExpectationSI expectation, MeasureSI ms)
	 {
		super();

		trjmapConfig = new TrajectoryMapConfigurer();
		map = new Map();
		this.measure = ms;
		this.ex = expectation;

		setLayout(new GridLayout(1, 1));
		add(map);

		for (int i = 0; i < flowLayerID.length; i++)
			flowLayerID[i] = -1;

		map.addMouseListener(this);

	 }

	/**
	 * Set the data: flow matrix, trajectory data, regionalization result, units geometry
	 * 
	 * @param flows:
	 *            the flows matrix
	 * @param trjData:
	 *            the trajectory data
	 * @param regResult:
	 *            the regionalization result (unit x level)
	 * @param shps:
	 *            the geometry of the units
	 */

	public void setData(float[][] flows,float[][] trjData, int[][] regResult, Shape[] shps)
	 {

		// Order matters below: region shapes must exist before the level is chosen, and
		// currentRegionIDs and unitCentroids must be set before addRegionLayers reads them.
		this.trjData=trjData;

		unitShapes = shps;
		flowMatrix = flows;

		originalRegionalizationResult = regResult;

		unitPopulation = new float[shps.length];

		Arrays.fill(unitPopulation, 1);

		ex.setUnitShapes(shps);

		ex.setFlowData(flowMatrix, unitPopulation);
		measure.setData(ex);
		prepareRegionShapes();

		// Starts at the last level, the highest index in regionShapes.
		setHierarchicalLevel(regionShapes.length - 1);

		addUnitLayers();
		addRegionLayers();
	 }

	/**
	 * Uses a new configurer, so flow state from the earlier measure is not reused; then rebinds
	 * the stored unit shapes and flows to the new expectation and rebuilds the region layers
	 * before the plot data.
	 */
	public void updateMeasure(ExpectationSI e, MeasureSI ms)
	 {

		trjmapConfig = new TrajectoryMapConfigurer();
		this.measure = ms;
		this.ex = e;
		ex.setUnitShapes(unitShapes);
		ex.setFlowData(flowMatrix, unitPopulation);
		measure.setData(ex);

		addRegionLayers();

		setPlotData();

	 }

	public float[][] getPlotData()
	 {

		return this.plotData;
	 }

	public void setPlotData()
	 {
		// Reads the region-to-region measure matrix from the configurer, so this runs after
		// addRegionLayers has called setFlows for the current level.
		regionFlowsMeasure = trjmapConfig.getRegionFlowsMeasure();

		int r = regionFlowsMeasure.length;

		float[] values = new float[r * r];
		float[] below0values = new float[r * r];

		int count = 0;
		int below0count = 0;

		// split the off-diagonal measures into positive and negative values
		for (int i = 0; i < r; i++)
			for (int j = 0; j < r; j++)
				if (i != j && regionFlowsMeasure[i][j] > 0)
					values[count++] = regionFlowsMeasure[i][j];

				else if (i != j && regionFlowsMeasure[i][j] < 0)
					below0values[below0count++] = regionFlowsMeasure[i][j];

		// With no positive values the single element copied is values[0], which is still 0, so the
		// classification always gets at least one value.
		if (count == 0)
			count = 1;

		float[] newvalues = new float[count];
		System.arraycopy(values, 0, newvalues, 0, count);

		int numClasses = 50;

		// At most 50 classes, and never more classes than values; for example 12 positive values
		// give 12 classes.
		if (numClasses > newvalues.length)
			numClasses = newvalues.length;

		double[] breaks = ClassificationUtil.getBreaks(newvalues, 22222,
				numClasses);
		// The top positive break is forced to the largest value in the whole measure matrix.
		breaks[numClasses - 1] = MathUtil.getMax(regionFlowsMeasure);
		if (below0count == 0)
			below0count = 1;

		float[] below0newvalues = new float[below0count];
		System.arraycopy(below0values, 0, below0newvalues, 0, below0count);

		// Negative measures get up to 100 classes; the top break is set to the largest negative
		// value, the one closest to zero.
		int numClassesbelow0 = 100;

		if (numClassesbelow0 > below0newvalues.length)
			numClassesbelow0 = below0newvalues.length;

		double[] breaksbelow0 = ClassificationUtil.getBreaks(below0newvalues,
				22222, numClassesbelow0);

		breaksbelow0[numClassesbelow0 - 1] = MathUtil
				.getMax(below0newvalues);

		// columns: number of links, flow, threshold, percentage of flow
		float[][] plotData = new float[breaks.length + breaksbelow0.length + 1][4];
		for (int row = 0; row < breaks.length +breaksbelow0.length + 1; row++)
		 {

			// the first row holds the minimum so that the plot begins on the left side
			if (row == 0)
				plotData[row][2] = Math.round(MathUtil.getMin(below0newvalues));
			else if (row > breaksbelow0.length) {
				// Rows past the zero row take positive breaks; for example with 3 negative breaks,
				// row 4 takes breaks[0] and row 5 takes breaks[1].
				plotData[row][2] = Math.round((float) breaks[row - breaksbelow0.length - 1]); }
			else if (row == breaksbelow0.length) {
				plotData[row][2] = 0;  //this is not needed, but kept for clarity
				}			
			else {
				// Rows 1 to breaksbelow0.length - 1 take breaksbelow0 at the same index, so
				// breaksbelow0[0] is not used.
				plotData[row][2] =  Math.round((float) breaksbelow0[row]);  }

		 }
		int[] regionDataIDs = new int[currentRegionIDs.length];
		// regIdx marks where each region starts in regionDataIDs, which holds unit IDs grouped by
		// region; region i is regionDataIDs[regIdx[i]] up to but not including
		// regionDataIDs[regIdx[i + 1]].
		int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs,
				regionDataIDs);
		int numRegions = regIdx.length - 1;
		int[][] regions = new int[numRegions][];
		for (int i = 0; i < numRegions; i++) {
			regions[i] = new int[regIdx[i + 1] - regIdx[i]];
			System.arraycopy(regionDataIDs, regIdx[i], regions[i], 0,
					regions[i].length);
		}

		double tempflow = 0;
		// Entry [i][j] pairs regions i + 1 and j + 1, matching measure entry [i + 1][j + 1];
		// region 0 and the first row and column of the measure matrix are left out.
		float[][] betweenRegionFlows = new float[r - 1][r - 1];
		for (int i = 0; i < r - 1; i++)
			for (int j = 0; j < r - 1; j++) {
				if (i != j) {

					tempflow = ex.getBetweenRegionFlow(regions[i + 1], 0, regions[i + 1].length,
							regions[j + 1], 0, regions[j + 1].length);
					if (tempflow != 0)
						betweenRegionFlows[i][j] = (float) tempflow;

				}
			}

		// total flow between regions, used for the percentages of flows
		float totalPopBetweenRegions = 0;
		for (int i = 0; i < betweenRegionFlows.length; i++)
			{
			for (int j = 0; j < betweenRegionFlows.length; j++)
				{
				if (i != j)
				 {
					totalPopBetweenRegions += betweenRegionFlows[i][j];

				 }
			 }
		 }
		// For each threshold, counts the region pairs with positive flow whose measure is at least
		// that threshold, and sums their flow; for example a pair with measure 7 and flow 10
		// counts at threshold 5 but not at 8.
		for (int bin = 0; bin < plotData.length; bin++)

		 {
			int numberOfLinks = 0;
			float pop = 0;
			for (int i = 0; i < r - 1; i++) {

				for (int j = 0; j < r - 1; j++) {
					if (regionFlowsMeasure[i + 1][j + 1] >= plotData[bin][2]
							&& betweenRegionFlows[i][j] > 0) {

						numberOfLinks++;
						pop += betweenRegionFlows[i][j];
					}
				}

			}
			plotData[bin][0] = numberOfLinks;
			plotData[bin][1] = pop;
			// percentage of the flow between regions
			plotData[bin][3] = Math.round(pop / totalPopBetweenRegions * 100);

		 }
		this.plotData = plotData;

	 }

	public int[][] getOrgDestPairs()
	 {
		return trjmapConfig.getFlowOrgDest();
	 }

	/**
	 * Only values that are too large are clamped to the last level; the column for that level of
	 * the regionalization result is copied into currentRegionIDs, which is allocated once and
	 * reused.
	 */
	public void setHierarchicalLevel(int level)
	 {

		if (level >= regionShapes.length)
			level = regionShapes.length - 1;

		currentLevel = level;

		if (currentRegionIDs == null)
			currentRegionIDs = new int[unitShapes.length];

		for (int i = 0; i < unitShapes.length; i++) {
			currentRegionIDs[i] = originalRegionalizationResult[i][level];
		}
	 }

	private void addUnitLayers()
	 {
		// Unit polygons are drawn without boundaries; the stored layer ID lets later calls replace
		// the layer instead of stacking a new one.
		lpcUnit = new LayerPolygon(unitShapes, 5);
		lpcUnit.setDrawBoundary(false);
		// Check if the layer exists to be replaced
		// if yes replace
		// if not add the layer
		if (unitLayerID < 0)
			unitLayerID = map.addLayer(lpcUnit).getId();
		else
			map.replaceLayer(lpcUnit, unitLayerID);

	 }

	/**
	 * Add the polygon layer of the current region partitioning.<br>
	 * Uses geometry shapes from regionShapes array; all regions get the
	 * same color. Also adds the flow and node layers.
	 */
	private void addRegionLayers()
	 {
		// Rebuilds region polygons, flow layers and node layer for currentLevel; currentRegionIDs
		// must already match that level.
		Shape[] currentRegions = regionShapes[currentLevel];

		lpcReg = new LayerPolygon(currentRegions, 5);
		lpcReg.setDrawColor(Color.darkGray.darker());
		lpcReg.setDefaultLineWidth(2f);

		int[] dataIDsOrderredByRegions = new int[currentRegionIDs.length];

		int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs,
				dataIDsOrderredByRegions);
		// create new color for plain color map
		// the regIDs are ignored in this case
		int k = regIdx.length - 1;

		// One color per region from parseRegionResult, all set to the first green of the
		// configurer's palette.
		Color[] regcolors = new Color[k];
		
		Arrays.fill(regcolors, TrajectoryMapConfigurer.getColorGreen()[0]);

		// The layer exist, replace it.

		// The layer doesn't exist, add it.

		if (regionLayerID < 0)
			regionLayerID = map.addLayer(lpcReg).getId();
		else
			map.replaceLayer(lpcReg, regionLayerID);

		// In either replacing or adding the colors need to be reset.
		map.setLayerColors(regcolors, regionLayerID);

		// Clears the map selection, since observation indices from the earlier layers need not
		// match the rebuilt ones.
		map.setSelectedObservationsInt(null);

		// population weighted region centroids
		double[][] regXY = MapUtil.getPopWeightedRegionCentroids(unitCentroids,
				ex.getPopulation(), dataIDsOrderredByRegions, regIdx);
		// Passes the current threshold, NaN at first, and stores the one the configurer returns,
		// so later rebuilds reuse it.
		flowThreshold=trjmapConfig.setFlows(trjData, regXY, measure, currentRegionIDs,
				currentLevel, originalRegionalizationResult[0].length, flowThreshold);

		flowLines = trjmapConfig.getFlowShapes();

		Color[] flowColors = trjmapConfig.getFlowColors();

		// NOTE: we should make sure that the number of lays needed
		// matches the number of layers already in flowMap
		if (flowLines != null)
		 {
			for (int i = 0; i < flowLines.length; i++)
			 {
				if (flowLayerID[i] < 0)
					flowLayerID[i] = map.addDataLayer(flowLines[i],
							3).getId();
				else
					map.replaceLayer(flowLines[i], 3,
							flowLayerID[i]);

				// Only the flow layer at visibleFlowLayer stays visible; the other line type is
				// built but hidden.
				if (i != visibleFlowLayer)
					map.setVisibleLayer(flowLayerID[i], false);

			 }

			// The visible flow layer receives indication, color change and selection events, so
			// clicks and brushing act on flows.
			map.setIndicationLayer(flowLayerID[visibleFlowLayer]);

			map.setColorChangedLayer(flowLayerID[visibleFlowLayer]);

			map.setSelectionLayer(flowLayerID[visibleFlowLayer]); // layer for selection events
			map.setLayerColors(flowColors, flowLayerID[visibleFlowLayer]);
			map.setVisibleLayer(flowLayerID[visibleFlowLayer], flowLayerVisibitily);
			map.setLayerBoundaryVisible(false, flowLayerID[visibleFlowLayer]);
			map.getLayer(flowLayerID[visibleFlowLayer]).setDefaultLineWidth(2f);
			map.getLayer(flowLayerID[visibleFlowLayer]).setFillColor(null);
			map.getLayer(flowLayerID[visibleFlowLayer]).setDrawColor(
					new Color(Color.gray.getRed(), Color.gray.getGreen(),
							Color.gray.getBlue(), 100));
			map.getLayer(flowLayerID[visibleFlowLayer]).setDrawBoundary(true);
		 }

		else
			for (int i = 0; i < flowLayerID.length; i++)
				if (flowLayerID[i] >= 0)
					map.setVisibleLayer(flowLayerID[i], false);
		
		// add layer of nodes
		
		flowNodes = trjmapConfig.getFlowNodes();
		
		Color[] nodeColors = trjmapConfig.getNodeColors(); 
		
		if (nodeLayerID < 0)
			nodeLayerID = map.addDataLayer(flowNodes,
					5).getId();
		else
			map.replaceLayer(flowNodes, 5,
					nodeLayerID);
		
		// Node outlines are yellow and fills are gray with alpha 100 of 255; the stored visibility
		// flag is applied again on each rebuild.
		map.setLayerColors(nodeColors, nodeLayerID);
		map.setVisibleLayer(nodeLayerID, nodeLayerVisibility);
		map.getLayer(nodeLayerID).setDrawColor(Color.yellow); // outline color
		map.getLayer(nodeLayerID).setDefaultLineWidth(1f);  // outline width
		map.getLayer(nodeLayerID).setFillColor(
					new Color(Color.gray.getRed(), Color.gray.getGreen(),
							Color.gray.getBlue(), 100));

	 } // addRegionLayers()

	/**
	 * Moves one hierarchical level down (currentLevel will be increased)
	 */
	public void lowerLevel()
	 {
		// Steps only while a deeper level exists, then rebuilds IDs, layers and plot data in that
		// order.
		if (currentLevel < regionShapes.length - 1)
		 {
			currentLevel++;
			setHierarchicalLevel(currentLevel);
			addRegionLayers();
			setPlotData();
			// New plot data based on new level.

		 }
	 }

	/**
	 * Moves one hierarchical level up (currentLevel will be reduced)
	 */
	public void higherLevel()
	 {
		// Stops at level 0, then rebuilds in the same order as lowerLevel.
		if (currentLevel > 0)
		 {
			currentLevel--;
			setHierarchicalLevel(currentLevel);
			addRegionLayers();
			setPlotData();
		 }
	 }

	/**
	 * Returns the current level
	 */
	public int getCurrentLevel()
	 {
		return currentLevel;
	 }

	public void setVisibleLayer(int layer_id, boolean isVisible)
	 {
		map.setVisibleLayer(layer_id, isVisible);
		map.repaint();

	 }

	public int getUnitBoundId()
	 {
		return unitLayerID;
	 }

	public int getFlowLayerId()
	 {
		return flowLayerID[visibleFlowLayer];
	 }

	public int getNodeLayerId()
	 {
		return nodeLayerID;
	 }

	public int getRegionBoundId()
	 {
		return regionLayerID;
	 }

	public void setLineType(int lineType)
	 {

		// The current flow colors and selection are saved before the switch so the newly shown
		// line type keeps them.
		Color[] flowColors = map.getLayerColors(flowLayerID[visibleFlowLayer]);
		int[] selection = map.selection[flowLayerID[visibleFlowLayer]];
		map.setVisibleLayer(flowLayerID[visibleFlowLayer], false);

		// This also applies the saved visibility flag to the new layer; hiding the old layer is
		// done just above.
		setVisibleFlowLayer(lineType); // lineType: 0: straight line, 1: curved line

		map.setIndicationLayer(flowLayerID[visibleFlowLayer]);
		map.setColorChangedLayer(flowLayerID[visibleFlowLayer]);
		map.setSelectionLayer(flowLayerID[visibleFlowLayer]);
		map.setSelectedObservationsInt(selection);
		map.setLayerColors(flowColors, flowLayerID[visibleFlowLayer]);
		map.setVisibleLayer(flowLayerID[visibleFlowLayer], flowLayerVisibitily);
		map.setLayerBoundaryVisible(false, flowLayerID[visibleFlowLayer]);
		// Width here is 1, while addRegionLayers sets 2 when it rebuilds the layers.
		map.getLayer(flowLayerID[visibleFlowLayer]).setDefaultLineWidth(1f);
		map.getLayer(flowLayerID[visibleFlowLayer]).setFillColor(null);
		map.getLayer(flowLayerID[visibleFlowLayer]).setDrawColor(
				new Color(Color.gray.getRed(), Color.gray.getGreen(),
						Color.gray.getBlue(), 100));

		map.repaint();

	 }

	/**
	 * For the units
	 * 
	 * @param visible
	 *            True if boundary should be drawn.
	 */
	public void setUnitBoundaryVisibibility(boolean visible)
	 {
		// Only changes whether boundaries are drawn; the unit layer is always made visible.
		int layerUnitid = getUnitBoundId();
		map.getLayer(layerUnitid).setDrawBoundary(visible);
		map.setVisibleLayer(layerUnitid, true);
	 }

	/**
	 * For the region
	 * 
	 * @param visible
	 *            True if boundary should be drawn.
	 */
	public void setRegionBoundaryVisibibility(boolean visible)
	 {
		int layerRegid = getRegionBoundId();
		map.getLayer(layerRegid).setDrawBoundary(visible);
		map.setVisibleLayer(layerRegid, true);
	 }

	/**
	 * Sets whether flows are visible
	 * 
	 * @param visible
	 *            True if the flow layer should be shown.
	 */
	public void setFlowsVisibility(boolean visible)
	 {

		// The flag is stored so that addRegionLayers and setLineType apply the same visibility
		// when they rebuild or switch layers.
		int layerFlowid = getFlowLayerId();
		setVisibleLayer(layerFlowid, visible);
		flowLayerVisibitily = visible;
	 }

	public void setVisibleFlowLayer(int flowLayer)
	 {
		// Changes which flow layer is current and applies the stored visibility to it; the earlier
		// layer is not hidden here.
		visibleFlowLayer = flowLayer;
		setFlowsVisibility(flowLayerVisibitily);
	 }

	/**
	 * Sets the layer for which the data at the clicked point will be shown.
	 * 
	 * @param id
	 *            id of the layer
	 */
	public void setIndicationLayer(int id)
	 {
		map.setIndicationLayer(id);
	 }

	public void setNodesVisibility(boolean visible)
	 {

		int layerNodeid = getNodeLayerId();
		setVisibleLayer(layerNodeid, visible);
		nodeLayerVisibility=visible;
	 }

	/**
	 * Rebuilds region, flow and node layers with the new threshold; plotData is not recomputed.
	 */
	public void setFlowFilterThreshold(float flowthreshold)
	 {
		this.flowThreshold = flowthreshold;
		addRegionLayers();

	 }

	public void setUnitDensityVisibibility(boolean visible)
	 {
		int layerUnitid = getUnitBoundId();
		// Toggles the polygon fill of the unit layer, which stays visible.
		map.getLayer(layerUnitid).setFill(visible);
		map.setVisibleLayer(layerUnitid, true);
	 }

	public void setRegDensityVisibibility(boolean visible)
	 {
		int layerRegid = getRegionBoundId();
		map.getLayer(layerRegid).setFill(visible);
		map.setVisibleLayer(layerRegid, true);
	 }

	/**
	     * Prepares region shapes for each hierarchical levels. Region are
	     * expressed in shapes (geometry) - union of geometries of units in the
	     * region.
	     * 
	     */
	private void prepareRegionShapes()
	 {

		// Converts each unit to an Area once; the same areas give the centroids and are merged
		// into region shapes for every level.
		int n = unitShapes.length;
		Area shapesAsArea[] = new Area[n];
		for (int i = 0; i < n; i++)
			shapesAsArea[i] = new Area(unitShapes[i]);

		unitCentroids = MapUtil.getCentroids(shapesAsArea);
		// extracts all shapes of all hierarchical regions at all levels as Area
		regionShapes = RegUtil.extractShapesFaster(shapesAsArea,
				originalRegionalizationResult, null);

	 }

	public float getFlowThreshold()
	 {
		return this.flowThreshold;
	 }

	public Layer getFlowLayer()
	 {

		// Returns null if the flow layer for the current line type was never created.
		if (flowLayerID[visibleFlowLayer] != -1)
			return (Layer) map.getLayer(flowLayerID[visibleFlowLayer]);
		else
			return null;
	 }

	public Map getMap()
	 {
		return map;
	 }

	public void setLevel(int level)
	 {
		// Levels outside 0 to regionShapes.length - 1 are ignored without any change.
		if (level >= 0 && level < regionShapes.length)
		 {
			currentLevel = level;
			setHierarchicalLevel(currentLevel);
			addRegionLayers();
			setPlotData();

		 }
	 }

	@Override
	public void mouseClicked(MouseEvent e)
	 {
		int xPos = e.getX();
		int yPos = e.getY();

		// Nothing to hit-test when no flow or node layer is set up.
		if (visibleFlowLayer == -1 && nodeLayerID == -1)
			return;

		// look for the node under the clicked point
		if (nodeLayerID != -1 && map.getLayer(nodeLayerID).visible)
		 {
			int reg = -1;

			Shape[] nodes = map.allLayers[nodeLayerID].shapes;

			// the first node is skipped
			for (int i = 1; i < nodes.length; i++)

			 {
				if (nodes[i].contains(xPos, yPos)) {
					reg = i;
					break;
				 }
			 }

			// When a node tooltip is set, the method returns, so the flow tooltip is not built for
			// the same click.
			if (reg != -1 && enableToolTip)
			 {
				int[] regionDataIDs = new int[originalRegionalizationResult.length];
				int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs,
						regionDataIDs);

				int[] regions = new int[regIdx[reg+1] - regIdx[reg]];
				System.arraycopy(regionDataIDs, regIdx[reg], regions, 0,
						regions.length);
				int cnt = regions.length;
				int pop=(int)ex.getRegionPopulation(regions, 0, cnt);
				int flow = (int) ex.getWithinRegionFlow(regions, 0, cnt);
				int measureReg=(int)measure.calculateWithinRegionMeasure(regions, 0, cnt);
				String measureInfo = "Mapped: </b>" + measure.toString() +
		 		"<br><b> Value: </b>"+ measureReg;
				String popInfo= "<br><b>Region: </b>" + cnt + " units, pop: " + pop;
				String flowInfo = "<br><b>Flow (within): </b> " + flow;
				String allInfo = "<html><b>" + measureInfo  + popInfo + flowInfo + "</html>";

				map.setToolTipText(allInfo);
				
				return;

			 }

		 }

		if (flowLayerID[visibleFlowLayer] != -1 && enableToolTip)
		 {
		 	Shape[] visibleFlowLines = map.allLayers[flowLayerID[visibleFlowLayer]].shapes;

			int regA = -1;
			int regB = -1;
			for (int i = 0; i < visibleFlowLines.length; i++)

			 {
			 	if (visibleFlowLines[i].contains(xPos, yPos)) {

					// Row i of the origin-destination pairs gives the two region indices linked by
					// flow shape i.
					regA = trjmapConfig.getFlowOrgDest()[i][0];
					regB = trjmapConfig.getFlowOrgDest()[i][1];
					break;
				 }
			 }

			if (regA != -1 && regB != -1)
			 {
				int[] regionDataIDs = new int[originalRegionalizationResult.length]; 
				int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs,
						regionDataIDs); 

				
				int[][] regions = new int[2][];
				regions[0] = new int[regIdx[regA + 1] - regIdx[regA]];

				regions[1] = new int[regIdx[regB + 1] - regIdx[regB]];

				System.arraycopy(regionDataIDs, regIdx[regA], regions[0], 0,
						regions[0].length);

				System.arraycopy(regionDataIDs, regIdx[regB], regions[1], 0,
						regions[1].length);

				int cntA = regions[0].length;

				int cntB = regions[1].length;

				double popA = ex.getRegionPopulation(regions[0], 0, cntA);
				  double popB = ex.getRegionPopulation(regions[1], 0, cntB);
				  double flowAB = ex.getBetweenRegionFlow(regions[0], 0, cntA,
				    regions[1], 0, cntB);
				  double flowBA = ex.getBetweenRegionFlow(regions[1], 0, cntB,
				    regions[0], 0, cntA);
				  double measureAB=measure.calculateBetweenRegionMeasure(regions[0], 0, cntA, regions[1],
			                    0,cntB);
				  double measureBA=measure.calculateBetweenRegionMeasure(regions[1], 0, cntB, regions[0],
                          0,cntA);
				  String measureInfo = "Mapped: </b>" + measure.toString() +
		 		"<br><b> value(flowAB): </b>"+ (int)measureAB+
		 		"<b> value(flowBA): </b>"+ (int)measureBA;
				String popInfo= "<br><b>Region A: </b>" + cntA + " units, pop: " + (int)popA +
				"<br><b>"+"Region B: </b>" + cntB + " units, pop: " + (int)popB;
				String flowInfo = "<br><b>Flow A-B: </b> " + (int)flowAB + "<b>"+ " Flow B-A: </b> " + (int)flowBA;
			
				  // The tooltip is set only if either direction reaches the threshold; when
				  // flowThreshold is NaN both comparisons are false and the tooltip is unchanged.
				  if(flowAB>=this.flowThreshold || flowBA>= this.flowThreshold)
				  {
				  String allInfo = "<html><b>" + measureInfo  + popInfo + flowInfo + "</html>";
			
				  map.setToolTipText(allInfo);
				  
				  }

			 }
		 }

	 }
	
	@Override
	public void mouseEntered(MouseEvent e)
	 {

	 }

	@Override
	public void mouseExited(MouseEvent e)
	 {

	 }

	@Override
	public void mousePressed(MouseEvent e)
	 {

	 }

	@Override
	public void mouseReleased(MouseEvent e)
	 {
		e.isPopupTrigger();
	 }

	@Override
	public void plotChanged(PlotEvent e)
	 {
		// The plot threshold is converted to a level by subtracting 1 and truncating, so 3.0
		// selects level 2; setLevel ignores values out of range.
		this.setLevel((int) (e.getThreshold() - 1));
	 }
 }
