package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SystemOutput;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

public class ProcessMultivariateFlow {
	int[][] multiArr;
	int uniqueFlows = 0;
	
	/********************************************************************************************************
	 * Aggregate flow data from units to the regional level.
	 * @param regs
	 * @param mvCSV
	 * @param orgDestPair
	 * @param shpIDHash
	 * @param reorder
	 * @param pairToIdx
	 * @return  - regionalized flow data. 
	 *            multiArr[regional level flows][variables(org,dest=>flow)]
	 *            aggregated to the regions defined by the regionalization solution vector "regs".
	 * assume the region labels are sorted, but not required to start with 0 and increase one by one. 
	 */ 
	public float[][] aggregateMVData(int[] regs, ReadCSVFile mvCSV, 
	  int[][] orgDestPair, Hashtable<String, Integer> shpIDHash, boolean reorder, HashMap<Integer, Integer> pairToIdx){
		Integer o, d;
		Hashtable<Integer, Integer> regIDHash = null;
		
		int regCnt, aggreFlowCnt;
		
		// check if we need to reorder the region, thus create a hash table
		if(reorder){
			regIDHash = getOrderedHash(regs);		
			regCnt = regIDHash.size();	
			// Dense layout: row = fromRank + regCnt*toRank, e.g. with 3 regions, rank 1 to rank 2
			// lands in row 7. Rows for pairs that never occur keep -1.
			aggreFlowCnt = regCnt * regCnt;  // this is the maximum
		}
		else{
			regCnt = MathUtil.getMax(regs) + 1;
			// This leaves room for every O-D pair plus one diagonal row per region label 0..max.
			// Because regCnt is max+1, the key from + regCnt*to is unique for each ordered pair,
			// e.g. regCnt 4 and pair 3->1 give key 7.
			aggreFlowCnt =  orgDestPair.length + regCnt;
		}
		
		mvCSV.readNumeric();
		int varCnt = mvCSV.valuesNumeric[0].length; // including flow ids.
		
		// numeric values of this type exclude the origin and destination columns
		if(mvCSV.types[0] == 2)
			varCnt += 2;
		
		
		
		// the first two columns hold the origin and destination region IDs; -1 marks an unused row
		float[][] mvFlowAggreTable = new float[aggreFlowCnt][varCnt]; 
		for(int i = 0 ; i < aggreFlowCnt ; i ++){
			mvFlowAggreTable[i][0] = -1;
			mvFlowAggreTable[i][1] = -1;
		}
		
		// aggregate at the 2 region level, called regional flow.
		int iID_o;
		int iID_d;
		Integer idx;
		int countFlows = 0;
		
		
		// make sure there are entries with values in the diagonal. 
		if( ! reorder ){
			for(int i = 0 ; i < regCnt ; i ++){
				// Without reordering, rows 0 to regCnt-1 are reserved for the diagonal pairs i->i,
				// keyed as i + regCnt*i, so other pairs start at row regCnt. The caller's
				// pairToIdx is filled here, and any key it already holds is reused as a row index.
				pairToIdx.put( i + regCnt*i, countFlows);
				mvFlowAggreTable[countFlows][0] = i;
				mvFlowAggreTable[countFlows][1] = i;
				countFlows ++;
			}
		}
		
		for(int i = 0 ; i < mvCSV.rowCount ; i ++ ){
			// Rows whose origin or destination ID is not in shpIDHash are skipped without notice.
			o = shpIDHash.get(mvCSV.values[i][0]);		
			if(o == null)
				continue;
			d = shpIDHash.get(mvCSV.values[i][1]);	
			if(d == null)
				continue;
	
			iID_o = o;
			iID_d = d;
			// Flows within one unit are dropped, but flows between two different units of the same
			// region are still summed into that region's diagonal row.
			if(iID_o == iID_d)
				continue;   // these won't be used in the following operations anyway.
	
			
			if(reorder){
				// need to track regions, instead of letting it to be unregistered.
				int fromRegOrder = regIDHash.get(regs[iID_o]);
				int toRegOrder   = regIDHash.get(regs[iID_d]);	
				idx = fromRegOrder + regCnt * toRegOrder;
			}	
			else{
				int fromRegOrder = regs[iID_o];
				int toRegOrder   = regs[iID_d];	
				// A pair seen for the first time gets the next free row. The -1 check below then
				// increments countFlows, so the map entry and the counter advance together.
				idx = pairToIdx.get(fromRegOrder + regCnt * toRegOrder);
				if(idx == null){
					pairToIdx.put(fromRegOrder + regCnt * toRegOrder, countFlows);
					idx = countFlows;
				}
			}
			
			
			try{
			if (mvFlowAggreTable[idx][0] == -1){
				countFlows ++;
				mvFlowAggreTable[idx][0] = regs[iID_o];
				mvFlowAggreTable[idx][1] = regs[iID_d];
			}
			}
			catch(Exception e){
				System.out.println("test..");
			}
			
			for(int j = 2 ; j < varCnt ; j ++ ){
				// oversimplified, but it does work for the purpose for now.
				if(mvCSV.types[0] == 2)
					mvFlowAggreTable[idx][j] += mvCSV.valuesNumeric[i][j-2];			
				else
					mvFlowAggreTable[idx][j] += mvCSV.valuesNumeric[i][j];
			}
		}
		
		// uniqueFlows counts claimed rows, diagonal rows included. In the dense layout it can be
		// below aggreFlowCnt, and the returned table then still has -1 rows.
		uniqueFlows = countFlows;
		if(uniqueFlows != aggreFlowCnt){
			System.out.println("debug...");
		}
		
		if( reorder )
			regIDHash.clear();
	
		return mvFlowAggreTable;
	}
	
