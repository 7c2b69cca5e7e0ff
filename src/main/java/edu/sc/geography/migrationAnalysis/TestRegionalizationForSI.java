/*
 * Builds a county-level regionalization from migration data. init reads the population, flow and
 * contiguity files, turns the flow table into a symmetric float matrix and checks the inputs, then
 * hands everything to RegionalizationForInteractions. That method wraps flows and populations in a
 * population-based expectation and scores each pair of units with a modularity measure. It turns
 * the scores into a dissimilarity matrix and runs ALK clustering over the contiguity, then tree
 * partitioning of the resulting ordering. The flow matrix and unit count are fields set during
 * init, and testMeasures is a standalone additivity check of the expectation and measure sums.
 */
package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.regionalization.ALKDynamicRegionalization;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.TreePartition;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_POP;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
import edu.sc.geography.util.SystemOutput;

import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import javax.swing.JPanel;

/**
 * Reads county population, migration flow and contiguity files and runs a
 * modularity based regionalization (ALK clustering followed by tree
 * partitioning) on the symmetrized flows.
 */
public class TestRegionalizationForSI extends JPanel {

	private static final long serialVersionUID = 5321044989431639566L;

	// data
	private float[][] flowMatrix;

	private int locCnt;

	public static void main(String[] args) {
		TestRegionalizationForSI test;
		// starts the regionalization
		test = new TestRegionalizationForSI();
		test.init();
	}

	static String popF = "/WORK/Data/_migration2000/MigrationData/continental_cnty_Population.csv";
	static String flowF = "/WORK/Data/_migration2000/MigrationData/continental_cnty_Migrationflows.csv";
	static String contigF = "/WORK/Data/_migration2000/MigrationData/continental_cnty_simplified_ROOK.ctg";

