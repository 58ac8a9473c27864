package il.co.calrivia.meshulam.dialog;

import android.view.View;
import android.widget.ListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.TextPatternAdapter;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.constants.PaymentFlow;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

/**
 * Lists the user's saved text patterns, with select and delete handled per row by the adapter and
 * an add button above.
 */
public class TextPatternsDialog extends BaseDialogFragment {

    private View closeButton;
    private View addButton;
    private AlefTextView titleText;
    private AlefTextView addText;
    private ListView listView;
    private PaymentFlow.AddTextPatternListener addListener;
    private PaymentFlow.SelectTextPatternListener selectedListener;
    private PaymentFlow.DeleteTextPatternListener removedListener;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_text_patterns;
    }

    @Override
    protected void initData() {
        // The add listener is read at click time, so setAddListener may be called any time
        // before the click.
        addButton.setOnClickListener(v -> onAddClick(v));
    }

    /**
     * When addButton is pressed.
     * @param v The clicked add button.
     */
    private void onAddClick(View v) {

        if (addListener != null) {
            addListener.addTextPattern();
        }

    }

    @Override
    protected void bindViews(View view) {

        closeButton = view.findViewById(R.id.btnClose);
        addButton = view.findViewById(R.id.flAddNewTextPattern);
        titleText = view.findViewById(R.id.tvTextPatterns);
        addText = view.findViewById(R.id.tvAddNewTextPattern);
        listView = view.findViewById(R.id.lvTextPatterns);

        // The adapter is built here with the select and delete listeners current at this moment.
        // Those setters must be called before views are bound, or the rows get nulls.
        setupAdapter();
    }

    @Override
    protected void bindPresenter(TextFormatter model) {

        titleText.setText(model.getText("add_text_picker_title", R.string.add_text_picker_title));
        addText.setText(model.getText("add_text_picker_no_data_btn", R.string.add_text_picker_no_data_btn));
    }

    @Override
    protected View getCancelButton() {
        return closeButton;
    }

    /**
     * Set up the listView adapter and it's listeners.
     */
    private void setupAdapter() {

        // The list shows the patterns as they stand now; reloadPatterns reloads them after
        // the user data changes.
        TextPatternAdapter adapter = new TextPatternAdapter(getApp().getSession().getStats().getSettlements());

        adapter.setSelectListener(selectedListener);
        adapter.setDeleteListener(removedListener);

        listView.setAdapter(adapter);
    }

    /**
     * Reload the text patterns into the list.
     */
    public void reloadPatterns() {
        ((TextPatternAdapter) listView.getAdapter()).setItems(getApp().getSession().getStats().getSettlements());
    }

    /**
     * Set the listener that is triggered when adding a new text pattern is being triggered.
     *
     * @param listener The listener to be called.
     */
    public void setAddListener(PaymentFlow.AddTextPatternListener listener) {
        // Stores the add listener used by the add button.
        this.addListener = listener;
    }

    /**
     * Set the delete listener handed to the list adapter.
     *
     * @param listener The listener to be called.
     */
    public void setRemovedListener(PaymentFlow.DeleteTextPatternListener listener) {
        // Takes effect only if called before bindViews, because the adapter copies it once.
        removedListener = listener;
    }

    /**
     * Set the select listener handed to the list adapter.
     *
     * @param listener The listener to be called.
     */
    public void setSelectedListener(PaymentFlow.SelectTextPatternListener listener) {
        // Takes effect only if called before bindViews, because the adapter copies it once.
        this.selectedListener = listener;
    }
}
