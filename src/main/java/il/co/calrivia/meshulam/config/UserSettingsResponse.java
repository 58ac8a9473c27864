package il.co.calrivia.meshulam.config;

import java.util.List;

import org.json.JSONObject;

import il.co.calrivia.meshulam.account.AccountInfo;
import il.co.calrivia.meshulam.model.AccountNameField;
import il.co.calrivia.meshulam.model.AddressField;
import il.co.calrivia.meshulam.model.BankAccountField;
import il.co.calrivia.meshulam.model.BankBranchField;
import il.co.calrivia.meshulam.model.BankNumberField;
import il.co.calrivia.meshulam.model.ComingCredit;
import il.co.calrivia.meshulam.model.DescriptionTemplate;
import il.co.calrivia.meshulam.model.EmailField;
import il.co.calrivia.meshulam.model.LicenseNumberField;
import il.co.calrivia.meshulam.model.PhoneField;
import il.co.calrivia.meshulam.model.TitleField;
import il.co.calrivia.meshulam.utils.JsonHelper;

/**
 * Builds a new AccountInfo from the settings response, pulling private details, bank details,
 * templates and credits from nested objects.
 */
public class UserSettingsResponse extends BaseResponse
{
    private AccountInfo settings;

    public AccountInfo getSettings() {
        return settings;
    }

    @Override
    protected void parseData(JSONObject json) {
        // A fresh AccountInfo on every parse, so nothing from an earlier response carries over.
        settings = new AccountInfo();
        settings.setDefaultInvoiceType(JsonHelper.getString(json, "default_invoice_type", JsonHelper.defaultString()));
        settings.setNewAccount(JsonHelper.getInt(json, "new_account", 0));
        settings.setDirectDebit(JsonHelper.getInt(json, "is_dd", 0));
        // Unlike the other flags, this one is read as a JSON boolean, not an int compared to 1.
        settings.setShowCallLog(JsonHelper.getBoolean(json, "show_call_log", false));

        // A missing section becomes an empty object, so all five private fields are still created
        // and added, each from an empty object.
        JSONObject privateDetails = JsonHelper.getJsonObject(json, "user_private_detailsArr", new JSONObject());
        JSONObject mailObj = JsonHelper.getJsonObject(privateDetails, "email", new JSONObject());
        JSONObject phoneObj = JsonHelper.getJsonObject(privateDetails, "phone", new JSONObject());
        JSONObject licenseNumObj = JsonHelper.getJsonObject(privateDetails, "license_number", new JSONObject());
        JSONObject addressObj = JsonHelper.getJsonObject(privateDetails, "address", new JSONObject());
        JSONObject titleObj = JsonHelper.getJsonObject(privateDetails, "title", new JSONObject());
        settings.addEntry(new EmailField((mailObj)));
        settings.addEntry(new PhoneField(phoneObj));
        settings.addEntry(new LicenseNumberField(licenseNumObj));
        settings.addEntry(new AddressField(addressObj));
        settings.addEntry(new TitleField(titleObj));

        // Same rule as the private details: missing bank keys still produce the four bank entries.
        JSONObject bankDetails = JsonHelper.getJsonObject(json, "user_bank_detailsArr", new JSONObject());
        JSONObject bankNumObj = JsonHelper.getJsonObject(bankDetails, "bank_num", new JSONObject());
        JSONObject bankBranchIdObj = JsonHelper.getJsonObject(bankDetails, "bank_branch_id", new JSONObject());
        JSONObject bankAccountIdObj = JsonHelper.getJsonObject(bankDetails, "bank_account_id", new JSONObject());
        JSONObject accountNameObj = JsonHelper.getJsonObject(bankDetails, "account_name", new JSONObject());
        settings.addEntry(new BankNumberField(bankNumObj));
        settings.addEntry(new BankBranchField(bankBranchIdObj));
        settings.addEntry(new BankAccountField(bankAccountIdObj));
        settings.addEntry(new AccountNameField(accountNameObj));
        // Runs only after all nine field entries are added; the settings below are set after it.
        settings.markReady();
        // Permission is granted only when the value is exactly 1.
        settings.setMeshulamPlus(JsonHelper.getInt(json, "has_meshulam_plus_permission", 0) == 1);

        JSONObject templatesObj = JsonHelper.getJsonObject(json, "description_templatesArr", new JSONObject());
        settings.setDescriptionTemplates((List) JsonHelper.parseList(templatesObj, new DescriptionTemplate()));
        settings.setShowSpecialServicePopup(JsonHelper.getInt(json, "show_special_service_popup", 0) == 1);
        // The note is taken from the "business_title" key.
        settings.setNote(JsonHelper.getString(json, "business_title", JsonHelper.defaultString()));

        JSONObject comingCreditsObj = JsonHelper.getJsonObject(json, "coming_credits", new JSONObject());
        settings.setComingCredits((List) JsonHelper.parseList(comingCreditsObj, new ComingCredit()));
        // Credit and deduction are each allowed only when their value is exactly 1; a missing key
        // reads as not allowed.
        settings.setAllowCredit(JsonHelper.getInt(json, "allow_credit", 0) == 1);
        settings.setAllowDeduction(JsonHelper.getInt(json, "allow_deduction", 0) == 1);
    }
}
