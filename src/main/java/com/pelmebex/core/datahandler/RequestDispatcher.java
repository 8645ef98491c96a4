package com.pelmebex.core.datahandler;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the request classes: sends a RequestSpec through the Volley queue and reports the
 * parsed result (status 0) or the error to the spec's ResponseListener on the main thread.
 */
public class RequestDispatcher {

    public void dispatch(final RequestSpec spec) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (spec.parameter != null) {
            params.putAll(spec.parameter);
        }
        // Calls that carry the user send its session with them.
        if (spec.urlEncryptionMethod == 1 && spec.user != null) {
            if (!params.containsKey("sid")) {
                params.put("sid", spec.user.sessionId);
            }
            if (!params.containsKey("token")) {
                params.put("token", spec.user.token);
            }
        }

        boolean post = spec.requestMethod == 1 || spec.postBody != null;
        String url = spec.url;
        byte[] body = spec.postBody;
        if (post && body == null) {
            // No body given: the parameters are the form fields.
            body = encodeParams(params).getBytes();
        } else {
            url = appendParams(url, params);
        }

        SpecRequest request = new SpecRequest(post ? Request.Method.POST : Request.Method.GET, url, body, spec);
        request.setShouldCache(false);
        RequestManager.getInstance().addToRequestQueue(request);
    }

    public String signUrl(String url, HashMap<String, String> params, String sessionId, String token) {
        HashMap<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        if (sessionId != null) {
            all.put("sid", sessionId);
        }
        if (token != null) {
            all.put("token", token);
        }
        return appendParams(url, all);
    }

    static String appendParams(String url, HashMap<String, String> params) {
        if (params.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + encodeParams(params);
    }

    static String encodeParams(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> en : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(en.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(en.getValue() == null ? "" : en.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * One dispatched spec: the body is checked for its status and parsed off the main thread.
     */
    private static class SpecRequest extends Request<Object> {
        private final byte[] body;
        private final RequestSpec spec;

        SpecRequest(int method, String url, byte[] body, final RequestSpec spec) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (spec.responseListener != null) {
                        spec.responseListener.onError(spec.requestCode, error, spec.extra);
                    }
                }
            });
            this.body = body;
            this.spec = spec;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            // The login session travels as the sid cookie, as it does for the web views.
            if (User.getCurrent() != null) {
                headers.put("Cookie", "sid=" + User.getCurrent().sessionId);
            }
            return headers;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        public String getBodyContentType() {
            if (body != null && body.length > 0 && (body[0] == '{' || body[0] == '[')) {
                return "application/json; charset=utf-8";
            }
            return "application/x-www-form-urlencoded; charset=utf-8";
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            String text;
            try {
                text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                text = new String(response.data);
            }

            JSONObject json = null;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                // resultType 1 hands the raw text on; every other type needs a JSON object.
                if (spec.resultType != 1) {
                    return Response.error(new ParseError(e));
                }
            }

            if (json != null) {
                int status = json.optInt("status", 0);
                if (status != 0) {
                    return Response.error(new ResponseError(json.optString("msg") + "(" + status + ")", json));
                }
            }

            try {
                Object result = spec.responseParser.parse(spec.resultType == 1 ? text : json);
                if (spec.cacheKey != null) {
                    CacheManager.writeCache(text, spec.cacheKey);
                }
                return Response.success(result, null);
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object result) {
            if (spec.responseListener != null) {
                try {
                    spec.responseListener.onSuccess(spec.requestCode, result, spec.extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
