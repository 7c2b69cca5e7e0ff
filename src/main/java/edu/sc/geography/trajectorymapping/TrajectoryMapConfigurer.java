/*
 * Builds the drawable parts of a trajectory map from point rows: one curve per trajectory, bent
 * toward the centres of the regions it passes through, plus one circle per region sized by that
 * region's own flow. setFlows is the entry point. It stores the inputs, gets the region-by-region
 * flow matrix from a MeasureSI and computes class breaks when needed. It then calls
 * configureNodesAndFlows, which cuts each trajectory into runs of rows in one region and hands
 * each finished trajectory to createSplineFlowShape. The results stay in instance fields that the
 * getters return, and breaks carry over between calls. Static helpers draw flow bands of several
 * shapes from two endpoints and a width, and WeightedFlow orders shapes by a rounded value.
 */
package edu.sc.geography.trajectorymapping;

import edu.sc.geography.map.classification.ClassificationUtil;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.util.MathUtil;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps state from one setFlows call to the next: breaks built on the first call are reused until
 * a NaN threshold is passed.
 */
public class TrajectoryMapConfigurer{
	/**
	 * One circle per region, indexed like nodeXY; rebuilt on every setFlows call.
	 */
	private GeneralPath[] nodes;
	private Color[] nodeColors;
	/**
	 * Region centres indexed by region id; its length is the region count n, so every value in
	 * regResults must be below it.
	 */
	private double[][] nodeXY;
	/**
	 * Point rows of all trajectories; the rows of one trajectory must be contiguous, since any
	 * change of id in column 0 closes the current curve.
	 */
	private float[][] trjData;
	private int currentLevel;
	/**
	 * Maps a unit id, read from column UNITCOL, to a region id.
	 */
	private int[] regResults;
 
	private final static int LINE_TYPES = 2;
	/**
	 * A single row holding one curve per trajectory, in the order the trajectories appear in
	 * trjData.
	 */
	private Shape[][] allFlowLines;
	private int[][] org_dest_pairs;
	private Color[] flowColors;
	/**
	 * Square region-by-region matrix; its diagonal decides each region's node size.
	 */
	private float[][] regionFlowsMeasure;
	private boolean undirected;
	private double[] allFlowBreaks;  // breaks of aggregate flows, both intra-region flows and between-region flows
	private double[] betweenRegionFlowBreaks;  // breaks of between-region flows
	private double[] nodeBreaks;

	/**
	 * Only index 2 is read here, and every trajectory curve gets that colour.
	 */
	private static Color[] colorRed = new Color[] {
		new Color(0x3c, 0x8d, 0xfd, 150),
		new Color(0xd7, 0x65, 0x48, 200),
		new Color(0xc3, 0x30, 0x1f, 200),
		new Color(0xb3, 0, 0, 200),              
		new Color(0x7f, 0, 0, 200),
	};
	
	/**
	 * Static and replaceable through setColorGreen, so a replacement reaches every instance.
	 */
	private static Color[] colorGreen = new Color[] {
		new Color(0xff,0xff,0xe5,180),
		new Color(0xf7,0xfc,0xb9,180),
		new Color(0xd9,0xf0,0xa3,180),
		new Color(0xad,0xdd,0x8e,180),
		new Color(0x78,0xc6,0x79,180),
		new Color(0x41,0xab,0x5d,180),
		new Color(0x23,0x84,0x43,180),
		new Color(0x00,0x68,0x37,180),
	};

	
	private static Color[] colorGray = new Color[] {
		new Color(0xf0,0xf0,0xf0,180),
		new Color(0xd9,0xd9,0xd9,180),
		new Color(0xbd,0xbd,0xbd,180),
		new Color(0x96,0x96,0x96,180),
		new Color(0x73,0x73,0x73,180),
		new Color(0x52,0x52,0x52,180),
	};
	private Color colorBlue = new Color(0x2b,0x8c,0xbe,150);
	private Color nodeClr = new Color(0x7b,0x32,0x94,150);

	/**
	 * Its length sets the class counts: 9 - 4 = 5 classes for all flows and 9 - 3 = 6 for
	 * between-region flows.
	 */
	private static int [] flowsizes = new int [] {1,2,3,6,8,10,12,14,16};
	/**
	 * Indexed by the position of the first break in allFlowBreaks that a region's diagonal value
	 * does not exceed.
	 */
	private static int [] nodesizes = new int [] {5,10,15,20,25,30,35,40,45};

	// UNITCOL: the unit of the point (c10 of point_reg.csv; in trjReg.csv the region file's c0,
	// after 5 trajectory and 5 centroid columns)
	private static int XCOL = 2, YCOL = 3, UNITCOL = 10;
	
	/**
	 * Rows of trjData must be grouped by trajectory id in column 0, with x and y in columns XCOL
	 * and YCOL and the unit id in column UNITCOL; regResults gives each unit's region. Breaks are
	 * rebuilt only on the first call or when flowThreshold is NaN; otherwise the given threshold
	 * is used with the earlier breaks. levels is not read.
	 * The returned threshold can be passed back to keep those breaks.
	 */
	public float setFlows(float [][] trjData, double [][] ptXY, MeasureSI measure, int[]regResults, int currentLevel, int levels, float flowThreshold) {
		this.trjData = trjData;
		float threshold = flowThreshold;
		this.nodeXY = ptXY;
		this.currentLevel = currentLevel;
		this.regResults = regResults;

		// The matrix is recomputed on every call, even when the earlier breaks are kept.
		undirected = measure.getUndirected();
		regionFlowsMeasure = measure.calculateMeasureMatrixForRegions(regResults);
		//calculate breaks and thresholds if these have not been calculated or no threshold is given
		if (allFlowBreaks == null || Float.isNaN(flowThreshold)) {
			// thresholdType 111 uses the mean of the matrix as the threshold; 0 and any other
			// value give 0.
			if (measure.thresholdType == 0) {
				threshold = 0.0f;
			} else if (measure.thresholdType == 111) {
				threshold = MathUtil.getMean(this.regionFlowsMeasure, false);
			} else {
				threshold = 0.0f;
			}
	
			// Both break arrays come from the same threshold; later calls with a non-NaN threshold
			// leave them unchanged.
			configureAllFlowBreaks(threshold);
			configureBetweenRegionFlowBreaks(threshold);
		}
		// Runs on every call, so the shapes follow the new data even when the breaks are kept.
		configureNodesAndFlows(threshold);
		return threshold;
	}
	
