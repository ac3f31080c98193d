/*
 * Request-code constants for permission requests. PERMISSION_REQUEST_CODE and
 * CAMERA_PERMISSION_CODE share the values 456 and 789 with PermissionsActivity's private codes.
 */
package com.zentelio.miniworld.permissions;

public class PermissionsConfig {
    /**
     * 普通的
     */
    public static final int PERMISSION_REQUEST_CODE = 456;
    /**
     * 读写权限
     */
    public static final int READ_WRITE_PERMISSION_CODE = 123;
    /**
     * camera权限
     */
    public static final int CAMERA_PERMISSION_CODE = 789;

}
