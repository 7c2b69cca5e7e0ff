/*
 * Builds CSV inputs for the flow map from a county shape file and a square commuting-flow matrix.
 * makeIDHash numbers each distinct FIPS code in shape-file row order, and changedToList flattens
 * the non-zero matrix cells into origin, destination and volume rows that writeCSV saves. All
 * state is held in static fields, so the order of calls matters: appendRealID reads shapeIDHash
 * from makeIDHash, and combine reads transformedFlow and pairedIDHash from changedToList. The
 * constructor runs makeIDHash, then changedToList, then writeCSV, and stops before writing if the
 * shape file has duplicate IDs.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.findDataFolder;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

public class DataFileTransformer {

	static int FIPSinShapeColID=0;
	static int EstMxLink= 3000;
	static int EstLocCnt=3200;
	/**
	 * Column positions of origin, destination and volume in the multivariate files, used by
	 * appendRealID and combine.
	 */
	static int FIPSOrgInMVColID=0;
	static int FIPSDestInMVColID=1;
	static int flowVolInMVColID=2;
	/**
	 * Every path below is built once, when the class loads, from the folder that
	 * findDataFolder.find() returns.
	 */
	static String c = findDataFolder.find()+"/commutingdata/TransformedToList/";
	static String shapeF = c+"continental_cnty_simplified.csv";
	static String flowF = c+"continental_cnty_CommutingFlows.csv";
	
	static String flowF_list = c+"continental_cnty_Commutingflows_list.csv";
	static String mvF,mvF_FIPS, f_mvF_combined;

	static String mvAgeF = c+"multivarite_migration_age_17.mvr";
	static String mvAge_FIPS = c+"multivarite_migration_age_17_FIPSID.csv";
	static String age_combined = c+"continental_cnty_Migrationflows_MVage17_combined.csv";
	
	static String mvCollIncome = c+"multivarite_migration_college_hhInc_tInc_19.mvr";
	static String mvCollIncome_FIPS = c+"multivarite_migration_college_hhInc_tInc_19_FIPSID.csv";
	static String CollIncome_combined = c+"continental_cnty_Migrationflows_MVhhInc_tInc19_combined.csv";
	
	static String mvGenderRace = c+"multivarite_migration_Gender_Race_9.mvr";
	static String mvGenderRace_FIPS = c+"multivarite_migration_Gender_Race_9_FIPSID.csv";
	static String GenderRace_combined = c+"continental_cnty_Migrationflows_MVGender_Race9_combined.csv";
	
	static String mvHouseholdT = c+"multivarite_migration_HHtype_5.mvr";
	static String mvHouseholdT_FIPS = c+"multivarite_migration_HHtype_5_FIPSID.csv";
	static String HouseholdT_combined = c+"continental_cnty_Migrationflows_MVHHtype_5_combined.csv";
	
	static String mvIndustry = c+"multivarite_migration_Industry_14.mvr";
	static String mvIndustry_FIPS = c+"multivarite_migration_Industry_14_FIPSID.csv";
	static String Industry_combined = c+"continental_cnty_Migrationflows_MVIndustry14_combined.csv";
	
	static String mvLabor = c+"multivarite_migration_Labor_4.mvr";
	static String mvLabor_FIPS = c+"multivarite_migration_Labor_4_FIPSID.csv";
	static String Labor_combined = c+"continental_cnty_Migrationflows_MVLabor4_combined.csv";
	
	static String mvMetro = c+"multivarite_migration_Metro_3.mvr";
	static String mvMetro_FIPS = c+"multivarite_migration_Metro_3_FIPSID.csv";
	static String metro_combined = c+"continental_cnty_Migrationflows_MVMetro3_combined.csv";
		
	static String mvOcptEdu = c+"multivarite_migration_occupation_education_18.mvr";
	static String mvOcptEdu_FIPS =	c+"multivarite_migration_occupation_education_18_FIPSID.csv";
	static String OcptEdu_combined = c+"continental_cnty_Migrationflows_MVOcptEdu18_combined.csv";

	/**
	 * These three arrays are parallel: entry i of each names the source file, its FIPS-keyed
	 * version and its combined output for the same variable set.
	 */
	static String[] origional_mvF = {mvAgeF,mvCollIncome,mvGenderRace,mvHouseholdT,mvIndustry,mvLabor,mvMetro,mvOcptEdu};
	static String[] mvF_wFIPS = {mvAge_FIPS,mvCollIncome_FIPS,mvGenderRace_FIPS,mvHouseholdT_FIPS,mvIndustry_FIPS,mvLabor_FIPS,mvMetro_FIPS,mvOcptEdu_FIPS};
	static String[] flow_mvF_combined ={age_combined,CollIncome_combined,GenderRace_combined,HouseholdT_combined,Industry_combined,Labor_combined,metro_combined,OcptEdu_combined};
	
	int[][] locMetaArr;
	int[][] flowMatrix;
	int locCnt=0;
	static String[][] transformedFlow;
	static String[][] changedMV,combined;
	
	String[] att = null;

	/**
	 * Maps an Integer internal ID (0, 1, 2, ... in order of first appearance) to the FIPS string
	 * from the shape file.
	 */
	static Hashtable shapeIDHash;
	/**
	 * Maps the key "origin_destination" to the index of that flow's row in transformedFlow.
	 */
	static Hashtable pairedIDHash;
	
	public static void main(String[] args) {
		new DataFileTransformer();
	}

	
	public DataFileTransformer(){
		// A false result means the shape file had duplicate FIPS codes, and then nothing is
		// written.
		boolean s= makeIDHash();
		if(!s){
			return;}
		
		transformedFlow = changedToList(flowF);
		writeCSV(flowF_list, transformedFlow, null);
	}

	


	/**
	 * Hashtable.contains checks values, not keys, so a FIPS code seen before is reported and gets
	 * no number. For example, FIPS column 45001, 45003, 45001 gives 0→45001 and 1→45003, and the
	 * third row is skipped.
	 */
	private static boolean makeIDHash() {

		ReadCSVFile shapeCSV = new ReadCSVFile(shapeF,true);
		System.out.println(shapeCSV.rowCount+" rows and "+shapeCSV.colCount+" columns");

		int shpCount = shapeCSV.rowCount;
		String[][] v = shapeCSV.values;
		shapeIDHash = new Hashtable (shpCount,0.75F);

		int internalID=0;
		for(int i=0;i<shpCount;i++){
			if(shapeIDHash.isEmpty()){
				shapeIDHash.put(internalID++, v[i][FIPSinShapeColID]);}
			else if(shapeIDHash.contains(v[i][FIPSinShapeColID])){
				System.out.println("There are duplicate ID in the shape file: "+v[i][FIPSinShapeColID]);
			}
			else{
				shapeIDHash.put(internalID++, v[i][FIPSinShapeColID]);
			}
		}

		// In that example the size is 2 but there are 3 rows, so the method returns false.
		if(shapeIDHash.size()!=shpCount){
			System.out.println("There are duplicate ID in the shape file:"+(shpCount-shapeIDHash.size()));

			return false;		
		}	
		return true;
	}

	/**
	 * turns a flow matrix file into a list of origin, destination and volume rows
	 */
	
	public static  String[][] changedToList(String f){
		
		ReadCSVFile fCSV = new ReadCSVFile(f,true);		
		System.out.println(fCSV.rowCount+" rows and "+fCSV.colCount+" columns"+" to be changed from matrix to lined file:"+f);


		int rCount = fCSV.rowCount;
		// Column 0 holds the row's ID, so a square matrix has one more column than it has rows.
		if(rCount!=(fCSV.colCount-1)){
			System.out.println("this is not a matrix file!");
			return null;
		}

		String[][] v = fCSV.values;		
		int flowCnt=0;
		String[][] vChanged = new String[rCount*rCount][3];
		pairedIDHash = new Hashtable (rCount,0.75F);
		for(int i=0;i<rCount;i++){			
			for( int j=1;j<fCSV.colCount;j++){			
				// Only null cells and the literal text "0" are skipped, so a value such as "0.0"
				// still becomes a flow row.
				if((v[i][j]==null)||(v[i][j].equalsIgnoreCase("0"))){
				continue;}
				// The destination ID comes from column 0 of row j-1, so the column order must
				// match the row order. For example, cell v[1][3] becomes origin v[1][0] and
				// destination v[2][0].
				String p = v[i][0]+"_"+v[j-1][0];
				pairedIDHash.put(p, flowCnt);
				vChanged[flowCnt][0]=v[i][0];
				vChanged[flowCnt][1]=v[j-1][0];
				vChanged[flowCnt][2]=v[i][j];
				flowCnt++;
			}
		}	
		String[][] vChanged_shorter = new String[flowCnt][3];
		for( int i=0;i<flowCnt;i++){			
			System.arraycopy(vChanged[i], 0, vChanged_shorter[i], 0, 3);
		}
		return vChanged_shorter;		
	}
	
	/**
	 * append a csv file with real FIPS ID
	 */
	public  String[][] appendRealID(String f){
		
		
		ReadCSVFile fCSV = new ReadCSVFile(f,true);	
		// Keeps the file's column names in the instance field att.
		att = new String[fCSV.colCount];
		System.arraycopy(fCSV.colName, 0, att, 0, fCSV.colCount);
		
		System.out.println(fCSV.rowCount+" rows and "+fCSV.colCount+" columns"+" to be appended with real IDs: "+f);
		
		int rCount = fCSV.rowCount;
		int nonZero=0;

		String[][] v = fCSV.values;		
		String[][] vChanged = new String[rCount][fCSV.colCount];

		for(int i=0;i<rCount;i++){			
				// Rows whose volume is null or "0" are dropped before any ID is replaced.
				if((v[i][flowVolInMVColID]==null)||(v[i][flowVolInMVColID]!=null)&&(v[i][flowVolInMVColID].equalsIgnoreCase("0"))){
					continue;
				}
				vChanged[nonZero++]= Arrays.copyOf(v[i],  v[i].length);			
			}
		
		String[][] vChanged_nonZero = new String[nonZero][fCSV.colCount];
		for( int i=0;i<nonZero;i++){			
			vChanged_nonZero[i] = Arrays.copyOf(vChanged[i], vChanged[i].length);
		}
		
		//append realIDs 
		for( int i=0;i<nonZero;i++){			
			// Integer.parseInt throws NumberFormatException if an ID cell is not an integer.
			int fakeId_o=Integer.parseInt(vChanged_nonZero[i][FIPSOrgInMVColID]) , fakeId_d = Integer.parseInt(vChanged_nonZero[i][FIPSDestInMVColID]);
			// The int is autoboxed to Integer, which matches the Integer keys of shapeIDHash.
			boolean c_o = shapeIDHash.containsKey(fakeId_o);
			boolean c_d = shapeIDHash.containsKey(fakeId_d);
			if(!c_o){
				System.out.println("The following ID in the file to be appended with real ID does not exist in the shape file: "+fakeId_o);
				// A row with an unknown origin or destination stays in the result with its
				// internal IDs unchanged.
				continue;
			}
			
			if(!c_d){
				System.out.println("The following ID in the file to be appended with real ID does not exist in the shape file: "+fakeId_d);
				continue;
			}

			String realId_o = (String) shapeIDHash.get(fakeId_o);
			String realId_d = (String) shapeIDHash.get(fakeId_d);
			vChanged_nonZero[i][FIPSOrgInMVColID]=realId_o;
			vChanged_nonZero[i][FIPSDestInMVColID]=realId_d;			
			}
		return vChanged_nonZero;		
	}
	

	/**
	 * The result has one row per transformedFlow entry. Columns 0–2 come from the flow list, and
	 * columns 3 onward come from the mv row whose origin_destination key matches in pairedIDHash.
	 * The mv IDs must therefore already be FIPS codes, as appendRealID produces. The parameter f
	 * is used only to report a difference in row counts.
	 */
	private static String[][] combine(String[][] f, String[][] mv) {
		if(f.length!=mv.length){
			System.out.println("the flow count in the flow matrix and the mv file differ by: "+(f.length-mv.length));
		}		
		String[][] f__MV = new  String[transformedFlow.length][mv[0].length];
		//append flow info
		for(int i=0;i<transformedFlow.length;i++){			
				System.arraycopy(transformedFlow[i], 0, f__MV[i], 0, 3);			
		}		
		//combine with mv
		for(int i=0;i<mv.length;i++){
			// Rows with no matching pair are only reported, so the cells after column 3 of flows
			// that no mv row matched stay null.
			String p = mv[i][0]+"_"+mv[i][1];				
			Object o = (Object) pairedIDHash.get(p);
						
			if(o!=null){
				int n = (Integer) o;
				for(int j=3;j<mv[0].length;j++){
					f__MV[n][j] = mv[i][j];}
			}
			else{
			System.out.println("the MV file contains flow pair which does not exist in the flow file: "+mv[i][0]+" , "+mv[i][1]);
				}	
		}	
		
		return f__MV;
		
	}

	

	
	
	/**
	 * Writes an optional comma-joined header line, then one line per row, using the width of the
	 * first row for every row. DataOutputStream.writeBytes keeps only the low byte of each char.
	 * Exceptions are printed, not rethrown.
	 */
	public static void writeCSV(String filename,
			String[][] value, String[] attNames) {
		try (FileOutputStream outStream = new FileOutputStream(filename)) {
			DataOutputStream p = new DataOutputStream(outStream);
			String dataStr;
			int n;
			if (attNames!= null) {
				dataStr = attNames[0];				
				for (n = 1; n < attNames.length; n++)
					dataStr = dataStr + "," + attNames[n];
				dataStr = dataStr + "\n";
				p.writeBytes(dataStr);
			}
			
			int len = value.length; //total rows
			int width = value[0].length; // total columns
			int j, r;
			p = new DataOutputStream(outStream);
			for (r = 0; r < len; r++) {
				dataStr = value[r][0];				
				for (j = 1; j < width; j++) {
					// empty and zero cells are written as blanks
					if ((value[r][j]==null)||("0".equals(value[r][j])))					
						dataStr = dataStr + ",";
					else
						dataStr = dataStr + "," + value[r][j];
				}
				dataStr = dataStr + "\n";
				p.writeBytes(dataStr);
			}
			p.flush();
			outStream.close();
			p.close();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	

}
