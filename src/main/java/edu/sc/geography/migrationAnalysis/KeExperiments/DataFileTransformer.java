/*
 * Converts county flow data from a square origin-destination matrix CSV into a three-column list
 * of origin, destination and volume, and prepares multivariate flow tables for joining onto that
 * list. makeIDHash reads the shape CSV and gives each distinct county ID a sequential integer;
 * appendRealID then swaps those integers in multivariate rows for the shape file's IDs.
 * changedToList builds the list and fills pairedIDHash, the constructor stores the list in
 * transformedFlow, and combine reads both, so it must run after them. Running the class builds the
 * ID table, stops if the shape file has duplicates, and writes the flow list without a header.
 */
package edu.sc.geography.migrationAnalysis.KeExperiments;

import edu.sc.geography.data.ReadCSVFile;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

public class DataFileTransformer {

	/**
	 * Column of each shape row read as the county ID.
	 */
	static int FIPSinShapeColID = 0;
	
    static int EstMxLink = 3000;
    static int EstLocCnt = 3200;

	/**
	 * Positions in a multivariate row of origin ID, destination ID and flow volume; combine treats
	 * columns from 3 onward as the extra attributes.
	 */
	static int FIPSOrgInMVColID = 0;
	static int FIPSDestInMVColID = 1;
	static int flowVolInMVColID = 2;
	
	static String c="D:/User Documents/JAVA/cvstampusc/data/";
	
	static String shapeF=c+ "migrationdata/TransformedToList/continental_cnty_simplified.csv";
	static String flowF=c+ "/commutingdata/continental_cnty_CommutingFlows.csv";
	static String flowF_list=c+ "/commutingdata/continental_cnty_CommutingFlows_list.csv";
	
	static String mvF;
	static String mvF_FIPS;
	static String f_mvF_combined;
	
	static String mvAgeF=c+"multivarite_migration_age_17.mvr";
	static String mvAge_FIPS=c+"multivarite_migration_age_17_FIPSID.csv";
	static String age_combined=c+"continental_cnty_Migrationflows_MVage17_combined.csv";
	
	static String mvCollIncome=c+"multivarite_migration_college_hhInc_tInc_19.mvr";
	static String mvCollIncome_FIPS=c+"multivarite_migration_college_hhInc_tInc_19_FIPSID.csv";
	static String CollIncome_combined=c+ "continental_cnty_Migrationflows_MVhhInc_tInc19_combined.csv";
	
	static String mvGenderRace=c+"multivarite_migration_Gender_Race_9.mvr";
	static String mvGenderRace_FIPS=c+"multivarite_migration_Gender_Race_9_FIPSID.csv";
	static String GenderRace_combined=c+"continental_cnty_Migrationflows_MVGender_Race9_combined.csv";
	
	static String mvHouseholdT=c+"multivarite_migration_HHtype_5.mvr";
	static String mvHouseholdT_FIPS=c+"multivarite_migration_HHtype_5_FIPSID.csv";
	static String HouseholdT_combined=c+"continental_cnty_Migrationflows_MVHHtype_5_combined.csv";
	
	static String mvIndustry=c+"multivarite_migration_Industry_14.mvr";
	static String mvIndustry_FIPS=c+"multivarite_migration_Industry_14_FIPSID.csv";
	static String Industry_combined=c+"continental_cnty_Migrationflows_MVIndustry14_combined.csv";
	
	
	static String mvLabor=c+"multivarite_migration_Labor_4.mvr";
	static String mvLabor_FIPS=c+"multivarite_migration_Labor_4_FIPSID.csv";
	static String Labor_combined=c+"continental_cnty_Migrationflows_MVLabor4_combined.csv";
	
	
	static String mvMetro=c+"multivarite_migration_Metro_3.mvr";
	static String mvMetro_FIPS=c+"multivarite_migration_Metro_3_FIPSID.csv";
	static String metro_combined=c+"continental_cnty_Migrationflows_MVMetro3_combined.csv";
			
	
	static String mvOcptEdu=c+"multivarite_migration_occupation_education_18.mvr";
	static String mvOcptEdu_FIPS=c+"multivarite_migration_occupation_education_18_FIPSID.csv";
	static String OcptEdu_combined=c+"continental_cnty_Migrationflows_MVOcptEdu18_combined.csv";
	
	/**
	 * These three arrays are parallel: index i gives a raw multivariate file, its copy with shape
	 * IDs, and its combined output, in the same category order.
	 */
	static String[] origional_mvF = new String[]{mvAgeF, mvCollIncome, mvGenderRace, mvHouseholdT, mvIndustry, mvLabor, mvMetro, mvOcptEdu};
	static String[] mvF_wFIPS = new String[]{mvAge_FIPS, mvCollIncome_FIPS, mvGenderRace_FIPS, mvHouseholdT_FIPS, mvIndustry_FIPS, mvLabor_FIPS, mvMetro_FIPS, mvOcptEdu_FIPS};
    static String[] flow_mvF_combined = new String[]{age_combined, CollIncome_combined, GenderRace_combined, HouseholdT_combined, Industry_combined, Labor_combined, metro_combined, OcptEdu_combined};