	public float[][] getRegionFlowsMeasure() {
		return this.regionFlowsMeasure;
	}

	/**
	 * Classes every matrix entry that reaches the threshold, diagonal included, and wraps the
	 * breaks with one bound below and extra bounds above. With b breaks the array ends up as:
	 * mirror bound, threshold, breaks[0..b-3], max, 2*max, Float.MAX_VALUE.
	 */
	private void configureAllFlowBreaks(float threshold) {
		int r = regionFlowsMeasure.length;
		float[] values = new float[r * r];
		int count = 0;
		for (int i = 0; i < r; i++) {
			for (int j = 0; j < r; j++) {
				if(regionFlowsMeasure[i][j] >= threshold) {
					values[count++] = regionFlowsMeasure[i][j];
				}
			}
		}
		// When no entry qualifies, one slot is kept. It holds 0 because a new float array starts
		// zeroed, so the classifier gets a single value.
		if (count == 0) {
			count = 1;
		}
		float[] newvalues = new float[count];
		System.arraycopy(values, 0, newvalues, 0, count);
		// The class count is capped by the number of values, so a single value gives a single
		// class.
		int numClasses = flowsizes.length - 4;
		if (numClasses > newvalues.length)
			numClasses = newvalues.length;
		double[] breaks = ClassificationUtil.getBreaks(newvalues, 11111, numClasses);
		allFlowBreaks = new double[breaks.length + 3]; //extra class for less than threshold
		allFlowBreaks[1] = (double) threshold;
		// The lowest bound mirrors the first break below the threshold: threshold 2 and first
		// break 5 give 2 - (5 - 2) = -1.
		allFlowBreaks[0] = (double) (threshold - (breaks[0] - threshold));
		// Copies all but the last break into slots 2 onward; the slot at length - 3 is then
		// overwritten by the maximum. When getBreaks returns one break, that slot is slot 1, so
		// the threshold is replaced by the maximum.
		System.arraycopy(breaks, 0, allFlowBreaks, 2, breaks.length - 1);
		allFlowBreaks[allFlowBreaks.length - 3] = MathUtil.getMax(newvalues);
		allFlowBreaks[allFlowBreaks.length - 2] = 2 * allFlowBreaks[allFlowBreaks.length - 3];
		// A finite value never exceeds this last bound, so the node-size search in
		// configureNodesAndFlows stops inside the array.
		allFlowBreaks[allFlowBreaks.length - 1] = Float.MAX_VALUE;
		return;
	}

	/**
	 * Same scheme as configureAllFlowBreaks, but over off-diagonal entries only, with up to six
	 * classes, and every break is kept. With b breaks the layout is: mirror bound, threshold,
	 * breaks[0..b-1], Float.MAX_VALUE.
	 */
	private void configureBetweenRegionFlowBreaks(float threshold) {
		int r = regionFlowsMeasure.length;
		float[] values = new float[r * r];
		int count = 0;
		for (int i = 0; i < r; i++) {
			for (int j = 0; j < r; j++) {
				if(i != j) { //only between region flows
					if(regionFlowsMeasure[i][j] >= threshold) {
						values[count++] = regionFlowsMeasure[i][j];
					}
				}
			}
		}
		// Same single-zero fallback as above when no off-diagonal entry reaches the threshold.
		if (count == 0) {
			count = 1;
		}
		float[] newvalues = new float[count];
		System.arraycopy(values, 0, newvalues, 0, count);
		int numClasses = flowsizes.length - 3;
		if (numClasses > newvalues.length)
			numClasses = newvalues.length;
		double[] breaks = ClassificationUtil.getBreaks(newvalues, 11111, numClasses);
		betweenRegionFlowBreaks = new double[breaks.length + 3]; //extra class for less than threshold
		betweenRegionFlowBreaks[1] = (double)threshold;
		betweenRegionFlowBreaks[0] = (double) (threshold - (breaks[0] - threshold));
		System.arraycopy(breaks, 0, betweenRegionFlowBreaks, 2, breaks.length);
		betweenRegionFlowBreaks[breaks.length + 2] = Float.MAX_VALUE;
		return;
	}			

