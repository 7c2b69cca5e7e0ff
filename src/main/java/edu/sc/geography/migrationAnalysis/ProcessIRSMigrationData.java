/*
 * Turns migration flow tables into origin–destination edge lists in CSV form. The static path
 * reads a square flow matrix plus an ID reference file and writes one row per non-zero cell. The
 * instance path, processData, works per year: readCSV filters and normalizes raw outflow rows into
 * per-pair totals and checks their county codes against the reference IDs, then writeCSV saves the
 * list and the match report. readCSV leaves its results in the fields flowListWHeading, idMatches
 * and matchRes, so processData must call readCSV before it writes each year's files.
 */
package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.data.ReadCSVFile;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class ProcessIRSMigrationData {
	/**
	 * Sizes the fixed county-indexed arrays below.
	 */
	static int EstCntyCnt = 4000;
	/**
	 * Column positions of the fields in each raw outflow row that readCSV reads.
	 */
	static int State_O = 0, Cnty_O = 1, State_D = 2, County_D = 3, 
			State_Abbrv = 4, County_Name = 5, Return_Num = 6, Exmpt_Num = 7, Aggr_AG = 8;
	String 	srcPath = "D:/_DATA/Migration_IRS/outflow/",
			destPath = "D:/JDOE Documents/JAVA/cvstampusc/data/migrationdata/IRS_migration/",
			idReference = destPath + "continental_cnty_simplified.csv",
			srcF, destF, idMatchF;
	/**
	 * Year codes that can be passed to processData. Each one is spliced into the source and output
	 * file names.
	 */
	static String[] yrs04_08 = {"0405","0506","0607","0708"};
	String changedFPS = "D:/_DATA/Migration_IRS/FIPsChanges.csv";
	/**
	 * Header row written as row 0 of flowListWHeading. Aggregated pair rows start at row 1.
	 */
	String[] headingList = {"origin","destination", "Flow", "household", "aggr_Income"};
	String[][] flowListWHeading = null,
				idMatches = null;
	int[][] flowMatrix = new int [EstCntyCnt][EstCntyCnt],flowList,
			 fFlowList,flowMatrixWHeading;
	int[] fipsIds = new int[EstCntyCnt];
	/**
	 * Rows whose origin or destination state equals either of these values are dropped in readCSV.
	 */
	int HI = 15, AK = 2; 	
	ReadCSVFile refIDCSV;
	Hashtable<String, Integer> refShpID;
	
	String commonPath_old = "D:/_DATA/_migrationIRS_CD/COUNTY Migration/";
	static String[] oldExlYrs = {"0001","0102", "0203", "0304", "9293", "9394","9495", 
			 					"9596"
			 					,"9697", "9798", "9899", "9900"};
	String[] subFoler_old = {"Co0001_r/Co0001r_excel/Co0001outr_excel", "Co0102/Co0102_excel/Co0102out_excel", "Co0203/Co0203out_excel", 
							 "Co0304/Co0304_excel/Co0304out_excel", "CO9293/Co9293_excel/Co9293out_excel", "CO9394/Co9394_excel/Co9394out_excel","CO9495/Co9495_excel/Co9495out_excel", 
							 "Co9596_r/Co9596r_excel/Co9596outr_excel", 
							 "Co9697/Co9697_excel/Co9697out_excel", "Co9798/Co9798_excel/Co9798out_excel", 
							 "Co9899/Co9899_excel/Co9899out_excel", "Co9900/Co9900_excel/Co9900out_excel"};
	
	static String idReferenceSt = "D:/JDOE Documents/JAVA/cvstampusc/data/migrationdata/TransformedToList/continental_state_simplified.csv";
	static String flowMatrixSt = "D:/JDOE Documents/JAVA/cvstampusc/data/migrationdata/TransformedToList/continental_state_Migrationflows.csv";
	static String flowListSt =	"D:/JDOE Documents/JAVA/cvstampusc/data/migrationdata/TransformedToList/continental_state_Migrationflows_list.csv";
	int[] matchRes;
	/**
	 * Runs only the state-level matrix-to-list conversion.
	 */
	public static void main(String[] args) {
		ProcessIRSMigrationData p = new ProcessIRSMigrationData();
		p.convertMatrixToList(flowMatrixSt, flowListSt, idReferenceSt);
	}
	
	/**
	 * Row 0 and column 0 of the matrix are headings, so cell (i, j) maps to reference positions
	 * i-1 and j-1. The list is sized for every cell, and cnt limits how many rows get written.
	 * Example: v[2][3] = "15" becomes a row with the IDs at positions 1 and 2 and the flow "15".
	 */
	public static void convertMatrixToList(String flowMatrixPath, String flowListPath, String idFile) {
		ReadCSVFile refIDCSV = new ReadCSVFile(idFile, true);
		// Maps the row position in the reference file to its ID, using column 0 only. The map is
		// null if the reference has duplicate or no IDs.
		Hashtable<Integer, String> refShpID = 
				ProcessIRSMigrationData.makeIntegerHash(refIDCSV.values, refIDCSV.rowCount,new int[1],idFile, true);
		// read flow matrix into a matrix
		ReadCSVFile matrix = new ReadCSVFile(flowMatrixPath, true);
		String[][] list = new String[matrix.rowCount*matrix.colCount][3];
		String[][] v = matrix.values;
		int cnt = 0;
		for (int i = 1; i < matrix.rowCount; i++) {
			Integer fromID = new Integer(i-1);
			String fromStr = refShpID.get(fromID);
			for (int j = 1; j < matrix.colCount; j++) {
				float f = Float.parseFloat(v[i][j]);
				// Zero flows are left out, so the list holds only actual moves.
				if (f != 0) {
					Integer toID = new Integer(j-1);
					fromStr = refShpID.get(fromID);
					String toStr = refShpID.get(toID);
					list[cnt][0] = fromStr;
					list[cnt][1] = toStr;					
					list[cnt][2] = v[i][j];
					cnt++;
				}
			}
		}		
		ProcessIRSMigrationData.writeCSV(flowListPath, list, cnt);
	}
	
	/**
	 * Builds a map from consecutive positions 0, 1, 2… to IDs read from the given columns. Each ID
	 * is normalized through parseInt, so "045" is stored as "45". Returns null when any ID repeats
	 * or none are read, and prints a message when print is set.
	 */
	private static Hashtable<Integer, String> makeIntegerHash(String[][] v, int r, int[] cols, String name, boolean print) {
		int cnt = 0, duplicates = 0; 
		Hashtable<Integer, String> h = new Hashtable<Integer, String>();
		for (int i = 0; i < r; i++) {
			for (int k = 0; k < cols.length; k++) {
				String s = Integer.toString(Integer.parseInt(v[i][cols[k]].trim()));
				//	check for null and new
				if (h.isEmpty() ) {
					h.put(cnt++, s);
				}
				//	check for dups
				else if (h.containsValue(s)) {
					duplicates++;
					if (print) System.out.println("Duplicate IDs " + s + " ,in: " + name);
				}
				else {
					h.put(cnt++,s);
				}
			}
		}
		if (duplicates > 0) {
			if (print) System.out.println(" Error: ".concat(name).concat(" contains ").concat(String.valueOf(duplicates)).concat("duplicated IDs."));
			return null;								
		}
		if (h.size() == 0) {
			if (print) System.out.println(" Error: ".concat(name).concat(" contains ").concat("NO valid IDs."));
			return null;								
		}						
		return h;
	}

	
	/**
	 * The reference map is built once and reused for every year. Each year then overwrites srcF,
	 * destF and idMatchF and the result fields set by readCSV.
	 */
	public void processData(String[] yrs) {
		refIDCSV = new ReadCSVFile(idReference, true);
		refShpID = this.makeStringHash(refIDCSV.values, refIDCSV.rowCount,new int[1]	
					,idReference, true);
		String commonFnamePart = "countyoutflow";
		for (int i = 0; i < yrs.length; i++) {
			srcF = srcPath + commonFnamePart + yrs[i] + ".csv";
			destF = destPath + commonFnamePart + yrs[i] + "_List.csv";
			idMatchF = destPath + commonFnamePart + yrs[i]	+ "idMatch.csv";
			readCSV(srcF);
			writeCSV(destF,this.flowListWHeading,this.flowListWHeading.length);
			// Writes the header row plus enough rows for the longer of the two unmatched-ID lists.
			writeCSV(idMatchF,this.idMatches,Math.max(this.matchRes[0],this.matchRes[1])+1);			
		}
	}
	
	/**
	 * Columns 2 and 3 of the FIPS change file are read as old code and replacement code.
	 */
	public void readCSV (String src) {
		ReadCSVFile fipsChagCSV = new ReadCSVFile(changedFPS, true);
		System.out.println("File with FIPS to be changed read: " + fipsChagCSV.rowCount + " rows and " + fipsChagCSV.colCount
				+ " columns");
		int r = fipsChagCSV.rowCount;
		String[][] changed = new String[r][2];
		String[][] v = fipsChagCSV.values;
		for (int i = 0; i < r; i ++) {
			changed[i][0] = v[i][2];
			changed[i][1] = v[i][3];
		}
					
		ReadCSVFile flowCSV = new ReadCSVFile(src,true);
		int flowCount = flowCSV.rowCount;
		System.out.println(flowCSV.rowCount + " rows and " + flowCSV.colCount
				+ " columns");
		Hashtable<String, Integer> codePairIds = new Hashtable<String, Integer>();
		String[][] values = flowCSV.values;
		int f = 0, fCnt = 0;
		String[][] tempFlows = new String[flowCount][5];

		for (int i = 0; i < flowCount; i++) {
			// Rows with an out-of-range or excluded state, or a non-positive county, are skipped.
			// The parse calls also make any row with non-numeric counts or income fall into the
			// catch block and be skipped.
			try{
				if (Integer.parseInt(values[i][this.State_O]) <=0 || Integer.parseInt(values[i][this.State_O])>=57 
						|| Integer.parseInt(values[i][this.State_O])==this.AK 
						|| Integer.parseInt(values[i][this.State_O])==this.HI
						|| Integer.parseInt(values[i][this.Cnty_O])<=0)
					continue;
				if ( Integer.parseInt(values[i][this.State_D])<=0
						|| Integer.parseInt(values[i][this.State_D])>=57
						|| Integer.parseInt(values[i][this.State_D])==this.AK
						|| Integer.parseInt(values[i][this.State_D])==this.HI
						|| Integer.parseInt(values[i][this.County_D]) <= 0)
					continue;
				Integer.parseInt(values[i][Exmpt_Num]);				 
				Integer.parseInt(values[i][Return_Num]); 
				Integer.parseInt(values[i][Aggr_AG]);		
			}
			catch (NumberFormatException e) {
				System.out.println("Check whether line " + i + " contains non-decimal digits: " 
									+ values[i][Exmpt_Num] + ", " + values[i][Return_Num] + ", " + values[i][Aggr_AG]);
				continue;
			}

			String o = null, d = null;
			// The state part loses leading zeros and the county part is padded to three digits.
			// Example: state "01", county "5" gives "1" + "00" + "5" = "1005".
			String stateID = Integer.toString(Integer.parseInt(values[i][this.State_O]));
			{
				if (values[i][this.Cnty_O].trim().length() == 1) {
					o = stateID + "00" + values[i][this.Cnty_O].trim();
				}
				else if (values[i][this.Cnty_O].trim().length() == 2) {
					o = stateID + "0" + values[i][this.Cnty_O].trim();
				}
				else {
					o = stateID + values[i][this.Cnty_O].trim();
				}
				o = o.trim();
				// Only the first matching entry in the change table is applied.
				for (int t = 0; t < changed.length; t++) {
					if (o.compareToIgnoreCase(changed[t][0].trim()) == 0) {
						o = changed[t][1].trim();
						break;
					}
				}				
				tempFlows[f][0] = o;
				if (o.compareToIgnoreCase("60003") ==0){
					System.out.println("");
				}
			}
			// The destination code is built the same way from the destination state and county
			// columns.
			stateID  = Integer.toString(Integer.parseInt(values[i][this.State_D]));
			{
				if (flowCSV.values[i][this.County_D].trim().length() == 1) {
					d = stateID + "00" + values[i][this.County_D];
				}
				else if (values[i][this.County_D].trim().length() == 2) {
					d = stateID + "0" + values[i][this.County_D];
				}
				else {
					d = stateID + values[i][this.County_D].trim();
				}
				d = d.trim();
				for (int t = 0; t < changed.length; t++) {
					if (d.compareToIgnoreCase(changed[t][0].trim()) == 0) {
						d = changed[t][1].trim();
						break;
					}
				}
				tempFlows[f][1] = d;
			}  
			tempFlows[f][2] = values[i][Exmpt_Num];
			tempFlows[f][3] = values[i][Return_Num];
			tempFlows[f][4] = values[i][Aggr_AG];
			// f counts the kept rows, so tempFlows is filled only up to f.
			f++;
			String o_d = o+":"+d;
			// Each distinct origin:destination pair gets an index in first-seen order. fCnt ends
			// as the number of distinct pairs.
			if (codePairIds.get(o_d) == null) {
				codePairIds.put(o_d, fCnt++);
			}															
		}
		
		// One row per distinct pair, plus the heading row.
		this.flowListWHeading = new String [fCnt + 1][headingList.length];
		this.flowListWHeading[0] = headingList;
		for (int t = 0; t < tempFlows.length; t++) {
			String s = tempFlows[t][0]+":"+tempFlows[t][1];
			Integer cId =  codePairIds.get(s);
			
			if (cId != null) {
				// Shifts by one past the heading row. The first row for a pair copies its values,
				// and later rows for the same pair are summed into it as integers.
				int c = (cId).intValue() + 1;
				this.flowListWHeading[c][0] = tempFlows[t][0];
				this.flowListWHeading[c][1] = tempFlows[t][1];
				
				if (this.flowListWHeading[c][2] == null) {
					this.flowListWHeading[c][2] = tempFlows[t][2];
					this.flowListWHeading[c][3] = tempFlows[t][3];
					this.flowListWHeading[c][4] = tempFlows[t][4];
				}
				else {
					this.flowListWHeading[c][2] = new Integer(Integer.parseInt(tempFlows[t][2]) + 
							Integer.parseInt(this.flowListWHeading[c][2])).toString();
					this.flowListWHeading[c][3] = new Integer(Integer.parseInt(tempFlows[t][3]) + 
							Integer.parseInt(this.flowListWHeading[c][3])).toString();				
					this.flowListWHeading[c][4] = new Integer(Integer.parseInt(tempFlows[t][4]) + 
							Integer.parseInt(this.flowListWHeading[c][4])).toString();
				}
			}			
		}	
		this.idMatches = new String[tempFlows.length+2][2];
		// check origin (column 0) and destination (column 1) IDs against the reference IDs
		this.matchRes = checkMatch(this.refShpID, tempFlows, f, new int[]{0, 1},"shape file","flow file",this.idMatches);
	}

	/**
	 * Writes the first min(n, value.length) rows, joined by commas. A null cell becomes an empty
	 * field. The row width is taken from row 0.
	 */
	static void writeCSV(String fName,String[][] value, int n) { // n == # of rows to be written into fName
		try {            
			String filename = fName;                
			try (FileOutputStream outStream = new FileOutputStream(filename)) {
			DataOutputStream dataOut = new DataOutputStream (outStream);
			int len = value.length, width = value[0].length;
			if (n<len) len = n;
			for (int r = 0; r < len; r++) {
				String dataStr = value[r][0];
				for (int j = 1; j < width; j++) {
					if (value[r][j] == null) dataStr += ",";
					else dataStr += "," + value[r][j] ;
				}
				dataStr += '\n';
				dataOut.writeBytes(dataStr);        // Write the value out
			}
			dataOut.flush();    // Force bytes to be written to the file     
			outStream.close();
			dataOut.close();
			}
		} catch (Exception ee) {ee.printStackTrace();}
	}

	/**
	 * Writes every row of an int matrix. A zero cell after the first column is written as an empty
	 * field.
	 */
	static void writeCSV (String fName, int[][] value) {
		try {            
			String filename = fName;                
			try (FileOutputStream outStream = new FileOutputStream(filename)) {
			DataOutputStream dataOut = new DataOutputStream (outStream);
			int len = value.length, width = value[0].length;
			for (int r = 0; r < len; r++) {
				String dataStr = String.valueOf(value[r][0]);
				for (int j = 1; j < width; j++) {
					if (value[r][j] == 0) dataStr += ",";
					else dataStr += "," + String.valueOf(value[r][j]) ;
				}
				dataStr += '\n';
				dataOut.writeBytes(dataStr);        // Write the value out
			}
			dataOut.flush();    // Force bytes to be written to the file     
			outStream.close();
			dataOut.close();
			}
		} catch (Exception ee) {ee.printStackTrace();}
	}
	
	// returns the counts of IDs in h but not in s, and in s but not in h; the IDs are listed in results
	private int[] checkMatch (Hashtable<String, Integer> h, String[][] s, int rCnt,
			int[] cols, String refName, String fName, String[][] results) {  
		// r[0] counts reference IDs that never appear in the flows. r[1] counts distinct flow IDs
		// that are missing from the reference.
		int[] r = new int[2];		
		// Works on a copy so removing found IDs leaves the shared reference map unchanged.
		Hashtable<String, Integer> h_c = (Hashtable<String, Integer>) h.clone();
		Hashtable<String, Integer> idsInTargetF = new Hashtable<String, Integer>();
		results[0][1] = "IDs in " + fName + " not in " + refName;
		for (int i = 0; i < rCnt; i ++) {
			for (int j = 0; j < cols.length; j++) {
				String targetId = s[i][cols[j]].trim();
				Integer targetId_pos = h.get(targetId);
				if (targetId_pos == null) {
					if (!idsInTargetF.containsKey(targetId)) {
						// Post-increment means the first missing flow ID goes in row 1, below the
						// heading in row 0. Each missing ID is listed once.
						idsInTargetF.put(targetId, r[1]++);						
						results[r[1]][1] = targetId;
					}
				}
				else h_c.remove(targetId);
			}
		}
		
		 // Whatever is left in the copy was never seen in the flows.
		 r[0] = h_c.size();
		 results[0][0] = "IDs in " + refName + " not in " + fName;
		 int cnt = 0;
			if (r[0] > 0) {
				Set<String> v = h_c.keySet();
				Iterator<String> it = v.iterator();		
				while (it.hasNext()) {
					String id = (String)it.next();
					cnt++;
					results[cnt][0] = id;
				}
			}		
		if (r[0] > 0) System.out.println("Warning: One or more IDs in " + refName + " do(es) not exist in " + fName +
				" .");
		if (r[1] > 0) System.out.println("Warning: One or more IDs in " + fName + " do(es) not exist in " + refName +
				" .");
		
		return r;
	}

	/**
	 * Same rules as makeIntegerHash, but each ID maps to its position, which allows lookup by ID.
	 * Duplicates are found by key.
	 */
	private Hashtable<String, Integer> makeStringHash(String[][] v, int r, int[] cols, String name, boolean print) {
		int cnt = 0, duplicates = 0; 
		Hashtable<String, Integer> h = new Hashtable<String, Integer>();
		for (int i = 0; i < r; i++) {
			for (int k = 0; k < cols.length; k++) {
				String s = Integer.toString(Integer.parseInt(v[i][cols[k]].trim()));
				//	check for null and new
				if (h.isEmpty() ) {
					h.put(s,cnt++);
				}
				//	check for dups
				else if (h.containsKey(s)) {
					duplicates++;
					if (print) System.out.println("Duplicate IDs " + s + " ,in: " + name);
				}
				else {
					h.put(s,cnt++);
				}
			}
		}
		if (duplicates > 0) {
			if (print) System.out.println(" Error: ".concat(name).concat(" contains ").concat(String.valueOf(duplicates)).concat("duplicated IDs."));
			return null;								
		}
		if (h.size() == 0) {
			if (print) System.out.println(" Error: ".concat(name).concat(" contains ").concat("NO valid IDs."));
			return null;								
		}						
		return h;
	}
}
