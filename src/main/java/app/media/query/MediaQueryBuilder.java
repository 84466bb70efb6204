package app.media.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import album.SizeCounter;
import album.StorageRootItem;

import org.apache.commons.lang3.StringUtils;

import app.files.metadata.FilesMetadataTable;

import album.FileItem;

import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;

import app.callback.SectionKeyer;

/**
 * MediaQueryBuilder — builds the selection, projection and {@code ORDER BY}
 * strings for MediaStore queries and reads the resulting cursors into
 * domain objects. A shared instance is obtained via {@link #getInstance()}.
 * <p>
 * Cursor readers:
 * <ul>
 *   <li>{@code readItem(Cursor)}        — {@link FileItem}</li>
 *   <li>{@code readFile(Cursor)}        — {@link FileItem}</li>
 *   <li>{@code readItems(Cursor)}       — {@code List<FileItem>}</li>
 *   <li>{@code readTypeSummary/-ies}    — {@link SizeCounter}</li>
 * </ul>
 */
public class MediaQueryBuilder {

    private static MediaQueryBuilder instance;

    public static MediaQueryBuilder getInstance() {
        // Lazy creation without synchronization, so the first calls from several threads may each
        // build their own instance.
        if (instance == null)
            instance = new MediaQueryBuilder();
        return instance;
    }

    /* ----------------------------------------------------------------- */
    // Sort / order helpers
    /* ----------------------------------------------------------------- */

    /**
     * {@code ORDER BY} fragment for a folder query (FILES table). When
     * {@code foldersFirst} is {@code true}, the {@code CASE WHEN FILETYPE =
     * FOLDER THEN 0 ELSE 1 END} prefix is hoisted in front of the user's
     * sort so directory rows always group above file rows.
     */
    public String buildOrderBy(SortField by, SortOrder ordering, boolean foldersFirst) {
        StringBuilder build = new StringBuilder();
        if (foldersFirst) {
            // The rank expression goes first, so folders (0) sort ahead of files (1) no matter
            // which direction the user's sort runs.
            build.append("CASE WHEN FILETYPE = ")
                    .append(FileCategory.FOLDER.getValue())
                    .append(" THEN 0 ELSE 1 END, ");
        }
        build.append(fileSortExpression(by))
                .append(buildOrderSuffix(by, ordering));
        return build.toString();
    }

    /** {@code ORDER BY} fragment for an album query. */
    public String albumOrderBy(SortField by, SortOrder ordering) {
        return albumSortExpression(by) + buildOrderSuffix(by, ordering);
    }

    /** {@code ORDER BY} fragment for an artist query. */
    public String artistOrderBy(SortField by, SortOrder ordering) {
        return artistSortExpression(by) + buildOrderSuffix(by, ordering);
    }

    /**
     * {@code ORDER BY} fragment for media queries. When {@code returnAudios}
     * is {@code true} the sort is prefixed with a term that separates rows
     * having a MIME type, or a non-empty size and a file extension, from
     * the other rows.
     */
    public String buildMediaOrderBy(SortField by, SortOrder ordering, boolean returnAudios) {
        StringBuilder build = new StringBuilder();
        if (returnAudios) {
            // The boolean term sorts as 0 or 1 ahead of the user's sort, so rows with a MIME type
            // or a real sized file with an extension come after the others in ascending order.
            build.append("mime_type IS NOT NULL OR (_size IS NOT NULL AND _size > 0 AND _data LIKE '%/%.%'), ");
        }
        build.append(sortExpressionWithName(by))
                .append(buildOrderSuffix(by, ordering));
        return build.toString();
    }

    /* ----------------------------------------------------------------- */
    // Grouping, projections and selection
    /* ----------------------------------------------------------------- */

    /**
     * Group-by expression for a given {@link SortField}. Returns
     * {@code null} for fields that don't make sense as a numeric /
     * date / first-letter key.
     */
    public String groupExpression(SortField field) {
        switch (field) {
            case NAME:
                return "lower(substr(_display_name,1,1))";
            case DATE_MODIFIED:
                // Dates are grouped by month and year, and this expects date_modified in Unix
                // seconds.
                return "strftime('%m %Y', date_modified, 'unixepoch')";
            case SIZE:
                // Size buckets: 0 for at most 100 bytes, 1 above 100 B, 2 above 10 KiB, 3 above 1
                // MiB, 4 above 100 MiB, 5 above 1 GiB. groupCounts reads this bucket as an int
                // from column 0.
                return "case when _size > 1024*1024*1024 then 5 when _size > 1024*1024*100 then 4 when _size > 1024*1024 then 3 when _size > 1024*10 then 2 when _size > 100 then 1 else 0 end";
            default:
                return null;
        }
    }

