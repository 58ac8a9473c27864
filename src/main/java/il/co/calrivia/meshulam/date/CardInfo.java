/*
 * Card record: parse returns a new instance filled from the JSON's image and number keys, each
 * falling back to JsonHelper.defaultString(), and leaves the instance it is called on unchanged.
 */
package il.co.calrivia.meshulam.date;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class CardInfo extends ApiResult {
	private String image, number;

	@Override
	public ApiResult parse(final JSONObject jsonObject) {
		final CardInfo cardInfo = new CardInfo();

		cardInfo.image = JsonHelper.getString(jsonObject, "image", JsonHelper.defaultString());
		cardInfo.number = JsonHelper.getString(jsonObject, "number", JsonHelper.defaultString());

		return cardInfo;
	}

	public String getImage() {
		return image;
	}

	public String getNumber() {
		return number;
	}

}
