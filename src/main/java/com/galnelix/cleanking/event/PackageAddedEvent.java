package com.galnelix.cleanking.event;

/**
 * 应用安装事件 (also sent when a package is replaced by an update).
 */
public class PackageAddedEvent {
    public String packageName;

    public PackageAddedEvent(String packageName) {
        this.packageName = packageName;
    }
}
