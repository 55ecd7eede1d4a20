/*
 * Drives the push settings screen the way a user does, from the drawer of the main screen, and
 * reads back what the server stored. settings() opens a fresh SettingActivity, toggle() and main()
 * change the switches, and save() returns the value the app posted. Each test reopens the screen
 * after saving, so the second half checks the list reloaded from the server rather than the
 * screen's own state.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * SettingActivity: the server's push categories with the main switch and a toggle each; Save sends the
 * choice and the list reloads with the server's answer. The server keeps the choice per user: each test ends with all on.
 */
public class SettingsJobsTest extends AppTestBase {

    private static SettingActivity settings() throws Exception {
        // Reaches SettingActivity through the drawer, so the activity gets the same intent the app
        // builds; follow() picks up the activity the main screen started.
        MainActivity main = DrawerJobsTest.mainScreen();
        DrawerJobsTest.drawer(main, R.id.menuSetting);
        SettingActivity settings = (SettingActivity) follow(main);
        RecyclerView list = settings.findViewById(R.id.rvListCategory);
        // The adapter is set only after the server's category list comes back, so checking the
        // item count keeps rows() from reading an empty list.
        waitFor("the categories", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return settings;
    }

    /** The list's rows as the user sees them: each name and its toggle. */
    private static String rows(SettingActivity settings) {
        RecyclerView list = settings.findViewById(R.id.rvListCategory);
        StringBuilder rows = new StringBuilder();
        // getChildCount counts only the rows that are laid out, which with two categories is all
        // of them; with two rows this gives "Love on, Friendship on".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.txtCatName)).getText())
                    .append(((ToggleButton) row.findViewById(R.id.toggleCatPush)).isChecked() ? " on" : " off");
        }
        return rows.toString();
    }

    private static void toggle(SettingActivity settings, int row) {
        ((RecyclerView) settings.findViewById(R.id.rvListCategory)).getChildAt(row).findViewById(R.id.toggleCatPush).performClick();
        // Idling the main looper runs whatever the click posted, so the next rows() sees the new
        // toggle state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Save and waits for the server's answer; returns what was sent. */
    private static String save(SettingActivity settings) {
        // Resetting first means a toast left over from an earlier save in the same test cannot
        // satisfy the wait.
        ShadowToast.reset();
        settings.findViewById(R.id.txtSave).performClick();
        waitFor("the saved settings", () -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
        return server.lastParams("/api/push").get("push");
    }

    private static ToggleButton main(SettingActivity settings) {
        return settings.findViewById(R.id.toggleMainPush);
    }

    @Test
    public void aCategoryTurnedOffIsSavedAndTheListComesBackWithIt() throws Exception {
        SettingActivity settings = settings();
        assertTrue(main(settings).isChecked());
        assertEquals("Love on, Friendship on", rows(settings));
        toggle(settings, 1);
        // Reading the expectations together: all on sends 1-1-2, Friendship off sends 1-1, and the
        // main switch off sends 0-1-2.
        assertEquals("1-1", save(settings));
        assertEquals("Love on, Friendship off", rows(settings));

        SettingActivity again = settings();
        assertEquals("Love on, Friendship off", rows(again));
        toggle(again, 1);
        assertEquals("1-1-2", save(again));
    }

    @Test
    public void theMainSwitchHidesTheCategoriesAndIsSavedOff() throws Exception {
        SettingActivity settings = settings();
        main(settings).performClick();
        // Turning the main switch off hides the whole category list, yet the saved value still
        // carries both categories.
        assertEquals(View.GONE, settings.findViewById(R.id.layoutCategoryList).getVisibility());
        assertEquals("0-1-2", save(settings));
        assertFalse(main(settings).isChecked());

        SettingActivity again = settings();
        assertFalse(main(again).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.layoutCategoryList).getVisibility());
        main(again).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layoutCategoryList).getVisibility());
        assertEquals("1-1-2", save(again));
    }
}
