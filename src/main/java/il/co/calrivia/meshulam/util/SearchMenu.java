/*
 * Drives a transaction search panel: it binds the filter views (client name with autocomplete,
 * last card digits, a date range, invoice yes/no, a payment-type popup and a sum range), keeps
 * each filter's state in the views themselves, and on commit copies that state into fields and
 * hands it to the search listener. The date filters store their millisecond value as the view tag,
 * 0 for no start date and today's 23:59:59 for the end date. Changes to the filters call
 * updateClearButtonVisibility, which shows the clear link only when a filter differs from its
 * default. Clearing restores the defaults and runs the search again without closing the drawer.
 */
package il.co.calrivia.meshulam.util;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.adapter.TransactionTypeAdapter;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.constants.TransactionManager;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.PlusItem;
import il.co.calrivia.meshulam.widget.AlefAutoCompleteTextView;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SearchMenu {
    private final MainActivity activity;
    private final View rootView;

    /**
     * Pattern dd/MM/yy in the default locale, used both for picked dates and for the default end
     * date.
     */
    private final SimpleDateFormat dateFormat;
    private final String currencySymbol;
    /**
     * Default end date, computed once when the menu is built; resetFilters and the clear-button
     * check both compare against this same value.
     */
    private final long endOfDayMillis;

    private AlefTextView menuTitleTv, clearSearchTv, cancelTv, fromDateTv, tillDateTv, sortByInvoiceTv, invoiceYesTv,
            invoiceNoTv, sortByPaymentTypeTv, paymentTypeTv, sortBySumRangeTv, maxSumLabelTv, minSumLabelTv, commitSearchTv;
    private AlefAutoCompleteTextView clientNameEt;
    private AlefEditText cardDigitsEt, minSumEt, maxSumEt;
    private View fromDateContainer, tillDateContainer, yesContainer, noContainer, paymentTypeContainer, commitSearchContainer;
    private CheckBox yesCb, noCb;
    private ListPopupWindow paymentTypePopup;
    /**
     * Stays null until the payer-name listener answers; once set, typing no longer asks for names.
     */
    private List<String> payerNames;

    /**
     * Session transaction types plus a header item at index 0, so adapter positions equal list
     * indexes; an item's enabled flag is its selected state.
     */
    private List<PlusItem> paymentTypeItems;
    /**
     * These fields hold the snapshot taken by search and are what the getters return.
     */
    private String fromDateHint, paymentTypeHint, clientNameQuery, cardDigitsQuery, maxSumQuery, minSumQuery;
    private boolean invoiceYes, invoiceNo;
    private String[] paymentTypeIds;
    private long fromDateMillis, tillDateMillis;

    private TransactionManager.SearchListener searchListener;
    private TransactionManager.UserPayerNamesListener userPayerNamesListener;

    public SearchMenu(MainActivity activity, View containerView) {
        this.activity = activity;
        this.rootView = containerView;
        dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        currencySymbol = activity.getString(R.string.nis);
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.setTimeInMillis(System.currentTimeMillis());
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        endOfDayMillis = endOfDay.getTimeInMillis();

        // Order matters: bindViews sets the date tags and builds paymentTypeItems, and bindTexts
        // casts those tags to long and iterates the items, so reversing the calls would fail.
        bindViews();
        bindTexts();
        bindListeners();
    }

    private void setupPaymentTypePopup() {
        // The ArrayList constructor makes a new list, so inserting the header leaves the session
        // list alone, but the PlusItem objects are shared with the session data.
        paymentTypeItems = new ArrayList<>(MeshulamApp.getInstance().getSession().getData().getTransactionTypes());
        paymentTypePopup = new ListPopupWindow(activity);
        paymentTypePopup.setAnchorView(paymentTypeContainer);
        // first row is a header item that closes the popup
        paymentTypeItems.add(0, new PlusItem());
        TransactionTypeAdapter adapter = new TransactionTypeAdapter(paymentTypeItems);
        adapter.setClickListener(this::onPaymentTypeSelected);
        paymentTypePopup.setAdapter(adapter);
        paymentTypePopup.setOnDismissListener(this::onPopupDismissed);
    }

    private void bindViews() {
        menuTitleTv = rootView.findViewById(R.id.tvMenuSearch);
        clearSearchTv = rootView.findViewById(R.id.tvClearSearch);
        cancelTv = rootView.findViewById(R.id.tvCancel);
        clientNameEt = rootView.findViewById(R.id.etClientName);
        cardDigitsEt = rootView.findViewById(R.id.etCreditCardDigits);
        fromDateContainer = rootView.findViewById(R.id.llFromDate);
        fromDateTv = rootView.findViewById(R.id.tvFromDate);
        Object tag = fromDateTv.getTag();
        // Keeps a tag already on the view; otherwise stores 0L, meaning no start date. The tag
        // must be a Long because later code casts it.
        fromDateTv.setTag(tag == null ? 0L : tag);
        tillDateContainer = rootView.findViewById(R.id.llTillDate);
        tillDateTv = rootView.findViewById(R.id.tvTillDate);
        tag = tillDateTv.getTag();
        // Defaults the end date to 23:59:59 today unless the view already carries a tag.
        tillDateTv.setTag(tag == null ? endOfDayMillis : tag);
        sortByInvoiceTv = rootView.findViewById(R.id.tvSortByInvoice);
        yesContainer = rootView.findViewById(R.id.llYes);
        invoiceYesTv = rootView.findViewById(R.id.tvYes);
        yesCb = rootView.findViewById(R.id.cbYes);
        noContainer = rootView.findViewById(R.id.llNo);
        invoiceNoTv = rootView.findViewById(R.id.tvNo);
        noCb = rootView.findViewById(R.id.cbNo);
        sortByPaymentTypeTv = rootView.findViewById(R.id.tvSortByPaymentType);
        paymentTypeContainer = rootView.findViewById(R.id.llPaymentType);
        paymentTypeTv = rootView.findViewById(R.id.tvPaymentType);
        sortBySumRangeTv = rootView.findViewById(R.id.tvSortBySumRange);
        maxSumEt = rootView.findViewById(R.id.etMaxSum);
        maxSumLabelTv = rootView.findViewById(R.id.tvMaxSum);
        minSumEt = rootView.findViewById(R.id.etMinSum);
        minSumLabelTv = rootView.findViewById(R.id.tvMinSum);
        commitSearchContainer = rootView.findViewById(R.id.flCommitSearch);
        commitSearchTv = rootView.findViewById(R.id.tvCommitSearch);
        setupPaymentTypePopup();
    }

    private void bindTexts() {
        TextFormatter txt = MeshulamApp.getInstance().getProcessManager();
        menuTitleTv.setText(txt.getText("search_menu_title_search", R.string.search_menu_title_search));
        // The clear and cancel labels are clickable spans; LinkMovementMethod is what lets a span
        // receive taps.
        clearSearchTv.setText(txt.formatSpan("search_menu_clear_search", R.string.search_menu_clear_search, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                resetFilters();
            }
        }));
        clearSearchTv.setMovementMethod(LinkMovementMethod.getInstance());
        cancelTv.setText(txt.formatSpan("search_menu_cancel", R.string.search_menu_cancel, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.getDrawerController().lockDrawerSilently();
            }
        }));
        cancelTv.setMovementMethod(LinkMovementMethod.getInstance());
        clientNameEt.setHint(txt.getText("search_menu_search_by_client_name", R.string.search_menu_search_by_client_name));
        cardDigitsEt.setHint(txt.getText("search_menu_search_by_four_last_digits", R.string.search_menu_search_by_four_last_digits));
        fromDateHint = txt.getText("search_menu_from_date", R.string.search_menu_from_date);
        long dateMillis = (long) fromDateTv.getTag();
        // A tag of 0 shows the hint instead of a date.
        fromDateTv.setText(dateMillis == 0 ? fromDateHint : dateFormat.format(dateMillis));
        dateMillis = (long) tillDateTv.getTag();
        tillDateTv.setText(dateFormat.format(dateMillis));
        sortByInvoiceTv.setText(txt.getText("search_menu_sort_by_invoice", R.string.search_menu_sort_by_invoice));
        invoiceYesTv.setText(txt.getText("search_menu_invoice_yes", R.string.search_menu_invoice_yes));
        invoiceNoTv.setText(txt.getText("search_menu_invoice_no", R.string.search_menu_invoice_no));
        sortByPaymentTypeTv.setText(txt.getText("search_menu_sort_by_payment_type", R.string.search_menu_sort_by_payment_type));
        paymentTypeHint = txt.getText("search_menu_choose_transaction_type", R.string.search_menu_choose_transaction_type);
        // Shows the titles of enabled items, or the hint when none is enabled.
        updatePaymentTypeText();
        sortBySumRangeTv.setText(txt.getText("search_menu_sort_by_sum_range", R.string.search_menu_sort_by_sum_range));
        maxSumLabelTv.setText(txt.getText("search_menu_max_sum", R.string.search_menu_max_sum));
        minSumLabelTv.setText(txt.getText("search_menu_min_sum", R.string.search_menu_min_sum));
        commitSearchTv.setText(txt.getText("search_menu_commit_search", R.string.search_menu_commit_search));
    }

    private void bindListeners() {
        View.OnFocusChangeListener focusChangeListener = this::onFocusChanged;
        View.OnClickListener clickListener = this::onViewClicked;
        fromDateContainer.setOnClickListener(clickListener);
        tillDateContainer.setOnClickListener(clickListener);
        yesContainer.setOnClickListener(clickListener);
        noContainer.setOnClickListener(clickListener);
        paymentTypeContainer.setOnClickListener(clickListener);
        clientNameEt.setOnFocusChangeListener(focusChangeListener);
        cardDigitsEt.setOnFocusChangeListener(focusChangeListener);
        maxSumEt.setOnFocusChangeListener(focusChangeListener);
        minSumEt.setOnFocusChangeListener(focusChangeListener);
        commitSearchContainer.setOnClickListener(clickListener);
        clientNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                // payer names are fetched once, on the first typed character
                if (payerNames == null && query.length() >= 1 && userPayerNamesListener != null) {
                    userPayerNamesListener.onUserPayerNames(this::showSuggestions);
                }
                updateClearButtonVisibility();
            }

            // Storing the results in payerNames stops later keystrokes from fetching again; the
            // list becomes the autocomplete adapter.
            private void showSuggestions(List<String> results) {
                payerNames = results;
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.autocomplete_single_row, R.id.tvText, results);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_single);
                clientNameEt.setAdapter(adapter);
            }
        });
    }

    private void openDatePicker(int viewId) {
        final Calendar calendar = Calendar.getInstance();
        // Only llFromDate selects the start date; any other id is treated as the end date.
        AlefTextView dateTv = viewId == R.id.llFromDate ? fromDateTv : tillDateTv;
        long dateMillis = (long) dateTv.getTag();
        // With no start date set (tag 0) the picker opens on today.
        if (dateMillis != 0)
            calendar.setTimeInMillis(dateMillis);
        DatePickerDialog dialog = new DatePickerDialog(activity, (datePicker, year, month, dayOfMonth) ->
                onDateSet(calendar, viewId, dateTv, datePicker, year, month, dayOfMonth), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Object fromDateMillisObj = fromDateTv.getTag();
        // The end date can't be picked before the start date; with a start tag of 0 the minimum is
        // the epoch, so there is no real limit.
        if (viewId == R.id.llTillDate && fromDateMillisObj instanceof Long) {
            dialog.getDatePicker().setMinDate((long) fromDateMillisObj);
        }
        dialog.show();
    }

    private void onViewClicked(View v) {
        // Hides the keyboard before any picker or popup opens.
        activity.hideKeyboard(rootView);
        CheckBox pickedCb;
        switch (v.getId()) {
            case R.id.llFromDate:
            case R.id.llTillDate:
                openDatePicker(v.getId());
                break;
            case R.id.llYes:
            case R.id.llNo:
                pickedCb = v.getId() == R.id.llYes ? yesCb : noCb;
                // Tapping anywhere on the row toggles its checkbox.
                pickedCb.setChecked(!pickedCb.isChecked());
                updateClearButtonVisibility();
                break;
            case R.id.llPaymentType:
                paymentTypePopup.show();
                break;
            case R.id.flCommitSearch:
                search(true);
                break;
        }
    }

    private void onDateSet(Calendar calendar, int viewId, AlefTextView dateTv, DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        // The start date is set to 00:00:00 and the end date to 23:59:59 so that the whole end day
        // is included; picking 5 March as the end date gives 5 March 23:59:59.
        calendar.set(Calendar.HOUR_OF_DAY, viewId == R.id.llFromDate ? 0 : 23);
        calendar.set(Calendar.MINUTE, viewId == R.id.llFromDate ? 0 : 59);
        calendar.set(Calendar.SECOND, viewId == R.id.llFromDate ? 0 : 59);
        dateTv.setTag(calendar.getTimeInMillis());
        dateTv.setText(dateFormat.format(calendar.getTime()));
        updateClearButtonVisibility();
    }

    private void onPaymentTypeSelected(View view, int position) {
        // Row 0 is the header; dismissing fires onPopupDismissed, which refreshes the label.
        if (position == 0) {
            paymentTypePopup.dismiss();
            return;
        }
        CheckBox itemCb = view.findViewById(R.id.cbPaymentType);
        boolean checked = !itemCb.isChecked();
        itemCb.setChecked(checked);
        // The list index equals the position because of the header at 0; the label is only
        // refreshed when the popup is dismissed.
        paymentTypeItems.get(position).setEnabled(checked);
    }

    private void onPopupDismissed() {
        updatePaymentTypeText();
        updateClearButtonVisibility();
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        // Only focus loss is handled.
        if (!hasFocus) {
            switch (v.getId()) {
                case R.id.etClientName:
                case R.id.etCreditCardDigits:
                    // Text fields need no reformatting; they only refresh the clear link.
                    break;
                case R.id.etMaxSum:
                case R.id.etMinSum:
                    // reformat the sum and prefix it with the currency symbol
                    AlefEditText editText = ((AlefEditText) v);
                    // Removes the symbol first so the formatter sees a bare number and the symbol
                    // isn't added twice.
                    editText.setText(editText.getText().toString().replace(currencySymbol, ""));
                    ((NumberInputFragment) (activity.getCurrentFragment())).formatInput(editText);
                    String sum = editText.getText().toString();
                    // An empty field stays empty, so the clear-link check still sees length 0.
                    if (!sum.isEmpty())
                        editText.setText(new org.apache.commons.lang3.text.StrBuilder(currencySymbol + sum));
                    break;
                default:
                    // Other views return without refreshing the clear link.
                    return;
            }
            updateClearButtonVisibility();
        }
    }

    private void updatePaymentTypeText() {
        StringBuilder sb = new StringBuilder();
        for (PlusItem item : paymentTypeItems) {
            if (item.isEnabled()) sb.append(item.getTitle()).append(", ");
        }
        // Cuts the trailing ", "; enabled items A and B give "A, B, " and then "A, B".
        paymentTypeTv.setText(sb.length() == 0 ? paymentTypeHint : sb.substring(0, sb.length() - 2));
    }

    private void search(boolean closeDrawer) {
        // Without a listener nothing is read and the snapshot fields keep their previous values.
        if (searchListener != null) {
            // Strips the currency symbol and thousands commas, so the symbol followed by "1,250"
            // becomes "1250".
            maxSumQuery = maxSumEt.getText().toString().replace(currencySymbol, "").replace(",", "");
            minSumQuery = minSumEt.getText().toString().replace(currencySymbol, "").replace(",", "");
            ArrayList<String> paymentTypeIdList = new ArrayList<>();
            for (PlusItem item : paymentTypeItems) {
                if (item.isEnabled())
                    paymentTypeIdList.add(item.getId());
            }
            fromDateMillis = (long) fromDateTv.getTag();
            tillDateMillis = (long) tillDateTv.getTag();
            clientNameQuery = clientNameEt.getText().toString();
            cardDigitsQuery = cardDigitsEt.getText().toString();
            invoiceYes = yesCb.isChecked();
            invoiceNo = noCb.isChecked();
            paymentTypeIds = paymentTypeIdList.toArray(new String[0]);
            // closeDrawer is passed through: true from the commit button, false from clearing.
            searchListener.onSearchDealsOrSendViaExcel(true, fromDateMillis, tillDateMillis, clientNameQuery, cardDigitsQuery, invoiceYes, invoiceNo,
                    paymentTypeIds, maxSumQuery, minSumQuery, closeDrawer);
        }
    }

    private void resetFilters() {
        activity.hideKeyboard(rootView);
        // Clearing the name fires its TextWatcher, which checks the clear link while the other
        // filters are still unreset.
        clientNameEt.setText("");
        cardDigitsEt.setText("");
        fromDateTv.setText(fromDateHint);
        fromDateTv.setTag(0L);
        tillDateTv.setText(dateFormat.format(endOfDayMillis));
        tillDateTv.setTag(endOfDayMillis);
        yesCb.setChecked(true);
        noCb.setChecked(true);
        // Set directly, since disabling the items below doesn't refresh the label.
        paymentTypeTv.setText(paymentTypeHint);
        for (PlusItem item : paymentTypeItems) item.setEnabled(false);
        maxSumEt.setText("");
        minSumEt.setText("");
        // Hidden explicitly because the TextWatcher check above may have shown the link before all
        // filters were reset.
        clearSearchTv.setVisibility(View.GONE);
        search(false);
    }

    private void updateClearButtonVisibility() {
        // Visible if any filter differs from its default; the payment type is judged by comparing
        // its label with the hint, ignoring case.
        clearSearchTv.setVisibility(clientNameEt.getText().length() == 0 && cardDigitsEt.getText().length() == 0
                && (long) fromDateTv.getTag() == 0 && (long) tillDateTv.getTag() == endOfDayMillis && yesCb.isChecked() && noCb.isChecked()
                && paymentTypeTv.getText().toString().equalsIgnoreCase(paymentTypeHint) && maxSumEt.getText().length() == 0 && minSumEt.getText().length() == 0
                ? View.GONE : View.VISIBLE);
    }

    public ListPopupWindow getPaymentTypePopup() {
        return paymentTypePopup;
    }

    public void setSearchListener(TransactionManager.SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setPayerNamesListener(TransactionManager.UserPayerNamesListener listener) {
        userPayerNamesListener = listener;
    }

    /**
     * These getters return the last snapshot taken by search; before the first search they return
     * 0, null or false.
     */
    public Long getFromDateMillis() {
        return fromDateMillis;
    }

    public Long getTillDateMillis() {
        return tillDateMillis;
    }

    public String getClientName() {
        return clientNameQuery;
    }

    public String getCardDigits() {
        return cardDigitsQuery;
    }

    public boolean isInvoiceYes() {
        return invoiceYes;
    }

    public boolean isInvoiceNo() {
        return invoiceNo;
    }

    public String[] getPaymentTypeIds() {
        return paymentTypeIds;
    }

    public String getMaxSum() {
        return maxSumQuery;
    }

    public String getMinSum() {
        return minSumQuery;
    }

    public interface UserPayerNamesCallback {
        void onGetUserPayerNames(List<String> payerNames);
    }
}
