package com.pelmebex.common.model;

import org.json.JSONObject;

/**
 * Commission summary of the rmb cash-out page, from "data" of the response; amounts stay strings.
 */
public class CommissionInfo {

    public String cashIng;
    public String availableCash;
    public String commission;
    public String cumulativeCash;

    public void parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        cashIng = data.optString("cash_ing");
        availableCash = data.optString("available_cash");
        commission = data.optString("commission");
        cumulativeCash = data.optString("cumulative_cash");
    }
}
