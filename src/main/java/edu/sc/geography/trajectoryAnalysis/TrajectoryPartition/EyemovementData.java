/*
 * Builds one combined fixation table from ten per-person CSV files. Each file is read the same
 * way. Rows whose sixth column contains "New Scene" are kept. Their first five integer columns are
 * copied, and each row gets two tags: a scene number taken from the tag's last two characters, and
 * the person number of the file, 1 to 10. The kept rows, in file order and then row order, get a
 * 1-based point id and a trip id that advances whenever scene or person changes from the previous
 * row, and are written as one CSV with a header.
 */
package edu.sc.geography.trajectoryAnalysis.TrajectoryPartition;

import edu.sc.geography.data.ReadCSVFile;

import java.io.File;
import java.util.ArrayList;

public class EyemovementData {
	
	/**
	 * Takes no arguments. A malformed numeric cell makes Integer.valueOf throw
	 * NumberFormatException, which ends the run before the output file is written.
	 */
	public static void main(String[] args){
		// Entries keep the source column order, so index 0 is the first CSV column; they are only
		// reordered when copied into dataset below.
		ArrayList<int[]> trajectories = new ArrayList<int[]>(); //[fixationIndex, timestamp, fixationDuration, x, y, tid_original, personid]
		String strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p01.csv";
		File ptsFile = new File(strPtsFilePath);		
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);		
		String tag = null;
		// Each row needs at least six columns, and columns 0 to 4 are parsed before the tag is
		// tested, so even rows that are later dropped must hold integer text there.
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			// Rows without the substring are dropped; contains is case-sensitive, so "new scene"
			// would not match.
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				// The scene number is the tag's last two characters: a tag ending in "07" gives 7
				// and one ending in "12" gives 12. The two characters must form valid integer text
				// or Integer.valueOf throws.
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				// The person number is fixed per block and matches the file's number, so it keeps
				// equal scene numbers from different files apart.
				t[6] = 1;
				trajectories.add(t);
			}
		}
		// Dropping the reader lets its parsed rows be reclaimed before the next file is loaded;
		// only the copied int arrays stay.
		csvReader = null;
		
		// Same extraction for the second file; the ten blocks differ only in path and in the
		// person number written to t[6].
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p02.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 2;
				trajectories.add(t);
			}
		}
		csvReader = null;
		
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p03.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 3;
				trajectories.add(t);
			}
		}
		csvReader = null;
		
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p04.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 4;
				trajectories.add(t);
			}
		}
		csvReader = null;
		
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p05.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 5;
				trajectories.add(t);
			}
		}
		csvReader = null;
		
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p06.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 6;
				trajectories.add(t);
			}
		}
		csvReader = null;
		
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p07.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 7;
				trajectories.add(t);
			}
		}
		csvReader = null;
		
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p08.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 8;
				trajectories.add(t);
			}
		}
		csvReader = null;	
		
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p09.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 9;
				trajectories.add(t);
			}
		}
		csvReader = null;
		
		// Last block. After it, trajectories holds all kept rows ordered by file and then by row,
		// and the trip numbering below depends on that order.
		strPtsFilePath = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\p10.csv";
		ptsFile = new File(strPtsFilePath);		
		csvReader = new ReadCSVFile(ptsFile, true);		
		tag = null;
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			int data1 = Integer.valueOf(csvReader.values[i][0]);
			int data2 = Integer.valueOf(csvReader.values[i][1]);
			int data3 = Integer.valueOf(csvReader.values[i][2]);
			int data4 = Integer.valueOf(csvReader.values[i][3]);
			int data5 = Integer.valueOf(csvReader.values[i][4]);
			tag = String.valueOf(csvReader.values[i][5]);
			if (tag.contains("New Scene")){
				int[] t = new int[7];
				t[0] = data1;
				t[1] = data2;
				t[2] = data3;
				t[3] = data4;
				t[4] = data5;
				t[5] = Integer.valueOf(tag.substring(tag.length()-2, tag.length()));
				t[6] = 10;
				trajectories.add(t);
			}
		}
		csvReader = null;
				
//		write data to file
		int[][] dataset = new int[trajectories.size()][9]; // pid, tid, x, y, timstamp, duration, tid_original, personid, fixationIdx
		// Trip ids start at 1 and only increase, so the last row carries the total number of
		// trips.
		int tid = 1; // trip id	
		
		// Trip id depends only on the previous row. Kept rows with (scene, person) of (3,1),
		// (3,1), (4,1), (3,2), (3,2) get tids 1, 1, 2, 3, 3. A scene that reappears for the same
		// person after a different scene gets a fresh tid, not its earlier one.
		for(int i = 0; i < trajectories.size(); i++){
			// Point id is the 1-based position in the combined list, so it is unique across all
			// files, unlike the source fixation index, which is copied to column 8 unchanged.
			dataset[i][0] = i+1;
			if (i == 0){
				dataset[i][1] = tid;
			}
			else{
				// compare the original trajectory id and person id
				if (trajectories.get(i)[5] == trajectories.get(i-1)[5] && trajectories.get(i)[6] == trajectories.get(i-1)[6]){
					dataset[i][1] = tid;
				}
				else{
					tid++;
					dataset[i][1] = tid;
				}
			}
			// Columns are reordered here: x and y come from source indexes 3 and 4, timestamp from
			// 1 and duration from 2, matching the header order passed to writeToCSV.
			dataset[i][2] = trajectories.get(i)[3];
			dataset[i][3] = trajectories.get(i)[4];
			dataset[i][4] = trajectories.get(i)[1];
			dataset[i][5] = trajectories.get(i)[2];
			dataset[i][6] = trajectories.get(i)[5];
			dataset[i][7] = trajectories.get(i)[6]; // person id
			dataset[i][8] = trajectories.get(i)[0]; // fixation id
		}
		String filename = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\eyemovement_trajectory.csv";
		// The header has nine names, one per dataset column, in the same order as the assignments
		// in the loop.
		ReadCSVFile.writeToCSV(new String[] {"pid", "tid", "x", "y", "timestamp", "fixationDuration", "tid_original", "personid", "fixationIndex"}, null, dataset, filename);
		System.out.println(filename + " file done");
	}
}
