/*
 * Runs the sign-in process and the screens reached from it. onStart advances at once when the
 * session already holds ready account stats. Otherwise it tries a silent login with the company
 * license and password saved in preferences, and falls back to the welcome screen, which leads to
 * sign-up or the login form. A successful login saves the credentials, stores the returned
 * settings as the session stats, advances the process step and requests a push token. The session
 * stats and the preference file are the shared state read by most methods. Terms dialogs report to
 * the registered TermsListeners. The main screen, logout, the SMS-balance check and pushed
 * payments also start here.
 */
package il.co.calrivia.meshulam.constants;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import il.co.calrivia.meshulam.account.AccountInfo;
import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.CellphoneSuffixResponse;
import il.co.calrivia.meshulam.config.SmsCountResponse;
import il.co.calrivia.meshulam.config.UserSettingsResponse;
import il.co.calrivia.meshulam.dialog.ForgotPasswordDialog;
import il.co.calrivia.meshulam.dialog.SuccessDialog;
import il.co.calrivia.meshulam.dialog.TermsOfUseDialog;
import il.co.calrivia.meshulam.fragments.AdvancedPaymentFragment;
import il.co.calrivia.meshulam.fragments.LoginFragment;
import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import il.co.calrivia.meshulam.fragments.SignUpFragment;
import il.co.calrivia.meshulam.fragments.ThanksSignUpFragment;
import il.co.calrivia.meshulam.fragments.WelcomeFragment;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.module.Process;
import il.co.calrivia.meshulam.module.ProcessManager;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.CheckFarSmsBalanceRequest;
import il.co.calrivia.meshulam.request.LoginRequest;
import il.co.calrivia.meshulam.request.LogoutRequest;
import il.co.calrivia.meshulam.request.RequestOptions;
import il.co.calrivia.meshulam.request.RequestSigninRequest;
import il.co.calrivia.meshulam.request.RestorePasswordRequest;
import il.co.calrivia.meshulam.util.DeviceInfo;
import il.co.calrivia.meshulam.util.Log;

/**
 * A two-step process that starts at step 1; a successful login calls moveToNextStep.
 */
public class AuthPresenter extends Process {
    /**
     * Name of the preferences file holding "companyLicense" and "password". They are written on
     * login success and in savePasswordAndLogin, read by autoLogin and buildSavedLoginRequest, and
     * cleared on logout.
     */
    public static final String PREFERENCES_FILE = "d";


    /**
     * Implemented inline by showLogin; LoginFragment calls it for its links, its login button and
     * its two terms checkboxes.
     */
    public interface LoginListener {

        void onForgotPasswordClicked();

        void onLoginRequested(String login, String password, LoginResultListener listener);

        void onTermsRequested(boolean checked);

        void onSecondTermsRequested(boolean checked);
    }

    /**
     * Called both when a terms dialog is closed and when its checkbox changes; termType tells the
     * two terms apart.
     */
    public interface TermsListener {
        void onTermsResult(boolean checked, LoginFragment.TermType termType);
    }

    public interface SignUpListener {
        void onSignUp(String companyLicense, String mobile);
    }

    /**
     * isNext true leads to the sign-up form, false to the login form (see handleSigningUp).
     */
    public interface SigningUpListener {
        void onSigningUp(boolean isNext);
    }

    /**
     * Both outcomes come from onLoginResult. The failure text is the server error message, or ""
     * when no request failed.
     */
    public interface LoginResultListener {
        void onLoginSucceeded(AccountInfo result);

        void onLoginFailed(String reason);
    }

    /**
     * Assigned a fresh empty list in onCleanup, which also drops every listener registered before.
     * Null entries are tolerated and skipped when notifying.
     */
    private List<TermsListener> listeners;
    private static AuthPresenter instance;

    private AuthPresenter(BaseApplication activity) {
        super(activity);
    }

    public static AuthPresenter getInstance(BaseApplication activity) {
        if (instance == null) {
            instance = new AuthPresenter(activity);
        }
        return instance;
    }

    /**
     * The user name is read from the dialog's extras under "userName"; Bundle.getString yields
     * null when that key is absent.
     */
    private void sendForgotPassword(BaseDialogFragment baseDialog) {
        String userName = baseDialog.getExtrasOrEmpty().getString("userName");
        activity.getRequestManager().sendRequest(buildForgotPasswordRequest(userName));
    }

    /**
     * Reports the checkbox state at close time, tagged with the termType the dialog was opened
     * for. onTermsChanged instead uses the type the dialog reports.
     */
    private void onTermsAccepted(TermsOfUseDialog dialog, LoginFragment.TermType termType, BaseDialogFragment baseDialog) {
        boolean termsAccepted = dialog.getCheckBox().isChecked();
        for (TermsListener l : listeners) {
            if (l != null) {
                l.onTermsResult(termsAccepted, termType);
            }
        }
        dialog.dismiss();
    }

