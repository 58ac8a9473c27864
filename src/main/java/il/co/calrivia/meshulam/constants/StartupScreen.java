/*
 * Each reply handler sends the next call, so the order is fixed: host URL, settings, version
 * check, general declaration, invoice declaration, messages, images. A version dialog or a message
 * dialog pauses the chain until the user answers. step() wraps every handler, and it reports the
 * reply and advances the process before the handler runs. The listener, labels and the session's
 * title and subtitle are shared state. onStart fills labels and the session, and onFinished reads
 * the session to forward a pushed payment to MainActivity.
 */
package il.co.calrivia.meshulam.constants;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.config.AttachmentsResponse;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.BrandingSettings;
import il.co.calrivia.meshulam.config.InvoiceDeclarationResponse;
import il.co.calrivia.meshulam.config.MerchantSettings;
import il.co.calrivia.meshulam.config.MessagesResponse;
import il.co.calrivia.meshulam.config.VersionCheckResponse;
import il.co.calrivia.meshulam.date.NamedItem;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.module.Process;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.GeneralDeclarationRequest;
import il.co.calrivia.meshulam.request.HostUrlRequest;
import il.co.calrivia.meshulam.request.InvoiceGeneralDeclarationRequest;
import il.co.calrivia.meshulam.request.SetSettingsRequest;
import il.co.calrivia.meshulam.request.StartUpImagesRequest;
import il.co.calrivia.meshulam.request.StartupMessageRequest;
import il.co.calrivia.meshulam.request.ValidateVersionRequest;
import il.co.calrivia.meshulam.util.DialogButton;
import il.co.calrivia.meshulam.util.SplashScreen;

/**
 * The startup process: sends the startup calls one after another, stores each reply where the app
 * reads it, shows the splash images and then opens the main screen. Each answered call and the end
 * of the splash images is one step.
 */
public class StartupScreen extends Process {

    public interface StartupListener {
        void onSplashScreenReady(SplashScreen splashScreen);

        void onApiResult(ApiResult apiResult);
    }

    /**
     * A continuation that reads one reply and sends the next call.
     */
    private interface ReplyHandler {
        void onReply(BaseResponse result);
    }

    /**
     * Later getInstance calls return this first instance and ignore their argument.
     */
    private static StartupScreen instance;
    /**
     * Must be set before onStart, since both step() and requestStartUpImages call it without a
     * null check.
     */
    private StartupListener listener;
    // The arguments StartUpActivity started the process with; a restart after an error passes none.
    private Bundle labels = new Bundle();

    private StartupScreen(BaseApplication activity) {
        super(activity);
    }

    public static StartupScreen getInstance(BaseApplication activity) {
        if (instance == null) {
            instance = new StartupScreen(activity);
        }
        return instance;
    }

    public void setListener(StartupListener listener) {
        this.listener = listener;
    }

    /**
     * StartUpActivity measures its percentage against this total minus five.
     */
    public int getTotalSteps() {
        // With 8 steps this gives 13.
        return getStepCount() + 5;
    }

    @Override
    protected int getInitialStep() {
        return 0;
    }

    /**
     * Seven startup calls and the splash images.
     */
    @Override
    public int getStepCount() {
        return 8;
    }

