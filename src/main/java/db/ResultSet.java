/*
 * Copies a cursor's column names and every row into memory at construction, so the rows stay
 * readable after the cursor is closed. An index walks the copied rows.
 */
package db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query, all read up front. next() moves to the next row (the first on its first
 * call) and reports whether there is one; getString and valueAt read the current row, by column
 * name or position. Values come back as text, and SQL NULL as null.
 */
public class ResultSet {
    private final String[] columns;
    private final List<String[]> rows = new ArrayList<>();
    /**
     * A value of -1 means before the first row, so valueAt and getString need a prior next() that
     * returned true.
     */
    private int current = -1;

    ResultSet(Cursor cursor) {
        columns = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // isNull is checked first so that SQL NULL stays null rather than being read
                // through getString.
                row[i] = cursor.isNull(i) ? null : cursor.getString(i);
            }
            rows.add(row);
        }
    }

    public boolean next() {
        // current stops at rows.size(), so calling next() after the end keeps returning false
        // without moving further.
        if (current < rows.size()) {
            current++;
        }
        return current < rows.size();
    }

    public String[] columnNames() {
        // Returns a copy, so callers cannot change the names that getString matches against.
        return columns.clone();
    }

    public String valueAt(int column) {
        return rows.get(current)[column];
    }

    public String getString(String column) {
        for (int i = 0; i < columns.length; i++) {
            // Names match without regard to case. When two columns share a name, the first one
            // wins.
            if (columns[i].equalsIgnoreCase(column)) {
                return valueAt(i);
            }
        }
        throw new IllegalArgumentException("No column " + column);
    }
}
