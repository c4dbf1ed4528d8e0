/*
 * Holds a shared logger instance and the date range test for the date part of the per-day usage
 * keys.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Data usage kept per day in the "DataUsageLogger" preferences, under
 * "log_data_client_used_date_<yyyy-MM-dd>" and "log_data_server_used_date_<yyyy-MM-dd>".
 */
public final class DataUsageLogger {
    public static DataUsageLogger instance;

    /**
     * True when date (yyyy-MM-dd) lies within start and end, both included; a null bound is
     * open. An unparsable date is out of range.
     */
    public static boolean isDateInRange(String date, Date start, Date end) {
        Date day;
        try {
            // A new formatter is made on each call because SimpleDateFormat keeps state; parsing
            // is lenient, so an out-of-range day rolls into the next month instead of failing.
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return false;
        }
        // Comparisons are by instant, and the parsed day is its midnight in the device's time
        // zone, so a start bound later on that same day excludes it.
        if (start != null && day.before(start)) {
            return false;
        }
        return end == null || !day.after(end);
    }
}
