package il.co.calrivia.meshulam.request;

/**
 * How RequestManager treats a call: the first flag shows the progress overlay and holds Back while the
 * call is pending, the second shows the server's messages and error dialogs. Interactive calls use both.
 */
public class RequestOptions {

    private final boolean cacheEnabled;
    private final boolean loggingEnabled;

    public RequestOptions() {
        this(true, true);
    }

    public RequestOptions(boolean cacheEnabled, boolean loggingEnabled) {
        this.cacheEnabled = cacheEnabled;
        this.loggingEnabled = loggingEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
