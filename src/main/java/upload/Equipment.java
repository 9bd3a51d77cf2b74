/*
 * Loads optical card inventory records into memory, grouped by equipment name, and passes them to
 * ManageUpload.decideMemory. In file mode, the constructor lists INVENTORY* files in a directory
 * read from namedvalues. execute() then empties OpticGateTable, parses each CSV or XLS file into
 * the shared collections, and inserts every card into the table with state 0. In table mode,
 * execute() instead reads the state-2 rows of the latest data load for the ENM network. Progress
 * and errors are written to join_db_querylog through writeLog.
 */
package upload;

import bee.plangraph.services.DBManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class Equipment {
	/**
	 * Positions of the fields in a CSV row or Excel row, and slot indexes in the rec array;
	 * COUNTFIELDS is that array's length, so only indexes 0 to 7 fit in it.
	 */
	public static final int EQUIP = 0, CARD = 1, TYPE = 2, BUS = 3, VER = 4,
			SERIAL = 5, APP = 6, SHEETNAME = 7, COUNTFIELDS = 8, CARDNAME = 9;
	public static final String TABLEDEST = "OpticGateTable";
	/**
	 * Key of the namedvalues row whose charvalue holds the directory; the query compares it
	 * against upper(id), so the stored id may be in any case.
	 */
	public static final String TEMPLATEFILE = "UPLOADEQUIPMENT";
	Connection targetConn = null;/* Соединение с БД планов */
	Connection logConn = null;/* Соединение с БД логов */
	/**
	 * Written as idquery into every log row.
	 */
	private Integer logQueryId = null;// запрос лога при работе потока
	boolean bFromFile = false;/* Признак, что читаем из файлов */
	/**
	 * Maps a file's 1-based position in the directory listing to its full path, so keys have gaps
	 * where listed entries did not match.
	 */
	HashMap mNameFiles = new HashMap();/* Map список файлов для загрузки */
	/**
	 * Equipment name to ArrayList of OpticCard. A name's rows must be contiguous to end up in one
	 * list, because a later run under the same name replaces the earlier list.
	 */
	HashMap mEquip = new HashMap(); /* Hashmap со списками */
	/**
	 * Distinct equipment names in first-seen order, kept across all files of one run.
	 */
	ArrayList lEquipName = new ArrayList();/* группировка по оборудованиям */
	/**
	 * Distinct card types in first-seen order; the map below serves only as the membership test
	 * for it.
	 */
	Vector types_v = new Vector(); /* Список типов карт */
	HashMap types = new HashMap(); /* Map содержит уже встреченные типы карт */

	public Equipment(Integer queryId, Connection targetConnection,
			Connection logConnection, boolean fromFile) {
		targetConn = targetConnection;
		logConn = logConnection;
		bFromFile = fromFile;
		logQueryId = queryId;
		// Directory scanning happens here, so execute() sees only the files present at
		// construction time.
		if (fromFile)
			iniNameFiles();
	}

	/**
	 * Функция берет каталог из БД и собирает имена файлов для загрузки
	 */
	private void iniNameFiles() {
		String sQuery = null;
		ResultSet q = null;
		Statement stmt = null;
		String sNameDir = "";
		// Cleared first so that a repeated call does not keep paths from an earlier scan.
		mNameFiles.clear();
		sQuery = " select id, charvalue from namedvalues where upper(id)='"
				+ TEMPLATEFILE + "' order by id";
		System.out.println(sQuery);
		try {
			stmt = targetConn.createStatement();
			q = stmt.executeQuery(sQuery);
			// Only the first matching row is used; with no row the directory name stays empty.
			if (q.next()) {
				// File names are appended without a separator, so charvalue must end with one. For
				// example, "c:\data\" plus "inventory1.csv" gives "C:\DATA\inventory1.csv".
				sNameDir = q.getString("charvalue").trim().toUpperCase();
			}
			System.out.println(sNameDir);
			File f = new File(sNameDir);
			String[] list = f.list();
			for (int i = 0; i < list.length; i++) {
				// The prefix check ignores case; the extension that picks the parser is checked
				// later in execute().
				if (list[i].toUpperCase().startsWith("INVENTORY")) {
					System.out.println(list[i]);
					mNameFiles.put(new Integer(i + 1), sNameDir + list[i]);
				}
			}
		} catch (SQLException e) {
			// A database error is only logged, so mNameFiles may stay empty and execute() then
			// loads no files.
			writeLog(logQueryId, "E", "Equipment.iniNameFiles():" + e);
		}

	}

	/**
	 * Запись информации в таблицу логов
	 * 
	 * @param idquery
	 * @param type
	 * @param msg
	 */
	private void writeLog(Integer idquery, String type, String msg) {
		// The record id comes from a sequence on targetConn, while the insert goes through
		// logConn; errors are printed and never passed to the caller, so logging cannot abort a
		// load.
		CallableStatement cs = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String sStmt = "";
		String sMsg = null;
		// The text is cut to 256 characters; for example, a 300-character message keeps only its
		// first 256.
		if (msg.length() > 256)
			sMsg = msg.substring(0, 256);
		else
			sMsg = msg;

		try {
			cs = targetConn
					.prepareCall("execute procedure getsequence('tables.join_db_querylog')");
			rs = cs.executeQuery();
			// If the sequence call returns no row, the message is dropped without notice.
			if (rs != null && rs.next()) {
				int idRec = rs.getInt(1);
				sStmt = " insert into join_db_querylog "
						+ " (idquerylog,idquery,typemsg,txtmsg)"
						+ " values(?,?,?,?)";
				stmt = logConn.prepareStatement(sStmt);
				stmt.setInt(1, idRec);
				stmt.setInt(2, idquery.intValue());
				stmt.setString(3, type);
				stmt.setString(4, sMsg);
				stmt.executeUpdate();
				stmt.close();
			}
			cs.close();

		} catch (SQLException e) {
			System.out.println("Equipment.writeLog:" + e);
		}
	}

	/**
	 * Получить текущую дату
	 * 
	 * @param justdate
	 * @return
	 */
	public static String GetCurrentDate(boolean justdate) {
		// Builds a new formatter on each call and formats the current time in the default time
		// zone; memoryToTable stores the result as createdate.
		String sDate = null;
		Date date = new Date();
		SimpleDateFormat formatter = null;

		if (justdate)
			formatter = new SimpleDateFormat("yyyy-MM-dd");
		else
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sDate = formatter.format(date);
		return sDate;
	}

	/**
	 * Функция возвращает имя файла
	 * 
	 * @param nameFile
	 *            - полное имя файла, включает в себя путь
	 * @return
	 */
	public static String canonNameFile(String nameFile) {
		// Strips the directory and extension, recognising only backslash as a separator. For
		// example, "C:\DATA\INV1.CSV" gives iSlash=7 and iPoint=12, so the result is "INV1". With
		// no backslash, iSlash is -1, so "INV1.CSV" gives "INV1".
		String s = nameFile;
		int iPoint = nameFile.lastIndexOf(".");
		int iSlash = nameFile.lastIndexOf("\\");

		if (iPoint > iSlash && iSlash != 0)
			s = nameFile.substring(iSlash + 1, iPoint);
		// A dot inside a directory name, as in "C:\A.B\FILE", puts iPoint before iSlash, so only
		// the part after the last backslash is kept. When there is neither a dot nor a backslash,
		// both indexes are -1 and the name is returned unchanged.
		if (iPoint < iSlash && iSlash != 0)
			s = nameFile.substring(iSlash + 1);
		return s;
	}

	/**
	 * Загрузка из файла в Массив
	 * 
	 * @param sourceFile
	 *            файл
	 */
	private void fileToMemory(String sourceFile) throws IOException {
		try {
			writeLog(logQueryId, "I", "Equipment.fileToMemory():" + "Начата "
					+ "загрузка текстового файла " + sourceFile + " в память");
			BufferedReader read = new BufferedReader(new FileReader(
					new File(sourceFile)));
			String sToken = null;// токен строки файла
			StringTokenizer st = null;
			String[] rec = new String[COUNTFIELDS];
			boolean bContain = false;
			// An empty name means no group has started yet, so the first data row does not store
			// an empty list.
			String lastEquipName = "";
			ArrayList lCurrentEquip = new ArrayList();
			/*
			 * Получение первой строки
			 */
			String sRow = read.readLine();
			while (sRow != null) {
				// StringTokenizer merges adjacent ';' into one, so an empty column shifts the
				// later values left. rec is reused between rows, so a short row keeps the previous
				// row's trailing fields. Tokens beyond COUNTFIELDS are ignored.
				st = new StringTokenizer(sRow.toUpperCase(), ";");
				int i = -1;
				while (st.hasMoreTokens() && i < COUNTFIELDS - 1) {
					sToken = st.nextToken().trim().toUpperCase();
					i = i + 1;
					rec[i] = sToken;

				}
				// Blank rows are skipped, and so is the header row, identified by NAME and CARD
				// in its first two fields.
				if (sRow.trim().equals("") || (rec[EQUIP].trim().toUpperCase().equals("NAME")
						&& rec[CARD].trim().toUpperCase().equals("CARD"))) {
					// skip 1 string
					sRow = read.readLine();
				} else {
					// A change of equipment name closes the current group. For rows A, A, B, the
					// third row stores mEquip[A] with two cards and starts a new list for B.
					if (!lastEquipName.equals(rec[EQUIP])
							&& !lastEquipName.equals("")) {
						mEquip.put(lastEquipName, lCurrentEquip);
						lCurrentEquip = new ArrayList();
					}
					/*
					 * Проверка присутствия оборудования в списке
					 */
					bContain = lEquipName.contains(rec[EQUIP]);
					if (bContain == false)
						lEquipName.add(rec[EQUIP]);

					OpticCard card = new OpticCard();
					card.setEquipment(rec[EQUIP]);
					card.setApp(rec[APP]);
					card.setCard(rec[CARD]);
					card.setBus(rec[BUS]);
					card.setVer(rec[VER]);
					card.setSerial(rec[SERIAL]);
					card.setType(rec[TYPE]);
					// For CSV input the sheet name is the file's base name, for example
					// "INVENTORY1".
					card.setSheetName(canonNameFile(sourceFile));
					lCurrentEquip.add(card);
					if (types.containsKey(card.getType()) == false) {
						types_v.add(card.getType());
						types.put(card.getType(), Boolean.TRUE);
					}
					lastEquipName = rec[EQUIP];
					sRow = read.readLine();
				}
			}
			read.close();
			System.out.println("excel types_v.size() = " + types_v.size());
			// Stores the last group after the loop. A file with no data rows adds the key "" with
			// an empty list.
			mEquip.put(lastEquipName, lCurrentEquip);
		} catch (Exception e) {
			writeLog(logQueryId, "E", "Equipment.fileToMemory():"
					+ "Ошибка загрузки текстового файла " + sourceFile
					+ " в память:" + e);
			// Rethrows after logging, so execute() stops processing the remaining files and
			// returns false.
			throw e;
		}
		// Reached only when the whole file was read without error.
		writeLog(logQueryId, "I", "Equipment.fileToMemory():"
				+ "Завершена загрузка текстового файла " + sourceFile
				+ " в память");

	}

	/**
	 * Функция загрузки из шлюзовой таблицы в память
	 * 
	 */
	private void tableToMemory() throws SQLException {
		writeLog(logQueryId, "I", "Equipment.tableToMemory():"
				+ "Начата загрузка шлюзовой таблицы в память");
		String sQuery = null;
		ResultSet q = null;
		Statement stmt = null;
		String[] rec = new String[Equipment.COUNTFIELDS];
		boolean bContain = false;
		String lastEquipName = "";
		ArrayList lCurrentEquip = new ArrayList();
		int iLastUpload = -1;
		int idRec = -1;
		// Unlike the file loaders, which add to whatever is in memory, this path starts from empty
		// collections.
		lEquipName.clear();
		mEquip.clear();
		types.clear();
		types_v.clear();
		/*
		 * Выбрать последнюю загрузку
		 */
		try {
			stmt = targetConn.createStatement();
			// LIKE without wildcards matches the name exactly, ignoring case; if no network
			// matches, idRec stays -1.
			sQuery = " select n.plmn from networks n where upper(n.name) like 'ENM'";
			q = stmt.executeQuery(sQuery);
			if (q != null && q.next())
				idRec = q.getInt("plmn");
			System.out.println("idRec=" + idRec);

			// With no loads for that plmn, max() yields SQL NULL, and getInt turns it into 0.
			sQuery = " select max(dataloadid) id from equipmentdataloads where plmn="
					+ idRec;
			q = stmt.executeQuery(sQuery);
			if (q != null && q.next())
				iLastUpload = q.getInt("id");
			System.out.println("iLastUpload=" + iLastUpload);

			// Ordering by muxname keeps each equipment's rows contiguous, which the grouping below
			// needs; portid orders cards within one equipment.
			sQuery = " select idrec,sheetname,muxname,portid,cardtype,bustype,pover_id,serialnumber,apptype,"
					+ "state,createdate from opticgatetable"
					+ " g where g.state = 2 and g.dataloadid ="
					+ iLastUpload
					+ " order by muxname, portid";
			stmt = targetConn.createStatement();
			q = stmt.executeQuery(sQuery);
			while (q.next()) {
				// A NULL in any of these columns throws on trim(). The catch below logs it and
				// passes the error on, so nothing read here reaches ManageUpload.
				rec[EQUIP] = q.getString("muxname").trim().toUpperCase();
				rec[APP] = q.getString("apptype").trim().toUpperCase();
				rec[CARD] = q.getString("portid").trim().toUpperCase();
				rec[BUS] = q.getString("bustype").trim().toUpperCase();
				rec[VER] = q.getString("pover_id").trim().toUpperCase();
				rec[SERIAL] = q.getString("serialnumber").trim().toUpperCase();
				rec[TYPE] = q.getString("cardtype").trim().toUpperCase();
				rec[SHEETNAME] = q.getString("sheetname").trim().toUpperCase();
				// Same group-boundary rule as in fileToMemory: the list is stored whenever the
				// equipment name changes.
				if (!lastEquipName.equals(rec[EQUIP])
						&& !lastEquipName.equals("")) {
					mEquip.put(lastEquipName, lCurrentEquip);
					lCurrentEquip = new ArrayList();
				}
				/*
				 * Проверка присутствия оборудования в списке
				 */
				bContain = lEquipName.contains(rec[EQUIP]);
				if (bContain == false)
					lEquipName.add(rec[EQUIP]);
				OpticCard card = new OpticCard();
				card.setEquipment(rec[EQUIP]);
				card.setApp(rec[APP]);
				card.setCard(rec[CARD]);
				card.setBus(rec[BUS]);
				card.setVer(rec[VER]);
				card.setSerial(rec[SERIAL]);
				card.setType(rec[TYPE]);
				card.setSheetName(rec[SHEETNAME]);
				lCurrentEquip.add(card);
				if (types.containsKey(card.getType()) == false) {
					types_v.add(card.getType());
					types.put(card.getType(), Boolean.TRUE);
				}
				lastEquipName = rec[EQUIP];
			}
			// Stores the final group; an empty result adds the key "" with an empty list.
			mEquip.put(lastEquipName, lCurrentEquip);
		} catch (Exception e) {
			writeLog(logQueryId, "E", "Equipment.tableToMemory():"
					+ "Ошибка загрузки шлюзовой таблицы в память:" + e);
			throw e;
		}
		writeLog(logQueryId, "I", "Equipment.tableToMemory():"
				+ "Завершена загрузка шлюзовой таблицы в память");
	}

	/**
	 * Функция загрузки из Массива в шлюзовую таблицу
	 */
	private void memoryToTable() throws SQLException {
		writeLog(logQueryId, "I", "Equipment.memoryToTable():"
				+ "Начата загрузка из памяти в шлюзовую таблицу");
		int id = -1;
		CallableStatement cs = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			// State is fixed at 0 for every inserted row, while the other values are bound per
			// card.
			String sStmt = "insert into "
					+ Equipment.TABLEDEST
					+ " "
					+ "(idrec,sheetname,muxname,portid,cardtype,bustype,pover_id,serialnumber,apptype,state,createdate) "
					+ "values(?,?,?,?,?,?,?,?,?,0,?);";
			stmt = targetConn.prepareStatement(sStmt);
			// Iterates in HashMap order rather than load order, so the sequence ids follow that
			// order.
			Iterator it = mEquip.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				/* получение списка оборудований */
				ArrayList currList = (ArrayList) mEquip.get(key);
				ListIterator lit = currList.listIterator();
				while (lit.hasNext()) {
					OpticCard card = (OpticCard) lit.next();
					// One sequence call per card; if it returns no row, id keeps the previous
					// card's value.
					cs = targetConn
							.prepareCall("execute procedure getsequence('tables.opticgatetable');");
					rs = cs.executeQuery();
					if (rs != null && rs.next())
						id = rs.getInt(1);
					cs.close();
					// The timestamp is taken per row, so rows of one batch can differ by a second.
					String today = GetCurrentDate(false);
					stmt.setInt(1, id);
					stmt.setString(2, card.getSheetName());
					stmt.setString(3, card.getEquipment());
					stmt.setString(4, card.getCard());
					stmt.setString(5, card.getType());
					stmt.setString(6, card.getBus());
					stmt.setString(7, card.getVer());
					stmt.setString(8, card.getSerial());
					stmt.setString(9, card.getApp());
					stmt.setString(10, today);
					stmt.executeUpdate();
				}

			}
		} catch (SQLException e) {
			writeLog(logQueryId, "E", "Equipment.memoryToTable():"
					+ "Ошибка загрузки из памяти в шлюзовую таблицу:" + e);
			// Rows inserted before the failure are not removed here.
			throw e;
		}
		writeLog(logQueryId, "I", "Equipment.memoryToTable():"
				+ "Завершена загрузка из памяти в шлюзовую таблицу");
	}

	/**
	 * Функция удаляет все записи из шлюзовой таблицы
	 */
	private void ClearTable() {
		// Removes every row of OpticGateTable, including rows from earlier loads; a failure is
		// only logged and the load goes on.
		Statement stmt = null;
		try {
			stmt = targetConn.createStatement();
			String sStmt = " delete from " + Equipment.TABLEDEST;
			stmt.executeUpdate(sStmt);

		} catch (SQLException e) {
			writeLog(logQueryId, "E", "Equipment.ClearTable()" + ":"
					+ "Ошибка очистки шлюзовой таблицы:" + e);

		}
	}

	/**
	 * Функция запуска загрузки
	 */
	public boolean execute() {
		// Returns false if any exception reaches this level, after logging it; otherwise returns
		// true.
		try {
			writeLog(logQueryId, "I", "Equipment.execute()" + ":"
					+ "Начата загрузка " + GetCurrentDate(false));
			if (bFromFile) {
				/*
				 * Очистка таблицы
				 */
				ClearTable();
				System.out.println("circuit start: " + mNameFiles.size() + " files");
				Iterator it = mNameFiles.keySet().iterator();
				while (it.hasNext()) {
					Integer key = (Integer) it.next();
					String sNameFile = (String) mNameFiles.get(key);
					System.out.println("sNameFile = " + sNameFile);
					// The extension test runs on the trimmed, upper-cased path. Any path that ends
					// in "CSV" or "XLS" matches, even without a dot.
					if (sNameFile.trim().toUpperCase().endsWith("CSV"))
						fileToMemory(sNameFile);
					else if (sNameFile.trim().toUpperCase().endsWith("XLS"))
						excelToMemory(sNameFile);
					else
						writeLog(logQueryId, "E", "Equipment.execute()"
								+ ":Файл " + sNameFile
								+ " неправильно задан в таблице NamedValues");
				}
				System.out.println("1");
				// Runs once, after all files are parsed, so a single pass inserts everything
				// accumulated in mEquip.
				memoryToTable();
				System.out.println("2");
				ManageUpload up = new ManageUpload(logQueryId, targetConn,
						logConn);
				System.out.println("3");
				// ManageUpload receives the same collections that the loaders filled.
				up.decideMemory(lEquipName, mEquip, types_v);
			} else {
				// The table path only reads OpticGateTable; it neither clears nor inserts rows.
				tableToMemory();
				ManageUpload up = new ManageUpload(logQueryId, targetConn,
						logConn);
				up.decideMemory(lEquipName, mEquip, types_v);
			}
			writeLog(logQueryId, "I", "Equipment.execute()"
					+ ":Загрузка выполнена успешно " + GetCurrentDate(false));
		} catch (Exception e) {
			writeLog(logQueryId, "E", "Equipment.execute()"
					+ ":Oшибка загрузки:" + e);
			return false;
		}
		return true;
	}

	/**
	 * Загрузка в Массив из Excel файла
	 * 
	 * @param sourceFile
	 *            Excel файл
	 */
	private void excelToMemory(String sourceFile) {
		// Reads every sheet of the workbook. Parse and IO errors are only logged, so execute()
		// carries on with the next file, and the completion message below is written even after a
		// failure.
		writeLog(logQueryId, "I", "Equipment.excelToMemory:"
				+ "Начата загрузка из EXCEL файла " + sourceFile + " в память");
		try {
			Workbook workbook = Workbook.getWorkbook(new File(sourceFile));
			String[] rec = new String[Equipment.COUNTFIELDS];
			boolean bContain = false;
			String lastEquipName = "";
			ArrayList lCurrentEquip = new ArrayList();
			Sheet sheet = null;
			int iAmountSheets = workbook.getNumberOfSheets();
			int iAmountRows = 0, iAmountCols = 0;
			for (int i = 0; i < iAmountSheets; i++) {
				sheet = workbook.getSheet(i);
				iAmountRows = sheet.getRows();
				iAmountCols = sheet.getColumns();
				for (int j = 0; j < iAmountRows; j++) {
					// rec has COUNTFIELDS slots, so columns beyond that are ignored.
					for (int k = 0; k < iAmountCols && k < COUNTFIELDS; k++) {
						// On a sheet with fewer than COUNTFIELDS columns, the remaining slots keep
						// values from the previous row, or null before any row has filled them.
						rec[k] = sheet.getCell(k, j).getContents().trim()
								.toUpperCase();
					}
					/* Пропуск строки заголовка и пустых строк */
					if ((rec[EQUIP].trim().toUpperCase().equals("NAME") && rec[CARD]
							.trim().toUpperCase().equals("CARD"))
							|| rec[EQUIP].trim().equals("")
							|| rec[EQUIP] == null)
						continue;
					// lastEquipName is carried across sheets, so an equipment whose rows continue
					// on the next sheet stays in one list.
					if (!lastEquipName.equals(rec[EQUIP])
							&& !lastEquipName.trim().equals("")
							&& lastEquipName != null) {
						mEquip.put(lastEquipName, lCurrentEquip);
						lCurrentEquip = new ArrayList();
					}
					/*
					 * Проверка присутствия оборудования в списке
					 */
					bContain = lEquipName.contains(rec[EQUIP]);
					if (bContain == false)
						lEquipName.add(rec[EQUIP]);
					OpticCard card = new OpticCard();
					card.setEquipment(rec[EQUIP]);
					card.setApp(rec[APP]);
					card.setCard(rec[CARD]);
					card.setBus(rec[BUS]);
					card.setVer(rec[VER]);
					card.setSerial(rec[SERIAL]);
					card.setType(rec[TYPE]);
					// For Excel input the sheet name is the worksheet's own name, not the file
					// name.
					card.setSheetName(sheet.getName());
					lCurrentEquip.add(card);
					if (types.containsKey(card.getType()) == false) {
						types_v.add(card.getType());
						types.put(card.getType(), Boolean.TRUE);
					}
					/* Запоминание последнего оборудования */
					lastEquipName = rec[EQUIP];
				}
			}
			// Stores the final group; the workbook is closed only when reading succeeds.
			mEquip.put(lastEquipName, lCurrentEquip);
			workbook.close();
		} catch (BiffException e) {
			writeLog(logQueryId, "E", "Equipment.excelToMemory():" + e);
		} catch (IOException e) {
			writeLog(logQueryId, "E", "Equipment.excelToMemory():" + e);
		}
		writeLog(logQueryId, "I", "Equipment.excelToMemory:"
				+ "Завершена загрузка из EXCEL файла " + sourceFile + " в память");
	}

	/**
	 * Функция выводит все что записано в MapEquip
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	private void printMapEquip() throws IOException {
		// Debug dump listing each equipment followed by its cards' toString() output, printed to
		// standard output.
		StringBuffer sb = new StringBuffer();
		Iterator it = mEquip.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			sb.append(" --------  key = " + key + " ----------- \r\n");
			/* получение списка оборудований */
			ArrayList currList = (ArrayList) mEquip.get(key);
			ListIterator lit = currList.listIterator();
			while (lit.hasNext()) {
				OpticCard card = (OpticCard) lit.next();
				sb.append(card.toString() + "\r\n");

			}
		}
		System.out.println(sb.toString());
	}

	/**
	 * Функция выводит все что записано в ListEquipName
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	private void printListEquipName() throws IOException {
		// Debug dump of the equipment names in first-seen order.
		StringBuffer sb = new StringBuffer();
		Iterator it = lEquipName.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			sb.append(" --------  key = " + key + " ----------- \r\n");
		}
		System.out.println(sb.toString());
	}

	/**
	 * Runs a file-mode load with a fixed query id, using one connection for both the plans
	 * database and the log. The boolean result of execute() is ignored.
	 */
	public static void main(String[] args) throws IOException {
		DBManager man = new DBManager();
		man.OpenDBConnection();
		Connection conn = man.GetConnection();

		Equipment eq = new Equipment(new Integer(15331), conn, conn, true);
		try {
			eq.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
