/*
 * Checks the media content provider end to end. The test writes files of chosen sizes on the
 * phone's external storage and in a temporary folder mounted as an SD card, runs the scanner
 * service until it stops itself, then queries the provider's file and memory URIs and compares the
 * rows. A second test checks how the provider answers an unknown URI, and the scanning URI when no
 * scan is flagged.
 */
package com.valtalix.mz.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.service.MMMScannerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MMMProviderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Writes a file of that many bytes. */
  public static File write(File dir, String name, int size) throws Exception {
    // Creates any absent parent folders first, so callers can name folders that do not exist yet;
    // the file holds size zero bytes, since the tests compare only lengths.
    dir.mkdirs();
    File f = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[size]);
    }
    return f;
  }

  /** The file scanner's run, as the started service does it, to its end. */
  public static void scan() throws Exception {
    // buildService().create() only creates the service, so the next line calls onStartCommand by
    // hand, with no intent and start id 1.
    MMMScannerService service = Robolectric.buildService(MMMScannerService.class).create().get();
    service.onStartCommand(null, 0, 1);
    // Polls up to 400 times at 25 ms, about 10 seconds, until the service has called stopSelf;
    // after that the method returns anyway and the assertions see whatever was indexed by then.
    for (int i = 0; i < 400 && !org.robolectric.Shadows.shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(25);
  }

  @Test
  public void answersAQueryForTheFilesItIndexed() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    File phone = android.os.Environment.getExternalStorageDirectory();
    File card = tmp.newFolder("card");
    HostApp.insertSdCard(card);
    write(new File(phone, "Music"), "song.mp3", 600_000);
    write(new File(phone, "Notifications"), "ping.mp3", 3000);
    write(new File(phone, "DCIM"), "beach.jpg", 200_000);
    write(new File(card, "Movies"), "trip.mp4", 5000);

    scan();

    // Sorting by Title fixes the row order to beach, ping, song, trip, whatever order the scanner
    // walked the folders in.
    Cursor c = ctx.getContentResolver().query(ProviderConstants.CONTENT_URI,
        new String[] {"Title", "category", "MMMFileType", "TotalBytes"}, null, null, "Title");
    List<String> rows = new ArrayList<>();
    while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getLong(3));
    c.close();
    // category 0 phone, 1 SD card; type 0 music, 1 image, 2 video, 5 other: a short sound is a
    // ringtone, not music
    assertEquals(List.of("beach.jpg 0 1 200000", "ping.mp3 0 5 3000", "song.mp3 0 0 600000", "trip.mp4 1 2 5000"), rows);

    // Only rows with Added = 1 count: two are expected, one per category, and the last in category
    // order is the SD card (1), whose video bytes equal the 5000-byte trip.mp4.
    Cursor memory = ctx.getContentResolver().query(ProviderConstants.CONTENT_URI_MEMORY,
        new String[] {"category", "VideoBytes"}, "Added = 1", null, "category");
    assertEquals(2, memory.getCount());
    memory.moveToLast();
    assertEquals(5000, memory.getLong(1));
    memory.close();
  }

  @Test
  public void refusesAnUnknownUri() {
    Context ctx = RuntimeEnvironment.getApplication();
    Uri unknown = Uri.parse("content://" + ProviderConstants.CONTENT_AUTHORITY + "/nothing");
    assertNull(ctx.getContentResolver().query(unknown, null, null, null, null));
    // For the same unknown URI, query answers null while getType throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> ctx.getContentResolver().getType(unknown));
    // no scan is flagged: the scanner entry answers with no cursor
    assertNull(ctx.getContentResolver().query(ProviderConstants.CONTENT_URI_SCANNING, null, null, null, null));
  }
}
