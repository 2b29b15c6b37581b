// Stand-in for SQLCipher for Android's net.sqlcipher.SQLException: the error that the database
// stand-in (net.sqlcipher.database, backed by android.database.sqlite) throws when a statement fails.
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
