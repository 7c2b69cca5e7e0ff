/*
 * Builds the map layers for a flow map from a square flow matrix. A SymbolNode layer gets the
 * matrix diagonal and the flattened matrix. Its size array is then passed to a SymbolLine layer,
 * whose origin–destination pairs are kept. For regions, setFlows first computes the region flow
 * matrix and threshold from a MeasureSI, and the four-argument configureNodesAndFlowsLayers then
 * reads that matrix and also builds a combined SymbolLineAndNodes layer. Getters expose the layers
 * and pairs.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.map.Layer;
import edu.sc.geography.map.SymbolLine;
import edu.sc.geography.map.SymbolLineAndNodes;
import edu.sc.geography.map.SymbolNode;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.util.MathUtil;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class FlowMapConfigurer{
	private Color[] nodeColors;
	private GeneralPath[][] allFlowLines;
	/**
	 * Replaced after each configure call with the pairs reported by the line layer.
	 */
	private int[][] org_dest_pairs;
	private Color[] flowColors;
	
	/**
	 * Set by setFlows and read by the four-argument configureNodesAndFlowsLayers.
	 */
	private float[][] regionFlowsMeasure;

	/*
	#3c8dfd: 60,141,253
	#d76548:215,101,72
	#c3301f:195,48,31
	#b30000:179,0,0
	#7f0000:127,0,0
	*/
	private static Color[] colorRed = new Color[]{ new Color(60,141,253, 150), new Color(215,101,72, 200),
		new Color(195,48,31, 200),new Color(179,0,0, 200),new Color(127,0,0, 200)};
	

	/**
	 * Eight colors, each with alpha 180. The array is static, so setColorGreen changes it for
	 * every instance.
	 */
	private static Color[] colorGreen = new Color[]{new Color( 255,255,229, 180),new Color( 247,252,185, 180),new Color( 217,240,163, 180),
		new Color(173,221,142, 180),new Color(120,198,121, 180),new Color(65,171,93, 180),new Color(35,132,67, 180),new Color(0,104,55, 180)
	};
	
	
	private static Color[] colorGray = new Color[]{new Color( 240,240,240, 180),new Color( 217,217,217, 180),new Color(189,189,189, 180),new Color( 150,150,150, 180),new Color(115,115,115, 180),
		new Color( 82,82,82, 180)
	};
	
	Shape[] nodeSymbolShapes;
	Shape[] flowSymbolShapes;

	Shape[][] nodeSymbolShapesArray;
	Shape[][] flowSymbolShapesArray;


	/**
	 * Takes the matrix directly. values1D holds the diagonal and values2D_ holds the matrix
	 * flattened row by row; for example, [[5,1],[2,7]] gives values1D [5,7] and values2D_
	 * [5,1,2,7]. The matrix needs at least one row and at least as many columns as rows.
	 */
	public void configureNodesAndFlowsLayers(float[][] flows, double[][] regXY_, double scale_, Layer l, float flowThreshold_, int[][] flowDirection) {

		float[][] values2D = flows;
		
		float[] values2D_ = new float[values2D.length*values2D[0].length];
		float[] values1D = new float[values2D.length];
		int count = 0;
		for(int i=0; i<values2D.length; i++){
			values1D[i]=values2D[i][i];
			for(int j=0; j<values2D[0].length; j++){
				values2D_[count++]=values2D[i][j];
			}
		}

		nodeSymbolLayer = new SymbolNode(l,  true, false);		
		nodeSymbolLayer.setData(scale_, regXY_,  values2D_, values1D, flowThreshold_);
		nodeSymbolLayer.setDrawColor(Color.yellow);
		nodeSymbolLayer.setDefaultLineWidth(1f);
		nodeSymbolLayer.setFillColor(new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));		


		flowSymbolLayer = new SymbolLine(l,   true, false);
		// The node layer's setData must run first, because its sizes set how the line layer fits
		// flows to the nodes.
		int[] nSizes = nodeSymbolLayer.getSizeArray();
		flowSymbolLayer.setData(scale_, regXY_, values2D, flowThreshold_, nSizes);
		flowSymbolLayer.setDefaultLineWidth(1f);
		flowSymbolLayer.setFillColor(null);
		flowSymbolLayer.setDrawColor(new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));	
		org_dest_pairs=flowSymbolLayer.getIDPair();
	}

	
	/**
	 * Only a NaN threshold is replaced. thresholdType 111 uses the mean of the region flow matrix,
	 * and every other type uses 0. Any other threshold is returned unchanged. The result is not
	 * stored, so the caller must pass it on to configureNodesAndFlowsLayers.
	 */
	public float setFlows(double[][] ptXY,MeasureSI measure,int[] regResults, float flowThreshold){
		//flow measure among regions
		float threshold = flowThreshold;
		regionFlowsMeasure = measure.calculateMeasureMatrixForRegions(regResults);		
		if (Float.isNaN(flowThreshold)){
			if(measure.thresholdType==0){
					threshold = 0f;	
			}
			else if(measure.thresholdType==111){
				// threshold at the mean of the region flows
				threshold = MathUtil.getMean(regionFlowsMeasure, false);
			}
			else{
				threshold = 0f;
			}
		}
		return threshold;
	}
	/**
	 * setFlows must run first, because regionFlowsMeasure is null until then.
	 */
	public void configureNodesAndFlowsLayers(double[][] regXY_, double scale_, Layer l, float flowThreshold_) {

		float[][] values2D = regionFlowsMeasure;		
		float[] values2D_ = new float[values2D.length*values2D[0].length];
		float[] values1D = new float[values2D.length];
		int count = 0;
		for(int i=0; i<values2D.length; i++){
			values1D[i]=values2D[i][i];
			for(int j=0; j<values2D[0].length; j++){
				values2D_[count++]=values2D[i][j];
			}
		}

		nodeSymbolLayer = new SymbolNode(l,  true, false);		
		nodeSymbolLayer.setData(scale_, regXY_,  values2D_, values1D, flowThreshold_);
		nodeSymbolLayer.setDrawColor(Color.yellow);
		nodeSymbolLayer.setDrawBoundary(true);
		nodeSymbolLayer.setDefaultLineWidth(1f);
		nodeSymbolLayer.setFillColor(new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));		


		flowSymbolLayer = new SymbolLine(l,   true, false);
		int[] nSizes = nodeSymbolLayer.getSizeArray();
		flowSymbolLayer.setData(scale_, regXY_, values2D, flowThreshold_, nSizes);
		flowSymbolLayer.setDefaultLineWidth(1f);
		flowSymbolLayer.setFillColor(null);
		flowSymbolLayer.setDrawBoundary(false);
		flowSymbolLayer.setDrawColor(new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));	

		org_dest_pairs=flowSymbolLayer.getIDPair();

		flowAndNodesSymbolLayer = new SymbolLineAndNodes(l,   true, false);
		// The combined layer's sizes are read from that new layer itself, before its setData, not
		// from the node layer.
		nSizes = flowAndNodesSymbolLayer.getSizeArray();
		flowAndNodesSymbolLayer.setData(scale_, regXY_, values2D, flowThreshold_, nSizes);
		flowAndNodesSymbolLayer.setDefaultLineWidth(1f);
		flowAndNodesSymbolLayer.setFillColor(null);
		flowAndNodesSymbolLayer.setDrawColor(new Color(Color.gray.getRed(), Color.gray.getGreen(), Color.gray.getBlue(), 100));	
		flowAndNodesSymbolLayer.setDrawBoundary(false);
		
	}
	
	
	public Shape[] getNodeSymbols(){

		return nodeSymbolShapes; 
	}

	public Shape[] getFlowSymbols(){		
		return flowSymbolShapes;
	}

	public Color[] getNodeColors(){

		return nodeColors;
	}


	public Shape[][] getFlowShapes()
	{

		return allFlowLines;
	}

	public int[][] getFlowOrgDest() {

		return org_dest_pairs;
	}

	public Color[] getFlowColors() {
		return flowColors;
	}

	public static void setColorGreen(Color[] colorGreen) {
		FlowMapConfigurer.colorGreen = colorGreen;
	}


	public static Color[] getColorGreen() {
		return colorGreen;
	}

	public static Color[] getColorGray() {
		return colorGray;
	}

	public static void main(String[] args){
	}

	/**
	 * Each configure call replaces these layers, so earlier references returned by the getters are
	 * no longer updated.
	 */
	SymbolLine flowSymbolLayer =null;
	SymbolNode nodeSymbolLayer;
	SymbolLineAndNodes flowAndNodesSymbolLayer;
	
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
