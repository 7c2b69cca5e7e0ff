/*
 * Merges contiguous polygons into regions by greedy single-linkage, working from the most similar
 * neighbour pairs to the least similar. Polygons come from a shapefile, and integer attributes for
 * each polygon come from a CSV file with one row per polygon. A contiguity file lists neighbouring
 * pairs. Each pair is weighted by the Euclidean distance between six per-polygon ratios, and pairs
 * are sorted ascending and then processed to grow or merge clusters of DataItems. Each surviving
 * cluster's polygons are unioned and written as a polygon shapefile with a single clusterid field.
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

public class AgglomerativeClustering {
	
	public static void main(String[] args){
		
		// Only appears in the output file name; the merge loop has no stopping distance.
		int threshold = 15;
		
		ShapeFile shp = null ;
		String boundaryshape = "C:\\Users\\someuser\\work\\datareducing\\somvis_data\\clusters49_100.shp";
		try {
			// A failed open shows a dialog and continues; the polygons used later are read
			// separately by createPolygons.
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,"Cannot open the shape file: "+boundaryshape);
			e1.printStackTrace();		
		}
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		// areas[i] must line up with CSV row i, because cluster members later index this array by
		// row number.
		Area[] areas = new Area[shapes.length];
		for(int i=0;i<areas.length;i++){
			areas[i] = new Area(shapes[i]);
		}
		
		// CSV data file
		String regionfilePath = "C:\\Users\\someuser\\work\\datareducing\\somvis_data\\clusters49_100.csv";
		File regionFile = new File(regionfilePath);
		ReadCSVFile csvReader2 = new ReadCSVFile(regionFile,true);
		
		int regionrows = csvReader2.rowCount;
		// Columns 0 to 28 come from the CSV, and columns 29 and 30 are filled in afterwards.
		int clusterdata[][] = new int[regionrows][31];
		for(int i=0;i<csvReader2.rowCount;i++){
			clusterdata[i][0] = Integer.valueOf(csvReader2.values[i][0]);
			clusterdata[i][1] = Integer.valueOf(csvReader2.values[i][1]);
			clusterdata[i][2] = Integer.valueOf(csvReader2.values[i][2]);
			clusterdata[i][3] = Integer.valueOf(csvReader2.values[i][3]);
			clusterdata[i][4] = Integer.valueOf(csvReader2.values[i][4]);
			clusterdata[i][5] = Integer.valueOf(csvReader2.values[i][5]);
			clusterdata[i][6] = Integer.valueOf(csvReader2.values[i][6]);
			clusterdata[i][7] = Integer.valueOf(csvReader2.values[i][7]);
			clusterdata[i][8] = Integer.valueOf(csvReader2.values[i][8]);
			clusterdata[i][9] = Integer.valueOf(csvReader2.values[i][9]);
			clusterdata[i][10] = Integer.valueOf(csvReader2.values[i][10]);
			clusterdata[i][11] = Integer.valueOf(csvReader2.values[i][11]);
			clusterdata[i][12] = Integer.valueOf(csvReader2.values[i][12]);
			clusterdata[i][13] = Integer.valueOf(csvReader2.values[i][13]);
			clusterdata[i][14] = Integer.valueOf(csvReader2.values[i][14]);
			clusterdata[i][15] = Integer.valueOf(csvReader2.values[i][15]);
			clusterdata[i][16] = Integer.valueOf(csvReader2.values[i][16]);
			clusterdata[i][17] = Integer.valueOf(csvReader2.values[i][17]);
			clusterdata[i][18] = Integer.valueOf(csvReader2.values[i][18]);
			clusterdata[i][19] = Integer.valueOf(csvReader2.values[i][19]);
			clusterdata[i][20] = Integer.valueOf(csvReader2.values[i][20]);
			clusterdata[i][21] = Integer.valueOf(csvReader2.values[i][21]);
			clusterdata[i][22] = Integer.valueOf(csvReader2.values[i][22]);
			clusterdata[i][23] = Integer.valueOf(csvReader2.values[i][23]);
			clusterdata[i][24] = Integer.valueOf(csvReader2.values[i][24]);
			clusterdata[i][25] = Integer.valueOf(csvReader2.values[i][25]);
			clusterdata[i][26] = Integer.valueOf(csvReader2.values[i][26]);
			clusterdata[i][27] = Integer.valueOf(csvReader2.values[i][27]);
			clusterdata[i][28] = Integer.valueOf(csvReader2.values[i][28]);
		}
		
		String regionfilePath2 = "C:\\Users\\someuser\\work\\datareducing\\somvis_data\\clusters49_100.ctg";
		File regionFile2 = new File(regionfilePath2);
		ReadCSVFile csvReader3 = new ReadCSVFile(regionFile2,true);
		
		int regionrows2 = csvReader3.rowCount;
		// Each row holds two polygon row indices, which must be valid rows of clusterdata.
		int ctg[][] = new int[regionrows2][2];
		double weight[][] = new double[regionrows2][2];
		for(int i=0;i<csvReader3.rowCount;i++){
			ctg[i][0] = Integer.valueOf(csvReader3.values[i][0]);
			ctg[i][1] = Integer.valueOf(csvReader3.values[i][1]);
		}
		
		for(int i=0;i<ctg.length;i++){
			int j = ctg[i][0];
			int k = ctg[i][1];
			// These are double divisions, so a zero denominator gives Infinity or NaN rather than
			// throwing.
			double netflow1_5_a = (double)clusterdata[j][7]/(double)clusterdata[j][8];
			double netflow5_9_a = (double)clusterdata[j][11]/(double)clusterdata[j][12];
			double netflow9_13_a = (double)clusterdata[j][15]/(double)clusterdata[j][16];
			double netflow13_17_a = (double)clusterdata[j][19]/(double)clusterdata[j][20];
			double netflow17_21_a = (double)clusterdata[j][23]/(double)clusterdata[j][24];
			double netflow21_1_a = (double)clusterdata[j][27]/(double)clusterdata[j][28];

			double netflow1_5_b = (double)clusterdata[k][7]/(double)clusterdata[k][8];
			double netflow5_9_b = (double)clusterdata[k][11]/(double)clusterdata[k][12];
			double netflow9_13_b = (double)clusterdata[k][15]/(double)clusterdata[k][16];
			double netflow13_17_b = (double)clusterdata[k][19]/(double)clusterdata[k][20];
			double netflow17_21_b = (double)clusterdata[k][23]/(double)clusterdata[k][24];
			double netflow21_1_b = (double)clusterdata[k][27]/(double)clusterdata[k][28];
			
			// Keeping the pair index in column 0 lets the sorted rows still find their ctg entry.
			// Example: if every ratio differs by 0.5, the distance is sqrt(6*0.25) ≈ 1.22.
			weight[i][0] = i;
			weight[i][1] = Math.sqrt((netflow1_5_a-netflow1_5_b)*(netflow1_5_a-netflow1_5_b)+
					(netflow5_9_a-netflow5_9_b)*(netflow5_9_a-netflow5_9_b)+
					(netflow9_13_a-netflow9_13_b)*(netflow9_13_a-netflow9_13_b)+
					(netflow13_17_a-netflow13_17_b)*(netflow13_17_a-netflow13_17_b)+
					(netflow17_21_a-netflow17_21_b)*(netflow17_21_a-netflow17_21_b)+
					(netflow21_1_a-netflow21_1_b)*(netflow21_1_a-netflow21_1_b));
		}
		
		sort(weight);
		
		int clusterid = -1;
		
		for(int i=0;i<clusterdata.length;i++){
			clusterdata[i][29] = clusterid;	
			clusterdata[i][30] = 1;
		}
		
		ArrayList<Cluster> clusters = new ArrayList<Cluster>();
		ArrayList<DataItem> data = new ArrayList<DataItem>();
		for(int i=0;i<regionrows;i++){
			// Each item starts unclustered (-1) and carries its CSV row index, which getData later
			// returns for the areas lookup.
			DataItem dataitem = new DataItem(-1,i);
			data.add(dataitem);
		}
		
		ArrayList<Cluster> finalClusters = new ArrayList<Cluster>();
		int cid = -1;
		PointClusterManager clustermanager = new PointClusterManager();
		// Pairs come in ascending distance order. If both ends are in different clusters, the
		// clusters merge. If one end is clustered, the other joins it. If neither is clustered,
		// they start a new cluster. Pairs already in the same cluster are left alone.
		for(int i=0;i<weight.length;i++){
			int k = (int)weight[i][0];
			int m = ctg[k][0];
			int n = ctg[k][1];
			// A pair that links a polygon to itself is skipped.
			if(m!=n){
				DataItem c1 = data.get(m);
				DataItem c2 = data.get(n);
				int startid = c1.getClusterid();
				int endid = c2.getClusterid();
				if(startid!=-1 && endid!=-1){
					if(startid!=endid){//need to merge two clusters
						// Cluster ids are used as list positions, so a cluster's id must equal its
						// index in clusters.
						Cluster cluster1 = clusters.get(startid);
						Cluster cluster = clusters.get(endid);
						for(int j=0;j<cluster.getData().size();j++){
							cluster1.addItem(cluster.getData().get(j));
						}
						// The absorbed cluster stays in the list so later indices keep their
						// positions; id -1 marks it as dead for the output step.
						cluster.setClusterid(-1);
					}
				}else{
					if(startid!=-1 && endid==-1){
						Cluster cluster1 = clusters.get(startid);
						cluster1.addItem(c2);
					}else if(startid==-1 && endid!=-1){
						Cluster cluster1 = clusters.get(endid);
						cluster1.addItem(c1);
					}else{
						int clusternum = PointClusterManager.clusternum;
						// A new id is read from the static counter and then increased, which keeps
						// ids equal to list positions while this loop is the only user.
						Cluster cluster3 = new Cluster(clusternum);
						cluster3.addItem(c1);
						cluster3.addItem(c2);
						clusters.add(cluster3);
						PointClusterManager.clusternum=PointClusterManager.clusternum+1;
					}
				}
				
			}
		}
		
		ArrayList<Area> regionlist = new ArrayList<Area>();
		for(int i=0;i<clusters.size();i++){
			// Dead clusters are skipped, so output region i is the i-th live cluster, not cluster
			// id i.
			if(clusters.get(i).getClusterid()!=-1){
				ArrayList<DataItem> datas = clusters.get(i).getData();
				Area region = new Area();
				for(int j=0;j<datas.size();j++){
					int id = datas.get(j).getData();
					region.add(areas[id]);
				}
				regionlist.add(region);
			}
		}
		Area[] region = new Area[regionlist.size()];
		
		for(int i=0;i<region.length;i++){
			region[i] = regionlist.get(i);
		}
		
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";

		Object[][] records = new Object[region.length][1];
		for (int i = 0; i < region.length; i++) {
			// The written clusterid is the output position, renumbered from 0 with no gaps.
			records[i][0] = i;
		}
		
		String filename = "C:\\Users\\someuser\\work\\datareducing\\timesimilarityregions_"+threshold;
		ShapefileDataReader.writeShapes(region, filename, ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, filename);
		System.out.println("clusteroutline file done "+filename);
	}
	
	/**
	 * Exchange sort, ascending by column 1, with O(n²) comparisons. Whole rows are swapped so each
	 * pair index stays with its distance. Example: [[0,0.5],[1,0.2]] becomes [[1,0.2],[0,0.5]]. A
	 * NaN distance never compares as smaller, so a NaN row is never swapped.
	 */
	public static void sort(double num[][]){
		for(int i=0;i<num.length;i++){
			for(int j=i+1;j<num.length;j++){
				if(num[j][1]<num[i][1]){
					double  temp[] = num[j];
					num[j] = num[i];
					num[i] = temp;
				}
			}
		}
	}
	
}
