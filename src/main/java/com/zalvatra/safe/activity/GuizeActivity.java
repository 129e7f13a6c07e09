/*
 * Shows the exam rules page, filling its text from exam settings read through SPUtil under the e_
 * keys. Each setting is read as a string and concatenated into one fixed paragraph. The paragraph
 * covers question counts, points per question, the time limit and the pass mark, and it is set on
 * textView10. The activity also registers with MyApp and closes from the custom title's back area.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;

/**
 * 答题规则模块
 */

public class GuizeActivity extends Activity {
    ImageView back;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.examrule);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        TextView textView = (TextView) findViewById(R.id.textView10);
        MyApp.getInstance().addActivity(this);
        // Each key must match the one its setting was saved under, spelling included; whatever
        // SPUtil returns for a missing key is concatenated into the text as is.
        String scoreLevel = SPUtil.getString(this,"e_scoreLevel");
        String timeLen = SPUtil.getString(this,"e_timeLen");
        String totalNum = SPUtil.getString(this,"e_totalNum");
        String judgeNum = SPUtil.getString(this,"e_judgeNum");
        String radioNum = SPUtil.getString(this,"e_radioNum");
        String multiNum = SPUtil.getString(this,"e_multiNum");
        String judgeScore = SPUtil.getString(this,"e_judgeScoe");
        String radioScore = SPUtil.getString(this,"e_readioSocre");
        String multiScore = SPUtil.getString(this,"e_multiSocre");
        // scoreLevel is inserted twice, so the pass sentence reads as that score "or above".
        String str="   一、考试规则：\n      1、从全国统一题库中按比例随机抽取"+totalNum+"题组成一套试卷由考生作答,共100分.\n      2、考试时间为"+timeLen+"分钟,时间到系统会自动交卷.\n      3、判断题"+judgeNum+"道，每题"
                +judgeScore+"分;单选题"+radioNum+"道,每题"+radioScore+"分;多选"+multiNum+"道,每题"+multiScore+"分;" +
                "\n     4、总共五次考试机会,拍照即算考试机会.\n   二、合格标准：\n      考试成绩" +
                scoreLevel+"分或者"+scoreLevel+"分以上合格.\n ";

        textView.setText(str);
        TextView textView2 = (TextView) findViewById(R.id.title_name);
        textView2.setText("答题规则");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
