/*
 * Full-screen portrait player for one VideoItem passed in the launching Intent under "mList".
 * onCreate hides the action bar and status bar, then picks a downloaded sample.mp4 if one exists
 * or the item's remote URL otherwise. Once the video is prepared it starts and reports a view; on
 * completion or on the close button the screen goes back. The static helpers unwrap a Context to
 * its hosting activity, so applyFullScreen also works from wrapped contexts. The player is paused
 * in onPause and released in onDestroy.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsazo.lyricalvideostatusmakerapp.Exomedia.listener.OnCompletionListener;
import com.melsazo.lyricalvideostatusmakerapp.Exomedia.listener.OnPreparedListener;
import com.melsazo.lyricalvideostatusmakerapp.Exomedia.ui.widget.VideoView;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.File;

public class FullVideoActivity extends AppCompatActivity {
    /**
     * Global switches read by applyFullScreen; changing them affects every later caller, not just
     * this screen.
     */
    public static boolean hideActionBar = true;
    public static boolean fullScreen = true;
    private VideoView videoView;
    private ImageView closeButton;
    private String videoUrl = null;
    private VideoItem video;
    private RelativeLayout layoutRelative;
    /**
     * Hides the support action bar without animation and sets the fullscreen window flag, doing
     * each step only if its switch is on.
     */
    @SuppressLint("RestrictedApi")
    public static void applyFullScreen(Context context) {
        if (hideActionBar && getAppCompatActivity(context) != null) {
            final ActionBar actionBar = getAppCompatActivity(context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.hide();
            }
        }

        if (fullScreen) {
            getActivityWindow(context).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reports a view for type-1 items that have a sample URL; nothing is played here. With a local
     * copy, the reported key is the stored KEY_TEMP_SHARE preference, falling back to the local
     * sample.mp4 path. Without a local copy, the item id is reported.
     */
    private void playVideo(VideoItem videoEntry) {
        if (videoEntry.getItemType() == 1) {
            if (videoEntry.getSampleUrl() != null) {
                if (CustomMethods.hasSourceVideo(this,videoEntry.getSampleUrl())) {
                    String localUri = CustomMethods.getSourceFolder(this,videoEntry.getSampleUrl())
                            + File.separator + "sample.mp4";
                    String url = Preferences.getString(Preferences.KEY_TEMP_SHARE,localUri);

                    CustomMethods.reportUsedView(this, url, AppConstants.VIEW_KEY);
                    CustomMethods.logWarning("ViewEntry_Download",url+" == "+localUri);

                } else {
                    CustomMethods.reportUsedView(this, videoEntry.getId(), AppConstants.VIEW_KEY);
                    CustomMethods.logInfo("ViewEntry_Online",videoEntry.getId()+" == "+videoEntry.getSampleUrl());
                }
            }
        }
    }
    /**
     * Prefers the AppCompatActivity window, then falls back to any Activity found by getActivity.
     */
    public static Window getActivityWindow(final Context context) {

        if (getAppCompatActivity(context) != null) {
            return getAppCompatActivity(context).getWindow();
        } else {
            return getActivity(context).getWindow();
        }
    }

    /**
     * Unwraps only appcompat ContextThemeWrapper layers, recursing through base contexts until it
     * finds an AppCompatActivity or returns null.
     */
    public static AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Walks any ContextWrapper chain, not just themed ones. The Activity check comes first because
     * an Activity is itself a ContextWrapper.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full);
        applyFullScreen(this);
        // The launching Intent must carry a VideoItem under this key.
        video = (VideoItem) getIntent().getSerializableExtra("mList");
        // When the item's source folder holds a download, videoUrl becomes that folder plus
        // "/sample.mp4"; otherwise the remote sample URL is streamed as-is.
        videoUrl = CustomMethods.hasSourceVideo(this,video.getSampleUrl()) ?
                CustomMethods.getSourceFolder(this, video.getSampleUrl()) + File.separator + "sample.mp4" : video.getSampleUrl();
        closeButton = (ImageView) findViewById(R.id.imgClose);
        videoView = (VideoView) findViewById(R.id.mVideoView);
        layoutRelative = (RelativeLayout)findViewById(R.id.layoutRelative);
        videoView.initPlayer();
        ViewCompat.setTransitionName(layoutRelative, "detail:header:image");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.getVideoControls().setSongName(video.getName());

        // Only type-1 items show the social counts, formatted by formatCount; other types hide
        // that row and set every count to "0".
        if (video.getItemType() == 1) {
            videoView.getVideoControls().getSocialLayout().setVisibility(View.VISIBLE);
            videoView.getVideoControls().setViewCount(CustomMethods.formatCount(video.getViewCount()));
            videoView.getVideoControls().setShareCount(CustomMethods.formatCount(video.getShareCount()));
            videoView.getVideoControls().setUseCount(CustomMethods.formatCount(video.getUsedCount()));
        } else {
            videoView.getVideoControls().getSocialLayout().setVisibility(View.GONE);
            videoView.getVideoControls().setViewCount(String.valueOf(0));
            videoView.getVideoControls().setShareCount(String.valueOf(0));
            videoView.getVideoControls().setUseCount(String.valueOf(0));
        }
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Playback starts, and the view is reported, only after preparation, so a video
                // that never prepares is not counted.
                videoView.start();
                playVideo(video);
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Going back at the end leads to onDestroy, which releases the player.
                onBackPressed();
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void releasePlayer() {
        CustomMethods.logInfo("ExoMediaPlayer", "Release Player");
        // Setting videoView to null makes a second call a no-op; this also clears the shared
        // Application.fullScreenView reference.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release();
            videoView=null;
            Application.fullScreenView=null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomMethods.logInfo("ExoMediaPlayer", "onDestroy");
        releasePlayer();
    }

    @Override
    protected void onPause() {
        CustomMethods.logInfo("ExoMediaPlayer", "onPause");
        super.onPause();
        // videoView is still set here because onPause runs before onDestroy clears it.
        videoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only logs, together with the global debugLogging flag; playback was already paused in
        // onPause.
        CustomMethods.logWarning("ExoMediaPlayer", "onStop\t" + Application.debugLogging);
    }


}
