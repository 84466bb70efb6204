/*
 * Robolectric tests of the storage menu: a storage picked there must show its files in the
 * drawer's storage tab. Before each test, storage permission is granted and a drawer is built; the
 * static helpers pick, driveSettled and shownList are also used by MiddleFileActionsTest.
 * shownList polls the drawer's view tree through listShowing for a shown, non-empty file list that
 * has a given row, and shownText finds a shown label the same way. The tests cover the phone, a
 * folder and back, a row's details, the type tabs, the SD card, a USB drive, and signing in to
 * Box, Dropbox and Google Drive from the cloud menu or a storage tab.
 */
package com.valtalix.mz.storages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.cloud.MiddleCloudTest;
import com.valtalix.mz.cloud.ShadowPlayServices;
import com.valtalix.mz.fennedex.ShadowStandInUsbConnection;
import com.valtalix.mz.fennedex.UsbDualDriveTest;
import com.valtalix.mz.files.Screens;
import com.valtalix.mz.host.FragmentHost;
import com.valtalix.mz.ui.activity.StorageLocationFloatingMenuActivity;
import com.valtalix.mz.ui.activity.StorageLocationFloatingMenuCloudActivity;
import com.valtalix.mz.ui.fragment.memoryzone.MemoryZoneFragment;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The middle generation's storage menu: a storage picked there opens in its tab of the drawer's
 * storage locations screen, which lists its files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowStandInUsbConnection.class, ShadowPlayServices.Availability.class, ShadowPlayServices.SignIn.class},
    instrumentedPackages = {"com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.auth.GoogleAuthUtil"})
public class MiddleStoragesTest {
  // Holds the SD card folder, removed after each test.
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  // The controller is kept alongside the activity because the Dropbox sign-in helper is given a
  // controller when sign-in starts from a tab.
  private ActivityController<DrawerActivity> drawerScreen;
  private DrawerActivity drawer;

