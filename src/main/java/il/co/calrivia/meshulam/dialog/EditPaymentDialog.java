/*
 * Shows one payment from the `PaymentInfo` argument and lets the user confirm it, or switch to
 * edit mode first and change the fields and order type, then sends an `InvoiceDetails` to a
 * confirm listener. `onArgumentsReady` must store `dealInfo` before `bindViews` runs, because
 * `bindViews` ends in `setEditMode`, which reads it. `bindViews` also takes the default order-type
 * key from the session, loads the type maps, fills the spinner and shows read-only mode. The
 * `editing` flag is shared state. It decides whether `setEditMode`, `validateInputs` and
 * `buildPayment` work with the editable inputs or the read-only value views.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.constants.TransactionManager;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.InvoiceDetails;
import il.co.calrivia.meshulam.util.EditTextFilters;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditPaymentDialog extends BaseDialogFragment {

    private AlefTextView dateText;
    private AlefTextView orderNumText;
    private AlefTextView editLinkText;
    private AlefTextView titleText;
    private AlefTextView orderTypeText;
    private AlefEditText nameInput;
    private AlefTextView nameLabel;
    private AlefEditText topicInput;
    private AlefTextView topicLabel;
    private AlefEditText descriptionInput;
    private AlefTextView descriptionLabel;
    private AlefEditText notesInput;
    private AlefTextView notesLabel;
    private AlefEditText emailInput;
    private AlefTextView emailLabel;
    private AlefTextView sendText;

    private AlefTextView nameValue;
    private AlefTextView topicValue;
    private AlefTextView descriptionValue;
    private AlefTextView notesValue;
    private AlefTextView emailValue;

    private AlefTextView nameError;
    private AlefTextView emailError;

    /**
     * Payment being shown. It is set only when the arguments carry "dealInfoBundle", and almost
     * every method dereferences it.
     */
    private PaymentInfo dealInfo;
    private TransactionManager.ConfirmListener confirmListener;
    /**
     * Order-type key sent as the invoice type. It must be a decimal string, because
     * `setupOrderTypeSpinner` parses it. `getOrderTypeTitles` sets it, and for non-refunds the
     * spinner listener overwrites it.
     */
    private String selectedKey;
    /**
     * Order-type key from the session stats, preferred by `getOrderTypeTitles` when `orderTypes`
     * contains it.
     */
    private String defaultKey;
    private HashMap<String, String> orderTypes = new HashMap<>();
    private HashMap<String, String> refundOrderTypes = new HashMap<>();

    private CheckBox autoCheckBox;
    private Spinner spinner;
    private AlefTextView checkBoxText;
    private AlefTextView descriptionHint;
    private View confirmButton;
    private View cancelButton;
    private View editButton;
    private FrameLayout editContainer;
    /**
     * Starts false in `bindViews`. Only `onEditClick` sets it, to true, and no shown code sets it
     * back.
     */
    private boolean editing;

    /**
     * Description, name and email each show their read-only value view only when the stored value
     * is non-blank and the dialog is not in edit mode; otherwise the input is shown. For example,
     * a payer email of "  " trims to empty, so the disabled email input shows even in read-only
     * mode. Topic and notes always show their inputs, enabled only in edit mode.
     */
    private void setEditMode(boolean isEditMode) {

        checkBoxText.setVisibility(dealInfo.getPaymentType() == 1 ? View.VISIBLE : View.GONE);
        autoCheckBox.setVisibility(dealInfo.getPaymentType() == 1 ? View.VISIBLE : View.GONE);
        autoCheckBox.setEnabled(isEditMode ? true : false);
        // Resets the checkbox to checked on every call, so entering edit mode re-checks it.
        autoCheckBox.setChecked(true);

        descriptionValue.setVisibility(!dealInfo.getPayerDesc().trim().isEmpty() && !isEditMode ? View.VISIBLE : View.GONE);
        descriptionInput.setVisibility(!dealInfo.getPayerDesc().trim().isEmpty() && !isEditMode ? View.GONE : View.VISIBLE);
        descriptionInput.setEnabled(isEditMode);

        nameValue.setVisibility(!dealInfo.getFullName().trim().isEmpty() && !isEditMode ? View.VISIBLE : View.GONE);
        nameInput.setVisibility(!dealInfo.getFullName().trim().isEmpty() && !isEditMode ? View.GONE : View.VISIBLE);
        nameInput.setEnabled(isEditMode);
        notesValue.setVisibility(View.GONE);
        notesInput.setVisibility(View.VISIBLE);
        notesInput.setEnabled(isEditMode);
        topicValue.setVisibility(View.GONE);
        topicInput.setVisibility(View.VISIBLE);
        topicInput.setEnabled(isEditMode);
        emailValue.setVisibility(!dealInfo.getPayerEmail().trim().isEmpty() && !isEditMode ? View.VISIBLE : View.GONE);
        emailInput.setVisibility(!dealInfo.getPayerEmail().trim().isEmpty() && !isEditMode ? View.GONE : View.VISIBLE);
        emailInput.setEnabled(isEditMode);

        // This must come before the hint line, which reads the text that `fillFields` has just put
        // in `descriptionValue`.
        fillFields(isEditMode);
        descriptionHint.setVisibility(isEditMode || descriptionValue.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * `validateInputs` runs first and updates the error labels even when no listener is set. The
     * payment is built only when both the name and email checks pass.
     */
    private void onConfirmClick(View view) {

        if (validateInputs() && confirmListener != null) {
            confirmListener.onConfirmClicked(buildPayment(), dealInfo.getTransactionTypeId());
        }
    }

    /**
     * Copies the stored name, description and email into the inputs in edit mode, or into the
     * value views otherwise. Topic and notes are never filled here.
     */
    private void fillFields(boolean isEditMode) {
        if (isEditMode) {
            nameInput.setText(dealInfo.getFullName());
            descriptionInput.setText(dealInfo.getPayerDesc());
            emailInput.setText(dealInfo.getPayerEmail());
        } else {
            nameValue.setText(dealInfo.getFullName());
            descriptionValue.setText(dealInfo.getPayerDesc());
            emailValue.setText(dealInfo.getPayerEmail());
        }
    }

    /**
     * A one-way switch into edit mode. It dims the edit container to 0.36 alpha, disables the edit
     * button, and enables the spinner only for non-refund payments.
     */
    private void onEditClick(View view) {
        editing = true;
        editContainer.setAlpha(0.36f);
        editButton.setEnabled(!editing);
        spinner.setEnabled(!dealInfo.isRefund() ? true : false);
        setEditMode(editing);
    }

    /**
     * Reloads both order-type maps. This must run before setupOrderTypeSpinner, because getOrderTypeTitles
     * reads them.
     */
    private void loadOrderTypes() {
        orderTypes = getApp().getSession().getData().getInvoiceTypes();
        refundOrderTypes = getApp().getSession().getData().getInvoiceRefundTypes();
    }

    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        // If the key is absent, `dealInfo` stays null.
        if (bundle.containsKey("dealInfoBundle")) {
            dealInfo = (PaymentInfo) bundle.getSerializable("dealInfoBundle");
        }
    }

    @Override
    protected void bindViews(View bindingView) {
        // Read before `loadOrderTypes` and `setupOrderTypeSpinner`, because `getOrderTypeTitles`
        // compares it with the loaded keys.
        defaultKey = getApp().getSession().getStats().getLabel();
        this.getDialog().setCancelable(false);
        confirmButton = bindingView.findViewById(R.id.btnConfirm);
        cancelButton = bindingView.findViewById(R.id.btnCancel);
        editButton = bindingView.findViewById(R.id.btnEdit);
        dateText = bindingView.findViewById(R.id.tvDate);
        orderNumText = bindingView.findViewById(R.id.tvOrderNum);
        editLinkText = bindingView.findViewById(R.id.tvEdit);
        titleText = bindingView.findViewById(R.id.tvTitle);
        orderTypeText = bindingView.findViewById(R.id.tvOrderType);
        nameInput = bindingView.findViewById(R.id.etName);
        nameLabel = bindingView.findViewById(R.id.tvNameTitle);
        topicInput = bindingView.findViewById(R.id.etTopic);
        topicLabel = bindingView.findViewById(R.id.tvTopicTitle);
        descriptionInput = bindingView.findViewById(R.id.etDescription);
        // Only the description input gets these filters.
        EditTextFilters.applyFilters(descriptionInput);
        descriptionLabel = bindingView.findViewById(R.id.tvDescriptionTitle);
        notesInput = bindingView.findViewById(R.id.etNotes);
        notesLabel = bindingView.findViewById(R.id.tvNotesTitle);
        emailInput = bindingView.findViewById(R.id.etEmail);
        emailLabel = bindingView.findViewById(R.id.tvEmailTitle);
        sendText = bindingView.findViewById(R.id.tvBtnSend);

        nameValue = bindingView.findViewById(R.id.tvName);
        topicValue = bindingView.findViewById(R.id.tvTopic);
        descriptionValue = bindingView.findViewById(R.id.tvDescription);
        notesValue = bindingView.findViewById(R.id.tvNotes);
        emailValue = bindingView.findViewById(R.id.tvEmail);
        nameError = bindingView.findViewById(R.id.tvNameError);
        emailError = bindingView.findViewById(R.id.tvEmailError);
        editContainer = bindingView.findViewById(R.id.flEdit);
        checkBoxText = bindingView.findViewById(R.id.tvCheckBoxText);
        descriptionHint = bindingView.findViewById(R.id.tvDescriptionHint);
        autoCheckBox = bindingView.findViewById(R.id.autoCheckbox);
        spinner = bindingView.findViewById(R.id.spinner);
        // Order matters here: the flag is reset, the maps are loaded, the spinner is built from
        // those maps, and then the read-only mode is drawn.
        editing = false;
        loadOrderTypes();
        setupOrderTypeSpinner();
        setEditMode(editing);
    }

    private void setupOrderTypeSpinner() {

        // getOrderTypeTitles sets selectedKey as a side effect, and the setSelection below parses it.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_single_row, getOrderTypeTitles());
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_single);
        spinner.setAdapter(dataAdapter);
        // The key maps to position key minus one; for example, a `selectedKey` of "3" selects
        // position 2. `Integer.valueOf` throws `NumberFormatException` for a non-numeric key.
        spinner.setSelection(Integer.valueOf(selectedKey) - 1);
        // The spinner starts disabled; `onEditClick` enables it only for non-refunds.
        spinner.setEnabled(false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Refunds keep the key taken from refundOrderTypes. Otherwise position p maps back
                // to key p+1.
                if (!dealInfo.isRefund()) {
                    selectedKey = String.valueOf(position + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Has three cases. For a refund, the list stays empty and `selectedKey` ends as the last key
     * the `refundOrderTypes` iteration yields, or is left unchanged if that map is empty.
     * Otherwise the list gets every `orderTypes` value, and `selectedKey` becomes `defaultKey`
     * when that key exists, else "1".
     */
    private List<String> getOrderTypeTitles() {
        List<String> titles =  new ArrayList<>();
        if (dealInfo.isRefund()) {
            for (String key: refundOrderTypes.keySet()) {
                selectedKey = key;
            }
        } else if (orderTypes.containsKey(defaultKey)) {
            titles.addAll(orderTypes.values());
            selectedKey = defaultKey;
            spinner.setSelection(Integer.valueOf(selectedKey) - 1);
        } else {
            titles.addAll(orderTypes.values());
            selectedKey = "1";
        }
        return titles;
    }

    /**
     * Builds the payload for the confirm listener. Name goes to fullName, topic to subject, description
     * to description, notes to comments and email to email. The createDirectDebitInvoice flag is set
     * only for payment type 1.
     */
    private InvoiceDetails buildPayment() {
        InvoiceDetails payment = new InvoiceDetails();
        payment.setPaymentDate(dealInfo.getPaymentDate());
        payment.setInvoiceType(selectedKey);
        payment.setPaymentId(dealInfo.getId());

        // Each text field comes from its input while editing, or from its value view otherwise.
        payment.setFullName(editing ? nameInput.getText().toString() : nameValue.getText().toString());
        payment.setSubject(editing ? topicInput.getText().toString() : topicValue.getText().toString());
        payment.setDescription(editing ? descriptionInput.getText().toString() : descriptionValue.getText().toString());
        payment.setComments(editing ? notesInput.getText().toString() : notesValue.getText().toString());
        payment.setEmail(editing ? emailInput.getText().toString().trim().replaceAll("\\u00A0","").trim().replaceAll("[^\\x00-\\x7F]","") : emailValue.getText().toString());
        payment.setPaymentType(dealInfo.getPaymentType());

        // For any other payment type, the direct-debit flag is not set on the payload.
        if (dealInfo.getPaymentType() == 1) {
            payment.setCreateDirectDebitInvoice(autoCheckBox.isChecked());
        }

        return payment;
    }

    @Override
    protected void bindPresenter(TextFormatter locale) {
        // The date label is followed by a space and the payment date. The order-number label gets
        // a trailing space and nothing after it.
        dateText.setText(new StringBuilder(locale.getText("mobile_api_key_invoice_edit_date", R.string.dialog_edit_payment_date) + " " + dealInfo.getPaymentDate()));
        orderNumText.setText(new StringBuilder(locale.getText("mobile_api_key_invoice_edit_payment_number", R.string.dialog_edit_payment_approval) + " "));
        editLinkText.setText(locale.getText("mobile_api_key_invoice_edit_edit_btn", R.string.dialog_edit_payment_edit_btn));
        titleText.setText(locale.getText("mobile_api_key_invoice_edit_edit_title", R.string.dialog_edit_paymeny_edit_title));
        orderTypeText.setText(locale.getText("mobile_api_key_invoice_edit_choose_type", R.string.dialog_edit_payment_choose_order_type));

        // labels for both state
        nameLabel.setText(locale.getText("mobile_api_key_invoice_edit_name", R.string.dialog_edit_payment_name));
        topicLabel.setText(locale.getText("mobile_api_key_invoice_edit_topic", R.string.dialog_edit_payment_topic));
        descriptionLabel.setText(locale.getText("mobile_api_key_invoice_edit_description", R.string.dialog_edit_payment_description));
        notesLabel.setText(locale.getText("mobile_api_key_invoice_edit_notes", R.string.dialog_edit_payment_notes));
        emailLabel.setText(locale.getText("mobile_api_key_invoice_edit_email", R.string.dialog_edit_payment_email));

        sendText.setText(locale.getText("mobile_api_key_invoice_edit_confirm_and_send",R.string.dialog_edit_payment_confirm_and_send_btn));

        // Error
        nameError.setText(locale.getText("mobile_api_key_invoice_edit_name_error", R.string.dialog_edit_invoice_name_error));
        emailError.setText(locale.getText("mobile_api_key_invoice_edit_email_error", R.string.dialog_edit_invoice_email_error));

        checkBoxText.setText(locale.getText("mobile_api_key_invoice_edit_checkbox_text", R.string.dialog_invoice_edit_checkbox_text));
        descriptionHint.setText(locale.getText("mobile_api_key_invoice_edit_description_hint", R.string.dialog_invoice_edit_description_hint));
    }

    /**
     * Reads the same sources as `buildPayment`. In read-only mode the email is only trimmed. The
     * name must pass `Validator.isNotBlank`, and the email must be non-empty after trimming and
     * pass `Validator.isValidEmail`. Both error labels are set on every call, so earlier errors
     * clear once the input is fixed.
     */
    private boolean validateInputs() {
        String name;
        String email;
        if (editing) {
            name = nameInput.getText().toString();
            // strip non-breaking spaces and any non-ASCII characters from the typed e-mail
            email = emailInput.getText().toString().trim().replaceAll("\\u00A0","").trim().replaceAll("[^\\x00-\\x7F]","");
        } else {
            name = nameValue.getText().toString();
            email = emailValue.getText().toString().trim();
        }
        final boolean isNameNotEmpty = Validator.isNotBlank(name);
        final boolean isValidEmail = !email.trim().isEmpty() && Validator.isValidEmail(email);

        nameError.setVisibility(isNameNotEmpty ? View.GONE : View.VISIBLE);
        emailError.setVisibility(isValidEmail ? View.GONE : View.VISIBLE);

        return isNameNotEmpty && isValidEmail;
    }

    /**
     * Must be set before the user confirms. With a null listener, a valid confirm click builds and
     * sends nothing.
     */
    public void setConfirmListener(TransactionManager.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected View getCancelButton() {
        return cancelButton;
    }

    @Override
    protected void initData() {
        // Only the edit and confirm buttons are wired here; `getCancelButton` hands the cancel
        // button to the base class.
        editButton.setOnClickListener(view -> onEditClick(view));
        confirmButton.setOnClickListener(view -> onConfirmClick(view));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_edit_payment;
    }

    /**
     * Ignores the argument and always passes false, so the dialog cannot be made cancelable
     * through this call.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(false);
    }
}
