package com.valtalix.mz.cloud;

import static com.valtalix.mz.cloud.MiddleCloudTest.await;
import static com.valtalix.mz.cloud.MiddleCloudTest.phoneUri;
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

import com.valtalix.mz.Steps;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.CompletedSocialMediaTransferEvent;
import com.valtalix.mz.backend.events.MountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.SocialMediaFileFetchEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.SocialMediaMemorySource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.backup.BackupSessionService;
import localcloud.PicasaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The middle generation's social media adapters, as its backup screens call them through DataManager. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleSocialMediaTest {

  @Test
  public void googlePhotosSignsInListsAlbumPhotosAndDownloadsOne() throws Exception {
    File account = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos-account");
    new File(account, "Holiday").mkdirs();
    Files.write(new File(account, "Holiday/beach.jpg").toPath(), "a beach".getBytes());
    PicasaServer photos = new PicasaServer(account);
    try {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
          .edit().putString("picasa_url", photos.url()).commit();
      Account user = new Account("user@localhost", "com.google");
      shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(user);
      AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(user, "lh2", "local-photos-token");
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      DataManager data = DataManager.getInstance();
      IFileMetadata root = data.getRootForMemorySource(SocialMediaMemorySource.GOOGLE_PHOTOS);
      Object mounted = await(cb -> {
        data.mountSocialMedia(activity, root, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb);
        Steps.settle();
        // the account picker the program opened answers with the account chosen
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
        data.onActivityResultSocialMedia(root, 5000, Activity.RESULT_OK,
            new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, user.name));
      });
      assertTrue(String.valueOf(mounted), mounted instanceof MountedSocialMediaSourceEvent);

      Object fetched = await(cb -> data.fetchFile(root, (ISDCallback<SocialMediaFileFetchEvent>) (ISDCallback<?>) cb));
      assertTrue(String.valueOf(fetched), fetched instanceof SocialMediaFileFetchEvent);
      List<SocialMediaItem> items = ((SocialMediaFileFetchEvent) fetched).getSocialMediaItems();
      assertEquals(1, items.size());
      assertEquals("Holiday", items.get(0).getAlbumName());
      assertEquals("beach.jpg", items.get(0).getName());

      File phone = new File(Environment.getExternalStorageDirectory(), "Pictures");
      phone.mkdirs();
      Object done = await(cb -> data.downloadFile(new ArrayList<>(items), new FileMetadata(phoneUri(phone), phone),
          SocialMediaMemorySource.GOOGLE_PHOTOS, (ISDCallback<CompletedSocialMediaTransferEvent>) (ISDCallback<?>) cb,
          activity, Robolectric.buildService(BackupSessionService.class).create().get()));
      assertTrue(String.valueOf(done), done instanceof CompletedSocialMediaTransferEvent);
      assertEquals("a beach", new String(Files.readAllBytes(new File(phone, "Holiday/beach.jpg").toPath())));
    } finally {
      photos.stop();
    }
  }

  @Test
  public void aClosedAccountPickerLeavesGooglePhotosUnmounted() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    DataManager data = DataManager.getInstance();
    IFileMetadata root = data.getRootForMemorySource(SocialMediaMemorySource.GOOGLE_PHOTOS);
    Object refused = await(cb -> {
      data.mountSocialMedia(activity, root, (ISDCallback<MountedSocialMediaSourceEvent>) (ISDCallback<?>) cb);
      Steps.settle();
      data.onActivityResultSocialMedia(root, 5000, Activity.RESULT_CANCELED, null);
    });
    assertEquals("Canceled", ((Error) refused).getMessage());
    assertEquals(false, data.isSocialMediaMounted(root));
  }
}
