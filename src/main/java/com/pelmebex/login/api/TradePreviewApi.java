/*
 * Requests a trade preview through the ApiRequester base and returns a TradePreview. The URL comes
 * from buildSecondaryUrl, and the user is read from User.getCurrent() at call time.
 */
package com.pelmebex.login.api;

import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.login.LoginManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TradePreviewApi extends ApiRequester {

    private LoginManager session;

    public TradePreviewApi(LoginManager session) {
        this.session = session;
    }

    public void preview(int requestCode, HashMap<String, String> params, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.requestMethod = 0;
        req.urlEncryptionMethod = 1;
        req.user = User.getCurrent();
        req.responseListener = l;
        req.url = UrlBuilder.getInstance().buildSecondaryUrl("v3/trade/preview");
        // The caller's map is the full parameter set; no keys are added here.
        req.parameter = params;
        req.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                // Serializes the response JSONObject back to text because TradePreview.parse takes
                // a string; parse errors surface as JSONException.
                JSONObject jRes = (JSONObject) response;
                return TradePreview.parse(jRes.toString());
            }
        };
        dispatch(req);
    }
}
