/*
 * Collects the strings of the namesArr array into a list with duplicates removed; the list order
 * follows HashSet iteration, not the order in the array.
 */
package il.co.calrivia.meshulam.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class NamesResponse extends BaseResponse
{
    /**
     * Stays null until parseData runs.
     */
    private List<String> names;

    public List<String> getNames() {
        return names;
    }

    @Override
    protected void parseData(JSONObject json) {
        JSONArray items = JsonHelper.getJsonArray(json, "namesArr", new JSONArray());

        // The set drops repeated names, so an array of a, b, a gives two entries.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < items.length(); i++) {
            set.add(JsonHelper.getStringAt(items, i, JsonHelper.defaultString()));
        }

        names = new ArrayList<>(set);
    }
}
