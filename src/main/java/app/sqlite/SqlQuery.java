package app.sqlite;

/**
 * A query that SqlDatabase.query runs.
 */
public interface SqlQuery {
}
