// Stand-in for PRDownloader's com.downloader.Status (the library cannot be had here).
package com.downloader;

public enum Status { RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN }
