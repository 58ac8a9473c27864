package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BankBranchesResponse;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Fetches "getBankBranches" for one bank code. The reply is read as a BankBranchesResponse.
 */
public class BankBranchesRequest extends BaseRequest {
    public BankBranchesRequest(String str, ResultCallback resultCallback) {
        this(str, new RequestOptions(), resultCallback);
    }

    /**
     * This constructor is private, so callers always get default RequestOptions.
     */
    private BankBranchesRequest(String str, RequestOptions requestOptions, ResultCallback resultCallback) {
        super("getBankBranches", buildUrl(str), requestOptions, resultCallback);
    }

    /**
     * bank_code is put as given, null or empty included.
     */
    private static HashMap<String, String> buildUrl(String str) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("bank_code", str);
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new BankBranchesResponse().parseResponse(jSONObject);
    }
}
