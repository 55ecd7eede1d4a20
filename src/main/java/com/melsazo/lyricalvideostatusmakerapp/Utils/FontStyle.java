/*
 * Loads a font from app assets once per style and applies it to text views, edit texts, menu
 * titles, or every TextView under a view tree. Each style keeps its typeface in a volatile field
 * filled by double-checked locking, so concurrent first calls build it only once and later calls
 * skip the lock. Only the first caller's Context is used to load the asset.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class FontStyle {
    public static final FontStyle REGULAR = new FontStyle("NUNITO-REGULAR.TTF");
    public static final FontStyle SEMIBOLD = new FontStyle("NUNITO-SEMIBOLD.TTF");
    private final String fontFileName;
    /**
     * Stays null until the first apply call; volatile, so a thread that sees it as non-null also
     * sees the fully built Typeface.
     */
    private volatile Typeface typeface;

    private FontStyle(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public void applyToTextView(Context context, TextView textView) {
        if (this.typeface == null) {
            synchronized (this) {
                if (this.typeface == null) {
                    this.typeface = Typeface.createFromAsset(context.getAssets(), this.fontFileName);
                }
            }
        }
        textView.setTypeface(this.typeface);
    }

    public void applyToEditText(Context context, EditText editText) {
        if (this.typeface == null) {
            synchronized (this) {
                if (this.typeface == null) {
                    this.typeface = Typeface.createFromAsset(context.getAssets(), this.fontFileName);
                }
            }
        }
        editText.setTypeface(this.typeface);
    }

    public void applyToMenuItem(Context context, MenuItem item) {
        if (this.typeface == null) {
            synchronized (this) {
                if (this.typeface == null) {
                    this.typeface = Typeface.createFromAsset(context.getAssets(), this.fontFileName);
                }
            }
        }
        // A menu title has no typeface setter, so the title is wrapped in a span that covers all
        // of its characters.
        SpannableString spannableString = new SpannableString(item.getTitle());
        spannableString.setSpan(new MenuTypeFace("", this.typeface), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableString);
    }

    /**
     * Walks the tree depth first and styles each TextView leaf, which includes EditText and Button
     * subclasses; other leaves are left alone. Each call catches its own exceptions, so a failure
     * on one child is dropped and its siblings are still styled.
     */
    public void applyToView(Context context, View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyToView(context, viewGroup.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                applyToTextView(context, (TextView) view);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the app's regular font, for callers that style a whole screen or one TextView.
     */
    public static class ViewStyler {
        public static void applyToView(Context context, View view) {
            REGULAR.applyToView(context, view);
        }

        public static void applyToTextView(Context context, TextView textView) {
            REGULAR.applyToTextView(context, textView);
        }
    }
}
