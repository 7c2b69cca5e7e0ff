/*
 * Finds where trip endpoints are dense and saves the outline of that area. It reads one trip per
 * CSV row, with destination x,y in columns 0–1 and origin x,y in columns 3–4. Each row yields two
 * points: origin with id 2i and destination with id 2i+1. All points go into an STR-tree. A point
 * is kept when a square window of half-side r around it holds more than threshold points. The
 * convex hull of the kept points is written as a polygon shapefile whose name carries r and
 * threshold.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.algorithm.ConvexHull;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileWriter;

public class Density_Measure {

	public static void main(String[] args) throws IOException {
		// r is the half-side of the square query window in coordinate units, so 0.001 gives a
		// window 0.002 wide.
		double r=0.001;
		int threshold=100;
		String strPtsFilePath ="C:\\Users\\researcher\\workspace\\projectlab\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
        PointFlow[] flowlist;
        Point[] pointlist;
	    int rows=csvReader.rowCount;
        flowlist= new PointFlow[rows];
        // Two points per row, so the array is twice the row count.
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
            // Even ids are origins and odd ids are destinations; ids equal array positions.
            pointlist[2*i]=new Point(2*i, oX, oY);
            pointlist[2*i+1]=new Point(2*i+1, dX, dY);
        }
        
        
        System.out.println("build index");
		STRtree sindex=new STRtree();
		double x=0;
		double y=0;
		for (int i=0; i < pointlist.length; i++){
			int id=pointlist[i].getId();
			x=pointlist[i].getX();
			y=pointlist[i].getY();
			Envelope itemEnv=new Envelope(x,x,y,y);
			sindex.insert(itemEnv, id);
		}
		
		// keep points with more than threshold neighbours within r
		int n=0;
		ArrayList<Point> points=new ArrayList<Point>();
		for (int i=0; i < pointlist.length; i++){
			x=pointlist[i].getX();
			y=pointlist[i].getY();
			
			// The first query builds the tree. The count includes the point itself and any point
			// exactly on the window edge, since the window is a square, not a circle.
			n=sindex.query(new Envelope(x-r,x+r, y-r,y+r)).size();
			
			// Strict comparison: with threshold 100, a point needs at least 101 hits counting
			// itself.
			if (n>threshold){
				points.add(pointlist[i]);
			}
		}
        
        GeometryFactory gf= new GeometryFactory();
        Geometry[] pos=new Geometry[points.size()];
        
        for (int i=0;i<points.size();i++){
        	Coordinate c = new Coordinate(points.get(i).getX(),points.get(i).getY());
			Coordinate[] c2=new Coordinate[1];
			c2[0]=c;
			PackedCoordinateSequence.Double cs = new PackedCoordinateSequence.Double(c2);
			com.vividsolutions.jts.geom.Point p = new com.vividsolutions.jts.geom.Point(cs, gf);		
			pos[i]=p;
        }
        // The base name ends with r and threshold, e.g. "outline_cut_0.001_100".
        String shapefilename="C:\\Users\\researcher\\workspace\\projectlab\\data\\SZ_Taxi\\flow_detect\\outline_cut_"+r+"_"+threshold;
        Geometry g=new GeometryCollection(pos, gf);
        ConvexHull c=new ConvexHull(g);
        // With fewer than three non-collinear kept points, JTS returns a point or line rather than
        // a polygon.
        Geometry outline=c.getConvexHull();
        Geometry[] gem=new Geometry[1];
        gem[0]=outline;
        File shp = new File(shapefilename+".shp");
        File shx = new File(shapefilename+".shx");
        FileOutputStream shpStream = new FileOutputStream(shp);
        FileOutputStream shxStream = new FileOutputStream(shx);
        FileChannel shpChan = shpStream.getChannel();
        FileChannel shxChan = shxStream.getChannel();
        ShapefileWriter writer = new ShapefileWriter(shpChan, shxChan);
        GeometryCollection geoms;
        geoms = new GeometryCollection(gem, gf);
        // Only the .shp and .shx files are written; no attribute table is produced here.
        writer.write(geoms, ShapeType.POLYGON);
        
	}

}
