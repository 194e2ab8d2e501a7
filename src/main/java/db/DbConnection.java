/*
 * Wraps an SQLiteOpenHelper around scripts of ';'-separated statements. The helper runs the create
 * script when the file is new and the upgrade script when the version rises, and open() runs the
 * create script again on every open. Every script goes through runScript, which splits the text,
 * skips blank pieces and wraps the rest in one transaction.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.regex.Pattern;

/**
 * One SQLite database file, used through SQL text. open() makes or upgrades the file and runs the
 * create script, whose statements must all be "if not exists" ones, so that tables added to the
 * script later also reach files made before. execute, executeSplit and query (re)open the file by
 * themselves, so they work after close() too. Failing SQL throws the platform's SQLException,
 * which is unchecked.
 */
public class DbConnection {
    /**
     * The constructor's scripts are always split on this delimiter, while executeSplit takes its
     * own.
     */
    private static final String STATEMENT_SEPARATOR = ";";

    private final String createScript;
    private final String upgradeScript;
    private final SQLiteOpenHelper helper;

    DbConnection(Context context, String name, int version, String createScript, String upgradeScript) {
        // Null scripts become "", which runScript then skips as blank.
        this.createScript = createScript == null ? "" : createScript;
        this.upgradeScript = upgradeScript == null ? "" : upgradeScript;
        this.helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                runScript(db, DbConnection.this.createScript, STATEMENT_SEPARATOR);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The same upgrade script runs whatever oldVersion and newVersion are.
                runScript(db, DbConnection.this.upgradeScript, STATEMENT_SEPARATOR);
            }
        };
    }

    public void open() throws DbException {
        try {
            // getWritableDatabase first fires onCreate or onUpgrade when needed, and then the
            // create script runs again. Its if-not-exists statements make this rerun leave
            // existing tables alone.
            runScript(helper.getWritableDatabase(), createScript, STATEMENT_SEPARATOR);
        } catch (SQLException e) {
            // Only open() turns the SQLException into the checked DbException. The other methods
            // let it through unchanged.
            throw new DbException("Cannot open the database " + helper.getDatabaseName(), e);
        }
    }

    public void close() {
        helper.close();
    }

    public void execute(String sql) {
        // Runs exactly one statement and returns nothing; rows come back only through query().
        helper.getWritableDatabase().execSQL(sql);
    }

    /**
     * Runs every non-blank statement of script, cut at each delimiter, in one transaction: if one
     * fails, none of them is kept.
     */
    public void executeSplit(String script, String delimiter) {
        runScript(helper.getWritableDatabase(), script, delimiter);
    }

    /**
     * The rows are read at once and the cursor is closed, so the result needs no closing.
     */
    public ResultSet query(String sql) {
        // The query takes no bind arguments, so every value must already be written into sql.
        Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
        try {
            return new ResultSet(cursor);
        } finally {
            // Because the close is in finally, the cursor is released even if copying a row
            // throws.
            cursor.close();
        }
    }

    private static void runScript(SQLiteDatabase db, String script, String delimiter) {
        if (script == null || script.trim().length() == 0) {
            return;
        }
        // Pattern.quote makes the delimiter literal, so "." or "|" are not read as regex. A
        // delimiter inside a quoted SQL string also cuts the statement there.
        String[] statements = script.split(Pattern.quote(delimiter));
        db.beginTransaction();
        try {
            for (String statement : statements) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
            // If execSQL throws, this line is skipped and endTransaction rolls back, undoing every
            // earlier statement of the script.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
