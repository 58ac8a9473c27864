/*
 * Maps a JSON object of app metadata onto string fields. parse never changes the receiver; it
 * fills and returns a new AppInfo, so a blank instance can act as the parser and callers must use
 * the returned object.
 */
package il.co.calrivia.meshulam.model;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

/**
 * Instances are filled by parse from a JSON object. Keys the object lacks fall back to
 * JsonHelper.defaultString().
 */
public class AppInfo extends ApiResult {

    private String id;
    private String appTitle;
    private String appDescription;
    private String icon;

    @Override
    public ApiResult parse(JSONObject json) {

        AppInfo appInfo = new AppInfo();

        // Each key is read on its own, so a missing key does not stop the others from being read.
        appInfo.id = JsonHelper.getString(json, "id", JsonHelper.defaultString());
        appInfo.appTitle = JsonHelper.getString(json, "app_title", JsonHelper.defaultString());
        appInfo.appDescription = JsonHelper.getString(json, "app_description", JsonHelper.defaultString());
        appInfo.icon = JsonHelper.getString(json, "icon", JsonHelper.defaultString());

        return appInfo;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getIcon() {
        return icon;
    }
}