	int[][] locMetaArr;
	int[][] flowMatrix;
	int locCnt = 0;
	/**
	 * Flow list set by the constructor; combine copies its first three columns into every output
	 * row.
	 */
	static String[][] transformedFlow;

	static String[][] changedMV;
	static String[][] combined;
		
	String[] att = null;
	
	/**
	 * Maps Integer internal IDs 0, 1, 2, ... to shape ID strings, in the shape file's row order.
	 */
	static Hashtable shapeIDHash;
	/**
	 * Maps "origin_destination" strings to the index of that pair in the list returned by
	 * changedToList.
	 */
	static Hashtable pairedIDHash;
	
	public static void main(String[] args) {
		DataFileTransformer m = new DataFileTransformer();
	}

	public DataFileTransformer() {

		boolean s = makeIDHash();
		if(!s) return;

		// If the flow file is not a matrix, changedToList returns null; writeCSV then fails on
		// value.length inside its try, prints the stack trace, and leaves the opened file empty.
		transformedFlow = changedToList(flowF);
		writeCSV(flowF_list, transformedFlow, null);
	}


	private static boolean makeIDHash() {

		ReadCSVFile shapeCSV = new ReadCSVFile(shapeF, true);
		System.out.println(shapeCSV.rowCount + " rows and " + shapeCSV.colCount + " columns");
		
		int shpCount = shapeCSV.rowCount;
		String[][] v = shapeCSV.values;
		shapeIDHash = new Hashtable(shpCount, 0.75f);
		
		int internalID = 0;
		for(int i = 0; i < shpCount; i++) {
			// Both branches store the row's ID; contains searches values, not keys, so it finds an
			// ID that already has an internal number.
			if(shapeIDHash.isEmpty()) {
				// Keys are autoboxed Integers, so lookups must also pass an int or Integer, as
				// appendRealID does.
				shapeIDHash.put(internalID++, v[i][FIPSinShapeColID]);
			}
			else {
					if(shapeIDHash.contains(v[i][FIPSinShapeColID])) {
						System.out.println("There are duplicate ID in the shape file: " + v[i][FIPSinShapeColID]);
					}
					else {
						shapeIDHash.put(internalID++, v[i][FIPSinShapeColID]);
					}
			}
		}
		
		// A skipped duplicate leaves the table smaller than the row count; rows with IDs x, y, x
		// give size 2 and report 1.
		if(!(shapeIDHash.size()==shpCount)) {
			System.out.println("There are duplicate ID in the shape file:" + (shpCount - shapeIDHash.size()));
			return false;
		}
		
		return true;
	}


