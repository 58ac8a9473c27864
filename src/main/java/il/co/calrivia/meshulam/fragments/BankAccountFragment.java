/*
 * Displays the stored bank account details from the session's AccountInfo and lets the user ask to
 * edit them. bindViews finds the views. bindPresenter sets the localized headers, copies four
 * entry values from AccountInfo into the value views and caches the request-sent text. initViews
 * hooks the edit button to the listener. On every resume, showRequestStatus shows that cached text
 * when the account is special and otherwise hides the status line while keeping its space.
 */
package il.co.calrivia.meshulam.fragments;

import android.view.View;
import android.widget.ImageButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.account.AccountInfo;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.constants.AccountDetailsPresenter.EditClickListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class BankAccountFragment extends BaseFragment {

    private EditClickListener listener;

    private AlefTextView statusView;
    private AlefTextView accountNumberView;
    private AlefTextView bankNumberView;
    private AlefTextView branchNumberView;
    private AlefTextView accountNameView;
    private AlefTextView accountNumberHeader;
    private AlefTextView bankNumberHeader;
    private AlefTextView branchNumberHeader;
    private AlefTextView accountNameHeader;
    private AlefTextView editView;
    private ImageButton editButton;
    private String requestSentText;

    /**
     * There is no null check here, so setListener must be called before the edit button can be
     * tapped.
     */
    private void onEditClicked(View v) {
        listener.onEditBtn();
    }

    private void showRequestStatus() {
        // Read from the session on each call, so a change to the account's type shows up the next
        // time the screen resumes.
        if (getApp().getSession().getStats().isSpecial()) {
            statusView.setVisibility(View.VISIBLE);
            // requestSentText is assigned in bindPresenter, so this depends on strings having been
            // bound already.
            statusView.setText(requestSentText);
        } else {
            // INVISIBLE rather than GONE keeps the status line's space, so the layout does not
            // shift between the two states.
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void bindViews(View v) {
        statusView = (AlefTextView) v.findViewById(R.id.tvStatus);
        accountNumberView = (AlefTextView) v.findViewById(R.id.tvAccountNumber);
        bankNumberView = (AlefTextView) v.findViewById(R.id.tvBankNumber);
        branchNumberView = (AlefTextView) v.findViewById(R.id.tvBranchNumber);
        accountNameView = (AlefTextView) v.findViewById(R.id.tvAccountName);
        accountNumberHeader = (AlefTextView) v.findViewById(R.id.tvAccountNumberHeader);
        bankNumberHeader = (AlefTextView) v.findViewById(R.id.tvBankNumberHeader);
        branchNumberHeader = (AlefTextView) v.findViewById(R.id.tvBranchNumberHeader);
        accountNameHeader = (AlefTextView) v.findViewById(R.id.tvAccountNameHeader);
        editView = (AlefTextView) v.findViewById(R.id.tvEdit);
        editButton = (ImageButton) v.findViewById(R.id.btnEdit);
    }

    @Override
    protected void bindPresenter(TextFormatter presenter) {
        accountNumberHeader.setText(presenter.getText("api_bank_settings_account_number", R.string.api_bank_settings_account_number));
        bankNumberHeader.setText(presenter.getText("api_bank_settings_bank_number", R.string.api_bank_settings_bank_number));
        branchNumberHeader.setText(presenter.getText("api_bank_settings_branch_number", R.string.api_bank_settings_branch_number));
        accountNameHeader.setText(presenter.getText("api_bank_settings_account_name", R.string.api_bank_settings_account_name));
        editView.setText(presenter.getText("api_account_settings_edit_btn", R.string.api_account_settings_edit_btn));

        // Each of the four getters below must return a non-null entry, because getValue is called
        // on it directly.
        AccountInfo accountInfo = getApp().getSession().getStats();
        accountNumberView.setText(accountInfo.getCodeHeader().getValue());
        bankNumberView.setText(accountInfo.getBranch().getValue());
        branchNumberView.setText(accountInfo.getHeader().getValue());
        accountNameView.setText(accountInfo.getStatusInfo().getValue());

        // Cached for showRequestStatus, which runs from onResume and so may run many times after
        // this single binding.
        requestSentText = presenter.getText("api_bank_settings_request_sent", R.string.api_bank_settings_request_sent);
    }

    public void setListener(EditClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_bank_account;
    }

    @Override
    protected void initViews() {
        editButton.setOnClickListener(this::onEditClicked);
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("api_side_menu_bank_account_details", R.string.api_side_menu_bank_account_details);
    }

    @Override
    public void onResume() {
        super.onResume();
        showRequestStatus();
    }
}
