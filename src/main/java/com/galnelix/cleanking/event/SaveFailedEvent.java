package com.galnelix.cleanking.event;

/**
 * 清理记录保存失败事件
 */
public class SaveFailedEvent {

}
