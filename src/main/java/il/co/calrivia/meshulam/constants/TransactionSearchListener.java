package il.co.calrivia.meshulam.constants;

public final class TransactionSearchListener implements TransactionManager.SearchListener {
    private final TransactionManager transactionManager;

    public TransactionSearchListener(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    @Override
    public final void onSearchDealsOrSendViaExcel(boolean sendViaExcel, long fromDate, long toDate, String firstText, String secondText, boolean firstOption, boolean secondOption, String[] filters, String thirdText, String fourthText, boolean lastOption) {
        transactionManager.sendSearch(sendViaExcel, fromDate, toDate, firstText, secondText, firstOption, secondOption, filters, thirdText, fourthText, lastOption);
    }
}
