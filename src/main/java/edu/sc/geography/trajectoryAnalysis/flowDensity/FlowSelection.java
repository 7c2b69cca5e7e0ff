/*
 * Picks a subset of candidate flows from weight_list so that the flows it accepts do not crowd one
 * another, and returns them trimmed to the number accepted. Each candidate holds two indices, read
 * with getId and getID2, into adjusted_sample_points and bandwidth. Every public method walks
 * candidates from the last entry downward and drops any whose two ends lie closer than their
 * combined bandwidths. Two methods then compare each candidate with the flows already accepted, by
 * distance. The other two add the candidate's kernel weight to nearby input flows in flowlist and
 * reject it if any flow's running total passes a cap; weightCaculator_Cone supplies the
 * population-based weights for the first of these.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SortableNumberWithID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FlowSelection {
	
	/**
	 * Greedy pass: a candidate is kept only if no earlier kept flow has both ends near its ends,
	 * so entries toward the end of weight_list win ties for space. Stops once numFlows flows are
	 * kept.
	 */
	public static SortableNumberWithID[] selectFlowByBandwidth(SortableNumberWithID[] weight_list,
														ArrayList<Point> adjusted_sample_points,
														double[] bandwidth, int numFlows)
	{
		int selectedRoadsCount = 0;
		double[] newflowO = new double[2];
		double[] newflowD = new double[2];
		double[] prevflowO = new double[2];
		double[] prevflowD = new double[2];
		int oid, did;
		boolean select = false;
		// Second rejection rule: if both ends lie within this fixed distance of an accepted flow's
		// ends, the candidate is dropped whatever the bandwidths are.
		double distance_threshold = 300000;
		SortableNumberWithID[] selectedFlows = new SortableNumberWithID[numFlows];
		// Only the upper half is scanned: with 10 entries i runs 9 down to 5, and with 1 entry
		// only index 0. An empty list returns an empty array.
		for(int i = weight_list.length - 1; i >= weight_list.length / 2; i --)
		{
			if(selectedRoadsCount >= numFlows) break;
			
			oid = weight_list[i].getId();
			did = weight_list[i].getID2();		
			
			newflowO[0] = adjusted_sample_points.get(oid).getX();
			newflowO[1] = adjusted_sample_points.get(oid).getY(); 
			newflowD[0] = adjusted_sample_points.get(did).getX();
			newflowD[1] = adjusted_sample_points.get(did).getY(); 
			
			// The candidate's bandwidths are read here, because the inner loop below reuses oid
			// and did for the accepted flow being compared.
			double bandO = bandwidth[oid];
			double bandD = bandwidth[did];
			
			// Drops flows whose origin and destination kernels overlap, e.g. ends 500 apart with
			// bandwidths 300 and 300.
			if(MathUtil.getEuclideanDistance(newflowO, newflowD) < bandO + bandD) {
				continue;
			}
			
			select = true;
			for(int j = 0; j < selectedRoadsCount; j ++)
			{
				oid = selectedFlows[j].getId();
				did = selectedFlows[j].getID2();
				
				prevflowO[0] = adjusted_sample_points.get(oid).getX();
				prevflowO[1] = adjusted_sample_points.get(oid).getY(); 
				prevflowD[0] = adjusted_sample_points.get(did).getX();
				prevflowD[1] = adjusted_sample_points.get(did).getY(); 
				
				double dist1 = MathUtil.getEuclideanDistance(newflowO, prevflowO);
				double dist2 = MathUtil.getEuclideanDistance(newflowD, prevflowD);
				
				// bandwidth[oid] and bandwidth[did] now belong to the accepted flow, so each end's
				// test uses the sum of both flows' bandwidths at that end.
				if( (dist1 <= bandwidth[oid] + bandO && dist2 <= bandwidth[did] + bandD) ||
					(dist1 <= distance_threshold && dist2 <= distance_threshold) ){
					select = false;
					break;
				}	
			}
			
			if(select)
			{
				selectedFlows[selectedRoadsCount] = weight_list[i];
				selectedRoadsCount ++;
			}
		}
		
		// Shrinks the result so it holds no trailing nulls when fewer than numFlows flows passed.
		if(selectedRoadsCount < selectedFlows.length )
		{
			SortableNumberWithID[] temp = new SortableNumberWithID[selectedRoadsCount];
			System.arraycopy(selectedFlows, 0, temp, 0, selectedRoadsCount);
			selectedFlows = temp;
		}
		
		return selectedFlows;
	}
	
	/**
	 * Same greedy scan as selectFlowByBandwidth, but the nearness test scales the summed
	 * bandwidths by tolerant_percentage and has no fixed-distance rule, so values below 1 let
	 * accepted flows sit closer together.
	 */
	public static SortableNumberWithID[] selectFlowByBandwidthFusion(SortableNumberWithID[] weight_list,
	                                                       ArrayList<Point> adjusted_sample_points,
	                                                       double[] bandwidth, int numFlows,
	                                                       double tolerant_percentage)
	{
		int selectedRoadsCount = 0;
		double[] newflowO = new double[2];
		double[] newflowD = new double[2];
		double[] prevflowO = new double[2];
		double[] prevflowD = new double[2];
		int oid, did;
		boolean select = false;
		SortableNumberWithID[] selectedFlows = new SortableNumberWithID[numFlows];
		for(int i = weight_list.length - 1; i >= weight_list.length / 2; i --)
		{
			if(selectedRoadsCount >= numFlows) break;
			
			oid = weight_list[i].getId();
			did = weight_list[i].getID2();		
			
			newflowO[0] = adjusted_sample_points.get(oid).getX();
			newflowO[1] = adjusted_sample_points.get(oid).getY(); 
			newflowD[0] = adjusted_sample_points.get(did).getX();
			newflowD[1] = adjusted_sample_points.get(did).getY(); 
			
			double bandO = bandwidth[oid];
			double bandD = bandwidth[did];
			
			if(MathUtil.getEuclideanDistance(newflowO, newflowD) < bandO + bandD) {
			    continue;
			}
			
			select = true;
			for(int j = 0; j < selectedRoadsCount; j ++)
			{
				oid = selectedFlows[j].getId();
				did = selectedFlows[j].getID2();
				
				prevflowO[0] = adjusted_sample_points.get(oid).getX();
				prevflowO[1] = adjusted_sample_points.get(oid).getY(); 
				prevflowD[0] = adjusted_sample_points.get(did).getX();
				prevflowD[1] = adjusted_sample_points.get(did).getY(); 
				
				double dist1 = MathUtil.getEuclideanDistance(newflowO, prevflowO);
				double dist2 = MathUtil.getEuclideanDistance(newflowD, prevflowD);
				
				// Example: bandwidths 1000 and 1500 at the origins with tolerant_percentage 0.5
				// give an origin limit of 1250. Both ends must fall within their limits to reject
				// the candidate.
				if(dist1 <= (bandwidth[oid] + bandO) * tolerant_percentage &&
				   dist2 <= (bandwidth[did] + bandD) * tolerant_percentage){
					select = false;
					break;
				}
			}
			
			if(select)
			{
				selectedFlows[selectedRoadsCount] = weight_list[i];
				selectedRoadsCount ++;
			}
		}
		
		if(selectedRoadsCount < selectedFlows.length )
		{
			SortableNumberWithID[] temp = new SortableNumberWithID[selectedRoadsCount];
			System.arraycopy(selectedFlows, 0, temp, 0, selectedRoadsCount);
			selectedFlows = temp;
		}
		
		return selectedFlows;
	}
	
	/**
	 * Accepts candidates while every input flow's summed contribution stays at or below 5. A
	 * candidate contributes weight1 * weight2 * start.weight * end.weight to each flow whose ends
	 * lie within the candidate's bandwidths, with weight1 and weight2 from weightCaculator_Cone.
	 */
	public static SortableNumberWithID[] selectFlowByOriginalContribution(SortableNumberWithID[] weight_list,
	        ArrayList<Point> adjusted_sample_points,
	        double[] bandwidth, int numFlows,
	        PointFlow[] flowlist, Point[] pointlist, STRtree sindex, double population_threshold)
	{
	    double weight[][] = new double[adjusted_sample_points.size()][adjusted_sample_points.size()];
	    
	    
	    for(int i = 0; i < adjusted_sample_points.size(); i ++){
	        for(int j = 0; j < adjusted_sample_points.size(); j ++){
	            weight[i][j] = 0.0;
	        }
	    }
	    
	// for each input point, collect the adjusted sample points whose bandwidth covers it
        Set[] centroids = new Set[pointlist.length];
        for(int i = 0; i < pointlist.length; i ++)
            centroids[i] = new HashSet();
        for(int i = 0; i < adjusted_sample_points.size(); i ++){
            double sx = adjusted_sample_points.get(i).getX();
            double sy = adjusted_sample_points.get(i).getY();
            
            // Each returned entry's string form is parsed as an index into pointlist, so it must
            // be below pointlist.length to index centroids.
            List nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
            
            for(int j = 0 ; j < nearestk.size(); j ++){
                int pid = (int)Integer.valueOf(nearestk.get(j).toString());
                centroids[pid].add(i);
            }
        }
        
        ArrayList<Point> points = new ArrayList();
        for(int i = 0; i < pointlist.length; i ++){
            if(pointlist[i] != null) {
                points.add(pointlist[i]);
            }
        }
        
        // the calculation of contribution of every point to a flow
        int oid, did;
        // Caches cone weights under keys built from a point id and a sample point id. Start and
        // end pairs share the map, and the value depends only on the two positions, so one entry
        // serves both.
        HashMap<String,Double> hm = new HashMap<String,Double>(flowlist.length);
        for(int i = 0; i < flowlist.length; i ++){

            double weight_flow = flowlist[i].getWeight();
            // Flows with no positive weight are not cached here.
            if(weight_flow <= 0) continue;
            
            Point start = flowlist[i].getStartpoint();
            double fsx = start.getX();
            double fsy = start.getY();
            Point end = flowlist[i].getEndpoint();
            double fex = end.getX();
            double fey = end.getY();
            
            Set startcent = centroids[start.getId()];
            Set endcent = centroids[end.getId()];
            
            Iterator<Integer> iterator1 = startcent.iterator();
            Iterator<Integer> iterator2 = endcent.iterator();
            while(iterator1.hasNext()){
                int ecid = iterator1.next().intValue();
                int eid = adjusted_sample_points.get(ecid).getId();
                double ox = adjusted_sample_points.get(ecid).getX();
                double oy = adjusted_sample_points.get(ecid).getY();
                // Example: with 100 entries in pointlist, point id 7 and sample id 3 give key
                // "703". Keys stay distinct as long as sample ids are below pointlist.length.
                String key = String.valueOf(start.getId() * centroids.length + eid);
                double weight1 = 0.0;
                 
                if(hm.get(key) == null){
                    weight1 = weightCaculator_Cone(sindex, pointlist, ox, oy, fsx, fsy, population_threshold);
                    hm.put(key, weight1);
                }
                
                // The end iterator is rebuilt for each start sample. The cache check keeps each
                // end pair from being computed more than once.
                iterator2 = endcent.iterator();
                while(iterator2.hasNext()){
                    int scid = iterator2.next().intValue();
                    int sid = adjusted_sample_points.get(scid).getId();
                    double dx = adjusted_sample_points.get(scid).getX();
                    double dy = adjusted_sample_points.get(scid).getY();
                    String key2 = String.valueOf(end.getId() * centroids.length + sid);
                    double weight2 = 0.0;
                    if(hm.get(key2) == null){
                        weight2 = weightCaculator_Cone(sindex, pointlist, dx, dy, fex, fey, population_threshold);
                        hm.put(key2, weight2);
                    }
                }
            }
        }
        
        // Caps the scan to the last 30000 candidates: with 50000 entries, i runs 49999 down to
        // 20000.
        int weightsize = 30000;
        double contribute_weight[] = new double[flowlist.length];
        double contribute_weight_temp[] = new double[flowlist.length];
        int selectedRoadsCount = 0;
        double[] newflowO = new double[2];
        double[] newflowD = new double[2];
        Set mapping[] = new Set[weight_list.length];
        for(int i = 0; i < weight_list.length; i ++)
            mapping[i] = new HashSet();
        // mapping[i] lists the input flows whose start lies within bandO of the candidate's origin
        // and whose end lies within bandD of its destination. Building it costs one distance pair
        // per candidate per flow.
        for(int i = weight_list.length - 1; i >= Math.max(0, weight_list.length - weightsize); i --)
        {
            oid = weight_list[i].getId();
            did = weight_list[i].getID2();      
            
            newflowO[0] = adjusted_sample_points.get(oid).getX();
            newflowO[1] = adjusted_sample_points.get(oid).getY(); 
            newflowD[0] = adjusted_sample_points.get(did).getX();
            newflowD[1] = adjusted_sample_points.get(did).getY(); 
            
            double bandO = bandwidth[oid];
            double bandD = bandwidth[did];
            
            for(int j = 0; j < flowlist.length; j ++) {
                double flowOX = flowlist[j].getStartpoint().getX();
                double flowOY = flowlist[j].getStartpoint().getY();
                double flowDX = flowlist[j].getEndpoint().getX();
                double flowDY = flowlist[j].getEndpoint().getY();
                
                double dista1 = Math.sqrt((flowOX - newflowO[0]) *
                        (flowOX - newflowO[0]) + (flowOY - newflowO[1]) *
                        (flowOY - newflowO[1]) );
                double dista2 = Math.sqrt((flowDX - newflowD[0]) *
                        (flowDX - newflowD[0]) + (flowDY - newflowD[1]) *
                        (flowDY - newflowD[1]) );
                
                if( dista1 <= bandO && dista2 <= bandD){
                    mapping[i].add(j);
                }
            }
        }
        
        
        boolean select = false;
        SortableNumberWithID[] selectedFlows = new SortableNumberWithID[numFlows];
        // Must use the same index window as the mapping loop, since mapping is filled only for
        // these entries.
        for(int i = weight_list.length - 1; i >= Math.max(0, weight_list.length - weightsize); i --) 
        {
            if(selectedRoadsCount >= numFlows) break;
            
            oid = weight_list[i].getId();
            did = weight_list[i].getID2();      
            int eid = adjusted_sample_points.get(oid).getId();
            int sid = adjusted_sample_points.get(did).getId();
            
            newflowO[0] = adjusted_sample_points.get(oid).getX();
            newflowO[1] = adjusted_sample_points.get(oid).getY(); 
            newflowD[0] = adjusted_sample_points.get(did).getX();
            newflowD[1] = adjusted_sample_points.get(did).getY(); 
            
            double bandO = bandwidth[oid];
            double bandD = bandwidth[did];
            
            if(MathUtil.getEuclideanDistance(newflowO, newflowD) < bandO + bandD) {
                continue;
            }
            
            // A candidate whose mapping is empty adds nothing and is accepted.
            select = true;
            Set startcent = mapping[i];
            Iterator<Integer> iterator1 = startcent.iterator();
            
            while(iterator1.hasNext()){
                int j = iterator1.next().intValue();
                double flowOX = flowlist[j].getStartpoint().getX();
                double flowOY = flowlist[j].getStartpoint().getY();
                double flowDX = flowlist[j].getEndpoint().getX();
                double flowDY = flowlist[j].getEndpoint().getY();

                
                Point start = flowlist[j].getStartpoint();
                Point end = flowlist[j].getEndpoint();

                String key = String.valueOf(start.getId() * centroids.length + eid);
                String key2 = String.valueOf(end.getId() * centroids.length + sid);
                // Keys not stored by the caching pass are computed here from the candidate's
                // sample points.
                double weight1 = hm.containsKey(key) ? hm.get(key) : weightCaculator_Cone(sindex, pointlist, newflowO[0], newflowO[1], flowOX, flowOY, population_threshold);
                double weight2 = hm.containsKey(key2) ? hm.get(key2) : weightCaculator_Cone(sindex, pointlist, newflowD[0], newflowD[1], flowDX, flowDY, population_threshold);
                
                // Additions go to the scratch array first, so a rejected candidate leaves the
                // committed totals untouched.
                contribute_weight_temp[j] = contribute_weight_temp[j] + weight1 * weight2 * start.weight * end.weight;
                
                // A single flow over the cap rejects the whole candidate; the scratch array is
                // reset to the committed totals, discarding this candidate's partial additions.
                if(contribute_weight_temp[j] > 5){
                    select = false;
                    contribute_weight_temp = contribute_weight.clone();
                    break;
                }
                
            }
        
            if(select)
            {
                selectedFlows[selectedRoadsCount] = weight_list[i];
                selectedRoadsCount ++;
                // Commits by copy, so the scratch and committed arrays never share storage.
                contribute_weight = contribute_weight_temp.clone();
            }
        }
        
        if(selectedRoadsCount < selectedFlows.length )
        {
            SortableNumberWithID[] temp = new SortableNumberWithID[selectedRoadsCount];
            System.arraycopy(selectedFlows, 0, temp, 0, selectedRoadsCount);
            selectedFlows = temp;
        }
        // Writes every flow's final committed total to standard output.
        for(int i = 0; i < flowlist.length; i ++){
            System.out.println(contribute_weight[i]);
        }
        return selectedFlows;
    }
	
	/**
	 * Same accept-and-roll-back scan as selectFlowByOriginalContribution, with a window of the
	 * last 100000 candidates and a cap of 1. Each contribution is the product of two Gaussian
	 * weights of the end distances scaled by the candidate's bandwidths, without point weights.
	 */
	public static SortableNumberWithID[] selectFlowByOriginalContribution2(SortableNumberWithID[] weight_list,
            ArrayList<Point> adjusted_sample_points,
            double[] bandwidth, int numFlows,
            PointFlow[] flowlist, Point[] pointlist, STRtree sindex)
    {
        double weight[][] = new double[adjusted_sample_points.size()][adjusted_sample_points.size()];
        
        
        for(int i = 0; i < adjusted_sample_points.size(); i ++){
            for(int j = 0; j < adjusted_sample_points.size(); j ++){
                weight[i][j] = 0.0;
            }
        }
        
    // for each input point, collect the adjusted sample points whose bandwidth covers it
        Set[] centroids = new Set[pointlist.length];
        for(int i = 0; i < pointlist.length; i ++) 
            centroids[i] = new HashSet();
        for(int i = 0; i < adjusted_sample_points.size(); i ++) 
        {
            double sx = adjusted_sample_points.get(i).getX();
            double sy = adjusted_sample_points.get(i).getY();
            
            List nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
            
            for(int j = 0 ; j < nearestk.size(); j ++) 
            {
                int pid = (int)Integer.valueOf(nearestk.get(j).toString());
                centroids[pid].add(i);
            }
        }
        
        ArrayList<Point> points = new ArrayList();
        for(int i = 0; i < pointlist.length; i ++){
            if(pointlist[i] != null) {
                points.add(pointlist[i]);
            }
        }
        
        int oid, did;
        
        // With 150000 entries, the scan covers i from 149999 down to 50000.
        int weightsize = 100000;
        double contribute_weight[] = new double[flowlist.length];
        double contribute_weight_temp[] = new double[flowlist.length];
        int selectedRoadsCount = 0;
        double[] newflowO = new double[2];
        double[] newflowD = new double[2];
        Set mapping[] = new Set[weight_list.length];
        for(int i = 0; i < weight_list.length; i ++)
            mapping[i] = new HashSet();
        for(int i = weight_list.length - 1; i >= Math.max(0, weight_list.length - weightsize); i --)
        {
            oid = weight_list[i].getId();
            did = weight_list[i].getID2();      
            
            newflowO[0] = adjusted_sample_points.get(oid).getX();
            newflowO[1] = adjusted_sample_points.get(oid).getY(); 
            newflowD[0] = adjusted_sample_points.get(did).getX();
            newflowD[1] = adjusted_sample_points.get(did).getY(); 
            
            double bandO = bandwidth[oid];
            double bandD = bandwidth[did];
            
            for(int j = 0; j < flowlist.length; j ++){
                double flowOX = flowlist[j].getStartpoint().getX();
                double flowOY = flowlist[j].getStartpoint().getY();
                double flowDX = flowlist[j].getEndpoint().getX();
                double flowDY = flowlist[j].getEndpoint().getY();
                
                double dista1 = Math.sqrt((flowOX - newflowO[0]) *
                        (flowOX - newflowO[0]) + (flowOY - newflowO[1]) *
                        (flowOY - newflowO[1]) );
                double dista2 = Math.sqrt((flowDX - newflowD[0]) *
                        (flowDX - newflowD[0]) + (flowDY - newflowD[1]) *
                        (flowDY - newflowD[1]) );
                
                if( dista1 <= bandO && dista2 <= bandD){
                    mapping[i].add(j);
                }
            }
        }
        
        
        boolean select = false;
        SortableNumberWithID[] selectedFlows = new SortableNumberWithID[numFlows];
        for(int i = weight_list.length - 1; i >= Math.max(0, weight_list.length - weightsize); i --) 
        {
            if(selectedRoadsCount >= numFlows) break;
            
            oid = weight_list[i].getId();
            did = weight_list[i].getID2();      
            int eid = adjusted_sample_points.get(oid).getId();
            int sid = adjusted_sample_points.get(did).getId();
            
            newflowO[0] = adjusted_sample_points.get(oid).getX();
            newflowO[1] = adjusted_sample_points.get(oid).getY(); 
            newflowD[0] = adjusted_sample_points.get(did).getX();
            newflowD[1] = adjusted_sample_points.get(did).getY(); 
            
            double bandO = bandwidth[oid];
            double bandD = bandwidth[did];
            
            if(MathUtil.getEuclideanDistance(newflowO, newflowD) < bandO + bandD) {
                continue;
            }
            
            select = true;
            Set startcent = mapping[i];
            Iterator<Integer> iterator1 = startcent.iterator();
            
            while(iterator1.hasNext()){
                int j = iterator1.next().intValue();
                double flowOX = flowlist[j].getStartpoint().getX();
                double flowOY = flowlist[j].getStartpoint().getY();
                double flowDX = flowlist[j].getEndpoint().getX();
                double flowDY = flowlist[j].getEndpoint().getY();
                
                double dista1 = Math.sqrt((flowOX - newflowO[0]) *
                (flowOX - newflowO[0]) + (flowOY - newflowO[1]) *
                (flowOY - newflowO[1]) );
                double dista2 = Math.sqrt((flowDX - newflowD[0]) *
                (flowDX - newflowD[0]) + (flowDY - newflowD[1]) *
                (flowDY - newflowD[1]) );
                
                // Gaussian kernel weights of origin and destination
                double weight1 = 0.399 * Math.exp(-0.5 * Math.pow((dista1 / bandO), 2));
                // Mapped flows have each distance at most the bandwidth, so each factor lies
                // between about 0.242 (distance equal to the bandwidth) and 0.399 (distance 0),
                // and the product lies between about 0.0586 and 0.159.
                double weight2 = 0.399 * Math.exp(-0.5 * Math.pow((dista2 / bandD), 2));
                
                Point start = flowlist[j].getStartpoint();
                Point end = flowlist[j].getEndpoint();
                
                contribute_weight_temp[j] = contribute_weight_temp[j] + weight1 * weight2;
                
                // With the product range above, a flow can take six peak contributions (6 × 0.159
                // = 0.955) before a seventh passes 1, and at most 17 minimum ones (17 × 0.0586 =
                // 0.996).
                if(contribute_weight_temp[j] > 1){
                    select = false;
                    contribute_weight_temp = contribute_weight.clone();
                    break;
                }
                
            }
        
            if(select)
            {
                selectedFlows[selectedRoadsCount] = weight_list[i];
                selectedRoadsCount ++;
                contribute_weight = contribute_weight_temp.clone();
            }
        }
        
        if(selectedRoadsCount < selectedFlows.length )
        {
            SortableNumberWithID[] temp = new SortableNumberWithID[selectedRoadsCount];
            System.arraycopy(selectedFlows, 0, temp, 0, selectedRoadsCount);
            selectedFlows = temp;
        }
        for(int i = 0; i < flowlist.length; i ++){
            System.out.println(contribute_weight[i]);
        }
        return selectedFlows;
    }
	
	/**
	 * Returns the mean, over the population range from x to x + y, of a cone that falls from 3 at
	 * population 0 to 0 at population_threshold. Here y is the weight at the flow point and x is
	 * the weight of the other points within the sample-to-flow-point distance. The result is 0
	 * when the other points alone reach the threshold.
	 */
	private static double weightCaculator_Cone(STRtree sindex, Point[] pointlist, double sx, double sy, double fx, double fy, double population_threshold) 
	{
        double weight = 0.0;
        double distance = Math.sqrt((sx - fx) * (sx - fx) + (sy - fy) * (sy - fy));
        double population_x = 0.0;
        double population_y = 0.0;
        int flowPid = -1;
        
        // A zero-size envelope at the flow point finds the indexed points at that position. The
        // first hit is taken as the flow point for the check below.
        List pointids = sindex.query(new Envelope(fx, fx, fy, fy));
        // The point query at the flow end hits every indexed point there; their populations are
        // combined. With no hit population_y stays 0 and only a message is printed.
        if(pointids.size() >= 1) {
            flowPid = (int) Integer.valueOf(pointids.get(0).toString());
            for (int j = 0; j < pointids.size(); j++)
                population_y += pointlist[Integer.valueOf(pointids.get(j).toString())].getWeight();
        }
        else System.out.println("duplicate error!");
        
        boolean flowPointIncluded = false;
        Point p;
        double pop;
        // The radius is the sample-to-flow-point distance, so the flow point itself should be
        // among the neighbours; a message on standard error reports when it is not.
        List nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, distance, sx, sy, pointlist);
        for(int j = 0 ; j < nearestk.size(); j ++) 
        {
            int pid = (int)Integer.valueOf(nearestk.get(j).toString());
            p = pointlist[pid];


            if(pid == flowPid) flowPointIncluded = true;

            pop = p.getWeight();
            population_x += pop;
        }
        if(!flowPointIncluded){
            System.err.println("Flow point not included in neighborhood. ");
        }
        
        // cone weight: population of the other points (x) and of the flow point (y), capped by the threshold k
        double x = population_x - population_y;
        double y = population_y;
        double k = population_threshold;
        // Example: with k = 100, other points totalling 120 give weight 0.
        if(x >= k)
            return 0;
        // Clips the flow point's share so the range ends at k. Example: k = 100, x = 75, y = 50
        // gives y = 25.
        if(x + y > k){
            y = k - x; 
        }
        // The integral of 3(1 - sqrt(t/k)) over t from x to x + y, divided by y. Example: k = 100,
        // x = 0, y = 25 gives 3 - 0.2 × 125/25 = 2. Here y must be positive, since y = 0 makes the
        // quotient 0/0, which is NaN, and k must be positive.
        weight = 3.0 - (2.0/Math.sqrt(k) * (( Math.pow(x+y,1.5) - Math.pow(x,1.5) ) / y));
        // When y was clipped, only part of the flow point's population lies inside the cone, so
        // the weight is scaled by that share. Continuing the example with x = 75, the clipped y of
        // 25 gives about 0.196, which halves to about 0.098 because 25 of 50 counts.
        if(y < population_y){
            weight = weight * y / population_y; 
        }
        
        return weight;
    }
	
	
}
