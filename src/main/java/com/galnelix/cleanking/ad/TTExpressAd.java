/*
 * Requests one template ad from the TT SDK, with its width set to the screen width, and hands the
 * first ad returned to the listener. An SDK error becomes onAdLoadFailed. Nothing is held between
 * calls, so onDestroy has nothing to release.
 */
package com.galnelix.cleanking.ad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class TTExpressAd implements IAdLoader {
    private static final String TAG = "TTExpressAd";
    private Activity mActivity;

    public TTExpressAd(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void loadAd(final IAdListener listener) {

        // Without an ad manager the method returns and the listener hears nothing, neither success
        // nor failure.
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        if (ttAdManager == null) {
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(mActivity);
        // The width is the screen width converted from pixels to dp, and the height is passed as
        // 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_EXPRESS_CODE_ID")  //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DeviceUtil.px2dp(mActivity,DeviceUtil.getScreenWidth(mActivity)), 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(480, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load muban error : " + code + ", " + message);
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e(TAG, "onNativeExpressAdLoad");
                // A null or empty list ends the request with no callback at all.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                if (listener != null) {
                    listener.onAdLoaded(ads.get(0));
                }
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
