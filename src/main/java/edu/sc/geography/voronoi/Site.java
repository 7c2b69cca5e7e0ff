package edu.sc.geography.voronoi;

import java.util.ArrayList;

/**
 * An input point of the Voronoi diagram. id is the caller's index of the point and orginID the
 * caller's own id; sites sort by id. neighSites holds the sites sharing a Voronoi edge with this
 * one, orderedVPAL the vertices of its Voronoi cell in ring order.
 */
public class Site implements Comparable<Site> {
	private double x;
	private double y;
	private int id;
	public int orginID;
	public boolean generate_VP = false;
	public ArrayList<Site> neighSites = new ArrayList<Site>();
	public ArrayList<VoronorPoint> orderedVPAL = new ArrayList<VoronorPoint>();

	public Site(double x, double y, int id) {
		this(x, y, id, id);
	}

	public Site(double x, double y, int id, int orginID) {
		this.x = x;
		this.y = y;
		this.id = id;
		this.orginID = orginID;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public int getId() {
		return id;
	}

	public int compareTo(Site o) {
		return Integer.compare(id, o.id);
	}
}
