/*
 * Collects bank transfer details (bank, branch, account number and date) for a charge and hands
 * them to a FinishClickedListener. It builds on ChargeFormFragment, reusing that class's date,
 * bank and branch inputs, validity flags and error text. On top of these it adds a title, an
 * account number field and a finish button. The title includes the summary string taken from the
 * sum_details argument. Checks happen on the finish click and stop at the first one that fails.
 */
package il.co.calrivia.meshulam.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.constants.PaymentFlow.FinishClickedListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class BankTransferFragment extends ChargeFormFragment {

    private String summaryDetails;

    private AlefTextView titleView;
    private AlefEditText accountNumberInput;
    private View finishButton;
    private AlefTextView finishView;

    private FinishClickedListener listener;

    private void onFinishClick(View v) {
        // Checks run in a fixed order: date, then bank, then branch. Only the first failure is
        // reported; for example, an empty date with an invalid bank shows only the date error.
        if (dateInput.getText().toString().isEmpty()) {
            showFieldError(dateContainer);
        } else {
            if (!bankValid) {
                errorText.setText(bankErrorMessage);
            } else {
                if (branchValid) {
                    // When every check passes but no listener is set, the click does nothing.
                    if (listener != null) {
                        // The date is sent from the input's tag, not its visible text, so the tag
                        // must already hold a value. The account number is passed on as typed,
                        // with no check here.
                        listener.onFinishClicked(selectedBankNumber, selectedBranchCode, accountNumberInput.getText().toString(), dateInput.getTag().toString());
                    }
                } else {
                    errorText.setText(branchErrorMessage);
                }
            }
        }
    }

    /**
     * This runs from initViews.
     */
    private void setupFinishClick() {
        finishButton.setOnClickListener(this::onFinishClick);
    }

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);
        // Without the sum_details key, summaryDetails stays null, and that null is passed to
        // formatText when the title is bound.
        if (args != null) {
            if (args.containsKey("sum_details")) {
                summaryDetails = args.getString("sum_details");
            }
        }
    }

    @Override
    protected void bindViews(View v) {
        // The parent binds its views first, so the inherited bars used just below already exist.
        super.bindViews(v);
        // Both progress bars are shown as active and bold on this screen.
        clientDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
        clientDetailsText.setTypeface(Typeface.BOLD);
        paymentDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
        paymentDetailsText.setTypeface(Typeface.BOLD);
        titleView = (AlefTextView) v.findViewById(R.id.tvPaymentDetailsTitle);
        accountNumberInput = (AlefEditText) v.findViewById(R.id.etAccountNumber);
        finishButton = v.findViewById(R.id.flFinish);
        finishView = (AlefTextView) v.findViewById(R.id.tvFinish);
    }

    @Override
    protected void bindPresenter(TextFormatter presenter) {
        super.bindPresenter(presenter);
        titleView.setText(presenter.getFormatted("payment_information_title", R.string.payment_information_title, formatText(summaryDetails)));
        dateInput.setHint(presenter.getText("payment_information_date", R.string.payment_information_date));
        bankNameInput.setHint(presenter.getText("payment_information_bank_number", R.string.payment_information_bank_number));
        branchInput.setHint(presenter.getText("payment_information_branch", R.string.payment_information_branch));
        accountNumberInput.setHint(presenter.getText("payment_information_bank_account_number", R.string.payment_information_bank_account_number));
        finishView.setText(presenter.getText("payment_information_button_finish", R.string.payment_information_button_finish));
    }

    public void setListener(FinishClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_charge_client_bank_transfer;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupFinishClick();
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("transaction_type_bank_transfer_header_title", R.string.transaction_type_bank_transfer_header_title);
    }
}
