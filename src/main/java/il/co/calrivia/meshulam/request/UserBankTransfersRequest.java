/*
 * Sends "getUserBankTransfers" with action_type fixed at "1" and default RequestOptions, and
 * parses the reply as a TransfersResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.TransfersResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class UserBankTransfersRequest extends BaseRequest {
    public UserBankTransfersRequest(ResultCallback resultCallback) {
        super("getUserBankTransfers", buildParams("1"), new RequestOptions(), resultCallback);
    }

    /**
     * Takes the action type as an argument, but the constructor always passes "1".
     */
    private static HashMap<String, String> buildParams(String actionType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action_type", actionType);
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new TransfersResponse().parseResponse(json);
    }
}
