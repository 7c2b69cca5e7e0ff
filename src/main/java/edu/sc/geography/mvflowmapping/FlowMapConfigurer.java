/*
 * Turns a region-level interaction measure into three map symbol layers: nodes, flows, and flows
 * drawn together with their nodes. setData fetches the region flow matrix and, depending on
 * whether the line type is one of the two directional ones, either the asymmetric or the symmetric
 * measure matrix, then hands the measure matrix to configureNodesAndFlowsLayers. That method has
 * to build the node layer first, because the flow layer is given the node layer's symbol sizes.
 * The layer, matrix, id and threshold getters return what the last setData call stored, and are
 * null, or zero for the threshold, before setData runs.
 */
package edu.sc.geography.mvflowmapping;

import edu.sc.geography.map.Layer;
import edu.sc.geography.map.SymbolLine;
import edu.sc.geography.map.SymbolLineAndNodes;
import edu.sc.geography.map.SymbolNode;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.somregion.RegionExplorer_MV;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class FlowMapConfigurer {

	private Color[] nodeColors;
	private GeneralPath[][] allFlowLines;
	private int[][] org_dest_pairs;
	private int[] nd_ids;
	private Color[] flowColors;

	private static Color[] colorRed = {
		        new Color(60, 141, 253, 150),
		        new Color(252, 187, 161, 120),
		        new Color(252, 146, 114, 150),
		        new Color(251, 106, 74, 180),
		        new Color(222, 45, 38, 210)};
	
	private static Color[] colorRed_ = {
		        new Color(60, 141, 253, 150),
		        new Color(215, 101, 72, 200),
		        new Color(195, 48, 31, 200),
		        new Color(179, 0, 0, 200),
		        new Color(127, 0, 0, 200)};
	
	/**
	 * Eight steps from pale yellow to dark green, each at alpha 180; the array is static, so it is
	 * shared by all instances and can be replaced through setColorGreen.
	 */
	private static Color[] colorGreen = {
		        new Color(255,255,229,180),
		        new Color(247,252,185,180),
		        new Color(217,240,163,180),
		        new Color(173,221,142,180),
		        new Color(120,198,121,180),
		        new Color(65,171,93,180),
		        new Color(35,132,67,180),
		        new Color(0,104,55,180)};
	
	/**
	 * Six grays from light to dark, all at alpha 180; getColorGray returns this array itself, so a
	 * caller writing into it changes it for every instance.
	 */
	private static Color[] colorGray = {
        new Color(240, 240, 240, 180),
        new Color(217, 217, 217, 180),
        new Color(189, 189, 189, 180),
        new Color(150, 150, 150, 180),
        new Color(115, 115, 115, 180),
        new Color(82, 82, 82, 180)};



	
	private FlowMap fm;
	private float threshold;
	private float[][] flowMeasure;
	private float[][] regFlowMatrix;
	
	//SymbolLayers
	
	private SymbolLine flowSymbolLayer=null;
	private SymbolNode nodeSymbolLayer;
	private SymbolLineAndNodes flowAndNodesSymbolLayer;
	
	/**
	 * Set by setData to true for every line type except the two directional ones, and passed to
	 * the flow layer as its undirected flag.
	 */
	private boolean undirectional=false;
	
	private Shape[] nodeSymbolShapes;
	private Shape[] flowSymbolShapes;
	private Shape[][] nodeSymbolShapesArray;
	private Shape[][] flowSymbolShapesArray;
	private int[][] org_dest_pairsWithInternals;

	public FlowMapConfigurer(FlowMap flowMap) {
		this.fm=flowMap;
	}
	
	
	/**
	 * Returns the threshold actually applied, which differs from thresholdIn only when thresholdIn
	 * is NaN, in which case it is 0. regXY, s and layer are passed on unchanged to the symbol
	 * layers.
	 */
	public float setData(MeasureSI ms, int[] dataRegIds, float thresholdIn, int lineType, double[][] regXY, double s, Layer layer) {

		//directional line types use the asymmetric measure matrix, all others the symmetric one
		regFlowMatrix=ms.calculateFlowMatrixForRegions(dataRegIds);
		if (lineType==RegionExplorer_MV.DIRECTIONALSTRAIGHT||
				lineType==RegionExplorer_MV.DIRECTIONALCURVED) {
			flowMeasure = ms.calculateMeasureMatrixForRegions(dataRegIds);
			undirectional=false;
		}
		else {
			flowMeasure = ms.calculateMeasureMatrixForRegionsSymmetric(dataRegIds);
			undirectional=true;
		}
		
		//if the threshold is nan, then use 0
		if (Float.isNaN(thresholdIn))
			threshold=0f;
		else
			threshold=thresholdIn;
		 
		//build the node and flow symbol layers
		configureNodesAndFlowsLayers(flowMeasure, regXY, s, layer, threshold,undirectional);
		return threshold;
	}
	

	public float getThreshold() {
		return threshold;
	}


	public float[][] getFlowMeausreMatrix() {
		return flowMeasure;
	}
	
	public float[][] getRegionFlowMatrix() {
		return regFlowMatrix;
	}
	
	/**
	 * Expects at least one row, and every row at least as long as the row count, since the
	 * diagonal value values2D[i][i] is taken as region i's node value.
	 */
	private void configureNodesAndFlowsLayers(float[][] values2D, 
			double[][] regXY, double scale, Layer layer, 
			float flowThreshold, boolean undirected) 
	{
		
		//get values
		float[] flatValues = new float[values2D.length * values2D[0].length];
		float[] nodeValues = new float[values2D.length];
		
		// Flattens row by row: for [[4,1],[2,6]], flatValues becomes [4,1,2,6] and nodeValues
		// becomes [4,6].
		int count = 0;
		for (int i = 0; i < values2D.length; i++) {
			nodeValues[i] = values2D[i][i];
			for (int j = 0; j < values2D[0].length; j++) {
				flatValues[count++] = values2D[i][j];
			}
		}
		
		//create node layer
		nodeSymbolLayer = new SymbolNode(layer, true, false);
		nodeSymbolLayer.setData(scale, regXY, flatValues, nodeValues, flowThreshold);
		
		//ids
		this.nd_ids = nodeSymbolLayer.getNodeIds();
		
		nodeSymbolLayer.setDrawColor(Color.yellow);
		nodeSymbolLayer.setDrawBoundary(true);
		nodeSymbolLayer.setDefaultLineWidth(1.0f);
		nodeSymbolLayer.setFillColor(new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(),100));
		
		//create flow layer
		
		flowSymbolLayer = new SymbolLine(layer,true,false);
		flowSymbolLayer.setUndirected(undirected);
		// The node symbol sizes are fed to the flow layer, which is why the node layer must be
		// configured first.
		int[] nSizes=nodeSymbolLayer.getSizeArray();;
		
		flowSymbolLayer.setData(scale,regXY, values2D, flowThreshold,nSizes);
		flowSymbolLayer.setDefaultLineWidth(1.0f);
		flowSymbolLayer.setFillColor(null);
		flowSymbolLayer.setDrawBoundary(false);
		flowSymbolLayer.setDrawColor(new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(),100));
		
		// Origin-destination id pairs of the flow layer, returned by getFlowOrgDest.
		org_dest_pairs=flowSymbolLayer.getIDPair();
		
		flowAndNodesSymbolLayer = new SymbolLineAndNodes(layer, true, false);
		nSizes=flowAndNodesSymbolLayer.getSizeArray();
		
		flowAndNodesSymbolLayer.setData(scale,regXY, values2D, flowThreshold, nSizes);
		flowAndNodesSymbolLayer.setDefaultLineWidth(1.0f);
		flowAndNodesSymbolLayer.setFillColor(null);
		flowAndNodesSymbolLayer.setDrawColor(new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(),100));
		flowAndNodesSymbolLayer.setDrawBoundary(false);
		
		// Id pairs of the combined layer, returned separately by getFlowOrgDestWithInternals.
		org_dest_pairsWithInternals=flowAndNodesSymbolLayer.getIDPair();
		
	}

	public Shape[] getNodeSymbols() {
		return nodeSymbolShapes;
	}

	public Shape[] getFlowSymbols() {
		return flowSymbolShapes;
	}

	public Color[] getNodeColors() {
		return nodeColors;
	}



	public Shape[][] getFlowShapes() {
		return allFlowLines;
	}



	public int[][] getFlowOrgDest() {
		return org_dest_pairs;
	}



	public int[] getNodeIds() {
		return nd_ids;
	}
	
	public int[][] getFlowOrgDestWithInternals() {
		return org_dest_pairsWithInternals;
	}
	
	public Color[] getFlowColors() {
		return flowColors;
	}


	/**
	 * Replaces the palette for every instance, since the field is static.
	 */
	public static void setColorGreen(Color[] colorGreen) {
		FlowMapConfigurer.colorGreen = colorGreen;
	}


	public static Color[] getColorGreen() {
		return colorGreen;
	}
	
	
	public static Color[] getColorGray() {
		return colorGray;
	}

	
	
	
	public static void main(String[] args) {
		


	}
	
	public SymbolLine getFlowSymbolLayer() {
		return flowSymbolLayer;
	}
	
	public SymbolNode getNodeymbolLayer() {
		return nodeSymbolLayer;
	}
	
	public SymbolLineAndNodes getFlowAndNodeymbolLayer() {
		return flowAndNodesSymbolLayer;
	}
	
	

}
