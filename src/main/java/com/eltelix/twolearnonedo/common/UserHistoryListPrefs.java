/*
 * Keeps a set of past users in a private preferences file, storing each user as a JSON string with
 * account and username. The preferences wrapper is created lazily on first use, and every method
 * goes through it.
 */
package com.eltelix.twolearnonedo.common;

import android.content.Context;

import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHistoryListPrefs {

    public static final String USERNAME = "username";
    public static final String ACCOUNT = "account";
    public static final String PWD = "pwd";

    private static final String NAME = "user_history";
    private static final String SET = "user_set";
    private static SharedPreferencesUtil mUserPrefs;

    private static SharedPreferencesUtil getInstance() {
        if (null == mUserPrefs) {
            mUserPrefs = new SharedPreferencesUtil(TwoLearnApplication.getInstance(), NAME , Context.MODE_PRIVATE);
        }
        return mUserPrefs;
    }

    public static void addUser(UserBean userBean){
        JSONObject obj = new JSONObject();
        try {
            // Only the account and user name are stored; the password is never written into the
            // history entry.
            obj.put(ACCOUNT,userBean.getAccount());
            obj.put(USERNAME,userBean.getUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Entries are deduplicated by their exact JSON text. For example, the same account saved
        // under names A and then B gives two entries.
        Set<String> userSet = getInstance().getStringSet(SET,new HashSet<String>());
        userSet.add(obj.toString());
        getInstance().deleteAll();
        getInstance().putStringSet(SET,userSet);
    }

    /**
     * The list follows HashSet iteration order, so its order is not defined and can differ between
     * calls.
     */
    public static List<String> getUserList(){
        List<String> list = new ArrayList<>();
        Set<String> userSet = getInstance().getStringSet(SET,new HashSet<String>());
        list.addAll(userSet);
        return list;
    }

    /**
     * Removal matches the exact JSON string, so pass an entry as returned by getUserList.
     */
    public static void removeUser(String user){
        Set<String> userSet = getInstance().getStringSet(SET,new HashSet<String>());
        userSet.remove(user);
        getInstance().putStringSet(SET,userSet);
    }
}
