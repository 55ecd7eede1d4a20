/*
 * Static helpers for a video-status maker: they composite photos onto fixed 720x1280 frames with
 * colour gradients, build and create paths under an app folder on external storage, persist video
 * metadata in preference files, gate navigation behind an interstitial ad, show tutorial hints,
 * share files and format dates. Most per-video data lives under <app folder>/.temp/source/<name>,
 * where <name> is getFileNameWithoutExtension of the video URL, and the same <name> suffixes every
 * preference key written for a video. The static interstitialAd and interstitialReady fields are
 * the shared state, so initInterstitialAd has to run before showInterstitialThenOpen. Hint methods
 * read and write boolean flags in HINT_PREFS so that each tutorial step is offered until its flag
 * is set.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyLog;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melsazo.lyricalvideostatusmakerapp.Application;
import com.melsazo.lyricalvideostatusmakerapp.Fragment.ListVideoFragment;
import com.melsazo.lyricalvideostatusmakerapp.FullVideoActivity;
import com.melsazo.lyricalvideostatusmakerapp.MainActivity;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.effects.EffectConfig;
import com.melsazo.lyricalvideostatusmakerapp.effects.RenderResult;
import com.melsazo.lyricalvideostatusmakerapp.effects.SecondDetail;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so nothing is held per instance and the ad fields are shared by all
 * callers in the process.
 */
public class CustomMethods {

    /**
     * Assigned only by initInterstitialAd; showInterstitialThenOpen dereferences it without a null
     * check, so it throws NullPointerException if called first.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Starts true and is only ever assigned true, in initInterstitialAd's onAdLoaded, so the guard
     * in showInterstitialThenOpen passes on every call.
     */
    private static boolean interstitialReady = true;

    /**
     * Scales by the display density of the application's resources and truncates toward zero, so
     * no Context is needed; 10 dp at density 2.75 gives 27 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Application.getInstance().getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * Returns the dialog already showing, with no title, a transparent window background and
     * back-button cancelling disabled, so the caller must close it itself, for example through
     * hideDialog.
     */
    public static Dialog showLoadingDialog(Activity activity) {
        CustomMethods.logInfo("ShowDialog", "Show................. 1");
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        CustomMethods.logInfo("ShowDialog", "Show................. 2 ");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // The current window attributes are copied and only width and height are changed to wrap
        // content, then the copy is applied after show() so that the shown window picks up that
        // size.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        CustomMethods.logInfo("ShowDialog", "Show................. 3 ");
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }


    /**
     * The frame number wraps modulo 60, so frame 65 opens logo/img00005.png. A negative frame
     * stays negative after %, giving a name such as img-0001.png that fails to open and makes this
     * return null.
     */
    public static Bitmap loadLogoFrame(Context context, int frame) {
        String filename = "img%05d.png";
        Bitmap bmp = null;
        final int NUMBER_OF_LOGO_FRAMES = 60;
        AssetManager assetManager = context.getAssets();
        InputStream ims;
        try {
            // get input stream
            ims = assetManager.open("logo" + "/" + String.format(filename, frame % NUMBER_OF_LOGO_FRAMES));
            // load image as Drawable
            bmp = BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (IOException ex) {
            // Any asset open or read failure ends here and yields null; decodeStream can also
            // return null for data it cannot decode, so callers must handle a null bitmap either
            // way.
            logWarning("ExceptionGetAsset", "Error : " + ex.getMessage());
            return null;
        }
        return bmp;
    }

    /**
     * Rotation is about the origin with filtering on; createBitmap enlarges the output to the
     * rotated bounds, so angles that are not multiples of 90 give a larger bitmap with transparent
     * corners.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Centre-crop: the larger of the two scale ratios makes the picture cover the whole target and
     * the overflow is cut evenly from both sides. For 1080x1080 into 720x1280, scale is max(0.667,
     * 1.185) = 1.185, the scaled size is 1280x1280, dx is (720 - 1280) / 2 = -280 and dy is 0, so
     * 280 px are cut from the left and from the right.
     */
    public static Bitmap fitBitmapToSize(Bitmap bitmap, int width, int height) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        // When the size already matches, the same instance comes back instead of a copy, so a
        // caller that recycles the input must not recycle the result as well.
        if (srcWidth == width && srcHeight == height) {
            return bitmap;
        }

        float scale = Math.max((float) width / srcWidth, (float) height / srcHeight);
        RectF targetRect = new RectF(0, 0, width, height);
        float dx = (targetRect.width() - srcWidth * scale) / 2f;
        float dy = (targetRect.height() - srcHeight * scale) / 2f;
        targetRect = new RectF(dx, dy, dx + srcWidth * scale, dy + srcHeight * scale);

        Bitmap outputBmp = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(outputBmp);

        canvas.drawBitmap(bitmap, null, targetRect, null);
        return outputBmp;
    }

    /**
     * Chooses among three cases by source size. An exact 720x1280 source gets the gradient
     * directly. Any other height is scaled to width 720, centred vertically on a transparent frame
     * and laid over a cropped, gradient-tinted copy of itself. Height 1280 with another width is
     * centre-cropped and then tinted.
     */
    private static Bitmap applyFrameOverlay(Bitmap captureBmp, EffectConfig effectConfig, int frameIndex) {
        // frameIndex indexes secondDetails directly, so the array needs an entry for every photo
        // index that buildVideoItem passes in.
        SecondDetail secondDetail = effectConfig.secondDetails[frameIndex];

        Bitmap bmOverlay = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);

        // Width is fixed at 720 and the height keeps the aspect ratio; these numbers are only used
        // by the letterbox drawing below.
        int[] size = computeScaledSize(captureBmp.getWidth(), captureBmp.getHeight());
        int newWidth = size[0], newHeight = size[1];

        boolean isFixSize = false;

        //Start First Layer
        if (captureBmp.getWidth() == 720 && captureBmp.getHeight() == 1280) {
            // The source replaces the blank overlay, so the mask created below takes the source's
            // 720x1280 size and the blank bitmap is left unused.
            isFixSize = true;
            bmOverlay = captureBmp;
        } else {
            // The destination rect is centred vertically: for a 1080x1080 source, newHeight is 720
            // and the picture covers y from (1280 - 720) / 2 = 280 to 1000, leaving transparent
            // bands above and below.
            canvas.drawBitmap(captureBmp, new Rect(0, 0, captureBmp.getWidth(), captureBmp.getHeight()), new Rect(0, (bmOverlay.getHeight() - newHeight) / 2, newWidth, (bmOverlay.getHeight() + newHeight) / 2), null);
            canvas.save();
            canvas.restore();
        }
        //END
        //Start Second Layer
        Bitmap secondLayerMask = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas secondLayerCanvas = new Canvas(secondLayerMask);

