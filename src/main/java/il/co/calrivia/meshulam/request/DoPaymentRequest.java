package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.UrlResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "doPayment" with default options. The reply is read as a UrlResponse.
 */
public class DoPaymentRequest extends BaseRequest {
    public DoPaymentRequest(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, ResultCallback resultCallback) {
        super("doPayment", doPaymentParams(str, str2, str3, str4, str5, str6, str7, str8), new RequestOptions(), resultCallback);
    }

    /**
     * The first seven arguments map in order to full_name, phone, email, sum, description, type_id
     * and payment_num, and each is put even when null. payment_id is added only when the eighth is
     * non-null, so an empty string is still sent.
     */
    private static HashMap<String, String> doPaymentParams(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("full_name", str);
        hashMap.put("phone", str2);
        hashMap.put("email", str3);
        hashMap.put("sum", str4);
        hashMap.put("description", str5);
        hashMap.put("type_id", str6);
        hashMap.put("payment_num", str7);
        if (str8 != null) {
            hashMap.put("payment_id", str8);
        }
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new UrlResponse().parseResponse(jSONObject);
    }
}
