/*
 * Checks the documents screen for internal storage: which files it lists, that its loading image
 * goes away once rows show, and that a failed rename leaves the list intact. Each test writes
 * files and opens DocumentsActivity with StorageLocation.INTERNAL under "memorySourceString". It
 * then waits for a known name in the window text before it asserts.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valtalix.mz.R;

import com.valtalix.mz.appui.activity.DocumentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import model.StorageLocation;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DocumentsTest {
  @Test
  public void listsTheDocumentsTheStorageHolds() throws Exception {
    // A document two folders deep and a photo are included, so the list must reach into subfolders
    // and still leave the photo out.
    file("Docs/report.pdf", "%PDF");
    file("Work/Deep/notes.txt", "n");
    file("Pics/photo.jpg", "j");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class);
    intent.putExtra("memorySourceString", StorageLocation.INTERNAL);
    DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
    waitUntil(() -> texts(docs.getWindow().getDecorView()).contains("report.pdf"));
    String shown = texts(docs.getWindow().getDecorView());
    assertTrue(shown, shown.contains("report.pdf"));
    assertTrue(shown, shown.contains("notes.txt"));
    assertFalse(shown, shown.contains("photo.jpg"));
  }

  @Test
  public void theLoadingRingStopsOnceTheListShows() throws Exception {
    file("Docs/report.pdf", "%PDF");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class);
    intent.putExtra("memorySourceString", StorageLocation.INTERNAL);
    DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
    waitUntil(() -> texts(docs.getWindow().getDecorView()).contains("report.pdf"));
    // This is checked after the first row shows, so a loading image left VISIBLE or INVISIBLE
    // fails.
    assertEquals(View.GONE, docs.findViewById(R.id.imgLoadingDocuments).getVisibility());
  }

  @Test
  public void theListShowsAgainAfterARenameToATakenNameFails() throws Exception {
    file("Docs/a.txt", "a");
    file("Docs/b.txt", "b");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class);
    intent.putExtra("memorySourceString", StorageLocation.INTERNAL);
    DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
    waitUntil(() -> texts(docs.getWindow().getDecorView()).contains("a.txt"));
    // The rename starts from the more-actions menu of the row in rv_document_type.
    moreAction(docs.findViewById(R.id.rv_document_type), "a.txt", "Rename");
    // the name dialog belongs to the tab's own fragment manager, so it is reached as the latest dialog
    Dialog named = ShadowDialog.getLatestDialog();
    ((TextView) named.findViewById(R.id.etDialogInput)).setText("b.txt");
    // b.txt already exists in Docs, so confirming must fail rather than overwrite it.
    named.findViewById(R.id.btnOk).performClick();
    String taken = docs.getString(R.string.error_file_already_exists);
    waitUntil(() -> texts(docs.getWindow().getDecorView()).contains(taken));
    // After the error shows, the list must come back with both names; a list left empty or missing
    // a.txt fails here.
    waitUntil(() -> texts(docs.findViewById(R.id.rv_document_type)).contains("a.txt"));
    String shown = texts(docs.findViewById(R.id.rv_document_type));
    assertTrue(shown, shown.contains("a.txt") && shown.contains("b.txt"));
  }
}
