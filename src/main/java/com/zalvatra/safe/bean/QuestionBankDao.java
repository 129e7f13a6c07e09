/*
 * Maps QuestionBank objects to rows of QUESTION_BANK and back for greenDAO. The Property ordinals,
 * the column order in createTable, the bind slots in bindValues (ordinal plus one) and the cursor
 * offsets in readEntity all follow one sequence of 14 columns, so adding or moving a field means
 * changing all four. Unlike ExaminationRecordDao, every non-key column is nullable, including both
 * boolean flags.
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

public class QuestionBankDao extends AbstractDao<QuestionBank, Long> {

    public static final String TABLENAME = "QUESTION_BANK";

    public static class Properties {
        /**
         * Each ordinal is the column's offset from the entity's start column in a cursor, and each
         * column name must match the name createTable uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property QID = new Property(1, String.class, "QID", false, "QID");
        public final static Property Title = new Property(2, String.class, "Title", false, "TITLE");
        public final static Property QType = new Property(3, String.class, "QType", false, "QTYPE");
        public final static Property Image = new Property(4, String.class, "Image", false, "IMAGE");
        public final static Property Answer = new Property(5, String.class, "Answer", false, "ANSWER");
        public final static Property A = new Property(6, String.class, "A", false, "A");
        public final static Property B = new Property(7, String.class, "B", false, "B");
        public final static Property C = new Property(8, String.class, "C", false, "C");
        public final static Property D = new Property(9, String.class, "D", false, "D");
        public final static Property Unit = new Property(10, String.class, "Unit", false, "UNIT");
        public final static Property UnitTitle = new Property(11, String.class, "UnitTitle", false, "UNIT_TITLE");
        public final static Property WrongQuestion = new Property(12, Boolean.class, "WrongQuestion", false, "WRONG_QUESTION");
        public final static Property Collection = new Property(13, Boolean.class, "Collection", false, "COLLECTION");
    }

    public QuestionBankDao(DaoConfig config) {
        super(config);
    }

    public QuestionBankDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // QID TEXT UNIQUE makes SQLite reject a second row with the same QID, and the flag columns
        // lack NOT NULL so they can hold the boxed Boolean's null.
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION_BANK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"QID\" TEXT UNIQUE ," +
                "\"TITLE\" TEXT," +
                "\"QTYPE\" TEXT," +
                "\"IMAGE\" TEXT," +
                "\"ANSWER\" TEXT," +
                "\"A\" TEXT," +
                "\"B\" TEXT," +
                "\"C\" TEXT," +
                "\"D\" TEXT," +
                "\"UNIT\" TEXT," +
                "\"UNIT_TITLE\" TEXT," +
                "\"WRONG_QUESTION\" INTEGER," +
                "\"COLLECTION\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION_BANK\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuestionBank entity) {
        // Statements are reused, and null fields below are skipped rather than bound, so clearing
        // is what turns a skipped slot into NULL instead of the last entity's value.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // Eleven strings in column order, from QID to UnitTitle, fill slots 2 to 12: texts[0]
        // (QID) goes to slot 2 and texts[10] (UnitTitle) goes to slot 12.
        String[] texts = {entity.getQID(), entity.getTitle(), entity.getQType(), entity.getImage(), entity.getAnswer(),
                entity.getA(), entity.getB(), entity.getC(), entity.getD(), entity.getUnit(), entity.getUnitTitle()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        // A null flag stays unbound and is stored as NULL; true and false become 1 and 0.
        if (entity.getWrongQuestion() != null) {
            stmt.bindLong(13, entity.getWrongQuestion() ? 1L : 0L);
        }
        if (entity.getCollection() != null) {
            stmt.bindLong(14, entity.getCollection() ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QuestionBank entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public QuestionBank readEntity(Cursor cursor, int offset) {
        QuestionBank entity = new QuestionBank();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, QuestionBank entity, int offset) {
        // The id is null when its column is NULL, which makes hasKey report the entity as unsaved.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setQID(cursor.getString(offset + 1));
        entity.setTitle(cursor.getString(offset + 2));
        entity.setQType(cursor.getString(offset + 3));
        entity.setImage(cursor.getString(offset + 4));
        entity.setAnswer(cursor.getString(offset + 5));
        entity.setA(cursor.getString(offset + 6));
        entity.setB(cursor.getString(offset + 7));
        entity.setC(cursor.getString(offset + 8));
        entity.setD(cursor.getString(offset + 9));
        entity.setUnit(cursor.getString(offset + 10));
        entity.setUnitTitle(cursor.getString(offset + 11));
        // isNull is checked first so that a NULL flag reads back as null, kept apart from a stored
        // 0, which reads back as false.
        entity.setWrongQuestion(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setCollection(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(QuestionBank entity, long rowId) {
        // Copies the generated row id into the entity so later updates and deletes target this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(QuestionBank entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(QuestionBank entity) {
        // Unlike getKey, this does not guard against a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