	/**
	 * Any exception from reading or parsing is caught at the end and only printed, so a bad input
	 * file ends the run without a regionalization.
	 */
	public void init() {
	
		String[] locNames = new String[locCnt];
		

		try {
			// Read in geographical data file.
			//
			SystemOutput.println("Reading POPULATION file: " + popF);
			ReadCSVFile csvPop = new ReadCSVFile(popF, true);
			//
			SystemOutput.println("Reading FLOWS file: " + flowF);
			ReadCSVFile csvFlow = new ReadCSVFile(flowF, true);
			// Read in contiguity file
			//
			SystemOutput.println("Reading CONTIGUITY file: " + contigF);

			// The unit count comes from the number of flow rows. The contiguity table, the flow
			// matrix and the population loop are all sized by it, so the population file needs at
			// least that many rows.
			locCnt = csvFlow.rowCount;

			Hashtable[] cc = new Hashtable[locCnt]; // contiguity
			// //////////////////////////////////////////////

			RegUtil.readCCMatrix(cc, contigF, null);

			// migration flow matrix
			// /////////////////////////////////////////////////

			// matrix
			flowMatrix = new float[locCnt][locCnt];
			float totalflow = 0;
			// convert the data matrix into a flow matrix
			for (int i = 0; i < locCnt; i++) {
				for (int j = 0; j < locCnt; j++) {
					// Column 0 of each flow row is skipped, so column j+1 holds the flow to unit
					// j. An empty cell counts as zero flow, and a non-integer cell makes parseInt
					// throw.
					if (csvFlow.values[i][j + 1] != null)
						flowMatrix[i][j] = Integer
								.parseInt(csvFlow.values[i][j + 1]);
					else
						flowMatrix[i][j] = 0;
					totalflow += flowMatrix[i][j];
				}
			}

			// make the flows symmetric: each pair gets the sum of both directions
			for (int i = 0; i < locCnt; i++) {
				// Only pairs above the diagonal are visited, so each pair is summed once. For
				// example, a flow of 3 from i to j and 5 back becomes 8 in both cells, while the
				// within-unit diagonal keeps the value that was read.
				for (int j = i + 1; j < locCnt; j++) {
					float flow = flowMatrix[i][j] + flowMatrix[j][i];
					flowMatrix[i][j] = flow;
					flowMatrix[j][i] = flow;
				}
			}

			// Population array
			// ///////////////////////////////////////

			float[] population = new float[locCnt];

			float totalpopulation = 0;
			// get the population field from the population fields
			for (int i = 0; i < population.length; i++) {
				// A zero or negative population logs an error and returns from init, so no
				// regionalization runs for that input.
				population[i] = Float.valueOf(csvPop.values[i][popColumn]);
				if (population[i] <= 0) {
					SystemOutput
							.error("???? Populaiton[" + i + "] <=0 ");
				return;
				}
				totalpopulation += population[i];
			}
			System.out.println("	Total Population = " + totalpopulation );

			// Each unordered pair is checked once, and an asymmetric contiguity entry is only
			// reported; processing continues.
			for (int a = 0; a < cc.length; a++)
				for (int b = a + 1; b < cc.length; b++)
					if (cc[a].containsKey(b) != cc[b].containsKey(a))
						SystemOutput
								.err("Contiguity matrix is not symmetric!!! ("
										+ a + "," + b + ")");

			locNames = new String[locCnt];
			// Names come from column 0 of the population file, in the same row order as the flows
			// and populations.
			for (int i = 0; i < csvPop.rowCount; i++) {
				locNames[i] = csvPop.values[i][0];
			}

			// test modularity test here:
			Date date = new Date();
			// Wall-clock time is taken in milliseconds and printed in whole seconds through
			// integer division.
			long start = date.getTime();
			
			RegionalizationForInteractions(cc, flowMatrix, population, locNames, true, minregionpop);

			date = new Date();
			long end = date.getTime();
			SystemOutput
					.println("Finished regionalization. Time used (seconds): "
							+ ((end - start) / 1000));
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * The expectation must get its flow data before it is passed to the measure, which is why
	 * setFlowData comes before setData.
	 */
	private void RegionalizationForInteractions(Hashtable[] contiguity,
			float[][] flows, float[] population, String[] nodeNames,
			boolean printResult, int minregionpop) {

		// Modularity Test
		ExpectationSI_POP ex;
		ex = new ExpectationSI_POP();
		ex.setFlowData(flows, population);
		MeasureSI measure;
		measure = new MeasureSI_MODULARITY();
		measure.setData(ex);
		
		
		

		// set dissimilarity based on measure

		float[][] dissimilarity = new float[flows.length][flows[0].length];
		for (int i = 0; i < flows.length; i++) {
			for (int k = i + 1; k < flows.length; k++) {
				// Each pair's score adds the measure in both directions, so the matrix stays
				// symmetric, and the diagonal keeps its zero default.
				dissimilarity[i][k] = dissimilarity[k][i] = (float) measure.calculateBetweenUnitMeasure(i, k)
						+ (float) measure.calculateBetweenUnitMeasure(k , i);
			}
		}

		// When the measure is not already a dissimilarity, every value is subtracted from the
		// largest one, so high scores become short distances. For example, scores 2 and 7 give a
		// max of 7 and become 5 and 0. Because the loops start at j = i, the diagonal is included
		// and each diagonal cell becomes max.
		if (!measure.isDissimillarityForClustering()) {
			float max = Integer.MIN_VALUE;
			for (int i = 0; i < dissimilarity.length; i++)
				for (int j = i; j < dissimilarity[0].length; j++)
					if (max < dissimilarity[i][j])
						max = dissimilarity[i][j];

			for (int i = 0; i < dissimilarity.length; i++)
				for (int j = i; j < dissimilarity[0].length; j++) {
					dissimilarity[i][j] = max - dissimilarity[i][j];
					dissimilarity[j][i] = dissimilarity[i][j];
				}
		}

		// formUnits contiguous regions
		// /////////////////////////

		ALKDynamicRegionalization alk = new ALKDynamicRegionalization();

		SystemOutput.println("Beginning " + alk + " clustering and regionalization ...");
    	alk.setDataByMatrix(contiguity, dissimilarity, nodeNames, null, null);

		// The ordering from the clustering, together with the tree edges from the same run, is
		// what the tree partitioning cuts into regions.
		int[] optord = alk.getOrderingResult();

		SystemOutput
				.println("....end of the " + alk + " clustering. Beginning tree partitioning. ");

		// Partition the tree and find the best partition
		double[] controlPop = new double[population.length];
		for (int i = 0; i < controlPop.length; i++)
			controlPop[i] = population[i];

		// The partition object is not stored by this method.
		new TreePartition(optord, alk.getTreeEdges(), 50,printResult, alk.toString(), controlPop, minregionpop, measure);

	}

	private int minregionpop = 5000000;

	/**
	 * Checks that the expectation, flow and measure sums add up over an identity ordering. For a
	 * span [start, end) split at cut, the within sum of the whole span should equal the two within
	 * parts plus the between sums in both directions. Each difference is printed and should be
	 * near zero.
	 */
	private static void testMeasures(MeasureSI measure, ExpectationSI ex) {

		int[] orders = new int[ex.getActualFlows().length];
		for (int i = 0; i < orders.length; i++)
			orders[i] = i;

		// no matter where to cut, the total should euqal to expectation of
		// region 1+ region 2 and be between region expectation

		// check if the calculation is correct
		double totalE = ex.getWithinRegionExpectation(orders, 0, orders.length);
		double totalF = ex.getWithinRegionFlow(orders, 0, orders.length);

		System.out.println("totalE=" + totalE + ", totalF = " + totalF);

		Random rand = new Random(1234567);
		// Cuts start at 5 and step by 100, and each end is drawn from a fixed-seed Random, so runs
		// repeat. A span is tested only when end lies past cut, with start three units before cut.
		for (int cut = 5; cut < orders.length - 5; cut += 100) {
			int end = rand.nextInt(orders.length - 5);
			if (end > cut) {
				int start = cut - 3;

				double total = ex.getWithinRegionExpectation(orders, start, end);
				double m2 = ex.getWithinRegionExpectation(orders, cut, end);
				double m1 = ex.getWithinRegionExpectation(orders, start, cut);
				double mb = ex.getBetweenRegionExpectation(orders, start, cut, orders, cut, end)
				+ ex.getBetweenRegionExpectation(orders, cut, end, orders, start, cut);
				// This is the expectation residual. The two later residuals apply the same split
				// to the actual flows and to the measure.
				double diff1 = m1 + m2 + mb - total;


				System.out.println("start=" + start + "cut =" + cut + ", end="
						+ end + "\t\t\t (ex1 + ex2 +be) - (totale) = \t" + diff1);

				
				
				
				
				double total2 = ex.getWithinRegionFlow(orders, start, end);
				double m2_2 = ex.getWithinRegionFlow(orders, cut, end);
				double m1_2 = ex.getWithinRegionFlow(orders, start, cut);
				double mb_2 = ex.getBetweenRegionFlow(orders, start, cut, orders, cut,
						end)
						+ ex.getBetweenRegionFlow(orders, cut, end, orders, start,
								cut);
				double diff2 = m1_2 + m2_2 + mb_2 - total2;
				System.out.println("\t\t\t (flow1 + flow2 +bf) - (totalf) = \t"
						+ diff2);

				
				
				
				double total3 = measure.calculateWithinRegionMeasure(orders, start, end);
				double m2_3 = measure.calculateWithinRegionMeasure(orders, cut, end);
				double m1_3 = measure.calculateWithinRegionMeasure(orders, start, cut);
				double mb_3 = measure.calculateBetweenRegionMeasure(orders, start, cut, orders, cut,	end)
						+ measure.calculateBetweenRegionMeasure(orders, cut, end, orders, start, cut);
				double diff3 = m1_3 + m2_3 + mb_3 - total3;
				System.out.println("\t\t\t (flow1 + flow2 +bf) - (total) = \t"
						+ diff3);

			}
		}

		System.out.println("finished checking measure calculations");
	}

	// column of the population value in the population file
	private int popColumn = 5;

}
