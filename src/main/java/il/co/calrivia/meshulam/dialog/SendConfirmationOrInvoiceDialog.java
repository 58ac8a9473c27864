/*
 * Asks for the email address that a confirmation or invoice copy is sent to. The arguments supply
 * either a ready email or a transaction, plus a view type that picks the message and the document
 * type string. isOkClickable checks the address and shows an error when it is invalid.
 * getExtrasOrEmpty packs the cleaned address and the document type into a new Bundle.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class SendConfirmationOrInvoiceDialog extends BaseDialogFragment {
    private AlefEditText emailEdit;
    private AlefTextView messageView, sendText, errorText;
    private View sendButton, removeButton;

    private String errorMessage, email, documentType;
    private PaymentInfo transaction;
    private int viewType;

    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);

        if (bundle != null) {
            // "email" takes precedence over "informationData". Without "view" and one of those
            // two, nothing is read and viewType stays 0.
            if (bundle.containsKey("email") && bundle.containsKey("view")) {
                email = bundle.getString("email");
            } else if (bundle.containsKey("informationData") && bundle.containsKey("view")) {
                transaction = (PaymentInfo) bundle.getSerializable("informationData");
            } else {
                return;
            }
            viewType = bundle.getInt("view");
        }
    }

    @Override
    protected void bindViews(View view) {
        emailEdit = view.findViewById(R.id.etEmail);
        messageView = view.findViewById(R.id.tvText);
        sendButton = view.findViewById(R.id.btnSend);
        sendText = view.findViewById(R.id.tvSend);
        errorText = view.findViewById(R.id.tvErrorFields);
        removeButton = view.findViewById(R.id.btnRemove);
    }

    @Override
    protected void bindPresenter(TextFormatter presenter) {
        String message = "";
        // Only types 2, 3 and 4 are handled; any other value, including the default 0, leaves the
        // message empty and documentType null.
        switch (viewType) {
            case 2: // INVOICE.
                documentType = "copy_invoice";
                message = presenter.getText("api_send_copy_dialog", R.string.api_send_copy_dialog);
                break;
            case 3: // CONFIRMATION.
                documentType = "conformation";
                message = presenter.getText("api_send_conformation_dialog", R.string.api_send_conformation_dialog);
                break;
            case 4: // INVOICE CREDIT.
                documentType = "invoice";
                message = presenter.getText("mobile_create_credit_invoice_label_title", R.string.dialog_send_invoice_refund);
                break;
        }

        messageView.setText(message);
        sendText.setText(presenter.getText("api_send_conformation_dialog_btn", R.string.api_send_conformation_dialog_btn));
        errorMessage = presenter.getText("api_dialog_send_conformation_or_copy_invoice", R.string.api_dialog_send_conformation_or_copy_invoice);
        // Only one of transaction and email can be set by onArgumentsReady, so the field is
        // pre-filled from whichever was given.
        if (transaction != null && !transaction.getPayerEmail().isEmpty()) {
            emailEdit.setText(transaction.getPayerEmail());
        }
        if (email != null && !email.isEmpty()) {
            emailEdit.setText(email);
        }
    }

    @Override
    protected View getOkButton() {
        return sendButton;
    }

    @Override
    protected View getCancelButton() {
        return removeButton;
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }

    /**
     * Valid means non-blank and accepted by Validator.isValidEmail; the error view is GONE when
     * valid and visible otherwise.
     */
    @Override
    protected boolean isOkClickable() {
        String email = emailEdit.getText().toString();
        boolean valid = !email.trim().isEmpty() && Validator.isValidEmail(email);
        errorText.setVisibility(valid ? View.GONE : View.VISIBLE);
        errorText.setText(errorMessage);
        return valid;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_send_conformation_or_invoice;
    }

    @Override
    public Bundle getExtrasOrEmpty() {
        Bundle data = new Bundle();
        data.putString("email", emailEdit.getText().toString().replaceAll("\\u00A0", "").trim().replaceAll("[^\\x00-\\x7F]", ""));
        data.putString("type", documentType);
        return data;
    }
}
