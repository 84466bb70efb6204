/*
 * Drives the BackUpTypeActivity screens for automatic and manual backups, running BackupService
 * and RestoreService. Helpers open the screen for a BackupType and find a showing DialogFragment
 * by its class. Another helper picks the SD card as destination, waiting until the card's row
 * shows its free space and the preference records the choice. The tests cover three cases:
 * automatic backup refused without a destination and then scheduled with weekly alarms; the
 * progress dialog dismissed when a run ends while the screen is stopped; and a manual photo backup
 * restored from the backup list.
 */
package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.idle;
import static com.valtalix.mz.backup.BackupRun.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.files.Screens;
import com.valtalix.mz.host.FragmentHost;
import com.valtalix.mz.ui.activity.BackUpTypeActivity;
import com.valtalix.mz.ui.fragment.backup.BackupRestoreFragment;
import com.valtalix.mz.ui.fragment.dialog.BackupRestoreProgressDialog;
import com.valtalix.mz.utils.PreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The middle generation's backup screens, on the built backup and restore services. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SdCardVolume.class)
public class MiddleBackupTest {

  /**
   * The type travels in the "backupType" extra; the idle lets the screen finish its posted setup
   * before it is returned.
   */
  private static BackUpTypeActivity backupType(BackupType type) {
    BackUpTypeActivity screen = Robolectric.buildActivity(BackUpTypeActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), BackUpTypeActivity.class).putExtra("backupType", type)).setup().get();
    idle();
    return screen;
  }

  /**
   * Returns the dialog of the first fragment of that class whose dialog is showing; fragments
   * whose dialog is null or hidden are skipped, and finding none fails the test.
   */
  private static Dialog shownDialog(FragmentActivity activity, Class<? extends DialogFragment> kind) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (kind.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
        return ((DialogFragment) f).getDialog();
      }
    }
    throw new AssertionError("no " + kind.getSimpleName() + " on show");
  }

  /** Where to: the SD card, picked in the list of locations. */
  private static void backUpToTheSdCard(BackUpTypeActivity screen, BackupType type, int selectLocation) {
    // selectLocation is the mode's own location view, since the automatic and manual sections use
    // different ids.
    screen.findViewById(selectLocation).performClick();
    idle();
    // the card's row tells its free and total space
    idleUntil(() -> Screens.texts(Screens.row(screen.findViewById(R.id.rv_backup_loc), "SD card"))
        .matches("SD card\\|[\\d.]+ [KMGT]?B of [\\d.]+ [KMGT]?B free"), 20);
    // The wait above accepts a row such as "SD card|512 MB of 1.5 GB free"; only after that is the
    // row tapped.
    Screens.tapRow(screen.findViewById(R.id.rv_backup_loc), "SD card");
    // The choice is saved per BackupType, so the wait checks the mode being set up.
    idleUntil(() -> PreferencesManager.getInstance().getBackupDestination(type) == MemorySource.SDCARD, 20);
    idle();
  }

  @Test
  public void automaticBackupIsSetUpAndScheduled() {
    BackupRun.grantAllFilesAccess();
    SdCardVolume.insert();
    BackUpTypeActivity screen = backupType(BackupType.AUTOMATIC);
    // switched on with no destination: it asks for one and stays off
    Switch on = screen.findViewById(R.id.switch_auto_backup_on_off);
    // With no destination yet, the switch opens the destination prompt instead of turning on.
    on.performClick();
    idle();
    assertEquals("Set backup destination", Screens.texts(ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)));
    // Cancelling the prompt must leave both the switch and the stored setting off.
    Steps.tapInDialog(screen, R.id.btnCancel);
    assertFalse(on.isChecked());
    assertFalse(PreferencesManager.getInstance().isAutoBackupOn());

    backUpToTheSdCard(screen, BackupType.AUTOMATIC, R.id.tv_select_auto_backup_location);
    assertEquals("SD card", Screens.texts(screen.findViewById(R.id.tv_backup_where)));
    // Photos are chosen for automatic backup; the check near the end reads this back as
    // FileType.IMAGE.
    screen.findViewById(R.id.switch_backup_item_photos).performClick();
    // when: Monday and Wednesday (Sunday was the default) at 3:30
    screen.findViewById(R.id.rl_when_to_backup).performClick();
    idle();
    screen.findViewById(R.id.rl_back_up_day).performClick();
    idle();
    Dialog days = shownDialog(screen, com.valtalix.mz.ui.fragment.dialog.SelectBackupDayDialog.class);
    RecyclerView dayList = days.findViewById(R.id.rv_selected_days);
    // Sunday starts ticked, so tapping it clears it while Monday and Wednesday get ticked, leaving
    // just those two.
    for (String day : new String[] {"Sunday", "Monday", "Wednesday"}) Screens.tapRow(dayList, day);
    days.findViewById(R.id.btn_ok).performClick();
    idle();
    screen.findViewById(R.id.rl_backup_time).performClick();
    TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
    // updateTime takes 24-hour values, so hour 3 shows below as 3:30 AM.
    time.updateTime(3, 30);
    time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // The schedule panel's texts joined by '|': the days first, then the time.
    assertEquals("Days|Monday, Wednesday|Time|Backup starts at 3:30 AM", Screens.texts(screen.findViewById(R.id.fl_backup_type)));

    screen.onBackPressed();
    idle();
    // With a destination now set, the same switch turns automatic backup on.
    screen.findViewById(R.id.switch_auto_backup_on_off).performClick();
    idle();
    assertTrue(PreferencesManager.getInstance().isAutoBackupOn());
    assertTrue(PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.AUTOMATIC, FileType.IMAGE));
    // one weekly alarm a day chosen, at the time chosen
    List<ShadowAlarmManager.ScheduledAlarm> alarms =
        shadowOf(BaseApp.getAppContext().getSystemService(AlarmManager.class)).getScheduledAlarms();
    // Two days were chosen, so there are two alarms. Each must repeat every INTERVAL_DAY * 7, that
    // is 7 × 86,400,000 = 604,800,000 ms.
    assertEquals(2, alarms.size());
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
      Calendar at = Calendar.getInstance();
      at.setTimeInMillis(alarm.getTriggerAtMs());
      assertTrue(at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || at.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
      assertEquals(3, at.get(Calendar.HOUR_OF_DAY));
      assertEquals(30, at.get(Calendar.MINUTE));
      assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
    }
  }

  @Test
  public void aBackupThatEndsWhileTheScreenIsAwayClosesItsProgress() {
    BackupRun.grantAllFilesAccess();
    SdCardVolume.insert();
    // The controller is kept so the screen can be stopped and then restarted around the run.
    ActivityController<BackUpTypeActivity> away = Robolectric.buildActivity(BackUpTypeActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), BackUpTypeActivity.class).putExtra("backupType", BackupType.MANUAL)).setup();
    idle();
    BackUpTypeActivity screen = away.get();
    backUpToTheSdCard(screen, BackupType.MANUAL, R.id.tv_select_manual_backup_location);
    // photos, of which the phone has none
    screen.findViewById(R.id.switch_backup_item_photos).performClick();
    screen.findViewById(R.id.tv_manual_backup_now).performClick();
    idle();
    // Fails unless Backup now has put the progress dialog on show.
    shownDialog(screen, BackupRestoreProgressDialog.class);
    // Paused, stopped and with its state saved, as when the user leaves, all before the service
    // starts.
    away.pause().stop().saveInstanceState(new Bundle());
    // BackupService is built with BackupRun's started-service intent and started by hand.
    Robolectric.buildService(BackupService.class, BackupRun.startedService(BackupService.class)).create().startCommand(0, 1);
    idleUntil(() -> !BackupService.isBackupRunning(), 60);
    idle();
    // The screen comes back only after the run has ended.
    away.restart().resume();
    idle();
    // No BackupRestoreProgressDialog fragment may remain in the fragment manager, whether shown or
    // not.
    for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
      assertFalse(f instanceof BackupRestoreProgressDialog);
    }
  }

  @Test
  public void aManualBackupToTheSdCardIsRestoredFromTheList() throws Exception {
    BackupRun.grantAllFilesAccess();
    SdCardVolume.insert();
    File photo = BackupRun.phoneFile("DCIM/Camera/beach.jpg", "photo bytes");
    byte[] bytes = Files.readAllBytes(photo.toPath());
    Context app = RuntimeEnvironment.getApplication();
    // FragmentHost is given BackupRestoreFragment's class name in its "fragment" extra.
    FragmentHost hub = Robolectric.buildActivity(FragmentHost.class, new Intent(app, FragmentHost.class)
        .putExtra("fragment", BackupRestoreFragment.class.getName())).setup().get();
    idle();
    hub.findViewById(R.id.rl_manual_backup).performClick();
    BackUpTypeActivity screen = BackupRun.follow(hub, BackUpTypeActivity.class);

    // no destination yet: it asks for one
    screen.findViewById(R.id.tv_manual_backup_now).performClick();
    idle();
    // The title's root view covers the whole dialog, so its title and message are compared
    // together.
    String asked = Screens.texts(ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle).getRootView());
    assertTrue(asked, asked.startsWith("Set backup destination|Choose where your backups are stored first.|"));
    Steps.tapInDialog(screen, R.id.btnCancel);
    // nothing chosen to back up: it says so
    backUpToTheSdCard(screen, BackupType.MANUAL, R.id.tv_select_manual_backup_location);
    screen.findViewById(R.id.tv_manual_backup_now).performClick();
    idle();
    // With no category chosen, Backup now starts no run.
    assertFalse(BackupService.isBackupRunning());

    screen.findViewById(R.id.switch_backup_item_photos).performClick();
    screen.findViewById(R.id.tv_manual_backup_now).performClick();
    BackupRun.runBackup();
    // the progress dialog followed the run to its end
    Dialog progress = shownDialog(screen, BackupRestoreProgressDialog.class);
    // The header, the overall percent, the Photos line with its own percent, and the OK button,
    // joined by '|'.
    assertEquals("Backup complete|100%|Photos|100%|OK",
        Screens.texts(progress.findViewById(R.id.tv_backup_restore_progress_header).getRootView()));

    // back on the list: the backup, which restores the photo deleted since
    photo.delete();
    RecyclerView backups = hub.findViewById(R.id.rv_backup_list);
    // The list fills in the background, and it must hold exactly the one backup just made before
    // it is laid out.
    idleUntil(() -> backups.getAdapter() != null && backups.getAdapter().getItemCount() == 1, 20);
    backups.measure(0, 0);
    backups.layout(0, 0, 1080, 1920);
    // Tapping the backup asks for confirmation, which the OK tap below accepts.
    backups.findViewHolderForAdapterPosition(0).itemView.performClick();
    idle();
    Steps.tapInDialog(hub, R.id.btnOk);
    // Like the backup, RestoreService is built and started by hand.
    Robolectric.buildService(RestoreService.class, BackupRun.startedService(RestoreService.class)).create().startCommand(0, 1);
    idleUntil(() -> !RestoreService.isRestoreRunning(), 60);
    idle();
    // The restored bytes must match those read before the backup.
    assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
    // The hub's progress dialog must end on its restore header.
    assertEquals("Restore complete", Screens.texts(shownDialog(hub, BackupRestoreProgressDialog.class)
        .findViewById(R.id.tv_backup_restore_progress_header)));
  }
}
