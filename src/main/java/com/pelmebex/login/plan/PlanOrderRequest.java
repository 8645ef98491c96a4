package com.pelmebex.login.plan;

import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the trade host for the order preview of a plan (the pay parameters as given) and answers
 * with a PlanInfo.
 */
public class PlanOrderRequest extends ApiRequester {

    private LoginManager session;

    public PlanOrderRequest(LoginManager session) {
        this.session = session;
    }

    public void request(int requestCode, HashMap<String, String> params, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.requestMethod = 0;
        req.urlEncryptionMethod = 1;
        req.user = session.getUser();
        req.responseListener = l;
        req.url = UrlBuilder.getInstance().buildSecondaryUrl("v3/trade/preview");
        req.parameter = params;
        req.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                return PlanInfo.fromJson((JSONObject) response);
            }
        };
        dispatch(req);
    }
}
