// Stand-in for an obfuscated channel reader (com.b.a.a.g), which no registry serves: a() reads the channel written
// into the package. No channel is written into this build, so it answers null and the app reads the UMENG_CHANNEL
// meta-data.
package com.b.a.a;

import android.content.Context;

public class g {
    public static String a(Context context) {
        return null;
    }
}
