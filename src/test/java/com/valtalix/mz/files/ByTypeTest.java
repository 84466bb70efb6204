/*
 * Covers the by-category route of a copy. From the copy/move screen it opens the category view and
 * checks the document count. It then picks one document and checks that the destination picker
 * receives both the copy action and exactly that file, passed through the shared query cache. A
 * second test opens the document list directly and checks that a refresh picks up a file written
 * after the first listing.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.CopyOrMoveActivity;
import com.valtalix.mz.appui.activity.CopyOrMoveByTypeActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTypeActivity;

import model.FileAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ByTypeTest {
  @Test
  public void countsTheDocumentsAndHandsThePickedOnesToTheDestinationPicker() throws Exception {
    // There are three files in three folders, and the test expects only the .pdf and .txt to count
    // as documents, so the count reads "2 files" and the photo is left out.
    file("Docs/report.pdf", "%PDF");
    file("Work/notes.txt", "n");
    file("Pics/photo.jpg", "j");
    // as My Files' copy button starts it
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopyOrMoveActivity.class);
    intent.putExtra("fileAction", FileAction.COPY_TO);
    CopyOrMoveActivity copy = Robolectric.buildActivity(CopyOrMoveActivity.class, intent).setup().get();
    idle();
    // Tapping llType must start CopyOrMoveByTypeActivity, the class next() is given.
    copy.findViewById(R.id.llType).performClick();
    idle();
    CopyOrMoveByTypeActivity byType = next(copy, CopyOrMoveByTypeActivity.class);
    // Waiting until the bar leaves VISIBLE and then asserting GONE also rejects a bar left
    // INVISIBLE.
    waitUntil(() -> byType.findViewById(R.id.progressBarDocuments).getVisibility() != View.VISIBLE);
    assertEquals(View.GONE, byType.findViewById(R.id.progressBarDocuments).getVisibility());
    String counts = texts(byType.findViewById(R.id.tvTotalDocuments));
    assertTrue(counts, counts.startsWith("2 files"));
    // The documents row carries on to FileTypeActivity, where single files are picked.
    byType.findViewById(R.id.llDocuments).performClick();
    idle();
    FileTypeActivity pick = next(byType, FileTypeActivity.class);
    waitUntil(() -> texts(pick.findViewById(R.id.rvFile)).contains("report.pdf"));
    // A long press selects the row; btnFileOperation then starts the destination picker with that
    // selection.
    row(pick.findViewById(R.id.rvFile), "report.pdf").performLongClick();
    idle();
    pick.findViewById(R.id.btnFileOperation).performClick();
    idle();
    FileOperationActivity destination = next(pick, FileOperationActivity.class);
    // The action chosen on the first screen must survive the two screens in between.
    assertEquals(FileAction.COPY_TO, destination.getIntent().getSerializableExtra("fileAction"));
    // The picked files are not in the intent itself. It holds only an int key, read as -1 when
    // absent, which QueryCache maps to the list.
    java.util.List<album.FileItem> picked = album.QueryCache.getInstance()
        .getItemList(destination.getIntent().getIntExtra("fileSelectionAction", -1));
    assertEquals(1, picked.size());
    assertEquals("report.pdf", picked.get(0).getName());
  }

  @Test
  public void aSwipeDownListsTheFilesAddedSinceTheScreenOpened() throws Exception {
    file("Docs/report.pdf", "%PDF");
    // This test opens the picker directly with the DOCUMENTS category and a copy action, skipping
    // the screens of the first test.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileTypeActivity.class);
    intent.putExtra("fileType", model.FileCategory.DOCUMENTS);
    intent.putExtra("fileAction", FileAction.COPY_TO);
    FileTypeActivity pick = Robolectric.buildActivity(FileTypeActivity.class, intent).setup().get();
    waitUntil(() -> texts(pick.findViewById(R.id.rvFile)).contains("report.pdf"));
    // notes.txt is written after the first listing, so it can only show up through the refresh.
    file("Work/notes.txt", "n");
    SwipeRefreshLayout swipe = pick.findViewById(R.id.swipeToRefreshFiles);
    // The private mListener is read by reflection and onRefresh() is called on it directly, which
    // runs the handler a swipe gesture would run; setRefreshing(true) would only show the spinner
    // without notifying the listener. If the library renames the field, getDeclaredField throws
    // NoSuchFieldException.
    java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    waitUntil(() -> texts(pick.findViewById(R.id.rvFile)).contains("notes.txt"));
    assertTrue(texts(pick.findViewById(R.id.rvFile)), texts(pick.findViewById(R.id.rvFile)).contains("notes.txt"));
  }
}
