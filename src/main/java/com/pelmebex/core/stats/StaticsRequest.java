package com.pelmebex.core.stats;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * POST request sending a batch of event JSON as a gzipped multipart upload, with client identity
 * in headers.
 */
public class StaticsRequest extends StringRequest {

    private String body = null;

    public StaticsRequest(String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(Request.Method.POST, url, listener, errorListener);
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<String, String>();
        // Header "d" is sent only once a device id exists; session headers only when a user is
        // logged in.
        if (!TextUtils.isEmpty(SysInfo.clientDeviceId)) {
            map.put("d", SysInfo.clientDeviceId);
        }
        map.put("p", "android");
        map.put("v", SysInfo.versionName);
        map.put("n", SysInfo.appFlag);
        map.put("c", SysInfo.channel);
        if (User.getCurrent() != null) {
            map.put("sid", User.getCurrent().sessionId);
            map.put("i", User.getCurrent().id);
        }
        return map;
    }


    private static final String BOUND = "--------------samplecorp_d97c40cfe17ac643f9a44d60c047fed2";
    private static final String CONTENT_TYPE = "multipart/form-data; boundary=" + BOUND;
    private static final String NEWLINE = "\r\n";

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    // Multipart body with the gzipped statics as a single file part
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Part header; the boundary line, headers and blank line must use CRLF as multipart
        // requires.
        StringBuffer sBuffer = new StringBuffer().append("--" + BOUND).append(NEWLINE)
                .append("Content-Disposition: form-data;").append(" name=\"").append("statics").append("\"")
                .append("; filename=\"").append("statics.json").append("\"").append(NEWLINE)
                .append("Content-Type: ").append("application/octet-stream; charset=ISO-8859-1")
                .append(NEWLINE).append(NEWLINE);
        try {
            baos.write(sBuffer.toString().getBytes());
            baos.write(compress(body));
            baos.write(NEWLINE.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closing delimiter is the boundary with a trailing "--".
        sBuffer = new StringBuffer().append("--" + BOUND + "--").append(NEWLINE);
        try {
            baos.write(sBuffer.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        StreamUtils.closeQuietly(baos);
        return baos.toByteArray();
    }

    /**
     * Returns an empty array when compression fails, so the part is then sent with no content.
     */
    private byte[] compress(String string) {
        byte[] result;
        try {
            byte[] input = string.getBytes();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);

            gos.write(input);

            // Closing the gzip stream writes the trailer; the bytes must be read after it, not
            // before.
            StreamUtils.closeQuietly(gos);
            result = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            result = new byte[]{};
        }
        return result;
    }
}
