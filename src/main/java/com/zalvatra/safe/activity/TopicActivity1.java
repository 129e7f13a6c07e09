/*
 * Runs a timed exam screen: questions come from a TopicController and are paged in a ViewPager, a
 * countdown view shows the remaining time, and a one-second Timer counts elapsed seconds into a
 * Chronometer's text. Submission is manual once the minimum minutes have passed, or automatic when
 * the elapsed count exceeds the exam length; both paths score answers locally by comparing each
 * question's "answer" with its "examination" value. A formal exam (exam type "1") posts the
 * AES-encrypted answers to the server, first taking, cropping and scaling a front-camera photo
 * when two or more photos are required, while a mock exam opens DetailsRecordActivity with the
 * counts. The photo flow shares resjson, isSubmitTake, path and cropPath across openCamera, crop,
 * onActivityResult and the getInfo overloads, so those calls depend on one another's order.
 */
package com.zalvatra.safe.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AesBase64;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.zalvatra.safe.R;
import com.zalvatra.safe.bean.SubmitExamination;
import com.zalvatra.safe.controller.TopicController;
import com.zalvatra.safe.util.Base64BitmapUtil;
import com.zalvatra.safe.util.CustomoneDialog;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UiUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zalvatra.safe.util.Xml_Operate_well;
import com.zalvatra.safe.widge.RushBuyCountDownTimerView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：答题考试页面
 */
public class TopicActivity1 extends FragmentActivity {
	/**
	 * Supplies the question list, the pager adapter and the answer saving used when leaving a
	 * non-mode-4 exam.
	 */
	private TopicController tc;
	private Xml_Operate_well xml_Operate_well;
	private ViewPager topic_pager;
	private TextView tv_title;
	private Chronometer ch_topic_test_1;
	/**
	 * Countdown shown to the user; the Timer task also reads its isSuspend() flag to decide
	 * whether a second counts.
	 */
	private RushBuyCountDownTimerView ch_topic_test;
	private TopicFragmentCallBacks topicFragmentCallBacks;

	/**
	 * Both come from the launching Intent's extras; mode indexes R.array.topic_title for the title
	 * of a mock exam and mode 4 changes what Back does.
	 */
	private int subClass, mode;
	/**
	 * 1 marks a formal exam and stores exam type "1" in MyApp; any other value stores "0".
	 */
	private int biaoshi;
	/**
	 * Minimum minutes before submitting, read from preferences as a string and parsed again
	 * wherever it is used.
	 */
	private String minTL = "";
	/**
	 * Required photo count as text; imgNumInt holds the same value parsed once in onCreate.
	 */
	private String imgNum = "";
	private int imgNumInt;	// 需要拍照张数
	/**
	 * Set in onCreate so the network callbacks can finish this screen through the static field.
	 */
	public static Activity instances;

	/**
	 * Elapsed seconds, raised by one on each Timer tick that counts and mirrored into
	 * ch_topic_test_1's text, which the submit checks parse back.
	 */
	private int recLen = 0;
	int examTime;// 考试时间
	/**
	 * examTime minutes times 60; for example 90 minutes gives 5400.
	 */
	int total_miao;// 考试总秒数
	Timer timer = new Timer();
	/**
	 * Seconds between photos, recomputed on each counting tick when more than two photos are
	 * required; stays 0 otherwise.
	 */
	private int interval = 0;// 拍照倒计时间隔时间
	/**
	 * Runs on the Timer's background thread once a second and posts its work to the UI thread, so
	 * the view updates happen on the main thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Seconds count only while the countdown view reports isSuspend() true, which
					// update() sets after a successful identity-photo upload.
					if (ch_topic_test.isSuspend()) {
						// Integer arithmetic: MinTL "30" and ImgNum "5" give 30 / 3 * 60 = 600
						// seconds, while MinTL "20" gives 20 / 3 = 6, so 360 seconds.
						if (imgNumInt > 2)
							interval = Integer.parseInt(minTL) / (Integer.parseInt(imgNum) - 2) * 60;
						recLen++;
						ch_topic_test_1.setText(recLen + "");
						LogUtils.showLog("===ch_topic_test_1", ch_topic_test_1.getText().toString() + "====" + interval + "=====" + imgNumInt);
						// With total_miao 5400 the exam ends on tick 5401; the Timer is cancelled
						// first so submitTest_1 runs and shows its dialog only once.
						if (recLen > total_miao) {
							timer.cancel();
							submitTest_1();
						}
						if (imgNumInt != 0) {
							if (imgNumInt > 2 && interval != 0 && recLen % interval == 0) {
							}
						}
					}
				}
			});
		}
	};
	/**
	 * Copied from the elapsed-seconds text when time runs out and saved to preferences or passed
	 * to the result screen.
	 */
	private String useTime;// 答题用时