	/**
	 * This overload always uses the dense rank layout of regCnt*regCnt rows. It reads the CSV
	 * itself and, when hasVarNames is set, stores its numeric column names in varNames[fileIdx].
	 * Unlike the other overloads, flows within one unit are not dropped.
	 */
	public float[][] aggregateMVData(int[] regs, String mvFname, boolean hasVarNames, String[][] varNames, int fileIdx,
	  int[][] orgDestPair, Hashtable<String, Integer> shpIDHash){
		float[][] mvFlowAggreTable;
		int o, d;
		
		Hashtable<Integer, Integer> regIDHash = getOrderedHash(regs);		
		int regCnt = regIDHash.size();	
		int minRegID = MathUtil.getMin(regs);
	
		// note that maximal region id can be used to substitute the "regCnt" parameter
		// but this requires modifications.
		File mvFile = new File(mvFname);				
		SystemOutput.print("minRegionID=" + minRegID + "  Region# = "+ regCnt + "  Variables: " + mvFile.getName() );
		ReadCSVFile mvCSV = new ReadCSVFile(mvFile, hasVarNames);
		mvCSV.readNumeric();
		
		// read var names if there are
		if (hasVarNames)
			varNames[fileIdx] = mvCSV.colNameNumeric;	
		
		int varCnt = mvCSV.valuesNumeric[0].length;
				
		// aggregate at the 2 region level, called regional flow. 
		// numeric values of this type exclude the origin and destination columns
		if(mvCSV.types[0] == 2)
			varCnt += 2;
		int aggreFlowCnt = regCnt * regCnt;  // this is the maximum
		
		// the first two columns hold the origin and destination region IDs; -1 marks an unused row
		mvFlowAggreTable = new float[aggreFlowCnt][varCnt]; 
		for(int i = 0 ; i < aggreFlowCnt ; i ++){
			mvFlowAggreTable[i][0] = -1;
			mvFlowAggreTable[i][1] = -1;
		}
		
		int fromRegID, toRegID;
		int idx, countFlows = 0;
		for(int i = 0 ; i < mvCSV.rowCount ; i ++){
			Integer o1 = shpIDHash.get(mvCSV.values[i][0]);
			if(o1 == null){
				System.out.println("The following ID (as an origion) in the flow file does not exist in the shape CSV: "+(int)mvCSV.valuesNumeric[i][0]);
				continue;
			}
			Integer d1 = shpIDHash.get(mvCSV.values[i][1]);
			if(d1 == null){		
				System.out.println("The following ID (as a destination) in the flow file does not exist in the shape CSV: "+(int)mvCSV.valuesNumeric[i][1]);
				continue;
			}
			
			o = o1;
			d = d1;
			
			// need to track regions, instead of letting it to be unregistered.
			fromRegID = regIDHash.get(regs[o]);
			toRegID = regIDHash.get(regs[d]);	
			idx = fromRegID + regCnt * toRegID;
			if(mvFlowAggreTable[idx][0] == -1){
				countFlows ++;
				mvFlowAggreTable[idx][0] = regs[o];
				mvFlowAggreTable[idx][1] = regs[d];
			}
			
			for(int j = 2 ; j < varCnt ; j ++ )
				// oversimplified, but it does work for the purpose for now.
				mvFlowAggreTable[idx][j] += mvCSV.valuesNumeric[i][(mvCSV.types[0] == 2) ? j-2 : j];
		}
		
		// need to make sure the number of flows are equal to what we should have
		
		int n = orgDestPair.length;
		int fromRegionID, toRegionID;
		// Every O-D pair must use region labels that occur in regs. A missing label makes
		// regIDHash.get return null, and unboxing it throws NullPointerException. Pairs absent
		// from the flow file get a zero-filled row, so each O-D pair ends up with a row.
		for(int i = 0 ; i < n ; i ++  ){
			// need to track regions, instead of letting it to be unregistered.
			fromRegionID = orgDestPair[i][0];
			toRegionID   = orgDestPair[i][1];			
			idx = regIDHash.get(fromRegionID) + regCnt * regIDHash.get(toRegionID);
			// detect any invalid records by looking at the first cell. 
			if(mvFlowAggreTable[idx][0] == -1){
				mvFlowAggreTable[idx][0] = fromRegionID;
				mvFlowAggreTable[idx][1] = toRegionID;
				for(int j = 2 ; j < varCnt ; j++){
					mvFlowAggreTable[idx][j] = 0;
				}
				SystemOutput.println("Data mismatch: There is no flow from the region: "+fromRegionID+" to region: "+toRegionID+" in the MV table " +
						"whereas there are flows in the O-D table");
				countFlows ++;
			}			
		}

		uniqueFlows = countFlows;
		
		regIDHash.clear();
		
		return mvFlowAggreTable;
	}
	
	
	
	
	
	
	/**************************************************************
	 * Aggregate MV flow data from subUnit to region level. 
	 * @param regs
	 * @param mvFlow
	 * @param orgDestPair
	 * @param reorder
	 * @param pairToIdx
	 * @return
	 */
	public float[][] aggregateMVData(int[] regs, float[][] mvFlow, int[][]orgDestPair, 
			boolean reorder, HashMap<Integer, Integer> pairToIdx){
		float[][] mvFlowAggreTable;
	
		
		// Columns 0 and 1 of mvFlow hold unit indices into regs, and the remaining columns are
		// summed. The table has the same width as mvFlow.
		int varCnt = mvFlow[0].length; 
		int regCnt, aggreFlowCnt;
		Hashtable<Integer, Integer> regIDHash = null;
		
		if( reorder ){	
			regIDHash = getOrderedHash(regs);		
			regCnt = regIDHash.size();	
			aggreFlowCnt = regCnt * regCnt;  // this is the maximum
		}
		else{
			regCnt = MathUtil.getMax(regs) + 1;
			aggreFlowCnt =  orgDestPair.length + regCnt;
		}
		
		
		// the first two columns hold the origin and destination region IDs; -1 marks an unused row
		mvFlowAggreTable = new float[aggreFlowCnt][varCnt]; 
		for(int i = 0 ; i < aggreFlowCnt ; i ++){
			mvFlowAggreTable[i][0] = -1;
			mvFlowAggreTable[i][1] = -1;
		}
		
		int idx, countFlows = 0;
		Integer idx1;
		
		// make sure there are entries with values in the diagonal. 
		if( ! reorder ){		
			for(int i = 0 ; i < regCnt ; i ++){
				pairToIdx.put( i + regCnt*i, countFlows);
				mvFlowAggreTable[countFlows][0] = i;
				mvFlowAggreTable[countFlows][1] = i;
				countFlows ++;
			}
		}
		
		for(int i = 0 ; i < mvFlow.length ; i ++ ){
			if (mvFlow[i][0] == -1) // an unused row of an aggregated table
				continue;
		
			if( reorder ){
				// need to track regions, instead of letting it to be unregistered.
				int fromRegOrder = regIDHash.get(regs[(int)mvFlow[i][0]]);
				int toRegOrder = regIDHash.get(regs[(int)mvFlow[i][1]]);			
				idx = fromRegOrder + regCnt * toRegOrder;			
			}
			else{
				int fromRegOrder = regs[(int)mvFlow[i][0]];
				int toRegOrder = regs[(int)mvFlow[i][1]];			
				idx1 = pairToIdx.get(fromRegOrder + regCnt * toRegOrder);
				if(idx1 == null){
					pairToIdx.put(fromRegOrder + regCnt * toRegOrder, countFlows);
					idx1 = countFlows;
				}
				idx = idx1;		
			}
			
			if (mvFlowAggreTable[idx][0] == -1){
				// not marked, new flow. move cursor
				countFlows ++;
				mvFlowAggreTable[idx][0] = regs[(int)mvFlow[i][0]];
				mvFlowAggreTable[idx][1] = regs[(int)mvFlow[i][1]];
			}
			
			for(int j = 2 ; j < varCnt ; j ++ )
				// values are truncated to whole numbers before being added
				mvFlowAggreTable[idx][j] += (int) mvFlow[i][j];
			
			
			
		}
		
		int n = orgDestPair.length;
		
		int fromRegionID, toRegionID;
		for(int i = 0 ; i < n ; i ++  ){
			fromRegionID = orgDestPair[i][0];
			toRegionID   = orgDestPair[i][1];			
			
			if( reorder ){
				idx = regIDHash.get(fromRegionID) + regCnt * regIDHash.get(toRegionID);
			}
			else{
				// O-D pairs are looked up by region label. A pair not seen in mvFlow gets the next
				// free row and is zero-filled below.
				idx1 = pairToIdx.get(fromRegionID + regCnt * toRegionID);
				if(idx1 == null){
					pairToIdx.put(fromRegionID + regCnt * toRegionID, countFlows);
					idx1 = countFlows;
				}
				idx = idx1;	
			}
			// detect any invalid records by looking at the first two cells. 
			if(mvFlowAggreTable[idx][0] == -1||mvFlowAggreTable[idx][1] == -1){		
				mvFlowAggreTable[idx][0] = fromRegionID;
				mvFlowAggreTable[idx][1] = toRegionID;
				for(int j = 2 ; j < varCnt ; j++){
					mvFlowAggreTable[idx][j] = 0;
				}
				SystemOutput.println("Data mismatch: There is no flow from the region: "+fromRegionID+" to region: "+toRegionID+" in the MV table " +
							"whereas there are flows in the O-D table");
			
				countFlows ++;
			}			
		}
		
		uniqueFlows = countFlows;
		if(uniqueFlows != aggreFlowCnt){
			System.out.println("debug...");
		}
		
		if( reorder )
			regIDHash.clear();
		
		return mvFlowAggreTable;
	}
	
	
	
