/*
 * Base for every server call: a Volley POST request whose URL is a base URL plus the method name,
 * with the call's parameters held in an ApiRequest. Volley hands the decoded JSONObject to
 * deliverResponse. That starts a thread which runs the subclass's parseResponse and posts the
 * result back to the main looper. There each registered ResultCallback receives either the whole
 * response or its error detail. Network and decode failures go only to a static error listener
 * that logs and cancels by method name.
 */
package il.co.calrivia.meshulam.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.EmptyErrorResponse;
import il.co.calrivia.meshulam.date.ApiRequest;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.util.Log;

public abstract class BaseRequest extends com.android.volley.Request<Object> {

    /**
     * Created by addListener, which the constructor calls, so the set is non-null once
     * construction ends. Because it is a HashSet, a callback registered twice is called once.
     */
    private Set<ResultCallback> listeners;
    private final ApiRequest request;
    private final RequestOptions options;
    private int retryCount;

    // Methods served from the invoice API base URL instead of the configured one
    private static final List<String> invoiceMethodNames = Arrays.asList(
            "invoiceGeneralDeclaration",
            "getInvoiceCreatingMode",
            "getDetailsForDocument",
            "createInvoice",
            "openInvoice", "send_Invoice");

    BaseRequest(String methodName, RequestOptions options, ResultCallback listener) {
        this(methodName, null, options, listener);
    }

    BaseRequest(String methodName, HashMap<String, String> params, ResultCallback listener) {
        this(methodName, params, new RequestOptions(), listener);
    }

    BaseRequest(String methodName, HashMap<String, String> params, RequestOptions options, ResultCallback listener) {

        // 1 = POST
        super(Method.POST, buildUrl(methodName), createErrorListener(methodName));

        this.options = options;

        // getUrl() returns the URL that buildUrl produced for the super call. The ApiRequest
        // therefore keeps that address, the method name and the params, which are null for the
        // constructor without a map.
        request = new ApiRequest(getUrl(), methodName, params);

        addListener(listener);
    }

    /**
     * Static because it runs inside the super(...) call. For example, "send_Invoice" is in the
     * invoice list, so it uses the invoice base and ends in "sendInvoice". Other names use
     * the configured base URL.
     */
    private static String buildUrl(String methodName) {

        String invoiceHost = BaseApplication.getInstance().getPreference("serverUrl", "invoiceHostUrl");
        String baseUrl = (invoiceHost == null || invoiceHost.isEmpty() ? "https://api.paygate.example/" : invoiceHost) + "api/invoice/android/1.3.2/";
        // The invoice base is always computed first, then replaced for any name not in
        // invoiceMethodNames. The invoice host preference therefore affects only those six names.
        if ( !invoiceMethodNames.contains(methodName) ) baseUrl = BaseApplication.getInstance().getRequestManager().getApiBaseUrl();
        String apiName = baseUrl +  methodName.replaceAll("_", "");

        Log.logPair("MOR", apiName);

        return apiName;
    }

    private static com.android.volley.Response.ErrorListener createErrorListener(final String methodName) {

        // Static so it can be passed to super. It logs and cancels but reports nothing to the
        // ResultCallbacks.
        return volleyError -> logVolleyError(methodName, volleyError);
    }

    private com.android.volley.Response.Listener<Object> createListener() {

        return response -> processResponse(response);
    }

    /**
     * Starts a new parse thread for each response. The cast relies on parseNetworkResponse() wrapping a JSONObject.
     */
    private void processResponse(Object response) {

        Log.logDebug(request.getName() + ":" + response.toString());

        // The handler inside ParseTask targets the main looper, so parsing runs off the delivery
        // thread while callbacks still run on the main thread.
        new Thread(new ParseTask((JSONObject) response)).start();
    }

    private static void logVolleyError(String methodName, com.android.volley.VolleyError volleyError) {

        Log.logInfo("VolleyError: " + volleyError.getMessage());

        BaseApplication.getInstance().getRequestManager().cancelRequest(methodName);
    }

