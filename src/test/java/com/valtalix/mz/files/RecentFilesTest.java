/*
 * Checks how files that the user opens are recorded and shown as recent files: in My Files on the
 * drawer screen, in the All Recent Files screen with its type tabs and source filters, and after a
 * database version change. Files are marked opened either through the screens or directly through
 * the metadata store by opened(). The tests then read the drawer's recents list, whose latest
 * entry comes first, and which screen a tapped entry opens.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import androidx.preference.PreferenceManager;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.RecentFilesActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import album.FileItem;
import app.permission.StorageManager2;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecentFilesTest {
  @Test
  public void myFilesShowsTheFilesOpenedFromAFolderWhenTheUserComesBack() throws Exception {
    // untouched.txt is never opened, so it must stay out of the two recents.
    file("Docs/opened.txt", "o");
    file("Docs/untouched.txt", "u");
    file("Docs/photo.jpg", "jpeg");
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("opened.txt"));
    tapRow(list(folder), "opened.txt");
    next(folder, AppZipDocumentMiscActivity.class).finish();
    tapRow(list(folder), "photo.jpg");
    next(folder, MediaViewerActivity.class).finish();
    // Leaving the folder and returning to the drawer is what makes My Files show the files opened
    // meanwhile.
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

  @Test
  public void myFilesMoreOpensAllRecentFiles() throws Exception {
    opened("internal", file("Docs/report.txt", "r"));
    DrawerActivity drawer = myFiles();
    tap(drawer.findViewById(R.id.btnMoreFiles));
    next(drawer, RecentFilesActivity.class);
  }

  @Test
  public void aPhotoAmongMyFilesRecentFilesOpensAtItsPageInTheViewer() throws Exception {
    // opened in turn, so the latest comes first: the text file, the beach, the hill
    for (File f : new File[] {file("Pics/hill.jpg", "jpeg"), file("Pics/beach.jpg", "jpeg"), file("Docs/report.txt", "r")}) {
      // Each file is marked opened only after the clock has moved past the previous one, so no two
      // entries share an opening time and the order is fixed.
      long before = System.currentTimeMillis();
      waitUntil(() -> System.currentTimeMillis() > before);
      opened("internal", f);
    }
    DrawerActivity drawer = myFiles();
    RecyclerView recents = drawer.findViewById(R.id.rvRecentFiles);
    waitUntil(() -> recents.getAdapter().getItemCount() == 3);
    // Row 1 is beach.jpg, and the viewer's current page, found through the pager adapter, must
    // show that photo rather than the first one.
    tap(recents.getChildAt(1));
    MediaViewerActivity viewer = next(drawer, MediaViewerActivity.class);
    ViewPager pages = viewer.findViewById(R.id.photoViewPager);
    Fragment page = (Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
    assertEquals("beach.jpg", ((FileItem) page.getArguments().getSerializable("fileMetaData")).getName());
  }

  @Test
  public void aPhotoOpenedSinceMyFilesShowedOpensFromItsRecentFiles() throws Exception {
    opened("internal", file("Pics/hill.jpg", "jpeg"));
    file("Pics/beach.jpg", "jpeg");
    // My Files shows the hill; the beach is opened from the folder, and My Files reloads its recents
    FolderContentActivity folder = openFolder("Pics");
    waitUntil(() -> texts(list(folder)).contains("beach.jpg"));
    tapRow(list(folder), "beach.jpg");
    next(folder, MediaViewerActivity.class).finish();
    folder.onBackPressed();
    DrawerActivity drawer = backToDrawer();
    RecyclerView recents = drawer.findViewById(R.id.rvRecentFiles);
    waitUntil(() -> recents.getAdapter().getItemCount() == 2);
    // beach.jpg was opened last, so it heads the list at row 0, ahead of hill.jpg.
    tap(recents.getChildAt(0));
    MediaViewerActivity viewer = next(drawer, MediaViewerActivity.class);
    ViewPager pages = viewer.findViewById(R.id.photoViewPager);
    Fragment page = (Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
    assertEquals("beach.jpg", ((FileItem) page.getArguments().getSerializable("fileMetaData")).getName());
  }

  /**
   * Holds the SD card folder, which the rule deletes after the test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void allRecentFilesHaveATabPerTypeAndShowTheFilesOfTheSourcePicked() throws Exception {
    // Recents come from two sources: two files on the phone under "internal" and one on the card
    // under "external".
    File card = tmp.newFolder("1A2B-3C4D");
    HostApp.insertSdCard(card);
    opened("internal", file("Docs/report.txt", "r"));
    opened("internal", file("Pics/beach.jpg", "jpeg"));
    File notes = new File(card, "notes.txt");
    Files.write(notes.toPath(), "n".getBytes());
    opened("external", notes);
    // the home feed's cards, as the splash sets them on a first run
    PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.feed_preferences, false);
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    idle();
    drawer.findViewById(R.id.btnMoreFiles).performClick();
    RecentFilesActivity recents = next(drawer, RecentFilesActivity.class);
    idle();
    // The tabs' text joins the labels with "|", so this asserts three tabs in this order.
    assertEquals("All files|Photos|Documents", texts(recents.findViewById(R.id.tabs)));
    // the button's tab, Documents: the phone's first, then the SD card's
    ViewPager pages = recents.findViewById(R.id.viewpager);
    // The screen opens on the Documents tab; its fragment is fetched from the pager adapter to
    // reach that tab's views.
    View documents = ((Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem())).getView();
    RecyclerView shown = documents.findViewById(R.id.rv_all_recents);
    assertEquals("My phone|SD card", texts(documents.findViewById(R.id.rv_source_filters)));
    assertTrue(texts(shown).startsWith("report.txt|"));
    // Choosing the SD card filter switches the same list to the card's document, notes.txt.
    tapRow(documents.findViewById(R.id.rv_source_filters), "SD card");
    idle();
    assertTrue(texts(shown).startsWith("notes.txt|"));
  }

  @Test
  public void theFilesOpenedStayRecordedAfterAnUpdateOfTheApp() throws Exception {
    File report = file("Docs/report.txt", "r");
    opened("internal", report);
    // the updated app finds the database of an older version
    android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
        RuntimeEnvironment.getApplication().getDatabasePath("mz_db_1.db").getPath(), null,
        android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
    // The stored version is set to 4 and the database closed, so the store opens it again in the
    // state the comment above describes; the opened report must still be found by its URI.
    db.setVersion(4);
    db.close();
    assertTrue(new app.files.metadata.FileMetadataStore().getByUri(Uri.parse("internal:" + report.getPath())) != null);
  }

  /** The file as the program records one that the user opened. */
  private static void opened(String scheme, File file) {
    // The URI is the scheme, a colon and the file's path, matching the "internal:" form that the
    // tests look files up by.
    FileItem item = new FileItem(Uri.parse(scheme + ":" + file.getPath()), file);
    StorageManager2.getInstance().getMetadataStore().addEntry(item);
    StorageManager2.getInstance().getMetadataStore().markOpened(item);
  }
}
