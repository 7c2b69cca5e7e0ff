package edu.sc.geography.migrationflow;

import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.calNeighbor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.commons.math3.distribution.NormalDistribution;

public class FlowLocalMorani {
	/**
	 * Rows are origins and columns are destinations, both indexed by region number; an infinite
	 * value marks a missing flow.
	 */
	static float[][] inputx;
	/**
	 * flownei[r] holds the region indexes that calNeighbor returns as neighbors of region r.
	 */
	static int[][] flownei;
	static float[][] ivalues;
	static float[][]pvalues;
	/**
	 * Quadrant codes 1 to 4; -1 where a flow has fewer than two usable neighbor flows; 0 for
	 * diagonal and missing cells.
	 */
	static int[][] qvalues;
	/**
	 * Number of random draws per flow; 0 or less selects normal-approximation p-values instead.
	 */
	int permutation;
	static float var;
	static float mean;
	static int[] otemplminei = null;
	static int[] dtemplminei = null;
	/**
	 * When distThreshold is not -1, flows with a small dist value keep p-value 1: strictly below
	 * the threshold in the permutation branch, at or below it in the analytic branch.
	 */
	static int[][] dist = null;
	static int distThreshold = -1;
	static int neighborhoodtype = 3; //3: flows from origin neighbors to the destination plus flows from the origin to destination neighbors, 4: all flows between origin neighbors and destination neighbors
	/**
	 * Runs the local statistic with no distance filter; the contiguity file must identify regions
	 * by the numbers 0 to inputx.length-1.
	 */
	public FlowLocalMorani(float[][] inputx, String ctgFilename,
			int permutation) {
		this.inputx = inputx;
		Hashtable[] contiguityOrigin = this.loadContiguity(ctgFilename, inputx.length);
		calNeighbor calN = new calNeighbor(contiguityOrigin);
		flownei = calN.getNeighbor();
		this.permutation = permutation;
		calflowlocalmorani();
	}
	
	/**
	 * dist and distThreshold are stored before the computation because calflowlocalmorani reads
	 * them.
	 */
	public FlowLocalMorani(float[][] inputx, String ctgFilename,
			int permutation, int[][] dist, int distThreshold) {
		this.inputx = inputx;
		Hashtable[] contiguityOrigin = this.loadContiguity(ctgFilename, inputx.length);
		calNeighbor calN = new calNeighbor(contiguityOrigin);
		flownei = calN.getNeighbor();
		this.permutation = permutation;
		this.dist = dist;
		this.distThreshold = distThreshold;
		calflowlocalmorani();
	}
	
