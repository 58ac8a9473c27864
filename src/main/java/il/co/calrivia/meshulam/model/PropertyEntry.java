/*
 * Keeps the title, value, editable flags and sort number of one JSON object in final fields filled
 * by the constructor.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class PropertyEntry implements Serializable {

    private final String title;
    private final String value;
    private final boolean editable;
    private final boolean editableAlt;
    private final int sortNumber;

    /**
     * Absent keys take the fallbacks passed here: the default string, false or 0; only the value
     * is readable later.
     */
    public PropertyEntry(JSONObject jo) {
        this.title = JsonHelper.getString(jo, "title", JsonHelper.defaultString());
        this.value = JsonHelper.getString(jo, "value", JsonHelper.defaultString());
        this.editable = JsonHelper.getBoolean(jo, "is_editable", false);
        this.editableAlt = JsonHelper.getBoolean(jo, "is_editable", false);
        this.sortNumber = JsonHelper.getInteger(jo, "sort_number", 0);
    }

    public String getValue() {
        return value;
    }
}
