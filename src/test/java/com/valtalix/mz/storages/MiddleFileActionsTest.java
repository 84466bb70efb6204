/*
 * Robolectric tests of the per-file actions in the phone storage's file list. Before each test,
 * storage permission is granted, a report, a backup folder and an empty folder are made, and the
 * drawer is opened on Phone with Docs shown. The helpers drive the UI in order: moreAction opens a
 * row's menu and pickAction taps a label in it, chooseDestination walks the destination dialog and
 * confirms, and waitFor polls the file system because file work finishes on its own time. The
 * tests cover copy, move, rename, delete, share, an empty folder, favorites on the phone and the
 * SD card or after a database version change, and zip and unzip on a USB drive.
 */
package com.valtalix.mz.storages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.host.FragmentHost;
import com.valtalix.mz.HostApp;
import com.valtalix.mz.fennedex.ShadowStandInUsbConnection;
import com.valtalix.mz.fennedex.UsbDualDriveTest;
import com.valtalix.mz.files.Screens;
import com.valtalix.mz.ui.fragment.files.FavoritesFragment;
import com.valtalix.mz.ui.fragment.dialog.SelectDestinationFolderDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The actions of the middle generation's file list, on the phone's files. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowStandInUsbConnection.class)
public class MiddleFileActionsTest {
  /**
   * A fresh folder for each test, removed afterwards; it holds the SD card's files.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private DrawerActivity drawer;
  /**
   * Kept so tests can check the original path after a move, rename or delete.
   */
  private File report;

