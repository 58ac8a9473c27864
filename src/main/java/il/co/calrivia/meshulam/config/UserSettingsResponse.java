/*
 * Builds an AccountInfo from a user settings response and exposes it through getSettings.
 * Top-level values are copied first, then the nested private and bank detail groups, then the
 * permission flag, two parsed lists and the remaining flags. Each nested group is read in two
 * levels: first the container object, then one child object per field, each wrapped in its own
 * entry type. Integer flags become true only when they equal 1, and missing keys fall back to
 * empty objects, 0, false or JsonHelper.defaultString().
 */
package il.co.calrivia.meshulam.config;

import java.util.List;

import org.json.JSONObject;

import il.co.calrivia.meshulam.account.AccountInfo;
import il.co.calrivia.meshulam.model.DetailEntry;
import il.co.calrivia.meshulam.model.RowEntry;
import il.co.calrivia.meshulam.model.SettingEntry;
import il.co.calrivia.meshulam.model.NoteEntry;
import il.co.calrivia.meshulam.model.ValueEntry;
import il.co.calrivia.meshulam.model.TransferItem;
import il.co.calrivia.meshulam.model.TextTemplate;
import il.co.calrivia.meshulam.model.InfoEntry;
import il.co.calrivia.meshulam.model.FormEntry;
import il.co.calrivia.meshulam.model.LabelEntry;
import il.co.calrivia.meshulam.model.PropertyEntry;
import il.co.calrivia.meshulam.json.JsonHelper;

public class UserSettingsResponse extends BaseResponse
{
    private AccountInfo settings;

    public AccountInfo getSettings() {
        return settings;
    }

    @Override
    protected void parseData(JSONObject json) {
        // A fresh instance per call means an AccountInfo taken from an earlier getSettings keeps
        // its old values.
        settings = new AccountInfo();
        settings.setLabel(JsonHelper.getString(json, "default_invoice_type", JsonHelper.defaultString()));
        // The new_account and is_dd integers are stored as they are, not turned into booleans,
        // with 0 when missing.
        settings.setType(JsonHelper.getInteger(json, "new_account", 0));
        settings.setCode(JsonHelper.getInteger(json, "is_dd", 0));
        // show_call_log is read as a boolean directly, unlike the integer flags compared with 1
        // further down.
        settings.setEnabled(JsonHelper.getBoolean(json, "show_call_log", false));

        // When user_private_detailsArr is absent, every child lookup below runs against an empty
        // object, so each entry is still built, from an empty JSONObject, rather than skipped.
        JSONObject privateDetails = JsonHelper.getJsonObject(json, "user_private_detailsArr", new JSONObject());
        JSONObject mailObj = JsonHelper.getJsonObject(privateDetails, "email", new JSONObject());
        JSONObject phoneObj = JsonHelper.getJsonObject(privateDetails, "phone", new JSONObject());
        JSONObject licenseNumObj = JsonHelper.getJsonObject(privateDetails, "license_number", new JSONObject());
        JSONObject addressObj = JsonHelper.getJsonObject(privateDetails, "address", new JSONObject());
        JSONObject titleObj = JsonHelper.getJsonObject(privateDetails, "title", new JSONObject());
        // Setter names do not match the JSON keys: email goes to setAccountName, phone to
        // setContact, license_number to setAccountNumber, address to setBankInfo and title to
        // setAccountNameInfo; keep this mapping when adding fields.
        settings.setAccountName(new InfoEntry((mailObj)));
        settings.setContact(new LabelEntry(phoneObj));
        settings.setAccountNumber(new FormEntry(licenseNumObj));
        settings.setBankInfo(new RowEntry(addressObj));
        settings.setAccountNameInfo(new PropertyEntry(titleObj));

        JSONObject bankDetails = JsonHelper.getJsonObject(json, "user_bank_detailsArr", new JSONObject());
        JSONObject bankNumObj = JsonHelper.getJsonObject(bankDetails, "bank_num", new JSONObject());
        JSONObject bankBranchIdObj = JsonHelper.getJsonObject(bankDetails, "bank_branch_id", new JSONObject());
        JSONObject bankAccountIdObj = JsonHelper.getJsonObject(bankDetails, "bank_account_id", new JSONObject());
        JSONObject accountNameObj = JsonHelper.getJsonObject(bankDetails, "account_name", new JSONObject());
        // Same pattern for bank details: bank_num goes to setBranch, bank_branch_id to setHeader,
        // bank_account_id to setCodeHeader and account_name to setStatusInfo.
        settings.setBranch(new ValueEntry(bankNumObj));
        settings.setHeader(new NoteEntry(bankBranchIdObj));
        settings.setCodeHeader(new SettingEntry(bankAccountIdObj));
        settings.setStatusInfo(new DetailEntry(accountNameObj));
        // markReady runs once the private and bank entries are set, before the permission flag,
        // templates and credits are stored.
        settings.markReady();
        settings.setFlagG(JsonHelper.getInteger(json, "has_meshulam_plus_permission", 0) == 1);

        JSONObject templatesObj = JsonHelper.getJsonObject(json, "description_templatesArr", new JSONObject());
        // description_templatesArr is parsed as TextTemplate items and stored through
        // setSettlements via an unchecked raw List cast.
        settings.setSettlements((List) JsonHelper.parseList(templatesObj, new TextTemplate()));
        // The same show_special_service_popup key read by SpecialServiceResponse is stored here on
        // the account as well.
        settings.setShowSpecialServicePopup(JsonHelper.getInteger(json, "show_special_service_popup", 0) == 1);
        settings.setNote(JsonHelper.getString(json, "business_title", JsonHelper.defaultString()));

        JSONObject comingCreditsObj = JsonHelper.getJsonObject(json, "coming_credits", new JSONObject());
        // coming_credits is parsed as TransferItem objects and stored through setProducts, again
        // via an unchecked raw List cast.
        settings.setProducts((List) JsonHelper.parseList(comingCreditsObj, new TransferItem()));
        // Credit and deduction permissions each need the value 1; any other integer or a missing
        // key disables them.
        settings.setCreditAllowed(JsonHelper.getInteger(json, "allow_credit", 0) == 1);
        settings.setDeductionAllowed(JsonHelper.getInteger(json, "allow_deduction", 0) == 1);
    }
}
