// Stand-in for the Pangle (ByteDance) ad SDK's TTRewardVideoAd: the type of a reward video ad; none is ever loaded here.
package com.bytedance.sdk.openadsdk;

public interface TTRewardVideoAd {
}
