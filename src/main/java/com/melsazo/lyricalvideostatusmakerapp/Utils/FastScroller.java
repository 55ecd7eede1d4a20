/*
 * Draws a draggable vertical scroll thumb over a host view and turns thumb drags into scrolling.
 * The host supplies scroll range, offset and extent through FastScrollable. The host must call
 * draw from its drawing pass, forward onInterceptTouchEvent and onTouchEvent, and report
 * scroll-state changes. Each draw or touch recomputes thumbBounds from the host's current metrics
 * in moveThumb. Drag distances are mapped back to a scroll delta that the view applies. Visibility
 * is shared state in ScrollFade: showFor posts it to run after a delay, its run starts a fade
 * keyframe, and drawThumb steps the alpha until the thumb is gone. Builder constructs instances
 * with a default state-list thumb.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Interpolator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.PopupWindow;

public class FastScroller
{

    public static int SHOW_DURATION_MS = 300;
    public static int HIDE_DURATION_MS = 150;
    /**
     * Delay used by show(); it is public and mutable, so changing it affects every scroller
     * afterwards.
     */
    public static long AUTO_HIDE_DELAY_MS = 1500;


    /**
     * Drawable state sets passed to setState. STATE_PRESSED picks the pressed entry of the default
     * thumb, and STATE_EMPTY picks the normal one.
     */
    private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
    private static final int[] STATE_EMPTY = new int[] { };

    public static int DEFAULT_WIDTH_DP = 20;
    public static int DEFAULT_MIN_LENGTH_DP = 32;

    public static int INSET_HORIZONTAL_DP = 4;
    public static int INSET_VERTICAL_DP = 4;

    /**
     * ARGB colors the Builder uses for the normal and pressed thumb when no thumb drawable is
     * given.
     */
    public static int DEFAULT_THUMB_COLOR = 0x90000000;
    public static int DEFAULT_PRESSED_COLOR = 0xFFFF2400;

    private final FastScrollable host;
    private final View view;
    private final ScrollFade scrollFade;

    /**
     * Always derived from DEFAULT_MIN_LENGTH_DP. The minLength argument only sets the first height
     * of thumbBounds, which moveThumb overwrites.
     */
    private int minThumbLength;

    private Drawable thumbDrawable;
    /**
     * Thumb position in view coordinates. Width is fixed at construction, while left, top and
     * bottom are recomputed on every moveThumb.
     */
    private final Rect thumbBounds;

    private boolean dragging = false;
    /**
     * Y of the last touch that moved the thumb; drag deltas are measured from it.
     */
    private float lastTouchY;
    private final float density;

    private OnFastScrollListener listener;
    private PopupWrapper popup;
    private boolean proportional;

    private FastScroller(FastScrollable host,
                         int width, int minLength, Drawable thumb, boolean proportional)
    {
        view = host.getFastScrollableView();
        view.setVerticalScrollBarEnabled(false);
        final Context ctx = view.getContext();
        density = ctx.getResources().getDisplayMetrics().density;

        minThumbLength = dpToPx(DEFAULT_MIN_LENGTH_DP);
        thumbBounds = new Rect(0, 0, width, minLength);
        thumbDrawable = thumb;

        this.host = host;
        final ViewConfiguration config = ViewConfiguration.get(ctx);
        this.scrollFade = new ScrollFade(config, view);
        this.proportional = proportional;
    }

    private int dpToPx(float dp)
    {
        // Rounds half up. For example, 4 dp at density 2.625 is 10.5 + 0.5, which truncates to 11
        // px.
        return (int) ((dp * density) + 0.5f);
    }

    private void updateDragState(boolean isDragging)
    {
        // Switching state makes a StateListDrawable thumb draw its pressed or normal entry. The
        // popup and the listener are then told that the drag started or stopped.
        thumbDrawable.setState(isDragging ? STATE_PRESSED : STATE_EMPTY);
        view.invalidate();

        if (popup != null)
        {
            if (isDragging) popup.show();
            else popup.dismiss();
        }
        if (listener != null)
        {
            if (isDragging) listener.onFastScrollStart(view, this);
            else listener.onFastScrollStop(view, this);
        }
    }

    /**
     * Example: range 1000, extent 250, offset 375, view height 800. Then rangeRemaining is 750,
     * ratio 0.5 and percentSeen 0.25. A proportional thumb is 200 px long (if the minimum is
     * smaller), maxThumbTop is 600 and top is 300. Returns false, without moving the thumb
     * vertically, when the content has nothing to scroll.
     */
    private boolean moveThumb(int delta, boolean immediate)
    {
        final int thumbWidth = thumbBounds.width();
        // Pins the thumb to the view's right edge while keeping its width, which also follows a
        // change in view width.
        thumbBounds.right = view.getWidth();
        thumbBounds.left = thumbBounds.right - thumbWidth;

        final int range = host.getScrollRange();
        if (range <= 0) return false;

        final int offset = host.getScrollOffset();
        final int extent = host.getScrollExtent();
        final int rangeRemaining = (range - extent);
        if (rangeRemaining <= 0) return false;

        final float ratio = offset * (1f) / rangeRemaining,
                percentSeen = extent * (1f) / range;

        final int fullLength = view.getHeight();
        final int thumbLength = proportional
                ? Math.max(minThumbLength, Math.round(percentSeen * fullLength))
                : minThumbLength;
        thumbBounds.bottom = thumbBounds.top + thumbLength;

        final int maxThumbTop = fullLength - thumbLength;
        final int top = Math.round(maxThumbTop * ratio);
        thumbBounds.offsetTo(thumbBounds.left, top);
        if (popup != null)
        {
            popup.setPosition(
                    view.getWidth() - popup.getSize() - thumbBounds.width(),
                    -fullLength + thumbBounds.centerY() - popup.getSize());
        }

        // Continuing the example, a drag delta of 60 gives newTop 360, newRatio 0.6, newOffset 450
        // and offsetDelta 75. Clamping keeps the thumb inside the track, so over-dragging scrolls
        // only to either end.
        if (delta != 0)
        {
            int newTop = top + delta;
            if (newTop > maxThumbTop) newTop = maxThumbTop;
            else if (newTop < 0) newTop = 0;

            final float newRatio = newTop * 1f / maxThumbTop;
            final int newOffset = Math.round(rangeRemaining * newRatio);
            final int offsetDelta = newOffset - offset;
            // List views scroll through smoothScrollBy; any other view is scrolled directly with
            // scrollBy.
            if (view instanceof AbsListView)
            {
                ((AbsListView) view).smoothScrollBy(offsetDelta, 0);
            }
            else
            {
                view.scrollBy(0, offsetDelta);
            }

            if (listener != null)
            {
                listener.onFastScroll(view, this, delta, offsetDelta, newRatio);
            }
        }
        else if (immediate && listener != null)
        {
            listener.onFastScroll(view, this, 0, 0, ratio);
        }
        return true;
    }


    private void drawThumb(Canvas canvas)
    {
        boolean invalidate = false;
        // While dragging, the thumb is always fully opaque and ignores the fade state.
        if (!this.dragging)
        {
            if (this.scrollFade.state == ScrollFade.STATE_GONE)
            {
                return;
            }
            if (this.scrollFade.state == ScrollFade.STATE_DECELERATING)
            {
                // The one-element buffer is allocated on first use and then reused for every fade
                // frame.
                if (this.scrollFade.alphaValues == null)
                {
                    this.scrollFade.alphaValues = new float[1];
                }
                final float[] values = this.scrollFade.alphaValues;
                final Interpolator interpolator = this.scrollFade.interpolator;
                // Gives the alpha for the current time between the two keyframes set by
                // ScrollFade.run. Past the last keyframe it reports FREEZE_END.
                final Interpolator.Result result = interpolator.timeToValues(values);

                if (result == Interpolator.Result.FREEZE_END)
                {
                    // On the frame that reaches FREEZE_END the thumb still draws with its previous
                    // alpha. The invalidate makes the next frame return early as STATE_GONE.
                    this.scrollFade.state = ScrollFade.STATE_GONE;
                    invalidate = true;
                }
                else
                {
                    this.thumbDrawable.setAlpha(Math.round(values[0]));
                    // Each fade frame requests another frame, which keeps the animation running
                    // until FREEZE_END.
                    invalidate = true;
                }
            }
            else
            {
                this.thumbDrawable.setAlpha(255);
                invalidate = false;
            }
        }
        else
        {
            this.thumbDrawable.setAlpha(255);
            invalidate = false;
        }
        if (refreshThumb(0))
        {
            // The canvas of a scrolled view is shifted by its scroll, so adding scrollX and
            // scrollY keeps the thumb fixed on screen.
            final int offsetY = view.getScrollY();
            final int offsetX = view.getScrollX();
            this.thumbDrawable.setBounds(this.thumbBounds.left + offsetX,
                    this.thumbBounds.top + offsetY,
                    this.thumbBounds.right + offsetX,
                    this.thumbBounds.bottom + offsetY);
            this.thumbDrawable.draw(canvas);
        }
        if (invalidate)
        {
            this.view.invalidate();
        }
    }

    private boolean refreshThumb(int delta)
    {
        return moveThumb(delta, false);
    }

    /**
     * Intercepts only on ACTION_DOWN, and returns true only when that down lands on a visible
     * thumb. Other gestures stay with the host.
     */
    private boolean handleDown(MotionEvent e)
    {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            return handleTouch(e);
        }
        return false;
    }

    private boolean handleTouch(MotionEvent e)
    {
        final int action = e.getActionMasked();
        final float y = e.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // A hidden thumb cannot be grabbed, so touches pass through to the host.
                if (this.scrollFade.state == ScrollFade.STATE_GONE)
                {
                    this.dragging = false;
                    return false;
                }
                if (!this.dragging)
                {
                    // Refreshes the bounds first so the hit test uses the thumb's current
                    // position.
                    refreshThumb(0);
                    final float x = e.getX();
                    if (y < this.thumbBounds.top ||
                            y > this.thumbBounds.bottom ||
                            x < this.thumbBounds.left ||
                            x > this.thumbBounds.right)
                    {
                        break;
                    }
                    this.dragging = true;
                    this.lastTouchY = y;
                    // The host first gets the real down, then a cancelled copy of it.
                    this.host.onHostTouchEvent(e);

                    // let the host cancel its own touch handling
                    final MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    this.host.onHostTouchEvent(cancel);
                    cancel.recycle();
                    updateDragState(this.dragging);
                    moveThumb(0, true);
                    // A fade posted earlier must not start in the middle of a drag.
                    this.view.removeCallbacks(this.scrollFade);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging)
                {
                    updateDragState(false);
                    this.dragging = false;
                    // Releasing the thumb restarts the auto-hide countdown at AUTO_HIDE_DELAY_MS.
                    show();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.dragging)
                {
                    break;
                }
                // lastTouchY moves only when the rounded delta is non-zero, so small movements add
                // up instead of being lost.
                final int delta = Math.round(y - this.lastTouchY);
                if (delta != 0)
                {
                    refreshThumb(delta);
                    this.lastTouchY = y;
                }

                break;
        }
        if (this.dragging)
        {
            this.view.invalidate();
            // While a drag is active, parent views are asked not to intercept the rest of the
            // gesture.
            this.view.getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    private boolean scheduleHide()
    {
        // Waits four times the platform's default scroll delay before the fade starts.
        return showFor(this.scrollFade.scrollDefaultDelay * 4);
    }

    public void onScrollStateChanged(int state)
    {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            scheduleHide();
        }
    }

    public void draw(Canvas canvas)
    {
        drawThumb(canvas);
    }

    public void onViewScrollStateChanged(View view, int scrollState)
    {
        // Unlike onScrollStateChanged, this skips scheduling while the view is detached from its
        // window.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && ViewCompat.isAttachedToWindow(this.view))
        {
            scheduleHide();
        }
    }

    public boolean show()
    {
        return showFor(AUTO_HIDE_DELAY_MS);
    }

    /**
     * Always returns false. A drag in progress leaves the schedule alone, and handleTouch
     * reschedules when the drag ends.
     */
    public boolean showFor(long millis)
    {
        ViewCompat.postInvalidateOnAnimation(view);

        if (!dragging)
        {
            // A thumb that was hidden stays visible for at least 750 ms. For example, show() with
            // the default 1500 ms keeps 1500, while showFor(0) on a gone thumb becomes 750.
            if (this.scrollFade.state == ScrollFade.STATE_GONE) millis = Math.max(750L, millis);
            final long at = AnimationUtils.currentAnimationTimeMillis() + millis;
            this.scrollFade.hideAt = at;
            this.scrollFade.state = ScrollFade.STATE_NORMAL;
            // Removing the pending runnable first means only the latest schedule fires.
            this.view.removeCallbacks(this.scrollFade);
            this.view.postDelayed(this.scrollFade, at - AnimationUtils.currentAnimationTimeMillis());
        }
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return handleDown(ev);
    }

    /**
     * A shown thumb starts its fade now; a hidden or fading one is left as it is.
     */
    public void hide()
    {
        if (this.scrollFade.state == ScrollFade.STATE_NORMAL) showFor(0);
    }

    public boolean onTouchEvent(MotionEvent e)
    {
        return handleTouch(e);
    }

    @SuppressLint("MissingSuperCall")
    public void hidePopup()
    {
        if (popup != null) popup.dismiss();
    }


    public static class Builder
    {

        private final FastScrollable host;
        /**
         * The thumb length follows the visible share of the content unless this is turned off.
         */
        private boolean proportionalThumb = true;
        private int thumbColor = DEFAULT_THUMB_COLOR;
        private int pressedColor = DEFAULT_PRESSED_COLOR;
        private Drawable thumb;
        private int width;
        private int length;
        private final float density;

        public Builder(FastScrollable host)
        {
            this.host = host;

            final View view = host.getFastScrollableView();
            final Context ctx = view.getContext();
            this.density = ctx.getResources().getDisplayMetrics().density;
            this.width = dpToPx(DEFAULT_WIDTH_DP);
            this.length = dpToPx(DEFAULT_MIN_LENGTH_DP);
        }

        private Drawable createThumbDrawable()
        {
            StateListDrawable states = new StateListDrawable();
            GradientDrawable pressed = new GradientDrawable();
            pressed.setColor(pressedColor);
            // For a 20 dp width at density 2, width is 40 px and each inset is 8 px. That gives
            // insetWidth 24 and a visible bar 8 px wide at the right edge, with corner radius 20.
            final float rad = this.width / 2f;
            final int inset = dpToPx(INSET_VERTICAL_DP);
            final int insetWidth = width - inset - dpToPx(INSET_HORIZONTAL_DP);
            pressed.setCornerRadius(rad);
            // The pressed entry is added first because StateListDrawable uses the first match, and
            // the empty state set matches any state.
            states.addState(STATE_PRESSED, new InsetDrawable(pressed, insetWidth, inset, inset, inset));
            GradientDrawable normal = new GradientDrawable();
            normal.setColor(thumbColor);
            normal.setCornerRadius(rad);
            states.addState(STATE_EMPTY, new InsetDrawable(normal, insetWidth, inset, inset, inset));
            return states;
        }

        public int dpToPx(float dp)
        {
            return (int) ((dp * density) + 0.5f);
        }

        public FastScroller build()
        {
            // A thumb already set on the Builder is used as given; otherwise the default
            // state-list thumb is created here.
            if (this.thumb == null) thumb = createThumbDrawable();
            return new FastScroller(host, width, length, this.thumb, this.proportionalThumb);
        }
    }

    /**
     * Runnable posted on the host view. When it runs at or after hideAt, it starts the fade by
     * writing two keyframes that drawThumb steps through.
     */
    private static class ScrollFade implements Runnable
    {
        public final Interpolator interpolator;
        public final int scrollDefaultDelay;
        public final int fadeDuration;
        public long hideAt;
        public View view;
        public float[] alphaValues;
        public int state = STATE_GONE;

        private static final float[] OPAQUE = { 255 };
        private static final float[] TRANSPARENT = { 0.0f };
        // thumb hidden, shown and waiting to fade, fading out
        public static final int STATE_GONE = 0;
        public static final int STATE_NORMAL = 1;
        public static final int STATE_DECELERATING = 2;

        public ScrollFade(ViewConfiguration config, View v)
        {
            // One value per keyframe (the alpha) and two keyframes: opaque and transparent.
            interpolator = new Interpolator(1, 2);

            scrollDefaultDelay = ViewConfiguration.getScrollDefaultDelay();
            fadeDuration = ViewConfiguration.getScrollBarFadeDuration();

            view = v;
        }


        @Override
        public void run()
        {
            final long now = AnimationUtils.currentAnimationTimeMillis();
            // A run before hideAt does nothing, and nothing re-posts it, so the thumb stays in
            // STATE_NORMAL.
            if (now >= this.hideAt)
            {
                final int s = (int) now;
                Interpolator interpolator = this.interpolator;
                interpolator.setKeyFrame(0, s, OPAQUE);
                // The fade takes the platform's scroll-bar fade duration, going from alpha 255 at
                // the current time down to 0.
                interpolator.setKeyFrame(1, s + this.fadeDuration, TRANSPARENT);
                this.state = STATE_DECELERATING;
                view.invalidate();
            }
        }
    }

    /**
     * Contract for the scrolled view. Range, offset and extent must share one unit, and range
     * minus extent is the scrollable distance.
     */
    public static interface FastScrollable
    {
        public View getFastScrollableView();

        public int getScrollExtent();

        public int getScrollOffset();

        public int getScrollRange();

        public void onHostTouchEvent(MotionEvent e);
    }

    /**
     * Receives drag start and stop from updateDragState, and each drag step from moveThumb along
     * with the resulting scroll delta and position ratio.
     */
    public static interface OnFastScrollListener
    {

        public void onFastScrollStart(View view, FastScroller scroller);

        public void onFastScrollStop(View view, FastScroller scroller);

        public void onFastScroll(View view, FastScroller scroller, int delta, int offsetDelta, float newRatio);
    }

    /**
     * Optional popup beside the thumb. Its square size is width on both sides, and its position is
     * stored even while hidden so that show places it there.
     */
    public static class PopupWrapper
    {
        PopupWindow popup;
        int xOffset;
        View anchor;
        int x, y;
        int width;

        public int getSize()
        {
            return width;
        }

        public void setPosition(int x, int y)
        {
            this.x = x;
            this.y = y;
            if (popup != null && popup.isShowing())
            {
                // The popup moves only while it is showing; otherwise the stored x and y are used
                // the next time show is called.
                popup.update(anchor, x - xOffset, y, width, width);
            }
        }

        public void show()
        {
            if (popup != null && !popup.isShowing()) popup.showAsDropDown(anchor, x - xOffset, y);
        }

        public void dismiss()
        {
            if (popup != null && popup.isShowing()) popup.dismiss();
        }
    }

    private static int EXPANDED_WIDTH_DP = 72;
    private static int COLLAPSED_WIDTH_DP = 24;
    private static int MEDIUM_WIDTH_DP = 36;

    private static int DIALOG_THEME_RES = android.R.style.Animation_Dialog;
}
