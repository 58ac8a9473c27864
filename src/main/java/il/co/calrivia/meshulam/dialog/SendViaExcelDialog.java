/*
 * Shows a confirmation dialog for sending via Excel. bindViews looks up the text labels and the
 * three buttons, and bindPresenter fills the labels through the TextFormatter by key and string
 * resource. initData wires the remove button. The ok and cancel buttons are handed to the base
 * class through getOkButton and getCancelButton, while the remove button is handled in this class.
 */
package il.co.calrivia.meshulam.dialog;

import android.view.View;
import android.widget.ImageButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class SendViaExcelDialog extends BaseDialogFragment {

    private ImageButton cancelButton;
    private ImageButton okButton;
    private AlefTextView okText;
    private AlefTextView text;
    private AlefTextView cancelText;
    /**
     * Not returned to the base class; its click is wired in initData instead.
     */
    private ImageButton removeButton;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_send_via_excel;
    }

    /**
     * Runs cancel() only when the clicked view's id is btnRemove. This listener is set on the
     * remove button alone, so that case is the one reached.
     */
    private void onRemoveClick(View v) {
        switch (v.getId()) {
            case R.id.btnRemove:
                cancel();
                break;
        }
    }

    @Override
    protected void initData() {

        removeButton.setOnClickListener(v -> onRemoveClick(v));
    }

    @Override
    protected void bindViews(View view) {
        text = view.findViewById(R.id.tvText);
        okText = view.findViewById(R.id.tvOk);
        okButton = view.findViewById(R.id.btnOk);
        cancelText = view.findViewById(R.id.tvCancel);
        cancelButton = view.findViewById(R.id.btnCancel);
        removeButton = view.findViewById(R.id.btnRemove);

    }

    @Override
    protected void bindPresenter(TextFormatter model) {
        text.setText(model.getText("api_send_via_excel_dialog_text", R.string.api_send_via_excel_dialog_text));
        okText.setText(model.getText("api_send_via_excel_dialog_btn_ok", R.string.api_send_via_excel_dialog_btn_ok));
        cancelText.setText(model.getText("api_send_via_excel_dialog_btn_cancel", R.string.api_send_via_excel_dialog_btn_cancel));
    }

    @Override
    protected View getOkButton() {
        return okButton;
    }

    @Override
    protected View getCancelButton() {
        return cancelButton;
    }
}
