package com.google.android.gms.ads.reward;

/**
 * Stand-in for the reward a video gives; the game reads nothing from it.
 */
public interface RewardItem {
}
