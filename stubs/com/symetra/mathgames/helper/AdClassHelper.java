package com.symetra.mathgames.helper;

import android.app.Activity;

/**
 * Stand-in for the ad network's helper: the ad network is not rebuilt here, so this shows no ad.
 * It keeps the calls that the screens make, and isFullScreenAdShown stays false since no ad is
 * ever shown.
 */
public class AdClassHelper {

    public static boolean isFullScreenAdShown = false;

    public AdClassHelper(Activity activity) {
    }

    public void showInterstitialAd() {
    }

    public void onExit() {
    }
}
