/*
 * Keeps an OnTheGoReceiver registered for file-scheme MEDIA_MOUNTED broadcasts for the lifetime of
 * the service, and on creation sets or cancels the SmartMoveReceiver alarm according to the
 * "smartMove" preference. Binding is not offered, since onBind returns null.
 */
package com.valtalix.mz.otg;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtalix.mz.smartmove.SmartMoveReceiver;

public class OnTheGoService extends Service{

    /**
     * Created and registered in onCreate; onDestroy must unregister this same instance.
     */
    private OnTheGoReceiver mOtg = null;
    private static final String TAG = OnTheGoService.class.getSimpleName();
    SmartMoveReceiver alarm = new SmartMoveReceiver();
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "ServiceListener onCreate");
        Log.e("otg_debug", "OnTheGoService");
        mOtg = new OnTheGoReceiver();
        IntentFilter intentfilter = new IntentFilter();
        // Only MEDIA_MOUNTED is registered here, with the file data scheme that media broadcasts
        // carry in their URI.
        intentfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentfilter.addDataScheme("file");
        this.registerReceiver(mOtg, intentfilter);
        Log.d(TAG, "Starting AlarmService");
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false, so the alarm is cancelled when the preference was never written.
        boolean isSet = mPrefs.getBoolean("smartMove", false);

        if(isSet)
        {
            alarm.SetAlarm(getApplicationContext());
            Log.d(TAG, "Alarm True");
        }
        else
        {
            alarm.CancelAlarm(getApplicationContext());
            Log.d(TAG, "Alarm False");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "ServiceListener onDestroy");
        // Unregistering the instance registered in onCreate stops mount handling once the service
        // ends.
        this.unregisterReceiver(mOtg);
    }
}
