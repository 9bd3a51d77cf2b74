/*
 * Reconciles parsed optic equipment cards with the target database. decideMemory maps card type
 * strings to resource ids and loads storage places of type 'O', then walks each equipment name.
 * Names with no storage place get state 2 in OpticGateTable and a missedoptic row. For known
 * names, the parsed cards are compared with the stored opticcards rows; when they differ and every
 * type is known, the old rows are copied into opticcards_changelog, deleted and reinserted through
 * InsertNewOpticCard. registerUpload then records the load and stamps its id on rows that have
 * none.
 */
package upload;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

public class ManageUpload 
{		
	/**
	 * Used for all equipment reads and writes, and for every sequence id, including the ids of log
	 * rows.
	 */
	private Connection targetConn = null;
	/**
	 * Used only to insert join_db_querylog rows.
	 */
	private Connection logConn = null;
	/**
	 * Query id attached to every log row this instance writes.
	 */
	private Integer logQueryId = null;
	
    /**
     * The caller owns both connections; nothing here closes them.
     */
    ManageUpload(Integer queryId, Connection targetConnection, Connection  logConnection)
    {
        logQueryId = queryId;
        targetConn = targetConnection;
        logConn = logConnection;
    }

    /**
     * Failures are printed and swallowed, so logging never aborts the caller; if the sequence
     * returns no row, no log row is written.
     */
    private void writeLog(Integer idquery, String type, String msg)
    {
        CallableStatement cs = null;
        ResultSet rs = null;


        String sStmt = "";
        String sMsg = null;

		// For example, a 300-character message keeps characters 0 to 255.
		if (msg.length() > 256)
			sMsg = msg.substring(0, 256);
		else
			sMsg = msg;

		try
        {
			
            // The id comes from the target connection's sequence even though the row is inserted
            // through logConn.
            cs = targetConn.prepareCall("execute procedure getsequence('tables.join_db_querylog')");
            rs = cs.executeQuery();
 
            if (rs != null && rs.next())
            {
                int idRec = rs.getInt(1);
				
				sStmt = " insert into join_db_querylog  (idquerylog,idquery,typemsg,txtmsg) values(?,?,?,?)";

				PreparedStatement pst = logConn.prepareStatement(sStmt);
				pst.setInt(1, idRec);
				pst.setInt(2, idquery.intValue());
				pst.setString(3, type);
				pst.setString(4, sMsg);
				pst.executeUpdate();
				pst.close();
			}
            cs.close();
        }
        catch (SQLException e)
        {
            System.out.println("ManageUpload.writeLog:" + e);
        }
    }

    
	/**
	 * lEquipName lists equipment names, mEquip maps each name to an ArrayList of OpticCard, and
	 * types_v holds card type strings. The first exception stops the remaining names and skips
	 * registerUpload; it is logged as "E", and the closing info log still runs.
	 */
	public void decideMemory(ArrayList lEquipName, HashMap mEquip, Vector types_v) 
	{
		// One placeholder per type, joined by commas: three types give "?,?,?". The list appears
		// twice in the resources query.
		StringBuffer types_str = new StringBuffer();
		
		if (types_v != null)
		{
			for (int i=0; i<types_v.size(); i++)
			{
				if (i != 0)
					types_str.append(",");
				types_str.append("?");
			}
		}
			
		System.out.println("types_v.size() = " + types_v.size());
		System.out.println("ManageUpload.decideMemory");

		
		writeLog(logQueryId, "I", "ManageUpload.decideMemory():Начата обработка структур в памяти");

		// Card types found missing from resources during this run; later cards of such a type skip
		// the missedoptic insert.
		HashSet missedCard = new HashSet();
		// Types confirmed present, so their missedoptic cleanup runs once per type.
		HashSet existCard = new HashSet();
		// Trimmed storage place name mapped to its id.
		HashMap mMult = new HashMap();
		// Trimmed manucode or model mapped to a resource id, so a card type can match either
		// column.
		HashMap resources = new HashMap();
		
		String sQuery = null;
		int id = -1;
		
		CallableStatement cs = null;
        ResultSet rs = null;
		ResultSet query = null;
		Statement stmt = null;

		String sStmt = "";
		
		boolean bFoundEquip = false;
		int idEquip = -1;
		ArrayList currList = null;
		ListIterator lit = null;
		
		try
		{
			stmt = targetConn.createStatement();
			
			sQuery = " select r.resource, r.manucode, r.model from resources r "
					+ " where r.manucode in (" + types_str + ")"
					+ " or r.model in (" + types_str + ")";
			
			PreparedStatement pstResources = targetConn.prepareStatement(sQuery);

			// each type is bound twice: for the manucode list and for the model list
			for (int i=0; i<types_v.size(); i++)
			{
				pstResources.setString(i + 1, (String)types_v.get(i));
				// With three types, type 0 binds parameters 1 and 4, and type 2 binds parameters 3
				// and 6.
				pstResources.setString(types_v.size() + i + 1, (String)types_v.get(i));
			}

			rs = pstResources.executeQuery();
			
			String manucode = null;
			String model = null;
			
			if (rs != null)
			{
				while (rs.next())
				{
					Integer resource_id = (Integer) rs.getObject("resource");
					
					if (resource_id != null)
					{
						manucode = rs.getString("manucode");
					
						if (manucode != null)
						{
							manucode = manucode.trim();
							
							// The first row wins, so a string that is the manucode of one resource
							// and the model of another maps to whichever row came first.
							if (! resources.containsKey(manucode))
								resources.put(manucode, resource_id);
						}

						model = rs.getString("model");
					
						if (model != null)
						{
							model = model.trim();
							
							if (! resources.containsKey(model))
								resources.put(model, resource_id);
						}
					}
				}
			}
			pstResources.close();

			
			// получаем список всех в плейсах
			sQuery = " select s.storageplace, s.name from storageplaces s, comequipment e where s.storageplace=e.equipment and e.type = 'O'";
			// Keys are trimmed names that are later matched exactly, case included, against
			// lEquipName entries.
			rs = stmt.executeQuery(sQuery);

			while (rs.next())
			{
				String sName = rs.getString("name").trim();
				Integer iId = new Integer(rs.getInt("storageplace"));
				mMult.put(sName, iId);
			}
			
			Iterator it = lEquipName.iterator();
			
			while (it.hasNext())
			{
				String key = (String) it.next();
				System.out.println(key);

				// The map lookup is exact, while the SQL below uses upper(...) like upper(?),
				// which is case-insensitive and treats % and _ in the key as wildcards.
				Integer oIdEquip = (Integer) mMult.get(key);

				if (oIdEquip != null) 
				{
					bFoundEquip = true;
					
					idEquip = oIdEquip.intValue();
				}
				else
				{
					bFoundEquip = false;

					// An unknown name gets state 2; a loaded equipment gets state 1 further down.
					sStmt = " update OpticGateTable set state = 2 where upper(muxname) like upper(?)";
					PreparedStatement pstState = targetConn.prepareStatement(sStmt);
					pstState.setString(1, key);
					pstState.executeUpdate();
					pstState.close();
					
					sQuery = "select idrec from missedoptic where upper(name) like upper(?)";
					System.out.println(sQuery);

					PreparedStatement pstFind = targetConn.prepareStatement(sQuery);
					pstFind.setString(1, key);
					rs = pstFind.executeQuery();
                
					// An existing missedoptic row for the name is reused, so repeated uploads do
					// not add duplicates.
					if (rs != null && rs.next())
						id = rs.getInt("idrec");
					else
					{
						String today = Equipment.GetCurrentDate(false);
                    
						cs = targetConn.prepareCall("execute procedure getsequence('tables.missedoptic');");
						rs = cs.executeQuery();
                    
						if (rs != null && rs.next())
							id = rs.getInt(1);
						cs.close();

						// The sheet name comes from the first card, so mEquip needs a non-empty
						// list for every name in lEquipName.
						String sSheet = ((OpticCard) ((ArrayList) mEquip.get(key)).iterator().next()).getSheetName();


						// Type 0 rows record missing equipment names; type 1 rows record missing
						// card types.
						sStmt = "insert into missedoptic  (idrec,type,sheetname,name,createdate) values(?,0,?,?,?)";

						PreparedStatement pstMissed = targetConn.prepareStatement(sStmt);
						pstMissed.setInt(1, id);
						pstMissed.setString(2, sSheet);
						pstMissed.setString(3, key);
						pstMissed.setString(4, today);
						pstMissed.executeUpdate();
						pstMissed.close();
					}
					pstFind.close();
				}

				if (bFoundEquip) 
				{
					// A name that is now found clears every missedoptic row with that name,
					// whatever its type.
					sStmt = "delete from missedoptic where upper(name) like upper(?)";
					PreparedStatement pstDelete = targetConn.prepareStatement(sStmt);
					pstDelete.setString(1, key);
					pstDelete.executeUpdate();
					pstDelete.close();
                                
					boolean bDiff = false;
					boolean bLoad = true;
					int iCount = 0;
					
					// If the stored count differs from the parsed list size, bDiff is set before
					// any card is examined.
					sQuery = " select count(*) from opticcards c where c.equipment = " + idEquip;
					rs = stmt.executeQuery(sQuery);

					if (rs != null && rs.next())
						iCount = rs.getInt(1);

					currList = (ArrayList)mEquip.get(key);               
					
					if (currList.size() != iCount)
						bDiff = true;
					
					// bDiff means the stored cards must be replaced. bLoad false means some card
					// type is unknown, so the equipment is left untouched and keeps state 2.
					lit = currList.listIterator();
					
					while (lit.hasNext())
					{
						OpticCard card = (OpticCard) lit.next();
						
						// исключаем дублирование данных отршибочных позиций
						if (missedCard.contains(card.getType())) 
						{
							// The type was already found missing earlier in this run, possibly on
							// another equipment. No new missedoptic row is written; the equipment
							// is only blocked again.
							bDiff = true;
							bLoad = false;
							
							sStmt = " update OpticGateTable set state = 2 where upper(muxname) like upper(?)";
							PreparedStatement pstMissedState = targetConn.prepareStatement(sStmt);
							pstMissedState.setString(1, key);
							pstMissedState.executeUpdate();
							pstMissedState.close();
                                                        
						}
						else if (! existCard.contains(card.getType())) 
						{
                        // проверяем позицию на наличие в ресурсах
							if (resources.containsKey(card.getType()))
							{
								// удаляем из отстутсвующего
								sStmt = " delete from missedoptic where upper(name) like upper(?) and type = 1";
								PreparedStatement pstDeleteCard = targetConn.prepareStatement(sStmt);
								pstDeleteCard.setString(1, card.getType());
								pstDeleteCard.executeUpdate();
								pstDeleteCard.close();
								// Caching the type skips this lookup and delete for later cards of
								// the same type.
								existCard.add(card.getType());
							}
							else 
							{
								// First sighting of an unknown type in this run: it blocks loading
								// and is recorded once with type 1.
								bDiff = true;
								bLoad = false;
								missedCard.add(card.getType());
								String today = Equipment.GetCurrentDate(false);                                                                                                                    
                                
								cs = targetConn.prepareCall("execute procedure getsequence('tables.missedoptic');");
								rs = cs.executeQuery();
								if (rs != null && rs.next()) 
								{
									id = rs.getInt(1);

									sStmt = " insert into missedoptic (idrec,type,sheetname,name,createdate) values(?,1,?,?,?)";
									
									PreparedStatement pstMissedCard = targetConn.prepareStatement(sStmt);
									pstMissedCard.setInt(1, id);
									pstMissedCard.setString(2, card.getSheetName());
									pstMissedCard.setString(3, card.getType());
									pstMissedCard.setString(4, today);
									pstMissedCard.executeUpdate();
									pstMissedCard.close();
								}
								cs.close();

								if (resources.containsKey(card.getType()))
								{
									Integer resource_id = (Integer) resources.get(card.getType());

									if (resource_id != null)
										InsertNewOpticCard(idEquip, resource_id.intValue(), card);
								}
							}
						}

						// Each card is looked up by port id. Its fields are compared in the order
						// app, bus, version, serial, type, and comparison stops at the first
						// mismatch because every check needs !bDiff. A null parsed field is
						// skipped, and a null stored column counts as "". For example, parsed bus
						// "X1" against stored "X1  " trims to equal. A port id with no stored row
						// leaves bDiff unchanged.
						if (bLoad) 
						{  
							String str = null;
						
							sQuery = " select c.apptype, c.bustype, c.pover_id, c.serialnumber, c.cardname from opticcards c "
								+ " where c.equipment = " + idEquip
								+ " and upper(c.portid) like upper(?)";
						
							PreparedStatement pstCard = targetConn.prepareStatement(sQuery);
							pstCard.setString(1, card.getCard());
                            rs = pstCard.executeQuery();

							if (rs != null && rs.next()) 
							{
								if (! bDiff && card.getApp() != null) 
								{
									str = (rs.getString("apptype") != null) ? rs.getString("apptype").trim() : "";
									if (!card.getApp().equals(str.trim())) 
									{
										bDiff = true;
									}
								}
								if (! bDiff && card.getBus() != null) 
								{
									str = (rs.getString("bustype") != null) ? rs.getString("bustype").trim() : "";
									if (!card.getBus().equals(str.trim())) 
									{
										bDiff = true;
									}
								}
								if (! bDiff && card.getVer() != null) 
								{
									str = (rs.getString("pover_id") != null) ? rs.getString("pover_id").trim() : "";
									if (!card.getVer().equals(str.trim())) 
									{
										bDiff = true;
									}
								}
								if (! bDiff && card.getSerial() != null) 
								{
									str = (rs.getString("serialnumber") != null) ? rs.getString("serialnumber").trim() : "";
									if (!card.getSerial().equals(str.trim())) 
									{
										bDiff = true;
									}
								}
                   
								if (! bDiff && card.getType() != null) 
								{
									str = (rs.getString("cardname") != null) ? rs.getString("cardname").trim() : "";
								
									if (!card.getType().equals(str.trim())) 
									{
										bDiff = true;
									}
								}
							}
							pstCard.close();
                        }
					}

					// Each stored card is snapshotted under a fresh changelog id. All cards of the
					// equipment are then deleted, and only parsed cards whose type has a resource
					// id are reinserted.
					if (bDiff && bLoad) 
					{
						String today = Equipment.GetCurrentDate(false);
						sQuery = " select c.cardid,c.equipment,c.resource,c.portid,c.bustype,c.pover_id,c.serialnumber,c.apptype,c.lasteditdate,c.cardname from opticcards c"
								+ " where c.equipment = " + idEquip;

						query = stmt.executeQuery(sQuery);
						
						while (query.next()) 
						{
							cs = targetConn.prepareCall("execute procedure getsequence('tables.opticcards_changelog');");
                            rs = cs.executeQuery();
							
							if (rs != null && rs.next()) 
							{
								id = rs.getInt(1);
								String sLasteditdate = query.getString("lasteditdate");
								// lasteditdate must contain a '.'; everything from the last '.' on
								// is dropped. Without one, substring(0, -1) throws and ends the
								// whole run.
								sLasteditdate = sLasteditdate.substring(0, sLasteditdate.lastIndexOf("."));
								
								PreparedStatement pst1 =
									targetConn.prepareStatement("insert into opticcards_changelog (idrec,cardid,equipment,resource,portid,bustype,pover_id,serialnumber,apptype,lasteditdate,createdate,cardname) values (?,?,?,?,?,?,?,?,?,?,?,?)");

								pst1.setInt(1, id);
								pst1.setInt(2, query.getInt("cardid"));
								pst1.setInt(3, query.getInt("equipment"));
								pst1.setInt(4, query.getInt("resource"));
								pst1.setString(5, query.getString("portid"));
								pst1.setString(6, query.getString("bustype"));
								pst1.setString(7, query.getString("pover_id"));
								pst1.setString(8, query.getString("serialnumber"));
								pst1.setString(9, query.getString("apptype"));
								pst1.setString(10, sLasteditdate);
								pst1.setString(11, today);
								pst1.setString(12, query.getString("cardname"));
								
								pst1.executeUpdate();
								pst1.close();
							}
							cs.close();
						}

						sStmt = " delete from opticcards where equipment = " + idEquip;
					
						stmt.executeUpdate(sStmt);
                        
						lit = currList.listIterator();
						
						while (lit.hasNext())
						{
							OpticCard card = (OpticCard) lit.next();
					
							if (resources.containsKey(card.getType())) 
							{
								Integer resource_id = (Integer) resources.get(card.getType());

								if (resource_id != null) 
									InsertNewOpticCard(idEquip, resource_id.intValue(), card);
							}
						}
					}

					// Identical cards: only their lasteditdate is refreshed.
					if (!bDiff && bLoad) 
					{
						String today = Equipment.GetCurrentDate(false);

						sStmt = " update opticcards  set lasteditdate = '" + today + "'"
								+ " where equipment = " + idEquip;

						stmt.executeUpdate(sStmt);
					}

					// State 1 is set whether the cards were rewritten or left unchanged.
					if (bLoad) 
					{
						sStmt = " update OpticGateTable set state = 1 where upper(muxname) like upper(?)";
						PreparedStatement pstLoaded = targetConn.prepareStatement(sStmt);
						pstLoaded.setString(1, key);
						pstLoaded.executeUpdate();
						pstLoaded.close();
					}
                                
				}
			}
			stmt.close();
			// Reached only when every name was processed without an exception.
			registerUpload();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			writeLog(logQueryId, "E", "ManageUpload.decideMemory():" + e);
		}

		writeLog(logQueryId, "I", "ManageUpload.decideMemory():Завершена обработка структур в памяти");

		System.out.println("end ManageUpload.decideMemory");
	}
	

