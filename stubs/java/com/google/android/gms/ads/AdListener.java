// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not to be had here).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
