/*
 * A training tab that combines three switchable course lists with an exam area. The course lists
 * are child VideoListFragments, found by the tags in NAMES; choose() hides, adds or shows them in
 * one transaction. onCreate starts an ExamInfo request, and a successful reply writes each
 * EXAM_KEYS field into preferences before it sets examInfo. onClick handles the list switches, the
 * tips page and the records dialog at once. Every other button waits until examInfo is non-null.
 * The records dialog reads mock and formal exam records from the local DbExaminationDao.
 */
package com.zalvatra.safe.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.activity.ExaminationRecordDetailsActivity;
import com.zalvatra.safe.activity.Guize1Activity;
import com.zalvatra.safe.activity.GuizeActivity;
import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.activity.MainZhangjieActivity;
import com.zalvatra.safe.activity.MockExaminationActivity;
import com.zalvatra.safe.activity.TopicActivity1;
import com.zalvatra.safe.activity.zhshiexamActivity;
import com.zalvatra.safe.bean.ExaminationRecord;
import com.zalvatra.safe.fragment.v2.VideoListFragment;
import com.zalvatra.safe.model.DbExaminationDao;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训: the three course lists and the exam area.
 */
public class Tab2Fragment extends Fragment implements View.OnClickListener {
    /**
     * Serves both as the child fragment tags and as the "name" argument given to each
     * VideoListFragment. The order must match the choices array in choose() and the choose(0..2)
     * calls in onClick: safe, post, rule.
     */
    private static final String[] NAMES = {"SafeTrain", "PostTrain", "RuleTrain"};
    // preference key GuizeActivity reads -> ExamInfo field
    private static final String[][] EXAM_KEYS = {{"e_scoreLevel", "PassScore"}, {"e_timeLen", "ExamTL"},
            {"e_totalNum", "ExamNum"}, {"e_judgeNum", "JudgeNum"}, {"e_radioNum", "RadioNum"},
            {"e_multiNum", "MultiNum"}, {"e_judgeScoe", "JudgeScore"}, {"e_readioSocre", "RadioScore"},
            {"e_multiSocre", "MultiScore"}};
    /**
     * Holds the inflated layout. choose() needs it to find the three label views, so it must be
     * set before choose() is first called.
     */
    private View view;
    /**
     * Index of the list on show, starting at 0, so the first view shows SafeTrain. choose()
     * compares against it to decide whether to reload, and only updates it after the transaction
     * is built.
     */
    private int current;
    /**
     * The data object from the last successful ExamInfo reply, or null until one arrives. onClick
     * uses it as the gate for the exam buttons.
     */
    private JSONObject examInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the request before any view exists, so the exam info is often ready by the time a
        // button is tapped. onClick retries the request while it is still missing.
        loadExamInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab2, null);
        // All eleven controls share this fragment as their listener; onClick tells them apart by
        // id.
        int[] ids = {R.id.tab2_safe, R.id.tab2_post, R.id.tab2_rule, R.id.tab2_order, R.id.tab2_chapter,
                R.id.tab2_wrong, R.id.tab2_mock, R.id.tab2_formal, R.id.tab2_guize, R.id.tab2_tips, R.id.tab2_records};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Restores the saved choice when the view is rebuilt. Since index equals current here, an
        // existing list is shown again without a reload.
        choose(current);
        return view;
    }

    private void choose(int index) {
        int[] choices = {R.id.tab2_safe, R.id.tab2_post, R.id.tab2_rule};
        for (int i = 0; i < choices.length; i++) {
            ((TextView) view.findViewById(choices[i])).setTextColor(getResources().getColor(i == index ? R.color.sect : R.color.unsect));
        }
        // Each kind's list is added once and lives as long as the tab, as its progress receivers expect;
        // a new choice shows it again and reloads it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Example trace, starting with current 0: tap post and SafeTrain is hidden while PostTrain
        // is added; current becomes 1. Tap safe and PostTrain is hidden; SafeTrain is shown and
        // reloaded, because 0 != 1. Tap safe again and SafeTrain is only shown.
        for (int i = 0; i < NAMES.length; i++) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(NAMES[i]);
            if (i != index) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment == null) {
                fragment = new VideoListFragment();
                Bundle args = new Bundle();
                args.putString("name", NAMES[i]);
                fragment.setArguments(args);
                transaction.add(R.id.tab2_videos, fragment, NAMES[i]);
            } else {
                transaction.show(fragment);
                // Reloads only when the user switches from another list, not when the same label
                // is tapped again or the view is rebuilt.
                if (index != current) {
                    ((VideoListFragment) fragment).getProject();
                }
            }
        }
        // The hides, the add and the show all go through together in one commit.
        transaction.commit();
        // Set only after the loop, so the check above compares against the previous choice.
        current = index;
    }

    @Override
    public void onClick(View v) {
        // These five need no exam info. Each returns, so the later code runs only for the exam
        // buttons.
        switch (v.getId()) {
            case R.id.tab2_safe:
                choose(0);
                return;
            case R.id.tab2_post:
                choose(1);
                return;
            case R.id.tab2_rule:
                choose(2);
                return;
            case R.id.tab2_tips:
                startActivity(new Intent(getActivity(), Guize1Activity.class));
                return;
            case R.id.tab2_records:
                showRecords();
                return;
        }
        // Every other screen reads the e_* keys, so it waits for the exam info.
        if (examInfo == null) {
            // Refetches and asks the user to try again. Nothing reopens the screen automatically
            // once the data arrives.
            ToastUtils.showToast(getActivity(), "正在获取考试信息，请稍后再试");
            loadExamInfo();
            return;
        }
        Intent intent;
        // Mode extras: sequential practice is 0, wrong questions is 3, and mock exam is 1.
        switch (v.getId()) {
            case R.id.tab2_order:
                intent = new Intent(getActivity(), TopicActivity1.class).putExtra("mode", 0);
                break;
            case R.id.tab2_wrong:
                intent = new Intent(getActivity(), TopicActivity1.class).putExtra("mode", 3);
                break;
            case R.id.tab2_mock:
                intent = new Intent(getActivity(), MockExaminationActivity.class).putExtra("mode", 1);
                break;
            case R.id.tab2_chapter:
                intent = new Intent(getActivity(), MainZhangjieActivity.class);
                break;
            case R.id.tab2_guize:
                intent = new Intent(getActivity(), GuizeActivity.class);
                break;
            default:
                // Of this fragment's eleven listened ids, the default is reached only by
                // tab2_formal.
                intent = new Intent(getActivity(), zhshiexamActivity.class);
                // optString and optInt give "" and 0 for fields the server left out.
                intent.putExtra("certName", examInfo.optString("CertName"));
                intent.putExtra("examNum", examInfo.optInt("ExamNum"));
                intent.putExtra("examTL", examInfo.optInt("ExamTL"));
                intent.putExtra("totalScore", examInfo.optInt("TotalScore"));
                intent.putExtra("passScore", examInfo.optInt("PassScore"));
                intent.putExtra("remark", examInfo.optString("Remark"));
                break;
        }
        startActivity(intent);
    }

    private void loadExamInfo() {
        // Sends an empty parameter map with the stored token, which is "" when no token has been
        // saved.
        NetUtils.getDataFromServerByJsonHeader(getActivity(), UrlUtil.ExamInfo, new HashMap<String, String>(), SPUtil.getString(getActivity(), "token"), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only logs the error. examInfo stays null, so the next exam button tap triggers
                // another request.
                LogUtils.showLog("考试信息失败>>" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("考试信息成功>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");
                    if (result == 0) {
                        // Parses the text of the data field. This works whether the server sends
                        // data as a nested object or as a JSON string; a missing field gives "",
                        // which throws and is caught below.
                        JSONObject data = new JSONObject(obj.optString("data"));
                        for (String[] key : EXAM_KEYS) {
                            // Copies each server field under the preference key that GuizeActivity
                            // reads. A missing field is stored as "".
                            SPUtil.putString(getActivity(), key[0], data.optString(key[1]));
                        }
                        // Assigned after the preference writes, so the onClick gate opens only
                        // once every e_* key has been written.
                        examInfo = data;
                    } else if (result == UrlUtil.INVALID_TOKEN) {
                        // UrlUtil.INVALID_TOKEN (-2) sends the user to log in with the server's
                        // message.
                        LoginActivity.toLogin(getActivity(), obj.optString("msg"));
                    } else {
                        ToastUtils.showToast(getActivity(), obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 考试记录: mock records first, then formal ones; a row opens its details, 清空 deletes them all.
     */
    private void showRecords() {
        // Mock and formal records share one list. The mock records come first, and mockCount marks
        // where the formal ones begin.
        final DbExaminationDao dao = DbExaminationDao.getInstance(getActivity());
        // The mock results are copied into a new list, so appending the formal ones leaves the
        // DAO's returned list untouched.
        final List<ExaminationRecord> all = new ArrayList<ExaminationRecord>(dao.searchExaminationAll(true));
        final int mockCount = all.size();
        all.addAll(dao.searchExaminationAll(false));
        // The close button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("考试记录").setNegativeButton("关闭", null);
        // With no records the dialog shows only a message, with no rows and no clear button.
        if (all.isEmpty()) {
            builder.setMessage("暂无考试记录");
        } else {
            String[] rows = new String[all.size()];
            for (int i = 0; i < rows.length; i++) {
                // Example: with 2 mock and 3 formal records, rows 0 and 1 get the mock label and
                // rows 2 to 4 the formal one.
                rows[i] = (i < mockCount ? "模拟考试  " : "正式考试  ") + all.get(i).getTime() + "  " + all.get(i).getScore();
            }
            builder.setItems(rows, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ExaminationRecord record = all.get(which);
                    Intent intent = new Intent(getActivity(), ExaminationRecordDetailsActivity.class);
                    // MODE 1 marks a mock record and 4 a formal one; in the example above, row 3
                    // sends 4.
                    intent.putExtra("MODE", which < mockCount ? 1 : 4);
                    intent.putExtra("correctCount", record.getCorrectCount());
                    intent.putExtra("errorCount", record.getErrorCount());
                    intent.putExtra("useTime", record.getUseTime());
                    intent.putExtra("desc", record.getDesc());
                    intent.putExtra("score", record.getScore());
                    intent.putExtra("time", record.getTime());
                    startActivity(intent);
                }
            });
            builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes every listed record, mock and formal, to the DAO's deleteInTx. The
                    // dialog then closes without being rebuilt.
                    dao.deleteInTx(all);
                    ToastUtils.showToast(getActivity(), "考试记录已清空");
                }
            });
        }
        builder.show();
    }
}
