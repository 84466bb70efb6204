/*
 * Formats epoch-millisecond timestamps into display strings, and converts between Calendar day
 * constants, their localized names and key strings. One shared instance from getInstance holds a
 * fixed set of SimpleDateFormat patterns; most methods wrap the millis in a Date and format it
 * with one of them. The weekday helpers list days Sunday through Saturday, which match Calendar's
 * constants 1 to 7.
 */
package com.valtalix.mz.ui.uiutils;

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
	 * These formatters take the default locale at construction, so the shared instance keeps that
	 * locale's month and day names even if the device locale changes later.
	 */
	public final SimpleDateFormat DATE_FORMAT_SECTION_MONTH = new SimpleDateFormat(
			"MMM yyyy");
	public final SimpleDateFormat DATE_FORMAT_DISPLAY_LIST = new SimpleDateFormat(
			"MM/dd/yy");
	public final SimpleDateFormat DATE_FORMAT_DISPLAY_LIST_FILE = new SimpleDateFormat(
			"MMM dd yyyy");
	public final SimpleDateFormat DATE_TIME_FORMAT_DISPLAY_LIST = new SimpleDateFormat(
			" MMMM d, EEEE hh:mm a");
	public final SimpleDateFormat DATE_TIME_FORMAT_INFO_LIST = new SimpleDateFormat(
			"MMMM d,yyyy");
	public final SimpleDateFormat DAY_FORMAT_INFO = new SimpleDateFormat(
			"EEEE hh:mm a");
	public final SimpleDateFormat DATE_FORMAT_PHOTO_TIMELINE = new SimpleDateFormat(
			"EEE, MMM dd");
	public final SimpleDateFormat DATE_FORMAT_RESTORE = new SimpleDateFormat(
			"yyyy/MM/dd");
	public final SimpleDateFormat TIME_FORMAT_DISPLAY_VIDEO_FILE = new SimpleDateFormat(
			"hh:mm a");
	public final SimpleDateFormat DATE_FORMAT_DISPLAY_DATE_MONTH_YEAR = new SimpleDateFormat(
			"MMM dd, yyyy");


	private static DateFormatter dateFormatter;

	public static DateFormatter getInstance(){
		if(dateFormatter == null){
			dateFormatter = new DateFormatter();
		}
		return dateFormatter;
	}

	/**
	 * Compares day, month and year fields in the device time zone to return the localized today or
	 * yesterday word. Yesterday requires the same month and year with a day of month one lower,
	 * for example today the 15th and the date the 14th; anything else uses the "MMM dd, yyyy"
	 * pattern.
	 */
	public String getDateForPhotoTimeline(Context context, long dateToFormat) {
		Calendar today = Calendar.getInstance();

		Calendar myDate = Calendar.getInstance();
		myDate.setTime(new Date(dateToFormat));

		if (today.get(Calendar.DAY_OF_MONTH) == myDate.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == myDate.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == myDate.get(Calendar.YEAR)) {
			return context.getResources().getString(
					R.string.today);
		} else if (today.get(Calendar.DAY_OF_MONTH) - myDate.get(Calendar.DAY_OF_MONTH) == 1
				&& today.get(Calendar.MONTH) == myDate.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == myDate.get(Calendar.YEAR)) {
			return context.getResources().getString(
					R.string.yesterday);
		} else {
			// format(Object) accepts the long directly and treats it as epoch millis.
			return DATE_FORMAT_DISPLAY_DATE_MONTH_YEAR.format(dateToFormat);
		}
	}

	public String getDateForDisplayListFormat(long dateToFormat) {

		Date date = new Date(dateToFormat);
		String dateText = DATE_FORMAT_DISPLAY_LIST.format(date);
		return dateText;
	}
	public String getDateForDisplayListFormatFile(long dateToFormat) {
		Date date = new Date(dateToFormat);
		String dateText = DATE_FORMAT_DISPLAY_LIST_FILE.format(date);
		return dateText;
	}

	public String getDateTimeForDisplayListFormat(long dateToFormat) {

		Date date = new Date(dateToFormat);
		String dateText = DATE_TIME_FORMAT_DISPLAY_LIST.format(date);
		return dateText;
	}

	public String getDateTimeForDisplayInfoFormat(long dateToFormat) {
		Date date = new Date(dateToFormat);
		String dateText = DATE_TIME_FORMAT_INFO_LIST.format(date);
		return dateText;
	}

	public String getDateTimeForDisplayInfoDayFormat(long dateToFormat) {
		Date date = new Date(dateToFormat);
		String dateText = DAY_FORMAT_INFO.format(date);
		return dateText;
	}

	/**
	 * Parsing the minute total with the lenient "mm" pattern rolls excess minutes into hours,
	 * giving that time of day on the epoch date in the local zone. It is then reformatted as "h:mm
	 * a" and upper-cased. Example: hour 14, minute 5 gives 845, which parses as 14:05 and returns
	 * 2:05 PM.
	 */
	public String getTimeforAutobackup(int hour, int minute) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("mm", Locale.getDefault());

		Date input = new Date();

		// Total minutes since midnight, parsed as minutes to build the time of day
		int minutesOfDay=(hour*60+minute);
		try {
			input=inputFormat.parse(Integer.toString(minutesOfDay));
			inputFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
			System.out.println();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		String output = inputFormat.format(input);
		return output.toUpperCase();
	}



	/**
	 * Expects a Calendar day constant from 1 to 7; any other value returns -1, which
	 * getAllTheWeekdays never passes.
	 */
	public int getStringResourceIdForCalendarDay(int calendarDay) {
		int strDay = -1;
		switch (calendarDay) {
			case Calendar.SUNDAY:
				strDay = R.string.sunday;
				break;
			case Calendar.MONDAY:
				strDay = R.string.monday;
				break;
			case Calendar.TUESDAY:
				strDay = R.string.tuesday;
				break;
			case Calendar.WEDNESDAY:
				strDay = R.string.wednesday;
				break;
			case Calendar.THURSDAY:
				strDay = R.string.thursday;
				break;
			case Calendar.FRIDAY:
				strDay = R.string.friday;
				break;
			case Calendar.SATURDAY:
				strDay = R.string.saturday;
				break;
		}
		return strDay;

	}

	/**
	 * Reverses getStringResourceIdForCalendarDay. It tests the text for an exact, case-sensitive
	 * match against each localized day name in turn and returns the Calendar constant, or -1 when
	 * none match. A null weekday throws NullPointerException.
	 */
	public int getWeekdayForString(String weekday, Context context) {
		int weekdayInt = weekday.equals(context.getResources().getString(
				R.string.sunday)) ? Calendar.SUNDAY : weekday.equals(context.getResources().getString(
				R.string.monday)) ? Calendar.MONDAY : weekday.equals(context.getResources().getString(
				R.string.tuesday)) ? Calendar.TUESDAY : weekday.equals(context.getResources().getString(
				R.string.wednesday)) ? Calendar.WEDNESDAY : weekday.equals(context.getResources().getString(
				R.string.thursday)) ? Calendar.THURSDAY : weekday.equals(context.getResources().getString(
				R.string.friday)) ? Calendar.FRIDAY : weekday.equals(context.getResources().getString(
				R.string.saturday)) ? Calendar.SATURDAY : -1;
		return weekdayInt;
	}

	/**
	 * Names come back in Calendar order, so index i holds the day whose constant is i + 1.
	 */
	public List<String> getAllTheWeekdays(Context context) {
		int[] daysOfTheWeek = { Calendar.SUNDAY, Calendar.MONDAY,
				Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
				Calendar.FRIDAY, Calendar.SATURDAY };

		List<String> dayList = new ArrayList<>();
		for (int i = 0; i < daysOfTheWeek.length; i++) {
			dayList.add(context.getResources().getString(
					getStringResourceIdForCalendarDay(daysOfTheWeek[i])));
		}
		return dayList;
	}

	/**
	 * The key resources are read in the same Sunday-to-Saturday order as getAllTheWeekdays, so the
	 * two lists line up by index.
	 */
	public List<String> getAllTheWeekdaysKeys(Context context) {
		int[] daysKArray = { R.string.k_sunday, R.string.k_monday, R.string.k_tuesday, R.string.k_wednesday, R.string.k_thursday, R.string.k_friday, R.string.k_saturday };
		List<String> dayKeyList = new ArrayList<String>();
		for(int i= 0; i< daysKArray.length; i++){
			dayKeyList.add(context.getResources().getString(daysKArray[i]));
		}
		return dayKeyList;
	}

	/**
	 * Because the pattern is year-first and zero-padded, these strings sort correctly as plain
	 * text.
	 */
	public String getDateForRestoreFormat(long dateToFormat) {
		Date date = new Date(dateToFormat);
		String dateText = DATE_FORMAT_RESTORE.format(date);
		return dateText;
	}

	/**
	 * Uses the same "MM/dd/yy" formatter as getDateForDisplayListFormat, so both return identical
	 * text.
	 */
	public String getDateForDisplayBackupListFormat(long dateToFormat) {
		Date date = new Date(dateToFormat);
		String dateText = DATE_FORMAT_DISPLAY_LIST.format(date);
		return dateText;
	}

	/**
	 * Uses a 12-hour clock with a leading zero on the hour ("hh:mm a"), unlike the "h:mm" used by
	 * getTimeforAutobackup.
	 */
	public String getTime(long dateToFormat) {
		Date date = new Date(dateToFormat);
		String dateText = TIME_FORMAT_DISPLAY_VIDEO_FILE.format(date);
		return dateText;
	}
}
