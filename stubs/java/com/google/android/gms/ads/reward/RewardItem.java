// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem (not to be had here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