    /**
     * Inserts an equipmentdataloads row for the network named ENM, matched case-insensitively; if
     * no network matches, plmn stays -1. It then reads the serial value of that insert through
     * DBINFO('sqlca.sqlerrd1'). Errors are logged as "E" and not thrown.
     */
    private void registerUpload() 
	{
		ResultSet rs = null;
		Statement stmt = null;

		int idRec = -1;
		String sStmt = null;
		String sQuery = null;
		
		try 
		{
			stmt = targetConn.createStatement();
			sQuery = " select n.plmn from networks n where upper(n.name) like 'ENM'";
			rs = stmt.executeQuery(sQuery);
			
			if (rs != null && rs.next()) 
				idRec = rs.getInt("plmn");

			sStmt = " insert into equipmentdataloads (plmn, dataloaddate) values (?,?)";
			PreparedStatement pst = targetConn.prepareStatement(sStmt);
        
			pst.setInt(1, idRec);
			
			// java.sql.Date keeps only the date part of the current time.
			Date d = new Date(System.currentTimeMillis());
			pst.setDate(2, d);
			pst.execute();
			pst.close();

			sQuery = "SELECT DBINFO('sqlca.sqlerrd1') serres FROM dummy";
			rs = stmt.executeQuery(sQuery);
			if (rs != null && rs.next()) 
			{
				idRec = rs.getInt("serres");

				// Only rows not yet tied to a load are stamped, so this run's OpticGateTable and
				// missedoptic rows, plus any older unstamped ones, get this load id.
				sStmt = " update opticgatetable set dataloadid = " + idRec + " where dataloadid is null";
				stmt.executeUpdate(sStmt);
                                
				sStmt = " update missedoptic set dataloadid = " + idRec + " where dataloadid is null";
				stmt.executeUpdate(sStmt);
			}
			stmt.close();
		} 
		catch (Exception e)
		{
			writeLog(logQueryId, "E", "ManageUpload.registerUpload():" + e);
		}
	}

