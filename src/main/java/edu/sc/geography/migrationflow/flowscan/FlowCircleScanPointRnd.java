/*
 * Runs a Monte Carlo test of flow clustering. It reads origin-destination point pairs from a CSV
 * file and finds neighbors of every origin and every destination at six scales. It then repeatedly
 * shuffles which destination each flow ends at and records the largest log likelihood ratio found
 * over all 36 pairs of origin and destination scales. loadCSVData must run first, because it fills
 * the shared static arrays flowlist, org and dst that the other methods read. shuffleflow rewrites
 * the flows' endpoints and the traid links of both point arrays, and circlescan relies on those
 * links to count flows between two neighborhoods; each trial is printed as one tab-separated row.
 */
package edu.sc.geography.migrationflow.flowscan;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class FlowCircleScanPointRnd {

	/**
	 * Index i in flowlist, org and dst comes from the same CSV row; flowlist[i] always starts at
	 * org[i], while its endpoint is reassigned by each shuffle.
	 */
	static PointFlow[] flowlist;
	static Point[] org, dst;
	/**
	 * Passed unchanged to every neighbor search in run.
	 */
	static double minDist = 0, maxDist = (double) Integer.MAX_VALUE;
	static double xmin, ymin, xmax, ymax;
	/**
	 * Base scale: the six scales are 1 to 6 times this value, so 100 to 600, and circlescan
	 * divides by it to find a scale's row.
	 */
	static int basecircle = 100;
	/**
	 * Row k holds one value per point for scale k+1; run hands each row to the neighbor searches,
	 * and circlescan reads it for its distance test.
	 */
	static double[][] oriNeiDist, dstNeiDist;

	/**
	 * Builds the multi-scale neighbor sets once, since points never move, then runs 999 random
	 * trials against them.
	 */
	private static void run() throws IOException {
		String datacsv = "c:/temp/rndflow3.csv";
		loadCSVData(datacsv);
		// Each map is reused by all six searches over its point set.
		Map<Point, ArrayList<Point>> destinNeighbors = ScanUtil.buildVoronoiIndexJTS(
				dst);
		Map<Point, ArrayList<Point>> originNeighbors = ScanUtil.buildVoronoiIndexJTS(
				org);
		// Suffix n holds neighbor ids for scale n*basecircle, one set per point.
		HashSet<Integer>[] org_nei_1 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_2 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_3 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_4 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_5 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_6 = new HashSet[org.length];
		
		HashSet<Integer>[] dst_nei_1 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_2 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_3 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_4 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_5 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_6 = new HashSet[dst.length];
		
		HashSet<Integer>[] multi_org_neighbors = new HashSet[org.length*6];
		HashSet<Integer>[] multi_dst_neighbors = new HashSet[dst.length*6];

		oriNeiDist = new double[6][org.length];
		dstNeiDist = new double[6][dst.length];
		
		int[] flags = new int[flowlist.length * 2 + 1];
		int[] ffflags = new int[flowlist.length * 2 + 1];
		// ffflags is an all -1 template, and flags is reset from it before every search so that no
		// search sees marks left by an earlier one.
		for(int j=0;j<flags.length;j++){
			ffflags[j]=-1;  
		}
		System.arraycopy(ffflags, 0, flags, 0, flags.length);  //array-replace 
		for (int i = 0; i < org.length; i++) {
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			org_nei_1[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, org, basecircle, minDist,
							maxDist, originNeighbors, flags,oriNeiDist[0]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			org_nei_2[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, org, 2*basecircle, minDist,
							maxDist, originNeighbors, flags,oriNeiDist[1]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			org_nei_3[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, org, 3*basecircle, minDist,
							maxDist, originNeighbors, flags,oriNeiDist[2]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length); 
			org_nei_4[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, org, 4*basecircle, minDist,
							maxDist, originNeighbors, flags,oriNeiDist[3]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			org_nei_5[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, org, 5*basecircle, minDist,
							maxDist, originNeighbors, flags,oriNeiDist[4]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length); 
			org_nei_6[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, org, 6*basecircle, minDist,
							maxDist, originNeighbors, flags,oriNeiDist[5]));
			
			/**multi-scale array*/
			multi_org_neighbors[i]=org_nei_1[i];
			// Scale k+1 of point i is kept at i + k*org.length; with 10 origins, scale 2 of point
			// 3 lands at 13.
			multi_org_neighbors[i+1*org.length]=org_nei_2[i];
			multi_org_neighbors[i+2*org.length]=org_nei_3[i];
			multi_org_neighbors[i+3*org.length]=org_nei_4[i];
			multi_org_neighbors[i+4*org.length]=org_nei_5[i];
			multi_org_neighbors[i+5*org.length]=org_nei_6[i];
		}
		for (int i = 0; i < dst.length; i++) {
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			dst_nei_1[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, dst, basecircle, minDist,
							maxDist, destinNeighbors, flags,dstNeiDist[0]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			dst_nei_2[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, dst, 2*basecircle, minDist,
							maxDist, destinNeighbors, flags,dstNeiDist[1]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			dst_nei_3[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, dst, 3*basecircle, minDist,
							maxDist, destinNeighbors, flags,dstNeiDist[2]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			dst_nei_4[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, dst, 4*basecircle, minDist,
							maxDist, destinNeighbors, flags,dstNeiDist[3]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			dst_nei_5[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, dst, 5*basecircle, minDist,
							maxDist, destinNeighbors, flags,dstNeiDist[4]));
			System.arraycopy(ffflags, 0, flags, 0, flags.length);
			dst_nei_6[i] = new HashSet<Integer>(
					ScanUtil.SearchNearestNeighborID(i, dst, 6*basecircle, minDist,
							maxDist, destinNeighbors, flags,dstNeiDist[5]));

			/**multi-scale array*/
			multi_dst_neighbors[i]=dst_nei_1[i];
			multi_dst_neighbors[i+1*dst.length]=dst_nei_2[i];
			multi_dst_neighbors[i+2*dst.length]=dst_nei_3[i];
			multi_dst_neighbors[i+3*dst.length]=dst_nei_4[i];
			multi_dst_neighbors[i+4*dst.length]=dst_nei_5[i];
			multi_dst_neighbors[i+5*dst.length]=dst_nei_6[i];
		}

		int repeat = 999;
		double maxRndMaxllr=0;
		double[][] rndMaxllrs = new double[repeat][2];
		// Column (o-1)*6 + (d-1) holds the scan with origin scale o and destination scale d;
		// column 8, for example, pairs 2*basecircle with 3*basecircle.
		double[][] tempmaxm = new double[repeat][36];
			System.out.print("id\tmaxglr\tmaxmillionid");
			for(int k=0;k<tempmaxm[0].length;k++){
				System.out.print("\tmax_"+k);
			}
			System.out.print("\truntime"+"\n");
		for (int i = 0; i < repeat; i++) {
			long time = System.currentTimeMillis();
			// Each trial first randomizes which destination every flow ends at, and all 36 scans
			// then see that same pairing.
			shuffleflow();
			// maxRndMaxllr stays 0, so a scan with no scored window returns 0.
			tempmaxm[i][0]=circlescan(flowlist, org, dst, org_nei_1, dst_nei_1, basecircle,basecircle,maxRndMaxllr);
			tempmaxm[i][1]=circlescan(flowlist, org, dst, org_nei_1, dst_nei_2, basecircle,2*basecircle,maxRndMaxllr);
			tempmaxm[i][2]=circlescan(flowlist, org, dst, org_nei_1, dst_nei_3, basecircle,3*basecircle,maxRndMaxllr);
			tempmaxm[i][3]=circlescan(flowlist, org, dst, org_nei_1, dst_nei_4, basecircle,4*basecircle,maxRndMaxllr);
			tempmaxm[i][4]=circlescan(flowlist, org, dst, org_nei_1, dst_nei_5, basecircle,5*basecircle,maxRndMaxllr);
			tempmaxm[i][5]=circlescan(flowlist, org, dst, org_nei_1, dst_nei_6, basecircle,6*basecircle,maxRndMaxllr);
			
			tempmaxm[i][6]=circlescan(flowlist, org, dst, org_nei_2, dst_nei_1, 2*basecircle,basecircle,maxRndMaxllr);
			tempmaxm[i][7]=circlescan(flowlist, org, dst, org_nei_2, dst_nei_2, 2*basecircle,2*basecircle,maxRndMaxllr);
			tempmaxm[i][8]=circlescan(flowlist, org, dst, org_nei_2, dst_nei_3, 2*basecircle,3*basecircle,maxRndMaxllr);
			tempmaxm[i][9]=circlescan(flowlist, org, dst, org_nei_2, dst_nei_4, 2*basecircle,4*basecircle,maxRndMaxllr);
			tempmaxm[i][10]=circlescan(flowlist, org, dst, org_nei_2, dst_nei_5, 2*basecircle,5*basecircle,maxRndMaxllr);
			tempmaxm[i][11]=circlescan(flowlist, org, dst, org_nei_2, dst_nei_6, 2*basecircle,6*basecircle,maxRndMaxllr);

			tempmaxm[i][12]=circlescan(flowlist, org, dst, org_nei_3, dst_nei_1, 3*basecircle,basecircle,maxRndMaxllr);
			tempmaxm[i][13]=circlescan(flowlist, org, dst, org_nei_3, dst_nei_2, 3*basecircle,2*basecircle,maxRndMaxllr);
			tempmaxm[i][14]=circlescan(flowlist, org, dst, org_nei_3, dst_nei_3, 3*basecircle,3*basecircle,maxRndMaxllr);
			tempmaxm[i][15]=circlescan(flowlist, org, dst, org_nei_3, dst_nei_4, 3*basecircle,4*basecircle,maxRndMaxllr);
			tempmaxm[i][16]=circlescan(flowlist, org, dst, org_nei_3, dst_nei_5, 3*basecircle,5*basecircle,maxRndMaxllr);
			tempmaxm[i][17]=circlescan(flowlist, org, dst, org_nei_3, dst_nei_6, 3*basecircle,6*basecircle,maxRndMaxllr);

			tempmaxm[i][18]=circlescan(flowlist, org, dst, org_nei_4, dst_nei_1, 4*basecircle,basecircle,maxRndMaxllr);
			tempmaxm[i][19]=circlescan(flowlist, org, dst, org_nei_4, dst_nei_2, 4*basecircle,2*basecircle,maxRndMaxllr);
			tempmaxm[i][20]=circlescan(flowlist, org, dst, org_nei_4, dst_nei_3, 4*basecircle,3*basecircle,maxRndMaxllr);
			tempmaxm[i][21]=circlescan(flowlist, org, dst, org_nei_4, dst_nei_4, 4*basecircle,4*basecircle,maxRndMaxllr);
			tempmaxm[i][22]=circlescan(flowlist, org, dst, org_nei_4, dst_nei_5, 4*basecircle,5*basecircle,maxRndMaxllr);
			tempmaxm[i][23]=circlescan(flowlist, org, dst, org_nei_4, dst_nei_6, 4*basecircle,6*basecircle,maxRndMaxllr);

			tempmaxm[i][24]=circlescan(flowlist, org, dst, org_nei_5, dst_nei_1, 5*basecircle,basecircle,maxRndMaxllr);
			tempmaxm[i][25]=circlescan(flowlist, org, dst, org_nei_5, dst_nei_2, 5*basecircle,2*basecircle,maxRndMaxllr);
			tempmaxm[i][26]=circlescan(flowlist, org, dst, org_nei_5, dst_nei_3, 5*basecircle,3*basecircle,maxRndMaxllr);
			tempmaxm[i][27]=circlescan(flowlist, org, dst, org_nei_5, dst_nei_4, 5*basecircle,4*basecircle,maxRndMaxllr);
			tempmaxm[i][28]=circlescan(flowlist, org, dst, org_nei_5, dst_nei_5, 5*basecircle,5*basecircle,maxRndMaxllr);
			tempmaxm[i][29]=circlescan(flowlist, org, dst, org_nei_5, dst_nei_6, 5*basecircle,6*basecircle,maxRndMaxllr);

			tempmaxm[i][30]=circlescan(flowlist, org, dst, org_nei_6, dst_nei_1, 6*basecircle,basecircle,maxRndMaxllr);
			tempmaxm[i][31]=circlescan(flowlist, org, dst, org_nei_6, dst_nei_2, 6*basecircle,2*basecircle,maxRndMaxllr);
			tempmaxm[i][32]=circlescan(flowlist, org, dst, org_nei_6, dst_nei_3, 6*basecircle,3*basecircle,maxRndMaxllr);
			tempmaxm[i][33]=circlescan(flowlist, org, dst, org_nei_6, dst_nei_4, 6*basecircle,4*basecircle,maxRndMaxllr);
			tempmaxm[i][34]=circlescan(flowlist, org, dst, org_nei_6, dst_nei_5, 6*basecircle,5*basecircle,maxRndMaxllr);
			tempmaxm[i][35]=circlescan(flowlist, org, dst, org_nei_6, dst_nei_6, 6*basecircle,6*basecircle,maxRndMaxllr);

			
			/**to find the maximum value in each loop*/
			rndMaxllrs[i][0]=0;
			// Keeps the largest of the 36 values and its column plus one; the strict comparison
			// keeps the first column on ties, and if every value is 0 the column entry stays at
			// its default 0.
			for(int k=0;k<tempmaxm[i].length;k++){
				if(tempmaxm[i][k]>rndMaxllrs[i][0]){
					rndMaxllrs[i][0]=tempmaxm[i][k];
					rndMaxllrs[i][1]=k+1;
				}
			}
			
			System.out.print(i + "\t" + rndMaxllrs[i][0]+"\t"+rndMaxllrs[i][1]);
			for(int k=0;k<tempmaxm[i].length;k++){
				System.out.print("\t"+tempmaxm[i][k]);
			}
			System.out.print("\t" + (System.currentTimeMillis() - time) / 1000.0 + "\n");
		}
	}

	/**
	 * Draws a random one-to-one pairing of origins and destinations: flow i now ends at
	 * dst[index[i]], and the traid of each origin and destination is set to the other's index, so
	 * the link holds in both directions. Point positions are unchanged; only which destination
	 * each flow reaches changes.
	 */
	protected static void shuffleflow() {
		ArrayList<Integer> index = new ArrayList<Integer>(flowlist.length);
		for (int i = 0; i < flowlist.length; i++) {
			index.add(i);
		}
		FisherYatesShuffle(index);

		for (int i = 0; i < flowlist.length; i++) {
			int p, did;
			p = i;
			did = index.get(p);
			flowlist[i].setEndpoint(dst[did]);
			org[i].setTraid(did);
			dst[did].setTraid(i);
		}
	}

	/**
	 * Shuffles in place from the last slot down, swapping slot i with a random slot in 0..i; for
	 * [0,1,2], i=2 with other=0 gives [2,1,0], then i=1 with other=1 leaves it as is.
	 */
	protected static void FisherYatesShuffle(ArrayList<Integer> index) {
		Random rnd = new Random();
		for (int i = index.size() - 1; i > 0; i--) {
			int other;
			int p;
			p = index.get(i);
			other = rnd.nextInt(i + 1);
			index.set(i, index.get(other));
			index.set(other, p);
		}

	}

	/**
	 * Reads four numbers per row (origin x, y, destination x, y) into flowlist, org and dst, with
	 * ids equal to the row index and flow weight 1, and tracks the bounding box over both ends.
	 * Any failure, such as a non-numeric cell, prints the trace and ends the process with status
	 * 1.
	 */
	public static void loadCSVData(String strPtsFilePath) {
		xmin = Double.MAX_VALUE;
		ymin = Double.MAX_VALUE;
		xmax = -Double.MAX_VALUE;
		ymax = -Double.MAX_VALUE;
		try {
			ReadCSVFile csv = null;
			// 获得CSV数据
			csv = new ReadCSVFile(strPtsFilePath, true);
			flowlist = new PointFlow[csv.rowCount];
			org = new Point[csv.rowCount];
			dst = new Point[csv.rowCount];
			double ox, oy, dx, dy;
			for (int i = 0; i < csv.rowCount; i++) {
				ox = Double.valueOf(csv.values[i][0]);
				oy = Double.valueOf(csv.values[i][1]);
				dx = Double.valueOf(csv.values[i][2]);
				dy = Double.valueOf(csv.values[i][3]);

				if (dx < xmin)
					xmin = dx;
				if (ox < xmin)
					xmin = ox;
				if (dx > xmax)
					xmax = dx;
				if (ox > xmax)
					xmax = ox;

				if (dy < ymin)
					ymin = dy;
				if (oy < ymin)
					ymin = oy;
				if (dy > ymax)
					ymax = dy;
				if (oy > ymax)
					ymax = oy;

				// The id must equal the array index, because circlescan looks points up in org and
				// dst by id.
				org[i] = new Point(i, ox, oy, i);
				dst[i] = new Point(i, dx, dy, i);
				flowlist[i] = new PointFlow(i, org[i], dst[i], 1);
			}
			csv.values = null;
			csv = null;
		} catch (Exception ee) {
			ee.printStackTrace();
			System.exit(1);
		}
	}

	
	/**
	 * Treats each flow as the center of a window formed by its origin's neighbors and its
	 * destination's neighbors. It counts the flows that start in the first set and end in the
	 * second, and returns the largest log likelihood ratio among windows whose count exceeds the
	 * expected one, or maxRndMaxllr if none do.
	 */
	protected static double circlescan(PointFlow[] flowlist, Point[] org,
			Point[] dst, HashSet<Integer>[] oriNei, HashSet<Integer>[] dstNei
			, int onei_level, int dnei_level, double maxRndMaxllr) throws IOException {
		double maxm = maxRndMaxllr;
		double totalflow = flowlist.length;
		// The expected count is the product of the two levels over the flow total; with 1000
		// flows, levels 100 and 200 give 100*200/1000 = 20.
		double exp = onei_level * dnei_level * 1.0 / totalflow;
		// Maps a level to its row in oriNeiDist or dstNeiDist: 100 gives 0 and 600 gives 5.
		int tt_onei_level = onei_level / basecircle - 1;
		int tt_dnei_level = dnei_level / basecircle - 1;
		Iterator<Integer> iterO;
		for (int i = 0; i < flowlist.length; i++) {
			int oid = flowlist[i].getStartpoint().getId();
			// After a shuffle this is the endpoint set by the latest shuffleflow call.
			int did = flowlist[i].getEndpoint().getId();
			double dist = Math.sqrt((org[oid].getX() - dst[did].getX())
					* (org[oid].getX() - dst[did].getX())
					+ (org[oid].getY() - dst[did].getY())
					* (org[oid].getY() - dst[did].getY())
					);
			// only flows whose endpoints are farther apart than the two neighborhood radii are scanned
			if(!(dist>oriNeiDist[tt_onei_level][oid]+dstNeiDist[tt_dnei_level][did]))
				continue;
			
			iterO = oriNei[oid].iterator();
			double flowvalue = 0;
			while (iterO.hasNext()) {
				int toid = iterO.next();
				// traid is the destination index that shuffleflow gave this origin's flow, so the
				// test counts flows running from the origin window into the destination window.
				int tdid = org[toid].getTraid();
				if (dstNei[did].contains(tdid)) {
					flowvalue++;
				}
			}
			// Only windows with more flows than expected are scored, which also keeps calGLLR off
			// its f <= ef branch.
			if (flowvalue > exp) {
				double tm = FlowLikelihood.calGLLR(flowvalue, exp, totalflow);
				if (tm > maxm) {
					maxm = tm;
				}
			}
		}
		return maxm;
	}

	/**
	 * Runs the whole experiment on the fixed input path set in run.
	 */
	public static void main(String[] args) throws IOException {
		run();
	}

}
