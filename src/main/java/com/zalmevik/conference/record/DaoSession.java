/*
 * Holds one DAO for each entity type, meeting details and meeting records, each built on its own
 * copy of the shared DaoConfig with an identity scope of the requested type. Registering them lets
 * the base session route entity operations to the matching DAO. clear() empties both identity
 * scopes.
 */
package com.zalmevik.conference.record;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig meetingDetailDaoConfig;
    private final DaoConfig meetingRecordDaoConfig;

    private final MeetingDetailDao meetingDetailDao;
    private final MeetingRecordDao meetingRecordDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends
            AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is not shared with other sessions;
        // the map must hold an entry for each DAO class, or get returns null and the clone call
        // throws.
        meetingDetailDaoConfig = daoConfigMap.get(MeetingDetailDao.class).clone();
        meetingDetailDaoConfig.initIdentityScope(type);

        meetingRecordDaoConfig = daoConfigMap.get(MeetingRecordDao.class).clone();
        meetingRecordDaoConfig.initIdentityScope(type);

        // The DAOs are built after their scopes are set up, so they start with a working cache.
        meetingDetailDao = new MeetingDetailDao(meetingDetailDaoConfig, this);
        meetingRecordDao = new MeetingRecordDao(meetingRecordDaoConfig, this);

        registerDao(MeetingDetail.class, meetingDetailDao);
        registerDao(MeetingRecord.class, meetingRecordDao);
    }

    /**
     * Drops cached entities, so later loads read fresh rows instead of returning earlier
     * instances.
     */
    public void clear() {
        meetingDetailDaoConfig.clearIdentityScope();
        meetingRecordDaoConfig.clearIdentityScope();
    }

    public MeetingDetailDao getMeetingDetailDao() {
        return meetingDetailDao;
    }

    public MeetingRecordDao getMeetingRecordDao() {
        return meetingRecordDao;
    }

}
