package com.galnelix.cleanking.fragment;

/**
 * 懒加载接口
 */

public interface LazyLoadable {

    /**
     * 懒加载真正触发加载数据
     */
    void loadData();
}
