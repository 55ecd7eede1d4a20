// Stand-in for TapTargetView's com.getkeepsafe.taptargetview.TapTargetView (not to be had here): a target's
// title and description on a layer over the whole activity (added to the decor view); a tap on it calls the
// listener, whose default dismisses it.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TapTargetView extends LinearLayout {

    TapTargetView(Activity activity, TapTarget target, Listener listener) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int color = activity.getColor(target.outerCircleColor) & 0xFFFFFF;
        // The outer-circle colour fills the whole layer here rather than a circle; alpha 0.96
        // gives (int) 244.8 = 244 as the top byte.
        setBackgroundColor((int) (target.outerCircleAlpha * 255) << 24 | color);
        int textColor = target.textColor == 0 ? Color.WHITE : activity.getColor(target.textColor);
        addView(text(activity, target.title, target.titleTypeface, target.titleTextDimen, textColor));
        addView(text(activity, target.description, target.descriptionTypeface, target.descriptionTextDimen, textColor));
        setOnClickListener(view -> listener.onTargetClick(this));
    }

    private static TextView text(Context context, CharSequence text, Typeface typeface, int dimenRes, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTypeface(typeface);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenRes));
        view.setTextColor(color);
        return view;
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * tappedTarget is ignored here, and the layer is removed at once with no dismiss animation.
     */
    public void dismiss(boolean tappedTarget) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public static class Listener {

        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }
}
