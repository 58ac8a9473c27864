/*
 * Builds a refund dialog for one PaymentInfo transaction, in one of two modes chosen by its
 * payment type. In direct-debit mode there are two independent checkboxes: stop further payments,
 * and refund the last payment. In regular mode the same two boxes act as a full-or-partial choice.
 * onArgumentsReady reads the transaction and sets isDirectDebit, which bindViews, bindPresenter
 * and every listener then read, so arguments must be ready before views are bound. The checkbox
 * listeners toggle the sum field, the keyboard and the error text. Confirm validates, dismisses,
 * and passes a RefundDetails from buildRefundRequest to the registered RefundListener.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.constants.PaymentFlow;
import il.co.calrivia.meshulam.date.RefundDetails;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.CategoryItem;
import il.co.calrivia.meshulam.model.PlusItem;
import il.co.calrivia.meshulam.util.NumberParser;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PartialRefundDialog extends BaseDialogFragment {
    private AlefTextView titleView, contentView, firstText, secondText, confirmText, errorText;
    private CheckBox firstCheckBox, secondCheckBox;
    private LinearLayout partialRefundLayout;
    private AlefEditText partialRefundEdit;
    private ImageButton cancelButton, confirmButton;
    private RefundListener refundListener;
    private PaymentInfo transaction;
    private boolean isDirectDebit;

    /**
     * Linear search by id that returns the first match, or null when no item has that id; each
     * item's id must be non-null because equals is called on it.
     */
    private PlusItem findPaymentMethod(List<PlusItem> items, String id) {
        for (PlusItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * On gaining focus, moves the cursor to the end of the current sum and refreshes the error
     * text; losing focus does nothing.
     */
    private void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            int position = partialRefundEdit.getText().length();
            partialRefundEdit.setSelection(position);
            updateErrorVisibility();
        }
    }

    /**
     * In regular mode the two boxes behave like radio buttons. A direct uncheck of the partial box
     * is undone and returns early. Checking the partial box clears the full box and shows the sum
     * section. In direct-debit mode the box just shows or hides the section.
     */
    private void onSecondCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isDirectDebit) {
            if (!isChecked) {
                // If the full box is checked (onFirstCheckedChanged just cleared this one), the
                // uncheck stands. Otherwise setChecked(true) re-fires this listener with isChecked
                // true, which shows the sum section.
                secondCheckBox.setChecked(!firstCheckBox.isChecked());
                return;
            } else {
                firstCheckBox.setChecked(false);
                updatePartialRefundVisibility(true);
            }
        } else {
            updatePartialRefundVisibility(isChecked);
        }

        updateErrorVisibility();
    }

    /**
     * Shows or hides the partial-sum section, adjusts the label and field for the mode, then puts
     * the cursor at the end and shows or hides the soft keyboard to match.
     */
    private void updatePartialRefundVisibility(boolean visible) {
        TextFormatter tf = getApp().getProcessManager();
        partialRefundLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            if (!isDirectDebit) {
                // Hiding the section in regular mode restores the plain partial-refund label.
                secondText.setText(tf.getText("mobile_refund_partial_refund", R.string.dialog_refund_partial));
            }
        } else {
            // SetUp Custom Edit.
            if (!isDirectDebit) {
                partialRefundEdit.setBackgroundResource(isPaymentToday() ? R.drawable.box_transparent : R.drawable.box_transparent);
                // For a payment dated today the field is disabled and emptied, so no partial sum
                // can be typed; otherwise the typed text is kept.
                partialRefundEdit.setEnabled(!isPaymentToday());
                partialRefundEdit.setPadding(20, 20, 20, 20);
                partialRefundEdit.setText(isPaymentToday() ? "" : partialRefundEdit.getText().toString());
            } else {
                // Direct-debit mode pre-fills the field with the full payment sum and extends the
                // label with the "in total" text.
                partialRefundEdit.setText(transaction.getPaymentSum());
                secondText.setText(new StringBuilder(tf.getText("mobile_refund_direct_debit_refund_last_payment", R.string.dialog_refund_direct_debit_last_payment) + " " + tf.getText("mobile_refund_direct_debit_in_total", R.string.dialog_refund_in_total_direct_debit)));
            }
        }

        // Re-Set Cursor for Edittext
        partialRefundEdit.setSelection(partialRefundEdit.getText().toString().length());

        // The keyboard follows the section: shown with it, hidden without it.
        if (visible) getApp().getCurrentActivity().showKeyboard(partialRefundEdit);
        else getApp().getCurrentActivity().hideKeyboard(partialRefundEdit);
    }

    /**
     * Does nothing when no listener is registered or validation fails. Otherwise it hides the
     * keyboard and dismisses, and only then builds the request from the current view state for the
     * listener.
     */
    private void onConfirmClick(View view) {
        if (refundListener != null) {
            if (validateInput()) {
                getApp().getCurrentActivity().hideKeyboard(partialRefundEdit);
                dismiss();
                refundListener.onRefund(buildRefundRequest());
            }
        }
    }

    /**
     * In regular mode an uncheck of the full box is reverted unless the partial box is now
     * checked, so one choice always remains. Checking the full box clears the partial box and
     * hides the sum section. In direct-debit mode only a check goes on to refresh the error text.
     */
    private void onFirstCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isDirectDebit) {
            if (!isChecked) {
                if (secondCheckBox.isChecked()) {
                    // Reached when onSecondCheckedChanged has just checked the partial box; the
                    // full box stays cleared.
                    firstCheckBox.setChecked(false);
                } else {
                    firstCheckBox.setChecked(true);
                }
                return;
            } else {
                secondCheckBox.setChecked(false);
                updatePartialRefundVisibility(false);
            }
        } else {
            if (!isChecked) return;
        }

        updateErrorVisibility();
    }

    /**
     * Called from bindViews. Direct debit starts with "stop payment" checked; regular mode locks
     * partial refund when the payment is dated today.
     */
    private void applyInitialState() {
        if (isDirectDebit) {
            firstCheckBox.setChecked(true);
        } else {
            if (isPaymentToday()) {
                lockPartialRefund();
            }
        }
    }

    /**
     * Disables the partial box and uses the error view to show an explanation rather than a
     * validation message.
     */
    private void lockPartialRefund() {

        secondCheckBox.setEnabled(false);
        errorText.setText(getApp().getProcessManager().getText("mobile_refund_partial_explain", R.string.dialog_refund_partial_explain));
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * A credit-card transaction is recognised when its type id equals the CREDIT_CARD ordinal plus
     * one, as a string; its title then comes from the session's payment-types map, keyed by
     * payment type. Any other transaction looks up its type id in the session's transaction-type
     * list. An unknown key gives an empty string, not null.
     */
    private String getTransactionTypeTitle() {
        if (transaction.getTransactionTypeId().equalsIgnoreCase(String.valueOf(PaymentFlow.TransactionType.CREDIT_CARD.ordinal() + 1))) {
            HashMap<String, CategoryItem> cardTypes = getApp().getSession().getData().getPaymentTypesMap();
            return (cardTypes.get(String.valueOf(transaction.getPaymentType())) != null) ? cardTypes.get(String.valueOf(transaction.getPaymentType())).getTitle() : "";
        } else {
            PlusItem paymentMethod = findPaymentMethod(getApp().getSession().getData().getTransactionTypes(), transaction.getTransactionTypeId());
            return paymentMethod != null ? paymentMethod.getTitle() : "";
        }
    }

    /**
     * A date already containing '/' is returned unchanged; anything else is read as Unix seconds
     * and formatted as dd/MM/yy. Example: "0" gives 01/01/70 when the default time zone is UTC.
     */
    private String formatPaymentDate() {
        String date = transaction.getPaymentDate();
        if (!date.contains("/")) {
            long unixSeconds = NumberParser.parseLong(date);
            Date paymentDate = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            return sdf.format(paymentDate);
        }
        return date;
    }

    /**
     * The error view is visible only in regular mode for a payment dated today; INVISIBLE rather
     * than GONE keeps its layout space.
     */
    private void updateErrorVisibility() {
        boolean refundValidity = isDirectDebit || !isPaymentToday();
        errorText.setVisibility(refundValidity ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Fails when the second box is checked and the sum field is empty. In regular mode it also
     * fails when partial is checked for a payment dated today. The error view's visibility follows
     * the result.
     */
    private boolean validateInput() {
        TextFormatter tf = getApp().getProcessManager();
        boolean valid = true;
        if (isDirectDebit) {
            if (secondCheckBox.isChecked() && partialRefundEdit.getText().toString().isEmpty()) {
                valid = false;
            }
            // The validation text is set even when valid, since the view is then hidden anyway.
            errorText.setText(tf.getText("mobile_refund_partial_sum_error", R.string.dialog_refund_validation));
            errorText.setVisibility(valid ? View.INVISIBLE : View.VISIBLE);
        } else {
            if (secondCheckBox.isChecked() && partialRefundEdit.getText().toString().isEmpty()) {
                errorText.setText(tf.getText("mobile_refund_partial_sum_error", R.string.dialog_refund_validation));
                valid = false;
            } else if (secondCheckBox.isChecked() && isPaymentToday()) {
                // This case leaves the error text as it already is and only makes the view
                // visible.
                valid = false;
            }
            errorText.setVisibility(valid ? View.INVISIBLE : View.VISIBLE);

        }
        return valid;
    }

    /**
     * True when the transaction's date in milliseconds falls on the device's current day.
     */
    private boolean isPaymentToday() {
        return DateUtils.isToday(transaction.toDateMillis());
    }

    /**
     * In direct-debit mode the request carries both checkbox flags. The typed sum is sent only
     * when the last payment is refunded; otherwise the full payment sum is sent.
     */
    private RefundDetails buildRefundRequest() {
        String id = transaction.getId();
        if (isDirectDebit) {
            boolean stopPayment = firstCheckBox.isChecked();
            boolean refundLastPayment = secondCheckBox.isChecked();
            String sum = refundLastPayment ? partialRefundEdit.getText().toString() : transaction.getPaymentSum();
            return new RefundDetails(id, stopPayment, refundLastPayment, transaction.getPaymentType(), sum, transaction.getTransactionTypeId());
        } else {
            // Payments dated today and full refunds send the full sum, whatever the field holds.
            // refundType is 1 for full and 2 for partial.
            String sum = isPaymentToday() || firstCheckBox.isChecked() ? transaction.getPaymentSum() : partialRefundEdit.getText().toString();
            int refundType = firstCheckBox.isChecked() ? 1 : 2;
            return new RefundDetails(id, sum, refundType, transaction.getPaymentType(), transaction.getTransactionTypeId());
        }
    }

    /**
     * isDirectDebit is true only when the payment type equals the nested DIRECT_DEBIT ordinal,
     * which is 1. Without a "transaction_page" argument, transaction stays null and isDirectDebit
     * stays false.
     */
    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        if (bundle.containsKey("transaction_page")) {
            transaction = (PaymentInfo) bundle.getSerializable("transaction_page");
        }

        if (transaction != null)
            isDirectDebit = transaction.getPaymentType() == TransactionType.DIRECT_DEBIT.ordinal();
    }

    @Override
    protected void bindViews(View view) {
        cancelButton = view.findViewById(R.id.btnCancel);
        titleView = view.findViewById(R.id.tvTitle);
        contentView = view.findViewById(R.id.tvContent);
        firstText = view.findViewById(R.id.tvFirstText);
        firstCheckBox = view.findViewById(R.id.cbFirstCheckbox);
        secondText = view.findViewById(R.id.tvSecondText);
        secondCheckBox = view.findViewById(R.id.cbSecondCheckbox);
        partialRefundLayout = view.findViewById(R.id.llPartialRefund);
        partialRefundEdit = view.findViewById(R.id.etPartialRefund);
        confirmButton = view.findViewById(R.id.btnConfirm);
        confirmText = view.findViewById(R.id.tvBtnSend);
        errorText = view.findViewById(R.id.tvError);

        // Set Filter for EditText.
        partialRefundEdit.setFilters(new InputFilter[]{new Validator.DecimalInputFilter(5, 2)});

        // The drawable depends on the mode, so isDirectDebit must already be set here.
        int checkBoxDrawable = isDirectDebit ? R.drawable.invoice_edit_checkbox : R.drawable.refund_circle_checkbox;
        firstCheckBox.setButtonDrawable(checkBoxDrawable);
        secondCheckBox.setButtonDrawable(checkBoxDrawable);
        // Runs last, after every view it touches has been looked up.
        applyInitialState();
    }

    /**
     * Without a listener, confirm clicks do nothing.
     */
    public void setRefundListener(RefundListener refundListener) {
        this.refundListener = refundListener;
    }

    /**
     * Texts depend first on whether the transaction is a credit-card one, then on the mode. In the
     * regular texts the full-refund label shows the payment sum plus the currency string, and the
     * sum field is pre-filled with that sum.
     */
    @Override
    protected void bindPresenter(TextFormatter presenter) {
        String content, paymentSum;

        if (transaction.getTransactionTypeId().equalsIgnoreCase(String.valueOf(PaymentFlow.TransactionType.CREDIT_CARD.ordinal() + 1))) {
            if (isDirectDebit) {
                titleView.setText(presenter.getText("mobile_refund_direct_debit_title", R.string.dialog_partial_refund_direct_debit_title));
                content = presenter.getText("mobile_refund_direct_debit_content", R.string.dialog_refund_direct_debit_content);
                firstText.setText(presenter.getText("mobile_refund_direct_debit_stop_payment", R.string.dialog_refund_direct_debit_stop_payment));
                secondText.setText(presenter.getText("mobile_refund_direct_debit_refund_last_payment", R.string.dialog_refund_direct_debit_last_payment));
            } else {
                titleView.setText(presenter.getText("mobile_refund_title", R.string.dialog_refund_title));
                content = presenter.getText("mobile_refund_content", R.string.dialog_refund_content);
                paymentSum = transaction.getPaymentSum();
                firstText.setText(new StringBuilder(presenter.getText("mobile_refund_full_refund", R.string.dialog_refund_full) + "(" + paymentSum + " " + getResources().getString(R.string.nis) + ")"));
                secondText.setText(presenter.getText("mobile_refund_partial_refund", R.string.dialog_refund_partial));
                partialRefundEdit.setText(paymentSum);
            }
        } else {
            titleView.setText(presenter.getText("mobile_refund_title", R.string.dialog_refund_title));
            content = presenter.getText("mobile_income_registration_refund_content", R.string.mobile_income_registration_refund_content);
            paymentSum = transaction.getPaymentSum();
            firstText.setText(new StringBuilder(presenter.getText("mobile_refund_full_refund", R.string.dialog_refund_full) + "(" + paymentSum + " " + getResources().getString(R.string.nis) + ")"));
            secondText.setText(presenter.getText("mobile_refund_partial_refund", R.string.dialog_refund_partial));
            partialRefundEdit.setText(paymentSum);
        }

        // Placeholders in the content text are replaced by the payer's full name, the
        // transaction-type title, the formatted payment date and the card suffix; any placeholder
        // absent from the text is left as is.
        contentView.setText(content.replace("[שם הלקוח]", transaction.getFullName())
                .replace("[סוג עסקה]", getTransactionTypeTitle())
                .replace("[תאריך ביצוע העסקה]", formatPaymentDate())
                .replace("[ספרות אחרונות]", transaction.getCardSuffix()));

        partialRefundEdit.setHint(presenter.getText("mobile_refund_partial_refund_hint", R.string.dialog_refund_partial_hint));
        confirmText.setText(presenter.getText("mobile_refund_confirm_button", R.string.dialog_refund_btn_send));
    }

    /**
     * Clearing focus and hiding the keyboard stops the keyboard from staying open after the dialog
     * closes.
     */
    @Override
    protected void onBeforeCancel() {
        partialRefundEdit.clearFocus();
        getApp().getCurrentActivity().hideKeyboard(partialRefundEdit);
    }

    @Override
    protected View getCancelButton() {
        return cancelButton;
    }

    /**
     * Every edit of the sum re-runs updateErrorVisibility.
     */
    @Override
    protected void initData() {
        partialRefundEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateErrorVisibility();
            }
        });
        partialRefundEdit.setOnFocusChangeListener(this::onFocusChanged);
        firstCheckBox.setOnCheckedChangeListener(this::onFirstCheckedChanged);
        secondCheckBox.setOnCheckedChangeListener(this::onSecondCheckedChanged);

        // The listeners are already attached, so this check runs onFirstCheckedChanged, which
        // clears the partial box and hides the sum section.
        if (!isDirectDebit) {
            firstCheckBox.setChecked(true);
        }

        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_refund_partial;
    }

    /**
     * Called once per confirmed refund, after the dialog has been dismissed.
     */
    public interface RefundListener {

        void onRefund(RefundDetails request);
    }

    /**
     * Only DIRECT_DEBIT is used here; its ordinal 1 is compared with the transaction's payment
     * type.
     */
    public enum TransactionType {
        NO_TYPE, DIRECT_DEBIT, REGULAR_PAYMENT, PAYMENTS
    }
}
