/*
 * Reads request_url from the data object, falling back to JsonHelper.defaultString() when it is
 * absent.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class RequestUrlResponse extends BaseResponse {

    private String requestUrl;

    public String getRequestUrl() {
        return requestUrl;
    }

    @Override
    protected void parseData(JSONObject data) {
        requestUrl = JsonHelper.getString(data, "request_url", JsonHelper.defaultString());
    }

}
