/*
 * Shows the result of a just-finished mock exam and saves it as a history record. onCreate reads
 * the correct and wrong counts and the elapsed seconds from the launching intent. It derives the
 * score, a pass or fail message, the time and the accuracy, and writes them into the
 * activity_detail_record layout. On the first creation only, it copies the displayed strings into
 * an ExaminationRecord marked as a mock exam and inserts it through DbExaminationDao. toBack
 * closes the screen.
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
import com.zalvatra.safe.bean.ExaminationRecord;
import com.zalvatra.safe.model.DbExaminationDao;
import com.zalvatra.safe.model.ExamResultEntry;
import com.zalvatra.safe.model.ExamResultService;

import java.util.Calendar;

/**
 * 模拟考试成绩 详情
 */
public class DetailsRecordActivity extends Activity{

    TextView detail_date,detail_usetime,detail_sum_answer_right,
            detail_sum_answer_error,detail_sum_anserquestion,
            detail_accuracy,detail_score,detail_exam_times,tv_title;

    private int correctCount;
    /**
     * Pass mark for the computed score. The score is two points per correct answer, so 40 correct
     * answers are needed to reach it.
     */
    private int PASSING_SCORE=80;
    private int errorCount;
    private String useTime;
    ExamResultEntry entry;
    ExamResultService examResultService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        examResultService=new ExamResultService();
        setContentView(R.layout.activity_detail_record);

        // The month is shifted by one because Calendar months start at zero. Single-digit months
        // and days are not zero-padded.
        Calendar now = Calendar.getInstance();
        String time = now.get(Calendar.YEAR)+"-"+(now.get(Calendar.MONTH)+1)
                +"-"+now.get(Calendar.DAY_OF_MONTH);

        correctCount = getIntent().getIntExtra("correctCount",0);
        errorCount = getIntent().getIntExtra("errorCount",0);
        // Elapsed exam time as a whole number of seconds in string form; it is parsed below into
        // minutes and seconds.
        useTime = getIntent().getStringExtra("useTime");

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
        // Wrong answers cost nothing: 40 correct gives 80 and passes, 39 correct gives 78 and
        // fails.
        int score = correctCount*2;
        // This check and the next are complementary, so exactly one message and colour is set.
        if(score>=PASSING_SCORE){
            detail_exam_times.setText("你太棒了，竟然通过了！*^÷^*");
            detail_exam_times.setTextColor(Color.GREEN);
        }
        if(score<PASSING_SCORE){
            detail_exam_times.setText("都是我不好出题太难了！::>_<::");
            detail_exam_times.setTextColor(Color.RED);
        }
        tv_title.setTextColor(Color.WHITE);
        if(getIntent().getExtras().getInt("MODE")==1){
            tv_title.setText("模拟成绩");
        }else{
            tv_title.setText("模拟成绩");
        }
        //考试用时
        int useMinute=Integer.parseInt(useTime)/60;
        // A useTime of 125 gives 2 minutes and 5 seconds.
        int useSecond=Integer.parseInt(useTime)%60;
        detail_usetime.setText(useMinute+"分钟"+useSecond+"秒");
        detail_date.setText(time);//考试日期
        detail_sum_answer_right.setText(getResources().getString(R.string.detail_total)+correctCount+getResources().getString(R.string.detail_answer));
        detail_sum_answer_error.setText(getResources().getString(R.string.detail_total)+errorCount+getResources().getString(R.string.detail_answer));
        detail_sum_anserquestion.setText(getResources().getString(R.string.detail_total)+(errorCount+correctCount)+getResources().getString(R.string.detail_answer));
        // Accuracy is truncated, not rounded: 2 correct out of 3 gives 66.67, shown as 66. With no
        // answers at all, 0 divided by 0f is NaN, and the int cast turns it into 0.
        detail_accuracy.setText((int) (correctCount * 100 / (float) (errorCount+correctCount)) + getResources().getString(R.string.detail_qw));//正确率
        detail_score.setText(score+getResources().getString(R.string.detail_point));

        // The record copies the displayed strings, so it must be built after every TextView above
        // is filled. Only the first onCreate saves it; a re-created screen shows the same exam.
        if (savedInstanceState != null) {
            return;
        }
        ExaminationRecord record=new ExaminationRecord();
        record.setErrorCount(errorCount);
        record.setCorrectCount(correctCount);
        record.setAccuracy(detail_accuracy.getText().toString());
        record.setScore(detail_score.getText().toString());
        record.setUseTime(detail_usetime.getText().toString());
        record.setDesc(detail_exam_times.getText().toString());
        record.setTime(detail_date.getText().toString());
        // Flags the record as coming from a mock exam.
        record.setAnalog(true);
        DbExaminationDao.getInstance(this).insert(record);
    }

    /**
     * Click handler bound to the layout's back view; it only finishes the activity.
     */
    public void toBack(View view){
        finish();
    }
}
