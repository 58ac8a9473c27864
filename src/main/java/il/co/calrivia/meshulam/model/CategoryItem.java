/*
 * Reads a category's id, title and sort number from one JSON object and orders categories by that
 * sort number. parse returns a new CategoryItem and leaves the instance it is called on untouched.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class CategoryItem extends ApiResult implements Serializable, Comparable {
    private String id;
    private String title;
    private int sortNum;

    private int getSortNum() {
        return sortNum;
    }

    /**
     * Negative when this category comes first: sort numbers 2 and 5 give -3, and equal numbers
     * give 0.
     */
    public int compareSortNum(CategoryItem s) {
        return this.getSortNum() - s.getSortNum();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        CategoryItem item = new CategoryItem();

        item.id = JsonHelper.getString(jo, "id", JsonHelper.defaultString());
        item.title = JsonHelper.getString(jo, "title", JsonHelper.defaultString());
        item.sortNum = JsonHelper.getInteger(jo, "sort_num", 0);

        return item;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int compareTo(Object s) {
        return compareSortNum((CategoryItem) s);
    }
}
