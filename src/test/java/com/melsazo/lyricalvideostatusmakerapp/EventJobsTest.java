/*
 * Runs the main screen's Events tab against the stub server: before each test the secure
 * ANDROID_ID is set to the test method's name, so the server keeps a separate event list for every
 * test. openEventsTab finds the events fragment's view through the fragment manager and keeps it
 * in tab, from which list, card, text and image read the RecyclerView and its rows. seed posts an
 * event through MyEventFragment.sendEventRequest and waits until the list has one more item, while
 * the tests drive the add, edit and delete dialogs by view id and check toasts, card texts and the
 * background drawable picked by event type.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Fragment.MyEventFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Events tab of the main screen: list, add, edit and delete against the stub server. */
public class EventJobsTest extends AppTestBase {
    /**
     * Supplies the running test method's name, which newDevice uses as the device id.
     */
    @Rule
    public TestName test = new TestName();
    /**
     * The Events fragment's view; set anew each time openEventsTab runs.
     */
    private View tab;

    /** Each test is another device, so the server keeps its events apart. */
    @Before
    public void newDevice() throws Exception {
        // Set before the main screen starts, so every request the app sends carries this test's
        // id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, test.getMethodName());
        openEventsTab();
    }

    /** The README start: Start on the splash opens the main screen once the server has answered. */
    static MainActivity mainScreen() throws Exception {
        Activity splash = launch(SplashActivity.class, new Intent());
        splash.findViewById(R.id.btnGotoHome).performClick();
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Unlike the drawer tests' version, this one does not wait for the template list.
        return (MainActivity) follow(splash);
    }

    /** The main screen's Events tab (the third of the bottom bar), once it has loaded the events. */
    private void openEventsTab() throws Exception {
        MainActivity main = mainScreen();
        ((ViewGroup) main.findViewById(R.id.spaceTabLayout)).getChildAt(2).performClick();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The last matching fragment wins; if there is none, tab keeps its earlier view or
            // stays null.
            if (fragment instanceof MyEventFragment) tab = fragment.getView();
        }
        // Loaded means either the empty view shows or the list has an adapter.
        waitFor("the events", () -> tab.findViewById(R.id.noVideo).getVisibility() == View.VISIBLE || list().getAdapter() != null);
    }

    private RecyclerView list() {
        return tab.findViewById(R.id.listEvent);
    }

    private void seed(String name, String type) {
        // Counts the rows first, so the wait ends at exactly one more.
        int before = list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
        // Posts through the fragment's own request method with a fixed note, date and empty last
        // argument, which the card checks rely on.
        MyEventFragment.sendEventRequest((Activity) tab.getContext(), 1, name, "Cake", type, "2024-03-05 10:00:00", "");
        waitFor("the event", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == before + 1);
    }

    private View card(int position) {
        // Waits for enough children and no pending layout, so the child at that index is bound and
        // laid out; index and position agree while the list starts at its first item.
        waitFor("the card", () -> list().getChildCount() > position && !list().isLayoutRequested());
        return list().getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View parent, int id) {
        // The resource id the drawable was created from, so backgrounds compare as resource ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheUsersEventsStyledByType() throws Exception {
        // With no events the edit and delete bar is hidden.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.layoutEditDelete).getVisibility());
        seed("Asha", "birthday");
        seed("Ravi", "anniversary");
        // Reopening makes the list come fresh from the server, not from what seed left behind.
        openEventsTab();
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutEditDelete).getVisibility());
        View birthday = card(0), anniversary = card(1);
        assertEquals("Asha", text(birthday, R.id.txtEventName));
        assertEquals(R.drawable.birthday_event, image(birthday, R.id.imgBg));
        assertEquals("Ravi", text(anniversary, R.id.txtEventName));
        // The date line joins the type, the word On and the day and month name of the stored date.
        assertEquals("anniversary On 05 March", text(anniversary, R.id.txtEventDate));
        assertEquals(R.drawable.anniversary_event, image(anniversary, R.id.imgBg));
    }

    @Test
    public void addStoresTheEventAndRefreshesTheList() {
        tab.findViewById(R.id.addEvent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edName)).setText("Asha");
        dialog.findViewById(R.id.edDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 2 is the third month and shows as 03 in the field.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's answer reaches the field through the main looper, so the test waits for the
        // text.
        waitFor("the date", () -> text(dialog.getWindow().getDecorView(), R.id.edDate).equals("2024-03-05"));
        ((EditText) dialog.findViewById(R.id.edNote)).setText("Cake");
        dialog.findViewById(R.id.txtSubmit).performClick();
        // The adapter counts one event only after the server answered and the list reloaded.
        waitFor("the new event", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == 1);
        assertEquals("Event added", ShadowToast.getTextOfLatestToast());
        View card = card(0);
        assertEquals("Asha", text(card, R.id.txtEventName));
        // No type was chosen, so the event was stored as a birthday.
        assertEquals("birthday On 05 March", text(card, R.id.txtEventDate));
        assertEquals("Cake", text(card, R.id.txtEventNote));
        assertEquals(R.drawable.birthday_event, image(card, R.id.imgBg));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutEditDelete).getVisibility());
    }

    @Test
    public void editUpdatesTheEventFromThePrefilledDialog() {
        seed("Asha", "birthday");
        // Edit mode shows an edit icon on each card.
        tab.findViewById(R.id.editEvent).performClick();
        View card = card(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgEdit).getVisibility());
        card.findViewById(R.id.imgEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Asha", text(dialog.getWindow().getDecorView(), R.id.edName));
        // The dialog opens filled with the seeded event's name and date.
        assertEquals("2024-03-05", text(dialog.getWindow().getDecorView(), R.id.edDate));
        ((EditText) dialog.findViewById(R.id.edName)).setText("Asha and Ravi");
        // Choosing the anniversary button changes the type, and with it the card's background.
        dialog.findViewById(R.id.rbAnv).performClick();
        dialog.findViewById(R.id.txtUpdate).performClick();
        waitFor("the updated event", () -> "Event updated".equals(ShadowToast.getTextOfLatestToast()));
        card = card(0);
        assertEquals("Asha and Ravi", text(card, R.id.txtEventName));
        assertEquals(R.drawable.anniversary_event, image(card, R.id.imgBg));
    }

    @Test
    public void deleteRemovesTheEventAfterTheConfirmation() {
        seed("Asha", "birthday");
        // Delete mode shows a delete icon on each card.
        tab.findViewById(R.id.delEvent).performClick();
        View card = card(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgDel).getVisibility());
        card.findViewById(R.id.imgDel).performClick();
        // Yes in the confirmation dialog sends the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        waitFor("the empty list", () -> tab.findViewById(R.id.noVideo).getVisibility() == View.VISIBLE);
        assertEquals("Event deleted", ShadowToast.getTextOfLatestToast());
        // With the list empty again the edit and delete bar hides.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.layoutEditDelete).getVisibility());
    }

    @Test
    public void addWithAnEmptyFieldSaysWhichOne() {
        tab.findViewById(R.id.addEvent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtSubmit).performClick();
        // Fields are checked in order name, date, note, and each click reports only the first one
        // missing.
        assertEquals("Please Enter Event Name", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edName)).setText("Asha");
        dialog.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Select Event Date", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edDate)).setText("2024-03-05");
        dialog.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please Enter Event Note", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The last event request is still the tab's list call, so none of the failed submits
        // reached the server.
        assertEquals("list", server.lastParams("/api/event").get("action"));
    }
}
