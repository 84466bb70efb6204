/*
 * Drives the phone junk clean from the Tools tab through its one-time notice, the settings list
 * and the process screen. It checks the size shown for each junk type, the total after one type is
 * deselected, and which files remain on disk. A second test calls StorageManager2's junk scan
 * directly, through the scan helper, to check what counts as residual junk and as obsolete APKs.
 * Each test creates its files under the external storage root taken in setUp, and Phone.write
 * fills each file with the given number of zero bytes.
 */
package com.valtalix.mz.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.PhoneJunkCleanProcessActivity;
import com.valtalix.mz.appui.activity.PhoneJunkCleanSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import album.BatchResult;
import album.FileItem;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import files.ResultCallback;
import model.JunkType;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhoneJunkCleanTest {
  private File root;

  @Before
  public void setUp() {
    root = Environment.getExternalStorageDirectory();
  }

  @Test
  public void toolsJunkCleanDeletesTheSelectedJunkAndKeepsTheRest() throws Exception {
    // The sizes 1000, 2000 and 3000 differ, so each row's size text shows which file it counted.
    // The cache file goes in the app's external cache folder, and the temporary and APK files go
    // in Download.
    File cache = Phone.write(new File(BaseApp.getAppContext().getExternalCacheDir(), "thumbs.bin"), 1000);
    File temp = Phone.write(new File(root, "Download/song.mp3.temp"), 2000);
    File apk = Phone.write(new File(root, "Download/old-game.apk"), 3000);

    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    Phone.idle();
    drawer.selectBottomTab(R.id.action_tools);
    Phone.idle();
    drawer.findViewById(R.id.phonejunk_clean).performClick();
    // The first click opens a notice screen, and its OK button leads on to the settings screen.
    Activity notice = Phone.next(drawer);
    notice.findViewById(R.id.txtOk).performClick();
    PhoneJunkCleanSettingsActivity settings = Phone.next(notice);
    // The clean button is enabled only after the list is ready, so the rows are read after that.
    Phone.waitFor(() -> settings.findViewById(R.id.btnJClean).isEnabled());

    RecyclerView rv = Phone.rows(settings, R.id.rvJClean);
    // The whole list's text is the assertion message, so a failure shows every row. The expected
    // order is temporary files, then cache junk, then obsolete APKs.
    assertTrue(Phone.texts(rv), Phone.texts(Phone.row(rv, 0)).contains("|Temporary files|2.00 kB|"));
    assertTrue(Phone.texts(rv), Phone.texts(Phone.row(rv, 1)).contains("|Cache junk|1.00 kB|"));
    assertTrue(Phone.texts(rv), Phone.texts(Phone.row(rv, 2)).contains("|Obsolete APK files|3.00 kB|"));
    // the user leaves the temporary files out
    ((CheckBox) Phone.row(rv, 0).findViewById(R.id.cbJClean)).performClick();
    // With the temporary files left out, the total is the cache's 1000 B plus the APK's 3000 B,
    // 4000 B in all.
    assertTrue(Phone.texts(settings).contains("Clean 4.00 kB"));

    settings.findViewById(R.id.btnJClean).performClick();
    // Robolectric records an activity started for a result instead of running it, so the test
    // builds the process screen from the recorded intent.
    ShadowActivity.IntentForResult started = Phone.nextForResult(settings);
    PhoneJunkCleanProcessActivity process = Phone.open(started.intent);
    Phone.waitFor(() -> process.findViewById(R.id.btnDone).isShown());
    assertTrue(Phone.texts(process), Phone.texts(process).contains("Junk files cleaned"));
    // The progress ring draws the freed amount as text, which drawnTexts reads back.
    assertEquals("4.00 kB|", Steps.drawnTexts(process.findViewById(R.id.progressBar)));
    // Done: back on the settings, the cleaned items are gone and nothing is left selected
    process.findViewById(R.id.btnDone).performClick();
    // The process screen's result code is handed to the settings screen by hand, because
    // activities built separately do not pass results to each other.
    shadowOf(settings).receiveResult(started.intent, shadowOf(process).getResultCode(), null);
    Phone.idle();
    assertTrue(Phone.texts(settings), Phone.texts(settings).contains("|0 B|can be cleaned|"));
    assertFalse(cache.exists());
    assertFalse(apk.exists());
    // The temporary file was deselected, so it survives the clean.
    assertTrue(temp.exists());

    // the notice is shown once only
    drawer.findViewById(R.id.phonejunk_clean).performClick();
    // The second click goes straight to the settings screen, which shows that the notice is not
    // started again.
    assertEquals(PhoneJunkCleanSettingsActivity.class.getName(),
        shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void residualJunkIsDataOfAppsNoLongerInstalledAndApksSkipTheProgramsOwnFolder()
      throws Exception {
    // Only com.example.kept is registered as installed. The data folder of com.example.gone
    // therefore belongs to no installed app.
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.example.kept";
    shadowOf(BaseApp.getAppContext().getPackageManager()).installPackage(installed);
    File data = new File(root, "Android/data");
    // gone is the package folder itself, two levels up from save.dat, and that folder is what the
    // scan should report.
    File gone = Phone.write(new File(data, "com.example.gone/files/save.dat"), 4000).getParentFile().getParentFile();
    Phone.write(new File(data, "com.example.kept/files/save.dat"), 4000);
    // The hidden folder, the empty package folder and the installed app's folder must all be left
    // out, so only gone's 4000 bytes are expected.
    Phone.write(new File(data, ".hidden/x.dat"), 4000);
    new File(data, "com.example.empty").mkdirs();
    File apk = Phone.write(new File(root, "old.apk"), 500);
    // The APK under MemoryZone must be skipped, so old.apk is the only obsolete APK expected.
    Phone.write(new File(root, "MemoryZone/backup.apk"), 500);

    List<FileItem> residual = scan(JunkType.RESIDUAL_JUNK);
    assertEquals(1, residual.size());
    assertEquals(gone.getAbsolutePath(), residual.get(0).getUri().getPath());
    assertEquals(4000, residual.get(0).getSize());

    List<FileItem> apks = scan(JunkType.OBSELETE_APK);
    assertEquals(1, apks.size());
    assertEquals(apk.getAbsolutePath(), apks.get(0).getUri().getPath());
  }

  /**
   * Runs one scan of the given type and waits for its callback. done is a one-element array so
   * that the anonymous callback can set it. onError also sets done, so the wait ends and whatever
   * was collected, possibly nothing, is returned.
   */
  private static List<FileItem> scan(JunkType type) {
    List<FileItem> found = new ArrayList<>();
    boolean[] done = {false};
    String id = StorageManager2.getInstance().requestJunkScan(type, new ResultCallback<BatchResult>() {
      @Override
      public void onSuccess(BatchResult result) {
        found.addAll(result.getBatch().getItems());
        done[0] = true;
      }

      @Override
      public void onError(TreeNode error) {
        done[0] = true;
      }
    });
    // The scan is started through resumeTask with the id that requestJunkScan returned.
    StorageManager2.getInstance().resumeTask(id);
    Phone.waitFor(() -> done[0]);
    return found;
  }
}
