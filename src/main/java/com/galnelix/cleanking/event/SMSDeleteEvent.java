package com.galnelix.cleanking.event;

/**
 * 短信删除事件: deletedCount messages were deleted from thread threadId.
 */
public class SMSDeleteEvent {
    public int deletedCount;
    public int threadId;

    public SMSDeleteEvent(int deletedCount, int threadId) {
        this.deletedCount = deletedCount;
        this.threadId = threadId;
    }
}
