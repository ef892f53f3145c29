/*
 * Binds long, blob, null, string and double values to a statement's parameters by index;
 * closeable.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqlStatementBinder extends Closeable {
    void bindLong(int index, long value);
    void bindBlob(int index, byte[] value);
    void bindNull(int index);
    void bindString(int index, String value);
    void bindDouble(int index, double value);
}
