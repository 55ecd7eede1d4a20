/*
 * Shows and drives a MediaPlayerControl: the button toggles play and pause, dragging the bar
 * seeks, and refresh copies position, duration and play state into the views. While the player
 * plays, refresh posts this object as a Runnable one second ahead. The updates repeat until a
 * refresh finds the player stopped or the view leaves the window. setMediaPlayer must run before
 * the first refresh or tap, because both use the player.
 */
package com.melsazo.lyricalvideostatusmakerapp.VideoPlayer;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.R;

/**
 * Play/pause button, seek bar and elapsed/total time for a player. It shows the player's state when
 * refreshed, and again every second while the player plays.
 */
public class UniversalMediaController extends FrameLayout implements Runnable, SeekBar.OnSeekBarChangeListener {
    private MediaController.MediaPlayerControl player;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView endTime;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.universal_media_controller, this);
        playButton = (ImageView) findViewById(R.id.universal_play);
        seekBar = (SeekBar) findViewById(R.id.universal_seek);
        currentTime = (TextView) findViewById(R.id.universal_current_time);
        endTime = (TextView) findViewById(R.id.universal_end_time);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                refresh();
            }
        });
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        refresh();
    }

    public void refresh() {
        // Drops any pending tick first, so repeated refreshes leave at most one update queued
        // instead of stacking several.
        removeCallbacks(this);
        // A player that is not prepared reports a duration of -1.
        int duration = Math.max(player.getDuration(), 0);
        int position = player.getCurrentPosition();
        seekBar.setEnabled(duration > 0);
        // Example: position 50 000 ms of a 200 000 ms video gives 250 of 1000. The long keeps 1000
        // × position from overflowing int for positions past about 35 minutes, and a zero duration
        // skips the division.
        seekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        currentTime.setText(DateUtils.formatElapsedTime(position / 1000));
        endTime.setText(DateUtils.formatElapsedTime(duration / 1000));
        playButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (player.isPlaying()) {
            postDelayed(this, 1000);
        }
    }

    @Override
    public void run() {
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The bar runs 0..1000 over the video's length.
        if (fromUser) {
            // Only user drags seek, because the setProgress in refresh also fires this listener
            // and seeking then would fight playback. Example: progress 250 on a 200 000 ms video
            // seeks to 50 000 ms.
            player.seekTo((int) ((long) player.getDuration() * progress / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
