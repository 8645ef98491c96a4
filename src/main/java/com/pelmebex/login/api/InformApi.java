/*
 * Sends an inform request about a piece of content to the v6/social/inform URL built by
 * buildSecureUrl and returns the server's message text. Every identifier goes as a string, with
 * the int type converted by Integer.toString, so type 2 is sent as "2". The user comes from the
 * LoginManager given to the constructor.
 */
package com.pelmebex.login.api;

import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InformApi extends RequestDispatcher{
    private LoginManager session;

    public InformApi(LoginManager session) {
        this.session = session;
    }

    public void inform(int requestCode, String sid, String mid, String authorId, String deviceId, int type, String cId, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.requestMethod = 0;
        req.urlEncryptionMethod = 1;
        req.user = session.getUser();
        req.responseListener = l;
        req.url = UrlBuilder.getInstance().buildSecureUrl("v6/social/inform");
        req.parameter = AppUtil.mapOf(
                "sid", sid,
                "mid", mid,
                "dev_id", deviceId,
                "author_id", authorId,
                "c_id", cId,
                "type", Integer.toString(type)
        );
        req.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                // getString throws JSONException when "msg" is absent, and that exception leaves
                // parse.
                JSONObject jRes = (JSONObject) response;
                return jRes.getString("msg").toString();
            }
        };
        dispatch(req);
    }
}
