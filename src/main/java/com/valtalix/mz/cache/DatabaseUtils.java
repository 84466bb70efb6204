/*
 * Builds SQL fragments for queries over a cached file-metadata table and the media store (ORDER BY
 * clauses, WHERE selections with bound arguments, grouping keys and projections) and turns result
 * cursors back into model objects. For sectioned lists, getTimelineGroupByQueryKey and
 * getTimelineGroupByProjection describe a grouped query whose rows buildSections folds into named
 * sections. The memory-detail projection feeds memoryDetailInformationCursorToList in the same
 * way. The readers depend on the column positions and aliases those projections fix, so a
 * projection and its reader must change together.
 */
package com.valtalix.mz.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.util.Pair;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.utils.TimelineCursorUtils;
import com.valtalix.mz.cache.database.FilesMetadataTable;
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

    /**
     * Alias SIZE must match SUM_SIZE_FIELD_NAME, because
     * getMemoryDetailInformationAtCurrentCursorPosition reads the summed value back by that name.
     */
    private static final String SUM_SIZE_FIELD_QUERY_NAME = "SUM(_size) AS SIZE";
    // Extracts the file name from the _data path column
    public static final String HAMMER_QUERY = "substr(substr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1),instr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1), '/') + 1), instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1),instr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1), '/') + 1), '/') + 1), instr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1),instr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1), '/') + 1), instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1),instr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1), '/') + 1), '/') + 1), '/') + 1), instr(substr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1),instr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1), '/') + 1), instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1),instr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1), '/') + 1), '/') + 1), instr(substr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1),instr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1), '/') + 1), instr(substr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1),instr(substr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), instr(substr(substr(_data, instr(_data, '/') + 1), instr(substr(_data, instr(_data, '/') + 1), '/') + 1), '/') + 1), '/') + 1), '/') + 1), '/') + 1), '/') + 1)";
    /**
     * Created lazily by getInstance and reused afterwards; the class keeps no other state, so
     * every caller shares this one object.
     */
    private static DatabaseUtils mDatabaseUtils = null;
    private static final String COUNT_FIELD_NAME = "COUNT";
    private static final String SUM_SIZE_FIELD_NAME = "SIZE";
    /**
     * Alias COUNT must match COUNT_FIELD_NAME; in the timeline projection it also sits third, at
     * column 2, where buildSections reads it.
     */
    private static final String COUNT_FIELD_QUERY_NAME = "COUNT(*) AS COUNT";

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static DatabaseUtils getInstance() {
        if (mDatabaseUtils == null) {
            mDatabaseUtils = new DatabaseUtils();
        }
        return mDatabaseUtils;
    }

    /**
     * Returns the database string for OrderBy used in request to send to the database
     */
    public String getDatabaseOrderBy(SortField field, SortOrder order, boolean showFoldersFirst) {
        // The result is a plain ORDER BY expression without the ORDER BY keyword, for example
        // "CASE WHEN FILETYPE = <folder value> THEN 0 ELSE 1 END, _display_name COLLATE NOCASE
        // ASC" for NAME, ASCENDING and folders first.
        StringBuilder sortString = new StringBuilder();

        // Folder rows get key 0 and all other rows get 1, so folders sort ahead of files whatever
        // the requested order of the main field.
        if (showFoldersFirst) {
            sortString.append("CASE WHEN FILETYPE = ").append(FileType.FOLDER.getValue()).append(" THEN 0 ELSE 1 END, ");
        }

        // Column choice and direction come from separate helpers so the COLLATE and ASC/DESC
        // suffix rules are shared with the media-store variants.
        sortString.append(getCacheDatabaseSortField(field));
        sortString.append(getSortFieldWithCollate(field, order));

        return sortString.toString();
    }


    /**
     * Maps a sort field to a column of the cache table; numeric columns are CAST to REAL so that
     * values stored as text still compare as numbers. ID matches no case and the result stays
     * null.
     */
    private String getCacheDatabaseSortField(SortField sortField) {
        String name = null;
        switch (sortField) {
            case DATE_MODIFIED:
                name = "CAST(date_modified AS REAL)";
                break;
            case NAME:
                name = "_display_name";
                break;
            case SIZE:
                name = "CAST(_size AS REAL)";
                break;
            case ID:
                break;
            case TYPE:
                name = "FILETYPE";
                break;
        }
        return name;
    }

    /**
     * Same mapping as getCacheDatabaseSortField, except that TYPE sorts on media_type, because the
     * media store has no FILETYPE column.
     */
    private String getMediaStoreDatabaseSortField(SortField sortField) {
        String name = null;
        switch (sortField) {
            case DATE_MODIFIED:
                name = "CAST(date_modified AS REAL)";
                break;
            case NAME:
                name = "_display_name";
                break;
            case SIZE:
                name = "CAST(_size AS REAL)";
                break;
            case ID:
                break;
            case TYPE:
                name = "media_type";
                break;
        }
        return name;
    }

    /**
     * Album listings sort NAME on album; ID and TYPE leave the result null.
     */
    private String getDatabaseSortFieldAlbums(SortField sortField) {
        String name = null;
        switch (sortField) {
            case DATE_MODIFIED:
                name = "CAST(date_modified AS REAL)";
                break;
            case NAME:
                name = "album";
                break;
            case SIZE:
                name = "CAST(_size AS REAL)";
                break;
            case ID:
                case TYPE:
                break;
        }
        return name;
    }

    /**
     * Artist listings sort NAME on artist; ID and TYPE leave the result null.
     */
    private String getDatabaseSortFieldArtist(SortField sortField) {
        String name = null;
        switch (sortField) {
            case DATE_MODIFIED:
                name = "CAST(date_modified AS REAL)";
                break;
            case NAME:
                name = "artist";
                break;
            case SIZE:
                name = "CAST(_size AS REAL)";
                break;
            case ID:case TYPE:
                break;
        }
        return name;
    }

    /**
     * Returns only the suffix that follows the column expression, such as " COLLATE NOCASE DESC"
     * for NAME and DESCENDING, or " ASC" for SIZE and ASCENDING.
     */
    private String getSortFieldWithCollate(SortField field, SortOrder orderBy) {
        StringBuilder sortString = new StringBuilder();
        // Only name sorting ignores letter case; numeric and type columns use their plain
        // ordering.
        if (field == SortField.NAME) {
            sortString.append(" COLLATE NOCASE");
        }

        // Any other order value adds no direction, so SQL's default ascending order applies.
        switch (orderBy) {
            case ASCENDING:
                sortString.append(" ASC");
                break;
            case DESCENDING:
                sortString.append(" DESC");
                break;
            default:
                break;
        }

        return sortString.toString();
    }


    /**
     * Returns the database string for OrderBy used in request to send to the database
     */
    public String getMediaStoreOrderBy(SortField field, SortOrder order, boolean showFoldersFirst) {
        // The leading term is a boolean that is 0 for rows with no mime type and no non-zero size
        // with an extension-like path, so such rows (taken as folders) sort first in the default
        // ascending order.
        StringBuilder sortString = new StringBuilder();

        if (showFoldersFirst) {
            sortString.append("mime_type IS NOT NULL OR (_size IS NOT NULL AND _size > 0 AND _data LIKE '%/%.%'), ");
        }

        // Uses getMediaStoreSortField rather than the cache mapping, so NAME can fall back to a
        // name taken from the path.
        sortString.append(getMediaStoreSortField(field));
        sortString.append(getSortFieldWithCollate(field, order));

        return sortString.toString();
    }

    /**
     * Returns the database string for OrderBy used in request to send to the database for albums
     */
    public String getMediaStoreOrderBy(SortField field, SortOrder order) {
        // Sorts on the album columns and takes no folders-first flag.
        String sortString = getDatabaseSortFieldAlbums(field);
        sortString += getSortFieldWithCollate(field, order);
        return sortString;
    }

    /**
     * Returns the database string for OrderBy used in request to send by artist table
     */
    public String getMediaStoreOrderByArtist(SortField field, SortOrder order) {
        // Same construction as the album variant, but NAME sorts on artist.
        String sortString = getDatabaseSortFieldArtist(field);
        sortString += getSortFieldWithCollate(field, order);
        return sortString;
    }

    /**
     * Only NAME differs from getMediaStoreDatabaseSortField; every other field is delegated to it.
     */
    private String getMediaStoreSortField(SortField sortField) {
        String name = null;
        switch (sortField) {
            case NAME:
                // Falls back to a name taken from the path when the display name is missing
                if (Build.VERSION.SDK_INT > 19) {
                    // COALESCE uses the display name when it is not null and the path-derived
                    // expression otherwise.
                    name = "COALESCE(_display_name," + HAMMER_QUERY + ")";
                } else {
                    // On SDK 19 and below, rows without a display name sort by their whole path.
                    name = "COALESCE(_display_name,_data)";
                }
                break;
            default:
                name = getMediaStoreDatabaseSortField(sortField);
                break;
        }
        return name;
    }

    /**
     * The returned SQL expression becomes the first column of the grouped projection, and rows
     * with equal values fall in one section. ID and TYPE give null.
     */
    public String getTimelineGroupByQueryKey(SortField sortField) {
        String name = null;
        switch (sortField) {
            case DATE_MODIFIED:
                // Groups by month and year of a Unix-seconds timestamp, for example "03 2021"; the
                // format puts the month first, so the key's text order is not date order.
                name = "strftime('%m %Y', date_modified, 'unixepoch')";
                break;
            case NAME:
                // Groups by the lowercased first character of the display name, so "Apple" and
                // "apple" share section "a".
                name = "lower(substr(_display_name,1,1))";
                break;
            case SIZE:
                // Buckets sizes in bytes into 0 to 5; 5000 passes "> 100" but not "> 10240" and
                // falls in bucket 1, while 2,000,000 passes "> 1048576" and falls in bucket 3.
                name = "case when _size > 1024*1024*1024 then 5 when _size > 1024*1024*100 then 4 when _size > 1024*1024 then 3 when _size > 1024*10 then 2 when _size > 100 then 1 else 0 end";
                break;
            case ID:
                break;
            case TYPE:
                break;
        }
        return name;
    }

    /**
     * Column order is fixed: group key at 0, raw sort column at 1, count at 2, matching the
     * indexes that buildSections reads.
     */
    public String[] getTimelineGroupByProjection(String groupbyQueryKey, SortField mainField) {

        return new String[] {
            groupbyQueryKey,
            getSortField(mainField),
            COUNT_FIELD_QUERY_NAME
        };
    }

    /**
     * Returns the raw, uncast column name that the grouped projection uses; TYPE gives null.
     */
    public String getSortField(SortField mainField) {
        String name = null;
        switch (mainField) {
            case DATE_MODIFIED:
                name = "date_modified";
                break;
            case NAME:
                name = "_display_name";
                break;
            case SIZE:
                name = "_size";
                break;
            case ID:
                name = "_id";
                break;
            case TYPE:
                break;
        }
        return name;
    }


    /**
     * Build a Hashmap of the sections found in the cursor
     *
     * @param cursor The cursor containing elements on the section
     * @param mainField The sort SORT_FIELD used
     * @return An HashMap with the section name and its value and item count
     */
    public HashMap<String, Pair<Object, Integer>> buildSections(Cursor cursor, SortField mainField,
                                                                boolean isInternal) {
        // A LinkedHashMap keeps sections in the cursor's row order, which matches the sort order
        // of the grouped query.
        LinkedHashMap<String, Pair<Object, Integer>> hashMap = new LinkedHashMap<String, Pair<Object, Integer>>();

        // The cursor is read from its current position onward, so it should be positioned before
        // the first row when passed in.
        while (cursor.moveToNext()) {
            Object sectionListValue = null;

            switch (mainField) {
                case NAME:
                    // Column 0 holds the group key, for example the lowercased first letter; a
                    // null name becomes the empty string.
                    sectionListValue = cursor.getString(0);
                    if (sectionListValue == null) {
                        sectionListValue = "";
                    }
                    break;
                case DATE_MODIFIED:
                    // Column 1 holds the raw date; internal storage stores seconds, multiplied by
                    // 1000 to reach Date's milliseconds, while other sources are taken as already
                    // in milliseconds.
                    sectionListValue = new Date(cursor.getLong(1)
                            * (isInternal ? 1000 : 1));
                    break;
                case SIZE:
                    sectionListValue = cursor.getInt(0);
                    break;
            }

            // Column 2 holds the COUNT(*) of the group.
            int count = cursor.getInt(2);

            String nameSection = TimelineCursorUtils.getInstance().getFixedSectionName(sectionListValue);
            // Several grouped rows can map to the same fixed section name; their counts add up,
            // for example rows counting 3 and 4 give a section of 7, and the stored value becomes
            // that of the later row.
            if (hashMap.containsKey(nameSection)) {
                Pair<Object, Integer> pair = hashMap.get(nameSection);
                count = count + pair.second;
            }

            hashMap.put(nameSection, new Pair<Object, Integer>(
                sectionListValue, count));

        }
        // The cursor is closed here in every case, so callers must not reuse it afterwards.
        cursor.close();
        return hashMap;
    }

    /**
     * Reads the cursor's current row without moving it; returns null for a null or closed cursor
     * or when reading the row throws.
     */
    public IFileMetadata getFileMetadataAtCurrentCursorPosition(Cursor cursor) {
        IFileMetadata itemEntry = null;
        if (cursor != null && !cursor.isClosed()) {
            try {
                itemEntry = FilesMetadataTable.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
            } catch (Exception e) {

            }
        }
        return itemEntry;
    }

    /**
     * Same guards and null result as the full variant, but delegates to the short reader of
     * FilesMetadataTable.
     */
    public IFileMetadata getShortFileMetadataAtCurrentCursorPosition(Cursor cursor) {
        IFileMetadata itemEntry = null;
        if (cursor != null && !cursor.isClosed()) {
            try {
                itemEntry = FilesMetadataTable.getInstance().getShortFileMetadataAtCurrentCursorPosition(cursor);
            } catch (Exception e) {
            }
        }
        return itemEntry;
    }

    /**
     * Generate the sql query selection (where string) and the selection arguments
     * @param parentFile File used as the parent to build sql query
     * @param isRecursive Determines if the query has to return all files present in the parent (at any levels) or only the first level children
     * @param fileType the FileType
     * @return Pair of selection (where clause) and the selection arguments
     */
    public Pair<String, String[]> getDatabaseSelectionArgs(IFileMetadata parentFile, boolean isRecursive, FileType fileType, boolean isBackup) {
        String selection;
        List<String> selectionArgs = new ArrayList<>();
        // Selections match against the _data path column with the parent URI's string form.
        String parentPath = parentFile.getUri().toString();
        if (isRecursive) {
            // A trailing slash makes "/sdcard/Music" match "/sdcard/Music/a.mp3" but not
            // "/sdcard/Musical/a.mp3".
            String parentPrefix = parentPath.endsWith("/") ? parentPath : parentPath + "/";
            if (isBackup) {
                //query used for backup
                selection = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";
                // The leading % lets the prefix match anywhere in the path, so every level below
                // the parent qualifies.
                selectionArgs.add("%" + parentPrefix + "%");
                // Any path with a component that starts with a dot (a hidden file or folder) is
                // excluded.
                selectionArgs.add("%/.%");
                // The backup query also drops any path containing this literal.
                selectionArgs.add("%MemoryZone%");
            } else {
                //all files recursive
                selection = "_data LIKE ? AND _data NOT LIKE ?";
                selectionArgs.add("%" + parentPrefix + "%");
                selectionArgs.add("%/.%");
            }
        } else if (parentFile instanceof FileRootMetadata) {
            //exclude hidden files only on first level
            selection = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";
            // Patterns of the root branch: parentPath% keeps paths under the root, parentPath%/%
            // drops paths with a further slash after it, the exact parentPath drops the root
            // itself, and %/.% drops hidden entries.
            selectionArgs.add(parentPath + "%");
            selectionArgs.add(parentPath + "%/%");
            selectionArgs.add(parentPath);
            selectionArgs.add("%/.%");
        } else {
            //exclude hidden files only on first level
            int count = StringUtils.countMatches(parentPath, File.separator) + 1;

            // Direct children have exactly one more slash than the parent; for
            // "/storage/emulated/0/DCIM" there are 4 separators, so count is 5, which
            // "/storage/emulated/0/DCIM/a.jpg" has.
            selection = "_data LIKE ? AND _data NOT LIKE ? AND _data != ?" +
                " AND _data NOT LIKE ? AND (SELECT LENGTH(_data) - LENGTH(REPLACE(_data, '/', ''))) = " + count;
            // The first two patterns keep paths below the parent and drop those with a further
            // subfolder, working together with the slash count.
            selectionArgs.add("%" + parentPath + "/%");
            selectionArgs.add("%" + parentPath + "/%/%");
            selectionArgs.add("%" + parentPath);
            selectionArgs.add("%/.%");
        }


        // The type filter is appended after the path filter, so its argument must be added last to
        // keep placeholders and arguments aligned.
        if (fileType != null) {
            selection += " AND FILETYPE =? ";
            // APPS is stored in the FILETYPE column as -1 rather than its enum value.
            int value = fileType == FileType.APPS ? -1 : fileType.getValue();
            selectionArgs.add(Integer.toString(value));
        }
        // Arguments appear in the same order as the ? placeholders in the selection.
        Pair<String, String[]> pair = new Pair<>(selection, selectionArgs.toArray(new String[selectionArgs.size()]));
        return pair;
    }

    /**
     * Projection of path and TIMESTAMP columns for the cache table.
     */
    public String[] getTimestampProjection() {
        return new String[] { "_data", "TIMESTAMP" };
    }

    /**
     * @param consumeCursor if set to true this function will close the cursor passed
     */
    public List<IFileMetadata> fileMetadataCursorToList(Cursor cursor, boolean consumeCursor) {
        // A null cursor or one with no rows gives an empty list.
        List<IFileMetadata> fileMetaDataList = new ArrayList<>();
        if (cursor != null) {
            IFileMetadata itemEntry = null;
            // moveToFirst makes the walk start from the first row whatever the cursor's earlier
            // position.
            if (cursor.moveToFirst()) {
                do {
                    itemEntry = getFileMetadataAtCurrentCursorPosition(cursor);
                    // A row that fails to read is added as null, so the list can contain null
                    // entries.
                    fileMetaDataList.add(itemEntry);
                } while (cursor.moveToNext());
            }
            // With consumeCursor false the caller still owns the cursor and must close it.
            if (consumeCursor) {
                cursor.close();
            }
        }
        return fileMetaDataList;
    }

    /**
     * Groups by FILETYPE, with the total size and the row count under the aliases that the
     * memory-detail reader looks up.
     */
    public String[] getMemoryDetailInformationGroupByProjection() {
        return new String[] {
            "FILETYPE",
            SUM_SIZE_FIELD_QUERY_NAME,
            COUNT_FIELD_QUERY_NAME
        };
    }

    /**
     * Same walk and ownership rule as fileMetadataCursorToList, with one MemoryDetailInformation
     * per grouped row.
     */
    List<MemoryDetailInformation> memoryDetailInformationCursorToList(Cursor cursor, boolean consumeCursor) {
        List<MemoryDetailInformation> list = new ArrayList<>();
        if (cursor != null) {
            MemoryDetailInformation memoryDetailInformation;
            if (cursor.moveToFirst()) {
                do {
                    memoryDetailInformation = getMemoryDetailInformationAtCurrentCursorPosition(cursor);
                    list.add(memoryDetailInformation);
                } while (cursor.moveToNext());
            }
            if (consumeCursor) {
                cursor.close();
            }
        }
        return list;
    }

    private MemoryDetailInformation getMemoryDetailInformationAtCurrentCursorPosition(Cursor cursor) {
        ContentValues contentValues = new ContentValues();
        // Copies the whole row into ContentValues so the columns can be read by alias rather than
        // by index.
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, contentValues);

        FileType fileType = FileType.fromInt(contentValues.getAsInteger("FILETYPE"));
        // COUNT and SIZE are unboxed into primitives, so the row must hold non-null values under
        // both aliases.
        int count = contentValues.getAsInteger(COUNT_FIELD_NAME);
        long size = contentValues.getAsLong(SUM_SIZE_FIELD_NAME);

        return new MemoryDetailInformation(fileType, count, size);
    }
}
