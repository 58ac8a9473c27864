/*
 * Wraps SharedPreferences with an in-memory map keyed first by preferences file name and then by
 * key. Saves and removals update the map and then write through with a synchronous commit,
 * returning its result. Loads read the map first and go to disk only on a miss, caching any
 * non-null value they find.
 */
package il.co.calrivia.meshulam.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SharedPrefsCache {
    private final Context context;
    private final HashMap<String, HashMap<String, String>> cache = new HashMap<>();

    public SharedPrefsCache(Context context) {
        this.context = context;
    }

    private void putCached(String prefsKey, String key, String value) {
        HashMap<String, String> toInsert = new HashMap<>();
        toInsert.put(key, value);
        HashMap<String, String> toColl = cache.get(prefsKey);
        // The first key for a file creates that file's inner map.
        if (toColl == null) {
            cache.put(prefsKey, toInsert);
        } else {
            toColl.put(key, value);
        }
    }

    private void removeCached(String prefsKey, String key) {
        HashMap<String, String> toColl = cache.get(prefsKey);
        if (toColl != null) toColl.remove(key);
    }

    private String getCached(String prefsKey, String key) {
        HashMap<String, String> toColl = cache.get(prefsKey);
        if (toColl != null) {
            return toColl.get(key);
        } else return null;
    }

    public boolean removePreference(String prefsKey, String key) {
        removeCached(prefsKey, key);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public boolean savePreference(String prefsKey, String key, String value) {
        putCached(prefsKey, key, value);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(key, value).commit();
    }

    public String loadPreference(String prefsKey, String key) {
        String toReturn = getCached(prefsKey, key);
        if (toReturn == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
            toReturn = sharedPreferences.getString(key, null);
            // Missing keys are not cached, so every later load for them reads disk again.
            if (toReturn != null) {
                putCached(prefsKey, key, toReturn);
            }
        } else {
            Log.logDebug("toReturn = " + toReturn);
            return toReturn;
        }
        return toReturn;
    }
}
