/*
 * Checks runtime permissions against the given Context. lacksPermissions walks the list and
 * returns true at the first one that ContextCompat reports as denied. An empty list yields false,
 * which PermissionsActivity treats as all granted.
 */
package com.zentelio.miniworld.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 处理权限校验
 */
public class PermissionsChecker {

    /**
     * 是否包含无权限,有一个没有就返回true
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     */
    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
