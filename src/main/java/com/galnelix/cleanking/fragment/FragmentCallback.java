package com.galnelix.cleanking.fragment;

/**
 * 页面回调: told by the hosting pager when its page becomes the selected one.
 */
public interface FragmentCallback {

    void onPageSelected();
}
