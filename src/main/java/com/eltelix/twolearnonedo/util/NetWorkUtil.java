/*
 * Reports whether the active network is connected by passing the call to
 * NetworkHelper.checkNetState.
 */
package com.eltelix.twolearnonedo.util;

import android.content.Context;

/**
 * 网络是否可用（驻村记实、请假审批界面使用）
 */
public class NetWorkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkHelper.checkNetState(context);
    }

}
