// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (not to be had here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
