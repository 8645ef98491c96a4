package com.pelmebex.login.plan;

import org.json.JSONObject;

/**
 * The plan shown on the checkout page, read from the v3/trade/preview answer: its name and price,
 * the base charge and the weekly/monthly surcharges, an optional tag, and whether the ad
 * (monthly plan offer) is shown.
 */
public class PlanInfo {
    public double price;
    public String name;
    public String tag;
    public String tagText;
    public String basicCharge;
    public String wDetail;
    public String mDetail;
    public boolean showAd;

    public static PlanInfo fromJson(JSONObject json) {
        PlanInfo plan = new PlanInfo();
        plan.price = json.optDouble("price", 0);
        plan.name = json.optString("subject");
        plan.tag = json.optString("tag");
        plan.tagText = json.optString("tag_text");
        plan.basicCharge = json.optString("base_price");
        plan.wDetail = json.optString("week_add_price");
        plan.mDetail = json.optString("month_add_price");
        plan.showAd = json.optBoolean("if_alert");
        return plan;
    }
}
