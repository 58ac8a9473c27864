/*
 * Shows the account's name and number read-only and lets the user edit address, phone, email and,
 * optionally, a new password, then hands the result to a save listener. bindViews looks up the
 * views; bindPresenter and initViews then use those views, so they depend on it having run first.
 * onResume reloads the values from the session stats and writes them into the fields, replacing
 * anything typed but not saved. onSaveClicked cleans and encrypts the input and runs the checks in
 * a fixed order. The first failed check shows its message in errorView and stops; if all pass, the
 * listener gets the values.
 */
package il.co.calrivia.meshulam.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.Encryptor;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.constants.AccountDetailsPresenter;
import il.co.calrivia.meshulam.constants.AuthPresenter;
import il.co.calrivia.meshulam.account.AccountInfo;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class EditPersonalDetailsFragment extends NumberInputFragment {

    /**
     * Working copies of the account values. onResume fills them from the session, and
     * onSaveClicked replaces address, phone and email with the edited text.
     */
    private String clientName;
    private String clientNumber;
    private String address;
    private String phone;
    private String email;
    /**
     * Holds the encrypted text of the first password field. When both password fields are empty at
     * save time, it holds the stored preference value instead.
     */
    private String password;

    private AlefTextView clientNameView;
    private AlefTextView clientNumberView;
    private AlefEditText addressField;
    private AlefEditText phoneField;
    private AlefEditText emailField;
    private AlefEditText passwordField;
    private AlefEditText passwordAgainField;
    private AlefTextView errorView;
    private AlefTextView companyNameHeader;
    private AlefTextView companyNumberHeader;
    private AlefTextView addressHeader;
    private AlefTextView phoneHeader;
    private AlefTextView emailHeader;
    private AlefTextView passwordHeader;
    private AlefTextView passwordAgainHeader;
    private AlefTextView infoText;
    private AlefTextView saveText;
    private ImageButton saveButton;

    /**
     * Localized messages loaded in bindPresenter and only read by onSaveClicked, so saving works
     * without the formatter.
     */
    private String phoneErrorText;
    private String emailErrorText;
    private String passwordErrorText;
    private String emptyFieldsErrorText;

    /**
     * Stays null until setListener is called; while it is null, every save attempt shows the
     * empty-fields message.
     */
    private AccountDetailsPresenter.PersonalDetailsSaveListener listener;

    @Override
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    protected String getScreenName() {
        // Looks up the title by key, with the string resource id passed alongside.
        return getApp().getProcessManager().getText("api_account_settings_header", R.string.api_account_settings_header);
    }

    @Override
    protected void bindViews(View rootView) {
        // The casts throw ClassCastException if the layout declares a different widget type for an
        // id.
        clientNameView = (AlefTextView) rootView.findViewById(R.id.tvClientName);
        clientNumberView = (AlefTextView) rootView.findViewById(R.id.tvClientNumber);
        addressField = (AlefEditText) rootView.findViewById(R.id.tvAddress);
        phoneField = (AlefEditText) rootView.findViewById(R.id.tvPhoneNumber);
        emailField = (AlefEditText) rootView.findViewById(R.id.etEmail);
        passwordField = (AlefEditText) rootView.findViewById(R.id.etPassword);
        passwordAgainField = (AlefEditText) rootView.findViewById(R.id.etPasswordAgain);
        errorView = (AlefTextView) rootView.findViewById(R.id.tvErrorFields);


        companyNameHeader = (AlefTextView) rootView.findViewById(R.id.tvClientNameHeader);
        companyNumberHeader = (AlefTextView) rootView.findViewById(R.id.tvClientNumberHeader);
        addressHeader = (AlefTextView) rootView.findViewById(R.id.tvAddressHeader);
        phoneHeader = (AlefTextView) rootView.findViewById(R.id.tvPhoneNumberHeader);
        emailHeader = (AlefTextView) rootView.findViewById(R.id.tvEmailHeader);
        passwordHeader = (AlefTextView) rootView.findViewById(R.id.tvPasswordHeader);
        passwordAgainHeader = (AlefTextView) rootView.findViewById(R.id.tvPasswordAginHeader);
        infoText = (AlefTextView) rootView.findViewById(R.id.tvInfo);
        saveText = (AlefTextView) rootView.findViewById(R.id.tvSave);
        saveButton = (ImageButton) rootView.findViewById(R.id.btnSave);

    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {

        // Every header label is fetched from the formatter by key, with the matching string
        // resource passed along.
        companyNameHeader.setText(textFormatter.getText("api_account_settings_company_name",
                R.string.api_account_settings_company_name));
        companyNumberHeader.setText(textFormatter
                .getText("api_account_settings_company_number", R.string.api_account_settings_company_number));
        addressHeader.setText(textFormatter
                .getText("api_account_settings_address", R.string.api_account_settings_address));
        phoneHeader.setText(textFormatter
                .getText("api_account_settings_phone", R.string.api_account_settings_phone));
        emailHeader.setText(textFormatter
                .getText("api_account_settings_email", R.string.api_account_settings_email));
        passwordHeader.setText(textFormatter
                .getText("api_account_settings_new_password", R.string.api_account_settings_new_password));
        passwordAgainHeader.setText(textFormatter
                .getText("api_account_settings_new_password_again", R.string.api_account_settings_new_password_again));
        infoText.setText(textFormatter.getText("api_accoun_edit_settings_account_text",
                R.string.api_accoun_edit_settings_account_text));
        saveText.setText(textFormatter.getText("api_account_settings_save_btn", R.string.api_account_settings_save_btn));

        //strings for error texts
        phoneErrorText = textFormatter.getText("api_signup_fields_error_phone",
                R.string.api_signup_fields_error_phone);
        emailErrorText = textFormatter.getText("api_edit_account_setting_error_email", R.string.api_edit_account_setting_error_email);
        passwordErrorText = textFormatter.getText("api_edit_account_setting_error_password", R.string.api_edit_account_setting_error_password);
        emptyFieldsErrorText = textFormatter.getText("api_signup_fields_empy", R.string.api_signup_fields_empy);
    }

    public void setListener(AccountDetailsPresenter.PersonalDetailsSaveListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_edit_personal_details;
    }

    @Override
    protected void initViews() {
        // The lambda only forwards the clicked view to onSaveClicked.
        saveButton.setOnClickListener(v -> onSaveClicked(v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pan mode is set on the hosting activity's window before super.onCreate. With it, the
        // keyboard shifts the window to keep the focused field visible instead of resizing the
        // layout.
        getApp().getCurrentActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so coming back to the screen discards unsaved edits. The
        // stats getters map as follows: address comes from getBankInfo, phone from getContact, and
        // email from getAccountName.
        AccountInfo userInfo = getApp().getSession().getStats();
        clientName = userInfo.getAccountNameInfo().getValue();
        clientNumber = userInfo.getAccountNumber().getValue();
        address = userInfo.getBankInfo().getValue();
        phone = userInfo.getContact().getValue();
        email = userInfo.getAccountName().getValue();
        fillFields();
    }

    /**
     * Only the five account values are written; the password fields keep whatever they hold.
     */
    private void fillFields() {
        clientNameView.setText(clientName);
        clientNumberView.setText(clientNumber);
        addressField.setText(address);
        phoneField.setText(phone);
        emailField.setText(email);
    }

    private void onSaveClicked(View view) {
        address = addressField.getText().toString().trim();
        phone = phoneField.getText().toString().trim();
        email = emailField.getText().toString().trim();
        email = email.replaceAll("\\u00A0", "");
        email = email.trim();
        email = email.replaceAll("[^\\x00-\\x7F]", "");
        try {
            // Exceptions are only printed, so a failed encryption leaves this.password with its
            // previous value.
            this.password = Encryptor.getInstance().encrypt(passwordField.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null if encryption of the confirmation throws.
        String passwordAgain = null;
        try {
            passwordAgain = Encryptor.getInstance().encrypt(passwordAgainField.getText().toString()
                    .trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing listener is reported with the same message as an empty field.
        if (listener == null || !Validator.isNotEmpty(phone) || !Validator.isNotEmpty(email) || !Validator
                .isNotEmpty(address)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(emptyFieldsErrorText);
            return;
        }
        // The phone is checked with isValidId, and before the email, so only one message is shown
        // per attempt.
        if (!Validator.isValidId(phone) || !Validator.isValidEmail(email)) {
            if (!Validator.isValidId(phone)) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(phoneErrorText);
                return;
            }
            if (!Validator.isValidEmail(email)) {

                errorView.setVisibility(View.VISIBLE);
                errorView.setText(emailErrorText);
                return;
            }
            return;
        }
        // both password fields must either be empty or be filled with matching values
        if ((!Validator.isNotEmpty(passwordField.getText().toString().trim()) || !Validator
                .isNotEmpty(passwordAgainField.getText().toString().trim()) || !Validator
                .matchesConfirmation(this.password, passwordAgain)) && (Validator
                .isNotEmpty(passwordField.getText().toString().trim()) || Validator
                .isNotEmpty(passwordAgainField.getText().toString().trim()))) {

            // This branch is taken when at least one password field has text and the pair is
            // incomplete or the encrypted values do not match. Example: "abc" with an empty
            // confirmation enters it. The message is set only when matchesConfirmation rejects the
            // pair; otherwise the method returns and errorView keeps its previous state.
            if (!Validator.matchesConfirmation(this.password, passwordAgain)) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(passwordErrorText);
            }
            return;
        }
        // INVISIBLE hides the message but keeps its space, so the layout does not shift.
        errorView.setVisibility(View.INVISIBLE);
        dismissKeyboard();
        if (!Validator.isNotEmpty(passwordField.getText().toString().trim()) && !Validator
                .isNotEmpty(passwordAgainField.getText().toString().trim())) {
            // no new password entered: keep the stored one
            this.password = getApp().getPreference(AuthPresenter.PREFERENCES_FILE, "password");
            // The stored value is passed in both password slots, so the two match.
            listener.onSaveChangesPersonalDetails("main", address, phone, email, password, password);
        } else {

            // Passes both encrypted entries, which have passed matchesConfirmation.
            listener.onSaveChangesPersonalDetails("main", address, phone, email, this.password,
                    passwordAgain);
        }

    }


}
