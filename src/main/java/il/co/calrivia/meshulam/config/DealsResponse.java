/*
 * Parses the deals object of a response into payment items, sorts them by their natural order and
 * passes the sorted list to the transaction manager's setItems instead of returning it.
 */
package il.co.calrivia.meshulam.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.model.PaymentItem;
import il.co.calrivia.meshulam.json.JsonHelper;

public class DealsResponse extends BaseResponse {
    @Override @SuppressWarnings("unchecked")
    protected void parseData(JSONObject json) {
        // An empty JSONObject is used when the deals key is missing, so parsing goes on without
        // it.
        HashMap<String, PaymentItem> paymentsMap = JsonHelper.parseMap(JsonHelper.getJsonObject(json, "deals", new JSONObject()), new PaymentItem());
        // Map keys are dropped and only the values are kept, in HashMap iteration order until the
        // sort below.
        ArrayList<PaymentItem> paymentItems = new ArrayList<>(paymentsMap.values());
        Collections.sort(paymentItems);
        BaseApplication.getInstance().getTransactionManager().setItems(paymentItems);
    }
}
