/*
 * Wraps a platform VideoView and a UniversalMediaController inflated from one layout, and passes
 * the player's prepared and completion events on to optional app listeners. The constructor
 * inflates the layout, builds the text controls and then wires the player, in that order, because
 * the last two steps look up views that the layout supplies. Each playback command goes to the
 * platform view first and then refreshes the controller, so its button, seek bar and times show
 * the new state. That refresh also starts or stops the controller's one-second updates.
 */
package com.melsazo.lyricalvideostatusmakerapp.Exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Exomedia.listener.OnCompletionListener;
import com.melsazo.lyricalvideostatusmakerapp.Exomedia.listener.OnPreparedListener;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.VideoPlayer.UniversalMediaController;

/**
 * A video player with controls laid over it: the song name, the view/share/use counts in a social
 * row, and a play/pause/seek bar.
 */
public class VideoView extends RelativeLayout {
    private android.widget.VideoView videoView;
    private UniversalMediaController mediaController;
    private VideoControls videoControls;
    /**
     * Both listener fields are read only when the player event fires, so a listener set after
     * initPlayer still hears it; while a field is null, its event is dropped.
     */
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.exomedia_video_view, this);
        // This must come after the inflate: VideoControls looks up its TextViews in field
        // initializers, so if it were built earlier they would all be null.
        videoControls = new VideoControls();
        initPlayer();
    }

    /**
     * Connects the player to the controller and to this view's listeners. The constructor calls
     * it; calling it again changes nothing.
     */
    public void initPlayer() {
        videoView = (android.widget.VideoView) findViewById(R.id.exomedia_video);
        mediaController = (UniversalMediaController) findViewById(R.id.exomedia_controller);
        // Hands the controller its player before any event. setMediaPlayer refreshes at once, so
        // the seek bar stays disabled with a zero end time until the video is prepared.
        mediaController.setMediaPlayer(videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is known only once the video is prepared, so this refresh is what
                // enables the seek bar and fills in the end time.
                mediaController.refresh();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void start() {
        videoView.start();
        // A refresh while playing posts the controller's one-second update, so the bar then moves
        // on its own.
        mediaController.refresh();
    }

    public void pause() {
        videoView.pause();
        // After a pause isPlaying is false, so this refresh removes the pending update and posts
        // no new one, which freezes the bar.
        mediaController.refresh();
    }

    /**
     * Plays the current video again from its start.
     */
    public void restart() {
        // The seek comes before start so playback resumes from zero rather than from where it
        // stopped; start then refreshes the controller.
        videoView.seekTo(0);
        start();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        mediaController.refresh();
    }

    /**
     * Drops the current video, so the view is ready for a new one.
     */
    public void reset() {
        stopPlayback();
    }

    /**
     * Frees the player; a later setVideoURI opens it again.
     */
    public void release() {
        videoView.suspend();
    }

    public class VideoControls {
        private TextView songName = (TextView) findViewById(R.id.exomedia_song_name);
        private TextView viewCount = (TextView) findViewById(R.id.exomedia_view_count);
        private TextView shareCount = (TextView) findViewById(R.id.exomedia_share_count);
        private TextView useCount = (TextView) findViewById(R.id.exomedia_use_count);

        public void setSongName(String name) {
            songName.setText(name);
        }

        public void setViewCount(String count) {
            viewCount.setText(count);
        }

        public void setShareCount(String count) {
            shareCount.setText(count);
        }

        public void setUseCount(String count) {
            useCount.setText(count);
        }

        public View getSocialLayout() {
            return findViewById(R.id.exomedia_social_layout);
        }
    }
}
