/*
 * Describes one money transfer read from JSON: its date, sum, destination bank details and the
 * paid period it covers. Every value stays as the server's string, with no number or date parsing.
 * Records sort ascending by sort_num.
 */
package il.co.calrivia.meshulam.model;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class TransferRecord extends ApiResult implements Comparable {

    private String transferDate;
    private String sum;
    private String bankCode;
    private String branchCode;
    private String account;
    private String startDate;
    private String endDate;
    private int sortNum;

    private int getSortNum() {
        return sortNum;
    }

    public int compareSortNum(TransferRecord o) {
        // Sorts ascending by sortNum; for example, 1 against 4 returns -3.
        return this.getSortNum() - o.getSortNum();
    }

    @Override
    public ApiResult parse(JSONObject json) {

        TransferRecord transferRecord = new TransferRecord();

        transferRecord.transferDate = JsonHelper.getString(json, "transfer_date", JsonHelper.defaultString());
        transferRecord.sum = JsonHelper.getString(json, "sum", JsonHelper.defaultString());
        transferRecord.bankCode = JsonHelper.getString(json, "bank_code", JsonHelper.defaultString());
        transferRecord.branchCode = JsonHelper.getString(json, "branch_code", JsonHelper.defaultString());
        transferRecord.account = JsonHelper.getString(json, "account", JsonHelper.defaultString());
        // The paid period sits in a nested paid_timeArr object. When it is absent, an empty
        // JSONObject is used instead, so the next two lookups still run and each returns its
        // default.
        JSONObject paidTimeArr = JsonHelper.getJsonObject(json, "paid_timeArr", new JSONObject());
        transferRecord.startDate = JsonHelper.getString(paidTimeArr, "start_date", JsonHelper.defaultString());
        transferRecord.endDate = JsonHelper.getString(paidTimeArr, "end_date", JsonHelper.defaultString());
        // Read from the outer object, not from paid_timeArr; a missing value gives 0.
        transferRecord.sortNum = JsonHelper.getInteger(json, "sort_num", 0);

        return transferRecord;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public String getSum() {
        return sum;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getAccount() {
        return account;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public int compareTo(Object o){
        return this.compareSortNum((TransferRecord) o);
    }
}
