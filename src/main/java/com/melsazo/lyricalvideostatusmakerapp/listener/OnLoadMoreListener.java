package com.melsazo.lyricalvideostatusmakerapp.listener;

/**
 * Called by VideoAdapter when the list is scrolled near its end, so the next page can be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
