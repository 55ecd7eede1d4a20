/*
 * A CardView whose height is forced from its measured width: height = width − (int)(width / 5.5).
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class CustomCardView extends CardView {

    public CustomCardView(Context context) {
        super(context);
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a width of 1100 gives 1100 / 5.5 = 200, so the height is 900. Only the width
        // from the parent's spec is honoured.
        this.setMeasuredDimension(this.getMeasuredWidth(), getMeasuredWidth()-(int)((this.getMeasuredWidth()/5.5)));
    }
}
