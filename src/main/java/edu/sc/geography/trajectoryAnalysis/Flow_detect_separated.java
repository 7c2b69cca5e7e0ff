package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.shp.ShapeType;

/**
 * The per-trajectory weight is computed for every pair of an origin cluster kernel and a
 * destination cluster kernel that cover its two ends. The result is written as a
 * cluster-by-cluster matrix.
 */
public class Flow_detect_separated {
	
	/**
	 * flows with detection separated for origin and destination
	 * calculate origin flow and destination flow separately 
	 * the weight of one trajectory flow for a flow pair = weight_origin*weight_destination
	 * 
	 */
	

	public static void main(String[] args) {
		

		ShapeFile shp = null;
		String boundaryshape = "C:\\temp\\shenzhen_boundary.shp";
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}
		
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		
		// k is how many nearest origins, and how many nearest destinations, each cluster kernel
		// uses. The code computes k*k in int arithmetic, so k must stay at or below 46340.
		int k = 2000; // kernel number
		double r = 0.01;// searching radius
		int nearestk=99;
		int thres=400;
		
		 String strPtsFilePath = "C:\\Users\\user01\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv";
		
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true); // table read
																// from csv,
																// data with
																// locations,
																// column name
		//pointlist contains all the points include start points and end points and PointFlow only include startpoints and endpoints and for reading values
		int rows = csvReader.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];
		// Each row yields two points: the origin at 2*i and the destination at 2*i+1. Point ids
		// equal array indices, so ids returned by the indexes can look up pointlist directly, and
		// origin and destination ids never collide.
		Point[] pointlist = new Point[rows*2];
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");

		for (int i = 0; i < csvReader.rowCount; i++) {
			//note here the time format is hh:mm:ss mm means minute, M means month here
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;
			try {
				// If the time cannot be parsed, the exception is printed and the flow keeps a null
				// date.
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			}
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			// Origins come from columns 3 and 4, and destinations from columns 0 and 1.
			double oX = Double.valueOf(csvReader.values[i][3]);
			double oY = Double.valueOf(csvReader.values[i][4]);
			pointlist[2*i] = new Point(2*i, oX, oY);
			pointlist[2*i+1] = new Point(2*i+1, dX, dY);
		    flowlist[i]=new PointFlow(i,pointlist[2*i],pointlist[2*i+1],1, date);
		}
		
		csvReader = null;

		if (pointlist == null||flowlist==null) {
			System.out.println("data load failed");
		}
	

		//1, check outside points
		System.out.println("check outside points");
		// Only flows returned by the border check feed the clustering. The indexes and the
		// weighting below still use every flow in flowlist.
		ArrayList<PointFlow> checkedflow=DataCheck.CrossBorderCheck(flowlist, shapes);
		Point[] point_boundary=new Point[checkedflow.size()*2];
		for(int i=0;i<checkedflow.size();i++){
			point_boundary[2*i]=checkedflow.get(i).getStartpoint();
			point_boundary[2*i+1]=checkedflow.get(i).getEndpoint();
		}
		System.out.println(checkedflow.size());

		//2, check duplicate points
		System.out.println("check duplicate points");
		int num = pointlist.length;
		// Origins and destinations are checked together, so one cluster can contain both kinds of
		// ends.
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(point_boundary);
		System.out.println(checkedpoints.size());
		
		//3, clustering calculation
		SNNCluster snn = new SNNCluster();
		ArrayList<PointCluster> pointclusters = snn.SNNClustering(checkedpoints,nearestk,thres);
		
		System.out.println(pointclusters.size());
		
		if (pointclusters == null) {
			System.out.println("clustering failed");
		}

		// 4, build index for pointlist, flow analysis and clustering if need,
		// find k nearest points from same trajectory + nearby trajecotries with
		// better e.g.box,circle
		System.out.println("build index");
		STRtree start_sindex = new STRtree();
		double x = 0;
		double y = 0;
		// Even indices only, so this index holds origins.
		for (int i = 0; i < pointlist.length; i=i+2) {
			int id = pointlist[i].getId();
			x = pointlist[i].getX();
			y = pointlist[i].getY();
			Envelope itemEnv = new Envelope(x, x, y, y);
			start_sindex.insert(itemEnv, id);
		}

		start_sindex.build();
		
		System.out.println("build index");
		STRtree end_sindex = new STRtree();
		double x1 = 0;
		double y1 = 0;
		// Odd indices only, so this index holds destinations.
		for (int i = 1; i < pointlist.length; i=i+2) {
			int id = pointlist[i].getId();
			x1 = pointlist[i].getX();
			y1 = pointlist[i].getY();
			Envelope itemEnv = new Envelope(x1, x1, y1, y1);
			end_sindex.insert(itemEnv, id);
		}

		end_sindex.build();
		
		// calculation for each cluster point
		double[] bandwith=new double[pointclusters.size()];
		int[][] start_neighbors=new int[pointclusters.size()][k];
		int[][] end_neighbors=new int[pointclusters.size()][k];
		double[] start_sigmal=new double[pointclusters.size()];
		double[] end_sigmal=new double[pointclusters.size()];
		Arrays.fill(start_sigmal, 0);
		Arrays.fill(end_sigmal, 0);
		// centroids[pointId] collects the indices of clusters whose k nearest points include that
		// point. The origin pass fills even ids and the destination pass fills odd ids, so the two
		// passes never write the same set.
		Set<Integer>[] centroids=new HashSet[pointlist.length];
		for(int i=0;i<pointlist.length;i++){
			centroids[i]=new HashSet<Integer>();
		}
		
		for (int i = 0; i < pointclusters.size(); i++) {
			int clsid = pointclusters.get(i).getClusterid();
			double xx = pointclusters.get(i).getX();
			double yy = pointclusters.get(i).getY();
			int n = start_sindex.query(new Envelope(xx - r, xx + r, yy - r, yy + r)).size();
			// define searching radius to get appropriate number of points to set up the bandwith
			while (n < k||n>2*k) {
				if (n < k) {
					r = r * 2;
					n = start_sindex.query(new Envelope(xx - r, xx + r, yy - r, yy + r)).size();
					continue;

				} else {
					r = r * 0.6;
					n = start_sindex.query(new Envelope(xx - r, xx + r, yy - r, yy + r)).size();
					continue;
				}
			}
			// define searching radius to get k neighbors to set up the bandwith
			List points = start_sindex.query(new Envelope(xx -1.415*r, xx + 1.415*r, yy - 1.415*r, yy + 1.415*r));

			int pid=0;
			double[][] nearestk_distance = new double[points.size()][2];
			for (int j = 0; j < points.size(); j++) {
				pid = Integer.valueOf(points.get(j).toString());
				double px=pointlist[pid].getX();
				double py=pointlist[pid].getY();
				double distance=Math.sqrt((xx-px)*(xx-px)+(yy-py)*(yy-py));
				nearestk_distance[j][0]=pid;
				nearestk_distance[j][1]=distance;
			}
			//sort the distance for straight line
			sort(nearestk_distance);
	        // Index k-1 exists because the list holds at least k points.
	        bandwith[i] = nearestk_distance[k-1][1];
	        //add to the corresponding sets
	        for(int l=0;l<k;l++){
	        	int pp=(int) nearestk_distance[l][0];
	        	centroids[pp].add(i);
	        }
	        
	        for (int j = 0; j <k; j++) {
				start_sigmal[i] = start_sigmal[i] + nearestk_distance[j][1];
			}
			// The mean distance to the k nearest origins is used as the Gaussian sigma of this
			// cluster's origin kernel.
			start_sigmal[i] = (start_sigmal[i] / k);	
	        
			}
		
		// This repeats the same steps against destinations. It overwrites bandwith[i], and r
		// starts from the value the origin pass left.
		for (int i = 0; i < pointclusters.size(); i++) {
			int clsid = pointclusters.get(i).getClusterid();
			double xx = pointclusters.get(i).getX();
			double yy = pointclusters.get(i).getY();
			int n = end_sindex.query(new Envelope(xx - r, xx + r, yy - r, yy + r)).size();
			// define searching radius to get appropriate number of points to set up the bandwith
			while (n < k||n>2*k) {
				if (n < k) {
					r = r * 2;
					n = end_sindex.query(new Envelope(xx - r, xx + r, yy - r, yy + r)).size();
					continue;
					
				} else {
					r = r * 0.6;
					n = end_sindex.query(new Envelope(xx - r, xx + r, yy - r, yy + r)).size();
					continue;
				}
			}
			// define searching radius to get k neighbors to set up the bandwith
			List points = end_sindex.query(new Envelope(xx -1.415*r, xx + 1.415*r, yy - 1.415*r, yy + 1.415*r));

			int pid=0;
			double[][] nearestk_distance = new double[points.size()][2];
			for (int j = 0; j < points.size(); j++) {
				pid = Integer.valueOf(points.get(j).toString());
				double px=pointlist[pid].getX();
				double py=pointlist[pid].getY();
				double distance=Math.sqrt((xx-px)*(xx-px)+(yy-py)*(yy-py));
				nearestk_distance[j][0]=pid;
				nearestk_distance[j][1]=distance;
			}
			//sort the distance for straight line
			sort(nearestk_distance);
	        bandwith[i] = nearestk_distance[k-1][1];
	        //add to the corresponding sets
	        for(int l=0;l<k;l++){
	        	int pp=(int) nearestk_distance[l][0];
	        	centroids[pp].add(i);
	        }
	        
	        for (int j = 0; j <k; j++) {
				end_sigmal[i] =end_sigmal[i] + nearestk_distance[j][1];
			}
			end_sigmal[i] =(end_sigmal[i] / k);	
	        
			}
		// build flow matrix or grouped data set
		double[][] weight = new double [pointclusters.size()][pointclusters.size()];
		for (int i = 0; i < pointclusters.size(); i++) {
			for (int j = 0; j < pointclusters.size(); j++) {
				weight[i][j] = 0;
			}
		}
		
		// for setting Gaussian weight
		// read each flow and get start point and end point
		
		for(int i=0;i<flowlist.length;i++){
			Point start = flowlist[i].getStartpoint();
			double px = start.getX();
			double py= start.getY();
			Point end = flowlist[i].getEndpoint();
			double ex = end.getX();
			double ey= end.getY();
			// Only clusters whose k nearest sets contain this flow's ends receive weight from it.
			Set startcent=centroids[start.getId()];
			Set endcent=centroids[end.getId()];
			Iterator<Integer> iterator1 = startcent.iterator();
			while(iterator1.hasNext()){
				int ecid=iterator1.next();
				double ox = pointclusters.get(ecid).getX();
				double oy= pointclusters.get(ecid).getY();
				double r1=start_sigmal[ecid];
				Iterator<Integer> iterator2 =endcent.iterator();
				while(iterator2.hasNext()){
					int scid=iterator2.next();
					double dx = pointclusters.get(scid).getX();
					double dy= pointclusters.get(scid).getY();
					double r2=end_sigmal[scid];
					
					//add weight
					double distance1=Math.sqrt((ox-px)*(ox-px)+(oy-py)*(oy-py));
					double distance2=Math.sqrt((dx-ex)*(dx-ex)+(dy-ey)*(dy-ey));
					// With sigma r1, an end at distance r1 gets exp(-0.5) ≈ 0.607, and an end at
					// 2*r1 gets about 0.135.
					double weight1=Math.exp(-0.5 * Math.pow(distance1 /r1, 2));
					double weight2=Math.exp(-0.5 * Math.pow(distance2 /r2, 2));
					// The product is scaled by 1e6/(k*k). With k=2000 that is 1e6/4e6 = 0.25, so a
					// flow whose two ends sit exactly on both centers adds 0.25.
					weight[ecid][scid] = weight[ecid][scid]+ (weight1*weight2/(k*k)*1000*1000);

				}
			}			
			
		}
		
		
		String clusterfilename = "C:\\Users\\user01\\workspace\\lab\\data\\SZ_Taxi\\flow_detect\\clusters_circle_sigm_separated_"+nearestk+"_"+thres+"_"+k;
		// pointclusters,start_sigmal,end_sigmal and clusteroutline are not globel, must be sent to writing function
		writeClusterCircleoutline(pointclusters,start_sigmal,end_sigmal, clusterfilename);

		String flow_value_file="C:\\Users\\user01\\workspace\\lab\\data\\SZ_Taxi\\flow_detect\\flow_value_sigm_normalized_separated_"+nearestk+"_"+thres+"_"+k+".csv";
		// Rows are origin cluster indices and columns are destination cluster indices.
		ReadCSVFile.writeToCSV(null,null, weight, flow_value_file);
		System.out.println(flow_value_file+"continuity file done");
		
	}
	
		
	static void findNearestPoint() {

	}

	/**
	 * Sorts rows ascending by column 1, the distance. Whole rows are swapped, so each id stays
	 * paired with its distance. The cost is O(n²) comparisons.
	 */
	public static void sort(double[][] num) {
		for (int i = 0; i < num.length; i++) {
			for (int j = i + 1; j < num.length; j++) {
				if(num[j][1] < num[i][1]){
					double[] temp = num[j];
					num[j] = num[i];
					num[i] = temp;
				}
			}
		}
	}


	static void writeClusterCircleoutline(ArrayList<PointCluster> pointclusters,
			double[] bandwith,double[] bandwidth2,String clusterfilename) {

		GeneralPath[] areas = new GeneralPath[pointclusters.size()];;
		
		double x = 0;
		double y = 0;
		// kappa = 4/3*(sqrt(2)-1) is the control-point offset that lets four cubic Bezier curves
		// approximate a circle of radius R.
		double kappa = .5522847498;
		double R = 0;
		int size=0;
		for (int i = 0; i < pointclusters.size(); i++) {
			x = 0;
			y = 0;
			size=0;
			for (int j = 0; j < pointclusters.get(i).getDatas().size(); j++) {
				x = x+pointclusters.get(i).getDatas().get(j).getX()*pointclusters.get(i).getDatas().get(j).getWeight();
				y = y+pointclusters.get(i).getDatas().get(j).getY()*pointclusters.get(i).getDatas().get(j).getWeight();
				// size is an int sum of weights. If a cluster's weights sum to 0, the center
				// becomes NaN or infinite.
				size=size+pointclusters.get(i).getDatas().get(j).getWeight();
			}
			x = x /size;
			y = y /size;
			System.out.println(x);
			System.out.println(y);
			// here use average x and y to be the center of the circle, if there is more than one point in the same cluster
			R = bandwith[i];
			//radius here is the bandwidth from different end of flows
			areas[i] = new GeneralPath();
			// Four quarter-circle curves start and end at (x, y-R), which closes the circle.
			areas[i].moveTo(x, y-R);
			areas[i].curveTo(x+R*kappa,y-R,x+R,y-R*kappa,x+R,y);
			areas[i].curveTo(x+R,y+R*kappa,x+R*kappa,y+R,x,y+R);
			areas[i].curveTo(x-R*kappa,y+R,x-R,y+R*kappa,x-R,y);
			areas[i].curveTo(x-R,y-R*kappa,x-R*kappa,y-R,x,y-R);
			// A second, concentric circle is added to the same path with the destination sigma as
			// its radius.
			R = bandwidth2[i];
			areas[i].moveTo(x, y-R);
			areas[i].curveTo(x+R*kappa,y-R,x+R,y-R*kappa,x+R,y);
			areas[i].curveTo(x+R,y+R*kappa,x+R*kappa,y+R,x,y+R);
			areas[i].curveTo(x-R*kappa,y+R,x-R,y+R*kappa,x-R,y);
			areas[i].curveTo(x-R,y-R*kappa,x-R*kappa,y-R,x,y-R);
		}
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";
		Object[][] records = new Object[pointclusters.size()][1];
		for (int i = 0; i < pointclusters.size(); i++) {
			// The clusterid attribute is the list index i, matching row and column i of the weight
			// matrix, not getClusterid().
			records[i][0] = i;
		}
		
		// write shape
		ShapefileDataReader.writeShapes(areas, clusterfilename, ShapeType.POLYGON);
		// write attribute table
		ShapefileDataReader.writeDbfData(fileNames, records, clusterfilename);

		System.out.println("clusteroutline file done "+clusterfilename);

	}


}
