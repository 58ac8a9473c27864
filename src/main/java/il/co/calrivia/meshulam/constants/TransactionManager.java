/*
 * Runs the payments details screen. It opens the details fragment and wires its callbacks to
 * requests that go out through the application's request manager, then hands each response to
 * listeners. Deals responses go to the registered deals listeners and to an optional one-off
 * listener. Transaction page responses go to response listeners keyed by payment id. The single
 * shared instance owns both listener collections: responseListeners is created in onCreate and
 * dealsListeners in onCleanup, so those must run before anyone registers.
 */
package il.co.calrivia.meshulam.constants;

import android.os.Bundle;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.DealsResponse;
import il.co.calrivia.meshulam.config.NamesResponse;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.config.TransfersResponse;
import il.co.calrivia.meshulam.dialog.SendViaExcelDialog;
import il.co.calrivia.meshulam.dialog.SuccessDialog;
import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.model.InvoiceDetails;
import il.co.calrivia.meshulam.model.PaymentItem;
import il.co.calrivia.meshulam.module.BaseProcess;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.TransactionPageRequest;
import il.co.calrivia.meshulam.request.UserBankTransfersRequest;
import il.co.calrivia.meshulam.request.UserDealsRequest;
import il.co.calrivia.meshulam.request.UserPayerNamesRequest;
import il.co.calrivia.meshulam.util.SearchMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransactionManager extends BaseProcess
{
    /**
     * Set on the first getInstance call and reused after that.
     */
    private static TransactionManager instance;
    /**
     * Cached payment items, shared by getItems and setItems.
     */
    private List<PaymentItem> items;
    /**
     * Response listeners grouped by payment id; dispatchResponse looks them up with the paymentId
     * given to buildDetailsRequest.
     */
    private HashMap<String, List<ResponseListener>> responseListeners;
    /**
     * Exists only after onCleanup has run; until then addDealsListener and any deals response
     * would dereference null.
     */
    private List<DealsListener> dealsListeners;

    public interface ResultHandler
    {
        void onCreateInvoice(PaymentInfo result);
        void onInvoiceAction(PaymentInfo result, int view);
        void onRefund(PaymentInfo result);
    }

    /**
     * Not synchronized, so two threads arriving first could each build an instance. The activity
     * argument is used only when the instance is created; later calls return the existing one
     * whatever they pass.
     */
    public static TransactionManager getInstance(BaseApplication activity)
    {
        if (instance == null)
        {
            instance = new TransactionManager(activity);
        }
        return instance;
    }

    private TransactionManager(BaseApplication activity)
    {
        super(activity);
    }

    /**
     * Creates responseListeners, so addResponseListener and dispatchResponse need this to have run
     * first.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // create the objects here
        responseListeners = new HashMap<>();
    }

    /**
     * Replaces dealsListeners with a new empty list, so every deals listener registered before
     * this call stops receiving responses.
     */
    @Override
    public void onCleanup()
    {
        super.onCleanup();
        // perform cleanups here
        dealsListeners = new ArrayList<>();
    }

    /**
     * Connects the fragment's item selection, search, payer-name filter and transfer list hooks to
     * this manager. The fragment is loaded together with a deals request.
     */
    public void openDeals(Bundle extras)
    {
        PaymentsDetailsFragment fragment = new PaymentsDetailsFragment();
        // Tapping a deal goes through onItemSelected to requestDetails, which ends by opening the
        // deal form.
        fragment.setDealItemListener(this::onItemSelected);

        fragment.setSearchListener(this::sendSearch);
        fragment.setSearchFilterListener(this::sendUserPayerNames);
        fragment.setTransferListProvider(this::sendTransferList);

        // Passing null means only listeners registered through addDealsListener receive the
        // first deals response.
        activity.getCurrentActivity().loadThenShowFragment(fragment, extras, true, true, false,
                true, new BaseRequest[]{buildDealsRequest(null)});
    }

    /**
     * Builds the filtered deals request from the given values and sends it straight away; the
     * result is handled in buildSearchRequest's callback.
     */
    void sendSearch(boolean searchDeals, Long dateFrom,
                            Long dateTill, String name, String lastNums,
                            boolean allocationYes, boolean allocationNo,
                            String[] status, String allocationNum,
                            String paymentSum, boolean sendViaExcel) {
        activity.getRequestManager().sendRequest(buildSearchRequest(searchDeals, dateFrom, dateTill,
                name, lastNums, allocationYes, allocationNo,
                status, allocationNum, paymentSum, sendViaExcel));
    }

    private void sendUserPayerNames(SearchMenu.UserPayerNamesCallback callback)
    {
        activity.getRequestManager().sendRequest(buildUserPayerNamesRequest(callback));
    }

    private void sendTransferList(PaymentsDetailsFragment.TransferListCallback callback)
    {
        activity.getRequestManager().sendRequest(buildTransferListRequest(callback));
    }

    /**
     * The error callback is empty, so on failure the fragment's callback is never called. On
     * success the result is cast to TransfersResponse, and a different response type would throw
     * ClassCastException.
     */
    private UserBankTransfersRequest buildTransferListRequest(PaymentsDetailsFragment.TransferListCallback callback) {
        return new UserBankTransfersRequest(new ResultCallback() {
            @Override
            public void onResult(String key, BaseRequest request, BaseResponse.ErrorDetail errorDetail) {
            }

            @Override
            public void onResult(String key, BaseRequest request, BaseResponse result) {
                if (callback != null)
                    callback.onReceiveTransferList(((TransfersResponse) result).getTransfers());
            }
        });
    }

    private UserDealsRequest buildSearchRequest(boolean searchDeals,
                                                       Long dateFrom, Long dateTill,
                                                       String name, String lastNums,
                                                       boolean allocationYes, boolean allocationNo,
                                                       String[] status, String allocationNum,
                                                       String paymentSum, boolean sendViaExcel)
    {
        // Integer division turns milliseconds into whole seconds, so 90500 becomes "90". A null
        // dateFrom or dateTill throws NullPointerException when it is unboxed.
        String dateFromString = String.valueOf(dateFrom / 1000);
        String dateTillString = String.valueOf(dateTill / 1000);
        // sendViaExcel is not passed to the request. It only decides, once the response arrives,
        // whether the search drawer closes.
        return new UserDealsRequest(searchDeals, dateFromString, dateTillString,
                 name,  lastNums,  allocationYes,  allocationNo, status,
                 allocationNum,  paymentSum, new ResultCallback() {
            @Override
            public void onResult(String key, BaseRequest request, BaseResponse.ErrorDetail errorDetail) {}

            @Override
            public void onResult(String key, BaseRequest request, BaseResponse result)
            {
                // Only a search response reaches the deals listeners. When searchDeals is false
                // the response body is not read, and the Excel dialog is shown instead.
                if (searchDeals)
                {
                    // Every registered deals listener is notified before the search drawer is
                    // closed below.
                    for (DealsListener listener : dealsListeners)
                    {
                        listener.onDeals((DealsResponse) result);
                    }
                    if (sendViaExcel)
                    {
                        activity.getCurrentActivity().getDrawerController().lockDrawerSilently();
                    }
                } else // otherwise show excel dialog
                {
                    SendViaExcelDialog excelDialog = new SendViaExcelDialog();
                    // The dialog passed to the OK listener is not used; OK simply opens the
                    // success dialog on the current activity.
                    excelDialog.setOkListener(dialog -> openSuccessDialog(dialog));
                    activity.getCurrentActivity().showDialog(excelDialog, null);
                }
            }

            private void openSuccessDialog(BaseDialogFragment dialog)
            {
                SuccessDialog successDialog = new SuccessDialog();
                Bundle bundle = new Bundle();
                // This "view" entry is the only argument handed to the success dialog.
                bundle.putString("view", "payments_details_fragment");
                activity.getCurrentActivity().showDialog(successDialog, bundle);
            }
        });
    }

    /**
     * On success the names go to the search menu's callback; with a null callback, or after an
     * error, the response is dropped.
     */
    private UserPayerNamesRequest buildUserPayerNamesRequest(SearchMenu.UserPayerNamesCallback callback)
    {
        return new UserPayerNamesRequest(new ResultCallback() {
            @Override
            public void onResult(String key, BaseRequest request, BaseResponse.ErrorDetail errorDetail) {

            }

            @Override
            public void onResult(String key, BaseRequest request, BaseResponse result) {
                if (callback != null)
                    callback.onGetUserPayerNames(((NamesResponse) result).getNames());
            }
        });
    }

    /**
     * The int transaction type travels as text, for example 3 becomes "3", and requestDetails
     * parses it back for the deal form.
     */
    private void onItemSelected(PaymentItem item)
    {
        requestDetails(item.getPaymentId(), String.valueOf(item.getTransactionType()));
    }

    public interface ItemClickListener
    {
        void onItemClicked(PaymentItem item);
    }

    public interface ResponseListener
    {
        void onTransactionResponse(PaymentInfo item);
    }

    public interface SearchListener
    {
        void onSearchDealsOrSendViaExcel(boolean searchDeals,
                                         long dateFrom,
                                         long dateTill, String name,
                                         String lastPaymentNumbers,
                                         boolean allocationNumYes,
                                         boolean allocationNumNo,
                                         String[] payStatus,
                                         String allocationNumPayments,
                                         String paymentSum,
                                         boolean sendViaExcel);
    }

    public interface ConfirmListener
    {
        void onConfirmClicked(InvoiceDetails filterState, String filterText);
    }

    public interface DealsListener
    {
        void onDeals(DealsResponse deals);
    }

    public interface TransferListListener
    {
        void onTransferListRequested(PaymentsDetailsFragment.TransferListCallback callback);
    }

    public interface UserPayerNamesListener
    {
        void onUserPayerNames(SearchMenu.UserPayerNamesCallback callback);
    }

    /**
     * Creates the list on first use and returns the live list, so changes a caller makes to it
     * change the cached items.
     */
    public List<PaymentItem> getItems()
    {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    public void setItems(List<PaymentItem> items)
    {
        // A null argument becomes an empty list. A non-null list is stored as given, not copied.
        this.items = (items != null) ? items : new ArrayList<>();
    }

    public void addDealsListener(DealsListener listener)
    {
        // Duplicates are not checked, so a listener added twice gets every deals response twice.
        dealsListeners.add(listener);
    }

    public void removeDealsListener(DealsListener listener)
    {
        dealsListeners.remove(listener);
    }

    /**
     * A null key or listener is ignored without error. The existing list for the key is reused, so
     * listeners for one payment id pile up in the order they were added.
     */
    public void addResponseListener(String key, ResponseListener listener)
    {
        if (key == null || listener == null)
            return;

        List<ResponseListener> listeners;

        if (responseListeners.containsKey(key))
            listeners = responseListeners.get(key);
        else
            listeners = new ArrayList<>();

        listeners.add(listener);
        responseListeners.put(key, listeners);
    }

    public void removeResponseListener(String key, ResponseListener listener)
    {
        // List.remove drops only the first matching entry. The list stays in the map even when it
        // becomes empty.
        if (responseListeners.containsKey(key))
            responseListeners.get(key).remove(listener);
    }

    /**
     * Calls the listeners in the order they were added; a key with no entry does nothing.
     */
    private void dispatchResponse(String key, PaymentInfo page)
    {
        if (responseListeners.containsKey(key))
        {
            List<ResponseListener> listeners = responseListeners.get(key);
            for (ResponseListener listener: listeners)
                listener.onTransactionResponse(page);
        }
    }

    /**
     * The request carries two callbacks: the one from buildDetailsRequest notifies response
     * listeners for paymentId, and the one added here opens the deal form in the payment flow.
     */
    void requestDetails(String paymentId, String transactionTypeId)
    {
        TransactionPageRequest transactionPageRequest = buildDetailsRequest(paymentId, transactionTypeId);
        transactionPageRequest.addListener(new ResultCallback()
        {
            @Override
            public void onResult(String key, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
            {

            }

            @Override
            public void onResult(String key, BaseRequest request, BaseResponse result)
            {
                // transactionTypeId came from String.valueOf(transactionType) in onItemSelected, so it parses
                // back to that int. Any other caller must pass decimal integer text, or parseInt
                // throws NumberFormatException.
                activity.getPaymentRequestScreen().getPaymentFlow().openDealForm((PaymentInfo)result, Integer.parseInt(transactionTypeId), false);
            }
        });
        activity.getRequestManager().sendRequest(transactionPageRequest);
    }

    /**
     * Public, so callers can build and send a page request themselves; only response listeners
     * registered under paymentId hear its result.
     */
    public TransactionPageRequest buildDetailsRequest(String paymentId, String transactionTypeId)
    {
        return new TransactionPageRequest(paymentId, transactionTypeId, new ResultCallback()
        {
            @Override
            public void onResult(String key, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
            {

            }

            @Override
            public void onResult(String key, BaseRequest request, BaseResponse result)
            {
                dispatchResponse(paymentId, (PaymentInfo) result);
            }
        });
    }

    /**
     * On success the explicit listener is called first, then every registered deals listener. A
     * listener that is both passed here and registered is called twice.
     */
    public UserDealsRequest buildDealsRequest(DealsListener listener)
    {
        return new UserDealsRequest(new ResultCallback()
        {
            @Override
            public void onResult(String key, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
            {}

            @Override
            public void onResult(String key, BaseRequest request, BaseResponse response)
            {
                if (listener != null)
                    listener.onDeals((DealsResponse) response);
                // The loop variable shadows the parameter, so inside the loop listener means each
                // registered listener and not the one passed in.
                for (DealsListener listener : dealsListeners)
                {
                    listener.onDeals((DealsResponse) response);
                }
            }
        });
    }
}
