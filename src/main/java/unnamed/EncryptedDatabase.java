/*
 * Opens and caches the app's single SQLCipher database, keyed with PASSWORD, through the helper
 * that DatabaseHelper registers in _helper. DatabaseHelper.context and _helper must both be set
 * first, as getInstance does. On the first open it loads the native libraries. If a plain Drona.db
 * file exists, it copies that file into the encrypted one and then deletes it.
 */
package unnamed;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public final class EncryptedDatabase {

    private static final String PASSWORD = "<database-password>";
    static SQLiteDatabase _database;
    static DatabaseHelper _helper;

    public static SQLiteDatabase getDatabase() {

        if (_database == null) {
            SQLiteDatabase.loadLibs(DatabaseHelper.context);
            File patient = DatabaseHelper.context.getDatabasePath("Drona.db");
            File encyptedDB = DatabaseHelper.context.getDatabasePath("DronaEncrypted.db");

            if (patient.exists()) {
                // Export the old plain database into the encrypted one, then remove the plain file
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(patient, "", null);
                // The plain file is opened with an empty key, the encrypted file is attached with
                // PASSWORD, and sqlcipher_export copies the schema and rows into it.
                sqLiteDatabase.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", encyptedDB.getAbsolutePath(), PASSWORD));
                sqLiteDatabase.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                sqLiteDatabase.rawExecSQL("DETACH DATABASE encrypted");
                sqLiteDatabase.close();

                _database = _helper.getWritableDatabase(PASSWORD);
                // The plain file is deleted only after the helper has opened the encrypted one; if
                // opening throws, Drona.db stays on disk.
                patient.delete();
                AppUtils.logMessage("e", "Sql cipher", "Upgrading Database");
            } else {
                AppUtils.logMessage("e", "Sql cipher", "Normal Exexution Database");
                _database = _helper.getWritableDatabase(PASSWORD);
            }

        }        return _database;
    }

}
