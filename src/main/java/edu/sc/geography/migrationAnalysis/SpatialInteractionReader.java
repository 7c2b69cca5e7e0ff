/*
 * Reads county-to-county migration flows from CSV files and turns them into tables for analysis.
 * The run started by main calls only convertToSymmetric, which reads a square flow matrix, adds
 * each pair of opposite flows into one symmetric value and writes the nonzero cells as an origin,
 * destination and volume list. readCSV takes a three-column flow list, keeps only the rows that
 * pass an ID filter and builds inFlowList and outFlowList, each sorted by location. It then sums
 * them into per-location totals in locMeta and locMetaArr. calDissimilarity reads outFlowList,
 * locMeta, locCnt and the flowMatrix field, so it must run after readCSV.
 */
package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.data.ReadCSVFile;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

public class SpatialInteractionReader {

	static int EstMxLink=3000; 
	/**
	 * Sizes locMeta; readCSV stores one entry per distinct location, so it needs no more than this
	 * many locations.
	 */
	static int EstLocCnt=3200;
	/**
	 * inFlowList uses the first CSV column as mainID, and outFlowList uses the second; both are
	 * sorted by mainID.
	 */
	DirectedFlow[] inFlowList, outFlowList;
	String srcF="C:/_Data/_migration2000/javaproj/C1_in_migration.csv";
	String metaF="C:/_Data/_migration2000/javaproj/CountyMeta.csv";
	String simF="/_DATA/CensusCountyMigration_95_00/javaFood/CountyDisimilarity.csv";
	String flowF="/_DATA/CensusCountyMigration_95_00/javaFood/CountyFlowTable.csv";
	String shapeF="C:/_DATA/CensusCountyMigration_95_00/javaFood/cnty_VAcountiesCombination.shp";	
	String contigF="/_DATA/CensusCountyMigration_95_00/javaFood/ContiguityMatrix.csv";

	float[][] dissimMatrix;
	/**
	 * Each locMetaArr row holds a 1-based sequence number, id, fout, lout, fin and lin. readCSV
	 * sizes flowMatrix to locCnt by locCnt, and calDissimilarity fills it.
	 */
	int[][] locMetaArr, flowMatrix; 
	/**
	 * Counts how many leading entries of locMeta are filled.
	 */
	int locCnt=0;  
	MetaInfo[] locMeta = new MetaInfo[EstLocCnt];
	
	String flowMatrixF="D:/Analyst Documents/JAVA/cvstampusc/data/migrationdata/continental_cnty_Migrationflows.csv";
	String symmFlowListF="D:/Analyst Documents/JAVA/cvstampusc/data/migrationdata/TransformedToList/continental_cnty_Migrationflows_list_symm.csv";
	
	
    public static void main(String[] args) {
		SpatialInteractionReader readMe = new SpatialInteractionReader();
		readMe.init();   
	} 
    
    /**
     * Runs only the matrix-to-symmetric-list conversion, with the two path fields as input and
     * output.
     */
    public void init(){
    	convertToSymmetric(flowMatrixF, symmFlowListF);
    }
    
