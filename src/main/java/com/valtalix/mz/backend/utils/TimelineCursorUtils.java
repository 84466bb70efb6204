/*
 * Merges the section headers of one or more timeline cursors into one ordered map from display
 * name to the section's key object and its summed item count. A first pass gathers the section
 * keys of every TimelineCursor into a TreeMap ordered by sortOrder, which drops duplicates. A
 * second pass names each key with getFixedSectionName and adds up the counts stored under that
 * name in every cursor. Keys may be month dates, strings or size bucket numbers, and the same
 * naming is used both to look up counts and to label the result.
 */
package com.valtalix.mz.backend.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.ui.uiutils.DateFormatter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TimelineCursorUtils {

    private static TimelineCursorUtils timelineCursorUtils;

    public static TimelineCursorUtils getInstance() {
        if (timelineCursorUtils == null) {
            timelineCursorUtils = new TimelineCursorUtils();
        }
        return timelineCursorUtils;
    }

    public LinkedHashMap<String, Pair<Object, Integer>> getSortedSections(SourceCountCursor tempCursor, SortOrder sortOrder) {
        // Wraps a single cursor in a list so it goes through the same merge.
        return getSortedSections(Arrays.asList(tempCursor), sortOrder);
    }

    public LinkedHashMap<String, Pair<Object, Integer>> getSortedSections(List<SourceCountCursor> sourceCursorsList, SortOrder sortOrder) {
        TreeMap<Object, Integer> tree = getTree(sortOrder);
        // Cursors that are not TimelineCursor instances add no sections here and no counts below.
        for (Cursor tempCursor : sourceCursorsList) {
            if (tempCursor instanceof TimelineCursor) {
                HashMap<String, Pair<Object, Integer>> sections = ((TimelineCursor) tempCursor).getSections();
                if (sections == null || sections.isEmpty())
                    continue;
                Iterator it = sections.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Pair<Object, Integer>> pair = (Map.Entry) it.next();
                    // Only the key object matters here: the 0 value is never read, and keys that
                    // are equal under the comparator collapse into one entry.
                    tree.put(pair.getValue().first, 0);
                }
            }
        }
        // Insertion order follows the tree, so iterating the result gives sections in sortOrder.
        LinkedHashMap<String, Pair<Object, Integer>> sectionResult = new LinkedHashMap<>();
        Iterator it = tree.keySet().iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            String fixedSection = getFixedSectionName(obj);
            int itemCount = 0;
            for (Cursor tempCursor : sourceCursorsList) {
                if (tempCursor instanceof TimelineCursor) {
                    HashMap<String, Pair<Object, Integer>> sections = ((TimelineCursor) tempCursor).getSections();
                    if (sections == null)
                        continue;
                    // Each cursor's sections are looked up by the fixed name, so their map keys
                    // must match getFixedSectionName; a cursor without that section adds nothing.
                    // For example, counts 3 and 4 under one month name give 7.
                    Pair<Object, Integer> pair = sections.get(fixedSection);
                    if (pair == null)
                        continue;
                    itemCount += pair.second;
                }
            }
            // Two keys with the same name, such as two dates in one month, share one entry: the
            // later pair replaces the value, but the entry keeps its first position.
            sectionResult.put(fixedSection, new Pair<>(obj, itemCount));
        }
        return sectionResult;
    }

    private TreeMap<Object, Integer> getTree(final SortOrder sortOrder) {
        // Keys of different types, or of any other type, compare as 0, so the tree treats them as
        // the same key.
        TreeMap<Object, Integer> tree = new TreeMap<>(new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int result = 0;
                if (lhs instanceof Date && rhs instanceof Date) {
                    result = ((Date) lhs).compareTo((Date) rhs);
                } else if (lhs instanceof String && rhs instanceof String) {
                    // Case is ignored to match the upper-cased names made from strings.
                    result = ((String) lhs).compareToIgnoreCase((String) rhs);
                } else if (lhs instanceof Integer && rhs instanceof Integer) {
                    result = ((Integer) lhs).compareTo((Integer) rhs);
                }
                return (sortOrder == SortOrder.ASCENDING ? 1 : -1) * result;
            }
        });
        return tree;
    }


    /**
     * Returns null for any object that is not a Date, String or Integer.
     */
    public String getFixedSectionName(Object obj) {
        String result = null;
        if (obj instanceof Date) {
            result = DateFormatter.getInstance().DATE_FORMAT_SECTION_MONTH.format((Date) obj);
        } else if (obj instanceof String) {
            result = ((String) obj).toUpperCase();
        } else if (obj instanceof Integer) {
            result = sectionNameForSizeInterval((Integer) obj);
        }
        return result;
    }

    /**
     * Maps bucket numbers 0 to 5 to size range labels read through the app context; any other
     * number gives null.
     */
    private String sectionNameForSizeInterval(int interval) {
        String res = null;
        int stringRes = -1;
        switch (interval) {
            case 0:
                stringRes = R.string.size_under_100_bytes;
                break;
            case 1:
                stringRes = R.string.size_100_bytes_10kb;
                break;
            case 2:
                stringRes = R.string.size_10kb_1mb;
                break;
            case 3:
                stringRes = R.string.size_1mb_100mb;
                break;
            case 4:
                stringRes = R.string.size_100mb_1gb;
                break;
            case 5:
                stringRes = R.string.size_above_1gb;
                break;
        }
        if (stringRes != -1) {
            Context context = BaseApp.getContext();
            res = context.getString(stringRes);
        }
        return res;
    }

}
