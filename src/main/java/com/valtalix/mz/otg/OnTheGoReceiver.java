/*
 * Watches storage mount and unmount broadcasts and boot completion. When a volume mounts at a path
 * other than the primary external storage path, it builds an OnTheGo, and if enumerateDevices
 * returns true it sets "dd_promo_close" and, while the app is in the background, opens Splash with
 * the mounted path. On Samsung devices the "isOTGAlreadyMounted" preference makes this happen once
 * per mount until an unmount clears it. An unmount clears that flag, resets OnTheGo's static state
 * and may relaunch MMM. Boot completion reschedules the SmartMoveReceiver alarm.
 */
package com.valtalix.mz.otg;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtalix.mz.Background;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.Utils;
import com.valtalix.mz.smartmove.SmartMoveReceiver;
import com.valtalix.mz.util.StoragePathConverter;

import java.util.List;
import java.util.Timer;

public class OnTheGoReceiver extends BroadcastReceiver{

    private static final String TAG = OnTheGoReceiver.class.getSimpleName();
    Timer mtimer;
    /**
     * Holds the context of the broadcast being handled; it is read only for preference lookups
     * within the same onReceive call.
     */
    private Context mContext;
    SmartMoveReceiver alarm = new SmartMoveReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        // On API levels below 12 every broadcast, boot included, is ignored.
        if (Build.VERSION.SDK_INT >= 12) {
            mContext = context;
            String action = intent.getAction();
            // The primary external storage path; a broadcast path equal to it means internal
            // shared storage, not a separate drive, and is skipped below.
            String path = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
            // Broadcasts such as BOOT_COMPLETED carry no data URI
            Uri uri = intent.getData();
            String pathForExternal = uri != null ? uri.getPath() : null;
            Log.e("otg_debug", "OnTheGoReceiver path = " + pathForExternal);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.e("otg_debug", "OnTheGoReceiver ACTION_MEDIA_MOUNTED");
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // Persisted across broadcasts and defaulting to false, so the first mount after
                // install or after an unmount reads false.
                boolean isOTGAlreadyMounted = mPrefs.getBoolean("isOTGAlreadyMounted", false);
                Log.e("otg_debug", "OnTheGoReceiver isOTGAlreadyMounted = " + isOTGAlreadyMounted);
                final String manuf = android.os.Build.MANUFACTURER;
                // Only Samsung devices consult the once-only flag; other manufacturers run
                // detection on every mount broadcast.
                if (manuf.equalsIgnoreCase("samsung")) {
                    if (!isOTGAlreadyMounted) {
                        final SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putBoolean("isOTGAlreadyMounted", true);
                        // commit writes synchronously before detection starts, so a repeated mount
                        // broadcast sees true and is skipped even if the detection below fails,
                        // throws or finds the primary storage path.
                        editor.commit();
                        // A null path (no data URI) or the primary storage path ends handling
                        // here, leaving the flag set.
                        if (pathForExternal != null && !pathForExternal.equals(path)) {
                            try {
                                OnTheGo otg = new OnTheGo();
                                otg.init(context);
                                // Nothing further happens unless enumerateDevices reports true.
                                if (otg.enumerateDevices()) {
                                    MmmSettingsManager manager = MmmSettingsManager.getInstance();
                                    manager.setBoolean("dd_promo_close",
                                            true, context);
                                    // When the app is already in the foreground only the setting
                                    // changes and no activity is started.
                                    if (!Background.isForeground()) {
                                        Intent i = new Intent(Intent.ACTION_MAIN, null);
                                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                                        final ComponentName cn = new ComponentName("com.valtalix.mz",
                                                "com.valtalix.mz.Splash");
                                        i.setComponent(cn);
                                        // NEW_TASK is needed because the receiver's context is not
                                        // an activity.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("cloud_first_added", 14);
                                        // Hands the mounted volume path to the launched activity.
                                        i.putExtra("OTG_PATH_IS", pathForExternal);
                                        context.startActivity(i);
                                    }
                                }
                            } catch (Exception ex) {
                                // getMessage() may be null, and Log.e rejects a null message, so
                                // it is passed through String.valueOf before logging.
                                Log.e(TAG, String.valueOf(ex.getMessage()));
                                Utils.DebugWrite(String.valueOf(ex.getMessage()), TAG);
                            }
                        }
                    }
                }
                else
                {
                    // Same steps as the Samsung branch but without the flag, so repeated mount
                    // broadcasts repeat detection and can start Splash again.
                    if (pathForExternal != null && !pathForExternal.equals(path)) {
                        try {
                            OnTheGo otg = new OnTheGo();
                            otg.init(context);
                            if (otg.enumerateDevices()) {
                                MmmSettingsManager manager = MmmSettingsManager.getInstance();
                                manager.setBoolean("dd_promo_close",
                                        true, context);
                                if (!Background.isForeground()) {
                                    Intent i = new Intent(Intent.ACTION_MAIN, null);
                                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                                    final ComponentName cn = new ComponentName("com.valtalix.mz",
                                            "com.valtalix.mz.Splash");
                                    i.setComponent(cn);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("cloud_first_added", 14);
                                    i.putExtra("OTG_PATH_IS", pathForExternal);
                                    context.startActivity(i);
                                }
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, String.valueOf(ex.getMessage()));
                            Utils.DebugWrite(String.valueOf(ex.getMessage()), TAG);
                        }

                    }
                }
            }
            else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Log.e("otg_debug", "OnTheGoReceiver ACTION_MEDIA_UNMOUNTED");
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                final SharedPreferences.Editor editor = mPrefs.edit();
                // Cleared on every unmount, including the primary storage, so the next Samsung
                // mount is handled again.
                editor.putBoolean("isOTGAlreadyMounted", false);
                editor.commit();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the single most recent task is examined.
                List< ActivityManager.RunningTaskInfo > alltasks = am.getRunningTasks(1);