	/**
	 * Walks trjData once, recording for the current trajectory the row where each run of rows in
	 * one region starts. When the trajectory id changes, the finished trajectory goes to
	 * createSplineFlowShape and all per-trajectory state is reset. Needs a non-empty trjData and
	 * an allFlowBreaks that is already built.
	 */
	private void configureNodesAndFlows(float threshold){	
		//total number of regions
		int n = nodeXY.length;
		//trj data columns: trj id, point id, x, y, ..., the unit the point is in (UNITCOL)

		//trjInReg recorded whether there are trjs from certain regions have been processed 
		int[] trjInReg = new int [n]; 
		Arrays.fill(trjInReg,0);

		// The first row seeds the state, so an empty trjData fails here.
		int curTrjID = (int) trjData[0][0], curRegID = regResults[(int) trjData[0][UNITCOL]];
		//number of region has been traversed by current trajectory
		int trjRegNum = 0;

		int cnt = 0;
		// Each row holds a run's start row and region id, or -1 when unused. A trajectory may
		// change region at most n*10 - 2 times, because createSplineFlowShape also writes the row
		// after the last run.
		int [][] trjRegIdx = new int [n*10][2];
		for(int i = 0; i < trjRegIdx.length; i++){
			Arrays.fill(trjRegIdx[i],-1);
		}

		trjRegIdx [0][0] = 0;
		trjRegIdx[0][1] = curRegID;
		int i, j;

		ArrayList<Integer> tempBendList = new ArrayList<>(n);
		ArrayList<Path2D.Double> trjList = new ArrayList<>(n);

		ArrayList<Double> tempXList = new ArrayList<Double>(n);
		ArrayList<Double> tempYList = new ArrayList<Double>(n);
		ArrayList<Integer> tempTrjRegCen = new ArrayList<Integer>(n);
		float[] lengthInReg = new float[n];
		Arrays.fill(lengthInReg, 0.0f);
	
		// start is the trajectory's first point and also the first entry of tempPointList, the
		// list of points handed to the B-spline.
		Point start = new Point(trjData[0][XCOL], trjData[0][YCOL]);
		ArrayList<Point> tempPointList = new ArrayList<>(n);
		tempPointList.add(start);
		for (i = 1; i < trjData.length; i++) {
			// A new id ends the trajectory. i is passed as the exclusive end row, so the last
			// point is row i - 1.
			if((int) trjData[i][0] != curTrjID) {
				createSplineFlowShape(curRegID, trjRegNum, start, nodeXY, i, trjList, trjRegIdx, tempTrjRegCen, lengthInReg, tempPointList);
				tempTrjRegCen.clear();
				tempXList.clear();
				tempYList.clear();
				trjRegNum = 0;
				curTrjID = (int) trjData[i][0];
				curRegID = regResults[(int) trjData[i][UNITCOL]];
				// createSplineFlowShape relies on tempTrjRegCen starting empty and lengthInReg
				// starting at zero, so the runs, lengths and points are all reset here.
				for (j = 0; j < trjRegIdx.length; j++) {
					Arrays.fill(trjRegIdx[j], -1);
				}
				Arrays.fill(lengthInReg, 0.0f);
				trjRegIdx[0][0] = i;
				trjRegIdx[0][1] = curRegID;
				start = new Point(trjData[i][XCOL], trjData[i][YCOL]);
				tempPointList.clear();
				tempPointList.add(start);
			} else if (regResults[(int) trjData[i][UNITCOL]] != curRegID) {
				curRegID = regResults[(int) trjData[i][UNITCOL]];
				//change of region
				trjRegNum++; // 0 means the trajectory stays in one region
				cnt = 0;
				trjRegIdx[trjRegNum][0] = i;
				trjRegIdx[trjRegNum][1] = curRegID;
			}
		}
		// Closes the last trajectory, since no later change of id triggers it.
		createSplineFlowShape(curRegID, trjRegNum, start, nodeXY, trjData.length, trjList, trjRegIdx, tempTrjRegCen,
				lengthInReg, tempPointList);

		allFlowLines = new Shape[1][trjList.size()];
		flowColors = new Color[trjList.size()];
		for(i = 0; i < trjList.size(); i++){
			allFlowLines[0][i] = trjList.get(i);
			flowColors[i] = colorRed[2];
		}

		//initialize node shapes and colors
		nodes = new GeneralPath[n];
		nodeColors = new Color[n];
		float[] ndsizes = new float[n];

		// Each circle is centred on the region point with diameter size*20 (size*30/1.5) and a
		// corner offset of half that. For example, size 5 gives diameter 100 with the corner 50
		// left of and above the centre.
		for(i = 0; i < n; i++){
			nodeColors[i] = nodeClr;
			// Example: with breaks -1, 2, 5, 9, a diagonal value of 4 stops at index 2 and gets
			// nodesizes[2] = 15. If no break matches, the size stays 0.
			for (j = 0; j < allFlowBreaks.length; j++) {
				if (regionFlowsMeasure[i][i] <= allFlowBreaks[j]) {
					ndsizes[i] = nodesizes[j];
					break;
				}
			}

			//create the shape
			nodes[i] = new GeneralPath(new Ellipse2D.Float((float)nodeXY[i][0]-(ndsizes[i]*30/3), (float)nodeXY[i][1]-(ndsizes[i]*30/3), ndsizes[i]*30/1.5f, ndsizes[i]*30/1.5f));
		}
	}

