/*
 * Holds screen metrics in shared static fields and offers helpers that format byte sizes,
 * timestamps and durations, plus linear formulas that scale font and padding sizes from screen
 * dimensions. getDimension must run with a Context before the width, height, status bar height and
 * image cache size hold device values; until then they keep the defaults set here.
 */
package com.valtalix.component.imageview;

import android.app.AlarmManager;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Dimension {

    public static double tablet_screen_size = 6.0;
    public static boolean isTablet = false;

    public static boolean isLandscapeOnly = false;

    public static int displayWidth = 480;

    public static int displayHeight = 800;

    public static int statusBarHeight = 20;

    public static int imageCacheSize = 128;

    public static int PHOTO_GRID_COLUMN_COUNT = 3;

    /**
     * Reads the default display size. imageCacheSize becomes one grid column's width, capped at
     * 128: a 1080-wide screen gives 360, which is capped to 128, while a 300-wide screen gives
     * 100.
     */
    public static void getDimension(Context context) {
        WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWinMgr.getDefaultDisplay();

        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        statusBarHeight = dip2px(context, 20.0f);
        imageCacheSize = displayWidth / PHOTO_GRID_COLUMN_COUNT;
        if(imageCacheSize > 128)
            imageCacheSize = 128;
    }
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 20 dp at density 2.625 is
        // 52.5, plus 0.5 gives 53.0, which truncates to 53.
        return (int) (dpValue * scale + 0.5f);
    }
    
    public static String SizeFormat(long sizeInBytes) {
        if (sizeInBytes <= 0)
            return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the floor of the log base 1024, which picks the unit. For 1536 bytes it
        // is 1, and 1536 / 1024 = 1.5 is printed as "1.5 KB".
        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(sizeInBytes
                /  Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String getNowUploadTimeFormat() {
	SimpleDateFormat f =
		new SimpleDateFormat("yyyyMMddHHmm.ss", Locale.US);
	// Using GMT makes the stamp independent of the device's time zone.
	f.setTimeZone(TimeZone.getTimeZone("GMT"));
	return f.format(new Date());
    }
    
    public static String DurationFormat(long duration) {
        SimpleDateFormat f =
                new SimpleDateFormat("HH:mm:ss", Locale.US);
        // A millisecond count formatted in GMT reads as time since the epoch, so the clock fields
        // show elapsed hours, minutes and seconds: 3,725,000 ms gives 01:02:05.
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f.format(duration);
    }
    
    public static String getDurationFormat(long duration) {
        String sDuration;

        if (duration <= 0)
            sDuration = "00:00";
        else {
            // Under one hour only minutes and seconds are shown: 125,000 ms gives 02:05. Zero or
            // negative input gives 00:00 before any formatting.
            if (duration < AlarmManager.INTERVAL_HOUR) {
                SimpleDateFormat f =
                        new SimpleDateFormat("mm:ss", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                sDuration = f.format(duration);
            } else {
                SimpleDateFormat f =
                        new SimpleDateFormat("HH:mm:ss", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                sDuration = f.format(duration);
            }
        }
        return sDuration;
    }

    public static final int SWIPE_MIN_DISTANCE = 100;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 150;

    public static int adjustFontSize(int screenWidth) {
        // Integer arithmetic: a width of 480 gives (1920 + 680) / 81 = 32. Any result below 8 is
        // raised to 8.
        int fontSize = (screenWidth * 4 + 680) / 81;
        return (fontSize < 8 ? 8 : fontSize);
    }
    public static int adjustPandingSize(int screenHeight) {
	// A height of 800 gives 32000 / 153 = 209, minus 53, which is 156. Negative results clamp to
	// 0.
	int pandingSize = (screenHeight * 40 / 153) - 53;
        return (pandingSize < 0 ? 0 : pandingSize);
    }
    public static int adjustDummySize(int screenHeight) {
	// A height of 800 gives 12000 / 108 = 111, minus 4, which is 107.
	int pandingSize = (screenHeight * 15 / 108) - 4;
        return (pandingSize < 0 ? 0 : pandingSize);
    }
    public static int adjustFontSize2(int screenWidth) {
        // Half of adjustFontSize before the floor of 8 is applied: a width of 480 gives 32 / 2 =
        // 16.
        int fontSize = (screenWidth * 4 + 680) / 81 / 2;
        return (fontSize < 8 ? 8 : fontSize);
    }
    
}
