package com.microsoft.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the old Microsoft SQL Server JDBC driver, whose CKS server can't run here: hands
 * jdbc:microsoft:sqlserver://HOST:PORT;DatabaseName=DB on to PostgreSQL at HOST:PORT/DB.
 */
public class SQLServerDriver extends org.postgresql.Driver {
	private static final String PREFIX = "jdbc:microsoft:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		return super.connect(url.replace(PREFIX, "jdbc:postgresql://").replace(";DatabaseName=", "/"), info);
	}
}
