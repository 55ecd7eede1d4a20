// Stand-in for PRDownloader's com.downloader.OnPauseListener (the library cannot be had here).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
