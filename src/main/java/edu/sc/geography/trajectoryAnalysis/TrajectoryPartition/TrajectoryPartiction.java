/*
 * Reads point records from a CSV, groups them into trajectories by trajectory id, keeps one point
 * per duplicate location, builds Thiessen polygons clipped to a boundary shape, and clusters the
 * points with SNN clustering into regions saved as a polygon shapefile and a cluster-id CSV. The
 * static flow helpers take those clusters and trajectories, fill an n-by-n matrix over the
 * clusters and pack its positive cells into (from, to, flow) rows. Each one maps a point with
 * cluster id -1 through the duplicate map to another point's cluster, so clustering must have set
 * cluster ids first. writePointStatic instead reads region assignments per cluster from a separate
 * CSV.
 */
package edu.sc.geography.trajectoryAnalysis.TrajectoryPartition;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointCluster;
import edu.sc.geography.trajectoryAnalysis.ThiessenFactory;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SNNCluster;

import java.awt.Shape;
import java.awt.geom.Area;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.shp.ShapeType;

public class TrajectoryPartiction {
	/**
	 * Runs the pipeline with fixed paths and parameters; from here only the cluster outline
	 * shapefile and the cluster CSV are written.
	 */
	public static void main(String[] args) {
		String folder = "c:\\_WORK";
		ShapeFile shp = null;

		String path = folder + "\\guolab\\data\\Animal\\";

		String shapeName = "sbound";

		String boundaryshape = path + shapeName + ".shp";

		// If the boundary cannot be opened, only a dialog is shown and the run goes on;
		// createPolygons below reads the same path on its own.
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}

