/*
 * Uploads a signature string for one payment through SaveSignature, with default options, and
 * reads the reply as a ConfirmResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.ConfirmResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class SaveSignatureRequest extends BaseRequest {

    public SaveSignatureRequest(String signature, String paymentId, ResultCallback listener) {
        // The name is used as written, capital S included; buildUrl removes only underscores, so
        // the URL ends in "SaveSignature".
        super("SaveSignature", buildParams(signature, paymentId), new RequestOptions(), listener);
    }

    private static HashMap<String, String> buildParams(String signature, String paymentId) {

        HashMap<String, String> params  = new HashMap<>();
        params.put("signature", signature);
        params.put("payment_id", paymentId);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new ConfirmResponse().parseResponse(json);
    }
}
