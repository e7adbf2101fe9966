/*
 * Looks up a static int field by name on the given class, such as a generated R inner class, by
 * reflection. It returns -1 when the field is missing or cannot be read as an int.
 */
package com.eltelix.twolearnonedo.util;

import java.lang.reflect.Field;

/**
 * 通过R.id.xx字符串能得到布局控件的ID值,或者R.style.xx
 */
public class GetResUtil {

    /**
     *
     * @param variableName  控件的R.id   xx 字符串
     * @return
     */
    public static  int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1 ;
        }
    }
}
