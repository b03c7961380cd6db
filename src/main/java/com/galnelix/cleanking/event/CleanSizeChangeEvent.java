package com.galnelix.cleanking.event;

/**
 * 清理项变化事件
 */

public class CleanSizeChangeEvent {

}
