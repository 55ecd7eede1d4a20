/*
 * Drives the main screen's drawer items, and the dialogs they open, against the stub server that
 * AppTestBase starts for the class, and checks what the app shows, starts or sends. Most tests
 * begin with mainScreen, which taps Start on the splash, launches the activity the splash started
 * and waits for template rows; listed alone serves a MainActivity relaunched later in the same
 * test. The dialog helper scans every dialog Robolectric recorded and picks the showing one whose
 * layout has one id and lacks another, which tells similar layouts apart. Effects on the server
 * are read back through server.lastParams and the server's store directory, and serverSettings
 * changes its answers in the middle of a test.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;

/** The main screen's drawer and its dialogs; DemoActivity, which nothing in the app starts. */
public class DrawerJobsTest extends AppTestBase {
    /**
     * The store page address: the update, rate and privacy-free store checks compare the started
     * intent's data with it, and the share text must end with it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.melsazo.lyricalvideostatusmakerapp";

    /** The README start: Start on the splash opens the main screen once the server's data came. */
    static MainActivity mainScreen() throws Exception {
        // launch runs setup, so the splash is created, started and resumed before its button is
        // clicked.
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        splash.findViewById(R.id.btnGotoHome).performClick();
        // peekNextStartedActivity leaves the intent queued; follow then takes it with
        // getNextStartedActivity, and a get here would have consumed it so follow would fail.
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The main screen is waited on until its templates are shown, so no answer is still
        // travelling when the test ends.
        return listed((MainActivity) follow(splash));
    }

    /** Waits for the main screen's templates, so that no answer is on its way when the test ends. */
    static MainActivity listed(MainActivity main) {
        waitFor("the templates", () -> {
            // Looks for listVideo only inside content_main_2; if the list is not inflated yet the
            // lambda returns false and waitFor keeps polling.
            ViewGroup list = main.findViewById(R.id.content_main_2).findViewById(R.id.listVideo);
            // Any row means the templates answer has been bound; an answer that never fills the
            // list ends in the 20 s timeout failure.
            return list != null && list.getChildCount() > 0;
        });
        return main;
    }

