/*
 * Drives the account-details screens: a read-only fragment whose edit button opens an edit
 * fragment, whose save button sends an UpdateDataRequest. Personal details and bank details share
 * one six-string save path, and buildRequest tells them apart only by the mode string. Mode "main"
 * is treated as a profile update: on success the password slot is handed to AuthPresenter, which
 * stores it and logs in again. Any other mode is treated as a bank update: it sets the session
 * stats type to 1 and shows a success dialog whose OK button pops the edit screen.
 */
package il.co.calrivia.meshulam.constants;

import android.os.Bundle;

import java.util.HashMap;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.dialog.SuccessDialog;
import il.co.calrivia.meshulam.fragments.BankAccountFragment;
import il.co.calrivia.meshulam.fragments.EditAccountSettingsFragment;
import il.co.calrivia.meshulam.fragments.EditPersonalDetailsFragment;
import il.co.calrivia.meshulam.fragments.PersonalDetailsFragment;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.module.BaseProcess;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.UpdateDataRequest;

public class AccountDetailsPresenter extends BaseProcess {
    /**
     * Lazily created singleton; every caller shares the one presenter built from the first
     * BaseApplication passed in.
     */
    private static AccountDetailsPresenter instance;

    public interface EditClickListener {
        void onEditBtn();
    }

    public interface PersonalDetailsSaveListener {
        void onSaveChangesPersonalDetails(String mode, String address, String phone, String email, String password, String retypedPassword);
    }

    public interface AccountDetailsSaveListener {
        void onSaveChangesAccountDetails(String mode, String accountNumber, String bankNumber, String branchNumber, String accountName, String chequeImage);
    }


    private AccountDetailsPresenter(BaseApplication baseApplication) {
        super(baseApplication);
    }

    /**
     * Later arguments are ignored once the instance exists.
     */
    public static AccountDetailsPresenter getInstance(BaseApplication baseApplication) {
        if (instance == null) {
            instance = new AccountDetailsPresenter(baseApplication);
        }
        return instance;
    }

    /**
     * Bank values go into buildRequest's positional slots in order, so the mode string alone picks
     * bank parameters or profile parameters.
     */
    private void saveBankAccount(String mode, String accountNumber, String bankNumber, String branchNumber, String accountName, String chequeImage) {
        UpdateDataRequest request = buildRequest(mode, accountNumber, bankNumber, branchNumber, accountName, chequeImage);
        activity.getRequestManager().sendRequest(request);
    }

    /**
     * Same path as saveBankAccount. Only a mode of "main" makes buildRequest read these slots as
     * address, phone, email, password and retyped password.
     */
    private void savePersonalDetails(String mode, String address, String phone, String email, String password, String retypedPassword) {
        UpdateDataRequest request = buildRequest(mode, address, phone, email, password, retypedPassword);
        activity.getRequestManager().sendRequest(request);
    }

    public void showPersonalDetails() {
        PersonalDetailsFragment fragment = new PersonalDetailsFragment();
        fragment.setListener(() -> showPersonalDetailsEdit());
        activity.getCurrentActivity().showFragment(fragment, true, true, false);
    }

    public void showBankAccount() {
        BankAccountFragment bankAccountFragment = new BankAccountFragment();
        bankAccountFragment.setListener(() -> showBankAccountEdit());
        activity.getCurrentActivity().showFragment(bankAccountFragment, true, true, false);
    }

    public void showBankAccountEdit() {
        EditAccountSettingsFragment fragment = new EditAccountSettingsFragment();
        activity.getCurrentActivity().showFragment(fragment, true, true, false);
        // The listener is attached after the fragment is handed to showFragment; the save callback
        // needs it, not the display.
        fragment.setSaveListener((mode, accountNumber, bankNumber, branchNumber, accountName, chequeImage) -> {
            saveBankAccount(mode, accountNumber, bankNumber, branchNumber, accountName, chequeImage);
        });

    }


    public void showPersonalDetailsEdit() {
        EditPersonalDetailsFragment fragment = new EditPersonalDetailsFragment();
        activity.getCurrentActivity().showFragment(fragment, true, true, false);
        fragment.setListener((mode, address, phone, email, password, retypedPassword) -> {
            savePersonalDetails(mode, address, phone, email, password, retypedPassword);
        });
    }


    /**
     * Each slot means different things per mode. For example, with type "main" the fourth slot is
     * the password, which is later passed to savePasswordAndLogin. With a bank mode the same slot
     * is the account name. type must be non-null because equals is called on it.
     */
    private UpdateDataRequest buildRequest(String type, String addressOrAccountNumber, String phoneOrBankNumber, String emailOrBranchNumber, String passwordOrAccountName, String retypedPasswordOrChequeImage) {
        HashMap<String, String> map = type.equals("main")
                ? UpdateDataRequest.buildProfileParams(type, addressOrAccountNumber, phoneOrBankNumber, emailOrBranchNumber, passwordOrAccountName, retypedPasswordOrChequeImage)
                : UpdateDataRequest.buildBankParams(type, addressOrAccountNumber, phoneOrBankNumber, emailOrBranchNumber, passwordOrAccountName, retypedPasswordOrChequeImage);
        return new UpdateDataRequest(map, new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                if (type.equals("main")) {
                    // savePasswordAndLogin stores this value only when it is non-empty, so an
                    // empty password keeps the saved one, and then it logs in again with the
                    // stored credentials.
                    activity.getAuthPresenter().savePasswordAndLogin(passwordOrAccountName);
                } else {
                    // Sets type 1 on the session stats before the dialog opens, so the update is
                    // in place even if the dialog is never confirmed.
                    activity.getSession().getStats().setType(1);
                    SuccessDialog dialog = new SuccessDialog();
                    Bundle bundle = new Bundle();
                    // The "view" argument selects which success message SuccessDialog shows.
                    bundle.putString("view", "edit_bank_account");
                    dialog.setOkListener(baseDialog -> {
                        closeScreen(baseDialog);
                    });
                    activity.getCurrentActivity().showDialog(dialog, bundle);
                }
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        });
    }

    /**
     * The dialog argument is not used; this pops whatever fragment is on top, here the edit screen
     * beneath the dialog.
     */
    private void closeScreen(BaseDialogFragment dialog) {
        activity.getCurrentActivity().popFragment();
    }
}
