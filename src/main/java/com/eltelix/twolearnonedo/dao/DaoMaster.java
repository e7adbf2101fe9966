/*
 * Connects the greenDAO schema to SQLite: static helpers create or drop both entity tables,
 * OpenHelper creates them when a database file is first made, DevOpenHelper drops and recreates
 * them on any version change, and each DaoMaster instance registers both DAO classes so newSession
 * can pass their configs to a DaoSession.
 */
package com.eltelix.twolearnonedo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1), greenDAO 2.1 generated form: knows all DAOs of the schema
 * (MessageBean, DownloadBean).
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to SQLiteOpenHelper as the database version; raising it makes DevOpenHelper delete
     * every stored message and download record.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageBeanDao.createTable(db, ifNotExists);
        DownloadBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageBeanDao.dropTable(db, ifExists);
        DownloadBeanDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because it supplies onCreate but leaves onUpgrade, which SQLiteOpenHelper requires,
     * to subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs on a brand-new database and after DevOpenHelper has dropped every
            // table, so the tables never already exist here and ifNotExists can be false.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Dropping first is required, since onCreate issues CREATE TABLE without IF NOT EXISTS
            // and would fail on a table that still exists.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MessageBeanDao.class);
        registerDaoClass(DownloadBeanDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one cached object per key within the session; the overload below
        // lets a caller choose another identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
