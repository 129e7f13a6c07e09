/*
 * Runs a timed question session and scores it. onCreate reads the mode, subClass and biaoshi
 * extras and builds a TopicController whose adapter fills the ViewPager. It also starts a
 * countdown view and a one-second Timer that writes elapsed seconds into ch_topic_test_1. That
 * elapsed-seconds text is the shared state: the submit and back handlers parse it to enforce the
 * MinTL minimum, and the timer task ends the session once it passes e_timeLen minutes. Both submit
 * paths score the topic list by comparing each "answer" with "examination" and, after a dialog,
 * open DetailsRecordActivity with the counts.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.zalvatra.safe.R;
import com.zalvatra.safe.bean.SubmitExamination;
import com.zalvatra.safe.controller.TopicController;
import com.zalvatra.safe.util.CustomoneDialog;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UiUtil;
import com.zalvatra.safe.util.Xml_Operate_well;
import com.zalvatra.safe.widge.RushBuyCountDownTimerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * @function 练习题答题
 *
 */
public class MockExaminationActivity extends FragmentActivity
{
	private int mode;
	private int subClass;
	private Xml_Operate_well xml_Operate_well;
	private TextView tv_title;
	private String useTime;
	private RushBuyCountDownTimerView ch_topic_test;
	private TopicController tc;
	private ViewPager topic_pager;
	private MyApp myApp;
	private TopicFragmentCallBacks topicFragmentCallBacks;
	private Chronometer ch_topic_test_1;
	private String minTL = "";
	private int recLen = 0;
	/**
	 * Its task runs on the Timer's own background thread. It is scheduled once in onCreate and
	 * cancelled on time-up or in onDestroy, and a cancelled java.util.Timer cannot be scheduled
	 * again.
	 */
	Timer timer = new Timer();
	private int biaoshi;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity instances;
	public String exam_type;
	private int interval = 0;
	TextView first_text;
	TextView sub_text;
	TextView end_text;
	int  examMinutes;
	int total_miao;
	/**
	 * Each tick moves to the UI thread because views may only be touched there. It writes recLen
	 * as a plain integer, which toSubmit and onBackPressed later parse with Integer.valueOf.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
						recLen++;
							ch_topic_test_1.setText(recLen+"");
						// With examMinutes 30, total_miao is 1800, so the auto-submit fires on
						// tick 1801. Cancelling first keeps further ticks from opening a second
						// dialog.
						if(recLen>total_miao){
							timer.cancel();
							submitWhenTimeUp();
						}
					}
			});

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		minTL = SPUtil.getString(this,"MinTL", "0");
		instances=this;
		xml_Operate_well=new Xml_Operate_well(this);
		// Must come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The starting intent must carry extras; an absent key reads as 0 from the Bundle.
		mode = getIntent().getExtras().getInt("mode");
		subClass=getIntent().getExtras().getInt("subClass");
		this.setContentView(R.layout.layout_exam);
		LayoutInflater factory = LayoutInflater.from(MockExaminationActivity.this);//提示框
		View v_tip = factory.inflate(R.layout.view_countdowntimer, null);
		myApp = (MyApp) getApplication();
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		first_text = (TextView) this.findViewById(R.id.textView1);
		sub_text = (TextView) this.findViewById(R.id.btn_topic_test_submit);
		end_text = (TextView) this.findViewById(R.id.textView5);
		biaoshi = this.getIntent().getExtras().getInt("biaoshi");
		//===模拟考试

		if (biaoshi==1) {
			tv_title.setText("正式考试");
			myApp.setExam_type("1");
		} else {
			myApp.setExam_type("0");
			tv_title.setText(getResources().
					getStringArray(R.array.topic_title)[mode]);
		}
		// Language "1" and "2" each set their own labels for the previous, submit and next
		// controls; any other value keeps the layout's text.
		if (SPUtil.getString(MockExaminationActivity.this,"language").equals("1")) {
			first_text.setText("上一题");
			sub_text.setText("交卷");
			end_text.setText("下一题");
		}else if (SPUtil.getString(MockExaminationActivity.this,"language").equals("2")) {
			first_text.setText("\u0f60\u0f51\u0fb2\u0f72\u0f0b\u0f42\u0f5e\u0f72\u0f0b\u0f66\u0f94\u0f7c\u0f53\u0f0b\u0f58\u0f0d");
			sub_text.setText("\u0f61\u0f62\u0f0b\u0f66\u0fa4\u0fb2\u0f51\u0f0b\u0f54\u0f0d");
			end_text.setText("\u0f60\u0f51\u0fb2\u0f72\u0f0b\u0f42\u0f5e\u0f72\u0f0b\u0f62\u0f97\u0f7a\u0f66\u0f0b\u0f58\u0f0d");
		}
		tv_title.setTextColor(Color.WHITE);
		tc = new TopicController(this, mode,subClass,subClass);
		topic_pager= (ViewPager)this.findViewById(R.id.topic_pager);
		topicFragmentCallBacks = getTopicFragmentCallBacks();
		topic_pager.setAdapter(getPagerAdapter());
		// Keeps one page on each side of the current question alive.
		topic_pager.setOffscreenPageLimit(1);
		ch_topic_test_1 = (Chronometer) findViewById(R.id.ch_topic_test_1);
		ch_topic_test = (RushBuyCountDownTimerView) this.findViewById(R.id.ch_topic_test);
		// e_timeLen must hold whole minutes as decimal text, or parseInt throws. For example, 90
		// gives hour 1, min 30 and total_miao 5400.
		examMinutes=Integer.parseInt(SPUtil.getString(this, "e_timeLen"));
		int min=examMinutes%60;
		int hour=examMinutes/60;
		total_miao=examMinutes*60;
		Log.e("==时间",hour+"fen"+min);
		ch_topic_test.setTime(hour,min,0);
		ch_topic_test.start();
		// First tick after one second, then once a second, so recLen tracks elapsed seconds.
		timer.schedule(task, 1000, 1000);
		Log.e("==时间",examMinutes+"====7898");
		MyApp.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// 页面关闭后不再计时，避免向已关闭的页面弹出对话框
		timer.cancel();
		super.onDestroy();
	}

	//===模拟考试
	public void toPreTopic(View v) {
		int page = topic_pager.getCurrentItem();
		// Page 0 has no predecessor, so the handler only shows a toast.
		if (page == 0) {
			UiUtil.showToastShort(this, R.string.topic_first_question);
		} else {
			Log.e("==page",page+"==");
			topic_pager.setCurrentItem(--page);
		}
	}

	public void toNextTopic(View v) {
		int page = topic_pager.getCurrentItem();
		// The last index is size-1; at that index the handler only shows a toast.
		if (page == tc.getTopicList().size() - 1) {
			UiUtil.showToastShort(this, R.string.topic_last_question);
		} else {
			topic_pager.setCurrentItem(++page);
		}
	}

	/**
	 * Gives the question fragments a way to move the pager to a given page.
	 */
	private TopicFragmentCallBacks getTopicFragmentCallBacks() {
		return new TopicFragmentCallBacks(){
			@Override
			public void snapToScreen(int page) {
				topic_pager.setCurrentItem(page);
			}
		};
	}

