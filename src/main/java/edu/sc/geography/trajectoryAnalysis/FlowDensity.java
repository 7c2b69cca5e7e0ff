/*
 * For each trip row in data_sta0, sums a Gaussian kernel weight over every row whose start and end
 * both lie within r of this row's start and end, and stores the sum in that row's coeffecient_2
 * column. The outer cursor is scrollable and updatable so it can write back. A second statement
 * runs the neighbor query so the outer cursor stays open.
 */
package edu.sc.geography.trajectoryAnalysis;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/*
 * 
 * this function calculate the coefficent for flow density
 * weight function: Gaussian distribution
 */
public class FlowDensity {

	public static void main(String[] args) {
		ConnectionCollect cc = new ConnectionCollect();
		Connection conn = cc.getConnection();
		Statement sta = null;
		Statement sta2 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		// r is both the search radius (squared, against squared distances) and the kernel
		// bandwidth.
		double r = 0.0001;
		try {
			sta = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			String sql = "select * from [TAXI].[dbo].[data_sta0]";
			rs = sta.executeQuery(sql);
			sta2 = conn.createStatement();
			double weight = 0;
			while (rs.next()) {
				double ox = rs.getDouble("start_lon");
				double oy = rs.getDouble("start_lat");
				double dx = rs.getDouble("end_lon");
				double dy = rs.getDouble("end_lat");
				// The row itself matches at distance zero, so each sum is at least 1/(2π), about
				// 0.159.
				sql = "select * from [TAXI].[dbo].[data_sta0] where "
						+ "power([start_lon]-" + ox + ",2)"
						+ " + power ([start_lat]-" + oy + ",2)< " + r * r + " "
						+ " and power([end_lon]-" + dx + ",2)"
						+ " + power([end_lat]-" + dy + ",2)< " + r * r;
				rs2 = sta2.executeQuery(sql);
				while (rs2.next()) {
					double ox1 = rs2.getDouble("start_lon");
					double oy1 = rs2.getDouble("start_lat");
					double dx1 = rs2.getDouble("end_lon");
					double dy1 = rs2.getDouble("end_lat");
					double distance1 = Math.sqrt((ox1 - ox) * (ox1 - ox)
							+ (oy1 - oy) * (oy1 - oy));
					double distance2 = Math.sqrt((dx1 - dx) * (dx1 - dx)
							+ (dy1 - dy) * (dy1 - dy));
					// Example: distance 0.00005 gives 0.5, so weight1 = 0.3989·exp(−0.125) ≈
					// 0.352.
					double bandwith1 = distance1 / r;
					double bandwith2 = distance2 / r;
					double weight1 = Math.pow(Math.PI * 2, -0.5)
							* Math.exp(-0.5 * Math.pow(bandwith1, 2));
					double weight2 = Math.pow(Math.PI * 2, -0.5)
							* Math.exp(-0.5 * Math.pow(bandwith2, 2));
					weight += weight1 * weight2;
				}
				rs.updateDouble("coeffecient_2", weight);
				rs.updateRow();
				// Reset so the next row's sum starts from zero.
				weight = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes in reverse of opening order, skipping nulls; a failed close is printed and
			// the rest still close.
			for (AutoCloseable c : new AutoCloseable[] { rs2, rs, sta2, sta, conn }) {
				try {
					if (c != null)
						c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
