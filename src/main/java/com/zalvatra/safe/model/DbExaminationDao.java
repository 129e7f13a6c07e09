/*
 * Stores ExaminationRecord rows in a separate "data1.db" database, using the same shared-instance
 * and session setup as the question store. insert stamps the current local time onto the record
 * before an insert-or-replace. searchExaminationAll filters by the Analog flag, and deleteInTx
 * removes a batch in one transaction.
 */
package com.zalvatra.safe.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvatra.safe.bean.DaoMaster;
import com.zalvatra.safe.bean.DaoSession;
import com.zalvatra.safe.bean.ExaminationRecord;
import com.zalvatra.safe.bean.ExaminationRecordDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/////////////////////////////////////////////////////模拟数据库
public class DbExaminationDao {
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper mHelper;
    private Context context;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private ExaminationRecordDao examinationRecordDao;
    /**
     * Built by the first getInstance call and reused afterwards; the first caller's context is
     * kept.
     */
    private static DbExaminationDao mDbController;
    public static DbExaminationDao getInstance(Context context) {
        if (mDbController == null)
        {
            synchronized (DbExaminationDao.class) {
                if (mDbController == null)
                    mDbController = new DbExaminationDao(context);
            }
        }
        return mDbController;
    }

    /**
     * The public constructor also allows separate instances over the same file.
     */
    public DbExaminationDao(Context context) {
        this.context = context;
        mHelper = new DaoMaster.DevOpenHelper(context, "data1.db", null);
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        examinationRecordDao = mDaoSession.getExaminationRecordDao();
    }

    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(context, "data1.db", null);
        }
        return mHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(context, "data1.db", null);
        }
        return mHelper.getWritableDatabase();
    }

    public void insertOrReplace(ExaminationRecord record) {
        // Leaves the record's time untouched, unlike insert.
        examinationRecordDao.insertOrReplace(record);
    }

    /**
     * Overwrites the caller's record time with the current moment, formatted in the default time
     * zone as year-month-day and 24-hour clock time.
     */
    public long insert(ExaminationRecord record) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = simpleDateFormat.format(date);
        record.setTime(time);
        return examinationRecordDao.insertOrReplace(record);
    }

    public List<ExaminationRecord> searchExaminationAll(boolean analog) {
        // analog selects records by their Analog flag, true for one kind and false for the other.
        return examinationRecordDao.queryBuilder().where(ExaminationRecordDao.Properties.Analog.eq(analog)).build().list();
    }

    public void deleteInTx(List<ExaminationRecord> records) {
        examinationRecordDao.deleteInTx(records);
    }

}
