/*
 * Loads a page of favorite-rank entries and turns the reply into a list of MasterItem objects. The
 * LoginManager passed to the constructor supplies the user on each call. max_id is sent as the
 * decimal text of the int, so 0 becomes "0".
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

public class FavoriteRankApi extends RequestDispatcher {

    private LoginManager session;

    public FavoriteRankApi(LoginManager session) {
        this.session = session;
    }

    public void loadFavorites(int requestCode, int maxId, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.requestMethod = 0;
        req.responseListener = l;
        req.urlEncryptionMethod = 1;
        req.user = session.getUser();
        req.url = UrlBuilder.getInstance().buildHostUrl("v2/rank/favlist");
        req.parameter = AppUtil.mapOf("max_id", Integer.toString(maxId));
        req.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                JSONObject jo = (JSONObject) response;
                // Requires a "data" key, read as text and parsed by MasterItem.parseList as a JSON
                // array; a missing key or malformed array throws JSONException.
                return MasterItem.parseList(jo.getString("data"));
            }
        };
        dispatch(req);
    }
}