	/** 答对数 */
	private int correctCount = 0;
	/** 答错数 */
	private int errorCount = 0;
	/**
	 * Labels for previous, submit and next, replaced below according to the "language" preference.
	 */
	TextView first_text;
	TextView sub_text;
	TextView end_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The two photo settings are read before anything else because the Timer task and getInfo
		// both depend on imgNumInt.
		super.onCreate(savedInstanceState);
		minTL = SPUtil.getString(this, "MinTL", "0");
		imgNum = SPUtil.getString(this, "ImgNum", "0");
		imgNumInt = Integer.parseInt(imgNum);
		instances = this;
		xml_Operate_well = new Xml_Operate_well(this);
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getExtras() must be non-null here; the launching Intent has to carry mode, subClass and
		// biaoshi.
		mode = getIntent().getExtras().getInt("mode");
		subClass = getIntent().getExtras().getInt("subClass");
		// requestWindowFeature above has to come before setContentView, or Android rejects the
		// window feature.
		setContentView(R.layout.layout_exam);
		LayoutInflater.from(TopicActivity1.this).inflate(R.layout.view_countdowntimer, null);
		// 自定义应用程序类
		myApp = (MyApp) getApplication();

		tv_title = (TextView) findViewById(R.id.tv_title);
		first_text = (TextView) findViewById(R.id.textView1);
		sub_text = (TextView) findViewById(R.id.btn_topic_test_submit);
		end_text = (TextView) findViewById(R.id.textView5);

		// The exam type stored in MyApp here later decides, in both submit dialogs, between the
		// server upload and the local result screen.
		biaoshi = getIntent().getExtras().getInt("biaoshi");
		if (biaoshi == 1) {
			tv_title.setText("正式考试");
			myApp.setExam_type("1");
		} else {
			myApp.setExam_type("0");
			tv_title.setText(getResources().getStringArray(R.array.topic_title)[mode]);
		}
		// Language "1" and "2" select the label texts; any other value keeps the texts from the
		// layout.
		if (SPUtil.getString(this, "language").equals("1")) {
			first_text.setText("上一题");
			sub_text.setText("交卷");
			end_text.setText("下一题");
		} else if (SPUtil.getString(this, "language").equals("2")) {
			first_text.setText("\u0f60\u0f51\u0fb2\u0f72\u0f0b\u0f42\u0f5e\u0f72\u0f0b\u0f66\u0f94\u0f7c\u0f53\u0f0b\u0f58\u0f0d");
			sub_text.setText("\u0f61\u0f62\u0f0b\u0f66\u0fa4\u0fb2\u0f51\u0f0b\u0f54\u0f0d");
			end_text.setText("\u0f60\u0f51\u0fb2\u0f72\u0f0b\u0f42\u0f5e\u0f72\u0f0b\u0f62\u0f97\u0f7a\u0f66\u0f0b\u0f58\u0f0d");
		}
		tv_title.setTextColor(Color.WHITE);
		// The controller has to exist before the adapter is built, since getPagerAdapter asks it
		// for the adapter.
		tc = new TopicController(this, mode, subClass, subClass);
		topic_pager = (ViewPager) findViewById(R.id.topic_pager);
		// The callbacks are created before the adapter so fragments receive an object that can
		// move the pager.
		topicFragmentCallBacks = getTopicFragmentCallBacks();
		topic_pager.setAdapter(getPagerAdapter());

