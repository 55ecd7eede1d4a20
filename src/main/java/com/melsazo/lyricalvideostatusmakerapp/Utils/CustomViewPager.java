/*
 * A ViewPager whose paging can be switched off. While touchLocked is true, both the intercept and
 * touch handlers return false, so the pager neither takes gestures from its children nor scrolls;
 * otherwise it behaves normally.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * setTouchLocked must not be given null, because both handlers unbox this value.
     */
    private Boolean touchLocked = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchLocked(Boolean locked) {
        this.touchLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.touchLocked.booleanValue() ? false : super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.touchLocked.booleanValue() ? false : super.onTouchEvent(motionEvent);
    }
}