  @Before
  public void openDocs() throws Exception {
    // Granted before the drawer is built, so the screen finds the permissions when it is created.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    report = Screens.file("Docs/report.txt", "hello");
    // Backup gives copy and move a destination folder.
    Screens.file("Backup/old.txt", "old");
    // Docs/Nothing stays empty for anEmptyFolderSaysSo.
    new File(Screens.storage(), "Docs/Nothing").mkdirs();
    drawer = Robolectric.buildActivity(DrawerActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)).setup().get();
    // pick opens the storage menu and taps Phone; shownList waits until a list with a Docs row is
    // on show before it is tapped.
    MiddleStoragesTest.pick("Phone");
    Screens.tapRow(MiddleStoragesTest.shownList(drawer, "Docs"), "Docs");
  }

  private RecyclerView docs() {
    // Found again on each call by its report.txt row, waiting until such a list is shown.
    return MiddleStoragesTest.shownList(drawer, "report.txt");
  }

  /** Taps the row's more button and the action of that label in the menu that drops down. */
  private static void moreAction(RecyclerView list, String row, String action) {
    Screens.row(list, row).findViewById(R.id.img_file_action_more).performClick();
    pickAction(action);
  }

  /** Taps the action of that label in the menu dropped down last. */
  private static void pickAction(String action) {
    // The popup from the more button is the latest one the shadow application recorded. Each
    // adapter item is compared with the label through equals, so a label matches only an item
    // equal to that string.
    ListView actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.lv_file_actions_more);
    for (int i = 0; i < actions.getAdapter().getCount(); i++) {
      if (actions.getAdapter().getItem(i).equals(action)) {
        actions.performItemClick(actions.getAdapter().getView(i, null, actions), i, i);
        // Lets the action's work and any dialog it opens run before the caller goes on.
        Steps.settle();
        return;
      }
    }
    throw new AssertionError("no action " + action);
  }

  /** Picks the folder in the destination dialog, a tap per folder from the storages, and confirms. */
  private void chooseDestination(String... path) {
    Dialog dialog = null;
    // Searches the drawer's fragments for the destination dialog; if there are several, the last
    // one found is used.
    for (Fragment f : drawer.getSupportFragmentManager().getFragments()) {
      if (f instanceof SelectDestinationFolderDialog) dialog = ((DialogFragment) f).getDialog();
    }
    assertTrue("no destination dialog", dialog != null);
    RecyclerView folders = dialog.findViewById(R.id.rv_move_to_options);
    // Each name is awaited because the folder list loads on its own time, and tapping a row opens
    // that folder, so the names go down one folder at a time. With no names, the dialog's first
    // destination is confirmed, as the compress test does.
    for (String name : path) {
      Screens.waitUntil(() -> Screens.texts(folders).contains(name));
      Screens.row(folders, name).performClick();
    }
    Steps.settle();
    dialog.findViewById(R.id.btnOk).performClick();
    Steps.settle();
  }

  private static void waitFor(File file, boolean there) {
    Screens.waitUntil(() -> file.exists() == there);
    // The assertion names the path if the wait ends without the file reaching the expected state.
    assertEquals(file.getPath(), there, file.exists());
  }

  @Test
  public void aFileIsCopiedToAFolderPickedInTheDestinationDialog() {
    moreAction(docs(), "report.txt", "Copy to");
    chooseDestination("Phone", "Backup");
    waitFor(new File(Screens.storage(), "Backup/report.txt"), true);
    // A copy leaves the original in place.
    assertTrue(report.exists());
  }

  @Test
  public void aFileIsMovedToAnotherFolder() {
    moreAction(docs(), "report.txt", "Move to");
    chooseDestination("Phone", "Backup");
    waitFor(new File(Screens.storage(), "Backup/report.txt"), true);
    // A move needs both the new file to appear and the original to go.
    waitFor(report, false);
  }

  @Test
  public void aFileIsRenamedAndANameOfSymbolsOnlyIsRefused() {
    moreAction(docs(), "report.txt", "Rename");
    // A name of symbols only must bring the refusal message and leave the file as it was; the
    // second rename uses a valid name.
    Screens.typeName(drawer, "#%");
    Screens.waitUntil(() -> Steps.texts(drawer).contains("could not be renamed"));
    assertTrue(report.exists());
    moreAction(docs(), "report.txt", "Rename");
    Screens.typeName(drawer, "summary.txt");
    waitFor(new File(report.getParentFile(), "summary.txt"), true);
    waitFor(report, false);
    // Waits until the list shows the new name.
    MiddleStoragesTest.shownList(drawer, "summary.txt");
  }

  @Test
  public void aFileIsDeletedOnceConfirmed() {
    moreAction(docs(), "report.txt", "Delete");
    // the question fits a file as well as a backup, whose list asks it too
    String asked = Steps.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
    assertTrue(asked, asked.startsWith("Delete?|What you picked will be deleted.|"));
    Steps.tapInDialog(drawer, R.id.btnOk);
    waitFor(report, false);
  }

  @Test
  public void aFileIsSharedThroughTheChooser() {
    Screens.row(docs(), "report.txt").findViewById(R.id.img_file_action_share).performClick();
    Screens.waitUntil(() -> shadowOf(drawer).peekNextStartedActivity() != null);
    // The share tap starts a chooser, which carries the send intent in its EXTRA_INTENT.
    Intent send = shadowOf(drawer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
  }

  @Test
  public void anEmptyFolderSaysSo() {
    Screens.tapRow(MiddleStoragesTest.shownList(drawer, "Nothing"), "Nothing");
    Screens.waitUntil(() -> Steps.texts(drawer).contains("This folder is empty"));
    assertTrue(Steps.texts(drawer).contains("This folder is empty"));
  }

  @Test
  public void filesFavoritedOnThePhoneAndTheSdCardShowInTheFavorites() throws Exception {
    Screens.row(docs(), "report.txt").findViewById(R.id.ll_file_action_fav).performClick();
    Steps.settle();
    File card = tmp.newFolder("card");
    Files.write(new File(card, "song list.txt").toPath(), "one".getBytes());
    HostApp.insertSdCard(card);
    MiddleStoragesTest.pick("SD card");
    Screens.row(MiddleStoragesTest.shownList(drawer, "song list.txt"), "song list.txt")
        .findViewById(R.id.ll_file_action_fav).performClick();
    Steps.settle();
    // A favorites screen hosted on its own must list the phone file and the card file together.
    FragmentHost favorites = FragmentHost.show(FavoritesFragment.class);
    RecyclerView list = MiddleStoragesTest.shownList(favorites, "report.txt");
    // Screens.row throws an AssertionError when the row is missing, so this line is the check.
    Screens.row(list, "song list.txt");
  }

  @Test
  public void aFavoriteStaysAFavoriteAfterAnUpdateOfTheApp() throws Exception {
    Screens.row(docs(), "report.txt").findViewById(R.id.ll_file_action_fav).performClick();
    Steps.settle();
    // the updated app finds the database of an older version
    android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
        RuntimeEnvironment.getApplication().getDatabasePath("mz_db_1.db").getPath(), null,
        android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
    // Setting version 5 in the favorites database file means the helper opened next finds an older
    // version on disk; a count of 1 shows the favorite survived that opening.
    db.setVersion(5);
    db.close();
    assertEquals(1, new com.valtalix.mz.cache.database.DatabaseHelper().queryFavoriteFiles(
        com.valtalix.mz.enums.SortField.NAME, com.valtalix.mz.enums.SortOrder.ASCENDING).getCount());
  }

  @Test
  public void aDriveFileIsCompressedAndTheArchiveDecompressed() throws Throwable {
    // Reuses another test's drive setup; its TemporaryFolder is created and deleted by hand
    // because no rule runs for it here.
    UsbDualDriveTest usb = new UsbDualDriveTest();
    usb.tmp.create();
    usb.plug("clip.txt", "drive words".getBytes(StandardCharsets.US_ASCII));
    try {
      // Waits until both indexers have read the drive before its tab is opened.
      MiddleStoragesTest.driveSettled();
      MiddleStoragesTest.pick("Dual drive");
      Steps.settle();
      View checkAgain = drawer.findViewById(R.id.tv_pluggable_device_check_again);
      // Check again is tapped only when it is shown, which asks the drive to mount.
      if (checkAgain != null && checkAgain.isShown()) Screens.tap(checkAgain);
      moreAction(MiddleStoragesTest.shownList(drawer, "clip.txt"), "clip.txt", "Compress");
      chooseDestination();
      RecyclerView drive = MiddleStoragesTest.shownList(drawer, "clip.txt.zip");
      // the archive, selected, decompresses from the selection's menu
      Screens.row(drive, "clip.txt.zip").performLongClick();
      Steps.settle();
      View files = drive;
      while (files.getId() != R.id.rl_list_files) files = (View) files.getParent();
      files.findViewById(R.id.tv_more).performClick();
      pickAction("Decompress");
      // Waits until the drive list shows clip(1).txt, and requires the archive row to still be
      // there.
      Screens.row(MiddleStoragesTest.shownList(drawer, "clip(1).txt"), "clip.txt.zip");
    } finally {
      // Runs even when the test fails, so the drive is unplugged and its folder removed.
      usb.unplug();
      usb.tmp.delete();
    }
  }
}
