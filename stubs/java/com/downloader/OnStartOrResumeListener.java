// Stand-in for PRDownloader's com.downloader.OnStartOrResumeListener (the library cannot be had here).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
