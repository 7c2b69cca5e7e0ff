/*
 * Clusters origin–destination flows with a DBSCAN-style expansion in which two flows are
 * neighbours only when one's origin is among the k nearest origins of the other and its
 * destination is likewise among the nearest destinations, within an angle limit. Flows come from
 * CSV files or from synthetic generators; each loader fills flow_store and a copy in checkedflow,
 * then checkData builds uniqueOrigins and uniqueDestinations, which the clustering methods search.
 * One id rule holds throughout: a flow with id f has origin point id 2f and destination point id
 * 2f+1, so point ids map back to flows. Hierarchical_DBSCAN_FlowClustering replaces each cluster
 * by a weighted mean flow, drops small clusters and calls itself on the result, possibly with a
 * larger maxDist, until the flow count stops shrinking. Results are drawn as line plots or flow
 * maps and can be exported as shapefile and CSV.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.data.ReadCSVStream;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.plot.LinePlot;
import edu.sc.geography.regionalization.WeightedRandomGenerator;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.util.NormalData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.geotools.data.shapefile.shp.ShapeType;

/**
 * Flow clustering using DBSCAN, density-based clustering.<br>
 * Calculations: fast neighboring using Delaunay triangulation for origins and destinations separately. <br>
 * 
 */
public class DBSCAN_flow_separateOD   {
	
	/**
	 * Set to the floor of the square root of the flow count by the loaders and at the start of
	 * each clustering run, e.g. 1500 flows give k = 38; it is the count handed to
	 * SearchNearestNeighborID for every point.
	 */
	int k;                   // kNN search parameter
	/**
	 * Handed to SearchNearestNeighborID as its lower distance bound, next to maxDist.
	 */
	float minDist = 0;  // minimal KNN search distance
	/**
	 * Upper cap for maxDist when the hierarchical run enlarges it between scales; main sets it to
	 * 520.
	 */
	float maxdistMax = Integer.MAX_VALUE; 
	/**
	 * Step added to maxDist after a scale whose flows average fewer than 1.5 neighbours; main sets
	 * it to (520 - 20) / 10 = 50.
	 */
	float scaleinterval = 1.0f;
	/**
	 * Serves three roles: the upper bound of the point neighbour search, the limit on how far a
	 * flow's origin and destination may lie from the core flow during cluster expansion, and the
	 * distance limit in mergeFlowClusters.
	 */
	float maxDist = Integer.MAX_VALUE;          // maximal KNN search distance
	/**
	 * Default is 2π radians; angleBetweenTwoFlows never returns more than π, so with this default
	 * every angle test passes until the value is lowered.
	 */
	float maxAngle = (float) (360*Math.PI/180); // maximal deviation angle to connect two flows

	
	/**
	 * Incremented once per Hierarchical_DBSCAN_FlowClustering call; it picks the statistics row
	 * and is part of the export file names.
	 */
	int scale = 0;
	/**
	 * When true, loadData keeps only flows whose time lies strictly between the two bounds it
	 * parses.
	 */
	boolean useDates = false;               //whether to use date field in the flow
	/**
	 * Filled by checkData; the neighbour searches address these points by list position.
	 */
	ArrayList<Point> uniqueOrigins = null;
	ArrayList<Point> uniqueDestinations = null;
	/**
	 * Flows of the current pass; clustering sorts this array in place, so afterwards its positions
	 * no longer match flow ids, and lookups by id go through flow_store instead.
	 */
	PointFlow[] checkedflow = null;
	/**
	 * Indexed by flow id; neighbour ids, seed ids and the sid/2 mapping all resolve through this
	 * array.
	 */
	PointFlow[] flow_store;
	
	/**
	 * One row per cluster: mean origin x, y, mean destination x, y, then at index 4 the flow count
	 * (single pass) or summed weight (hierarchical).
	 */
	double[][] flows = null;             // flow coordinates and volumes
	/**
	 * Holds the origin and destination of each displayed cluster as consecutive points with ids 2c
	 * and 2c+1, matching the weight matrix layout in flowMapping.
	 */
	ArrayList<Point> dpoints = null;     // dominant points of clusters

	/**
	 * Drawn unfilled beneath the flow map when not null; only loadData and loadDebugData set it.
	 */
	Shape[] backgroundPolygons = null;
	

	/**
	 * Extent of the last synthetic data set, set by updateMinMax; loadData and loadDebugData keep
	 * their extent in locals and set only halfrange, which is half the smaller of width and
	 * height.
	 */
	double xmin, ymin, xmax, ymax, halfrange;

	/**
	 * Both clustering methods set this to 1 before building dpoints, so clusters with zero volume
	 * are left off the map.
	 */
	float show_threshold; // show flows above this threshold, affects clusters
	int resultNumClusters;
	int resultMappedCluster;

	/**
	 * Chooses simpleFlowMapping over flowMapping after each hierarchical scale, and the export
	 * file prefix.
	 */
	boolean synthetic =true;
	/**
	 * When true, each hierarchical scale writes a point shapefile and a flow table CSV.
	 */
	boolean output= true;
	/**
	 * Multiplier applied to every coordinate the loaders read; flowMapping divides by it again
	 * before drawing.
	 */
	double datascale = 1.0;

	/**
	 * Gates the longer histogram and top-flow printouts of the hierarchical run.
	 */
	boolean printmore = true;
	
	/**
	 * Prepares an instance for synthetic runs without export, plots flows from a CSV through the
	 * static mappointflowfromcsv, then sets maxDist to 20, its cap to 520 and the growth step to
	 * (520 - 20) / 10 = 50.
	 */
	public static void main(String[] args) {
		
		DBSCAN_flow_separateOD flowdbscan = new DBSCAN_flow_separateOD();
		
		flowdbscan.output = false;
		flowdbscan.synthetic= true;
		
		mappointflowfromcsv();
		
		flowdbscan.maxDist = 20;
		flowdbscan.maxdistMax = 520;
		flowdbscan.scaleinterval = (flowdbscan.maxdistMax - flowdbscan.maxDist)/10;
	}
	

	/**
	 * Reads checkedflow.length, so it needs a loaded or generated data set; maxAngle is shown in
	 * whole degrees, e.g. the default 2π shows as 360.
	 */
	public String getTitle() {
		return "scale=" + scale + 
				", n=" + checkedflow.length + 
				", k=" + k + 
				", maxD=" + maxDist + 
				", #clusters=" + resultNumClusters +
				", flow>="+(int)(show_threshold)+
				", mappedC="+this.resultMappedCluster+
				", minD=" + minDist 
				+", maxA=" + (int) (maxAngle * 180 / Math.PI + 0.5);
	}
	
