/*
 * Immutable pair of flags passed with a request; the no-argument constructor turns both on, and a
 * caller wanting a quieter call passes false for either one.
 */
package il.co.calrivia.meshulam.request;

/**
 * How RequestManager treats a call: the first flag shows the progress overlay and holds Back while the
 * call is pending, the second shows the server's messages and error dialogs. Interactive calls use both.
 */
public class RequestOptions {

    /**
     * Both flags are final, so one options object keeps the same behaviour for every call it is
     * given to.
     */
    private final boolean showProgress;
    private final boolean showMessages;

    public RequestOptions() {
        this(true, true);
    }

    public RequestOptions(boolean showProgress, boolean showMessages) {
        this.showProgress = showProgress;
        this.showMessages = showMessages;
    }

    public boolean showsProgress() {
        return showProgress;
    }

    public boolean showsMessages() {
        return showMessages;
    }
}
