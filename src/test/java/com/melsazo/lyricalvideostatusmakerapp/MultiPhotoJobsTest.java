/*
 * Exercises the multi-photo editor and its photo picker under Robolectric in native graphics mode,
 * so bitmaps and encoded videos are real and can be inspected. template builds the server row that
 * the editor receives in "mList", with one photo slot for each entry of its effect JSON. open
 * launches the screen and can copy the template's video.mp4 into the folder the app reads. render
 * drives one full pass: camera tap, picker result, dialog button, then progress to the end.
 * Rendered videos are checked through frame pixels read with ffmpeg and through their duration.
 * Picker tests first fill MediaStore through addImage.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The multi-photo screen as a server row's "use now" opens it (the row's item in "mList"), with the template's
 * video.mp4 where the row's download puts it; photos come back from the picker as the host hands its result over.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiPhotoJobsTest extends AppTestBase {
    /**
     * Read from a system property, so each URL points at the test server's media path.
     */
    private static final String MEDIA = System.getProperty("server.base.url") + "media/";

    /** A server row (ListVideoFragment's fields) whose template's photo slots end at seconds 2, 4, 6... */
    private static VideoItem template(String media, int slots) {
        VideoItem item = new VideoItem();
        item.setId("2");
        item.setName("Heart Beats");
        item.setSampleUrl(MEDIA + "sample/" + media + ".mp4");
        item.setVideoUrl(MEDIA + "video/" + media + ".mp4");
        StringBuilder secs = new StringBuilder();
        for (int i = 1; i <= slots; i++) {
            // Slot i ends at second 2 × i: three slots give 2, 4 and 6. Every slot carries the
            // same two colours.
            secs.append(i > 1 ? "," : "").append("{\"sec\":\"").append(2 * i).append("\",\"color1\":\"#d04040\",\"color2\":\"#400000\"}");
        }
        // seconddetails is the list the editor counts slots from; here it always holds slots
        // entries.
        item.setEffect("{\"overlaytype\":\"same\",\"seconddetails\":[" + secs + "]}");
        item.setMultiple(true);
        // Item type 1 keeps the bottom counts bar visible; previewPrefersTheDownloadedSample
        // changes it to 21 to hide the bar.
        item.setItemType(1);
        item.setViewCount(1500);
        item.setUsedCount(30);
        item.setShareCount(20);
        return item;
    }

    private static MultiPhotoActivity open(VideoItem item, boolean downloaded) throws Exception {
        // The template reaches the screen as the "mList" extra, as a row's Use now sends it.
        MultiPhotoActivity activity = launch(MultiPhotoActivity.class, new Intent().putExtra("mList", item));
        if (downloaded) {
            // The copy happens after launch because the source folder is derived from the activity
            // and the video URL. REPLACE_EXISTING lets a second open in the same test copy again.
            Files.copy(new File("stubs/server/data/media/video/heart.mp4").toPath(),
                    new File(CustomMethods.getSourceFolder(activity, item.getVideoUrl()), "video.mp4").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        return activity;
    }

    private static ArrayList<String> photos(int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            File file = File.createTempFile("photo", ".jpg");
            // The file is removed when the JVM exits, not after the test.
            file.deleteOnExit();
            // The bitmap is 300 by 400, one solid colour, saved as a JPEG at quality 90, so each
            // slot of the render has one known colour.
            Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String playing(Activity activity) {
        // The VideoView's URI shows what the screen plays: the sample URL, a downloaded sample's
        // path, or the rendered video's path.
        return shadowOf((android.widget.VideoView) activity.findViewById(R.id.exomedia_video)).getVideoURIString();
    }

    /** Taps the camera, hands the picks back from the picker, taps a button of the render dialog, waits for the end. */
    private static void render(MultiPhotoActivity activity, ArrayList<String> picks, int button) {
        activity.findViewById(R.id.layoutCamera).performClick();
        // The camera tap starts GallaryActivity for a result; the picks are handed back by hand
        // just after.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GallaryActivity.class.getName(), pick.getComponent().getClassName());
        // The picks return under "PickImageArray" with RESULT_OK, as the picker's Done sends them.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PickImageArray", picks));
        // This clears the picker intent, so the tests' later getNextStartedActivity calls see only
        // intents started after the render.
        shadowOf(activity).clearNextStartedActivities();
        // The render dialog appears once the result arrives. imgRender renders with the logo and
        // imgWatch without it.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Progress appears during the click, and the photo strip is hidden while rendering runs.
        assertTrue(shown(activity, R.id.layoutProgress));
        assertFalse(shown(activity, R.id.layoutImages));
        // The wait passes four marks: 25, 50, 75 and 100. Each mark is met when progress is gone,
        // when the title reads "Step 2 of 2", or when the subtitle's digits reach it; "50%" keeps
        // "50" after non-digits are removed.
        for (int percent = 25; percent <= 100; percent += 25) {
            final int past = percent;
            waitFor(past + "% of the frames", () -> !shown(activity, R.id.layoutProgress) || text(activity, R.id.txtProgressMainTitle).equals("Step 2 of 2")
                    || Integer.parseInt(text(activity, R.id.txtProgressSubTitle).replaceAll("\\D", "")) >= past);
        }
        // The render ends, whether it succeeded or failed, when the progress layout hides.
        waitFor("the video", () -> !shown(activity, R.id.layoutProgress));
    }

    /** The RGB of one pixel of a video at a time, read with ffmpeg. */
    private static int[] pixel(String video, double seconds, int x, int y) throws Exception {
        // ffmpeg seeks to the given second, takes one frame, crops it to the 1 by 1 pixel at x and
        // y, and writes it as raw rgb24 to standard output: exactly three bytes.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(seconds), "-i", video,
                "-frames:v", "1", "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = ffmpeg.getInputStream().readAllBytes();
        // & 255 turns Java's signed bytes into 0 to 255; a byte of -56 becomes 200.
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    private static int difference(int[] a, int[] b) {
        // The sum of the absolute channel differences, from 0 for equal pixels to 765 for black
        // against white.
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
    }

    private static boolean near(int[] rgb, int color) {
        // A limit under 90 allows for JPEG and video encoding shifts: a read of (230, 20, 10)
        // against red (255, 0, 0) gives 25 + 20 + 10 = 55, so it counts as near.
        return difference(rgb, new int[]{Color.red(color), Color.green(color), Color.blue(color)}) < 90;
    }

    @Test
    public void previewsTheTemplateWithSongAndCounts() throws Exception {
        VideoItem item = template("heart", 2);
        MultiPhotoActivity activity = open(item, false);
        // With nothing downloaded, the preview plays the sample straight from its URL.
        assertEquals(item.getSampleUrl(), playing(activity));
        assertEquals("Heart Beats", text(activity, R.id.txtSongName));
        assertEquals("Heart Beats", text(activity, R.id.exomedia_song_name));
        // A view count of 1500 is shown as "1.5K+"; the share and use counts show as plain
        // numbers.
        assertEquals("1.5K+", text(activity, R.id.exomedia_view_count));
        assertEquals("20", text(activity, R.id.exomedia_share_count));
        assertEquals("30", text(activity, R.id.exomedia_use_count));
        assertTrue(shown(activity, R.id.layoutBottom));
    }

    @Test
    public void previewPrefersTheDownloadedSampleAndShowsNoCountsForOtherItems() throws Exception {
        VideoItem item = template("moon", 2);
        // Item type 21 hides the bottom bar, and the view count then reads "0" instead of the
        // item's 1500.
        item.setItemType(21);
        // The first open is only there to get an activity for getSourceFolder. The sample is then
        // placed where the app looks, and the second open finds it.
        File sample = new File(CustomMethods.getSourceFolder(open(item, false), item.getSampleUrl()), "sample.mp4");
        Files.copy(new File("stubs/server/data/media/sample/moon.mp4").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MultiPhotoActivity activity = open(item, false);
        // The local sample path wins over the sample URL.
        assertEquals(sample.getPath(), playing(activity));
        assertFalse(shown(activity, R.id.layoutBottom));
        assertEquals("0", text(activity, R.id.exomedia_view_count));
    }

    /** Adds a photo to the device's images the way the camera or a download does; gives its file path. */
    private static String addImage(String folder, String photo, long dateAdded) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH sets the image's folder; the picker groups by its top level, so
        // "DCIM/Camera" lands in the DCIM album.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        // DATE_ADDED is written by a separate update after the insert; the picker test relies on
        // its values to order the photos.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        resolver.update(uri, values, null, null);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(Files.readAllBytes(new File(photo).toPath()));
        }
        // The DATA column gives the file path, which is what the picker returns in its result.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void pickerListsAlbumsAndReturnsThePicks() throws Exception {
        ArrayList<String> files = photos(Color.RED, Color.GREEN, Color.BLUE);
        // Added values 3000 and 2000 put the newest photo first in DCIM, so child 0 is newest and
        // child 1 is older.
        String newest = addImage("DCIM/Camera", files.get(0), 3000);
        String older = addImage("DCIM/Camera", files.get(1), 2000);
        // This photo alone makes the second album, Pictures.
        addImage("Pictures/Screenshots", files.get(2), 1000);
        GallaryActivity picker = launch(GallaryActivity.class, new Intent());
        RecyclerView albums = picker.findViewById(R.id.gridViewAlbum);
        waitFor("the albums", () -> albums.getChildCount() == 2);
        // Albums are shown with their photo counts: DCIM has 2 and Pictures has 1.
        assertEquals("DCIM (2)", ((TextView) albums.getChildAt(0).findViewById(R.id.item_gallary_name)).getText().toString());
        assertEquals("Pictures (1)", ((TextView) albums.getChildAt(1).findViewById(R.id.item_gallary_name)).getText().toString());
        albums.getChildAt(0).performClick();
        RecyclerView photos = picker.findViewById(R.id.gridViewListAlbum);
        waitFor("the album's photos", () -> photos.getChildCount() == 2);
        // The older photo is picked, then the newest, then the older again; one photo can be
        // picked twice, giving "3 selected".
        photos.getChildAt(1).performClick();
        photos.getChildAt(0).performClick();
        photos.getChildAt(1).performClick();
        assertEquals("3 selected", text(picker, R.id.txtTotalImage));
        ViewGroup picked = picker.findViewById(R.id.layoutListItemSelect);
        // Tapping the third entry in the picked strip removes that pick, the older photo's second
        // copy.
        picked.getChildAt(2).performClick();
        assertEquals("2 selected", text(picker, R.id.txtTotalImage));
        picker.findViewById(R.id.btnDone).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result keeps pick order: older, then newest.
        assertEquals(Arrays.asList(older, newest), shadowOf(picker).getResultIntent().getStringArrayListExtra("PickImageArray"));
    }

    @Test
    public void pickerWithoutPicksAsksForOne() {
        GallaryActivity picker = launch(GallaryActivity.class, new Intent());
        picker.findViewById(R.id.btnDone).performClick();
        assertEquals("Select at least one photo", ShadowToast.getTextOfLatestToast());
        // With no pick, Done only shows the toast and the picker stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void rendersThreeSlotsWithTheWatermarkIntoTheSaveFolder() throws Exception {
        VideoItem item = template("heart", 3);
        MultiPhotoActivity activity = open(item, true);
        // Two picks for three slots: the editor repeats them in turn.
        render(activity, photos(Color.RED, Color.GREEN), R.id.imgRender);
        // After a successful render, share and My Creations show.
        assertTrue(shown(activity, R.id.layoutShare));
        assertTrue(shown(activity, R.id.layoutCreation));
        String video = playing(activity);
        // The rendered file is written straight into the save directory.
        assertEquals(CustomMethods.getSaveDirectory(activity), new File(video).getParent());
        // Slots end at seconds 2, 4 and 6: three 1 s photos and two 1 s transitions.
        assertEquals(5000, Jni.MediaUtils.getDuration(video), 150);
        // Samples at 0.5, 2.5 and 4.5 s fall inside the three photo seconds; the third slot reuses
        // the first pick, red.
        assertTrue(near(pixel(video, 0.5, 360, 640), Color.RED));
        assertTrue(near(pixel(video, 2.5, 360, 640), Color.GREEN));
        assertTrue(near(pixel(video, 4.5, 360, 640), Color.RED));
        // The logo covers the top right corner; the same row further left shows the photo.
        assertTrue(difference(pixel(video, 0.5, 550, 60), pixel(video, 0.5, 200, 60)) > 60);
        // The Images working folder under the template's source folder is gone after rendering.
        assertFalse(new File(CustomMethods.getSourceFolder(activity, item.getVideoUrl()), "Images").exists());
    }

    @Test
    public void watchWithNoAdToHaveRendersWithoutTheWatermark() throws Exception {
        MultiPhotoActivity activity = open(template("heart", 2), true);
        // Three picks for two slots: the third is left out.
        render(activity, photos(Color.BLUE, Color.RED, Color.GREEN), R.id.imgWatch);
        String video = playing(activity);
        // Two slots make two 1 s photos and one 1 s transition: 3000 ms, within 150 ms.
        assertEquals(3000, Jni.MediaUtils.getDuration(video), 150);
        // Only the first two picks appear, blue then red; green is left out.
        assertTrue(near(pixel(video, 0.5, 360, 640), Color.BLUE));
        assertTrue(near(pixel(video, 2.5, 360, 640), Color.RED));
        // Without the logo, the corner and the pixel further left are both the photo, so they
        // differ by less than 20.
        assertTrue(difference(pixel(video, 0.5, 550, 60), pixel(video, 0.5, 200, 60)) < 20);
    }

    @Test
    public void failedRenderOffersThePhotosAgainAndANewPickReplacesTheOld() throws Exception {
        // Not downloaded yet: ffmpeg has no template to lay over the frames.
        VideoItem item = template("together", 2);
        MultiPhotoActivity activity = open(item, false);
        // Without video.mp4 the render fails and the screen offers the photos again.
        render(activity, photos(Color.RED), R.id.imgRender);
        assertTrue(shown(activity, R.id.layoutImages));
        assertFalse(shown(activity, R.id.layoutShare));
        // The failed render leaves the sample playing.
        assertEquals(item.getSampleUrl(), playing(activity));
        // The template is put in place only after the failure, so the second render can succeed.
        Files.copy(new File("stubs/server/data/media/video/together.mp4").toPath(),
                new File(CustomMethods.getSourceFolder(activity, item.getVideoUrl()), "video.mp4").toPath());
        render(activity, photos(Color.GREEN, Color.BLUE), R.id.imgRender);
        String video = playing(activity);
        // The second render uses the new picks, green then blue, and none of the earlier red.
        assertTrue(near(pixel(video, 0.5, 360, 640), Color.GREEN));
        assertTrue(near(pixel(video, 2.5, 360, 640), Color.BLUE));
    }

    @Test
    public void sharesTheResultAndOpensMyCreations() throws Exception {
        MultiPhotoActivity activity = open(template("heart", 2), true);
        render(activity, photos(Color.RED, Color.GREEN), R.id.imgRender);
        String video = playing(activity);
        activity.findViewById(R.id.imgMore).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File(video)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.imgWhatsapp).performClick();
        // Until the package this button targets is installed, the tap shows a toast and starts
        // nothing.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the package in Robolectric's package manager makes the next tap start an
        // intent aimed at it.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.imgWhatsapp).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
        // MainActivity readies the interstitial before any row opens this screen.
        CustomMethods.initInterstitialAd(activity);
        // layoutCreation opens MyCreationActivity and also finishes this screen.
        activity.findViewById(R.id.layoutCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The screen's crash logger hands a crash on to the handler before it, which ends the process. */
    @Test
    public void aCrashStillReachesTheDefaultHandler() throws Exception {
        // A one-element array lets the lambda record the throwable it receives.
        Throwable[] handled = new Throwable[1];
        // The recording handler is installed before any screen opens, so it is the handler that
        // each opening finds in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handled[0] = e);
        open(template("heart", 2), false);
        // Opening twice means whatever the screen does to the default handler happens twice. The
        // crash must still arrive unchanged.
        open(template("heart", 2), false);
        RuntimeException crash = new RuntimeException("render");
        // The crash goes to whatever handler is now the default, so it passes through every logger
        // the openings set.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handled[0]);
    }

    @Test
    public void favouriteToggles() throws Exception {
        VideoItem item = template("heart", 2);
        MultiPhotoActivity activity = open(item, false);
        // The interstitial is readied first, as on the share test, before the favourite tap.
        CustomMethods.initInterstitialAd(activity);
        ImageView icon = activity.findViewById(R.id.imgFavorite);
        // The drawable's source resource shows the state: icon_favorites when not favoured and
        // icon_favorites_2 when favoured.
        assertEquals(R.drawable.icon_favorites, shadowOf(icon.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.layoutFavorite).performClick();
        assertEquals(R.drawable.icon_favorites_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The favourite is stored under the key for the media name "heart".
        assertTrue(Preferences.containsFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_ID + "heart"));
        // A fresh screen reads the stored favourite, so it starts with the filled icon.
        MultiPhotoActivity again = open(item, false);
        ImageView againIcon = again.findViewById(R.id.imgFavorite);
        assertEquals(R.drawable.icon_favorites_2, shadowOf(againIcon.getDrawable()).getCreatedFromResId());
        again.findViewById(R.id.layoutFavorite).performClick();
        assertEquals(R.drawable.icon_favorites, shadowOf(againIcon.getDrawable()).getCreatedFromResId());
        // The second screen's tap removes the key that the first screen stored.
        assertFalse(Preferences.containsFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_ID + "heart"));
    }
}