	/**
	 * Turns rows trjRegIdx[0][0] up to trjDataIdx of one trajectory into a curve added to trjList.
	 * A trajectory that stays in one region becomes a quadratic from its first to its last point,
	 * pulled toward that region's centre. Otherwise run lengths decide between that same
	 * quadratic, through a dominant region, and a B-spline passing near each substantial run.
	 */
	protected void createSplineFlowShape(int curRegID, int trjRegNum, Point start, double[][] nodeXY, int trjDataIdx,
												ArrayList<Path2D.Double> trjList, int trjRegIdx[][], ArrayList<Integer> tempTrjRegCen,
												float[] lengthInReg, ArrayList<Point> tempPointList) {

		// trjRegNum counts region changes, so there are trjRegNum + 1 runs.
		if(trjRegNum != 0) {
			int j, k;
			//end index of the last segment
			trjRegIdx[trjRegNum+1][0] = trjDataIdx;
			Point end = new Point(trjData[trjDataIdx-1][XCOL], trjData[trjDataIdx-1][YCOL]);
			float[] lengthSegment = new float[trjRegNum + 1];
			Arrays.fill(lengthSegment, 0.0f);
			int cnt;
			for(j = 0; j <= trjRegNum; j++){
				double tempX = 0, tempY = 0;
				cnt = 0;
				for(k = trjRegIdx[j][0]; k < trjRegIdx[j+1][0]; k++){
					tempX += trjData[k][XCOL];
					tempY += trjData[k][YCOL];
					cnt++;
					// Only steps between rows inside a run are summed; the jump from the previous
					// run's last row is not counted, so totalLength can be shorter than the full
					// path.
					if (k > trjRegIdx[j][0]) {
						lengthSegment[j] += Math.sqrt(Math.pow(trjData[k][XCOL] - trjData[k - 1][XCOL], 2)
								+ Math.pow(trjData[k][YCOL] - trjData[k - 1][YCOL], 2));
					}
				}
				tempX /= cnt;
				tempY /= cnt;
				//accumulate the length travelled in each region and record the region of each segment
				lengthInReg[trjRegIdx[j][1]] += lengthSegment[j];
				// tempTrjRegCen gets one entry per run in order, so its index j matches
				// lengthSegment[j].
				tempTrjRegCen.add(trjRegIdx[j][1]);
			}

			double totalLength = 0;
			// lengthInReg was zeroed for this trajectory, so this sum equals the total of its run
			// lengths.
			for(j = 0; j < lengthInReg.length; j++){
				totalLength += lengthInReg[j];
			}
			boolean majorInOneReg = false;
			for(j = 0; j < lengthInReg.length; j++){
				//most of the length lies in one specific region
				if(lengthInReg[j] > totalLength * 0.95){
					majorInOneReg = true;
					Path2D.Double tempTrj = new Path2D.Double();
					tempTrj.moveTo(start.x(), start.y());
					tempTrj.quadTo(nodeXY[j][0], nodeXY[j][1], trjData[trjDataIdx-1][XCOL], trjData[trjDataIdx-1][YCOL]);
					trjList.add(tempTrj);
				}
			}

			if(!majorInOneReg){
				boolean onlyOneReg;
				int tempRegID = -1;
				//drop segments shorter than 5% of the total length
				cnt = lengthSegment.length;
				// Runs under 5% are marked -1 but keep their slot. With a total of 100, a run of 3
				// is dropped and a run of 5 is kept; with a zero total nothing is dropped.
				for(j = 0; j < lengthSegment.length; j++){
					if(lengthSegment[j] < totalLength * 0.05){
						tempTrjRegCen.set(j, -1);
						cnt--;
					}
				}
				// With exactly one run left, the quadratic goes through that run's region.
				if(cnt == 1) {
					for (j = 0; j < tempTrjRegCen.size(); j++) {
						tempRegID = tempTrjRegCen.get(j);
						if (tempRegID != -1) {
							Path2D.Double tempTrj = new Path2D.Double();
							tempTrj.moveTo(start.x(), start.y());
							tempTrj.quadTo(nodeXY[tempRegID][0], nodeXY[tempRegID][1], trjData[trjDataIdx - 1][XCOL], trjData[trjDataIdx - 1][YCOL]);
							trjList.add(tempTrj);
							return;
						}
					}
					return;
				}else{
					onlyOneReg = true;
					// Checks whether all kept runs share one region, as when a trajectory leaves a
					// region and comes back. tempRegID ends up as the region of the first kept
					// run.
					for(j = 0; j < tempTrjRegCen.size(); j++){
						if(tempTrjRegCen.get(j) != -1){
							if(tempRegID  == -1)
								tempRegID = tempTrjRegCen.get(j);
							else{
								if(tempTrjRegCen.get(j) != tempRegID){
									onlyOneReg = false;
								}
							}
						}
					}
					// When every segment is short, the curve goes through the region that holds the
					// most length.
					if(tempRegID == -1) {
						tempRegID = 0;
						for(j = 1; j < lengthInReg.length; j++)
							if(lengthInReg[j] > lengthInReg[tempRegID])
								tempRegID = j;
					}
					// onlyOneReg also stays true when every run was dropped, and the curve then
					// uses the region with the most length.
					if(onlyOneReg){
						Path2D.Double tempTrj = new Path2D.Double();
						tempTrj.moveTo(start.x(), start.y());
						tempTrj.quadTo(nodeXY[tempRegID][0], nodeXY[tempRegID][1], trjData[trjDataIdx-1][XCOL], trjData[trjDataIdx-1][YCOL]);
						trjList.add(tempTrj);
						return;
					} else {
						cnt = 0;
						for(j = 0; j < tempTrjRegCen.size(); j++){
							tempRegID = tempTrjRegCen.get(j);
							if(tempRegID != -1){

								double preX, preY;
								// The previous anchor is the centre of the nearest earlier kept
								// run, or the start point if there is none.
								if(j != 0){
									int preIdx = j-1;
									int preRegID = tempTrjRegCen.get(preIdx);
									while(preRegID == -1 && --preIdx >= 0){
										preRegID =tempTrjRegCen.get(preIdx);
									}
									if(preIdx < 0){
										preX = start.x();
										preY = start.y();
									} else {
										preX = nodeXY[preRegID][0];
										preY = nodeXY[preRegID][1];
									}
								}else{
									preX = start.x();
									preY = start.y();
								}

								double nextX, nextY;
								int nextRegID;
								// The next anchor is the centre of the nearest later kept run, or
								// the end point if there is none.
								if(j != tempTrjRegCen.size()-1){
									int nextIdx = j+1;
									nextRegID = tempTrjRegCen.get(nextIdx);
									while(nextRegID == -1){
										nextIdx++;
										if(nextIdx > tempTrjRegCen.size()-1)
											break;
										nextRegID = tempTrjRegCen.get(nextIdx);
									}
									if(nextIdx > tempTrjRegCen.size()-1){
										nextX = end.x();
										nextY = end.y();
									} else{
										nextX = nodeXY[nextRegID][0];
										nextY = nodeXY[nextRegID][1];
									}
								}else{
									nextX = end.x();
									nextY = end.y();
								}

								//weight the region centre by the segment's share of the total length
								double tempWeight = lengthSegment[j]/totalLength;

								// Blends the run's centre with the midpoint of its anchors by the
								// run's share of length. Share 0.3, centre (10,10) and anchors
								// (0,0) and (20,0) give 0.3*(10,10) + 0.7*(10,0) = (10,3), so
								// longer runs pull the curve closer to their centre.
								double tempX = tempWeight * nodeXY[tempRegID][0] + (1-tempWeight) * (preX + nextX)/2;
								double tempY = tempWeight * nodeXY[tempRegID][1] + (1-tempWeight) * (preY + nextY)/2;
								tempPointList.add(new Point(tempX, tempY));
								cnt++;
							}
						}
						// The list now reads: start, one point per kept run, end.
						tempPointList.add(end);
						Path2D.Double tempTrj = new BSpline(tempPointList);
						trjList.add(tempTrj);
						return;
					}
				}
            } else {
				return;
			}
		} //one region
		else{
            // Single-region trajectory: the region centre is the control point, so the curve bows
            // toward it.
            Path2D.Double tempTrj = new Path2D.Double();
			tempTrj.moveTo(start.x(), start.y());
			tempTrj.quadTo(nodeXY[curRegID][0],nodeXY[curRegID][1], trjData[trjDataIdx-1][XCOL],trjData[trjDataIdx-1][YCOL]);
			trjList.add(tempTrj);
		}
	}
	