                for (ActivityManager.RunningTaskInfo aTask : alltasks) {
                    String packageName = "com.valtalix.mz";
                    // Matches only when the top activity's class is exactly the MMM class in this
                    // package.
                    if (aTask.topActivity.getClassName().equals(packageName + ".MMM")) {
                        Log.e("otg_debug", "MMM running now..");
                        if (pathForExternal != null && !pathForExternal.equals(path)) {
                            // setState(false) runs before the relaunch so the state check further
                            // down sees false and does not repeat the reset.
                            if (OnTheGo.getState()) {
                                try {
                                    OnTheGo.setState(false);
                                    Intent i = new Intent(Intent.ACTION_MAIN, null);
                                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                                    final ComponentName cn = new ComponentName("com.valtalix.mz",
                                            "com.valtalix.mz.MMM");
                                    i.setComponent(cn);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Restarts MMM as a new task once the drive it was showing has
                                    // gone.
                                    context.startActivity(i);
                                } catch (Exception ex) {
                                    Log.e(TAG, String.valueOf(ex.getMessage()));
                                    Utils.DebugWrite(String.valueOf(ex.getMessage()), TAG);
                                }
                            }
                        }
                    }
                }
                // Resets the OnTheGo state for any non-primary unmount, covering the case where
                // MMM was not on top.
                if (pathForExternal != null) {
                    if (!pathForExternal.equals(path)) {
                        if (OnTheGo.getState()) {
                            try {
                                OnTheGo.setState(false);
                            } catch (Exception ex) {
                                Log.e(TAG, ex.getMessage());
                                Utils.DebugWrite(ex.getMessage(), TAG);
                            }
                        }
                    }
                }

            }
            // Checked separately from the mount branches; after a reboot the SmartMoveReceiver
            // alarm is set again.
            if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                alarm.SetAlarm(context);
            }
        }
    }

}
