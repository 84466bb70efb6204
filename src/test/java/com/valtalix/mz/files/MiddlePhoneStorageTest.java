package com.valtalix.mz.files;

import static com.valtalix.mz.cloud.MiddleCloudTest.await;
import static com.valtalix.mz.cloud.MiddleCloudTest.copy;
import static com.valtalix.mz.cloud.MiddleCloudTest.names;
import static com.valtalix.mz.cloud.MiddleCloudTest.phoneUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.fileupdate.CreatedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DeletedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.FavoritedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.RenamedFileEvent;
import com.valtalix.mz.backend.indexing.Indexer;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.cache.callbacks.fileupdate.MovedFileEvent;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.ui.events.BusCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import localcloud.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone's storage through the middle generation's data layer, as its screens call it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddlePhoneStorageTest {
  /**
   * A bare AppCompatActivity that is set up in start and passed wherever a call needs a screen
   * context.
   */
  private AppCompatActivity activity;
  private DataManager data;
  /**
   * Documents under the external storage root, which already holds notes.txt with "my notes" when
   * each test begins.
   */
  private File docs;

  @Before
  public void start() throws Exception {
    docs = new File(Environment.getExternalStorageDirectory(), "Documents");
    docs.mkdirs();
    Files.write(new File(docs, "notes.txt").toPath(), "my notes".getBytes());
    // the user has let the program read and write the storage, as it asks before listing it
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    data = DataManager.getInstance();
  }

  @After
  public void stop() {
    // a new process starts without a transfer service running
    FileTransferService.running = false;
  }

  /**
   * Wraps a phone file in metadata whose URI comes from MiddleCloudTest.phoneUri, so the URI
   * agrees with what that helper class uses.
   */
  private static IFileMetadata phone(File f) {
    return new FileMetadata(phoneUri(f), f);
  }

  @Test
  public void phoneMountsListsAndCreatesCopiesMovesRenamesAndDeletes() throws Exception {
    IFileMetadata root = data.getRootForMemorySource(MemorySource.INTERNAL);
    // The cast through ISDCallback<?> lets the single callback that await supplies fit each
    // method's typed event parameter; the same pattern repeats for every call below.
    Object mounted = await(cb -> data.mount(activity, root, MemorySource.INTERNAL, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
    assertTrue(names(root).toString(), names(root).contains("Documents"));
    assertEquals("[notes.txt]", names(phone(docs)).toString());

    // NEW_FOLDER creates a directory named Trips, and the event's updated metadata is used as the
    // folder from then on, in place of a rebuilt one.
    Object created = await(cb -> data.createFile(phone(docs), "Trips", (ISDCallback<CreatedFileEvent>) (ISDCallback<?>) cb, activity, FileAction.NEW_FOLDER));
    assertTrue(String.valueOf(created), created instanceof CreatedFileEvent);
    assertTrue(new File(docs, "Trips").isDirectory());
    IFileMetadata trips = ((CreatedFileEvent) created).getUpdatedFileMetadata();

    // MediaViewer is not used here; copy comes from MiddleCloudTest and returns the new file's
    // metadata, which the rename then targets.
    IFileMetadata copied = copy(phone(new File(docs, "notes.txt")), trips, activity);
    assertEquals("my notes", new String(Files.readAllBytes(new File(docs, "Trips/notes.txt").toPath())));

    Object renamed = await(cb -> data.renameFile(copied, "plan.txt", (ISDCallback<RenamedFileEvent>) (ISDCallback<?>) cb, activity));
    assertTrue(String.valueOf(renamed), renamed instanceof RenamedFileEvent);
    assertEquals("[plan.txt]", names(trips).toString());

    LinkedHashMap<IFileMetadata, IFileMetadata> pairs = new LinkedHashMap<>();
    // A move takes a map from each source to its destination folder; LinkedHashMap keeps the pairs
    // in insertion order. Here plan.txt goes back from Trips into Documents.
    pairs.put(((RenamedFileEvent) renamed).getUpdatedFileMetadata(), phone(docs));
    // The move is given an unstarted FileTransferActivity, no extra items and a fresh service from
    // transfers().
    Object moved = await(cb -> data.moveFile(pairs, CopyOperationTransferStatusType.USER, (ISDCallback<MovedFileEvent>) (ISDCallback<?>) cb,
        Robolectric.buildActivity(FileTransferActivity.class).get(), Collections.emptyList(), transfers()));
    assertTrue(String.valueOf(moved), moved instanceof MovedFileEvent);
    // After the move Documents lists Trips, notes.txt and plan.txt, and Trips is empty, which the
    // delete below then removes.
    assertEquals("[Trips, notes.txt, plan.txt]", names(phone(docs)).toString());
    assertEquals("[]", names(trips).toString());

    Object deleted = await(cb -> data.deleteFile(Collections.singletonList(trips), CopyOperationTransferStatusType.USER,
        (ISDCallback<DeletedFileEvent>) (ISDCallback<?>) cb, activity, transfers()));
    assertTrue(String.valueOf(deleted), deleted instanceof DeletedFileEvent);
    assertFalse(new File(docs, "Trips").exists());
    assertEquals("[notes.txt, plan.txt]", names(phone(docs)).toString());
  }

  @Test
  public void theSdCardAndTheAppsAreListedBesideThePhone() throws Exception {
    // The card is created beside the external storage directory and registered through
    // HostApp.insertSdCard before the SD root is asked for.
    File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "1A2B-3C4D");
    HostApp.insertSdCard(card);
    Files.write(new File(card, "trip.txt").toPath(), "on the card".getBytes());
    IFileMetadata sd = data.getRootForMemorySource(MemorySource.SDCARD);
    Object mounted = await(cb -> data.mount(activity, sd, MemorySource.SDCARD, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
    assertTrue(names(sd).toString(), names(sd).contains("trip.txt"));
    // Card files use the "external" scheme with the file's path, unlike phone(), which builds the
    // phone URI.
    IFileMetadata trip = new FileMetadata(new Uri.Builder().scheme("external").path(new File(card, "trip.txt").getPath()).build(),
        new File(card, "trip.txt"));
    copy(trip, phone(docs), activity);
    assertEquals("on the card", new String(Files.readAllBytes(new File(docs, "trip.txt").toPath())));

    PackageInfo app = new PackageInfo();
    app.packageName = "com.example.maps";
    app.applicationInfo = new ApplicationInfo();
    app.applicationInfo.packageName = app.packageName;
    app.applicationInfo.nonLocalizedLabel = "Maps";
    // The APK sits outside the external storage directory, and its 4096 zero bytes become the size
    // the apps listing must report.
    File apk = new File(Environment.getExternalStorageDirectory(), "../app/maps/base.apk");
    apk.getParentFile().mkdirs();
    Files.write(apk.toPath(), new byte[4096]);
    app.applicationInfo.sourceDir = apk.getPath();
    shadowOf(activity.getPackageManager()).installPackage(app);
    IFileMetadata apps = data.getRootForMemorySource(MemorySource.APPS);
    // The apps root counts as mounted without any mount call, so it is listed straight away, with
    // IGNORE_CACHE forcing a fresh read from the package manager.
    assertTrue(data.isMounted(apps));
    Object listed = await(cb -> data.listFiles(apps, SortField.NAME, SortOrder.ASCENDING, FileType.APPS, false,
        CacheFetchPolicy.IGNORE_CACHE, (ISDCallback<FetchedFilesEvent>) (ISDCallback<?>) cb));
    List<IFileMetadata> installed = DatabaseUtils.getInstance().fileMetadataCursorToList(((FetchedFilesEvent) listed).getCursor(), true);
    assertEquals(1, installed.size());
    assertEquals("Maps", installed.get(0).getName());
    assertEquals(4096, installed.get(0).getSize());
  }

  @Test
  public void theSdCardStillAsksForItsAccessAfterAMoveFromTheFileList() throws Exception {
    File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "1A2B-3C4D");
    HostApp.insertSdCard(card);
    IFileMetadata sd = data.getRootForMemorySource(MemorySource.SDCARD);
    await(cb -> data.mount(activity, sd, MemorySource.SDCARD, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    // the file list moves with no screen to ask on, and the card's access was never granted
    LinkedHashMap<IFileMetadata, IFileMetadata> pairs = new LinkedHashMap<>();
    pairs.put(phone(new File(docs, "notes.txt")), sd);
    // A null activity leaves no screen to ask for card access, so the move must answer with an
    // Error, and notes.txt must stay where it was.
    error(cb -> data.moveFile(pairs, CopyOperationTransferStatusType.USER, cb, null, Collections.emptyList(), transfers()));
    assertTrue(new File(docs, "notes.txt").exists());
    // a folder made on the card from a screen asks for the card's access
    BusCallback.request(cb -> data.createFile(sd, "Trips", cb, activity, FileAction.NEW_FOLDER));
    Steps.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    assertEquals(1908, shadowOf(activity).getNextStartedActivityForResult().requestCode);
  }

  @Test
  public void searchFindsPhoneFilesByNameAndCloudFilesOnceIndexedIntoTheCache() throws Exception {
    // Only the names containing "notes" in some letter case should match the query "NOTES";
    // photo.jpg is a control that must not.
    Files.write(new File(docs, "Trip Notes.pdf").toPath(), new byte[10]);
    Files.write(new File(docs, "photo.jpg").toPath(), new byte[10]);
    File account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dropbox-account");
    new File(account, "Work/Old").mkdirs();
    Files.write(new File(account, "Work/Old/notes-2019.txt").toPath(), "old".getBytes());
    DropboxServer dropbox = new DropboxServer(account);
    try {
      // The Dropbox root reads its host from the default preferences, so the local server's host
      // has to be written before the root is mounted.
      PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("dropbox_host", dropbox.host()).commit();
      IFileMetadata cloud = data.getRootForMemorySource(MemorySource.DROPBOX);
      await(cb -> {
        data.mount(activity, cloud, MemorySource.DROPBOX, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb);
        // back from the sign-in page, once the mount's background task has opened it
        Steps.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(com.dropbox.core.android.AuthActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        data.onActivityResult(cloud, 0, Activity.RESULT_OK, null);
      });
      // the mount indexes the new root in the background; a run asked for meanwhile is ignored
      Object indexed = await(cb -> {
        // startIndexing returns false when a run is already going, such as the one the mount
        // starts; the loop waits for that run to end and asks again until its own run is accepted.
        while (!Indexer.getInstance().startIndexing((ISDCallback<Void>) (ISDCallback<?>) cb, false)) {
          Steps.waitFor(() -> !Indexer.getInstance().isIndexing());
        }
      });
      assertEquals("done", indexed);

      List<String> found = new ArrayList<>();
      // The results come from phone and cloud roots together, in an order the test does not rely
      // on, so the names are sorted before comparing; uppercase sorts first, which puts "Trip
      // Notes.pdf" ahead.
      for (IFileMetadata f : data.searchFiles(data.listAllMountedRoots(), SortField.NAME, SortOrder.ASCENDING, "NOTES")) {
        found.add(f.getName());
      }
      Collections.sort(found);
      assertEquals("[Trip Notes.pdf, notes-2019.txt, notes.txt]", found.toString());
    } finally {
      dropbox.stop();
    }
  }

  @Test
  public void aFavoritePhoneFileKeepsItsDates() throws Exception {
    IFileMetadata root = data.getRootForMemorySource(MemorySource.INTERNAL);
    await(cb -> data.mount(activity, root, MemorySource.INTERNAL, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    // the user opens the phone's storage, then marks a file as a favorite
    assertTrue(names(root).contains("Documents"));
    File notes = new File(docs, "notes.txt");
    // The exact millisecond value set here must come back unchanged on the favorited file's
    // metadata.
    assertTrue(notes.setLastModified(1_600_000_000_000L));
    Object favorited = await(cb -> data.favoriteFile(Collections.singletonList(phone(notes)), (ISDCallback<FavoritedFileEvent>) (ISDCallback<?>) cb));
    assertTrue(String.valueOf(favorited), favorited instanceof FavoritedFileEvent);
    IFileMetadata favorite = ((FavoritedFileEvent) favorited).getCopyFileList().get(0).getUpdatedFileMetadata();
    assertEquals(1_600_000_000_000L, favorite.getModifiedDate());
  }

  @Test
  public void indexingEndsWhileACloudRootWaitsForTheNetwork() throws Exception {
    DropboxServer dropbox = new DropboxServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dropbox-account"));
    try {
      PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("dropbox_host", dropbox.host()).commit();
      IFileMetadata cloud = data.getRootForMemorySource(MemorySource.DROPBOX);
      await(cb -> {
        data.mount(activity, cloud, MemorySource.DROPBOX, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb);
        Steps.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        data.onActivityResult(cloud, 0, Activity.RESULT_OK, null);
      });
      // offline, the cloud root is left for a later run, and the run still ends
      shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
      Object indexed = await(cb -> {
        while (!Indexer.getInstance().startIndexing((ISDCallback<Void>) (ISDCallback<?>) cb, false)) {
          Steps.waitFor(() -> !Indexer.getInstance().isIndexing());
        }
      });
      assertEquals("done", indexed);
    } finally {
      dropbox.stop();
    }
  }

  @Test
  public void aFolderCopiesIntoTheFolderOfASiblingWhoseNameBeginsWithIts() throws Exception {
    IFileMetadata root = data.getRootForMemorySource(MemorySource.INTERNAL);
    await(cb -> data.mount(activity, root, MemorySource.INTERNAL, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    // Documents2 is a sibling whose name starts with "Documents", so a test of the path prefix
    // alone would take the target as inside the source; the copy must still make Documents inside
    // Documents2/Old.
    File old = new File(docs.getParentFile(), "Documents2/Old");
    old.mkdirs();
    copy(phone(docs), phone(old), activity);
    assertTrue(new File(old, "Documents").isDirectory());
  }

  @Test
  public void refusedNamesAndMissingFilesAnswerWithErrors() throws Exception {
    IFileMetadata root = data.getRootForMemorySource(MemorySource.INTERNAL);
    await(cb -> data.mount(activity, root, MemorySource.INTERNAL, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    Files.write(new File(docs, "plan.txt").toPath(), "plan".getBytes());
    IFileMetadata notes = phone(new File(docs, "notes.txt"));
    // Each refused call must leave the files as they were, checked afterwards through notes.txt
    // still holding "my notes".
    assertEquals(message(R.string.error_rename_file), error(cb -> data.renameFile(notes, "#$%", cb, activity)));
    assertEquals(message(R.string.error_file_already_exists), error(cb -> data.renameFile(notes, "plan.txt", cb, activity)));
    assertEquals(message(R.string.error_file_already_exists),
        error(cb -> data.createFile(phone(docs), "plan.txt", cb, activity, FileAction.NEW_FOLDER)));
    assertEquals("my notes", new String(Files.readAllBytes(new File(docs, "notes.txt").toPath())));

    // gone.txt is never written, so both the rename and the copy must answer with the not-exist
    // message.
    IFileMetadata gone = phone(new File(docs, "gone.txt"));
    assertEquals(message(R.string.error_file_not_exist), error(cb -> data.renameFile(gone, "here.txt", cb, activity)));
    LinkedHashMap<IFileMetadata, IFileMetadata> pairs = new LinkedHashMap<>();
    pairs.put(gone, root);
    assertEquals(message(R.string.error_file_not_exist),
        error(cb -> data.copyFile(pairs, CopyOperationTransferStatusType.USER, cb, activity, transfers())));
  }

  private static String message(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  /** The message of the error a DataManager call answers with. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static String error(java.util.function.Consumer<ISDCallback> call) {
    // The raw ISDCallback from the caller receives whatever await supplies; anything that is not
    // an Error fails the test with its text as the message.
    Object answer = await(cb -> call.accept(cb));
    assertTrue(String.valueOf(answer), answer instanceof Error);
    // a batch (copy, move, delete) answers with the list of its files' errors
    Error error = (Error) answer;
    // A single failure carries its own message; for a batch, the message of the last file error in
    // the list is used.
    return error.getMessage() != null ? error.getMessage() : error.getLastError().getMessage();
  }

  /**
   * Each call builds and creates a new service, so no transfer state is shared between operations.
   */
  private static FileTransferService transfers() {
    return Robolectric.buildService(FileTransferService.class).create().get();
  }
}
