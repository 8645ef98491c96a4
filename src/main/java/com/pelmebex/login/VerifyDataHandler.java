/*
 * Sends the SMS verification requests through the inherited dispatch as a single shared instance.
 * Both public flows, sending a code and checking one, first fetch a server timestamp with
 * getServerTime. Only after that succeeds do they post the real request, carrying the timestamp as
 * the _t parameter and reusing the caller's request code and listener. A failed time fetch is
 * forwarded to the same caller listener. The send request's parser yields the sms_id string, and
 * the check request's parser yields a Boolean.
 */
package com.pelmebex.login;

import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.util.AppUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码管理类
 */
public class VerifyDataHandler extends RequestDispatcher {
    /**
     * Created eagerly when the class loads; the private constructor keeps this as the only
     * instance.
     */
    private static VerifyDataHandler instance = new VerifyDataHandler();

    public static VerifyDataHandler getInstance() {
        return instance;
    }

    private VerifyDataHandler() {
    }

    /**
     * 发送短信验证码
     *
     * @param requestCode     请求码
     * @param phone           手机
     * @param businessKey     业务key
     * @param responseListener 发送短信成功之后，获取smsid
     */
    public void sendSmsCode(int requestCode, final String phone, final String businessKey, final ResponseListener responseListener) {
        //获取服务器时间戳
        getServerTime(requestCode, new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object result, Object data) {

                //发送验证码
                String timestamp = (String) result;
                // The caller's listener is attached to the send request, so its onSuccess receives
                // the parsed sms_id, not the timestamp.
                postSendCode(requestCode, phone, businessKey, timestamp, responseListener);

            }

            @Override
            public boolean onError(int requestCode, Object error, Object data) {
                // A failed time fetch is reported to the caller as its error, and no send request
                // is made.
                return responseListener.onError(requestCode, error, data);
            }
        });
    }


    /**
     * 发送验证码
     *
     * @param requestCode     请求码
     * @param phone           手机
     * @param businessKey     业务key
     * @param timestamp       时间戳
     */
    public void postSendCode(int requestCode, String phone, String businessKey, String timestamp, ResponseListener responseListener) {
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.requestCode = requestCode;
        requestSpec.url = UrlBuilder.getInstance().buildUrl("v2/verify/sendcode");
        requestSpec.parameter = AppUtil.mapOf(
                "phone", phone,
                "business_id", businessKey,
                "_t", timestamp
        );
        requestSpec.responseListener = responseListener;
        requestSpec.urlEncryptionMethod = 2;
        requestSpec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object object) throws JSONException {
                // getString throws JSONException when sms_id is missing instead of returning an
                // empty value.
                return ((JSONObject) object).getString("sms_id");
            }
        };

        dispatch(requestSpec);
    }

    /**
     * 验证验证码
     *
     * @param requestCode     请求码
     * @param phone           手机
     * @param smsId           短信sessionId
     * @param code            校验码
     */
    public void verifySmsCode(int requestCode, final String phone, final String smsId, final String code, final ResponseListener responseListener) {
        //获取服务器时间戳
        getServerTime(requestCode, new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object result, Object data) {
                String timestamp = (String) result;

                // As with sending, the caller's listener receives the check result, not the
                // timestamp.
                postCheckCode(requestCode, phone, smsId, code, timestamp, responseListener);
            }

            @Override
            public boolean onError(int requestCode, Object error, Object data) {
                // A failed time fetch ends the flow here; the check request is never posted.
                return responseListener.onError(requestCode, error, data);
            }
        });
    }


    /**
     * 验证验证码
     *
     * @param requestCode     请求码
     * @param phone           手机
     * @param smsId           短信sessionId
     * @param code            校验码
     * @param timestamp       时间戳
     */
    public void postCheckCode(int requestCode, String phone, String smsId, String code, String timestamp, ResponseListener responseListener) {
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.requestCode = requestCode;
        requestSpec.url = UrlBuilder.getInstance().buildUrl("v2/verify/checkcode");
        requestSpec.parameter = AppUtil.mapOf(
                "phone", phone,
                "sms_id", smsId,
                "code", code,
                "_t", timestamp
        );
        requestSpec.responseListener = responseListener;
        requestSpec.urlEncryptionMethod = 2;
        requestSpec.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object object) throws JSONException {
                // Turns the integer valid field into a Boolean: 1 gives true and any other number
                // false; the fragment casts this result to Boolean.
                return ((JSONObject) object).getInt("valid") == 1;
            }
        };

        dispatch(requestSpec);
    }

    public void getServerTime(int requestCode, final ResponseListener listener) {
        RequestSpec requestSpec = new RequestSpec();
        requestSpec.requestCode = requestCode;
        // Built with buildHostUrl, while the two verification endpoints use buildUrl.
        requestSpec.url = UrlBuilder.getInstance().buildHostUrl("v2/verify/gettime");
        requestSpec.responseListener = new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object result, Object data) throws UnsupportedEncodingException,
                    InterruptedException, JSONException {
                JSONObject json = (JSONObject) result;
                // Extracts the timestamp field as a string and passes null as data; a missing
                // field makes getString throw JSONException.
                listener.onSuccess(requestCode, json.getString("timestamp"), null);
            }

            @Override
            public boolean onError(int requestCode, Object error, Object data) {
                return listener.onError(requestCode, error, null);
            }
        };
        requestSpec.resultType = 3;
        dispatch(requestSpec);
    }

}
