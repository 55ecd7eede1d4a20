// Stand-in for PRDownloader's com.downloader.OnCancelListener (the library cannot be had here).
// onCancel has a no-op body: some callers pass an empty anonymous listener.
package com.downloader;

public interface OnCancelListener {
    default void onCancel() {
    }
}
