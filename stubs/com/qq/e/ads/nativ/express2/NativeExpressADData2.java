// Stand-in for the Tencent GDT ad SDK's NativeExpressADData2: one loaded express ad (never delivered here).
package com.qq.e.ads.nativ.express2;

public interface NativeExpressADData2 {
    void destroy();
}
