/*
 * Derives neighbor pairs among points from a Voronoi diagram: each Voronoi edge separates two
 * sites, and those two sites are Delaunay neighbors. Both methods wrap each point in a Site, keep
 * a Site-to-Point map and run VoronoiDiagramGenerator. They then translate each edge's two
 * bisected sites back to points and return either PointEdge objects or pairs of point ids. main
 * reads points from a CSV file, removes duplicates and prints how many contiguity pairs result.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointEdge;
import edu.sc.geography.voronoi.GraphEdge;
import edu.sc.geography.voronoi.Site;
import edu.sc.geography.voronoi.VoronoiDiagramGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DelauaryEdgeFactory {
	public PointEdge[] getDelauaryEdge(ArrayList<Point> checkedpoints){
		PointEdge[] edges=null;		
		Site [] sites = new Site[checkedpoints.size()];
		// The map is keyed by the same Site objects handed to the generator, so an edge's
		// bisectPointA and bisectPointB can be resolved back to the original Point; capacity is
		// doubled to stay under the default load factor.
		HashMap<Site,Point> hm = new HashMap<Site,Point>(checkedpoints.size()*2);
		for(int i = 0; i < checkedpoints.size(); i++){
    		double x = checkedpoints.get(i).getX();
        	double y = checkedpoints.get(i).getY();
        	int id = checkedpoints.get(i).getId();
        	// The Site keeps both the list index i and the point's own id.
        	sites[i]=new Site(x,y,i,id);
        	hm.put(sites[i], checkedpoints.get(i));
        }		      
        VoronoiDiagramGenerator vdg=new VoronoiDiagramGenerator();
    	vdg.setPoints(sites);
    	int count=sites.length;
        for(int i=0;i<count;i++){
            sites[i].generate_VP=false;
        }
		 Arrays.sort(sites);	
		 GraphEdge[] delauaryedges=vdg.getAllVoronoiEdges();
		 edges=new PointEdge[delauaryedges.length];
		 // One PointEdge is made per Voronoi edge, in the generator's order; its two ends are the
		 // points whose sites that edge bisects.
		 for(int i=0 ;i< delauaryedges.length ; i++){
			 Site A = delauaryedges[i].bisectPointA;
			 Point C = hm.get(A);
			 Site B = delauaryedges[i].bisectPointB;
			 Point D = hm.get(B);
			 edges[i]=new PointEdge(C,D);
		 }		 
		 return edges;				
	}
	public static int[][] getContiguityByDelaunary(ArrayList<Point> checkedpoints){
		 int[][] contiguity_pair=null;		
		 Site [] sites = new Site[checkedpoints.size()];
		 HashMap<Site,Point> hm = new HashMap<Site,Point>(checkedpoints.size()*2);
		 for(int i = 0; i < checkedpoints.size(); i++){
	    		double x = checkedpoints.get(i).getX();
	        	double y = checkedpoints.get(i).getY();
	        	int id = checkedpoints.get(i).getId();
	        	sites[i]=new Site(x,y,i,id);
	        	hm.put(sites[i], checkedpoints.get(i));
	     }		      
		 VoronoiDiagramGenerator vdg=new VoronoiDiagramGenerator();
	     vdg.setPoints(sites);
	     int count=sites.length;
	     for(int i=0;i<count;i++){
	        sites[i].generate_VP=false;
	     }
		 Arrays.sort(sites);	
		 GraphEdge[] delauaryedges=vdg.getAllVoronoiEdges();
		 contiguity_pair=new int[delauaryedges.length][2];
		 for(int i=0 ;i< delauaryedges.length ; i++){
			 Site A = delauaryedges[i].bisectPointA;
			 Point C = hm.get(A);
			 Site B = delauaryedges[i].bisectPointB;
			 Point D = hm.get(B);
			 // Rows hold point ids from getId, not list indexes.
			 contiguity_pair[i][0] = C.getId();
			 contiguity_pair[i][1]=D.getId();
		 }  
		 return contiguity_pair;				 		
	}
	public static void main(String[] args) {
		String strPtsFilePath = "C:\\_Work\\ip\\ip_points.csv";
		File ptsFile = new File(strPtsFilePath);		
    	ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);	    	
    	int rows = csvReader.rowCount;
    	Point [] pointlist=new Point[rows];
    	// CSV columns used: 1 is x, 2 is y, 3 is weight and 4 is id.
    	for (int i = 0; i < csvReader.rowCount; i++) {
		    double dX = Double.valueOf(csvReader.values[i][1]).doubleValue();
		    double dY = Double.valueOf(csvReader.values[i][2]).doubleValue();
		    int id =Integer.valueOf(csvReader.values[i][4]);
		    int weight=Integer.valueOf(csvReader.values[i][3]);
		    pointlist[i]=new Point(id,weight,dX,dY);
    	}
	    System.out.println("check duplicate points");
	    int num = pointlist.length;
	    // Duplicates are checked with the DataCheck in the trajectoryAnalysis package, not the one
	    // in Sampling.
	    ArrayList<Point> checkedpoints=edu.sc.geography.trajectoryAnalysis.DataCheck.duplicateCheck(pointlist);
	    System.out.println(checkedpoints.size());
	    int[][] pairs =null;
	    pairs=getContiguityByDelaunary(checkedpoints);
	    System.out.println(pairs.length);
	}

}
