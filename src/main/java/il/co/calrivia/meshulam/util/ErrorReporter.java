// Stand-in for the crash-reporting service: non-fatal reports go to the device log.
package il.co.calrivia.meshulam.util;

import java.util.HashMap;

/**
 * Reports handled errors and named groups of values. RequestManager reports through this while it
 * sends, so it must not send a request itself.
 */
public class ErrorReporter {

    /**
     * Tag under which both report methods write to the Android log, so all reports can be filtered
     * together.
     */
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Throwable e, String callerLocation) {
        // Written at warning level with the throwable attached, so its stack trace appears in the
        // log under the caller's location.
        android.util.Log.w(TAG, callerLocation, e);
    }

    public static void report(String group, String name, HashMap<String, String> values) {
        // Written at info level; the map prints through its toString, giving key=value pairs in
        // braces after the group and name.
        android.util.Log.i(TAG, group + "/" + name + ": " + values);
    }
}