	// maps each distinct region label to its rank in ascending order
	public static Hashtable<Integer, Integer> getOrderedHash(int[] regs){
		// The copy leaves the caller's array in its order. Example: {5,2,5,9} gives 2->0, 5->1,
		// 9->2.
		int[] sortedRegs = Arrays.copyOf(regs, regs.length);
		Arrays.sort(sortedRegs);
		Hashtable<Integer, Integer> regIDHash = new Hashtable<Integer, Integer>(regs.length, 0.75f);
		int order = 0;
		for (int i = 0 ; i < sortedRegs.length; i ++)
			if ( ! regIDHash.containsKey(sortedRegs[i]))
				regIDHash.put(sortedRegs[i], order ++);
		
		return regIDHash;
	}	

	
	/**
	 * Write a general CSV file. First row: variable names.
	 * @param fName
	 * @param value
	 * @param n - number of rows. Colulm: the same as value 
	 */
	public void writeCSV(String fName, int[][] value, int n, String[] vNames){        
        int temp = 0;
        
        try {
           String filename = fName;
           try (FileOutputStream outStream = new FileOutputStream(filename)) {
           DataOutputStream p = new DataOutputStream(outStream );
           String dataStr;
           int len = value.length;
           int width = value[0].length;
           int j;
           if( vNames != null){
        	   // The header takes only the first width names, so vNames needs at least as many
        	   // entries as value has columns.
        	   dataStr = vNames[0];
        	   for(j = 1 ; j < width ; j ++)
                   dataStr = dataStr.concat(",").concat(vNames[j]);
        	   dataStr = dataStr + "\n";
        	   p.writeBytes(dataStr);
           }
           // Only the first n rows are written, so n must not exceed value.length.
           for (int r = 0 ; r < n ; r ++){
               dataStr = String.valueOf(value[r][0]);
               for(j = 1 ; j < width ; j ++)
                       dataStr = dataStr.concat(",").concat(String.valueOf(value[r][j]));

                       dataStr += "\n";
                       // writeBytes keeps only the low byte of each char, so the output is
                       // single-byte text.
                       p.writeBytes(dataStr);               
               temp ++;
           }
           p.flush();
           outStream.close();
           p.close();      
           }
        } catch (Exception e) {
               e.printStackTrace();
        }
        // temp counts only the rows written before any failure.
        System.out.println("count of flows written:" + temp);
   }
	
	
public void writeCSV(String fName, float[][] value, int n){        
        int temp = 0;
        
        try {
           String filename = fName;
           try (FileOutputStream outStream = new FileOutputStream(filename)) {
           DataOutputStream p = new DataOutputStream(outStream );
           String dataStr;
           int width = value[0].length;
           int j;
          
           for (int r = 0 ; r < n ; r ++){
               dataStr = String.valueOf(value[r][0]);
               for(j = 1 ; j < width ; j ++)
                       dataStr = dataStr.concat(",").concat(String.valueOf(value[r][j]));

                       dataStr += "\n";
                       p.writeBytes(dataStr);               
               temp ++;
           }
           p.flush();
           outStream.close();
           p.close();      
           }
        } catch (Exception e) {
               e.printStackTrace();
        }
        System.out.println("count of flows written:" + temp);
   }
	
