/*
 * Reads rows from the "QuestionClass" table, which CommonEntryDao derives from this class name.
 * They are filtered by the saved work type and language preferences.
 */
package com.zalvatra.safe.model;

import android.content.Context;
import android.util.Log;

import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.Xml_Operate_worktype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
* Function:执行sql语句接口
* ClassName: QuestionClassService
*/
public class QuestionClassService extends CommonEntryDao{
    private HashMap<Integer,Integer> examMap;
    private Xml_Operate_worktype xml_Operate_worktype;
    public QuestionClassService() {
		super();
	}
	
	/**
	 * language "1" selects langType 0 and "2" selects langType 1. Any other value leaves the
	 * clause as "".
	 */
	public ArrayList<Map<String, Object>> getzhangjieEntryList(Context context) {
		xml_Operate_worktype=new Xml_Operate_worktype(context);
		xml_Operate_worktype.ReadXml();
		String language=SPUtil.getString(context, "language");
		String worktype=SPUtil.getString(context, "worktype");
		String wheres = "";
		if(language.equals("1")){
			// For example, worktype "5" with language "1" gives "type=5 and langType in (0)". The
			// value is concatenated unquoted.
			wheres = "type="+worktype+" and langType in (0)";
		}else if (language.equals("2")){
			wheres = "type="+worktype+" and langType in (1)";
		}

		Log.e("====id",wheres);
		return super.getEntryList(context, wheres);
	}
}
