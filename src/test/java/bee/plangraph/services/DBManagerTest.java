/*
 * Tests DBManager against a live database. The main test opens the main connection, then writes
 * three namedvalues rows keyed DBMANAGER through a plain command, an update and a prepared insert,
 * and reads them back in id order. It then reads a sequence twice and checks the results after the
 * connection is closed. The second test opens the two CKS connections by index and checks which
 * database each one reaches.
 */
package bee.plangraph.services;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class DBManagerTest {

	@Test
	void mainDatabaseCalls() throws Exception {
		DBManager man = new DBManager();
		Statement stmt = man.OpenDBConnection();
		assertNotNull(stmt);
		// A second open must hand back the very same Statement, so repeated opens reuse the live
		// connection.
		assertSame(stmt, man.OpenDBConnection());
		assertNotNull(man.GetConnection());

		// Old DBMANAGER rows are cleared first so the ordered read below yields exactly "abc".
		assertTrue(man.execCommand("delete from namedvalues where id like 'DBMANAGER%'"));
		assertTrue(man.execCommand(stmt, "insert into namedvalues values ('DBMANAGER1', 'a')"));
		man.DoUpdate("insert into namedvalues values ('DBMANAGER2', 'b')");
		PreparedStatement pst = man.InsPrepare("insert into namedvalues values (?, ?)");
		pst.setString(1, "DBMANAGER3");
		pst.setString(2, "c");
		pst.executeUpdate();
		// A failing statement is reported as false instead of throwing.
		assertFalse(man.execCommand("select no_such_column from namedvalues"));

		man.DoQuery("select charvalue from namedvalues where id like 'DBMANAGER%' order by id");
		ResultSet rs = man.getRs();
		StringBuilder values = new StringBuilder();
		while (rs.next())
			values.append(rs.getString(1));
		assertEquals("abc", values.toString());

		// Two consecutive calls must return n and then n + 1.
		int id = man.execProc("execute procedure getsequence('tables.opticcards')");
		assertEquals(id + 1, man.execProc("execute procedure getsequence('tables.opticcards')"));

		assertTrue(man.CloseDBConnection());
		// After closing, commands return false and DoQuery leaves getRs null rather than throwing.
		assertFalse(man.execCommand("select 1 from dummy"));
		man.DoQuery("select 1 from dummy");
		assertNull(man.getRs());
	}

	@Test
	void cksDatabaseCalls() throws Exception {
		DBManager man = new DBManager();
		assertEquals("BeeTTMS", database(man.OpenCKSDBConnection(0)));
		assertEquals("itsm2002", database(man.OpenCKSDBConnection(1)));
		assertTrue(man.CloseCKSDBConnection());
	}

	private static String database(Statement stmt) throws Exception {
		ResultSet rs = stmt.executeQuery("select current_database()");
		rs.next();
		return rs.getString(1);
	}
}
