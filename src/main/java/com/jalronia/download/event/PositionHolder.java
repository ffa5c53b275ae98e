/*
 * Wraps an int position set by the constructor; defaultCount and maxCount are shared static ints
 * not read here.
 */
package com.jalronia.download.event;

public class PositionHolder {

    private int position = -1;

    public static int defaultCount = 0;
    public static int maxCount = 1;

    public PositionHolder(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
