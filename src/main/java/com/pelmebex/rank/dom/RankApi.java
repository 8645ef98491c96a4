/*
 * Sends rank requests about one master to the server. Each method fills a RequestSpec with the
 * caller's request code and listener, a URL built from a fixed path, the current login user and an
 * id parameter. It then sets a parser for the JSON reply and passes the spec to the inherited
 * dispatch. The request code travels with the spec so one listener can tell replies apart, and the
 * parsed object is what the listener receives.
 */
package com.pelmebex.rank.dom;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.login.LoginManager;

public class RankApi extends RequestDispatcher {
    private LoginManager loginSession;

    public RankApi(LoginManager loginSession) {
        this.loginSession = loginSession;
    }

    public void requestUpMaster(int requestCode, ResponseListener responseListener, String id) {
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.requestMethod = 0;
        spec.url = UrlBuilder.getInstance().buildUrl("v2/rank/upmaster");
        spec.responseListener = responseListener;
        // Read on each call, so the request carries the user logged in when it is made, not the
        // one at construction.
        spec.user = loginSession.getUser();

        spec.urlEncryptionMethod = 1;
        spec.parameter = AppUtil.mapOf("id", id);

        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object content) throws JSONException {
                // Yields the reply's integer state; getInt throws JSONException if the key is
                // missing or not numeric.
                return ((JSONObject) content).getInt("state");
            }
        };

        dispatch(spec);
    }

    public void requestFavMaster(int requestCode, ResponseListener responseListener, String id) {
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.requestMethod = 0;
        spec.url = UrlBuilder.getInstance().buildUrl("v2/rank/favmaster");
        spec.responseListener = responseListener;
        spec.user = loginSession.getUser();

        spec.urlEncryptionMethod = 1;
        spec.parameter = AppUtil.mapOf("id", id);

        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object content) throws JSONException {
                return ((JSONObject) content).getInt("state");
            }
        };

        dispatch(spec);
    }

    public void requestRelation(int requestCode, ResponseListener responseListener, String id) {
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.requestMethod = 0;
        spec.url = UrlBuilder.getInstance().buildUrl("v2/rank/relation");
        spec.responseListener = responseListener;
        spec.user = loginSession.getUser();

        spec.urlEncryptionMethod = 1;
        spec.parameter = AppUtil.mapOf("id", id);

        spec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object content) throws JSONException {
                // The relation reply is turned into a domain object by the shared parser instead
                // of a single int.
                return DataParser.parseRelation((JSONObject) content);
            }
        };

        dispatch(spec);
    }
}
