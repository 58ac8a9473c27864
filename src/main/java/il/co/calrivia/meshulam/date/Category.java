/*
 * Category record that parse fills from JSON into a fresh instance, leaving the receiver
 * untouched. Categories are ordered by their sort number through compareTo.
 */
package il.co.calrivia.meshulam.date;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class Category extends ApiResult implements Comparable {
	private int sortNum;
	private String id, title, icon;
	private boolean meshulamPlus;
	private int textCharactersLimit;

	private int getSortNum() {
		return sortNum;
	}

	/**
	 * Negative when this one sorts first: sort numbers 3 and 5 give -2.
	 */
	public int compareSortNum(final Category category) {
		return this.getSortNum() - category.getSortNum();
	}

	@Override
	public ApiResult parse(JSONObject jsonObject) {
		Category category = new Category();

		category.id = JsonHelper.getString(jsonObject, "id", JsonHelper.defaultString());
		category.title = JsonHelper.getString(jsonObject, "title", JsonHelper.defaultString());
		category.icon = JsonHelper.getString(jsonObject, "icon", JsonHelper.defaultString());
		// Only the value 1 sets the flag; a missing key reads as 0 and gives false.
		category.meshulamPlus = JsonHelper.getInteger(jsonObject, "is_meshulam_plus", 0) == 1;
		category.textCharactersLimit = JsonHelper.getInteger(jsonObject, "text_characters_limit", 0);
		// A missing sort_num defaults to 0, so such categories sort together with any others
		// numbered 0.
		category.sortNum = JsonHelper.getInteger(jsonObject, "sort_num", 0);

		return category;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Raw Comparable, so the argument is cast, and passing anything but a Category throws
	 * ClassCastException.
	 */
	@Override public int compareTo(Object o) {
		return compareSortNum((Category)o);
	}

	public boolean isMeshulamPlus() {
		return meshulamPlus;
	}

	public int getTextCharactersLimit() {
		return textCharactersLimit;
	}
}