    /**
     * Write a general CSV file. First row: variable names.
     * @param fName
     * @param value
     * @param n - number of rows. Colulm: the same as value 
     */
    public void writeCSV(String fName, float[][] value, int n, String[] colNames){        
        int temp = 0;
        
        try {
           String filename = fName;
           try (FileOutputStream outStream = new FileOutputStream(filename)) {
           DataOutputStream p = new DataOutputStream(outStream );
           // The header width follows colNames and is not checked against the data width.
           String dataStr = colNames[0];        
           
           for(int j = 1 ; j < colNames.length ; j ++)
        	   dataStr = dataStr.concat(",").concat(colNames[j]);
           
           dataStr += "\n";
           p.writeBytes(dataStr);
           
           int width = value[0].length;
           
           for (int r = 0 ; r < n ; r ++){
               dataStr = String.valueOf(value[r][0]);
               for(int j = 1 ; j < width ; j ++)
                       dataStr = dataStr.concat(",").concat(String.valueOf(value[r][j]));

                       dataStr += "\n";
                       p.writeBytes(dataStr);               
               temp ++;
           }
           p.flush();
           outStream.close();
           p.close();      
           }
        } catch (Exception e) {
               e.printStackTrace();
        }
    }
    
    
    
    
    public static float[][][] aggregateMVdataAtRegions(String filename, ShpFiles shpFiles, boolean hasVarnames, 
			    		int[][] regSet, int[] regNum, Hashtable<String, Integer> shpIDHash, int idCol)
	{
		// regSet is indexed [unit][level], and the last level is the most detailed. regNum[r]
		// gives the number of regions at level r.
		int setCnt = regSet[0].length;
		float[][][] aggrFull = new float[setCnt][][];		
		int[] regID = new int[regSet.length];
		// Without a hierarchy, each level is aggregated from the source independently. A null
		// filename selects the dbf of shpFiles instead of a CSV.
		if(! RegUtil.isHierarchy(regSet)){
			for(int j = 0 ; j < setCnt ; j ++){
				for(int i = 0 ; i < regSet.length ; i ++ ){
					regID[i] = regSet[i][j];
				}
				if(filename == null)
					aggrFull[j] = aggregateMVdataForRegion(shpFiles, hasVarnames, regID, shpIDHash,idCol);
				else
					aggrFull[j] = aggregateMVdataForRegion(filename, hasVarnames, regID, shpIDHash, idCol);
			}
			return aggrFull;
		}
		
		// aggregate for the most detailed regionset
		for(int i = 0 ; i < regSet.length ; i ++ ){
			regID[i] = regSet[i][setCnt-1];
		}
		
		if(filename == null)
			aggrFull[setCnt-1] = aggregateMVdataForRegion(shpFiles, hasVarnames, regID, shpIDHash,idCol);
		else
			aggrFull[setCnt-1] = aggregateMVdataForRegion(filename, hasVarnames, regID, shpIDHash, idCol);
		
		/***********************************************************************/
		//should work for both spatially continuous and discrete cases.
		int[][] newregresult;
		int count;
		int[] regIDSub;
		
		// start aggregating data
		for(int r = setCnt-2 ; r >= 0 ; r -- ){ 
			// Labels at level r+1 must run from 0 to regNum[r+1]-1 and all occur. Otherwise a slot
			// stays null and the parent lookup below fails.
			newregresult = new int[regNum[r+1]][];  // regNum represent num of regions
			regIDSub = new int[regNum[r+1]];

			// pick one unit per sub-region to find its parent region
			count = 0;			
		
			for(int i = 0 ; i < regSet.length ; i ++ ){				
				if(newregresult[regSet[i][r+1]] == null){
					// Any unit of a sub-region gives its parent, since in a hierarchy all its
					// units share the level-r label.
					newregresult[regSet[i][r+1]] = regSet[i];
					count ++;
					if(count == newregresult.length)
						break;  // every sub-region has been found
				}
			}
			
			for(int i = 0 ; i < newregresult.length ; i ++ ){
				// regIDSub maps each sub-region label at level r+1 to its parent label at level r.
				regIDSub[i] = newregresult[i][r];
			}
			// Each coarser level is summed from the next finer table, and the helper matches its rows to
			// regIDSub by position.
			aggrFull[r] = aggregateMVdataForRegion(aggrFull[r+1], regIDSub);
		}	
		
		return aggrFull;
	}
    
    
    /**
     * Sums every numeric column per region, ID columns included, and output rows follow region
     * rank. regID is indexed by the unit index taken from shpIDHash. Rows whose idCol value is not
     * in shpIDHash are skipped.
     */
    private static float[][] aggregateMVdataForRegion(String filename, boolean hasVarnames, int[] regID, Hashtable<String, Integer> shpIDHash, int idCol){
	
	    Hashtable<Integer, Integer> regIDHash = getOrderedHash(regID);
		int regCnt = regIDHash.size();	
		
		
		ReadCSVFile mvCSV = new ReadCSVFile(filename, hasVarnames);
		mvCSV.readNumeric();
		
		int varCnt = mvCSV.valuesNumeric[0].length;
		
		float mvAggreTable[][] = new float[regCnt][varCnt];	
		Integer unitID;
		int iID, regOrder;
		
		for(int i = 0 ; i < mvCSV.rowCount ; i ++){
			 unitID = shpIDHash.get(mvCSV.values[i][idCol]);
			if (unitID == null)
				continue;
			
			// from here, the order assumption is already met.
			iID = unitID.intValue();
			regOrder = regIDHash.get(regID[iID]);
			for(int j = 0 ; j < varCnt ; j ++){
				mvAggreTable[regOrder][j] += mvCSV.valuesNumeric[i][j];
			}
		}
		
		regIDHash.clear();
		
		return mvAggreTable;
	}
	

