/*
 * Clusters points by walking the weighted edges from getMSTEdge in sorted order. An edge between
 * two free points opens a new cluster, an edge touching one cluster pulls the free point in, and
 * an edge joining two clusters asks mergeByWeight to fold them together. Surviving clusters are
 * then renumbered from zero.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointEdge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SNNCluster {
	public static ArrayList<edu.sc.geography.trajectoryAnalysis.PointCluster> SNNClustering(ArrayList<Point> checkedpoints,int k,int thre)
	{
		ArrayList<edu.sc.geography.trajectoryAnalysis.PointCluster> clusters=new ArrayList<edu.sc.geography.trajectoryAnalysis.PointCluster>();
		ArrayList<PointEdge> mstedges=edu.sc.geography.trajectoryAnalysis.MSTEdgeFactory.getMSTEdge(checkedpoints,k);
		System.out.println(mstedges.size());
		
		
		// Edges are processed in the order set by PointEdge's compareTo.
		Collections.sort(mstedges);
		edu.sc.geography.trajectoryAnalysis.PointClusterManager cm=new edu.sc.geography.trajectoryAnalysis.PointClusterManager();
		// Maps id to point so edge endpoints resolve to the instances in checkedpoints, whose
		// cluster ids are read and set below; a repeated id keeps the last point.
		HashMap<Integer,Point> pointlist=new HashMap<Integer,Point>(checkedpoints.size()*2);
		for(int i=0;i<checkedpoints.size();i++)
		{
			pointlist.put(checkedpoints.get(i).getId(), checkedpoints.get(i));
		
		}
		ArrayList<edu.sc.geography.trajectoryAnalysis.PointCluster> clusterslist=new ArrayList<edu.sc.geography.trajectoryAnalysis.PointCluster>();
		int num=0;
		for(int i=0;i<mstedges.size();i++)
		{
			int startid=mstedges.get(i).getStartpoint().getId();
			int endid=mstedges.get(i).getEndpoint().getId();
		
			// Edges whose ends share an id are skipped and not counted in num.
			if(startid!=endid)
			{
				num=num+1;
			
			///////////////////////////////////////////////////////////
			Point startpoint=pointlist.get(startid);
			Point endpoint=pointlist.get(endid);
			
			int startcluster=startpoint.getClusterid();
			int endcluster=endpoint.getClusterid();
			
			// A cluster id of -1 marks a point outside any cluster.
			if(startcluster!=-1&&endcluster!=-1)
			{
				//both in the cluster, need to merge the cluster
				if(startcluster!=endcluster)//not the same cluster. Need to be merged
				{
					// Cluster ids serve as indexes into clusterslist, so each id must equal its
					// cluster's position there. Example: edges A-B, C-D, B-C make cluster 0 {A,B},
					// then cluster 1 {C,D}, then try to merge 0 and 1.
					edu.sc.geography.trajectoryAnalysis.PointCluster cluster1=clusterslist.get(startcluster);
					edu.sc.geography.trajectoryAnalysis.PointCluster cluster2=clusterslist.get(endcluster);
					cm.mergeByWeight(clusterslist, cluster1, cluster2, thre);
				}
			}
			else if(startcluster!=-1&&endcluster==-1)
			{
				//startpoint in the cluster
				edu.sc.geography.trajectoryAnalysis.PointCluster cluster1=clusterslist.get(startcluster);
				cluster1.addItem(endpoint);
			}
			else if(startcluster==-1&&endcluster!=-1)
			{
				//endpoint in the cluster
				edu.sc.geography.trajectoryAnalysis.PointCluster cluster1=clusterslist.get(endcluster);
				cluster1.addItem(startpoint);
			}
			else
			{
				
				// The shared static counter supplies the new id and is bumped only after the
				// cluster is added.
				int clusternum=edu.sc.geography.trajectoryAnalysis.PointClusterManager.clusternum;
				edu.sc.geography.trajectoryAnalysis.PointCluster cluster3=new edu.sc.geography.trajectoryAnalysis.PointCluster(clusternum);
				cluster3.addItem(startpoint);
				cluster3.addItem(endpoint);
				clusterslist.add(cluster3);
				edu.sc.geography.trajectoryAnalysis.PointClusterManager.clusternum++;
			}
			
			}		
		}
		System.out.println(num);
		
		int clusterid=0;
		// Clusters marked -1 were absorbed by a merge and are dropped; the rest get consecutive
		// ids and their points are restamped, so surviving ids 0 and 2 become 0 and 1.
		for(int i=0;i<clusterslist.size();i++)
		{
			if(clusterslist.get(i).getClusterid()!=-1)
			{
				clusterslist.get(i).setClusterid(clusterid);
				for(int j=0;j<clusterslist.get(i).getDatas().size();j++)
				{
					((Point)clusterslist.get(i).getDatas().get(j)).setClusterid(clusterid);
				}
				clusters.add(clusterslist.get(i));
				clusterid++;
				
			}
		}
		
		
		return clusters;
		
	}
	
	

}