    /**
     * Performs the menu item's action straight through the menu, as a tap would, without opening
     * the drawer; the 0 passes no perform flags.
     */
    static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.side_navigation)).getMenu().performIdentifierAction(item, 0);
    }

    /** The showing dialog whose layout has the one view and not the other, or null. */
    static Dialog dialog(int with, int without) {
        // getShownDialogs also keeps dialogs that were dismissed, so isShowing is checked as well;
        // passing View.NO_ID as without excludes nothing, since findViewById returns null for
        // NO_ID.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The first dialog in recorded order that matches wins.
            if (dialog.isShowing() && dialog.findViewById(with) != null && dialog.findViewById(without) == null) {
                return dialog;
            }
        }
        // Null lets callers prove with assertNull that a dialog did not show.
        return null;
    }

    /**
     * Sets the field's text directly, with no keyboard, replacing whatever was there.
     */
    private static void type(Dialog dialog, int field, String text) {
        ((TextView) dialog.findViewById(field)).setText(text);
    }

    private static void toast(String text) {
        // Waits because the toast may only come once the server has answered; only the latest
        // toast is compared, so a match followed by another toast does not count.
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The host ends the process on System.exit; here that ends the test's action instead of the JVM. */
    private static void expectExit(Runnable action) {
        // Allows every other permission check, including the one for removing this manager later,
        // and turns only System.exit into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Thrown before the JVM exits, it travels back out of the app's code to action.run
                // below.
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            // Reached only if the action returned normally; fail throws an AssertionError, which
            // the SecurityException catch does not swallow.
            fail("the app did not exit");
        } catch (SecurityException expected) {
        } finally {
            // Removes the manager whether or not exit was attempted, so later tests run without
            // it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void howToShowsOnTheFirstStartOnlyAndFromTheDrawerAndPlaysInThePreview() throws Exception {
        MainActivity main = mainScreen();
        // The how-to dialog is told apart as the one with a play button and no song name view.
        Dialog howTo = dialog(R.id.imgPlay, R.id.txtSongName);
        howTo.findViewById(R.id.imgPlay).performClick();
        // The how-to's play button starts the full-screen preview, which follow launches.
        assertTrue(follow(main) instanceof FullVideoActivity);
        howTo.findViewById(R.id.txtCancel).performClick();
        // Cancel closes the dialog, which also keeps it out of later dialog lookups.
        assertFalse(howTo.isShowing());

        // A second MainActivity in the same test shares the app's stored state, so the first start
        // is already past and no how-to may show.
        MainActivity again = listed(launch(MainActivity.class, new Intent()));
        assertNull(dialog(R.id.imgPlay, R.id.txtSongName));
        drawer(again, R.id.menuHowToUse);
        // From the drawer the how-to shows again; a null from dialog here would fail with an
        // exception.
        assertTrue(dialog(R.id.imgPlay, R.id.txtSongName).isShowing());
    }

    @Test
    public void checkForUpdateSaysUpToDateUntilTheServerHasAnotherVersionThenOffersIt() throws Exception {
        MainActivity main = mainScreen();
        drawer(main, R.id.menuCheckUpate);
        // With the server's starting settings the check finds no newer version and only toasts.
        assertEquals("Your App is up to date", ShadowToast.getTextOfLatestToast());
        // The update dialog is the only one looked for by txtDescription with nothing excluded.
        assertNull(dialog(R.id.txtDescription, View.NO_ID));

        // The appended line overrides the earlier value for every later request; the finally
        // restores it because the server data is shared by all tests of the class.
        serverSettings("version_code=2.0");
        try {
            MainActivity next = mainScreen();
            // Advancing the main looper's clock 3 s runs work the app posted with a delay, after
            // which the update offer is expected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Dialog update = dialog(R.id.txtDescription, View.NO_ID);
            assertEquals("New version available", ((TextView) update.findViewById(R.id.txtTitle)).getText().toString());
            update.findViewById(R.id.txtUpdate).performClick();
            // Update opens the store page in the activity the dialog belongs to.
            assertEquals(Uri.parse(STORE), shadowOf(next).getNextStartedActivity().getData());
        } finally {
            serverSettings("version_code=1.0");
        }
    }

    @Test
    public void feedbackGoesToTheServerWhichKeepsItAndItsAnswerShows() throws Exception {
        MainActivity main = mainScreen();
        drawer(main, R.id.menuFeedBack);
        // The feedback dialog is the one with a description field.
        Dialog feedback = dialog(R.id.edDescription, View.NO_ID);
        type(feedback, R.id.edTitle, "Nice, a=b"); // a comma and an equals sign reach the server intact
        type(feedback, R.id.edDescription, "More love songs please");
        // In this dialog txtUpdate is the submit button.
        feedback.findViewById(R.id.txtUpdate).performClick();
        // The dialog closes on submit, before the server has answered; the toast below waits for
        // the answer.
        assertFalse(feedback.isShowing());
        toast("Thank you for your feedback");
        // lastParams gives the decoded parameters of the latest request to that path.
        assertEquals("Nice, a=b", server.lastParams("/api/feedback").get("title"));
        // The server keeps each feedback in feedback.txt under its store directory; the check
        // looks for the message as a quoted key and value.
        assertTrue(new String(Files.readAllBytes(new File(server.storeDir(), "feedback.txt").toPath()))
                .contains("\"message\":\"More love songs please\""));
    }

    @Test
    public void feedbackWithAnEmptyFieldSaysWhichAndStaysOpen() throws Exception {
        MainActivity main = mainScreen();
        drawer(main, R.id.menuFeedBack);
        Dialog feedback = dialog(R.id.edDescription, View.NO_ID);
        // With both fields empty only the title is reported: the title is checked before the
        // description.
        feedback.findViewById(R.id.txtUpdate).performClick();
        assertEquals("Please Enter feedback title", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edTitle, "Templates");
        feedback.findViewById(R.id.txtUpdate).performClick();
        assertEquals("Please Enter feedback Description", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the dialog open with what was typed.
        assertTrue(feedback.isShowing());
    }

    @Test
    public void uploadPostsThePickedVideoAndItsTitleAndTheServerKeepsTheFile() throws Exception {
        MainActivity main = mainScreen();
        drawer(main, R.id.menuUpload);
        Dialog upload = dialog(R.id.txtUpload, View.NO_ID);
        upload.findViewById(R.id.layoutUpload).performClick();
        // The app starts a chooser for a result; the pick intent it wraps sits in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The host's part: the gallery holds the video and answers with its MediaStore Uri.
        ContentResolver gallery = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.Video.Media.DISPLAY_NAME, "dance.mp4");
        entry.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // Robolectric's content resolver takes the gallery entry and returns its Uri.
        Uri picked = gallery.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entry);
        File video = new File(serverData, "media/video/heart.mp4");
        try (OutputStream out = gallery.openOutputStream(picked)) {
            // The entry's content becomes the bytes of the sample video from the server data.
            Files.copy(video.toPath(), out);
        }
        // Delivers the picked Uri to the app as the chooser's result.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The dialog shows the path of the file the app made from the Uri; equal bytes prove the
        // whole content was copied.
        File shown = new File(((TextView) upload.findViewById(R.id.txtVideoUpload)).getText().toString());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(shown.toPath()));

        type(upload, R.id.edTitle, "My dance");
        upload.findViewById(R.id.txtUpload).performClick();
        toast("Video uploaded");
        assertFalse(upload.isShowing());
        Map<String, String> sent = server.lastParams("/api/upload");
        assertEquals("My dance", sent.get("flm_name"));
        // flm_record carries the path where the server saved the uploaded file, which must sit in
        // the uploads folder of its store directory.
        File kept = new File(sent.get("flm_record"));
        assertEquals(new File(server.storeDir(), "uploads"), kept.getParentFile());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void uploadWithoutTitleOrVideoSaysWhichIsMissing() throws Exception {
        MainActivity main = mainScreen();
        drawer(main, R.id.menuUpload);
        Dialog upload = dialog(R.id.txtUpload, View.NO_ID);
        upload.findViewById(R.id.txtUpload).performClick();
        assertEquals("Please Enter Video title", ShadowToast.getTextOfLatestToast());
        type(upload, R.id.edTitle, "My dance");
        upload.findViewById(R.id.txtUpload).performClick();
        // After a title is given, the missing video is the next thing reported.
        assertEquals("Please select video", ShadowToast.getTextOfLatestToast());
        // The upload button stays visible, so nothing was sent.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.txtUpload).getVisibility());
    }

    @Test
    public void backAsksToRateUntilAnsweredTwiceThenTwoBacksInTwoSecondsExit() throws Exception {
        MainActivity main = mainScreen();
        // The first back press shows the rate dialog instead of leaving.
        main.onBackPressed();
        // Remind later ends the app through System.exit, which expectExit turns into an exception.
        expectExit(() -> dialog(R.id.txtRemindLater, View.NO_ID).findViewById(R.id.txtRemindLater).performClick());
        // The activity was finished before the exit call was reached.
        assertTrue(main.isFinishing());

        MainActivity again = listed(launch(MainActivity.class, new Intent()));
        again.onBackPressed();
        // Rate is the second answer; it opens the store page and dismisses the dialog.
        dialog(R.id.imgRate, View.NO_ID).findViewById(R.id.imgRate).performClick();
        assertEquals(Uri.parse(STORE), shadowOf(again).getNextStartedActivity().getData());
        assertNull(dialog(R.id.imgRate, View.NO_ID));

        again.onBackPressed();
        // After two answers back no longer asks to rate and toasts instead.
        assertNull(dialog(R.id.imgRate, View.NO_ID));
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the 2 s window, so the next back press counts as a first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        again.onBackPressed();
        // That press only toasted again and did not finish the activity.
        assertFalse(again.isFinishing());
        // A second press straight after, inside the window, exits.
        expectExit(again::onBackPressed);
        assertTrue(again.isFinishing());
    }

    @Test
    public void shareAppOffersTheStoreLinkAsText() throws Exception {
        MainActivity main = mainScreen();
        drawer(main, R.id.menuShare);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share wraps a plain-text send intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The text may begin with other words; only its end must be the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
    }

    @Test
    public void privacyAndRateUsOpenTheirPages() throws Exception {
        MainActivity main = mainScreen();
        drawer(main, R.id.menuPrivacy);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Privacy opens a view intent for the address in the privacy_policy string resource.
        assertEquals(Uri.parse(main.getString(R.string.privacy_policy)), privacy.getData());
        drawer(main, R.id.menuRateUs);
        assertEquals(Uri.parse(STORE), shadowOf(main).getNextStartedActivity().getData());
    }

    /** The drawer slides as the screen is drawn: frames for a second. */
    private static void slide(MainActivity main) {
        // An offscreen canvas to draw the screen into; its size only has to hold the decor view.
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the clock by 960 ms, drawing each frame so the drawer's slide
        // runs to its end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(screen);
        }
    }

    @Test
    public void theMenuIconOpensTheDrawerWhoseItemsOpenMyCreationsMyTemplatesSettingsAndTheFavoritesTab() throws Exception {
        MainActivity main = mainScreen();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks each image button child of the toolbar; the menu icon is one of them.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The drawer only counts as open once its slide has run.
        slide(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        drawer(main, R.id.menuCreation);
        assertTrue(follow(main) instanceof MyCreationActivity);
        drawer(main, R.id.menuTemplate);
        assertTrue(follow(main) instanceof MyTemplateActivity);
        drawer(main, R.id.menuSetting);
        // Settings is checked only by the class of the started intent, not launched.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer(main, R.id.menuFavorite);
        // Favorites starts no activity; it switches the pager to its first page.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        slide(main);
        // Choosing an item closes the drawer again once the slide runs.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /**
     * Real pixels need Robolectric's native graphics, a sandbox of its own; the app's native library loads in one
     * sandbox only, and DemoActivity needs nothing of the app's Application, so this one runs with the plain one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = android.app.Application.class)
    public void demoComposesA720x1280ImageOfTheDemoWithTheLogoTopRight() {
        DemoActivity demo = launch(DemoActivity.class, new Intent());
        // Cancel makes the activity compose its image into imgView.
        demo.findViewById(R.id.txtCancel).performClick();
        Bitmap image = ((BitmapDrawable) ((ImageView) demo.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        assertEquals("720x1280", image.getWidth() + "x" + image.getHeight());
        // Each source's top-left pixel stands for its colour in the composed image.
        int demoColour = BitmapFactory.decodeResource(demo.getResources(), R.drawable.demo1).getPixel(0, 0);
        int logoColour = BitmapFactory.decodeResource(demo.getResources(), R.drawable.logo).getPixel(0, 0);
        // The logo covers x 380 to 719 and y 0 to 134, a 340 by 135 block in the top-right corner;
        // the two checks sit on its opposite corners.
        assertEquals(logoColour, image.getPixel(719, 0));
        assertEquals(logoColour, image.getPixel(380, 134));
        // One pixel left of the logo and one below it show the demo image.
        assertEquals(demoColour, image.getPixel(379, 0));
        assertEquals(demoColour, image.getPixel(719, 135));
    }
}
