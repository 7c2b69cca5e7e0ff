package edu.sc.geography.networkMeasures;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.network.Bag;
import edu.sc.geography.network.Edge;
import edu.sc.geography.network.Network;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SortableDoubleWithID;
import edu.sc.geography.util.SystemOutput;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Node measures derived from a square flow matrix, where flows[i][j] is the
 * flow from unit i to unit j and flows[i][i] is the flow within unit i.
 */
abstract public class NodeMeasureSI implements NodeMeasure{
	private Network network;
	protected float[][] flows;
	private float[][] regionFlows;
	private float[] inflow;
	private float[] outflow;
	private float[] netflow;
	private float[] inDegree;
	private float[] outDegree;
	private float[] strength;
	private float[] degree;
	private float[] netFlowRatio;
	protected boolean debug;
	private float[] withinUnitFlows;
	
	public static final int INFLOW = 1;
	public static final int OUTFLOW = 2;
	public static final int TOTALFLOW = 3;
	
	public static final int TRIANGULAR = 1;
	public static final int EPANECHNIKOV = 2;
	public static final int GAUSSIAN = 3;
	public static final int UNIFORM = 4;
	
	/**
     * Construct a directed network from the positive off-diagonal flows
     */
	public NodeMeasureSI(float[][] flows){
		network = new Network();
		debug = false;
		this.flows = flows;
		// The matrix must have at least one row, since flows[0] is read first. On a non-square
		// matrix this logs an error and returns, leaving the measure arrays and withinUnitFlows
		// null.
		if (this.flows.length != this.flows[0].length){
    		SystemOutput.error("The flow matrix is not a sqare matrix!!!"); 
    		return;
		}
		
		int n = flows.length;
		for (int i=0; i<n; i++){
			// Nodes are added in index order. Later code finds unit i as network.allNodes.objs[i]
			// and uses a node's hashCode, which for an Integer is its value, as the matrix index.
			network.addNode(Integer.valueOf(i));
		}
		inflow = new float[n];
		outflow = new float[n];
		netflow = new float[n];
		inDegree = new float[n];
		outDegree = new float[n];
		strength = new float[n];
		degree = new float[n];
		netFlowRatio =  new float[n];
		
		for (int i=0; i<n; i++){
			int degree = 0;
			for (int j=0; j<n; j++){
				if (i == j) {
					continue;
				}
				// Only positive off-diagonal entries become edges, so in/out degree and
				// inflow/outflow count positive flows only. The diagonal is kept separately in
				// withinUnitFlows.
				if (flows[i][j] > 0){
					network.addEdge(Integer.valueOf(i), Integer.valueOf(j), Float.valueOf(flows[i][j]));
				}
				// Each partner is counted once, whatever the direction. With flows[0][1]=5 and
				// flows[1][0]=3, unit 0 has degree 1 but inDegree 1 and outDegree 1.
				if (flows[i][j] > 0 || flows[j][i] > 0){
					degree++;
				}				
			}
			this.degree[i] = degree;
		}
		
		for(int i=0; i<n; i++){
			Bag edgesIn  = network.getEdgesIn(network.allNodes.objs[i]);
			inDegree[i] = edgesIn.numObjs;
			
			float inflw = 0;			
			for (int j=0; j<edgesIn.numObjs; j++){
				Edge edgeIn = (Edge)edgesIn.get(j);
				inflw += (float)edgeIn.getWeight();
			}
			inflow[i] = inflw;
			
			Bag edgesOut  = network.getEdgesOut(network.allNodes.objs[i]);
			outDegree[i] = edgesOut.numObjs;
			
			float outflw = 0;
			for (int k=0; k<edgesOut.numObjs; k++){
				Edge edgeOut = (Edge)edgesOut.get(k);
				outflw += (float)edgeOut.getWeight();				
			}
			outflow[i] = outflw;
			strength[i] = inflow[i] + outflow[i];
			
			netflow[i] = inflow[i] - outflow[i];
			// This falls in [-1, 1]. Inflow 30 and outflow 10 give netflow 20, strength 40 and a
			// ratio of 0.5. A unit with no flows gives 0/0, which is NaN.
			netFlowRatio[i] = netflow[i]/strength[i];
		}		
		
		setWithinUnitFlows();
	}
	
