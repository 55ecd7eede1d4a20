/*
 * Turns a horizontal ViewPager into a vertical one. Touch events reach the pager with x and y
 * swapped, and a page transformer moves each page so the horizontal slide shows as a vertical one.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

    private static final class VerticalPageTransformer implements ViewPager.PageTransformer {
        private VerticalPageTransformer() {
        }

        /**
         * translationX of -position*width cancels the pager's sideways shift, and translationY of
         * position*height moves the page vertically instead. Pages more than one page away, or
         * with a NaN position, are hidden.
         */
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            if (position < -1.0f || !(position <= 1.0f)) {
                view.setAlpha(0.0f);
                return;
            }
            view.setAlpha(1.0f);
            view.setTranslationX(pageWidth * (-position));
            view.setTranslationY(pageHeight * position);
        }
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageTransformer();
    }

    // Swaps the X and Y coordinates so horizontal paging logic handles vertical swipes
    private MotionEvent swapAxes(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scales each coordinate by its fraction of the other axis; in a 1080x1920 pager, (540,
        // 480) becomes (270, 960), and a second call turns it back.
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    private void initPageTransformer() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isintercepted = super.onInterceptTouchEvent(swapAxes(ev));
        // The event object is shared with the rest of dispatch, so the swap is undone before
        // returning.
        swapAxes(ev);
        return isintercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ontouch = super.onTouchEvent(swapAxes(ev));
        swapAxes(ev);
        return ontouch;
    }
}
