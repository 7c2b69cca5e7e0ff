/*
 * Smooths county-to-county migration flows into flows between sample points, then saves and draws
 * the strongest ones. smoothFlows reads location and flow CSVs into an array indexed by point id
 * and builds an STR tree over the point locations. It then picks sample points by the sampling
 * type, gives each sample a bandwidth, and builds a kernel-weighted sample-to-sample matrix. That
 * matrix is scaled by population, turned into net flows for pairs far enough apart, sorted,
 * filtered by FlowSelection, written to CSV and passed to the visualizer. The configuration fields
 * are read only inside smoothFlows, so set them before calling it.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Visualize.FlowDensityVisulize;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SortableNumberWithID;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class MigrationFlowDensity {
	public String svnfolder="/_WORK/flowlab";
	/**
	 * The file paths are built from svnfolder when the object is constructed, so reassigning
	 * svnfolder later does not move them, although the visualizer is given svnfolder itself.
	 */
	public String locationFilePath = svnfolder + "/data/migration2000/continental_cnty_simplified_centroids.csv";
	/**
	 * While this is null, smoothFlows skips boundary loading entirely.
	 */
	public static String boundaryshape = null;
	public String flowFilePath = svnfolder + "/data/migration2000/continental_cnty_Migrationflows_list.csv";
	public KernelType kerneltype=KernelType.Gaussian;
	public SamplingType sampling=SamplingType.OriginalPoint;			
	/**
	 * Read only by the RasterBased sampling branch.
	 */
	int sample_num=500;
	/**
	 * thres and nearestk are read only by the ClusterBased sampling branch.
	 */
	int thres=400;
	int nearestk=99;
	/**
	 * Radius used only by the FixRadius bandwidth branch.
	 */
	double bandwith=160000;
	KernelBandwidthType kernelbandwidth= KernelBandwidthType.FixNeighborNum;
	/**
	 * Target population: it is passed to the bandwidth calculators and is also the numerator of
	 * the per-sample population scaling.
	 */
	int pop=750000;
	/**
	 * Lower and upper radius passed only to the Mix bandwidth calculator.
	 */
	double minimun=0,maximun=150000;
	double point_density_bandwidth=0.01, point_density_threshold=1000000,show_threshold=200;
	/**
	 * Upper limit on how many smoothed flows FlowSelection may keep.
	 */
	int numFlows = 500;//projecting flows numbers
	double shared_weight_threshold=0.1;
	/**
	 * The output name includes pop's value at construction time, so changing pop afterwards does
	 * not change the file name.
	 */
	public String flow_value_file = svnfolder+"/smoothed_migration2000_flows_"+pop+".csv";
	

	public static void main(String[] args){
		MigrationFlowDensity mfd = new MigrationFlowDensity();
		mfd.smoothFlows();
	}
	
	public void smoothFlows(){
		//load data (boundary, point, flow)
		//boundary
		if (boundaryshape!=null){
			// A shapefile that cannot be opened only shows a dialog, and processing continues
			// without it.
			try {
				ShapeFile countyShpFile = new ShapeFile(boundaryshape);
				MapUtil.createPolygons(boundaryshape);
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape );
			}
		}
		// read CSV file
		File ptsFile = new File(locationFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
		// pointlist is looked up by location id while points keeps file order, and the flow rows
		// and the sampling code rely on these respectively.
		Point[] pointlist=new Point[56046];
		Point[] points=new Point[rows];
		for (int i = 0; i < csvReader.rowCount; i++) {
			int id = Integer.valueOf(csvReader.values[i][0]);	
			double x = Double.valueOf(csvReader.values[i][1]);
			double y = Double.valueOf(csvReader.values[i][2]);
			int population=Integer.valueOf(csvReader.values[i][3]);
			// Location columns are id, x, y, population, and a repeated id overwrites the
			// pointlist slot.
			pointlist[id]= new Point(id,population, x, y);
			points[i]=pointlist[id];
		}
		// ////////////////////////////////////////////////////////////
		// read CSV file
		File ptsFile2 = new File(flowFilePath);
		ReadCSVFile csvReader2 = new ReadCSVFile(ptsFile2, true);
		int rows2=csvReader2.rowCount;
		PointFlow[] flowlist = new PointFlow[rows2];
		for (int i = 0; i < csvReader2.rowCount; i++) {
			int id1 = Integer.valueOf(csvReader2.values[i][0]);
			int id2 = Integer.valueOf(csvReader2.values[i][1]);
			int weight;
			// Self flows get weight 0 and their weight column is never parsed.
			if(id1!=id2){
				weight=Integer.valueOf(csvReader2.values[i][2]);	
			}
			else weight=0;
			// A flow whose id is absent from the location file gets a null endpoint.
			flowlist[i] = new PointFlow(i,pointlist[id1], pointlist[id2], weight);
		}
		csvReader=null;
		csvReader2=null;
		if (pointlist != null && flowlist != null) {
			//build index
			System.out.println("Building index ...");
			STRtree sindex = new STRtree();
			double x = 0, y = 0;
			int idd;
			for (int i = 0; i < points.length; i++) {
				idd = points[i].getId();
				x = (points[i]).getX();
				y = (points[i]).getY();
				// Each point is a zero-size envelope, and the stored item is its location id, not
				// its index in points.
				Envelope itemEnv = new Envelope(x, x, y, y);
				sindex.insert(itemEnv, idd);
			}
			// The tree must be built after all inserts and before any query, and JTS does not
			// accept inserts after build.
			sindex.build();
			//sampling
			ArrayList<Point> sample_points=new ArrayList<Point>(), selected_sample_points=new ArrayList<Point>();
			ArrayList<Point> adjusted_sample_points=new ArrayList<Point>();	
			switch(sampling)
			{
			  case ClusterBased: System.out.println("Cluster based sampling");
								// The shallow array copy lets the sampler rearrange entries
								// without reordering points.
								Point[] pointlist2=points.clone();
								sample_points=Sampler.SSNclusterSampling(pointlist2,thres,nearestk);
								System.out.println("size1:"+sample_points.size()+"sample points:");
								for(int i=0;i<sample_points.size();i++){
									System.out.print(sample_points.get(i).getX()+",");
									System.out.println(sample_points.get(i).getY());
								}
								//select sampling points with lower than a threshold on admission flow & outgoing flow
								selected_sample_points=Sampler.samplepointSelection(sindex, sample_points, 0.01, 1E06, pointlist);
								System.out.println("++++++++++++++++++++++++++++++++++++++++");
								System.out.println("size2:"+selected_sample_points.size());
								adjusted_sample_points=selected_sample_points;
								break;
			  case DensityBased: System.out.println("Density based sampling....not implemented yet");
			  					 
								 break;
			  case RasterBased:  System.out.println("Raster based sampling");
			  					 pointlist2=points.clone();
			  					 sample_points=Sampler.rasterSampling(sindex, sample_num);
								 System.out.println("size:"+sample_points.size());
								 adjusted_sample_points = Sampler.KmeansSampling(pointlist2,sample_points);
								 System.out.println("++++++++++++++++++++++++++++++++++++++++");
								 System.out.println("size:"+adjusted_sample_points.size());
								 break;
			  // Every location becomes a sample, so the matrices below are rows by rows.
			  case OriginalPoint:for(int i=0;i<points.length;i++){
			  						adjusted_sample_points.add(points[i]);
								 }
			                     break;
			}
			// find bandwidth(ei) for each sample point
			double[] bandwidth = new double[adjusted_sample_points.size()];
			int[] numNeighbors = new int[adjusted_sample_points.size()];
			switch(kernelbandwidth)
			{
			  case FixRadius: System.out.println("Kernel Bandwidth: Fixed Radius");
				  			bandwidth = KernelBandwidthCaculator.fixRadius(sindex,adjusted_sample_points,bandwith);
			  				break;
			  case FixNeighborNum: System.out.println("Kernel Bandwidth: Fixed Neighborhood Population");
			  				 bandwidth = KernelBandwidthCaculator.fixWeightedNeighborNum(adjusted_sample_points,pop,pointlist,KernelType.Gaussian,numNeighbors);
			  				break;
			  case Mix: System.out.println("Kernel Bandwidth: Mixed Radius with Population Constraint: "+pop);
			  			bandwidth = KernelBandwidthCaculator.mixRadius(adjusted_sample_points,pop,pointlist,minimun,maximun);
			  				break;
			}
			// smoothing and create density value matrix
			double[][] weight_matrix=null;
			switch(kerneltype)
			{
			  case Uniform:
				  System.out.println("Kernel Type: Uniform");
				 weight_matrix = KernelModel.flowDensity_uniform(sindex, flowlist, pointlist, adjusted_sample_points, bandwidth);
			  	 break;
			  case Epanechnikow:
				  System.out.println("Kernel Type: Epanechnikow");
				 weight_matrix = KernelModel.flowDensity_Epanechnikow(sindex, flowlist, pointlist, adjusted_sample_points, bandwidth);break;
			  case Triangular:
				  System.out.println("Kernel Type: Triangular");
				  weight_matrix = KernelModel.flowDensity_Cone(sindex, flowlist, pointlist,adjusted_sample_points, bandwidth,pop);
				  break;
			  case Triangular_NoOverlap:
				  System.out.println("Kernel Type: Triangular without overlapping neighborhoods");
				  weight_matrix = KernelModel.flowDensity_triangular_no(sindex, flowlist, pointlist, adjusted_sample_points, bandwidth);
				  break;
			  case Gaussian:
				  System.out.println("Kernel Type: Gaussian");
				  weight_matrix = KernelModel.flowDensity_Gaussian_weightedpop(sindex, flowlist, pointlist,adjusted_sample_points, bandwidth);
				  break;
			  case Gaussian_NoOverlap:
				  System.out.println("Kernel Type: Gaussian without overapping neighbrohoods");
				  weight_matrix = KernelModel.flowDensity_gaussian_no(sindex, flowlist, pointlist, adjusted_sample_points, bandwidth);
				  break;
			  case Multivariate_Epanechnikow:
				  System.out.println("Kernel Type: multivariate epanechnikow");
				  weight_matrix = KernelModel.flowDensity_multivariate_Epanechikow(sindex, flowlist, pointlist,adjusted_sample_points, bandwidth);
				  break;
			}
			
			//adjust by population
			double[][] weight_normal_pop=new double [adjusted_sample_points.size()][adjusted_sample_points.size()];
			double[] population_list=KernelModel.populationCalculate(sindex, pointlist, adjusted_sample_points, bandwidth,KernelType.Gaussian);
			for(int i=0;i<adjusted_sample_points.size();i++){
				for(int j=0;j<adjusted_sample_points.size();j++){
					double weight1=pop/population_list[i];
					double weight2=pop/population_list[j];
					weight_normal_pop[i][j]=weight_matrix[i][j]*weight1*weight2;	
				}
			}
		
			//remove the overlapping flows
			System.out.println("remove flows of distance the sum of bandwidth ");
			// Pairs whose centres lie within the sum of their bandwidths are zeroed, and because j
			// starts at i the diagonal is always zeroed at distance 0.
			for(int i=0;i<adjusted_sample_points.size();i++){
				double xx1=adjusted_sample_points.get(i).getX();
				double yy1=adjusted_sample_points.get(i).getY();
				double bandwidth1 = bandwidth[i];
				for(int j=i;j<adjusted_sample_points.size();j++){
					double xx2=adjusted_sample_points.get(j).getX();
					double yy2=adjusted_sample_points.get(j).getY();
					double bandwidth2 = bandwidth[j];
					double distance=Math.sqrt((xx1-xx2)*(xx1-xx2)+(yy1-yy2)*(yy1-yy2));
					if(distance<=bandwidth1+bandwidth2){
						weight_normal_pop[i][j]=0;
						weight_normal_pop[j][i]=0;
					}
					else{
						double sum = weight_normal_pop[i][j] + weight_normal_pop[j][i];
						double net = weight_normal_pop[i][j] - weight_normal_pop[j][i];
						weight_normal_pop[i][j] = net;
						weight_normal_pop[j][i] = 0-net;
					}
				}
			}
			
			// sort by weighted matrix value
			SortableNumberWithID[] weight_list = new SortableNumberWithID[adjusted_sample_points.size()* adjusted_sample_points.size()];
			for (int i = 0; i < adjusted_sample_points.size(); i++){
				for (int j = 0; j < adjusted_sample_points.size(); j++){
					weight_list[i * adjusted_sample_points.size() + j] = new SortableNumberWithID();
					weight_list[i * adjusted_sample_points.size() + j].setValueAndID(weight_normal_pop[i][j], i, j);
				}
			}
			// The ordering comes from SortableNumberWithID's compareTo, which FlowSelection
			// depends on.
			Arrays.sort(weight_list);
			
			//select the top flows
			System.out.println("Select flows ... ");
			SortableNumberWithID[] selectedFlows = FlowSelection.selectFlowByBandwidth(weight_list, adjusted_sample_points, bandwidth, numFlows);
			
			// This assumes FlowSelection returns its flows largest first, and an empty selection
			// makes these reads throw.
			double maxFlow = selectedFlows[0].getVal();
			double minFlow = selectedFlows[(selectedFlows.length - 1)].getVal();
			System.out.println("maxFlow = " + maxFlow + ", minFlow = " + minFlow);
		
			for(int i=0;i<adjusted_sample_points.size();i++){
				for(int j=0;j<adjusted_sample_points.size();j++){
					weight_matrix[i][j]=-1.0;
				}
			}
			
			int oid, did;
			for(int i=0;i<selectedFlows.length;i++){
				oid = selectedFlows[i].getId();
				did = selectedFlows[i].getID2();
				weight_matrix[oid][did] = selectedFlows[i].getVal();
			}
		
			// Every pair is first marked -1 so that only the selected pairs carry values when the
			// matrix reaches the visualizer.
			for(int i=0;i<adjusted_sample_points.size();i++){
				for(int j=0;j<adjusted_sample_points.size();j++){
					weight_matrix[i][j]=-1.0;
				}
			}
			
			int odid,ddid;
			float flows[][]=new float[selectedFlows.length][3];
			for(int i=0;i<selectedFlows.length;i++){
				odid = selectedFlows[i].getId();
				ddid = selectedFlows[i].getID2();
				weight_matrix[odid][ddid] = selectedFlows[i].getVal();
				// The output holds location ids, not sample indices, stored as floats beside the
				// flow value.
				flows[i][0]=adjusted_sample_points.get(odid).getId();
				flows[i][1]=adjusted_sample_points.get(ddid).getId();
				flows[i][2]=(float) selectedFlows[i].getVal();
			}
			
			String[] fieldNames={"origin","destination","flowvale"};
			ReadCSVFile.writeToCSV(fieldNames, null, flows, flow_value_file);
			System.out.println("flow file saved. "+flow_value_file);
			
			//visulization
			double show_bandwidth=0;
			FlowDensityVisulize.flowdensityVisualize(weight_matrix, adjusted_sample_points,bandwidth,show_bandwidth,svnfolder);

		}
		else{
			System.out.println("data loading failed");
		}
	}
		//obsolete function 
		private static SortableNumberWithID[] processingSmoothedFlows(SortableNumberWithID[] weight_list, ArrayList<Point> adjusted_sample_points, double[] bandwidth,
				int numFlows) {
		
			// Walks weight_list from its last entry down to the middle, keeping a pair only if its
			// endpoints are farther apart than the sum of their bandwidths and no kept flow has
			// both origin and destination within distance_threshold of its own.
			int oid, did;
			int flowCount = 0;
			double[] newflowO=new double[2];
			double[] newflowD=new double[2];
			double[] prevflowO=new double[2];
			double[] prevflowD=new double[2];
			boolean select=false;
			double distance_threshold=1200000;
			
			SortableNumberWithID[] selectedFlows = new SortableNumberWithID[numFlows];
			for (int i = weight_list.length - 1; (i >= weight_list.length / 2) && (flowCount < numFlows); i--){
				oid = weight_list[i].getId();
				did = weight_list[i].getID2();
				
				newflowO[0]=adjusted_sample_points.get(oid).getX();
				newflowO[1]=adjusted_sample_points.get(oid).getY();
				newflowD[0]=adjusted_sample_points.get(did).getX();
				newflowD[1]=adjusted_sample_points.get(did).getY();
				
				double bandO=bandwidth[oid];
				double bandD=bandwidth[did];
				if (MathUtil.getEuclideanDistance(newflowO, newflowD) < bandO + bandD)
					continue;
				else{
					select=true;
					// For example, origins 1000000 apart and destinations 500000 apart are both
					// within 1200000, so the new flow is rejected as a near duplicate.
					for(int f=0;f<flowCount;f++){
						oid = selectedFlows[f].getId();
						did = selectedFlows[f].getID2();
						prevflowO[0]=adjusted_sample_points.get(oid).getX();
						prevflowO[1]=adjusted_sample_points.get(oid).getY();
						prevflowD[0]=adjusted_sample_points.get(did).getX();
						prevflowD[1]=adjusted_sample_points.get(did).getY();
						double dist1=MathUtil.getEuclideanDistance(newflowO, prevflowO);
						double dist2=MathUtil.getEuclideanDistance(newflowD, prevflowD);
						if(dist1<=distance_threshold&&dist2<=distance_threshold){
							select=false;
							break;
						}
					}
					if(select){
						selectedFlows[flowCount] = weight_list[i];
						flowCount++;
					}
				}
			}

			// The result is trimmed to the number of flows actually kept.
			if(flowCount < selectedFlows.length){
				SortableNumberWithID temp[] = new SortableNumberWithID[flowCount];
				System.arraycopy(selectedFlows, 0, temp, 0, flowCount);
				selectedFlows = temp;
			}
		
			return selectedFlows;
		}
		
}
