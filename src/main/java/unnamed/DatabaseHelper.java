/*
 * Owns a single SQLCipher open helper for the encrypted database file at schema version 24, and
 * defines that file's schema. getInstance builds the helper once, hands it to EncryptedDatabase
 * and asks for the database. The first opening makes the helper run onCreate on a fresh file, or
 * onUpgrade when the stored version is lower. Both methods use "create table if not exists", so
 * running them again leaves existing tables untouched. The static context is shared with
 * EncryptedDatabase, which needs it to load native libraries and find database paths, and reset
 * drops both cached references so the next getInstance starts over.
 */
package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Assigned by the constructor, so it holds the context of the call that built the current
     * instance; EncryptedDatabase reads it when it first opens the database.
     */
    static Context context;
    private static DatabaseHelper instance;
    /**
     * Holds the simple name of SQLiteOpenHelper, not of this class, and is used only as the log
     * tag in onUpgrade.
     */
    private String tag = SQLiteOpenHelper.class.getSimpleName();


    /**
     * Private, so instances come only through getInstance.
     */
    private DatabaseHelper(final Context pContext) {
        // Raising the version from 24 makes the helper call onUpgrade with the stored old version
        // the next time the database is opened.
        super(pContext, "DronaEncrypted.db", null, 24);
        context = pContext;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in order, and the first one that throws skips every statement after it,
        // except the user_id_table ALTERs, whose failures are logged and ignored.
        // The exception is logged and rethrown, so the helper does not treat creation as
        // finished.
        try {
            AppUtils.appendMigrationLog("DB HANDLER ONCREATE CALLED");
            // cache_table is keyed by the pair of _cid and _categoryid, so one content id can be
            // cached once under each of several categories.
            db.execSQL("create table if not exists cache_table ("
                    + "_cid integer, "
                    + "_categoryid integer, "
                    + "dataarray text, "
                    + "PRIMARY KEY (_cid,_categoryid)"
                    + ");");

            db.execSQL("create table if not exists knowledge_feeds_table (_id integer primary key autoincrement, "
                    + "feed_id text, "
                    + "knowledge_feed_data text, "
                    + "knowledge_feed_content text, "
                    + "_cid text"
                    + "" + " );");

            // _cid is unique here and in tempCacheLongJSON, so each content id has at most one row
            // in each of these tables.
            db.execSQL("create table if not exists saveToDownloads (_id integer primary key autoincrement, "
                    + "_cid text unique, "
                    + "long_json text, "
                    + "is_inbox long, "
                    + "is_downloads long"
                    + " );");

            db.execSQL("create table if not exists tempCacheLongJSON (_id integer primary key autoincrement, "
                    + "_cid text unique, "
                    + "long_json text, "
                    + "timestamp long"
                    + " );");

            db.execSQL("create table if not exists reshareAuthorList_table (_id integer primary key autoincrement, "
                    + "feed_id text, "
                    + "_cid text, "
                    + "reshare_author_list text"
                    + " );");

            // bookmark_table is keyed by _cid, giving one bookmark, favourite and like-count row
            // per content id.
            db.execSQL("create table if not exists bookmark_table (_cid text primary key, "
                    + "__IsBookMarked integer, "
                    + "__IsFav integer,"
                    + "__LikeCount integer"
                    + ");");


            db.execSQL("create table if not exists inbox_cache_table ("
                    + "_cid integer, "
                    + "dataarray text, "
                    + "PRIMARY KEY (_cid)"
                    + ");");

            db.execSQL("create table if not exists pending_notifications_table (_id integer primary key autoincrement, _message text, _IsClicked integer);");
            db.execSQL("create table if not exists pending_inbox_notifications_table (_id integer primary key autoincrement, _message text, _IsClicked integer);");
            db.execSQL("create table if not exists access_interval_check_table (_id integer primary key, update_lastoffline_day text, update_lastoffline_date text, update_lastonline_date text, open_count integer);");
            db.execSQL("create table if not exists pending_submissions_table (_id integer primary key autoincrement, _cid text,_apiname text,dataarray text );");
            db.execSQL("create table if not exists data (_id integer primary key autoincrement, _cid text, dataarray text);");
            // user_id_table is created here already holding access_token, refresh_token,
            // expires_in and token_saved_at, the columns that the ALTER statements further down
            // add.
            db.execSQL("create table if not exists user_id_table (_id integer primary key autoincrement, user_id text, device_id text,registration_id text,getAuthResp text,channel text,channel_id text,deviceRegistered text,access_token text,refresh_token text,expires_in integer, token_saved_at text);");
            db.execSQL("create table if not exists meta_data_table (_id integer primary key DEFAULT '1', meta_data_array text);");
            db.execSQL("create table if not exists notifications_table (_id integer primary key autoincrement, _cid text, notification_vo text);");
            db.execSQL("create table if not exists file_uploading_table (_cid text primary key, dataarray text);");
            db.execSQL("create table if not exists video_downloading_table (_id integer primary key autoincrement, _videocid text, percentage_download text,chunk_index text,status_download text,download_date integer,download_task_id integer,download_url text,download_location_path text);");
            db.execSQL("create table if not exists sent_draft_table (_cid text primary key, type text, dataarray text);");
            db.execSQL("create table if not exists offlline_days_table (_id integer primary key autoincrement, update_lastoffline_day text, update_lastoffline_date text, update_lastonline_date text, open_count integer );");
            db.execSQL("create table if not exists settings_table (_id integer primary key autoincrement, " +
                    "device_id text," +
                    "security_settings text," +
                    "wifi_settings text," +
                    "proxy_settings text," +
                    "vibrate_settings text," +
                    "sound_settings text," +
                    "popup_settings text," +
                    "roaming_settings text," +
                    "getcontent_time_settings text," +
                    "battery_percent_settings text);");

            db.execSQL("create table if not exists seamless_data_table (wifi_id integer primary key, seamless_data text);");

            db.execSQL("create table if not exists pending_access_table (_id integer primary key autoincrement, pending_string_index text, pending_string_vo text);");
            db.execSQL("create table if not exists quiz_attempt_count_table (_id integer primary key autoincrement, _cid text, attempt_count integer );");
            db.execSQL("create table if not exists quiz_answers_table (_id integer primary key autoincrement, question_cid text not null, answers_selected text not null );");
            db.execSQL("create table if not exists pending_zip_downloaded_notifications_table (_id integer primary key autoincrement, _message text, _IsClicked integer);");
            db.execSQL("create table if not exists app_notification_table (_nid integer primary key , _appid text, _appdata text, _notitimestamp text, _IsClicked integer);");
            db.execSQL("create table if not exists download_sync_table (request_id integer primary key autoincrement, remote_url text, local_path text, last_sync_on text, sync_duration integer);");
            // upload_sync_table is created with request_header, timeout and microapp_id, the same
            // three columns that onUpgrade adds to older copies of the table.
            db.execSQL("create table if not exists upload_sync_table (request_id integer primary key autoincrement, remote_url text, request_method text, request_data text, upload_image_path text, last_sync_on text,request_header text not null default '',timeout integer default 0,microapp_id text not null default '');");
            db.execSQL("create table if not exists mpin_table (device_id text, mpin text);");
            // Rows that omit is_global get 0.
            db.execSQL("create table if not exists microapp_local_storage_table " +
                    "(_id integer primary key autoincrement, " +
                    "microapp_id text, " +
                    "key text, " +
                    "value text, " +
                    "is_global integer default 0 );");

            String alterTableAl;
            String alterTableTokens = "ALTER TABLE user_id_table ADD access_token text;";
            String alterTableRefreshToken = "ALTER TABLE user_id_table ADD refresh_token text;";
            String alterTableTokenExpiry = "ALTER TABLE user_id_table ADD token_saved_at text;";
            String alterTableExpiresIn = "ALTER TABLE user_id_table ADD expires_in integer;";
            // access_offline_check_table, like al_table, is created both here and in onUpgrade, so
            // it exists in fresh and in upgraded databases.
            db.execSQL("create table if not exists access_offline_check_table (_id integer primary key, update_lastoffline_date text, update_lastonline_date text, open_count integer);");
            // This repeats the user_id_table creation above and has no effect, since the table now
            // exists.
            db.execSQL("create table if not exists user_id_table (_id integer primary key autoincrement, user_id text, device_id text,registration_id text,getAuthResp text,channel text,channel_id text,deviceRegistered text,access_token text,refresh_token text,expires_in integer, token_saved_at text);");
            // The table already has these four columns, so SQLite rejects each ADD as a duplicate
            // column; execIgnoringFailure logs the error and creation carries on.
            execIgnoringFailure(db, alterTableTokens, "onCreate");
            execIgnoringFailure(db, alterTableRefreshToken, "onCreate");
            execIgnoringFailure(db, alterTableExpiresIn, "onCreate");
            execIgnoringFailure(db, alterTableTokenExpiry, "onCreate");
            // al_table comes last, so any earlier failure leaves it uncreated.
            alterTableAl = "create table if not exists al_table (id integer primary key, key text, message text,info_url text);";
            db.execSQL(alterTableAl);
        } catch (Exception e) {

            AppUtils.logException(e, "onCreate", "DBHandler");
            // The wrapped exception leaves onCreate, so the open call that triggered creation
            // fails with it.
            throw new RuntimeException(e);
        }
        // This is written only when the try block ran to its end.
        AppUtils.appendMigrationLog("ALL DBs CREATED SUCCESSFULLY IN ON CREATE");
    }

    @Override
    public void onUpgrade(SQLiteDatabase _db, int oldv, int newv) {
        // The steps below only create missing tables and add columns; none of them drops a table.
        AppUtils.logMessage("w", this.tag, "Upgrading from version " + oldv + " to " +
                newv + ", which will destroy all old data");
        AppUtils.appendMigrationLog("Upgrading from version " + oldv + " to " +
                newv);
        try {
            // Tables introduced in any later version are created first, whatever the old version,
            // because "if not exists" makes each a no-op where the table is already present.
            if (oldv != newv) {
                _db.execSQL("create table if not exists al_table (id integer primary key, key text, message text,info_url text);");
                _db.execSQL("create table if not exists access_offline_check_table (_id integer primary key, update_lastoffline_date text, update_lastonline_date text, open_count integer);");
                _db.execSQL("create table if not exists mpin_table (device_id text, mpin text);");
                _db.execSQL("create table if not exists microapp_local_storage_table " +
                        "(_id integer primary key autoincrement, " +
                        "microapp_id text, " +
                        "key text, " +
                        "value text, " +
                        "is_global integer default 0 );");
                // An ALTER here that throws, for example on a column that already exists, is
                // logged and the others still run. The version-range steps below still run.
                try {
                    // Each ALTER adds a column that the current onCreate already includes; where
                    // the column exists the ADD throws and is only logged.
                    String shared_secure_storage_alter = "ALTER TABLE microapp_local_storage_table ADD is_global integer default 0 ;";
                    execIgnoringFailure(_db, shared_secure_storage_alter, "onUpgrade");

                    String timeout_alter1 = "ALTER TABLE upload_sync_table ADD request_header text not null default '';";
                    String timeout_alter2 = "ALTER TABLE upload_sync_table ADD timeout integer default 0;";
                    String timeout_alter3 = "ALTER TABLE upload_sync_table ADD microapp_id text not null default '';";

                    execIgnoringFailure(_db, timeout_alter1, "onUpgrade");
                    execIgnoringFailure(_db, timeout_alter2, "onUpgrade");
                    execIgnoringFailure(_db, timeout_alter3, "onUpgrade");

                    String alterTableTokens = "ALTER TABLE user_id_table ADD access_token text;";
                    String alterTableRefreshToken = "ALTER TABLE user_id_table ADD refresh_token text;";
                    String alterTableTokenExpiry = "ALTER TABLE user_id_table ADD token_saved_at text;";
                    String alterTableExpiresIn = "ALTER TABLE user_id_table ADD expires_in integer;";
                    execIgnoringFailure(_db, alterTableTokens, "onUpgrade");
                    execIgnoringFailure(_db, alterTableRefreshToken, "onUpgrade");
                    execIgnoringFailure(_db, alterTableExpiresIn, "onUpgrade");
                    execIgnoringFailure(_db, alterTableTokenExpiry, "onUpgrade");
                } catch (Exception e) {
                    AppUtils.logException(e, "onUpgrade", "DBHandler");
                }

                // The version checks are cumulative, not exclusive. An upgrade from 15 runs the
                // 16-or-below block, the 15-only block and the 23-or-below block. An upgrade from
                // 20 runs only the last block, and one from 24 runs none.
                if (oldv <= 16)
                {
                    _db.execSQL("create table if not exists access_interval_check_table (_id integer primary key, update_lastoffline_day text, update_lastoffline_date text, update_lastonline_date text, open_count integer);");
                    _db.execSQL("create table if not exists pending_submissions_table (_id integer primary key autoincrement, _cid text,_apiname text,dataarray text );");
                }
                // Only an upgrade from exactly version 15 has download_date added here; a failure
                // is logged and the later block still runs.
                if (oldv == 15) {
                    try {
                        String query = "ALTER TABLE video_downloading_table ADD download_date integer;";
                        _db.execSQL(query);
                        AppUtils.appendMigrationLog("VIDEO TABLE ALTERED SUCCESSFULLY");
                    } catch (Exception e) {
                        AppUtils.logException(e, "onUpgrade", "DBHandler");
                    }
                }
                // These ALTERs go through plain execSQL. If one throws, for example because the
                // column exists, the outer catch logs it and the remaining statements in this
                // block are skipped.
                if (oldv <= 23)
                {
                    _db.execSQL("create table if not exists quiz_answers_table (_id integer primary key autoincrement, question_cid text not null, answers_selected text not null );");
                    _db.execSQL("create table if not exists quiz_attempt_count_table (_id integer primary key autoincrement, _cid text, attempt_count integer );");


                    String query = "ALTER TABLE video_downloading_table ADD COLUMN download_task_id INTEGER;";
                    _db.execSQL(query);
                    query = "ALTER TABLE video_downloading_table ADD COLUMN download_url TEXT DEFAULT '';";
                    _db.execSQL(query);
                    query = "ALTER TABLE video_downloading_table ADD COLUMN download_location_path TEXT DEFAULT '';";
                    _db.execSQL(query);
                    AppUtils.appendMigrationLog("VIDEO TABLE ALTERED SUCCESSFULLY");
                }
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so onUpgrade returns normally even when a
            // step failed.
            AppUtils.logException(e, "onUpgrade", "DBHandler");
        }
    }

    /**
     * Only the first call's context builds the helper; later calls reuse it. Every call
     * re-registers the helper with EncryptedDatabase and calls getDatabase, which opens the file
     * only if no database is cached. So once getInstance returns, the database has been opened and
     * created or upgraded as needed.
     */
    public static DatabaseHelper getInstance(final Context pContext) {
        if (instance == null)
            instance = new DatabaseHelper(pContext);

        EncryptedDatabase._helper = instance;
        EncryptedDatabase.getDatabase();
        return instance;
    }

    /**
     * Runs one statement and logs any exception under the given method name and "DBHandler"
     * without passing it on. It is used for ALTERs that fail when the column already exists.
     */
    private static void execIgnoringFailure(SQLiteDatabase db, String sql, String method) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            AppUtils.logException(e, method, "DBHandler");
        }
    }

    /**
     * Clears the cached database and the singleton without closing anything here; the next
     * getInstance builds a new helper, and getDatabase opens the file again.
     */
    public static void reset() {
        EncryptedDatabase._database = null;
        instance = null;
    }
}
