package com.melsazo.lyricalvideostatusmakerapp.VideoPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView driven by a UniversalMediaController, reporting start, pause and buffering to a
 * VideoViewCallback.
 */
public class UniversalVideoView extends VideoView {
    private UniversalMediaController mediaController;
    private VideoViewCallback videoViewCallback;
    private MediaPlayer mediaPlayer;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (mediaController != null) {
                    mediaController.refresh();
                }
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (videoViewCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    videoViewCallback.onBufferingStart(mp);
                } else if (videoViewCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    videoViewCallback.onBufferingEnd(mp);
                }
                return false;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        videoViewCallback = callback;
    }

    /**
     * Before the video is prepared this only asks for playback; the view calls it again once
     * prepared, and only then the callback hears onStart.
     */
    @Override
    public void start() {
        super.start();
        if (mediaController != null) {
            mediaController.refresh();
        }
        if (videoViewCallback != null && isPlaying()) {
            videoViewCallback.onStart(mediaPlayer);
        }
    }

    /**
     * The callback hears onPause only when playback really paused, after the pause.
     */
    @Override
    public void pause() {
        boolean wasPlaying = isPlaying();
        super.pause();
        if (mediaController != null) {
            mediaController.refresh();
        }
        if (videoViewCallback != null && wasPlaying) {
            videoViewCallback.onPause(mediaPlayer);
        }
    }

    /**
     * Stops playback and releases the player.
     */
    public void closePlayer() {
        stopPlayback();
    }

    public interface VideoViewCallback {
        // Never called: this view has no full-screen mode.
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
