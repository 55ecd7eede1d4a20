/*
 * Tests the full-screen template preview under Robolectric against the test server from the base
 * class. Each test reaches the main list through LibraryJobsTest's mainScreen and row helpers,
 * taps a row's play button, and builds FullVideoActivity by hand from the intent MainActivity
 * recorded. Playback is driven by calling the prepared and completion listeners the activity set
 * on its VideoView shadow. Counter requests are checked through the last params the server
 * recorded for each path. The folder wipe before each test decides whether the preview streams the
 * server URL or plays a local sample.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static com.melsazo.lyricalvideostatusmakerapp.LibraryJobsTest.mainScreen;
import static com.melsazo.lyricalvideostatusmakerapp.LibraryJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Map;

/** FullVideoActivity: the full-screen preview of a template. */
public class PreviewJobsTest extends AppTestBase {

    /**
     * Deletes the app folder before each test, so a sample.mp4 left by the download test cannot
     * make another test's preview play from disk instead of the server URL.
     */
    @Before
    public void freshStorage() {
        CustomMethods.deleteRecursively(new File(CustomMethods.getAppFolderPath()));
    }

    /** Taps the play button of a main-list row and returns the preview it opens. */
    private static ActivityController<FullVideoActivity> play(MainActivity main, String name) {
        // Robolectric records the started activity instead of launching it, so the intent is read
        // from the shadow and built by hand; setup() runs create through resume.
        row(main.getWindow().getDecorView(), name).findViewById(R.id.imgPlay).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        // Checking the target class first makes a tap that opened another screen fail here, not
        // later as a null view.
        assertEquals(FullVideoActivity.class.getName(), preview.getComponent().getClassName());
        return Robolectric.buildActivity(FullVideoActivity.class, preview).setup();
    }

    private static ShadowVideoView player(Activity preview) {
        // The player view is cast to VideoView so its shadow can be read for the URI set on it and
        // the listeners the tests call to mimic playback events.
        return shadowOf((android.widget.VideoView) preview.findViewById(R.id.exomedia_video));
    }

