/*
 * Maps ExaminationRecord objects to rows of EXAMINATION_RECORD and back for greenDAO. Properties
 * fixes each field's column index and name, createTable builds the columns in the same order,
 * bindValues fills statement slots 1 to 9, and readEntity reads columns offset through offset+8 in
 * that order, so all four must change together. After an insert, the generated row id is written
 * back into the entity.
 */
package com.zalvatra.safe.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ExaminationRecordDao extends AbstractDao<ExaminationRecord, Long> {

    public static final String TABLENAME = "EXAMINATION_RECORD";

    public static class Properties {
        /**
         * Each ordinal (0 to 8) is the offset readEntity adds to its start column and is one less
         * than the matching bind slot in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ErrorCount = new Property(1, int.class, "errorCount", false, "ERROR_COUNT");
        public final static Property CorrectCount = new Property(2, int.class, "correctCount", false, "CORRECT_COUNT");
        public final static Property Accuracy = new Property(3, String.class, "accuracy", false, "ACCURACY");
        public final static Property Score = new Property(4, String.class, "score", false, "SCORE");
        public final static Property UseTime = new Property(5, String.class, "useTime", false, "USE_TIME");
        public final static Property Desc = new Property(6, String.class, "desc", false, "DESC");
        public final static Property Time = new Property(7, String.class, "time", false, "TIME");
        public final static Property Analog = new Property(8, boolean.class, "analog", false, "ANALOG");
    }

    public ExaminationRecordDao(DaoConfig config) {
        super(config);
    }

    public ExaminationRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EXAMINATION_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ERROR_COUNT\" INTEGER NOT NULL ," +
                "\"CORRECT_COUNT\" INTEGER NOT NULL ," +
                "\"ACCURACY\" TEXT," +
                "\"SCORE\" TEXT," +
                "\"USE_TIME\" TEXT," +
                "\"DESC\" TEXT," +
                "\"TIME\" TEXT," +
                "\"ANALOG\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXAMINATION_RECORD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExaminationRecord entity) {
        // Statements are reused, and null fields below skip their bind, so clearing first is what
        // leaves a skipped slot as NULL instead of the previous entity's value.
        stmt.clearBindings();
        // A null id leaves slot 1 unbound, so the AUTOINCREMENT key is generated by SQLite.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getErrorCount());
        stmt.bindLong(3, entity.getCorrectCount());
        // The five text fields fill slots 4 to 8: texts[0] (accuracy) goes to slot 4 and texts[4]
        // (time) to slot 8, and a null entry stays unbound and is stored as NULL.
        String[] texts = {entity.getAccuracy(), entity.getScore(), entity.getUseTime(), entity.getDesc(), entity.getTime()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 4, texts[i]);
            }
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0 in the NOT NULL ANALOG
        // column.
        stmt.bindLong(9, entity.getAnalog() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExaminationRecord entity) {
        // Wraps the platform statement so both bind paths share one implementation.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ExaminationRecord readEntity(Cursor cursor, int offset) {
        ExaminationRecord entity = new ExaminationRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExaminationRecord entity, int offset) {
        // The offset lets the entity start at any column of a cursor; a NULL id column is read as
        // null, so the entity counts as unsaved.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setErrorCount(cursor.getInt(offset + 1));
        entity.setCorrectCount(cursor.getInt(offset + 2));
        entity.setAccuracy(cursor.getString(offset + 3));
        entity.setScore(cursor.getString(offset + 4));
        entity.setUseTime(cursor.getString(offset + 5));
        entity.setDesc(cursor.getString(offset + 6));
        entity.setTime(cursor.getString(offset + 7));
        // Any non-zero stored value reads back as true.
        entity.setAnalog(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ExaminationRecord entity, long rowId) {
        // Writing the generated id into the entity lets later updates and deletes find the same
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ExaminationRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ExaminationRecord entity) {
        // Throws on a null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
