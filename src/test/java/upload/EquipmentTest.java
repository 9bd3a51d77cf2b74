/*
 * Runs the Equipment upload end to end against a database. Before each test it empties a fixed set
 * of tables and seeds the upload directory setting, two storage places, two equipment rows and two
 * resources. Each test then writes CSV, text or Excel inventory files into UPLOADTEST, runs the
 * upload, and compares the rows left in the card, gate, missed, load, changelog and log tables.
 * query flattens a result into one string so a whole table can be checked in a single assertion.
 */
package upload;

import static org.junit.jupiter.api.Assertions.*;

import bee.plangraph.services.DBManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.StringJoiner;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EquipmentTest {
	private static final File DIR = new File("UPLOADTEST");
	/**
	 * Truncated both before and after each test, so rows from one test never reach the next.
	 */
	private static final String EMPTY = "truncate namedvalues, join_db_querylog, networks, equipmentdataloads,"
			+ " opticgatetable, resources, storageplaces, comequipment, missedoptic, opticcards, opticcards_changelog";
	private Connection conn;

	@BeforeEach
	void setUp() throws Exception {
		conn = new DBManager().GetConnection();
		// Resource 10 names its type in the first name column and resource 11 only in the second;
		// fileUploadByMain shows that both OPT-A and OPT-B are accepted.
		sql(EMPTY, "insert into namedvalues values ('UPLOADEQUIPMENT', 'uploadtest/')",
				"insert into storageplaces values (1, 'MUX1'), (2, 'MUX2')",
				"insert into comequipment values (1, 'O'), (2, 'O')",
				"insert into resources values (10, 'OPT-A', null), (11, null, 'OPT-B')");
		DIR.mkdir();
	}

	@AfterEach
	void tearDown() throws Exception {
		// The files are removed first because File.delete does not remove a non-empty directory.
		for (File f : DIR.listFiles())
			f.delete();
		DIR.delete();
		sql(EMPTY);
		conn.close();
	}

	@Test
	void fileUploadByMain() throws Exception {
		// The NAME header row is not stored, and the MUX2 row is still loaded despite its two
		// extra columns. The trailing empty line adds no card, so opticcards ends with two rows.
		write("INVENTORY1.csv", "NAME;CARD;TYPE;BUS;VER;SERIAL;APP", "MUX1;1-1;OPT-A;B1;V1;S1;ADM",
				"MUX2;2-1;OPT-B;B2;V2;S2;TRM;INVENTORY1;NOTE", "");
		// Only the .csv rows end up in opticcards. This .txt file instead yields one E-type log
		// entry naming its path.
		write("INVENTORY2.txt", "MUX1;1-2;OPT-A;B1;V1;S3;ADM");
		Equipment.main(new String[0]);

		assertEquals("1,1-1,OPT-A,B1,V1,S1,ADM;2,2-1,OPT-B,B2,V2,S2,TRM", query("select equipment, portid,"
				+ " cardname, bustype, pover_id, serialnumber, apptype from opticcards order by equipment"));
		// Both gate rows carry the id of the single load recorded for this run.
		String load = query("select dataloadid from equipmentdataloads");
		assertEquals("MUX1,1," + load + ";MUX2,1," + load,
				query("select muxname, state, dataloadid from opticgatetable order by muxname"));
		assertEquals("", query("select name from missedoptic"));
		assertEquals("E,1", query("select typemsg, count(*) from join_db_querylog where idquery = 15331"
				+ " and txtmsg like '%UPLOADTEST/INVENTORY2.txt%' group by typemsg"));
	}

	@Test
	void excelUpload() throws Exception {
		WritableWorkbook book = Workbook.createWorkbook(new File(DIR, "INVENTORY.xls"));
		// The first sheet starts with a header row and the second does not. Each gate row records
		// the name of its sheet, Cards0 or Cards1.
		String[][][] sheets = { { { "NAME", "CARD", "TYPE", "BUS", "VER", "SERIAL", "APP" },
				{ "MUX1", "1-1", "OPT-A", "B1", "V1", "S1", "ADM" } },
				{ { "MUX2", "2-1", "OPT-B", "B2", "V2", "S2", "TRM", "CARDS1", "NOTE" } } };
		for (int s = 0; s < sheets.length; s++) {
			WritableSheet sheet = book.createSheet("Cards" + s, s);
			for (int r = 0; r < sheets[s].length; r++)
				for (int c = 0; c < sheets[s][r].length; c++)
					sheet.addCell(new Label(c, r, sheets[s][r][c]));
		}
		// The workbook must be written and closed before the upload reads it.
		book.write();
		book.close();
		upload();

		assertEquals("Cards0,MUX1,1;Cards1,MUX2,1",
				query("select sheetname, muxname, state from opticgatetable order by muxname"));
		assertEquals("1,1-1,S1;2,2-1,S2", query("select equipment, portid, serialnumber from opticcards order by equipment"));
	}

	@Test
	void reconcileRules() throws Exception {
		// MUX3 has no storage place and OPT-X matches no resource. Each is logged in missedoptic,
		// with type 0 for the name and type 1 for the card type.
		write("INVENTORY1.csv", "MUX1;1-1;OPT-A;B1;V1;S1;ADM", "MUX2;2-1;OPT-X;B2;V2;S2;TRM",
				"MUX3;3-1;OPT-A;B1;V1;S9;ADM");
		upload();
		assertEquals("0,MUX3;1,OPT-X", query("select type, name from missedoptic"
				+ " where dataloadid = (select max(dataloadid) from equipmentdataloads) order by type"));
		// MUX2 has state 0 or less, and only MUX1's card is stored.
		assertEquals("MUX1,1;MUX3,2", query("select muxname, state from opticgatetable where state > 0 order by muxname"));
		assertEquals("1", query("select equipment from opticcards"));

		// Reloading an unchanged file adds nothing to the changelog.
		upload();
		assertEquals("0", query("select count(*) from opticcards_changelog"));

		// The changelog must keep the replaced serial S1 with this edit time, to the second, while
		// the card takes the new value S5.
		sql("update opticcards set lasteditdate = '2020-01-02 03:04:05.678'");
		write("INVENTORY1.csv", "MUX1;1-1;OPT-A;B1;V1;S5;ADM");
		upload();
		assertEquals("1-1,S1,2020-01-02 03:04:05",
				query("select portid, serialnumber, cast(lasteditdate as varchar) from opticcards_changelog"));
		assertEquals("1-1,S5", query("select portid, serialnumber from opticcards"));

		// Adding port 1-2 inserts a second card and leaves 1-1 unchanged.
		write("INVENTORY1.csv", "MUX1;1-1;OPT-A;B1;V1;S5;ADM", "MUX1;1-2;OPT-A;B1;V1;S6;ADM");
		upload();
		assertEquals("1-1,S5;1-2,S6", query("select portid, serialnumber from opticcards order by portid"));
	}

	@Test
	void tableRerun() throws Exception {
		write("INVENTORY1.csv", "MUX3;3-1;OPT-A;B1;V1;S9;ADM");
		upload();
		// Once MUX3 is made known, a rerun with false as the last argument loads its card. Its
		// gate state becomes 1 and it leaves missedoptic.
		sql("insert into storageplaces values (3, 'MUX3')", "insert into comequipment values (3, 'O')");
		assertTrue(new Equipment(15331, conn, conn, false).execute());

		assertEquals("3,3-1,S9", query("select equipment, portid, serialnumber from opticcards"));
		assertEquals("1", query("select state from opticgatetable"));
		assertEquals("", query("select name from missedoptic"));

		// With every gate row set to state 2, with no serial and on the latest load, the rerun
		// reports failure.
		sql("update opticgatetable set state = 2, serialnumber = null,"
				+ " dataloadid = (select max(dataloadid) from equipmentdataloads)");
		assertFalse(new Equipment(15331, conn, conn, false).execute());
	}

	private void upload() {
		// The same connection fills both connection arguments. The id 15331 is the same one that
		// fileUploadByMain filters the log by.
		assertTrue(new Equipment(15331, conn, conn, true).execute());
	}

	private void write(String name, String... rows) throws Exception {
		Files.write(new File(DIR, name).toPath(), Arrays.asList(rows));
	}

	private void sql(String... statements) throws Exception {
		for (String statement : statements)
			conn.createStatement().executeUpdate(statement);
	}

	/**
	 * Rows are joined by ";" and columns by ",". An empty result gives "", and a SQL NULL appears
	 * as "null".
	 */
	private String query(String sql) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		StringJoiner rows = new StringJoiner(";");
		while (rs.next()) {
			StringJoiner row = new StringJoiner(",");
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				row.add(rs.getString(i));
			rows.add(row.toString());
		}
		return rows.toString();
	}
}
