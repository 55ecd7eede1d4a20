package com.melsazo.lyricalvideostatusmakerapp.Exomedia.listener;

/**
 * Told by the Exomedia VideoView when its video is ready to play.
 */
public interface OnPreparedListener {
    void onPrepared();
}
