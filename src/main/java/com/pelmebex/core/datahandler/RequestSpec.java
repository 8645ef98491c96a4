/*
 * Mutable description of one network request: URL, parameters or POST body, user, request code,
 * the listener for the outcome and how the response is parsed. All fields are public and
 * defaulted, so callers set only what differs.
 */
package com.pelmebex.core.datahandler;

import com.pelmebex.core.domain.User;

import java.util.Arrays;
import java.util.HashMap;

public class RequestSpec {

    // URL 加密方式
    public int urlEncryptionMethod = 0;
    // 请求方式
    public int requestMethod = 0;

    // 返回结果类型
    public int resultType = 3;

    /**
    默认解析器，原样返回响应
    */
    private static final ResponseParser defaultParser = new ResponseParser() {
        @Override
        public Object parse(Object response) {
            return response;
        }
    };

    /**
     * Every instance starts with the one shared pass-through parser; assign another ResponseParser
     * per request to change that.
     */
    public ResponseParser responseParser = defaultParser;

    /**
    请求代码
    */
    public int requestCode;
    /**
    用户信息
    */
    public User user;
    /**
    请求的URL
    */
    public String url;
    /**
    访问服务器端的参数
    */
    public HashMap<String, String> parameter;

    public String cacheKey;

    /**
    网络请求回调接口
    */
    public ResponseListener responseListener;

    /**
    POST请求主体
    */
    public byte[] postBody;

    /**
    额外的需要传输的参数
    */
    public Object extra;

    @Override
    public String toString() {
        // postBody is printed with Arrays.toString, which shows its byte values rather than the
        // array reference; cacheKey is not included.
        return "RequestSpec{" +
                "urlEncryptionMethod=" + urlEncryptionMethod +
                ", requestMethod=" + requestMethod +
                ", resultType=" + resultType +
                ", responseParser=" + responseParser +
                ", requestCode=" + requestCode +
                ", user=" + user +
                ", url='" + url + '\'' +
                ", parameter=" + parameter +
                ", responseListener=" + responseListener +
                ", postBody=" + Arrays.toString(postBody) +
                ", extra=" + extra +
                '}';
    }
}
