/*
 * Builds, entirely in code, the page for one question at a given index, reading that question's
 * fields from a map held by a TopicController kept in static fields. Because of that,
 * setController (and setCallBack, before any navigation) must run before a page is constructed or
 * drawn. Type 1 and 3 questions become letter-prefixed radio buttons in one RadioGroup, graded as
 * soon as one is picked. Multi-choice questions become checkboxes graded when the confirm button
 * is pressed, with matching hidden radio buttons kept in the group. Each answer is written back to
 * the controller as a selected flag plus a letter or ticked indices; a wrong answer sets the
 * question bank's wrong flag, and a correct one outside exam mode (topicMode 4) clears it and asks
 * the callback to move on. When the view is rebuilt, that saved state is read back to re-tick and
 * recolor options, or, in answer-show mode, the correct option is marked.
 */
package com.zalvatra.safe.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvatra.safe.activity.TopicFragmentCallBacks;
import com.zalvatra.safe.bean.QuestionBank;
import com.zalvatra.safe.controller.TopicController;
import com.zalvatra.safe.util.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicFragment extends Fragment {
    /**
     * Bundle key for the page index; onSaveInstanceState writes it and onCreate reads it back to
     * reload dataMap.
     */
    private static final String KEY_POSITION = "TopicFragment:POSITION";
    /**
     * These static fields are shared by every page and hold whatever setController and setCallBack
     * last received.
     */
    private static TopicFragmentCallBacks topicFragmentCallBacks;
    private static Context context;
    private static Activity activity;
    private static TopicController topicController;
    /**
     * Option letters by position; option text is built as letter plus ".", and the leading letter
     * is later read back from the text as the chosen answer.
     */
    private static final String[] PRESUFFIX = new String[]{"A", "B", "C", "D"};
    private int mPosition;// 当前页值
    private Map<String, Object> dataMap;// 数据源
    private static int topicMode;// 模式
    private RadioGroup rg_topic;// 单选框集合
    /**
     * Letters of the options actually shown; it is passed to getCorrectCheckBox and used by
     * getAnswer to map a letter back to a position.
     */
    private String[] xuanze = {};
    /**
     * Letters ticked on this instance's last confirm press; it is refilled from empty on every
     * press.
     */
    String[] duoxuan = {};
    /**
     * Radio buttons indexed by option position (0 = A); a slot can hold an invisible, ungrouped
     * button for an empty option.
     */
    RadioButton[] rbs;
    CheckBox[] checkBoxes;
    private int type;
    Button butt;

    /**
     * 数据被回存内存中时，fragment恢复时需要保留默认构造
     */
    public TopicFragment() {
        super();
    }

    /**
     * dataMap is taken from the static controller at construction, so setController must already
     * have been called.
     */
    public TopicFragment(int position) {
        this.mPosition = position;
        this.dataMap = topicController.getTopicList().get(position);
        Log.e("===dataMap", dataMap.toString());
    }

    /**
     * The controller's context is cast to Activity here, so a non-Activity context fails with a
     * ClassCastException; the Activity is later used to look up the checked radio button by id.
     */
    public static void setController(TopicController controller) {
        topicController = controller;
        context = controller.getContext();
        activity = (Activity) context;
        topicMode = controller.getMode();
    }

    public static void setCallBack(TopicFragmentCallBacks callBacks) {
        topicFragmentCallBacks = callBacks;
    }

    /**
     * 恢复当前页值及数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the framework uses the no-arg constructor, so dataMap is empty until it
        // is reloaded here from the saved index; this relies on the static controller still being
        // set.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_POSITION)) {
            mPosition = savedInstanceState.getInt(KEY_POSITION);
            dataMap = topicController.getTopicList().get(mPosition);
        }
    }

    /**
     * 状态保存当前页值
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Views are created with the static controller context, not with the inflater.
        ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setTextSize(24);

        // Title is the 1-based number, the question and a type label: index 0 with type "1" and
        // language "1" shows "1.<question>[单选题]".
        tv.setText(mPosition + 1 + "." + dataMap.get("question") + "[" + get(String.valueOf(dataMap.get("type"))) + "]");
        linearLayout.addView(tv, params);
        linearLayout.setPadding(0, 20, 0, 10);
        if ((!String.valueOf(dataMap.get("imageurl")).equals(null)) && (!String.valueOf(dataMap.get("imageurl")).equals(""))) {
            Log.d("TAG", "onCreateView: " + dataMap.get("imageurl"));
        }
        final LinearLayout linearLayout1 = new LinearLayout(context);

        // Integer.valueOf throws NumberFormatException if the stored type is not numeric.
        type = Integer.valueOf(String.valueOf(dataMap.get("type")));
        // The order map is made once per page by getOrderMap and stored under the page index, so
        // later rebuilds of this page hand the same map to getCorrectCheckBox.
        HashMap<String, Integer> savedOrderMap = topicController.getSavedOrderMap(mPosition);
        if (savedOrderMap == null) {
            Log.e("==savedOrderMap", "null");
            savedOrderMap = topicController.getOrderMap(type);

            topicController.setOrderMap(mPosition, savedOrderMap);
        } else {
            Log.e("==savedOrderMap", "savedOrderMap");
        }
        final HashMap<String, Integer> orderMap = savedOrderMap;

        rg_topic = new RadioGroup(context);


        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(0, 50, 0, 0);
        rg_topic.setLayoutParams(layoutparams);

        // This maps the stored type to a layout kind: 1 (single) becomes 1 (up to four radio
        // options), 3 (true/false) becomes 3 (two options), and 2 or 4 become 2 (checkboxes). Any
        // other value is kept unchanged and matches no branch below. get() receives the raw type.
        switch (type) {
            case 3:
                type = 3;

                break;
            case 1:
                type = 1;


                break;
            case 2:
            case 4:
                type = 2;


                break;
        }


        if (type == 1) {
            // A missing or empty opt4 gives three option slots, otherwise four; an empty opt1 to
            // opt3 still takes a slot and is hidden below.
            if (dataMap.get("opt4") == null || dataMap.get("opt4").equals("")) {

                rbs = new RadioButton[3];
            } else {

                rbs = new RadioButton[4];
            }
            for (int i = 0; i < rbs.length; i++) {
                rbs[i] = new RadioButton(context);
                String str = "opt" + String.valueOf(i + 1);
                Log.v("==str", str);
                if (dataMap.get(str) != null && !dataMap.get(str).equals("")) {
                    rbs[i].setText(PRESUFFIX[i] + "." + dataMap.get(str));
                    rbs[i].setPadding(30, 20, 30, 20);
                    rbs[i].setTextSize(19);
                    // The transparent drawable hides the radio circle, so the choice is shown only
                    // by text color.
                    rbs[i].setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                    rbs[0].setLayoutParams(layoutparams);
                    rg_topic.addView(rbs[i], params);
                    // Indexed by option position, like rbs: an empty earlier option leaves a gap.
                    xuanze = Arrays.copyOf(xuanze, i + 1);
                    xuanze[i] = PRESUFFIX[i];
                    // Options A and C get a light background, giving striped rows.
                    if (i == 0 || i == 2) {
                        rbs[i].setBackgroundColor(Color.rgb(253, 253, 253));
                    }

                } else {
                    // This button is not added to rg_topic, so the group can hold fewer children
                    // than rbs has slots.
                    rbs[i].setVisibility(View.INVISIBLE);
                    rbs[i].setEnabled(false);
                }

            }


        } else if (type == 2) {

            if (dataMap.get("opt4") == null || dataMap.get("opt4").equals("")) {

                rbs = new RadioButton[3];
                checkBoxes = new CheckBox[3];
            } else {

                rbs = new RadioButton[4];
                checkBoxes = new CheckBox[4];
            }
            for (int i = 0; i < rbs.length; i++) {
                String str = "opt" + String.valueOf(i + 1);
                Log.v("==str", str);
                if (dataMap.get(str) != null && !dataMap.get(str).equals("")) {

                    checkBoxes[i] = new CheckBox(context);

                    // The hidden radio button repeats the checkbox text inside rg_topic, so the
                    // group-based controller calls and the restore code see one letter-prefixed
                    // child per shown option.
                    rbs[i] = new RadioButton(context);
                    rbs[i].setVisibility(View.INVISIBLE);

                    rbs[i].setText(PRESUFFIX[i] + "." + dataMap.get(str));
                    checkBoxes[i].setText(PRESUFFIX[i] + "." + dataMap.get(str));

                    checkBoxes[i].setPadding(30, 20, 30, 20);
                    checkBoxes[i].setTextSize(19);

                    rbs[i].setPadding(30, 20, 30, 20);
                    rbs[i].setTextSize(19);
                    rbs[i].setButtonDrawable(getResources().getDrawable(android.R.color.transparent));

                    rg_topic.addView(rbs[i], params);

                    checkBoxes[0].setLayoutParams(layoutparams);


                    // Checkboxes go straight into the page layout, above the confirm button and
                    // the hidden radio group that are added after them.
                    linearLayout.addView(checkBoxes[i], params);

                    // Unlike the type 1 branch, letters are appended compactly here: with B empty,
                    // xuanze becomes ["A","C","D"].
                    xuanze = Arrays.copyOf(xuanze, xuanze.length + 1);
                    xuanze[xuanze.length - 1] = PRESUFFIX[i];
                    if (i == 0 || i == 2) {

                        rbs[i].setBackgroundColor(Color.rgb(253, 253, 253));

                    }

                    //把rbuuons隐藏，实现想到的效果，
                } else {
                    // Invisible placeholders keep rbs and checkBoxes free of nulls, so the loops
                    // over checkBoxes.length can call isChecked on every slot.
                    rbs[i] = new RadioButton(context);
                    rbs[i].setVisibility(View.INVISIBLE);
                    checkBoxes[i] = new CheckBox(context);
                    checkBoxes[i].setVisibility(View.INVISIBLE);
                }

                // Ticking turns the text green and unticking turns it black; this also fires when
                // restore code ticks a box.
                checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        buttonView.setTextColor(isChecked ? Color.GREEN : Color.BLACK);
                    }
                });

            }
            butt = new Button(context);
            // The label depends on the "language" preference: "1" and "2" select the two label
            // texts, and any other value leaves the button without text.
            if (SPUtil.getString(context, "language").equals("1")) {
                butt.setText("确定");
            } else if (SPUtil.getString(context, "language").equals("2")) {
                butt.setText("གཏན་ཁེལ");
            }

            butt.setEnabled(true);

            linearLayout.addView(butt, params);

            butt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("==button", "button");
                    // The page is marked answered before grading, so a rebuild restores this
                    // attempt whether it was right or wrong.
                    topicController.setSelectedFlag(mPosition, true);
                    CheckBox[] ticked;

                    // ticked has one slot per option and keeps only the ticked boxes; unticked
                    // slots stay null.
                    if (dataMap.get("opt4") == null || dataMap.get("opt4").equals("")) {
                        ticked = new CheckBox[3];

                    } else {

                        ticked = new CheckBox[4];
                    }


                    List<String> list = new ArrayList<String>();
                    String choice = "";
                    duoxuan = new String[0];

                    for (int i = 0; i < checkBoxes.length; i++) {
                        Log.e("=res", checkBoxes[i].isChecked() + "=" + i);

                        if (checkBoxes[i].isChecked()) {
                            // Ticked indices are appended in option order with a trailing comma:
                            // ticking only D stores "3,", and ticking nothing stores "".
                            choice += i + ",";
                            ticked[i] = checkBoxes[i];
                            Log.e("===emp", choice);
                            duoxuan = Arrays.copyOf(duoxuan, duoxuan.length + 1);
                            // checkBoxes is indexed by option position, xuanze is compacted.
                            duoxuan[duoxuan.length - 1] = PRESUFFIX[i];
                            list.add(PRESUFFIX[i]);
                        }

                    }
                    topicController.setSelecetedChoice(mPosition, choice);
                    // The answer string is split into one-letter entries: "AC" becomes ["A","C"].
                    String answer = (String) dataMap.get("answer");
                    char[] arr = answer.toCharArray();
                    String[] answerLetters = new String[arr.length];

                    for (int i = 0; i < arr.length; i++) {
                        answerLetters[i] = String.valueOf(arr[i]);
                        Log.e("==答案", answerLetters[i]);
                    }

                    // The comparison is position by position, so the stored answer must list its
                    // letters in option order: ticking A and C matches "AC" but not "CA".
                    if (xiangdeng(list, answerLetters)) {
                        for (int i = 0; i < rbs.length; i++) {
                            if (ticked[i] != null) {
                                checkBoxes[i].setTextColor(Color.GREEN);
                            }
                        }
                        topicController.setRadioButtonState(rg_topic, false);
                        snapToScreen(mPosition + 1);
                        // In exam mode the confirm button stays enabled so the answer can be
                        // changed; otherwise the question is locked.
                        if (topicMode == 4) {
                            list.clear();
                            Log.e("===liet", list.toString());
                        } else {

                            butt.setEnabled(false);
                        }
                    } else {
                        // The wrong flag is stored in the question bank before any colors change.
                        addWrong();
                        topicController.setRadioButtonState(rg_topic, false);
                        // In exam mode no red or green is shown for a wrong answer, so correctness
                        // is not revealed.
                        if (topicMode == 4) {
                            list.clear();
                            snapToScreen(mPosition + 1);
                        } else {
                            // Ticked boxes turn red first, then the correct ones turn green, so a
                            // ticked correct box ends up green.
                            for (int i = 0; i < rbs.length; i++) {
                                if (ticked[i] != null) {
                                    checkBoxes[i].setTextColor(Color.RED);
                                }
                            }
                            Log.e("====联系多选错误", "res" + checkBoxes + "orderMap" + orderMap + "s" + dataMap.get("answer") + "d" + xuanze);

                            CheckBox[] correctCheckBox = topicController.getCorrectCheckBox(rg_topic, orderMap, checkBoxes, (String) dataMap.get("answer"), xuanze);

                            for (int i = 0; i < correctCheckBox.length; i++) {
                                if (correctCheckBox[i] != null) {
                                    correctCheckBox[i].setTextColor(Color.GREEN);

                                }
                            }
                            butt.setEnabled(false);
                        }
                    }
                }
            });

        } else if (type == 3) {
            rbs = new RadioButton[2];
            for (int i = 0; i < 2; i++) {
                rbs[i] = new RadioButton(context);
                String str = "opt" + String.valueOf(i + 1);
                Log.v("==判断", str);
                rbs[i].setText(PRESUFFIX[i] + "." + dataMap.get(str));
                rbs[i].setPadding(30, 20, 10, 20);
                rbs[i].setTextSize(19);
                rbs[i].setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                rbs[0].setLayoutParams(layoutparams);
                rg_topic.addView(rbs[i], params);
                xuanze = Arrays.copyOf(xuanze, xuanze.length + 1);
                xuanze[i] = PRESUFFIX[i];
                if (i == 0) {
                    rbs[i].setBackgroundColor(Color.rgb(253, 253, 253));
                }
            }
        }

        //是否是答案模式
        if (topicController.isAnswerShow()) {
            // In answer-show mode any earlier choice is restored, then the correct option is
            // marked green and the group is locked.
            if (topicController.getSelectedFlag(mPosition)) {

                SetSelectedRadioButton(rg_topic, topicController.getSelecetedChoice(mPosition));

            }
            if (type == 2) {
                CheckBox[] correctCheckBox = topicController.getCorrectCheckBox(rg_topic, orderMap, checkBoxes, (String) dataMap.get("answer"), xuanze);

                for (int i = 0; i < correctCheckBox.length; i++) {

                    if (correctCheckBox[i] != null) {

                        correctCheckBox[i].setTextColor(Color.GREEN);
                        butt.setEnabled(false);
                    }
                }

            }

            Log.e("===答案模式", "==");
            // getAnswer also runs for multi-choice pages, where it colors one of the hidden radio
            // buttons.
            getAnswer();

            topicController.setRadioButtonState(rg_topic, false);
        } else {
            Log.e("===已打", "==" + topicController.getSelectedFlag(mPosition));
            // Only pages already answered are restored; an unanswered page is left as freshly
            // built.
            if (topicController.getSelectedFlag(mPosition)) {
                //考试模式
                if (topicMode == 4) {
                    if (type == 2) {
                        Log.e("setSelecetedChoice", "===考试多选多选答案" + topicController.getSelecetedChoice(mPosition));


                        SetSelectedRadioButton(rg_topic, topicController.getSelecetedChoice(mPosition));
                        // This overload receives duoxuan, which only an onClick of this same
                        // instance fills; on a new instance it is empty.
                        CheckBox[] correctCheckBox2 = topicController.getCorrectCheckBox(rg_topic, orderMap, checkBoxes, duoxuan);
                        for (int i = 0; i < duoxuan.length; i++) {
                            Log.e("setSelecetedChoice", "duoxuanduoxuanduoxuan" + duoxuan[i]);
                        }
                        Log.e("===考试多选", "CheckBox" + correctCheckBox2.length);

                        for (int i = 0; i < correctCheckBox2.length; i++) {
                            if (correctCheckBox2[i] != null) {
                                correctCheckBox2[i].setTextColor(Color.GREEN);
                                correctCheckBox2[i].setChecked(true);
                            }
                        }
                        // Exam mode keeps a restored multi-choice page editable: the button is
                        // enabled and true is passed for the group.
                        butt.setEnabled(true);
                        topicController.setRadioButtonState(rg_topic, true);

                    } else {
                        Log.e("===考试单判", "==");
                        SetSelectedRadioButton(rg_topic, topicController.getSelecetedChoice(mPosition));

                    }
                }

                if (topicMode != 4) {
                    Log.e("==不考试", "==");

                    // Outside exam mode the earlier choice is shown in red and the correct option
                    // in green, then the page is locked.
                    if (type == 2) {
                        SetSelectedRadioButton(rg_topic, topicController.getSelecetedChoice(mPosition));

                        CheckBox[] correctCheckBox = topicController.getCorrectCheckBox(rg_topic, orderMap, checkBoxes, (String) dataMap.get("answer"), xuanze);
                        Log.e("=CheckBox", "CheckBox");

                        for (int i = 0; i < correctCheckBox.length; i++) {
                            if (correctCheckBox[i] != null) {
                                correctCheckBox[i].setTextColor(Color.GREEN);

                            }
                        }
                        butt.setEnabled(false);
                        topicController.setRadioButtonState(rg_topic, false);

                    } else {
                        SetSelectedRadioButton(rg_topic, topicController.getSelecetedChoice(mPosition));

                        // The button from getCorrectRadioButton is colored with no null check.
                        topicController.getCorrectRadioButton(rg_topic, (String) dataMap.get("answer")).setTextColor(Color.GREEN);


                        topicController.setRadioButtonState(rg_topic, false);
                    }
                }
            }
        }
        //对选项集合的监听
        rg_topic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Multi-choice pages are graded by the confirm button, so group events are ignored
                // for them.
                if (type != 2) {
                    topicController.setSelectedFlag(mPosition, true);
                    int index = 0;

                    //单选、判断
                    RadioButton radioButton = (RadioButton) activity.findViewById(checkedId);

                    String str = radioButton.getText().toString();

                    // The chosen letter is the text before the first ".": "B.Yes" gives "B", so
                    // dots inside the option text do no harm.
                    int i = str.indexOf(".");

                    str = str.substring(0, i);


                    topicController.setSelecetedChoice(mPosition, str);
                    Log.e("rbs", rbs.length + "===" + rg_topic.getChildCount());
                    // index is the position of the first checked slot in rbs, and stays 0 if none
                    // is checked.
                    for (int k = 0; k < rbs.length; k++) {
                        if (rbs[k].isChecked()) {
                            index = k;
                            Log.e("===index", index + "");
                            break;
                        }
                    }

                    Log.e("===单选答案", str + "data" + dataMap.get("answer"));
                    if (str.equals(dataMap.get("answer"))) {
                        snapToScreen(mPosition + 1);

                        // Exam mode resets every option to black and shows only the current pick
                        // in green, whether right or wrong, and keeps the group editable.
                        if (topicMode == 4) {
                            Log.e("==考试答对", "===");
                            for (int i1 = 0; i1 < rbs.length; i1++) {
                                rbs[i1].setTextColor(Color.BLACK);
                            }
                            rbs[index].setTextColor(Color.GREEN);
                            topicController.setRadioButtonState(rg_topic, true);
                        } else {
                            rbs[index].setTextColor(Color.GREEN);

                            topicController.setRadioButtonState(rg_topic, false);
                        }
                    } else {
                        addWrong();
                        if (topicMode == 4) {
                            Log.e("==考试答错", "===");
                            for (int i1 = 0; i1 < rbs.length; i1++) {
                                rbs[i1].setTextColor(Color.BLACK);
                            }
                            radioButton.setTextColor(Color.GREEN);

                            topicController.setRadioButtonState(rg_topic, true);

                            snapToScreen(mPosition + 1);

                        } else {
                            // Practice mode locks the group, shows the pick in red, and getAnswer
                            // then marks the correct option green.
                            topicController.setRadioButtonState(rg_topic, false);
                            rbs[index].setTextColor(Color.RED);
                            getAnswer();

                        }

                    }
                }
            }
        });
        linearLayout.addView(rg_topic, params);


        scrollView.addView(linearLayout);
        return scrollView;
    }

    /**
     * Maps a raw type string to a label in the preferred language; types 1, 2 and 3 are labeled,
     * and type 4, any other number or an unknown language gives "". A non-numeric string throws
     * NumberFormatException.
     */
    public String get(String str) {

        switch (Integer.parseInt(str)) {
            case 1:
                if (SPUtil.getString(context, "language").equals("1")) {
                    return "单选题";
                } else if (SPUtil.getString(context, "language").equals("2")) {

                    return "སྣ་གཅིག་གདམ་གསེས།";
                }
                break;
            case 2:
                if (SPUtil.getString(context, "language").equals("1")) {
                    return "多选题";
                } else if (SPUtil.getString(context, "language").equals("2")) {

                    return "སྣ་མང་གདམ་གསེས།";
                }
                break;

            case 3:
                if (SPUtil.getString(context, "language").equals("1")) {
                    return "判断题";
                } else if (SPUtil.getString(context, "language").equals("2")) {

                    return "བརྡར་གཅོད།";
                }
                break;
        }

        return "";
    }

    /**
     * 跳转到指定页，并取消本题的错题标记
     */
    private void snapToScreen(int position) {

        //考试模式不能回滚
        if (topicMode == 4) {
            return;
        }
        if (position < topicController.getTopicList().size() && position >= 0) {

            topicFragmentCallBacks.snapToScreen(position);
        }
        // The question bank entry is looked up by the current index, not by the target page.
        QuestionBank wrongQuestion = topicController.getQuestionBankMap().get(mPosition);

        wrongQuestion.setWrongQuestion(false);

        topicController.updataQuestionBank(wrongQuestion);
    }

    /**
     * 对已经存在的选项的单选按钮做相应的效果
     */
    private void SetSelectedRadioButton(RadioGroup rg, String selectedChoice) {
        Log.e("selectedChoice考试模式", selectedChoice);

        for (int i = 0; i < rg.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);

            String str = rb.getText().toString().substring(0, 1);
            Log.e("====rb", str + "se" + selectedChoice);

            if (selectedChoice.equals(str)) {

                if (topicMode == 4) {
                    rb.setTextColor(Color.GREEN);

                } else {
                    rb.setTextColor(Color.RED);
                }
                rb.setChecked(true);
            }
        }
        // 多选存的是勾选序号（如"0,2,"），照序号把复选框勾回去
        if (type == 2 && selectedChoice.contains(",")) {
            // split drops the trailing empty entry, so "0,2," yields "0" and "2" and ticks
            // checkboxes 0 and 2. The color is set after ticking, so it overrides the green set by
            // the checkbox listener.
            for (String k : selectedChoice.split(",")) {
                checkBoxes[Integer.parseInt(k)].setChecked(true);
                checkBoxes[Integer.parseInt(k)].setTextColor(topicMode == 4 ? Color.GREEN : Color.RED);
            }
        }

    }


    /**
     * True only when both arrays have the same length and equal entries at every position:
     * ["A","C"] against ["A","C"] is true, and ["A"] against ["A","C"] fails on length. Two empty
     * arrays give false, because pan is only set inside the loop.
     */
    public boolean xiangdeng(List<String> selected, String[] answer) {
        boolean pan = false;
        String[] strings = selected.toArray(new String[selected.size()]);
        for (int i = 0; i < strings.length; i++) {
            Log.e("==选择我", strings[i]);
        }

        if (strings == null || answer == null) {
            return false;
        }
        if (strings.length != answer.length) {
            return false;
        }
        for (int i = 0; i < strings.length; i++) {
            Log.e("===panduan", strings[i] + "==" + answer[i]);

            if (!strings[i].equals(answer[i])) {
                pan = false;
                break;
            } else {

                pan = true;
            }


        }
        Log.e("==return", pan + "===");


        return pan;

    }


    /**
     * 获取正确答案的选项，单选题
     */
    public void getAnswer() {

        // Finds the correct button from the controller, turns its slot in rbs into a letter, then
        // finds that letter's index in xuanze and colors rbs at that index. With no gaps the index
        // is unchanged: slot 2 gives "C", xuanze index 2, rbs[2].
        RadioButton correctRadioButton = topicController.getCorrectRadioButton(rg_topic, (String) dataMap.get("answer"));
        Log.e("====orderMap", "ac" + dataMap.get("answer") + correctRadioButton);
        int index = 0;
        for (int i = 0; i < rbs.length; i++) {
            // Views compare by identity here; if no slot matches, index stays 0 and option A's
            // letter is used.
            if (rbs[i].equals(correctRadioButton)) {
                index = i;
                break;
            }
        }
        //原始顺序的值
        String str = PRESUFFIX[index];
        //与原始顺序相同的xuanze的中的值
        for (int i = 0; i < xuanze.length; i++) {
            if (str.equals(xuanze[i])) {
                index = i;
                break;
            }
        }
        rbs[index].setTextColor(Color.GREEN);


    }

    /**
     * 把错误题目添加到数据库
     */
    private void addWrong() {
        // This is the same QuestionBank entry whose flag snapToScreen clears; it is stored back
        // through updataQuestionBank after the change.
        QuestionBank wrongQuestion = topicController.getQuestionBankMap().get(mPosition);

        wrongQuestion.setWrongQuestion(true);

        topicController.updataQuestionBank(wrongQuestion);


    }


}
