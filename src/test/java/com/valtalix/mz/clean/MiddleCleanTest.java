/*
 * Calls DataManager's junk and WhatsApp-media scans directly, with storage permissions granted,
 * and checks which paths each reports and its selected size. Each scan receives a callback from
 * MiddleCloudTest.await, and the object that await returns is checked as the result event. The
 * junk test sets up an installed app with cache and data files, a data folder left by a package
 * that is not installed, and two APK files. The media test expects the images count to include a
 * Sent subfolder and to leave out video.
 */
package com.valtalix.mz.clean;

import static com.valtalix.mz.cloud.MiddleCloudTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.PhoneJunkInformation;
import com.valtalix.mz.backend.model.PhoneJunkInformationEvent;
import com.valtalix.mz.backend.model.WhatsAppMediaInformation;
import com.valtalix.mz.backend.model.WhatsAppMediaInformationEvent;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.PhoneJunkFileType;
import com.valtalix.mz.enums.WhatsAppMediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone's junk and WhatsApp media through the middle generation's data layer, as its screens call it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleCleanTest {
  private final File root = Environment.getExternalStorageDirectory();
  private DataManager data;

  @Before
  public void start() {
    // Both read and write storage permissions are granted before any scan, since the scans read
    // the files written under external storage.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // The same DataManager singleton serves every scan in a test.
    data = DataManager.getInstance();
  }

  private PhoneJunkInformation junk(PhoneJunkFileType type) {
    // the scan is registered, then started, as the junk screen does
    Object event = await(cb -> data.startOperation(
        data.getPhoneJunkFileInformation(type, (ISDCallback<PhoneJunkInformationEvent>) (ISDCallback<?>) cb)));
    // Any other result, for example an error, fails with its text as the message.
    assertTrue(String.valueOf(event), event instanceof PhoneJunkInformationEvent);
    return ((PhoneJunkInformationEvent) event).getPhoneJunkInformation();
  }

  /**
   * Paths are sorted so the comparison does not depend on the order in which the scan reports
   * files.
   */
  private static List<String> paths(List<IFileMetadata> files) {
    List<String> paths = new ArrayList<>();
    for (IFileMetadata f : files) paths.add(f.getUri().getPath());
    Collections.sort(paths);
    return paths;
  }

  @Test
  public void cacheResidualDataAndApksAreJunk() throws Exception {
    PackageInfo game = new PackageInfo();
    game.packageName = "com.example.game";
    game.applicationInfo = new ApplicationInfo();
    game.applicationInfo.packageName = game.packageName;
    game.applicationInfo.nonLocalizedLabel = "Game";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
    // Only the cache folder of an installed app is expected as cache junk; its files/save.bin (100
    // bytes) is not counted.
    Phone.write(new File(root, "Android/data/com.example.game/cache/tiles.bin"), 3000);
    Phone.write(new File(root, "Android/data/com.example.game/files/save.bin"), 100);
    // com.example.gone is not installed, so its 700-byte data folder is the expected residual
    // junk.
    Phone.write(new File(root, "Android/data/com.example.gone/files/old.bin"), 700);
    File apk = Phone.write(new File(root, "Download/old-game.apk"), 500);
    // This APK under MemoryZone is left out of the expected list, so only the one in Download
    // counts as obsolete.
    Phone.write(new File(root, "MemoryZone/backup.apk"), 500);

    PhoneJunkInformation cache = junk(PhoneJunkFileType.CACHE_JUNK);
    // The cache entry is the folder itself, and its selected size of 3000 is the size of the file
    // inside it.
    assertEquals("[" + new File(root, "Android/data/com.example.game/cache") + "]", paths(cache.getPhoneJunkFileMetadataList()).toString());
    assertEquals(3000, cache.getSelectedSize());
    PhoneJunkInformation residual = junk(PhoneJunkFileType.RESIDUAL_JUNK);
    assertEquals("[" + new File(root, "Android/data/com.example.gone") + "]", paths(residual.getPhoneJunkFileMetadataList()).toString());
    assertEquals(700, residual.getSelectedSize());
    PhoneJunkInformation apks = junk(PhoneJunkFileType.OBSELETE_APK);
    assertEquals("[" + apk + "]", paths(apks.getPhoneJunkFileMetadataList()).toString());
    assertEquals(500, apks.getSelectedSize());
  }

  @Test
  public void whatsAppMediaIsCountedPerTypeWithTheSentFiles() throws Exception {
    File media = new File(root, "WhatsApp/Media");
    Phone.write(new File(media, "WhatsApp Images/IMG-1.jpg"), 2000);
    // The Sent subfolder is counted too: 2000 + 1000 = 3000 selected bytes, while the 5000-byte
    // video is left out of the images result.
    Phone.write(new File(media, "WhatsApp Images/Sent/IMG-2.jpg"), 1000);
    Phone.write(new File(media, "WhatsApp Video/VID-1.mp4"), 5000);

    // Unlike the junk scans, this query is not wrapped in startOperation; it names the media
    // folder and reads internal storage.
    Object event = await(cb -> data.getWhatsAppMediaInformation("WhatsApp Images",
        (ISDCallback<WhatsAppMediaInformationEvent>) (ISDCallback<?>) cb, MemorySource.INTERNAL));
    WhatsAppMediaInformation images = ((WhatsAppMediaInformationEvent) event).getWhatsAppMediaInformation();
    assertEquals(WhatsAppMediaType.IMAGE, images.getWhatsAppMediaType());
    assertEquals("[" + new File(media, "WhatsApp Images/IMG-1.jpg") + ", " + new File(media, "WhatsApp Images/Sent/IMG-2.jpg") + "]",
        paths(images.getWhatsAppMediaFileMetadataList()).toString());
    assertEquals(3000, images.getSelectedSize());
  }
}
