/*
 * Sends "getUserDeals" with RequestOptions(true, true) and parses the reply as a DealsResponse.
 * One constructor sends no parameters at all. The other builds a filtered search from dates,
 * payer, card suffix, invoice flags, transaction types and sum bounds. Both constructors use the
 * same action and options, so the parameter map alone tells a plain listing from a search.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.DealsResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class UserDealsRequest extends BaseRequest {
    /**
     * Uses the three-argument super with no parameter map, so no action_type is sent, whereas the
     * search constructor always sends one.
     */
    public UserDealsRequest(ResultCallback resultCallback) {
        super("getUserDeals", new RequestOptions(true, true), resultCallback);
    }

    public UserDealsRequest(boolean searchDeals, String fromDate, String toDate, String payerName, String cardSuffix, boolean withInvoice, boolean withoutInvoice, String[] transactionTypes, String maxSum, String minSum, ResultCallback resultCallback) {
        super("getUserDeals", searchParams(searchDeals, fromDate, toDate, payerName, cardSuffix, withInvoice, withoutInvoice, transactionTypes, maxSum, minSum), new RequestOptions(true, true), resultCallback);
    }

    /**
     * searchDeals picks action_type "1" when true and "2" when false. Text filters are added only when
     * non-null and non-empty. Both invoice flags are always sent as "1" or "0".
     */
    private static HashMap<String, String> searchParams(boolean searchDeals, String fromDate, String toDate, String payerName, String cardSuffix, boolean withInvoice, boolean withoutInvoice, String[] transactionTypes, String maxSum, String minSum) {
        HashMap params = new HashMap();
        params.put("action_type", searchDeals ? "1" : "2");
        if (fromDate != null && !fromDate.isEmpty()) {
            params.put("search[from_date]", fromDate);
        }
        if (toDate != null && !toDate.isEmpty()) {
            params.put("search[to_date]", toDate);
        }
        if (payerName != null && !payerName.isEmpty()) {
            params.put("search[payer_name]", payerName);
        }
        if (cardSuffix != null && !cardSuffix.isEmpty()) {
            params.put("search[card_suffix]", cardSuffix);
        }
        // Both flags are put even when both are false, for example withInvoice=true,
        // withoutInvoice=false gives with_invoice=1 and without_invoice=0.
        params.put("search[with_invoice]", withInvoice ? "1" : "0");
        params.put("search[without_invoice]", withoutInvoice ? "1" : "0");
        if (transactionTypes != null) {
            // Each entry gets its own indexed key. For example, {"A","B"} yields
            // search[transaction_typesArr][0]=A and [1]=B. A null or empty array adds no type
            // keys, and null elements are put as null values.
            for (int i = 0; i < transactionTypes.length; i++) {
                params.put("search[transaction_typesArr][" + i + "]", transactionTypes[i]);
            }
        }
        // maxSum becomes max_sum and minSum becomes min_sum, so swapping the arguments swaps the
        // range.
        if (maxSum != null && !maxSum.isEmpty()) {
            params.put("search[max_sum]", maxSum);
        }
        if (minSum != null && !minSum.isEmpty()) {
            params.put("search[min_sum]", minSum);
        }
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new DealsResponse().parseResponse(json);
    }
}
