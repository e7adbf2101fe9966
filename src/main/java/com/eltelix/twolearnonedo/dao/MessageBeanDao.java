/*
 * Maps MessageBean objects to rows of the MESSAGE_BEAN SQLite table through the greenDAO
 * AbstractDao base class. createTable and dropTable manage the schema, and bindValues turns an
 * entity into statement parameters. readKey and the two readEntity methods turn cursor rows back
 * into entities, and updateKeyAfterInsert stores the new row id on the entity. The column
 * positions in Properties, in the CREATE TABLE text, in bindValues and in the readers must all
 * agree.
 */
package com.eltelix.twolearnonedo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_BEAN" (greenDAO 2.1 generated form).
 */
public class MessageBeanDao extends AbstractDao<MessageBean, Long> {

    public static final String TABLENAME = "MESSAGE_BEAN";

    /**
     * Properties of entity MessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag, and maps to the column _id. Query
         * builders refer to columns through these constants, so the ordinals must follow the
         * column order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property To = new Property(1, String.class, "to", false, "TO");
        public final static Property From = new Property(2, String.class, "from", false, "FROM");
        public final static Property FromNick = new Property(3, String.class, "fromNick", false, "FROM_NICK");
        public final static Property Photo = new Property(4, String.class, "photo", false, "PHOTO");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        /**
         * Both Boolean properties are stored in INTEGER columns as 1 or 0.
         */
        public final static Property IsMySend = new Property(6, Boolean.class, "isMySend", false, "IS_MY_SEND");
        public final static Property IsSuccess = new Property(7, Boolean.class, "isSuccess", false, "IS_SUCCESS");
        public final static Property Message = new Property(8, String.class, "message", false, "MESSAGE");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property ReceiveTime = new Property(10, String.class, "receiveTime", false, "RECEIVE_TIME");
    }

    public MessageBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column names are double-quoted because TO and FROM are SQL keywords. AUTOINCREMENT on
        // _id means a row id is not reused after its row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TO\" TEXT," + // 1: to
                "\"FROM\" TEXT," + // 2: from
                "\"FROM_NICK\" TEXT," + // 3: fromNick
                "\"PHOTO\" TEXT," + // 4: photo
                "\"TYPE\" TEXT," + // 5: type
                "\"IS_MY_SEND\" INTEGER," + // 6: isMySend
                "\"IS_SUCCESS\" INTEGER," + // 7: isSuccess
                "\"MESSAGE\" TEXT," + // 8: message
                "\"TITLE\" TEXT," + // 9: title
                "\"RECEIVE_TIME\" TEXT);"); // 10: receiveTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageBean entity) {
        // Clears parameters left from an earlier use of the statement, so a field that is null now
        // goes in as SQL NULL instead of keeping the value bound for a previous entity.
        stmt.clearBindings();

        // Bind indexes are 1-based, one more than the property ordinal: id goes to parameter 1 and
        // receiveTime (ordinal 10) to parameter 11. A null id is left unbound, so SQLite assigns
        // the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(2, to);
        }

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(3, from);
        }

        String fromNick = entity.getFromNick();
        if (fromNick != null) {
            stmt.bindString(4, fromNick);
        }

        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(5, photo);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }

        Boolean isMySend = entity.getIsMySend();
        if (isMySend != null) {
            // true binds 1 and false binds 0; the readers turn any non-zero value back into true.
            stmt.bindLong(7, isMySend ? 1L : 0L);
        }

        Boolean isSuccess = entity.getIsSuccess();
        if (isSuccess != null) {
            stmt.bindLong(8, isSuccess ? 1L : 0L);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(9, message);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }

        String receiveTime = entity.getReceiveTime();
        if (receiveTime != null) {
            stmt.bindString(11, receiveTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is read at offset
        // + 0. A NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the cursor columns offset to offset + 10, in the same order as
        // the full constructor's parameters. Each NULL column becomes a null field.
        MessageBean entity = new MessageBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // to
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // from
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromNick
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // photo
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isMySend
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isSuccess
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // message
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // receiveTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, including setting fields
        // back to null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromNick(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoto(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsMySend(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsSuccess(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setMessage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReceiveTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // Receives the row id SQLite assigned during the insert. Writing it into the entity lets
        // later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MessageBean entity) {
        // A null entity gives a null key rather than a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