    /**
     * Expects values[r][0] to hold unit r's ID and values[r][c+1] to hold the flow from unit r to
     * unit c. For example, forward 5 and backward 3 store 8 in both cells, and a diagonal of 4 is
     * stored as 8, so every flow is counted twice in the output. The local flowMatrix hides the
     * field of the same name.
     */
    private void convertToSymmetric(String fMatrixF, String symmFListF){
    	 // READ CSV to symmetric matrix, convert to flow list 
    	ReadCSVFile flowCSV = new ReadCSVFile(fMatrixF,true); 
      	int unitCount=flowCSV.rowCount;
      	System.out.println(unitCount+" rows and "+flowCSV.colCount + " columns in the flow matrix.");

      	// copy the values from the CSV
    	int forward=0, backward=0, sum=0, cnt=0, totalFlowAfter=0, totalFlowChk=0;
    	int[][] flowMatrix = new int[unitCount][unitCount];

    	for(int i=0;i<flowCSV.rowCount;i++){
    		// diagonal values are doubled, like the summed off-diagonal pairs
    		if(flowCSV.values[i][i+1]!=null){
    			// A non-numeric cell throws NumberFormatException and stops the conversion.
    			flowMatrix[i][i]=2*Integer.parseInt(flowCSV.values[i][i+1].trim());
	    		cnt++;
    		}else{
    			flowMatrix[i][i]=0;
    		}
			totalFlowChk+=flowMatrix[i][i];
			totalFlowAfter+=flowMatrix[i][i];
			if(flowMatrix[i][i]<0){
				System.out.println("negative values! Line: "+i);
			}

    		// Starting at i+1 visits each unordered pair once and fills both of its cells. The
    		// colCount-1 bound drops the trailing empty column.
    		for(int j=i+1;j<flowCSV.colCount-1;j++){ // NOTE: last column is null
    			if(flowCSV.values[i][j+1]!=null) forward=Integer.parseInt(flowCSV.values[i][j+1].trim());
    			else forward=0;
    			if(flowCSV.values[j][i+1]!=null) backward=Integer.parseInt(flowCSV.values[j][i+1].trim());
    			else backward=0;
    			sum=forward+backward;
    	    	// Zero sums leave both cells at 0 and do not add to cnt, which later sizes the
    	    	// list.
    	    	if(sum!=0){
    	    		flowMatrix[i][j]=sum;
    	    		flowMatrix[j][i]=sum;
    	    		totalFlowChk+=flowMatrix[i][j];
    	    		totalFlowChk+=flowMatrix[j][i];	    		
    	    		cnt+=2;
    	    		// Adds the same amount as the two cells added to totalFlowChk, so the two
    	    		// totals match whenever every cell was parsed.
    	    		totalFlowAfter+=2*(forward+backward);  
    	    	}
    	    	if(flowMatrix[i][j]<0){
    	    		System.out.println("negative values! Line/Col: "+i+" / "+j);
    	    	}
    		}
    	}
    	System.out.println(cnt+" directinal flows are present.");
    	System.out.println("totalFlow: "+totalFlowAfter);
    	System.out.println("totalFlowChk: "+totalFlowChk);
    	// Integer division gives 0 when the totals match, and throws ArithmeticException when
    	// every cell is zero.
    	System.out.println((totalFlowAfter-totalFlowChk)/totalFlowAfter+" is the diffferent ratio between the flow totals before and after the transform.");
  
		double f;
    	// cnt can exceed the number of nonzero cells, because a diagonal written as "0" is still
    	// counted. The trailing rows may therefore stay null.
    	String [][] list = new String[cnt][3];
    	cnt=0;
    	for(int i=0;i<unitCount;i++){
    		String fromStr=flowCSV.values[i][0];
    		// Scans the whole matrix, so each symmetric pair appears twice in the list, once in
    		// each direction.
    		for(int j=0;j<unitCount;j++){ 
    			f = flowMatrix[i][j];
    			if(f!=0){
    				String toStr=flowCSV.values[j][0];
    				list[cnt][0]=fromStr;
    				list[cnt][1]=toStr;
    				// Goes through Double, so a volume of 8 is written as "8.0".
    				list[cnt][2]=new Double(flowMatrix[i][j]).toString();
    				cnt++;
                }
    		}
    	}

    	// use this to save memory
    	String [][] flowValuesShort = new String[cnt][3];
    	// Copies only the cnt rows filled in this pass, which drops any null rows left over.
    	for(int i=0;i<cnt;i++){
    		System.arraycopy(list[i], 0, flowValuesShort[i], 0, list[i].length);
    	}

    	// write to csv 
    	String[] colNames = {"OrigId", "destId", " flowVol"};
    	ReadCSVFile.writeToCSV(colNames, null, flowValuesShort, symmFListF);
    }
    
