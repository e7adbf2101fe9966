/*
 * Holds the network timeout, 10000 ms, which is ten seconds.
 */
package com.eltelix.twolearnonedo.constants;

public class Constants {
    //网络连接最长时间（毫秒）,超过这个时间则判断超时
    public static final int MY_SOCKET_TIMEOUT_MS = 10000;
}
