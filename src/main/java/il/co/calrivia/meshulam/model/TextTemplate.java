/*
 * Holds a reusable message text read from JSON with its id, and orders templates ascending by
 * sort_num.
 */
package il.co.calrivia.meshulam.model;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class TextTemplate extends ApiResult implements Comparable {

    private String id;
    private String text;
    private int sortNum;

    private int getSortNum() {
        return sortNum;
    }

    public int compareSortNum(TextTemplate o) {
        return this.getSortNum() - o.getSortNum();
    }

    @Override
    public ApiResult parse(JSONObject json) {

        TextTemplate textTemplate = new TextTemplate();

        textTemplate.id = JsonHelper.getString(json, "id", JsonHelper.defaultString());
        textTemplate.text = JsonHelper.getString(json, "template_text", JsonHelper.defaultString());
        // A missing sort_num defaults to 0, which places that template ahead of any with a
        // positive number.
        textTemplate.sortNum = JsonHelper.getInteger(json, "sort_num", 0);

        return textTemplate;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public int compareTo(Object o){
        // Throws ClassCastException when compared with anything other than a TextTemplate.
        return this.compareSortNum((TextTemplate) o);
    }
}
