package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valtalix.mz.R;

import com.valtalix.mz.appui.activity.DocumentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import model.StorageLocation;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DocumentsTest {
  @Test
  public void listsTheDocumentsTheStorageHolds() throws Exception {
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
    assertEquals(View.GONE, docs.findViewById(R.id.imgLoadingDocuments).getVisibility());
  }
}