	public void setDebug(boolean value){
		debug = value;
	}
	
	public ArrayList<Object> determineNeighborhoodBasedOnFlows(ShapeFile shapefile, int flowType, float flowThreshold){
		double[][] centroids = MapUtil.getCentroids(shapefile);
		ArrayList [] pointsInKernel = new ArrayList[centroids.length];
		float[][] distances = new float[centroids.length][centroids.length];
		float[] bandwidth = new float[centroids.length];
		double[] flowinkernel = new double[centroids.length];
		double[] neighSize = new double[centroids.length];
		
		for (int i=0; i<centroids.length; i++){
			Point2D pointA = new Point2D.Double(centroids[i][0], centroids[i][1]);
			SortableDoubleWithID[] dist = new SortableDoubleWithID[centroids.length];
			for (int j=0; j<centroids.length; j++){				
				Point2D pointB = new Point2D.Double(centroids[j][0], centroids[j][1]);
				// Centroid distance divided by 1000. The bandwidth below adds 10 in these same
				// units.
				float distance = (float)(pointA.distance(pointB)/1000);
				dist[j] = new SortableDoubleWithID(distance, j);
				distances[i][j] = distance;
			}
			Arrays.sort(dist);
			
			pointsInKernel[i] = new ArrayList<Integer>();
			float flowInKrnl = 0;
			if (flowType == INFLOW){
				flowInKrnl = inflow[i];
			} else if (flowType == OUTFLOW){
				flowInKrnl = outflow[i];
			} else if (flowType == TOTALFLOW){
				flowInKrnl = strength[i];
			}
			
			// dist is sorted ascending, so dist[0] is normally unit i itself at distance 0. The
			// kernel grows nearest-first until the flow reaches flowThreshold or every unit is
			// used. If the unit's own flow already meets the threshold, the kernel stays empty and
			// bandwidth[i] stays 0.
			int k = 1;
			while (flowInKrnl < flowThreshold && k < centroids.length){
				pointsInKernel[i].add(Integer.valueOf(dist[k].getId()));
				bandwidth[i] = (float)dist[k].getVal() + 10;
				
				float inflw = 0;
				float outflw = 0;
				//Get each neighbor i'th neighbor and check whether the neighbor has already 
				//been add to the neighboring list
				//If not, then aggregate the flow of the neighbor to i
				HashSet neighbors = null;
				// flowType must be INFLOW, OUTFLOW or TOTALFLOW. Any other value leaves neighbors
				// null, and the iterator call throws.
				if (flowType == INFLOW){
					neighbors = getInNeighbors(i);
				} else if (flowType == OUTFLOW){
					neighbors = getOutNeighbors(i);
				} else if (flowType == TOTALFLOW){
					neighbors = getNeighbors(i);	
				}
				
				Iterator iter = neighbors.iterator();
				while(iter.hasNext()){
					Object neigh = iter.next();
					
					boolean neighborInKernel = false;
	                for (int w=0; w<pointsInKernel[i].size(); w++){
	                	if (neigh.hashCode() == ((Integer)pointsInKernel[i].get(w)).intValue()){
	                		neighborInKernel = true;
	                		break;
	                	}
	                }
	                if (!neighborInKernel){
	                	inflw += flows[neigh.hashCode()][i];
	                	outflw += flows[i][neigh.hashCode()];
	                }
				}
				// flowInKrnl is recomputed on each pass, not carried over. It is i's flow with
				// partners outside the kernel, plus each kernel member's flow with units outside
				// the kernel and other than i.
				if (flowType == INFLOW){
					flowInKrnl = inflw;
				}else if (flowType == OUTFLOW){
					flowInKrnl = outflw;
				} else if (flowType == TOTALFLOW){
					flowInKrnl = inflw + outflw;
				}
				k++;
				
				//For each unit in the kernel, add its flows with those of its neighbors
				//that are neither in the kernel nor unit i itself
				for (int p = 0; p < pointsInKernel[i].size(); p++) {
					HashSet neighborsOfTheNeighbor = null;
					if (flowType == INFLOW){
						neighborsOfTheNeighbor = getInNeighbors(((Integer)pointsInKernel[i].get(p)).intValue());
					} else if (flowType == OUTFLOW) {
						neighborsOfTheNeighbor = getOutNeighbors(((Integer)pointsInKernel[i].get(p)).intValue());
					} else if (flowType == TOTALFLOW){
						neighborsOfTheNeighbor = getNeighbors(((Integer)pointsInKernel[i].get(p)).intValue());	
					}
					
					Iterator iter2 = neighborsOfTheNeighbor.iterator();
					while(iter2.hasNext()){
						Object neighborOfTheNeighbor = iter2.next();
						
						boolean neighborOfTheNeighborInKernel = false;
		                for (int q=0; q<pointsInKernel[i].size(); q++){		                	
		                	// Flows to other kernel members or to unit i are internal to the
		                	// kernel and are skipped.
		                	if (neighborOfTheNeighbor.hashCode() == ((Integer)pointsInKernel[i].get(q)).intValue()||
		                		neighborOfTheNeighbor.hashCode()==i){
		                		neighborOfTheNeighborInKernel = true;
		                		break;
		                	}
		                }
		                if (!neighborOfTheNeighborInKernel){
		                	float inflwintotheneighbor = flows[neighborOfTheNeighbor.hashCode()][((Integer)pointsInKernel[i].get(p)).intValue()];
		                	float outflwfromtheneighbor = flows[((Integer)pointsInKernel[i].get(p)).intValue()][neighborOfTheNeighbor.hashCode()];
		                	
		                	if (flowType == INFLOW){
		                		flowInKrnl += inflwintotheneighbor;
		                	} else if (flowType == OUTFLOW){
		                		flowInKrnl += outflwfromtheneighbor;
		                	} else if (flowType == TOTALFLOW){
		                		flowInKrnl += inflwintotheneighbor + outflwfromtheneighbor;
		                	}
		                }
					}//end of iter2.hasNext
				}//end of for p
			}//end of while
			
			
			flowinkernel[i] = flowInKrnl;
			neighSize[i] = pointsInKernel[i].size();
			
			dist = null;			
		}//end of for i
		
		// Result order is [0] kernel members per unit, [1] kernel flow, [2] bandwidth and [3] the
		// distance matrix.
		ArrayList <Object>smoothingResult = new ArrayList<Object>();
		smoothingResult.add(pointsInKernel);
		smoothingResult.add(flowinkernel);
		smoothingResult.add(bandwidth);
		smoothingResult.add(distances);
		
		return smoothingResult;
	}
	
