/*
 * Sends the caller's ready-built parameter map, unchanged, to registerIncome with non-default
 * request options, and parses the reply as a TransactionInfoResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.TransactionInfoResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class RegisterIncomeRequest extends BaseRequest {

    public RegisterIncomeRequest(HashMap<String, String> params, ResultCallback callback) {
        super("registerIncome", params, new RequestOptions(true, false), callback);
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new TransactionInfoResponse().parseResponse(json);
    }
}