	/**
	 * Reads a headered CSV whose columns 0–1 are treated as one end, 2–3 as the other and 4 as
	 * volume, plots at most the first seven flows and saves the frame as a JPEG beside the CSV.
	 */
	public static void mappointflowfromcsv(){
		
		String flowfilename = "C:/Users/analyst/Downloads/smoothed__flows_200.csv";
		
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(flowfilename, true);
		
		int paintedcount = 7;
		
		// Two plot points per flow; with more than seven rows only 14 slots are made, e.g. 200
		// rows still give 14.
		int numdata = csv.rowCount * 2;
		if(csv.rowCount> paintedcount){
			numdata = paintedcount * 2;
		}
		float[] linewidth = new float[numdata];
		Color[] linecolor = new Color[numdata];

		double[] xdata = new double[numdata]; 
		double[] ydata = new double[numdata];
		
		int count= 0;
		for (int i = 0; i < numdata/2; i++) {
			// Line width is volume / 10, e.g. 35 gives 3.5, and both ends of a flow share it.
			float vol = Float.valueOf(csv.values[i][4]) / 10 ;
			xdata[count] = Double.valueOf(csv.values[i][0]);
			ydata[count] = Double.valueOf(csv.values[i][1]);			
			linewidth[count] = vol;
			linecolor[count] = Color.darkGray;
			count++;
			
			xdata[count] = Double.valueOf(csv.values[i][2]);
			ydata[count] = Double.valueOf(csv.values[i][3]);			
			linewidth[count] = vol;
			linecolor[count] = Color.darkGray;
			count++;
		}
		csv.values = null;
		csv = null;
		
		LinePlot plot2 = new LinePlot();
		
		plot2.setData(xdata, ydata, linewidth, linecolor);
		plot2.drawGradientBackground = false;
		plot2.drawGrids = false;
		plot2.setLabel("X", "Y", null);

		JFrame f = new JFrame("");

		f.setSize(600, 600);
		f.setLocation(300, 300);
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(plot2);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
		
		
		//***************  save the figure to image file
		try {
			// The frame is painted into an image of its own size after it has been made visible,
			// so the saved picture matches the 600 × 600 window.
			BufferedImage image = new BufferedImage(f.getWidth(), f.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics2D = image.createGraphics();
			f.paint(graphics2D);
			String jpgname;
			// The extension is replaced by the result suffix; a name without a dot simply gets a
			// suffix appended.
			int idx = flowfilename.lastIndexOf('.');
			if (idx == -1) {
				jpgname = flowfilename + "_results.jpeg";
			} else {
				jpgname = flowfilename.substring(0, idx) + "_results_2.jpeg";
			}
			ImageIO.write(image, "jpeg", new File(jpgname));
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	
	}
	
	/**
	 * Assume the trajectory data points conform to Gaussian distribution.
	 */
	public void createSyntheticData(){
		
		// Five clusters of 30 flows give datasize = 150.
		int [] clusters = new int[]{30, 30, 30, 30, 30};
		
		//std dev
		int [] origsize = new int[]{65, 60, 50, 45, 50};
		// Spreads per cluster, passed as the second argument of nextNormalValue for the
		// destination coordinates.
		int [] destsize = new int[]{60, 40, 50, 60, 55};
				
		// Centre of each cluster's origins; destloc below holds the matching destination centres,
		// index by index.
		int [][] origloc = new int[][]{{800,200}, {300,600}, {400,100}, {200,900},{600,100}};

		int [][] destloc = new int[][]{{300,800},  {300,600}, {700,300}, {900,500},{300,200}};

		// 1350 noise flows plus 150 cluster flows give 1500 flows and 3000 coordinate slots.
		int noise =1350;
		
		int datasize = 0;
		for (int i = 0; i < clusters.length; i++) {
			datasize+= clusters[i];
		}
		
		//pick up some (datasize) points to simulate the travel trajectories
		double [] xdata = new double[(datasize+noise)*2]; 
		double [] ydata = new double[(datasize+noise)*2];		
		float [] linewidth = new float[(datasize+noise)*2];
		Color [] linecolor = new Color[(datasize+noise)*2];
		
		NormalData nd = new NormalData();
		Color c[]= new Color[]{Color.blue, Color.red, Color.magenta, Color.green, Color.orange};
		
		float w = 0.1f;
		int count = 0;
		// The first noise*2 slots are noise points; consecutive pairs later become the origin and
		// destination of one noise flow, each coordinate nextRandomValue() times 1000.
		for (int i = 0; i < noise*2; i++) {
			
			ydata[count] = nd.nextRandomValue()*1000;
			xdata[count] = nd.nextRandomValue()*1000;
			linewidth[count] = w;
			linecolor[count] = Color.darkGray;
			
			count++;
		}
		
		// Cluster flows follow the noise; each writes its origin at an even slot and its
		// destination at the next odd slot, both coloured by cluster.
		for (int cid = 0; cid < clusters.length; cid++) {	
			
			for (int i = 0; i < clusters[cid]; i++) {
				
				xdata[count] = nd.nextNormalValue(origloc[cid][0], origsize[cid]);
				ydata[count] = nd.nextNormalValue(origloc[cid][1], origsize[cid]);				
				
				linewidth[count] = w;
				linecolor[count] = c[cid];
				
				count ++;
				
				xdata[count] = nd.nextNormalValue(destloc[cid][0], destsize[cid]);
				ydata[count] = nd.nextNormalValue(destloc[cid][1], destsize[cid]);				
				
				linewidth[count] = w;
				linecolor[count] = c[cid];
				count ++;
			}
		}
		
		// Sets xmin, ymin, xmax, ymax and halfrange, which simpleFlowMapping uses as plot bounds.
		updateMinMax(xdata,ydata);
		
		// Slot i holds the origin and slot i+1 the destination; point ids equal the slot index, so
		// flow i/2 gets origin id 2·(i/2) and destination id one higher, e.g. i = 10 gives flow 5
		// with points 10 and 11, each flow with weight 1 and no date.
		flow_store = new PointFlow[xdata.length/2];
		for (int i = 0; i < xdata.length; i+=2) {
			
			double dX = xdata[i+1];
			double dY = ydata[i+1];			
			double oX = xdata[i];
			double oY = ydata[i];
			
			Point po = new Point(i, oX, oY);
			Point pd = new Point(i+1, dX, dY);

			flow_store[i/2] = new PointFlow(i/2, po, pd, 1, null);
		}

		System.out.println("\n\t# flows generated =\t" + flow_store.length);
		
		// A second array holding the same flows, so the in-place sort during clustering leaves
		// flow_store in id order.
		checkedflow = new PointFlow[flow_store.length];
		System.arraycopy(flow_store, 0, checkedflow, 0, flow_store.length);
		
		// Must run before any clustering call, since the neighbour searches use the unique point
		// lists it builds.
		checkData();
		
		LinePlot plot2 = new LinePlot();
		
		plot2.setData(xdata, ydata, linewidth, linecolor);
		plot2.drawGradientBackground = false;
		plot2.setLabel("X", "Y", null);

		// getTitle can run here because checkedflow has just been filled.
		JFrame f = new JFrame(this.getTitle());

		f.setSize(600, 600);
		f.setLocation(300, 300);
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(plot2);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}
	

	/**
	 * Assume the trajectory data points conform to Gaussian distribution.
	 */
	public void createHierarchicalSyntheticData(){
		
		// Seven clusters of 30 give datasize 210; the last two have small spreads of 15 and 20.
		int clustersize = 30;
		int [] clusters = new int[]{clustersize, clustersize, clustersize, clustersize, clustersize, clustersize, clustersize};
		
		//std dev
		int [] origsize = new int[]{65, 60, 50, 45, 50,15,15};
		int [] destsize = new int[]{60, 40, 50, 60, 55,20,20};
				
		int [][] origloc = new int[][]{{800,200}, {300,600}, {400,100}, {200,900},{600,100},{900,200},{200,800}};

		int [][] destloc = new int[][]{{300,800},  {300,600}, {700,300}, {900,500},{300,200},{200,800},{900,400}};

		int datasize = 0;
		for (int i = 0; i < clusters.length; i++) {
			datasize+= clusters[i];
		}
		
		// Noise is nine times the clustered count, 1890 flows, so clustered flows are a tenth of
		// the 2100 total.
		int noise = datasize *9;
		
		//pick up some (datasize) points to simulate the travel trajectories
		double [] xdata = new double[(datasize+noise)*2]; 
		double [] ydata = new double[(datasize+noise)*2];		
		float [] linewidth = new float[(datasize+noise)*2];
		Color [] linecolor = new Color[(datasize+noise)*2];
		
		NormalData nd = new NormalData();
		Color c[]= new Color[]{Color.blue, Color.red, Color.magenta, Color.green, Color.orange,Color.yellow,Color.pink};
		
		float w = 0.1f;
		int count = 0;
		// Noise points fill the first slots, then cluster pairs follow, in the same layout as
		// createSyntheticData.
		for (int i = 0; i < noise*2; i++) {
			
			ydata[count] = nd.nextRandomValue()*1000;
			xdata[count] = nd.nextRandomValue()*1000;
			linewidth[count] = w;
			linecolor[count] = Color.darkGray;
			
			count++;
		}
		
		for (int cid = 0; cid < clusters.length; cid++) {	
			
			for (int i = 0; i < clusters[cid]; i++) {
				
				xdata[count] = nd.nextNormalValue(origloc[cid][0], origsize[cid]);
				ydata[count] = nd.nextNormalValue(origloc[cid][1], origsize[cid]);				
				
				linewidth[count] = w;
				linecolor[count] = c[cid];
				
				count ++;
				
				xdata[count] = nd.nextNormalValue(destloc[cid][0], destsize[cid]);
				ydata[count] = nd.nextNormalValue(destloc[cid][1], destsize[cid]);				
				
				linewidth[count] = w;
				linecolor[count] = c[cid];
				count ++;
			}
		}
		
		updateMinMax(xdata,ydata);
		
		// Same pairing and id rule as createSyntheticData: slot i is the origin, slot i+1 the
		// destination, flow id i/2.
		flow_store = new PointFlow[xdata.length/2];
		for (int i = 0; i < xdata.length; i+=2) {
			
			double dX = xdata[i+1];
			double dY = ydata[i+1];			
			double oX = xdata[i];
			double oY = ydata[i];
			
			Point po = new Point(i, oX, oY);
			Point pd = new Point(i+1, dX, dY);

			flow_store[i/2] = new PointFlow(i/2, po, pd, 1, null);
		}

		System.out.println("\n\t# flows generated =\t" + flow_store.length);
		
		checkedflow = new PointFlow[flow_store.length];
		System.arraycopy(flow_store, 0, checkedflow, 0, flow_store.length);
		
		checkData();
		
		LinePlot plot2 = new LinePlot();
		
		plot2.setData(xdata, ydata, linewidth, linecolor);
		plot2.drawGradientBackground = false;
		plot2.setLabel("X", "Y", null);

		JFrame f = new JFrame(this.getTitle());

		f.setSize(600, 600);
		f.setLocation(300, 300);
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(plot2);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}
	
	
	/**
	 * Builds synthetic flows whose points come from a population-weighted grid instead of normal
	 * spreads, writes them to CSV and plots both the flows and the bare points; it leaves
	 * flow_store and checkedflow unchanged.
	 */
	public void createHierarchicalSyntheticDatawithUrbans(){

		// Seven clusters of 50 give datasize 350, so noise is 3150 and there are 3500 flows.
		int clustersize = 50;
		int [] clusters = new int[]{clustersize, clustersize, clustersize, clustersize, clustersize, clustersize, clustersize};

		int [][] origloc = new int[][]{{800,200}, {300,600}, {400,100}, {200,900},{800,300},{900,200},{200,900}};

		int [][] destloc = new int[][]{{200,800},  {300,600}, {800,800}, {900,600},{300,200},{200,800},{900,700}};

		int datasize = 0;
		for (int i = 0; i < clusters.length; i++) {
			datasize+= clusters[i];
		}
		
		int noise = datasize *9;
		
		//pick up some (datasize) points to simulate the travel trajectories
		double [] xdata = new double[(datasize+noise)*2]; 
		double [] ydata = new double[(datasize+noise)*2];		
		float [] linewidth = new float[(datasize+noise)*2];
		Color [] linecolor = new Color[(datasize+noise)*2];
		
		NormalData nd = new NormalData();
		Color c[]= new Color[]{Color.blue, Color.red, Color.magenta, Color.green, Color.cyan,Color.yellow,Color.pink};
		
		// Each cluster draws its 50 members from its 50 / density nearest candidates, e.g. 0.1
		// gives 500 and 0.5 gives 100, so a smaller density spreads the cluster wider.
		float [] odensitylist = new float[]{0.5f,0.1f,0.1f,0.5f,0.1f,0.15f,0.25f};
		float [] ddensitylist = new float[]{0.5f,0.1f,0.1f,0.5f,0.1f,0.15f,0.25f};
		
		float w = 0.1f;
		// Slots are filled from the last one backwards.
		int count = xdata.length - 1;

		String popfilename = "C:/temp/rndflowpop.csv";
		
		ReadCSVFile csv = null;
		csv = new ReadCSVFile(popfilename,true);
		// One weight per CSV row, read from the first column; the row index is later split into
		// grid cell coordinates.
		int [] pop = new int[csv.rowCount];
		for (int i = 0; i < csv.rowCount; i++) {
			pop[i] = Integer.valueOf(csv.values[i][0]);
		}

		csv.values = null;
		csv  = null;	
		
		WeightedRandomGenerator weightedRnd = new WeightedRandomGenerator(pop);
		
		// candidate points drawn from population-weighted grid cells
		int ptscount = datasize + noise;
		// 3500 × 2 = 7000 candidate points: indices below 3500 become origin candidates, the rest
		// destination candidates.
		double [][] points = new double[ptscount*2][2];
		HashSet<Integer> originids = new HashSet<Integer>();
		HashSet<Integer> dstids = new HashSet<Integer>();

		for (int i = 0; i < points.length; i++) {
			
			int selected = weightedRnd.getNext();
			// The selected row index encodes a cell on a 100-wide grid, e.g. 4523 gives x cell 45
			// and y cell 23; the point is placed at ten times the cell index plus
			// nextRandomValue() × 10.
			int xidx = selected/100;
			int yidx = selected%100;
			points[i][0] = nd.nextRandomValue()*10+xidx*10;
			points[i][1] = nd.nextRandomValue()*10 + yidx*10;
		}

		// first half of the points are origin candidates, second half destination candidates
		for (int i = 0; i < ptscount; i++) {
			originids.add(i);
			dstids.add(i+ptscount);
		}


		for (int cid = 0; cid < clusters.length; cid++) {
			float odensity = odensitylist[cid];
			float ddensity = ddensitylist[cid];
			// Truncated to int, e.g. 50 / 0.15f = 333.33 gives 333 candidates.
			int osize = (int) (clustersize / odensity);
			int dsize = (int) (clustersize / ddensity);

			// Keyed by distance so iteration runs nearest first; two candidates at exactly the
			// same distance share one key, and the later one replaces the earlier.
			TreeMap<Double, Integer> oids = new TreeMap<Double, Integer>();
			TreeMap<Double, Integer> dids = new TreeMap<Double, Integer>();

			Iterator<Integer> iterator = originids.iterator();

			double x1 = origloc[cid][0];
			double y1 = origloc[cid][1];

			while(iterator.hasNext()){
				int k = iterator.next();
				double x2 = points[k][0];
				double y2 = points[k][1];

				double d = Math.sqrt((x1 - x2) * (x1 - x2)
						+ (y1 - y2) * (y1 - y2));

				oids.put(d, k);
				// Once the map grows past osize the farthest entry is dropped, so after the loop
				// it holds the osize nearest candidates.
				if (oids.size() > osize) {
					oids.pollLastEntry();
				}
			}

			iterator = dstids.iterator();

			x1 = destloc[cid][0];
			y1 = destloc[cid][1];

			while(iterator.hasNext()){
				int k = iterator.next();
				double x2 = points[k][0];
				double y2 = points[k][1];

				double d = Math.sqrt((x1 - x2) * (x1 - x2)
						+ (y1 - y2) * (y1 - y2));

				dids.put(d, k);
				if (dids.size() > dsize) {
					dids.pollLastEntry();
				}
			}

			ArrayList<Integer>  toids= new ArrayList<Integer>();
			for (Map.Entry<Double, Integer> entry : oids.entrySet()) {
				toids.add(entry.getValue());
			}

			ArrayList<Integer> tdids = new ArrayList<Integer>();
			for (Map.Entry<Double, Integer> entry : dids.entrySet()) {
				tdids.add(entry.getValue());
			}

			// Shuffling before taking the first 50 makes the members a random subset of the
			// nearest candidates; the lists must hold at least 50 entries.
			Collections.shuffle(toids);
			Collections.shuffle(tdids);

			for (int i = 0; i < clustersize; i++) {

				int k = toids.get(i);
				// Removing used ids from the candidate sets stops later clusters and the noise
				// pass from reusing a point.
				originids.remove(k);

				// The origin goes at count and the destination at count − 1; because filling runs
				// backwards, each flow's destination ends up at the even slot and its origin at
				// the odd slot after it.
				xdata[count] = points[k][0];
				ydata[count] = points[k][1];	

				linewidth[count] = w;
				linecolor[count] = c[cid];

				count --;

				k = tdids.get(i);
				dstids.remove(k);

				xdata[count] = points[k][0];
				ydata[count] = points[k][1];				

				linewidth[count] = w;
				linecolor[count] = c[cid];			

				count --;

			}
		}

		// remaining points become noise flows
		Iterator<Integer> iterator = originids.iterator();
		// Leftover origin and destination candidates are paired in iteration order as noise flows;
		// each set lost 350 members and holds 3150, so iter2 has a value for every origin.
		Iterator<Integer> iter2 = dstids.iterator();
		while(iterator.hasNext()){
			// This assigns the instance field k, since no local k is in scope here.
			k = iterator.next();

			xdata[count] = points[k][0];
			ydata[count] = points[k][1];	

			linewidth[count] = w;
			linecolor[count] = Color.darkGray;

			count --;

			k = iter2.next();

			xdata[count] = points[k][0];
			ydata[count] = points[k][1];				

			linewidth[count] = w;
			linecolor[count] = Color.darkGray;			

			count --;

		}

		// Each row takes x1, y1 from the even slot and x2, y2 from the odd slot, so with the
		// backward filling x1, y1 is the destination.
		double [][] output = new double[xdata.length/2][4];

		for (int i = 0; i < output.length; i++) {
			output[i][0] = xdata[2*i];
			output[i][1] = ydata[2*i];
			output[i][2] = xdata[2*i+1];
			output[i][3] = ydata[2*i+1];			
		}	


		String[] colnames = new String[] { "x1", "y1", "x2","y2"};
		
		String outputfilename = "C:/temp/rndflow3.csv";
		
		ReadCSVFile.writeToCSV(colnames, null, output, outputfilename);
		
			

		// Extent is refreshed only after the CSV has been written.
		updateMinMax(xdata,ydata);

		LinePlot plot2 = new LinePlot();

		plot2.setData(xdata, ydata, linewidth, linecolor);
		plot2.drawGradientBackground = false;
		plot2.setLabel("X", "Y", null);

		JFrame f = new JFrame("");

		f.setSize(600, 600);
		f.setLocation(300, 300);
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(plot2);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);

		// each point drawn as a tiny segment: x y x y ...
		double [] xdatapts = new double[xdata.length*2]; 
		// Every point becomes a segment whose two ends coincide, shifted up by gap, so this second
		// plot shows the points rather than the flows.
		double [] ydatapts = new double[xdata.length*2];		
		float [] linewidthpts = new float[xdata.length*2];
		Color [] linecolorpts = new Color[xdata.length*2];

		double gap = 0.01;
		for (int i = 0; i < xdata.length; i++) {
			xdatapts[2*i]= xdata[i];
			xdatapts[2*i+1] = xdata[i];

			ydatapts[2*i] = ydata[i]+gap;
			ydatapts[2*i+1] = ydata[i]+gap;

			linewidthpts[2*i] = w;
			linewidthpts[2*i+1] = w;

			linecolorpts[2*i] = Color.DARK_GRAY;
			linecolorpts[2*i+1]= Color.DARK_GRAY;
		}

		LinePlot plot3 = new LinePlot();

		plot3.setData(xdatapts, ydatapts, linewidthpts, linecolorpts);
		plot3.drawGradientBackground = false;
		plot3.setLabel("X", "Y", null);

		JFrame f2 = new JFrame("");

		f2.setSize(600, 600);
		f2.setLocation(300, 300);
		f2.getContentPane().setLayout(new GridLayout(1, 1));
		f2.getContentPane().add(plot3);
		f2.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f2.setVisible(true);
		
	}
	
	
	/**
	 * Assume the trajectory data points conform to Gaussian distribution, centered at the centroid of the origin or destination cluster.
	 */
	public void createHierarchicalSyntheticData2(){
		
		// Same seven clusters, spreads and centres as createHierarchicalSyntheticData.
		int clustersize = 30;
		int [] clusters = new int[]{clustersize, clustersize, clustersize, clustersize, clustersize, clustersize, clustersize};
		
		//std dev
		int [] origsize = new int[]{65, 60, 50, 45, 50,15,15};
		int [] destsize = new int[]{60, 40, 50, 60, 55,20,20};
				
		int [][] origloc = new int[][]{{800,200}, {300,600}, {400,100}, {200,900},{600,100},{900,200},{200,800}};

		int [][] destloc = new int[][]{{300,800},  {300,600}, {700,300}, {900,500},{300,200},{200,800},{900,400}};

		// The small-scale copy divides centres and spreads by 4, e.g. origin centre (800, 200)
		// with spread 65 becomes (200, 50) with spread 16.25.
		double smallscale = 4.0;
		boolean addsmallscale = true;

		int datasize = 0;
		for (int i = 0; i < clusters.length; i++) {
			datasize+= clusters[i];
		}
		// The copy doubles datasize to 420, so noise becomes 3780 and the total 4200 flows.
		if (addsmallscale) {
			for (int i = 0; i < clusters.length; i++) {
				datasize+= clusters[i];
			}
		}
		
		int noise = datasize *9;
		
		//pick up some (datasize) points to simulate the travel trajectories
		double [] xdata = new double[(datasize+noise)*2]; 
		double [] ydata = new double[(datasize+noise)*2];		
		float [] linewidth = new float[(datasize+noise)*2];
		Color [] linecolor = new Color[(datasize+noise)*2];
		
		// NormalData is built with the constant 3719 here, unlike the other generators.
		NormalData nd = new NormalData(3719);
		Color c[]= new Color[]{Color.blue, Color.red, Color.magenta, Color.green, Color.orange,Color.yellow,Color.pink};
		
		float w = 0.1f;
		int count = 0;
		for (int i = 0; i < noise*2; i++) {
			
			ydata[count] = nd.nextRandomValue()*1000;
			xdata[count] = nd.nextRandomValue()*1000;
			linewidth[count] = w;
			linecolor[count] = Color.darkGray;
			
			count++;
		}
		
		for (int cid = 0; cid < clusters.length; cid++) {
			
			for (int i = 0; i < clusters[cid]; i++) {
				
				xdata[count] = nd.nextNormalValue(origloc[cid][0], origsize[cid]);
				ydata[count] = nd.nextNormalValue(origloc[cid][1], origsize[cid]);
				
				linewidth[count] = w;
				linecolor[count] = c[cid];
				
				count++;
				
				xdata[count] = nd.nextNormalValue(destloc[cid][0], destsize[cid]);
				ydata[count] = nd.nextNormalValue(destloc[cid][1], destsize[cid]);
				
				linewidth[count] = w;
				linecolor[count] = c[cid];
				count++;
			}
		}

		//add few point clusters
		if (addsmallscale) {		
			// Small-scale flows follow the full-scale ones in the same origin, destination slot
			// order and share their cluster colours.
			for (int cid = 0; cid < clusters.length; cid++) {
				
				for (int i = 0; i < clusters[cid]; i++) {
					
					xdata[count] = nd.nextNormalValue(origloc[cid][0]*1.0/smallscale, origsize[cid]*1.0/smallscale);
					ydata[count] = nd.nextNormalValue(origloc[cid][1]*1.0/smallscale, origsize[cid]*1.0/smallscale);
					
					linewidth[count] = w;
					linecolor[count] = c[cid];
					
					count++;
					
					xdata[count] = nd.nextNormalValue(destloc[cid][0]*1.0/smallscale, destsize[cid]*1.0/smallscale);
					ydata[count] = nd.nextNormalValue(destloc[cid][1]*1.0/smallscale, destsize[cid]*1.0/smallscale);
					
					linewidth[count] = w;
					linecolor[count] = c[cid];
					count++;
				}
			}
		}
		
		updateMinMax(xdata,ydata);
		
		// Same pairing and id rule as the other generators, giving flow ids 0 to 4199.
		flow_store = new PointFlow[xdata.length/2];
		for (int i = 0; i < xdata.length; i+=2) {
			
			double dX = xdata[i+1];
			double dY = ydata[i+1];			
			double oX = xdata[i];
			double oY = ydata[i];
			
			Point po = new Point(i, oX, oY);
			Point pd = new Point(i+1, dX, dY);

			flow_store[i/2] = new PointFlow(i/2, po, pd, 1, null);
		}

		System.out.println("\n\t# flows generated =\t" + flow_store.length);
		
		checkedflow = new PointFlow[flow_store.length];
		System.arraycopy(flow_store, 0, checkedflow, 0, flow_store.length);
		
		checkData();
		
		LinePlot plot2 = new LinePlot();
		
		plot2.setData(xdata, ydata, linewidth, linecolor);
		plot2.drawGradientBackground = false;
		plot2.setLabel("X", "Y", null);

		JFrame f = new JFrame(this.getTitle());

		f.setSize(600, 600);
		f.setLocation(300, 300);
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(plot2);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}
	
	
	/**
	 * Load flow data from CSV file.<br>
	 * Read each flow, generate flow id (start from 0 consequently), filter the flow with time if needed.
	 */
	public void loadData(){
		String folder = "c:/_WORK/research/data/SZ_Taxi/";
		
		Shape[] shapes = null;
		String boundaryshape = folder+"shenzhen_downtown.shp";
		try {
			// This first read only tests whether the outline file opens; a failure shows a dialog
			// and loading carries on, while the later read near the end has no catch.
			shapes = MapUtil.createPolygons(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}

		String strPtsFilePath = folder +"downtownflow.csv";

		                                
		ArrayList<PointFlow> flowlist2 = new ArrayList<PointFlow>(100000);
		
		// Only time fields are parsed, so every parsed date falls on the same calendar day and
		// comparisons go by time of day; "hh" is the 12-hour field.
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		Date date1 = null;
		Date date2 = null;
		
		try {
			// The window is exclusive at both ends: a flow at exactly 5:00:00 or 9:00:00 is
			// dropped.
			date1 = formatter.parse("5:00:00");
			date2 = formatter.parse("9:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}

		int count = 0;		
		// read flow data
		ReadCSVStream csvStream = null;
		double xmin = Double.MAX_VALUE;
		double ymin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE;
		double ymax = -Double.MAX_VALUE;
		
		try {
			csvStream = new ReadCSVStream(strPtsFilePath);
			System.out.println("Flow data file column names:");

			for (int i = 0; i < csvStream.colNames.length; i++) {
				System.out.print("\t" + csvStream.colNames[i]);
			}

			String[] values = new String[csvStream.colCount];
			// getNextRow returns false while it has read a row, so the loop ends once it returns
			// true.
			while (csvStream.getNextRow(values) == false) {// has next row
				
				// Columns 0–1 are read as the destination and 2–3 as the origin, all scaled by
				// datascale; column 4 is parsed as a time on every row even when useDates is
				// false, so one unparseable time ends the load through the catch below.
				double dX = Double.valueOf(values[0])*datascale;
				double dY = Double.valueOf(values[1])*datascale;
				double oX = Double.valueOf(values[2])*datascale;
				double oY = Double.valueOf(values[3])*datascale;			
				String str_date = String.valueOf(values[4]);					
				Date date = formatter.parse(str_date);

				// Bounds grow only from flows that pass the time filter.
				if(useDates==false || (date.before(date2) && date.after(date1)))
				{
					if(dX < xmin) xmin = dX;
					if(oX < xmin) xmin = oX;
					if(dX > xmax) xmax = dX;
					if(oX > xmax) xmax = oX;		
					if(dY < ymin) ymin = dY;
					if(oY < ymin) ymin = oY;
					if(dY > ymax) ymax = dY;
					if(oY > ymax) ymax = oY;					

					// Point ids 2·count and 2·count+1 follow the flow id rule that the neighbour
					// search relies on.
					Point po = new Point(2 * count, oX, oY);
					Point pd = new Point(2 * count + 1, dX, dY);	

					flowlist2.add(new PointFlow(count, po, pd, 1, date));
					count++;
				}				
			}
			csvStream.close();
			
		} catch (Exception ee) {
			ee.printStackTrace();
			System.exit(1);
		}

		// Only halfrange reaches the instance; the extent itself stays in locals.
		double xrange = xmax - xmin;
		double yrange = ymax - ymin;
		if (xrange > yrange) {
			halfrange = yrange / 2;
		}else
			
			halfrange = xrange / 2;

		if (flowlist2.size() != count) {
			System.err.println("Error: missing flows? ");
		}
		System.out.println("\n\t# flows =\t" + count);
		// Ids run from 0 to count − 1 without gaps, so each flow lands at the index of its own id.
		flow_store = new PointFlow[count];
		for (int i = 0; i < count; i++) {
			PointFlow f = flowlist2.get(i);
			flow_store[f.getId()] = f;
		}
		checkedflow = new PointFlow[flow_store.length];
		System.arraycopy(flow_store, 0, checkedflow, 0, flow_store.length);

		String filename = folder + "shenzhen_downtown.shp";
		backgroundPolygons = MapUtil.createPolygons(filename);

		// k is floor(sqrt(n)), e.g. 10 000 flows give k = 100.
		k = (int) Math.sqrt(checkedflow.length);		
		checkData();
	}
	
	/**
	 * Works like loadData without a time column: column 4 is a weight truncated to int, and no row
	 * is filtered.
	 */
	public void loadDebugData(){
		String folder = "c:/_WORK/maven/data/SZ_Taxi/";		
		
		Shape[] shapes = null;
		String boundaryshape = folder+"shenzhen_downtown.shp";
		try {
			shapes = MapUtil.createPolygons(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}
		String strPtsFilePath = "c:/temp/dbscanflows/sz_taxi_pts_scale_1.csv";

		                                
		ArrayList<PointFlow> flowlist2 = new ArrayList<PointFlow>(100000);
		int count = 0;		
		// read flow data
		ReadCSVStream csvStream = null;
		double xmin = Double.MAX_VALUE;
		double ymin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE;
		double ymax = -Double.MAX_VALUE;
		
		try {
			csvStream = new ReadCSVStream(strPtsFilePath);
			System.out.println("Flow data file column names:");

			for (int i = 0; i < csvStream.colNames.length; i++) {
				System.out.print("\t" + csvStream.colNames[i]);
			}

			String[] values = new String[csvStream.colCount];
			while (csvStream.getNextRow(values) == false) {// has next row

				double dX = Double.valueOf(values[0])*datascale;
				double dY = Double.valueOf(values[1])*datascale;
				double oX = Double.valueOf(values[2])*datascale;
				double oY = Double.valueOf(values[3])*datascale;			
				// A weight such as 3.7 becomes 3 when the flow is built below.
				double w = Double.valueOf(values[4]);

				if(dX < xmin) xmin = dX;
				if(oX < xmin) xmin = oX;
				if(dX > xmax) xmax = dX;
				if(oX > xmax) xmax = oX;		
				if(dY < ymin) ymin = dY;
				if(oY < ymin) ymin = oY;
				if(dY > ymax) ymax = dY;
				if(oY > ymax) ymax = oY;					

				Point po = new Point(2 * count, oX, oY);
				Point pd = new Point(2 * count + 1, dX, dY);	

				flowlist2.add(new PointFlow(count, po, pd, (int)w, null));
				count++;
			}
			csvStream.close();
			
		} catch (Exception ee) {
			ee.printStackTrace();
			System.exit(1);
		}

		double xrange = xmax - xmin;
		double yrange = ymax - ymin;
		if (xrange > yrange) {
			halfrange = yrange / 2;
		}else
			
			halfrange = xrange / 2;

		if (flowlist2.size() != count) {
			System.err.println("Error: missing flows? ");
		}
		System.out.println("\n\t# flows =\t" + count);
		flow_store = new PointFlow[count];
		for (int i = 0; i < count; i++) {
			PointFlow f = flowlist2.get(i);
			flow_store[f.getId()] = f;
		}
		checkedflow = new PointFlow[flow_store.length];
		System.arraycopy(flow_store, 0, checkedflow, 0, flow_store.length);

		String filename = folder + "shenzhen_downtown.shp";
		backgroundPolygons = MapUtil.createPolygons(filename);

		k = (int) Math.sqrt(checkedflow.length);		
		checkData();
		
	}
	
	/**
	 * Gathers the origins and destinations of checkedflow in array order and lets
	 * DataCheck.duplicateCheck build the unique point lists that the neighbour searches use.
	 */
	private void checkData(){
		
		/////////////////////////////////////////////
		//          Checking duplicated points 
		/////////////////////////////////////////////
		System.out.println("\t# flows \tused = \t" + checkedflow.length);

		Point[] origins = new Point[checkedflow.length];
		Point[] destinations = new Point[checkedflow.length];

		for (int i = 0; i < checkedflow.length; i++) {
			// The endpoints are cast to Point, the type the unique lists hold.
			origins[i] = (Point) checkedflow[i].getStartpoint();
			destinations[i] = (Point) checkedflow[i].getEndpoint();
		}
		
		System.out.println("Removing duplicate points ... ");
		uniqueOrigins = DataCheck.duplicateCheck(origins);		
		System.out.println("\t# unique origin points =\t" + uniqueOrigins.size());

		uniqueDestinations = DataCheck.duplicateCheck(destinations);
		System.out	.println("\t# unique destin points =\t" + uniqueDestinations.size());
	}

	/**
	 * One clustering pass over checkedflow; checkData must have run on the same flows so that the
	 * unique lists and their knn fields match.
	 */
	public  void DBSCAN_FlowClustering() {
		
		// Recomputes k as floor(sqrt(n)) for the current flow count.
		k = (int) Math.pow(checkedflow.length, 0.5);
		System.out.println("\nk=" + k + ", minF=(TBD)"+", maxD=" + maxDist + ", minD=" + minDist + ", maxA=" + (int)(maxAngle*180/Math.PI+0.5)+"\n");
		
		
		///////////////////////////////////////////////////////
		//              Flow Clustering using DBSCAN
		///////////////////////////////////////////////////////
		System.out.println("Building Delaunay triangles for origins and destinations separately ...");
		long time = System.currentTimeMillis();
		// Builds adjacency for origins and destinations separately, so a flow's two ends are
		// searched in their own point sets.
		Map<Point, ArrayList<Point>>  originNeighbors  = Voronoi_kNearestNeighbor.buildVoronoiIndex(uniqueOrigins);
		Map<Point, ArrayList<Point>>  destinNeighbors = Voronoi_kNearestNeighbor.buildVoronoiIndex(uniqueDestinations);
		System.out.println("\nTime used (seconds): " + (System.currentTimeMillis() - time) / 1000+"\n");
		
		time = System.currentTimeMillis();
		System.out.println("Finding [K=" + k + "] nearest neighbors for each point...");
		
		// flags is sized from the largest flow id so that it covers every point id up to
		// 2·maxFlowID+1, e.g. a largest id of 1499 gives 3001 entries.
		int maxFlowID = -1;
		for (int i = 0; i < checkedflow.length; i++) {
			if(maxFlowID < checkedflow[i].getId()) maxFlowID = checkedflow[i].getId();
		}
		int[] flags = new int[(maxFlowID+1)*2 + 1];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = -1;
		}
		
		for (int i = 0; i < uniqueOrigins.size(); i++) {
			// nearestk holds point ids, not list positions, which the flow neighbour step below
			// depends on.
			ArrayList<Integer> nearestk = Voronoi_kNearestNeighbor.SearchNearestNeighborID(i, uniqueOrigins, k, minDist, maxDist, originNeighbors, flags);
			//search neighbors for representing points
			Point p = uniqueOrigins.get(i);
			// Duplicates removed by checkData receive the same knn list object as the point that
			// represents them, so every flow end has a knn list.
			ArrayList<Point> reps = p.getRepresentedPoints();
			p.knn = nearestk;
			if (reps != null) {
				for (int r = 0; r < reps.size(); r++) {
					Point rp = (Point) reps.get(r);
					rp.knn = nearestk;
				}
			}
		}
		// flags is passed into each search; it is set back to −1 before the destination pass so
		// both passes start from the same state.
		for (int i = 0; i < flags.length; i++) {
			flags[i] = -1;
		}
		
		for (int i = 0; i < uniqueDestinations.size(); i++) {
			ArrayList<Integer> nearestk = Voronoi_kNearestNeighbor.SearchNearestNeighborID(i, uniqueDestinations, k, minDist, maxDist, destinNeighbors, flags);
			//search neighbors for representing points
			Point p = uniqueDestinations.get(i);
			ArrayList<Point> reps = p.getRepresentedPoints();
			p.knn = nearestk;
			if (reps != null) {
				for (int r = 0; r < reps.size(); r++) {
					Point rp = (Point) reps.get(r);
					rp.knn = nearestk;
				}
			}
		}
		
		System.out.println("\nTime used (seconds): " + (System.currentTimeMillis() - time) / 1000+"\n");
		time = System.currentTimeMillis();

		///////////////////////////////////////////////////////////
		// Find neighbors of flows from neighbor points
		///////////////////////////////////////////////////////////
		ArrayList<Integer> start_nearestk = null;
		ArrayList<Integer> end_nearestk = null;
		
		System.out.println("Finding neighbors for each flow (maxAngle = " 
				+ (int)(maxAngle*180/Math.PI+0.1)+" degree)");
		// A flow's neighbours are rebuilt from scratch from the knn lists of its two ends.
		for (int i = 0; i < checkedflow.length; i++) {
			int flowid = checkedflow[i].getId();

			start_nearestk = checkedflow[i].getStartpoint().knn;
			end_nearestk = checkedflow[i].getEndpoint().knn;
			checkedflow[i].clearNeighbors();

			for (int j = 0; j < start_nearestk.size(); j++) {
				// sid is an origin point id, 2f for flow f, so sid+1 is that flow's destination
				// id, e.g. sid 14 means flow 7 with destination 15; a flow counts as a neighbour
				// only when both its ends are near.
				int sid = start_nearestk.get(j);
				if (end_nearestk.contains(sid+1)) {
					PointFlow nbFlow =  flow_store[sid/2];
					
					// Neighbours that point in too different a direction are skipped.
					double angle = angleBetweenTwoFlows(checkedflow[i], nbFlow);
					
					if (angle > maxAngle) continue;

					checkedflow[i].addNeighbor(nbFlow);	
				}
			}
		}
		System.out.println("\nTime used (seconds): " + (System.currentTimeMillis() - time) / 1000+"\n");
		time = System.currentTimeMillis();

		//////////////////////////////////////
		//     Flow Neighbors Histogram
		//////////////////////////////////////
		System.out.println("Flow Neighbors Histogram");
		// Counts flows per neighbour count, with 19 or more folded into the last bin.
		int[] flowNbsStats = new int[20];
		Arrays.fill(flowNbsStats, 0);
		int sum = 0;
		for (int i = 0; i < checkedflow.length; i++) {
			sum += checkedflow[i].getNeighborSize();
			if (checkedflow[i].getNeighborSize() >= 19)
				flowNbsStats[19]++;
			else
				flowNbsStats[checkedflow[i].getNeighborSize()]++;
		}
		// The average shown uses integer division, e.g. 2999 neighbours over 1500 flows prints 1.
		System.out.println("#Neighbors\t#Flows. (average #neighbors = "+ sum / checkedflow.length + ")");
		for (int i = 0; i < flowNbsStats.length; i++) {
			System.out.println("\t" + i + "\t" + flowNbsStats[i]);
		}

		/////////////////////////////////////////////////////////
		//         DBSCAN Flow Clustering
		/////////////////////////////////////////////////////////

		System.out.println("\nDBSCAN Flow Clustering: \nk=" + k + ", maxD=" + maxDist+ ", maxA=" + maxAngle);
		// Relies on PointFlow's own ordering; the check below expects it ascending by
		// getNeighborWeight, so the loop from the end starts new clusters from the flows with most
		// neighbour weight.
		Arrays.sort(checkedflow);			

		int clid = 0;
		for (int i = 0; i < checkedflow.length; i++) {
			checkedflow[i].setClusterid(-1);
		}
		Hashtable clusterpairs = new Hashtable();

		if (checkedflow[0].getNeighborWeight() > checkedflow[checkedflow.length - 1].getNeighborWeight()) {
			System.err.println("Error: flow order is wrong. ");
		}
		for (int i = checkedflow.length - 1; i >= 0; i--) {
			int flowid = checkedflow[i].getId();

			// Only a flow still unlabelled starts a new cluster; the seed list is used as a
			// first-in, first-out queue.
			if (checkedflow[i].getClusterid() == -1) {
				ArrayList<Integer> seed = new ArrayList<Integer>();
				seed.add(flowid);

				while (seed.size() > 0) {
					Integer currentFlow = seed.get(0);
					seed.remove(0);
					PointFlow flow = flow_store[currentFlow];
					ArrayList<Integer> neighbors = flow.getNeighbors();

					// Distances are taken from the core flow checkedflow[i], not from the flow
					// being expanded; a flow whose origin or destination lies beyond maxDist from
					// the core keeps its label but does not spread it further.
					double x1 = checkedflow[i].getStartpoint().getX() - flow.getStartpoint().getX();
					double y1 = checkedflow[i].getStartpoint().getY() - flow.getStartpoint().getY();
					double x2 = checkedflow[i].getEndpoint().getX() - flow.getEndpoint().getX();
					double y2 = checkedflow[i].getEndpoint().getY() - flow.getEndpoint().getY();
					double disto = Math.sqrt(x1 * x1 + y1 * y1);
					double distd =  Math.sqrt(x2 * x2 + y2 * y2);

					if (disto > maxDist || distd > maxDist) {
						continue;
					}

					for (int m = 0; m < neighbors.size(); m++) {
						flow = flow_store[neighbors.get(m)];
						// Labels are set at enqueue time, so each flow joins the queue at most
						// once and belongs to the first cluster that reaches it.
						if (flow.getClusterid() == -1) {
							double angle = angleBetweenTwoFlows(checkedflow[i], flow);
							if (angle > maxAngle) continue;

							seed.add(flow.getId());
							flow.setClusterid(clid);
						}
					}
				}
				// clid grows for every unlabelled start flow, even when no neighbour joined its
				// cluster.
				clid++;
            }
		}

		System.out.println("\n#Flow DBSCAN Clusters: " + clid);
		resultNumClusters = clid;

		//////////////////////////////////////////////
		//    Calculate averages of flow clusters
		//////////////////////////////////////////////
		flows = new double[clid][5];
		for (int i = 0; i < flows.length; i++) {
			for (int j = 0; j < 5; j++) {
				flows[i][j] = 0;
			}
		}
		// Sums coordinates without weights and skips flows still labelled −1.
		for (int i = 0; i < checkedflow.length; i++) {
			int clusid = checkedflow[i].getClusterid();
			if (clusid != -1) {
				flows[clusid][0] += checkedflow[i].getStartpoint().getX();
				flows[clusid][1] += checkedflow[i].getStartpoint().getY();
				flows[clusid][2] += checkedflow[i].getEndpoint().getX();
				flows[clusid][3] += checkedflow[i].getEndpoint().getY();
				flows[clusid][4] += 1;
			}
		}
		// Clusters that gathered no flow keep an all-zero row.
		for (int i = 0; i < flows.length; i++) {
			if (flows[i][4] != 0) {
				flows[i][0] = flows[i][0] /  flows[i][4];
				flows[i][1] = flows[i][1] /  flows[i][4];
				flows[i][2] = flows[i][2] /  flows[i][4];
				flows[i][3] = flows[i][3] /  flows[i][4];
			}
		}

		//////////////////////////////////////
		//  Flow Cluster Histogram 
		//////////////////////////////////////
		dpoints = new ArrayList<Point>();
		int[] flowClusterStats = new int[20];

		show_threshold = 1;

		int count = 0;
		float totalFlow = 0;
		int[] topflows = new int[flows.length];
		for (int i = 0; i < flows.length; i++) {

			// Count per cluster, collected for the top-flow listing below.
			topflows[i] = (int)flows[i][4];

			if (flows[i][4] >= show_threshold) {
				dpoints.add(new Point(2 * count, flows[i][0], flows[i][1]));
				dpoints.add(new Point(2 * count + 1, flows[i][2], flows[i][3]));

				totalFlow += flows[i][4];
				// Bins are ten flows wide, e.g. 57 flows go to bin 5 and 190 or more to bin 19.
				if (flows[i][4] / 10 >= 19)
					flowClusterStats[19]++;
				else
					flowClusterStats[(int) (flows[i][4] / 10)]++;
				count++;
			}
		}
		this.resultMappedCluster = count;
		
		System.out.println("Flow Cluster Histogram (for clusters with #flows >= " + show_threshold + ")");
		System.out.println("\t#Flows\t#Flow Clusters (Total=" + count + ")");
		for (int i = 0; i < flowClusterStats.length; i++) {
			System.out.println("\t" + (i * 10) + "\t" + flowClusterStats[i]);
		}
		System.out.println("Total flows in clusters with #flows >= " + show_threshold + ": " + totalFlow
				+"\n\nTop Flows are:");

		// Sorted ascending; the cap of length + 1 makes the loop print at most the ten largest,
		// e.g. four clusters print four values.
		Arrays.sort(topflows);
		int printlenth = 11;
		if(printlenth > topflows.length + 1) printlenth = topflows.length + 1;
		for (int i = 1; i < printlenth; i++) {
			System.out.println("\t"+topflows[topflows.length-i]);
		}
	}
	
	/**
	 * Mean neighbour count of the last scale; below 1.5 it makes the next scale use a larger
	 * maxDist.
	 */
	private float averageNeighFlow = 0;	
	/**
	 * Row 0 holds the column headers and row s the results of scale s, filled in as scales run and
	 * printed when the recursion stops.
	 */
	private String [][] statistics =new String[1000][7]; 

	/**
	 * Runs one DBSCAN pass at the current scale, turns each cluster into a flow weighted by the
	 * summed weights of its members, drops clusters below a threshold and calls itself on the
	 * survivors until no further reduction happens.
	 */
	public void Hierarchical_DBSCAN_FlowClustering() {
		
		statistics[0][0] = "MaxDist";
		statistics[0][1] = "#FlowNbrs";
		statistics[0][2] = "#Clusters";
		statistics[0][3] = "MeanCSize";
		statistics[0][4] = "StdDevLeft";
		statistics[0][5] = "#FlowsNext";

		statistics[0][6] = "OriginalFlows";
		
		// Recomputed per scale, so k shrinks as flows merge, e.g. 2100 flows give 45.
		k = (int) Math.pow(checkedflow.length, 0.5);
		
		scale ++;
		// Always true here, so small clusters are always dropped before the next scale.
		boolean filternoise = true;

		System.out.println("==================================================");
		System.out.println("\t\tScale "+scale);
		System.out.println("==================================================");
		System.out.println("scale="+scale+", k=" + k + ", maxD=" + maxDist + ", minD=" + minDist + ", maxA=" + (int)(maxAngle*180/Math.PI+0.5));

		
		int sumweight = 0;
		int totalinputflow = checkedflow.length;
		// Saved before maxDist may grow, so the statistics row records the distance this scale
		// actually used.
		float inputmaxDist = maxDist;

		
		for (int i = 0; i < checkedflow.length; i++) {
			// The summed weight is only printed; the weighted totals used below are gathered
			// separately.
			sumweight += checkedflow[i].getWeight();
		}
		System.out.println("Total weights is: "+sumweight+"\n");

		///////////////////////////////////////////////////////
		//              Flow Clustering using DBSCAN
		///////////////////////////////////////////////////////
		System.out.println("Building Delaunay triangles for origins and destinations separately ...");
		long time = System.currentTimeMillis();
		// Same separate indexing of destinations and origins as the single pass, built with
		// buildVoronoiIndexJTS.
		Map<Point, ArrayList<Point>> destinNeighbors = Voronoi_kNearestNeighbor.buildVoronoiIndexJTS(uniqueDestinations);
		Map<Point, ArrayList<Point>>  originNeighbors  = Voronoi_kNearestNeighbor.buildVoronoiIndexJTS(uniqueOrigins);

		System.out.println("Finding [K=" + k + "] neighbors for each point... (maxDist= "+maxDist+")");
		
		int maxFlowID = -1;
		for (int i = 0; i < checkedflow.length; i++) {
			if(maxFlowID < checkedflow[i].getId()) maxFlowID = checkedflow[i].getId();
		}
		// Covers every point id up to 2·maxFlowID+1; the same reset between the two passes
		// follows.
		int[] flags = new int[(maxFlowID+1)*2 + 1];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = -1;
		}
		
		for (int i = 0; i < uniqueOrigins.size(); i++) {
			ArrayList<Integer> nearestk = Voronoi_kNearestNeighbor.SearchNearestNeighborID(i, uniqueOrigins, k, minDist, maxDist, originNeighbors, flags);
			//search neighbors for representing points
			Point p = uniqueOrigins.get(i);
			ArrayList<Point> reps = p.getRepresentedPoints();
			p.knn = nearestk;
			if (reps != null) {
				for (int r = 0; r < reps.size(); r++) {
					Point rp = (Point) reps.get(r);
					rp.knn = nearestk;
				}
			}
		}
		
		for (int i = 0; i < flags.length; i++) {
			flags[i] = -1;
		}		
		for (int i = 0; i < uniqueDestinations.size(); i++) {
			ArrayList<Integer> nearestk = Voronoi_kNearestNeighbor.SearchNearestNeighborID(i, uniqueDestinations, k, minDist, maxDist, destinNeighbors, flags);
			//search neighbors for representing points
			Point p = uniqueDestinations.get(i);
			ArrayList<Point> reps = p.getRepresentedPoints();
			p.knn = nearestk;
			if (reps != null) {
				for (int r = 0; r < reps.size(); r++) {
					Point rp = (Point) reps.get(r);
					rp.knn = nearestk;
				}
			}
		}
		
		System.out.println("Time used (seconds): " + (System.currentTimeMillis() - time) / 1000);
		time = System.currentTimeMillis();

		///////////////////////////////////////////////////////////
		// Find neighbors of flows from neighbor points
		///////////////////////////////////////////////////////////
		ArrayList<Integer> start_nearestk = null;
		ArrayList<Integer> end_nearestk = null;
		System.out.println("Finding neighbors for each flow (maxAngle = " + (int)(maxAngle*180/Math.PI+0.1)+" degree)");
		for (int i = 0; i < checkedflow.length; i++) {
			int flowid = checkedflow[i].getId();

			start_nearestk = checkedflow[i].getStartpoint().knn;
			end_nearestk = checkedflow[i].getEndpoint().knn;
			checkedflow[i].clearNeighbors();

			for (int j = 0; j < start_nearestk.size(); j++) {
				int sid = start_nearestk.get(j);
				// Same rule as the single pass: origin id sid and destination id sid+1 both near,
				// e.g. sid 6 refers to flow 3.
				if (end_nearestk.contains(sid+1)) {
					PointFlow nbFlow =  flow_store[sid/2];
					
					double angle = angleBetweenTwoFlows(checkedflow[i], nbFlow);
					
					if (angle > maxAngle) continue;

					checkedflow[i].addNeighbor(nbFlow);
				}
			}
		}
		System.out.println("Time used (seconds): " + (System.currentTimeMillis() - time) / 1000);
		time = System.currentTimeMillis();

		//////////////////////////////////////
		//     Flow Neighbors Histogram
		//////////////////////////////////////
		System.out.println("\nFlow Neighbors Histogram");
		int[] flowNbsStats = new int[10];
		Arrays.fill(flowNbsStats, 0);
		int sum = 0;
		for (int i = 0; i < checkedflow.length; i++) {
			sum += checkedflow[i].getNeighborSize();
			if (checkedflow[i].getNeighborSize() >= 9)
				flowNbsStats[9]++;
			else
				flowNbsStats[checkedflow[i].getNeighborSize()]++;
		}
		
		// Float average, e.g. 2999 neighbours over 2000 flows is about 1.5.
		averageNeighFlow =(float) sum/checkedflow.length;
		System.out.println("#Neighbors\t#Flows. (average = "+ averageNeighFlow + ")");
		if(printmore)
		{
			for (int i = 0; i < flowNbsStats.length; i++) {
				System.out.println("\t" + i + "\t" + flowNbsStats[i]);
			}
		}

		/////////////////////////////////////////////////////////
		//         DBSCAN Flow Clustering
		/////////////////////////////////////////////////////////

		System.out.println("\nDBSCAN Flow Clustering: \nk=" + k + ", maxD=" + maxDist+ ", maxA=" + maxAngle);
		Arrays.sort(checkedflow);			

		int clid = 0;
		for (int i = 0; i < checkedflow.length; i++) {
			checkedflow[i].setClusterid(-1);
		}

		if (checkedflow[0].getNeighborWeight() > checkedflow[checkedflow.length - 1].getNeighborWeight()) {
			System.err.println("Error: flow order is wrong. ");
		}
		// Expansion follows the single pass: start from the heaviest unlabelled flow, measure
		// distance and angle against it, label on enqueue.
		for (int i = checkedflow.length - 1; i >= 0; i--) {
			int flowid = checkedflow[i].getId();

			if (checkedflow[i].getClusterid() == -1) {
				ArrayList<Integer> seed = new ArrayList<Integer>();
				seed.add(flowid);

				while (seed.size() > 0) {
					Integer currentFlow = seed.get(0);
					seed.remove(0);
					PointFlow flow = flow_store[currentFlow];
					ArrayList<Integer> neighbors = flow.getNeighbors();

					double x1 = checkedflow[i].getStartpoint().getX() - flow.getStartpoint().getX();
					double y1 = checkedflow[i].getStartpoint().getY() - flow.getStartpoint().getY();
					double x2 = checkedflow[i].getEndpoint().getX() - flow.getEndpoint().getX();
					double y2 = checkedflow[i].getEndpoint().getY() - flow.getEndpoint().getY();
					double disto = Math.sqrt(x1 * x1 + y1 * y1);
					double distd =  Math.sqrt(x2 * x2 + y2 * y2);

					if (disto > maxDist || distd > maxDist) {
						continue;
					}

					for (int m = 0; m < neighbors.size(); m++) {
						flow = flow_store[neighbors.get(m)];
						if (flow.getClusterid() == -1) {
							double angle = angleBetweenTwoFlows(checkedflow[i], flow);					
							
							
							if (angle > maxAngle) continue;

							seed.add(flow.getId());
							flow.setClusterid(clid);
						}
					}
				}
				clid++;
            }
		}

		System.out.println("\n#Flow DBSCAN Clusters: " + clid);
		resultNumClusters = clid;

		/////////////////////////////////////////////
		//    Calculate averages of flow clusters
		/////////////////////////////////////////////
		flows = new double[clid][5];
		boolean [] filterflowsflag = new boolean[clid];
		
		for (int i = 0; i < flows.length; i++) {
			filterflowsflag[i] = false;
			for (int j = 0; j < 5; j++) {
				flows[i][j] = 0;
			}
		}

		int clusteredfiltersize =0 ;
		int totalweight = 0;

		// Sums are weighted by flow weight and index flows by clusterid directly.
		for (int i = 0; i < checkedflow.length; i++) {
			int clusid = checkedflow[i].getClusterid();
			flows[clusid][0] += checkedflow[i].getStartpoint().getX()* checkedflow[i].getWeight();
			flows[clusid][1] += checkedflow[i].getStartpoint().getY()* checkedflow[i].getWeight();
			flows[clusid][2] += checkedflow[i].getEndpoint().getX()* checkedflow[i].getWeight();
			flows[clusid][3] += checkedflow[i].getEndpoint().getY()* checkedflow[i].getWeight();
			flows[clusid][4] += checkedflow[i].getWeight();
			totalweight += checkedflow[i].getWeight();
		}

		// Mean weight per cluster, e.g. total weight 300 over 100 clusters gives 3.
		double mean = totalweight*1.0f/flows.length;
		double stddev = 0;
		int count = 0;
		for (int i = 0; i < flows.length; i++) {
			// A cluster with zero weight ends this scale before the statistics or the recursion
			// step.
			if (flows[i][4] == 0) {
				System.out.println("Error: NO flow was assigned to a certain cluster. Location = error0001. ");
				return ;
			}

			flows[i][0] = flows[i][0] /  (flows[i][4]);
			flows[i][1] = flows[i][1] /  (flows[i][4]);
			flows[i][2] = flows[i][2] /  (flows[i][4]);
			flows[i][3] = flows[i][3] /  (flows[i][4]);

			// Only clusters below the mean enter the spread, and count holds how many did.
			if(flows[i][4] < mean)
			{
				stddev += (flows[i][4] - mean)*(flows[i][4] - mean);
				count++;
			}
		}
		// Example: 50 clusters of weight 1 with mean 3 give (1 − 3)² × 50 / 50 = 4, a spread of 2,
		// and a threshold of (int)(3 − 2 + 0.5) = 1.
		stddev = Math.sqrt(stddev/count);
		int scaleThreshold = (int)(mean-stddev+.5);

		boolean maxDistChanged = false;
		// Sparse neighbourhoods enlarge maxDist for the next scale, e.g. 20 + 50 = 70, capped at
		// maxdistMax.
		if(averageNeighFlow<1.5){
			float oldmaxD = maxDist;
			this.maxDist += this.scaleinterval;
			if(maxDist > this.maxdistMax) maxDist = this.maxdistMax;
			
			// Counts as a change only when the increase exceeds 0.1% of the new value; at the cap,
			// e.g. 520 stays 520, there is none.
			if(maxDist - oldmaxD > maxDist*0.001f) maxDistChanged = true;
		}
				
		System.out.println("totalweight="+totalweight+", mean = "+(float)mean+", stddev= "+(float)stddev+": scaleThreshold= "+scaleThreshold);

		//filter  
		for (int i = 0; i < flows.length; i++) {
			// Clusters below the threshold are marked for removal; clusteredfiltersize counts
			// those kept.
			if(flows[i][4] < scaleThreshold) filterflowsflag[i] = true;
			else clusteredfiltersize ++;
		}

		//////////////////////////////////////
		//  Flow Cluster Histogram 
		//////////////////////////////////////
		dpoints = new ArrayList<Point>();
		int[] flowClusterStats = new int[20];

		show_threshold = 1;

		count = 0;
		float totalFlow = 0;
		int []topflows = new int[flows.length];
		for (int i = 0; i < flows.length; i++) {
			topflows[i] = (int)flows[i][4];
			// totalFlow sums every cluster here, not only those passing show_threshold.
			totalFlow += (float)flows[i][4];

			if (flows[i][4] >= show_threshold) {
				dpoints.add(new Point(2 * count, flows[i][0], flows[i][1]));
				dpoints.add(new Point(2 * count + 1, flows[i][2], flows[i][3]));

				if (flows[i][4] / 10 >= 19)
					flowClusterStats[19]++;
				else
					flowClusterStats[(int) (flows[i][4] / 10)]++;
				count++;
			}
		}

		this.resultMappedCluster = count;
		if(this.printmore){
			System.out.println("Flow Cluster Histogram (for clusters with #flows >= " + show_threshold + ")");
			System.out.println("\t#Flows\t#Flow Clusters (Total=" + count + ")");
			for (int i = 0; i < flowClusterStats.length; i++) {
				if(flowClusterStats[i]>0)
				System.out.println("\t" + (i * 10) + "\t" + flowClusterStats[i]);
			}
		}
		System.out.println("Total flows in clusters with #flows >= " + show_threshold + ": " + totalFlow);
		
		if(printmore){
			System.out.println("Top Flows are:");

			Arrays.sort(topflows);
			int printlenth = 11;
			if(printlenth > topflows.length + 1) printlenth = topflows.length + 1;
			for (int i = 1; i < printlenth; i++) {
				System.out.println("\t"+topflows[topflows.length-i]);
			}
		}

		// flowMapping is skipped for real data when 1000 or more clusters would be drawn.
		if(synthetic){
			simpleFlowMapping();
		}
		else{ if(resultMappedCluster < 1000) flowMapping();
		}

		///////////////////////////////////////////////////////////////////////
		//collect flows as points for recursive clustering  
		//filterflowsflag indicate if a flow should be filtered
		///////////////////////////////////////////////////////////////////////

		int nextFlowsize = flows.length; 

		// With filtering only kept clusters move on to the next scale.
		if(filternoise){
			nextFlowsize = clusteredfiltersize;  
			
			System.out.println("Flow threshold for next scale is: "+scaleThreshold);		
		}

		// Rows hold origin id, destination id and volume, matching the order of the shapes in the
		// shapefile.
		int[][] flowtable = new int[nextFlowsize][3];
		double[][] outputPntXY = new double[nextFlowsize][5];
				
		flow_store = new PointFlow[nextFlowsize];
		
		if(filternoise){
			int ii = 0;

			count = 0;
			for (int i = 0; i < flows.length; i++) {
				if(!filterflowsflag[i]){
					
					
					for (int j = 0; j < 4; j++) {
						outputPntXY[ii][j] = flows[i][j];
					}
					outputPntXY[ii][4] = flows[i][4];
					
					// Ids 2ii and 2ii+1 match the shapes at positions 2ii and 2ii+1 written by
					// exportPointShp.
					flowtable[ii][0] = 2*ii;
					flowtable[ii][1] = 2*ii+1;
					flowtable[ii][2] = (int) flows[i][4];

					// count and ii advance together, so new flow ids run from 0 without gaps, as
					// flow_store indexing needs.
					Point po = new Point(2 * count, flows[i][0], flows[i][1]);
					Point pd = new Point(2 * count + 1, flows[i][2], flows[i][3]);	

					// A kept cluster becomes one flow weighted by its summed weight, truncated to
					// int, so the next scale's weighted means count each cluster by its mass.
					flow_store[count] = new PointFlow(count, po, pd, (int)flows[i][4], null);	
					
					count++;
					ii++;					
				}

			}
			System.out.println(count+" flow remains after filtering out noise.");
		}
		else{
			// Without filtering every cluster carries on, using the same id rule.
			for (int i = 0; i < flows.length; i++) {	
				for (int j = 0; j < 4; j++) {
					outputPntXY[i][j] = flows[i][j];
				}
				flowtable[i][0] = 2*i;
				flowtable[i][1] = 2*i+1;
				flowtable[i][2] = (int) flows[i][4];	

				Point po = new Point(2 * i, flows[i][0], flows[i][1]);
				Point pd = new Point(2 * i + 1, flows[i][2], flows[i][3]);	
				flow_store[i] = new PointFlow(i, po, pd, (int)flows[i][4], null);
			}
		}
		
		//			output original flows for comparison
		if(output){
			
			// Files are named by data kind and scale, so each scale writes its own pair.
			String outputfilename ="c:/temp/dbscanflows/";
			if(synthetic){
				outputfilename+= "synthetic_pts_scale_"+scale;
			}else {
				outputfilename+= "taxi_pts_scale_"+scale;
			}	

			exportPointShp(outputPntXY,outputfilename+".shp");
			exportFlowtable(flowtable,outputfilename+".csv");

		}

		// maxDist is stored multiplied by 100.
		statistics[scale][0] = inputmaxDist*100+"";
		statistics[scale][1] = averageNeighFlow+"";
		statistics[scale][2] = clid+"";
		statistics[scale][3] = (float)mean+"";
		statistics[scale][4] = (float)stddev+"";
		statistics[scale][5] = flow_store.length+"";

		statistics[scale][6] = totalFlow+"";

		//scale selection and recursion
		if(flow_store.length<=1 ||(flow_store.length>=totalinputflow && maxDistChanged == false)) {
			
			// Reached when at most one flow remains, or when no cluster was dropped and maxDist
			// did not grow; the table of all scales is printed and the recursion ends.
			for (int i = 0; i < statistics.length; i++) {
				System.out.println();
				// Printing stops at the first row no scale has filled.
				if(statistics[i][0] ==null || statistics[i][0].isEmpty()) break;

				System.out.print(i+" ");
				for (int k = 0; k < statistics[0].length; k++) {
					// Cells are cut to eight characters and padded, so the columns line up.
					if(statistics[i][k].length()>8) System.out.print("\t"+statistics[i][k].substring(0, 8));
					else System.out.print("\t"+statistics[i][k]);
					
					for (int pad = statistics[i][k].length(); pad <= 8; pad++) {
						System.out.print(" ");
					}
				}	
			}
			
			return;
		}

		System.out.println("\n\t# flows generated =\t" + flow_store.length);
		
		// The surviving cluster flows become the input of the next scale, and checkData rebuilds
		// the unique point lists for them.
		checkedflow = new PointFlow[flow_store.length];
		System.arraycopy(flow_store, 0, checkedflow, 0, flow_store.length);
		
		checkData();
		
		// Recursion depth equals the number of scales run, and each level replaces flow_store and
		// checkedflow.
		Hierarchical_DBSCAN_FlowClustering();
	}

	/**
	 * Writes a tiny square around each origin and each destination; shape 2i belongs to the origin
	 * and 2i+1 to the destination of row i.
	 */
	private void exportPointShp(double [][]outputPntXY, String filename){
		
		Shape[] shapes = new Shape[outputPntXY.length*2];
		
		double x = 0;
		double y = 0;
		// Half side length, so each square is 0.00002 units wide.
		double r = 0.00001;
		for (int i = 0; i < outputPntXY.length; i++) {
			
			x = outputPntXY[i][0];
			y = outputPntXY[i][1];
			
			GeneralPath p = new GeneralPath();			
			p.moveTo(x - r, y-r);
			p.lineTo(x - r, y + r);
			p.lineTo(x + r, y + r);
			p.lineTo(x + r, y - r);
			p.closePath();
			
			shapes[2*i]= p;
			
			x = outputPntXY[i][2];
			y = outputPntXY[i][3];
			
			p = new GeneralPath();
			p.moveTo(x - r, y-r);
			p.lineTo(x - r, y + r);
			p.lineTo(x + r, y + r);
			p.lineTo(x + r, y - r);
			p.closePath();
			
			shapes[2*i+1]= p;			
		}	
		ShapefileDataReader.writeShapes(shapes,filename,ShapeType.POLYGON);
	}
	
	/**
	 * Columns OID, DID and Volume line up with the flowtable rows built in the hierarchical run.
	 */
	private void exportFlowtable(int [][] ouputdata ,String filename){		
		ReadCSVFile.writeToCSV(new String[]{"OID","DID","Volume"}, null, ouputdata, filename);
	}

	/**
	 * show flows as normal
	 */
	private void flowMapping(){
		// Draws each mapped cluster as a flow between two tiny squares, using the regionalization
		// flow map types with unit areas and populations.
		System.out.println("Flows >= "+show_threshold+" are mapped");
		
		///////////////////////////////
		///   Flow mapping
		///////////////////////////////

		//dpoints have been pre-filtered.
		float[][] weight = new float[dpoints.size()][dpoints.size()];
		// n_ind walks dpoints in steps of two, so the second mapped cluster puts its volume at
		// weight[2][3], from its origin to its destination.
		int n_ind = 0;
		int t_ind = 0;
		for (int i = 0; i < flows.length; i++) {
			// Uses the same threshold test that filled dpoints, keeping matrix rows and points
			// aligned.
			if (flows[i][4] >= show_threshold) {
				t_ind = n_ind + 1;
				weight[n_ind][t_ind] = (float) flows[i][4];
				n_ind += 2;
			}
		}
		GeneralPath[] areas = new GeneralPath[dpoints.size()];

		double x = 0;
		double y = 0;
		double r = 0;
		for (int i = 0; i < dpoints.size(); i++) {
			x = y = 0;
			
			// Coordinates are divided by datascale to return to file units.
			x = dpoints.get(i).getX() /datascale;
			y = dpoints.get(i).getY() /datascale;
			r = 0.00001;
			areas[i] = new GeneralPath();
			areas[i].moveTo(x - r, y - r);
			areas[i].lineTo(x - r, y + r);
			areas[i].lineTo(x + r, y + r);
			areas[i].lineTo(x + r, y - r);
			areas[i].closePath();				
		}

		// Entries below show_threshold become zero; with the threshold at 1 this only clears
		// fractional volumes.
		float[][] weightf = new float[dpoints.size()][dpoints.size()];
		for (int i = 0; i < dpoints.size(); i++) {
			for (int j = 0; j < dpoints.size(); j++) {
				if(weight[i][j] >=show_threshold) weightf[i][j]= weight[i][j];
				else weightf[i][j] = 0;	
			}	
		}
		
		int size = areas.length;
		// Lists every pair as (origin index, destination index, weight), size × size rows.
		float[][] flowMatrix = new float[size * size][3];
		float[] unitAreas = new float[size];
		float[] unitPopulation = new float[size];
		int[][] regionalization = new int[size][2];

		// Every point is its own region with area and population 1.
		for (int index2 = 0; index2 < size; index2++) {
			unitAreas[index2] = 1;
			unitPopulation[index2] = 1;
			regionalization[index2][0] = index2;
			regionalization[index2][1] = index2;
		}

		for (int index1 = 0; index1 < size; index1++) {
			for (int index2 = 0; index2 < size; index2++) {
				flowMatrix[index1 * size + index2][0] = index1;
				flowMatrix[index1 * size + index2][1] = index2;
				flowMatrix[index1 * size + index2][2] = weightf[index1][index2];
			}
		}

		ExpectationSI expectation = new ExpectationSI_RAW();
		expectation.setFlowData(weightf, unitPopulation);

		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);
		//no cluster layer
		FlowMap flowMap = new FlowMap(expectation, measure);
		
		// The outline layer is added before the data is set.
		if (backgroundPolygons != null) {
			Layer layer = flowMap.addDataLayer(backgroundPolygons, 5);
			layer.setFill(false);
		}
		
		flowMap.setAreaPop(false,false);

		flowMap.setData(areas, unitAreas, unitPopulation, weightf, regionalization, expectation, measure);
		flowMap.setLineType(0);
		flowMap.setOrgTransparency(255);
		flowMap.setDesTransparency(255);
		
		JFrame frame = new JFrame(this.getTitle());
		frame.getContentPane().add(flowMap);
		frame.setSize(new Dimension(1200, 800));
		frame.setVisible(true);
	}

	/**
	 * show flows with line plot
	 */
	private void simpleFlowMapping() {
		// Plots each cluster as a line from its mean origin to its mean destination, with the line
		// width the cluster volume divided by 10.
		int numf = flows.length;
		double[] xdata = new double[numf * 2+4]; // source point, target point
		double[] ydata = new double[numf * 2+4];
		float[] linewidth = new float[numf * 2+4];
		
		
		Color[] linecolor = new Color[numf * 2+4];
		
		Color c = Color.darkGray;
		for (int cid = 0; cid < flows.length; cid++) {	
			
			xdata[cid * 2] = flows[cid][0];
			ydata[cid * 2] = flows[cid][1];				
			// e.g. a cluster of weight 35 is drawn 3.5 wide.
			linewidth[cid * 2] = (float)(flows[cid][4]/10);
			linecolor[cid * 2] =   c;
			
			xdata[cid * 2 + 1] = flows[cid][2];
			ydata[cid * 2 + 1] = flows[cid][3];				
			linewidth[cid * 2 + 1] = (float)(flows[cid][4]/10);
			linecolor[cid * 2 + 1] = c;
		}
		// extent corners so every plot shares the same bounds
		int d = flows.length * 2;
		// Four extra slots form two zero-length segments at (xmin, ymin) and (xmax, ymax), so
		// every scale's plot spans the same extent.
		xdata[d] = xmin;
		ydata[d] = ymin;
		xdata[d+1] = xmin;
		ydata[d+1] = ymin;
		xdata[d+2] = xmax;
		ydata[d+2] = ymax;
		xdata[d+3] = xmax;
		ydata[d+3] = ymax;
		for(int i=0;i<4;i++)
		{
			linewidth[d+i] = 1; 
			linecolor[d+i] = Color.gray;
		}
		LinePlot plot2 = new LinePlot();

		plot2.setData(xdata, ydata, linewidth, linecolor);
		plot2.drawGradientBackground = false;
		plot2.drawGrids = false;
		plot2.setLabel("X", "Y", null);
		JFrame f = new JFrame(this.getTitle());

		f.setSize(600, 600);
		f.setLocation(900, 300);
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(plot2);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}

	/**
	 * @param flowA
	 * @param flowB
	 * @return angle between the directions of the two flows, in [0, PI]
	 */
	private static double angleBetweenTwoFlows(PointFlow flowA, PointFlow flowB) {
		// Compares the direction of each flow, from origin to destination, irrespective of length
		// or position.
		Point orig1 = (Point) flowA.getStartpoint();
		Point dest1 = (Point) flowA.getEndpoint();
		Point orig2 = (Point) flowB.getStartpoint();
		Point dest2 = (Point) flowB.getEndpoint();
		
		double angle1 = 
				Math.atan2(dest1.getY() - orig1.getY(), dest1.getX() - orig1.getX());// dest1 - orig1
		double angle2 = 
				Math.atan2(dest2.getY() - orig2.getY(), dest2.getX() - orig2.getX());

		// atan2 gives values in (−π, π]; shifting negatives by 2π maps both onto [0, 2π).
		if (angle1 < 0) angle1+= Math.PI * 2;
		if (angle2 < 0) angle2+= Math.PI * 2;
		
		// Folding differences above π gives the smaller turn, e.g. 350° and 10° differ by 340°,
		// which becomes 20°.
		angle1 = Math.abs(angle1 - angle2);
		
		if (angle1 > Math.PI) angle1 = Math.PI * 2 - angle1;
		return angle1;
	}
	
	/**
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return angle between vectors (x1,y1) and (x2,y2), in [0, PI]
	 */
	private static double angleBetweenTwoVectors(double x1, double y1, double x2, double y2) {
		// Same folding as angleBetweenTwoFlows, applied to plain vectors.
		double angle1 = Math.atan2(y1, x1);
		double angle2 =	Math.atan2(y2, x2);

		if (angle1 < 0) angle1+= Math.PI * 2;
		if (angle2 < 0) angle2+= Math.PI * 2;
		
		angle1 = Math.abs(angle1 - angle2);
		
		if (angle1 > Math.PI) angle1 = Math.PI * 2 - angle1;
		return angle1;
	}

	public static void main_(String[] args) {
		// Worked case: dest1 is (−1, 0) and dest2 is (0, −1), giving atan2 values π and −π/2,
		// shifted to π and 3π/2, so the printed angle is π/2.
		Point orig1 = new Point(0, 0, 0);
		Point orig2 = new Point(0, 0, 0);
		Point dest1 = new Point(0, -1, 0);
		Point dest2 = new Point(0, 0, -1);
		
		double angle1 = 
				Math.atan2(dest1.getY() - orig1.getY(), dest1.getX() - orig1.getX());// dest1 - orig1
		double angle2 = 
				Math.atan2(dest2.getY() - orig2.getY(), dest2.getX() - orig2.getX());
		System.out.println(angle1 + "\t" + angle2);
		if (angle1 < 0) angle1+= Math.PI * 2;
		if (angle2 < 0) angle2+= Math.PI * 2;
		System.out.println(angle1 + "\t" + angle2);
		angle1 = Math.abs(angle1 - angle2);
		if (angle1 > Math.PI) angle1 = Math.PI * 2 - angle1;
		
		System.out.println(angle1 );
	}

	// return [x1,y1,x2,y2, volume]
	private double[][] mergeFlowClusters(Hashtable merge, double[][] flows) {

		// The key of each entry encodes two cluster indexes; pairs that point within 15° of each
		// other and have both ends within maxDist are merged.
		System.out.println("\nMerging clusters (15 maxdegree, 1km dist)");
		
		// merged clusters store -1 - (target cluster) as volume
		Enumeration<Long> mergepairs = merge.keys();
		while (mergepairs.hasMoreElements()) {
			Long pair = (Long) mergepairs.nextElement();
			// The key is split as c1 = pair / 100000 and c2 = pair % 100000, e.g. 1200034 gives
			// clusters 12 and 34.
			int c1 = (int)(pair/100000);
			// A negative volume is a forward reference, e.g. −6 means the cluster was merged into
			// −1 − (−6) = 5; the loop follows such links to the cluster still alive.
			while(flows[c1][4]<0){
				c1 = -1- (int)flows[c1][4];
			}
		
			int c2 = (int)(pair%100000);
			while(flows[c2][4]<0){
				c2 = -1- (int)flows[c2][4];
			}
			
			// Pairs already in the same cluster are skipped.
			if(c1==c2) continue;
			
			double x1 = flows[c1][2] - flows[c1][0];
			double y1 = flows[c1][3] - flows[c1][1];
			double x2 = flows[c2][2] - flows[c2][0];
			double y2 = flows[c2][3] - flows[c2][1];
			double angle = angleBetweenTwoVectors(x1,y1,x2,y2); 
			//check distance
			x1 =  flows[c2][0] - flows[c1][0];
			y1 =  flows[c2][1] - flows[c1][1];
			x2 =  flows[c2][2] - flows[c1][2];
			y2 =  flows[c2][3] - flows[c1][3];
			
			double disto = Math.sqrt(x1 * x1 + y1 * y1);
			double distd = Math.sqrt(x2 * x2 + y2 * y2);
			
			if (angle<Math.PI/12 && disto<maxDist && distd<maxDist) {
				double v1 = flows[c1][4];
				double v2 = flows[c2][4];
				if(v1<=0 || v2<=0){
					System.err.println("Error: this cluster has been merged or not a flow");
				}
				for (int i = 0; i < 4; i++) {
					// Endpoints become the volume-weighted mean, e.g. x 0 with volume 3 and x 4
					// with volume 1 give 1; c1 gets the same coordinates.
					flows[c2][i] = (flows[c1][i]*v1+flows[c2][i]*v2)/(v1+v2);
					flows[c1][i] = flows[c2][i];
				}
				flows[c2][4] = v1+v2;
				// c2 keeps the summed volume, and c1 stores −1 − c2 so later pairs naming c1
				// follow the link to c2.
				flows[c1][4] = -1- c2;
			}
						
		}
		
		int count = 0;
		for (int i = 0; i < flows.length; i++) {
			if (flows[i][4]>=0) {
				count++;
			}
		}
		double [][] mergedflows = new double[count][5];
		System.out.println("\n#Merged flow Clusters = " +count );	

		count = 0;
		for (int i = 0; i < flows.length; i++) {
			if (flows[i][4]>=0) {
				// Keeps only rows with volume zero or more; the rows are shared with flows, not
				// copied.
				mergedflows[count]= flows[i];
				count++;
			}
		}
		

		//////////////////////////////////////
		//  Flow Cluster Histogram 
		//////////////////////////////////////
		int[] flowClusterStats = new int[20];
		double totalFlow = 0;
		for (int i = 0; i < mergedflows.length; i++) {

			totalFlow += mergedflows[i][4];
			if(mergedflows[i][4]>=0){
				// Same ten-wide binning as the clustering histograms.
				if (mergedflows[i][4] / 10 >= 19)
					flowClusterStats[19]++;
				else
					flowClusterStats[(int) (mergedflows[i][4] / 10)]++;
			}
		}
		System.out.println("Merged flow cluster histogram...");
		System.out.println("\t#Flows\t#Flow Clusters");
		for (int i = 0; i < flowClusterStats.length; i++) {
			System.out.println("\t" + (i * 10) + "\t" + flowClusterStats[i]);
		}
		System.out.println("Total flows contained in clusters: " + totalFlow);
		
		return mergedflows;
	}

	//update  xmin, ymin, xmax, ymax, halfrange;
	private void updateMinMax(double [] xdata, double [] ydata){
		 // Starts from the int limits, so coordinates must lie within the int range to be picked
		 // up.
		 xmin = Integer.MAX_VALUE ;
		 ymin = Integer.MAX_VALUE ;
		 xmax = Integer.MIN_VALUE ;
		 ymax = Integer.MIN_VALUE ;
		
		for (int i = 0; i < xdata.length; i++) {
			if(xdata[i] < xmin) xmin = xdata[i];
			if(xdata[i] > xmax) xmax = xdata[i];

			if(ydata[i] < ymin) ymin = ydata[i];
			if(ydata[i] > ymax) ymax = ydata[i];	
		}
		
		double xrange = xmax - xmin;
		double yrange = ymax - ymin;
		// halfrange is half the smaller side, e.g. width 1000 and height 800 give 400.
		if (xrange > yrange) {
			halfrange = yrange / 2;
		}else
			halfrange = xrange / 2;
	}
	
}
