/*
 * Shows a message and a button label, both taken directly from the dialog arguments under the keys
 * "massage" and "btn", with no localization lookup. The end and remove buttons are given to the
 * base class as its OK and cancel buttons, and the dialog reports no title.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class FailureDialog extends BaseDialogFragment {

    private String message;
    private String buttonText;
    private AlefTextView textView;
    private AlefTextView endText;
    private View endButton;
    private View removeButton;

    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        // A missing key leaves the field null, and `bindPresenter` then sets the view text from
        // that null.
        if (bundle.containsKey("massage")) {
            message = bundle.getString("massage");
        }
        if (bundle.containsKey("btn")) {
            buttonText = bundle.getString("btn");
        }
    }

    @Override
    protected void bindViews(View bindingView) {
        textView = bindingView.findViewById(R.id.tvText);
        endButton = bindingView.findViewById(R.id.btnEnd);
        endText = bindingView.findViewById(R.id.tvEnd);
        removeButton = bindingView.findViewById(R.id.btnRemove);
    }

    @Override
    protected void bindPresenter(TextFormatter locale) {
        textView.setText(message);
        endText.setText(buttonText);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_failure;
    }

    @Override
    protected View getOkButton() {
        return endButton;
    }

    @Override
    protected View getCancelButton() {
        return removeButton;
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }
}
