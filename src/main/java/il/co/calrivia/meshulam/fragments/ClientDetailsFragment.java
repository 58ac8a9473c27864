/*
 * Collects a client's name, phone (a prefix spinner plus a local number) and optional e-mail, then
 * passes them to the payment-details listener. The fields can be filled from a contact that the
 * payment flow reads, through contactListener, which is registered in onStart and removed in
 * onDestroy. They can also be filled from a given Summary, which also dims and disables the form.
 * Touching the left end of the name field asks contactPicker to start picking a contact, and a
 * contact that cannot be used calls its onPhoneInvalid and clears the form. Error texts are loaded
 * in bindPresenter and used by onContinueClick.
 */
package il.co.calrivia.meshulam.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.date.ContactInfo;
import il.co.calrivia.meshulam.constants.PaymentFlow.ContactListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.PaymentDetailsListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.PhoneValidationListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.TransactionType;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.Summary;
import il.co.calrivia.meshulam.util.Log;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientDetailsFragment extends ChargeFormFragment {

    private View continueContainer;
    private View contentContainer;
    private AlefEditText nameField, phoneField, emailField;
    private Spinner prefixSpinner;
    private AlefTextView continueText, errorView, documentNoteView;

    private String emptyFieldsMessage, nameErrorMessage, phoneErrorMessage, emailErrorMessage;

    private int transactionType;

    private PhoneValidationListener contactPicker;
    private PaymentDetailsListener paymentListener;

    private Summary clientInfo;

    /**
     * setEnabled on a container does not reach its children, so every descendant is disabled one
     * by one, going down into nested groups.
     */
    private void disableChildren(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            child.setEnabled(false);
            if (child instanceof ViewGroup) {
                disableChildren((ViewGroup) child);
            }
        }
    }

    /**
     * The contact's name goes into nameField and its e-mail into emailField. Its phone is split into
     * prefix and rest by selectPhonePrefix. A phone of "multipleNumbersChoice" instead tells the contacts
     * helper to offer a choice of numbers. A null or empty phone counts as a failure and clears the
     * form.
     */
    private void onContactPicked(ContactInfo contactInfo) {
        // Logs the name, phone and e-mail joined together with no separator.
        Log.logPair("CONTACT", contactInfo.getName() + contactInfo.getPhone() + contactInfo.getEmail());
        if (contactInfo.getPhone() == null || contactInfo.getPhone().isEmpty()) {
            handleContactFailure();

        } else {
            String contactEmail = contactInfo.getEmail();
            // A null or empty e-mail clears the field rather than leaving an old value in place.
            emailField.setText((contactEmail != null && !contactEmail.isEmpty()) ? contactEmail : "");

            String contactName = contactInfo.getName();
            String contactPhone = contactInfo.getPhone();

            nameField.setText(contactName);

            if (!contactPhone.equals("multipleNumbersChoice")) {
                selectPhonePrefix(contactPhone);
            } else {
                getApp().getPaymentRequestScreen().getPaymentFlow().openPhonesOrEmails(true);
            }
        }
    }

    /**
     * Done on the phone keyboard hides the keyboard and moves focus to the e-mail field. Returning
     * false lets the default editor handling go on as well.
     */
    private boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
        if (actionID == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            emailField.requestFocus();
        }

        return false;
    }

    /**
     * The normalized phone's first three characters are the prefix and the rest is the local
     * number. A ten-character normalized number gives a three-character prefix and a
     * seven-character local part. The normalized form must be at least three characters long for
     * the substring calls to work. An empty phone is ignored without reporting a failure.
     */
    private void selectPhonePrefix(String phone) {
        if (phone.isEmpty()) {
            return;
        }

        String normalizedPhone = getApp().getPaymentRequestScreen().getPaymentFlow().normalizePhone(phone);
        String prefix = normalizedPhone.substring(0, 3);
        String localNumber = normalizedPhone.substring(3, normalizedPhone.length());

        // The prefix must be a key of the session's prefix map. Otherwise the contact counts as a
        // failure and the form is cleared.
        if (getApp().getSession().getData().getPhonePrefixes().containsKey(prefix)) {
            int prefixIndex = ((ArrayAdapter) prefixSpinner.getAdapter()).getPosition(prefix);
            prefixSpinner.setSelection(prefixIndex);
            phoneField.setText(localNumber);
        } else {
            handleContactFailure();
        }
    }

    private void showError(String message) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }

    /**
     * The spinner shows the map's values in sorted order, followed by an empty entry that stands
     * for no prefix chosen.
     */
    private void setupPrefixSpinner() {
        List<String> prefixes = new ArrayList<>(getApp().getSession().getData().getPhonePrefixes().values());
        Collections.sort(prefixes);
        // The blank is added after sorting so that it stays in the last position, which getCount
        // hides and setSelection picks.
        prefixes.add("");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_spinner_item, prefixes) {
            @Override
            public int getCount() {
                return prefixes.size() - 1; // (nothing) at the bottom of the spinner
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                // The Alef typeface is loaded from the assets each time a row view is built, both
                // here and in getView.
                Typeface tfReg = Typeface.createFromAsset(getBaseActivity().getAssets(), "Alef_Regular.ttf");
                tv.setTypeface(tfReg);
                tv.setTextColor(getResources().getColor(R.color.meshulam_grey));

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView text = (TextView) v;

                Typeface tfReg = Typeface.createFromAsset(getBaseActivity().getAssets(), "Alef_Regular.ttf");
                text.setTypeface(tfReg);
                text.setTextColor(getResources().getColor(R.color.meshulam_grey));
                text.setGravity(Gravity.CENTER);

                return v;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prefixSpinner.setAdapter(spinnerArrayAdapter);
        prefixSpinner.setSelection(prefixes.size() - 1); // (nothing) by default
    }

    /**
     * Nothing happens when no contactPicker is set, so the fields are kept as they are.
     */
    private void handleContactFailure() {
        if (contactPicker != null) {
            contactPicker.onPhoneInvalid();
            clearFields();
        }
    }

    private void clearFields() {
        nameField.setText("");
        phoneField.setText("");
        // Clearing selects the first sorted prefix, not the blank entry at the end of the list.
        prefixSpinner.setSelection(0);
        emailField.setText("");
    }

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);
        // args is used without a null check, so this fragment must be given a bundle.
        if (args.containsKey("transaction_type_id")) {
            transactionType = args.getInt("transaction_type_id");
        }
    }

    @Override
    protected void bindViews(View v) {
        // super.bindViews must run first because it sets the step-bar views clientDetailsText and
        // paymentDetailsText that are styled next.
        super.bindViews(v);

        clientDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
        clientDetailsText.setTypeface(Typeface.BOLD);

        // transactionType comes from onArgumentsReady. For a cash transaction the payment-details
        // step is hidden from the bar.
        if (transactionType == TransactionType.CASH.ordinal()) {
            paymentDetailsText.setVisibility(View.GONE);
        }

        contentContainer = v.findViewById(R.id.llContainer);

        emailField = (AlefEditText) v.findViewById(R.id.etEmail);
        nameField = (AlefEditText) v.findViewById(R.id.etClient);
        documentNoteView = (AlefTextView) v.findViewById(R.id.tvDocumentNote);
        phoneField = (AlefEditText) v.findViewById(R.id.etTelephone);
        continueContainer = v.findViewById(R.id.flContinue);
        continueText = (AlefTextView) v.findViewById(R.id.tvContinue);
        prefixSpinner = (Spinner) v.findViewById(R.id.spinner);
        // Needs prefixSpinner, found just above.
        setupPrefixSpinner();

        errorView = (AlefTextView) v.findViewById(R.id.tvErrorFields);
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        super.bindPresenter(textFormatter);

        nameField.setHint(
                textFormatter.getText("api_deal_step_client_deails_hint_client_name", R.string.api_deal_step_client_deails_hint_client_name)
        );

        documentNoteView.setText(textFormatter.getText("client_details_document_note", R.string.client_details_document_note));

        phoneField.setHint(
                textFormatter.getText("api_deal_step_client_deails_hint_phone", R.string.api_deal_step_client_deails_hint_phone)
        );

        emailField.setHint(
                textFormatter.getText("api_deal_step_client_deails_hint_email", R.string.api_deal_step_client_deails_hint_email)
        );

        continueText.setText(
                textFormatter.getText("api_deal_step_client_deails_btn_continue", R.string.api_deal_step_client_deails_btn_continue)
        );

        // These messages are cached here and read later by onContinueClick and showError.
        emptyFieldsMessage = textFormatter.getText("api_signup_fields_empy", R.string.api_signup_fields_empy);
        nameErrorMessage = textFormatter.getText("api_signup_fields_error_name", R.string.api_signup_fields_error_name);
        phoneErrorMessage = textFormatter.getText("api_signup_fields_error_phone", R.string.api_signup_fields_error_phone);
        emailErrorMessage = textFormatter.getText("api_deal_step_client_deails_error_email", R.string.api_deal_step_client_deails_error_email);
    }

    public void setContactPicker(PhoneValidationListener contactPicker) {
        this.contactPicker = contactPicker;
    }

    public void setPaymentListener(PaymentDetailsListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    public void setClientInfo(Summary clientInfo) {
        this.clientInfo = clientInfo;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_charge_client_client_details;
    }

    @Override
    protected void initViews() {
        // The name field's touch listener opens the contact picker, and the continue button starts
        // the validation in onContinueClick.
        nameField.setOnTouchListener(contactTouchListener);
        phoneField.setOnEditorActionListener(this::onEditorAction);
        continueContainer.setOnClickListener(this::onContinueClick);

        // setClientInfo must be called before initViews for the form to be prefilled and locked.
        if (clientInfo != null) {
            // client details were given: fill them in, then dim and lock the form
            contentContainer.setAlpha(0.3f);
            contentContainer.setEnabled(false);
            disableChildren((ViewGroup) contentContainer);
            // Summary fields are used as they stand: fullName fills the name, phone is split into
            // prefix and phone, and email fills the e-mail. setText still works on the disabled
            // views.
            nameField.setText(clientInfo.getFullName());
            selectPhonePrefix(clientInfo.getPhone());
            emailField.setText(clientInfo.getEmail());
        }
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("api_deal_step_client_deails_title", R.string.api_deal_step_client_deails_title);
    }

    @Override
    public void onDestroy() {
        getApp().getPaymentRequestScreen().getPaymentFlow().removeListener(contactListener);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // The listener is registered on every start and removed only in onDestroy. The window is
        // changed only when there is a current activity with a window.
        getApp().getPaymentRequestScreen().getPaymentFlow().addListener(contactListener);
        if (getApp().getCurrentActivity() != null && getApp().getCurrentActivity().getWindow() != null) {
            getApp().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        super.onStart();
    }

    private void onContinueClick(View view) {
        String name = nameField.getText().toString().trim();
        // With the blank prefix selected, the selected item is an empty string, so phone is just
        // the local number.
        String prefix = prefixSpinner.getSelectedItem().toString().trim();
        String localNumber = phoneField.getText().toString().trim();
        String phone = prefix + localNumber;
        String email = emailField.getText().toString().trim();

        // A missing paymentListener shows the same empty-fields message as an empty name or an
        // empty local number.
        if (paymentListener == null || !Validator.isNotEmpty(name) || !Validator.isNotEmpty(localNumber)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(emptyFieldsMessage);
            return;
        }

        // Only the first failing check sets the message: name, then the full phone, then the
        // e-mail. The e-mail is checked only when it is not empty.
        String errorMessage = null;

        if (!Validator.isNotBlank(name)) {
            errorMessage = nameErrorMessage;

        } else if (!Validator.isValidId(phone)) {
            errorMessage = phoneErrorMessage;

        } else if (!email.trim().isEmpty() && !Validator.isValidEmail(email)) {
            errorMessage = emailErrorMessage;
        }

        if (errorMessage != null) {
            showError(errorMessage);
            return;
        }

        if (paymentListener != null) {
            // The listener is called only when the phone, the name and the e-mail all pass their
            // checks here. Otherwise the click ends with no message shown.
            if (Validator.isValidId(phone) && Validator.isNotBlank(name) && Validator.isValidEmail(email)) {
                errorView.setVisibility(View.INVISIBLE);
                getApp().getDialogManager().hideProgress(getApp());
                // strip non-breaking spaces and any non-ASCII characters from the e-mail
                email = email.replaceAll("\\u00A0", "").trim().replaceAll("[^\\x00-\\x7F]", "");
                paymentListener.onContinueToPaymentDetails(name, phone, email);
            }
        }
    }

    /**
     * Routes the payment flow's contact events into this form: a whole contact goes through
     * onContactPicked, and a single chosen number goes straight to selectPhonePrefix.
     */
    private final ContactListener contactListener = new ContactListener() {
        @Override
        public void onContactRead(ContactInfo contact) {
            onContactPicked(contact);
        }

        @Override
        public void onPhoneOrEmailSelected(String phone) {
            selectPhonePrefix(phone);
        }
    };

    /**
     * performClick runs for every touch event, not only on release. On release, a touch whose raw
     * screen x is no more than the left drawable's width, plus the left padding, plus 150 px
     * counts as a tap on the contact icon. For example, a 48 px drawable with 16 px padding gives
     * 214. The name field must have a left compound drawable, or the bounds lookup fails. The
     * touch is consumed only when it lands there.
     */
    private final View.OnTouchListener contactTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.performClick();

            if (event.getAction() == MotionEvent.ACTION_UP) {
                final int DRAWABLE_LEFT = 0;
                int extraOffset = 150;
                if (event.getRawX() <= (nameField.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width() +
                        nameField.getPaddingLeft() + extraOffset)) {
                    if (contactPicker != null) {
                        contactPicker.onPrimaryAction(); // touch landed on the left drawable of the name field
                    }

                    return true;
                }
            }

            return false;
        }
    };
}
