/*
 * Declares a closeable SQL database handle. It compiles statements, runs explicit transactions,
 * executes raw SQL and structured queries with optional cancellation, and reports whether it is
 * open, read-only or inside a transaction, plus its path.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
    boolean isOpen();
    void flush();
    SqlStatement compileStatement(String statement);
    void beginTransaction();
    void setTransactionSuccessful();
    void endTransaction();
    List getAttachedDbs();
    boolean isReadOnly();
    void execSQL(String statement);
    Cursor rawQuery(String statement);
    Cursor query(SqlQuery query);
    Cursor queryWithCancel(SqlQuery query, CancellationSignal cancellationSignal);
    boolean inTransaction();
    String getPath();
}