    /**
     * Projection for a group-count query. On Android 10+ it holds the
     * column for {@code field}, plus that column again and a count when
     * {@code allowId} is {@code true}; earlier versions always project
     * {@code groupKey}, the column and a count.
     */
    public String[] groupProjection(String groupKey, SortField field, boolean allowId) {
        int api = android.os.Build.VERSION.SDK_INT;
        if (api >= android.os.Build.VERSION_CODES.Q) {
            // On Android 10 and later the raw column is projected in place of groupKey.
            String fileds = columnName(field);
            return allowId
                    ? new String[]{fileds, columnName(field), "COUNT(*) AS COUNT"}
                    : new String[]{fileds};
        }
        return new String[]{groupKey, columnName(field), "COUNT(*) AS COUNT"};
    }

    /** Maps a {@link SortField} to its MediaStore column name. */
    public String columnName(SortField field) {
        switch (field) {
            case NAME:
                return "_display_name";
            case ID:
                return "_id";
            case DATE_MODIFIED:
                return "date_modified";
            case SIZE:
                return "_size";
            default:
                return null;
        }
    }

    /**
     * Aggregate column projection used by the type-summary query —
     * three columns, summed/counted, over the FILETYPE bucket.
     */
    public String[] summaryProjection() {
        return new String[]{"FILETYPE", "SUM(_size) AS SIZE", "COUNT(*) AS COUNT"};
    }

    /**
     * Builds an ordered map of section key to (group value, row count)
     * from a cursor and closes it. When {@code countOnly} is {@code true},
     * or below Android 10, the count is read from the third column;
     * otherwise each row counts as one.
     */
    public HashMap<String, Pair<Object, Integer>> groupCounts(Cursor data, SortField sort,
                                                              boolean millisecond, boolean countOnly) {
        boolean supported = android.os.Build.VERSION.SDK_INT > 28;
        // LinkedHashMap keeps sections in cursor order, so the ORDER BY of the query decides the
        // section order the caller sees.
        LinkedHashMap<String, Pair<Object, Integer>> map = new LinkedHashMap<>();
        Object key;
        while (data.moveToNext()) {
            switch (sort) {
                case SIZE:
                    key = data.getInt(0);
                    break;
                case DATE_MODIFIED:
                    int fileds = data.getColumnIndex("date_modified");
                    // When millisecond is true the stored seconds are multiplied by 1000, e.g.
                    // 1700000000 becomes 1700000000000, which is the milliseconds value that Date
                    // expects; when false the raw value is passed through unchanged.
                    key = new Date(data.getLong(fileds) * (millisecond ? 1000 : 1));
                    break;
                case NAME:
                    // On SDK levels above 28 the key is the first character of column 0, and an
                    // empty or null name is used as is; on older levels the whole column-0 value
                    // is used as the key.
                    String name = data.getString(0);
                    key = supported && name != null && !name.isEmpty()
                            ? String.valueOf(name.charAt(0))
                            : name;
                    // A null column value becomes the empty string, so every unnamed row lands in
                    // one section.
                    if (key == null)
                        key = "";
                    break;
                default:
                    key = null;
                    break;
            }
            // Below Android 10 the query groups rows itself and returns a COUNT column at index 2.
            // Otherwise each row counts as one unless countOnly is set, and rows that map to the
            // same section key are summed below.
            int count = (countOnly || !supported) ? data.getInt(2) : 1;
            // Different raw keys can map to the same section key. The stored Pair keeps the raw
            // key of the last row read, while the count accumulates over all of them.
            String grouKey = SectionKeyer.getInstance().keyFor(key);
            if (map.containsKey(grouKey)) {
                count += map.get(grouKey).second;
            }
            map.put(grouKey, new Pair<>(key, count));
        }
        // The cursor is always closed here, so callers must not reuse it after this method
        // returns.
        data.close();
        return map;
    }

