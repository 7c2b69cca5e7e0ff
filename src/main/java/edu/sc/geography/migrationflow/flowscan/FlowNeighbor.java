/*
 * Holds an id, an origin-or-destination flag, pop, flow and a measure; only measure and flow can
 * change after construction, and sorting puts entries in ascending order of measure.
 */
package edu.sc.geography.migrationflow.flowscan;

/**
 * Nearest neighbor pair
 */
public class FlowNeighbor implements Comparable<FlowNeighbor> {
	private boolean origin;
	private int id;
	private double pop, flow, measure;

	public FlowNeighbor(boolean or, int id, double p, double f, double m) {
		origin = or;
		this.id = id;
		pop = p;
		flow= f;
		measure = m;
	}

	public boolean isOrigin() {
		return origin;
	}

	public int getid() {
		return id;
	}

	public double getpop() {
		return pop;
	}

	public double getflow() {
		return flow;
	}
	
	public double getmeausre() {
		return measure;
	}
	
	public void setmeausre(double v) {
		measure=v;
	}
	
	public void setflow(double v) {
		flow=v;
	}

	/**
	 * Compares by measure alone, so entries with equal measures compare as 0 whatever their ids,
	 * and so does a NaN measure against any other.
	 */
	@Override
	public int compareTo(FlowNeighbor nf) {
		if (this.measure > nf.measure)
			return 1;
		else if (this.measure < nf.measure)
			return -1;
		return 0;
	}
	
	@Override
	public String toString() {
		return origin + "\t" + id + "\t" + (float)pop + "\t" + (float)flow+ "\t" + (float)measure+ "\n";
	}

}
