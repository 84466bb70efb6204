/*
 * Drives the Google Photos, Facebook and Instagram adapters through DataManager as the backup
 * screens do, each against a local server built over an account folder where a subfolder shows up
 * as an album. A mount needs a sign-in step: an account picker or Facebook's login activity
 * answered through onActivityResultSocialMedia, or Instagram's sign-in dialog. Once mounted, fetch
 * lists SocialMediaItem entries and download copies chosen items to the phone's Pictures folder,
 * whose bytes the tests then read back from disk. Waiting, sign-in screens and phone URIs come
 * from MiddleCloudTest's static helpers.
 */
package com.valtalix.mz.cloud;

import static com.valtalix.mz.cloud.MiddleCloudTest.await;
import static com.valtalix.mz.cloud.MiddleCloudTest.phoneUri;
import static com.valtalix.mz.cloud.MiddleCloudTest.signInScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.internal.FacebookInitProvider;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.CompletedSocialMediaTransferEvent;
import com.valtalix.mz.backend.events.MountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.SocialMediaFileFetchEvent;
import com.valtalix.mz.backend.events.UnmountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.host.WebViewStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.BackupSessionService;
import localcloud.FacebookServer;
import localcloud.InstagramServer;
import localcloud.PicasaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The middle generation's social media adapters, as its backup screens call them through DataManager. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleSocialMediaTest {

  @Test
  public void googlePhotosSignsInListsAlbumPhotosAndDownloadsOne() throws Exception {
    // Holiday becomes the album of beach.jpg, and the download keeps that folder under Pictures.
    File account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos-account");
    new File(account, "Holiday").mkdirs();
    Files.write(new File(account, "Holiday/beach.jpg").toPath(), "a beach".getBytes());
    // The server gets the account folder and the same account name the test adds to AccountManager
    // below.
    PicasaServer photos = new PicasaServer(account, "user@localhost", "secret");
    // try starts right after the server so photos.stop runs even if setup fails.
    try {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
          .edit().putString("picasa_url", photos.url()).commit();
      Account user = new Account("user@localhost", "com.google");
      shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(user);
      // The server's token is stored in AccountManager for this account under the token type lh2,
      // so a token is already on the phone before the mount.
      AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(user, "lh2", photos.token());
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      DataManager data = DataManager.getInstance();
      IFileMetadata root = data.getRootForMemorySource(SocialMediaMemorySource.GOOGLE_PHOTOS);
      // Inside the call, signInScreen waits for the picker the mount started and takes it; the
      // result then comes back with request code 5000 and the chosen name, before await begins
      // polling.
      Object mounted = await(cb -> {
        data.mountSocialMedia(activity, root, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb);
        // the account picker the program opened answers with the account chosen
        signInScreen(activity);
        data.onActivityResultSocialMedia(root, 5000, Activity.RESULT_OK,
            new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, user.name));
      });
      assertTrue(String.valueOf(mounted), mounted instanceof MountedSocialMediaSourceEvent);

      // beach.jpg is the only file in the account, so exactly one item is expected.
      List<SocialMediaItem> items = fetch(root);
      assertEquals(1, items.size());
      assertEquals("Holiday", items.get(0).getAlbumName());
      assertEquals("beach.jpg", items.get(0).getName());

      File phone = download(items, SocialMediaMemorySource.GOOGLE_PHOTOS, activity);
      // Downloads keep the album folder: Pictures/Holiday/beach.jpg.
      assertEquals("a beach", new String(Files.readAllBytes(new File(phone, "Holiday/beach.jpg").toPath())));
    } finally {
      photos.stop();
    }
  }

  /**
   * The Graph and Connection shadows reach the SDK only because these two SDK classes are listed
   * as instrumented packages.
   */
  @Test
  @Config(shadows = {FacebookStandIn.Graph.class, FacebookStandIn.Connection.class},
      instrumentedPackages = {"com.facebook.internal.ServerProtocol", "com.facebook.GraphRequest"})
  public void facebookSignsInListsAlbumsPhotosAndVideosAndDownloadsOne() throws Exception {
    File account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "facebook-account");
    new File(account, "Trip").mkdirs();
    Files.write(new File(account, "Trip/lake.jpg").toPath(), "a lake".getBytes());
    Files.write(new File(account, "tagged.png").toPath(), "a friend's photo".getBytes());
    Files.write(new File(account, "clip.mp4").toPath(), "a clip".getBytes());
    // facebook() also points the SDK at this server and starts it, so it runs before the activity
    // and the mount.
    FacebookServer server = facebook(account);
    try {
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      DataManager data = DataManager.getInstance();
      IFileMetadata root = data.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
      Object mounted = mountFacebook(activity, root, true);
      assertTrue(String.valueOf(mounted), mounted instanceof MountedSocialMediaSourceEvent);
      assertTrue(data.isSocialMediaMounted(root));

      List<String> seen = new ArrayList<>();
      List<SocialMediaItem> lake = new ArrayList<>();
      for (SocialMediaItem item : fetch(root)) {
        seen.add(item.getAlbumName() + "/" + item.getName() + " " + item.getType());
        if (item.getName().equals("lake.jpg")) lake.add(item);
      }
      // Order asserted as returned: album photos first, then photos outside any album, then
      // videos; an item with no album prints its album as null through string concatenation.
      assertEquals("[Trip/lake.jpg PHOTO, null/tagged.png PHOTO, null/clip.mp4 VIDEO]", seen.toString());
      // Only lake.jpg is downloaded, collected from the fetch above.
      File phone = download(lake, SocialMediaMemorySource.FACEBOOK, activity);
      assertEquals("a lake", new String(Files.readAllBytes(new File(phone, "Trip/lake.jpg").toPath())));

      Object unmounted = await(cb -> data.unmountSocialMedia(activity, root, (ISDCallback<UnmountedSocialMediaSourceEvent>) (ISDCallback<?>) cb));
      assertTrue(String.valueOf(unmounted), unmounted instanceof UnmountedSocialMediaSourceEvent);
      Steps.settle(); // the SDK tells the adapter of the token's end on the main thread
      assertEquals(false, data.isSocialMediaMounted(root));
    } finally {
      server.stop();
    }
  }

  @Test
  @Config(shadows = {FacebookStandIn.Graph.class, FacebookStandIn.Connection.class},
      instrumentedPackages = {"com.facebook.internal.ServerProtocol", "com.facebook.GraphRequest"})
  public void facebookListsTheTaggedPhotosAndVideosOfAUserWithoutAlbums() throws Exception {
    File account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "facebook-account");
    account.mkdirs();
    // No subfolder, so there are no albums; only the tagged photo and the video can be listed.
    Files.write(new File(account, "tagged.png").toPath(), "a friend's photo".getBytes());
    Files.write(new File(account, "clip.mp4").toPath(), "a clip".getBytes());
    FacebookServer server = facebook(account);
    try {
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      IFileMetadata root = DataManager.getInstance().getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
      assertTrue(mountFacebook(activity, root, true) instanceof MountedSocialMediaSourceEvent);
      List<String> seen = new ArrayList<>();
      for (SocialMediaItem item : fetch(root)) seen.add(item.getName() + " " + item.getType());
      assertEquals("[tagged.png PHOTO, clip.mp4 VIDEO]", seen.toString());
    } finally {
      server.stop();
    }
  }

  @Test
  @Config(shadows = {FacebookStandIn.Graph.class, FacebookStandIn.Connection.class},
      instrumentedPackages = {"com.facebook.internal.ServerProtocol", "com.facebook.GraphRequest"})
  public void facebookAnswersAMountWhileSignedIn() throws Exception {
    File account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "facebook-account");
    account.mkdirs();
    // An empty account is enough: this test only checks the mount's answer while a session exists.
    FacebookServer server = facebook(account);
    try {
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      DataManager data = DataManager.getInstance();
      IFileMetadata root = data.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
      if (!data.isSocialMediaMounted(root)) { // an earlier test may have left the SDK signed in
        assertTrue(mountFacebook(activity, root, true) instanceof MountedSocialMediaSourceEvent);
      }
      // signed in already: no sign-in screen, the mount answers at once
      Object again = await(cb -> data.mountSocialMedia(activity, root, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb));
      assertTrue(String.valueOf(again), again instanceof MountedSocialMediaSourceEvent);
      // Unmounting and settling leaves the SDK signed out, so later tests in this class start
      // unmounted.
      await(cb -> data.unmountSocialMedia(activity, root, (ISDCallback<UnmountedSocialMediaSourceEvent>) (ISDCallback<?>) cb));
      Steps.settle();
    } finally {
      server.stop();
    }
  }

  @Test
  @Config(shadows = WebViewStandIn.class)
  public void instagramSignsInListsRecentMediaAndDownloadsOne() throws Exception {
    // No subfolders: Instagram's items download straight into Pictures, with no album folder.
    File account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "instagram-account");
    account.mkdirs();
    Files.write(new File(account, "sunset.jpg").toPath(), "a sunset".getBytes());
    Files.write(new File(account, "dance.mp4").toPath(), "a dance".getBytes());
    InstagramServer server = new InstagramServer(account);
    try {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
          .edit().putString("instagram_url", server.base()).commit();
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      DataManager data = DataManager.getInstance();
      IFileMetadata root = data.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
      // the sign-in page in the program's dialog accepts, and sends the dialog on with a code
      Object mounted = await(cb -> data.mountSocialMedia(activity, root, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb));
      assertTrue(String.valueOf(mounted), mounted instanceof MountedSocialMediaSourceEvent);
      assertTrue(data.isSocialMediaMounted(root));

      List<SocialMediaItem> items = fetch(root);
      assertEquals(2, items.size());
      // dance.mp4 is expected before sunset.jpg, the order the fetch returns; subList(1, 2) below
      // then picks only sunset.jpg.
      assertEquals("dance.mp4 VIDEO", items.get(0).getName() + " " + items.get(0).getType());
      assertEquals("sunset.jpg PHOTO", items.get(1).getName() + " " + items.get(1).getType());
      File phone = download(items.subList(1, 2), SocialMediaMemorySource.INSTAGRAM, activity);
      assertEquals("a sunset", new String(Files.readAllBytes(new File(phone, "sunset.jpg").toPath())));
    } finally {
      server.stop();
    }
  }

  /** The user denies the app on Instagram's sign-in page: the mount fails and no token is asked for. */
  @Test
  @Config(shadows = WebViewStandIn.class)
  public void aDeniedInstagramSignInLeavesItUnmounted() throws Exception {
    // denies is set before any sign-in so the server's page refuses the app.
    InstagramServer server = new InstagramServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "instagram-account"));
    try {
      server.denies = true;
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
          .edit().putString("instagram_url", server.base()).commit();
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      DataManager data = DataManager.getInstance();
      IFileMetadata root = data.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
      // await returns the Error itself; the cast checks that the mount failed rather than answered
      // with an event.
      Object refused = await(cb -> data.mountSocialMedia(activity, root, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb));
      assertEquals(activity.getString(R.string.error_mounting), ((Error) refused).getMessage());
      // exchanges is the server's count of token requests; 0 shows the flow ended at the refused
      // page.
      assertEquals(0, server.exchanges);
      assertEquals(false, data.isSocialMediaMounted(root));
    } finally {
      server.stop();
    }
  }

  /** Refused sign-ins: Google Photos' account picker closed, Instagram's sign-in dialog closed, Facebook's sign-in cancelled. */
  @Test
  @Config(shadows = {FacebookStandIn.Graph.class, FacebookStandIn.Connection.class},
      instrumentedPackages = {"com.facebook.internal.ServerProtocol", "com.facebook.GraphRequest"})
  public void aClosedSignInLeavesEachSocialMediaUnmounted() throws Exception {
    // The Facebook server and SDK start first because the last of the three mounts needs them;
    // Google Photos and Instagram get no server here.
    FacebookServer server = facebook(new File(RuntimeEnvironment.getApplication().getCacheDir(), "facebook-account"));
    try {
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      DataManager data = DataManager.getInstance();
      IFileMetadata photos = data.getRootForMemorySource(SocialMediaMemorySource.GOOGLE_PHOTOS);
      Object refused = await(cb -> {
        data.mountSocialMedia(activity, photos, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb);
        signInScreen(activity);
        // RESULT_CANCELED with no data at the picker's request code 5000 gives an Error whose
        // message is Canceled.
        data.onActivityResultSocialMedia(photos, 5000, Activity.RESULT_CANCELED, null);
      });
      assertEquals("Canceled", ((Error) refused).getMessage());

      IFileMetadata instagram = data.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
      refused = await(cb -> {
        data.mountSocialMedia(activity, instagram, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb);
        // The dialog must exist before back can be pressed; waiting inside the call keeps await
        // from polling for an answer that only comes once the dialog closes.
        Steps.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().onBackPressed();
      });
      // Closing the dialog yields the generic error_mounting message, unlike the picker's
      // Canceled.
      assertEquals(activity.getString(R.string.error_mounting), ((Error) refused).getMessage());

      IFileMetadata facebook = data.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
      refused = mountFacebook(activity, facebook, false);
      assertEquals(activity.getString(R.string.error_mounting), ((Error) refused).getMessage());
      // Each of the three roots must still be unmounted after its refused sign-in.
      for (IFileMetadata root : Arrays.asList(photos, instagram, facebook)) {
        assertEquals(false, data.isSocialMediaMounted(root));
      }
    } finally {
      server.stop();
    }
  }

  /** The account's photos and videos, as the backup screens fetch them through DataManager. */
  private static List<SocialMediaItem> fetch(IFileMetadata root) {
    // Returns the items in the order the event lists them; an Error answer fails the instanceof
    // check with the error printed.
    Object fetched = await(cb -> DataManager.getInstance().fetchFile(root, (ISDCallback<SocialMediaFileFetchEvent>) (ISDCallback<?>) cb));
    assertTrue(String.valueOf(fetched), fetched instanceof SocialMediaFileFetchEvent);
    return ((SocialMediaFileFetchEvent) fetched).getSocialMediaItems();
  }

  /** Downloads the items to the phone's Pictures folder through DataManager; that folder. */
  private static File download(List<SocialMediaItem> items, SocialMediaMemorySource source, AppCompatActivity activity) {
    // Pictures on external storage is the download target for every source, created first so the
    // destination folder exists.
    File phone = new File(Environment.getExternalStorageDirectory(), "Pictures");
    phone.mkdirs();
    // items is copied into a new ArrayList, so a subList view such as Instagram's is not handed on
    // as is; a new BackupSessionService is created for each download.
    Object done = await(cb -> DataManager.getInstance().downloadFile(new ArrayList<>(items), new FileMetadata(phoneUri(phone), phone),
        source, (ISDCallback<CompletedSocialMediaTransferEvent>) (ISDCallback<?>) cb,
        activity, Robolectric.buildService(BackupSessionService.class).create().get()));
    assertTrue(String.valueOf(done), done instanceof CompletedSocialMediaTransferEvent);
    return phone;
  }

  /** Facebook's Graph servers on an account folder, and the SDK started as a phone starts it. */
  private static FacebookServer facebook(File account) throws IOException {
    // The Graph base URL goes into preferences before the SDK starts; setupContentProvider then
    // creates FacebookInitProvider under that authority, which runs its start-up as on app launch.
    FacebookServer server = new FacebookServer(account);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("facebook_graph_url", server.base()).commit();
    Robolectric.setupContentProvider(FacebookInitProvider.class, "com.valtalix.mz.FacebookInitProvider");
    return server;
  }

  /** Mounts through DataManager; Facebook's sign-in screen, started for its answer, accepts or is cancelled. */
  private static Object mountFacebook(AppCompatActivity activity, IFileMetadata root, boolean accept) {
    // signInScreen takes the login activity started for a result; its own request code is sent
    // back, with RESULT_OK and the answer FacebookStandIn.signIn builds from the login intent, or
    // with RESULT_CANCELED and no data. All of this runs inside await's call, so await only waits
    // for the callback.
    DataManager data = DataManager.getInstance();
    return await(cb -> {
      data.mountSocialMedia(activity, root, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb);
      ShadowActivity.IntentForResult login = signInScreen(activity);
      try {
        data.onActivityResultSocialMedia(root, login.requestCode, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
            accept ? FacebookStandIn.signIn(login.intent) : null);
      } catch (ReflectiveOperationException e) {
        // A failure to build the sign-in answer by reflection fails the test as an AssertionError,
        // since the Consumer's lambda cannot throw a checked exception.
        throw new AssertionError(e);
      }
    });
  }
}