    /**
     * One overload reads text from an activity, the other from a list row or dialog view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowsPlayButtonPlaysTheTemplateWithItsSongNameCountsAndSocialLayout() {
        MainActivity main = mainScreen().get();
        // The row is kept so its three counters can be compared with the preview's counters, which
        // must match the list's text exactly.
        View row = row(main.getWindow().getDecorView(), "Heart Beats");
        FullVideoActivity preview = play(main, "Heart Beats").get();
        // With no local sample, the URI is the server's sample path on the port the test server
        // runs on.
        assertEquals("http://127.0.0.1:" + server.port() + "/media/sample/heart.mp4", player(preview).getVideoURIString());
        assertEquals("Heart Beats", text(preview, R.id.exomedia_song_name));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.exomedia_social_layout).getVisibility());
        assertEquals(text(row, R.id.txtSongView), text(preview, R.id.exomedia_view_count));
        assertEquals(text(row, R.id.txtSongShare), text(preview, R.id.exomedia_share_count));
        assertEquals(text(row, R.id.txtSongUsed), text(preview, R.id.exomedia_use_count));
        // Parsing as a long fails on any shortened or decorated form, so the preview must show the
        // plain number.
        assertTrue(Long.parseLong(text(preview, R.id.exomedia_view_count)) >= 80);
    }

    @Test
    public void playingAServerTemplateCountsAViewThatTheNextListShows() {
        MainActivity main = mainScreen().get();
        // The count is read before playing so the fresh list can be checked against it; reading 80
        // here means 81 is expected later.
        long views = Long.parseLong(text(row(main.getWindow().getDecorView(), "Heart Beats"), R.id.txtSongView));
        FullVideoActivity preview = play(main, "Heart Beats").get();
        // The old map is kept by reference and compared with !=, so any new counter request counts
        // as a change even when its params equal the old ones.
        Map<String, String> before = server.lastParams("/api/counter");
        // The view request is awaited only after the prepared listener runs, the point where the
        // activity counts a view.
        player(preview).getOnPreparedListener().onPrepared(null);
        waitFor("the view count", () -> server.lastParams("/api/counter") != before);
        assertEquals("view", server.lastParams("/api/counter").get("count"));
        assertEquals("2", server.lastParams("/api/counter").get("video_id"));

        // A second MainActivity fetches the list again, so its row shows the count stored by the
        // server, not the first screen's text.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitFor("the list", () -> row(later.getWindow().getDecorView(), "Heart Beats") != null);
        assertEquals(String.valueOf(views + 1), text(row(later.getWindow().getDecorView(), "Heart Beats"), R.id.txtSongView));
    }

    @Test
    public void aDownloadedSampleIsPlayedFromDiskAndItsViewCountedUnderItsTemplate() {
        MainActivity main = mainScreen().get();
        View row = row(main.getWindow().getDecorView(), "Heart Beats");
        // Sharing downloads the sample first; txtShareNow showing marks the download done, after
        // which the share count reaches the server and a send intent starts.
        row.findViewById(R.id.imgShare).performClick();
        waitFor("the sample", () -> row.findViewById(R.id.txtShareNow).getVisibility() == View.VISIBLE);
        waitFor("the share count", () -> server.lastParams("/api/counter") != null
                && "share".equals(server.lastParams("/api/counter").get("count")));
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());

        FullVideoActivity preview = play(main, "Heart Beats").get();
        // Once downloaded, the preview plays sample.mp4 from the folder getSourceFolder gives for
        // the sample's server path, not the URL.
        String sample = CustomMethods.getSourceFolder(preview, "/media/sample/heart.mp4") + File.separator + "sample.mp4";
        assertEquals(sample, player(preview).getVideoURIString());
        player(preview).getOnPreparedListener().onPrepared(null);
        waitFor("the view count", () -> "view".equals(server.lastParams("/api/counter").get("count")));
        // The view from the disk copy is still counted under video id 2, the same id as when the
        // server URL plays.
        assertEquals("2", server.lastParams("/api/counter").get("video_id"));
    }

    @Test
    public void itClosesOnCompletionAndOnItsCloseButtonAndReleasesThePlayer() throws Exception {
        MainActivity main = mainScreen().get();
        View row = row(main.getWindow().getDecorView(), "Heart Beats");
        ActivityController<FullVideoActivity> preview = play(main, "Heart Beats");
        // Application.fullScreenView is set while the preview is open and must be null again once
        // it is destroyed.
        assertTrue(Application.fullScreenView != null);
        // Completing playback must finish the activity on its own, with no tap.
        player(preview.get()).getOnCompletionListener().onCompletion(null);
        assertTrue(preview.get().isFinishing());
        // The lifecycle is run to destroy so the player's release shows in the shadow: stopped,
        // then suspended.
        preview.pause().stop().destroy();
        assertEquals(ShadowVideoView.SUSPEND, player(preview.get()).getCurrentVideoState());
        assertEquals(ShadowVideoView.STOP, player(preview.get()).getPrevVideoState());
        assertNull(Application.fullScreenView);

        row.findViewById(R.id.imgPlay).performClick(); // the row is hidden while the shared-element transition runs
        // The second preview is taken with follow from the held row view, not through play, which
        // looks the row up again by name.
        FullVideoActivity second = (FullVideoActivity) follow(main);
        second.findViewById(R.id.imgClose).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void theHowToDialogPlaysItsVideoWithoutCounts() {
        MainActivity main = mainScreen().get();
        Dialog howTo = null;
        // The how-to dialog is the shown dialog with layoutMain but no txtSongName, which template
        // dialogs carry; if none matches, howTo stays null and the click throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.layoutMain) != null && dialog.findViewById(R.id.txtSongName) == null) howTo = dialog;
        }
        howTo.findViewById(R.id.imgPlay).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FullVideoActivity preview = Robolectric.buildActivity(FullVideoActivity.class, intent).setup().get();
        assertEquals("https://cdn.example/how-to-use/how-to-use-video.mp4", player(preview).getVideoURIString());
        assertEquals("How to use our Application ??", text(preview, R.id.exomedia_song_name));
        // With no template behind the video, the social layout is hidden and the view count stays
        // at "0".
        assertEquals(View.GONE, preview.findViewById(R.id.exomedia_social_layout).getVisibility());
        assertEquals("0", text(preview, R.id.exomedia_view_count));
    }
}
