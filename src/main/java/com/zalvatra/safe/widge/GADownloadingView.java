/*
 * Draws a pill-shaped loading bar: a light gray track with a blue fill whose width is the current
 * progress fraction. performAnimation runs progress from 0 to 1 over 1500 ms and repeats forever.
 * Each animation frame stores the value and triggers a redraw, and detaching from the window
 * cancels the animation.
 */
package com.zalvatra.safe.widge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载进度条动画
 */
public class GADownloadingView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fraction from 0 to 1 set by the animator; it stays 0 until performAnimation is called, so
     * the fill is empty.
     */
    private float progress;
    private ValueAnimator animator;

    public GADownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void performAnimation() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // invalidate() schedules onDraw with the new value on every frame.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        paint.setColor(Color.LTGRAY);
        // The corner radius is half the height, which rounds the ends fully. This drawRoundRect
        // overload, taking separate coordinates, exists from API level 21.
        canvas.drawRoundRect(0, 0, getWidth(), h, h / 2, h / 2, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        // Example: a 300 px wide view at progress 0.5 gets a 150 px fill.
        canvas.drawRoundRect(0, 0, getWidth() * progress, h, h / 2, h / 2, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // animator is null when performAnimation was never called.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
