package com.melsazo.lyricalvideostatusmakerapp.Exomedia.listener;

/**
 * Told by the Exomedia VideoView when its video has played to the end.
 */
public interface OnCompletionListener {
    void onCompletion();
}
