package il.co.calrivia.meshulam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.constants.PaymentFlow.TransactionType;
import il.co.calrivia.meshulam.constants.PaymentRequestScreen.RequestActionListener;
import il.co.calrivia.meshulam.fragments.PaymentRequestsFragment.PaymentStatus;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.model.Summary;

import java.util.List;

/**
 * Adapter for wrapping a list of request status items in a list view. Extends ArrayAdapter for holding objects
 * of the Summary model in a standard list view.
 * see paymentStatus class for possible request statuses.
 * {@link Summary}
 */
public class RequestStatusAdapter extends ArrayAdapter<Summary> {
    /**
     * Entries shown by the adapter, matching the current
     * payment request status.
     */
    private final List<Summary> requests;
    /**
     * Current payment request status
     */
    private PaymentStatus status;

    /**
     * Listener that may be used by other components to listen to request status view row clicks.
     */
    private RequestActionListener listener;

    /**
     * Creates an instance of the adapter for the given payment request status (see {@code PaymentStatus}),
     * with the specified entries.
     * @param data entries for filling the list
     * @param status request status
     */
    public RequestStatusAdapter(final List<Summary> data, final PaymentStatus status) {
        // The list passed in is the one getCount and getView read from, so it must not be null,
        // and later changes to it show after notifyDataSetChanged.
        super(MeshulamApp.getInstance(), R.layout.row_list_request_status, data);
        requests = data;
        this.status = status;
    }

    /**
     * Handles click events for the views of this adapter, and propagates them to the click listener.
     * @param rowData data matching the clicked entry
     * @param row view for the clicked entry
     * {@see Summary }
     * {@see setListener}
     */
    private void onRowClick(final Summary rowData, final View row) {
        // Clicks are dropped when no listener has been set.
        if (listener != null) {
            // Paid rows report only the name and the type id as text; every other status passes
            // the whole entry together with the adapter's current status.
            if (status == PaymentStatus.PAID) {
                listener.onPaidRequestClick(rowData.getPaymentId(), String.valueOf(rowData.getTransactionTypeId()));
            } else {
                listener.onRequestClick(rowData, status);
            }
        }
    }

    /**
     * Sets the request status for this adapter
     * @param status the current state of the request data being shown
     * {@see PaymentStatus}
     */
    public void setStatus(final PaymentStatus status) {
        // Rows already on screen keep their old layout until they are bound again, so callers need
        // to refresh the list after changing the status.
        this.status = status;
    }

    /**
     * Sets a listener for clicks on the rows.
     * @param listener listener to set for row clicks
     */
    public void setListener(final RequestActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public long getItemId(final int position) {
        // Ids follow the position, so they do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;

        //reuse recycled row views
        if (row == null) {
            row = View.inflate(parent.getContext(), R.layout.row_list_request_status, null);
            holder = new ViewHolder();
            holder.dateView = row.findViewById(R.id.tvPaymentDate);
            holder.nameView = row.findViewById(R.id.tvFullName);
            holder.sumView = row.findViewById(R.id.tvSum);
            holder.paidContainer = row.findViewById(R.id.llContainer1);
            holder.transactionTypeIcon = row.findViewById(R.id.ivTransactionType);
            holder.failedContainer = row.findViewById(R.id.llContainer2);
            holder.sendingModeIcon = row.findViewById(R.id.ivSendingMode);
            holder.failedDateView = row.findViewById(R.id.tvFaildDate);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        //bind UI components
        Summary data = requests.get(position);

        holder.nameView.setText(data.getFullName());
        // The cast requires the navigator's current fragment to be a NumberInputFragment; any
        // other fragment makes binding a row throw ClassCastException.
        holder.sumView.setText(new StringBuilder(getContext().getResources().getString(R.string.nis) +
                ((NumberInputFragment) MeshulamApp.getInstance().getCurrentActivity().getCurrentFragment()).formatText(
                        data.getPaymentSum())));

        // Stays 0 when the type id matches no known transaction type, and a background resource
        // of 0 clears the icon.
        int icon = 0;
        switch (status) {
            case NOT_PAID:
                //update the views that related to the payment status
                holder.dateView.setText(data.getAskDate());
                // Every branch sets each container's visibility because a recycled row keeps the
                // visibility left by the status it showed before.
                holder.paidContainer.setVisibility(View.GONE);
                holder.failedContainer.setVisibility(View.GONE);
                holder.failedDateView.setVisibility(View.GONE);
                break;
            case PAID:
                //update the views that related to the payment status
                holder.dateView.setText(data.getPaymentDate());
                holder.transactionTypeIcon.setVisibility(View.VISIBLE);
                holder.paidContainer.setVisibility(View.VISIBLE);
                //resolve the transaction type icon
                int type = data.getTransactionTypeId() - 1;
                if (type == (TransactionType.CREDIT_CARD.ordinal())) {
                    icon = R.drawable.card;
                } else if (type == (TransactionType.CASH.ordinal())) {
                    icon = R.drawable.cash;
                } else if (type == (TransactionType.BANK_TRANSFER.ordinal())) {
                    icon = R.drawable.transfer;
                } else if (type == (TransactionType.CHEQUE.ordinal())) {
                    icon = R.drawable.check;
                }
                holder.transactionTypeIcon.setBackgroundResource(icon);
                holder.failedContainer.setVisibility(View.GONE);
                holder.failedDateView.setVisibility(View.GONE);
                break;
            case FAILED:
                //update the views that related to the payment status
                holder.dateView.setText(data.getAskDate());
                holder.paidContainer.setVisibility(View.GONE);
                holder.failedContainer.setVisibility(View.VISIBLE);
                final String url = "https://" + MeshulamApp.getInstance().getSession()
                        .getData().getSendingModes().get(data.getSendingMode() - 1).getIcon();
                ImageUtils.loadImage(url, holder.sendingModeIcon);

                holder.failedDateView.setVisibility(View.VISIBLE);
                holder.failedDateView.setText(data.getPaymentDate());
                break;
            // Other statuses leave a recycled row's containers as they were.
            default:
                break;
        }

        //handle view clicks
        row.setOnClickListener(view -> onRowClick(data, view));

        return row;
    }

    /**
     * Rows are not selectable as list items; clicks are handled by the row click listeners.
     */
    @Override
    public boolean isEnabled(final int position) {
        // With every position disabled the list delivers no item clicks; taps reach onRowClick
        // only through the row's own listener.
        return false;
    }

    static class ViewHolder {
        /**
         * date view
         */
        TextView dateView;
        /**
         * user's name view
         */
        TextView nameView;
        /**
         * payment sum view
         */
        TextView sumView;
        /**
         * view containing the successful transaction specific components
         */
        View paidContainer;
        /**
         * view containing the failed transaction specific components
         */
        View failedContainer;
        /**
         * transactionTypeIcon: checks, cash, card or transfer (for successful payments only)
         */
        ImageView transactionTypeIcon;
        /**
         * image view for the sending mode of the payment request
         */
        ImageView sendingModeIcon;
        /**
         * date view of the failure
         */
        TextView failedDateView;
    }
}
