package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.DealsResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Both constructors use RequestOptions(true, true). This one sends no search filters at all.
 */
public class UserDealsRequest extends BaseRequest {
    public UserDealsRequest(ResultCallback resultCallback) {
        super("getUserDeals", new RequestOptions(true, true), resultCallback);
    }

    public UserDealsRequest(boolean z, String str, String str2, String str3, String str4, boolean z2, boolean z3, String[] strArr, String str5, String str6, ResultCallback resultCallback) {
        super("getUserDeals", searchParams(z, str, str2, str3, str4, z2, z3, strArr, str5, str6), new RequestOptions(true, true), resultCallback);
    }

    /**
     * z picks action_type "1" when true and "2" when false. Text filters are added only when
     * non-null and non-empty. Both invoice flags are always sent as "1" or "0".
     */
    private static HashMap<String, String> searchParams(boolean z, String str, String str2, String str3, String str4, boolean z2, boolean z3, String[] strArr, String str5, String str6) {
        HashMap hashMap = new HashMap();
        hashMap.put("action_type", z ? "1" : "2");
        if (str != null && !str.isEmpty()) {
            hashMap.put("search[from_date]", str);
        }
        if (str2 != null && !str2.isEmpty()) {
            hashMap.put("search[to_date]", str2);
        }
        if (str3 != null && !str3.isEmpty()) {
            hashMap.put("search[payer_name]", str3);
        }
        if (str4 != null && !str4.isEmpty()) {
            hashMap.put("search[card_suffix]", str4);
        }
        hashMap.put("search[with_invoice]", z2 ? "1" : "0");
        hashMap.put("search[without_invoice]", z3 ? "1" : "0");
        // Each transaction type gets its own indexed key: a two-element array yields
        // search[transaction_typesArr][0] and [1]. Null elements are still put.
        if (strArr != null) {
            for (int i = 0; i < strArr.length; i++) {
                hashMap.put("search[transaction_typesArr][" + i + "]", strArr[i]);
            }
        }
        // str5 becomes max_sum and str6 becomes min_sum, so swapping the arguments swaps the
        // range.
        if (str5 != null && !str5.isEmpty()) {
            hashMap.put("search[max_sum]", str5);
        }
        if (str6 != null && !str6.isEmpty()) {
            hashMap.put("search[min_sum]", str6);
        }
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new DealsResponse().parseResponse(jSONObject);
    }
}
