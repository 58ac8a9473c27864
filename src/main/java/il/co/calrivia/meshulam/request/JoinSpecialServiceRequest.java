package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.SpecialServiceResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "joinSpecialService" with default options. The reply is read as a SpecialServiceResponse.
 */
public class JoinSpecialServiceRequest extends BaseRequest {
    public JoinSpecialServiceRequest(String str, String str2, ResultCallback resultCallback) {
        super("joinSpecialService", serviceParams(str, str2), new RequestOptions(), resultCallback);
    }

    /**
     * service_id takes the first argument and send_contact the second, in that order. Both are put
     * as given.
     */
    private static HashMap<String, String> serviceParams(String str, String str2) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service_id", str);
        hashMap.put("send_contact", str2);
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new SpecialServiceResponse().parseResponse(jSONObject);
    }
}
