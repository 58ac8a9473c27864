/*
 * Builds the deal details step of a charge form: a price, a description with a length limit, a
 * payment type, a deal type for credit card payments and a receiving date for cash. bindViews
 * finds the views, bindPresenter sets their texts, and initViews wires the listeners. Two of those
 * listeners are callbacks registered on the app's shared payment flow, and they report picker
 * results back through onPaymentTypeSelected and onDealTypeSelected. The fields
 * selectedPaymentMethod, dealTypeCode, dealTypeIndex and installmentCount hold the current
 * choices, and any price edit resets the deal type ones. submitForm validates the choices and
 * passes them to the ClientDetailsListener, and setDeal turns the form into a dimmed, disabled
 * display of a given Summary.
 */
package il.co.calrivia.meshulam.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.constants.PaymentFlow.ClientDetailsListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.ContinueActionListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.DealTypeSelectedListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.TransactionType;
import il.co.calrivia.meshulam.constants.PaymentFlow.TransactionTypePressedListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.PlusItem;
import il.co.calrivia.meshulam.model.Summary;
import il.co.calrivia.meshulam.util.EditTextFilters;
import il.co.calrivia.meshulam.util.NumberParser;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Uses dateInput, dateFormat, formatInput, createDatePicker, hideKeyboard and the layout and
 * binding hooks it overrides without declaring them, so they come from ChargeFormFragment or above
 * it.
 */
