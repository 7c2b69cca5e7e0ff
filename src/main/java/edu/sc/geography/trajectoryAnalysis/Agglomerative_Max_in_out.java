/*
 * Groups neighbouring map regions into larger regions and writes their merged outlines to a
 * polygon shapefile. main reads three inputs: the region polygons, a table of 29 integer
 * attributes per region, and a from/to list of adjacent region pairs. It scores each adjacency
 * from six attribute columns and orders the adjacencies with sort. It then merges regions edge by
 * edge into Cluster objects and unions each surviving cluster's polygons. Table row i, polygon i
 * and region id i in the adjacency list all refer to the same region.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.shp.ShapeType;

public class Agglomerative_Max_in_out {

	public static void main(String[] args) {
		int threshold=10;
		
		ShapeFile shp = null;
		String boundaryshape= "C:\\Users\\user\\work\\datareducing\\somvis_data\\clusters49_100.shp";
		
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		// Area copies let a cluster's member polygons be unioned later. Because areas[id] is
		// looked up by table row index, the shapefile records must be in the same order as the CSV
		// rows.
		Area[] areas = new Area[shapes.length];
		for(int i=0;i<areas.length;i++){
			areas[i]=new Area(shapes[i]);
		}
		
		//load cluster information
		String regionfilePath = "C:\\Users\\user\\work\\datareducing\\somvis_data\\clusters49_100.csv";
		File regionFile = new File(regionfilePath);
		ReadCSVFile csvReader2 = new ReadCSVFile(regionFile,true);
		int regionrows=csvReader2.rowCount;
		//x,id,read_num, cell_num,passs_sum,	flow_sum,	netf_sum,until 28
		int[][] clusterdata=new int[regionrows][31];
		for (int i = 0; i < csvReader2.rowCount; i++) {
			// Columns 0 to 28 are parsed as integers, so a blank or decimal cell throws
			// NumberFormatException. Columns 29 and 30 are left for per-region state.
			clusterdata[i][0]=Integer.valueOf(csvReader2.values[i][0]);
			clusterdata[i][1]=Integer.valueOf(csvReader2.values[i][1]);
			clusterdata[i][2]=Integer.valueOf(csvReader2.values[i][2]);
			clusterdata[i][3]=Integer.valueOf(csvReader2.values[i][3]);
			clusterdata[i][4]=Integer.valueOf(csvReader2.values[i][4]);
			clusterdata[i][5]=Integer.valueOf(csvReader2.values[i][5]);
			clusterdata[i][6]=Integer.valueOf(csvReader2.values[i][6]);
			clusterdata[i][7]=Integer.valueOf(csvReader2.values[i][7]);
			clusterdata[i][8]=Integer.valueOf(csvReader2.values[i][8]);
			clusterdata[i][9]=Integer.valueOf(csvReader2.values[i][9]);
			clusterdata[i][10]=Integer.valueOf(csvReader2.values[i][10]);
			clusterdata[i][11]=Integer.valueOf(csvReader2.values[i][11]);
			clusterdata[i][12]=Integer.valueOf(csvReader2.values[i][12]);
			clusterdata[i][13]=Integer.valueOf(csvReader2.values[i][13]);
			clusterdata[i][14]=Integer.valueOf(csvReader2.values[i][14]);
			clusterdata[i][15]=Integer.valueOf(csvReader2.values[i][15]);
			clusterdata[i][16]=Integer.valueOf(csvReader2.values[i][16]);
			clusterdata[i][17]=Integer.valueOf(csvReader2.values[i][17]);
			clusterdata[i][18]=Integer.valueOf(csvReader2.values[i][18]);
			clusterdata[i][19]=Integer.valueOf(csvReader2.values[i][19]);
			clusterdata[i][20]=Integer.valueOf(csvReader2.values[i][20]);
			clusterdata[i][21]=Integer.valueOf(csvReader2.values[i][21]);
			clusterdata[i][22]=Integer.valueOf(csvReader2.values[i][22]);
			clusterdata[i][23]=Integer.valueOf(csvReader2.values[i][23]);
			clusterdata[i][24]=Integer.valueOf(csvReader2.values[i][24]);
			clusterdata[i][25]=Integer.valueOf(csvReader2.values[i][25]);
			clusterdata[i][26]=Integer.valueOf(csvReader2.values[i][26]);
			clusterdata[i][27]=Integer.valueOf(csvReader2.values[i][27]);
			clusterdata[i][28]=Integer.valueOf(csvReader2.values[i][28]);
		}
		
		String regionfilePath2 = "C:\\Users\\user\\work\\datareducing\\somvis_data\\clusters49_100.ctg";
		File regionFile2 = new File(regionfilePath2);
		ReadCSVFile csvReader3 = new ReadCSVFile(regionFile2, true);
		int regionrows2=csvReader3.rowCount;
		// Each row is one adjacency, given as two zero-based row indices into clusterdata. An id
		// outside 0..regionrows-1 fails with ArrayIndexOutOfBoundsException in the scoring loop.
		// weight holds the edge index and its score.
		int[][] ctg=new int[regionrows2][2];//from to
		double[][] weight=new double[regionrows2][2];
		for (int i = 0; i < csvReader3.rowCount; i++) {
			ctg[i][0]=Integer.valueOf(csvReader3.values[i][0]);
			ctg[i][1]=Integer.valueOf(csvReader3.values[i][1]);
		}
		
		for(int i=0;i<ctg.length;i++){
			int j=ctg[i][0];
			int k=ctg[i][1];
			
			int netflow1_5_a=clusterdata[j][7];
			int netflow5_9_a=clusterdata[j][11];
			int netflow9_13_a=clusterdata[j][15];
			int netflow13_17_a=clusterdata[j][19];
			int netflow17_21_a=clusterdata[j][23];
			int netflow21_1_a=clusterdata[j][27];
			
			int netflow1_5_b=clusterdata[k][7];
			int netflow5_9_b=clusterdata[k][11];
			int netflow9_13_b=clusterdata[k][15];
			int netflow13_17_b=clusterdata[k][19];
			int netflow17_21_b=clusterdata[k][23];
			int netflow21_1_b=clusterdata[k][27];
					
			// The score is |a+b|² − |a|² − |b|² over the six columns, which equals twice the dot
			// product of the two regions' vectors. With a=(3,0,0,0,0,0) and b=(2,0,0,0,0,0),
			// mds=25, ads=9 and bds=4, giving 12 = 2·3·2. Same-signed values raise the score and
			// opposite signs lower it. All of this is int arithmetic, so it wraps once the squared
			// sums pass Integer.MAX_VALUE.
			int mds=(netflow1_5_a+netflow1_5_b)*(netflow1_5_a+netflow1_5_b)+
					(netflow5_9_a+netflow5_9_b)*(netflow5_9_a+netflow5_9_b)+
					(netflow9_13_a+netflow9_13_b)*(netflow9_13_a+netflow9_13_b)+
					(netflow13_17_a+netflow13_17_b)*(netflow13_17_a+netflow13_17_b)+
					(netflow17_21_a+netflow17_21_b)*(netflow17_21_a+netflow17_21_b)+
					(netflow21_1_a+netflow21_1_b)*(netflow21_1_a+netflow21_1_b);
			
			int ads=netflow1_5_a*netflow1_5_a+
					netflow5_9_a*netflow5_9_a+
					netflow9_13_a*netflow9_13_a+
					netflow13_17_a*netflow13_17_a+
					netflow17_21_a*netflow17_21_a+
					netflow21_1_a*netflow21_1_a;
			
			int bds=netflow1_5_b*netflow1_5_b+
					netflow5_9_b*netflow5_9_b+
					netflow9_13_b*netflow9_13_b+
					netflow13_17_b*netflow13_17_b+
					netflow17_21_b*netflow17_21_b+
					netflow21_1_b*netflow21_1_b;
					
			
			//edge index and the change of squared net flow when merging the two regions
			weight[i][0]=i;
			// The cast makes this a double division, so a zero column-4 sum yields Infinity or NaN
			// rather than an exception. For example, 12 over column-4 values 3 and 1 gives 3.0.
			weight[i][1]=(double)(mds-ads-bds)/(clusterdata[j][4]+clusterdata[k][4]);
		}
		
		
		//sort according to weight
		sort(weight);
		
		int clusterid=-1;
		
		for(int i=0;i<clusterdata.length;i++){//unclassified
			clusterdata[i][29]=-1;//cluster id
			clusterdata[i][30]=1;//divided
		}
		ArrayList<Cluster> clusters =new ArrayList<Cluster>();
		ArrayList<DataItem> data=new ArrayList<DataItem>();//if it's assigned, its clusterid !=-1
		for(int i=0;i<regionrows;i++){
			DataItem dataitem=new DataItem(-1, i);
			data.add(dataitem);
		}
		ArrayList<DataItem> neighbors=new ArrayList<DataItem>();
		int cid=-1;
		PointClusterManager manager=new PointClusterManager();
		
		// Edges are taken from the highest score down. Every edge with distinct ends is applied,
		// so the order decides which cluster absorbs which, not whether two regions end up
		// together.
		for(int i=0;i<weight.length;i++){
			
			int k=(int)weight[i][0];
			
			int m=ctg[k][0];
			int n=ctg[k][1];
			
			if(m!=n){
				DataItem c1=data.get(m);
				DataItem c2=data.get(n);
				int startid=c1.getClusterid();
				int endid=c2.getClusterid();
				if(startid!=-1 && endid!=-1){
					if(startid!=endid){//if both are classified
						// Cluster ids double as positions in clusters, so ids taken from
						// PointClusterManager.clusternum must stay in step with clusters.add.
						// addItem re-stamps the moved items with cluster1's id. The absorbed
						// cluster keeps its list but is marked -1, so the output loop skips it.
						Cluster cluster1=clusters.get(startid);
						Cluster cluster=clusters.get(endid);
						for(int j=0;j<cluster.getData().size();j++){
							cluster1.addItem(cluster.getData().get(j));
						}
						cluster.setClusterid(-1);
					}
				}
				else if(startid!=-1 && endid==-1){
					Cluster cluster1=clusters.get(startid);
					cluster1.addItem(c2);
				}
				else if(startid==-1 && endid!=-1){
					Cluster cluster1=clusters.get(endid);
					cluster1.addItem(c1);
				}
				else{//both -1
					// Neither end is classified yet, so a new cluster is opened with the next
					// global id, and the counter is advanced only after the cluster is added.
					int clusternum=PointClusterManager.clusternum;
					Cluster cluster3 = new Cluster(clusternum);
					cluster3.addItem(c1);
					cluster3.addItem(c2);
					clusters.add(cluster3);
					PointClusterManager.clusternum++;
				}
			}
		}
		
		ArrayList<Area> regionlist=new ArrayList<Area>();
		for(int i=0;i<clusters.size();i++){
			
			// Only clusters still carrying an id are written. A region that shares no edge with a
			// different region never joins a cluster and is absent from the output.
			if(clusters.get(i).getClusterid()!=-1){
				ArrayList<DataItem> datas=clusters.get(i).getData();
				Area region = new Area();
				for(int j=0;j<datas.size();j++){
					int id=datas.get(j).getData();
					region.add(areas[id]);
				}
				regionlist.add(region);
			}
		}

		Area[] region=new Area[regionlist.size()];
		for(int i=0;i<region.length;i++){
			region[i]=regionlist.get(i);
		}
		
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";
	
		Object[][] records = new Object[region.length][1];
		for (int i = 0; i < region.length; i++) {
			// The written clusterid is the output position i, not the internal cluster id, which
			// has gaps where clusters were absorbed.
			records[i][0] = i;
		}
		
		String filename = "C:\\Users\\user\\work\\datareducing\\max_regions_divide_total_"+threshold;
		
		ShapefileDataReader.writeShapes(region, filename,
				ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, filename);
		System.out.println("clusteroutline file done " + filename);
		
	}
	
	/**
	 * Orders rows by column 1, highest first, by swapping whole row arrays, so each edge index in
	 * column 0 stays with its score. The sort is quadratic in the number of edges and can reverse
	 * equal scores: [(a,1),(b,1),(c,2)] becomes [c,b,a].
	 */
	public static void sort(double[][] num){
		for(int i=0;i<num.length;i++){
			for(int j=i+1;j<num.length;j++){
				if(num[j][1]>num[i][1]){
					double[] temp=num[j];
					num[j]=num[i];
					num[i]=temp;
				}
			}
		}
	}
}
