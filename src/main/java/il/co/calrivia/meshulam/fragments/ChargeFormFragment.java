/*
 * Shared base for the charge forms. It binds a step indicator, a date field with a picker dialog,
 * and bank and branch autocomplete fields, and exposes their state to subclasses through
 * package-visible fields. The bank list comes from session data, and picking a bank asks the bank
 * listener for branches, which arrive through branchesLoadedListener and fill the branch dropdown.
 * Text watchers keep bankValid and branchValid current. A subclass's pay step reads these flags
 * together with selectedBankNumber, selectedBranchCode and the date field's tag.
 */
package il.co.calrivia.meshulam.fragments;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.date.TimedEntry;
import il.co.calrivia.meshulam.constants.PaymentFlow.BankChosenListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.ChequeActionListener;
import il.co.calrivia.meshulam.constants.PaymentFlow.BranchesCallback;
import il.co.calrivia.meshulam.model.BranchItem;
import il.co.calrivia.meshulam.model.OptionItem;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.ScreenUtils;
import il.co.calrivia.meshulam.widget.AlefAutoCompleteTextView;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class ChargeFormFragment extends NumberInputFragment {
    /**
     * Filled only when both the bank and branch inputs exist in the layout; otherwise it stays
     * null, as does bankLabels.
     */
    private List<OptionItem> banks;
    private ArrayList<String> bankLabels;
    /**
     * The last non-empty branch list received. A null or empty result leaves the previous list and
     * labels in place.
     */
    private List<BranchItem> branches;
    private ArrayList<String> branchLabels;
    /**
     * Both start true, so an untouched field passes. The text watchers update them, and a
     * subclass's pay check reads them.
     */
    boolean bankValid = true;
    boolean branchValid = true;
    private View chequeDateButton;
    private BankChosenListener bankChoiceListener;
    public ChequeActionListener pictureListener;
    AlefTextView clientDetailsText;
    private AlefTextView dealDetailsText;
    /**
     * Assigned only in onViewStateRestored, so onDateButtonClick relies on that having run.
     */
    private DatePickerDialog datePickerDialog;
    AlefEditText dateInput;
    View dateContainer;
    /**
     * Used both to show the picked date and to parse the field's text back in createDatePicker, so
     * the two sides share one pattern. The exact time lives in the field's tag, not in its text.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
    AlefAutoCompleteTextView bankNameInput;
    AlefAutoCompleteTextView branchInput;
    View indicatorView;
    /**
     * Read from the session once, when the instance is constructed. ChargeChequeFragment scales
     * captured images to these bounds.
     */
    final int maxImageWidth = getApp().getSession().getData().getMaxImageWidth();
    final int maxImageHeight = getApp().getSession().getData().getMaxImageHeight();
    AlefTextView paymentDetailsText;
    AlefTextView paymentConfirmationText;
    AlefTextView errorText;
    /**
     * Set only from an exact label match in onBankSelected or onViewStateRestored, so free typing
     * never changes it.
     */
    String selectedBankNumber;
    String selectedBranchCode;
    String bankErrorMessage;
    String branchErrorMessage;
    // CHECKSTYLE:OFF
    private final BranchesCallback branchesLoadedListener =
        new BranchesCallback() {
            @Override
            public void onBranchesLoaded(List<BranchItem> branchItems) {
                // A null or empty result disables the branch field but keeps the old branches and
                // labels.
                if (branchItems == null || branchItems.isEmpty()) {
                    branchInput.setEnabled(false);
                    return;
                }
                branchInput.setEnabled(true);
                // Sorts the received list in place before keeping it, so branches and branchLabels
                // share one order.
                Collections.sort(branchItems);
                branches = branchItems;
                branchLabels = new ArrayList<>();
                for (BranchItem branchItem : branches) {
                    branchLabels.add(branchItem.getBranchName() + " / " + branchItem.getBranchCode());
                }
                final ArrayAdapter<String> branchesAdapter =
                        new ArrayAdapter<>(getBaseActivity(), R.layout.spinner_dropdown_single,
                        branchLabels);
                branchesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_single);
                branchInput.setAdapter(branchesAdapter);
            }
    };
    // CHECKSTYLE:ON

    private void onBranchFocusChanged(final View view, final boolean gotFocus) {
        // A disabled branch field, meaning no bank has been picked yet or no branches were found,
        // opens no dropdown. The indicator is hidden while the list is open, and the dismiss and
        // selection handlers show it again.
        if (gotFocus && branchInput.isEnabled()) {
            branchInput.showDropDown();
            indicatorView.setVisibility(View.GONE);
        }
    }

    private void onBranchSelected(final AdapterView<?> adapterView, final View view, final int pos,
            final long id) {
        // Stored as the text of the branch code. pos indexes the filtered dropdown, so the shown
        // label is mapped back through branchLabels, which is in the same order as branches.
        final int branchIndex = branchLabels.indexOf(((TextView) view).getText().toString());
        selectedBranchCode = String.valueOf(branches.get(branchIndex).getBranchCode());
        // Shows the indicator again after it was hidden when the branch field got focus.
        indicatorView.setVisibility(View.VISIBLE);
    }

    private void onDateButtonClick(final View view) {
        datePickerDialog.show();
    }

    private void onDateSet(final Calendar calendar, final AlefEditText dateEditText, final TimedEntry entry, final DatePicker datePicker,
            final int year, final int month, final int day) {
        // The picked day gets the current hour and minute, while seconds stay as they were in
        // calendar. The picker's month is zero-based, as Calendar expects, so 0 means January.
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        calendar.set(year, month, day, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // The tag keeps the epoch milliseconds for a subclass to submit, while the text shows only
        // dd/MM/yy.
        dateEditText.setTag(calendar.getTimeInMillis());
        dateEditText.setText(dateFormat.format(calendar.getTime()));
        // A supplied TimedEntry is kept in step with the field's new time.
        if (entry != null) {
            entry.setTimestamp(calendar.getTimeInMillis());
        }
        // Clears an error box that showFieldError set earlier on the date frame.
        if (dateContainer != null) {
            dateContainer.setBackgroundResource(R.drawable.box_transparent);
        }
    }

    private void onBankFocusChanged(final View view, final boolean gotFocus) {
        if (gotFocus) {
            bankNameInput.showDropDown();
            indicatorView.setVisibility(View.GONE);
        }
    }

    private void onBankSelected(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
        // Clearing the branch text first stops a branch of the previous bank from staying with the
        // new one. The branch watcher then sees empty text and marks the branch valid.
        branchInput.getText().clear();
        if (bankChoiceListener != null) {
            // Maps the shown label back through bankLabels, which is in the same order as
            // banks. A repeated label resolves to its first entry.
            final String bankLabel = ((TextView) view).getText().toString();
            final int bankIndex = bankLabels.indexOf(bankLabel);
            final String bankNum = banks.get(bankIndex).getNum();
            selectedBankNumber = bankNum;
            // The listener loads branches for this bank number and answers through
            // branchesLoadedListener, which sorts them and refills the branch dropdown.
            bankChoiceListener.onBankNameOrNumberChosen(bankNum,
                    branchesLoadedListener);
        }
        indicatorView.setVisibility(View.VISIBLE);
    }

    private void onBankDropdownDismissed() {
        indicatorView.setVisibility(View.VISIBLE);
    }

    private void onBranchDropdownDismissed() {
        indicatorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (dateInput != null && chequeDateButton != null) {
            // Built with no TimedEntry, so the dialog opens at the date in the restored text, or
            // at today when that text is empty or unparsable.
            datePickerDialog = createDatePicker(dateInput, null);
        }
        // Restored bank text triggers no item click, so branches are requested again here, but
        // only when the text exactly equals a known label.
        if (bankNameInput != null && branchInput != null) {
            final String bankNameOrNumber = bankNameInput.getText().toString();
            if (!bankNameOrNumber.isEmpty() && bankChoiceListener != null) {
                // Restored text may be free input that matches no known bank
                final int bankIndex = bankLabels.indexOf(bankNameOrNumber);
                if (bankIndex >= 0) {
                    final String bankNum = banks.get(bankIndex).getNum();
                    selectedBankNumber = bankNum;
                    bankChoiceListener.onBankNameOrNumberChosen(bankNum,
                            branchesLoadedListener);
                }
            }
        }
    }

    public DatePickerDialog createDatePicker(final AlefEditText dateEditText, final TimedEntry entry) {
        final Calendar today = Calendar.getInstance();
        // A TimedEntry's timestamp takes precedence over the field's text.
        if (entry != null) {
            today.setTimeInMillis(entry.getTimestamp());
        } else {
            final String currentDate = dateEditText.getText().toString();
            if (!currentDate.isEmpty()) {
                try {
                    final Calendar now = Calendar.getInstance();
                    now.setTimeInMillis(System.currentTimeMillis());
                    // The text holds only day, month and two-digit year, so the parsed date starts
                    // at midnight; the next lines replace its hour, minute and second with the
                    // current ones.
                    today.setTime(dateFormat.parse(currentDate));
                    today.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                    today.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                    today.set(Calendar.SECOND, now.get(Calendar.SECOND));
                    // Keeps dateInput's tag in line with its restored text, so a subclass can
                    // submit the date without the picker being reopened.
                    dateInput.setTag(today.getTimeInMillis());
                } catch (final ParseException e) {
                    // On unparsable text, today stays at the current date and time and the tag is
                    // not set.
                    e.printStackTrace();
                }
            }
        }
        // The same today instance is handed to onDateSet, so each pick updates that Calendar.
        return new DatePickerDialog(getBaseActivity(),
                (picker, year, month, day) -> ChargeFormFragment.this.onDateSet(today, dateEditText, entry, picker, year, month, day),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    void showFieldError(final View errorField) {
        // Marks the field and shows the generic "fields empty" message. Callers that need a
        // specific message, such as the bank watcher, overwrite errorText after this call.
        errorField.setBackgroundResource(R.drawable.box_error);
        errorText.setText(getApp().getProcessManager().getText("error_mark_fields_empty", R.string
                .error_mark_fields_empty));
    }

    public Drawable getIconDrawable(final int index) {
        // Default for forms that carry no picture.
        return null;
    }

    @Override
    protected void bindViews(final View view) {
        indicatorView = view.findViewById(R.id.indicatorView);
        dealDetailsText = (AlefTextView) indicatorView.findViewById(R.id.tvDealDetails);
        clientDetailsText = (AlefTextView) indicatorView.findViewById(R.id.tvClientDetails);
        paymentDetailsText = (AlefTextView) indicatorView.findViewById(R.id.tvPaymentDetails);
        paymentConfirmationText = (AlefTextView)
                indicatorView.findViewById(R.id.tvPaymentConformation);
        dateContainer = view.findViewById(R.id.flDate);
        dateInput = (AlefEditText) view.findViewById(R.id.etDate);
        chequeDateButton = view.findViewById(R.id.btnChequeDate);
        bankNameInput = (AlefAutoCompleteTextView) view.findViewById(R.id.tvNameOrBankAccount);
        branchInput = (AlefAutoCompleteTextView) view.findViewById(R.id.tvBranch);
        // Bank options are filled only when both autocomplete fields exist; initViews uses the
        // same check before its watchers read bankLabels.
        if (bankNameInput != null && branchInput != null) {
            fillBankOptions();
        }
        errorText = (AlefTextView) view.findViewById(R.id.tvErrorFields);
    }

    @Override
    protected void bindPresenter(final TextFormatter strings) {
        dealDetailsText.setText(strings.getText("api_deal_step_deal_details", R
                .string.api_deal_step_deal_details));
        clientDetailsText.setText(strings.getText("api_deal_step_client_details", R
                .string.api_deal_step_client_details));
        paymentDetailsText.setText(
                strings.getText("api_deal_step_payment_details", R
                        .string.api_deal_step_payment_details));
        paymentConfirmationText.setText(
                strings.getText("api_deal_step_payment_conformation", R
                        .string.api_deal_step_payment_conformation));
        // These error texts come from the process manager rather than from the strings argument.
        bankErrorMessage = getApp().getProcessManager().getText("error_bank_name_or_num_field", R.string
                .error_bank_name_or_num_field);
        branchErrorMessage = getApp().getProcessManager().getText("error_branch_field", R.string
                .error_branch_field);
    }

    public void setBankListener(final BankChosenListener listener) {
        this.bankChoiceListener = listener;
    }

    public void setPictureListener(final ChequeActionListener listener) {
        this.pictureListener = listener;
    }

    @Override
    protected void initViews() {
        if (dateContainer != null && dateInput != null && chequeDateButton != null) {
            chequeDateButton.setOnClickListener(this::onDateButtonClick);
        }
        if (bankNameInput != null && branchInput != null) {
            final ChargeFormFragment fragment = this;
            // CHECKSTYLE:OFF
            final int paddingOffset = ScreenUtils.dpToPixels(getApp(), 12.0F);
            bankNameInput.setOnFocusChangeListener((view, gotFocus) -> fragment.onBankFocusChanged(view, gotFocus));
            bankNameInput.setOnItemClickListener((parent, view, position, id) -> fragment.onBankSelected(parent,
                    view, position, id));
            // The dropdown dismiss listener needs API 17. Below that, the indicator comes back
            // only when an item is selected.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bankNameInput.setOnDismissListener(() -> fragment.onBankDropdownDismissed());
            }
            bankNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start,
                        final int count,
                        final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before,
                        final int count) {
                    // Any non-empty text must equal a full "title / num" label. A partial entry,
                    // such as the title alone, is invalid and disables the branch field until a
                    // dropdown pick completes it.
                    if (s.length() != 0 && !bankLabels.contains(bankNameInput.getText().toString())) {
                        bankValid = false;
                        showFieldError(bankNameInput);
                        branchInput.setEnabled(false);
                        errorText.setText(bankErrorMessage);
                    } else {
                        bankValid = true;
                        bankNameInput.setBackgroundResource(R.drawable.box_transparent);
                        // Empty bank text counts as valid but leaves no branch to choose. An exact
                        // label re-enables the branch field only if some branch list has already
                        // been received.
                        if (s.length() == 0) {
                            branchInput.setEnabled(false);
                        } else if (branches != null) {
                            branchInput.setEnabled(true);
                        }
                        errorText.setText("");
                    }
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Runs after onTextChanged may have swapped the background, so the text keeps
                    // the same horizontal inset.
                    bankNameInput.setPadding(paddingOffset, 0, paddingOffset, 0);
                }
            });
            branchInput.setOnFocusChangeListener((view, gotFocus) -> fragment.onBranchFocusChanged(view, gotFocus));
            branchInput.setOnItemClickListener((parent, view, position, id) -> fragment.onBranchSelected(parent,
                    view, position, id));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                branchInput.setOnDismissListener(() -> fragment.onBranchDropdownDismissed());
            }
            branchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start,
                        final int count,
                        final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before,
                        final int count) {
                    // Branch text is checked only once a non-empty branch list exists. Before
                    // that, and for empty text, the branch counts as valid.
                    if (s.length() != 0 && branchLabels != null && !branchLabels.isEmpty() &&
                            !branchLabels.contains(branchInput.getText().toString())) {
                        branchValid = false;
                        showFieldError(branchInput);
                        errorText.setText(branchErrorMessage);
                    } else {
                        branchValid = true;
                        branchInput.setBackgroundResource(R.drawable.box_transparent);
                        errorText.setText("");
                    }
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    branchInput.setPadding(paddingOffset, 0, paddingOffset, 0);
                }
            });
            // CHECKSTYLE:ON
        }
    }

    public SimpleDateFormat getDateFormat() {
        // Returns the shared instance, so callers format and parse with the same pattern as the
        // date field.
        return dateFormat;
    }

    // CHECKSTYLE:OFF
    public void onPictureCleared(final int pictureIndex) { }
    // CHECKSTYLE:ON

    private void fillBankOptions() {
        // Sorted by OptionItem's natural order. Labels are "title / num" in that same order, so an
        // index in bankLabels is an index in banks.
        banks = new ArrayList<>(getApp().getSession().getData().getBanks().values());
        Collections.sort(banks);
        bankLabels = new ArrayList<>();
        for (OptionItem option : banks) {
            bankLabels.add(option.getTitle() + " / " + option.getNum());
        }
        final ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(getBaseActivity(),
                R.layout.spinner_dropdown_single, bankLabels);
        bankAdapter.setDropDownViewResource(R.layout.spinner_dropdown_single);
        bankNameInput.setAdapter(bankAdapter);
    }
}
