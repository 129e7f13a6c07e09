/*
 * Reads and writes QuestionBank rows in the "data.db" database through a DAO session. getInstance
 * builds one shared instance, whose constructor opens the helper, a writable database, a session
 * and the QuestionBankDao that every other method uses. Queries return either entity lists or
 * lists of maps keyed "question", "type", "imageurl", "answer" and "opt1" to "opt4". The collected
 * list adds "description". chapter collapses the rows into unit and title pairs.
 * searchExaminationAll looks questions up by QID and falls back to shuffle, which returns at most
 * 50 random questions.
 */
package com.zalvatra.safe.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvatra.safe.bean.DaoMaster;
import com.zalvatra.safe.bean.DaoSession;
import com.zalvatra.safe.bean.QuestionBank;
import com.zalvatra.safe.bean.QuestionBankDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

///数据库
public class DbControllerDao {
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper mHelper;
    private Context context;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private QuestionBankDao questionBankDao;
    /**
     * Checked once without the lock and again inside it, so only the first caller constructs the
     * instance. That first caller's context is the one kept; later contexts are ignored.
     */
    private static DbControllerDao mDbController;

    public static DbControllerDao getInstance(Context context){
        if(mDbController==null)
        {
            synchronized(DbControllerDao.class ){
                if(mDbController==null)
                    mDbController=new DbControllerDao(context);
            }
        }
        return mDbController;
    }

    /**
     * Opening the writable database here means construction already touches data.db before any
     * query runs.
     */
    public DbControllerDao(Context context) {
        this.context = context;
        mHelper = new DaoMaster.DevOpenHelper(context, "data.db", null);//创建数据库
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        questionBankDao = mDaoSession.getQuestionBankDao();
    }

    private SQLiteDatabase getReadableDatabase() {
        // The helper is only rebuilt when it is null.
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(context, "data.db", null);
        }
        return mHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(context, "data.db", null);
        }
        return mHelper.getWritableDatabase();
    }

    public void insertOrReplace(QuestionBank questionBank) {
        questionBankDao.insertOrReplace(questionBank);
    }
    /**
     * Returns the long produced by insertOrReplace; an existing row with the same key is replaced
     * rather than duplicated.
     */
    public long insert(QuestionBank questionBank) {
        return questionBankDao.insertOrReplace(questionBank);
    }
    public void insert(List<QuestionBank> list) {
        // The whole list is written in one transaction.
        questionBankDao.insertOrReplaceInTx(list);
    }
/////////////////////查询全部//////////////////
    public List<QuestionBank> searchAll() {
        return questionBankDao.queryBuilder().list();
    }
//////////////查询错题////////////////
    public ArrayList<Map<String, Object>> getErrorEntryList() {
        // Only rows whose WrongQuestion flag is true. Unlike the collected list, these maps carry
        // no "description" key.
        List<QuestionBank> questionBanks = questionBankDao.queryBuilder().where(QuestionBankDao.Properties.WrongQuestion.eq(true)).build().list();
        ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < questionBanks.size(); i++) {
            QuestionBank questionBank = questionBanks.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("question", questionBank.getTitle());
            map.put("type", questionBank.getQType());
            map.put("imageurl",questionBank.getImage());
            map.put("answer",questionBank.getAnswer());
            map.put("opt1", questionBank.getA());
            map.put("opt2", questionBank.getB());
            map.put("opt3", questionBank.getC());
            map.put("opt4", questionBank.getD());
            // Index i always equals the current size, so this appends and keeps query order.
            dataList.add(i,map);
        }
        return dataList;
    }
