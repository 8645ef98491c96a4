/*
 * Issues cash-out account requests to the server: adding and editing a withdrawal account,
 * checking whether account info may be edited, applying for a withdrawal and reading the balance.
 * Each method builds a fresh RequestSpec and fills in the request code, method code, a URL from
 * UrlBuilder.buildUrl, the user from the shared LoginManager, the parameter map and, where needed,
 * a ResponseParser. It then hands the spec to the inherited dispatch. The listener passed in
 * receives the outcome under the caller's request code.
 */
package com.pelmebex.login.account;

import android.text.TextUtils;

import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutAccountApi extends RequestDispatcher {

    /**
     * Shared login state, read through getUser() on every request, so a user change between calls
     * takes effect on the next request.
     */
    private LoginManager session;

    public CashOutAccountApi(LoginManager session) {
        this.session = session;
    }

    /**
     * 添加提现账户
     *
     * @param requestCode 请求id
     * @param platformId 平台id
     * @param accountId 账号
     * @param image 图片
     * @param idNo 证件号
     * @param name 姓名
     * @param l 监听器
     */
    public void addAccount(int requestCode, String sid,
                           String platformId, String accountId,
                           String image, String idNo, String name, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.requestMethod = 1;
        req.responseListener = l;
        req.user = session.getUser();
        req.url = UrlBuilder.getInstance().buildUrl("v3/cashout/addaccount");
        req.urlEncryptionMethod = 1;
        req.parameter = AppUtil.mapOf(
                "sid", sid,
                "platform_id", platformId,
                "account_id", accountId,
                "image", image,
                "id_no", idNo,
                "name", name
        );
        // Turns the response into the new account's id. The cast fails if the response is not a
        // JSONObject, and optInt yields 0 when "id" is missing or not numeric.
        req.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) {
                JSONObject json = (JSONObject) response;
                return json.optInt("id");
            }
        };
        dispatch(req);
    }

    public void editAccount(int requestCode, String sid,
                            String id, String accountId,
                            String image, String idNo, String name, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.requestMethod = 1;
        req.responseListener = l;
        req.url = UrlBuilder.getInstance().buildUrl("v3/cashout/editaccount");
        req.user = session.getUser();
        req.urlEncryptionMethod = 1;
        // Carries the account's own id in "id" where addAccount sends "platform_id"; no response
        // parser is set for this request.
        req.parameter = AppUtil.mapOf(
                "sid", sid,
                "name", name,
                "account_id", accountId,
                "id", id,
                "id_no", idNo,
                "image", image
        );
        dispatch(req);
    }

    /**
     * 检查是否可以编辑提现账户信息
     *
     * @param requestCode 请求id
     * @param platformId 平台id,为空时使用 "1"
     * @param l 监听器
     */
    public void checkEditable(int requestCode, String sid,
                              String platformId, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.urlEncryptionMethod = 1;
        req.parameter = AppUtil.mapOf(
                "sid", sid,
                "platform_id", TextUtils.isEmpty(platformId) ? "1" : platformId
        );
        req.user = session.getUser();
        req.requestMethod = 0;
        req.responseListener = l;
        req.url = UrlBuilder.getInstance().buildUrl("v3/cashout/ifeditaccountinfo");
        dispatch(req);
    }

    public void applyCashOut(int requestCode, String cashOutAccountId,
                             double amount, String password, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.requestMethod = 1;
        req.url = UrlBuilder.getInstance().buildUrl("v2/cashout/apply");
        req.responseListener = l;
        req.user = session.getUser();
        req.urlEncryptionMethod = 1;
        // Double.toString formats the amount: 12.5 becomes "12.5", 100 becomes "100.0", and
        // 10000000 becomes "1.0E7" in scientific form.
        req.parameter = AppUtil.mapOf("cash_out_account_id", cashOutAccountId, "amount", Double.toString(amount), "passwd", password);
        dispatch(req);
    }

    public void fetchBalance(int requestCode, ResponseListener l) {
        RequestSpec req = new RequestSpec();
        req.requestCode = requestCode;
        req.requestMethod = 0;
        req.url = UrlBuilder.getInstance().buildUrl("v2/account/balance");
        req.responseListener = l;
        req.user = session.getUser();
        req.urlEncryptionMethod = 1;
        // Both keys are required, and getDouble throws JSONException if "rmb" or "caibi" is
        // missing or not numeric. The result is a two-element array with rmb at index 0 and caibi
        // at index 1.
        req.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object response) throws JSONException {
                JSONObject jRes = (JSONObject) response;
                double n1 = jRes.getDouble("rmb"), n2 = jRes.getDouble("caibi");
                return new double[]{ n1, n2 };
            }
        };
        dispatch(req);
    }
}
