package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

import edu.sc.geography.trajectoryAnalysis.flowDensity.Point;

import java.util.ArrayList;

/*
 * Methods to merge clusters
 */
public class PointClusterManager {
	
	/**
	 * Source of ids for new clusters. It is static and so shared by every caller, and nothing here
	 * resets it.
	 */
	public static int clusternum=0;
	
	/**
	 * Merges only when at least one cluster has fewer than sizeThr points. The cluster with fewer
	 * points (cluster1 on a tie) is absorbed, and the other keeps its id.
	 */
	public void merge(ArrayList<PointCluster> clusters,
                      PointCluster cluster1, PointCluster cluster2, int sizeThr) 
	{
		int cluster1size=cluster1.getSize();
		int cluster2size=cluster2.getSize();
		
		if(cluster1.getSize()<sizeThr||cluster2.getSize()<sizeThr)
		{
			if(cluster1size<=cluster2size)
			{
				// The absorbed cluster is marked with id -1 instead of being removed, so the list
				// indexes of the other clusters stay valid.
				int clusterid=cluster2.getClusterid();
				for(int i=0;i<cluster1.getDatas().size();i++)
				{
					cluster1.getDatas().get(i).setClusterid(clusterid);
				}
				cluster2.getDatas().addAll(cluster1.getDatas());
				cluster1.setClusterid(-1);//merge the small cluster into the big cluster
			}
			else 
			{
				int clusterid=cluster1.getClusterid();
				for(int i=0;i<cluster2.getDatas().size();i++)
				{
					cluster2.getDatas().get(i).setClusterid(clusterid);
				}
				cluster1.getDatas().addAll(cluster2.getDatas());
				cluster2.setClusterid(-1);//merge the small cluster into the big cluster
			}
			
		}
		
		
	}
	
	//merge clusters according to spatial weight of the clusters
	public void mergeByWeight(ArrayList<PointCluster> clusters,
			PointCluster cluster1, PointCluster cluster2, int sizeThr) 
	{
		int cluster1size=cluster1.getSize();
		int cluster2size=cluster2.getSize();
		
		//spatial weight
		int cluster1weight=0;
		for(int i=0;i<cluster1.getDatas().size();i++)
		{
			cluster1weight=cluster1weight+cluster1.getDatas().get(i).getWeight();
		}
		int cluster2weight=0;
		for(int i=0;i<cluster2.getDatas().size();i++)
		{
			cluster2weight=cluster2weight+cluster2.getDatas().get(i).getWeight();
		}

		// The threshold is checked on summed point weight, while the choice of which cluster
		// absorbs the other still uses point counts.
		if(cluster1weight<sizeThr||cluster2weight<sizeThr)
		{
			if(cluster1size<=cluster2size)
			{
				int clusterid=cluster2.getClusterid();
				for(int i=0;i<cluster1.getDatas().size();i++)
				{
					cluster1.getDatas().get(i).setClusterid(clusterid);
				}
				cluster2.getDatas().addAll(cluster1.getDatas());
				cluster1.setClusterid(-1);//merge the small cluster into the big cluster
			}
			else 
			{
				int clusterid=cluster1.getClusterid();
				for(int i=0;i<cluster2.getDatas().size();i++)
				{
					cluster2.getDatas().get(i).setClusterid(clusterid);
				}
				cluster1.getDatas().addAll(cluster2.getDatas());
				cluster2.setClusterid(-1);//merge the small cluster into the big cluster
			}
		}
		
		
	}



}
