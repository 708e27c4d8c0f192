// Stand-in for the outside ads library's RewardItem, not the real one. The app only receives it
// in RewardedVideoAdListener.onRewarded and reads nothing from it; the stand-in never grants one.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
