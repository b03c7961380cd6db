/*
 * Carries the name of a fully uninstalled package, never an update.
 */
package com.galnelix.cleanking.event;

/**
 * 应用卸载事件
 */
public class PackageRemovedEvent {
    public String packageName;

    public PackageRemovedEvent(String packageName) {
        this.packageName = packageName;
    }
}
