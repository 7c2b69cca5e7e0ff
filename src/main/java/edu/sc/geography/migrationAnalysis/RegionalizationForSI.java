/*
 * Partitions N locations into spatially contiguous regions by agglomerative clustering, using a
 * pairwise dissimilarity matrix and a 0/1 adjacency (constraint) matrix. setDataInstancesDynamic
 * must run first. It builds one edge per location pair, a symmetric summed distance matrix, a
 * working copy of the adjacency matrix and the sorted edge lists. Each regionalize method walks
 * the sorted edges and merges two clusters only when they are adjacent, rewriting the shared
 * representatives, constraintGraph and distances arrays and recording each merge in linkageEdges.
 * Those arrays are changed in place, so setDataInstancesDynamic must be called again before
 * another run starts from the unmerged data.
 */
package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.data.HD.BasicCell;
import edu.sc.geography.data.HD.BasicEdge;
import edu.sc.geography.ordering.GenericChain;
import edu.sc.geography.ordering.GenericEdge;
import edu.sc.geography.ordering.GenericOrderableInstance;
import edu.sc.geography.ordering.GenericOrderableInstanceInfo;

public class RegionalizationForSI {

	private static final double NULLVALUE = -2.147483648E09;
	public static boolean debug = true;
	private transient GenericEdge[] linkageEdges = null;
	private int[] orderings;
	private double[] encodings;
	private float[][] disMatrix;
	private int CLUSTERN = 200;

	int SPATIALINTERACTION = 1;
	private int APPLICATION = SPATIALINTERACTION;

	short[][] constraintGraphOriginal;
	/**
	 * Working adjacency, indexed by representative id: when two clusters merge, the surviving
	 * representative's row and column gain every neighbour of either cluster, while
	 * constraintGraphOriginal keeps the input adjacency.
	 */
	short[][] constraintGraph;
	BasicEdge[] edges;
	BasicEdge[] connEdges;
	BasicEdge[][] edges2d;
	int numConnEdges;
	int N; // number of clusters (i.e. # of locations)
	/**
	 * Distance between clusters, indexed by representative id; each method overwrites the
	 * surviving representative's row with its own linkage rule.
	 */
	double[][] distances;	
	String[] names; 
	/**
	 * For each location id, the id of the representative of its current cluster; locations sharing
	 * a value after a run form one region.
	 */
	int[] representatives;
	public void setDataInstancesDynamic(short[][] constraintGraphOrig,
			float[][] dissimilarityMatrix, String[] locNames) {

		this.disMatrix = (float[][])dissimilarityMatrix.clone();
		this.constraintGraphOriginal = (short[][])constraintGraphOrig.clone();
		this.names = (String[])locNames.clone();
		int size = constraintGraphOrig.length;
		// Copied row by row because cloning the outer array alone would share rows, and the merges
		// would then write into constraintGraphOriginal.
		constraintGraph = new short[size][size];
		for(int i=0; i<size; i++)
			for(int k=0; k<size; k++)
				constraintGraph[i][k]= constraintGraphOriginal[i][k];

		int count=0;

		  this.N = size;
		  // One edge per unordered pair, e.g. N=4 gives 4*3/2 = 6 edges.
		  this.edges = new BasicEdge[ (N-1)*N/2 ];
		  this.edges2d=new BasicEdge[N][N];
		  // Holds only the pairs adjacent in the original constraint graph, which the
		  // average-linkage method searches for a real link between two clusters.
		  this.connEdges=new BasicEdge[ N * 100];
		  numConnEdges=0;
		  distances = new double[N][N];
		  synchronized (dissimilarityMatrix) {
				GenericOrderableInstanceInfo pinfo = null;
				GenericOrderableInstance p = null;
				
				BasicCell[] cells = new BasicCell[N];
				for (int i = 0; i < N; i++) {
					cells[i] = new BasicCell(i);
				}
				for (int i = 0; i < N; i++) {
					p = cells[i];
					p.setInfoObject(null);
					// Each cell gets its own single-cell chain, which findTopParent resolves
					// during the MSK and ALK runs.
					pinfo = new GenericOrderableInstanceInfo(p);
					pinfo.chain = new GenericChain(p);
					p.setInfoObject(pinfo);
					for (int k = i + 1; k < N; k++) {
						edges[count] = new BasicEdge(cells[i], cells[k],
								dissimilarityMatrix);
						edges2d[i][k] = edges[count];
						edges2d[k][i] = edges[count];
						if (constraintGraphOriginal[((BasicCell)cells[i]).getId()][((BasicCell)cells[k]).getId()] == 1) {
							connEdges[numConnEdges] = edges[count];
							numConnEdges++;
						}
						distances[((BasicCell)cells[i]).getId()][((BasicCell)cells[k]).getId()] = dissimilarityMatrix[((BasicCell)cells[i]).getId()][((BasicCell)cells[k]).getId()];
						distances[((BasicCell)cells[k]).getId()][((BasicCell)cells[i]).getId()] = dissimilarityMatrix[((BasicCell)cells[k]).getId()][((BasicCell)cells[i]).getId()];
						// Stores the sum of both directions in both cells, e.g. dissimilarities 3
						// (i to k) and 5 (k to i) give 8 for both orders.
						distances[((BasicCell)cells[i]).getId()][((BasicCell)cells[k]).getId()] += distances[((BasicCell)cells[k]).getId()][((BasicCell)cells[i]).getId()];
						  distances[((BasicCell)cells[k]).getId()][((BasicCell)cells[i]).getId()] = distances[((BasicCell)cells[i]).getId()][((BasicCell)cells[k]).getId()];
						count++;
					}
				}
			}// for dissimilarity matrix
		  
		// Sorted by BasicEdge's own ordering; each regionalize method visits edges in exactly this
		// order.
		java.util.Arrays.sort(edges);
		java.util.Arrays.sort(connEdges, 0, numConnEdges);
	  
	}

