package edu.sc.geography.trajectoryAnalysis.flowDensity;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.Voronoi_kNearestNeighbor;

import java.awt.Shape;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class DBSCAN_parameters {
	
	
public static void main(String[] args) {
	


	int k=50;
	// minpt is the smallest neighbor count a flow needs to start a cluster.
	int minpt=5;
    
    ShapeFile shp=null;
    String boundaryshape="C:\\temp\\taxi\\shenzhen_downtown.shp";
    try{
        //读取已有shape文件
    	shp = new ShapeFile(boundaryshape);
    }catch(Exception e1){
        JOptionPane.showMessageDialog(null,
                "Cannot open the shape file: " + boundaryshape);
        e1.printStackTrace();
        // The boundary polygons are needed for the outside-point check, so the run stops here.
        System.exit(1);
    }
    Shape[] shapes=MapUtil.createPolygons(boundaryshape);
    
    String strPtsFilePath="C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv";
	File ptsFile = new File(strPtsFilePath); //input pts file
	ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true); 
	int rows=csvReader.rowCount;
	PointFlow[] flowlist2=new PointFlow[rows];
	edu.sc.geography.trajectoryAnalysis.Point[] pointlist=new edu.sc.geography.trajectoryAnalysis.Point[rows*2];
	/***
    * 数据过滤
    ***/
	
	//首先过滤时间 5：00 ~ 9：00
	DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
	Date date1 = null;
	Date date2 = null;
	try {  
		// Only the time of day is parsed. The window is exclusive at both ends, so 5:00:00 and
		// 9:00:00 are dropped.
		date1 = formatter.parse("5:00:00");  
		date2 = formatter.parse("9:00:00");  
	} catch (Exception e) {  
	        e.printStackTrace();
	}
    //csvReader.values[i][j] 从零0开始 
	//数据判断 过滤流程
	int index=0;
	for (int i = 0; i < csvReader.rowCount; i++) {
		// dropoff x  y
		
		double dX=Double.valueOf(csvReader.values[i][0]);//第1列
        double dY=Double.valueOf(csvReader.values[i][1]);//第2列
        // 起始位置 x y
        double oX=Double.valueOf(csvReader.values[i][2]);//第3列
        double oY=Double.valueOf(csvReader.values[i][3]);//第4列
		String str_date=String.valueOf(csvReader.values[i][4]);
		Date date = null;
		try {	
            date = formatter.parse(str_date);  
       } catch (ParseException e) {	
            System.out.println("Exception :"+e);  
       } 
		// Origin id 2*i and destination id 2*i+1 follow the CSV row; the parity test below relies
		// on this.
		pointlist[2*i]=new edu.sc.geography.trajectoryAnalysis.Point(2*i,oX,oY);
		pointlist[2*i+1]=new edu.sc.geography.trajectoryAnalysis.Point(2*i+1,dX,dY);
		
		if(date!=null && date.before(date2) && date.after(date1))
		{
			// The flow id is the CSV row, so sid/2 maps a point id back to its flow.
			flowlist2[index++]=new PointFlow(i,pointlist[2*i],pointlist[2*i+1],1,date);
			
		}
    }


	//获取真正的数据个数么么哒
	PointFlow[] flowlist=new PointFlow[index];
	for (int i=0;i<index;i++)
	{
		flowlist[i]=flowlist2[i];
	}
	csvReader=null;
	//非空判断
	if(pointlist==null||flowlist==null) 
	{System.out.println("data load failed");}
	
	
	/**
     * 去除边界外的点
     **/
	System.out.println("check outside points");
	// The endpoints are copied in interleaved order, origin then destination.
	PointFlow[] checkedflow=DataCheck.CrossBorderCheck2(flowlist,shapes);
	edu.sc.geography.trajectoryAnalysis.Point[] point_boundary=new edu.sc.geography.trajectoryAnalysis.Point[checkedflow.length*2];
	for(int i=0;i<checkedflow.length;i++)
	{
		point_boundary[2*i]=checkedflow[i].getStartpoint();
		point_boundary[2*i+1]=checkedflow[i].getEndpoint();
	}
	
	System.out.println(checkedflow.length);
	/**
     * 重复点删除
     **/
  //重复点去除
	
	System.out.println("check duplicate points");
	int num=pointlist.length;
	ArrayList<edu.sc.geography.trajectoryAnalysis.Point> checkedpoints=DataCheck.duplicateCheck(point_boundary);
	
	System.out.println(checkedpoints.size());
	
	/**
     * 建立索引Voronoi tesselation
     **/
    //建立Voronoi tesselation
	System.out.println("build index");
	java.util.Map<edu.sc.geography.trajectoryAnalysis.Point,ArrayList<edu.sc.geography.trajectoryAnalysis.Point>> multimap=Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints);
	
	
	// Keying by row id lets a neighbor id resolve directly to its flow.
	HashMap<Integer,PointFlow> flow_store=new HashMap<Integer,PointFlow>(checkedflow.length);//flow id : flow 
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
		edu.sc.geography.trajectoryAnalysis.Point startpoint=checkedflow[i].getStartpoint();
		int startid=startpoint.getId();//(2*i)
		edu.sc.geography.trajectoryAnalysis.Point endpoint=checkedflow[i].getEndpoint();
		int endid=endpoint.getId();//(2*i+1)
		ArrayList<Integer> start_nearestk=point_neighbor.get(startid);
		ArrayList<Integer> end_nearestk=point_neighbor.get(endid);
		
		//以移动的方向为准，确定邻居，且偶数为起点，奇数为终点！！！， 只考虑起点和终点
		for(int j=0;j<start_nearestk.size();j++)
		{
			
			int sid=start_nearestk.get(j);
			// An even sid is an origin and sid+1 is the destination of the same flow. Both ends
			// must be near this flow's ends; for example, 14 with 15 gives flow 7.
			if(sid%2==0&&end_nearestk.contains(sid+1))//偶数 代表起点，只要终点在其中即可
			{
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
	//1.把近邻个数统计情况展示出来
	

	Iterator<Integer> it=flow_neighbor.keySet().iterator();
	// Bin 19 holds sizes of 19 and above. Every flow is its own neighbor, so each is counted;
	// these counts are used to pick minpt.
	int[] neighbor_static=new int[20];
	Arrays.fill(neighbor_static,0);
	
	//neighbor_static 统计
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
		System.out.println(neighbor_static[i]);
	}
	
}
}
