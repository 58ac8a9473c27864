/*
 * Adapts the search form's listener interface to TransactionManager by forwarding every field
 * unchanged to sendSearch.
 */
package il.co.calrivia.meshulam.constants;

public final class TransactionSearchListener implements TransactionManager.SearchListener {
    private final TransactionManager transactionManager;

    public TransactionSearchListener(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    @Override
    public final void onSearchDealsOrSendViaExcel(boolean searchDeals, long dateFrom, long dateTill, String name, String lastPaymentNumbers, boolean allocationNumYes, boolean allocationNumNo, String[] payStatus, String allocationNumPayments, String paymentSum, boolean sendViaExcel) {
        // The arguments pass through in the same order. searchDeals and sendViaExcel, as set by
        // the caller, decide what sendSearch does with them.
        transactionManager.sendSearch(searchDeals, dateFrom, dateTill, name, lastPaymentNumbers, allocationNumYes, allocationNumNo, payStatus, allocationNumPayments, paymentSum, sendViaExcel);
    }
}
