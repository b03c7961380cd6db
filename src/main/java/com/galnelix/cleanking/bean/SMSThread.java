/*
 * Plain public fields summarizing one message thread, plus a checked flag.
 */
package com.galnelix.cleanking.bean;

import java.util.Date;

public class SMSThread {

    public int id;
    public String lastMsg;
    public String phone;
    public String contact;
    public Date time;
    public String final_count;
    public int count_mms;
    public boolean checked;
    public String recipient_ids;
}
