/*
 * Posts profile or bank changes to updateData with default options and parses the reply as an
 * UpdateResponse. The caller first builds the map with buildBankParams or buildProfileParams,
 * whose type argument goes under "type", then passes the map to the constructor.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.UpdateResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class UpdateDataRequest extends BaseRequest {

    public UpdateDataRequest(HashMap<String, String> params, ResultCallback listener) {
        super("updateData", params,listener);
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new UpdateResponse().parseResponse(json);
    }

    public static HashMap<String, String> buildBankParams(String type, String accountId, String bankNumber, String branchCode, String accountName, String image) {

        HashMap<String, String> params = new HashMap<>();

        params.put("type", type);
        params.put("bank_account_id", accountId);
        params.put("bank_num", bankNumber);
        params.put("bank_branch_id", branchCode);
        params.put("account_name", accountName);
        // The cheque image goes in as a string parameter like the other fields.
        params.put("cheque_img", image);

        return params;
    }

    public static HashMap<String, String> buildProfileParams(String type, String address, String phone, String email, String password, String retypeNewPassword) {

        final HashMap<String, String> params = new HashMap<>();

        params.put("type", type);
        params.put("address", address);
        params.put("phone", phone);
        params.put("email", email);
        // Both passwords must be non-null. They are sent only when both are non-empty, so "abc"
        // with an empty retype sends neither.
        if (!password.isEmpty() && !retypeNewPassword.isEmpty()) {
            params.put("password1", password);
            params.put("password2", retypeNewPassword);
        }

        return params;
    }
}