	/**
	 * Builds a one-sided curved band from (x0,y0) to (x3,y3), with both ends pulled in by the node
	 * sizes. Its inner edge bulges sideways by len/8, and its outer edge bulges a body width
	 * further and ends in an arrow barb. Flows shorter than 1.2 times the summed node sizes return
	 * an empty path, and below 2.5 times the barb is left off.
	 */
	protected static GeneralPath create1SideBendedArrowHeadedFlowShape(float x0, float y0, float x3, float y3, float flowsize, float ndsize0, float ndsize3) {
		float len = MathUtil.getEuclideanDistance(new float[]{x0, y0}, new float[]{x3, y3});
		//skip short flows
		if (len < (ndsize0 + ndsize3) * 1.2)
			return new GeneralPath();
		boolean noarrow = false;
		if (len < (ndsize0 + ndsize3) * 2.5) 
			noarrow = true;
		
		// x0 moves ndsize0 toward the end, then x3 moves back ndsize3 along the remaining length,
		// len - ndsize0. For example, x0 = 0, x3 = 100, ndsize0 10 and ndsize3 20 give x0 = 10 and
		// x3 = 100 - 90*20/90 = 80.
		x0 = x0 + (x3 - x0) * ndsize0 / len;
		y0 = y0 + (y3 - y0) * ndsize0 / len;
		x3 = x3 - (x3 - x0) * ndsize3 / (len - ndsize0);
		y3 = y3 - (y3 - y0) * ndsize3 / (len - ndsize0);
		GeneralPath path = new GeneralPath();
		float xdelta, ydelta;
		float xarrowdelta, yarrowdelta;
		int sign = 1;
		// The horizontal case is split off because y0 - y3 = 0 would make v infinite and ydelta
		// NaN. Otherwise (xdelta, ydelta) has length flowsize/2 across the flow, since
		// (flowsize/2)^2/(1+v^2) * (1+v^2) = (flowsize/2)^2.
		if (Float.compare(y0, y3) == 0) {
			xdelta = 0.f;
			ydelta = flowsize / 2;
			
			xarrowdelta = 0.f;
			yarrowdelta = flowsize / 1;
		} else if (Float.compare(x0, x3) == 0) {
			ydelta = 0.f;
			xdelta = flowsize / 2;
			
			yarrowdelta = 0.f;
			xarrowdelta = flowsize / 1;
		} else {
			float v = ((float)(x3 - x0)) / ((float)(y0 - y3));
			xdelta = ((float)flowsize) / 2.f / ((float)Math.sqrt(1 + v * v));
			ydelta = Math.abs(xdelta * v);
			
			xarrowdelta = ((float)flowsize) / 1.f / ((float)Math.sqrt(1 + v * v));
			yarrowdelta = Math.abs(xarrowdelta * v);
			// xdelta and ydelta are magnitudes, so sign, negative when v < 0, is multiplied into
			// the 2.5-fold terms that set the head back from the tip along the flow.
			if (v <0 )
				sign = -1;
		}
			
		float xc1, yc1, xc2, yc2;	
		float x3elbow1, y3elbow1;
		float x13rd, x23rd, y13rd, y23rd;
		float xc13rd, xc23rd, yc13rd, yc23rd;
	
		
		// The side is picked from the order of the endpoints. The body starts flowsize/4 out, half
		// of xdelta, and widens to flowsize/2 at the head.
		xc1 = y0 < y3? (x0 + xdelta / 2) : (x0 - xdelta / 2); 
		yc1 = x0 < x3? (y0 - ydelta / 2) : (y0 + ydelta / 2);
		
		if (noarrow){
			yc2 = x0 < x3? (y3 - ydelta) : (y3 + ydelta);
			xc2 = y0 < y3? (x3 + xdelta) : (x3 - xdelta);	
		} else {
			yc2 = x0 < x3? (y3 - ydelta + xdelta * 2.5f * sign) : (y3 + ydelta - xdelta * 2.5f * sign);
			xc2 = y0 < y3? (x3 + xdelta + ydelta * 2.5f * sign) : (x3 - xdelta - ydelta * 2.5f * sign);			
		}
		// The barb point sits a full flowsize out, set back 2.5 half-widths from the tip.
		x3elbow1 = y0 < y3? (x3 + xarrowdelta + ydelta * 2.5f * sign) : (x3 - xarrowdelta - ydelta * 2.5f * sign);
		y3elbow1 = x0 < x3? (y3 - yarrowdelta + xdelta * 2.5f * sign) : (y3 + yarrowdelta - xdelta * 2.5f * sign);
		
		// The bulge is (flowsize/2)*len/(4*flowsize) = len/8 and does not depend on flowsize: len
		// 80 bulges 10 units.
		float arcxdelta = xdelta  * len / 4 / flowsize;
		float arcydelta = ydelta * len /4 / flowsize ;
		
		x13rd = y0 < y3? (x0 + arcxdelta) : (x0 - arcxdelta);
		y13rd = x0 < x3? (y0 - arcydelta) : (y0 + arcydelta);
		x23rd = y0 < y3? (x0 + (x3 - x0) / 3 + arcxdelta) : (x0 + (x3 - x0) / 3 - arcxdelta);
		y23rd = x0 < x3? (y0 + (y3 - y0) / 3 - arcydelta) : (y0 + (y3 - y0) / 3 + arcydelta);	
			
		// The outer control points add the half-width so the band keeps its thickness along the
		// curve.
		arcxdelta += xdelta;
		arcydelta += ydelta;
		
		xc13rd = y0 < y3? (x0 + arcxdelta) : (x0 - arcxdelta);
		yc13rd = x0 < x3? (y0 - arcydelta) : (y0 + arcydelta);
		xc23rd = y0 < y3? (x0 + (x3 - x0) / 3 + arcxdelta) : (x0 + (x3 - x0) / 3 - arcxdelta);
		yc23rd = x0 < x3? (y0 + (y3 - y0) / 3 - arcydelta) : (y0 + (y3 - y0) / 3 + arcydelta);	
		
		
		// Outline: out along the outer curve to the head, barb, tip, then back along the inner
		// curve to the start.
		path.moveTo(x0, y0);
		path.lineTo(xc1, yc1);
		path.curveTo(xc13rd, yc13rd, xc23rd, yc23rd, xc2, yc2);
		if (!noarrow)
			path.lineTo(x3elbow1, y3elbow1);
		path.lineTo(x3, y3);
		path.curveTo(x23rd, y23rd, x13rd, y13rd, x0, y0);
		
		return path;
	}
	
