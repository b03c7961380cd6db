/*
 * Carries, as one list, the SMS threads removed in one deletion.
 */
package com.galnelix.cleanking.event;

import com.galnelix.cleanking.bean.SMSThread;

import java.util.List;

/**
 * 短信会话删除事件
 */
public class SMSThreadDeletedEvent {
    public List<SMSThread> threads;

    public SMSThreadDeletedEvent(List<SMSThread> threads) {
        this.threads = threads;
    }
}