    private void onTermsChanged(TermsOfUseDialog dialog, boolean checked, LoginFragment.TermType termType) {
        for (TermsListener l : listeners) {
            if (l != null) {
                l.onTermsResult(checked, termType);
            }
        }
        dialog.dismiss();
    }

    /**
     * Success needs non-null stats whose isReady is true; only then is a push token requested. The
     * null callback means its registration result is not forwarded anywhere. callback may be null,
     * as in autoLogin and onStart, and then only the token side effect remains.
     */
    private void onLoginResult(LoginResultListener callback, AccountInfo result, String message) {
        if (result != null && result.isReady()) {
            activity.getPushTokenPresenter().requestToken(null);
            if (callback != null) callback.onLoginSucceeded(result);
        } else {
            if (callback != null) callback.onLoginFailed(message);
        }
    }

    private void login(String userName, String password, RequestOptions updateConfig, LoginResultListener listener) {
        activity.getRequestManager().sendRequest(buildLoginRequest(userName, password, updateConfig, listener));
    }

    /**
     * The dialog receives the term type under "termsTypeExtra" and the current checkbox state
     * under "stateExtra". Both of its listeners notify all TermsListeners and then dismiss it.
     */
    private void showTerms(boolean checked, LoginFragment.TermType termType) {
        TermsOfUseDialog dialog = new TermsOfUseDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("termsTypeExtra", termType);
        bundle.putBoolean("stateExtra", checked);
        dialog.setArguments(bundle);
        dialog.setCancelListener(c -> {
            onTermsAccepted(dialog, termType, c);
        });
        dialog.setCheckListener((resultChecked, resultTermType) -> {
            onTermsChanged(dialog, resultChecked, resultTermType);
        });
        activity.getCurrentActivity().showDialog(dialog, null);
    }

