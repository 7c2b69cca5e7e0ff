/*
 * Clusters taxi origin–destination flows with a DBSCAN-style search and prints the mean origin and
 * destination of each cluster. Rows of a CSV become point pairs; only flows in a time window are
 * kept, then those that pass a check against boundary polygons. Duplicate points are merged and
 * each point gets a weighted list of nearest neighbours through a Voronoi index. Two flows are
 * neighbours when their origins and their destinations are both neighbours. The clusters grow
 * outward from flows that have at least minpt such neighbours. Point ids 2i and 2i+1 and flow id i
 * are kept throughout, so the code can move between flows and their points by arithmetic.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.Voronoi_kNearestNeighbor;

import java.awt.Shape;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class DBSCAN_FLOW_NYC {

	public static void main(String[] args) {
		
		// k limits the weight of each point's neighbour list, and minpt is the number of
		// neighbouring flows a flow needs to start or extend a cluster.
		int k = 200;
		int minpt = 5;
		
		ShapeFile shp = null;
		String boundaryshape = "C:\\Users\\analyst\\workspace\\research\\data\\NYC_Taxi\\NYC_boudary.shp";
		// If the shapefile cannot be opened, a dialog is shown and the program exits; the polygons
		// used later are read from the same path by MapUtil.
		try{
			shp = new ShapeFile(boundaryshape);
		}catch(Exception e){
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e.printStackTrace();
			System.exit(1);
		}
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\research\\data\\NYC_Taxi\\flow_event.csv";
		File ptsFile = new File(strPtsFilePath);
		
		// Read the points from the file
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		
		int rows = csvReader.rowCount;
		PointFlow[] flowlist2 = new PointFlow[rows];
		Point[] pointlist = new Point[rows*2];
		
		int index = 0;
        for (int i = 0; i < csvReader.rowCount; i++) {
        	
        	double dX = Double.valueOf(csvReader.values[i][0]);
            double dY = Double.valueOf(csvReader.values[i][1]);
            double oX = Double.valueOf(csvReader.values[i][3]);
            double oY = Double.valueOf(csvReader.values[i][4]);
            // Column 2 is compared with values in seconds, so 10*60*60 = 36000 and 12*60*60 =
            // 43200; flows at exactly those values are dropped.
            double str_date = Double.valueOf(csvReader.values[i][2]);
            
            
        	// Points are created for every row, kept or not, so ids stay 2i and 2i+1 and match the
        	// flow id i.
        	pointlist[2*i] = new Point(2*i,oX,oY);
			pointlist[2*i+1] = new Point(2*i+1,dX,dY);
			// keep only flows whose time value lies between hour 10 and hour 12
			if(str_date > 10*60*60 && str_date < 12*60*60){	
				flowlist2[index] = new PointFlow(i,pointlist[2*i],pointlist[2*i+1],1,null);
				index++;
			}
		}
        // Copies the kept flows into an array of exact length, since flowlist2 is sized for all
        // rows.
        PointFlow[] flowlist = new PointFlow[index];
        for(int i = 0; i < index; ++i){
        	flowlist[i] = flowlist2[i];
        }
        csvReader = null;
        
        if(pointlist == null || flowlist == null){
        	System.out.println("data load failed");
        }
        System.out.println("check outside points");
        // Only flows returned by the border check take part in later steps; their start and end
        // points form the point set for duplicate removal.
        PointFlow[] checkedflow = DataCheck.CrossBorderCheck2(flowlist, shapes);
        Point[] point_boundary =new Point[checkedflow.length*2];
        
        for(int i = 0;i < checkedflow.length;++i){
        	point_boundary[2*i] = checkedflow[i].getStartpoint();
        	point_boundary[2*i+1] = checkedflow[i].getEndpoint();
        }
        System.out.println(checkedflow.length);
        System.out.println("check duplicate points");
        int num = pointlist.length;
        ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(point_boundary);
        System.out.println(checkedpoints.size());
        System.out.println("build index");
        java.util.Map<Point, ArrayList<Point>> multimap = Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints);
        
        // Flows are looked up by id, since ids are row numbers and no longer array positions after
        // filtering.
        HashMap<Integer, PointFlow> flow_store = new HashMap<Integer, PointFlow>(checkedflow.length);
        
        for(int i = 0;i < checkedflow.length;++i){
        	flow_store.put(checkedflow[i].getId(), checkedflow[i]);
        }
        
       
        HashMap<Integer, ArrayList<Integer>> flow_neighbor = new HashMap<Integer, ArrayList<Integer>>(checkedflow.length);
 
        HashMap<Integer, ArrayList<Integer>> point_neighbor = new HashMap<Integer, ArrayList<Integer>>(checkedpoints.size());
        
        
       
         // the ids of the points (and the duplicates they represent) nearest each point, up to weight k;
         // a point that alone weighs k or more gets itself and its duplicates
         int[] flags = new int[pointlist.length];
         java.util.Arrays.fill(flags, -1);
         for(int i = 0; i < checkedpoints.size();i++){
        	 ArrayList<Integer> nearestk = Voronoi_kNearestNeighbor.SearchNearestNeighborID(i, checkedpoints, k, 0, Double.MAX_VALUE, multimap, flags);
        	 point_neighbor.put(checkedpoints.get(i).getId(), nearestk);
        	 if(checkedpoints.get(i).getRepresentedPoints() != null)
        		 for(Point p : checkedpoints.get(i).getRepresentedPoints()) {point_neighbor.put(p.getId(), nearestk); if(!nearestk.contains(p.getId())) nearestk.add(p.getId());}
         }
         
         // two flows are neighbors when both their start and end points are neighbors
         for(int i = 0;i < checkedflow.length;++i){
        
        	 int flowid = checkedflow[i].getId();
        	 Point startpoint = checkedflow[i].getStartpoint();
        
        	 int startid = startpoint.getId();
        	 Point endpoint = checkedflow[i].getEndpoint();
 
        	 int endid = endpoint.getId();
        	 ArrayList<Integer> start_nearestk = point_neighbor.get(startid);
        	 ArrayList<Integer> end_nearestk = point_neighbor.get(endid);
     
        	 for(int j = 0;j < start_nearestk.size();j++){
        		 int sid = start_nearestk.get(j);
        		 // An even id marks an origin; its flow is sid/2 and that flow's destination is
        		 // sid+1, so origin 14 counts only if point 15 is near this flow's end.
        		 if(sid%2 == 0){
        			 if(end_nearestk.contains(sid+1)){
            			 ArrayList<Integer> nearflow = flow_neighbor.get(flowid);
            			 if(nearflow == null){
            				 ArrayList<Integer> flow_near = new ArrayList<Integer>();
            				 flow_near.add(sid/2);
            				 flow_neighbor.put(flowid, flow_near);
            			 }else{
            				 nearflow.add(sid/2);
            			 }
            			 
        			 }
        		 }
        		 
        	 }
         }
         int clusterid = 0;
         int clid = 0;
         // Flows are visited in order; a flow with a cluster id other than -1 was already claimed
         // by an earlier expansion.
         for(int i = 0;i < checkedflow.length;++i){
         
        	 int flowid = checkedflow[i].getId();
        	 clusterid = checkedflow[i].getClusterid();
        	 if(clusterid != -1){
        		 
        	 }else{
        		 
        		 ArrayList<Integer> nearsflow = flow_neighbor.get(flowid);
        		 // A core flow seeds a new cluster, and all its unclaimed neighbours are labelled
        		 // at once.
        		 if(nearsflow.size() >= minpt){
        			 if(clid == 7){
        				 System.out.print("");
        			 }
        			 ArrayList<Integer> seed;
        			 seed = new ArrayList<Integer>();
        			 checkedflow[i].setClusterid(clid);
        			 seed.addAll(nearsflow);
        			 for(int j = 0;j < seed.size();j++){
        				 PointFlow pf = flow_store.get(seed.get(j));
        				 if(pf.getClusterid() == -1){
        					 pf.setClusterid(clid);
			        	 }
        			 }
        			 // The seed flow is taken off the queue; the rest are expanded in order.
        			 seed.remove((Integer)flowid);
        			 while(seed.size() > 0){
	        			 Integer cuurrentP = seed.get(0);
	        	
	        			 ArrayList<Integer> results = flow_neighbor.get((Integer)cuurrentP);
	        			 // Only core flows spread the cluster; a border flow keeps its label but
	        			 // adds no neighbours.
	        			 if(results.size() >= minpt){
	        				 for(int m = 0;m < results.size();m++){
	        					 Integer resultP = results.get(m);
	        
	        					 // New flows are labelled and queued together, so a flow enters at
	        					 // most one cluster and is queued only once.
	        					 if(flow_store.get(resultP).getClusterid() == -1){
	        						 if(seed.contains(resultP) == false){
	        							 seed.add(resultP);
	        							 flow_store.get(resultP).setClusterid(clid);
	        						 }
	        						
	        					 }
	        				 }
	        			 }
	        			 seed.remove(cuurrentP);
	        		 }
        			 clid++;
        		 }else{
        			 // Non-core flows are marked as noise with -1, but a later expansion may still
        			 // claim them, since that test only looks for -1.
        			 checkedflow[i].setClusterid(-1);
        		 }
        	 }
         }
         
        System.out.println("cluster number:"+clid);
        // Per cluster: sums of origin x and y, destination x and y, and the flow count; the size
        // clid+1 leaves one row that stays empty.
        double[][] flows = new double[clid+1][5];
        for(int i = 0;i < flows.length ;i++){
        	for(int j = 0;j < 5;j++){
        		
        		flows[i][j] = 0.0;
        	}
        }
        for(int i = 0;i < checkedflow.length;i++){
        	int clusid = checkedflow[i].getClusterid();
        	if(clusid != -1){
	        	flows[clusid][0] += checkedflow[i].getStartpoint().getX();
				flows[clusid][1] += checkedflow[i].getStartpoint().getY();
				flows[clusid][2] += checkedflow[i].getEndpoint().getX();
				flows[clusid][3] += checkedflow[i].getEndpoint().getY();
	        	flows[clusid][4]++;
        	}
        	
        }
        
        for(int i = 0;i < flows.length ;i++){
        	if(flows[i][4] != 0){
	        	// Origins print with id 2i and destinations with 2i+1, each as the mean over the
	        	// cluster's flows; clusters with no flows are skipped.
	        	System.out.print(i*2+",");
	        	System.out.print(flows[i][0]/flows[i][4]+",");
	        	System.out.println(flows[i][1]/flows[i][4]+",");
	        	System.out.print(i*2+1+",");
	        	System.out.print(flows[i][2]/flows[i][4]+",");
	        	System.out.println(flows[i][3]/flows[i][4]+",");
        	}
        }
        for(int i = 0;i < flows.length ;i++){
        	if(flows[i][4] != 0){
	        	// Links each cluster's origin id to its destination id, with the cluster's flow
	        	// count as a weight.
	        	System.out.print(i*2+",");
	        	System.out.print(i*2+1+",");
	        	System.out.println(flows[i][4]);
        	}
        }

	}

}
