/*
 * Wraps another Cursor and forwards Cursor calls to it, adding four ints and a flag that the
 * wrapper only stores and hands back through getters; none of them changes how a call is
 * forwarded. Most forwarded calls first check that the wrapped cursor is non-null and open, and
 * otherwise return a default of 0, null or false, or do nothing. getExtras,
 * getWantsAllOnMoveCalls, isClosed, respond and setExtras skip that check and call the wrapped
 * cursor directly, so they need a non-null one.
 */
package app.database.cursor;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class FileCursor implements Cursor {
    /**
     * The wrapped cursor; it may be null, in which case the guarded methods return their defaults.
     */
    private final Cursor cursor;
    /**
     * Set only by the constructors; the constructors that take no ints leave this and the next
     * three at 0.
     */
    private final int start;
    private final int end;
    private final int from;
    private final int to;
    /**
     * Read only by isWantsAll; getWantsAllOnMoveCalls asks the wrapped cursor instead of reading
     * this.
     */
    private final boolean wantsAll;

    /**
     * Delegates with the flag set to false.
     */
    public FileCursor(Cursor cursor, int start, int end, int from, int to) {
        this(cursor, start, end, from, to, false);
    }

    public int getTo() {
        return to;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public void close() {
        // Because only an open cursor is closed, every close call after the first does nothing.
        if (cursor != null && !cursor.isClosed()) cursor.close();
    }

    @Override
    public void copyStringToBuffer(int column, CharArrayBuffer buffer) {
        if (cursor != null && !cursor.isClosed()) cursor.copyStringToBuffer(column, buffer);
    }

    public int getStart() {
        return start;
    }

    @Override
    public void deactivate() {
        if (cursor != null && !cursor.isClosed()) cursor.deactivate();
    }

    public int getEnd() {
        return end;
    }

    public boolean isWantsAll() {
        return wantsAll;
    }

    @Override
    public byte[] getBlob(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getBlob(column);
        return null;
    }

    @Override
    public int getColumnCount() {
        if (cursor != null && !cursor.isClosed()) return cursor.getColumnCount();
        return 0;
    }

    @Override
    public int getColumnIndex(String columnName) {
        if (cursor != null && !cursor.isClosed()) return cursor.getColumnIndex(columnName);
        // On a null or closed cursor this gives 0, which is also the index of a real first column,
        // so a caller cannot tell the two cases apart from the result alone.
        return 0;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        if (cursor != null && !cursor.isClosed()) return cursor.getColumnIndexOrThrow(columnName);
        // Unlike the wrapped call, this returns 0 instead of throwing when the cursor is null or
        // closed.
        return 0;
    }

    @Override
    public String getColumnName(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getColumnName(column);
        return null;
    }

    @Override
    public String[] getColumnNames() {
        if (cursor != null && !cursor.isClosed()) return cursor.getColumnNames();
        return null;
    }

    @Override
    public int getCount() {
        if (cursor != null && !cursor.isClosed()) return cursor.getCount();
        // A count of 0 on a null or closed cursor makes a loop over this wrapper end at once.
        return 0;
    }

    @Override
    public double getDouble(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getDouble(column);
        return 0;
    }

    @Override
    public Bundle getExtras() {
        // Not guarded: a null wrapped cursor makes this throw NullPointerException.
        return cursor.getExtras();
    }

    @Override
    public float getFloat(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getFloat(column);
        return 0;
    }

    @Override
    public int getInt(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getInt(column);
        return 0;
    }

    @Override
    public long getLong(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getLong(column);
        return 0;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Uri getNotificationUri() {
        if (cursor != null && !cursor.isClosed()) return cursor.getNotificationUri();
        return null;
    }

    @Override
    public int getPosition() {
        if (cursor != null && !cursor.isClosed()) return cursor.getPosition();
        // Returns 0 when the cursor is unavailable, which is a real row position, rather than the
        // -1 a fresh Android cursor reports before its first row.
        return 0;
    }

    @Override
    public short getShort(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getShort(column);
        return 0;
    }

    @Override
    public String getString(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getString(column);
        return null;
    }

    @Override
    public int getType(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.getType(column);
        // The fallback 0 equals Cursor.FIELD_TYPE_NULL, so an unavailable cursor reads as a null
        // field.
        return 0;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        // Reads the wrapped cursor's own setting, not the wantsAll field given to the constructor.
        return cursor.getWantsAllOnMoveCalls();
    }

    @Override
    public boolean isAfterLast() {
        if (cursor != null && !cursor.isClosed()) return cursor.isAfterLast();
        return false;
    }

    @Override
    public boolean isBeforeFirst() {
        if (cursor != null && !cursor.isClosed()) return cursor.isBeforeFirst();
        return false;
    }

    @Override
    public boolean isClosed() {
        // Not guarded; the guards in the other methods rely on this same inner call, and a null
        // wrapped cursor makes it throw.
        return cursor.isClosed();
    }

    @Override
    public boolean isFirst() {
        if (cursor != null && !cursor.isClosed()) return cursor.isFirst();
        return false;
    }

    @Override
    public boolean isLast() {
        if (cursor != null && !cursor.isClosed()) return cursor.isLast();
        return false;
    }

    @Override
    public boolean isNull(int column) {
        if (cursor != null && !cursor.isClosed()) return cursor.isNull(column);
        return false;
    }

    @Override
    public boolean move(int offset) {
        if (cursor != null && !cursor.isClosed()) return cursor.move(offset);
        // Here false means the position did not move, the same result the wrapped cursor gives
        // when asked to move past its ends.
        return false;
    }

    @Override
    public boolean moveToFirst() {
        if (cursor != null && !cursor.isClosed()) return cursor.moveToFirst();
        return false;
    }

    @Override
    public boolean moveToLast() {
        if (cursor != null && !cursor.isClosed()) return cursor.moveToLast();
        return false;
    }

    @Override
    public boolean moveToNext() {
        if (cursor != null && !cursor.isClosed()) return cursor.moveToNext();
        return false;
    }

    @Override
    public boolean moveToPosition(int position) {
        if (cursor != null && !cursor.isClosed()) return cursor.moveToPosition(position);
        return false;
    }

    @Override
    public boolean moveToPrevious() {
        if (cursor != null && !cursor.isClosed()) return cursor.moveToPrevious();
        return false;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        if (cursor != null && !cursor.isClosed()) cursor.registerContentObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (cursor != null && !cursor.isClosed()) cursor.registerDataSetObserver(observer);
    }

    @Override
    public boolean requery() {
        if (cursor != null && !cursor.isClosed()) return cursor.requery();
        return false;
    }

    @Override
    public Bundle respond(Bundle extras) {
        // Not guarded: forwarded directly, so the wrapped cursor must be non-null.
        return cursor.respond(extras);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void setExtras(Bundle extras) {
        // Not guarded, like respond.
        cursor.setExtras(extras);
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        if (cursor != null && !cursor.isClosed()) cursor.setNotificationUri(cr, uri);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        if (cursor != null && !cursor.isClosed()) cursor.unregisterContentObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (cursor != null && !cursor.isClosed()) cursor.unregisterDataSetObserver(observer);
    }

    public FileCursor(
            Cursor cursor, int start, int end, int from, int to, boolean wantsAllOnMoveCalls) {
        // Only stores the values; the cursor is neither checked nor moved here.
        this.cursor = cursor;
        this.start = start;
        this.end = end;
        this.from = from;
        this.to = to;
        this.wantsAll = wantsAllOnMoveCalls;
    }

    public FileCursor(Cursor cursor) {
        this(cursor, false);
    }

    public FileCursor(Cursor cursor, boolean wantsAllOnMoveCalls) {
        this.cursor = cursor;
        // The single-cursor constructors set all four ints to 0.
        this.start = 0;
        this.end = 0;
        this.from = 0;
        this.to = 0;
        this.wantsAll = wantsAllOnMoveCalls;
    }
}
