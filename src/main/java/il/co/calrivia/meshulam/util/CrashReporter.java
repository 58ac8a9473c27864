/*
 * Reports uncaught exceptions to the server, then passes them to the handler that was the default
 * when this reporter was built. uncaughtException calls reportCrash, which gathers crash details
 * into a map, turns the map into text and sends an error-report request through the app's request
 * manager. The default handler runs afterwards. The report carries the app version, SDK level, the
 * top stack frame, the newest recorded API request and the current screen and fragment.
 */
package il.co.calrivia.meshulam.util;

import android.os.Build;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.date.ApiRequest;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.ErrorReportRequest;
import il.co.calrivia.meshulam.request.RequestOptions;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final BaseApplication app;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(BaseApplication app){
        this.app = app;
        // Captured at construction, so it is whatever handler was the default before this reporter
        // is installed. uncaughtException calls it without a null check.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private String getLastRequest(){
        StringBuilder sb = new StringBuilder();

        // Only the newest history entry is reported, written with its toString. An empty history
        // yields just the newline.
        List<ApiRequest> requests = app.getRequestManager().getRequestHistory();
        if (!requests.isEmpty()){
            ApiRequest lastRequest = requests.get(requests.size() -1);
            sb.append(lastRequest);
        }

        sb.append("\n");

        return sb.toString();
    }

    private String formatReport(HashMap<String, String> props){

        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so fields appear in no fixed order. Each
        // key/value pair is followed by a blank line.
        for (String key : props.keySet()) {
            String value = props.get(key);
            sb.append(key);
            sb.append(": ");
            sb.append(value);
            sb.append("\n");
            sb.append("\n");
        }

        return sb.toString();

    }


    private void sendReport(String formattedReport) {

        // Both result callbacks are empty, so the outcome of the report is ignored.
        ErrorReportRequest req = new ErrorReportRequest(
                formattedReport, new RequestOptions(false, true),
                new ResultCallback() {
            @Override
            public void onResult(String requestName, BaseRequest req, BaseResponse.ErrorDetail err) {
            }

            @Override
            public void onResult(String requestName, BaseRequest req, BaseResponse err) {
            }
        });

        app.getRequestManager().sendRequest(req);

    }

    private void reportCrash(Throwable ex){

        HashMap<String, String> props = collectCrashDetails(ex);
        String formattedReport = formatReport(props);

        sendReport(formattedReport);

    }
    
    private HashMap<String, String> collectCrashDetails(Throwable ex) {

        // Only the top frame, where the throwable was raised, is reported. A throwable with an
        // empty stack trace makes this index throw.
        StackTraceElement stackTraceElement = ex.getStackTrace()[0];

        HashMap<String, String> props = new HashMap<>();

        // getMessage may be null. HashMap accepts null values, and StringBuilder.append then
        // writes the text "null".
        String message = ex.getMessage();
        String versionNumber = app.getVersionName();
        String versionCode = String.valueOf(app.getVersionCode());
        String lastRequest = getLastRequest();

        String fileName = stackTraceElement.getFileName();
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        String lineNumber = "" + stackTraceElement.getLineNumber();

        String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

        props.put("Platform", "Android");

        props.put("sdk", sdkVersion);
        props.put("Time", new Date().toString());
        props.put("VersionNumber", versionNumber);
        props.put("VersionCode", versionCode);
        props.put("Message", message);

        props.put("FileName", fileName);
        props.put("ClassName", className);
        props.put("MethodName", methodName);
        props.put("LineNumber", lineNumber);
        props.put("LastRequest", lastRequest);

        // getCurrentActivity must return a non-null activity here, or collecting details throws
        // inside the crash handler.
        props.put("activityName", app.getCurrentActivity().getScreenName());
        // The splash shows no fragment.
        props.put("fragmentName", app.getCurrentActivity().getCurrentFragment() == null ? null : app.getCurrentActivity().getCurrentFragment().getTitle());

        return props;

    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Reporting runs first on the crashing thread. The default handler then gets the same
        // thread and throwable, so its usual handling still follows.
        reportCrash(throwable);
        defaultHandler.uncaughtException(thread, throwable);
    }

}
