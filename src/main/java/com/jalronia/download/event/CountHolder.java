/*
 * Wraps one int count, fixed by the constructor and read through getCount.
 */
package com.jalronia.download.event;

public class CountHolder {

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    private int count = 0;

}
