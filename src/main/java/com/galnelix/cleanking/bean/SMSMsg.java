/*
 * Plain public fields for one text message plus a checked flag.
 */
package com.galnelix.cleanking.bean;

public class SMSMsg {
    public int id;
    public int threadId;
    public String address;
    public String subject;
    public String body;
    public boolean checked;
}