	/**
	 * One-sided straight arrow: a polygon of start, body edge, head shoulder, barb, tip and back
	 * to start, flowsize/2 wide on one side with the barb flowsize out. Under 1.6 times the summed
	 * node sizes the path is empty; under 2.5 times the head is set back 1 half-width instead of
	 * 3.
	 */
	protected static GeneralPath create1SideStraightArrowHeadedFlowShape(float x0, float y0, float x3, float y3, float flowsize, float ndsize0, float ndsize3) {
		float len = MathUtil.getEuclideanDistance(new float[]{x0, y0}, new float[]{x3, y3});
		float arrowlen = 3.0f; //set arrowlen to 1 for short arrows
		float arrowwidth = flowsize;
		//skip short flows
		if (len < (ndsize0 + ndsize3) * 1.6)
			return new GeneralPath();
		// haselbow is never cleared, so the ends are always pulled in and the barb is always
		// drawn.
		boolean haselbow = true;
		if (len < (ndsize0 + ndsize3) * 2.5) {
			arrowlen = 1;
		}
			
		if (haselbow){				
			x0 = x0 + (x3 - x0) * ndsize0 / len;
			y0 = y0 + (y3 - y0) * ndsize0 / len;
			x3 = x3 - (x3 - x0) * ndsize3 / (len - ndsize0);
			y3 = y3 - (y3 - y0) * ndsize3 / (len - ndsize0);
		}
		GeneralPath path = new GeneralPath();
		float xdelta, ydelta;
		float xarrowdelta, yarrowdelta;
		float xgap, ygap;
		// With gap at 0, the shifts below leave the endpoints where they are.
		float gap = 0.0f;
		int sign = 1;
		
		if (Float.compare(y0, y3) == 0) {
			xdelta = 0.f;
			ydelta = flowsize / 2;
			
			xarrowdelta = 0.f;
			yarrowdelta = arrowwidth / 1;
			xgap = 0.f;
			ygap = gap;
		} else if (Float.compare(x0, x3) == 0) {
			ydelta = 0.f;
			xdelta = flowsize / 2;
			
			yarrowdelta = 0.f;
			xarrowdelta = arrowwidth / 1;	
			xgap = gap;
			ygap = 0.f;
		} else {
			float v = ((float)(x3 - x0)) / ((float)(y0 - y3));
			xdelta = ((float)flowsize) / 2.f / ((float)Math.sqrt(1 + v * v));
			ydelta = Math.abs(xdelta * v);
			
			xarrowdelta = ((float)arrowwidth) / 1.f / ((float)Math.sqrt(1 + v * v));
			yarrowdelta = Math.abs(xarrowdelta * v);
			xgap = ((float)gap) / ((float) Math.sqrt(1 + v * v));
			ygap = Math.abs(xgap * v);
			if (v <0 )
				sign = -1;
		}
		
		//plus for reducing the gap for 2 opposite direction lines
		x0 = y0 < y3? x0 + xgap : x0 - xgap;
		x3 = y0 < y3? x3 + xgap : x3 - xgap;
		y0 = x0 < x3? y0 - ygap : y0 + ygap;
		y3 = x0 < x3? y3 - ygap : y3 + ygap;
		
		
			
		float xc1, yc1, xc2, yc2;	
		float x3elbow1, y3elbow1;
	
		
		xc1 = y0 < y3? (x0 + xdelta) : (x0 - xdelta); 
		yc1 = x0 < x3? (y0 - ydelta) : (y0 + ydelta);
		
				
		// Example, a horizontal flow with flowsize 4: body offset 2, barb offset 4, and the
		// shoulder set back arrowlen*2 = 6 units from the tip.
		xc2 = y0 < y3? (x3 + xdelta + ydelta * arrowlen * sign) : (x3 - xdelta - ydelta * arrowlen * sign);
		yc2 = x0 < x3? (y3 - ydelta + xdelta * arrowlen * sign) : (y3 + ydelta - xdelta * arrowlen * sign);			
		
		x3elbow1 = y0 < y3? (x3 + xarrowdelta + ydelta * arrowlen * sign) : (x3 - xarrowdelta - ydelta * arrowlen * sign);
		y3elbow1 = x0 < x3? (y3 - yarrowdelta + xdelta * arrowlen * sign) : (y3 + yarrowdelta - xdelta * arrowlen * sign);
		
		path.moveTo(x0, y0);
		path.lineTo(xc1, yc1);
		path.lineTo(xc2, yc2);
		if (haselbow)
			path.lineTo(x3elbow1, y3elbow1);
		path.lineTo(x3, y3);
		path.lineTo(x0, y0);
		
		return path;
	}
	
	/**
	 * One-sided band of half-width flowsize/2 with a cubic bulge at (x3,y3) whose two control
	 * points coincide; the ends are not pulled in and no length is checked.
	 */
	protected static GeneralPath create1SideRoundHeadedFlowShape(float x0, float y0, float x3, float y3, float flowsize) {
		GeneralPath path = new GeneralPath();
		float xdelta, ydelta;
		
		if (Float.compare(y0, y3) == 0) {
			xdelta = 0.f;
			ydelta = flowsize / 2;
		} else if (Float.compare(x0, x3) == 0) {
			ydelta = 0.f;
			xdelta = flowsize / 2;
		} else {
			float v = ((float)(x3 - x0)) / ((float)(y0 - y3));
			xdelta = ((float)flowsize) / 2.f / ((float)Math.sqrt(1 + v * v));
			ydelta = Math.abs(xdelta * v);
		}
		
		float xc1, yc1, xc2, yc2;
		float x3ext1;
		float y3ext1;
		
		xc1 = y0 < y3? (x0 + xdelta) : (x0 - xdelta); 
		xc2 = y0 < y3? (x3 + xdelta) : (x3 - xdelta);		
		
		yc1 = x0 < x3? (y0 - ydelta) : (y0 + ydelta);
		yc2 = x0 < x3? (y3 - ydelta) : (y3 + ydelta);		
		
		// The bulge point lies midway between the outer corner and the tip, pushed past the end
		// along the flow by the half-width.
		x3ext1 = x0 > x3? ((xc2 + x3 )/2 - ydelta) : ((xc2 + x3 )/2 + ydelta);
		y3ext1 = y0 > y3? ((yc2 + y3 )/2 - xdelta) : ((yc2 + y3 )/2 + xdelta);	
		
		
		path.moveTo(x0, y0);
		path.lineTo(xc1, yc1);
		path.lineTo(xc2, yc2);
		path.curveTo(x3ext1, y3ext1, x3ext1, y3ext1, x3, y3);
		path.lineTo(x0, y0);
		
		return path;
	}

