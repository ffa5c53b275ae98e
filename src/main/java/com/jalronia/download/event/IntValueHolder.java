/*
 * Wraps one int value set by the constructor and read through getValue.
 */
package com.jalronia.download.event;

public class IntValueHolder {

    private int value;

    public IntValueHolder(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
