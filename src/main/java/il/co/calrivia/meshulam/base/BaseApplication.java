/*
 * Application root that sets up preferences, Flurry and a fixed list of module singletons at
 * launch, and acts as the hub that fragments and modules reach through getInstance. It also
 * decides when an idle app must be restarted: timestamps for going to the background and for the
 * last request are kept in preferences and compared in isRestartRequired against the session's
 * timeout. A restart relaunches StartUpActivity, optionally with a pending payment, and then ends
 * the process. getAppState classifies the app as foreground, background or closed from the running
 * task list, for push handling.
 */
package il.co.calrivia.meshulam.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import il.co.calrivia.meshulam.activities.StartUpActivity;
import il.co.calrivia.meshulam.analytics.AnalyticsManager;
import il.co.calrivia.meshulam.config.MerchantSettings;
import il.co.calrivia.meshulam.constants.AccountDetailsPresenter;
import il.co.calrivia.meshulam.constants.AuthPresenter;
import il.co.calrivia.meshulam.constants.ContactUsPresenter;
import il.co.calrivia.meshulam.constants.PaymentRequestScreen;
import il.co.calrivia.meshulam.constants.PushTokenPresenter;
import il.co.calrivia.meshulam.constants.StartupScreen;
import il.co.calrivia.meshulam.constants.TransactionManager;
import il.co.calrivia.meshulam.date.ScreenData;
import il.co.calrivia.meshulam.module.BaseProcess;
import il.co.calrivia.meshulam.module.DialogManager;
import il.co.calrivia.meshulam.module.ProcessManager;
import il.co.calrivia.meshulam.module.RequestManager;
import il.co.calrivia.meshulam.module.TimeFormatter;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.util.ErrorReporter;
import il.co.calrivia.meshulam.util.Log;
import il.co.calrivia.meshulam.util.NumberParser;
import il.co.calrivia.meshulam.util.SharedPrefsCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseApplication extends Application {

    // Preferences file that holds the restart timestamps
    private static final String TAG = "a";

    /**
     * Set in onCreate and null until then, so getInstance and every method that goes through
     * instance need onCreate to have run.
     */
    private static BaseApplication instance;

    public SharedPrefsCache preferences;

    /**
     * Null until initModules runs; its order is the order in which every fragment lifecycle step
     * and activity result is dispatched.
     */
    private List<BaseProcess> modules;
    private ScreenData session;
    private BaseActivity currentActivity;

    private void initFlurry() {
        FlurryAgent.setLogEnabled(false);
        // Uses instance, so onCreate must assign it first.
        FlurryAgent.init(instance, "YOUR_FLURRY_API_KEY");
    }

    private void startModules() {
        // Each module gets onCreate then onCleanup, one module at a time, in list order.
        for (BaseProcess p : getModules()) {
            p.onCreate();
            p.onCleanup();
        }
    }

    private void initModules() {
        modules = new ArrayList<>();

        modules.add(getProcessManager());
        modules.add(getDialogManager());
        modules.add(getPushTokenPresenter());
        modules.add(getContactUsPresenter());
        modules.add(getAuthPresenter());
        modules.add(getPaymentRequestScreen());
        modules.add(getStartupScreen());
        modules.add(getTimeFormatter());
        modules.add(getAccountDetailsPresenter());
        modules.add(getTransactionManager());
        modules.add(getRequestManager());
        modules.add(getAnalyticsModule());
    }

    public List<BaseProcess> getModules() {
        return modules;
    }

    public abstract String getApiBaseUrl();

    /**
     * Created lazily, so this never returns null; setSession can replace the object.
     */
    public ScreenData getSession() {
        if (session == null)
            session = new ScreenData();
        return session;
    }

    public String getPreference(String fileName, String key) {
        return preferences.loadPreference(fileName, key);
    }

    public void setPreference(String fileName, String key, String value) {
        preferences.savePreference(fileName, key, value);
    }

    public void clearPreference(String fileName, String key) {
        preferences.removePreference(fileName, key);
    }

    public void setSession(ScreenData session) {
        this.session = session;
    }

    public void scheduleCallback(final BaseRequest request) {
        // Uses the merchant settings' method timeout as the delay in milliseconds when session
        // data exists, else 1500 ms.
        int delay = instance.getSession().getData() != null ? instance.getSession().getData().getMethodTimeout() : 1500;

        // Each call starts a new Timer, so sendRequest runs on that timer's background thread, not
        // on the main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                instance.getRequestManager().sendRequest(request);
            }
        }, delay);
    }

    private AnalyticsManager getAnalyticsModule() {
        return AnalyticsManager.getInstance(this);
    }

    public enum AppState {FOREGROUND, BACKGROUND, CLOSED}

    /**
     * Trace: no task topped by the app gives CLOSED; the app topping a task behind the first gives
     * BACKGROUND; the app topping only the first task gives FOREGROUND. Because isAppRunning is
     * checked before the foreground test, an app topping both the first and a later task counts as
     * BACKGROUND.
     */
    public static AppState getAppState(Context context) {
        if (isAppClosed(context))
            return AppState.CLOSED;
        if (isAppRunning(context))
            return AppState.BACKGROUND;

        return AppState.FOREGROUND;
    }

    /**
     * Reports a failed package lookup and returns 0 instead of throwing.
     */
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.report(e, Log.getCallerLocation(5));
        }
        return 0;
    }

    /**
     * On lookup failure the error is reported and the initial empty name is returned.
     */
    public String getVersionName() {
        String versionName = "";
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.report(e, Log.getCallerLocation(5));
        }
        return versionName;
    }

    public ProcessManager getProcessManager() {
        return ProcessManager.getInstance(this);
    }

    public boolean isRestartRequired() {
        if (instance.getSession() == null)
            return false;

        MerchantSettings settings = instance.getSession().getData();

        // The flag is stored as the text of Boolean.TRUE, so only that exact string counts as set;
        // a missing value counts as unset.
        String isGeneralDecStr = instance.getPreference("file_name_general_declaration ", "is_general_declaration ");
        boolean isGeneralDec = isGeneralDecStr != null && isGeneralDecStr.equals("" + Boolean.TRUE);


        // Resetting the flag before restartApp keeps the relaunched app from taking this branch
        // again; restartApp ends the process, so the code below is not reached on this path.
        if (settings == null && isGeneralDec) {
            instance.setPreference("file_name_general_declaration ", "is_general_declaration ", "" + Boolean.FALSE);
            restartApp();
        } else if (settings == null)
            return false;

        int restartTimeout = instance.getSession().getData().getRestartOnIdleMinutes();
        long timeWhenAppInBackground = NumberParser.parseLong(getPreference(TAG, "restartTimeInBackground"));
        long timeOnLastRequest = NumberParser.parseLong(getPreference(TAG, "restartTimeOnLastRequest"));
        long now = System.currentTimeMillis();

        // Both elapsed times are compared with the session's restart value. For example, with a
        // value of 10, now 1000, last request 995 and background 985, only the background gap of
        // 15 exceeds it, which is enough to go on.
        boolean passedLastRequestThreshold = now - timeOnLastRequest > restartTimeout;
        boolean passedBackgroundThreshold = now - timeWhenAppInBackground > restartTimeout;

        if (!passedLastRequestThreshold && !passedBackgroundThreshold)
            return false;

        // A background stamp of 0 blocks the restart even when the last-request threshold passed.
        if (timeWhenAppInBackground == 0)
            return false;

        // When both are present, they are passed to StartUpActivity as payment_id and
        // transaction_type_id; if either is null or empty, a plain restart runs instead.
        if (instance.getSession().getTitle() == null || instance.getSession().getTitle().isEmpty() || instance.getSession().getSubtitle() == null || instance.getSession().getSubtitle().isEmpty())
            restartApp();
        else {
            Bundle bundle = new Bundle();
            bundle.putString("payment_id", instance.getSession().getTitle());
            bundle.putString("transaction_type_id", instance.getSession().getSubtitle());
            restartWithPayment("payment_id", bundle);
        }

        return true;
    }

    private void restartApp() {
        restart(null);
    }

    public void restartAndFinish() {
        Intent i = new Intent(this, StartUpActivity.class);
        // NEW_TASK is needed because the Application context is not an activity; CLEAR_TOP with
        // SINGLE_TOP reuses an existing StartUpActivity and drops the activities above it.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        i.addFlags(flags);
        startActivity(i);
        // Requires a current activity to have been set, or this throws; unlike restart, the
        // process keeps running.
        getCurrentActivity().finish();
    }

    public void recordBackgroundTime() {
        setPreference(TAG, "restartTimeInBackground", String.valueOf(System.currentTimeMillis()));
    }

    public void clearBackgroundTime() {
        preferences.removePreference(TAG, "restartTimeInBackground");
    }

    public void recordLastRequestTime() {
        setPreference(TAG, "restartTimeOnLastRequest", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The background stamp is cleared before the relaunch, and System.exit ends the process right
     * after startActivity is requested.
     */
    private void restart(Bundle b) {
        clearBackgroundTime();
        startStartUpActivity(b);
        System.exit(2);
    }

    private void restartWithPayment(String paymentIdKey, Bundle b) {
        Intent i = new Intent(this, StartUpActivity.class);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        i.addFlags(flags);
        // Here the payment ids become top-level extras, while restartApp nests its bundle under
        // the key bundle; this path also leaves the background stamp in place.
        i.putExtras(b);
        startActivity(i);
        System.exit(2);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private void startStartUpActivity(Bundle b) {
        Intent i = new Intent(this, StartUpActivity.class);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        i.addFlags(flags);
        i.putExtra("bundle", b);
        startActivity(i);
    }

    public static boolean isAppInForeground(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // With no task of the app's left (it was closed), the list is empty.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

        // Looks only at the top task: true when its top activity belongs to this package.
        return !tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equals(packageName);
    }

    private static boolean isAppRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        int taskIndex = 0;
        // Index 0 is skipped, so only tasks behind the front one count; any of them topped by this
        // package (compared case-insensitively) means running in the background.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {

            if (taskIndex != 0) {
                if (task.topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                    return true;
                }
            }
            taskIndex++;
        }
        return false;
    }

    private static boolean isAppClosed(Context context) {
        return !isAppRunning(context) && !isAppInForeground(context);
    }

    public AccountDetailsPresenter getAccountDetailsPresenter() {
        return AccountDetailsPresenter.getInstance(this);
    }

    public StartupScreen getStartupScreen() {
        return StartupScreen.getInstance(this);
    }

    public TransactionManager getTransactionManager() {
        return TransactionManager.getInstance(this);
    }

    public TimeFormatter getTimeFormatter() {
        return TimeFormatter.getInstance(this);
    }

    public DialogManager getDialogManager() {
        return DialogManager.getInstance(this);
    }

    public PushTokenPresenter getPushTokenPresenter() {
        return PushTokenPresenter.getInstance(this);
    }

    public ContactUsPresenter getContactUsPresenter() {
        return ContactUsPresenter.getInstance(this);
    }

    public AuthPresenter getAuthPresenter() {
        return AuthPresenter.getInstance(this);
    }

    public RequestManager getRequestManager() {
        return RequestManager.getInstance(this);
    }

    public PaymentRequestScreen getPaymentRequestScreen() {
        return PaymentRequestScreen.getInstance(this);
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before initFlurry, which passes it to FlurryAgent, and before any module
        // getter; the list is built before startModules walks it.
        instance = this;
        preferences = new SharedPrefsCache(this);

        initFlurry();
        initModules();
        startModules();
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