	/**
	 * Unlike the method above, this counts within-unit flows and only ever adds flow. Each unit
	 * pair is stored once, so its flow is never counted twice.
	 */
	public ArrayList<Object> determineNeighborhoodBasedOnFlowsConsiderWithinFlows(ShapeFile shapefile, float flowThreshold, boolean similarityThresholdByStDev){
		double[][] centroids = MapUtil.getCentroids(shapefile);
		ArrayList [] pointsInKernel = new ArrayList[centroids.length];
		Hashtable [] flowsInKernel = new Hashtable[centroids.length];
		float[][] distances = new float[centroids.length][centroids.length];
		float[] bandwidth = new float[centroids.length];
		double[] flowinkernel = new double[centroids.length];
		double[] neighSize = new double[centroids.length];
		
		//stdev_withinflows is used as the distance threshold of the similarity of the with-flows between 
		//units
		double stdev_withinflows = MathUtil.getStdDev(withinUnitFlows);
		
		for (int i=0; i<centroids.length; i++){
			Point2D pointA = new Point2D.Double(centroids[i][0], centroids[i][1]);
			SortableDoubleWithID[] dist = new SortableDoubleWithID[centroids.length];
			for (int j=0; j<centroids.length; j++){				
				Point2D pointB = new Point2D.Double(centroids[j][0], centroids[j][1]);
				float distance = (float)(pointA.distance(pointB)/1000);
				dist[j] = new SortableDoubleWithID(distance, j);
				distances[i][j] = distance;
			}
			Arrays.sort(dist);
			
			pointsInKernel[i] = new ArrayList<Integer>();
			//Hashtable is used to store unique flows in the kernel
			//The key of the hashtable are "i_j" where (i<j) are the order numbers of the 2 flows' geographic units
			//The value has 2 elements; the element[0] is the distance from i to j, 
			//element[1] is the total flow between i and j
			flowsInKernel[i] = new Hashtable();
			
			float grossflw = 0;
			float withinflw = 0;
			
			//Manage the flows within unit i
			withinflw += withinUnitFlows[i];			
			// Keys are "a_b" with a <= b. With flows[2][5]=4 and flows[5][2]=6, the pair is stored
			// once as "2_5" with {distances[5][2], 10}.
			String fhash = i + "_" + i;
			//The elements are the distance (0 in this case) and the flow within unit i
			flowsInKernel[i].put(fhash, new float[]{0, withinflw});
			
			//Manage the flows between directly neighboring units of unit i
			HashSet myneighbors = this.getNeighbors(i);
			Iterator iter = myneighbors.iterator();
			while(iter.hasNext()){
				Object neigh = iter.next();
				
				String flowhash = "";
				if (neigh.hashCode() < i){
					flowhash = neigh.hashCode() + "_" + i;
				} else {
					flowhash = i + "_" + neigh.hashCode();
				}
				if (!flowsInKernel[i].containsKey(flowhash)){
					float flw = (flows[neigh.hashCode()][i]) + (flows[i][neigh.hashCode()]);
					grossflw += flw;
					flowsInKernel[i].put(flowhash, new float[]{distances[neigh.hashCode()][i], flw});
				}
			}
						
			// The starting kernel flow is unit i's within flow plus its flows with every direct
			// flow partner.
			float flowInKrnl = grossflw + withinflw;
			
			int k = 1;
			while (flowInKrnl < flowThreshold && k < centroids.length){
				grossflw = 0;
				withinflw = 0;
				
				int myneighbor = dist[k].getId();
				
				//Check the similarity of the flows within "myneighbor" and 
				//"i". If myneighbor is not similar to "i", then we should not include it. 
				//We can do so by continuing the loop
				if (similarityThresholdByStDev){
					// The square root of a square is the absolute difference. A unit whose within
					// flow differs from i's by more than one standard deviation is skipped, but k
					// still advances past it.
					double sqdif = Math.sqrt(Math.pow(withinUnitFlows[i] - withinUnitFlows[myneighbor], 2));
					if (sqdif > stdev_withinflows){
						k++;
						continue;
					}
				}
				
				pointsInKernel[i].add(Integer.valueOf(myneighbor));
				bandwidth[i] = (float)dist[k].getVal() + 10;
				
				//smtimes this neighborhood has the same flows at the previous neighborhood if the myneighbor unit
				//is in the kernel in the previous neighberhood. Need to check
				String withinflwhash = myneighbor + "_" + myneighbor;
				// This keeps each unit's within flow counted at most once, including unit i's if
				// it turns up again at k >= 1.
				if (!flowsInKernel[i].containsKey(withinflwhash)){
					withinflw = withinUnitFlows[myneighbor];
					flowsInKernel[i].put(withinflwhash, new float[]{0, withinflw});
				}
				
				HashSet myneighborsneighbors = this.getNeighbors(myneighbor);
				iter = myneighborsneighbors.iterator();
				while(iter.hasNext()){
					Object neigh = iter.next();
					
					String flowhash = "";
					if (neigh.hashCode() < myneighbor){
						flowhash = neigh.hashCode() + "_" + myneighbor;
					} else {
						flowhash = myneighbor + "_" + neigh.hashCode();
					}
					
					// Pairs already reached through an earlier kernel member add nothing.
					if (!flowsInKernel[i].containsKey(flowhash)){
						float flw = (flows[neigh.hashCode()][myneighbor]) + (flows[myneighbor][neigh.hashCode()]);
						grossflw += flw;
						flowsInKernel[i].put(flowhash, new float[]{distances[myneighbor][neigh.hashCode()], flw});
					}					
				}				
				
				flowInKrnl += grossflw + withinflw;
				k++;
			}
			
			flowinkernel[i] = flowInKrnl;
			neighSize[i] = pointsInKernel[i].size();
			
			dist = null;			
		}
		
		ArrayList <Object>smoothingResult = new ArrayList<Object>();
		smoothingResult.add(pointsInKernel);
		smoothingResult.add(flowinkernel);
		smoothingResult.add(bandwidth);
		smoothingResult.add(distances);
		// Same order as the method above, with [4] holding the per-unit pair tables.
		smoothingResult.add(flowsInKernel);
		
		return smoothingResult;
	}
	
