/*
 * Reads the used and package SMS amounts from the data object as integers.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class SmsCountResponse extends BaseResponse {

    private int usedAmount;
    private int packageAmount;

    public int getUsedAmount() {
        return usedAmount;
    }

    public int getPackageAmount() {
        return packageAmount;
    }

    @Override
    protected void parseData(JSONObject obj) {
        // Each amount defaults to 0 when its key is absent, so 0 used and 0 package can mean
        // missing data.
        usedAmount = JsonHelper.getInteger(obj, "sms_used_amount", 0);
        packageAmount = JsonHelper.getInteger(obj, "sms_package_amount", 0);
    }
}
