/*
 * Shows the details of an exam passed in by the caller and starts that exam on request. onCreate
 * reads certName, examNum, examTL, totalScore, passScore and remark from the Intent and writes
 * them into the layout; tapping startexam fetches the exam with the saved token. A successful
 * reply stores ExamTL, ExamId, MinTL and ImgNum in SPUtil, then opens the question screen directly
 * when ImgNum is 0 or the photo screen otherwise. An invalid-token result sends the user to login.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zalvatra.safe.util.Xml_Operate_exam;
import com.zalvatra.safe.util.Xml_Operate_header;
import com.zalvatra.safe.util.Xml_Operate_worktype;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class zhshiexamActivity extends Activity {

    Context context;
    TextView total,time,level;
    private ImageView header;
    private LinearLayout goback;
    private TextView cylx;
    private Xml_Operate_header xml_Operate_header;
    private Xml_Operate_worktype xml_Operate_worktype;
    private Xml_Operate_exam xml_Operate_exam;
    private Button startexam;

    private String certName;
    private int examNum,examTL,totalScore,passScore;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setContentView(R.layout.main_zhengshi);

        // Missing int extras default to 0; missing string extras give null, which the text views
        // show as empty.
        certName=getIntent().getStringExtra("certName");
        examNum=getIntent().getIntExtra("examNum",0);
        examTL=getIntent().getIntExtra("examTL",0);
        totalScore=getIntent().getIntExtra("totalScore",0);
        passScore=getIntent().getIntExtra("passScore",0);
        remark=getIntent().getStringExtra("remark");

        Log.e("passScore",certName+"=="+examNum+"==="+examTL+"==="+totalScore+"===="+passScore+"===="+remark);
        header= (ImageView) this.findViewById(R.id.headerimg_1);
        goback= (LinearLayout) findViewById(R.id.goback);

        cylx= (TextView) findViewById(R.id.textView7);

        xml_Operate_exam=new Xml_Operate_exam(zhshiexamActivity.this);

        // These three views first get values saved in preferences, but textView8, textView10 and
        // textView15 are written again further down with examNum, examTL and passScore, so the
        // Intent values are what shows.
        total= (TextView) findViewById(R.id.textView8);
        time= (TextView) findViewById(R.id.textView10);
        level= (TextView) findViewById(R.id.textView15);
        total.setText(SPUtil.getString(zhshiexamActivity.this,"e_totalNum"));
        time.setText(SPUtil.getString(zhshiexamActivity.this,"e_timeLen"));
        level.setText(SPUtil.getString(zhshiexamActivity.this,"e_scoreLevel"));

        goback.setOnTouchListener(touchlistenerback);
        startexam= (Button) findViewById(R.id.startexam);
        startexam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each click and passed as the last argument of getChooses.
                final String token=SPUtil.getString(zhshiexamActivity.this, "token");
                NetUtils.getChooses(zhshiexamActivity.this, UrlUtil.Exam, new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("考试失败>>"+e.getMessage());
                        ToastUtils.showNetErrorToast(zhshiexamActivity.this);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("考试成功>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            int result=jsonObject.optInt("result");
                            // Only result 0 counts as success here; UrlUtil.INVALID_TOKEN leads to
                            // login, and any other value shows the server's msg.
                            if(result==0){
                                // getJSONObject and getString throw JSONException when data or a
                                // key is missing; the catch below only logs it, so the user stays
                                // on this screen.
                                SPUtil.putString(zhshiexamActivity.this, "e_timeLen",jsonObject.getJSONObject("data").getString("ExamTL"));
                                SPUtil.putString(zhshiexamActivity.this, "ExamId", jsonObject.getJSONObject("data").getString("ExamId"));
                                SPUtil.putString(zhshiexamActivity.this, "MinTL", jsonObject.getJSONObject("data").getString("MinTL"));
                                SPUtil.putString(zhshiexamActivity.this,"ImgNum",jsonObject.getJSONObject("data").getString("ImgNum"));
                                // ImgNum is read again as an int. 0 means no photo step, so the
                                // questions open with mode 4 and biaoshi 1; any other count opens
                                // PhotoSystemXiExamTakeActivity first. Either way this screen
                                // finishes.
                                if (jsonObject.getJSONObject("data").getInt("ImgNum") == 0) {
                                    Intent intent = new Intent(zhshiexamActivity.this, TopicActivity1.class);
                                    intent.putExtra("mode", 4);
                                    intent.putExtra("biaoshi", 1);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(zhshiexamActivity.this, PhotoSystemXiExamTakeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }else if(result==UrlUtil.INVALID_TOKEN){
                                invalidToken();
                            }else {
                                ToastUtils.showToast(zhshiexamActivity.this,jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },token);
            }
        });


        TextView certNameText = (TextView) findViewById(R.id.textView7);
        certNameText.setText(certName);

        TextView examNumText = (TextView) findViewById(R.id.textView8);
        // Concatenating with an empty string turns the ints into text, so a missing extra shows as
        // 0.
        examNumText.setText(""+examNum);

        TextView examTLText = (TextView) findViewById(R.id.textView10);
        examTLText.setText(""+examTL);

        TextView totalScoreText = (TextView) findViewById(R.id.textView13);
        totalScoreText.setText(""+totalScore);

        TextView passScoreText = (TextView) findViewById(R.id.textView15);
        passScoreText.setText(""+passScore);

        TextView remarkText = (TextView) findViewById(R.id.textView17);
        remarkText.setText(remark);

    }
    /**
     * Sends the user to LoginActivity.toLogin with a message saying the login has expired and
     * asking them to log in again.
     */
    protected void invalidToken() {
        LoginActivity.toLogin(this, "登录已失效，请重新登录");
    }

    /**
     * Finishes on the first touch event it receives, normally ACTION_DOWN, and returns false so
     * the view's own handling still runs.
     */
    public View.OnTouchListener touchlistenerback=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            zhshiexamActivity.this.finish();
            return false;
        }
    };

    /**
     * Opens the URL stream on the calling thread and builds a Drawable from it. An IOException
     * gives null, and createFromStream also returns null for data it cannot decode.
     */
    private Drawable loadImageFromNetwork(String imageUrl){
        Drawable drawable = null;
        try{
            drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
        }catch (IOException e) {
            return null;
        }
        return drawable;
    }
}
