package edu.sc.geography.trajectoryAnalysis.flowDensity;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.Voronoi_kNearestNeighbor;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DBSCAN_flow {
	
	
public static void main(String[] args) {
	


	int k=200;//k fixed 
	int minpt=5;
    
    //boundary
    ShapeFile shp=null;
    // The boundary file is needed for the outside-point check, so a failure to open it ends the
    // run.
    String boundaryshape="C:\\temp\\taxi\\shenzhen_downtown.shp";
    try{
        //read shp
    	shp = new ShapeFile(boundaryshape);
    }catch(Exception e1){
        JOptionPane.showMessageDialog(null,
                "Cannot open the shape file: " + boundaryshape);
        System.exit(1);
    }
    //get shape -> polygon
    Shape[] shapes=MapUtil.createPolygons(boundaryshape);
    
    // Columns 0-1 hold the drop-off x and y, 2-3 the pick-up x and y, and 4 the time of day.
    String strPtsFilePath="C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv";
	File ptsFile = new File(strPtsFilePath); //input pts file
	ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true); 

	int rows=csvReader.rowCount;
	PointFlow[] flowlist2=new PointFlow[rows];
	edu.sc.geography.trajectoryAnalysis.Point[] pointlist=new edu.sc.geography.trajectoryAnalysis.Point[rows*2];
	/***
    * data filter
    ***/
	
	//filter 17:00 ~ 21:00 first
	DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
	Date date1 = null;
	Date date2 = null;
	try {  
		date1 = formatter.parse("17:00:00");  
		date2 = formatter.parse("21:00:00");  
	} catch (Exception e) {  
	        e.printStackTrace();
	}
	//data filter process
	int index=0;
	for (int i = 0; i < csvReader.rowCount; i++) {
		// dropoff x  y
		
		double dX=Double.valueOf(csvReader.values[i][0]);//0
        double dY=Double.valueOf(csvReader.values[i][1]);//1

        double oX=Double.valueOf(csvReader.values[i][2]);//2
        double oY=Double.valueOf(csvReader.values[i][3]);//3
		String str_date=String.valueOf(csvReader.values[i][4]);
		Date date = null;
		try {	
            date = formatter.parse(str_date);  
       } catch (ParseException e) {	
            System.out.println("Exception :"+e);  
       } 
		// Point ids follow the CSV row: origin 2*i, destination 2*i+1. The neighbor test below
		// depends on this parity, e.g. row 7 gives points 14 and 15.
		pointlist[2*i]=new edu.sc.geography.trajectoryAnalysis.Point(2*i,oX,oY);//origin point
		pointlist[2*i+1]=new edu.sc.geography.trajectoryAnalysis.Point(2*i+1,dX,dY);//destination point
		
		// Both bounds are strict, so a trip at exactly 17:00:00 or 21:00:00 is dropped.
		if(date != null && date.before(date2) && date.after(date1))
		{
			// The flow id is the CSV row i, not its position in flowlist2, so ids can have gaps.
			// sid/2 later maps a point id back to this row id.
			flowlist2[index++]=new PointFlow(i,pointlist[2*i],pointlist[2*i+1],1,date);//2i origin 2i+1 destination
		}
    }


	//get the actual data number
	PointFlow[] flowlist=new PointFlow[index];
	// Only the first index slots are filled; the rest of flowlist2 stays null and is cut off here.
	for (int i=0;i<index;i++)
	{
		flowlist[i]=flowlist2[i];
	}
	csvReader=null;
	if(pointlist==null||flowlist==null) 
	{System.out.println("data load failed");}//error checking
	
	
	/**
     * check outside points
     **/
	System.out.println("check outside points");
	PointFlow[] checkedflow=DataCheck.CrossBorderCheck2(flowlist,shapes);

	// This keeps the interleaved order: flow i's origin at 2*i and its destination at 2*i+1.
	edu.sc.geography.trajectoryAnalysis.Point[] point_boundary=new edu.sc.geography.trajectoryAnalysis.Point[checkedflow.length*2];
	for(int i=0;i<checkedflow.length;i++)
	{
		point_boundary[2*i]=checkedflow[i].getStartpoint();
		point_boundary[2*i+1]=checkedflow[i].getEndpoint();//get all points
	}
	
	System.out.println(checkedflow.length);
	
	/**
     * check duplicate points
     **/
   //duplicate check
	
	System.out.println("check duplicate points");
	int num=pointlist.length;
	ArrayList<edu.sc.geography.trajectoryAnalysis.Point> checkedpoints=DataCheck.duplicateCheck(point_boundary);//points after de-duplication
	
	System.out.println(checkedpoints.size());
	
	/**
     * build index voronoi
     **/
    //build index voronoi
	System.out.println("build index");

	java.util.Map<edu.sc.geography.trajectoryAnalysis.Point,ArrayList<edu.sc.geography.trajectoryAnalysis.Point>> multimap=Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints);

	

	// Flows are keyed by row id so a neighbor id (sid/2) resolves straight to its flow.
	HashMap<Integer,PointFlow> flow_store=new HashMap<Integer,PointFlow>(checkedflow.length);//index all flow
	for(int i=0;i<checkedflow.length;i++)
	{
		flow_store.put(checkedflow[i].getId(),checkedflow[i]);
	}
	HashMap<Integer,ArrayList<Integer>> flow_neighbor=//to store flow
			new HashMap<Integer,ArrayList<Integer>>(checkedflow.length);
	HashMap<Integer,ArrayList<Integer>> point_neighbor=//to store point
			new HashMap<Integer,ArrayList<Integer>>(checkedpoints.size());
	
	
	// the ids of the points (and the duplicates they represent) nearest each point, up to weight k;
	// a point that alone weighs k or more gets itself and its duplicates
	int[] flags=new int[pointlist.length];
	Arrays.fill(flags,-1);
	for(int i=0;i<checkedpoints.size();i++)
	{
		ArrayList<Integer> nearestk=Voronoi_kNearestNeighbor.SearchNearestNeighborID(i,checkedpoints,k,0,Double.MAX_VALUE,multimap,flags);
		point_neighbor.put(checkedpoints.get(i).getId(),nearestk);
		if(checkedpoints.get(i).getRepresentedPoints()!=null)
			for(edu.sc.geography.trajectoryAnalysis.Point p:checkedpoints.get(i).getRepresentedPoints()) {point_neighbor.put(p.getId(),nearestk); if(!nearestk.contains(p.getId())) nearestk.add(p.getId());}
	}
	
	//index voronoi part end 
	//determine flow's neighbor
	//1.origin points' 1st nearest and destination points' 1st nearest
	//2.flows which belong to these points
	//3.calculate directed neighbors of one flow
	for(int i=0;i<checkedflow.length;i++)
	{
		int flowid=checkedflow[i].getId();
		edu.sc.geography.trajectoryAnalysis.Point startpoint=checkedflow[i].getStartpoint();//origin point
		int startid=startpoint.getId();//origin (2*i)
		edu.sc.geography.trajectoryAnalysis.Point endpoint=checkedflow[i].getEndpoint();//destination point
		int endid=endpoint.getId();//get destination (2*i+1)
		ArrayList<Integer> start_nearestk=point_neighbor.get(startid);
		ArrayList<Integer> end_nearestk=point_neighbor.get(endid);

		for(int j=0;j<start_nearestk.size();j++)
		{
			int sid=start_nearestk.get(j);//get origin point neighbor
			
			//normal situation interleaving
			if(sid%2==0&&end_nearestk.contains(sid+1))//its destination is also a destination neighbor
			{
				//add to flow_neighbor and neighbor_store
				ArrayList<Integer> nearflow=flow_neighbor.get(flowid);
				if(nearflow==null)
				{
					ArrayList<Integer> flow_near=new ArrayList<Integer>();
	
					flow_near.add(sid/2);
					flow_neighbor.put(flowid, flow_near);
				}
				else
				{
					nearflow.add(sid/2);
				}
			}
		}
	}
	//neighbor graph done
	//1.neighborhood size static	

	Iterator<Integer> it=flow_neighbor.keySet().iterator();
	// There are 20 bins; bin 19 collects every size of 19 or more. Every flow is its own
	// neighbor, so each is counted and bin 0 stays empty.
	int[] neighbor_static=new int[20];
	Arrays.fill(neighbor_static,0);
	
	//neighbor_static statistic
	while(it.hasNext())
	{
		int key=it.next();
		ArrayList<Integer> nearflow=flow_neighbor.get(key);
		if(nearflow.size()>=19)
		{
			neighbor_static[19]+=1;
		}
		else
		{
			neighbor_static[nearflow.size()]+=1;
		}
	}
	
	for(int i=0;i<neighbor_static.length;i++)
	{
		System.out.println(i+": "+neighbor_static[i]);
	}

	/**
     * DBSCAN cluster
     **/
	int clusterid=0;
	int clid=0;
	
	for(int i=0;i<checkedflow.length;i++)
	{
		int flowid=checkedflow[i].getId();
		
		clusterid=checkedflow[i].getClusterid();
		// -1 marks a flow that is unvisited or noise; cluster ids start at 0.
		if(clusterid==-1)
		{//not visited

			ArrayList<Integer> nearsflow=flow_neighbor.get(flowid);
			// minpt is the smallest neighbor count that starts a cluster.
			if(nearsflow.size()>=minpt)//not noise, but not necessary a core
			{
				if(clid==7)
				{
					System.out.print("");
				}
				ArrayList<Integer> seed=new ArrayList<Integer>();
				checkedflow[i].setClusterid(clid);//core point set this point clusterid
				//add neighbors to seed list
				seed.addAll(nearsflow);//add neighbors
			
				
			
				// The core's direct neighbors are labeled before expansion, so the -1 test below
				// never queues them a second time. Earlier noise is relabeled as a border flow.
				for(int j=0;j<seed.size();j++)//neighbor list
				{
					PointFlow pf=flow_store.get(seed.get(j));//neighbor point
					if(pf.getClusterid()==-1)//not cored, -1 noise, set the same clusterid as core
					{
					pf.setClusterid(clid);//core point 
					}
					
				}
				//neighbor added to seed list
				seed.remove(new Integer(flowid));//remove the core point
				
				while(seed.size()>0)
				{
					Integer cuurrentP=seed.get(0);//Integer, so remove() below removes by value
					
					ArrayList<Integer> results=flow_neighbor.get(cuurrentP);//currentpoint result
											
					// Only neighbors that reach minpt themselves pull in further flows; the others
					// stay as border members.
					if(results.size()>=minpt)
					{
						for(int m=0;m<results.size();m++)
						{
							Integer resultP=results.get(m);
							if(flow_store.get(resultP).getClusterid()==-1)//not visited
							{
								if(!seed.contains(resultP))//not added to seed list
								{
									seed.add(resultP);
									
									flow_store.get(resultP).setClusterid(clid);
									
								}
								
							}
						}
						
					}
					seed.remove(cuurrentP);
				}
				// After the loop, clid equals the number of clusters found.
				clid=clid+1;

			}
			else
			{//noise point
				checkedflow[i].setClusterid(-1);
				
			}
		}
		else
		{
			continue;
		}
		
	}

	System.out.println("cluster number:"+clid);


		
	for(int i=0;i<checkedflow.length;i++){

		System.out.print(checkedflow[i].getId()+",");
		System.out.print(checkedflow[i].getStartpoint().getId()+",");
		System.out.print(checkedflow[i].getStartpoint().getX()+",");
		System.out.print(checkedflow[i].getStartpoint().getY()+",");
		
		
		System.out.print(checkedflow[i].getEndpoint().getId()+",");
		System.out.print(checkedflow[i].getEndpoint().getX()+",");
		System.out.print(checkedflow[i].getEndpoint().getY()+",");
		
		System.out.println(checkedflow[i].getClusterid());
		
		
		
	}
	// There is one row per cluster id plus a spare. Rows with a zero count are skipped below.
	double [][] flows= new double [clid+1][5];
	
	// aggregate and get density value
	//centers
	for(int i=0;i<flows.length;i++)
	{
		for(int j=0;j<5;j++)
		{
			flows[i][j]=0;
		}
	}
	for(int i=0;i<checkedflow.length;i++)//get density value
	{
		int clusid=checkedflow[i].getClusterid();
		if(clusid!=-1)
		{
		// These are sums of origin and destination coordinates, divided by the count later to give
		// mean ends. For example, origins at x=1.0 and x=3.0 give 2.0.
		flows[clusid][0]=flows[clusid][0]+checkedflow[i].getStartpoint().getX();//centeroid x
		flows[clusid][1]=flows[clusid][1]+checkedflow[i].getStartpoint().getY();//centeroid y
		flows[clusid][2]=flows[clusid][2]+checkedflow[i].getEndpoint().getX();//centeroid x
		flows[clusid][3]=flows[clusid][3]+checkedflow[i].getEndpoint().getY();
		flows[clusid][4]=flows[clusid][4]+1;//count
		}
	}
	ArrayList<edu.sc.geography.trajectoryAnalysis.Point> dpoints=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
	for(int i=0;i<flows.length;i++)
	{
		if(flows[i][4]!=0)
		{
			// Cluster centers reuse the parity rule: origin 2*i, destination 2*i+1, added in
			// pairs.
			edu.sc.geography.trajectoryAnalysis.Point p=new edu.sc.geography.trajectoryAnalysis.Point(2*i,flows[i][0]/flows[i][4],flows[i][1]/flows[i][4]);
			dpoints.add(p);
			p=new edu.sc.geography.trajectoryAnalysis.Point(2*i+1,flows[i][2]/flows[i][4],flows[i][3]/flows[i][4]);
			dpoints.add(p);
		}
	}
	
	//centers generated
	float [][] weight=new float[dpoints.size()][dpoints.size()];
	int n_ind=0;
	for(int i=0;i<flows.length;i++)
	{
		if(flows[i][4]!=0)
		{
			// This walks the clusters in the same order as dpoints, so the origin row n_ind links
			// to the destination column n_ind+1. For example, the second non-empty cluster sets
			// weight[2][3] to its flow count.
			weight[n_ind][n_ind+1]=(float) flows[i][4];//create a weight with density 
			n_ind=n_ind+2;
		}
	}

	//display the flow using a small circle to mark the centeroid of cluster

	GeneralPath[] areas=new GeneralPath[dpoints.size()];//circle area with the point as centeroid
	
		
	double x=0.0;
	double y=0.0;
	// 4/3*(sqrt(2)-1) places the control points so each cubic arc stays close to a quarter circle.
	final double kappa = 0.5522847498;//control point factor approximating a circle with cubic Bezier curves
	double R=0;
	for(int i=0;i<dpoints.size();i++)
	{
		x=0;
		y=0;
		x=dpoints.get(i).getX();
		y=dpoints.get(i).getY();
				
		// The radius is in the coordinate units of the data.
		R=0.00001;
		areas[i] = new GeneralPath();
		// The four arcs run from the bottom point through the right, top and left points and back.
		areas[i].moveTo(x,y-R);
		areas[i].curveTo(x+R*kappa, y-R, x+R, y-R*kappa, x+R, y);
		areas[i].curveTo(x+R, y+R*kappa, x+R*kappa, y+R, x, y+R);
		areas[i].curveTo(x-R*kappa, y+R, x-R, y+R*kappa, x-R, y);
		areas[i].curveTo(x-R, y-R*kappa, x-R*kappa, y-R, x, y-R);
		
		areas[i].closePath();
	}
	
	//show_threshold
	float show_threshold=1;
	
		
	//for rendering the big data, we use flow map, input parameters: areas,weight,areapop
	float[][] weightf=new float[dpoints.size()][dpoints.size()];
	for(int i=0;i<dpoints.size();i++)
	{
		for(int j=0;j<dpoints.size();j++)
		{
			// Every nonzero weight is a count of at least 1, so a threshold of 1 only drops the
			// zero entries.
			if(weight[i][j]>=show_threshold)
			 weightf[i][j]=weight[i][j];
			else
			 weightf[i][j]=0;
		}
	}
		
	// ******************
	// input:
	//     unitAreas: areas with float [size X 1]
	//     unitPopulation: population with float [size X 1]
	//     flowMatrix: float [size*size X 3], <origin,destination,flow>
	//     regionalizationArray<Integer>: <id, regionalization id> 
	int size = areas.length;     
	// Row i*size+j holds (i, j, weight). For example, with size 4, row 7 holds (1, 3,
	// weight[1][3]).
	float[][] flowMatrix = new float[size * size][3];  
	float[] unitAreas = new float[size]; // all areas = 1
	float[] unitPopulation = new float[size];
	
	// Each unit is its own region.
	int[][] regionalization = new int[size][2];
	
	      
	// construct map information
	for(int i = 0; i < size; i++) {		
		// Every unit gets area and population 1.
		unitAreas[i] = 1f;
		unitPopulation[i] = 1f;
		
		regionalization[i][0] = i;
		regionalization[i][1] = i;	
	}

	for (int i = 0; i < size; i++) {
		for (int j = 0; j < size; j++) {
			flowMatrix[i * size + j][0] = i;
			flowMatrix[i * size + j][1] = j;
			flowMatrix[i * size + j][2] = weightf[i][j];

		}
	} 

	// expectation
	ExpectationSI expectation = new ExpectationSI_RAW();
	expectation.setFlowData(weightf, unitPopulation);
	// measure of spatial interaction
	MeasureSI measure = new MeasureSI_RAW();
	measure.setData(expectation);
	FlowMap flowMap = new FlowMap(expectation, measure);
	
	String filename = null;
	
	// On failure the dialog is shown and the map is still built, without the boundary layer.
	try {
		filename = "C:\\temp\\taxi\\shenzhen_downtown.shp";
		ShapeFile shp2 = new ShapeFile(filename);
		Layer layer = flowMap.addDataLayer(MapUtil.createPolygons(filename),
				shp2.getFileHeader().getShapeType());
		layer.setFill(false);
	
	} catch (Exception e1) {
		JOptionPane.showMessageDialog(null,
				"Cannot open the shape file: " + filename);
		e1.printStackTrace();
	}
	
	
	// 3. show data: flow map using the filtered data
	flowMap.setAreaPop(false, false);
	flowMap.setData(areas,unitAreas, unitPopulation, 
			weightf, regionalization, expectation,measure);
	flowMap.setLineType(1);
	
	JFrame frame = new JFrame("Map");
	
	frame.getContentPane().add(flowMap);
	frame.setSize(new Dimension(800, 800));
	frame.setVisible(true);

}
}
