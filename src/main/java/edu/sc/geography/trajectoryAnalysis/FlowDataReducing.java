/*
 * Turns a day of taxi trip records into origin–destination point flows. It drops flows that fail a
 * boundary check and removes duplicate endpoints, builds polygons around the remaining points with
 * ThiessenFactory and clips them to the boundary, then groups the points with SNNCluster and
 * writes the cluster outlines as a polygon shapefile. The static writers share one convention: a
 * point's cluster id indexes rows and columns of arrays sized by the cluster list, and an id of -1
 * is resolved through a map from that point to a point whose cluster it takes. The other writers
 * turn the same clusters and flows into OD matrices, time-binned in/out tables, point listings and
 * kernel-smoothed flows, written as CSV or shapefile plus DBF.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.migrationAnalysis.AlphaShape;
import edu.sc.geography.trajectoryAnalysis.flowDensity.STR_nearestNeighbor;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.geotools.data.shapefile.shp.ShapeType;

public class FlowDataReducing {
	public static void main(String[] args) {
		ShapeFile shp = null;
		String boundaryshape = "C:\\Users\\user1\\workspace\\lab\\data\\NYC_Taxi\\nyc_boundary\\NYC_boundary_merged_coordinate.shp";
		// Reads the boundary polygons; only shapes[0] is used later, as the outline that clips the
		// polygons built around the points.
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		// 原始数据转换为流数据
		String strPtsFilePath = "C:\\Users\\user1\\workspace\\lab\\data\\NYC_Taxi\\nyc_taxi_20100101.csv";
		File ptsFile = new File(strPtsFilePath);
		
		// Each CSV row becomes one flow, so the row count sizes both arrays below: one flow and
		// two points per row.
		ReadCSVFile mc = new ReadCSVFile(ptsFile, true);
		int rows = mc.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];
		Point[] pointlist = new Point[rows*2];
		DateFormat formatter     =   new   SimpleDateFormat("hh:mm:ss");
		// Columns 8 and 9 become the start point and columns 6 and 7 the end point, whatever the
		// header says. Row i yields point ids 2*i and 2*i+1, so in pointlist a point's id equals
		// its array index; writeSmoothedFlowFile indexes by id and relies on this.
		for(int i= 0;i<mc.rowCount;i++){
			double dX = Double.valueOf(mc.values[i][6]);
			double dY = Double.valueOf(mc.values[i][7]);
			double oX = Double.valueOf(mc.values[i][8]);
			double oY = Double.valueOf(mc.values[i][9]);
			pointlist[2*i] = new Point(2*i,oX,oY);
			pointlist[2*i+1] = new Point(2*i+1,dX,dY);
			flowlist[i] = new PointFlow(i,pointlist[2*i],pointlist[2*i+1]);
		}
		// Drops the local reference to the parsed table once every row has been turned into
		// objects, so its memory can be reclaimed before the heavier steps.
		mc = null;		
		
		if(pointlist==null||flowlist==null)
			System.out.println("data load failed");
		//边界检查
		System.out.println("check outside points");
		// The flows the boundary check keeps are collected again into a flat endpoint array, start
		// then end. Its positions no longer match point ids once any flow is dropped: with 3 rows
		// and the middle flow dropped, it holds ids 0,1,4,5.
		ArrayList<PointFlow> checkedflow = DataCheck.CrossBorderCheck(flowlist, shapes);
		Point[] point_boundary = new Point[checkedflow.size()*2];
		for(int i = 0;i<checkedflow.size();i++){
			point_boundary[2*i] = checkedflow.get(i).getStartpoint();
			point_boundary[2*i+1] = checkedflow.get(i).getEndpoint();
		}
		System.out.println(checkedflow.size());
		//重复点检查
		System.out.println("check duplicate points");
		HashMap<Point,Point> duplicate = new HashMap<Point,Point>();
		// The duplicate check returns the points that go on to polygon building and clustering;
		// the points it leaves out are the ones the writers later resolve through a duplicate map
		// when their cluster id is -1.
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(point_boundary);
		System.out.println(checkedpoints.size());
		double[][] records = new double[checkedpoints.size()][2];
		for(int i = 0;i<checkedpoints.size();i++){
			records[i][0]=checkedpoints.get(i).getX();
			records[i][1]=checkedpoints.get(i).getY();
		}
		System.out.println(checkedpoints.size());
		//创建泰森多边形
		ThiessenFactory tf= new ThiessenFactory();	
		// The polygons must be built from checkedpoints before they are clipped, and both steps
		// must finish before clustering, which runs on the same point list.
		tf.getThiessenPolygon(checkedpoints);
		Area outline = new Area(shapes[0]);		
		tf.cutThiesssenPolygon(checkedpoints,outline);
		// nearestk is the neighbour count and thres the threshold handed to SNNClustering; both
		// also go into the output file names, so runs with other settings write to separate files.
		int nearestk = 99;
		int thres = 400;
		//snn聚类
		SNNCluster snn = new SNNCluster();		
		// The returned clusters are what every writer below takes as input; their ids index the
		// per-cluster arrays those writers build.
		ArrayList<PointCluster> pointclusters = snn.SNNClustering(checkedpoints,nearestk,thres);
		System.out.println(pointclusters.size());
		if(pointclusters==null)
			System.out.println("clustering failed");
		
		//输出聚类轮廓文件
		String clusterfile= "C:\\Users\\user2\\workspace\\lab\\data\\SZ_Taxi\\clusterfile\\flowfile_"+nearestk+"_"+thres+".csv";
		String clusterfilename= "C:\\Users\\user1\\workspace\\lab\\data\\NYC_Taxi\\clusters\\clusters_"+nearestk+"_"+thres;
		String clusterCsvName="C:\\Users\\user2\\workspace\\lab\\data\\SZ_Taxi\\clusterfile\\clusters_"+nearestk+"_"+thres+".csv";
		String clusterDateName="C:\\Users\\user2\\workspace\\lab\\data\\SZ_Taxi\\clusterfile\\clusterswithdate_"+nearestk+"_"+thres;
		String pointfilename= "C:\\Users\\user2\\workspace\\lab\\data\\SZ_Taxi\\clusterfile\\points_"+nearestk+"_"+thres+".csv";
		// Only the outline writer runs here; it unions each cluster's per-point areas into one
		// polygon per cluster.
		writeClusteroutline(pointclusters,clusterfilename);
	}
	/**
	 * Writes a sparse OD table of flow counts between clusters. It fills a dense n×n count matrix
	 * (n = cluster count), then makes a counting pass so the output array has exactly one row per
	 * non-zero pair, then a filling pass in the same row-major order. Cluster ids must lie in [0,
	 * n); a -1 id is not resolved here and would fail the array access. Example: flows 0→1, 0→1,
	 * 2→0 give rows [0,1,2] and [2,0,1].
	 */
	static void writeFlowFile(ArrayList<PointCluster> pointclusters,ArrayList<PointFlow> flowlist,String filename){
		int[][] flowmatrix = new int[pointclusters.size()][pointclusters.size()];
		for(int i = 0;i<flowmatrix.length;i++){
			for(int j = 0;j<flowmatrix.length;j++){
				flowmatrix[i][j]=0;
			}
		}
		// Each flow adds one to the cell of its start cluster (row) and end cluster (column), so
		// the matrix is directed: row = origin, column = destination.
		for(int i = 0;i<flowlist.size();i++){			
			int startcluster = flowlist.get(i).getStartpoint().getClusterid();
			int endcluster = flowlist.get(i).getEndpoint().getClusterid();
			flowmatrix[startcluster][endcluster]++;
		}
		int count = 0;
		for(int i = 0;i<flowmatrix.length;i++){
			for(int j = 0;j<flowmatrix.length;j++){
				// Counts are never negative, so this != 0 test and the > 0 test in the filling
				// pass select the same cells, and index ends equal to count.
				if(flowmatrix[i][j]!=0)
					count++;		
			}
		}
		int [][] flowset = new int[count][3];
		int index = 0;
		for(int i = 0;i<flowmatrix.length;i++){
			for(int j = 0;j<flowmatrix.length;j++){
				if(flowmatrix[i][j]>0){
					flowset[index][0]=i;
					flowset[index][1]=j;
					flowset[index][2]=flowmatrix[i][j];
					index++;
				}			
			}
		}
		String[] fileNames = {"id1","id2","flow"};
		ReadCSVFile.writeToCSV(fileNames,null,flowset,filename);
		System.out.println(filename+"flow file done");
	}
	/**
	 * Same OD table as writeFlowFile, but every pair row also splits its total across six
	 * four-hour windows, giving columns id1, id2, total and the six window counts. Endpoints whose
	 * cluster id is -1 take the cluster of the point they map to in duplicate; such a point
	 * missing from the map makes the lookup return null and the call throws.
	 */
	static void writeFlowFileByDate(ArrayList<PointCluster> pointclusters,
			ArrayList<PointFlow> flowlist,HashMap<Point,Point> duplicate,String filename) {
		// The pattern has no AM/PM field, and the flow dates are compared against these parsed
		// times, so a flow's date must come from the same kind of time-only parse for the
		// comparisons to be meaningful.
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		Date date = null;
		Date date1= null,date2= null,date3=null,date4=null,date5=null,date6=null;
		try {
			date1 = (Date)formatter.parse("01:00:00");
			date2 = (Date)formatter.parse("05:00:00");
			date3 = (Date)formatter.parse("09:00:00");
			date4 = (Date)formatter.parse("13:00:00");
			date5 = (Date)formatter.parse("17:00:00");
			date6 = (Date)formatter.parse("21:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// One n×n matrix per window, all indexed [start cluster][end cluster].
		int[][] flowmatrix1_5 = new int[pointclusters.size()][pointclusters.size()];
		int[][] flowmatrix5_9 = new int[pointclusters.size()][pointclusters.size()];
		int[][] flowmatrix9_13 = new int[pointclusters.size()][pointclusters.size()];
		int[][] flowmatrix13_17 = new int[pointclusters.size()][pointclusters.size()];
		int[][] flowmatrix17_21 = new int[pointclusters.size()][pointclusters.size()];
		int[][] flowmatrix21_1 = new int[pointclusters.size()][pointclusters.size()];
		for(int i = 0;i<flowmatrix1_5.length;i++){
			for(int j = 0;j<flowmatrix1_5.length;j++){
				flowmatrix1_5[i][j]=0;
			}
		}
		for(int i = 0;i<flowmatrix5_9.length;i++){
			for(int j = 0;j<flowmatrix5_9.length;j++){
				flowmatrix5_9[i][j]=0;
			}
		}
		for(int i = 0;i<flowmatrix9_13.length;i++){
			for(int j = 0;j<flowmatrix9_13.length;j++){
				flowmatrix9_13[i][j]=0;
			}
		}
		for(int i = 0;i<flowmatrix13_17.length;i++){
			for(int j = 0;j<flowmatrix13_17.length;j++){
				flowmatrix13_17[i][j]=0;
			}
		}
		for(int i = 0;i<flowmatrix17_21.length;i++){
			for(int j = 0;j<flowmatrix17_21.length;j++){
				flowmatrix17_21[i][j]=0;
			}
		}
		for(int i = 0;i<flowmatrix21_1.length;i++){
			for(int j = 0;j<flowmatrix21_1.length;j++){
				flowmatrix21_1[i][j]=0;
			}
		}
		
		for(int i = 0;i<flowlist.size();i++){			
			int startcluster = flowlist.get(i).getStartpoint().getClusterid();
			int endcluster = flowlist.get(i).getEndpoint().getClusterid();
			// Each flow's date must be non-null; it is compared against the window boundaries
			// below.
			date = flowlist.get(i).getDate();
			if(startcluster==-1)
				startcluster=duplicate.get(flowlist.get(i).getStartpoint()).getClusterid();
			if(endcluster==-1)
				endcluster=duplicate.get(flowlist.get(i).getEndpoint()).getClusterid();
			// Both comparisons are strict, so a time exactly on a boundary matches none of the
			// first five windows and falls through to the last one. For example 05:00:00 is not
			// before date2 and not after date2, so it is counted in flowmatrix21_1 together with
			// everything outside 01:00–21:00.
			if(date.after(date1)&date.before(date2)){
				flowmatrix1_5[startcluster][endcluster]++;
			}
			else if(date.after(date2)&date.before(date3)){
				flowmatrix5_9[startcluster][endcluster]++;
			}
			else if(date.after(date3)&date.before(date4)){
				flowmatrix9_13[startcluster][endcluster]++;
			}
			else if(date.after(date4)&date.before(date5)){
				flowmatrix13_17[startcluster][endcluster]++;
			}
			else if(date.after(date5)&date.before(date6)){
				flowmatrix17_21[startcluster][endcluster]++;
			}
			else{
				flowmatrix21_1[startcluster][endcluster]++;
			}
		}
		//write into csv file
		String filename1 = filename+".csv";
		int count = 0;
		int index = 0;
		// First pass counts pairs with any flow in any window so flowset is sized exactly; the
		// second pass fills it in the same order.
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<pointclusters.size();j++){
				if(flowmatrix1_5[i][j]+flowmatrix5_9[i][j]+flowmatrix9_13[i][j]+flowmatrix13_17[i][j]+flowmatrix17_21[i][j]+flowmatrix21_1[i][j]!=0)
					index++;		
			}
		}
		int [][] flowset = new int[index][9];
		index = 0;
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<pointclusters.size();j++){
				if(flowmatrix1_5[i][j]+flowmatrix5_9[i][j]+flowmatrix9_13[i][j]+flowmatrix13_17[i][j]+flowmatrix17_21[i][j]+flowmatrix21_1[i][j]!=0){
					flowset[index][0]=i;
					flowset[index][1]=j;
					// Column 2 is the sum over all six windows, i.e. the pair's total regardless
					// of time.
					flowset[index][2]=flowmatrix1_5[i][j]+flowmatrix5_9[i][j]+flowmatrix9_13[i][j]+flowmatrix13_17[i][j]+flowmatrix17_21[i][j]+flowmatrix21_1[i][j];
					flowset[index][3]=flowmatrix1_5[i][j];
					flowset[index][4]=flowmatrix5_9[i][j];
					flowset[index][5]=flowmatrix9_13[i][j];
					flowset[index][6]=flowmatrix13_17[i][j];
					flowset[index][7]=flowmatrix17_21[i][j];
					flowset[index][8]=flowmatrix21_1[i][j];
					index++;
				}			
			}
		}
		String[] fileNames = {"id1","id2","flow","flow1_5","flow5_9","flow9_13","flow13_17","flow17_21","flow21_1"};
		ReadCSVFile.writeToCSV(fileNames,null,flowset,filename1);
		System.out.println(filename1+"flow file done");
	}
	
	/**
	 * Lists every clustered point, one row per point, with its cluster id, point id, coordinates
	 * and weight. A counting pass over the clusters sizes the array so the filling pass, in the
	 * same cluster-then-point order, fills every row. Cluster members are held untyped and cast to
	 * Point, so any other object in a cluster's data list makes the cast throw.
	 */
	static void writeClusterFile(ArrayList<PointCluster> pointclusters,String clusterfilename){
		int couunt = 0;
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<pointclusters.get(i).getDatas().size();j++){
				couunt++;
			}
		}
		int index = 0;
		double[][] pointSet = new double[couunt][5];
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<pointclusters.get(i).getDatas().size();j++){
				pointSet[index][0]=pointclusters.get(i).getClusterid();
				pointSet[index][1]=((Point)pointclusters.get(i).getDatas().get(j)).getId();
				pointSet[index][2]=((Point)pointclusters.get(i).getDatas().get(j)).getX();
				pointSet[index][3]=((Point)pointclusters.get(i).getDatas().get(j)).getY();
				pointSet[index][4]=((Point)pointclusters.get(i).getDatas().get(j)).getWeight();
				index++;
			}
		}		
		String[] fileNames = {"Clusterid","Id","X","Y","weight"};
		ReadCSVFile.writeToCSV(fileNames,null,pointSet,clusterfilename);
		System.out.println("cluster file done");
	}
	/**
	 * Draws one polygon per cluster from the alpha shape of its members' coordinates and writes
	 * them with a DBF holding the cluster id. Shapes and records share the cluster list order, so
	 * shape i and record i describe the same cluster.
	 */
	static void writeClusterShapeFile(ArrayList<PointCluster> pointclusters,String clusterfilename){
		Shape[] shapes = new Shape[pointclusters.size()];
		AlphaShape alpha = new AlphaShape();
		for(int i= 0;i<pointclusters.size();i++){
			// Each row is x, y, point id: the shape generator receives the id in the third column
			// alongside the coordinates.
			double[][] points =new double[pointclusters.get(i).getDatas().size()][3];
			for(int j = 0;j<pointclusters.get(i).getDatas().size();j++){
				points[j][0]=((Point)pointclusters.get(i).getDatas().get(j)).getX();
				points[j][1]=((Point)pointclusters.get(i).getDatas().get(j)).getY();
				points[j][2]=((Point)pointclusters.get(i).getDatas().get(j)).getId();
			}			
			GeneralPath generalpath = alpha.AlphaShapeGenerator(points);
			shapes[i]=generalpath;
		}
		String[] fileNames = {"clusterid"};	
		Object[][] records = new Object[pointclusters.size()][1];
		for(int i = 0;i<pointclusters.size();i++){
			records[i][0]=pointclusters.get(i).getClusterid();
		}
		// The geometry file is written before the attribute table under the same base name, so the
		// two stay paired.
		ShapefileDataReader.writeShapes(shapes,clusterfilename,ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, clusterfilename);
	}
	
	/**
	 * Builds each cluster's outline as the union of the areas its member points carry, then writes
	 * them as polygons with a DBF column of cluster ids. The first member's area seeds the union
	 * and later members are added into that same Area object, so whatever object getArea returns
	 * for the first point receives the merged geometry. A cluster with no members leaves its entry
	 * null.
	 */
	public static void writeClusteroutline(ArrayList<PointCluster> pointclusters, String filename) {
		Area[] areas = new Area[pointclusters.size()];
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<pointclusters.get(i).getDatas().size();j++){
				if(j==0)
					areas[i]=((Point)pointclusters.get(i).getDatas().get(j)).getArea();
				else
					areas[i].add(((Point)pointclusters.get(i).getDatas().get(j)).getArea());
			}			
		}
		String[] fileNames = {"clusterid"};	
		Object[][] records = new Object[pointclusters.size()][1];
		for(int i = 0;i<pointclusters.size();i++){
			records[i][0]=pointclusters.get(i).getClusterid();
		}
		ShapefileDataReader.writeShapes(areas,filename,ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, filename);
		System.out.println("clusteroutline file done "+filename);
	}
	
	/**
	 * Writes each cluster's outline with hourly inflow and outflow counts and a three-hour net
	 * flow ratio, to a shapefile with DBF and to a CSV. Outlines are built as in
	 * writeClusteroutline. statics has one row per cluster id: columns 0–47 hold in/out pairs for
	 * 24 hour slots, columns 48–71 the 24 ratios. Row indices are cluster ids, so ids must lie in
	 * [0, cluster count).
	 */
	static void writeClusterwithflowdata2(
			ArrayList<PointCluster> pointclusters,
			ArrayList<PointFlow> checkedflow, HashMap<Point, Point> duplicate,
			String filename) {
		Area[] areas = new Area[pointclusters.size()];
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<pointclusters.get(i).getDatas().size();j++){
				if(j==0)
					areas[i]=((Point)pointclusters.get(i).getDatas().get(j)).getArea();
				else
					areas[i].add(((Point)pointclusters.get(i).getDatas().get(j)).getArea());
			}			
		}
		//24*2 flow, 24 ratio
		double[][] statics = new double[pointclusters.size()][12*2*3];
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<12*2*3;j++){
				statics[i][j] = 0;
			}	
		}
		PointFlow pf = null;
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		// Twenty-four boundaries, one per full hour; slot k runs strictly after date k and
		// strictly before date k+1.
		Date date1= null,date2= null,date3=null,date4=null,date5=null,date6=null,date7= null,date8= null,date9=null,date10=null,date11=null,date12=null,date13= null,date14= null,date15=null,date16=null,date17=null,date18=null,date19= null,date20= null,date21=null,date22=null,date23=null,date24=null;;
		try {
			date1 = (Date)formatter.parse("01:00:00");
			date2 = (Date)formatter.parse("02:00:00");
			date3 = (Date)formatter.parse("03:00:00");
			date4 = (Date)formatter.parse("04:00:00");
			date5 = (Date)formatter.parse("05:00:00");
			date6 = (Date)formatter.parse("06:00:00");
			date7 = (Date)formatter.parse("07:00:00");
			date8 = (Date)formatter.parse("08:00:00");
			date9 = (Date)formatter.parse("09:00:00");
			date10 = (Date)formatter.parse("10:00:00");
			date11 = (Date)formatter.parse("11:00:00");
			// This one boundary uses the 24-hour pattern: with the hh pattern and no AM/PM marker,
			// "12:00:00" would parse as midnight rather than noon.
			date12 = (Date)new SimpleDateFormat("HH:mm:ss").parse("12:00:00");
			date13 = (Date)formatter.parse("13:00:00");
			date14 = (Date)formatter.parse("14:00:00");
			date15 = (Date)formatter.parse("15:00:00");
			date16= (Date)formatter.parse("16:00:00");
			date17 = (Date)formatter.parse("17:00:00");
			date18 = (Date)formatter.parse("18:00:00");
			date19 = (Date)formatter.parse("19:00:00");
			date20= (Date)formatter.parse("20:00:00");
			date21 = (Date)formatter.parse("21:00:00");
			date22 = (Date)formatter.parse("22:00:00");
			date23 = (Date)formatter.parse("23:00:00");
			date24= (Date)formatter.parse("24:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < checkedflow.size(); i++) {
			// count flow number
			pf = checkedflow.get(i);
			int startcluster = pf.getStartpoint().getClusterid();
			int endcluster = pf.getEndpoint().getClusterid();
			// A -1 cluster id means the point was not clustered itself; it takes the cluster of
			// the point it maps to in duplicate, which must hold an entry for it or the lookup
			// returns null and the call throws.
			if (startcluster == -1)
				startcluster = duplicate.get(checkedflow.get(i)
						.getStartpoint()).getClusterid();
			if (endcluster == -1)
				endcluster = duplicate.get(checkedflow.get(i).getEndpoint())
						.getClusterid();
			Date date = pf.getDate();
			// Even columns count arrivals at the end cluster and odd columns departures from the
			// start cluster, two columns per hour slot: slot k uses columns 2k and 2k+1. Times
			// between 01:00 and 02:00 land in columns 0 and 1.
			if ((date.after(date1) &date.before(date2))) {
				statics[endcluster][0] += 1;
				statics[startcluster][1] += 1;
			}else if ((date.after(date2) &date.before(date3))) {
				statics[endcluster][2] += 1;
				statics[startcluster][3] += 1;
			} else if ((date.after(date3) &date.before(date4))) {
				statics[endcluster][4] += 1;
				statics[startcluster][5] += 1;
			} else if ((date.after(date4) &date.before(date5))) {
				statics[endcluster][6] += 1;
				statics[startcluster][7] += 1;
			} else if ((date.after(date5) &date.before(date6))) {
				statics[endcluster][8] += 1;
				statics[startcluster][9] += 1;
			} else if ((date.after(date6) &date.before(date7))) {
				statics[endcluster][10] += 1;
				statics[startcluster][11] += 1;
			} else if ((date.after(date7) &date.before(date8))) {
				statics[endcluster][12] += 1;
				statics[startcluster][13] += 1;
			}else if ((date.after(date8) &date.before(date9))) {
				statics[endcluster][14] += 1;
				statics[startcluster][15] += 1;
			} else if ((date.after(date9) &date.before(date10))) {
				statics[endcluster][16] += 1;
				statics[startcluster][17] += 1;
			} else if ((date.after(date10) &date.before(date11))) {
				statics[endcluster][18] += 1;
				statics[startcluster][19] += 1;
			} else if ((date.after(date11) &date.before(date12))) {
				statics[endcluster][20] += 1;
				statics[startcluster][21] += 1;
			} else if ((date.after(date12) &date.before(date13))) {
				statics[endcluster][22] += 1;
				statics[startcluster][23] += 1;
			} else if ((date.after(date13) &date.before(date14))) {
				statics[endcluster][24] += 1;
				statics[startcluster][25] += 1;
			}else if ((date.after(date14) &date.before(date15))) {
				statics[endcluster][26] += 1;
				statics[startcluster][27] += 1;
			} else if ((date.after(date15) &date.before(date16))) {
				statics[endcluster][28] += 1;
				statics[startcluster][29] += 1;
			} else if ((date.after(date16) &date.before(date17))) {
				statics[endcluster][30] += 1;
				statics[startcluster][31] += 1;
			} else if ((date.after(date17) &date.before(date18))) {
				statics[endcluster][32] += 1;
				statics[startcluster][33] += 1;
			} else if ((date.after(date18) &date.before(date19))) {
				statics[endcluster][34] += 1;
				statics[startcluster][35] += 1;
			} else if ((date.after(date19) &date.before(date20))) {
				statics[endcluster][36] += 1;
				statics[startcluster][37] += 1;
			}else if ((date.after(date20) &date.before(date21))) {
				statics[endcluster][38] += 1;
				statics[startcluster][39] += 1;
			} else if ((date.after(date21) &date.before(date22))) {
				statics[endcluster][40] += 1;
				statics[startcluster][41] += 1;
			} else if ((date.after(date22) &date.before(date23))) {
				statics[endcluster][42] += 1;
				statics[startcluster][43] += 1;
			} else if ((date.after(date23) &date.before(date24))) {
				statics[endcluster][44] += 1;
				statics[startcluster][45] += 1;
			} else {
				statics[endcluster][46] += 1;
				statics[startcluster][47] += 1;
			}
		}
		//net flow ratio (in-out)/(in+out) over three consecutive hours
		for(int i = 0;i<statics.length;i++){
			
			// Ratio for slots 0–2: (in − out) summed over the three slots, divided by in + out
			// over the same slots, so it ranges from -1 (only departures) to 1 (only arrivals).
			// Example: in 3,1,2 and out 1,1,0 give (2+0+2)/8 = 0.5. With no flow at all the ratio
			// is set to 1, the same as all-arrival.
			if( statics[i][0]+statics[i][1]+statics[i][2]+statics[i][3]+ statics[i][4]+statics[i][5]!=0)
				statics[i][48] =(statics[i][0]-statics[i][1]+statics[i][2]-statics[i][3]+statics[i][4]-statics[i][5])/(statics[i][0]+statics[i][1]+statics[i][2]+statics[i][3]+ statics[i][4]+statics[i][5]);
			else
				statics[i][48]=1;
			if( statics[i][2]+statics[i][3]+statics[i][4]+statics[i][5]+statics[i][6]+statics[i][7]!=0)
				statics[i][49] =(statics[i][2]-statics[i][3]+statics[i][4]-statics[i][5]+statics[i][6]-statics[i][7])/(statics[i][2]+statics[i][3]+statics[i][4]+statics[i][5]+statics[i][6]+statics[i][7]);
			else
				statics[i][49]=1;
			if( statics[i][4]+statics[i][5]+statics[i][6]+statics[i][7]+statics[i][8]+statics[i][9]!=0)
				statics[i][50] =(statics[i][4]-statics[i][5]+statics[i][6]-statics[i][7]+statics[i][8]-statics[i][9])/(statics[i][4]+statics[i][5]+statics[i][6]+statics[i][7]+statics[i][8]+statics[i][9]);
			else
				statics[i][50]=1;
			if( statics[i][6]+statics[i][7]+statics[i][8]+statics[i][9]+statics[i][10]+statics[i][11]!=0)
				statics[i][51] =(statics[i][6]-statics[i][7]+statics[i][8]-statics[i][9]+statics[i][10]-statics[i][11])/(statics[i][6]+statics[i][7]+statics[i][8]+statics[i][9]+statics[i][10]+statics[i][11]);
			else
				statics[i][51]=1;
			if( statics[i][8]+statics[i][9]+statics[i][10]+statics[i][11]+statics[i][12]+statics[i][13]!=0)
				statics[i][52] =(statics[i][8]-statics[i][9]+statics[i][10]-statics[i][11]+statics[i][12]-statics[i][13])/(statics[i][8]+statics[i][9]+statics[i][10]+statics[i][11]+statics[i][12]+statics[i][13]);
			else
				statics[i][52]=1;
			if( statics[i][10]+statics[i][11]+statics[i][12]+statics[i][13]+statics[i][14]+statics[i][15]!=0)
				statics[i][53] =(statics[i][10]-statics[i][11]+statics[i][12]-statics[i][13]+statics[i][14]-statics[i][15])/(statics[i][10]+statics[i][11]+statics[i][12]+statics[i][13]+statics[i][14]+statics[i][15]);
			else
				statics[i][53]=1;
			if( statics[i][12]+statics[i][13]+statics[i][14]+statics[i][15]+statics[i][16]+statics[i][17]!=0)
				statics[i][54] =(statics[i][12]-statics[i][13]+statics[i][14]-statics[i][15]+statics[i][16]-statics[i][17])/(statics[i][12]+statics[i][13]+statics[i][14]+statics[i][15]+statics[i][16]+statics[i][17]);
			else
				statics[i][54]=1;
			if( statics[i][14]+statics[i][15]+statics[i][16]+statics[i][17]+statics[i][18]+statics[i][19]!=0)
				statics[i][55] =(statics[i][14]-statics[i][15]+statics[i][16]-statics[i][17]+statics[i][18]-statics[i][19])/(statics[i][14]+statics[i][15]+statics[i][16]+statics[i][17]+statics[i][18]+statics[i][19]);
			else
				statics[i][55]=1;
			if( statics[i][16]+statics[i][17]+statics[i][18]+statics[i][19]+statics[i][20]+statics[i][21]!=0)
				statics[i][56] =(statics[i][16]-statics[i][17]+statics[i][18]-statics[i][19]+statics[i][20]-statics[i][21])/(statics[i][16]+statics[i][17]+statics[i][18]+statics[i][19]+statics[i][20]+statics[i][21]);
			else
				statics[i][56]=1;
			if( statics[i][18]+statics[i][19]+statics[i][20]+statics[i][21]+statics[i][22]+statics[i][23]!=0)
				statics[i][57] =(statics[i][18]-statics[i][19]+statics[i][20]-statics[i][21]+statics[i][22]-statics[i][23])/(statics[i][18]+statics[i][19]+statics[i][20]+statics[i][21]+statics[i][22]+statics[i][23]);
			else
				statics[i][57]=1;
			if( statics[i][20]+statics[i][21]+statics[i][22]+statics[i][23]+statics[i][24]+statics[i][25]!=0)
				statics[i][58] =(statics[i][20]-statics[i][21]+statics[i][22]-statics[i][23]+statics[i][24]-statics[i][25])/(statics[i][20]+statics[i][21]+statics[i][22]+statics[i][23]+statics[i][24]+statics[i][25]);
			else
				statics[i][58]=1;
			if( statics[i][22]+statics[i][23]+statics[i][24]+statics[i][25]+statics[i][26]+statics[i][27]!=0)
				statics[i][59] =(statics[i][22]-statics[i][23]+statics[i][24]-statics[i][25]+statics[i][26]-statics[i][27])/(statics[i][22]+statics[i][23]+statics[i][24]+statics[i][25]+statics[i][26]+statics[i][27]);
			else
				statics[i][59]=1;
			if( statics[i][24]+statics[i][25]+statics[i][26]+statics[i][27]+statics[i][28]+statics[i][29]!=0)
				statics[i][60] =(statics[i][24]-statics[i][25]+statics[i][26]-statics[i][27]+statics[i][28]-statics[i][29])/(statics[i][24]+statics[i][25]+statics[i][26]+statics[i][27]+statics[i][28]+statics[i][29]);
			else
				statics[i][60]=1;
			if( statics[i][26]+statics[i][27]+statics[i][28]+statics[i][29]+statics[i][30]+statics[i][31]!=0)
				statics[i][61] =(statics[i][26]-statics[i][27]+statics[i][28]-statics[i][29]+statics[i][30]-statics[i][31])/(statics[i][26]+statics[i][27]+statics[i][28]+statics[i][29]+statics[i][30]+statics[i][31]);
			else
				statics[i][61]=1;
			if( statics[i][28]+statics[i][29]+statics[i][30]+statics[i][31]+statics[i][32]+statics[i][33]!=0)
				statics[i][62] =(statics[i][28]-statics[i][29]+statics[i][30]-statics[i][31]+statics[i][32]-statics[i][33])/(statics[i][28]+statics[i][29]+statics[i][30]+statics[i][31]+statics[i][32]+statics[i][33]);
			else
				statics[i][62]=1;
			if( statics[i][30]+statics[i][31]+statics[i][32]+statics[i][33]+statics[i][34]+statics[i][35]!=0)
				statics[i][63] =(statics[i][30]-statics[i][31]+statics[i][32]-statics[i][33]+statics[i][34]-statics[i][35])/(statics[i][30]+statics[i][31]+statics[i][32]+statics[i][33]+statics[i][34]+statics[i][35]);
			else
				statics[i][63]=1;
			if( statics[i][32]+statics[i][33]+statics[i][34]+statics[i][35]+statics[i][36]+statics[i][37]!=0)
				statics[i][64] =(statics[i][32]-statics[i][33]+statics[i][34]-statics[i][35]+statics[i][36]-statics[i][37])/(statics[i][32]+statics[i][33]+statics[i][34]+statics[i][35]+statics[i][36]+statics[i][37]);
			else
				statics[i][64]=1;
			if( statics[i][34]+statics[i][35]+statics[i][36]+statics[i][37]+statics[i][38]+statics[i][39]!=0)
				statics[i][65] =(statics[i][34]-statics[i][35]+statics[i][36]-statics[i][37]+statics[i][38]-statics[i][39])/(statics[i][34]+statics[i][35]+statics[i][36]+statics[i][37]+statics[i][38]+statics[i][39]);
			else
				statics[i][65]=1;
			if( statics[i][36]+statics[i][37]+statics[i][38]+statics[i][39]+statics[i][40]+statics[i][41]!=0)
				statics[i][66] =(statics[i][36]-statics[i][37]+statics[i][38]-statics[i][39]+statics[i][40]-statics[i][41])/(statics[i][36]+statics[i][37]+statics[i][38]+statics[i][39]+statics[i][40]+statics[i][41]);
			else
				statics[i][66]=1;
			if( statics[i][38]+statics[i][39]+statics[i][40]+statics[i][41]+statics[i][42]+statics[i][43]!=0)
				statics[i][67] =(statics[i][38]-statics[i][39]+statics[i][40]-statics[i][41]+statics[i][42]-statics[i][43])/(statics[i][38]+statics[i][39]+statics[i][40]+statics[i][41]+statics[i][42]+statics[i][43]);
			else
				statics[i][67]=1;
			if( statics[i][40]+statics[i][41]+statics[i][42]+statics[i][43]+statics[i][44]+statics[i][45]!=0)
				statics[i][68] =(statics[i][40]-statics[i][41]+statics[i][42]-statics[i][43]+statics[i][44]-statics[i][45])/(statics[i][40]+statics[i][41]+statics[i][42]+statics[i][43]+statics[i][44]+statics[i][45]);
			else
				statics[i][68]=1;
			if( statics[i][42]+statics[i][43]+statics[i][44]+statics[i][45]+statics[i][46]+statics[i][47]!=0)
				statics[i][69] =(statics[i][42]-statics[i][43]+statics[i][44]-statics[i][45]+statics[i][46]-statics[i][47])/(statics[i][42]+statics[i][43]+statics[i][44]+statics[i][45]+statics[i][46]+statics[i][47]);
			else
				statics[i][69]=1;
			// Windows near the end wrap around the day: column 70 combines slots 22, 23 and 0, and
			// column 71 combines slots 23, 0 and 1.
			if( statics[i][44]+statics[i][45]+statics[i][46]+statics[i][47]+statics[i][0]+statics[i][1]!=0)
				statics[i][70] =(statics[i][44]-statics[i][45]+statics[i][46]-statics[i][47]+statics[i][0]-statics[i][1])/(statics[i][44]+statics[i][45]+statics[i][46]+statics[i][47]+statics[i][0]+statics[i][1]);
			else
				statics[i][70]=1;
			if( statics[i][46]+statics[i][47]+statics[i][0]+statics[i][1]+statics[i][2]+statics[i][3]!=0)
				statics[i][71] =(statics[i][46]-statics[i][47]+statics[i][0]-statics[i][1]+statics[i][2]-statics[i][3])/(statics[i][46]+statics[i][47]+statics[i][0]+statics[i][1]+statics[i][2]+statics[i][3]);
			else
				statics[i][71]=1;
		}
		// 73 columns: cluster id, then statics columns 0–71 in order, so DBF column k holds
		// statics column k−1. The ratio label names its first and fourth hour, e.g. ratio_1_4 for
		// the window of slots 0–2.
		String[] fileNames = new String[73];
		fileNames[0]="clusterid";
		fileNames[1]="in_1";
		fileNames[2]="out1";
		fileNames[3]="in_2";
		fileNames[4]="out_2";
		fileNames[5]="in_3";
		fileNames[6]="out_3";
		fileNames[7]="in_4";
		fileNames[8]="out_4";
		fileNames[9]="in_5";
		fileNames[10]="out_5";
		fileNames[11]="in_6";
		fileNames[12]="out_6";
		fileNames[13]="in_7";
		fileNames[14]="out_7";
		fileNames[15]="in_8";
		fileNames[16]="out_8";
		fileNames[17]="in_9";
		fileNames[18]="out_9";
		fileNames[19]="in_10";
		fileNames[20]="out_10";
		fileNames[21]="in_11";
		fileNames[22]="out_11";
		fileNames[23]="in_12";
		fileNames[24]="out_12";
		fileNames[25]="in_13";
		fileNames[26]="out_13";
		fileNames[27]="in_14";
		fileNames[28]="out_14";
		fileNames[29]="in_15";
		fileNames[30]="out_15";
		fileNames[31]="in_16";
		fileNames[32]="out_16";
		fileNames[33]="in_17";
		fileNames[34]="out_17";
		fileNames[35]="in_18";
		fileNames[36]="out_18";
		fileNames[37]="in_19";
		fileNames[38]="out_19";
		fileNames[39]="in_20";
		fileNames[40]="out_20";
		fileNames[41]="in_21";
		fileNames[42]="out_21";
		fileNames[43]="in_22";
		fileNames[44]="out_22";
		fileNames[45]="in_23";
		fileNames[46]="out_23";
		fileNames[47]="in_24";
		fileNames[48]="out_24";
		fileNames[49]="ratio_1_4";
		fileNames[50]="ratio_2_5";
		fileNames[51]="ratio_3_6";
		fileNames[52]="ratio_4_7";
		fileNames[53]="ratio_5_8";
		fileNames[54]="ratio_6_9";
		fileNames[55]="ratio_7_10";
		fileNames[56]="ratio_8_11";
		fileNames[57]="ratio_9_12";
		fileNames[58]="ratio_10_13";
		fileNames[59]="ratio_11_14";
		fileNames[60]="ratio_12_15";
		fileNames[61]="ratio_13_16";
		fileNames[62]="ratio_14_17";
		fileNames[63]="ratio_15_18";
		fileNames[64]="ratio_16_19";
		fileNames[65]="ratio_17_20";
		fileNames[66]="ratio_18_21";
		fileNames[67]="ratio_19_22";
		fileNames[68]="ratio_20_23";
		fileNames[69]="ratio_21_24";
		fileNames[70]="ratio_22_1";
		fileNames[71]="ratio_23_2";
		fileNames[72]="ratio_24_3";
		// Rows follow the cluster list while statics is read at each cluster's id, so the output
		// order is the list order whatever the ids are.
		Object[][] records = new Object[pointclusters.size()][73];
		for (int i = 0; i < pointclusters.size(); i++) {
			records[i][0] = pointclusters.get(i).getClusterid();
			records[i][1] = statics[pointclusters.get(i).getClusterid()][0];
			records[i][2] = statics[pointclusters.get(i).getClusterid()][1];
			records[i][3] = statics[pointclusters.get(i).getClusterid()][2];
			records[i][4] = statics[pointclusters.get(i).getClusterid()][3];
			records[i][5] = statics[pointclusters.get(i).getClusterid()][4];
			records[i][6] = statics[pointclusters.get(i).getClusterid()][5];
			records[i][7] = statics[pointclusters.get(i).getClusterid()][6];
			records[i][8] = statics[pointclusters.get(i).getClusterid()][7];
			records[i][9] = statics[pointclusters.get(i).getClusterid()][8];
			records[i][10] = statics[pointclusters.get(i).getClusterid()][9];
			records[i][11] = statics[pointclusters.get(i).getClusterid()][10];
			records[i][12] = statics[pointclusters.get(i).getClusterid()][11];
			records[i][13] = statics[pointclusters.get(i).getClusterid()][12];
			records[i][14] = statics[pointclusters.get(i).getClusterid()][13];
			records[i][15] = statics[pointclusters.get(i).getClusterid()][14];
			records[i][16] = statics[pointclusters.get(i).getClusterid()][15];
			records[i][17] = statics[pointclusters.get(i).getClusterid()][16];
			records[i][18] = statics[pointclusters.get(i).getClusterid()][17];
			records[i][19] = statics[pointclusters.get(i).getClusterid()][18];
			records[i][20] = statics[pointclusters.get(i).getClusterid()][19];
			records[i][21] = statics[pointclusters.get(i).getClusterid()][20];
			records[i][22] = statics[pointclusters.get(i).getClusterid()][21];
			records[i][23] = statics[pointclusters.get(i).getClusterid()][22];
			records[i][24] = statics[pointclusters.get(i).getClusterid()][23];
			records[i][25] = statics[pointclusters.get(i).getClusterid()][24];
			records[i][26] = statics[pointclusters.get(i).getClusterid()][25];
			records[i][27] = statics[pointclusters.get(i).getClusterid()][26];
			records[i][28] = statics[pointclusters.get(i).getClusterid()][27];
			records[i][29] = statics[pointclusters.get(i).getClusterid()][28];
			records[i][30] = statics[pointclusters.get(i).getClusterid()][29];
			records[i][31] = statics[pointclusters.get(i).getClusterid()][30];
			records[i][32] = statics[pointclusters.get(i).getClusterid()][31];
			records[i][33] = statics[pointclusters.get(i).getClusterid()][32];
			records[i][34] = statics[pointclusters.get(i).getClusterid()][33];
			records[i][35] = statics[pointclusters.get(i).getClusterid()][34];
			records[i][36] = statics[pointclusters.get(i).getClusterid()][35];
			records[i][37] = statics[pointclusters.get(i).getClusterid()][36];
			records[i][38] = statics[pointclusters.get(i).getClusterid()][37];
			records[i][39] = statics[pointclusters.get(i).getClusterid()][38];
			records[i][40] = statics[pointclusters.get(i).getClusterid()][39];
			records[i][41] = statics[pointclusters.get(i).getClusterid()][40];
			records[i][42] = statics[pointclusters.get(i).getClusterid()][41];
			records[i][43] = statics[pointclusters.get(i).getClusterid()][42];
			records[i][44] = statics[pointclusters.get(i).getClusterid()][43];
			records[i][45] = statics[pointclusters.get(i).getClusterid()][44];
			records[i][46] = statics[pointclusters.get(i).getClusterid()][45];
			records[i][47] = statics[pointclusters.get(i).getClusterid()][46];
			records[i][48] = statics[pointclusters.get(i).getClusterid()][47];
			records[i][49] = statics[pointclusters.get(i).getClusterid()][48];
			records[i][50] = statics[pointclusters.get(i).getClusterid()][49];
			records[i][51] = statics[pointclusters.get(i).getClusterid()][50];
			records[i][52] = statics[pointclusters.get(i).getClusterid()][51];
			records[i][53] = statics[pointclusters.get(i).getClusterid()][52];
			records[i][54] = statics[pointclusters.get(i).getClusterid()][53];
			records[i][55] = statics[pointclusters.get(i).getClusterid()][54];
			records[i][56] = statics[pointclusters.get(i).getClusterid()][55];
			records[i][57] = statics[pointclusters.get(i).getClusterid()][56];
			records[i][58] = statics[pointclusters.get(i).getClusterid()][57];
			records[i][59] = statics[pointclusters.get(i).getClusterid()][58];
			records[i][60] = statics[pointclusters.get(i).getClusterid()][59];
			records[i][61] = statics[pointclusters.get(i).getClusterid()][60];
			records[i][62] = statics[pointclusters.get(i).getClusterid()][61];
			records[i][63] = statics[pointclusters.get(i).getClusterid()][62];
			records[i][64] = statics[pointclusters.get(i).getClusterid()][63];
			records[i][65] = statics[pointclusters.get(i).getClusterid()][64];
			records[i][66] = statics[pointclusters.get(i).getClusterid()][65];
			records[i][67] = statics[pointclusters.get(i).getClusterid()][66];
			records[i][68] = statics[pointclusters.get(i).getClusterid()][67];
			records[i][69] = statics[pointclusters.get(i).getClusterid()][68];
			records[i][70] = statics[pointclusters.get(i).getClusterid()][69];
			records[i][71] = statics[pointclusters.get(i).getClusterid()][70];
			records[i][72] = statics[pointclusters.get(i).getClusterid()][71];
		}
		// The same records go to the DBF beside the outlines and then to a CSV whose name is the
		// shapefile name plus ".csv".
		ShapefileDataReader.writeShapes(areas, filename, ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, filename);
		System.out.println("clusteroutline file done "+filename);
		filename = filename+".csv";
		ReadCSVFile.writeToCSV(fileNames,null,records,filename);
		System.out.println("clustercsv file done "+filename);
	}
	
	/**
	 * Writes each cluster's outline with total and per-window flow figures, to a shapefile with
	 * DBF and to a CSV. statics rows are cluster ids; each row holds four-column groups of in,
	 * out, in−out and in+out: group 0 (columns 0–3) for the whole day, then one group per
	 * four-hour window starting at columns 4, 8, 12, 16, 20 and 24. Cluster ids of -1 are resolved
	 * through duplicate, which must contain those points.
	 */
	static void writeClusterwithflowdata(ArrayList<PointCluster> pointclusters,ArrayList<PointFlow> checkedflow,HashMap<Point,Point> duplicate,String filename){
		Area[] areas = new Area[pointclusters.size()];
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<pointclusters.get(i).getDatas().size();j++){
				if(j==0)
					areas[i]=((Point)pointclusters.get(i).getDatas().get(j)).getArea();
				else
					areas[i].add(((Point)pointclusters.get(i).getDatas().get(j)).getArea());
			}			
		}
		
		double[][] statics = new double[pointclusters.size()][26+2];
		for(int i = 0;i<pointclusters.size();i++){
			for(int j = 0;j<26+2;j++){
				statics[i][j] = 0;
			}		
		}
		PointFlow pf = null;
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		Date date1= null,date2= null,date3=null,date4=null,date5=null,date6=null;
		try {
			date1 = (Date)formatter.parse("01:00:00");
			date2 = (Date)formatter.parse("05:00:00");
			date3 = (Date)formatter.parse("09:00:00");
			date4 = (Date)formatter.parse("13:00:00");
			date5 = (Date)formatter.parse("17:00:00");
			date6 = (Date)formatter.parse("21:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(int i = 0;i<checkedflow.size();i++){	
			//count flow number
			pf = checkedflow.get(i);
			int startcluster = pf.getStartpoint().getClusterid();
			int endcluster = pf.getEndpoint().getClusterid();
			if(startcluster==-1)
				startcluster=duplicate.get(checkedflow.get(i).getStartpoint()).getClusterid();
			if(endcluster==-1)
				endcluster=duplicate.get(checkedflow.get(i).getEndpoint()).getClusterid();
			Date date = pf.getDate();			
			// Whole-day counts are added for every flow before the window test, so columns 0 and 1
			// always equal the sums of the per-window in and out columns.
			statics[endcluster][0]+=1;
			statics[startcluster][1]+=1;
			// As in writeFlowFileByDate, the boundary tests are strict, so times exactly on a
			// boundary and times outside 01:00–21:00 all fall into the last group, columns 24 and
			// 25.
			if((date.after(date1) &date.before(date2))){				
				statics[endcluster][4]+=1;
				statics[startcluster][5]+=1;
			}
			else if((date.after(date2) &date.before(date3))){				
				statics[endcluster][8]+=1;
				statics[startcluster][9]+=1;
			}
			else if((date.after(date3) &date.before(date4))){				
				statics[endcluster][12]+=1;
				statics[startcluster][13]+=1;
			}
			else if((date.after(date4) &date.before(date5))){				
				statics[endcluster][16]+=1;
				statics[startcluster][17]+=1;
			}
			else if((date.after(date5) &date.before(date6))){				
				statics[endcluster][20]+=1;
				statics[startcluster][21]+=1;
			}
			else {				
				statics[endcluster][24]+=1;
				statics[startcluster][25]+=1;
			}
		}
		//net flow (in-out) and total flow (in+out) per period
		for(int i = 0;i<statics.length;i++){
			// When a group has no flow, net stays 0 and total is set to 1, so a later net/total
			// division gives 0 instead of dividing by zero.
			if( statics[i][0]+statics[i][1]!=0){
				statics[i][2] =statics[i][0]-statics[i][1];
				statics[i][3] =statics[i][0]+statics[i][1];
			}
			else
				statics[i][3]=1;
			if( statics[i][4]+statics[i][5]!=0){
				statics[i][6] =statics[i][4]-statics[i][5];
				statics[i][7] =statics[i][4]+statics[i][5];
			}
			else
				statics[i][7]=1;
			if( statics[i][8]+statics[i][9]!=0){
				statics[i][10] =statics[i][8]-statics[i][9];
				statics[i][11] =statics[i][8]+statics[i][9];
			}
			else
				statics[i][11]=1;
			if( statics[i][12]+statics[i][13]!=0){
				statics[i][14] =statics[i][12]-statics[i][13];
				statics[i][15] =statics[i][12]+statics[i][13];
			}
			else
				statics[i][15]=1;
			if( statics[i][16]+statics[i][17]!=0){
				statics[i][18] =statics[i][16]-statics[i][17];
				statics[i][19] =statics[i][16]+statics[i][17];
			}
			else
				statics[i][19]=1;
			if( statics[i][20]+statics[i][21]!=0){
				statics[i][22] =statics[i][20]-statics[i][21];
				statics[i][23] =statics[i][20]+statics[i][21];
			}
			else
				statics[i][23]=1;
			if( statics[i][24]+statics[i][25]!=0){
				statics[i][26] =statics[i][24]-statics[i][25];
				statics[i][27] =statics[i][24]+statics[i][25];
			}
			else
				statics[i][27]=1;
		}
		// 31 columns: cluster id, statics columns 0–27 shifted by one, and two ratios computed
		// from those columns.
		String[] fileNames = new String[31];
		fileNames[0]="clusterid";
		fileNames[1]="inflow";
		fileNames[2]="outflow";
		fileNames[3]="in-out";
		fileNames[4]="in+out";
		fileNames[5]="inflow1_5";
		fileNames[6]="outflow1_5";
		fileNames[7]="in-out1_5";		
		fileNames[8]="in+out1_5";
		fileNames[9]="inflow5_9";
		fileNames[10]="outflow5_9";
		fileNames[11]="in-out5_9";		
		fileNames[12]="in+out5_9";
		fileNames[13]="inflow9_13";
		fileNames[14]="outflow9_13";
		fileNames[15]="in-out9_13";		
		fileNames[16]="in+out9_13";
		fileNames[17]="inflow13_17";
		fileNames[18]="outflow13_17";
		fileNames[19]="in-out13_17";		
		fileNames[20]="in+out13_17";
		fileNames[21]="inflow17_21";
		fileNames[22]="outflow17_21";
		fileNames[23]="in-out17_21";		
		fileNames[24]="in+out17_21";
		fileNames[25]="inflow21_1";
		fileNames[26]="outflow21_1";
		fileNames[27]="in-out21_1";		
		fileNames[28]="in+out21_1";
		fileNames[29]="ratio5_9";
		fileNames[30]="ratio17_21";
		Object[][] records = new Object[pointclusters.size()][31];
		for(int i = 0;i<pointclusters.size();i++){
			records[i][0]=pointclusters.get(i).getClusterid();
			records[i][1]=statics[pointclusters.get(i).getClusterid()][0];
			records[i][2]=statics[pointclusters.get(i).getClusterid()][1];
			records[i][3]=statics[pointclusters.get(i).getClusterid()][2];
			records[i][4]=statics[pointclusters.get(i).getClusterid()][3];
			records[i][5]=statics[pointclusters.get(i).getClusterid()][4];
			records[i][6]=statics[pointclusters.get(i).getClusterid()][5];
			records[i][7]=statics[pointclusters.get(i).getClusterid()][6];
			records[i][8]=statics[pointclusters.get(i).getClusterid()][7];
			records[i][9]=statics[pointclusters.get(i).getClusterid()][8];
			records[i][10]=statics[pointclusters.get(i).getClusterid()][9];
			records[i][11]=statics[pointclusters.get(i).getClusterid()][10];
			records[i][12]=statics[pointclusters.get(i).getClusterid()][11];
			records[i][13]=statics[pointclusters.get(i).getClusterid()][12];
			records[i][14]=statics[pointclusters.get(i).getClusterid()][13];
			records[i][15]=statics[pointclusters.get(i).getClusterid()][14];
			records[i][16]=statics[pointclusters.get(i).getClusterid()][15];
			records[i][17]=statics[pointclusters.get(i).getClusterid()][16];
			records[i][18]=statics[pointclusters.get(i).getClusterid()][17];
			records[i][19]=statics[pointclusters.get(i).getClusterid()][18];
			records[i][20]=statics[pointclusters.get(i).getClusterid()][19];
			records[i][21]=statics[pointclusters.get(i).getClusterid()][20];
			records[i][22]=statics[pointclusters.get(i).getClusterid()][21];
			records[i][23]=statics[pointclusters.get(i).getClusterid()][22];
			records[i][24]=statics[pointclusters.get(i).getClusterid()][23];
			records[i][25]=statics[pointclusters.get(i).getClusterid()][24];
			records[i][26]=statics[pointclusters.get(i).getClusterid()][25];
			records[i][27]=statics[pointclusters.get(i).getClusterid()][26];
			records[i][28]=statics[pointclusters.get(i).getClusterid()][27];
			// ratio5_9 is net over total for the 05–09 window (statics columns 10 and 11) and
			// ratio17_21 the same for 17–21 (columns 22 and 23). The values are read back from the
			// boxed record entries through their strings. Example: in 6 and out 2 give 4/8 = 0.5;
			// a window with no flow gives 0/1 = 0.
			records[i][29]=Double.parseDouble(records[i][11].toString())/Double.parseDouble(records[i][12].toString());
			records[i][30]=Double.parseDouble(records[i][23].toString())/Double.parseDouble(records[i][24].toString());
		}
		// The shapefile and DBF share the base name, and the CSV then gets the same name plus
		// ".csv".
		ShapefileDataReader.writeShapes(areas, filename, ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, filename);	
		System.out.println("clusteroutline file done "+filename);

		filename = filename+".csv";
		ReadCSVFile.writeToCSV(fileNames,null,records,filename);
		System.out.println("clustercsv file done "+filename);
	}	
	/**
	 * Writes a one-column CSV of cluster ids in the order of the cluster list.
	 */
	static void writeClusterCSV(ArrayList<PointCluster> pointclusters,
			String filename) {
		int[][] data=new int[pointclusters.size()][1];
		for(int i=0;i<pointclusters.size();i++){
			data[i][0]=pointclusters.get(i).getClusterid();
		}
		ReadCSVFile.writeToCSV(new String[] { "Clusterid" }, null, data,
				filename);
		System.out.println("clustercsv file done " + filename);
	}
	/**
	 * Lists each endpoint with its id, coordinates and cluster id. A point with cluster id -1
	 * takes the cluster of the point it maps to in duplicate; if such a point has no entry the
	 * lookup returns null and the call throws.
	 */
	static void writePointCSV(Point[] point_boundary,HashMap<Point,Point> duplicate,
			String filename) {
		double[][] data=new double[point_boundary.length][1+3];
		for(int i=0;i<point_boundary.length;i++){
			data[i][0]=point_boundary[i].getId();
			data[i][1]=point_boundary[i].getX();
			data[i][2]=point_boundary[i].getY();
			if(point_boundary[i].getClusterid()!=-1)
				data[i][3]=point_boundary[i].getClusterid();
			else
				data[i][3]=duplicate.get(point_boundary[i]).getClusterid();			
		}
		ReadCSVFile.writeToCSV(new String[] { "Pid","X","Y","clusterid" }, null, data,
				filename);
		System.out.println("clustercsv file done " + filename);
	}
	
	/**
	 * Produces kernel-smoothed flows between cluster centres. Each cluster centre becomes sample
	 * point i, and an STR-tree over all flow endpoints finds the endpoints within the bandwidth of
	 * each sample. Every flow then adds to each (origin sample, destination sample) pair near its
	 * ends a product of two Gaussian weights. The n×n result (n = cluster count) is written
	 * sparsely as id1, id2 and summed weight. Flow endpoint ids are used as indices into
	 * pointlist-sized arrays, so every id must be below pointlist.length.
	 */
	static void writeSmoothedFlowFile(ArrayList<PointCluster> pointclusters,Point[] pointlist,ArrayList<PointFlow> checkedflow,  String filename,double smooth_bandwidth) {
		ArrayList<Point> sample_points = new ArrayList<Point>();
		for(int i = 0;i<pointclusters.size();i++){
			double x = pointclusters.get(i).getX();
			double y = pointclusters.get(i).getY();
			// The sample's id is its position in the cluster list, not the cluster id, and the
			// output ids refer to this position.
			Point sample= new Point(i,x,y);
			sample_points.add(sample);
		}
		
		// build index
		// use r-tree as an index;
		System.out.println("build index");
		STRtree sindex = new STRtree();
		double x = 0;
		double y = 0;
		for (int i = 0; i < checkedflow.size(); i++) {
			int id = checkedflow.get(i).getStartpoint().getId();
			x = checkedflow.get(i).getStartpoint().getX();
			y = checkedflow.get(i).getStartpoint().getY();
			// Each endpoint goes into the tree as a zero-size envelope carrying its point id, so
			// queries return ids rather than Point objects. build() must run after all inserts,
			// since the tree is queried only once it is built.
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);
			id = checkedflow.get(i).getEndpoint().getId();
			x = checkedflow.get(i).getEndpoint().getX();
			y = checkedflow.get(i).getEndpoint().getY();
			itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);
		}
		sindex.build();
		
		//calculate smooth weight
		double [] bandwidth=new double[sample_points.size()];
		// One bandwidth per sample, all equal to smooth_bandwidth here; the later steps read
		// bandwidth[i] per sample.
		for(int i=0;i<sample_points.size();i++){
			bandwidth[i]=smooth_bandwidth;
		}
		double[][] weight=new double[sample_points.size()][sample_points.size()];
		for(int i=0;i<sample_points.size();i++){
			for(int j=0;j<sample_points.size();j++)				
				weight[i][j]=0;
		}		
		//step 1 find all the points locate in the kernel between every sample point 
		Point[] points=new Point[pointlist.length];
		for(int i=0;i<pointlist.length;i++){
			int id = pointlist[i].getId();
			double x1 = pointlist[i].getX();
			double y1 = pointlist[i].getY();
			points[i]=new Point(id,x1,y1);
		}
		// centroids[pid] collects the indices of every sample whose kernel contains point pid,
		// turning the per-sample search into a per-point lookup that step 2 uses for each flow.
		// Sets keep a sample from being recorded twice for the same point.
		Set[] centroids=new Set[pointlist.length];
		for(int i=0;i<pointlist.length;i++){
			centroids[i] = new HashSet<Integer>();
		}
		for(int i=0;i<sample_points.size();i++){
			x=sample_points.get(i).getX();
			y=sample_points.get(i).getY();
			ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex,
					bandwidth[i], x, y, points);
			for (int j = 0; j < nearestk.size(); j++) {
				// Neighbour results are read back as integer point ids through their string form
				// and used directly as indices into centroids.
				int pid=Integer.valueOf(nearestk.get(j).toString());
				centroids[pid].add(i);
			}		
		}
		//step 2 calculate weight for every sample points if the points is located in between.
		for(int i=0;i<checkedflow.size();i++){
			Point start=checkedflow.get(i).getStartpoint();
			double fsx=start.getX();
			double fsy=start.getY();
			Point end=checkedflow.get(i).getEndpoint();
			double fex=end.getX();
			double fey=end.getY();
			// Only the samples near this flow's start and near its end are paired, so the work per
			// flow is the product of those two set sizes, not n². A flow whose start or end lies
			// in no kernel adds nothing.
			Set startcent=centroids[start.getId()];
			Set endcent=centroids[end.getId()];
			Iterator<Integer> iterator1=startcent.iterator();
			while(iterator1.hasNext()){
				int ecid=(int) iterator1.next();
				double ox=sample_points.get(ecid).getX();
				double oy=sample_points.get(ecid).getY();
				double r1=bandwidth[ecid];
				Iterator<Integer> iterator2=endcent.iterator();
				while(iterator2.hasNext()){
					int scid=(int) iterator2.next();
					double dx=sample_points.get(scid).getX();
					double dy=sample_points.get(scid).getY();
					double r2=bandwidth[scid];
					double distance1=Math.sqrt((ox-fsx)*(ox-fsx)+(oy-fsy)*(oy-fsy));
					double distance2=Math.sqrt((dx-fex)*(dx-fex)+(dy-fey)*(dy-fey));
					// Gaussian kernel of distance over bandwidth: distance 0 gives 1, distance
					// equal to the bandwidth gives exp(-0.5) ≈ 0.607, and twice the bandwidth
					// gives exp(-2) ≈ 0.135. The product is the flow's joint weight; with both
					// ends at one bandwidth it is about 0.368.
					double weight1=Math.exp(-0.5*Math.pow(distance1/r1, 2));
					double weight2=Math.exp(-0.5*Math.pow(distance2/r2, 2));
					// ecid is a sample near the flow's start and scid a sample near its end, so
					// rows are origin samples and columns destination samples, matching the
					// directed OD layout of writeFlowFile.
					weight[ecid][scid]+=weight1*weight2;
				}
			}			
		}
		
		int count = 0;
		for(int i = 0;i<weight.length;i++){
			for(int j = 0;j<weight.length;j++){
				// Weights are sums of positive exponentials (or 0 where they underflow), so this
				// != 0 count and the > 0 test in the filling pass select the same cells, keeping
				// flowset exactly full.
				if(weight[i][j]!=0)
					count++;		
			}
		}
		int index = 0;
		double [][] flowset = new double[count][3];
		for(int i = 0;i<weight.length;i++){
			for(int j = 0;j<weight.length;j++){
				if(weight[i][j]>0){
					flowset[index][0]=i;
					flowset[index][1]=j;
					flowset[index][2]=weight[i][j];
					index++;
				}			
			}
		}
		String[] fileNames = {"id1","id2","flow"};
		ReadCSVFile.writeToCSV(fileNames,null,flowset,filename);
		System.out.println(filename+"flow file done");
	}
}
