/*
 * Filters taxi flows by a boundary check and saves the kept flows as CSV. main reads rows of
 * origin x, origin y, destination x, destination y and id. Each row becomes two date-less points
 * with ids 2i and 2i+1, wrapped in a PointFlow that carries the row's id. It loads the boundary
 * polygons through MapUtil.createPolygons, keeps the flows that DataCheck.CrossBorderCheck
 * returns, and writes their coordinates and ids under the same five column names.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;

import java.awt.Shape;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class NYC_data_preprocess {

	public static void main(String[] args) 
	{
		String strPtsFilePath="D:\\workspace\\research\\data\\NYC_Taxi\\2010_12pm_4am.csv";
		File ptsFile=new File(strPtsFilePath);
		
		/** read pointflowlist **/
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile,true);
		int rows = csvReader.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];
		// Two slots per row give each origin and destination a distinct, consecutive id.
		Point[] pointlist = new Point[rows*2];
		
		
		SimpleDateFormat formatter=new SimpleDateFormat("mm/dd/yy HH:mm");
		Date date1=null;
		Date date2=null;
		
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			double oX=Double.valueOf(csvReader.values[i][0]);
			double oY=Double.valueOf(csvReader.values[i][1]);
			double dX=Double.valueOf(csvReader.values[i][2]);
			double dY=Double.valueOf(csvReader.values[i][3]);
			int id = Integer.valueOf(csvReader.values[i][4]);
			
			pointlist[2*i]= new Point(2*i, oX, oY, date1);
			pointlist[2*i+1]= new Point(2*i+1, dX, dY, date2);
		
			// Every flow gets a weight of 1.
			flowlist[i] = new PointFlow(id, pointlist[2*i], pointlist[2*i+1], 1, null);
		}
		csvReader=null;
		
		if(pointlist==null||flowlist==null)
		{
			System.out.println("data load failed");
		}
	
		
		ShapeFile shp = null;
		 String boundaryshape="d:\\workspace\\research\\data\\NYC_Taxi\\nyc_boundary\\manhattan.shp";
			// A failed open only shows a dialog and prints the trace; createPolygons below reads
			// the same path on its own and runs regardless.
			try {
				shp = new ShapeFile(boundaryshape);
			} catch (Exception e1) 
			{
				JOptionPane.showMessageDialog(null,"Cannot open the shape file: "+boundaryshape);
				e1.printStackTrace();
			}
			
		 Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		System.out.println("check outside points");	
		ArrayList<PointFlow> checkedflow=DataCheck.CrossBorderCheck(flowlist, shapes);
	
		Point[] point_boundary=new Point[checkedflow.size()*2];
		for(int i=0;i<checkedflow.size();i++)
		{
			point_boundary[2*i]=checkedflow.get(i).getStartpoint();
			point_boundary[2*i+1]=checkedflow.get(i).getEndpoint();
		}
		
		System.out.println(checkedflow.size());
		// One row per kept flow: the four coordinates, then the flow id, in the order of the
		// header written below.
		double[][] flowset=new double[checkedflow.size()][5];
		long intial=1233378000000L;
		long intial2=1262322000000L;
		
		for(int i=0;i<checkedflow.size();i++)
		{
			flowset[i][0]=checkedflow.get(i).getStartpoint().getX();
			flowset[i][1]=checkedflow.get(i).getStartpoint().getY();
			flowset[i][2]=checkedflow.get(i).getEndpoint().getX();
			flowset[i][3]=checkedflow.get(i).getEndpoint().getY();
			flowset[i][4]=checkedflow.get(i).getId();
		}
		String filename="d:\\workspace\\research\\data\\NYC_Taxi\\flow_manhattan_2010_0_4.csv";
		String[] title;
		title =new String[]{"ox","oy","dx","dy","id"};
		ReadCSVFile.writeToCSV(title ,null , flowset ,  filename);
		System.out.println(filename+"flow file done");
		
	
	}

}
