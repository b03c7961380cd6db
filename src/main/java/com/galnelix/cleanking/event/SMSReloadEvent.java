package com.galnelix.cleanking.event;

/**
 * 短信列表刷新事件
 */
public class SMSReloadEvent {

}
