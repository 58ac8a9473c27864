/*
 * Sends "joinSpecialService" with a service_id and a send_contact value under default
 * RequestOptions, and parses the reply as a SpecialServiceResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.SpecialServiceResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class JoinSpecialServiceRequest extends BaseRequest {
    public JoinSpecialServiceRequest(String serviceId, String sendContact, ResultCallback resultCallback) {
        super("joinSpecialService", serviceParams(serviceId, sendContact), new RequestOptions(), resultCallback);
    }

    /**
     * Both values are put as given, with no null or empty check; it is static because it is
     * evaluated in the super argument list.
     */
    private static HashMap<String, String> serviceParams(String serviceId, String sendContact) {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_id", serviceId);
        params.put("send_contact", sendContact);
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new SpecialServiceResponse().parseResponse(json);
    }
}