        if (!isFixSize) {
            // The test is on height alone: a 1080x1920 source takes the letterbox path, where it
            // scales to exactly 720x1280, while a 1000x1280 source skips it and is cropped below.
            if (captureBmp.getHeight() != 1280) {
                // Letterboxed picture drawn on top of the full-screen gradient background
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // SRC_ATOP keeps the destination's alpha, so the letterboxed picture replaces the
                // background where it has pixels and the transparent bands of bmOverlay let the
                // tinted, full-frame background show through.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                // The background is the same photo centre-cropped to fill the frame and tinted
                // with this frame's own alpha, which fills the bands around the letterboxed copy
                // drawn over it.
                secondLayerCanvas.drawBitmap(applyColorGradient(fitBitmapToSize(captureBmp, 720, 1280), secondDetail.color1, secondDetail.alpha), 0, 0, null);
                Log.w("BitmapSquare", "Size : " + captureBmp.getWidth() + " * " + captureBmp.getHeight() + "\tisFixSize: " + isFixSize);
                secondLayerCanvas.drawBitmap(bmOverlay, 0f, 0f, paint);
                paint.setXfermode(null); // reset
                return secondLayerMask;
            }
            // Reached only when height is 1280 but width is not 720; cropping to 720x1280 first
            // lines the picture up with the gradient bands drawn next.
            captureBmp = fitBitmapToSize(captureBmp, 720, 1280);
        }

