/*
 * Opens the conference database and, on a schema version change, hands it to MigrationHelper to
 * carry the meeting record and meeting detail tables across. The listener lets MigrationHelper
 * drop and recreate every table through DaoMaster at the steps it picks, and each callback logs
 * its flag before acting.
 */
package com.zalmevik.conference.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalmevik.conference.engine.utils.LogUtil;

import org.greenrobot.greendao.database.Database;

public class ConferenceSQLiteOpenHelper extends DaoMaster.DevOpenHelper {
    private static final String TAG = ConferenceSQLiteOpenHelper.class.getSimpleName();

    public ConferenceSQLiteOpenHelper(Context context, String name,
                                      SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        LogUtil.d(TAG, "ConferenceSQLiteOpenHelper");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "onUpgrade oldVersion:", oldVersion, ",newVersion:", newVersion);
        // Only MeetingRecordDao and MeetingDetailDao are listed, so any other DAO's table is left
        // to the drop and create callbacks alone.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                LogUtil.d(TAG, "ifNotExists:", ifNotExists);
                DaoMaster.createAllTables(db, ifNotExists);

            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                LogUtil.d(TAG, "ifExists:", ifExists);
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, MeetingRecordDao.class, MeetingDetailDao.class);


    }
}
