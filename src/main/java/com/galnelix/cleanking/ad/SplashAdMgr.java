/*
 * Shows one splash ad from one of two providers, raced against a 3000 ms timer. The constructor
 * flips a coin to pick the first provider, and loadAd starts that provider and the timer. Each
 * loader result is posted as a message to one handler, and its callback keeps the shared state:
 * the held ad, the failure count and the timeout flag. Either the first failure or the timeout
 * starts the second provider, whichever comes first. The listener gets at most one onAdLoaded, or
 * onAdLoadFailed once both providers have failed, and destroy silences anything still pending.
 */
package com.galnelix.cleanking.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashAdMgr {
    private static final int MSG_AD_COMING = 17;
    private static final int MSG_TIME_OUT = 18;
    private static final int MSG_LOAD_AD_ERROR = 19;

    private static final int TIME_OUT = 3000;

    private IAdLoader mGDTAdLoader;
    private IAdLoader mTTAdLoader;
    private IAdListener mAdListener;

    /**
     * Set on the first delivery so that a later ad from the other provider is not reported again.
     */
    private boolean mHasCallBack;

    /**
     * Last ad received, read again when the timeout message runs.
     */
    private Object mAd;

    /**
     * Set once the timeout has run; when the count was 0 the timeout already started the other
     * provider, so a later first failure must not start it again.
     */
    private AtomicBoolean mTimeout = new AtomicBoolean();

    /**
     * True means TT goes first and GDT is the fallback; false means the reverse.
     */
    private boolean mChooseTT;

    /**
     * Counts MSG_LOAD_AD_ERROR messages; at most two loads ever run, so a count of 2 means both
     * providers failed.
     */
    private AtomicInteger mLoadFailedCount = new AtomicInteger(0);

    /**
     * Loader callbacks only post messages here, so the state above is read and changed in this
     * callback, one message at a time.
     */
    private final WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.e("ExpressAd"," message == "+message.what);
            // After destroy, late results of the loaders are dropped.
            if (mAdListener == null) {
                return true;
            }
            switch (message.what) {
                case MSG_AD_COMING: {
                    mAd = message.obj;
                    onAdLoadSuccess(mAd);
                    break;
                }
                case MSG_TIME_OUT: {

                    // An ad that is held but not yet delivered is delivered now. With nothing
                    // loaded and no failure yet, the second provider gets its chance.
                    if (mAd != null) {
                        onAdLoadSuccess(mAd);
                    }else if (mLoadFailedCount.get() == 0) {
                        // Nothing loaded in time: try the other provider
                        if (mChooseTT) {
                            fetchGDTAd();
                        }else {
                            fetchTTAd();
                        }
                    }
                    mTimeout.set(true);

                    break;
                }
                case MSG_LOAD_AD_ERROR: {
                    // The first failure starts the other provider, unless the timeout already has;
                    // the second means both have failed.
                    mLoadFailedCount.set(mLoadFailedCount.get() + 1);
                    // Both providers failed
                    if (mLoadFailedCount.get() == 2) {
                        if (mAdListener != null) {
                            mAdListener.onAdLoadFailed();
                        }
                    }else if (mLoadFailedCount.get() == 1 && !mTimeout.get()) {
                        if (mChooseTT) {
                            fetchGDTAd();
                        }else {
                            fetchTTAd();
                        }
                    }
                    break;
                }
            }
            return true;
        }
    });


    /**
     * Both loaders are built at once; the coin flip fixes the provider order for this instance.
     */
    public SplashAdMgr(Activity activity, ViewGroup parent, View skipView, IAdListener listener) {
        mAdListener = listener;
        mGDTAdLoader = new GdtSplashAd(activity, parent, skipView);
        mTTAdLoader = new TTSplashAd(activity);
        mChooseTT = new Random().nextBoolean();
        Log.e("ExpressAd"," random == "+mChooseTT);
    }


    /**
     * This listener forwards countdown ticks and dismissal straight to the caller, without going
     * through the handler.
     */
    private void fetchGDTAd() {
        mGDTAdLoader.loadAd(new IAdListener() {
            @Override
            public void onAdLoaded(Object object) {
                Message msg = weakHandler.obtainMessage();
                msg.what = MSG_AD_COMING;
                msg.obj = object;
                // A time of 0 is already past, so the message is due at once and the result is
                // handled in the handler callback rather than in the loader's callback.
                weakHandler.sendMessageAtTime(msg, 0);
            }

            @Override
            public void onAdLoadFailed() {
                Message msg = weakHandler.obtainMessage();
                msg.what = MSG_LOAD_AD_ERROR;
                weakHandler.sendMessageAtTime(msg, 0);
            }

            @Override
            public void onSplashAdTick(long millisUntilFinished) {
                if (mAdListener != null) {
                    mAdListener.onSplashAdTick(millisUntilFinished);
                }
            }

            @Override
            public void onSplashAdDismiss() {
                if (mAdListener != null) {
                    mAdListener.onSplashAdDismiss();
                }
            }
        });
    }

    /**
     * Same path as fetchGDTAd, except that countdown ticks from this provider are dropped.
     */
    private void fetchTTAd() {
        mTTAdLoader.loadAd(new IAdListener() {
            @Override
            public void onAdLoaded(Object object) {
                Message msg = weakHandler.obtainMessage();
                msg.what = MSG_AD_COMING;
                msg.obj = object;
                weakHandler.sendMessageAtTime(msg, 0);
            }

            @Override
            public void onAdLoadFailed() {
                Message msg = weakHandler.obtainMessage();
                msg.what = MSG_LOAD_AD_ERROR;
                weakHandler.sendMessageAtTime(msg, 0);
            }

            @Override
            public void onSplashAdTick(long millisUntilFinished) {
            }

            @Override
            public void onSplashAdDismiss() {
                if (mAdListener != null) {
                    mAdListener.onSplashAdDismiss();
                }
            }
        });
    }

    /**
     * Delivers at most once: the flag blocks repeats, and clearing the queue removes the pending
     * timeout so it cannot start the other provider after an ad has been shown. It passes mAd,
     * which every caller has just set to the same object.
     */
    private void onAdLoadSuccess(Object object) {
        if (mHasCallBack) {
            return;
        }
        if (mAdListener != null) {
            mHasCallBack = true;
            weakHandler.removeCallbacksAndMessages(null);
            mAdListener.onAdLoaded(mAd);
        }
    }


    /**
     * Releases both loaders, drops queued messages and the listener, so no result or timeout is
     * handled afterwards.
     */
    public void destroy() {
        mAdListener = null;
        if (mGDTAdLoader != null) {
            mGDTAdLoader.onDestroy();
        }

        if (mTTAdLoader != null) {
            mTTAdLoader.onDestroy();
        }

        weakHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Meant to be called once after construction; it starts the chosen provider and the timer that
     * decides when the other provider starts.
     */
    public void loadAd() {
        if (mChooseTT) {
            fetchTTAd();
        }else {
            fetchGDTAd();
        }

        weakHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
    }

}
