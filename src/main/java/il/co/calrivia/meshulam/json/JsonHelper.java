/*
 * Null-tolerant readers over org.json values, used to turn server responses into fields and
 * collections. Every object getter goes through value, which maps a missing key, a null object or
 * key, and JSONObject.NULL all to null, so one check decides between the default and the real
 * value. The map and list builders walk the keys or indices and hand each nested object to a
 * JsonParser prototype, skipping entries of any other type.
 */
package il.co.calrivia.meshulam.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import il.co.calrivia.meshulam.localization.JsonParser;

/**
 * Reads values out of the server's JSON: each getter returns the value under the key when it is present and
 * of a usable type, else the given default, and never throws. A JSON null counts as absent.
 */
public class JsonHelper {

    /**
     * Private so no instance can be made; every member is static.
     */
    private JsonHelper() {
    }

    public static String defaultString() {
        return "";
    }

    public static JSONObject defaultJsonObject() {
        // Returns a new object on each call, so a caller that fills the default never shares it
        // with another caller.
        return new JSONObject();
    }

    public static JSONArray emptyArray() {
        return new JSONArray();
    }

    private static Object value(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        Object value = json.opt(key);
        // JSONObject.NULL is mapped to null so a JSON null takes the default just as a missing key
        // does.
        return value == JSONObject.NULL ? null : value;
    }

    private static String text(Object value, String defaultValue) {
        // Numbers and booleans become their text form, e.g. 12 gives "12" and true gives "true";
        // nested objects and arrays fall back to the default.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return defaultValue;
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        return text(value(json, key), defaultValue);
    }

    public static String getStringAt(JSONArray array, int index, String defaultValue) {
        if (array == null) {
            return defaultValue;
        }
        Object value = array.opt(index);
        // opt returns null for an index out of range, so a bad index also gives the default.
        return text(value == JSONObject.NULL ? null : value, defaultValue);
    }

    public static int getInteger(JSONObject json, String key, int defaultValue) {
        // The null check comes first so a JSON null gives the default; after it optInt converts,
        // e.g. the string "7" gives 7 and "abc" gives the default.
        return value(json, key) == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return value(json, key) == null ? defaultValue : json.optLong(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        // After the null check, optBoolean also accepts the strings "true" and "false" in any
        // case; other values give the default.
        return value(json, key) == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    public static JSONObject getJsonObject(JSONObject json, String key, JSONObject defaultValue) {
        Object value = value(json, key);
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }

    public static JSONArray getJsonArray(JSONObject json, String key, JSONArray defaultValue) {
        Object value = value(json, key);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }

    public static HashMap<String, String> toStringMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Objects and arrays become the empty string rather than being skipped, so every
                // key of the JSON appears in the map.
                map.put(key, getString(json, key, defaultString()));
            }
        }
        return map;
    }

    public static HashMap<String, Integer> toIntMap(JSONObject json) {
        HashMap<String, Integer> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A value that cannot be read as an int is stored as 0, so a 0 in the map may be a
                // real zero or an unreadable value.
                map.put(key, getInteger(json, key, 0));
            }
        }
        return map;
    }

    /**
     * Parses every value that is an object with the prototype, keyed as in the JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JsonParser> HashMap<String, T> parseMap(JSONObject json, T prototype) {
        HashMap<String, T> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Non-object values are skipped, so the map can hold fewer entries than the JSON
                // has keys.
                JSONObject item = getJsonObject(json, key, null);
                if (item != null) {
                    // The cast is unchecked: it holds only if prototype.parse returns an instance
                    // of the prototype's own type.
                    map.put(key, (T) prototype.parse(item));
                }
            }
        }
        return map;
    }

    /**
     * Parses every value that is an object with the prototype, in the order of the keys.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JsonParser> List<T> parseList(JSONObject json, T prototype) {
        ArrayList<T> list = new ArrayList<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                // Keys are dropped here; only the parsed objects are kept in the list.
                JSONObject item = getJsonObject(json, keys.next(), null);
                if (item != null) {
                    list.add((T) prototype.parse(item));
                }
            }
        }
        return list;
    }

    /**
     * Parses every element that is an object with the prototype, in index order.
     */
    @SuppressWarnings("unchecked")
    public static <T extends JsonParser> List<T> parseList(JSONArray array, T prototype) {
        ArrayList<T> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // opt is used instead of get so no JSONException can arise; null and non-object
                // elements are skipped and the list closes up around them.
                Object item = array.opt(i);
                if (item instanceof JSONObject) {
                    list.add((T) prototype.parse((JSONObject) item));
                }
            }
        }
        return list;
    }
}
