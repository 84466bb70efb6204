/*
 * Lets time picker views query the picker's mode, theme, colour and limits, and round a chosen
 * time.
 */
package com.valtalix.mz.ui.widget.timepicker;

public interface TimePickerController {
    void tryVibrate();

    boolean is24HourMode();

    boolean isThemeDark();

    int getAccentColor();

    boolean isOutOfRange(Timepoint time, int index);

    boolean isAmDisabled();

    boolean isPmDisabled();

    Timepoint roundToNearest(Timepoint time, Timepoint.TYPE type);

}
