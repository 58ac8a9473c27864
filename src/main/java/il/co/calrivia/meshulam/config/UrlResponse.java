/*
 * Reads url from the data object, falling back to JsonHelper.defaultString() when it is absent.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class UrlResponse extends BaseResponse {

    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    protected void parseData(JSONObject data) {
        url = JsonHelper.getString(data, "url", JsonHelper.defaultString());
    }

}
