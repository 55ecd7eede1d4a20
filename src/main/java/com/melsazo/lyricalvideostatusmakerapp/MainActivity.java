/*
 * Runs the app's main screen: a toolbar with search, a side drawer menu, a locked three-page pager
 * of fragments, and a set of modal dialogs for the how-to video, video preview with download and
 * share, update check, rate-us prompt, feedback and video upload. onCreate wires these up in a
 * fixed order, opens the bundled database, starts a shared 20 s countdown that flips the ad flag
 * when it ends, and schedules a silent update check. The preview dialog stores its views in
 * instance fields so the asynchronous download callbacks in startVideoDownload can switch icons,
 * progress bars and buttons. The upload flow passes state through fields: the dialog starts a
 * picker, onActivityResult records the chosen file path, and VideoUploadTask posts it as a
 * multipart request.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melsazo.lyricalvideostatusmakerapp.Fragment.FavoriteFragment;
import com.melsazo.lyricalvideostatusmakerapp.Fragment.HomeFragment;
import com.melsazo.lyricalvideostatusmakerapp.Fragment.ListVideoFragment;
import com.melsazo.lyricalvideostatusmakerapp.Fragment.MyEventFragment;
import com.melsazo.lyricalvideostatusmakerapp.SpaceLayout.SpaceTabLayout;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomViewPager;
import com.melsazo.lyricalvideostatusmakerapp.Utils.DbHelper;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle;
import com.melsazo.lyricalvideostatusmakerapp.Utils.InternetUtils;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.Utils.ProgressMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{

    /**
     * True while no countdown is ticking; createTimer only builds a new timer when this is true,
     * onTick sets it false and onFinish or cancelTimer set it back to true.
     */
    public static boolean isTimerIdle = true;
    /**
     * 20 * 1000 = 20 000 ms, the countdown length onCreate passes to createTimer.
     */
    public static long adDisplayDelay = 20 * 1000;
    public static long adDisplayInterval = 20 * 1000;
    /**
     * Set to true by the timer's onFinish once the countdown runs out.
     */
    public static boolean isAdDisplay = false;
    /**
     * Request code 576 that onActivityResult matches to recognise the result of the upload
     * dialog's video picker.
     */
    public static int VIDEO_PICK_REQUEST_CODE = 576;
    /**
     * Shared across activity instances because it is static; createTimer hands back this same
     * object while it is still counting.
     */
    public static CountDownTimer timer;
    public static Toolbar toolbar;
    public static NavigationView sideNavigationContainer;
    public static NavigationView sideNavigation;
    /**
     * Sort key for the video list: "l", "p" or "r", set by the sort menu items just before
     * showVideoListFragment rebuilds the list; starts as "l", matching the latest-first item.
     */
    public static String sortOption = "l";
    public static RelativeLayout mainLayout;
    /**
     * Suffix of the preference key showVideoListFragment reads the category name from; onCreate
     * sets it from an event notification.
     */
    public static int currentCategoryIndex;
    /**
     * Copy of the category index taken when an event notification opened the activity.
     */
    public static int lastEventCategory;
    public static SpaceTabLayout spaceTabLayout;
    private CustomViewPager viewPager;
    private DbHelper databaseHelper;
    /**
     * Page order is fixed by setupViewPager: 0 favourites, 1 home, 2 events; the favourites drawer
     * item relies on index 0.
     */
    private List<Fragment> fragments;
    /**
     * Assigned only when showUploadDialog runs; onActivityResult writes the picked path into it,
     * so the picker must have been started from that dialog.
     */
    private TextView uploadStatusText;
    /**
     * Kept as a field so VideoUploadTask can close it once the server answers with a JSON message.
     */
    private Dialog uploadDialog;

    /**
     * Double-back-to-exit flag: true for 2000 ms after the first back press, then reset by a
     * delayed runnable.
     */
    private boolean exitPressed = false;
    /**
     * Spinner shown while the feedback request is in flight and hidden in both the success and the
     * error listener.
     */
    private Dialog loadingDialog = null;

    /**
     * The views below belong to the most recently shown preview dialog; showVideoDialog reassigns
     * all of them each time, and the download callbacks update whichever dialog set them last.
     */
    private FrameLayout downloadButtonLayout;
    private FrameLayout shareButtonLayout;
    private AppCompatButton shareNowButton;
    private AppCompatButton downloadButton;
    private RelativeLayout shareProgressLayout;
    private ProgressBar shareProgressBar;
    private TextView shareProgressText;
    private ImageView shareImage;
    private RelativeLayout downloadProgressLayout;
    private ProgressBar downloadProgressBar;
    private TextView downloadProgressText;
    private ImageView downloadImage;
    /**
     * Null means no video has been picked; set in onActivityResult and cleared after every upload
     * attempt in onPostExecute, so each upload needs a fresh pick.
     */
    private String selectedVideoPath = null;
    private TextView uploadButton;
    private ImageView uploadIcon;
    /**
     * Title typed in the upload dialog, stored when the upload button is pressed and read by the
     * background upload as the "flm_name" part.
     */
    private String videoTitle = null;
    /**
     * One PRDownloader id per slot: index 0 for the full video, index 1 for the sample; a slot is
     * set back to 0 after a download error so the next tap starts a new download.
     */
    private int[] downloadIds = new int[2];

    /**
     * Returns the shared CountDownTimer, building a fresh one with 1000 ms ticks only when none is
     * counting; while one is running the existing object is returned and the duration argument has
     * no effect. The caller must call start(). With 20 000 ms the timer logs roughly 19, 18 and so
     * on down to 0, then onFinish marks the timer idle and sets isAdDisplay.
     */
    public static CountDownTimer createTimer(long duration)
    {
        if (isTimerIdle)
        {
            timer = new CountDownTimer(duration, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                    // The busy flag is raised on each tick rather than at start(), so a
                    // createTimer call made after start() but before the first tick still builds a
                    // new timer.
                    isTimerIdle = false;
                    CustomMethods.logWarning("Timer", "seconds remaining: " + millisUntilFinished / 1000);
                }

                public void onFinish()
                {
                    isTimerIdle = true;
                    isAdDisplay = true;
                    CustomMethods.logWarning("Timer", "Done...isAdDisplay is true");
                }
            };
        }
        return timer;
    }

    /**
     * Shows the non-cancellable how-to-use dialog with a thumbnail; the play icon opens the
     * full-screen player for a fixed VideoItem and the close icon dismisses it.
     */
    private void showHowToUseDialog(final Activity activity)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_how_to_use);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setLayout fills the width, but the attributes copied below replace width and height with
        // WRAP_CONTENT, so the window ends up sized to its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps cannot close it; only the close icon does.
        dialog.setCancelable(false);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        dialog.show();

        ImageView imgThumbnail = (ImageView) dialog.findViewById(R.id.imgVideoThumbnail);
        ImageView imgPlay = (ImageView) dialog.findViewById(R.id.imgPlay);
        final RelativeLayout layoutMain = (RelativeLayout) dialog.findViewById(R.id.layoutMain);
        ImageView txtCancel = (ImageView) dialog.findViewById(R.id.txtCancel);
        VideoItem item = new VideoItem();
        item.setItemType(21);
        item.setName("How to use our Application ??");
        item.setSampleUrl("https://cdn.example/how-to-use/how-to-use-video.mp4");
        final VideoItem finalItem = item;
        imgPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Application.debugLogging = true;
                Intent intent = new Intent(MainActivity.this,
                        FullVideoActivity.class);
                intent.putExtra("mList", finalItem);
                // Pairs the dialog's header layout with the transition name "detail:header:image"
                // so the scene transition can animate it into a view with the same name in the
                // player activity.
                Pair<View, String> p = new Pair<View, String>(layoutMain, "detail:header:image");
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(MainActivity.this, p);
                ActivityCompat.startActivity(MainActivity.this, intent, options.toBundle());
            }
        });
        // Caches both the original and the transformed image on disk, and shows a 60 % size
        // thumbnail while the full image loads.
        Glide.with(activity)
                .load("https://cdn.example/how-to-use/thumbnail.png")
                .thumbnail(0.6f)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imgThumbnail);

        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDialog(dialog);
            }
        });
    }

    /**
     * Shows the preview dialog for one video. If the full video is already on disk, the download
     * icon and progress view are hidden and the use button shows at once. Otherwise the download
     * and share icons start downloads through startVideoDownload, whose callbacks reveal the use
     * or share button when the file arrives.
     */
    private void showVideoDialog(final Activity activity, final VideoItem item)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        dialog.show();

        ImageView imgThumbnail = (ImageView) dialog.findViewById(R.id.imgVideoThumbnail);
        ImageView imgPlay = (ImageView) dialog.findViewById(R.id.imgPlay);
        TextView txtSong = (TextView) dialog.findViewById(R.id.txtSongName);
        final RelativeLayout layoutMain = (RelativeLayout) dialog.findViewById(R.id.layoutMain);
        // These views are stored in fields rather than locals because the download listeners,
        // which outlive this method, change their visibility and progress.
        downloadImage = (ImageView) dialog.findViewById(R.id.imgDownload);
        downloadButton = (AppCompatButton) dialog.findViewById(R.id.txtUseNow);
        downloadProgressLayout = (RelativeLayout) dialog.findViewById(R.id.layoutProgress);
        downloadProgressBar = (ProgressBar) dialog.findViewById(R.id.progressDownload);
        downloadProgressText = (TextView) dialog.findViewById(R.id.txtProgress);
        downloadButtonLayout = (FrameLayout) dialog.findViewById(R.id.layoutDownloadButton);
        shareButtonLayout = (FrameLayout) dialog.findViewById(R.id.layoutShareButton);
        shareImage = (ImageView) dialog.findViewById(R.id.imgShare);
        shareNowButton = (AppCompatButton) dialog.findViewById(R.id.txtShareNow);
        shareProgressLayout = (RelativeLayout) dialog.findViewById(R.id.layoutProgressShare);
        shareProgressBar = (ProgressBar) dialog.findViewById(R.id.progressShare);
        shareProgressText = (TextView) dialog.findViewById(R.id.txtProgressShare);
        ImageView txtCancel = (ImageView) dialog.findViewById(R.id.txtCancel);

        // Checks for a local copy of the full video so a finished download skips straight to the
        // use button.
        if (CustomMethods.hasVideoFile(activity, item.getVideoUrl()))
        {
            downloadImage.setVisibility(View.GONE);
            downloadProgressLayout.setVisibility(View.GONE);
            downloadButtonLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadImage.setOnClickListener(null);
        }

        txtSong.setText(item.getName());
        Glide.with(activity)
                .load(item.getVideoThumbnail())
                .thumbnail(0.6f)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imgThumbnail);
        imgPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Application.debugLogging = true;
                Intent intent = new Intent(MainActivity.this,
                        FullVideoActivity.class);
                intent.putExtra("mList", item);
                Pair<View, String> p = new Pair<View, String>(layoutMain, "detail:header:image");
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(MainActivity.this, p);
                ActivityCompat.startActivity(MainActivity.this, intent, options.toBundle());
            }
        });


        // Shows an interstitial through the helper, then downloads the full video into slot 0; the
        // dialog stays open so its progress bar can be watched.
        downloadImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomMethods.showInterstitialThenOpen(activity, VideoEditActivity.class, false, new VideoItem());
                startVideoDownload(activity, item, false, 0, dialog);
            }
        });
        // Same as the download icon but fetches the sample into slot 1; on completion the sample
        // is shared and the dialog closes.
        shareImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomMethods.showInterstitialThenOpen(activity, VideoEditActivity.class, false, new VideoItem());
                startVideoDownload(activity, item, true, 1, dialog);
            }
        });
        // Visible only after the sample has been downloaded; reports a share for the item, closes
        // the dialog and shares the sample without downloading again.
        shareNowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomMethods.reportUsedView(activity, item.getId(), AppConstants.SHARE_KEY);
                dismissDialog(dialog);
                CustomMethods.shareSampleVideo(activity, item.getSampleUrl());
            }
        });
        // Visible once the full video is on disk; reports the item as used and opens the photo
        // picker screen with the item through the interstitial helper.
        downloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.w("VideoAdapter", "ClickOn USe............ 1 " + item.getTitle());
                CustomMethods.reportUsedView(activity, item.getId(), AppConstants.USED_KEY);
                CustomMethods.showInterstitialThenOpen(activity, MultiPhotoActivity.class, true, item);
                dismissDialog(dialog);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDialog(dialog);
            }
        });
    }

    /**
     * Starts, resumes or ignores a download in slot index (0 full video, 1 sample). A running
     * download returns at once and a paused one is resumed. Otherwise the file name and URL are
     * chosen by isSample, the target folder comes from getSourceFolder(url), the icon is swapped
     * for the progress view, and the new request id is stored in downloadIds[index].
     */
    private void startVideoDownload(final Activity activity, final VideoItem item, final boolean isSample, final int index, final Dialog dialog)
    {
        if (Status.RUNNING == PRDownloader
                .getStatus(downloadIds[index]))
        {
            return;
        }

        if (Status.PAUSED == PRDownloader
                .getStatus(downloadIds[index]))
        {
            PRDownloader.resume(downloadIds[index]);
            return;
        }

        // The sample and the full video use fixed names, "sample.mp4" and "video.mp4", inside the
        // folder derived from each URL.
        String dirPath;
        String fileName;
        String url;
        if (isSample)
        {
            fileName = "sample.mp4";
            url = item.getSampleUrl();
        }
        else
        {
            fileName = "video.mp4";
            url = item.getVideoUrl();
        }
        dirPath = CustomMethods.getSourceFolder(activity, url);

        if (isSample)
        {
            shareImage.setVisibility(View.GONE);
            shareProgressLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            downloadImage.setVisibility(View.GONE);
            downloadProgressLayout.setVisibility(View.VISIBLE);
        }


        // Only the progress and completion listeners do work; the start, pause and cancel hooks
        // are left empty.
        downloadIds[index] = PRDownloader.download(url, dirPath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener()
                {
                    @Override
                    public void onStartOrResume()
                    {

                    }
                })
                .setOnPauseListener(new OnPauseListener()
                {
                    @Override
                    public void onPause()
                    {

                    }
                })
                .setOnCancelListener(new OnCancelListener()
                {
                    @Override
                    public void onCancel()
                    {

                    }
                })
                .setOnProgressListener(new OnProgressListener()
                {
                    @Override
                    public void onProgress(final Progress progress)
                    {
                        // The UI work is posted with runOnUiThread because it touches views.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                long progressPercentage;
                                if (isSample)
                                {
                                    // Multiplying before dividing keeps the integer percentage: 3
                                    // 500 000 of 7 000 000 bytes gives 350 000 000 / 7 000 000 =
                                    // 50, shown as "50%", whereas dividing first would give 0
                                    // until the end.
                                    progressPercentage = progress.currentBytes * 100 / progress.totalBytes;
                                    shareProgressBar.setProgress((int) progressPercentage);
                                    shareProgressText.setText(String.valueOf(progressPercentage) + "%");
                                }
                                else
                                {
                                    progressPercentage = progress.currentBytes * 100 / progress.totalBytes;
                                    downloadProgressBar.setProgress((int) progressPercentage);
                                    downloadProgressText.setText(String.valueOf(progressPercentage) + "%");
                                }
                            }
                        });
                    }
                })
                .start(new OnDownloadListener()
                {
                    @Override
                    public void onDownloadComplete()
                    {
                        CustomMethods.logWarning("DownloadVideo", "Download Complete Successfully");
                        // Sample finished: the share icon and progress view are hidden, the Share
                        // Now button shows, the dialog closes and the sample is shared with a
                        // share event reported.
                        if (isSample)
                        {
                            shareImage.setVisibility(View.GONE);
                            shareProgressLayout.setVisibility(View.GONE);
                            shareButtonLayout.setVisibility(View.GONE);
                            shareNowButton.setVisibility(View.VISIBLE);
                            shareImage.setOnClickListener(null);
                            dismissDialog(dialog);
                            CustomMethods.reportUsedView(activity, item.getId(), AppConstants.SHARE_KEY);
                            CustomMethods.shareSampleVideo(activity, item.getSampleUrl());
                        }
                        else
                        {
                            // Full video finished: the progress view is replaced by the use button
                            // and the item is saved to preferences.
                            downloadImage.setVisibility(View.GONE);
                            downloadProgressLayout.setVisibility(View.GONE);
                            downloadButtonLayout.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadImage.setOnClickListener(null);
                            CustomMethods.saveVideoPreferences(activity, item);
                        }
                    }

                    @Override
                    public void onError(Error error)
                    {
                        // Clearing the slot id means the next tap starts a fresh download instead
                        // of asking about the failed one.
                        downloadIds[index] = 0;
                        CustomMethods.logInfo("DownloadVideo", "Download Video Error : " + error.toString());
                        if (isSample)
                        {
                            shareProgressBar.setProgress(0);
                        }
                        else
                        {
                            downloadProgressBar.setProgress(0);
                        }
                    }
                });
    }

    /**
     * Compares the installed version name with the store version saved in preferences, ignoring
     * case, and shows the update dialog only when they differ. When they match, showToast decides
     * whether the user hears "Your App is up to date": true from the drawer item, false from the
     * automatic check in onCreate. Title and message also come from preferences.
     */
    private void showUpdateDialog(Activity activity, boolean showToast)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        final String versionName = CustomMethods.getVersionName(this);
        String playStoreVersionName = Preferences.getDecryptedStringFromActivity(this, Preferences.APP_PREFS, Preferences.PLAY_STORE_VERSION_KEY);
        String playStoreTitle = Preferences.getDecryptedStringFromActivity(this, Preferences.APP_PREFS, Preferences.UPDATE_TITLE_KEY);
        String playStoreMsg = Preferences.getDecryptedStringFromActivity(this, Preferences.APP_PREFS, Preferences.UPDATE_MESSAGE_KEY);
        if (!versionName.equalsIgnoreCase(playStoreVersionName))
        {
            dialog.show();
        }
        else
        {
            if (showToast)
            {
                Toast.makeText(activity, "Your App is up to date", Toast.LENGTH_SHORT).show();
            }
        }

        // The views are filled even when the dialog is not shown; this has no visible effect in
        // that case.
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtDes = (TextView) dialog.findViewById(R.id.txtDescription);
        ImageView txtCancel = (ImageView) dialog.findViewById(R.id.txtCancel);
        ImageView txtUpdate = (ImageView) dialog.findViewById(R.id.txtUpdate);

        txtTitle.setText(playStoreTitle);
        txtDes.setText(playStoreMsg);

        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDialog(dialog);
            }
        });
        txtUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens this package's store page; any exception from startActivity, such as no
                // app handling the intent, is only logged, and the dialog closes either way.
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                dismissDialog(dialog);
            }
        });
    }

    /**
     * Does nothing for null or a dialog that is not showing; cancel() dismisses the dialog and
     * also runs any cancel listener.
     */
    public static void dismissDialog(Dialog dialog)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
        }
    }

    /**
     * The feedback endpoint URL comes from native code.
     */
    private native String getFeedbackUrl();

    /**
     * Native code builds the encoded request parameters from the user token, title and message;
     * parseParamMap turns the result into the POST map.
     */
    private native String getFeedbackParam(String token, String title, String message);

    /**
     * Posts feedback when a network is available: a spinner shows during the request, the server's
     * message is toasted on success, and only timeout or no-connection errors produce a toast.
     * Without a network the call goes to showNoInternetAndExit instead.
     */
    private void sendFeedback(final String title, final String message)
    {
        final String url = getFeedbackUrl();
        if (InternetUtils.isNetworkAvailable(this))
        {
            loadingDialog = CustomMethods.showLoadingDialog(this);
            StringRequest request = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.e("Response", "Search :" + response);
                    CustomMethods.logWarning(url, "_Response" + response.toString());
                    CustomMethods.hideDialog(loadingDialog);
                    try
                    {
                        JSONObject jsonObj = new JSONObject(response);
                        // The boolean is not used, but getBoolean throws when the success key is
                        // missing or not a boolean, so the message toast is skipped for such
                        // replies.
                        jsonObj.getBoolean(AppConstants.SUCCESS_KEY);
                        String msg = jsonObj.getString(AppConstants.MESSAGE_KEY);
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    VolleyLog.e("Error: ", "Error: " + error.getMessage());
                    CustomMethods.hideDialog(loadingDialog);
                    // Errors other than timeout or no connection close the spinner without telling
                    // the user anything.
                    if (error instanceof TimeoutError
                            || error instanceof NoConnectionError)
                    {
                        Toast.makeText(MainActivity.this, "Time Out", Toast.LENGTH_SHORT).show();
                    }
                }
            })
            {
                @Override
                public Map<String, String> getHeaders()
                {
                    // The auth token from preferences is sent as a header; only the key names are
                    // logged, never the value.
                    Map<String, String> params = new HashMap<String, String>();
                    String token = Preferences.getStringFromActivity(MainActivity.this, Preferences.APP_PREFS, Preferences.AUTH_TOKEN_KEY);
                    params.put(AppConstants.AUTHENTICATION_KEY, token);
                    CustomMethods.logInfo(url, "Header__?" + params.keySet());
                    return params;
                }

                @Override
                protected Map<String, String> getParams()
                {
                    // The user token is stored encrypted and decrypted here before native code
                    // packs it into the parameters.
                    String token = Preferences.getDecryptedStringFromActivity(MainActivity.this, Preferences.APP_PREFS, Preferences.USER_TOKEN_KEY);
                    String params = getFeedbackParam(token, title, message);
                    CustomMethods.logInfo(url, " ?" + CustomMethods.parseParamMap(params));
                    return CustomMethods.parseParamMap(params);
                }
            };
            // 20 000 ms initial timeout with one retry; a backoff multiplier of 1.0 adds the
            // current timeout again, so the retry waits 40 000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            Application.getInstance().addToRequestQueue(request, "string_req");
        }
        else
        {
            InternetUtils.showNoInternetAndExit(this);
        }
    }

    /**
     * Shows the rate-us dialog, which unlike the others stays cancellable. Both buttons increase a
     * shared counter, stored as -1 when absent, and set the done flag when it reaches 2, after
     * which onBackPressed stops showing the dialog.
     */
    private void showRateUsDialog(final Activity activity)
    {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_us);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.show();

        TextView txtLatter = (TextView) dialog.findViewById(R.id.txtRemindLater);
        ImageView imgRate = (ImageView) dialog.findViewById(R.id.imgRate);

        txtLatter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: first "later" turns -1 into 0 and then 1 and exits; the next time 1
                // becomes 2, the done flag is saved, and the app exits.
                int count = Preferences.getInt(Preferences.RATE_US_PREFS, Preferences.RATE_US_COUNT_KEY);
                if (count == -1)
                {
                    count = 0;
                }
                count = count + 1;
                Preferences.putInt(Preferences.RATE_US_PREFS, Preferences.RATE_US_COUNT_KEY, count);
                Log.w("ShowRateUsDialog", "Count : " + count);
                if (count == 2)
                {
                    Preferences.putBoolean(Preferences.RATE_US_PREFS, Preferences.RATE_US_DONE_KEY, true);
                }
                dismissDialog(dialog);
                // finish() followed by System.exit(0) ends the whole process, so "remind later"
                // also closes the app.
                finish();
                System.exit(0);
            }
        });
        imgRate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    // The counter is only increased if startActivity did not throw, because it
                    // sits inside the same try block.
                    int count = Preferences.getInt(Preferences.RATE_US_PREFS, Preferences.RATE_US_COUNT_KEY);
                    if (count == -1)
                    {
                        count = 0;
                    }
                    count = count + 1;
                    Preferences.putInt(Preferences.RATE_US_PREFS, Preferences.RATE_US_COUNT_KEY, count);
                    Log.e("ShowRateUsDialog", "Count : " + count);
                    if (count == 2)
                    {
                        Preferences.putBoolean(Preferences.RATE_US_PREFS, Preferences.RATE_US_DONE_KEY, true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                dismissDialog(dialog);
            }
        });

    }

    /**
     * Collects a feedback title and description. Title is checked first and the description only
     * if the title passed, so one toast names the first missing field. On success the dialog
     * closes before sendFeedback starts the request.
     */
    private void showFeedbackDialog(final Activity activity)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feedback);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        dialog.show();

        TextView edTitle = (TextView) dialog.findViewById(R.id.edTitle);
        TextView edDes = (TextView) dialog.findViewById(R.id.edDescription);
        ImageView txtCancel = (ImageView) dialog.findViewById(R.id.txtCancel);
        ImageView txtUpdate = (ImageView) dialog.findViewById(R.id.txtUpdate);

        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDialog(dialog);
            }
        });
        txtUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isValid = true;
                // Input is trimmed, so text made only of spaces counts as empty.
                String title = edTitle.getText().toString().trim();
                String message = edDes.getText().toString().trim();
                if (title.isEmpty())
                {
                    isValid = false;
                    Toast.makeText(activity, "Please Enter feedback title", Toast.LENGTH_SHORT).show();
                }
                if (isValid && message.isEmpty())
                {
                    isValid = false;
                    Toast.makeText(activity, "Please Enter feedback Description", Toast.LENGTH_SHORT).show();
                }
                if (isValid)
                {
                    dismissDialog(dialog);
                    sendFeedback(title, message);
                }
            }
        });
    }

    /**
     * Builds the upload dialog and keeps the dialog, status text, icon and upload button in fields
     * so onActivityResult and VideoUploadTask can update them. Tapping the upload area opens a
     * video picker. The upload button needs both a title and a picked video before starting
     * VideoUploadTask.
     */
    private void showUploadDialog(final Activity activity)
    {
        uploadDialog = new Dialog(activity);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.dialog_upload);

        Window window = uploadDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uploadDialog.setCancelable(false);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        uploadDialog.show();

        EditText edVideoTitle = (EditText) uploadDialog.findViewById(R.id.edTitle);
        uploadStatusText = (TextView) uploadDialog.findViewById(R.id.txtVideoUpload);
        LinearLayout layoutUpload = (LinearLayout) uploadDialog.findViewById(R.id.layoutUpload);
        uploadIcon = (ImageView) uploadDialog.findViewById(R.id.imgIcon);
        TextView txtTitle = (TextView) uploadDialog.findViewById(R.id.txtHeader);
        TextView txtCancel = (TextView) uploadDialog.findViewById(R.id.txtCancel);
        uploadButton = (TextView) uploadDialog.findViewById(R.id.txtUpload);

        FontStyle.SEMIBOLD.applyToTextView(activity, txtTitle);
        FontStyle.REGULAR.applyToEditText(activity, edVideoTitle);
        FontStyle.REGULAR.applyToTextView(activity, uploadStatusText);
        FontStyle.SEMIBOLD.applyToTextView(activity, txtCancel);
        FontStyle.SEMIBOLD.applyToTextView(activity, uploadButton);


        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDialog(uploadDialog);
            }
        });
        layoutUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picks from the external video collection; the chosen URI comes back to
                // onActivityResult under VIDEO_PICK_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Select Video"), VIDEO_PICK_REQUEST_CODE);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isValid = true;
                String title = edVideoTitle.getText().toString().trim();
                if (title.isEmpty())
                {
                    isValid = false;
                    Toast.makeText(activity, "Please Enter Video title", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The title is stored even if no video has been picked yet, and is overwritten
                    // on the next press.
                    videoTitle = title;
                }
                if (isValid && selectedVideoPath == null)
                {
                    isValid = false;
                    Toast.makeText(activity, "Please select video", Toast.LENGTH_SHORT).show();
                }
                if (isValid)
                {
                    // Hiding the button stops a second upload from starting while one runs; it is
                    // shown again when the upload fails.
                    uploadButton.setVisibility(View.GONE);
                    new VideoUploadTask().execute();
                }
            }
        });
    }

    /**
     * The upload endpoint URL comes from native code and is read on the background thread.
     */
    private native String getUploadUrl();

    /**
     * Creates the three page fragments in the order the rest of the class relies on and hands them
     * to the tab layout. Swiping is locked, so pages only change through the tabs or
     * setCurrentItem. An offscreen limit of 1 keeps the neighbouring pages alive.
     */
    private void setupViewPager()
    {
        fragments = new ArrayList<>();
        fragments.add(new FavoriteFragment());
        fragments.add(new HomeFragment());
        fragments.add(new MyEventFragment());

        mainLayout = (RelativeLayout) findViewById(R.id.layoutMAin);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setTouchLocked(true);
        viewPager.setOffscreenPageLimit(1);
        spaceTabLayout = (SpaceTabLayout) findViewById(R.id.spaceTabLayout);
        spaceTabLayout.initialize(viewPager, getSupportFragmentManager(), fragments);
    }

    /**
     * Stops the shared countdown and marks it idle so the next createTimer call builds a fresh
     * one; isAdDisplay is left as it is.
     */
    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            isTimerIdle = true;
            CustomMethods.logWarning("Timer", "cancelTimer.....");
        }
    }

    /**
     * Sets the toolbar as the action bar, restyles its title and search box, and wires the action
     * icon and search submit to their screens.
     */
    private void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title view only exists after layout, so the listener waits for a pass where child 0
        // is a TextView, applies the font once and then removes itself; earlier passes leave it in
        // place.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                View view = toolbar.getChildAt(0);
                if (view != null && view instanceof TextView)
                {
                    TextView title = (TextView) view;
                    FontStyle.REGULAR.applyToTextView(MainActivity.this, title);
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        ImageView actionWin = (ImageView) toolbar.findViewById(R.id.action_win);
        actionWin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomMethods.showInterstitialThenOpen(MainActivity.this, ShareAndWinActivity.class, true, new VideoItem());
            }
        });
        final SearchView searchview = (SearchView) toolbar.findViewById(R.id.serachtext);
        searchview.setQueryHint("Search");
        // Without an unlimited width the expanded search field would stop at its default width
        // instead of filling the toolbar.
        searchview.setMaxWidth(Integer.MAX_VALUE);
        EditText txtSearch = ((EditText) searchview.findViewById(R.id.search_src_text));
        txtSearch.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        txtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.colorDark));
        txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        txtSearch.setTypeface(ResourcesCompat.getFont(this, R.font.nunito_reg));
        ImageView searchClose = (ImageView) searchview.findViewById(R.id.search_close_btn);
        ImageView searchButton = (ImageView) searchview.findViewById(R.id.search_button);
        searchClose.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        searchButton.setColorFilter(ContextCompat.getColor(this, R.color.colorBackground));
        // A click anywhere on the search view expands it, not only a click on its icon.
        searchview.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                searchview.setIconified(false);
            }

        });
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextChange(String s)
            {
                CustomMethods.logEvent("SearchView", "-------------------------------------onQueryTextChange(): " + s);
                // Returning false leaves typing to SearchView's default handling; typed text is
                // only logged.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s)
            {

                CustomMethods.logInfo("SearchView", "onQueryTextSubmit(): " + s);
                // Submitting opens the search screen with the text under the "query" extra;
                // returning false lets SearchView run its default submit handling too.
                Intent intent = new Intent(MainActivity.this, SearchVideoActivity.class);
                intent.putExtra("query", s);
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * Sets up the side drawer: version label, a toggle with a custom menu icon, and the item
     * handler. The default hamburger indicator is turned off after syncState, so the toolbar click
     * listener opens and closes the drawer itself. Each menu item maps to a screen, a dialog or an
     * outside intent, and the drawer closes after any item.
     */
    private void setupNavigationDrawer()
    {
        sideNavigationContainer = (NavigationView) findViewById(R.id.side_navigation_container);
        sideNavigation = (NavigationView) sideNavigationContainer.findViewById(R.id.side_navigation);
        TextView txtVersion = (TextView) sideNavigationContainer.findViewById(R.id.txtVersion);
        txtVersion.setText("Version " + CustomMethods.getVersionName(this));
        FontStyle.SEMIBOLD.applyToTextView(this, txtVersion);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, getTheme()));
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (drawerLayout.isDrawerOpen(Gravity.START))
                {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                else
                {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        sideNavigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                // Several items first call the interstitial helper with MyCreationActivity and
                // false and then run their own action, while items meant to open a screen pass
                // true with that screen's class.
                int id = menuItem.getItemId();
                if (id == R.id.menuCreation)
                {
                    CustomMethods.showInterstitialThenOpen(MainActivity.this, MyCreationActivity.class, true, new VideoItem());
                }
                else if (id == R.id.menuTemplate)
                {
                    CustomMethods.showInterstitialThenOpen(MainActivity.this, MyTemplateActivity.class, true, new VideoItem());
                }
                else if (id == R.id.menuFavorite)
                {
                    CustomMethods.showInterstitialThenOpen(MainActivity.this, MyCreationActivity.class, false, new VideoItem());
                    // Page 0 is the favourites fragment, given the order in setupViewPager.
                    viewPager.setCurrentItem(0);
                }
                else if (id == R.id.menuShare)
                {
                    // The share text is the share_msg resource with this package's store link
                    // filled into its format placeholder.
                    String shareBody = String.format(getString(R.string.share_msg), "https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(share, "Share.."));
                }
                else if (id == R.id.menuRateUs)
                {
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (id == R.id.menuHowToUse)
                {
                    CustomMethods.showInterstitialThenOpen(MainActivity.this, MyCreationActivity.class, false, new VideoItem());
                    showHowToUseDialog(MainActivity.this);
                }
                else if (id == R.id.menuPrivacy)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy)));
                    startActivity(i);
                }
                else if (id == R.id.menuFeedBack)
                {
                    CustomMethods.showInterstitialThenOpen(MainActivity.this, MyCreationActivity.class, false, new VideoItem());
                    showFeedbackDialog(MainActivity.this);
                }
                else if (id == R.id.menuCheckUpate)
                {
                    CustomMethods.showInterstitialThenOpen(MainActivity.this, MyCreationActivity.class, false, new VideoItem());
                    showUpdateDialog(MainActivity.this, true);
                }
                else if (id == R.id.menuUpload)
                {
                    CustomMethods.showInterstitialThenOpen(MainActivity.this, MyCreationActivity.class, false, new VideoItem());
                    showUploadDialog(MainActivity.this);
                }
                else if (id == R.id.menuSetting)
                {
                    CustomMethods.showInterstitialThenOpen(MainActivity.this, SettingActivity.class, true, new VideoItem());
                }
                // Returning true marks the item as selected; the drawer is closed whichever item
                // was picked, including unmatched ids.
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        });
        applyMenuFont();
    }

    /**
     * Applies the semibold font to each item in the drawer menu; getItem walks only top-level
     * items, so items inside submenus keep their font.
     */
    private void applyMenuFont()
    {
        Menu m = sideNavigation.getMenu();
        for (int i = 0; i < m.size(); i++)
        {
            MenuItem mi = m.getItem(i);
            FontStyle.SEMIBOLD.applyToMenuItem(this, mi);
        }
    }

    /**
     * Replaces the content_main_2 container with a list fragment for the current category. The
     * category name is read from the key CATEGORY_KEY_PREFIX plus currentCategoryIndex, so index 3
     * reads the prefix followed by "3". Callers set sortOption first. commitAllowingStateLoss lets
     * the swap go through even after the activity state has been saved.
     */
    private void showVideoListFragment()
    {
        CustomMethods.showInterstitialThenOpen(MainActivity.this, VideoEditActivity.class, false, new VideoItem());
        String category = Preferences.getStringFromActivity(MainActivity.this, Preferences.APP_PREFS, Preferences.CATEGORY_KEY_PREFIX + currentCategoryIndex);
        ListVideoFragment listVideoFragment = new ListVideoFragment().withCategory(category);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_main_2, listVideoFragment, getString(R.string.app_name))
                .commitAllowingStateLoss();
    }

    /**
     * The first back press arms exitPressed and shows a toast, and a second press within 2000 ms
     * exits the process. Example: presses at 0 s and 1.5 s exit, while a press at 2.5 s finds the
     * flag already cleared and only re-arms it.
     */
    private void handleBackPress()
    {
        if (exitPressed)
        {
            super.onBackPressed();
            finish();
            System.exit(0);
            return;
        }

        this.exitPressed = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler()
                .postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        exitPressed = false;
                    }
                }, 2000);
    }

    /**
     * Looks up the file path behind a content URI through the media DATA column, which is shared
     * by image and video entries, and returns null only when the query gives no cursor.
     */
    public String getRealPathFromUri(Uri contentUri)
    {
        String proj[] = {MediaStore.Images.Media.DATA};
        ContentResolver cr = this.getContentResolver();
        Cursor cursor = this.getApplicationContext().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null)
        {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        else
            return null;
    }

    /**
     * Handles only a successful video pick. The URI string is stored first as a fallback and is
     * replaced by the file path when one can be resolved; the result is shown in the upload
     * dialog, whose views must already exist.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            if (requestCode == VIDEO_PICK_REQUEST_CODE)
            {
                Uri videoUri = data.getData();
                this.selectedVideoPath = videoUri.toString();
                String realPath = getRealPathFromUri(videoUri);
                if (realPath != null)
                {
                    this.selectedVideoPath = realPath;
                }
                uploadStatusText.setText(this.selectedVideoPath);
                uploadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Until the rate-us done flag is set, every back press shows the rate-us dialog instead of
     * leaving, and after that the double-press exit applies.
     */
    @Override
    public void onBackPressed()
    {
        boolean isShowed = Preferences.getBoolean(Preferences.RATE_US_PREFS, Preferences.RATE_US_DONE_KEY);
        if (isShowed)
        {
            handleBackPress();
        }
        else
        {
            showRateUsDialog(MainActivity.this);
            return;
        }
    }

    /**
     * Sets up the screen in order: layout and fonts, the shareable sample video, the first-run
     * how-to dialog, notification data, the database, ads, toolbar, drawer and pager, then the ad
     * countdown and a delayed update check. The toolbar must exist before setupNavigationDrawer,
     * which hands it to the drawer toggle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FontStyle.REGULAR.applyToView(this, findViewById(android.R.id.content));
        // Called on the UI thread already, so runOnUiThread runs this at once; it copies the
        // sample video to the share path only when no file is there yet.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String path = CustomMethods.getShareVideoPath();
                File file = new File(path);
                if (!file.exists())
                {
                    CustomMethods.copySampleVideoToShare();
                }
            }
        });
        // The shown flag is saved right after the dialog opens, so the how-to dialog appears on
        // the first launch only, however it is closed.
        boolean isShowed = Preferences.getBooleanFromActivity(this, Preferences.HOW_TO_USE_PREFS, Preferences.HOW_TO_USE_SHOWN_KEY);
        if (!isShowed)
        {
            showHowToUseDialog(this);
            Preferences.putBooleanFromActivity(this, Preferences.HOW_TO_USE_PREFS, Preferences.HOW_TO_USE_SHOWN_KEY, true);
        }
        CustomMethods.openAutoStartSettings(this);
        // A notification launch carries "isFcm" and a VideoItem under "mData". An item whose id is
        // "event" sets the category index from the EVENT_NOTIFICATION preferences keyed by
        // "EVENT_CATEGORY" plus its category id; any other item opens the preview dialog.
        boolean isFcm = getIntent().getBooleanExtra("isFcm", false);
        if (isFcm)
        {
            VideoItem item = (VideoItem) getIntent().getSerializableExtra("mData");
            if (item.getId().equalsIgnoreCase("event"))
            {
                currentCategoryIndex = Preferences.getInt("EVENT_NOTIFICATION", "EVENT_CATEGORY" + item.getCategoryId());
                lastEventCategory = currentCategoryIndex;
            }
            else
            {
                showVideoDialog(MainActivity.this, item);
            }
        }
        databaseHelper = new DbHelper(this);
        // A failed copy throws an Error from ensureDatabase.
        databaseHelper.ensureDatabase();
        // A failure to open the copied database is logged and rethrown, so onCreate stops there.
        try
        {
            databaseHelper.openCopiedDatabase();
        }
        catch (SQLException sqle)
        {
            Log.w("CopyDatabase", "Error:" + sqle.getMessage());
            throw sqle;
        }
        // Ads are set up before the toolbar and drawer, whose handlers call the interstitial
        // helper.
        CustomMethods.initInterstitialAd(this);
        setupToolbar();
        setupNavigationDrawer();
        setupViewPager();
        // If a countdown from an earlier instance is still running, createTimer returns it and
        // start() restarts it from the full 20 s.
        CountDownTimer timer = createTimer(adDisplayDelay);
        timer.start();

        // The silent update check is posted 3000 ms later and skipped when a notification opened
        // the activity.
        if (!isFcm)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showUpdateDialog(MainActivity.this, false);
                }
            }, 3000);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The timer is static, so it would otherwise keep counting after this activity is gone.
        cancelTimer();
    }

    /**
     * The settings item opens settings through the interstitial helper; each sort item sets
     * sortOption, rebuilds the list and checks itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {

            case R.id.action_setting:
            {
                CustomMethods.showInterstitialThenOpen(MainActivity.this, SettingActivity.class, true, new VideoItem());
                return true;
            }

            case R.id.sort_popular:
            {
                CustomMethods.logInfo("SelectOption", "p");
                sortOption = "p";
                showVideoListFragment();
                item.setChecked(true);
                return true;
            }
            case R.id.sort_latest:
            {
                CustomMethods.logInfo("SelectOption", "l");
                sortOption = "l";
                showVideoListFragment();
                item.setChecked(true);
                return true;
            }
            case R.id.sort_random:
            {
                CustomMethods.logInfo("SelectOption", "r");
                sortOption = "r";
                showVideoListFragment();
                item.setChecked(true);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.w("ActivityLifeCycle", "----------------onResume");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.w("ActivityLifeCycle", "----------------onResume");
    }

    /**
     * Uploads the picked video off the UI thread: onPreExecute shows a spinner, doInBackground
     * posts the multipart request, and onPostExecute toasts the server message or brings the
     * upload button back. Progress is only logged.
     */
    private class VideoUploadTask extends AsyncTask<Void, Integer, String>
    {
        /**
         * Total body size, set once all parts are added; the progress callback divides by it.
         */
        long contentLength = 0;
        /**
         * Its own spinner, separate from the activity's loadingDialog field, so a feedback request
         * and an upload do not hide each other's spinner.
         */
        Dialog loadingDialog;

        @Override
        protected void onPreExecute()
        {
            loadingDialog = CustomMethods.showLoadingDialog(MainActivity.this);
            super.onPreExecute();
        }

        /**
         * Sends title, file and decrypted user token as multipart parts with the auth token
         * header. A 200 response returns the body, any other status returns an error text and
         * re-shows the upload button, and a protocol or I/O failure returns the exception text.
         * Whichever happens, the connection manager is shut down before returning.
         */
        private String uploadVideo()
        {
            String responseString = "";

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(getUploadUrl());

            try
            {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener()
                        {

                            @Override
                            public void onProgress(long progress)
                            {
                                // Float division keeps the fraction: 2 500 000 of 10 000 000 bytes
                                // gives 0.25 × 100 = 25; the int cast truncates, so 33.3 becomes
                                // 33.
                                publishProgress((int) ((progress / (float) contentLength) * 100));
                            }
                        });
                CustomMethods.logWarning("VideoUpload", "VideoUpload: " + selectedVideoPath);
                File sourceFile = new File(selectedVideoPath);
                String token = Preferences.getStringFromActivity(MainActivity.this, Preferences.APP_PREFS, Preferences.AUTH_TOKEN_KEY);
                String userId = Preferences.getDecryptedStringFromActivity(MainActivity.this, Preferences.APP_PREFS, Preferences.USER_TOKEN_KEY);
                entity.addPart("flm_name", new StringBody(videoTitle));
                entity.addPart("flm_record", new FileBody(sourceFile));
                entity.addPart("usr_tkn", new StringBody(userId));
                // Read after all three parts are added so the total covers the whole body, file
                // included.
                contentLength = entity.getContentLength();
                httpPost.setEntity(entity);
                httpPost.setHeader(new BasicHeader(AppConstants.AUTHENTICATION_KEY, token));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200)
                {
                    responseString = EntityUtils.toString(r_entity);
                }
                else
                {
                    CustomMethods.logWarning("VideoUpload", "Error occurred! Http Status Code: " + statusCode);
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                    // Views may only be touched on the UI thread
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            uploadButton.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
            catch (ClientProtocolException e)
            {
                responseString = e.toString();
            }
            catch (IOException e)
            {
                responseString = e.toString();
            }
            // Shutting down releases the client's connections, since a new client is built for
            // every upload.
            httpClient.getConnectionManager().shutdown();

            return responseString;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            CustomMethods.logWarning("VideoUpload", "Progress : " + progress[0] + "%");
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            return uploadVideo();
        }

        /**
         * A reply that parses as JSON and has a message closes the upload dialog after toasting
         * it. Error texts and replies without a message throw JSONException, which re-shows the
         * upload button. The spinner is hidden and the picked path cleared either way, so a retry
         * needs the video picked again.
         */
        @Override
        protected void onPostExecute(String result)
        {
            Log.e("Response", "Upload Video :" + result);
            CustomMethods.logWarning("VideoUpload", "Response from server: " + result);
            try
            {
                JSONObject jsonObj = new JSONObject(result);
                String msg = jsonObj.getString(AppConstants.MESSAGE_KEY);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                dismissDialog(uploadDialog);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Not an answer of the server's: the upload button comes back for another try.
                uploadButton.setVisibility(View.VISIBLE);
            }
            CustomMethods.hideDialog(loadingDialog);
            selectedVideoPath = null;
            super.onPostExecute(result);
        }
    }
}
