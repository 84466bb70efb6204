/*
 * For each of Dropbox, OneDrive and Box, writes a red PNG into a "My Pics" folder of that cloud's
 * local account folder, signs in, and browses from My Files into that folder. It then checks that
 * the listed file's thumbnail is red at its centre. A DropboxServer serving the Dropbox folder
 * runs for the whole test with its host saved under "dropbox_host". It is stopped in finally, even
 * when a check fails.
 */
package com.valtalix.mz.cloud;

import static com.valtalix.mz.files.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.files.CloudBrowseTest;

import java.io.File;
import java.io.FileOutputStream;

import localcloud.DropboxServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A picture stored in a cloud shows its thumbnail when its folder is listed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudThumbnailTest {
  @Test
  public void aPictureInEachCloudShowsItsThumbnail() throws Exception {
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    // The server serves the same folder that thumbnail writes the Dropbox picture into.
    DropboxServer dropbox = new DropboxServer(new File(files, "dropbox-account"));
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("dropbox_host", dropbox.host()).commit();
    try {
      thumbnail("Dropbox", new File(files, "dropbox-account"));
      thumbnail("OneDrive", new File(files, "onedrive-server"));
      thumbnail("Box", new File(files, "box-server"));
    } finally {
      dropbox.stop();
    }
  }

  private static void thumbnail(String storage, File account) throws Exception {
    new File(account, "My Pics").mkdirs();
    // The bitmap is 40 × 30 and one solid colour, so any scaled thumbnail of it stays red at its
    // centre. PNG is lossless, so the quality value has no effect on the pixels.
    Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(new File(account, "My Pics/red photo.png"))) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The sign-in must report success before browsing starts.
    assertTrue(CloudBrowseTest.signIn(storage, true));
    DrawerActivity drawer = myFiles();
    waitUntil(() -> texts(drawer.findViewById(R.id.gridLayout)).contains(storage));
    tapRow(drawer.findViewById(R.id.gridLayout), storage);
    FolderContentActivity folder = next(drawer, FolderContentActivity.class);
    waitUntil(() -> texts(list(folder)).contains("My Pics"));
    tapRow(list(folder), "My Pics");
    waitUntil(() -> texts(list(folder)).contains("red photo.png"));
    ImageView shown = row(list(folder), "red photo.png").findViewById(R.id.imgFile);
    // The thumbnail arrives after the row is listed, so the test waits for its view to be shown.
    waitUntil(() -> shown.getVisibility() == View.VISIBLE);
    assertEquals(storage, View.VISIBLE, shown.getVisibility());
    Bitmap thumb = ((BitmapDrawable) shown.getDrawable()).getBitmap();
    // For the 40 × 30 picture itself, the centre is pixel (20, 15). The storage name is the
    // assertion message, so a failure shows which cloud it came from.
    assertEquals(storage, Color.RED, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
  }
}
