package com.melsazo.lyricalvideostatusmakerapp.effects;

import android.graphics.Bitmap;

/**
 * A prepared photo (srcBitmap) and, for a resized transition pair, the next one (destBitmap).
 * position is the index in Application.listItems of the frame that uses it.
 */
public class RenderResult {
    public Bitmap srcBitmap;
    public Bitmap destBitmap;
    public int position;
}
