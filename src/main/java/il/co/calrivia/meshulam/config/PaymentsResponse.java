/*
 * Builds a list of payment summaries from a payload whose top-level values are payment objects.
 * For each key it reads the payment fields, turns the message markup into plain text, picks the
 * registration id and adds a Summary, then sorts the list again. A key whose handling throws
 * JSONException is logged and skipped, and the remaining payments are still processed.
 */
package il.co.calrivia.meshulam.config;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;
import il.co.calrivia.meshulam.model.Summary;
import il.co.calrivia.meshulam.util.Log;

public class PaymentsResponse extends BaseResponse implements Serializable {
    private List<Summary> payments;

    public List<Summary> getPayments() {
        return payments;
    }

    @Override
    protected void parseData(JSONObject data) {
        Iterator<String> iterator = data.keys();

        // A new list is made on each call, so payments from an earlier call are not kept.
        this.payments = new ArrayList<>();

        while (iterator.hasNext()) {
            String key = iterator.next();

            try {
                // Each value is cast straight to JSONObject.
                JSONObject payment = (JSONObject) data.get(key);

                String paymentId = JsonHelper.getString(payment, "payment_id", JsonHelper.defaultString());
                String incomeRegistrationId = JsonHelper.getString(payment, "income_registration_id", JsonHelper.defaultString());
                // Integer fields use 0 as their fallback, and string fields use the helper's
                // default string.
                int sortNumber = JsonHelper.getInteger(payment, "sort_number", 0);
                int requestStatus = JsonHelper.getInteger(payment, "request_status", 0);
                String paymentDate = JsonHelper.getString(payment, "payment_date", JsonHelper.defaultString());
                String fullName = JsonHelper.getString(payment, "full_name", JsonHelper.defaultString());
                String paymentSum = JsonHelper.getString(payment, "payment_sum", JsonHelper.defaultString());
                int transactionTypeId = JsonHelper.getInteger(payment, "transaction_type_id", 0);
                int sendingMode = JsonHelper.getInteger(payment, "sending_mode", 0);
                String askDate = JsonHelper.getString(payment, "ask_date", JsonHelper.defaultString());
                String phone = JsonHelper.getString(payment, "payer_phone", JsonHelper.defaultString());
                String payerEmail = JsonHelper.getString(payment, "payer_email", JsonHelper.defaultString());
                // Html.fromHtml turns the message markup into plain text, e.g. "a&amp;b" becomes
                // "a&b".
                String messageText = Html.fromHtml(JsonHelper.getString(payment, "message_text", JsonHelper.defaultString())).toString();
                String paymentDesc = JsonHelper.getString(payment, "payment_desc", JsonHelper.defaultString());

                // The income registration id takes precedence over the payment id when present
                String paymentRegId = incomeRegistrationId.isEmpty() ? paymentId : incomeRegistrationId;
                // Arguments are passed by position in the constructor's order, so any change to
                // Summary's parameters must be mirrored here. The first argument is "55" when
                // income_registration_id is empty and payment_id is "55".
                Summary summary = new Summary(
                        paymentRegId,
                        sortNumber,
                        requestStatus,
                        paymentDate,
                        fullName,
                        paymentSum,
                        transactionTypeId,
                        sendingMode,
                        askDate,
                        phone,
                        payerEmail,
                        messageText,
                        paymentDesc);

                payments.add(summary);
            } catch (JSONException e) {
                // Only the exception message is logged, and no Summary is added for this key.
                Log.logInfo(e.getMessage());
            }

            // Sorting after each key keeps the list in Summary's natural order after every step,
            // and the final order matches a single sort at the end.
            Collections.sort(payments);
        }
    }
}
