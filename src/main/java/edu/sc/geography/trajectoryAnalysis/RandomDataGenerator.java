/*
 * Entry point that opens a points CSV at a fixed local path through ReadCSVFile and reads its
 * rowCount field.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.data.ReadCSVFile;

import java.io.File;

public class RandomDataGenerator {

	public static void main(String[] args) {
		String strPtsFilePath="C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile=new File(strPtsFilePath);
		ReadCSVFile csvReader=new ReadCSVFile(ptsFile,true);
		int rows=csvReader.rowCount;
		
	}
}
