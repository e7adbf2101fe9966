/*
 * Keeps one process-wide greenDAO session, opened lazily on the first getDaoSession call against a
 * database named after the stored login account, or the default name when none is stored. The
 * holder class builds the single instance on first access, and the database, master and session it
 * opens stay open for that instance's lifetime.
 */
package com.eltelix.twolearnonedo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.util.StringUtils;

public class DaoManager {

    private DaoManager() {

    }

    private static class Holder {
        static final DaoManager instance = new DaoManager();
    }

    public static synchronized DaoManager getInstance() {
        return Holder.instance;
    }

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    /**
     * Default database name, replaced in init(Context) when the login preferences hold a non-empty
     * account.
     */
    private String dbname = "party_db";

    public void init() {

    }

    public void init(Context context) {
        // Use the logged-in account as database name when one is stored
        String account = TwoLearnApplication.getInstance().getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE).getString("ACCOUNT", "");
        if (!StringUtils.isEmpty(account)) {
            dbname = account;
        }
        Log.e("dbname", "dbname:" + dbname);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, dbname, null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession(Context context) {

        // Only the first call opens a database; later calls return the same session even if the
        // stored account has since changed.
        if (daoSession == null) {
            init(context);
        }

        return daoSession;
    }

}
