package com.permission.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper: a check (hasPermission) and a request builder
 * (with(activity).requestCode(n).permissions(...).request()).
 */
public class PermissionUtil {

    private Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionUtil with(Activity activity) {
        return new PermissionUtil(activity);
    }

    public PermissionUtil requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionUtil permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks only for the permissions not granted yet; the answer comes back in the activity's
     * onRequestPermissionsResult with the request code given.
     */
    public void request() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }
}
