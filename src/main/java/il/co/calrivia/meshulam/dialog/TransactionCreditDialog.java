/*
 * Shows a transaction credit confirmation with ok and cancel buttons. Its title, subtitle and
 * button labels come from the TextFormatter by key and string resource. The ok button and the
 * close icon are handed to the base class through getOkButton and getCancelButton. The cancel
 * button is wired in initData to dismiss the dialog.
 */
package il.co.calrivia.meshulam.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class TransactionCreditDialog extends BaseDialogFragment {

    private ImageView closeIcon;
    private AlefTextView titleText;
    private AlefTextView subtitleText;
    private AlefTextView okText;
    private AlefTextView cancelText;
    private ImageButton okButton;
    private ImageButton cancelButton;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_transaction_credit;
    }

    @Override
    protected void initData() {
        cancelButton.setOnClickListener(v -> onCancelClick(v));
    }

    /**
     * Dismisses directly instead of going through the base class's cancel view, which is the close
     * icon.
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    protected void bindViews(View view) {
        closeIcon = view.findViewById(R.id.btnClose);
        titleText = view.findViewById(R.id.tvTransactionTitle);
        subtitleText = view.findViewById(R.id.tvTransactionSubTitle);
        okText = view.findViewById(R.id.tvOkBtnText);
        cancelText = view.findViewById(R.id.tvCancelBtnText);
        okButton = view.findViewById(R.id.ibOkBtn);
        cancelButton = view.findViewById(R.id.ibCancelBtn);
    }

    @Override
    protected void bindPresenter(TextFormatter model) {
        titleText.setText(model.getText("dialog_transaction_credit_title", R.string.dialog_transaction_credit_title));
        subtitleText.setText(model.getText("dialog_transaction_credit_sub_title", R.string.dialog_transaction_credit_sub_title));
        okText.setText(model.getText("dialog_transaction_credit_confirmation_btn", R.string.dialog_transaction_credit_confirmation_btn));
        cancelText.setText(model.getText("dialog_transaction_credit_cancel_btn", R.string.dialog_transaction_credit_cancel_btn));
    }

    @Override
    protected View getOkButton() {
        return okButton;
    }

    /**
     * The close icon is the view returned here, not the labelled cancel button.
     */
    @Override
    protected View getCancelButton() {
        return closeIcon;
    }
}
