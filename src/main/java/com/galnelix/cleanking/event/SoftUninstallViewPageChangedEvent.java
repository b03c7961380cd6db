/*
 * Carries the page number the uninstall screen switched to.
 */
package com.galnelix.cleanking.event;

/**
 * 软件卸载页切换事件
 */
public class SoftUninstallViewPageChangedEvent {
    public int page;

    public SoftUninstallViewPageChangedEvent(int page) {
        this.page = page;
    }
}
