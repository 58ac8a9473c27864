/*
 * Asks the user to confirm deleting a request, showing a localized message and button labels. The
 * OK and cancel buttons are handed to the base class through getOkButton and getCancelButton. A
 * separate remove button is wired in initData and cancels the dialog.
 */
package il.co.calrivia.meshulam.dialog;

import android.view.View;
import android.widget.ImageButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class DeleteRequestDialog extends BaseDialogFragment {

    private AlefTextView textView, okText, cancelText;
    private ImageButton okButton, cancelButton, removeButton;

    private void onRemoveClick(View view) {
        // Only the remove button's id leads to cancel(); clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.btnRemove:
                cancel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindViews(View view) {
        textView = view.findViewById(R.id.tvText);
        okText = view.findViewById(R.id.tvOk);
        okButton = view.findViewById(R.id.btnOk);
        cancelText = view.findViewById(R.id.tvCancel);
        cancelButton = view.findViewById(R.id.btnCancel);
        removeButton = view.findViewById(R.id.btnRemove);
    }

    @Override
    protected void bindPresenter(TextFormatter formatter) {
        // Every text comes from the formatter, using its key with a bundled string resource passed
        // alongside it.
        textView.setText(formatter.getText("api_payment_request_delete_dialog", R.string.api_payment_request_delete_dialog));
        okText.setText(formatter.getText("api_payment_request_delete_dialog_confirmation_btn", R.string.api_payment_request_delete_dialog_confirmation_btn));
        cancelText.setText(formatter.getText("api_payment_request_delete_dialog_cancel_btn", R.string.api_payment_request_delete_dialog_cancel_btn));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_delete_request;
    }

    @Override
    protected View getOkButton() {
        return okButton;
    }

    @Override
    protected View getCancelButton() {
        return cancelButton;
    }

    @Override
    protected void initData() {
        // Only the remove button gets a listener here; the OK and cancel buttons reach the base
        // class through the getters above.
        removeButton.setOnClickListener(this::onRemoveClick);
    }
}
