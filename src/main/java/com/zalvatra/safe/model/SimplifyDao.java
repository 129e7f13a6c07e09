/*
 * Shortens calls to BaseDao's long query methods by filling in fixed arguments. Every overload
 * passes false as the fourth argument and null for the trailing ones, except where the caller
 * supplies a where clause, an order, a limit or a column string. Results are lists of row maps, a
 * single map, or single-column lists of Integer, Float, String or byte arrays. CommonEntryDao
 * calls these with its own table name.
 */
package com.zalvatra.safe.model;

import android.content.Context;

import com.sj.dbtemplate.BaseDao;

import java.util.ArrayList;
import java.util.Map;

/**
 * Function:sql语句的简化方法
 * Accessers: 获取类型数据方法
 * ClassName: SimplifyDao
 */
public class SimplifyDao extends BaseDao {
	/*
	 * getMapList 方法
	 */
	//查询所有的list
	protected ArrayList<Map<String, Object>> getMapList(Context context, String table) {
		// With a null where clause and all options null, every row of the table is read.
		return getMapList(context, table, null, false, null, null, null, null);
	}
	//带条件的查询
	protected ArrayList<Map<String, Object>> getMapList(Context context, String table, String whereClause) {
		return getMapList(context, table, whereClause, false, null, null, null, null);
	}
	//带字符串型条件的查询
	protected ArrayList<Map<String, Object>> getMapList(Context context, String table, String columnName, String columnString) {
		// columnName fills BaseDao's where-clause position and columnString goes last; this
		// differs from the three-argument form above.
		return getMapList(context, table, columnName, false, null, null, null, columnString);
	}

	/*
	 * getIntegerList
	 * */
	//整型列查询
	protected ArrayList<Integer> getIntegerList(Context context, String table, String columnName) {
		// columnName is the column read; the null fifth argument means no filter.
		return getIntegerList(context, table, columnName, false, null, null, null, null, null);
	}
	//带条件的整型列查询
	protected ArrayList<Integer> getIntegerList(Context context, String table, String columnName, String whereClause) {
		// The filter goes in the fifth position, after the false flag.
		return getIntegerList(context, table, columnName, false, whereClause, null, null, null, null);
	}


	/*
	 * getFloatList
	 * */
	//浮点型列查询
	protected ArrayList<Float> getFloatList(Context context, String table, String columnName) {
		return getFloatList(context, table, columnName, false, null, null, null, null, null);
	}
	//带条件的浮点型列查询
	protected ArrayList<Float> getFloatList(Context context, String table, String columnName, String whereClause) {
		return getFloatList(context, table, columnName, false, whereClause, null, null, null, null);
	}


	/*
	 * getStringList
	 * */
	//字符串型列查询
	protected ArrayList<String> getStringList(Context context, String table, String columnName) {
		return getStringList(context, table, columnName, false, null, null, null, null, null);
	}
	//带条件的字符串型列查询
	protected ArrayList<String> getStringList(Context context, String table, String columnName, String whereClause) {
		return getStringList(context, table, columnName, false, whereClause, null, null, null, null);
	}

	protected ArrayList<byte[]> getBlobList(Context context, String table, String columnName) {
		// Returns raw column bytes in the same shape as the other typed lists.
		return getBlobList(context, table, columnName, false, null, null, null, null, null);
	}

	protected ArrayList<byte[]> getBlobList(Context context, String table, String columnName, String whereClause) {
		return getBlobList(context, table, columnName, false, whereClause, null, null, null, null);
	}

	/*
	 * getMap
	 * */
	protected Map<String, Object> getMap(Context context , String table , String whereClause) {
		// Returns one row chosen by whereClause.
		return getMap(context, table, whereClause, false, null, null, null, null);
	}
	protected Map<String, Object> getMap(Context context , String table , String whereClause, String orderBy, String limit) {
		// orderBy and limit fill the seventh and eighth positions, so the caller decides which row
		// comes first.
		return getMap(context, table, whereClause, false, null, null, orderBy, limit);
	}
}
