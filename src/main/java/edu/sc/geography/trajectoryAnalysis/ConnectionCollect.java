package edu.sc.geography.trajectoryAnalysis;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/*
 * Opens the JDBC connection to the taxi trip database (FlowDensity).
 * url, user and password are read from database.properties on the class path;
 * the system properties db.url, db.user and db.password override them.
 */
public class ConnectionCollect {

	public Connection getConnection() {
		Properties setting = new Properties();
		try (InputStream in = ConnectionCollect.class
				.getResourceAsStream("/database.properties")) {
			if (in != null)
				setting.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String url = System.getProperty("db.url", setting.getProperty("url"));
		String user = System.getProperty("db.user", setting.getProperty("user"));
		String password = System.getProperty("db.password",
				setting.getProperty("password"));
		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot connect to " + url, e);
		}
	}
}
