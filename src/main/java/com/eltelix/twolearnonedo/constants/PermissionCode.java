/*
 * Distinct request codes 1 and 2 let storage permission results be told apart.
 */
package com.eltelix.twolearnonedo.constants;

public class PermissionCode {
    // 申请权限使用的标识
    public final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
}
