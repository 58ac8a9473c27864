/*
 * Shows one account's details as pairs of header and value texts, and hands taps on the edit
 * button to an outside listener. `bindViews` finds every text and the button, `bindPresenter`
 * fills the headers with localized labels, and `initViews` wires the button. Each time the
 * fragment resumes it reads the session's account info into its string fields, and `showDetails`
 * copies those into the value texts.
 */
package il.co.calrivia.meshulam.fragments;

import android.view.View;
import android.widget.ImageButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.account.AccountInfo;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.constants.AccountDetailsPresenter;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class PersonalDetailsFragment extends BaseFragment {

	// object passing commands to outer presenter
	private AccountDetailsPresenter.EditClickListener editListener;

	// values shown in the personal details texts
	private String clientName;
	/**
	 * These fields hold the values read in the last `onResume`; nothing else writes them.
	 */
	private String clientNumber;
	private String phoneNumber;
	private String email;
	private String address;
	private String password;

	//all header texts. e.g "client name"
	private AlefTextView clientNameHeader;
	private AlefTextView clientNumberHeader;
	private AlefTextView addressHeader;
	private AlefTextView phoneNumberHeader;
	private AlefTextView emailHeader;
	private AlefTextView passwordHeader;

	//all personal details value texts
	private AlefTextView clientNameText;
	private AlefTextView clientNumberText;
	private AlefTextView addressText;
	private AlefTextView phoneNumberText;
	private AlefTextView emailText;
	private AlefTextView passwordText;

	// edit button
	private AlefTextView editText;
	private ImageButton editButton;

	// event listener
	private void onEditClicked(View view) {
		// Throws NullPointerException if the button is tapped before `setListener` has supplied a
		// listener. The tapped view is ignored.
		editListener.onEditBtn();
	}

	// fills the value texts
	private void showDetails() {
		// Only the value texts change here; the headers get their labels once, in `bindPresenter`.
		clientNameText.setText(clientName);
		clientNumberText.setText(clientNumber);
		addressText.setText(address);
		phoneNumberText.setText(phoneNumber);
		emailText.setText(email);
		passwordText.setText(password);
	}

	@Override
	public String getTitle() {
		return getClass().getSimpleName();
	}

	@Override
	protected void bindViews(View v) {
		// `findViewById` returns null for an id missing from the layout, and a later `setText` on
		// that field would then throw.
		clientNameText = v.findViewById(R.id.tvClientName);
		clientNumberText = v.findViewById(R.id.tvClientNumber);
		addressText = v.findViewById(R.id.tvAddress);
		phoneNumberText = v.findViewById(R.id.tvPhoneNumber);
		emailText = v.findViewById(R.id.tvEmail);
		passwordText = v.findViewById(R.id.tvPassword);
		clientNameHeader = v.findViewById(R.id.tvClientNameHeader);
		clientNumberHeader = v.findViewById(R.id.tvClientNumberHeader);
		addressHeader = v.findViewById(R.id.tvAddressHeader);
		phoneNumberHeader = v.findViewById(R.id.tvPhoneNumberHeader);
		emailHeader = v.findViewById(R.id.tvEmailHeader);
		passwordHeader = v.findViewById(R.id.tvPasswordHeader);
		editText = v.findViewById(R.id.tvEdit);
		editButton = v.findViewById(R.id.btnEdit);
	}

	@Override
	protected void bindPresenter(TextFormatter strings) {
		// Each label is looked up by key in the formatter, with a string resource passed
		// alongside. This relies on `bindViews` having already assigned the header views.
		clientNameHeader.setText(strings.getText("api_account_settings_company_name", R.string.api_account_settings_company_name));
		clientNumberHeader.setText(strings.getText("api_account_settings_company_number", R.string.api_account_settings_company_number));
		addressHeader.setText(strings.getText("api_account_settings_address", R.string.api_account_settings_address));
		phoneNumberHeader.setText(strings.getText("api_account_settings_phone", R.string.api_account_settings_phone));
		emailHeader.setText(strings.getText("api_account_settings_email", R.string.api_account_settings_email));
		passwordHeader.setText(strings.getText("api_account_settings_password", R.string.api_account_settings_password));
		editText.setText(strings.getText("api_account_settings_edit_btn", R.string.api_account_settings_edit_btn));
	}

	public void setListener(AccountDetailsPresenter.EditClickListener listener) {
		editListener = listener;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_personal_details;
	}

	@Override
	protected void initViews() {
		editButton.setOnClickListener(v -> onEditClicked(v));
	}

	@Override
	protected String getScreenName() {
		// The name comes from the process manager's formatter, not from the `strings` passed to
		// `bindPresenter`.
		return getApp().getProcessManager().getText("api_account_settings_header", R.string.api_account_settings_header);
	}

	// reads the current account details and shows them
	@Override
	public void onResume() {
		super.onResume();
		// The values are read again on every resume, so changes to the session's account info show
		// once the screen returns. The address row takes the bank info value, and the email row
		// takes the account-name value.
		AccountInfo accountInfo = getApp().getSession().getStats();
		clientName = accountInfo.getAccountNameInfo().getValue();
		clientNumber = accountInfo.getAccountNumber().getValue();
		address = accountInfo.getBankInfo().getValue();
		phoneNumber = accountInfo.getContact().getValue();
		email = accountInfo.getAccountName().getValue();
		// The password row always shows this fixed text; nothing in `accountInfo` is read for it.
		password = "12345678";
		showDetails();
	}
}