    /**
     * Inserts one opticcards row under a fresh sequence id, stamped with today's date. Returns the
     * id, or 0 on an SQLException. Both callers ignore the result.
     */
    private int InsertNewOpticCard(int idEquip, int resource, OpticCard card) 
	{
		int id = 0;
		String today = Equipment.GetCurrentDate(false);        
		CallableStatement cs = null;
		PreparedStatement pst1 = null;
        
		try 
		{
	        cs = targetConn.prepareCall("execute procedure getsequence('tables.opticcards');");

			if (cs == null) return 0;
                            
			ResultSet rs = cs.executeQuery();

			if (rs != null && rs.next())
			{
				id = rs.getInt(1);

				pst1 =
					targetConn.prepareStatement("insert into opticcards (cardid,equipment,resource,portid,bustype,pover_id,serialnumber,apptype,lasteditdate,cardname) values (?,?,?,?,?,?,?,?,?,?)");

				pst1.setInt(1, id);
				pst1.setInt(2, idEquip);
				pst1.setInt(3, resource);
				pst1.setString(4, card.getCard());
				pst1.setString(5, card.getBus());
				pst1.setString(6, card.getVer());
				pst1.setString(7, card.getSerial());
				pst1.setString(8, card.getApp());
				pst1.setString(9, today);
				pst1.setString(10, card.getType());
				
				pst1.executeUpdate();
			}
			rs.close();
		} 
		catch (SQLException e) 
		{
			id = 0;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (pst1 != null) pst1.close();
				if (cs != null) cs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

	return id;
	}

}
