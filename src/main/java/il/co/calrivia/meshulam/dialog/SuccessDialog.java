/*
 * Shows a success message with one confirm button, taking the message and the button label from
 * the fragment arguments. onArgumentsReady stores the arguments and bindPresenter reads them to
 * pick the texts, so the arguments must be read before the presenter is bound. A non-empty message
 * extra wins over the success type. Otherwise the type string selects one of the fixed message and
 * label pairs, and the cellphone suffix is formatted into the forgot-password text.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class SuccessDialog extends BaseDialogFragment {

    private View confirmButton;
    private View removeButton;
    /**
     * Key read from the "view" argument and matched against the case strings in bindPresenter.
     */
    private String successType;
    /**
     * Defaults to empty, so bindPresenter falls through to the successType switch when no
     * "messageExtra" argument is given.
     */
    private String messageExtra = "";
    private AlefTextView text;
    /**
     * Only the "forgot_password" case uses this; there a null value is replaced by an empty string
     * before formatting.
     */
    private String suffixCellphone;
    private AlefTextView endText;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_success;
    }

    /**
     * Returns false so the base dialog is told there is no title.
     */
    @Override
    protected boolean hasTitle() {
        return false;
    }

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        super.onArgumentsReady(arguments);
        // Each value is stored only when its key is present, so missing keys keep the field
        // defaults: successType and suffixCellphone stay null and messageExtra stays empty.
        if (arguments != null) {
            if (arguments.containsKey("view")) {
                this.successType = arguments.getString("view");
            }
            if (arguments.containsKey("messageExtra")) {
                this.messageExtra = arguments.getString("messageExtra");
            }
            if (arguments.containsKey("suffix_cellphone")) {
                this.suffixCellphone = arguments.getString("suffix_cellphone");

            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindViews(View view) {
        text = view.findViewById(R.id.tvText);
        confirmButton = view.findViewById(R.id.btnEnd);
        endText = view.findViewById(R.id.tvEnd);
        removeButton = view.findViewById(R.id.btnRemove);
    }

    @Override
    protected void bindPresenter(TextFormatter model) {
        // A custom message passed as "messageExtra" is shown as is and paired with the bank
        // account confirmation button label; the switch below is skipped.
        if (!messageExtra.isEmpty()) {
            text.setText(messageExtra);
            endText.setText(model.getText("api_update_bank_account_btn_confirmation", R.string.api_update_bank_account_btn_confirmation));
            return;
        }

        // Each case sets both the message and the button label. A type that matches no case leaves
        // both views with whatever text the layout gave them.
        switch (successType) {
            case "conformation":
                text.setText(model.getText("api_send_payment_confirmation_success", R.string.api_send_payment_confirmation_success));
                endText.setText(model.getText("api_send_payment_confirmation_btn", R.string.api_send_payment_confirmation_btn));
                break;
            case "copy_invoice":
                text.setText(model.getText("api_send_invoice_success", R.string.api_send_invoice_success));
                endText.setText(model.getText("api_send_invoice_conformation_btn", R.string.api_send_invoice_conformation_btn));
                break;
            case "forgot_password":
                // The suffix may be missing from the arguments; the empty string keeps null from
                // being passed to getFormatted for the placeholder.
                if (suffixCellphone == null) {
                    suffixCellphone = "";
                }
                text.setText(model.getFormatted("api_forgot_password_dialog_success", R.string.api_forgot_password_dialog_success, suffixCellphone));
                endText.setText(model.getText("api_forgot_password_dialog_success_btn", R.string.api_forgot_password_dialog_success_btn));
                break;
            case "key_resend_request_payment_far":
                text.setText(model.getText("api_send_request_payment_far_dialog_success", R.string.api_send_request_payment_far_dialog_success));
                endText.setText(model.getText("api_send_request_payment_far_confirmation_btn", R.string.api_send_request_payment_far_confirmation_btn));
                break;
            case "refund_dialog":
                text.setText(model.getText("api_refund_dialog_success", R.string.api_refund_dialog_success));
                endText.setText(model.getText("api_refund_dialog_confirmation_btn", R.string.api_refund_dialog_confirmation_btn));
                break;
            case "payment_now_payment_conformation":
                text.setText(model.getText("api_send_invoice_dialog_success", R.string.api_send_invoice_dialog_success));
                endText.setText(model.getText("api_send_invoice_dialog_btn", R.string.api_send_invoice_dialog_btn));
                break;
            case "payments_details_fragment":
                text.setText(model.getText("api_send_excel_success", R.string.api_send_excel_success));
                endText.setText(model.getText("api_send_excel_dialog_btn", R.string.api_send_excel_dialog_btn));
                break;
            case "edit_bank_account":
                text.setText(model.getText("api_update_bank_account_success", R.string.api_update_bank_account_success));
                endText.setText(model.getText("api_update_bank_account_btn_confirmation", R.string.api_update_bank_account_btn_confirmation));
                break;
            case "contact_us_fragment":
                text.setText(model.getText("api_contact_us_success", R.string.api_contact_us_success));
                endText.setText(model.getText("api_contact_us_btn_confirmation", R.string.api_contact_us_btn_confirmation));
                break;
            // Reuses the invoice dialog button label instead of a label of its own.
            case "advanced_payment_transferred_to_your_account":
                text.setText(model.getText("advanced_payment_transferred_to_your_account", R.string.advanced_payment_transferred_to_your_account));
                endText.setText(model.getText("api_send_invoice_dialog_btn", R.string.api_send_invoice_dialog_btn));
                break;

        }
    }

    @Override
    protected View getOkButton() {
        return confirmButton;
    }

    /**
     * The remove button is the cancel view for the base class, and confirmButton is the ok view.
     */
    @Override
    protected View getCancelButton() {
        return removeButton;
    }
}
