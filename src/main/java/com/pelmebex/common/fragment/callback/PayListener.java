package com.pelmebex.common.fragment.callback;

import com.pelmebex.common.model.PayChannel;
import com.pelmebex.login.plan.PlanInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * View side of the plan checkout: the plan being bought, the offered pay methods, the order answer
 * of the chosen channel, and the error of each of those requests.
 */
public interface PayListener {
    void bindPlanInfo(PlanInfo info);

    void handleLoadError(int type, Object data, Object extraInfo);

    void renderPayMethods(List<PayChannel> data);

    void onRechargeError(int type, Object data, Object extraInfo);

    void handlePayResponse(int type, JSONObject responseData);

    void handleOrderError(int id, Object data, Object extraInfo);
}
