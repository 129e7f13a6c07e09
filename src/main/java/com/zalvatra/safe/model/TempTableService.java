/*
 * Manages tables named by the caller, unlike the fixed-table methods it inherits. It can check
 * whether a table exists, create it with an auto-increment tempId and an _id column, drop it, and
 * insert a row. The derived table "TempTable" is used only by the inherited fixed-table methods.
 */
package com.zalvatra.safe.model;

import android.content.ContentValues;
import android.content.Context;

public class TempTableService extends CommonEntryDao {

	
	
	public TempTableService() {
		super();
	}
	@Override
	public boolean checkTableExist(Context context, String tableName) {
		return super.checkTableExist(context, tableName);
	}
	public void createTable(Context context, String tableName) {
		// Builds "tempId  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,_id  INTEGER NOT NULL"; the
		// doubled spaces are harmless in SQL.
		String columns = "tempId " + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + "_id " + " INTEGER NOT NULL";
		super.createTable(context, tableName, columns);
	}
	@Override
	public void dropTable(Context context, String tableName) {
		super.dropTable(context, tableName);
	}
	@Override
	public boolean add(Context context, String tableName, ContentValues values) {
		return super.add(context, tableName, values);
	}
}
