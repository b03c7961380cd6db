package com.galnelix.cleanking.event;

import com.galnelix.cleanking.bean.SMSThread;

import java.util.List;

/**
 * 短信会话加载完成事件: the threads of one group (the list index in ActSMSManager).
 */
public class SMSThreadLoadedEvent {
    public List<SMSThread> threads;
    public int threadType;

    public SMSThreadLoadedEvent(List<SMSThread> threads, int threadType) {
        this.threads = threads;
        this.threadType = threadType;
    }
}
