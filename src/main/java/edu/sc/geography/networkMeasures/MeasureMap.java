/*
 * Shows units as a polygon map layer colored by population density in a green palette. setData
 * computes each unit's density as population divided by area and classifies the densities into as
 * many classes as the palette has colors. It then gives each unit the color of its class. The
 * layer is added on the first call and replaced in place on later calls, and its id is kept in
 * unitLayerID. The panel registers itself as the map's mouse listener, but its handlers do
 * nothing.
 */
package edu.sc.geography.networkMeasures;

import edu.sc.geography.map.LayerPolygon;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.classification.ClassificationUtil;
import edu.sc.geography.mvflowmapping.FlowMapConfigurer;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class MeasureMap extends JPanel implements MouseListener {
	
	private static final long serialVersionUID = -2277597395343857667L;

	private Shape[] unitShapes;

	private float[] unitArea;
	private float[] unitPopulation;

	private float[] unitDensity;

    /**
     * The class breaks of the unit densities
     */
    private double[] unitDensityBreaks;

	private Map map;

	private LayerPolygon lpcUnit;

	/**
	 * Stays -1 until setData adds the unit layer; later calls reuse this id.
	 */
	private int unitLayerID = -1;

	String[] lineTypes = { "Straight Line", "Curve Line" };


	boolean enableToolTip = false;


	public MeasureMap() {
		
		this.map = new Map();
		map.setBackground(Color.black);
		

		this.setLayout(new GridLayout(1, 1));
		add(this.map);

		this.map.addMouseListener(this);

			}


	
	public void setData(Shape[] shps, float[] unitAreas,
			float[] unitPopulation) {

		unitShapes = shps;

		
		this.unitPopulation = unitPopulation;

		this.unitArea = unitAreas;
		
		this.lpcUnit = new LayerPolygon(unitShapes, 5);
		
		
		// The density array takes its size from the population array, so shapes, areas and
		// populations must have equal lengths and the same unit order. A zero area gives an
		// infinite or NaN density under float division.
		this.unitDensity = new float[unitPopulation.length];
		
		for (int i=0; i<this.unitDensity.length; i++){
			unitDensity[i] = (float) unitPopulation[i]/unitArea[i];
		}
		 this.unitDensityBreaks = ClassificationUtil.getBreaks(this.unitDensity, 22222,
				 FlowMapConfigurer.getColorGreen().length);

		 
		 int[] unitClasses = ClassificationUtil.getDataClasses(this.unitDensity, this.unitDensityBreaks);
		 
		 Color[] unitColors = new Color[unitShapes.length];
		 
		 for (int i=0; i<unitColors.length; i++){
			 // Class indices pick palette entries directly, so every class must be below the
			 // palette length.
			 unitColors[i] = FlowMapConfigurer.getColorGreen()[unitClasses[i]];
		 }

	
		 lpcUnit.setDrawBoundary (true);
	
		 // Replacing the layer instead of adding another keeps a single unit layer across repeated
		 // setData calls.
		 if (this.unitLayerID < 0)
			this.unitLayerID  = this.map.addLayer(lpcUnit).getId();
		else
			this.map.replaceLayer(lpcUnit, this.unitLayerID);
		this.map.setRemovable(this.unitLayerID, false);
		
		this.map.setLayerColors(unitColors, this.unitLayerID);

		// Clears any selection left over from earlier data.
		this.map.setSelectedObservationsInt(null);

				

	}



	@Override
	public void mouseClicked(MouseEvent e) {

		

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	public int getUnitBoundId() {
		return this.unitLayerID;
	}

	/**
	 * Requires an earlier setData call; until then the layer id is still -1.
	 */
	public void setUnitBoundaryVisibibility(boolean b) {
		int layerUnitid = getUnitBoundId();
		this.map.getLayer(layerUnitid).setDrawBoundary(b);
		this.map.setVisibleLayer(layerUnitid, true);
	}


	public Map getMap() {

		return this.map;
	}

}
