/*
 * Groups points into clusters by walking the edges that MSTEdgeFactory.getMSTEdge builds from the
 * points and a neighbour count k, joining the two end points of each edge in a union-like step.
 * Each variant maps point ids to Points and reads each point's cluster id, where -1 means not yet
 * clustered. It then either starts a new two-point cluster, adds a loose point to its partner's
 * cluster, or merges two clusters. The PointCluster variants take ids from the shared static
 * counter PointClusterManager.clusternum and use a cluster's id as its index in clusterslist, so
 * ids and list positions must stay in step. They finish by dropping clusters whose id is -1 and
 * renumbering the rest from 0, writing each new id back into the member points.
 */
package edu.sc.geography.trajectoryAnalysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SNNCluster {

    
    /**
     * 聚类（SNN），聚类id为key，lists为value;这个地方并没有考虑聚类时点集的状态,merge总是指向Startpoint
     * @return 聚类id到cluster中的元素的映射
     */
    public HashMap<Integer,ArrayList<Point>> SNNClustering_(ArrayList<Point> checkedpoints,int k,int thre){
    	// Returns a map keyed by cluster id. Ids come from the local counter num, so they start at
    	// 0, but merges remove keys and leave gaps: merging cluster 2 into cluster 0 leaves keys 0
    	// and 1.
    	HashMap<Integer,ArrayList<Point>> clusters= new HashMap<Integer,ArrayList<Point>>();
    	// Edges are built over the caller's list itself and then sorted by PointEdge's natural
    	// ordering, which fixes the order in which points get joined; the printed value is only
    	// the edge count.
    	ArrayList<PointEdge> mstedges = MSTEdgeFactory.getMSTEdge(checkedpoints, k);
    	System.out.println(mstedges.size());
    	Collections.sort(mstedges);
    	//点集
    	HashMap<Integer,Point> pointlist = new HashMap<Integer,Point>(checkedpoints.size()*2);
    	// Edges carry their own end point objects, so each end is looked up again by id here to
    	// reach the Point in checkedpoints whose cluster id is read and written.
    	for(int i=0;i<checkedpoints.size();i++){
    		pointlist.put(checkedpoints.get(i).getId(), checkedpoints.get(i));
    	}
    	int num=0;
    	for(int i=0;i<mstedges.size();i++){
    		int startid = mstedges.get(i).getStartpoint().getId();
    		int endid = mstedges.get(i).getEndpoint().getId();
    		// A self loop joins nothing, so it is skipped.
    		if(startid==endid)
    			continue;
    		Point startpoint = pointlist.get(startid);
    		Point endpoint = pointlist.get(endid);
    		// Points are expected to arrive with cluster id -1; any other value is used directly
    		// as a key into clusters.
    		int startcluster = startpoint.getClusterid();
    		int endcluster = endpoint.getClusterid();
    		//startpoint和endpoint都已经属于cluster
    		if(startcluster!=-1&&endcluster!=-1){//都已经有cluster
    			//都已在cluster中，这两个cluster可合并
    			if(startcluster!=endcluster){
    				//合并
    				ArrayList<Point> cluster1 = clusters.get(startcluster);
    				// Size cap: two clusters stay apart only when both exceed thre. With thre 5,
    				// sizes 6 and 7 stay separate, while sizes 6 and 3 merge into one cluster of
    				// 9.
    				ArrayList<Point> cluster2 = clusters.get(endcluster);
    				//把cluster2中的元素删掉，加入cluster1时，修改clusterid
    				//两个cluster都大于thre时不合并
    				if(cluster1.size()>thre&&cluster2.size()>thre)
    					continue;
    				// Every member of the end cluster is relabelled with the start cluster's id
    				// and appended to it, and the end cluster's key is removed, so the start
    				// cluster is the one that survives.
    				for(int j=0;j<cluster2.size();j++){
    					cluster2.get(j).setClusterid(startcluster);
    					cluster1.add(cluster2.get(j));
    					clusters.put(startcluster, cluster1);
    					clusters.remove(endcluster);
    				}
    			}
    			//找到对应的cluster
    		}else if(startcluster!=-1&&endcluster==-1){
    			// The loose end point joins the start point's cluster and takes its id.
    			ArrayList<Point> cluster1= clusters.get(startcluster);
    			cluster1.add(endpoint);
    			endpoint.setClusterid(startcluster);
    			clusters.put(startcluster, cluster1);
    		}//如果endpoint存在cluster，而startpoint不在cluster中
    		else if(startcluster==-1&&endcluster!=-1){
    			//获得endpoint所在的cluster；
    			ArrayList<Point> cluster1 = clusters.get(endcluster);
    			// Mirror case: the loose start point joins the end point's cluster.
    			cluster1.add(startpoint);
    			startpoint.setClusterid(endcluster);
    			clusters.put(endcluster, cluster1);
    		}//如果startpoint和endpoint都不在cluster中，重新创建一个cluster，分配id号
    		else{
    			// Neither point is clustered yet, so a new two-point cluster gets the id num, and
    			// num is then advanced.
    			ArrayList<Point> cluster = new ArrayList<Point>();
    			cluster.add(startpoint);
    			cluster.add(endpoint);
    			startpoint.setClusterid(num);
    			endpoint.setClusterid(num);
    			clusters.put(num, cluster);
    			num++;
    		}
    	}
		return clusters;
    }
    /**
     * 基于点集的聚类(SNN)
     * @param checkedpoints
     * @param k
     * @return
     */
    public ArrayList<PointCluster> SNNClustering(ArrayList<Point> checkedpoints,int k,int thre){
    	// Follows the same edge walk as SNNClustering_, but clusters are PointCluster objects held
    	// in clusterslist, and merging is handed to PointClusterManager.mergeByWeight with the
    	// limit thre. The result holds the surviving clusters renumbered from 0.
    	ArrayList<PointCluster> clusters= new ArrayList<PointCluster>();
    	ArrayList<PointEdge> mstedges = MSTEdgeFactory.getMSTEdge(checkedpoints, k);
    	System.out.println(mstedges.size());
    	Collections.sort(mstedges);
    	PointClusterManager cm = new PointClusterManager();
    	//点集
    	HashMap<Integer,Point> pointlist = new HashMap<Integer,Point>(checkedpoints.size()*2);
    	for(int i=0;i<checkedpoints.size();i++){
    		pointlist.put(checkedpoints.get(i).getId(), checkedpoints.get(i));
    	}
    	//聚类集合
    	ArrayList<PointCluster> clusterslist = new ArrayList<PointCluster>();
    	int num=0;
    	for(int i=0;i<mstedges.size();i++){
    		int startid = mstedges.get(i).getStartpoint().getId();
    		int endid = mstedges.get(i).getEndpoint().getId();
    		if(startid==endid)
    			continue;
    		// Prints the key of each edge that is not a self loop and counts those edges in num,
    		// which is printed after the loop.
    		System.out.print(mstedges.get(i).getKey());
    		num++;
    		//点集中的点
    		Point startpoint = pointlist.get(startid);
    		Point endpoint = pointlist.get(endid);
    		// A cluster id doubles as an index into clusterslist, so it must equal the position at
    		// which that cluster was appended.
    		int startcluster = startpoint.getClusterid();
    		int endcluster = endpoint.getClusterid();
    		//startpoint和endpoint都已经属于cluster
    		if(startcluster!=-1&&endcluster!=-1){//都已经有cluster
    			//都已在cluster中，这两个cluster可合并
    			if(startcluster!=endcluster){
    				//合并
    				PointCluster cluster1 = clusterslist.get(startcluster);
    				PointCluster cluster2 = clusterslist.get(endcluster);
    				// Whether and how the two clusters combine, including any effect of thre, is
    				// decided inside mergeByWeight, which also receives the whole list.
    				cm.mergeByWeight(clusterslist,cluster1,cluster2,thre);
    			}
    			//找到对应的cluster
    		}else if(startcluster!=-1&&endcluster==-1){
    			PointCluster cluster1= clusterslist.get(startcluster);
    			cluster1.addItem(endpoint);
    		}//如果endpoint存在cluster，而startpoint不在cluster中
    		else if(startcluster==-1&&endcluster!=-1){
    			//获得endpoint所在的cluster；
    			PointCluster cluster1 = clusterslist.get(endcluster);
    			cluster1.addItem(startpoint);
    		}//如果startpoint和endpoint都不在cluster中，重新创建一个cluster，分配id号
    		else{
    			// New ids come from the static counter shared with PointClusterManager, not from a
    			// local one. An id matches the index the cluster is appended at only while the
    			// counter equals clusterslist.size().
    			int clusternum = PointClusterManager.clusternum;
    			PointCluster cluster3 = new PointCluster(clusternum);
    			cluster3.addItem(startpoint);
    			cluster3.addItem(endpoint);
    			clusterslist.add(cluster3);
    			PointClusterManager.clusternum++;
    		}
    	}
    	System.out.println(num);
    	// Compaction: clusters whose id is -1 are skipped and the rest are renumbered in list
    	// order, so ids 0, -1, 2 become 0 and 1, with every member point updated. Afterwards a
    	// point's id indexes the returned list, not clusterslist.
    	int clusterid =0;
    	//保留聚类号不为-1的聚类
    	for(int i=0;i<clusterslist.size();i++){
    		if(clusterslist.get(i).getClusterid()!=-1){
    			clusterslist.get(i).setClusterid(clusterid);
    			for(int j=0;j<clusterslist.get(i).getDatas().size();j++){
    				((Point)clusterslist.get(i).getDatas().get(j)).setClusterid(clusterid);
    			}
    			clusters.add(clusterslist.get(i));
    			clusterid++;
    		}
    	}
    	return clusters;
    }
  
    /**
     * 基于点集的聚类(SNN)
     * @return PointCluster
     */
    public ArrayList<PointCluster> SNNClusteringMinimum(ArrayList<Point> checkedpoints,int k,int thre){
    	ArrayList<PointCluster> clusters= new ArrayList<PointCluster>();
    	// Edges are built from a shallow copy of the list, so they refer to the same Point objects
    	// the caller holds, and cluster ids are changed on those objects in place.
    	ArrayList<Point> checked = (ArrayList<Point>)checkedpoints.clone();
    	ArrayList<PointEdge> mstedges = MSTEdgeFactory.getMSTEdge(checked, k);
    	System.out.println(mstedges.size());
    	Collections.sort(mstedges);
    	PointClusterManager cm = new PointClusterManager();
    	//点集
    	HashMap<Integer,Point> pointlist = new HashMap<Integer,Point>(checkedpoints.size()*2);
    	for(int i=0;i<checkedpoints.size();i++){
    		pointlist.put(checkedpoints.get(i).getId(), checkedpoints.get(i));
    	}
    	//聚类集合
    	ArrayList<PointCluster> clusterslist = new ArrayList<PointCluster>();
    	int num=0;
    	//########从最小的权重的点开始，两两相连，直到达到最大的power值
    	for(int thre_min=1;thre_min<thre;thre_min++){
    		// Graded passes run thre_min from 1 to thre-1, and none run when thre is 1 or less. A
    		// pass joins an edge only when both sides measure exactly thre_min. A loose point
    		// measures by its weight field, and a clustered point by its cluster's getSize().
    		for(int i=0;i<mstedges.size();i++){
    			// Measures are read from the edge's own end point objects, while the join below
    			// uses the points found by id.
    			int startcluster = mstedges.get(i).getStartpoint().getClusterid();
    			int endcluster = mstedges.get(i).getEndpoint().getClusterid();
    			int start_weight,end_weight;
    			 if(startcluster==-1){
    				 start_weight = (int)mstedges.get(i).getStartpoint().weight;
    			 }else{
    				 start_weight = clusterslist.get(startcluster).getSize();
    			 }
    			 if(endcluster==-1){
    				 end_weight = (int)mstedges.get(i).getEndpoint().weight;
    			 }else{
    				 end_weight = clusterslist.get(endcluster).getSize();
    			 }
    			 // Example: in pass 1, an edge between two loose weight-1 points joins them. If
    			 // the new cluster's getSize() is 2, a later edge from either point no longer
    			 // matches pass 1 and waits for pass 2.
    			 if(start_weight==thre_min
     					&&end_weight == thre_min){
    				 
    		    		int startid = mstedges.get(i).getStartpoint().getId();
    		    		int endid = mstedges.get(i).getEndpoint().getId();
    		    		if(startid==endid)
    		    			continue;
    		    		if(startid==17650||endid==17577){
    		    			System.out.println("");
    		    		}
    		    		//点集中的点
    		    		Point startpoint = pointlist.get(startid);
    		    		Point endpoint = pointlist.get(endid);
    		    		 startcluster = startpoint.getClusterid();
    		    		 endcluster = endpoint.getClusterid();
    		    		//startpoint和endpoint都已经属于cluster
    		    		if(startcluster!=-1&&endcluster!=-1){//都已经有cluster
    		    			//都已在cluster中，这两个cluster可合并
    		    			if(startcluster!=endcluster){
    		    				//合并
    		    				PointCluster cluster1 = clusterslist.get(startcluster);
    		    				PointCluster cluster2 = clusterslist.get(endcluster);
    		    				// Merging here goes through PointClusterManager.merge, with no
    		    				// size limit passed.
    		    				cm.merge(clusterslist,cluster1,cluster2);
    		    			}
    		    			//找到对应的cluster
    		    		}else if(startcluster!=-1&&endcluster==-1){
    		    			PointCluster cluster1= clusterslist.get(startcluster);
    		    			cluster1.addItem(endpoint);
    		    		}//如果endpoint存在cluster，而startpoint不在cluster中
    		    		else if(startcluster==-1&&endcluster!=-1){
    		    			//获得endpoint所在的cluster；
    		    			PointCluster cluster1 = clusterslist.get(endcluster);
    		    			cluster1.addItem(startpoint);
    		    		}//如果startpoint和endpoint都不在cluster中，重新创建一个cluster，分配id号
    		    		else{
    		    			// The id is taken from the shared counter before the cluster is
    		    			// appended, which keeps id and index in step.
    		    			int clusternum = PointClusterManager.clusternum;
    		    			PointCluster cluster3 = new PointCluster(clusternum);
    		    			cluster3.addItem(startpoint);
    		    			cluster3.addItem(endpoint);
    		    			PointClusterManager.clusternum++;
    		    			clusterslist.add(cluster3);
    		    		}
    		    	}
    			}
    		
    		 //调试
		    	for(int i=0;i<checkedpoints.size();i++){
		    		// After each pass, prints ++error++ for any point whose weight, or whose
		    		// cluster's size, is still at most thre_min. The check only prints and changes
		    		// nothing.
		    		int weight =0;
		    		int clusterid = checkedpoints.get(i).getClusterid();
		    		int pointid = checkedpoints.get(i).getId();
		    		if(pointid==20145)
		    			System.out.print("");
		    		if(clusterid==-1){
		    	 		clusterid = checkedpoints.get(i).getClusterid();
		    			weight = checkedpoints.get(i).weight;
		    		}
		    		else{
		    			clusterid = checkedpoints.get(i).getClusterid();
		    			PointCluster cl = clusterslist.get(clusterid);
		    			weight = cl.getSize();
		    		}
		    		if(weight<=thre_min){
		    			System.out.println("++error++"+thre_min);
		    		}
		    	}
    		
    	}
    	//###########将所有的尚未加入聚类的点聚成点簇
    	for(int i=0;i<checkedpoints.size();i++){
    		// Points that no pass reached are each wrapped in a one-point cluster, so every input
    		// point appears in the result.
    		if(checkedpoints.get(i).getClusterid()==-1){
    			int clusternum = PointClusterManager.clusternum;
    			PointCluster cluster = new PointCluster(clusternum);
    			cluster.addItem(checkedpoints.get(i));
    			PointClusterManager.clusternum++;
    			clusterslist.add(cluster);
    		}
    	}
    	// Same compaction as SNNClustering: clusters with id -1 are dropped, and the rest are
    	// renumbered from 0 together with their points.
    	int clusterid =0;
    	//保留聚类号不为-1的聚类
    	for(int i=0;i<clusterslist.size();i++){
    		
    		if(clusterslist.get(i).getClusterid()!=-1){
    			clusterslist.get(i).setClusterid(clusterid);
    			for(int j=0;j<clusterslist.get(i).getDatas().size();j++){
    				((Point)clusterslist.get(i).getDatas().get(j)).setClusterid(clusterid);
    			}
    			clusters.add(clusterslist.get(i));
    			clusterid++;
    		}
    	}
    	
    	return clusters;
    }
    
    //first Mergeby the minimum value
    public ArrayList<PointCluster> SNNClusteringMinimum2(ArrayList<Point> checkedpoints,int k,int thre){
    	ArrayList<PointCluster> clusters= new ArrayList<PointCluster>();
    	ArrayList<Point> checked = (ArrayList<Point>)checkedpoints.clone();
    	ArrayList<PointEdge> mstedges = MSTEdgeFactory.getMSTEdge(checked, k);
    	System.out.println(mstedges.size());
    	Collections.sort(mstedges);
    	PointClusterManager cm = new PointClusterManager();
    	//点集
    	HashMap<Integer,Point> pointlist = new HashMap<Integer,Point>(checkedpoints.size()*2);
    	for(int i=0;i<checkedpoints.size();i++){
    		pointlist.put(checkedpoints.get(i).getId(), checkedpoints.get(i));
    	}
    	//聚类集合
    	ArrayList<PointCluster> clusterslist = new ArrayList<PointCluster>();
    	int num=0;
    	//########从最小的权重的点开始，从大到小与较小的值相连，直到达到最大的power值
    	int thre_min_e=1;
    	int thre_min_s =1;
    	
    	for(;thre_min_s<thre;thre_min_s++){
    		System.out.println("processing..."+thre_min_s);
    		// Example for thre_min_s 1: inner pass 1 joins two weight-1 sides, pass 2 joins a 1
    		// with a 2, pass 3 a 1 with a 3, and so on, so smaller partners are tried first.
    		while(thre_min_e<1000){
    			//边已排序，遇到key>=1.0的边即停止
    			for(int i=0;i<mstedges.size()&&mstedges.get(i).getKey()<1.0;i++){
    				// The scan stops at the first edge whose key is 1.0 or more. This relies on
    				// the sort above having placed all keys below 1.0 first.
    				int startid = mstedges.get(i).getStartpoint().getId();
    	    		int endid = mstedges.get(i).getEndpoint().getId();
    	    		int startcluster = mstedges.get(i).getStartpoint().getClusterid();
    	        	int endcluster = mstedges.get(i).getEndpoint().getClusterid();
    	        	int start_weight,end_weight;
   			 		if(startcluster==-1){
   			 			start_weight = (int)mstedges.get(i).getStartpoint().weight;
   			 		}else{
   			 			start_weight = clusterslist.get(startcluster).getSize();
   			 		}
   			 		if(endcluster==-1){
   			 			end_weight = (int)mstedges.get(i).getEndpoint().weight;
   			 		}else{
   			 			end_weight = clusterslist.get(endcluster).getSize();
   			 		}
    	        	if((start_weight==thre_min_s
     					&&end_weight == thre_min_e)||(end_weight==thre_min_s
     												&&start_weight == thre_min_e)){
    	        		
    	        		startid = mstedges.get(i).getStartpoint().getId();
       	    			endid = mstedges.get(i).getEndpoint().getId();
       	    			// continue moves on to the next edge; thre_min_e advances only after a
       	    			// whole scan.
       	    			if(startid==endid)
       	    				continue;
       	    		
       		    		//点集中的点
       		    		Point startpoint = pointlist.get(startid);
       		    		Point endpoint = pointlist.get(endid);
       		    		 startcluster = startpoint.getClusterid();
       		    		 endcluster = endpoint.getClusterid();
       		    		//startpoint和endpoint都已经属于cluster
       		    		if(startcluster!=-1&&endcluster!=-1){//都已经有cluster
       		    			//都已在cluster中，这两个cluster可合并
       		    			if(startcluster!=endcluster){
       		    				//合并
       		    				PointCluster cluster1 = clusterslist.get(startcluster);
       		    				PointCluster cluster2 = clusterslist.get(endcluster);
       		    	            cm.merge(clusterslist,cluster1,cluster2);
       		    			}
       		    			//找到对应的cluster
       		    		}else if(startcluster!=-1&&endcluster==-1){
       		    			PointCluster cluster1= clusterslist.get(startcluster);
       		    			cluster1.addItem(endpoint);
       		    		}//如果endpoint存在cluster，而startpoint不在cluster中
       		    		else if(startcluster==-1&&endcluster!=-1){
       		    			//获得endpoint所在的cluster；
       		    			PointCluster cluster1 = clusterslist.get(endcluster);
       		    			cluster1.addItem(startpoint);
       		    		}//如果startpoint和endpoint都不在cluster中，重新创建一个cluster，分配id号
       		    		else{
       		    			int clusternum = PointClusterManager.clusternum;
       		    			PointCluster cluster3 = new PointCluster(clusternum);
       		    			cluster3.addItem(startpoint);
       		    			cluster3.addItem(endpoint);
       		    			PointClusterManager.clusternum++;
       		    			clusterslist.add(cluster3);
       		    		}
       		    	}
    			}
    			thre_min_e++;
    		}//end while
    		// The inner counter is reset so that the next outer pass starts again from 1.
    		thre_min_e=1;
    		 //调试
		    	for(int i=0;i<checkedpoints.size();i++){
		    		// Same after-pass check as in SNNClusteringMinimum, measured against
		    		// thre_min_s.
		    		int weight =0;
		    		int clusterid = checkedpoints.get(i).getClusterid();
		    		int pointid = checkedpoints.get(i).getId();
		    		if(pointid==20145)
		    			System.out.print("");
		    		if(clusterid==-1){
		    	 		clusterid = checkedpoints.get(i).getClusterid();
		    			weight = checkedpoints.get(i).weight;
		    		}
		    		else{
		    			clusterid = checkedpoints.get(i).getClusterid();
		    			PointCluster cl = clusterslist.get(clusterid);
		    			weight = cl.getSize();
		    		}
		    		if(weight<=thre_min_s){
		    			System.out.println("++error++"+thre_min_s);
		    		}
		    	}
    	}
    	//###########将所有的尚未加入聚类的点聚成点簇
    	for(int i=0;i<checkedpoints.size();i++){
    		// Any point still unclustered becomes its own one-point cluster.
    		if(checkedpoints.get(i).getClusterid()==-1){
    			int clusternum = PointClusterManager.clusternum;
    			PointCluster cluster = new PointCluster(clusternum);
    			cluster.addItem(checkedpoints.get(i));
    			PointClusterManager.clusternum++;
    			clusterslist.add(cluster);
    		}
    	}
    	// Drops clusters with id -1 and renumbers the rest from 0, along with their points.
    	int clusterid =0;
    	//保留聚类号不为-1的聚类
    	for(int i=0;i<clusterslist.size();i++){
    		
    		if(clusterslist.get(i).getClusterid()!=-1){
    			clusterslist.get(i).setClusterid(clusterid);
    			for(int j=0;j<clusterslist.get(i).getDatas().size();j++){
    				((Point)clusterslist.get(i).getDatas().get(j)).setClusterid(clusterid);
    			}
    			clusters.add(clusterslist.get(i));
    			clusterid++;
    		}
    	}
    	
    	return clusters;
    }
    
    
    /**
     * Starts with one singleton cluster per point and skips the edge sort, so edges are visited in
     * the order getMSTEdge returns them. An edge is joined only when its start side measures
     * thre_min_s and its end side measures thre_min_e, in that direction only, with inner passes
     * running thre_min_e from 1 to 10480 inclusive.
     */
    public ArrayList<PointCluster> SNNClusteringMinimum3(ArrayList<Point> checkedpoints,int k,int thre,double weight1,double weight2){
    	ArrayList<PointCluster> clusters= new ArrayList<PointCluster>();
    	ArrayList<Point> checked = (ArrayList<Point>)checkedpoints.clone();
    	ArrayList<PointEdge> mstedges = MSTEdgeFactory.getMSTEdge(checked, k);
    	System.out.println(mstedges.size());
    	PointClusterManager cm = new PointClusterManager();
    	//聚类集合，每个点先单独成为一个聚类
    	ArrayList<PointCluster> clusterslist = new ArrayList<PointCluster>();
    	// Each point is wrapped in its own cluster before any edge is examined. Clusters are
    	// appended in input order with ids from the shared counter.
    	for(int i=0;i<checkedpoints.size();i++){
    		int clusternum = PointClusterManager.clusternum;
			PointCluster cluster = new PointCluster(clusternum);
			cluster.addItem(checkedpoints.get(i));
			clusterslist.add(cluster);
    		PointClusterManager.clusternum++;
    	}
    	
    	//点集
    	HashMap<Integer,Point> pointlist = new HashMap<Integer,Point>(checkedpoints.size()*2);
    	for(int i=0;i<checkedpoints.size();i++){
    		pointlist.put(checkedpoints.get(i).getId(), checkedpoints.get(i));
    	}
    	
    	int num=0;
    	//########从最小的权重的点开始，从大到小与较小的值相连，直到达到最大的power值
    	int thre_min_e=1;
    	int thre_min_s =1;
    	for(;thre_min_s<thre;thre_min_s++){
    		// The full edge list is rescanned for every pair of thre_min_s and thre_min_e values.
    		while(thre_min_e<=10480){
    			for(int i=0;i<mstedges.size();i++){
    					int startcluster = mstedges.get(i).getStartpoint().getClusterid();
    	        	int endcluster = mstedges.get(i).getEndpoint().getClusterid();
    	        	int start_weight,end_weight;
   			 		if(startcluster==-1){
   			 			start_weight = (int)mstedges.get(i).getStartpoint().weight;
   			 		}else{
   			 			start_weight = clusterslist.get(startcluster).getSize();
   			 		}
   			 		if(endcluster==-1){
   			 			end_weight = (int)mstedges.get(i).getEndpoint().weight;
   			 		}else{
   			 			end_weight = clusterslist.get(endcluster).getSize();
   			 		}
    	        	if((start_weight==thre_min_s
     					&&end_weight == thre_min_e)){
    	        		
    	        		int startid = mstedges.get(i).getStartpoint().getId();
       	    			int endid = mstedges.get(i).getEndpoint().getId();
       	    			if(startid==17650||endid==17577)
       			    		System.out.println("");
       	    		
       		    		//点集中的点
       		    		Point startpoint = pointlist.get(startid);
       		    		Point endpoint = pointlist.get(endid);
       		    		startcluster = startpoint.getClusterid();
       		    		endcluster = endpoint.getClusterid();
       		    		//startpoint和endpoint都已经属于cluster
       		    		if(startcluster!=-1&&endcluster!=-1){//都已经有cluster
       		    			//都已在cluster中，这两个cluster可合并
       		    			if(startcluster!=endcluster){
       		    				//合并
       		    				PointCluster cluster1 = clusterslist.get(startcluster);
       		    				PointCluster cluster2 = clusterslist.get(endcluster);
       		    	            // Two distinct clusters are combined through
       		    	            // PointClusterManager.merge, as in the other Minimum variants.
       		    	            cm.merge(clusterslist,cluster1,cluster2);
       		    			}
       		    			//找到对应的cluster
       		    		}else if(startcluster!=-1&&endcluster==-1){
       		    			PointCluster cluster1= clusterslist.get(startcluster);
       		    			cluster1.addItem(endpoint);
       		    		}//如果endpoint存在cluster，而startpoint不在cluster中
       		    		else if(startcluster==-1&&endcluster!=-1){
       		    			//获得endpoint所在的cluster；
       		    			PointCluster cluster1 = clusterslist.get(endcluster);
       		    			cluster1.addItem(startpoint);
       		    		}//如果startpoint和endpoint都不在cluster中，重新创建一个cluster，分配id号
       		    		else{
       		    			int clusternum = PointClusterManager.clusternum;
       		    			PointCluster cluster3 = new PointCluster(clusternum);
       		    			cluster3.addItem(startpoint);
       		    			cluster3.addItem(endpoint);
       		    			PointClusterManager.clusternum++;
       		    			clusterslist.add(cluster3);
       		    		}
       		    	}
    			}
    			// thre_min_e advances once per full edge scan and is reset to 1 after the while
    			// loop.
    			thre_min_e++;
    		}//end while
    		thre_min_e=1;
    	
		 //调试
    	for(int i=0;i<checkedpoints.size();i++){
    		// This check sits inside the outer loop, so it runs once for each thre_min_s and only
    		// prints.
    		int weight =0;
    		int clusterid = checkedpoints.get(i).getClusterid();
    		int pointid = checkedpoints.get(i).getId();
    		if(pointid==20145)
    			System.out.print("");
    		if(clusterid==-1){
    	 		clusterid = checkedpoints.get(i).getClusterid();
    			weight = checkedpoints.get(i).weight;
    		}
    		else{
    			clusterid = checkedpoints.get(i).getClusterid();
    			PointCluster cl = clusterslist.get(clusterid);
    			weight = cl.getSize();
    		}
    		if(weight<=thre_min_s){
    			System.out.println("++error++"+thre_min_s);
    		}
    	}
}
    	//###########将所有的尚未加入聚类的点聚成点簇
    	for(int i=0;i<checkedpoints.size();i++){
    		// Points still at -1 become one-point clusters.
    		if(checkedpoints.get(i).getClusterid()==-1){
    			int clusternum = PointClusterManager.clusternum;
    			PointCluster cluster = new PointCluster(clusternum);
    			cluster.addItem(checkedpoints.get(i));
    			PointClusterManager.clusternum++;
    			clusterslist.add(cluster);
    		}
    	}
    	// Compaction drops clusters with id -1 and renumbers the survivors and their points from
    	// 0.
    	int clusterid =0;
    	//保留聚类号不为-1的聚类
    	for(int i=0;i<clusterslist.size();i++){
    		
    		if(clusterslist.get(i).getClusterid()!=-1){
    			clusterslist.get(i).setClusterid(clusterid);
    			for(int j=0;j<clusterslist.get(i).getDatas().size();j++){
    				((Point)clusterslist.get(i).getDatas().get(j)).setClusterid(clusterid);
    			}
    			clusters.add(clusterslist.get(i));
    			clusterid++;
    		}
    	}
    	
    	return clusters;
    }
    /**
     * Follows the same procedure as SNNClustering, minus the per-edge key printing; num counts
     * non-self edges and is printed before compaction.
     */
    public ArrayList<PointCluster> SNNClusteringByWeight(ArrayList<Point> checkedpoints,int k,int thre){
    	ArrayList<PointCluster> clusters= new ArrayList<PointCluster>();
    	ArrayList<PointEdge> mstedges = MSTEdgeFactory.getMSTEdge(checkedpoints, k);
    	System.out.println(mstedges.size());
    	Collections.sort(mstedges);
    	PointClusterManager cm = new PointClusterManager();
    	//点集
    	HashMap<Integer,Point> pointlist = new HashMap<Integer,Point>(checkedpoints.size()*2);
    	for(int i=0;i<checkedpoints.size();i++){
    		pointlist.put(checkedpoints.get(i).getId(), checkedpoints.get(i));
    	}
    	//聚类集合
    	ArrayList<PointCluster> clusterslist = new ArrayList<PointCluster>();
    	int num=0;
    	for(int i=0;i<mstedges.size();i++){
    		int startid = mstedges.get(i).getStartpoint().getId();
    		int endid = mstedges.get(i).getEndpoint().getId();
    		if(startid==endid)
    			continue;
    		num++;
    		//点集中的点
    		Point startpoint = pointlist.get(startid);
    		Point endpoint = pointlist.get(endid);
    		int startcluster = startpoint.getClusterid();
    		int endcluster = endpoint.getClusterid();
    		//startpoint和endpoint都已经属于cluster
    		if(startcluster!=-1&&endcluster!=-1){//都已经有cluster
    			//都已在cluster中，这两个cluster可合并
    			if(startcluster!=endcluster){
    				//合并
    				PointCluster cluster1 = clusterslist.get(startcluster);
    				PointCluster cluster2 = clusterslist.get(endcluster);
    				// mergeByWeight uses thre to decide whether and how the two clusters join.
    				cm.mergeByWeight(clusterslist,cluster1,cluster2,thre);
    			}
    			//找到对应的cluster
    		}else if(startcluster!=-1&&endcluster==-1){
    			PointCluster cluster1= clusterslist.get(startcluster);
    			cluster1.addItem(endpoint);
    		}//如果endpoint存在cluster，而startpoint不在cluster中
    		else if(startcluster==-1&&endcluster!=-1){
    			//获得endpoint所在的cluster；
    			PointCluster cluster1 = clusterslist.get(endcluster);
    			cluster1.addItem(startpoint);
    		}//如果startpoint和endpoint都不在cluster中，重新创建一个cluster，分配id号
    		else{
    			int clusternum = PointClusterManager.clusternum;
    			PointCluster cluster3 = new PointCluster(clusternum);
    			cluster3.addItem(startpoint);
    			cluster3.addItem(endpoint);
    			clusterslist.add(cluster3);
    			PointClusterManager.clusternum++;
    		}
    	}
    	System.out.println(num);
    	int clusterid =0;
    	//保留聚类号不为-1的聚类
    	for(int i=0;i<clusterslist.size();i++){
    		// Keeps clusters whose id is not -1, renumbered from 0 in list order, and rewrites
    		// each member point's id to match.
    		if(clusterslist.get(i).getClusterid()!=-1){
    			clusterslist.get(i).setClusterid(clusterid);
    			for(int j=0;j<clusterslist.get(i).getDatas().size();j++){
    				((Point)clusterslist.get(i).getDatas().get(j)).setClusterid(clusterid);
    			}
    			clusters.add(clusterslist.get(i));
    			clusterid++;
    		}
    	}
    	return clusters;
    }
    
}
