package com.galnelix.cleanking.model;

/**********************
 * 存储空间
 */

public class StorageSize {

    /**
     * 后缀
     */
    public String suffix;

    /**
     * 值
     */
    public float value;
}
