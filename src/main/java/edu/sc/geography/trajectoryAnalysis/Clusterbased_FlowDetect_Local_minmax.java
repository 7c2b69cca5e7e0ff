/*
 * Loads origin–destination flows from a CSV file, triangulates all their end points and prints,
 * for each triangulation edge, the ids of the two points it joins. Each row gives destination x,y
 * in columns 0–1, a HH:mm:ss time in column 2 and origin x,y in columns 3–4. The origin becomes
 * point 2i and the destination point 2i+1. An STRtree maps each edge vertex's coordinates back to
 * those point ids, so it must be filled before the first query.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;
import com.vividsolutions.jts.index.strtree.STRtree;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import edu.sc.geography.data.ReadCSVFile;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * build TIN with the origin and destination points of flows
 */

public class Clusterbased_FlowDetect_Local_minmax {

	public static void main(String[] args) {
			
		String strPtsFilePath="C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		
		int rows=csvReader.rowCount;
		
		//load data
		PointFlow[] flowlist=new PointFlow[rows];
		Point[] pointlist=new Point[rows*2];
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");  
		
		for(int i=0;i<csvReader.rowCount;i++){	
			
			String str_date=String.valueOf(csvReader.values[i][2]);
			Date date=null;
			try {
				// A time that fails to parse is reported, and the flow keeps a null date.
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :"+e);
			} 
			
			double dX=Double.valueOf(csvReader.values[i][0]);
			double dY=Double.valueOf(csvReader.values[i][1]);
			double oX=Double.valueOf(csvReader.values[i][3]);
			double oY=Double.valueOf(csvReader.values[i][4]);
			
			// Interleaving gives flow i the point ids 2i and 2i+1; for example, flow 3 uses points
			// 6 and 7.
			pointlist[2*i]=new Point(2*i,oX,oY);
			pointlist[2*i+1]=new Point(2*i+1,dX,dY);
			
			flowlist[i]=new PointFlow(i,pointlist[2*i],pointlist[2*i+1],1,date);
		}
		csvReader=null;
		if(pointlist==null || flowlist==null){
			System.out.println("data load failed");
		}
		
		//build index
		System.out.println("build index");
		STRtree sindex=new STRtree();
		double x=0; double y=0;
		
		for(int i=0;i<pointlist.length;i++){
			int id=pointlist[i].getId();
			x=pointlist[i].getX();
			y=pointlist[i].getY();
			Envelope itemEnv = new Envelope(x,x,y,y);
			// All inserts happen here, before any query, because a JTS STRtree is built on its
			// first query and rejects inserts after that.
			sindex.insert(itemEnv,  id);
		}
			
		//build Delaunay triangulation of the origin and destination points
		DelaunayTriangulationBuilder dt=new DelaunayTriangulationBuilder();
		Geometry[] sites=new Geometry[pointlist.length];
		
		GeometryFactory gf=new GeometryFactory();
		
		for(int i=0;i<pointlist.length;i++){
			Coordinate[] coordinates=new Coordinate[1];
			coordinates[0]=new Coordinate(pointlist[i].getX(),pointlist[i].getY());
			CoordinateSequence cs=new PackedCoordinateSequence.Double(coordinates, 2);
			// Each site is a single-coordinate 2D JTS point, so the triangulation vertices carry
			// the exact input coordinates that the index lookup matches on.
			com.vividsolutions.jts.geom.Point p= new com.vividsolutions.jts.geom.Point(cs,gf);
			sites[i]=p;
		}
		
		GeometryCollection gc=new GeometryCollection(sites,gf);
		dt.setSites(gc);
		
		MultiLineString ms=(MultiLineString) dt.getEdges(gf);
		List list1,list2 = null;
		
		//print the point ids at both ends of each edge
		for(int i=0;i<ms.getNumGeometries();i++){
			LineString g= (LineString)ms.getGeometryN(i);
			
			g.getStartPoint().getX();
			
			// A zero-size envelope at the vertex returns the ids of points at exactly that
			// location. When several points coincide, only the first id returned is printed. The
			// output is one "startId,endId" line per edge.
			list1=sindex.query(new Envelope(g.getStartPoint().getX(),g.getStartPoint().getX(),g.getStartPoint().getY(),g.getStartPoint().getY()));
			System.out.print(list1.get(0)+",");
			list2=sindex.query(new Envelope(g.getEndPoint().getX(),g.getEndPoint().getX(),g.getEndPoint().getY(),g.getEndPoint().getY()));
			System.out.println(list2.get(0));

		}
	}
		 
	
	

}
