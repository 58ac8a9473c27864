/*
 * Sends API requests through a Volley queue and tracks each one until it finishes. startRequest
 * counts in-flight requests per tag, records each by method name, shows the tagged progress
 * overlay and enqueues the request for a single attempt with a session-based timeout. When a
 * result arrives, requestListener releases the request, adds it to a history and, on failure,
 * shows a FailureDialog. Releasing hides the overlay once the tag's count reaches zero, and the
 * dialog's OK and cancel actions are chosen by the error id. The bookkeeping lives in two maps and
 * a list held by the one shared instance.
 */
package il.co.calrivia.meshulam.module;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.activities.StartUpActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.date.ApiRequest;
import il.co.calrivia.meshulam.dialog.FailureDialog;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.util.ErrorReporter;
import il.co.calrivia.meshulam.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie2;
import org.apache.http.params.BasicHttpParams;

public class RequestManager extends BaseProcess {

	/**
	 * Created on first use by getRequestQueue, together with httpClient.
	 */
	private RequestQueue requestQueue;
	private static RequestManager instance;
	private AbstractHttpClient httpClient;
	private String apiBaseUrl;

	private RequestManager(final BaseApplication activity) {
		super(activity);
	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance; the activity passed
	 * on later calls is ignored.
	 */
	public synchronized static RequestManager getInstance(BaseApplication activity) {
		if (instance == null) {
			instance = new RequestManager(activity);
		}
		return instance;
	}

	/**
	 * Every request sent this way shares the "progressBar" tag, so one overlay and one counter
	 * cover all of them.
	 */
	public void sendRequest(BaseRequest request) {
		startRequest(request, "progressBar");
	}

	/**
	 * A null request makes showErrorDialog take its branch for requests without messages.
	 */
	void showErrorDialog(BaseResponse.ErrorDetail error) {
		showErrorDialog(null, error);
	}
	/**
	 * Expects url to be the method name of a request still in pendingRequests. For a retrying
	 * request the whole tag entry is removed rather than decremented. Example: with two
	 * "progressBar" requests pending and one canceled for retry, the entry is gone, so
	 * releaseRequest skips the count when either of them completes.
	 */
	public void cancelRequest(String url) {
		BaseRequest request = pendingRequests.get(url);
		if (request.shouldRetry()) {
			String tag = (String) request.getTag();
			requestCounts.remove(tag);
			activity.scheduleCallback(request);
		} else if (!request.shouldRetry()) {
			request.deliverEmptyResult();
		}
	}
	/**
	 * True when any pending request holds Back and is not canceled.
	 */
	public boolean hasPendingRequestHoldingBack() {
		boolean found = false;
		// Keeps scanning after a match; the result only tells whether at least one request
		// matched.
		for (String key : pendingRequests.keySet()) {
			if (pendingRequests.get(key).holdsBack() && !pendingRequests.get(key).isCanceled()) {
				found = true;
			}
		}
		return found;
	}
	private final ResultCallback requestListener = new ResultCallback() {
		@Override
		public void onResult(String requestName, BaseRequest request, BaseResponse result) {
			// Released first, so the progress overlay may be hidden before any message appears.
			releaseRequest(request);

			addToHistory(request.getRequest());
			showMessageIf(request.showsMessages(), result.getMessage());
			Log.logDebug("request success: " + request.getRequest().toString());
		}

		@Override
		public void onResult(String requestName, BaseRequest request, BaseResponse.ErrorDetail error) {
			releaseRequest(request);
			// For a request that shows messages, both the failure dialog and then an info alert
			// with the base message are shown.
			showErrorDialog(request, error);
			addToHistory(request.getRequest());
			showMessageIf(request.showsMessages(), error.getBaseMessage());
			Log.logDebug("request failure: " + request.getRequest().toString());
		}
	};
	private void showMessageIf(boolean showMessages, String message) {
		if (showMessages) {
			activity.getDialogManager().showInfo(message);
		}
	}
	/**
	 * Drops this request's URL, then decrements the tag's count. At zero, it removes the progress
	 * overlay and forgets the tag. Example: count 2, first completes → 1, the overlay stays;
	 * second completes → 0, overlay removed.
	 */
	private void releaseRequest(BaseRequest request) {
		// Keyed by method name, matching what startRequest stored.
		pendingRequests.remove(request.getMethodName());
		// A tag with no entry, for example one cleared by cancelRequest, leaves the overlay as it
		// is.
		if (requestCounts.size() > 0) {
			String key = (String) request.getTag();
			if (requestCounts.containsKey(key)) {
				int counter = requestCounts.get(key) - 1;
				if (counter <= 0) {
					activity.getDialogManager().hideProgress(activity);
					requestCounts.remove(key);
				} else {
					requestCounts.put(key, counter);
				}
			}
		}
	}
	/**
	 * Error id 999 goes to session expiry and shows no dialog. For requests that show messages, the
	 * button label depends on the id (40, 20, other). An empty message falls back to a text chosen
	 * by id -1 versus anything else.
	 */
	private void showErrorDialog(BaseRequest request, BaseResponse.ErrorDetail error) {
		final int id = error.getId();
		if (id == 999) {
			// The session ends: the account is dropped, so the restart logs in again.
			activity.getSession().setStats(null);
			activity.restartAndFinish();
			return;
		}

		String dialogButtonLabel = "";
		String message = "";
		ProcessManager processManager = activity.getProcessManager();
		Bundle args = new Bundle();
		FailureDialog failureDialog = new FailureDialog();
		// Both listeners capture id and request now, and they are attached only after the dialog
		// has been shown.
		BaseDialogFragment.OkListener okListener = (dialog) -> routeFailureWithCallback(id, request, processManager, dialog);

		BaseDialogFragment.CancelListener cancelListener = (dialog) -> handleResult(id, dialog);
		// Only the failure listener passes a request; the one-argument overload passes null and
		// always lands in the else branch.
		if (request != null && request.showsMessages()) {
			message = error.getMessage() != null ? error.getMessage() : "";
			if (!message.isEmpty()) {
				switch (id) {
					case 40:
						dialogButtonLabel = processManager.getText("mobile_dialog_sms_check_failure_button", R.string.dialog_sms_check_failure_button);
						break;
					case 20:
						dialogButtonLabel = processManager.getText("api_failed_dialog_btn_try_again", R.string.api_failed_dialog_btn_try_again);
						break;
					default:
						dialogButtonLabel = processManager.getText("api_failed_dialog_btn_confirmation", R.string.api_failed_dialog_btn_confirmation);
						break;
				}
			} else {
				if(id == -1) {
					message = processManager.getText("api_general_failure_error_message", R.string.api_general_failure_error_message);
				} else {
					message = processManager.getText("api_failed_dialog_request_failed", R.string.api_failed_dialog_request_failed);
				}
				dialogButtonLabel = processManager.getText("api_failed_dialog_btn_confirmation", R.string.api_failed_dialog_btn_confirmation);
			}
		} else {
			// Here the error message must be non-null, and the fallback for an empty one reads the
			// string resource directly rather than through getText.
			message = error.getMessage().isEmpty() ?activity.getResources().getString(R.string.api_failed_dialog_request_failed) : error.getMessage();
				dialogButtonLabel = processManager.getText("api_failed_dialog_btn_confirmation", R.string.api_failed_dialog_btn_confirmation);
		}
		args.putString("massage", message);
		args.putString("btn", dialogButtonLabel);
		activity.getCurrentActivity().showDialog(failureDialog, args);


		failureDialog.setOkListener(okListener);
		failureDialog.setCancelListener(cancelListener);
	}
	/**
	 * Cancel path: only id 110 acts, by resending the deals request and popping the current
	 * fragment.
	 */
	private void handleResult(int id, BaseDialogFragment baseDialogFragment) {
		handleResultCode(id);
	}
	private void handleResultCode(int id) {
		if (id == 110) {
			activity.getRequestManager().sendRequest(activity.getTransactionManager().buildDealsRequest(null));
			activity.getCurrentActivity().popFragment();
		}
	}
	// Dispatch the result to the error listener.
	private void routeFailureWithCallback(int id, BaseRequest request, ProcessManager processManager, BaseDialogFragment baseDialogFragment) {
		routeFailure(id, request, processManager);
	}
	/**
	 * OK path. Example: id 20 resends the same request, which passes through startRequest again
	 * and raises its retry count. Id -1 restarts the startup process only when the top screen is
	 * StartUpActivity, and ids not listed do nothing.
	 */
	private void routeFailure(int id, BaseRequest request, ProcessManager processManager) {
		switch (id) {
			case 20:
			   sendRequest(request);
			   break;
		   case -1:
				String topActivity = activity.getCurrentActivity().getScreenName();
		      if (topActivity.equals(StartUpActivity.class.getSimpleName())) {
			      processManager = activity.getProcessManager();
			      processManager.startProcess(ProcessManager.ProcessType.STARTUP_PROCESS);
			   }
			   break;

			case 102:
				activity.restartAndFinish();
				break;
			case 101:
				processManager = activity.getProcessManager();
				processManager.startProcess(ProcessManager.ProcessType.LOGIN_PROCESS);
				break;
			case 104:
				activity.getCurrentActivity().reloadFragment();
				break;
			case 110:
				activity.getRequestManager().sendRequest(activity.getTransactionManager().buildDealsRequest(null));
				activity.getCurrentActivity().popFragment();
		}
	}


	/**
	 * Built once, as an Apache client with a thread-safe connection manager, plain http on port 80
	 * and https on 443, wrapped in Volley's HttpClientStack. The cookie is added on every call,
	 * not only when the queue is created.
	 */
	private synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			BasicHttpParams httpParams = new BasicHttpParams();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			httpClient = new DefaultHttpClient(connectionManager, httpParams);
			requestQueue = Volley.newRequestQueue(BaseApplication.getInstance().getApplicationContext(), new com.android.volley.toolbox.HttpClientStack(httpClient));

		}
		addSessionCookie();
		return requestQueue;
	}
	private void addSessionCookie() {
		httpClient.getCookieStore().addCookie(new BasicClientCookie2("cookie", "sampleapp"));
	}
	/**
	 * True when the app was built debuggable, as read from the ApplicationInfo flags.
	 */
	private boolean isDebugEnabled() {
		return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	/**
	 * Milliseconds taken from the session data, or 60000 when the session has no data yet.
	 */
	private int getTimeout() {
		return activity.getSession().getData() != null ? activity.getSession().getData().getMethodTimeout() : 60000;
	}
	/**
	 * The debug toast comes before the restart check, so it still appears for a dropped request;
	 * when a restart is required, nothing is counted or enqueued.
	 */
	private void startRequest(final BaseRequest request, String tag) {
		if (isDebugEnabled()) {
			activity.getCurrentActivity().runOnUiThread(() -> showRequestToast(request));
		}

		if (activity.isRestartRequired()) {
			return;
		}
		activity.recordLastRequestTime();
		request.incrementRetry();
		if (tag == null) {
			tag = "";
		}
		request.setTag(tag);
		// Example: with one "progressBar" request in flight the count goes from 1 to 2, while a
		// fresh tag starts at 1.
		Integer counter = requestCounts.get(tag);
		if (counter != null) {
			counter += 1;
		} else {
			counter = 1;
		}
		requestCounts.put(tag, counter);
		// A second request with the same method name replaces the first entry here, while the tag
		// count still rises.
		pendingRequests.put(request.getMethodName(), request);
		final String url = request.getMethodName();
		final String finalTag = tag;
		// Runs on the UI thread. The tag's overlay is shown only for requests that show progress.
		activity.getCurrentActivity().runOnUiThread(() -> showRequestProgress(url, request, finalTag));
		int timeout = getTimeout();
		// Zero retries and no backoff, so each request gets a single attempt limited by the
		// timeout.
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeout, 0, 0.0F));
		request.addListener(requestListener);
		Log.logPair("Request: ", url);
		getRequestQueue().add(request);
		Log.logDebug("request: " + request.getRequest().toString());
	}
	/**
	 * The history lasts as long as this manager and is never trimmed. In debug builds the whole
	 * list is reported on each call, keyed by name plus position, so a request named x that is
	 * first in the list becomes x0.
	 */
	private void addToHistory(ApiRequest request) {
		requestHistory.add(request);
		if (isDebugEnabled()) {
			HashMap<String, String> keys = new HashMap();
			int index = 0;
			for (ApiRequest historyRequest : requestHistory) {
				keys.put(historyRequest.getName() + index, historyRequest.toString());
				index++;
			}
			ErrorReporter.report("requests", "currentSession", keys);
		}
	}

	/**
	 * Returns the live list, so callers see later additions.
	 */
	public List<ApiRequest> getRequestHistory() {
		return requestHistory;
	}
	/**
	 * In debug builds this adds a second toast showing the same url.
	 */
	private void showRequestProgress(String url, BaseRequest request, String finalTag) {
		showDebugToast(url);
		if (request.showsProgress()) {
			activity.getDialogManager().showOverlayOnCurrent(finalTag);
		}
	}
	private void showDebugToast(String url) {
		if (isDebugEnabled()) {
			Toast.makeText(activity, url, Toast.LENGTH_SHORT).show();
		}
	}
	private void showRequestToast(BaseRequest request) {
		Toast.makeText(activity.getApplicationContext(), request.getMethodName(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cached after the first non-null value from the application.
	 */
	public String getApiBaseUrl() {
		if (apiBaseUrl == null) {
			apiBaseUrl = activity.getApiBaseUrl();
		}
		return apiBaseUrl;
	}

	/**
	 * Per-tag count of requests in flight; releaseRequest decrements it and cancelRequest drops
	 * the entry.
	 */
	private final HashMap<String, Integer> requestCounts = new HashMap();
	/**
	 * In-flight requests keyed by method name; startRequest fills it and releaseRequest clears
	 * entries.
	 */
	private final HashMap<String, BaseRequest> pendingRequests = new HashMap();

	private final List<ApiRequest> requestHistory = new ArrayList<>();
}
