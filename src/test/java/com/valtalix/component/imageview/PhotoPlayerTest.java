/*
 * Robolectric tests of the photo player on the phone's photos: they write PNG files into DCIM, run
 * the index scan, start the activity with intent extras and check the title, the index text and
 * the share intent, or that the activity finishes when the chosen photo is gone or the filter
 * matches none.
 */
package com.valtalix.component.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.provider.MMMProviderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhotoPlayerTest {
  private static void photo(File dir, String name) throws Exception {
    dir.mkdirs();
    Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    b.eraseColor(0xff3366cc);
    try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // a photo under 100 KB counts as album art: make it a real photo's size
    try (FileOutputStream out = new FileOutputStream(new File(dir, name), true)) {
      // Opened in append mode, so the PNG stays decodable at the front and the zeros only grow the
      // file past 100 KB.
      out.write(new byte[120_000]);
    }
  }

  @Test
  public void opensThePhonesPhotosAndSharesOne() throws Exception {
    File dcim = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
    photo(dcim, "a-lake.png");
    photo(dcim, "b-hill.png");
    // Indexes the written files before the player opens, so they are listed.
    MMMProviderTest.scan();

    PhotoPlayer player = Robolectric.buildActivity(PhotoPlayer.class,
        new Intent().putExtra("photoPlayerMemoryType", 0).putExtra("photoPlayerCurrentPhotoIndex", 1)).setup().get();
    Steps.settle();
    assertEquals("b-hill.png", ((TextView) player.findViewById(R.id.photo_title)).getText().toString());
    assertEquals("( 2 / 2 )", ((TextView) player.findViewById(R.id.txtIndex)).getText().toString());

    player.findViewById(R.id.imgbtnShare).performClick();
    // The share button starts a chooser; the send intent itself rides in its EXTRA_INTENT.
    Intent chooser = shadowOf(player).getNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(Uri.fromFile(new File(dcim, "b-hill.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void closesOnAPhotoThatIsGone() throws Exception {
    File dcim = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
    photo(dcim, "gone.png");
    MMMProviderTest.scan();
    // Deleted after the scan, so the index still lists a file that no longer exists.
    new File(dcim, "gone.png").delete();

    PhotoPlayer player = Robolectric.buildActivity(PhotoPlayer.class,
        new Intent().putExtra("photoPlayerMemoryType", 0)).setup().get();
    assertTrue(player.isFinishing());
  }

  @Test
  public void closesWhenTheSearchMatchesNoPhoto() throws Exception {
    photo(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM"), "a-lake.png");
    MMMProviderTest.scan();

    PhotoPlayer player = Robolectric.buildActivity(PhotoPlayer.class,
        new Intent().putExtra("photoPlayerMemoryType", 0).putExtra("photoPlayerFilter", "beach")).setup().get();
    assertTrue(player.isFinishing());
  }
}
