/*
 * Checks the settings list hosted in FragmentHost: the dual-drive launch switch keeps its value
 * across a rebuilt list, the hardware and optimization screens show their titles, and cloud
 * accounts sign in and out. settings() builds a fresh host on each call, so anything carried
 * between calls comes from the PreferencesManager or DataManager singletons. The Box test writes a
 * local box-server folder and expects sign-in to mount Box. The Dropbox test starts servers
 * through MiddleCloudTest, signs in on its page, and expects the drawer list to show the cloud
 * file once the host resumes; the Runnable it gets back is run in finally.
 */
package com.valtalix.mz.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.cloud.MiddleCloudTest;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.files.Screens;
import com.valtalix.mz.host.FragmentHost;
import com.valtalix.mz.storages.MiddleStoragesTest;
import com.valtalix.mz.ui.activity.OptimizationActivity;
import com.valtalix.mz.ui.activity.SettingCloudSocialActivity;
import com.valtalix.mz.ui.activity.SettingsHardwareSdCardFenneDexActivity;
import com.valtalix.mz.ui.fragment.SettingsFragment;
import com.valtalix.mz.utils.PreferencesManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The middle generation's settings: its list, the cloud account screen it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleSettingsTest {

  private static ActivityController<FragmentHost> settings() {
    // The host shows the fragment whose class name is given in the extra.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHost.class)
        .putExtra("fragment", SettingsFragment.class.getName());
    ActivityController<FragmentHost> host = Robolectric.buildActivity(FragmentHost.class, intent).setup();
    Steps.idle();
    return host;
  }

  private static Switch dualDriveSwitch(FragmentHost host) {
    // Finds the row by its visible label, then the switch inside it.
    View row = Screens.row(host.findViewById(R.id.rv_settings), "Open the app when the dual drive is plugged in");
    return row.findViewById(R.id.switch_app_launch_with_dd);
  }

  @Test
  public void theDualDriveSettingIsKeptAndTheOtherSettingsOpen() {
    ActivityController<FragmentHost> host = settings();
    Switch launch = dualDriveSwitch(host.get());
    // The toggle flips whatever value was stored, so the test holds from either starting value.
    boolean was = launch.isChecked();
    launch.performClick();
    assertEquals(!was, PreferencesManager.getInstance().getAppLaunchForFenneDex());
    // Destroying the host means the next list is built from stored state, not from the old views.
    host.pause().stop().destroy();
    // shown again, the list shows the choice kept
    assertEquals(!was, dualDriveSwitch(settings().get()).isChecked());

    // a storage's row opens its settings screen, which names it
    FragmentHost again = settings().get();
    // The SD card screen is built directly, with the string resource id as its hardwareItem extra.
    Intent sdCard = new Intent(again, SettingsHardwareSdCardFenneDexActivity.class).putExtra("hardwareItem", R.string.str_sd_card);
    SettingsHardwareSdCardFenneDexActivity hardware =
        Robolectric.buildActivity(SettingsHardwareSdCardFenneDexActivity.class, sdCard).setup().get();
    assertEquals("SD card|Optimize the files on your SD card.", Screens.texts(hardware.findViewById(R.id.toolbar).getRootView()));
    OptimizationActivity optimization = Robolectric.buildActivity(OptimizationActivity.class).setup().get();
    // The optimization screen, opened with no extras, starts with its title and then SD card.
    assertTrue(Screens.texts(optimization.getWindow().getDecorView()).startsWith("Optimization|SD card"));
  }

  @Test
  public void aCloudSignsInAndOutFromItsSettings() throws Exception {
    // A box-server folder in app files holds one file, notes.txt, before Box is opened.
    File box = new File(RuntimeEnvironment.getApplication().getFilesDir(), "box-server");
    box.mkdirs();
    Files.write(new File(box, "notes.txt").toPath(), "hello".getBytes());
    FragmentHost host = settings().get();
    Screens.tapRow(host.findViewById(R.id.rv_settings), "Box");
    SettingCloudSocialActivity cloud = Screens.next(host, SettingCloudSocialActivity.class);
    assertEquals("Box|Box is not connected|Sign in to see your Box files here.|Sign in to Box",
        Screens.texts(cloud.getWindow().getDecorView()));

    cloud.findViewById(R.id.tv_cloud_login).performClick();
    // Sign-in ends by finishing the screen; after that the Box root must be mounted.
    Steps.waitFor(cloud::isFinishing);
    DataManager data = DataManager.getInstance();
    assertTrue(data.isMounted(data.getRootForMemorySource(MemorySource.BOX)));

    // opened again it shows the account, and signs out
    cloud = Robolectric.buildActivity(SettingCloudSocialActivity.class,
        new Intent().putExtra("cloudSocialItem", R.string.str_box)).setup().get();
    assertTrue(cloud.findViewById(R.id.ll_authenticated_cloud).isShown());
    cloud.findViewById(R.id.tv_sign_out).performClick();
    // The lambda below cannot capture cloud, since it was reassigned, so it gets this final copy.
    SettingCloudSocialActivity signedIn = cloud;
    // Sign-out switches the screen to its not-authenticated view, and Box must no longer be
    // mounted.
    Steps.waitFor(() -> signedIn.findViewById(R.id.sv_not_authenticated).isShown());
    assertFalse(data.isMounted(data.getRootForMemorySource(MemorySource.BOX)));
  }

  @Test
  public void dropboxSignedInFromItsSettingsShowsItsFilesInTheDrawer() throws Exception {
    Runnable servers = MiddleCloudTest.dropboxAndDrive();
    try {
      ActivityController<FragmentHost> host = settings();
      Screens.tapRow(host.get().findViewById(R.id.rv_settings), "Dropbox");
      // The intent started by the Dropbox row is kept so that exact screen can be built.
      Intent opened = shadowOf(host.get()).getNextStartedActivity();
      // the account screen covers the drawer, which stops
      host.pause().stop();
      ActivityController<SettingCloudSocialActivity> cloud = Robolectric.buildActivity(SettingCloudSocialActivity.class, opened).setup();
      cloud.get().findViewById(R.id.tv_cloud_login).performClick();
      MiddleCloudTest.dropboxSignInPage(cloud);
      Steps.waitFor(cloud.get()::isFinishing);
      // restart and resume bring the drawer host back to the front, as when the account screen
      // closes, before its list is checked for dropbox.txt.
      host.restart().resume();
      MiddleStoragesTest.shownList(host.get(), "dropbox.txt");
    } finally {
      // The cleanup from dropboxAndDrive runs even when an assertion fails.
      servers.run();
    }
  }
}
