// Stand-in for PRDownloader's com.downloader.Error (the library cannot be had here): why a download failed.
package com.downloader;

public class Error {
    private final Exception cause;

    public Error(Exception cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "Error: " + cause;
    }
}
