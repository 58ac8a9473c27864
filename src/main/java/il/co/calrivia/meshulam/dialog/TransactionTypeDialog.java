package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.TransactionTypePickerAdapter;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.constants.PaymentFlow.TransactionType;
import il.co.calrivia.meshulam.constants.PaymentFlow.TransactionTypeListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.PlusItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick one transaction type from the general settings list. The credit card row is
 * shown only when the "with_credit_card" argument is true.
 */
public class TransactionTypeDialog extends BaseDialogFragment {

    private ListView listView;
    private TransactionTypeListener listener;
    private boolean withCreditCard;

    /**
     * position is the row's position in the adapter's list, not a type ordinal. Once the credit card row
     * is removed, every row after it moves up by one. The dialog closes even when no listener is
     * set.
     */
    private void onTransactionTypeClicked(View v, int position) {
        if (listener != null) {
            listener.onTransactionTypeChosen(position);
        }
        dismiss();
    }

    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        // If the key is absent the field keeps its default of false, so the credit card row is
        // left out.
        if (bundle.containsKey("with_credit_card")) {
            withCreditCard = bundle.getBoolean("with_credit_card");
        }
    }

    @Override
    protected void bindViews(View view) {
        listView = view.findViewById(R.id.lvTransactionType);
    }

    @Override
    protected void bindPresenter(TextFormatter presenter) {

    }

    public void setListener(TransactionTypeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_transaction_type;
    }

    @Override
    protected void onAfterLayout() {
        List<PlusItem> types = getApp().getSession().getData().getTransactionTypes();
        // Sorting happens before the copy, so the copy is already in sorted order.
        Collections.sort(types);
        List<PlusItem> options = new ArrayList<>(types);
        if (!withCreditCard) {
            // removes by index: the sorted list is in ordinal order
            options.remove(TransactionType.CREDIT_CARD.ordinal());
        }
        TransactionTypePickerAdapter adapter = new TransactionTypePickerAdapter(options);
        adapter.setClickListener(this::onTransactionTypeClicked);
        listView.setAdapter(adapter);
    }
}
