package il.co.calrivia.meshulam.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.constants.PaymentFlow;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks whether to send the document by email, SMS, both or not at all. The "phone" and "email"
 * arguments pre-fill the inputs, and on OK both input texts go to the continue listener.
 */
public class SendOptionsDialog extends BaseDialogFragment {
    /**
     * The type of document the dialog is rendered for.
     */
    private String documentType;

    // SMS ...
    private String phone;
    private AlefTextView sendSmsTitle;
    private ImageView sendSmsIcon;
    private LinearLayout smsNumberLayout;
    private AlefTextView smsNumberTitle;
    private AlefEditText smsNumberEdit;
    private AlefTextView smsNumberError;
    private CheckBox sendSmsCheck;
    // ...SMS
    // Email ...
    private String email;
    private AlefTextView sendMailTitle;
    private ImageView sendMailIcon;
    private LinearLayout mailAddressLayout;
    private AlefTextView mailAddressTitle;
    private CheckBox sendMailCheck;
    private AlefEditText mailAddressEdit;
    private AlefTextView mailAddressError;
    // ...Email
    private AlefTextView sendTitle;
    private AlefTextView notSendTitle;
    private AlefTextView notSendSubTitle;
    private AlefTextView sendError;
    private View okButtonFrame;
    private ImageView closeButton;
    private AlefTextView titleText;
    private AlefTextView okButtonText;
    private LinearLayout smsLayout;
    private LinearLayout mailLayout;
    private RadioButton sendRadio;
    private RadioButton notSendRadio;

    /**
     * The send and not-send radios are kept mutually exclusive by code through this list, which
     * bindViews fills. A radio added to the layout must also be added here to join that exclusion.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();

    private PaymentFlow.LastDetailsListener continueListener;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_send_options;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initData() {
        // Focusing an input hides only its own error; the general sendError stays until a radio or
        // checkbox is clicked.
        mailAddressEdit.setOnFocusChangeListener((v, hasFocus) -> hideMailAddressError(v, hasFocus));

        smsNumberEdit.setOnFocusChangeListener((v, hasFocus) -> hideSmsNumberError(v, hasFocus));

        setCheckBoxListeners();

        setRadioListeners();
    }

    /**
     * Set the listeners of the radio buttons.
     */
    private void setRadioListeners() {
        // Any radio turning checked unchecks the rest. Only the send radio has a click listener
        // that clears the not-send text, and only the not-send radio has one that resets the
        // channels.
        for (RadioButton rb : radioButtons) {
            rb.setOnCheckedChangeListener((buttonView, isChecked) -> onRadioChanged(buttonView, isChecked));
        }

        sendRadio.setOnClickListener(v -> hideNotSendMessage(v));

        notSendRadio.setOnClickListener(v -> onNotSendClick(v));
    }

