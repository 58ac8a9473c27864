package il.co.calrivia.meshulam.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * An in-memory map in front of SharedPreferences, keyed by preference file name and then by key.
 * Once a key is cached here, later writes to that file made without this instance are not seen.
 */
public class SharedPrefsCache {
    private final Context context;
    private final HashMap<String, HashMap<String, String>> cache = new HashMap<>();

    public SharedPrefsCache(Context context) {
        this.context = context;
    }

    /**
     * The inner map is created on the first key stored for a file.
     */
    private void putCached(String prefsName, String key, String value) {
        HashMap<String, String> newFileCache = new HashMap<>();
        newFileCache.put(key, value);
        HashMap<String, String> fileCache = cache.get(prefsName);
        if (fileCache == null) {
            cache.put(prefsName, newFileCache);
        } else {
            fileCache.put(key, value);
        }
    }

    private void removeCached(String prefsName, String key) {
        HashMap<String, String> fileCache = cache.get(prefsName);
        if (fileCache != null) fileCache.remove(key);
    }

    private String getCached(String prefsName, String key) {
        HashMap<String, String> fileCache = cache.get(prefsName);
        if (fileCache != null) {
            return fileCache.get(key);
        } else return null;
    }

    public boolean removePreference(String prefsName, String key) {
        // The cache entry is removed before the commit, so even if the commit fails, the next load
        // reads from disk.
        removeCached(prefsName, key);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    public boolean savePreference(String prefsName, String key, String value) {
        // The cache is updated even when commit returns false, so later loads return the value
        // anyway.
        putCached(prefsName, key, value);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(key, value).commit();
    }

    public String loadPreference(String prefsName, String key) {
        String value = getCached(prefsName, key);
        // A missing key is never cached, so each miss queries SharedPreferences again and returns
        // null.
        if (value == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            value = sharedPreferences.getString(key, null);
            if (value != null) {
                putCached(prefsName, key, value);
            }
        } else {
            Log.logDebug("toReturn = " + value);
            return value;
        }
        return value;
    }
}
