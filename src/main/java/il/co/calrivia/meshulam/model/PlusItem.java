/*
 * Represents one feature row read from JSON. It records whether the row belongs to the plus tier
 * and carries an enabled flag that only callers set. Items sort ascending by sort_num.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class PlusItem extends ApiResult implements Serializable, Comparable {

    private String id;
    private String title;
    private boolean plus;
    /**
     * Never read from JSON; stays false until setEnabled is called.
     */
    private boolean enabled;
    private int sortNum;

    private int getSortNum() {
        return sortNum;
    }

    public int compareSortNum(PlusItem o) {
        // Sorts ascending: sortNum 2 against 5 gives -3, so 2 comes first.
        return this.getSortNum() - o.getSortNum();
    }

    @Override
    public ApiResult parse(JSONObject json) {

        PlusItem plusItem = new PlusItem();

        plusItem.id = JsonHelper.getString(json, "id", JsonHelper.defaultString());
        plusItem.title = JsonHelper.getString(json, "title", JsonHelper.defaultString());
        // Only the text "1", in any letter case, sets plus; values such as "0" or "true" leave it
        // false.
        plusItem.plus = JsonHelper.getString(json, "is_meshulam_plus", JsonHelper.defaultString()).equalsIgnoreCase("1");
        // A missing sort_num becomes 0.
        plusItem.sortNum = JsonHelper.getInteger(json, "sort_num", 0);

        return plusItem;
    }

    public String getId() {
        return id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlus() {
        return plus;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int compareTo(Object o){
        return this.compareSortNum((PlusItem) o);
    }
}
