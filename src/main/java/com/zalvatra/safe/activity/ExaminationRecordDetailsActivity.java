/*
 * Displays one stored exam record in the same activity_detail_record layout that the mock-exam
 * result screen uses. onCreate takes the date, elapsed time, comment and score from the launching
 * intent as ready-formatted strings and shows them unchanged. The counts arrive as ints, and the
 * totals and accuracy are recomputed from them. Nothing is saved here, and toBack finishes the
 * screen.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.model.ExamResultEntry;
import com.zalvatra.safe.model.ExamResultService;

/**
 * 考试记录成绩 详情
 */
public class ExaminationRecordDetailsActivity extends Activity{

    TextView detail_date,detail_usetime,detail_sum_answer_right,
            detail_sum_answer_error,detail_sum_anserquestion,
            detail_accuracy,detail_score,detail_exam_times,tv_title;

    private int correctCount;
    private int PASSING_SCORE=80;
    private int errorCount;
    private String useTime,desc,score;
    ExamResultEntry entry;
    ExamResultService examResultService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        examResultService=new ExamResultService();
        setContentView(R.layout.activity_detail_record);

        // The date the exam was taken on, as stored with the record.
        String time = getIntent().getStringExtra("time");

        correctCount = getIntent().getIntExtra("correctCount",0);
        errorCount = getIntent().getIntExtra("errorCount",0);
        useTime = getIntent().getStringExtra("useTime");
        desc = getIntent().getStringExtra("desc");
        // Kept as the stored score text rather than recalculated from correctCount, so it shows
        // the score as it was when the record was saved.
        score = getIntent().getStringExtra("score");

        Log.e("onCreate",correctCount+"====" +errorCount);
        Log.v("====mode",getIntent().getExtras().getInt("MODE")+"");
        detail_date = (TextView) findViewById(R.id.detail_date);//考试日期
        detail_usetime = (TextView) findViewById(R.id.detail_usetime);//考试用时
        detail_sum_answer_right = (TextView) findViewById(R.id.detail_sum_answer_right);//正确数
        detail_sum_answer_error = (TextView) findViewById(R.id.detail_sum_answer_error);//错误数
        detail_sum_anserquestion = (TextView) findViewById(R.id.detail_sum_anserquestion);//答题总数
        detail_accuracy = (TextView) findViewById(R.id.detail_accuracy); //正确率
        detail_score = (TextView) findViewById(R.id.detail_score); //得分
        detail_exam_times = (TextView) findViewById(R.id.detail_exam_times);//考试评语
        tv_title = (TextView) findViewById(R.id.tv_title);

        // The stored pass or fail comment is shown without the green or red colour the result
        // screen applies, so the layout's default colour is used.
        detail_exam_times.setText(desc);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setText("成绩");
        //考试用时
        detail_usetime.setText(useTime);
        detail_date.setText(time);//考试日期
        detail_sum_answer_right.setText(getResources().getString(R.string.detail_total)+correctCount+getResources().getString(R.string.detail_answer));
        detail_sum_answer_error.setText(getResources().getString(R.string.detail_total)+errorCount+getResources().getString(R.string.detail_answer));
        detail_sum_anserquestion.setText(getResources().getString(R.string.detail_total)+(errorCount+correctCount)+getResources().getString(R.string.detail_answer));
        // Same truncating formula as the mock-exam screen: 45 correct and 5 wrong give 4500 / 50.0
        // = 90.
        detail_accuracy.setText((int) (correctCount * 100 / (float) (errorCount+correctCount)) + getResources().getString(R.string.detail_qw));//正确率
        detail_score.setText(score);

    }

    public void toBack(View view){
        finish();
    }
}
