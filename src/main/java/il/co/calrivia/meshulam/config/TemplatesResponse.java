/*
 * Builds the list of description templates from the data object.
 */
package il.co.calrivia.meshulam.config;

import java.util.List;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;
import il.co.calrivia.meshulam.model.TextTemplate;

public class TemplatesResponse extends BaseResponse {

    private List<TextTemplate> descriptionTemplates;

    public List<TextTemplate> getDescriptionTemplates() {
        return descriptionTemplates;
    }

    @Override
    protected void parseData(JSONObject data) {
        // The source is read as a JSONObject under description_templatesArr, not as an array; a
        // fresh TextTemplate is passed to parseList and the result is cast.
        descriptionTemplates = (List<TextTemplate>) JsonHelper.parseList(JsonHelper.getJsonObject(data, "description_templatesArr", new JSONObject()), new TextTemplate());
    }

}
