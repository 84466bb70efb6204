package app.callback;

import java.util.Date;

import app.util.DateFormatter;

/**
 * Turns the group value of a row (a date, a name or a size bucket index) into the key of the list
 * section it belongs to: dates group by month and year, names by their upper-case form.
 */
public class SectionKeyer {

    private static SectionKeyer instance;

    public static synchronized SectionKeyer getInstance() {
        if (instance == null) {
            instance = new SectionKeyer();
        }
        return instance;
    }

    public String keyFor(Object value) {
        if (value instanceof Date) {
            return DateFormatter.monthYearFormat.get().format((Date) value);
        } else if (value instanceof String) {
            return ((String) value).toUpperCase();
        } else if (value instanceof Integer) {
            return String.valueOf(value);
        }
        return null;
    }
}
