/*
 * Utilities that screen sampled points and flows before analysis. Two methods drop points that
 * compare equal after sorting, and one keeps only the flows with both ends inside the first shape.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

import edu.sc.geography.trajectoryAnalysis.flowDensity.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DataCheck {
	/**
	 * Sorts points in place and keeps the first point of each run of equal points, judged by
	 * compareTo. Every later duplicate is mapped to that kept point in duplicatePair, and the kept
	 * point's weight rises by one per duplicate. For example, three equal points leave one point
	 * whose weight has grown by 2.
	 */
	public static ArrayList<Point> duplicateCheck(Point[] points, HashMap<Point,Point> duplicatePair){
		ArrayList<Point> checkedpoints=new ArrayList<Point>();
		Arrays.sort(points);
		System.out.println(points.length);
		int i=0;
		while(i<points.length){
			Point compare=points[i];
			checkedpoints.add(points[i]);
			int j;
			for (j=i+1;j<points.length;j++){
				Point compare2 = points[j];
				if(compare.compareTo(compare2)!=0){
					i=j;
					break;
				}else{
					duplicatePair.put(compare2, compare);
					int weight=compare.getWeight();
					weight++;
					compare.setWeight(weight);
				}
			}
			if(j==points.length){i = points.length;}
		}
		return checkedpoints;
	}
	/**
	 * Same grouping without bookkeeping: setting i to j-1 lets the outer i++ land on the first
	 * point of the next run.
	 */
	public static ArrayList<Point> duplicateDelete(Point[] points){
		ArrayList<Point> checkedpoints=new ArrayList<Point>();
		Arrays.sort(points);
		for(int i=0; i<points.length;i++){
			Point compare=points[i];
			checkedpoints.add(points[i]);
			for (int j=i+1;j<points.length;j++){
				if(compare.compareTo(points[j])!=0){
					i=j-1;
					break;
				}else{
					System.out.print("");
					i = j;
				}
			}
		}
		return checkedpoints;		
	}
	/**
	 * Only shapes[0] is tested; a flow is kept when Shape.contains is true for both its start
	 * point and its end point.
	 */
	public static ArrayList<PointFlow> CrossBorderCheck(PointFlow[] flowlist, Shape[] shapes){
		ArrayList<PointFlow> checkedflows=new ArrayList<PointFlow>();
		int num = 0;
		for(int i = 0; i < flowlist.length; i++){
			Point2D.Double startpoint = new Point2D.Double(flowlist[i].getStartpoint().getX(),flowlist[i].getStartpoint().getY() );
			Point2D.Double endpoint = new Point2D.Double(flowlist[i].getEndpoint().getX(), flowlist[i].getEndpoint().getY());
			if(shapes[0].contains(startpoint) && shapes[0].contains(endpoint) ){
				checkedflows.add(flowlist[i]);
			}else{
				num++;
			}
		}
		return checkedflows;
		
	}
}