    /**
     * In the dbf variant, only Double, Integer and Long fields count as variables, and they are
     * kept in field order.
     */
    private static float[][] aggregateMVdataForRegion(ShpFiles shpFiles, boolean hasVarnames, int[] regID, Hashtable<String, Integer> shpIDHash,int idCol){

    	// sort region Id
    	Hashtable<Integer,Integer> regIDHash = getOrderedHash(regID);
    	int regCnt = regIDHash.size();

    	float mvAggreTable[][] = null;

    	try {
    		// read shp file db
    		DbaseFileReader dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1")); 
    		DbaseFileHeader dBaseHeader = dBaseReader.getHeader();
    		int numOfRecords = dBaseHeader.getNumRecords();
    		int numOfFields = dBaseHeader.getNumFields();
    		dBaseReader.close();
    		int countNumFields = 0;
    		int varCnt = 0;

    		for (int i=0;i<numOfFields;i++) {
    			if(dBaseHeader.getFieldClass(i).equals(java.lang.Double.class) || dBaseHeader.getFieldClass(i).equals(java.lang.Integer.class)||dBaseHeader.getFieldClass(i).equals(java.lang.Long.class)) {
    				countNumFields++;// figure out number of numeric columns based on db shp file
    			}
    		}

    		varCnt = countNumFields;		
    		mvAggreTable = new float[regCnt][varCnt];

    		float[][] attNumData;// store numeric data from db shp file
    		attNumData= new float[numOfRecords][countNumFields];

    		int countNum = 0;// to track the numeric field number
    		int recordNum = 0;// to track record number in db shp		

    		for (int i=0;i<numOfFields;i++) {

    			if(dBaseHeader.getFieldClass(i).equals(java.lang.Double.class)){

    				// A fresh reader starts again at the first record, since each numeric field is
    				// read in its own full pass over the records.
    				dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1")); // refresh the data field

    				while(dBaseReader.hasNext()){
    					dBaseReader.read();
    					attNumData[recordNum][countNum] = ((Double) dBaseReader.readField(i)).floatValue();
    					recordNum++;
    				}
    				dBaseReader.close();
    				countNum++;// increase the numeric field number

    			}else if(dBaseHeader.getFieldClass(i).equals(java.lang.Integer.class)){	

    				dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1")); // refresh the data field

    				while(dBaseReader.hasNext()){						
    					dBaseReader.read();
    					attNumData[recordNum][countNum] = ((Integer) dBaseReader.readField(i)).floatValue();
    					recordNum++;
    				}
    				dBaseReader.close();
    				countNum++;// increase the numeric field number

    			}else if(dBaseHeader.getFieldClass(i).equals(java.lang.Long.class)){	
    				dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1")); // refresh the data field

    				while(dBaseReader.hasNext()){						
    					dBaseReader.read();
    					attNumData[recordNum][countNum] = ((Long) dBaseReader.readField(i)).floatValue();
    					recordNum++;
    				}
    				dBaseReader.close();
    				countNum++;// increase the numeric field number

    			}

    			recordNum=0;// refresh record number

    		}

    		dBaseReader = new DbaseFileReader(shpFiles, true, Charset.forName("ISO-8859-1")); // refresh the data field

    		// store idCol data from db shp file
    		String[] idValues=null;
    		int rCnt= dBaseHeader.getNumRecords();
    		idValues= new String[rCnt];				
    		recordNum = 0;

    		// The ID is turned into a string to match the shpIDHash keys. A Double ID therefore
    		// reads like "12.0", and the keys must use that form.
    		if(dBaseHeader.getFieldClass(idCol).equals(java.lang.String.class)){// check idCol  data type  
    			while(dBaseReader.hasNext()){				
    				dBaseReader.read();
    				idValues[recordNum] = ((String)dBaseReader.readField(idCol));// string
    				recordNum++;
    			}
    		}else if(dBaseHeader.getFieldClass(idCol).equals(java.lang.Double.class)){
    			while(dBaseReader.hasNext()){				
    				dBaseReader.read();
    				idValues[recordNum] = String.valueOf((Double)dBaseReader.readField(idCol));
    				recordNum++;
    			}
    		}else if(dBaseHeader.getFieldClass(idCol).equals(java.lang.Integer.class)){
    			while(dBaseReader.hasNext()){				
    				dBaseReader.read();
    				idValues[recordNum] =  String.valueOf((Integer)dBaseReader.readField(idCol));
    				recordNum++;
    			}
    		}else if(dBaseHeader.getFieldClass(idCol).equals(java.lang.Boolean.class)){
    			while(dBaseReader.hasNext()){				
    				dBaseReader.read();
    				idValues[recordNum] = String.valueOf((Boolean)dBaseReader.readField(idCol));
    				recordNum++;
    			}
    		}else if(dBaseHeader.getFieldClass(idCol).equals(Date.class)){
    			while(dBaseReader.hasNext()){				
    				dBaseReader.read();
    				idValues[recordNum] = String.valueOf((Date)dBaseReader.readField(idCol));
    				recordNum++;
    			}
    		}else if(dBaseHeader.getFieldClass(idCol).equals(java.lang.Long.class)){
    			while(dBaseReader.hasNext()){				
    				dBaseReader.read();
    				idValues[recordNum] = String.valueOf((Long)dBaseReader.readField(idCol));
    				recordNum++;
    			}
    		}else{
    			System.out.print("unknown type in dbf, class = " + dBaseHeader.getFieldClass(idCol).getName());
    		}
    		dBaseReader.close();

    		Integer unitID;
    		int iID, regOrder;

    		for(int i = 0 ; i < numOfRecords ; i ++){
    			unitID = (idValues[i] == null) ? null : shpIDHash.get(idValues[i]);// set unique id

    			if (unitID == null)
    				continue;

    			// from here, the order assumption is already met.
    			iID = unitID.intValue();
    			regOrder = regIDHash.get(regID[iID]);
    			for(int j = 0 ; j < varCnt ; j ++){
    				mvAggreTable[regOrder][j] += attNumData[i][j];
    			}
    		}

    		regIDHash.clear();

    	} catch (IOException e) {
    		e.printStackTrace();
    		throw new RuntimeException(e);
    	} 
    	

    	return mvAggreTable;	
	}
    
    /**
     * Row i of values is summed into region regID[i], and rows past regID.length are ignored.
     * Output rows follow region rank.
     */
    private static float[][] aggregateMVdataForRegion(float[][] values, int[] regID){
    	
    	Hashtable<Integer, Integer> regIDHash = getOrderedHash(regID);
    	float mvAggreTable[][] = new float[regIDHash.size()][values[0].length];	
    	Integer regOrder;
    	
    	for(int i = 0 ; i < regID.length ; i ++){
    		regOrder = regIDHash.get(regID[i]);
    		if(regOrder == null)
    			continue;
    		
    		for(int j = 0 ; j < mvAggreTable[0].length ; j ++)
    			mvAggreTable[regOrder][j] += values[i][j]; 
    	}
    	
    	regIDHash.clear();
    	return mvAggreTable;
    }

}