	/**
	 * Runs only the global statistic, which prints its results and leaves ivalues, pvalues and
	 * qvalues unset.
	 */
	public FlowLocalMorani(float[][] inputx, String ctgFilename) {
		this.inputx = inputx;
		Hashtable[] contiguityOrigin = this.loadContiguity(ctgFilename, inputx.length);
		calNeighbor calN = new calNeighbor(contiguityOrigin);
		flownei = calN.getNeighbor();
		this.calflowglobalmorani();
	}

	
	/**
	 * I = n·Σ cross-products / (W·Σ squared deviations), where n is the number of usable flows and
	 * W is the sum of per-flow neighbor weights; inference uses the sample kurtosis in the
	 * variance.
	 */
	public void calflowglobalmorani(){
		double count = 0;
		float sum = 0;
		for (int i=0; i<inputx.length; i++){
			for (int j=0; j<inputx[i].length; j++){
				if (i == j){continue;}
				if (Float.isInfinite(inputx[i][j])){continue;}
				sum = sum + inputx[i][j];
				count ++;
			}
		}
		mean = (float) (sum / count);
		//go over the list again
		float temp = 0;
		double tempw=0;
		double s3 = 0;double s2=0;
		float msq = 0; 
		float tempsum = 0;
		float[] templist = null;
		for (int i=0; i<inputx.length; i++){
			for (int j=0; j<inputx[i].length;j++){
				if (i == j){continue;}
				if (Float.isInfinite(inputx[i][j])){continue;}
				temp = (inputx[i][j] - mean)*(inputx[i][j] - mean);
				msq = msq + temp;
				s3 = s3 + Math.pow((inputx[i][j] - mean),4);
				float curx = inputx[i][j];
				// k=1 returns the neighbor arrays; the k=2 call below returns the flow's weight as
				// a Float.
				HashMap hm = this.determineNeighbors(i, j, 1);
				int[] onei = (int[]) (hm.get("1"));
				int[] dnei = (int[]) (hm.get("2"));
				temp = this.globalflowNeiMSQ(i,j,onei,dnei,inputx,mean);
				tempsum=tempsum + temp;
				hm = this.determineNeighbors(i, j, 2);
				temp = (Float)(hm.get("1"));
				tempw = tempw + temp;
				s2 =  s2 + temp*temp;	
			}
		}
		// s3 becomes the sample kurtosis n·Σd⁴/(Σd²)².
		s3 = (count * s3) /(msq*msq);
		double globali = ( tempsum * count ) / ( tempw * msq);
		double e = (double)1.0 / (double)(1.0-count);
		double s1 = 2 * tempw;
		double s4 = ( count*count - 3*count + 3 ) * s1 - count*s2 + 3 * tempw * tempw;
		double s5 = s1 - 2*count*s1 + 6*tempw*tempw;
		double temp2 = count*s4 - s3*s5;
		double temp3 = (count-1)*(count-2)*(count-3)*tempw*tempw;
		temp2 = count*s4 - s3*(count*(count-1)*s1 - 2*count*s2+6*tempw*tempw);
		double var2 = 0.0;
		var2 = temp2 / temp3 - e*e;
		double var = ( count*s4 - s3*s5 ) / ((count-1)*(count-2)*(count-3)*tempw*tempw);
		double z = (globali - e) / (Math.sqrt(var2));
		NormalDistribution nd = new NormalDistribution();
		double globalp;
		// Two-sided p-value: z = 1.96 gives 2·(1 - 0.975) = 0.05.
		if (z > 0){
			globalp = 2*(1 - nd.cumulativeProbability(z));
		}
		else{
			globalp = 2*nd.cumulativeProbability(z);
		}
		System.out.print("Global Moran's I: ");
		System.out.println(globali);
		System.out.print("Global Moran's Z: ");
		System.out.println(z);
		System.out.print("Global P-value: ");
		System.out.println(globalp);
	}
	
