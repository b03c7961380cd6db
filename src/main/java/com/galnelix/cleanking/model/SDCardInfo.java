/*
 * Holds total and free space of the SD card, in bytes.
 */
package com.galnelix.cleanking.model;

/***********************
 * SD卡空间占用情况
 */

public class SDCardInfo {

    /**
     * 以字节为单位
     */
    public long total;
    public long free;


}
