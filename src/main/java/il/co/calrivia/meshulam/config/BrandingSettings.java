/*
 * Holds a branding URL and an optional RGB colour, both read from the payload in parseData.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class BrandingSettings extends BaseResponse {
    private String url;
    /**
     * Stays null unless the "color" object has all three of "r", "g" and "b"; it then holds red,
     * green and blue at indexes 0, 1 and 2.
     */
    private int[] rgb;

    /**
     * Writes into the existing array, so rgb must already be allocated, as it is just before the
     * call in parseData.
     */
    private void setRgb(int red, int green, int blue) {
        rgb[0] = red;
        rgb[1] = green;
        rgb[2] = blue;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void parseData(JSONObject data) {
        url = JsonHelper.getString(data, "url", JsonHelper.defaultString());

        final JSONObject color = JsonHelper.getJsonObject(data, "color", JsonHelper.defaultJsonObject());

        if (color.has("r") && color.has("g") && color.has("b")) {
            rgb = new int[3];

            setRgb(JsonHelper.getInteger(color, "r", 0),
                    JsonHelper.getInteger(color, "g", 0),
                    JsonHelper.getInteger(color, "b", 0));
        }
    }

    public int[] getRgb() {
        return rgb;
    }
}
