/*
 * Installs three packages, each with a real base.apk of a set size, walks from the drawer's tools
 * tab to the manage-apps screen, and checks its list and its uninstall action. The system-flagged
 * package is expected to be left out, so two rows are expected, each with its label and size.
 * Checking a row makes the uninstall button visible, and clicking it must start ACTION_DELETE for
 * that package's URI.
 */
package com.valtalix.mz.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.ManageAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ManageAppsTest {

  @Test
  public void manageAppsListsTheUsersAppsWithTheirSizesAndUninstallsTheChecked() throws Exception {
    install("com.example.maps", "Maps", 5000, 0);
    install("com.example.notes", "Notes", 12000, 0);
    // FLAG_SYSTEM marks this package so that its absence from the list explains the expected row
    // count of 2.
    install("com.example.system", "System UI", 9000, ApplicationInfo.FLAG_SYSTEM);

    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    Phone.idle();
    drawer.selectBottomTab(R.id.action_tools);
    Phone.idle();
    drawer.findViewById(R.id.manage_apps).performClick();
    ManageAppsActivity apps = Phone.next(drawer);
    // The list's adapter is set later than the screen's start, so rows are read only once it
    // exists.
    Phone.waitFor(() -> ((RecyclerView) apps.findViewById(R.id.rvApps)).getAdapter() != null);

    RecyclerView rows = Phone.rows(apps, R.id.rvApps);
    String shown = Phone.texts(rows);
    assertEquals(shown, 2, rows.getAdapter().getItemCount());
    // 5000 bytes is expected as "5.00 kB", and 12000 as "12.00 kB", so the sizes are shown in
    // units of 1000 bytes.
    assertTrue(shown, shown.contains("Maps|5.00 kB|"));
    assertTrue(shown, shown.contains("Notes|12.00 kB|"));

    // Row order is not fixed by the test, so the Notes row is found by its text before it is
    // clicked.
    int notes = Phone.texts(Phone.row(rows, 0)).contains("Notes") ? 0 : 1;
    Phone.row(rows, notes).performClick();
    Phone.idle();
    assertEquals(View.VISIBLE, apps.findViewById(R.id.btnUninstall).getVisibility());
    apps.findViewById(R.id.btnUninstall).performClick();
    Intent uninstall = shadowOf(apps).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
    assertEquals("package:com.example.notes", uninstall.getDataString());
  }

  /**
   * Writes a file of apkBytes bytes and points sourceDir at it, so the size that the list is
   * expected to show matches apkBytes.
   */
  private static void install(String name, String label, int apkBytes, int flags) throws Exception {
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    info.applicationInfo.nonLocalizedLabel = label;
    info.applicationInfo.flags = flags;
    // The path climbs out of external storage into a sibling app folder, one folder per package
    // name, each holding its own base.apk.
    info.applicationInfo.sourceDir = Phone.write(
        new File(Environment.getExternalStorageDirectory(), "../app/" + name + "/base.apk"),
        apkBytes).getPath();
    // Registers the package with the shadow package manager so that the app's package queries
    // return it.
    shadowOf(BaseApp.getAppContext().getPackageManager()).installPackage(info);
  }
}
