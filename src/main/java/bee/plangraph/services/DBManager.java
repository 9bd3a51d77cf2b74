/*
 * Manages JDBC access to two databases: a primary connection in conn with one cached Statement,
 * and a secondary connection conn2/stmt2 chosen by a numeric type. Callers open with
 * OpenDBConnection or GetConnection, run SQL through execCommand, DoQuery/getRs, DoUpdate,
 * InsPrepare or execProc, and finish with CloseDBConnection, which also drops conn. The secondary
 * pair is opened and closed on its own. Most failures are printed and returned as null or false.
 */
package bee.plangraph.services;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBManager {

	Connection conn2 = null;

	Connection conn = null;

	private String query = new String();

	private ResultSet rs;

	private String strProvider;

	String strRole;

	Statement stmt = null;

	Statement pr_stmt = null;

	Statement stmt2 = null;

	public DBManager() {
		strRole = "set role developusers;";
	}

	/**
	 * 
	 * 获取连接
	 */
	private void CreateDBConnection() {

		// An existing connection is kept; this only sets conn, never stmt.
		if (conn != null) {
			return;
		}

		try {
			Class.forName("com.informix.jdbc.IfxDriver");
		}

		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String strDBURL = "jdbc:informix-sqli://192.168.18.204:1531/july:INFORMIXSERVER=beeinf";
		String strDBUser = "appuser";
		String strDBPwd = "<DB_PASSWORD>";

		if (conn == null) {
			try {
				conn = DriverManager.getConnection(strDBURL, strDBUser, strDBPwd);
			}

			catch (SQLException e) {

				System.out.println("SK: " + e.getErrorCode());

				e.printStackTrace();
				return;
			}
		}

	}

	/**
	 * 
	 * 释放链接
	 */
	private void DestroyDBConnection() {
		try {
			if (conn != null)
				conn.close();
			// Nulling lets the next open reconnect; if close throws, this is skipped and conn
			// keeps its old reference.
			conn = null;
			return;

		}

		catch (SQLException e) {

			System.out.println("SK: " + e.getErrorCode());
			e.printStackTrace();
			return;
		}

	}

	public Statement OpenDBConnection() {

		try {
			Class.forName("com.informix.jdbc.IfxDriver");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// System properties db.url and db.password override the built-in defaults when set.
		String strDBURL = System.getProperty("db.url", "jdbc:informix-sqli://172.21.8.79:1541/july:INFORMIXSERVER=nridata");
		String strDBUser = "appuser";
		String strDBPwd = System.getProperty("db.password", "<DB_PASSWORD_2>");

		// Repeat calls return the same cached stmt, so all callers share one Statement and its
		// current result set.
		if (stmt != null)
			return stmt;

		if (conn == null) {
			try {
				conn = DriverManager.getConnection(strDBURL, strDBUser, strDBPwd);
			}

			catch (SQLException e) {

				System.out.println("SK: " + e.getErrorCode());
				e.printStackTrace();
				return null;
			}
		}
		try {
			stmt = conn.createStatement();
			return stmt;
		}
		catch (SQLException e) {

			System.out.println("SK: " + e.getErrorCode());
			e.printStackTrace();
			// If the statement cannot be created, the connection is closed too, leaving conn and
			// stmt null.
			CloseDBConnection();

			return null;
		}

	}

	/**
	 * 
	 * CKS数据库连接
	 */
	public Statement OpenCKSDBConnection(int type) {

		try {
			Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String strDBUser = "cksuser";
		String strDBPwd = System.getProperty("cks.password", "<CKS_DB_PASSWORD>");
		String strCKSURL = System.getProperty("cks.url", "jdbc:microsoft:sqlserver://192.168.18.3:1433");

		String strDBURL = null;
		// Type 0 selects one database name and any other value selects the other.
		if (type == 0) {
			strDBURL = strCKSURL + ";DatabaseName=BeeTTMS";
		}
		else {
			strDBURL = strCKSURL + ";DatabaseName=itsm2002";
		}

		try {
			// Each call replaces the previous secondary connection and statement, so a Statement
			// returned earlier should not be reused.
			if (conn2 != null)
				conn2.close();
			if (strDBURL != null)
				conn2 = DriverManager.getConnection(strDBURL, strDBUser, strDBPwd);
			if (stmt2 != null)
				stmt2.close();
			stmt2 = conn2.createStatement();
			return stmt2;
		}

		catch (SQLException e) {
			System.out.println("Error in CKS connection. SK: " + e.getErrorCode());
			e.printStackTrace();
			return null;
		}

	}

	public boolean CloseCKSDBConnection() {
		try {
			if (stmt2 != null)
				stmt2.close();
			stmt2 = null;
			if (conn2 != null)
				conn2.close();
			conn2 = null;
			return true;
		}
		catch (SQLException e) {

			System.out.println("SK: " + e.getErrorCode());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 
	 * 关闭
	 */
	public boolean CloseDBConnection() {
		try {
			if (stmt != null)
				stmt.close();
			// The finally block runs DestroyDBConnection even when close throws, so conn is
			// released in both cases.
			stmt = null;
			return true;
		}
		catch (SQLException e) {

			System.out.println("SK: " + e.getErrorCode());
			e.printStackTrace();
			return false;
		}
		finally {
			DestroyDBConnection();
		}

	}

	/**
	 * Returns false, not an exception, when nothing is open or the SQL fails.
	 */
	public boolean execCommand(String SQLStr) {
		if (SQLStr == null) {
			return false;
		}

		if (conn == null) {
			return false;
		}

		if (stmt == null) {
			return false;
		}
		try {
			stmt.execute(SQLStr);
			return true;
		}

		catch (SQLException e) {

			System.out.println("SK: " + e.getErrorCode());
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * The parameter shadows the field, yet conn must still be open even if this statement belongs
	 * to the secondary connection.
	 */
	public boolean execCommand(Statement stmt, String SQLStr) {
		if (SQLStr == null) {
			return false;
		}

		if (conn == null) {
			return false;
		}

		if (stmt == null) {
			return false;
		}
		try {
			stmt.execute(SQLStr);
			return true;
		}

		catch (SQLException e) {

			System.out.println("SK: " + e.getErrorCode());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Opening here also creates stmt; null is returned if opening failed.
	 */
	public Connection GetConnection() {
		if (conn == null)
			OpenDBConnection();
		return conn;
	}

	public PreparedStatement InsPrepare(String query) throws SQLException {
		PreparedStatement prepare_statement = conn.prepareStatement(query);
		return prepare_statement;
	}
	
	/**
	 * Reads the first column of the first result row as an int, and closes cs in finally.
	 */
	public int execProc(String proc) throws SQLException {
		CallableStatement cs = conn.prepareCall(proc);
		try {
			ResultSet rsp = cs.executeQuery();
			rsp.next();
			int id = rsp.getInt(1);
			return id;
		}
		finally {
			cs.close();
		}
	}

	/**
	 * 
	 * @param query
	 *            执行的query
	 */
	public void DoQuery(String query) throws SQLException {
		// Cleared first so getRs returns null when no statement is open.
		rs = null;
		if (stmt == null)
			return;
		rs = stmt.executeQuery(query);

	}

	/**
	 * 
	 * @param query
	 *            执行的query
	 */
	public void DoUpdate(String query) throws SQLException {
		stmt.executeUpdate(query);
	}

	public ResultSet getRs() {
		return rs;
	}
}
