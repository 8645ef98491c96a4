// Stand-in for an obfuscated logger (com.c.a.e), which no registry serves under this name: a() writes a message,
// formatted with its arguments when there are any, to the debug log.
package com.c.a;

import android.util.Log;

public class e {
    public static void a(String message, Object... args) {
        Log.d("DebugLog", args == null || args.length == 0 ? message : String.format(message, args));
    }
}
