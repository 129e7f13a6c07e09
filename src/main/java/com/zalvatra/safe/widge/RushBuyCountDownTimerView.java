/*
 * Counts a number of seconds down on the main thread and shows what is left as hh:mm:ss in the
 * inflated TextView. setTime sets and shows the count, and start turns suspend on and schedules
 * the tick. The tick takes one second off each second while suspend is true and stops rescheduling
 * at zero. Detaching from the window drops the pending tick.
 */
package com.zalvatra.safe.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatra.safe.R;

/**
 * 考试倒计时，显示 时:分:秒
 */
public class RushBuyCountDownTimerView extends LinearLayout {
    private TextView tvCountdown;
    private int seconds;
    /**
     * True means counting: start sets it, and setSuspend can clear it again.
     */
    private boolean suspend;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ticks with suspend false still reschedule, so clearing it and setting it again
            // pauses and resumes the count without another start.
            if (suspend && seconds > 0) {
                seconds--;
                show();
            }
            // At zero the loop ends, so after a new setTime the count needs a new start.
            if (seconds > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_countdowntimer, this);
        tvCountdown = (TextView) findViewById(R.id.tv_countdown);
    }

    public void setTime(int hour, int minute, int second) {
        seconds = hour * 3600 + minute * 60 + second;
        show();
    }

    public void start() {
        suspend = true;
        // Dropping any pending tick first keeps a repeated start from running two loops that would
        // take two seconds off per second.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public boolean isSuspend() {
        return suspend;
    }

    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
    }

    private void show() {
        // e.g. 3725 seconds gives 3725/3600 = 1, 125/60 = 2 and 5, shown as 01:02:05; hours are
        // not capped, so 100 hours or more print three digits.
        tvCountdown.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
