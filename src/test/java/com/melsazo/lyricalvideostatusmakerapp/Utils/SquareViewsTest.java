/*
 * Checks under Robolectric that SquareImageView, SquareRelativeLayout and SquareCardView each end
 * up with a measured height equal to the exact width they are given.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.melsazo.lyricalvideostatusmakerapp.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SquareViewsTest extends AppTestBase {
    @Test
    public void squareViewsTakeTheirWidthAsHeight() {
        Context context = RuntimeEnvironment.getApplication();
        View[] views = {new SquareImageView(context), new SquareRelativeLayout(context), new SquareCardView(context)};
        for (View view : views) {
            // The height spec allows at most 90 px, yet 240 is expected, so the test passes only
            // if the measured height follows the 240 px width rather than that limit.
            view.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.AT_MOST));
            // The view's class name is the assertion message, so a failure names which of the
            // three views broke.
            assertEquals(view.getClass().getSimpleName(), 240, view.getMeasuredHeight());
        }
    }
}
