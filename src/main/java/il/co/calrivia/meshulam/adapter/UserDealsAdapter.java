package il.co.calrivia.meshulam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.constants.PaymentFlow.TransactionType;
import il.co.calrivia.meshulam.model.PaymentItem;

import java.util.List;

/**
 * Adapter for wrapping a list of user's deals in a list view. Extends ArrayAdapter for holding objects
 * of the PaymentItem model in a standard list view.
 * {@link il.co.calrivia.meshulam.model.PaymentItem}
 */
public class UserDealsAdapter extends ArrayAdapter<PaymentItem> {
    /**
     * Source entries for the adapter
     */
    private final List<PaymentItem> items;

    /**
     * Creates an instance of the adapter for the given entries
     *
     * @param items deals to show in the adapter
     */
    public UserDealsAdapter(final List<PaymentItem> items) {
        // Built on the application context; rows are inflated with the parent's context in
        // getView.
        super(MeshulamApp.getInstance(), R.layout.row_list_user_deals, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        //reuse recycled row views
        if (row == null) {
            row = View.inflate(parent.getContext(), R.layout.row_list_user_deals, null);
            holder = new ViewHolder();
            holder.dateView = row.findViewById(R.id.tvDate);
            holder.nameView = row.findViewById(R.id.tvFullName);
            holder.priceView = row.findViewById(R.id.tvPrice);
            holder.paymentNumberView = row.findViewById(R.id.tvPaymentNumberStr);
            holder.invoiceIcon = row.findViewById(R.id.ivInvoice);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        //bind UI components
        PaymentItem data = items.get(position);
        holder.dateView.setText(data.getPaymentDate());
        holder.nameView.setText(data.getPayerName());
        // The sum is appended as stored after the currency sign, with no number formatting.
        holder.priceView.setText(new StringBuilder(getContext().getResources().getString(R.string.nis) + data.getPaymentSum()));
        //show refunds in red
        holder.priceView.setTextColor(getContext().getResources().getColor(
                data.getRefund() == 1 ? R.color.meshulam_red : R.color.meshulam_grey));
        holder.paymentNumberView.setText(data.getPaymentNumberStr());
        //resolve the transaction type icon
        int icon = 0;
        // Transaction types start at 1 and ordinals at 0, so type 1 matches the constant with
        // ordinal 0. An unknown type leaves the icon at 0, which shows no drawable.
        int type = data.getTransactionType() - 1;
        if (type == (TransactionType.CREDIT_CARD.ordinal())) {
            icon = R.drawable.card;
        } else if (type == (TransactionType.CASH.ordinal())) {
            icon = R.drawable.cash;
        } else if (type == (TransactionType.BANK_TRANSFER.ordinal())) {
            icon = R.drawable.transfer;
        } else if (type == (TransactionType.CHEQUE.ordinal())) {
            icon = R.drawable.check;
        }

        // The icon goes in the right-hand drawable slot of the payment number view.
        holder.paymentNumberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        //load the invoice icon according to the payment details
        holder.invoiceIcon.setBackgroundResource(
                data.getHasInvoice() == 0 ? R.drawable.x_red : R.drawable.check_mark);

        return row;
    }

    static class ViewHolder {
        /**
         * payment date view
         */
        TextView dateView;
        /**
         * view for the payer's name
         */
        TextView nameView;
        /**
         * sum view
         */
        TextView priceView;
        /**
         * view for the payment number
         */
        TextView paymentNumberView;
        /**
         * icon view indicating the invoice status of the payment
         */
        ImageView invoiceIcon;
    }
}