	/**
	 * CLK method
	 * 
	 */
	public void CLKDynamicRegionalize(int clusterCount) {

		// Complete-linkage run: a single pass over the sorted edges that stops once clusterCount
		// clusters remain or N-1 merges are made.
		java.util.Date date = new java.util.Date();
		long timestart = date.getTime();

		int count=0;
		int clusterN=N;
		linkageEdges  = new GenericEdge[ N-1 ];

		representatives = new int[N];
		for(int i=0; i<N; i++)
			representatives[i]=i;

		count=0;
		int oidrep=-1, didrep=-1;
		BasicEdge edge=null;
		GenericChain po = null;
		GenericChain pd = null;
		int totalvisits=0;
		for(int eee=0; eee<edges.length; eee++){totalvisits++;
			edge = edges[eee];
			GenericOrderableInstance o = edge.getOrg(); // cells
			GenericOrderableInstance d = edge.getDest();
			int od = o.getId();
			int dd = d.getId();

			oidrep=this.representatives[od];
			didrep=this.representatives[dd];
			if (this.constraintGraph[oidrep][didrep] == 0 )
				continue;// two points not connected
			if( oidrep == didrep )
				continue; // already in the same partition

			// Merges only when this edge is at least the current complete-linkage distance between
			// the two clusters, so the merge is triggered by their longest link.
			if(edge.getLength() < distances[oidrep][didrep]) 
			{                           
				continue;
			}               

			if(debug)
			System.out.println("\t\t><"+this.names[od]+" -> "+this.names[dd]);
			
			// Scans every location, visiting each cluster once per member: widens the adjacency of
			// the survivor oidrep, relabels members of didrep, and keeps the larger of the two
			// distances.
			for(int ppp=0;ppp<N;ppp++) {
				int temp=this.representatives[ppp];
				if(this.constraintGraph[temp][didrep] == 1 || this.constraintGraph[temp][oidrep] == 1)
				{this.constraintGraph[temp][oidrep] = 1;
				this.constraintGraph[oidrep][temp] = this.constraintGraph[temp][oidrep];}

				if(temp==didrep)
					this.representatives[ppp]=oidrep;  
				else if( (temp!=oidrep) ){
					// Complete linkage takes the maximum, e.g. temp to o = 4 and temp to d = 9
					// leaves 9. Repeating it for every member of temp gives the same result.
					if(this.distances[temp][oidrep]<this.distances[temp][didrep])
					{this.distances[temp][oidrep]=this.distances[temp][didrep];
					this.distances[oidrep][temp]=this.distances[temp][didrep];}
				}
			}

			linkageEdges[count] = edge;
			count++;
			clusterN--;
			if(this.APPLICATION == SPATIALINTERACTION ) {
				
				if(clusterN == clusterCount)
					break;
			}

			if(count%500==0)
				System.out.println(count);
			if(count == N-1 )
				break;

		}

		if( count < N-1 )
			System.out.println(count+" (count < N-1) "+(N-1) + "???? Not all points included in the result. " );

		// Prints the exponent k with totalvisits = N^k, e.g. N=100 and 10000 visits gives 2.
		System.out.println("Dynamic CLK Time Complexity = "+ ( Math.log((double)totalvisits)/ Math.log((double)N)) +"\ttotalvisits="+totalvisits);
		date = new java.util.Date();
		long timeend = date.getTime();
		System.out.println("Dynamic CLK time used (milliseconds): "+ (timeend-timestart));

	}// CLK method

