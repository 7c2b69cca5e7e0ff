/*
 * Builds and shows a flow-density map for sampled points. Each point becomes a circle whose radius
 * is that point's bandwidth, and pairwise weights under a display threshold are zeroed. The
 * circles and the filtered weight matrix then go to a flow map over an unfilled shape-file
 * outline, shown in an 800 by 800 window.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Visualize;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.trajectoryAnalysis.Point;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class FlowDensityVisulize {

	/**
	 * Index i in sample_point, bandwidht and both dimensions of weight refers to the same point,
	 * so weight must be at least n by n and bandwidht at least n long, where n is the number of
	 * sample points.
	 */
	public static void flowdensityVisualize(double[][] weight,
			ArrayList<Point> sample_point, double[] bandwidht,
			double show_threshold, String svnFolder) {

		/* create circle (four Bezier arcs) according to sample points and R */
		java.awt.geom.GeneralPath[] Areas = new java.awt.geom.GeneralPath[sample_point
				.size()];
		double x = 0;
		double y = 0;
		// Standard control-point factor for approximating a quarter circle with one cubic Bezier
		// curve.
		final double kappa = 0.5522847498;

		double R = 0;

		for (int i = 0; i < sample_point.size(); i++) {

			x = 0;

			y = 0;

			x = sample_point.get(i).getX();

			y = sample_point.get(i).getY();

			R = bandwidht[i];

			Areas[i] = new java.awt.geom.GeneralPath();

			// The path starts at (x, y-R) and passes (x+R, y), (x, y+R) and (x-R, y) before
			// closing, one quarter arc per curve; with x=0, y=0, R=10 the first curve's controls
			// are (5.52,-10) and (10,-5.52), ending at (10,0).
			Areas[i].moveTo(x, y - R);
			Areas[i].curveTo(x + R * kappa, y - R, x + R, y - R * kappa, x + R,
					y);
			Areas[i].curveTo(x + R, y + R * kappa, x + R * kappa, y + R, x,
					y + R);
			Areas[i].curveTo(x - R * kappa, y + R, x - R, y + R * kappa, x - R,
					y);
			Areas[i].curveTo(x - R, y - R * kappa, x - R * kappa, y - R, x,
					y - R);
			Areas[i].closePath();

		}

		/* show threshold selection */

		float[][] weightf = new float[sample_point.size()][sample_point.size()];

		for (int i = 0; i < sample_point.size(); i++) {
			for (int j = 0; j < sample_point.size(); j++) {

				// A weight equal to the threshold is kept; with a threshold of 0.5, a weight of
				// 0.5 stays and 0.49 becomes 0.
				if (weight[i][j] >= show_threshold)

					weightf[i][j] = (float) weight[i][j];

				else
					weightf[i][j] = 0;

			}

		}

		/* FlowMap show density results */

		int size = Areas.length;

		// Row index1*size+index2 holds origin, destination and weight; with size 3 the pair (1,2)
		// lands in row 5.
		float[][] flowMatrix = new float[size * size][3]; // Input Flow Matrix

		float[] unitAreas = new float[size];
		float[] unitPopulation = new float[size];

		int[][] regionalization = new int[size][2];

		// Every unit gets area 1 and population 1, so none is weighted over another, and each unit
		// is assigned to itself in both columns, making every circle its own region.
		for (int index = 0; index < size; index++) {

			unitAreas[index] = 1;
			unitPopulation[index] = 1;

			regionalization[index][0] = index;
			regionalization[index][1] = index;

		}

		for (int index1 = 0; index1 < size; index1++) {

			for (int index2 = 0; index2 < size; index2++) {

				flowMatrix[index1 * size + index2][0] = index1;
				flowMatrix[index1 * size + index2][1] = index2;
				flowMatrix[index1 * size + index2][2] = weightf[index1][index2];

			}
		}

		// Both the expectation and the measure derive from the filtered matrix, and the same two
		// objects are passed to the map constructor and again to setData.
		ExpectationSI expectation = new ExpectationSI_RAW();
		expectation.setFlowData(weightf, unitPopulation);
		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);

		edu.sc.geography.mvflowmapping.FlowMap map = new edu.sc.geography.mvflowmapping.FlowMap(
				expectation, measure);

		String filename = null;
		try {

			filename = "C:\\temp\\taxi\\shenzhen_downtown.shp";

			ShapeFile shp = new ShapeFile(filename);
			final Layer layer = map.addDataLayer(MapUtil
					.createPolygons(filename), shp.getFileHeader()
					.getShapeType());
			layer.setFill(false);

		} catch (Exception e1) {

			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + filename);
			e1.printStackTrace();
		}

		map.setAreaPop(false, false);
		map.setData(Areas, unitAreas, unitPopulation, weightf, regionalization,
				expectation, measure);
		map.setLineType(1);

		JFrame frame = new JFrame("Map");

		frame.getContentPane().add(map);
		frame.setSize(new Dimension(800, 800));
		frame.setVisible(true);
 
	}

}
