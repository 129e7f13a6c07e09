// Stand-in for the dbtemplate library's BaseDao: plain SQLite queries on one database file, base.db.
package com.sj.dbtemplate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseDao {
    private SQLiteOpenHelper helper;

    private SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "base.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static Object read(Cursor c, int i, int type) {
        switch (type) {
            case Cursor.FIELD_TYPE_INTEGER:
                return c.getInt(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return c.getFloat(i);
            case Cursor.FIELD_TYPE_STRING:
                return c.getString(i);
            case Cursor.FIELD_TYPE_BLOB:
                return c.getBlob(i);
            default:
                return null;
        }
    }

    protected ArrayList<Map<String, Object>> getMapList(Context context, String table, String where, boolean distinct,
                                                        String groupBy, String having, String orderBy, String limit) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Cursor c = db(context).query(distinct, table, null, where, null, groupBy, having, orderBy, limit);
        while (c.moveToNext()) {
            Map<String, Object> row = new HashMap<String, Object>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.put(c.getColumnName(i), read(c, i, c.getType(i)));
            }
            list.add(row);
        }
        c.close();
        return list;
    }

    protected Map<String, Object> getMap(Context context, String table, String where, boolean distinct,
                                         String groupBy, String having, String orderBy, String limit) {
        ArrayList<Map<String, Object>> list = getMapList(context, table, where, distinct, groupBy, having, orderBy, limit);
        return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> values(Context context, String table, String column, boolean distinct, String where,
                                    String groupBy, String having, String orderBy, String limit, int type) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor c = db(context).query(distinct, table, new String[]{column}, where, null, groupBy, having, orderBy, limit);
        while (c.moveToNext()) {
            list.add((T) read(c, 0, type));
        }
        c.close();
        return list;
    }

    protected ArrayList<Integer> getIntegerList(Context context, String table, String column, boolean distinct,
                                                String where, String groupBy, String having, String orderBy, String limit) {
        return values(context, table, column, distinct, where, groupBy, having, orderBy, limit, Cursor.FIELD_TYPE_INTEGER);
    }

    protected ArrayList<Float> getFloatList(Context context, String table, String column, boolean distinct,
                                            String where, String groupBy, String having, String orderBy, String limit) {
        return values(context, table, column, distinct, where, groupBy, having, orderBy, limit, Cursor.FIELD_TYPE_FLOAT);
    }

    protected ArrayList<String> getStringList(Context context, String table, String column, boolean distinct,
                                              String where, String groupBy, String having, String orderBy, String limit) {
        return values(context, table, column, distinct, where, groupBy, having, orderBy, limit, Cursor.FIELD_TYPE_STRING);
    }

    protected ArrayList<byte[]> getBlobList(Context context, String table, String column, boolean distinct,
                                            String where, String groupBy, String having, String orderBy, String limit) {
        return values(context, table, column, distinct, where, groupBy, having, orderBy, limit, Cursor.FIELD_TYPE_BLOB);
    }

    protected boolean add(Context context, String table, ContentValues values) {
        return db(context).insert(table, null, values) != -1;
    }

    protected boolean update(Context context, String table, ContentValues values, String where) {
        return db(context).update(table, values, where, null) > 0;
    }

    protected boolean delete(Context context, String table, String where) {
        return db(context).delete(table, where, null) > 0;
    }

    protected boolean checkTableExist(Context context, String table) {
        Cursor c = db(context).rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    protected void createTable(Context context, String table, String columns) {
        db(context).execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }

    protected void dropTable(Context context, String table) {
        db(context).execSQL("DROP TABLE IF EXISTS " + table);
    }
}
