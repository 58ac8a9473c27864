/*
 * Holds a plan's id, title and feature text parsed from JSON, and orders plans by id read as a
 * number. parse returns a new PlanItem rather than filling the receiver.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class PlanItem extends ApiResult implements Serializable, Comparable {
    private String id;
    private String title;
    private String features;

    /**
     * The id is text that is parsed on each comparison: "12" against "9" gives 3 numerically,
     * where string order would put "12" first. A non-numeric id makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int getId() {
        return Integer.valueOf(id);
    }

    public int compareId(PlanItem s) {
        return this.getId() - s.getId();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        PlanItem item = new PlanItem();

        item.id = JsonHelper.getString(jo, "id", JsonHelper.defaultString());
        item.title = JsonHelper.getString(jo, "title", JsonHelper.defaultString());
        item.features = JsonHelper.getString(jo, "features", JsonHelper.defaultString());

        return item;
    }


    @Override
    public int compareTo(Object s) {
        return compareId((PlanItem) s);
    }


}
