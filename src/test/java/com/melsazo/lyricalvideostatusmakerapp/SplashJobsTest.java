/*
 * Covers what SplashActivity does at startup. It asks for storage permission and moves videos out
 * of an old subfolder, sends the bootstrap request, and reacts to the status the server returns:
 * 101 opens MainActivity, 102 shows a toast, and 103 shows the stop screen. It also covers the
 * offline dialog and the privacy link. serverSettings sets what the server answers for each test,
 * and waitForStart and follow move from the splash screen to the activity it started.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class SplashJobsTest extends AppTestBase {

    @Before
    public void serves() throws Exception {
        serverSettings("status=101");
        // currentCategoryIndex is static and outlives each activity, so it is reset here; with it
        // at 0 the first videos request asks for cat_id 1.
        MainActivity.currentCategoryIndex = 0;
    }

    private static SplashActivity splash() {
        return launch(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    private static void waitForStart(Activity from, Class<?> next) {
        // peek leaves the intent in place, so follow() can still take it afterwards.
        waitFor(next.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(next.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedStorageMovesOldVideosAndSendsTheBootstrapRequest() throws Exception {
        // Both storage permissions are denied so that launching the splash screen asks for them,
        // with request code 200.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The snapshot is compared by reference later, so a new request counts as sent.
        Map<String, String> before = server.lastParams("/api/category");
        SplashActivity activity = splash();
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An old video sits under Videos in the save folder; after the grant it must be in the
        // save folder itself.
        File old = new File(CustomMethods.getSaveDirectory(activity), "Videos/old.mp4");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        grantStorage();
        // Delivers the grant to the activity with the permissions it asked for, one result per
        // permission.
        activity.onRequestPermissionsResult(200, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(CustomMethods.getSaveDirectory(activity), "old.mp4").exists());
        waitFor("the bootstrap request", () -> server.lastParams("/api/category") != before);
    }

    @Test
    public void answer101ThenStartOpensMainWithTheServersCategories() throws Exception {
        SplashActivity activity = splash();
        // Tapping start before the answer arrives must still lead to MainActivity once it comes.
        activity.findViewById(R.id.btnGotoHome).performClick(); // before the answer came
        waitForStart(activity, MainActivity.class);
        Activity main = follow(activity);
        waitFor("the first category's list", () -> server.lastParams("/api/videos") != null);
        assertEquals("1", server.lastParams("/api/videos").get("cat_id"));
        RecyclerView strip = main.findViewById(R.id.layoutTab1);
        // The strip's two items are the categories from the server's answer.
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    @Test
    public void startAfterTheAnswerOpensMainAndTheWatermarkIsWhereTheEditorsReadIt() throws Exception {
        SplashActivity activity = splash();
        File watermark = new File(CustomMethods.getWatermarkPath(activity, false));
        // length() is 0 for a file that is missing as well as for an empty one, so this waits
        // until the watermark is written with content.
        waitFor("the watermark", () -> watermark.length() > 0);
        activity.findViewById(R.id.btnGotoHome).performClick();
        waitForStart(activity, MainActivity.class);
    }

    @Test
    public void newDayShowsEveryCategorysUnseenCount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stored day is long past, so the splash screen treats this start as a new day; the
        // stored counts 3 and 2 must then show as badges on the first and second category.
        app.getSharedPreferences("UnseenPreference", Context.MODE_PRIVATE).edit().putString("currentDate", "2000-01-01")
                .putInt("unReadOld1", 3).putInt("unReadOld2", 2).commit();
        SplashActivity activity = splash();
        activity.findViewById(R.id.btnGotoHome).performClick();
        waitForStart(activity, MainActivity.class);
        RecyclerView strip = follow(activity).findViewById(R.id.layoutTab1);
        waitFor("the strip", () -> strip.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            TextView badge = strip.getChildAt(i).findViewById(R.id.txtBadge);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(i == 0 ? "3" : "2", badge.getText().toString());
        }
    }

    @Test
    public void answer102ShowsTheServersMessage() throws Exception {
        serverSettings("status=102", "message=Come back later");
        splash();
        waitFor("the message", () -> "Come back later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void answer103ShowsTheStopScreenWhoseButtonOpensTheLink() throws Exception {
        // stop_header set to NA hides the header; the other values must appear on the stop screen
        // as sent.
        serverSettings("status=103", "stop_header=NA", "stop_title=Closed", "stop_description=Bye",
                "button_text=Go", "button_link=http://example.org/new");
        SplashActivity activity = splash();
        waitFor("the stop screen", () -> activity.findViewById(R.id.layoutStop).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSplash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutHeader).getVisibility());
        assertEquals("Closed", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Bye", ((TextView) activity.findViewById(R.id.txtDescription)).getText().toString());
        TextView button = activity.findViewById(R.id.txtUpdate);
        assertEquals("Go", button.getText().toString());
        button.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.org/new", link.getDataString());
    }

    @Test
    public void offlineShowsNoInternetAndItsButtonCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the splash screen shows the No Internet dialog during launch
        // itself, so there is nothing to wait for.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity activity = splash();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyTextOpensThePrivacyUrl() {
        SplashActivity activity = splash();
        activity.findViewById(R.id.txtPrivacyPolicy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The privacy URL comes from the app's string resources, not from the server.
        assertEquals(activity.getString(R.string.privacy_policy), intent.getDataString());
    }
}
