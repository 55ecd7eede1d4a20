/*
 * A GridView that hands its fast-scroll thumb to a FastScroller built on itself. Through
 * FastScrollable it exposes its vertical scroll extent, offset and range, plus raw touch handling,
 * so the delegate can size and move the thumb. Drawing, scrollbar awakening, attach and visibility
 * changes are forwarded to the delegate. For touch interception and touch events, the grid's own
 * handling runs only when the delegate does not consume the event. The delegate can be replaced at
 * runtime.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class FastScrollGridView extends GridView implements FastScroller.FastScrollable {
    private FastScroller fastScrollDelegate;

    public FastScrollGridView(Context context) {
        super(context);
        setupFastScroll(context);
    }

    public FastScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFastScroll(context);
    }

    public FastScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupFastScroll(context);
    }

    /**
     * Every constructor calls this, and setNewFastScrollDelegate rejects null. The field is
     * therefore null only while the superclass constructor runs, which is why onVisibilityChanged
     * checks it.
     */
    private void setupFastScroll(Context context) {
        FastScroller.Builder builder = new FastScroller.Builder(this);
        this.fastScrollDelegate = builder.build();
    }

    @Override
    public int getScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    public void onHostTouchEvent(MotionEvent motionEvent) {
        // This calls the GridView handler directly, skipping this class's override, so events the
        // delegate passes back don't loop into the delegate again.
        super.onTouchEvent(motionEvent);
    }

    /**
     * The delegate's thumb is shown in place of the stock scrollbars.
     */
    @Override
    protected boolean awakenScrollBars() {
        return this.fastScrollDelegate.show();
    }

    @Override
    public int getScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int getScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the thumb sits on top of the grid items.
        this.fastScrollDelegate.draw(canvas);
    }

    public FastScroller getDelegate() {
        return getFastScrollDelegate();
    }

    public FastScroller getFastScrollDelegate() {
        return this.fastScrollDelegate;
    }

    @Override
    public View getFastScrollableView() {
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts with the thumb hidden.
        this.fastScrollDelegate.hide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.fastScrollDelegate.onInterceptTouchEvent(motionEvent) ? true : super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.fastScrollDelegate.onTouchEvent(motionEvent)) {
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        if (this.fastScrollDelegate != null) {
            this.fastScrollDelegate.onViewScrollStateChanged(view, visibility);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.fastScrollDelegate.onScrollStateChanged(visibility);
    }

    public void setNewFastScrollDelegate(FastScroller fastScroller) {
        if (fastScroller == null) {
            throw new IllegalArgumentException("setNewFastScrollDelegate must NOT be NULL.");
        }

        // The old delegate's popup is hidden before the swap so it cannot stay on screen. The new
        // delegate starts hidden.
        this.fastScrollDelegate.hidePopup();
        this.fastScrollDelegate = fastScroller;
        this.fastScrollDelegate.hide();
    }
}