	/**
	 * Returns the units joined to UnitID by a positive flow in either direction, excluding UnitID
	 * itself.
	 */
	public HashSet<Integer> getNeighbors(int UnitID){
		HashSet neighbors = new HashSet<Integer>();
		Bag edges = network.getEdges(network.allNodes.objs[UnitID], null);
		for (int j=0; j<edges.numObjs; j++){
			Object toNode = ((Edge)edges.objs[j]).getOtherNode(network.allNodes.objs[UnitID]);
			//Check if the toNode is identical to the node i
			if (toNode.equals(network.allNodes.objs[UnitID])){
				continue;
			}
			//Check if the neighbor is already added to the kernel
			if (neighbors.contains(toNode)){
				continue;
			}			
			neighbors.add(toNode);
		}
		return neighbors;
	}
	
	/**
	 * As getNeighbors, but keeps only units present as keys in contiguity. The keys must be the
	 * Integer node objects.
	 */
	public HashSet<Integer> getGeographicNeighbors(int UnitID, Hashtable contiguity){
		HashSet neighbors = new HashSet<Integer>();
		Bag edges = network.getEdges(network.allNodes.objs[UnitID], null);
		for (int j=0; j<edges.numObjs; j++){
			Object toNode = ((Edge)edges.objs[j]).getOtherNode(network.allNodes.objs[UnitID]);
			//Check if the toNode is identical to the node i
			if (toNode.equals(network.allNodes.objs[UnitID])){
				continue;
			}
			//Check if the neighbor is already added to the kernel
			if (neighbors.contains(toNode)){
				continue;
			}
			//Check geographical contiguity
			if (!contiguity.containsKey(toNode)){
				continue;
			}
			neighbors.add(toNode);
		}
		return neighbors;
	}
	
