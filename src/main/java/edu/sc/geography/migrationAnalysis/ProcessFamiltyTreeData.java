/*
 * Smooths a location-to-location flow table by neighbourhood. For every ordered pair of distinct
 * locations, it sums the recorded flows from any of the origin's 26 nearest locations to any of
 * the destination's 26 nearest, then writes each pair whose sum is positive. Locations come from
 * uniqueNyEn.csv as id, longitude and latitude; flows come from newNyEnFlow.csv as origin id,
 * destination id and count. The pair loop runs twice, first counting rows to size the output array
 * and then filling it, so both passes must stay identical.
 */
package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.SortableDoubleWithID;
import edu.sc.geography.util.findDataFolder;

import java.util.Arrays;
import java.util.HashMap;

public class ProcessFamiltyTreeData {

	public static void main(String[] args) {

		String folder = findDataFolder.find() + "familytree/";
		ReadCSVFile uniqueNyCSV = new ReadCSVFile(folder + "uniqueNyEn.csv", true);

		int locCnt =uniqueNyCSV.rowCount;
		
		SortableDoubleWithID [] tempDis=new SortableDoubleWithID[locCnt];
		int neighborNum=26;
		int [][] nearNeighbor=new int[locCnt][neighborNum];
		// Distances are plain Euclidean in coordinate units after parsing through float. Each list
		// includes the location itself, at distance zero, unless more than 26 locations share its
		// coordinates, and the copy below needs at least 26 locations.
		for (int i=0;i<locCnt;i++){
			
			double oLon= Float.parseFloat(uniqueNyCSV.values[i][1]);
			double oLat= Float.parseFloat(uniqueNyCSV.values[i][2]);
			for (int j=0;j<locCnt;j++){
				double dLon= Float.parseFloat(uniqueNyCSV.values[j][1]);
				double dLat= Float.parseFloat(uniqueNyCSV.values[j][2]);
				
				double dis =Math.sqrt((oLon-dLon)*(oLon-dLon)+(oLat-dLat)*(oLat-dLat));
				tempDis[j]=new SortableDoubleWithID(dis,j);
			}
			Arrays.sort(tempDis);
			for(int j=0;j<neighborNum;j++){
				nearNeighbor[i][j]=tempDis[j].getId();
			}
			
		}

		ReadCSVFile flowCSV = new ReadCSVFile(folder + "newNyEnFlow.csv", true);
		HashMap<String, Integer> locFlow = new HashMap<String, Integer>();
		int cnt = 0;
		for (int i = 0; i < flowCSV.rowCount; i++) {

			// Keys are the two id strings joined by a comma exactly as written in the CSV, so
			// location ids must match that text; a repeated pair keeps its last count.
			String temp = flowCSV.values[i][0] + "," + flowCSV.values[i][1];

			locFlow.put(temp, Integer.parseInt(flowCSV.values[i][2]));
		}

		// first pass: count the location pairs with a positive neighborhood flow
		for (int i=0;i<locCnt;i++){
			int oid=Integer.parseInt((uniqueNyCSV.values[i][0]));
			for (int j=0;j<locCnt;j++){
				if(i!=j){
					int did=Integer.parseInt(uniqueNyCSV.values[j][0]);
					String temp = uniqueNyCSV.values[i][0] + "," + uniqueNyCSV.values[j][0];
					
					double tempFlow=0;
					// Each pair checks 26 × 26 = 676 origin-destination combinations and adds
					// every recorded count found; the two neighbourhoods may overlap, and flows
					// within the overlap count too.
					for (int m=0;m<neighborNum;m++){
						String tempOid=uniqueNyCSV.values[nearNeighbor[i][m]][0];
						for(int n=0;n<neighborNum;n++){
							
							String tempDid=uniqueNyCSV.values[nearNeighbor[j][n]][0];
							temp=tempOid + "," + tempDid;
							if(locFlow.containsKey(temp)){
								tempFlow+=locFlow.get(temp).intValue();
								
								
							}
							
						}
						
					}
					if(tempFlow>0)
						cnt++;
				
			}
		}
		
		}
		
		double [][] newFlow=new double[cnt][3];
		cnt=0;
		for (int i=0;i<locCnt;i++){
			int oid=Integer.parseInt((uniqueNyCSV.values[i][0]));
			for (int j=0;j<locCnt;j++){
				if(i!=j){
					int did=Integer.parseInt(uniqueNyCSV.values[j][0]);
					String temp = uniqueNyCSV.values[i][0] + "," + uniqueNyCSV.values[j][0];
					
					double tempFlow=0;
					for (int m=0;m<neighborNum;m++){
						String tempOid=uniqueNyCSV.values[nearNeighbor[i][m]][0];
						for(int n=0;n<neighborNum;n++){
							
							String tempDid=uniqueNyCSV.values[nearNeighbor[j][n]][0];
							temp=tempOid + "," + tempDid;
							if(locFlow.containsKey(temp)){
								tempFlow+=locFlow.get(temp).intValue();
								
								
							}
							
						}
						
					}
					if(tempFlow>0){
						newFlow[cnt][0]=oid;
						newFlow[cnt][1]=did;
						newFlow[cnt][2]=tempFlow;
					cnt++;
					}
				
			}
		}
		
		}
		
		
		// Output reuses the flow file's header; rows hold origin id, destination id and summed
		// flow as doubles.
		ReadCSVFile.writeToCSV(flowCSV.colName, null, newFlow, folder+"/newNyEnFlow_neighbor26.csv");
		

	}

}
