/*
 * Shows a static notice made of localized texts, and has two ways to close it. The OK container
 * dismisses the dialog through its own click handler. The close image is returned to the base
 * class as its cancel button. The blue subtitle is built with `formatParts`, which takes brace
 * delimiters and the blue color resource, unlike the other plain text lookups.
 */
package il.co.calrivia.meshulam.dialog;

import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class IncompleteSettingsDialog extends BaseDialogFragment {

    private ImageView closeButton;
    private View okButton;
    private AlefTextView titleText;
    private AlefTextView subTitleText;
    private AlefTextView blueSubTitleText;
    private AlefTextView properties1Text;
    private AlefTextView properties2Text;
    private AlefTextView subSubTitleText;
    private AlefTextView okText;

    /**
     * Closes the dialog directly with `dismiss()`, not through the base class's OK handling.
     */
    private void onOkClick(View view) {
        dismiss();
    }

    @Override
    protected void bindViews(View bindingView) {
        closeButton = bindingView.findViewById(R.id.btnClose);
        okButton = bindingView.findViewById(R.id.flOkBtn);
        titleText = bindingView.findViewById(R.id.tvIncompleteSettingsTitle);
        subTitleText = bindingView.findViewById(R.id.tvIncompleteSettingsSubTitle);
        blueSubTitleText = bindingView.findViewById(R.id.tvIncompleteSettingsBlueSubTitle);
        properties1Text = bindingView.findViewById(R.id.tvIncompleteSettingsProperties1);
        properties2Text = bindingView.findViewById(R.id.tvIncompleteSettingsProperties2);
        subSubTitleText = bindingView.findViewById(R.id.tvIncompleteSettingsSubSubTitle);
        okText = bindingView.findViewById(R.id.tvOkBtnText);

    }

    @Override
    protected void bindPresenter(TextFormatter locale) {
        // Each text is looked up by a key together with a string resource.
        okText.setText(locale.getText("dialog_incomplete_settings_confirmation_btn", R.string.dialog_incomplete_settings_confirmation_btn));
        titleText.setText(locale.getText("dialog_incomplete_settings_confirmation_title", R.string.dialog_incomplete_settings_title));
        subTitleText.setText(locale.getText("dialog_incomplete_settings_confirmation_sub_title", R.string.dialog_incomplete_settings_sub_title));
        // Passes "{" and "}" as delimiters and the `meshulam_blue` color to `formatParts`. The
        // color is read with `getResources().getColor`, so the fragment must be attached when this
        // runs.
        blueSubTitleText.setText(locale.formatParts("dialog_incomplete_settings_blue_sub_title", R.string.dialog_incomplete_settings_blue_sub_title,
                "{", "}", getResources().getColor(R.color.meshulam_blue), false));
        properties1Text.setText(locale.getText("dialog_incomplete_settings_properties1", R.string.dialog_incomplete_settings_properties1));
        properties2Text.setText(locale.getText("dialog_incomplete_settings_properties2", R.string.dialog_incomplete_settings_properties2));
        subSubTitleText.setText(locale.getText("dialog_incomplete_settings_sub_sub_title", R.string.dialog_incomplete_settings_sub_sub_title));
    }

    @Override
    protected void initData() {
        okButton.setOnClickListener(view -> onOkClick(view));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_incomplete_settings;
    }

    /**
     * The close image acts as the cancel button; the OK container is handled in `initData`.
     */
    @Override
    protected View getCancelButton() {
        return closeButton;
    }
}
