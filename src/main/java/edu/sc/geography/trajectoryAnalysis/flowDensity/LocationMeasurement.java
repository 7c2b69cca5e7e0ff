/*
 * Loads origin–destination flows from a CSV and keeps those starting inside an evening time
 * window. It filters them against boundary polygons and removes duplicate points, then indexes
 * every kept point in an STR tree and chooses sample locations. For each sample it writes the
 * counts of origins and destinations among the nearest indexed points to a CSV. The steps in main
 * run strictly in order, and point ids carry each point's role: origins get even ids and
 * destinations get odd ids, which the final counting depends on.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;

import java.awt.Shape;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class LocationMeasurement {
	public static String svnfolder = "C:/Users/analyst/workspace/project";

	/**
	 * A demo to show how to use the relevant flow density algorithms
	 */
	public static void main(String[] args) {
		// sampling parameters
		SamplingType sampling = SamplingType.RasterBased;
		// Used only by raster sampling as the requested number of samples; thres and nearestk are
		// read only by the cluster-based branch.
		int sample_num = 30000;
		int thres = 30;
		int nearestk = 99;
		// kernel parameters
		KernelBandwidthType kernelbandwidth = KernelBandwidthType.FixWeightedPop;
		double bandwith = 0.01;
		// Number of nearest indexed points counted around each sample location.
		int k = 100;
		double minimun = 0.01;
		double maximun = 0.2;

		KernelType kerneltype = KernelType.Gaussian;
		// The bandwidth and threshold here are passed to samplepointSelection to filter the raster
		// samples.
		double point_density_bandwidth = 0.01;
		double point_density_threshold = 1000000;

		int numFlows = 1000;

		double show_percentage = 0.005;

		// step 1: check and load data

		// load boundary shape file
		ShapeFile shp = null;

		String boundaryshape = "C:\\Users\\researcher\\workspace\\project\\data\\SZ_Taxi\\shenzhen_downtown.shp";
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: "
					+ boundaryshape);
			e1.printStackTrace();
		}
		// build polygons from the boundary shape file

		Shape[] shapes = MapUtil.createPolygons(boundaryshape);

		String strPtsFilePath = "C:\\Users\\researcher\\workspace\\project\\data\\SZ_Taxi\\downtownflow\\downtownflow.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);

		int rows = csvReader.rowCount;
		PointFlow flowlist2[] = new PointFlow[rows];
		// Sized for two points per CSV row; rows outside the time window leave trailing null
		// slots, which the index loop skips.
		Point pointlist[] = new Point[rows * 2];
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		Date date1 = null;
		Date date2 = null;
		try {
			// Parsed with the same formatter as the rows, so comparisons cover only the time of
			// day.
			date1 = formatter.parse("17:00:00");
			date2 = formatter.parse("21:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int index = 0;
		for (int i = 0; i < csvReader.rowCount; i++) {

			// Columns 0–1 hold the destination coordinates and columns 2–3 hold the origin
			// coordinates.
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][2]);
			double oY = Double.valueOf(csvReader.values[i][3]);
			String str_date1 = String.valueOf(csvReader.values[i][4]);
			String str_date2 = String.valueOf(csvReader.values[i][4]);
			Date start_date = null;
			Date end_date = null;
			try {
				start_date = formatter.parse(str_date1);
				end_date = formatter.parse(str_date2);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			}
			// keep only flows starting inside the time window
			if (start_date != null && start_date.before(date2) && start_date.after(date1)) {
				// The origin gets id 2*index and the destination 2*index+1, for example index 3
				// gives ids 6 and 7. The flow itself keeps the CSV row number i as its id.
				pointlist[2 * index] = new Point(2 * index, oX, oY, start_date);
				pointlist[2 * index + 1] = new Point(2 * index + 1, dX, dY,
						end_date);
				flowlist2[index] = new PointFlow(i, pointlist[2 * index],
						pointlist[2 * index + 1]);

				index++;
			}

		}
		// Trims the flow array to the number of rows that passed the time filter.
		PointFlow[] flowlist = new PointFlow[index];
		for (int i = 0; i < index; i++) {
			flowlist[i] = flowlist2[i];
		}
		csvReader = null;

		if (pointlist == null || flowlist == null) {
			System.out.println("data load failed");
		}
		System.out.println("check outside points");
		PointFlow[] checkedflow = DataCheck.CrossBorderCheck2(flowlist, shapes);

		// Interleaves each checked flow's start and end points for the duplicate check.
		Point[] point_boundary = new Point[checkedflow.length * 2];
		for (int i = 0; i < checkedflow.length; i++) {
			point_boundary[2 * i] = checkedflow[i].getStartpoint();
			point_boundary[2 * i + 1] = checkedflow[i].getEndpoint();
		}
		System.out.println(checkedflow.length);
		// remove duplicated points
		System.out.println("check duplicate points");
		int num = pointlist.length;
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(point_boundary);

		System.out.println(checkedpoints.size());
		// step 2: build spatial index
		System.out.println("build index");
		STRtree sindex = new STRtree();

		double x = 0, y = 0;
		// The index is filled from pointlist, which holds every time-filtered point, not from the
		// border-checked or deduplicated points.
		for (int i = 0; i < pointlist.length; i++) {
			if (pointlist[i] == null) {
				continue;
			}
			int id = pointlist[i].getId();
			x = pointlist[i].getX();
			y = pointlist[i].getY();
			// A zero-area envelope at the point, storing the Integer id as the item so neighbour
			// queries return ids.
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);
		}
		// The tree must be built after all inserts and before any query, because the sampling and
		// neighbour searches below read it.
		sindex.build();

		// step 3: sampling
		ArrayList<Point> sample_points = new ArrayList<Point>();
		ArrayList<Point> selected_sample_points = new ArrayList<Point>();

		// Only the cluster and raster branches fill sample_points; the other branches leave it
		// empty, so the output file gets no data rows.
		switch (sampling) {
		case ClusterBased:
			System.out.println("Cluster based sampling");
			Point pointlist2[] = new Point[checkedpoints.size()];
			for (int i = 0; i < checkedpoints.size(); i++) {

				pointlist2[i] = checkedpoints.get(i);
			}
			sample_points = Sampler.SSNclusterSampling(pointlist2, thres,
					nearestk);
			System.out.println("++++++++++++++++++++++++++++++++++++++++");

			System.out.println("size2:" + sample_points.size());
			break;
		case DensityBased:
			System.out.println("Density based sampling....not finished yet");
			break;
		case RasterBased:
			System.out.println("Raster based sampling");
			pointlist2 = new Point[checkedpoints.size()];
			for (int i = 0; i < checkedpoints.size(); i++) {

				pointlist2[i] = checkedpoints.get(i);
			}
			// Raster sampling produces candidate locations from the index, and
			// samplepointSelection then replaces them with the subset that samplepointSelection
			// keeps.
			sample_points = Sampler.rasterSampling(sindex, sample_num);
			sample_points = Sampler
					.samplepointSelection(sindex, sample_points,
							point_density_bandwidth, point_density_threshold,
							pointlist);

			System.out.println("size:" + selected_sample_points.size());
			System.out.println("++++++++++++++++++++++++++++++++++++++++");
			System.out.println("size:" + sample_points.size());
			break;

		default:
			break;
		}

		// count origins (even ids) and destinations (odd ids) among the k nearest points
		double[][] location_data = new double[sample_points.size()][4];
		int start_num, end_num;
		start_num = 0;
		end_num = 0;
		for (int i = 0; i < sample_points.size(); i++) {
			start_num = 0;
			end_num = 0;
			double xx = sample_points.get(i).getX();
			double yy = sample_points.get(i).getY();
			location_data[i][0] = xx;
			location_data[i][1] = yy;
			// Returns the ids of the nearest indexed points, and these ids follow the even and odd
			// numbering set when the points were created.
			ArrayList<Integer> pp = STR_nearestNeighbor.findNearestKNeigbor(
					sindex, k, xx, yy, pointlist);
			for (int j = 0; j < pp.size(); j++) {
				int idd = pp.get(j);
				// Even ids are origins and odd ids are destinations; for example, neighbours {6,
				// 7, 10} give two origins and one destination.
				if (idd % 2 == 0) {
					start_num++;
				}

				if (idd % 2 == 1)
					end_num++;

			}
			location_data[i][2] = start_num;
			location_data[i][3] = end_num;
		}
		// save sample point measurements to disk
		String flow_value_file2 = "C:\\Users\\researcher\\workspace\\project\\data\\SZ_Taxi\\sample_points_measure_100_evening.csv";
		String[] fieldNames2 = new String[] { "x", "y", "start_2", "end_2" };

		ReadCSVFile.writeToCSV(fieldNames2, null, location_data,
				flow_value_file2);
		System.out.println("points file saved. " + flow_value_file2);

	}
}
