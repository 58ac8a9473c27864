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
    private static AccountDetailsPresenter instance;

    public interface EditClickListener {
        void onEditBtn();
    }

    public interface PersonalDetailsSaveListener {
        void onSaveChangesPersonalDetails(String mode, String id, String dateOfBirth, String email, String nickname, String phone);
    }

    public interface AccountDetailsSaveListener {
        void onSaveChangesAccountDetails(String mode, String bank, String branch, String accountNumber, String businessId, String bankAccountName);
    }


    private AccountDetailsPresenter(BaseApplication baseApplication) {
        super(baseApplication);
    }

    public static AccountDetailsPresenter getInstance(BaseApplication baseApplication) {
        if (instance == null) {
            instance = new AccountDetailsPresenter(baseApplication);
        }
        return instance;
    }

    private void saveAccountDetails(String mode, String id, String dateOfBirth, String email, String nickname, String phone) {
        UpdateDataRequest request = buildRequest(mode, id, dateOfBirth, email, nickname, phone);
        activity.getRequestManager().sendRequest(request);
    }

    private void savePersonalDetails(String mode, String bank, String branch, String accountNumber, String businessId, String bankAccountName) {
        UpdateDataRequest request = buildRequest(mode, bank, branch, accountNumber, businessId, bankAccountName);
        activity.getRequestManager().sendRequest(request);
    }

    public void unregisterReceivers() {
        PersonalDetailsFragment fragment = new PersonalDetailsFragment();
        fragment.setListener(() -> showAccountDetails());
        activity.getCurrentActivity().showFragment(fragment, true, true, false);
    }

    public void showPersonalEdit() {
        BankAccountFragment bankAccountFragment = new BankAccountFragment();
        bankAccountFragment.setListener(() -> showPersonalDetails());
        activity.getCurrentActivity().showFragment(bankAccountFragment, true, true, false);
    }

    public void showPersonalDetails() {
        EditAccountSettingsFragment fragment = new EditAccountSettingsFragment();
        activity.getCurrentActivity().showFragment(fragment, true, true, false);
        fragment.setSaveListener((mode, id, dateOfBirth, email, nickname, phone) -> {
            saveAccountDetails(mode, id, dateOfBirth, email, nickname, phone);
        });

    }


    public void showAccountDetails() {
        EditPersonalDetailsFragment fragment = new EditPersonalDetailsFragment();
        activity.getCurrentActivity().showFragment(fragment, true, true, false);
        fragment.setListener((mode, id, dateOfBirth, email, nickname, phone) -> {
            savePersonalDetails(mode, id, dateOfBirth, email, nickname, phone);
        });
    }


    private UpdateDataRequest buildRequest(String type, String s1, String s2, String s3, String s4, String s5) {
        HashMap<String, String> map = type.equals("main")
                ? UpdateDataRequest.buildProfileParams(type, s1, s2, s3, s4, s5)
                : UpdateDataRequest.buildBankParams(type, s1, s2, s3, s4, s5);
        UpdateDataRequest request = new UpdateDataRequest(map, new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                if (type.equals("main")) {
                    activity.getAuthPresenter().savePasswordAndLogin(s4);
                } else {
                    activity.getSession().getStats().setType(1);
                    SuccessDialog dialog = new SuccessDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("view", "edit_bank_account");
                    dialog.setOkListener(baseDialog -> {
                        dismissDialog(baseDialog);
                    });
                    activity.getCurrentActivity().showDialog(dialog, bundle);
                }
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        });
        return request;
    }

    private void dismissDialog(BaseDialogFragment dialog) {
        activity.getCurrentActivity().popFragment();
    }
}
