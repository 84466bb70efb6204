/*
 * Drives the Dropbox, OneDrive, Box and Google Drive adapters through the DataManager singleton
 * the way screens do, each against a local server or folder that holds the account's files, then
 * checks those files on disk. Each call hands DataManager a callback; await polls the main looper
 * until that callback holds an event or an Error, and the tests assert on its type. Mounting comes
 * first, often with a sign-in screen answered through onActivityResult, and listing, copying,
 * renaming and deleting then run on the mounted root. MiddleSocialMediaTest imports await,
 * phoneUri and signInScreen from here, so their behaviour is shared.
 */
package com.valtalix.mz.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DeletedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.RenamedFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.utils.PreferencesManager;

import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import localcloud.DropboxServer;
import localcloud.GoogleDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The middle generation's cloud adapters, as its screens call them through DataManager. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleCloudTest {
  /**
   * Local Dropbox server over the account folder; started fresh before each test and stopped after
   * it.
   */
  private DropboxServer dropbox;
  /**
   * The Dropbox account's folder on disk; tests write into it to create cloud files and read it to
   * check uploads.
   */
  private File account;
  private AppCompatActivity activity;

  @Before
  public void start() throws Exception {
    // Same cache-dir folder name that dropboxAndDrive uses, so both work on one account; notes.txt
    // is the single file the Dropbox mount test expects to list.
    account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dropbox-account");
    account.mkdirs();
    Files.write(new File(account, "notes.txt").toPath(), "hello".getBytes());
    dropbox = new DropboxServer(account);
    // commit, not apply, so the host preference is stored synchronously before the activity and
    // any adapter are made.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("dropbox_host", dropbox.host()).commit();
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
  }

  @After
  public void stop() {
    dropbox.stop();
  }

  /** Runs a DataManager call and waits (main looper included) for what it hands its callback. */
  public static <T> Object await(Consumer<ISDCallback<T>> call) {
    // Holds the answer; null means nothing came yet. A success with a null response is stored as
    // the string "done", so callbacks that pass null still end the wait.
    AtomicReference<Object> result = new AtomicReference<>();
    // When the call itself answers the callback, as mountDropbox's sign-in steps do, the result is
    // already set and the loop below ends at once.
    call.accept(new ISDCallback<T>() {
      @Override public void onSuccess(T response) { result.set(response == null ? "done" : response); }
      @Override public void onError(Error error) { result.set(error); }
    });
    long end = System.currentTimeMillis() + 30_000; // a slow machine gets 30 s at least
    // Loops while fewer than 300 rounds have run or the 30 s deadline is still ahead, and stops as
    // soon as an answer arrives; 300 rounds of 20 ms sleep are at least 6 s, so the deadline
    // usually decides. Each round runs Steps.idle so main-looper work that delivers the callback
    // gets run.
    for (int i = 0; (i < 300 || System.currentTimeMillis() < end) && result.get() == null; i++) {
      Steps.idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // Interruption fails the test instead of being swallowed, so a broken wait is never
        // mistaken for an answer.
        throw new AssertionError(e);
      }
    }
    // Only a timeout fails here; an Error answer is returned for the caller's instanceof check.
    assertTrue("no answer", result.get() != null);
    return result.get();
  }

  /**
   * Dropbox's and Google Drive's servers, their accounts holding dropbox.txt and drive.txt, and the
   * phone's Google account "user@localhost" (GET_ACCOUNTS allowed); the answer stops the servers.
   */
  public static Runnable dropboxAndDrive() throws IOException {
    // Writes both hosts to default preferences, replacing the dropbox_host that start() set; the
    // caller must run the returned Runnable, as in a finally block, or both servers keep running.
    android.app.Application app = RuntimeEnvironment.getApplication();
    File dropboxAccount = new File(app.getCacheDir(), "dropbox-account");
    File driveAccount = new File(app.getCacheDir(), "drive-account");
    dropboxAccount.mkdirs();
    driveAccount.mkdirs();
    Files.write(new File(dropboxAccount, "dropbox.txt").toPath(), "hello".getBytes());
    Files.write(new File(driveAccount, "drive.txt").toPath(), "hello".getBytes());
    DropboxServer dropbox = new DropboxServer(dropboxAccount);
    GoogleDriveServer drive = new GoogleDriveServer(driveAccount);
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("dropbox_host", dropbox.host()).putString("googleapis_url", drive.url()).commit();
    // The permission and the com.google account let AccountManager report user@localhost to the
    // app.
    shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    shadowOf(AccountManager.get(app)).addAccount(new Account("user@localhost", "com.google"));
    return () -> {
      dropbox.stop();
      drive.stop();
    };
  }

  /** The Dropbox sign-in page that the screen opened, as a phone runs it: the screen pauses, the page opens and returns, the screen resumes. */
  public static void dropboxSignInPage(ActivityController<? extends Activity> screen) {
    // Waits for the started activity, then takes it off the shadow's queue, so a second call waits
    // for a new one.
    Steps.waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
    Intent page = shadowOf(screen.get()).getNextStartedActivity();
    assertEquals(AuthActivity.class.getName(), page.getComponent().getClassName());
    // Pause, run AuthActivity with the page intent, resume: the order a phone uses when another
    // activity covers the screen; the page must finish itself during setup.
    screen.pause();
    assertTrue(Robolectric.buildActivity(AuthActivity.class, page).setup().get().isFinishing());
    screen.resume();
  }

  /** The sign-in screen that the program's background work started for its answer, waited for as a user waits for it to come; taken. */
  public static ShadowActivity.IntentForResult signInScreen(Activity screen) {
    // peek only waits; get removes the start from the shadow's queue, so the same start is never
    // returned twice.
    Steps.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
    return shadowOf(screen).getNextStartedActivityForResult();
  }

  /** Play services' account picker that the screen opened for its result: the user picks the phone's account. */
  public static void pickAccount(Activity screen) {
    // The picker's result goes straight back to the screen with RESULT_OK and the account name, as
    // if the user had tapped user@localhost.
    Steps.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    Intent picker = shadowOf(screen).getNextStartedActivity();
    shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@localhost"));
  }

  /**
   * Sorted so expected strings such as "[notes.txt]" do not depend on the order the server
   * returns.
   */
  public static List<String> names(IFileMetadata folder) {
    List<String> names = new ArrayList<>();
    for (IFileMetadata f : list(folder)) names.add(f.getName());
    Collections.sort(names);
    return names;
  }

  /**
   * IGNORE_CACHE makes each listing reflect the account as it is now. await infers T as Object for
   * this lambda, so the callback is cast through ISDCallback<?> to the type listFiles takes; the
   * cast is unchecked and the callback stores whatever arrives.
   */
  public static List<IFileMetadata> list(IFileMetadata folder) {
    Object event = await(cb -> DataManager.getInstance().listFiles(folder, SortField.NAME, SortOrder.ASCENDING, false,
        CacheFetchPolicy.IGNORE_CACHE, (ISDCallback<FetchedFilesEvent>) (ISDCallback<?>) cb));
    // An Error also arrives here as the event; printing it in the message shows why the listing
    // failed.
    assertTrue(String.valueOf(event), event instanceof FetchedFilesEvent);
    return DatabaseUtils.getInstance().fileMetadataCursorToList(((FetchedFilesEvent) event).getCursor(), true);
  }

  /**
   * Source mapped to destination folder; a LinkedHashMap keeps pair order, and here there is one
   * pair, so get(0) of the copy list is that file's result at its destination.
   */
  public static IFileMetadata copy(IFileMetadata from, IFileMetadata toFolder, Activity activity) {
    LinkedHashMap<IFileMetadata, IFileMetadata> pairs = new LinkedHashMap<>();
    pairs.put(from, toFolder);
    Object event = await(cb -> DataManager.getInstance().copyFile(pairs, CopyOperationTransferStatusType.USER,
        (ISDCallback<CopiedFileEvent>) (ISDCallback<?>) cb, (AppCompatActivity) activity, transfers()));
    assertTrue(String.valueOf(event), event instanceof CopiedFileEvent);
    return ((CopiedFileEvent) event).getCopyFileList().get(0).getUpdatedFileMetadata();
  }

  /**
   * Feeds the sign-in result inside the call, before await starts polling: signInScreen waits
   * until the mount has started its sign-in activity and takes it, then onActivityResult with
   * request code 0 and no data reports the page returned OK.
   */
  private IFileMetadata mountDropbox() throws Exception {
    DataManager data = DataManager.getInstance();
    IFileMetadata root = data.getRootForMemorySource(MemorySource.DROPBOX);
    Object mounted = await(cb -> {
      data.mount(activity, root, MemorySource.DROPBOX, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb);
      signInScreen(activity);
      // back from the sign-in page
      data.onActivityResult(root, 0, Activity.RESULT_OK, null);
    });
    assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
    return root;
  }

  @Test
  public void dropboxMountsListsUploadsDownloadsRenamesAndDeletes() throws Exception {
    IFileMetadata root = mountDropbox();
    // notes.txt was written by start(), so the listing must hold exactly that one file.
    assertEquals("[notes.txt]", names(root).toString());
    fileJobs(root, account, activity);
  }

  @Test
  public void aLargeUploadTheServerTurnsAwayOnceArrivesWhole() throws Exception {
    IFileMetadata root = mountDropbox();
    File film = new File(Environment.getExternalStorageDirectory(), "Movies/film.mp4");
    film.getParentFile().mkdirs();
    // 17 << 20 is 17 MiB, so 17,825,793 bytes make three chunks: 8 MiB, 8 MiB and 1 MiB plus one
    // byte. The fixed seed 17 gives the same bytes every run.
    byte[] bytes = new byte[(17 << 20) + 1]; // sent in chunks of 8 MiB
    new Random(17).nextBytes(bytes);
    Files.write(film.toPath(), bytes);
    // the server is busy once, part way, and the upload tries that chunk again
    dropbox.busyAppends = 1;
    copy(new FileMetadata(phoneUri(film), film), root, activity);
    // Comparing the whole file byte for byte catches a retried chunk that was lost or sent twice.
    assertArrayEquals(bytes, Files.readAllBytes(new File(account, "film.mp4").toPath()));
  }

  @Test
  public void oneDriveAndBoxMountListUploadDownloadRenameAndDelete() throws Exception {
    // Pairs of MemorySource name and the folder under the app's files dir that holds that account;
    // both clouds go through the same steps in turn.
    String[][] clouds = {{"ONEDRIVE", "onedrive-server"}, {"BOX", "box-server"}};
    for (String[] cloud : clouds) {
      File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), cloud[1]);
      folder.mkdirs();
      Files.write(new File(folder, "notes.txt").toPath(), "hello".getBytes());
      MemorySource source = MemorySource.valueOf(cloud[0]);
      IFileMetadata root = DataManager.getInstance().getRootForMemorySource(source);
      // source and root are new on each loop pass, so the lambda captures them as effectively
      // final values. Unlike Dropbox, no sign-in screen is answered here.
      Object mounted = await(cb -> DataManager.getInstance().mount(activity, root, source, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
      assertTrue(cloud[0] + " " + mounted, mounted instanceof MountedSourceEvent);
      assertEquals("[notes.txt]", names(root).toString());
      fileJobs(root, folder, activity);
    }
  }

  @Test
  public void aBoxFolderThatCannotBeListedGivesNoListOfItsFiles() throws Exception {
    File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "box-server");
    // Docs is created empty, so the root lists one entry and list(root).get(0) is that folder.
    new File(folder, "Docs").mkdirs();
    IFileMetadata root = DataManager.getInstance().getRootForMemorySource(MemorySource.BOX);
    Object mounted = await(cb -> DataManager.getInstance().mount(activity, root, MemorySource.BOX, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
    IFileMetadata docs = list(root).get(0);
    assertEquals("Docs", docs.getName());
    // the folder is gone from the account before its files are gathered
    new File(folder, "Docs").delete();
    // listAllChildren answers directly, without a callback, and must give null, not an empty list,
    // for a folder that can no longer be read.
    assertEquals(null, DataManager.getInstance().listAllChildren(docs));
  }

  @Test
  public void aOneDriveFolderHasNoThumbnail() throws Exception {
    File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "onedrive-server");
    new File(folder, "Docs").mkdirs();
    IFileMetadata root = DataManager.getInstance().getRootForMemorySource(MemorySource.ONEDRIVE);
    Object mounted = await(cb -> DataManager.getInstance().mount(activity, root, MemorySource.ONEDRIVE, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
    IFileMetadata docs = list(root).get(0);
    assertEquals("Docs", docs.getName());
    // getThumbnailExternalFileUri takes the folder's Uri rather than its metadata; the answer must
    // be null outright.
    assertEquals(null, DataManager.getInstance().getThumbnailExternalFileUri(docs.getUri()));
  }

  @Test
  @Config(shadows = {ShadowPlayServices.Availability.class, ShadowPlayServices.SignIn.class},
      instrumentedPackages = {"com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.auth.GoogleAuthUtil"})
  public void googleDriveMountsAfterTheAccountPickerAndDoesTheFileJobs() throws Exception {
    // The drive-account folder in the cache dir, the same one dropboxAndDrive uses, here holding
    // notes.txt for the listing check.
    File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drive-account");
    folder.mkdirs();
    Files.write(new File(folder, "notes.txt").toPath(), "hello".getBytes());
    GoogleDriveServer drive = new GoogleDriveServer(folder);
    // Everything after the server starts is inside try so drive.stop runs even when an assertion
    // fails.
    try {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
          .edit().putString("googleapis_url", drive.url()).commit();
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
      shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@localhost", "com.google"));
      DataManager data = DataManager.getInstance();
      IFileMetadata root = data.getRootForMemorySource(MemorySource.GOOGLEDRIVE);
      // A list instead of await: the mount answers twice, first with an error asking for the
      // picker, then with the event, and await would stop at the first. Synchronized so adds from
      // whatever thread runs the callback are seen by the waiting test.
      List<Object> answers = Collections.synchronizedList(new ArrayList<>());
      data.mount(activity, root, MemorySource.GOOGLEDRIVE, new ISDCallback<MountedSourceEvent>() {
        @Override public void onSuccess(MountedSourceEvent event) { answers.add(event); }
        @Override public void onError(Error error) { answers.add(error); }
      });
      Steps.waitFor(() -> answers.size() == 1);
      // the program opens the account picker, which answers with the account chosen
      assertEquals(1000, ((NeedsExternalAuthorizationError) answers.get(0)).getRequestCode());
      // The request code from the error is handed back with the chosen account name, as a screen
      // does with the picker's result.
      data.onActivityResult(root, 1000, Activity.RESULT_OK,
          new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@localhost"));
      Steps.waitFor(() -> answers.size() == 2);
      Object mounted = answers.get(1);
      assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
      // The mount event must carry the account's user name as the local server reports it.
      assertEquals("Local User", ((MountedSourceEvent) mounted).getMountedInformation().getUsername());
      assertEquals("[notes.txt]", names(root).toString());
      fileJobs(root, folder, activity);
    } finally {
      drive.stop();
    }
  }

  @Test
  @Config(shadows = {ShadowPlayServices.Availability.class, ShadowPlayServices.SignIn.class},
      instrumentedPackages = {"com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.auth.GoogleAuthUtil"})
  public void googleDriveMountsWithTheSavedAccountOnceThePhoneHasIt() throws Exception {
    // the account was chosen before; the adapter is made while the phone does not have it yet
    PreferencesManager.getInstance().setGoogleDriveAccountName("user@localhost");
    // Taken before dropboxAndDrive adds the account; swapping these two lines would no longer test
    // an adapter made before the phone has the account.
    IFileMetadata root = DataManager.getInstance().getRootForMemorySource(MemorySource.GOOGLEDRIVE);
    // The returned Runnable stops both servers in the finally block.
    Runnable servers = dropboxAndDrive();
    try {
      Object mounted = await(cb -> DataManager.getInstance().mount(activity, root, MemorySource.GOOGLEDRIVE, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
      assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
    } finally {
      servers.run();
    }
  }

  @Test
  @Config(shadows = {ShadowPlayServices.Availability.class, ShadowPlayServices.SignIn.class},
      instrumentedPackages = {"com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.auth.GoogleAuthUtil"})
  public void googleDriveWithUnlimitedStorageAnswersForItsSpace() throws Exception {
    // No files are written: this test only needs the mount and the space query to answer.
    GoogleDriveServer drive = new GoogleDriveServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "drive-account"));
    // Set before the server's URL is stored, so every request the app makes meets unlimited
    // storage.
    drive.unlimited = true;
    try {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
          .edit().putString("googleapis_url", drive.url()).commit();
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
      shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@localhost", "com.google"));
      PreferencesManager.getInstance().setGoogleDriveAccountName("user@localhost");
      IFileMetadata root = DataManager.getInstance().getRootForMemorySource(MemorySource.GOOGLEDRIVE);
      Object mounted = await(cb -> DataManager.getInstance().mount(activity, root, MemorySource.GOOGLEDRIVE, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
      assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
      // The answer's type is not checked: an event or an Error both end await, so this only
      // asserts that the space query answers at all when storage is unlimited.
      await(cb -> DataManager.getInstance().getMemorySourceAndDetailInformation(MemorySource.GOOGLEDRIVE, (ISDCallback<MemoryInfoModel>) (ISDCallback<?>) cb));
    } finally {
      drive.stop();
    }
  }

  @Test
  @Config(shadows = {ShadowPlayServices.Availability.class, ShadowPlayServices.SignIn.class},
      instrumentedPackages = {"com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.auth.GoogleAuthUtil"})
  public void refusedSignInAndUnreachableServersReportErrors() throws Exception {
    DataManager data = DataManager.getInstance();
    // Only the permission is granted and no Google account is added, since the picker here is
    // closed without a choice.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    IFileMetadata drive = data.getRootForMemorySource(MemorySource.GOOGLEDRIVE);
    List<Object> answers = Collections.synchronizedList(new ArrayList<>());
    data.mount(activity, drive, MemorySource.GOOGLEDRIVE, new ISDCallback<MountedSourceEvent>() {
      @Override public void onSuccess(MountedSourceEvent event) { answers.add(event); }
      @Override public void onError(Error error) { answers.add(error); }
    });
    Steps.waitFor(() -> answers.size() == 1);
    // the account picker is closed without an account
    data.onActivityResult(drive, 1000, Activity.RESULT_CANCELED, null);
    Steps.waitFor(() -> answers.size() == 2);
    // The cancelled picker becomes an Error whose message is "Canceled", and the root stays
    // unmounted.
    assertEquals("Canceled", ((Error) answers.get(1)).getMessage());
    assertEquals(false, data.isMounted(drive));

    IFileMetadata root = data.getRootForMemorySource(MemorySource.DROPBOX);
    // This mount's answer is not checked; it only readies the Dropbox root for the failing copy
    // below.
    await(cb -> {
      data.mount(activity, root, MemorySource.DROPBOX, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb);
      signInScreen(activity);
      data.onActivityResult(root, 0, Activity.RESULT_OK, null);
    });
    // Stopping the server after mounting makes the copy fail when it reaches the server, not at
    // mount time.
    dropbox.stop();
    // mine.txt is written in the account folder but given a phone Uri by phoneUri; only its bytes
    // matter as the upload source.
    File mine = new File(account, "mine.txt");
    Files.write(mine.toPath(), "my words".getBytes());
    LinkedHashMap<IFileMetadata, IFileMetadata> pairs = new LinkedHashMap<>();
    pairs.put(new FileMetadata(phoneUri(mine), mine), root);
    Object failed = await(cb -> data.copyFile(pairs, CopyOperationTransferStatusType.USER,
        (ISDCallback<CopiedFileEvent>) (ISDCallback<?>) cb, activity, transfers()));
    assertTrue(String.valueOf(failed), failed instanceof Error);
  }

  @Test
  public void aFolderNamedLikeTheStartOfItsSiblingKeepsToItsOwnCachedFiles() throws Exception {
    // Trip is a string prefix of Trips, so any match on the start of a path would take both
    // folders' cached files.
    Files.createDirectories(new File(account, "Trip").toPath());
    Files.write(new File(account, "Trip/a.txt").toPath(), "a".getBytes());
    Files.createDirectories(new File(account, "Trips").toPath());
    Files.write(new File(account, "Trips/plan.txt").toPath(), "plan".getBytes());
    DataManager data = DataManager.getInstance();
    IFileMetadata root = data.getRootForMemorySource(MemorySource.DROPBOX);
    await(cb -> {
      data.mount(activity, root, MemorySource.DROPBOX, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb);
      signInScreen(activity);
      data.onActivityResult(root, 0, Activity.RESULT_OK, null);
    });
    // Found by name, without relying on listing order.
    IFileMetadata trip = null;
    IFileMetadata trips = null;
    for (IFileMetadata f : list(root)) {
      if (f.getName().equals("Trip")) trip = f;
      if (f.getName().equals("Trips")) trips = f;
    }
    // Copied into new locals because trip and trips are assigned in the loop, and the lambdas
    // below need effectively final variables.
    IFileMetadata folder = trip;
    IFileMetadata sibling = trips;
    assertEquals("[a.txt]", names(folder).toString());
    assertEquals("[plan.txt]", names(sibling).toString());

    // The recursive listing of Trip must give only a.txt; plan.txt under Trips must not appear.
    Object all = await(cb -> data.listFilesRecursively(folder, SortField.NAME, SortOrder.ASCENDING, null, false,
        (ISDCallback<FetchedFilesEvent>) (ISDCallback<?>) cb));
    assertEquals("[a.txt]", cachedNames(all));

    // Deleting Trip must remove only Trip's own entries, which the cache-only listing below
    // checks.
    Object deleted = await(cb -> data.deleteFile(Collections.singletonList(folder), CopyOperationTransferStatusType.USER,
        (ISDCallback<DeletedFileEvent>) (ISDCallback<?>) cb, activity, transfers()));
    assertTrue(String.valueOf(deleted), deleted instanceof DeletedFileEvent);
    // USE_CACHE_ONLY reads without the server, so plan.txt can only come from what the cache kept
    // for Trips after Trip was deleted.
    Object cached = await(cb -> data.listFiles(sibling, SortField.NAME, SortOrder.ASCENDING, false,
        CacheFetchPolicy.USE_CACHE_ONLY, (ISDCallback<FetchedFilesEvent>) (ISDCallback<?>) cb));
    assertEquals("[plan.txt]", cachedNames(cached));
  }

  /**
   * Unlike names, keeps the cursor's order and does not sort.
   */
  private static String cachedNames(Object fetched) {
    assertTrue(String.valueOf(fetched), fetched instanceof FetchedFilesEvent);
    List<String> names = new ArrayList<>();
    for (IFileMetadata f : DatabaseUtils.getInstance().fileMetadataCursorToList(((FetchedFilesEvent) fetched).getCursor(), true)) {
      names.add(f.getName());
    }
    return names.toString();
  }

  /** Uploads a phone file to the cloud folder, downloads it back, renames it and deletes it. */
  static void fileJobs(IFileMetadata cloudRoot, File cloudFolder, AppCompatActivity activity) throws Exception {
    // Each step uses the metadata the step before returned: the upload's result is downloaded and
    // renamed, and the rename's result is deleted, since after a rename the old metadata names a
    // file no longer on disk.
    DataManager data = DataManager.getInstance();
    // The phone side is the Documents folder on external storage.
    File phone = new File(Environment.getExternalStorageDirectory(), "Documents");
    phone.mkdirs();
    File mine = new File(phone, "mine.txt");
    Files.write(mine.toPath(), "my words".getBytes());
    IFileMetadata uploaded = copy(new FileMetadata(phoneUri(mine), mine), cloudRoot, activity);
    // Checked first on the account folder's disk copy, then through a fresh listing.
    assertEquals("my words", new String(Files.readAllBytes(new File(cloudFolder, "mine.txt").toPath())));
    assertTrue(names(cloudRoot).contains("mine.txt"));

    // Deleting the phone copy first means the bytes read back below can only come from the
    // download.
    mine.delete();
    copy(uploaded, new FileMetadata(phoneUri(phone), phone), activity);
    assertEquals("my words", new String(Files.readAllBytes(mine.toPath())));

    Object renamed = await(cb -> data.renameFile(uploaded, "ours.txt", (ISDCallback<RenamedFileEvent>) (ISDCallback<?>) cb, activity));
    assertTrue(String.valueOf(renamed), renamed instanceof RenamedFileEvent);
    // The rename must reach the account folder, not only the returned metadata.
    assertTrue(new File(cloudFolder, "ours.txt").isFile());
    IFileMetadata ours = ((RenamedFileEvent) renamed).getUpdatedFileMetadata();

    Object deleted = await(cb -> data.deleteFile(Collections.singletonList(ours), CopyOperationTransferStatusType.USER,
        (ISDCallback<DeletedFileEvent>) (ISDCallback<?>) cb, activity, transfers()));
    assertTrue(String.valueOf(deleted), deleted instanceof DeletedFileEvent);
    assertEquals(false, new File(cloudFolder, "ours.txt").exists());
  }

  /** The transfer service the screens hand the data layer, which reports each file's progress. */
  public static FileTransferService transfers() {
    // A new FileTransferService is created on each call; it is neither started nor destroyed here.
    return Robolectric.buildService(FileTransferService.class).create().get();
  }

  /**
   * A hierarchical Uri with scheme internal and the file's path, no authority; FileMetadata pairs
   * it with the File for phone-side files.
   */
  public static Uri phoneUri(File f) {
    return new Uri.Builder().scheme("internal").path(f.getPath()).build();
  }
}
