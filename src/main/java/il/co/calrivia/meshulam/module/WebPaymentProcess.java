/*
 * Runs a payment inside a WebView as a two-step Process. setWebView configures the view, attaches
 * the client below and loads the URL from the static paymentUrlProvider; onStart may then load the
 * URL passed in the arguments. Each finished page is checked for a success or failure redirect
 * whose query carries JSON. The parsed PaymentInfo is kept in the static paymentResult: success
 * goes to the payment callback, and failure shows an error and reloads the saved data URL. A page
 * with ErrorCode instead shows a credit card dialog whose OK button steps the process back.
 */
package il.co.calrivia.meshulam.module;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.config.UrlResponse;
import il.co.calrivia.meshulam.dialog.FailureDialog;
import il.co.calrivia.meshulam.fragments.PaymentDetailsFragment;
import il.co.calrivia.meshulam.util.ErrorReporter;
import il.co.calrivia.meshulam.util.Log;

import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class WebPaymentProcess extends Process {

    private String dataUrl;
    private PaymentDetailsFragment.PaymentDoneListener paymentCallback;

    private WebView webView;

    /**
     * Static, so shared by every instance. paymentUrlProvider must be set before setWebView, which
     * reads it.
     */
    public static UrlResponse paymentUrlProvider;
    public static PaymentInfo paymentResult;


    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.logDebug(url);
            // Pairs with onPageStarted: each load shows the progress dialog, and each finished
            // page hides it.
            activity.getDialogManager().hideProgressOnActivity(activity.getCurrentActivity());
            try {
                webView.setVisibility(View.VISIBLE);
                // Decoding first lets the markers below match even when they arrive
                // percent-encoded.
                url = URLDecoder.decode(url, "UTF-8");
                if (url.contains("/success?") || url.contains("/failure?")) {
                    // Everything after the first json= is parsed as the JSON result.
                    String json = StringUtils.substringAfter(url, "json=");
                    JSONObject result = new JSONObject(json);
                    paymentResult = new PaymentInfo();
                    paymentResult.parseResponse(result);
                    if(url.contains("data_url=")) {
                        // dataUrl keeps its previous value when this page has no data_url.
                        dataUrl = StringUtils.substringAfter(url, "data_url=");
                    }
                    handlePaymentResult(paymentResult);
                } else if (url.contains("ErrorCode=")) {
                    showCreditCardError();
                }
            } catch (Exception e) {
                // Any decoding, parsing or result-handling exception is reported instead of being
                // thrown out of the WebView callback.
                ErrorReporter.report(e, Log.getCallerLocation(5));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.getDialogManager().showProgressOnActivity(activity.getCurrentActivity());
        }
    };

    protected WebPaymentProcess(BaseApplication activity) {
        super(activity);
    }

    private void onDialogAction(BaseDialogFragment baseDialogFragment) {
        // OK on the credit card dialog rewinds the process one step and pops the current fragment.
        activity.getProcessManager().stepBack();
        (activity.getCurrentActivity()).popFragment();
    }

    private void handlePaymentResult(PaymentInfo paymentResult) {
        if (paymentResult.isSuccess()) {
            // setPaymentCallback must have been called before a success page loads.
            paymentCallback.onPaymentDone();
        } else {
            activity.getRequestManager().showErrorDialog(paymentResult.getError());
            // On failure the WebView goes back to the data URL captured from the result page.
            webView.loadUrl(dataUrl);
        }
    }

    protected void startWithoutWebPayment() {
    }

    protected int getStepCountWithoutWebPayment() {
        return 2;
    }

    private void showCreditCardError() {

        Bundle args = new Bundle();

        FailureDialog failureDialog = new FailureDialog();
        activity.getCurrentActivity().showDialog(failureDialog, args);

        BaseDialogFragment.OkListener okListener = this::onDialogAction;

        args.putString("massage", activity.getProcessManager().getText("error_msg_credit_card", R.string.error_msg_credit_card));
        args.putString("btn", activity.getProcessManager().getText("error_btn_credit_card", R.string.error_btn_credit_card));
        failureDialog.setOkListener(okListener);
    }

    @Override
    public int getInitialStep() {
        return 1;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setWebView(WebView webView) {
        this.webView = webView;
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.loadUrl(paymentUrlProvider.getUrl());
    }

    public void setPaymentCallback(PaymentDetailsFragment.PaymentDoneListener paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    @Override
    public int getStepCount() {
        // A requestPayment value of 0, which is also Bundle's default when the key is absent,
        // selects the web payment path. The arguments come from start, so this must not run before
        // start.
        final boolean hasPaymentIntegration = this.arguments.getInt("requestPayment") == 0;
        if (hasPaymentIntegration) {
            return 2;
        } else {
            return getStepCountWithoutWebPayment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final boolean hasPaymentIntegration = this.arguments.getInt("requestPayment") == 0;
        if (hasPaymentIntegration) {
            String url = this.arguments.getString("paymentKey");
            // The WebView must be attached with setWebView before start; otherwise only a log line
            // is written and nothing loads.
            if (webView == null){
                Log.logInfo("web view is null you need to use the setWebView method before ");
            } else if (url == null || url.isEmpty()) {
                Log.logInfo("pass url in bundle with key URL_PAYMENT_KEY param before start process");
            } else {
                webView.loadUrl(url);
            }
        } else {
            startWithoutWebPayment();
        }
    }
}