	/**
	 * One-sided rectangle of width flowsize/2: start, offset start, offset end, end; the ends are
	 * not pulled in.
	 */
	protected static GeneralPath create1SideStraightSquareHeadedFlowShape(float x0, float y0, float x3, float y3, float flowsize) {
		GeneralPath path = new GeneralPath();
		float xdelta, ydelta;
		if (Float.compare(y0, y3) == 0) {
			xdelta = 0.f;
			ydelta = flowsize / 2;
		} else if (Float.compare(x0, x3) == 0) {
			ydelta = 0.f;
			xdelta = flowsize / 2;
		} else {
			float v = ((float)(x3 - x0)) / ((float)(y0 - y3));
			xdelta = ((float)flowsize) / 2.f / ((float)Math.sqrt(1 + v * v));
			ydelta = Math.abs(xdelta * v);
		}
		float xc1, yc1, xc2, yc2;
		xc1 = y0 < y3? (x0 + xdelta) : (x0 - xdelta); 
		xc2 = y0 < y3? (x3 + xdelta) : (x3 - xdelta);		
		yc1 = x0 < x3? (y0 - ydelta) : (y0 + ydelta);
		yc2 = x0 < x3? (y3 - ydelta) : (y3 + ydelta);			
		path.moveTo(x0, y0);
		path.lineTo(xc1, yc1);
		path.lineTo(xc2, yc2);
		path.lineTo(x3, y3);
		path.lineTo(x0, y0);
		return path;
	}
	
	/**
	 * Two-sided band, flowsize wide around the centre line, with a rounded cap at each end; here
	 * the sides are chosen from x0 > x3 and y0 > y3.
	 */
	protected static GeneralPath createRoundHeadedFlowShape(float x0, float y0, float x3, float y3, float flowsize) {
		GeneralPath path = new GeneralPath();
		float xdelta, ydelta;
		
		if (Float.compare(y0, y3) == 0) {
			xdelta = 0.f;
			ydelta = flowsize / 2;
		} else if (Float.compare(x0, x3) == 0) {
			ydelta = 0.f;
			xdelta = flowsize / 2;
		} else {
			float v = ((float)(x3 - x0)) / ((float)(y0 - y3));
			xdelta = ((float)flowsize) / 2.f / ((float)Math.sqrt(1 + v * v));
			ydelta = Math.abs(xdelta * v);
		}
		
		float xc1, yc1, xc2, yc2;
		float x3ext1, x3ext2, xc3, xc4;
		float y3ext1, y3ext2, yc3, yc4;
		float x0ext1, x0ext2;
		float y0ext1, y0ext2;
		
		xc1 = x0 > x3? (x0 + xdelta) : (x0 - xdelta); 
		xc2 = x0 > x3? (x3 + xdelta) : (x3 - xdelta);
		xc3 = x0 > x3? (x3 - xdelta) : (x3 + xdelta);
		xc4 = x0 > x3? (x0 - xdelta) : (x0 + xdelta);
		
		yc1 = y0 > y3? (y0 - ydelta) : (y0 + ydelta);
		yc2 = y0 > y3? (y3 - ydelta) : (y3 + ydelta);
		yc3 = y0 > y3? (y3 + ydelta) : (y3 - ydelta);
		yc4 = y0 > y3? (y0 + ydelta) : (y0 - ydelta);
		
		// Each cap takes two control points pushed past its endpoint by the half-width, one from
		// each edge corner.
		x3ext1 = x0 > x3? ((xc2 + x3 )/2 - ydelta) : ((xc2 + x3 )/2 + ydelta);
		y3ext1 = y0 > y3? ((yc2 + y3 )/2 - xdelta) : ((yc2 + y3 )/2 + xdelta);
		
		x3ext2 = x0 > x3? ((xc3 + x3 )/2 - ydelta) : ((xc3 + x3 )/2 + ydelta);
		y3ext2 = y0 > y3? ((yc3 + y3 )/2 - xdelta) : ((yc3 + y3 )/2 + xdelta);
		
		x0ext1 = x0 > x3? ((xc4 + x0 )/2 + ydelta) : ((xc4 + x0 )/2 - ydelta);
		y0ext1 = y0 > y3? ((yc4 + y0 )/2 + xdelta) : ((yc4 + y0 )/2 - xdelta);
		
		x0ext2 = x0 > x3? ((xc1 + x0 )/2 + ydelta) : ((xc1 + x0 )/2 - ydelta);
		y0ext2 = y0 > y3? ((yc1 + y0 )/2 + xdelta) : ((yc1 + y0 )/2 - xdelta);
		
		
		path.moveTo(xc1, yc1);
		path.lineTo(xc2, yc2);
		path.curveTo(x3ext1, y3ext1, x3ext2, y3ext2, xc3, yc3);
		path.lineTo(xc4, yc4);
		path.curveTo(x0ext1, y0ext1, x0ext2, y0ext2, xc1, yc1);
		
		return path;
	}
	
