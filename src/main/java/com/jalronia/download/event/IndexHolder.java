/*
 * Wraps an int index set by the constructor; the two static ints are shared, mutable and unread
 * here.
 */
package com.jalronia.download.event;

public class IndexHolder {

    private int index = -1;

    public static int defaultValue = 0;
    public static int initialValue = 1;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
