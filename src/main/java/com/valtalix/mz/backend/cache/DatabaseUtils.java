/*
 * Builds the SQL fragments for listing and summarising cached file rows, and turns the resulting
 * cursors back into model objects. Callers get ORDER BY strings from the sort helpers, and WHERE
 * clauses with bound arguments from getDatabaseSelectionArgs. For timeline views,
 * getTimelineGroupByQueryKey and getTimelineGroupByProjection shape a grouped query whose rows
 * buildSections folds into ordered sections. For storage summaries,
 * getMemoryDetailInformationGroupByProjection pairs with memoryDetailInformationCursorToList. The
 * COUNT and SIZE aliases tie the projections to the column names read back from the cursor, so
 * each pair must change together.
 */
package com.valtalix.mz.backend.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.util.Pair;

import com.valtalix.mz.backend.cache.database.FilesMetadataTable;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.utils.TimelineCursorUtils;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DatabaseUtils {

    // Strips the leading directory segments of _data; used as a name fallback when _display_name is null.
    private static final String HAMMER_QUERY =
            "substr(substr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", instr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", '/') + 1), " +
                    "instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", '/') + 1), " +
                    "instr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", '/') + 1), " +
                    "instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", '/') + 1), " +
                    "instr(substr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", '/') + 1), " +
                    "instr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", '/') + 1), " +
                    "instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1),"

                    + "instr(substr(substr(substr(_data, instr(_data, '/') + 1), "
                    + "instr(substr(_data, instr(_data, '/') + 1), '/') + 1), "
                    + "instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + "
                    + "1), '/') + 1), '/') + 1)" +

                    ", '/') + 1), '/') + 1), '/') + 1)";

    /**
     * Projection that counts rows under the alias read back by COUNT_FIELD_NAME.
     */
    public static final String COUNT_FIELD_QUERY_NAME = "COUNT(*) AS COUNT";
    public static final String COUNT_FIELD_NAME = "COUNT";

    /**
     * Projection that sums _size under the alias read back by SUM_SIZE_FIELD_NAME.
     */
    public static final String SUM_SIZE_FIELD_QUERY_NAME = "SUM(_size) AS SIZE";
    public static final String SUM_SIZE_FIELD_NAME = "SIZE";

    /**
     * Builds an ORDER BY for MediaStore-style columns, where no folder flag exists. The
     * folders-first term is a boolean that SQLite evaluates to 0 or 1 and always sorts ascending,
     * whatever the order argument. A row with mime_type NULL and _size 0 gives 0 and comes before
     * a file with a mime type, which gives 1. The sort field and its collation and direction
     * follow it.
     */
    public static String getMediaStoreOrderBy(
            SortField sorting, SortOrder order, boolean isFoldersFirst) {
        StringBuilder orderFieldBuilder = new StringBuilder();
        if (isFoldersFirst) {
            orderFieldBuilder.append(
                    "mime_type IS NOT NULL OR (_size IS NOT NULL AND _size > 0 AND _data LIKE '%/%.%'), ");
        }
        orderFieldBuilder.append(getMediaStoreSortField(sorting));
        orderFieldBuilder.append(getSortFieldWithCollate(sorting, order));
        return orderFieldBuilder.toString();
    }

    /**
     * Same shape as getMediaStoreOrderBy, but it uses the FILETYPE column, so folders map to 0 and
     * sort first. For NAME, DESCENDING and folders first, the result is "CASE WHEN FILETYPE =
     * <folder value> THEN 0 ELSE 1 END, _display_name COLLATE NOCASE DESC".
     */
    public static String getDatabaseOrderBy(
            SortField sorting, SortOrder order, boolean isFoldersFirst) {
        StringBuilder orderFieldBuilder = new StringBuilder();
        if (isFoldersFirst) {
            orderFieldBuilder.append("CASE WHEN FILETYPE = ").append(FileType.FOLDER.getValue()).append(" THEN 0 ELSE 1 END, ");
        }
        orderFieldBuilder.append(getDatabaseSortField(sorting));
        orderFieldBuilder.append(getSortFieldWithCollate(sorting, order));
        return orderFieldBuilder.toString();
    }

    /**
     * Returns a WHERE clause and its positional arguments for the children of fileMetadata, with
     * the argument order matching the '?' order in the clause. The sub-level branch matches any
     * depth. The root branch matches direct children of a root path that is expected to end in a
     * separator. The last branch matches direct children of an ordinary folder. In every branch,
     * paths with a segment starting with '.' are excluded.
     */
    public static Pair<String, String[]> getDatabaseSelectionArgs(
            IFileMetadata fileMetadata, boolean isSubLevel, FileType filterByFileType) {
        List<String> arguments = new ArrayList<>();
        String selection;
        String path = fileMetadata.getUri().toString();
        if (isSubLevel) {
            // Matches every descendant that contains the path, skipping hidden paths and anything
            // containing MemoryZone. The second group then brings back rows under path +
            // "MemoryZone/Facebook", "Instagram" or "Picasa", because OR lets those rows pass even
            // though the first group rejects them.
            selection =
                    "((_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?) OR "
                            + "(_data LIKE ? OR _data LIKE ? OR _data LIKE ?))";
            arguments.add("%" + path + "%");
            arguments.add("%/.%");
            arguments.add("%MemoryZone%");
            arguments.add("%" + path + "MemoryZone" + File.separator + "Facebook%");
            arguments.add("%" + path + "MemoryZone" + File.separator + "Instagram%");
            arguments.add("%" + path + "MemoryZone" + File.separator + "Picasa%");
        } else if (fileMetadata instanceof FileRootMetadata) {
            // For a root such as "/storage/emulated/0/", "/storage/emulated/0/DCIM" matches.
            // "/storage/emulated/0/DCIM/a.jpg" is rejected by the path + "%/%" pattern, and the
            // root row itself is rejected by the exact-path pattern.
            selection =
                    "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";
            arguments.add(path + "%");
            arguments.add(path + "%/%");
            arguments.add(path);
            arguments.add("%/.%");
        } else {
            // Direct children have exactly one more '/' than the folder path. For
            // "/sdcard/Pictures", which has 2 separators, this is 3, so "/sdcard/Pictures/a.jpg"
            // with 3 slashes is kept. "/other/sdcard/Pictures/a.jpg" has 4 slashes and is dropped,
            // which anchors the leading '%' pattern to real children.
            int occurances = StringUtils.countMatches(path, File.separator) + 1;
            selection =
                    "_data LIKE ? AND _data NOT LIKE ? AND _data != ? AND _data NOT LIKE ? AND "
                            + "(SELECT LENGTH(_data) - "
                            + "LENGTH(REPLACE(_data, '/', ''))) = "
                            + occurances;

            arguments.add("%" + path + "/%");
            arguments.add("%" + path + "/%/%");
            arguments.add("%" + path);
            arguments.add("%/.%");
        }

        // A null filterByFileType adds no condition, so all file types are returned.
        if (filterByFileType != null) {
            selection += " AND FILETYPE =? ";
            // apps are stored with -1 as their file type
            arguments.add(Integer.toString(filterByFileType == FileType.APPS ? -1 : filterByFileType.getValue()));
        }

        // The Pair carries the selection string first and the argument array second, ready for a
        // query call.
        return new Pair<>(selection, arguments.toArray(new String[arguments.size()]));
    }

    /**
     * Matches every descendant whose _data contains the path at any depth. Hidden paths and paths
     * containing MemoryZone are excluded, as are rows whose FILETYPE is 0. It has no exception
     * list for the MemoryZone subfolders and no depth limit.
     */
    public static Pair<String, String[]> getDatabaseSelectionArgs(IFileMetadata fileMetadata) {
        List<String> arguments = new ArrayList<>();
        String path = fileMetadata.getUri().toString();

        String selection =
                "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND FILETYPE != ? ";

        arguments.add("%" + path + "%");
        arguments.add("%/.%");
        arguments.add("%MemoryZone%");
        arguments.add(Integer.toString(0));

        return new Pair<>(selection, arguments.toArray(new String[arguments.size()]));
    }

    /**
     * Only NAME differs from the database mapping. When _display_name is null, the row is sorted
     * by a name taken from _data instead. On KitKat and earlier, the fallback is the whole _data
     * path. All other sort fields reuse getDatabaseSortField.
     */
    private static String getMediaStoreSortField(SortField sort) {
        String sortField;
        switch (sort) {
            case NAME:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    sortField = "COALESCE(_display_name," + HAMMER_QUERY + ")";
                } else {
                    sortField = "COALESCE(_display_name,_data)";
                }
                break;
            default:
                sortField = getDatabaseSortField(sort);
                break;
        }
        return sortField;
    }

    /**
     * Date and size are cast to REAL so they are compared as numbers even when stored as text. ID
     * and any other value map to null here; only getSortField handles ID.
     */
    private static String getDatabaseSortField(SortField sort) {
        String sortField;
        switch (sort) {
            case NAME:
                sortField = "_display_name";
                break;
            case DATE_MODIFIED:
                sortField = "CAST(date_modified AS REAL)";
                break;
            case SIZE:
                sortField = "CAST(_size AS REAL)";
                break;
            default:
                sortField = null;
                break;
        }
        return sortField;
    }

    /**
     * Returns bare column names with no casts, suitable for a projection.
     * getTimelineGroupByProjection uses it for the second column that buildSections reads.
     */
    public static String getSortField(SortField sort) {
        String sortField;
        switch (sort) {
            case NAME:
                sortField = "_display_name";
                break;
            case DATE_MODIFIED:
                sortField = "date_modified";
                break;
            case SIZE:
                sortField = "_size";
                break;
            case ID:
                sortField = "_id";
                break;
            default:
                sortField = null;
                break;
        }
        return sortField;
    }

    /**
     * Every part starts with a space so it can be appended directly after a sort field. NOCASE
     * applies only to NAME. For example, NAME with DESCENDING gives " COLLATE NOCASE DESC", and
     * SIZE with ASCENDING gives " ASC".
     */
    public static String getSortFieldWithCollate(SortField sort, SortOrder order) {
        StringBuilder sortFieldBuilder = new StringBuilder();
        if (sort == SortField.NAME) {
            sortFieldBuilder.append(" COLLATE NOCASE");
        }
        switch (order) {
            case ASCENDING:
                sortFieldBuilder.append(" ASC");
                break;
            case DESCENDING:
                sortFieldBuilder.append(" DESC");
                break;
        }
        return sortFieldBuilder.toString();
    }

    /**
     * Reads every row from the first one on. A null cursor or an empty cursor gives an empty list.
     * Entries can be null, because getFileMetadataAtCurrentCursorPosition returns null for a row
     * it cannot convert. The cursor is closed only when consumeCursor is true; otherwise the
     * caller still owns it.
     */
    public static List<IFileMetadata> fileMetadataCursorToList(
            Cursor cursor, boolean consumeCursor) {
        List<IFileMetadata> resultList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    resultList.add(getFileMetadataAtCurrentCursorPosition(cursor));
                } while (cursor.moveToNext());
            }
            if (consumeCursor) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * Follows the same traversal and ownership rules as fileMetadataCursorToList. It expects rows
     * shaped by getMemoryDetailInformationGroupByProjection.
     */
    public static List<MemoryDetailInformation> memoryDetailInformationCursorToList(
            Cursor cursor, boolean consumeCursor) {
        List<MemoryDetailInformation> resultList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    resultList.add(getMemoryDetailInformationAtCurrentCursorPosition(cursor));
                } while (cursor.moveToNext());
            }
            if (consumeCursor) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * Copies the current row into ContentValues and lets FilesMetadataTable build the model. A
     * null or closed cursor gives null, and so does any exception during the copy or the
     * conversion, so one bad row never aborts a whole list.
     */
    public static IFileMetadata getFileMetadataAtCurrentCursorPosition(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                ContentValues values = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
                IFileMetadata fileMetadata = FilesMetadataTable.getFileMetadata(values);
                return fileMetadata;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Expects the FILETYPE, COUNT and SIZE columns produced by
     * getMemoryDetailInformationGroupByProjection with a GROUP BY on FILETYPE. Unlike the file
     * metadata reader, it does not check for a null or closed cursor and catches nothing.
     */
    public static MemoryDetailInformation getMemoryDetailInformationAtCurrentCursorPosition(
            Cursor cursor) {
        ContentValues values = new ContentValues();
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);

        FileType fileType = FileType.fromInt(values.getAsInteger("FILETYPE"));
        int count = values.getAsInteger(COUNT_FIELD_NAME);
        long totalSize = values.getAsLong(SUM_SIZE_FIELD_NAME);
        return new MemoryDetailInformation(fileType, count, totalSize);
    }

    /**
     * Returns the SQL expression that becomes column 0 of a timeline query. For NAME it is the
     * lowercased first character. For DATE_MODIFIED it is a "month year" string, reading
     * date_modified as Unix seconds. For SIZE it is a bucket number from 0 to 5. Any other field
     * gives null.
     */
    public static String getTimelineGroupByQueryKey(SortField sort) {
        String queryGroupKey;
        switch (sort) {
            case NAME:
                queryGroupKey = "lower(substr(_display_name,1,1))";
                break;
            case DATE_MODIFIED:
                queryGroupKey = "strftime('%m %Y', date_modified, 'unixepoch')";
                break;
            case SIZE:
                // The bounds are strict, so exactly 100 bytes falls in bucket 0. For example,
                // 5,000,000 bytes exceeds 1,048,576 but not 104,857,600, so it falls in bucket 3.
                queryGroupKey =
                        "case when _size > 1024*1024*1024 then 5 "
                                + "when _size > 1024*1024*100 then 4 "
                                + "when _size > 1024*1024 then 3 "
                                + "when _size > 1024*10 then 2 "
                                + "when _size > 100 then 1 "
                                + "else 0 end";
                break;
            default:
                queryGroupKey = null;
                break;
        }

        return queryGroupKey;
    }

    /**
     * The column order is fixed: group key, raw sort column, row count. buildSections reads
     * indexes 0, 1 and 2 by position, so reordering this array breaks it.
     */
    public static String[] getTimelineGroupByProjection(
            String queryGroupKey, SortField sortField) {
        return new String[] {queryGroupKey, getSortField(sortField), COUNT_FIELD_QUERY_NAME};
    }

    /**
     * The column names here must match those read back in
     * getMemoryDetailInformationAtCurrentCursorPosition.
     */
    public static String[] getMemoryDetailInformationGroupByProjection() {
        return new String[] {
            "FILETYPE", SUM_SIZE_FIELD_QUERY_NAME, DatabaseUtils.COUNT_FIELD_QUERY_NAME
        };
    }

    public static String[] getTimestampProjection() {
        return new String[] {"_data", "TIMESTAMP"};
    }

    /**
     * Folds grouped timeline rows into sections keyed by the display name from
     * TimelineCursorUtils, keeping cursor order through the LinkedHashMap. It starts with
     * moveToNext from the cursor's current position, so a fresh cursor is read from its first row.
     * The cursor is always closed before returning.
     */
    public static HashMap<String, Pair<Object, Integer>> buildSections(
            Cursor cursor, SortField sortField, boolean lastModifiedInSecs) {
        LinkedHashMap<String, Pair<Object, Integer>> sections = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            Object sectionRealName = null;
            switch (sortField) {
                case NAME:
                    sectionRealName = cursor.getString(0);
                    if (sectionRealName == null) {
                        sectionRealName = "";
                    }
                    break;
                case DATE_MODIFIED:
                    // Column 1 is the raw date_modified. It is multiplied by 1000 only when the
                    // stored value is in seconds, so that Date receives milliseconds.
                    sectionRealName = new Date(cursor.getLong(1) * (lastModifiedInSecs ? 1000 : 1));
                    break;
                case SIZE:
                    // Column 0 holds the SIZE bucket number from getTimelineGroupByQueryKey.
                    sectionRealName = cursor.getInt(0);
                    break;
            }

            int count = cursor.getInt(2);

            String sectionName = TimelineCursorUtils.getFixedSectionName(sectionRealName);

            // Different raw keys can map to the same display name. In that case the counts are
            // added together, and the stored raw value becomes the latest row's. For example,
            // groups of 3 and 4 that share a name end up as one section with a count of 7.
            if (sections.containsKey(sectionName)) {
                Pair<Object, Integer> object = sections.get(sectionName);
                count += object.second;
            }
            sections.put(sectionName, new Pair<>(sectionRealName, count));
        }
        cursor.close();
        return sections;
    }
}
