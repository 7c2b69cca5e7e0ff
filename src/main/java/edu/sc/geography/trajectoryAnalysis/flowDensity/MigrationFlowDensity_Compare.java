/*
 * Reads county points and migration flows from CSV files, smooths the flows with two kernels over
 * the same sample points and bandwidths, and writes both results side by side to one CSV file.
 * main runs a fixed pipeline: load points and flows, index the points in an STRtree, choose sample
 * points, compute one bandwidth per sample, build an origin-destination weight matrix for the
 * configured kernel and again for the uniform kernel, scale both by neighborhood population, turn
 * them into net flows, then sort and select the strongest flows. The spatial index, pointlist, the
 * sample list and the bandwidth array are shared by every later step, so each must be ready before
 * the step that reads it. processingSmoothedFlows is a separate flow selector that takes the same
 * sorted list, samples and bandwidths.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SortableNumberWithID;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Compute the migration flow density
 */
public class MigrationFlowDensity_Compare {

	/**
	 * Base directory for both input files and the output file; every path below is built by
	 * appending to it.
	 */
	public static String svnfolder = "C:/Users/analyst/workspace/research";

	/**
	 * Program entrance
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// =============User Input ============================//
		// sampling method
		SamplingType sampling = SamplingType.OriginalPoint;
		// Used only by the RasterBased branch.
		int sample_num = 500; // for rasterbased sampling, how many sample pointes to sample
		// thres and nearestk are read only by the ClusterBased branch.
		int thres = 400;
		int nearestk = 99; // for cluster based sampling, how many nearestk used for clustering
		
		// kernal bandwith
		double bandwith = 160000;
		// pop is the population target for FixNeighborNum and Mix, an argument to the Triangular
		// kernel, the scale in the population normalization, and part of the output file name.
		KernelBandwidthType kernelbandwidth = KernelBandwidthType.FixNeighborNum;
		int pop = 1000000;
		double minimun = 0; // for mixed radius search, minimum search distance
		double maximun = 150000; // for mixed radius search, maximum search distance

		// point density threshold
		double point_density_bandwidth = 0.01;
		// Used only when ClusterBased sampling filters samples by point density.
		double point_density_threshold = 1000000;

		// kernel type:
		KernelType kerneltype = KernelType.Gaussian;
		double show_threshold = 1000;
		int numFlows = 1000;

		// shared users threshold
		double shared_weight_threshold = 0.1;

		// User data path
		String strPtsFilePath = svnfolder + "/data/migration2000/country_point.csv";

		// load point file
		File ptsFile = new File(strPtsFilePath);
		// Each row is read as id, x, y, population in columns 0 to 3.
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;

		// pointlist is indexed directly by point id, so every id in the file must be below the
		// array length, while points keeps the same objects in file order with no gaps.
		Point[] pointlist = new Point[56046];
		Point[] points = new Point[rows];
		for (int i = 0; i < csvReader.rowCount; i++) {
			// read data into pointlist array
			int id = Integer.valueOf(csvReader.values[i][0]).intValue();
			double x = Double.valueOf(csvReader.values[i][1]).doubleValue();
			double y = Double.valueOf(csvReader.values[i][2]).doubleValue();
			int population = Integer.valueOf(csvReader.values[i][3]);
			
			// A repeated id overwrites the earlier Point in pointlist, but both objects stay in
			// points.
			pointlist[id] = new Point(id, population, x, y);
			points[i] = pointlist[id];
		}

		// load flow file
		String strPtsFilePath2 = svnfolder + "/data/migration2000/continental_cnty_Migrationflows_list.csv";
		// Load point flow data
		File ptsFile2 = new File(strPtsFilePath2);
		ReadCSVFile csvReader2 = new ReadCSVFile(ptsFile2, true);
		int rows2 = csvReader2.rowCount;

		PointFlow[] flowlist = new PointFlow[rows2];
		int weight = 0;
		for (int i = 0; i < csvReader2.rowCount; i++) {
			// The two ids are point ids, used to look up endpoints in pointlist; an id absent from
			// the point file leaves that endpoint null.
			int id1 = Integer.valueOf(csvReader2.values[i][0]);
			int id2 = Integer.valueOf(csvReader2.values[i][1]);
			// Flows from a point to itself are kept in the list but given weight 0.
			if (id1 != id2)
				weight = Integer.valueOf(csvReader2.values[i][2]);
			else
				weight = 0;

			flowlist[i] = new PointFlow(i, pointlist[id1], pointlist[id2], weight);
		}

		// free the reader's memory
		csvReader = null;
		csvReader2 = null;

		// build memory index for point data set
		if (pointlist != null && flowlist != null) {
			System.out.println("build index");
		}
		else {
			System.out.println("data loading failed");
			return;
		}

		// Each point goes in as a zero-size envelope carrying its id, and build() is called once
		// after all inserts; sampling, bandwidth and kernel steps query this index afterwards.
		STRtree sindex = new STRtree();
		double x = 0;
		double y = 0;
		for (int i = 0; i < points.length; i++) {
			int idd = points[i].getId();
			x = points[i].getX();
			y = points[i].getY();
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, idd);
		}
		sindex.build();

		// sample points
		ArrayList<Point> sample_points = new ArrayList<Point>();
		ArrayList<Point> selected_sample_points = new ArrayList<Point>();
		ArrayList<Point> adjusted_sample_points = new ArrayList<Point>();
		// Every branch fills adjusted_sample_points, which all later steps use as the sample set;
		// DensityBased leaves it empty, and ClusterBased makes it the same list object as
		// selected_sample_points.
		switch (sampling) {
		case ClusterBased: {
			System.out.println("Cluster based sampling");
			// clone() copies only the array, so the sampler can change element order without
			// touching points, but the Point objects are shared.
			Point[] pointlist2 = points.clone();

			sample_points = Sampler.SSNclusterSampling(pointlist2, thres, nearestk);

			System.out.println("size1:" + sample_points.size() + "sample points:");
			for (int i = 0; i < sample_points.size(); i++) {
				System.out.print(sample_points.get(i).getX() + ",");
				System.out.println(sample_points.get(i).getY());
			}
			// select points based on the point density
			selected_sample_points = Sampler.samplepointSelection(sindex, sample_points, point_density_bandwidth,
					point_density_threshold, pointlist);
			adjusted_sample_points = selected_sample_points;

			System.out.println("++++++++++++++++++++++++++++++++++++++++");
			System.out.println("size2:" + selected_sample_points.size());

		}
			break;
		case DensityBased: {
			// Density based
			System.out.println("Density based sampling....not implemented yet");
			break;
		}
		case RasterBased: {
			// RasterBased
			System.out.println("Raster based sampling");

			Point[] pointlist2 = points.clone();

			// Raster samples come from the index; KmeansSampling then moves them using a copy of
			// the full point array.
			sample_points = Sampler.rasterSampling(sindex, sample_num);

			System.out.println("size:" + sample_points.size());

			adjusted_sample_points = Sampler.KmeansSampling(pointlist2, sample_points);
			System.out.println("++++++++++++++++++++++++++++++++++++++++");
			System.out.println("size:" + adjusted_sample_points.size());

		}
			break;
		case OriginalPoint:
			// With no sampling, every input point is a sample, so the matrices below are
			// points.length by points.length.
			for (int i = 0; i < points.length; i++) {
				adjusted_sample_points.add(points[i]);
			}
			// no sampling
			break;
		}

		// caculate kernel bandwidth at each point
		double[] bandwidth = new double[adjusted_sample_points.size()];
		// Each case replaces the preallocated array with the calculator's result, one bandwidth
		// per sample in sample order.
		switch (kernelbandwidth) {
		case FixRadius:
			System.out.println("Fix Radius");
			bandwidth = KernelBandwidthCaculator.fixRadius(sindex, adjusted_sample_points, bandwith);
			break;
		case FixNeighborNum:
			System.out.println("Fixed Neighborhood Population");
			bandwidth = KernelBandwidthCaculator.fixNeighborNum(adjusted_sample_points, pop, pointlist);
			break;

		case Mix:
			System.out.println("Mixed Radius with Population Constraint: " + pop);
			bandwidth = KernelBandwidthCaculator.mixRadius(adjusted_sample_points, pop, pointlist, minimun, maximun);
			break;

		}

		// select a kernel type
		double[][] weight_matrix=null;
		// First pass: weight matrix for the configured kernel, Gaussian with the inputs above.
		switch (kerneltype) {
		case Uniform: {
			System.out.println("Uniform");
			weight_matrix = KernelModel.flowDensity_uniform(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Epanechnikow: {
			System.out.println("Epanechnikow");
			weight_matrix = KernelModel.flowDensity_Epanechnikow(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Triangular: {
			System.out.println("Triangular");
			// flowDensity_Cone
			weight_matrix = KernelModel.flowDensity_Cone(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth, pop);
		}
			break;
		case Triangular_NoOverlap: {
			System.out.println("Triangular without overlapping neighborhoods");
			weight_matrix = KernelModel.flowDensity_triangular_no(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Gaussian: {
			System.out.println("Gaussian");
			weight_matrix = KernelModel.flowDensity_Gaussian(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Gaussian_NoOverlap: {
			System.out.println("Gaussian without overapping neighbrohoods");
			weight_matrix = KernelModel.flowDensity_gaussian_no(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Multivariate_Epanechnikow: {
			System.out.println("multivariate epanechnikow");
			weight_matrix = KernelModel.flowDensity_multivariate_Epanechikow(sindex, flowlist, pointlist,
					adjusted_sample_points, bandwidth);
		}
			break;
		}
		
		// Second pass: the same samples and bandwidths are smoothed with the uniform kernel so the
		// two results can be compared.
		kerneltype = KernelType.Uniform;
		double[][] weight_matrix2=null;
		switch (kerneltype) {
		case Uniform: {
			System.out.println("Uniform");
			weight_matrix2 = KernelModel.flowDensity_uniform(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Epanechnikow: {
			System.out.println("Epanechnikow");
			weight_matrix2 = KernelModel.flowDensity_Epanechnikow(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Triangular: {
			System.out.println("Triangular");
			// flowDensity_Cone
			weight_matrix2 = KernelModel.flowDensity_Cone(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth, pop);
		}
			break;
		case Triangular_NoOverlap: {
			System.out.println("Triangular without overlapping neighborhoods");
			weight_matrix2 = KernelModel.flowDensity_triangular_no(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Gaussian: {
			System.out.println("Gaussian");
			weight_matrix2 = KernelModel.flowDensity_Gaussian(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Gaussian_NoOverlap: {
			System.out.println("Gaussian without overapping neighbrohoods");
			weight_matrix2 = KernelModel.flowDensity_gaussian_no(sindex, flowlist, pointlist, adjusted_sample_points,
					bandwidth);
		}
			break;
		case Multivariate_Epanechnikow: {
			System.out.println("multivariate epanechnikow");
			weight_matrix2 = KernelModel.flowDensity_multivariate_Epanechikow(sindex, flowlist, pointlist,
					adjusted_sample_points, bandwidth);
		}
			break;
		}
		
		// normalize the weight_matriix with the population in the neigborhoods
		double[][] weight_normal_pop = new double[adjusted_sample_points.size()][adjusted_sample_points.size()];
		double[][] weight_normal_pop2 = new double[adjusted_sample_points.size()][adjusted_sample_points.size()];
		// Population inside each sample's neighborhood, counted with a uniform kernel.
		double[] population_list = KernelModel.populationCalculate(sindex, pointlist, adjusted_sample_points, bandwidth,
				KernelType.Uniform);
		for (int i = 0; i < adjusted_sample_points.size(); i++) {
			for (int j = 0; j < adjusted_sample_points.size(); j++) {
				// due to distance decay, i has more weight at j, therefore need to devided by its own population
				// otherwise large area with larger population will always be higher than small areas with small
				// population
				double weight1 = pop / population_list[i];
				// Both ends are scaled by pop over their own neighborhood population; with pop
				// 1,000,000, 250,000 at i and 500,000 at j, the cell is multiplied by 4 × 2 = 8. A
				// neighborhood population of zero makes the factor infinite.
				double weight2 = pop / population_list[j];
				weight_normal_pop[i][j] = weight_matrix[i][j] * weight1 * weight2;
				weight_normal_pop2[i][j] = weight_matrix2[i][j] * weight1 * weight2;
			}
		}
		
		// remove flow lines of distance is less than the sum of each bandwidth
		System.out.println("remove flows of distance the sum of bandwidth ");
		for (int i = 0; i < adjusted_sample_points.size(); i++) {
			double xx1 = adjusted_sample_points.get(i).getX();
			double yy1 = adjusted_sample_points.get(i).getY();
			double bandwidth1 = bandwidth[i];
			// j starts at i so each unordered pair is handled once; the diagonal has distance 0
			// and is always zeroed when bandwidths are non-negative.
			for (int j = i; j < adjusted_sample_points.size(); j++) {
				double xx2 = adjusted_sample_points.get(j).getX();
				double yy2 = adjusted_sample_points.get(j).getY();
				double bandwidth2 = bandwidth[j];

				double distance = Math.sqrt((xx1 - xx2) * (xx1 - xx2) + (yy1 - yy2) * (yy1 - yy2));
				// Pairs whose neighborhoods touch or overlap, with distance at most the sum of the
				// two bandwidths, get no flow in either direction.
				if (distance <= bandwidth1 + bandwidth2) {
					weight_normal_pop[i][j] = 0;
					weight_normal_pop[j][i] = 0;
					weight_normal_pop2[i][j] = 0;
					weight_normal_pop2[j][i] = 0;
				}
				else {
					double sum = (weight_normal_pop[i][j] + weight_normal_pop[j][i]);
					// Keeps only the net flow: with [i][j] = 5 and [j][i] = 3, [i][j] becomes 2
					// and [j][i] becomes -2, so the matrices become antisymmetric.
					double net = (weight_normal_pop[i][j] - weight_normal_pop[j][i]);
					weight_normal_pop[i][j] = net;
					weight_normal_pop[j][i] = 0 - net;
					
					sum = (weight_normal_pop2[i][j] + weight_normal_pop2[j][i]);
					net = (weight_normal_pop2[i][j] - weight_normal_pop2[j][i]);
					weight_normal_pop2[i][j] = net;
					weight_normal_pop2[j][i] = 0 - net;
				}
			}
		}

		// Flattens the n by n matrix into n*n entries at index i*n + j; each entry keeps the
		// sample indices i and j, not point ids. For n = 500 the list has 250,000 entries and cell
		// (2, 7) sits at 1007.
		SortableNumberWithID[] weight_list = new SortableNumberWithID[adjusted_sample_points.size()
				* adjusted_sample_points.size()];
		SortableNumberWithID[] weight_list2 = new SortableNumberWithID[adjusted_sample_points.size()
				* adjusted_sample_points.size()];
		for (int i = 0; i < adjusted_sample_points.size(); i++) {
			for (int j = 0; j < adjusted_sample_points.size(); j++) {
				weight_list[i * adjusted_sample_points.size() + j] = new SortableNumberWithID();
				weight_list[i * adjusted_sample_points.size() + j].setValueAndID(weight_normal_pop[i][j], i, j);
				
				weight_list2[i * adjusted_sample_points.size() + j] = new SortableNumberWithID();
				weight_list2[i * adjusted_sample_points.size() + j].setValueAndID(weight_normal_pop2[i][j], i, j);
			}
		}

		Arrays.sort(weight_list);
		Arrays.sort(weight_list2);
		
		SortableNumberWithID[] selectedFlows;
		SortableNumberWithID[] selectedFlows2;

		System.out.println("Select flows ... ");
		// Both lists go through the same selection with the same samples, bandwidths and count, so
		// the two kernels are compared on equal terms.
		selectedFlows = FlowSelection.selectFlowByBandwidth(weight_list, adjusted_sample_points, 
				bandwidth, numFlows);
		selectedFlows2 = FlowSelection.selectFlowByBandwidth(weight_list2, adjusted_sample_points, 
				bandwidth,numFlows);
		
		
		// The first and last selected entries are reported as the extremes; an empty selection
		// throws ArrayIndexOutOfBoundsException here.
		double maxFlow = selectedFlows[0].getVal();
		double minFlow = selectedFlows[selectedFlows.length - 1].getVal();

		System.out.println("maxFlow = " + maxFlow + ", minFlow = " + minFlow);
		
		// Initialize weightMatrices with sentinel value
		for (int i = 0; i < adjusted_sample_points.size(); i++) {
			for (int j = 0; j < adjusted_sample_points.size(); j++) {
				weight_matrix[i][j] = -1.0;
				weight_matrix2[i][j] = -1.0;
			}
		}
		// Insert selected weights into matrices
		// Ideally, matrix should be symmetric, but this isn't constrained by this method
		for (int i = 0; i < selectedFlows.length; i++) {
			// getId and getID2 return the sample indices stored earlier, so they index the
			// matrices directly.
			int oid = selectedFlows[i].getId();
			int did = selectedFlows[i].getID2();
			weight_matrix[oid][did] = selectedFlows[i].getVal();		
		}
		for (int i = 0; i < selectedFlows2.length; i++) {
			int oid = selectedFlows2[i].getId();
			int did = selectedFlows2[i].getID2();
			weight_matrix2[oid][did] = selectedFlows2[i].getVal();		
		}
		// Reset weight_matrix to the sentinel value
		for(int i = 0; i < adjusted_sample_points.size(); i++) {
			for(int j = 0; j < adjusted_sample_points.size(); j++) {
				weight_matrix[i][j] = -1.0;
			}
		}
		
		// One row per ordered sample pair at i*n + j, with eight columns: origin id, destination
		// id, first-kernel net flow, uniform net flow, then a selected flag and value for each
		// kernel. The flag and value columns stay 0 for pairs not selected.
		float[][] flows = new float[adjusted_sample_points.size()*adjusted_sample_points.size()][8];
		// Fill origin and destination ids and both smoothed flow values
		for (int i=0; i<adjusted_sample_points.size(); i++) {
			for (int j=0; j< adjusted_sample_points.size(); j++) {
				// The output uses real point ids, unlike the sample indices used for the matrices.
				int odid = adjusted_sample_points.get(i).getId();
				int ddid = adjusted_sample_points.get(j).getId();
				float weight2 = (float)weight_normal_pop[i][j];
				float weight3 = (float)weight_normal_pop2[i][j];
				flows[i*adjusted_sample_points.size() + j][0] = odid;
				flows[i*adjusted_sample_points.size() + j][1] = ddid;
				flows[i*adjusted_sample_points.size() + j][2] = weight2;
				flows[i*adjusted_sample_points.size() + j][3] = weight3;
			}
		}
		// Mark selected flows and store their values
		for (int i = 0; i < selectedFlows.length; i++) {
			int odid = selectedFlows[i].getId();
			int ddid = selectedFlows[i].getID2();
			weight_matrix[odid][ddid] = selectedFlows[i].getVal();
			// The selected entry's sample indices give the same i*n + j row the fill loop used for
			// that pair.
			flows[odid*adjusted_sample_points.size()+ddid][4] = 1;
			flows[odid*adjusted_sample_points.size()+ddid][5] = (float) selectedFlows[i].getVal();						
		}
		for (int i = 0; i < selectedFlows2.length; i++) {
			int odid = selectedFlows2[i].getId();
			int ddid = selectedFlows2[i].getID2();
			weight_matrix2[odid][ddid] = selectedFlows2[i].getVal();			
			flows[odid*adjusted_sample_points.size()+ddid][6] = 1;
			flows[odid*adjusted_sample_points.size()+ddid][7] = (float) selectedFlows2[i].getVal();						
		}
		
		// The name combines the base folder, a fixed label and pop, so runs with different pop
		// values write different files.
		String flow_value_file = svnfolder + "/smoothed_migration_flows_uniform_gaussian_" + pop + ".csv";

		//-----------------------write out flow file-----------------------
		String[] fieldNames = new String[] { "origin", "destination", "flowvale_ga", "flowvale_uni", "select_ga", "flow_value1", "select_uni", "flow_value2"};

		ReadCSVFile.writeToCSV(fieldNames, null, flows, flow_value_file);
		System.out.println("flow file saved. " + flow_value_file);
	}

	private static SortableNumberWithID[] processingSmoothedFlows(SortableNumberWithID[] weight_list,
			ArrayList<Point> adjusted_sample_points, double[] bandwidth, int numFlows) {
		// flowCount is both the number of flows accepted so far and the next free slot in
		// selectedFlows.
		int flowCount = 0;
		double[] newflowO = new double[2];
		double[] newflowD = new double[2];
		double[] prevflowO = new double[2];
		double[] prevflowD = new double[2];
		double dist1, dist2;
		boolean select = false;
		// Only return max numFlows number of flows
		// Also, account for the fact that similar
		// highly weighted flows occur in reverse direction
		// Skip flows whose origin and destination both lie within
		// the combined bandwidths of an already selected higher flow
		SortableNumberWithID[] selectedFlows = new SortableNumberWithID[numFlows];
		// Walks from the last sorted entry back to the midpoint and stops once numFlows are taken;
		// because each pair (i, j) and (j, i) holds net and -net, one half of the list mirrors the
		// other, so only one half is scanned.
		for (int i = weight_list.length - 1; i >= weight_list.length/2 && flowCount < numFlows; i--) {
			int oid = weight_list[i].getId();
			int did = weight_list[i].getID2();
			newflowO[0] = adjusted_sample_points.get(oid).getX();
			newflowO[1] = adjusted_sample_points.get(oid).getY();
			newflowD[0] = adjusted_sample_points.get(did).getX();
			newflowD[1] = adjusted_sample_points.get(did).getY();
			double bandO = bandwidth[oid];
			double bandD = bandwidth[did];
			// If the destination and origin are within possible neighborhood influence
			// Should be aggregated together

			if (!(MathUtil.getEuclideanDistance(newflowO, newflowD) < bandO + bandD)) {
				select = true;
				for (int f = 0; f < flowCount; f++) {
					// oid and did are reused for the earlier flow, so bandwidth[oid] and
					// bandwidth[did] below are that flow's bandwidths.
					oid = selectedFlows[f].getId();
					did = selectedFlows[f].getID2();
					prevflowO[0] = adjusted_sample_points.get(oid).getX();
					prevflowO[1] = adjusted_sample_points.get(oid).getY();
					prevflowD[0] = adjusted_sample_points.get(did).getX();
					prevflowD[1] = adjusted_sample_points.get(did).getY();

					dist1 = MathUtil.getEuclideanDistance(newflowO, prevflowO);
					dist2 = MathUtil.getEuclideanDistance(newflowD, prevflowD);
					// If the destination and origins are within neighborhood influence, don't select
					if (dist1 <= bandwidth[oid] + bandO && dist2 <= bandwidth[did] + bandD) {
						select = false;
						break;

					}
				}
				if (select) {
					// Entries are accepted in scan order, so earlier accepted flows take priority
					// when later ones are compared against them.
					selectedFlows[flowCount] = weight_list[i];
					flowCount++;
				}
			}
		}
		// Truncate the array if fewer than numFlows flows were found
		if (flowCount < selectedFlows.length) {
			SortableNumberWithID[] temp = new SortableNumberWithID[flowCount];
			System.arraycopy(selectedFlows, 0, temp, 0, flowCount);
			selectedFlows = temp;
		}
		return selectedFlows;
	}
}
