/*
 * Each getter first returns the default for a null object, a null key, or a JSON null, then uses
 * the matching opt method, which also gives the default when the key is missing or cannot be
 * converted.
 */
package com.eltelix.twolearnonedo.util;

import org.json.JSONObject;

/**
 * 读取 JSONObject 字段，字段不存在、为 null 或类型不对时返回默认值，不抛异常。
 */
public class JsonUtil {

    public static String getStringValue(JSONObject json, String key, String defValue) {
        if (json == null || key == null || json.isNull(key)) {
            return defValue;
        }
        // optString turns numbers and booleans into text; for example 5 becomes "5".
        return json.optString(key, defValue);
    }

    /**
     * @param defValue 默认值的字符串形式；为空或不是数字时按 -1
     */
    public static int getIntValue(JSONObject json, String key, String defValue) {
        // The default is parsed before any check, so a bad default string gives -1 whenever the
        // default is used.
        int def = parseInt(defValue);
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        return json.optInt(key, def);
    }

    /**
     * @param defValue "true" 为 true，其它（包括空串）为 false
     */
    public static boolean getBooleanValue(JSONObject json, String key, String defValue) {
        boolean def = Boolean.parseBoolean(defValue);
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        return json.optBoolean(key, def);
    }

    private static int parseInt(String value) {
        try {
            // A null value makes trim() throw, which is caught here and also gives -1; " 7 " gives
            // 7.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

}
