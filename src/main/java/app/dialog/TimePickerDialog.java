/*
 * A preference dialog fragment that adds a TimePicker to its view, preset from the hour and minute
 * stored in AppPreferences, and passes the picked time on when the dialog closes with OK. Create
 * it through newInstance, which puts the preference key into the fragment arguments and sets the
 * title and listener. The listener is held in a plain field, not in the arguments. When the field
 * is null, the dialog falls back to a target fragment that implements TimeSetListener.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.backup2.AppPreferences;

/**
 * Time picker for a TimePreference: shows the stored backup time and hands the chosen hour and
 * minute to the listener when OK is pressed.
 */
public class TimePickerDialog extends PreferenceDialogFragmentCompat {

    public interface TimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    private String title;
    private TimeSetListener listener;
    private TimePicker timePicker;

    /**
     * The Bundle holds only the key under ARG_KEY, which the preference dialog base class reads;
     * the title and listener live in fields.
     */
    public static TimePickerDialog newInstance(String key, String title, TimeSetListener listener) {
        TimePickerDialog fragment = new TimePickerDialog();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        fragment.title = title;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        if (title != null) {
            builder.setTitle(title);
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Context context = view.getContext();
        timePicker = new TimePicker(context);
        // The picker follows the device's 12 or 24 hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        int hour = AppPreferences.getInstance().getSelectedHour();
        int minute = AppPreferences.getInstance().getSelectedMin();
        // A negative stored hour or minute counts as no time chosen yet, so the picker keeps its
        // own default.
        if (hour >= 0 && minute >= 0) {
            // setHour and setMinute exist from API 23 (M); older releases only have setCurrentHour
            // and setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            } else {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
        }
        ((ViewGroup) view).addView(timePicker);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancel, or a close before onBindDialogView has built the picker, sends nothing.
        if (!positiveResult || timePicker == null) {
            return;
        }
        TimeSetListener target = listener;
        if (target == null && getTargetFragment() instanceof TimeSetListener) {
            target = (TimeSetListener) getTargetFragment();
        }
        if (target != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                target.onTimeSet(timePicker.getHour(), timePicker.getMinute());
            } else {
                target.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
        }
    }
}
