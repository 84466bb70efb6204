package results;

import android.database.Cursor;

/**
 * A query answered with a cursor over its rows, under the id of the request.
 */
public class LoadResult {

    private final String key;
    private final Cursor cursor;

    public LoadResult(String key, Cursor cursor) {
        this.key = key;
        this.cursor = cursor;
    }

    public String getKey() {
        return key;
    }

    public String getTaskId() {
        return key;
    }

    public String getRequestId() {
        return key;
    }

    public String getRootId() {
        return key;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Number of rows the query answered, 0 without a cursor.
     */
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }
}
