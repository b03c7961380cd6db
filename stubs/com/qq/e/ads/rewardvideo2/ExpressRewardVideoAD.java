// Stand-in for the Tencent GDT ad SDK's ExpressRewardVideoAD: the type of a reward video ad; none is ever loaded here.
package com.qq.e.ads.rewardvideo2;

public class ExpressRewardVideoAD {
}
