package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.RecentFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import model.FileCategory;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecentFilesTest {
  @Test
  public void listsTheFilesOpenedFromMyFiles() throws Exception {
    file("Docs/opened.txt", "o");
    file("Docs/untouched.txt", "u");
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("opened.txt"));
    tapRow(list(folder), "opened.txt");
    idle();

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentFilesActivity.class);
    intent.putExtra("ARG_FILE_TYPE", FileCategory.ALL.ordinal());
    RecentFilesActivity recent = Robolectric.buildActivity(RecentFilesActivity.class, intent).setup().get();
    waitUntil(() -> texts(recent.findViewById(R.id.content_frame)).contains("opened.txt"));
    String shown = texts(recent.findViewById(R.id.content_frame));
    assertTrue(shown, shown.contains("opened.txt"));
    assertFalse(shown, shown.contains("untouched.txt"));
  }
}
