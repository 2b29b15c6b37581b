// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteStatement: a compiled statement
// of the database stand-in, handed on to android.database.sqlite.SQLiteStatement.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void close() {
        statement.close();
    }
}
