package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Fetches "getTransactionPage" with default options. The reply is read as PaymentInfo.
 */
public class TransactionPageRequest extends BaseRequest {
    public TransactionPageRequest(String str, String str2, ResultCallback resultCallback) {
        super("getTransactionPage", transactionPageParams(str, str2), new RequestOptions(), resultCallback);
    }

    /**
     * The first argument becomes payment_id and the second transaction_type_id. Swapping them
     * sends the wrong ids, and both are put even when null.
     */
    private static HashMap<String, String> transactionPageParams(String str, String str2) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("payment_id", str);
        hashMap.put("transaction_type_id", str2);
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new PaymentInfo().parseResponse(jSONObject);
    }
}
