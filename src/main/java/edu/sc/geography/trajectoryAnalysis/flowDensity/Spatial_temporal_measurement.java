/*
 * Computes, for each sample location in a study area, how far the weight of nearby flow origins
 * exceeds the weight of nearby destinations in 25 four-hour windows of the day, and writes the
 * results as a CSV table and a polygon shapefile. The main method loads origin–destination flows
 * from a CSV, keeps the flows the boundary check returns, and removes duplicate endpoints. It then
 * picks sample points by clustering or by a raster grid and drops those outside the first boundary
 * polygon. For each window it filters endpoints by time of day, rebuilds a Voronoi neighbour index
 * over them, and sums the weights of each sample point's k nearest endpoints by type. The same
 * 29-column table becomes the attribute data of Thiessen polygons around the sample points,
 * clipped to the boundary geometry.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.ThiessenFactory;
import edu.sc.geography.trajectoryAnalysis.Voronoi_kNearestNeighbor;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileReader;

/**
 * Holds only the entry point, and every parameter, input path and output path is fixed inside
 * main.
 */
public class Spatial_temporal_measurement {
	public static String svnfolder = "C:/Users/analyst/workspace/projectlab";

	public static void main(String[] args) {
		// Density Parameters
		// sample point numbers
		int sample_num = 200;
		// Selects the branch of the switch below that fills sample_points, and every later table
		// row and polygon comes from that list.
		SamplingType sampling = SamplingType.ClusterBased;

		int thres = 50;
		int nearestk = 49;

		KernelBandwidthType kernelbandwidth = KernelBandwidthType.FixWeightedPop;
		double bandwith = 0.01;

		int k = 500; // number of nearest neighbours
		double minimun = 0.01; // lowwer boundary of weighted bandwidth
		double maximun = 0.2; // upper boundary of weighted bandwidth

		KernelType kerneltype = KernelType.Gaussian;

		// sample point selection parameters
		double point_density_bandwidth = 0.01;
		double point_density_threshold = 1000000;

		// outline parameters
		int numFlows = 1000;
		double show_percentage = 0.005;

		// The same boundary file is read three ways below: as a ShapeFile, as AWT shapes for the
		// crossing check and point-in-polygon tests, and as a JTS geometry for clipping the
		// Thiessen polygons.
		String boundaryshape = "C:\\temp\\taxi\\shenzhen_downtown.shp";

		// Read polygon shape file
		ShapeFile shp = null;
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}

		// shapes is used for the flow crossing check, but only shapes[0] is used to discard sample
		// points, so with several polygons a sample point inside any of the others is still
		// removed.
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		Geometry shape = null;
		try {
			ShpFiles sf = new ShpFiles(boundaryshape);
			ShapefileReader r = null;
			r = new ShapefileReader(sf, false, false);
			// Each record overwrites shape, so after the loop it holds the geometry of the last
			// record, and it stays null if reading fails.
			while (r.hasNext()) {
				shape = (Geometry) r.nextRecord().shape();
			}
			r.close();
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}

		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\projectlab\\data\\SZ_Taxi\\downtownflow.csv";

