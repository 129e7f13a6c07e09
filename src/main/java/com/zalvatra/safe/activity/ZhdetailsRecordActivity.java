/*
 * Shows the results of the most recent exam and saves them to history. The date, time used,
 * question counts, accuracy and grade are read from shared preferences under the zh_exam_* keys,
 * and a description comes from the intent's "msg" extra. These values are formatted into the
 * labels. On a fresh start, the texts shown are stored as one ExaminationRecord in the database.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.bean.ExaminationRecord;
import com.zalvatra.safe.model.DbExaminationDao;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;

public class ZhdetailsRecordActivity extends Activity {

    TextView tv_title, detail_date, detail_usetime, detail_sum_answer_right, detail_sum_answer_error, detail_sum_anserquestion, detail_accuracy, detail_score, detail_exam_times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail_record);
        tv_title = (TextView) findViewById(R.id.tv_title);
        detail_date = (TextView) findViewById(R.id.detail_date);
        detail_usetime = (TextView) findViewById(R.id.detail_usetime);
        detail_sum_answer_right = (TextView) findViewById(R.id.detail_sum_answer_right);
        detail_sum_answer_error = (TextView) findViewById(R.id.detail_sum_answer_error);
        detail_sum_anserquestion = (TextView) findViewById(R.id.detail_sum_anserquestion);
        detail_accuracy = (TextView) findViewById(R.id.detail_accuracy);
        detail_score = (TextView) findViewById(R.id.detail_score);
        detail_exam_times = (TextView) findViewById(R.id.detail_exam_times);
        // Every value is stored as a string. useTime, rightcount and wrongcount must hold integer
        // text, otherwise Integer.parseInt below throws NumberFormatException and the screen
        // crashes.
        String date = SPUtil.getString(this, "zh_exam_data");
        String useTime = SPUtil.getString(this, "zh_exam_usetime");
        String daticount = SPUtil.getString(this, "zh_exam_daticount");
        String rightcount = SPUtil.getString(this, "zh_exam_rightcount");
        String wrongcount = SPUtil.getString(this, "zh_exam_wrongcount");
        String accur = SPUtil.getString(this, "zh_exam_accur");
        String grade = SPUtil.getString(this, "zh_exam_grade");
        detail_exam_times.setText(getIntent().getStringExtra("msg"));
        tv_title.setText("考试成绩");
        tv_title.setTextColor(Color.WHITE);
        detail_date.setText(date);
        // The seconds value is split into whole minutes and the remainder. For example, "125"
        // gives 2 minutes and 5 seconds, shown as "2分钟5秒".
        int minutes = Integer.parseInt(useTime) / 60;
        int seconds = Integer.parseInt(useTime) % 60;
        detail_usetime.setText(minutes + "分钟" + seconds + "秒");
        detail_sum_answer_right.setText("共" + rightcount + "题");
        detail_sum_answer_error.setText("共" + wrongcount + "题");
        detail_sum_anserquestion.setText("共" + daticount + "题");
        // The accuracy value is shown with a suffix taken from the detail_qw string resource.
        detail_accuracy.setText(accur + getResources().getString(R.string.detail_qw));
        detail_score.setText(grade + "分");
        MyApp.getInstance().addActivity(this);
        // Each opening adds one record; a re-created screen (savedInstanceState set) adds none.
        if (savedInstanceState != null) {
            return;
        }
        // The record's text fields are copied from the labels, so the history stores exactly what
        // was displayed, units included. The counts are parsed again from the saved strings.
        ExaminationRecord bean = new ExaminationRecord();
        bean.setErrorCount(Integer.parseInt(wrongcount));
        bean.setCorrectCount(Integer.parseInt(rightcount));
        bean.setAccuracy(detail_accuracy.getText().toString());
        bean.setScore(detail_score.getText().toString());
        bean.setUseTime(detail_usetime.getText().toString());
        bean.setDesc(detail_exam_times.getText().toString());
        bean.setTime(detail_date.getText().toString());
        bean.setAnalog(false);
        DbExaminationDao.getInstance(this).insert(bean);
    }

    /**
     * Takes a View so it can act as a click handler; it closes the screen.
     */
    public void toBack(View view) {
        finish();
    }
}