    /**
     * Builds a ({@code selection}, {@code args}) pair for the files below
     * {@code file}: recursively, or only its direct children, excluding
     * hidden paths, optionally narrowed to a category and to file
     * extensions that are included or excluded.
     */
    public Pair<String, String[]> buildSelection(FileItem file, boolean recursive,
                                                 FileCategory type, List<String> extensions,
                                                 boolean include, boolean fromStorage) {
        String where;
        List<String> args = new ArrayList<>();
        String rootUri = file.getUri().toString();
        String rootPrefix = rootUri.endsWith(File.separator) ? rootUri : rootUri + File.separator;
        if (recursive) {
            if (fromStorage) {
                args.add("%" + rootPrefix + "%");
                // The pattern "%/.%" excludes any path that has a segment starting with a dot, so
                // hidden files and everything inside hidden folders are left out.
                args.add("%/.%");
                args.add("%MemoryZone%");
                where = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";
            } else {
                args.add("%" + rootPrefix + "%");
                args.add("%/.%");
                where = "_data LIKE ? AND _data NOT LIKE ?";
            }
        } else {
            if (file instanceof StorageRootItem) {
                // For a storage root the root URI is a plain prefix with no surrounding slash.
                // Excluding rootUri + "%/%" drops anything in a subfolder, and excluding rootUri
                // drops the root row itself.
                args.add(rootUri + "%");
                args.add(rootUri + "%/%");
                args.add(rootUri);
                args.add("%/.%");
                where = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND "
                        + "_data NOT LIKE ?";
            } else {
                // Direct children only: the path depth must be one level below the folder.
                where = "_data"
                        + " LIKE ? AND _data NOT LIKE ? "
                        + "AND _data != ? AND _data NOT LIKE ? "
                        + "AND (SELECT LENGTH(_data) - LENGTH(REPLACE(_data, '/', ''))) = "
                        + (StringUtils.countMatches(rootUri, File.separator) + 1);
                // Argument order must follow the placeholders: children pattern, grandchildren
                // pattern, folder itself, then hidden paths.
                args.add("%" + rootUri + "/%");
                args.add("%" + rootUri + "/%/%");
                args.add("%" + rootUri);
                args.add("%/.%");
            }
        }
        if (type != null) {
            where += " AND FILETYPE =? ";
            // APPS is matched against FILETYPE -1 instead of its own enum value.
            args.add(Integer.toString(type == FileCategory.APPS
                    ? -1
                    : type.getValue()));
            // Extension filtering is applied only when a category is given; without one, the
            // extensions are ignored.
            if (extensions != null && !extensions.isEmpty()) {
                // The list is copied so that removing the first element does not change the
                // caller's list.
                List<String> cloneList = new ArrayList<>(extensions);
                String expression = include ? "_data LIKE ?" : "_data NOT LIKE ?";
                where += " AND (" + expression;
                // Each pattern only anchors the end, e.g. "mp3" becomes "%.mp3". The LIKE match is
                // case-insensitive only for ASCII.
                args.add("%." + cloneList.get(0));
                cloneList.remove(0);
                for (String s : cloneList) {
                    // Included extensions are joined with OR so any of them matches. Excluded ones
                    // are joined with AND so a path has to avoid all of them.
                    if (include)
                        where += " OR " + expression;
                    else
                        where += " AND " + expression;
                    args.add("%." + s);
                }
                where += ")";
            }
        }
        return new Pair<>(where, args.toArray(new String[args.size()]));
    }

    /* ----------------------------------------------------------------- */
    // Cursor → domain object readers
    /* ----------------------------------------------------------------- */

