package il.co.calrivia.meshulam.adapter;

import android.view.View;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.model.TransferRecord;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

/**
 * Adapter for the user transfers list. Displays the transfer details of each record.
 * Actual view binding is done in the bindView method, that is called for each element in the collection.
 */
public class UserTransfersAdapter extends ClickableListAdapter<TransferRecord> {
    /**
     * Creates a new instance of the adapter, with the given source elements.
     * @param transfers source objects of the transfer information
     */
    public UserTransfersAdapter(final List<TransferRecord> transfers) {
        // Rows use row_list_user_transfers, which must hold all the text views looked up in
        // bindView.
        super(R.layout.row_list_user_transfers, transfers);
    }

    @Override
    protected void bindView(final TransferRecord transfer, final int index,
                            final View rowView) {
        // Every field is set on each call, so a reused view shows no text from an earlier record.
        AlefTextView transferDate = rowView.findViewById(R.id.tvTransferDate);
        transferDate.setText(transfer.getTransferDate());
        AlefTextView sum = rowView.findViewById(R.id.tvSum);
        // The sum is appended as stored after the currency sign, with no number formatting.
        sum.setText(new StringBuilder(MeshulamApp.getInstance().getResources().getString(R.string.nis) +
                transfer.getSum()));
        AlefTextView fromDate = rowView.findViewById(R.id.tvStartDate);
        fromDate.setText(transfer.getStartDate());
        AlefTextView toDate = rowView.findViewById(R.id.tvEndDate);
        toDate.setText(transfer.getEndDate());
        AlefTextView bankNumber = rowView.findViewById(R.id.tvBankNumber);
        // Bank, branch and account are shown in separate fields, each as the record holds it.
        bankNumber.setText(transfer.getBankCode());
        AlefTextView branchNumber = rowView.findViewById(R.id.tvBranchNumber);
        branchNumber.setText(transfer.getBranchCode());
        AlefTextView accountNumber = rowView.findViewById(R.id.tvAccountNumber);
        accountNumber.setText(transfer.getAccount());
    }
}