	/**
	 * Double-headed arrow: a body flowsize wide, with barbs flowsize out on both sides at each end
	 * and corners set back 2.5 half-widths from each tip. The two heads use 2.5*flowsize of
	 * length, so flows shorter than 3*flowsize fall back to the round-headed band.
	 */
	protected static GeneralPath createArrowHeadedFlowShape(float x0, float y0, float x3, float y3, float flowsize) {
		float len = MathUtil.getEuclideanDistance(new float[]{x0, y0}, new float[]{x3, y3});
		if (len < flowsize * 3)
			return createRoundHeadedFlowShape(x0, y0, x3, y3, flowsize);
		
		GeneralPath path = new GeneralPath();
		float xdelta, ydelta;
		float xarrowdelta, yarrowdelta;
		if (Float.compare(y0, y3) == 0) {
			xdelta = 0.f;
			ydelta = flowsize / 2;
			
			xarrowdelta = 0.f;
			yarrowdelta = flowsize / 1;
		} else if (Float.compare(x0, x3) == 0) {
			ydelta = 0.f;
			xdelta = flowsize / 2;
			
			yarrowdelta = 0.f;
			xarrowdelta = flowsize / 1;
		} else {
			float v = ((float)(x3 - x0)) / ((float)(y0 - y3));
			xdelta = ((float)flowsize) / 2.f / ((float)Math.sqrt(1 + v * v));
			ydelta = Math.abs(xdelta * v);
			
			xarrowdelta = ((float)flowsize) / 1.f / ((float)Math.sqrt(1 + v * v));
			yarrowdelta = Math.abs(xarrowdelta * v);
		}
			
		float xc1, yc1, xc2, yc2, xc3, xc4;
		float yc3, yc4;
		float x3elbow1, x3elbow2;
		float y3elbow1, y3elbow2;
		float x0elbow1, x0elbow2;
		float y0elbow1, y0elbow2;
		
		xc1 = x0 < x3? (x0 + xdelta + ydelta * 2.5f) : (x0 - xdelta - ydelta * 2.5f); 
		xc2 = x0 < x3? (x3 + xdelta - ydelta * 2.5f) : (x3 - xdelta + ydelta * 2.5f);
		xc3 = x0 < x3? (x3 - xdelta - ydelta * 2.5f) : (x3 + xdelta + ydelta * 2.5f);
		xc4 = x0 < x3? (x0 - xdelta + ydelta * 2.5f) : (x0 + xdelta - ydelta * 2.5f);
		
		yc1 = y0 < y3? (y0 - ydelta + xdelta * 2.5f) : (y0 + ydelta - xdelta * 2.5f);
		yc2 = y0 < y3? (y3 - ydelta - xdelta * 2.5f) : (y3 + ydelta + xdelta * 2.5f);
		yc3 = y0 < y3? (y3 + ydelta - xdelta * 2.5f) : (y3 - ydelta + xdelta * 2.5f);
		yc4 = y0 < y3? (y0 + ydelta + xdelta * 2.5f) : (y0 - ydelta - xdelta * 2.5f);
		
		x3elbow1 = x0 < x3? (x3 + xarrowdelta - ydelta * 2.5f) : (x3 - xarrowdelta + ydelta * 2.5f);
		y3elbow1 = y0 < y3? (y3 - yarrowdelta - xdelta * 2.5f) : (y3 + yarrowdelta + xdelta * 2.5f);
		
		x3elbow2 = x0 < x3? (x3 - xarrowdelta - ydelta * 2.5f) : (x3 + xarrowdelta + ydelta * 2.5f);
		y3elbow2 = y0 < y3? (y3 + yarrowdelta - xdelta * 2.5f) : (y3 - yarrowdelta + xdelta * 2.5f);
		
		x0elbow1 = x0 < x3? (x0 - xarrowdelta + ydelta * 2.5f) : (x0 + xarrowdelta - ydelta * 2.5f);
		y0elbow1 = y0 < y3? (y0 + yarrowdelta + xdelta * 2.5f) : (y0 - yarrowdelta - xdelta * 2.5f);
		
		x0elbow2 = x0 < x3? (x0 + xarrowdelta + ydelta * 2.5f) : (x0 - xarrowdelta - ydelta * 2.5f);
		y0elbow2 = y0 < y3? (y0 - yarrowdelta + xdelta * 2.5f) : (y0 + yarrowdelta - xdelta * 2.5f);
		
		
		// Outline: body edge to the far head, barb, tip, other barb, other body edge back, near
		// barb, near tip, barb, and closed at xc1.
		path.moveTo(xc1, yc1);
		path.lineTo(xc2, yc2);
		path.lineTo(x3elbow1, y3elbow1);
		path.lineTo(x3, y3);
		path.lineTo(x3elbow2, y3elbow2);
		path.lineTo(xc3, yc3);
		path.lineTo(xc4, yc4);
		path.lineTo(x0elbow1, y0elbow1);
		path.lineTo(x0, y0);
		path.lineTo(x0elbow2, y0elbow2);
		path.lineTo(xc1, yc1);
		
		return path;
	}
	
	/**
	 * The getters return the arrays stored by the last setFlows call as they are, so a later call
	 * replaces what must be fetched again.
	 */
	public Shape[] getFlowNodes(){
		return nodes;
	}
	public Color[] getNodeColors(){
		return nodeColors;
	}
	public Shape[][] getFlowShapes(){
		return allFlowLines;
	}
	public int[][] getFlowOrgDest(){
		return org_dest_pairs;
	}
	public Color[] getFlowColors(){
		return flowColors;
	}

	/**
	 * Stores the given array as the static palette for every instance.
	 */
	public static void setColorGreen(Color[] colorGreen) {
		TrajectoryMapConfigurer.colorGreen = colorGreen;
	}
	public static Color[] getColorGreen(){
 		return colorGreen;
	}
	public static Color[] getColorGray(){
		return colorGray;
	}
	/**
	 * Pairs flow shapes with a value and their origin and destination. As a non-static inner
	 * class, it needs an enclosing TrajectoryMapConfigurer to be built.
	 */
	public class WeightedFlow implements Comparable
	{
		GeneralPath[] line;
		float value;
		int org;
		int dest;

		public WeightedFlow(GeneralPath[] lineShape, float rValue, int org, int dest)
		{
    		line=lineShape;
    		value=rValue;
    		this.org = org;
    		this.dest = dest;
		}
		/**
		 * Orders by rounded value, so values that round alike compare equal: 1.6 and 2.4 both
		 * become 2. Passing anything other than a WeightedFlow throws ClassCastException at the
		 * cast.
		 */
		@Override
		public int compareTo(Object b)
		{
			WeightedFlow bF = (WeightedFlow)b;
			float bFlow = Math.round(bF.value);
			float aFlow = Math.round(value);
			if (aFlow < bFlow) {
				return -1;
			} else if (aFlow > bFlow) {
				return 1;
			} else {
				return 0;
			}
		}	
    }
	
}