    public void readCSV(String src){ // read from ASCII
   		// Expects column 0 and column 1 to hold integer location IDs and column 2 to hold an
   		// integer flow.
   		ReadCSVFile flowCSV = new ReadCSVFile(src,false); // read everything
  		int flowCount=flowCSV.rowCount;
  		System.out.println(flowCSV.rowCount+" rows and "+flowCSV.colCount + " columns");
     	//migration_fips : CTYID, CTYID1, MIGCNT, CTYOUT
   		DirectedFlow[] tempInFlowList = new DirectedFlow[flowCount];
   		DirectedFlow[] tempOutFlowList = new DirectedFlow[flowCount];
   		int actualFlowCnt = 0;

   		int sumFlowHAAK=0, sumFlow=0;
   		boolean keepIt=false;
   		for(int i=0;i< flowCount;i++){	  
   			// keep only flows whose first or second ID is a 4-digit ID starting with 2 or a 5-digit ID starting with 15
   			if(flowCSV.values[i][0].length()==4 && flowCSV.values[i][0].substring(0, 1).compareToIgnoreCase("2")==0){
   				keepIt=true;
    		}else if(flowCSV.values[i][1].length()==4 && flowCSV.values[i][1].substring(0, 1).compareToIgnoreCase("2")==0){
	    			keepIt=true;
			}else if(flowCSV.values[i][0].length()==5 && flowCSV.values[i][0].substring(0, 2).compareToIgnoreCase("15")==0){
					keepIt=true;
			}else if(flowCSV.values[i][1].length()==5 && flowCSV.values[i][1].substring(0, 2).compareToIgnoreCase("15")==0){
					keepIt=true;
			}

			// sumFlow covers every row and sumFlowHAAK covers only the kept rows.
			sumFlow=sumFlow+Integer.parseInt(flowCSV.values[i][2]);
   			if(keepIt){
	   			sumFlowHAAK = sumFlowHAAK+Integer.parseInt(flowCSV.values[i][2]);

	   			// in flow
	   			int tempToID = Integer.parseInt(flowCSV.values[i][0]);
	   			// The in-flow record is keyed on column 0 with column 1 as the other end. The
	   			// out-flow record below swaps the two roles.
	   			tempInFlowList[actualFlowCnt]= new DirectedFlow(Integer.parseInt(flowCSV.values[i][1]), tempToID, Integer.parseInt(flowCSV.values[i][2])); // insert from ID, to ID, and flow size
	   			// out flow
	   			tempOutFlowList[actualFlowCnt++] = new DirectedFlow(tempToID,Integer.parseInt(flowCSV.values[i][1]), Integer.parseInt(flowCSV.values[i][2]));
	   			// keepIt is only ever true here, and resetting it keeps the next row from
	   			// inheriting this row's decision.
	   			keepIt=false;
   			}
   		}

   		//copy to a shorter array having only 0-actualFlowCnt
   		inFlowList = new DirectedFlow[actualFlowCnt];
   		outFlowList = new DirectedFlow[actualFlowCnt];
   		for ( int i = 0 ; i < actualFlowCnt ; i++ ){
   			inFlowList[i] = tempInFlowList[i];
   			outFlowList[i] = tempOutFlowList[i];
   		}
   		// Sorting by mainID puts all the flows of one location next to each other, which both
   		// grouping loops below depend on.
   		Arrays.sort(inFlowList);
   		Arrays.sort(outFlowList);
   		//to determine locatin count and other statistics
       	int tempFromID = 0, tempToID = 0, inLinkCnt=0, outLinkCnt=0, inFlowSum=0, outFlowSum=0, toID = inFlowList[0].getMainID();
       	int maxFlow=0;
       	// Closes a group when mainID changes. For example, mainIDs 10, 10 and 12 with flows 3, 4
       	// and 5 record id 10 with fin 7 and lin 2 inside the loop. Id 12 with fin 5 and lin 1 is
       	// then recorded after the loop.
       	for ( int i = 0 ; i < actualFlowCnt ; i++ ){
       		// get first city ID
       		tempToID = inFlowList[i].getMainID();
	       	if(tempToID!=toID){
	       		// update the first city info
	       		locMeta[locCnt]= new MetaInfo();
	       		//inLink line : id, in link count, inflow sum
	       		locMeta[locCnt].setId(toID);
	       		locMeta[locCnt].setFin(inFlowSum); 
	       		locMeta[locCnt].setLin(inLinkCnt); // use separate i loop, because id is not necessarily 0 - n
	       		toID = tempToID; inFlowSum=0;inLinkCnt=0;
	       		locCnt++;
	       	}
	       	int tempFlow = inFlowList[i].getFlow();
	       	inLinkCnt++;
	       	inFlowSum += tempFlow;
	       	if(tempFlow>maxFlow){
	       		maxFlow = tempFlow;
	       	}
       	}
		// add last city
		locMeta[locCnt]= new MetaInfo();
		locMeta[locCnt].setId(tempToID);
		locMeta[locCnt].setFin(inFlowSum);
		locMeta[locCnt].setLin(inLinkCnt);
		locCnt ++; // don't forget to incrase to actual size

		System.out.println("in flows are done");	
	     
   		//  update out flows---------------------------------------
       	boolean foundId = false;
       	int fromID = outFlowList[0].getMainID();
       	// Locations found only in out-flows are appended after the in-flow entries. The searches
       	// below look only at the first locCnt entries, so the appended entries are never matched
       	// again.
       	int adjLocCnt = locCnt;
    	for ( int i = 0 ; i < actualFlowCnt ; i++ ){
    		tempFromID = outFlowList[i].getMainID();
    		if(tempFromID!=fromID) {
    			// before updating the record with smaller ID, 
    			//   locate and update the location whose ID is larger than the location with smaller ID
    			for(int t = 0 ;t<locCnt;t++){
    				if(locMeta[t].id==fromID){
    					foundId = true;
    					locMeta[t].setFout(outFlowSum);
    					locMeta[t].setLout(outLinkCnt);
    					break;
    				}
    			}
    			// if ID does not match any in the geography inflow, this location only has out flow!
    			//   add that location record!
    			if(!foundId) {
    				System.out.println("this county only has out flow: "+fromID);	
    				locMeta[adjLocCnt]=new MetaInfo();
    				locMeta[adjLocCnt].setId(fromID);
    				locMeta[adjLocCnt].setFout(outFlowSum);
    				locMeta[adjLocCnt].setLout(outLinkCnt);
    				adjLocCnt++;
    			}
		       	
    			fromID = tempFromID;
		       	outFlowSum = 0; // * note in the case of not just one outflow location, but 2 or more 0utflow locations
		       	outLinkCnt = 0; // ** do not forget to clear 0, otherwise the number of out flow links is added up from the beginnning
		       	foundId = false;
    		}
	      	int tempFlow = outFlowList[i].flow;
	      	outLinkCnt ++ ;
	      	outFlowSum += tempFlow;
	      	if(tempFlow>maxFlow){
	      		maxFlow = tempFlow;
	      	}
        }
    	
       	//  update the last one record
		for(int t = 0 ;t<locCnt;t++){
			if(locMeta[t].id==tempFromID){
				foundId = true;
				locMeta[t].setFout(outFlowSum);
				locMeta[t].setLout(outLinkCnt);
				break;
			}
		}
		if(!foundId) {
			System.out.println("this county only has out flow: "+tempFromID);
			locMeta[adjLocCnt]=new MetaInfo();
			locMeta[adjLocCnt].setId(tempFromID);
			locMeta[adjLocCnt].setFout(outFlowSum);
			locMeta[adjLocCnt].setLout(outLinkCnt);
			adjLocCnt++;
		}
		// From here locCnt also counts the locations that have out-flows only.
		locCnt = adjLocCnt;

		// create array from location object array
        locMetaArr = new int[locCnt][6];
		System.out.println("out flows are done");
        for(int i=0;i<locCnt;i++){
        	locMetaArr[i][0]=i+1; // make sure ID start with 1 not 0, because 0 is base value of Matrix
        	locMetaArr[i][1]=locMeta[i].id;
        	locMetaArr[i][2]=locMeta[i].fout;
        	locMetaArr[i][3]=locMeta[i].lout;
        	locMetaArr[i][4]=locMeta[i].fin;
        	locMetaArr[i][5]=locMeta[i].lin;
        }
         
		// locMetaArr was filled before this sort, so its row order can differ from the sorted
		// locMeta.
		Arrays.sort(locMeta, 0, locCnt);
		dissimMatrix = new float[locCnt][locCnt]; // not symetric
		flowMatrix = new int[locCnt][locCnt]; // not symetric
    }
        
