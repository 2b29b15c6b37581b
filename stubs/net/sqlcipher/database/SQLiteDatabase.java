// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, handed on to
// android.database.sqlite.SQLiteDatabase. The password is accepted and NOT used: the file is a plain,
// unencrypted SQLite database. sqlcipher_export copies the main database into the attached one.
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {

    private static final Pattern EXPORT = Pattern.compile(
            "(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*");
    private static final Pattern CREATE = Pattern.compile(
            "(?is)(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+)(.*)");

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; the stand-in has none to load. */
    public static void loadLibs(Context context) {
    }

    /**
     * Any password opens the file here, a wrong one included, whereas SQLCipher keys the file with
     * the password and fails to open a file keyed with a different one.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /** Runs one statement; "SELECT sqlcipher_export('name')" copies main into the attached database name. */
    public void rawExecSQL(String sql) {
        // Export is recognized only when the whole statement has exactly this form; in SQLCipher,
        // sqlcipher_export is an SQL function that works wherever a function call may appear.
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            exportTo(export.group(1));
        } else {
            execSQL(sql);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new Cursor(db.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void close() {
        db.close();
    }

    /** Schema (tables first), rows, AUTOINCREMENT counters and user_version of main into the attached target. */
    private void exportTo(String target) {
        String quotedTarget = "\"" + target.replace("\"", "\"\"") + "\"";
        android.database.Cursor schema = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master"
                + " WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type <> 'table'", null);
        try {
            while (schema.moveToNext()) {
                Matcher create = CREATE.matcher(schema.getString(2));
                if (!create.matches()) {
                    continue;
                }
                execSQL(create.group(1) + quotedTarget + "." + create.group(2));
                if ("table".equals(schema.getString(0))) {
                    String table = "\"" + schema.getString(1).replace("\"", "\"\"") + "\"";
                    execSQL("INSERT INTO " + quotedTarget + "." + table + " SELECT * FROM main." + table);
                }
            }
        } finally {
            schema.close();
        }
        if (android.database.DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null) > 0) {
            execSQL("DELETE FROM " + quotedTarget + ".sqlite_sequence");
            execSQL("INSERT INTO " + quotedTarget + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
        }
        long version = android.database.DatabaseUtils.longForQuery(db, "PRAGMA main.user_version", null);
        execSQL("PRAGMA " + quotedTarget + ".user_version = " + version);
    }
}
