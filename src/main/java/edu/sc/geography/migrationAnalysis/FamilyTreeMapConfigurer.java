/*
 * Turns flow measures from a MeasureSI into map symbol layers for regions or for smaller units:
 * node symbols, flow lines and, for regions, a combined line-and-node layer. setRegData and
 * setUnitData each pick a directed or symmetric measure matrix from the line type, settle the
 * threshold, build the layers and return the threshold. The getters then hand back matrices,
 * layers and origin-destination id pairs. Threshold and the directed flag are shared by both
 * paths, so they reflect whichever set call ran last. Each layer getter returns null until its set
 * call has run.
 */
package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.map.Layer;
import edu.sc.geography.map.SymbolLine;
import edu.sc.geography.map.SymbolLineAndNodes;
import edu.sc.geography.map.SymbolNode;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.somregion.RegionExplorer_MV;
import edu.sc.geography.util.MathUtil;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class FamilyTreeMapConfigurer {

	private Color[] nodeColors;
	private GeneralPath[][] allFlowLines;

	private int[][] org_dest_pairs;
	private int[][] unit_org_dest_pairs;

	private int[] nd_ids;
	private int[] unitNdIds;
	private Color[] flowColors;

	// self defined color schemes
	private static Color[] colorRed = new Color[] { new Color(60, 141, 253, 150), new Color(252, 187, 161, 120),
			new Color(252, 146, 114, 150), new Color(251, 106, 74, 180), new Color(222, 45, 38, 210) };

	private static Color[] colorRed_ = new Color[] { new Color(60, 141, 253, 150), new Color(215, 101, 72, 200),
			new Color(195, 48, 31, 200), new Color(179, 0, 0, 200), new Color(127, 0, 0, 200) };

	/**
	 * Eight translucent greens at alpha 180, lightest first; static, so setColorGreen changes the
	 * palette for every instance.
	 */
	private static Color[] colorGreen = new Color[] { new Color(255, 255, 229, 180), new Color(247, 252, 185, 180),
			new Color(217, 240, 163, 180), new Color(173, 221, 142, 180), new Color(120, 198, 121, 180),
			new Color(65, 171, 93, 180), new Color(35, 132, 67, 180), new Color(0, 104, 55, 180) };

	/**
	 * Six grays at alpha 180, lightest first.
	 */
	private static Color[] colorGray = new Color[] { new Color(240, 240, 240, 180), new Color(217, 217, 217, 180),
			new Color(189, 189, 189, 180), new Color(150, 150, 150, 180), new Color(115, 115, 115, 180),
			new Color(82, 82, 82, 180), };

	private FamilyTreeMap fm;

	/**
	 * Flow-measure cut-off handed to every layer built by the last set call and returned to its
	 * caller.
	 */
	private float threshold;

	private float[][] unitFlows;
	private float[][] unitFlowMeasure;
	private float[][] regFlowMeasure;

	private float[][] regFlowMatrix;

	private SymbolLine regFlowSymbolLayer = null;
	private SymbolLine unitFlowSymbolLayer = null;

	private SymbolNode nodeSymbolLayer;
	private SymbolNode unitSymbolLayer;

	private SymbolLineAndNodes flowAndNodesSymbolLayer;

	/**
	 * True when the last set call used the symmetric measure matrix; it is passed to the flow line
	 * layer as its undirected flag.
	 */
	private boolean undirectional = false;

	private Shape[] nodeSymbolShapes;
	private Shape[] flowSymbolShapes;
	private Shape[][] nodeSymbolShapesArray;// multiple Layer version

	private Shape[][] flowSymbolShapesArray;
	private int[][] org_dest_pairsWithInternals;

	public FamilyTreeMapConfigurer(FamilyTreeMap fm_) {
		fm = fm_;
	}

	public float setUnitData(MeasureSI ms, int[] dataRegIds, float th_, int lineType, double[][] unitXY, double s,
			Layer l) {

		// Directed line types take the plain measure matrix for dataRegIds and keep flows
		// directed; any other line type takes the symmetric matrix and marks flows undirected.
		if (lineType == RegionExplorer_MV.DIRECTIONALSTRAIGHT || lineType == RegionExplorer_MV.DIRECTIONALCURVED) {

			unitFlowMeasure = ms.calculateMeasureMatrixForRegions(dataRegIds);

			undirectional = false;

		} else {

			unitFlowMeasure = ms.calculateMeasureMatrixForRegionsSymmetric(dataRegIds);

			undirectional = true;

		}
		// The raw unit flows are taken from the MeasureSI whatever the line type.
		unitFlows = ms.getOriginalDataMatrix();

		// NaN means no threshold was given, and the mean of the measure matrix is used instead;
		// measures 1, 2, 3 and 6 give a cut-off of 3.
		if (Float.isNaN(th_)) {

			threshold = MathUtil.getMean(this.unitFlowMeasure, false);

		}

		else

			threshold = th_;

		configureUnitNodesAndFlowsLayers(unitFlowMeasure, unitXY, s, l, threshold, undirectional);

		return threshold;

	}

	public float setRegData(MeasureSI ms, int[] dataRegIds, float th_, int lineType, double[][] regXY, double s,
			Layer l) {

		// Region flows are computed for every line type; only the measure matrix depends on it, by
		// the same directed or symmetric rule as setUnitData.
		regFlowMatrix = ms.calculateFlowMatrixForRegions(dataRegIds);

		if (lineType != RegionExplorer_MV.DIRECTIONALSTRAIGHT && lineType != RegionExplorer_MV.DIRECTIONALCURVED) {

			regFlowMeasure = ms.calculateMeasureMatrixForRegionsSymmetric(dataRegIds);

			undirectional = true;

			// calculated symmetric matrix for each pair of regions

		}

		else

		{
			regFlowMeasure = ms.calculateMeasureMatrixForRegions(dataRegIds);
			undirectional = false;

		}

		if (Float.isNaN(th_)) {

			threshold = MathUtil.getMean(this.regFlowMeasure, false);

		}

		else

			threshold = th_;

		configureNodesAndFlowsLayers(regFlowMeasure, regXY, s, l, threshold, undirectional);

		return threshold;
	}

	public float getThreshold() {
		return threshold;
	}

	public float[][] getUnitMeausreMatrix() {
		return unitFlowMeasure;
	}

	public float[][] getRegionFlowMeausreMatrix() {
		return regFlowMeasure;
	}

	public float[][] getRegionFlowMatrix() {
		return regFlowMatrix;
	}

	public float[][] getUnitFlowMatrix() {
		return unitFlows;
	}

	private void configureUnitNodesAndFlowsLayers(float[][] values2D, double[][] unitXY_, double scale_, Layer l,
			float flowThreshold_, boolean und_) {

		// Flattens the matrix row by row for the node layer, so [[a, b], [c, d]] becomes [a, b, c,
		// d]; there must be at least one row, and every row is read to the length of row 0.
		float[] values2D_ = new float[values2D.length * values2D[0].length];
		int count = 0;

		float[] values1D = new float[values2D.length];

		for (int i = 0; i < values2D.length; i++) {

			// Every unit gets node value 1, unlike regions, which use their diagonal entry.
			values1D[i] = 1;
			for (int j = 0; j < values2D[0].length; j++) {
				values2D_[count++] = values2D[i][j];
			}
		}

		unitSymbolLayer = new SymbolNode(l, true, false);
		// getNodeIds and getSizeArray are read from this layer only after this call, and those
		// sizes are then handed to the flow layer's setData.
		unitSymbolLayer.setData(scale_, unitXY_, values2D_, values1D, flowThreshold_);
		unitNdIds = unitSymbolLayer.getNodeIds();
		unitSymbolLayer.setDrawColor(Color.red);
		unitSymbolLayer.setDrawBoundary(true);
		unitSymbolLayer.setSizeScale(0.7f);

		unitSymbolLayer.setDefaultLineWidth(1);
		unitSymbolLayer.setFillColor(
				new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));

		unitFlowSymbolLayer = new SymbolLine(l, true, false);
		unitFlowSymbolLayer.setUndirected(und_);
		int[] nSizes = unitSymbolLayer.getSizeArray();// pass nodes sizes
														// calculated

		unitFlowSymbolLayer.setSizeScale(5);// for line width

		unitFlowSymbolLayer.setData(scale_, unitXY_, values2D, flowThreshold_, nSizes);

		unitFlowSymbolLayer.setDefaultLineWidth(1.2f);
		unitFlowSymbolLayer.setFillColor(null);

		unitFlowSymbolLayer.setDrawBoundary(false);

		unitFlowSymbolLayer.setDrawColor(
				new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));
		// Id pairs are read after setData and are served by getUnitFlowOrgDest.
		unit_org_dest_pairs = unitFlowSymbolLayer.getIDPair();

	}

	private void configureNodesAndFlowsLayers(float[][] values2D, double[][] regXY_, double scale_, Layer l,
			float flowThreshold_, boolean und_) {

		float[] values2D_ = new float[values2D.length * values2D[0].length];

		float[] values1D = new float[values2D.length];
		int count = 0;
		for (int i = 0; i < values2D.length; i++) {
			// A region's node value is its diagonal entry, the flow from the region to itself,
			// while off-diagonal entries drive the flow lines.
			values1D[i] = values2D[i][i];
			for (int j = 0; j < values2D[0].length; j++) {
				values2D_[count++] = values2D[i][j];
			}
		}

		nodeSymbolLayer = new SymbolNode(l, true, false);
		nodeSymbolLayer.setData(scale_, regXY_, values2D_, values1D, flowThreshold_);
		nd_ids = nodeSymbolLayer.getNodeIds();

		nodeSymbolLayer.setDrawColor(Color.yellow);

		nodeSymbolLayer.setDrawBoundary(true);

		nodeSymbolLayer.setDefaultLineWidth(1);

		nodeSymbolLayer.setFillColor(
				new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));

		regFlowSymbolLayer = new SymbolLine(l, true, false);
		regFlowSymbolLayer.setUndirected(und_);
		int[] nSizes = nodeSymbolLayer.getSizeArray();// pass nodes sizes
														// calculated
		regFlowSymbolLayer.setData(scale_, regXY_, values2D, flowThreshold_, nSizes);

		regFlowSymbolLayer.setDefaultLineWidth(1);
		regFlowSymbolLayer.setFillColor(null);

		regFlowSymbolLayer.setDrawBoundary(false);

		regFlowSymbolLayer.setDrawColor(
				new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));
		org_dest_pairs = regFlowSymbolLayer.getIDPair();

		flowAndNodesSymbolLayer = new SymbolLineAndNodes(l, true, false);

		// The combined layer gets its sizes from its own getSizeArray, read before its setData,
		// not from the node layer; its id pairs are kept apart as the pairs with internals.
		nSizes = flowAndNodesSymbolLayer.getSizeArray();
		flowAndNodesSymbolLayer.setData(scale_, regXY_, values2D, flowThreshold_, nSizes);

		flowAndNodesSymbolLayer.setDefaultLineWidth(1);
		flowAndNodesSymbolLayer.setFillColor(null);

		flowAndNodesSymbolLayer.setDrawColor(
				new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));

		flowAndNodesSymbolLayer.setDrawBoundary(false);

		org_dest_pairsWithInternals = flowAndNodesSymbolLayer.getIDPair();

	}

	public Shape[] getNodeSymbols() {
		return this.nodeSymbolShapes;
	}

	public Shape[] getFlowSymbols() {
		return this.flowSymbolShapes;
	}

	public Color[] getNodeColors() {
		return this.nodeColors;
	}

	public Shape[][] getFlowShapes() {
		return this.allFlowLines;
	}

	public int[][] getUnitFlowOrgDest() {
		return this.unit_org_dest_pairs;
	}

	public int[][] getFlowOrgDest() {
		return this.org_dest_pairs;
	}

	public int[] getNodeIds() {
		return this.nd_ids;
	}

	public int[][] getFlowOrgDestWithInternals() {
		return this.org_dest_pairsWithInternals;
	}

	public Color[] getFlowColors() {

		return this.flowColors;
	}

	/**
	 * Replaces the shared green palette for all instances with the array as given.
	 */
	public static void setColorGreen(Color[] colorGreen) {
		FamilyTreeMapConfigurer.colorGreen = colorGreen;
	}

	public static Color[] getColorGreen() {
		return colorGreen;
	}

	public static Color[] getColorGray() {
		return colorGray;
	}

	public static void main(String[] args) {
	}

	public SymbolLine getRegFlowSymbolLayer() {
		return this.regFlowSymbolLayer;
	}

	public SymbolLine getUnitFlowSymbolLayer() {
		return this.unitFlowSymbolLayer;
	}

	public SymbolNode getRegNodeSymbolLayer() {
		return this.nodeSymbolLayer;
	}

	public SymbolNode getUnitNodeSymbolLayer() {
		return unitSymbolLayer;
	}

	public SymbolLineAndNodes getFlowAndNodeymbolLayer() {
		return this.flowAndNodesSymbolLayer;
	}

}
