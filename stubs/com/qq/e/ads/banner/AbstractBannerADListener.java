// Stand-in for the Tencent GDT ad SDK's AbstractBannerADListener: callbacks of a banner request.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onADReceiv();

    public abstract void onNoAD(AdError error);
}
