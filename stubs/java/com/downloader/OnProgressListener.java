// Stand-in for PRDownloader's com.downloader.OnProgressListener (the library cannot be had here).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
