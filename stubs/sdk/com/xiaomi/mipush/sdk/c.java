// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves: the obfuscated
// MiPushCommandMessage, the result of a command (a() = command, b() = arguments, c() = result code, 0 = ok).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class c {
    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public c(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String a() {
        return command;
    }

    public List<String> b() {
        return arguments;
    }

    public long c() {
        return resultCode;
    }
}