		ch_topic_test_1 = (Chronometer) findViewById(R.id.ch_topic_test_1);
		ch_topic_test = (RushBuyCountDownTimerView) findViewById(R.id.ch_topic_test);
		// "e_timeLen" must hold a whole number of minutes; 90 splits into hours 1 and minutes 30
		// for the countdown display.
		examTime = Integer.parseInt(SPUtil.getString(this, "e_timeLen"));
		int minutes = examTime % 60;
		int hours = examTime / 60;
		total_miao = examTime * 60;
		Log.e("==时间", hours + "fen" + minutes);
		ch_topic_test.setTime(hours, minutes, 0);
		ch_topic_test.start();
		// First tick one second after start, then once a second until cancelled on timeout or in
		// onDestroy.
		timer.schedule(task, 1000, 1000);
		Log.e("==时间", examTime+"====7898");

		// Registers the screen in the application's activity list.
		MyApp.getInstance().addActivity(this);
	}

	/**
	 * Bound to the previous-question button; on the first page it only shows a toast.
	 */
	public void toPreTopic(View view) {
		int currentItem = topic_pager.getCurrentItem();
		if (currentItem == 0) {
			// 已经是第一题
			UiUtil.showToastShort(this, R.string.topic_first_question);
		} else {
			Log.e("==page", currentItem + "==");
			topic_pager.setCurrentItem(currentItem - 1);
		}
	}

	/**
	 * Bound to the next-question button; the last index is list size minus 1, so a 20-question
	 * list stops at 19.
	 */
	public void toNextTopic(View view) {
		int currentItem = topic_pager.getCurrentItem();
		if (currentItem == tc.getTopicList().size() - 1) {
			// 已经是最后一题
			UiUtil.showToastShort(this, R.string.topic_last_question);
		} else {
			topic_pager.setCurrentItem(currentItem + 1);
		}
	}

	/**
	 * Lets question fragments jump the pager to any page index through snapToScreen.
	 */
	private TopicFragmentCallBacks getTopicFragmentCallBacks() {
		return new TopicFragmentCallBacks() {

			@Override
			public void snapToScreen(int whichScreen) {
				topic_pager.setCurrentItem(whichScreen);
			}
		};
	}

	/**
	 * The adapter is built by the controller from the support FragmentManager and the shared
	 * callbacks.
	 */
	private FragmentPagerAdapter getPagerAdapter() {
		FragmentPagerAdapter adapter = tc.getPagerAdapter(getSupportFragmentManager(), topicFragmentCallBacks);
		adapter.notifyDataSetChanged();
		return adapter;
	}

	/**
	 * Reassigned from getApplication() in onCreate and again in both dialog handlers before the
	 * exam type is read.
	 */
	private MyApp myApp;

	@Override
	public void onBackPressed() {
		// Outside mode 4 the current page is saved and the screen closes; in mode 4 Back behaves
		// like the submit button, including the minimum-time check.
		if (mode != 4) {
			tc.dataSave(topic_pager.getCurrentItem());
			super.onBackPressed();
		} else {
			String time = ch_topic_test_1.getText().toString();
			int min = Integer.parseInt(SPUtil.getString(this, "MinTL", "0"));// 最少考试分钟数
			// The elapsed text is in seconds and MinTL in minutes, so MinTL 30 allows submitting
			// only from 1800 seconds on.
			if (Integer.valueOf(time) >= (min * 60)) {
				submitTest();
			} else {
				Toast.makeText(TopicActivity1.this, "开考" + min + "分钟后才可以提交！", Toast.LENGTH_SHORT).show();
			}
		}
	}

