/*
 * Shows a notice about a document numbering series, with the sub-title formatted around the
 * numbering string passed in the "document_numbering" argument. onArgumentsReady stores that
 * string and bindViews looks up the views. bindPresenter then fills every label through the
 * TextFormatter, giving each a key and a fallback string resource, so it needs both earlier steps.
 * The OK view and the top close icon are handed to the base class through getOkButton and
 * getCancelButton. The separate lower cancel button is wired in initData to simply dismiss.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class DocumentNumberingDialog extends BaseDialogFragment {

    private AlefTextView titleView, subTitleView, blueSubTitleView, subSubTitleView, okButtonText, cancelButtonText;
    private ImageView closeButton;
    private View okButton, cancelButton;

    /**
     * Null unless the "document_numbering" argument is present; it goes unchanged into the
     * formatted sub-title.
     */
    private String documentNumbering;

    /**
     * Bound only to the lower cancel button; it closes the dialog and makes no callback of its
     * own.
     */
    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        if(bundle.containsKey("document_numbering")){
            documentNumbering = bundle.getString("document_numbering");
        }
    }

    @Override
    protected void bindViews(View view) {
        closeButton = view.findViewById(R.id.btnClose);
        titleView = view.findViewById(R.id.tvTitle);
        subTitleView = view.findViewById(R.id.tvSubTitle);
        blueSubTitleView = view.findViewById(R.id.tvBlueSubTitle);
        subSubTitleView = view.findViewById(R.id.tvSubSubTitle);
        okButtonText = view.findViewById(R.id.tvOkBtnText);
        cancelButtonText = view.findViewById(R.id.tvCancelBtnText);
        okButton = view.findViewById(R.id.flOkBtn);
        cancelButton = view.findViewById(R.id.flCancelBtn);
    }

    @Override
    protected void bindPresenter(TextFormatter presenter) {
        titleView.setText(presenter.getText("dialog_numbering_document_series_title", R.string.dialog_numbering_document_series_title));
        // The only formatted label: the numbering string fills the format arguments of the
        // sub-title text.
        subTitleView.setText(presenter.getFormatted("dialog_numbering_document_series_sub_title", R.string.dialog_numbering_document_series_sub_title, documentNumbering));
        blueSubTitleView.setText(presenter.getText("dialog_numbering_document_series_blue_sub_title", R.string.dialog_numbering_document_series_blue_sub_title));
        subSubTitleView.setText(presenter.getText("dialog_numbering_document_series_sub_sub_title", R.string.dialog_numbering_document_series_sub_sub_title));
        okButtonText.setText(presenter.getText("dialog_numbering_document_series_confirmation_btn", R.string.dialog_numbering_document_series_confirmation_btn));
        cancelButtonText.setText(presenter.getText("dialog_numbering_document_series_cancel_btn", R.string.dialog_numbering_document_series_cancel_btn));
    }

    @Override
    protected View getOkButton() {
        return okButton;
    }

    /**
     * The base class treats the top close icon as cancel, not the lower cancel button.
     */
    @Override
    protected View getCancelButton() {
        return closeButton;
    }

    /**
     * cancelButton is assigned in bindViews, so this listener can be set only once views are
     * bound.
     */
    @Override
    protected void initData() {
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_numbering_document_series;
    }
}
