/*
 * Drives the app's main screen under Robolectric against the test server, from the splash's Start
 * button to MainActivity's Home list. Each test reads the tabs, the category strip or the list
 * rows, and checks the parameters that the last /api/videos request carried. Before every test,
 * newMainScreenProcess resets MainActivity's static fields and deletes the app's .temp folder, so
 * one test's downloads and choices do not carry into the next. The sibling test class reuses these
 * static helpers: openMainScreen, list, row, text, waitWhileTimePasses and newMainScreenProcess.
 * Class setup first appends a third, empty category to the server's data.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The main screen as the README start reaches it: tabs, the category strip and the paged, sorted list
 * (the server's pages hold 2 templates: category 1 has 3, category 2 has 2, category 3 none).
 */
public class MainScreenJobsTest extends AppTestBase {

    /**
     * Runs once before any test of the class, so every test here sees three categories on the
     * server.
     */
    @BeforeClass
    public static void emptyCategory() throws Exception {
        // The append keeps categories 1 and 2 and adds a tab-separated category 3. No template
        // points at category 3, which anEmptyCategoryShowsItsNoVideosView relies on.
        Files.write(new File(serverData, "categories.txt").toPath(), "3\tEmpty\tcategory/1.png\n".getBytes(),
                StandardOpenOption.APPEND);
    }

    @Before
    public void newProcess() {
        // MainActivity's static fields live as long as the JVM, not as long as one activity, so
        // each test starts from first-start values.
        newMainScreenProcess();
    }

    /** A new process: the main screen's static state as on a phone's first start, and no downloads. */
    static void newMainScreenProcess() {
        // "l" is the sort that the first request sends, as the first test checks through
        // sent("sort").
        MainActivity.sortOption = "l";
        // Both indices go back to 0, the strip's first category, so the first page asked for is
        // category 1's.
        MainActivity.currentCategoryIndex = MainActivity.lastEventCategory = 0;
        MainActivity.isAdDisplay = false;
        // Without this, a template downloaded by an earlier test would bind with Use now or Share
        // now. Tests that need a file on disk write it after this runs.
        CustomMethods.deleteRecursively(new File(CustomMethods.getAppFolderPath(), ".temp"));
    }

    /** The README start: Start on the splash opens the main screen once its data came; waits for the first rows. */
    static MainActivity openMainScreen() throws Exception {
        // The intent carries no extras, as a launcher start would.
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // The click only queues the next activity; the wait below lasts until the splash has
        // actually asked for MainActivity.
        splash.findViewById(R.id.btnGotoHome).performClick();
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The queued intent is turned into a running MainActivity here; before this, no list
        // exists to wait on.
        MainActivity main = (MainActivity) follow(splash);
        // A row holder exists only once the first page has come back and the RecyclerView has laid
        // it out, so position 0 being non-null marks a usable list.
        waitFor("the first rows", () -> row(main, 0) != null);
        return main;
    }

    /** The Home tab's template list. */
    static RecyclerView list(MainActivity main) {
        // The lookup goes through content_main_2 because more than one fragment holds a view with
        // the id listVideo; the Favorites tab has one too.
        return main.findViewById(R.id.content_main_2).findViewById(R.id.listVideo);
    }

