/*
 * Plays one course video and meters study time. Playback starts at the looked second, a one-second
 * ticker counts seconds only while the video is actually playing, and playback pauses once that
 * count reaches the order extra. Leaving the screen for any reason runs onPause, which stops the
 * ticker, pauses, posts the counted seconds and current position to UrlUtil.SaveLearn, and
 * finishes. A successful save notifies lists through a VideoListFragment.ACTION_REFRESH_ONE
 * broadcast and an EventBus post tagged refreshVideoList.
 */
package com.zalvatra.safe.activity.v2;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.fragment.v2.VideoListFragment;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Plays a course video from the learned second, counts the seconds played (up to today's remaining
 * seconds, extra "order") and saves them when the screen is left or the video ends.
 */
public class DHPlay0Activity extends Activity {
    private VideoView videoView;
    private String vid, vtype;
    private int order;
    /**
     * Counts the seconds played in this visit. It starts at 0 and is sent as learnLen; it is not
     * added to any earlier total here.
     */
    private int watched;
    private Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms whether or not the video plays. Pauses and buffering therefore
     * cost no study time, and the loop stays alive until onPause removes it.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                tick();
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_dhplay);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MyApp.getInstance().addActivity(this);
        Intent intent = getIntent();
        vid = intent.getStringExtra("vid");
        vtype = intent.getStringExtra("vtype");
        // A missing vtype extra falls back to SafeTrain, the same default kind that FrontActivity
        // uses.
        if (vtype == null) {
            vtype = "SafeTrain";
        }
        order = intent.getIntExtra("order", 0);
        final int looked = intent.getIntExtra("looked", 0);
        String url = intent.getStringExtra("DHUrl");
        // A relative address gets UrlUtil.Uri prefixed. Anything starting with http, https
        // included, is used as given.
        if (!url.startsWith("http")) {
            url = UrlUtil.Uri + url;
        }
        ((TextView) findViewById(R.id.title_name)).setText(intent.getStringExtra("videoName"));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = (VideoView) findViewById(R.id.dhplay_video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // looked is in seconds and seekTo takes milliseconds, so looked 90 starts playback
                // at 90000 ms.
                videoView.seekTo(looked * 1000);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ToastUtils.showToast(DHPlay0Activity.this, "本视频已播放完毕");
                // Finishing here still goes through onPause, so a completed video is saved the
                // same way as leaving early.
                finish();
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        handler.postDelayed(ticker, 1000);
    }

    /**
     * One second of playing; at today's limit the video pauses.
     */
    public void tick() {
        watched++;
        // Example: with order 300, the 300th playing second pauses the video. The ticker keeps
        // running, and later ticks count only if playback is resumed.
        if (watched >= order) {
            videoView.pause();
            ToastUtils.showToast(this, "今日学习时长已达上限");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the session: it is saved once and the screen closes.
        handler.removeCallbacks(ticker);
        videoView.pause();
        save();
        if (!isFinishing()) {
            finish();
        }
    }

    private void save() {
        // The position is converted to whole seconds by truncation, so 95400 ms is sent as 95.
        final int position = videoView.getCurrentPosition() / 1000;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("vid", vid);
        map.put("vtype", vtype);
        map.put("learnLen", String.valueOf(watched));
        map.put("position", String.valueOf(position));
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.SaveLearn, map, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("保存学习失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(DHPlay0Activity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("保存学习成功>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");
                    if (result == 0) {
                        sendBroadcast(new Intent(VideoListFragment.ACTION_REFRESH_ONE).putExtra("progress", position));
                        EventBus.getDefault().post(vid, "refreshVideoList");
                    } else if (result == UrlUtil.INVALID_TOKEN) {
                        LoginActivity.toLogin(DHPlay0Activity.this, obj.optString("msg"));
                    } else {
                        ToastUtils.showToast(DHPlay0Activity.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
