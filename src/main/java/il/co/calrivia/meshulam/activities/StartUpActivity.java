/*
 * Shows the startup splash while the startup process runs, and reports its progress as a bar and a
 * percentage text. onCreate copies the payment and transaction type extras of the launching intent
 * and builds the button labels for the update, unsupported and confirm dialogs. It passes all of
 * these in one bundle to the startup process. A StartupScreen listener shows the splash image once
 * it is ready, and the process's step callback drives updateProgress.
 */
package il.co.calrivia.meshulam.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.date.NamedItem;
import il.co.calrivia.meshulam.module.ProcessManager;
import il.co.calrivia.meshulam.constants.StartupScreen;
import il.co.calrivia.meshulam.util.SplashScreen;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class StartUpActivity extends BaseActivity {

    private View splashView;

    private ImageView startupImage;

    private ProgressBar progressBar;

    private AlefTextView percentageText;

    private AlefTextView versionText;

    /**
     * Set only when the launch intent carries the key; it is forwarded to the startup process
     * under its own key.
     */
    private String paymentId;

    private String transactionTypeId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_start_up_splash;
    }

    @Override
    protected boolean isFragmentAnimated() {
        return false;
    }

    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * Progress is measured against the total minus 5. With 25 total steps and step 10, that gives
     * 10 / 20 = 50%. With step 22 it gives 110: the bar gets 110 and the text is capped at "100%".
     * A total of exactly 5 divides by zero in float math, giving Infinity (shown as 100%) or, for
     * step 0, NaN (shown as 0%).
     */
    private void updateProgress(int step, boolean finished) {
        // The total is fetched from the startup screen on every call.
        int totalSteps = getAppContext().getStartupScreen().getTotalSteps();
        float progress = step;
        // five steps are left out of the total when computing the percentage
        float progressPercentage = (progress / (totalSteps - 5.0F)) * 100;
        progressBar.setProgress((int) progressPercentage);
        if (progressPercentage >= 100) {
            progressPercentage = 100;
        }
        percentageText.setText(String.valueOf((int) progressPercentage) + "%");
    }

    private void findViews() {
        splashView = findViewById(R.id.viewStartupImage);
        startupImage = (ImageView) findViewById(R.id.ivStartupImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        percentageText = (AlefTextView) findViewById(R.id.tvPercentage);
        versionText = (AlefTextView) findViewById(R.id.tvVersion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because Android needs the theme in place before views are
        // created.
        setTheme(R.style.StartUpTheme);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A key that is present but holds null still assigns null, and args then leaves that
            // value out.
            if (bundle.containsKey("payment_id")) {
                paymentId = bundle.getString("payment_id");
            }

            if (bundle.containsKey("transaction_type_id")) {
                transactionTypeId = bundle.getString("transaction_type_id");
            }

        }
        findViews();
        // Appends a fixed version suffix to whatever text the layout gives the view.
        versionText.setText(versionText.getText() + " (2.62)");

        ProcessManager processManager = getAppContext().getProcessManager();

        // The update label is shared by the deprecated and the not-supported dialogs.
        String updateBtnLabel = processManager.getText("api_alert_btn_update", R.string.update_me);
        String remindMeLaterBtnLabel = processManager.getText("api_alert_btn_remind_later", R.string.remind_me_later);
        String exitBtnLabel = processManager.getText("api_alert_btn_exit", R.string.exit);
        String okBtnLabel = processManager.getText("api_alert_btn_confirm", R.string.api_alert_btn_confirm);

        // Button sets: update with remind-later for a deprecated version, update with exit for an
        // unsupported one, and a single confirm button.
        NamedItem deprecatedMessage = new NamedItem(updateBtnLabel, remindMeLaterBtnLabel);
        NamedItem notSupportedMessage = new NamedItem(updateBtnLabel, exitBtnLabel);
        NamedItem confirmMessage = new NamedItem(okBtnLabel);

        Bundle args = new Bundle();
        args.putSerializable("deprecate_dialog_message", deprecatedMessage);
        args.putSerializable("not_supported_message", notSupportedMessage);
        args.putSerializable("confirm_message", confirmMessage);
        // The intent extras are passed on under the _bundle keys only when they were found.
        if (paymentId != null) {
            args.putString("payment_id_bundle", paymentId);
        }
        if (transactionTypeId != null) {
            args.putString("transaction_type_id_bundle", transactionTypeId);
        }

        // The shared dialog manager gets the progress-bar dialog layout before startup begins.
        BaseApplication.getInstance().getDialogManager().setLayoutId(R.layout.view_progress_bar_dialog);
        setActionBarVisibility(View.GONE);
        // The listener is registered before startProcess is called, so it is already in place for
        // any splash event the process raises.
        BaseApplication.getInstance().getStartupScreen().setListener(new StartupScreen.StartupListener() {
            @Override
            public void onSplashScreenReady(SplashScreen splashScreen) {
                splashView.setVisibility(View.VISIBLE);
                splashScreen.setImageView(startupImage);
                // The image view is bound to the splash screen before advance is called.
                splashScreen.advance();
            }

            @Override
            public void onApiResult(ApiResult apiResult) {

            }
        });
        // Each step report from the startup process is passed on to updateProgress.
        getAppContext().getProcessManager().startProcess(ProcessManager.ProcessType.STARTUP_PROCESS, args, (step, finished) -> updateProgress(step, finished));
    }

}
