// Stand-in for the QQ connect SDK (com.tencent.connect), which no registry serves: the token of a QQ sign-in.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** Null until a sign-in completes, which never happens with this stand-in. */
    public String getAccessToken() {
        return accessToken;
    }
}
