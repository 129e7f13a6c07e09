/*
 * Loads the questions for a practice mode, turns each into a map of display fields, and keeps
 * per-position answer state for the question pages. The constructor picks the source by mode and
 * fills topicList and questionBankMap under matching indexes. getPagerAdapter registers this
 * controller with TopicFragment through static setters, and each page is built with only its
 * position. Answers recorded through setSelecetedChoice are also written into that position's map
 * as letters, and option order maps are kept per position.
 */
package com.zalvatra.safe.controller;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvatra.safe.activity.TopicFragmentCallBacks;
import com.zalvatra.safe.bean.QuestionBank;
import com.zalvatra.safe.fragment.TopicFragment;
import com.zalvatra.safe.model.DbControllerDao;
import com.zalvatra.safe.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题目控制：按模式取题，记录每题的作答与选项顺序
 */
public class TopicController {
    /**
     * Index i holds the option letter for choice index i (0 to 3); setSelecetedChoice and
     * getOrderMap both rely on this order.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D"};
    private Context context;
    private int mode;
    private DbControllerDao dao;
    /**
     * Entry i here and key i in questionBankMap describe the same question, and both are indexed
     * by pager position.
     */
    private ArrayList<Map<String, Object>> topicList = new ArrayList<Map<String, Object>>();
    private Map<Integer, QuestionBank> questionBankMap = new HashMap<Integer, QuestionBank>();
    private Map<Integer, Boolean> selectedFlags = new HashMap<Integer, Boolean>();
    private Map<Integer, String> selectedChoices = new HashMap<Integer, String>();
    private Map<Integer, HashMap<String, Integer>> orderMaps = new HashMap<Integer, HashMap<String, Integer>>();

    public TopicController(Context context, int mode, int subClass, int subClass2) {
        this.context = context;
        this.mode = mode;
        dao = DbControllerDao.getInstance(context);
        List<QuestionBank> banks;
        // Modes 1 and 4 share one query, mode 2 filters by subClass (subClass2 is never used),
        // mode 3 loads the error list, and any other value loads every question.
        switch (mode) {
            case 1:
            case 4:
                banks = dao.searchExaminationAll();
                break;
            case 2:
                banks = dao.searchUnitAll(subClass);
                break;
            case 3:
                banks = dao.getErrorQuestionBankList();
                break;
            default:
                banks = dao.searchAll();
                break;
        }
        for (int i = 0; i < banks.size(); i++) {
            QuestionBank q = banks.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", q.getQID());
            map.put("question", q.getTitle());
            map.put("type", q.getQType());
            map.put("imageurl", q.getImage());
            map.put("answer", q.getAnswer());
            map.put("opt1", q.getA());
            map.put("opt2", q.getB());
            map.put("opt3", q.getC());
            map.put("opt4", q.getD());
            // Stays empty until an answer is recorded for this position.
            map.put("examination", "");
            topicList.add(map);
            questionBankMap.put(i, q);
        }
    }

    public ArrayList<Map<String, Object>> getTopicList() {
        return topicList;
    }

    public Context getContext() {
        return context;
    }

    public int getMode() {
        return mode;
    }

    public Map<Integer, QuestionBank> getQuestionBankMap() {
        return questionBankMap;
    }

    public void updataQuestionBank(QuestionBank questionBank) {
        dao.insertOrReplace(questionBank);
    }

    public FragmentPagerAdapter getPagerAdapter(FragmentManager fm, TopicFragmentCallBacks callBacks) {
        // Both are static calls on TopicFragment, so the controller and callbacks are registered
        // on the class, not on each page created below.
        TopicFragment.setController(this);
        TopicFragment.setCallBack(callBacks);
        return new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it holds no fragment for that
                // position, and each new page is given just its position.
                return new TopicFragment(position);
            }

            @Override
            public int getCount() {
                return topicList.size();
            }
        };
    }

    public void setSelectedFlag(int position, boolean flag) {
        selectedFlags.put(position, flag);
    }

    public boolean getSelectedFlag(int position) {
        Boolean flag = selectedFlags.get(position);
        // Positions that were never set read as false.
        return flag != null && flag;
    }

    /**
     * 单选/判断为字母（如"B"），多选为勾选序号（如"0,2,"），两者都换成字母存入examination
     */
    public void setSelecetedChoice(int position, String choice) {
        selectedChoices.put(position, choice);
        String letters = choice;
        // Multiple-choice indexes become letters: "0,2," splits into "0" and "2" (split drops the
        // trailing empty piece) and gives "AC", while a single tick "1," still has a comma and
        // gives "B". A letter such as "B" has no comma and is stored unchanged. An index above 3
        // or a non-number throws.
        if (choice.contains(",")) {
            letters = "";
            for (String index : choice.split(",")) {
                letters += LETTERS[Integer.parseInt(index)];
            }
        }
        topicList.get(position).put("examination", letters);
    }

    public String getSelecetedChoice(int position) {
        String choice = selectedChoices.get(position);
        // Returns an empty string, not null, for an unanswered position.
        return choice == null ? "" : choice;
    }

    /**
     * The type argument is not used: every call returns a new map with the fixed order A→0, B→1,
     * C→2, D→3.
     */
    public HashMap<String, Integer> getOrderMap(int type) {
        HashMap<String, Integer> orderMap = new HashMap<String, Integer>();
        for (int i = 0; i < LETTERS.length; i++) {
            orderMap.put(LETTERS[i], i);
        }
        return orderMap;
    }

    public HashMap<String, Integer> getSavedOrderMap(int position) {
        // Null when no order has been stored for this position.
        return orderMaps.get(position);
    }

    public void setOrderMap(int position, HashMap<String, Integer> orderMap) {
        orderMaps.put(position, orderMap);
    }

    public void setRadioButtonState(RadioGroup rg, boolean enabled) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(enabled);
        }
    }

    public RadioButton getCorrectRadioButton(RadioGroup rg, String answer) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            // Matches on the start of the button text, so answer "A" picks the first button whose
            // label begins with A, an empty answer matches the first child, and the method returns
            // null when nothing matches.
            if (rb.getText().toString().startsWith(answer)) {
                return rb;
            }
        }
        return null;
    }

    public CheckBox[] getCorrectCheckBox(RadioGroup rg, HashMap<String, Integer> orderMap, CheckBox[] boxes,
                                         String answer, String[] xuanze) {
        // Splits the answer into one-letter strings, for example "BD" into {"B","D"}; xuanze is
        // not used.
        String[] letters = new String[answer.length()];
        for (int i = 0; i < letters.length; i++) {
            letters[i] = String.valueOf(answer.charAt(i));
        }
        return getCorrectCheckBox(rg, orderMap, boxes, letters);
    }

    public CheckBox[] getCorrectCheckBox(RadioGroup rg, HashMap<String, Integer> orderMap, CheckBox[] boxes,
                                         String[] letters) {
        // The result has the same length as boxes, with each correct box at its order-map index
        // and null elsewhere. With the default order and letters {"B","D"}, four boxes give {null,
        // boxes[1], null, boxes[3]}. Letters missing from the map, or mapped past the end of the
        // array, are skipped.
        CheckBox[] result = new CheckBox[boxes.length];
        for (String letter : letters) {
            Integer index = orderMap.get(letter);
            if (index != null && index < boxes.length) {
                result[index] = boxes[index];
            }
        }
        return result;
    }

    public boolean isAnswerShow() {
        return false;
    }

    public void dataSave(int position) {
        // The key includes the mode, so mode 2 saves under "topic_position_2" and each mode keeps
        // its own last position.
        SPUtil.putInt(context, "topic_position_" + mode, position);
    }
}