        // This path takes its alpha from effectConfig, while the letterbox branch and
        // applyFrameOverlayScaled take it from the frame's SecondDetail.
        secondLayerCanvas.drawBitmap(applyColorGradient(captureBmp, secondDetail.color1, effectConfig.alpha), 0, 0, null);
        return secondLayerMask;
    }


    /**
     * Always centre-crops to fill 720x1280 and applies the frame's gradient with the frame's
     * alpha, with no letterboxing; buildVideoItem picks this variant when isWatermark is true.
     */
    private static Bitmap applyFrameOverlayScaled(Bitmap captureBmp, EffectConfig effectConfig, int frameIndex) {
        SecondDetail secondDetail = effectConfig.secondDetails[frameIndex];

        Bitmap bmOverlay = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(applyColorGradient(fitBitmapToSize(captureBmp, 720, 1280), secondDetail.color1, secondDetail.alpha), 0, 0, null);
        return bmOverlay;
    }


    /**
     * Draws the image at the origin of a new 720x1280 bitmap, so larger images are clipped and
     * smaller ones leave transparent area, then paints three full-canvas vertical gradients whose
     * band limits come from the image's height rather than the canvas height. For a 1280-high
     * image height1 is 460, height2 is 358 and height3 is 818.
     */
    private static Bitmap applyColorGradient(Bitmap originalImage, String detailColor, int alpha) {

        // An alpha of -1 selects the default of 130 out of 255; the paint alpha scales each
        // gradient's colours, so it controls how strong the tint is.
        if (alpha == -1) {
            alpha = 130;
        }

        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(originalImage, 0, 0, null);


        //Start 1st Layer

        int height1 = originalImage.getHeight() * 36 / 100;
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        // From detailColor at y = 0 to fully transparent at height1; CLAMP keeps every row below
        // height1 transparent, so only the top 36% is tinted. Color.parseColor throws
        // IllegalArgumentException for a colour string it cannot parse.
        Shader shader = new LinearGradient(0, 0, 0, height1, Color.parseColor(detailColor), 0, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawPaint(paint);
        Log.w("ColorCode", "0" + " To " + height1);
        //End 1st Layer

        //Start 2nd Layer
        int height2 = originalImage.getHeight() * 28 / 100;
        Paint paint2 = new Paint();
        paint2.setAlpha(alpha);
        // Both ends are Color.TRANSPARENT, so this pass leaves the band from height1 to height1 +
        // height2 as it is.
        Shader shader2 = new LinearGradient(0, height1, 0, height2 + height1, Color.TRANSPARENT, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        paint2.setShader(shader2);
        canvas.drawPaint(paint2);
        Log.w("ColorCode", height1 + " To " + (height2 + height1));

        //End 2nd Layer

        //Start 3rd Layer
        int height3 = (originalImage.getHeight() * 36 / 100) + height2;
        Paint paint3 = new Paint();
        paint3.setAlpha(alpha);
        // From transparent at height3 to black at the image's bottom edge, with CLAMP keeping
        // everything above height3 clear; for a 1280-high image the darkening runs from 818 to
        // 1280.
        Shader shader3 = new LinearGradient(0, height3, 0, originalImage.getHeight(), Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
        paint3.setShader(shader3);
        canvas.drawPaint(paint3);
        Log.w("ColorCode", height3 + " To " + (originalImage.getHeight()));
        //End 3rd Layer

        Log.w("ColorCode", "Alpha : " + alpha);
        canvas.save();
        canvas.restore();
        return bmp;
    }


    /**
     * Draws the image at the origin of a 720x1280 canvas and paints one vertical gradient over all
     * of it at alpha 105. With ten colours and null positions the stops are evenly spaced at i/9
     * of 1280, so color1 holds from 0 to about 427 px, blends into color2 up to about 569 px, and
     * color2 holds from there to the bottom.
     */
    public static Bitmap applyTwoColorGradient(Bitmap originalImage, String color1, String color2) {


        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(originalImage, 0, 0, null);


        Paint paint;
        paint = new Paint();
        paint.setAlpha(105);

        Log.w("ColorCode", "Color1: " + color1 + "\tColor2: " + color2);

        //Start 3rd Layer
        paint = new Paint();
        paint.setAlpha(105);
        // The gradient spans exactly the 1280-pixel canvas height, so REPEAT tiling never produces
        // a second copy inside the bitmap.
        LinearGradient linearGradient = new LinearGradient(
                0, 0,
                0, ((float) 1280),
                new int[]{
                        Color.parseColor(color1),
                        Color.parseColor(color1),
                        Color.parseColor(color1),
                        Color.parseColor(color1),
                        Color.parseColor(color2),
                        Color.parseColor(color2),
                        Color.parseColor(color2),
                        Color.parseColor(color2),
                        Color.parseColor(color2),
                        Color.parseColor(color2)
                },
                null,
                Shader.TileMode.REPEAT);
        paint.setShader(linearGradient);
        canvas.drawPaint(paint);
        //End 3rd Layer

        canvas.save();
        canvas.restore();
        return bmp;
    }

    /**
     * Loads the photo at index effectFrameNumber, composites it with the scaled or the letterbox
     * overlay, and recycles the loaded bitmap. Both overlay methods draw into new bitmaps, so
     * recycling does not touch the returned srcBitmap; destBitmap is left null.
     */
    public static RenderResult buildVideoItem(ArrayList<String> photoPaths, EffectConfig effectConfig, int effectFrameNumber, boolean isWatermark) {
        RenderResult renderResult = new RenderResult();
        Bitmap bitmap = BitmapUtils.loadBitmap(photoPaths.get(effectFrameNumber));
        if (isWatermark) {
            renderResult.srcBitmap = applyFrameOverlayScaled(bitmap, effectConfig, effectFrameNumber);
        } else {
            renderResult.srcBitmap = applyFrameOverlay(bitmap, effectConfig, effectFrameNumber);
        }
        renderResult.destBitmap = null;
        bitmap.recycle();
        System.gc();
        return renderResult;
    }

    /**
     * The app folder is the external storage root plus the folder_name string. It is created when
     * missing, and the path is returned whether or not mkdirs succeeded.
     */
    public static String getAppFolderPath() {
        String path = externalStorageDir + File.separator + Application.getInstance().getString(R.string.folder_name);
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdirs()) {
                logWarning("VideoEditActivity", "Folder Created : " + path);
            }
        }
        return path;
    }

    /**
     * Width is fixed at 720 and the height scaled with integer division: 1080x1350 gives 1350 *
     * 720 / 1080 = 900. A zero width throws ArithmeticException.
     */
    private static int[] computeScaledSize(int width, int height) {
        int bitmapWidth = width;
        int bitmapHeight = height;
        int newWidth = 720;
        int newHeight = bitmapHeight * newWidth / bitmapWidth;
        int[] array = new int[2];
        array[0] = newWidth;
        array[1] = newHeight;
        Log.w("BitmapSize", "bitmapWidth: " + bitmapWidth + "\tbitmapHeight: " + bitmapHeight);
        Log.e("BitmapSize", "newWidth: " + array[0] + "\tnewHeight: " + array[1] + "\n-----");
        return array;
    }


    /**
     * Implemented in native code, so its library must be loaded before the first call or the JVM
     * throws UnsatisfiedLinkError; reportUsedView posts to the URL it returns.
     */
    public static native String getUsedViewUrl();

    /**
     * Its result is handed straight to parseParamMap, so it has to be a string of the form
     * "{key=value, key=value}".
     */
    public static native String getUsedViewParam(String id, String type, String share_type);


    /**
     * Read once when the class is initialised; both app-folder methods build their paths on this
     * value.
     */
    private static String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    /**
     * Width is scaled by 480/1920 (a quarter) and height by 120/1080 (a ninth), with integer
     * division and "*" between them. For 1080x1920 that is 1080 * 480 / 1920 = 270 and 1920 * 120
     * / 1080 = 213, giving "scale=270*213".
     */
    public static String buildScaleParam(int width, int height) {
        String scaleParam = "";
        scaleParam = "scale=" + width * 480 / 1920 + "*" + height * 120 / 1080;
        logInfo("getScaleHorizontal()", "width : " + width + "\theight: " + height);
        logInfo("getScaleHorizontal()", "getScaleHorizontal: " + scaleParam);
        return scaleParam;
    }

    /**
     * Abbreviates counts with one decimal at most: 1,540 gives "1.5K+", 12,000 gives "12K+", 1,000
     * gives "1K+" and 999 is returned unchanged. Values beyond the billion suffix keep growing,
     * for example 5e12 gives "5000B+".
     */
    public static String formatCount(long count) {
        NavigableMap<Long, String> suffixes = new TreeMap<Long, String>();
        suffixes.put(1_000L, "K+");
        suffixes.put(1_000_000L, "M+");
        suffixes.put(1_000_000_000L, "B+");
        // Negating Long.MIN_VALUE overflows back to itself, so it is moved up by one before the
        // sign is split off.
        if (count == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (count < 0) return "-" + formatCount(-count);
        if (count < 1000) return Long.toString(count); //deal with easy case

        // floorEntry picks the largest threshold not above count, so 999,999 still uses 1,000 and
        // "K+".
        Map.Entry<Long, String> e = suffixes.floorEntry(count);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one extra digit: 1,540 / 100 = 15, which is
        // 1.5 thousands times ten, rounded down.
        long truncated = count / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only while the leading value is below 10 and its tenths digit is not
        // zero: 15 gives 1.5, while 10 and 120 print as whole numbers.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Scales the mask to width x height and writes it as a PNG to
     * <app>/.temp/Mask/mask_<time>.png. The path is returned even if writing failed, because both
     * exceptions are only logged.
     */
    public static String saveMaskBitmap(Activity activity, Bitmap maskBitmap, int width, int height) {
        String path = getAppFolderPathForActivity(activity) + File.separator + ".temp/Mask";
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdirs()) {
                logWarning("VideoEditActivity", "Folder Created :" + path);
            }
        }
        // Only the local variable is reassigned, so the caller's bitmap is neither changed nor
        // recycled.
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
        // Only the time of day is used: "SS" pads milliseconds to two digits and larger values
        // print three, so saves at the same time of day to the millisecond get the same name and
        // the later file replaces the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSS", Locale.getDefault());
        // The pattern keeps only the ASCII digits 0-9, so any other characters the default
        // locale's formatter produces are dropped from the name.
        String currentDateAndTime = sdf.format(new Date()).replaceAll("[^0-9]", "");
        String fileName = "mask_" + currentDateAndTime + ".png";

        File filePath = new File(path, fileName);
        String maskPath = filePath.getAbsolutePath();
        OutputStream fout;
        try {
            fout = new FileOutputStream(filePath);
            maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            logWarning("SaveMask", e.getMessage() + "==" + e);
        } catch (IOException e) {
            logWarning("SaveMask", e.getMessage() + "==" + e);
            e.printStackTrace();
        }

        return maskPath;
    }

    /**
     * Creates <app>/.temp if needed and returns either that folder or water1.png inside it;
     * whether water1.png exists is not checked.
     */
    public static String getWatermarkPath(Activity activity, boolean isFolder) {
        String path = getAppFolderPathForActivity(activity) + File.separator + ".temp";
        File file2 = new File(path);
        if (!file2.exists()) {
            if (file2.mkdirs()) {
                logWarning("VideoEditActivity", "Folder Created :" + path);
            }
        }
        File file = new File(path, "water1.png");
        return isFolder ? file2.getAbsolutePath() : file.getAbsolutePath();

    }

    /**
     * Callers still build their message strings before calling, since Java evaluates arguments
     * first, although nothing is written.
     */
    public static void logInfo(String tag, String msg) {
        // Intentionally a no-op.
    }

    public static void logWarning(String tag, String msg) {
        // Intentionally a no-op.
    }

    /**
     * Returns the ANDROID_ID secure setting; the brand, model and product details are only passed
     * to logInfo, which discards them.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        logInfo("Info", "Device Info......................\n" +
                "BRAND : " + Build.BRAND
                + "\nMODEL : " + Build.MODEL
                + "\nPRODUCT : " + Build.PRODUCT
                + "\nANDROID_ID: " + androidId);
        return androidId;
    }

    /**
     * Any exception from decryptBytes is printed and null is returned; the bytes become a String
     * in the platform default charset.
     */
    public static String decryptValue(String encodedHex) {

        Preferences preferences = new Preferences();
        String decrypted = null;


        try {
            decrypted = new String(preferences.decryptBytes(encodedHex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;


    }

    /**
     * The banner is added to adLayout before loading starts. The layout becomes visible once an ad
     * loads and is set to GONE on every failure code, so until a callback arrives the caller's own
     * visibility setting applies.
     */
    public static void loadBannerAd(final Activity activity, final RelativeLayout adLayout) {

        AdView mAdView = new AdView(activity);
        adLayout.addView(mAdView);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(activity.getString(R.string.BANNER_ID));
        mAdView.loadAd(new AdRequest.Builder().build());
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                logInfo("Banner", "Load Admob Banner");
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                String errorCodeInfo = "";
                // The branches differ only in the text passed to logInfo; every failure reaches
                // the GONE below.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    errorCodeInfo = "ADMOB_BANNER_ERROR_CODE_NO_FILL";
                    logInfo("Banner", errorCodeInfo);
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    errorCodeInfo = "ADMOB_BANNER_ERROR_CODE_INTERNAL_ERROR";
                    logInfo("Banner", errorCodeInfo);
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    errorCodeInfo = "ADMOB_BANNER_ERROR_CODE_INVALID_REQUEST";
                    logInfo("Banner", errorCodeInfo);
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    errorCodeInfo = "ADMOB_BANNER_ERROR_CODE_NETWORK_ERROR";
                    logInfo("Banner", errorCodeInfo);
                } else {
                    errorCodeInfo = "" + errorCode;
                    logInfo("Banner", "ADMOB_BANNER" + "onAdFailedToLoad:" + errorCodeInfo);
                }
                adLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Writes ten fields into VIDEO_PREFS, each keyed by a prefix plus the URL's file name, so two
     * items whose URLs end in the same file name, such as a/clip.mp4 and b/clip.mp4, overwrite
     * each other. The long view count is cast to int, which wraps above Integer.MAX_VALUE.
     */
    public static void saveVideoPreferences(Activity activity, VideoItem videoItem) {
        //Save all items
        Preferences.putStringFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_ID + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getId());
        Preferences.putStringFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_V_NAME + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getName());
        Preferences.putStringFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_THUMB_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getVideoThumbnail());
        Preferences.putStringFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_VIDEO_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getVideoUrl());
        Preferences.putStringFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_SAMPLE_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getSampleUrl());
        Preferences.putStringFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_V_MASK + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getMaskUrl());
        Preferences.putStringFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_V_FRAME + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getFrameUrl());
        Preferences.putBooleanFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_V_MULTIPLE + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.isMultiple());
        Preferences.putStringFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_V_EEFFECT + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getEffect());
        Preferences.putIntFromActivity(activity, Preferences.VIDEO_PREFS, Preferences.KEY_VIEW_COUNT + getFileNameWithoutExtension(videoItem.getVideoUrl()), (int) videoItem.getViewCount());

    }

    /**
     * Whether KEY_ID plus the file name exists in FAVORITE_PREFS decides the direction: if
     * present, all ten keys are removed and the icon becomes icon_favorites; if absent, all ten
     * are written and the icon becomes icon_favorites_2.
     */
    public static void toggleFavorite(Activity activity, VideoItem videoItem, ImageView favImg) {
        if (Preferences.containsFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_ID + getFileNameWithoutExtension(videoItem.getVideoUrl()))) {
            favImg.setImageResource(R.drawable.icon_favorites); //Change Image

            //Remove All Values
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_ID + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_NAME + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_THUMB_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_VIDEO_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_SAMPLE_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_MASK + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_FRAME + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_MULTIPLE + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_EEFFECT + getFileNameWithoutExtension(videoItem.getVideoUrl()));
            Preferences.removeFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_VIEW_COUNT + getFileNameWithoutExtension(videoItem.getVideoUrl()));
        } else {
            favImg.setImageResource(R.drawable.icon_favorites_2); //Change Image

            //Save all items
            Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_ID + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getId());
            Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_NAME + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getName());
            Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_THUMB_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getVideoThumbnail());
            Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_VIDEO_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getVideoUrl());
            Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_SAMPLE_URL + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getSampleUrl());
            Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_MASK + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getMaskUrl());
            Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_FRAME + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getFrameUrl());
            Preferences.putBooleanFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_MULTIPLE + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.isMultiple());
            // The effect stored here depends on isMultiple, while saveVideoPreferences stores
            // getEffect() unconditionally, so the two preference files can hold different effect
            // values for the same video.
            if (videoItem.isMultiple()) {
                Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_EEFFECT + getFileNameWithoutExtension(videoItem.getVideoUrl()), videoItem.getEffect());
            } else {
                Preferences.putStringFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_V_EEFFECT + getFileNameWithoutExtension(videoItem.getVideoUrl()), "NA");
            }
            // As in saveVideoPreferences, the long view count is narrowed to int before it is
            // stored.
            Preferences.putIntFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_VIEW_COUNT + getFileNameWithoutExtension(videoItem.getVideoUrl()), (int) videoItem.getViewCount());

        }
    }

    /**
     * With a loaded ad and MainActivity.isAdDisplay set, navigation waits for the close callback.
     * With a loaded ad and the flag clear, it happens at once. With no ad loaded, a new ad is
     * requested and navigation happens at once, so the requested ad can only show on a later call.
     * The listener is replaced on every call, so onAdClosed navigates with the arguments of the
     * most recent call.
     */
    public static void showInterstitialThenOpen(final Activity activity, final Class<?> cls, final boolean isOpenActivity, final VideoItem videoItem) {

        if (interstitialReady) {
            if (interstitialAd.isLoaded()) {

                // Showing the ad defers navigation to the onAdClosed() override below. ListVideoFragment
                // stays disabled until then.
                if (MainActivity.isAdDisplay) {
                    ListVideoFragment.enabled = false;
                    interstitialAd.show();
                    logWarning("INTER", "Show Admob Inters ");
                } else {
                    openActivityAfterAd(activity, cls, isOpenActivity, videoItem, false);
                }
            } else {
                // This request only prepares an ad for a later call; the navigation on the next
                // line does not wait for it.
                interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("6E891474321CDC35A8DA2EEA6C76E539").build());
                openActivityAfterAd(activity, cls, isOpenActivity, videoItem, false);
            }
            // Setting a listener here replaces the one from initInterstitialAd, so after the first
            // call onAdLoaded only logs.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    logWarning("INTER", "AdMob onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    String errorCodeInfo = "";
                    if (error == AdRequest.ERROR_CODE_NO_FILL) {
                        errorCodeInfo = "ADMOB_INTER_ERROR_CODE_NO_FILL";
                    } else if (error == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        errorCodeInfo = "ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR";
                    } else if (error == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        errorCodeInfo = "ADMOB_ERROR_CODE_INVALID_REQUEST";
                    } else if (error == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        errorCodeInfo = "ADMOB_INTER_ERROR_CODE_NETWORK_ERROR";
                    } else {
                        errorCodeInfo = error + "";
                        logInfo("INTER", "ADMOB_" + "onAdFailedToLoad:" + errorCodeInfo);
                        return;
                    }
                    CustomMethods.logInfo("INTER", errorCodeInfo);
                }

                @Override
                public void onAdClosed() {
                    // Re-enables the list, requests the next ad, then navigates with isResetTime
                    // true, which restarts the ad timer in openActivityAfterAd.
                    ListVideoFragment.enabled = true;
                    logInfo("INTER", "ADMOB onAdClosed");
                    interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("6E891474321CDC35A8DA2EEA6C76E539").build());
                    openActivityAfterAd(activity, cls, isOpenActivity, videoItem, true);
                }
            });
        }
    }

    /**
     * Passes videoItem as the "mList" extra. FullVideoActivity is started with a shared-element
     * transition from Application.fullScreenView under the name "detail:header:image", and
     * Application.debugLogging is set first; any other class gets a plain startActivity. With
     * isOpenActivity false nothing is started, but the reset below still runs.
     */
    private static void openActivityAfterAd(Activity activity, Class<?> cls, boolean isOpenActivity, VideoItem videoItem, boolean isResetTime) {
        if (isOpenActivity) {
            if (cls.equals(FullVideoActivity.class)) {
                Application.debugLogging = true;
                Intent intent = new Intent(activity, cls);
                intent.putExtra("mList", videoItem);
                ActivityCompat.startActivity(activity,
                        intent,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<View, String>(Application.fullScreenView, "detail:header:image"))
                                .toBundle());
            } else {
                Intent intent = new Intent(activity, cls);
                intent.putExtra("mList", videoItem);
                activity.startActivity(intent);
            }
        }
        // Only the after-ad path gets here. It clears MainActivity.isAdDisplay, so later calls
        // navigate directly until that flag is set again, and it starts a new timer from
        // MainActivity.adDisplayInterval.
        if (isResetTime) {
            MainActivity.isAdDisplay = false;
            MainActivity.createTimer(MainActivity.adDisplayInterval).start();
        }
    }


    /**
     * With isWatermark, logo frame num (wrapping modulo 60) is stretched to 340x135 and drawn at
     * the top-right corner of a copy of the bitmap. The image is then written as a quality-100
     * JPEG into the video's Images folder. Write failures are only printed, so the caller cannot
     * tell whether the file exists.
     */
    public static void saveImageJpg(Activity activity, String videoUrl, Bitmap bitmap, int num, boolean isWatermark) {
        if (isWatermark) {
            // A null from loadLogoFrame makes resizeBitmap throw when it reads the width;
            // resizeBitmap also recycles the loaded logo frame once it has scaled it.
            Bitmap watermarkLogo = resizeBitmap(loadLogoFrame(activity, num), 340, 135);

            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            // The x offset right-aligns the logo: on a 720-wide frame the 340-wide logo starts at
            // x = 380, y = 0.
            canvas.drawBitmap(watermarkLogo, (float) (bitmap.getWidth() - watermarkLogo.getWidth()), 0f, null);
            logInfo("StoreImagesJpg", "Width : " + bitmap.getWidth() + " == " + watermarkLogo.getWidth());
            bitmap = result;
        }

        String imagesFolder = getImagesFolder(activity, videoUrl);

        File folder = new File(imagesFolder);
        // num is zero-padded to two digits, so 7 gives myPic07.jpg. From 100 on, the name simply
        // grows longer. videoUrl is a URL, not a path; the folder is derived from
        // it.
        File image = new File(folder, String.format("myPic%02d.jpg", num));

        try {
            // Any earlier image with this number is removed before the new one is written, so
            // re-rendering frame num replaces its file.
            if (image.exists()) {
                image.delete();
            }
            OutputStream fos = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing for a null value or for "NA". toggleFavorite stores "NA" as the effect of a
     * single-photo video. Without a network connection, the activity is handed to
     * InternetUtils.showNoInternetAndExit and no request is made.
     */
    public static void reportUsedView(final Activity activity, final String usedViewValue, final String shareType) {
        if (usedViewValue == null) return;
        if (!usedViewValue.equalsIgnoreCase("NA")) { //IF NA then stop counting Used view
            if (!InternetUtils.isNetworkAvailable(activity)) { // Do not work without internet connection
                InternetUtils.showNoInternetAndExit(activity);
                return;
            }

            // The native URL is read once here and captured by the listeners, which also use it as
            // a log tag.
            final String usedViewUrl = getUsedViewUrl();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    usedViewUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            logWarning(usedViewUrl, "_Response" + response.toString());
                            Log.e("Response", "USED_VIEW_SHARE : " + shareType + " >> " + response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", "Error: " + error.getMessage());
                    // Only timeouts and missing connections produce a toast, and it shows the
                    // literal text "error_network_timeout"; other errors are only logged.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(activity, "error_network_timeout", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    String user_key = Preferences.getStringFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_AUTH_TOKEN);

                    params.put(AppConstants.AUTHENTICATION_KEY, user_key);
                    logInfo(usedViewUrl, "Header__?" + params);
                    return params;
                }


                @Override
                protected Map<String, String> getParams() {
                    String user_id = Preferences.getDecryptedStringFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_TOKEN);
                    String params_param = getUsedViewParam(user_id, usedViewValue, shareType);
                    logInfo(usedViewUrl, " ?" + CustomMethods.parseParamMap(params_param));
                    return parseParamMap(params_param);
                }

            };
            // A 20 s timeout with one retry: under the default backoff multiplier of 1 the retry's
            // timeout grows to 20 + 20 = 40 s, so there are at most two attempts.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request goes onto the application-wide queue under the tag "string_req", which
            // is what any tag-based cancel on that queue would match.
            Application.getInstance().addToRequestQueue(stringRequest, "string_req");

        }
    }

    /**
     * Shows one tap target on view unless both the render and the download flags are set, then
     * sets only the flag of the mode shown. If only the render flag is set, a render-mode call
     * therefore still shows the render hint and sets its flag again.
     */
    public static void showTutorialHint(Activity activity, boolean isFirstRender, View view) {

        boolean isFirstHintShown = false;
        boolean isFirstSecondHintShown = false;

        isFirstHintShown = Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_RENDER_HINT);

        isFirstSecondHintShown = Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_DOWNLOAD_HINT);

        String title, description;
        if (isFirstRender) {
            title = activity.getString(R.string.tut_render_title);
            description = activity.getString(R.string.tut_render_desc);
        } else {
            title = activity.getString(R.string.tut_download_title);
            description = activity.getString(R.string.tut_download_desc);
        }
        // The condition reads both flags, not just the one for this mode, so the hint stays on
        // offer until both modes have been shown.
        if (!isFirstSecondHintShown || !isFirstHintShown) {

            TapTargetView.showFor(activity, TapTarget
                            .forView(view, title, description)
                            .outerCircleColor(R.color.color3)
                            .outerCircleAlpha(0.95f)
                            .titleTypeface(ResourcesCompat.getFont(activity, R.font.nunito_bold))
                            .titleTextDimen(R.dimen._20ssp)
                            .descriptionTypeface(ResourcesCompat.getFont(activity, R.font.nunito_semibold))
                            .descriptionTextDimen(R.dimen._16ssp)
                            .drawShadow(true)
                            .cancelable(false)
                            .tintTarget(false),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                        }
                    }

            );

            String prefsName, hintKey;
            if (isFirstRender) {
                prefsName = Preferences.HINT_PREFS;
                hintKey = Preferences.KEY_RENDER_HINT;
            } else {
                prefsName = Preferences.HINT_PREFS;
                hintKey = Preferences.KEY_DOWNLOAD_HINT;
            }
            Preferences.putBoolean(prefsName, hintKey, true);
        }


    }

    /**
     * view[0] and view[1] are read while the sequence is built, before any branch, so at least two
     * views must be passed even when the sequence never starts. The two-step sequence (mode hint,
     * then share hint, then the setting hint) starts only while KEY_ACTION_HINTS is unset and not
     * both mode flags are set; KEY_ACTION_HINTS is set afterwards, so it runs at most once for the
     * saved preferences.
     */
    public static void showTutorialHints(Activity activity, boolean isFirstRender, View... view) {

        boolean isFirstHintShown = false;
        boolean isFirstSecondHintShown = false;
        boolean isHintShown = false;

        isFirstHintShown = Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_RENDER_HINT);

        isFirstSecondHintShown = Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_DOWNLOAD_HINT);

        isHintShown = Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_ACTION_HINTS);

        String title, description;
        if (isFirstRender) {
            title = activity.getString(R.string.tut_render_title);
            description = activity.getString(R.string.tut_render_desc);
        } else {
            title = activity.getString(R.string.tut_download_title);
            description = activity.getString(R.string.tut_download_desc);
        }

        TapTargetSequence tapTargetSequence = new TapTargetSequence(activity)
                .targets(TapTarget
                                .forView(view[0], title, description)
                                .outerCircleColor(R.color.color1)
                                .outerCircleAlpha(0.95f)
                                .titleTypeface(ResourcesCompat.getFont(activity, R.font.nunito_bold))
                                .titleTextDimen(R.dimen._20ssp)
                                .descriptionTypeface(ResourcesCompat.getFont(activity, R.font.nunito_semibold))
                                .descriptionTextDimen(R.dimen._16ssp)
                                .drawShadow(true)
                                .targetCircleColor(R.color.colorWhite)
                                .textColor(R.color.colorBlack)
                                .cancelable(false)
                                .tintTarget(false)
                        , TapTarget
                                .forView(view[1], activity.getString(R.string.tut_share_title), activity.getString(R.string.tut_share_desc))
                                .outerCircleColor(R.color.color2)
                                .outerCircleAlpha(0.95f)
                                .titleTypeface(ResourcesCompat.getFont(activity, R.font.nunito_bold))
                                .titleTextDimen(R.dimen._20ssp)
                                .descriptionTypeface(ResourcesCompat.getFont(activity, R.font.nunito_semibold))
                                .descriptionTextDimen(R.dimen._16ssp)
                                .drawShadow(true)
                                .cancelable(false)
                                .tintTarget(false)
                )
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        showSettingHint(activity);
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean userClicked) {
                    }
                });

        String prefsName, hintKey;

        // Once the sequence has run, or both modes were shown, a mode whose flag is already set
        // goes straight to the setting hint and returns without writing flags; otherwise only the
        // single hint for view[0] is shown.
        if ((isFirstHintShown && isFirstSecondHintShown) || (isHintShown)) {
            Log.w("SetFirstHint", isFirstHintShown + " === " + isFirstSecondHintShown);
            if (isFirstRender) {
                if (isFirstHintShown) {
                    showSettingHint(activity);
                    return;
                }
                // showTutorialHint does its own flag check and writes this mode's flag; the write
                // after the branch repeats it and also sets KEY_ACTION_HINTS.
                showTutorialHint(activity, true, view[0]);
                prefsName = Preferences.HINT_PREFS;
                hintKey = Preferences.KEY_RENDER_HINT;
            } else {
                if (isFirstSecondHintShown) {
                    showSettingHint(activity);
                    return;
                }
                showTutorialHint(activity, false, view[0]);
                prefsName = Preferences.HINT_PREFS;
                hintKey = Preferences.KEY_DOWNLOAD_HINT;
            }
        } else {
            // The mode flag and KEY_ACTION_HINTS are written right after start(), before the user
            // works through the targets, so a sequence interrupted part-way is not offered again.
            tapTargetSequence.start();
            if (isFirstRender) {
                prefsName = Preferences.HINT_PREFS;
                hintKey = Preferences.KEY_RENDER_HINT;
            } else {
                prefsName = Preferences.HINT_PREFS;
                hintKey = Preferences.KEY_DOWNLOAD_HINT;
            }
        }
        Preferences.putBoolean(prefsName, hintKey, true);
        Preferences.putBoolean(Preferences.HINT_PREFS, Preferences.KEY_ACTION_HINTS, true);
    }

    /**
     * Needs at least two views. The pick and favourite sequence starts only when neither flag is
     * set, and both flags are written only when it finishes, so a sequence that does not finish is
     * offered again on the next call.
     */
    public static void showPickHints(Activity activity, View... view) {

        boolean isHintShown = Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_PICK_HINT);
        boolean isSecondHintShown = Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_FAVORITE_HINT);

        TapTargetSequence tapTargetSequence = new TapTargetSequence(activity)
                .targets(TapTarget
                                .forView(view[0], activity.getString(R.string.tut_pick_title), activity.getString(R.string.tut_pick_desc))
                                .outerCircleColor(R.color.color4)
                                .outerCircleAlpha(0.95f)
                                .titleTypeface(ResourcesCompat.getFont(activity, R.font.nunito_bold))
                                .titleTextDimen(R.dimen._20ssp)
                                .descriptionTypeface(ResourcesCompat.getFont(activity, R.font.nunito_semibold))
                                .descriptionTextDimen(R.dimen._16ssp)
                                .drawShadow(true)
                                .cancelable(false)
                                .tintTarget(false)
                        , TapTarget
                                .forView(view[1], activity.getString(R.string.tut_fav_title), activity.getString(R.string.tut_fav_desc))
                                .outerCircleColor(R.color.color5)
                                .outerCircleAlpha(0.95f)
                                .titleTypeface(ResourcesCompat.getFont(activity, R.font.nunito_bold))
                                .titleTextDimen(R.dimen._20ssp)
                                .descriptionTypeface(ResourcesCompat.getFont(activity, R.font.nunito_semibold))
                                .descriptionTextDimen(R.dimen._16ssp)
                                .drawShadow(true)
                                .cancelable(false)
                                .tintTarget(false)
                )
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        Preferences.putBoolean(Preferences.HINT_PREFS, Preferences.KEY_PICK_HINT, true);
                        Preferences.putBoolean(Preferences.HINT_PREFS, Preferences.KEY_FAVORITE_HINT, true);
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean userClicked) {

                    }
                });

        if (!isHintShown && !isSecondHintShown)
            tapTargetSequence.start();


    }

    /**
     * A null dialog or one that is not showing is ignored; cancel() also runs any cancel listener
     * set on the dialog, which dismiss() would not.
     */
    public static void hideDialog(Dialog mProgressDialog) {
        CustomMethods.logWarning("ShowDialog", ".................Hide");
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing())
                mProgressDialog.cancel();
        }
    }

    public static void shareVideo(Context context, String pkgName, String path) {
        File filePath = new File(path);

        if (filePath.exists()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // The %s in share_msg receives a store listing address built from this app's package
            // name.
            String text = String.format(context.getString(R.string.share_msg), "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            Uri screenshotUri = Uri.fromFile(filePath);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("video/*");

            if (pkgName != null) sharingIntent.setPackage(pkgName);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(sharingIntent);
        } else {
            Toast.makeText(context, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows the noVideo placeholder for an empty list and the RecyclerView otherwise; the activity
     * must contain a LinearLayout with id noVideo, otherwise the cast or the setVisibility call
     * throws.
     */
    public static void toggleNoVideoView(RecyclerView rv, ArrayList<VideoItem> allVideoList, Activity activity) {
        Log.w("NoVideoFound", "NoVideoFound List Size: " + allVideoList.size());
        LinearLayout noVideo = (LinearLayout) activity.findViewById(R.id.noVideo);
        if (allVideoList.size() == 0) {
            noVideo.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        } else {
            noVideo.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle as toggleNoVideoView, but noVideo is looked up under the given view, which suits
     * a fragment's root layout.
     */
    public static void toggleNoVideoViewFromView(RecyclerView rv, ArrayList<VideoItem> allVideoList, View view) {
        Log.w("NoVideoFound", "NoVideoFound List Size: " + allVideoList.size());
        LinearLayout noVideo = (LinearLayout) view.findViewById(R.id.noVideo);
        if (allVideoList.size() == 0) {
            noVideo.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        } else {
            noVideo.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Children are removed depth-first because File.delete fails on a non-empty directory. Failed
     * deletes are ignored, and if listFiles returns null for a directory it cannot read, the loop
     * throws NullPointerException.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);
        file.delete();
    }

    /**
     * A byte copy through a 1 KB buffer followed by deleting the source, not a rename, so it also
     * works between different file systems; an existing target is overwritten.
     */
    private static void moveFile(File file, File target) throws IOException {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }

            file.delete();

        } finally {
            fileInputStream.close();
            fileOutputStream.close();
        }
    }

    public static void logEvent(String LOG_TAG, String downloadSuccess) {
        // Intentionally a no-op.
    }

    /**
     * True when sample.mp4 exists in the video's source folder; apart from the app folder itself,
     * nothing is created.
     */
    public static boolean hasSourceVideo(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "sample.mp4";
        return new File(path).exists();
    }

    /**
     * Looks the package up by name and treats NameNotFoundException as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 1080x1080 into 340x135 uses
     * factors 0.315 and 0.125. Filtering is off, and the input is recycled, so callers must not
     * use it afterwards.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitWidth, (float) height / bitHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight, matrix, false);
        bitmap.recycle();
        return newBitmap;
    }


    /**
     * Uses getAppFolderPath, which needs no Activity, and creates .temp before returning the
     * share.mp4 path inside it.
     */
    public static String getShareVideoPath() {
        String path = CustomMethods.getAppFolderPath() + File.separator + ".temp";
        File file2 = new File(path);
        if (!file2.exists()) {
            if (file2.mkdirs()) {
                logWarning("VideoEditActivity", "Folder Created :" + path);
            }
        }
        File file = new File(path, "share.mp4");
        return file.getAbsolutePath();
    }

    /**
     * Overwrites share.mp4 with the bundled asset on every call; any exception is logged and ends
     * the copy, which can leave a partly written file.
     */
    public static void copySampleVideoToShare() {
        AssetManager assetManager = Application.getInstance().getAssets();
        try {
            InputStream in = assetManager.open("share.mp4");
            OutputStream out = new FileOutputStream(getShareVideoPath());

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            Log.w("ShareVideo", "Copy......");
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Falls back to the app's internal files directory only when mkdirs fails, so a caller may get
     * a private path instead of external storage.
     */
    public static String getSaveDirectory(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.directory));
        boolean success = true;
        if (!dir.exists()) {
            success = dir.mkdirs();
        }
        if (!success) dir = context.getApplicationContext().getFilesDir();
        return dir.getAbsolutePath();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and describes the elapsed time by its
     * largest non-zero unit. One day gives "Yesterday", 2 to 30 days give "N days ago " with a
     * trailing space, 31 or more give the date as "MMM d, yyyy". Dates now or in the future, or an
     * unparsable string, leave the result null.
     */
    public static String getRelativeTime(String string_date) {

        String uploadedString = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat birthDateFormat = new SimpleDateFormat("MMM d, yyyy");
        try {
            logInfo("Date", "Given DAte:" + string_date);
            Date date = simpleDateFormat.parse(string_date);
            Date mSystemDate = new Date();


            String mSystemDateStandard = simpleDateFormat.format(mSystemDate);
            String mUploadedDateStandard = simpleDateFormat.format(date);

            long totalDays = TimeUnit.MILLISECONDS.toDays(mSystemDate.getTime() - date.getTime());
            long totalTime = TimeUnit.MILLISECONDS.toMillis(mSystemDate.getTime() - date.getTime());
            long sec = totalTime / 1000;
            long min = (totalTime / (1000 * 60)) % 60;
            // Minutes and hours are taken modulo their unit and only the largest non-zero unit is
            // used: 3 h 25 min ago gives "3 hours ago" and 90 s gives "1 min ago".
            long hours = (totalTime / (1000 * 60 * 60)) % 24;
            long days = (totalTime / (1000 * 60 * 60 * 24));


            // Days count whole 24-hour periods rather than calendar days, so something from 23
            // hours ago reads "23 hours ago" even if it was on the previous calendar date.
            if (days > 0) {
                if (days == 1) {
                    uploadedString = "Yesterday";
                } else {
                    uploadedString = days + " day ago ";
                    if (days < 31) {
                        uploadedString = days + " days ago ";
                    } else {
                        uploadedString = birthDateFormat.format(date);
                    }
                }
            } else if (hours > 0) {
                if (hours == 1) {
                    uploadedString = hours + " hour ago";
                } else {
                    uploadedString = hours + " hours ago";
                }
            } else if (min > 0) {
                if (min == 1) {
                    uploadedString = min + " min ago";
                } else {
                    uploadedString = min + " mins ago";
                }
            } else if (sec > 0) {
                uploadedString = sec + " second ago";
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return uploadedString;

    }

    /**
     * Drops the time part; an unparsable input is printed and gives null. Locale.US fixes the
     * digits used in the output.
     */
    public static String formatDate(String originalDate) {
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDateStr = null;
        try {
            formattedDateStr = sdfOutput.format(sdfInput.parse(originalDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDateStr;
    }

    /**
     * "dd MMMM" gives a two-digit day and the full English month name because of Locale.US; a
     * parse failure gives null.
     */
    public static String formatDateDayMonth(String originalDate) {
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd MMMM", Locale.US);
        String formattedDateStr = null;
        try {
            formattedDateStr = sdfOutput.format(sdfInput.parse(originalDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDateStr;
    }

    /**
     * Must run before showInterstitialThenOpen. Calling it again replaces the static ad, and the
     * listener set here lasts only until the first showInterstitialThenOpen call replaces it.
     */
    public static void initInterstitialAd(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.INTERS_ID));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialReady = true;
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                String errorCodeInfo = "";
                if (error == AdRequest.ERROR_CODE_NO_FILL) {
                    errorCodeInfo = "ADMOB_INTER_ERROR_CODE_NO_FILL";
                } else if (error == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    errorCodeInfo = "ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR";
                } else if (error == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    errorCodeInfo = "ADMOB_ERROR_CODE_INVALID_REQUEST";
                } else if (error == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    errorCodeInfo = "ADMOB_INTER_ERROR_CODE_NETWORK_ERROR";
                } else {
                    errorCodeInfo = error + "";
                    logInfo("INTER", "ADMOB_" + "onAdFailedToLoad:" + errorCodeInfo);
                    return;
                }
                logInfo("INTER", errorCodeInfo);
            }
        });
    }

    /**
     * True when video.mp4 exists in the video's source folder.
     */
    public static boolean hasVideoFile(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "video.mp4";
        return new File(path).exists();
    }

    /**
     * Same path as getAppFolderPath, but folder_name is resolved through the given activity; the
     * folder is created when missing.
     */
    public static String getAppFolderPathForActivity(Activity activity) {
        String path = externalStorageDir + File.separator + activity.getString(R.string.folder_name);
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdirs()) {
                logWarning("VideoEditActivity", "Folder Created : " + path);
            }
        }
        return path;
    }

    /**
     * For two manufacturer names, up to three settings screens are tried in order; startActivity
     * throws when a component does not exist, which moves on to the next one. Every failure is
     * swallowed, and other manufacturers get no action.
     */
    public static void openAutoStartSettings(Context context) {
        if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {

            try {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                    context.startActivity(intent);
                } catch (Exception e1) {
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                        context.startActivity(intent);
                    } catch (Exception ee) {
                    }
                }
            }

        } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            try {
                Intent intent2 = new Intent();
                intent2.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                context.startActivity(intent2);

            } catch (Exception e2) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));

                    context.startActivity(intent);

                } catch (Exception ex) {


                    try {

                        Intent intent = new Intent();
                        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                        context.startActivity(intent);

                    } catch (Exception e) {

                        ex.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * True when fewer than three whole 24-hour periods have passed: 71 hours gives 2 days and
     * true, 72 hours gives 3 and false. A future date gives negative days and true; a parse
     * failure gives false.
     */
    public static boolean isRecent(String string_date) {


        boolean isRecent = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat birthDateFormat = new SimpleDateFormat("MMM d, yyyy");
        try {
            Date date = simpleDateFormat.parse(string_date);
            Date mSystemDate = new Date();

            long totalDays = TimeUnit.MILLISECONDS.toDays(mSystemDate.getTime() - date.getTime());
            long totalTime = TimeUnit.MILLISECONDS.toMillis(mSystemDate.getTime() - date.getTime());
            long days = (totalTime / (1000 * 60 * 60 * 24));
            Log.w("TotalDays", "TotalDay:" + totalDays + "\tdiffDays: " + days);
            if (days < 3) {
                isRecent = true;
            } else {
                isRecent = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
            isRecent = false;
        }
        return isRecent;

    }

    /**
     * True when frame.png exists in the video's source folder.
     */
    public static boolean hasFrameImage(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "frame.png";
        return new File(path).exists();
    }

    /**
     * True when mask.png exists in the video's source folder.
     */
    public static boolean hasMaskImage(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "mask.png";
        return new File(path).exists();
    }

    /**
     * Only builds a name in the save directory from a timestamp pattern down to milliseconds; the
     * file itself is not created.
     */
    public static String buildExportPath(Activity activity) {
        String path = CustomMethods.getSaveDirectory(activity);
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdirs()) {
                logWarning("VideoEditActivity", "Folder Created :" + path);
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.getDefault());
        String currentDateAndTime = sdf.format(new Date());

        return path + "/" + "MyPic.Status_" + currentDateAndTime + ".mp4";
    }

    /**
     * Reads versionName from this app's own package info; a lookup failure is only printed.
     */
    public static String getVersionName(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert packageInfo != null;
        return packageInfo.versionName;
    }


    /**
     * Creates the Images folder and its parents when missing; the mkdirs result is ignored, so the
     * returned path may not exist.
     */
    public static String getImagesFolder(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity) + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "Images";
        File imagesDir = null;
        imagesDir = new File(path);
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        return imagesDir.getAbsolutePath();
    }

    /**
     * Returns the per-video source folder, creating it when missing, without checking for any file
     * inside it.
     */
    public static String getSourceFolder(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity) + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url);
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdirs()) {
                logWarning("VideoEditActivity", "Folder Created :" + path);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Takes the text after the last '/' and cuts at its last '.': "a/b/clip.v2.mp4" gives
     * "clip.v2". A last segment without '.' makes substring throw StringIndexOutOfBoundsException,
     * so every URL given to the preference and folder helpers needs an extension.
     */
    public static String getFileNameWithoutExtension(String url) {
        String nameFile = url.substring(url.lastIndexOf('/') + 1, url.length());
        String nameWithoutExtension = nameFile.substring(0, nameFile.lastIndexOf('.'));
        logInfo("FolderName", ">>:" + nameWithoutExtension);
        return nameWithoutExtension;
    }


    /**
     * Moves regular files from <save>/Videos up into the save directory itself and skips
     * subdirectories. Any exception stops the remaining moves and is only printed.
     */
    public static void moveAllVideosToStorage(Activity activity) {
        try {
            String saveDirectory = CustomMethods.getSaveDirectory(activity);
            String path = CustomMethods.getSaveDirectory(activity) + File.separator + "Videos";
            File f = new File(path);
            if (f.exists()) {

                File[] allFileList = f.listFiles();

                logWarning("MoveAllVideos", "******************* START *************************");
                for (File file : allFileList) {
                    if (file.isFile()) {
                        File moveFrom = new File(path + File.separator + file.getName());
                        File moveTo = new File(saveDirectory + File.separator + file.getName());

                        CustomMethods.moveFile(moveFrom, moveTo);
                        logInfo("MoveAllVideos", "sourceLocation: " + moveFrom + "\ntargetLocation : " + moveTo);
                    }
                }
            }

            logWarning("MoveAllVideos", "******************* END *************************");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of video.mp4 when it exists, otherwise null; nothing is created
     * below the app folder.
     */
    public static String findVideoFile(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "video.mp4";

        File file = new File(path);
        if (file.exists())
            return file.getAbsolutePath();
        else
            return null;
    }

    /**
     * Same lookup and result as findVideoFile, for video.mp4 in the video's source folder.
     */
    public static String getVideoPathOrNull(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "video.mp4";

        File file = new File(path);
        if (file.exists())
            return file.getAbsolutePath();
        else
            return null;
    }

    /**
     * Returns frame.png's absolute path when present, otherwise null.
     */
    public static String getFramePath(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "frame.png";

        File file = new File(path);
        if (file.exists())
            return file.getAbsolutePath();
        else
            return null;
    }

    /**
     * Returns mask.png's absolute path when present, otherwise null.
     */
    public static String getMaskPath(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "mask.png";

        File file = new File(path);
        if (file.exists())
            return file.getAbsolutePath();
        else
            return null;
    }

    /**
     * Drops the first and last characters, then splits on ',' and '=' and trims: "{id=7, type=x}"
     * gives id -> "7" and type -> "x". A piece without '=' throws ArrayIndexOutOfBoundsException,
     * as does "{}"; text after a second '=' in a value is dropped, and a repeated key keeps its
     * last value.
     */
    public static Map<String, String> parseParamMap(String value) {
        CustomMethods.logInfo("ParamValue", value);
        String[] values = value.substring(1, value.length() - 1).split(",");
        Map<String, String> textParams = new HashMap<String, String>();
        for (String val : values) {
            String[] paramValue = val.split("=");
            textParams.put(paramValue[0].trim(), paramValue[1].trim());
        }
        return textParams;
    }

    /**
     * One-step hint on the toolbar's settings item, read from the static MainActivity.toolbar,
     * which must already be set. The flag is written only when the sequence finishes, so it is
     * offered again until then.
     */
    public static void showSettingHint(Activity activity) {

        boolean isSettingHintShown = Preferences.getBoolean(Preferences.HINT_PREFS, Preferences.KEY_SETTING_HINT);
        Log.w("SetSettingHint", "1SetSettingHint : " + isSettingHintShown);
        if (!isSettingHintShown) {
            Log.w("SetSettingHint", "2SetSettingHint : " + isSettingHintShown);
            new TapTargetSequence(activity)
                    .targets(TapTarget
                            .forToolbarMenuItem(
                                    MainActivity.toolbar,                 // The view the TapTarget should appear over
                                    R.id.action_setting,
                                    activity.getString(R.string.tut_setting_title), activity.getString(R.string.tut_setting_desc))           // The description displayed under the TapTarget
                            .outerCircleColor(R.color.color5)
                            .outerCircleAlpha(0.95f)
                            .titleTypeface(ResourcesCompat.getFont(activity, R.font.nunito_bold))
                            .titleTextDimen(R.dimen._20ssp)
                            .descriptionTypeface(ResourcesCompat.getFont(activity, R.font.nunito_semibold))
                            .descriptionTextDimen(R.dimen._16ssp)
                            .drawShadow(true)
                            .cancelable(false)
                            .tintTarget(true)
                            .id(1)
                    )
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            Preferences.putBoolean(Preferences.HINT_PREFS, Preferences.KEY_SETTING_HINT, true);
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {

                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean userClicked) {
                            Log.d("TapTargetView", "Clicked on " + lastTarget.id());
                        }
                    }).start();
        }
    }

    public static void shareSampleVideo(Activity activity, String url) {
        String path = getAppFolderPathForActivity(activity);
        path = path + File.separator + ".temp/source" + File.separator + getFileNameWithoutExtension(url) + File.separator + "sample.mp4";

        File filePath = new File(path);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        String text = String.format(activity.getString(R.string.share_msg), "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        Uri screenshotUri = Uri.fromFile(filePath);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(sharingIntent);


    }
}
