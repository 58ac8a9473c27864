/*
 * Reads suffix_cellphone from the data object as an integer, giving 0 when the key is absent or
 * the response failed.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class CellphoneSuffixResponse extends BaseResponse {

    private int suffixCellphone;

    public int getSuffixCellphone() {
        return suffixCellphone;
    }

    @Override
    protected void parseData(JSONObject data) {
        suffixCellphone = JsonHelper.getInteger(data, "suffix_cellphone", 0);
    }

}