			File ptsFile = new File(strPtsFilePath);
			ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);

			// load data
			int rows = csvReader.rowCount;
			// Each CSV row gives one flow and two points, so pointlist has exactly twice as many
			// slots as there are rows.
			PointFlow[] flowlist = new PointFlow[rows];
			Point[] pointlist = new Point[rows * 2];


			DateFormat formatter;
			// With the default lenient parsing, "24:00:00" rolls over to 00:00 of the next day, so
			// date24 is later than every other time of day parsed with this formatter.
			formatter = new SimpleDateFormat("HH:mm:ss");
			Date date0 = null;
			Date date1 = null;
			Date date2 = null;
			Date date3 = null;
			Date date4 = null;
			Date date5 = null;
			Date date6 = null;
			Date date7 = null;
			Date date8 = null;
			Date date9 = null;
			Date date10 = null;
			Date date11 = null;
			Date date12 = null;
			Date date13 = null;
			Date date14 = null;
			Date date15 = null;
			Date date16 = null;
			Date date17 = null;
			Date date18 = null;
			Date date19 = null;
			Date date20 = null;
			Date date21 = null;
			Date date22 = null;
			Date date23 = null;
			Date date24 = null;
			
			// dates.get(h) is the time h:00 for h from 0 to 24, and the window code below looks up
			// its bounds by these indexes.
			ArrayList<Date> dates=new ArrayList<Date>();
			try {
				date0 = (Date) formatter.parse("0:00:00");
				date1 = (Date) formatter.parse("1:00:00");
				date2 = (Date) formatter.parse("2:00:00");
				date3 = (Date) formatter.parse("3:00:00");
				date4 = (Date) formatter.parse("4:00:00");
				date5 = (Date) formatter.parse("5:00:00");
				date6 = (Date) formatter.parse("6:00:00");
				date7 = (Date) formatter.parse("7:00:00");
				date8 = (Date) formatter.parse("8:00:00");
				date9 = (Date) formatter.parse("9:00:00");
				date10 = (Date) formatter.parse("10:00:00");
				date11 = (Date) formatter.parse("11:00:00");
				date12 = (Date) formatter.parse("12:00:00");
				date13 = (Date) formatter.parse("13:00:00");
				date14 = (Date) formatter.parse("14:00:00");
				date15 = (Date) formatter.parse("15:00:00");
				date16 = (Date) formatter.parse("16:00:00");
				date17 = (Date) formatter.parse("17:00:00");
				date18 = (Date) formatter.parse("18:00:00");
				date19 = (Date) formatter.parse("19:00:00");
				date20 = (Date) formatter.parse("20:00:00");
				date21 = (Date) formatter.parse("21:00:00");
				date22 = (Date) formatter.parse("22:00:00");
				date23 = (Date) formatter.parse("23:00:00");
				date24 = (Date) formatter.parse("24:00:00");
				
				dates.add(date0);
				dates.add(date1);
				dates.add(date2);
				dates.add(date3);
				dates.add(date4);
				dates.add(date5);
				dates.add(date6);
				dates.add(date7);
				dates.add(date8);
				dates.add(date9);
				dates.add(date10);
				dates.add(date11);
				dates.add(date12);
				dates.add(date13);
				dates.add(date14);
				dates.add(date15);
				dates.add(date16);
				dates.add(date17);
				dates.add(date18);
				dates.add(date19);
				dates.add(date20);
				dates.add(date21);
				dates.add(date22);
				dates.add(date23);
				dates.add(date24);
				

			} catch (Exception e) {
				e.printStackTrace();
			}

			int index = 0;
			for (int i = 0; i < csvReader.rowCount; i++) {
				// Columns 0 and 1 hold the destination x and y, and columns 2 and 3 the origin x
				// and y, so the origin is read from the later columns.
				double dX = Double.valueOf(csvReader.values[i][0]);
				double dY = Double.valueOf(csvReader.values[i][1]);
				double oX = Double.valueOf(csvReader.values[i][2]);
				double oY = Double.valueOf(csvReader.values[i][3]);
				String str_date1 = String.valueOf(csvReader.values[i][4]);
				String str_date2 = String.valueOf(csvReader.values[i][4]);

				Date start_date = null;
				Date end_date = null;
				try {
					start_date = (Date) formatter.parse(str_date1);
					end_date = (Date) formatter.parse(str_date2);
					

				} catch (ParseException e) {
					System.out.println("Exception :" + e);
				}

				// even ids are origins, odd ids are destinations
				pointlist[2 * i] = new Point(2 * i, oX, oY, start_date);
				pointlist[2 * i + 1] = new Point(2 * i + 1, dX, dY, end_date);
				flowlist[i] = new PointFlow(i, pointlist[2 * i],
						pointlist[2 * i + 1]);
			}
			csvReader = null;

			if (pointlist == null || flowlist == null) {
				System.out.println("data load failed");
			}
			System.out.println("check outside points");
			// Only the flows this check returns go on to the duplicate check and the time windows,
			// while the spatial index below is built from the full pointlist.
			PointFlow[] checkedflow = DataCheck.CrossBorderCheck2(flowlist,
					shapes);

			Point[] point_boundary = new Point[checkedflow.length * 2];
			for (int i = 0; i < checkedflow.length; i++) {
				point_boundary[2 * i] = checkedflow[i].getStartpoint();
				point_boundary[2 * i + 1] = checkedflow[i].getEndpoint();
			}
			System.out.println(checkedflow.length);

			System.out.println("check duplicate points");

			// num is not read again in main.
			int num = pointlist.length;

			ArrayList<Point> checkedpoints = DataCheck
					.duplicateCheck(point_boundary);
			System.out.println(checkedpoints.size());

			System.out.println("build index");
			// initialize an index for sampling
			STRtree sindex = new STRtree();
			double x = 0;
			double y = 0;

			for (int i = 0; i < pointlist.length; i++) {
				if (pointlist[i] != null) {
					int id = pointlist[i].getId();
					x = pointlist[i].getX();
					y = pointlist[i].getY();
					// insert the point to sindex
					Envelope itemEnv = new Envelope(x, x, y, y);
					sindex.insert(itemEnv, id);
				}
			}

			// build the sindex
			sindex.build();

			// sample point selection with different methods
			ArrayList<Point> sample_points = new ArrayList<Point>();
			ArrayList<Point> selected_sample_points = new ArrayList<Point>();

			switch (sampling) {
			case ClusterBased: {
				System.out.println("Cluster based sampling");
				Point[] pointlist2 = new Point[checkedpoints.size()];
				for (int i = 0; i < checkedpoints.size(); i++) {
					pointlist2[i] = checkedpoints.get(i);
				}
				sample_points = Sampler.SSNclusterSampling(pointlist2, thres,
						nearestk);

				// Removing element i shifts the rest down one place, so i is stepped back to test
				// the element that moved into slot i. For example, in [a, b, c] with b outside, b
				// is removed, c moves to index 1, i goes back to 0 and the loop increment returns
				// it to 1 to test c.
				for (int i = 0; i < sample_points.size(); i++) {
					Point2D.Double p = new Point2D.Double(
							sample_points.get(i).getX(), sample_points.get(i)
									.getY());
					if (!shapes[0].contains(p)) {
						sample_points.remove(i);
						i = i - 1;
					}
				}

				System.out
						.println("++++++++++++++++++++++++++++++++++++++++");

				System.out.println("size2:" + sample_points.size());
				break;
			}
			case DensityBased:
				System.out.println("Density based sampling....not finished yet");
				break;
			default:
				break;
			// Raster seeds come from the spatial index and are then filtered by
			// samplepointSelection with the point density bandwidth and threshold before the same
			// outside-boundary removal as the cluster branch.
			case RasterBased: {
				System.out.println("Raster based sampling");
				Point[] pointlist2 = new Point[checkedpoints.size()];
				for (int i = 0; i < checkedpoints.size(); i++) {
					pointlist2[i] = checkedpoints.get(i);
				}

				// raster based seeds
				sample_points = Sampler.rasterSampling(sindex, sample_num);
				sample_points = Sampler.samplepointSelection(sindex,
						sample_points, point_density_bandwidth,
						point_density_threshold, pointlist);

				System.out.println("size:" + selected_sample_points.size());

				for (int i = 0; i < sample_points.size(); i++) {
					Point2D.Double p = new Point2D.Double(
							sample_points.get(i).getX(), sample_points.get(i)
									.getY());
					if (!shapes[0].contains(p)) {
						sample_points.remove(i);
						i = i - 1;
					}
				}

				System.out
						.println("++++++++++++++++++++++++++++++++++++++++");

				System.out.println("size:" + sample_points.size());
				break;
			}

			}

		
			// One row per sample point with 29 columns: id, pop, x, y in columns 0 to 3, then the
			// window results for hours 0 to 24 in columns 4 to 28, matching the 29 field names
			// written later.
			Object[][] location_data = new Object[sample_points.size()][29];
			
			int start_num=0;
			int end_num=0;
			// Only the first four columns are filled here, and start_num and end_num are not used
			// in this loop.
			for (int i = 0; i < sample_points.size(); i++) {
				start_num=0;
				end_num=0;
				double xx = sample_points.get(i).getX();
				double yy = sample_points.get(i).getY();
				double pop = sample_points.get(i).weight;
				location_data[i][0]=i;
				location_data[i][1]=pop;
				location_data[i][2]=xx;
				location_data[i][3]=yy;
				
			}
			// hour 0: 22:00 - 02:00
			Date start_date=dates.get(22);
			Date end_date=dates.get(2);
			Date midnight=dates.get(24);
			ArrayList<Point> checkedpoints_time = new ArrayList<Point>();
			for (int i = 0; i < checkedpoints.size(); i++) {
				// A window that crosses midnight is split into two ranges, one ending at midnight
				// and one from 00:00 of the day to the end. A window holds its start time, not its
				// end time.
				if (checkedpoints.get(i).getDate() != null && ((checkedpoints.get(i).getDate().before(midnight)&&!checkedpoints.get(i)
						.getDate().before(start_date))||checkedpoints.get(i)
								.getDate().before(end_date))) {
					checkedpoints_time.add(checkedpoints.get(i));
				}
			}
			System.out.print(start_date);
			System.out.print("_"+end_date+":");
			System.out.println(checkedpoints_time.size());
			
			// The neighbour index is built from the points of this window only, so it must be
			// rebuilt each time the window changes before any sample point is searched.
			Map<Point,ArrayList<Point>> multimap=Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints_time);
			for (int i = 0; i < sample_points.size(); i++) {
				start_num=0;
				end_num=0;
				double xx = sample_points.get(i).getX();
				double yy = sample_points.get(i).getY();
		         // Returns up to k neighbours (500 here) among the window's points, using the
		         // index just built.
		         ArrayList<Point> nearestpoints = Voronoi_kNearestNeighbor.SearchNearestNeighbor(xx,yy,checkedpoints_time, k,multimap);
				
				
				for(int j=0;j<nearestpoints.size();j++){
					int idd=nearestpoints.get(j).getId();
					int weight=nearestpoints.get(j).getWeight();
				
					// Ids keep the parity given at load time, where even ids were origins and odd
					// ids destinations. For example, origins weighing 120 and destinations
					// weighing 80 among the neighbours give 40, and a negative value means
					// destinations outweigh origins.
					if(idd%2==0)
						start_num+=weight;
					if(idd%2==1)
						end_num+=weight;
				}
				location_data[i][4]=start_num-end_num;
			}
			// hour 1: 23:00 - 03:00
			start_date=dates.get(23);
			end_date=dates.get(3);
			checkedpoints_time = new ArrayList<Point>();
			for (int i = 0; i < checkedpoints.size(); i++) {
				// Same split form as hour 0, so 23:30 passes the first range, 02:59 passes the
				// second, and 03:00 fails both.
				if (checkedpoints.get(i).getDate() != null && ((checkedpoints.get(i).getDate().before(midnight)&&!checkedpoints.get(i)
						.getDate().before(start_date))||checkedpoints.get(i)
								.getDate().before(end_date))) {
					checkedpoints_time.add(checkedpoints.get(i));
				}
			}
			System.out.print(start_date);
			System.out.print("_"+end_date+":");
			System.out.println(checkedpoints_time.size());
			
			 // Rebuilt because checkedpoints_time now holds the points of the 23:00 to 03:00
			 // window.
			 multimap=Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints_time);
			for (int i = 0; i < sample_points.size(); i++) {
				start_num=0;
				end_num=0;
				double xx = sample_points.get(i).getX();
				double yy = sample_points.get(i).getY();
		         ArrayList<Point> nearestpoints = Voronoi_kNearestNeighbor.SearchNearestNeighbor(xx,yy,checkedpoints_time, k,multimap);
				
				
				for(int j=0;j<nearestpoints.size();j++){
					int idd=nearestpoints.get(j).getId();
					int weight=nearestpoints.get(j).getWeight();
				
					if(idd%2==0)
						start_num+=weight;
					if(idd%2==1)
						end_num+=weight;
				}
				// Hour 1 goes to column 5, straight after hour 0 in column 4.
				location_data[i][5]=start_num-end_num;
			}
			
			// hours 2-22: two hours either side of each hour
			for(int m=2;m<23;m++){
				
				start_date=dates.get(m-2);
				// m+2 is at most 24, the rolled-over midnight, so for m = 22 the window runs from
				// 20:00 up to the end of the day.
				end_date=dates.get(m+2);
				checkedpoints_time = new ArrayList<Point>();
				for (int i = 0; i < checkedpoints.size(); i++) {
					// No midnight split is needed here, so the test is simply start inclusive and
					// end exclusive.
					if (checkedpoints.get(i).getDate() != null && (checkedpoints.get(i).getDate().before(end_date)&&!checkedpoints.get(i)
							.getDate().before(start_date))) {
						checkedpoints_time.add(checkedpoints.get(i));
					}
				}
				System.out.print(start_date);
				System.out.print("_"+end_date+":");
				System.out.println(checkedpoints_time.size());
				
				multimap=Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints_time);
				for (int i = 0; i < sample_points.size(); i++) {
					start_num=0;
					end_num=0;
					double xx = sample_points.get(i).getX();
					double yy = sample_points.get(i).getY();
			         ArrayList<Point> nearestpoints = Voronoi_kNearestNeighbor.SearchNearestNeighbor(xx,yy,checkedpoints_time, k,multimap);
					
					
					for(int j=0;j<nearestpoints.size();j++){
						int idd=nearestpoints.get(j).getId();
						int weight=nearestpoints.get(j).getWeight();
					
						if(idd%2==0)
							start_num+=weight;
						if(idd%2==1)
							end_num+=weight;
					}
					// Column m+4 places hour m after the four leading columns, so hours 2 to 22
					// fill columns 6 to 26.
					location_data[i][m+4]=start_num-end_num;
				
				}
			}
			
			
			// hour 23: 21:00 - 01:00
			 start_date=dates.get(21);
			 end_date=dates.get(1);
			checkedpoints_time = new ArrayList<Point>();
			for (int i = 0; i < checkedpoints.size(); i++) {
				if (checkedpoints.get(i).getDate() != null && ((checkedpoints.get(i).getDate().before(midnight)&&!checkedpoints.get(i)
						.getDate().before(start_date))||checkedpoints.get(i)
								.getDate().before(end_date))) {
					checkedpoints_time.add(checkedpoints.get(i));
				}
			}
			System.out.print(start_date);
			System.out.print("_"+end_date+":");
			System.out.println(checkedpoints_time.size());
			
			 multimap=Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints_time);
			for (int i = 0; i < sample_points.size(); i++) {
				start_num=0;
				end_num=0;
				double xx = sample_points.get(i).getX();
				double yy = sample_points.get(i).getY();
		         ArrayList<Point> nearestpoints = Voronoi_kNearestNeighbor.SearchNearestNeighbor(xx,yy,checkedpoints_time, k,multimap);
				
				
				for(int j=0;j<nearestpoints.size();j++){
					int idd=nearestpoints.get(j).getId();
					int weight=nearestpoints.get(j).getWeight();
				
					if(idd%2==0)
						start_num+=weight;
					if(idd%2==1)
						end_num+=weight;
				}
				// Hour 23 is written to column 27.
				location_data[i][27]=start_num-end_num;
			}
			
			// hour 24: 22:00 - 02:00
			 start_date=dates.get(22);
			 end_date=dates.get(2);
			checkedpoints_time = new ArrayList<Point>();
			for (int i = 0; i < checkedpoints.size(); i++) {
				if (checkedpoints.get(i).getDate() != null && ((checkedpoints.get(i).getDate().before(midnight)&&!checkedpoints.get(i)
						.getDate().before(start_date))||checkedpoints.get(i)
								.getDate().before(end_date))) {
					checkedpoints_time.add(checkedpoints.get(i));
				}
			}
			System.out.print(start_date);
			System.out.print("_"+end_date+":");
			System.out.println(checkedpoints_time.size());
			
			 multimap=Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints_time);
			for (int i = 0; i < sample_points.size(); i++) {
				start_num=0;
				end_num=0;
				double xx = sample_points.get(i).getX();
				double yy = sample_points.get(i).getY();
		         ArrayList<Point> nearestpoints = Voronoi_kNearestNeighbor.SearchNearestNeighbor(xx,yy,checkedpoints_time, k,multimap);
				
				
				for(int j=0;j<nearestpoints.size();j++){
					int idd=nearestpoints.get(j).getId();
					int weight=nearestpoints.get(j).getWeight();
				
					if(idd%2==0)
						start_num+=weight;
					if(idd%2==1)
						end_num+=weight;
				}
				location_data[i][28]=start_num-end_num;
			}
			
			String flow_value_file2 = "C:\\_papers\\location_measure\\sample_points_measure_normal_scale_test.csv";
			// The order of these 29 names must follow the column layout of location_data, because
			// the same array also names the shapefile attribute fields.
			String[] fieldNames2 = { "id", "pop","x", "y", "rate0",
					"rate_1", "rate_2","rate_3","rate_4","rate_5","rate_6","rate_7","rate_8","rate_9","rate_10",
					"rate_11","rate12","rate_13","rate_14","rate_15","rate_16",
					"rate_17","rate_18","rate_19","rate_20","rate_21",
					"rate_22","rate_23","rate_24" };
			ReadCSVFile.writeToCSV(fieldNames2, null, location_data,
					flow_value_file2);
			System.out.println("points file saved. " + flow_value_file2);

			
			//save as shape
			ThiessenFactory tf = new ThiessenFactory();
			// The polygons are built and then clipped in place on the sample points, so the shape
			// geometry read from the boundary file must be available before the cut.
			tf.getThiessenPolygon_Polygon(sample_points);
			tf.cutThiesssenPolygon(sample_points, shape);
			Polygon[] areas = new Polygon[sample_points.size()];
			String[] fileNames = new String[1];
			fileNames[0] = "clusterid";
			for (int i = 0; i < sample_points.size(); i++) {

				// areas keeps the order of sample_points, so polygon i lines up with row i of
				// location_data in the attribute file.
				areas[i] = (Polygon) sample_points.get(i).getPolgon();
			}
			
	
			String shape_file = "C:\\_papers\\location_measure\\sample_points_shape_500";

			// Geometries and attribute data are written in two separate calls to the same base
			// path, and they match by position, not by any key.
			ShapefileDataReader.writeGeoms(areas, shape_file, ShapeType.POLYGON);
			ShapefileDataReader.writeDbfData(fieldNames2, location_data,
					shape_file);
			// fileNames is filled above but not passed to either write call, so the attribute
			// fields take their names from fieldNames2.
			System.out.println("clusteroutline file done " + shape_file);
		}

}
