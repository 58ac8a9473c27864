/*
 * Posts a payment id, a transaction type id and an email to sendCommit with default options, and
 * parses the reply as a LogoutResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.LogoutResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class SendCommitRequest extends BaseRequest {

    public SendCommitRequest(String paymentId, String transactionType, String email, ResultCallback listener) {
        super("sendCommit", buildParams(paymentId, transactionType, email), new RequestOptions(), listener);
    }

    private static HashMap<String, String> buildParams(String paymentId, String transactionType, String email) {

        HashMap<String, String> params = new HashMap<>();
        // All three values are put unconditionally, so a null email is stored as a null entry in
        // the map.
        params.put("payment_id", paymentId);
        params.put("transaction_type_id", transactionType);
        params.put("email", email);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new LogoutResponse().parseResponse(json);
    }
}
