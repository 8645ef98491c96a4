/*
 * Uploads an article's title, image and content to the v5/article/upload host URL through one
 * shared instance. The eagerly built singleton and private constructor mean every caller goes
 * through getInstance(). The user is read from User.getCurrent() when upload runs, and the parser
 * hands the raw response to the listener unchanged.
 */
package com.pelmebex.login.api;

import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;

public class ArticleUploader extends RequestDispatcher {
    private static ArticleUploader instance = new ArticleUploader();
    public static ArticleUploader getInstance() { return instance; }
    private ArticleUploader() {}
    public void upload(int requestCode, String title, String img, String content, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.url = UrlBuilder.getInstance().buildHostUrl("v5/article/upload");
        req.user = User.getCurrent();
        req.urlEncryptionMethod = 1;
        req.requestMethod = 1;
        // Parameter keys are fixed as title, img and content, each passed as given.
        req.parameter = AppUtil.mapOf(
                "title", title,
                "img", img,
                "content", content
                );
        req.responseListener = l;
        req.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                return response;
            }
        };
        dispatch(req);
    }
}
