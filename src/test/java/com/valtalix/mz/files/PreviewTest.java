/*
 * Opens a PDF and a ZIP from the folder screen into the preview screen and checks two things: the
 * document is handed to a viewer app, and both files can be shared. A fake viewer activity is
 * registered with the package manager for both MIME types, so that view intents have somewhere to
 * resolve. The same share check runs for each file in a loop.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PreviewTest {
  @Test
  public void opensAndSharesADocumentAndAnArchive() throws Exception {
    File pdf = file("Docs/manual.pdf", "%PDF-1.4");
    File zip = file("Docs/bundle.zip", "PK");
    // the phone has a viewer app for documents and archives
    android.content.ComponentName viewer = new android.content.ComponentName("org.example.viewer", "org.example.viewer.View");
    android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
    filter.addDataType("application/pdf");
    filter.addDataType("application/zip");
    // CATEGORY_DEFAULT is needed for the filter to match intents started implicitly, and both
    // types go in one filter for the one viewer.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
    shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("bundle.zip"));
    for (File f : new File[] {pdf, zip}) {
      tapRow(list(folder), f.getName());
      AppZipDocumentMiscActivity preview = next(folder, AppZipDocumentMiscActivity.class);
      // Only the PDF is expected to start a viewer on opening; for the ZIP, no such start is
      // checked before sharing.
      if (f == pdf) {
        // a document opens in the viewer app at once
        waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the actual ACTION_VIEW intent with the PDF MIME
        // type is inside its EXTRA_INTENT.
        Intent view = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
      }
      // Sharing uses the preview's own share button, and the ACTION_SEND stream path must equal
      // the file's absolute path.
      preview.findViewById(R.id.action_share).performClick();
      waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
      Intent chooser = shadowOf(preview).getNextStartedActivity();
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals(f.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
  }
}
