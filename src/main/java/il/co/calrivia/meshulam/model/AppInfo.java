package il.co.calrivia.meshulam.model;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

/**
 * Instances are filled by parse2 from a JSON object. Keys the object lacks fall back to
 * JsonHelper.emptyString().
 */
public class AppInfo extends ApiResult {

    private String id;
    private String appTitle;
    private String appDescription;
    private String icon;

    @Override
    public ApiResult parse2(JSONObject json) {

        AppInfo appInfo = new AppInfo();

        appInfo.id = JsonHelper.getString(json, "id", JsonHelper.emptyString());
        appInfo.appTitle = JsonHelper.getString(json, "app_title", JsonHelper.emptyString());
        appInfo.appDescription = JsonHelper.getString(json, "app_description", JsonHelper.emptyString());
        appInfo.icon = JsonHelper.getString(json, "icon", JsonHelper.emptyString());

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
