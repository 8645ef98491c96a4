// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: what every Getui callback carries.
package com.igexin.sdk.message;

public class GTPushMessage {
    private final String appid;
    private final String clientId;
    private final String pkgName;

    public GTPushMessage(String appid, String clientId, String pkgName) {
        this.appid = appid;
        this.clientId = clientId;
        this.pkgName = pkgName;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPkgName() {
        return pkgName;
    }
}
