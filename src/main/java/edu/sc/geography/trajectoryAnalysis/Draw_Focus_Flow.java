/*
 * Picks out taxi trips that start near a fixed focus point and saves them as line features. Rows
 * become flows with interleaved origin (id 2i) and destination (id 2i+1) points.
 * DataCheck.CrossBorderCheck filters the flows against the polygons of a boundary shapefile. The
 * start points of the remaining flows are indexed, and those inside a square window of half-width
 * bandwith around the focus are queried. Each hit becomes a two-point line from origin to
 * destination. The lines are written as an arc shapefile plus a dbf table.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileWriter;

public class Draw_Focus_Flow {

	public static void main(String[] args) {
		// Half-width of the square search window around the focus, in coordinate units.
		double bandwith=0.01;
		
		double focus_x1=113.8178;
		double focus_y1=22.6485;
		
		String strPtsFilePath ="C:\\Users\\researcher\\workspace\\projectlab\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
        PointFlow[] flowlist;
        Point[] pointlist;
	    int rows=csvReader.rowCount;
        flowlist= new PointFlow[rows];
        pointlist= new Point[rows*2];
        DateFormat formatter= new SimpleDateFormat("hh:mm:ss");
        for (int i = 0; i < csvReader.rowCount; i++) {
        	String str_date=String.valueOf(csvReader.values[i][2]);  
            Date date = null;
            try {
                date = (Date)formatter.parse(str_date);
            }catch (ParseException e){
                System.out.println("Exception :"+e);
            } 

            double dX = Double.valueOf(csvReader.values[i][0]);
            double dY = Double.valueOf(csvReader.values[i][1]);
            double oX = Double.valueOf(csvReader.values[i][3]);
            double oY = Double.valueOf(csvReader.values[i][4]);
            pointlist[2*i]=new Point(2*i, oX, oY);
            pointlist[2*i+1]=new Point(2*i+1, dX, dY);
            
            // Every flow has weight 1 and the parsed time; date stays null when parsing fails.
            flowlist[i]=new PointFlow(i,pointlist[2*i], pointlist[2*i+1], 1,date);
        }
        csvReader=null;
        
        if ( pointlist==null ||flowlist==null  ){
        	System.out.println("data load failed");
         }
        
		ShapeFile oshp=null;
		String boundaryshape="C:\\temp\\shenzhen_boundary.shp";
		try
		{
		      // If the file cannot be opened, a dialog is shown and the run continues; the
		      // polygons are read separately below from the same path.
		      oshp = new ShapeFile(boundaryshape);
		}
		  catch (Exception e1){JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape);
		  e1.printStackTrace();}
		Shape[] shapes= MapUtil.createPolygons(boundaryshape);
		System.out.println("check outside points");
		ArrayList<PointFlow> checkedflow = DataCheck.CrossBorderCheck(flowlist,shapes);
		// Interleaves each kept flow's start (even slot) and end (odd slot), so stepping by 2 from
		// 0 or 1 separates starts from ends.
		Point[] point_boundary=new Point[checkedflow.size()*2];
		for (int i=0;i<checkedflow.size();i++){
			point_boundary[2*i]=checkedflow.get(i).getStartpoint();
			point_boundary[2*i+1]=checkedflow.get(i).getEndpoint();
		}
		
		System.out.println(checkedflow.size());

		System.out.println("build index");
		STRtree start_sindex=new STRtree();
		STRtree sindex=new STRtree();
		double x=0;
		double y=0;
		for (int i=0; i < point_boundary.length; i++){
			int id=point_boundary[i].getId();
			x=point_boundary[i].getX();
			y=point_boundary[i].getY();
			Envelope itemEnv=new Envelope(x,x,y,y);
			sindex.insert(itemEnv, id);
		}
		sindex.build();
		
		// Indexes start points only, storing each point's original id.
		for (int i=0; i < point_boundary.length; i=i+2){
			int id=point_boundary[i].getId();
			x=point_boundary[i].getX();
			y=point_boundary[i].getY();
			Envelope itemEnv=new Envelope(x,x,y,y);
			start_sindex.insert(itemEnv, id);
		}
		start_sindex.build();
		
		STRtree end_sindex=new STRtree();
		for (int i=1; i < point_boundary.length; i=i+2){
			int id=point_boundary[i].getId();
			x=point_boundary[i].getX();
			y=point_boundary[i].getY();
			Envelope itemEnv=new Envelope(x,x,y,y);
			end_sindex.insert(itemEnv, id);
		}
		end_sindex.build();
		
		GeometryFactory geomFact=new GeometryFactory();
		// flows whose start point lies within the focus window
		List points=start_sindex.query(new Envelope(focus_x1-bandwith,focus_x1+bandwith,focus_y1-bandwith,focus_y1+bandwith));
		MultiLineString[] geomArray=new MultiLineString[points.size()];
		
		for (int i=0;i<points.size();i++){
			// Because ids were assigned as 2i and 2i+1 when pointlist was filled, startid+1 is the
			// same row's destination. For example, row 5 gives start id 10 and end id 11.
			int startid=Integer.valueOf(points.get(i).toString());
			double[] coor=new double[]{pointlist[startid].getX(),pointlist[startid].getY(),pointlist[startid+1].getX(),pointlist[startid+1].getY()};
			// Coordinates are packed as x1,y1,x2,y2 with dimension 2.
			PackedCoordinateSequence.Double coords= new PackedCoordinateSequence.Double(coor, 2);
			LineString[] lines=new LineString[1];
			lines[0]=new LineString(coords,geomFact);
			geomArray[i]=new MultiLineString(lines, geomFact);
		}
		
	    
        
        String tourmap="C:\\Users\\researcher\\workspace\\projectlab\\data\\SZ_Taxi\\flow_detect\\contour\\flow_start_airport"+bandwith;
        String[] fileNames=new String[2];
        fileNames[0]="clusterid";
        fileNames[1]="value";
        
        // One record per line, in geomArray order: a running index and the constant 1.
        Object[][] records= new Object[points.size()][2];
        for (int i=0;i<points.size();i++){
        	records[i][0]=i;
        	records[i][1]=1;
        }
        
        try {
      	  GeometryCollection geoms = null;
      	  geoms = new GeometryCollection(geomArray, geomFact);
      	  File shp = new File(tourmap+".shp");
      	  File shx = new File(tourmap+".shx");
      	  FileOutputStream shpStream = new FileOutputStream(shp);
      	  FileOutputStream shxStream = new FileOutputStream(shx);
      	  FileChannel shpChan = shpStream.getChannel();
      	  FileChannel shxChan = shxStream.getChannel();
      	  ShapefileWriter writer = new ShapefileWriter(shpChan, shxChan);
      	  // ARC is the shapefile line type; if the write fails, the method returns before the dbf
      	  // is written.
      	  writer.write(geoms, ShapeType.ARC);
        }catch (IOException e) {
				e.printStackTrace();
				return;
	   }
        
        // The dbf uses the same base name as the .shp/.shx pair so the attributes line up with the
        // geometries.
        ShapefileDataReader.writeDbfData(fileNames, records, tourmap);
        System.out.println("tourmap file done "+tourmap);
	}

}