	/**
	 * Single-linkage style run with no distance test: after each merge the scan restarts from the
	 * first edge, because adjacency has grown and edges skipped earlier may now join adjacent
	 * clusters.
	 */
	public void MSKDynamicRegionalize(int clusterCount) {

		java.util.Date date = new java.util.Date();
		long timestart = date.getTime();
		int count = 0;
		linkageEdges = new GenericEdge[N - 1];
		representatives = new int[N];
		for (int i = 0; i < N; i++)
			representatives[i] = i;

		count = 0;
		int oidrep = -1, didrep = -1;
		BasicEdge edge = null;
		GenericChain po = null;
		GenericChain pd = null;
		int totalvisits = 0;
		int curClusterCount = N;
		for (int eee = 0; eee < edges.length; eee++) {
			totalvisits++;
			edge = (BasicEdge) edges[eee];
			GenericOrderableInstance o = edge.getOrg(); // cells
			GenericOrderableInstance d = edge.getDest();
			int oid = o.getId();
			int did = d.getId();

			oidrep = representatives[oid];
			didrep = representatives[did];
			if ((constraintGraph[oidrep][didrep] == 0))
				continue;// two points not connected
			if (oidrep == didrep)
				continue; // already in the same partition

			// If both cells resolve to the same top chain, the stack trace is printed and the edge
			// is skipped without merging.
			po = GenericChain.findTopParent(o);
			pd = GenericChain.findTopParent(d);
			try{
			if (po == pd) {
				
				throw new Exception("### should not reach here (po == pd?)");
			}
			}catch (Exception ee){
				ee.printStackTrace();
				continue;
			}
			
			if(debug)
			System.out.println("\t\t><"+names[oid]+" -> "+names[did]);
			
			// connect and other points in po to pd should be connected
			for (int ppp = 0; ppp < N; ppp++) {
				int temp = representatives[ppp];
				if (constraintGraph[temp][didrep] == 1
						|| constraintGraph[temp][oidrep] == 1) {
					constraintGraph[temp][oidrep] = 1;
					constraintGraph[oidrep][temp] = 1;
				}

				if (temp == didrep)
					representatives[ppp] = oidrep;
			}
			linkageEdges[count] = edge;
			count++;
			// The loop's increment turns -1 into 0, so the next visit is the first edge again.
			eee=-1;//reset the counter 

			
			
			// This test comes before the decrement, so a run that reaches N-1 merges ends without
			// the clusterCount check.
			if (count == N - 1) {
				break;
			}

			curClusterCount--;
			if (this.APPLICATION == SPATIALINTERACTION) {

				if (curClusterCount == clusterCount)
					break;
			}
		}
		
		if (count < N - 1)
			System.out.println(count + " (count < N-1) " + (N - 1)
					+ "???? Not all points included in the result. ");

		System.out.println("Dynamic MST Time Complexity = "
				+ (Math.log((double) totalvisits) / Math.log((double) N)));

	}// MST method

