/*
 * Checks copying and moving through the screens. pickDestination selects files in Docs, taps copy
 * or move, walks FileOperationActivity to a folder under Phone and confirms; Screens.transfer then
 * runs the transfer screen and its service, and each test waits on the progress texts or on the
 * files on disk. The clash tests answer the ReplaceAndKeepDialog that clashDialog finds, including
 * on a screen recreated as by a rotation and on one restored from saved state after the static
 * field is cleared. The After method destroys each test's transfer service.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.dialog.ReplaceAndKeepDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TransferTest {
  @After
  public void endTheTransfer() {
    Screens.endTransfer();
  }

  @Test
  public void copiesTheSelectedFilesToAFolderPickedThroughFileOperation() throws Exception {
    file("Docs/a.txt", "alpha");
    file("Docs/b.txt", "beta");
    file("Docs/Sub/c.txt", "gamma");
    new File(storage(), "Dest").mkdirs();
    // Selecting a.txt, b.txt and Sub gives 4 items: the two files, the folder Sub and c.txt inside
    // it.
    FileTransferActivity progress = transfer(pickDestination(R.id.tv_copy, "Dest", "a.txt", "b.txt", "Sub"));
    // the screen counts each file and the folder Sub
    waitUntil(() -> texts(progress.getWindow().getDecorView()).contains("4 of 4"));
    // "4 of 4|100%" needs the two texts shown next to each other in view order.
    assertTrue(texts(progress.getWindow().getDecorView()), texts(progress.getWindow().getDecorView()).contains("4 of 4|100%"));
    assertEquals("alpha", read("Dest/a.txt"));
    assertEquals("beta", read("Dest/b.txt"));
    assertEquals("gamma", read("Dest/Sub/c.txt"));
    // A copy leaves its source in place.
    assertEquals("alpha", read("Docs/a.txt"));
  }

  @Test
  public void aMoveLeavesNothingBehind() throws Exception {
    file("Docs/a.txt", "alpha");
    file("Docs/keep.txt", "k");
    new File(storage(), "Dest").mkdirs();
    FileTransferActivity progress = transfer(pickDestination(R.id.tv_move, "Dest", "a.txt"));
    waitUntil(() -> new File(storage(), "Dest/a.txt").exists() && !new File(storage(), "Docs/a.txt").exists());
    assertEquals("alpha", read("Dest/a.txt"));
    assertFalse(new File(storage(), "Docs/a.txt").exists());
    // A move removes only the selected file; the rest of Docs stays.
    assertEquals("k", read("Docs/keep.txt"));
  }

  @Test
  public void aNameClashAsksAndReplacesKeepsBothOrSkipsAsChosen() throws Exception {
    file("Docs/a.txt", "new a");
    file("Docs/b.txt", "new b");
    file("Docs/c.txt", "new c");
    file("Dest/a.txt", "old a");
    file("Dest/b.txt", "old b");
    file("Dest/c.txt", "old c");
    FileTransferActivity progress =
        transfer(pickDestination(R.id.tv_copy, "Dest", "a.txt", "b.txt", "c.txt"));
    // Three clashes get, in turn, Replace, Keep both and Cancel; each round waits until a clash
    // dialog is added again.
    for (int choice : new int[] {R.id.btnReplace, R.id.btnKeepBothFile, R.id.btnCancelCopy}) {
      waitUntil(() -> clashDialog(progress) != null);
      clashDialog(progress).getDialog().findViewById(choice).performClick();
      idle();
    }
    // the clashes come in list order: b.txt, c.txt, a.txt
    waitUntil(() -> new File(storage(), "Dest/c(1).txt").exists() && texts(progress.getWindow().getDecorView()).contains("3 of 3"));
    assertEquals("new b", read("Dest/b.txt"));
    assertEquals("old c", read("Dest/c.txt"));
    assertEquals("new c", read("Dest/c(1).txt"));
    assertEquals("old a", read("Dest/a.txt"));
    assertEquals(4, new File(storage(), "Dest").list().length);
  }

  @Test
  public void copiesAFolderIntoASiblingThatStartsWithItsName() throws Exception {
    file("Docs/Sub/c.txt", "gamma");
    new File(storage(), "Docs/Sub2/In").mkdirs();
    // The destination's path, Docs/Sub2/In, begins with the source folder's path Docs/Sub, yet the
    // copy must land inside it; "2 of 2" counts Sub and c.txt.
    FileTransferActivity progress = transfer(pickDestination(R.id.tv_copy, "Docs/Sub2/In", "Sub"));
    waitUntil(() -> texts(progress.getWindow().getDecorView()).contains("2 of 2"));
    assertEquals("gamma", read("Docs/Sub2/In/Sub/c.txt"));
  }

  @Test
  public void aNameClashAnsweredAfterARotationStillReplaces() throws Exception {
    file("Docs/a.txt", "new a");
    file("Dest/a.txt", "old a");
    FileTransferActivity progress = transfer(pickDestination(R.id.tv_copy, "Dest", "a.txt"));
    waitUntil(() -> clashDialog(progress) != null);
    // recreate rebuilds the transfer screen as a rotation does; the dialog must be found again on
    // the new instance, and its answer must still reach the running service.
    FileTransferActivity turned = Screens.transferScreen.recreate().get();
    waitUntil(() -> clashDialog(turned) != null);
    clashDialog(turned).getDialog().findViewById(R.id.btnReplace).performClick();
    waitUntil(() -> "new a".equals(readOrNull("Dest/a.txt")));
    assertEquals("new a", read("Dest/a.txt"));
  }

  @Test
  public void aNameClashAskedBeforeTheProcessWasKilledIsAskedAgainOnItsRestoredScreen() throws Exception {
    file("Docs/a.txt", "new a");
    file("Dest/a.txt", "old a");
    FileTransferActivity progress = transfer(pickDestination(R.id.tv_copy, "Dest", "a.txt"));
    waitUntil(() -> clashDialog(progress) != null);
    // the system keeps the screen's state; the new process starts without the old one's fields
    Bundle saved = new Bundle();
    Screens.transferScreen.saveInstanceState(saved);
    // Clearing this static field stands for a new process; the restored dialog must still name
    // a.txt, so it comes from the saved Bundle.
    ReplaceAndKeepDialog.sourceFile = null;
    FileTransferActivity restored = Robolectric.buildActivity(FileTransferActivity.class, progress.getIntent()).setup(saved).get();
    waitUntil(() -> clashDialog(restored) != null);
    assertTrue(texts(clashDialog(restored).getDialog().getWindow().getDecorView()).contains("a.txt"));
    clashDialog(restored).getDialog().findViewById(R.id.btnReplace).performClick();
    waitUntil(() -> "new a".equals(readOrNull("Dest/a.txt")));
    assertEquals("new a", read("Dest/a.txt"));
  }

  /**
   * Used in wait conditions while the file may not be readable yet: an IOException gives null, so
   * "new a".equals(...) is false and waiting continues.
   */
  private static String readOrNull(String path) {
    try {
      return read(path);
    } catch (IOException e) {
      return null;
    }
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theTransferScreenShowsACopiedPhotosThumbnail() throws Exception {
    Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(file("Docs/red.png", ""))) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    new File(storage(), "Dest").mkdirs();
    FileTransferActivity progress = transfer(pickDestination(R.id.tv_copy, "Dest", "red.png"));
    waitUntil(() -> texts(progress.rvFileTransfer).contains("red.png"));
    View shown = row(progress.rvFileTransfer, "red.png").findViewById(R.id.imgFile);
    // The thumbnail view only turns visible once the picture has loaded, so the test waits for it.
    waitUntil(() -> shown.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, shown.getVisibility());
  }

  /**
   * Returns the first ReplaceAndKeepDialog that is still added, or null; a dismissed one fails
   * isAdded.
   */
  private static DialogFragment clashDialog(FileTransferActivity progress) {
    for (Fragment f : progress.getSupportFragmentManager().getFragments()) {
      if (f instanceof ReplaceAndKeepDialog && f.isAdded()) return (DialogFragment) f;
    }
    return null;
  }

  /** Selects the files in Docs, taps copy or move, picks Phone and the folder (a/b: its path), and confirms. */
  private static FolderContentActivity pickDestination(int action, String to, String... names) {
    // names must hold at least one entry: names[0] is long-clicked to start the selection and the
    // rest are tapped to join it.
    FolderContentActivity folder = openFolder("Docs");
    waitUntil(() -> texts(list(folder)).contains(names[0]));
    row(list(folder), names[0]).performLongClick();
    idle();
    for (int i = 1; i < names.length; i++) tapRow(list(folder), names[i]);
    folder.findViewById(action).performClick();
    idle();
    FileOperationActivity pick = next(folder, FileOperationActivity.class);
    tapRow(pick.findViewById(R.id.gridLayout), "Phone");
    FolderContentActivity dest = next(pick, FolderContentActivity.class);
    // "a/b" is opened one folder at a time, waiting for each name to be listed and then for the
    // new list's adapter.
    for (String step : to.split("/")) {
      waitUntil(() -> list(dest) != null && texts(list(dest)).contains(step));
      tapRow(list(dest), step);
      waitUntil(() -> list(dest) != null && list(dest).getAdapter() != null);
    }
    // Returns dest, because Screens.transfer reads the activity it has just started.
    own(dest, R.id.btnFileOperation).performClick();
    return dest;
  }

  /**
   * Paths are relative to the storage root and decoded with the default charset.
   */
  private static String read(String path) throws IOException {
    return new String(Files.readAllBytes(new File(storage(), path).toPath()));
  }
}
