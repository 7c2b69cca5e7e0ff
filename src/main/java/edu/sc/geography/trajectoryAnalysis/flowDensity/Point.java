/*
 * A mutable point record holding an id, coordinates and optional attributes (weight, cluster id,
 * area, sort key, trajectory id, region id, date), set through constructors or setters. compareTo
 * orders points by y and then by x.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import edu.sc.geography.data.Sortable;

import java.awt.geom.Area;
import java.util.Date;

public class Point implements Comparable, Sortable {
private int id;
private double x;
private double y;
/**
 * Defaults to 1 unless the weight constructor supplies another value.
 */
public int weight=1;
/**
 * -1 until setClusterid is called.
 */
private int clusterid=-1;
private Area area;
private double key;
private int traid;
private int regionid;
private Date date;
public Point(){}
public Point (int id,double x,double y)
{
	this.id=id;
	this.x=x;
	this.y=y;
	
}
public Point (int id,double x,double y,Date date)
{
	this.id=id;
	this.x=x;
	this.y=y;
	this.date = date;
	
}
/**
 * Overloads are chosen by argument order: Point(1, 5, 2.0, 3.0) sets weight 5, while Point(1, 2.0,
 * 3.0, 5) below sets the trajectory id to 5.
 */
public Point (int id,int weight,double x,double y)
{
	this.id=id;
	this.x=x;
	this.y=y;
	this.weight=weight;
	
}
public Point(int id, double x, double y, int tid) {
	this.id=id;
	this.x=x;
	this.y=y;
	this.traid = tid;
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
public int getClusterid() {
	return clusterid;
}
public void setClusterid(int clusterid) {
	this.clusterid = clusterid;
}
// orders by y, then by x
public int compareTo(Object arg0) {
	// The argument must be a Point, or the cast throws ClassCastException. y is compared first, so
	// (5,1) sorts before (0,2), and equal coordinates return 0 whatever the ids.
	Point s = (Point) arg0;
	int flag = 0;
	if (this.getY() < s.getY())
		flag = -1;
	else if (this.getY() > s.getY())
		flag = 1;
	else if (this.getX() < s.getX())
		flag = -1;
	else if (this.getX() > s.getX())
		flag = 1;
	else
		flag = 0;

	return flag;
}
public Area getArea() {
	return area;
}
public void setArea(Area area) {
	this.area = area;
}
public double getKey() {
	return key;
}
public void setKey(double keyvalue){
	this.key= keyvalue;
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

}