    /**
     * Answers go to the listener and the handler, then the process moves one step on. Errors are
     * left to RequestManager's dialog.
     */
    private ResultCallback step(ReplyHandler handler) {
        return new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                // The listener hears first, the step advances next, and only then does the handler
                // send the next call. An error calls none of these, so the chain stops at that
                // call.
                listener.onApiResult(result);
                activity.getProcessManager().moveToNextStep();
                handler.onReply(result);
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        };
    }

    private void requestHostUrl() {
        activity.getRequestManager().sendRequest(new HostUrlRequest(step(result -> {
            // The server URL and colour are stored before sendSettings sends the next call.
            BrandingSettings branding = (BrandingSettings) result;
            ((MeshulamApp) activity).setServerUrl(branding.getUrl());
            activity.getSession().setColor(branding.getRgb());
            sendSettings();
        })));
    }

    private void sendSettings() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // E.g. a 1080 by 1920 display gives "1080x1920".
        String resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        activity.getRequestManager().sendRequest(new SetSettingsRequest(resolution, null, activity.getVersionName(), Build.VERSION.RELEASE,
                step(result -> validateVersion())));
    }

    private void validateVersion() {
        activity.getRequestManager().sendRequest(new ValidateVersionRequest(step(result -> {
            VersionCheckResponse version = (VersionCheckResponse) result;
            // DEPRECATED continues after the dialog's other button; NOT_SUPPORTED only closes the
            // current activity, so the chain ends; any other state continues at once.
            switch (version.getVersionState()) {
                case DEPRECATED:
                    showVersionDialog(version, "deprecate_dialog_message", (dialog, which) -> requestGeneralDeclaration());
                    break;
                case NOT_SUPPORTED:
                    showVersionDialog(version, "not_supported_message", (dialog, which) -> activity.getCurrentActivity().finish());
                    break;
                default:
                    requestGeneralDeclaration();
                    break;
            }
        })));
    }

    /**
     * The labels hold "update" as the name and the other choice as the detail.
     */
    private void showVersionDialog(VersionCheckResponse version, String labelsKey, DialogInterface.OnClickListener otherChoice) {
        // A NamedItem must be stored under labelsKey, as onStart's labels check expects.
        NamedItem item = (NamedItem) labels.getSerializable(labelsKey);
        DialogButton updateButton = new DialogButton(item.getName(), (dialog, which) -> openStore(version.getAppStoreUrl()));
        DialogButton otherButton = new DialogButton(item.getDetail(), otherChoice);
        // The update button only opens the store URL and does not continue the chain.
        activity.getDialogManager().showConfirmAlert(activity, version.getVersionMessage(), updateButton, otherButton);
    }

    private void openStore(String url) {
        activity.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void requestGeneralDeclaration() {
        activity.getRequestManager().sendRequest(new GeneralDeclarationRequest(step(result -> {
            MerchantSettings settings = (MerchantSettings) result;
            activity.getSession().setData(settings);
            activity.getProcessManager().setTranslations(settings.getTranslations());
            // The flag is stored as the text "true".
            activity.setPreference("file_name_general_declaration ", "is_general_declaration ", "" + Boolean.TRUE);
            requestInvoiceDeclaration();
        })));
    }

    private void requestInvoiceDeclaration() {
        activity.getRequestManager().sendRequest(new InvoiceGeneralDeclarationRequest(step(result -> {
            activity.getSession().setInfo((InvoiceDeclarationResponse) result);
            requestStartupMessages();
        })));
    }

    private void requestStartupMessages() {
        activity.getRequestManager().sendRequest(new StartupMessageRequest(step(result ->
                showMessages(((MessagesResponse) result).getMessages()))));
    }

    /**
     * Shows the messages one at a time with the confirm label, then asks for the images.
     */
    private void showMessages(List<MessagesResponse.Message> messages) {
        // The list is consumed as it goes: each shown message is removed before its dialog, and
        // confirming calls showMessages on the rest. Empty texts are skipped with no dialog, so
        // ["a", "", "b"] shows a, then b, then asks for images.
        while (!messages.isEmpty()) {
            String text = messages.remove(0).getText();
            if (!text.isEmpty()) {
                NamedItem item = (NamedItem) labels.getSerializable("confirm_message");
                activity.getDialogManager().showAlert(activity, text, new DialogButton(item.getName(), (dialog, which) -> showMessages(messages)));
                return;
            }
        }
        // Reached only once no messages remain, either in the first call or from the last confirm.
        requestStartUpImages();
    }

    private void requestStartUpImages() {
        activity.getRequestManager().sendRequest(new StartUpImagesRequest(step(result -> {
            SplashScreen splashScreen = new SplashScreen();
            // Pages follow the attachment map's value order.
            splashScreen.setItems(new ArrayList<>(((AttachmentsResponse) result).getAttachments().values()));
            // The end of the splash is the eighth step, and it advances here directly rather than
            // through step().
            splashScreen.setOnFinishedListener(() -> activity.getProcessManager().moveToNextStep());
            listener.onSplashScreenReady(splashScreen);
        })));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Labels are replaced only when the arguments carry the dialog texts; otherwise the
        // previous labels, at first an empty Bundle, stay.
        if (arguments.containsKey("deprecate_dialog_message")) {
            labels = arguments;
        }
        // A pushed payment waits in the session until the login opens it.
        String paymentId = arguments.getString("payment_id_bundle");
        String transactionTypeId = arguments.getString("transaction_type_id_bundle");
        // Both ids must be non-empty; otherwise the session's title and subtitle are left as they
        // are.
        if (!TextUtils.isEmpty(paymentId) && !TextUtils.isEmpty(transactionTypeId)) {
            activity.getSession().setTitle(paymentId);
            activity.getSession().setSubtitle(transactionTypeId);
        }
        requestHostUrl();
    }

    @Override
    public void onFinished() {
        super.onFinished();
        BaseActivity startUpActivity = activity.getCurrentActivity();
        Intent intent = new Intent(startUpActivity, MainActivity.class);
        // The pushed payment is forwarded only when both values are set, under the keys
        // MainActivity reads.
        if (activity.getSession().getTitle() != null && activity.getSession().getSubtitle() != null) {
            intent.putExtra("payment_id", activity.getSession().getTitle());
            intent.putExtra("transaction_type_id", activity.getSession().getSubtitle());
        }
        startUpActivity.startActivity(intent);
        // Finishing removes the startup activity, so back does not return to it.
        startUpActivity.finish();
    }
}
