// Stand-in for an obfuscated permission helper (com.d.a.a), which no registry serves: a() tells whether the app
// holds every one of these permissions.
package com.d.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class a {
    public static boolean a(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
