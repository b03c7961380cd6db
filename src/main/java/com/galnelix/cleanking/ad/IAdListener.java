/*
 * Callbacks a loader reports through: load result, splash dismissal, countdown.
 */
package com.galnelix.cleanking.ad;

public interface IAdListener {

    void onAdLoaded(Object ad);
    void onAdLoadFailed();
    void onSplashAdDismiss();
    void onSplashAdTick(long millisUntilFinished);
}