	/**
	 * ALK method
	 */
	public void ALKDynamicRegionalize(int clusterCount) {

		java.util.Date date = new java.util.Date();
		long timestart = date.getTime();
		int totalvisits = 0;
		int count = 0;
		int iii;
		// Local N comes from the original adjacency size and shadows the field within this method.
		int N = this.constraintGraphOriginal.length;
		int curClusterN = N;
		linkageEdges = new GenericEdge[N - 1];

		BasicEdge[] list = new BasicEdge[numConnEdges];
		System.arraycopy(connEdges, 0, list, 0, list.length);

		representatives = new int[N];
		// Member count per representative; both former representatives are set to the merged size,
		// but only the survivor stays in use.
		int[] clustersize = new int[N];
		for (int i = 0; i < N; i++) {
			representatives[i] = i;
			clustersize[i] = 1;
		}

		count = 0;		
		BasicEdge edge=edges[0];
		totalvisits = 0;
		for (int eee = 0; eee < edges.length; eee++) {			
			totalvisits++;
			edge = (BasicEdge) edges[eee];
			GenericOrderableInstance o = edge.getOrg(); // cells
			GenericOrderableInstance d = edge.getDest();

			o = edge.getOrg();
			d = edge.getDest();
			int od = o.getId();
			int dd = d.getId();

			int oidrep = representatives[od];
			int didrep = representatives[dd];

			if ((constraintGraph[oidrep][didrep] == 0))
				continue;// two points not connected
			if (oidrep == didrep)
				continue; // already in the same partition
			// As in the complete-linkage run, an edge shorter than the current average distance
			// between its clusters does not trigger a merge.
			if (edge.getLength() < distances[oidrep][didrep])
				continue;
			

			// update chain
			GenericChain po = GenericChain.findTopParent(o);
			GenericChain pd = GenericChain.findTopParent(d);

			try {
				if (po == pd) {

					throw new Exception(
							"### should not reach here (po == pd?)");
				}
			} catch (Exception ee) {
				ee.printStackTrace();
				continue;
			}

			// Records the first edge in sorted connEdges that directly joins the two clusters in
			// the original graph, rather than the edge that triggered the merge; count grows only
			// if one is found.
			for (iii = 0; iii < numConnEdges; iii++) {
				totalvisits++;
				GenericEdge connEdge = connEdges[iii];
				int connO = connEdge.getOrg().getId();
				int connD = connEdge.getDest().getId();

				int connOidrep = representatives[connO];
				int connDidrep = representatives[connD];

				if (((connOidrep == oidrep && connDidrep == didrep) || (connOidrep == didrep && connDidrep == oidrep))
						&& constraintGraphOriginal[connO][connD] == 1) {
					linkageEdges[count] = connEdge;
					count++;
					
					if(debug)
					System.out.println("*** "+names[connO]+" -> "+names[connD]+"("+distances[oidrep][didrep]+")");
					
					break;
				}
			}
			
			if (count == N - 1) {
				break;
			}
			
			// done keeps each neighbouring cluster from being averaged more than once per merge,
			// because unlike a maximum the weighted average would change on every repeat.
			boolean[] done=new boolean[N];
			for(int i=0;i<N;i++) done[i]=false;
			for (int ppp = 0; ppp < N; ppp++) {
				int temp = representatives[ppp];
				if (constraintGraph[temp][didrep] == 1
						|| constraintGraph[temp][oidrep] == 1) {
					constraintGraph[temp][oidrep] = 1;
					constraintGraph[oidrep][temp] = constraintGraph[temp][oidrep];
				}

				if (temp == didrep)
					representatives[ppp] = oidrep;

				// Size-weighted average, e.g. sizes o=2, d=1, temp=1 and distances temp to o = 4,
				// temp to d = 10 give (4*2+10*1)/3 = 6; clustersize[temp] cancels out.
				if ((temp != oidrep) && (temp != didrep)&&!done[temp]) {
					
					// average linkage distance between temp and the merged cluster
					double newdist=(distances[temp][oidrep]*clustersize[oidrep]*clustersize[temp] + distances[temp][didrep]*clustersize[didrep]*clustersize[temp])
							/ ( (clustersize[oidrep]+clustersize[didrep])*clustersize[temp]);
					
					distances[temp][oidrep] = newdist;
					distances[oidrep][temp] = newdist;
					BasicEdge e=new BasicEdge((BasicCell)edges2d[temp][oidrep].getOrg(),(BasicCell)(edges2d[temp][oidrep].getDest()), disMatrix) ;			
					e.setLength(newdist);
					done[temp]=true;
				}
			}
			int size = clustersize[oidrep] + clustersize[didrep];
			clustersize[oidrep] = size;
			clustersize[didrep] = size;

			curClusterN--;
			if(this.APPLICATION == SPATIALINTERACTION ) {
				
				// With APPLICATION still equal to SPATIALINTERACTION, the method returns as soon
				// as clusterCount clusters remain.
				if(curClusterN == clusterCount)
					return;
			}
		}
	
	}
	
	/**
	 * Returns the live array, which the next regionalize run replaces.
	 */
	public int[] getRepresentatives() {
		return representatives;
	}
	
	 
	/**
	 * Merge edges in the order they were accepted; slots past the last merge stay null.
	 */
	public GenericEdge[] getCompleteLinkageEdges() {
		return linkageEdges;
	}

	public int[] getOrderingResult() {
		return orderings;
	}

	public double[] getEncodingResult() {
		return encodings;
	}

}
