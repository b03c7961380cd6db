/*
 * Pairs a display label with a float percent value.
 */
package com.galnelix.cleanking.appinfo;

/**
 * 进度条目
 */
public class ProgressItem {
    public String label;
    public float percent;
}
