/*
 * Confirms that a document was sent. The document-type text and the "sent by" text come straight
 * from the arguments, while the numbering is inserted into a localized format string. The base
 * class receives the OK view and the close icon; this class adds no listener of its own.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class SendConfirmationDialog extends BaseDialogFragment {
    private AlefTextView documentTypeView, numberingView, subTitleView, okButtonText;
    private ImageView closeButton;
    private View okButton;
    private String numbering, documentTypeText, sentByText;

    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);

        // Each key is optional; a missing one leaves its field null.
        if (bundle != null) {
            if (bundle.containsKey("numbering")) {
                numbering = bundle.getString("numbering");
            }
            if (bundle.containsKey("document_type_text")) {
                documentTypeText = bundle.getString("document_type_text");
            }
            if (bundle.containsKey("sent_by_text")) {
                sentByText = bundle.getString("sent_by_text");
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        closeButton = view.findViewById(R.id.btnClose);
        documentTypeView = view.findViewById(R.id.tvTitle1);
        numberingView = view.findViewById(R.id.tvTitle2);
        subTitleView = view.findViewById(R.id.tvSubTitle);
        okButtonText = view.findViewById(R.id.tvOkBtnText);
        okButton = view.findViewById(R.id.flOkBtn);
    }

    @Override
    protected void bindPresenter(TextFormatter presenter) {
        // The trailing space separates the document type from the numbering shown in the next
        // view.
        documentTypeView.setText(new StringBuilder(documentTypeText + " "));
        numberingView.setText(presenter.getFormatted("dialog_send_confirmation_numbering", R.string.dialog_send_confirmation_numbering, numbering));
        subTitleView.setText(sentByText);
        okButtonText.setText(presenter.getText("dialog_send_confirmation_btn", R.string.dialog_send_confirmation_btn));
    }

    @Override
    protected View getOkButton() {
        return okButton;
    }

    @Override
    protected View getCancelButton() {
        return closeButton;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_send_confirmation;
    }
}
