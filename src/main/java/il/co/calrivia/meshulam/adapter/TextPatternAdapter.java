package il.co.calrivia.meshulam.adapter;

import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.constants.PaymentFlow.DeleteTextPatternListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.SelectTextPatternListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.TextTemplate;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

/**
 * Adapter for the text patterns list, with select and delete buttons on each row.
 */
public class TextPatternAdapter extends ClickableListAdapter<TextTemplate> {
    /**
     * Read once when the adapter is created and shared by every row.
     */
    private final TextFormatter strings = BaseApplication.getInstance().getProcessManager();
    /**
     * Listeners for selection and delete events that occur on the list rows
     * {@see DeleteTextPatternListener}
     * {@see SelectTextPatternListener}
     */
    private SelectTextPatternListener selectListener;
    private DeleteTextPatternListener deleteListener;

    /**
     * Creates a new instance of the adapter for the given source collection of text patterns.
     *
     * @param textPatterns source collection of text patterns
     */
    public TextPatternAdapter(final List<TextTemplate> textPatterns) {
        super(R.layout.row_list_text_pattern, textPatterns);
    }

    /**
     * Notifies the selection event to the listener, passing in the text of the selected row.
     *
     * @param pattern pattern that matches the selected row
     * @param view    view that fired the event (should be the button for selection of the row).
     */
    private void onSelectClick(final TextTemplate pattern, final View view) {
        // Taps on the select button do nothing until a select listener is set.
        if (selectListener != null) {
            selectListener.selectTextPattern(pattern.getText());
        }
    }

    /**
     * Notifies the delete event to the listener, passing in the id of the deleted row.
     *
     * @param pattern pattern that matches the selected row
     * @param view    view that fired the event (should be the button for deletion of the row).
     */
    private void onDeleteClick(final TextTemplate pattern, final View view) {
        if (deleteListener != null) {
            // Only the id is passed on; this adapter does not remove the pattern from its own
            // list.
            deleteListener.deleteTextPattern(pattern.getId());
        }
    }

    /**
     * Sets a listener for delete events that rise from row buttons.
     *
     * @param listener listener that should receive the events
     */
    public void setDeleteListener(final DeleteTextPatternListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Sets a listener for select events that rise from row buttons.
     *
     * @param listener listener that should receive the events
     */
    public void setSelectListener(final SelectTextPatternListener listener) {
        this.selectListener = listener;
    }

    @Override
    protected void bindView(final TextTemplate pattern,
                            final int index,
                            final View view) {
        AlefTextView patternIconText = view.findViewById(R.id.tvTextPattern);
        // The stored text is parsed as HTML, so tags in it render as formatting instead of showing
        // as text.
        patternIconText.setText(Html.fromHtml(pattern.getText()));
        View selectContainer = view.findViewById(R.id.flSelectPattern);
        AlefTextView selectIconText = view.findViewById(R.id.tvSelectPattern);

        selectIconText.setText(strings.getText("add_text_picker_select", R.string.add_text_picker_select));
        // Click listeners are attached on each bind, so a reused row view acts on the pattern it
        // currently shows.
        selectContainer.setOnClickListener(v -> onSelectClick(pattern, v));
        View deleteContainer = view.findViewById(R.id.flDeletePattern);
        AlefTextView deleteIconText = view.findViewById(R.id.tvDeletePattern);


        deleteIconText.setText(strings.getText("add_text_picker_delete", R.string.add_text_picker_delete));
        deleteContainer.setOnClickListener(v -> onDeleteClick(pattern, v));

        // alternate row background colors
        view.setBackgroundColor(ContextCompat.getColor(BaseApplication.getInstance(),
                index % 2 == 0 ? R.color.meshulam_gray_row_list : R.color.white));
    }
}
