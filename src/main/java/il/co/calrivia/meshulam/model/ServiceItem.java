/*
 * Maps one JSON object to a service record with active, id, title, description and direction, all
 * kept as strings. parse returns a new ServiceItem filled from the object and leaves the receiver
 * as it was; the class defines no ordering and no getters.
 */
package il.co.calrivia.meshulam.model;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class ServiceItem extends ApiResult {

    private String active;
    private String id;
    private String title;
    private String description;
    private String direction;

    public ServiceItem() {
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        ServiceItem item = new ServiceItem();

        item.active = JsonHelper.getString(jo, "active", JsonHelper.defaultString());
        item.id = JsonHelper.getString(jo, "id", JsonHelper.defaultString());
        item.title = JsonHelper.getString(jo, "title", JsonHelper.defaultString());
        item.description = JsonHelper.getString(jo, "description", JsonHelper.defaultString());
        item.direction = JsonHelper.getString(jo, "direction", JsonHelper.defaultString());

        return item;
    }


}
