package com.informix.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

/**
 * Stand-in for the Informix JDBC driver, whose server can't run here: hands
 * jdbc:informix-sqli://HOST:PORT/DB:... on to PostgreSQL at HOST:PORT/DB and answers the Informix
 * forms that the upload sends as Informix does: "execute procedure F(args)" runs as
 * "select F(args)", DBINFO('sqlca.sqlerrd1') gives the serial of the connection's last insert,
 * getString of a datetime keeps its fraction, and strings bound to date columns are taken as dates.
 */
public class IfxDriver extends org.postgresql.Driver {
	private static final String PREFIX = "jdbc:informix-sqli://";

	static {
		try {
			DriverManager.registerDriver(new IfxDriver());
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
		String postgres = url.replaceFirst("^jdbc:informix-sqli://([^/]+/[^:;]+).*",
				"jdbc:postgresql://$1?stringtype=unspecified");
		return (Connection) informix(super.connect(postgres, info), Connection.class);
	}

	/** Wraps a connection, statement or result set so that it speaks as Informix's would. */
	private static Object informix(Object target, Class<?> type) {
		return Proxy.newProxyInstance(IfxDriver.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					String name = method.getName();
					if (args != null && args[0] instanceof String
							&& (name.startsWith("prepare") || name.startsWith("execute")))
						args[0] = ((String) args[0]).replaceFirst("(?i)^\\s*execute\\s+procedure\\s", "select ")
								.replaceAll("(?i)DBINFO\\('sqlca.sqlerrd1'\\)", "lastval()");
					if (target instanceof ResultSet && name.equals("getString")) {
						ResultSet rs = (ResultSet) target;
						int column = args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0];
						if (rs.getMetaData().getColumnType(column) == Types.TIMESTAMP) {
							Timestamp value = rs.getTimestamp(column);
							return value == null ? null : value.toString();
						}
					}
					try {
						Object result = method.invoke(target, args);
						Class<?> returns = method.getReturnType();
						boolean wrap = result != null && (Statement.class.isAssignableFrom(returns)
								|| returns == ResultSet.class);
						return wrap ? informix(result, returns) : result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
