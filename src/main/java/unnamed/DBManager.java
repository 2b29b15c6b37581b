/*
 * Stores and reads the app's local state in an encrypted SQLCipher database: user and token rows,
 * settings, cached content, notifications, video download progress, quiz state, sync queues and
 * per-micro-app key/value storage. Objects are written as JSON text from flexjson deepSerialize
 * and read back with JSONDeserializer, while flags, counters and dates sit in plain columns, often
 * as text. Most writers first check for a row with recordExists, then either INSERT with bound
 * parameters or UPDATE with a statement built by string concatenation. Most methods catch
 * exceptions, log them and return a default such as "", null, false, 0, -1 or an empty object, so
 * a missing row and a failed query look alike to callers.
 */
package unnamed;

import android.content.Context;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelez.R;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Gathers all table access behind one object: instance methods are reached through getInstance(),
 * while static methods can be called directly and reach instance helpers such as recordExists
 * through getInstance() themselves.
 */
public class DBManager
{
    /**
     * Created on the first getInstance() call and kept for the life of the process; nothing in
     * this class resets it.
     */
    private static DBManager instance = null;

    /**
     * Private, so getInstance() is the only way to get an instance.
     */
    private DBManager()
    {

    }

    /**
     * Synchronized so two threads racing on the first call cannot each see null and build separate
     * instances. Only this lookup is guarded; the database calls made through the returned object
     * are not serialized by this class.
     */
    public static synchronized DBManager getInstance()
    {
        if (instance == null)
        {
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * Prefix for the System.out messages printed by the instance methods' catch blocks; the static
     * methods cannot read this instance field and log through AppUtils or logException instead.
     */
    private final String tag = DBManager.class.getSimpleName();


    /**
     * Returns true when table has at least one row whose idname column equals cid, compared as a
     * quoted text literal. table and idname are pasted into the SQL as identifiers, so they must
     * name a real table and column; a bad name throws inside the try, is printed, and the result
     * stays false. It is the existence test in front of most insert-or-update writers here, e.g.
     * saveData inserts only when recordExists(cid, "data", "_cid") is false.
     */
    public final Boolean recordExists(String cid , String table , String idname)
    {
        boolean result = false;
        Cursor cur = null;
        try {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT " + idname + " FROM " + table + " WHERE " + idname + " = '" + cid + "';",null);
            // moveToFirst is true exactly when the query produced a row, so no row count is
            // needed.
            result = cur.moveToFirst();
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            // cur is still null when rawQuery threw, and the isClosed test avoids closing a cursor
            // twice.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Reads metadata row _id 1, the key saveMetaData writes, and rebuilds it into a MetaVO. When
     * the row is absent or its JSON fails to parse, the MetaVO created at the top is returned, so
     * callers get an object rather than null.
     */
    public final MetaVO getMetaData()
    {
        MetaVO metavo=new MetaVO();
        Cursor cur = null;
        JSONDeserializer<MetaVO> deserializer = new JSONDeserializer<MetaVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _id , meta_data_array from meta_data_table where _id = 1;", null);
            if (cur.moveToFirst())
            {
                // Each pass overwrites metavo, so if more than one row came back the last one read
                // is the result.
                do
                {
                    // Column 1 is meta_data_array; column 0 is _id.
                    metavo = deserializer.deserialize(cur.getString(1));
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return metavo;
    }

    /**
     * Sets _IsClicked to 1 on every row of pending_notifications_table, with no WHERE. Afterwards
     * getUnclickedNotificationCount returns 0 and getPendingNotificationMessages returns an empty
     * list until insertPendingNotification adds new rows, which start at 0.
     */
    public static void markPendingNotificationsClicked()
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE pending_notifications_table SET _IsClicked = 1;");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
        catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Same update on the inbox table. getPendingInboxNotificationCount counts every row whatever
     * its _IsClicked value, so its result does not change after this call.
     */
    public static void markPendingInboxNotificationsClicked()
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE pending_inbox_notifications_table SET _IsClicked = 1;");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
        catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Same update on the zip-downloaded table, which empties what getUnclickedZipNotificationCount
     * and getPendingZipNotificationMessages report.
     */
    public static void markPendingZipNotificationsClicked()
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE pending_zip_downloaded_notifications_table SET _IsClicked = 1;");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
        catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Marks the one app notification with this _nid as clicked so getUnclickedAppNotifications
     * stops returning it. The int is concatenated without quotes, which forms a valid numeric
     * literal for any int, negatives included.
     */
    public static void markAppNotificationClickedById(int notiId)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE app_notification_table SET _IsClicked = 1 WHERE _nid = "+ notiId +";");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
        catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Marks all notifications of one app as clicked. appId is spliced in without quotes, the same
     * unquoted form getUnclickedAppNotifications uses for its filter, so both methods address the
     * same rows.
     */
    public static void markAppNotificationClickedByAppId(String appId)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE app_notification_table SET _IsClicked = 1 WHERE _appid = "+ appId +";");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
        catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Returns the channel_id of the device's row in user_id_table, or "" when there is no row or
     * the query fails. con is used only to log the failure through AppUtils.writeLog together with
     * the device id.
     */
    public final String getChannelId(String deviceid, Context con)
    {
        String regnid = "";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT channel_id FROM user_id_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                // If more than one row matched the device, the last one read wins.
                do
                {
                    regnid = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);
            AppUtils.writeLog(555, "GetChannel_Id() Exception Message:" + e.toString(), deviceid, con, e);

        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return regnid;
    }

    /**
     * Like getChannelId but for the channel column, and with a fixed non-empty default instead of
     * "", returned when there is no row for the device or the query throws. A stored empty
     * channel, which saveUserId writes when called with an empty channel, comes back as "" rather
     * than the default.
     */
    public final String getChannel(String deviceid, Context con)
    {
        String regnid = "DRONA5_Team1187";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT channel FROM user_id_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    regnid = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);
            AppUtils.writeLog(555, "GetChannel() Exception Message:" + e.toString(), deviceid, con, e);

        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return regnid;
    }

    /**
     * Returns the user_id stored for the device, or null rather than "" when there is no row or
     * the read fails, so callers must check for null. Being static, it logs through
     * AppUtils.logException instead of the tag field.
     */
    public static String getUserId(String deviceid)
    {
        String userid = null;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT user_id FROM user_id_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    userid = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            AppUtils.logException(e,"","");
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return userid;

    }

    /**
     * Returns the access token saved by saveUserIdWithToken for the device; null when the device
     * has no row or the query fails.
     */
    public static String getAccessToken(String deviceid)
    {
        String accesstoken = null;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT access_token FROM user_id_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    accesstoken = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            AppUtils.logException(e,"","");
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return accesstoken;
    }

    /**
     * Returns the refresh token saved next to the access token by saveUserIdWithToken; null on no
     * row or failure, matching getAccessToken.
     */
    public static String getRefreshToken(String deviceid)
    {
        String refreshtoken= null;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT refresh_token FROM user_id_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    refreshtoken = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            AppUtils.logException(e,"","");
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return refreshtoken;

    }

    /**
     * Upsert for the single metadata row, key _id 1. The first save blanks the user's channel
     * before serializing, so the inserted JSON carries an empty channel; later saves go through
     * updateMetaData and store the channel as the caller set it. If getUserVO() returns null, the
     * call throws, the exception is logged under insertMetaData and nothing is stored.
     */
    public static void saveMetaData(MetaVO metaVO)
    {
        try
        {
            if(!metaDataExists())
            {
                // Cleared before deepSerialize below, so the cleared value is the one written.
                metaVO.getUserVO().setChannel("");
                JSONSerializer serializer = new JSONSerializer();
                SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO meta_data_table(_id, meta_data_array) values (?,?)");

                // deepSerialize includes nested objects and collections, so the whole MetaVO tree,
                // user data included, ends up in one JSON string.
                String serialize = serializer.deepSerialize(metaVO);
                {
                    // Binds the fixed key 1 that getMetaData, metaDataExists and updateMetaData
                    // all use.
                    myStateMents.bindLong(1,1);
                    myStateMents.bindString(2, serialize);
                    myStateMents.execute();
                }
                myStateMents.close();
            }
            else
            {
                updateMetaData(metaVO);
            }
        } catch (Exception e) {
            logException(e,"insertMetaData");
        }
    }

    /**
     * True when row _id 1 exists. A query failure is logged and reported as false, which sends
     * saveMetaData down the INSERT path.
     */
    private static boolean metaDataExists()
    {
        boolean result = false;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT meta_data_array FROM meta_data_table WHERE _id = 1;", null);
            result = cur.moveToFirst();
        }
        catch (Exception e)
        {
            logException(e,"isMetaDATAinDB");
        }
        finally
        {
            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Replaces the JSON in row _id 1. The JSON is embedded as a SQL string literal rather than
     * bound, so each single quote is doubled first: a value it's becomes it''s between the quotes
     * and SQLite stores it's again. If row 1 does not exist the UPDATE matches nothing and changes
     * no rows without raising an error.
     */
    public static void updateMetaData(MetaVO metaVO)
    {
        try
        {
            JSONSerializer serializer= new JSONSerializer();
            String serialize = serializer.deepSerialize(metaVO).replaceAll("'","''");
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE meta_data_table SET meta_data_array = '" + serialize + "' WHERE _id = 1;");
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e)
        {
            logException(e,"updateMetaData");
        }
    }

    /**
     * Returns all stored notifications for one content id, newest first by row _id, each rebuilt
     * from the notification_vo JSON in column 2. Id is concatenated unquoted, as a numeric literal
     * against _cid. If one row fails to parse, the scan stops and the list holds the rows read
     * before it.
     */
    public static ArrayList<NotificationsVO> getNotifications(String Id)
    {
        ArrayList<NotificationsVO> arrayListData = new ArrayList<NotificationsVO>();
        Cursor cur = null;
        JSONDeserializer<NotificationsVO> deserializer = new JSONDeserializer<NotificationsVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _id , _cid , notification_vo from notifications_table where _cid = " + Id + " order by _id desc ;",null);
            if (cur.moveToFirst())
            {
                do
                {
                    NotificationsVO VO = deserializer.deserialize(cur.getString(2));
                    arrayListData.add(VO);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            logException(e,"loadNotifications");
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return arrayListData;
    }

    /**
     * Deletes every notification of one content id. The tableExists guard skips the delete on a
     * database without notifications_table. Only net.sqlcipher's SQLException is caught, and
     * silently; other runtime exceptions reach the caller.
     */
    public final void deleteNotifications(String id)
    {
        try
        {
            if(tableExists("notifications_table")) {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM notifications_table WHERE _cid = " + id + ";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch(SQLException e) {

        }
    }

    /**
     * Looks the name up in sqlite_master, where a table and each of its indexes and triggers all
     * carry the table's name in tbl_name. DISTINCT folds those rows into one, so count is 0 or 1
     * and only a count above 0 returns true. Any query error returns false, which the callers'
     * guards treat as a missing table and skip their statement.
     */
    public final boolean tableExists(String tablename)
    {
        int count = 0;
        Cursor cur = null;
        try
        {

            cur = EncryptedDatabase.getDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tablename + "'", null);
            if (cur == null)
                return false;
            else
                count = cur.getCount();
        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);
            // Returning from the catch still runs the finally block, so the cursor is closed on
            // this path too.
            return false;

        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        if (count > 0)
            return true;

        return false;
    }

    /**
     * Overwrites the stored JSON of an existing content row and never inserts. null, "" and a
     * single space are skipped, so no UPDATE runs without a usable key. cid appears unquoted here,
     * as a numeric literal, unlike the quoted form recordExists and getData use.
     */
    public static void updateData(String cid, DataVO dataVO)
    {
        try
        {
            if(cid != null && !cid.equals("") && !cid.equals(" ")) {
                JSONSerializer serializer = new JSONSerializer();
                // Quotes are doubled because the JSON is pasted between single quotes in the
                // statement text.
                String serialize = serializer.deepSerialize(dataVO).replaceAll("'","''");
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE data SET dataarray = '" + serialize + "' WHERE _cid = " + cid + ";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }

    }

    /**
     * Sets the counter on an existing quiz row and never inserts, so insertQuizAttemptCount must
     * have created the row; otherwise the UPDATE matches nothing. getQuizAttemptCount returning -1
     * signals that no row exists yet. Blank or null cid skips the write.
     */
    public static void updateQuizAttemptCount(String cid, int attemptCount)
    {
        try
        {
            if(cid != null && !cid.equals("") && !cid.equals(" ")) {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE quiz_attempt_count_table SET attempt_count = " + attemptCount + " WHERE _cid = " + cid + ";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"updateQuizAttemptCount","DBManager");
        }
    }

    /**
     * Replaces the selected-answers JSON array for one question through bound parameters, so no
     * quote escaping is needed. Underscores in the id become x before matching, the same mapping
     * insertQuizAnswers and getQuizAnswers apply: q_12_3 becomes qx12x3, so all three methods
     * address the same row.
     */
    public static void updateQuizAnswers(String questionCid , JSONArray answers)
    {
        try
        {
            String cid = questionCid.replace("_","x");
            if(cid != null && !cid.equals("") && !cid.equals(" ")) {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE quiz_answers_table SET answers_selected = ? WHERE question_cid = ? ;");
                sqLiteStatement.bindString(1,answers.toString());
                sqLiteStatement.bindString(2,cid.toString());
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"updateQuizAnswersTable","DBManager");
        }
    }

    /**
     * Re-keys a content row from oldCid to newCid and swaps its JSON in one UPDATE, so the row
     * keeps its _id and its place in getAllContent's _id ordering. Both ids are quoted text here.
     * updateVideoCid does the same re-keying for the video download row.
     */
    public static void updateDataCid(String oldCid , String newCid, DataVO dataVO)
    {
        try
        {
            JSONSerializer serializer = new JSONSerializer();
            String serialize = serializer.deepSerialize(dataVO).replaceAll("'","''");
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE data SET _cid = '"+ newCid +"',dataarray = '" + serialize + "' WHERE _cid = '" + oldCid + "';");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }

    }

    /**
     * Reports the uploading flag of the UploadedVO that saveFileUploading stored for cid, read
     * from column 1 of the row as getAllFileUploads also does. No row, a parse error or any other
     * exception gives false.
     */
    public final boolean isFileUploading(String cid)
    {

        Cursor cur1 = null;
        JSONDeserializer<UploadedVO> deserializer = new JSONDeserializer<UploadedVO>();
        try
        {
            cur1 = EncryptedDatabase.getDatabase().rawQuery("select * from file_uploading_table WHERE _cid = '" + cid + "';", null);
            if (cur1.moveToFirst())
            {
                UploadedVO VO = deserializer.deserialize(cur1.getString(1));
                // Returning from inside the try still runs finally, which closes the cursor.
                return VO.isUploading();
            } else
                return false;
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally
        {
            if (cur1 != null && !cur1.isClosed())
            {
                cur1.close();
            }
        }
        return false;
    }

    /**
     * Deletes the rows of table whose idname equals cid; when the table is data, it also removes
     * the matching video download row by calling itself for video_downloading_table. That inner
     * call does not name data, so it deletes once and returns. Trace: ("42", "data", "_cid")
     * deletes data row 42, sees video row 42 exists, then calls ("42", "video_downloading_table",
     * "_videocid"), which deletes it.
     */
    public final void deleteRecordAndVideo(String cid , String table , String idname)
    {
        try
        {
            deleteByColumn(cid ,table ,idname);
            // equalsIgnoreCase, so "DATA" or "Data" also trigger the video cleanup.
            if(table.equalsIgnoreCase("data")) {
                if(recordExists(cid ,"video_downloading_table","_videocid")) {
                    deleteRecordAndVideo(cid ,"video_downloading_table","_videocid");
                }

            }
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

    }


    /**
     * Upsert into sent_draft_table keyed by the draft's cid, storing the type label next to the
     * JSON so getSentDrafts can filter on it. The insert binds the raw JSON; the update path goes
     * through updateStringColumn, which pastes values between quotes, so the JSON's quotes are
     * doubled first. Saving an existing draft with a new type moves it from one getSentDrafts list
     * to the other.
     */
    public final void saveSentDraft(UploadedVO dataVO,String strDraftSentType)
    {
        try
        {
            JSONSerializer serializer = new JSONSerializer();
            String serialize = serializer.deepSerialize(dataVO);
            {
                if(!recordExists(dataVO.getCid(),"sent_draft_table","_cid"))
                {
                    SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO sent_draft_table(_cid, type, dataarray) values (?,?,?)");
                    myStateMents.bindString(1, dataVO.getCid());
                    myStateMents.bindString(2, strDraftSentType);
                    myStateMents.bindString(3, serialize);
                    myStateMents.execute();
                    myStateMents.close();
                }
                else
                {
                    updateStringColumn(dataVO.getCid(),serialize.replaceAll("'","''"),"sent_draft_table","dataarray","_cid");
                    updateStringColumn(dataVO.getCid(),strDraftSentType,"sent_draft_table","type","_cid");
                }

            }
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

    }



    /**
     * Upsert of the upload record for a file, keyed by cid; isFileUploading, getFileUpload and
     * getAllFileUploads read it back. As in saveSentDraft, only the update path doubles quotes,
     * because only it builds the value into the SQL text.
     */
    public final void saveFileUploading(UploadedVO dataVO)
    {
        try
        {
            JSONSerializer serializer = new JSONSerializer();
            String serialize = serializer.deepSerialize(dataVO);
            {
                if(!recordExists(dataVO.getCid(),"file_uploading_table","_cid"))
                {
                    SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO file_uploading_table(_cid, dataarray) values (?,?)");
                    myStateMents.bindString(1, dataVO.getCid());
                    myStateMents.bindString(2, serialize);
                    myStateMents.execute();
                    myStateMents.close();
                }
                else
                {
                    updateStringColumn(dataVO.getCid(),serialize.replaceAll("'","''"),"file_uploading_table","dataarray","_cid");
                }

            }
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

    }

    /**
     * True only when the video's status_download text equals "true", ignoring case. With no row,
     * status stays "" and the result is false. The status is text written by
     * saveVideoDownloadEntry and updateVideoDownloadProgress.
     */
    public final boolean isVideoDownloaded(String cid)
    {
        Cursor cur = null;
        String status="";
            try
            {
                cur = EncryptedDatabase.getDatabase().rawQuery("SELECT status_download FROM video_downloading_table WHERE _videocid = '"+cid+"';", null);
                if (cur.moveToFirst())
                {
                    do
                    {
                        status = cur.getString(0);

                    } while (cur.moveToNext());
                }

            } catch (Exception e)
            {

                System.out.println(tag + " :" + e);

            } finally
            {
                if (cur != null)
                {
                    cur.close();
                }
            }
        if(status.equalsIgnoreCase("true"))
            return true;
        return false;
    }


    /**
     * A download counts as running when its status is "false" and its percentage is strictly
     * between 0 and 100. Traces: status false at 45 gives true; status false at 0 or at 100 gives
     * false; status true gives false at any percentage. cid appears unquoted in this query.
     */
    public final boolean isVideoDownloadInProgress(String cid)
    {
        Cursor cur = null;
        String status="";
        String percentage = "";
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT status_download,percentage_download FROM video_downloading_table WHERE _videocid = "+cid, null);
            if (cur.moveToFirst())
            {
                do
                {
                    status = cur.getString(0);
                    percentage = cur.getString(1);
                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);

        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        // An empty percentage, which is what remains when no row was found, counts as 0 and fails
        // the > 0 test.
        int perc=0;
        if(percentage != null && !percentage.isEmpty()){
            perc = Integer.parseInt(percentage);
        }

        if(status.equalsIgnoreCase("false") && perc > 0 && perc < 100) {
            return true;
        }

        return false;
    }

    /**
     * Writes percentage and status as quoted text on an existing video row and never creates one,
     * so saveVideoDownloadEntry must have run first. Storing text is why getDownloadPercentage
     * parses the value and isVideoDownloaded compares strings.
     */
    public static void updateVideoDownloadProgress(String cid, String percentage, String downloading_status)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE video_downloading_table SET percentage_download = '"+percentage+"' , status_download = '"+downloading_status+"' WHERE _videocid = '"+cid+"';");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

    }

    /**
     * Attaches the download task id, destination path and URL to an existing video row, replacing
     * the 0 and "" placeholders that saveVideoDownloadEntry inserts. getDownloadTaskId,
     * getDownloadPath and getDownloadUrl read them back.
     */
    public static void saveDownloadTaskDetails(String cid, int downloadTaskId, String downloadLocationPath, String downloadUrl)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE video_downloading_table SET download_task_id = "+downloadTaskId+", download_location_path = '"+ downloadLocationPath+"', download_url = '"+ downloadUrl+"' WHERE _videocid = '"+cid+"';");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
        catch (Exception ex)
        {
            AppUtils.logException(ex,"insertDownloadTaskDetails",DBManager.class.getSimpleName());
        }
    }

    /**
     * Returns the task id parsed from its stored text. No row or a parse failure also yields 0,
     * the same value saveVideoDownloadEntry inserts as a placeholder, so 0 means no task recorded
     * either way.
     */
    public static int getDownloadTaskId(String cid)
    {
        int downLoadTaskId = 0;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT download_task_id FROM video_downloading_table WHERE _videocid = '"+ cid +"';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    downLoadTaskId = Integer.parseInt(cur.getString(0));

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            AppUtils.logException(ex,"getDownloadTaskId",DBManager.class.getSimpleName());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return downLoadTaskId;
    }

    /**
     * Returns the URL saved by saveDownloadTaskDetails, or "" when the video has no row or the
     * query fails.
     */
    public static String getDownloadUrl(String cid)
    {
        String downloadUrl = "";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT download_url FROM video_downloading_table WHERE _videocid = '"+ cid +"';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    downloadUrl = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            AppUtils.logException(ex,"getDownloadURL",DBManager.class.getSimpleName());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return downloadUrl;
    }

    /**
     * Returns the path saved by saveDownloadTaskDetails; "" both before that call, since the
     * insert stores "", and when the row is missing.
     */
    public static String getDownloadPath(String cid)
    {
        String downloadPath = "";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT download_location_path FROM video_downloading_table WHERE _videocid = '"+ cid +"';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    downloadPath = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception ex) {
            AppUtils.logException(ex,"getDownloadPath",DBManager.class.getSimpleName());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return downloadPath;
    }

    /**
     * Renames the key of a video download row so its progress and task details follow a content
     * item whose id changed; updateDataCid does the same for the data row.
     */
    public static void updateVideoCid(String oldCid , String newCid)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE video_downloading_table SET _videocid = '"+newCid+"' WHERE _videocid = '"+oldCid+"';");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Scans the stored notifications for this content id, newest first, comparing descriptions
     * while ignoring case. A match returns false; reaching the last entry without one returns
     * true. Example: stored descriptions [Quiz due, Meeting]; "meeting" returns false at index 1,
     * while "Survey" returns true at index 1. If rows exist but none could be read, the loop does
     * not run and the method ends at return false.
     */
    public final boolean isNotificationNew(String id , String desc)
    {
        //if records does not exist then return true
        //if same record not available in db then also return true
        if(recordExists(id , "notifications_table" , "_cid"))
        {
            ArrayList<NotificationsVO> list = getNotifications(id);
            for(int i=0 ; i<list.size() ; i++)
            {
                NotificationsVO vo = list.get(i);
                if(vo.getDesc().equalsIgnoreCase(desc))
                {
                    return false;
                }
                else if(i==list.size()-1)
                {
                   return true;
                }
            }
        }
        else
            return true;
        return false;
    }

    /**
     * Returns the stored percentage as an int, or -1 when there is no row or the text does not
     * parse, which keeps "no entry" apart from a real 0% entry.
     */
    public final int getDownloadPercentage(String cid)
    {
        Cursor cur = null;
            int result =-1;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT percentage_download FROM video_downloading_table WHERE _videocid = '"+cid+"';", null);
            if (cur.moveToFirst())
            {
                do{
                    result = Integer.parseInt(cur.getString(0)) ;
                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);

        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Reads the date text from row '1' of offlline_days_table; "" when there is none. In this
     * class that table is only read here and cleared by deleteAllData and
     * deleteAllOldDataOnMigration; saveOfflineDay writes access_interval_check_table instead.
     */
    public final String getLastOfflineDate()
    {
            String lastoffline ="";
            Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT update_lastoffline_day FROM offlline_days_table WHERE _id = '1';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    lastoffline = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception e)
         {

        System.out.println(tag + " :" + e);

        }  finally
        {
            if (cur != null)
            {
        cur.close();
        }
        }
            return lastoffline;
    }

        /**
         * Stamps the current date, formatted with the standard_date_format string resource, on the
         * access_interval_check_table row for id, inserting the row the first time.
         * getIntervalCheckDate(id) reads the same column, so changing the format resource changes
         * what that method returns after later saves.
         */
        public final void saveOfflineDay(Context con,int id)
        {
        try
        {
        String lastoffline="";

        SimpleDateFormat sdf = new SimpleDateFormat(con.getResources().getString(R.string.standard_date_format));
        lastoffline = sdf.format(new Date());

        // wifiRecordExists runs the same query as recordExists; id is turned into text for its
        // quoted comparison.
        if(wifiRecordExists(String.valueOf(id),"access_interval_check_table","_id"))
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE access_interval_check_table SET update_lastoffline_day = '"+lastoffline+"' WHERE _id = "+ id +";");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
        else
        {
            SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO access_interval_check_table(_id , update_lastoffline_day) values (?,?)");
            myStateMents.bindLong(1,id);
            myStateMents.bindString(2,lastoffline);
            myStateMents.execute();
            myStateMents.close();
        }
        } catch (Exception ex)
        {
             System.out.println(ex.toString());
        }

        }

    /**
     * Returns [last online date, open count, last offline date] from row 1 of
     * access_offline_check_table, reading the columns by name. Slots stay null when the row is
     * absent or the read fails, and the open count arrives as text even when saveAccessCheck
     * stored a number.
     */
    public final String[] getOfflineCheckColumns()
    {
        String[] values = new String[3];
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT update_lastonline_date , open_count ,update_lastoffline_date FROM access_offline_check_table WHERE _id = 1;", null);
            if (cur.moveToFirst())
            {
                do {
                    values[0] = cur.getString(cur.getColumnIndex("update_lastonline_date") );
                    values[1] = cur.getString(cur.getColumnIndex("open_count") );
                    values[2] = cur.getString(cur.getColumnIndex("update_lastoffline_date") );
                } while (cur.moveToNext());
            }
        }
        catch (Exception e)
        {
            System.out.println(tag+" :"+e);
        }
        finally
        {
            if(cur != null)
            {
                cur.close();
            }

        } return values;
    }


    /**
     * Keeps row 1 of access_offline_check_table as a tally of app opens made without connectivity.
     * Online: stores now as the last online date, clears the last offline date and resets
     * open_count to 0. Offline: stores now as the last offline date and adds one to open_count.
     * Trace: an online check followed by two offline opens leaves open_count 2 and the second
     * open's date.
     */
    public final void saveAccessCheck(Context con,boolean checkIfOnline)
    {
        try
        {
            if(checkIfOnline)
            {
                String lastonline="";
                SimpleDateFormat sdf = new SimpleDateFormat(con.getResources().getString(R.string.standard_date_format));
                lastonline = sdf.format(new Date());
                if(wifiRecordExists("1","access_offline_check_table","_id"))
                {
                    // Java turns the concatenated null into the word null, which SQLite reads as
                    // NULL, so the last offline date is cleared.
                    SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE access_offline_check_table SET update_lastonline_date = '"+lastonline+"', update_lastoffline_date= "+null+", open_count= '0' WHERE _id = 1;");
                    sqLiteStatement.execute();
                    sqLiteStatement.close();
                }
                else
                {
                    // First-ever check while online: the row starts with a zero count and no
                    // offline date.
                    SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO access_offline_check_table(_id , update_lastonline_date , open_count) values (?,?,?)");
                    myStateMents.bindLong(1,1);
                    myStateMents.bindString(2,lastonline);
                    myStateMents.bindLong(3,0);
                    myStateMents.execute();
                    myStateMents.close();
                }
            }
            else
            {
                // The current count is read first and the write below stores count + 1; with no
                // row getOpenCount returns 0, so the insert branch stores 1.
                int opencount = getInstance().getOpenCount();
                String lastoffline = "";

                SimpleDateFormat sdf = new SimpleDateFormat(con.getResources().getString(R.string.standard_date_format));
                lastoffline = sdf.format(new Date());
                if (wifiRecordExists("1", "access_offline_check_table", "_id"))
                {
                    SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE access_offline_check_table SET update_lastoffline_date = '" + lastoffline + "', open_count = '" + (opencount + 1) + "' WHERE _id = 1;");
                    sqLiteStatement.execute();
                    sqLiteStatement.close();
                } else
                {
                    SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO access_offline_check_table(_id , update_lastoffline_date , open_count) values (?,?,?)");
                    myStateMents.bindLong(1, 1);
                    myStateMents.bindString(2, lastoffline);
                    myStateMents.bindLong(3, opencount + 1);
                    myStateMents.execute();
                    myStateMents.close();
                }
            }
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }


    }

    /**
     * Returns open_count from row 1, or 0 when the row is missing or the read fails, which
     * saveAccessCheck treats as no earlier offline opens.
     */
    private int getOpenCount()
    {
        int lastInsertedDate = 0;
            Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT  open_count FROM access_offline_check_table WHERE _id = '1';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    lastInsertedDate = cur.getInt(0);

                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);

        }  finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return lastInsertedDate;
    }

    /**
     * Returns the date text saveOfflineDay stored for this id, or "" when that id has no row yet
     * or the query fails.
     */
    public final String getIntervalCheckDate(int id)
    {

        String lastInsertedDate ="";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT update_lastoffline_day FROM access_interval_check_table WHERE _id = "+ id +";", null);
            if (cur.moveToFirst())
            {
                do
                {
                    lastInsertedDate = cur.getString(0);

                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);

        }  finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return lastInsertedDate;
    }

    /**
     * Returns token_saved_at as saveUserIdWithToken stored it, or "" when the device has no row or
     * the read fails.
     */
    public final String getTokenSavedAt(String deviceid)
    {
        String token_saved_at = "";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT token_saved_at FROM user_id_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    token_saved_at = cur.getString(0);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return token_saved_at;
    }

    /**
     * Reads expires_in and divides by 60 in long arithmetic, which drops the remainder: a stored
     * 3599 gives 59, and anything under 60 gives 0. No row or a failed query also gives 0.
     */
    public final long getTokenExpiresInMinutes(String deviceid)
    {
        long expires_in = 0;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT expires_in FROM user_id_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    expires_in = (cur.getLong(0) / 60);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return expires_in;
    }

    /**
     * Sets one column on every row whose whereColumn equals where, with both values placed between
     * single quotes without escaping. Callers that may pass quotes double them first, as
     * saveSentDraft and saveFileUploading do for their JSON. Failures are printed and swallowed,
     * so a chain of these calls keeps going after one fails.
     */
    public static void updateStringColumn(String where, String replacement , String tablename , String columname , String whereColumn)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE " + tablename + " SET " + columname + " = '" + replacement + "' WHERE " + whereColumn + " = '" + where + "';");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e)
        {
            System.out.println(e.toString());
        }

    }

    /**
     * Same shape for a long value; the number is written inside quotes, and the column's declared
     * type decides through SQLite type affinity whether it is stored as integer or text.
     */
    public static void updateLongColumn(String where, long replacement, String tablename, String columname, String whereColumn)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE " + tablename + " SET " + columname + " = '" + replacement + "' WHERE " + whereColumn + " = '" + where + "';");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e)
        {
            System.out.println(e.toString());
        }

    }

    /**
     * Runs the same query and returns the same result as recordExists; within this class only
     * saveOfflineDay and saveAccessCheck call it.
     */
    public final Boolean wifiRecordExists(String cid , String table , String idname)
    {
        boolean result = false;
        Cursor cur = null;
        try {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT "+ idname +" FROM " + table + " WHERE " + idname + " = '" + cid + "';",null);
            result = cur.moveToFirst();
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Reads a text flag from any table with a device_id column. The default is true: no row or a
     * failed query gives true, a stored "false" in any letter case gives false, and any other text
     * gives true. isWifiSettingOn and its siblings below default the other way.
     */
    public final boolean getBooleanSetting(String deviceid, String tableName , String coulmnName)
    {
        boolean sound = true;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT "+ coulmnName +" FROM "+ tableName +" WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    String read = cur.getString(0);
                    if (read.equalsIgnoreCase("false"))
                        sound = false;
                    else
                        sound = true;
                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);

        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return sound;

    }

    /**
     * Deletes every row where columnname equals id as quoted text. Errors are printed and
     * swallowed, so deleteRecordAndVideo goes on to the video cleanup even when this delete fails.
     */
    public static void deleteByColumn(String id , String tablename , String columnname)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE FROM " + tablename + " WHERE " + columnname + " = '" + id + "';");
            sqLiteStatement.execute();
            sqLiteStatement.close();

        } catch (Exception e)
        {
            System.out.println(e.toString());
        }
    }

    /**
     * Returns registration_id for the device, or "" when there is none. saveUserId and
     * saveUserIdWithToken set this column only when inserting; their update branches leave it
     * unchanged.
     */
    public final String getRegistrationId(String deviceId)
    {
        String regId = "";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT registration_id FROM user_id_table WHERE device_id = '" + deviceId + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    regId = cur.getString(0);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return regId;

    }




    /**
     * Reads a column stored as text and parses it as an int. The fixed default 3 is returned when
     * the device has no row, the value does not parse, or the query fails.
     */
    public final int getIntColumn(String coulm, String tableName, String deviceId)
    {
        int contentTime = 3;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT "+coulm+" FROM "+tableName+" WHERE device_id = '" + deviceId + "';", null);
            if (cur.moveToFirst()) {
                do {
                    contentTime = Integer.parseInt(cur.getString(0));

                } while (cur.moveToNext());
            }

        } catch (Exception e) {

            System.out.println(tag+" :"+e);

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return contentTime;

    }

    /**
     * Lists the ids of video download rows ordered by download_date, newest first, leaving out ""
     * and " ". deleteAllOldDataOnMigration uses this list as the set of data rows to keep.
     */
    public final ArrayList<String> getVideoCids()
    {
        ArrayList<String> cids = new ArrayList<String>();
        Cursor cur1 = null;
        try
        {
            cur1 = EncryptedDatabase.getDatabase().rawQuery("select _id, _videocid, percentage_download, chunk_index, status_download from video_downloading_table order by download_date desc ;", null);
            if (cur1.moveToFirst())
            {
                do
                {
                    String cid = cur1.getString(1);
                    if(!cid.equals("") && !cid.equals(" ") && cid != null)
                        cids.add(cid);
                } while (cur1.moveToNext());

            }
        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);

        } finally
        {
            if (cur1 != null && !cur1.isClosed())
            {
                cur1.close();
            }
        }
        return cids;
    }
    /**
     * Returns the DataVO stored for cid, or the empty DataVO made at the top when the row is
     * absent or unreadable, so the result is not null.
     */
    public final DataVO getData(String cid)
    {
        DataVO dataValue = new DataVO();
        Cursor cur = null;
        JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _id , _cid , dataarray from data where _cid = '" + cid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    dataValue = deserializer.deserialize(cur.getString(2));
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return dataValue;

    }
    /**
     * Returns the stored attempt count, or -1 when the quiz has no row or the read fails. That
     * keeps "no row yet", handled by insertQuizAttemptCount, apart from a stored 0, handled by
     * updateQuizAttemptCount.
     */
    public final int getQuizAttemptCount(String cid)
    {int attemptCount = -1;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select attempt_count from quiz_attempt_count_table where _cid = '" + cid + "';", null);
            if (cur.moveToFirst()) {

                do {
                     attemptCount = cur.getInt(cur.getColumnIndex("attempt_count"));
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return attemptCount;
    }

    /**
     * Applies the same underscore-to-x mapping as the writers before the lookup, then parses the
     * stored text. An empty JSONArray comes back when there is no row or the text is not a JSON
     * array.
     */
    public final JSONArray getQuizAnswers(String cid)
    {
        Cursor cur = null;
        JSONArray answerSelectedJsonArray = new JSONArray();
        try

        {
            // The mapped id replaces the parameter for the query; a null cid throws here, is
            // caught below, and the empty array is returned.
            cid = cid.replace("_","x");
            cur = EncryptedDatabase.getDatabase().rawQuery("select answers_selected from quiz_answers_table where question_cid = '" + cid + "';", null);

            if (cur.moveToFirst()) {
                do {
                    answerSelectedJsonArray = new JSONArray( cur.getString(cur.getColumnIndex("answers_selected")));
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return answerSelectedJsonArray;
    }

    /**
     * Creates the video row once, with task id 0 and path "" as placeholders that
     * saveDownloadTaskDetails fills later; an existing row is left as it is. The download date is
     * the current time formatted to seconds and turned back into millis through AppUtils. Unlike
     * most writers here there is no try/catch, so a database error reaches the caller.
     */
    public final void saveVideoDownloadEntry(String cid, String percentage_download, String status_download , String chunk_Index){
        Date d = new Date();
        String dateStr = AppUtils.formatDate(d, "yyyy-MM-dd HH:mm:ss");
        long downloadDate = AppUtils.parseDateToMillis(dateStr);
        // With this check, repeated calls for the same video insert only once; progress changes go
        // through updateVideoDownloadProgress instead.
        if(!recordExists(cid,"video_downloading_table","_videocid")){
            SQLiteStatement insertStatement = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
            insertStatement.bindString(1, cid);
            insertStatement.bindString(2,percentage_download);
            insertStatement.bindString(3, chunk_Index);
            insertStatement.bindString(4,status_download);
            insertStatement.bindLong(5, downloadDate);
            insertStatement.bindLong(6, 0);
            insertStatement.bindString(7, "");
            insertStatement.execute();
            insertStatement.close();
        }
    }

    /**
     * Like saveVideoDownloadEntry but takes the download date from the caller, and for an existing
     * row changes only download_date. A newer date moves the video up in getVideoCids'
     * newest-first order. On the update path cid appears unquoted.
     */
    public final void saveVideoDownloadEntryWithDate(String cid, String percentage_download, String status_download , String chunk_Index , long date){
        try
        {
            if (!recordExists(cid, "video_downloading_table", "_videocid"))
            {
                SQLiteStatement insertStatement = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
                insertStatement.bindString(1, cid);
                insertStatement.bindString(2, percentage_download);
                insertStatement.bindString(3, chunk_Index);
                insertStatement.bindString(4, status_download);
                insertStatement.bindLong(5, date);
                insertStatement.bindLong(6, 0);
                insertStatement.bindString(7, "");
                insertStatement.execute();
                insertStatement.close();
            } else
            {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE video_downloading_table SET download_date = " + date + " WHERE _videocid = " + cid + ";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception e){
            System.out.println(e.toString());
        }

    }

    /**
     * Returns the chunk index text stored when the row was inserted, or null when there is no row
     * or the read fails; nothing in this class changes it after the insert.
     */
    public final String getChunkIndex(String cid)
    {
        Cursor cur = null;
        String chunk_index = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT chunk_index FROM video_downloading_table WHERE _videocid = '" + cid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    chunk_index = cur.getString(0);

                } while (cur.moveToNext());
            }
        } catch (final Exception e) {
            System.out.println(tag+" :"+e);
        }  finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return chunk_index;
    }

    /**
     * Returns the drafts whose type equals the given label, rebuilt from column 2 of each row. A
     * row that fails to parse ends the scan, leaving the drafts read before it.
     */
    public final ArrayList<UploadedVO> getSentDrafts(String strSentDraftType)
    {
        ArrayList<UploadedVO> arrayListData = new ArrayList<UploadedVO>();
        Cursor cur1 = null;
        JSONDeserializer<UploadedVO> deserializer = new JSONDeserializer<UploadedVO>();
        try
        {
            cur1 = EncryptedDatabase.getDatabase().rawQuery("select * from sent_draft_table WHERE type = '"+strSentDraftType+"';", null);
            if (cur1.moveToFirst()) {
                do
                {
                    UploadedVO uploads = deserializer.deserialize(cur1.getString(2));
                    arrayListData.add(uploads);
                } while (cur1.moveToNext());

            }
        } catch (Exception e)
        {
            System.out.println(tag+" :"+e);
        }
        finally
        {
            if(cur1 != null && ! cur1.isClosed())
                cur1.close();
        }
        return arrayListData;
    }


    /**
     * Inserts the settings row for a device once; when a row exists nothing is written, as there
     * is no update branch here, so within this class changing stored settings goes through
     * deleteSettings first. Bind positions follow the INSERT's column list, not the parameter
     * list: wifi goes to position 3 and proxysettings to 4.
     */
    public final void saveSettings(String deviceid,String proxysettings, String securitysettings , String wifi ,  String isVibrate , String isSound , String isPopup , String timeinterval , String minbattery , String isRoaming)
    {
        try
        {
            if(!recordExists(deviceid,"settings_table","device_id"))
            {
                SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO settings_table(device_id,security_settings,wifi_settings,proxy_settings,vibrate_settings,sound_settings,popup_settings,roaming_settings,getcontent_time_settings,battery_percent_settings) values (?,?,?,?,?,?,?,?,?,?)");
                myStateMents.bindString(1,deviceid);
                myStateMents.bindString(2, securitysettings);
                myStateMents.bindString(3, wifi);
                myStateMents.bindString(4, proxysettings);
                myStateMents.bindString(5, isVibrate);
                myStateMents.bindString(6, isSound);
                myStateMents.bindString(7, isPopup);
                myStateMents.bindString(8, isRoaming);
                myStateMents.bindString(9, timeinterval);
                myStateMents.bindString(10,minbattery);
                myStateMents.execute();
                myStateMents.close();
            }
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

    }

    /**
     * True only when wifi_settings is exactly "true", in lowercase; no row, a failed query or any
     * other text gives false.
     */
    public final boolean isWifiSettingOn(String deviceid)
    {
        boolean result = false;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT wifi_settings FROM settings_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    String read = cur.getString(0);
                    if(read.equals("true"))
                        result = true;
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return result;
    }
    /**
     * Same rule as isWifiSettingOn for security_settings: only the exact text "true" turns it on.
     */
    public final boolean isSecuritySettingOn(String deviceid)
    {
        boolean result = false;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT security_settings FROM settings_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    String read = cur.getString(0);
                    if(read.equals("true"))
                        result = true;
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return result;

    }
    /**
     * Same rule for proxy_settings: only the exact text "true" turns it on.
     */
    public final boolean isProxySettingOn(String deviceid)
    {
        boolean result = false;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT proxy_settings FROM settings_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    String read = cur.getString(0);
                    if(read.equals("true"))
                        result = true;
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return result;

    }
    /**
     * The reverse default: true unless roaming_settings is exactly "false", so no row or a failed
     * query leaves roaming allowed.
     */
    public final boolean isRoamingSettingOn(String deviceid)
    {
        boolean result = true;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT roaming_settings FROM settings_table WHERE device_id = '" + deviceid + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    String read = cur.getString(0);
                    if(read.equals("false"))
                        result = false;
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return result;

    }

    /**
     * Returns the SeamlessDataVO stored for the wifi id, or null rather than an empty object when
     * there is none or it cannot be read.
     */
    public final SeamlessDataVO getSeamlessData(String id)
    {
        SeamlessDataVO seamlessDataVO = null;
        Cursor cur = null;
        JSONDeserializer<SeamlessDataVO> deserializer= new JSONDeserializer<SeamlessDataVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT seamless_data FROM seamless_data_table WHERE wifi_id = '" + id + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    seamlessDataVO = deserializer.deserialize(cur.getString(0));
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null)
            {
                cur.close();
            }
        }
        return seamlessDataVO;
    }
    /**
     * Inserts without checking for an existing row; replacing an entry goes through
     * updateSeamlessData. If several rows share one wifi_id, getSeamlessData returns the last one
     * its loop reads.
     */
    public static void saveSeamlessData(String id, SeamlessDataVO seamlessDataVO)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO seamless_data_table(wifi_id,seamless_data) values (?,?)");
            sqLiteStatement.bindString(1, id);
            sqLiteStatement.bindString(2, new JSONSerializer().deepSerialize(seamlessDataVO));
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }
    /**
     * Rewrites the JSON for one wifi_id through bound parameters, so no quote doubling is needed;
     * the parameter named cid holds the wifi id.
     */
    public static void updateSeamlessData(String cid, SeamlessDataVO seamlessDataVO)
    {
        try
        {
            JSONSerializer serializer = new JSONSerializer();
            String serialize = serializer.deepSerialize(seamlessDataVO);
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE seamless_data_table SET seamless_data = ? WHERE wifi_id = ?;");
            sqLiteStatement.bindString(1, serialize);
            sqLiteStatement.bindString(2, cid);
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Clears settings for every device, which lets saveSettings insert fresh rows again.
     */
    public static void deleteSettings()
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM settings_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

    }


    /**
     * Returns every upload record, each rebuilt from column 1 of its row. A parse failure ends the
     * scan, leaving the records read before it.
     */
    public final ArrayList<UploadedVO> getAllFileUploads()
    {
        ArrayList<UploadedVO> arrayListData = new ArrayList<UploadedVO>();
        Cursor cur1 = null;
        JSONDeserializer<UploadedVO> deserializer = new JSONDeserializer<UploadedVO>();
        try
        {
            cur1 = EncryptedDatabase.getDatabase().rawQuery("select * from file_uploading_table;", null);
            if (cur1.moveToFirst()) {
                do {
                    UploadedVO uploads = deserializer.deserialize(cur1.getString(1));
                    arrayListData.add(uploads);
                } while (cur1.moveToNext());

            }
        } catch (Exception ex) {

            System.out.println(tag + " :" + ex);

        } finally {
            if (cur1 != null && !cur1.isClosed()) {
                cur1.close();
            }
        }
        return arrayListData;
    }

    /**
     * Returns the record for one cid, or an empty UploadedVO when absent. The explicit column list
     * makes index 1 dataarray here.
     */
    public final UploadedVO getFileUpload(String cid)
    {
        UploadedVO uploadedVO = new UploadedVO();
        Cursor cur = null;
        JSONDeserializer<UploadedVO> deserializer = new JSONDeserializer<UploadedVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _cid , dataarray from file_uploading_table where _cid = '"+ cid +"';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    uploadedVO = deserializer.deserialize(cur.getString(1));
                } while (cur.moveToNext());
            }
        } catch (Exception ex)
        {
            System.out.println(tag + " :" + ex);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return uploadedVO;

    }

    /**
     * Collects every content row, newest first by _id, into one ContentVO through getMap().add.
     * The inner try means a failed add is logged and the scan continues; a failed parse, outside
     * that try, stops the scan with the items gathered so far.
     */
    public final ContentVO getAllContent()
    {
        ContentVO contentVO = new ContentVO();
        Cursor cur = null;
        JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _id , _cid , dataarray from data order by _id desc ;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    DataVO VO = deserializer.deserialize(cur.getString(2));
                    try
                    {
                        contentVO.getMap().add(VO);
                    }
                    catch (Exception e)
                    {
                        AppUtils.logException(e,"","");
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return contentVO;
    }

    /**
     * Upsert of one content item keyed by its cid: a new cid is inserted with the JSON bound as a
     * parameter, an existing one goes to updateData, which doubles quotes and skips blank ids.
     */
    public final void saveData(DataVO dataVO)
    {

        try
        {
            if(!recordExists(dataVO.getCid(),"data","_cid"))
            {
                JSONSerializer serializer = new JSONSerializer();
                SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO data(_cid, dataarray) values (?,?)");
                String serialize = serializer.deepSerialize(dataVO);
                {
                    myStateMents.bindString(1, dataVO.getCid());
                    myStateMents.bindString(2, serialize);
                    myStateMents.execute();
                }
                myStateMents.close();
            }

            else
            {
                updateData(dataVO.getCid(),dataVO);
            }

        } catch (Exception ex)
        {

            System.out.println(ex.toString());

        }
    }

    /**
     * Inserts the quiz's first counter row; the count is bound as text and the column's affinity
     * decides how SQLite stores it, while getQuizAttemptCount reads it back with getInt.
     */
    public static void insertQuizAttemptCount(String cid, int attemptCount)
    {
        try
        {
            SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO quiz_attempt_count_table(_cid, attempt_count) values (?,?)");
            myStateMents.bindString(1, cid);
            myStateMents.bindString(2, String.valueOf(attemptCount));
            myStateMents.execute();
            myStateMents.close();
        }
        catch (Exception e)
        {
            AppUtils.logException(e,"insertQuizAttempts",DatabaseHelper.class.getSimpleName());
        }
    }

    /**
     * Inserts the answers row under the same underscore-to-x id that updateQuizAnswers and
     * getQuizAnswers use.
     */
    public static void insertQuizAnswers(String questionCid, JSONArray answersSelected)
    {
        try
        {
            String cid = questionCid.replace("_","x");

            SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO quiz_answers_table(question_cid, answers_selected) values (?,?)");
            myStateMents.bindString(1, cid);
            myStateMents.bindString(2, answersSelected.toString());
            myStateMents.execute();
            myStateMents.close();
        }
        catch (Exception e)
        {
            AppUtils.logException(e, "insertQuizAnswers", DatabaseHelper.class.getSimpleName());
        }

    }

    /**
     * Clears every pending access entry at once.
     */
    public static void deletePendingAccess()
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

    }

    /**
     * Reads the pending access table and returns the VO from the last row read, or an empty
     * PendingAccessVO when the table is empty or unreadable; earlier rows are not returned.
     */
    public final PendingAccessVO getPendingAccess()
    {
        PendingAccessVO pendingAccessVO = new PendingAccessVO();
        Cursor cur = null;
        JSONDeserializer<PendingAccessVO> deserializer = new JSONDeserializer<PendingAccessVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _id , pending_string_index , pending_string_vo from pending_access_table;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    pendingAccessVO = deserializer.deserialize(cur.getString(2));
                } while (cur.moveToNext());
            }
        } catch (Exception ex)
        {
            System.out.println(tag + " :" + ex);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return pendingAccessVO;
    }

    /**
     * Appends a row on each call with no existence check, storing the queue string next to the
     * JSON; deletePendingAccess clears them all.
     */
    public static void savePendingAccess(String urlPostInqueue, PendingAccessVO currentVO)
    {
        try
        {
            JSONSerializer serializer = new JSONSerializer();
            SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO pending_access_table(pending_string_index, pending_string_vo) values (?,?)");
            String serialize = serializer.deepSerialize(currentVO);
            {
                myStateMents.bindString(1, urlPostInqueue);
                myStateMents.bindString(2, serialize);
                myStateMents.execute();
            }
            myStateMents.close();
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    /**
     * Counts every row of pending_notifications_table by stepping the cursor, clicked or not.
     * Errors are swallowed and give 0, or the count reached before the failure.
     */
    public static int getPendingNotificationCount()
    {
        int count = 0;
        Cursor cur = null;
        try
        {
            String selectQuery = "select * from pending_notifications_table;";
            cur = EncryptedDatabase.getDatabase().rawQuery(selectQuery, null);
            if (cur.moveToFirst())
            {

                do
                {
                    count ++;
                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

        } finally
        {
            if(cur != null)
            cur.close();
        }
        return count;
    }

    /**
     * Counts every inbox row, clicked or not; errors are swallowed and give the count reached so
     * far.
     */
    public static int getPendingInboxNotificationCount()
    {
        int count = 0;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select * from pending_inbox_notifications_table;",null);
            if (cur.moveToFirst())
            {
                do
                {
                    count ++;
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * Counts rows still at _IsClicked 0; markPendingNotificationsClicked brings this to 0.
     */
    public static int getUnclickedNotificationCount()
    {
        int count = 0;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _id from pending_notifications_table WHERE _IsClicked = 0;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    count ++;
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
        } finally {
            if(cur != null) {
                cur.close();
            }
        }

        return count;
    }

    /**
     * Counts unclicked zip-downloaded notifications; markPendingZipNotificationsClicked brings
     * this to 0.
     */
    public static int getUnclickedZipNotificationCount()
    {
        int count = 0;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _id from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    count ++;
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
        } finally {
            if(cur != null) {
                cur.close();
            }
        }

        return count;
    }

    /**
     * Returns the messages of unclicked notifications, newest first by _id. Errors are swallowed
     * and give the list read so far.
     */
    public static ArrayList<String> getPendingNotificationMessages(){
        Cursor cur = null;
        ArrayList<String> msgs = new ArrayList<String>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _message from pending_notifications_table WHERE _IsClicked = 0 order by _id desc ;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    msgs.add(cur.getString(0));
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
          } finally
        {
            if(cur != null) {
                cur.close();
            }
        }
        return msgs;
    }

    /**
     * Same as getPendingNotificationMessages for zip-downloaded notifications, except that errors
     * are logged.
     */
    public static ArrayList<String> getPendingZipNotificationMessages(){
        Cursor cur = null;
        ArrayList<String> msgs = new ArrayList<String>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _message from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0 order by _id desc ;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    msgs.add(cur.getString(0));
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            AppUtils.logException(e,"getDownloadedZip_NotificationMessages","DBManager");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return msgs;
    }

    /**
     * Adds an unclicked message with no duplicate check, so the same text can be queued twice;
     * insertPendingInboxNotification differs on this point.
     */
    public static void insertPendingNotification(String message)
    {
        try
        {
            SQLiteStatement myStateMent = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO pending_notifications_table(_message , _IsClicked) values (?,?)");
            myStateMent.bindString(1, message);
            myStateMent.bindLong(2, 0);
            myStateMent.execute();
            myStateMent.close();

        } catch (Exception ex) {
            AppUtils.logException(ex,"insertPendingNotificationsTable","DBManager");
        }

    }

    /**
     * Adds an inbox message only when the same text is not already stored, using recordExists on
     * _message; new rows start unclicked.
     */
    public final void insertPendingInboxNotification(String message)
    {

        try
        {
            if(!recordExists(message,"pending_inbox_notifications_table","_message"))
            {
                SQLiteStatement myStateMent = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO pending_inbox_notifications_table(_message , _IsClicked) values (?,?)");
                myStateMent.bindString(1, message);
                myStateMent.bindLong(2, 0);
                myStateMent.execute();
                myStateMent.close();
            }


        } catch (Exception ex)
        {
            AppUtils.logException(ex,"insertPendingInbox_NotificationsTable","DBManager");
        }

    }

    /**
     * Adds an unclicked zip-downloaded message with no duplicate check.
     */
    public static void insertPendingZipNotification(String message)
    {
        try
        {
            SQLiteStatement myStateMent = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO pending_zip_downloaded_notifications_table(_message , _IsClicked) values (?,?)");
            myStateMent.bindString(1, message);
            myStateMent.bindLong(2, 0);
            myStateMent.execute();
            myStateMent.close();

        } catch (Exception ex) {
            AppUtils.logException(ex,"insertPendingDownloadedZipNotificationsTable","DBManager");
        }
    }

    /**
     * Records a notification for an app with _IsClicked 0, so it shows up in
     * getUnclickedAppNotifications until one of the markAppNotificationClicked methods runs.
     */
    public static void insertAppNotification(int nid,String appid,String appdata,String notiTimeStamp)
    {
        try
        {
            SQLiteStatement myStateMent = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO app_notification_table(_nid , _appid , _appdata , _notitimestamp , _IsClicked) values (?,?,?,?,?)");
            myStateMent.bindLong(1,nid);
            myStateMent.bindString(2, appid);
            myStateMent.bindString(3, appdata);
            myStateMent.bindString(4, notiTimeStamp);
            myStateMent.bindLong(5, 0);
            myStateMent.execute();
            myStateMent.close();

        } catch (Exception ex) {
            logException(ex,"insertAppNotificationsTable");
        }
    }

    /**
     * Deletes one queued upload by its numeric request_id.
     */
    public static void deleteUploadSync(int requestID)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM upload_sync_table WHERE request_id = "+requestID+";");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            logException(e,"deleteOfflineUploadSyncData");
        }
    }

    /**
     * Deletes the download sync rows whose URL and local path both match; a row sharing only one
     * of the two stays.
     */
    public static void deleteDownloadSync(String url, String path)
    {
        try
        {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM download_sync_table WHERE remote_url = '"+url+"' AND local_path = '"+path+"';");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        }
        catch (Exception e)
        {
           AppUtils.logException(e,"","");
        }
    }

    /**
     * Counts queued uploads owned by this micro app plus those with an empty microapp_id, which
     * match every app. Example: rows with microapp ids "A", "B" and "" give 2 for "A". A failure
     * yields 0.
     */
    public static int getPendingUploadSyncCount(String microAppID)
    {
        int count = 0;
        Cursor cur = null;
        try
        {
            String selectQuery = "select COUNT(*) from upload_sync_table where microapp_id='"+microAppID+"' OR microapp_id='';";
            cur = EncryptedDatabase.getDatabase().rawQuery(selectQuery, null);
            if (cur.moveToFirst())
            {
                // COUNT(*) yields one row even on an empty table, so moveToFirst succeeds and the
                // count reads 0 there.
                count = Integer.parseInt(cur.getString(0));
            }

        } catch (Exception e)
        {
            AppUtils.logException(e,"getPendingUploadSyncCount","DBManager");
        } finally
        {
            if(cur != null)
                cur.close();
        }
        return count;
    }

    /**
     * Inserts a new PIN row without checking for one; changing an existing PIN goes through
     * updateMpin.
     */
    public static void insertMpin(String deviceID, String mpin)
    {
        try
        {
            SQLiteStatement dbStatement = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO mpin_table(device_id , mpin) values (?,?)");
            dbStatement.bindString(1, deviceID);
            dbStatement.bindString(2, mpin);
            dbStatement.execute();
            dbStatement.close();
        }
        catch (Exception e)
        {
           AppUtils.logException(e,"insertIntoMpin", "DBManager");
        }
    }

    /**
     * Overwrites the PIN for a device that already has a row; with no row nothing changes.
     */
    public static void updateMpin(String deviceId , String mPin)
    {
        try
        {
            SQLiteStatement dbStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE mpin_table SET mpin = '" + mPin + "' WHERE device_id = '" + deviceId + "';");
            dbStatement.execute();
            dbStatement.close();
        }
        catch(Exception e)
        {
           AppUtils.logException(e,"updateMpin","DBManager");
        }
    }

    /**
     * Returns the device's PIN, or "" when none is stored or the read fails.
     */
    public static String getMpin(String deviceId)
    {
        String mPin = "";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select mpin from mpin_table where device_id = '" + deviceId + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    mPin = cur.getString(0);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"getMpinFromDB", "DBManager");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return mPin;
    }


    /**
     * Empties most cached tables while keeping downloaded content: data rows whose cid has a video
     * download row survive, and the other listed tables are cleared. Unlike deleteAllData it
     * leaves user_id_table, meta_data_table, video_downloading_table, the quiz tables and
     * mpin_table untouched. Each step is guarded by tableExists so a schema missing a table does
     * not stop the sequence; any exception, though, ends the remaining steps.
     */
    public final void deleteAllOldDataOnMigration(Context con)
    {
        try
        {
            if(tableExists("data"))
            {
                ArrayList<String> cids = getVideoCids();
                SQLiteStatement sqLiteStatement;
                // The list is built inline: video ids 12 and 40 give DELETE FROM data WHERE _cid
                // NOT IN ( 12, 40 ); with the ids unquoted, as numeric literals.
                String sqlStatement = "DELETE  FROM data WHERE _cid NOT IN ( ";

                for(int r=0 ; r < cids.size() ;r++)
                {
                    if (r == cids.size() - 1)
                        sqlStatement += cids.get(r) + " );";
                    else
                        sqlStatement += cids.get(r) + ", ";
                }
                // With no videos the statement ends with an empty list, which SQLite accepts, so
                // every data row is deleted.
                if (cids.isEmpty())
                    sqlStatement += " );";
                sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement(sqlStatement);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
            if(tableExists("seamless_data_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM seamless_data_table;");
                sq.execute();
            }
            if(tableExists("pending_access_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
                sq.execute();
            }
            if(tableExists("settings_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM settings_table;");
                sq.execute();
            }
            // settingstemp_table is cleared only here within this class.
            if (tableExists("settingstemp_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM settingstemp_table;");
                sq.execute();
            }

            if (tableExists("notifications_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                sq.execute();
            }

            if(tableExists("offlline_days_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM offlline_days_table;");
                sq.execute();
            }
            if(tableExists("file_uploading_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM file_uploading_table;");
                sq.execute();
            }
            if(tableExists("sent_draft_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM sent_draft_table;");
                sq.execute();
            }

            if (tableExists("bookmark_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM bookmark_table;");
                sq.execute();
            }
            if (tableExists("notifications_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                sq.execute();
            }

            if(tableExists("cache_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM cache_table;");
                sq.execute();
            }

            if(tableExists("knowledge_feeds_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
                sq.execute();
            }
            if(tableExists("saveToDownloads"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
                sq.execute();
            }
            if(tableExists("tempCacheLongJSON"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
                sq.execute();
            }

            if(tableExists("reshareAuthorList_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
                sq.execute();
            }
            if(tableExists("pending_inbox_notifications_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                sq.execute();
            }
            if(tableExists("pending_notifications_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
                sq.execute();
            }
            if(tableExists("inbox_cache_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                sq.execute();
            }
        }
        catch (Exception exception)
        {
            // The failure is logged twice, once through writeLog with the device id from AppState
            // and once through logException.
            AppUtils.writeLog(555, "deleteAllOldDataFromDB_OnMigration() Exception Message:" + exception.toString(), AppState.getInstance().getDeviceId(con),con,exception);
            AppUtils.logException(exception,"","");
        }
    }

    /**
     * Returns the content items stored in data whose cid is not in totalContentCids, rebuilt as
     * DataVO objects so the caller has each item's details. The ids are spliced unquoted into a
     * NOT IN list; any failure is logged and the list gathered so far is returned.
     */
    public final ArrayList<DataVO> getExtraDownloadedFiles(ArrayList<String> totalContentCids)
    {
        JSONDeserializer<DataVO> deserializerDataVO = new JSONDeserializer<DataVO>();
        Cursor cur = null;
        ArrayList<String> filesToDelete = new ArrayList<String>();
        ArrayList<DataVO> listOfDataVoForFilesToDelete = new ArrayList<DataVO>();
        try
        {
            String selectQuery;
            if(tableExists("video_downloading_table"))
            {
                selectQuery = "Select _videocid FROM video_downloading_table WHERE _videocid NOT IN ( ";
                for (int r = 0; r < totalContentCids.size(); r++)
                {
                    if (r == totalContentCids.size() - 1)
                        selectQuery += totalContentCids.get(r) + " );";
                    else if (!totalContentCids.get(r).equals("") || !totalContentCids.get(r).equals(" ") || totalContentCids.get(r) != null)
                    {
                        selectQuery += totalContentCids.get(r) + ", ";
                    }
                }
                cur = EncryptedDatabase.getDatabase().rawQuery(selectQuery, null);
                if (cur.moveToFirst())
                {
                    do
                    {
                        filesToDelete.add(cur.getString(0));
                    } while (cur.moveToNext());
                }
                cur.close();
                cur = null;
            }

            if(tableExists("data"))
            {
                // Example: ids 5 and 9 give Select dataarray FROM data WHERE _cid NOT IN ( 5, 9 );
                // the last id closes the list.
                selectQuery = "Select dataarray FROM data WHERE _cid NOT IN ( ";
                for (int r = 0; r < totalContentCids.size(); r++)
                {
                    if (r == totalContentCids.size() - 1)
                        selectQuery += totalContentCids.get(r) + " );";
                    else if (!totalContentCids.get(r).equals("") || !totalContentCids.get(r).equals(" ") || totalContentCids.get(r) != null)
                    {
                        selectQuery += totalContentCids.get(r) + ", ";
                    }
                }
                cur = EncryptedDatabase.getDatabase().rawQuery(selectQuery, null);
                if (cur.moveToFirst())
                {
                    do
                    {
                        DataVO dataVO = new DataVO();
                        // The class is passed explicitly so the JSON is rebuilt as a DataVO.
                        dataVO = deserializerDataVO.deserialize(cur.getString(0), DataVO.class);
                        listOfDataVoForFilesToDelete.add(dataVO);
                    } while (cur.moveToNext());
                }
            }

        } catch (Exception e) {
            AppUtils.logException(e,"","");
            logException(e,"getExtraDownloadedFileListFromDB");
        } finally {
            if(cur != null)
                cur.close();
        }
        return listOfDataVoForFilesToDelete;
    }

    /**
     * Prunes data, video_downloading_table and saveToDownloads down to the given ids, each with
     * its own NOT IN delete: ids 3 and 7 keep only rows 3 and 7 in all three tables. Every
     * exception is swallowed, and a failure in one table skips the tables after it.
     */
    public final void deleteNotInList(ArrayList<String> cids)
    {
        try
        {
            if(tableExists("data"))
            {
                SQLiteStatement sqLiteStatement;
                String sqlStatement = "DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int r = 0; r < cids.size(); r++)
                {
                    if (r == cids.size() - 1)
                        sqlStatement += cids.get(r) + " );";
                    else
                        sqlStatement += cids.get(r) + ", ";
                }
                sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement(sqlStatement);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
            if(tableExists("video_downloading_table")) {
                SQLiteStatement sqLiteStatement;
                String sqlStatement = "DELETE  FROM video_downloading_table WHERE _videocid NOT IN ( ";
                for (int r = 0; r < cids.size(); r++) {
                    if (r == cids.size() - 1)
                        sqlStatement += cids.get(r) + " );";
                    else
                        sqlStatement += cids.get(r) + ", ";
                }
                sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement(sqlStatement);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
            if(tableExists("saveToDownloads")) {
                SQLiteStatement sqLiteStatement;
                String sqlStatement = "DELETE  FROM saveToDownloads WHERE _cid NOT IN ( ";
                for (int r = 0; r < cids.size(); r++) {
                    if (r == cids.size() - 1)
                        sqlStatement += cids.get(r) + " );";
                    else
                        sqlStatement += cids.get(r) + ", ";
                }
                sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement(sqlStatement);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        }
        catch(Exception ex)
        {

        }

    }

    /**
     * Wipes the user's data from every listed table, each guarded by tableExists and its statement
     * closed after running. user_id_table is kept when token equals the literal "wnc", so the
     * device's user and token row survives that case. Any exception stops the remaining deletes
     * and is logged with the device id.
     */
    public final void deleteAllData(Context con, String token)
    {
        try
        {
            if(tableExists("data"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM data;");
                sq.execute();
                sq.close();
            }
            if(tableExists("video_downloading_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM video_downloading_table;");
                sq.execute();
                sq.close();
            }
            if(tableExists("quiz_attempt_count_table"))
            {
                String query = " DELETE  FROM quiz_attempt_count_table;";
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement(query);
                sq.execute();
                sq.close();
            }
            if(tableExists("quiz_answers_table"))
            {
                String query = " DELETE  FROM quiz_answers_table;";
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement(query);
                sq.execute();
                sq.close();
            }
            if(tableExists("seamless_data_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM seamless_data_table;");
                sq.execute();
                sq.close();
            }
            if(tableExists("user_id_table"))
            {
                // token must be non-null, since equals is called on it; a null ends the method in
                // the catch with the later tables untouched.
                if(!token.equals("wnc")){
                    SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM user_id_table;");
                    sq.execute();
                    sq.close();
                }
            }
            if(tableExists("pending_access_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
                sq.execute();
                sq.close();
            }
            if(tableExists("settings_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM settings_table;");
                sq.execute();
                sq.close();
            }
            if(tableExists("meta_data_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM meta_data_table;");
                sq.execute();
                sq.close();
            }

            if (tableExists("notifications_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                sq.execute();
                sq.close();
            }
            if(tableExists("offlline_days_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM offlline_days_table;");
                sq.execute();
                sq.close();
            }
            if(tableExists("file_uploading_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM file_uploading_table;");
                sq.execute();
                sq.close();
            }
            if(tableExists("sent_draft_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM sent_draft_table;");
                sq.execute();
                sq.close();
            }

            if (tableExists("bookmark_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM bookmark_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("notifications_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("cache_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM cache_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("knowledge_feeds_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("saveToDownloads"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
                sq.execute();
                sq.close();
            }

            if (tableExists("tempCacheLongJSON"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
                sq.execute();
                sq.close();
            }
            if (tableExists("reshareAuthorList_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("pending_inbox_notifications_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("pending_notifications_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("inbox_cache_table"))
            {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("pending_zip_downloaded_notifications_table")) {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM pending_zip_downloaded_notifications_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("app_notification_table")) {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM app_notification_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("download_sync_table")) {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM download_sync_table;");
                sq.execute();
                sq.close();
            }
            if (tableExists("mpin_table")) {
                SQLiteStatement sq = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM mpin_table;");
                sq.execute();
                sq.close();
            }
        }
        catch(Exception exception)
        {
            AppUtils.writeLog(555, "deleteAllDataFromDB() Exception Message:" + exception.toString(), AppState.getInstance().getDeviceId(con),con,exception);
            AppUtils.logException(exception,"","");
        }


    }

    /**
     * Rewrites the JSON of one notification row chosen by its row _id, not by content id; quotes
     * are doubled because the JSON is pasted into the statement.
     */
    public static void updateNotification(int id , NotificationsVO data) {
        try
        {
            JSONSerializer serializer = new JSONSerializer();
            String serialize = serializer.deepSerialize(data).replaceAll("'","''");
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE notifications_table SET notification_vo = '"+serialize+"' WHERE _id = "+ id +";");
            sqLiteStatement.execute();
            sqLiteStatement.close();
            getNotifications(data.getId());
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Returns SQLite's last_insert_rowid() for the connection, which is meaningful only right
     * after an INSERT on the same connection; 0 when nothing was inserted or the read fails.
     */
    public final int getLastInsertedRowId()
    {
        int userid = 0;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT last_insert_rowid()", null);
            if (cur.moveToFirst())
            {
                do
                {
                    userid = Integer.parseInt(cur.getString(0));

                } while (cur.moveToNext());
            }

        } catch (Exception e)
        {

            System.out.println(tag + " :" + e);

        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return userid;
    }
    /**
     * Looks for a stored notification of the same content id whose description matches vo's,
     * ignoring case, copies its unique id onto vo and returns vo. null means no match or no stored
     * rows, so a null result marks the notification as new. Example: a stored "Meeting" with
     * unique id 7 makes a vo with desc "meeting" come back carrying 7.
     */
    public final NotificationsVO mergeNotificationUniqueId(NotificationsVO vo)
    {
        try
        {
            if(recordExists(vo.getId(), "notifications_table", "_cid"))
            {
                ArrayList<NotificationsVO> list = getNotifications(vo.getId());
                for (int j = 0; j < list.size(); j++)
                {
                    NotificationsVO vo1 = list.get(j);
                    if (vo1.getDesc().equalsIgnoreCase(vo.getDesc()))
                    {
                        vo.setUniqueId(vo1.getUniqueId());
                        return vo;
                    }
                }
            }
            return null;
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
            return null;
        }
    }

    /**
     * Upsert of the device's user row keyed by device_id. The insert stores all seven values; the
     * update branches write only user_id, channel, channel_id and getAuthResp, leaving
     * registration_id and deviceRegistered as first saved. Both update branches write the same
     * four columns and differ only in order, so an empty channel replaces the stored one too.
     */
    public final void saveUserId(String userId,String deviceid,String registrationID,String getAuthResp,String channel,String deviceRegistered , String channel_id)
    {

        try
        {
            if(!recordExists(deviceid,"user_id_table","device_id"))
            {
                SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered) values (?,?,?,?,?,?,?)");
                myStateMents.bindString(1, userId);
                myStateMents.bindString(2, deviceid);
                myStateMents.bindString(3, registrationID);
                myStateMents.bindString(4, getAuthResp);
                myStateMents.bindString(5, channel);
                myStateMents.bindString(6, channel_id);
                myStateMents.bindString(7, deviceRegistered);
                myStateMents.execute();
                myStateMents.close();
            }
            else
            {
                if (!channel.equals(""))
                {
                    updateStringColumn(deviceid,channel,"user_id_table","channel","device_id");
                    updateStringColumn(deviceid,channel_id,"user_id_table","channel_id","device_id");
                    updateStringColumn(deviceid,getAuthResp,"user_id_table","getAuthResp","device_id");
                    updateStringColumn(deviceid,userId,"user_id_table","user_id","device_id");
                }
                else
                {
                    updateStringColumn(deviceid,userId,"user_id_table","user_id","device_id");
                    updateStringColumn(deviceid,channel,"user_id_table","channel","device_id");
                    updateStringColumn(deviceid,channel_id,"user_id_table","channel_id","device_id");
                    updateStringColumn(deviceid,getAuthResp,"user_id_table","getAuthResp","device_id");
                }
            }
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    /**
     * Same upsert as saveUserId plus access_token, refresh_token, expires_in and token_saved_at,
     * which the token getters read. The insert binds every value, while the update path pastes
     * them into quoted SQL through updateStringColumn and updateLongColumn.
     */
    public final void saveUserIdWithToken(String userId,String deviceid,String registrationID,String getAuthResp,String channel,String deviceRegistered , String channel_id , String access_token , String refresh_token , long expires_in , String token_saved_at)
    {

        try
        {
            if(!recordExists(deviceid,"user_id_table","device_id"))
            {
                SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered,access_token,refresh_token,expires_in,token_saved_at) values (?,?,?,?,?,?,?,?,?,?,?)");
                myStateMents.bindString(1, userId);
                myStateMents.bindString(2, deviceid);
                myStateMents.bindString(3, registrationID);
                myStateMents.bindString(4, getAuthResp);
                myStateMents.bindString(5, channel);
                myStateMents.bindString(6, channel_id);
                myStateMents.bindString(7, deviceRegistered);
                myStateMents.bindString(8, access_token);
                myStateMents.bindString(9, refresh_token);
                myStateMents.bindLong(10, expires_in);
                myStateMents.bindString(11, token_saved_at);
                myStateMents.execute();
                myStateMents.close();
            }
            else
            {
                if (!channel.equals(""))
                {
                    updateStringColumn(deviceid,channel,"user_id_table","channel","device_id");
                    updateStringColumn(deviceid,channel_id,"user_id_table","channel_id","device_id");
                    updateStringColumn(deviceid,getAuthResp,"user_id_table","getAuthResp","device_id");
                    updateStringColumn(deviceid,userId,"user_id_table","user_id","device_id");
                    updateStringColumn(deviceid,access_token,"user_id_table","access_token","device_id");
                    updateStringColumn(deviceid,refresh_token,"user_id_table","refresh_token","device_id");
                    updateLongColumn(deviceid,expires_in,"user_id_table","expires_in","device_id");
                    updateStringColumn(deviceid,token_saved_at,"user_id_table","token_saved_at","device_id");

                }
                else
                {
                    updateStringColumn(deviceid,userId,"user_id_table","user_id","device_id");
                    updateStringColumn(deviceid,channel,"user_id_table","channel","device_id");
                    updateStringColumn(deviceid,channel_id,"user_id_table","channel_id","device_id");
                    updateStringColumn(deviceid,getAuthResp,"user_id_table","getAuthResp","device_id");
                    updateStringColumn(deviceid,access_token,"user_id_table","access_token","device_id");
                    updateStringColumn(deviceid,refresh_token,"user_id_table","refresh_token","device_id");
                    updateLongColumn(deviceid,expires_in,"user_id_table","expires_in","device_id");
                    updateStringColumn(deviceid,token_saved_at,"user_id_table","token_saved_at","device_id");
                }
            }
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    /**
     * True when __IsFav for cid is 1; no row, any other value, or a failure gives false. cid
     * appears unquoted.
     */
    public final boolean isBookmarkFav(String cid)
    {
        Cursor cur = null;
        boolean result = false;
        try {
            cur = EncryptedDatabase.getDatabase().rawQuery("select __IsFav from bookmark_table where _cid = " + cid + ";", null);
            if (cur.moveToFirst())
            {
                // Read as an int and widened to long; only the value 1 counts as set.
                long b = cur.getInt(0);
                if (b == 1)
                    result = true;
            }
        } catch (final Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Returns the knowledge feed item stored for contentId, rebuilt as DataVO, or an empty DataVO
     * when absent or unreadable.
     */
    public static DataVO getKnowledgeFeedContent(String contentId)
    {
        JSONDeserializer<DataVO> deserializerDataVO = new JSONDeserializer<DataVO>();
        DataVO contentDataVoFromDB = new DataVO();
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select knowledge_feed_content from knowledge_feeds_table WHERE _cid = '" +contentId  + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    contentDataVoFromDB = deserializerDataVO.deserialize(cur.getString(0), DataVO.class);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return contentDataVoFromDB;
    }


    /**
     * Returns the inbox cache item for contentId from column 1 of the row, or an empty DataVO when
     * absent; getInboxCache reads the same column.
     */
    public static DataVO getInboxCacheContent(String contentId)
    {
        JSONDeserializer<DataVO> deserializerDataVO = new JSONDeserializer<DataVO>();
        DataVO contentDataVoFromDB = new DataVO();
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select * from inbox_cache_table WHERE _cid = '" +contentId  + "';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    contentDataVoFromDB = deserializerDataVO.deserialize(cur.getString(1), DataVO.class);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return contentDataVoFromDB;
    }

    /**
     * Rewrites one knowledge feed item's JSON, with quotes doubled because it is pasted into the
     * statement; the id appears unquoted.
     */
    public static void updateKnowledgeFeedContent(String whereContentId, DataVO knowledgeFeedContent )
    {
        String knowledgeFeedSerializedStr1;
        try
        {
            JSONSerializer serializerData2 = new JSONSerializer();
            knowledgeFeedSerializedStr1 = serializerData2.deepSerialize(knowledgeFeedContent).replaceAll("'","''");
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE knowledge_feeds_table SET knowledge_feed_content = '" + knowledgeFeedSerializedStr1 + "' WHERE _cid = " + whereContentId + ";");
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }
    /**
     * Refreshes an existing temp cache entry's JSON and timestamp, which keeps it from being the
     * oldest entry that saveTempLongJsonWithLimit overwrites; a new cid is handed to that method
     * to insert or evict.
     */
    public final void saveTempLongJson(String cid,DataVO longJson_data)
    {
        String feedContentSerializedStr1;
        try
        {
            if (recordExists(cid, "tempCacheLongJSON", "_cid"))
            {
                JSONSerializer serializerData2 = new JSONSerializer();
                feedContentSerializedStr1 = serializerData2.deepSerialize(longJson_data).replaceAll("'","''");
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE tempCacheLongJSON SET long_json = '" + feedContentSerializedStr1 + "', timestamp = '" + System.currentTimeMillis() + "' WHERE _cid = " + cid + ";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
            else
            {
                getInstance().saveTempLongJsonWithLimit(cid, longJson_data);
            }
        } catch (Exception ex)
        {
            AppUtils.logException(ex,"","");
        }
    }
    /**
     * Upsert of the favourite flag and like count for one bookmark row, keyed by cid. saveBookmark
     * writes __IsBookMarked on the same row, so both flags live side by side per cid.
     */
    public static void saveBookmarkLike(String cid,int fav,int likeCount)
    {
        try
        {
            if(!getInstance().recordExists(cid,"bookmark_table","_cid"))
            {
                SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO bookmark_table(_cid, __IsFav, __LikeCount) values (?,?,?)");
                myStateMents.bindString(1,cid);
                myStateMents.bindLong(2, fav);
                myStateMents.bindLong(3,likeCount);
                myStateMents.execute();
                myStateMents.close();
            }
            else
            {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE bookmark_table SET __IsFav = '"+fav+"' , __LikeCount = '"+likeCount+"' WHERE _cid = "+cid+";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception ex)
        {

            System.out.println(ex.toString());
        }

    }

    /**
     * Returns the cached items of one category in the order SQLite returns them; catid appears
     * unquoted. A parse failure ends the scan with the items read so far.
     */
    public final LinkedList<DataVO> getCacheByCategory(String catid)
    {
        LinkedList<DataVO> contentVO = new LinkedList<DataVO>();
        Cursor cur = null;
        JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select _cid , _categoryid , dataarray from cache_table where _categoryid = "+ catid +";", null);
            if (cur.moveToFirst())
            {
                do
                {
                    DataVO VO = deserializer.deserialize(cur.getString(2));
                    contentVO.add(VO);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return contentVO;
    }

    /**
     * Returns every inbox cache item ordered by _cid descending, rebuilt from column 1.
     */
    public final LinkedList<DataVO> getInboxCache()
    {
        LinkedList<DataVO> contentVO = new LinkedList<DataVO>();
        Cursor cur = null;
        JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select * from inbox_cache_table  order by  _cid desc ;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    DataVO VO = deserializer.deserialize(cur.getString(1));
                    contentVO.add(VO);
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return contentVO;
    }

    /**
     * Upsert of the bookmark flag for one cid; a row first created here gets no like count from
     * this call.
     */
    public static void saveBookmark(String cid,int fav)
    {
        try
        {
            if(!getInstance().recordExists(cid,"bookmark_table","_cid"))
            {
                SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO bookmark_table(_cid, __IsBookMarked) values (?,?)");
                myStateMents.bindString(1,cid);
                myStateMents.bindLong(2, fav);
                myStateMents.execute();
                myStateMents.close();
            }
            else
            {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE bookmark_table SET __IsBookMarked = '"+fav+"' WHERE _cid = "+cid+";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

    }

    /**
     * Returns the reshare authors stored for cid, rebuilt from column 3 of the row, or an empty
     * list when none. saveReshareAuthors keys rows by feed_id, so several feeds can hold the same
     * cid; the last row read is the one returned.
     */
    public final List<KnowledgeFeedReshareAuthors> getReshareAuthors(String cid )
    {
        List<KnowledgeFeedReshareAuthors> reshareAuthorList = new ArrayList<>();
        JSONDeserializer<List<KnowledgeFeedReshareAuthors>> deserializerReshareAuthorsData = new JSONDeserializer<List<KnowledgeFeedReshareAuthors>>();
        Cursor cur = null;
        try
        {
            String selectQuery = "select * from reshareAuthorList_table WHERE _cid = '"+cid+"';";
            cur = EncryptedDatabase.getDatabase().rawQuery(selectQuery, null);
            if (cur.moveToFirst())
            {
                do
                {
                    reshareAuthorList = deserializerReshareAuthorsData.deserialize(cur.getString(3));
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return reshareAuthorList;
    }

    /**
     * True when __IsBookMarked for cid is 1; otherwise, or on failure, false.
     */
    public final boolean isBookmarked(String cid)
    {
        Cursor cur = null;
        boolean result = false;
        try {
            cur = EncryptedDatabase.getDatabase().rawQuery("select __IsBookMarked from bookmark_table where _cid = " + cid + ";", null);
            if (cur.moveToFirst()) {
                long b = cur.getInt(0);
                if (b == 1)
                    result = true;
            }
        } catch (final Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Reads the saveToDownloads row for cid only when is_downloads is 1, returning its raw JSON,
     * id and both flags. With no such row the result still exists but holds "" and zeros, so
     * callers test its fields rather than null.
     */
    public final LongJsonVODownloadsDb getSavedDownloadLongJson(String cid)
    {
        String longJson = "";
        long isDownloads = 0,isInbox=0;
        String id ="";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select *  from saveToDownloads WHERE _cid = " + cid + " AND is_downloads = 1;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    String dataVoString = cur.getString(cur.getColumnIndex("long_json"));
                    id = cur.getString(cur.getColumnIndex("_cid"));
                    isDownloads = cur.getLong(cur.getColumnIndex("is_downloads"));
                    isInbox = cur.getLong(cur.getColumnIndex("is_inbox"));
                    longJson=dataVoString;
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            AppUtils.logException(e,"","");
            AppUtils.logMessage("d","exception while reading","getLongJsonFromSavedDownloads");
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }

        }
        LongJsonVODownloadsDb longJsonVODownloadsDb =new LongJsonVODownloadsDb(id,longJson,isDownloads,isInbox);
        return longJsonVODownloadsDb;
    }

    /**
     * Returns the raw JSON text and id of the temp cache entry for cid without parsing it; "" for
     * both when there is no entry.
     */
    public final LongJsonVO getTempLongJson(String cid)
    {
        String longJson = "";
        String id ="";
        DataVO contentDataVoFromDB = new DataVO();
        JSONDeserializer<DataVO> deserializerDataVO = new JSONDeserializer<DataVO>();
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select *  from tempCacheLongJSON WHERE _cid = " + cid + ";", null);
            if (cur.moveToFirst())
            {
                do
                {
                    String dataVoString = cur.getString(cur.getColumnIndex("long_json"));
                    id = cur.getString(cur.getColumnIndex("_cid"));
                    longJson=dataVoString;
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            AppUtils.logException(e,"","");
            AppUtils.logMessage("d","exception while reading","");
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        LongJsonVO longJsonVO =new LongJsonVO(id,longJson);
        return longJsonVO;
    }

    /**
     * Upsert of a feed's reshare author list keyed by feed_id; the update also rewrites _cid. Only
     * ConcurrentModificationException, as raised if the list changes during serialization, and
     * SQLException are caught; other exceptions reach the caller.
     */
    public static void saveReshareAuthors(String feed_id ,String contentId, List<KnowledgeFeedReshareAuthors> knowledgeFeedReshareAuthorsList)
    {
        String knowledgeFeedSerializedStr;
        JSONSerializer serializerKnowledgeFeedReshareAuthorsList = new JSONSerializer();
        try
        {
            knowledgeFeedSerializedStr = serializerKnowledgeFeedReshareAuthorsList.deepSerialize(knowledgeFeedReshareAuthorsList);
            if (reshareAuthorsExist(feed_id))
            {
                // Quotes are doubled here because the list is pasted into the SQL; the insert
                // below binds it raw.
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE reshareAuthorList_table SET feed_id = '" + feed_id + "',_cid = '" + contentId + "',reshare_author_list = '" + knowledgeFeedSerializedStr.replaceAll("'", "''") + "' WHERE feed_id = '" + feed_id + "';");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
            else
            {
                SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO reshareAuthorList_table(feed_id, _cid, reshare_author_list) values (?,?,?)");
                myStateMents.bindString(1, feed_id);
                myStateMents.bindString(2, contentId);
                myStateMents.bindString(3, knowledgeFeedSerializedStr);
                myStateMents.execute();
                myStateMents.close();
            }
        } catch(ConcurrentModificationException e)
        {
            AppUtils.logException(e,"","");
        }catch(SQLException e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * True when any row carries this feed_id, judged by the cursor's row count; a failure logs and
     * gives false, which leads saveReshareAuthors to insert.
     */
    private static boolean reshareAuthorsExist(String feed_id)
    {
        int cnt = 0;
        Cursor cur = null;
        try
        {
            String cursorQuery = "SELECT  * FROM reshareAuthorList_table WHERE feed_id = '"+feed_id+"';";
            cur = EncryptedDatabase.getDatabase().rawQuery(cursorQuery, null);
            cnt = cur.getCount();
            if (cnt > 0)
                return true;
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        } finally {
            if (cur != null)
                cur.close();
        }
            return false;
    }

    /**
     * Clears all inbox notifications, clicked or not; skipped when the table is missing.
     */
    public final void deletePendingInboxNotifications()
    {
        try
        {
            if(tableExists("pending_inbox_notifications_table"))
            {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE FROM pending_inbox_notifications_table;");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (Exception ex)
        {

            System.out.println(ex.toString());

        }

    }

    /**
     * True when a row matches both columns at once, each compared as quoted text. Example: ("12",
     * "inbox", "sent_draft_table", "_cid", "type") is true only for a row with _cid 12 and type
     * inbox.
     */
    public final Boolean recordExistsForTwoColumns(String id1 , String id2 , String table , String idname1 , String idname2)
    {
        boolean result = false;
        Cursor cur = null;
        try {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT "+ idname1 +" FROM " + table + " WHERE " + idname1 + " = '" + id1 + "' AND "+ idname2  +" = '"+id2+"';",null);
            result = cur.moveToFirst();
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Deletes one category's cache rows; categoryId appears unquoted. There is no try/catch, so
     * database errors reach the caller.
     */
    public final void deleteCacheByCategory(String categoryId){
            if(tableExists("cache_table")){
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM cache_table WHERE _categoryid = "+categoryId+";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
    }


    /**
     * Sets is_downloads to 1 so getSavedDownloadLongJson starts returning the row. An empty id
     * skips the update, and SQLException is swallowed.
     */
    public static void markSavedToDownloads(String contentId)
    {
        try
        {
            if(!contentId.isEmpty() && contentId != null)
            {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE saveToDownloads SET is_downloads = '1' WHERE _cid = '" + contentId + "';");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (SQLException e) {
        }

    }

    /**
     * Rewrites the saved download JSON for one content id with quotes doubled; the id appears
     * unquoted and an empty id skips the write.
     */
    public static void updateSavedDownloadLongJson(String contentId,DataVO longJson_data)
    {
            String feedContentSerializedStr1 ;
        try
        {
            if(!contentId.isEmpty() && contentId != null)
            {
                JSONSerializer serializer = new JSONSerializer();
                feedContentSerializedStr1 = serializer.deepSerialize(longJson_data).replaceAll("'","''");
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE saveToDownloads SET long_json = '" + feedContentSerializedStr1 + "' WHERE _cid = " + contentId + ";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Inserts a download entry with its JSON and the two flags as given; an empty cid writes
     * nothing. The statement is closed in finally, so it is released when execute fails too.
     */
    public static void insertSaveToDownloads(String cid,DataVO long_json_data,long fromInbox,long withDownloads)
    {
        SQLiteStatement myStateMents = null;
        try
        {
            if(cid.isEmpty())
            {}
            else
            {
                JSONSerializer serializer = new JSONSerializer();
                myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO saveToDownloads(_cid, long_json, is_inbox, is_downloads) values (?,?,?,?)");
                String feedContentSerializedStr1 = serializer.deepSerialize(long_json_data);
                myStateMents.bindString(1, cid);
                myStateMents.bindString(2, feedContentSerializedStr1);
                myStateMents.bindLong(3, fromInbox);
                myStateMents.bindLong(4, withDownloads);
                myStateMents.execute();
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"insertToSaveToDownloadsTable",DBManager.class.getSimpleName());
        } finally {
            if(myStateMents != null)
                myStateMents.close();
        }

    }

    /**
     * Keeps tempCacheLongJSON to at most 25 entries. Below the limit, a cid not yet present is
     * inserted with the current time and an existing one is left alone, since saveTempLongJson
     * handles refreshes. At the limit, the row with the smallest timestamp is overwritten in place
     * with the new cid, JSON and time. Trace: with 25 rows whose oldest timestamp is 1000, that
     * row becomes the new entry. Every exception is swallowed.
     */
    public final void saveTempLongJsonWithLimit(String contentId , DataVO dataVO) {
        final int SIZE_LIMIT =25;
        try
        {
            long timeStamp=0;
            timeStamp= System.currentTimeMillis();
            String feedContentSerializedStr1;
            JSONSerializer sterializer = new JSONSerializer();
            feedContentSerializedStr1 = sterializer.deepSerialize(dataVO);
            if(getTempLongJsonCount() < SIZE_LIMIT){
                if(!recordExists(contentId,"tempCacheLongJSON","_cid")) {
                    SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO tempCacheLongJSON(_cid, long_json, timestamp) values (?,?,?)");
                    myStateMents.bindString(1, contentId);
                    myStateMents.bindString(2, feedContentSerializedStr1);
                    myStateMents.bindLong(3,timeStamp);
                    myStateMents.execute();
                    myStateMents.close();
                }
            }else{
                if(tableExists("tempCacheLongJSON")) {
                    // min() is an aggregate, so this yields exactly one row and the count check
                    // below holds whenever the query runs.
                    final String SQL_GET_OLDEST_CACHE_ITEM = "SELECT min (timestamp) FROM tempCacheLongJSON;";
                    Cursor cur1 = EncryptedDatabase.getDatabase().rawQuery(SQL_GET_OLDEST_CACHE_ITEM, null);
                    AppUtils.logMessage("d","cur count",cur1.getCount() + "");
                    if(cur1.getCount() > 0){
                        SQLiteStatement sqLiteStatement;
                        long timestamp = 0;
                        AppUtils.logMessage("d", "value inside cursor=", cur1.toString());
                        if (cur1.moveToFirst()) {
                            do {
                                timestamp = cur1.getLong(0);
                            } while (cur1.moveToNext());
                        }
                        // Matching on the oldest timestamp targets the row being evicted; the JSON
                        // is quote-doubled because it is pasted into the statement.
                        sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE tempCacheLongJSON SET _cid = '" + contentId + "',long_json = '" + feedContentSerializedStr1.replaceAll("'","''") +"',timestamp = '" + System.currentTimeMillis() + "' WHERE timestamp = '" + timestamp + "';");
                        sqLiteStatement.execute();
                        sqLiteStatement.close();
                        cur1.close();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Counts rows by loading them all and reading getCount; 0 on an empty table or a failure.
     */
    private int getTempLongJsonCount()
    {
        int size=0;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("select *  from tempCacheLongJSON;", null);
            if (cur.getCount() == 0)
            {
                size = 0;
            }
            else
            {
                size = cur.getCount();
            }
        } catch (Exception e)
        {
            AppUtils.logException(e,"","");
            System.out.println(tag + " :" + e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return size;
    }

    /**
     * Deletes the row for the content id outright rather than clearing is_downloads, so its inbox
     * flag and JSON go too; the id appears unquoted and SQLException is swallowed.
     */
    public final void markSavedToDownloadsRemoved(String contentId)
    {
        try
        {
            if(tableExists("saveToDownloads"))
            {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM saveToDownloads WHERE _cid = " + contentId + ";");
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (SQLException e) {
        }

    }

    /**
     * Queues one submission with its API name and parameter text; there is no duplicate check.
     */
    public static void insertPendingSubmission(String cid, String aspxFileName, String parameters)
    {
        try
        {
            SQLiteStatement myStateMents = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO pending_submissions_table(_cid, _apiname, dataarray) values (?,?,?)");
            myStateMents.bindString(1, cid);
            myStateMents.bindString(2, aspxFileName);
            myStateMents.bindString(3, parameters);
            myStateMents.execute();
            myStateMents.close();
        }
        catch (Exception e)
        {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Replaces the parameter text of every queued submission with this cid, through bound values.
     */
    public static void updatePendingSubmission(String pendingSubmissionCid,String parameters)
    {
        try {
            SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("UPDATE pending_submissions_table SET dataarray = ? WHERE _cid = ?;");
            sqLiteStatement.bindString(1, parameters);
            sqLiteStatement.bindString(2, pendingSubmissionCid);
            sqLiteStatement.execute();
            sqLiteStatement.close();
        } catch (Exception e) {
            AppUtils.logException(e,"","");
        }
    }

    /**
     * Returns the parameter text of every submission queued for this cid and API name; errors are
     * swallowed and give the list read so far.
     */
    public  static ArrayList<String> getPendingSubmissions(String cid ,String aspx){
        ArrayList<String> strings = new ArrayList<String>();
        Cursor cur = null;
        try
        {
            String selectQuery = "SELECT dataarray FROM pending_submissions_table WHERE _cid = '"+cid+"' AND _apiname = '"+aspx+"';";
            cur = EncryptedDatabase.getDatabase().rawQuery(selectQuery, null);
            if (cur.moveToFirst())
            {
                do
                {
                    strings.add(cur.getString(0));
                } while (cur.moveToNext());
            }
        } catch (Exception e)
        {

        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return strings;
    }

    /**
     * Returns the app id stored with this notification id, or null when absent or on failure.
     */
    public static String getAppIdByNotiId(int notiId)
    {
        String appId = null;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT _appid FROM app_notification_table WHERE _nid = '"+ notiId +"';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    appId = cur.getString(0);
                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
            AppUtils.logException(ex,"","");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return appId;
    }

    /**
     * Returns the data text stored with this notification id, or null when absent or on failure.
     */
    public static String getAppDataByNotiId(int notiId)
    {
        String appData = null;
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT _appdata FROM app_notification_table WHERE _nid = '"+ notiId +"';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    appData = cur.getString(0);
                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
            AppUtils.logException(ex,"","");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return appData;
    }

    /**
     * Returns the data and id of each unclicked notification for the app; appId is unquoted,
     * matching markAppNotificationClickedByAppId.
     */
    public static ArrayList<AppNotificationVO> getUnclickedAppNotifications(String appId)
    {
        ArrayList<AppNotificationVO> appData = new ArrayList<AppNotificationVO>();
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT _appdata , _nid FROM app_notification_table WHERE _appid = "+ appId +" AND _IsClicked = 0;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    AppNotificationVO appNotificationVO = new AppNotificationVO();
                    appNotificationVO.setNotiAppData(cur.getString(0));
                    appNotificationVO.setNotiId(cur.getInt(1));
                    appData.add(appNotificationVO);
                } while (cur.moveToNext());
            }
        } catch (Exception ex)
        {
            AppUtils.logException(ex,"","");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return appData;
    }

    /**
     * Returns the download sync entries that are due, letting SyncUtils.shouldSync judge each row
     * from its last sync date text and sync duration. Entries not yet due are skipped; a failure
     * logs and returns the entries found so far.
     */
    public static ArrayList<DownloadSyncVO> getDueDownloadSyncs()
    {
        ArrayList<DownloadSyncVO> downlaodSyncData = new ArrayList<DownloadSyncVO>();
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT request_id , remote_url , local_path , last_sync_on , sync_duration FROM download_sync_table;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    String lastSyncInDateFormat = cur.getString(3);
                    int syncDuration = cur.getInt(4);

                    SyncUtils.getInstance();
                    boolean shouldSync = SyncUtils.shouldSync(lastSyncInDateFormat,syncDuration);

                    if(shouldSync)
                    {
                        DownloadSyncVO downloadSyncVO = new DownloadSyncVO();

                        downloadSyncVO.setRequestID(cur.getInt(0));
                        downloadSyncVO.setRemoteUrl(cur.getString(1));
                        downloadSyncVO.setLocalPath(cur.getString(2));

                        downlaodSyncData.add(downloadSyncVO);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception ex)
        {
            AppUtils.logException(ex,"","");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return downlaodSyncData;
    }

    /**
     * Returns every queued upload with all nine selected columns copied into its VO, in the order
     * the SELECT lists them.
     */
    public static ArrayList<UploadSyncVo> getAllUploadSyncs()
    {
        ArrayList<UploadSyncVo> uploadSyncData = new ArrayList<UploadSyncVo>();
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id FROM upload_sync_table;", null);
            if (cur.moveToFirst())
            {
                do
                {
                    UploadSyncVo uploadSyncVo = new UploadSyncVo();

                    uploadSyncVo.setRequestID(cur.getInt(0));
                    uploadSyncVo.setRemoteUrl(cur.getString(1));
                    uploadSyncVo.setRequestMethod(cur.getString(2));
                    uploadSyncVo.setRequestData(cur.getString(3));
                    uploadSyncVo.setUploadImagePath(cur.getString(4));
                    uploadSyncVo.setLastSyncOn(cur.getString(5));
                    uploadSyncVo.setRequestHeader(cur.getString(6));
                    uploadSyncVo.setRequestTimeout(cur.getInt(7));
                    uploadSyncVo.setMicroAppID(cur.getString(8));

                    uploadSyncData.add(uploadSyncVo);
                } while (cur.moveToNext());
            }
        } catch (Exception ex)
        {
            AppUtils.logException(ex,"","");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return uploadSyncData;
    }

    /**
     * Returns the uploads owned by this micro app plus those with an empty microapp_id, the same
     * rows getPendingUploadSyncCount counts.
     */
    public static ArrayList<UploadSyncVo> getUploadSyncsByMicroApp(String microAppID)
    {
        ArrayList<UploadSyncVo> uploadSyncData = new ArrayList<UploadSyncVo>();
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id FROM upload_sync_table WHERE microapp_id='"+microAppID+"' OR microapp_id='';", null);
            if (cur.moveToFirst())
            {
                do
                {
                    UploadSyncVo uploadSyncVo = new UploadSyncVo();

                    uploadSyncVo.setRequestID(cur.getInt(0));
                    uploadSyncVo.setRemoteUrl(cur.getString(1));
                    uploadSyncVo.setRequestMethod(cur.getString(2));
                    uploadSyncVo.setRequestData(cur.getString(3));
                    uploadSyncVo.setUploadImagePath(cur.getString(4));
                    uploadSyncVo.setRequestHeader(cur.getString(6));
                    uploadSyncVo.setRequestTimeout(cur.getInt(7));
                    uploadSyncVo.setMicroAppID(cur.getString(8));

                    uploadSyncData.add(uploadSyncVo);
                } while (cur.moveToNext());
            }
        } catch (Exception ex)
        {
            AppUtils.logException(ex,"","");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return uploadSyncData;
    }

    /**
     * Looks a key up with bound parameters among the app's own entries and entries flagged global,
     * taking the first row returned; "" when none. On failure it also reports the
     * failed_to_get_value message to the JavaScript side through the Cordova callbackContext, then
     * returns "".
     */
    public static String getLocalStorageValue(String microAppID , String key, Context context, CallbackContext callbackContext)
    {
        String value = "";
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (microapp_id = ? OR is_global = 1 ) AND key = ?", new String[]{microAppID, key});
            if (cur.moveToFirst())
            {
                value = cur.getString(0);
            }
        } catch (Exception ex)
        {
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_get_value),callbackContext);
            logException(ex,"getValueFromLocalStorageTable");
        } finally {
          if (cur != null && !cur.isClosed())
          {
                cur.close();
          }
        }
        return value;
    }

    /**
     * True when the app itself owns the key; unlike getLocalStorageValue it does not consider
     * global entries.
     */
    public final Boolean localStorageKeyExists(String microAppID , String key)
    {
        boolean result = false;
        Cursor cur = null;
        try {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE microapp_id = ? AND key = ?;", new String[]{microAppID, key});
            result = cur.moveToFirst();
        } catch (Exception e) {
            System.out.println(tag + " :" + e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Returns every value owned by the app, in no set order and without global entries.
     */
    public static ArrayList<String> getAllLocalStorageValues(String microAppID)
    {
        ArrayList<String> localStorageData = new ArrayList<String>();
        Cursor cur = null;
        try
        {
            cur = EncryptedDatabase.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE microapp_id = ?", new String[]{microAppID});
            if (cur.moveToFirst())
            {
                do
                {
                    String value = cur.getString(0);
                    localStorageData.add(value);
                } while (cur.moveToNext());
            }
        } catch (Exception ex)
        {
            logException(ex,"getAllValuesFromLocalStorageTable");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return localStorageData;
    }

    /**
     * Deletes all of the app's entries. Returns true also when the table does not exist; false
     * only after a SQLException, which is reported to the JavaScript side when callbackContext is
     * not null and then logged.
     */
    public final boolean deleteLocalStorageForApp(String microAppID, Context context, CallbackContext callbackContext)
    {
        try
        {
            if(tableExists("microapp_local_storage_table")) {
                SQLiteStatement sqLiteStatement = EncryptedDatabase.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ?");
                sqLiteStatement.bindString(1,microAppID);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch(SQLException e) {
            if (callbackContext != null)
            {
                DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value), callbackContext);
            }
            logException(e,"deleteAllValuesFromLocalStorageTable");
            return false;
        }
        return true;
    }

    /**
     * Logs the exception twice through AppUtils, once tagged with the method name and this class
     * name and once with blank tags.
     */
    public static void logException(Exception ex,String methodName)
    {
        AppUtils.logException(ex,methodName,"DBManager");
        AppUtils.logException(ex,"","");
    }



}
