/*
 * A checked exception raised by DbFactory.open and DbConnection.open, optionally carrying the SQL
 * failure as its cause.
 */
package db;

/**
 * The save database could not be opened or created.
 */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
