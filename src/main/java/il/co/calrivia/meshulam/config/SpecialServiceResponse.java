/*
 * Reads one flag from the response, set only when show_special_service_popup equals 1.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class SpecialServiceResponse extends BaseResponse
{
    private boolean showSpecialServicePopup;

    @Override
    protected void parseData(JSONObject json) {
        showSpecialServicePopup = JsonHelper.getInteger(json, "show_special_service_popup", 0) == 1;
    }
}