    /**
     * When radio buttons are checked should uncheck the rest.
     * @param buttonView The {@code RadioButton}.
     * @param isChecked Boolean value whether the button is selected or not.
     */
    private void onRadioChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check reacts. The setChecked(false) calls made in uncheckOtherRadios come back
        // here with false and stop, so they never cascade.
        if (isChecked) {
            uncheckOtherRadios(buttonView);
        }
    }

    /**
     * Uncheck all the radio buttons -excluding that one selected.
     * @param selectedRadio The selected {@code RadioButton}.
     */
    private void uncheckOtherRadios(CompoundButton selectedRadio) {
        for (RadioButton rb : radioButtons) {
            if (rb != selectedRadio) {
                rb.setChecked(false);
            }
        }
    }

    /**
     * When "not send" is clicked. Uncheck every checkbox and hide the editable fields.
     * @param v The clicked "not send" radio button.
     */
    private void onNotSendClick(View v) {
        // setChecked on the checkboxes does not fire their click listeners, so onMailChecked and
        // onSmsChecked never run here. Icons, layouts and errors are reset by hand to match.
        notSendSubTitle.setVisibility(View.VISIBLE);

        sendMailCheck.setChecked(false);
        sendSmsCheck.setChecked(false);

        sendMailIcon.setImageResource(R.drawable.envalop_empty);
        mailAddressLayout.setVisibility(View.GONE);
        sendSmsIcon.setImageResource(R.drawable.sms_empty);
        smsNumberLayout.setVisibility(View.GONE);
        mailAddressError.setVisibility(View.GONE);
        smsNumberError.setVisibility(View.GONE);
        sendError.setVisibility(View.INVISIBLE);

        // Both inputs are emptied, so a later confirm passes empty strings. A pre-filled phone or
        // email comes back only if its checkbox is checked again and the argument was given.
        smsNumberEdit.setText("");
        mailAddressEdit.setText("");
    }

    /**
     * Hide the "not send" subtitle and the error reminder.
     * @param v The clicked "send" radio button.
     */
    private void hideNotSendMessage(View v) {
        notSendSubTitle.setVisibility(View.GONE);
        sendError.setVisibility(View.INVISIBLE);
    }

    /**
     * Make sure the error is not present after the mail input gets focused
     * @param v The mail address input.
     * @param hasFocus Boolean whether the input has focus or not.
     */
    private void hideMailAddressError(View v, boolean hasFocus) {
        if (hasFocus) {
            mailAddressError.setVisibility(View.GONE);
        }
    }

    /**
     * Make sure the error is not present after the sms input gets focused
     * @param v The sms number input.
     * @param hasFocus Boolean whether the input has focus or not.
     */
    private void hideSmsNumberError(View v, boolean hasFocus) {
        if (hasFocus) {
            smsNumberError.setVisibility(View.GONE);
        }
    }

    /**
     * When the mail option is pressed.
     * If it is checked it should replace the icon and show the editable field, extend the view.
     * Else, should collapse it.
     * @param v The clicked checkbox.
     */
    private void onMailChecked(View v) {

        // Runs from the click listener after the checkbox has toggled, so isChecked() is the new
        // state.
        sendMailIcon.setImageResource(
                sendMailCheck.isChecked() ?
                        R.drawable.envalop_full :
                        R.drawable.envalop_empty
        );

        mailAddressLayout.setVisibility(
                sendMailCheck.isChecked() ?
                        View.VISIBLE :
                        View.GONE
        );

        // With no email argument, typed text survives unchecking. With one, unchecking clears the
        // input and rechecking restores the argument, dropping user edits.
        if (email != null) {
            mailAddressEdit.setText(sendMailCheck.isChecked() ?
                    email :
                    ""
            );
        }

        // Any checkbox click, checking or unchecking, selects the send radio. Through
        // onRadioChanged this also unchecks not-send.
        selectSendOption();

    }

    /**
     * When the sms option is pressed.
     * If it is checked it should replace the icon and show the editable field, extend the view.
     * Else, should collapse it.
     * @param v The clicked checkbox.
     */
    private void onSmsChecked(View v) {

        // Mirrors onMailChecked for the SMS channel: icon and layout follow the new checked state.
        sendSmsIcon.setImageResource(
                sendSmsCheck.isChecked() ?
                        R.drawable.sms_full :
                        R.drawable.sms_empty
        );

        smsNumberLayout.setVisibility(
                sendSmsCheck.isChecked() ?
                        View.VISIBLE :
                        View.GONE
        );

        // The same restore rule as email: with a phone argument, rechecking puts it back and
        // unchecking clears the input.
        if (phone != null) {
            smsNumberEdit.setText(sendSmsCheck.isChecked() ?
                    phone :
                    ""
            );
        }

        selectSendOption();

    }

    /**
     * When "Ok" is pressed.
     * If send is checked, but no detail inserted show error.
     * If send is checked check if user selected at least one checkbox and set the appropriate error.
     * If "not send" checked clean all fields and proceed.
     */
    @Override
    protected void confirm() {
        // The dialog closes and the listener is called only when validation passes. The listener
        // gets the raw text of each checked channel's input and "" for an unchecked one.
        if (validateInputs()) {
            dismiss();
            if (continueListener != null) {
                continueListener.onContinueToLastDetails(
                        sendMailCheck.isChecked() ? mailAddressEdit.getText().toString() : "",
                        sendSmsCheck.isChecked() ? smsNumberEdit.getText().toString() : ""
                );
            }
        }
    }

    @Override
    protected View getOkButton() {
        return okButtonFrame;
    }

    @Override
    protected View getCancelButton() {
        return closeButton;
    }

    /**
     * Check for any errors and clean the view accordingly.
     * @return True is proceedable, False otherwise.
     */
    private boolean validateInputs() {
        // With send chosen, every checked channel needs non-empty text (length only, no format
        // check), and at least one channel must be checked. All failing errors are shown together
        // rather than stopping at the first.
        if (sendRadio.isChecked()) {
            boolean isProceedable = true;

            if (sendMailCheck.isChecked() && mailAddressEdit.getText().length() == 0) {
                mailAddressError.setVisibility(View.VISIBLE);
                isProceedable = false;
            }

            if (sendSmsCheck.isChecked() && smsNumberEdit.getText().length() == 0) {
                smsNumberError.setVisibility(View.VISIBLE);
                isProceedable = false;
            }

            if (!sendMailCheck.isChecked() && !sendSmsCheck.isChecked()) {
                sendError.setVisibility(View.VISIBLE);
                isProceedable = false;
            }

            return isProceedable;

        } else {
            // Choosing not-send always passes. The inputs are emptied so the listener receives ""
            // for both.
            smsNumberEdit.setText("");
            mailAddressEdit.setText("");
        }

        return true;
    }

    /**
     * Set buttons on click listeners.
     */
    private void setCheckBoxListeners() {

        sendMailCheck.setOnClickListener(v -> onMailChecked(v));

        sendSmsCheck.setOnClickListener(v -> onSmsChecked(v));

    }

    /**
     * Hide the "not send" subtitle and the errors and select the "send" option.
     */
    private void selectSendOption() {
        // Called after every checkbox click: clears all errors and the not-send subtitle, then
        // forces send. Error visibility is left to the next confirm.
        notSendSubTitle.setVisibility(View.GONE);
        mailAddressError.setVisibility(View.GONE);
        smsNumberError.setVisibility(View.GONE);
        sendError.setVisibility(View.INVISIBLE);
        sendRadio.setChecked(true);
    }

    /**
     * Called when the fragment's arguments are ready to be used.
     */
    @Override
    protected void onArgumentsReady(Bundle arguments) {
        super.onArgumentsReady(arguments);

        // Each key is optional; a missing key leaves the field null. A null documentType is still
        // passed to the OK button formatter.
        if (arguments.containsKey("document_type")) {
            this.documentType = arguments.getString("document_type");
        }

        if (arguments.containsKey("phone")) {
            this.phone = arguments.getString("phone");
        }

        if (arguments.containsKey("email")) {
            this.email = arguments.getString("email");
        }
    }

    /**
     * Find the views that are being used based on the given view.
     * @param view The view that was inflated.
     */
    @Override
    protected void bindViews(View view) {
        titleText = view.findViewById(R.id.tvTitle);
        sendMailTitle = view.findViewById(R.id.tvSendMailTitle);
        mailAddressTitle = view.findViewById(R.id.tvMailAddressTitle);
        sendSmsTitle = view.findViewById(R.id.tvSendSmsTitle);
        smsNumberTitle = view.findViewById(R.id.tvSmsNumberTitle);
        sendTitle = view.findViewById(R.id.tvSendTitle);
        notSendTitle = view.findViewById(R.id.tvNotSendTitle);
        notSendSubTitle = view.findViewById(R.id.tvNotSendSubTitle);
        mailAddressError = view.findViewById(R.id.tvMailAddressError);
        smsNumberError = view.findViewById(R.id.tvSmsNumberError);
        sendError = view.findViewById(R.id.tvSendError);
        okButtonText = view.findViewById(R.id.tvOkBtnText);
        okButtonFrame = view.findViewById(R.id.flOkBtn);
        sendMailCheck = view.findViewById(R.id.cbSendMail);
        sendSmsCheck = view.findViewById(R.id.cbSendSms);
        closeButton = view.findViewById(R.id.btnClose);
        sendMailIcon = view.findViewById(R.id.ivSendMail);
        sendSmsIcon = view.findViewById(R.id.ivSendSms);
        mailAddressLayout = view.findViewById(R.id.llMailAddress);
        smsNumberLayout = view.findViewById(R.id.llSmsNumber);
        smsLayout = view.findViewById(R.id.llSms);
        mailLayout = view.findViewById(R.id.llMail);
        mailAddressEdit = view.findViewById(R.id.etMailAddress);
        smsNumberEdit = view.findViewById(R.id.etSmsNumber);
        sendRadio = view.findViewById(R.id.rbSend);
        notSendRadio = view.findViewById(R.id.rbNotSend);

        // Send is the default choice. The radio listeners are attached later in
        // setRadioListeners, so this does not reach onRadioChanged.
        sendRadio.setChecked(true);
        radioButtons.add(sendRadio);
        radioButtons.add(notSendRadio);
    }

    /**
     * Set the proper text texts based on the given {@code TextFormatter}.
     */
    @Override
    protected void bindPresenter(TextFormatter model) {
        okButtonText.setText(model.getFormatted("dialog_send_options_btn", R.string.dialog_send_options_btn, documentType));
        sendError.setText(model.getText("dialog_send_options_error", R.string.dialog_send_options_error));
        notSendSubTitle.setText(model.getText("dialog_send_options_second_sub_title", R.string.dialog_send_options_second_sub_title));
        notSendTitle.setText(model.getText("dialog_send_options_second_title", R.string.dialog_send_options_second_title));
        smsNumberError.setText(model.getText("dialog_send_options_sms_number_error", R.string.dialog_send_options_sms_number_error));
        smsNumberTitle.setText(model.getText("dialog_send_options_sms_number_title", R.string.dialog_send_options_sms_number_title));
        sendSmsTitle.setText(model.getText("dialog_send_options_sms_title", R.string.dialog_send_options_sms_title));
        mailAddressError.setText(model.getText("dialog_send_options_mail_address_error", R.string.dialog_send_options_mail_address_error));
        mailAddressTitle.setText(model.getText("dialog_send_options_mail_address_title", R.string.dialog_send_options_mail_address_title));
        sendMailTitle.setText(model.getText("dialog_send_options_mail_title", R.string.dialog_send_options_mail_title));
        sendTitle.setText(model.getText("dialog_send_options_title", R.string.dialog_send_options_title));
        titleText.setText(model.getText("dialog_send_options_top_title", R.string.dialog_send_options_top_title));

        // Inputs are pre-filled even while their checkboxes are unchecked and their layouts
        // hidden.
        if (phone != null) {
            smsNumberEdit.setText(phone);
        }

        if (email != null) {
            mailAddressEdit.setText(email);
        }
    }

    /**
     * Set the listener that is triggered after the Ok button is pressed.
     *
     * @param listener The listener to be called.
     */
    public void setContinueListener(PaymentFlow.LastDetailsListener listener) {
        // Read at confirm time, so it may be set any time before OK is pressed. With none set, OK
        // only closes the dialog.
        continueListener = listener;
    }


}
