/*
 * Shows a localized confirmation text and button label. The end button is returned to the base
 * class as its OK button. The remove button gets its own click handler, which calls `confirm()`,
 * instead of being returned as a cancel button.
 */
package il.co.calrivia.meshulam.dialog;

import android.view.View;
import android.widget.ImageButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class FarRequestDialog extends BaseDialogFragment {

    private AlefTextView textView;
    private AlefTextView endText;
    private ImageButton endButton;
    private ImageButton removeButton;

    /**
     * The remove button confirms rather than cancels.
     */
    private void onRemoveClick(View view) {
        confirm();
    }

    @Override
    protected void bindViews(View bindingView) {
        textView = bindingView.findViewById(R.id.tvText);
        endText = bindingView.findViewById(R.id.tvEnd);
        endButton = bindingView.findViewById(R.id.btnEnd);
        removeButton = bindingView.findViewById(R.id.btnRemove);
    }

    @Override
    protected void bindPresenter(TextFormatter locale) {
        textView.setText(locale.getText("api_dialog_far_request_conformation_text", R.string.api_dialog_far_request_conformation_text));
        endText.setText(locale.getText("api_dialog_far_request_conformation_btn", R.string.api_dialog_far_request_conformation_btn));
     }

    @Override
    protected void initData() {
        // Only the remove button is wired here; the end button is handled through `getOkButton`.
        removeButton.setOnClickListener(view -> onRemoveClick(view));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_far_request_conformation;
    }

    @Override
    protected View getOkButton() {
        return endButton;
    }

}
