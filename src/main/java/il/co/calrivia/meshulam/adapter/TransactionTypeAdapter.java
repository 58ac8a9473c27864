/*
 * Fills a transaction-type popup list. The first row is a translated save caption, and every later
 * row is a payment type title with a checkbox reflecting isEnabled. Inflation and click reporting
 * come from ClickableListAdapter; this class only binds rows.
 */
package il.co.calrivia.meshulam.adapter;

import android.view.View;
import android.widget.CheckBox;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.model.PlusItem;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

public class TransactionTypeAdapter extends ClickableListAdapter<PlusItem> {

    public TransactionTypeAdapter(List<PlusItem> items) {
        super(R.layout.popup_window_transaction_type, items);
    }

    @Override
    protected void bindView(PlusItem item, int position, View view) {
        AlefTextView tvSave = view.findViewById(R.id.tvSave);

        View llContainer = view.findViewById(R.id.llContainer);

        // Position 0 is always the save row, whatever its item holds, so the item at index 0 is
        // never shown as a payment type.
        if (position == 0) {
            tvSave.setText(MeshulamApp
                    .getInstance()
                    .getProcessManager()
                    .getText("search_menu_save_transaction_type",
                            R.string.search_menu_save_transaction_type));
            tvSave.setVisibility(View.VISIBLE);
            llContainer.setVisibility(View.GONE);
        } else {
            tvSave.setVisibility(View.GONE);
            llContainer.setVisibility(View.VISIBLE);

            AlefTextView tvPaymentType = view.findViewById(R.id.tvPaymentType);
            tvPaymentType.setText(item.getTitle());

            CheckBox cb = view.findViewById(R.id.cbPaymentType);
            // The checkbox is set on every bind so that a recycled row shows this item's state
            // rather than the previous one's.
            cb.setChecked(item.isEnabled());


        }

        // Every row except the last shows its divider. INVISIBLE keeps the last row's divider
        // space but does not draw it.
        view.findViewById(R.id.divider).setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }
}
