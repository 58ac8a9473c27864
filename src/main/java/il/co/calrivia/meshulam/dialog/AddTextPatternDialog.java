/*
 * Collects one text pattern from the user and hands it to a SaveTextPatternListener. bindViews
 * finds the views and applies the input filters. bindPresenter fills the localized labels and
 * reads the character limit into textLimit. initData adds a length watcher that compares the text
 * against textLimit, and wires the save button. A save with empty input marks the field as an
 * error and leaves the dialog open; a save with any text passes it to the listener and dismisses
 * the dialog.
 */
package il.co.calrivia.meshulam.dialog;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.constants.PaymentFlow.SaveTextPatternListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.EditTextFilters;
import il.co.calrivia.meshulam.util.ScreenUtils;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class AddTextPatternDialog extends BaseDialogFragment {

    private SaveTextPatternListener listener;
    private View closeButton, saveButton;
    private AlefTextView headerText, emptyText, addNewText, limitationText, errorText, saveText;
    private AlefEditText patternInput;

    private int textLimit;

    @Override
    protected void bindViews(View view) {
        closeButton = view.findViewById(R.id.btnClose);
        headerText = view.findViewById(R.id.tvTextPatternsHeader);
        emptyText = view.findViewById(R.id.tvHaveNoTextPatterns);
        // The "no patterns" message depends on whether the session stats' settlements list is
        // empty, not on a list of patterns.
        emptyText.setVisibility(getApp().getSession().getStats().getSettlements().isEmpty() ? View.VISIBLE : View.GONE);
        addNewText = view.findViewById(R.id.tvAddNewTextPattern);
        patternInput = view.findViewById(R.id.etTextPattern);
        // The filters are attached before any text can be typed, so every entry passes through
        // them.
        EditTextFilters.applyFilters(patternInput);
        limitationText = view.findViewById(R.id.tvLimitation);
        errorText = view.findViewById(R.id.tvErrorFields);
        saveButton = view.findViewById(R.id.flSave);
        saveText = view.findViewById(R.id.tvSave);
    }

    @Override
    protected void bindPresenter(TextFormatter formatter) {
        headerText.setText(formatter.getText("add_text_picker_title", R.string.add_text_picker_title));
        emptyText.setText(formatter.getText("add_text_picker_no_data_title", R.string.add_text_picker_no_data_title));
        addNewText.setText(formatter.getText("add_text_picker_popup_title", R.string.add_text_picker_popup_title));
        // The same textLimit is shown in the limitation label and checked by the text watcher
        // added in initData.
        textLimit = getApp().getSession().getData().getDescriptionCharactersLimit();
        limitationText.setText(formatter.getFormatted("add_text_picker_text_length_limit", R.string.add_text_picker_text_length_limit, String.valueOf(textLimit)));
        saveText.setText(formatter.getText("add_text_picker_save", R.string.add_text_picker_save));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_add_text_patterns;
    }

    /**
     * Without a listener, a save click returns at once, so this must be called before the user
     * saves.
     */
    public void setListener(SaveTextPatternListener listener) {
        this.listener = listener;
    }

    @Override
    protected View getCancelButton() {
        return closeButton;
    }

    @Override
    protected void initData() {
        patternInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The colour is recomputed on every edit: only a length exactly equal to textLimit
            // shows red, and any other length goes back to grey.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Highlight the limit label once the text reaches the maximum length
                limitationText.setTextColor(ContextCompat.getColor(getApp(), s.length() == textLimit ? android.R.color.holo_red_light : R.color.meshulam_grey));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        saveButton.setOnClickListener(this::onSaveClick);
    }

    /**
     * The text is passed on exactly as typed, with no trimming, so only a zero-length string
     * counts as empty; text made only of spaces is saved.
     */
    private void onSaveClick(View view) {
        if (listener == null) return;
        String result = patternInput.getText().toString();
        if (result.isEmpty()) {
            patternInput.setBackgroundResource(R.drawable.box_error);
            // Padding is set again after the background change, because a background drawable can
            // replace the view's padding. The values are 12dp on the sides, 6dp on top and 0 at
            // the bottom.
            int padding = ScreenUtils.dpToPixels(getApp(), 12f);
            patternInput.setPadding(padding, padding / 2, padding, 0);
            // The error message comes from the process manager rather than the formatter passed to
            // bindPresenter.
            errorText.setText(getApp().getProcessManager().getText("error_mark_fields_empty", R.string.error_mark_fields_empty));
        } else {
            // The dialog closes only after the listener has received the text.
            listener.saveTextPattern(result);
            dismiss();
        }
    }
}
