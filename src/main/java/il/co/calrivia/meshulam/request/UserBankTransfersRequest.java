package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.TransfersResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Always sends action_type "1" with default options. The reply is read as a TransfersResponse.
 */
public class UserBankTransfersRequest extends BaseRequest {
    public UserBankTransfersRequest(ResultCallback resultCallback) {
        super("getUserBankTransfers", buildUrl("1"), new RequestOptions(), resultCallback);
    }

    /**
     * Returns a one-key map holding action_type. The value is put as given.
     */
    private static HashMap<String, String> buildUrl(String str) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action_type", str);
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new TransfersResponse().parseResponse(jSONObject);
    }
}
