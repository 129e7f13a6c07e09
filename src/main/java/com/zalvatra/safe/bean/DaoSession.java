/*
 * Holds one DAO per entity for a single session. Each DAO gets its own clone of the shared config
 * from DaoMaster, set up with an identity scope of the requested type, so separate sessions do not
 * share cached entities.
 */
package com.zalvatra.safe.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final QuestionBankDao questionBankDao;
    private final ExaminationRecordDao examinationRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning before initIdentityScope leaves the master's config map untouched and gives this
        // session its own cache; if a DAO class was not registered in DaoMaster, get returns null
        // and this line throws.
        DaoConfig questionBankDaoConfig = daoConfigMap.get(QuestionBankDao.class).clone();
        questionBankDaoConfig.initIdentityScope(type);
        DaoConfig examinationRecordDaoConfig = daoConfigMap.get(ExaminationRecordDao.class).clone();
        examinationRecordDaoConfig.initIdentityScope(type);
        questionBankDao = new QuestionBankDao(questionBankDaoConfig, this);
        examinationRecordDao = new ExaminationRecordDao(examinationRecordDaoConfig, this);
        registerDao(QuestionBank.class, questionBankDao);
        registerDao(ExaminationRecord.class, examinationRecordDao);
    }

    public QuestionBankDao getQuestionBankDao() {
        return questionBankDao;
    }

    public ExaminationRecordDao getExaminationRecordDao() {
        return examinationRecordDao;
    }
}
