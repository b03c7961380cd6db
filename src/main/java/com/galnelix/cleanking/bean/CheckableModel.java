/*
 * Wraps any value with a checked flag, which is false when the one-argument constructor is used.
 */
package com.galnelix.cleanking.bean;

public class CheckableModel<T> {
    public T t;
    public boolean checked;

    public CheckableModel(T value) {
        this.t = value;
    }

    public CheckableModel(T value, boolean checked) {
        this.checked = checked;
        this.t = value;
    }
}
