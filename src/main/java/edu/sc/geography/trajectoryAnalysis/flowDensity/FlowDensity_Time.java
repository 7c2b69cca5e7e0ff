package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * This is to calculate flow related density, based on a set of flow and point data with time information. Finally, 
 * there will be several density results printed: overall density, and the density w.r.t. different time periods
 *
 */

public class FlowDensity_Time {

	public static void main(String[] args) {
		
		
		/**
		 * sampling parameters
		 */
		
		SamplingType sampling=SamplingType.RasterBased;
		
		int sample_num= 300;//number of samples to select 
		int thres= 400;//parameter for cluster based sampling
		int nearestk=99;//parameter for cluster based sampling, nearestk define as neighbor point size

		
		/**
		 *bandwidth parameters
		 */
		KernelBandwidthType kernelbandwidth=KernelBandwidthType.FixRadius;
		// Used only by FixRadius; k, minimun and maximun apply only to FixNeighborNum and Mix.
		double bandwith=0.01;//the bandwidth used
		int k=5000;//parameter used for search neighborhood calculation, used for choosing bandwidth radius
		double minimun=0.005;
		double maximun=0.02;	
	
		/**
		 * Raster based sampling need to choose a point set as the location for calculating density: the density of this point set should not 
		 * be smaller than certain threshold:  both point_density_bandwidth and point_density_threshold are used as threshold in the "samplepointSelection
		 * function (@samplepointSelection)"
		 */
		
		double point_density_bandwidth=0.01;
		// Read only by the RasterBased branch.
		double point_density_threshold=1000000;
		
	
		String strPtsFilePath="C:\\Users\\analyst\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv";
		
		
		File ptsFile=new File(strPtsFilePath);
		ReadCSVFile csvReader=new ReadCSVFile(ptsFile, true);//read the flow data, which is used to calculate the density 
		int rows=csvReader.rowCount;
		edu.sc.geography.trajectoryAnalysis.PointFlow[] flowlist_=new edu.sc.geography.trajectoryAnalysis.PointFlow[rows];
		edu.sc.geography.trajectoryAnalysis.Point[] pointlist_=new edu.sc.geography.trajectoryAnalysis.Point[rows*2];	
		// The pattern holds only a time of day, so every parsed Date falls on the same epoch day
		// in the default time zone, and flow times compare to the period limits by clock time
		// alone.
		DateFormat formatter   =   new   SimpleDateFormat( "HH:mm:ss");
		Date date1=null;
		Date date2=null;
		Date date=null;
		int idd=0;//the flow id
		for (int i=0;i<csvReader.rowCount;i++) 
		{			
			// Columns 0 and 1 are the end point and columns 2 and 3 the start point, so the origin
			// gets the even id below.
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][2]);
			double oY = Double.valueOf(csvReader.values[i][3]);
			String str_date =String.valueOf(csvReader.values[i][4]);
			try
			{
			// A failed parse is printed and the row is skipped, so no flow is built from it.
			date=formatter.parse(str_date);
			}catch(ParseException e){
				System.out.println("Exception :"+e); 
				continue;
			}
			//point id: 2*idd: start point, 2*idd+1: end point
			pointlist_[2*idd]=new edu.sc.geography.trajectoryAnalysis.Point(2*idd,oX,oY);
			pointlist_[2*idd+1]=new edu.sc.geography.trajectoryAnalysis.Point(2*idd+1,dX,dY);
			flowlist_[idd]=new edu.sc.geography.trajectoryAnalysis.PointFlow(idd,pointlist_[2*idd],pointlist_[2*idd+1],1,date);
			idd++;
		}
	
		//get valid flows and point set
		
		edu.sc.geography.trajectoryAnalysis.PointFlow[] flowlist=new edu.sc.geography.trajectoryAnalysis.PointFlow[idd];
		// idd counts only the rows kept, so these copies may be shorter than the arrays above.
		edu.sc.geography.trajectoryAnalysis.Point[] pointlist= new edu.sc.geography.trajectoryAnalysis.Point[idd*2];
		for(int i=0;i<idd;i++)
		{
			flowlist[i]=flowlist_[i];
			pointlist[2*i]=pointlist_[2*i];
			pointlist[2*i+1]=pointlist_[2*i+1];
			
		}
		
		csvReader=null;
		if(pointlist==null || flowlist==null){
			System.out.println("data load failed");
		}
		
		/**
		 *Construction Index structure: index as well as vertices coordinate are kept in main memory in this program, if the dataset is big, we need to
		 *use disk based index structure, for example, R-tree etc
		 *identification store: point id
		 *
		 */
		System.out.println("build index");
		STRtree sindex =new STRtree();
		double x=0,y=0;
		for(int i=0;i<pointlist.length;i++)
		{
		
			// Ids are 2*i and 2*i+1, which equal each point's index in pointlist, so an id found
			// in the index can be used directly as an array index.
			int id=pointlist[i].getId();
			 x=pointlist[i].getX();
			 y=pointlist[i].getY();
			// A point is stored as a zero-area envelope.
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);//build r-tree
			
		}
		
		// After build the STRtree accepts no more inserts, so every point must be added above.
		sindex.build();//not necessary, just make sure construction has finished

		
		/**
		 *Sampling for KDE approach
		 *
		 */
		
		
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> selected_sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> adjusted_sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		

		switch(sampling){
		
		case ClusterBased:
		{
			System.out.println("Cluster based sampling");
			// Only the array is copied; the Point objects are shared with pointlist.
			edu.sc.geography.trajectoryAnalysis.Point[] pointlist2 =pointlist.clone(); //one more copy of the original point set
			
			sample_points= Sampler.SSNclusterSampling(pointlist2, thres,nearestk);//get new sampling points
			System.out.println("size1:"+sample_points.size()+"sample points:");
			for(int i=0;i<sample_points.size();i++)
			{
				System.out.print(sample_points.get(i).getX()+",");
				System.out.println(sample_points.get(i).getY());
			}
		
			
			// These literals equal point_density_bandwidth and point_density_threshold now, but do
			// not follow changes to them.
			selected_sample_points=Sampler.samplepointSelection(sindex,sample_points,0.01,1000000,pointlist);//return those with density higher than threshold
			System.out.println("++++++++++++++++++++++++++++++++++++++++");
			System.out.println("size2:"+selected_sample_points.size());
			adjusted_sample_points=selected_sample_points;
			break;
		}
		case DensityBased:
			System.out.println("Density based sampling....not finished yet");
			break;
		case RasterBased:
		{
			 System.out.println("Raster based sampling");
			 edu.sc.geography.trajectoryAnalysis.Point[] pointlist2 =pointlist.clone(); //one more copy of the original point set
			 sample_points=Sampler.rasterSampling(sindex,sample_num);
			 selected_sample_points=Sampler.samplepointSelection(sindex,sample_points,point_density_bandwidth,point_density_threshold,pointlist);
			 System.out.println("size:"+selected_sample_points.size());
			 adjusted_sample_points=Sampler.KmeansSampling(pointlist2, selected_sample_points);
			 System.out.println("++++++++++++++++++++++++++++++++++++++++");
			 System.out.println("size:"+adjusted_sample_points.size());
			 
			 
			 System.out.println("sample_points:+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				for(int i=0;i<adjusted_sample_points.size();i++)
				{
					System.out.print(adjusted_sample_points.get(i).getId()+",");
					System.out.print(adjusted_sample_points.get(i).getX()+",");
					System.out.println(adjusted_sample_points.get(i).getY());
				}
			break;
		}
		default:
			break;
		}
		
		/**
		 *Get kernel bandwidth for fulfilled sampling 
		 *
		 */
		double[] bandwidth=new double[adjusted_sample_points.size()];	
		switch(kernelbandwidth){

		case FixRadius:
			System.out.println("Fix radius");
			bandwidth= KernelBandwidthCaculator.fixRadius(sindex, adjusted_sample_points,bandwith);
			break;
		case FixNeighborNum:
			System.out.println("Fix Neighbor number");
			bandwidth=KernelBandwidthCaculator.fixNeighborNum(sindex,adjusted_sample_points,k,pointlist);
			break;
		case Mix:
			System.out.println("Mix radius");
			bandwidth=KernelBandwidthCaculator.mixRadius(sindex,adjusted_sample_points,k,pointlist,minimun,maximun);
			break;
		default:
			break;
		}
		
		/**
		 *Compute kernel density
		 *
		 */
		double[][] weight;
		weight=KernelModel.flowDensity(sindex, flowlist,pointlist,adjusted_sample_points, bandwidth);
		
		/**
		 *time analysis
		 *
		 */
		
		Date date_1=null; 
		Date date_5=null;
		Date date_9=null;
		Date date_13=null;
		Date date_17=null;
		Date date_21=null;
		
		
		 try {
			// Parsed with the same formatter as the flow times, so both sit on the same day and
			// compare directly.
			date_1=formatter.parse(("01:00:00"));
			date_5=formatter.parse(("05:00:00"));
			date_9=formatter.parse(("09:00:00"));
			date_13=formatter.parse(("13:00:00"));
			date_17=formatter.parse(("17:00:00"));
			date_21=formatter.parse(("21:00:00"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		 // The five windows span 01:00 to 21:00 in 4-hour steps; flows between 21:00 and 01:00
		 // count only toward the overall weight.
		 double[][] weight_1_5 = KernelModel.flowDensity_duration(sindex, flowlist,
					pointlist, adjusted_sample_points, bandwidth, date_1,date_5);
		 double[][] weight_5_9 = KernelModel.flowDensity_duration(sindex, flowlist,
					pointlist, adjusted_sample_points, bandwidth, date_5,date_9);
		 double[][] weight_9_13 = KernelModel.flowDensity_duration(sindex, flowlist,
					pointlist, adjusted_sample_points, bandwidth, date_9,date_13);
		 double[][] weight_13_17 = KernelModel.flowDensity_duration(sindex, flowlist,
					pointlist, adjusted_sample_points, bandwidth, date_13,date_17);
		 double[][] weight_17_21 = KernelModel.flowDensity_duration(sindex, flowlist,
					pointlist, adjusted_sample_points, bandwidth, date_17,date_21);
		 
		double[][] net=KernelModel.netFlowDenstiy(weight);
		
		for(int i=0;i<net.length;i++)
		{
			for(int j=0;j<net[0].length;j++)
			{
				// Only cells with non-zero net density are printed, as i, j, overall weight, then
				// the five period weights in time order.
				if(net[i][j]!=0)
			{
					System.out.print(i+",");
					System.out.print(j+",");
				System.out.print(weight[i][j]+",");
				System.out.print(weight_1_5[i][j]+",");
				System.out.print(weight_5_9[i][j]+",");
				System.out.print(weight_9_13[i][j]+",");
				System.out.print(weight_13_17[i][j]+",");
				System.out.println(weight_17_21[i][j]);
				
			}
		}
			
		}
		
		
	}

}
