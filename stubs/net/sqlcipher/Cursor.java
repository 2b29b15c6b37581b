// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor: the rows of a query of the database
// stand-in, handed on from the android.database.sqlite cursor that it wraps.
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
