/*
 * Builds a merged row order from several already-sorted source cursors in the constructor, then
 * behaves as one cursor whose reads go to the source that owns the current row. The constructor
 * runs a k-way merge: for each output row it picks the source whose current row compares first,
 * records that source and its row in rowCursor and rowPosition, and advances it. onMove later
 * reads these arrays to switch current and reposition that source. close also closes every source.
 */
package com.valtalix.mz.cache;

import android.database.AbstractCursor;
import android.database.Cursor;

import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.enums.SortOrder;

/**
 * Merges cursors that are each sorted on one column into one cursor sorted on that column. Numeric
 * columns compare as numbers, others as text ignoring case. The phone storage's cursor (at
 * internalStoragePosition) keeps dates in seconds where the others keep milliseconds, so its
 * dates are scaled when a date column is merged.
 */
public class SortCursor extends AbstractCursor {
    private final Cursor[] cursors;
    private final int[] columns;
    private final boolean numeric;
    private final boolean descending;
    private final boolean date;
    private final int internalStoragePosition;
    /** For each merged row, the cursor it comes from and that cursor's row. */
    private int[] rowCursor;
    private int[] rowPosition;
    private Cursor current;

    public SortCursor(SourceCountCursor[] cursors, String sortColumn, boolean numeric, SortOrder sortOrder, boolean date, int internalStoragePosition) {
        this.cursors = cursors;
        this.numeric = numeric;
        this.descending = sortOrder == SortOrder.DESCENDING;
        this.date = date;
        this.internalStoragePosition = internalStoragePosition;
        columns = new int[cursors.length];
        int count = 0;
        for (int i = 0; i < cursors.length; i++) {
            // A null sort column, or a column a source lacks, gives -1, and compare treats -1 as a
            // tie. With cursors of 2 and 3 rows and no column, the order is both rows of cursor 0,
            // then the three of cursor 1.
            columns[i] = sortColumn == null ? -1 : cursors[i].getColumnIndex(sortColumn);
            count += cursors[i].getCount();
            // Each source starts at its first row; an empty source is already after its last row
            // and is skipped by the merge.
            cursors[i].moveToFirst();
        }
        rowCursor = new int[count];
        rowPosition = new int[count];
        for (int row = 0; row < count; row++) {
            int best = -1;
            for (int i = 0; i < cursors.length; i++) {
                if (cursors[i].isAfterLast()) continue;
                // The strict less-than keeps the lower-indexed source on a tie, so equal keys come
                // out in source order.
                if (best < 0 || compare(i, best) < 0) best = i;
            }
            rowCursor[row] = best;
            // The position is recorded before moveToNext, so it is the row that was just compared.
            rowPosition[row] = cursors[best].getPosition();
            cursors[best].moveToNext();
        }
    }

    private int compare(int a, int b) {
        if (columns[a] < 0 || columns[b] < 0) return 0;
        int result;
        if (numeric) {
            // Example: a phone-storage date of 1000 seconds compares as 1,000,000 and so sorts
            // after 999,999 milliseconds from another source.
            result = Double.compare(value(a), value(b));
        } else {
            String first = cursors[a].getString(columns[a]);
            String second = cursors[b].getString(columns[b]);
            // Null strings compare as empty, so ascending order puts them first.
            result = String.CASE_INSENSITIVE_ORDER.compare(first == null ? "" : first, second == null ? "" : second);
        }
        // Negating reverses the order for descending; a tie stays 0, so the lower-index rule still
        // applies.
        return descending ? -result : result;
    }

    private double value(int cursor) {
        double value = cursors[cursor].getDouble(columns[cursor]);
        // Scaling applies only while merging; getDouble and getLong below return the source's
        // unscaled value.
        return date && cursor == internalStoragePosition ? value * 1000 : value;
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // AbstractCursor has already range-checked newPosition against getCount. If the source
        // cannot reach the row, the move fails.
        current = cursors[rowCursor[newPosition]];
        return current.moveToPosition(rowPosition[newPosition]);
    }

    @Override
    public int getCount() {
        return rowCursor.length;
    }

    @Override
    public String[] getColumnNames() {
        // Before the first move current is null, so the first source's names are used, or an empty
        // array when there are no sources.
        return current != null ? current.getColumnNames() : cursors.length > 0 ? cursors[0].getColumnNames() : new String[0];
    }

    @Override
    public int getColumnIndex(String columnName) {
        return current != null ? current.getColumnIndex(columnName) : super.getColumnIndex(columnName);
    }

    /**
     * These getters need a successful move first; while current is null they throw
     * NullPointerException.
     */
    @Override
    public String getString(int column) {
        return current.getString(column);
    }

    @Override
    public short getShort(int column) {
        return current.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return current.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return current.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return current.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return current.getDouble(column);
    }

    @Override
    public int getType(int column) {
        return current.getType(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return current.getBlob(column);
    }

    @Override
    public boolean isNull(int column) {
        return current.isNull(column);
    }

    @Override
    public void close() {
        // The sources are closed after this cursor, so the merged cursor owns them and callers
        // must not reuse them.
        super.close();
        for (Cursor cursor : cursors) cursor.close();
    }
}
