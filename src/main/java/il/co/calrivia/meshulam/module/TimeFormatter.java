/*
 * Formats epoch milliseconds as a 24-hour HH:mm:ss clock time, in a time zone read from the app's
 * preferences with Asia/Jerusalem as the fallback.
 */
package il.co.calrivia.meshulam.module;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import il.co.calrivia.meshulam.base.BaseApplication;

public class TimeFormatter extends BaseProcess {

    private static TimeFormatter instance;
    /**
     * A static cache shared by all calls; once it holds a non-empty id, the preferences are not
     * read again.
     */
    private static String timeZoneId;
    private static final String PREFS_NAME = "g";
    private static final Locale locale = Locale.ENGLISH;

    private TimeFormatter(final BaseApplication activity) {
        super(activity);
    }

    public static TimeFormatter getInstance(BaseApplication activity) {
        if (instance == null) {
            instance = new TimeFormatter(activity);
        }
        return instance;
    }

    /**
     * A new SimpleDateFormat is made on each call, so no formatter instance is shared. Example: 0
     * in a zone at UTC+2 gives 02:00:00.
     */
    public String formatTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", locale);
        simpleDateFormat.setTimeZone(getTimeZone());
        return simpleDateFormat.format(date);
    }

    private TimeZone getTimeZone() {
        if (timeZoneId == null || timeZoneId.isEmpty()) {
            timeZoneId = activity.getPreference(PREFS_NAME, "timeZoneId");
            if (timeZoneId == null) {
                timeZoneId = "Asia/Jerusalem";
            }
        }
        // An id that TimeZone does not recognize yields GMT.
        return TimeZone.getTimeZone(timeZoneId);
    }

}