	public void calflowlocalmorani(){
		// Both arrays are sized from row 0, so inputx must be rectangular.
		this.ivalues = new float[inputx.length][inputx[0].length];
		this.qvalues = new int[inputx.length][inputx[0].length];
		float count = 0;
		float sum = 0;
		for (int i=0; i<inputx.length; i++){
			for (int j=0; j<inputx[i].length; j++){
				if (i == j){continue;}
				if (Float.isInfinite(inputx[i][j])){continue;}
				sum = sum + inputx[i][j];
				count ++;
			}
		}
		mean = sum / count;
		//go over the list again
		float temp = 0;
		float tempsum = 0;
		for (int i=0; i<inputx.length; i++){
			for (int j=0; j<inputx[i].length;j++){
				if (i == j){continue;}
				if (Float.isInfinite(inputx[i][j])){continue;}
				temp = (inputx[i][j] - mean)*(inputx[i][j] - mean);
				tempsum=tempsum + temp;
			}
		}
		var = tempsum / (count-1);
		for (int i=0; i<inputx.length; i++){
			for (int j=0; j<inputx[i].length;j++){
				if (i == j){continue;}
				if (Float.isInfinite(inputx[i][j])){continue;}
				// Fills ivalues and qvalues; skipped cells keep I = 0 and q = 0.
				this.localflowmoranivalue(i, j);
			}
		}
		if (this.permutation > 0){
			this.pvalues = new float[inputx.length][inputx[0].length];
			float[] rndIvalue = new float[this.permutation];
			RandomUniqueList rndnei = new RandomUniqueList(flownei.length);
			float tempp = 0;
			for (int oid=0;oid<inputx.length;oid++){
				for (int did=0;did<inputx[oid].length;did++){
					// Set before the skip tests, so diagonal, missing and distance-filtered flows
					// report p = 1.
					this.pvalues[oid][did]=1.0f;
					if (oid == did){continue;}
					if (Float.isInfinite(inputx[oid][did])){continue;}
					if (distThreshold > -1){
						if (this.dist[oid][did] < distThreshold){continue;}
					}
					tempp = 0;
					int nvalid = 0;
					int[] orndnei = new int[this.flownei[oid].length];
					int[] drndnei = new int[this.flownei[did].length];
					// One-sided test in the direction of the observed sign. Flows with I = 0,
					// including those with too few neighbor flows, take the lower-tail branch.
					if (this.ivalues[oid][did] > 0){
						for (int i=0;i<this.permutation;i++){
							// A fresh random list is drawn for each permutation, sized to each
							// endpoint's full neighbor count, and used in place of the neighbor
							// arrays.
							orndnei = rndnei.getrandomlistincludeq(orndnei.length, oid);
							drndnei = rndnei.getrandomlistincludeq(drndnei.length, did);
							rndIvalue[i] = this.localflowmoranineisum(oid, did, orndnei, drndnei, this.inputx, this.mean);
							// A draw with fewer than two finite neighbor flows is dropped and not
							// counted in nvalid. If every draw is dropped, p = (0+1)/(0+1) = 1.
							if (rndIvalue[i] != Float.MAX_VALUE){
								rndIvalue[i] = (inputx[oid][did]-this.mean) * rndIvalue[i]/this.var;
							}
							else{continue;}
							nvalid++;
							if (rndIvalue[i] >= this.ivalues[oid][did]){
								tempp++;
							}
						}	
					}
					else{
						for (int i=0;i<this.permutation;i++){
							orndnei = rndnei.getrandomlistincludeq(orndnei.length, oid);
							drndnei = rndnei.getrandomlistincludeq(drndnei.length, did);
							rndIvalue[i] = this.localflowmoranineisum(oid, did, orndnei, drndnei, this.inputx, this.mean);
							if (rndIvalue[i] != Float.MAX_VALUE){
								rndIvalue[i] = (inputx[oid][did]-this.mean) * rndIvalue[i]/this.var;
							}
							else{continue;}
							nvalid++;
							if (rndIvalue[i] <= this.ivalues[oid][did]){
								tempp++;
							}
						}	
					}
					// The observed statistic counts as one of the draws. With 99 valid draws and
					// 4 more extreme draws, p = (4+1)/(99+1) = 0.05.
					tempp = (tempp+1)/(nvalid+1);
					this.pvalues[oid][did] = tempp;
				}
			}
		}
		else{
			this.pvalues = new float[inputx.length][inputx[0].length];
			float wi = 0.0f;
			float m2 = (float) (this.var);
			HashMap hm = null;
			tempsum = 0;
			for (int i=0; i<inputx.length; i++){
				for (int j=0; j<inputx[i].length;j++){
					if (i == j){continue;}
					if (Float.isInfinite(inputx[i][j])){continue;}
					temp = (float) Math.pow((inputx[i][j]-this.mean),4);
					tempsum=tempsum + temp;
				}
			}
			// Fourth moment with an n-1 divisor; b2 = m4/m2² is the kurtosis used in the variance
			// formula below.
			float m4 = tempsum / (count - 1.0f);
			float b2 = (float) (m4 / (m2*m2));
			NormalDistribution nd = new NormalDistribution();
			for (int oid=0;oid<inputx.length;oid++){
				for (int did=0;did<inputx[oid].length;did++){
					this.pvalues[oid][did]=1.0f;
					if (oid == did){continue;}
					if (Float.isInfinite(inputx[oid][did])){continue;}
					if (distThreshold > -1){
						if (this.dist[oid][did] <= distThreshold){continue;}
					}
					hm = this.determineNeighbors(oid, did, 2);
					// For type 3, wi counts the same finite neighbor flows that
					// localflowmoranineisum sums.
					wi = (Float)(hm.get("1"));
					// A flow with weight 0 keeps p = 1.
					if (wi > 0){
						float e = wi/(1.0f - count);
						float sigma = wi*(count - b2)/(count - 1.0f)+(wi*wi*(2*b2-count))/((count-1.0f)*(count-2.0f))-((wi*wi)/((count-1)*(count-1)));
						sigma = (float) Math.sqrt(sigma);
						float zscore = (this.ivalues[oid][did]-e)/sigma;
						if (this.ivalues[oid][did] > 0){
							// The two-sided tail is multiplied by the number of usable flows, then
							// capped at 1; for example, n = 100 and a tail of 0.0001 give
							// 2·100·0.0001 = 0.02.
							this.pvalues[oid][did] = (float) (2*count*(1-nd.cumulativeProbability(zscore)));
						}
						else{
							this.pvalues[oid][did] = (float) (2*count*nd.cumulativeProbability(zscore));
						}
						if (this.pvalues[oid][did] > 1){
							this.pvalues[oid][did] = 1;
						}
					}
				}
			}
		}
	}
	
