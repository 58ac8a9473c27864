/*
 * Drives a payment request form with a price, a free-text description, a client name, a phone
 * prefix and number, and a deal type, ending in a send action that validates the input and hands
 * it to paymentListener. Contact and deal type choices arrive asynchronously from the shared
 * payment flow object. contactListener is added to that flow in onStart and removed in onDestroy,
 * and initViews installs a deal type callback on it. Those callbacks fill the client, phone and
 * deal type fields and store selectedPosition, selectedSubPosition and dealTypeCode, which the
 * send and deal type actions read later. Localized labels and error messages are cached in
 * bindPresenter, and an SMS usage bar is filled from the fragment arguments.
 */
package il.co.calrivia.meshulam.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.date.ContactInfo;
import il.co.calrivia.meshulam.constants.PaymentFlow.ContinueActionListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.DealTypeSelectedListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.ContactListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.PhoneValidationListener;
import il.co.calrivia.meshulam.constants.PaymentRequestScreen.OnContinueToSendPaymentRequirementListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.EditTextFilters;
import il.co.calrivia.meshulam.util.Log;
import il.co.calrivia.meshulam.util.NumberParser;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentRequirementFragment extends NumberInputFragment {

    private View topLayout;
    private AlefTextView priceLabel;
    private AlefEditText priceField;
    private AlefEditText descriptionField;
    private View plusButton;
    /**
     * Forwards the payment flow's contact callbacks. A picked contact goes to onContactPicked, and
     * a single phone or email chosen from a contact with several numbers goes straight to
     * onContactNumberSelected.
     */
    private final ContactListener contactListener = new ContactListener() {
        @Override
        public void onContactRead(ContactInfo contactInfo) {
            onContactPicked(contactInfo);
        }

        @Override
        public void onPhoneOrEmailSelected(String value) {
            onContactNumberSelected(value);
        }
    };

    private ContinueActionListener plusListener;
    private PhoneValidationListener contactPickListener;
    private AlefTextView limitationLabel;
    private AlefTextView documentNoteLabel;
    private AlefTextView clientNameLabel;
    private AlefTextView documentNoteNameLabel;
    private AlefEditText clientField;
    private AlefTextView phoneLabel;
    private Spinner phonePrefixSpinner;
    private AlefEditText phoneField;
    private AlefTextView dealTypeLabel;
    private AlefEditText dealTypeField;
    private View dealTypeButton;
    private AlefTextView errorLabel;
    private AlefTextView sendLabel;
    private View sendLayout;
    /**
     * Stays zero until a deal type is picked. showDealTypeDescription treats zero as nothing
     * selected, and price edits do not reset it.
     */
    private int dealTypeCode;
    private OnContinueToSendPaymentRequirementListener paymentListener;
    private String emptyFieldsMessage;
    private String priceErrorMessage;
    private String nameErrorMessage;
    private String phoneErrorMessage;
    private String creditDescription;
    private String directDebitDescription;
    private DealTypeSelectedListener dealTypeListener;
    /**
     * Holds the index of the chosen deal type in the titles and codes lists. Both it and the
     * payments count go back to dealTypeListener on the next button press, and both drop to 0
     * whenever the price text changes.
     */
    private int selectedPosition;
    private int selectedSubPosition;
    // A tap on the leading drawable area of the client field opens the contact picker
    private final View.OnTouchListener clientTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // performClick runs on every touch event, including down and move, not only on
            // release.
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // getRawX is in screen coordinates, so the hit zone is the leftmost strip up to
                // the left drawable's width plus the left padding plus 150 pixels. With a 48-pixel
                // drawable and 16 of padding, a release at x up to 214 opens the picker and is
                // consumed. Any other touch returns false, so the field keeps its normal focus and
                // cursor handling.
                if (event.getRawX() <= clientField.getCompoundDrawables()[0]
                        .getBounds().width() + clientField.getPaddingLeft() + 150) {

                    if (contactPickListener != null) {
                        contactPickListener.onPrimaryAction();
                    }
                    return true;
                }
            }
            return false;
        }
    };

    private AlefTextView statusLabel;
    private int smsPackageAmount;
    private int smsUsedAmount;
    private ProgressBar progressBar;

    /***
     * private methods
     ***/

    private void onClientFocusChanged(View view, boolean hasFocus) {
        // When the empty client field gains focus, it switches to left gravity. This listener is
        // installed only for right-to-left locales.
        if (clientField.hasFocus()
                && clientField.getText().length() < 1) {
            clientField.setGravity(Gravity.LEFT | Gravity.CENTER);
            clientField.setText("");
        }
    }

    private void onContactPicked(ContactInfo contactInfo) {
        Log.logPair("CONTACT", contactInfo.getName() + contactInfo.getPhone() + contactInfo.getEmail());

        // A null or empty getPhone() aborts and clears the contact fields before any value is used.
        if (contactInfo.getPhone() == null || contactInfo.getPhone().isEmpty()) {

            onContactLookupFailed();
            return;
        }
        String name = contactInfo.getName();
        String number = contactInfo.getPhone();
        clientField.setText(name);
        // The literal "multipleNumbersChoice" marks a contact with several numbers. In that case
        // the flow opens a chooser, and the chosen value returns through
        // contactListener.onPhoneOrEmailSelected. The name is written to clientField in both
        // branches.
        if (!number.equals("multipleNumbersChoice")) {
            onContactNumberSelected(number);
        } else {
            getApp().getPaymentRequestScreen().getPaymentFlow().openPhonesOrEmails(true);
        }
    }

    private void onDealTypeSelected(List titles, List codes, int position, int payments) {
        // Forces the keyboard hidden on the activity window once a deal type arrives.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Code "2" shows the title alone. Other codes append the payments count, so title "T" with
        // payments = 3 reads "T X " + mark + "3". The RTL mark keeps the count on the expected side in
        // right-to-left text.
        if (codes.get(position).equals("2"))
            dealTypeField.setText((String) titles.get(position));
        else
            dealTypeField.setText((String) titles.get(position) + " X " + getResources().getString(R.string.rtl_mark) + String.valueOf(payments));

        selectedPosition = position;
        // showDealTypeDescription reads this code: 5 shows the credit text, 1 shows the direct debit text,
        // and any other nonzero code hides the label.
        dealTypeCode = NumberParser.parseInteger((String) codes.get(position));
        selectedSubPosition = payments;

        showDealTypeDescription();
    }

    private void onSendClicked(View view) {
        priceField.clearFocus();
        // Commas are stripped, so a grouped amount such as "1,250.50" is sent as "1250.50". No
        // numeric parsing happens here, and the listener receives a string.
        String price = priceField.getText().toString().trim().replaceAll(",", "");
        String description = descriptionField.getText().toString();
        String name = clientField.getText().toString().trim();
        String prefix = phonePrefixSpinner.getSelectedItem().toString().trim();
        String phone = phoneField.getText().toString().trim();
        // The selected prefix and the typed digits are joined without a separator, so "052" and
        // "1234567" give "0521234567". Validator.isValidId checks this joined value. While the
        // blank placeholder is still selected, only the typed digits remain.
        String phoneNumber = prefix + phone;
        String type = dealTypeField.getText().toString().trim();

        // When no paymentListener is set, a press does nothing and no error label is shown.
        if (paymentListener != null) {
            if (Validator.isNotEmpty(price)
                    && Validator.isNotBlank(name)
                    && Validator.isValidId(phoneNumber)
                    && Validator.isNotEmpty(type)
            ) {
                errorLabel.setVisibility(View.INVISIBLE);
                // Only the price, description, name, joined phone, deal code and payments count
                // carry data. The remaining slots are passed as empty strings or null.
                paymentListener.onContinueToSendPaymentRequirement(price, description, name, phoneNumber,
                        "", String.valueOf(dealTypeCode), String.valueOf(selectedSubPosition), "", null, null);
            } else {
                // The label is red here because showDealTypeDescription reuses it in grey for deal type
                // descriptions.
                errorLabel.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                errorLabel.setVisibility(View.VISIBLE);
                // Messages are chosen in priority order. An empty name, empty phone digits or
                // empty deal type shows the generic empty-fields text first, even if the price is
                // also missing. Only when those are filled does a missing price, a whitespace-only
                // name or an invalid joined number get its own message. This test checks phone,
                // the digits alone, rather than phoneNumber.
                if (!Validator.isNotEmpty(name) || !Validator.isNotEmpty(phone) || !Validator.isNotEmpty(type)) {
                    errorLabel.setText(emptyFieldsMessage);
                } else if (!Validator.isNotEmpty(price)) {
                    errorLabel.setText(priceErrorMessage);
                } else if (!Validator.isNotBlank(name)) {
                    errorLabel.setText(nameErrorMessage);
                } else if (!Validator.isValidId(phoneNumber)) {
                    errorLabel.setText(phoneErrorMessage);
                }
            }
        }
    }

    private void onPriceFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Leaving the price field reformats its contents through the base class's formatInput.
            formatInput(priceField);
        }
    }

    private void setupDescriptionField(TextFormatter textFormatter) {
        final int maxLength = getApp().getSession().getData().getDescriptionCharactersLimit();

        descriptionField.setHint(textFormatter.getText("api_payment_far_hint_descripcion", R.string.api_payment_far_hint_descripcion));
        descriptionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int color = R.color.meshulam_grey;
                // The counter turns red only when the length equals the limit exactly. With a
                // limit of 100, 99 characters stay grey and 100 turn red. Deleting back below the
                // limit restores grey on the next change.
                if (s.length() == maxLength) {
                    color = android.R.color.holo_red_light;
                }
                limitationLabel.setTextColor(ContextCompat.getColor(getApp(), color));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The counter label states the limit itself, not the number of characters remaining.
        limitationLabel.setText(textFormatter.getFormatted("add_text_picker_text_length_limit",
                R.string.add_text_picker_text_length_limit, String.valueOf(maxLength)));
    }

    private void onContactNumberSelected(String number) {
        String normalizedNumber = getApp().getPaymentRequestScreen().getPaymentFlow().normalizePhone(number);
        // The normalized number is split after a fixed three-character prefix, so "0521234567"
        // becomes "052" and "1234567". The prefix is looked up among the keys of the session's
        // prefix map and then located in the spinner's adapter.
        String normalizedPrefix = normalizedNumber.substring(0, 3);
        String prefixlessNumber = normalizedNumber.substring(3);
        if (getApp().getSession().getData().getPhonePrefixes().containsKey(normalizedPrefix)) {
            int index = ((ArrayAdapter<String>) phonePrefixSpinner.getAdapter()).getPosition(normalizedPrefix);
            phonePrefixSpinner.setSelection(index);
            phoneField.setText(prefixlessNumber);
        } else {
            // Any unknown prefix is reported as invalid and clears the contact fields, but only if
            // contactPickListener is set.
            onContactLookupFailed();
        }
    }

    private void onDealTypeButtonClicked(View view) {
        if (dealTypeListener != null) {
            // Sends the price text as displayed, without the comma stripping that onSendClicked
            // applies. The last picked position and payments count go with it.
            dealTypeListener.onPressedDealType(priceField.getText().toString(), selectedPosition, selectedSubPosition);
        }
    }

    private void onPriceClicked(View view) {
        // Tapping anywhere on the top layout focuses the price field and asks for the keyboard
        // with SHOW_IMPLICIT.
        priceField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getBaseActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.showSoftInput(priceField, InputMethodManager.SHOW_IMPLICIT);
    }

    private void onPlusClicked(View view) {
        plusListener.onFlowContinue();
    }

    private void setupPhonePrefixSpinner() {

        // Only the map's values are shown, and they are sorted as strings, so "02" comes before
        // "050".
        final List<String> phoneExtensions = new ArrayList<>(getApp().getSession().getData().getPhonePrefixes()
                .values());
        Collections.sort(phoneExtensions);
        // Trailing empty entry is hidden from the list and used as the initial "no selection"
        phoneExtensions.add("");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.getBaseActivity(),
                android.R.layout.simple_spinner_item, phoneExtensions) {

            @Override
            public int getCount() {
                // Reporting one less than the list size keeps the trailing blank out of the
                // dropdown, while setSelection can still point at it. With three prefixes,
                // getCount is 3 and the initial selection is index 3.
                return phoneExtensions.size() - 1;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View v = super.getDropDownView(position, convertView, parent);
                // The font is loaded from assets on every call, for each dropdown row and for the
                // selected view alike, so both use Alef and the grey text colour.
                Typeface font = Typeface.createFromAsset(getBaseActivity().getAssets(), "Alef_Regular.ttf");

                ((TextView) v).setTypeface(font);
                ((TextView) v).setTextColor(getResources().getColor(R.color.meshulam_grey));
                return v;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getBaseActivity().getAssets(), "Alef_Regular.ttf");
                ((TextView) v).setTypeface(font);
                ((TextView) v).setTextColor(getResources().getColor(R.color.meshulam_grey));
                return v;
            }
        };

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phonePrefixSpinner.setAdapter(arrayAdapter);
        phonePrefixSpinner.setSelection(phoneExtensions.size() - 1);
    }

    private void showSmsUsage() {
        // Shows the used count against the total, so 30 used of 100 sets max to 100 and progress
        // to 30. Both counts stay zero unless onArgumentsReady found them, which gives an empty
        // bar.
        statusLabel.setText(getApp().getProcessManager().getFormatted("payment_requirement_progress_bar_text",
                R.string.payment_requirement_progress_bar_text, String.valueOf(smsUsedAmount), String.valueOf(smsPackageAmount)));
        progressBar.setMax(smsPackageAmount);
        progressBar.setProgress(smsUsedAmount);
    }

    private void showDealTypeDescription() {
        // A code of zero means no deal type has been chosen, and the label keeps whatever it
        // already shows. A nonzero code takes over errorLabel, the same view onSendClicked uses
        // for validation errors, and shows it in grey.
        if (dealTypeCode != 0) {
            String message = null;
            // The integer is turned back into a string for comparison, so a parsed code of 5
            // matches "5".
            if (String.valueOf(dealTypeCode).equalsIgnoreCase("5"))
                message = creditDescription;
            else if (String.valueOf(dealTypeCode).equalsIgnoreCase("1"))
                message = directDebitDescription;

            if (message != null) {
                errorLabel.setText(message);
                errorLabel.setTextColor(getResources().getColor(R.color.meshulam_grey));
                errorLabel.setVisibility(View.VISIBLE);
            } else errorLabel.setVisibility(View.INVISIBLE);
        }
    }

    private void clearDealTypeOnPriceChange() {
        priceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any price edit invalidates the chosen deal type. The field is blanked, both
                // positions reset, and errorLabel is hidden, which clears a pending error or
                // description. A programmatic setText on priceField also fires this watcher.
                dealTypeField.setText("");
                selectedPosition = 0;
                selectedSubPosition = 0;
                errorLabel.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setupPriceFocusListener() {
        priceField.setOnFocusChangeListener((view, hasFocus) -> onPriceFocusChanged(view, hasFocus));
    }

    private void setTopLayoutClickListener() {
        topLayout.setOnClickListener((view) -> onPriceClicked(view));
    }

    private boolean isRtlLanguage() {
        // Java's Locale can report Hebrew as "iw", so both "iw" and "he" are accepted alongside
        // Arabic, Persian and Urdu.
        String lang = getResources().getConfiguration().locale.getLanguage();
        return "iw".equals(lang) || "ar".equals(lang)
                || "fa".equals(lang) || "ur".equals(lang) || "he".equals(lang);
    }

    @SuppressLint("RtlHardcoded")
    private void setupClientField() {
        clientField.setOnFocusChangeListener((view, hasFocus) -> onClientFocusChanged(view, hasFocus));

        clientField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Switches to right gravity once there are at least two characters. A single
                // character keeps the gravity set on focus, and clearing the text does not switch
                // it back.
                if (clientField.getText().length() > 1) {
                    clientField.setGravity(Gravity.RIGHT | Gravity.CENTER);
                }
            }
        });
    }

    private void setupDealTypeButton() {
        dealTypeButton.setOnClickListener((view) -> onDealTypeButtonClicked(view));
    }

    private void registerDealTypeListener() {
        // Replaces the deal type callback on the shared payment flow, so a deal type picked
        // elsewhere lands in onDealTypeSelected.
        getApp().getPaymentRequestScreen().getPaymentFlow().setDealTypeListener((titles, codes, position, payments) -> onDealTypeSelected(titles, codes, position, payments));
    }

    private void setupSendButton() {
        sendLayout.setOnClickListener((view) -> onSendClicked(view));
    }

    private void onContactLookupFailed() {
        // When contactPickListener is unset, the failure is silent and the fields keep their
        // values.
        if (contactPickListener != null) {
            contactPickListener.onPhoneInvalid();
            resetContactFields();
        }
    }

    private void resetContactFields() {
        clientField.setText("");
        phoneField.setText("");
        // Index 0 is the lowest sorted prefix, not the blank placeholder at the end, so after a
        // failed lookup a real prefix is selected.
        phonePrefixSpinner.setSelection(0);
    }

    /***
     * public methods
     ***/

    public void setContactPickListener(PhoneValidationListener contactPickListener) {
        this.contactPickListener = contactPickListener;
    }

    public void setPlusListener(ContinueActionListener plusListener) {
        this.plusListener = plusListener;
    }

    public void setDealTypeListener(DealTypeSelectedListener dealTypeListener) {
        this.dealTypeListener = dealTypeListener;
    }

    public void setPaymentListener(OnContinueToSendPaymentRequirementListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    public void setDescription(String description) {
        descriptionField.setText(description);
    }

    /***
     * protected methods
     ***/

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_payment_requirement;
    }

    @Override
    protected void initViews() {
        // Each step dereferences fields assigned in bindViews.
        clearDealTypeOnPriceChange();
        setupPriceFocusListener();
        setTopLayoutClickListener();

        if (plusListener != null) {
            // The click handler is attached only if plusListener was set before initViews
            // ran, which is why onPlusClicked does not check for null.
            plusButton.setOnClickListener((view) -> onPlusClicked(view));
        }

        // The contact picker touch zone is attached in every locale, while the gravity handling in
        // setupClientField is limited to right-to-left languages.
        clientField.setOnTouchListener(clientTouchListener);

        if (isRtlLanguage())
            setupClientField();

        setupDealTypeButton();
        registerDealTypeListener();
        setupSendButton();
    }

    @Override
    protected void bindViews(View view) {

        topLayout = view.findViewById(R.id.rlTopLayout);
        priceLabel = (AlefTextView) view.findViewById(R.id.tvPrice);
        priceField = (AlefEditText) view.findViewById(R.id.etPrice);

        descriptionField = (AlefEditText) view.findViewById(R.id.etDescription);
        // Filters are applied as soon as the description field is found, before any text or
        // listener is set on it.
        EditTextFilters.applyFilters(descriptionField);

        plusButton = view.findViewById(R.id.llPlus);
        limitationLabel = (AlefTextView) view.findViewById(R.id.tvLimitation);
        documentNoteLabel = (AlefTextView) view.findViewById(R.id.tvDocumentNote);
        clientNameLabel = (AlefTextView) view.findViewById(R.id.tvClientName);
        documentNoteNameLabel = (AlefTextView) view.findViewById(R.id.tvDocumentNoteName);
        clientField = (AlefEditText) view.findViewById(R.id.etClient);
        phoneLabel = (AlefTextView) view.findViewById(R.id.tvTelephone);
        phonePrefixSpinner = (Spinner) view.findViewById(R.id.spinnerPhonePrefix);
        phoneField = (AlefEditText) view.findViewById(R.id.etTelephone);
        // Needs the spinner lookup above and the session's prefix data, and leaves the spinner on
        // its blank entry.
        setupPhonePrefixSpinner();
        dealTypeLabel = (AlefTextView) view.findViewById(R.id.tvDealType);
        dealTypeButton = view.findViewById(R.id.btnDealType);
        dealTypeField = (AlefEditText) view.findViewById(R.id.etDealType);
        errorLabel = (AlefTextView) view.findViewById(R.id.tvErrorFields);
        sendLayout = view.findViewById(R.id.flSend);
        sendLabel = (AlefTextView) view.findViewById(R.id.tvSend);
        statusLabel = (AlefTextView) view.findViewById(R.id.tvStatus);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Uses statusLabel and progressBar, so it must follow their lookups. The SMS amounts come
        // from onArgumentsReady and stay zero when the arguments lack them.
        showSmsUsage();
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("payment_requirement_header_title",
                R.string.payment_requirement_header_title);
    }

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        // A count missing from the bundle keeps its previous value, which is zero on a fresh
        // instance.
        super.onArgumentsReady(arguments);
        if (arguments.containsKey("sms_package_amount")) {
            smsPackageAmount = arguments.getInt("sms_package_amount");
        }

        if (arguments.containsKey("sms_used_amount")) {
            smsUsedAmount = arguments.getInt("sms_used_amount");
        }
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        priceLabel.setText(textFormatter.getText("api_payment_far_update_price",
                R.string.api_payment_far_update_price));
        priceField.setHint(textFormatter.getText("api_payment_far_hint_amount",
                R.string.api_payment_far_hint_amount));

        setupDescriptionField(textFormatter);

        documentNoteLabel.setText(textFormatter.getFormatted("deal_details_document_note",
                R.string.deal_details_document_note));

        clientNameLabel.setText(textFormatter.getText("api_payment_far_client_name",
                R.string.api_payment_far_client_name));
        documentNoteNameLabel.setText(textFormatter.getText("client_details_document_note",
                R.string.client_details_document_note));

        phoneLabel.setText(textFormatter.getText("api_payment_far_phone",
                R.string.api_payment_far_phone));

        dealTypeLabel.setText(textFormatter.getText("api_payment_far_transaction_type",
                R.string.api_payment_far_transaction_type));

        sendLabel.setText(textFormatter.getText("api_payment_far_send_btn",
                R.string.api_payment_far_send_btn));

        // onSendClicked and showDealTypeDescription read these cached strings later, and they are
        // null until this method runs.
        emptyFieldsMessage = textFormatter.getText("api_signup_fields_empy", R.string.api_signup_fields_empy);
        priceErrorMessage = textFormatter.getText("api_contact_us_fields_error_price",
                R.string.api_contact_us_fields_error_price);
        nameErrorMessage = textFormatter.getText("api_signup_fields_error_name",
                R.string.api_signup_fields_error_name);
        phoneErrorMessage = textFormatter.getText("api_signup_fields_error_phone",
                R.string.api_signup_fields_error_phone);
        creditDescription = textFormatter.getText("credit_description",
                R.string.credit_description);
        directDebitDescription = textFormatter.getText("direct_debit_description",
                R.string.direct_debit_description);
    }

    @Override
    public String getTitle() {
        // Returns the simple class name, "PaymentRequirementFragment", rather than localized text.
        // getScreenName supplies the localized header.
        return this.getClass().getSimpleName();
    }

    /***
     * overridden methods
     ***/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current activity and its window are checked for null before soft input is switched
        // to adjust-pan, and this happens before super.onCreate.
        if (getApp().getCurrentActivity() != null && getApp().getCurrentActivity().getWindow() != null) {
            getApp().getCurrentActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getApp().getPaymentRequestScreen().getPaymentFlow().removeListener(contactListener);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Subscribes contactListener so contact results from the flow reach this form, and
        // onDestroy unsubscribes it. Adjust-pan is applied again on each start.
        getApp().getPaymentRequestScreen().getPaymentFlow().addListener(contactListener);

        if (getApp().getCurrentActivity() != null && getApp().getCurrentActivity().getWindow() != null) {
            getApp().getCurrentActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Re-applies the deal type description after the views restore their own state, using the
        // dealTypeCode this instance still holds.
        showDealTypeDescription();
    }
}
