/*
 * Covers search from the main toolbar, the Share & Win claim and the winners list against the stub
 * server. Each test poses as its own device by setting ANDROID_ID to the test method's name, so
 * claims the server keeps for one test are not seen by another. Helpers open screens from
 * EventJobsTest.mainScreen and follow the activity it starts; shareAndWin also waits for the
 * loading dialog to close. shareToAllGroups installs a WhatsApp package and answers each of the
 * three group shares with RESULT_OK.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Search from the main toolbar, Share &amp; Win and its winners against the stub server. */
public class SearchShareWinJobsTest extends AppTestBase {
    /**
     * Gives the running method's name, used as the device id before each test.
     */
    @Rule
    public TestName test = new TestName();

    /** Each test is another device, so the server keeps its claims apart. */
    @Before
    public void newDevice() {
        // For example, invalidSubmitSaysWhatIsMissing becomes the ANDROID_ID for that test only.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, test.getMethodName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void toast(String text) {
        // The expected text also serves as the wait's description, and only the latest toast is
        // compared.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static SearchVideoActivity search(String query) throws Exception {
        MainActivity main = EventJobsTest.mainScreen();
        ((SearchView) main.findViewById(R.id.serachtext)).setQuery(query, true);
        return (SearchVideoActivity) follow(main);
    }

    /** Opens Share &amp; Win from the main toolbar and waits for the server's status. */
    private static ShareAndWinActivity shareAndWin() throws Exception {
        MainActivity main = EventJobsTest.mainScreen();
        main.findViewById(R.id.action_win).performClick();
        ShareAndWinActivity activity = (ShareAndWinActivity) follow(main);
        // The latest dialog right after opening is taken as the loading dialog; it closing marks
        // the server's status reply.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the status", () -> !loading.isShowing());
        return activity;
    }

    /** Shares to each group through WhatsApp, which comes back OK. */
    private static void shareToAllGroups(ShareAndWinActivity activity) {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Without this package a group tap only toasts "WhatsApp is not installed", as the invalid
        // submit test shows.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        int[][] groups = {{R.id.layoutOne, R.id.imgShare1}, {R.id.layoutTwo, R.id.imgShare2}, {R.id.layoutThree, R.id.imgShare3}};
        for (int[] group : groups) {
            activity.findViewById(group[0]).performClick();
            // Each group tap starts a chooser for a result whose inner intent targets WhatsApp;
            // RESULT_OK is fed back by hand, after which the group's icon must be ic_check.
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.whatsapp", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
            ImageView icon = activity.findViewById(group[1]);
            assertEquals(R.drawable.ic_check, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void searchListsTheServersMatchesAsRowsWithTheirActions() throws Exception {
        SearchVideoActivity activity = search("rose");
        RecyclerView results = activity.findViewById(R.id.rv_serach_view);
        // "rose" must give exactly one match, the Red Rose row.
        waitFor("the results", () -> results.getChildCount() == 1);
        View row = results.getChildAt(0);
        assertEquals("Red Rose", text(row, R.id.txtSongName));
        assertEquals("2024-05-01", text(row, R.id.txtSongDate));
        row.findViewById(R.id.imgDownload).performClick();
        // The download button works from a search row as it does in the main list; txtUseNow
        // showing marks it done.
        waitFor("the downloaded template", () -> row.findViewById(R.id.txtUseNow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchNeedsFourLettersAndSaysWhenNothingMatches() throws Exception {
        // "xyzq" has four letters, so it is searched and the server's empty answer shows "No Data
        // Found!".
        SearchVideoActivity activity = search("xyzq");
        TextView hint = activity.findViewById(R.id.tv_search_hint);
        waitFor("the answer", () -> hint.getText().toString().equals("No Data Found!"));
        SearchView field = activity.findViewById(R.id.action_search_activity);
        // "ros" has three letters: the hint returns to its prompt and the results list is hidden,
        // even without submitting.
        field.setQuery("ros", false);
        assertEquals("Search Lyrical Video", hint.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_serach_view).getVisibility());
    }

    @Test
    public void shareAndWinTakesTheClaimAfterThreeSharesAndShowsTheServersAnswer() throws Exception {
        ShareAndWinActivity activity = shareAndWin();
        // The pending panel shows until a claim is made.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPending).getVisibility());
        shareToAllGroups(activity);
        ((EditText) activity.findViewById(R.id.edName)).setText("Ravi");
        ((EditText) activity.findViewById(R.id.edPaytm)).setText("9876543210");
        activity.findViewById(R.id.btnSubmit).performClick();
        // After a valid claim the success panel replaces the pending one, with the server's title
        // and a text built from the name and number sent.
        toast("Your request is sent");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSuccess).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPending).getVisibility());
        assertEquals("Request received", text(activity, R.id.txtTitle));
        assertEquals("Thank you, Ravi! Your reward goes to Paytm 9876543210 after the check.", text(activity, R.id.txtDesc));
        // A new screen shows the success panel on open, so the server keeps the claim under this
        // test's device id.
        ShareAndWinActivity again = launch(ShareAndWinActivity.class, new Intent());
        waitFor("the result panel on open", () -> again.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE);
    }

    @Test
    public void invalidSubmitSaysWhatIsMissing() throws Exception {
        ShareAndWinActivity activity = shareAndWin();
        // Before WhatsApp is installed, tapping a group only toasts.
        activity.findViewById(R.id.layoutOne).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        // Submit checks run in order: all three shares, then a name, then a 10 digit Paytm number;
        // "98765" has five digits and is refused.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Share to all groups first", ShadowToast.getTextOfLatestToast());
        shareToAllGroups(activity);
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edName)).setText("Ravi");
        ((EditText) activity.findViewById(R.id.edPaytm)).setText("98765");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter 10 Digit Paytm Number", ShadowToast.getTextOfLatestToast());
        // None of the refused submits sent a name to /api/sharewin.
        assertEquals(null, server.lastParams("/api/sharewin").get("name"));
    }

