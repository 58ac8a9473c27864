/*
 * Fills each row of the list with the title of the PlusItem at that position.
 */
package il.co.calrivia.meshulam.adapter;

import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.model.PlusItem;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

/**
 * Adapter for loading transaction type options into a list.
 */
public class TransactionTypePickerAdapter extends ClickableListAdapter<PlusItem> {
    /**
     * Creates a new instance of the adapter for the given entries.
     * @param transactionTypes entries to populate the list
     */
    public TransactionTypePickerAdapter(final List<PlusItem> transactionTypes) {
        // Rows use row_list_transaction_type, which needs a tvTransactionType text view.
        super(R.layout.row_list_transaction_type, transactionTypes);
    }

    @Override
    protected void bindView(final PlusItem type, final int index, final View rowView) {
        // The row index is unused; the view is looked up again on every bind, and the item's title
        // is all that reaches the row.
        AlefTextView textView = rowView.findViewById(R.id.tvTransactionType);
        textView.setText(type.getTitle());
    }
}
