package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import album.FileItem;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecentFilesTest {
  @Test
  public void myFilesShowsTheFilesOpenedFromAFolderWhenTheUserComesBack() throws Exception {
    file("Docs/opened.txt", "o");
    file("Docs/untouched.txt", "u");
    file("Docs/photo.jpg", "jpeg");
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("opened.txt"));
    tapRow(list(folder), "opened.txt");
    next(folder, AppZipDocumentMiscActivity.class).finish();
    tapRow(list(folder), "photo.jpg");
    next(folder, MediaViewerActivity.class).finish();
    folder.onBackPressed();

    DrawerActivity drawer = backToDrawer();
    RecyclerView recents = drawer.findViewById(R.id.rvRecentFiles);
    waitUntil(() -> recents.getAdapter().getItemCount() == 2);
    assertEquals(2, recents.getAdapter().getItemCount());
    // the latest first: the picture opens in the viewer, the text file in the file screen
    tap(recents.getChildAt(1));
    FileItem shown = (FileItem) next(drawer, AppZipDocumentMiscActivity.class).getIntent().getSerializableExtra("fileMetaData");
    assertEquals("opened.txt", shown.getName());
  }
}
