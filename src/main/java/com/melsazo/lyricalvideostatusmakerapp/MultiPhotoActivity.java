/*
 * Previews a template video and turns the user's picked photos into a lyrical video made from that
 * template. The template's effect JSON is parsed into effectConfig when the screen opens. The
 * gallery result then fills exactly one photo per slot, and a dialog lets the user render straight
 * away or watch an ad first. Rendering runs on a worker thread in three steps. startRender builds
 * a list of zoom and transition entries, createImages saves one JPEG per frame, and encodeVideo
 * overlays the template video on that frame sequence with ffmpeg. The reward and interstitial
 * callbacks either start the render themselves or fall back to starting it, setting needsAd to
 * false.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsazo.lyricalvideostatusmakerapp.Exomedia.listener.OnCompletionListener;
import com.melsazo.lyricalvideostatusmakerapp.Exomedia.listener.OnPreparedListener;
import com.melsazo.lyricalvideostatusmakerapp.Exomedia.ui.widget.VideoView;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.effects.EffectConfig;
import com.melsazo.lyricalvideostatusmakerapp.effects.EffectFrame;
import com.melsazo.lyricalvideostatusmakerapp.effects.EffectList;
import com.melsazo.lyricalvideostatusmakerapp.effects.SecondDetail;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPhotoActivity extends AppCompatActivity {

    /**
     * Log tag for every reward and interstitial message, including the interstitial that serves as
     * the reward fallback.
     */
    private final String rewardTag = "RewardVideoAds";
    public static String TAG = MultiPhotoActivity.class.getSimpleName();

    /**
     * Template read from the "mList" intent extra in initViews. Its video URL keys the favorite
     * entry, the downloaded template video and the folder of rendered frames.
     */
    private VideoItem selectedItem;

    private VideoView videoView;
    private Toolbar toolbar;
    private ImageView favoriteIcon;
    /**
     * Built by parseEffects. maxIndex + 1 is the number of photo slots, durations holds whole
     * seconds per slot, and totalDuration is their sum.
     */
    private EffectConfig effectConfig;
    private TextView songNameText;
    private AdView adView;
    private LinearLayout progressLayout;
    private TextView progressTitleText;
    private TextView progressSubText;
    private CardView creationCard;
    private LinearLayout imagesLayout;
    private LinearLayout cameraLayout;
    private LinearLayout favoriteLayout;
    /**
     * Frame count for the whole render, set at the start of the worker thread. createImages
     * divides by it to get the percent shown.
     */
    private int maxProgress = 0;
    /**
     * After onActivityResult this holds maxIndex + 1 paths, one per slot in order. Slot i of the
     * effect list takes its image from here through buildVideoItem.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Preview source for the player. encodeVideo declares a local variable of the same name, so
     * this field is not used for the ffmpeg input.
     */
    private String videoPath = null;
    private LottieAnimationView whatsappIcon;
    private LottieAnimationView facebookIcon;
    private LottieAnimationView instagramIcon;
    private LinearLayout moreLayout;
    private LinearLayout shareLayout;
    /**
     * Reset to 0 at the start of each phase and after success. It only feeds the first "0%" text
     * of a phase.
     */
    private int progressPercent = 0;
    private LinearLayout bottomLayout;
    /**
     * Weak reference to the same player held in videoView. setupVideoPlayer reaches the player's
     * controls through it.
     */
    private WeakReference<VideoView> videoViewRef;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    /**
     * Set to true by the dialog's render button. Set to false when a reward is granted, when the
     * interstitial closes or when no interstitial is loaded. createImages passes the value to
     * saveImageJpg for every frame.
     */
    private boolean needsAd = true;
    /**
     * Stays null until encodeVideo runs. The share buttons read it when clicked, so sharing before
     * a render passes null.
     */
    private String outputPath = null;
    /**
     * Set only by onRewarded and cleared in onRewardedVideoAdClosed. A render therefore starts
     * when the reward ad closes, and only if the reward was granted.
     */
    private boolean renderAfterReward = false;

    static {
        // Set once when the class loads and applied to the thread that loads it. permitAll lets
        // disk work run on the main thread without StrictMode complaints, such as the frame-folder
        // delete in onSuccess.
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiphoto);


        // Starts the first rewarded load. The interstitial below is only created and given its
        // unit id here; it is not loaded.
        initRewardAds();
        interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.INTERS_ID));

        // Replaces the default handler for all threads in the process. CrashLogger logs and then
        // hands off to the handler that was the default before it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger());
        // Must follow setContentView, since every findViewById in initViews depends on the
        // inflated layout.
        initViews();


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Wires views, the toolbar, the banners, the share and pick buttons and the favorite state,
     * then parses the template's effects and starts the preview. selectedItem is read first
     * because most later steps dereference it.
     */
    private void initViews() {
        selectedItem = (VideoItem) getIntent().getSerializableExtra("mList");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's title TextView exists only after layout. The listener styles child 0 once
        // it is a TextView and removes itself only then, so it keeps firing on each layout pass
        // until that happens.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = toolbar.getChildAt(0);
                if (view != null && view instanceof TextView) {
                    TextView titleTextView = (TextView) view;
                    FontStyle.ViewStyler.applyToTextView(MultiPhotoActivity.this, titleTextView);
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        favoriteIcon = (ImageView) findViewById(R.id.imgFavorite);
        songNameText = (TextView) findViewById(R.id.txtSongName);
        adView = (AdView) findViewById(R.id.adLargeView);
        progressLayout = (LinearLayout) findViewById(R.id.layoutProgress);
        progressTitleText = (TextView) findViewById(R.id.txtProgressMainTitle);
        progressSubText = (TextView) findViewById(R.id.txtProgressSubTitle);
        shareLayout = (LinearLayout) findViewById(R.id.layoutShare);
        creationCard = (CardView) findViewById(R.id.layoutCreation);
        imagesLayout = (LinearLayout) findViewById(R.id.layoutImages);
        cameraLayout = (LinearLayout) findViewById(R.id.layoutCamera);
        favoriteLayout = (LinearLayout) findViewById(R.id.layoutFavorite);
        whatsappIcon = (LottieAnimationView) findViewById(R.id.imgWhatsapp);
        facebookIcon = (LottieAnimationView) findViewById(R.id.imgFb);
        instagramIcon = (LottieAnimationView) findViewById(R.id.imgInsta);
        moreLayout = (LinearLayout) findViewById(R.id.imgMore);


        // Both the camera (pick photos) and favorite layouts are passed to showPickHints together.
        CustomMethods.showPickHints(MultiPhotoActivity.this, new View[]{cameraLayout, favoriteLayout});

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Lyrical Video Status Maker");

        RelativeLayout mainAdBannerLayout = (RelativeLayout) findViewById(R.id.bannerAds);
        CustomMethods.loadBannerAd(MultiPhotoActivity.this, mainAdBannerLayout);


        setupShareButtons();


        // Opens the creations screen through the interstitial helper and closes this screen.
        creationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomMethods.showInterstitialThenOpen(MultiPhotoActivity.this, MyCreationActivity.class, true, new VideoItem());
                finish();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });


        // The favorite key is KEY_V_ID followed by the template video's file name without its
        // extension. A stored key shows the filled icon.
        if (Preferences.containsFromActivity(MultiPhotoActivity.this, Preferences.KEY_FAVORITE, Preferences.KEY_V_ID + CustomMethods.getFileNameWithoutExtension(selectedItem.getVideoUrl()))) {
            favoriteIcon.setImageResource(R.drawable.icon_favorites_2);
        } else {
            favoriteIcon.setImageResource(R.drawable.icon_favorites);
        }
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showInterstitialThenOpen is called with this same class and false before
                // toggleFavorite updates the stored state and the icon.
                CustomMethods.showInterstitialThenOpen(MultiPhotoActivity.this, MultiPhotoActivity.class, false, new VideoItem());
                CustomMethods.toggleFavorite(MultiPhotoActivity.this, selectedItem, favoriteIcon);
            }
        });

        songNameText.setText(selectedItem.getName());

        // parseEffects must run before any pick or render, because onActivityResult and
        // startRender both read effectConfig.
        parseEffects(selectedItem);
        setupVideoPlayer();

        // The large banner is made visible only in onAdLoaded. On any load failure it is hidden
        // after the error code is logged.
        AdRequest largeAdRequest = new AdRequest.Builder().build();
        adView.loadAd(largeAdRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                CustomMethods.logInfo("LargeBanner", "Load Admob LargeBanner");
                adView.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    CustomMethods.logWarning("LargeBanner", "ADMOB_LARGE_BANNER_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    CustomMethods.logWarning("LargeBanner", "ADMOB_LARGE_BANNER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    CustomMethods.logWarning("LargeBanner", "ADMOB_LARGE_BANNER_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    CustomMethods.logWarning("LargeBanner", "ADMOB_LARGE_BANNER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    CustomMethods.logWarning("LargeBanner", "ADMOB_LARGE_BANNER" + "onAdFailedToLoad:" + errorCode);
                }

                adView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Called from the dialog's render button, the reward-closed callback, the interstitial-closed
     * callback, and from showInterstitialAd when nothing is loaded. It stops the preview, switches
     * the screen to the progress panel, then starts the worker thread that builds the frame list
     * and goes on into createImages and encodeVideo.
     */
    private void startRender() {

        Log.w(TAG, "InitEffectAndImages()......");
        videoView.stopPlayback();

        // Callers run on the main thread, so this usually runs at once. The worker thread below
        // can therefore start while the panel is still being shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                imagesLayout.setVisibility(View.GONE);
                creationCard.setVisibility(View.GONE);

                // Giving the progress panel a click listener makes it clickable, so taps on it are
                // consumed and only logged.
                progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("Progress", "Video is Progressing..........");
                    }
                });

                progressPercent = 0;
                // Phase 1 of the progress text. encodeVideo switches the title to phase 2.
                progressTitleText.setText(String.format(getString(R.string.progress_title), 1));
                progressSubText.setText(String.format(getString(R.string.progress_title1), progressPercent + "%"));


            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.w("ThreadStarting", "Thread Start....");

                // Total number of JPEG frames the loop below will produce. Each photo i gives
                // durations[i] * 10 frames and each of the maxIndex transitions gives 10 more. For
                // durations {2, 3, 2}, that is (7 + 2) * 10 = 90 frames. The percent shown tops
                // out at 89 * 100 / 90 = 98.
                maxProgress = (effectConfig.totalDuration + effectConfig.maxIndex) * 10;

                // The effect list lives in the Application singleton and is prepared here before
                // entries are added. createImages iterates that same list.
                Application.getInstance().initListItems();
                // One slot per photo, so it equals photoPaths.size() after onActivityResult.
                int effectFrameSize = effectConfig.maxIndex + 1;
                Log.w("InitEffectAndImages", "Added Effect Model Size: " + Application.getInstance().listItems.size());
                Random random = null;

                // Counts list entries, not frames. Each zoom entry gets the next value, and a
                // transition's start and end images share one value.
                int imageIndex = 0;

                for (int i = 0; i < effectFrameSize; i++) {

                    // Only the last slot gets a zoom entry with nothing after it. Every other slot
                    // adds a zoom entry and then a 10-frame transition into the next slot. For 3
                    // slots the list is zoom0, trans0-1, zoom1, trans1-2, zoom2, five entries with
                    // positions 0 to 4.
                    if (i == (effectFrameSize - 1)) {
                        EffectFrame effectFrame = new EffectFrame();
                        random = new Random();
                        effectFrame.effect = EffectList.zoomEffects[random.nextInt(EffectList.zoomEffects.length)];

                        effectFrame.startImage = CustomMethods.buildVideoItem(photoPaths, effectConfig, i, effectConfig.sameOverlay);
                        effectFrame.endImage = null;
                        effectFrame.startImage.position = imageIndex;

                        effectFrame.isSingleImage = true;
                        // Durations are in whole seconds and frames run at 10 per second in
                        // encodeVideo. A 2-second slot gives 20 frames, and index is set to 19.
                        effectFrame.duration = effectConfig.durations[i] * 10;
                        effectFrame.index = effectFrame.duration - 1;
                        Application.getInstance().addListItem(effectFrame);
                        imageIndex++;

                        Log.w("InitEffectAndImages", "Added Effect Model Size: " + Application.getInstance().listItems.size());
                    } else {
                        EffectFrame effectFrame = new EffectFrame();
                        random = new Random();
                        effectFrame.effect = EffectList.zoomEffects[random.nextInt(EffectList.zoomEffects.length)];

                        effectFrame.startImage = CustomMethods.buildVideoItem(photoPaths, effectConfig, i, effectConfig.sameOverlay);
                        effectFrame.endImage = null;
                        effectFrame.startImage.position = imageIndex;

                        effectFrame.isSingleImage = true;
                        effectFrame.duration = effectConfig.durations[i] * 10;
                        effectFrame.index = effectFrame.duration - 1;
                        Application.getInstance().addListItem(effectFrame);
                        imageIndex++;

                        EffectFrame transitionFrame = new EffectFrame();
                        random = new Random();
                        transitionFrame.effect = EffectList.transitionEffects[random.nextInt(EffectList.transitionEffects.length)];

                        // The transition blends from slot i's image into slot i + 1's image. This
                        // is why the last slot is handled apart, since it has no i + 1.
                        transitionFrame.startImage = CustomMethods.buildVideoItem(photoPaths, effectConfig, i, effectConfig.sameOverlay);
                        transitionFrame.endImage = CustomMethods.buildVideoItem(photoPaths, effectConfig, i + 1, effectConfig.sameOverlay);
                        transitionFrame.startImage.position = imageIndex;
                        transitionFrame.endImage.position = imageIndex;

                        transitionFrame.isSingleImage = false;
                        // A fixed 10 frames, which is one second at the encoder's 10 fps input
                        // rate.
                        transitionFrame.duration = 10;
                        Application.getInstance().addListItem(transitionFrame);
                        imageIndex++;

                        Log.w("InitEffectAndImages", "Added Effect Model Size: " + Application.getInstance().listItems.size());
                    }
                }
                Log.e("InitEffectAndImages", "Final Added Effect Model Size: " + Application.getInstance().listItems.size());
                // Runs on this same worker thread, so frame rendering and the later encode stay
                // off the main thread.
                createImages();
            }
        }).start();
    }

    /**
     * Runs on the worker thread started in startRender. For each list entry it calls updateScale once
     * and then render once per frame index 0 to duration - 1. Only the progress text is posted to
     * the UI thread. The encode starts once every frame has been saved.
     */
    private void createImages() {
        // A frame counter across all entries, unlike the entry counter in startRender. It becomes
        // the file number in myPic%02d.jpg. For durations {2, 3, 2}, zoom0 writes 0 to 19, the
        // first transition 20 to 29, zoom1 30 to 59, the second transition 60 to 69 and zoom2 70
        // to 89.
        int imageIndex = 0;
        for (final EffectFrame effectFrame : Application.getInstance().listItems) {
            // updateScale is called once per entry with its frame count, before any of that
            // entry's frames are rendered.
            effectFrame.effect.updateScale(effectFrame.startImage, effectFrame.endImage, effectFrame.duration);

            for (int i = 0; i < effectFrame.duration; i++) {
                // Copies of the loop values for the posted Runnable. A capture must be final, and
                // the counters keep changing after posting.
                final int iT = i;
                final int imageIndexT = imageIndex;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted once per frame. With maxProgress 90 and frame 45 this gives 50;
                        // the last frame, 89, shows 98.
                        int percent = imageIndexT * 100 / maxProgress;
                        Log.w("CreateImages", String.format("myPic%02d.jpg", imageIndexT) + "\tPercent : " + percent + "\ti : " + iT);
                        progressTitleText.setText(String.format(getString(R.string.progress_title), 1));

                        progressSubText.setText(String.format(getString(R.string.progress_title1), percent + "%"));
                    }
                });

                CustomMethods.logInfo("CreateImages()", "Position : " + i);
                Bitmap bitmapImage = effectFrame.effect.render(effectFrame.startImage, effectFrame.endImage, i);
                // Frames are saved under consecutive numbers from 0. encodeVideo reads them back
                // as one numbered image sequence.
                CustomMethods.saveImageJpg(MultiPhotoActivity.this, selectedItem.getVideoUrl(), bitmapImage, imageIndex, needsAd);
                imageIndex++;
            }
        }
        // Runs only after every frame of every entry has been saved.
        encodeVideo();
    }

    /**
     * Builds and runs an ffmpeg command. Input 0 is the saved frames at 10 fps and input 1 is the
     * template video. Near-black pixels of the template are keyed out so the photo frames show
     * through, then the template is overlaid on the frames. The result is encoded with x264 and
     * keeps the template's audio. Local videoPath and outputPath shadow the fields of the same
     * name.
     */
    private void encodeVideo() {
        long duration;
        String videoPath;
        String imageFolderPath;
        String outputPath;
        StringBuilder commandList;

        videoPath = CustomMethods.findVideoFile(MultiPhotoActivity.this, selectedItem.getVideoUrl());
        imageFolderPath = CustomMethods.getImagesFolder(MultiPhotoActivity.this, selectedItem.getVideoUrl()) + File.separator + "myPic%02d.jpg";
        outputPath = CustomMethods.buildExportPath(MultiPhotoActivity.this);
        CustomMethods.logWarning(TAG, "Vid : " + videoPath + "\nimgFolder: " + imageFolderPath + "OutPut: " + outputPath);
        // Copied to the field so the share buttons and onSuccess can reach the file after this
        // method returns.
        this.outputPath = outputPath;
        commandList = new StringBuilder();

        // -y lets ffmpeg overwrite an existing file at the export path without asking.
        commandList.append("-y ");
        // 10 fps matches the 10 frames per second used for every duration in startRender.
        commandList.append("-framerate 10 -i ");
        commandList.append(imageFolderPath);
        commandList.append(" -i ");
        commandList.append(videoPath);
        // colorkey takes black with similarity 0.5 and blend 0.5 on input 1's video. overlay then
        // lays the keyed template over input 0. -map 1:a takes the audio track from the template
        // only.
        commandList.append(" -filter_complex [1:v]colorkey=0x000000:0.5:0.5[colorOverlay];[0:v][colorOverlay]overlay[output] -map [output] -map 1:a");
        commandList.append(" -c:v libx264 -crf 25");
        commandList.append(" -preset superfast ");
        commandList.append(outputPath);


        // The template video's duration is passed to FfmpegRunner.execute together with the
        // command string.
        duration = Jni.MediaUtils.getDuration(videoPath);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressPercent = 0;
                progressTitleText.setText(String.format(getString(R.string.progress_title), 2));
                progressSubText.setText(String.format(getString(R.string.progress_title2), progressPercent + "%"));


            }
        });

        CustomMethods.logWarning(TAG, "Command : " + commandList.toString() + "\n Duration :" + duration);
        // All three callbacks post their UI changes with runOnUiThread, since they are not assumed
        // to arrive on the main thread.
        FfmpegRunner.execute(commandList.toString(), duration, new FfmpegCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.VISIBLE);
                        imagesLayout.setVisibility(View.GONE);
                        creationCard.setVisibility(View.VISIBLE);
                        progressPercent = 0;


                        // After a successful encode the saved frames are deleted, and the preview
                        // switches to the exported file.
                        File fileToDelete = new File(CustomMethods.getImagesFolder(MultiPhotoActivity.this, selectedItem.getVideoUrl()));
                        CustomMethods.deleteRecursively(fileToDelete);
                        File file = new File(MultiPhotoActivity.this.outputPath);
                        videoView.setVideoURI(Uri.parse(file.getAbsolutePath()));
                    }
                });

                CustomMethods.logWarning(TAG, "onSuccess()   ==> ");
            }

            @Override
            public void onProgress(final float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progress is a fraction, so 0.42 becomes 42. Values outside 0 to 100 are
                        // only logged and the text is left unchanged.
                        int percent = (int) (progress * 100);
                        if (percent >= 0 && percent <= 100) {
                            CustomMethods.logWarning(TAG, "onProgress()   ==> " + String.valueOf(percent) + "%");
                            progressSubText.setText(String.format(getString(R.string.progress_title2), (int) (progress * 100) + "%"));
                        } else {
                            CustomMethods.logInfo(TAG, "onProgress() ********************" + String.valueOf(percent) + "********************");
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // On failure the photo-pick panel returns so the user can try again. The saved
                // frames are not deleted on this path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
     * Plays the template's sample in the preview. A downloaded sample.mp4 in the source folder is
     * used when hasSourceVideo reports one; otherwise the sample URL is used directly.
     */
    private void setupVideoPlayer() {

        videoPath = CustomMethods.hasSourceVideo(MultiPhotoActivity.this, selectedItem.getSampleUrl()) ? CustomMethods.getSourceFolder(MultiPhotoActivity.this, selectedItem.getSampleUrl()) + File.separator + "sample.mp4" : selectedItem.getSampleUrl();

        videoView = (VideoView) findViewById(R.id.mVideoView);
        bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);
        videoViewRef = new WeakReference<VideoView>(videoView);
        videoView.reset();
        videoView.setVideoURI(Uri.parse(videoPath));
        videoViewRef.get().getVideoControls().setSongName(selectedItem.getName());

        // Item type 1 shows the bottom layout and the formatted view, share and use counts. Any
        // other type hides the layout and shows 0 for all three.
        if (selectedItem.getItemType() == 1) {
            bottomLayout.setVisibility(View.VISIBLE);
            videoViewRef.get().getVideoControls().setViewCount(CustomMethods.formatCount(selectedItem.getViewCount()));
            videoViewRef.get().getVideoControls().setShareCount(CustomMethods.formatCount(selectedItem.getShareCount()));
            videoViewRef.get().getVideoControls().setUseCount(CustomMethods.formatCount(selectedItem.getUsedCount()));
        } else {
            bottomLayout.setVisibility(View.GONE);
            videoViewRef.get().getVideoControls().setViewCount(String.valueOf(0));
            videoViewRef.get().getVideoControls().setShareCount(String.valueOf(0));
            videoViewRef.get().getVideoControls().setUseCount(String.valueOf(0));
        }
        // Playback starts as soon as the player is prepared, and restart on completion makes the
        // preview loop.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                videoView.restart();
            }
        });
    }

    /**
     * Opens the photo picker. Request code 786 is the one onActivityResult checks.
     */
    private void openGallery() {
        Intent intent = new Intent(MultiPhotoActivity.this, GallaryActivity.class);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, 786);
    }

    /**
     * Reads "overlaytype" and the "seconddetails" array from the item's effect JSON. Each entry's
     * duration is its "sec" minus one more than the previous "sec", with the previous value
     * starting at 0. For secs 3, 7 and 10 this gives 3 - 1 = 2, 7 - 4 = 3 and 10 - 8 = 2. So
     * durations is {2, 3, 2}, totalDuration is 7 and maxIndex is 2.
     */
    private void parseEffects(final VideoItem videoItem) {
        try {
            JSONObject jsonObj = new JSONObject(videoItem.getEffect());
            effectConfig = new EffectConfig();
            effectConfig.folderPath = videoItem.getFilePath();
            // sameOverlay is true only when overlaytype equals "same", ignoring case. It is passed
            // to every buildVideoItem call.
            effectConfig.sameOverlay = jsonObj.getString("overlaytype").equalsIgnoreCase("same");

            JSONArray jsonArray = jsonObj.getJSONArray("seconddetails");
            effectConfig.secondDetails = new SecondDetail[jsonArray.length()];

            int element = 0;
            int totalElements = 0;
            int prevElement = 0;
            int[] duration = new int[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object1 = jsonArray.getJSONObject(i);
                SecondDetail secondDetail = new SecondDetail();
                secondDetail.seconds = object1.getString("sec");
                secondDetail.color1 = object1.getString("color1");
                secondDetail.color2 = object1.getString("color2");
                effectConfig.secondDetails[i] = secondDetail;

                // "sec" is parsed with Integer.parseInt. A non-numeric value throws
                // NumberFormatException, which the JSONException catch below does not handle.
                element = Integer.parseInt(object1.getString("sec")) - (prevElement + 1);
                duration[i] = element;
                totalElements = totalElements + element;
                prevElement = Integer.parseInt(object1.getString("sec"));

            }

            effectConfig.durations = duration;
            effectConfig.maxIndex = duration.length - 1;
            effectConfig.totalDuration = totalElements;


        } catch (JSONException e) {
            // On a JSON error only the stack trace is printed. effectConfig may then be null, or
            // set without durations and maxIndex.
            e.printStackTrace();
        }


    }

    /**
     * Each button reads outputPath when clicked, not when it is wired, so it shares the latest
     * export. The three app buttons check that the package is installed first. The more button
     * passes a null package.
     */
    private void setupShareButtons() {

        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CustomMethods.isPackageInstalled(MultiPhotoActivity.this, AppConstants.WHATSAPP_PACKAGE)) {
                    CustomMethods.shareVideo(MultiPhotoActivity.this, AppConstants.WHATSAPP_PACKAGE, outputPath);
                } else {
                    Toast.makeText(MultiPhotoActivity.this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CustomMethods.isPackageInstalled(MultiPhotoActivity.this, AppConstants.FACEBOOK_PACKAGE)) {
                    CustomMethods.shareVideo(MultiPhotoActivity.this, AppConstants.FACEBOOK_PACKAGE, outputPath);
                } else {
                    Toast.makeText(MultiPhotoActivity.this, "Facebook is not installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CustomMethods.isPackageInstalled(MultiPhotoActivity.this, AppConstants.INSTAGRAM_PACKAGE)) {
                    CustomMethods.shareVideo(MultiPhotoActivity.this, AppConstants.INSTAGRAM_PACKAGE, outputPath);
                } else {
                    Toast.makeText(MultiPhotoActivity.this, "Instragam is not installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomMethods.shareVideo(MultiPhotoActivity.this, null, outputPath);
            }

        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo picker's result code 786 with RESULT_OK is handled here. super is called
        // in every case.
        if (requestCode == 786 && resultCode == RESULT_OK) {

            if (data != null) {

                ArrayList<String> mUrlList = data.getStringArrayListExtra("PickImageArray");
                Log.w("ImagePAth", "mUrlList: " + mUrlList.size());

                // The number of slots fixes how many paths photoPaths ends up with, whatever the
                // number of picks.
                int mTotalPhotos = effectConfig.maxIndex + 1;
                int mPickPhotos = mUrlList.size();
                photoPaths.clear();

                // With fewer picks than slots, the picks repeat in order. Five slots with picks a
                // and b fill a, b, a, b, a: indices 2, 3 and 4 map to 2 % 2, 3 % 2 and 4 % 2.
                if (mPickPhotos < mTotalPhotos) {
                    int countN = mTotalPhotos - mPickPhotos;

                    // mPickPhotos + countN equals mTotalPhotos, so this loop fills every slot.
                    for (int i = 0; i < (mPickPhotos + countN); i++) {
                        if (i < mPickPhotos) {
                            // photoPaths was cleared above, so a second pick replaces an earlier one.
                            photoPaths.add(mUrlList.get(i));
                        } else {
                            photoPaths.add(mUrlList.get(i % mUrlList.size()));
                        }
                    }
                } else if (mPickPhotos >= mTotalPhotos) {
                    // With more picks than slots, only the first mTotalPhotos picks are kept and
                    // the rest are dropped.
                    for (int i = 0; i < mTotalPhotos; i++) {
                        photoPaths.add(mUrlList.get(i));
                    }
                }
                Log.w("addedPhotos", "processingImages Size: " + photoPaths.size() + "\tmTotalPhotos: " + mTotalPhotos + "\tmPickPhotos: " + mPickPhotos);
                // Once the slots are filled, the user chooses between rendering now and watching
                // an ad first.
                showRenderDialog(MultiPhotoActivity.this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The large banner is paused and resumed with the activity. It is null-checked in case a
     * lifecycle call arrives before initViews has assigned it.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * getRewardedVideoAdInstance returns a shared instance, so the listener is removed here to
     * stop later reward callbacks reaching this activity.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        rewardedAd.setRewardedVideoAdListener(null);
    }

    /**
     * The toolbar's up arrow is routed through onBackPressed, which also calls finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // Dialog Code Start

    private void showRenderDialog(final Activity activity) {
        // Shows a non-cancelable dialog with two choices. Render sets needsAd to true and starts
        // at once. Watch goes through showRewardAd, which shows the reward ad or falls back to the
        // interstitial, or renders straight away when neither is loaded. Either way the dialog is
        // dismissed.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_render);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back and outside taps do nothing. One of the two buttons must be
        // used.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        // Attributes are applied after show(). The final size is WRAP_CONTENT both ways, replacing
        // the MATCH_PARENT width set above.
        window.setAttributes(lp);

        ImageView imgRender = (ImageView) dialog.findViewById(R.id.imgRender);
        ImageView imgWatch = (ImageView) dialog.findViewById(R.id.imgWatch);

        imgRender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // needsAd is set before startRender, because createImages reads it for every saved
                // frame.
                needsAd = true;
                dismissDialog(dialog);
                startRender();
            }
        });


        imgWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no ad is loaded, showRewardAd can start the render before this dialog is
                // dismissed.
                showRewardAd();
                dismissDialog(dialog);

            }
        });
    }


    /**
     * Accepts null and cancels only a dialog that is still showing, so a second call does nothing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    // Dialog Code End

    public static class CrashLogger implements Thread.UncaughtExceptionHandler {
        // The default handler before this one. A CrashLogger there passes on its own, so a reopened
        // screen does not chain to itself.
        private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger
                ? ((CrashLogger) Thread.getDefaultUncaughtExceptionHandler()).previous : Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // On OutOfMemoryError a heap dump is written first, into the app's own files. If the
            // dump fails, that is only logged.
            if (e.getClass().equals(OutOfMemoryError.class)) {
                try {
                    Log.e("OutOfMemoryError","******************************************************************************");
                    Debug.dumpHprofData(new File(Application.getInstance().getFilesDir(), "dump.hprof").getPath());
                } catch (IOException exep) {
                    exep.printStackTrace();
                }
            }
            // The trace is always printed. Without an earlier handler, nothing more is done here.
            e.printStackTrace();
            if (previous != null) previous.uncaughtException(t, e);
        }
    }
    // Admob Reward Ads

    private void initRewardAds() {
        // Gets the shared rewarded instance and starts its load, then attaches the listener. The
        // listener drives the reward path: a grant sets the flags, close starts the render, and a
        // failed load triggers the interstitial load.
        CustomMethods.logInfo(rewardTag, "AdmobRewardInit() Call.....");
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardAd();
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                CustomMethods.logInfo(rewardTag, "onRewardedVideoAdLoaded()");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                CustomMethods.logInfo(rewardTag, "onRewardedVideoAdOpened()");
            }

            @Override
            public void onRewardedVideoStarted() {
                CustomMethods.logInfo(rewardTag, "onRewardedVideoStarted()");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                CustomMethods.logInfo(rewardTag, "onRewardedVideoAdClosed()");
                // The render starts only after the ad has closed and only if onRewarded ran first.
                // Closing early without a reward starts nothing.
                if (renderAfterReward) {
                    renderAfterReward = false;
                    startRender();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                CustomMethods.logInfo(rewardTag, "onRewardedVideoCompleted()");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    CustomMethods.logInfo(rewardTag, "REWARD_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    CustomMethods.logInfo(rewardTag, "REWARD_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    CustomMethods.logInfo(rewardTag, "REWARD_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    CustomMethods.logInfo(rewardTag, "REWARD_ERROR_CODE_NETWORK_ERROR");
                } else {
                    CustomMethods.logInfo(rewardTag, "onAdFailedToLoad:" + errorCode);
                }
                // This is the only place the interstitial is loaded and given the listener below.
                // Until a rewarded load fails, isLoaded() in showInterstitialAd stays false.
                loadInterstitialAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                CustomMethods.logInfo(rewardTag, "onRewarded()");
                // Rendering is not started here. needsAd and renderAfterReward are set, and
                // onRewardedVideoAdClosed acts on them.
                needsAd = false;
                renderAfterReward = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                CustomMethods.logInfo(rewardTag, "onRewardedVideoAdLeftApplication()");
            }
        });
    }


    /**
     * Called only from initRewardAds, so in this code the rewarded ad is loaded once per screen.
     */
    private void loadRewardAd() {
        CustomMethods.logInfo(rewardTag, "loadAdmobRewardedVideoAd() Call.....");

        rewardedAd.loadAd(getString(R.string.reward_video), new AdRequest.Builder().build());
    }

    /**
     * Fallback order is reward ad, then interstitial, then an immediate render without an ad
     * inside showInterstitialAd.
     */
    private void showRewardAd() {
        CustomMethods.logInfo(rewardTag, "ShowAdmobRewardAds() Call.....");

        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            showInterstitialAd();
        }
    }

    // Admob Interstitial

    private void loadInterstitialAd() {

        // Called only when a rewarded load fails. The listener attached below starts the render
        // with needsAd false once the interstitial closes.
        CustomMethods.logInfo(rewardTag, "loadIntersAd() Call.....");

        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                CustomMethods.logInfo(rewardTag, "RewardVideo_Inter_onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    CustomMethods.logInfo(rewardTag, "ADMOB_INTER_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    CustomMethods.logInfo(rewardTag, "ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    CustomMethods.logInfo(rewardTag, "ADMOB_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    CustomMethods.logInfo(rewardTag, "ADMOB_INTER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    CustomMethods.logInfo(rewardTag, "ADMOB_onAdFailedToLoad:" + errorCode);
                }
            }

            // Closing the interstitial counts like a granted reward: needsAd is cleared and the
            // render starts.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                needsAd = false;
                startRender();
            }


        });
    }

    /**
     * Shows the interstitial if it has loaded. Otherwise the render starts at once with needsAd
     * false, so the user is never left without a render.
     */
    private void showInterstitialAd() {

        CustomMethods.logInfo(rewardTag, "ShowIntersAds() Call.....");

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            CustomMethods.logInfo(rewardTag, "RewardVideo_Inter_Display");
        } else {
            needsAd = false;
            startRender();
        }
    }

}
