/*
 * Races two ad networks' loaders and hands one result to the caller's listener. The constructor
 * builds a GDT and a TT loader for splash or express use and picks one network at random. loadAd
 * starts the chosen loader (splash) or both (express) and schedules a timeout. Every load result
 * is turned into a handler message, so the shared state (latest ad, timeout flag, failure count,
 * delivered flag) changes only inside handleMessage. Before the timeout only the chosen network's
 * ad is delivered; after it, whatever ad is on hand goes out, and the listener hears of success at
 * most once.
 */
package com.galnelix.cleanking.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AdLoadMgr {

    public static final int TYPE_SPLASH = 1;
    public static final int TYPE_EXPRESS = 2;

    private int mLoadType;
    /**
     * Latest ad received from either loader; each arrival overwrites it, and it is the value
     * handed to the listener.
     */
    private Object mAd;
    /**
     * Network whose ad is preferred before the timeout, drawn at random once per instance.
     */
    private boolean mChooseTT;
    private IAdListener mAdListener;
    private IAdLoader mGDTAdLoader;
    private IAdLoader mTTAdLoader;

    /**是否已超时*/
    private AtomicBoolean mTimeout = new AtomicBoolean();
    /**加载ad全部失败的次数*/
    private AtomicInteger mLoadFailedCount = new AtomicInteger(0);

    private static final int MSG_AD_COMING = 0x11;
    private static final int MSG_TIME_OUT = MSG_AD_COMING + 1;
    private static final int MSG_LOAD_AD_ERROR = MSG_TIME_OUT + 1;
    /**
     * Set on the first delivery, so onAdLoadSuccess reports at most one ad per instance.
     */
    private boolean mHasCallBack;

    private final WeakHandler weakHandler = new WeakHandler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message message) {
            Log.e("ExpressAd", " message == " + message.what);
            switch (message.what) {
                case MSG_AD_COMING:
                    // Example in express mode with TT chosen: a GDT ad arriving at 1 s is stored
                    // here but not delivered, and a TT ad at 2 s replaces it and is delivered. If
                    // no TT ad comes, the timeout at 3000 ms delivers the stored GDT ad.
                    mAd = message.obj;
                    //超时前只展示选中的一方的广告
                    if (!mTimeout.get()) {
                        if (mChooseTT) {
                            if (isTTAd(mAd)) {
                                onAdLoadSuccess(mAd);
                            }
                        } else {
                            if (isGdtAd(mAd)) {
                                onAdLoadSuccess(mAd);
                            }
                        }
                    } else {
                        onAdLoadSuccess(mAd);
                    }
                    break;
                case MSG_TIME_OUT:
                    // An ad from the unchosen network that arrived early is delivered here; with
                    // none, setting the flag lets the next arrival from either network through.
                    if (mAd != null) {
                        onAdLoadSuccess(mAd);
                    }
                    mTimeout.set(true);
                    break;
                case MSG_LOAD_AD_ERROR:
                    // Failure is reported once, when every loader fetched has failed: both in
                    // express mode, the one chosen in splash mode. Any further failures are not reported.
                    mLoadFailedCount.set(mLoadFailedCount.get() + 1);
                    if (mLoadFailedCount.get() == (mLoadType == TYPE_SPLASH ? 1 : 2) && mAdListener != null) {
                        mAdListener.onAdLoadFailed();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Milliseconds, since it is the delay given to sendEmptyMessageDelayed.
     */
    private static final int TIME_OUT = IAdLoader.TIME_OUT;

    public AdLoadMgr(Activity activity, int loadType, ViewGroup vAdContainer, IAdListener adListener) {
        this.mAdListener = adListener;
        this.mLoadType = loadType;
        if (loadType == TYPE_EXPRESS) {
            mGDTAdLoader = new GdtExpressAd(activity);
            mTTAdLoader = new TTExpressAd(activity);
        } else {
            mGDTAdLoader = new GdtSplashAd(activity, vAdContainer, null);
            // Fully qualified because the imported SDK type with the same simple name is the one
            // isTTAd checks for.
            mTTAdLoader = new com.galnelix.cleanking.ad.TTSplashAd(activity);
        }

        Random random = new Random();
        mChooseTT = random.nextBoolean();
        Log.e("ExpressAd", " random == " + mChooseTT);
    }

    private void fetchGDTAd() {
        // Results are posted to the handler rather than acted on here, so they pass through the
        // same choice and timeout logic as every other result.
        mGDTAdLoader.loadAd(new IAdListener() {
            @Override
            public void onAdLoaded(Object ad) {
                Message message = weakHandler.obtainMessage();
                message.what = MSG_AD_COMING;
                message.obj = ad;
                weakHandler.sendMessageAtTime(message, 0);
            }

            @Override
            public void onAdLoadFailed() {
                Message message = weakHandler.obtainMessage();
                message.what = MSG_LOAD_AD_ERROR;
                weakHandler.sendMessageAtTime(message, 0);
            }

            @Override
            public void onSplashAdDismiss() {
                if (mAdListener != null) {
                    mAdListener.onSplashAdDismiss();
                }
            }

            @Override
            public void onSplashAdTick(long millisUntilFinished) {

            }

        });
    }

    private void fetchTTAd() {
        mTTAdLoader.loadAd(new IAdListener() {
            @Override
            public void onAdLoaded(Object ad) {
                Message message = weakHandler.obtainMessage();
                message.what = MSG_AD_COMING;
                message.obj = ad;
                weakHandler.sendMessageAtTime(message, 0);
            }

            @Override
            public void onAdLoadFailed() {
                Message message = weakHandler.obtainMessage();
                message.what = MSG_LOAD_AD_ERROR;
                weakHandler.sendMessageAtTime(message, 0);
            }

            @Override
            public void onSplashAdDismiss() {
                if (mAdListener != null) {
                    mAdListener.onSplashAdDismiss();
                }
            }

            @Override
            public void onSplashAdTick(long millisUntilFinished) {

            }
        });
    }

    public void destroy() {
        mAdListener = null;
        if (mGDTAdLoader != null) {
            mGDTAdLoader.onDestroy();
        }
        if (mTTAdLoader != null) {
            mTTAdLoader.onDestroy();
        }

        // This drops the pending timeout and any queued results; with the listener dropped too, it
        // gets no load callback after destroy.
        weakHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The failure count, timeout flag and delivered flag are never reset, so once one ad has been
     * reported a second call on the same instance cannot deliver again.
     */
    public void loadAd() {
        if (mLoadType == TYPE_SPLASH) {
            if (mChooseTT) {
                fetchTTAd();
            } else {
                fetchGDTAd();
            }
        } else {
            //同时拉取两个三方 ，择优展示
            fetchTTAd();
            fetchGDTAd();
        }
        // Scheduled after the requests are issued, on the same handler as their results.
        weakHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
    }

    /**
     * Matches the GDT SDK's splash, reward video and express data types.
     */
    private boolean isGdtAd(Object ad) {
        return ad instanceof SplashAD || ad instanceof ExpressRewardVideoAD || ad instanceof NativeExpressADData2;
    }

    private boolean isTTAd(Object ad) {
        return ad instanceof TTSplashAd || ad instanceof TTRewardVideoAd || ad instanceof TTNativeExpressAd;
    }

    /**
     * Hands on mAd rather than the argument; every caller passes mAd, so the two agree.
     */
    private void onAdLoadSuccess(Object ad) {
        if (mHasCallBack) {
            return;
        }

        if (mAdListener != null) {
            mHasCallBack = true;
            mAdListener.onAdLoaded(mAd);
        }
    }
}