	public float[][] getIvalues(){
		return this.ivalues;
	}
	
	public float[][] getPvalues(){
		return this.pvalues;
	}
	
	public int[][] getQvalues(){
		return this.qvalues;
	}
	
	//regions are keyed by their index; throws if the matrix cannot be read
	protected static Hashtable[] loadContiguity(String filename, int n) {
		// Maps the IDs "0" to "n-1" to their indexes, so row and column numbers in inputx double
		// as region IDs.
		HashMap shapeIDtoIndex = new HashMap();
		for (int i=0;i<n;i++){
			String tempstring =Integer.toString(i);
			shapeIDtoIndex.put(tempstring, i);	
		}
		Hashtable[] contiguity = new Hashtable[shapeIDtoIndex.size()];
		try {
			RegUtil.readCCMatrix(contiguity, filename, shapeIDtoIndex);
		} catch (Exception e1) {
			// Any failure while reading is rethrown with the original exception as its cause.
			throw new IllegalArgumentException("Cannot read contiguity file " + filename, e1);
		}
		return contiguity;

	}

	/**
	 * I = (x - mean)·Σ(neighbor deviations)/var. For example, x = 10, mean = 4, a neighbor sum of
	 * 6 and var = 3 give I = 6·6/3 = 12 and q = 1.
	 */
	private static void localflowmoranivalue(int oid, int did){
		float curx = inputx[oid][did];
		int q = -1;
		HashMap hm = determineNeighbors(oid, did, 1);
		int[] onei = (int[]) (hm.get("1"));
		int[] dnei = (int[]) (hm.get("2"));
		float tempsum = localflowmoranineisum(oid, did, onei, dnei, inputx, mean);
		if (tempsum != Float.MAX_VALUE){
			ivalues[oid][did] = ((curx - mean) * tempsum) / var ;//Float.MAX_VALUE means invalid
			// A deviation of exactly zero falls to the else branch and gets q = 2 or 3; an invalid
			// neighbor sum leaves I = 0 and q = -1.
			if ((curx - mean) > 0 ){
				if (tempsum > 0){q = 1;}else{q = 4;}
			}
			else{
				if (tempsum > 0){q = 2;}else{q = 3;}
			}
		}
		qvalues[oid][did] = q;//sign of curx; sign of inei
		}
	
