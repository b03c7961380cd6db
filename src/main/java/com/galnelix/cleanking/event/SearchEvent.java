/*
 * Carries the keyword of one search, exactly as it was given.
 */
package com.galnelix.cleanking.event;

/**
 * 搜索事件
 */
public class SearchEvent {
    public String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }
}
