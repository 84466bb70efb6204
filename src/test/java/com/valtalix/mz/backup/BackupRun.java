package com.valtalix.mz.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;
import android.provider.ContactsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupProcessActivity;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.ManualBackupSettingsActivity;
import com.valtalix.mz.appui.activity.RestoreActivity;
import com.valtalix.mz.appui.activity.RestoreProcessActivity;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import model.BackupMode;
import model.StorageLocation;

/** What the backup tests share: the media made for the run, a removable SD card, waiting. */
final class BackupRun {
  private BackupRun() {}

  /** The user has granted the program all-files access, as the start asks. */
  static void grantAllFilesAccess() {
    Context app = BaseApp.getAppContext();
    ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    // StatFs answers zeros unless told: the sizes of the disk the phone's storage is on
    File storage = Environment.getExternalStorageDirectory();
    int block = ShadowStatFs.BLOCK_SIZE;
    ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / block),
        (int) (storage.getFreeSpace() / block), (int) (storage.getUsableSpace() / block));
    shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
    shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
        AppOpsManager.MODE_ALLOWED);
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
  }

  /** A contact of the phone: Ann Lee, 555-0100. */
  static void addAnnLee(android.content.ContentResolver resolver) throws Exception {
    java.util.ArrayList<android.content.ContentProviderOperation> ops = new java.util.ArrayList<>();
    ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).build());
    ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.Data.DATA1, "Ann Lee").build());
    ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.Data.DATA1, "555-0100").build());
    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
  }

  static File phoneFile(String relative, String content) throws IOException {
    File f = new File(Environment.getExternalStorageDirectory(), relative);
    f.getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(f)) {
      os.write(content.getBytes("UTF-8"));
    }
    return f;
  }

  /** Lets the main looper and the program's background tasks run until the condition holds. */
  static void idleUntil(BooleanSupplier done, int seconds) {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** The last start of the given service, as the system would deliver it. */
  static Intent startedService(Class<?> service) {
    Intent[] found = new Intent[1];
    idleUntil(() -> {
      for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
        if (service.getName().equals(i.getComponent().getClassName())) found[0] = i;
      }
      return found[0] != null;
    }, 10);
    return found[0];
  }

  /** Opens the activity that the given activity (or service, through the application) started last. */
  static <T extends Activity> T follow(ContextWrapper from, Class<T> expected) {
    Intent next = shadowOf(from).getNextStartedActivity();
    if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
      throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
    }
    T a = Robolectric.buildActivity(expected, next).setup().get();
    idle();
    return a;
  }

  /** Waits for the hub's list of backups, checks it holds one and taps it: the backup's details. */
  static RestoreActivity openBackup(BackupTypeActivity hub) {
    RecyclerView list = hub.findViewById(R.id.rvBackupList);
    idleUntil(() -> list.getAdapter() != null, 20);
    assertEquals(1, list.getAdapter().getItemCount());
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent next = shadowOf(hub).getNextStartedActivityForResult().intent;
    RestoreActivity details = Robolectric.buildActivity(RestoreActivity.class, next).setup().get();
    idle();
    return details;
  }
  /** From the drawer's Tools tab through the hub to the manual backup's categories, listed. */
  static ManualBackupSettingsActivity manualBackupSettings(DrawerActivity drawer) {
    idle();
    drawer.findViewById(R.id.action_tools).performClick();
    idle();
    drawer.findViewById(R.id.backup_restore).performClick();
    BackupTypeActivity hub = follow(drawer, BackupTypeActivity.class);
    hub.findViewById(R.id.llManualBackup).performClick();
    ManualBackupSettingsActivity settings = follow(hub, ManualBackupSettingsActivity.class);
    RecyclerView rows = settings.findViewById(R.id.rvBackup);
    idleUntil(() -> rows.getAdapter() != null, 20);
    return settings;
  }

  /** Runs the started backup service to the end of its run, with the progress screen it opens. */
  static BackupProcessActivity runBackup() {
    ServiceController<BackupService> run =
        Robolectric.buildService(BackupService.class, startedService(BackupService.class)).create();
    BackupProcessActivity process;
    // the run's callbacks take the service's lock (waiting for their request ids): held, the run waits for the screen
    synchronized (run.get()) {
      run.startCommand(0, 1);
      process = follow(RuntimeEnvironment.getApplication(), BackupProcessActivity.class);
    }
    idleUntil(() -> !BackupService.isBackupRunning(), 60);
    idle();
    return process;
  }

  /** A manual backup of the chosen categories to the SD card, run to its end. */
  static BackupProcessActivity backUpToSdCard() {
    BackupService.start(BaseApp.getAppContext(), BackupMode.MANUAL, StorageLocation.SDCARD);
    return runBackup();
  }

  /**
   * Taps Restore on a backup's details and runs the restore to its end; the progress screen the
   * service opens comes up after that, as on a phone when the restore is quick.
   */
  static RestoreProcessActivity restore(RestoreActivity details) {
    details.findViewById(R.id.btnRestoreNow).performClick();
    Robolectric.buildService(RestoreService.class, startedService(RestoreService.class)).create().startCommand(0, 1);
    idleUntil(() -> !RestoreService.isRestoreRunning(), 60);
    return follow(RuntimeEnvironment.getApplication(), RestoreProcessActivity.class);
  }
}
