/*
 * Parses the application configuration from a successful response's data object. The config covers
 * the language list, translation, error, media and home-page image maps, numeric UI and network
 * settings, server time and the media server. parseData runs one section parser after another, and
 * each reads only its own keys. Some fields pass their current value as the default, so a repeated
 * parse keeps them when a key is absent; the others use fixed defaults. The idle-restart value is
 * converted to milliseconds and also written to the application's preferences, so
 * getRestartOnIdleMinutes can reload it when the in-memory value is zero.
 */
package il.co.calrivia.meshulam.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.json.JsonHelper;
import il.co.calrivia.meshulam.model.ServiceItem;
import il.co.calrivia.meshulam.util.NumberParser;

public class AppConfig extends BaseResponse {

    /**
     * Preference section under which the idle-restart value is written by setRestartOnIdleMinutes
     * and read back by getRestartOnIdleMinutes.
     */
    private static final String storageSection = "a";

    private HashMap<String, ServiceItem> languages;
    private HashMap<String, String> errors;
    private HashMap<String, String> mediaFiles;
    private HashMap<String, String> homePageImages;
    private HashMap<String, Integer> throwErrors;
    private HashMap<String, String> translations;
    private List<String> homePageImageList;

    private boolean showErrorId;
    private long serverTime;
    private long translationsLastUpdate;
    private int gpsTimeout;
    /**
     * Holds milliseconds, not minutes, once set; zero is read by the getter as not yet loaded.
     */
    private int restartOnIdleMinutes;
    private int toastsDuration;
    private int homePageSlideInterval;
    private int loaderSpeed;
    private int methodTimeout;
    private int methodAttempts;
    private int homePageAnimationInterval;
    private int menuButtonAnimationDuration;

    private String mediaServer;

    private String timeZone;

    /**
     * Converts minutes to milliseconds, e.g. the default 25 becomes 25 * 60 * 1000 = 1500000, and
     * stores it as a decimal string in the preferences.
     */
    private void setRestartOnIdleMinutes(int val) {
        // stored in milliseconds
        restartOnIdleMinutes = val * 60 * 1000;
        BaseApplication.getInstance().setPreference(storageSection, "restartOnIdleMinutes", ""+restartOnIdleMinutes);
    }

    private String language;

    private void parseLanguages(JSONObject obj) {
        languages = (HashMap<String, ServiceItem>) JsonHelper.parseMap(JsonHelper.getJsonObject(obj, "languagesArr", JsonHelper.defaultJsonObject()), new ServiceItem());
        // The current language is passed as the default, so a parse without this key keeps the
        // earlier value.
        language = JsonHelper.getString(obj, "language", language);
    }

    private void parseTranslations(JSONObject obj) {
        translations = JsonHelper.toStringMap(JsonHelper.getJsonObject(obj, "translationsArr", JsonHelper.defaultJsonObject()));
        translationsLastUpdate = JsonHelper.optLong(obj, "translations_last_update", translationsLastUpdate);
    }

    private void parseErrors(JSONObject obj) {
        errors = JsonHelper.toStringMap(JsonHelper.getJsonObject(obj, "errorsArr", new JSONObject()));

        showErrorId = JsonHelper.getBoolean(obj, "show_error_id", showErrorId);
        // Values under throw_errorArr are read as integers, keyed the same way as the string maps.
        throwErrors = JsonHelper.toIntMap(JsonHelper.getJsonObject(obj, "throw_errorArr", JsonHelper.defaultJsonObject()));
    }

    private void parseMediaFiles(JSONObject obj) {
        mediaFiles = JsonHelper.toStringMap(JsonHelper.getJsonObject(obj, "media_file", JsonHelper.defaultJsonObject()));
    }

    private void parseHomePageImages(JSONObject obj) {
        homePageImages = JsonHelper.toStringMap(JsonHelper.getJsonObject(obj, "homePageImagesArr", JsonHelper.defaultJsonObject()));
        // The list holds the map's values, not its keys, sorted as plain strings, so "img10.png"
        // comes before "img2.png".
        homePageImageList = new ArrayList<>(homePageImages.values());
        java.util.Collections.sort(homePageImageList);
    }

    private void parseSettings(JSONObject obj) {
        // Fallbacks differ per key: restart_on_idle 25, home_page_slide_interval 3000,
        // method_timeout 40000, home_page_animation_interval 1500, menu_button_animation_duration
        // 300, the rest 0.
        gpsTimeout = JsonHelper.getInteger(obj, "gps_timeout", 0);

        // Runs on every successful parse, so the stored preference is rewritten even when
        // restart_on_idle is absent and the default 25 is used.
        setRestartOnIdleMinutes(JsonHelper.getInteger(obj, "restart_on_idle", 25));

        toastsDuration = JsonHelper.getInteger(obj, "toasts_duration", 0);
        homePageSlideInterval = JsonHelper.getInteger(obj, "home_page_slide_interval", 3000);
        loaderSpeed = JsonHelper.getInteger(obj, "loader_speed", 0);
        methodTimeout =  JsonHelper.getInteger(obj, "method_timeout", 40000);
        homePageAnimationInterval = JsonHelper.getInteger(obj, "home_page_animation_interval", 1500);
        menuButtonAnimationDuration = JsonHelper.getInteger(obj, "menu_button_animation_duration", 300);
    }

    private void parseServerTime(JSONObject obj) {
        // Both keep their previous values as defaults, so a response without them does not clear
        // them.
        serverTime = JsonHelper.optLong(obj, "server_time", serverTime);
        timeZone = JsonHelper.getString(obj, "time_zone", timeZone);
    }

    private void parseMediaServer(JSONObject obj) {
        mediaServer = JsonHelper.getString(obj, "media_server", JsonHelper.defaultString());
        // method_attempts is read here alongside the media server, defaulting to 0.
        methodAttempts = JsonHelper.getInteger(obj, "method_attempts", 0);
    }

    public HashMap<String, String> getTranslations() {
        return translations;
    }

    public int getHomePageSlideInterval() {
        return homePageSlideInterval;
    }

    @Override
    protected void parseData(JSONObject data) {
        parseLanguages(data);
        parseTranslations(data);
        parseErrors(data);
        parseMediaFiles(data);
        parseHomePageImages(data);

        parseSettings(data);
        parseServerTime(data);
        parseMediaServer(data);
    }

    /**
     * @return the restartOnIdleMinutes
     */
    public int getRestartOnIdleMinutes() {
        // A zero value triggers a reload from the stored string, for example on an instance that
        // has not parsed yet; the reloaded value is cached for later calls.
        if (restartOnIdleMinutes == 0)
            restartOnIdleMinutes = NumberParser.parseInteger(BaseApplication.getInstance().getPreference(storageSection, "restartOnIdleMinutes"));

        return restartOnIdleMinutes;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public int getMethodTimeout() {
        return methodTimeout;
    }

    public int getMethodAttempts() {
        return methodAttempts;
    }

    public List<String> getHomePageImageList() {
        // Before any parse this creates an empty list and keeps it, so callers get a list instead
        // of null; the next parse replaces it.
        if (homePageImageList == null)
            homePageImageList = new ArrayList<>();

        return homePageImageList;
    }

    public int getHomePageAnimationInterval() {
        return homePageAnimationInterval;
    }

    public int getMenuButtonAnimationDuration() {
        return menuButtonAnimationDuration;
    }
}
