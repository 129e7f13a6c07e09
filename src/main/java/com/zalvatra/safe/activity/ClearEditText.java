/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. init takes the right compound drawable from the layout,
 * or a default resource if there is none, hides it, and registers the view as its own focus and
 * text listener. onFocusChange and onTextChanged then toggle the icon through setClearIconVisible.
 * onTouchEvent clears the text only when a release lands inside the icon's horizontal span. A
 * horizontal shake animation is offered separately.
 */
package com.zalvatra.safe.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.zalvatra.safe.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable mClearDrawable;
    private boolean hasFoucs;

    public ClearEditText(Context context) {
        this(context, null);

    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable in the left, top, right, bottom array. It is kept here
        // before being hidden so it can be put back later.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {


            mClearDrawable = getResources().getDrawable(R.drawable.delete);
        }
        // setCompoundDrawables uses the drawable's bounds as they stand, so the bounds must be set
        // here or the icon would draw with zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The icon spans from the width minus the total right padding (padding plus the
                // drawable and its gap) to the width minus the plain right padding. Example: width
                // 300, total padding 60 and padding 10 give a hit zone of x between 240 and 290.
                boolean touch = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));

                if (touch) {
                    this.setText("");
                }
            }

        }


        // The event still reaches EditText, so cursor placement and focus keep working after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            // On gaining focus the icon reflects the text already present; while unfocused it
            // stays hidden.
            setClearIconVisible(getText().toString().length() > 0);
        } else {
            setClearIconVisible(false);
        }

    }

    protected void setClearIconVisible(boolean visible) {

        Drawable right = visible ? mClearDrawable : null;
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes made while the view is unfocused do not bring the icon back.
        if (hasFoucs) {
            setClearIconVisible(s.toString().length() > 0);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    public void startShakeAnimation() {
        this.startAnimation(shakeAnimation(5));
    }

    public static Animation shakeAnimation(int counts) {
        // Moves from 0 to 10 pixels to the right. CycleInterpolator repeats that move as a sine
        // wave, so counts 5 gives five back-and-forth swings over 1000 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);

        return translateAnimation;
    }

}