	/**
	 * Returns the units with a positive flow into UnitID.
	 */
	public HashSet<Integer> getInNeighbors(int UnitID){
		HashSet neighbors = new HashSet<Integer>();
		Bag edgesIn  = network.getEdgesIn(network.allNodes.objs[UnitID]);
		for (int j=0; j<edgesIn.numObjs; j++){
			Object toNode = ((Edge)edgesIn.objs[j]).getOtherNode(network.allNodes.objs[UnitID]);
			//Check if the toNode is identical to the node i
			if (toNode.equals(network.allNodes.objs[UnitID])){
				continue;
			}
			//Check if the neighbor is already added to the kernel
			if (neighbors.contains(toNode)){
				continue;
			}			
			neighbors.add(toNode);
		}
		return neighbors;
	}
	
	public HashSet<Integer> getGeographicInNeighbors(int UnitID, Hashtable contiguity){
		HashSet neighbors = new HashSet<Integer>();
		Bag edgesIn  = network.getEdgesIn(network.allNodes.objs[UnitID]);
		for (int j=0; j<edgesIn.numObjs; j++){
			Object toNode = ((Edge)edgesIn.objs[j]).getOtherNode(network.allNodes.objs[UnitID]);
			//Check if the toNode is identical to the node i
			if (toNode.equals(network.allNodes.objs[UnitID])){
				continue;
			}
			//Check if the neighbor is already added to the kernel
			if (neighbors.contains(toNode)){
				continue;
			}
			//Check geographical contiguity
			if (!contiguity.containsKey(toNode)){
				continue;
			}
			neighbors.add(toNode);
		}
		return neighbors;
	}
	
	/**
	 * Returns the units receiving a positive flow from UnitID.
	 */
	public HashSet<Integer> getOutNeighbors(int UnitID){
		HashSet neighbors = new HashSet<Integer>();
		Bag edgesOut  = network.getEdgesOut(network.allNodes.objs[UnitID]);
		for (int j=0; j<edgesOut.numObjs; j++){
			Object toNode = ((Edge)edgesOut.objs[j]).getOtherNode(network.allNodes.objs[UnitID]);
			//Check if the toNode is identical to the node i
			if (toNode.equals(network.allNodes.objs[UnitID])){
				continue;
			}
			//Check if the neighbor is already added to the kernel
			if (neighbors.contains(toNode)){
				continue;
			}			
			neighbors.add(toNode);
		}
		return neighbors;
	}
	