    /**
     * Reads a single {@link FileItem} from a cursor row. Returns
     * {@code null} when {@code cursor} is null or closed, or the row
     * can't be read.
     */
    public FileItem readItem(Cursor cursor) {
        if (cursor == null || cursor.isClosed())
            return null;
        try {
            return FilesMetadataTable.getInstance().fromCursor(cursor);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Variant of {@link #readItem(Cursor)} using the table's lite row reader. */
    public FileItem readFile(Cursor cursor) {
        if (cursor == null || cursor.isClosed())
            return null;
        try {
            return FilesMetadataTable.getInstance().fromCursorLite(cursor);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Reads every row in {@code cursor} into a {@code List<FileItem>}. */
    public List<FileItem> readItems(Cursor cursor, boolean closeCursor) {
        List<FileItem> medias = new ArrayList<>();
        if (cursor == null)
            return medias;
        if (cursor.moveToFirst()) {
            do {
                // A row that fails to read is added as null, so the list can contain null entries.
                medias.add(readItem(cursor));
            } while (cursor.moveToNext());
        }
        if (closeCursor)
            cursor.close();
        return medias;
    }

    /**
     * Reads a single {@link SizeCounter} from a {@code (FILETYPE, SIZE,
     * COUNT)} summary row.
     */
    private SizeCounter readTypeSummary(Cursor cursor) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, cv);
        FileCategory type = FileCategory.fromInt(cv.getAsInteger("FILETYPE"));
        // Unboxing throws if COUNT is NULL; a NULL SIZE, for example SUM over rows that have no
        // size, counts as zero.
        int count = cv.getAsInteger("COUNT");
        Long sizeValue = cv.getAsLong("SIZE");
        long size = sizeValue != null ? sizeValue : 0L;
        return new SizeCounter(type, count, size);
    }

    /** Reads every {@link SizeCounter} row in {@code cursor}. */
    List<SizeCounter> readTypeSummaries(Cursor cursor, boolean closeCursor) {
        List<SizeCounter> values = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                values.add(readTypeSummary(cursor));
            } while (cursor.moveToNext());
        }
        // The cursor is closed when closeCursor is true, whether or not it had any rows.
        if (cursor != null && closeCursor)
            cursor.close();
        return values;
    }

    /* ----------------------------------------------------------------- */
    // Sort-expression helpers
    /* ----------------------------------------------------------------- */

    /** Sort-column mapping for the FILES table projection. */
    private String fileSortExpression(SortField by) {
        switch (by) {
            case NAME:
                return "_display_name";
            case DATE_MODIFIED:
                // Casting to REAL makes the comparison numeric even when values are stored as
                // text.
                return "CAST(date_modified AS REAL)";
            case SIZE:
                return "CAST(_size AS REAL)";
            case TYPE:
                // File type first, then the lower-cased extension of the file name.
                return "FILETYPE," +
                        "lower(replace(" + "COALESCE(_display_name,replace(_data, rtrim(_data, replace(_data, '/', '')), ''))" + ", " +
                        "rtrim(" + "COALESCE(_display_name,replace(_data, rtrim(_data, replace(_data, '/', '')), ''))"
                        + ", replace(" + "COALESCE(_display_name,replace(_data, rtrim(_data, replace(_data, '/', '')), ''))" + ", '.', ''))" + ", ''))";
            default:
                return null;
        }
    }

    /** Sort-column mapping for media queries. */
    private String mediaSortExpression(SortField by) {
        switch (by) {
            case NAME:
                return "_display_name";
            case DATE_MODIFIED:
                return "CAST(date_modified AS REAL)";
            case SIZE:
                return "CAST(_size AS REAL)";
            case TYPE:
                // Media type first, then the lower-cased extension of the file name.
                return "media_type," +
                        "lower(replace(" + "COALESCE(_display_name,replace(_data, rtrim(_data, replace(_data, '/', '')), ''))" + ", " +
                        "rtrim(" + "COALESCE(_display_name,replace(_data, rtrim(_data, replace(_data, '/', '')), ''))"
                        + ", replace(" + "COALESCE(_display_name,replace(_data, rtrim(_data, replace(_data, '/', '')), ''))" + ", '.', ''))" + ", ''))";
            default:
                return null;
        }
    }

    /**
     * Sort expression that, for {@code NAME}, falls back to the last path
     * segment of {@code _data} when {@code _display_name} is null.
     */
    private String sortExpressionWithName(SortField field) {
        switch (field) {
            case NAME:
                return "COALESCE(_display_name,replace(_data, rtrim(_data, replace(_data, '/', '')), ''))";
            default:
                return mediaSortExpression(field);
        }
    }

    /** Sort-column mapping for the ALBUMS table projection. */
    private String albumSortExpression(SortField by) {
        switch (by) {
            case NAME:
                return "album";
            case DATE_MODIFIED:
                return "CAST(date_modified AS REAL)";
            case SIZE:
                return "CAST(_size AS REAL)";
            default:
                return null;
        }
    }

    /** Sort-column mapping for the ARTISTS table projection. */
    private String artistSortExpression(SortField by) {
        switch (by) {
            case NAME:
                return "artist";
            case DATE_MODIFIED:
                return "CAST(date_modified AS REAL)";
            case SIZE:
                return "CAST(_size AS REAL)";
            default:
                return null;
        }
    }

    /** Common {@code COLLATE NOCASE}-with-{@code ASC}/{@code DESC} suffix. */
    private String buildOrderSuffix(SortField by, SortOrder ordering) {
        StringBuilder build = new StringBuilder();
        // Only name sorts are case-insensitive; the numeric sorts keep plain comparison.
        if (by == SortField.NAME) {
            build.append(" COLLATE NOCASE");
        }
        // Any other ordering value adds no direction, which leaves SQLite's default ascending
        // order.
        switch (ordering) {
            case ASCENDING:
                build.append(" ASC");
                break;
            case DESCENDING:
                build.append(" DESC");
                break;
        }
        return build.toString();
    }

}