	private FragmentPagerAdapter getPagerAdapter() {
		FragmentPagerAdapter adapter = tc.getPagerAdapter(getSupportFragmentManager(), topicFragmentCallBacks);
		adapter.notifyDataSetChanged();
		return adapter;
	}

	@Override
	public void onBackPressed() {
		// Mode 4 behaves like an exam: back tries to submit, gated by MinTL. For example, MinTL
		// "10" needs at least 600 elapsed seconds. Other modes save the current page through
		// tc.dataSave and then leave.
		if (mode == 4) {
			String time = ch_topic_test_1.getText().toString();
			int MinTL = Integer.parseInt(SPUtil.getString(this, "MinTL", "0"));
			if (Integer.valueOf(time) >= MinTL * 60) {
				submitTest();
			} else {
				Toast.makeText(this, "开考" + MinTL + "分钟后才可以提交！", Toast.LENGTH_SHORT).show();
			}
		} else {
			tc.dataSave(topic_pager.getCurrentItem());
			super.onBackPressed();
		}
	}
	public void toSubmit(View v) {
		// Same minimum-time gate as onBackPressed, reading the elapsed seconds from the text the
		// timer task writes.
		String time = ch_topic_test_1.getText().toString();
		int MinTL = Integer.parseInt(SPUtil.getString(this, "MinTL", "0"));
		if (Integer.valueOf(time) >= MinTL * 60) {
			submitTest();
		} else {
			Toast.makeText(this, "开考" + MinTL + "分钟后才可以提交！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Kept as fields because the time-up dialog's listener reads them after submitWhenTimeUp has
	 * returned.
	 */
	private  int correctCount = 0;
	private  int errorCount = 0;
	/**
	 * 考试时间到：保存成绩，直接交卷
	 */
	private void submitWhenTimeUp() {
		correctCount = 0;
		errorCount = 0;
		useTime = ch_topic_test_1.getText().toString();
		// 统计正确题目个数，错题个数
		final ArrayList<Map<String, Object>> topicList = tc.getTopicList();
		int sub = topicList.size();
		List<SubmitExamination> list=new ArrayList<SubmitExamination>();
		for (int i = 0; i < sub; i++) {
			Map<String, Object> topicMap = topicList.get(i);
			SubmitExamination se=new SubmitExamination();

			se.setQID(topicMap.get("id")+"");
			se.setAnswer(topicMap.get("examination") + "");
			list.add(se);

			if (topicMap.get("answer").equals(se.getAnswer())) {
				correctCount++;
			}
		}
		errorCount = topicList.size() - correctCount;
		String json=JSONArray.toJSONString(list);
		// Only a confirm button is set, so the results are saved and the record screen opens from
		// that button.
		final CustomoneDialog.Builder dialog=new CustomoneDialog.Builder(this);
		dialog.setMessage("考试时间到！");
		dialog.setTitle("提示");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				// Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so month
				// 3 day 5 is written as 3 and 5, not 03 and 05.
				month = month + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String data = year + "-" + month + "-" + day;
				SPUtil.putString(MockExaminationActivity.this, "zh_exam_data", data);//考试日期
				SPUtil.putString(MockExaminationActivity.this, "zh_exam_usetime", MockExaminationActivity.this.useTime);//用时
				SPUtil.putString(MockExaminationActivity.this, "zh_exam_daticount", topicList.size() + "");//答题数
				SPUtil.putString(MockExaminationActivity.this, "zh_exam_rightcount", MockExaminationActivity.this.correctCount + "");//正确数
				SPUtil.putString(MockExaminationActivity.this, "zh_exam_wrongcount", MockExaminationActivity.this.errorCount + "");//错误数
				// Integer division truncates, so 7 of 9 gives 77. With no topics, 0*100f/0 is NaN,
				// and the int cast makes it 0.
				int accuracy = (int) (MockExaminationActivity.this.correctCount * 100f / topicList.size());
				SPUtil.putString(MockExaminationActivity.this, "zh_exam_accur", accuracy + "");//准确率
				Log.e("useTime", useTime);
				myApp = (MyApp) getApplication();
				String str=myApp.getExam_type();
				Log.e("===考试",str);
				Intent intent=new Intent(MockExaminationActivity.this, DetailsRecordActivity.class);
				intent.putExtra("MODE", 1);
				intent.putExtra("correctCount", correctCount);
				intent.putExtra("errorCount", errorCount);
				intent.putExtra("useTime", useTime);
				MockExaminationActivity.this.startActivity(intent);
				// Finishing after starting the record screen takes the exam off the back stack.
				finish();
				dialog.dismiss();
			}
		});
		dialog.create().show();
		return;
	}
	/**
	 * 提交试卷
	 */
	private void submitTest() {

		// These locals shadow the fields used by submitWhenTimeUp. The final copies exist so the
		// anonymous listener can read them, and the score is fixed when the dialog opens.
		String useTime = ch_topic_test_1.getText().toString();
		final ArrayList<Map<String, Object>> topicList = tc.getTopicList();
		int sub = topicList.size();
		int correctCount = 0;
		List<SubmitExamination> list=new ArrayList<SubmitExamination>();
		for (int i = 0; i < sub; i++) {
			Map<String, Object> topicMap = topicList.get(i);
			SubmitExamination se=new SubmitExamination();
			se.setQID(topicMap.get("id")+"");
			se.setAnswer(topicMap.get("examination") + "");
			list.add(se);
			if (topicMap.get("answer").equals(se.getAnswer())) {
				correctCount++;
			}
		}
		int errorCount = topicList.size() - correctCount;
		String json=JSONArray.toJSONString(list);
		final int finalCorrectCount=correctCount;
		final int finalErrorCount=errorCount;
		final String finalUseTime = useTime;
		CustomoneDialog.Builder dialog=new CustomoneDialog.Builder(this);
		dialog.setMessage("您确定提交试卷？");
		dialog.setTitle("提示");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				month = month + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String data = year + "-" + month + "-" + day;
				myApp = (MyApp) getApplication();
				myApp.getExam_type();
				Log.e("useTime", finalUseTime);
				Intent intent=new Intent(MockExaminationActivity.this, DetailsRecordActivity.class);
				intent.putExtra("MODE", 1);
				intent.putExtra("MODE", 1);
				intent.putExtra("correctCount", finalCorrectCount);
				intent.putExtra("errorCount", finalErrorCount);
				intent.putExtra("useTime", finalUseTime);
				MockExaminationActivity.this.startActivity(intent);
				finish();
				dialog.dismiss();
			}
		});
		// Cancel only closes the dialog; the timer keeps running and the exam continues.
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
		return;
	}
	/**
	 * Serialises the map into a JSON object string with Gson.
	 */
	public static<T> String mapToJson(Map<String, T> map){
		return new Gson().toJson(map);
	}
}
