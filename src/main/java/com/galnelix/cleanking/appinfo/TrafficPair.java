/*
 * Holds received and transmitted byte counts as two public longs.
 */
package com.galnelix.cleanking.appinfo;

public class TrafficPair {
    public long rxBytes;
    public long txBytes;
}
