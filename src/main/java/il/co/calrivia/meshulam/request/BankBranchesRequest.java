/*
 * Builds a "getBankBranches" call whose only parameter is bank_code, sent with default
 * RequestOptions, and parses the reply with a fresh BankBranchesResponse. The public constructor
 * hands off to a private one that takes the options.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BankBranchesResponse;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class BankBranchesRequest extends BaseRequest {
    public BankBranchesRequest(String bankCode, ResultCallback resultCallback) {
        this(bankCode, new RequestOptions(), resultCallback);
    }

    private BankBranchesRequest(String bankCode, RequestOptions requestOptions, ResultCallback resultCallback) {
        super("getBankBranches", buildParams(bankCode), requestOptions, resultCallback);
    }

    /**
     * Static because it is evaluated inside the super(...) argument list, before the instance
     * exists; a null bankCode is stored as a null map value.
     */
    private static HashMap<String, String> buildParams(String bankCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bank_code", bankCode);
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new BankBranchesResponse().parseResponse(json);
    }
}
