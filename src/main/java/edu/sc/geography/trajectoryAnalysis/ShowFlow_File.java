/*
 * Reads a flow CSV in which each row gives a start point (columns 1 and 2), an end point (columns
 * 3 and 4) and a weight (column 5), and draws both endpoints as tiny circles that serve as
 * separate map units. It fills a unit-by-unit weight matrix with one directed cell per row, gives
 * every unit area 1, population 1 and its own region, then passes all of it through
 * ExpectationSI_RAW and MeasureSI_RAW into a FlowMap shown in an 800 by 800 window.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.File;

import javax.swing.JFrame;

public class ShowFlow_File {
	public static void main(String args[]) {

		double distance_threshold = 0.05;

		// read flowfile
		String strPtsFilePath = "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\flow_detect\\flowfile_0.01_1.0_40222.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);

		// set weight down
		int rows = csvReader.rowCount;
		// The matrix is square in the unit count, so memory grows with the square of the rows:
		// 1000 rows give 2000 by 2000 floats, about 16 MB.
		float[][] weight = new float[rows * 2][rows * 2];
		Shape[] areas = new Shape[rows * 2];

		GeneralPath path = null;
		// Control-point offset for drawing a quarter circle as one cubic Bézier curve; four such
		// curves form a near-perfect circle of radius R.
		double kappa = .5522847498;
		double R = 0.0001;

		for (int i = 0; i < rows; i++) {
			int fid = i;
			double x1 = Double.valueOf(csvReader.values[i][1]);
			double y1 = Double.valueOf(csvReader.values[i][2]);

			path = new GeneralPath();
			// Starts at the bottom of the circle and passes through the right, top and left points
			// before closing back at the bottom.
			path.moveTo(x1, y1 - R);
			path.curveTo(x1 + R * kappa, y1 - R, x1 + R, y1 - R * kappa, x1 + R,
					y1);
			path.curveTo(x1 + R, y1 + R * kappa, x1 + R * kappa, y1 + R, x1, y1
					+ R);
			path.curveTo(x1 - R * kappa, y1 + R, x1 - R, y1 + R * kappa, x1 - R,
					y1);
			path.curveTo(x1 - R, y1 - R * kappa, x1 - R * kappa, y1 - R, x1, y1
					- R);
			path.closePath();
			// The start circle goes to slot 2i and the end circle, built the same way, to slot
			// 2i+1.
			areas[2 * i] = (Shape) path;

			double x2 = Double.valueOf(csvReader.values[i][3]);
			double y2 = Double.valueOf(csvReader.values[i][4]);
			path = new GeneralPath();
			path.moveTo(x2, y2 - R);
			path.curveTo(x2 + R * kappa, y2 - R, x2 + R, y2 - R * kappa, x2 + R,
					y2);
			path.curveTo(x2 + R, y2 + R * kappa, x2 + R * kappa, y2 + R, x2, y2
					+ R);
			path.curveTo(x2 - R * kappa, y2 + R, x2 - R, y2 + R * kappa, x2 - R,
					y2);
			path.curveTo(x2 - R, y2 - R * kappa, x2 - R * kappa, y2 - R, x2, y2
					- R);
			path.closePath();
			areas[2 * i + 1] = path;
		}

		// weights
		for (int i = 0; i < csvReader.rowCount; i++) {
			// Only the cell from a row's start unit to its end unit is set; every other cell keeps
			// the 0 it was created with.
			weight[2 * i][2 * i + 1] = Float.valueOf(csvReader.values[i][5]);
		}

		int size = areas.length;

		// flowMatrix
		float[][] flowMatrix = new float[size * size][3];

		// unitAreas
		float[] unitAreas = new float[size];

		// unitPopulation
		float[] unitPopulation = new float[size];

		// regionalization
		int[][] regionalization = new int[size][2];
		for (int index = 0; index < size; index++) {
			// Every unit has area and population 1 and is its own region.
			unitAreas[index] = 1;
			unitPopulation[index] = 1;
			regionalization[index][0] = index;
			regionalization[index][1] = index;
		}

		for (int index1 = 0; index1 < size; index1++) {
			for (int index2 = 0; index2 < size; index2++) {
				flowMatrix[index1 * size + index2][0] = index1;
				flowMatrix[index1 * size + index2][1] = index2;
				flowMatrix[index1 * size + index2][2] = weight[index1][index2];
			}
		}

		ExpectationSI expectation = new ExpectationSI_RAW();
		// The expectation gets the weights and populations first, and the measure is then given
		// that filled expectation.
		expectation.setFlowData(weight, unitPopulation);
		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);

		FlowMap flowMap = new FlowMap(expectation, measure);
		flowMap.setAreaPop(false, false);
		flowMap.setData(areas, unitAreas, unitPopulation, weight,
				regionalization, expectation, measure);

		// display
		JFrame frame = new JFrame("Map");
		frame.getContentPane().add(flowMap);
		frame.setSize(new Dimension(800, 800));
		frame.setVisible(true);

	}

}
