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
    protected void bindView(final TransferRecord row, final int index,
                            final View coverView) {
        // Every field is set on each call, so a reused view shows no text from an earlier record.
        AlefTextView transferDate = (AlefTextView) coverView.findViewById(R.id.tvTransferDate);
        transferDate.setText(row.getTransferDate());
        AlefTextView sum = (AlefTextView) coverView.findViewById(R.id.tvSum);
        // The sum is appended as stored after the currency sign, with no number formatting.
        sum.setText(new StringBuilder(MeshulamApp.getInstance().getResources().getString(R.string.nis) +
                row.getSum()));
        AlefTextView fromDate = (AlefTextView) coverView.findViewById(R.id.tvStartDate);
        fromDate.setText(row.getStartDate());
        AlefTextView toDate = (AlefTextView) coverView.findViewById(R.id.tvEndDate);
        toDate.setText(row.getEndDate());
        AlefTextView bankNumber = (AlefTextView) coverView.findViewById(R.id.tvBankNumber);
        // Bank, branch and account are shown in separate fields, each as the record holds it.
        bankNumber.setText(row.getBankCode());
        AlefTextView branchNumber = (AlefTextView) coverView.findViewById(R.id.tvBranchNumber);
        branchNumber.setText(row.getBranchCode());
        AlefTextView accountNumber = (AlefTextView) coverView.findViewById(R.id.tvAccountNumber);
        accountNumber.setText(row.getAccount());
    }
}