    public boolean shouldRetry() {

        final int globalMaxRetries = BaseApplication.getInstance().getSession().getData() != null ? BaseApplication.getInstance().getSession().getData().getMethodAttempts() : 3;

        // With the default of 3, this stays true for retryCount 0 through 3 and turns false after
        // the fourth incrementRetry.
        return retryCount <= globalMaxRetries;
    }

    private BaseResponse parseJsonResponse(JSONObject response) {

        // Keeps the raw response text on the ApiRequest before the subclass parses it; runs on the
        // parse thread.
        request.setBody(response.toString());

        return parseResponse(response);
    }

    private BaseResponse.ErrorDetail createEmptyResult() {
        return new EmptyErrorResponse().createEmptyResult();

    }

    public ApiRequest getRequest() {
        return request;
    }

    public boolean showsProgress() {
        return options.showsProgress();
    }

    public boolean showsMessages() {
        return options.showsMessages();
    }

    public boolean holdsBack() {
        return options.showsProgress();
    }

    @Override
    public com.android.volley.Response<Object> parseNetworkResponse(com.android.volley.NetworkResponse networkResponse) {
        try {
            // Decodes the body with the charset named in the response headers and caches it
            // according to those headers. Any failure, such as a body that is not JSON, becomes a
            // ParseError, which Volley routes to the error listener instead of deliverResponse.
            String body = new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(networkResponse.headers));
            return com.android.volley.Response.success(new JSONObject(body), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(e));
        }
    }

    protected abstract BaseResponse parseResponse(JSONObject json);

    public void addListener(ResultCallback listener) {

        if (listeners == null) listeners = new HashSet<>();

        if (listener != null) listeners.add(listener);
    }

    @Override
    protected void deliverResponse(Object response) {

        // Volley's Request leaves success delivery to subclasses, so the success listener is built
        // here rather than passed to the constructor.
        createListener().onResponse(response);
    }

    @Override
    public Map getParams() {
        // Volley reads this map to build the form-encoded POST body.
        return getRequestParams();
    }

    private void notifyListenersError(BaseResponse.ErrorDetail error) {

        for (ResultCallback listener : listeners) {

            listener.onResult(request.getName(), this, error);
        }
    }

    public void deliverEmptyResult() {

        // Lets callers report a failure without any server reply. The ErrorDetail comes from
        // EmptyErrorResponse, and listeners run on the calling thread.
        notifyListenersFailure(createEmptyResult());
    }

    private void notifyListenersFailure(BaseResponse.ErrorDetail error) {

        for (ResultCallback listener : listeners) {

            listener.onResult(request.getName(), this, error);
        }
    }

    public HashMap<String, String> getRequestParams() {
        return request.getParams();
    }

    public String getMethodName() {
        return request.getName();
    }

    public void incrementRetry() {
        retryCount++;
    }

    // Parses the response off the main thread and hands the result back to it
    private class ParseTask implements Runnable {

        private final JSONObject json;
        private Handler handler;

        ParseTask(JSONObject json) {

            this.json = json;

            setupHandler();
        }

        private void setupHandler() {

            // Bound to the main looper whatever thread builds the task, so handleMessage always
            // runs on the main thread.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {

                    // 1 is the only code handled here, and run() always sends 1 with the parsed
                    // response.
                    if (message.what == 1) {
                        BaseResponse response = (BaseResponse) message.obj;
                        handleResult(response);
                    }
                }
            };
        }

        @Override
        public void run() {

            final BaseResponse response = parseJsonResponse(json);

            handler.obtainMessage(1, response).sendToTarget();
        }
    }

    private void handleResult(BaseResponse response) {

        // Success listeners get the whole response; failure listeners get only
        // response.getError().
        if (response.isSuccess()) {

            notifyListenersSuccess(response);

        }
        else {
            notifyListenersError(response.getError());
        }
    }

    private void notifyListenersSuccess(BaseResponse response) {
        for (ResultCallback listener : listeners) {
            listener.onResult(request.getName(), this, response);
        }
    }
}
