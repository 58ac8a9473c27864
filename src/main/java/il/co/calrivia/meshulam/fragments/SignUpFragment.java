/*
 * Collects a name and phone number for sign-up, checks them, and hands them to the sign-up
 * listener, and also offers a button that dials a support number. bindPresenter loads the visible
 * texts, the error messages and the number to dial, and initViews wires the two buttons.
 * onSignUpClicked reads both fields and either shows the matching error text or calls the listener
 * and hides the keyboard. The listener must be set through setSignUpListener before the sign-up
 * button is pressed.
 */
package il.co.calrivia.meshulam.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.constants.AuthPresenter;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

/**
 * Sign-up screen with name and phone fields.
 */

public class SignUpFragment extends NumberInputFragment {

    private AlefEditText nameEditText;
    private AlefEditText phoneEditText;
    private ImageButton signUpButton;
    private AlefTextView signUpText;
    private ImageButton phoneButton;
    private AlefTextView phoneNumberText;
    private AlefTextView errorText;
    private AlefTextView callUsText;
    private AlefTextView titleText;

    /**
     * Error texts loaded in bindPresenter; onSignUpClicked picks one per failed check.
     */
    private String emptyFieldsMessage;
    private String nameErrorMessage;
    private String phoneErrorMessage;
    private String genericErrorMessage;

    /**
     * Number dialled by the call button, read from the localized texts in bindPresenter.
     */
    private String callPhoneNumber;

    private AuthPresenter.SignUpListener signUpListener;

    private void onCallClicked(View v) {
        // dialNumber comes from the base class; the number stays null until bindPresenter has run.
        dialNumber(callPhoneNumber);
    }

    private void onSignUpClicked(View v) {
        // Both values are trimmed, so input made only of spaces counts as empty.
        final String nameResult = nameEditText.getText().toString().trim();
        final String phoneResult = String.valueOf(phoneEditText.getText().toString()).trim();

        // The empty check comes first; name and phone are validated only when both fields have
        // text.
        if (!Validator.isNotEmpty(nameResult) || !Validator.isNotEmpty(phoneResult)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(emptyFieldsMessage);
        } else {
            if (Validator.isNotBlank(nameResult) && Validator.isValidId(phoneResult)) {
                // Called without a null check, so signUpListener must be set before this button
                // can be pressed.
                signUpListener.onSignUp(nameResult, phoneResult);

                // Hides the keyboard after a successful submit; this is skipped when the service
                // or the fragment's view is missing.
                InputMethodManager mgr = (InputMethodManager) getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null && getView() != null)
                    mgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // INVISIBLE keeps the error line's space in the layout, so the form does not
                // shift.
                errorText.setVisibility(View.INVISIBLE);
            } else {
                errorText.setVisibility(View.VISIBLE);
                // An invalid phone with a blank name shows the generic message; otherwise the
                // message names the invalid field.
                if (!Validator.isValidId(phoneResult) && !Validator.isNotBlank(nameResult))
                    errorText.setText(genericErrorMessage);
                else if (!Validator.isNotBlank(nameResult))
                    errorText.setText(nameErrorMessage);
                else errorText.setText(phoneErrorMessage);
            }
        }
    }

    @Override
    public String getTitle() {
        // The simple class name serves as the title.
        return getClass().getSimpleName();
    }

    @Override
    protected void bindViews(View rootView) {
        nameEditText = (AlefEditText) rootView.findViewById(R.id.etUserName);
        phoneEditText = (AlefEditText) rootView.findViewById(R.id.etTelephone);
        signUpButton = (ImageButton) rootView.findViewById(R.id.btnSignUp);
        signUpText = (AlefTextView) rootView.findViewById(R.id.tvSignUp);
        phoneButton = (ImageButton) rootView.findViewById(R.id.btnPhone);
        phoneNumberText = (AlefTextView) rootView.findViewById(R.id.tvPhoneNumber);
        errorText = (AlefTextView) rootView.findViewById(R.id.tvErrorFields);
        callUsText = (AlefTextView) rootView.findViewById(R.id.tvCallUs);
        titleText = (AlefTextView) rootView.findViewById(R.id.tvTitle);
    }

    @Override
    protected void bindPresenter(TextFormatter text) {
        titleText.setText(text.getText("api_signup_title", R.string.api_signup_header_title));
        nameEditText.setHint(text.getText("api_signin_fullname", R.string.api_signin_fullname));
        phoneEditText.setHint(text.getText("api_signup_telephone", R.string.api_signup_telephone));
        signUpText.setText(text.getText("api_signup_send", R.string.api_signup_send));
        phoneNumberText.setText(text.getText("api_phone_number", R.string.api_phone_number));

        // The call button dials this localized text as it is.
        callPhoneNumber = text.getText("api_packages_phone_number", R.string.api_packages_phone_number);
        callUsText.setText(text.getText("api_signup_call_us", R.string.api_signup_call_us));

        emptyFieldsMessage = text.getText("api_signup_fields_empy", R.string.api_signup_fields_empy);
        nameErrorMessage = text.getText("api_signup_fields_error_name", R.string.api_signup_fields_error_name);
        phoneErrorMessage = text.getText("api_signup_fields_error_phone", R.string.api_signup_fields_error_phone);
        genericErrorMessage = text.getText("api_signup_fields_error", R.string.api_signup_fields_error);
    }

    /**
     * Set sign up listener.
     */
    public void setSignUpListener(AuthPresenter.SignUpListener listener) {
        signUpListener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_sign_up;
    }

    @Override
    protected void initViews() {
        // Method references route both buttons to the private handlers above.
        signUpButton.setOnClickListener(this::onSignUpClicked);
        phoneButton.setOnClickListener(this::onCallClicked);
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("api_signup_header_title", R.string.api_signup_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs a current activity with a window; pan mode is set before super.onCreate runs.
        getApp().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }
}
