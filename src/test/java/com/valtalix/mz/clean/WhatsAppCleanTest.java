/*
 * Exercises WhatsApp cleaning on a WhatsApp media folder under external storage, with the WhatsApp
 * package registered in setUp. The first test checks the count and size shown for each type, opens
 * the images timeline and deselects one image. It deletes the rest through the confirmation
 * dialogs, then checks the freed amount and exactly which files remain. The second test checks
 * that each type row's loading indicator is gone once counting ends. The third uses backup and
 * delete with an inserted SD card as the destination, and checks the copies on the card and that
 * the originals are gone.
 */
package com.valtalix.mz.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.WhatsAppCleanProcessActivity;
import com.valtalix.mz.appui.activity.WhatsAppCleanSettingsActivity;
import com.valtalix.mz.appui.activity.WhatsAppCleanTimelineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import album.FileItem;
import album.SelectableFileItem;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WhatsAppCleanTest {
  private File media;

  @Before
  public void setUp() {
    // The package is registered with the shadow package manager before each test, and each test
    // writes its files under media.
    PackageInfo whatsApp = new PackageInfo();
    whatsApp.packageName = "com.whatsapp";
    shadowOf(BaseApp.getAppContext().getPackageManager()).installPackage(whatsApp);
    media = new File(Environment.getExternalStorageDirectory(),
        "Android/media/com.whatsapp/WhatsApp/Media");
  }

  @Test
  public void cleaningFromATypesTimelineDeletesExactlyTheSelection() throws Exception {
    List<File> images = new ArrayList<>();
    images.add(Phone.write(new File(media, "WhatsApp Images/IMG-1.jpg"), 1000));
    images.add(Phone.write(new File(media, "WhatsApp Images/IMG-2.jpg"), 1500));
    // The image in the Sent subfolder still counts under Images, which makes 3 files and 3000 B.
    images.add(Phone.write(new File(media, "WhatsApp Images/Sent/IMG-3.jpg"), 500));
    // The first two images get the same date at noon, so the timeline groups them under Jan 02,
    // 2020. The Sent image keeps the time it was written.
    long day = new java.util.GregorianCalendar(2020, java.util.Calendar.JANUARY, 2, 12, 0).getTimeInMillis();
    images.get(0).setLastModified(day);
    images.get(1).setLastModified(day);
    File audio = Phone.write(new File(media, "WhatsApp Audio/AUD-1.opus"), 2000);
    Phone.write(new File(media, "WhatsApp Video/VID-1.mp4"), 3000);
    // A voice note in a month subfolder is still counted under Voice notes.
    Phone.write(new File(media, "WhatsApp Voice Notes/202001/PTT-1.opus"), 700);
    Phone.write(new File(media, "WhatsApp Documents/DOC-1.pdf"), 800);
    // Stickers are expected under "Other files".
    Phone.write(new File(media, "WhatsApp Stickers/STK-1.webp"), 900);

    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    Phone.idle();
    drawer.selectBottomTab(R.id.action_tools);
    Phone.idle();
    drawer.findViewById(R.id.whatsapp_clean).performClick();
    WhatsAppCleanSettingsActivity settings = Phone.next(drawer);
    Phone.waitFor(() -> settings.findViewById(R.id.btnWClean).isEnabled());

    RecyclerView types = Phone.rows(settings, R.id.rvWClean);
    String[] expected = {"Images|3 files\n3.00 kB", "Audio|1 files\n2.00 kB",
        "Videos|1 files\n3.00 kB", "Voice notes|1 files\n700 B", "Documents|1 files\n800 B",
        "Other files|1 files\n900 B"};
    for (int i = 0; i < expected.length; i++) {
      assertTrue(Phone.texts(types), Phone.texts(Phone.row(types, i)).contains(expected[i]));
    }
    // The clean total is 3000 + 2000 + 3000 + 700 + 800 + 900 = 10,400 B over all six types.
    assertTrue(Phone.texts(settings), Phone.texts(settings).contains("Clean 10.40 kB"));

    Phone.row(types, 0).performClick();
    WhatsAppCleanTimelineActivity timeline = Phone.open(Phone.nextForResult(settings).intent);
    // Every image is selected when the timeline opens.
    assertTrue(Phone.texts(timeline), Phone.texts(timeline).contains("Images (3 selected)"));
    assertTrue(Phone.texts(timeline), Phone.texts(timeline).contains("Jan 02, 2020|2 items"));
    Fragment collapsed = timeline.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    RecyclerView groups = (RecyclerView) collapsed.getView().findViewById(R.id.rvWCleanTimeline);
    // The groups are laid out so that the first group's collapsed grid of cells is bound and can
    // be tapped.
    groups.measure(0, 0);
    groups.layout(0, 0, 1080, 4000);
    RecyclerView cells = Phone.row(groups, 0).findViewById(R.id.rvWMediaCollapsed);
    // Tapping the first cell deselects one image, leaving 2 selected. The test does not fix which
    // image that is, so the kept file is found from cleanItems below.
    cells.getChildAt(0).performClick();
    Phone.idle();
    assertTrue(Phone.texts(timeline), Phone.texts(timeline).contains("Images (2 selected)"));
    File kept = null;
    // The one item left unselected in the timeline's static cleanItems list is the file that must
    // survive.
    for (FileItem item : WhatsAppCleanTimelineActivity.cleanItems) {
      if (!((SelectableFileItem) item).isSelected()) kept = new File(item.getUri().getPath());
    }

    timeline.findViewById(R.id.btnWClean).performClick();
    Phone.idle();
    // The delete choice and then the OK confirmation are both needed before the clean starts.
    Steps.tapInDialog(timeline, R.id.btnDelete);
    Steps.tapInDialog(timeline, R.id.btnOk);
    // The freed amount is the 3000 B of all images less the kept file; for example, if IMG-2 is
    // kept, 3000 − 1500 = 1500 B.
    long freed = 3000 - kept.length();
    WhatsAppCleanProcessActivity process = Phone.open(Phone.nextForResult(timeline).intent);
    Phone.waitFor(() -> process.findViewById(R.id.btnDone).isShown());
    // the ring shows the amount freed
    assertEquals(android.text.format.Formatter.formatFileSize(process, freed) + "|",
        Steps.drawnTexts(process.findViewById(R.id.progressBar)));

    for (File image : images) {
      // Each image must exist only if it is the kept one.
      assertEquals(image.getName(), image.equals(kept), image.exists());
    }
    // Audio was not part of the images selection, so it stays.
    assertTrue(audio.exists());
  }

  @Test
  public void theTypesRingsStopOnceTheirFilesAreCounted() throws Exception {
    Phone.write(new File(media, "WhatsApp Images/IMG-1.jpg"), 1000);
    WhatsAppCleanSettingsActivity settings = Robolectric.buildActivity(
        WhatsAppCleanSettingsActivity.class).setup().get();
    Phone.waitFor(() -> settings.findViewById(R.id.btnWClean).isEnabled());
    RecyclerView types = Phone.rows(settings, R.id.rvWClean);
    // Every type row is checked, not only Images, which is the only type with a file here.
    for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
      assertEquals(View.GONE, Phone.row(types, i).findViewById(R.id.imgLoadingFiles).getVisibility());
    }
  }

  @Test
  public void backupAndDeleteCopiesTheSelectionToTheChosenStorageFirst() throws Exception {
    // 100,000 blocks of 4096 B is 409,600,000 B, which the destination tile shows as "409.6 MB
    // free".
    File sd = Phone.insertSdCard(100_000);
    File image = Phone.write(new File(media, "WhatsApp Images/IMG-1.jpg"), 1000);
    File audio = Phone.write(new File(media, "WhatsApp Audio/AUD-1.opus"), 2000);
    WhatsAppCleanSettingsActivity settings = Robolectric.buildActivity(
        WhatsAppCleanSettingsActivity.class).setup().get();
    Phone.waitFor(() -> settings.findViewById(R.id.btnWClean).isEnabled());

    settings.findViewById(R.id.btnWClean).performClick();
    Phone.idle();
    // Choosing backup and delete opens the screen for picking a destination instead of deleting at
    // once.
    Steps.tapInDialog(settings, R.id.btnBackupAndDelete);
    Activity destinations = Phone.next(settings);
    RecyclerView tiles = destinations.findViewById(R.id.gridLayout);
    // The tiles appear after the storages are read, so each round lays them out again before
    // reading their texts.
    Phone.waitFor(() -> {
      tiles.measure(0, 0);
      tiles.layout(0, 0, 1080, 3000);
      return Phone.texts(tiles).startsWith("SD card|409.6 MB free");
    });
    tiles.getChildAt(0).performClick();
    // Once the destination is picked, a copy screen is started, and that screen in turn starts the
    // clean process. The test waits for each start before opening the next screen.
    Phone.waitFor(() -> shadowOf(destinations).peekNextStartedActivity() != null);
    Activity copy = Phone.next(destinations);
    Phone.waitFor(() -> shadowOf(copy).peekNextStartedActivity() != null);
    WhatsAppCleanProcessActivity clean = Phone.next(copy);
    Phone.waitFor(() -> clean.findViewById(R.id.btnDone).isShown());
    // The freed amount is image 1000 B plus audio 2000 B.
    assertEquals("3.00 kB|", Steps.drawnTexts(clean.findViewById(R.id.progressBar)));

    // The copies keep the same relative path under the card root as the originals have under
    // external storage.
    File copies = new File(sd, "Android/media/com.whatsapp/WhatsApp/Media");
    assertEquals(1000, new File(copies, "WhatsApp Images/IMG-1.jpg").length());
    assertEquals(2000, new File(copies, "WhatsApp Audio/AUD-1.opus").length());
    assertFalse(image.exists());
    assertFalse(audio.exists());
  }
}
