// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves: the obfuscated
// MiPushMessage, a pushed message (c() = its content).
package com.xiaomi.mipush.sdk;

public class d {
    private final String content;

    public d(String content) {
        this.content = content;
    }

    public String c() {
        return content;
    }
}
