/*
 * Keeps the auto-backup alarms and the weekly memory checks in line with AppPreferences.
 * scheduleAutoBackup cancels first through resetAutoBackup. It then sets one weekly RTC_WAKEUP
 * alarm for each readable selected weekday. Each alarm's PendingIntent differs only by its request
 * code, the Calendar weekday from 1 to 7, so resetAutoBackup can cancel every possible alarm
 * without reading the preferences. The two memory checks are unique periodic WorkManager jobs, and
 * scheduling one also records it in the preferences.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.valtalix.mz.appui.receivers.AutoBackupCompleteReceiver;
import com.valtalix.mz.appui.worker.LowInternalMemoryWorker;
import com.valtalix.mz.appui.worker.WhatsAppMemoryWorker;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.backup2.AppPreferences;
import timber.log.Timber;

/**
 * Arms the weekly auto-backup alarms (one per selected day, request code = Calendar weekday) and
 * the periodic memory checks.
 */
public class BackupNotificationHelper {

    /**
     * Every alarm intent carries this action, so with the same receiver and request code the
     * cancel in resetAutoBackup matches what scheduleAutoBackup armed.
     */
    private static final String ACTION_AUTO_BACKUP = "com.valtalix.mz.AUTO_BACKUP";

    /**
     * Re-arms the auto-backup alarms for the selected days and time. Unless force is set, nothing
     * is armed while automatic backup is off.
     */
    public static void scheduleAutoBackup(Context context, boolean force) {
        // Cancelling before the checks means that turning backup off, or clearing the days, still
        // removes alarms left from an earlier schedule.
        resetAutoBackup(context);
        if (!force && !AppPreferences.getInstance().isAutomaticBackup()) {
            return;
        }
        List<String> selectedDays = AppPreferences.getInstance().getSelectedDays();
        if (selectedDays == null || selectedDays.isEmpty()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String dayOfWeek : selectedDays) {
            int day = DateFormatter.getInstance().parseWeekday(dayOfWeek, context);
            // A negative weekday is skipped, and the other days are still armed.
            if (day < 0) {
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            // Setting the weekday moves within the current calendar week, so a time already past
            // is pushed one week on. For example, on a Wednesday at 10:00 with Monday 09:00
            // chosen, this week's Monday is past, so the alarm first fires next Monday at 09:00
            // and then every 7 days.
            calendar.set(Calendar.DAY_OF_WEEK, day);
            calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getInstance().getSelectedHour());
            calendar.set(Calendar.MINUTE, AppPreferences.getInstance().getSelectedMin());
            calendar.set(Calendar.SECOND, 0);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }
            Timber.d("scheduleAutoBackup day %d at %d", day, calendar.getTimeInMillis());
            // A day listed twice gives one alarm, because the second call with an equal
            // PendingIntent replaces the first.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY * 7, autoBackupIntent(context, day));
        }
    }

    public static void resetAutoBackup(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // SUNDAY to SATURDAY covers every request code scheduleAutoBackup can use, so all seven
        // are cancelled whatever days are selected.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            alarmManager.cancel(autoBackupIntent(context, day));
        }
    }

    public static void scheduleLowInternalMemoryCheck(Context context) {
        // KEEP leaves a job that is already enqueued untouched, so calling this again does not
        // restart its 7-day period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("LowInternalMemoryCheck",
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(LowInternalMemoryWorker.class, 7, TimeUnit.DAYS).build());
        AppPreferences.getInstance().setLowMemoryAlarm(true);
    }

    public static void scheduleWhatsAppMemoryCheck(Context context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("WhatsAppMemoryCheck",
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(WhatsAppMemoryWorker.class, 7, TimeUnit.DAYS).build());
        AppPreferences.getInstance().setWhatsappMemoryAlarm(true);
    }

    private static PendingIntent autoBackupIntent(Context context, int day) {
        Intent intent = new Intent(context, AutoBackupCompleteReceiver.class);
        intent.setAction(ACTION_AUTO_BACKUP);
        // FLAG_IMMUTABLE exists only from Android M, so older versions pass no flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getBroadcast(context, day, intent, flags);
    }
}
