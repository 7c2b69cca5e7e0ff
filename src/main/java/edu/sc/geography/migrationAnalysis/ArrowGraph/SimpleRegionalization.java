/*
 * Merges spatially contiguous units that share a class code into regions. regionalize takes one
 * code per unit and a unit-by-unit contiguity matrix, and returns a region label for each unit.
 * test drives it from a shapefile and a CSV in the data folder. It builds queen contiguity from
 * the shapes and reads the codes from the CSV's fifth column, then prints each row's first column
 * with its label.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.util.SortableIntegerWithID;
import edu.sc.geography.util.SystemOutput;
import edu.sc.geography.util.findDataFolder;

import java.awt.Shape;
import java.io.File;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class SimpleRegionalization {

	private void test() {
		String cvsdatafolder = findDataFolder.find();
		String folderName = cvsdatafolder + "migrationdata/TransformedToList/";
		Shape[] shps = null;
		String shapefilename = folderName + "\\classification.shp";
		String shapecsvfilename = folderName + "\\classification.csv";
		File fileShp = new File(shapefilename);
		try {
			ShapeFile shpF = new ShapeFile(fileShp.getAbsolutePath());
			int type = shpF.getFileHeader().getShapeType();
			// shape type 5 is polygon, 1 is point
			if (type == 5) {
				shps = ShapeSimplifier.simplify(fileShp.getAbsolutePath());
			} else if (type == 1) {
				shps = MapUtil.createPolygonsFromPoints(shapefilename);
			} else {
				JOptionPane.showMessageDialog(null, "Shape file is not polygon or Point type!");
				SystemOutput.error("shape file is not polygon or Point type. ");
			}
			SystemOutput.println("   " + shps.length + " shapes (spatial objects).");
		} catch (Exception ee) {
			ee.printStackTrace();
			return;
		}

		File fileShpCSV = new File(shapecsvfilename);
		SystemOutput.println("Shape attributes(Population): " + fileShpCSV.getName());
		ReadCSVFile shpCSV = new ReadCSVFile(fileShpCSV, true);

		int rCnt = shpCSV.rowCount;
		int[] classification = new int[rCnt];
		for (int i = 0; i < rCnt; i++) {
			// Row i of the CSV must describe shape i, since codes are matched to contiguity rows
			// by index.
			classification[i] = Integer.parseInt(shpCSV.values[i][4]);
		}
		// create contiguity matrix
		boolean[][] contiguity = MapUtil.createContiguityMatrixQueen(shps);

		int[] regions = regionalize(classification, contiguity);
		for (int i = 0; i < rCnt; i++)
			SystemOutput.println(shpCSV.values[i][0] + "," + regions[i]);

	}

	/**
	 * Labels start unique and are merged, never renumbered, so they can have gaps: codes {1,1,2}
	 * with units 0-1 and 1-2 adjacent, visited in order 0,1,2, give unit 0 label 0; unit 1 takes 1
	 * and merges into 0; unit 2 keeps 2, yielding {0,0,2}.
	 */
	public static int[] regionalize(int[] classification, boolean[][] contiguity) {
		int[] regionalization = new int[classification.length];
		for (int i = 0; i < regionalization.length; i++) {
			regionalization[i] = -1;
		}
		SortableIntegerWithID[] classCodeSorted = new SortableIntegerWithID[classification.length];
		for (int i = 0; i < classCodeSorted.length; i++) {
			classCodeSorted[i] = new SortableIntegerWithID(classification[i], i);
		}
		Arrays.sort(classCodeSorted);
		// regionIndex rises once per visited unit, so each fresh label equals the unit's position
		// in sorted order.
		int regionIndex = 0;
		for (int i = 0; i < classCodeSorted.length; i++) {
			if (regionalization[classCodeSorted[i].getId()] == -1) {
				regionalization[classCodeSorted[i].getId()] = regionIndex;
			}

			for (int j = 0; j < classCodeSorted.length; j++) {
				// Unit i, and every unit already in its region, takes over the region of an already
				// labelled, contiguous unit with the same class code.
				if (i != j && regionalization[classCodeSorted[j].getId()] != -1 && classCodeSorted[i].getVal() == classCodeSorted[j].getVal()
						&& contiguity[classCodeSorted[i].getId()][classCodeSorted[j].getId()]) {
					if (regionalization[classCodeSorted[j].getId()] == -1) {
						regionalization[classCodeSorted[j].getId()] = regionalization[classCodeSorted[i].getId()];
					} else {
						// Every unit carrying i's label, unit i included, moves to j's label, so a
						// region merged earlier moves along with i.
						int oldRegion = regionalization[classCodeSorted[i].getId()];
						for (int k = 0; k < regionalization.length; k++)
							if (regionalization[k] == oldRegion)
								regionalization[k] = regionalization[classCodeSorted[j].getId()];
					}
				}
			}
			regionIndex++;
		}

		return regionalization;
	}

	public static void main(String[] args) {
		SimpleRegionalization simpleRegionalization = new SimpleRegionalization();
		simpleRegionalization.test();
	}
}
