/*
 * Contract for each network's loader; TIME_OUT is a delay in milliseconds.
 */
package com.galnelix.cleanking.ad;

public interface IAdLoader {

    /**超时*/
    int TIME_OUT = 3000;

    /**
     * 开始拉取广告
     *
     */
    void loadAd(IAdListener adListener);

    /**
     * destroy
     */
    void onDestroy();


}
