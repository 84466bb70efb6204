/*
 * Schedules the app's recurring alarms through AlarmManager. One is a weekly wake-up broadcast
 * that checks for low internal memory; the others are one weekly broadcast per weekday chosen for
 * automatic backup. Backup alarms use the Calendar weekday number as their PendingIntent request
 * code. cancelAutoBackupAlarm finds them again by rebuilding the same intent for codes 1 through
 * 7.
 */
package com.valtalix.mz.ui.uiutils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtalix.mz.appui.receivers.AutoBackupCompleteReceiver;
import com.valtalix.mz.appui.receivers.NotifyLowInternalMemoryReceiver;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class AlarmUtilities {

  private static final String TAG = AlarmUtilities.class.getCanonicalName();

  public static void setAlarmForLowMemoryCheck(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent notifyLowInternalMemoryIntent =
        new Intent(context, NotifyLowInternalMemoryReceiver.class);
    notifyLowInternalMemoryIntent.setAction("com.valtalix.mz.CHECK_LOW_MEMORY");
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context, 0, notifyLowInternalMemoryIntent, 0);

    // The first check fires about one minute from now and then roughly once a week; inexact
    // repeating lets the system batch it with other alarms.
    alarmManager.setInexactRepeating(
        AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + 60000,
        AlarmManager.INTERVAL_DAY * 7,
        pendingIntent);

    PreferencesManager.getInstance().setAlarmForLowMemoryCheck(true);
  }

  public static void setAlarmForAutoBackup(Context context) {
    // Existing backup alarms are cleared first, so days removed from the selection stop firing; a
    // null or empty selection leaves none scheduled.
    cancelAutoBackupAlarm(context);
    Timber.d(TAG + "setAlarmForAutoBackup");

      List<String>selectedValues = PreferencesManager.getInstance().getSelectedDaysForAutoBackup();
      if (selectedValues != null && !selectedValues.isEmpty()) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AutoBackupCompleteReceiver.class);
        alarmIntent.setAction("com.valtalix.mz.AUTO_BACKUP");

          for (String dayOfWeek : selectedValues) {

                Calendar calendar = Calendar.getInstance();
                int day = DateFormatter.getInstance().getWeekdayForString(dayOfWeek, context);
                calendar.set(Calendar.DAY_OF_WEEK, day);

                calendar.set(Calendar.HOUR_OF_DAY, PreferencesManager.getInstance().getAutoBackupHour());
                calendar.set(Calendar.MINUTE, PreferencesManager.getInstance().getAutoBackupMin());
                calendar.set(Calendar.SECOND, 0);

                // A time already past this week moves to the same weekday next week. For example,
                // on a Wednesday with Monday 09:00 selected, the first run is next Monday.
                if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                }

              // Each weekday gets its own PendingIntent through its request code; a duplicated day
              // name reuses it, so its alarm replaces the earlier one.
              PendingIntent pendingIntent = PendingIntent.getBroadcast(context, day, alarmIntent, 0);
              alarmManager.setRepeating(
                      AlarmManager.RTC_WAKEUP,
                      calendar.getTimeInMillis(),
                      AlarmManager.INTERVAL_DAY * 7,
                      pendingIntent);
          }
      }
  }

  public static void cancelAutoBackupAlarm(Context context) {
    Timber.d(TAG + "cancelAlarmForAutoBackup");
    // The intent must match the scheduling one in component and action, so getBroadcast with the
    // same request code returns the PendingIntent to cancel.
    Intent alarmIntent = new Intent(context, AutoBackupCompleteReceiver.class);
    alarmIntent.setAction("com.valtalix.mz.AUTO_BACKUP");
    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    for(int i =1 ; i <=7 ;i++){
      try {
        PendingIntent pendingIntent = PendingIntent
            .getBroadcast(context, i, alarmIntent, 0);
        manager.cancel(pendingIntent);
      }catch (Exception e) {
        e.printStackTrace();
        Timber.e(e ,e.getMessage());
        // An exception ends the loop, so alarms for the remaining weekday codes are not cancelled.
        break;
      }
    }
  }



}
