package com.galnelix.cleanking.bean;

import android.graphics.drawable.Drawable;

/**
 * One running process. memory is in bytes. checked starts true, so a clean kills a process
 * unless it is unticked.
 */
public class AppProcessInfo {

    public String processName;
    public int pid;
    public int uid;
    public boolean isSystem;
    public Drawable icon;
    public String appName;
    public long memory;
    public boolean checked = true;

    public AppProcessInfo(String processName, int pid, int uid) {
        this.processName = processName;
        this.pid = pid;
        this.uid = uid;
    }
}
