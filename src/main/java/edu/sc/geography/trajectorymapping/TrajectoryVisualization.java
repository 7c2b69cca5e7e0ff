/*
 * Builds a Swing desktop for exploring animal trajectories, then loads every dataset from fixed
 * paths under the data folder as soon as it is constructed. loadData turns trajectory points into
 * a trajectory-by-day region matrix. It also fills a centroid flow matrix that feeds the SI
 * expectation and measure objects, and orders regions and trajectories with average-link ordering
 * refined by optimal leaf ordering. Choosing variables calls variableSelected, which records
 * whether the choice is univariate. The later weight event then runs a univariate classification
 * or trains a SOM, whose cell colours are pushed onto trajectories in the space-time viewer.
 * Frames must exist before loadData runs, because its success and error paths show and hide them.
 */
package edu.sc.geography.trajectorymapping;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.HD.BasicCell;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.dimension.hypertree.SubspaceChooserEvent;
import edu.sc.geography.dimension.hypertree.SubspaceChooserListener;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.ordering.LinearOrderingAverageLink;
import edu.sc.geography.ordering.OptimalLeafOrdering;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.util.ColorSetting;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SystemOutput;
import edu.sc.geography.util.findDataFolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.net.URL;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TrajectoryVisualization extends javax.swing.JFrame{

	private static final long serialVersionUID = 8902815866103332747L;
	private JFileChooser fileChooser = new JFileChooser();
	
	private DataSetByInstances data;
	
	private DataInstancesToDataEntries instancesToEntries = new DataInstancesToDataEntries();
	private SomUmat somumat = new SomUmat();
	private SomVis somvis = new SomVis();
	private TrajectorySpaceTimeViewer tstViewer = new TrajectorySpaceTimeViewer();
	
	private CoordinationManagerGUI cm = new CoordinationManagerGUI();
	private JPanel mvConfigurePanel = new JPanel(new BorderLayout());
	
	private ClassificationUI uvclassification = new ClassificationUI();
	private DataPreprocessing selVariables = new DataPreprocessing();

	/**
	 * Written by variableSelected and read by variableWeightsConfigured, so the weights event
	 * branches on whatever the most recent selection was.
	 */
	private boolean univariate = false;
	/**
	 * Attribute names of the most recent selection, kept in the same order as the selected
	 * indices.
	 */
	private String[] selectedVarNames = null;

	private JInternalFrame controlFrame;
	private JInternalFrame somFrame;
	private JInternalFrame mapFrame;
	private JInternalFrame tstFrame;
	private JInternalFrame helpFrame;
	private JInternalFrame loadingDataFrame;
	
	/**
	 * Polygons read from the shapefile in file order; they are handed to trjMap and used by
	 * prepareRegionShapes.
	 */
	private Shape[] unitShapes;
	private Shape[][] regionShapes;
	/**
	 * Region of each centroid index, sized 2875; when several trajectory rows name the same
	 * centroid, the last row wins, and centroids never named keep region 0.
	 */
	private int[] regIDs;
	/**
	 * Same region values as regIDs, in a one-column-per-centroid form passed to trjMap and
	 * RegUtil.
	 */
	private int[][] regResults;
	/**
	 * Every cell of the trajectory CSV parsed as a float, one row per recorded point.
	 */
	private float[][] trjData;

	// spatial and temporal ordering related variables
	private LinearOrderingAverageLink alo;
	private OptimalLeafOrdering optlo;

	private ExpectationSI ex = new ExpectationSI_RAW();	
	private MeasureSI measure = new MeasureSI_RAW();
	private float[][] flows;
	/**
	 * Receives the same ex and measure instances that loadData later fills with flow data.
	 */
	protected TrajectoryMap trjMap = new TrajectoryMap(ex, measure);
	private Layer player = null;	
	
	private JPanel controlPanel;
	private JPanel rExplorer;
	private JDesktopPane desktop;	
	
	private JScrollPane scrollPaneMV;	
	
	JEditorPane helpTOC;
	JEditorPane helpMain;
	
	/**
	 * Builds the frames, then wires listeners, then loads data, all before main makes the window
	 * visible.
	 */
	public TrajectoryVisualization(){
		super();
		
		// init GUI
		initGUI();
		setConnections();
		
		// load data
		loadData();
	}
	
	private void initGUI(){

		desktop = new JDesktopPane();
		desktop.setBackground(new Color(176, 202, 254)); 
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JScrollPane(desktop));
		setContentPane(p);
		
		mvConfigurePanel.add(selVariables, BorderLayout.WEST);
		
		controlPanel = new JPanel(new BorderLayout());
		Border b = BorderFactory.createTitledBorder("Data");
		mvConfigurePanel.setBorder(b);
		controlPanel.add(mvConfigurePanel, BorderLayout.CENTER);
		
		// Resizable, not closable, maximizable and iconifiable, so the user can only minimise this
		// frame; makeControlPanelTop restores it from an icon.
		controlFrame = new JInternalFrame("Control", true, false, true, true);
		controlFrame.setPreferredSize(new Dimension(405,405));
		controlFrame.setContentPane(controlPanel); 
		controlFrame.setBounds(5, 5, 405, 405); 
		controlFrame.setVisible(false); 
		desktop.add(controlFrame);
		
		
		// SOM panel
		somvis.setPreferredSize(new Dimension(360,360));
		somFrame = new JInternalFrame("SOM", true, false, true, true);
		JScrollPane scrollPane = new JScrollPane(somvis);
		somFrame.setContentPane(scrollPane); 
		somFrame.setBounds(5, 435, 405, 400); 
		somFrame.setVisible(false);
		desktop.add(somFrame);
		
		// Map panel
		mapFrame = new JInternalFrame("Map", true, false, true, true);
		scrollPane = new JScrollPane(trjMap);
		scrollPane.setPreferredSize(new Dimension(600,400));
		mapFrame.setContentPane(scrollPane); 
		mapFrame.setBounds(425, 5, 700, 500); 
		mapFrame.setVisible(false);
		desktop.add(mapFrame);
		
		// Trajectory
		tstFrame = new JInternalFrame("Trajectory", true, false, true, true);
		scrollPane = new JScrollPane(tstViewer);
		scrollPane.setPreferredSize(new Dimension(700,320));
		tstFrame.setContentPane(scrollPane); 
		tstFrame.setBounds(425, 515, 700, 320); 
		tstFrame.setVisible(false);
		desktop.add(tstFrame);

		// Help panel
		helpFrame = new JInternalFrame("Help", true, true, true, true);
		URL helpGif = null;
		scrollPane = new JScrollPane(makeHelpSplitPanes());
		scrollPane.setPreferredSize(new Dimension(410,460));
		helpFrame.setContentPane(makeHelpSplitPanes());
		helpFrame.setBounds(5, 5, 500, 460); 
		helpFrame.setVisible(false);

		desktop.add(helpFrame);
		helpFrame.setVisible(false);
		
		// loading data
		loadingDataFrame = new JInternalFrame("Loading data ...", false, false, false, false);
		loadingDataFrame.setContentPane(new JLabel("Loading data, please wait...."));
		loadingDataFrame.setSize(200, 50);
		loadingDataFrame.setBounds(500, 460, 200, 50);
		desktop.add(loadingDataFrame); 
		loadingDataFrame.setVisible(false);

	}
	
	protected void setViewBackgroundColor(Color c)
	{
		trjMap.getMap().setBackground(c);
		somvis.getSomViewer().setBackground(c);
	}
	
	protected void turnOnOffIndication(boolean b){
		trjMap.getMap().setIndicationEnabled(b);
	}
	
	private JComponent makeHelpSplitPanes()
	{
		JLabel message = new JLabel();
		message.setBackground(Color.white);
		return message;
	}

	/**
	 * Turns the outline of the unit-boundary layer on or off, but keeps the layer visible either
	 * way, so only the boundaries change; it needs trjMap to have data from loadData.
	 */
	public void setUnitBoundary(boolean b)
	{
		player = trjMap.getMap().getLayer(trjMap.getUnitBoundId());
		player.setDrawBoundary(b);
		int lid = player.getId();
		trjMap.getMap().setVisibleLayer(lid, true);
	}

	private void setConnections()
	{
		selVariables.addSubspaceChooserListener(new SubspaceChooserListener() {
			// Building a subspace is ignored; only a finished selection moves the workflow on.
			public void subspaceConstructed(SubspaceChooserEvent e)
			{}

			public void subspaceSelected(SubspaceChooserEvent e)
			{
				// variable selected
				variableSelected();
			}
		});
		
		instancesToEntries.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				// variable weights configured
				variableWeightsConfigured();
			}
		});
		
		uvclassification.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				tstFrame.setVisible(true);
			}
		});
		
		somumat.addChangeListener(new ChangeListener(){
			// When SOM training reports a change, the SOM frame appears and somvis receives the
			// trained structure.
			public void stateChanged(ChangeEvent e)
			{
				somFrame.setVisible(true);
				somvis.setSomUmat(somumat.getThis());
			}
		});
		
		somvis.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e)
			{
				// Recolours the trajectory viewer from the current SOM cells, one colour per data
				// instance.
				BasicCell[] cells = somvis.getDenseSOMCellsAsBasicCells();
				int len = cells.length;
				
				// simulate somvis event. update subset color coding as the whole dataset
				int count = 0;
				// Instance indices across all non-null cells must run from 0 to count-1; for
				// example, cells holding 3 and 5 instances give 8 colours, and any id of 8 or more
				// would overflow the array.
				for(int i=0; i<cells.length; i++){
					if(cells[i]!=null)
						count += cells[i].getCountOfInstances();
				}
				
				// Every instance starts with the disabled colour, so only instances that appear in
				// some cell get a cell colour.
				Color[] colors = new Color[count];
				for(int c=0; c<colors.length; c++)
					colors[c] = ColorSetting.disabled;
				
				for(int i=0; i<len; i++){
					if(cells[i]==null)
						continue;
					int[] ids = cells[i].getInstanceIndice();
					Color c = cells[i].color;
					
					// If an index appears in two cells, the later cell's colour wins.
					for(int tt=0; tt<ids.length; tt++){
						colors[ids[tt]] = c;
					}
				}
				
				tstViewer.setColors(colors);
			}
		});
		
		
        addWindowListener(
            new WindowAdapter()
            {
                // Closing the main window ends the whole JVM.
                public void windowClosing(WindowEvent e)
                {
					System.out.println("Program terminated. ");
                    System.exit(0);
                }
            }
        );
        
	}
	
	/**
	 * Reads trajectory points, centroid flows, region polygons and per-region attributes, then
	 * fills the map, viewer and control panels; any exception aborts the load after showing a
	 * dialog.
	 */
	public void loadData(){

		String cvsdatafolder = findDataFolder.find();
		String animalFolder = cvsdatafolder + "starkey/data/";
		String attFileName = animalFolder + "ref_to_reg_10regs.csv";
		String trjFileName = animalFolder + "point_reg.csv";
		String flowFileName = animalFolder + "June17_July13_obs_order_fullorderC_ flowlist_2875centroids.csv";
		String shapeFileName = animalFolder + "regions_clip_Dissolve.shp";
		
		ReadCSVFile csv = null;
		try {
			SystemOutput.println("TRAJECTORY: " + trjFileName);
			ReadCSVFile trjCSV = new ReadCSVFile(trjFileName, true);
			int rowCnt = trjCSV.rowCount;
			int colCnt = trjCSV.colCount;

			// Column positions are fixed: month in 6, day in 7, centroid in 10, and the region in
			// the last column.
			int monthCol = 6;
			int dayCol = 7;
			int hourCol = 8;
			int regCol = colCnt - 1;
			int centroidCol = 10;

			// Fixed sizes: trajectory ids 1 to 88 are stored at index id-1, with 10 regions and 26
			// daily slots.
			int trjNum = 88;
			int regNum = 10;
			int timeNum = 26;
			
			// get x,y data
			trjData = new float[rowCnt][colCnt];
			for(int i=0; i<rowCnt; i++){
				for(int j=0; j<colCnt; j++){
					trjData[i][j] = Float.parseFloat(trjCSV.values[i][j]);
				}
			}
			
			// -1 marks a day for which no region was recorded.
			int[][] dataMatrix = new int[trjNum][timeNum];
			for(int i=0; i<dataMatrix.length; i++)
				Arrays.fill(dataMatrix[i], -1);
			int trjId = 0;
			int timeIdx = 0;
			int preDay = 0;
			
			// load trajectory (animal movement) region information
			for(int i=0; i<rowCnt; i++){
				trjId = Integer.parseInt(trjCSV.values[i][0]);
				int month = Integer.parseInt(trjCSV.values[i][monthCol]);
				int day = Integer.parseInt(trjCSV.values[i][dayCol]);
				
				if(month==6 && day<18)
					continue;
				
				// preDay is compared with the previous row regardless of trajectory, so only the
				// first row of each run of equal days is stored.
				if(month == 6 && day != preDay){
					preDay = day;
					dataMatrix[trjId-1][day-18] = Integer.parseInt(trjCSV.values[i][regCol]);
				}

				if(month == 7 && day != preDay){
					preDay = day;
					dataMatrix[trjId-1][day + 12] = Integer.parseInt(trjCSV.values[i][regCol]);
				}
			}
			
			// Fills gaps: a missing first day takes the first recorded region, then each missing
			// day copies the day before. For example, [-1,-1,4,-1,7] becomes [4,4,4,4,7], while a
			// row with no records stays all -1.
			for(int i=0; i<dataMatrix.length; i++)
			{
				if(dataMatrix[i][0]==-1){
					for(int j=1; j<dataMatrix[i].length; j++)
						if(dataMatrix[i][j]!=-1){
							dataMatrix[i][0] = dataMatrix[i][j];
							break;
						}
				}
				for(int j=1; j<dataMatrix[i].length; j++){
					if(dataMatrix[i][j]==-1)
						dataMatrix[i][j] = dataMatrix[i][j-1];
				}
			}
			
			// Centroid ids are used directly as indices 0 to 2874; a repeated origin-destination
			// pair keeps its last value.
			int centroidNum = 2875;
			ReadCSVFile flowCSV = new ReadCSVFile(flowFileName, true);
			flows = new float[centroidNum][centroidNum];
			for(int i=0; i<flowCSV.rowCount; i++){
				int org = Integer.parseInt(flowCSV.values[i][0]);
				int des = Integer.parseInt(flowCSV.values[i][1]);
				flows[org][des] = Float.parseFloat(flowCSV.values[i][2]);
			}
			
			// measure is pointed at ex only after ex holds the flow matrix.
			ex.setFlowData(flows, null);
			measure.setData(ex);
			
			regIDs = new int[centroidNum];
			regResults = new int[centroidNum][1];
			for(int i=0; i<rowCnt; i++){
				int cenID = Integer.parseInt(trjCSV.values[i][centroidCol]);
				regIDs[cenID] = Integer.parseInt(trjCSV.values[i][regCol]);
				regResults[cenID][0] = Integer.parseInt(trjCSV.values[i][regCol]);
			}
			// Flows are summed into regions using each centroid's region id; the loops below read
			// its first 10 rows and columns.
			float[][] regFlowMatrix = measure.calculateFlowMatrixForRegions(regIDs);

			float[][] matrixData = new float[regNum][regNum];
 			// Float.MIN_VALUE is the smallest positive float, not the most negative, so max starts
 			// just above zero.
 			float max = Float.MIN_VALUE;
			for(int i=0; i<regNum; i++)
				for(int j=0; j<regNum; j++)
					if(max<regFlowMatrix[i][j])
						max = regFlowMatrix[i][j];
			// Turns flow into distance, so the strongest region pair gets distance 0; for example,
			// with max 5,000,000 and a flow of 2,000,000, the distance is 3.0.
			for(int i=0; i<regNum; i++)
				for(int j=0; j<regNum; j++)
					matrixData[i][j] = (max - regFlowMatrix[i][j])/1000000f;
			
			// Average-link ordering supplies the leaf order and encoding, which optimal leaf
			// ordering then refines into the region order.
			optlo = new OptimalLeafOrdering();
			alo = new LinearOrderingAverageLink();
			alo.setDistanceMatrix(matrixData, null);
			optlo.setData(alo.getOrderingResult(), alo.getEncodingResult(), null, matrixData, "ALO");
			int[] orderedRegIds = optlo.getOrderingResult();

			SystemOutput.println("SHAPES: " + shapeFileName);
			ShapeFile shpF = new ShapeFile(shapeFileName);
			int type = shpF.getFileHeader().getShapeType();
			// 5 is the polygon shape type
			if (type != 5) {
				SystemOutput.error("shape file is not polygon type. ");
				loadingDataFrame.setVisible(false);
				JOptionPane.showMessageDialog(this, "shape file is not polygon type", "Loading data",
						JOptionPane.ERROR_MESSAGE);
				// Returning here leaves the loading frame hidden and the map, viewer and panels
				// unfilled.
				return;
			} else {
				unitShapes = MapUtil.createPolygons(shapeFileName);
				SystemOutput.println("   " + unitShapes.length + " shapes (spatial objects).");
			} 

			// trajectory attribute data
			ReadCSVFile attCSV = new ReadCSVFile(attFileName, true);
			double[][] datavalues = new double[trjNum][regNum];
			String[] attnames = new String[regNum];
			for(int i=0; i<attnames.length; i++)
				attnames[i]= "reg"+i;
			for(int i=0; i<attCSV.rowCount; i++)
			{
				int trjID = Integer.parseInt(attCSV.values[i][0]);
				int regID = Integer.parseInt(attCSV.values[i][1]);
				datavalues[trjID-1][regID] += (double)Float.parseFloat(attCSV.values[i][2]);
			}
			MathUtil.convertToPercentageData(datavalues);
			// Each converted value is multiplied by ten.
			for(int i=0; i<datavalues.length; i++)
				for(int k=0; k<datavalues[0].length; k++)
					datavalues[i][k] *=10;
			
			// All-zero coordinates, since the trajectory instances have no point location in this
			// dataset.
			double[] xvalues = new double[datavalues.length];
			double[] yvalues = new double[datavalues.length];
			data = new DataSetByInstances(datavalues, xvalues, yvalues, attnames);

			int[] orderedTrjIds = new int[trjNum];
			matrixData = new float[trjNum][trjNum];
			// Fills a symmetric Euclidean distance matrix between the trajectories' regional
			// profiles; a NaN distance is only reported on stdout and is kept.
			for(int i=0; i<trjNum; i++)
			{
				for(int j=i; j<trjNum; j++){
					matrixData[i][j] = (float)MathUtil.getEuclideanDistance(datavalues[i], datavalues[j]);
					if(Float.isNaN(matrixData[i][j])){
						System.out.println("wrong");
					}
					matrixData[j][i] = matrixData[i][j];
				}
			}
			alo = new LinearOrderingAverageLink();
			alo.setDistanceMatrix(matrixData, null);
			optlo = new OptimalLeafOrdering();
			optlo.setData(alo.getOrderingResult(), alo.getEncodingResult(), null, matrixData, "ALO");
			orderedTrjIds = optlo.getOrderingResult();
			
			// The viewer receives the filled day-region matrix together with the region order and
			// the trajectory order.
			tstViewer.setData(dataMatrix, orderedRegIds, orderedTrjIds);

		} catch (Exception e1) {
			e1.printStackTrace();
			loadingDataFrame.setVisible(false);
			JOptionPane.showMessageDialog(this, "Could not load data: " + e1, "Loading data",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		loadingDataFrame.setVisible(false);

		trjMap.setData(flows, trjData, regResults, unitShapes);
		trjMap.setVisible(true);
		
		instancesToEntries.setDataInstances(data);
		selVariables.setData(data);
		
		// set visibility
		mvConfigurePanel.remove(instancesToEntries);
		mvConfigurePanel.remove(somumat);
		mvConfigurePanel.validate();

		// Registers the map, SOM view and trajectory viewer with the coordination manager.
		cm.addBean(trjMap.getMap());
		cm.addBean(somvis);
		cm.addBean(tstViewer);
		
		mvConfigurePanel.setVisible(true);
		mapFrame.setVisible(true);
		somFrame.setVisible(false);
		tstFrame.setVisible(true);
		
		controlFrame.pack();
		controlFrame.validate();
		controlFrame.setVisible(true);
	}
	
	/**
	 * Builds one polyline per trajectory from rows of (trajectory id, centroid id, x, y) and, as a
	 * side effect, replaces data with per-level region counts. Rows must be grouped by trajectory
	 * id, with ids from 1 to 88.
	 */
	private Shape[] createTrajectoryPolylinesAndAttributes(
			double[][] trajs, int[] cidAid, int[][] aidRid)
	{
		GeneralPath[] shapes = new GeneralPath[88];
		double[] xvalues = new double[shapes.length];
		double[] yvalues = new double[shapes.length];

		int count=1;
		// For L levels there are L(L+1)/2 region columns plus TrajID; with L=3, that is 7 names:
		// TrajID, Reg1.1, Reg2.1, Reg2.2, Reg3.1, Reg3.2, Reg3.3.
		String[] attnames = new String[aidRid[0].length*(aidRid[0].length+1)/2 + 1];
		attnames[0] = "TrajID";
		for(int i=0; i<aidRid[0].length; i++)
			for(int r=0; r<=i; r++)
				attnames[count++] = "Reg" + (i+1) + "." + (r+1);
		
		double[][] datavalues = new double[shapes.length][attnames.length];
		
		GeneralPath path = null;
		int tid = 0;
		int prevTid = 0;
		double randx = 0;
		double randy = 0;
		for(int i=0; i<trajs.length; i++)
		{
			tid = ((Double)trajs[i][0]).intValue();
			int cid = ((Double)trajs[i][1]).intValue();
			int aid = cidAid[cid];

			for(int r=0; r<aidRid[aid].length; r++){
				// The offset (r+1)(r+2)/2-r-1 equals r(r+1)/2, the first slot of level r; for
				// example, level r=2 with region 1 gives 3+1=4, and the +1 below skips TrajID, so
				// the count lands in column 5, Reg3.2.
				int idx = aidRid[aid][r] + (r+1)*(r+2)/2 - r - 1;
				datavalues[tid-1][idx+1]++;
			}
			double x = ((Double)trajs[i][2]) + randx;
			double y = ((Double)trajs[i][3]) + randy;
			
			// Each new trajectory gets a random offset in [-5, 495) on both axes and stores the
			// previous path. Later rows of the same trajectory add a vertex only when the row
			// index is even.
			if(tid!=prevTid){
				randx = Math.random() * 500 - 5;
				randy = Math.random() * 500 - 5;
				x = ((Double)trajs[i][2]) + randx;
				y = ((Double)trajs[i][3]) + randy;
				if(path!=null)
					shapes[prevTid-1] = path;
				path = new GeneralPath();
				path.moveTo(x, y);
				prevTid = tid;
			}
			else
				if(i%2==0)
					path.lineTo(x, y);
		}
		// Stores the last trajectory's path, which the loop never saves itself.
		shapes[tid-1] = path;

		MathUtil.convertToPercentageData(datavalues);
		for(int i=0; i<datavalues.length; i++)
			for(int k=0; k<datavalues[0].length; k++)
				datavalues[i][k] *=10;

		// Column 0 is never counted, and after scaling it is overwritten with the 1-based
		// trajectory number.
		for(int i=0; i<datavalues.length; i++)
			datavalues[i][0] = i+1;
		
		System.out.println("Saving trajectory region-based attributes ...");

		System.out.println("	done!");
		
		data = new DataSetByInstances
					(datavalues, xvalues, yvalues, attnames);
		return shapes;
	}
	
	/**
	 * Wraps each unit polygon as an Area and lets RegUtil group them by the regions in regResults;
	 * it needs unitShapes and regResults from a completed loadData.
	 */
	private void prepareRegionShapes(){
		
		int n = unitShapes.length;
		Area[] shapesAsArea = new Area[n];
		for(int i=0; i<n; i++)
			shapesAsArea[i] = new Area(unitShapes[i]);
		regionShapes = RegUtil.extractShapesFaster(shapesAsArea, regResults, null);
	}
	
	/**
	 * An empty selection is ignored; one variable, or two equal indices, count as univariate.
	 */
	private void variableSelected()
	{
		int[] selvars = selVariables.getSelectedVariableIdx();
		if(selvars.length <= 0)
			return;
		
		// determine univariate or multivariate
		if(selvars.length == 1 ||
			(selvars.length == 2 && selvars[0]==selvars[1]))
			univariate = true;
		else
			univariate = false;
		
		// remember selected var names
		selectedVarNames = new String[selvars.length];
		for(int i=0; i<selvars.length; i++)
			selectedVarNames[i] = data.getAttNames()[selvars[i]];
		
		instancesToEntries.setSelectedDimensions(selvars);
		
		// The weighting panel is shown and the SOM panel removed, so new weights must be
		// configured before any training starts.
		mvConfigurePanel.add(instancesToEntries, BorderLayout.CENTER);
		
		mvConfigurePanel.remove(somumat);
		mvConfigurePanel.validate();
	}
	
	// weight configuration for multivariate SOM training
	private void variableWeightsConfigured()
	{
		if(univariate)
		{
			// Univariate choices go to the classification panel with the data cells, and the SOM
			// frame is hidden.
			uvclassification.setData(instancesToEntries.getDataCells(),
					0, 9);
			
			somFrame.setVisible(false);
		}
		else
		{
			// Multivariate choices feed the SOM its weighted entries, names and cells, then move
			// its panel below the weighting panel before training; the somumat listener later
			// shows the SOM frame.
			somumat.setInputData(instancesToEntries.getMtEntries());
			somvis.setAttNames(instancesToEntries.getAttNames());
			somvis.setDataCells(instancesToEntries.getDataCells());
			
			mvConfigurePanel.remove(somumat);
			mvConfigurePanel.add(somumat, BorderLayout.SOUTH);
			mvConfigurePanel.validate();
			
			// start to train SOM
			somumat.startTraining();
		}
	}
	
	public boolean closeProject()
	{
		// Exits the JVM, so the return below is never reached.
		System.exit(0);

		return true;
	}
	
	public void openHelpContents()
	{
		try
		{
			// A closed help frame is reopened and added back to the desktop; veto exceptions from
			// setClosed or setIcon are ignored, and the frame is shown anyway.
			if (helpFrame.isClosed())
			{
				helpFrame.setClosed(false);
				desktop.add(helpFrame);
			}
			if (helpFrame.isIcon())
			{
				helpFrame.setIcon(false);
			}
		}
		catch (Exception e)
		{ }
		helpFrame.setVisible(true);
		helpFrame.moveToFront();
	}
	
	public void about()
	{

	}
	
	/**
	 * Each make*Top method shows its frame, restores it if iconified while ignoring a veto, and
	 * raises it above the others.
	 */
	public void makeControlPanelTop()
	{
		controlFrame.setVisible(true);
		if (controlFrame.isIcon())
			try{ controlFrame.setIcon(false); } catch (Exception e){ }
		controlFrame.moveToFront();
	}
	public void makeSOMPanelTop()
	{
		somFrame.setVisible(true);
		if (somFrame.isIcon())
			try{ somFrame.setIcon(false); } catch (Exception e){ }
		somFrame.moveToFront();
	}
	public void makeMapPanelTop()
	{
		mapFrame.setVisible(true);
		if (mapFrame.isIcon())
			try{ mapFrame.setIcon(false); } catch (Exception e){ }
		mapFrame.moveToFront();
	}
	public void makePCPPanelTop()
	{
		if (tstFrame.isIcon())
			try{ tstFrame.setIcon(false); } catch (Exception e){ }
		tstFrame.setVisible(true);
		tstFrame.moveToFront();
	}
	//file menu choice
	
	public void saveSOM()
	{
		// Only checks that a dataset has been loaded; the SOM view itself decides what it writes.
		if(data==null){
			JOptionPane.showMessageDialog(this, "No data yet. Cannot save.", "Save SOM",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		somvis.saveToFile();
	}
	
	public static void main(String[] args){
		// The constructor has already tried to load data when size, location and visibility are
		// set.
		TrajectoryVisualization trjvis = new TrajectoryVisualization();
		trjvis.setSize(1180, 910);
		trjvis.setLocation(25, 25);
		trjvis.setVisible(true);
	}
}
