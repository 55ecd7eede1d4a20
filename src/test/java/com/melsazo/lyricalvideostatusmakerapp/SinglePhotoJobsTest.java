/*
 * Exercises the single-photo editor end to end, with native graphics so bitmaps hold real pixels
 * and MediaStore bitmaps decoded by the platform. Before each test the app folder and the save
 * folder are removed, then open() plants the template video where a download would leave it and
 * launches the editor with a VideoItem. pickPhoto() feeds a two-colour picture through the picker
 * result, render() drives the render dialog to a finished MP4, and touch() builds single- and
 * multi-finger gestures. Assertions read pixels of the masked bitmap, and for the render they
 * decode the first frame with ffmpeg.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.MaskImageView;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The single-photo template screen (VideoEditActivity): mask and frame, photo, render, share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SinglePhotoJobsTest.RealMediaBitmaps.class)
public class SinglePhotoJobsTest extends AppTestBase {
    /** Robolectric answers MediaStore's getBitmap with a blank bitmap; the platform's own code decodes the image. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // The reflector with @Direct calls the platform's own getBitmap, bypassing this
            // shadow; calling the method normally would come back into this shadow.
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }

    /**
     * The property's value must end with a slash, since media/ is appended to it directly.
     */
    private static final String BASE = System.getProperty("server.base.url") + "media/";
    /**
     * Set by open() or by a test that launches the editor itself; the helpers below read it.
     */
    private VideoEditActivity activity;

    @Before
    public void freshStorage() throws Exception {
        // Removing both folders keeps files from an earlier test out of the next one: an old mask
        // or frame on disk would skip a download, and render() expects exactly one file in the
        // save folder.
        for (String dir : new String[]{CustomMethods.getAppFolderPath(),
                CustomMethods.getSaveDirectory(RuntimeEnvironment.getApplication())}) {
            // waitFor blocks until rm exits, so the folders are gone before the test starts; this
            // needs an rm command on the machine running the tests.
            Runtime.getRuntime().exec(new String[]{"rm", "-rf", dir}).waitFor();
        }
    }

    /** What the list row's download leaves: the template video in the template's source folder. */
    private static File source(String name) {
        // mkdirs makes the folder on first use; later calls for the same name return the same
        // folder.
        File dir = new File(CustomMethods.getAppFolderPath() + "/.temp/source/" + name);
        dir.mkdirs();
        return dir;
    }

    private static void copy(String media, File to) throws Exception {
        // REPLACE_EXISTING lets a test copy over a file a previous step already placed.
        to.getParentFile().mkdirs();
        Files.copy(new File(serverData, "media/" + media).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Opens the template as the list's "use now" does, with its video downloaded; waits for the player. */
    private VideoEditActivity open(String name, String frameUrl) throws Exception {
        // Only the video is planted; mask and frame are left for the editor to fetch from BASE.
        copy("video/" + name + ".mp4", new File(source(name), "video.mp4"));
        VideoItem item = new VideoItem();
        item.setId("1");
        item.setName("Red Rose");
        item.setVideoUrl(BASE + "video/" + name + ".mp4");
        item.setMaskUrl(BASE + "mask/" + name + ".png");
        item.setFrameUrl(frameUrl);
        activity = launch(VideoEditActivity.class, new Intent().putExtra("mList", item));
        // MainActivity sets up the app-wide interstitial before any template opens.
        CustomMethods.initInterstitialAd(activity);
        // Waiting on either outcome keeps a test whose download fails from waiting until the
        // timeout.
        waitFor("the player", () -> video().getVideoPath() != null || activity.isFinishing());
        return activity;
    }

    private ShadowVideoView video() {
        // The shadow reports the path given to the VideoView and the listener set on it, which the
        // tests use in place of real playback.
        return shadowOf((android.widget.VideoView) activity.findViewById(R.id.mVideoView));
    }

    /** Whether the loading dialog (dialog_loading, a lone ProgressBar) was shown and is gone again. */
    private boolean loadingShown() {
        // The loading dialog is told apart from the others by a ProgressBar as its content's first
        // child; the first such dialog decides, and false means it was never shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof android.widget.ProgressBar) return !dialog.isShowing();
        }
        return false;
    }

    /** Picks a photo (top half blue, bottom half red) in the system picker. */
    private MaskImageView pickPhoto() throws Exception {
        // A 200 by 200 picture is filled red, then the clip limits the blue fill to rows 0 to 99,
        // so the top half is blue and the bottom half red.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        canvas.clipRect(0, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // layoutCamera starts the picker for a result; the intent is checked, then answered with
        // the file's Uri as if the user chose it.
        activity.findViewById(R.id.layoutCamera).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frames lay the photo out
        return activity.findViewById(R.id.maskView);
    }

    /** Renders with the dialog's button (imgRender or imgWatch) and returns the MP4 in the save folder. */
    private File render(int button) {
        // layoutRender opens a dialog holding the render choices; the click then lands on the
        // chosen button inside it.
        activity.findViewById(R.id.layoutRender).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutProgress).getVisibility());
        // The progress panel shows 0% at once, before any frame is rendered.
        assertEquals("0%", ((android.widget.TextView) activity.findViewById(R.id.txtProgress)).getText().toString());
        waitFor("the render", () -> activity.findViewById(R.id.layoutShare).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCreation).getVisibility());
        // The single-file check depends on freshStorage having emptied the save folder.
        File[] saved = new File(CustomMethods.getSaveDirectory(activity)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
        return saved[0];
    }

    /** Green of the rendered video's pixel inside the photo, where the watermark sits (red photo below it). */
    private static int greenUnderWatermark(File video) throws Exception {
        // ffmpeg decodes the first frame as raw rgb24 to stdout, three bytes per pixel with no
        // header; it must be on the PATH.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb;
        try (InputStream in = ffmpeg.getInputStream()) {
            rgb = in.readAllBytes();
        }
        // The byte count fixes the frame at 43200 bytes; the index below uses 90 as the row width.
        assertEquals(90 * 160 * 3, rgb.length);
        // Pixel at column 58, row 128: (128 * 90 + 58) * 3 = 34734 is its red byte, so +1 is
        // green; & 255 turns the signed byte into 0 to 255.
        return rgb[(128 * 90 + 58) * 3 + 1] & 255;
    }

    private static void touch(View view, int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer; an odd trailing value is ignored
        // by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0, 1, … follow the pair order, so a gesture keeps each finger's id
            // across its DOWN, MOVE and UP events.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the remaining arguments leave meta state,
        // buttons, device, edges, source and flags at zero with precision 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void openDownloadsMaskAndFrameThenPlaysTheTemplateInALoop() throws Exception {
        open("rose", BASE + "frame/rose.png");
        assertTrue(new File(source("rose"), "mask.png").isFile());
        assertTrue(new File(source("rose"), "frame.png").isFile());
        assertTrue("the loading dialog came and went", loadingShown());
        assertEquals(new File(source("rose"), "video.mp4").getPath(), video().getVideoPath());
        // Calling the completion listener directly stands in for the video ending; the player
        // being back in START shows it restarts in a loop.
        video().getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    }

    @Test
    public void aFrameAlreadyOnDiskStillStartsThePlayerAfterTheMask() throws Exception {
        // With the frame already on disk only the mask has to be fetched, and the loading dialog
        // must still come and go.
        copy("frame/rose.png", new File(source("rose"), "frame.png"));
        open("rose", BASE + "frame/rose.png");
        assertTrue(new File(source("rose"), "mask.png").isFile());
        assertTrue(loadingShown());
    }

    @Test
    public void aMaskAlreadyOnDiskStillGetsItsFrame() throws Exception {
        // The reverse case: the mask is on disk, so only the frame is fetched.
        copy("mask/rose.png", new File(source("rose"), "mask.png"));
        open("rose", BASE + "frame/rose.png");
        assertTrue(new File(source("rose"), "frame.png").isFile());
        assertTrue(loadingShown());
    }

    @Test
    public void frameNAMeansNoFrame() throws Exception {
        // The string NA as the frame URL means the editor fetches no frame at all.
        open("moon", "NA");
        assertTrue(new File(source("moon"), "mask.png").isFile());
        assertFalse(new File(source("moon"), "frame.png").exists());
        // Without a frame, only the photo shows inside the mask: the frame's ring stays transparent.
        assertEquals(0, Color.alpha(pickPhoto().getBitmap().getPixel(48, 200)));
    }

    @Test
    public void aMaskThatCannotBeDownloadedClosesTheEditor() throws Exception {
        // A video is present so the editor gets past the video, leaving the mask download as the
        // only thing that fails.
        copy("video/rose.mp4", new File(source("none"), "video.mp4"));
        VideoItem item = new VideoItem();
        item.setVideoUrl(BASE + "video/none.mp4");
        item.setMaskUrl(BASE + "mask/none.png");
        item.setFrameUrl("NA");
        activity = launch(VideoEditActivity.class, new Intent().putExtra("mList", item));
        waitFor("the editor to close", () -> activity.isFinishing());
        assertTrue(loadingShown());
        // A null path shows the player was never given a video before the editor closed.
        assertNull(video().getVideoPath());
    }

    @Test
    public void aPickedPhotoShowsInsideTheMaskWithTheFrame() throws Exception {
        open("rose", BASE + "frame/rose.png");
        MaskImageView mask = pickPhoto();
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRenderMain).getVisibility());
        Bitmap shown = mask.getBitmap();
        // OR-ing in full alpha compares colour alone, since the masked bitmap may carry partial
        // alpha; (160,200) falls on the photo's blue half and (160,400) on its red half.
        assertEquals(Color.BLUE, shown.getPixel(160, 200) | 0xff000000);
        assertEquals(Color.RED, shown.getPixel(160, 400) | 0xff000000);
        // (10,10) lies outside the mask and stays fully transparent, while (48,200) is covered by
        // the frame's white ring.
        assertEquals(0, Color.alpha(shown.getPixel(10, 10)));
        assertEquals(Color.WHITE, shown.getPixel(48, 200));
        // On screen it keeps the mask's aspect, as large as the editor's space allows.
        View box = (View) mask.getParent();
        assertEquals((float) shown.getWidth() / shown.getHeight(), (float) mask.getWidth() / mask.getHeight(), 0.01f);
        // One side filling the parent while the aspect matches within 0.01 means the view is
        // scaled to fit.
        assertTrue(mask.getWidth() == box.getWidth() || mask.getHeight() == box.getHeight());
    }

    @Test
    public void aPhotoThatCannotBeReadLeavesTheEditorAsItWas() throws Exception {
        open("rose", "NA");
        activity.findViewById(R.id.layoutCamera).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // gone.png is never written, so reading the picked photo fails.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        assertEquals(View.GONE, activity.findViewById(R.id.maskView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutRenderMain).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("gone.png"));
    }

    @Test
    public void theEditToggleLetsTheUserMovePinchAndRotateThePhoto() throws Exception {
        open("rose", BASE + "frame/rose.png");
        MaskImageView mask = pickPhoto();
        View toggle = activity.findViewById(R.id.layoutRenderEdit);
        toggle.performClick();
        // The first tap shows icon_edit, which marks editing as off.
        assertEquals(R.drawable.icon_edit, shadowOf(((ImageView) activity.findViewById(R.id.imgRenderEdit)).getDrawable()).getCreatedFromResId());
        // Editing off: a drag leaves the photo where it is.
        touch(mask, MotionEvent.ACTION_DOWN, 160, 300);
        // A 150 px drag upward with editing off; the blue pixel at (160,200) stays where it was.
        touch(mask, MotionEvent.ACTION_MOVE, 160, 150);
        assertEquals(Color.BLUE, mask.getBitmap().getPixel(160, 200) | 0xff000000);
        toggle.performClick();
        assertEquals(R.drawable.icon_done, shadowOf(((ImageView) activity.findViewById(R.id.imgRenderEdit)).getDrawable()).getCreatedFromResId());
        // One finger drags the photo up: its red half moves under the point.
        touch(mask, MotionEvent.ACTION_DOWN, 160, 300);
        // With editing on, the same drag moves the photo up 150 px, bringing its red half under
        // (160,200).
        touch(mask, MotionEvent.ACTION_MOVE, 160, 150);
        touch(mask, MotionEvent.ACTION_UP, 160, 150);
        assertEquals(Color.RED, mask.getBitmap().getPixel(160, 200) | 0xff000000);
        // Two fingers spread to twice their spacing about (160,400) zoom it: the photo's bottom edge moves down.
        assertEquals(0, mask.getBitmap().getPixel(160, 440));
        touch(mask, MotionEvent.ACTION_DOWN, 100, 400);
        // OR-ing the index shifted into ACTION_POINTER_INDEX_SHIFT marks pointer 1 as the one
        // going down or up.
        touch(mask, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400, 220, 400);
        // The fingers go from 100 and 220 (120 apart, midpoint 160) to 40 and 280 (240 apart, same
        // midpoint): a 2x zoom about (160,400).
        touch(mask, MotionEvent.ACTION_MOVE, 40, 400, 280, 400);
        touch(mask, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 400, 280, 400);
        touch(mask, MotionEvent.ACTION_UP, 40, 400);
        assertEquals(Color.RED, mask.getBitmap().getPixel(160, 440) | 0xff000000);
        // Two fingers turned a quarter turn at the same spacing rotate it: its blue half comes under the centre line.
        int x = mask.getWidth() / 2;
        assertEquals(Color.RED, mask.getBitmap().getPixel(x, 300) | 0xff000000);
        touch(mask, MotionEvent.ACTION_DOWN, x - 60, 300);
        touch(mask, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 60, 300, x + 60, 300);
        // The fingers go from a horizontal pair 120 apart to a vertical pair 120 apart about the
        // same centre, so the scale stays the same and only the angle changes, by 90 degrees.
        touch(mask, MotionEvent.ACTION_MOVE, x, 240, x, 360);
        assertEquals(Color.BLUE, mask.getBitmap().getPixel(x, 300) | 0xff000000);
    }

    @Test
    public void renderGivesAnMp4WithTheWatermark() throws Exception {
        // The watermark image is placed in .temp before opening, so the render can find it.
        copy("watermark.png", new File(CustomMethods.getAppFolderPath() + "/.temp/water1.png"));
        open("rose", BASE + "frame/rose.png");
        pickPhoto();
        // The photo under the watermark is red, with green near zero, so green above 150 can only
        // come from the watermark.
        assertTrue(greenUnderWatermark(render(R.id.imgRender)) > 150);
    }

    @Test
    public void watchWithNoAdRendersWithoutTheWatermark() throws Exception {
        copy("watermark.png", new File(CustomMethods.getAppFolderPath() + "/.temp/water1.png"));
        open("rose", BASE + "frame/rose.png");
        pickPhoto();
        // The watch button with no ad to show renders without the watermark: green below 80 is the
        // bare red photo.
        assertTrue(greenUnderWatermark(render(R.id.imgWatch)) < 80);
    }

    @Test
    public void shareSendsTheRenderedVideo() throws Exception {
        open("moon", "NA");
        pickPhoto();
        File output = render(R.id.imgWatch);
        // Nothing is installed yet, so the first WhatsApp tap only shows a toast.
        activity.findViewById(R.id.imgWhatsapp).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        int[] buttons = {R.id.imgWhatsapp, R.id.imgFb, R.id.imgInsta, R.id.imgMore};
        // The last button, More, targets no package, so its intent must have none and is left to
        // the system chooser.
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            if (packages[i] != null) {
                PackageInfo info = new PackageInfo();
                info.packageName = packages[i];
                // Each app is installed just before its button is tapped, so that tap takes the
                // send path.
                shadowOf(activity.getPackageManager()).installPackage(info);
            }
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each round reads only the intent its
            // own tap started.
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            assertEquals(Uri.fromFile(output), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void theCreationCardOpensMyCreations() throws Exception {
        open("moon", "NA");
        pickPhoto();
        render(R.id.imgWatch);
        activity.findViewById(R.id.layoutCreation).performClick();
        assertTrue(activity.isFinishing());
        // follow() turns the intent the editor started into the next activity.
        assertTrue(follow(activity) instanceof MyCreationActivity);
    }

    @Test
    public void theFavouriteButtonTogglesTheTemplate() throws Exception {
        open("moon", "NA");
        ImageView icon = activity.findViewById(R.id.imgFavorite);
        assertEquals(R.drawable.icon_favorites, shadowOf(icon.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.layoutFavorite).performClick();
        assertEquals(R.drawable.icon_favorites_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The editor is finished and reopened for the same template, so the second check reads the
        // stored favourite state, not the screen's.
        activity.finish();
        open("moon", "NA");
        icon = activity.findViewById(R.id.imgFavorite);
        assertEquals(R.drawable.icon_favorites_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The second tap returns the template to not-favourite.
        activity.findViewById(R.id.layoutFavorite).performClick();
        assertEquals(R.drawable.icon_favorites, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
