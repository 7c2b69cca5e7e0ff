/*
 * Groups flows from a CSV by their endpoints with progressive k-means and, for each cluster, maps
 * the single flow with the largest value instead of a centroid. After the k-means result is sorted
 * by cluster id, one pass tracks the running maximum of column 5 and its row within each run of
 * equal ids, and stores both in flows. Each cluster's chosen row supplies two circle shapes at
 * indices 2i and 2i+1 and the weight at [2i][2i+1]. These feed the expectation, measure and
 * FlowMap chain shown in a Swing window.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.clustering.KMeans;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JFrame;

public class FlowAggregate_w_max {
	public static void main(String[] args) {
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\flowfile_1.0.csv";

		ReadCSVFile csv = new ReadCSVFile(strPtsFilePath, true);

		// All six columns are kept. Column 5 is the flow value used to pick each cluster's
		// maximum, and columns 1–4 give the endpoints drawn later.
		double[][] data = new double[csv.rowCount][6];
		for (int i = 0; i < csv.rowCount; i++) {
			data[i][0] = Double.valueOf(csv.values[i][0]);
			data[i][1] = Double.valueOf(csv.values[i][1]);
			data[i][2] = Double.valueOf(csv.values[i][2]);
			data[i][3] = Double.valueOf(csv.values[i][3]);
			data[i][4] = Double.valueOf(csv.values[i][4]);
			data[i][5] = Double.valueOf(csv.values[i][5]);
		}

		// Only the endpoint columns are clustered, so the flow value has no effect on grouping.
		int[] dims = new int[] { 1, 2, 3, 4 };
		int numClusters = 1000;
		double[][] meansvector = new double[numClusters][dims.length];
		long[][] kmresult = KMeans.doProgressiveKMeans(data, dims, numClusters,
				meansvector);

		// output
		String[] colNames = new String[2 + dims.length];
		colNames[0] = "fid";
		colNames[1] = "cid";
		colNames[2] = "x1";
		colNames[3] = "y1";
		colNames[4] = "x2";
		colNames[5] = "y2";

		sort(kmresult);
		int lastcid = 0;
		double total = 0;
		double nums = 0;
		double temp = 0;
		int tempid=0;
		float[][] weight = new float[numClusters * 2][numClusters * 2];
		// per cluster: row index of the flow with the largest value, and that value
		float[][] flows = new float[numClusters][2];
		for (int i = 0; i < kmresult.length; i++) {
			int fid = (int) kmresult[i][0];
			int cid = (int) kmresult[i][1];
			if (i != 0) {
				lastcid = (int) kmresult[i - 1][1];
			}
			// The first row seeds the running maximum and sets lastcid to cid, so it is compared
			// against itself. fid is taken as 1-based, so fid-1 is its row in data.
			if (i == 0) {
				temp = data[fid - 1][5];
				tempid = fid - 1;
				lastcid = cid;
			}
			if (cid == lastcid) {
				// Strict greater-than keeps the earliest row of a tie, in sorted order.
				if (data[fid - 1][5] > temp) {

					temp = data[fid - 1][5];
					tempid = fid - 1;
				}
			} else {
				// A change of id stores the finished cluster's maximum and its row, then restarts
				// the maximum from this row. Example: ids 0,0,2 with values 3,8,5 store the
				// value-8 row for cluster 0 here, and value 5 for cluster 2 after the loop.
				flows[lastcid][1] = (float)temp;
				flows[lastcid][0] = (float)tempid;
				temp = data[fid - 1][5];
				tempid=fid-1;
			}
		}
		// store the maximum of the final cluster
		if (kmresult.length > 0) {
			int cid = (int) kmresult[kmresult.length - 1][1];
			flows[cid][1] = (float) temp;
			flows[cid][0] = (float) tempid;
		}

		Shape[] areas = new Shape[meansvector.length * 2];
		GeneralPath path = null;

		double kappa = 0.5522847498;
		double R = 0.0001;
		// A cluster with no rows keeps flows[i] at zero, so it is drawn from row 0 with weight 0.
		for (int i = 0; i < flows.length; i++) {
			int fid=(int)flows[i][0];
			// form a poly
			double x1 = data[fid][1];
			double y1 = data[fid][2];

			path = new GeneralPath();
			path.moveTo(x1, y1 - R);
			path.curveTo(x1 + R * kappa, y1 - R, x1 + R, y1 - R * kappa, x1 + R,
					y1);
			path.curveTo(x1 + R, y1 + R * kappa, x1 + R * kappa, y1 + R, x1,
					y1 + R);
			path.curveTo(x1 - R * kappa, y1 + R, x1 - R, y1 + R * kappa, x1 - R,
					y1);
			path.curveTo(x1 - R, y1 - R * kappa, x1 - R * kappa, y1 - R, x1,
					y1 - R);
			path.closePath();

			areas[2 * i] = path;

			// form a poly
			double x2 = data[fid][3];
			double y2 = data[fid][4];

			path = new GeneralPath();
			path.moveTo(x2, y2 - R);
			path.curveTo(x2 + R * kappa, y2 - R, x2 + R, y2 - R * kappa, x2 + R,
					y2);
			path.curveTo(x2 + R, y2 + R * kappa, x2 + R * kappa, y2 + R, x2,
					y2 + R);
			path.curveTo(x2 - R * kappa, y2 + R, x2 - R, y2 + R * kappa, x2 - R,
					y2);
			path.curveTo(x2 - R, y2 - R * kappa, x2 - R * kappa, y2 - R, x2,
					y2 - R);
			path.closePath();

			areas[2 * i + 1] = path;

			// The weight is the cluster's largest flow value, not an average.
			weight[2 * i][2 * i + 1] = flows[i][1];
		} // each line

		// size is 2000, so flowMatrix lists 4,000,000 origin-destination triples.
		int size = areas.length;
		float[][] flowMatrix = new float[size * size][3];

		float[] unitAreas = new float[size];
		float[] unitPopulation = new float[size];

		int[][] regionalization = new int[size][2];

		for (int index = 0; index < size; index++) {
			unitAreas[index] = 1.0f;
			unitPopulation[index] = 1.0f;
			regionalization[index][0] = index;
			regionalization[index][1] = index;
		}

		for (int index1 = 0; index1 < size; index1++) {
			for (int index2 = 0; index2 < size; index2++) {
				flowMatrix[index1 * size + index2][0] = (float) index1;
				flowMatrix[index1 * size + index2][1] = (float) index2;
				flowMatrix[index1 * size + index2][2] = weight[index1][index2];
			}
		}

		// The expectation is filled first, because the measure and the FlowMap both read from it.
		ExpectationSI expectation = new ExpectationSI_RAW();
		expectation.setFlowData(weight, unitPopulation);

		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);

		// Map
		FlowMap flowMap = new FlowMap(expectation, measure);
		flowMap.setAreaPop(false, false); // asign area and pop

		flowMap.setData(areas, unitAreas, unitPopulation, weight,
				regionalization, expectation, measure);

		JFrame frame = new JFrame("Map");
		frame.getContentPane().add(flowMap);
		frame.setSize(new Dimension(800, 800));
		frame.setVisible(true);
	}

	/**
	 * Ascending exchange sort on column 1, the cluster id. It swaps row references in place with
	 * O(n²) comparisons, and rows with equal ids need not keep their original order.
	 */
	public static void sort(long[][] num) {
		for (int i = 0; i < num.length; i++)
			for (int j = i + 1; j < num.length; j++)
				if (num[j][1] < num[i][1]) {
					long[] temp = num[j];
					num[j] = num[i];
					num[i] = temp;
				}
	}
}
