package il.co.calrivia.meshulam.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.RequestStatusAdapter;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.config.PaymentsResponse;
import il.co.calrivia.meshulam.constants.PaymentRequestScreen;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.Summary;
import il.co.calrivia.meshulam.util.ScreenUtils;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequestsFragment extends NumberInputFragment {

    private TabLayout tabLayout; /*the main tab layout between paid/not paid/failed*/
    private LinearLayout headerContainer; /*container for adding headers labels*/
    private ListView listView; /*the main list to show the results*/
    private AlefTextView noPaymentsText; /*text shown when there are no payments*/
    private View resendButton; /*resend option in the bottom sheet*/
    private BottomSheetDialog optionsSheet; /*bottom sheet for choosing options*/
    private PaymentStatus currentStatus; /*what is the current status being shown by the tab*/

    /*boolean for tab selection are they already loaded, so we won't load them again*/
    private boolean paidLoaded;
    private boolean notPaidLoaded;
    private boolean failedLoaded;

    private List<Summary> allRequests = new ArrayList<>(); /*entire list of the items*/
    private List<Summary> filteredRequests; /*filtered list for the adapter*/

    /*header labels*/
    private String clientNameLabel;
    private String sumLabel;
    private String paymentOnlyLabel;
    private String paymentDateLabel;
    private String sentPaymentTypeLabel;
    private String sentDateLabel;
    private String methodTypeLabel;
    private String failedDateLabel;

    private Summary selectedRequest; /*used for sending requests to action listeners*/

    /*listeners*/
    private PaymentRequestScreen.RequestActionListener adapterListener;
    private PaymentRequestScreen.OnDeleteRequestListener deleteListener;
    private PaymentRequestScreen.OnRegisterReceiptListener receiptListener;
    private PaymentRequestScreen.OnResendRequestListener resendListener;

    private TextFormatter stringProvider; /*used to modify options sheet*/

    /*<editor-fold desc="Helpers">*/

    /**
     * filter the summary list according to the status int
     * there are 3 options: PAID, NOT_PAID, FAILED
     *
     * @param status  the filter status int
     * @param paymentStatus enum describing the status
     */
    private void filterList(int status, PaymentStatus paymentStatus) {
        //check that all requests are not empty
        if (!allRequests.isEmpty()) {
            //clear the filtered list
            filteredRequests.clear();

            //add the right item to the filtered list
            for (int i = 0; i < allRequests.size(); i++) {
                // Counts are compared against the tab position: 0 failed, 1 not paid, 2
                // paid. Because of the non-empty check above, the cast adapter further down always
                // exists, since setUpList sets it only when there are requests.
                if (allRequests.get(i).getRequestStatus() == status) {
                    // filteredRequests is cleared and refilled in place because the adapter was
                    // built on this same list object. Assigning a new list here would leave the
                    // adapter showing the old one.
                    filteredRequests.add(allRequests.get(i));
                }
            }

            //update visibility
            if (filteredRequests.isEmpty()) {
                listView.setVisibility(View.GONE);
                noPaymentsText.setVisibility(View.VISIBLE);
            } else {
                noPaymentsText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            //update the list
            listView.invalidateViews();

            //tell the adapter that there was a change of status, so it will populate the list accordingly
            ((RequestStatusAdapter) listView.getAdapter()).setStatus(paymentStatus);
        }
    }

    /**
     * change tab colors according to the current position
     */
    private void updateTabColors(TabLayout.Tab tab) {
        //loop all the tabs
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            //find the current tab
            TabLayout.Tab tempTab = tabLayout.getTabAt(i);
            // Only tabs given a custom view in bindPresenter are recoloured. The selected tab gets
            // blue and all the others grey.
            if (tempTab != null && tempTab.getCustomView() != null) {
                //styling according to a tab selection
                AlefTextView tempView = (AlefTextView) tempTab.getCustomView();
                tempView.setTextColor(getResources().getColor(tempTab.getPosition() == tab.getPosition() ?
                        R.color.meshulam_blue_btn : R.color.meshulam_grey));
            }
        }
    }

    /**
     * building all the header labels
     *
     * @param status what is the current status of the paymentage
     */
    private void buildHeader(PaymentStatus status) {
        //remove all previous header laelsm just in case
        headerContainer.removeAllViews();

        //init an arraylist and populate it will all necessary labels
        ArrayList<String> headers = new ArrayList<>();
        headers.add(sentDateLabel);
        headers.add(clientNameLabel);
        headers.add(sumLabel);

        //make modifications according to the current status
        switch (status) {
            case PAID:
                headers.add(sentPaymentTypeLabel);
                // For PAID, [sentDate, clientName, sum] becomes [sentDate, clientName, sum,
                // sentPaymentType]. It then becomes [paymentDate, sentDate, ...] and finally
                // [paymentDate, clientName, sum, sentPaymentType]. remove works by equality and
                // drops the first match, so if the two date labels were equal strings, the newly
                // inserted one would go.
                headers.add(0, paymentDateLabel);
                headers.remove(sentDateLabel);
                break;
            case FAILED:
                // For FAILED, the list ends as [sentDate, clientName, paymentOnly, methodType,
                // failedDate]. NOT_PAID has no case and keeps the three base columns.
                headers.remove(sumLabel);
                headers.add(paymentOnlyLabel);
                headers.add(methodTypeLabel);
                headers.add(failedDateLabel);
                break;
        }

        //loop all the labels
        for (int i = headers.size() - 1; i >= 0; i--) {
            //init the header label
            AlefTextView headerLabel = new AlefTextView(getApp());
            // A width of 0 with weight 1 gives every label an equal share of the container width.
            headerLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ScreenUtils.dpToPixels(getApp(), 20), 1f));
            headerLabel.setGravity(Gravity.CENTER);
            headerLabel.setText(headers.get(i));
            headerLabel.setTextColor(getResources().getColor(R.color.meshulam_grey));
            headerLabel.setTextSize(12.5f);
            //typeface = bold
            headerLabel.setTypeface(Typeface.BOLD);

            //add it to the header container
            headerContainer.addView(headerLabel);

            //add divider if necessary
            if (i != 0) {
                View divider = new View(getApp());
                divider.setBackgroundColor(getResources().getColor(R.color.meshulam_btn_divider));

                // Each divider is 1dp wide and 15dp high, centred between two labels.
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPixels(getApp(), 1), ScreenUtils.dpToPixels(getApp(), 15));
                dividerParams.gravity = Gravity.CENTER;
                divider.setLayoutParams(dividerParams);
                headerContainer.addView(divider);
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="On click">

    /**
     * fire up interface on delete request
     *
     * @param view = view that was clicked
     */
    private void onDeleteClick(View view) {
        // Unlike resend and receipt, this leaves the sheet open; removeRequest dismisses it.
        // selectedRequest is set by showOptions before the sheet can be clicked.
        if (deleteListener != null) {
            deleteListener.onDeleteRequest(selectedRequest.getPaymentId());
        }
    }

    /**
     * fire up interface on resend clicked
     *
     * @param view = view that was clicked
     */
    private void onResendClick(View view) {
        // The sheet is dismissed only when a listener is set. Without one, the tap does nothing
        // and the sheet stays open.
        if (resendListener != null) {
            //dismiss the layout
            optionsSheet.dismiss();

            //update the listener
            resendListener.onResendRequest(selectedRequest);
        }
    }

    /**
     * fire up interface on receipt clicked
     *
     * @param view = view that was clicked
     */
    private void onReceiptClick(View view) {
        if (receiptListener != null) {
            //dismiss the layout
            optionsSheet.dismiss();

            //update the interface
            receiptListener.onRegisterReceipt(selectedRequest);
        }
    }

    //</editor-fold>

    /**
     * show the list with its adapter, or the no payments text when there are no requests
     */
    private void setUpList() {
        //check all requests
        if (allRequests.isEmpty()) {
            noPaymentsText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // When there are no requests, no adapter is ever set, and the list stays hidden.
            listView.setVisibility(View.VISIBLE);

            //reset the loaded tabs
            resetLoadedTabs();

            //init an adapter for the list
            RequestStatusAdapter requestStatusAdapter = new RequestStatusAdapter(filteredRequests, PaymentStatus.PAID);

            //add listener if possible
            if (adapterListener != null) {
                requestStatusAdapter.setListener(adapterListener);
            }

            //update the list
            listView.setAdapter(requestStatusAdapter);
        }
    }

    /**
     * build the options bottom sheet
     */
    private void buildOptionsSheet() {
        //inflate the bottom sheet layout
        View view = View.inflate(getBaseActivity(), R.layout.bottom_sheet, null);

        //find the views
        View registerReceiptContainer = view.findViewById(R.id.flRegisterReceipt);
        AlefTextView registerReceiptText = (AlefTextView) view.findViewById(R.id.tvRegisterReceipt);
        resendButton = view.findViewById(R.id.flResendDeal);
        AlefTextView resendText = (AlefTextView) view.findViewById(R.id.tvResendDeal);
        View deleteContainer = view.findViewById(R.id.flDeleteDeal);
        AlefTextView deleteText = (AlefTextView) view.findViewById(R.id.tvDeleteDeal);

        //set labels from string manager
        registerReceiptText.setText(stringProvider.getText("status_payment_far_picker_options_btn_receipt",
                R.string.status_payment_far_picker_options_btn_receipt));
        resendText.setText(stringProvider.getText("status_payment_far_picker_options_btn_send_again",
                R.string.status_payment_far_picker_options_btn_send_again));
        deleteText.setText(stringProvider.getText("status_payment_far_picker_options_btn_delete_deal",
                R.string.status_payment_far_picker_options_btn_delete_deal));

        //set on click listeners
        registerReceiptContainer.setOnClickListener(this::onReceiptClick);
        // Only this view is kept as a field, because showOptions toggles its visibility each time.
        resendButton.setOnClickListener(this::onResendClick);
        deleteContainer.setOnClickListener(this::onDeleteClick);

        //init the bottom sheet layout
        optionsSheet = new BottomSheetDialog(getBaseActivity());
        optionsSheet.setContentView(view);
    }

    /**
     * reset the loaded flags of the tabs
     */
    private void resetLoadedTabs() {
        //reset loaded lists
        paidLoaded = false;
        notPaidLoaded = false;
        failedLoaded = false;
    }

    //<editor-fold desc="Loader methods">

    @Override
    public String getTitle() {
        // The title is the class's simple name, not a localized string.
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        super.onArgumentsReady(arguments);

        //get the list of requests
        PaymentsResponse payments = (PaymentsResponse) arguments.getSerializable("getRequestPayment");

        //init the lists
        if (payments != null) {
            allRequests = payments.getPayments();
        }
        // The filtered list is a separate copy, so clearing it in filterList never empties
        // allRequests.
        filteredRequests = new ArrayList<>(allRequests);
    }

    @Override
    protected void bindViews(View view) {
        //<editor-fold defaultstate="collapsed" desc="View binder">
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        headerContainer = (LinearLayout) view.findViewById(R.id.llHeaderContainer);
        listView = (ListView) view.findViewById(R.id.lvList);
        noPaymentsText = (AlefTextView) view.findViewById(R.id.tvNoPayments);

        //set up the list
        setUpList();
        //</editor-fold>
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        //<editor-fold defaultstate="collapsed" desc="Apply TextFormatter">
        this.stringProvider = textFormatter;

        //add tabs to the tab layout
        tabLayout.addTab(tabLayout.newTab().setText(textFormatter.getText("api_requests_status_faild", R.string.api_requests_status_faild)));
        tabLayout.addTab(tabLayout.newTab().setText(textFormatter.getText("api_requests_status_not_paid", R.string.api_requests_status_not_paid)));
        tabLayout.addTab(tabLayout.newTab().setText(textFormatter.getText("api_requests_status_paid", R.string.api_requests_status_paid)));

        //init styled views to those tabs
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tempTab = tabLayout.getTabAt(i);
            if (tempTab != null) {
                // The custom view replaces the tab's default text view, so the tab text is copied
                // onto it. updateTabColors later casts this view to AlefTextView.
                AlefTextView tabText = (AlefTextView) View.inflate(getApp(), R.layout.tab_text_view, null);
                tabText.setText(tempTab.getText());

                tempTab.setCustomView(tabText);
            }
        }

        //add columns
        clientNameLabel = textFormatter.getText("api_requests_status_client_name", R.string.api_requests_status_client_name);
        sumLabel = textFormatter.getText("api_requests_status_sum", R.string.api_requests_status_sum);
        paymentOnlyLabel = textFormatter.getText("api_requests_status_Payment_only", R.string.api_requests_status_payment_only);
        paymentDateLabel = textFormatter.getText("api_requests_status_payment_date", R.string.api_requests_status_payment_date);
        sentPaymentTypeLabel = textFormatter.getText("api_requests_status_sent_payment_type", R.string.api_requests_status_sent_payment_type);
        sentDateLabel = textFormatter.getText("api_requests_status_sent_date", R.string.api_requests_status_sent_date);
        methodTypeLabel = textFormatter.getText("api_requests_status_method_type", R.string.api_requests_status_method_type);
        failedDateLabel = textFormatter.getText("api_requests_status_faild_date", R.string.api_requests_status_faild_date);

        //other labels
        noPaymentsText.setText(textFormatter.getText("api_requests_status_no_payments", R.string.api_requests_status_no_payments));
        //</editor-fold>
    }

    @Override
    protected String getScreenName() {
        //return main title for the appbar
        return getApp().getProcessManager().getText("api_requests_status_title", R.string.api_requests_status_title);
    }

    /**
     * listener handed to the list adapter
     */
    public void setAdapterListener(PaymentRequestScreen.RequestActionListener listener) {
        adapterListener = listener;
    }

    /**
     * when chosen to delete a request. interface used to notify
     */
    public void setDeleteListener(PaymentRequestScreen.OnDeleteRequestListener listener) {
        deleteListener = listener;
    }

    /**
     * when chose to register receipt
     */
    public void setReceiptListener(PaymentRequestScreen.OnRegisterReceiptListener listener) {
        receiptListener = listener;
    }

    /**
     * when chose to resend
     */
    public void setResendListener(PaymentRequestScreen.OnResendRequestListener listener) {
        resendListener = listener;
    }

    //</editor-fold>

    /**
     * display an options bar to let the user choose his action
     *
     * @param request the selected request element
     * @param status  status of the payment, it may cause a little change in the sheet options
     */
    public void showOptions(Summary request, PaymentStatus status) {
        //update the params
        selectedRequest = request;

        //init the sheet if needed
        if (optionsSheet == null) {
            // The sheet is built once and reused. resendButton is assigned inside buildOptionsSheet,
            // so the sheet has to exist before its visibility is set below.
            buildOptionsSheet();
        }

        //change visibility
        resendButton.setVisibility(status == PaymentStatus.NOT_PAID ? View.VISIBLE : View.GONE);

        //show the sheet
        optionsSheet.show();
    }

    /**
     * enum that will help to match the status of each paymentage
     */
    public enum PaymentStatus {
        PAID,
        NOT_PAID,
        FAILED
    }

    @Override
    protected void initViews() {
        //<editor-fold defaultstate="collapsed" desc="View controllers">
        /* listener for tab selection
         * will rebuild the header and filter the list
         */
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //update tab colors
                updateTabColors(tab);

                //stop scrolling the list
                listView.smoothScrollBy(0, 0);

                //handle the selected tab
                switch (tab.getPosition()) {
                    case 1:
                        if (!notPaidLoaded) {
                            //update the current status
                            currentStatus = PaymentStatus.NOT_PAID;
                            buildHeader(currentStatus);

                            // This resets all three flags and then sets only the current one. The
                            // flags therefore mark just the tab on screen, and going back to a tab
                            // that was left earlier rebuilds it.
                            resetLoadedTabs();

                            notPaidLoaded = true;
                        } else {
                            // The tab is already shown, so both the header and the list are left
                            // untouched.
                            return;
                        }

                        filterList(1, currentStatus);
                        break;
                    case 2:
                        if (!paidLoaded) {
                            //update the current status
                            currentStatus = PaymentStatus.PAID;
                            buildHeader(currentStatus);

                            resetLoadedTabs();

                            paidLoaded = true;
                        } else {
                            return;
                        }

                        filterList(2, currentStatus);
                        break;
                    default:
                        if (!failedLoaded) {
                            //update the current status
                            currentStatus = PaymentStatus.FAILED;
                            buildHeader(currentStatus);

                            resetLoadedTabs();
                            
                            failedLoaded = true;
                        } else {
                            return;
                        }

                        filterList(0, currentStatus);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //choose the paid tab at the start and call its listener
        TabLayout.Tab tab = tabLayout.getTabAt(2);
        // Selecting tab 2 here is what first runs the listener. It builds the PAID header and
        // filters the list to label 2, matching the PAID status the adapter was created with.
        if (tab != null) {
            tab.select();
        }
        //</editor-fold>
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_payment_requests;
    }

    /**
     * remove a payment element from the lists
     */
    public void removeRequest(String paymentCode) {
        //find and remove from the all requests
        for (Summary onePaymentRequest : allRequests) {
            if (onePaymentRequest.getPaymentId().equalsIgnoreCase(paymentCode)) {
                // The break must stay right after remove. Continuing the for-each after changing
                // the list throws ConcurrentModificationException. Only the first case-insensitive
                // name match is removed.
                allRequests.remove(onePaymentRequest);
                break;
            }
        }

        //find and remove in the filtered
        for (Summary onePaymentRequest : filteredRequests) {
            if (onePaymentRequest.getPaymentId().equalsIgnoreCase(paymentCode)) {
                // The same rule applies here: stop right after the remove, and only the first
                // match leaves the list.
                filteredRequests.remove(onePaymentRequest);
                break;
            }
        }

        //remove from the adapter
        ((RequestStatusAdapter) listView.getAdapter()).notifyDataSetChanged();

        //update visibility if necessary
        if (filteredRequests.isEmpty()) {
            // This mirrors the visibility rule in filterList, so removing the last item of the
            // current tab shows the no-payments text.
            noPaymentsText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noPaymentsText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // optionsSheet is created only by showOptions, so this expects the options sheet to have
        // been shown at least once.
        optionsSheet.dismiss();
    }

}
