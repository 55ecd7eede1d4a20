/*
 * Lets the user place a picked image inside a downloaded template mask (with an optional frame)
 * and render it over a template video, then share the result. onCreate calls initViews, which
 * calls prepareVideo; that downloads any missing mask or frame and then starts the looping preview
 * player. Picking an image (request code 1) leads to loadPickedImage, which fills the
 * MaskImageView and records the mask's size in videoWidth and videoHeight. The render dialog
 * either renders with the watermark at once or goes through the rewarded ad, then the
 * interstitial, and renders without it; every path sets applyOverlay just before calling
 * runRender. runRender stores outputPath, which the share buttons read.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import Jni.MediaUtils;
import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;
import com.downloader.Error;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnCancelListener;
import com.downloader.OnStartOrResumeListener;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.MaskImageView;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle.ViewStyler;
import com.melsazo.lyricalvideostatusmakerapp.VideoPlayer.UniversalMediaController;
import com.melsazo.lyricalvideostatusmakerapp.VideoPlayer.UniversalVideoView;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.IOException;

public class VideoEditActivity extends AppCompatActivity implements RewardedVideoAdListener {

    public static String TAG = "VideoEditActivity";
    private VideoItem selectedItem;
    /**
     * Written by the player's onPause callback with the playback position at the moment of
     * pausing.
     */
    private int seekPosition;
    private Toolbar toolbar;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private ImageView favoriteButton, renderEditImage;
    private TextView songNameView, progressText;
    private LinearLayout renderMainLayout, renderEditLayout, renderLayout, progressLayout, shareLayout, imagesLayout, cameraLayout, moreButton, favoriteLayout;
    private CardView creationCard;
    private LottieAnimationView whatsappButton, facebookButton, instagramButton;
    /**
     * Shared by downloadMask and downloadFrame, so at most one of them is tracked at a time; it
     * starts at 0 and is reset to 0 after a failed download.
     */
    private int downloadId;
    /**
     * Chooses the render command in runRender: true adds the watermark input and filter chain,
     * false only overlays the mask. Each path that calls runRender sets it first.
     */
    private boolean applyOverlay = true;
    private ProgressBar downloadProgressBar;
    private Dialog progressDialog = null;
    private Uri pickedUri = null;
    /**
     * Stays null until runRender runs; the share buttons pass whatever value it holds at click
     * time.
     */
    private String outputPath = null;
    private MaskImageView maskView;
    /**
     * Taken from the unscaled mask bitmap in loadPickedImage and used by runRender as the size of
     * the saved mask and of the scaled watermark; both stay 0 until an image has been picked.
     */
    private int videoWidth, videoHeight;
    /**
     * Mirrors the MaskImageView's transformation mode. It starts true, and the edit toggle flips
     * it and the icon together.
     */
    private boolean transformationEnabled = true;
    private Bitmap pickedBitmap;
    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;

    /**
     * Scales a bitmap so it fits the display width, or 120 pixels less than the display height,
     * keeping its aspect ratio. On a 1080x1920 screen the limits are 1080 and 1800. A 720x1280
     * bitmap is within both limits, so the width branch gives 1080x1920. A 1000x3000 bitmap is too
     * tall but not too wide, so the height branch gives 600x1800.
     */
    private Bitmap scaleToScreen(Bitmap source) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        float bmpWidth = source.getWidth();
        float bmpHeight = source.getHeight();
        float scaleWidth = width;
        float scaleHeight = height - 120;
        // Both ratios are needed because the branch below either derives the height from the width
        // or the width from the height.
        float ratioWidth = bmpWidth / bmpHeight;
        float ratioHeight = bmpHeight / bmpWidth;

        // Fit to the screen width, unless only the height exceeds the available space
        if (bmpWidth > scaleWidth || !(bmpHeight > scaleHeight)) {
            scaleHeight = scaleWidth * ratioHeight;
        } else {
            scaleWidth = scaleHeight * ratioWidth;
        }
        // The float sizes are truncated to whole pixels, and scaling uses no filtering.
        return Bitmap.createScaledBitmap(source, (int) scaleWidth, (int) scaleHeight, false);
    }

    /**
     * Shows a dialog with two choices: render now with the watermark, or watch an ad and render
     * without it. Each button dismisses the dialog after starting its path.
     */
    private void showRenderDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_render);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        // The attributes are copied before show() but applied after it, so the wrap-content size
        // replaces the match-parent width set on the window above.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
        window.setAttributes(wlp);
        ImageView render, watch;
        render = dialog.findViewById(R.id.imgRender);
        watch = dialog.findViewById(R.id.imgWatch);
        render.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOverlay = true;
                runRender();
                dismissDialog(dialog);
            }
        });
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rendering is not started here; it begins from an ad callback, or straight away
                // inside showInterstitialAd when no ad is loaded.
                showRewardedAd();
                dismissDialog(dialog);
            }
        });
    }

    /**
     * Null-safe helper that cancels a dialog only if it is still showing, so calling it twice or
     * on an unset dialog does nothing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Reads the selected item from the intent, binds the views, prepares the ads, wires every
     * click handler and finally starts preparing the video. selectedItem must be set first,
     * because the favorite check and prepareVideo both read it.
     */
    private void initViews() {
        // The later calls on selectedItem assume the launching intent carried a VideoItem under
        // "mList".
        this.selectedItem = (VideoItem) getIntent().getSerializableExtra("mList");

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's title view may not exist yet when this runs. The listener checks on every
        // layout pass and removes itself only once the first child is a TextView and has been
        // styled.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View toolBarLayout = toolbar.getChildAt(0);
                        if (toolBarLayout == null) return;
                        if (toolBarLayout instanceof TextView) {
                            TextView toolbarTextView = (TextView) toolBarLayout;
                            ViewStyler.applyToTextView(VideoEditActivity.this, toolbarTextView);
                            toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        this.videoView = (UniversalVideoView) findViewById(R.id.mVideoView);
        this.mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        this.favoriteButton = (ImageView) findViewById(R.id.imgFavorite);
        this.songNameView = (TextView) findViewById(R.id.txtSongName);
        this.renderMainLayout = (LinearLayout) findViewById(R.id.layoutRenderMain);
        this.renderEditLayout = (LinearLayout) findViewById(R.id.layoutRenderEdit);
        this.renderLayout = (LinearLayout) findViewById(R.id.layoutRender);
        this.progressLayout = (LinearLayout) findViewById(R.id.layoutProgress);
        this.shareLayout = (LinearLayout) findViewById(R.id.layoutShare);
        this.creationCard = (CardView) findViewById(R.id.layoutCreation);
        this.imagesLayout = (LinearLayout) findViewById(R.id.layoutImages);
        this.cameraLayout = (LinearLayout) findViewById(R.id.layoutCamera);
        this.favoriteLayout = (LinearLayout) findViewById(R.id.layoutFavorite);
        this.whatsappButton = (LottieAnimationView) findViewById(R.id.imgWhatsapp);
        this.facebookButton = (LottieAnimationView) findViewById(R.id.imgFb);
        this.instagramButton = (LottieAnimationView) findViewById(R.id.imgInsta);
        this.moreButton = (LinearLayout) findViewById(R.id.imgMore);
        this.renderEditImage = (ImageView) findViewById(R.id.imgRenderEdit);
        this.downloadProgressBar = (ProgressBar) findViewById(R.id.progressDownload);
        this.progressText = (TextView) findViewById(R.id.txtProgress);
        this.maskView = (MaskImageView) findViewById(R.id.maskView);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Lyrical Video Status Maker");
        // Only the rewarded ad is requested now. The interstitial gets its unit id here but is
        // loaded only after a rewarded load fails.
        CustomMethods.loadBannerAd(this, (RelativeLayout) findViewById(R.id.bannerAds));
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.INTERS_ID));

        setupShareButtons();

        // Switches the mask view between transform mode and fixed mode. The icon shows the action
        // the next tap performs: done while editing, edit while fixed.
        renderEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transformationEnabled) {
                    transformationEnabled = false;
                    maskView.setTransformation(transformationEnabled);
                    renderEditImage.setImageResource(R.drawable.icon_edit);
                } else {
                    transformationEnabled = true;
                    maskView.setTransformation(transformationEnabled);
                    renderEditImage.setImageResource(R.drawable.icon_done);
                }
            }
        });

        // Opens the creations screen through the interstitial helper and then closes this editor.
        creationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomMethods.showInterstitialThenOpen(VideoEditActivity.this, MyCreationActivity.class, true, new VideoItem());
                finish();
            }
        });

        // Request code 1 is matched in onActivityResult, which hands the picked image to
        // loadPickedImage.
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickIntent = new Intent();
                pickIntent.setType("image/*");
                pickIntent.setAction(Intent.ACTION_PICK);
                startActivityForResult(pickIntent, 1);
            }
        });

        // Rendering always goes through the choice dialog, never straight to runRender.
        renderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenderDialog(VideoEditActivity.this);
            }
        });

        // The favorite key is KEY_V_ID followed by the video file name without its extension, so
        // favorites are tracked per video file name.
        if (Preferences.containsFromActivity(VideoEditActivity.this, Preferences.KEY_FAVORITE, Preferences.KEY_V_ID + CustomMethods.getFileNameWithoutExtension(selectedItem.getVideoUrl()))) {
            favoriteButton.setImageResource(R.drawable.icon_favorites_2);
        } else {
            favoriteButton.setImageResource(R.drawable.icon_favorites);
        }

        // Runs the interstitial helper for this same screen and then toggles the favorite state,
        // which updates the button icon through the passed view.
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomMethods.showInterstitialThenOpen(VideoEditActivity.this, VideoEditActivity.class, false, new VideoItem());
                CustomMethods.toggleFavorite(VideoEditActivity.this, selectedItem, favoriteButton);
            }
        });
        // Called last, after all views and listeners exist, because the download callbacks may
        // show the player and hide dialogs.
        prepareVideo();
    }

    /**
     * Called at startup and again after either ad closes, so a fresh rewarded ad is ready for the
     * next render.
     */
    private void loadRewardedAd() {
        rewardedAd.loadAd(getString(R.string.reward_video),
                new AdRequest.Builder().build());
    }

    /**
     * Falls back to the interstitial when no rewarded ad is ready. The reward path renders only
     * from onRewarded, so closing the ad without earning the reward does not start a render.
     */
    private void showRewardedAd() {
        if (rewardedAd.isLoaded())
            rewardedAd.show();
        else
            showInterstitialAd();
    }

    /**
     * The listener is attached right after loadAd is called, so load results and the close event
     * both arrive here. It is called from onRewardedVideoAdFailedToLoad.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                CustomMethods.logInfo("RewardVideo_Inter", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Failures are only logged by error code; the render waits until the user tries
                // again through showRewardedAd.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                    CustomMethods.logInfo("RewardVideo_Inter", "ADMOB_INTER_ERROR_CODE_NO_FILL");
                else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                    CustomMethods.logInfo("RewardVideo_Inter", "ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR");
                else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
                    CustomMethods.logInfo("RewardVideo_Inter", "ADMOB_ERROR_CODE_INVALID_REQUEST");
                else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                    CustomMethods.logInfo("RewardVideo_Inter", "ADMOB_INTER_ERROR_CODE_NETWORK_ERROR");
                else
                    CustomMethods.logInfo("RewardVideo_Inter", "ADMOB_onAdFailedToLoad:" + errorCode);
            }

            // Closing the interstitial counts as finished: a new rewarded ad is requested and the
            // render starts without the watermark.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadRewardedAd();
                applyOverlay = false;
                runRender();
            }
        });
    }

    /**
     * If no interstitial is loaded either, the render runs without the watermark straight away, so
     * the user is never left waiting on an ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            CustomMethods.logInfo("RewardVideo_Inter", "Display");
        } else {
            applyOverlay = false;
            runRender();
        }
    }

    /**
     * The picked image is scaled the same way as the mask so both are shown at matching screen
     * sizes. An image that cannot be read or decoded is not used: the editor stays as it was.
     */
    private void loadPickedImage() {
        try {
            // Scales the picked image with the same screen-fit rule as the mask thumbnail, so both
            // can be laid over each other in the view.
            pickedBitmap = scaleToScreen(MediaStore.Images.Media.getBitmap(
                    getContentResolver(), pickedUri));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            // Returning before any view changes keeps the editor hidden and the earlier image, if
            // any, in place.
            return;
        }
        maskView.setVisibility(View.VISIBLE);
        renderEditImage.setVisibility(View.VISIBLE);
        this.renderMainLayout.setVisibility(View.VISIBLE);

        // The mask is decoded from its downloaded local path, which prepareVideo made sure exists
        // before the player started.
        Bitmap mask = BitmapFactory.decodeFile(CustomMethods.getMaskPath(this, selectedItem.getMaskUrl()));
        Bitmap thumbBitmap = scaleToScreen(mask);
        // The stored size comes from the unscaled mask, so the render uses the mask's own
        // resolution rather than the screen-scaled one.
        videoWidth = mask.getWidth();
        videoHeight = mask.getHeight();
        CustomMethods.logInfo("VideoEditing", "Frame:" + selectedItem.getFrameUrl());
        // "NA" in any letter case means the template has no frame; otherwise the frame is decoded
        // and matched to the mask thumbnail's size.
        if (!selectedItem.getFrameUrl().equalsIgnoreCase("NA")) {
            Bitmap frame = BitmapFactory.decodeFile(CustomMethods.getFramePath(this, selectedItem.getFrameUrl()));
            // Uses filtered scaling, unlike scaleToScreen, so the frame is resized to exactly the
            // thumbnail's width and height.
            frame = Bitmap.createScaledBitmap(frame, thumbBitmap.getWidth(), thumbBitmap.getHeight(), true);
            maskView.setImagesWithFrame(pickedBitmap, thumbBitmap, frame);
        } else {
            maskView.setImages(pickedBitmap, thumbBitmap);
        }
        // Applies the current toggle state to the new images, so a previously locked editor stays
        // locked.
        maskView.setTransformation(transformationEnabled);
        // Shows the view's current bitmap as its displayed image once the images are set.
        maskView.setImageBitmap(maskView.getBitmap());
    }

    /**
     * Points the player at the locally resolved video path and loops playback by restarting on
     * completion. It runs only once the mask and frame files are present.
     */
    private void setupVideoPlayer() {
        CustomMethods.logInfo("VideoURl2", ">>>" + selectedItem.getVideoUrl());
        // The resolved path is logged and passed as it is, whatever the helper returns.
        String url = CustomMethods.getVideoPathOrNull(this, selectedItem.getVideoUrl());
        CustomMethods.logInfo("VideoPlay", "Video Url : " + url);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(url);
        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {

            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                CustomMethods.logInfo("VideoPlay", "onPause : ");
                // Records the position only if the video was playing, so a second pause does not
                // overwrite the saved position.
                if (videoView != null && videoView.isPlaying()) {
                    seekPosition = videoView.getCurrentPosition();
                    CustomMethods.logEvent(TAG, "onPause mSeekPosition=" + seekPosition);
                    videoView.pause();
                }
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                CustomMethods.logInfo("VideoPlay", "onStart : ");
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {

            }
        });
        // Restarting from the completion listener makes the preview loop without end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
    }

    /**
     * The mask file (and the frame, unless "NA") must be on disk before the player is set up. If one is missing, a loading
     * dialog covers the download, and the player starts from the download callbacks.
     */
    private void prepareVideo() {
        CustomMethods.logInfo("MaskUrl", ">>>" + selectedItem.getMaskUrl());
        if (!CustomMethods.hasMaskImage(this, selectedItem.getMaskUrl())) {
            progressDialog = CustomMethods.showLoadingDialog(this);
            downloadMask();
        } else if (!selectedItem.getFrameUrl().equalsIgnoreCase("NA") && !CustomMethods.hasFrameImage(this, selectedItem.getFrameUrl())) {
            progressDialog = CustomMethods.showLoadingDialog(this);
            downloadFrame();
        } else {
            setupVideoPlayer();
        }
    }

    /**
     * Downloads the mask as "mask.png" into the item's source folder. On success it either starts
     * the player or moves on to the frame download; on error it closes the dialog and ends the
     * activity.
     */
    private void downloadMask() {
        // A download that is already running is left alone, and a paused one is resumed instead of
        // starting a duplicate.
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            return;
        }
        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        }

        // The id returned by start() replaces downloadId, so later status checks follow this
        // download.
        downloadId = PRDownloader.download(
                selectedItem.getMaskUrl(),
                CustomMethods.getSourceFolder(this, selectedItem.getMaskUrl()), "mask.png").build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Percent is computed in long arithmetic: 512 of 2048 bytes logs 25.
                        CustomMethods.logInfo("Progress", "Progress Image:" + progress.currentBytes * 100L / progress.totalBytes);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        CustomMethods.logWarning("DownloadVideo", "Download Complete Successfully");
                        // With no frame the dialog closes and the player starts. Otherwise a
                        // missing frame is downloaded next, with the loading dialog still shown,
                        // and the frame callback closes it.
                        if (selectedItem.getFrameUrl().equalsIgnoreCase("NA")) {
                            CustomMethods.hideDialog(progressDialog);
                            setupVideoPlayer();
                        } else {
                            if (!CustomMethods.hasFrameImage(VideoEditActivity.this, selectedItem.getFrameUrl())) {
                                downloadFrame();
                            } else {
                                CustomMethods.hideDialog(progressDialog);
                                setupVideoPlayer();
                            }
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        CustomMethods.logInfo("DownloadVideo", "Download Video Error : " + error.toString());
                        CustomMethods.hideDialog(progressDialog);
                        // Resetting the id and finishing means a failed asset download leaves the
                        // editor, rather than showing a player without its mask.
                        downloadId = 0;
                        finish();

                    }
                });
    }

    /**
     * Same flow as downloadMask, for the frame saved as "frame.png". Its completion always ends
     * the loading phase, because the mask is already present by the time it runs.
     */
    private void downloadFrame() {
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            return;
        }
        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        }

        downloadId = PRDownloader.download(
                selectedItem.getFrameUrl(),
                CustomMethods.getSourceFolder(this, selectedItem.getFrameUrl()), "frame.png").build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        CustomMethods.logInfo("Progress", "Progress Image:" + progress.currentBytes * 100L / progress.totalBytes);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        CustomMethods.logWarning("DownloadVideo", "Download Complete Successfully");
                        // The frame is the last asset, so the dialog closes here and the player is
                        // set up.
                        CustomMethods.hideDialog(progressDialog);
                        setupVideoPlayer();
                    }

                    @Override
                    public void onError(Error error) {
                        CustomMethods.logInfo("DownloadVideo", "Download Video Error : " + error.toString());
                        CustomMethods.hideDialog(progressDialog);
                        downloadId = 0;
                        finish();
                    }
                });
    }

    /**
     * Builds and runs the render command: input 0 is the template video, input 1 is the mask saved
     * from the editor, and, when applyOverlay is set, input 2 is the watermark. Progress, success
     * and failure update the panels. The output path is stored first so the share buttons can use
     * it.
     */
    private void runRender() {
        this.renderMainLayout.setVisibility(View.GONE);
        this.progressLayout.setVisibility(View.VISIBLE);
        this.shareLayout.setVisibility(View.GONE);
        this.imagesLayout.setVisibility(View.GONE);
        this.creationCard.setVisibility(View.GONE);
        // Transform mode is switched off before the bitmap is read, so the editor is fixed while
        // rendering. The toggle field and icon are left as they were.
        maskView.setTransformation(false);
        String input = CustomMethods.findVideoFile(this, selectedItem.getVideoUrl());
        String watermark = CustomMethods.getWatermarkPath(this, false);
        // The edited bitmap is saved at the original mask size taken in loadPickedImage, so its
        // size follows the mask's resolution rather than the screen.
        String mask = CustomMethods.saveMaskBitmap(this, maskView.getBitmap(), videoWidth, videoHeight);
        String output = CustomMethods.buildExportPath(this);
        CustomMethods.logWarning(TAG, "Vid : " + input + "\nWater: " + watermark + "\nMask: " + mask + "OutPut: " + output);
        outputPath = output;
        StringBuilder command = new StringBuilder();
        command.append("-i ")
                .append(input)
                .append(" -i ")
                .append(mask);
        // With the watermark, x is main_w minus overlay_w minus 20. For example, a 720-wide video
        // with a 100-wide scaled watermark puts it at x = 600, with the same 20-pixel gap from the
        // bottom.
        if (applyOverlay) {
            // Overlay the mask on the video, then the scaled watermark in the bottom-right corner
            command.append(" -i ")
                    .append(watermark)
                    .append(" -filter_complex [2:v]")
                    .append(CustomMethods.buildScaleParam(videoWidth, videoHeight))
                    .append("[water];[0][1]overlay[mask];[mask][water]overlay=x=(main_w-overlay_w-20):y=(main_h-overlay_h-20)");
        } else {
            // Without a watermark, the bare overlay filter places input 1, the mask, over input 0,
            // the video, at the top-left corner.
            command.append(" -filter_complex overlay");
        }
        command.append(" -preset superfast ")
                .append(output);

        // The input duration is passed to the runner along with the callbacks that report progress
        // as a fraction.
        long duration = MediaUtils.getDuration(input);
        this.progressText.setText("0%");
        this.downloadProgressBar.setProgress(0);
        CustomMethods.logWarning(TAG, "Command : " + command.toString() + "\n Duration :" + duration);
        FfmpegRunner.execute(command.toString(), duration, new FfmpegCallback() {
            @Override
            public void onSuccess() {
                // Every callback changes views inside runOnUiThread, so the runner can report from
                // any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderMainLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        // On success the share panel and the creations card appear, and the
                        // progress display is reset for the next render.
                        shareLayout.setVisibility(View.VISIBLE);
                        imagesLayout.setVisibility(View.GONE);
                        creationCard.setVisibility(View.VISIBLE);
                        progressText.setText("0%");
                        downloadProgressBar.setProgress(0);
                    }
                });
                CustomMethods.logWarning(TAG, "onSuccess()   ==> ");
            }

            @Override
            public void onProgress(final float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fraction becomes a whole percent by truncation: 0.456 gives 45.
                        int percent = (int) (progress * 100);

                        // Only values from 0 to 100 reach the progress views; anything else is
                        // just logged.
                        if (percent >= 0 && percent <= 100) {
                            CustomMethods.logWarning(TAG, "onProgress()   ==> " + String.valueOf(percent) + "%");
                            progressText.setText(String.valueOf((int) (progress * 100)) + "%");
                            downloadProgressBar.setProgress((int) (progress * 100));
                        } else {
                            CustomMethods.logInfo(TAG, "onProgress() ********************" + String.valueOf(percent) + "********************");
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the editor and image panels come back, so the user can adjust
                        // the image and render again.
                        renderMainLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.GONE);
                        imagesLayout.setVisibility(View.VISIBLE);
                        creationCard.setVisibility(View.GONE);
                    }
                });
                CustomMethods.logWarning(TAG, "onFailure()   ==> ");
            }
        });
    }

    /**
     * Binds the three app-specific share buttons and the general one. Each reads outputPath when
     * clicked, not when bound.
     */
    private void setupShareButtons() {
        this.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each app button shares only if that app's package is installed; otherwise it
                // shows a toast.
                if (CustomMethods.isPackageInstalled(VideoEditActivity.this, AppConstants.WHATSAPP_PACKAGE)) {
                    CustomMethods.shareVideo(VideoEditActivity.this, AppConstants.WHATSAPP_PACKAGE, outputPath);
                } else {
                    Toast.makeText(VideoEditActivity.this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CustomMethods.isPackageInstalled(VideoEditActivity.this, AppConstants.FACEBOOK_PACKAGE)) {
                    CustomMethods.shareVideo(VideoEditActivity.this, AppConstants.FACEBOOK_PACKAGE, outputPath);
                } else {
                    Toast.makeText(VideoEditActivity.this, "Facebook is not installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CustomMethods.isPackageInstalled(VideoEditActivity.this, AppConstants.INSTAGRAM_PACKAGE)) {
                    CustomMethods.shareVideo(VideoEditActivity.this, AppConstants.INSTAGRAM_PACKAGE, outputPath);
                } else {
                    Toast.makeText(VideoEditActivity.this, "Instragam is not installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null as the package instead of a fixed app, unlike the three buttons
                // above.
                CustomMethods.shareVideo(VideoEditActivity.this, null, outputPath);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 that carries a URI is used; a cancelled pick
        // leaves the editor unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
            if (data.getData() == null) return;
            pickedUri = data.getData();
            loadPickedImage();
        }
    }

    @Override
    public void onBackPressed() {
        // finish() is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * The layout must be set before initViews looks up views, and initViews must run before
     * selectedItem is read for the song name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        ViewStyler.applyToView(this, findViewById(android.R.id.content));
        initViews();
        songNameView.setText(selectedItem.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and detaches this activity from the rewarded ad, so no ad callback
        // reaches a destroyed activity.
        videoView.closePlayer();
        rewardedAd.setRewardedVideoAdListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves the same as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The player pauses and resumes with the activity and is started from onStart, so the preview
     * plays only while the screen is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView.start();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        CustomMethods.logInfo("RewardVideo", "onRewardedVideoAdLoaded()");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        CustomMethods.logInfo("RewardVideo", "onRewardedVideoAdOpened()");
    }

    @Override
    public void onRewardedVideoStarted() {
        CustomMethods.logInfo("RewardVideo", "onRewardedVideoStarted()");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        CustomMethods.logInfo("RewardVideo", "onRewardedVideoAdClosed()");
        // A new rewarded ad is requested as soon as the current one closes, whether or not a
        // reward was earned.
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        CustomMethods.logInfo("RewardVideo", "onRewardedVideoCompleted()");
    }

    /**
     * The only place the rewarded path renders. Earning the reward starts a render without the
     * watermark.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        CustomMethods.logInfo("RewardVideo", "onRewarded()");
        applyOverlay = false;
        runRender();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
            CustomMethods.logInfo("RewardVideo", "REWARD_ERROR_CODE_NO_FILL");
        else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
            CustomMethods.logInfo("RewardVideo", "REWARD_ERROR_CODE_INTERNAL_ERROR");
        else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
            CustomMethods.logInfo("RewardVideo", "REWARD_ERROR_CODE_INVALID_REQUEST");
        else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
            CustomMethods.logInfo("RewardVideo", "REWARD_ERROR_CODE_NETWORK_ERROR");
        else
            CustomMethods.logInfo("RewardVideo", "onAdFailedToLoad:" + errorCode);
        // A failed rewarded load triggers loading an interstitial, which showRewardedAd falls back
        // to when no rewarded ad is ready.
        loadInterstitialAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        CustomMethods.logInfo("RewardVideo", "onRewardedVideoAdLeftApplication()");
    }
}
