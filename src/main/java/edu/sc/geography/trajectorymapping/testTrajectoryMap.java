/*
 * Loads four inputs (a flow matrix CSV, a joined trajectory CSV, a regionalization CSV and a
 * polygon shapefile), turns them into float, int and Shape arrays, and hands them to a
 * TrajRegionExplorer along with an ExpectationSI_POP and a MeasureSI_MODULARITY. The constructor
 * must fill the fields before it builds the explorer and expectation, because both read them
 * straight away. automaticDataLoad takes fixed file names from the data folder's trajectory
 * subfolder. loadDataMannually asks for the same four files through dialogs. Both end in loadData,
 * which fills every array field it sets.
 */
package edu.sc.geography.trajectorymapping;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_POP;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SystemOutput;
import edu.sc.geography.util.findDataFolder;

import java.awt.Shape;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class testTrajectoryMap extends JPanel {

	private TrajRegionExplorer re;

	private Shape shps[];

	// format: each row is a unit, each column is a set (region).
	private int regResults[][];

	// format: each row is a trajectory, each column is an attribute
	private float trjData[][];

	/**
	 * Rows follow the flow CSV rows; the CSV's first column is dropped, so flowTable[i][k] holds
	 * CSV column k+1.
	 */
	private float flowTable[][];

	float weights[][];

	public testTrajectoryMap() {
		// Must run first: shps is null until loadData sets it, and the setUnitShapes and
		// setRegionlizationResult calls below pass it on as is.
		automaticDataLoad();

		re = new TrajRegionExplorer();

		ExpectationSI ex = new ExpectationSI_POP();
		ex.setUnitShapes(shps);

		MeasureSI measure = new MeasureSI_MODULARITY();
		measure.setDebug(false);

		re.setRegionlizationResult(flowTable, trjData, regResults, shps, ex,
				measure);
	}
 

	private void automaticDataLoad() {
		String cvsdatafolder = findDataFolder.find();
		// The data folder string is joined directly with "trajectory/", so it has to end in a path
		// separator.
		String folder = cvsdatafolder + "trajectory/";

		String flowFileName = "Trucks_pts_java_fullorderW_flowmatrix.csv";
		String trjFileName ="trjReg.csv";
		String regFileName = "Trucks_pts_centroids_fullordW1h_alk_TABU_truehk_10.csv";
		String shapeFileName = "Trucks_pts_centroids_ThiessenPolyAggregated.shp";

		File fileFlow = new File(folder + flowFileName);
		File fileTrj = new File( folder + trjFileName);
		File fileReg = new File(folder + regFileName);
		File fileShp = new File(folder + shapeFileName);

		loadData(fileFlow, fileTrj, fileReg, fileShp);
	}


	@SuppressWarnings("unused")
	private void loadDataMannually() {
		JFileChooser chooser = new JFileChooser();
		MyFileFilter shpfilter = new MyFileFilter("shp", "ESRI shape file");
		MyFileFilter regfilter = new MyFileFilter("csv", "comma separated file");

		// 1. flow file
		chooser.setDialogTitle("Please choose the flow file (.csv)");
		chooser.setFileFilter(regfilter);
		int returnVal = chooser.showOpenDialog(null); // null: parent is
														// absent
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return; // cancel
		}
		File fileFlow = chooser.getSelectedFile();
		// The check is case-sensitive, so a file ending in ".CSV" is rejected even though the
		// dialog filter listed it.
		if (!fileFlow.getName().endsWith(".csv")) {
			SystemOutput.error("Wrong flow file type");
			return;
		}

		// 2. trajectory file
		chooser.setDialogTitle("Please choose the trajectory file (.csv)");
		chooser.setFileFilter(regfilter);
		returnVal = chooser.showOpenDialog(null); // null: parent is absent
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return; // cancel
		}
		File fileTrj = chooser.getSelectedFile();
		if (!fileTrj.getName().endsWith(".csv")) {
			SystemOutput.error("Wrong trajectory file type");
			return;
		}

		// 3. regionalization file
		chooser.setDialogTitle("Please choose the regionalization file (.csv)");
		chooser.setFileFilter(regfilter);
		returnVal = chooser.showOpenDialog(null);
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return; // cancel
		}
		File fileReg = chooser.getSelectedFile();
		if (!fileReg.getName().endsWith(".csv")) {
			SystemOutput.error("Wrong regionlization result file type");
			return;
		}

		// 4. shape file
		chooser.setDialogTitle("Please choose the shape file (.shp)");
		chooser.setFileFilter(shpfilter);
		returnVal = chooser.showOpenDialog(null);
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return; // cancel
		}
		File fileShp = chooser.getSelectedFile();
		if (!fileShp.getName().endsWith(".shp")) {
			SystemOutput.error("Wrong shape file");
			return;
		}

		loadData(fileFlow, fileTrj, fileReg, fileShp);
	}

	private void loadData(File fileFlow, File fileTrj, File fileReg, File fileShp) {
		// 1. flow file
		SystemOutput.println("FLOWS: " + fileFlow.getName());
		ReadCSVFile flowCSV = new ReadCSVFile(fileFlow, true);
		int rCnt = flowCSV.rowCount;
		int cCnt = flowCSV.colCount;

		// Column 0 of each flow row is skipped as a row label, so 11 CSV columns give 10 flow
		// columns.
		flowTable = new float[rCnt][cCnt - 1];

		for (int i = 0; i < rCnt; i++) {
			for (int j = 1; j < cCnt; j++) {
				try {
					// An empty cell becomes flow 0; an unparsable cell is reported and also stays
					// 0, because new float arrays start zeroed.
					if(flowCSV.values[i][j]==null){
						flowTable[i][j - 1]=0;
					}
					else {
						flowTable[i][j - 1] = Float.parseFloat(flowCSV.values[i][j]);
					}
				} catch (Exception ee) {
					// The row is printed 1-based, while the column is the 0-based CSV index; the
					// neighbouring left cell is printed too.
					SystemOutput.error("row=" + (i+1) + ", col=" + j + ", " +
							"value="
							+ flowCSV.values[i][j] + "," + flowCSV.values[i][j-1]);
					ee.printStackTrace();
				}
			}
		}
		// 2. trajectory file
		SystemOutput.println("TRAJECTORY: " + fileTrj.getName());
		ReadCSVFile trjCSV = new ReadCSVFile(fileTrj, true);
		int rowCnt = trjCSV.rowCount;
		int colCnt = trjCSV.colCount;

		trjData = new float[rowCnt][colCnt];

		for (int i = 0; i < rowCnt; i++) {
			for (int j = 0; j < colCnt; j++) {
				try {
					// There is no null check here, so an empty or non-numeric cell prints a stack
					// trace and leaves 0.
					trjData[i][j] = Float.parseFloat(trjCSV.values[i][j]);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}

		// 3. regionalization file
		SystemOutput.println("REGIONS: " + fileReg.getName());
		ReadCSVFile regCSV = new ReadCSVFile(fileReg, true);
		int locCnt = regCSV.rowCount;
		// The first column is taken as the unit ID and dropped, so regResults[i][j] comes from CSV
		// column j+1.
		int setCnt = regCSV.colCount - 1;
		regResults = new int[locCnt][setCnt];

		for (int i = 0; i < locCnt; i++) {
			for (int j = 0; j < setCnt; j++) {
				try {
					regResults[i][j] = Integer
							.parseInt(regCSV.values[i][j + 1]);
				} catch (Exception ee) {
					SystemOutput.println("row=" + i 
							+ ", col=" + (j+1) 
							+ ", value=" + regCSV.values[i][j+1] 
							+ "," + regCSV.values[i][j]);
					ee.printStackTrace();
				}
			}
		}

		// 4. shape file
		SystemOutput.println("SHAPES: " + fileShp.getName());
		try {
			ShapeFile shpF = new ShapeFile(fileShp.getAbsolutePath());
			// Any other shape type is rejected before MapUtil builds the polygons.
			int type = shpF.getFileHeader().getShapeType();
			// 5 = polygon shape type
			if (type != 5) {
				SystemOutput.error("shape file is not polygon type. ");
				// This exception is caught by the handler below and wrapped again, so callers
				// always see the "Cannot read shape file" message.
				throw new IllegalStateException("shape file is not polygon type: " + fileShp.getName());
			}

			shps = MapUtil.createPolygons(fileShp.getAbsolutePath());
			SystemOutput.println("   " + shps.length
					+ " shapes (spatial objects).");

		} catch (Exception ee) {
			ee.printStackTrace();
			// Rethrowing makes the constructor fail rather than leave shps null for the explorer.
			throw new IllegalStateException("Cannot read shape file "
					+ fileShp.getName(), ee);
		}
	}

	public static void main(String args[]) {
		// Construction runs the whole load-and-hand-off sequence; the panel is not placed in any
		// window here.
		new testTrajectoryMap();
	}
}
