/*
 * Drives the folder screen the way a user does, through the Screens helpers: it opens a folder,
 * picks a row's more menu or the toolbar's new-folder item, types names, and confirms dialogs.
 * Each test then checks two things: the files on the test storage, and what the screens show, such
 * as the list, snackbars, toasts, the info screen and the share chooser. The screens load and act
 * in the background, so each step waits with waitUntil for its visible result before the next step
 * starts.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileActionsTest {
  @Test
  public void renamesAFileAndAFolderAndMakesAFolder() throws Exception {
    // Rename keeps the file's bytes, so "aaa" must be read back from c.txt once a.txt is gone.
    File a = file("Docs/a.txt", "aaa");
    file("Docs/Sub/inner.txt", "i");
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("a.txt"));

    moreAction(list(folder), "a.txt", "Rename");
    typeName(folder, "c.txt");
    waitUntil(() -> new File(storage(), "Docs/c.txt").exists());
    assertFalse(a.exists());
    assertEquals("aaa", new String(java.nio.file.Files.readAllBytes(new File(storage(), "Docs/c.txt").toPath())));
    // a snackbar tells of it (read as it shows: the reload's wait below can outlast it), and the open list shows the new name
    waitUntil(() -> texts(folder.getWindow().getDecorView()).contains("a.txt renamed to c.txt"));
    assertTrue(texts(folder.getWindow().getDecorView()).contains("a.txt renamed to c.txt"));
    waitUntil(() -> texts(list(folder)).contains("c.txt"));
    // The list's text is passed as the failure message, so a failing run shows what the list held.
    assertFalse(texts(list(folder)), texts(list(folder)).contains("a.txt"));

    // A folder is renamed through the same menu; the check looks for its inner file under the new
    // name, so the contents must move with the folder.
    moreAction(list(folder), "Sub", "Rename");
    typeName(folder, "Sub2");
    waitUntil(() -> new File(storage(), "Docs/Sub2/inner.txt").exists());

    // The new-folder action comes from the activity's options menu, not from a row, and idle lets
    // its name dialog appear before typing.
    shadowOf(folder).clickMenuItem(com.valtalix.mz.R.id.action_new_folder);
    idle();
    typeName(folder, "Fresh");
    waitUntil(() -> new File(storage(), "Docs/Fresh").isDirectory());
    assertTrue(new File(storage(), "Docs/Fresh").isDirectory());
    waitUntil(() -> texts(list(folder)).contains("Fresh"));
  }

  @Test
  public void aFavoriteFileStaysFavoriteWhenRenamed() throws Exception {
    // The file is stored as a favorite under an "internal:" URI built from its path, the same form
    // checked for c.txt afterwards; the test passes only if the favorite mark follows the rename
    // to the new path.
    File a = file("Docs/a.txt", "aaa");
    android.net.Uri uri = android.net.Uri.parse("internal:" + a.getPath());
    app.permission.StorageManager2.getInstance().getMetadataStore().insert2(new album.RecentEntry(
        new album.FileItem(uri, "a.txt", 3, a.lastModified(), a.lastModified(), 0, model.FileCategory.DOCUMENTS, true)));
    assertTrue(app.permission.StorageManager2.getInstance().isFavorite(uri));
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("a.txt"));

    moreAction(list(folder), "a.txt", "Rename");
    typeName(folder, "c.txt");
    waitUntil(() -> texts(list(folder)).contains("c.txt"));
    assertTrue(app.permission.StorageManager2.getInstance().isFavorite(
        android.net.Uri.parse("internal:" + new File(storage(), "Docs/c.txt").getPath())));
  }

  @Test
  public void refusesEmptyForbiddenAndTakenNames() throws Exception {
    File a = file("Docs/a.txt", "aaa");
    File b = file("Docs/b.txt", "bbb");
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("a.txt"));

    moreAction(list(folder), "a.txt", "Rename");
    // Blank and ':'-containing names are refused with a toast before any file work, while a taken
    // name is reported later in the window's text, so only that case waits.
    typeName(folder, "   ");
    assertEquals("Please enter a valid file name", ShadowToast.getTextOfLatestToast());
    typeName(folder, "x:y.txt");
    assertEquals("Please enter a valid file name", ShadowToast.getTextOfLatestToast());
    typeName(folder, "b.txt");
    String taken = folder.getString(com.valtalix.mz.R.string.error_file_already_exists);
    waitUntil(() -> texts(folder.getWindow().getDecorView()).contains(taken));
    assertTrue(texts(folder.getWindow().getDecorView()), texts(folder.getWindow().getDecorView()).contains(taken));
    // After all three refusals, neither file may have changed: a.txt still exists and b.txt still
    // holds "bbb".
    assertTrue(a.exists());
    assertEquals("bbb", new String(java.nio.file.Files.readAllBytes(b.toPath())));
  }

  @Test
  public void showsInfoSharesAndDeletesAFileAndAFolder() throws Exception {
    File a = file("Docs/a.txt", "12345");
    File inner = file("Docs/Old/inner.txt", "i");
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("a.txt"));

    moreAction(list(folder), "a.txt", "Info");
    InfoActivity info = next(folder, InfoActivity.class);
    waitUntil(() -> texts(info.getWindow().getDecorView()).contains(a.getAbsolutePath()));
    String shown = texts(info.getWindow().getDecorView());
    // "12345" is five bytes, so the info screen must show "5 B"; the date is expected in the "MMMM
    // d,yyyy" form, with no space after the comma.
    assertTrue(shown, shown.contains("5 B"));
    assertTrue(shown, shown.contains(new java.text.SimpleDateFormat("MMMM d,yyyy").format(a.lastModified())));

    moreAction(list(folder), "a.txt", "Share");
    waitUntil(() -> shadowOf(folder).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(folder).getNextStartedActivity();
    // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent, and that intent's
    // stream URI path must be the file's absolute path.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(a.getAbsolutePath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

    moreAction(list(folder), "a.txt", "Delete");
    // Delete asks for confirmation first, and the deletion runs as a transfer, which is ended
    // before the next one starts.
    tapButton(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "Delete");
    transfer(folder);
    waitUntil(() -> !a.exists());
    assertFalse(a.exists());
    endTransfer();

    moreAction(list(folder), "Old", "Delete");
    tapButton(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "Delete");
    transfer(folder);
    // The folder counts as deleted only when its directory, not just inner.txt, is gone.
    waitUntil(() -> !inner.getParentFile().exists());
    assertFalse(inner.getParentFile().exists());
    endTransfer();
  }

  @Test
  public void folderInfoCountsItsFoldersAndFiles() throws Exception {
    file("Docs/Old/inner.txt", "i");
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains("Old"));

    moreAction(list(folder), "Old", "Info");
    InfoActivity info = next(folder, InfoActivity.class);
    // The wait is on the shorter " , 0 " so that it ends once the counts appear; the full " , 0
    // Folders 1 File" then checks the counts for Old, which holds no folder and one file.
    waitUntil(() -> texts(info.getWindow().getDecorView()).contains(" , 0 "));
    String shown = texts(info.getWindow().getDecorView());
    assertTrue(shown, shown.contains(" , 0 Folders 1 File"));
  }

  /**
   * Several views in the dialog can carry the same text; the last match in traversal order is
   * clicked. An empty match list throws IndexOutOfBoundsException.
   */
  private static void tapButton(android.app.Dialog dialog, String label) {
    java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
    dialog.getWindow().getDecorView().findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
    found.get(found.size() - 1).performClick();
    idle();
  }
}
