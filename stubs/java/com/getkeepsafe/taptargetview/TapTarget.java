// Stand-in for TapTargetView's com.getkeepsafe.taptargetview.TapTarget (not to be had here): a hint's title,
// description and looks, as TapTargetView shows them. Shadow, target tint and cancelling are not drawn or
// offered here: those setters keep nothing.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class TapTarget {
    final CharSequence title, description;
    int outerCircleColor, textColor, titleTextDimen, descriptionTextDimen, id;
    float outerCircleAlpha = 0.96f;
    Typeface titleTypeface, descriptionTypeface;

    TapTarget(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    /**
     * The view is ignored here, so the hint points at nothing; TapTargetView centres its target on
     * that view.
     */
    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(title, description);
    }

    /**
     * The toolbar and menu item id are ignored here too.
     */
    public static TapTarget forToolbarMenuItem(Toolbar toolbar, int menuItemId, CharSequence title, CharSequence description) {
        return new TapTarget(title, description);
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColor = colorRes;
        return this;
    }

    public TapTarget outerCircleAlpha(float alpha) {
        outerCircleAlpha = alpha;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        return this;
    }

    public TapTarget textColor(int colorRes) {
        textColor = colorRes;
        return this;
    }

    public TapTarget titleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        return this;
    }

    public TapTarget descriptionTypeface(Typeface typeface) {
        descriptionTypeface = typeface;
        return this;
    }

    public TapTarget titleTextDimen(int dimenRes) {
        titleTextDimen = dimenRes;
        return this;
    }

    public TapTarget descriptionTextDimen(int dimenRes) {
        descriptionTextDimen = dimenRes;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        return this;
    }

    public TapTarget cancelable(boolean status) {
        return this;
    }

    public TapTarget tintTarget(boolean tint) {
        return this;
    }

    public TapTarget id(int id) {
        this.id = id;
        return this;
    }

    public int id() {
        return id;
    }
}
