/*
 * Null-safe emptiness checks, each widening the last: empty, then only whitespace, then also the
 * word null in any case, so " Null " counts as empty.
 */
package com.eltelix.twolearnonedo.util;

/**
 * 字符串判断
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、"" 或只有空白字符为空
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 为空或者是字符串 "null"（服务器把 null 写成了文字）
     */
    public static boolean isEmptyAddNull(String str) {
        return isBlank(str) || "null".equalsIgnoreCase(str.trim());
    }

}
