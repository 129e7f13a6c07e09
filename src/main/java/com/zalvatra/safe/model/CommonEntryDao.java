/*
 * Binds the inherited SimplifyDao queries and writes to a single table whose name is derived from
 * the concrete subclass. The table name is fixed once in the constructor. After that, each method
 * here passes that table plus the caller's arguments to the matching superclass overload and
 * returns its result unchanged. add, update and delete also log the table and their arguments
 * before delegating.
 */
package com.zalvatra.safe.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

/*
* Function:执行sql语句接口
* ClassName: CommonEntryDao
*/
public abstract class CommonEntryDao extends SimplifyDao {
	/**
	 * Set once at construction and never reassigned. For example, QuestionClassService maps to the
	 * table "QuestionClass".
	 */
	private final String tableName;
	
	private static final String SUFFIX ="Service";
	
	public CommonEntryDao() {
		// getClass() here returns the runtime subclass, so its simple name decides the table. The
		// name must contain "Service", or substring(0, -1) throws and construction fails.
		this.tableName = getTableName();
	}
//查询所有的list
	public ArrayList<Map<String, Object>> getEntryList(Context context) {
		return super.getMapList(context, tableName);
	}
//有条件的查询所有list
	public ArrayList<Map<String, Object>> getEntryList(Context context,String whereClause) {
		Log.e("==tableName",tableName);
		return super.getMapList(context, tableName,whereClause);
	}

	/**
	 * SimplifyDao's four-argument getMapList passes columnName into BaseDao's where-clause
	 * position and whereColumnValue as the last argument.
	 */
	public ArrayList<Map<String, Object>> getEntryList(Context context, String columnName,String whereColumnValue) {
		return super.getMapList(context, tableName, columnName,whereColumnValue);
	}

	protected ArrayList<Integer> getIntegerList(Context context, String columnName) {
		return super.getIntegerList(context, tableName, columnName);
	}

	@Override
	protected ArrayList<Integer> getIntegerList(Context context,
			String columnName, String whereColumnValue) {
		// whereColumnValue reaches BaseDao as the where clause for the single selected column.
		return super.getIntegerList(context, tableName, columnName,whereColumnValue);
	}

	@Override
	protected ArrayList<Float> getFloatList(Context context,String columnName, String whereColumnValue) {
		return super.getFloatList(context, tableName, columnName,whereColumnValue);
	}

	@SuppressWarnings("unused")
	protected ArrayList<Float> getFloatList(Context context, String columnName) {
		return super.getFloatList(context, tableName, columnName);
	}

	@SuppressWarnings("unused")
	protected ArrayList<String> getStringList(Context context, String columnName) {
		return super.getStringList(context, tableName, columnName);
	}

	@Override
	protected ArrayList<String> getStringList(Context context, String columnName,String whereColumnValue) {
		return super.getStringList(context, tableName, columnName,whereColumnValue);
	}

	
//元素查询
	protected Map<String, Object> getEntry(Context context, String whereClause) {
		// Returns one row as a column-to-value map, chosen by whereClause.
		return super.getMap(context, tableName,whereClause);
	}

	public boolean add(Context context, ContentValues values) {
		Log.e("===add",tableName+"values"+values);
		return super.add(context, tableName, values);
	}
//更新
	public boolean update(Context context, ContentValues setValues,String whereClause) {
		Log.e("===update",tableName+"setValues"+setValues+"whereClause"+whereClause);
		return super.update(context, tableName, setValues, whereClause);
	}
//删除
	public boolean delete(Context context, String whereClause) {
		Log.e("===delete",tableName+"whereClause"+whereClause);
		return super.delete(context, tableName, whereClause);
	}

	/**
	 * Keeps the text before the first "Service" in the simple class name. For example,
	 * "TempTableService" gives "TempTable"; the result is logged and then returned.
	 */
	private String getTableName() {
		String t = getClass().getSimpleName();
		int indexOfSuffix = t.indexOf(SUFFIX);
		Log.e("CommonEntryDao",t.substring(0,indexOfSuffix));
		return t.substring(0,indexOfSuffix);
	}
}
