/*
 * Keeps the local history of meetings this device joined in meeting_record.db through a single
 * lazily built instance that holds the record and detail DAOs. Adding a record either replaces the
 * rows for the same meeting id or, once the table holds 100 rows and the id is new, deletes the
 * oldest row first. The read methods sort by date, newest first, and keep only the first row seen
 * for each meeting id.
 */
package com.zalmevik.conference.record;

import com.zalmevik.conference.util.BaseUtil;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地入会记录: the meetings this device joined, newest first, kept in SQLite through greenDAO.
 */
public class MeetingRecorder {
    private static final String DB_NAME = "meeting_record.db";
    private static final int MAX_RECORDS = 100;
    private static MeetingRecorder sInstance;
    private final MeetingRecordDao mRecordDao;
    private final MeetingDetailDao mDetailDao;

    private MeetingRecorder() {
        // BaseUtil.sApp must already be set when get() is first called, because the helper opens
        // the database with it.
        ConferenceSQLiteOpenHelper helper = new ConferenceSQLiteOpenHelper(BaseUtil.sApp, DB_NAME, null);
        DaoSession session = new DaoMaster(helper.getWritableDb()).newSession();
        mRecordDao = session.getMeetingRecordDao();
        mDetailDao = session.getMeetingDetailDao();
    }

    public static synchronized MeetingRecorder get() {
        if (sInstance == null) {
            sInstance = new MeetingRecorder();
        }
        return sInstance;
    }

    /**
     * Keeps one record per meeting id; at MAX_RECORDS the oldest record makes room.
     */
    public void addMeetingRecord(MeetingRecord record) {
        // Example: with 100 rows and meeting id 123 not yet stored, the oldest row is deleted and
        // the count stays 100; if 123 is already stored, its rows are replaced instead.
        if (getCount() >= MAX_RECORDS && mRecordDao.queryBuilder()
                .where(MeetingRecordDao.Properties.MeetingId.eq(record.getMeetingId())).count() == 0) {
            removeAndInsert(record);
        } else {
            insertOrReplaceByMeetingId(record);
        }
    }

    /**
     * One record per meeting id, the latest first.
     */
    public List<MeetingRecord> getMeetingRecordsDistinct() {
        return distinct(mRecordDao.queryBuilder());
    }

    public List<MeetingRecord> selectLikeMeetingRecord(String meetingId) {
        // Matches any meeting id that contains the text, so "12" finds "5123"; a % or _ in the
        // text also acts as a wildcard.
        return distinct(mRecordDao.queryBuilder().where(MeetingRecordDao.Properties.MeetingId.like("%" + meetingId + "%")));
    }

    public void deleteAllData() {
        mRecordDao.deleteAll();
        mDetailDao.deleteAll();
    }

    public long getCount() {
        // Counts rows, not distinct meeting ids.
        return mRecordDao.count();
    }

    /**
     * Removes the oldest record, then inserts this one.
     */
    public synchronized void removeAndInsert(MeetingRecord record) {
        // Ascending date order with limit 1 picks the single oldest row; on an empty table the
        // list is empty and nothing is deleted.
        List<MeetingRecord> oldest = mRecordDao.queryBuilder().orderAsc(MeetingRecordDao.Properties.Date).limit(1).list();
        mRecordDao.deleteInTx(oldest);
        mRecordDao.insert(record);
    }

    public synchronized void insertOrReplaceByMeetingId(MeetingRecord record) {
        mRecordDao.queryBuilder().where(MeetingRecordDao.Properties.MeetingId.eq(record.getMeetingId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // The bulk delete leaves deleted entities in the identity scope, so detaching all of them
        // stops later queries from returning cached objects for rows that no longer exist.
        mRecordDao.detachAll();
        mRecordDao.insert(record);
    }

    private List<MeetingRecord> distinct(QueryBuilder<MeetingRecord> builder) {
        List<MeetingRecord> records = new ArrayList<>();
        Set<String> meetingIds = new HashSet<>();
        for (MeetingRecord record : builder.orderDesc(MeetingRecordDao.Properties.Date).list()) {
            // HashSet.add returns false for an id already seen, so only the newest row of each
            // meeting is kept.
            if (meetingIds.add(record.getMeetingId())) {
                records.add(record);
            }
        }
        return records;
    }
}
