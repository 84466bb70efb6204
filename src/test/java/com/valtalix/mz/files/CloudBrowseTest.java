/*
 * Runs the cloud storages through the same folder and transfer screens the phone storage uses, and
 * checks each effect by reading the folders that hold the accounts' files. Dropbox is served by a
 * DropboxServer that setUp starts over a cache folder, and its host is stored in the default
 * shared preferences. OneDrive and Box use folders under the files directory. Each test first
 * mounts a storage through the static signIn, which also waits through Dropbox's sign-in page,
 * then browses or transfers. stop() shuts the Dropbox server and clears the transfer-service flag.
 */
package com.valtalix.mz.files;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.AddCloudStorageActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.cloud.CloudAccountTest;
import com.valtalix.mz.appui.activity.FolderContentActivity;

import java.io.File;
import java.nio.file.Files;

import localcloud.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A cloud storage browsed through the same file screens as the phone's, here Dropbox. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CloudBrowseTest {
  /**
   * Started before each test and stopped after it; one test also stops it part way through to cut
   * the connection.
   */
  private DropboxServer dropbox;
  /**
   * The folder holding the Dropbox account's files; the tests read and write it directly to see
   * what the app did remotely.
   */
  private File account;

  @Before
  public void signedIn() throws Exception {
    // Each test starts with Docs/notes.txt holding "hello" in the account, which is the file the
    // browse and copy tests look for.
    account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dropbox-account");
    new File(account, "Docs").mkdirs();
    Files.write(new File(account, "Docs/notes.txt").toPath(), "hello".getBytes());
    dropbox = new DropboxServer(account);
    // commit() writes synchronously, so "dropbox_host" is stored before any screen is created to
    // read it.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("dropbox_host", dropbox.host()).commit();
  }

  /** Adds the Dropbox account from My Files' add-storage screen; false when it stays unmounted. */
  private boolean signIn() {
    return signIn("Dropbox", true);
  }

  private boolean signIn(boolean signInPageAccepts) {
    return signIn("Dropbox", signInPageAccepts);
  }

  /**
   * Public and static so other tests can mount a storage the same way. It takes the user's route:
   * the drawer's add button, then the add-storage screen built from the exact intent the drawer
   * started, then the storage's row in the unmounted list. Success is read off the screen, as the
   * storage's row in rvMountedRoots.
   */
  public static boolean signIn(String storage, boolean signInPageAccepts) {
    DrawerActivity drawer = myFiles();
    tap(drawer.findViewById(R.id.btnAddCloudParent));
    // getNextStartedActivity removes the intent from Robolectric's queue, so later calls see only
    // newer starts.
    android.content.Intent opened = shadowOf(drawer).getNextStartedActivity();
    assertEquals(AddCloudStorageActivity.class.getName(), opened.getComponent().getClassName());
    // Robolectric does not launch started activities by itself, so the add screen is built here
    // from the captured intent.
    ActivityController<AddCloudStorageActivity> add = Robolectric.buildActivity(AddCloudStorageActivity.class, opened).setup();
    idle();
    CloudAccountTest.click(CloudAccountTest.row(add.get(), R.id.rvNonMountedRoots, storage));
    // Waits for the app's background tasks, the sign-in task among them, before checking which
    // activity was started.
    waitUntil(com.valtalix.mz.Steps::tasksDone);
    // Dropbox's sign-in page opens (the sign-in's background task opens it), then comes back (the screen resumes below)
    if (storage.equals("Dropbox")) {
      // peek leaves the intent queued; the get on the next line then removes it, so the
      // AuthActivity start does not linger for later checks.
      com.valtalix.mz.Steps.waitFor(() -> shadowOf(add.get()).peekNextStartedActivity() != null);
      assertEquals(com.dropbox.core.android.AuthActivity.class.getName(),
          shadowOf(add.get()).getNextStartedActivity().getComponent().getClassName());
    }
    if (!signInPageAccepts) {
      // the user backs out once the sign-in page is open: no token comes back
      waitUntil(() -> com.dropbox.core.android.Auth.getOAuth2Token() != null);
    }
    // The mounted list is checked only after this pause/resume pair.
    add.pause().resume();
    waitUntil(() -> CloudAccountTest.row(add.get(), R.id.rvMountedRoots, storage) != null);
    // The row is looked up again after the wait, so the result reflects only whether the storage
    // is mounted now; the failed sign-in test expects false here.
    return CloudAccountTest.row(add.get(), R.id.rvMountedRoots, storage) != null;
  }

  @After
  public void stop() {
    dropbox.stop();
    // a new process starts without a transfer service running
    com.valtalix.mz.appui.service.FileTransferService.running = false;
  }

  @Test
  public void listsRenamesMakesAFolderSharesALinkAndDeletesOnEachCloud() throws Exception {
    // The OneDrive and Box accounts are reached through these folders under the files directory,
    // while Dropbox reuses the folder setUp filled.
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    browse("Dropbox", account);
    browse("OneDrive", new File(files, "onedrive-server"));
    browse("Box", new File(files, "box-server"));
  }

  /**
   * Runs one full round on a storage: mount it, open it from My Files, enter Docs, rename
   * notes.txt to memo.txt, make Fresh, share memo.txt and delete it. Each step is checked in the
   * account folder, and also in the list where a new name must show.
   */
  private static void browse(String storage, File account) throws Exception {
    new File(account, "Docs").mkdirs();
    Files.write(new File(account, "Docs/notes.txt").toPath(), "hello".getBytes());
    assertTrue(signIn(storage, true));
    DrawerActivity drawer = myFiles();
    waitUntil(() -> texts(drawer.findViewById(R.id.gridLayout)).contains(storage));
    tapRow(drawer.findViewById(R.id.gridLayout), storage);
    FolderContentActivity folder = next(drawer, FolderContentActivity.class);
    waitUntil(() -> texts(list(folder)).contains("Docs"));
    tapRow(list(folder), "Docs");
    waitUntil(() -> texts(list(folder)).contains("notes.txt"));

    // The rename is confirmed in the account folder: memo.txt must appear and notes.txt must be
    // gone, so leaving a copy under the old name fails.
    moreAction(list(folder), "notes.txt", "Rename");
    typeName(folder, "memo.txt");
    waitUntil(() -> new File(account, "Docs/memo.txt").exists());
    assertFalse(new File(account, "Docs/notes.txt").exists());

    // The new-folder action comes from the options menu rather than a row; its name dialog is
    // filled the same way as the rename one.
    shadowOf(folder).clickMenuItem(R.id.action_new_folder);
    idle();
    typeName(folder, "Fresh");
    waitUntil(() -> new File(account, "Docs/Fresh").isDirectory());
    waitUntil(() -> texts(list(folder)).contains("Fresh"));

    moreAction(list(folder), "memo.txt", "Share");
    // Sharing starts an activity whose intent wraps the send intent under EXTRA_INTENT, as a
    // chooser does; the link is taken from the first ClipData item of the inner intent.
    waitUntil(() -> shadowOf(folder).peekNextStartedActivity() != null);
    android.content.Intent send = shadowOf(folder).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
    String link = send.getClipData().getItemAt(0).getUri().toString();
    // Only the end of the link is checked: it must point at the renamed file inside Docs.
    assertTrue(link, link.endsWith("/Docs/memo.txt"));

    // Deleting goes through the confirm dialog and then the transfer screen, and counts as done
    // only once memo.txt leaves the account folder.
    moreAction(list(folder), "memo.txt", "Delete");
    CloudAccountTest.confirm(folder);
    transfer(folder);
    waitUntil(() -> !new File(account, "Docs/memo.txt").exists());
    assertFalse(new File(account, "Docs/memo.txt").exists());
    com.valtalix.mz.appui.service.FileTransferService.running = false; // Robolectric does not destroy the stopped service
  }

  @Test
  public void aFailedSignInLeavesTheStorageOutAndALostConnectionShowsTheError() throws Exception {
    // The first attempt backs out of the sign-in page and must leave Dropbox unmounted; the second
    // accepts and must mount it.
    assertFalse(signIn(false));
    assertTrue(signIn());
    DrawerActivity drawer = myFiles();
    waitUntil(() -> texts(drawer.findViewById(R.id.gridLayout)).contains("Dropbox"));
    tapRow(drawer.findViewById(R.id.gridLayout), "Dropbox");
    FolderContentActivity folder = next(drawer, FolderContentActivity.class);
    waitUntil(() -> texts(list(folder)).contains("Docs"));
    // The server is stopped after the root has listed, so the next folder listing fails and must
    // show error_list_files somewhere in the window.
    dropbox.stop();
    tapRow(list(folder), "Docs");
    String error = folder.getString(R.string.error_list_files);
    waitUntil(() -> texts(folder.getWindow().getDecorView()).contains(error));
    assertTrue(texts(folder.getWindow().getDecorView()), texts(folder.getWindow().getDecorView()).contains(error));

    android.net.ConnectivityManager network =
        RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
    // A null active network makes the device look offline. The assertion right after the OneDrive
    // click has no wait or idle before it.
    shadowOf(network).setActiveNetworkInfo(null);
    // Built without an intent, unlike in signIn, because only the offline message is under test.
    AddCloudStorageActivity add = Robolectric.buildActivity(AddCloudStorageActivity.class).setup().get();
    idle();
    CloudAccountTest.click(CloudAccountTest.row(add, R.id.rvNonMountedRoots, "OneDrive"));
    String offline = add.getString(R.string.str_check_network);
    assertTrue(texts(add.getWindow().getDecorView()), texts(add.getWindow().getDecorView()).contains(offline));
  }

  @Test
  public void copiesAFileToThePhone() throws Exception {
    // the emulated phone has room (the host's StatFs reports none)
    org.robolectric.shadows.ShadowStatFs.registerStats(storage(), 100000, 50000, 50000);
    assertTrue(signIn());
    DrawerActivity drawer = myFiles();
    waitUntil(() -> texts(drawer.findViewById(R.id.gridLayout)).contains("Dropbox"));
    tapRow(drawer.findViewById(R.id.gridLayout), "Dropbox");
    FolderContentActivity cloud = next(drawer, FolderContentActivity.class);
    waitUntil(() -> texts(list(cloud)).contains("Docs"));
    tapRow(list(cloud), "Docs");
    waitUntil(() -> texts(list(cloud)).contains("notes.txt"));
    moreAction(list(cloud), "notes.txt", "Copy to");
    com.valtalix.mz.appui.activity.FileTransferActivity progress = pasteInto(cloud, "Phone");
    // "1 of 1" on the progress screen marks the single file as done before its copy is read.
    waitUntil(() -> texts(progress.getWindow().getDecorView()).contains("1 of 1"));
    // "Phone" pastes into the storage root, so notes.txt lands directly under storage() with the
    // "hello" setUp gave it.
    assertEquals("hello", new String(Files.readAllBytes(new File(storage(), "notes.txt").toPath())));
  }

  @Test
  public void movesAFileFromThePhoneToTheCloud() throws Exception {
    // Registers free space for storage() the same way as in copiesAFileToThePhone.
    org.robolectric.shadows.ShadowStatFs.registerStats(storage(), 100000, 50000, 50000);
    assertTrue(signIn());
    // file() returns the written File, which is kept so the move's removal of the source can be
    // checked.
    File local = file("photo.txt", "from the phone");
    FolderContentActivity phone = openFolder();
    waitUntil(() -> texts(list(phone)).contains("photo.txt"));
    moreAction(list(phone), "photo.txt", "Move to");
    com.valtalix.mz.appui.activity.FileTransferActivity progress = pasteInto(phone, "Dropbox");
    waitUntil(() -> texts(progress.getWindow().getDecorView()).contains("1 of 1"));
    // The progress text must show both the count and 100%, joined by "|" in the window text.
    assertTrue(texts(progress.getWindow().getDecorView()).contains("1 of 1|100%"));
    assertEquals("from the phone", new String(Files.readAllBytes(new File(account, "photo.txt").toPath())));
    // The source goes only after the upload, so the wait allows it to vanish after the progress
    // already shows done.
    waitUntil(() -> !local.exists());
    assertFalse(local.exists());
    // back in My Files, Dropbox is still among the storages
    assertTrue(texts(backToDrawer().findViewById(R.id.gridLayout)).contains("Dropbox"));
  }

  @Test
  public void copiesALargeFileToDropboxWholeThoughTheServerIsBusyOnce() throws Exception {
    org.robolectric.shadows.ShadowStatFs.registerStats(storage(), 100000, 50000, 50000);
    assertTrue(signIn());
    // 17 << 20 is 17 × 1,048,576, so the array is 17,825,793 bytes; in 8 MiB pieces that makes two
    // full pieces and a last one of 1,048,577 bytes.
    byte[] large = new byte[(17 << 20) + 1]; // over 16 MiB: sent in pieces of 8 MiB through an upload session
    // A fixed seed gives the same bytes on every run, so a failure reproduces.
    new java.util.Random(17).nextBytes(large);
    Files.write(new File(storage(), "large.bin").toPath(), large);
    // the server is busy once, part way, and the upload sends that piece again
    dropbox.busyAppends = 1;
    FolderContentActivity phone = openFolder();
    waitUntil(() -> texts(list(phone)).contains("large.bin"));
    moreAction(list(phone), "large.bin", "Copy to");
    pasteInto(phone, "Dropbox");
    File sent = new File(account, "large.bin");
    // An equal length alone does not prove the upload right; the byte comparison below also
    // catches a piece written at the wrong offset or sent twice in place of another.
    waitUntil(() -> sent.length() == large.length);
    assertArrayEquals(large, Files.readAllBytes(sent.toPath()));
  }

  @Test
  public void copiesASmallAndALargeFileFromThePhoneToOneDrive() throws Exception {
    org.robolectric.shadows.ShadowStatFs.registerStats(storage(), 100000, 50000, 50000);
    // The account folder is created before signing in, since this test puts no files into it
    // beforehand.
    File server = new File(RuntimeEnvironment.getApplication().getFilesDir(), "onedrive-server");
    server.mkdirs();
    assertTrue(signIn("OneDrive", true));
    file("small.txt", "from the phone");
    // 6 × 1024 × 1024 is 6,291,456 bytes.
    byte[] large = new byte[6 * 1024 * 1024]; // over 4 MB: sent in chunks through an upload session
    new java.util.Random(1).nextBytes(large);
    Files.write(new File(storage(), "large.bin").toPath(), large);
    FolderContentActivity phone = openFolder();
    // Each file goes in its own transfer. The loop variable is effectively final in each
    // iteration, so the lambdas can capture it.
    for (String name : new String[] {"small.txt", "large.bin"}) {
      waitUntil(() -> texts(list(phone)).contains(name));
      moreAction(list(phone), name, "Copy to");
      pasteInto(phone, "OneDrive");
      // This waits only for the file to exist; the contents are compared after both transfers.
      waitUntil(() -> new File(server, name).exists());
      com.valtalix.mz.appui.service.FileTransferService.running = false; // Robolectric does not destroy the stopped service
    }
    assertEquals("from the phone", new String(Files.readAllBytes(new File(server, "small.txt").toPath())));
    assertArrayEquals(large, Files.readAllBytes(new File(server, "large.bin").toPath()));
  }

  @Test
  public void copiesAPhoneFolderToBoxAndMovesAOneDriveFolderToThePhone() throws Exception {
    org.robolectric.shadows.ShadowStatFs.registerStats(storage(), 100000, 50000, 50000);
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    File box = new File(files, "box-server");
    File oneDrive = new File(files, "onedrive-server");
    // Pack holds a nested Sub folder, so the copy must rebuild the tree and not just the top-level
    // files.
    file("Pack/a.txt", "alpha");
    file("Pack/Sub/b.txt", "beta");
    // The OneDrive side likewise holds deep.txt two levels down, in Docs/Sub.
    new File(oneDrive, "Docs/Sub").mkdirs();
    Files.write(new File(oneDrive, "Docs/Sub/deep.txt").toPath(), "deep".getBytes());
    // Both storages are mounted before any transfer: the folder copy goes to Box and the folder
    // move comes from OneDrive.
    assertTrue(signIn("Box", true));
    assertTrue(signIn("OneDrive", true));
    FolderContentActivity phone = openFolder();
    waitUntil(() -> texts(list(phone)).contains("Pack"));
    moreAction(list(phone), "Pack", "Copy to");
    pasteInto(phone, "Box");
    waitUntil(() -> new File(box, "Pack/a.txt").exists() && new File(box, "Pack/Sub/b.txt").exists());
    assertEquals("alpha", new String(Files.readAllBytes(new File(box, "Pack/a.txt").toPath())));
    assertEquals("beta", new String(Files.readAllBytes(new File(box, "Pack/Sub/b.txt").toPath())));
    // The first transfer is ended before the second one starts from My Files.
    endTransfer();

    DrawerActivity drawer = myFiles();
    waitUntil(() -> texts(drawer.findViewById(R.id.gridLayout)).contains("OneDrive"));
    tapRow(drawer.findViewById(R.id.gridLayout), "OneDrive");
    FolderContentActivity cloud = next(drawer, FolderContentActivity.class);
    waitUntil(() -> texts(list(cloud)).contains("Docs"));
    moreAction(list(cloud), "Docs", "Move to");
    pasteInto(cloud, "Phone");
    // The move counts as done only once the whole Docs folder is gone from OneDrive; after that
    // the nested file must be on the phone.
    waitUntil(() -> !new File(oneDrive, "Docs").exists());
    assertEquals("deep", new String(Files.readAllBytes(new File(storage(), "Docs/Sub/deep.txt").toPath())));
    assertFalse(new File(oneDrive, "Docs").exists());
  }

  /** Picks the storage in the copy/move screen and runs the transfer into its root. */
  private static com.valtalix.mz.appui.activity.FileTransferActivity pasteInto(FolderContentActivity from, String storage) {
    // Once Copy to or Move to is chosen, the folder screen has started the destination picker,
    // which is taken here.
    com.valtalix.mz.appui.activity.FileOperationActivity pick =
        next(from, com.valtalix.mz.appui.activity.FileOperationActivity.class);
    // The picker lists the storages; tapping one opens its root as a FolderContentActivity.
    waitUntil(() -> texts(findList(pick.getWindow().getDecorView())).contains(storage));
    tapRow(findList(pick.getWindow().getDecorView()), storage);
    FolderContentActivity target = next(pick, FolderContentActivity.class);
    // The list is checked for null before its adapter, because the target may not have set up
    // either one yet.
    waitUntil(() -> list(target) != null && list(target).getAdapter() != null);
    // btnFileOperation on the target screen pastes into the open folder, here the storage root;
    // idle() runs the click before transfer() takes over.
    own(target, R.id.btnFileOperation).performClick();
    idle();
    return transfer(target);
  }
}
