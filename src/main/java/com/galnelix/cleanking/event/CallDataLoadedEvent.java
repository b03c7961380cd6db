package com.galnelix.cleanking.event;

import com.galnelix.cleanking.ui.ActCallManager;

import java.util.List;

/**
 * 通话记录加载完成事件: the records of one call type (the list index in ActCallManager).
 */
public class CallDataLoadedEvent {
    public List<ActCallManager.CallRecord> callRecords;
    public int callType;

    public CallDataLoadedEvent(List<ActCallManager.CallRecord> callRecords, int callType) {
        this.callRecords = callRecords;
        this.callType = callType;
    }
}
