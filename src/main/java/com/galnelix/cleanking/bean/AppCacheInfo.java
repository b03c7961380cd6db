/*
 * Links a package name to a cache path, description and size.
 */
package com.galnelix.cleanking.bean;

public class AppCacheInfo {
    public String pkg;
    public String path;
    public String desc;
    public long size;
}
