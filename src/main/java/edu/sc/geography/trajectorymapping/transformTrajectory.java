package edu.sc.geography.trajectorymapping;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.findDataFolder;

/**
 * Joins each trajectory row with the data of its centroid and the
 * regionalization result of the aggregated unit that centroid belongs to,
 * and writes the combined table to trjReg.csv.
 */

public class transformTrajectory {

	public static void main(String[] args) {
		String cvsdatafolder = findDataFolder.find();
		String folder = cvsdatafolder + "trajectory/";

		ReadCSVFile trjCSV = new ReadCSVFile(folder
				+ "Trucks_pts_java_interpolated_trajectories.csv", true);

		ReadCSVFile pts2agrCSV = new ReadCSVFile(folder
				+ "Trucks_pts_java_centroids_aggregated.csv", true);

		ReadCSVFile regCSV = new ReadCSVFile(folder
				+ "Trucks_pts_centroids_fullordW1h_alk_TABU_truehk_10.csv", true);

		float trjReg[][] = new float[trjCSV.rowCount][trjCSV.colCount
				+ pts2agrCSV.colCount + regCSV.colCount];

		String colNames[] = new String[trjCSV.colCount + pts2agrCSV.colCount
				+ regCSV.colCount];
		System.arraycopy(trjCSV.colName, 0, colNames, 0, trjCSV.colCount);
		// Only the first 5 centroid columns are named and copied.
		System.arraycopy(pts2agrCSV.colName, 0, colNames, trjCSV.colCount, 5);
		System.arraycopy(regCSV.colName, 0, colNames, trjCSV.colCount + 5,
				regCSV.colCount);


		for (int i = 0; i < trjReg.length; i++) {
			for (int j = 0; j < trjCSV.colCount; j++) {
				trjReg[i][j] = Float.parseFloat(trjCSV.values[i][j]);
			}

			// col 1 = centroid ID
			int cenID = Integer.parseInt(trjCSV.values[i][1]);

			// copy 5 columns for centroid data
			for (int j = 0; j < 5; j++) {
				// cenID is used directly as a row index, so row k of the centroid table must hold
				// centroid k, counting from 0.
				trjReg[i][j + trjCSV.colCount] = Float
						.parseFloat(pts2agrCSV.values[cenID][j]);
			}

			// regionalization columns of the aggregated unit (centroid col 3)
			int agrID = Integer.parseInt(pts2agrCSV.values[cenID][3]);
			for (int j = 0; j < regCSV.colCount; j++) {
				// agrID likewise indexes regCSV rows directly, so row k must be aggregated unit k.
				trjReg[i][j + trjCSV.colCount + 5] = Float.parseFloat(regCSV.values[agrID][j]);
			}

		}

		ReadCSVFile.writeToCSV(colNames, null, trjReg, folder + "trjReg.csv");

	}
}
