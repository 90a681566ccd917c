/*
 * Defines the meeting record database for greenDAO: it creates and drops the MEETING_DETAIL and
 * MEETING_RECORD tables together, and it registers both DAO classes so that each session it opens
 * can reach them. DevOpenHelper builds the tables on a fresh database and, on any version change,
 * throws away both tables and their rows.
 */
package com.zalmevik.conference.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the meeting record schema: creates and drops its tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the helper; raising it is what sets off onUpgrade on an
     * existing database.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        MeetingDetailDao.createTable(db, ifNotExists);
        MeetingRecordDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MeetingDetailDao.dropTable(db, ifExists);
        MeetingRecordDao.dropTable(db, ifExists);
    }

    /**
     * Registering both DAO classes fills daoConfigMap, which every new session takes its DAOs
     * from.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MeetingDetailDao.class);
        registerDaoClass(MeetingRecordDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope, so within one session a row loaded twice gives back the
        // same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on a new database; an upgrade drops and recreates them.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every row in both tables is lost here; only the empty schema is rebuilt.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