public class ChargeDealDetailsFragment
        extends ChargeFormFragment
{
        //-------------------------------------------------------------------------------------------------
        private ClientDetailsListener continueListener;
        /**
         * Each listener may stay null. The handler that would call it then does nothing, and a
         * null continueListener means submitForm neither validates nor continues.
         */
        private ContinueActionListener plusListener;
        private DealTypeSelectedListener dealTypeListener;

        /**
         * Told only that the payment type button was pressed. The chosen position comes back
         * through the payment flow callback set in setupPaymentTypeSelection, not through this
         * listener.
         */
        private TransactionTypePressedListener paymentTypeListener;
        /**
         * Null until onPaymentTypeSelected accepts a choice. submitForm refuses to continue while
         * it is null, and bindViews reads it to pick the starting visibility of the credit card
         * and cash sections.
         */
        private TransactionType selectedPaymentMethod;
        /**
         * dealTypeCode 0 means no deal type chosen yet; showDealTypeDescription does nothing while it is 0.
         */
        private int dealTypeCode, dealTypeIndex, installmentCount;

        //-------------------------------------------------------------------------------------------------
        private AlefEditText priceInput;
        private AlefEditText descriptionInput;

        /**
         * Shows the chosen deal type label. For a credit card payment, submitForm checks this
         * text, not dealTypeCode, to decide whether a deal type was chosen.
         */
        private AlefEditText dealTypeInput;
        private AlefEditText paymentTypeInput;

        private AlefTextView priceLabel;
        private AlefTextView limitationText;
        private AlefTextView documentNoteText;
        private AlefTextView dealTypeLabel;
        private AlefTextView paymentTypeLabel;
        private AlefTextView receivingPaymentDateLabel;
        /**
         * One line serves both the red validation errors and the grey deal type description.
         * INVISIBLE hides it but keeps its space in the layout.
         */
        private AlefTextView messageText;
        private AlefTextView continueLabel;

        /**
         * Must be a ViewGroup, like formContainer, because initViews casts both to disable their
         * children.
         */
        private View topLayout;
        private View paymentContainer;
        private View receivingPaymentContainer;
        private View plusLayout;
        private View dealTypeButton;
        private View paymentTypeButton;
        private View receivingPaymentDateButton;
        private View continueButton;
        private View formContainer;

        private String emptyFieldsError;
        private String priceError;
        private String creditDescription;
        private String directDebitDescription;
        /**
         * Set through setDeal. When it is non-null as initViews runs, the form is filled from it
         * and then locked.
         */
        private Summary deal;

        //-------------------------------------------------------------------------------------------------
        public void setContinueListener(ClientDetailsListener continueListener)
        {
                // Stores the listener that receives the validated values from submitForm.
                this.continueListener = continueListener;
        }

        //-------------------------------------------------------------------------------------------------
        public void setPlusListener(ContinueActionListener plusListener)
        {
                this.plusListener = plusListener;
        }

        //-------------------------------------------------------------------------------------------------
        public void setDealTypeListener(DealTypeSelectedListener dealTypeListener)
        {
                this.dealTypeListener = dealTypeListener;
        }

        //-------------------------------------------------------------------------------------------------
        public void setPaymentTypeListener(TransactionTypePressedListener paymentTypeListener)
        {
                this.paymentTypeListener = paymentTypeListener;
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        protected int getLayoutResource()
        {
                return R.layout.fragment_charge_client_deal_details;
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        protected void onArgumentsReady(Bundle args)
        {
                super.onArgumentsReady(args);

                // Pan the window instead of resizing it when the keyboard shows
                getApp().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        public String getTitle()
        {
                // Returns the plain class name, while getScreenName returns the localized title of
                // the step.
                return this.getClass().getSimpleName();
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        protected String getScreenName()
        {
                return this.getApp().getProcessManager().getText("api_deal_step_deal_details_title", R.string.api_deal_step_deal_details_title);
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        protected void bindViews(View root)
        {
                super.bindViews(root);

                // top
                topLayout = root.findViewById(R.id.rlTopLayout);
                priceLabel = (AlefTextView) root.findViewById(R.id.tvPrice);
                priceInput = (AlefEditText) root.findViewById(R.id.etPrice);

                // content
                formContainer = root.findViewById(R.id.rlContainer);
                descriptionInput = (AlefEditText) root.findViewById(R.id.etDescription);
                plusLayout = root.findViewById(R.id.llPlus);
                limitationText = (AlefTextView) root.findViewById(R.id.tvLimitation);
                documentNoteText = (AlefTextView) root.findViewById(R.id.tvDocumentNote);
                dealTypeLabel = (AlefTextView) root.findViewById(R.id.tvDealType);
                dealTypeInput = (AlefEditText) root.findViewById(R.id.etDealType);
                dealTypeButton = root.findViewById(R.id.btnDealType);
                paymentContainer = root.findViewById(R.id.llPaymentContainer);
                // selectedPaymentMethod is usually still null on the first bind, so both payment
                // sections start GONE. If the fragment kept a selection while its view was
                // rebuilt, the matching section shows again.
                paymentContainer.setVisibility(isCreditCardSelected() ? View.VISIBLE : View.GONE);
                paymentTypeLabel = (AlefTextView) root.findViewById(R.id.tvPaymentType);
                paymentTypeInput = (AlefEditText) root.findViewById(R.id.etPaymentType);
                paymentTypeButton = root.findViewById(R.id.btnPaymentType);
                receivingPaymentContainer = root.findViewById(R.id.llReceivingPaymentContainer);
                receivingPaymentContainer.setVisibility(isCashSelected() ? View.VISIBLE : View.GONE);
                receivingPaymentDateLabel = (AlefTextView) root.findViewById(R.id.tvReceivingPaymentDate);
                receivingPaymentDateButton = root.findViewById(R.id.btnReceivingPaymentDate);
                messageText = (AlefTextView) root.findViewById(R.id.tvErrorFields);

                // bottom
                continueButton = root.findViewById(R.id.flContinue);
                continueLabel = (AlefTextView) root.findViewById(R.id.tvContinue);
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        protected void bindPresenter(TextFormatter formatter)
        {
                super.bindPresenter(formatter);

                priceLabel.setText(formatter.getText("api_deal_step_deal_details_update_price", R.string.api_deal_step_deal_details_update_price));
                priceInput.setHint(formatter.getText("api_payment_far_hint_amount", R.string.api_payment_far_hint_amount));

                setupDescription(formatter);

                documentNoteText.setText(formatter.getText("deal_details_document_note", R.string.deal_details_document_note));

                dealTypeLabel.setText(formatter.getText("api_deal_step_deal_details_choose_transaction_type", R.string.api_deal_step_deal_details_choose_transaction_type));

                paymentTypeLabel.setText(formatter.getText("api_deal_step_deal_details_choose_payment_type", R.string.api_deal_step_deal_details_choose_payment_type));

                receivingPaymentDateLabel.setText(formatter.getText("api_deal_step_deal_details_receiving_payment_date", R.string.api_deal_step_deal_details_receiving_payment_date));

                // Cached for submitForm, which shows them in messageText. They stay null until
                // bindPresenter runs.
                emptyFieldsError = formatter.getText("api_signup_fields_empy", R.string.api_signup_fields_empy);
                priceError = formatter.getText("api_contact_us_fields_error_price", R.string.api_contact_us_fields_error_price);

                continueLabel.setText(formatter.getText("api_deal_step_deal_details_continue_btn", R.string.api_deal_step_deal_details_continue_btn));

                // Cached for showDealTypeDescription, which uses the credit text for code 5 and
                // the direct debit text for code 1.
                creditDescription = formatter.getText("credit_description", R.string.credit_description);
                directDebitDescription = formatter.getText("direct_debit_description", R.string.direct_debit_description);
        }

        //-------------------------------------------------------------------------------------------------
        private void setupDescription(TextFormatter formatter)
        {
                descriptionInput.setHint(formatter.getText("api_deal_step_deal_details_description", R.string.api_deal_step_deal_details_description));

                // The limit comes from session data and is used for the watcher color, the length
                // filter and the limit message, so all three agree.
                final int textLimit = getApp().getSession().getData().getDescriptionCharactersLimit();

                descriptionInput.addTextChangedListener(new TextWatcher()
                {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
                        {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {
                                // The label is red only when the length equals the limit exactly.
                                // With a limit of 50 it turns red at 50 characters and goes back
                                // to grey at 49.
                                limitationText.setTextColor(ContextCompat.getColor(getApp(), s.length() == textLimit ? android.R.color.holo_red_light : R.color.meshulam_grey));
                        }

                        @Override
                        public void afterTextChanged(Editable s)
                        {
                        }
                });

                // The length filter is applied with the same textLimit that the watcher above
                // compares against.
                EditTextFilters.applyFiltersWithLength(descriptionInput, textLimit);

                // The limit is passed as a string argument into the formatted limit message.
                limitationText.setText(formatter.getFormatted("add_text_picker_text_length_limit", R.string.add_text_picker_text_length_limit, String.valueOf(textLimit)));
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        protected void initViews()
        {
                // All listeners are attached before a deal is loaded below, so the price watcher
                // is already in place when priceInput is filled from the deal.
                setupPriceWatcher();
                setupPriceFocusListener();

                setupTopLayoutClick();

                setupPlusClick();

                setupPaymentTypeClick();

                // Registers on the payment flow held by the app's payment request screen, so the
                // payment type picker's result reaches onPaymentTypeSelected as a position.
                setupPaymentTypeSelection();

                setupDealTypeClick();

                // Deal type picker results reach onDealTypeSelected as parallel label and code
                // lists, the chosen index and the number of payments.
                setupDealTypeSelection();

                setupReceivingDateClick();

                setupContinueClick();

                // When a deal was given through setDeal, the step becomes a read-only display of
                // it.
                if(deal != null){

                    topLayout.setEnabled(false);
                    // Only direct children are disabled. Views nested deeper keep their own
                    // enabled state.
                    for(int i=0; i<((ViewGroup) topLayout).getChildCount(); i++){

                        ((ViewGroup) topLayout).getChildAt(i).setEnabled(false);
                    }
                    // Dims the locked section to 30% opacity to show that it cannot be used.
                    topLayout.setAlpha(0.3f);

                    formContainer.setEnabled(false);
                    for(int i=0; i<((ViewGroup) formContainer).getChildCount(); i++){

                        ((ViewGroup) formContainer).getChildAt(i).setEnabled(false);

                    }
                    formContainer.setAlpha(0.3f);

                    // The price watcher from setupPriceWatcher fires here. It clears the deal type
                    // text, resets dealTypeCode, dealTypeIndex and installmentCount and hides
                    // messageText.
                    priceInput.setText(deal.getPaymentSum());

                    // The stored description is HTML, so it is converted to styled text before it
                    // is shown.
                    descriptionInput.setText(Html.fromHtml(deal.getPaymentDesc()));
                }
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        public void onResume()
        {
                // The input mode is a property of the activity's window, not of this fragment, so
                // it is set again on every resume and not only in onArgumentsReady.
                getApp().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                super.onResume();
        }

        //-------------------------------------------------------------------------------------------------
        @Override
        public void onViewStateRestored(Bundle savedInstanceState)
        {
                super.onViewStateRestored(savedInstanceState);

                // Rebuilds the Long millisecond tag that submitForm reads from the date text
                // currently shown in dateInput.
                String dateText = dateInput.getText().toString();

                if (!dateText.isEmpty())
                {
                        try
                        {
                                Calendar calendar = Calendar.getInstance();
                                Calendar now = Calendar.getInstance();

                                now.setTimeInMillis(System.currentTimeMillis());

                                calendar.setTime(dateFormat.parse(dateText));

                                // Keeps the parsed day but takes the hour, minute and second from
                                // the current time. Milliseconds keep whatever value the parse
                                // gave.
                                calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                                calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                                calendar.set(Calendar.SECOND, now.get(Calendar.SECOND));

                                dateInput.setTag(calendar.getTimeInMillis());
                        }
                        catch (ParseException ex)
                        {
                                // If parsing fails, the tag is left as it was.
                                ex.printStackTrace();
                        }
                }

                // Shows the grey description again for whatever deal type code the fragment still
                // holds.
                showDealTypeDescription();
        }

        //-------------------------------------------------------------------------------------------------
        private void showDealTypeDescription()
        {
                // This shows an informational line in grey, not an error.
                // Code 5 shows creditDescription, code 1 shows directDebitDescription. Any other
                // non-zero code hides the line, and INVISIBLE keeps its space in the layout.
                if (dealTypeCode != 0)
                {
                        String description = null;

                        // Compares the decimal text of the int, so this is the same as testing
                        // dealTypeCode against 5 and then 1.
                        if (String.valueOf(dealTypeCode).equalsIgnoreCase("5"))
                        {
                                description = creditDescription;
                        }
                        else if (String.valueOf(dealTypeCode).equalsIgnoreCase("1"))
                        {
                                description = directDebitDescription;
                        }

                        if (description != null)
                        {
                                messageText.setText(description);
                                messageText.setTextColor(getResources().getColor(R.color.meshulam_grey));

                                messageText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                                messageText.setVisibility(View.INVISIBLE);
                        }
                }
        }

        //-------------------------------------------------------------------------------------------------
        private void setupPriceWatcher()
        {
                // The deal type picker is opened with the current price, so any price edit throws
                // away the chosen deal type, its code and installments.
                priceInput.addTextChangedListener(new TextWatcher()
                {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
                        {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {
                        }

                        @Override
                        public void afterTextChanged(Editable s)
                        {
                                // Runs after every change to the price, including text set from
                                // code, as in initViews.
                                dealTypeInput.setText("");
                                dealTypeCode = 0;
                                dealTypeIndex = 0;
                                installmentCount = 0;
                                // Hides the grey description of the discarded deal type, and any
                                // error shown in the same line.
                                messageText.setVisibility(View.INVISIBLE);
                        }
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupPriceFocusListener()
        {
                priceInput.setOnFocusChangeListener((view, isFocused)->{
                    onPriceFocusChanged(view, isFocused);
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupTopLayoutClick()
        {
                topLayout.setOnClickListener(view ->{
                   onTopLayoutClicked(view);
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupPlusClick()
        {
                plusLayout.setOnClickListener(view ->{
                   onPlusClicked(view);
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupPaymentTypeClick()
        {
                paymentTypeButton.setOnClickListener(view ->{
                   onTransactionTypeClicked(view);
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupPaymentTypeSelection()
        {
            getApp().getPaymentRequestScreen().getPaymentFlow().setTransactionTypeListener(position -> {

                        onPaymentTypeSelected(position);
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupDealTypeClick()
        {
                dealTypeButton.setOnClickListener(view ->{
                   onDealTypeClicked(view);
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupDealTypeSelection()
        {
                getApp().getPaymentRequestScreen().getPaymentFlow().setDealTypeListener((labels, codes, index, numberOfPayments) -> {

                            onDealTypeSelected(labels, codes, index, numberOfPayments);
                        });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupReceivingDateClick()
        {
                receivingPaymentDateButton.setOnClickListener((view) -> {

                        onReceivingDateClicked(view);
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void setupContinueClick()
        {
                continueButton.setOnClickListener(view ->{
                   onContinueClicked(view);
                });
        }

        //-------------------------------------------------------------------------------------------------
        private void onPriceFocusChanged(View view, boolean isFocused)
        {
                // Formatting happens only when focus leaves the field. Gaining focus leaves the
                // text as typed.
                if (!isFocused)
                {
                        formatInput(priceInput);
                }
        }

        //-------------------------------------------------------------------------------------------------
        private void onDealTypeSelected(List<String> labels, List<String> codes, int position, int numberOfPayments)
        {
                // labels and codes are read at the same position. Code "2" shows the label alone,
                // and any other code adds " X ", the rtl_mark string and the count, so label L
                // with 3 payments reads L X, the mark, then 3.
                final String dealType = codes.get(position);

                dealTypeInput.setText(dealType.equalsIgnoreCase("2") ?

                        labels.get(position)
                        : labels.get(position) + " X " + getResources().getString(R.string.rtl_mark) + String.valueOf(numberOfPayments));

                dealTypeIndex = position;
                // The parsed code and installmentCount are sent later by submitForm as text.
                // dealTypeIndex is passed back to the picker on the next press.
                dealTypeCode = NumberParser.parseInteger(codes.get(position));
                installmentCount = numberOfPayments;

                // Shows the grey description for code 5 or 1, and hides the line for any other
                // code.
                showDealTypeDescription();
        }

        //-------------------------------------------------------------------------------------------------
        private void onPaymentTypeSelected(int type)
        {
                // type indexes both the session's transaction type list and
                // TransactionType.values(), so the two must list their entries in the same order.
                final PlusItem item = getApp().getSession().getData().getTransactionTypes().get(type);

                // A plus item without the session flag opens the feature popup with "5" and
                // returns before anything changes, so the earlier selection stays in place.
                if (!getApp().getSession().getStats().isFlagG() && item.isPlus())
                {
                        getApp().getPaymentRequestScreen().showFeaturePopup("5");

                        return;
                }

                // Clears any earlier error once a payment type is accepted.
                messageText.setVisibility(View.INVISIBLE);
                paymentTypeInput.setText(item.getTitle());

                selectedPaymentMethod = TransactionType.values()[type];
                paymentContainer.setVisibility(isCreditCardSelected()?View.VISIBLE:View.GONE);
                if(isCashSelected()){

                    receivingPaymentContainer.setVisibility(View.VISIBLE);

                    // For cash, an empty date is filled with the current moment. An existing date
                    // keeps its day and takes the current time of day, as in onViewStateRestored.
                    String dateStr = dateInput.getText().toString();
                    long receivedDate = System.currentTimeMillis();

                    if(dateStr.isEmpty()){

                        dateInput.setTag(receivedDate);
                        dateInput.setText(dateFormat.format(new Date(receivedDate)));
                    }
                    else{

                        try
                        {
                            Calendar calendar = Calendar.getInstance();
                            Calendar now = Calendar.getInstance();
                            now.setTimeInMillis(receivedDate);
                            calendar.setTime(dateFormat.parse(dateStr));

                            calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                            calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                            calendar.set(Calendar.SECOND, now.get(Calendar.SECOND));

                            dateInput.setTag(calendar.getTimeInMillis());
                        }
                        catch (ParseException exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                }
                else{

                    receivingPaymentContainer.setVisibility(View.GONE);
                    // A String tag in place of a Long makes submitForm send an empty timestamp for
                    // every payment type other than cash.
                    dateInput.setTag("");
                }
        }

        //-------------------------------------------------------------------------------------------------
        private boolean isCreditCardSelected()
        {
                return selectedPaymentMethod == TransactionType.CREDIT_CARD;
        }

        //-------------------------------------------------------------------------------------------------
        private boolean isCashSelected()
        {
                return selectedPaymentMethod == TransactionType.CASH;
        }

        //-------------------------------------------------------------------------------------------------
        private void onContinueClicked(View view)
        {
                submitForm();
        }

        //-------------------------------------------------------------------------------------------------
        private void onReceivingDateClicked(View view)
        {
                // Hides the keyboard first so it does not stay open over the date dialog.
                hideKeyboard();

                createDatePicker(dateInput, null).show();
        }

        //-------------------------------------------------------------------------------------------------
        private void onDealTypeClicked(View view)
        {
                hideKeyboard();

                if (dealTypeListener != null)
                {
                        // Passes the raw price text, which may still contain commas, with the last
                        // chosen index and installment count.
                        dealTypeListener.onPressedDealType(priceInput.getText().toString(), dealTypeIndex, installmentCount);
                }
        }

        //-------------------------------------------------------------------------------------------------
        private void onTransactionTypeClicked(View view)
        {
                hideKeyboard();

                if (paymentTypeListener != null)
                {
                        paymentTypeListener.onPressedTransactionType();
                }
        }

        //-------------------------------------------------------------------------------------------------
        private void onPlusClicked(View view)
        {
                if (plusListener != null)
                {
                        plusListener.onFlowContinue();
                }
        }

        //-------------------------------------------------------------------------------------------------
        private void onTopLayoutClicked(View view)
        {
                // Tapping anywhere in the top area moves focus to the price and asks for the soft
                // keyboard.
                priceInput.requestFocus();

                InputMethodManager imm = (InputMethodManager)getBaseActivity().getSystemService(getBaseActivity().INPUT_METHOD_SERVICE);

                assert imm != null;

                imm.showSoftInput(priceInput, InputMethodManager.SHOW_IMPLICIT);
        }

        //-------------------------------------------------------------------------------------------------
        private void submitForm()
        {
                // Clearing focus fires onPriceFocusChanged, so the price is formatted before it
                // is read below.
                priceInput.clearFocus();

                String priceStr = priceInput.getText().toString().trim();
                String dealTypeStr = dealTypeInput.getText().toString().trim();
                String description = descriptionInput.getText().toString().trim();

                // Commas are removed, so "1,250.50" becomes "1250.50" before validation and
                // sending.
                priceStr = priceStr.replaceAll(",", "");

                // All checks sit inside this block, so without a continueListener nothing is
                // validated and no message changes.
                if (continueListener != null)
                {
                        // The price is checked first, and its error replaces any other message.
                        // Each failed check turns messageText red, the color showDealTypeDescription sets
                        // back to grey.
                        if (!Validator.isNotEmpty(priceStr))
                        {
                                messageText.setVisibility(View.VISIBLE);
                                messageText.setText(priceError);
                                messageText.setTextColor(getResources().getColor(android.R.color.holo_red_light));

                                return;
                        }

                        // Fails when no payment type is chosen, when a credit card payment has no
                        // deal type text, or when a cash payment has no date text. Other payment
                        // types need neither a deal type nor a date.
                        if (selectedPaymentMethod == null || (isCreditCardSelected() && !Validator.isNotEmpty(dealTypeStr)) || (isCashSelected() && dateInput.getText().toString().isEmpty()))
                        {
                                messageText.setVisibility(View.VISIBLE);
                                messageText.setText(emptyFieldsError);
                                messageText.setTextColor(getResources().getColor(android.R.color.holo_red_light));

                                return;
                        }

                        // Hides any earlier error or grey description before continuing.
                        messageText.setVisibility(View.INVISIBLE);

                        // The receiving date is sent in seconds
                        Object tagObj = dateInput.getTag();
                        long timestamp = 0;
                        String timestampStr = "";

                        // Only a Long tag is converted, and integer division drops the
                        // milliseconds, so 1234567 ms becomes "1234". A String tag leaves
                        // timestampStr empty.
                        if(tagObj instanceof Long){

                            timestamp = (Long)tagObj;
                            timestampStr = String.valueOf(timestamp/1000l);
                        }

                        // dealTypeCode and installmentCount are sent as text and are "0" when no
                        // deal type is chosen or the price was edited after choosing one.
                        continueListener.onContinueToClientDetails(priceStr, selectedPaymentMethod, String.valueOf(dealTypeCode), String.valueOf(installmentCount), description, timestampStr);
                }
        }

        /**
         * The deal is read only in initViews, so it must be set before that runs for the form to
         * be filled and locked.
         */
        public void setDeal(Summary deal) {

                this.deal = deal;
        }

        /**
         * Needs descriptionInput already bound by bindViews. The text is parsed as HTML, and the
         * description watcher updates the limit color as it is set.
         */
        public void setDescriptionHtml(String description) {

                descriptionInput.setText(Html.fromHtml(description));
        }
}
