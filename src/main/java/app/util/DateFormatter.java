/*
 * Formats epoch-millisecond timestamps and hour/minute pairs into display strings, and maps
 * weekday names to and from Calendar day constants through string resources. Each pattern lives in
 * a ThreadLocal so every thread gets its own SimpleDateFormat, because that class keeps mutable
 * state and cannot be shared between threads. The formats take the default locale and time zone
 * when first used on each thread, so output follows those settings. Callers reach the methods
 * through a lazily created shared instance that holds no state of its own.
 */
package app.util;

import android.content.Context;

import com.valtalix.mz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateFormatter {

    /**
     * Two-digit month, day and year separated by slashes.
     */
    private static final ThreadLocal<SimpleDateFormat> shortDateFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/dd/yy");
        }
    };
    /**
     * Abbreviated month name, two-digit day and four-digit year; longDateFormat below is the same
     * with a comma after the day.
     */
    private static final ThreadLocal<SimpleDateFormat> mediumDateFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MMM dd yyyy");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> longDateFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MMM dd, yyyy");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> isoDateFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> isoSlashDateFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd");
        }
    };
    /**
     * Public, unlike the other patterns, so callers can format with it directly.
     */
    public static final ThreadLocal<SimpleDateFormat> monthYearFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MMM yyyy");
        }
    };
    /**
     * The pattern begins with a space, so every string from formatDateTime starts with one.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(" MMMM d, EEEE hh:mm a");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> monthDayYearFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MMMM d,yyyy");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> weekdayTimeFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("EEEE hh:mm a");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> weekdayMonthDayFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("EEE, MMM dd");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("hh:mm a");
        }
    };
    /**
     * Created lazily on the first getInstance call; instances carry no state, so which one a
     * caller gets makes no difference.
     */
    private static DateFormatter instance = null;

    /**
     * Returns the single instance of this object.
     *
     * @return Reference to an instance of this class.
     */
    public static DateFormatter getInstance() {
        if (instance == null) {
            instance = new DateFormatter();
        }
        return instance;
    }

    /**
     * Returns seven names starting with Sunday, so index i holds the day whose Calendar constant
     * is i + 1 (index 0 is Calendar.SUNDAY, value 1). It reads the k_ resources, not the ones
     * getDayNameResource and parseWeekday use.
     */
    public List<String> getWeekdayNames(Context context) {
        int[] weekdayStringResources = new int[]{ R.string.k_sunday, R.string.k_monday, R.string.k_tuesday, R.string.k_wednesday, R.string.k_thursday, R.string.k_friday, R.string.k_saturday };

        List<String> weekdays = new ArrayList<>();

        for (int stringResource : weekdayStringResources) {
            weekdays.add(context.getResources().getString(stringResource));
        }

        return weekdays;
    }


    /**
     * The epoch value is shown in the default time zone of this device.
     */
    public String formatShortDate(long epochMilliseconds) {
        Date date = new Date(epochMilliseconds);
        return shortDateFormat.get().format(date);
    }

    /**
     * Uses the same pattern as formatShortDate, so both return identical text.
     */
    public String formatDateNumeric(long epochMilliseconds) {
        Date date = new Date(epochMilliseconds);
        return shortDateFormat.get().format(date);
    }

    public String formatMediumDate(long epochMilliseconds) {
        Date date = new Date(epochMilliseconds);
        return mediumDateFormat.get().format(date);
    }

    /**
     * Compares calendar fields, not elapsed time: the same day, month and year gives today; a day
     * of month exactly one smaller in the same month and year gives yesterday; anything else gets
     * the long date. Example: a timestamp from the last day of the previous month, viewed on the
     * first, fails the month check and is shown as a long date.
     */
    public String formatRelativeDate(Context context, long epochMilliseconds) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(epochMilliseconds));

        if (now.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) && now.get(Calendar.MONTH) == date.get(Calendar.MONTH) && now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            return context.getResources().getString(R.string.today);
        }

        if (now.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH) == 1 && now.get(Calendar.MONTH) == date.get(Calendar.MONTH) && now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            return context.getResources().getString(R.string.yesterday);
        }

        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is passed
        // without wrapping it in a Date.
        return longDateFormat.get().format(epochMilliseconds);
    }

    public String formatIsoSlashDate(long epochMilliseconds) {
        Date date = new Date(epochMilliseconds);
        return isoSlashDateFormat.get().format(date);
    }

    public String formatWeekdayTime(long epochMilliseconds) {
        Date date = new Date(epochMilliseconds);
        return weekdayTimeFormat.get().format(date);
    }

    public String formatMonthDayYear(long epochMilliseconds) {
        Date date = new Date(epochMilliseconds);
        return monthDayYearFormat.get().format(date);
    }

    public String formatDateTime(long epochMilliseconds) {
        Date date = new Date(epochMilliseconds);
        return dateTimeFormat.get().format(date);
    }

    /**
     * Calendar.SUNDAY through SATURDAY are 1 to 7; any other value returns -1, which is not a
     * usable resource id.
     */
    public int getDayNameResource(int dayId) {
        switch (dayId) {
            case Calendar.SUNDAY:
                return R.string.sunday;
            case Calendar.MONDAY:
                return R.string.monday;
            case Calendar.TUESDAY:
                return R.string.tuesday;
            case Calendar.WEDNESDAY:
                return R.string.wednesday;
            case Calendar.THURSDAY:
                return R.string.thursday;
            case Calendar.FRIDAY:
                return R.string.friday;
            case Calendar.SATURDAY:
                return R.string.saturday;
            default:
                return -1;
        }

    }

    public String formatTime(long epochMillis) {
        Date date = new Date(epochMillis);
        return timeFormat.get().format(date);
    }

    /**
     * Turns the time of day into a minute count and parses it with a lenient "mm" pattern, which
     * rolls the excess minutes into hours on the epoch day in the default time zone. Example: hour
     * 13 and minute 5 give 785 minutes, parsed as 13:05, then formatted as "h:mm a" and
     * upper-cased, e.g. "1:05 PM" in an English locale; 0 and 0 give "12:00 AM".
     */
    public String formatHourMinute(int hour, int minute) {
        SimpleDateFormat parseFormat = new SimpleDateFormat("mm", Locale.getDefault());
        Date date = new Date();//put some default date here
        int mins = (hour * 60) + minute;
        try {
            date = parseFormat.parse(Integer.toString(mins));
            SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            System.out.println();
            // The display pattern is swapped in only after a successful parse; if parsing throws,
            // the result is the current time's minute field formatted with "mm".
            parseFormat = displayFormat;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // toUpperCase uses the default locale.
        return parseFormat.format(date).toUpperCase();
    }

    /**
     * Inverse of getDayNameResource: an exact, case-sensitive match against the same day-name
     * strings, returning the Calendar constant or -1 when nothing matches; a null day throws
     * NullPointerException.
     */
    public int parseWeekday(String day, Context context) {
        if (day.equals(context.getResources().getString(R.string.sunday))) {
            return Calendar.SUNDAY;
        } else if (day.equals(context.getResources().getString(R.string.monday))) {
            return Calendar.MONDAY;
        } else if (day.equals(context.getResources().getString(R.string.tuesday))) {
            return Calendar.TUESDAY;
        } else if (day.equals(context.getResources().getString(R.string.wednesday))) {
            return Calendar.WEDNESDAY;
        } else if (day.equals(context.getResources().getString(R.string.thursday))) {
            return Calendar.THURSDAY;
        } else if (day.equals(context.getResources().getString(R.string.friday))) {
            return Calendar.FRIDAY;
        } else if (day.equals(context.getResources().getString(R.string.saturday))) {
            return Calendar.SATURDAY;
        } else {
            return -1;
        }
    }
}