		// Only shapes[0] is used later, as the outline that clips the Thiessen polygons.
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);

		String ptsName = "June95_trajID_reorder";
		String prefix = ".csv";
		String strPtsFilePath = path + ptsName + prefix;

		File ptsFile = new File(strPtsFilePath);
		// rowCount gives the number of data rows, and one Point is made per row.
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;

		Point[] pointlist = new Point[rows];
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");

		// Seeds the running maximum trajectory id with the first row's id; the loop raises it so
		// the trajectory list can later be indexed by id.
		int testtid = Integer.valueOf(csvReader.values[0][1]);

		// Column layout read here: 0 point id, 1 trajectory id, 2 and 3 x and y, 4 month, 5 day, 6
		// year, 8 time of day with colons; column 7 is not read.
		for (int i = 0; i < csvReader.rowCount; i++) {
			String str_date = String.valueOf(csvReader.values[i][8]);

			Date date = null;
			try {
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			}
			int pid = Integer.valueOf(csvReader.values[i][0]);
			int tid = Integer.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][2]);
			double oY = Double.valueOf(csvReader.values[i][3]);
			int month = Integer.valueOf(csvReader.values[i][4]);
			int day = Integer.valueOf(csvReader.values[i][5]);
			int year = Integer.valueOf(csvReader.values[i][6]);

			// Hour and minute are cut out around the first two colons and seconds are dropped; for
			// "14:05:33" first is 2 and second is 5, giving hour 14 and minute 5.
			String temp = csvReader.values[i][8];
			int first = temp.indexOf(":");
			int second = temp.indexOf(":", first + 1);

			int hour = Integer.valueOf(temp.substring(0, first));
			int minute = Integer.valueOf(temp.substring(first + 1, second));

			// A cleared GMT calendar keeps seconds and milliseconds at zero and has no
			// daylight-saving shifts, so differences between two points are whole minutes.
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calendar.clear();
			// Calendar months count from zero, so month 6 in the file is stored as 5.
			calendar.set(year, month - 1, day, hour, minute, 0);

			int y = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);

			int hh = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);

			// Each point carries its trajectory id and timestamp; the time-window flow writer
			// later reads this calendar for time differences.
			pointlist[i] = new Point(pid, oX, oY, tid, calendar);
			if (tid > testtid) {
				testtid = tid;
			}
		}

		// One trajectory per id from 0 to the largest id, so list position equals trajectory id;
		// ids with no rows keep an empty point list, and a negative id would make the get below
		// fail.
		ArrayList<Trajectory> tralist = new ArrayList<Trajectory>();
		for (int i = 0; i <= testtid; i++) {
			ArrayList<Point> points = new ArrayList<Point>();
			Trajectory t = new Trajectory(i, points);
			tralist.add(t);
		}

		// Points are appended in file row order, so the consecutive-move flow writers treat the
		// file order as travel order within each trajectory.
		for (int i = 0; i < pointlist.length; i++) {
			Point p = pointlist[i];
			int trid = p.getTraid();
			tralist.get(trid).getPointlist().add(p);
		}

		// Dropping the reader reference lets its parsed values be garbage collected before the
		// geometry steps.
		csvReader = null;

		if (pointlist == null) {
			System.out.println("data load failed");
		}

		System.out.println("check duplicate points");
		int num = pointlist.length;
		// Only the points returned by duplicateCheck go on to the Thiessen and clustering steps.
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(pointlist);
		System.out.println(checkedpoints.size());
		// shift each x slightly so that no two points coincide
		 for (int i = 0; i < checkedpoints.size(); i++) {
		 // The offset grows with position: point 0 is unchanged and point 250 moves by 0.0025, so
		 // each shift is small but distinct.
		 double set = checkedpoints.get(i).getX() + i / 100000.0;
		 checkedpoints.get(i).setX(set);
		 }

		// The polygons must be built before cutThiesssenPolygon clips them to the boundary area;
		// both calls work on the same point list.
		ThiessenFactory tf = new ThiessenFactory();
		tf.getThiessenPolygon(checkedpoints);

		Area outline = new Area(shapes[0]);
		tf.cutThiesssenPolygon(checkedpoints, outline);

		// clustering and output
		int nearestk = 49;
		// nearestk and thres go to SNNClustering; the output names record nearestk + 1, so these
		// settings appear as 50 and 30.
		int thres = 30;
		SNNCluster sc = new SNNCluster();
		ArrayList<PointCluster> pointclusters = sc.SNNClustering(checkedpoints, nearestk, thres);
		System.out.println(pointclusters.size());
		if (pointclusters == null) {
			System.out.println("clustering failed");
		}
		// Prints one "clusterid,pointid" line per clustered point, using the cluster id stored on
		// each point.
		for (int i = 0; i < pointclusters.size(); i++) {
			for (int j = 0; j < pointclusters.get(i).getDatas().size(); j++) {

				System.out.print(pointclusters.get(i).getDatas().get(j).getClusterid() + ",");
				System.out.println(pointclusters.get(i).getDatas().get(j).getId() + " ");
			}
		}

		// Names encode data name and parameters, e.g. regionflow_June95_trajID_reorder_50_30.csv.
		String flowfilename = path + "regionflow_" + ptsName + "_" + (nearestk + 1) + "_" + thres + ".csv";

		String clusterfilename = path + "clusters_" + ptsName + "_" + (nearestk + 1) + "_" + thres;
		String clustercsvfilename = path + "clusters_" + ptsName + "_" + (nearestk + 1) + "_" + thres + ".csv";
		String pointclusterfilename = path + "points_region_" + ptsName + "_" + (nearestk + 1) + "_" + thres + ".csv";

		// Both writers use position in pointclusters for rows, so shapefile records and CSV rows
		// line up one-to-one.
		TrajectoryPartiction.writeClusteroutline(pointclusters, clusterfilename);
		TrajectoryPartiction.writeClusterCSV(pointclusters, clustercsvfilename);

	}

	/**
	 * Write the shape file for the clustered data.
	 * 
	 * @param filename
	 *            the name of the data to be saved.
	 */

	static void writeClusteroutline(ArrayList<PointCluster> pointclusters, String filename) {
		// One area per cluster, the union of its members' clipped Thiessen areas; Area.add changes
		// the area it is called on, so areas[i] grows from the first member's area. A cluster with
		// no members leaves a null entry.
		Area[] areas = new Area[pointclusters.size()];

		for (int i = 0; i < pointclusters.size(); i++) {
			for (int j = 0; j < pointclusters.get(i).getDatas().size(); j++) {
				if (j == 0) {

					areas[i] = pointclusters.get(i).getDatas().get(j).getArea();
				} else {
					areas[i].add(pointclusters.get(i).getDatas().get(j).getArea());
				}
			}
		}

		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";

		// One attribute column, clusterid; record i describes areas[i], so both arrays must keep
		// the same order.
		Object[][] records = new Object[pointclusters.size()][1];

		for (int i = 0; i < pointclusters.size(); i++) {
			records[i][0] = pointclusters.get(i).getClusterid();

		}

		// Geometry and attribute table are written under the same base name so they belong to one
		// shapefile.
		ShapefileDataReader.writeShapes(areas, filename, ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, filename);

		System.out.println("clusteroutline file done "+filename);

	}

	/**
	 * Counts, within each trajectory, every ordered pair of distinct points as a flow from the
	 * first point's cluster to the second's, regardless of time order. Clusters A, B, A give 6
	 * pairs: A to A 2, A to B 2, B to A 2. The rows are packed, but only the file name is printed.
	 */
	static void writeClusterFlowFile(ArrayList<PointCluster> pointclusters, HashMap<Point, Point> duplicate,
			ArrayList<Trajectory> tralist, String flowfilename) {

		int[][] flowmatrix = new int[pointclusters.size()][pointclusters.size()];

		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				flowmatrix[i][j] = 0;

			}
		}

		for (int i = 0; i < tralist.size(); i++) {
			ArrayList<Point> points = tralist.get(i).getPointlist();
			for (int j = 0; j < points.size(); j++) {
				// A cluster id of -1 marks a point set aside as a duplicate; its cluster comes
				// from the point it maps to in duplicate, which must carry a cluster id other than
				// -1.
				int startcluster = points.get(j).getClusterid();
				while (startcluster == -1) {
					startcluster = duplicate.get(points.get(j)).getClusterid();
				}

				for (int k = 0; k < points.size(); k++) {
					if (j != k) {
						int endcluster = points.get(k).getClusterid();

						while (endcluster == -1) {
							endcluster = duplicate.get(points.get(k)).getClusterid();

						}
						// Cluster ids index the matrix directly, so they must run from 0 to
						// pointclusters.size() - 1.
						flowmatrix[startcluster][endcluster]++;
					}
				}
			}
		}

		// Counts are never negative, so the != 0 test here and the > 0 test below pick the same
		// cells and index ends equal to count.
		int count = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] != 0) {
					count++;
				}
			}
		}

		// Each row is from-cluster, to-cluster, flow, in row-major order of the matrix.
		int[][] flowset = new int[count][3];
		int index = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] > 0) {
					flowset[index][0] = i;
					flowset[index][1] = j;
					flowset[index][2] = flowmatrix[i][j];
					index++;
				}

			}
		}

		System.out.println(flowfilename + "flow file done");
	}

	/**
	 * Counts only moves between consecutive points in list order, so a trajectory of n points adds
	 * n - 1 flows; clusters A, B, B give A to B 1 and B to B 1. Empty and one-point trajectories
	 * add nothing because the loop bound is size - 1.
	 */
	static void writeClusterFlowFileWithFirstOrder(ArrayList<PointCluster> pointclusters,
			HashMap<Point, Point> duplicate, ArrayList<Trajectory> tralist, String flowfilename) {

		double[][] flowmatrix = new double[pointclusters.size()][pointclusters.size()];

		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				flowmatrix[i][j] = 0;

			}
		}

		for (int i = 0; i < tralist.size(); i++) {
			ArrayList<Point> points = tralist.get(i).getPointlist();
			int size = points.size();
			if (size != 0) {
				Point sp = tralist.get(i).getPointlist().get(0);
				Point p = tralist.get(i).getPointlist().get(size - 1);
			}

			for (int j = 0; j < points.size() - 1; j++) {
				int startcluster = points.get(j).getClusterid();
				while (startcluster == -1) {
					startcluster = duplicate.get(points.get(j)).getClusterid();
				}

				int endcluster = points.get(j + 1).getClusterid();

				while (endcluster == -1) {
					endcluster = duplicate.get(points.get(j + 1)).getClusterid();

				}

				flowmatrix[startcluster][endcluster] += 1;

			}
		}

		int count = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] != 0) {
					count++;
				}
			}
		}

		double[][] flowset = new double[count][3];
		int index = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] > 0) {
					flowset[index][0] = i;
					flowset[index][1] = j;
					flowset[index][2] = flowmatrix[i][j];
					index++;
				}

			}
		}

		// Writes the packed rows with header id1, id2, flow; flows are whole counts stored as
		// doubles.
		ReadCSVFile.writeToCSV(new String[] { "id1", "id2", "flow" }, null, flowset, flowfilename);
		System.out.println(flowfilename + "flow file done");

	}
	/**
	 * Counts every ordered pair of distinct points in a trajectory, as writeClusterFlowFile does,
	 * but only pairs at most 120 whole hours apart, each adding 1. Both directions of a pair are
	 * counted since j and k both run over all points.
	 */
	static void writeClusterFlowFileWithTimeWindow(ArrayList<PointCluster> pointclusters,
			HashMap<Point, Point> duplicate, ArrayList<Trajectory> tralist, String flowfilename) {

		double[][] flowmatrix = new double[pointclusters.size()][pointclusters.size()];

		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				flowmatrix[i][j] = 0;

			}
		}

		for (int i = 0; i < tralist.size(); i++) {
			ArrayList<Point> points = tralist.get(i).getPointlist();
			int size = points.size();
			long duration = 0;
			if (size != 0) {
				Point sp = tralist.get(i).getPointlist().get(0);
				Point ep = tralist.get(i).getPointlist().get(size - 1);
				long sd = sp.getCalendar().getTimeInMillis();
				long ed = ep.getCalendar().getTimeInMillis();
				duration = ed - sd;
			}

			for (int j = 0; j < points.size(); j++) {
				long start=points.get(j).getCalendar().getTimeInMillis();

				int startcluster = points.get(j).getClusterid();
				while (startcluster == -1) {
					startcluster = duplicate.get(points.get(j)).getClusterid();
				}

				for (int k = 0; k < points.size(); k++) {
					if (j != k) {
						
						long end=points.get(k).getCalendar().getTimeInMillis();
						
						long diff=end-start;
						
						// time difference in whole hours
						diff=Math.abs(diff/(3600*1000));
						double wei=0.0;
						double thre=120;
						double alpha=0.5;
						// The limit is inclusive: a difference of exactly 120 hours is still
						// counted.
						if(diff>thre)
						{
							// This skips a k outside the window; later k are still looked
							// at, so ones within 120 hours are counted.
							continue;
						}
						
						wei = 1;

						int endcluster = points.get(k).getClusterid();

						while (endcluster == -1) {
							endcluster = duplicate.get(points.get(k)).getClusterid();

						}

						flowmatrix[startcluster][endcluster] += wei;
						
					}
				}

			}
		}

		int count = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] != 0) {
					count++;
				}
			}
		}

		double[][] flowset = new double[count][3];
		int index = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] > 0) {
					flowset[index][0] = i;
					flowset[index][1] = j;
					flowset[index][2] = flowmatrix[i][j];
					index++;
				}

			}
		}

		ReadCSVFile.writeToCSV(new String[] { "id1", "id2", "flow" }, null, flowset, flowfilename);
		System.out.println(flowfilename + "flow file done");

	}
	
	
	/**
	 * Time differences come from getDate(), but every ordered pair of distinct points adds weight
	 * 1, so the matrix holds the same counts as writeClusterFlowFile, as doubles; the rows are
	 * packed and only the file name is printed.
	 */
	static void writeClusterFlowFileWithTimeWeight(ArrayList<PointCluster> pointclusters,
			HashMap<Point, Point> duplicate,  ArrayList<Trajectory> tralist, String flowfilename) {

		double[][] flowmatrix = new double[pointclusters.size()][pointclusters.size()];

		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				flowmatrix[i][j] = 0;

			}
		}

		for (int i = 0; i < tralist.size(); i++) {
			ArrayList<Point> points = tralist.get(i).getPointlist();
			int size = points.size();
			

			long duration = 0;

			for (int j = 0; j < points.size(); j++) {
				Date start=points.get(j).getDate();

				int startcluster = points.get(j).getClusterid();
				while (startcluster == -1) {
					startcluster = duplicate.get(points.get(j)).getClusterid();
				}

				for (int k = 0; k < points.size(); k++) {
					if (j != k) {
						
						Date end=points.get(k).getDate();
						
						long diff=end.getTime()-start.getTime();
						
						double wei=0.0;
						double thre=120;
						double alpha=0.5;
						
						
						wei = 1;
						
						int endcluster = points.get(k).getClusterid();

						while (endcluster == -1) {
							endcluster = duplicate.get(points.get(k)).getClusterid();

						}

						flowmatrix[startcluster][endcluster] += wei;
						
					}
				}

			}
		}

		int count = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] != 0) {
					count++;
				}
			}
		}

		double[][] flowset = new double[count][3];
		int index = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] > 0) {
					flowset[index][0] = i;
					flowset[index][1] = j;
					flowset[index][2] = flowmatrix[i][j];
					index++;
				}

			}
		}

		System.out.println(flowfilename + "flow file done");

	}

	/**
	 * Builds the same all-pairs counts as writeClusterFlowFileWithTimeWeight and writes them to
	 * flowfilename with header id1, id2, flow.
	 */
	static void writeClusterFlowFileWithOutTimeWeight(ArrayList<PointCluster> pointclusters,
			HashMap<Point, Point> duplicate,  ArrayList<Trajectory> tralist, String flowfilename) {

		double[][] flowmatrix = new double[pointclusters.size()][pointclusters.size()];

		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				flowmatrix[i][j] = 0;

			}
		}

		for (int i = 0; i < tralist.size(); i++) {
			ArrayList<Point> points = tralist.get(i).getPointlist();
			int size = points.size();
			

			long duration = 0;

			for (int j = 0; j < points.size(); j++) {
				Date start=points.get(j).getDate();

				int startcluster = points.get(j).getClusterid();
				while (startcluster == -1) {
					startcluster = duplicate.get(points.get(j)).getClusterid();
				}

				for (int k = 0; k < points.size(); k++) {
					if (j != k) {
						
						Date end=points.get(k).getDate();
						
						double wei=0.0;
						double thre=120;
						double alpha=0.5;
						
						
						wei = 1;
						
						int endcluster = points.get(k).getClusterid();

						while (endcluster == -1) {
							endcluster = duplicate.get(points.get(k)).getClusterid();

						}

						flowmatrix[startcluster][endcluster] += wei;
						
					}
				}

			}
		}

		int count = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] != 0) {
					count++;
				}
			}
		}

		double[][] flowset = new double[count][3];
		int index = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] > 0) {
					flowset[index][0] = i;
					flowset[index][1] = j;
					flowset[index][2] = flowmatrix[i][j];
					index++;
				}

			}
		}

		ReadCSVFile.writeToCSV(new String[] { "id1", "id2", "flow" }, null, flowset, flowfilename);
		System.out.println(flowfilename + "flow file done");

	}
	/**
	 * Counts consecutive moves like writeClusterFlowFileWithFirstOrder, in an int matrix; the
	 * packed rows are not written to the file.
	 */
	static void writeClusterFlowFile2(ArrayList<PointCluster> pointclusters, HashMap<Point, Point> duplicate,
			ArrayList<Trajectory> tralist, String flowfilename) {

		int[][] flowmatrix = new int[pointclusters.size()][pointclusters.size()];

		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				flowmatrix[i][j] = 0;

			}
		}

		for (int i = 0; i < tralist.size(); i++) {
			ArrayList<Point> points = tralist.get(i).getPointlist();

			for (int j = 0; j < points.size() - 1; j++) {
				int startcluster = points.get(j).getClusterid();
				// A single lookup: the mapped point must carry a real cluster id, as -1 cannot
				// index the matrix.
				if (startcluster == -1) {
					startcluster = duplicate.get(points.get(j)).getClusterid();
				}

				int endcluster = points.get(j + 1).getClusterid();

				if (endcluster == -1) {
					endcluster = duplicate.get(points.get(j + 1)).getClusterid();
				}
				flowmatrix[startcluster][endcluster]++;

			}

		}

		int count = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] != 0) {
					count++;
				}
			}
		}

		int[][] flowset = new int[count][3];
		int index = 0;
		for (int i = 0; i < flowmatrix.length; i++) {
			for (int j = 0; j < flowmatrix.length; j++) {
				if (flowmatrix[i][j] > 0) {
					flowset[index][0] = i;
					flowset[index][1] = j;
					flowset[index][2] = flowmatrix[i][j];
					index++;
				}

			}
		}

		System.out.println(flowfilename + "flow file done");
	}

	/**
	 * Write the cluster ids to a CSV file.
	 * 
	 * @param filename
	 *            the name of the data to be saved.
	 */

	static void writeClusterCSV(ArrayList<PointCluster> pointclusters, String filename) {

		// One row per cluster in list order, holding only its cluster id under header Clusterid.
		int[][] data = new int[pointclusters.size()][1];

		for (int i = 0; i < pointclusters.size(); i++) {
			data[i][0] = pointclusters.get(i).getClusterid();
		}

		ReadCSVFile.writeToCSV(new String[] { "Clusterid" }, null, data, filename);
		System.out.println("clustercsv file done " + filename);

	}

	/**
	 * For each region count k from 2 to 10, takes each cluster's region from column k of a region
	 * CSV, stamps it on the cluster's points, and records per trajectory the share of its points
	 * in each of the k regions. Each output row is the trajectory id followed by 54 shares.
	 */
	static void writePointStatic(ArrayList<PointCluster> pointclusters, ArrayList<Trajectory> tralist, String filename) {

		double[][] data = new double[tralist.size()][55];
		String regionfilePath="C:\\temp\\regionalization_Full-Order-ALK_ # of features_min_0_10reg_truck.csv";
		File regionFile = new File(regionfilePath);
		ReadCSVFile csvReader2 = new ReadCSVFile(regionFile, true);
		int regionrows = csvReader2.rowCount;
		// Rows are looked up by cluster id, so row i of the region file must belong to cluster i,
		// and column k must hold a region id from 0 to k-1.
		int[][] regionseparate=new int[regionrows][11];
		for (int i = 0; i < csvReader2.rowCount; i++) {
			regionseparate[i][0]=Integer.valueOf(csvReader2.values[i][0]);
			regionseparate[i][1]=Integer.valueOf(csvReader2.values[i][1]);
			regionseparate[i][2]=Integer.valueOf(csvReader2.values[i][2]);
			regionseparate[i][3]=Integer.valueOf(csvReader2.values[i][3]);
			regionseparate[i][4]=Integer.valueOf(csvReader2.values[i][4]);
			regionseparate[i][5]=Integer.valueOf(csvReader2.values[i][5]);
			regionseparate[i][6]=Integer.valueOf(csvReader2.values[i][6]);
			regionseparate[i][7]=Integer.valueOf(csvReader2.values[i][7]);
			regionseparate[i][8]=Integer.valueOf(csvReader2.values[i][8]);
			regionseparate[i][9]=Integer.valueOf(csvReader2.values[i][9]);
			regionseparate[i][10]=Integer.valueOf(csvReader2.values[i][10]);
		}

		// Each pass overwrites every point's region id, and the counting below reads region ids
		// from the trajectory points, so it must follow the stamping for the same k.
		for(int k=2; k<11; k++){
		
        for (int i = 0; i < pointclusters.size(); i++) {
			int id=pointclusters.get(i).getClusterid();
			int regionid=regionseparate[id][k];
			
			for(int j=0; j<pointclusters.get(i).getDatas().size(); j++){
				pointclusters.get(i).getDatas().get(j).setRegionid(regionid);
			}
		}
        
        for(int j=0; j<tralist.size(); j++){
        	int trid=tralist.get(j).getId();

        	data[j][0]=trid;
        	int pointnum=tralist.get(j).getPointlist().size();
			// Trajectories with no points keep zeros in every share column; otherwise the k shares
			// sum to 1.
			if (pointnum != 0) {
				// Sized k, so a region id of k or more in column k throws.
				int[] regionpoint = new int[k];
				Arrays.fill(regionpoint, 0);
				for (int i = 0; i < tralist.get(j).getPointlist().size(); i++) {
					int regionid=tralist.get(j).getPointlist().get(i).getRegionid();
					regionpoint[regionid]++;
				}
				for (int m = 1; m <= k; m++) {
					
					// columns for k regions follow the groups for 2..k-1 regions
					int index = (k*(k-1))/2 + m-1;
					data[j][index] = (double)regionpoint[m - 1] / pointnum;
				}
			}
        }
		}

		// Header names follow the same column order: trajid, then regionk_1 to regionk_k for k = 2
		// to 10.
		ReadCSVFile.writeToCSV(new String[] { "trajid", "region2_1", "region2_2", "region3_1", "region3_2", "region3_3",
				"region4_1", "region4_2", "region4_3", "region4_4", "region5_1", "region5_2", "region5_3", "region5_4",
				"region5_5", "region6_1", "region6_2", "region6_3", "region6_4", "region6_5", "region6_6",
				"region7_1", "region7_2", "region7_3", "region7_4", "region7_5", "region7_6", "region7_7", "region8_1",
				"region8_2", "region8_3", "region8_4", "region8_5", "region8_6", "region8_7", "region8_8", "region9_1",
				"region9_2", "region9_3", "region9_4", "region9_5", "region9_6", "region9_7", "region9_8", "region9_9",
				"region10_1", "region10_2", "region10_3", "region10_4", "region10_5", "region10_6", "region10_7",
				"region10_8", "region10_9", "region10_10" }, null, data, filename);
		System.out.println("clustercsv file done " + filename);

	}

}
