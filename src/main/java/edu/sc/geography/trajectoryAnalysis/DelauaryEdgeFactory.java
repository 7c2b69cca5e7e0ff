/*
 * Builds edges that link neighbouring points, in two ways. getDelauaryEdge runs a Voronoi
 * generator and maps the two sites each Voronoi edge bisects back to the input points.
 * getDelauaryEdge2 runs the JTS Delaunay builder and finds each edge endpoint's input point
 * through an STR-tree built on exact coordinates. main loads points from a CSV file and passes
 * them through DataCheck.duplicateCheck. It then builds Voronoi polygons and Delaunay edges as
 * Java2D paths and draws the edges and the points on a Swing map.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.index.strtree.STRtree;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.voronoi.GraphEdge;
import edu.sc.geography.voronoi.Site;
import edu.sc.geography.voronoi.VoronoiDiagramGenerator;
import edu.sc.geography.voronoi.VoronorPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JFrame;

public class DelauaryEdgeFactory {
	/**
	 * Returns one PointEdge per Voronoi edge; the two endpoints are the caller's own Point
	 * objects, recovered from the sites the edge bisects.
	 */
	public PointEdge[] getDelauaryEdge(ArrayList<Point> checkedpoints){
		PointEdge[] edges = null;
		
		Site[] sites = new Site[checkedpoints.size()];
		// Keyed by the Site objects handed to the generator; a bisected site with no entry here
		// would give a null endpoint, because HashMap.get returns null for missing keys.
		HashMap<Site,Point> hm = new HashMap<>(checkedpoints.size()*2);
		for (int i=0; i < checkedpoints.size(); i++){
			double x = checkedpoints.get(i).getX();
			double y = checkedpoints.get(i).getY();
			int id = checkedpoints.get(i).getId();
			// The site keeps its array position i and the point's id.
			sites[i]=new Site(x , y, i, id);
			hm.put(sites[i], checkedpoints.get(i));
		}
		 //compute the Voronoi diagram 
		 VoronoiDiagramGenerator vdg = new VoronoiDiagramGenerator();
		 // The generator is given the sites first, then orders their Voronoi vertices, then the
		 // flags are cleared; edges are read only after these steps.
		 vdg.setPoints(sites);
		 vdg.orderVP(sites);
		 int count=sites.length;
		 for(int i=0; i<count; i++) { 
			 sites[i].generate_VP=false;
		 }
		 
		 // Sorts the array in place, which requires Site to be Comparable; lookups in hm go by
		 // object, not by array position.
		 java.util.Arrays.sort(sites);
		
		
		 GraphEdge[] delauaryedges = vdg.getAllVoronoiEdges();
		
		 edges = new PointEdge[delauaryedges.length];
		for (int i=0;i< delauaryedges.length;i++){		
			Site A=delauaryedges[i].bisectPointA;
			Point C = hm.get(A);
			Site B=delauaryedges[i].bisectPointB;
			Point D = hm.get(B);
			edges[i]= new PointEdge(C,D);
		}
		
		return edges;
		
	}
	
	/**
	 * The JTS route: each triangulation edge endpoint is matched back to an input point by an
	 * exact-coordinate query. If two inputs share a coordinate, the first query hit is used. A
	 * coordinate with no hit makes get(0) throw IndexOutOfBoundsException.
	 */
	public PointEdge[] getDelauaryEdge2(ArrayList<Point> checkedpoints) {
		PointEdge[] edges=null;
		DelaunayTriangulationBuilder dtb=new DelaunayTriangulationBuilder();
		com.vividsolutions.jts.geom.Point[] sites= new com.vividsolutions.jts.geom.Point[checkedpoints.size()];
		
		System.out.println("build index");
		STRtree sindex=new STRtree();
		double x=0;
		double y=0;
		for (int i=0; i < checkedpoints.size(); i++){
			x=checkedpoints.get(i).getX();
			y=checkedpoints.get(i).getY();
			Envelope itemEnv=new Envelope(x,x,y,y);
			// Each item is a zero-size envelope at the point and stores the list index i, not the
			// point id.
			sindex.insert(itemEnv, i);
		}
		// The tree is built once, before any query; an STRtree takes no inserts after it is built.
		sindex.build();
		
		
		GeometryFactory factory = new GeometryFactory();
		
		for (int i=0; i < checkedpoints.size(); i++){
			x=checkedpoints.get(i).getX();
			y=checkedpoints.get(i).getY();
			int pid=checkedpoints.get(i).getId();
			Coordinate coordinate = new Coordinate(x, y);
			Coordinate[] coordinates = new Coordinate[1];
			coordinates[0] = coordinate;
			CoordinateArraySequence cs = new CoordinateArraySequence(coordinates);
			// sites[i] matches checkedpoints.get(i), so both arrays share one order.
			sites[i]= new com.vividsolutions.jts.geom.Point(cs, factory);
		}
		
		MultiPoint mp=new MultiPoint(sites, factory);
		dtb.setSites(mp);
		// The builder returns every triangulation edge as a two-point LineString inside a
		// MultiLineString, which is what the cast expects.
		MultiLineString ms=(MultiLineString)dtb.getEdges(factory);
		edges= new PointEdge[ms.getNumGeometries()];
		
		for (int i=0;i<ms.getNumGeometries();i++){
			LineString g=(LineString) ms.getGeometryN(i);
			com.vividsolutions.jts.geom.Point sp=g.getStartPoint();
			com.vividsolutions.jts.geom.Point ep=g.getEndPoint();
			// A degenerate envelope at the start point hits only points at exactly that spot. For
			// example, an endpoint at (3.0, 4.0) finds the item whose envelope is (3,3,4,4).
			int index1=(Integer) sindex.query(new Envelope(sp.getX(),sp.getX(),sp.getY(),sp.getY())).get(0);
			int index2=(Integer) sindex.query(new Envelope(ep.getX(),ep.getX(),ep.getY(),ep.getY())).get(0);
			if ((int)checkedpoints.get(index1).getId()==17650 && (int)checkedpoints.get(index2).getId()==17577){
				System.out.println("");
			}
			edges[i]= new PointEdge(checkedpoints.get(index1), checkedpoints.get(index2));
		}
		return edges;
	}
	
	/**
	 * CSV columns used: 1 and 2 for x and y, 3 for weight, 5 for id; the first argument to the
	 * reader is true.
	 */
	public static void main(String[] args) {
		String strPtsFilePath = "C:\\_Work\\ip\\ip_points.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows=csvReader.rowCount;;
        Point[] pointlist= new Point[rows];
        for (int i = 0; i < csvReader.rowCount; i++) {
            double oX = Double.valueOf(csvReader.values[i][1]);
            double oY = Double.valueOf(csvReader.values[i][2]);
            int weight=Integer.valueOf(csvReader.values[i][3]);
            int id=Integer.valueOf(csvReader.values[i][5]);
            pointlist[i]=new Point(id,weight,oX,oY);

        }
        csvReader=null;
        
        if (pointlist==null){
        	System.out.println("data load failed");
         }
        System.out.println("check duplicate points");
        int num=pointlist.length;
		ArrayList<Point> checkedpoints=DataCheck.duplicateCheck(pointlist);
		System.out.println(checkedpoints.size());
        Site[] points = new Site[checkedpoints.size()];
		for (int i=0; i < checkedpoints.size(); i++){
			double x = checkedpoints.get(i).getX();
			double y = checkedpoints.get(i).getY();
			int id = checkedpoints.get(i).getId();
			// The site index i is the point's position in checkedpoints.
			points[i]=new Site(x , y, i, id);
		}
		
		 //compute the Voronoi diagram 
		 VoronoiDiagramGenerator vdg = new VoronoiDiagramGenerator();
		 vdg.setPoints(points);
		 vdg.orderVP(points);
		 for(int i=0; i<checkedpoints.size(); i++) { 
			 points[i].generate_VP=false;}
		
		 java.util.Arrays.sort(points);
		
		 //create the polygon;
		 GeneralPath[] thiepoly= new GeneralPath[checkedpoints.size()];
		 for(int i=0; i<checkedpoints.size(); i++){
			 thiepoly[i]=new GeneralPath();
			 // Each site's ordered Voronoi vertices trace its polygon: moveTo the first vertex,
			 // lineTo the rest, then closePath. An empty list makes vps[0] throw.
			 Object[] vps=points[i].orderedVPAL.toArray();
			 thiepoly[i].moveTo(((VoronorPoint)vps[0]).getX(),((VoronorPoint)vps[0]).getY());    
		     for (int j = 1; j < vps.length; j++) {
		    	 thiepoly[i].lineTo(((VoronorPoint)vps[j]).getX(), ((VoronorPoint)vps[j]).getY());
		       }
		     thiepoly[i].closePath();
		 }
		
		 
		
		 // Each Voronoi edge is drawn as the straight segment between the two sites it bisects.
		 // Truncated integer coordinates of both ends are printed.
		 GraphEdge[] edges = vdg.getAllVoronoiEdges();
		 GeneralPath[] DelaunayEdges = new GeneralPath[edges.length];
		 for (int i=0;i< edges.length;i++){		
			Site A=edges[i].bisectPointA;
			Site B=edges[i].bisectPointB;
			  System.out.print((int)A.getX()+",");
			  System.out.println((int)A.getY());
			  System.out.print((int)B.getX()+",");
			  System.out.println((int)B.getY());
			DelaunayEdges[i] =new GeneralPath();
			DelaunayEdges[i].moveTo(A.getX(),A.getY());  
			DelaunayEdges[i].lineTo(B.getX(), B.getY());		
		}
		 
		// Each point is a path with only a moveTo.
		GeneralPath[] OriginalPoints = new GeneralPath[points.length];		
		for (int k = 0; k < points.length;k++) {
			OriginalPoints[k]=new GeneralPath();
			OriginalPoints[k].moveTo(points[k].getX(),points[k].getY());  
		}
		  // create a default container frame.
		JFrame frame = new JFrame("Map");

		// create the MapPane and put it in the frame
		Map map = new Map();
		frame.getContentPane().add(map);
		// show the frame
		frame.setSize(new Dimension(800, 800));
		frame.setVisible(true);

		// this adds the Delaunay edges
		Layer layer = map.addDataLayer(DelaunayEdges,3);
		layer.setDrawColor(Color.green);
		layer.setFillColor(Color.green);
		layer.setDefaultLineWidth(5f);
		// this adds the points
		layer = map.addDataLayer(OriginalPoints,1);
		layer.setDrawColor(Color.red);
		layer.setFillColor(Color.red);
		layer.setDefaultLineWidth(5f);
		
		
	}
}
