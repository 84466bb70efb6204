/*
 * Dialog preference holding one int, persisted whenever it is set. Its dialog uses the
 * preference_widget_dialog_time layout. The default is read from XML as an int, and the initial
 * value is either the persisted int or that default.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.valtalix.mz.R;

public class TimePreference extends DialogPreference
{
    private int dialogLayout = R.layout.preference_widget_dialog_time;
    private int value;

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // The same value serves as both defStyleAttr and defStyleRes.
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getDialogLayoutResource() {
        return dialogLayout;
    }

    public void setValue(int value) {
        this.value = value;
        // The value is persisted each time it is set.
        persistInt(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A default missing from XML reads as 0.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current field (0 before any set) is the fallback if nothing is
        // persisted. Otherwise the XML default is cast to int, and setValue persists it.
        setValue(restorePersistedValue ? getPersistedInt(this.value) : (int) defaultValue);
    }
}
