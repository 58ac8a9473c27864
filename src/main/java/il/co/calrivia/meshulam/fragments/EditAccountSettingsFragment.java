/*
 * Edits the bank account used for payouts: fields are prefilled from the session's account info,
 * the bank is chosen from an autocomplete list built from the session's bank map, and a check
 * image is picked through the activity and encoded to base64 in the background. On send, every
 * field must be non-empty before the values go to the save listener. bankCode is shared state: it
 * is set by list selection or by matching the prefilled text, and cleared whenever the typed text
 * is not a full list entry. bindPresenter must fill banksByCode before onViewReady builds the
 * list, and onResume refreshes the status line each time.
 */
package il.co.calrivia.meshulam.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.account.AccountInfo;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.constants.AccountDetailsPresenter.AccountDetailsSaveListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.OptionItem;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefAutoCompleteTextView;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EditAccountSettingsFragment extends NumberInputFragment {

    private AlefTextView
            infoText,
            accountNumberHeader,
            bankNumberHeader,
            branchNumberHeader,
            accountNameHeader,
            checkHeader,
            sendLabel,
            statusText,
            errorFieldsText;

    private AlefEditText
            accountNumberInput,
            branchNumberInput,
            accountNameInput,
            checkInput;

    private AlefAutoCompleteTextView
            bankNumberInput;


    private View
            sendButton,
            cameraButton;

    /**
     * checkImageData stays null until the asynchronous encoding calls back. bankCode holds the
     * number of the chosen bank, or "" after invalid input.
     */
    private String
            checkImageData,
            bankCode,
            requestSentMessage,
            emptyFieldsMessage;

    /**
     * banks and bankNames are parallel lists in sorted order, and bankNames entries have the form
     * "<num> <title>". banksByCode is keyed by bank number.
     */
    private List<OptionItem> banks;
    private HashMap<String, OptionItem> banksByCode;
    private List<String> bankNames;

    private AccountDetailsSaveListener saveListener;


    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }


    @Override
    protected void bindViews(View rootView) {
        infoText = rootView.findViewById(R.id.tvInfo);
        statusText = rootView.findViewById(R.id.tvStatus);
        accountNumberInput = rootView.findViewById(R.id.tvAccountNumber);
        bankNumberInput = rootView.findViewById(R.id.tvBankNumber);
        branchNumberInput = rootView.findViewById(R.id.tvBranchNumber);
        accountNameInput = rootView.findViewById(R.id.tvAccountName);
        checkInput = rootView.findViewById(R.id.tvCheck);

        accountNumberHeader = rootView.findViewById(R.id.tvAccountNumberHeader);
        bankNumberHeader = rootView.findViewById(R.id.tvBankNumberHeader);
        branchNumberHeader = rootView.findViewById(R.id.tvBranchNumberHeader);
        accountNameHeader = rootView.findViewById(R.id.tvAccountNameHeader);
        checkHeader = rootView.findViewById(R.id.tvCheckHeader);

        errorFieldsText = rootView.findViewById(R.id.tvErrorFields);

        sendLabel = rootView.findViewById(R.id.tvSend);
        sendButton = rootView.findViewById(R.id.btnSend);

        cameraButton = rootView.findViewById(R.id.ibCamera);

    }


    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        infoText.setText(textFormatter.getText("api_bank_settings_fill_form", R.string.api_bank_settings_fill_form));

        accountNumberHeader.setText(textFormatter.getText("api_bank_settings_account_number", R.string.api_bank_settings_account_number));
        bankNumberHeader.setText(textFormatter.getText("api_bank_settings_bank_number", R.string.api_bank_settings_bank_number));
        branchNumberHeader.setText(textFormatter.getText("api_bank_settings_branch_number", R.string.api_bank_settings_branch_number));
        accountNameHeader.setText(textFormatter.getText("api_bank_settings_account_name", R.string.api_bank_settings_account_name));
        checkHeader.setText(textFormatter.getText("api_bank_settings_add_check", R.string.api_bank_settings_add_check));

        sendLabel.setText(textFormatter.getText("api_bank_settings_btn_send", R.string.api_bank_settings_btn_send));

        emptyFieldsMessage = textFormatter.getText("api_bank_settings_fields_empy", R.string.api_bank_settings_fields_empy);

        AccountInfo accountInfo = getApp().getSession().getStats();
        accountNumberInput.setText(accountInfo.getCodeHeader().getValue());
        branchNumberInput.setText(accountInfo.getHeader().getValue());
        accountNameInput.setText(accountInfo.getStatusInfo().getValue());

        banksByCode = getApp().getSession().getData().getBanks();
        String bankNumber = accountInfo.getBranch().getValue();
        // The prefilled text uses the same "<num> <title>" format as bankNames, so onViewReady can
        // match it back to a code. An unknown bank number leaves the field empty.
        OptionItem bank = banksByCode.get(bankNumber);
        if (bank != null) {
            bankNumberInput.setText(new StringBuilder(bankNumber + " " + bank.getTitle()));
        }

        requestSentMessage = textFormatter.getText("api_bank_settings_request_sent", R.string.api_bank_settings_request_sent);
    }




    /**
     * Focus opens the full list. On losing focus, any text that is not exactly one of the list
     * entries is cleared together with bankCode, so partial typing can never count as a chosen
     * bank.
     */
    private void onBankFocusChanged(final View view, boolean focused) {
        if (focused) {
            bankNumberInput.showDropDown();
        } else {
            if (!bankNames.contains(bankNumberInput.getText().toString())) {
                bankNumberInput.getText().clear();
                bankCode = "";
            }
        }
    }

    public void setSaveListener(AccountDetailsSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Looks up the code by the clicked item's text rather than by its position. Positions refer to
     * the filtered dropdown, while indexOf on bankNames gives the matching index in the parallel
     * banks list.
     */
    private void onBankItemSelected(AdapterView parent, View view, int position, long id) {
        if (parent.getAdapter() == bankNumberInput.getAdapter()) {
            String item = parent.getAdapter().getItem(position).toString();
            bankCode = banks.get(bankNames.indexOf(item)).getNum();
        }
    }

    /**
     * Input is checked again here because send can be pressed while the bank field still has
     * focus. The check field's text only gates the send; the image value passed on is
     * checkImageData from the encoder.
     */
    private void onSaveClicked(View v) {
        String accountNumber = accountNumberInput.getText().toString().trim();
        String branchNumber = branchNumberInput.getText().toString().trim();
        String accountName = accountNameInput.getText().toString().trim();
        String checkData = checkInput.getText().toString();

        if (!bankNames.contains(bankNumberInput.getText().toString())) {
            bankCode = "";
            bankNumberInput.getText().clear();
        }

        if (saveListener != null
                && Validator.isNotEmpty(accountNumber)
                && Validator.isNotEmpty(bankCode)
                && Validator.isNotEmpty(branchNumber)
                && Validator.isNotEmpty(accountName)
                && Validator.isNotEmpty(checkData)) {
            errorFieldsText.setVisibility(View.INVISIBLE);
            dismissKeyboard();
            saveListener.onSaveChangesAccountDetails("account", accountNumber, bankCode, branchNumber, accountName, checkImageData);
        } else {
            errorFieldsText.setVisibility(View.VISIBLE);
            errorFieldsText.setText(emptyFieldsMessage);
        }
    }

    /**
     * Shows the picked file path in the check field, which satisfies the non-empty check. The
     * base64 data is stored only when the background encoding finishes.
     */
    @Override
    public void onStreamReceived(String filePath, InputStream stream) {
        super.onStreamReceived(filePath, stream);
        checkInput.getText().clear();
        checkInput.setText(filePath);

        ImageUtils.streamToBase64Async(stream, base64data -> setCheckImageData(base64data));
    }

    private void setCheckImageData(String checkImageData) {
        this.checkImageData = checkImageData;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_edit_account_settings;
    }

    @Override
    protected void initViews() {
        setupCameraClick();
        setupSendClick();
        setupBankFocusListener();
        setupBankItemClick();
    }

    private void onCameraClicked(View view) {
        getApp().getCurrentActivity().pickImage();
    }

    private void setupBankFocusListener() {
        bankNumberInput.setOnFocusChangeListener((view, focus) -> onBankFocusChanged(view, focus));
    }

    private void setupBankItemClick() {
        bankNumberInput.setOnItemClickListener((parent, view, position, id) -> onBankItemSelected(parent, view, position, id));
    }

    private void setupCameraClick() {
        cameraButton.setOnClickListener(view -> onCameraClicked(view));
    }

    private void setupSendClick() {
        sendButton.setOnClickListener(view -> onSaveClicked(view));
    }

    @Override
    protected void onViewReady() {
        // banksByCode comes from bindPresenter and must be set before this runs. Banks are sorted,
        // and names are built in the same order.
        bankNames = new ArrayList<>();
        // Collections.sort needs OptionItem to be Comparable; bankNames is then built in that
        // sorted order.
        banks = new ArrayList<>(banksByCode.values());
        Collections.sort(banks);
        for (OptionItem bank : banks) {
            bankNames.add(bank.getNum() + " " + bank.getTitle());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseActivity(), R.layout.spinner_dropdown_single, bankNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_single);

        bankNumberInput.setAdapter(adapter);

        // try to set the bank code of the bank filled in by bindPresenter.
        try {
            // When the text is empty or not in the list, indexOf returns -1 and get throws. The
            // empty catch then leaves bankCode unset.
            String item = bankNumberInput.getText().toString();
            bankCode = banks.get(bankNames.indexOf(item)).getNum();
        } catch (Exception e) {
        }
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("api_bank_settings_title", R.string.api_bank_settings_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set on the activity window before super.onCreate. ADJUST_PAN shifts the window to keep
        // the focused field visible instead of resizing the layout.
        getApp().getCurrentActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the status line follows the current account info. It uses
        // requestSentMessage from bindPresenter.
        showRequestStatus();
    }

    /**
     * A special account status shows the "request sent" message. INVISIBLE, rather than GONE,
     * keeps the line's space so the layout does not shift.
     */
    private void showRequestStatus() {
        if (getApp().getSession().getStats().isSpecial()) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(requestSentMessage);
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

}
