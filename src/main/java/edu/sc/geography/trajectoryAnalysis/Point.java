/*
 * Models one 2D location with an integer id, plus optional attributes such as a trajectory id,
 * region id, user id, date, calendar, integer timestamp, sort key, shapes and cluster id. Each
 * constructor fills id, x, y and at most two extra fields; every other field keeps its Java
 * default, except clusterid, which starts at -1, and weight, which starts at 1. Weight grows as
 * addRepresentedPoint folds other points into this one, and PointCluster sums these weights to get
 * its size. compareTo orders points by y, then by x.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Polygon;

import edu.sc.geography.data.Sortable;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Point implements Comparable, Sortable {
	private int id;
	
	private double x;
	
	private double y;
	private int clusterid=-1;
	
	private Area area;

	private Polygon polgon;
	//field definition used to sort
	private double key;
	
	private int traid;
	private int regionid;
	
	//if used for checkin type trajectory
	private String userid;
	private Date date; 
	private Calendar calendar;
	private int timestamp;
	/**
	 * Number of points this point stands for. A point that absorbs two others reaches 3 while each
	 * absorbed point drops to 0, so a sum over all of them still gives 3.
	 */
	public int weight=1;//default value 1

	/**
	 * Stays null until the first addRepresentedPoint, so getRepresentedPoints returns null for a
	 * point that has absorbed nothing.
	 */
	private ArrayList<Point> representedPoints=null;

	
	
	ArrayList<Integer> knn;
	
	public Point() {
		
	}

	public Point(int id, double x, double y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}
	
	public Point(int id, String userid, double x, double y) {
		this.id = id;
		this.userid=userid;
		this.x = x;
		this.y = y;
	}
	
	public Point(int id, double x, double y, Date date) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.date=date;
	}
	/**
	 * These overloads differ only in where the int argument sits, so the order of arguments picks
	 * the field. Point(1, 2.0, 3, 4.0) sets the timestamp, Point(1, 3, 2.0, 4.0) sets the weight,
	 * and Point(1, 2.0, 4.0, 3) sets the trajectory id.
	 */
	public Point(int id, double x, int timestamp, double y) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.timestamp=timestamp;
	}
	public Point(int id,int weight, double x,  double y) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.weight=weight;
	}
	

	public Point(int id, double x, double y, int tid) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.traid = tid;
	}

	public Point(int id, double x, double y, int tid, Date date) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.traid = tid;
		this.date=date;
	}
	
	public Point(int pid, double oX, double oY, int tid, Calendar calendar) {
		this.id=pid;
		this.x=oX;
		this.y=oY;
		this.traid=tid;
		this.calendar=calendar;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	/**
	 * Absorbs pt by zeroing its weight and adding one to this point's weight. Nothing checks for
	 * duplicates, so adding the same point twice raises the weight twice.
	 */
	public void addRepresentedPoint(Point pt)
	{
		if(this.representedPoints==null)
			this.representedPoints=new ArrayList<Point>();
		this.representedPoints.add(pt);
		pt.setWeight(0);
		this.weight++;
	}
	
	public ArrayList<Point> getRepresentedPoints()
	{
		return this.representedPoints;
	}

	public int getClusterid() {
		return clusterid;
	}

	public void setClusterid(int clusterid) {
		this.clusterid = clusterid;
	}

	/**
	 * Sorts by y first and uses x only to break ties, so (5,1) sorts before (0,2). Points at equal
	 * coordinates compare as 0 whatever their ids are. A non-Point argument fails the cast with
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object arg0) {
		Point s=(Point)arg0;
		int flag=0;
		if(this.getY()<s.getY()){
			flag=-1;
		}else if(this.getY()>s.getY()){
			flag=1;
		}else if(this.getX()<s.getX()){
			flag=-1;
		}else if(this.getX()>s.getX()){
			flag=1;
		}else{
			flag=0;
		}
		return flag;
	}
	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}
	public Polygon getPolgon() {
		return polgon;
	}

	public void setPolgon(Polygon polgon) {
		this.polgon = polgon;
	}

	public double getKey() {
		return key;
	}
	/**
	 * Sort key for Sortable users, separate from the coordinates that compareTo uses.
	 */
	public void setKey(double keyvalue) {
		this.key=keyvalue;
	}

	public int getTraid() {
		return traid;
	}

	public void setTraid(int traid) {
		this.traid = traid;
	}

	public int getRegionid() {
		return regionid;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	
}
