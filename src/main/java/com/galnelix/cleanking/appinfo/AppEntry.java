/*
 * Holds an app's name, package name, icon and a long size, all set once by the constructor and
 * exposed only through getters.
 */
package com.galnelix.cleanking.appinfo;

import android.graphics.drawable.Drawable;

public class AppEntry {
    private String name;
    private String packageName;
    private Drawable icon;
    private long size;

    public AppEntry(String name, String packageName, Drawable icon, long size) {
        this.size = size;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }


    public long getSize() {
        return size;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
