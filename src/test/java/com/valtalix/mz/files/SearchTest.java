/*
 * Checks that a search started from the Phone folder screen finds files by part of their name,
 * including one two levels down, and leaves out others. The files are written first, and then the
 * periodic indexing work is made to run again through WorkManager's test driver, so that it sees
 * them. The query is submitted in SearchActivity, the results are read as visible text, and the
 * recent-query provider must hold the query.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.widget.SearchView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchTest {
  @Test
  public void findsFilesByNameAndRemembersTheQuery() throws Exception {
    file("Docs/budget-2024.xlsx", "b");
    file("Docs/Deep/budget-notes.txt", "n");
    file("Docs/holiday.jpg", "h");
    // the hourly indexing runs again, now that the files are there
    androidx.work.WorkManager work = androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
    // Marks the period of the first work under the unique name "Indexing work" as elapsed, so the
    // test driver runs it now; get(0) needs that name to hold at least one work.
    androidx.work.testing.WorkManagerTestInitHelper.getTestDriver(org.robolectric.RuntimeEnvironment.getApplication())
        .setPeriodDelayMet(work.getWorkInfosForUniqueWork("Indexing work").get().get(0).getId());
    FolderContentActivity folder = openFolder();
    shadowOf(folder).clickMenuItem(R.id.action_search_files);
    idle();
    SearchActivity search = next(folder, SearchActivity.class);
    ((SearchView) search.findViewById(R.id.searchView)).setQuery("budget", true);
    // Waits for the deepest match, Docs/Deep/budget-notes.txt, before reading all results at once.
    waitUntil(() -> texts(search.findViewById(R.id.content_frame)).contains("budget-notes.txt"));
    String found = texts(search.findViewById(R.id.content_frame));
    assertTrue(found, found.contains("budget-2024.xlsx") && found.contains("budget-notes.txt"));
    assertFalse(found, found.contains("holiday.jpg"));
    // Submitting with setQuery(..., true) must have stored the query; the provider's first row
    // gives "budget" in its "query" column, and try-with-resources closes the cursor.
    try (Cursor recent = search.getContentResolver().query(
        Uri.parse("content://com.valtalix.mz.appui.provider.SearchSuggestionsProvider/suggestions"),
        null, null, null, null)) {
      assertTrue(recent.moveToFirst());
      assertEquals("budget", recent.getString(recent.getColumnIndex("query")));
    }
  }
}
