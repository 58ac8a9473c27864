/*
 * Lets the user pick how a payment request is sent, then fills and checks the recipient and
 * message fields for that choice. buildSendingModes turns the session's sending-mode categories
 * into a row of tappable labels. A tap runs sendingModeClickListener, which records the mode in
 * sendingMode, shows only the fields that mode needs and applies the category's character limit to
 * the message. Contact-picker results arrive through contactResultListener, registered in onStart
 * and removed in onDestroy, and go into the phone or email field according to the current mode.
 * onSendClicked validates against the current mode and hands the four values to the send listener.
 */
package il.co.calrivia.meshulam.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.constants.PaymentFlow;
import il.co.calrivia.meshulam.constants.PaymentRequestScreen;
import il.co.calrivia.meshulam.date.Category;
import il.co.calrivia.meshulam.date.ContactInfo;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.EditTextFilters;
import il.co.calrivia.meshulam.util.Log;
import il.co.calrivia.meshulam.util.ScreenUtils;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

/**
 * Displays all sending options for a payment requirement
 * (sending modes: "1" SMS, "2" mail, "3" WhatsApp).
 */

public class SendingPaymentRequirementFragment extends BaseFragment {

    /**
     * Row that receives one label per sending mode, with weighted spacers between the labels.
     */
    private LinearLayout sendingModeLayout;
    private AlefEditText phoneEditText;
    private AlefEditText emailEditText;
    private AlefEditText messageEditText;
    private AlefTextView linkText;
    private AlefTextView sendText;
    private View sendContainer;
    private AlefTextView sendingTitle;
    private AlefTextView errorText;
    /**
     * Id of the selected sending mode; set from the arguments or by a tap on a mode label, and
     * read by the contact, text-watcher and send logic to decide which fields count.
     */
    private String sendingMode;

    /**
     * Error texts loaded in bindPresenter and shown by onSendClicked.
     */
    private String emptyFieldsMessage;
    private String emailErrorMessage;
    private String phoneErrorMessage;

    /**
     * Values taken from the fragment arguments and written into the fields in bindPresenter.
     */
    private String initialPhone;
    private String initialEmail;
    private String initialMessage;
    /**
     * Padding of the message field in pixels, converted from 12dp; it is reapplied after every
     * background change.
     */
    private int paddingPx;

    /**
     * Listeners set by the owner; every call site checks for null, so any of them may stay unset.
     */
    private PaymentRequestScreen.OnMeshulamPlusRequiredListener plusRequiredListener;
    private PaymentFlow.PhoneValidationListener contactPickerListener;
    private PaymentRequestScreen.OnSendPaymentRequirementListener paymentRequirementListener;

    private final View.OnClickListener sendingModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Category attached to the label in buildSendingModes.
            Category category = (Category) view.getTag();

            // Check if user requires upgrading package
            if (category.isMeshulamPlus() && plusRequiredListener != null) {
                // A plus-only mode is not selected, so the previous mode, fields and highlights
                // stay as they were; when no plus listener is set, the mode is selected like any
                // other.
                plusRequiredListener.onMeshulamPlusRequired();
                return;
            }

            // An id other than "1", "2" or "3" matches no case, so sendingMode and field
            // visibility stay unchanged while the highlight and limit below still apply.
            switch (category.getId()) {
                case "1":
                    sendingMode = "1";
                    // Phone mode leaves the message background and error text as they are, because
                    // the length check below decides them.
                    phoneEditText.setVisibility(View.VISIBLE);
                    emailEditText.setVisibility(View.GONE);
                    messageEditText.setVisibility(View.VISIBLE);
                    linkText.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    sendingMode = "2";
                    phoneEditText.setVisibility(View.GONE);
                    emailEditText.setVisibility(View.VISIBLE);
                    messageEditText.setVisibility(View.VISIBLE);
                    linkText.setVisibility(View.VISIBLE);
                    // Email and WhatsApp get no length error from the watcher, so any error state
                    // left from phone mode is cleared here.
                    messageEditText.setBackgroundResource(R.drawable.box_transparent);
                    errorText.setText("");
                    break;
                case "3":
                    sendingMode = "3";
                    phoneEditText.setVisibility(View.GONE);
                    emailEditText.setVisibility(View.GONE);
                    messageEditText.setVisibility(View.VISIBLE);
                    linkText.setVisibility(View.VISIBLE);
                    messageEditText.setBackgroundResource(R.drawable.box_transparent);
                    errorText.setText("");
                    break;
            }

