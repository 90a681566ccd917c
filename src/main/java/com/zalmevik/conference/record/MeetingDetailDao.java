/*
 * Maps MeetingDetail entities to the MEETING_DETAIL table: an optional row id, a record id and a
 * path URL. The static methods create and drop the table; bindValues writes an entity into the
 * three statement slots; readKey and readEntity rebuild it from cursor columns starting at an
 * offset; updateKeyAfterInsert copies SQLite's new row id back. Statement slots are 1-based while
 * cursor columns are 0-based plus the offset, so the column order must match across the SQL, the
 * binders, the readers and Properties.
 */
package com.zalmevik.conference.record;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MeetingDetailDao extends AbstractDao<MeetingDetail, Long> {
    public static final String TABLENAME = "MEETING_DETAIL";

    public MeetingDetailDao(DaoConfig config) {
        super(config);
    }

    public MeetingDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting NULL there makes SQLite
        // assign the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"MEETING_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"PATH_URL\" TEXT NOT NULL );"); // 2: pathUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEETING_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeetingDetail entity) {
        // Statements are reused, so clearing first keeps an earlier entity's id from staying bound
        // when this one has none.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, i.e. NULL, so the insert gets a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecordId());
        // pathUrl is bound without a null check, matching the NOT NULL column; Android's
        // bindString rejects null, so callers must set it.
        stmt.bindString(3, entity.getPathUrl());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeetingDetail entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecordId());
        stmt.bindString(3, entity.getPathUrl());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds the key; a NULL there reads as a null Long rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MeetingDetail readEntity(Cursor cursor, int offset) {
        // offset lets the same reader work on rows whose columns sit after other selected columns,
        // such as in joined queries.
        MeetingDetail entity = new MeetingDetail( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // recordId
                cursor.getString(offset + 2) // pathUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MeetingDetail entity, int offset) {
        // Fills an existing entity in place instead of allocating a new one, e.g. when refreshing
        // it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getInt(offset + 1));
        entity.setPathUrl(cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(MeetingDetail entity, long rowId) {
        // Stores the new row id on the entity so a later update or delete finds the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MeetingDetail entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeetingDetail entity) {
        // Unlike getKey, this reads the entity directly and so expects it to be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity MeetingDetail.<br/> Can be used for QueryBuilder and for referencing
     * column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, matching the cursor offsets used by
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, Integer.class, "recordId", false,
                "RECORD_ID");
        public final static Property PathUrl = new Property(2, String.class, "pathUrl", false,
                "PATH_URL");
    }

}
