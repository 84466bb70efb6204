/*
 * Checks that a manual backup refuses to go on in two cases: when no category is chosen, and when
 * photos are chosen but nothing is there to back up to. No SdCardVolume shadow is set here, so no
 * card appears among the destinations.
 */
package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.follow;
import static com.valtalix.mz.backup.BackupRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.ManualBackupSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.backup2.AppPreferences;
import model.BackupMode;
import model.FileCategory;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupRefusalTest {

  @Test
  public void emptySelectionAndMissingDestinationAreRefused() throws Exception {
    BackupRun.grantAllFilesAccess();
    BackupTypeActivity hub = Robolectric.buildActivity(BackupTypeActivity.class).setup().get();
    idle();
    hub.findViewById(R.id.llManualBackup).performClick();
    ManualBackupSettingsActivity settings = follow(hub, ManualBackupSettingsActivity.class);

    // nothing chosen: a message, and no step to the destinations
    settings.findViewById(R.id.btnBackupNow).performClick();
    idle();
    // No activity was started, so the destinations screen never opened.
    assertNull(shadowOf(settings).getNextStartedActivity());
    assertEquals(settings.getString(R.string.error_no_items_selected_for_backup), snackbarText(settings));

    // photos chosen but no storage to back up to (no SD card, USB drive or cloud): the empty panel
    AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, FileCategory.IMAGE, true);
    // The same button now opens the destinations screen, which shows its add-cloud button and an
    // empty grid.
    settings.findViewById(R.id.btnBackupNow).performClick();
    // follow fails unless the activity started last is FileOperationActivity.
    FileOperationActivity where = follow(settings, FileOperationActivity.class);
    assertTrue(where.findViewById(R.id.btnAddCloud).isShown());
    assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) where.findViewById(R.id.gridLayout)).getChildCount());
  }

  /**
   * This gives null when no snackbar is showing, so a missing message fails the equality check
   * instead of throwing.
   */
  private static String snackbarText(android.app.Activity a) {
    TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
    return t == null ? null : t.getText().toString();
  }
}
