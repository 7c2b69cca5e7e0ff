/*
 * Entry point that only loads a boundary shapefile into polygons through MapUtil.createPolygons.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.map.MapUtil;

public class SNNClustering {

	
	public static void main(String[] args) {
		String boundaryShape = "C:\\Users\\analyst\\workspace\\projectlab\\data\\SZ_Taxi\\shenzhen_boundary.shp";
		String flowFilePath = "C:\\Users\\analyst\\workspace\\projectlab\\data\\SZ_Taxi\\data_sta0.csv";
		MapUtil.createPolygons(boundaryShape);
	}
}
