/*
 * Checks favourites, downloaded templates and rendered videos across the main screen, the editor
 * activities and the My Templates and My Creations screens. Each test first empties the app
 * folder, whose files outlive a test, then mainScreen starts from the splash and returns the
 * ActivityController so a test can pause and resume the main screen. row walks a view tree
 * depth-first for the shown item row with a given song name, and finds rows in any activity or
 * tab; download taps a row's Download and waits for Use Now. Results are read from drawable
 * resource ids, started intents, toasts and files on disk.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Fragment.FavoriteFragment;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Favorites, My Templates and My Creations. */
public class LibraryJobsTest extends AppTestBase {

    /** A fresh install: no template downloaded yet (the app folder outlives a test, as on a phone). */
    @Before
    public void freshStorage() {
        // Removes all downloaded templates and saved files, so every test starts with none.
        CustomMethods.deleteRecursively(new File(CustomMethods.getAppFolderPath()));
    }

    /** Starts the app from its splash as a user does and waits for the first category's templates. */
    static ActivityController<MainActivity> mainScreen() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        splash.findViewById(R.id.btnGotoHome).performClick();
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Built here rather than through follow, so the controller is kept for pause and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        // A shown Heart Beats row means the first category's templates have been bound.
        waitFor("the template list", () -> row(main.get().getWindow().getDecorView(), "Heart Beats") != null);
        return main;
    }

    /** The shown list row (item_video) whose song name is the given text, or null. */
    static View row(View view, String name) {
        // Hidden views and all they hold are skipped, so rows of tabs not on screen are not found.
        if (!view.isShown()) return null;
        // A row is the item layout whose song name view holds exactly the given text.
        if (view.getId() == R.id.layoutRelative && view.findViewById(R.id.txtSongName) != null
                && name.equals(((TextView) view.findViewById(R.id.txtSongName)).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                // The first match in depth-first order is returned.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a main-list row's Download and waits until the template's video is on disk. */
    static void download(MainActivity main, String name) {
        View row = row(main.getWindow().getDecorView(), name);
        row.findViewById(R.id.imgDownload).performClick();
        // Use Now turning visible is taken as the download finished.
        waitFor("the download of " + name, () -> row.findViewById(R.id.txtUseNow).getVisibility() == View.VISIBLE);
    }

    private static View favoritesTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment) return fragment.getView();
        }
        // Fails the test when the main screen has no Favorites fragment.
        throw new AssertionError("no Favorites tab");
    }

    private static int icon(Activity activity, int id) {
        // The resource id the icon's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Activity drawer(MainActivity main, int item) throws Exception {
        NavigationView navigation = main.findViewById(R.id.side_navigation);
        navigation.getMenu().performIdentifierAction(item, 0);
        // Returns the activity the drawer item started, launched through follow.
        return follow(main);
    }

    @Test
    public void aTemplateFavouredInMultiPhotoShowsInTheFavoritesTabUntilUnfavouredThere() throws Exception {
        ActivityController<MainActivity> controller = mainScreen();
        MainActivity main = controller.get();
        download(main, "Heart Beats");
        row(main.getWindow().getDecorView(), "Heart Beats").findViewById(R.id.txtUseNow).performClick();
        // The main screen is paused while the editor runs and resumed afterwards, as on a device,
        // before its Favorites tab is checked.
        controller.pause();
        Activity editor = follow(main);
        assertTrue(editor instanceof MultiPhotoActivity);
        editor.findViewById(R.id.layoutFavorite).performClick();
        // The filled icon marks the template as favoured.
        assertEquals(R.drawable.icon_favorites_2, icon(editor, R.id.imgFavorite));

        controller.resume();
        View tab = favoritesTab(main);
        // Runs what the resume posted before the tab is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View favourite = row(tab, "Heart Beats");
        assertNotNull("the favourite in the tab", favourite);
        assertEquals(View.GONE, tab.findViewById(R.id.noVideo).getVisibility());
        // The thumbnail loads asynchronously, so the row is ready before its image.
        waitFor("its thumbnail", () -> ((ImageView) favourite.findViewById(R.id.imgVideoThumbnail)).getDrawable() != null);
        ImageView toggle = favourite.findViewById(R.id.imgFavorite);
        assertEquals(R.drawable.icon_favorites_2, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        // Gives the tab 300 ms of clock to drop the row after the toggle.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(row(tab, "Heart Beats"));
        // A new main screen does not list it either, so the removal was stored.
        assertNull(row(favoritesTab(launch(MainActivity.class, new Intent())), "Heart Beats"));
    }

    @Test
    public void videoEditShowsAndTogglesTheFavouriteOfTheTabAndTheTabsRowOpensIt() throws Exception {
        MainActivity main = mainScreen().get();
        download(main, "Moonlight");
        row(main.getWindow().getDecorView(), "Moonlight").findViewById(R.id.txtUseNow).performClick();
        Activity editor = follow(main);
        assertTrue(editor instanceof VideoEditActivity);
        // The empty icon: the template is not favoured yet.
        assertEquals(R.drawable.icon_favorites, icon(editor, R.id.imgFavorite));
        editor.findViewById(R.id.layoutFavorite).performClick();

        // A fresh main screen reads the favourite that the editor stored.
        MainActivity reopened = launch(MainActivity.class, new Intent());
        View favourite = row(favoritesTab(reopened), "Moonlight");
        favourite.findViewById(R.id.txtUseNow).performClick();
        Activity again = follow(reopened);
        assertTrue(again instanceof VideoEditActivity);
        // The editor opened from the tab shows the template as favoured.
        assertEquals(R.drawable.icon_favorites_2, icon(again, R.id.imgFavorite));
        again.findViewById(R.id.layoutFavorite).performClick();
        assertEquals(R.drawable.icon_favorites, icon(again, R.id.imgFavorite));
        View tab = favoritesTab(launch(MainActivity.class, new Intent()));
        assertNull(row(tab, "Moonlight"));
        // With its only favourite removed the tab shows the empty view.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noVideo).getVisibility());
    }

    @Test
    public void aDownloadedTemplateIsListedInMyTemplatesWhereItsRowPlaysAndUsesIt() throws Exception {
        MainActivity main = mainScreen().get();
        download(main, "Heart Beats");
        // My Templates lists what is in the app folder, here the one download.
        Activity templates = drawer(main, R.id.menuTemplate);
        assertTrue(templates instanceof MyTemplateActivity);
        View template = row(templates.getWindow().getDecorView(), "Heart Beats");
        assertNotNull("the downloaded template", template);
        waitFor("its thumbnail", () -> ((ImageView) template.findViewById(R.id.imgVideoThumbnail)).getDrawable() != null);

        template.findViewById(R.id.imgPlay).performClick();
        assertTrue(follow(templates) instanceof FullVideoActivity);
        template.findViewById(R.id.txtUseNow).performClick();
        Activity editor = follow(templates);
        assertTrue(editor instanceof MultiPhotoActivity);
        // Use Now passes the template to the editor, which shows its song name.
        assertEquals("Heart Beats", ((TextView) editor.findViewById(R.id.txtSongName)).getText().toString());
    }

    @Test
    public void myCreationsListsARenderedVideoThatItSharesAndDeletes() throws Exception {
        MainActivity main = mainScreen().get();
        // A file named like a rendered video in the save directory; the list shows its file name
        // where a song name goes.
        File video = new File(CustomMethods.getSaveDirectory(main), "MyPic.Status_2024051012000000.mp4");
        Files.copy(new File(serverData, "media/video/heart.mp4").toPath(), video.toPath());
        // Registers a package with only its name, enough for the app to find it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp());

        Activity creations = drawer(main, R.id.menuCreation);
        assertTrue(creations instanceof MyCreationActivity);
        View creation = row(creations.getWindow().getDecorView(), video.getName());
        assertNotNull("the rendered video", creation);
        waitFor("its thumbnail", () -> ((ImageView) creation.findViewById(R.id.imgVideoThumbnail)).getDrawable() != null);

        creation.findViewById(R.id.imgPlay).performClick();
        Activity preview = follow(creations);
        // The preview's video view gets the file's path as its URI string.
        assertEquals(video.getPath(), shadowOf((android.widget.VideoView) preview.findViewById(R.id.exomedia_video)).getVideoURIString());
        creation.findViewById(R.id.imgWhatsapp).performClick();
        Intent whatsApp = shadowOf(creations).getNextStartedActivity();
        // The targeted share goes to the registered package with the file's Uri as its stream.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(Uri.fromFile(video), whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
        creation.findViewById(R.id.imgShareVideo).performClick();
        Intent share = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The general share names no package and leaves the choice to the system.
        assertNull(share.getPackage());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

        creation.findViewById(R.id.imgDelete).performClick();
        // Delete removes the file from disk and the row from the list.
        assertFalse(video.exists());
        assertEquals("Successfully Delete", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) creations.findViewById(R.id.listVideo)).getAdapter().getItemCount());
    }

    @Test
    public void whatsAppShareWithoutWhatsAppSaysSo() throws Exception {
        MainActivity main = mainScreen().get();
        File video = new File(CustomMethods.getSaveDirectory(main), "MyPic.Status_2024051012000000.mp4");
        Files.copy(new File(serverData, "media/video/heart.mp4").toPath(), video.toPath());
        Activity creations = drawer(main, R.id.menuCreation);
        row(creations.getWindow().getDecorView(), video.getName()).findViewById(R.id.imgWhatsapp).performClick();
        // Without the package installed the app only toasts and starts nothing.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(creations).getNextStartedActivity());
    }

    /**
     * A package record with only a name; nothing else in it is read by these tests.
     */
    private static PackageInfo whatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        return info;
    }
}
