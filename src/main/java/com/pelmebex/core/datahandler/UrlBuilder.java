/*
 * Singleton that builds request URLs from a scheme, a host, a fixed /api prefix, slash-joined path
 * segments and an optional query string. The overloads differ only in which AppConfig host they
 * read and whether they ask for https, and all of them route to buildUrlFull except buildHttpUrl.
 * Hosts are read from AppConfig on every call, so a change there takes effect on the next URL
 * built.
 */
package com.pelmebex.core.datahandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {
    private static final UrlBuilder instance = new UrlBuilder();

    private String host = AppConfig.getInstance().s0Host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean forceHttp = false;

    private UrlBuilder() {

    }

    public static UrlBuilder getInstance() {
        return instance;
    }

    public String buildUrl(String... path) {
        return buildUrl(false, path);
    }

    public String buildUrl(boolean isSecure, String... path) {
        return buildUrlForBase(isSecure, AppConfig.getInstance().userHost, path);
    }

    public String buildSecondaryUrl(String... path) {
        return buildSecondaryUrl(false, path);
    }

    public String buildSecondaryUrl(boolean isSecure, String... path) {
        return buildUrlForBase(isSecure, AppConfig.getInstance().tradeHost, path);
    }

    public String buildHostUrl(String... path) {
        return buildHostUrl(false, path);
    }

    public String buildUrlWithParams(HashMap<String, String> param, String...path) {
        return buildUrlFull(false, AppConfig.getInstance().s0Host, param, path);
    }

    public String buildHostUrl(boolean isSecure, String... path) {
        return buildUrlForBase(isSecure, AppConfig.getInstance().s0Host, path);
    }

    public String buildSecureUrl(String... path) {
        // Unlike the other overloads without a flag, this one requests https.
        return buildSecureUrl(true, path);
    }

    public String buildSecureUrl(boolean isSecure, String... path) {
        return buildUrlForBase(isSecure, AppConfig.getInstance().apiHost, path);
    }

    public String buildUrlForBase(boolean isSecure, String baseUrl, String... path) {
        return this.buildUrlFull(isSecure, baseUrl, null, path);
    }

    public String buildHttpUrl(String path){
       // Skips buildUrlFull: no /api prefix, no slash handling, and always plain http regardless
       // of forceHttp, so path must bring its own leading separator.
       return "http://" + AppConfig.getInstance().pushHost + path;
    }

    public String buildUrlFull(boolean isSecure, String baseUrl, HashMap<String, String> param, String... path) {
        StringBuilder sb = new StringBuilder();
        String scheme = "http://";
        if (!forceHttp && isSecure) {
            scheme = "https://";
        }

        sb.append(scheme);
        sb.append(baseUrl).append("/api");

        for (String seg : path) {
            int lastPos = sb.length()-1;
            if (lastPos >= 0 && sb.charAt(lastPos) != '/') {
                sb.append('/');
            }

            if (seg.length() > 0 && seg.charAt(0) == '/') {
                sb.append(seg, 1, seg.length());
            } else {
                sb.append(seg);
            }
        }

        if (param != null) {
            // Values are URL-encoded as UTF-8 but keys are not, and parameters appear in HashMap
            // iteration order.
            sb.append('?');
            Set<Map.Entry<String, String>> entrySet = param.entrySet();
            for (Map.Entry<String, String> en : entrySet) {
                try {
                    sb.append(en.getKey()).append('=').append(URLEncoder.encode(en.getValue(), "utf8")).append('&');
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // With an empty map this removes the '?' itself, so the URL carries no query part.
            sb.setLength(sb.length() - 1); // to get rid of last '&'
        }

        return sb.toString();
    }
}
