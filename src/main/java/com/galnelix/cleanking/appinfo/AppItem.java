/*
 * Mutable holder for one listed app: name, package name and icon through setters and getters, plus
 * hidden and checked flags. The flags are public fields as well, so direct writes and the setters
 * change the same state.
 */
package com.galnelix.cleanking.appinfo;

import android.graphics.drawable.Drawable;

public class AppItem {
    private String packageName;
    private String name;
    private String path;
    private Drawable icon;
    public boolean hidden;
    public boolean checked;

    public AppItem() {

    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

}
