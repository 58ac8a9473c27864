package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.DocumentSettings;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Fetches "getDetailsForDocument" with default options. The reply is read as DocumentSettings.
 */
public class DocumentDetailsRequest extends BaseRequest {
    public DocumentDetailsRequest(String str, String str2, ResultCallback resultCallback) {
        this(str, str2, new RequestOptions(), resultCallback);
    }

    /**
     * This constructor is private, so options cannot be chosen from outside.
     */
    private DocumentDetailsRequest(String str, String str2, RequestOptions requestOptions, ResultCallback resultCallback) {
        super("getDetailsForDocument", documentParams(str, str2), requestOptions, resultCallback);
    }

    /**
     * Argument order matters: the first becomes payment_id and the second transaction_type_id.
     * Both are put even when null.
     */
    private static HashMap<String, String> documentParams(String str, String str2) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("payment_id", str);
        hashMap.put("transaction_type_id", str2);
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new DocumentSettings().parseResponse(jSONObject);
    }
}
