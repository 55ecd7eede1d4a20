package com.melsazo.lyricalvideostatusmakerapp.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image URL into an ImageView through Glide, bound to the given context's lifecycle.
 */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void loadImage(String url, ImageView target) {
        Glide.with(context).load(url).into(target);
    }
}
