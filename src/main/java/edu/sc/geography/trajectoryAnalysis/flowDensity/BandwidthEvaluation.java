/*
 * Estimates flow-density weights between sample points of taxi origin–destination flows at thirty
 * growing kernel bandwidths, and reports how much the ranking of those weights shifts from one
 * bandwidth to the next. Each CSV row becomes one flow and two points, and every point is put into
 * one STRtree. The tree, the point array and the flow array are then passed to Sampler,
 * KernelBandwidthCaculator and KernelModel. The weights go into one table with a rank column for
 * each bandwidth, and the mean absolute rank change between neighbouring bandwidths is printed.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BandwidthEvaluation {

	public static void main(String[] args) {
		
		// Only some of these settings are read: thres and nearestk feed the cluster-based sampler,
		// sample_num the raster sampler, and k, minimun and maximun only the FixNeighborNum and
		// Mix bandwidth rules.
		SamplingType sampling = SamplingType.RasterBased;
		
		int sample_num = 70000;
		
		int thres = 400;
		int nearestk = 99;
		
		KernelBandwidthType kernelbandwidth = KernelBandwidthType.FixRadius;
		// Base radius for FixRadius; pass i of the loop below uses bandwith*i, so 0.001, 0.002 …
		// 0.030.
		double bandwith = 0.001;
		int k = 5000;
		double minimun = 0.01;
		double maximun = 0.02;
		
		
		double point_density_bandwidth = 0.01;
		// the threshold for eliminating the non-representative sample
		double point_density_threshold = 1000000;
		
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		

		// Read the points from the file
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		
		int rows = csvReader.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];
		// Two points per flow: origin at index 2i and destination at 2i+1, so a point's id equals
		// its array position and its flow is id/2.
		Point[] pointlist = new Point[rows*2];
		
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		
        for (int i = 0; i < csvReader.rowCount; i++) {
        	
        	// Columns 0 and 1 hold the destination and columns 3 and 4 the origin; column 2 is
        	// skipped.
        	double dX = Double.valueOf(csvReader.values[i][0]);
            double dY = Double.valueOf(csvReader.values[i][1]);
            double oX = Double.valueOf(csvReader.values[i][3]);
            double oY = Double.valueOf(csvReader.values[i][4]);
            pointlist[2*i] = new Point(2*i,oX,oY);
    		pointlist[2*i+1] = new Point(2*i+1,dX,dY);
    		flowlist[i] = new PointFlow(i,pointlist[2*i],pointlist[2*i+1]);
    		
    		
		}
        csvReader = null;
        
        if(pointlist == null || flowlist == null){
        	System.out.println("data load failed");
        }
        System.out.println("build index");
        STRtree sindex = new STRtree();
        double x = 0;
        double y = 0;
        for(int i = 0;i < pointlist.length;i++){
        	int id = pointlist[i].getId();
        	x = pointlist[i].getX();
        	y = pointlist[i].getY();
        	
        	// A zero-size envelope indexes the point itself, and the tree stores only the integer
        	// id, which callers map back through pointlist.
        	Envelope itemEnv = new Envelope(x,x,y,y);
    		sindex.insert(itemEnv, id);
    	}
        // The tree is built once, before any query; JTS STRtree accepts no inserts after build.
        sindex.build();
       
        ArrayList<Point> sample_points = new ArrayList<Point>();
        ArrayList<Point> selected_sample_points = new ArrayList<Point>();
        ArrayList<Point> adjusted_sample_points = new ArrayList<Point>();
        switch(sampling){
        	case ClusterBased:
        		System.out.println("Cluster based sampling");
        		Point[] pointlist2 =  pointlist;
        		// Shallow copy: the sampler may reorder the array without disturbing pointlist,
        		// whose positions must still match ids, but the Point objects are shared.
        		pointlist2 = pointlist.clone();
     
        		
        		sample_points = Sampler.SSNclusterSampling(pointlist2,thres,nearestk);
        		System.out.println("size1:" +  sample_points.size() + "sample points:");
        		
        		for(int i = 0;i < sample_points.size();i++){
        			System.out.print(sample_points.get(i).getX() + "," );
        			System.out.println(sample_points.get(i).getY());
        		}
        		selected_sample_points = Sampler.samplepointSelection(sindex,sample_points,point_density_bandwidth,point_density_threshold,pointlist);
        		
        		System.out.println("++++++++++++++++++++++++++++++++++++++++");
        		System.out.println("size2:" +  selected_sample_points.size());
        		adjusted_sample_points = selected_sample_points;
        		break;
        	case DensityBased:
        		System.out.println("Density based sampling....not finished yet");
        		break;
        	case RasterBased:
        		System.out.println("Raster based sampling");
        		pointlist2 = pointlist.clone();
      
        		// Raster samples are filtered by local point density, then handed with the point
        		// copy to KmeansSampling, whose output is the final sample set.
        		sample_points = Sampler.rasterSampling(sindex,sample_num);
        		
        		selected_sample_points = Sampler.samplepointSelection(sindex,sample_points,point_density_bandwidth,point_density_threshold,pointlist);
     
        		
        		System.out.println("size:" +  selected_sample_points.size());
        		
        		adjusted_sample_points = Sampler.KmeansSampling(pointlist2, selected_sample_points);
        		System.out.println("++++++++++++++++++++++++++++++++++++++++");
        		System.out.println("size:" +  adjusted_sample_points.size());
        		break;
        	default:
        		break;
        }
        
        int times = 30;
        double bandwith2 = 0.0;
        
        // One weight per ordered pair of sample points, so 300 samples give 90000 rows;
        // DensityBased leaves the list empty, giving 0 rows.
        int sn = adjusted_sample_points.size();
        int flow_num =sn*sn;
        
        // Column 0 keeps the row's starting position, columns 1..times the weights for each
        // bandwidth, and columns times+1..2*times their ranks; with times = 30 each row has 61
        // cells.
        double[][] weight_list = new double[flow_num][times*2+1];
        for(int i = 0;i < flow_num;++i){
        	weight_list[i][0] = i;
        }
        for(int i = 1;i < times+1;i++){
        	bandwith2 = bandwith*i;
    		double[] bandwidth = new double[adjusted_sample_points.size()];
    		
    		switch(kernelbandwidth)
    		{
    			case FixRadius:
    				System.out.println("Fix radius");
    				bandwidth = KernelBandwidthCaculator.fixRadius(sindex, adjusted_sample_points, bandwith2);
    				break;
    			case FixNeighborNum:
    				System.out.println("Fix Neighbor number");
    				bandwidth = KernelBandwidthCaculator.fixNeighborNum(sindex, adjusted_sample_points, k,pointlist);
    				break;
    			case Mix:
    				System.out.println("Mix radius");
    				bandwidth = KernelBandwidthCaculator.mixRadius(sindex, adjusted_sample_points, k,pointlist,minimun,maximun);
    				break;
    			default:
    				break;	
    		}
    		// The pair (m, n) goes to row m*weight.length + n; with 3 samples, pair (1, 2) lands
    		// in row 5, and the column is the pass number i.
    		double[][] weight = KernelModel.flowDensity(sindex, flowlist, pointlist, adjusted_sample_points, bandwidth);
    		for(int m = 0;m <weight.length;++m){
    			for(int n = 0;n < weight[0].length;++n){
    				weight_list[m*weight.length + n][i] = weight[m][n];
    			}
    		}
    	
    	
        }
        
        for(int i = 0;i < times;i++){
        	 // Rows are put in descending weight order for this bandwidth, so rank j+1 means the
        	 // j-th largest weight.
        	 sort(weight_list,i+1);

             for(int j = 0;j < flow_num;++j){
            	 weight_list[j][times+i+1] = j+1;
             }
             // tied weights get the average of their ranks
             int startid = -1;
             int endid = -1;
             // A tie run starts where a weight equals its successor but not its predecessor (or at
             // row 0), and ends where it equals its predecessor but not its successor (or at the
             // last row).
             for(int j = 0; j < flow_num;++j){
            	  
            	 if(j == 0){
            		 if(weight_list[j][i+1] == weight_list[j+1][i+1]){
                		 startid = j;
                	 }
            		 
            	 }else if(j == flow_num-1){
            		 if(weight_list[j][i+1] == weight_list[j-1][i+1]){
                		 endid = j;
                	 }
            		 
            	 }else{
            		 if(weight_list[j][i+1] == weight_list[j+1][i+1] && (weight_list[j][i+1] != weight_list[j-1][i+1]) && (startid == -1)){
                		 startid = j;
                	 }

                	 if(weight_list[j][i+1] != weight_list[j+1][i+1] && weight_list[j][i+1] == weight_list[j-1][i+1] && (endid == -1)){
                		 endid = j;
                	 }
            	 }
            	 
            	 if(startid != -1 && endid != -1){
            		
            		 
            		 // Ranks in a run are replaced by their mean: weights tied at ranks 3, 4 and 5
            		 // all get 12/3 = 4.
            		 double rank = 0.0;
            		 for(int m = startid;m <= endid;m++){
            			 rank = rank + weight_list[m][times+i+1];
            		 }
            		 
            		 for(int m = startid;m <= endid;m++){
            			 weight_list[m][times+i+1] = rank/(endid - startid  + 1);
            		 }
            		 startid = -1;
            		 endid = -1;
            	 }
            	 
              }
             // Ascending sort on column 0 puts rows back in pair order, so the same row holds the
             // same pair in every rank column.
             sort_des(weight_list,0);
        }        
       
        
        double variation = 0.0;
        for(int i = 0;i < times-1;i++){
        	for(int j = 0;j <flow_num;++j){
        		// Adds the absolute rank change of each pair between bandwidth i+1 and i+2.
        		variation = variation + Math.abs(weight_list[j][times+i+2] - weight_list[j][times+i+1]);
        	}
        	
        	// Dividing once gives the mean change per pair, and dividing again scales it by the
        	// number of ranks: 4 pairs with a total change of 8 give s = 2 and var = 0.5.
        	double s = variation/flow_num;

        	double var = s/flow_num;
    		System.out.println(var);

        	variation = 0;
        	
        }
        
	}
	/**
	 * Exchange sort into descending order of column col; whole row arrays are swapped, so the
	 * columns of a row stay together. It takes quadratic time in the row count.
	 */
	public static void sort( double[][] num,int col)
	{
		for(int i=0;i<num.length;i++)
		{
			for(int j=i+1;j<num.length;j++)
			{
				if(num[j][col]>num[i][col])
				{
					double[] temp=num[j];
					num[j]=num[i];
					num[i]=temp;
				}
			}
		}
	}
	
	
	/**
	 * Same exchange sort as sort, but into ascending order of column col.
	 */
	public static void sort_des( double[][] num,int col)
	{
		for(int i=0;i<num.length;i++)
		{
			for(int j=i+1;j<num.length;j++)
			{
				if(num[j][col]<num[i][col])
				{
					double[] temp=num[j];
					num[j]=num[i];
					num[i]=temp;
				}
			}
		}
	}
	
	
	/**
	 * Spearman's rank correlation 1 − 6Σd²/(n(n²−1)) for two rank arrays of equal length;
	 * identical ranks give 1.
	 */
	private static double correlation(double[] order1, double[] order2) {
		double correlation = 0.0;
		int n = order1.length;
		double sum = 0.0;
		for(int i = 0;i < n ;++i){
			sum = sum + (order1[i] - order2[i])*(order1[i] - order2[i]);
		}
		double der = 0.0;
		double n1 = n*n;
		der = (n1-1)*n;
	    correlation = 1-6*sum/der;
	    return correlation;
	}
	
/**
 * Sum of absolute rank differences divided by n²; identical orders give 0.
 */
private static double correlation_mesure(double[] order1, double[] order2) {
		double correlation = 0.0;
		int n = order1.length;
		double sum = 0.0;
		for(int i = 0;i < n;++i){
			sum = sum + Math.abs(order1[i] - order2[i]);
		}
		int n1 = n*n;
		sum = sum/n1;
		return sum;
	}
	

}
