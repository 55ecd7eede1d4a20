/*
 * Keeps a SpaceTabLayout above a Snackbar inside a CoordinatorLayout. The behaviour depends only
 * on Snackbar layouts. Whenever the snackbar moves, the tab layout is lifted by the snackbar's
 * height, offset by the snackbar's own translation, and it returns to 0 when the snackbar is
 * removed. The child view must be a SpaceTabLayout because of the casts.
 */
package com.melsazo.lyricalvideostatusmakerapp.SpaceLayout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class SpaceTabLayoutBehavior extends CoordinatorLayout.Behavior {
    /**
     * This (Context, AttributeSet) signature is the one CoordinatorLayout uses when it builds a
     * behaviour named in a layout_behavior attribute.
     */
    public SpaceTabLayoutBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return this.isDependentSnackbar(parent, (SpaceTabLayout) child, dependency);
    }

    public boolean isDependentSnackbar(CoordinatorLayout parent, SpaceTabLayout tabLayout, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    public void resetTranslationY(CoordinatorLayout parent, SpaceTabLayout tabLayout, View dependency) {
        tabLayout.setTranslationY(0.0F);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return this.updateTranslationForSnackbar(parent, (SpaceTabLayout) child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        this.resetTranslationY(parent, (SpaceTabLayout) child, dependency);
    }

    public boolean updateTranslationForSnackbar(CoordinatorLayout parent, SpaceTabLayout tabLayout, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            float oldTranslationY = tabLayout.getTranslationY();
            float snackbarHeight = (float) dependency.getHeight();
            // For example, a 48 px snackbar fully shown (translation 0) puts the tabs at -48;
            // halfway in at translation 24 it puts them at -24.
            float newTranslationY = dependency.getTranslationY() - snackbarHeight;
            tabLayout.setTranslationY(newTranslationY);
            // True tells CoordinatorLayout the child actually moved.
            return oldTranslationY != newTranslationY;
        } else {
            return false;
        }
    }
}
