/*
 * Merges two PointClusters by relabeling the points of the one with the smaller weighted size and
 * appending them to the other's list. The absorbed cluster gets id -1 but keeps its own point
 * list. On a size tie, cluster2 absorbs cluster1. The sizeThr variants merge only when at least
 * one cluster is below the threshold.
 */
package edu.sc.geography.trajectoryAnalysis;

import java.util.ArrayList;

public class PointClusterManager {
	public static int clusternum=0;
	/**
	 * Example with sizeThr 5: sizes 3 and 10 merge, and cluster1's points move into cluster2.
	 * Sizes 6 and 8 are left untouched.
	 */
	public  void merge(ArrayList<PointCluster> clusters, PointCluster cluster1,PointCluster cluster2, int sizeThr)
	{
		int cluster1size=cluster1.getSize();
		int cluster2size=cluster2.getSize();
		if(cluster1.getSize()<sizeThr||cluster2.getSize()<sizeThr)
		{
			if(cluster1size<=cluster2size)
			{
				//change the cluster id of cluster1 and contains points
				int clusterid=cluster2.getClusterid();
				for(int i=0;i<cluster1.getDatas().size();i++)
				{
					cluster1.getDatas().get(i).setClusterid(clusterid);
				}
				// Because getSize is recomputed from the list, the moved points' weights now count
				// toward cluster2's size.
				cluster2.getDatas().addAll(cluster1.getDatas());
				cluster1.setClusterid(-1);
			}else{
				int clusterid=cluster1.getClusterid();
				for(int i=0;i<cluster2.getDatas().size();i++)
				{
					cluster2.getDatas().get(i).setClusterid(clusterid);
				}
				cluster1.getDatas().addAll(cluster2.getDatas());
				cluster2.setClusterid(-1);
			}
		}
	}
	/**
	 * The weights summed here match what getSize returns for each cluster, so the threshold test
	 * and the choice of target behave the same as in merge.
	 */
	public  void mergeByWeight(ArrayList<PointCluster> clusters, PointCluster cluster1,PointCluster cluster2, int sizeThr)
	{
		int cluster1size=cluster1.getSize();
		int cluster2size=cluster2.getSize();
		
		
		int cluster1weight=0;
		for(int i=0;i<cluster1.getDatas().size();i++){
			cluster1weight+=cluster1.getDatas().get(i).getWeight();
		}
		int cluster2weight=0;
		for(int i=0;i<cluster2.getDatas().size();i++){
			cluster2weight+=cluster2.getDatas().get(i).getWeight();
		}
		if(cluster1weight<sizeThr||cluster2weight<sizeThr)
		{
			if(cluster1size<=cluster2size)
			{
				//change the cluster id of cluster1 and contains points
				int clusterid=cluster2.getClusterid();
				for(int i=0;i<cluster1.getDatas().size();i++)
				{
					cluster1.getDatas().get(i).setClusterid(clusterid);
				}
				cluster2.getDatas().addAll(cluster1.getDatas());
				cluster1.setClusterid(-1);
			}else{
				int clusterid=cluster1.getClusterid();
				for(int i=0;i<cluster2.getDatas().size();i++)
				{
					cluster2.getDatas().get(i).setClusterid(clusterid);
				}
				cluster1.getDatas().addAll(cluster2.getDatas());
				cluster2.setClusterid(-1);
			}
		}
	}
	/**
	 * Merges without any threshold, using the same smaller-into-larger rule with ties going into
	 * cluster2.
	 */
	public  void merge(ArrayList<PointCluster> clusters, PointCluster cluster1,PointCluster cluster2)
	{
		int cluster1size=cluster1.getSize();
		int cluster2size=cluster2.getSize();
		
		if(cluster1size<=cluster2size)
		{
			//change the cluster id of cluster1 and contains points
			int clusterid=cluster2.getClusterid();
			for(int i=0;i<cluster1.getDatas().size();i++)
			{
				cluster1.getDatas().get(i).setClusterid(clusterid);
			}
			cluster2.getDatas().addAll(cluster1.getDatas());
			cluster1.setClusterid(-1);
			
		}
		else
		{
			int clusterid=cluster1.getClusterid();
			for(int i=0;i<cluster2.getDatas().size();i++)
			{
				cluster2.getDatas().get(i).setClusterid(clusterid);
			}
			cluster1.getDatas().addAll(cluster2.getDatas());
			cluster2.setClusterid(-1);
		}
	
	}

	
}