	public HashSet<Integer> getGeographicOutNeighbors(int UnitID, Hashtable contiguity){
		HashSet neighbors = new HashSet<Integer>();
		Bag edgesOut  = network.getEdgesOut(network.allNodes.objs[UnitID]);
		for (int j=0; j<edgesOut.numObjs; j++){
			Object toNode = ((Edge)edgesOut.objs[j]).getOtherNode(network.allNodes.objs[UnitID]);
			//Check if the toNode is identical to the node i
			if (toNode.equals(network.allNodes.objs[UnitID])){
				continue;
			}
			//Check if the neighbor is already added to the kernel
			if (neighbors.contains(toNode)){
				continue;
			}
			//Check geographical contiguity
			if (!contiguity.containsKey(toNode)){
				continue;
			}
			neighbors.add(toNode);
		}
		return neighbors;
	}
	
	/**
	 * This is the array passed to the constructor. The measures derived from it are not recomputed
	 * if a caller changes it.
	 */
	@Override
	public float[][] getFlows(){
		return flows;
	}
	
	@Override
	public float[] getInflow(){
		return inflow;
	}

	public float[] getNetflow(){
		return netflow;
	}
	
	@Override
	public float getInflow(int unitID){
		return inflow[unitID];
	}
	
	@Override
	public float[] getOutflow(){
		return outflow;
	}
	
	@Override
	public float getOutflow(int unitID){
		return outflow[unitID];
	}

	@Override
	public float[] getInDegree(){
		return inDegree;
	}
	
	@Override
	public float  getInDegree(int unitID){
		return inDegree[unitID];
	}
	
	@Override
	public float[] getOutDegree(){
		return outDegree;
	}
	
	@Override
	public float getOutDegree(int unitID){	
		return outDegree[unitID];
	}
	
	@Override
	public float[] getStrength(){
		return strength;
	}
	
	@Override
	public float getStrength(int unitID){	
		return strength[unitID];
	}
	
	@Override
	public float getDiameter(){
		// Always 0.
		return 0;
	}
	
	@Override
	public int getNumberofNodes(){
		return flows.length;
	}
	
	public int getNumberofRegions(){
		return regionFlows.length;
	}
	
	public Network getNetwork(){
		return network;
	}

	@Override
	public float[] getDegree(){
		return degree;
	}
	
	@Override
	public float getDegree(int unitID){
		return degree[unitID];
	}
	
	/**
	 * Sums every off-diagonal entry, zero and negative ones included. Inflow and outflow count
	 * positive entries only.
	 */
	public float getTotalFlow(){
		float totalFlow = 0;
		int n = getNumberofNodes();
		for (int i=0; i<n; i++){
			for (int j=0; j<n; j++){
				if (i != j){
					totalFlow += flows[i][j];
				}
			}
		}		
		return totalFlow;
	}
	
	/**
	 * This only refreshes the diagonal copy. The other measures keep their constructor values.
	 */
	public void setWithinUnitFlows(){
		withinUnitFlows = new float[flows[0].length];
		for (int i=0; i<flows[0].length; i++){
			withinUnitFlows[i] = flows[i][i];
		}
	}
	
	public float[] getWithinUnitFlows(){
		return withinUnitFlows;
	}
	
	public float getFlow(int unitA, int unitB){
		return flows[unitA][unitB];
	}
	
	public float[] getNetFlowRatio(){
		return netFlowRatio;
	}
	
	public void writeToCSV(float[] measure, String measureName, String directory){
		String []colnames = new String[2];
		String[] rownames = new String[measure.length];
		
		colnames[0] = "FIPS";
		colnames[1] = measureName;
		
		for (int i=0; i<rownames.length; i++){
			// Rows are labelled by matrix index 0..n-1 under the "FIPS" column.
			rownames[i] = i + "";			
		}
		
		float[][] measures = new float[rownames.length][colnames.length-1];
		
		for (int j=0; j<rownames.length; j++){
			measures[j][0] = measure[j];				
		}
		
		// The file is written as directory\measureName.csv, joined with a backslash.
		ReadCSVFile.writeToCSV(colnames, rownames, measures, directory + "\\" + measureName + ".csv");
	}
}