    @Test
    public void winnersShowsTheServersWinnersInTwoColumns() throws Exception {
        ShareAndWinActivity shareAndWin = shareAndWin();
        shareAndWin.findViewById(R.id.imgWinnerList).performClick();
        WinnerActivity activity = (WinnerActivity) follow(shareAndWin);
        RecyclerView grid = activity.findViewById(R.id.rvListWinner);
        waitFor("the winners", () -> grid.getChildCount() > 0);
        // Winners are laid out in a grid of two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View card = grid.getChildAt(0);
        assertEquals("Asha K.", text(card, R.id.txtName));
        // The winner's image arrives after the card's text, so it is waited for separately.
        waitFor("the winner's image", () -> ((ImageView) card.findViewById(R.id.imgPaytm)).getDrawable() != null);
    }

    @Test
    public void winnersShowsTheEmptyViewWhenThereAreNone() throws Exception {
        stopServer(); // a new server (once the old one has let its port go): no claims of other tests, no past winners
        // Starting throws IOException while the old port is still held, so the lambda retries
        // until a start succeeds.
        waitFor("a new server", () -> {
            try {
                startServer();
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // winners.txt is emptied for this test and its bytes written back in finally, so later
        // tests still see the past winners.
        Path winners = new File(serverData, "winners.txt").toPath();
        byte[] past = Files.readAllBytes(winners);
        Files.write(winners, new byte[0]);
        try {
            WinnerActivity activity = launch(WinnerActivity.class, new Intent());
            waitFor("the empty view", () -> activity.findViewById(R.id.noVideo).getVisibility() == View.VISIBLE);
            // With no winners the list shows the empty view and a toast says so.
            assertEquals("No winners yet", ShadowToast.getTextOfLatestToast());
        } finally {
            Files.write(winners, past);
        }
    }
}