    /**
     * The row index tempLocCnt is the position of the current origin group in the sorted
     * outFlowList. It serves both as the flowMatrix row and as the locMeta index for fout.
     */
    public float[][] calDissimilarity () {
    	float[][] dissimV=new float[locCnt][locCnt];

       	int flowCnt=outFlowList.length;
    	int tempLocCnt=0, tempFlow;
    	boolean found = false;
       	int fromID = outFlowList[0].getMainID();
       	int tempFromID;

       	for ( int i = 0 ; i < flowCnt ; i++ ){
       		// get first city ID
       		tempFromID = outFlowList[i].getMainID();
        	tempFlow = outFlowList[i].flow;
       		if(tempFromID!=fromID){
       			tempLocCnt++;
       			fromID=tempFromID;
       		}
       		// index all cities
       		for (int j = 0 ; j < locCnt ; j++ ){ // find destination ID index
        		// Searches the sorted locMeta by ID to find the destination's column index.
        		if (locMeta[j].id ==outFlowList[i].getAppenID()){
        			found = true;

        			flowMatrix[tempLocCnt][j]=tempFlow;
        			// The negative sum of the flow's share of the origin's outflow and of the
        			// destination's inflow, in percent. For example, flow 50 with fout 1000 and
        			// fin 500 gives -(5 + 10) = -15. A zero total gives an infinite float, not an
        			// exception.
        			dissimV[tempLocCnt][j]=-(tempFlow*100.0F/locMeta[tempLocCnt].fout + tempFlow*100.0F/locMeta[j].fin); 
        			    			
        			break;
        		}
        	}
       		// found is set only when the destination ID is in locMeta, so a missing ID is reported
       		// but leaves that cell at 0.
       		if(!found){
       			System.out.println("warning: a from place does not find its to place!");
       		}
       		found=false;
       	}
    	return dissimV;
    }
    
    
    /**
     * Every line starts with a comma, which leaves the first field empty. writeBytes keeps only
     * the low byte of each char. Any exception, including the one from an empty array at value[0],
     * is printed, not thrown.
     */
    public void writeCSV(String fName, float[][] value) {
     	try {
     		String filename = fName;
    		FileOutputStream outStream = new FileOutputStream(filename);
    		DataOutputStream dataOut = new DataOutputStream(outStream);
    		try {
    		int len = value.length;
    		int width = value[0].length;
    		String dataStr;
    		for (int r = 0; r < len; r++) {
    			dataStr = new String();
    			for (int j = 0; j < width; j++) {
    				dataStr = dataStr + "," + String.valueOf(value[r][j]);
    			}
    			dataStr =dataStr + "\n";		
    			dataOut.writeBytes(dataStr);
    		}
    		dataOut.flush();
    		} finally {
    		outStream.close();
    		dataOut.close();
    		}
		} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Same row layout as the float version, with try-with-resources closing the file stream.
     */
    public void writeCSV(String fName, int[][] value) {
     	try {
     		String filename = fName;
    		try (FileOutputStream outStream = new FileOutputStream(filename)) {
    		DataOutputStream dataOut = new DataOutputStream(outStream);
    		int len = value.length;
    		int width = value[0].length;
    		String dataStr;
    		for (int r = 0; r < len; r++) {
    			dataStr = new String();
    			for (int j = 0; j < width; j++) {
    				dataStr = dataStr + "," + String.valueOf(value[r][j]);
    			}
    			dataStr =dataStr + "\n";		
    			dataOut.writeBytes(dataStr);
    		}
    		dataOut.flush();
    		outStream.close();
    		dataOut.close();
    		}
		} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Same layout, with each cell written as "true" or "false".
     */
    public void writeCSV(String fName, boolean[][] value) {
     	try {
     		String filename = fName;
    		try (FileOutputStream outStream = new FileOutputStream(filename)) {
    		DataOutputStream dataOut = new DataOutputStream(outStream);
    		int len = value.length;
    		int width = value[0].length;
    		String dataStr;
    		for (int r = 0; r < len; r++) {
    			dataStr = new String();
    			for (int j = 0; j < width; j++) {
    				dataStr = dataStr + "," + String.valueOf(value[r][j]);
    			}
    			dataStr =dataStr + "\n";		
    			dataOut.writeBytes(dataStr);
    		}
    		dataOut.flush();
    		outStream.close();
    		dataOut.close();
    		}
		} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    
	/**
	 * One flow between two locations. mainID is the location a list is grouped by, and appenID is
	 * the other end.
	 */
	public class DirectedFlow implements Comparable{
		
		private int appenID;
		private int mainID;
		private int flow;
		
		public DirectedFlow(int appenID, int mainID, int flow) {
	        this.appenID = appenID;
	        this.mainID = mainID;
	        this.flow = flow;
		}
		

		public int getFlow() {
			return flow;
		}
		public int getAppenID() {
			return appenID;
		}
		public int getMainID() {
			return mainID;
		}
		
	    /**
	     * Compares only mainID, so flows sharing a location compare equal. Arrays.sort on objects
	     * is stable, so those flows keep their input order.
	     */
	    public int compareTo(Object other) {
	    	DirectedFlow bF = (DirectedFlow) other;
	    	bF.getAppenID();
	    	int aMainID = this.mainID;
	    	int bMainID = bF.getMainID();

	    	if ( aMainID > bMainID)
	    		return 1;
	    	else if ( aMainID < bMainID )
	    		return -1;
	    	else
	    		return 0;
	    	
	    }	
	}

	/**
	 * Per-location totals: fin and lin are the inflow volume and link count, and fout and lout the
	 * outflow ones.
	 */
	public class MetaInfo implements Comparable{
		int fin, fout, lout, lin,  inIds[], outIds[] ;
		int id; float fOutStd, finStd ;
		static final int FINMAX=1184219;
		static final int FINMIN=14;
		static final int FOUTMAX=616948;
		static final int FOUTMIN=14;

		public MetaInfo(){
		}
		
		public void setId(int i){
			this.id = i;
		}
		public int getId(){
			return id;
		}
		public void setFin(int inFlowSum){
			this.fin = inFlowSum;
		}
		public void setFout(int outFlowSum){
			this.fout = outFlowSum;
		}
		public void setLin(int inLinkCount){
			this.lin = inLinkCount;
		}
		public void setLout(int outLinkCount){
			this.lout = outLinkCount;
		}
		/**
		 * Stores a clone, so later changes to the caller's array do not reach this object.
		 */
		public void setInIds(int[] inLocIds){
			this.inIds = (int[])inLocIds.clone();
		}
		public void setOutIds(int[] outLocIds){
			this.outIds = (int[])outLocIds.clone();
		}
		
		/**
		 * Orders by id, which is what lets the sort in readCSV put locMeta in ID order.
		 */
		public int compareTo(Object other) {
			MetaInfo bF = (MetaInfo) other;
			int aID = this.getId();
			int bID = bF.getId();

			if ( aID > bID)
				return 1;
			else if ( aID < bID )
				return -1;
			else
				return 0;
		}	
	}
	
}