            // The tapped label gets full opacity and every other child, spacers included, is
            // dimmed to 30%.
            for (int index = 0; index < sendingModeLayout.getChildCount(); ++index) {
                View itemView = sendingModeLayout.getChildAt(index);

                // findViewWithTag matches the tag with equals, so this compares each child with
                // the label holding this category.
                if (sendingModeLayout.findViewWithTag(category) == itemView) {
                    itemView.setAlpha(1f);
                } else {
                    itemView.setAlpha(.3f);
                }
            }

            // Apply characters limit
            EditTextFilters.applyFiltersWithLength(messageEditText, category.getTextCharactersLimit());

            // Flags a message already longer than the new limit, e.g. 100 characters when
            // switching to a mode limited to 70; unlike the watcher, this runs for every mode.
            if (messageEditText.getText().length() > category.getTextCharactersLimit()) {
                messageEditText.setBackgroundResource(R.drawable.box_error);
                errorText.setText(getApp().getProcessManager().getFormatted("error_sms_message_field", R.string.error_sms_message_field, String.valueOf(category.getTextCharactersLimit())));
            }

            // Background changes reset the padding
            messageEditText.setPadding(paddingPx, paddingPx / 2, paddingPx, 0);
            // The send container is made visible once a mode has been chosen.
            sendContainer.setVisibility(View.VISIBLE);
        }
    };

    // Receives results from the contact picker
    private final PaymentFlow.ContactListener contactResultListener = new PaymentFlow.ContactListener() {

        @Override
        public void onContactRead(ContactInfo contactInfo) {
            // A full contact read from the picker, checked against the current mode.
            onContactSelected(contactInfo);
        }

        @Override
        public void onPhoneOrEmailSelected(String value) {
            // A single phone or email the user picked from a contact with several; it skips the
            // multiple-choice check.
            applyContactValue(value);
        }
    };

    /**
     * Check returned value from contact picker controller
     */
    private void onContactSelected(ContactInfo contactInfo) {

        Log.logPair("CONTACT", contactInfo.getName() + contactInfo.getPhone() + contactInfo.getEmail());

        // In phone mode a contact without a phone (read as "") clears the phone field and stops.
        if (sendingMode.equalsIgnoreCase("1") && contactInfo.getPhone().isEmpty()) {
            clearPhoneField();
            return;
        }

        // When the contact has several numbers or addresses, the picker returns a marker string in
        // place of the value. On that marker the flow is asked to open the choice list, true for
        // phones and false for emails, and the chosen value comes back through
        // onPhoneOrEmailSelected.
        String phoneResult = contactInfo.getPhone();
        String emailResult = contactInfo.getEmail();

        if (sendingMode.equalsIgnoreCase("1")) {
            if (!phoneResult.equalsIgnoreCase("multipleNumbersChoice"))
                applyContactValue(phoneResult);
            else getApp().getPaymentRequestScreen().getPaymentFlow().openPhonesOrEmails(true);
        } else {
            // Any mode other than "1", WhatsApp included, takes the email value.
            if (!emailResult.equalsIgnoreCase("multipleMailsChoice"))
                applyContactValue(emailResult);
            else getApp().getPaymentRequestScreen().getPaymentFlow().openPhonesOrEmails(false);
        }
    }

    /**
     * Writes a picked contact value into the field of the current mode; in phone mode a number is
     * kept only if its normalized form starts with a known prefix.
     */
    private void applyContactValue(String value) {
        if (sendingMode.equalsIgnoreCase("1")) {
            value = getApp().getPaymentRequestScreen().getPaymentFlow().normalizePhone(value);
            // Splits the normalized number after its third character, e.g. a ten-character value
            // gives a three-character prefix and a seven-character rest; the value needs at least
            // three characters.
            String code = value.substring(0, 3);
            String phoneNumber = value.substring(3, value.length());

            // The prefix must be a key of the session's phone-prefix map; otherwise the phone
            // listener is told the number is invalid and the field is cleared.
            if (getApp().getSession().getData().getPhonePrefixes().containsKey(code)) {
                // Prefix and rest are joined back unchanged, so the field gets the whole
                // normalized number.
                phoneEditText.setText(new StringBuilder(code + phoneNumber));
            } else {
                clearPhoneField();
            }
        } else {
            emailEditText.setText(value);
        }
    }

    /**
     * Checks run in order and only the first failure is shown: any required field empty, then
     * phone validity in mode "1", then email validity in mode "2"; mode "3" needs only the
     * message.
     */
    private void onSendClicked(View v) {
        final String phoneResult = phoneEditText.getText().toString(),
                emailResult = emailEditText.getText().toString(),
                messageResult = messageEditText.getText().toString();


        // Required fields per mode: the message always, the phone for "1", the email for "2".
        if (messageResult.isEmpty() || (sendingMode.equalsIgnoreCase("1") && phoneResult.isEmpty()) || (sendingMode.equalsIgnoreCase("2") && emailResult.isEmpty())) {
            errorText.setText(emptyFieldsMessage);
        } else if (sendingMode.equalsIgnoreCase("1") && !Validator.isValidId(phoneResult)) {
            errorText.setText(phoneErrorMessage);
        } else if (sendingMode.equalsIgnoreCase("2") && !Validator.isValidEmail(emailResult)) {
            errorText.setText(emailErrorMessage);
        } else {
            // With no send listener set, a valid form does nothing.
            if (paymentRequirementListener != null) {
                // Sends only when the message length is within the integer held in the message
                // field's tag, the same value the watcher reports as the limit; a longer message
                // makes the press do nothing.
                if (messageEditText.getText().length() <= ((int) messageEditText.getTag())) {
                    errorText.setText("");
                    paymentRequirementListener.onSendPaymentRequirement(phoneResult, emailResult, sendingMode, messageResult);
                }
            }
        }
    }

    /**
     * Builds one label per sending mode from the session data, then selects the mode given in the
     * arguments, if any.
     */
    private void buildSendingModes() {

        final List<Category> categories = getApp().getSession().getData().getSendingModes();

        // The list is walked from last to first, so labels appear in reverse list order; a spacer
        // follows each label except the one for the first category.
        for (int index = categories.size() - 1; index >= 0; --index) {
            final Category category = categories.get(index);

            AlefTextView textView = new AlefTextView(getBaseActivity());
            // Each label is 75dp wide and starts dimmed until it is selected.
            int width = ScreenUtils.dpToPixels(getBaseActivity(), 75);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setAlpha(.3f);

            // Email uses 20dp between icon and text, the other modes 10dp.
            int iconResId = 0, padding = 10;
            switch (category.getId()) {
                case "2":
                    iconResId = R.drawable.mail;
                    padding = 20;
                    break;
                case "3":
                    iconResId = R.drawable.whatsapp;
                    break;
                case "1":
                    iconResId = R.drawable.sms;
                    break;
            }

            // Only ids "1", "2" and "3" have icons; for any other id, iconResId stays 0.
            Drawable image = getBaseActivity().getResources().getDrawable(iconResId);
            // setCompoundDrawables draws with the drawable's existing bounds, so the intrinsic
            // size is set here first.
            int iconHeight = image.getIntrinsicHeight(), iconWidth = image.getIntrinsicWidth();
            image.setBounds(0, 0, iconWidth, iconHeight);

            textView.setCompoundDrawables(null, image, null, null);
            textView.setCompoundDrawablePadding(ScreenUtils.dpToPixels(getBaseActivity(), padding));
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(sendingModeClickListener);
            // The category tag is what the click listener and the default selection below use to
            // find this label.
            textView.setTag(category);
            textView.setText(category.getTitle());
            textView.setTextColor(getBaseActivity().getResources().getColor(R.color.meshulam_grey));
            textView.setTextSize(15);
            sendingModeLayout.addView(textView);

            // Zero-size spacers with weight 1 share the free width equally, spreading the
            // fixed-width labels across the row.
            if (index != 0) {
                View spacer = new View(getBaseActivity());
                LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, 0);
                spacerParams.weight = 1f;
                spacer.setLayoutParams(spacerParams);
                sendingModeLayout.addView(spacer);
            }
        }

        // Init default sending mode
        if (sendingMode != null)
            sendingModeLayout.findViewWithTag(categories.get(Integer.parseInt(sendingMode) - 1)).performClick();
    }

    /**
     * Clear phone number field if we have a problematic number
     */
    private void clearPhoneField() {
        // Without a listener nothing happens; with one, the listener is told the number is invalid
        // before the field is cleared.
        if (contactPickerListener != null) {
            contactPickerListener.onPhoneInvalid();
            phoneEditText.setText("");
        }
    }

    @Override
    public String getTitle() {
        // The simple class name serves as the title.
        return getClass().getSimpleName();
    }

    @Override
    protected void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);

        // Each argument is optional; a missing key leaves its initial value null.
        if (args.containsKey("phone"))
            initialPhone = args.getString("phone");

        if (args.containsKey("email"))
            initialEmail = args.getString("email");

        if (args.containsKey("message")) {
            initialMessage = args.getString("message");
            // An empty message with a name present is replaced by the formatted default message,
            // built from the name and the session stats note, followed by a newline; the empty
            // original adds nothing after it.
            if (initialMessage != null && initialMessage.isEmpty() && args.containsKey("name"))
                initialMessage = getApp().getProcessManager().getFormatted("api_far_payment_default_message", R.string.api_far_payment_default_message,
                        args.getString("name"),
                        getApp().getSession().getStats().getNote())
                        + "\n" + initialMessage;
        }

        if (args.containsKey("sending_mode"))
            sendingMode = args.getString("sending_mode");

        // Converted once so the click listener and the text watcher share the same padding value.
        paddingPx = ScreenUtils.dpToPixels(getApp(), 12);
    }

    @Override
    protected void bindViews(View rootView) {
        sendingTitle = (AlefTextView) rootView.findViewById(R.id.tvSendingTitle);
        sendingModeLayout = (LinearLayout) rootView.findViewById(R.id.llSendingModeLayout);
        phoneEditText = (AlefEditText) rootView.findViewById(R.id.etPhone);
        emailEditText = (AlefEditText) rootView.findViewById(R.id.etEmail);
        messageEditText = (AlefEditText) rootView.findViewById(R.id.etMessage);
        linkText = (AlefTextView) rootView.findViewById(R.id.tvLink);
        errorText = (AlefTextView) rootView.findViewById(R.id.tvErrorFields);
        sendContainer = rootView.findViewById(R.id.flSend);
        sendText = (AlefTextView) rootView.findViewById(R.id.tvSend);

        // Called after all views are bound, because the default selection it performs changes the
        // phone, email, message, link, error and send views.
        buildSendingModes();
    }

    @Override
    protected void bindPresenter(TextFormatter text) {
        sendingTitle.setText(text.getText("sending_screen_title", R.string.sending_screen_title));
        phoneEditText.setHint(text.getText("sending_payment_phone_placeholder", R.string.sending_payment_phone_placeholder));
        phoneEditText.setText(initialPhone);
        emailEditText.setHint(text.getText("sending_payment_email_placeholder", R.string.key_sending_payment_email_placeholder));
        emailEditText.setText(initialEmail);
        messageEditText.setText(initialMessage);
        linkText.setText(text.getText("transaction_sending_method_add_mail", R.string.transaction_sending_method_add_mail));
        sendText.setText(text.getText("sending_payment_screenbtn", R.string.sending_payment_screenbtn));

        emptyFieldsMessage = text.getText("api_signup_fields_empy", R.string.api_signup_fields_empy);
        phoneErrorMessage = text.getText("api_sign_up_fields_error_phone", R.string.api_signup_fields_error_phone);
        emailErrorMessage = text.getText("api_edit_account_setting_error_email", R.string.api_edit_account_setting_error_email);
    }

    /**
     * Set listener to open phone/email book picker
     */
    public void setContactPickerListener(PaymentFlow.PhoneValidationListener listener) {
        contactPickerListener = listener;
    }

    public void setPlusRequiredListener(PaymentRequestScreen.OnMeshulamPlusRequiredListener listener) {
        plusRequiredListener = listener;
    }

    /**
     * Set listener to send the payment requirement
     */
    public void setPaymentRequirementListener(PaymentRequestScreen.OnSendPaymentRequirementListener listener) {
        paymentRequirementListener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_sending_payment_requirement;
    }

    @Override
    protected void initViews() {

        // A touch that ends near the left edge opens the contact picker. The raw x must be within
        // the left compound drawable's width plus the left padding plus 150 px, e.g. 48 + 36 + 150
        // = 234 px. The field must have a left compound drawable.
        phoneEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick is called for every touch event so the view's click handling still
                // fires.
                v.performClick();

                if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() <= phoneEditText.getCompoundDrawables()[0].getBounds().width() + phoneEditText.getPaddingLeft() + 150) {
                    if (contactPickerListener != null)
                        contactPickerListener.onPrimaryAction();
                    // Returning true consumes the up event, so the text field does not handle this
                    // touch itself.
                    return true;
                }

                // Other touches fall through to the normal text field handling.
                return false;
            }
        });

        // Same picker trigger as the phone field, measured against the email field's own drawable
        // and padding.
        emailEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();

                if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() <= emailEditText.getCompoundDrawables()[0].getBounds().width() + emailEditText.getPaddingLeft() + 150) {
                    if (contactPickerListener != null)
                        contactPickerListener.onPrimaryAction();
                    return true;
                }

                return false;
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only phone mode flags an over-long message here; in other modes each edit resets
                // the normal background and clears the error text, including errors shown by
                // onSendClicked.
                if (sendingMode.equalsIgnoreCase("1") && s.length() > ((int) messageEditText.getTag())) {
                    messageEditText.setBackgroundResource(R.drawable.box_error);
                    errorText.setText(getApp().getProcessManager().getFormatted("error_sms_message_field", R.string.error_sms_message_field, messageEditText.getTag() + ""));
                } else {
                    messageEditText.setBackgroundResource(R.drawable.box_transparent);
                    errorText.setText("");
                }
                // Reapplied after each background change, as in the mode click listener.
                messageEditText.setPadding(paddingPx, paddingPx / 2, paddingPx, 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The send container acts as the send button.
        sendContainer.setOnClickListener(this::onSendClicked);
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("payment_requirement_header_title", R.string.payment_requirement_header_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pan mode shifts the window to keep the focused field visible instead of resizing it; it
        // is set here before super and again in onStart.
        if (getApp().getCurrentActivity() != null && getApp().getCurrentActivity().getWindow() != null)
            getApp().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters the contact listener that onStart registered.
        getApp().getPaymentRequestScreen().getPaymentFlow().removeListener(contactResultListener);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Registers on every start so picker results reach this fragment; removal happens only in
        // onDestroy.
        getApp().getPaymentRequestScreen().getPaymentFlow().addListener(contactResultListener);

        if (getApp().getCurrentActivity() != null && getApp().getCurrentActivity().getWindow() != null)
            getApp().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        super.onStart();
    }
}
