/*
 * Checks that FlowDensity, run through its main method, reads its trips and writes their weights
 * over the connection ConnectionCollect opens from the db.url system property. That property
 * points to an H2 file database in SQL Server mode, seeded with three trips whose weight column
 * starts null. The weights read back are compared with Gaussian kernel sums worked out here.
 */
package edu.sc.geography.trajectoryAnalysis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionCollectTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearSetting()
	{
		// Cleared after each test so the temporary database does not stay set for later tests in
		// the same JVM.
		System.clearProperty("db.url");
	}

	@Test
	public void flowDensityWritesKernelSumsThroughTheSetConnection() throws Exception
	{
		// an H2 database named TAXI stands in for the SQL Server database of FlowDensity's SQL
		System.setProperty("db.url", "jdbc:h2:" + new File(tmp.getRoot(), "TAXI").getPath() + ";MODE=MSSQLServer");
		// Trip 1 is 1e-5 and 2e-5 degrees from trip 0 at the start and 2e-5 and 1e-5 at the end,
		// so both ends give a squared distance of 5e-10; trip 2 lies about 0.1 degrees away.
		double[][] trips = {{114.1, 22.6, 114.05, 22.54}, {114.10001, 22.60002, 114.05002, 22.54001},
				{114.0, 22.5, 114.2, 22.7}};
		try (Connection conn = new ConnectionCollect().getConnection(); Statement st = conn.createStatement())
		{
			st.execute("create schema \"dbo\"");
			st.execute("create table \"dbo\".\"data_sta0\" (\"id\" int primary key, \"start_lon\" double precision,"
					+ " \"start_lat\" double precision, \"end_lon\" double precision, \"end_lat\" double precision,"
					+ " \"coeffecient_2\" double precision)");
			for (int i = 0; i < trips.length; i++)
				st.execute("insert into \"dbo\".\"data_sta0\" values (" + i + ", " + trips[i][0] + ", " + trips[i][1] + ", "
						+ trips[i][2] + ", " + trips[i][3] + ", null)");

			FlowDensity.main(null);

			// The three-part name resolves because the H2 database file is named TAXI.
			ResultSet rs = st.executeQuery("select [coeffecient_2] from [TAXI].[dbo].[data_sta0] order by [id]");
			double[] w = new double[trips.length];
			for (int i = 0; rs.next(); i++) w[i] = rs.getDouble(1);
			// trips 0 and 1 lie within r = 1e-4 of each other at both ends: own kernel 1/(2 pi) plus the other's
			double d2 = 1e-10 + 4e-10;
			// With variance 1e-8, each end factor is exp(-0.025), about 0.975, so the pair adds
			// about 0.151 to the trip's own 1/(2 pi), about 0.159.
			double pair = Math.exp(-0.5 * d2 / 1e-8) * Math.exp(-0.5 * d2 / 1e-8) / (2 * Math.PI);
			assertEquals(1 / (2 * Math.PI) + pair, w[0], 1e-6);
			assertEquals(w[0], w[1], 1e-6);
			assertEquals(1 / (2 * Math.PI), w[2], 1e-9);
			// Closes the H2 database so its files are released before the temporary folder is
			// removed.
			st.execute("shutdown");
		}
	}
}
