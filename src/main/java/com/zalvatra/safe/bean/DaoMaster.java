/*
 * Builds the greenDAO entry point for the question bank and examination record tables. It creates
 * or drops both tables, registers both DAO classes against schema version 1, and hands out
 * sessions that share that registration. The OpenHelper subclasses create the tables on a fresh
 * database, and on an upgrade DevOpenHelper drops both tables and recreates them.
 */
package com.zalvatra.safe.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the DaoMaster superclass and OpenHelper; raising it makes
     * DevOpenHelper.onUpgrade drop both tables, so every stored question and record is lost.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        QuestionBankDao.createTable(db, ifNotExists);
        ExaminationRecordDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        QuestionBankDao.dropTable(db, ifExists);
        ExaminationRecordDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(QuestionBankDao.class);
        registerDaoClass(ExaminationRecordDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses a session-scoped identity map, so loading the same row twice in
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate only runs for a newly created database, where
            // neither table exists yet.
            createAllTables(db, false);
        }
    }

    /** 升级时删除并重建所有表 */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing when a table is missing; onCreate then
            // rebuilds both empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