//////////////查询收藏///////
    public ArrayList<Map<String, Object>> getCollectedEntryList() {
        // Only rows whose Collection flag is true; "description" takes the unit title.
        List<QuestionBank> questionBanks = questionBankDao.queryBuilder().where(QuestionBankDao.Properties.Collection.eq(true)).build().list();
        ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < questionBanks.size(); i++) {
            QuestionBank questionBank = questionBanks.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("question", questionBank.getTitle());
            map.put("type", questionBank.getQType());
            map.put("imageurl",questionBank.getImage());
            map.put("answer",questionBank.getAnswer());
            map.put("description", questionBank.getUnitTitle());
            map.put("opt1", questionBank.getA());
            map.put("opt2", questionBank.getB());
            map.put("opt3", questionBank.getC());
            map.put("opt4", questionBank.getD());
            dataList.add(i,map);
        }
        return dataList;
    }
    ////////////////////查询章节/////////////////////
    public ArrayList<Map<String, Object>> chapter(){
        // Loads every row just to collect distinct units.
        List<QuestionBank> questionBanks = questionBankDao.queryBuilder().build().list();
        // A single shared map, so a repeated unit overwrites its earlier title and the last row
        // seen wins.
        Map<String, Object> map = new HashMap<String, Object>();
        ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        int i= 0;
               for (int r = 0; r < questionBanks.size(); r++) {
            QuestionBank questionBank = questionBanks.get(r);
            map.put(questionBank.getUnit(),questionBank.getUnitTitle());
        }
            // Output order follows HashMap iteration, not unit order. For example, rows (1,"A"),
            // (1,"A"), (2,"B") produce two maps {_id 1, "A"} and {_id 2, "B"} in an unspecified
            // order.
            Iterator it=map.entrySet().iterator();
       while(it.hasNext())
       {
           Map<String, Object> map2 = new HashMap<String, Object>();
           java.util.Map.Entry entry=(java.util.Map.Entry)it.next();
           map2.put("_id",entry.getKey());
           map2.put("description",entry.getValue());
           dataList.add(i,map2);
           i++;
       }

        return dataList;
    }
    public List<QuestionBank> getErrorQuestionBankList(){
        return questionBankDao.queryBuilder().where(QuestionBankDao.Properties.WrongQuestion.eq(true)).build().list();
    }
    public List<QuestionBank> getCollectedQuestionBankList(){
        return questionBankDao.queryBuilder().where(QuestionBankDao.Properties.Collection.eq(true)).build().list();
    }

    public List<QuestionBank> searchUnitAll(int id) {
        // The id is compared as text; for example, 3 becomes "3".
        return questionBankDao.queryBuilder().where(QuestionBankDao.Properties.Unit.eq(""+id)).build().list();
    }
/////////////////////查询模拟考试///////////////////
    public List<QuestionBank> searchExaminationAll(String... str) {
        List<QuestionBank> questionBanks = new ArrayList<QuestionBank>();
        for (int i = 0; i < str.length; i++) {
            // Each QID is looked up on its own. QIDs with no row are skipped.
            QuestionBank questionBank = questionBankDao.queryBuilder().where(QuestionBankDao.Properties.QID.eq(str[i])).build().unique();
            if (questionBank != null) {
                questionBanks.add(questionBank);
            }
        }
        // shuffle runs even when the lookup found rows, so the full table is still loaded and
        // shuffled.
        List<QuestionBank> shuffled = shuffle();

        // For example, ("q1", "x") with only q1 stored returns [q1]. No arguments, or all misses,
        // returns the random selection.
        return (questionBanks.size() == 0) ? shuffled : questionBanks;
    }

    public List<QuestionBank> shuffle() {
        // Goes through the shared instance rather than this one, then shuffles the loaded list in
        // place.
        List<QuestionBank> questionBanks = DbControllerDao.getInstance(context).searchAll();
        Collections.shuffle(questionBanks);
        for (int i = 0; i < questionBanks.size(); i++) {
            Log.e("questionBanks", questionBanks.get(i).getQID());
        }
        // Returns a view of the first min(50, n) shuffled rows. For example, 120 rows give 50, and
        // 30 rows give all 30.
        return questionBanks.subList(0, Math.min(50, questionBanks.size()));
    }
}
