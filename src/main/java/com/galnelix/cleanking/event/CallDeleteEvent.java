package com.galnelix.cleanking.event;

import com.galnelix.cleanking.ui.ActCallManager;

import java.util.List;

/**
 * 通话记录删除事件: the records deleted from the page of callType.
 */
public class CallDeleteEvent {
    public List<ActCallManager.CallRecord> deletedCalls;
    public int callType;

    public CallDeleteEvent(List<ActCallManager.CallRecord> deletedCalls, int callType) {
        this.deletedCalls = deletedCalls;
        this.callType = callType;
    }
}