	/**
	 * Builds the origin and destination neighbor arrays; k=1 returns them under "1" and "2", and
	 * k=2 returns the flow's weight under "1" for the current neighborhood type. Any other k
	 * yields an empty map.
	 */
	private static HashMap determineNeighbors(int oid, int did, int k){
		int[] onei = null; int[] dnei = null; 
		ArrayList<Integer> tonei = new ArrayList<Integer>(); ArrayList<Integer> tdnei
		   = new ArrayList<Integer>();
		for (int i=0;i<flownei[oid].length;i++){
			if (flownei[oid][i] == did){continue;}
			tonei.add(flownei[oid][i]);
		}
		for (int i=0;i<flownei[did].length;i++){
			if (flownei[did][i] == oid){continue;}
			// A region contiguous to both ends is kept only in onei, so under type 3 its flow into
			// did is counted but the flow from oid to it is not.
			if (tonei.contains(flownei[did][i])){continue;}
			tdnei.add(flownei[did][i]);
		}
		onei = new int[tonei.size()];
		for (int p=0;p<tonei.size();p++){
			onei[p] = tonei.get(p);
		}
		dnei = new int[tdnei.size()];
		for (int p=0;p<tdnei.size();p++){
			dnei[p] = tdnei.get(p);
		}
		// The type 4 counter starts at -1, so its weight is the number of finite neighbor flows
		// minus one. The type 3 counter starts at 0 and equals the number of flows summed.
		int tempcount = -1;int tempcount2=0;
		int tempdid; int tempoid;
		for (int i=0;i<onei.length;i++){
			tempoid = onei[i];
			for (int j=0;j<dnei.length;j++){
				tempdid = dnei[j];
				if (Float.isInfinite(inputx[tempoid][tempdid])){
					continue;
				}
				else{
					tempcount++;
				}
			}
		}
		// Type 3 weight: with onei = {5, 7} and dnei = {9}, where flows 5→did and oid→9 are finite
		// and 7→did is infinite, the weight is 2.
		tempdid = did;
		for (int i=0;i<onei.length;i++){
			tempoid = onei[i];
			if (tempoid == oid){continue;}
			if (Float.isInfinite(inputx[tempoid][tempdid])){
				continue;
			}
			else{
				tempcount2++;
			}
		}
		tempoid = oid;
		for (int i=0;i<dnei.length;i++){
			tempdid = dnei[i];
			if (tempdid == did){continue;}
			if (Float.isInfinite(inputx[tempoid][tempdid])){
				continue;
			}
			else{
				tempcount2++;
			}
		}
		HashMap hm = new HashMap();
		if (k == 1){
			hm.put("1", onei);
			hm.put("2", dnei);
		}
		else if (k == 2){
			if (neighborhoodtype == 3){
				hm.put("1",(float)tempcount2);
			}
			else if (neighborhoodtype == 4){
				hm.put("1", (float)tempcount);
			}
		}
		return hm;
	}
	
