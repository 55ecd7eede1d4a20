/*
 * Tests the actions of each row on the main list and, over one long first page, the up button and
 * the native ad slot. Class setup sets the server's page size to 10 and appends seven templates in
 * category 1, with ids 11 to 17 and media copied from the rose files. Page 1 therefore holds ten
 * rows: Moonlight, Heart Beats and Red Rose first, then Copy 17 down to Copy 11. Each test starts
 * from MainScreenJobsTest.newMainScreenProcess and openMainScreen. put writes files where the app
 * keeps downloads, opened reads the started screen and its template, and waitForCount reads the
 * counter request.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static com.melsazo.lyricalvideostatusmakerapp.MainScreenJobsTest.list;
import static com.melsazo.lyricalvideostatusmakerapp.MainScreenJobsTest.openMainScreen;
import static com.melsazo.lyricalvideostatusmakerapp.MainScreenJobsTest.row;
import static com.melsazo.lyricalvideostatusmakerapp.MainScreenJobsTest.text;
import static com.melsazo.lyricalvideostatusmakerapp.MainScreenJobsTest.waitWhileTimePasses;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.melsazo.lyricalvideostatusmakerapp.Fragment.FavoriteFragment;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

/**
 * Each row's actions on the main list, and the long list (one page of 10 templates: category 1's three and seven
 * more, ids 11 to 17, older than those): scroll to top and the native ad slot.
 */
public class MainScreenRowJobsTest extends AppTestBase {

    @BeforeClass
    public static void longFirstPage() throws Exception {
        // Without this, the original page size applies and the copies would fall onto later pages.
        serverSettings("page_size=10");
        StringBuilder rows = new StringBuilder();
        for (int id = 11; id <= 17; id++) {
            // Each copy needs its own video, sample and thumbnail under its own media name;
            // copying the rose files gives them real, downloadable content.
            for (String file : new String[]{"video/%s.mp4", "sample/%s.mp4", "thumb/%s.jpg"}) {
                Files.copy(new File(serverData, "media/" + String.format(file, "rose")).toPath(),
                        new File(serverData, "media/" + String.format(file, "copy" + id)).toPath());
            }
            // One tab-separated row per id: id, category 1, name "Copy N", media name copyN, then
            // the remaining columns. The day of the date column is the id, so in newest-first
            // order Copy 17 sits at position 3 and Copy 11 at position 9.
            rows.append(id).append("\t1\tCopy ").append(id).append("\tcopy").append(id)
                    .append("\tfalse\tNA\tNA\t2024-04-").append(id).append("\t1\t1\t1\n");
        }
        // APPEND keeps the shared templates, so category 1's three originals stay ahead of the
        // copies.
        Files.write(new File(serverData, "templates.txt").toPath(), rows.toString().getBytes(), StandardOpenOption.APPEND);
    }

    @Before
    public void newProcess() {
        MainScreenJobsTest.newMainScreenProcess();
    }

    /** Where the app keeps a template's downloads (its media name's folder). */
    private static File source(String media, String file) {
        // For example, source("moon", "video.mp4") is the app folder, then
        // .temp/source/moon/video.mp4. This is where the download tests expect the file and where
        // put writes.
        return new File(CustomMethods.getAppFolderPath() + "/.temp/source/" + media, file);
    }

