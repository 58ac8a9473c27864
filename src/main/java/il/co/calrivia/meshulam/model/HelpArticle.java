/*
 * Holds a help article's id, title, URL and content parsed from JSON, and orders articles by a
 * sort order kept as text. parse fills a new HelpArticle and returns it, leaving the receiver as
 * it was; title, id and content have getters, the URL does not.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class HelpArticle extends ApiResult implements Serializable, Comparable {
    private String title;
    private String sortOrder;
    private String url;
    private String id;
    private String content;

    /**
     * Converted on every call, so a sort_order that is not a decimal integer makes Integer.valueOf
     * throw NumberFormatException during sorting.
     */
    private int getSortOrder() {
        return Integer.valueOf(sortOrder);
    }

    /**
     * "1" against "3" yields -2, placing this article before the other; equal orders give 0.
     */
    public int compareSortOrder(HelpArticle s) {
        return this.getSortOrder() - s.getSortOrder();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        HelpArticle article = new HelpArticle();

        article.url = JsonHelper.getString(jo, "url", JsonHelper.defaultString());
        article.sortOrder = JsonHelper.getString(jo, "sort_order", JsonHelper.defaultString());
        article.id = JsonHelper.getString(jo, "id", JsonHelper.defaultString());
        article.title = JsonHelper.getString(jo, "title", JsonHelper.defaultString());
        article.content = JsonHelper.getString(jo, "content", JsonHelper.defaultString());

        return article;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }


    @Override
    public int compareTo(Object s) {
        return compareSortOrder((HelpArticle) s);
    }
}
