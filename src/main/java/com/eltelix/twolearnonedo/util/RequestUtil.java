/*
 * Splits a URL's query, everything after the first '?', on '&', and splits each pair at its first
 * '=', into a map; "a?x=1=2" gives {x=1=2}.
 */
package com.eltelix.twolearnonedo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求地址的参数解析
 */
public class RequestUtil {

    /**
     * 取出地址中 "?" 后面的参数，如 "a/b?x=1&y=2" 得到 {x=1, y=2}；没有参数时返回空 Map
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int index = url.indexOf('?');
        // No '?' or a trailing '?' gives an empty map.
        if (index < 0 || index == url.length() - 1) {
            return params;
        }
        String[] pairs = url.substring(index + 1).split("&");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

}
