/*
 * A TypefaceSpan that applies a given Typeface object both when drawing and when measuring, so the
 * text in the span is measured with the same font it is drawn in.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class MenuTypeFace extends TypefaceSpan {
    private final Typeface typeface;

    public MenuTypeFace(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        // Keeps the style bits the old font had but the new typeface lacks (x ^ -1 is ~x). For
        // example, an old BOLD_ITALIC (3) with a new BOLD (1) gives 3 & ~1 = 2, so italic is faked
        // with a -0.25 skew.
        int style = (oldTypeface == null ? 0 : oldTypeface.getStyle()) & (typeface.getStyle() ^ -1);
        if ((style & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((style & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint, this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyTypeface(textPaint, this.typeface);
    }
}
