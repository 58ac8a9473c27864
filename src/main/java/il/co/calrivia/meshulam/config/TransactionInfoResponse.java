/*
 * Wraps the payment details parsed from the nested transaction_infoArr object of the data.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class TransactionInfoResponse extends BaseResponse {

    private PaymentInfo transactionInfo;

    public PaymentInfo getTransactionInfo() {
        return transactionInfo;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A new PaymentInfo is built on each successful parse; an empty JSONObject is passed when
        // the key is missing, and the field stays null on failure.
        transactionInfo = new PaymentInfo();
        transactionInfo.parseData(JsonHelper.getJsonObject(data, "transaction_infoArr", new JSONObject()));
    }

}
