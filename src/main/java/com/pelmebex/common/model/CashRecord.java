package com.pelmebex.common.model;

import org.json.JSONObject;

/**
 * Detail of one withdrawal, from "data" of the withdraw detail response. Amounts are kept as the
 * strings the server sends; cashState is positive when paid, negative when failed, 0 while pending.
 */
public class CashRecord {

    public String orderNumber;
    public String accountName;
    public String amount;
    public long createTime;
    public String fee;
    public String realAmount;
    public int cashState;
    public String msg;

    /**
     * Absent keys become "" or 0; a response without "data" gives an empty record.
     */
    public static CashRecord parse(JSONObject json) {
        CashRecord record = new CashRecord();
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        record.orderNumber = data.optString("order_number");
        record.accountName = data.optString("account_name");
        record.amount = data.optString("amount");
        record.createTime = data.optLong("create_time");
        record.fee = data.optString("fee");
        record.realAmount = data.optString("real_amount");
        record.cashState = data.optInt("state");
        record.msg = data.optString("msg");
        return record;
    }
}
