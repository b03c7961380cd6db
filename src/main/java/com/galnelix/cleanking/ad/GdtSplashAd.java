/*
 * Loads a GDT splash ad and shows it straight into the given container, with the work posted to
 * the UI thread. The SDK callbacks map onto IAdListener: presentation counts as a successful load
 * and passes the SplashAD object, no ad counts as failure, and dismissal and countdown ticks are
 * forwarded. Clicks, exposure and the loaded timestamp are only logged or ignored. onDestroy only
 * drops the activity reference.
 */
package com.galnelix.cleanking.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAd implements IAdLoader {

    public static final String TAG = GdtSplashAd.class.getSimpleName();
    private SplashAD mSplashAD;
    private Activity mActivity;
    private ViewGroup vAdContainer;
    private View vSkipView;

    /**
     * skipView may be null, as AdLoadMgr passes it.
     */
    public GdtSplashAd(Activity activity, ViewGroup vAdContainer, View skipView) {
        mActivity = activity;
        this.vAdContainer = vAdContainer;
        this.vSkipView = skipView;
    }

    @Override
    public void loadAd(IAdListener adListener) {
        // Posted to the UI thread; if the caller is already on it, Activity.runOnUiThread runs the
        // task at once.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onDestroy nulls mActivity, so a destroy that lands before this task runs stops
                // the ad from being created.
                if (mActivity == null) return;
                //初始化广点通开屏广告
                mSplashAD = new SplashAD(mActivity,
                        vSkipView,
                        "YOUR_GDT_SPLASH_POS_ID",
                        new SplashADListener() {

                            @Override
                            public void onADDismissed() {
                                Log.e(TAG, "onTimeout");
                                if (adListener != null) {
                                    adListener.onSplashAdDismiss();
                                }
                            }

                            @Override
                            public void onADPresent() {
                                Log.e(TAG, "onAdPresent");
                                if (adListener != null) {
                                    // Success is reported only once the ad is on screen, not when
                                    // its data loads; AdLoadMgr recognizes this SplashAD as a GDT
                                    // ad.
                                    adListener.onAdLoaded(mSplashAD);
                                }
                            }

                            @Override
                            public void onADClicked() {

                            }

                            @Override
                            public void onADTick(long millisUntilFinished) {
                                if (adListener != null) {
                                    adListener.onSplashAdTick(millisUntilFinished);
                                }
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                Log.e(TAG, "adError " + adError.getErrorCode() + " errorMsg == " + adError.getErrorMsg());
                                if (adListener != null) {
                                    adListener.onAdLoadFailed();
                                }
                            }

                            @Override
                            public void onADLoaded(long expireTimestamp) {

                            }

                            @Override
                            public void onADExposure() {
                                Log.e(TAG, "onADExposure");

                            }
                        }, 0);
                // Fetching and showing happen in one call, so there is no separate show step.
                mSplashAD.fetchAndShowIn(vAdContainer);

            }
        });
    }

    @Override
    public void onDestroy() {
        mActivity = null;
    }
}
