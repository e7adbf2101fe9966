/*
 * Wraps one named SharedPreferences file opened in the constructor; string sets are copied in and
 * out, and every write uses commit, which returns only after saving.
 */
package com.eltelix.twolearnonedo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 的简单封装
 */
public class SharedPreferencesUtil {

    private SharedPreferences sp;

    public SharedPreferencesUtil(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    /**
     * 返回一份拷贝，调用者修改后再 putStringSet 写回
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        // The set is copied because a set read from SharedPreferences must not be changed; a
        // missing key gives back defValues itself.
        Set<String> set = sp.getStringSet(key, null);
        if (set == null) {
            return defValues;
        }
        return new HashSet<String>(set);
    }

    public void putStringSet(String key, Set<String> values) {
        sp.edit().putStringSet(key, new HashSet<String>(values)).commit();
    }

    public void deleteAll() {
        sp.edit().clear().commit();
    }

}
