/*
 * Uploads a title and image to the v5/flaunt/upload host URL through one eagerly created shared
 * instance reached by getInstance(). The request carries the user from User.getCurrent() at upload
 * time and sends only title and img.
 */
package com.pelmebex.login.api;

import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;

public class FlauntUploader extends RequestDispatcher {
    private static FlauntUploader instance = new FlauntUploader();
    public static FlauntUploader getInstance() { return instance; }
    private FlauntUploader() {}
    public void upload(int requestCode, String title, String img, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.url = UrlBuilder.getInstance().buildHostUrl("v5/flaunt/upload");
        req.urlEncryptionMethod = 1;
        req.user = User.getCurrent();
        req.requestMethod = 1;
        req.parameter = AppUtil.mapOf(
                "title", title,
                "img", img
        );
        req.responseListener = l;
        // Identity parser that returns its input unchanged, so the listener sees the raw response.
        req.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                return response;
            }
        };
        dispatch(req);
    }
}
