/*
 * A compiled statement, bound through its parent interface, run as an insert or as an update or
 * delete.
 */
package app.sqlite;

public interface SqlStatement extends SqlStatementBinder {
    long executeInsert();
    int executeUpdateDelete();
}
