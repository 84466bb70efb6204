/*
 * Adds a string-keyed map of value and int pairs to a FileCursor, and getPairs hands that map back
 * unchanged. The second constructor makes an existing FileCursor the wrapped cursor and copies its
 * four ints, while the flag falls back to false.
 */
package app.database.cursor;

import android.database.Cursor;
import android.util.Pair;

import java.util.HashMap;

public class FileCursorWithMetadata extends FileCursor {
    public HashMap<String, Pair<Object, Integer>> getPairs() {
        return pairs;
    }

    private final HashMap<String, Pair<Object, Integer>> pairs;

    public FileCursorWithMetadata(Cursor cursor,
                                  int start, int end, int from, int to,
                                  HashMap<String, Pair<Object, Integer>> pairs) {
        super(cursor, start, end, from, to);
        this.pairs = pairs;
    }

    public FileCursorWithMetadata(FileCursor fileCursor,
                                  HashMap<String, Pair<Object, Integer>> pairs) {
        // Calls then pass through both wrappers.
        super(fileCursor,
                fileCursor.getStart(),
                fileCursor.getEnd(),
                fileCursor.getFrom(),
                fileCursor.getTo());
        this.pairs = pairs;
    }
}
