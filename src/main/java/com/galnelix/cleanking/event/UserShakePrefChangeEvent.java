package com.galnelix.cleanking.event;

/**
 * 摇一摇设置变化事件
 */
public class UserShakePrefChangeEvent {

}
