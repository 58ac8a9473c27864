/*
 * Lets the user choose a deal type and a payment count with two number pickers, and returns both
 * through getExtrasOrEmpty. Deal types come from the session's payment types, sorted and filtered
 * into parallel ids and titles lists. Each id selects a payment list: "1" uses the direct-debit
 * counts, "5" the credit counts, "2" one regular count, and any other id the default counts.
 * Changing the deal type rebuilds the payment picker through updatePaymentOptions.
 * setupDealTypePicker must run before setupPaymentPicker, because the latter reads ids and the
 * value arrays built by the former.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.CategoryItem;
import il.co.calrivia.meshulam.util.NumberParser;
import il.co.calrivia.meshulam.widget.AlefNumberPicker;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DealTypePickerDialog extends BaseDialogFragment {


    /**
     * The arrays are what the payment picker displays and reads back; the lists are their source
     * data. limitedValues is a separate array made from limitedOptions at setup.
     */
    private String[] defaultValues, chargeValues, limitedValues, singleValues;
    private List<String> defaultOptions, chargeOptions, limitedOptions;
    /**
     * ids and titles line up by index, and the deal type picker's value is an index into both.
     */
    private ArrayList<String> titles, ids;

    /**
     * member data read from the fragment arguments and the app settings
     */
    private String price;
    /**
     * dealType arrives as an index into ids, not as an id. payments arrives as a count, and
     * setupPaymentPicker turns it into an index.
     */
    private int dealType, payments, limitedDealMinPrice, minPaymentSum, regularPaymentsNum;

    /**
     * views
     */
    private AlefNumberPicker dealTypePicker, paymentPicker;
    private AlefTextView dealTypeText, paymentsText;
    private ImageButton saveButton;

    /**
     * Both labels are filled in bindPresenter and chosen between in updatePaymentsText.
     */
    private String paymentsLabel, chargesLabel;

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        super.onArgumentsReady(arguments);
        // Missing keys leave dealType and payments at 0 and price at null.
        if (arguments != null) {
            if (arguments.containsKey("dealType")) {
                dealType = arguments.getInt("dealType");
            }
            if (arguments.containsKey("payments")) {
                payments = arguments.getInt("payments");
            }
            if (arguments.containsKey("price")) {
                price = arguments.getString("price");
            }
        }
        // limitedDealMinPrice holds the limited-deal minimum price and is the threshold for offering
        // type "5". minPaymentSum divides the price in updatePaymentOptions, so it must be non-zero.
        limitedDealMinPrice = getApp().getSession().getData().getCreditMinSum();
        minPaymentSum = getApp().getSession().getData().getCreditOnePaymentMinSum();
        regularPaymentsNum = getApp().getSession().getData().getRegularPaymentsNum();
    }

    @Override
    protected void bindViews(View view) {
        saveButton = view.findViewById(R.id.btnSave);
        dealTypeText = view.findViewById(R.id.tvDealType);
        paymentsText = view.findViewById(R.id.tvPayments);
        paymentPicker = view.findViewById(R.id.paymentPicker);
        dealTypePicker = view.findViewById(R.id.dealTypePicker);
        setupDealTypePicker();
        setupPaymentPicker();
    }

    @Override
    protected void bindPresenter(TextFormatter formatter) {
        dealTypeText.setText(formatter.getText("api_payment_far_choose_transaction_type", R.string.api_payment_far_choose_transaction_type));
        paymentsLabel = formatter.getText("api_payment_far_choose_number_of_payments", R.string.api_payment_far_choose_number_of_payments);
        chargesLabel = formatter.getText("api_payment_far_choose_number_of_charges", R.string.api_payment_far_choose_number_of_charges);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_deal_type_picker;
    }

    @Override
    protected View getOkButton() {
        return saveButton;
    }

    @Override
    protected void initData() {

    }

    /**
     * Maps the payment picker's index back to a count from the array that matches the chosen id.
     * For example, id "1" with chargeValues {"1","3","6"} and picker value 2 gives 6. dealType is
     * returned as an index, so ids and titles go with it for the receiver to resolve.
     */
    @Override
    public Bundle getExtrasOrEmpty() {
        Bundle args = new Bundle();
        int dealTypeIndex = dealTypePicker.getValue();
        String id = ids.get(dealTypeIndex);
        int paymentCount;
        switch (id) {
            case "2":
                // For "2" the array has exactly one entry, so the picker value can only be 0.
                paymentCount = Integer.valueOf(singleValues[paymentPicker.getValue()]);
                break;
            case "1":
                paymentCount = Integer.valueOf(chargeValues[paymentPicker.getValue()]);
                break;
            case "5":
                paymentCount = Integer.valueOf(limitedValues[paymentPicker.getValue()]);
                break;
            default:
                paymentCount = Integer.valueOf(defaultValues[paymentPicker.getValue()]);
                break;
        }
        args.putInt("dealType", dealTypeIndex);
        args.putInt("payments", paymentCount);
        args.putStringArrayList("ids", ids);
        args.putStringArrayList("titles", titles);
        return args;
    }

    private void setupDealTypePicker() {
        // A price of -1 is treated as unknown by the checks below and in updatePaymentOptions.
        int price = NumberParser.parseInteger(this.price);
        List<CategoryItem> categoryList = getApp().getSession().getData().getPaymentTypes();
        // The session's own list is sorted in place, in the order given by CategoryItem.
        Collections.sort(categoryList);

        // The lists are built once and reused when the views are bound again.
        if (titles == null || titles.isEmpty()) {
            titles = new ArrayList<>();
            ids = new ArrayList<>();
            for (int i = 0; i < categoryList.size(); i++) {
                // Deal type "5" is offered only for an unknown price or one that reaches the threshold
                if (categoryList.get(i).getId().equalsIgnoreCase("5") && price != -1 && price < limitedDealMinPrice) {
                    continue;
                }
                ids.add(categoryList.get(i).getId());
                titles.add(categoryList.get(i).getTitle());
            }
        }
        dealTypePicker.setMinValue(0);
        dealTypePicker.setMaxValue(titles.size() - 1);
        dealTypePicker.setDisplayedValues(titles.toArray(new String[0]));
        // Blocking descendant focus keeps the picker's inner text field from being edited with the
        // keyboard.
        dealTypePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dealTypePicker.setWrapSelectorWheel(false);

        // Each payment list is loaded from the session only the first time.
        if (defaultOptions == null || defaultOptions.isEmpty()) {
            defaultOptions = getApp().getSession().getData().getNumPayments();
            defaultValues = defaultOptions.toArray(new String[0]);
        }
        if (chargeOptions == null || chargeOptions.isEmpty()) {
            chargeOptions = getApp().getSession().getData().getDirectDebitNumPayments();
            chargeValues = chargeOptions.toArray(new String[0]);
        }
        if (limitedOptions == null || limitedOptions.isEmpty()) {
            // Copied into a new list, so the removals in updatePaymentOptions do not touch the
            // session's data.
            limitedOptions = new ArrayList<>(getApp().getSession().getData().getCreditNumPayments());
            limitedValues = limitedOptions.toArray(new String[0]);
        }
        // Deal type "2" always offers exactly one count, the regular payments number.
        singleValues = new String[]{Integer.toString(regularPaymentsNum)};
        // The listener captures the parsed local price, not the string field.
        dealTypePicker.setOnValueChangedListener((picker, oldVal, newVal) -> updatePaymentOptions(price, picker, oldVal, newVal));
        // The payment picker's first values are set by setupPaymentPicker, not by this call.
        dealTypePicker.setValue(dealType);
    }

    private void setupPaymentPicker() {
        // This switch keys on the id at the index, as the payments lookup below does.
        switch (ids.get(dealType)) {
            case "1":
                paymentPicker.setMinValue(0);
                paymentPicker.setMaxValue(chargeValues.length - 1);
                paymentPicker.setDisplayedValues(chargeValues);
                break;
            case "5":
                paymentPicker.setMinValue(0);
                paymentPicker.setMaxValue(limitedValues.length - 1);
                paymentPicker.setDisplayedValues(limitedValues);
                break;
            case "2":
                paymentPicker.setMinValue(0);
                paymentPicker.setMaxValue(singleValues.length - 1);
                paymentPicker.setDisplayedValues(singleValues);
                break;
            default:
                paymentPicker.setMinValue(0);
                paymentPicker.setMaxValue(defaultValues.length - 1);
                paymentPicker.setDisplayedValues(defaultValues);
                break;
        }
        paymentPicker.setWrapSelectorWheel(false);
        paymentPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (ids.get(dealType).equalsIgnoreCase("2")) {
            // Deal type "2" has one entry, so its index is 0 whatever count was passed in.
            payments = 0;
        } else {
            String[] values;

            if (ids.get(dealType).equals("1")) {
                values = chargeValues;
            } else if (ids.get(dealType).equals("5")) {
                values = limitedValues;
            } else {
                values = defaultValues;
            }

            // Turns the incoming count into its position in the list. For example, payments 3 with
            // values {"1","2","3"} gives 2; a count that is not in the list gives -1.
            payments = Arrays.asList(values).indexOf(String.valueOf(payments));
        }
        paymentPicker.setValue(payments);
    }

    private void updatePaymentOptions(int price, NumberPicker picker, int oldVal, int newVal) {
        String[] displayedValues;
        int max;
        switch (ids.get(newVal)) {
            case "2":
                displayedValues = singleValues;
                max = singleValues.length - 1;
                break;
            case "1":
                displayedValues = chargeValues;
                max = chargeOptions.size() - 1;
                // Each max comes from the list that matches the array displayed alongside it.
                break;
            case "5":
                if (price != -1) {
                    // Keep only payment counts up to price / minPaymentSum
                    int maxPayments = price / minPaymentSum;
                    // For example, price 1000 and minPaymentSum 100 give 10, so counts above 10 are
                    // dropped. Removals last for the dialog's lifetime.
                    for (Iterator<String> iterator = limitedOptions.iterator(); iterator.hasNext(); ) {
                        // Each entry is read as a whole number before it is compared with
                        // maxPayments.
                        int count = NumberParser.parseInteger(iterator.next());
                        if (count > maxPayments) {
                            iterator.remove();
                        }
                    }
                }
                max = limitedOptions.size() - 1;
                displayedValues = limitedValues;
                break;
            default:
                displayedValues = defaultValues;
                max = defaultOptions.size() - 1;
                break;
        }

        // Clearing the displayed values first keeps the old array from being paired with the new
        // range while the max changes.
        paymentPicker.setDisplayedValues(null);
        paymentPicker.setMaxValue(max);
        paymentPicker.setDisplayedValues(displayedValues);

        paymentPicker.setWrapSelectorWheel(false);
        // Every change of deal type goes back to the first count, so an earlier payment choice is
        // not kept.
        paymentPicker.setValue(0);
        updatePaymentsText();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        assert window != null;
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog window spans the full screen width and is only as tall as its content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // The label is set here because the initial setup never goes through updatePaymentOptions.
        updatePaymentsText();
    }

    private void updatePaymentsText() {
        // Only id "1" uses the charges wording; every other deal type shows the payments wording.
        paymentsText.setText(ids.get(dealTypePicker.getValue()).equalsIgnoreCase("1") ? chargesLabel : paymentsLabel);
    }
}
