/*
 * Requests one GDT native express ad sized to the screen width and hands the first returned item
 * to the listener. That item is kept so onDestroy can release it, and a load with no ad is passed
 * on as onAdLoadFailed.
 */
package com.galnelix.cleanking.ad;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtExpressAd implements IAdLoader {

    private static final String TAG = GdtExpressAd.class.getSimpleName();
    private Activity mActivity;
    private NativeExpressADData2 mNativeExpressADData2;

    public GdtExpressAd(Activity activity) {
        mActivity = activity;
    }

    private VideoOption2 getVideoOption() {
        VideoOption2.Builder builder = new VideoOption2.Builder();

        // Videos never autoplay and stay muted both inline and on the detail page.
        builder.setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.NEVER)
                .setAutoPlayMuted(true).setDetailPageMuted(true)
                .setMaxVideoDuration(0).setMinVideoDuration(0);
        return builder.build();
    }

    @Override
    public void loadAd(IAdListener adListener) {
        NativeExpressAD2 ad = new NativeExpressAD2(mActivity, "YOUR_GDT_EXPRESS_POS_ID", new NativeExpressAD2.AdLoadListener() {
            @Override
            public void onLoadSuccess(List<NativeExpressADData2> list) {
                Log.e(TAG, "onLoadSuccess");
                // Relies on the list holding at least one entry; the same item is kept for release
                // and sent to the listener.
                mNativeExpressADData2 = list.get(0);
                if (adListener != null) {
                    adListener.onAdLoaded(list.get(0));
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "onNoAD errorCode ==" + adError.getErrorCode() + " errorMsg == " + adError.getErrorMsg());
                if (adListener != null) {
                    adListener.onAdLoadFailed();
                }
            }
        });
        // The width is the screen width converted from pixels to dp; the height is passed as 0.
        ad.setAdSize(DeviceUtil.px2dp(mActivity, DeviceUtil.getScreenWidth(mActivity)), 0);
        ad.setVideoOption2(getVideoOption());
        ad.loadAd(1);

        /**
         * 释放前一个广告的资源
         */
        onDestroy();
    }

    /**
     * Releases only the most recently received item, if any.
     */
    @Override
    public void onDestroy() {
        if (mNativeExpressADData2 != null) {
            Log.d(TAG, "destroyAD");
            mNativeExpressADData2.destroy();
        }
    }
}
