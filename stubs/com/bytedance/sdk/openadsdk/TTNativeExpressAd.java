// Stand-in for the Pangle (ByteDance) ad SDK's TTNativeExpressAd: the type of an express ad; none is ever loaded here.
package com.bytedance.sdk.openadsdk;

public interface TTNativeExpressAd {
}