    private RequestSigninRequest buildRegisterRequest(String companyLicense, String mobile) {
        return new RequestSigninRequest(companyLicense, mobile, new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                // The sign-up form is popped before the thanks screen is shown, so Back from the
                // thanks screen skips the submitted form.
                activity.getCurrentActivity().popFragment();
                ThanksSignUpFragment fragment = new ThanksSignUpFragment();
                activity.getCurrentActivity().showFragment(fragment, true, true, false);
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {
                Log.logDebug(message);
            }
        });
    }

    private RestorePasswordRequest buildForgotPasswordRequest(String userName) {
        return new RestorePasswordRequest(userName, new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                SuccessDialog dialog = new SuccessDialog();
                Bundle args = new Bundle();
                args.putString("view", "forgot_password");
                // The result must be a CellphoneSuffixResponse or the cast throws. The suffix is
                // passed to the dialog as text under "suffix_cellphone".
                args.putString("suffix_cellphone", String.valueOf(((CellphoneSuffixResponse) result).getSuffixCellphone()));
                activity.getCurrentActivity().showDialog(dialog, args);
            }
        });
    }

    /**
     * Success runs in a fixed order: save the credentials, store the settings as session stats,
     * advance the process, then call onLoginResult. onLoginResult reads the stats through
     * getCurrentAccount, so setStats must come first. On error the result is still judged from the
     * session's stats, so the error message reaches the listener only when those stats are absent
     * or not ready.
     */
    private LoginRequest buildLoginRequest(String companyLicense, String password, RequestOptions options, LoginResultListener listener) {
        String androidId = DeviceInfo.getAndroidId(activity);
        return new LoginRequest(companyLicense, password, androidId, options,
                new ResultCallback() {
                    @Override
                    public void onResult(String message, BaseRequest request, BaseResponse result) {
                        // Login responses must be UserSettingsResponse, or the cast throws before
                        // anything is saved.
                        UserSettingsResponse userSettingsResponse = (UserSettingsResponse) result;
                        // Remember the credentials for the next automatic login
                        activity.setPreference(PREFERENCES_FILE, "companyLicense", companyLicense);
                        activity.setPreference(PREFERENCES_FILE, "password", password);
                        activity.getSession().setStats(userSettingsResponse.getSettings());
                        // Advances the process before the listener is told, so the next step has
                        // started when onLoginSucceeded runs.
                        activity.getProcessManager().moveToNextStep();
                        onLoginResult(listener, getCurrentAccount(), "");
                    }

                    @Override
                    public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {
                        onLoginResult(listener, getCurrentAccount(), error.getMessage());
                    }
                });
    }

    private void register(String companyLicense, String mobile) {
        activity.getRequestManager().sendRequest(buildRegisterRequest(companyLicense, mobile));

    }

    /**
     * Wired to the welcome screen's choice.
     */
    private void handleSigningUp(boolean isNext) {
        if (isNext) {
            showRegisterForm();
        } else {
            showLogin();
        }
    }

    /**
     * Fetches the SMS usage first. Only a successful reply opens the payment process, with
     * requestPayment 1 and the used and package counts. The charge-client button on the main
     * screen opens the same process with requestPayment 0 and no counts.
     */
    private void requestSmsBalance() {
        activity.getRequestManager().sendRequest(buildSmsBalanceRequest());
    }

    private CheckFarSmsBalanceRequest buildSmsBalanceRequest() {
        return new CheckFarSmsBalanceRequest(new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                SmsCountResponse countResponse = (SmsCountResponse) result;
                Bundle args = new Bundle();
                args.putInt("requestPayment", 1);
                args.putInt("sms_used_amount", countResponse.getUsedAmount());
                args.putInt("sms_package_amount", countResponse.getPackageAmount());
                // Starts the process through the application singleton rather than through the
                // stored activity field.
                BaseApplication.getInstance().getProcessManager().startProcess(ProcessManager.ProcessType.PAYMENT_PROCESS, args, null);
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        });
    }

    private void showSigningUp() {
        WelcomeFragment welcomeFragment = new WelcomeFragment();
        welcomeFragment.setListener(isNext -> {
            handleSigningUp(isNext);
        });
        activity.getCurrentActivity().showFragment(welcomeFragment, true, true, false);
    }

    private void showRegisterForm() {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setSignUpListener((companyLicense, mobile) -> {
            register(companyLicense, mobile);
        });
        activity.getCurrentActivity().showFragment(fragment, true, true, false);
    }

    private void showLogin() {
        LoginFragment loginFragment = new LoginFragment();
        activity.getCurrentActivity().showFragment(loginFragment, true, true, false);
        loginFragment.setListener(new LoginListener() {
            @Override
            public void onForgotPasswordClicked() {
                ForgotPasswordDialog dialog = new ForgotPasswordDialog();
                dialog.setOkListener(createForgotPasswordListener());
                activity.getCurrentActivity().showDialog(dialog, null);
            }

            @Override
            public void onLoginRequested(String login, String password, LoginResultListener listener) {
                // The form login uses RequestOptions(true, true); autoLogin passes (true, false).
                AuthPresenter.this.login(login, password, new RequestOptions(true, true), listener);
            }

            @Override
            public void onTermsRequested(boolean checked) {
                showTerms(checked, LoginFragment.TermType.TERMS_OF_USE);
            }

            @Override
            public void onSecondTermsRequested(boolean checked) {
                showTerms(checked, LoginFragment.TermType.SECOND_TERM);
            }
        });
    }

    /**
     * The OK handler sends the restore request with the user name the dialog put in its extras.
     */
    private BaseDialogFragment.OkListener createForgotPasswordListener() {
        return baseDialog -> {
            sendForgotPassword(baseDialog);
        };
    }

    /**
     * Both saved values must be non-null to try a silent login. The empty success callback is
     * enough, because buildLoginRequest already advances the process and requests the token. If
     * either value is missing, or the login fails, the user lands on the welcome screen.
     */
    private void autoLogin() {
        String companyLicense = activity.getPreference(PREFERENCES_FILE, "companyLicense");
        String password = activity.getPreference(PREFERENCES_FILE, "password");
        if (companyLicense != null && password != null) {
            AuthPresenter.this.login(companyLicense, password, new RequestOptions(true, false),
                    new LoginResultListener() {
                        @Override
                        public void onLoginSucceeded(AccountInfo result) {

                        }

                        @Override
                        public void onLoginFailed(String reason) {
                            // With a null callback, this only requests a push token, and only if
                            // the session stats are ready.
                            AuthPresenter.this.onLoginResult(null, getCurrentAccount(), "");
                            showSigningUp();
                        }
                    });
        } else {
            onLoginResult(null, getCurrentAccount(), "");
            showSigningUp();
        }
    }

    /**
     * The session's stats serve as the logged-in account; logout sets them to null.
     */
    private AccountInfo getCurrentAccount() {
        return activity.getSession().getStats();
    }


    /**
     * Logs in again with whatever credentials are stored, including a password just saved by
     * savePasswordAndLogin. Unlike buildLoginRequest, success only refreshes the session stats and
     * pops the top fragment. It writes no preferences and does not advance the process.
     */
    private LoginRequest buildSavedLoginRequest() {
        String companyLicense = activity.getPreference(PREFERENCES_FILE, "companyLicense");
        String password = activity.getPreference(PREFERENCES_FILE, "password");
        String androidId = DeviceInfo.getAndroidId(activity);
        return new LoginRequest(companyLicense, password, androidId,
                new ResultCallback() {
                    @Override
                    public void onResult(String message, BaseRequest request, BaseResponse result) {
                        UserSettingsResponse userSettingsResponse = (UserSettingsResponse) result;
                        activity.getSession().setStats(userSettingsResponse.getSettings());
                        activity.getCurrentActivity().popFragment();
                    }

                    @Override
                    public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

                    }
                });
    }

    /**
     * Credentials and stats are cleared before restartAndFinish, so the restarted app finds
     * nothing for autoLogin to use.
     */
    private LogoutRequest buildLogoutRequest() {
        return new LogoutRequest(new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                activity.clearPreference(PREFERENCES_FILE, "password");
                activity.clearPreference(PREFERENCES_FILE, "companyLicense");
                activity.getSession().setStats(null);
                activity.restartAndFinish();
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        });
    }

    /**
     * Package-private entry used after a profile update. An empty password keeps the stored one,
     * and password must be non-null because isEmpty is called on it.
     */
    void savePasswordAndLogin(String password) {
        if (!password.isEmpty()) {
            activity.setPreference(PREFERENCES_FILE, "password", password);
        }
        activity.getRequestManager().sendRequest(buildSavedLoginRequest());
    }

    public void openPushedPayment(String paymentId, String transactionTypeId) {
        activity.getTransactionManager().requestDetails(paymentId, transactionTypeId);
    }

    @Override
    public int getInitialStep() {
        return 1;
    }

    @Override
    public int getStepCount() {
        return 2;
    }

    public void removeTermsListener(AuthPresenter.TermsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only a partial restart reopens the main screen. A pending pushed payment is kept as session
     * title (payment id) and subtitle (transaction type id). It opens only when both are set, and
     * both are then cleared so it opens once.
     */
    @Override
    protected void onRestart(boolean fullRestart) {
        if (!fullRestart) {
            showMainScreen();
            if (!(activity.getSession().getTitle() == null || activity.getSession().getSubtitle() == null)) {
                openPushedPayment(activity.getSession().getTitle(), activity.getSession().getSubtitle());
                activity.getSession().setTitle(null);
                activity.getSession().setSubtitle(null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getCurrentAccount().isReady()) {
            // Still logged in: the process ends as after a login, which opens the main screen.
            activity.getProcessManager().moveToNextStep();
            onLoginResult(null, getCurrentAccount(), "");
        } else {
            autoLogin();
        }
    }

    /**
     * Resets the TermsListener list to empty, which also makes addTermsListener usable.
     */
    @Override
    public void onCleanup() {
        super.onCleanup();
        listeners = new ArrayList<>();
    }

    /**
     * The back stack is cleared first, so the main screen becomes the root and Back does not
     * return to the login screens. The current account is passed under "user".
     */
    public void showMainScreen() {
        BaseActivity baseActivity = activity.getCurrentActivity();
        MainScreenFragment mainScreenFragment = new MainScreenFragment();
        mainScreenFragment.setCallback(new MainScreenFragment.MainScreenCallback() {
            @Override
            public void onChargeClientClicked() {
                Bundle args = new Bundle();
                args.putInt("requestPayment", 0);
                activity.getProcessManager().startProcess(ProcessManager.ProcessType.PAYMENT_PROCESS, args, null);
            }


            @Override
            public void onPaymentRequirementClicked() {
                requestSmsBalance();
            }

            @Override
            public void onDealsDetailsClicked() {
                TransactionManager.getInstance(activity).openDeals(null);
            }

            @Override
            public void onChooseAmountClicked() {
                AdvancedPaymentFragment advancedPaymentFragment = new AdvancedPaymentFragment();
                advancedPaymentFragment.setListener(()-> {
                    showTransferredMessage();
                });
                // Uses the activity captured when the main screen was built, not the one current
                // at click time.
                baseActivity.showFragment(advancedPaymentFragment, true, true, false);
            }

            private void showTransferredMessage() {
                SuccessDialog successDialog = new SuccessDialog();
                Bundle args = new Bundle();
                args.putString("view", "advanced_payment_transferred_to_your_account");
                activity.getCurrentActivity().showDialog(successDialog, args);
            }
        });


        Bundle bundle = new Bundle();
        bundle.putSerializable("user", getCurrentAccount());
        mainScreenFragment.setArguments(bundle);
        baseActivity.clearBackStack();
        baseActivity.showFragment(mainScreenFragment, true, true, true);
    }

    public void logout() {
        activity.getRequestManager().sendRequest(buildLogoutRequest());
    }

    /**
     * Duplicates are not checked; a listener added twice is notified twice.
     */
    public void addTermsListener(AuthPresenter.TermsListener listener) {
        listeners.add(listener);
    }


}
