/*
 * Groups flows by merging them one pair at a time. The distance between two flows is the distance
 * between their origins plus the distance between their destinations. Each of rowCount-1 steps
 * takes the closest pair still open, keeps the label of the flow with the larger value, and masks
 * the other flow so it is never picked again. The full history of labels is written out as a
 * square CSV.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.data.ReadCSVFile;

import java.util.Arrays;

public class FlowGrouping {

	public static void main(String[] args) {
		int clusternum = 1000;
		String strPtsFilePath = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flowfile_5.0.csv";
		ReadCSVFile csv = new ReadCSVFile(strPtsFilePath, true);
		
		double[][] data=new double[csv.rowCount][6]; //0: id; 1,2: start point; 3, 4: end point; 5: flow value
		for(int i=0;i< csv.rowCount; i++){
			data[i][0] = Double.valueOf(csv.values[i][0]);
			data[i][1] = Double.valueOf(csv.values[i][1]);
			data[i][2] = Double.valueOf(csv.values[i][2]);
			data[i][3] = Double.valueOf(csv.values[i][3]);
			data[i][4] = Double.valueOf(csv.values[i][4]);
			data[i][5] = Double.valueOf(csv.values[i][5]);
		}
		
		// Only the lower triangle (j < i) is filled and searched. For example, origins 0.03 apart
		// and destinations 0.04 apart give 0.07. Time is cubic and memory quadratic in the row
		// count.
		double[][] distance= new double[csv.rowCount][csv.rowCount];//store the distances among all flows
		for(int i=0;i< csv.rowCount; i++){
			for(int j=0;j< i; j++){
				double x1 = data[i][1];
				double y1 = data[i][2];
				double x2 = data[i][3];
				double y2 = data[i][4];
				double x3 = data[j][1];
				double y3 = data[j][2];
				double x4 = data[j][3];
				double y4 = data[j][4];
				double v1 = data[i][5];
				double v2 = data[j][5];
				
				double d1 = Math.sqrt((x1-x3)*(x1-x3)+(y1-y3)*(y1-y3));
				double d2 = Math.sqrt((x2-x4)*(x2-x4)+(y2-y4)*(y2-y4));
				distance[i][j] = d1+d2;
			}
		}

		// Row k, column n holds flow k's label after merges 1 to n. Column 0 holds the flow's own id.
		int[][] cluster_result = new int[csv.rowCount][csv.rowCount]; //collect clustering results
		for(int i=0;i< csv.rowCount; i++){
			int id = Integer.valueOf(csv.values[i][0]);
			Arrays.fill(cluster_result[i], id);
		}
		
		
		
		double temp = Double.MAX_VALUE;
		// Each pass makes one merge, so after rowCount-1 passes every flow carries the same label.
		for(int n = 1; n< csv.rowCount;n++){
			temp = Double.MAX_VALUE;
			int temp_i =0;
			int temp_j = 0; 
			for(int k=0;k<csv.rowCount;k++) cluster_result[k][n]=cluster_result[k][n-1];//start from the previous labels
			for(int i=0;i< csv.rowCount; i++){
				for(int j=0;j< i; j++){
					// Because the test is a strict <, the first pair met in row-major order wins a
					// tie.
					if(distance[i][j]<temp){
						temp = distance[i][j];
						temp_i = i;
						temp_j = j;
					}
				}
			}
			//record the merging results;
				if(data[temp_i][5]>= data[temp_j][5]){
					
					// In this branch temp_i's value is at least temp_j's, so every flow labelled
					// temp_j, including flows merged into it earlier, takes temp_i. Labels are
					// compared with row indices, so each id must equal its row position. Example:
					// values 5, 3, 4 with d(2,1)=0.1 smallest make flow 1 become 2; later, with
					// only d(2,0) left, 4 < 5 sends flows 1 and 2 to 0 in the else branch.
					for(int k=0;k<csv.rowCount;k++){
						if(cluster_result[k][n]==temp_j){
							cluster_result[k][n]=temp_i;
						}
					}
					Arrays.fill(distance[temp_j], Double.MAX_VALUE);//mask all values
					for(int k=0;k<csv.rowCount;k++) distance[k][temp_j]=Double.MAX_VALUE;
				}else{
					for(int k=0;k<csv.rowCount;k++){
						if(cluster_result[k][n]==temp_i){
							cluster_result[k][n]=temp_j;
						}
					}
					Arrays.fill(distance[temp_i], Double.MAX_VALUE);//mask all values
					for(int k=0;k<csv.rowCount;k++) distance[k][temp_i]=Double.MAX_VALUE;
				}
		}
		String flow_value_file = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flow_distance_clustering.csv";
		ReadCSVFile.writeToCSV(null, null, cluster_result, flow_value_file);
	}
}