	public static String[][] changedToList(String f) {

		ReadCSVFile fCSV = new ReadCSVFile(f, true);
		System.out.println(fCSV.rowCount + " rows and " + fCSV.colCount + " columns" + " to be changed from matrix to list:" + f);
		
		int rCount = fCSV.rowCount;
		// Each row is an origin with its ID in column 0 followed by one column per destination, so
		// n rows need n + 1 columns.
		if(!(rCount==fCSV.colCount - 1)) { //the extra column (colCount) is for id.
			System.out.println("this is not a matrix file!");
			return null;
		}
		
		String[][] v = fCSV.values;
		int flowCnt = 0;
		// Sized for every possible cell, then trimmed to flowCnt rows at the end.
		String[][] vChanged = new String[rCount*rCount][3];
		
		pairedIDHash = new Hashtable(rCount, 0.75f);

		for(int i = 0; i < rCount; i++) {   //i is row count, represents location origin
				for(int j = 1; j < fCSV.colCount; j++) {  //j is column count, represents neighbor destination id  //the first column has IDs
					// Only null cells and cells that read exactly "0" are dropped; text such as
					// "0.0" still counts as a flow.
					if(v[i][j]!=null && !v[i][j].equalsIgnoreCase("0")) {
						// The destination ID comes from row j - 1, column 0, so column order must
						// match row order; for example cell v[1][3] pairs row 1's ID with row 2's
						// ID. Repeated row IDs make a later pair overwrite an earlier index.
						String p = v[i][0] + "_" + v[j-1][0];    //j - 1 because the first column is ID column
						pairedIDHash.put(p, flowCnt);
						vChanged[flowCnt][0] = v[i][0];
						vChanged[flowCnt][1] = v[j-1][0];
						vChanged[flowCnt][2] = v[i][j];
						flowCnt++;
					}
				}
		}

		String[][] vChanged_shorter = new String[flowCnt][3];
		for(int i = 0; i < flowCnt; i++) {
			System.arraycopy(vChanged[i], 0, vChanged_shorter[i], 0, 3);
		}
		return vChanged_shorter;
	}

	
	public String[][] appendRealID(String f) {

		ReadCSVFile fCSV = new ReadCSVFile(f, true);
		// att keeps the header names of the most recently read file.
		att = new String[fCSV.colCount];
		System.arraycopy(fCSV.colName, 0, att, 0, fCSV.colCount);
		System.out.println(fCSV.rowCount + " rows and " + fCSV.colCount + " columns" + " to be appended with real IDs: " + f);

		int rCount = fCSV.rowCount;
		int nonZero = 0;
		String[][] v = fCSV.values;
		String[][] vChanged = new String[rCount][fCSV.colCount];

		for(int i = 0; i < rCount; i++) {
				// Rows whose volume is null or exactly "0" are skipped, and kept rows are packed
				// to the front.
				if(v[i][flowVolInMVColID]==null || (v[i][flowVolInMVColID]!=null && v[i][flowVolInMVColID].equalsIgnoreCase("0"))) continue;  //zero flow is not considered
				else vChanged[nonZero++] = Arrays.copyOf(v[i], v[i].length);
		}

		// Copying into an array of nonZero rows drops the unused tail.
		String[][] vChanged_nonZero = new String[nonZero][fCSV.colCount];
		for(int i = 0; i < nonZero; i++) {
			vChanged_nonZero[i] = Arrays.copyOf(vChanged[i], vChanged[i].length);
		}


		for(int i = 0; i < nonZero; i++) {
			
			// Columns 0 and 1 must parse as integers, or a NumberFormatException escapes this
			// method; the values are the internal numbers from makeIDHash, which must have run
			// first.
			int fakeId_o = Integer.parseInt(vChanged_nonZero[i][FIPSOrgInMVColID]);
			int fakeId_d = Integer.parseInt(vChanged_nonZero[i][FIPSDestInMVColID]);

			boolean c_o =  shapeIDHash.containsKey(fakeId_o);
			boolean c_d =  shapeIDHash.containsKey(fakeId_d);

			// A row with an unknown ID stays in the result with its original IDs; only the message
			// marks it.
			if(!c_o) {
				System.out.println("The following ID in the file to be appended with real ID does not exist in the shape file: " + fakeId_o);
				continue;
			}
			else if(!c_d) {
				System.out.println("The following ID in the file to be appended with real ID does not exist in the shape file: " + fakeId_d);
				continue;
			}
			else {			
					String realId_o=(String) shapeIDHash.get(fakeId_o);
					String realId_d=(String) shapeIDHash.get(fakeId_d);

					vChanged_nonZero[i][FIPSOrgInMVColID] = realId_o;
					vChanged_nonZero[i][FIPSDestInMVColID] = realId_d;
			}
		}

		return vChanged_nonZero;
	}

	

	
	private static String[][] combine(String[][] f, String[][] mv) {

		// A count mismatch is only reported; processing continues.
		if(!(f.length==mv.length))
			System.out.println("the flow count in the flow matrix and the mv file differ by: " + (f.length - mv.length));
		
		// Output rows follow transformedFlow, not f, which only enters the count check. Pairs with
		// no matching mv row keep null from column 3 on, which writeCSV writes as empty fields.
		String[][] f__MV = new String[transformedFlow.length][mv[0].length];
		for(int i = 0; i < transformedFlow.length; i++) {
			System.arraycopy(transformedFlow[i], 0, f__MV[i], 0, 3);
		}

		for(int i = 0; i < mv.length; i++) {
			// mv IDs must be in the same form as the matrix IDs, so rows from appendRealID output
			// match keys built by changedToList.
			String p = mv[i][0] + "_" + mv[i][1];
			Object o = pairedIDHash.get(p);
			if(o!=null) {
			 int n = (Integer) o;
			 // If two mv rows name the same pair, the later one overwrites the earlier values.
			 for (int j = 3; j <
					 mv[0].length; j++) {
					 f__MV[n][j] = mv[i][j];
				 } //the first three columns are for the basic connection
			}
			else{
				System.out.println("the MV file contains flow pair which does not exist in the flow file: " + mv[i][0] +" , " + mv[i][1] );
				continue;
			}
		}

		return f__MV;
		
	}
	

	/**
	 * Writes an optional header line, then each row joined by commas, with no quoting of fields.
	 */
	public static void writeCSV(String filename, String[][] value, String[] attNames) {
		try (FileOutputStream outStream = new FileOutputStream(filename)) {
			DataOutputStream p = new DataOutputStream(outStream);
		
		String dataStr = "";
		if(attNames!=null) {
			dataStr = attNames[0];
			for(int n = 1; n < attNames.length; n++) {
				dataStr += ("," + attNames[n]);
			}
			dataStr += "\n";
			p.writeBytes(dataStr);
		}

		int len = value.length;
		// The width comes from the first row; an empty value array throws here, after any header
		// is written, and the catch only prints it.
		int width = value[0].length;
	    p = new DataOutputStream(outStream);

		for(int r = 0; r < len; r++) {
		dataStr =  value[r][0];
		for(int j = 1; j < width; j++) {
			// Null cells become empty fields.
			if(value[r][j]==null || value[r][j]=="0") dataStr += (",");
			else dataStr += ("," + value[r][j]);
		}
		dataStr += "\n";
			// writeBytes keeps only the low byte of each char, so text outside single-byte
			// characters is changed.
			p.writeBytes(dataStr);
	   }
		
		p.flush();
		outStream.close();
		p.close();

		}catch(Exception ee) {
			ee.printStackTrace();
		}

	}	




}
