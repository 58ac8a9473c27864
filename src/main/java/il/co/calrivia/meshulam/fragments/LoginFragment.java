/*
 * Login form with a user name, a password, two agreement checkboxes that must both be checked, and
 * a forgot-password link, all reported to an AuthPresenter.LoginListener. The checkbox states are
 * updated through termsListener, which is registered with the auth presenter only between onStart
 * and onStop. Tapping either term text asks the listener to show those terms, passing the box's
 * current state. On enter, submitLogin encrypts the password and checks every condition. Only then
 * does it call onLoginRequested.
 */
package il.co.calrivia.meshulam.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.Encryptor;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.constants.AuthPresenter;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class LoginFragment extends NumberInputFragment {

    /**
     * While null, enter shows the empty-fields message, and the link taps do nothing.
     */
    private AuthPresenter.LoginListener listener;

    private AlefEditText userNameField;
    private AlefEditText passwordField;
    private CheckBox termsOfUseCheckBox;
    private AlefTextView termsOfUseText;
    private CheckBox secondTermCheckBox;
    private AlefTextView secondContentText;
    private AlefTextView forgotPasswordText;
    private View enterButton;
    private AlefTextView enterText;
    private AlefTextView errorText;

    private String emptyFieldsErrorMessage;

    /**
     * Maps each TermType to its checkbox and copies the reported state onto it. Any other constant
     * returns without changing a box, and a null termType throws in the switch.
     */
    private final AuthPresenter.TermsListener termsListener = new AuthPresenter.TermsListener() {
        @Override
        public void onTermsResult(boolean checked, TermType termType) {

            CheckBox checkBox;

            switch (termType) {
                case TERMS_OF_USE:
                    checkBox = termsOfUseCheckBox;
                    break;
                case SECOND_TERM:
                    checkBox = secondTermCheckBox;
                    break;
                default:
                    return;
            }

            checkBox.setChecked(checked);
        }
    };

    @Override
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("api_login_title", R.string.api_login_title);
    }

    @Override
    protected void bindViews(View rootView) {

        termsOfUseText = (AlefTextView) rootView.findViewById(R.id.tvTermsOfUseText);
        termsOfUseCheckBox = (CheckBox) rootView.findViewById(R.id.cbTermsOfUse);
        userNameField = (AlefEditText) rootView.findViewById(R.id.etUserName);
        passwordField = (AlefEditText) rootView.findViewById(R.id.etUserPassword);
        secondContentText = (AlefTextView) rootView.findViewById(R.id.tvSecondContent);
        secondTermCheckBox = (CheckBox) rootView.findViewById(R.id.cbSecondContent);
        forgotPasswordText = (AlefTextView) rootView.findViewById(R.id.tvForgotPassword);
        enterButton = rootView.findViewById(R.id.btnEnter);
        enterText = (AlefTextView) rootView.findViewById(R.id.tvEnter);
        errorText = (AlefTextView) rootView.findViewById(R.id.tvErrorFields);
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {

        userNameField.setHint(textFormatter.getText("api_login_user_name", R.string.api_login_user_name));
        passwordField.setHint(textFormatter.getText("api_signin_password", R.string.api_signin_password));
        enterText.setText(textFormatter.getText("api_signin_enter", R.string.api_signin_enter));

        // Each link text is underlined across its full length, from 0 to length(), with no span
        // flags.
        final SpannableString termsOfUseString = new SpannableString(textFormatter
                .getText("api_signin_terms_of_use", R.string.terms_of_use_span));
        termsOfUseString.setSpan(new UnderlineSpan(), 0, termsOfUseString.length(), 0);
        termsOfUseText.setText(termsOfUseString);

        final SpannableString secondTermText = new SpannableString(textFormatter
                .getText("confirm_account_checkbox", R.string.fragment_login_second_content_text));
        secondTermText.setSpan(new UnderlineSpan(), 0, secondTermText.length(), 0);
        secondContentText.setText(secondTermText);

        final SpannableString forgotPasswordString = new SpannableString(textFormatter
                .getText("api_signin_forgot_password", R.string.api_signin_forgot_password));
        forgotPasswordString.setSpan(new UnderlineSpan(), 0, forgotPasswordString.length(), 0);
        forgotPasswordText.setText(forgotPasswordString);

        // Cached so submitLogin can show the message without the formatter.
        emptyFieldsErrorMessage = textFormatter
                .getText("api_signup_fields_empy", R.string.api_signup_fields_empy);

    }

    public void setListener(AuthPresenter.LoginListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initViews() {
        enterButton.setOnClickListener(this::onEnterClicked);
        secondContentText.setOnClickListener(this::onSecondTermClicked);
        termsOfUseText.setOnClickListener(this::onTermsOfUseClicked);
        forgotPasswordText.setOnClickListener(this::onForgotPasswordClicked);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        getApp().getCurrentActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAfterCreateView() {
        super.onAfterCreateView();

        // Both fields are cleared every time the view is created, so the screen opens empty.
        passwordField.getText().clear();
        userNameField.getText().clear();

        final InputMethodManager imm = (InputMethodManager) getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The assert only takes effect when assertions are enabled. Otherwise a null service fails
        // at toggleSoftInput.
        assert imm != null;
        // SHOW_FORCED opens the keyboard as soon as the form appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void onEnterClicked(final View view) {
        submitLogin();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same final listener instance is added here and removed in onStop, so checkbox
        // updates arrive only while the fragment is started.
        getApp().getAuthPresenter().addTermsListener(termsListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApp().getAuthPresenter().removeTermsListener(termsListener);
    }

    private void submitLogin() {

        // The user name and password are used untrimmed, so surrounding spaces are sent as typed.
        final String userName = userNameField.getText().toString();
        String userPassword = null;

        try {
            // If encryption throws, it stays null.
            userPassword = Encryptor.getInstance().encrypt(String.valueOf(passwordField.getText().toString()));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Both the encrypted and the raw password must be non-empty, which catches a failed
        // encryption as well as an empty field. Any failure, including a missing listener or an
        // unchecked box, shows the same message. Example: filled fields with only the first box
        // checked still show the empty-fields text.
        if (listener == null || !Validator.isNotEmpty(userName) || !Validator.isNotEmpty(userPassword) || !Validator.isNotEmpty(passwordField.getText().toString()) ||
                !termsOfUseCheckBox.isChecked() || !secondTermCheckBox.isChecked()) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(emptyFieldsErrorMessage);
            return;
        }
        // GONE removes the message and its space from the layout.
        errorText.setVisibility(View.GONE);
        dismissKeyboard();
        // The third argument is always null from this screen.
        listener.onLoginRequested(userName, userPassword, null);

    }

    private void onForgotPasswordClicked(final View view) {
        if (listener != null) {
            listener.onForgotPasswordClicked();
        }
    }

    private void onTermsOfUseClicked(final View v) {
        if (listener != null) {
            // Passes the box's current state along with the request to show the terms.
            listener.onTermsRequested(termsOfUseCheckBox.isChecked());
        }
    }

    private void onSecondTermClicked(final View v) {
        if (listener != null) {
            listener.onSecondTermsRequested(secondTermCheckBox.isChecked());
        }
    }

    /**
     * Identifies which checkbox a terms result in termsListener refers to.
     */
    public enum TermType {
        TERMS_OF_USE, SECOND_TERM
    }
}
