// Stand-in for an obfuscated part of the Xiaomi MiPush SDK, which no registry serves: its log (c() = info line).
package com.xiaomi.a.a.c;

import android.util.Log;

public class c {
    public static void c(String message) {
        Log.i("MiPush", message);
    }
}