	/**
	 * Returns the neighbor-deviation sum for the given neighbor arrays. Returns Float.MAX_VALUE as
	 * an invalid marker, which callers test for before using the result.
	 */
	private static float localflowmoranineisum(int oid, int did, int[] onei, int[] dnei, float[][] inputx, float mean){
		int tempdid;int tempoid; int tempcount = 0;
		float curx = inputx[oid][did];
		float tempsum = 0.0f;
		if (neighborhoodtype == 4){//sum over all flows between origin and destination neighbors, skipping null values
			for (int i=0;i<onei.length;i++){
				tempoid = onei[i];
				for (int j=0;j<dnei.length;j++){
					tempdid = dnei[j];
					if (Float.isInfinite(inputx[tempoid][tempdid])){continue;}
					tempsum = tempsum + inputx[tempoid][tempdid];
					tempcount++;
				}
			}
			// Removes the flow's own value and one mean per summed flow from the pair total.
			tempsum = tempsum - curx - tempcount*mean;

		}
		else if (neighborhoodtype == 3){
			tempdid = did;
			for (int i=0;i<onei.length;i++){
				tempoid = onei[i];
				if (tempoid == oid){continue;}
				if (Float.isInfinite(inputx[tempoid][tempdid])){continue;}
				tempsum = tempsum + inputx[tempoid][tempdid] - mean;
				tempcount++;
			}
			tempoid=oid;
			for (int i=0;i<dnei.length;i++){
				tempdid = dnei[i];
				if (tempdid == did){continue;}
				if (Float.isInfinite(inputx[tempoid][tempdid])){continue;}
				tempsum = tempsum + inputx[tempoid][tempdid] - mean;
				tempcount++;
			}
		}
		// At least two contributing flows are required; exactly one still counts as invalid.
		if (tempcount > 1){
			return tempsum;
		}
		else{
			return Float.MAX_VALUE;
		}
	}
	
	
	/**
	 * Returns {cross-product sum minus the flow's own squared deviation, summed type-2 weights of
	 * every finite neighbor pair}. The first entry is zeroed when fewer than two pairs
	 * contributed; the second is kept either way.
	 */
	private static float[] globalflowNeiMSQ(int[] onei, int[] dnei, float[][] inputx, float curx, float mean){
		int tempdid;int tempoid; int tempcount = 0;
		float tempsum = 0.0f;
		float tempw = 0.0f;
		HashMap hm = null;
		float tempdiff = curx-mean;
		float[] returnlist = {0.0f,0.0f};
		
		
			for (int i=0;i<onei.length;i++){
				tempoid = onei[i];
				for (int j=0;j<dnei.length;j++){
					tempdid = dnei[j];
					if (Float.isInfinite(inputx[tempoid][tempdid])){continue;}
					tempsum = tempsum + (inputx[tempoid][tempdid] - mean) * tempdiff;
					tempcount++;
					hm = determineNeighbors(tempoid, tempdid, 2);
					tempw = tempw + (Float)(hm.get("1"));
				}
			}
			tempsum = tempsum - tempdiff*tempdiff;
		returnlist[1] = tempw;
		if (tempcount > 1){
			returnlist[0]=tempsum;
		}
		else{
			returnlist[0]=0.0f;
		}
		return returnlist;
	}
	
	/**
	 * Sums (x - mean)·(neighbor - mean) over the same neighbor flows that localflowmoranineisum
	 * uses. Returns 0 when fewer than two flows contribute, so such a flow adds nothing to the
	 * global numerator.
	 */
	private static float globalflowNeiMSQ(int oid, int did, int[] onei, int[] dnei, float[][] inputx, float mean){
		int tempdid;int tempoid; int tempcount = 0;
		float tempsum = 0.0f;
		float curx = inputx[oid][did];
		float tempdiff = curx-mean;
		if (neighborhoodtype == 4){
			for (int i=0;i<onei.length;i++){
				tempoid = onei[i];
				for (int j=0;j<dnei.length;j++){
					tempdid = dnei[j];
					// Type 4 excludes the flow itself from its own neighbor pairs.
					if (tempoid == oid && tempdid == did){continue;}
					if (Float.isInfinite(inputx[tempoid][tempdid])){continue;}
					tempsum = tempsum + (inputx[tempoid][tempdid] - mean) * tempdiff;
					tempcount++;
				}
			}
		}
		else if (neighborhoodtype == 3){
			tempdid = did;
			for (int i=0;i<onei.length;i++){
				tempoid = onei[i];
				if (tempoid == oid){continue;}
				if (Float.isInfinite(inputx[tempoid][tempdid])){continue;}
				tempsum = tempsum + (inputx[tempoid][tempdid] - mean) * tempdiff;
				tempcount++;
			}
			tempoid=oid;
			for (int i=0;i<dnei.length;i++){
				tempdid = dnei[i];
				if (tempdid == did){continue;}
				if (Float.isInfinite(inputx[tempoid][tempdid])){continue;}
				tempsum = tempsum + (inputx[tempoid][tempdid] - mean) * tempdiff;
				tempcount++;
			}
		}
		if (tempcount > 1){
			return tempsum;
		}
		else{
			return 0.0f;
		}
	}

}
