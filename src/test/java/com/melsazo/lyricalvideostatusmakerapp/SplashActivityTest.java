/*
 * Checks that the launcher intent the package manager builds from the manifest starts
 * SplashActivity under the app's own Application class. The class is loaded by the component name
 * in that intent, built and set up, and on its first frame the splash layout is visible while the
 * stop layout is hidden.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestBase {
    @Test
    public void launcherStartsTheAppOnItsSplashScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof SplashActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSplash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutStop).getVisibility());
    }
}
