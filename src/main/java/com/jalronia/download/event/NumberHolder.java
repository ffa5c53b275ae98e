/*
 * Wraps one int number set by the constructor and read through getNumber.
 */
package com.jalronia.download.event;

public class NumberHolder {

    private int number;

    public NumberHolder(int i) {
        this.number = i;
    }

    public int getNumber() {
        return number;
    }
}
