/*
 * Builds a contact form that checks four typed fields and hands them to a ContactUsListener, plus
 * a button that dials a support number. bindViews finds the views, bindPresenter fills the labels
 * and caches the error texts and the number, and initViews wires the two buttons, so a click
 * relies on both earlier steps. On a send, every field is trimmed and a single error line appears
 * on failure. On success the error is hidden, the keyboard is closed and phone, message, name and
 * a cleaned email go to the listener. onCreate sets the window to pan for the keyboard before the
 * base setup runs.
 */
package il.co.calrivia.meshulam.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.constants.ContactUsPresenter.ContactUsListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class ContactUsFragment extends NumberInputFragment {


    private AlefTextView nameHeader;
    private AlefTextView phoneHeader;
    private AlefTextView emailHeader;
    private AlefTextView messageHeader;
    private AlefTextView sendText;
    private AlefTextView serviceHoursHeader;
    private AlefTextView serviceHours;
    private AlefTextView errorText;
    private AlefTextView callText;

    private AlefEditText nameField;
    private AlefEditText emailField;
    private AlefEditText phoneField;
    private AlefEditText messageField;

    private View sendButton;
    private View callButton;

    /**
     * These error texts are null until bindPresenter stores them, and onSendClick shows only the
     * one for the first check that fails.
     */
    private String emptyFieldsMessage;
    private String phoneErrorMessage;
    private String emailErrorMessage;
    private String nameErrorMessage;
    /**
     * The label on the call button and this dialed value are read from two different keys, so they
     * can differ.
     */
    private String phoneNumber;


    /**
     * This must be set through setContactUsListener before a send passes validation, because
     * onSendClick calls it without a null check.
     */
    private ContactUsListener contactUsListener;

    /**
     * Checks run in two stages. First, all four trimmed fields must pass isNotEmpty. Then the
     * phone must pass Validator.isValidId, the email isValidEmail and the name isNotBlank. The
     * phone is tested before the email, so a form with both a bad phone and a bad email shows only
     * the phone message.
     */
    private void onSendClick(@SuppressWarnings("unused") View v) {
        String currentMessage;
        // Trimming happens before any check, so a field holding only spaces reaches the validators
        // as an empty string.
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        String message = messageField.getText().toString().trim();
        if (Validator.isNotEmpty(name) && Validator.isNotEmpty(email) &&
                Validator.isNotEmpty(phone) && Validator.isNotEmpty(message)) {
            if (Validator.isValidId(phone) && Validator.isValidEmail(email) && Validator.isNotBlank(name)) {
                errorText.setVisibility(View.INVISIBLE);
                dismissKeyboard();
                // remove non-breaking spaces from the email address
                // remove any non-ASCII characters
                String emailCleaned = email.replaceAll("\\u00A0","").trim().replaceAll("[^\\x00-\\x7F]", "");
                // The listener receives phone, message, name and then email, which is not the
                // order the fields are read in.
                contactUsListener.onContactUs(phone, message, name, emailCleaned);
            } else if (!Validator.isValidId(phone)) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(phoneErrorMessage);

            } else if (!Validator.isValidEmail(email)) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(emailErrorMessage);
            }
        } else {
            // an invalid name gets its own message, otherwise report empty fields
            errorText.setVisibility(View.VISIBLE);
            if(!Validator.isNotBlank(name)){
                currentMessage = nameErrorMessage;
            }else
            {
                currentMessage = emptyFieldsMessage;
            }
            errorText.setText(currentMessage);
        }
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    protected void bindViews(View view) {
        nameHeader = (AlefTextView) view.findViewById(R.id.tvNameHeader);
        emailHeader = (AlefTextView) view.findViewById(R.id.tvEmailHeader);
        phoneHeader = (AlefTextView) view.findViewById(R.id.tvPhoneHeader);
        messageHeader = (AlefTextView) view.findViewById(R.id.tvMessageHeader);
        serviceHoursHeader = (AlefTextView) view.findViewById(R.id.tvServiceHoursHeader);
        serviceHours = (AlefTextView) view.findViewById(R.id.tvServiceHours);
        errorText = (AlefTextView) view.findViewById(R.id.tvErrorFields);

        nameField = (AlefEditText) view.findViewById(R.id.etName);
        emailField = (AlefEditText) view.findViewById(R.id.etEmail);
        phoneField = (AlefEditText) view.findViewById(R.id.etPhone);
        messageField = (AlefEditText) view.findViewById(R.id.etMessage);

        sendText = (AlefTextView) view.findViewById(R.id.tvSend);
        sendButton = view.findViewById(R.id.btnSend);

        callText = (AlefTextView) view.findViewById(R.id.tvCall);
        callButton = view.findViewById(R.id.btnCall);
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        // Each text is looked up in textFormatter by its key, with the matching string resource
        // passed alongside.
        nameHeader.setText(textFormatter.getText("api_contact_us_full_name", R.string.api_contact_us_full_name));
        emailHeader.setText(textFormatter.getText("api_contact_us_email", R.string.api_contact_us_email));
        phoneHeader.setText(textFormatter.getText("api_contact_us_phone", R.string.api_contact_us_phone));
        messageHeader.setText(textFormatter.getText("api_contact_us_message", R.string.api_contact_us_message));
        serviceHoursHeader.setText(textFormatter.getText("api_contact_us_hours_title", R.string.api_contact_us_hours_title));
        // The days text and the hours text are joined with one space into a single line.
        serviceHours.setText(new StringBuilder(
                textFormatter.getText("api_contact_us_days", R.string.api_contact_us_days) + " " +
                        textFormatter.getText("api_contact_us_day_hours_value", R.string.api_contact_us_day_hours_value)));
        sendText.setText(textFormatter.getText("api_contact_us_btn_send", R.string.api_contact_us_btn_send));
        emptyFieldsMessage = textFormatter.getText("api_contact_us_fields_empy", R.string.api_contact_us_fields_empy);
        phoneErrorMessage = textFormatter.getText("api_contact_us_fields_error_phone", R.string.api_contact_us_fields_error_phone);
        emailErrorMessage = textFormatter.getText("api_contact_us_fields_error_email", R.string.api_contact_us_fields_error_email);
        nameErrorMessage = textFormatter.getText("api_contact_us_fields_error_name", R.string.api_contact_us_fields_error_name);

        callText.setText(textFormatter.getText("api_phone_number", R.string.api_phone_number));
        // This is the number the call button dials. It stays null until bindPresenter has run.
        phoneNumber = textFormatter.getText("api_packages_phone_number", R.string.api_packages_phone_number);
    }

    /**
     * Set listener for pressing contact us button.
     *
     * @param contactUsListener - listener for which will be called when a user presses the contact us button
     */
    public void setContactUsListener(ContactUsListener contactUsListener) {
        this.contactUsListener = contactUsListener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contact_us;
    }

    @Override
    protected void initViews() {
        setupSendClick();
        setupCallClick();
    }

    @Override
    protected String getScreenName() {
        // The screen name comes from the app's process manager, not from the TextFormatter given
        // to bindPresenter.
        return getApp().getProcessManager().getText("api_contact_title", R.string.api_contact_title);
    }

    private void onCallClick(View v) {
        dialNumber(phoneNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set on the current activity's window before super.onCreate runs,
        // and a null window is skipped. ADJUST_PAN pans the window so the focused field stays
        // visible, instead of resizing the layout.
        if (getApp().getCurrentActivity().getWindow() != null) {
            getApp().getCurrentActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
        }
        super.onCreate(savedInstanceState);
    }

    private void setupSendClick() {
        // Both buttons must already have been found by bindViews when this runs.
        sendButton.setOnClickListener(this::onSendClick);
    }

    private void setupCallClick() {
        callButton.setOnClickListener(this::onCallClick);
    }
}
