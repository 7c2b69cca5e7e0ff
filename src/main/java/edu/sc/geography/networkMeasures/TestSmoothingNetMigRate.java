/*
 * Runs county migration-rate smoothing experiments and writes their results to CSV files. Each
 * method opens a county shapefile and the CSV with the same base name, and builds a flow table and
 * a population vector through a flow-preparation class. It then computes net migration rates and
 * smooths them with a Gaussian kernel over neighborhoods picked by a population threshold. The
 * output is either per-county values or variance tables that compare network smoothing with local
 * weighted averaging across growing bandwidths. The methods share no state, each uses its own
 * fixed paths, and main calls only the 2005–2009 method.
 */
package edu.sc.geography.networkMeasures;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SystemOutput;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class TestSmoothingNetMigRate {
	/**
	 * Kernel codes passed to smoothMigrationRate and smoothVariable; only GAUSSIAN is used in this
	 * class.
	 */
	public static final int UNIFORM = 0;
	public static final int TRIANGULAR = 1;
	public static final int EPANECHNIKOV = 2;
	public static final int GAUSSIAN = 3;
	/**
	 * Rate-type selectors for getMigrationRate and smoothMigrationRate; only NETMIGRATIONRATE is
	 * used in this class.
	 */
	public final static int NETMIGRATIONRATE = 1;
	public final static int INMIGRATIONRATE = 2;
	public final static int OUTMIGRATIONRATE = 3;

	/**
	 * For each flow variable k of the multivariate flow matrix, compares the variance of the raw
	 * net migration rate with that of two smoothed versions over 20 population bandwidths, and
	 * writes one sensitivity CSV per variable, named with getMVFlowNames()[k].
	 */
	public static void testSmoothMultivariateMigrationRateReportVariance() {
		String path = "C:/analyst/java/researchlab/data/migration2000/";
		String shapefilename = path + "continental_cnty_simplified.shp";
		ShapeFile shp = null;
		// If the shapefile cannot be read, the trace is printed and the method returns.
		try {
			shp = new ShapeFile(shapefilename);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		// The isFile check runs after the shapefile has already been opened, and it only shows a
		// dialog; execution continues either way.
		File fileShp = new File(shapefilename);
		if (!fileShp.isFile()) {
			JOptionPane.showMessageDialog(null, shapefilename);
		}
		// Replaces the last three characters of the absolute path with "csv", so
		// "continental_cnty_simplified.shp" becomes "continental_cnty_simplified.csv", which is
		// the table handed to the flow-preparation class.
		String shpCSVName = fileShp.getAbsolutePath().substring(0,
				fileShp.getAbsolutePath().length() - 3)
				+ "csv";
		String multiFName = path + "/"
				+ "continental_cnty_Migrationflows_MVage17_combined.csv";
		
		PrepareMultivariateFlowData flowD = new PrepareMultivariateFlowData(shpCSVName,
				multiFName, false);
		float[] population = flowD.getPopulation();
		float[][][] mvFlowMatrix = flowD.getMVFlowtable();
		// popThreshold is declared inside the loop, so it restarts at 100000 for every flow
		// variable k.
		for (int k = 0; k < mvFlowMatrix.length; k++) {
			// Bandwidths run 100000, 200000, …, 2000000 in twenty steps of 100000; each row label
			// is popThreshold/1000 plus "k", e.g. "300k".
			float popThreshold = 100000;
			float increase = 100000;
			int numberOfBandwidths = 20;
			/**
			 * report sensitivity, change in the variance of local variable and
			 * smooth local variable report smooth netmigration rate
			 * 
			 */

			String[] rownames2 = new String[numberOfBandwidths + 1];
			rownames2[0] = "original";
			
			NodeMeasureSI_MigrationRate_Smoothed netmigsm = new NodeMeasureSI_MigrationRate_Smoothed(
					mvFlowMatrix[k], population);
			float[] netmigrate = netmigsm.getMigrationRate(NETMIGRATIONRATE);

			// Row 0 holds the unsmoothed variance in both columns as the baseline, and rows 1 to
			// 20 hold one bandwidth each.
			double[][] variances = new double[numberOfBandwidths + 1][2];
			// Variance is taken as the square of MathUtil.getStdDev.
			variances[0][0] = Math.pow(MathUtil.getStdDev(netmigrate), 2d);
			variances[0][1] = Math.pow(MathUtil.getStdDev(netmigrate), 2d);

			int cnt = 1;
			for (int m = 0; m < numberOfBandwidths; m++) {
				
				// One neighborhood is built per bandwidth and fed to both smoothers, so the two
				// columns of a row compare the same areas.
				ArrayList<Object> neighborhood = MapUtil
						.determineNeighborhoodBasedOnPopulation(shp, population, popThreshold);
				NodeMeasureSI_MigrationRate_Smoothed netmigsm2 = new NodeMeasureSI_MigrationRate_Smoothed(
						mvFlowMatrix[k], population);
				if(popThreshold==1000000)
					SystemOutput.print("");
				float[] smnetmigrate1mgaus = netmigsm2.smoothMigrationRate(NETMIGRATIONRATE,
						neighborhood, GAUSSIAN);
				double variance = Math.pow(MathUtil.getStdDev(smnetmigrate1mgaus), 2d);
				// The local smoother receives only the finished raw rate array, while
				// smoothMigrationRate is called on an object built from the flow matrix and
				// population.
				LocalWeightedAverageSmoother lws = new LocalWeightedAverageSmoother(
						netmigrate);
				float[] localavgsmnetmigrate1mgaus = lws.smoothVariable(
						neighborhood, GAUSSIAN, true);
				double variance2 = Math.pow(MathUtil.getStdDev(localavgsmnetmigrate1mgaus), 2d);
				// cnt starts at 1 and moves in step with m + 1, keeping row 0 for the baseline.
				variances[cnt][0] = variance;
				variances[cnt++][1] = variance2;
				rownames2[m + 1] = String.valueOf((int) (popThreshold / 1000)) + "k";
				popThreshold += increase;
			}
			String[] colnames2 = new String[3];
			colnames2[0] = "bandwidth";
			colnames2[1] = "networksmooth";
			colnames2[2] = "localavgsm";


			// colnames2 has one more entry than variances has columns; the leading "bandwidth"
			// name sits over the row labels, like columnnames[0] = "id" further down.
			ReadCSVFile.writeToCSV(colnames2, rownames2, variances, path
					+ "/sensitivity_" + flowD.getMVFlowNames()[k] + ".csv");
		}
	}

	/**
	 * test the smoothing on the IRS data with 4 years of net migration rate
	 * data.
	 */
	public static void testSmoothMigRateIRSData() {
		String path = "C:/analyst/java/researchlab/data//migration2000/IRS_migration/";
		ShapeFile shp = null;
		String shapefilename = path + "continental_cnty_simplified.shp";
		try {
			shp = new ShapeFile(shapefilename);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		File fileShp = new File(shapefilename);
		if (!fileShp.isFile()) {
			JOptionPane.showMessageDialog(null, shapefilename);
		}
		String fileShpCSVName = fileShp.getAbsolutePath().substring(0,
				fileShp.getAbsolutePath().length() - 3)
				+ "csv";
		// Each entry is a list of [two column names, raw rate array, smoothed rate array] for one
		// flow file.
		ArrayList<Object> results = new ArrayList<Object>();
		String[] flowfiles = { "countyoutflow0405_List.csv",
				"countyoutflow0506_List.csv", "countyoutflow0607_List.csv",
				"countyoutflow0708_List.csv" };
		File[] filesFlow = new File[flowfiles.length];
		for (int f = 0; f < flowfiles.length; f++) {
			String flowfilename = path + flowfiles[f];
			filesFlow[f] = new File(flowfilename);
			if (!filesFlow[f].isFile()) {
				// A missing flow file only raises a dialog; the name is still passed on to
				// PrepareFlowData.
				JOptionPane.showMessageDialog(null,
						"Please choose a flows file!");
			}
			int idColumnIndex = 0;
			PrepareFlowData flowD = new PrepareFlowData(fileShpCSVName,
					idColumnIndex, flowfilename);
			float[] population = flowD.getPopulation();
			float[][] flowTable = flowD.getFlowtable();
			NodeMeasureSI_MigrationRate_Smoothed netmigsm = new NodeMeasureSI_MigrationRate_Smoothed(
					flowTable, population);

			float[] netmigrate = netmigsm.getMigrationRate(NETMIGRATIONRATE);
			// Every year uses the same fixed bandwidth of one million people.
			ArrayList<Object> neighborhood1000000 = MapUtil
					.determineNeighborhoodBasedOnPopulation(shp, population,
							1000000);
			float[] netmigrategaussian = netmigsm.smoothMigrationRate(
					NETMIGRATIONRATE, neighborhood1000000, GAUSSIAN);

			String[] colnames = new String[2];
			// substring(13, 17) takes the four characters after "countyoutflow", e.g.
			// "countyoutflow0405_List.csv" gives "0405", producing columns "NETMIG_0405" and
			// "SM_0405".
			String name = "NETMIG_" + flowfiles[f].substring(13, 17);
			colnames[0] = name;
			colnames[1] = "SM_" + name;
			ArrayList<Object> data = new ArrayList<Object>();

			data.add(colnames);
			data.add(netmigrate);
			data.add(netmigrategaussian);
			results.add(data);
		}
		/**
		 * write results to csv file
		 */
		String[] columnnames = new String[results.size() * 2 + 1];
		columnnames[0] = "id";
		String[] rownames = null;
		int rCnt = 0;
		int colcnt = 1;
		float[][] data = null;
		for (int r = 0; r < results.size(); r++) {
			ArrayList<Object> result = (ArrayList<Object>) results.get(r);
			String[] colnames = (String[]) result.get(0);
			float[] netmigrate = (float[]) result.get(1);
			float[] netmigrateGaussian = (float[]) result.get(2);
			// The first result fixes the row count and allocates the table; every later year is
			// read over the same rows, so its arrays must be at least that long.
			if (r == 0) {
				rCnt = netmigrate.length;
				rownames = new String[rCnt];
				for (int i = 0; i < rownames.length; i++) {
					rownames[i] = i + "";
				}
				// data has one column fewer than columnnames because name i describes data column
				// i - 1.
				data = new float[rownames.length][columnnames.length - 1];
			}
			String netmig = colnames[0];
			columnnames[colcnt] = netmig;
			// colcnt advances by two per year, so year r fills data columns 2r and 2r + 1.
			for (int j = 0; j < rownames.length; j++) {
				data[j][colcnt - 1] = netmigrate[j];
			}
			colcnt++;
			String netmigsm = colnames[1];
			columnnames[colcnt] = netmigsm;
			for (int k = 0; k < rownames.length; k++) {
				data[k][colcnt - 1] = netmigrateGaussian[k];
			}
			colcnt++;

		}
		ReadCSVFile.writeToCSV(columnnames, rownames, data, path
				+ "/temporal_IRS_netmig.csv");

	}

	/**
	 * Compares network smoothing with local weighted averaging for a single flow file over 20
	 * bandwidths, writing both the per-county values and a variance table.
	 */
	public static void testSensitivityNetworkSmoothingVSLocalAverage() {
		String path = "C:/analyst/java/researchlab/data/migration2000/";
		String shapefilename = "continental_cnty_simplified.shp";
		String flowCSVName = "continental_cnty_Migrationflows_list.csv";
		ShapeFile shp = null;
		try {
			shp = new ShapeFile(path + shapefilename);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		File fileShp = new File(path + shapefilename);
		if (!fileShp.isFile()) {
			JOptionPane.showMessageDialog(null,
					"Cannnot find the specified shapefile " + shapefilename);
		}
		String shpCSVName = fileShp.getAbsolutePath().substring(0,
				fileShp.getAbsolutePath().length() - 3)
				+ "csv";
		int idColumnIndex = 0;
		PrepareFlowData flowD = new PrepareFlowData(shpCSVName, idColumnIndex,
				path + flowCSVName);
		float[] population = flowD.getPopulation();

		float[][] flowTable = flowD.getFlowtable();

		NodeMeasureSI_MigrationRate_Smoothed netmigsm = new NodeMeasureSI_MigrationRate_Smoothed(
				flowTable, population);

		float[] netmigrate = netmigsm.getMigrationRate(NETMIGRATIONRATE);

		LocalWeightedAverageSmoother localavgsm = new LocalWeightedAverageSmoother(
				netmigrate);

		// Order of the list: raw rate at index 0, then per bandwidth the network-smoothed array at
		// the odd index and the local average at the following even index, giving 41 arrays for 42
		// column names with "fips" first.
		ArrayList<float[]> measureResults = new ArrayList<float[]>();
		float popThreshold = 100000;
		float increase = 100000;
		int numberOfBandwidths = 20;

		String[] rownames2 = new String[numberOfBandwidths + 1];
		rownames2[0] = "original";

		String[] colnames = new String[numberOfBandwidths * 2 + 2];

		colnames[0] = "fips";
		colnames[1] = "netmigrate";

		int colindex = 2;
		measureResults.add(netmigrate);
		for (int k = 0; k < numberOfBandwidths; k++) {
			ArrayList<Object> neighborhood = MapUtil
					.determineNeighborhoodBasedOnPopulation(shp, population,
							popThreshold);

			float[] smnetmigrategaussian = netmigsm.smoothMigrationRate(
					NETMIGRATIONRATE, neighborhood, GAUSSIAN);
			measureResults.add(smnetmigrategaussian);
			// popThreshold / 1000 is a float, so the names read like "smnetmig100.0".
			colnames[colindex++] = "smnetmig" + (popThreshold / 1000);

			float[] localaveragesmnetmigrategaussian = localavgsm
					.smoothVariable(neighborhood, GAUSSIAN, true);
			measureResults.add(localaveragesmnetmigrategaussian);
			colnames[colindex++] = "localaveragesmnetmig"
					+ (popThreshold / 1000);

			rownames2[k + 1] = String.valueOf((int) (popThreshold / 1000))
					+ "k";

			popThreshold += increase;
		}
		// Row labels are the indices 0 to n - 1.
		String[] rownames = new String[population.length];
		for (int i = 0; i < rownames.length; i++) {
			rownames[i] = i + "";
		}
		float[][] data = new float[rownames.length][measureResults.size()];
		double[][] variances = new double[numberOfBandwidths + 1][2];
		int cnt = 0;
		for (int r = 0; r < measureResults.size(); r++) {
			float[] measureResult = measureResults.get(r);
			double variance = Math.pow(MathUtil.getStdDev(measureResult), 2d);
			// r = 0 fills both columns of row 0 and moves cnt to 1; each odd r sets column 0 of
			// row cnt, and the next even r sets column 1 and advances cnt, e.g. r = 3 and r = 4
			// both land in row 2 (200k).
			if (cnt == 0) {
				variances[cnt][0] = variance;
				variances[cnt++][1] = variance;
			} else if (r != 0) {
				if (r % 2 == 1)
					variances[cnt][0] = variance;
				else
					variances[cnt++][1] = variance;
			}
			// Data column r matches list position r, so column names line up after the leading
			// "fips".
			for (int j = 0; j < rownames.length; j++) {
				data[j][r] = measureResult[j];

			}
		}
		String[] colnames2 = new String[3];
		colnames2[0] = "bandwidth";
		colnames2[1] = "networksmooth";
		colnames2[2] = "localavgsm";

		ReadCSVFile
				.writeToCSV(colnames, rownames, data, path + "/smnetmigrationrate.csv");
		ReadCSVFile.writeToCSV(colnames2, rownames2, variances, path
				+ "/sensitivity.csv");
	}

	/**
	 * Smooths the net migration rate once at a one-million bandwidth and writes each county's ID
	 * with its smoothed rate.
	 */
	public static void testSmoothingNetMigRate() {
		String path = "C:/analyst/java/researchlab/data/migration2000/";
		String shapefilename = "continental_cnty_simplified.shp";
		String flowCSVName = "continental_cnty_Migrationflows_list.csv";
		ShapeFile shp = null;
		try {
			shp = new ShapeFile(path + shapefilename);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		File fileShp = new File(path + shapefilename);
		if (!fileShp.isFile()) {
			JOptionPane.showMessageDialog(null,
					"Cannnot find the specified shapefile " + shapefilename);
		}
		String shpCSVName = fileShp.getAbsolutePath().substring(0,
				fileShp.getAbsolutePath().length() - 3)
				+ "csv";
		int idColumnIndex = 0;
		PrepareFlowData flowD = new PrepareFlowData(shpCSVName, idColumnIndex,
				path + flowCSVName);
		float[] population = flowD.getPopulation();

		float[][] flowTable = flowD.getFlowtable();

		NodeMeasureSI_MigrationRate_Smoothed netmigsm = new NodeMeasureSI_MigrationRate_Smoothed(
				flowTable, population);

		float popThreshold = 1000000;
		String[] colnames = new String[2];
		colnames[0] = "fips";
		colnames[1] = "smnetmigrate";

		ArrayList<Object> neighborhood = MapUtil
				.determineNeighborhoodBasedOnPopulation(shp, population,
						popThreshold);

		float[] smnetmigrategaussian = netmigsm.smoothMigrationRate(
				NETMIGRATIONRATE, neighborhood, GAUSSIAN);
		// IDs are parsed into the float table, which keeps integers exactly only up to 16777216; a
		// non-numeric ID throws NumberFormatException.
		float[][] data = new float[smnetmigrategaussian.length][2];

		for (int i = 0; i < smnetmigrategaussian.length; i++) {
			data[i][0] = Float.parseFloat(flowD.getIDs()[i]);
			data[i][1] = smnetmigrategaussian[i];
		}

		// No row names are passed; the ID travels in column 0 of data instead.
		ReadCSVFile.writeToCSV(
				colnames,
				null,
				data,
				path + "/"
						+ "smnetmigrationrate2000.csv");
	}

	/**
	 * Same as testSmoothingNetMigRate but on the 2010 county shapefile and 2005–09 flows, also
	 * writing the raw rate next to the smoothed one.
	 */
	public static void testSmoothingNetMigRate2005_2009() {
		String path = "F:/work/researchlab/data/migration2009/";
		String shapefilename = "census2010_counties.shp";
		String flowCSVName = "county_to_county_migration_2005_09_flowlist.csv";
		ShapeFile shp = null;
		try {
			shp = new ShapeFile(path + shapefilename);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		File fileShp = new File(path + shapefilename);
		if (!fileShp.isFile()) {
			JOptionPane.showMessageDialog(null,
					"Cannnot find the specified shapefile " + shapefilename);
		}
		String shpCSVName = fileShp.getAbsolutePath().substring(0,
				fileShp.getAbsolutePath().length() - 3)
				+ "csv";
		int idColumnIndex = 0;
		PrepareFlowData flowD = new PrepareFlowData(shpCSVName, idColumnIndex,
				path + flowCSVName);
		float[] population = flowD.getPopulation();

		float[][] flowTable = flowD.getFlowtable();

		NodeMeasureSI_MigrationRate_Smoothed netmigsm = new NodeMeasureSI_MigrationRate_Smoothed(
				flowTable, population);

		float popThreshold = 1000000;
		String[] colnames = new String[3];
		colnames[0] = "fips";
		colnames[1] = "netmigrate";
		colnames[2] = "smnetmigrate";

		ArrayList<Object> neighborhood = MapUtil
				.determineNeighborhoodBasedOnPopulation(shp, population,
						popThreshold);
		float[] netmigrate = netmigsm
				.getMigrationRate(TestSmoothingNetMigRate.NETMIGRATIONRATE);
		float[] smnetmigrategaussian = netmigsm.smoothMigrationRate(
				NETMIGRATIONRATE, neighborhood, GAUSSIAN);
		float[][] data = new float[smnetmigrategaussian.length][3];

		for (int i = 0; i < smnetmigrategaussian.length; i++) {
			data[i][0] = Float.parseFloat(flowD.getIDs()[i]);
			data[i][1] = netmigrate[i];
			data[i][2] = smnetmigrategaussian[i];
		}

		ReadCSVFile.writeToCSV(
				colnames,
				null,
				data,
				path + "/"
						+ "smnetmigrationrate2009.csv");
	}

	/**
	 * Only the 2005–2009 test runs; the other methods are not called from here.
	 */
	public static void main(String[] args) {
		TestSmoothingNetMigRate.testSmoothingNetMigRate2005_2009();

	}
}