    static View row(MainActivity main, int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, whether
        // scrolled away or not loaded yet. row then returns null instead of throwing, so waitFor
        // conditions can poll it.
        RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String text(View view, int id) {
        // A null view gives a null text, which lets conditions such as
        // "Together".equals(text(...)) stay false instead of failing while rows load.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits while the app's clock goes on too (delayed work: the loading row's second, timers). */
    static void waitWhileTimePasses(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each check moves the main looper's clock on by 200 ms, so work posted with a delay
            // runs while the condition is polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    static String sent(String key) {
        // Only the latest request counts, so these assertions always describe the last page asked
        // for.
        return server.lastParams("/api/videos").get(key);
    }

    @Test
    public void opensOnHomeWithThreeTabsAndTheFirstCategorysLatestTemplates() throws Exception {
        MainActivity main = openMainScreen();
        ViewPager pager = main.findViewById(R.id.viewPager);
        ViewGroup tabs = main.findViewById(R.id.spaceTabLayout);
        // Item 1 is the middle page, the Home tab between Favorites and Events.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Favorites Home Events", ((TextView) tabs.getChildAt(0)).getText() + " "
                + ((TextView) tabs.getChildAt(1)).getText() + " " + ((TextView) tabs.getChildAt(2)).getText());
        // The selected state moves with the tab, as the later click on child 0 shows.
        assertTrue(tabs.getChildAt(1).isSelected());
        // Rows come in "l" order: Moonlight first, then Heart Beats.
        assertEquals("Moonlight", text(row(main, 0), R.id.txtSongName));
        assertEquals("2024-05-20", text(row(main, 0), R.id.txtSongDate));
        assertEquals("Heart Beats", text(row(main, 1), R.id.txtSongName));
        // Category 1 and sort "l" are joined into one string, so a single assertion covers both
        // parameters.
        assertEquals("1 l", sent("cat_id") + " " + sent("sort"));

        // The pager moves during the click, so the asserts that follow need no wait.
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void theCategoryStripShowsUnseenCountsAndATapOpensThatCategoryMarked() throws Exception {
        MainActivity main = openMainScreen();
        RecyclerView strip = main.findViewById(R.id.layoutTab1);
        // Two categories come from the server's file and one from emptyCategory.
        assertEquals(3, strip.getAdapter().getItemCount());
        // The first category is marked at start, matching currentCategoryIndex 0.
        assertTrue(strip.getChildAt(0).findViewById(R.id.selectedView).isSelected());
        // Category 2 shows "2", the number of its templates that have not been seen yet.
        assertEquals("2", text(strip.getChildAt(1), R.id.txtBadge));
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.txtBadge).getVisibility());

        // The tap loads category 2. Row 0 keeps Moonlight until the new page arrives, hence the
        // wait on its name.
        strip.getChildAt(1).performClick();
        waitFor("Friendship's templates", () -> "Together".equals(text(row(main, 0), R.id.txtSongName)));
        assertEquals("Best Smile", text(row(main, 1), R.id.txtSongName));
        assertTrue(strip.getChildAt(1).findViewById(R.id.selectedView).isSelected());
        assertFalse(strip.getChildAt(0).findViewById(R.id.selectedView).isSelected());
        // seen: the next start shows no badge for it
        assertEquals(2, Preferences.getIntFromActivity(main, "UnseenPreference", "unReadOld2"));
    }

    @Test
    public void anEmptyCategoryShowsItsNoVideosView() throws Exception {
        MainActivity main = openMainScreen();
        ((RecyclerView) main.findViewById(R.id.layoutTab1)).getChildAt(2).performClick();
        waitFor("the no videos view", () -> main.findViewById(R.id.content_main_2).findViewById(R.id.noVideo)
                .getVisibility() == View.VISIBLE);
        // The no-videos view replaces the list rather than sitting above an empty list.
        assertEquals(View.GONE, list(main).getVisibility());
    }

    @Test
    public void scrollingLoadsTheNextPagesAndStopsAtTheEndOfTheData() throws Exception {
        MainActivity main = openMainScreen();
        RecyclerView list = list(main);
        // Pages hold 2 templates and category 1 has 3, so the count reaches 3 only once page 2,
        // with its single template, has come. The loading row's delay is why the clock must
        // advance.
        waitWhileTimePasses("the second page", () -> list.getAdapter().getItemCount() == 3);
        // The scroll asks for page 3 even though page 2 was short. The server answers it with no
        // templates.
        list.scrollBy(0, 300);
        waitWhileTimePasses("the third page asked for", () -> "3".equals(sent("page")));
        // Each round advances 300 ms of app clock and sleeps 50 ms of real time for background
        // threads: 20 rounds give 6 s and about 1 s respectively.
        for (int i = 0; i < 20; i++) { // time for a fourth request, which must not come
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        // The empty page 3 ends the paging: no page 4 was requested.
        assertEquals("3", sent("page"));
        assertEquals(3, list.getAdapter().getItemCount());
        // Scrolling to position 2 makes the last row's holder exist so its name can be read.
        list.scrollToPosition(2);
        waitFor("the last row", () -> "Red Rose".equals(text(row(main, 2), R.id.txtSongName)));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        MainActivity main = openMainScreen();
        RecyclerView list = list(main);
        // With the server down, the page 2 request fails and shows the "Time Out" toast.
        server.stop();
        waitWhileTimePasses("the second page to fail", () -> "Time Out".equals(ShadowToast.getTextOfLatestToast()));
        // The condition below waits for the first request that the restarted server records.
        serve();
        list.scrollBy(0, 100);
        waitWhileTimePasses("the second page", () -> server.lastParams("/api/videos") != null);
        // The failed page is asked for again: page 2, not page 3.
        assertEquals("2", sent("page"));
    }

    @Test
    public void sortingByPopularFromTheMenuReordersTheList() throws Exception {
        MainActivity main = openMainScreen();
        // clickMenuItem runs the activity's menu handling as a tap on the sort item would.
        shadowOf(main).clickMenuItem(R.id.sort_popular);
        // In popular order Red Rose comes first. Row 0 keeps its old name until the reloaded page
        // arrives.
        waitFor("the popular list", () -> "Red Rose".equals(text(row(main, 0), R.id.txtSongName)));
        // "p" is the sort the popular item sends.
        assertEquals("p", sent("sort"));
        assertEquals("Heart Beats", text(row(main, 1), R.id.txtSongName));
    }
}
