/*
 * Maps MeetingRecord entities to the MEETING_RECORD table, which has an index on DATE in
 * descending order. createTable builds both the table and the index; bindValues writes the seven
 * fields to statement slots 1 to 7, binding the nullable ones only when set; the readers rebuild
 * entities from cursor columns offset+0 to offset+6, turning stored milliseconds back into a Date;
 * updateKeyAfterInsert copies the new row id into recordId. The column order must stay the same
 * across the SQL, the binders, the readers and Properties.
 */
package com.zalmevik.conference.record;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MeetingRecordDao extends AbstractDao<MeetingRecord, Long> {

    public static final String TABLENAME = "MEETING_RECORD";

    public MeetingRecordDao(DaoConfig config) {
        super(config);
    }

    public MeetingRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The NOT NULL columns (customer id, meeting id, date) are bound and read without null
        // checks, while the other three may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MEETING_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: recordId
                "\"CUSTOMER_ID\" TEXT NOT NULL ," + // 1: customerId
                "\"MEETING_ID\" TEXT NOT NULL ," + // 2: meetingId
                "\"CALLER_ID\" INTEGER," + // 3: callerId
                "\"CALLER_NICKNAME\" TEXT," + // 4: callerNickname
                "\"DATE\" INTEGER NOT NULL ," + // 5: date
                "\"MEETING_THEME\" TEXT);"); // 6: meetingTheme
        // The same constraint string applies to the index, so a repeated create with ifNotExists
        // true skips both the table and the index.
        db.execSQL("CREATE INDEX " + constraint + "IDX_MEETING_RECORD_DATE_DESC ON \"MEETING_RECORD\" (\"DATE\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so the date index needs no separate drop.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEETING_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeetingRecord entity) {
        // Clearing first makes every optional slot that is skipped below end up NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        // A null recordId leaves _id unbound, so SQLite assigns the next row id.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        // customerId and meetingId are bound without checks; Android's bindString rejects null, so
        // both must be set before an insert or update.
        stmt.bindString(2, entity.getCustomerId());
        stmt.bindString(3, entity.getMeetingId());

        Long callerId = entity.getCallerId();
        if (callerId != null) {
            stmt.bindLong(4, callerId);
        }

        String callerNickname = entity.getCallerNickname();
        if (callerNickname != null) {
            stmt.bindString(5, callerNickname);
        }

        // The date is stored as epoch milliseconds, e.g. a Date of 1,000 ms is stored as 1000; a
        // null date throws here.
        stmt.bindLong(6, entity.getDate().getTime());

        String meetingTheme = entity.getMeetingTheme();
        if (meetingTheme != null) {
            stmt.bindString(7, meetingTheme);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeetingRecord entity) {
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        stmt.bindString(2, entity.getCustomerId());
        stmt.bindString(3, entity.getMeetingId());

        Long callerId = entity.getCallerId();
        if (callerId != null) {
            stmt.bindLong(4, callerId);
        }

        String callerNickname = entity.getCallerNickname();
        if (callerNickname != null) {
            stmt.bindString(5, callerNickname);
        }
        stmt.bindLong(6, entity.getDate().getTime());

        String meetingTheme = entity.getMeetingTheme();
        if (meetingTheme != null) {
            stmt.bindString(7, meetingTheme);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is in column offset+0; NULL gives a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MeetingRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so missing values come back as null rather than
        // 0 or an empty value; the NOT NULL columns skip the check.
        MeetingRecord entity = new MeetingRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
                cursor.getString(offset + 1), // customerId
                cursor.getString(offset + 2), // meetingId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // callerId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // callerNickname
                new Date(cursor.getLong(offset + 5)), // date
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // meetingTheme
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MeetingRecord entity, int offset) {
        // Fills an existing entity in place, using the same column order and null handling as the
        // constructor path above.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomerId(cursor.getString(offset + 1));
        entity.setMeetingId(cursor.getString(offset + 2));
        entity.setCallerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCallerNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(new Date(cursor.getLong(offset + 5)));
        entity.setMeetingTheme(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(MeetingRecord entity, long rowId) {
        // Writes the SQLite row id into recordId, so hasKey is true from then on.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MeetingRecord entity) {
        if (entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeetingRecord entity) {
        // Reads the entity directly, so unlike getKey it expects a non-null entity.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity MeetingRecord.<br/> Can be used for QueryBuilder and for referencing
     * column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 match the cursor offsets used by readEntity; the flag true marks
         * recordId as the primary key mapped to _id.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "_id");
        public final static Property CustomerId = new Property(1, String.class, "customerId", false,
                "CUSTOMER_ID");
        public final static Property MeetingId = new Property(2, String.class, "meetingId", false,
                "MEETING_ID");
        public final static Property CallerId = new Property(3, Long.class, "callerId", false,
                "CALLER_ID");
        public final static Property CallerNickname = new Property(4, String.class,
                "callerNickname", false, "CALLER_NICKNAME");
        /**
         * The date property declares java.util.Date as its type, while the column itself holds
         * milliseconds as an INTEGER.
         */
        public final static Property Date = new Property(5, Date.class, "date", false, "DATE");
        public final static Property MeetingTheme = new Property(6, String.class, "meetingTheme",
                false, "MEETING_THEME");

    }



}
