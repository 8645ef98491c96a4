package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One row of the account history or withdraw list; state is positive when done, negative when
 * failed, 0 while pending; id is the paging cursor.
 */
public class WithdrawRecord {

    public int id;
    public String name;
    public String amount;
    public long time;
    public int state;

    /**
     * Entries of the "data" array; a missing array gives an empty list.
     */
    public static ArrayList<WithdrawRecord> parseList(JSONObject json) {
        ArrayList<WithdrawRecord> list = new ArrayList<WithdrawRecord>();
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            WithdrawRecord record = new WithdrawRecord();
            record.id = item.optInt("id");
            record.name = item.optString("name");
            record.amount = item.optString("amount");
            record.time = item.optLong("create_time");
            record.state = item.optInt("state");
            list.add(record);
        }
        return list;
    }
}
