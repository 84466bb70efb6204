/*
 * Opens the home screen's storage cards and checks the detail screens they lead to. For the phone,
 * the test registers StatFs figures for the external storage root and writes files into camera,
 * movie and document folders. It then checks the total and free texts, a row per file category
 * with its count and size, and that tapping a category or the cleanup button starts the documents
 * screen or the junk clean screen. For an inserted SD card, the detail's cleanup button starts
 * manual backup instead.
 */
package com.valtalix.mz.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.valtalix.mz.BaseApp;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DocumentsActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.ManualBackupSettingsActivity;
import com.valtalix.mz.appui.activity.PhoneJunkCleanSettingsActivity;
import com.valtalix.mz.appui.activity.StorageUsageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StorageUsageDetailTest {

  @Test
  public void homesPhoneCardShowsUseByCategoryAndLeadsToDocumentsAndJunkClean() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    // Registers 1000 blocks in total with 600 free and 600 available, in the 4096 B blocks that
    // the expected texts below assume. That is 4,096,000 B in all and 2,457,600 B free.
    ShadowStatFs.registerStats(root, 1000, 600, 600);
    Phone.write(new File(root, "DCIM/Camera/a.jpg"), 3000);
    Phone.write(new File(root, "DCIM/Camera/b.jpg"), 2000);
    Phone.write(new File(root, "Movies/m.mp4"), 7000);
    Phone.write(new File(root, "Documents/d.pdf"), 1500);

    // the feed's defaults, as the splash screen sets them on a first start
    PreferenceManager.setDefaultValues(BaseApp.getAppContext(), R.xml.feed_preferences, false);
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    Phone.idle();
    Fragment home = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    RecyclerView cards = home.getView().findViewById(R.id.rv_storage_usage);
    // The list is measured without limits and laid out over a wide area, so its cards are bound
    // and can be found by position.
    cards.measure(0, 0);
    cards.layout(0, 0, 4000, 1000);
    Phone.row(cards, 0).findViewById(R.id.widget_cv_item_storage_usage).performClick();
    // The card starts the detail screen for a result, which Robolectric only records, so the test
    // opens the recorded intent itself.
    StorageUsageDetailActivity detail = Phone.open(Phone.nextForResult(drawer).intent);
    // Waits until the category counts have reached the two photos before reading them.
    Phone.waitFor(() -> Phone.texts(detail).contains("2 files"));
    assertTrue(Phone.texts(detail), Phone.texts(detail).contains("|3.91 MB|2.34 MB|"));
    RecyclerView categories = Phone.rows(detail, R.id.rv_su_item_file_type_detail);
    // Photos sum a.jpg and b.jpg, 3000 + 2000 = 5000 B. The miscellaneous figure is 400 × 4096 =
    // 1,638,400 B less the 13,500 B of listed files, which gives 1,624,900 B.
    String[] expected = {"Photos|2 files, 5.00 kB", "Videos|1 files, 7.00 kB", "Audio files|0 files, 0 B",
        "Documents|1 files, 1.50 kB", "Apps|0 files, 0 B", "Zip files|0 files, 0 B",
        // the rest of the used space: 400 blocks of 4096 B less the files above
        "Miscellaneous files|1.62 MB"};
    for (int i = 0; i < expected.length; i++) {
      assertTrue(Phone.texts(categories), Phone.texts(Phone.row(categories, i)).contains(expected[i]));
    }

    // Row 3 is the Documents row, and tapping it must start the documents screen.
    Phone.row(categories, 3).performClick();
    assertEquals(DocumentsActivity.class.getName(),
        shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    detail.findViewById(R.id.btnCleanup).performClick();
    assertEquals(PhoneJunkCleanSettingsActivity.class.getName(),
        shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void theSdCardsDetailLeadsToManualBackup() {
    // With the card inserted, the home screen has it as the second card, at position 1.
    Phone.insertSdCard(1000);
    PreferenceManager.setDefaultValues(BaseApp.getAppContext(), R.xml.feed_preferences, false);
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    Phone.idle();
    Fragment home = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    RecyclerView cards = home.getView().findViewById(R.id.rv_storage_usage);
    cards.measure(0, 0);
    cards.layout(0, 0, 4000, 1000);
    Phone.row(cards, 1).findViewById(R.id.widget_cv_item_storage_usage).performClick();
    StorageUsageDetailActivity detail = Phone.open(Phone.nextForResult(drawer).intent);
    // The detail's first text must be the card's name.
    assertTrue(Phone.texts(detail), Phone.texts(detail).startsWith("SD card|"));
    detail.findViewById(R.id.btnCleanup).performClick();
    assertEquals(ManualBackupSettingsActivity.class.getName(),
        shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
  }
}
