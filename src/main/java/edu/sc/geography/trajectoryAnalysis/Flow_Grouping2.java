package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.data.ReadCSVFile;

import java.util.ArrayList;

/**
 * Within each run of rows that share a start point, drops a flow whose end lies closer than the
 * threshold to its neighbour's end, keeping the one with the larger value.
 */
public class Flow_Grouping2 {

	public static void main(String[] args) {
		double distance_threshold = 0.05;//depend on the unit of the map
		
		String strPtsFilePath = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flowfile_1.0.csv";
		ReadCSVFile csv = new ReadCSVFile(strPtsFilePath, false);
		
		double[][] data=new double[csv.rowCount][6]; //0: id; 1,2: start point; 3, 4: end point; 5: flow value
		for(int i=0;i< csv.rowCount; i++){
			data[i][0] = Double.valueOf(csv.values[i][0]);
			data[i][1] = Double.valueOf(csv.values[i][1]);
			data[i][2] = Double.valueOf(csv.values[i][2]);
			data[i][3] = Double.valueOf(csv.values[i][3]);
			data[i][4] = Double.valueOf(csv.values[i][4]);
			data[i][5] = Double.valueOf(csv.values[i][5]);
		}
		
		ArrayList<double[]> clusters = new ArrayList<double[]>();//id, start x, start y, end x, end y, flow value
		ArrayList<double[]> same_start = new ArrayList<double[]>();
		// Entries in same_start are {id, end x, end y}.
		double[] flow = new double[3];
		// At least one row is required, because row 0 is read unconditionally.
		flow[0] = data[0][0];
		flow[1] = data[0][3];
		flow[2] = data[0][4];
		same_start.add(flow);
		
		// Groups are runs of consecutive rows whose start coordinates are exactly equal, so equal
		// starts that are not adjacent form separate groups.
		for(int i=1;i<= csv.rowCount; i++){  //the data should be sorted by start point;
			//check if it is the same as the previous start
			//if yes, add in the same list; if not, add a new list
			if(i==csv.rowCount || data[i][1] != data[i-1][1]|| data[i][2]!= data[i-1][2]){//if it is not the same start point as the previous one, or the last group ends
				int j = 0;
				// Only neighbouring pairs are compared. After a removal, j is not advanced, so the
				// survivor is compared with the next entry. With ends at 0, 0.03 and 0.06 and a
				// threshold of 0.05, 0.03 is dropped and 0 is then compared with 0.06.
				while(j< same_start.size()-1){
					//check distance in the same list
					double[] flow1 = same_start.get(j);
					double[] flow2 = same_start.get(j+1);
					int id1 = (int) flow1[0];
					int id2 = (int) flow2[0];
					double euci_distance = Math.sqrt((flow1[1]-flow2[1])*(flow1[1]-flow2[1])+(flow1[2]-flow2[2])*(flow1[2]-flow2[2]));
					
					if(euci_distance< distance_threshold){//choose the one to remove with smaller data flow value
						// The flow id is used as a row index into data, so ids must equal 0-based
						// row positions.
						if(data[id1][5]>=data[id2][5]){
							same_start.remove(j+1);
							continue;
						}
						same_start.remove(j);
						continue;
					}
					j++;
				}
				 
				//collect the remaining flows
				for(int j1=0;j1<same_start.size();j1++){
					double[] cluster = new double[6];
					//id, start x, start y, end x, end y, flow value
					int id = (int) same_start.get(j1)[0];
					cluster[0] = same_start.get(j1)[0];
					// The start coordinates come from row i-1, the last row of the group that just
					// ended.
					cluster[1] = data[i-1][1];
					cluster[2] = data[i-1][2];
					cluster[3] = same_start.get(j1)[1];
					cluster[4] = same_start.get(j1)[2];
					cluster[5] = data[id][5];
					clusters.add(cluster);
				}
				
				 same_start.clear();
				 if(i==csv.rowCount) break;
				
				 flow = new double[3];//start a new flow as the first element
				 flow[0] = data[i][0];
				 flow[1] = data[i][3];
				 flow[2] = data[i][4];
				 same_start.add(flow);
			}else{//if they are the same
				 flow = new double[3];
				 flow[0] = data[i][0];
				 flow[1] = data[i][3];
				 flow[2] = data[i][4];
				 same_start.add(flow);//put this one in the list
			}
				
		}
		
		System.out.println(clusters.size());
		double[][] results = new double[clusters.size()][6];
		for(int i=0;i<clusters.size();i++){
			results[i][0]= clusters.get(i)[0];
			results[i][1]= clusters.get(i)[1];
			results[i][2]= clusters.get(i)[2];
			results[i][3]= clusters.get(i)[3];
			results[i][4]= clusters.get(i)[4];
			results[i][5]= clusters.get(i)[5];
		}
		
		String flow_value_file = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flow_distance_clustering_"+distance_threshold+".csv";
		ReadCSVFile.writeToCSV(null, null, results, flow_value_file);
	}
	
	 /**
	  * Sorts rows in place, ascending by column 2.
	  */
	 public static void sort(double[][] num){
	    	for(int i=0;i<num.length;i++){
	    		for(int j=i+1;j<num.length;j++){
	    			if(num[j][2]<num[i][2]){
	    				double[] temp = num[j];
	    				num[j] = num[i];
	    				num[i] = temp;
	    			}
	    		}
	    	}
	    
	    }
	

}