  @Before
  public void openDrawer() {
    // the storage permission the intro screen asks for, allowed
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // A fresh drawer for each test, started with an explicit intent for DrawerActivity.
    drawerScreen = Robolectric.buildActivity(DrawerActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)).setup();
    drawer = drawerScreen.get();
  }

  /** The drive just plugged in, once both generations' drive adapters have read it. */
  public static void driveSettled() {
    Steps.settle();
    // Both the top-level indexing.Indexer for the FENNEDEX location and the backend Indexer must
    // be idle before the drive's tab is read.
    Screens.waitUntil(() -> !indexing.Indexer.getInstance().isMemorySourceGettingIndexed(model.StorageLocation.FENNEDEX)
        && !com.valtalix.mz.backend.indexing.Indexer.getInstance().isIndexing());
  }

  /** Opens the storage menu over the drawer and taps the storage's row. */
  public static StorageLocationFloatingMenuActivity pick(String storage) {
    // Built on its own and returned, so callers can check that it finishes or read the activity it
    // starts.
    StorageLocationFloatingMenuActivity menu =
        Robolectric.buildActivity(StorageLocationFloatingMenuActivity.class).setup().get();
    Steps.settle();
    Screens.tapRow(menu.findViewById(R.id.rv_storage_item), storage);
    return menu;
  }

  /** The storage menu's cloud menu, opened over the drawer. */
  private static ActivityController<StorageLocationFloatingMenuCloudActivity> cloudMenu() {
    StorageLocationFloatingMenuActivity menu = pick("Cloud storage");
    ActivityController<StorageLocationFloatingMenuCloudActivity> clouds = Robolectric.buildActivity(
        StorageLocationFloatingMenuCloudActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    Steps.idle();
    return clouds;
  }

  /** The shown view that shows the text. */
  private static View shownText(View v, String text) {
    // A depth-first search in child order: the first shown TextView whose text equals the given
    // string wins, and null comes back if none does.
    if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) return v;
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        View found = shownText(((android.view.ViewGroup) v).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The file list of the storage locations screen's tab on show. */
  public static RecyclerView shownList(Activity activity, String file) {
    // The one-slot array lets the lambda keep the view it found. If nothing turns up, the failure
    // message lists every text on the activity.
    View[] found = new View[1];
    Screens.waitUntil(() -> (found[0] = listShowing(activity.getWindow().getDecorView(), file)) != null);
    assertTrue("no list shows " + file + ": " + Steps.texts(activity), found[0] != null);
    return (RecyclerView) found[0];
  }

  private static View listShowing(View v, String file) {
    // A candidate must be the shown rv_file list with at least one item. Screens.row throws when
    // the file has no row, and that is caught to give null for this list without searching inside
    // it, while the parent's loop goes on to its siblings.
    if (v instanceof RecyclerView && v.getId() == R.id.rv_file && v.isShown()
        && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() > 0) {
      try {
        Screens.row((RecyclerView) v, file);
        return v;
      } catch (AssertionError notHere) {
        return null;
      }
    }
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        View found = listShowing(((android.view.ViewGroup) v).getChildAt(i), file);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void theCloudRowSaysNotDetectedWhileNoCloudIsSignedIn() {
    // Built directly instead of through pick, so the Cloud row is read rather than tapped.
    StorageLocationFloatingMenuActivity menu =
        Robolectric.buildActivity(StorageLocationFloatingMenuActivity.class).setup().get();
    Steps.settle();
    View cloud = Screens.row(menu.findViewById(R.id.rv_storage_item), "Cloud storage");
    assertEquals("Not detected",
        ((android.widget.TextView) cloud.findViewById(R.id.tv_storage_item_count)).getText().toString());
  }

  @Test
  public void thePhoneShowsItsFoldersAndAFolderItsFiles() throws Exception {
    Screens.file("Docs/report.txt", "hello");
    StorageLocationFloatingMenuActivity menu = pick("Phone");
    // Picking a storage finishes the menu.
    assertTrue(menu.isFinishing());
    Screens.tapRow(shownList(drawer, "Docs"), "Docs");
    shownList(drawer, "report.txt");
  }

  @Test
  public void backFromAFolderOpenedOnMyFilesReturnsToTheStorageList() throws Exception {
    Screens.file("Docs/report.txt", "hello");
    // The Files tab is chosen first, so the test can check that back from a folder shows the
    // storage list again and keeps that tab selected.
    drawer.selectBottomTab(R.id.action_files);
    pick("Phone");
    Screens.tapRow(shownList(drawer, "Docs"), "Docs");
    shownList(drawer, "report.txt");
    drawer.onBackPressed();
    Steps.idle();
    shownList(drawer, "Docs");
    assertEquals(R.id.action_files,
        ((com.google.android.material.bottomnavigation.BottomNavigationView) drawer.findViewById(R.id.bottom_navigation)).getSelectedItemId());
  }

  @Test
  public void aFileRowTellsItsSizeTypeAndDate() throws Exception {
    File report = Screens.file("Docs/report.txt", "hello");
    pick("Phone");
    Screens.tapRow(shownList(drawer, "Docs"), "Docs");
    View row = Screens.row(shownList(drawer, "report.txt"), "report.txt");
    // "hello" is 5 bytes, so the size reads 5 B; the date comes from the same formatter the row
    // uses, so the check follows its format.
    assertEquals("5 B-Documents, " + com.valtalix.mz.ui.uiutils.DateFormatter.getInstance()
            .getDateForDisplayListFormat(report.lastModified()),
        ((android.widget.TextView) row.findViewById(R.id.tv_file_info)).getText().toString());
  }

  @Test
  public void theTypeTabsAreOnePerKindOfFile() {
    FragmentHost types = FragmentHost.show(MemoryZoneFragment.class);
    Steps.idle();
    // Screens.texts joins the tab labels with a bar, in tab order.
    assertEquals("Photos|Music|Videos|Documents|Apps|Zipped Files|Miscellaneous Files",
        Screens.texts(types.findViewById(R.id.tabs)));
  }

  @Test
  public void theSdCardShowsItsFiles() throws Exception {
    File card = tmp.newFolder("card");
    Files.write(new File(card, "song list.txt").toPath(), "one".getBytes());
    // The folder with one file is registered as the SD card before it is picked.
    HostApp.insertSdCard(card);
    pick("SD card");
    shownList(drawer, "song list.txt");
  }

  @Test
  public void aCloudSignedInFromTheCloudMenuShowsItsFiles() throws Exception {
    File box = new File(RuntimeEnvironment.getApplication().getFilesDir(), "box-server");
    box.mkdirs();
    // plans.txt is written under box-server in the app's files folder, and the Box tab must list
    // it after sign-in.
    Files.write(new File(box, "plans.txt").toPath(), "box words".getBytes());
    StorageLocationFloatingMenuActivity menu = pick("Cloud storage");
    StorageLocationFloatingMenuCloudActivity clouds = Screens.next(menu, StorageLocationFloatingMenuCloudActivity.class);
    View boxRow = Screens.row(clouds.findViewById(R.id.rv_cloud_storage_item), "Box");
    Screens.tap(boxRow.findViewById(R.id.tv_login));
    // the sign-in's background task answers, and the menu closes
    Steps.waitFor(clouds::isFinishing);
    assertTrue(menu.isFinishing());
    shownList(drawer, "plans.txt");
  }

  @Test
  public void dropboxAndGoogleDriveSignedInFromTheCloudMenuShowTheirFiles() throws Exception {
    // dropboxAndDrive returns a Runnable that stops the servers, run in finally whatever the
    // outcome.
    Runnable servers = MiddleCloudTest.dropboxAndDrive();
    try {
      ActivityController<StorageLocationFloatingMenuCloudActivity> clouds = cloudMenu();
      Screens.tap(Screens.row(clouds.get().findViewById(R.id.rv_cloud_storage_item), "Dropbox").findViewById(R.id.tv_login));
      MiddleCloudTest.dropboxSignInPage(clouds);
      Steps.waitFor(clouds.get()::isFinishing);
      shownList(drawer, "dropbox.txt");

      // The first cloud menu has finished, so a new one is opened for Google Drive.
      StorageLocationFloatingMenuCloudActivity again = cloudMenu().get();
      Screens.tap(Screens.row(again.findViewById(R.id.rv_cloud_storage_item), "Google Drive").findViewById(R.id.tv_login));
      MiddleCloudTest.pickAccount(again);
      Steps.waitFor(again::isFinishing);
      shownList(drawer, "drive.txt");
    } finally {
      servers.run();
    }
  }

  @Test
  public void dropboxAndGoogleDriveSignInFromTheirStorageTabs() throws Exception {
    Runnable servers = MiddleCloudTest.dropboxAndDrive();
    try {
      // the cloud picked in the menu opens in its tab, which asks to sign in
      Screens.tapRow(cloudMenu().get().findViewById(R.id.rv_cloud_storage_item), "Dropbox");
      // shownText gives null if the sign-in prompt is not on show, and the tap then fails.
      Screens.tap(shownText(drawer.getWindow().getDecorView(), "Sign in to Dropbox"));
      // Sign-in begins from the drawer's tab here, so the sign-in page is driven through the
      // drawer's controller.
      MiddleCloudTest.dropboxSignInPage(drawerScreen);
      shownList(drawer, "dropbox.txt");

      Screens.tapRow(cloudMenu().get().findViewById(R.id.rv_cloud_storage_item), "Google Drive");
      Screens.tap(shownText(drawer.getWindow().getDecorView(), "Sign in to Google Drive"));
      MiddleCloudTest.pickAccount(drawer);
      shownList(drawer, "drive.txt");
    } finally {
      servers.run();
    }
  }

  @Test
  public void theUsbDrivePluggedInShowsItsFiles() throws Throwable {
    UsbDualDriveTest usb = new UsbDualDriveTest();
    usb.tmp.create();
    usb.plug("clip.txt", "drive words".getBytes(StandardCharsets.US_ASCII));
    try {
      driveSettled();
      pick("Dual drive");
      Steps.settle();
      // the drive's tab asks the drive to mount when it is checked again
      View checkAgain = drawer.findViewById(R.id.tv_pluggable_device_check_again);
      // Check again is tapped only when shown, which asks the drive to mount.
      if (checkAgain != null && checkAgain.isShown()) Screens.tap(checkAgain);
      // The row's texts are joined with a bar, and the first of them must be the file name.
      assertEquals("clip.txt", Screens.texts(Screens.row(shownList(drawer, "clip.txt"), "clip.txt")).split("\\|")[0]);
    } finally {
      // Unplugs and removes the drive's folder even when an assertion fails.
      usb.unplug();
      usb.tmp.delete();
    }
  }
}