//	交卷
	public void toSubmit(View view) {
		// Bound to the submit button: with MinTL 30 and 1799 elapsed seconds a toast refuses, and
		// from 1800 on the confirm dialog opens.
		String time = ch_topic_test_1.getText().toString();
		int min = Integer.parseInt(SPUtil.getString(this, "MinTL", "0"));// 最少考试分钟数
		if (Integer.valueOf(time) >= (min * 60)) {
			submitTest();
		} else {
			Toast.makeText(TopicActivity1.this, "开考" + min + "分钟后才可以提交！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs when time is up: it scores the answers and shows a one-button dialog whose handler
	 * saves the summary and sends or shows the result.
	 */
	private void submitTest_1() {
		// The counters are fields here, unlike in submitTest, and the dialog handler reads them
		// later.
		correctCount = 0;
		errorCount = 0;
		useTime = ch_topic_test_1.getText().toString();

		// Each element is a Map with "id", the chosen "examination" and the correct "answer"; a
		// missing "answer" key would throw on the comparison.
		final ArrayList topicList = tc.getTopicList();

		int size = topicList.size();
		List<SubmitExamination> list = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			Map map = (Map) topicList.get(i);
			SubmitExamination submitExamination = new SubmitExamination();
			submitExamination.setQID(map.get("id") + "");
			submitExamination.setAnswer(map.get("examination") + "");
			list.add(submitExamination);
			// An unanswered question turns into the text "null" through string concatenation,
			// which never equals a real answer and so counts as wrong.
			if (map.get("answer").equals(submitExamination.getAnswer()))
				correctCount++;

		}
		// Wrong count is total minus correct, so 10 questions with 7 correct give 3 wrong.
		errorCount = topicList.size() - correctCount;
		// The list of question id and answer pairs becomes the ResJson value sent to the server.
		final String json = JSONArray.toJSONString(list);
		CustomoneDialog.Builder builder = new CustomoneDialog.Builder(this);
		builder.setMessage("考试时间到！");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar calendar = Calendar.getInstance();
				// Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded.
				String data = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);

				SPUtil.putString(TopicActivity1.this, "zh_exam_data", data);
				SPUtil.putString(TopicActivity1.this, "zh_exam_usetime", useTime);
				SPUtil.putString(TopicActivity1.this, "zh_exam_daticount", topicList.size() + "");
				SPUtil.putString(TopicActivity1.this, "zh_exam_rightcount", correctCount + "");
				SPUtil.putString(TopicActivity1.this, "zh_exam_wrongcount", errorCount + "");
				// Percentage truncated to an int: 7 correct of 9 gives 77.77 and is stored as 77;
				// an empty list gives NaN, which the int cast turns into 0.
				SPUtil.putString(TopicActivity1.this, "zh_exam_accur", (int) (correctCount * 100f / topicList.size()) + "");
				myApp = (MyApp) getApplication();
				String exam_type = myApp.getExam_type();
				Log.e("===考试",exam_type);
				// Unlike submitTest, this handler saves the summary for both exam types before
				// branching.
				if (exam_type.equals("1")) {// 正式考试
					getInfo(json);
				} else {// 模拟考试
					Intent intent = new Intent(TopicActivity1.this, DetailsRecordActivity.class);
					intent.putExtra("MODE", 1);
					intent.putExtra("correctCount", correctCount);
					intent.putExtra("errorCount", errorCount);
					intent.putExtra("useTime", useTime);
					startActivity(intent);
					finish();
				}
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	/**
	 * 正式考试提交答案（不含照片）
	 */
	public void getInfo(final String ResJSON) {
		// Kept so the photo flow can send the same answers later through getInfo(String, String).
		resjson = ResJSON;
		//判断提交答案的时候是否需要拍照
		if (imgNumInt >= 2 && !isSubmitTake) {// 需要拍照张数>=2 并且 提交时尚未拍照
			// Marks the next cropped photo as the submission photo; the answers are then sent from
			// onActivityResult rather than here.
			isSubmitTake = true;
			openCamera();
		} else {
			// Without a required submission photo, or after one has already been taken, the
			// answers are sent alone.
			Map<String, String> params = new HashMap<String, String>();
			String token = SPUtil.getString(this, "token");
			params.put("ResJson", ResJSON);
			// The parameters become JSON with Gson, are AES-encrypted through AesBase64 and are
			// posted together with the saved token.
			String paramsJson = mapToJson(params);
			String json = AesBase64.aesEncrypt(paramsJson, "YOUR_AES_KEY");
			NetUtils.getChooses(UrlUtil.DoSubmit, new StringCallback() {
				@Override
				public void onBefore(Request request, int id) {
					super.onBefore(request, id);
					// The dialog is created once and reused by every request in this screen.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(TopicActivity1.this);
					}
					loadingDialog.show();
					loadingDialog.setLoadingText("上传中");
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					LogUtils.showLog("提交成绩失败>>" + e.getMessage());
					ToastUtils.showNetErrorToast(TopicActivity1.this);
					loadingDialog.dismiss();
				}

				@Override
				public void onResponse(String response, int id) {
					LogUtils.showLog("提交成绩成功>>" + response);
					try {
						JSONObject json = new JSONObject(response);
						int result = json.optInt("result");
						final String msg = json.optString("msg");
						// A response without "data" (an invalid token, a refused submission) or
						// without one of its fields still reaches the result handling, with score
						// 0. The finally block closes the loading dialog.
						JSONObject data = json.optJSONObject("data");
						if (data == null) {
							data = new JSONObject();
						}
						int score = data.optInt("Score");
						SPUtil.putString(TopicActivity1.this, "zh_exam_grade", score + "");
						// Result 0 also clears the stored ExamId; every other result, apart from
						// an invalid token, still leads to the result screen with the server
						// message.
						if (result == 0) {
							SPUtil.putString(TopicActivity1.this, "ExamId", "");
							Toast.makeText(TopicActivity1.this, msg, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(TopicActivity1.this, ZhdetailsRecordActivity.class);
							intent.putExtra("msg", msg);
							startActivity(intent);
							TopicActivity1.instances.finish();
						} else if (result == UrlUtil.INVALID_TOKEN) {
							invalidToken();
						} else {
							Toast.makeText(TopicActivity1.this, msg, Toast.LENGTH_SHORT).show();
							Intent intent1 = new Intent(TopicActivity1.this, ZhdetailsRecordActivity.class);
							intent1.putExtra("msg", msg);
							startActivity(intent1);
							TopicActivity1.instances.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (loadingDialog != null)
							loadingDialog.dismiss();
					}
				}
			}, token, json);
		}
	}

	/**
	 * Shared by both getInfo overloads and checked against null in update's finally block.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * 正式考试提交答案（含照片）
	 */
	public void getInfo(String ResJSON, String Base64) {
		// Same request as getInfo(String), with the scaled photo added as "Base64".
		Map<String, String> params = new HashMap<String, String>();
		String token = SPUtil.getString(this, "token");
		params.put("Base64", Base64);
		params.put("ResJson", ResJSON);
		String paramsJson = mapToJson(params);
		String json = AesBase64.aesEncrypt(paramsJson, "YOUR_AES_KEY");
		// Called from onActivityResult after the submission photo is cropped, so onBefore shows
		// the loading dialog over the returning screen.
		NetUtils.getChooses(UrlUtil.DoSubmit, new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(TopicActivity1.this);
				}
				loadingDialog.show();
				loadingDialog.setLoadingText("上传中");
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.showLog("提交成绩失败>>" + e.getMessage());
				ToastUtils.showNetErrorToast(TopicActivity1.this);
				loadingDialog.dismiss();
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.showLog("提交成绩成功>>" + response);
				try {
					JSONObject json = new JSONObject(response);
					int result = json.optInt("result");
					final String msg = json.optString("msg");
					// As above: no "data" or a missing field reads as score 0.
					JSONObject data = json.optJSONObject("data");
					if (data == null) {
						data = new JSONObject();
					}
					int score = data.optInt("Score");
					SPUtil.putString(TopicActivity1.this, "zh_exam_grade", score + "");

					// Both branches act the same: toast, open ZhdetailsRecordActivity with the
					// message and finish this screen.
					switch (result) {
					case 0:
						Toast.makeText(TopicActivity1.this, msg, Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(TopicActivity1.this, ZhdetailsRecordActivity.class);
						intent.putExtra("msg", msg);
						startActivity(intent);
						TopicActivity1.instances.finish();
						break;
					// Any non-zero result, UrlUtil.INVALID_TOKEN included, takes this branch.
					default:
						Toast.makeText(TopicActivity1.this, msg, Toast.LENGTH_SHORT).show();

						Intent intent1 = new Intent(TopicActivity1.this, ZhdetailsRecordActivity.class);
						intent1.putExtra("msg", msg);
						startActivity(intent1);
						TopicActivity1.instances.finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}
			}
		}, token, json);

	}

	/**
	 * 手动提交试卷
	 */
	private void submitTest() {
		// Read before the dialog opens, so the time saved is the time of pressing submit, not of
		// confirming.
		final String time = ch_topic_test_1.getText().toString();
		// 获取考试结果
		final ArrayList topicList = tc.getTopicList();

		int size = topicList.size();
		List<SubmitExamination> list = new ArrayList<>();
		// Local counters copied into finals for the dialog listener; the correctCount and
		// errorCount fields stay as they are.
		int correct = 0;
		for (int i = 0; i < size; i++) {
			Map map = (Map) topicList.get(i);
			SubmitExamination submitExamination = new SubmitExamination();
			submitExamination.setQID(map.get("id") + "");
			submitExamination.setAnswer(map.get("examination") + "");
			list.add(submitExamination);
			if (map.get("answer").equals(submitExamination.getAnswer()))
				correct++;

		}
		final int finalErrorCount = topicList.size() - correct;
		final int finalCorrectCount = correct;
		// Same ResJson format as in submitTest_1.
		final String json = JSONArray.toJSONString(list);
		CustomoneDialog.Builder builder = new CustomoneDialog.Builder(this);
		builder.setMessage("您确定提交试卷？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar calendar = Calendar.getInstance();
				String data = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
				// The exam type set in onCreate decides between the encrypted server upload and
				// the local result screen.
				myApp = (MyApp) getApplication();
				String exam_type = myApp.getExam_type();
				// Only the formal exam saves the summary to preferences; the mock exam passes the
				// counts through the Intent instead.
				if (exam_type.equals("1")) {
					SPUtil.putString(TopicActivity1.this, "zh_exam_data", data);
					SPUtil.putString(TopicActivity1.this, "zh_exam_usetime", time);
					SPUtil.putString(TopicActivity1.this, "zh_exam_daticount", topicList.size() + "");
					SPUtil.putString(TopicActivity1.this, "zh_exam_rightcount", finalCorrectCount + "");
					SPUtil.putString(TopicActivity1.this, "zh_exam_wrongcount", finalErrorCount + "");
					SPUtil.putString(TopicActivity1.this, "zh_exam_accur", (int) (finalCorrectCount * 100f / topicList.size()) + "");
					getInfo(json);
				} else {
					Intent intent = new Intent(TopicActivity1.this, DetailsRecordActivity.class);
					intent.putExtra("MODE", 1);
					intent.putExtra("correctCount", finalCorrectCount);
					intent.putExtra("errorCount", finalErrorCount);
					intent.putExtra("useTime", time);
					startActivity(intent);
					TopicActivity1.this.finish();
				}

				dialog.dismiss();
			}
		});
		// Cancelling only closes the dialog; the exam and the Timer go on.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Serialises the parameter map with Gson, turning each key and value into a JSON object field.
	 */
	public static <T> String mapToJson(Map<String, T> map) {
		return new Gson().toJson(map);
	}

	/**
	 * Hands the user to LoginActivity with a message that the login has expired.
	 */
	protected void invalidToken() {
		LoginActivity.toLogin(this, "登录已失效，请重新登录");
	}

	@Override
	protected void onDestroy() {
		// 页面关闭后不再计时，避免向已关闭的页面弹出对话框
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 请求的权限
	 */
	private final String[] BASIC_PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
	};

	/**
	 * Request codes matched in onActivityResult: 1 for the camera capture and 2 for the crop.
	 */
	public static final int TAKE_CAMERA = 1;
	public static final int REQUEST_CROP_IMAGE_BIG = 2;

	/**
	 * Opens the camera straight away only when camera and both storage permissions are already
	 * granted; otherwise it requests the whole BASIC_PERMISSIONS list.
	 */
	private void requestPermissions() {
		RxPermissions rxPermission = new RxPermissions(this);
		if (rxPermission.isGranted(Manifest.permission.CAMERA) &&
				rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
				rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			openCamera();
		} else {
			rxPermission
					.requestEach(BASIC_PERMISSIONS)
					.subscribe(new Consumer<Permission>() {
						@Override
						public void accept(Permission permission) throws Exception {
							if (permission.granted) {
								// Do nothing.
							} else if (permission.shouldShowRequestPermissionRationale) {
							} else {
							}
						}
					});
		}
	}

	/**
	 * File name of the current capture inside DCIM/Camera; onActivityResult rebuilds the file from
	 * it, so it must not change until the capture returns.
	 */
	private String path = "";
	/**
	 * Holds the path of the image being processed, first the capture and then the crop output.
	 */
	private String tempPath = "";
	/**
	 * Crop output path, set in crop() and read once the crop result arrives.
	 */
	private String cropPath = "";

	/**
	 * Starts a front-camera capture into a new timestamped file under external storage, for
	 * example <millis>.png in DCIM/Camera.
	 */
	private void openCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		path = System.currentTimeMillis() + ".png";

		// The directory is created if missing, because the camera app writes to the output Uri and
		// will not create its parent.
		String path1 = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
		File file = new File(path1, path);
		if (!file.getParentFile().exists()) { //判断文件父目录是否存在
			file.getParentFile().mkdirs();
		}
		// From Android N on, file Uris cannot be shared with other apps, so a FileProvider content
		// Uri with read permission is passed; older versions get a plain file Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
			openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		} else {
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path)));
		}
		// Extras asking the camera app for the front camera without full screen or action icons;
		// camera apps may ignore them.
		openCameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);//调用前置摄像头
		openCameraIntent.putExtra("fullScreen", false);
		openCameraIntent.putExtra("showActionIcons", false);
		startActivityForResult(openCameraIntent, TAKE_CAMERA);
	}

	/**
	 * Answers JSON awaiting the submission photo, set in getInfo(String).
	 */
	private String resjson;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, from the camera or the crop, shows a dialog whose button
		// reopens the camera, so the photo step repeats until it succeeds.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case TAKE_CAMERA:
					// Rebuilds the capture file from path, the same location given to the camera
					// in openCamera.
					File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path);
					tempPath = file.getPath();
					// The crop app is handed a content Uri on N and later, and a file Uri before.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
						crop(contentUri);
					} else {
						crop(Uri.fromFile(file));
					}
					break;
				case REQUEST_CROP_IMAGE_BIG:
					// The crop result is read from cropPath, not from the returned Intent, because
					// crop() asks for a file instead of returned data.
					tempPath = cropPath;
					try {
						Bitmap bp1 = BitmapFactory.decodeFile(tempPath);
						// A crop app that wrote no readable file: the photo is taken again.
						if (bp1 == null) {
							openCamera();
							break;
						}
						// When true the photo belongs to the formal submission and is sent with
						// the answers; when false it is the identity photo handled by update().
						if (isSubmitTake) {
							Matrix matrix = new Matrix();  //创建操作图片用的Matrix对象
							int width = bp1.getWidth();   //获取资源图片的宽
							int height = bp1.getHeight(); //获取资源图片的高
							Log.e("==bp1==", bp1.getWidth() + "==" + bp1.getHeight());
							// Width and height are scaled separately to exactly 150 by 200, so a
							// 600x800 crop shrinks by a quarter and a 300x300 one is stretched.
							float scaleWidth = 150f / width;
							float scaleHeight = 200f / height;
							matrix.postScale(scaleWidth, scaleHeight);   // 缩放比例
							Bitmap scaledBitmap = Bitmap.createBitmap(bp1, 0, 0, bp1.getWidth(), bp1.getHeight(), matrix, true);
							ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
							scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
							// The scaled bitmap is converted to Base64 text, which becomes the
							// "Base64" parameter of the submission.
							String base64bitmap = Base64BitmapUtil.bitmapToBase64(scaledBitmap);
							getInfo(resjson, base64bitmap);
						} else {
							// The identity-photo path: the bitmap is uploaded and, on success, the
							// countdown is allowed to count.
							update(bp1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		} else {
			// The message asks the user to place the whole head in the frame before the photo is
			// retaken.
			final CustomoneDialog.Builder builder = new CustomoneDialog.Builder(TopicActivity1.this);
			builder.setMessage("现需要对本人进行身份验证，请将整个头部移入框内拍照");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openCamera();
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Opens the system crop action on the captured image, asking for a 150:200 frame and a JPEG
	 * written to a new timestamped file.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 150:200 matches the 3:4 size the bitmap is scaled to afterwards.
		intent.putExtra("aspectX", 150);
		intent.putExtra("aspectY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);   //是否将数据保留在Bitmap中返回
		// A new name on every crop keeps an earlier crop file from being read as the current one.
		cropPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
		// Written through a plain file Uri; onActivityResult decodes the file at cropPath.
		intent.putExtra("output", Uri.fromFile(new File(cropPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, REQUEST_CROP_IMAGE_BIG);
	}

	/**
	 * Scales the identity photo to 150 by 200, posts it as Base64 with a JSON header and token,
	 * and on success lets the countdown count.
	 */
	private void update(Bitmap bp1) {
		Matrix matrix = new Matrix();  //创建操作图片用的Matrix对象
		int width = bp1.getWidth();   //获取资源图片的宽
		int height = bp1.getHeight(); //获取资源图片的高
		Log.e("==bp1==", bp1.getWidth() + "==" + bp1.getHeight());
		// Same separate width and height scaling as the submission photo, so a 300x400 image
		// halves to 150x200.
		float scaleWidth = 150f / width;
		float scaleHeight = 200f / height;
		matrix.postScale(scaleWidth, scaleHeight);   // 缩放比例
		Bitmap scaledBitmap = Bitmap.createBitmap(bp1, 0, 0, bp1.getWidth(), bp1.getHeight(), matrix, true);
		Log.e("==newsBitmap", scaledBitmap.getWidth() + "==" + scaledBitmap.getHeight());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String base64bitmap = Base64BitmapUtil.bitmapToBase64(scaledBitmap);

		Map<String, String> params = new HashMap<String, String>();
		params.put("Base64", base64bitmap);

		// The upload goes to UrlUtil.MyCaream1 and is not encrypted, unlike the answer submission.
		NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.MyCaream1, params, SPUtil.getString(this, "token"), new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.showLog("拍照上传失败>>" + e.getMessage());
				// A network failure reopens the camera, so the exam cannot count time until an
				// upload succeeds.
				openCamera();
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.showLog("拍照上传成功>>" + response);
				try {
					JSONObject json = new JSONObject(response);
					final String msg = json.optString("msg");
					final int result = json.optInt("result");
					// Result 0 sets the countdown's suspend flag to true, which the Timer task
					// checks before counting a second.
					if (result == 0) {
						// 照片上传成功后开始计时
						ch_topic_test.setSuspend(true);
					} else if (result == UrlUtil.INVALID_TOKEN) {
						invalidToken();
					} else {
						// Any other result clears tempPath, reopens the camera and shows the
						// server message.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tempPath = "";
								openCamera();
								Toast.makeText(TopicActivity1.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This request shows no loading dialog, so one is dismissed only if an earlier
					// submission created it.
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Becomes true when getInfo starts the submission photo and is not reset, so any later getInfo
	 * call sends without a photo.
	 */
	private boolean isSubmitTake = false;
}