    private static void put(String media, String file) throws Exception {
        // The folder is created first because newMainScreenProcess deleted .temp before each test.
        source(media, file).getParentFile().mkdirs();
        // The content is a single byte. The tests that use put need only the file to exist for the
        // row to show Use now or Share now.
        Files.write(source(media, file).toPath(), new byte[]{1});
    }

    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(new File(serverData, "media/" + path).toPath());
    }

    private static VideoItem opened(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The template travels as the serializable "mList" extra, which gives the test the exact
        // item the row handed over.
        return (VideoItem) intent.getSerializableExtra("mList");
    }

    /** Waits for the server's counter request (each test counts another template or count: they share the server). */
    private static void waitForCount(String idAndCount) {
        // Both the video id and the action must match. A request left by another test on the
        // shared server, such as id 3 with "share", cannot satisfy a wait for "2 used".
        waitFor("the count " + idAndCount, () -> server.lastParams("/api/counter") != null && idAndCount.equals(
                server.lastParams("/api/counter").get("video_id") + " " + server.lastParams("/api/counter").get("count")));
    }

    @Test
    public void downloadingATemplateShowsItsProgressThenUseNow() throws Exception {
        MainActivity main = openMainScreen();
        View row = row(main, 0);
        assertEquals("Moonlight", text(row, R.id.txtSongName));
        row.findViewById(R.id.imgDownload).performClick();
        // The progress layout appears during the click, before any byte arrives.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutProgress).getVisibility());
        waitFor("Use now", () -> row.findViewById(R.id.txtUseNow).getVisibility() == View.VISIBLE);
        // After completion the text keeps "100%" even though its layout is hidden.
        assertEquals("100%", text(row, R.id.txtProgress));
        assertEquals(View.GONE, row.findViewById(R.id.layoutProgress).getVisibility());
        // The saved video must match the server's moon video byte for byte, under the folder named
        // after the media name.
        assertArrayEquals(served("video/moon.mp4"), Files.readAllBytes(source("moon", "video.mp4").toPath()));
    }

    @Test
    public void aDownloadChangesOnlyItsOwnRow() throws Exception {
        MainActivity main = openMainScreen();
        RecyclerView list = list(main);
        // Position 9 is Copy 11, the oldest template on the page, so its row is far from Red
        // Rose's.
        list.scrollToPosition(9);
        waitFor("Copy 11's row", () -> "Copy 11".equals(text(row(main, 9), R.id.txtSongName)));
        View copy11 = row(main, 9);
        copy11.findViewById(R.id.imgDownload).performClick();
        waitFor("Copy 11's Use now", () -> copy11.findViewById(R.id.txtUseNow).getVisibility() == View.VISIBLE);
        list.scrollToPosition(2);
        // notifyDataSetChanged rebinds every visible row. A download state stored outside Copy
        // 11's own item would then show on Red Rose.
        list.getAdapter().notifyDataSetChanged();
        waitFor("Red Rose's row", () -> "Red Rose".equals(text(row(main, 2), R.id.txtSongName)));
        assertEquals(View.VISIBLE, row(main, 2).findViewById(R.id.imgDownload).getVisibility());
        assertEquals(View.GONE, row(main, 2).findViewById(R.id.txtUseNow).getVisibility());
    }

    @Test
    public void aFailedDownloadGivesTheDownloadButtonBack() throws Exception {
        MainActivity main = openMainScreen();
        View row = row(main, 0);
        // With the server stopped, the download fails instead of completing.
        server.stop();
        row.findViewById(R.id.imgDownload).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutProgress).getVisibility());
        // On failure the row must bring back the download button and hide the progress.
        waitFor("the button again", () -> row.findViewById(R.id.imgDownload).getVisibility() == View.VISIBLE);
        // The server is started again for the tests that share it.
        serve();
        assertEquals(View.GONE, row.findViewById(R.id.layoutProgress).getVisibility());
    }

    /** The row scrolled away during the download, and the list bound it again for Red Rose. */
    @Test
    public void aDownloadLeavesItsReusedRowToTheOtherTemplate() throws Exception {
        MainActivity main = openMainScreen();
        View row = row(main, 0);
        row.findViewById(R.id.imgDownload).performClick();
        // Binding the same holder to position 2 acts as recycling: the view now shows Red Rose
        // while Moonlight's download still runs.
        list(main).getAdapter().bindViewHolder(list(main).getChildViewHolder(row), 2);
        // The download counts as finished once the video preferences hold Moonlight's media name
        // key.
        waitFor("the download", () -> Preferences.containsFromActivity(main, Preferences.VIDEO_PREFS, Preferences.KEY_ID + "moon"));
        assertEquals("Red Rose", text(row, R.id.txtSongName));
        // The finished download must not mark the view that now belongs to Red Rose.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgDownload).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtUseNow).getVisibility());
    }

    @Test
    public void downloadingTheSampleSharesItAndTheServerCountsTheShare() throws Exception {
        MainActivity main = openMainScreen();
        View row = row(main, 0);
        // Moonlight's share count is 5 before the share.
        assertEquals("5", text(row, R.id.txtSongShare));
        // No sample is on disk, so the tap first downloads the sample and then shares it.
        row.findViewById(R.id.imgShare).performClick();
        waitFor("Share now", () -> row.findViewById(R.id.txtShareNow).getVisibility() == View.VISIBLE);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the downloaded sample file, not the server URL.
        assertEquals(Uri.fromFile(source("moon", "sample.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(served("sample/moon.mp4"), Files.readAllBytes(source("moon", "sample.mp4").toPath()));
        // Moonlight's id is 3, so the server records a share for it.
        waitForCount("3 share");

        // Re-sorting fetches the list again, and the server's count has gone from 5 to 6.
        shadowOf(main).clickMenuItem(R.id.sort_latest); // the list again, from the server
        waitFor("the new count", () -> "6".equals(text(row(main, 0), R.id.txtSongShare)));
    }

    @Test
    public void shareNowSharesTheSampleOnDisk() throws Exception {
        // The file is written before the screen opens, so Heart Beats' row binds with Share now
        // already visible.
        put("heart", "sample.mp4");
        MainActivity main = openMainScreen();
        View shareNow = row(main, 1).findViewById(R.id.txtShareNow);
        assertEquals(View.VISIBLE, shareNow.getVisibility());
        // The sample is on disk, so the tap shares straight away without a download.
        shareNow.performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(source("heart", "sample.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Heart Beats' id is 2.
        waitForCount("2 share");
    }

    @Test
    public void useNowOpensTheSinglePhotoOrMultiPhotoEditorWithTheTemplate() throws Exception {
        // Both videos are present, so both rows bind with Use now.
        put("moon", "video.mp4");
        put("heart", "video.mp4");
        MainActivity main = openMainScreen();
        row(main, 0).findViewById(R.id.txtUseNow).performClick();
        // Moonlight opens the single-photo editor.
        assertEquals("Moonlight", opened(main, VideoEditActivity.class).getName());
        row(main, 1).findViewById(R.id.txtUseNow).performClick();
        // Heart Beats opens the multi-photo editor; the effect it carries has a seconddetails
        // list.
        VideoItem heart = opened(main, MultiPhotoActivity.class);
        assertEquals("Heart Beats", heart.getName());
        assertTrue(heart.getEffect().contains("seconddetails"));
        // Only the latest counter request is read, which is the second tap's: id 2, "used".
        waitForCount("2 used");
    }

    /** Also the interstitial pacing: after 20 s an ad is due, but none is loaded, so the screen opens at once. */
    @Test
    public void previewOpensTheFullScreenPlayerEvenWhenAnAdIsDue() throws Exception {
        MainActivity main = openMainScreen();
        // 21 s of app clock passes the 20 s pacing, so isAdDisplay is already true before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(MainActivity.isAdDisplay);
        View row = row(main, 0);
        row.findViewById(R.id.imgPlay).performClick();
        // With no interstitial loaded, the player opens immediately.
        assertEquals("Moonlight", opened(main, FullVideoActivity.class).getName());
        // The row's layoutRelative is handed to the full-screen player through a static field on
        // Application.
        assertSame(row.findViewById(R.id.layoutRelative), Application.fullScreenView);
    }

    @Test
    public void unfavouringOnTheFavoritesTabRemovesTheTemplate() throws Exception {
        // The template is built as the editors hold it, with URLs on the test server's media path.
        String media = System.getProperty("server.base.url") + "media/";
        VideoItem moon = new VideoItem();
        moon.setId("3");
        moon.setName("Moonlight");
        moon.setVideoUrl(media + "video/moon.mp4");
        moon.setSampleUrl(media + "sample/moon.mp4");
        moon.setVideoThumbnail(media + "thumb/moon.jpg");
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // Favouring through a plain activity stores Moonlight in the favourite preferences before
        // the main screen exists.
        CustomMethods.toggleFavorite(editor, moon, new ImageView(editor)); // as the editors favour a template
        // source("moon", "") stands for the download folder itself.
        source("moon", "").mkdirs(); // whose folder they downloaded into
        MainActivity main = openMainScreen();
        ((ViewGroup) main.findViewById(R.id.spaceTabLayout)).getChildAt(0).performClick();
        View favorites = null;
        // The pager holds several fragments, so the Favorites one is found by its type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment) favorites = fragment.getView();
        }
        RecyclerView list = favorites.findViewById(R.id.listVideo);
        waitFor("the favourite", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Moonlight", text(row, R.id.txtSongName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgFavorite).getVisibility());
        row.findViewById(R.id.imgFavorite).performClick();
        // The row leaves through delayed work, so the clock must advance. An emptied list is
        // hidden rather than shown empty.
        waitWhileTimePasses("the row gone", () -> list.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
        // The favourite key for Moonlight's media name is gone from the preferences.
        assertFalse(Preferences.containsFromActivity(main, Preferences.FAVORITE_PREFS, Preferences.KEY_ID + "moon"));
    }

    @Test
    public void theFirstRowShowsTheDownloadShareAndSettingsHintsInTurn() throws Exception {
        MainActivity main = openMainScreen();
        // Each hint is added to the decor view as its last child.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (String title : new String[]{"Download", "Share", "Settings"}) {
            // Clicking a hint dismisses it and adds the next one, again as the last child, so the
            // loop checks Download, Share, then Settings in turn.
            View hint = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(hint instanceof TapTargetView);
            assertEquals(title, ((TextView) ((ViewGroup) hint).getChildAt(0)).getText().toString());
            hint.performClick();
        }
        // After the Settings hint, no further hint is added.
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);
        // The stored flag records that the Settings hint was shown, so it is not shown again.
        assertTrue(Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_SETTING_HINT));
    }

    @Test
    public void theUpButtonShowsOnceScrolledDownAndScrollsBackToTheTop() throws Exception {
        MainActivity main = openMainScreen();
        RecyclerView list = list(main);
        View up = main.findViewById(R.id.content_main_2).findViewById(R.id.fabMoveUp);
        assertEquals(View.GONE, up.getVisibility());
        // A smooth scroll runs over time, so the clock has to advance for it to finish.
        list.smoothScrollToPosition(7);
        waitWhileTimePasses("the up button", () -> up.getVisibility() == View.VISIBLE);
        // A negative bottom margin means the tab bar has slid down below the screen's edge while
        // the list is scrolled.
        assertTrue(((ViewGroup.MarginLayoutParams) MainActivity.spaceTabLayout.getLayoutParams()).bottomMargin < 0);
        up.performClick();
        // The tap scrolls the list back, and the button hides again at the top.
        waitWhileTimePasses("the top", () -> up.getVisibility() == View.GONE);
        assertEquals("Moonlight", text(row(main, 0), R.id.txtSongName));
        // At the top, the tab bar's margin returns to 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) MainActivity.spaceTabLayout.getLayoutParams()).bottomMargin);
    }

    @Test
    public void theNativeAdSlotStaysUnfilledAndTheListShowsEveryTemplate() throws Exception {
        // The page has ten templates; this test checks that the ad slot the list asks for at row 8
        // never replaces a template.
        MainActivity main = openMainScreen(); // a page of 10 asks for an ad at row 8; the ad stand-in never fills
        RecyclerView list = list(main);
        // Running the pending main-thread work gives the ad request its chance to answer before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The count is exactly 10, so no extra row was inserted for the ad.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(8);
        waitFor("row 8", () -> "Copy 12".equals(text(row(main, 8), R.id.txtSongName)));
        // Row 8 has type 0, the same type as the template rows, and it shows Copy 12.
        assertEquals(0, list.getAdapter().getItemViewType(8));
    }
}
