/*
 * Loads one full-screen splash ad from the TT SDK and reports the result to the listener: a loaded
 * ad, an error or the SDK's own timeout. An error and a timeout both reach the listener as
 * onAdLoadFailed. The request is built and sent on the activity's UI thread. The SDK objects are
 * kept in fields but never released, so onDestroy does nothing.
 */
package com.galnelix.cleanking.ad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTSplashAd implements IAdLoader {
    private static final String TAG = "TTSplashAd";
    private Activity mActivity;
    private TTAdNative mTTAdNative;

    private AdSlot adSlot;

    /**
     * Accepted image size for the splash in pixels, 1080 by 1920 in portrait.
     */
    private static final int WIDTH = 1080;

    private static final int HEIGHT = 1920;

    public TTSplashAd(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void loadAd(final IAdListener listener) {
        // The request is posted to the UI thread, so loadAd can return before the load has
        // started.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    return;
                }
                // A missing ad manager ends the request without any callback, so SplashAdMgr
                // learns of it only through its own timer, if at all.
                TTAdManager ttAdManager = TTAdSdk.getAdManager();
                if (ttAdManager == null) {
                    return;
                }
                // A new native loader and slot are created on every call, replacing those from any
                // earlier call.
                mTTAdNative = ttAdManager.createAdNative(mActivity);
                adSlot = new AdSlot.Builder()
                        .setCodeId("YOUR_SPLASH_CODE_ID")
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(WIDTH, HEIGHT)
                        .build();
                if (mTTAdNative != null) {
                    mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            Log.e(TAG, "load splash error : " + code + ", " + message);
                            if (listener != null) {
                                listener.onAdLoadFailed();
                            }
                        }

                        @Override
                        public void onSplashAdLoad(com.bytedance.sdk.openadsdk.TTSplashAd ttSplashAd) {
                            Log.e(TAG, "onSplashAdLoad");
                            // The SDK's splash object itself is handed on, and SplashAdMgr passes
                            // it unchanged to its own listener as the loaded ad.
                            if (listener != null) {
                                listener.onAdLoaded(ttSplashAd);
                            }
                        }

                        // An SDK timeout after the 3000 ms limit below is reported as a failed load.
                        @Override
                        public void onTimeout() {
                            if (listener != null) {
                                listener.onAdLoadFailed();
                            }
                        }
                    }, TIME_OUT);
                }
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
