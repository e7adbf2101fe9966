/*
 * Maps DownloadBean to the DOWNLOAD_BEAN table for greenDAO: createTable and dropTable issue the
 * DDL that DaoMaster runs, bindValues copies an entity into an insert or update statement, and the
 * two readEntity forms turn a cursor row back into an entity. Column positions 0 to 9 are shared
 * by Properties, the CREATE TABLE order, the cursor offsets and the constructor arguments, while
 * statement bind indexes run one higher, 1 to 10.
 */
package com.eltelix.twolearnonedo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_BEAN" (greenDAO 2.1 generated form).
 */
public class DownloadBeanDao extends AbstractDao<DownloadBean, Long> {

    /**
     * Must match the table name that createTable and dropTable repeat as a literal.
     */
    public static final String TABLENAME = "DOWNLOAD_BEAN";

    /**
     * Properties of entity DownloadBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name;
         * ordinals must equal the cursor offsets used in readEntity, and _id is the column name
         * Android's CursorAdapter requires for row ids.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResId = new Property(1, String.class, "resId", false, "RES_ID");
        public final static Property Filename = new Property(2, String.class, "filename", false, "FILENAME");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property Progress = new Property(5, Integer.class, "progress", false, "PROGRESS");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property DownloadPerSize = new Property(7, String.class, "downloadPerSize", false, "DOWNLOAD_PER_SIZE");
        public final static Property DownloadId = new Property(8, String.class, "downloadId", false, "DOWNLOAD_ID");
        public final static Property DownloadTime = new Property(9, String.class, "downloadTime", false, "DOWNLOAD_TIME");
    }

    public DownloadBeanDao(DaoConfig config) {
        super(config);
    }

    public DownloadBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true makes a repeat call a no-op; OpenHelper passes false because the table cannot exist
        // yet at that point.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and no column is NOT NULL,
        // matching the entity's nullable fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RES_ID\" TEXT," + // 1: resId
                "\"FILENAME\" TEXT," + // 2: filename
                "\"URL\" TEXT," + // 3: url
                "\"LOCAL_PATH\" TEXT," + // 4: localPath
                "\"PROGRESS\" INTEGER," + // 5: progress
                "\"STATUS\" INTEGER," + // 6: status
                "\"DOWNLOAD_PER_SIZE\" TEXT," + // 7: downloadPerSize
                "\"DOWNLOAD_ID\" TEXT," + // 8: downloadId
                "\"DOWNLOAD_TIME\" TEXT);"); // 9: downloadTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadBean entity) {
        // The statement is reused across entities, so clearing first keeps a value bound for a
        // previous entity from being written where this one has null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, which binds NULL, so SQLite assigns the next
            // AUTOINCREMENT id on insert.
            stmt.bindLong(1, id);
        }

        String resId = entity.getResId();
        if (resId != null) {
            // Every field follows this pattern, bound at its ordinal plus one and left NULL when
            // unset; e.g. resId has ordinal 1 and binds to index 2.
            stmt.bindString(2, resId);
        }

        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(3, filename);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }

        Integer progress = entity.getProgress();
        if (progress != null) {
            stmt.bindLong(6, progress);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }

        String downloadPerSize = entity.getDownloadPerSize();
        if (downloadPerSize != null) {
            stmt.bindString(8, downloadPerSize);
        }

        String downloadId = entity.getDownloadId();
        if (downloadId != null) {
            stmt.bindString(9, downloadId);
        }

        String downloadTime = entity.getDownloadTime();
        if (downloadTime != null) {
            stmt.bindString(10, downloadTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, nonzero when a query puts
        // other columns first; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DownloadBean readEntity(Cursor cursor, int offset) {
        // isNull is checked before every getter because getLong and getInt cannot return null;
        // without it an unset id, progress or status would come back as a number.
        DownloadBean entity = new DownloadBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // resId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filename
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localPath
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // progress
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // downloadPerSize
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // downloadId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // downloadTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadBean entity, int offset) {
        // Fills an existing object in place; offsets and field order must stay identical to the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilename(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProgress(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDownloadPerSize(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDownloadId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDownloadTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DownloadBean entity, long rowId) {
        // The SQLite row id becomes the entity's id, so an object inserted with a null id holds
        // its new key afterwards; e.g. the first insert into a new table sets id to 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadBean entity) {
        // Returns null both for a null entity and for one whose id is still unset.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO refill existing instances through the in-place readEntity.
        return true;
    }

}
